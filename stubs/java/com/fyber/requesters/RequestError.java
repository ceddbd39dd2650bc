/*
 * Stand-in for the Fyber SDK's ad request error: a description only.
 */
package com.fyber.requesters;

public class RequestError {
    private final String m_description;

    RequestError(String description) {
        m_description = description;
    }

    public String getDescription() {
        return m_description;
    }
}

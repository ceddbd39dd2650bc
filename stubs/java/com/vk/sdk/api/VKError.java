/*
 * Stand-in for the VK SDK's error: the message of a failed login or API request.
 */
package com.vk.sdk.api;

/**
 * Only a message, while VK's VKError also has error codes.
 */
public class VKError {
    private final String m_message;

    public VKError(String message) {
        m_message = message;
    }

    @Override
    public String toString() {
        return "VKError: " + m_message;
    }
}

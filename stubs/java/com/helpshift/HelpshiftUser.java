/*
 * Stand-in for a Helpshift user: id, email and optional name.
 */
package com.helpshift;

public class HelpshiftUser {
    /**
     * Public fields here, while Helpshift's user is read through getters.
     */
    public final String identifier;
    public final String email;
    public final String name;

    private HelpshiftUser(Builder builder) {
        identifier = builder.m_identifier;
        email = builder.m_email;
        name = builder.m_name;
    }

    public static class Builder {
        private final String m_identifier;
        private final String m_email;
        private String m_name = null;

        public Builder(String identifier, String email) {
            m_identifier = identifier;
            m_email = email;
        }

        public Builder setName(String name) {
            m_name = name;
            return this;
        }

        public HelpshiftUser build() {
            return new HelpshiftUser(this);
        }
    }
}

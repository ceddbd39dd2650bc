/*
 * Stand-in for the Facebook SDK's game request content: what the request screen is given.
 */
package com.facebook.share.model;

import java.util.List;

public final class GameRequestContent {
    public enum Filters { APP_USERS, APP_NON_USERS }

    private final Builder m_fields;

    private GameRequestContent(Builder fields) {
        // Keeps the builder itself, so setting the builder after build() still changes this
        // content; the real class copies the fields.
        m_fields = fields;
    }

    public String getMessage() { return m_fields.m_message; }
    public String getData() { return m_fields.m_data; }
    public List<String> getRecipients() { return m_fields.m_recipients; }
    public Filters getFilters() { return m_fields.m_filters; }

    public static class Builder {
        private String m_message;
        private String m_data;
        private List<String> m_recipients;
        private Filters m_filters;

        public Builder setMessage(String message) { m_message = message; return this; }
        public Builder setData(String data) { m_data = data; return this; }
        public Builder setRecipients(List<String> recipients) { m_recipients = recipients; return this; }
        public Builder setFilters(Filters filters) { m_filters = filters; return this; }

        public GameRequestContent build() {
            return new GameRequestContent(this);
        }
    }
}

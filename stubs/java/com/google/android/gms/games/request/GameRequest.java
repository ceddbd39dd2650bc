/*
 * Stand-in for Google Play games services' GameRequest: a request one player sent to another.
 */
package com.google.android.gms.games.request;

import java.io.Serializable;

/**
 * A Serializable class here, while Play services' GameRequest is a Parcelable interface.
 */
public class GameRequest implements Serializable {
    public static final int TYPE_GIFT = 1;
    public static final int TYPE_WISH = 2;

    private final String m_request_id;
    private final byte[] m_data;

    public GameRequest(String request_id, byte[] data) {
        m_request_id = request_id;
        m_data = data;
    }

    public String getRequestId() {
        return m_request_id;
    }

    public byte[] getData() {
        return m_data;
    }
}

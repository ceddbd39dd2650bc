/*
 * Stand-in for Google Play services' InstanceID: issues a push token for the sender id it is
 * given, generated once and kept in the app's preferences for this install; an empty sender id
 * is refused. Contacts nothing.
 */
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.security.SecureRandom;

public class InstanceID {
    private final Context m_context;

    private InstanceID(Context context) {
        m_context = context.getApplicationContext();
    }

    public static InstanceID getInstance(Context context) {
        return new InstanceID(context);
    }

    public String getToken(String sender_id, String scope) throws IOException {
        if (sender_id == null || sender_id.length() == 0) {
            throw new IOException("empty sender id");
        }
        SharedPreferences prefs = m_context.getSharedPreferences("instance_id", Context.MODE_PRIVATE);
        String key = sender_id + "/" + scope;
        String token = prefs.getString(key, null);
        if (token == null) {
            // A random 128-bit number in hex, zero-padded to 32 digits, while Play services gets
            // its token from Google's servers.
            token = String.format("%032x", new java.math.BigInteger(128, new SecureRandom()));
            prefs.edit().putString(key, token).commit();
        }
        return token;
    }
}

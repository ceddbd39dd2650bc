/*
 * Stand-in for Google Play services' advertising id: one random id per install, kept in the
 * app's preferences, as the device would keep its own.
 */
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import java.util.UUID;

public class AdvertisingIdClient {
    public static final class Info {
        private final String m_id;

        Info(String id) {
            m_id = id;
        }

        public String getId() {
            return m_id;
        }
    }

    public static Info getAdvertisingIdInfo(Context context) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Calling this from your main thread can lead to deadlock");
        }
        // The id is per app here, kept in the app's own preferences; the real id is device-wide
        // and shared by all apps.
        SharedPreferences prefs = context.getSharedPreferences("advertising_id", Context.MODE_PRIVATE);
        synchronized (AdvertisingIdClient.class) {
            String id = prefs.getString("id", null);
            if (id == null) {
                id = UUID.randomUUID().toString();
                prefs.edit().putString("id", id).commit();
            }
            return new Info(id);
        }
    }
}

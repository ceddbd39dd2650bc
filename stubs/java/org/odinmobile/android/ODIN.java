/*
 * Replacement for the ODIN library: ODIN-1 is the SHA-1 of ANDROID_ID, in hex.
 */
package org.odinmobile.android;

import android.content.Context;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class ODIN {
    public static String getODIN1(Context context) {
        String android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (android_id == null) {
            return null;
        }
        try {
            byte[] hash = MessageDigest.getInstance("SHA-1").digest(android_id.getBytes(StandardCharsets.ISO_8859_1));
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }
}

/*
 * Encodes bytes with Android's Base64 using the URL-safe flag and no line breaks.
 */
package com.ralvanex.util;

/**
 * Base64 with the web-safe alphabet ('-' and '_' in place of '+' and '/'), on one line.
 */
public class Base64
{
    /**
     * Trailing '=' padding is kept only when padding is true.
     */
    public static String encodeWebSafe(byte[] source, boolean padding)
    {
        int flags = android.util.Base64.URL_SAFE | android.util.Base64.NO_WRAP;
        if (!padding)
            flags |= android.util.Base64.NO_PADDING;
        return android.util.Base64.encodeToString(source, flags);
    }
}

/*
 * Stand-in for Helpshift's support screens. The conversation and FAQ screens are activities the
 * stand-in starts with actions of its own; the metadata callback is kept for the moment an issue
 * is filed (a test calls it, as the conversation screen would).
 */
package com.helpshift.support;

import android.app.Activity;
import android.content.Intent;

public class Support {
    public static final String ACTION_CONVERSATION = "com.helpshift.standin.CONVERSATION";
    public static final String ACTION_FAQS = "com.helpshift.standin.FAQS";

    public static MetadataCallable metadataCallback = null;

    public static void setMetadataCallback(MetadataCallable callback) {
        metadataCallback = callback;
    }

    public static void showConversation(Activity activity) {
        // If no activity handles this action, startActivity throws, unlike Helpshift, which opens
        // its own screen.
        activity.startActivity(new Intent(ACTION_CONVERSATION));
    }

    public static void showFAQs(Activity activity) {
        activity.startActivity(new Intent(ACTION_FAQS));
    }
}

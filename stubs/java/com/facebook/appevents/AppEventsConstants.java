/*
 * Stand-in for the Facebook SDK's app-event parameter names.
 */
package com.facebook.appevents;

public class AppEventsConstants {
    public static final String EVENT_PARAM_CONTENT_ID = "fb_content_id";
}

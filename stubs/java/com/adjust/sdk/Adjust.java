/*
 * Stand-in for the Adjust SDK: it sends nothing and keeps the events it was asked to track.
 */
package com.adjust.sdk;

import java.util.ArrayList;
import java.util.List;

public class Adjust {
    public static final List<AdjustEvent> trackedEvents = new ArrayList<AdjustEvent>();

    public static void trackEvent(AdjustEvent event) {
        trackedEvents.add(event);
    }
}

/*
 * Stand-in for Fabric's start-up: it keeps the kits it was started with and contacts nothing.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    /** The kits of the last start; null until with(). */
    public static Object[] kits = null;

    /**
     * Takes any objects, while Fabric's with takes Kit instances.
     */
    public static Fabric with(Context context, Object... startedKits) {
        kits = startedKits;
        return new Fabric();
    }
}

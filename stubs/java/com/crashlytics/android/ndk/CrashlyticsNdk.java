/*
 * Stand-in for the Crashlytics kit that reports native crashes: a kit to start, nothing more.
 */
package com.crashlytics.android.ndk;

/**
 * Not a Fabric kit here: no superclass and no methods.
 */
public class CrashlyticsNdk {
}

/*
 * Hands a custom analytics event to native code by copying its six fields into a runnable queued
 * for the GL thread.
 */
package com.ralvanex.game.statistics;

import com.ralvanex.framework.SQActivity;

/**
 * Statistics events are counted by native code; they are queued onto the GL thread.
 */
public class Statistics
{
	public static void sendCustomEvent(final String event, final int count, final int value,
	                                   final String category, final String action, final String label)
	{
		// Posted rather than called, so native code is entered only on the GL thread, and this
		// method returns before the event is counted.
		SQActivity.safePostToGLThread(new Runnable() {
			@Override
			public void run() {
				nativeSendCustomEvent(event, count, value, category, action, label);
			}
		});
	}

	private static native void nativeSendCustomEvent(String event, int count, int value,
	                                                 String category, String action, String label);
}

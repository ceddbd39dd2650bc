/*
 * Hands a callback id, plus zero to five arguments, to native code by posting a Runnable to the GL
 * thread. That Runnable calls the nativeRunCallback overload with the same parameter types. Java
 * overload resolution on the captured static types picks which native method runs, so each public
 * overload must have a native declaration with matching parameter types. dropCallback uses the
 * same posting path but calls nativeDropCallback instead. The calling thread only queues work here
 * and never waits for the native call.
 */
package com.ralvanex.framework.utils;

import com.ralvanex.framework.SQActivity;

// Колбэки в нативную часть выполняются в GLThread.
public final class CallbackProxy
{
	/**
	 * Arguments are captured as final locals, so the values at the time of the call are the ones
	 * delivered later.
	 */
	public static void runCallback(final int callback_id)
	{
		SQActivity.safePostToGLThread(new Runnable() {
			@Override
			public void run() {
				nativeRunCallback(callback_id);
			}
		});
	}

	public static void runCallback(final int callback_id, final boolean arg1)
	{
		SQActivity.safePostToGLThread(new Runnable() {
			@Override
			public void run() {
				nativeRunCallback(callback_id, arg1);
			}
		});
	}

	public static void runCallback(final int callback_id, final int arg1)
	{
		SQActivity.safePostToGLThread(new Runnable() {
			@Override
			public void run() {
				nativeRunCallback(callback_id, arg1);
			}
		});
	}

	public static void runCallback(final int callback_id, final int arg1, final int arg2)
	{
		SQActivity.safePostToGLThread(new Runnable() {
			@Override
			public void run() {
				nativeRunCallback(callback_id, arg1, arg2);
			}
		});
	}

	public static void runCallback(final int callback_id, final String arg1)
	{
		SQActivity.safePostToGLThread(new Runnable() {
			@Override
			public void run() {
				nativeRunCallback(callback_id, arg1);
			}
		});
	}

	public static void runCallback(final int callback_id, final String arg1, final int arg2)
	{
		SQActivity.safePostToGLThread(new Runnable() {
			@Override
			public void run() {
				nativeRunCallback(callback_id, arg1, arg2);
			}
		});
	}

	public static void runCallback(final int callback_id, final String arg1, final String arg2)
	{
		SQActivity.safePostToGLThread(new Runnable() {
			@Override
			public void run() {
				nativeRunCallback(callback_id, arg1, arg2);
			}
		});
	}

	public static void runCallback(final int callback_id, final String arg1, final String arg2, final int arg3)
	{
		SQActivity.safePostToGLThread(new Runnable() {
			@Override
			public void run() {
				nativeRunCallback(callback_id, arg1, arg2, arg3);
			}
		});
	}

	public static void runCallback(final int callback_id, final String arg1, final String arg2, final boolean arg3)
	{
		SQActivity.safePostToGLThread(new Runnable() {
			@Override
			public void run() {
				nativeRunCallback(callback_id, arg1, arg2, arg3);
			}
		});
	}

	public static void runCallback(final int callback_id, final String arg1, final String arg2, final int arg3, final boolean arg4)
	{
		SQActivity.safePostToGLThread(new Runnable() {
			@Override
			public void run() {
				nativeRunCallback(callback_id, arg1, arg2, arg3, arg4);
			}
		});
	}

	public static void runCallback(final int callback_id, final String arg1, final String arg2, final boolean arg3, final boolean arg4)
	{
		SQActivity.safePostToGLThread(new Runnable() {
			@Override
			public void run() {
				nativeRunCallback(callback_id, arg1, arg2, arg3, arg4);
			}
		});
	}

	/**
	 * The array reference itself is captured, so changes made to it before the Runnable runs reach
	 * native code.
	 */
	public static void runCallback(final int callback_id, final String[] arg1)
	{
		SQActivity.safePostToGLThread(new Runnable() {
			@Override
			public void run() {
				nativeRunCallback(callback_id, arg1);
			}
		});
	}

	public static void runCallback(final int callback_id, final String arg1, final String arg2, final String arg3, final int arg4)
	{
		SQActivity.safePostToGLThread(new Runnable() {
			@Override
			public void run() {
				nativeRunCallback(callback_id, arg1, arg2, arg3, arg4);
			}
		});
	}

	/**
	 * Goes through the same GL-thread posting as runCallback, so it is queued behind runCallback
	 * posts made earlier on that path.
	 */
	public static void dropCallback(final int callback_id)
	{
		SQActivity.safePostToGLThread(new Runnable() {
			@Override
			public void run() {
				nativeDropCallback(callback_id);
			}
		});
	}

	/**
	 * Native declarations bound through JNI by name and signature, so a changed parameter type
	 * here needs the same change on the native side.
	 */
	private static native void nativeRunCallback(int callback_id);
	private static native void nativeRunCallback(int callback_id, int arg1);
	private static native void nativeRunCallback(int callback_id, int arg1, int arg2);
	private static native void nativeRunCallback(int callback_id, boolean arg1);
	private static native void nativeRunCallback(int callback_id, String arg1);
	private static native void nativeRunCallback(int callback_id, String arg1, int arg2);
	private static native void nativeRunCallback(int callback_id, String arg1, String arg2);
	private static native void nativeRunCallback(int callback_id, String arg1, String arg2, int arg3);
	private static native void nativeRunCallback(int callback_id, String arg1, String arg2, boolean arg3);
	private static native void nativeRunCallback(int callback_id, String arg1, String arg2, int arg3, boolean arg4);
	private static native void nativeRunCallback(int callback_id, String arg1, String arg2, boolean arg3, boolean arg4);
	private static native void nativeRunCallback(int callback_id, String[] arg1);
	private static native void nativeRunCallback(int callback_id, String arg1, String arg2, String arg3, int arg4);
	private static native void nativeDropCallback(int callback_id);
}

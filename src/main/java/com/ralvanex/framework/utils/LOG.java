/*
 * Sends every message both to the Android log under a single tag and to native code. The levels 0
 * to 3 double as indexes into PRIORITIES. The public native methods set the log folder, create the
 * file and flush it, while WRITE calls nativeWrite once for each message.
 */
package com.ralvanex.framework.utils;

import android.util.Log;

/**
 * Game log. Every message goes to the Android log and to the native log file, whose folder the
 * activity and the application set. FATAL only reports; it does not stop the caller.
 */
public class LOG
{
	public static final int INFO = 0;
	public static final int WARN = 1;
	public static final int ERROR = 2;
	public static final int FATAL = 3;

	private static final String TAG = "PokerJet";
	/**
	 * Indexed by the level constants, so INFO (0) maps to Log.INFO and FATAL (3) to Log.ASSERT; a
	 * level outside 0 to 3 throws ArrayIndexOutOfBoundsException.
	 */
	private static final int[] PRIORITIES = { Log.INFO, Log.WARN, Log.ERROR, Log.ASSERT };

	public static native void nativeSetLogDirectoryPath( String path );
	public static native void nativeCreateLogFile();
	public static native void nativeFlushLogFile();
	private static native void nativeWrite( int severity, String message );

	public static void INFO( String message )
	{
		WRITE( INFO, message );
	}

	public static void WARN( String message )
	{
		WRITE( WARN, message );
	}

	public static void WARN_IF( boolean expr, String message )
	{
		if( expr )
			WRITE( WARN, message );
	}

	public static void ERROR( String message )
	{
		WRITE( ERROR, message );
	}

	public static void FATAL( String message )
	{
		WRITE( FATAL, message );
	}

	/**
	 * Reports at FATAL when expr is false.
	 */
	public static void CHECK( boolean expr, String message )
	{
		if( !expr )
			WRITE( FATAL, message );
	}

	public static void WRITE( int severity, String message )
	{
		Log.println( PRIORITIES[severity], TAG, message );
		// Native code gets the level number, not the Android priority.
		nativeWrite( severity, message );
	}
}

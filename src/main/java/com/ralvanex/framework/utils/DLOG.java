/*
 * Debug-only logging: the same severities as LOG, with each write going through only when native
 * code reports debug logging on. The flag is asked again on every call rather than cached.
 */
package com.ralvanex.framework.utils;

public class DLOG extends LOG
{
	private static native boolean nativeLogDebug( );

	public static void INFO( String message )
	{
		WRITE( INFO, message );
	}

	public static void INFO_IF( boolean expr, String message )
	{
		DLOG_IF( INFO, expr, message );
	}

	public static void WARN( String message )
	{
		WRITE( WARN, message );
	}

	public static void WARN_IF( boolean expr, String message )
	{
		DLOG_IF( WARN, expr, message );
	}

	public static void ERROR( String message )
	{
		WRITE( ERROR, message );
	}

	public static void ERROR_IF( boolean expr, String message )
	{
		 DLOG_IF( ERROR, expr, message );
	}

	public static void FATAL( String message )
	{
		WRITE( FATAL, message );
	}

	public static void FATAL_IF( boolean expr, String message )
	{
		DLOG_IF( FATAL, expr, message );
	}

	/**
	 * Logs a FATAL entry when expr is false.
	 */
	public static void CHECK( boolean expr, String message )
	{
		DLOG_IF( FATAL, expr == false, message );
	}

	/**
	 * This hides LOG.WRITE, so the inner call names LOG explicitly to reach the base writer
	 * instead of calling itself.
	 */
	public static void WRITE( int severity, String message )
	{
		if( nativeLogDebug() )
		{
			LOG.WRITE( severity, message );
		}
	}

	protected static void DLOG_IF( int severity, boolean condition, String message )
	{
		if( !nativeLogDebug() )
		{
			return;
		}

		if( condition )
		{
			LOG.WRITE( severity, message );
		}
	}
}

package com.ralvanex.framework;

import org.acra.ACRA;

public class CrashHandler
{
	// Handles a native code crash by sending a crash report through ACRA
	public static boolean nativeCrashed()
	{
		ACRA.getErrorReporter().handleException(null);

		return true;
	}
}

/*
 * Asks the package manager for this package's launch intent and loads the class that the intent
 * names.
 */
package com.ralvanex.framework.utils;

import android.content.Context;
import android.content.Intent;

/**
 * The game's launcher activity is named only in the manifest; this finds its class there.
 */
public class InternationalSpecificUtils
{
	public static Class<?> getMainActivityClass(Context context)
	{
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		try
		{
			// A package without a launcher gives a null intent; the NullPointerException this
			// causes is caught like a missing class, so callers get null.
			return Class.forName(launch.getComponent().getClassName());
		}
		catch (Exception e)
		{
			LOG.ERROR("Не найдена главная активити: " + e);
			return null;
		}
	}
}

/*
 * Picks a writable base directory for the app's files, always returned with a trailing "/". The
 * app's folder under Android/data on external storage is used when storage is mounted and the
 * folder exists or can be made; otherwise the internal files directory is used.
 */
package com.ralvanex.framework.resources;

import android.content.Context;
import android.os.Environment;

import com.ralvanex.framework.SQActivity;
import com.ralvanex.framework.utils.LOG;

import java.io.File;

public class FileSystem
{
	/**
	 * Returns "" after a FATAL log when there is no SQActivity instance.
	 */
	public static String getStoragePath()
	{
		final SQActivity activity = SQActivity.getInstance();
		if (activity == null)
		{
			LOG.FATAL("SQActivity не существует!");
			return "";
		}
		final Context context = activity.getApplicationContext();
		return getStoragePath(context);
	}

	public static String getStoragePath(final Context context)
	{
		boolean result = false;
		String path = "";
		context.getExternalFilesDir(null);
		// Example: mounted storage for package p gives "<external root>/Android/data/p/", but only
		// if that directory exists or mkdirs creates it.
		if( Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) )
		{
			path = Environment.getExternalStorageDirectory().getAbsolutePath();
			path += "/Android/data/" + context.getPackageName() + "/";

			File dir = new File(path);
			result = dir.isDirectory();
			if( !result )
			{
				result = dir.mkdirs();
			}
		}

		// Reached when storage is not mounted or the external directory could not be made.
		if( !result )
		{
			path = context.getFilesDir().getAbsolutePath();
			if( !path.endsWith("/") )
			{
				path += "/";
			}
		}

		return path;
	}
}

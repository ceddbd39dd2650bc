/*
 * Looks a string up by its resource id; this needs a live SQActivity instance.
 */
package com.ralvanex.framework.resources;

import com.ralvanex.framework.SQActivity;

/**
 * Resource lookups through the current activity.
 */
public class ResHelper
{
	public static String getString(int id)
	{
		return SQActivity.getInstance().getString(id);
	}
}

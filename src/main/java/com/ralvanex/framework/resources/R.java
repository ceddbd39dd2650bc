package com.ralvanex.framework.resources;

import android.content.Context;

import com.ralvanex.framework.SQActivity;

/**
 * Looks resource ids up by "type/name" (for example "drawable/icon") in the app's own package,
 * so framework code needs no generated R of the game. 0 when there is no such resource.
 */
public class R
{
	public static int get(Context context, String type_and_name)
	{
		return context.getResources().getIdentifier(type_and_name, null, context.getPackageName());
	}

	public static int get(String type_and_name)
	{
		return get(SQActivity.getInstance(), type_and_name);
	}
}

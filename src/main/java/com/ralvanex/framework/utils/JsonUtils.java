/*
 * Copies a Bundle's entries into a JSONObject, flattening nested Bundles into the same object.
 */
package com.ralvanex.framework.utils;

import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Set;

public class JsonUtils
{
	/**
	 * Returns false only when the top-level bundle is empty. Null values are skipped. Nested
	 * Bundles write their keys straight into result, so a key inside a sub-bundle can overwrite a
	 * same-named outer key, depending on iteration order. Example: {a:1, b:{c:"x"}} becomes
	 * {"a":1,"c":"x"}.
	 */
	public static boolean BundleToJsonString( Bundle extras, JSONObject result )
	{
		if( extras.isEmpty() )
		{
			return false;
		}

		Set<String> keys = extras.keySet();
		for( String key : keys )
		{
			Object value = extras.get(key);
			if( value == null )
			{
				continue;
			}

			if( value.getClass() == Bundle.class )
			{
				Bundle subbundle = (Bundle)value;
				// The false return for an empty sub-bundle is ignored, so the outer call still
				// returns true.
				BundleToJsonString( subbundle, result );
				continue;
			}

			// String arrays become JSONArrays; other values are passed to put as they are.
			if( value instanceof String[] )
			{
				String[] strings = (String[])value;
				JSONArray array = new JSONArray();
				for( int i = 0; i < strings.length; ++i )
				{
					array.put( strings[i] );
				}

				try
				{
					result.put( key, array );
				}
				catch( JSONException ex )
				{
					ex.printStackTrace();
				}
				continue;
			}

			try
			{
				result.put( key, value );
			}
			catch( JSONException e )
			{
				e.printStackTrace();
			}
		}
		return true;
	}

}

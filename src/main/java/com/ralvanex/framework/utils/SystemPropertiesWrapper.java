/*
 * Reads a boolean system property by loading android.os.SystemProperties through reflection, since
 * that class is not public API.
 */
package com.ralvanex.framework.utils;

import java.lang.reflect.Method;

public class SystemPropertiesWrapper
{
	/**
	 * def only serves as the property's default inside the reflected call; any reflection failure
	 * or a null result throws IllegalArgumentException instead of returning def.
	 */
	public static boolean getBoolean( ClassLoader cl, String key, boolean def ) throws IllegalArgumentException
	{
		Boolean ret = Boolean.valueOf(def);
		try
		{
			Class SystemProperties = cl.loadClass( "android.os.SystemProperties" );

			//Parameters Types
			Class[] paramTypes= new Class[2];
			paramTypes[0] = String.class;
			paramTypes[1] = boolean.class;

			Method getBoolean = SystemProperties.getMethod( "getBoolean", paramTypes );

			//Parameters
			Object[] params = new Object[2];
			params[0] = key;
			params[1] = Boolean.valueOf(def);
			// getBoolean is static, so the receiver passed to invoke is ignored.
			ret = (Boolean) getBoolean.invoke(SystemProperties, params );
		}
		catch( Exception exc )
		{
			LOG.ERROR("Ошибка вызвоа SystemProperties.getBoolean: " + exc.toString());
			throw new IllegalArgumentException( exc.toString() );
		}

		if( ret == null )
		{
			LOG.ERROR( "Ошибка вызвоа SystemProperties.getBoolean, метод вернут null." );
			throw new IllegalArgumentException( "null" );
		}

		return ret;
	}

}

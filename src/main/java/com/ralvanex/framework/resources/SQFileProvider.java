/*
 * FileProvider subclass that only adds a constant for its authority string.
 */
package com.ralvanex.framework.resources;

import android.support.v4.content.FileProvider;

public class SQFileProvider extends FileProvider
{
	public static final String AUTHORITY = "com.ralvanex.pokerjet.SQFileProvider";
}

/*
 * Reads files packaged in the app's assets through the current SQActivity's AssetManager: into
 * memory, as an existence check, as a copy to a file, or as a length. Every method reaches the
 * assets through SQActivity.getInstance(), so an activity instance must exist before any call.
 * Failures do not throw: they come back as null, false or 0, and load and extract also log them.
 */
package com.ralvanex.framework.resources;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;

import com.ralvanex.framework.SQActivity;
import com.ralvanex.framework.utils.LOG;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class AssetsLoader
{
	/**
	 * Returns the whole asset as a byte array, or null if it cannot be opened or read.
	 */
	public static byte[] load( String assets_path )
	{
		byte[] result = null;
		try
		{
			InputStream stream = SQActivity.getInstance().getAssets().open( assets_path, AssetManager.ACCESS_STREAMING );

			byte[] buffer = new byte[4096];
			int bytes_count;

			// The initial capacity is the larger of the stream's own estimate and 4096, so a small
			// or unknown size still starts with one buffer's worth.
			ByteArrayOutputStream data_buffer = new ByteArrayOutputStream( Math.max(stream.available(), buffer.length) );
			// read returns -1 only at the end of the stream; a zero-length read writes nothing and
			// the loop goes on.
			while( (bytes_count = stream.read( buffer )) >= 0 ) {
				data_buffer.write( buffer, 0, bytes_count );
			}

			result = data_buffer.toByteArray();

			stream.close();
		}
		catch( IOException ioe )
		{
			LOG.ERROR( "Неудалось получить ресурс: " + assets_path + "; error: " + ioe.toString() );
		}

		return result;
	}

	/**
	 * Opening the asset is the whole test; any IOException, such as a missing path, gives false.
	 */
	public static boolean exists( String assets_path )
	{
		boolean result = false;
		InputStream stream = null;
		try
		{
			stream = SQActivity.getInstance().getAssets().open( assets_path, AssetManager.ACCESS_UNKNOWN );
			result = true;
		}
		catch( IOException ioe )
		{
			result = false;
		}
		finally
		{
			if( stream != null )
			{
				try
				{
					stream.close();
				}
				catch( IOException ioe )
				{
				}
			}
		}

		return result;
	}

	/**
	 * Streams the asset into target_path and replaces any existing file there, since append is
	 * false; returns true only when every byte was written.
	 */
	public static boolean extract( String assets_path, String target_path )
	{
		InputStream stream = null;
		FileOutputStream out_buffer = null;
		try
		{
			stream = SQActivity.getInstance().getAssets().open( assets_path, AssetManager.ACCESS_STREAMING );

			byte[] buffer = new byte[4096];
			int bytes_count;

			out_buffer = new FileOutputStream( target_path, false );
			while( (bytes_count = stream.read( buffer )) >= 0 ) {
				out_buffer.write( buffer, 0, bytes_count );
			}

			stream.close();
			out_buffer.close();

			return true;
		}
		catch( IOException ioe )
		{
			LOG.ERROR("Неудалось извлечь ресурс: " + assets_path + " в путь: " + target_path + " Ошибка: " + ioe.getMessage());

			return false;
		}
		finally
		{
			// Closing again here covers the path where an exception skipped the closes inside the
			// try.
			try
			{
				if( stream != null ) stream.close();
				if( out_buffer != null ) out_buffer.close();
			}
			catch( IOException ioe )
			{
			}
		}
	}

	/**
	 * Only assets that openFd can open report a length; any other asset, or any failure, gives 0,
	 * which is also the size of an empty asset.
	 */
	public static long size( String assets_path )
	{
		long size = 0;
		try
		{
			AssetFileDescriptor file_descriptor = SQActivity.getInstance().getAssets().openFd( assets_path );
			size = file_descriptor.getLength();
			file_descriptor.close();
		}
		catch( IOException e )
		{
		}

		return size;
	}
}

/*
 * Writes an ACRA crash report as plain key=value lines to last_error.log in the app's folder on
 * external storage. The constructor fixes the path once, and only when external storage is
 * mounted. send then overwrites that file with the current report, so only the latest crash is
 * kept. Errors are logged and never thrown.
 */
package com.ralvanex.framework;

import android.content.Context;
import android.os.Environment;

import com.ralvanex.framework.utils.LOG;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Map;

import org.acra.ReportField;
import org.acra.collector.CrashReportData;
import org.acra.config.ACRAConfiguration;
import org.acra.model.Element;
import org.acra.sender.ReportSender;
import org.acra.sender.ReportSenderException;
import org.acra.sender.ReportSenderFactory;

public class SQReportSaver implements ReportSender
{
	private String filepath = null;

	public SQReportSaver(Context context)
	{
		// When storage is not mounted, filepath stays null and send writes nothing.
		boolean sd_available = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
		if(sd_available)
		{
			filepath =  Environment.getExternalStorageDirectory().getAbsolutePath();
			filepath += "/Android/data/";
			filepath += context.getPackageName();
			filepath += "/last_error.log";
		}
	}

	@Override
	public void send(Context context, CrashReportData errorContent) throws ReportSenderException
	{
		if(filepath != null)
		{
			final File file = new File(filepath);
			FileOutputStream file_stream = null;

			try
			{
				file_stream = new FileOutputStream(file);
			}
			catch (FileNotFoundException e)
			{
				LOG.ERROR("Ошибка создания файла " + filepath + " :" + e.getLocalizedMessage());
			}

			if(file_stream != null)
			{
				try
				{
					OutputStreamWriter out = new OutputStreamWriter(file_stream, "UTF-8");

					for(Map.Entry<ReportField, Element> item : errorContent.entrySet())
					{
						out.write(item.getKey().toString());
						out.write('=');

						// A field with no text value still gets its own line, which ends right
						// after '='.
						String format = errorContent.getProperty(item.getKey());
						if(format != null)
						{
							out.write(format);
						}

						out.write('\n');
					}
					out.flush();
					LOG.INFO("Файл: " + filepath + " сохранён.");
				}
				catch(IOException e)
				{
					LOG.ERROR("Ошибка записи файла " + filepath + " :" + e.getLocalizedMessage());
				}
				finally
				{
					// Closing the underlying stream also releases the writer's file; the writer
					// was flushed beforehand, so no buffered text is lost when writing succeeds.
					try { file_stream.close(); } catch(IOException e) {}
				}
			}
		}
	}

	public static class Factory implements ReportSenderFactory {
		@Override
		public ReportSender create(Context context, ACRAConfiguration config)
		{
			return new SQReportSaver(context);
		}
	}
}

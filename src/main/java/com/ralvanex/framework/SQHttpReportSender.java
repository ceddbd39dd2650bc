/*
 * Sends an ACRA crash report to an HTTP endpoint as a gzip-compressed JSON object. The nested
 * factory builds the sender with the URL from SQApplication.getCrashReportUrl. send then sets up
 * the connection from the ACRA configuration (timeouts and extra headers), turns every report
 * field into a JSON string value, gzips the JSON text and posts it. Any failure, including a
 * non-2xx status, reaches ACRA as a ReportSenderException, so the report counts as unsent.
 */
package com.ralvanex.framework;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import org.acra.ACRA;
import org.acra.collector.CrashReportData;
import org.acra.config.ACRAConfiguration;
import org.acra.sender.ReportSender;
import org.acra.sender.ReportSenderException;
import org.acra.sender.ReportSenderFactory;
import org.json.JSONException;
import org.json.JSONObject;

public class SQHttpReportSender implements ReportSender
{
	private final Uri mFormUri;

	public SQHttpReportSender(String formUri)
	{
		mFormUri = Uri.parse(formUri);
	}

	@Override
	public void send(Context context, CrashReportData report) throws ReportSenderException
	{
		URL reportUrl;
		try
		{
			if (mFormUri == null)
			{
				reportUrl = new URL(ACRA.getConfig().formUri());
			}
			else
			{
				reportUrl = new URL(mFormUri.toString());
			}

			Log.d(ACRA.LOG_TAG, "SQHttpReportSender: Connect to " + reportUrl.toString());
			URLConnection url_connection = reportUrl.openConnection();
			// Only HTTP and HTTPS connections are handled; any other scheme goes to the else
			// branch and fails with "Wrong URL type".
			if (url_connection != null && url_connection instanceof HttpURLConnection)
			{
				HttpURLConnection connection = (HttpURLConnection) url_connection;

				// Configure connection
				connection.setDoOutput(true);
				connection.setConnectTimeout(ACRA.getConfig().connectionTimeout());
				connection.setReadTimeout(ACRA.getConfig().socketTimeout());
				Map<String, String> headers = ACRA.getConfig().getHttpHeaders();
				if (headers != null)
				{
					for (Map.Entry<String, String> header : headers.entrySet())
					{
						connection.setRequestProperty(header.getKey(), header.getValue());
					}
				}
				// This is set after the configured headers, so a configured Content-Type cannot
				// replace the gzip type.
				connection.setRequestProperty("Content-Type", "application/x-gzip");

				connection.setRequestProperty("Accept-Encoding", "");
				connection.setRequestProperty("Accept",
					"text/html,application/xml,application/xhtml+xml,text/html;q=0.9,text/plain;q=0.8,image/png,*/*;q=0.5");

				// Convert report to JSON format
				JSONObject jObject = new JSONObject();
				for (Object key : report.keySet())
				{
					Object value = report.get(key);
					// A null field value is sent as an empty string rather than left out, so every
					// report key appears in the JSON.
					if (value == null)
					{
						value = "";
					}
					try
					{
						jObject.put(key.toString(), value.toString());
					}
					catch (JSONException e)
					{
						Log.e(ACRA.LOG_TAG, "SQHttpReportSender: Can't add signature to signedData! " + e.toString());
					}
				}

				// Compress report
				byte[] data_uncompressed = jObject.toString().getBytes();
				ByteArrayOutputStream data_compressed = new ByteArrayOutputStream();
				// The gzip stream is closed before the buffer is read because closing writes the
				// gzip trailer; reading earlier would post a truncated archive.
				GZIPOutputStream gzip_data = new GZIPOutputStream(data_compressed);
				try
				{
					gzip_data.write(data_uncompressed);
				}
				finally
				{
					gzip_data.close();
				}

				// Write report to HTTP stream
				OutputStream out = connection.getOutputStream();
				out.write(data_compressed.toByteArray());
				out.close();

				connection.connect();
				final int response_code = connection.getResponseCode();
				// getResponseCode returns -1 when the reply is not valid HTTP.
				if (response_code < 0)
				{
					throw new ReportSenderException("Request failed");
				}

				// Integer division keeps only the status class: 204 / 100 is 2 and passes, while
				// 302 / 100 is 3 and 500 / 100 is 5, so both throw with the code and message.
				if (response_code / 100 != 2)
				{
					throw new ReportSenderException("" + response_code + " " + connection.getResponseMessage());
				}
				Log.d(ACRA.LOG_TAG, "SQHttpReportSender: Report to " + reportUrl.toString() + " has been successfully sent");
			}
			else
			{
				throw new ReportSenderException("Wrong URL type");
			}
		}
		catch (Exception e)
		{
			Log.d(ACRA.LOG_TAG, "SQHttpReportSender: Error while sending report via Http: " + e);
			// Every exception, including the ReportSenderException thrown above, is wrapped here,
			// so callers see one exception type with the cause attached.
			throw new ReportSenderException("SQHttpReportSender: Error while sending report via Http: ", e);
		}
	}

	public static class Factory implements ReportSenderFactory {
		@Override
		public ReportSender create(Context context, ACRAConfiguration config)
		{
			return new SQHttpReportSender(SQApplication.getCrashReportUrl());
		}
	}
}

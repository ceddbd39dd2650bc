/*
 * Performs blocking HTTP GET, form POST and multipart POST requests and records the outcome in
 * fields that callers read afterwards through the getters, rather than throwing. Each public
 * request method resets that state, opens a connection through make_connection, writes any request
 * body, then passes the connection to do_request. do_request reads the response either into memory
 * or into a file, and reports file progress to native code through the stored pointer. abort()
 * only takes effect during a file download, between reads.
 */
package com.ralvanex.framework.network;

import android.os.StatFs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class SQHttpRequest {
	private boolean m_success = false;
	private boolean m_insufficient_diskspace = false;
	/**
	 * Volatile so that a call to abort() from another thread is seen by the download loop.
	 */
	private volatile boolean m_aborted = false;
	private long m_size = 0;
	private String m_error = "";
	private String m_status_message = "";
	private byte[] m_body = new byte[0];
	/**
	 * Passed unchanged to runProgressCallback; Java never interprets it.
	 */
	private long m_cpp_pointer = 0;
	
	static private final int TIMEOUT_CONNECT = 10000; // 10 seconds
	static private final int TIMEOUT_RECV = 30000; // 30 seconds
	
	public SQHttpRequest(long cppPointer) {
		m_cpp_pointer = cppPointer;
	}
	
	private void resetRequest() {
		m_success = false;
		m_insufficient_diskspace = false;
		m_error = "";
		m_status_message = "";
		m_body = new byte[0];
		m_aborted = false;
		m_size = 0;
	}
	
	public void request(String url, String data, boolean postData, String filename) {
		resetRequest();

		HttpURLConnection conn = null;
		try {
			if (!postData && data != null && data.length() > 0) {
				if (url.contains("?"))
					url += "&" + data;
				else
					url += "?" + data;
			}
			conn = make_connection(url);
			if (postData) {
				byte[] postdata = data.getBytes("UTF-8");
				conn.setDoOutput(true);
				// Sends an exact Content-Length, so the connection need not buffer the body to
				// compute it.
				conn.setFixedLengthStreamingMode(postdata.length);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream os = conn.getOutputStream();
				os.write(postdata);
				os.close();
			}
		} catch (Exception ex) {
			m_error = ex.getLocalizedMessage() != null ? ex.getLocalizedMessage() : ex.toString();
			if (conn != null) conn.disconnect();
			return;
		} catch (AssertionError ex) {
			m_error = ex.getLocalizedMessage() != null ? ex.getLocalizedMessage() : ex.toString();
			return;
		}
		do_request(conn, filename);
	}
	
	public void post_data(String url, MultipartFieldSimple[] fields_simple, MultipartFieldFile[] fields_file, String filename) {
		resetRequest();

		HttpURLConnection conn = null;
		try {
			conn = make_connection(url);
			conn.setDoOutput(true);
			
			// The boundary must not occur inside any part; the random digits make a clash
			// unlikely.
			String boundary = "THE_BOUNDARY_STRING_" + Long.toString((long)(Math.random() * Long.MAX_VALUE));
			// Every delimiter begins with CRLF, so each part's content ends right before the next
			// delimiter, and the body starts with a blank line before the first boundary.
			String delimiter = "\r\n--" + boundary + "\r\n";
			String endDelimiter = "\r\n--" + boundary + "--\r\n";
			
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
		
			// Both arrays must be non-null; an empty array simply adds no parts.
			for (MultipartFieldSimple f : fields_simple) {
				bos.write(delimiter.getBytes("UTF-8"));
				bos.write(("Content-Disposition: form-data; name=\"" + f.key + "\"\r\n\r\n").getBytes("UTF-8"));
				bos.write(f.value.getBytes("UTF-8"));
			}
			for (MultipartFieldFile f : fields_file) {
				bos.write(delimiter.getBytes("UTF-8"));
				bos.write(("Content-Disposition: form-data; name=\"" + f.key + "\"; filename=\"" + f.filename + "\"\r\n").getBytes("UTF-8"));
				bos.write(("Content-Type: " + f.mimetype + "\r\n\r\n").getBytes("UTF-8"));
				bos.write(f.data);
			}
			bos.write(endDelimiter.getBytes("UTF-8"));
			bos.close();
			
			// The whole body is built in memory first so its length is known before fixed-length
			// streaming mode is set.
			byte[] postData = bos.toByteArray();
			conn.setFixedLengthStreamingMode(postData.length);		
			OutputStream os = conn.getOutputStream();
			os.write(postData);
			os.close();
		} catch (Exception ex) {
			m_error = ex.getLocalizedMessage() != null ? ex.getLocalizedMessage() : ex.toString();
			if (conn != null) conn.disconnect();
			return;
		} catch (AssertionError ex) {
			m_error = ex.getLocalizedMessage() != null ? ex.getLocalizedMessage() : ex.toString();
			return;
		}
		do_request(conn, filename);
	}
	
	private HttpURLConnection make_connection(String url) throws Exception {
		URLConnection urlc = (new URL(url)).openConnection();
		if (!(urlc instanceof HttpURLConnection))
			throw new Exception("Unsupported URL: " + url);

		HttpURLConnection conn = (HttpURLConnection) urlc;
		conn.setUseCaches(false);
		conn.setConnectTimeout(TIMEOUT_CONNECT);
		conn.setReadTimeout(TIMEOUT_RECV);
		// Asks for no compression, so getContentLength matches the bytes actually read and written
		// to disk.
		conn.setRequestProperty("Accept-Encoding", "identity");
		return conn;
	}
	
	private void do_request(HttpURLConnection conn, String filename) {
		InputStream is = null;
		OutputStream os = null;
		File out_file = null;
		try {
			conn.connect();
			int response_code = conn.getResponseCode();
			m_status_message = "" + response_code;
			if (conn.getResponseMessage() != null)
				m_status_message += " " + conn.getResponseMessage();

			int contentLength = conn.getContentLength();
			// Error responses (4xx and 5xx) are read from the error stream, so their body is still
			// captured even though m_success stays false.
			if (response_code < 400)
				is = conn.getInputStream();
			else
				is = conn.getErrorStream();
			
			byte[] buffer = new byte[1024];
			if (filename.length() == 0) {
				// getContentLength returns -1 when the length is unknown, so the buffer then
				// starts at 1024 bytes.
				ByteArrayOutputStream baos = new ByteArrayOutputStream(contentLength < 0 ? 1024 : contentLength);
				for (;;) {
					int n = is.read(buffer, 0, buffer.length);
					// A read of 0 bytes just loops again; only -1 ends the stream.
					if (n > 0)
						baos.write(buffer, 0, n);
					if (n == -1) {
						baos.close();
						m_body = baos.toByteArray();
						m_size = m_body.length;
						break;
					}
				}
			} else {
				out_file = new File(filename);
				
				if (filename.length() != 0 && contentLength > 0) {
					String dir = out_file.getParent();
					if (dir != null) {
						StatFs stat = new StatFs(dir);
						long bytesAvailable = (long)stat.getBlockSize() * (long)stat.getAvailableBlocks();
						// For example, a Content-Length of 1,000,000 requires 2,000,000 + 500,000
						// = 2,500,000 free bytes. The check runs before the file is opened, so a
						// failure leaves nothing on disk.
						long requiredSize = (long)contentLength * 2 + contentLength / 2;	// 2.5 times the content length
						if (requiredSize > bytesAvailable) {
							m_insufficient_diskspace = true;
							m_success = false;
							m_error = "Insufficient disk space";
							return;
						}
					}
				}
				
				// Progress is reported once with 0, then at most every 250 ms while reading, then
				// once more with the final total.
				long progressCallbackTimeLast = System.currentTimeMillis();
				long PROGRESS_CALLBACK_TIME_INTERVAL = 250;
				int totalSize = 0;
				os = new FileOutputStream(filename);
				runProgressCallback(m_cpp_pointer, contentLength, 0);
				for (;;) {
					int n = is.read(buffer);
					if (n == -1) {
						m_size = totalSize;
						break;
					}
					os.write(buffer, 0, n);
					totalSize += n;
						
					if (System.currentTimeMillis() - progressCallbackTimeLast >= PROGRESS_CALLBACK_TIME_INTERVAL) {
						runProgressCallback(m_cpp_pointer, contentLength, totalSize);
						progressCallbackTimeLast = System.currentTimeMillis();
					}
					
					// Checked after each chunk, so an abort stops within one 1024-byte read. The
					// partial file is removed, and m_success and m_size are left at their reset
					// values.
					if (m_aborted) {
						out_file.delete();
						m_error = "Request Aborted";
						return;
					}
				}
				runProgressCallback(m_cpp_pointer, contentLength, totalSize);
			}
			// Both 2xx and 3xx responses count as success.
			m_success = response_code >= 200 && response_code < 400;			
		} catch (Exception e) {
			m_error = e.getLocalizedMessage() != null ? e.getLocalizedMessage() : e.toString();
			// Recognizes an out-of-space failure by the ENOSPC text in the exception message.
			m_insufficient_diskspace = m_error.contains("ENOSPC") || m_error.contains("Insufficient disk space");
			if (out_file != null)
				out_file.delete();
		} catch (AssertionError ex) {
			m_error = ex.getLocalizedMessage() != null ? ex.getLocalizedMessage() : ex.toString();
			if (out_file != null)
				out_file.delete();
		}
		finally {
			if (is != null) {try { is.close(); } catch (IOException e) {}}
			if (os != null) {try { os.close(); } catch (IOException e) {}}
			// Runs on every path, including early returns, so the connection is always released.
			try { conn.disconnect(); } catch (AssertionError e) {}
		}
	}
	
	public boolean isSuccess() {
		return m_success;
	}
	
	public boolean isInsufficientDiskspace() {
		return m_insufficient_diskspace;
	}
	
	public String error() {
		return m_error;
	}
	
	public String status_message() {
		return m_status_message;
	}

	public byte[] body() {
		return m_body;
	}
	
	public void abort() {
		m_aborted = true;
	}
	
	public long getSize() {
		return m_size;
	}
	
	/**
	 * totalSize is passed through from getContentLength, so it is -1 when the server sends no
	 * length.
	 */
	private static native void runProgressCallback(long cpp_pointer, int totalSize, int sizeDownloaded);

    /**
     * key is inserted into the part header as is, with no escaping.
     */
    public static class MultipartFieldSimple {
		public String key;
		public String value;
		
		public MultipartFieldSimple(String key, String value) {
			this.key = key;
			this.value = value;
		}
	}
    /**
     * filename here is the name sent in the part header. data is written raw after the
     * Content-Type line.
     */
    public static class MultipartFieldFile {
		public String key;
		public String filename;
		public String mimetype;
		public byte[] data;
		
		public MultipartFieldFile(String key, String filename, String mimetype, byte[] data) {
			this.key = key;
			this.filename = filename;
			this.mimetype = mimetype;
			this.data = data;
		}
	}
	
}

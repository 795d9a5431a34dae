/*
 * Builds the multipart body by hand on the connection's output stream: one part per field, then
 * the file part, then the closing boundary. The reply is read only after the body stream is
 * closed, and the connection is always disconnected.
 */
package com.sellalin.dlengjing.utils;

import android.util.Log;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Uploads a file with text fields as one multipart/form-data POST.
 */
public class PostFile {

	/**
	 * The same string goes into the Content-Type header and, after "--", before every part, and
	 * the last occurrence also ends with "--". Parts are told apart by this string, so it must not
	 * occur inside any field value or in the file's bytes.
	 */
	private static final String BOUNDARY = "----MuseumFormBoundary";
	private static final String LINE_END = "\r\n";

	/**
	 * Sends the fields and then the file (form field "file", named fileName). Returns the reply
	 * text, or null when the file is missing, the post fails or the reply is not 200.
	 */
	public static String post(String url, Map<String, String> fields, File file,
			String fileName) {
		if (file == null || !file.isFile()) {
			return null;
		}
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			// Connecting may take 15 s; after that each read of the reply may wait up to 30 s.
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);

			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			if (fields != null) {
				for (Map.Entry<String, String> entry : fields.entrySet()) {
					// Field names and values are sent as UTF-8 text with no further escaping, each
					// ended by CRLF.
					out.write(("--" + BOUNDARY + LINE_END
							+ "Content-Disposition: form-data; name=\"" + entry.getKey() + "\""
							+ LINE_END + LINE_END + entry.getValue() + LINE_END).getBytes("UTF-8"));
				}
			}
			out.write(("--" + BOUNDARY + LINE_END
					+ "Content-Disposition: form-data; name=\"file\"; filename=\"" + fileName + "\""
					+ LINE_END + "Content-Type: application/octet-stream" + LINE_END + LINE_END)
					.getBytes("UTF-8"));
			InputStream in = new FileInputStream(file);
			try {
				byte[] buffer = new byte[8192];
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
			} finally {
				in.close();
			}
			// The leading CRLF ends the file bytes; the closing delimiter then carries the extra
			// "--".
			out.write((LINE_END + "--" + BOUNDARY + "--" + LINE_END).getBytes("UTF-8"));
			out.flush();
			out.close();

			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			// A 200 reply's body is read whole and decoded as UTF-8.
			return new String(HttpTask.readInputStream(conn.getInputStream()), "UTF-8");
		} catch (Exception e) {
			Log.e("PostFile", "post failed: " + e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}

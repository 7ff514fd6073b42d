/*
 * Sends every request to one endpoint, either as a URL-encoded form of type, key and an optional
 * param, or as a multipart body with the same fields plus the captured picture. Both forms build
 * the whole body in memory and hand it to post, which sends it with fixed timeouts and decodes the
 * reply as UTF-8. GetPhoto5 does not use that endpoint and hands its work to ImageDownload.
 */
package com.pelnelio.oohaction.net;

import android.os.Environment;

import com.pelnelio.oohaction.Image.ImageDownload;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Requests to the contest server. Each call returns the reply text, or null on failure.
 */
public class HttpUtil {
	public static final String API_URL = "http://www.contest-site.example/index.php?r=contest/Api";
	/**
	 * Marks where each multipart part ends, so it must not occur in the field values or in the
	 * image bytes.
	 */
	private static final String BOUNDARY = "----oohaction";

	public static String RequestGetData(String type, String key, String param) {
		String body = "type=" + encode(type) + "&key=" + encode(key);
		if (param != null) {
			body += "&param=" + encode(param);
		}
		// The percent-encoded body is plain ASCII, so the default charset of getBytes does not
		// change it.
		return post("application/x-www-form-urlencoded; charset=UTF-8", body.getBytes());
	}

	public static String RequestGetData1(String type, String key) {
		// Sends the same request with the param field left out.
		return RequestGetData(type, key, null);
	}

	/** Sends bailingooh/temp.jpg as the file part "img" with the request. */
	public static String UpDataimage(String type, String key, String param) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// Fields are written unencoded, in this order, each as its own part.
			String[][] fields = { { "type", type }, { "key", key }, { "param", param } };
			for (String[] f : fields) {
				out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + f[0]
						+ "\"\r\n\r\n" + f[1] + "\r\n").getBytes("UTF-8"));
			}
			out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"img\"; filename=\"temp.jpg\""
					+ "\r\nContent-Type: image/jpeg\r\n\r\n").getBytes("UTF-8"));
			// When no picture has been taken yet, the file open throws, and the method returns
			// null.
			File file = new File(Environment.getExternalStorageDirectory() + "/bailingooh/temp.jpg");
			InputStream in = new FileInputStream(file);
			copy(in, out);
			in.close();
			// The closing boundary ends with two dashes, which marks the last part.
			out.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
			return post("multipart/form-data; boundary=" + BOUNDARY, out.toByteArray());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** Downloads url into bailingooh/filename; "ok" when the file arrived, else null. */
	public static String GetPhoto5(String url, String filename) {
		ImageDownload download = new ImageDownload(Environment.getExternalStorageDirectory() + "/bailingooh");
		return download.downloadImage(url, filename) ? "ok" : null;
	}

	private static String post(String contentType, byte[] body) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(API_URL).openConnection();
			// Allows fifteen seconds to connect and thirty to read. A timeout surfaces as an
			// exception and returns null.
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", contentType);
			OutputStream os = conn.getOutputStream();
			os.write(body);
			os.close();
			// Any status other than 200 gives null without reading the body.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			InputStream in = conn.getInputStream();
			copy(in, out);
			in.close();
			return out.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				// disconnect runs on every path, including the early return.
				conn.disconnect();
			}
		}
	}

	/**
	 * Package-visible so other classes in the package can reuse it. It leaves both streams open
	 * for the caller to close.
	 */
	static void copy(InputStream in, OutputStream out) throws java.io.IOException {
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
	}

	private static String encode(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (Exception e) {
			// Falls back to the raw string if encoding fails.
			return s;
		}
	}
}

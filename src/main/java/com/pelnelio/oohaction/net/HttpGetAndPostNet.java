/*
 * Downloads one file on a new thread into a fixed path on external storage. It reports the file's
 * length, the progress and the outcome to a listener, and every report is posted to the main
 * looper. A static volatile flag ends the copy loop: each new download resets it and stop sets it.
 * Because the flag is shared, stop halts whichever download is running. A stopped or failed
 * download deletes the partial file and reports false.
 */
package com.pelnelio.oohaction.net;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a file into bailingooh/aa.apk in the background.
 */
public class HttpGetAndPostNet {
	private static volatile boolean m_stop = false;

	public static void HttpGetdata(final String aurl, final PosetnetMonClick alistener) {
		// Resetting the flag here means a stop requested before this call has no effect on the new
		// download.
		m_stop = false;
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			public void run() {
				final boolean ok = download(aurl, alistener, handler);
				handler.post(new Runnable() {
					public void run() {
						alistener.Postfinish(ok);
					}
				});
			}
		}).start();
	}

	public static void stop() {
		m_stop = true;
	}

	private static boolean download(String aurl, final PosetnetMonClick alistener, Handler handler) {
		File file = new File(Environment.getExternalStorageDirectory() + "/bailingooh/aa.apk");
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(aurl).openConnection();
			// A non-200 reply returns before any file is touched, so an existing file stays.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			// getContentLength gives -1 when the server sends no length, and progress is then not
			// reported.
			final long length = conn.getContentLength();
			handler.post(new Runnable() {
				public void run() {
					alistener.HandHttpStartnum(length);
				}
			});
			file.getParentFile().mkdirs();
			InputStream in = conn.getInputStream();
			FileOutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[1024];
			long done = 0;
			int n;
			while (!m_stop && (n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
				done += n;
				if (length > 0) {
					// done*100 is computed as a long before dividing: 512 of 2048 bytes gives 25.
					// A progress report is posted for every buffer read.
					final int percent = (int) (done * 100 / length);
					handler.post(new Runnable() {
						public void run() {
							alistener.HandHttpEndnum(percent);
						}
					});
				}
			}
			out.close();
			in.close();
			// A stop between reads leaves a partial file, which is deleted here.
			if (m_stop) {
				file.delete();
				return false;
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			file.delete();
			return false;
		}
	}
}

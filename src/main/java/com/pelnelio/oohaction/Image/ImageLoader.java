/*
 * Keeps one loader per process that fetches drawables from URLs on a pool of three threads. It
 * caches them by URL through soft references, so the garbage collector may reclaim them under
 * memory pressure. A cache hit returns at once. A miss queues a fetch, caches the result and posts
 * the callback to the main looper. cancel swaps the pool for a fresh one, which interrupts fetches
 * already running.
 */
package com.pelnelio.oohaction.Image;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import com.pelnelio.oohaction.Interface.ImageCallback;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads pictures for list rows in the background and keeps them in memory.
 */
public class ImageLoader {
	private static ImageLoader m_loader;
	private final HashMap<String, SoftReference<Drawable>> m_cache = new HashMap<String, SoftReference<Drawable>>();
	private final Handler m_handler = new Handler(Looper.getMainLooper());
	private ExecutorService m_pool = Executors.newFixedThreadPool(3);

	/**
	 * The context is not used. synchronized keeps two threads from creating two loaders.
	 */
	public static synchronized ImageLoader GetObject(Context context) {
		if (m_loader == null) {
			m_loader = new ImageLoader();
		}
		return m_loader;
	}

	/** The cached drawable, or null while it is loaded; the callback then gets it on the UI thread. */
	public Drawable loadNetDrawable(final String imageUrl, final ImageCallback callback) {
		// Null or empty URLs return null and never reach the callback.
		if (imageUrl == null || imageUrl.length() == 0) {
			return null;
		}
		// The map is guarded by its own lock, because pool threads write it while the UI thread
		// reads it.
		synchronized (m_cache) {
			SoftReference<Drawable> ref = m_cache.get(imageUrl);
			// A soft reference whose drawable has been collected counts as a miss and starts a new
			// download.
			if (ref != null && ref.get() != null) {
				return ref.get();
			}
		}
		// Two calls for the same uncached URL each queue a download, and the second put replaces
		// the first entry.
		m_pool.execute(new Runnable() {
			public void run() {
				final Drawable drawable = load(imageUrl);
				// Failed loads are not cached, and their callback is never called.
				if (drawable == null) {
					return;
				}
				synchronized (m_cache) {
					m_cache.put(imageUrl, new SoftReference<Drawable>(drawable));
				}
				m_handler.post(new Runnable() {
					public void run() {
						callback.imageLoaded(drawable, imageUrl);
					}
				});
			}
		});
		return null;
	}

	/** Drops the loads that have not started yet. */
	public synchronized void cancel() {
		// shutdownNow drops queued tasks and interrupts running ones. A task already past its
		// download still posts its callback.
		m_pool.shutdownNow();
		m_pool = Executors.newFixedThreadPool(3);
	}

	private static Drawable load(String imageUrl) {
		try {
			InputStream in = new URL(imageUrl).openStream();
			// The second argument is only a source name. Any exception, including a bad URL or a
			// network error, ends as null.
			Drawable drawable = Drawable.createFromStream(in, "src");
			in.close();
			return drawable;
		} catch (Exception e) {
			return null;
		}
	}
}

// Stand-in for xUtils 2 (com.lidroid.xutils): only the members this app calls.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads an http(s) URL or a local file path off the main thread and sets it on the view on the
 * main thread. Decoded bitmaps are kept in a small memory cache, fetched bytes in the disk cache dir.
 */
public class BitmapUtils {
	private static final ExecutorService POOL = Executors.newFixedThreadPool(3, r -> {
		Thread t = new Thread(r, "BitmapUtils");
		t.setDaemon(true);
		return t;
	});
	private final File diskDir;
	private final LruCache<String, Bitmap> memory = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};
	/** The uri each view waits for, so a recycled list row does not get an older image. */
	private final Map<ImageView, String> wanted = new WeakHashMap<>();
	private Bitmap.Config config;

	public BitmapUtils(Context context, String diskCachePath) {
		diskDir = new File(diskCachePath);
	}

	public BitmapUtils configDefaultBitmapConfig(Bitmap.Config config) {
		this.config = config;
		return this;
	}

	/** The app turns both caches on; they always are. */
	public BitmapUtils configMemoryCacheEnabled(boolean enabled) {
		return this;
	}

	public BitmapUtils configDiskCacheEnabled(boolean enabled) {
		return this;
	}

	/** Call on the main thread. A failed load leaves the view as it is. */
	public void display(ImageView view, String uri) {
		if (TextUtils.isEmpty(uri)) {
			return;
		}
		wanted.put(view, uri);
		Bitmap cached = memory.get(uri);
		if (cached != null) {
			view.setImageBitmap(cached);
			return;
		}
		Handler main = new Handler(Looper.getMainLooper());
		POOL.execute(() -> {
			Bitmap bm = load(uri);
			if (bm == null) {
				return;
			}
			main.post(() -> {
				memory.put(uri, bm);
				if (uri.equals(wanted.get(view))) {
					view.setImageBitmap(bm);
				}
			});
		});
	}

	private Bitmap load(String uri) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inPreferredConfig = config;
		try {
			if (!uri.startsWith("http://") && !uri.startsWith("https://")) {
				return BitmapFactory.decodeFile(uri, opts);
			}
			File file = new File(diskDir, String.format("%032x",
					new BigInteger(1, MessageDigest.getInstance("MD5").digest(uri.getBytes("UTF-8")))));
			if (file.isFile()) {
				return BitmapFactory.decodeFile(file.getPath(), opts);
			}
			URLConnection c = new URL(uri).openConnection();
			c.setConnectTimeout(15000);
			c.setReadTimeout(15000);
			byte[] data = HttpUtils.readAll(c.getInputStream());
			Bitmap bm = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
			if (bm != null && (diskDir.isDirectory() || diskDir.mkdirs())) {
				try (OutputStream out = new FileOutputStream(file)) {
					out.write(data);
				}
			}
			return bm;
		} catch (Exception e) {
			Log.e("BitmapUtils", "cannot load " + uri, e);
			return null;
		}
	}
}

// Stand-in for xUtils 2 (com.lidroid.xutils): only the members this app calls.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.apache.http.HttpEntity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Requests run on a small pool of daemon threads with HttpURLConnection; every callback is posted
 * to the main looper (onStart first). GET replies are kept for the cache expiry time.
 */
public class HttpUtils {
	private static final ExecutorService POOL = Executors.newFixedThreadPool(3, r -> {
		Thread t = new Thread(r, "HttpUtils");
		t.setDaemon(true);
		return t;
	});
	private static final Map<String, Object[]> GET_CACHE = new HashMap<>();

	private long cacheExpiry = 60 * 1000;
	private int timeout = 15 * 1000;
	private String charset = "UTF-8";

	public HttpUtils configCurrentHttpCacheExpiry(long millis) {
		cacheExpiry = millis;
		return this;
	}

	/** Connect and read timeout in milliseconds. */
	public HttpUtils configTimeout(int millis) {
		timeout = millis;
		return this;
	}

	public HttpUtils configResponseTextCharset(String charset) {
		this.charset = charset;
		return this;
	}

	public <T> void send(HttpRequest.HttpMethod method, String url, RequestCallBack<T> callBack) {
		send(method, url, null, callBack);
	}

	/** Replies with the body text (decoded with the configured charset) as ResponseInfo.result. */
	@SuppressWarnings("unchecked")
	public <T> void send(HttpRequest.HttpMethod method, String url, RequestParams params, RequestCallBack<T> callBack) {
		Handler main = new Handler(Looper.getMainLooper());
		main.post(callBack::onStart);
		POOL.execute(() -> {
			try {
				boolean get = method == HttpRequest.HttpMethod.GET;
				String text = null;
				synchronized (GET_CACHE) {
					Object[] hit = get ? GET_CACHE.get(url) : null;
					if (hit != null && (Long) hit[0] > System.currentTimeMillis()) {
						text = (String) hit[1];
					}
				}
				if (text == null) {
					HttpURLConnection c = open(method, url, params, null);
					text = new String(readAll(c.getInputStream()), charset);
					if (get && cacheExpiry > 0) {
						synchronized (GET_CACHE) {
							GET_CACHE.put(url, new Object[] { System.currentTimeMillis() + cacheExpiry, text });
						}
					}
				}
				ResponseInfo<T> info = new ResponseInfo<>((T) text);
				main.post(() -> callBack.onSuccess(info));
			} catch (Exception e) {
				fail(main, callBack, e);
			}
		});
	}

	/** GETs url into the target file (parent dirs created); autoResume appends from the file's
	 * length; autoRename is not supported (the file keeps the target name). */
	public void download(String url, String target, boolean autoResume, boolean autoRename,
			RequestCallBack<File> callBack) {
		Handler main = new Handler(Looper.getMainLooper());
		main.post(callBack::onStart);
		POOL.execute(() -> {
			try {
				File file = new File(target);
				File dir = file.getAbsoluteFile().getParentFile();
				if (dir != null) {
					dir.mkdirs();
				}
				long have = autoResume && file.exists() ? file.length() : 0;
				HttpURLConnection c = open(HttpRequest.HttpMethod.GET, url, null, have > 0 ? "bytes=" + have + "-" : null);
				try (InputStream in = c.getInputStream();
						OutputStream out = new FileOutputStream(file, c.getResponseCode() == 206)) {
					byte[] buf = new byte[8192];
					for (int n; (n = in.read(buf)) != -1;) {
						out.write(buf, 0, n);
					}
				}
				ResponseInfo<File> info = new ResponseInfo<>(file);
				main.post(() -> callBack.onSuccess(info));
			} catch (Exception e) {
				fail(main, callBack, e);
			}
		});
	}

	/** Sends the request; throws HttpException for a status other than 2xx. */
	private HttpURLConnection open(HttpRequest.HttpMethod method, String url, RequestParams params, String range)
			throws IOException, HttpException {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setConnectTimeout(timeout);
		c.setReadTimeout(timeout);
		c.setRequestMethod(method.name());
		if (range != null) {
			c.setRequestProperty("Range", range);
		}
		HttpEntity entity = params == null ? null : params.getBodyEntity();
		if (entity != null) {
			if (params.getContentType() != null) {
				c.setRequestProperty("Content-Type", params.getContentType());
			}
			c.setDoOutput(true);
			try (OutputStream out = c.getOutputStream()) {
				entity.writeTo(out);
			}
		}
		int code = c.getResponseCode();
		if (code < 200 || code > 299) {
			String msg = code + " " + c.getResponseMessage();
			c.disconnect();
			throw new HttpException(msg, null);
		}
		return c;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		try (InputStream is = in) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = is.read(buf)) != -1;) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		}
	}

	private static void fail(Handler main, RequestCallBack<?> callBack, Exception e) {
		HttpException he = e instanceof HttpException ? (HttpException) e : new HttpException(String.valueOf(e), e);
		main.post(() -> callBack.onFailure(he, he.getMessage()));
	}
}

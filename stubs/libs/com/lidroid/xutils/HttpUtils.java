// Stand-in for xUtils 2 (com.lidroid.xutils): only the members this app calls.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Requests run on a small pool of daemon threads with HttpURLConnection; every callback is posted
 * to the main looper (onStart first). Nothing is cached: the app sets the cache expiry to 0.
 */
public class HttpUtils {
	private static final ExecutorService POOL = Executors.newFixedThreadPool(3, r -> {
		Thread t = new Thread(r, "HttpUtils");
		t.setDaemon(true);
		return t;
	});

	private int timeout = 15 * 1000;
	private String charset = "UTF-8";

	public HttpUtils configCurrentHttpCacheExpiry(long millis) {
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
		run(callBack, () -> (T) new String(readAll(open(method.name(), url, params).getInputStream()), charset));
	}

	/** GETs url into the target file (parent dirs created); the app asks neither resume nor rename. */
	public void download(String url, String target, boolean autoResume, boolean autoRename,
			RequestCallBack<File> callBack) {
		run(callBack, () -> {
			File file = new File(target);
			file.getAbsoluteFile().getParentFile().mkdirs();
			byte[] data = readAll(open("GET", url, null).getInputStream());
			try (OutputStream out = new FileOutputStream(file)) {
				out.write(data);
			}
			return file;
		});
	}

	/** Posts onStart, does the work on the pool, then posts its result or the failure. */
	private static <T> void run(RequestCallBack<T> callBack, Callable<T> work) {
		Handler main = new Handler(Looper.getMainLooper());
		main.post(callBack::onStart);
		POOL.execute(() -> {
			try {
				ResponseInfo<T> info = new ResponseInfo<>(work.call());
				main.post(() -> callBack.onSuccess(info));
			} catch (Exception e) {
				HttpException he = new HttpException(String.valueOf(e), e);
				main.post(() -> callBack.onFailure(he, he.getMessage()));
			}
		});
	}

	/** Sends the request; reading a reply other than 2xx throws. */
	private HttpURLConnection open(String method, String url, RequestParams params) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setConnectTimeout(timeout);
		c.setReadTimeout(timeout);
		c.setRequestMethod(method);
		if (params != null) {
			c.setRequestProperty("Content-Type", params.getContentType());
			c.setDoOutput(true);
			try (OutputStream out = c.getOutputStream()) {
				params.getBodyEntity().writeTo(out);
			}
		}
		return c;
	}

	static byte[] readAll(InputStream in) throws IOException {
		try (InputStream is = in) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = is.read(buf)) != -1;) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		}
	}
}

/*
 * Hands out one shared, lazily built xUtils HttpUtils for all requests.
 */
package com.ixdetor.clgs_app.utils;

import android.content.Context;

import com.lidroid.xutils.HttpUtils;

public class Xutils_HttpUtils {

	private static HttpUtils httpUtils;

	private Xutils_HttpUtils() {
	}

	public static HttpUtils getHttpUtils(Context ctx) {
		// Only the first call builds and configures it; every later call returns that same
		// instance.
		if (httpUtils == null) {
			httpUtils = new HttpUtils();
			httpUtils.configCurrentHttpCacheExpiry(0);// 设置缓存过期时间为0，不缓存
			httpUtils.configTimeout(10000);// 设置连接超时
			httpUtils.configResponseTextCharset("utf-8");// 设置编码为utf-8
		}
		return httpUtils;
	}

}

/*
 * Hands out one lazily created, shared xUtils BitmapUtils with memory and disk caching.
 */
package com.ixdetor.clgs_app.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import com.lidroid.xutils.BitmapUtils;

public class Xutils_BitmapUtils {

	private static BitmapUtils bitmapUtils;

	private Xutils_BitmapUtils() {
	}

	public static BitmapUtils getBitmapUtils(Context ctx) {
		if (bitmapUtils == null) {
			// Only the first call builds it, so later Context arguments are ignored. Images decode
			// as RGB_565, which uses two bytes per pixel and has no alpha.
			bitmapUtils = new BitmapUtils(ctx, Environment
					.getExternalStorageDirectory().getAbsolutePath()
					+ "/clgs_image_cache");
			bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
			bitmapUtils.configMemoryCacheEnabled(true);// 内存缓存
			bitmapUtils.configDiskCacheEnabled(true);// 磁盘缓存
		}
		return bitmapUtils;
	}

}

/*
 * Caches the category list as a Java-serialized object in the app's private files directory.
 * cacheCategory posts the last update timestamp as JSON. It parses the reply with Gson and, on
 * responseCode 0, hands the bean to saveCategory, which writes it on a new thread. getCategory
 * reads the same file name back synchronously on the calling thread and returns null on any
 * failure. The file name must match in both methods for the cache to be found.
 */
package com.ixdetor.clgs_app.utils;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.ixdetor.clgs_app.bean.CategoryListBean;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * 获取所有分类信息缓存的工具类
 */
public class CategoryCacheUtils {

	/**
	 * 将分类信息缓存到手机中，再次打开可以使用
	 * @param context
	 * @param categoryListBean
	 */
	public static void saveCategory(final Context context, final CategoryListBean categoryListBean){
		
		// Runs on a new thread, so the method returns at once. Callers cannot tell when the write
		// ends, and errors are only printed.
		new Thread(){
			@Override
			public void run() {
				
				File filesDir = context.getFilesDir();
				File file = new File(filesDir, "CategoryListBean.obj");
				if(!file.exists()){
					try {
						file.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				//创建对象的输出流
				try {
					FileOutputStream fs = new FileOutputStream(file);
					ObjectOutputStream os = new ObjectOutputStream(fs);
					// CategoryListBean and everything it references must be Serializable.
					// Otherwise writeObject throws and the catch below only prints it.
					os.writeObject(categoryListBean);
					os.close();
					fs.close();
					Log.e(Constant.LOG_TAG, "保存分类信息成功");
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		}.start();
		
	}
	
	/**
	 * 从手机中获取分类信息
	 * @param context
	 * @return
	 */
	public static CategoryListBean getCategory(final Context context){
		File filesDir = context.getFilesDir();
		File file = new File(filesDir, "CategoryListBean.obj");
		CategoryListBean categoryListBean;
		//创建对象的输入流
		try {
			FileInputStream fis = new FileInputStream(file);
			ObjectInputStream ois = new ObjectInputStream(fis);
			// A missing file on first run, a changed class layout, or a failed cast all end in the
			// catch. Callers must therefore treat null as meaning there is no cache.
			categoryListBean = (CategoryListBean) ois.readObject();
			ois.close();
			fis.close();
			return categoryListBean;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * 请求分类缓存数据
	 * @param context
	 * @param time 上次更新的时间戳
	 */
	public static void cacheCategory(final Context context, final Long time){
		HttpUtils httpUtils = Xutils_HttpUtils.getHttpUtils(context);
		RequestParams params = new RequestParams();
		final Gson gson = new Gson();
		//请求更新分类缓存
		try {
			JSONObject jsonObject = new JSONObject();
			// With time 0 the body is {"timestamp":0}. A null time makes JSONObject.put remove the
			// key, so the body becomes {}.
			jsonObject.put("timestamp", time);
			StringEntity stringEntity = new StringEntity(jsonObject.toString());
			params.setBodyEntity(stringEntity);
			params.setContentType("application/json");
		
			// send is asynchronous, so cacheCategory returns before any reply arrives or the cache
			// is written.
			httpUtils.send(HttpRequest.HttpMethod.POST, Constant.BASE_URL + Constant.CATEGORY_URL
					, params, new RequestCallBack<String>() {
	
				@Override
				public void onFailure(HttpException exception, String msg) {
					Log.e(Constant.LOG_TAG, "缓存分类数据错误  " + msg);
				}
	
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					CategoryListBean categoryListBean = null;
					try {
						categoryListBean = gson.fromJson(responseInfo.result, CategoryListBean.class);
					} catch (JsonSyntaxException e) {
						e.printStackTrace();
					}
					// Only responses with code 0 are saved. Any other code, and an empty or
					// unreadable body, leaves the existing cache unchanged.
					if(categoryListBean == null){
						Log.e(Constant.LOG_TAG, "缓存分类数据错误  " + responseInfo.result);
					}else if(categoryListBean.getResponseCode() == 0){
						Log.e(Constant.LOG_TAG, "缓存数据" + time);
						CategoryCacheUtils.saveCategory(context, categoryListBean);
					}
				}
			});
		} catch (Exception e) {
			// Reached only when building the request fails, for example a JSON or encoding error.
			// No retry is made.
			Log.e(Constant.LOG_TAG, "缓存分类数据请求失败");
			e.printStackTrace();
		}
	}
}

/*
 * Runs the launch screen's startup sequence, with each step triggered from the previous one's
 * callback. onCreate sets up httpUtils and sends the installed version name through GetJsonUtils,
 * tagged FLAG_GET_VERSION_BACK, handing over mHandler. mHandler may post an update notification,
 * then always calls inGuide, which requests the server public key and picks the next screen. If
 * the "First" flag is false, TabActivity opens; if it is true and "guide" is 1, GuideActivity
 * opens. Otherwise the screen size is stored and initData loads categories, starts the area
 * download and opens GuideActivity.
 */
package com.ixdetor.clgs_app;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.ixdetor.clgs_app.base.BaseActivity;
import com.ixdetor.clgs_app.bean.AreaBean;
import com.ixdetor.clgs_app.bean.CategoryListBean;
import com.ixdetor.clgs_app.bean.LoginBean;
import com.ixdetor.clgs_app.ui.CustomProgressDialog;
import com.ixdetor.clgs_app.utils.CategoryCacheUtils;
import com.ixdetor.clgs_app.utils.Constant;
import com.ixdetor.clgs_app.utils.GetJsonUtils;
import com.ixdetor.clgs_app.utils.Xutils_HttpUtils;

import db.AreasDBHelper;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class LoadingActivity extends BaseActivity {
	private Gson gson = new Gson();
	/**
	 * Assigned in onCreate before inVersion runs; every request in this class goes through it, so
	 * it must be set before any request is sent.
	 */
	HttpUtils httpUtils;
	SharedPreferences shared;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_loading);
		httpUtils = Xutils_HttpUtils.getHttpUtils(getApplicationContext());
		inVersion();
	}

	/**
	 * Built in a field initializer while the activity is constructed on the main thread, so this
	 * Handler uses the main looper and handleMessage runs on the UI thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case Constant.FLAG_GET_VERSION_BACK:
				String jsonString = (String) msg.obj;
				LoginBean loginBean = gson.fromJson(jsonString, LoginBean.class);
				// If Gson yields null (as it does for an empty reply), str stays null and the "0"
				// check below fails instead of throwing.
				String str = loginBean == null ? null : loginBean.getResponseCode();
				if ("0".equals(str)) {
					NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
					Notification.Builder builder = new Notification.Builder(context);
					builder.setSmallIcon(R.drawable.logo);
					builder.setTicker("丰禾集市需要更新新版本了");
					builder.setWhen(System.currentTimeMillis());
					builder.setContentText("为了更好的体验，请更新新版本");
					builder.setContentTitle("丰禾集市");
					// The click target is AboutUsActivity, which receives the reply's download URL
					// as the "downloadUrl" extra.
					Intent intent = new Intent(context, AboutUsActivity.class);
					intent.putExtra("downloadUrl", loginBean.getDownloadUrl());
					PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
							Intent.FLAG_ACTIVITY_NEW_TASK);
					builder.setContentIntent(pendingIntent);
					Notification notification = builder.getNotification();
					// Posting again with the same id replaces an earlier notice instead of
					// stacking a second one.
					manager.notify(Constant.FLAG_VERSION_BACK, notification);
				}
				break;

			default:
				break;
			}
			// Sits outside the switch, so startup continues for every message, whether or not an
			// update notice was posted.
			inGuide();
		};
	};

	private void inGuide() {
		// Defaults to true, so a fresh install with no stored value takes the first-entry branch.
		boolean flag = sp.getBoolean("First", true);
		// Sent on every path before navigating. The reply arrives asynchronously and is saved
		// under "publicKey", where LoginActivity reads it for encryption.
		getPublicKey();// 获得公钥
		if (flag) {// 首次进入
			// Defaults to 0, so only a stored value of exactly 1 skips the category download.
			int guide = sp.getInt("guide", 0);
			if (guide == 1) {
				Intent it = new Intent(LoadingActivity.this, GuideActivity.class);
				startActivity(it);
				finish();
			} else {
				WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
				int width = wm.getDefaultDisplay().getWidth();// 宽度
				int height = wm.getDefaultDisplay().getHeight();// 高度
				SharedPreferences sp = getSharedPreferences(Constant.SP_TAG, Context.MODE_PRIVATE);
				// Saved in the Constant.SP_TAG preferences under "window_width" and
				// "window_height".
				sp.edit().putInt("window_width", width).putInt("window_height", height).commit();
				initData();
			}
		} else {
			Intent it = new Intent(LoadingActivity.this, TabActivity.class);
			startActivity(it);
			finish();
		}
	}

	/**
	 * 数据初始化
	 */
	private void initData() {
		// Stopped in both callbacks below, so the dialog cannot outlive the request.
		CustomProgressDialog.startProgressDialog(LoadingActivity.this);
		RequestParams params = new RequestParams();
		String params2 = "{}";
		try {
			StringEntity stringEntity = new StringEntity(params2);
			params.setBodyEntity(stringEntity);
			params.setContentType("application/json");
			// Asynchronous: the method returns at once, and the activity stays on the loading
			// layout until a callback runs.
			httpUtils.send(HttpRequest.HttpMethod.POST, Constant.BASE_URL + Constant.CATEGORY_URL, params,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException arg0, String arg1) {
							CustomProgressDialog.stopProgressDialog();
							Log.e("test", "首次加载出错 " + arg1);
							Toast.makeText(LoadingActivity.this, "数据初始化失败,请重新进入应用", Toast.LENGTH_LONG).show();
							// Finishing without starting another activity closes the loading
							// screen, as the toast tells the user.
							finish();
						}

						@Override
						public void onSuccess(ResponseInfo<String> info) {
							CustomProgressDialog.stopProgressDialog();
							Log.e("test", "首次加载成功");
							Gson gson = new Gson();
							CategoryListBean bean = gson.fromJson(info.result, CategoryListBean.class);
							CategoryCacheUtils.saveCategory(LoadingActivity.this, bean);
							Intent it = new Intent(LoadingActivity.this, GuideActivity.class);
							// The area request is only started here, not awaited. GuideActivity
							// opens and this activity finishes whatever the area result turns out
							// to be.
							getAreaData();
							startActivity(it);
							finish();
						}
					});
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	// 获得省市区的数据
	public void getAreaData() {
		RequestParams params = new RequestParams();
		String params2 = "{}";
		try {
			StringEntity stringEntity = new StringEntity(params2);
			params.setBodyEntity(stringEntity);
			params.setContentType("application/json");
			httpUtils.send(HttpRequest.HttpMethod.POST, Constant.BASE_URL + Constant.AREA_DATA_URL, params,
					new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> arg0) {
							CustomProgressDialog.stopProgressDialog();
							Gson gson = new Gson();
							AreaBean areas = gson.fromJson(arg0.result, AreaBean.class);
							// 第一次获取省市区数据,需要把数据保存到数据库
							SharedPreferences sp = context.getSharedPreferences(Constant.SP_TAG, Context.MODE_PRIVATE);
							// Records the server's timestamp for the area data under
							// "areas_update_time" in the SP_TAG preferences.
							sp.edit().putString("areas_update_time", areas.getTimestamp()).commit();
							AreasDBHelper dbHelper = new AreasDBHelper(context, areas);
							// The returned database is not kept. The call is made only for what
							// opening it does inside the helper, which was built with the
							// downloaded areas.
							dbHelper.getWritableDatabase();
							Log.e("test", "获取省市区数据成功");
						}

						@Override
						public void onFailure(HttpException arg0, String arg1) {
							CustomProgressDialog.stopProgressDialog();
							Log.e("test", "获取省市区数据失败" + arg1);
						}
					});
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	// 拿到公钥
	private void getPublicKey() {
		try {
			RequestParams params = new RequestParams();
			StringEntity stringEntity = new StringEntity("NA");
			params.setBodyEntity(stringEntity);
			params.setContentType("application/json");
			httpUtils.send(HttpRequest.HttpMethod.POST, Constant.BASE_URL + Constant.GET_PUBLIC_KEY_URL,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException arg0, String arg1) {
							Log.e("test", "获取公钥失败  " + arg1);
						}

						@Override
						public void onSuccess(ResponseInfo<String> info) {
							try {
								JSONObject jsonObject = new JSONObject(new String(info.result));
								// getString throws JSONException when "publicKey" is missing; that
								// is caught below, and any previously stored key is left
								// unchanged.
								if (jsonObject != null && jsonObject.getString("publicKey") != null) {
									getApplicationContext().getSharedPreferences(Constant.SP_TAG, Context.MODE_PRIVATE).edit()
											.putString("publicKey", jsonObject.getString("publicKey")).commit();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * If the package lookup or JSON building throws, no request is sent, so mHandler is never
	 * reached from here and inGuide is not called.
	 */
	private void inVersion() {
		PackageManager packageManager = getPackageManager();
		PackageInfo packageInfo;
		try {
			packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
			String version = packageInfo.versionName;
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("version", version);
				// The flag given here is the what value that mHandler's switch matches, and
				// mHandler is where the reply is handled.
				GetJsonUtils.getJsonString(context, HttpRequest.HttpMethod.POST, Constant.FLAG_GET_VERSION_BACK, jsonObject.toString(), mHandler);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

	}
}

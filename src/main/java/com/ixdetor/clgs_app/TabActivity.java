/*
 * Shows the app's four bottom tabs (home, category, cart, member) and, when created, asks the
 * server for guide images. Tab clicks and an "index" intent extra both go through initTab, which
 * recolours the tab bar and swaps the matching fragment into the content container. The cart and
 * member tabs open only when the "isLogined" preference is true; otherwise LoginActivity is
 * started with the wanted tab number. The guide reply reaches mHandler, which parses it and calls
 * getLoadingImage to replace the cached images on disk. onDestroy adds this session's network
 * traffic to a running total kept in preferences.
 */
package com.ixdetor.clgs_app;

import android.content.Intent;
import android.net.TrafficStats;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ixdetor.clgs_app.base.BaseActivity;
import com.ixdetor.clgs_app.bean.GuideBean;
import com.ixdetor.clgs_app.fragment.CartFragment;
import com.ixdetor.clgs_app.fragment.CategoryFragment;
import com.ixdetor.clgs_app.fragment.HomePageFragment;
import com.ixdetor.clgs_app.fragment.MemberFragment;
import com.ixdetor.clgs_app.ui.ComfirmDialog;
import com.ixdetor.clgs_app.utils.Constant;
import com.ixdetor.clgs_app.utils.GetJsonUtils;
import com.ixdetor.clgs_app.utils.ViewSetUtils;
import com.ixdetor.clgs_app.utils.Xutils_HttpUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@ContentView(R.layout.activity_tab)
public class TabActivity extends BaseActivity implements View.OnClickListener {
	
	@ViewInject(R.id.homepage_image)
	private ImageView homepage_image;
	
	@ViewInject(R.id.category_image)
	private ImageView category_image;
	
	@ViewInject(R.id.cart_image)
	private ImageView cart_image;
	
	@ViewInject(R.id.member_image)
	private ImageView member_image;
	
	@ViewInject(R.id.homepage_text)
	private TextView homepage_text;
	
	@ViewInject(R.id.category_text)
	private TextView category_text;
	
	@ViewInject(R.id.cart_text)
	private TextView cart_text;
	
	@ViewInject(R.id.member_text)
	private TextView member_text;
	
	@ViewInject(R.id.homepage)
	private ViewGroup homepage;
	
	@ViewInject(R.id.category)
	private ViewGroup category;
	
	@ViewInject(R.id.cart)
	private ViewGroup cart;
	
	@ViewInject(R.id.member)
	private ViewGroup member;
	
	private FragmentManager fm;
	private HomePageFragment homepage_fragment;
	private CategoryFragment category_fragment;
	private CartFragment cart_fragment;
	private MemberFragment member_fragment;
	/**
	 * Container view that initTab replaces with the selected fragment.
	 */
	private int contentid = R.id.content;
	/**
	 * Filled in tab order by initView, so list position 0–3 equals the tab number passed to
	 * initTab.
	 */
	private List<Fragment> fragments = new ArrayList<Fragment>();
	private Boolean threadbool = true;
	/**
	 * Tab currently shown. It is -1 until the first initTab, so that first call always commits a
	 * fragment.
	 */
	private int index = -1;
	private GuideBean bean;
	private Gson gson = new Gson();
	/**
	 * Built while the activity is constructed on the main thread, so handleMessage runs on the UI
	 * thread and may use views and preferences.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// FLAG_GET_GUIDE_AD_BACK is the request code passed with the guide request in onCreate, so this case
			// handles only that response.
			case Constant.FLAG_GET_GUIDE_AD_BACK:
				String guideJson = (String) msg.obj;
				bean = gson.fromJson(guideJson, GuideBean.class);
				getLoadingImage();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fm = getSupportFragmentManager();
		initView();
		setListener();
		JSONObject jsonObject = new JSONObject();
		try {
			// Sends the guide timestamp stored by the last successful reply; the response is
			// posted to mHandler with FLAG_GET_GUIDE_AD_BACK as its what.
			jsonObject.put("timestamp", sp.getString("guide_timestamp", ""));
			GetJsonUtils.getJsonString(context, HttpRequest.HttpMethod.POST, Constant.FLAG_GET_GUIDE_AD_BACK, jsonObject.toString(),
					mHandler);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void initView() {
		// Each fragment is created once and kept, so switching tabs reuses the same instances
		// rather than building new ones.
		homepage_fragment = new HomePageFragment();
		category_fragment = new CategoryFragment();
		cart_fragment = new CartFragment();
		member_fragment = new MemberFragment();
		fragments.add(homepage_fragment);
		fragments.add(category_fragment);
		fragments.add(cart_fragment);
		fragments.add(member_fragment);
		initTab(0);
	}

	// 注册监听
	private void setListener() {
		homepage.setOnClickListener(this);
		category.setOnClickListener(this);
		cart.setOnClickListener(this);
		member.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Built up front but started only for cart or member when not logged in, carrying the
		// wanted tab (2 or 3) as "index".
		Intent intent = new Intent(context, LoginActivity.class);
		switch (v.getId()) {
		case R.id.homepage:
			initTab(0);
			break;
		case R.id.category:
			initTab(1);
			break;
		case R.id.cart:
			if (!sp.getBoolean("isLogined", false)) {
				intent.putExtra("index", 2);
				startActivity(intent);
			} else {
				initTab(2);
			}
			break;
		case R.id.member:
			if (!sp.getBoolean("isLogined", false)) {
				intent.putExtra("index", 3);
				startActivity(intent);
			} else {
				initTab(3);
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Resets all four labels to grey and all icons to their plain drawables, then highlights only
	 * the chosen tab with its "1" drawable and green text. tab must be 0–3, because fragments.get
	 * throws for any other value.
	 */
	public void initTab(int tab) {
		ViewSetUtils.setTextViewTextColor(getResources().getColor(R.color.text_84888d), homepage_text, category_text,
				cart_text, member_text);
		homepage_image.setImageResource(R.drawable.homepage);
		category_image.setImageResource(R.drawable.classfication);
		cart_image.setImageResource(R.drawable.tableshopping);
		member_image.setImageResource(R.drawable.my);
		switch (tab) {
		case 0:
			homepage_image.setImageResource(R.drawable.homepage1);
			homepage_text.setTextColor(getResources().getColor(R.color.text_green));
			break;
		case 1:
			category_image.setImageResource(R.drawable.classfication1);
			category_text.setTextColor(getResources().getColor(R.color.text_green));
			break;
		case 2:
			cart_image.setImageResource(R.drawable.tableshopping1);
			cart_text.setTextColor(getResources().getColor(R.color.text_green));
			break;
		case 3:
			member_image.setImageResource(R.drawable.my1);
			member_text.setTextColor(getResources().getColor(R.color.text_green));
			break;
		default:
			break;
		}

		// Replacing only on a change means tapping the shown tab again does nothing to the
		// fragments. commitAllowingStateLoss lets the commit go ahead even after state has been
		// saved.
		if (index != tab) {
			fm.beginTransaction().replace(contentid, fragments.get(tab)).commitAllowingStateLoss();
			index = tab;
		}

	}

	@Override
	protected void onStart() {

		// A tab request can arrive in the intent, for example 0 from UseCouponActivity's back-home
		// button. Resetting the extra to -1 keeps a later onStart from pulling the user back to
		// that tab.
		int tab = getIntent().getIntExtra("index", -1);
		Log.e("test", "onStart   a:" + tab);
		if (tab != -1) {
			initTab(tab);
			// 清除
			getIntent().putExtra("index", -1);
		}
		super.onStart();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Replacing the stored intent makes getIntent in onStart read the new "index" extra rather
		// than the one that first launched the activity.
		setIntent(intent);
		super.onNewIntent(intent);
	}

	@Override
	public void onBackPressed() {
		// The dialog asks for confirmation; only its confirm button runs the default back
		// behaviour.
		ComfirmDialog comfirmDialog = new ComfirmDialog(context, 250, 130, "确定要退出吗？");
		comfirmDialog.setComfirmClick(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				TabActivity.super.onBackPressed();
			}
		});
		comfirmDialog.show();
	}

	@Override
	protected void onDestroy() {
		Log.e("test", "调用了onDestroy");
		// Both "uid" and the "startData" baseline must already be in preferences; if either is
		// missing, only an error is logged.
		int uid = sp.getInt("uid", -1);
		Long startData = sp.getLong("startData", -1);
		if (uid != -1 && startData != -1) {
			Long received = TrafficStats.getUidRxBytes(uid);
			Long transmitted = TrafficStats.getUidTxBytes(uid);
			// Bytes become KB by integer division. For example, 3,072,000 received plus 1,024,000
			// sent gives 4000 KB, and with a baseline of 3500 the session adds 500 KB to allData.
			Long totalData = (received + transmitted) / 1024;
			Long allData = sp.getLong("allData", 0);
			Log.e("test", "这次使用了" + (totalData - startData) + "KB");
			sp.edit().putLong("endData", totalData).commit();
			allData = allData + (totalData - startData);
			sp.edit().putLong("allData", allData).commit();
			// The baseline moves to the total just counted, so a later exit in this process adds
			// only its own traffic.
			sp.edit().putLong("startData", totalData).commit();
			Log.e("test", "本应用总共使用了流量" + allData + "KB");
		} else {
			Log.e("test", "统计流量出错");
		}
		super.onDestroy();
	}

	/**
	 * Acts only when responseCode is "0". It then saves the guide flags and the new timestamp,
	 * empties the image folder so no old images remain, and downloads every ad image again.
	 */
	private void getLoadingImage() {
		String responseCode = bean.getResponseCode();
		if ("0".equals(responseCode)) {
			sp.edit().putInt("guide", 1).putBoolean("First", true).commit();
			sp.edit().putString("guide_timestamp", bean.getTimestamp()).commit();
			File dir = new File(Constant.LOADING_IMAGE_PATH);
			// 如果目录不存在，则创建目录
			if (!dir.exists()) {
				// mkdir creates only the last directory level, so the parent path must already
				// exist for the folder to be made.
				dir.mkdir();
			}
			File[] files = dir.listFiles();
			if (files != null && files.length != 0) {
				for (File file : files) {
					file.delete();
				}
			}
			final List<GuideBean.GuideAD> guideADs = bean.getGuideAD();
			// Sorting by order makes the file number follow display order. For example, ads with
			// orders 3, 1 and 2 are saved as 0.png (order 1), 1.png (order 2) and 2.png (order 3).
			Collections.sort(guideADs, new Comparator<GuideBean.GuideAD>() {

				@Override
				public int compare(GuideBean.GuideAD o1, GuideBean.GuideAD o2) {
					return Integer.compare(o1.getOrder(), o2.getOrder());
				}
			});
			HttpUtils httpUtils = Xutils_HttpUtils.getHttpUtils(context);
			for (int i = 0; i < guideADs.size(); i++) {
				GuideBean.GuideAD guideAD = guideADs.get(i);
				final int imageIndex = i;
				// Each image is written to LOADING_IMAGE_PATH/i.png. The callbacks only log, so a
				// failed download just leaves that numbered file missing.
				httpUtils.download(guideAD.getImgPath(), Constant.LOADING_IMAGE_PATH + "/" + imageIndex + ".png", false,
						false, new RequestCallBack<File>() {

							@Override
							public void onStart() {
								super.onStart();
								Log.e("test", "图片" + imageIndex + "开始下载啦");
							}

							@Override
							public void onSuccess(ResponseInfo<File> responseInfo) {

								Log.e("test", "图片" + imageIndex + "开始下载完成啦");
							}

							@Override
							public void onFailure(HttpException error, String msg) {
								Log.e("test", "图片" + imageIndex + "开始下载失败啦");
							}
						});
			}
		}
	}
}

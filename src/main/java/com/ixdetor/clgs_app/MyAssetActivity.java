/*
 * Fetches the member's balance, coupon count and points with one encrypted POST sent from
 * onCreate, then lets the coupon row open the coupon list. The request uses the same envelope as
 * the account screen: userid and token are RSA-encrypted with the stored publicKey and
 * Base64-encoded, next to plain userid and timestamp. mHandler parses the reply with the shared
 * gson into propertyBean. On success initdata, initview and initsetlisten run in that order; any
 * failure closes the screen.
 */
package com.ixdetor.clgs_app;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ixdetor.clgs_app.base.BaseActivity;
import com.ixdetor.clgs_app.bean.MemberPropertyBean;
import com.ixdetor.clgs_app.ui.CustomProgressDialog;
import com.ixdetor.clgs_app.ui.CustomTitle;
import com.ixdetor.clgs_app.utils.Base64Utils;
import com.ixdetor.clgs_app.utils.Constant;
import com.ixdetor.clgs_app.utils.GetJsonUtils;
import com.ixdetor.clgs_app.utils.RSAUtils;
import com.ixdetor.clgs_app.utils.StringUtils;
import com.ixdetor.clgs_app.utils.ViewSetUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows balance, coupon count and points. They are fetched once in onCreate, and the reply arrives
 * under what FLAG_MEMBER_PROPERTY_BACK.
 */
@ContentView(R.layout.activity_myasset)
public class MyAssetActivity extends BaseActivity implements View.OnClickListener {

	@ViewInject(R.id.myasset_balance_click)
	private LinearLayout myasset_balance_click;
	@ViewInject(R.id.myasset_coupon_click)
	private LinearLayout myasset_coupon_click;
	@ViewInject(R.id.myasset_integral_click)
	private LinearLayout myasset_integral_click;

	@ViewInject(R.id.myasset_balance_text)
	private TextView myasset_balance_text;
	@ViewInject(R.id.myasset_coupon_text)
	private TextView myasset_coupon_text;
	@ViewInject(R.id.myasset_integral_text)
	private TextView myasset_integral_text;
	@ViewInject(R.id.custom_title)
	private CustomTitle customTitle;

	private Integer coupon;
	private String balance;
	private String integral;

	/**
	 * A single instance both parses the reply and re-serializes the coupon list handed to
	 * UseCouponActivity.
	 */
	private Gson gson = new Gson();
	/**
	 * Starts as an empty bean and is replaced by the parsed reply. Listeners are attached only
	 * after a successful parse, so onClick always reads the reply.
	 */
	private MemberPropertyBean propertyBean = new MemberPropertyBean();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("userid", sp.getString("userid", ""));
			jsonObject.put("token", sp.getString("token", ""));

			byte[] encrypt = RSAUtils.encrypt(sp.getString("publicKey", ""),
					jsonObject.toString().getBytes());
			String encode = Base64Utils.encode(encrypt);

			JSONObject jsonObject2 = new JSONObject();
			jsonObject2.put("userid", sp.getString("userid", ""));
			jsonObject2.put("timestamp", sp.getString("timestamp", ""));
			jsonObject2.put("body", encode);
			Log.e("test", "请求的" + jsonObject2.toString());
			CustomProgressDialog.startProgressDialog(context);
			GetJsonUtils.getJsonString(context, HttpRequest.HttpMethod.POST, Constant.FLAG_MEMBER_PROPERTY_BACK,
					jsonObject2.toString(), mHandler);

		} catch (JSONException e) {
			// The exception can only come from the puts, which run before the dialog starts, so no
			// dialog is left open.
			e.printStackTrace();
		}

	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// A failed request shows the busy toast and closes the screen.
			case Constant.REQUEST_ERROR:
				CustomProgressDialog.stopProgressDialog();
				showToast(Constant.SYSTEM_BUSY);
				finish();
				break;
			case Constant.FLAG_MEMBER_PROPERTY_BACK:
				CustomProgressDialog.stopProgressDialog();
				String jsonString = (String) msg.obj;
				Log.e("test", "用户基本信息返回的" + jsonString);
				propertyBean = gson.fromJson(jsonString,
						MemberPropertyBean.class);
				// An absent or empty responseCode means success. Codes 8 and 4 show the server's
				// reason and 12 opens login. Every error branch then finishes, unlike the account
				// screen, which stays open.
				if (propertyBean.getResponseCode() == null
						|| propertyBean.getResponseCode().equals("")) {
					initdata();
					initview();
					initsetlisten();
				} else {
					if (propertyBean.getResponseCode().equals("8")
							|| propertyBean.getResponseCode().equals("4")) {
						showToast(propertyBean.getReason());
					} else if (propertyBean.getResponseCode().equals("12")) {
						Intent intent = new Intent(context, LoginActivity.class);
						startActivity(intent);
					} else {
						showToast(Constant.SYSTEM_BUSY);
					}
					finish();
				}
				break;
			default:
				break;
			}
		}
	};

	private void initdata() {
		balance = propertyBean.getBalance();
		// The coupon count is the size of the couponCodes list, so a successful reply must carry
		// that list. Five codes, for example, display as "5张".
		coupon = propertyBean.getCouponCodes().size();
		integral = propertyBean.getPoint();
	}

	private void initview() {
		// The balance string goes through StringUtils.stringToDoubleTod2 and is prefixed with ￥.
		// Points are shown exactly as received.
		myasset_balance_text.setText("￥" + StringUtils.stringToDoubleTod2(balance));
		myasset_coupon_text.setText(coupon + "张");
		myasset_integral_text.setText(integral);
		customTitle.back.setVisibility(View.VISIBLE);
		customTitle.tvCeter("我的资产");
	}

	private void initsetlisten() {
		// Only the coupon row and the back view have cases in onClick.
		ViewSetUtils.setOnClick(MyAssetActivity.this, customTitle.back,
				myasset_balance_click, myasset_coupon_click,
				myasset_integral_click);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.myasset_coupon_click:
			Intent intent1 = new Intent(context, UseCouponActivity.class);
			// The coupon screen gets its list as a JSON string, along with an empty couponId and
			// View.GONE as the visibility extra.
			intent1.putExtra("visibility", View.GONE);
			intent1.putExtra("couponId", "");
			intent1.putExtra("couponCodes", gson.toJson(propertyBean
					.getCouponCodes()));
			startActivity(intent1);
			break;
		case R.id.back:
			finish();
			break;
		default:
			break;
		}
	}

}

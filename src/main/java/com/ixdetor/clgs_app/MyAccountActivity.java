/*
 * Loads the signed-in member's profile through an RSA-encrypted POST, fills the account screen
 * from the reply, and opens the screens for editing the profile, mobile number, password,
 * addresses and about page, or logs out. initrequest sends the request from onCreate, and again
 * whenever a child activity finishes with result code FLAG_MYACCPUNT_BACK. mHandler receives each
 * reply on the thread that created the activity. A successful profile reply runs initdata,
 * initview and initsetListen in that order: the bean becomes display fields, the fields are
 * written to the views, and only then are the click listeners attached, so onClick never runs
 * before jsonString and mobile are filled.
 */
package com.ixdetor.clgs_app;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ixdetor.clgs_app.base.BaseActivity;
import com.ixdetor.clgs_app.bean.MemberProfileBean;
import com.ixdetor.clgs_app.bean.SendSmsTokenBean;
import com.ixdetor.clgs_app.ui.CustomProgressDialog;
import com.ixdetor.clgs_app.ui.CustomTitle;
import com.ixdetor.clgs_app.utils.Base64Utils;
import com.ixdetor.clgs_app.utils.Constant;
import com.ixdetor.clgs_app.utils.GetJsonUtils;
import com.ixdetor.clgs_app.utils.RSAUtils;
import com.ixdetor.clgs_app.utils.StringUtils;
import com.ixdetor.clgs_app.utils.ViewSetUtils;
import com.ixdetor.clgs_app.utils.Xutils_BitmapUtils;
import com.zcw.widget.CircleImageView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the signed-in member's profile and hosts the logout action. Both requests reply through
 * mHandler: what FLAG_MEMBER_PROFILE_BACK carries the profile, FLAG_MEMBER_LOGOUT_BACK the logout reply, and REQUEST_ERROR a failed request.
 */
@ContentView(R.layout.activity_myaccount)
public class MyAccountActivity extends BaseActivity implements View.OnClickListener {

	@ViewInject(R.id.custom_title)
	private CustomTitle customTitle;

	@ViewInject(R.id.myaccount_image)
	private CircleImageView head;

	@ViewInject(R.id.myaccount_username)
	private TextView myaccount_username;
	@ViewInject(R.id.myaccount_nickname)
	private TextView myaccount_nickname;
	@ViewInject(R.id.myaccount_name)
	private TextView myaccount_name;
	@ViewInject(R.id.myaccount_gender)
	private TextView myaccount_gender;
	@ViewInject(R.id.myaccount_moblie)
	private TextView myaccount_moblie;
	@ViewInject(R.id.myaccount_phone)
	private TextView myaccount_phone;
	@ViewInject(R.id.myaccount_email)
	private TextView myaccount_email;

	@ViewInject(R.id.myaccount_address)
	private RelativeLayout myaccount_address;
	@ViewInject(R.id.myaccount_passwd)
	private RelativeLayout myaccount_passwd;
	@ViewInject(R.id.myaccount_back)
	private Button myaccount_back;
	@ViewInject(R.id.myaccount_moblie_click)
	private ViewGroup myaccount_mobile_click;
	@ViewInject(R.id.myaccount_about_us)
	private RelativeLayout myaccount_about_us;

	/**
	 * Reused by every navigation branch in onClick, so it holds only the last intent built.
	 */
	private Intent intent;

	/**
	 * Raw profile JSON, handed to EditAccountActivity as "user".
	 */
	private String jsonString;
	/**
	 * The display values start empty. initdata replaces each one with the reply value, or with the
	 * placeholder "无" when that reply field is null or empty.
	 */
	private String username = "";
	private String nickname = "";
	private String name = "";
	private String mobile = "";
	private String phone = "";
	private String email = "";
	/**
	 * -1 means no gender in the reply, 0 is male and 1 is female. initview maps 1, 0 and any other
	 * value to its three labels.
	 */
	private int gender;

	private MemberProfileBean profileBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// mHandler is a field initializer, so it already exists when initrequest hands it to
		// GetJsonUtils here.
		initrequest();
	}

	private void initrequest() {
		// The inner object carries userid and token. It is encrypted with the stored publicKey and
		// Base64-encoded into body, while userid and timestamp travel in plain text in the outer
		// object. Missing preferences are sent as empty strings.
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
			// The dialog stays up until mHandler receives either the reply or REQUEST_ERROR, and
			// both of those cases stop it.
			CustomProgressDialog.startProgressDialog(context);
			GetJsonUtils.getJsonString(context, HttpRequest.HttpMethod.POST, Constant.FLAG_MEMBER_PROFILE_BACK,
					jsonObject2.toString(), mHandler);

		} catch (JSONException e) {
			// A JSONException can only come from the puts, which run before the dialog starts, so
			// there is nothing to close here.
			e.printStackTrace();
		}
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// This case covers both the profile and the logout request; either failure closes the
			// screen after the busy toast.
			case Constant.REQUEST_ERROR:
				CustomProgressDialog.stopProgressDialog();
				showToast(Constant.SYSTEM_BUSY);
				finish();
				break;
			case Constant.FLAG_MEMBER_PROFILE_BACK:
				CustomProgressDialog.stopProgressDialog();
				jsonString = (String) msg.obj;
				Log.e("test", "用户基本信息返回的" + jsonString);
				Gson gson = new Gson();
				profileBean = gson.fromJson(jsonString,
						MemberProfileBean.class);
				// An absent or empty responseCode means success. Codes 8 and 4 show the server's
				// reason and 12 opens login. In every error case the screen stays open, with
				// placeholder-free blank fields and no click listeners.
				if (profileBean.getResponseCode() == null
						|| profileBean.getResponseCode().equals("")) {
					initdata();
					initview();
					initseyadapter();
					initsetListen();
				} else {
					if (profileBean.getResponseCode().equals("8")
							|| profileBean.getResponseCode().equals("4")) {
						showToast(profileBean.getReason());
					} else if (profileBean.getResponseCode().equals("12")) {
						// Started without a request code, so returning from login never reaches
						// onActivityResult and does not reload the profile.
						Intent intent = new Intent(context, LoginActivity.class);
						startActivity(intent);
					} else {
						showToast(Constant.SYSTEM_BUSY);
					}
				}
				break;
			case Constant.FLAG_MEMBER_LOGOUT_BACK:
				CustomProgressDialog.stopProgressDialog();
				// jsonString keeps the profile reply, which the edit screen receives.
				String logoutString = (String) msg.obj;
				Gson gson2 = new Gson();
				SendSmsTokenBean bean = gson2.fromJson(logoutString, SendSmsTokenBean.class);
				// Logout success is "0", unlike the empty code of the profile reply. commit writes
				// the cleared login state synchronously before the tab screen opens at index 0.
				// publicKey is kept.
				if (bean.getResponseCode().equals("0")) {
					sp.edit().putBoolean("isLogined", false)
							.putString("userid", "").putString("username", "")
							.putString("timestamp", "").putString("token", "")
							.commit();
					showToast("成功退出当前账户");
					Intent intent = new Intent(context, TabActivity.class);
					intent.putExtra("index", 0);
					MyAccountActivity.this.startActivity(intent);
				} else {
					if (bean.getResponseCode().equals("4")
							|| bean.getResponseCode().equals("8")) {
						showToast(bean.getReason());
					} else if (bean.getResponseCode().equals("12")) {
						showToast("未登录，请先登录");
						Intent intent = new Intent(context,
								LoginActivity.class);
						// Login is started for a result here, but onActivityResult reloads only
						// when the result code is FLAG_MYACCPUNT_BACK.
						startActivityForResult(intent, Constant.FLAG_GET_LOGIN_SUCCES_BACK);
					} else {
						showToast(Constant.SYSTEM_BUSY);
					}
				}
				break;
			default:
				break;
			}
		}
	};

	private void initdata() {
		// Only a null avatar falls back to the bundled drawable. Any non-null value, including an
		// empty string, is handed to the xUtils loader.
		if (profileBean.getAvatar() != null) {
			BitmapUtils bitmapUtils = Xutils_BitmapUtils.getBitmapUtils(context);
			bitmapUtils.display(head, profileBean.getAvatar());
			head.setScaleType(ImageView.ScaleType.FIT_XY);
		} else {
			head.setImageResource(R.drawable.myaccount_headimg);
		}

		if (profileBean.getUsername() == null
				|| profileBean.getUsername().equals("")) {
			username = "无";
		} else {
			username = profileBean.getUsername();
		}

		if (profileBean.getNickname() == null
				|| profileBean.getNickname().equals("")) {
			nickname = "无";
		} else {
			nickname = profileBean.getNickname();
		}
		if (profileBean.getName() == null || profileBean.getName().equals("")) {
			name = "无";
		} else {
			name = profileBean.getName();
		}

		if (profileBean.getGender() == null
				|| profileBean.getGender().equals("")) {
			gender = -1;
		} else {
			// The comparison needs the exact lowercase strings male or female.
			if (profileBean.getGender().equals("male")) {
				gender = 0;
			} else if (profileBean.getGender().equals("female")) {
				gender = 1;
			}
		}

		if (profileBean.getMobile() == null
				|| profileBean.getMobile().equals("")) {
			mobile = "无";
		} else {
			mobile = profileBean.getMobile();
		}
		if (profileBean.getPhone() == null || profileBean.getPhone().equals("")) {
			phone = "无";
		} else {
			phone = profileBean.getPhone();
		}

		if (profileBean.getEmail() == null || profileBean.getEmail().equals("")) {
			email = "无";
		} else {
			email = profileBean.getEmail();
		}
	}

	
	private void initview() {
		myaccount_username.setText(username + "");
		myaccount_nickname.setText(nickname + "");
		myaccount_name.setText(name + "");
		if (gender == 1) {
			myaccount_gender.setText("女");
		} else if (gender == 0) {
			myaccount_gender.setText("男");
		} else {
			myaccount_gender.setText("保密");
		}
		// The number is masked with StringUtils.replaceString using 3, 7 and "*" only for display.
		// The field mobile keeps the unmasked value that the child screens receive.
		myaccount_moblie
				.setText(StringUtils.replaceString(mobile, 3, 7, "*") + "");
		
		myaccount_phone.setText(phone + "");
		myaccount_email.setText(email + "");

		// The title is set again on every successful load, including reloads after a child
		// returns.
		customTitle.tvCeter("我的账户");
		customTitle.tvRight("编辑");
		customTitle.back.setVisibility(View.VISIBLE);
	}

	private void initseyadapter() {

	}

	private void initsetListen() {
		// One listener serves the title back view, the edit text, the three rows, the logout
		// button and the mobile row; onClick dispatches on the view id.
		ViewSetUtils.setOnClick(MyAccountActivity.this, customTitle.back,
				customTitle.tv_right, myaccount_address, myaccount_passwd,
				myaccount_back, myaccount_mobile_click, myaccount_about_us);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.myaccount_moblie_click:
			// ChangeMobileActivity receives the raw value, which is "无" when the profile had no
			// mobile. The request code is irrelevant, because a reload depends only on the child's
			// result code.
			intent = new Intent(context, ChangeMobileActivity.class);
			intent.putExtra("phone", mobile);
			startActivityForResult(intent, Constant.FLAG_MYACCPUNT_BACK);
			break;
		case R.id.myaccount_address:
			intent = new Intent(context, AddressActivity.class);
			// Request code 1 is never checked. Only a child result code of FLAG_MYACCPUNT_BACK
			// causes a reload.
			startActivityForResult(intent, 1);
			break;
		case R.id.myaccount_passwd:
			// Without a mobile number (shown as "无") no token can be sent: contact customer service.
			if ("无".equals(mobile)) {
				intent = new Intent(context, ContactCustomerActivity.class);
				startActivityForResult(intent, 1);
			} else {
				intent = new Intent(context, ChangePasswdActivity.class);
				intent.putExtra("phone", mobile);
				// Started without a request code, so finishing the password change never triggers
				// a profile reload.
				startActivity(intent);
			}

			break;
		case R.id.myaccount_about_us:
			intent = new Intent(context, AboutUsActivity.class);
			startActivityForResult(intent, 1);
			break;
		// Logout posts the same encrypted envelope as initrequest, and the reply arrives under
		// what FLAG_MEMBER_LOGOUT_BACK.
		case R.id.myaccount_back:
			JSONObject jsonObject = new JSONObject();
			try {

				jsonObject.put("userid", sp.getString("userid", ""));
				jsonObject.put("token", sp.getString("token", ""));

				byte[] encrypt = RSAUtils.encrypt(
						sp.getString("publicKey", ""), jsonObject.toString()
								.getBytes());
				String encode = Base64Utils.encode(encrypt);

				JSONObject jsonObject2 = new JSONObject();
				jsonObject2.put("userid", sp.getString("userid", ""));
				jsonObject2.put("timestamp", sp.getString("timestamp", ""));
				jsonObject2.put("body", encode);
				Log.e("test", "请求的" + jsonObject2.toString());
				CustomProgressDialog.startProgressDialog(context);
				GetJsonUtils.getJsonString(context, HttpRequest.HttpMethod.POST, Constant.FLAG_MEMBER_LOGOUT_BACK,
						jsonObject2.toString(), mHandler);

			} catch (JSONException e) {
				e.printStackTrace();
			}

			break;
		case R.id.back:
			MyAccountActivity.this.finish();
			break;
		case R.id.tv_right:
			// jsonString holds the latest profile reply. When the edit screen returns
			// FLAG_MYACCPUNT_BACK, the re-fetch overwrites it.
			intent = new Intent(context, EditAccountActivity.class);
			intent.putExtra("user", jsonString);
			startActivityForResult(intent, Constant.FLAG_MYACCPUNT_BACK);
			break;
		default:
			break;
		}
	}

	/**
	 * Reloads the profile when a child finishes with result code FLAG_MYACCPUNT_BACK. The switch is on
	 * resultCode, so the request code used to start the child does not matter.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
		case Constant.FLAG_MYACCPUNT_BACK:
			initrequest();
			break;
		default:
			break;
		}
	}
}

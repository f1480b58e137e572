/*
 * Runs the login form. On the login button, the username and password are put in JSON, encrypted
 * with RSAUtils using the public key LoadingActivity saved, Base64-encoded, and sent as
 * {"username","body"} through GetJsonUtils to mHandler. On response code "0", mHandler stores the
 * session fields in sp, then either opens TabActivity at the index passed in or returns the "back"
 * extra as this activity's result. Failures are turned into toasts from responseCode and
 * reasonCode. A successful registration returns through onActivityResult and leaves by the same
 * two exits.
 */
package com.ixdetor.clgs_app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ixdetor.clgs_app.base.BaseActivity;
import com.ixdetor.clgs_app.bean.LoginBean;
import com.ixdetor.clgs_app.ui.CustomProgressDialog;
import com.ixdetor.clgs_app.ui.CustomTitle;
import com.ixdetor.clgs_app.utils.Base64Utils;
import com.ixdetor.clgs_app.utils.Constant;
import com.ixdetor.clgs_app.utils.GetJsonUtils;
import com.ixdetor.clgs_app.utils.RSAUtils;
import com.ixdetor.clgs_app.utils.ViewSetUtils;

import org.json.JSONException;
import org.json.JSONObject;

@ContentView(R.layout.activity_login)
public class LoginActivity extends BaseActivity implements View.OnClickListener {
	@ViewInject(R.id.custom_title)
	private CustomTitle customTitle;
	@ViewInject(R.id.login_name)
	private EditText login_name;
	@ViewInject(R.id.login_passwd)
	private EditText login_passwd;
	@ViewInject(R.id.forget_passwd)
	private TextView forget_passwd;
	@ViewInject(R.id.login)
	private Button login;
	@ViewInject(R.id.login_register)
	private TextView login_register;
	private Gson gson = new Gson();
	/**
	 * A value of -1 means the caller passed no tab index, so a successful login returns a result
	 * instead of opening TabActivity.
	 */
	private int index = -1;// 接收上一个页面传递过来的索引值
	/**
	 * Replaced by the parsed bean on each login reply.
	 */
	private LoginBean loginBean = new LoginBean();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		index = getIntent().getIntExtra("index", -1);
		customTitle.back.setVisibility(View.VISIBLE);
		customTitle.tvCeter("用户登录");
		// Connects the four controls whose ids onClick's switch handles.
		ViewSetUtils.setOnClick(this, login, customTitle.back, login_register, forget_passwd);
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case Constant.FLAG_GET_LOGIN_BACK:
				// Called for both success and failure replies, closing the dialog that onClick
				// opened.
				CustomProgressDialog.stopProgressDialog();
				String jsonString = (String) msg.obj;
				loginBean = gson.fromJson(jsonString, LoginBean.class);
				String str = loginBean.getResponseCode();
				if (str.equals("0")) {// 登录成功
					showToast("登陆成功");
					// Stores the session as userid, username, timestamp and token, and sets
					// isLogined to true.
					sp.edit().putString("userid", loginBean.getUserId()).putString("username", loginBean.getUsername())
							.putString("timestamp", loginBean.getTimestamp()).putString("token", loginBean.getToken())
							.putBoolean("isLogined", true).commit();
					if (index != -1) {// 带有索引时跳转到对应标签页
						Intent it = new Intent(context, TabActivity.class);
						it.putExtra("index", index);
						startActivity(it);
					} else {
						// The result code is the caller's "back" extra. With no extra it is -1,
						// the same value as Activity.RESULT_OK.
						setResult(getIntent().getIntExtra("back", -1));
					}
					finish();
				} else {// 登录失败
					// Code "16" maps to the busy message; code "8" is split further by reasonCode;
					// any other code also shows the busy message.
					if (loginBean.getResponseCode().equals("16")) {// 服务器异常
						showToast(Constant.SYSTEM_BUSY);
					} else if (loginBean.getResponseCode().equals("8")) {// 登录失败
						if (loginBean.getReasonCode().equals("1")) {// 密码错误
							showToast("抱歉，密码错误");
						} else if (loginBean.getReasonCode().equals("2")) {// 密码错误，请确认密码
							// The counts come from the reply; for example, a failure count of 2
							// and a limit of 5 produce a toast showing 2 errors and 5 allowed
							// attempts.
							showToast("抱歉，密码错误，当前错误次数为：" + loginBean.getLoginFailureCount() + "次，最多可尝试"
									+ loginBean.getLockCountLimit() + "次登录");
						} else if (loginBean.getReasonCode().equals("3")) {// 用户被锁定
							showToast("抱歉，用户已被锁住，请稍后再试");
						} else if (loginBean.getReasonCode().equals("4")) {// 黑名单用户
							showToast("抱歉，黑名单用户不允许登录");
						} else if (loginBean.getReasonCode().equals("5")) {// 用户名不存在
							showToast("抱歉，用户名不存在");
						} else if (loginBean.getReasonCode().equals("6")) {// 用户名不存在
							showToast("抱歉，用户名不存在");
						} else {// 其他情况
							showToast(Constant.SYSTEM_BUSY);
						}
					} else {// 其他情况
						showToast(Constant.SYSTEM_BUSY);
					}
				}
				break;

			// Both this case and the login reply stop the dialog, so it closes whichever way the
			// request ends.
			case Constant.REQUEST_ERROR:
				CustomProgressDialog.stopProgressDialog();
				showToast(Constant.SYSTEM_BUSY);
				break;
			}
		};
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login:// 登录
			String name = login_name.getText().toString();
			String passwd = login_passwd.getText().toString();
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("username", name);
				jsonObject.put("password", passwd);
				// 公钥加密
				byte[] encrypt = RSAUtils.encrypt(
						getSharedPreferences(Constant.SP_TAG, Context.MODE_PRIVATE).getString("publicKey", ""),
						jsonObject.toString().getBytes());
				// base64编码
				String encode = Base64Utils.encode(encrypt);

				// Only the username travels in clear; the password is sent only inside the
				// encrypted body.
				JSONObject jsonObject2 = new JSONObject();
				jsonObject2.put("username", name);
				jsonObject2.put("body", encode);
				GetJsonUtils.getJsonString(context, HttpRequest.HttpMethod.POST, Constant.FLAG_GET_LOGIN_BACK, jsonObject2.toString(), mHandler);
				// Opened after the request is issued and closed in mHandler by either
				// FLAG_GET_LOGIN_BACK or REQUEST_ERROR.
				CustomProgressDialog.startProgressDialog(context);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;

		case R.id.login_register:// 注册
			Intent it = new Intent(context, RegisterActivity.class);
			// onActivityResult matches on the result code, so the registration screen must finish
			// with FLAG_GET_REGISTER_SUCCES_BACK as its result code for this flow to continue.
			startActivityForResult(it, Constant.FLAG_GET_REGISTER_SUCCES_BACK);
			break;

		case R.id.forget_passwd:// 忘记密码
			it = new Intent(context, ForgetPasswdActivity.class);
			// Its result reaches the default case unless the returned result code equals
			// FLAG_GET_REGISTER_SUCCES_BACK.
			startActivityForResult(it, 1);
			break;

		case R.id.back:
			finish();
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Matches on resultCode, not requestCode, so any child activity that returns
		// FLAG_GET_REGISTER_SUCCES_BACK takes the success exit.
		switch (resultCode) {
		case Constant.FLAG_GET_REGISTER_SUCCES_BACK:// 从注册页面过来
			if (index != -1) {
				Intent it = new Intent(context, TabActivity.class);
				it.putExtra("index", index);
				startActivity(it);
			} else {
				setResult(getIntent().getIntExtra("back", -1));
			}
			finish();
			break;

		default:
			break;
		}
	}
}

/*
 * Runs a two-step password change: the user first requests and checks a six-digit SMS code for the
 * phone number passed in the launching intent, then enters the old password and the new one twice.
 * Each of the three requests goes through GetJsonUtils.getJsonString with a reply flag and
 * mHandler. The handler switches on that flag, stops the progress dialog and moves the screen
 * forward. A successful send reply starts the 60-second TimeCount that locks the resend button,
 * and a successful code check swaps the visible layouts, which changes what the confirm button
 * does. The password request carries two RSA-encrypted, Base64-encoded JSON blobs built from the
 * stored publicKey.
 */
package com.ixdetor.clgs_app;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ixdetor.clgs_app.base.BaseActivity;
import com.ixdetor.clgs_app.bean.SendSmsTokenBean;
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
 * 修改密码界面
 * @ClassName: ChangePasswdActivity
 */
@ContentView(R.layout.activity_changepasswd)
public class ChangePasswdActivity extends BaseActivity implements
		View.OnClickListener {
	protected static final String TAG = "test";
	@ViewInject(R.id.custom_title)
	private CustomTitle customTitle;
	@ViewInject(R.id.changepasswd_auth_code)
	private EditText changepasswd_auth_code;
	@ViewInject(R.id.changepasswd_auth_button)
	private Button changepasswd_auth_button;
	@ViewInject(R.id.changepasswd_verifyphone)
	private LinearLayout changepasswd_verifyphone;
	@ViewInject(R.id.changepasswd_passwdchange)
	private LinearLayout changepasswd_passwdchange;
	@ViewInject(R.id.changepasswd_sure)
	private Button changepasswd_sure;
	@ViewInject(R.id.changepasswd_newpasswd)
	private EditText changepasswd_newpasswd;
	@ViewInject(R.id.changepasswd_oldpasswd)
	private EditText changepasswd_oldpasswd;
	@ViewInject(R.id.changepasswd_confirm)
	private EditText changepasswd_confirm;
	@ViewInject(R.id.change_state_1_text_1)
	private TextView change_state_1_text_1;
	@ViewInject(R.id.change_state_1_text_2)
	private TextView change_state_1_text_2;
	@ViewInject(R.id.change_state_2_text_1)
	private TextView change_state_2_text_1;
	@ViewInject(R.id.change_state_2_text_2)
	private TextView change_state_2_text_2;
	@ViewInject(R.id.changepasswd_phone)
	private TextView changepasswd_phone;
	/**
	 * Built in initdata with 60000 ms in total and a 1000 ms tick; it starts only after a "0"
	 * reply to the send-code request.
	 */
	private TimeCount timeCount;
	/**
	 * Read from the "phone" intent extra; the screen only shows the form that
	 * StringUtils.replaceString returns with positions 3 and 7 and "*".
	 */
	private String phone;

	/**
	 * Parses all three reply kinds into SendSmsTokenBean, so each branch reads the same
	 * responseCode and reason fields.
	 */
	private Gson gson = new Gson();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initdata must run before initview, because initview reads phone and the views need the
		// values it sets.
		initdata();
		initview();
		initsetlisten();
	}

	private void initdata() {
		Intent intent = getIntent();
		phone = intent.getStringExtra("phone");
		timeCount = new TimeCount(60000, 1000);
	}

	private void initview() {
		String newphone = StringUtils.replaceString(phone, 3, 7, "*");
		changepasswd_phone.setText(newphone);
		customTitle.tvCeter("修改密码");
		customTitle.back.setVisibility(View.VISIBLE);
	}

	private void initsetlisten() {
		// All three views report to this activity's onClick, which tells them apart by view id.
		ViewSetUtils.setOnClick(this, changepasswd_sure, customTitle.back,
				changepasswd_auth_button);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.changepasswd_sure:
			// The confirm button serves both steps: while the password layout is still hidden, a
			// click checks the SMS code; once the FLAG_MEMBER_CHECKSMSTOKEN_BACK reply shows that layout, the same button
			// submits the new password.
			if (changepasswd_passwdchange.getVisibility() == View.GONE) {
				// The check counts bytes in the platform default charset, not characters; six
				// ASCII digits give exactly 6 and pass.
				if (changepasswd_auth_code.getText().toString().getBytes().length == 6) {
					JSONObject jsonObject = new JSONObject();
					try {
						// The reply to this request arrives as FLAG_MEMBER_CHECKSMSTOKEN_BACK; on
						// "0" it reveals the password layout.
						jsonObject.put("userid", sp.getString("userid", ""));
						jsonObject.put("smsToken", changepasswd_auth_code
								.getText().toString());
						CustomProgressDialog.startProgressDialog(context);
						GetJsonUtils.getJsonString(context, HttpRequest.HttpMethod.POST,
								Constant.FLAG_MEMBER_CHECKSMSTOKEN_BACK,
								jsonObject.toString(), mHandler);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					showToast("请您正确输入验证码");
				}
			} else {
				// All three fields must be non-empty; nothing here checks length or content, or
				// compares the old password locally.
				if (!changepasswd_oldpasswd.getText().toString().equals("")
						&& !changepasswd_newpasswd.getText().toString()
								.equals("")
						&& !changepasswd_confirm.getText().toString()
								.equals("")) {
					// Only the new password and its confirmation are compared, by exact
					// case-sensitive string equality.
					if (changepasswd_newpasswd.getText().toString().equals(changepasswd_confirm.getText().toString())) {
						//获取公钥加密   
						JSONObject jsonObject = new JSONObject();
						try {
							jsonObject.put("userid", sp.getString("userid", ""));// 用户名
							jsonObject.put("token", sp.getString("token", ""));
							// The body field is the JSON of userid and token, encrypted with the
							// stored publicKey string and then Base64-encoded.
							byte[] autoBytes = RSAUtils
									.encrypt(sp.getString("publicKey",
											""), jsonObject.toString().getBytes());
							String bodyString = Base64Utils.encode(autoBytes);
							
							// The auth code field keeps its value after the verify layout is
							// hidden, so the code checked in step one is sent again here, together
							// with both passwords.
							JSONObject infoObject = new JSONObject();
							infoObject.put("smsToken", changepasswd_auth_code
									.getText().toString());
							infoObject.put("oldPassword",
									changepasswd_oldpasswd.getText().toString());
							infoObject.put("newPassword",
									changepasswd_newpasswd.getText().toString());
							byte[] autoBytes2 = RSAUtils
									.encrypt(sp.getString("publicKey",
											""), infoObject.toString().getBytes());
							String infoString = Base64Utils.encode(autoBytes2);
							// 加密后的字段放入请求对象中发送
							JSONObject requestObject = new JSONObject();
							// userid and timestamp travel in plain form next to the two encrypted
							// fields.
							requestObject.put("userid", sp.getString("userid", ""));// 用户名
							requestObject.put("timestamp", sp.getString("timestamp", ""));
							requestObject.put("body", bodyString);
							requestObject.put("profile", infoString);
							CustomProgressDialog.startProgressDialog(context);
							GetJsonUtils.getJsonString(context, HttpRequest.HttpMethod.POST,
									Constant.FLAG_MEMBER_CHANGEOASSWORD_BACK, requestObject.toString(),mHandler);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						showToast("输入密码不一致");
					}
				} else {
					showToast("输入框不能为空");
				}
			}
			break;
		case R.id.changepasswd_auth_button:
			// Asks the server to send a new code for userid and username; a "0" reply starts the
			// countdown.
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("userid", sp.getString("userid", ""));// 用户名
				jsonObject.put("username", sp.getString("username", ""));
				Log.e(TAG, "发送的"+jsonObject.toString());
				CustomProgressDialog.startProgressDialog(context);
				GetJsonUtils.getJsonString(context, HttpRequest.HttpMethod.POST,
						Constant.FLAG_MEMBER_SENDSMSTOKEN_BACK, jsonObject.toString(),
						mHandler);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}

	/* 定义一个倒计时的内部类 */
	private class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			changepasswd_auth_button.setText("重新验证");
			changepasswd_auth_button.setClickable(true);
			changepasswd_auth_button
					.setBackgroundResource(R.drawable.shape_text_bgc_red);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Fires about once a second; millisUntilFinished / 1000 is integer division, so 59400
			// ms shows 59.
			changepasswd_auth_button.setClickable(false);
			changepasswd_auth_button.setText(millisUntilFinished / 1000
					+ "秒后重新发送验证码");
			changepasswd_auth_button
					.setBackgroundResource(R.drawable.shape_text_bgc_gray);
		}
	}

	/**
	 * 线程处理
	 */
	private Handler mHandler = new Handler() {
		// Created as a field initializer while the activity is built, so the no-argument Handler
		// binds to the main thread's Looper and every branch may touch views.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// On REQUEST_ERROR this screen closes, so the user restarts the flow from the beginning.
			case Constant.REQUEST_ERROR:
				CustomProgressDialog.stopProgressDialog();
				Log.e(TAG, "失败");
				showToast(Constant.SYSTEM_BUSY);
				finish();
				break;
			case Constant.FLAG_MEMBER_SENDSMSTOKEN_BACK:// 发送短信验证码
				CustomProgressDialog.stopProgressDialog();
				String jsonString = (String) msg.obj;
				Log.e(TAG, jsonString);
				SendSmsTokenBean sendSmsTokenBean = gson.fromJson(jsonString, SendSmsTokenBean.class);
				 // Response codes are compared as strings: "0" is success, "8" or "4" shows the
				 // server's reason, and "12" opens LoginActivity without closing this screen.
				 if (sendSmsTokenBean.getResponseCode().equals("0")) {
					 showToast("验证码发送成功");
					 timeCount.start();
				}else if (sendSmsTokenBean.getResponseCode().equals("8") || sendSmsTokenBean.getResponseCode().equals("4")) {
					Log.e(TAG, sendSmsTokenBean.getReason());
					showToast(sendSmsTokenBean.getReason());
				}else if (sendSmsTokenBean.getResponseCode().equals("12")) {
					Intent intent = new Intent(context,
							LoginActivity.class);
					startActivity(intent);
				} else {
					showToast(Constant.SYSTEM_BUSY);
				}
				break;
			case Constant.FLAG_MEMBER_CHANGEOASSWORD_BACK:// 确认密码修改
				CustomProgressDialog.stopProgressDialog();
				String jsonString2 = (String) msg.obj;
				Log.e(TAG, jsonString2);
				SendSmsTokenBean sendSmsTokenBean2 = gson.fromJson(jsonString2, SendSmsTokenBean.class);
				// Success closes the screen, because the password change is complete.
				if (sendSmsTokenBean2.getResponseCode().equals("0")) {
					showToast("密码修改成功");
					finish();
				} else if (sendSmsTokenBean2.getResponseCode().equals("8") || sendSmsTokenBean2.getResponseCode().equals("4")) {
					showToast(sendSmsTokenBean2.getReason());
				}else if (sendSmsTokenBean2.getResponseCode().equals("12")) {
					Intent intent = new Intent(context,
							LoginActivity.class);
					startActivity(intent);
				} else {
					showToast(Constant.SYSTEM_BUSY);
				}
				break;
			case Constant.FLAG_MEMBER_CHECKSMSTOKEN_BACK:// 确认短信验证码
				CustomProgressDialog.stopProgressDialog();
				String jsonString3 = (String) msg.obj;
				Log.e(TAG, jsonString3);
				SendSmsTokenBean sendSmsTokenBean3 = gson.fromJson(jsonString3,
						SendSmsTokenBean.class);
				// On success the step indicator moves from step one to step two. The layouts swap
				// and the button is relabelled, so the next click takes the password branch.
				if (sendSmsTokenBean3.getResponseCode().equals("0")) {
					showToast("验证验证码成功");
					change_state_2_text_1.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.shape_ring_green));
					change_state_2_text_2.setTextColor(getResources().getColor(
							R.color.green_2));
					change_state_1_text_1.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.shape_ring_gray204));
					change_state_1_text_2.setTextColor(getResources().getColor(
							R.color.gray_text_2));
					changepasswd_verifyphone.setVisibility(View.GONE);
					changepasswd_passwdchange.setVisibility(View.VISIBLE);
					changepasswd_sure.setText("确认修改");
				}else if (sendSmsTokenBean3.getResponseCode().equals("8") || sendSmsTokenBean3.getResponseCode().equals("4")) {
					showToast("验证码错误");
				} else {
					showToast(Constant.SYSTEM_BUSY);
				}
				break;
			default:
				break;
			}
		};
	};

}

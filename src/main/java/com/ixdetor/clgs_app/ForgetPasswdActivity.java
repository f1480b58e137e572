/*
 * Runs a three-step password reset screen: the user enters a user name to request an SMS code,
 * then enters the code to have it checked, then enters a new password twice. Each tap on the
 * confirm button branches on state and posts a JSON request through GetJsonUtils. Replies arrive
 * in mHandler keyed by the request flag, and only a successful reply advances state and calls the
 * matching initview_N to swap the visible panel. The user id from the first code request is kept
 * in id and sent with both later requests. A successful reset stores the returned login data in
 * sp, sets a result for the caller and closes the screen.
 */
package com.ixdetor.clgs_app;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ixdetor.clgs_app.base.BaseActivity;
import com.ixdetor.clgs_app.bean.LoginBean;
import com.ixdetor.clgs_app.bean.SendSmsTokenBean;
import com.ixdetor.clgs_app.ui.CustomProgressDialog;
import com.ixdetor.clgs_app.ui.CustomTitle;
import com.ixdetor.clgs_app.utils.Base64Utils;
import com.ixdetor.clgs_app.utils.Constant;
import com.ixdetor.clgs_app.utils.GetJsonUtils;
import com.ixdetor.clgs_app.utils.RSAUtils;
import com.ixdetor.clgs_app.utils.StringUtils;
import com.ixdetor.clgs_app.utils.ViewSetUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

@ContentView(R.layout.activity_forgetpasswd)
//忘记密码
public class ForgetPasswdActivity extends BaseActivity implements View.OnClickListener {

	@ViewInject(R.id.custom_title)
	private CustomTitle customTitle;
	@ViewInject(R.id.forget_name)
	private EditText forget_name;
	@ViewInject(R.id.forget_moblie_phone)
	private TextView forget_moblie_phone;
	@ViewInject(R.id.forget_auth_click)
	private ViewGroup forget_auth_click;
	@ViewInject(R.id.forget_auth_time)
	private TextView forget_auth_time;
	@ViewInject(R.id.forget_auth_code)
	private EditText forget_auth_code;
	@ViewInject(R.id.forget_newpasswd)
	private EditText forget_newpasswd;
	@ViewInject(R.id.forget_passwd_2)
	private EditText forget_passwd_2;
	@ViewInject(R.id.forget_sure)
	private Button forget_sure;

	@ViewInject(R.id.contact_customer_service)
	private ViewGroup contact_customer_service;

	@ViewInject(R.id.forget_state)
	private ViewGroup forget_state;
	@ViewInject(R.id.forget_state_1_text_1)
	private TextView forget_state_1_text_1;
	@ViewInject(R.id.forget_state_1_text_2)
	private TextView forget_state_1_text_2;

	@ViewInject(R.id.forget_state_2_text_1)
	private TextView forget_state_2_text_1;
	@ViewInject(R.id.forget_state_2_text_2)
	private TextView forget_state_2_text_2;

	@ViewInject(R.id.forget_state_3_text_1)
	private TextView forget_state_3_text_1;
	@ViewInject(R.id.forget_state_3_text_2)
	private TextView forget_state_3_text_2;

	@ViewInject(R.id.forget_name_click)
	private ViewGroup forget_name_click;
	@ViewInject(R.id.forget_moblie)
	private ViewGroup forget_moblie;
	@ViewInject(R.id.forget_changepasswd)
	private ViewGroup forget_changepasswd;

	/**
	 * Sixty-second resend countdown built in initview; it is started by the first successful code
	 * reply and again by every resend tap.
	 */
	private TimeCount timeCount;
	// 1准备输入用户名2输入验证码3输入密码
	private int state = 1;
	private Gson gson = new Gson();
	/**
	 * User id from the first successful FLAG_MEMBER_SENDSMSTOKEN_BACK reply; it is sent with the FLAG_MEMBER_CHECKSMSTOKEN_BACK and FLAG_MEMBER_FORGOT_BACK requests and
	 * stays null until then.
	 */
	private String id;

	/**
	 * Only the first successful FLAG_MEMBER_SENDSMSTOKEN_BACK reply stores id, switches to step 2 and starts the timer;
	 * later replies from a resend just show the toast.
	 */
	private Boolean isFirstSend = true;

	/**
	 * Replaced by each FLAG_MEMBER_SENDSMSTOKEN_BACK and FLAG_MEMBER_CHECKSMSTOKEN_BACK reply; initview_2 reads the mobile number from the latest
	 * one.
	 */
	private SendSmsTokenBean smsTokenBean = new SendSmsTokenBean();

	/**
	 * initview runs before initsetlisten, so timeCount already exists before any click can send a
	 * request whose reply starts it.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initdata();
		initview();
		initsetlisten();

	}

	private void initdata() {

	}

	private void initview() {
		customTitle.back.setVisibility(View.VISIBLE);
		customTitle.tvCeter("忘记密码");
		// 60000 ms in total with a 1000 ms tick gives about sixty updates of the resend label
		// before onFinish.
		timeCount = new TimeCount(60000, 1000);
		initview_1();
		// 初始默认设置
	}

	/**
	 * Highlights the first of the three step indicators in green, grays the other two and shows
	 * only the user name panel; initview_2 and initview_3 follow the same pattern for their own
	 * step.
	 */
	private void initview_1() {
		// 状态1
		forget_state_1_text_1
				.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_ring_green));
		forget_state_1_text_2.setTextColor(getResources().getColor(R.color.green_2));
		forget_state_2_text_1
				.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_ring_gray204));
		forget_state_2_text_2.setTextColor(getResources().getColor(R.color.gray_text_2));
		forget_state_3_text_1
				.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_ring_gray204));
		forget_state_3_text_2.setTextColor(getResources().getColor(R.color.gray_text_2));
		forget_name_click.setVisibility(View.VISIBLE);
		forget_moblie.setVisibility(View.GONE);
		forget_changepasswd.setVisibility(View.GONE);
		forget_sure.setText("下一步");
	}

	private void initview_2() {
		// 状态2
		forget_state_2_text_1
				.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_ring_green));
		forget_state_2_text_2.setTextColor(getResources().getColor(R.color.green_2));
		forget_state_1_text_1
				.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_ring_gray204));
		forget_state_1_text_2.setTextColor(getResources().getColor(R.color.gray_text_2));
		forget_state_3_text_1
				.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_ring_gray204));
		forget_state_3_text_2.setTextColor(getResources().getColor(R.color.gray_text_2));
		forget_name_click.setVisibility(View.GONE);
		forget_moblie.setVisibility(View.VISIBLE);
		forget_changepasswd.setVisibility(View.GONE);
		forget_sure.setText("提交");
		// 显示部分隐藏的手机号
		String phone = smsTokenBean.getMobile();
		forget_moblie_phone
				.setText("您当前绑定的手机号码为：" + StringUtils.replaceString(phone, 3, 7, "*"));
	}

	private void initview_3() {
		// 状态3
		forget_state_3_text_1
				.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_ring_green));
		forget_state_3_text_2.setTextColor(getResources().getColor(R.color.green_2));
		forget_state_1_text_1
				.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_ring_gray204));
		forget_state_1_text_2.setTextColor(getResources().getColor(R.color.gray_text_2));
		forget_state_2_text_1
				.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_ring_gray204));
		forget_state_2_text_2.setTextColor(getResources().getColor(R.color.gray_text_2));
		forget_name_click.setVisibility(View.GONE);
		forget_moblie.setVisibility(View.GONE);
		forget_changepasswd.setVisibility(View.VISIBLE);
		forget_sure.setText("确认");
		// Step 3 also hides the customer service link, which initview_1 and initview_2 never
		// touch.
		contact_customer_service.setVisibility(View.GONE);
	}

	private void initsetlisten() {
		ViewSetUtils.setOnClick(this, customTitle.back, forget_sure, forget_auth_click,
				contact_customer_service);
	}

	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.forget_sure:
			// A tap only sends a request and state changes later in mHandler, so repeated taps
			// before a reply send repeated requests; isFirstSend keeps the switch to step 2 from
			// running more than once.
			if (state == 1) {
				// Only an empty field is rejected; a name made of spaces is sent as typed.
				if (!(forget_name.getText().toString().equals(""))) {
					JSONObject jsonObject = new JSONObject();
					try {
						jsonObject.put("username", forget_name.getText().toString());
						Log.e("test", "发送的" + jsonObject.toString());
						CustomProgressDialog.startProgressDialog(context);
						GetJsonUtils.getJsonString(context, HttpRequest.HttpMethod.POST, Constant.FLAG_MEMBER_SENDSMSTOKEN_BACK,
								jsonObject.toString(), mHandler);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					showToast("请输入正确的用户名");
				}
			} else if (state == 2) {
				// The check counts encoded bytes, not characters: "123456" passes with 6 bytes,
				// while a non-ASCII character takes more than one byte under UTF-8 and changes the
				// count.
				if ((forget_auth_code.getText().toString()).getBytes().length == 6) {
					JSONObject jsonObject = new JSONObject();
					try {
						// id is the user id saved from the first successful code reply.
						jsonObject.put("userid", id);
						jsonObject.put("smsToken", forget_auth_code.getText().toString());
						CustomProgressDialog.startProgressDialog(context);
						GetJsonUtils.getJsonString(context, HttpRequest.HttpMethod.POST, Constant.FLAG_MEMBER_CHECKSMSTOKEN_BACK,
								jsonObject.toString(), mHandler);
					} catch (JSONException e) {
						e.printStackTrace();
					}

				} else {
					showToast("请您正确输入验证码");
				}
			} else if (state == 3) {
				// Both fields must be non-empty and equal; for example "abc" and "abd" reach the
				// mismatch toast and nothing is sent.
				if (!(forget_newpasswd.getText().toString().equals(""))
						&& !(forget_passwd_2.getText().toString().equals(""))) {
					if (forget_newpasswd.getText().toString()
							.equals(forget_passwd_2.getText().toString())) {
						// 加密
						JSONObject jsonObject = new JSONObject();
						try {
							jsonObject.put("userid", id);
							jsonObject.put("password", forget_newpasswd.getText().toString());
							// The code is read again from the step 2 field, which keeps its text
							// after its panel is hidden.
							jsonObject.put("smsToken", forget_auth_code.getText().toString());
							// 获得加密结果
							byte[] ebyte = RSAUtils
									.encrypt(sp.getString("publicKey", ""),
											(jsonObject.toString().getBytes()));
							// The inner JSON with userid, password and smsToken is RSA-encrypted
							// with the key stored under "publicKey" in sp, then Base64 encoded so
							// it fits in a JSON string; the outer object carries userid in plain
							// form next to that body.
							String estr1 = Base64Utils.encode(ebyte);
							JSONObject jb = new JSONObject();
							jb.put("userid", id);
							jb.put("body", estr1);
							Log.e("test", "请求的" + jb.toString());
							CustomProgressDialog.startProgressDialog(context);
							GetJsonUtils.getJsonString(context, HttpRequest.HttpMethod.POST,
									Constant.FLAG_MEMBER_FORGOT_BACK, jb.toString(), mHandler);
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
		case R.id.forget_auth_click:
			JSONObject jsonObject = new JSONObject();
			try {
				// Resend sends the typed name, as the first send does, and starts the countdown at
				// once without waiting for the reply.
				jsonObject.put("username", forget_name.getText().toString());
				Log.e("test", "发送的" + jsonObject.toString());
				CustomProgressDialog.startProgressDialog(context);
				GetJsonUtils.getJsonString(context, HttpRequest.HttpMethod.POST, Constant.FLAG_MEMBER_SENDSMSTOKEN_BACK,
						jsonObject.toString(), mHandler);
			} catch (Exception e) {
				e.printStackTrace();
			}
			timeCount.start();
			break;
		case R.id.contact_customer_service:
			// 联系客服
			Intent intent = new Intent(context, ContactCustomerActivity.class);
			startActivity(intent);
			// Opening customer service also closes this screen, so the reset progress is dropped.
			finish();
			break;
		}

	}

	// 手机验证的正则表达式。
	private boolean auth_phone(String phone) {
		Pattern p = Pattern.compile("^1[3|4|5|7|8][0-9]\\d{8}$");
		Matcher m = p.matcher(phone);
		return m.matches();
	}

	/**
	 * Drives the resend control: unclickable and showing a seconds count while running, clickable
	 * with a re-verify label when done.
	 */
	class TimeCount extends CountDownTimer {

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {
			forget_auth_time.setText("重新验证");
			forget_auth_click.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Clickability is turned off on every tick, so the resend control stays disabled for
			// the whole countdown until onFinish enables it.
			forget_auth_click.setClickable(false);
		
			// Integer division drops the remainder: 45300 ms left shows 45.
			forget_auth_time.setText("重新发送(" + millisUntilFinished / 1000 + ")");
		}
	}

	/**
	 * Request codes FLAG_MEMBER_SENDSMSTOKEN_BACK, FLAG_MEMBER_CHECKSMSTOKEN_BACK and FLAG_MEMBER_FORGOT_BACK come back as msg.what with the reply JSON string in
	 * msg.obj; REQUEST_ERROR marks a failed request and closes the screen.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Constant.REQUEST_ERROR:
				CustomProgressDialog.stopProgressDialog();
				Log.e("test", "失败");
				showToast(Constant.SYSTEM_BUSY);
				finish();
				break;

			case Constant.FLAG_MEMBER_SENDSMSTOKEN_BACK:
				CustomProgressDialog.stopProgressDialog();
				String jsonString = (String) msg.obj;
				Log.e("test", jsonString);
				smsTokenBean = gson.fromJson(jsonString, SendSmsTokenBean.class);
				// Code 0 is success; 8 is refined by reasonCode, 4 shows the server's reason text,
				// 12 opens LoginActivity on top of this screen without finishing it, and any other
				// code shows the busy message.
				if (smsTokenBean.getResponseCode().equals("0")) {
					if (isFirstSend) {
						isFirstSend = false;
						id = smsTokenBean.getUserid();
						initview_2();
						state = 2;
						timeCount.start(); // 开启计时器
					}
					showToast("验证码已发送");
				} else if (smsTokenBean.getResponseCode().equals("8")) {
					// Reason codes 5 and 6 show the same message, and any unlisted reason code
					// falls through to the busy message.
					if (smsTokenBean.getReasonCode().equals("2")) {

						showToast("用户未绑定手机号");
					} else if (smsTokenBean.getReasonCode().equals("3")) {

						showToast("用户已被锁住，请稍后再试");
					} else if (smsTokenBean.getReasonCode().equals("4")) {

						showToast("黑名单用户不允许登录");
					} else if (smsTokenBean.getReasonCode().equals("5")) {

						showToast("用户名不存在");
					} else if (smsTokenBean.getReasonCode().equals("6")) {

						showToast("用户名不存在");
					} else {
						showToast(Constant.SYSTEM_BUSY);
					}

				} else if (smsTokenBean.getResponseCode().equals("4")) {
					Log.e("test", smsTokenBean.getReason());
					showToast(smsTokenBean.getReason());
				} else if (smsTokenBean.getResponseCode().equals("12")) {
					Intent intent = new Intent(context, LoginActivity.class);
					startActivity(intent);
					
				} else {
					showToast(Constant.SYSTEM_BUSY);
				}

				break;
			case Constant.FLAG_MEMBER_CHECKSMSTOKEN_BACK:
				CustomProgressDialog.stopProgressDialog();
				String jsonString2 = (String) msg.obj;
				Log.e("test", jsonString2);
				smsTokenBean = gson.fromJson(jsonString2, SendSmsTokenBean.class);
				// Only code 0 moves on to step 3; codes 8 and 4 both show the wrong-code toast and
				// leave the user on step 2.
				if (smsTokenBean.getResponseCode().equals("0")) {
					showToast("验证验证码成功");
					initview_3();
					state = 3;

				} else if (smsTokenBean.getResponseCode().equals("8")) {
					showToast("验证码错误");

				} else if (smsTokenBean.getResponseCode().equals("4")) {
					showToast("验证码错误");

				} else {

					showToast(Constant.SYSTEM_BUSY);
				}

				break;

			case Constant.FLAG_MEMBER_FORGOT_BACK:
				CustomProgressDialog.stopProgressDialog();
				String data = (String) msg.obj;
				LoginBean loginBean = gson.fromJson(data, LoginBean.class);
				if (loginBean.getResponseCode().equals("0")) {
					// 修改密码成功
					showToast("修改密码成功");
					// commit writes synchronously, so the returned login is saved before the
					// screen finishes; after a reset the user is marked as logged in.
					sp.edit().putString("userid", loginBean.getUserId())// 当前用户id
							.putString("username", loginBean.getUsername())// 当前用户名
							.putString("timestamp", loginBean.getTimestamp())
							.putString("token", loginBean.getToken())// 当前用户token
							.putBoolean("isLogined", true)// 是否登录
							.commit();
					// Result code FLAG_GET_REGISTER_SUCCES_BACK is set only here, so the caller sees it only after a
					// successful reset.
					setResult(Constant.FLAG_GET_REGISTER_SUCCES_BACK);
					finish();
				} else {
					if (loginBean.getResponseCode().equals("16")) {
						showToast(Constant.SYSTEM_BUSY);
					} else if (loginBean.getResponseCode().equals("8")) {
						// Under code 8 only reason codes 3 and 4 show a message; any other reason
						// code closes the progress dialog with no toast.
						if (loginBean.getReasonCode().equals("3")) {
							showToast("抱歉，用户已被锁住，请稍后再试");
						} else if (loginBean.getReasonCode().equals("4")) {
							showToast("抱歉，黑名单用户不允许登录");
						}
					} else if (loginBean.getResponseCode().equals("4")) {
						showToast(loginBean.getReason());
					} else {
						showToast(Constant.SYSTEM_BUSY);
					}

				}
				break;
			}
		}

	};

}

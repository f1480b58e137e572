/*
 * An Android screen that replaces the user's verified mobile number in two stages. Stage one sends
 * an SMS code to the current number and checks it. Stage two checks the new number, sends a code
 * to it, and submits the new number with both codes. Each network call passes a request flag and
 * mHandler to GetJsonUtils, and mHandler switches on the same flag to handle the string reply. The
 * field states (1 or 2) decides what the confirm button submits, and two 60-second timers throttle
 * the two send-code buttons.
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

@ContentView(R.layout.activity_changemobile)
public class ChangeMobileActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Stage-one container; it is hidden once the old number's code is confirmed.
	 */
	@ViewInject(R.id.change_mobile_verifyphone)
	private ViewGroup change_mobile_verifyphone;//验证手机
	
	/**
	 * Stays hidden until FLAG_MEMBER_CHECKSMSTOKEN_BACK returns response code "0".
	 */
	@ViewInject(R.id.change_mobile_newphone_click)
	private ViewGroup change_mobile_newphone_click;//设置新的手机提交
	
	/**
	 * Sends a code to the current number; timeCount keeps it unclickable while counting down.
	 */
	@ViewInject(R.id.change_mobile_auth_button)
	private Button change_mobile_auth_button;
	
	/**
	 * Sends a code to the new number after the availability check; timeCount_2 throttles it.
	 */
	@ViewInject(R.id.change_mobile_auth_button_2)
	private Button change_mobile_auth_button_2;
	
	@ViewInject(R.id.change_mobile_sure)
	private Button change_mobile_sure;
	
	/**
	 * Still read in stage two as oldSmsToken, so its stage-one text must survive the switch.
	 */
	@ViewInject(R.id.change_mobile_auth_code)
	private EditText change_mobile_auth_code;//验证码
	
	@ViewInject(R.id.change_mobile_auth_code_2)
	private EditText change_mobile_auth_code_2;//验证码
	
	@ViewInject(R.id.change_mobile_newphone)
	private EditText change_mobile_newphone;//新的手机号
	
	@ViewInject(R.id.change_mobile_phone)
	private TextView change_mobile_phone;//手机号
	
	/**
	 * Step indicator: on stage-one success the stage-2 pair turns green and the stage-1 pair turns
	 * gray.
	 */
	@ViewInject(R.id.change_mobile_state_2_text_1)
	private TextView change_mobile_state_2_text_1;
	@ViewInject(R.id.change_mobile_state_2_text_2)
	private TextView change_mobile_state_2_text_2;
	@ViewInject(R.id.change_mobile_state_1_text_1)
	private TextView change_mobile_state_1_text_1;
	@ViewInject(R.id.change_mobile_state_1_text_2)
	private TextView change_mobile_state_1_text_2;
	/**
	 * Started only after the send-code reply carries response code "0", so a failed send leaves
	 * the button usable.
	 */
	private TimeCount timeCount;
	private TimeCount_2 timeCount_2;
	@ViewInject(R.id.custom_title)
	private CustomTitle customTitle;
	
	/**
	 * 1 means the confirm button checks the old-number code; 2 means it submits the change. It is
	 * set to 2 only in the FLAG_MEMBER_CHECKSMSTOKEN_BACK success branch.
	 */
	private int states = 1;
	
	private Gson gson = new Gson();
	/**
	 * Current number from the launching intent; used for the masked display and to reject a new
	 * number equal to it.
	 */
	private String phone ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		phone = getIntent().getStringExtra("phone");
		// Both timers run 60000 ms with 1000 ms ticks; a tick at 42500 ms remaining shows 42 in
		// the label.
		timeCount = new TimeCount(60000,1000);
		timeCount_2 = new TimeCount_2(60000,1000);
		// Passes 3, 7 and "*" to StringUtils.replaceString to build the displayed form of the
		// current number.
		change_mobile_phone.setText(StringUtils.replaceString(phone, 3, 7, "*"));
		customTitle.tvCeter("修改验证手机");
		customTitle.back.setVisibility(View.VISIBLE);
		// Routes the four controls to onClick, which tells them apart by view id.
		ViewSetUtils.setOnClick(this, change_mobile_sure,
				customTitle.back,
				change_mobile_auth_button,
				change_mobile_auth_button_2
				);
	}
	/**
	 * Created with no Looper argument, so it is bound to the thread that creates the activity.
	 * Each case closes the progress dialog that the matching request opened.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Any failed request closes the whole screen, so progress in either stage is lost.
			case Constant.REQUEST_ERROR:
				CustomProgressDialog.stopProgressDialog();
				Log.e("test", "失败");
				showToast(Constant.SYSTEM_BUSY);
				finish();
				break;
			case Constant.FLAG_GET_CHECK_MOBILE_BACK:
				CustomProgressDialog.stopProgressDialog();
				String checkMobileString = (String) msg.obj;
				// Only the exact reply "true" continues. Any other text is reported as the number
				// already being registered. On "true" a new dialog opens, because the check's
				// dialog was just closed.
				if(checkMobileString.equals("true")){
					CustomProgressDialog.startProgressDialog(context);
					// Request FLAG_GET_AUTH_CODE_BACK posts the bare phone number as its body rather than a JSON
					// object.
					GetJsonUtils.getJsonString(context,HttpRequest.HttpMethod.POST,Constant.FLAG_GET_AUTH_CODE_BACK, change_mobile_newphone.getText().toString(), mHandler);
				}else{
					showToast("抱歉，手机号已被注册");
				}
				break;
			case Constant.FLAG_GET_AUTH_CODE_BACK:/* 重绑定验证 - 发送验证码*/
				CustomProgressDialog.stopProgressDialog();
				String authCodeString = (String) msg.obj;
				Log.e("test",authCodeString);
				// Only the literal reply "true" counts as success and starts the second button's
				// countdown.
				if(authCodeString.equals("true")){
					showToast("验证码发送成功，求您注意查收");
					timeCount_2.start();
				}else{
					showToast("验证码发送失败，请您稍后发送");
				}
				break;
			case Constant.FLAG_MEMBER_SENDSMSTOKEN_BACK:/* 重绑定验证 - 发送验证码*/
				CustomProgressDialog.stopProgressDialog();
				String sendSmsString = (String) msg.obj;
				Log.e("test",sendSmsString);
				// Codes "8" or "4" show the server's reason. Code "12" opens LoginActivity without
				// finishing this screen. Any other code shows the generic busy message.
				SendSmsTokenBean sendSmsBean = gson.fromJson(sendSmsString, SendSmsTokenBean.class);
				if(sendSmsBean.getResponseCode().equals("0")){
					showToast("验证码发送成功");
					timeCount.start();
				}else{
					if(sendSmsBean.getResponseCode().equals("8")||sendSmsBean.getResponseCode().equals("4")){
						Log.e("test",sendSmsBean.getReason());
						showToast(sendSmsBean.getReason());
					}else if(sendSmsBean.getResponseCode().equals("12")){
						Intent intent = new Intent(context,LoginActivity.class);
						startActivity(intent);
					}else{
						showToast(Constant.SYSTEM_BUSY);
					}
				}
				break;
			case Constant.FLAG_MEMBER_CHECKSMSTOKEN_BACK://重绑定-验证验证码
				CustomProgressDialog.stopProgressDialog();
				String checkSmsString = (String) msg.obj;
				Log.e("test",checkSmsString);
				SendSmsTokenBean checkSmsBean = gson.fromJson(checkSmsString, SendSmsTokenBean.class);
				// Success swaps the step indicator, hides the stage-one container, shows the
				// new-number container, relabels the confirm button and only then sets states to
				// 2.
				if(checkSmsBean.getResponseCode().equals("0")){
					showToast("验证验证码成功");
					change_mobile_state_2_text_1.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_ring_green));
					change_mobile_state_2_text_2.setTextColor(getResources().getColor(R.color.green_2));
					change_mobile_state_1_text_1.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_ring_gray204));
					change_mobile_state_1_text_2.setTextColor(getResources().getColor(R.color.gray_text_2));
					change_mobile_verifyphone.setVisibility(View.GONE);
					change_mobile_newphone_click.setVisibility(View.VISIBLE);
					change_mobile_sure.setText("确认");
					states = 2;
				}else{
					if(checkSmsBean.getResponseCode().equals("8")||checkSmsBean.getResponseCode().equals("4")){
						showToast(checkSmsBean.getReason());
					}else{
						showToast(Constant.SYSTEM_BUSY);
					}
				}
				break;
			case Constant.FLAG_MEMBER_CHANGEMOBILE_BACK://绑定最新的
				CustomProgressDialog.stopProgressDialog();
				String changeMobileString = (String) msg.obj;
				Log.e("test",changeMobileString);
				SendSmsTokenBean changeMobileBean = gson.fromJson(changeMobileString, SendSmsTokenBean.class);
				// On failure the screen stays open, so the user can correct a code and submit
				// again.
				if(changeMobileBean.getResponseCode().equals("0")){
					showToast("修改成功");
					// The caller gets result code FLAG_MYACCPUNT_BACK only when the new number is bound.
					setResult(Constant.FLAG_MYACCPUNT_BACK);
					finish();
				}else{
					if(changeMobileBean.getResponseCode().equals("8")||changeMobileBean.getResponseCode().equals("4")){
						showToast(changeMobileBean.getReason());
					}else{
						showToast(Constant.SYSTEM_BUSY);
					}
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.change_mobile_auth_button:
			// userid and username come from sp and default to empty strings when absent; the catch
			// clause also stops the dialog from opening if building the JSON fails.
			JSONObject sendSmsJson = new JSONObject ();
			try {
				sendSmsJson.put("userid", sp.getString("userid", ""));
				sendSmsJson.put("username", sp.getString("username", ""));
				Log.e("test", "发送的"+sendSmsJson.toString());
				CustomProgressDialog.startProgressDialog(context);
				GetJsonUtils.getJsonString(context,HttpRequest.HttpMethod.POST,Constant.FLAG_MEMBER_SENDSMSTOKEN_BACK,sendSmsJson.toString(), mHandler);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.change_mobile_auth_button_2:
			// The checks run in order (empty, same as the current number, pattern). The
			// availability request is sent only when all three pass.
			if(change_mobile_newphone.getText().toString().equals("")){
				showToast("请您输入手机号码");
				return;
			}
			if(change_mobile_newphone.getText().toString().equals(phone)){
				showToast("跟验证手机号码一致，不需要修改");
				return;
			}
			if(auth_phone(change_mobile_newphone.getText().toString())){
				CustomProgressDialog.startProgressDialog(context);
				GetJsonUtils.getJsonString(context, HttpRequest.HttpMethod.POST, Constant.FLAG_GET_CHECK_MOBILE_BACK, change_mobile_newphone.getText().toString(), mHandler);
			}else{
				showToast("请您输入正确的手机号码");
				return;
			}
			break;
		case R.id.change_mobile_sure://提交
			if(states==1){
				/*验证验证码是否正确*/
				if(change_mobile_auth_code.getText().toString().getBytes().length!=6){
					showToast("请您正确输入验证码");
					return;
				}
				JSONObject json = new JSONObject();
				try {
					json.put("userid", sp.getString("userid", ""));
					json.put("smsToken", change_mobile_auth_code.getText().toString());
					CustomProgressDialog.startProgressDialog(context);
					GetJsonUtils.getJsonString(context, HttpRequest.HttpMethod.POST, Constant.FLAG_MEMBER_CHECKSMSTOKEN_BACK, json.toString(), mHandler);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else if(states==2){
				/*验证验证码是否正确*/
				if(change_mobile_auth_code_2.getText().toString().getBytes().length!=6){
					showToast("请您正确输入验证码");
					return;
				}
				JSONObject json = new JSONObject();
				try {
					json.put("userid", sp.getString("userid", ""));
					json.put("token", sp.getString("token", ""));
					// userid and token are RSA-encrypted with the stored publicKey and
					// Base64-encoded as body. The new number and both codes form profile the same
					// way. userid and timestamp go in plain text in the outer object.
					byte[] secretArr=RSAUtils.encrypt(sp.getString("publicKey", ""), json.toString().getBytes());
					String body = Base64Utils.encode(secretArr);
					JSONObject jsonProfile = new JSONObject();
					jsonProfile.put("mobile", change_mobile_newphone.getText().toString()); 
					jsonProfile.put("oldSmsToken", change_mobile_auth_code.getText().toString()); 
					jsonProfile.put("newSmsToken", change_mobile_auth_code_2.getText().toString()); 
					byte[] secretArrProfile=RSAUtils.encrypt(sp.getString("publicKey", ""), jsonProfile.toString().getBytes());
					String profile = Base64Utils.encode(secretArrProfile);
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("userid", sp.getString("userid", ""));
					jsonObject.put("timestamp", sp.getString("timestamp", ""));
					jsonObject.put("body", body);
					jsonObject.put("profile", profile);
					CustomProgressDialog.startProgressDialog(context);
					GetJsonUtils.getJsonString(context, HttpRequest.HttpMethod.POST, Constant.FLAG_MEMBER_CHANGEMOBILE_BACK, jsonObject.toString(), mHandler);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break;
		default:
			break;
		}
	}
	/**
	 * 自定义计时器-验证手机点击
	 */
	private class TimeCount extends CountDownTimer{
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
		}
		@Override
		public void onFinish() {//计时完毕时触发
			change_mobile_auth_button.setText("重新验证");
			change_mobile_auth_button.setClickable(true);
			change_mobile_auth_button.setBackgroundResource(R.drawable.shape_text_bgc_red);
		}
		@Override
		public void onTick(long millisUntilFinished){//计时过程显示
			// onTick disables and grays the button on each tick; onFinish re-enables it, turns it
			// red and relabels it for a retry.
			change_mobile_auth_button.setClickable(false);
			change_mobile_auth_button.setText(millisUntilFinished /1000+"秒后重新发送验证码");
			change_mobile_auth_button.setBackgroundResource(R.drawable.shape_text_bgc_gray);
		}
	}
	/**
	 * 自定义计时器-提交修改手机
	 */
	private class TimeCount_2 extends CountDownTimer{
		public TimeCount_2(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
		}
		@Override
		public void onFinish() {//计时完毕时触发
			change_mobile_auth_button_2.setText("重新验证");
			change_mobile_auth_button_2.setClickable(true);
			change_mobile_auth_button_2.setBackgroundResource(R.drawable.shape_text_bgc_red);
		}
		@Override
		public void onTick(long millisUntilFinished){//计时过程显示
			// Same tick and finish behaviour as TimeCount, applied to the new-number button.
			change_mobile_auth_button_2.setClickable(false);
			change_mobile_auth_button_2.setText(millisUntilFinished /1000+"秒后重新发送验证码");
			change_mobile_auth_button_2.setBackgroundResource(R.drawable.shape_text_bgc_gray);
		}
	}
	/** 手机号验证 */  
    private  boolean auth_phone(String mobile) {    
        // Needs exactly 11 digits: a leading 1, a second digit from 3 to 9, then nine more digits.
        // A number starting 12, or one with only 10 digits, fails.
        Pattern pattern = Pattern.compile("^1[3-9][0-9]\\d{8}$");    
        Matcher matcher = pattern.matcher(mobile);    
        return matcher.matches();    
    }
}

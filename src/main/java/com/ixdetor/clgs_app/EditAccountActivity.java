/*
 * Lets the user edit their profile. The JSON in the "user" extra is parsed into fields, with
 * missing values turned into "" (or -1 for gender), and shown in the form. The gender row opens
 * GenderSelectActivity for a result. The confirm button validates the phone and email, builds a
 * fresh MemberProfileBean from the form plus the stored userid and timestamp, attaches an
 * RSA-encrypted, Base64 userid/token body, and posts it. mHandler reads the reply's responseCode
 * and then either finishes with a result, shows the server's reason, opens login, or reports that
 * the system is busy.
 */
package com.ixdetor.clgs_app;

import android.content.Intent;
import android.os.Bundle;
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
import com.ixdetor.clgs_app.bean.MemberProfileBean;
import com.ixdetor.clgs_app.bean.SendSmsTokenBean;
import com.ixdetor.clgs_app.ui.CustomProgressDialog;
import com.ixdetor.clgs_app.ui.CustomTitle;
import com.ixdetor.clgs_app.utils.Base64Utils;
import com.ixdetor.clgs_app.utils.Constant;
import com.ixdetor.clgs_app.utils.GetJsonUtils;
import com.ixdetor.clgs_app.utils.RSAUtils;
import com.ixdetor.clgs_app.utils.ViewSetUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 编辑我的账号页面
 */
@ContentView(R.layout.activity_editaccount)
public class EditAccountActivity extends BaseActivity implements View.OnClickListener{
	
	/**
	 * Holds the last update reply; only its responseCode and reason are read.
	 */
	private SendSmsTokenBean smsTokenBean;
	
	@ViewInject(R.id.custom_title)
	private CustomTitle customTitle;
	@ViewInject(R.id.editaccount_username)
	private TextView editaccount_username;	
	@ViewInject(R.id.editaccount_nickname)
	private EditText editaccount_nickname;
	@ViewInject(R.id.editaccount_phone)
	private EditText editaccount_phone;
	@ViewInject(R.id.editaccount_email)
	private EditText editaccount_email;
	@ViewInject(R.id.editaccount_name)
	private EditText editaccount_name;
	@ViewInject(R.id.editaccount_gender_click)
	private LinearLayout editaccount_gender_click;
	@ViewInject(R.id.editaccount_gender)
	private TextView editaccount_gender;
	@ViewInject(R.id.editaccount_sure)
	private Button editaccount_sure;
	private String username;
	private String nickname;
	private String name;
	/**
	 * Holds 0 for male, 1 for female and -1 for unset. initview shows these as 男, 女 and 保密.
	 */
	private int gender;
	private String phone;
	private String email;
	private Gson gson = new Gson();
	private Intent intent;
	private MemberProfileBean profileBean;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initdata();
		initview();		
		initsetlisten();
		
	}
	/**
	 * 解析传进来的用户json字符串
	 */
	private void initdata()
	{
		// The "user" extra must be a MemberProfileBean in JSON form; a missing extra makes gson
		// return null and the next line throws.
		profileBean = gson.fromJson(getIntent().getStringExtra("user"), MemberProfileBean.class);
		if(profileBean.getUsername()!=null&&!profileBean.getUsername().equals(""))
		{
			username = profileBean.getUsername();
		}
		else {
			showToast(Constant.SYSTEM_BUSY);
			// finish() does not stop execution, so the rest of initdata, initview and
			// initsetlisten still run with username left null.
			finish();
		}
		if(profileBean.getNickname()!=null&&!profileBean.getNickname().equals(""))
		{
			nickname = profileBean.getNickname();			
		}
		else {
			nickname = "";
		}
		if(profileBean.getName()!=null&&!profileBean.getName().equals(""))
		{
			name = profileBean.getName();
		}
		else {
			name = "";
		}
		if(profileBean.getGender()!=null&&!profileBean.getGender().equals(""))
		{
			if(profileBean.getGender().equals("male"))
				gender = 0;
			else if(profileBean.getGender().equals("female"))
				gender = 1;
		}
		else {
			gender = -1;
		}
		if(profileBean.getPhone()!=null&&!profileBean.getPhone().equals(""))
		{
			phone = profileBean.getPhone();
		}
		else {
			phone = "";
		}
		if(profileBean.getEmail()!=null&&!profileBean.getEmail().equals(""))
		{
			email = profileBean.getEmail();
		}
		else {
			email = "";
		}
	}
	/**
	 * 初始化UI
	 */
	private void initview()
	{
		editaccount_username.setText(username);
		editaccount_nickname.setText(nickname);
		editaccount_phone.setText(phone);
		editaccount_email.setText(email);
		editaccount_name.setText(name);
		if(gender==1)
		{
			editaccount_gender.setText("女");
		}
		else if(gender==0)
		{
			editaccount_gender.setText("男");
		}
		else {
			editaccount_gender.setText("保密");
		}	
		customTitle.tvCeter("我的账户");
		customTitle.back.setVisibility(View.VISIBLE);
	}
	private void initsetlisten()
	{
		ViewSetUtils.setOnClick(this,customTitle.back, editaccount_gender_click, editaccount_sure);
		
	}
	
	//响应事件
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.editaccount_gender_click:
			intent = new Intent(this, GenderSelectActivity.class);
			// The current gender is passed along so the selector can start from it.
			intent.putExtra("oldgender", gender);
			startActivityForResult(intent, Constant.FLAG_GENDER_SELECT);
			break;
		case R.id.editaccount_sure:
			// The request is sent only when DateJudge passes; on failure it has already shown its
			// own toast.
			if(DateJudge()){
				JSONObject jsonObject = new JSONObject();	
				try {
					jsonObject.put("userid", sp.getString("userid", ""));
					jsonObject.put("token", sp.getString("token", ""));
					// Only userid and token are encrypted; the profile fields themselves travel as
					// plain JSON alongside this body.
					byte[] encryptByPublicKey = RSAUtils.encrypt(sp.getString("publicKey",""), jsonObject.toString().getBytes());
					String code64encrypython = Base64Utils.encode(encryptByPublicKey);
					// A new bean replaces the parsed one, so only the fields set below are sent.
					profileBean = new MemberProfileBean();
					profileBean.setUsername(editaccount_username.getText().toString());
					profileBean.setUserid(sp.getString("userid", ""));
					profileBean.setTimestamp(sp.getString("timestamp", ""));
					profileBean.setEmail(editaccount_email.getText().toString());
					profileBean.setNickname(editaccount_nickname.getText().toString());
					profileBean.setName(editaccount_name.getText().toString());
					// When the label reads 保密, no gender is set on the bean.
					if((editaccount_gender.getText().toString()).equals("男"))
						profileBean.setGender("male");
					else if((editaccount_gender.getText().toString()).equals("女"))
						profileBean.setGender("female");
					profileBean.setPhone(editaccount_phone.getText().toString());
					profileBean.setBody(code64encrypython);
					Log.e("test", "发送的"+gson.toJson(profileBean));
					CustomProgressDialog.startProgressDialog(context);
					// The reply arrives in mHandler under FLAG_MEMBER_UPDATE_BACK.
					GetJsonUtils.getJsonString(context, HttpRequest.HttpMethod.POST, Constant.FLAG_MEMBER_UPDATE_BACK, gson.toJson(profileBean), mHandler);
				} catch (JSONException e) {
					// A JSONException can only come from put, which runs before the progress
					// dialog opens, so no dialog is left open.
					e.printStackTrace();
				}
			}
			///把数据封装到一个Json 传到后台  然后发消息用Handler 通知UI做相关操作
			break;
		case R.id.back:
			finish();
			break;
		}

	}
	/**
	 * 判断邮箱和电话号码是否合法
	 * @return
	 */
	private boolean DateJudge()
	{
		boolean isLawful = true;
		String emailtext = editaccount_email.getText().toString();
		String phonetext = editaccount_phone.getText().toString();
		// When either field is empty, both checks are skipped and the form passes, even if the
		// other field is malformed.
		if(emailtext.equals("")||phonetext.equals(""))
		{
			isLawful = true;
		}		
		else {
			// matches() needs the whole string to fit: "010-12345678" passes as 3 digits, a dash
			// and 8 digits, and "13812345678" passes as 3 plus 8 digits.
			Pattern pattern = Pattern.compile("(\\+\\d+)?(\\d{3,4}\\-?)?\\d{7,8}$");
			Matcher matcher = pattern.matcher(phonetext);			
			if(matcher.matches())
			{
				String regex = "^\\w+([-.]\\w+)*@\\w+([-]\\w+)*\\.(\\w+([-]\\w+)*\\.)*[a-z]{2,3}$";
				Pattern EMAIL_PATTERN = Pattern.compile(regex);
				boolean Email_isLawful = EMAIL_PATTERN.matcher(emailtext).matches();
				if(Email_isLawful)
				{
					isLawful = true;
				}
				else {
					isLawful = false;
					showToast("邮箱格式不对");
				}
			}
			else {
				isLawful = false;
				showToast("电话号码格式不对");
			}
			
		}
		return isLawful;
	}
	/**
	 * 处理返回的数据设置编辑UI
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// This switches on resultCode, not requestCode, so GenderSelectActivity must return FLAG_GENDER_SELECT.
		// A missing "newgender" sets gender to -1 and leaves the label as it was.
		switch(resultCode)
		{
		case  Constant.FLAG_GENDER_SELECT:
			// Reading the extra assumes data is not null, since this case is reached only through
			// the result code.
			gender = data.getIntExtra("newgender", -1);
			if(gender ==1)
				editaccount_gender.setText("女");
			else if(gender==0)
				editaccount_gender.setText("男");			
			break;
		}
	}
	/**
	 * 验证电话号码
	 * @param phoneNumber
	 * @return
	 */
	private boolean auth_phone(String phoneNumber){                                                                                                        
		// Accepts exactly 11 characters: a 1, one character from the class [3|4|5|7|8], then nine
		// digits, so "13812345678" matches.
		Pattern pattern = Pattern.compile("^1[3|4|5|7|8][0-9]\\d{8}$"); 
		Matcher matcher = pattern.matcher(phoneNumber);
		return matcher.matches();
	}
	/**
	 * 正则验证电话号码
	 */
	public static boolean  checkPhone(String phone){
		String regex = "(\\+\\d+)?(\\d{3,4}\\-?)?\\d{7,8}$";
		// Uses the same pattern as the phone check in DateJudge; Pattern.matches requires the
		// whole string to match.
		return Pattern.matches(regex, phone);
	}
	// 网络Handler
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case Constant.FLAG_MEMBER_UPDATE_BACK:
				CustomProgressDialog.stopProgressDialog();
				String jsonString = (String) msg.obj;
				Log.e("test", "修改返回的"+jsonString);
				smsTokenBean = gson.fromJson(jsonString, SendSmsTokenBean.class);
				Log.e("test", smsTokenBean.getResponseCode());
				// Code 0 means saved, 8 or 4 carry a reason to show, and 12 sends the user to log
				// in; any other code shows the busy message.
				if(smsTokenBean.getResponseCode().equals("0")){
					showToast("修改成功");
					// FLAG_MYACCPUNT_BACK tells the caller that the profile was saved.
					EditAccountActivity.this.setResult(Constant.FLAG_MYACCPUNT_BACK);
					EditAccountActivity.this.finish();
				}else if(smsTokenBean.getResponseCode().equals("8")||smsTokenBean.getResponseCode().equals("4")){
					Log.e("test", smsTokenBean.getReason());
					showToast(smsTokenBean.getReason());
				}
				else if(smsTokenBean.getResponseCode().equals("12")){
					//跳转到登录页面
					Intent intent = new Intent(context, LoginActivity.class);
					startActivity(intent);
				}else{
					showToast(Constant.SYSTEM_BUSY);
				}
				break;
			case Constant.REQUEST_ERROR:
				CustomProgressDialog.stopProgressDialog();
				Log.e("test", "失败");
				showToast(Constant.SYSTEM_BUSY);
				// A transport failure closes the editor, discarding any unsaved edits.
				EditAccountActivity.this.finish();
				break;
			}
		};

	};
}

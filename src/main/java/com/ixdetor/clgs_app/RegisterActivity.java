/*
 * Registers a new account from a phone number, an SMS code, a username and a password, in three
 * server steps through GetJsonUtils whose replies all arrive in mHandler. The code button sends
 * the phone number for a check, and a "true" reply chains a request for an SMS code. That reply
 * enables the code field and, when the code was sent, starts the 60-second TimeCount that locks
 * the button. The register button validates the form locally, encrypts the password with the
 * stored RSA public key and posts the form. A success reply saves the session to preferences and
 * finishes with a result code for the caller.
 */
package com.ixdetor.clgs_app;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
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

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registration screen. Tapping the code button first checks the phone (FLAG_GET_CHECK_MOBILE_BACK). If it is free, an
 * SMS code is requested (FLAG_GET_AUTH_CODE_BACK). Submitting the form sends FLAG_GET_REGISTER_BACK. REQUEST_ERROR is a generic failure.
 */
@ContentView(R.layout.activity_register)
public class RegisterActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.register)
    private Button register;

    @ViewInject(R.id.register_auth_true)
    private TextView register_auth_true;

    @ViewInject(R.id.register_phone)
    private EditText register_phone;

    @ViewInject(R.id.register_auth_code)
    private EditText register_auth_code;

    @ViewInject(R.id.register_name)
    private EditText register_name;

    @ViewInject(R.id.register_passwd)
    private EditText register_passwd;

    @ViewInject(R.id.register_sure_passwd)
    private EditText register_sure_passwd;

    @ViewInject(R.id.custom_title)
    private CustomTitle customTitle;

    private Gson gson = new Gson();

    /**
     * Parsed reply to the register request, read only inside the FLAG_GET_REGISTER_BACK branch.
     */
    private LoginBean loginBean;

    private TimeCount timeCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        customTitle.back.setVisibility(View.VISIBLE);
        customTitle.tvCeter("用户注册");
        ViewSetUtils
                .setOnClick(this, register, customTitle.back, register_auth_true);

        // Counts down 60 seconds, ticking once a second, and starts only after an SMS code has
        // been sent.
        timeCount = new TimeCount(60000, 1000);

        // The code field stays disabled until the auth-code reply arrives, whether or not that
        // reply reports success.
        register_auth_code.setEnabled(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        case R.id.register_auth_true:

            if (register_phone.getText().toString() == null) {
                showToast("请您输入手机号码");
            } else {
                // An empty or malformed number fails auth_phone, so no request is sent and the
                // "correct number" toast is shown instead.
                if (auth_phone(register_phone.getText().toString())) {
                    CustomProgressDialog.startProgressDialog(context);
                    GetJsonUtils
                            .getJsonString(context, HttpRequest.HttpMethod.POST, Constant.FLAG_GET_CHECK_MOBILE_BACK,
                                    register_phone.getText().toString(),
                                    mHandler);
                } else {
                    showToast("请您输入正确的手机号码");
                }
            }

            break;

        case R.id.register:

            String username = register_name.getText().toString();
            String password = register_passwd.getText().toString();
            String sure_password = register_sure_passwd.getText().toString();
            String mobile = register_phone.getText().toString();
            String auth_code = register_auth_code.getText().toString();

            // All five fields must be non-empty before any other check runs; otherwise one generic
            // toast is shown.
            if (username != null && password != null && sure_password != null
                    && mobile != null && auth_code != null
                    && !username.equals("") && !password.equals("")
                    && !sure_password.equals("") && !mobile.equals("")
                    && !auth_code.equals("")) {

                // The length is counted in bytes of the default charset, not in characters.
                // "abc12" is 5 bytes and is rejected, while two three-byte characters in UTF-8
                // make 6 bytes and pass.
                if (password.getBytes().length < 6) {
                    showToast("为了保护您的帐号信息，密码长度应为6为以上");
                } else if (!password.equals(sure_password)) {
                    showToast("请您注意，密码和确认密码应该一致");
                } else {
                    // The phone number is checked again at submit because the field can change
                    // after the code was requested.
                    if (auth_phone(mobile)) {
                        SharedPreferences sp = getSharedPreferences(Constant.SP_TAG,
                                MODE_PRIVATE);
                        String publicKey = sp.getString("publicKey", "");
                        // Only the password is encrypted. It uses the publicKey saved in the
                        // Constant.SP_TAG preferences, and the result is Base64-encoded for JSON.
                        byte[] encrypt = RSAUtils.encrypt(publicKey,
                                password.getBytes());
                        String enPassword = Base64Utils.encode(encrypt);

                        // The server receives username, mobile, the typed SMS code as smsToken,
                        // and enPassword.
                        JSONObject jsonObject = new JSONObject();

                        try {
                            jsonObject.put("username", username);
                            jsonObject.put("mobile", mobile);
                            jsonObject.put("smsToken", auth_code);
                            jsonObject.put("enPassword", enPassword);

                            CustomProgressDialog.startProgressDialog(context);
                            GetJsonUtils.getJsonString(context,
                                    HttpRequest.HttpMethod.POST, Constant.FLAG_GET_REGISTER_BACK,
                                    jsonObject.toString(), mHandler);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        showToast("请您输入正确的手机号码");
                    }
                }
            } else {
                showToast("请您注意，输入不能为空");
            }
            break;

        case R.id.back:
            finish();
            break;

        default:
            break;
        }
    }

    /**
     * Requires the whole string to be 11 characters: a "1", one character from the bracket set,
     * then nine digits. For example, "13812345678" matches, while "1381234567" (10 digits) and
     * "23812345678" do not.
     */
    private boolean auth_phone(String phone) {
        Pattern p = Pattern.compile("^1[3|4|5|7|8][0-9]\\d{8}$");
        Matcher m = p.matcher(phone);
        return m.matches();
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case Constant.FLAG_GET_REGISTER_BACK:
                CustomProgressDialog.stopProgressDialog();
                String jsonString = (String) msg.obj;
                loginBean = gson.fromJson(jsonString, LoginBean.class);

                // Success stores the returned session and marks the user logged in. It then hands
                // result FLAG_GET_REGISTER_SUCCES_BACK back to the caller.
                if (loginBean.getResponseCode().equals("0")) {
                    showToast("注册成功");

                    sp.edit().putString("userid", loginBean.getUserId())
                            .putString("username", loginBean.getUsername())
                            .putString("timestamp", loginBean.getTimestamp())
                            .putString("token", loginBean.getToken())
                            .putBoolean("isLogined", true).commit();
                    setResult(Constant.FLAG_GET_REGISTER_SUCCES_BACK);
                    finish();
                } else if (loginBean.getResponseCode().equals("16")) {
                    showToast(Constant.SYSTEM_BUSY);
                } else if (loginBean.getResponseCode().equals("8")) {
                    if (loginBean.getReasonCode().equals("1")) {
                        showToast("抱歉，请发送验证码");
                    } else if (loginBean.getReasonCode().equals("2")) {
                        showToast("抱歉，用户名已被注册");
                    } else if (loginBean.getReasonCode().equals("3")) {
                        showToast("抱歉，手机号已被注册");
                    } else if (loginBean.getReasonCode().equals("4")) {
                        showToast("抱歉，邮箱已被注册");
                    } else if (loginBean.getReasonCode().equals("5")) {
                        showToast("抱歉，手机验证码出错");
                    } else {
                        showToast(Constant.SYSTEM_BUSY);
                    }
                } else {
                    showToast(Constant.SYSTEM_BUSY);
                }

                break;
            case Constant.FLAG_GET_AUTH_CODE_BACK:
                CustomProgressDialog.stopProgressDialog();
                String jsonString2 = (String) msg.obj;
                Log.e("test", jsonString2);

                // The reply is a plain "true" on success rather than JSON.
                if (jsonString2.equals("true")) {
                    showToast("验证码发送成功，求您注意查收");
                    timeCount.start();
                } else {
                    showToast("验证码发送失败，请您等会发送");
                }
                // Enabled on both outcomes. Only a successful send starts the countdown that locks
                // the button.
                register_auth_code.setEnabled(true);
                break;
            case Constant.FLAG_GET_CHECK_MOBILE_BACK:
                CustomProgressDialog.stopProgressDialog();
                String jsonString3 = (String) msg.obj;
                // "true" means the number is not yet registered. A fresh progress dialog then
                // covers the chained SMS-code request for the same field value.
                if (jsonString3.equals("true")) {
                    CustomProgressDialog.startProgressDialog(context);
                    GetJsonUtils.getJsonString(context, HttpRequest.HttpMethod.POST,
                            Constant.FLAG_GET_AUTH_CODE_BACK, register_phone.getText().toString(), mHandler);
                } else {
                    showToast("抱歉，手机号已被注册");
                }
                break;
            case Constant.REQUEST_ERROR:
                CustomProgressDialog.stopProgressDialog();
                showToast(Constant.SYSTEM_BUSY);
                break;
            }
        }
    };

    /**
     * Locks the code button and shows the remaining seconds while the countdown runs, then unlocks
     * it.
     */
    private class TimeCount extends CountDownTimer {

        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);

        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division floors the seconds, so 59999 ms remaining shows "重新发送(59)".
            register_auth_true.setClickable(false);
            register_auth_true
                    .setText("重新发送(" + millisUntilFinished / 1000 + ")");

        }

        @Override
        public void onFinish() {
            // Restores the button label and makes it clickable again, allowing a new phone check
            // and SMS request.
            register_auth_true.setText("重新验证");
            register_auth_true.setClickable(true);
        }

    }

}

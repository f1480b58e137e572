/*
 * Shows the customer-service QQ number and phone number. onCreate opens a progress dialog and
 * posts a request, and mHandler later fills the two text views from the JSON reply. Click
 * listeners are attached in init() only after the reply or a network error arrives, so taps before
 * that do nothing. contact_back returns through TabActivity, while the title back button just
 * finishes.
 */
package com.ixdetor.clgs_app;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ixdetor.clgs_app.base.BaseActivity;
import com.ixdetor.clgs_app.bean.ContactinfoBean;
import com.ixdetor.clgs_app.ui.CustomProgressDialog;
import com.ixdetor.clgs_app.ui.CustomTitle;
import com.ixdetor.clgs_app.utils.Constant;
import com.ixdetor.clgs_app.utils.GetJsonUtils;
import com.ixdetor.clgs_app.utils.ViewSetUtils;

/**
 * 联系客服的界面
 */
@ContentView(R.layout.activity_contactcustomer)
public class ContactCustomerActivity extends BaseActivity implements View.OnClickListener{
	@ViewInject(R.id.custom_title)
	private CustomTitle customTitle;
	@ViewInject(R.id.contact_back)
	private Button contact_back;
	@ViewInject(R.id.contact_qq)
	private TextView contact_qq;
	@ViewInject(R.id.contact_phone)
	private TextView contact_phone; 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The dialog is closed by mHandler on both the reply path and the REQUEST_ERROR path.
		CustomProgressDialog.startProgressDialog(context);
		// The request id FLAG_GET_CONTACTINFO_BACK is the msg.what the handler switches on, so the reply comes back under the same name.
		// The request body is an empty string.
		GetJsonUtils.getJsonString(context, HttpRequest.HttpMethod.POST, Constant.FLAG_GET_CONTACTINFO_BACK, "", mHandler);
	}

	private void init()
	{
		customTitle.back.setVisibility(View.VISIBLE);
		customTitle.tvCeter("联系客服");
		ViewSetUtils.setOnClick(this, customTitle.back,contact_back);	
	}
	//响应事件
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.contact_back:
			// Unlike the title back button, this path opens TabActivity with index 0 before
			// finishing, so the user returns to a fixed screen rather than to whatever was
			// underneath.
			Intent intent = new Intent(context, TabActivity.class);
			intent.putExtra("index", 0);
			startActivity(intent);
			finish();
			break;
		case R.id.back:
			finish();
			break;
		}
	}

	//网络handler
	private Handler mHandler=new Handler(){
		// The Handler is created in a field initializer on the main thread, so this callback can
		// touch the views directly.
		public void handleMessage(Message msg) {
			switch(msg.what){
			case Constant.FLAG_GET_CONTACTINFO_BACK:
				CustomProgressDialog.stopProgressDialog();
				
				String jsonString=(String)msg.obj;
				try {
					Gson gson=new Gson();
					// A malformed reply, or a null bean from an empty string, throws here and
					// falls through to the catch block.
					ContactinfoBean bean=gson.fromJson(jsonString, ContactinfoBean.class);
					contact_qq.setText(bean.getQq());
					contact_phone.setText(bean.getPhone());
					
					// init() runs only once the reply has come (or failed, below), so the title back
					// button and contact_back get their click listeners then.
					init();
				} catch (Exception e) {
					
					// On a parse failure, TabActivity opens at index 0 instead of showing contact
					// details, and init() is not called on this path.
					Intent intent = new Intent(context, TabActivity.class);
					intent.putExtra("index", 0);
					startActivity(intent);
				}
				break;
			case Constant.REQUEST_ERROR:
				CustomProgressDialog.stopProgressDialog();
				showToast(Constant.NETWORK_ERROR_MSG);
				// The buttons are still wired after a network error so the user can leave the
				// screen.
				init();
				break;
			}
		}

	};
	
	
	

}

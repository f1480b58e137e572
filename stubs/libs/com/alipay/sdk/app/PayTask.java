// Stand-in for the Alipay SDK (com.alipay.sdk.app): only the members this app calls. Nothing ever pays.
package com.alipay.sdk.app;

import android.app.Activity;
import android.util.Log;

public class PayTask {

	public PayTask(Activity activity) {
	}

	public boolean checkAccountIfExist() {
		return true;
	}

	/** Answers "not paid" (status 4000) in the SDK's result format. */
	public String pay(String orderInfo) {
		Log.i("PayTask", "pay request: " + orderInfo);
		return "resultStatus={4000};memo={支付服务不可用};result={}";
	}
}

// Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi): only the members this app calls.
// Nothing ever pays: requests are logged and no result comes back.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.util.Log;

import com.tencent.mm.sdk.modelpay.PayReq;

public class WXAPIFactory {

	private WXAPIFactory() {
	}

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				return true;
			}

			/** The first level that supports payment. */
			@Override
			public int getWXAppSupportAPI() {
				return 570425345;
			}

			@Override
			public boolean sendReq(PayReq req) {
				Log.i("WXAPI", "pay request: appId=" + req.appId + " partnerId=" + req.partnerId
						+ " prepayId=" + req.prepayId + " package=" + req.packageValue);
				return true;
			}
		};
	}
}

// Stand-in for the WeChat SDK (com.tencent.mm.sdk.modelpay): only the members this app calls.
package com.tencent.mm.sdk.modelpay;

public class PayReq {
	public String appId, partnerId, prepayId, nonceStr, timeStamp, packageValue, sign;
}

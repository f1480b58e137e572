/*
 * Holds the WeChat Pay parameters reply: a response code and a nested map with app id, partner id,
 * prepay id, nonce string, timestamp and sign. Every value, the timestamp included, is kept as a
 * String and read through a getter, so a caller passes them on as received.
 */
package com.ixdetor.clgs_app.bean;

/**
 * 接收微信支付参数(FLAG_GET_WECHATPAY_PARAM_BACK)的javabean
 */
public class WechatPayParam {
	private String responseCode;
	private ParameterMap parameterMap;

	public String getResponseCode() {
		return responseCode;
	}

	public ParameterMap getParameterMap() {
		return parameterMap;
	}

	// 微信支付请求参数
	public static class ParameterMap {
		private String appid;
		private String partnerid;
		private String prepayid;
		private String noncestr;
		private String timestamp;
		private String sign;

		public String getAppid() {
			return appid;
		}

		public String getPartnerid() {
			return partnerid;
		}

		public String getPrepayid() {
			return prepayid;
		}

		public String getNoncestr() {
			return noncestr;
		}

		public String getTimestamp() {
			return timestamp;
		}

		public String getSign() {
			return sign;
		}
	}
}

/*
 * Reply carrying the parameters for an Alipay order: a response code and a ParameterMap.
 * ParameterMap's fields use underscore names such as out_trade_no and total_fee, and the getters
 * keep those names. Renaming a field changes the key it is matched with.
 */
package com.ixdetor.clgs_app.bean;

/**
 * 接收支付宝支付参数(FLAG_GET_ALIPAY_PARAM_BACK)的javabean
 */
public class AlipayParamBean {
	private String responseCode;
	private ParameterMap parameterMap;

	public String getResponseCode() {
		return responseCode;
	}

	public ParameterMap getParameterMap() {
		return parameterMap;
	}

	// 支付宝订单参数
	public static class ParameterMap {
		private String partner;
		private String seller_id;
		private String out_trade_no;
		private String subject;
		private String body;
		private String total_fee;
		private String notify_url;
		/**
		 * sign_type is read from the reply like the other parameters; nothing in this bean fixes
		 * its value.
		 */
		private String sign_type;

		public String getPartner() {
			return partner;
		}

		public String getSeller_id() {
			return seller_id;
		}

		public String getOut_trade_no() {
			return out_trade_no;
		}

		public String getSubject() {
			return subject;
		}

		public String getBody() {
			return body;
		}

		public String getTotal_fee() {
			return total_fee;
		}

		public String getNotify_url() {
			return notify_url;
		}

		public String getSign_type() {
			return sign_type;
		}
	}
}

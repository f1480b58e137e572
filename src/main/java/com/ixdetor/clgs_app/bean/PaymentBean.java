/*
 * Holds the checkout's payment-plugin reply: a response code and reason, the amount as text, the
 * default plugin's id and the plugins, each an id and a name. The default is given by id, so a
 * caller finds it by comparing it with each plugin's getId().
 */
package com.ixdetor.clgs_app.bean;

import java.util.List;

/**
 * 接收收银台支付插件(FLAG_PAYMENT_BACK)的javabean
 */
public class PaymentBean {
	private String responseCode;
	private String reason;
	private String defaultPaymentPluginId;
	private List<PaymentPlugin> paymentPlugins;
	private String amount;

	public String getResponseCode() {
		return responseCode;
	}

	public String getReason() {
		return reason;
	}

	public String getDefaultPaymentPluginId() {
		return defaultPaymentPluginId;
	}

	public List<PaymentPlugin> getPaymentPlugins() {
		return paymentPlugins;
	}

	public String getAmount() {
		return amount;
	}

	// 支付插件
	public static class PaymentPlugin {
		private String id;
		private String name;

		public String getId() {
			return id;
		}

		public String getName() {
			return name;
		}
	}
}

/*
 * Holds the reply to an SMS token send or check: the response code, reason code and reason text,
 * plus userid and mobile. Every field is read through a getter; none can be set.
 */
package com.ixdetor.clgs_app.bean;

/**
 * 接收短信验证码发送/校验等操作结果的javabean
 */
public class SendSmsTokenBean {
	private String responseCode;
	private String reasonCode;
	private String reason;
	// 找回密码时返回的用户id和绑定手机号
	private String userid;
	private String mobile;

	public String getResponseCode() {
		return responseCode;
	}

	public String getReasonCode() {
		return reasonCode;
	}

	public String getReason() {
		return reason;
	}

	public String getUserid() {
		return userid;
	}

	public String getMobile() {
		return mobile;
	}
}

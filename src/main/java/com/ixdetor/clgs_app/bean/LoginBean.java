/*
 * Shared reply shape for the account flows. It carries a response code with a reason code and
 * reason, the session identity fields, two counters and a download link. A reply sets only the
 * fields its flow uses; the rest stay null, or 0 for the ints.
 */
package com.ixdetor.clgs_app.bean;

/**
 * 接收登录/注册/找回密码结果的javabean（版本检查也用它读取downloadUrl）
 */
public class LoginBean {
	private String responseCode;
	private String reasonCode;
	private String reason;
	private String userId;
	private String username;
	private String timestamp;
	private String token;
	/**
	 * Both counters are ints, so a reply without them reads 0, which cannot be told apart from a
	 * real zero.
	 */
	private int loginFailureCount;
	private int lockCountLimit;
	private String downloadUrl;

	public String getResponseCode() {
		return responseCode;
	}

	public String getReasonCode() {
		return reasonCode;
	}

	public String getReason() {
		return reason;
	}

	public String getUserId() {
		return userId;
	}

	public String getUsername() {
		return username;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public String getToken() {
		return token;
	}

	public int getLoginFailureCount() {
		return loginFailureCount;
	}

	public int getLockCountLimit() {
		return lockCountLimit;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}
}

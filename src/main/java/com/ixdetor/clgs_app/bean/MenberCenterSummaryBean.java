/*
 * Reply for the member centre header: identity, avatar, member rank as a string, and three order
 * counts.
 */
package com.ixdetor.clgs_app.bean;

/**
 * 接收会员中心概要（昵称、头像、等级、订单数）的javabean
 */
public class MenberCenterSummaryBean {
	private String responseCode;
	private String reason;
	private String username;
	private String nickname;
	private String avatar;
	private String memberRank;
	/**
	 * The counts are ints, so a reply missing one reads as 0 and cannot be told apart from a real
	 * zero.
	 */
	private int pendingPaymentCount;
	private int pendingReceivedCount;
	private int completedCount;

	public String getResponseCode() {
		return responseCode;
	}

	public String getReason() {
		return reason;
	}

	public String getUsername() {
		return username;
	}

	public String getNickname() {
		return nickname;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getMemberRank() {
		return memberRank;
	}

	public int getPendingPaymentCount() {
		return pendingPaymentCount;
	}

	public int getPendingReceivedCount() {
		return pendingReceivedCount;
	}

	public int getCompletedCount() {
		return completedCount;
	}
}

/*
 * Reply with the user's assets: balance and points as strings, and the coupons as shared
 * CouponCode entries with their used flag and dates.
 */
package com.ixdetor.clgs_app.bean;

import java.util.List;

/**
 * 接收我的资产(FLAG_MEMBER_PROPERTY_BACK)的javabean
 */
public class MemberPropertyBean {
	private String responseCode;
	private String reason;
	private String balance;
	private List<CouponCode> couponCodes;
	private String point;

	public String getResponseCode() {
		return responseCode;
	}

	public String getReason() {
		return reason;
	}

	public String getBalance() {
		return balance;
	}

	public List<CouponCode> getCouponCodes() {
		return couponCodes;
	}

	public String getPoint() {
		return point;
	}
}

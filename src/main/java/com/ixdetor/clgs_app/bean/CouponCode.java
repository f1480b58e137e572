/*
 * One coupon, shared by the order confirmation and asset replies.
 */
package com.ixdetor.clgs_app.bean;

/**
 * 优惠券(确认订单和我的资产中的couponCodes)
 */
public class CouponCode {
	private String code;
	private String name;
	private boolean used;
	/**
	 * Both dates are primitive longs, so a missing date reads as 0 rather than null.
	 */
	private long usedDate;
	private long expiredDate;

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}

	public boolean isUsed() {
		return used;
	}

	public long getUsedDate() {
		return usedDate;
	}

	public long getExpiredDate() {
		return expiredDate;
	}
}

/*
 * Holds the reply to recalculating an order's money: a response code, a reason and the amounts,
 * namely the product amount, freight, tax, coupon discount and payable amount, all as strings. It
 * has getters only and no constructor, so its fields are set only by reflection.
 */
package com.ixdetor.clgs_app;

/**
 * 接收重新计算订单金额(FLAG_GET_RECALCULATE_ORDER_BACK)的javabean
 */
public class RecalculateBean {
	private String responseCode;
	private String reason;
	private String productAmount;
	private String freight;
	private String tax;
	private String couponDiscount;
	private String payableAmount;

	public String getResponseCode() {
		return responseCode;
	}

	public String getReason() {
		return reason;
	}

	public String getProductAmount() {
		return productAmount;
	}

	public String getFreight() {
		return freight;
	}

	public String getTax() {
		return tax;
	}

	public String getCouponDiscount() {
		return couponDiscount;
	}

	public String getPayableAmount() {
		return payableAmount;
	}
}

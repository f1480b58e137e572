/*
 * Data holder for the reply to adding an item to the cart: response code, message, reason,
 * effective price and two quantities, each a plain String field behind a getter and setter. Price
 * and quantities stay strings, so a caller doing arithmetic has to parse them and handle text that
 * is not a number.
 */
package com.ixdetor.clgs_app.bean;

/**
 * 接收商品添加购物车的javabean
 */
public class GoodsAddCartBean {
	// 返回代码
	private String responseCode;

	// 返回信息描述
	private String message;

	private String reason;

	// 商品的实际有效期价格
	private String effectivePrice;

	// 商品返回数量
	private String productQuantity;

	private String quantity; 
	
	// ------定义了set和get方法-----------
	public String getQuantity() {
		return quantity;
	}

	public void setQuantity(String quantity) {
		this.quantity = quantity;
	}

	public String getResponseCode() {
		return responseCode;
	}

	public void setResponseCode(String responseCode) {
		this.responseCode = responseCode;
	}

	public String getProductQuantity() {
		return productQuantity;
	}

	public void setProductQuantity(String productQuantity) {
		this.productQuantity = productQuantity;
	}

	public String getEffectivePrice() {
		return effectivePrice;
	}

	public void setEffectivePrice(String effectivePrice) {
		this.effectivePrice = effectivePrice;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
	
	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}
	
}

/*
 * Request body for saving a delivery address: the user id, a timestamp, an encrypted body and the
 * address fields, all strings. It has setters only. Gson reads the fields directly, so each field
 * name is the JSON key that is sent.
 */
package com.ixdetor.clgs_app.bean;

/**
 * 新建/修改收货地址的请求体，用Gson序列化后发送
 */
public class AddOrEditAddressRequestBean {
	/**
	 * Spelled userid in lower case, unlike userId in LoginBean, and Gson sends it under this exact
	 * spelling.
	 */
	private String userid;
	private String timestamp;
	// 加密后的 {userid, token, receiverId}
	private String body;
	private String consignee;
	private String phone;
	private String areaId;
	private String address;
	private String zipCode;
	// "true" / "false"
	private String isDefault;

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public void setConsignee(String consignee) {
		this.consignee = consignee;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setAreaId(String areaId) {
		this.areaId = areaId;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setZipCode(String zipCode) {
		this.zipCode = zipCode;
	}

	public void setIsDefault(String isDefault) {
		this.isDefault = isDefault;
	}
}

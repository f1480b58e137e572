/*
 * Reply with the customer service contact details: a qq value and a phone number, both strings.
 */
package com.ixdetor.clgs_app.bean;

/**
 * 接收客服联系方式的javabean
 */
public class ContactinfoBean {
	private String qq;
	private String phone;

	public String getQq() {
		return qq;
	}

	public String getPhone() {
		return phone;
	}
}

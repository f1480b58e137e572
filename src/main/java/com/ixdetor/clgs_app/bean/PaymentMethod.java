/*
 * Mutable holder of a payment method's id, name and description, each with a getter and a setter;
 * unlike the reply beans, a caller can build and change it.
 */
package com.ixdetor.clgs_app.bean;

/**
 * 付款方式
 */
public class PaymentMethod {
	private String id;
	private String name;
	private String description;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}

/*
 * Read-only holder of a shipping method's id, name and description; unlike PaymentMethod it has no
 * setters.
 */
package com.ixdetor.clgs_app.bean;

/**
 * 配送方式
 */
public class ShippingMethod {
	private String id;
	private String name;
	private String description;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}
}

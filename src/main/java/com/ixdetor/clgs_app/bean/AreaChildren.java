/*
 * One node of the province, city and district tree: a display name, a value, and child nodes of
 * the same type, so the tree can nest to any depth.
 */
package com.ixdetor.clgs_app.bean;

import java.util.List;

/**
 * 省/市/区节点（接口返回的树，也用于本地数据库读出的行）
 */
public class AreaChildren {
	private String name;
	private String value;
	private List<AreaChildren> children;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * children has no setter, so a node built through the setters keeps a null children list.
	 */
	public List<AreaChildren> getChildren() {
		return children;
	}
}

/*
 * Data holder for a reply listing districts: a response code, a description, a timestamp and the
 * rootArea list of AreaChildren, each behind a plain getter and setter.
 */
package com.ixdetor.clgs_app.bean;

import java.util.List;

/**
 * 接收区县信息的javabean
 */
public class AreaBean {

	private String responseCode;

	// 返回信息描述
	private String presponseDesc;

	private String timestamp;

	/**
	 * Null until setRootArea is called; the getter returns the stored list object itself, not a
	 * copy.
	 */
	private List<AreaChildren> rootArea;

	// ------定义了set和get方法-----------
	public String getResponseCode() {
		return responseCode;
	}

	public void setResponseCode(String responseCode) {
		this.responseCode = responseCode;
	}

	public String getPresponseDesc() {
		return presponseDesc;
	}

	public void setPresponseDesc(String presponseDesc) {
		this.presponseDesc = presponseDesc;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public List<AreaChildren> getRootArea() {
		return rootArea;
	}

	public void setRootArea(List<AreaChildren> rootArea) {
		this.rootArea = rootArea;
	}

}

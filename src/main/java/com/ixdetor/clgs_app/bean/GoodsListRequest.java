/*
 * Query for one page of goods. It selects by category, tag, brand or keyword, and adds paging, a
 * sort order, a price range and chosen attribute values. Only keyword has a getter, so the other
 * fields are read only when Gson writes the body.
 */
package com.ixdetor.clgs_app.bean;

import java.util.Map;

/**
 * 商品列表请求体，用Gson序列化后发送（null字段不发送）
 */
public class GoodsListRequest {
	private String productCategoryId;
	private String tagId;
	private String brandId;
	private String keyword;
	/**
	 * pageNumber and pageSize are ints, so unlike the string fields they are never null and always
	 * go out, as 0 when not set.
	 */
	private int pageNumber;
	private int pageSize;
	private String orderType;
	/**
	 * The price bounds are strings, so an unset bound stays null rather than becoming 0.
	 */
	private String startPrice;
	private String endPrice;
	// 属性名称 -> 选中的值
	private Map<String, String> attributes;

	public void setProductCategoryId(String productCategoryId) {
		this.productCategoryId = productCategoryId;
	}

	public void setTagId(String tagId) {
		this.tagId = tagId;
	}

	public void setBrandId(String brandId) {
		this.brandId = brandId;
	}

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public void setPageNumber(int pageNumber) {
		this.pageNumber = pageNumber;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public void setOrderType(String orderType) {
		this.orderType = orderType;
	}

	public void setStartPrice(String startPrice) {
		this.startPrice = startPrice;
	}

	public void setEndPrice(String endPrice) {
		this.endPrice = endPrice;
	}

	public void setAttributes(Map<String, String> attributes) {
		this.attributes = attributes;
	}
}

/*
 * Reply with one page of goods plus the filter options for that listing. Its brands,
 * productCategories and attributeMap match FiltrateBean's fields in name and type. They can
 * therefore be passed to FiltrateBean's setters unchanged.
 */
package com.ixdetor.clgs_app.bean;

import java.util.List;
import java.util.Map;

/**
 * 接收商品列表（含筛选条件）的javabean
 */
public class GoodsListBean {
	private int pageNumber;
	private int totalPages;
	/**
	 * The same Goods type as the home page and favourites, so list rows can be bound by one
	 * adapter type.
	 */
	private List<HomePageBean.Goods> goodsList;
	private List<FiltrateBean.Item> brands;
	private List<FiltrateBean.Item> productCategories;
	private Map<String, FiltrateBean.Attribute> attributeMap;

	public int getPageNumber() {
		return pageNumber;
	}

	public int getTotalPages() {
		return totalPages;
	}

	public List<HomePageBean.Goods> getGoodsList() {
		return goodsList;
	}

	public List<FiltrateBean.Item> getBrands() {
		return brands;
	}

	public List<FiltrateBean.Item> getProductCategories() {
		return productCategories;
	}

	public Map<String, FiltrateBean.Attribute> getAttributeMap() {
		return attributeMap;
	}
}

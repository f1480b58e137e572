/*
 * Filter options for the goods list: brands and categories as id and name pairs, plus attributes
 * keyed by name, each with its option list. GoodsListBean carries the same three fields with the
 * same types. Its values can therefore be passed unchanged to these setters.
 */
package com.ixdetor.clgs_app.bean;

import java.util.List;
import java.util.Map;

/**
 * 商品筛选条件（品牌、分类、属性），在商品列表和筛选页之间以JSON传递
 */
public class FiltrateBean {
	private List<Item> brands;
	private List<Item> productCategories;
	// 属性名称key -> 属性
	private Map<String, Attribute> attributeMap;

	public List<Item> getBrands() {
		return brands;
	}

	public void setBrands(List<Item> brands) {
		this.brands = brands;
	}

	public List<Item> getProductCategories() {
		return productCategories;
	}

	public void setProductCategories(List<Item> productCategories) {
		this.productCategories = productCategories;
	}

	public Map<String, Attribute> getAttributeMap() {
		return attributeMap;
	}

	public void setAttributeMap(Map<String, Attribute> attributeMap) {
		this.attributeMap = attributeMap;
	}

	// 品牌或分类
	public static class Item {
		private String id;
		private String name;

		public String getId() {
			return id;
		}

		public String getName() {
			return name;
		}
	}

	/**
	 * Carries its own name besides the map key that points to it; the two are separate strings.
	 */
	public static class Attribute {
		private String name;
		private List<String> options;

		public String getName() {
			return name;
		}

		public List<String> getOptions() {
			return options;
		}
	}
}

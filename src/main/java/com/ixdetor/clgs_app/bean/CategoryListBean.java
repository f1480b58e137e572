/*
 * Reply with the product category tree and brands. The bean and every nested type implement
 * Serializable, so the whole object can be written with Java serialization; a new nested type must
 * implement it too, or writing fails. Each root entry pairs a top-level category with its brands,
 * and Children nests under itself for deeper levels. No serialVersionUID is declared, so the JVM
 * computes one from the class shape, and adding or removing a field makes earlier serialized
 * copies unreadable.
 */
package com.ixdetor.clgs_app.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 接收商品分类的javabean（整棵对象会被序列化到缓存文件）
 */
public class CategoryListBean implements Serializable {
	/**
	 * An int here, while the other beans that carry a response code use a String.
	 */
	private int responseCode;
	/**
	 * A boxed Long, so it is null when the reply omits it, while the int fields fall back to 0.
	 */
	private Long timestamp;
	private int categoryGrade;
	private List<RootProductCategory> rootProductCategories;

	public int getResponseCode() {
		return responseCode;
	}

	public Long getTimestamp() {
		return timestamp;
	}

	public int getCategoryGrade() {
		return categoryGrade;
	}

	public List<RootProductCategory> getRootProductCategories() {
		return rootProductCategories;
	}

	// 一级分类及其品牌
	public static class RootProductCategory implements Serializable {
		private ProductCategory productCategory;
		private List<Brand> allBrands;

		public ProductCategory getProductCategory() {
			return productCategory;
		}

		public List<Brand> getAllBrands() {
			return allBrands;
		}
	}

	public static class ProductCategory implements Serializable {
		private String name;
		private String image;
		private List<Children> children;

		public String getName() {
			return name;
		}

		public String getImage() {
			return image;
		}

		public List<Children> getChildren() {
			return children;
		}
	}

	public static class Brand implements Serializable {
		private String id;
		private String logo;

		public String getId() {
			return id;
		}

		public String getLogo() {
			return logo;
		}
	}

	// 下级分类（三级分类时还有自己的children）
	public static class Children implements Serializable {
		private String id;
		private String name;
		private String image;
		private List<Children> children;

		public String getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		public String getImage() {
			return image;
		}

		public List<Children> getChildren() {
			return children;
		}
	}
}

/*
 * Reply with one goods item's details. It has display text, prices, images and an introduction. It
 * also has promotion labels, specification groups, the concrete products those groups lead to, and
 * parameter groups. Entry is shared by specification values and parameters, so each use fills only
 * some of its fields. Prices are strings at both the goods level and the product level.
 */
package com.ixdetor.clgs_app.bean;

import java.util.List;

/**
 * 接收商品详情的javabean
 */
public class GoodsDetailsBean {
	private String name;
	private String caption;
	private String price;
	/**
	 * price and marketPrice here belong to the goods as a whole, and are separate from the
	 * per-product prices in products.
	 */
	private String marketPrice;
	private String unit;
	private String productCategory;
	/**
	 * The goods sn is separate from each Product's own sn.
	 */
	private String sn;
	private String sales;
	private String url;
	private String image;
	private String introduction;
	private List<String> productImages;
	/**
	 * Promotions, specification items, products and parameter values are each null when the reply
	 * leaves them out, not empty lists.
	 */
	private List<Promotion> promotions;
	private List<SpecificationItem> specificationItems;
	private List<Product> products;
	private List<ParameterValue> parameterValues;

	public String getName() {
		return name;
	}

	public String getCaption() {
		return caption;
	}

	public String getPrice() {
		return price;
	}

	public String getMarketPrice() {
		return marketPrice;
	}

	public String getUnit() {
		return unit;
	}

	public String getProductCategory() {
		return productCategory;
	}

	public String getSn() {
		return sn;
	}

	public String getSales() {
		return sales;
	}

	public String getUrl() {
		return url;
	}

	public String getImage() {
		return image;
	}

	public String getIntroduction() {
		return introduction;
	}

	public List<String> getProductImages() {
		return productImages;
	}

	public List<Promotion> getPromotions() {
		return promotions;
	}

	public List<SpecificationItem> getSpecificationItems() {
		return specificationItems;
	}

	public List<Product> getProducts() {
		return products;
	}

	public List<ParameterValue> getParameterValues() {
		return parameterValues;
	}

	// 促销标签
	public static class Promotion {
		private String name;
		/**
		 * bgColor is kept as the string received; nothing here checks its format.
		 */
		private String bgColor;

		public String getName() {
			return name;
		}

		public String getBgColor() {
			return bgColor;
		}
	}

	// 规格组（如颜色、尺寸）
	public static class SpecificationItem {
		private String name;
		private List<Entry> entries;

		public String getName() {
			return name;
		}

		public List<Entry> getEntries() {
			return entries;
		}
	}

	// 规格值 {id, value} 或参数 {name, value}
	public static class Entry {
		/**
		 * A specification value fills id and value, and a parameter fills name and value; the
		 * field a given use leaves out stays null.
		 */
		private String id;
		private String name;
		private String value;

		public String getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		public String getValue() {
			return value;
		}
	}

	// 具体商品；specificationId 为各组规格值id按组顺序用"-"连接，如"12-40"
	public static class Product {
		private String id;
		private String specificationId;
		private String price;
		private String marketPrice;
		private String sn;
		/**
		 * rewardPoint, stock and the prices sit on each Product, so they can differ between
		 * specification choices of the same goods.
		 */
		private String rewardPoint;
		/**
		 * stock is a string, so a count of zero arrives as "0" and must be parsed before it can be
		 * compared.
		 */
		private String stock;
		/**
		 * A primitive boolean, so a product whose reply lacks the flag reads false.
		 */
		private boolean isDefault;

		public String getId() {
			return id;
		}

		public String getSpecificationId() {
			return specificationId;
		}

		public String getPrice() {
			return price;
		}

		public String getMarketPrice() {
			return marketPrice;
		}

		public String getSn() {
			return sn;
		}

		public String getRewardPoint() {
			return rewardPoint;
		}

		public String getStock() {
			return stock;
		}

		public boolean getIsDefault() {
			return isDefault;
		}
	}

	// 参数组
	public static class ParameterValue {
		/**
		 * Each parameter group has a group title and its Entries, which use name and value.
		 */
		private String group;
		private List<Entry> entries;

		public String getGroup() {
			return group;
		}

		public List<Entry> getEntries() {
			return entries;
		}
	}
}

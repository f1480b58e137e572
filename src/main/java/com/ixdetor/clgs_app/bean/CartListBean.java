/*
 * Reply with the shopping cart: a response code and its CartItems. Each item's price, quantity and
 * stock are strings, so any arithmetic on them must parse them first.
 */
package com.ixdetor.clgs_app.bean;

import java.util.List;

/**
 * 接收购物车列表(FLAG_GET_CART_BACK)的javabean
 */
public class CartListBean {
	private String responseCode;
	private List<CartItem> cartItems;

	public String getResponseCode() {
		return responseCode;
	}

	public List<CartItem> getCartItems() {
		return cartItems;
	}

	// 购物车中的一项
	public static class CartItem {
		private String id;
		private String goodsId;
		private String goodsName;
		private String image;
		private String price;
		private String quantity;
		private String stock;
		private List<String> specifications;

		public String getId() {
			return id;
		}

		public String getGoodsId() {
			return goodsId;
		}

		public String getGoodsName() {
			return goodsName;
		}

		public String getImage() {
			return image;
		}

		public String getPrice() {
			return price;
		}

		public String getQuantity() {
			return quantity;
		}

		/**
		 * This is the only setter in the bean, so quantity is the one field that can be changed on
		 * a loaded item. It stays a string, so a count of 3 is stored as "3".
		 */
		public void setQuantity(String quantity) {
			this.quantity = quantity;
		}

		public String getStock() {
			return stock;
		}

		public List<String> getSpecifications() {
			return specifications;
		}
	}
}

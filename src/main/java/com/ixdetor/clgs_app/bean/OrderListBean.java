/*
 * Carries one page of the order list reply: its page number, the total page count and the orders,
 * each with a serial, status, amount, creation time and goods given by name and image. Fields are
 * read through getters only.
 */
package com.ixdetor.clgs_app.bean;

import java.util.List;

/**
 * 接收订单列表(FLAG_GET_ORDER_LIST_BACK)的javabean
 */
public class OrderListBean {
	private int pageNumber;
	private int totalPages;
	private List<Order> orders;

	public int getPageNumber() {
		return pageNumber;
	}

	public int getTotalPages() {
		return totalPages;
	}

	public List<Order> getOrders() {
		return orders;
	}

	// 列表中的订单
	public static class Order {
		private String sn;
		private String status;
		private String orderAmount;
		private long createTime;
		private List<OrderItem> orderItems;

		public String getSn() {
			return sn;
		}

		public String getStatus() {
			return status;
		}

		/**
		 * This is the bean's only setter, so a caller can update a listed order's status in place
		 * without reloading the page.
		 */
		public void setStatus(String status) {
			this.status = status;
		}

		public String getOrderAmount() {
			return orderAmount;
		}

		public long getCreateTime() {
			return createTime;
		}

		public List<OrderItem> getOrderItems() {
			return orderItems;
		}

		// 订单中的商品
		public static class OrderItem {
			private String goodsName;
			private String image;

			public String getGoodsName() {
				return goodsName;
			}

			public String getImage() {
				return image;
			}
		}
	}
}

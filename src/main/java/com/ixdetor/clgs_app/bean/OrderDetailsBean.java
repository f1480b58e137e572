/*
 * Reply with one order in full: a response code, a reason and an Order. The Order has delivery
 * data, status, and the names of the chosen coupon, promotion, shipping and payment. It also has
 * every amount as a string, its items and its shipments. A reply without the order leaves it null.
 */
package com.ixdetor.clgs_app.bean;

import java.util.List;

/**
 * 接收订单详情(FLAG_ORDER_DETAILS_BACK)及订单操作(FLAG_DELETE_ORDER_BACK/FLAG_CONFIRM_RECEIPT_BACK/FLAG_BUY_AGAIN_BACK)回复的javabean
 */
public class OrderDetailsBean {
	private String responseCode;
	private String reason;
	private Order order;

	public String getResponseCode() {
		return responseCode;
	}

	public String getReason() {
		return reason;
	}

	public Order getOrder() {
		return order;
	}

	// 订单详情
	public static class Order {
		/**
		 * Named isDelivery, while CommitOrderBean names its flag delivery; each is read under its
		 * own field name.
		 */
		private boolean isDelivery;
		private String phone;
		private String consignee;
		private String address;
		private String sn;
		/**
		 * createTime is a primitive long and reads 0 when absent.
		 */
		private long createTime;
		private String status;
		private String couponCodeName;
		private String promotionName;
		private String shippingMethodName;
		private String paymentMethodName;
		private String memo;
		/**
		 * A boxed Long, so a reply without it leaves completeTime null, and unboxing that to long
		 * throws a NullPointerException.
		 */
		private Long completeTime;
		private String invoiceTitle;
		/**
		 * Every amount and point field from tax to amountPaid is a string, so sums and comparisons
		 * need parsing first; "0.00" and "0" differ as text though both parse to 0.0.
		 */
		private String tax;
		private String productAmount;
		private String freight;
		private String couponDiscount;
		private String promotionDiscount;
		private String fee;
		private String orderAmount;
		private String rewardPoint;
		private String exchangePoint;
		private String payableAmount;
		private String amountPaid;
		/**
		 * Items and shipments are null, not empty, when the reply leaves them out.
		 */
		private List<OrderItems> orderItems;
		private List<Shippings> shippings;

		public boolean getIsDelivery() {
			return isDelivery;
		}

		public String getPhone() {
			return phone;
		}

		public String getConsignee() {
			return consignee;
		}

		public String getAddress() {
			return address;
		}

		public String getSn() {
			return sn;
		}

		public long getCreateTime() {
			return createTime;
		}

		public String getStatus() {
			return status;
		}

		public String getCouponCodeName() {
			return couponCodeName;
		}

		public String getPromotionName() {
			return promotionName;
		}

		public String getShippingMethodName() {
			return shippingMethodName;
		}

		public String getPaymentMethodName() {
			return paymentMethodName;
		}

		public String getMemo() {
			return memo;
		}

		public Long getCompleteTime() {
			return completeTime;
		}

		public String getInvoiceTitle() {
			return invoiceTitle;
		}

		public String getTax() {
			return tax;
		}

		public String getProductAmount() {
			return productAmount;
		}

		public String getFreight() {
			return freight;
		}

		public String getCouponDiscount() {
			return couponDiscount;
		}

		public String getPromotionDiscount() {
			return promotionDiscount;
		}

		public String getFee() {
			return fee;
		}

		public String getOrderAmount() {
			return orderAmount;
		}

		public String getRewardPoint() {
			return rewardPoint;
		}

		public String getExchangePoint() {
			return exchangePoint;
		}

		public String getPayableAmount() {
			return payableAmount;
		}

		public String getAmountPaid() {
			return amountPaid;
		}

		public List<OrderItems> getOrderItems() {
			return orderItems;
		}

		public List<Shippings> getShippings() {
			return shippings;
		}

		// 订单中的商品
		public static class OrderItems {
			private String goodsId;
			private String goodsName;
			private String image;
			private int quantity;
			private String price;
			private List<String> specifications;

			public String getGoodsId() {
				return goodsId;
			}

			public String getGoodsName() {
				return goodsName;
			}

			public String getImage() {
				return image;
			}

			public int getQuantity() {
				return quantity;
			}

			public String getPrice() {
				return price;
			}

			public List<String> getSpecifications() {
				return specifications;
			}
		}

		// 物流信息
		public static class Shippings {
			/**
			 * One shipment: carrier, tracking number and its own createTime, which is distinct
			 * from the order's.
			 */
			private String deliveryCorp;
			private String trackingNo;
			/**
			 * A primitive long like the order's createTime, so a missing value reads 0.
			 */
			private long createTime;

			public String getDeliveryCorp() {
				return deliveryCorp;
			}

			public String getTrackingNo() {
				return trackingNo;
			}

			public long getCreateTime() {
				return createTime;
			}
		}
	}
}

/*
 * Reply that opens order confirmation. It carries the delivery and balance flags, the tax rate and
 * a cart token. It also carries the default receiver, the shipping, payment and coupon choices,
 * and an Order with its amounts and items. Money values are strings and flags are booleans. The
 * receiver reuses AddressBean.Receiver and the coupons reuse CouponCode, so those types are shared
 * with the address list and the asset reply.
 */
package com.ixdetor.clgs_app.bean;

import java.util.List;

/**
 * 接收确认订单信息(FLAG_GET_COMMIT_ORDER_BACK)的javabean
 */
public class CommitOrderBean {
	private String responseCode;
	private String reason;
	private boolean delivery;
	/**
	 * A second balanceUsable also sits on Order, and the two are separate values.
	 */
	private boolean balanceUsable;
	private String taxRate;
	private String cartToken;
	// 默认收货地址
	private AddressBean.Receiver defaultReceiver;
	private List<ShippingMethod> shippingMethods;
	private List<PaymentMethod> paymentMethods;
	private List<CouponCode> couponCodes;
	private Order order;

	public String getResponseCode() {
		return responseCode;
	}

	public String getReason() {
		return reason;
	}

	public boolean isDelivery() {
		return delivery;
	}

	public boolean isBalanceUsable() {
		return balanceUsable;
	}

	public String getTaxRate() {
		return taxRate;
	}

	public String getCartToken() {
		return cartToken;
	}

	public AddressBean.Receiver getDefaultReceiver() {
		return defaultReceiver;
	}

	public List<ShippingMethod> getShippingMethods() {
		return shippingMethods;
	}

	public List<PaymentMethod> getPaymentMethods() {
		return paymentMethods;
	}

	public List<CouponCode> getCouponCodes() {
		return couponCodes;
	}

	public Order getOrder() {
		return order;
	}

	// 订单金额和商品
	public static class Order {
		private String productAmount;
		private String freight;
		private String tax;
		private String couponDiscount;
		/**
		 * Order has no payableAmount; the recalculation reply in RecalculateBean carries
		 * payableAmount instead of orderAmount.
		 */
		private String orderAmount;
		private boolean balanceUsable;
		private List<OrderItem> orderItems;

		public String getProductAmount() {
			return productAmount;
		}

		public String getFreight() {
			return freight;
		}

		public String getTax() {
			return tax;
		}

		public String getCouponDiscount() {
			return couponDiscount;
		}

		public String getOrderAmount() {
			return orderAmount;
		}

		public boolean isBalanceUsable() {
			return balanceUsable;
		}

		/**
		 * This is the only setter in the bean and its nested types. Switching balance use through
		 * it changes Order's copy and leaves the outer balanceUsable as received.
		 */
		public void setBalanceUsable(boolean balanceUsable) {
			this.balanceUsable = balanceUsable;
		}

		public List<OrderItem> getOrderItems() {
			return orderItems;
		}

		// 订单中的商品
		public static class OrderItem {
			private String goodsId;
			private String goodsName;
			private String image;
			private String price;
			/**
			 * quantity is an int here, while CartListBean.CartItem keeps it as a string.
			 */
			private int quantity;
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

			public String getPrice() {
				return price;
			}

			public int getQuantity() {
				return quantity;
			}

			public List<String> getSpecifications() {
				return specifications;
			}
		}
	}
}

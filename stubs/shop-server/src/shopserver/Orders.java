package shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Part of the shop server stand-in (see ShopServer).
 * The amounts of an order, shared by checkout, order creation, payment and the order views: goods at their item
 * prices, freight by shipping method (free above its limit; every order is delivered), the coupon's discount, invoice tax at the shop's rate.
 */
class Orders {

	static BigDecimal num(String value) {
		return value == null || value.isEmpty() ? BigDecimal.ZERO : new BigDecimal(value);
	}

	static String money(BigDecimal value) {
		return value.setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	/** The coupon a member's coupon code stands for, or null. */
	static JsonObject coupon(Shop shop, JsonObject member, String code) {
		JsonObject couponCode = Shop.find(member.getAsJsonArray("couponCodes"), "code", code);
		return couponCode == null ? null : Shop.find(shop.list("coupons"), "id", Shop.str(couponCode, "couponId"));
	}

	/** A member's coupon code as the coupon lists show it: code, use, expiry and its coupon's name. */
	static JsonObject couponCode(Shop shop, JsonObject code) {
		JsonObject row = Shop.copy(code, new JsonObject(), "code", "used", "usedDate", "expiredDate");
		row.addProperty("name", Shop.str(Shop.find(shop.list("coupons"), "id", Shop.str(code, "couponId")), "name"));
		return row;
	}

	/**
	 * Amounts of items [{productId, quantity, price}]: productAmount, freight, couponDiscount (when the coupon's minimum
	 * is met), tax (when an invoice title is given), orderAmount and rewardPoint.
	 */
	static JsonObject amounts(Shop shop, JsonObject member, JsonArray items, String shippingMethodId, String couponCode,
			String invoiceTitle) {
		BigDecimal product = BigDecimal.ZERO;
		long points = 0;
		for (JsonElement e : items) {
			JsonObject item = e.getAsJsonObject();
			int quantity = item.get("quantity").getAsInt();
			product = product.add(num(Shop.str(item, "price")).multiply(BigDecimal.valueOf(quantity)));
			points += Long.parseLong(Shop.str(shop.product(Shop.str(item, "productId")), "rewardPoint")) * quantity;
		}
		BigDecimal freight = BigDecimal.ZERO;
		JsonObject shipping = Shop.find(shop.list("shippingMethods"), "id", shippingMethodId);
		if (shipping != null) {
			String freeAbove = Shop.str(shipping, "freeAbove");
			if (freeAbove == null || product.compareTo(num(freeAbove)) < 0) {
				freight = num(Shop.str(shipping, "freight"));
			}
		}
		BigDecimal discount = BigDecimal.ZERO;
		JsonObject coupon = coupon(shop, member, couponCode);
		if (coupon != null && product.compareTo(num(Shop.str(coupon, "minimum"))) >= 0) {
			discount = num(Shop.str(coupon, "discount")).min(product);
		}
		BigDecimal tax = BigDecimal.ZERO;
		if (invoiceTitle != null && !invoiceTitle.isEmpty()) {
			String rate = Shop.str(shop.data, "invoiceTaxRate").replace("%", "");
			tax = product.multiply(num(rate)).divide(BigDecimal.valueOf(100), 2, RoundingMode.HALF_UP);
		}
		JsonObject amounts = new JsonObject();
		amounts.addProperty("productAmount", money(product));
		amounts.addProperty("freight", money(freight));
		amounts.addProperty("couponDiscount", money(discount));
		amounts.addProperty("tax", money(tax));
		amounts.addProperty("orderAmount", money(product.add(freight).add(tax).subtract(discount)));
		amounts.addProperty("rewardPoint", String.valueOf(points));
		return amounts;
	}

	/** A stored order with its amounts, working them out from its items once when it has none yet. */
	static JsonObject withAmounts(Shop shop, JsonObject member, JsonObject order) {
		if (!order.has("orderAmount")) {
			JsonObject amounts = amounts(shop, member, order.getAsJsonArray("items"), Shop.str(order, "shippingMethodId"),
					Shop.str(order, "couponCode"), Shop.str(order, "invoiceTitle"));
			for (String key : amounts.keySet()) {
				order.add(key, amounts.get(key));
			}
			String status = Shop.str(order, "status");
			boolean paid = !"pendingPayment".equals(status) && !"canceled".equals(status);
			order.addProperty("amountPaid", paid ? Shop.str(order, "orderAmount") : "0.00");
		}
		return order;
	}

	/** What is still to pay on an order with its amounts. */
	static BigDecimal due(JsonObject order) {
		return num(Shop.str(order, "orderAmount")).subtract(num(Shop.str(order, "amountPaid")));
	}
}

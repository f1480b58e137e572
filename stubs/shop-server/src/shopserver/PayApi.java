package shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * Part of the shop server stand-in (see ShopServer).
 * Checkout and payment endpoints: confirm order, recalculate, create the order from the cart, the cashier's plugins
 * and amount, and the Alipay and WeChat parameters (the billing stand-ins never pay, so no order is paid that way).
 */
class PayApi {

	static void register(ShopServer s) {
		s.route("api/order/checkout.htm", PayApi::checkout);
		s.route("api/order/calculate.htm", PayApi::calculate);
		s.route("api/order/create.htm", PayApi::create);
		s.route("api/order/payment.htm", PayApi::payment);
		s.route("api/order/calculate_amount.htm", PayApi::calculateAmount);
		s.route("api/alipay/submit.htm", PayApi::alipay);
		s.route("api/wechatPay/submit.htm", PayApi::wechat);
	}

	/** The cart as an order: its items, the default receiver, methods, usable coupons, amounts and the cart token. */
	static Object checkout(Req r, JsonObject member) {
		JsonArray items = CartApi.orderItems(r.shop, member), shipping = r.shop.list("shippingMethods");
		if (items.size() == 0) {
			return Req.reply("8", "购物车中还没有商品");
		}
		String shippingId = shipping.size() == 0 ? null : Shop.str(shipping.get(0).getAsJsonObject(), "id");
		JsonObject amounts = Orders.amounts(r.shop, member, items, shippingId, null, null);
		JsonObject reply = Req.reply("0"), order = new JsonObject();
		reply.addProperty("delivery", true);
		reply.addProperty("balanceUsable", covers(member, amounts));
		reply.addProperty("taxRate", Shop.str(r.shop.data, "invoiceTaxRate"));
		reply.addProperty("cartToken", CartApi.token(member));
		JsonObject receiver = Shop.find(member.getAsJsonArray("receivers"), "isDefault", "true");
		if (receiver != null) {
			JsonObject d = Shop.copy(receiver, new JsonObject(), "id", "consignee", "phone", "address", "zipCode");
			d.addProperty("areaName", AddressApi.areaName(r.shop, Shop.str(receiver, "areaId")));
			reply.add("defaultReceiver", d);
		}
		reply.add("shippingMethods", methods(shipping));
		reply.add("paymentMethods", methods(r.shop.list("paymentMethods")));
		JsonArray coupons = new JsonArray();
		for (JsonElement e : member.getAsJsonArray("couponCodes")) {
			String code = Shop.str(e.getAsJsonObject(), "code");
			BigDecimal minimum = Orders.num(Shop.str(Orders.coupon(r.shop, member, code), "minimum"));
			if (usable(r.shop, member, code) != null
					&& Orders.num(Shop.str(amounts, "productAmount")).compareTo(minimum) >= 0) {
				coupons.add(Orders.couponCode(r.shop, e.getAsJsonObject()));
			}
		}
		reply.add("couponCodes", coupons);
		Shop.copy(amounts, order, "productAmount", "freight", "tax", "couponDiscount", "orderAmount");
		JsonArray orderItems = new JsonArray();
		for (JsonElement e : items) {
			orderItems.add(CartApi.goodsItem(r, e.getAsJsonObject()));
		}
		order.add("orderItems", orderItems);
		reply.add("order", order);
		return reply;
	}

	/** The cart's amounts again for the shipping method, coupon code and invoice title chosen. */
	static Object calculate(Req r, JsonObject member) {
		JsonObject amounts = amounts(r, member);
		JsonObject reply = Shop.copy(amounts, Req.reply("0"), "productAmount", "freight", "tax", "couponDiscount");
		reply.add("payableAmount", amounts.get("orderAmount"));
		return reply;
	}

	/**
	 * Creates the order from the cart the token stands for, for the receiver, shipping and payment method chosen; uses
	 * the coupon code and empties the cart. Paid from the balance ("balance" sent instead of a paymentMethodId), it
	 * takes the order amount from the member's balance and waits for shipment.
	 */
	static Object create(Req r, JsonObject member) {
		JsonArray items = CartApi.orderItems(r.shop, member);
		if (items.size() == 0 || !CartApi.token(member).equals(Shop.str(r.body(), "cartToken"))) {
			return Req.reply("8", "购物车已变化，请重新确认订单");
		}
		JsonObject receiver = Shop.find(member.getAsJsonArray("receivers"), "id", r.str("receiverId"));
		if (receiver == null) {
			return Req.reply("8", "收货地址不存在");
		}
		if (Shop.find(r.shop.list("shippingMethods"), "id", r.str("shippingMethodId")) == null) {
			return Req.reply("8", "配送方式不存在");
		}
		String payment = r.json.has("balance") ? "balance" : r.str("paymentMethodId");
		if (!"balance".equals(payment) && Shop.find(r.shop.list("paymentMethods"), "id", payment) == null) {
			return Req.reply("8", "支付方式不存在");
		}
		JsonObject amounts = amounts(r, member);
		boolean byBalance = "balance".equals(payment);
		if (byBalance && !covers(member, amounts)) {
			return Req.reply("8", "余额不足");
		}
		String couponCode = usable(r.shop, member, r.str("couponCode"));
		long now = System.currentTimeMillis();
		JsonObject order = new JsonObject();
		order.addProperty("sn", newSn(r.shop, now));
		order.addProperty("status", byBalance ? "pendingShipment" : "pendingPayment");
		order.addProperty("createTime", now);
		order.add("items", items);
		order.addProperty("isDelivery", true);
		order.addProperty("consignee", Shop.str(receiver, "consignee"));
		order.addProperty("phone", Shop.str(receiver, "phone"));
		order.addProperty("address", AddressApi.areaName(r.shop, Shop.str(receiver, "areaId")) + Shop.str(receiver, "address"));
		order.addProperty("zipCode", Shop.str(receiver, "zipCode"));
		order.addProperty("shippingMethodId", r.str("shippingMethodId"));
		order.addProperty("paymentMethodId", payment);
		order.addProperty("couponCode", couponCode);
		order.addProperty("invoiceTitle", r.str("invoiceTitle"));
		order.addProperty("memo", r.str("memo"));
		order.add("shippings", new JsonArray());
		for (String key : amounts.keySet()) {
			order.add(key, amounts.get(key));
		}
		String orderAmount = amounts.get("orderAmount").getAsString();
		order.addProperty("amountPaid", byBalance ? orderAmount : "0.00");
		if (byBalance) {
			member.addProperty("balance", Orders.money(Orders.num(Shop.str(member, "balance")).subtract(Orders.num(orderAmount))));
		}
		if (couponCode != null) {
			JsonObject code = Shop.find(member.getAsJsonArray("couponCodes"), "code", couponCode);
			code.addProperty("used", true);
			code.addProperty("usedDate", now);
		}
		JsonArray orders = new JsonArray();
		orders.add(order);
		orders.addAll(member.getAsJsonArray("orders"));
		member.add("orders", orders);
		member.add("cart", new JsonArray());
		JsonObject reply = Req.reply("0");
		reply.addProperty("sn", Shop.str(order, "sn"));
		return reply;
	}

	/** The payment plugins, the default one, and what is still to pay on the order named by sn. */
	static Object payment(Req r, JsonObject member) {
		JsonObject order = unpaid(r, member, Shop.str(r.body(), "sn"));
		if (order == null) {
			return Req.reply("8", "订单不存在或无需支付");
		}
		JsonObject reply = Req.reply("0");
		JsonArray plugins = new JsonArray();
		for (JsonElement e : r.shop.list("paymentPlugins")) {
			JsonObject plugin = new JsonObject();
			plugin.addProperty("id", Shop.str(e.getAsJsonObject(), "id"));
			plugin.addProperty("name", Shop.str(e.getAsJsonObject(), "name"));
			plugins.add(plugin);
		}
		reply.add("paymentPlugins", plugins);
		reply.addProperty("defaultPaymentPluginId", Shop.str(r.shop.data, "defaultPaymentPluginId"));
		reply.addProperty("amount", Orders.money(Orders.due(order)));
		return reply;
	}

	/** What is still to pay on the order plus the chosen plugin's fee. */
	static Object calculateAmount(Req r, JsonObject member) {
		JsonObject order = unpaid(r, member, r.str("sn"));
		JsonObject plugin = Shop.find(r.shop.list("paymentPlugins"), "id", r.str("paymentPluginId"));
		if (order == null || plugin == null) {
			return Req.reply("8", order == null ? "订单不存在或无需支付" : "支付方式不存在");
		}
		JsonObject reply = Req.reply("0");
		reply.addProperty("amount", Orders.money(Orders.due(order).add(Orders.num(Shop.str(plugin, "fee")))));
		return reply;
	}

	/** The order's Alipay parameters: the shop's partner and seller ids, sn, goods names, amount, notify URL. */
	static Object alipay(Req r, JsonObject member) {
		JsonObject order = unpaid(r, member, Shop.str(r.body(), "sn"));
		if (order == null) {
			return Req.reply("8", "订单不存在或无需支付");
		}
		JsonObject shop = r.shop.data.getAsJsonObject("alipay"), map = new JsonObject();
		List<String> names = new ArrayList<>();
		for (JsonElement e : order.getAsJsonArray("items")) {
			names.add(Shop.str(r.shop.goodsOfProduct(Shop.str(e.getAsJsonObject(), "productId")), "name"));
		}
		map.addProperty("partner", Shop.str(shop, "partner"));
		map.addProperty("seller_id", Shop.str(shop, "sellerId"));
		map.addProperty("out_trade_no", Shop.str(order, "sn"));
		map.addProperty("subject", names.get(0) + (names.size() > 1 ? "等" + names.size() + "件商品" : ""));
		map.addProperty("body", String.join(" ", names));
		map.addProperty("total_fee", Orders.money(Orders.due(order)));
		map.addProperty("notify_url", r.url("api/alipay/notify.htm"));
		map.addProperty("sign_type", "RSA");
		JsonObject reply = Req.reply("0");
		reply.add("parameterMap", map);
		return reply;
	}

	/** The order's WeChat pay request: the shop's app and partner ids, a prepay id, and the MD5 sign over them in key order. */
	static Object wechat(Req r, JsonObject member) {
		JsonObject order = unpaid(r, member, Shop.str(r.body(), "sn"));
		if (order == null) {
			return Req.reply("8", "订单不存在或无需支付");
		}
		JsonObject shop = r.shop.data.getAsJsonObject("wechatPay"), map = new JsonObject();
		map.addProperty("appid", Shop.str(shop, "appid"));
		map.addProperty("noncestr", UUID.randomUUID().toString().replace("-", ""));
		map.addProperty("package", "Sign=WXPay");
		map.addProperty("partnerid", Shop.str(shop, "partnerid"));
		map.addProperty("prepayid", "wx" + Shop.str(order, "sn"));
		map.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
		StringBuilder signed = new StringBuilder();
		for (String key : map.keySet()) {
			signed.append(key).append('=').append(Shop.str(map, key)).append('&');
		}
		map.remove("package");
		map.addProperty("sign", CartApi.md5(signed + "key=" + Shop.str(shop, "key")).toUpperCase());
		JsonObject reply = Req.reply("0");
		reply.add("parameterMap", map);
		return reply;
	}

	/** The cart's amounts for the request's shipping method, usable coupon code and invoice title. */
	private static JsonObject amounts(Req r, JsonObject member) {
		return Orders.amounts(r.shop, member, CartApi.orderItems(r.shop, member), r.str("shippingMethodId"),
				usable(r.shop, member, r.str("couponCode")), r.str("invoiceTitle"));
	}

	/** The member's coupon code when it is unused and not expired, else null. */
	private static String usable(Shop shop, JsonObject member, String code) {
		JsonObject c = Shop.find(member.getAsJsonArray("couponCodes"), "code", code);
		long expired = c == null ? 0 : c.get("expiredDate").getAsLong();
		return c == null || c.get("used").getAsBoolean() || expired != 0 && expired < System.currentTimeMillis()
				|| Orders.coupon(shop, member, code) == null ? null : code;
	}

	private static boolean covers(JsonObject member, JsonObject amounts) {
		return Orders.num(Shop.str(member, "balance")).compareTo(Orders.num(amounts.get("orderAmount").getAsString())) >= 0;
	}

	private static JsonArray methods(JsonArray list) {
		JsonArray out = new JsonArray();
		for (JsonElement e : list) {
			out.add(Shop.copy(e.getAsJsonObject(), new JsonObject(), "id", "name", "description"));
		}
		return out;
	}

	/** The member's order with this sn while it waits for payment, with its amounts; else null. */
	private static JsonObject unpaid(Req r, JsonObject member, String sn) {
		JsonObject order = Shop.find(member.getAsJsonArray("orders"), "sn", sn);
		return order == null || !"pendingPayment".equals(Shop.str(order, "status")) ? null
				: Orders.withAmounts(r.shop, member, order);
	}

	/** yyyyMMdd and the first 5-digit number no order of any member has. */
	private static String newSn(Shop shop, long now) {
		String date = new SimpleDateFormat("yyyyMMdd").format(new Date(now));
		for (int n = 1;; n++) {
			String sn = date + String.format("%05d", n);
			boolean taken = false;
			for (JsonElement m : shop.list("members")) {
				taken |= Shop.find(m.getAsJsonObject().getAsJsonArray("orders"), "sn", sn) != null;
			}
			if (!taken) {
				return sn;
			}
		}
	}
}

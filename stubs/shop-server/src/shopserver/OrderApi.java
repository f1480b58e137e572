package shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * Part of the shop server stand-in (see ShopServer). Order endpoints: the member's orders and their details, cancel,
 * confirm receipt, buy again; the member's assets.
 */
class OrderApi {

	static void register(ShopServer s) {
		s.route("api/order/list.htm", OrderApi::list);
		s.route("api/order/view.htm", OrderApi::view);
		s.route("api/order/cancel.htm", (r, member) -> change(r, member, "pendingPayment", "只有等待付款的订单可以取消", o -> {
			o.addProperty("status", "canceled");
			JsonObject code = Shop.find(member.getAsJsonArray("couponCodes"), "code", Shop.str(o, "couponCode"));
			if (code != null) {
				code.addProperty("used", false);
				code.addProperty("usedDate", 0);
			}
		}));
		s.route("api/order/receive.htm", (r, member) -> change(r, member, "shipped", "只有已发货的订单可以确认收货", o -> {
			o.addProperty("status", "completed");
			o.addProperty("completeTime", System.currentTimeMillis());
		}));
		s.route("api/order/reBuy.htm", (r, member) -> change(r, member, null, null, o -> {
			for (JsonElement e : o.getAsJsonArray("items")) {
				JsonObject item = e.getAsJsonObject();
				CartApi.add(member.getAsJsonArray("cart"), Shop.str(item, "productId"), item.get("quantity").getAsInt());
			}
		}));
		s.route("api/member/property.htm", OrderApi::property);
	}

	/** The member's order named by the body's sn, or null. */
	static JsonObject order(Req r, JsonObject member) {
		return Shop.find(member.getAsJsonArray("orders"), "sn", Shop.str(r.body(), "sn"));
	}

	/** Applies the change to the member's order when it is in the status asked for (any when null). */
	static Object change(Req r, JsonObject member, String status, String refusal, Consumer<JsonObject> change) {
		JsonObject o = order(r, member);
		if (o == null) {
			return Req.reply("4", "订单不存在");
		}
		if (status != null && !status.equals(Shop.str(o, "status"))) {
			return Req.reply("8", refusal);
		}
		change.accept(o);
		return Req.reply("0");
	}

	/** The member's orders, newest first, of the status asked for (all when none), one page of them. */
	static Object list(Req r, JsonObject member) {
		String status = r.str("status");
		List<JsonObject> found = new ArrayList<>();
		for (JsonElement e : member.getAsJsonArray("orders")) {
			if (status == null || status.equals(Shop.str(e.getAsJsonObject(), "status"))) {
				found.add(e.getAsJsonObject());
			}
		}
		found.sort((a, b) -> Long.compare(b.get("createTime").getAsLong(), a.get("createTime").getAsLong()));
		return Req.page(r.json, found, "orders", o -> {
			JsonObject row = Shop.copy(Orders.withAmounts(r.shop, member, o), new JsonObject(), "sn", "status", "orderAmount",
					"createTime");
			row.add("orderItems", items(r, o, false));
			return row;
		});
	}

	/** The order's items with their goods' name and image; for the details also goods id, quantity, price, specs. */
	static JsonArray items(Req r, JsonObject order, boolean details) {
		JsonArray out = new JsonArray();
		for (JsonElement e : order.getAsJsonArray("items")) {
			JsonObject row = CartApi.goodsItem(r, e.getAsJsonObject());
			out.add(details ? row : Shop.copy(row, new JsonObject(), "goodsName", "image"));
		}
		return out;
	}

	/** The member's order with its items, address, method names, coupon name, amounts and shippings. */
	static Object view(Req r, JsonObject member) {
		JsonObject o = order(r, member);
		if (o == null) {
			return Req.reply("4", "订单不存在");
		}
		JsonObject d = Shop.copy(Orders.withAmounts(r.shop, member, o), new JsonObject(), "sn", "status", "consignee", "phone",
				"address", "memo", "invoiceTitle", "tax", "productAmount", "freight", "couponDiscount", "orderAmount",
				"rewardPoint", "amountPaid", "isDelivery", "createTime", "completeTime", "shippings");
		d.addProperty("shippingMethodName", Shop.str(Shop.find(r.shop.list("shippingMethods"), "id",
				Shop.str(o, "shippingMethodId")), "name"));
		d.addProperty("paymentMethodName", "balance".equals(Shop.str(o, "paymentMethodId")) ? "余额付款"
				: Shop.str(Shop.find(r.shop.list("paymentMethods"), "id", Shop.str(o, "paymentMethodId")), "name"));
		d.addProperty("couponCodeName", Shop.str(Orders.coupon(r.shop, member, Shop.str(o, "couponCode")), "name"));
		d.addProperty("payableAmount", Orders.money(Orders.due(o)));
		d.add("orderItems", items(r, o, true));
		JsonObject reply = Req.reply("0");
		reply.add("order", d);
		return reply;
	}

	/** Balance, points and the member's coupon codes with their coupons' names; no responseCode on success. */
	static Object property(Req r, JsonObject member) {
		JsonObject reply = Shop.copy(member, new JsonObject(), "balance", "point");
		JsonArray codes = new JsonArray();
		for (JsonElement e : member.getAsJsonArray("couponCodes")) {
			codes.add(Orders.couponCode(r.shop, e.getAsJsonObject()));
		}
		reply.add("couponCodes", codes);
		return reply;
	}
}

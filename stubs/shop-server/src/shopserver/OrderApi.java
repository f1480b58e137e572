package shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Part of the shop server stand-in (see ShopServer). Order endpoints: the member's orders and their details, cancel,
 * confirm receipt, buy again; the member's assets.
 */
class OrderApi {

	static void register(ShopServer s) {
		s.route("api/order/list.htm", OrderApi::list);
		s.route("api/order/view.htm", OrderApi::view);
		s.route("api/order/cancel.htm", r -> change(r, "pendingPayment", "只有等待付款的订单可以取消", (member, o) -> {
			o.addProperty("status", "canceled");
			JsonObject code = Shop.find(member.getAsJsonArray("couponCodes"), "code", Shop.str(o, "couponCode"));
			if (code != null) {
				code.addProperty("used", false);
				code.addProperty("usedDate", 0);
			}
		}));
		s.route("api/order/receive.htm", r -> change(r, "shipped", "只有已发货的订单可以确认收货", (member, o) -> {
			o.addProperty("status", "completed");
			o.addProperty("completeTime", System.currentTimeMillis());
		}));
		s.route("api/order/reBuy.htm", r -> change(r, null, null, (member, o) -> {
			JsonArray cart = GoodsApi.array(member, "cart");
			for (JsonElement e : o.getAsJsonArray("items")) {
				JsonObject item = e.getAsJsonObject(), had = Shop.find(cart, "productId", Shop.str(item, "productId"));
				if (had == null) {
					int id = 0;
					for (JsonElement c : cart) {
						id = Math.max(id, c.getAsJsonObject().get("id").getAsInt());
					}
					had = new JsonObject();
					had.addProperty("id", String.valueOf(id + 1));
					had.addProperty("productId", Shop.str(item, "productId"));
					had.addProperty("quantity", 0);
					cart.add(had);
				}
				had.addProperty("quantity", had.get("quantity").getAsInt() + item.get("quantity").getAsInt());
			}
		}));
		s.route("api/member/property.htm", OrderApi::property);
	}

	interface Change {
		void apply(JsonObject member, JsonObject order);
	}

	/** The member's order named by the body's sn, or null. */
	static JsonObject order(Req r, JsonObject member) {
		return Shop.find(member.getAsJsonArray("orders"), "sn", Shop.str(r.body(), "sn"));
	}

	/** Applies the change to the member's order when it is in the status asked for (any when null). */
	static Object change(Req r, String status, String refusal, Change change) {
		JsonObject member = r.member();
		if (member == null) {
			return Req.reply("12");
		}
		JsonObject o = order(r, member);
		if (o == null) {
			return Req.reply("4", "订单不存在");
		}
		if (status != null && !status.equals(Shop.str(o, "status"))) {
			return Req.reply("8", refusal);
		}
		Orders.withAmounts(r.shop, member, o);
		change.apply(member, o);
		return Req.reply("0");
	}

	/** The member's orders, newest first, of the status asked for (all when none), one page of them. */
	static Object list(Req r) {
		JsonObject member = r.member();
		if (member == null) {
			return Req.reply("12");
		}
		String status = r.str("status");
		List<JsonObject> found = new ArrayList<>();
		for (JsonElement e : member.getAsJsonArray("orders")) {
			if (status == null || status.equals(Shop.str(e.getAsJsonObject(), "status"))) {
				found.add(e.getAsJsonObject());
			}
		}
		found.sort((a, b) -> Long.compare(b.get("createTime").getAsLong(), a.get("createTime").getAsLong()));
		int number = r.json.has("pageNumber") ? r.json.get("pageNumber").getAsInt() : 1;
		int size = r.json.has("pageSize") ? r.json.get("pageSize").getAsInt() : 10;
		JsonObject reply = new JsonObject();
		reply.addProperty("pageNumber", number);
		reply.addProperty("totalPages", Math.max(1, (found.size() + size - 1) / size));
		JsonArray orders = new JsonArray();
		for (int i = Math.max(0, (number - 1) * size); i < Math.min(found.size(), number * size); i++) {
			JsonObject o = Orders.withAmounts(r.shop, member, found.get(i)), row = new JsonObject();
			row.addProperty("sn", Shop.str(o, "sn"));
			row.addProperty("status", Shop.str(o, "status"));
			row.addProperty("orderAmount", Shop.str(o, "orderAmount"));
			row.add("createTime", o.get("createTime"));
			row.add("orderItems", items(r, o, false));
			orders.add(row);
		}
		reply.add("orders", orders);
		return reply;
	}

	/** The order's items with their goods' name and image; for the details also goods id, quantity, price, specs. */
	static JsonArray items(Req r, JsonObject order, boolean details) {
		JsonArray out = new JsonArray();
		for (JsonElement e : order.getAsJsonArray("items")) {
			JsonObject item = e.getAsJsonObject(), row = new JsonObject();
			String productId = Shop.str(item, "productId");
			JsonObject goods = r.shop.goodsOfProduct(productId);
			row.addProperty("goodsName", Shop.str(goods, "name"));
			row.addProperty("image", r.image(goods.getAsJsonArray("images").get(0).getAsString()));
			if (details) {
				row.addProperty("goodsId", Shop.str(goods, "id"));
				row.add("quantity", item.get("quantity"));
				row.addProperty("price", Shop.str(item, "price"));
				List<String> ids = Shop.strings(r.shop.product(productId), "specificationIds");
				JsonArray specs = new JsonArray();
				for (JsonElement s : goods.getAsJsonArray("specifications")) {
					for (JsonElement entry : s.getAsJsonObject().getAsJsonArray("entries")) {
						if (ids.contains(Shop.str(entry.getAsJsonObject(), "id"))) {
							specs.add(Shop.str(entry.getAsJsonObject(), "value"));
						}
					}
				}
				row.add("specifications", specs);
			}
			out.add(row);
		}
		return out;
	}

	/** The member's order with its items, address, method names, coupon name, amounts and shippings. */
	static Object view(Req r) {
		JsonObject member = r.member();
		if (member == null) {
			return Req.reply("12");
		}
		JsonObject o = order(r, member);
		if (o == null) {
			return Req.reply("4", "订单不存在");
		}
		Orders.withAmounts(r.shop, member, o);
		JsonObject d = new JsonObject();
		for (String key : new String[] { "sn", "status", "consignee", "phone", "address", "memo", "invoiceTitle", "tax",
				"productAmount", "freight", "couponDiscount", "orderAmount", "rewardPoint", "amountPaid" }) {
			d.addProperty(key, Shop.str(o, key));
		}
		for (String key : new String[] { "isDelivery", "createTime", "completeTime", "shippings" }) {
			d.add(key, o.get(key));
		}
		d.addProperty("shippingMethodName", Shop.str(Shop.find(r.shop.list("shippingMethods"), "id",
				Shop.str(o, "shippingMethodId")), "name"));
		d.addProperty("paymentMethodName", Shop.str(Shop.find(r.shop.list("paymentMethods"), "id",
				Shop.str(o, "paymentMethodId")), "name"));
		String code = Shop.str(o, "couponCode");
		d.addProperty("couponCodeName", code == null ? null : Shop.str(Orders.coupon(r.shop, member, code), "name"));
		d.addProperty("fee", o.has("fee") ? Shop.str(o, "fee") : "0.00");
		d.addProperty("promotionDiscount", "0.00");
		d.addProperty("exchangePoint", "0");
		d.addProperty("payableAmount", Orders.money(Orders.num(Shop.str(o, "orderAmount"))
				.subtract(Orders.num(Shop.str(o, "amountPaid")))));
		d.add("orderItems", items(r, o, true));
		JsonObject reply = Req.reply("0");
		reply.add("order", d);
		return reply;
	}

	/** Balance, points and the member's coupon codes with their coupons' names; no responseCode on success. */
	static Object property(Req r) {
		JsonObject member = r.member();
		if (member == null) {
			return Req.reply("12");
		}
		JsonObject reply = new JsonObject();
		reply.addProperty("balance", Shop.str(member, "balance"));
		reply.addProperty("point", Shop.str(member, "point"));
		JsonArray codes = new JsonArray();
		for (JsonElement e : member.getAsJsonArray("couponCodes")) {
			JsonObject c = e.getAsJsonObject(), code = new JsonObject();
			code.addProperty("code", Shop.str(c, "code"));
			code.addProperty("name", Shop.str(Orders.coupon(r.shop, member, Shop.str(c, "code")), "name"));
			for (String key : new String[] { "used", "usedDate", "expiredDate" }) {
				code.add(key, c.get(key));
			}
			codes.add(code);
		}
		reply.add("couponCodes", codes);
		return reply;
	}
}

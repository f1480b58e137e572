package shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

/**
 * Part of the shop server stand-in (see ShopServer). Cart endpoints: list, quantity, delete, clear, and the goods an
 * empty cart suggests.
 */
class CartApi {

	static void register(ShopServer s) {
		s.route("api/cart/list.htm", CartApi::list);
		s.route("api/cart/edit.htm", CartApi::edit);
		s.route("api/cart/delete.htm", CartApi::delete);
		s.route("api/cart/clear.htm", (r, member) -> {
			member.add("cart", new JsonArray());
			return Req.reply("0");
		});
		s.route("api/getGoodsMightLike.htm", CartApi::mightLike);
	}

	/** The member's cart items with their goods and product; no responseCode is success. */
	static Object list(Req r, JsonObject member) {
		JsonArray cart = member.getAsJsonArray("cart"), priced = orderItems(r.shop, member), items = new JsonArray();
		for (int i = 0; i < cart.size(); i++) {
			JsonObject cartItem = cart.get(i).getAsJsonObject(), item = goodsItem(r, priced.get(i).getAsJsonObject());
			item.add("id", cartItem.get("id"));
			item.add("stock", r.shop.product(Shop.str(cartItem, "productId")).get("stock"));
			items.add(item);
		}
		JsonObject reply = new JsonObject();
		reply.add("cartItems", items);
		return reply;
	}

	/** An item {productId, quantity, price} as the cart and order screens show it, with goods and specifications. */
	static JsonObject goodsItem(Req r, JsonObject item) {
		String productId = Shop.str(item, "productId");
		JsonObject goods = r.shop.goodsOfProduct(productId), row = Shop.copy(item, new JsonObject(), "price", "quantity");
		row.addProperty("goodsId", Shop.str(goods, "id"));
		row.addProperty("goodsName", Shop.str(goods, "name"));
		row.addProperty("image", r.image(goods));
		row.add("specifications", specifications(goods, r.shop.product(productId)));
		return row;
	}

	/** The values of the product's specification entries, in the goods' specification order. */
	static JsonArray specifications(JsonObject goods, JsonObject product) {
		List<String> ids = Shop.strings(product, "specificationIds");
		JsonArray values = new JsonArray();
		for (JsonElement spec : goods.getAsJsonArray("specifications")) {
			for (JsonElement entry : spec.getAsJsonObject().getAsJsonArray("entries")) {
				if (ids.contains(Shop.str(entry.getAsJsonObject(), "id"))) {
					values.add(Shop.str(entry.getAsJsonObject(), "value"));
				}
			}
		}
		return values;
	}

	/** Sets a cart item's quantity, 1 up to its product's stock. */
	static Object edit(Req r, JsonObject member) {
		JsonObject body = r.body();
		JsonObject item = Shop.find(member.getAsJsonArray("cart"), "id", Shop.str(body, "cartItemId"));
		if (item == null) {
			return Req.reply("4", "购物车中没有该商品");
		}
		int quantity = body.get("quantity").getAsInt();
		if (quantity < 1) {
			return Req.reply("4", "购买数量不正确");
		}
		if (quantity > r.shop.product(Shop.str(item, "productId")).get("stock").getAsInt()) {
			return Req.reply("8", "库存不足");
		}
		item.addProperty("quantity", quantity);
		return Req.reply("0");
	}

	/** Removes the items whose ids the body lists; the app's org.json sends the list as the text "[1, 2]". */
	static Object delete(Req r, JsonObject member) {
		List<String> ids = new ArrayList<>();
		for (String id : String.valueOf(Shop.str(r.body(), "cartItemIds")).replaceAll("[\\[\\]\"]", "").split(",")) {
			ids.add(id.trim());
		}
		JsonArray cart = member.getAsJsonArray("cart"), kept = new JsonArray();
		for (JsonElement e : cart) {
			if (!ids.contains(Shop.str(e.getAsJsonObject(), "id"))) {
				kept.add(e);
			}
		}
		member.add("cart", kept);
		return Req.reply("0");
	}

	/** The best sellers that are in stock, six of them (the request carries no member). */
	static Object mightLike(Req r) {
		List<JsonObject> goods = new ArrayList<>();
		for (JsonElement e : r.shop.list("goods")) {
			if (r.shop.defaultProduct(e.getAsJsonObject()).get("stock").getAsInt() > 0) {
				goods.add(e.getAsJsonObject());
			}
		}
		goods.sort((a, b) -> b.get("sales").getAsInt() - a.get("sales").getAsInt());
		JsonArray list = new JsonArray();
		for (JsonObject g : goods.subList(0, Math.min(6, goods.size()))) {
			list.add(CoreApi.summary(r, g));
		}
		JsonObject reply = new JsonObject();
		reply.add("goods", list);
		return reply;
	}

	/** Adds the quantity to the cart's item of the product, a new item when the cart has none. */
	static void add(JsonArray cart, String productId, int quantity) {
		JsonObject item = Shop.find(cart, "productId", productId);
		if (item == null) {
			item = new JsonObject();
			item.addProperty("id", Shop.nextId(cart));
			item.addProperty("productId", productId);
			item.addProperty("quantity", 0);
			cart.add(item);
		}
		item.addProperty("quantity", item.get("quantity").getAsInt() + quantity);
	}

	/** The cart as order items [{productId, quantity, price}] at the products' current prices. */
	static JsonArray orderItems(Shop shop, JsonObject member) {
		JsonArray items = new JsonArray();
		for (JsonElement e : member.getAsJsonArray("cart")) {
			JsonObject item = new JsonObject();
			String productId = Shop.str(e.getAsJsonObject(), "productId");
			item.addProperty("productId", productId);
			item.addProperty("quantity", e.getAsJsonObject().get("quantity").getAsInt());
			item.addProperty("price", Shop.str(shop.product(productId), "price"));
			items.add(item);
		}
		return items;
	}

	/** A token that stands for the cart's current contents: the MD5 of its items. */
	static String token(JsonObject member) {
		return md5(member.getAsJsonArray("cart").toString());
	}

	static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, digest));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}

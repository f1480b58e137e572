package shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Part of the shop server stand-in (see ShopServer). Goods endpoints: lists and search, details, add to cart and
 * cart quantity, favourites.
 */
class GoodsApi {

	static void register(ShopServer s) {
		s.route("api/goods/list.htm", GoodsApi::list);
		s.route("api/goods/search.htm", GoodsApi::list);
		s.route("api/goods/details.htm", GoodsApi::details);
		s.route("api/cart/add.htm", GoodsApi::addToCart);
		s.route("api/cart/quantity.htm", (r, member) -> {
			JsonObject reply = new JsonObject();
			int quantity = 0;
			for (JsonElement item : member.getAsJsonArray("cart")) {
				quantity += item.getAsJsonObject().get("quantity").getAsInt();
			}
			reply.addProperty("quantity", String.valueOf(quantity));
			return reply;
		});
		s.route("api/member/favorite/add.htm", GoodsApi::addFavorite);
		s.route("api/member/favorite/list.htm", GoodsApi::favorites);
		s.route("api/member/favorite/delete.htm", GoodsApi::deleteFavorite);
		// The page each goods' url links to (goods/<id>.htm): its introduction.
		s.route("goods/", r -> Shop.str(r.shop.goods(r.path.replaceAll("\\D", "")), "introduction"));
	}

	/**
	 * Goods of the category (and those below it), tag and keyword (name, caption or brand name) asked for, narrowed by
	 * brand, price range of the default product and attributes, sorted by orderType, one page of them. The brands,
	 * categories and attributes to filter by come from all the goods of that category, tag and keyword.
	 */
	static Object list(Req r) {
		Set<String> categories = null;
		if (r.str("productCategoryId") != null) {
			categories = new LinkedHashSet<>();
			below(category(r.shop.list("categories"), r.str("productCategoryId")), categories);
		}
		String tagId = r.str("tagId"), keyword = r.str("keyword");
		List<JsonObject> scope = new ArrayList<>(), found = new ArrayList<>();
		for (JsonElement e : r.shop.list("goods")) {
			JsonObject g = e.getAsJsonObject();
			JsonObject brand = Shop.find(r.shop.list("brands"), "id", Shop.str(g, "brandId"));
			if ((categories == null || categories.contains(Shop.str(g, "categoryId")))
					&& (tagId == null || Shop.strings(g, "tagIds").contains(tagId))
					&& (keyword == null || Shop.str(g, "name").contains(keyword) || Shop.str(g, "caption").contains(keyword)
							|| Shop.str(brand, "name").contains(keyword))) {
				scope.add(g);
				if (narrowed(r, g)) {
					found.add(g);
				}
			}
		}
		found.sort(order(r, r.str("orderType")));
		JsonObject reply = Req.page(r.json, found, "goodsList", g -> CoreApi.summary(r, g));
		JsonArray brands = new JsonArray(), productCategories = new JsonArray();
		JsonObject attributeMap = new JsonObject();
		for (JsonElement b : r.shop.list("brands")) {
			if (scope.stream().anyMatch(g -> Shop.str(b.getAsJsonObject(), "id").equals(Shop.str(g, "brandId")))) {
				brands.add(Shop.copy(b.getAsJsonObject(), new JsonObject(), "id", "name"));
			}
		}
		Set<String> categoryIds = new LinkedHashSet<>();
		for (JsonObject g : scope) {
			if (categoryIds.add(Shop.str(g, "categoryId"))) {
				JsonObject category = category(r.shop.list("categories"), Shop.str(g, "categoryId"));
				productCategories.add(Shop.copy(category, new JsonObject(), "id", "name"));
			}
			for (Map.Entry<String, JsonElement> a : g.getAsJsonObject("attributes").entrySet()) {
				if (!attributeMap.has(a.getKey())) {
					JsonObject attribute = new JsonObject();
					attribute.addProperty("name", Shop.str(r.shop.data.getAsJsonObject("attributeNames"), a.getKey()));
					attribute.add("options", new JsonArray());
					attributeMap.add(a.getKey(), attribute);
				}
				JsonArray options = attributeMap.getAsJsonObject(a.getKey()).getAsJsonArray("options");
				if (!options.contains(a.getValue())) {
					options.add(a.getValue());
				}
			}
		}
		reply.add("brands", brands);
		reply.add("productCategories", productCategories);
		reply.add("attributeMap", attributeMap);
		return reply;
	}

	/** Whether the goods has the brand, default product price (empty bounds are open) and attributes asked for. */
	private static boolean narrowed(Req r, JsonObject g) {
		String brandId = r.str("brandId"), start = r.str("startPrice"), end = r.str("endPrice");
		double price = price(r, g);
		if (brandId != null && !brandId.equals(Shop.str(g, "brandId"))
				|| start != null && !start.isEmpty() && price < Double.parseDouble(start)
				|| end != null && !end.isEmpty() && price > Double.parseDouble(end)) {
			return false;
		}
		JsonObject attributes = r.json.has("attributes") ? r.json.getAsJsonObject("attributes") : new JsonObject();
		for (Map.Entry<String, JsonElement> a : attributes.entrySet()) {
			if (!a.getValue().isJsonNull() && !a.getValue().getAsString().equals(Shop.str(g.getAsJsonObject("attributes"), a.getKey()))) {
				return false;
			}
		}
		return true;
	}

	private static Comparator<JsonObject> order(Req r, String orderType) {
		switch (orderType == null ? "topDesc" : orderType) {
		case "priceAsc":
			return Comparator.comparingDouble(g -> price(r, g));
		case "priceDesc":
			return Comparator.comparingDouble((JsonObject g) -> -price(r, g));
		case "salesDesc":
			return Comparator.comparingDouble(g -> -g.get("sales").getAsDouble());
		case "scoreDesc":
			return Comparator.comparingDouble(g -> -g.get("scoreRate").getAsDouble());
		case "dateDesc":
			return Comparator.comparingDouble(g -> -g.get("createDate").getAsDouble());
		default:
			return Comparator.comparingDouble(g -> -g.get("top").getAsDouble());
		}
	}

	private static double price(Req r, JsonObject goods) {
		return r.shop.defaultProduct(goods).get("price").getAsDouble();
	}

	/** The goods whose id is the whole request body, with its products, specifications and parameters. */
	static Object details(Req r) {
		JsonObject g = r.shop.goods(r.text.trim());
		if (g == null) {
			return Req.reply("4", "商品不存在");
		}
		JsonObject d = Shop.copy(g, new JsonObject(), "name", "caption", "unit", "sn", "sales", "introduction");
		Shop.copy(r.shop.defaultProduct(g), d, "price", "marketPrice");
		d.addProperty("productCategory", Shop.str(category(r.shop.list("categories"), Shop.str(g, "categoryId")), "name"));
		d.addProperty("url", r.url("goods/" + Shop.str(g, "id") + ".htm"));
		JsonArray images = new JsonArray();
		for (String image : Shop.strings(g, "images")) {
			images.add(r.image(image));
		}
		d.add("image", images.get(0));
		d.add("productImages", images);
		d.add("promotions", g.get("promotions"));
		d.add("specificationItems", g.get("specifications"));
		JsonArray products = new JsonArray();
		int n = 0;
		for (JsonElement e : g.getAsJsonArray("products")) {
			JsonObject p = e.getAsJsonObject();
			JsonObject product = Shop.copy(p, new JsonObject(), "id", "price", "marketPrice", "rewardPoint", "stock",
					"isDefault");
			product.addProperty("specificationId", String.join("-", Shop.strings(p, "specificationIds")));
			product.addProperty("sn", Shop.str(g, "sn") + "-" + ++n);
			products.add(product);
		}
		d.add("products", products);
		d.add("parameterValues", g.get("parameters"));
		return d;
	}

	/** Adds the quantity of the product to the member's cart: 1 up to the stock, with what the cart holds already. */
	static Object addToCart(Req r, JsonObject member) {
		JsonObject body = r.body();
		String productId = Shop.str(body, "productId");
		JsonObject product = r.shop.product(productId);
		if (product == null) {
			return Req.reply("4", "商品不存在");
		}
		int quantity = body.get("quantity").getAsInt(), stock = product.get("stock").getAsInt();
		if (quantity < 1) {
			return Req.reply("4", "购买数量不正确");
		}
		JsonArray cart = member.getAsJsonArray("cart");
		JsonObject item = Shop.find(cart, "productId", productId);
		int had = item == null ? 0 : item.get("quantity").getAsInt();
		if (quantity + had > stock) {
			return Req.reply("8", had == 0 ? "库存不足" : "库存不足，购物车中已有" + had + "件");
		}
		CartApi.add(cart, productId, quantity);
		JsonObject reply = Req.reply("0");
		reply.addProperty("message", "已加入购物车");
		return reply;
	}

	static Object addFavorite(Req r, JsonObject member) {
		String goodsId = Shop.str(r.body(), "goodsId");
		if (r.shop.goods(goodsId) == null) {
			return Req.reply("4", "商品不存在");
		}
		if (Shop.strings(member, "favorites").contains(goodsId)) {
			return Req.reply("8", "您已收藏过该商品");
		}
		member.getAsJsonArray("favorites").add(goodsId);
		return Req.reply("0", "收藏成功");
	}

	/** The member's favourite goods, ten a page. */
	static Object favorites(Req r, JsonObject member) {
		List<JsonObject> goods = new ArrayList<>();
		for (String id : Shop.strings(member, "favorites")) {
			goods.add(r.shop.goods(id));
		}
		return Req.page(r.body(), goods, "goodsList", g -> CoreApi.summary(r, g));
	}

	static Object deleteFavorite(Req r, JsonObject member) {
		boolean had = member.getAsJsonArray("favorites").remove(new JsonPrimitive(Shop.str(r.body(), "goodsId")));
		return had ? Req.reply("0") : Req.reply("4", "该商品未收藏");
	}

	/** The category with this id anywhere in the tree, or null. */
	static JsonObject category(JsonArray tree, String id) {
		for (JsonElement e : tree == null ? new JsonArray() : tree) {
			JsonObject c = e.getAsJsonObject();
			JsonObject found = id.equals(Shop.str(c, "id")) ? c : category(c.getAsJsonArray("children"), id);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Collects the ids of the category and all categories below it. */
	private static void below(JsonObject category, Set<String> ids) {
		if (category != null) {
			ids.add(Shop.str(category, "id"));
			for (JsonElement c : category.has("children") ? category.getAsJsonArray("children") : new JsonArray()) {
				below(c.getAsJsonObject(), ids);
			}
		}
	}
}

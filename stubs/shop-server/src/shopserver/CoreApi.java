package shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Base64;

/**
 * Part of the shop server stand-in (see ShopServer). Start-up and home endpoints: version, public key, categories,
 * areas, guide ads, home page, hot terms, contact.
 */
class CoreApi {

	static void register(ShopServer s) {
		s.route("api/checkAndroidVersion.htm", CoreApi::version);
		s.route("api/getPublicKey.htm", r -> {
			JsonObject reply = new JsonObject();
			reply.addProperty("publicKey", Base64.getEncoder().encodeToString(s.publicKey()));
			return reply;
		});
		s.route("api/product_category.htm", CoreApi::categories);
		s.route("api/area.htm", CoreApi::areas);
		s.route("api/guideAD.htm", CoreApi::guide);
		s.route("api/index.htm", CoreApi::home);
		s.route("api/goods/getHotSearch.htm", r -> r.shop.list("hotSearch"));
		s.route("api/getContactInfo.htm", r -> r.shop.data.get("contact"));
	}

	/** "0" with the download URL when the latest version is newer than the one sent. */
	static Object version(Req r) {
		JsonObject app = r.shop.data.getAsJsonObject("app");
		if (compareVersions(Shop.str(app, "latestVersion"), r.str("version")) <= 0) {
			return Req.reply("1");
		}
		JsonObject reply = Req.reply("0");
		reply.addProperty("downloadUrl", r.url(Shop.str(app, "downloadPath")));
		return reply;
	}

	static int compareVersions(String a, String b) {
		String[] x = a.split("\\."), y = b == null ? new String[0] : b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
			if (d != 0) {
				return d;
			}
		}
		return 0;
	}

	/** The category tree with each root's brands; code 1 and no tree when the timestamp sent is not older. */
	static Object categories(Req r) {
		long timestamp = r.shop.data.get("categoryTimestamp").getAsLong();
		if (r.json.has("timestamp") && r.json.get("timestamp").getAsLong() >= timestamp) {
			return Req.reply("1");
		}
		JsonObject reply = Req.reply("0");
		reply.addProperty("timestamp", timestamp);
		JsonArray roots = new JsonArray();
		int grade = 1;
		for (JsonElement e : r.shop.list("categories")) {
			JsonObject category = e.getAsJsonObject();
			JsonObject productCategory = new JsonObject();
			productCategory.addProperty("name", Shop.str(category, "name"));
			productCategory.addProperty("image", r.image(Shop.str(category, "image")));
			productCategory.add("children", children(r, category.getAsJsonArray("children")));
			grade = Math.max(grade, depth(category));
			JsonArray brands = new JsonArray();
			for (JsonElement id : category.getAsJsonArray("brandIds")) {
				JsonObject brand = Shop.find(r.shop.list("brands"), "id", id.getAsString());
				JsonObject b = new JsonObject();
				b.addProperty("id", Shop.str(brand, "id"));
				b.addProperty("logo", r.image(Shop.str(brand, "logo")));
				brands.add(b);
			}
			JsonObject root = new JsonObject();
			root.add("productCategory", productCategory);
			root.add("allBrands", brands);
			roots.add(root);
		}
		reply.addProperty("categoryGrade", grade);
		reply.add("rootProductCategories", roots);
		return reply;
	}

	private static JsonArray children(Req r, JsonArray categories) {
		JsonArray out = new JsonArray();
		if (categories != null) {
			for (JsonElement e : categories) {
				JsonObject c = e.getAsJsonObject(), child = new JsonObject();
				child.addProperty("id", Shop.str(c, "id"));
				child.addProperty("name", Shop.str(c, "name"));
				child.addProperty("image", r.image(Shop.str(c, "image")));
				child.add("children", children(r, c.getAsJsonArray("children")));
				out.add(child);
			}
		}
		return out;
	}

	private static int depth(JsonObject category) {
		int depth = 0;
		JsonArray children = category.getAsJsonArray("children");
		if (children != null) {
			for (JsonElement e : children) {
				depth = Math.max(depth, depth(e.getAsJsonObject()));
			}
		}
		return depth + 1;
	}

	/** Provinces, cities and districts; code 1 and no areas when the timestamp sent is not older. */
	static Object areas(Req r) {
		String timestamp = Shop.str(r.shop.data, "areaTimestamp");
		String sent = r.str("timestamp");
		if (sent != null && Long.parseLong(sent) >= Long.parseLong(timestamp)) {
			return Req.reply("1");
		}
		JsonObject reply = Req.reply("0");
		reply.addProperty("timestamp", timestamp);
		reply.add("rootArea", r.shop.list("areas"));
		return reply;
	}

	/** The guide ads with their image URLs; code 1 when the client already has this timestamp. */
	static Object guide(Req r) {
		JsonObject guide = r.shop.data.getAsJsonObject("guide");
		String timestamp = Shop.str(guide, "timestamp");
		if (timestamp.equals(r.str("timestamp"))) {
			return Req.reply("1");
		}
		JsonArray ads = new JsonArray();
		for (JsonElement e : guide.getAsJsonArray("ads")) {
			JsonObject ad = new JsonObject();
			ad.add("order", e.getAsJsonObject().get("order"));
			ad.addProperty("imgPath", r.image(Shop.str(e.getAsJsonObject(), "image")));
			ads.add(ad);
		}
		JsonObject reply = Req.reply("0");
		reply.addProperty("timestamp", timestamp);
		reply.add("guideAD", ads);
		return reply;
	}

	static Object home(Req r) {
		JsonObject home = r.shop.data.getAsJsonObject("home");
		JsonObject reply = new JsonObject();
		for (String key : new String[] { "sliderAd", "singleAd", "hotAd" }) {
			reply.add(key, ads(r, home.getAsJsonArray(key)));
		}
		JsonObject recommend = new JsonObject();
		recommend.addProperty("tagId", Shop.str(home, "recommendTagId"));
		recommend.add("goods", tagged(r, Shop.str(home, "recommendTagId"), 6));
		reply.add("recommendGoods", recommend);
		JsonArray floors = new JsonArray();
		for (JsonElement e : home.getAsJsonArray("floors")) {
			JsonObject f = e.getAsJsonObject(), floor = new JsonObject();
			floor.addProperty("description", Shop.str(f, "description"));
			floor.addProperty("tagId", Shop.str(f, "tagId"));
			floor.add("goods", tagged(r, Shop.str(f, "tagId"), 6));
			floor.add("adImage", ads(r, f.getAsJsonArray("adImage")));
			floors.add(floor);
		}
		reply.add("goodsFloor", floors);
		return reply;
	}

	private static JsonArray ads(Req r, JsonArray list) {
		JsonArray out = new JsonArray();
		for (JsonElement e : list) {
			JsonObject a = e.getAsJsonObject(), ad = new JsonObject();
			ad.addProperty("imgPath", r.image(Shop.str(a, "image")));
			ad.addProperty("urlId", Shop.str(a, "urlId"));
			ad.addProperty("urlType", Shop.str(a, "urlType"));
			out.add(ad);
		}
		return out;
	}

	/** Summaries of up to max goods carrying this tag. */
	private static JsonArray tagged(Req r, String tagId, int max) {
		JsonArray out = new JsonArray();
		for (JsonElement e : r.shop.list("goods")) {
			JsonObject goods = e.getAsJsonObject();
			if (out.size() < max && Shop.strings(goods, "tagIds").contains(tagId)) {
				out.add(summary(r, goods));
			}
		}
		return out;
	}

	/** Goods as the lists show them: id, image, name, prices of the default product, score and tag names. */
	static JsonObject summary(Req r, JsonObject goods) {
		JsonObject product = r.shop.defaultProduct(goods);
		JsonObject s = new JsonObject();
		s.addProperty("id", Shop.str(goods, "id"));
		s.addProperty("image", r.image(goods));
		s.addProperty("name", Shop.str(goods, "name"));
		s.addProperty("price", Shop.str(product, "price"));
		s.addProperty("marketPrice", Shop.str(product, "marketPrice"));
		s.add("scoreCount", goods.get("scoreCount"));
		s.addProperty("scoreRate", Shop.str(goods, "scoreRate"));
		JsonArray tags = new JsonArray();
		for (String id : Shop.strings(goods, "tagIds")) {
			tags.add(Shop.str(Shop.find(r.shop.list("tags"), "id", id), "name"));
		}
		s.add("tags", tags);
		return s;
	}
}

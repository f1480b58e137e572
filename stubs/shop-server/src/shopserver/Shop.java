package shopserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the shop server stand-in (see ShopServer). The shop's data in memory, as loaded from the data file, with
 * the lookups the endpoints share.
 */
public class Shop {
	static final Gson GSON = new Gson();

	/** The whole data file; endpoints read and change it in place. */
	public final JsonObject data;
	/** Phone number -> the last SMS token sent to it. */
	final Map<String, String> sms = new HashMap<>();

	private Shop(JsonObject data) {
		this.data = data;
	}

	static Shop load(String file) throws IOException {
		String text = new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8);
		return new Shop(JsonParser.parseString(text).getAsJsonObject());
	}

	static String str(JsonObject o, String key) {
		JsonElement e = o == null ? null : o.get(key);
		return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	JsonArray list(String key) {
		return data.getAsJsonArray(key);
	}

	/** The element of a list whose field equals the value, or null. */
	static JsonObject find(JsonArray list, String field, String value) {
		if (list != null && value != null) {
			for (JsonElement e : list) {
				if (value.equals(str(e.getAsJsonObject(), field))) {
					return e.getAsJsonObject();
				}
			}
		}
		return null;
	}

	JsonObject member(String id) {
		return find(list("members"), "id", id);
	}

	JsonObject goods(String id) {
		return find(list("goods"), "id", id);
	}

	/** The product with this id, of whichever goods. */
	JsonObject product(String id) {
		for (JsonElement goods : list("goods")) {
			JsonObject found = find(goods.getAsJsonObject().getAsJsonArray("products"), "id", id);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The goods that holds the product with this id, or null. */
	JsonObject goodsOfProduct(String productId) {
		for (JsonElement goods : list("goods")) {
			if (find(goods.getAsJsonObject().getAsJsonArray("products"), "id", productId) != null) {
				return goods.getAsJsonObject();
			}
		}
		return null;
	}

	/** The goods' product marked isDefault, or its first. */
	JsonObject defaultProduct(JsonObject goods) {
		JsonArray products = goods.getAsJsonArray("products");
		JsonObject found = find(products, "isDefault", "true");
		return found != null ? found : products.get(0).getAsJsonObject();
	}

	/** Copies the fields from one object to another (a missing one as null); returns the other. */
	static JsonObject copy(JsonObject from, JsonObject to, String... keys) {
		for (String key : keys) {
			to.add(key, from.get(key));
		}
		return to;
	}

	/** One more than the largest id in the list, for a new element. */
	static String nextId(JsonArray list) {
		int id = 0;
		for (JsonElement e : list) {
			id = Math.max(id, e.getAsJsonObject().get("id").getAsInt());
		}
		return String.valueOf(id + 1);
	}

	/** A list of strings held in a field, or an empty list. */
	static List<String> strings(JsonObject o, String key) {
		List<String> out = new ArrayList<>();
		if (o.has(key) && o.get(key).isJsonArray()) {
			for (JsonElement e : o.getAsJsonArray(key)) {
				out.add(e.getAsString());
			}
		}
		return out;
	}
}

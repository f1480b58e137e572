package shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.function.Function;

import javax.crypto.Cipher;

/**
 * Part of the shop server stand-in (see ShopServer). One request to the shop server: its path, its text, the JSON
 * object in it, and what the endpoints ask of it.
 */
public class Req {
	final ShopServer server;
	final Shop shop;
	final String path;
	/** The request body as sent (some endpoints take a bare value, such as a phone number or a goods id). */
	final String text;
	/** The body parsed as a JSON object, or an empty object when it is not one. */
	final JsonObject json;
	private final String host;

	Req(ShopServer server, String path, String text, String host) {
		this.server = server;
		this.shop = server.shop;
		this.path = path;
		this.text = text;
		this.host = host == null ? "127.0.0.1:" + server.port() : host;
		JsonObject parsed = new JsonObject();
		try {
			JsonElement element = JsonParser.parseString(text);
			if (element.isJsonObject()) {
				parsed = element.getAsJsonObject();
			}
		} catch (RuntimeException notJson) {
			// a bare value
		}
		this.json = parsed;
	}

	/** A plain string field of the request, or null. */
	String str(String key) {
		return Shop.str(json, key);
	}

	/** The RSA-encrypted, Base64-encoded text in this field, decrypted, or null when absent or unreadable. */
	String plain(String field) {
		String value = str(field);
		if (value == null || value.isEmpty()) {
			return null;
		}
		try {
			byte[] data = Base64.getMimeDecoder().decode(value);
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.DECRYPT_MODE, server.keys.getPrivate());
			int block = 128;
			ByteArrayOutputStream plain = new ByteArrayOutputStream();
			for (int i = 0; i < data.length; i += block) {
				plain.write(cipher.doFinal(data, i, Math.min(block, data.length - i)));
			}
			return new String(plain.toByteArray(), StandardCharsets.UTF_8);
		} catch (Exception e) {
			ShopServer.LOG.warning("cannot decrypt " + field + ": " + e);
			return null;
		}
	}

	/** The RSA-encrypted, Base64-encoded JSON object in this field, decrypted, or null. */
	JsonObject decrypt(String field) {
		String plain = plain(field);
		return plain == null ? null : JsonParser.parseString(plain).getAsJsonObject();
	}

	JsonObject body() {
		return decrypt("body");
	}

	/** The member whose userid and token the encrypted body carries, or null when they match no logged-in member. */
	JsonObject member() {
		JsonObject body = body();
		if (body == null) {
			return null;
		}
		JsonObject member = shop.member(Shop.str(body, "userid"));
		String token = Shop.str(body, "token");
		return member != null && token != null && token.equals(Shop.str(member, "token")) ? member : null;
	}

	/** The absolute URL of a path on this server, as the client reached it. */
	String url(String path) {
		return "http://" + host + "/" + path;
	}

	/** The URL of a placeholder image that this server serves. */
	String image(String name) {
		return name == null ? null : url("images/" + name + ".png");
	}

	/** The URL of the goods' first image. */
	String image(JsonObject goods) {
		return image(goods.getAsJsonArray("images").get(0).getAsString());
	}

	/**
	 * The page that the request's pageNumber and pageSize (10 when not sent) ask for: pageNumber, totalPages and the
	 * page's rows under the key.
	 */
	static JsonObject page(JsonObject request, List<JsonObject> all, String key, Function<JsonObject, JsonElement> row) {
		int number = request.get("pageNumber").getAsInt();
		int size = request.has("pageSize") ? request.get("pageSize").getAsInt() : 10;
		JsonObject reply = new JsonObject();
		reply.addProperty("pageNumber", number);
		reply.addProperty("totalPages", Math.max(1, (all.size() + size - 1) / size));
		JsonArray rows = new JsonArray();
		for (int i = Math.max(0, (number - 1) * size); i < Math.min(all.size(), number * size); i++) {
			rows.add(row.apply(all.get(i)));
		}
		reply.add(key, rows);
		return reply;
	}

	static JsonObject reply(String code) {
		JsonObject reply = new JsonObject();
		reply.addProperty("responseCode", code);
		return reply;
	}

	static JsonObject reply(String code, String reason) {
		JsonObject reply = reply(code);
		reply.addProperty("reason", reason);
		return reply;
	}
}

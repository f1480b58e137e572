package shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/** Part of the shop server stand-in (see ShopServer). Receiver address endpoints: list, view, save, delete. */
class AddressApi {

	static void register(ShopServer s) {
		s.route("api/receiver/list.htm", AddressApi::list);
		s.route("api/receiver/view.htm", AddressApi::view);
		s.route("api/receiver/save_receiver.htm", AddressApi::save);
		s.route("api/receiver/delete.htm", AddressApi::delete);
	}

	/** The member's receivers, each with the names of its area and the area's ancestors joined. */
	static Object list(Req r, JsonObject member) {
		JsonArray receivers = new JsonArray();
		for (JsonElement e : member.getAsJsonArray("receivers")) {
			JsonObject receiver = e.getAsJsonObject();
			JsonObject out = Shop.copy(receiver, new JsonObject(), "id", "consignee", "phone", "zipCode", "address",
					"isDefault");
			out.addProperty("areaName", areaName(r.shop, Shop.str(receiver, "areaId")));
			receivers.add(out);
		}
		JsonObject reply = Req.reply("0");
		reply.add("receivers", receivers);
		return reply;
	}

	/** One receiver with its area grade and the path of {id: area value, name} from the province down. */
	static Object view(Req r, JsonObject member) {
		JsonObject receiver = receiver(r, member);
		if (receiver == null) {
			return Req.reply("8", "收货地址不存在");
		}
		JsonObject out = Shop.copy(receiver, new JsonObject(), "consignee", "phone", "address", "zipCode", "isDefault");
		JsonArray tree = new JsonArray();
		for (JsonObject area : areaPath(r.shop, Shop.str(receiver, "areaId"))) {
			JsonObject node = new JsonObject();
			node.addProperty("id", Shop.str(area, "value"));
			node.addProperty("name", Shop.str(area, "name"));
			tree.add(node);
		}
		out.addProperty("areaGrade", String.valueOf(tree.size()));
		out.add("areaTree", tree);
		JsonObject reply = Req.reply("0");
		reply.add("receiver", out);
		return reply;
	}

	/** Adds a receiver, or changes the one the body's receiverId names; a default one clears the others' flag. */
	static Object save(Req r, JsonObject member) {
		JsonArray receivers = member.getAsJsonArray("receivers");
		JsonObject receiver;
		if (Shop.str(r.body(), "receiverId") != null) {
			receiver = receiver(r, member);
			if (receiver == null) {
				return Req.reply("8", "收货地址不存在");
			}
		} else {
			receiver = new JsonObject();
			receiver.addProperty("id", Shop.nextId(receivers));
			receivers.add(receiver);
		}
		boolean isDefault = "true".equals(r.str("isDefault"));
		if (isDefault) {
			for (JsonElement e : receivers) {
				e.getAsJsonObject().addProperty("isDefault", false);
			}
		}
		Shop.copy(r.json, receiver, "consignee", "phone", "areaId", "address", "zipCode").addProperty("isDefault", isDefault);
		return Req.reply("0");
	}

	static Object delete(Req r, JsonObject member) {
		JsonObject receiver = receiver(r, member);
		if (receiver == null) {
			return Req.reply("8", "收货地址不存在");
		}
		member.getAsJsonArray("receivers").remove(receiver);
		return Req.reply("0");
	}

	/** The member's receiver that the encrypted body's receiverId names, or null. */
	private static JsonObject receiver(Req r, JsonObject member) {
		return Shop.find(member.getAsJsonArray("receivers"), "id", Shop.str(r.body(), "receiverId"));
	}

	/** The names of the area and its ancestors, province first, joined. */
	static String areaName(Shop shop, String areaId) {
		StringBuilder name = new StringBuilder();
		for (JsonObject area : areaPath(shop, areaId)) {
			name.append(Shop.str(area, "name"));
		}
		return name.toString();
	}

	/** The areas from the province down to the one with this value; empty when none has it. */
	static List<JsonObject> areaPath(Shop shop, String areaId) {
		List<JsonObject> path = new ArrayList<>();
		findArea(shop.list("areas"), areaId, path);
		return path;
	}

	private static boolean findArea(JsonArray areas, String value, List<JsonObject> path) {
		for (JsonElement e : areas == null ? new JsonArray() : areas) {
			JsonObject area = e.getAsJsonObject();
			path.add(area);
			if (Shop.str(area, "value").equals(value) || findArea(area.getAsJsonArray("children"), value, path)) {
				return true;
			}
			path.remove(path.size() - 1);
		}
		return false;
	}
}

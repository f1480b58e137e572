package shopserver;

import com.google.gson.JsonObject;

import java.util.UUID;

/** Member endpoints: login, registration, SMS tokens, passwords, profile, member centre. */
class MemberApi {

	static void register(ShopServer s) {
		s.route("api/member/logon.htm", MemberApi::logon);
	}

	/** Checks the encrypted user name and password; wrong passwords count up to the lock. */
	static Object logon(Req r) {
		JsonObject body = r.body();
		JsonObject member = body == null ? null : Shop.find(r.shop.list("members"), "username", Shop.str(body, "username"));
		JsonObject reply = Req.reply("8");
		if (member == null) {
			reply.addProperty("reasonCode", "5");
			return reply;
		}
		int limit = r.shop.data.get("lockCountLimit").getAsInt();
		int failures = member.get("loginFailureCount").getAsInt();
		if (failures >= limit) {
			reply.addProperty("reasonCode", "3");
			return reply;
		}
		if (!Shop.str(member, "password").equals(Shop.str(body, "password"))) {
			member.addProperty("loginFailureCount", ++failures);
			reply.addProperty("reasonCode", failures >= limit ? "3" : "2");
			reply.addProperty("loginFailureCount", failures);
			reply.addProperty("lockCountLimit", limit);
			return reply;
		}
		member.addProperty("loginFailureCount", 0);
		return session(member);
	}

	/** Starts a new session for the member (the old token stops working) and returns it as the login reply. */
	static JsonObject session(JsonObject member) {
		member.addProperty("token", UUID.randomUUID().toString().replace("-", ""));
		member.addProperty("timestamp", String.valueOf(System.currentTimeMillis()));
		JsonObject reply = Req.reply("0");
		reply.addProperty("userId", Shop.str(member, "id"));
		reply.addProperty("username", Shop.str(member, "username"));
		reply.addProperty("timestamp", Shop.str(member, "timestamp"));
		reply.addProperty("token", Shop.str(member, "token"));
		return reply;
	}
}

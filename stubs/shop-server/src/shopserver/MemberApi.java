package shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Random;
import java.util.UUID;

/**
 * Part of the shop server stand-in (see ShopServer). Member endpoints: login, registration, SMS tokens, passwords,
 * profile, member centre.
 */
class MemberApi {
	private static final Random RANDOM = new Random();

	static void register(ShopServer s) {
		s.route("api/member/logon.htm", MemberApi::logon);
		s.route("api/member/check_mobile.htm", r -> String.valueOf(byMobile(r, r.text.trim()) == null));
		s.route("api/member/sendSmsToken.htm", r -> {
			sendToken(r, r.text.trim());
			return "true";
		});
		s.route("api/member/register.htm", MemberApi::register);
		s.route("api/member/sendSmsTokenByUserProfile.htm", MemberApi::sendSmsTokenByUserProfile);
		s.route("api/member/checkSmsToken.htm", r -> {
			JsonObject member = r.shop.member(r.str("userid"));
			return member != null && tokenOk(r, Shop.str(member, "mobile"), r.str("smsToken")) ? Req.reply("0")
					: Req.reply("8", "验证码错误");
		});
		s.route("api/member/forgotPassword.htm", MemberApi::forgotPassword);
		s.route("api/member/centerSummary.htm", MemberApi::centerSummary);
		s.route("api/member/profile.htm", MemberApi::profile);
		s.route("api/member/logout.htm", (r, member) -> {
			member.remove("token");
			member.remove("timestamp");
			return Req.reply("0");
		});
		s.route("api/member/update.htm", MemberApi::update);
		s.route("api/member/changeMobile.htm", MemberApi::changeMobile);
		s.route("api/member/changePassword.htm", MemberApi::changePassword);
	}

	/** Checks the encrypted user name and password; wrong passwords count up to the lock. */
	static Object logon(Req r) {
		JsonObject body = r.body();
		JsonObject member = body == null ? null : Shop.find(r.shop.list("members"), "username", Shop.str(body, "username"));
		if (member == null) {
			return refuse("5", null);
		}
		if (locked(r, member)) {
			return refuse("3", null);
		}
		if (!Shop.str(member, "password").equals(Shop.str(body, "password"))) {
			int limit = r.shop.data.get("lockCountLimit").getAsInt();
			int failures = member.get("loginFailureCount").getAsInt() + 1;
			member.addProperty("loginFailureCount", failures);
			JsonObject reply = refuse(failures >= limit ? "3" : "2", null);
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

	static JsonObject byMobile(Req r, String mobile) {
		return Shop.find(r.shop.list("members"), "mobile", mobile);
	}

	static boolean locked(Req r, JsonObject member) {
		return member.get("loginFailureCount").getAsInt() >= r.shop.data.get("lockCountLimit").getAsInt();
	}

	/** Sends a new 6-digit token to the phone. */
	static void sendToken(Req r, String phone) {
		r.server.sendSms(phone, String.format("%06d", RANDOM.nextInt(1000000)));
	}

	/** Whether the token is the last one sent to the phone. */
	static boolean tokenOk(Req r, String phone, String token) {
		return phone != null && token != null && token.equals(r.server.lastSms(phone));
	}

	/** Code 8 with the reasonCode the screens switch on and the reason some of them show. */
	static JsonObject refuse(String reasonCode, String reason) {
		JsonObject reply = Req.reply("8", reason);
		reply.addProperty("reasonCode", reasonCode);
		return reply;
	}

	/** Name and mobile must be free and the token the last one sent to the mobile; logs the new member in. */
	static Object register(Req r) {
		String username = r.str("username"), mobile = r.str("mobile"), password = r.plain("enPassword");
		JsonArray members = r.shop.list("members");
		if (Shop.find(members, "username", username) != null) {
			return refuse("2", null);
		}
		if (byMobile(r, mobile) != null) {
			return refuse("3", null);
		}
		if (r.server.lastSms(mobile) == null) {
			return refuse("1", null);
		}
		if (!tokenOk(r, mobile, r.str("smsToken"))) {
			return refuse("5", null);
		}
		JsonObject member = new JsonObject();
		member.addProperty("id", Shop.nextId(members));
		member.addProperty("username", username);
		member.addProperty("password", password);
		member.addProperty("mobile", mobile);
		member.addProperty("memberRank", "普通会员");
		member.addProperty("balance", "0.00");
		member.addProperty("point", "0");
		member.addProperty("loginFailureCount", 0);
		for (String list : new String[] { "couponCodes", "receivers", "favorites", "cart", "orders" }) {
			member.add(list, new JsonArray());
		}
		members.add(member);
		return session(member);
	}

	/** A token to the bound mobile of the member named by userid (logged in) or username (forgotten password). */
	static Object sendSmsTokenByUserProfile(Req r) {
		String userid = r.str("userid");
		JsonObject member = userid != null && !userid.isEmpty() ? r.shop.member(userid)
				: Shop.find(r.shop.list("members"), "username", r.str("username"));
		if (member == null) {
			return refuse("5", "用户名不存在");
		}
		String mobile = Shop.str(member, "mobile");
		if (mobile == null || mobile.isEmpty()) {
			return refuse("2", "用户未绑定手机号");
		}
		if (locked(r, member)) {
			return refuse("3", "用户已被锁住");
		}
		sendToken(r, mobile);
		JsonObject reply = Req.reply("0");
		reply.addProperty("userid", Shop.str(member, "id"));
		reply.addProperty("mobile", mobile);
		return reply;
	}

	/** Sets the new password when the token is the one sent to the bound mobile, and logs the member in. */
	static Object forgotPassword(Req r) {
		JsonObject body = r.body();
		JsonObject member = body == null ? null : r.shop.member(Shop.str(body, "userid"));
		if (member == null) {
			return Req.reply("4", "用户名不存在");
		}
		if (locked(r, member)) {
			return refuse("3", null);
		}
		if (!tokenOk(r, Shop.str(member, "mobile"), Shop.str(body, "smsToken"))) {
			return Req.reply("4", "验证码错误");
		}
		member.addProperty("password", Shop.str(body, "password"));
		return session(member);
	}

	/** Name, avatar, rank and order counts; no responseCode on success. */
	static Object centerSummary(Req r, JsonObject member) {
		JsonObject reply = Shop.copy(member, new JsonObject(), "nickname", "username", "memberRank");
		reply.addProperty("avatar", r.image(Shop.str(member, "avatar")));
		int pendingPayment = 0, shipped = 0, completed = 0;
		for (JsonElement e : member.getAsJsonArray("orders")) {
			String status = Shop.str(e.getAsJsonObject(), "status");
			pendingPayment += "pendingPayment".equals(status) ? 1 : 0;
			shipped += "shipped".equals(status) ? 1 : 0;
			completed += "completed".equals(status) ? 1 : 0;
		}
		reply.addProperty("pendingPaymentCount", pendingPayment);
		reply.addProperty("pendingReceivedCount", shipped);
		reply.addProperty("completedCount", completed);
		return reply;
	}

	/** The member's profile; no responseCode on success. */
	static Object profile(Req r, JsonObject member) {
		JsonObject reply = Shop.copy(member, new JsonObject(), "username", "nickname", "name", "gender", "mobile", "phone",
				"email");
		reply.addProperty("avatar", r.image(Shop.str(member, "avatar")));
		return reply;
	}

	/** Stores the plain profile fields sent beside the session body; no gender sent means undisclosed. */
	static Object update(Req r, JsonObject member) {
		Shop.copy(r.json, member, "nickname", "name", "gender", "phone", "email");
		return Req.reply("0");
	}

	/** Binds the new mobile when both tokens match and no other member has it. */
	static Object changeMobile(Req r, JsonObject member) {
		JsonObject profile = r.decrypt("profile");
		String mobile = Shop.str(profile, "mobile");
		if (!tokenOk(r, Shop.str(member, "mobile"), Shop.str(profile, "oldSmsToken"))) {
			return Req.reply("8", "原手机验证码错误");
		}
		if (byMobile(r, mobile) != null) {
			return Req.reply("8", "手机号已被注册");
		}
		if (!tokenOk(r, mobile, Shop.str(profile, "newSmsToken"))) {
			return Req.reply("8", "新手机验证码错误");
		}
		member.addProperty("mobile", mobile);
		return Req.reply("0");
	}

	/** Sets the new password when the token and the old password match. */
	static Object changePassword(Req r, JsonObject member) {
		JsonObject profile = r.decrypt("profile");
		if (!tokenOk(r, Shop.str(member, "mobile"), Shop.str(profile, "smsToken"))) {
			return Req.reply("8", "验证码错误");
		}
		if (!Shop.str(member, "password").equals(Shop.str(profile, "oldPassword"))) {
			return Req.reply("8", "原密码错误");
		}
		member.addProperty("password", Shop.str(profile, "newPassword"));
		return Req.reply("0");
	}
}

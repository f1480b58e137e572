package com.ixdetor.clgs_app;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/** Helpers of the account tests: the members' data, wrong tokens, My account. */
abstract class AccountBase extends ShopTest {

	JsonObject member(String username) {
		return find(server.shop.data.getAsJsonArray("members"), "username", username);
	}

	String demo(String field) {
		JsonElement value = member().get(field);
		return value == null || value.isJsonNull() ? null : value.getAsString();
	}

	/** A 6-digit token that is not the one sent. */
	static String wrong(String token) {
		return String.format("%06d", (Integer.parseInt(token) + 1) % 1000000);
	}

	/** Logs the demo member in and opens My account as the member tab does, waiting for the profile. */
	MyAccountActivity account() {
		login();
		MyAccountActivity account = launch(MyAccountActivity.class);
		waitFor("the profile", () -> "demo".equals(text(account, R.id.myaccount_username)));
		return account;
	}
}

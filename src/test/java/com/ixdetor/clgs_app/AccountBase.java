package com.ixdetor.clgs_app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.robolectric.shadows.ShadowToast;

/** Helpers of the account tests: typing, tapping until the toast that follows, the members' data. */
abstract class AccountBase extends ShopTest {

	JsonObject member(String username) {
		for (JsonElement e : server.shop.data.getAsJsonArray("members")) {
			if (username.equals(e.getAsJsonObject().get("username").getAsString())) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	String demo(String field) {
		JsonElement value = member("demo").get(field);
		return value == null || value.isJsonNull() ? null : value.getAsString();
	}

	void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	String text(Activity a, int id) {
		View view = a.findViewById(id);
		return view == null ? null : ((TextView) view).getText().toString();
	}

	/** Taps the view and waits for the toast that follows. */
	void tap(Activity a, int id, String toast) {
		ShadowToast.reset();
		click(a, id);
		waitForToast(toast);
	}

	/** A 6-digit token that is not the one sent. */
	static String wrong(String token) {
		return String.format("%06d", (Integer.parseInt(token) + 1) % 1000000);
	}

	/** Hands the finished screen's result to the screen that started it for a result. */
	void returnResult(Activity caller, Activity finished) {
		assertTrue(finished.isFinishing());
		shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
	}

	/** Logs the demo member in and opens My account as the member tab does, waiting for the profile. */
	MyAccountActivity account() {
		login();
		MyAccountActivity account = launch(MyAccountActivity.class);
		waitFor("the profile", () -> "demo".equals(text(account, R.id.myaccount_username)));
		return account;
	}
}

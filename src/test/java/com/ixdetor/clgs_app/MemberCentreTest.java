/*
 * Logs in, opens the member tab and checks the summary built from the member's server data: the
 * nickname, or the user name when the nickname is empty, the rank, the per-status order counts
 * with their badges, and the avatar. Each row should start its own screen. A stale token must send
 * the user to login, even when the reply lands after the tab was left. A count that falls to zero
 * must hide its badge when the restarted screen reloads.
 */
package com.ixdetor.clgs_app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The member tab: name, avatar, rank, order counts by status, and the screens its rows open. */
public class MemberCentreTest extends ShopTest {

	@Test
	public void theTabShowsTheMemberAndTheOrderCountsAndEachRowOpensItsScreen() throws Exception {
		// Orders 0 and 2 change status before login, so the three badges read 1, 2 and 3 and each
		// badge is checked against a different number.
		JsonArray orders = member().getAsJsonArray("orders");
		orders.get(0).getAsJsonObject().addProperty("status", "canceled");
		orders.get(2).getAsJsonObject().addProperty("status", "completed");
		login();
		TabActivity tabs = launch(TabActivity.class);
		click(tabs, R.id.member);
		// The summary arrives asynchronously; the name text is the sign that it has been applied.
		waitFor("the summary", () -> "小丰".equals(text(tabs, R.id.member_name)));
		assertEquals("普通会员", text(tabs, R.id.member_grade));
		assertEquals("1", text(tabs, R.id.member_status_num_1));
		assertEquals("2", text(tabs, R.id.member_status_num_2));
		assertEquals("3", text(tabs, R.id.member_status_num_3));
		// A nonzero count shows its badge.
		assertEquals(View.VISIBLE, tabs.findViewById(R.id.member_status_num_3).getVisibility());
		ImageView avatar = (ImageView) tabs.findViewById(R.id.member_setinfo).findViewById(R.id.member_image);
		// The avatar loads after the summary, so this waits for a bitmap to be set on the image.
		waitFor("the avatar", () -> avatar.getDrawable() instanceof BitmapDrawable);

		// rows and screens pair up by index, so reordering one array means reordering the other.
		int[] rows = { R.id.member_setinfo, R.id.member_myorder, R.id.member_order_wait, R.id.member_order_receipt,
				R.id.member_order_through, R.id.member_asset, R.id.member_collect };
		Class<?>[] screens = { MyAccountActivity.class, AllOrderActivity.class, WaitPayActivity.class,
				WaitReceivingActivity.class, CompletedOrderActivity.class, MyAssetActivity.class, MyCollectionActivity.class };
		for (int i = 0; i < rows.length; i++) {
			click(tabs, rows[i]);
			started(screens[i]);
		}
	}

	@Test
	public void withoutNicknameTheUserNameShowsAndAStaleSessionOpensLogin() throws Exception {
		// Emptying the nickname makes the name line fall back to the user name "demo".
		member().addProperty("nickname", "");
		login();
		TabActivity tabs = launch(TabActivity.class);
		click(tabs, R.id.member);
		waitFor("the summary", () -> "demo".equals(text(tabs, R.id.member_name)));

		// commit() writes the stale token before the next launch reads it, so that launch's
		// request is refused and opens login.
		sp.edit().putString("token", "stale").commit();
		click(launch(TabActivity.class), R.id.member);
		started(LoginActivity.class);
	}

	@Test
	public void aCountThatDropsToZeroHidesItsBadgeWhenTheTabShowsAgain() throws Exception {
		login();
		// The controller is kept so the same screen can be stopped and restarted later.
		ActivityController<TabActivity> controller = Robolectric.buildActivity(TabActivity.class).setup();
		TabActivity tabs = controller.get();
		click(tabs, R.id.member);
		waitFor("the pending payments", () -> "2".equals(text(tabs, R.id.member_status_num_1)));
		// Every order is completed on the server after the first counts arrived, so the
		// pending-payment count will be zero on the next load.
		for (JsonElement order : member().getAsJsonArray("orders")) {
			order.getAsJsonObject().addProperty("status", "completed");
		}
		// Restarting the same activity, not launching a new one, must reload the counts and hide
		// the now-empty badge.
		controller.pause().stop().restart();
		waitFor("the badge hidden", () -> tabs.findViewById(R.id.member_status_num_1).getVisibility() == View.GONE);
	}

	@Test
	public void aStaleSessionReplyAfterTheTabWasLeftStillOpensLogin() throws Exception {
		login();
		sp.edit().putString("token", "stale").commit();
		TabActivity tabs = launch(TabActivity.class);
		// the server answers (under its lock) only once the member tab has been left
		synchronized (server) {
			click(tabs, R.id.member);
			// Idling the main looper runs each click's pending work while the server's reply is
			// still held.
			shadowOf(Looper.getMainLooper()).idle();
			click(tabs, R.id.homepage);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Once the lock is released, the stale-session reply still starts login, although the home
		// tab is showing.
		started(LoginActivity.class);
	}
}

package com.ixdetor.clgs_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.net.TrafficStats;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowDialog;

/** The tab host: tabs that need a login, leaving the app, and the traffic totals. */
public class TabActivityTest extends ShopTest {

	@Test
	public void cartAndMemberTabsAskForALoginAndBackAsksBeforeLeaving() {
		TabActivity tabs = launch(TabActivity.class);
		click(tabs, R.id.cart);
		Intent login = started(LoginActivity.class);
		assertEquals(2, login.getIntExtra("index", -1));
		click(tabs, R.id.member);
		assertEquals(3, nextStarted().getIntExtra("index", -1));
		int green = app.getResources().getColor(R.color.text_green);
		assertEquals(green, ((TextView) tabs.findViewById(R.id.homepage_text)).getCurrentTextColor());
		assertFalse(green == ((TextView) tabs.findViewById(R.id.cart_text)).getCurrentTextColor());

		tabs.onBackPressed();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("确定要退出吗？", text(dialog, R.id.text));
		assertFalse(tabs.isFinishing());
		dialog.findViewById(R.id.comfirm).performClick();
		assertTrue(tabs.isFinishing());
	}

	@Test
	@Config(shadows = UidTraffic.class)
	public void trafficIsAddedToTheTotalWhenTheTabsCloseOnShutdownAndAfterAMissedShutdown() {
		// the application started with 40 + 20 KB counted for its uid
		assertTrue(sp.getInt("uid", -1) != -1);
		assertEquals(60, sp.getLong("startData", -1));

		ActivityController<TabActivity> tabs = Robolectric.buildActivity(TabActivity.class).setup();
		UidTraffic.set(100, 50);
		tabs.pause().stop().destroy();
		assertEquals(150, sp.getLong("endData", -1));
		assertEquals(90, sp.getLong("allData", -1));
		// the tabs opened again in the same process and closed with no traffic between add nothing
		Robolectric.buildActivity(TabActivity.class).setup().pause().stop().destroy();
		assertEquals(90, sp.getLong("allData", -1));

		UidTraffic.set(120, 60);
		app.sendBroadcast(new Intent(Intent.ACTION_SHUTDOWN));
		waitFor("the shutdown total", () -> sp.getLong("endData", -1) == 180);
		assertEquals(120, sp.getLong("allData", -1));

		// the next start finds traffic after the last saved end and adds the gap
		UidTraffic.set(150, 70);
		app.onCreate();
		assertEquals(160, sp.getLong("allData", -1));
		assertEquals(220, sp.getLong("startData", -1));
		// and a start after that with no traffic between adds nothing again
		app.onCreate();
		assertEquals(160, sp.getLong("allData", -1));
	}

	/** Per-uid byte counters that the test sets, in KB. */
	@Implements(TrafficStats.class)
	public static class UidTraffic {
		private static long rx = 40, tx = 20;

		static void set(long rxKb, long txKb) {
			rx = rxKb;
			tx = txKb;
		}

		@Implementation
		protected static long getUidRxBytes(int uid) {
			return rx * 1024;
		}

		@Implementation
		protected static long getUidTxBytes(int uid) {
			return tx * 1024;
		}

		@Resetter
		public static void reset() {
			set(40, 20);
		}
	}
}

/*
 * Opens my assets from the member tab and checks the balance, the coupon count and the points. It
 * then opens the coupon list from there and checks each coupon's name and state, with the
 * selection image hidden. A stale token on the server must open login and finish the screen.
 */
package com.ixdetor.clgs_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;

import org.junit.Test;

/** My assets: balance, coupon count and points, and the member's coupons in view mode. */
public class MyAssetTest extends ShopTest {

	@Test
	public void myAssetsShowBalanceCouponsAndPointsAndListTheCouponsWithTheirStates() {
		// A fourth coupon, unused, with a fixed expiredDate that the list shows as expired in the
		// last row.
		JsonObject expired = new JsonObject();
		expired.addProperty("code", "CP1004");
		expired.addProperty("couponId", "2");
		expired.addProperty("used", false);
		expired.addProperty("usedDate", 0);
		expired.addProperty("expiredDate", 1700000000000L);
		member().getAsJsonArray("couponCodes").add(expired);
		// Coupon 1 expires 36 hours from now and its row reads two days left, so a part day counts
		// as a whole one.
		member().getAsJsonArray("couponCodes").get(1).getAsJsonObject().addProperty("expiredDate",
				System.currentTimeMillis() + 36 * 3600 * 1000L);
		MyAssetActivity assets = fromMemberTab(R.id.member_asset);
		waitFor("the assets", () -> "我的资产".equals(text(assets, R.id.title_text)));
		assertEquals("￥500.00", text(assets, R.id.myasset_balance_text));
		// The count includes the coupon added above: four in all.
		assertEquals("4张", text(assets, R.id.myasset_coupon_text));
		assertEquals("120", text(assets, R.id.myasset_integral_text));

		click(assets, R.id.myasset_coupon_click);
		UseCouponActivity coupons = (UseCouponActivity) follow(nextStarted());
		assertEquals("我的优惠券", text(coupons, R.id.title_text));
		ListView list = (ListView) coupons.findViewById(R.id.coupon_listview);
		// Name and state per row, in the order the list shows them.
		String[][] rows = { { "满100减10元", "永久有效" }, { "无门槛5元", "剩余2天" }, { "满100减10元", "已使用" }, { "无门槛5元", "已失效" } };
		assertEquals(rows.length, list.getAdapter().getCount());
		for (int i = 0; i < rows.length; i++) {
			View row = row(list, i);
			assertEquals(rows[i][0], text(row, R.id.name));
			assertEquals(rows[i][1], text(row, R.id.status));
			assertEquals(View.GONE, row.findViewById(R.id.image).getVisibility());
		}
		// Row 0 (no expiry) is passed as the convertView for row 1, which has one. The date and
		// text views must be made visible again and not kept as row 0 left them.
		View reused = list.getAdapter().getView(1, row(list, 0), list);
		assertEquals(View.VISIBLE, reused.findViewById(R.id.date).getVisibility());
		assertEquals(View.VISIBLE, reused.findViewById(R.id.text).getVisibility());
	}

	@Test
	public void aStaleSessionOpensLoginAndClosesTheScreen() {
		login();
		// Only the server's token changes, so the stored session no longer matches it.
		member().addProperty("token", "stale");
		MyAssetActivity assets = launch(MyAssetActivity.class);
		started(LoginActivity.class);
		assertTrue(assets.isFinishing());
	}
}

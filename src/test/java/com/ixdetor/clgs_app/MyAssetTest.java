package com.ixdetor.clgs_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;

/** My assets: balance, coupon count and points, and the member's coupons in view mode. */
public class MyAssetTest extends ShopTest {

	@Test
	public void myAssetsShowBalanceCouponsAndPointsAndListTheCouponsWithTheirStates() {
		JsonObject expired = new JsonObject();
		expired.addProperty("code", "CP1004");
		expired.addProperty("couponId", "2");
		expired.addProperty("used", false);
		expired.addProperty("usedDate", 0);
		expired.addProperty("expiredDate", 1700000000000L);
		member().getAsJsonArray("couponCodes").add(expired);
		member().getAsJsonArray("couponCodes").get(1).getAsJsonObject().addProperty("expiredDate",
				System.currentTimeMillis() + 36 * 3600 * 1000L);
		login();
		TabActivity tabs = launch(TabActivity.class);
		click(tabs, R.id.member);
		waitFor("the member tab", () -> tabs.findViewById(R.id.member_asset).hasOnClickListeners());
		click(tabs, R.id.member_asset);
		MyAssetActivity assets = (MyAssetActivity) follow(nextStarted());
		waitFor("the assets", () -> "我的资产".equals(text(assets.findViewById(R.id.title_text))));
		assertEquals("￥500.00", text(assets.findViewById(R.id.myasset_balance_text)));
		assertEquals("4张", text(assets.findViewById(R.id.myasset_coupon_text)));
		assertEquals("120", text(assets.findViewById(R.id.myasset_integral_text)));

		click(assets, R.id.myasset_coupon_click);
		UseCouponActivity coupons = (UseCouponActivity) follow(nextStarted());
		assertEquals("我的优惠券", text(coupons.findViewById(R.id.title_text)));
		ListView list = (ListView) coupons.findViewById(R.id.coupon_listview);
		String[][] rows = { { "满100减10元", "永久有效" }, { "无门槛5元", "剩余2.0天" }, { "满100减10元", "已使用" }, { "无门槛5元", "已失效" } };
		assertEquals(rows.length, list.getAdapter().getCount());
		for (int i = 0; i < rows.length; i++) {
			View row = list.getAdapter().getView(i, null, list);
			assertEquals(rows[i][0], text(row.findViewById(R.id.name)));
			assertEquals(rows[i][1], text(row.findViewById(R.id.status)));
			assertEquals(View.GONE, row.findViewById(R.id.image).getVisibility());
		}
	}

	@Test
	public void aStaleSessionOpensLoginAndClosesTheScreen() {
		login();
		member().addProperty("token", "stale");
		MyAssetActivity assets = launch(MyAssetActivity.class);
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(assets.isFinishing());
	}

	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	private JsonObject member() {
		return server.shop.data.getAsJsonArray("members").get(0).getAsJsonObject();
	}
}

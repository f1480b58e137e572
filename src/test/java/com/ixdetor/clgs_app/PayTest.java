package com.ixdetor.clgs_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The cashier: plugins and amount, a plugin's fee, and the Alipay and WeChat stand-ins that never pay. */
public class PayTest extends ShopTest {
	private static final String SN = "2026120100001";

	@Before
	public void loginFirst() {
		login();
	}

	@Test
	public void theCashierShowsThePluginsAndAmountAndAlipayAnswersUnpaid() {
		PayActivity pay = open();
		ListView plugins = (ListView) pay.findViewById(R.id.payment_listview);
		assertEquals(2, plugins.getCount());
		plugins.performItemClick(row(plugins, 1), 1, 1);
		waitFor("the fee", () -> "合计:40.90".equals(text(pay, R.id.number)));
		assertEquals("支付宝", text(row(plugins, 0), R.id.name));

		click(pay, R.id.do_pay);
		waitForToast("支付失败");
		assertTrue(logged("PayTask", "out_trade_no=\"" + SN + "\"&subject=\"烟台红富士苹果\"&body=\"烟台红富士苹果\"&total_fee=\"39.90\""));
		assertEquals("pendingPayment", order().get("status").getAsString());
	}

	@Test
	public void weChatTakesTheRequestAndTheOrderStaysUnpaid() {
		PayActivity pay = open();
		click(pay, R.id.wechat_pay);
		click(pay, R.id.do_pay);
		assertEquals("调用微信支付", toast());
		waitFor("the WeChat request", () -> logged("WXAPI", "appId=wx0000000000000001 partnerId=1900000001 prepayId=wx" + SN));
		settle();
		assertFalse(pay.isFinishing());
		assertEquals("pendingPayment", order().get("status").getAsString());
		assertEquals("0.00", order().get("amountPaid").getAsString());
	}

	/**
	 * The cashier as the order screens open it, with the order's sn, loaded. Laying out the default plugin's row
	 * recalculates, so this waits for that reply too (the loading dialog closes), lest it land after a later tap's.
	 */
	private PayActivity open() {
		PayActivity pay = launch(PayActivity.class, new Intent(app, PayActivity.class).putExtra("sn", SN));
		ListView plugins = (ListView) pay.findViewById(R.id.payment_listview);
		waitFor("the amount", () -> "合计:39.90".equals(text(pay, R.id.number)) && plugins.getChildCount() > 0
				&& !ShadowDialog.getLatestDialog().isShowing());
		return pay;
	}

	private JsonObject order() {
		return member().getAsJsonArray("orders").get(0).getAsJsonObject();
	}
}

/*
 * Drives ComfirmOrderActivity from a logged-in member's cart through its pickers to order
 * creation, checking the amounts the screen recalculates and the order the test server stores.
 * Each choice goes through pick: the tap starts a screen for a result, the test follows that
 * intent, makes the choice there and returns the result to the confirm screen. Member and shop
 * data on the server are changed between steps to reach the address, shipping, payment,
 * changed-cart and balance checks.
 */
package com.ixdetor.clgs_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.function.Consumer;

import org.junit.Before;
import org.junit.Test;

/** Confirm order: what checkout gives, the pickers and the recalculated amounts, the checks, and creating the order. */
public class ConfirmOrderTest extends ShopTest {

	@Before
	public void loginFirst() {
		login();
	}

	@Test
	public void theCartIsConfirmedWithOtherPicksAndSubmittedToThePayScreen() {
		CartActivity cart = launch(CartActivity.class);
		waitFor("the cart", () -> ((ListView) cart.findViewById(R.id.cart_listview)).getAdapter() != null);
		click(cart, R.id.settlement);
		ComfirmOrderActivity confirm = (ComfirmOrderActivity) follow(nextStarted());
		waitFor("the order", () -> !text(confirm, R.id.order_amount_text).isEmpty());
		assertEquals("张三", text(confirm, R.id.name_text));
		assertEquals("北京市北京市东城区东华门大街1号 邮编:100010", text(confirm, R.id.address));
		assertEquals("普通快递", text(confirm, R.id.express));
		assertEquals("在线支付", text(confirm, R.id.payment_method_text));
		ListView goods = (ListView) confirm.findViewById(R.id.goods_listview);
		assertEquals("砀山酥梨", text(row(goods, 0), R.id.name));
		assertEquals("X 2", text(row(goods, 0), R.id.count));
		assertEquals("¥39.80", text(confirm, R.id.goods_price_text));
		assertEquals("¥10.00", text(confirm, R.id.freight_text));
		// 39.80 for the goods plus 10.00 freight gives 49.80.
		assertEquals("49.80", text(confirm, R.id.order_amount_text));

		((TextView) confirm.findViewById(R.id.freight_text)).setText("");
		pick(confirm, R.id.change_address, addresses -> {
			ListView list = (ListView) addresses.findViewById(R.id.address_listview);
			waitFor("the addresses", () -> list.getAdapter() != null);
			list.performItemClick(row(list, 1), 1, 1);
		});
		assertEquals("李四", text(confirm, R.id.name_text));
		assertEquals("山东省烟台市芝罘区南大街88号", text(confirm, R.id.address));
		// The address's recalculation must land first, or its older freight could land last.
		waitFor("the recalculation", () -> !text(confirm, R.id.freight_text).isEmpty());
		pick(confirm, R.id.select_dispatching, this::tapSecond);
		assertEquals("顺丰速运", text(confirm, R.id.express));
		waitFor("the freight", () -> "¥20.00".equals(text(confirm, R.id.freight_text)));
		pick(confirm, R.id.invoice_info, invoice -> {
			GridView types = (GridView) invoice.findViewById(R.id.invoice_type_gridview);
			// Lays out the picker window so the type grid has child views to tap.
			layout(invoice.getWindow().getDecorView());
			types.performItemClick(types.getChildAt(0), 0, 0);
			// A paper invoice at 6% of 39.80 is 2.388, shown as 2.39.
			waitFor("the tax", () -> "税金:¥2.39".equals(text(invoice, R.id.tax)));
			assertEquals("税率:6%", text(invoice, R.id.tax_rate));
			type(invoice, R.id.invoice_title, "丰禾商贸");
			click(invoice, R.id.comfirm);
		});
		assertEquals("纸质发票", text(confirm, R.id.invoice_type));
		waitFor("the tax", () -> "¥2.39".equals(text(confirm, R.id.tax_text)));
		pick(confirm, R.id.coupon, coupons -> {
			ListView list = (ListView) coupons.findViewById(R.id.coupon_listview);
			assertEquals(1, list.getCount()); // CP1001 needs 100.00
			list.performItemClick(row(list, 0), 0, 0);
			click(coupons, R.id.tv_right);
		});
		waitFor("the discount", () -> "- ¥5.00".equals(text(confirm, R.id.coupon_num_text)));
		// 39.80 goods + 20.00 freight + 2.39 tax − 5.00 coupon = 57.19.
		assertEquals("57.19", text(confirm, R.id.order_amount_text));

		type(confirm, R.id.liuyan, "请周末送达");
		drain();
		click(confirm, R.id.commit);
		Intent pay = started(PayActivity.class);
		// The new order is first in the member's orders; the cart is also emptied and the second
		// coupon code is marked used.
		JsonObject order = member().getAsJsonArray("orders").get(0).getAsJsonObject();
		assertEquals(order.get("sn").getAsString(), pay.getStringExtra("sn"));
		assertEquals("pendingPayment", order.get("status").getAsString());
		assertEquals("57.19", order.get("orderAmount").getAsString());
		assertEquals("0.00", order.get("amountPaid").getAsString());
		assertEquals("山东省烟台市芝罘区南大街88号", order.get("address").getAsString());
		assertEquals("2", order.get("shippingMethodId").getAsString());
		assertEquals("丰禾商贸", order.get("invoiceTitle").getAsString());
		assertEquals("请周末送达", order.get("memo").getAsString());
		assertEquals(0, member().getAsJsonArray("cart").size());
		assertTrue(member().getAsJsonArray("couponCodes").get(1).getAsJsonObject().get("used").getAsBoolean());
	}

	@Test
	public void shippingIsFreeAboveItsLimitAndTheCouponNeedsItsMinimum() {
		// Two of product 501 make 138.00, for which the default shipping method charges 0.00.
		member().add("cart", JsonParser.parseString("[{id:'1',productId:'501',quantity:2}]"));
		ComfirmOrderActivity confirm = open();
		assertEquals("¥0.00", text(confirm, R.id.freight_text));
		assertEquals("138.00", text(confirm, R.id.order_amount_text));
		pick(confirm, R.id.coupon, coupons -> {
			ListView list = (ListView) coupons.findViewById(R.id.coupon_listview);
			assertEquals(2, list.getCount());
			list.performItemClick(row(list, 0), 0, 0);
			click(coupons, R.id.tv_right);
		});
		assertEquals("满100减10元", text(confirm, R.id.coupon_text));
		// The first coupon takes 10.00 off: 138.00 − 10.00 = 128.00.
		waitFor("the discount", () -> "128.00".equals(text(confirm, R.id.order_amount_text)));
		pick(confirm, R.id.select_dispatching, picker -> {
			ListView list = (ListView) picker.findViewById(R.id.express_listview);
			// Rebinding row 1 into row 0's view must clear the chosen mark.
			View reused = list.getAdapter().getView(1, row(list, 0), list);
			assertEquals(View.GONE, reused.findViewById(R.id.express_image).getVisibility());
			tapSecond(picker);
		});
		// The second method charges 20.00 here: 138.00 + 20.00 − 10.00 = 148.00.
		waitFor("the freight", () -> "148.00".equals(text(confirm, R.id.order_amount_text)));
	}

	@Test
	public void submittingAsksForAnAddressShippingAndPayment() {
		// With checkout failed, the invoice row must start no picker.
		server.failing.add("api/order/checkout.htm");
		ComfirmOrderActivity failed = launch(ComfirmOrderActivity.class);
		waitForToast("网络请求错误,请检查网络");
		click(failed, R.id.invoice_info);
		assertNull(shadowOf(failed).getNextStartedActivityForResult());
		server.failing.clear();

		JsonObject receiver = member().getAsJsonArray("receivers").get(0).getAsJsonObject();
		// Without a default receiver the screen shows the no_default hint, and commit stops at the
		// address check.
		receiver.addProperty("isDefault", false);
		int creates = server.hits("api/order/create.htm");
		ComfirmOrderActivity confirm = open();
		assertEquals(View.VISIBLE, confirm.findViewById(R.id.no_default).getVisibility());
		click(confirm, R.id.payment_method);
		// The payment picker is told that the balance may be used.
		assertTrue(shadowOf(confirm).getNextStartedActivityForResult().intent.getBooleanExtra("balance_usable", false));
		click(confirm, R.id.commit);
		assertEquals("请填写收货地址", toast());

		receiver.addProperty("isDefault", true);
		JsonArray shipping = server.shop.data.getAsJsonArray("shippingMethods");
		// Empty shipping methods, then empty payment methods, each stop the commit at their own
		// check.
		server.shop.data.add("shippingMethods", new JsonArray());
		click(open(), R.id.commit);
		assertEquals("请选择快递", toast());

		server.shop.data.add("shippingMethods", shipping);
		server.shop.data.add("paymentMethods", new JsonArray());
		click(open(), R.id.commit);
		assertEquals("请选择付款方式", toast());
		settle();
		// None of these commits sent a create request to the server.
		assertEquals(creates, server.hits("api/order/create.htm"));
	}

	@Test
	public void aCartChangedSinceCheckoutIsNotOrdered() {
		ComfirmOrderActivity confirm = open();
		// Changing the server's cart after checkout makes the submit fail; the orders stay at
		// their starting 8 and the cart keeps its one item.
		member().getAsJsonArray("cart").get(0).getAsJsonObject().addProperty("quantity", 3);
		click(confirm, R.id.commit);
		waitForToast("购物车已变化，请重新确认订单");
		assertEquals(8, member().getAsJsonArray("orders").size());
		assertEquals(1, member().getAsJsonArray("cart").size());
	}

	@Test
	public void payingFromTheBalanceTakesItAndOpensTheOrderDetails() {
		ComfirmOrderActivity confirm = open();
		pick(confirm, R.id.payment_method, methods -> {
			ListView list = (ListView) methods.findViewById(R.id.payment_listview);
			assertEquals("账户余额", text(row(list, 1), R.id.method_name));
			// Rebinding row 1 into row 0's view must hide the chosen mark.
			View reused = list.getAdapter().getView(1, row(list, 0), list);
			assertEquals(View.GONE, reused.findViewById(R.id.method_image).getVisibility());
			list.performItemClick(row(list, 1), 1, 1);
		});
		assertEquals("余额付款", text(confirm, R.id.payment_method_text));
		// A balance of 10.00 cannot pay 49.80.
		member().addProperty("balance", "10.00");
		click(confirm, R.id.commit);
		waitForToast("余额不足");

		// 500.00 − 49.80 leaves 450.20, and the paid order waits for shipment.
		member().addProperty("balance", "500.00");
		drain();
		click(confirm, R.id.commit);
		Intent details = started(OrderDetialsActivity.class);
		JsonObject order = member().getAsJsonArray("orders").get(0).getAsJsonObject();
		assertEquals(order.get("sn").getAsString(), details.getStringExtra("sn"));
		assertEquals("pendingShipment", order.get("status").getAsString());
		assertEquals("49.80", order.get("amountPaid").getAsString());
		assertEquals("450.20", member().get("balance").getAsString());
		assertEquals(0, member().getAsJsonArray("cart").size());
		Activity od = follow(details);
		waitFor("the details", () -> "订单详情".equals(text(od, R.id.title_text)));
		assertEquals("余额付款", text(od, R.id.order_details_paymentmeyhodname));
	}

	/** The confirm screen as the cart's checkout opens it (no extras), loaded. */
	private ComfirmOrderActivity open() {
		ComfirmOrderActivity confirm = launch(ComfirmOrderActivity.class);
		waitFor("the order", () -> !text(confirm, R.id.order_amount_text).isEmpty());
		return confirm;
	}

	/** Taps a row of the confirm screen, does the choice in the screen it opens and hands its result back. */
	private void pick(ComfirmOrderActivity confirm, int id, Consumer<Activity> choose) {
		click(confirm, id);
		// Follows the intent that the confirm screen started for a result.
		Activity picker = follow(shadowOf(confirm).getNextStartedActivityForResult().intent);
		choose.accept(picker);
		returnResult(confirm, picker);
	}

	/**
	 * Taps the second shipping method; pick also uses it as a choice.
	 */
	private void tapSecond(Activity picker) {
		ListView list = (ListView) picker.findViewById(R.id.express_listview);
		list.performItemClick(row(list, 1), 1, 1);
	}
}

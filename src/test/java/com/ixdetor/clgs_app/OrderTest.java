/*
 * Drives the four order lists and the order details screen against the member's orders in the
 * server data. It checks newest-first order, status labels and action buttons, and paging: ten
 * orders per page, with a footer row that loads the next page. It also checks pull-to-refresh, and
 * what follows a failed or refused load. The cancel, confirm receipt and buy again actions are
 * checked both in the toasts and in the changed server data. List positions count a header row, so
 * row helpers shift by one, while goods(list) holds the orders alone.
 */
package com.ixdetor.clgs_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdetor.clgs_app.bean.OrderListBean;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Order lists, details, cancel, confirm receipt and buy again, as the member tab opens them. */
public class OrderTest extends ShopTest {

	@Test
	public void allOrdersListsTheOrdersNewestFirstAndARowOpensItsDetails() {
		AllOrderActivity screen = fromMemberTab(R.id.member_myorder);
		// The adapter must hold all 8 of the member's orders before anything is read.
		ListView list = rows(screen, R.id.order_listview, 8);
		assertEquals("全部订单", text(screen, R.id.title_text));
		assertEquals("五常稻花香大米", text(list, 0, R.id.title));
		assertEquals("¥164.80", text(list, 0, R.id.price));
		// The expected time is formatted with the same pattern in the local zone, so the check
		// does not depend on the machine's time zone.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(1764640000000L)),
				text(list, 0, R.id.create_time));
		// Status label and action button text for each row, newest first.
		String[][] rows = { { "等待付款", "去支付" }, { "等待付款", "去支付" }, { "等待发货", "再次购买" }, { "已发货", "确认收货" },
				{ "已发货", "确认收货" }, { "已完成", "再次购买" }, { "已完成", "再次购买" }, { "已取消", "再次购买" } };
		for (int i = 0; i < rows.length; i++) {
			assertEquals(rows[i][0], text(list, i, R.id.status));
			assertEquals(rows[i][1], text(list, i, R.id.again));
		}
		tapRow(list, 3);
		Intent details = started(OrderDetialsActivity.class);
		assertEquals("2026111000004", details.getStringExtra("sn"));
	}

	@Test
	public void listsPageLoadMoreAndRefreshToTheEmptyView() {
		login();
		// Ten completed copies with old createTimes sort after the two original completed orders.
		// That makes 12: a first page of 10 and a second of 2, whose last row is the oldest copy,
		// "202501010".
		for (int i = 0; i < 10; i++) {
			JsonObject copy = order("2026100100007").deepCopy();
			copy.addProperty("sn", "20250101" + i);
			copy.addProperty("createTime", 1700000000000L + i);
			orders().add(copy);
		}
		CompletedOrderActivity screen = launch(CompletedOrderActivity.class);
		ListView list = rows(screen, R.id.completed_order_listview, 10);
		assertEquals("2026102000006", sn(list, 0));
		// The list's last position is the load-more footer; clicking it fetches page 2.
		list.getAdapter().getView(list.getCount() - 1, null, list).performClick();
		waitFor("page 2", () -> goods(list).getCount() == 12);
		assertEquals("202501010", sn(list, 11));
		// After the last page the footer is removed.
		assertEquals(0, list.getFooterViewsCount());

		assertEquals(View.GONE, screen.findViewById(R.id.empty_order).getVisibility());
		// With every order canceled on the server, the refresh finds no completed orders and must
		// show the empty view.
		for (JsonElement o : orders()) {
			o.getAsJsonObject().addProperty("status", "canceled");
		}
		pullDown(list);
		waitFor("the empty view", () -> screen.findViewById(R.id.empty_order).getVisibility() == View.VISIBLE);
		assertEquals(0, goods(list).getCount());
	}

	@Test
	public void listsComingBackFromAnOrderAfterLoadMoreStartAgainFromTheirFirstPage() {
		// After the added orders, All has 35 orders, and the unpaid and shipped lists have 11
		// each. The second page therefore brings them to 20, 11 and 11.
		twoPagesOfEachStatus();
		comesBackOnItsFirstPage(AllOrderActivity.class, R.id.order_listview, 20, "2026120200002");
		comesBackOnItsFirstPage(WaitPayActivity.class, R.id.wait_pay_listview, 11, "2026120200002");
		comesBackOnItsFirstPage(WaitReceivingActivity.class, R.id.wait_receiving_listview, 11, "2026111000004");
	}

	@Test
	public void aFailedLoadMoreOrRefreshStopsItsSpinnerAndTheNextRefreshReplacesTheList() {
		twoPagesOfEachStatus();
		// The list request fails until failing is cleared.
		loadMoreAndRefreshGoWrong(() -> server.failing.add("api/order/list.htm"), server.failing::clear);
	}

	@Test
	public void repliesWithoutOrdersOnAnExpiredSessionLeaveTheListsAsTheyWere() {
		twoPagesOfEachStatus();
		// The real token is kept so the repair can put it back.
		JsonElement token = member().get("token");
		loadMoreAndRefreshGoWrong(() -> member().addProperty("token", "stale"), () -> member().add("token", token));
	}

	@Test
	public void detailsShowItemsAddressAmountsShippingsAndTheButtonsOfTheStatus() {
		ListView list = rows(fromMemberTab(R.id.member_myorder), R.id.order_listview, 8);
		// Row 5 is the completed order 2026102000006.
		tapRow(list, 5);
		OrderDetialsActivity od = details(nextStarted());
		assertEquals("2026102000006", text(od, R.id.order_details_sn));
		assertEquals("已完成", text(od, R.id.order_details_status));
		// A completed order hides the first button and offers only buy again.
		assertEquals(View.INVISIBLE, od.findViewById(R.id.order_details_button_1).getVisibility());
		assertEquals("再次购买", text(od, R.id.order_details_button_2));
		assertEquals("张三", text(od, R.id.order_details_consignee));
		assertEquals("北京市北京市东城区东华门大街1号", text(od, R.id.order_details_address));
		ListView goodsList = (ListView) od.findViewById(R.id.order_details_goods_list);
		assertEquals(2, goodsList.getAdapter().getCount());
		View row = row(goodsList, 0);
		// Four fields of the first goods row are joined with spaces; the specification text itself
		// ends with a space.
		assertEquals("烟台红富士苹果 x1 ￥49.90 规格：10斤 ", text(row, R.id.order_details_goods_name) + " "
				+ text(row, R.id.order_details_goods_quantity) + " " + text(row, R.id.order_details_goods_price) + " "
				+ text(row, R.id.order_details_goods_nroms));
		int[] ids = { R.id.order_details_couponcodename, R.id.order_details_shippingmethodname,
				R.id.order_details_paymentmeyhodname, R.id.order_details_invoicertitle, R.id.order_details_tax,
				R.id.order_details_productamount, R.id.order_details_freight, R.id.order_details_coupondiscount,
				R.id.order_details_orderamount, R.id.order_details_rewardpoint, R.id.order_details_payableamount,
				R.id.order_details_amountpaid, R.id.order_details_completetime };
		// The order amount is 121.90 - 10.00 coupon + 7.31 tax = 119.21, all of it paid, so 0.00
		// is still payable; freight is free.
		String[] expected = { "满100减10元", "普通快递", "在线支付", "个人", "7.31", "￥121.90", "包邮", "-￥10.00", "￥119.21", "+121",
				"￥0.00", "￥119.21", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(1761200000000L)) };
		for (int i = 0; i < ids.length; i++) {
			assertEquals(expected[i], text(od, ids[i]));
		}
		// These optional sections are hidden for this order.
		for (int id : new int[] { R.id.order_details_memo_visible, R.id.order_details_promotionname_visible,
				R.id.order_details_fee_visible, R.id.order_details_exchangepoint_visible }) {
			assertEquals(View.GONE, od.findViewById(id).getVisibility());
		}
		ListView logistics = (ListView) od.findViewById(R.id.order_details_logistics_list);
		assertEquals("SF1000000006", text(row(logistics, 0), R.id.order_details_logistics_trackingno));
		goodsList.performItemClick(row, 0, 0);
		Intent goods = started(GoodsActivity.class);
		assertEquals("1", goods.getStringExtra("id"));
	}

	@Test
	public void cancellingAnUnpaidOrderFromItsDetailsCancelsItAndFreesItsCoupon() {
		// The order gets a coupon that is marked used, so the cancel can be seen to free it.
		order("2026120200002").addProperty("couponCode", "CP1002");
		JsonObject coupon = member().getAsJsonArray("couponCodes").get(1).getAsJsonObject();
		coupon.addProperty("used", true);
		ListView list = rows(fromMemberTab(R.id.member_order_wait), R.id.wait_pay_listview, 2);
		assertEquals("等待付款", text(list, 0, R.id.status));
		assertEquals("等待付款", text(list, 1, R.id.status));
		tapRow(list, 0);
		OrderDetialsActivity od = details(nextStarted());
		assertEquals("去支付", text(od, R.id.order_details_button_2));
		assertEquals("取消订单", text(od, R.id.order_details_button_1));
		click(od, R.id.order_details_button_1);
		waitForToast("取消成功");
		waitFor("the canceled order", () -> "已取消".equals(text(od, R.id.order_details_status)));
		assertEquals(View.INVISIBLE, od.findViewById(R.id.order_details_button_1).getVisibility());
		assertEquals("canceled", order("2026120200002").get("status").getAsString());
		assertEquals(false, coupon.get("used").getAsBoolean());
	}

	@Test
	public void anOrderPaidMeanwhileIsNotCanceled() {
		login();
		// Details open straight from an intent with the sn, not from a list.
		OrderDetialsActivity od = details(new Intent(app, OrderDetialsActivity.class).putExtra("sn", "2026120100001"));
		// The status changes on the server after the details loaded, so the screen still offers
		// cancel but the server refuses it.
		order("2026120100001").addProperty("status", "pendingShipment");
		click(od, R.id.order_details_button_1);
		waitForToast("只有等待付款的订单可以取消");
		assertEquals("pendingShipment", order("2026120100001").get("status").getAsString());
	}

	@Test
	public void confirmingReceiptFromTheListAndFromTheDetailsCompletesTheOrders() {
		WaitReceivingActivity wr = fromMemberTab(R.id.member_order_receipt);
		ListView list = rows(wr, R.id.wait_receiving_listview, 2);
		assertEquals("已发货", text(list, 0, R.id.status));
		assertEquals("已发货", text(list, 1, R.id.status));
		// In a shipped row the again button confirms receipt; the confirmed order then leaves the
		// list, leaving 1.
		goods(list).getView(0, null, list).findViewById(R.id.again).performClick();
		waitForToast("确认收货成功！");
		assertEquals(1, goods(list).getCount());
		assertEquals("completed", order("2026111000004").get("status").getAsString());
		assertTrue(order("2026111000004").get("completeTime").getAsLong() > 0);

		// The remaining row is 2026110800005, confirmed this time from its details.
		tapRow(list, 0);
		OrderDetialsActivity od = details(nextStarted());
		assertEquals("确认收货", text(od, R.id.order_details_button_1));
		click(od, R.id.order_details_button_1);
		waitForToast("确认收货成功");
		waitFor("the completed order", () -> "已完成".equals(text(od, R.id.order_details_status)));
		// The completion time shown is the one the server stamped, in the same format.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(order("2026110800005").get("completeTime")
				.getAsLong())), text(od, R.id.order_details_completetime));
		assertEquals(View.VISIBLE, od.findViewById(R.id.order_details_completetime_visible).getVisibility());
		// The completed list now has 4: the two originals plus the two confirmed here.
		rows(launch(CompletedOrderActivity.class), R.id.completed_order_listview, 4);
	}

	@Test
	public void buyingAgainFromTheListAndTheDetailsFillsTheCart() {
		ListView list = rows(fromMemberTab(R.id.member_order_through), R.id.completed_order_listview, 2);
		assertEquals("已完成", text(list, 0, R.id.status));
		assertEquals("已完成", text(list, 1, R.id.status));
		goods(list).getView(0, null, list).findViewById(R.id.again).performClick();
		waitForToast("再次购买成功，商品已添加到购物车");
		assertEquals("[{\"id\":\"1\",\"productId\":\"201\",\"quantity\":2},{\"id\":\"2\",\"productId\":\"102\",\"quantity\":1},"
				+ "{\"id\":\"3\",\"productId\":\"1001\",\"quantity\":2}]", member().get("cart").toString());

		// Button 2 of this completed order buys again and goes to the cart.
		OrderDetialsActivity od = details(new Intent(app, OrderDetialsActivity.class).putExtra("sn", "2026093000008"));
		click(od, R.id.order_details_button_2);
		started(CartActivity.class);
		assertEquals("再次购买成功，商品已添加到购物车", toast());
		assertEquals(3, member().getAsJsonArray("cart").size());
		// The cart still has 3 entries, but the first quantity went from 2 to 5, so repeated goods
		// add to an existing entry instead of a new one.
		assertEquals(5, member().getAsJsonArray("cart").get(0).getAsJsonObject().get("quantity").getAsInt());
		ListView goodsList = (ListView) od.findViewById(R.id.order_details_goods_list);
		goodsList.performItemClick(row(goodsList, 0), 0, 0);
		assertEquals("2", started(GoodsActivity.class).getStringExtra("id"));
	}

	@Test
	public void aStaleSessionOpensLogin() {
		login();
		ListView list = rows(launch(AllOrderActivity.class), R.id.order_listview, 8);
		// The token goes stale after the list loaded, so the buy-again request is refused.
		member().addProperty("token", "stale");
		goods(list).getView(2, null, list).findViewById(R.id.again).performClick();
		started(LoginActivity.class);
		// The refused request left the cart at its single item.
		assertEquals(1, member().getAsJsonArray("cart").size());

		OrderDetialsActivity od = launch(OrderDetialsActivity.class,
				new Intent(app, OrderDetialsActivity.class).putExtra("sn", "2026120100001"));
		started(LoginActivity.class);
		assertTrue(od.isFinishing());
	}

	@Test
	public void detailsLayOutEveryGoodsRowOfAnOrderOfThreeGoods() {
		ListView list = rows(fromMemberTab(R.id.member_myorder), R.id.order_listview, 8);
		tapRow(list, 2);
		OrderDetialsActivity od = details(nextStarted());
		ListView goodsList = (ListView) od.findViewById(R.id.order_details_goods_list);
		assertEquals(3, goodsList.getAdapter().getCount());
		// A layout pass shows whether every goods row gets a child view or the list cuts off after
		// the first.
		layout(od.getWindow().getDecorView());
		assertEquals(3, laidOut(goodsList));
	}

	/**
	 * Waits until the adapter exists and holds exactly count orders (header and footer excluded),
	 * then returns the list.
	 */
	private ListView rows(Activity screen, int id, int count) {
		ListView list = (ListView) screen.findViewById(id);
		waitFor(count + " orders", () -> goods(list) != null && goods(list).getCount() == count);
		return list;
	}

	/** Loads the list's second page (`rows` rows in all), opens an order and comes back: the list holds its first page again. */
	private void comesBackOnItsFirstPage(Class<? extends Activity> type, int id, int rows, String newest) {
		// A controller lets the screen be stopped and restarted, as when the user comes back from
		// the details.
		ActivityController<? extends Activity> screen = Robolectric.buildActivity(type).setup();
		ListView list = rows(screen.get(), id, 10);
		list.getAdapter().getView(list.getCount() - 1, null, list).performClick();
		waitFor("page 2", () -> goods(list).getCount() == rows);
		tapRow(list, 0);
		started(OrderDetialsActivity.class);
		// Coming back must reload, so the wait below needs the count to move off the two-page
		// total and then be exactly 10.
		screen.pause().stop().restart().resume();
		waitFor("the reload", () -> goods(list).getCount() != rows);
		assertEquals(10, goods(list).getCount());
		assertEquals(newest, sn(list, 0));
	}

	/**
	 * On each order list in turn, once its first page is in: a load-more and then a refresh meet the fault and each
	 * stops its spinner; once repaired, a refresh replaces the list with the first page.
	 */
	private void loadMoreAndRefreshGoWrong(Runnable fault, Runnable repaired) {
		Class<?>[] types = { AllOrderActivity.class, WaitPayActivity.class, WaitReceivingActivity.class,
				CompletedOrderActivity.class };
		int[] ids = { R.id.order_listview, R.id.wait_pay_listview, R.id.wait_receiving_listview, R.id.completed_order_listview };
		for (int i = 0; i < types.length; i++) {
			// The first page of 10 must be in before the fault. The footer is the list's last
			// child, and the header text is the first child of row 0.
			ListView list = rows(follow(new Intent(app, types[i])), ids[i], 10);
			TextView more = (TextView) row(list, list.getCount() - 1);
			TextView header = (TextView) ((ViewGroup) row(list, 0)).getChildAt(0);
			fault.run();
			more.performClick();
			// The footer's text returning to its idle label means the load-more reply was handled
			// and its loading state ended.
			waitFor("the load-more reply", () -> "查看更多".equals(more.getText().toString()));
			pullDown(list);
			// The header switches to its refreshing label at once and back to its pull label when
			// the faulty reply arrives.
			assertTrue(header.getText().toString().startsWith("正在刷新"));
			waitFor("the refresh reply", () -> header.getText().toString().startsWith("下拉刷新"));
			repaired.run();
			// The adapter shown is kept, so a new adapter or a changed count marks the refresh's
			// arrival; either way the list must then hold exactly 10.
			ListAdapter shown = goods(list);
			pullDown(list);
			waitFor("the refresh", () -> goods(list) != shown || goods(list).getCount() != 10);
			assertEquals(10, goods(list).getCount());
		}
	}

	/** Nine more orders each of an unpaid, a shipped and a completed one, so that every list has a second page. */
	private void twoPagesOfEachStatus() {
		login();
		// One unpaid, one shipped and one completed order are each copied nine times under new
		// sns, with old createTimes so the copies sort after every original.
		for (String sn : new String[] { "2026120100001", "2026111000004", "2026100100007" }) {
			for (int i = 0; i < 9; i++) {
				JsonObject copy = order(sn).deepCopy();
				copy.addProperty("sn", sn + i);
				copy.addProperty("createTime", 1700000000000L + i);
				orders().add(copy);
			}
		}
	}

	/**
	 * Position row + 1 skips the list's header row.
	 */
	private static void tapRow(ListView list, int row) {
		list.performItemClick(row(list, row + 1), row + 1, row + 1);
	}

	private static String sn(ListView list, int row) {
		// Reads the sn from the adapter's item, which is an OrderListBean.Order.
		return ((OrderListBean.Order) goods(list).getItem(row)).getSn();
	}

	private OrderDetialsActivity details(Intent intent) {
		OrderDetialsActivity od = launch(OrderDetialsActivity.class, intent);
		// The title text is the sign that the details have loaded.
		waitFor("the details", () -> "订单详情".equals(text(od, R.id.title_text)));
		return od;
	}

	private JsonArray orders() {
		return member().getAsJsonArray("orders");
	}

	private JsonObject order(String sn) {
		// Returns the live order object in the member's server data, so changes made here change
		// what the server replies.
		return find(orders(), "sn", sn);
	}
}

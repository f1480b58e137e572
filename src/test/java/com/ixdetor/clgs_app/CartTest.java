/*
 * Drives the cart screens under Robolectric against the test server inherited from ShopTest,
 * changing the member's server-side cart, stock and replies between steps and then checking the
 * rows, totals, toasts and screens that are started. Most tests log in, launch the tab screen or
 * CartActivity, and wait through loaded until the cart list has an adapter before tapping rows and
 * dialogs. Replies arrive asynchronously, so waits poll either the screen or the server's state.
 * The private helpers refill an emptied cart, run one edit-mode scenario on either host, and read
 * quantities and ids straight from the server's cart array.
 */
package com.ixdetor.clgs_app;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The cart, as the tab and as CartActivity: list and totals, quantities, deleting, clearing, checkout. */
public class CartTest extends ShopTest {

	@Test
	public void theCartTabAndTheGoodsCartButtonListTheCartAndCheckOut() {
		login();
		TabActivity tabs = launch(TabActivity.class);
		click(tabs, R.id.cart);
		// The first row is the member's starting item: quantity 2 at 19.90 gives the 39.80 totals
		// checked below.
		View row = row(loaded(tabs), 0);
		assertEquals("砀山酥梨", text(row, R.id.name));
		assertEquals("规格:5斤 ", text(row, R.id.labels));
		assertEquals("¥ 19.90", text(row, R.id.price));
		assertEquals("2", text(row, R.id.num));
		// The empty counts are refused before the totals are read, and the totals still show
		// quantity 2.
		stepAnEmptyCount(row);
		assertEquals("合计:39.80", text(tabs, R.id.total1));
		assertEquals("￥ 39.80", text(tabs, R.id.total2));
		click(tabs, R.id.settlement);
		started(ComfirmOrderActivity.class);

		GoodsActivity goods = launch(GoodsActivity.class, new Intent(app, GoodsActivity.class).putExtra("id", "2"));
		waitFor("the details", () -> !text(goods, R.id.goods_sn_value).isEmpty());
		click(goods, R.id.goods_cart);
		CartActivity cart = (CartActivity) follow(nextStarted());
		// The goods cart button only opens CartActivity here, so its first row still holds
		// quantity 2; the add raises it to 3, and 3 × 19.90 = 59.70.
		row(loaded(cart), 0).findViewById(R.id.add).performClick();
		// Polls the server-side quantity because the edit request completes asynchronously.
		waitFor("the new quantity", () -> quantity(0) == 3);
		assertEquals("合计:59.70", text(cart, R.id.total1));
		click(cart, R.id.settlement);
		started(ComfirmOrderActivity.class);
	}

	@Test
	public void quantitiesStayWithinOneAndTheStock() {
		// Starting at quantity 1 makes the first minus hit the lower bound.
		cart().get(0).getAsJsonObject().addProperty("quantity", 1);
		JsonObject product = server.shop.data.getAsJsonArray("goods").get(1).getAsJsonObject().getAsJsonArray("products")
				.get(0).getAsJsonObject();
		// Stock 3 on this product is the upper bound the row's checks use, as the clamp to 3 below
		// shows.
		product.addProperty("stock", 3);
		login();
		CartActivity cart = launch(CartActivity.class);
		View row = row(loaded(cart), 0);
		row.findViewById(R.id.minus).performClick();
		assertEquals("数量不能小于1", toast());
		stepAnEmptyCount(row);
		// Typing 9 above stock 3 is refused with a toast, yet the row shows 3 and the server ends
		// at 3, so the input is clamped to the stock and saved.
		type(row, "9");
		assertEquals("数量不能大于库存", toast());
		assertEquals("3", text(row, R.id.num));
		waitFor("the quantity", () -> quantity(0) == 3);
		type(row, "0");
		assertEquals("数量不能为0", toast());
		// Adding at quantity 3, which equals the stock, is refused, and the total stays 3 × 19.90
		// = 59.70.
		row.findViewById(R.id.add).performClick();
		assertEquals("数量不能大于库存", toast());
		assertEquals("合计:59.70", text(cart, R.id.total1));

		// the server holds to the stock too
		product.addProperty("stock", 1);
		// Counting edit requests first lets the wait end once the minus reached the server; with
		// stock now 1 the server refuses the change and keeps 3.
		int edits = server.hits("api/cart/edit.htm");
		row.findViewById(R.id.minus).performClick();
		waitFor("the refused edit", () -> server.hits("api/cart/edit.htm") == edits + 1);
		assertEquals(3, quantity(0));
	}

	@Test
	public void editingCartActivityBindsEveryRowAndDeletesWhatWasSelected() {
		// The first cart load fails so editTheCart can check the edit button before any cart has
		// arrived.
		server.failing.add("api/cart/list.htm");
		login();
		editTheCart(Robolectric.buildActivity(CartActivity.class).setup());
	}

	@Test
	public void editingTheCartTabBindsEveryRowAndDeletesWhatWasSelected() {
		server.failing.add("api/cart/list.htm");
		login();
		ActivityController<TabActivity> screen = Robolectric.buildActivity(TabActivity.class).setup();
		click(screen.get(), R.id.cart);
		editTheCart(screen);
	}

	@Test
	public void deletingSelectedRowsAndOneRowRemovesExactlyThose() {
		// Ids 2 and 3 join the member's starting item, making three rows.
		cart().add(JsonParser.parseString("{id:'2',productId:'101',quantity:1}"));
		cart().add(JsonParser.parseString("{id:'3',productId:'501',quantity:1}"));
		login();
		ActivityController<CartActivity> screen = Robolectric.buildActivity(CartActivity.class).setup();
		CartActivity cart = screen.get();
		ListView rows = loaded(cart);
		assertEquals(3, rows.getCount());
		click(cart, R.id.tv_right);
		assertEquals("删除", text(cart, R.id.settlement));
		// Rows 0 and 2 are selected, so the delete leaves only id 2, whose total is 29.90.
		row(rows, 0).findViewById(R.id.select).performClick();
		row(rows, 2).findViewById(R.id.select).performClick();
		click(cart, R.id.settlement);
		waitFor("the delete", () -> cart().size() == 1);
		assertEquals("2", cart().get(0).getAsJsonObject().get("id").getAsString());
		waitFor("the list", () -> rows.getCount() == 1);
		assertEquals("合计:29.90", text(cart, R.id.total1));

		row(rows, 0).findViewById(R.id.delete).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("确定删除吗?", text(dialog, R.id.text));
		dialog.findViewById(R.id.comfirm).performClick();
		waitFor("the last delete", () -> cart().size() == 0);
		waitFor("the empty cart", () -> cart.findViewById(R.id.empty_cart).getVisibility() == View.VISIBLE);
		assertEquals("编辑", text(cart, R.id.tv_right));
		refillFromTheGuesses(screen);
	}

	@Test
	public void clearingTheTabsCartShowsGoodsToGuessAndAddingOneBringsTheCheckoutBack() {
		login();
		ActivityController<TabActivity> screen = Robolectric.buildActivity(TabActivity.class).setup();
		TabActivity tabs = screen.get();
		click(tabs, R.id.cart);
		loaded(tabs);
		click(tabs, R.id.tv_right);
		// In edit mode the settlement button deletes, so select-all followed by it removes every
		// item.
		click(tabs, R.id.select_all);
		click(tabs, R.id.settlement);
		waitForToast("删除成功");
		assertEquals(0, cart().size());
		assertEquals(View.VISIBLE, tabs.findViewById(R.id.empty_cart).getVisibility());
		assertEquals(View.GONE, tabs.findViewById(R.id.checkout).getVisibility());
		GridView guess = (GridView) tabs.findViewById(R.id.no_cart);
		// The empty cart's guess grid fills asynchronously with six goods.
		waitFor("the goods to guess", () -> guess.getAdapter() != null && guess.getCount() == 6);
		View first = guess.getAdapter().getView(0, null, guess);
		assertEquals("五常稻花香大米", text(first, R.id.name));
		assertEquals("现价:  ¥69.00", text(first, R.id.price));
		refillFromTheGuesses(screen);
	}

	@Test
	public void aSessionTheServerNoLongerKnowsLeadsToLogin() {
		login();
		// Changing the stored token makes the session unknown to the server, and loading the cart
		// then starts LoginActivity.
		member().addProperty("token", "expired");
		launch(CartActivity.class);
		started(LoginActivity.class);
	}

	/** On the emptied cart, opens the first goods to guess, adds it to the cart and comes back to the cart, which lists it with the checkout bar. */
	private void refillFromTheGuesses(ActivityController<? extends Activity> screen) {
		Activity cart = screen.get();
		GridView guess = (GridView) cart.findViewById(R.id.no_cart);
		waitFor("the goods to guess", () -> guess.getAdapter() != null && guess.getCount() == 6);
		// The first guess carries goods id 5, priced 69.00, so after one is added the total is 1 ×
		// 69.00.
		guess.performItemClick(guess.getAdapter().getView(0, null, guess), 0, 0);
		Intent details = nextStarted();
		assertEquals("5", details.getStringExtra("id"));
		GoodsActivity goods = (GoodsActivity) follow(details);
		waitFor("the details", () -> !text(goods, R.id.goods_sn_value).isEmpty());
		tap(goods, R.id.goods_add_cart, "已加入购物车");
		// Stopping and restarting the host makes it load the cart again from the server.
		screen.pause().stop().restart().resume();
		waitFor("the refilled cart", () -> "合计:69.00".equals(text(cart, R.id.total1)));
		assertEquals(View.GONE, cart.findViewById(R.id.empty_cart).getVisibility());
		assertEquals(View.VISIBLE, cart.findViewById(R.id.checkout).getVisibility());
	}

	/**
	 * Edit is refused while the cart has not come; then, on a cart of four: rows bound later show the edit mode and
	 * their own selection, deleting one row keeps the selection on its rows, select-all less one deletes the others,
	 * and a delete or a quantity the server refuses leaves the row as the server holds it.
	 */
	private void editTheCart(ActivityController<? extends Activity> screen) {
		Activity cart = screen.get();
		waitForToast("网络请求错误,请检查网络");
		click(cart, R.id.tv_right);
		// Before a cart has loaded, the edit button shows the empty-cart toast.
		assertEquals("亲,您的购物车里面还没有商品哦!", toast());
		server.failing.clear();
		cart().add(JsonParser.parseString("{id:'2',productId:'101',quantity:1}"));
		cart().add(JsonParser.parseString("{id:'3',productId:'501',quantity:1}"));
		cart().add(JsonParser.parseString("{id:'4',productId:'401',quantity:1}"));
		// The server now holds four items, the starting one plus ids 2, 3 and 4; the restart loads
		// them.
		screen.pause().stop().restart().resume();
		ListView rows = loaded(cart);
		View reused = row(rows, 0);
		click(cart, R.id.tv_right);
		// Binds position 3 into row 0's view after edit mode is on, so the rebound row must show
		// its delete button; its selection must not carry over when the same view is rebound to
		// position 2.
		reused = rows.getAdapter().getView(3, reused, rows);
		assertEquals(View.VISIBLE, reused.findViewById(R.id.delete).getVisibility());
		reused.findViewById(R.id.select).performClick();
		reused = rows.getAdapter().getView(2, reused, rows);
		assertEquals(View.INVISIBLE, reused.findViewById(R.id.select_image).getVisibility());

		// Deleting row 0 alone leaves three rows with the selection still on id 4's row, so the
		// settlement delete then removes just that row, leaving ids 2 and 3.
		row(rows, 0).findViewById(R.id.delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.comfirm).performClick();
		waitFor("the delete", () -> rows.getCount() == 3);
		click(cart, R.id.settlement);
		waitFor("the selected row's delete", () -> rows.getCount() == 2);
		assertEquals("[\"2\",\"3\"]", ids());

		click(cart, R.id.select_all);
		// Select-all less row 0, which holds id 2, deletes id 3 alone.
		row(rows, 0).findViewById(R.id.select).performClick();
		click(cart, R.id.settlement);
		waitFor("the delete", () -> rows.getCount() == 1);
		assertEquals("[\"2\"]", ids());

		// Response code 16 refuses the delete: the row stays, and the cart is fetched again, which
		// shows up as a new adapter instance.
		server.replies.put("api/cart/delete.htm", "{\"responseCode\":\"16\"}");
		row(rows, 0).findViewById(R.id.delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.comfirm).performClick();
		// The adapter is kept so the wait below can tell when the cart has been reloaded.
		ListAdapter shown = rows.getAdapter();
		waitForToast("抱歉，系统繁忙，请您稍后重试");
		assertEquals(1, rows.getCount());
		waitFor("the cart again", () -> rows.getAdapter() != shown);
		// Code 8 refuses the quantity edit and its reason becomes the toast; the total first shows
		// 2 × 29.90 = 59.80, then the reload brings back 1 × 29.90.
		server.replies.put("api/cart/edit.htm", "{\"responseCode\":\"8\",\"reason\":\"库存不足\"}");
		row(rows, 0).findViewById(R.id.add).performClick();
		assertEquals("合计:59.80", text(cart, R.id.total1));
		waitForToast("库存不足");
		waitFor("the cart as the server holds it", () -> "合计:29.90".equals(text(cart, R.id.total1)));
	}

	/** Clears the count in the quantity dialog of the row and taps its + and −, which ask for a count. */
	private void stepAnEmptyCount(View row) {
		row.findViewById(R.id.num).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.dialog_number)).setText("");
		for (int button : new int[] { R.id.dialog_add, R.id.dialog_minus }) {
			// Toasts are reset before each tap so the assertion reads that tap's toast, not the
			// one before it.
			ShadowToast.reset();
			dialog.findViewById(button).performClick();
			assertEquals("数量不能为空", toast());
		}
		dialog.dismiss();
	}

	/** The ids of the cart's items on the server. */
	private String ids() {
		JsonArray ids = new JsonArray();
		// Collecting the ids as JSON lets them compare as text, for example ["2","3"].
		cart().forEach(item -> ids.add(item.getAsJsonObject().get("id")));
		return ids.toString();
	}

	/** The cart list once its reply has come. */
	private ListView loaded(Activity screen) {
		// The one-element array lets the lambda keep the list it found; the view can be null until
		// the cart page is inflated.
		ListView[] list = new ListView[1];
		waitFor("the cart", () -> (list[0] = (ListView) screen.findViewById(R.id.cart_listview)) != null && list[0].getAdapter() != null);
		return list[0];
	}

	/** Types a quantity in the dialog the row's number opens and confirms it. */
	private void type(View row, String quantity) {
		row.findViewById(R.id.num).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.dialog_number)).setText(quantity);
		dialog.findViewById(R.id.comfirm).performClick();
	}

	private JsonArray cart() {
		// The member's cart array as the server holds it; tests change it in place to set up and
		// check the server's state.
		return member().getAsJsonArray("cart");
	}

	private int quantity(int item) {
		return cart().get(item).getAsJsonObject().get("quantity").getAsInt();
	}
}

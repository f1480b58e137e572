/*
 * Tests the goods details screen against shop data held by the test server. open launches the
 * screen with a goods id and waits until the serial number shows, which marks the loaded details.
 * choose drives the spec dialog, and cartQuantity reads the member's cart straight from server
 * data. Tests that need other data change the server's goods or member records before opening, and
 * several follow the details on to the parameter, introduction, login and share screens.
 */
package com.ixdetor.clgs_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Goods details: what they show, the spec dialog, parameters, introduction, menu, share, cart and favourites. */
public class GoodsDetailsTest extends ShopTest {

	@Test
	public void detailsShowTheGoodsAndLeadToSpecsParametersIntroductionMenuAndShare() throws Exception {
		GoodsActivity goods = open("3");
		assertEquals("  智利车厘子", text(goods, R.id.goodsdet_name));
		assertEquals("空运直达 新鲜采摘", text(goods, R.id.goodsdet_caption));
		assertEquals("59.00", text(goods, R.id.goodsdet_price));
		assertEquals(2, ((ViewGroup) goods.findViewById(R.id.main_rl)).getChildCount());
		assertEquals("车厘子", text(goods, R.id.goods_category_value));
		assertEquals("G10003", text(goods, R.id.goods_sn_value));
		assertEquals("30", text(goods, R.id.goods_repertory_value));
		assertEquals("150", text(goods, R.id.goods_sales_volume_value));
		// Before any choice the spec line shows the default product's specs and a count of 1.
		assertEquals("1斤   J   1盒", text(goods, R.id.goods_select_value));
		assertEquals("1/2", text(goods, R.id.viewpage_indicator));
		((ViewPager) goods.findViewById(R.id.goods_viewpage)).setCurrentItem(1);
		assertEquals("2/2", text(goods, R.id.viewpage_indicator));

		// Entry 1 of the first group with one press of + selects the second weight at a count of
		// 2, so price, stock and serial number switch to that product.
		choose(goods, 1, 1);
		assertEquals("2盒", text(goods, R.id.goods_select_value));
		assertEquals("109.00", text(goods, R.id.goodsdet_price));
		assertEquals("5", text(goods, R.id.goods_repertory_value));
		assertEquals("G10003-3", text(goods, R.id.goods_sn_value));

		click(goods, R.id.goods_paramter_click);
		Activity parameters = follow(nextStarted());
		// The parameter screen shows the price of the chosen product, not of the default.
		assertEquals("折后价：￥109.00", text(parameters, R.id.goodsparmter_price));
		assertEquals("市场价：￥139.00", text(parameters, R.id.goodsparamter_marketprice));
		ListView groups = (ListView) parameters.findViewById(R.id.goodsparamter_list_title);
		assertEquals(2, groups.getAdapter().getCount());
		// Each group row holds its own list of name and value entries.
		View group = groups.getAdapter().getView(0, null, groups);
		assertEquals("基本参数", text(group, R.id.goodsparamter_list_title_title));
		ListView entries = (ListView) group.findViewById(R.id.goodsparamter_list_value);
		View entry = entries.getAdapter().getView(0, null, entries);
		assertEquals("产地", text(entry, R.id.gooodsparamter_list_value_name));
		assertEquals("智利", text(entry, R.id.goodsparamter_list_value_value));

		click(goods, R.id.goods_introduction_click);
		Activity introduction = follow(nextStarted());
		assertTrue(text(introduction, R.id.goodsintroduction_text).contains("空运直达 新鲜采摘"));

		click(goods, R.id.tv_right);
		assertEquals(View.VISIBLE, goods.findViewById(R.id.goods_menu).getVisibility());
		click(goods, R.id.goods_homepage);
		Intent home = started(TabActivity.class);
		assertEquals(0, home.getIntExtra("index", -1));
		click(goods, R.id.goods_search);
		started(SearchActivity.class);
		// Ordering without a session starts login; handing back that intent's own back code as the
		// result lets the screen carry on to the orders.
		click(goods, R.id.goods_order);
		Intent login = started(LoginActivity.class);
		shadowOf(goods).receiveResult(login, login.getIntExtra("back", 0), null);
		started(AllOrderActivity.class);

		click(goods, R.id.goods_share);
		// The share goes through a chooser, whose EXTRA_INTENT holds the actual text intent.
		Intent share = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("智利车厘子", share.getStringExtra(Intent.EXTRA_SUBJECT));
		String text = share.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text, text.startsWith("空运直达 新鲜采摘 http://"));
		// The share text ends with a link, which is fetched to check that it serves a page about
		// the goods.
		String page = new String(new URL(text.substring(text.indexOf("http"))).openStream().readAllBytes(), StandardCharsets.UTF_8);
		assertTrue(page.contains("智利车厘子"));
	}

	@Test
	public void addToCartFromDetailsAndParametersWithTheChosenProductAndQuantity() throws Exception {
		login();
		GoodsActivity goods = open("3");
		// The badge starts at the member's existing cart total of 2.
		waitFor("the cart badge", () -> "2".equals(text(goods, R.id.goods_cart_num_1)));
		choose(goods, 1, 1);
		click(goods, R.id.goods_add_cart);
		waitForToast("已加入购物车");
		// The badge goes from 2 to 4 while product 303 holds 2, so the badge counts the whole cart
		// and the first 2 were other products.
		waitFor("the new badge", () -> "4".equals(text(goods, R.id.goods_cart_num_1)));
		assertEquals(2, cartQuantity("303"));

		click(goods, R.id.goods_paramter_click);
		Activity parameters = follow(nextStarted());
		waitFor("the cart badge", () -> "4".equals(text(parameters, R.id.goodsparamter_cart_num_1)));
		click(parameters, R.id.goodsparamter_add_cart);
		waitForToast("已加入购物车");
		// The parameter screen adds the same product and count as were chosen on the details, so
		// product 303 reaches 4.
		assertEquals(4, cartQuantity("303"));
	}

	@Test
	public void favouriteFromParametersAndDetails() throws Exception {
		login();
		GoodsActivity goods = open("1");
		click(goods, R.id.goods_paramter_click);
		Activity parameters = follow(nextStarted());
		click(parameters, R.id.goodsparamter_collect);
		waitForToast("收藏成功");
		// The member's favourites held two goods before, so the refused second add leaves three.
		assertTrue(member().getAsJsonArray("favorites").contains(new JsonPrimitive("1")));
		click(goods, R.id.goods_collect);
		waitForToast("您已收藏过该商品");
		assertEquals(3, member().getAsJsonArray("favorites").size());
	}

	@Test
	public void addToCartBeyondTheProductsStockIsRefused() throws Exception {
		login();
		GoodsActivity goods = open("3");
		// 2斤 J has 5 in stock; the dialog bounds the count by the last committed product's, here the default's 30.
		choose(goods, 1, 5);
		click(goods, R.id.goods_add_cart);
		// A count of 6 against a stock of 5 is refused, and nothing reaches the cart.
		waitForToast("库存不足");
		assertEquals(0, cartQuantity("303"));
		choose(goods, 1, -3);
		assertEquals("3盒", text(goods, R.id.goods_select_value));
		click(goods, R.id.goods_add_cart);
		waitForToast("已加入购物车");
		click(goods, R.id.goods_add_cart);
		// Another 3 on top of the 3 already in the cart would exceed the stock of 5, so the
		// refusal names the count in the cart.
		waitForToast("库存不足，购物车中已有3件");
		assertEquals(3, cartQuantity("303"));
	}

	@Test
	public void theDialogTakesATypedCountWithinTheChosenProductsStock() throws Exception {
		GoodsActivity goods = open("3");
		// No presses commits the second product at a count of 1, so its stock of 5 becomes the
		// dialog's bound.
		choose(goods, 1, 0);
		assertEquals("5", text(goods, R.id.goods_repertory_value));
		click(goods, R.id.goods_select_click);
		Dialog dialog = ShadowDialog.getLatestDialog();
		EditText count = (EditText) dialog.findViewById(R.id.goods_dialog_number);
		count.setText("");
		// With the count empty, both + and - refuse.
		dialog.findViewById(R.id.goods_dialog_add).performClick();
		assertEquals("数量不能为空", toast());
		dialog.findViewById(R.id.goods_dialog_minus).performClick();
		assertEquals("数量不能为空", toast());
		count.setText("4");
		// The first + lifts 4 to 5; the second is refused and the count stays at the stock.
		dialog.findViewById(R.id.goods_dialog_add).performClick();
		dialog.findViewById(R.id.goods_dialog_add).performClick();
		assertEquals("数量不能大于库存", toast());
		assertEquals("5", count.getText().toString());
		count.setText("3");
		dialog.findViewById(R.id.goods_select_dialog_true).performClick();
		assertEquals("3盒", text(goods, R.id.goods_select_value));
	}

	@Test
	public void goodsWithNoDefaultProductShowTheFirst() throws Exception {
		// With no product marked as default, the screen falls back to the first product, whose
		// stock and price are 30 and 59.00.
		for (JsonElement product : find(server.shop.data.getAsJsonArray("goods"), "id", "3").getAsJsonArray("products")) {
			product.getAsJsonObject().addProperty("isDefault", false);
		}
		GoodsActivity goods = open("3");
		assertEquals("30", text(goods, R.id.goods_repertory_value));
		assertEquals("59.00", text(goods, R.id.goodsdet_price));
	}

	@Test
	public void withoutLoginTheAddGoesOnAfterLogin() throws Exception {
		usePublicKey();
		GoodsActivity goods = open("1");
		click(goods, R.id.goods_add_cart);
		assertEquals("未登录，请先登录", toast());
		Intent login = nextStarted();
		// Back code 2168 is what the screen needs in the login result to carry on with the add.
		assertEquals(2168, login.getIntExtra("back", 0));
		LoginActivity screen = (LoginActivity) follow(login);
		login(screen);
		returnResult(goods, screen);
		waitForToast("已加入购物车");
		assertEquals(1, cartQuantity("101"));
	}

	@Test
	public void aSessionTheServerNoLongerKnowsLeadsToLogin() throws Exception {
		login();
		// Replacing the member's token on the server leaves the app holding a session the server
		// no longer knows.
		member().addProperty("token", "expired");
		GoodsActivity goods = open("1");
		click(goods, R.id.goods_add_cart);
		waitForToast("未登录，请先登录");
		Intent login = started(LoginActivity.class);
		assertEquals(2168, login.getIntExtra("back", 0));
		assertEquals(0, cartQuantity("101"));
		// The cart badge is hidden once the session is rejected.
		assertEquals(View.GONE, goods.findViewById(R.id.goods_cart_num_1).getVisibility());
	}

	/** Opens the goods the way the lists do and waits for its details. */
	private GoodsActivity open(String id) {
		GoodsActivity goods = launch(GoodsActivity.class, new Intent(app, GoodsActivity.class).putExtra("id", id));
		// The serial number is filled from the server's reply, so a non-empty one means the
		// details have loaded.
		waitFor("the details", () -> !text(goods, R.id.goods_sn_value).isEmpty());
		return goods;
	}

	/** In the spec dialog: picks entry `entry` of the first group, presses + (or - when negative) and confirms. */
	private void choose(GoodsActivity goods, int entry, int presses) {
		click(goods, R.id.goods_select_click);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The dialog is laid out first so that its list and grid have child views to click.
		layout(dialog.getWindow().getDecorView());
		GridView weights = (GridView) ((ListView) dialog.findViewById(R.id.goods_select_list)).getChildAt(0)
				.findViewById(R.id.goods_select_value_grid);
		weights.performItemClick(weights.getChildAt(entry), entry, entry);
		// The sign of presses picks the button and its size gives the number of clicks.
		for (int i = 0; i < Math.abs(presses); i++) {
			dialog.findViewById(presses > 0 ? R.id.goods_dialog_add : R.id.goods_dialog_minus).performClick();
		}
		dialog.findViewById(R.id.goods_select_dialog_true).performClick();
	}

	private int cartQuantity(String productId) {
		JsonObject item = find(member().getAsJsonArray("cart"), "productId", productId);
		// A product missing from the cart counts as 0.
		return item == null ? 0 : item.get("quantity").getAsInt();
	}
}

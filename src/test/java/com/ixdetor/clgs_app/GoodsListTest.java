/*
 * Tests the goods list screen against the test server, which holds the goods in server.shop.data
 * and can fail chosen requests. Each test opens the list by category, tag or floor ad, then waits
 * through reload for each new goods adapter the server's reply brings before it checks rows. The
 * filter, its option picker and the search are separate screens, and their results are handed back
 * to the list with returnResult. Changes to server data made before or between steps show up in
 * the list's next reply.
 */
package com.ixdetor.clgs_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ixdetor.clgs_app.ui.CustomTitle;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The goods list: opened by category, tag or keyword, sorted, paged, refreshed, searched and filtered. */
public class GoodsListTest extends ShopTest {

	@Test
	public void listByCategorySortsPagesRefreshesAndSearches() throws Exception {
		// The five copies give category 1 eleven goods: ten on the first page and one on the
		// second.
		goods13To17();
		GoodsListActivity screen = launch(GoodsListActivity.class,
				new Intent(app, GoodsListActivity.class).putExtra("productCategoryId", "1"));
		ListView list = (ListView) screen.findViewById(R.id.goodslist);
		// A null old adapter makes reload take the first adapter that arrives.
		ListAdapter rows = reload(list, null);
		assertEquals(10, rows.getCount());
		assertEquals("烟台红富士苹果", text(list, 0, R.id.name));
		assertEquals("智利车厘子", text(list, 1, R.id.name));
		assertEquals("¥29.90", text(list, 0, R.id.price));

		// Sorting by price brings the cheapest goods to the top.
		click(screen, R.id.price);
		rows = reload(list, rows);
		assertEquals("¥15.90", text(list, 0, R.id.price));
		goodsData("11").addProperty("name", "红富士苹果小果（新）");
		// Goods 11 was renamed on the server, so its new name at the top shows that the pull-down
		// fetched the list again.
		pullDown(list);
		rows = reload(list, rows);
		assertEquals(10, rows.getCount());
		assertEquals("红富士苹果小果（新）", text(list, 0, R.id.name));

		// The list's last row is the load-more footer, and clicking it fetches page 2.
		list.getAdapter().getView(list.getCount() - 1, null, list).performClick();
		waitFor("page 2", () -> goods(list).getCount() == 11);
		assertEquals("¥59.00", text(list, 10, R.id.price));
		// Page 2 held a single goods, so the footer is removed.
		assertEquals(0, list.getFooterViewsCount());
		// a new order starts again at page 1
		click(screen, R.id.goodslist_order);
		click(screen, R.id.pricedesc);
		rows = reload(list, rows);
		assertEquals(10, rows.getCount());
		assertEquals("¥59.00", text(list, 0, R.id.price));

		// The search screen gets code 2174 from the list so that its result comes back to it.
		click(screen, R.id.search);
		Intent searchIntent = nextStarted();
		assertEquals(2174, searchIntent.getIntExtra("search", 0));
		Activity search = follow(searchIntent);
		ListView hot = (ListView) search.findViewById(R.id.hot_search_list);
		waitFor("the hot terms", () -> hot.getAdapter() != null);
		// The hot term at position 1 searches for rice, and only one goods matches.
		hot.performItemClick(null, 1, 1);
		returnResult(screen, search);
		rows = reload(list, rows);
		assertEquals(1, rows.getCount());
		assertEquals("五常稻花香大米", text(list, 0, R.id.name));
		EditText searchEdit = ((CustomTitle) screen.findViewById(R.id.custom_title)).search_edit;
		assertEquals(View.VISIBLE, searchEdit.getVisibility());
		assertEquals("大米", searchEdit.getText().toString());
		// after the search, a filter left at 全部 is not narrowed to the category the list was opened with
		confirm(screen, filter(screen), "", "");
		rows = reload(list, rows);
		assertEquals(1, rows.getCount());
		// The footer is gone on the last page, so this is the list's pull-up call itself.
		screen.onLoadMore();
		assertEquals("所有内容已加载完", toast());
	}

	@Test
	public void theSixOrdersSortTheListByTagAsNamed() throws Exception {
		// Tag 1 covers five goods, so every order is checked at its first and last row.
		GoodsListActivity screen = launch(GoodsListActivity.class, new Intent(app, GoodsListActivity.class).putExtra("tagId", "1"));
		ListView list = (ListView) screen.findViewById(R.id.goodslist);
		ListAdapter rows = reload(list, null);
		assertEquals(5, rows.getCount());
		TextView selected = (TextView) screen.findViewById(R.id.order_selected);
		int[] options = { R.id.pricedesc, R.id.priceasc, R.id.salesdesc, R.id.scoredesc, R.id.datedesc, R.id.topdesc };
		String[] labels = { "价格降序", "价格升序", "销量降序", "评分降序", "时间降序", "置顶降序" };
		String[] firsts = { "压榨花生油", "云南薄皮核桃", "五常稻花香大米", "智利车厘子", "智利车厘子", "烟台红富士苹果" };
		String[] lasts = { "云南薄皮核桃", "压榨花生油", "云南薄皮核桃", "云南薄皮核桃", "五常稻花香大米", "云南薄皮核桃" };
		// The four arrays run in parallel; each label also serves as the message of the failing
		// assertion.
		for (int i = 0; i < options.length; i++) {
			click(screen, R.id.goodslist_order);
			assertEquals(View.VISIBLE, screen.findViewById(R.id.select_order).getVisibility());
			click(screen, options[i]);
			rows = reload(list, rows);
			assertEquals(labels[i], selected.getText().toString());
			assertEquals(labels[i], firsts[i], text(list, 0, R.id.name));
			assertEquals(labels[i], lasts[i], text(list, 4, R.id.name));
		}
	}

	@Test
	public void filterNarrowsByBrandCategoryPricesAndAttributes() throws Exception {
		// Goods 1, 12, 4 and 11 each miss just one of the choices below: origin, brand, price, category.
		JsonObject apple = goodsData("1");
		// Goods 1 moves into category 112 and gets brand 2, so it matches only by origin.
		apple.addProperty("categoryId", "112");
		apple.addProperty("brandId", "2");
		goodsData("4").addProperty("categoryId", "112");
		for (String id : new String[] { "4", "11", "12" }) {
			goodsData(id).getAsJsonObject("attributes").addProperty("origin", "安徽");
		}
		// Ten more of goods 2, the one that meets them all, make two pages of it.
		for (int i = 20; i < 30; i++) {
			JsonObject copy = goodsData("2").deepCopy();
			copy.addProperty("id", String.valueOf(i));
			server.shop.data.getAsJsonArray("goods").add(copy);
		}
		GoodsListActivity screen = launch(GoodsListActivity.class,
				new Intent(app, GoodsListActivity.class).putExtra("productCategoryId", "1"));
		ListView list = (ListView) screen.findViewById(R.id.goodslist);
		ListAdapter rows = reload(list, null);
		FiltrateActivity filter = filter(screen);
		AdapterView<?> brands = (AdapterView<?>) filter.findViewById(R.id.filtrate_type);
		// The brand grid has three cells, and the one at position 2 is the brand chosen here.
		assertEquals(3, brands.getCount());
		assertEquals("果园优选", text(brands.getChildAt(2), R.id.filtrate_type_value));
		brands.performItemClick(brands.getChildAt(2), 2, 2);
		ListView standard = (ListView) filter.findViewById(R.id.filtrate_standard);
		assertEquals(2, standard.getCount());
		// Category 1 is the pear category and origin 2 is Anhui.
		pick(filter, standard, 0, "分类", "[\"全部分类\",\"梨\",\"车厘子\",\"苹果\"]", 1);
		pick(filter, standard, 1, "产地", "[\"全部\",\"山东\",\"安徽\",\"智利\"]", 2);
		assertEquals("梨", text(standard.getChildAt(0), R.id.filtrate_standard_value));
		type(filter, R.id.filtrate_start_price, "10");
		type(filter, R.id.filtrate_end_price, "5");
		View confirm = ((CustomTitle) filter.findViewById(R.id.custom_title)).tv_right;
		// An end price below the start price is refused, and the filter screen stays open.
		confirm.performClick();
		assertEquals("终止价格不能小于起始价格", toast());
		assertFalse(filter.isFinishing());

		type(filter, R.id.filtrate_end_price, "30");
		confirm.performClick();
		returnResult(screen, filter);
		rows = reload(list, rows);
		// Goods 2 and its ten copies make eleven matches, ten on the first page.
		assertEquals(10, rows.getCount());
		assertEquals("砀山酥梨", text(list, 0, R.id.name));
		// The filter label turns green while a filter applies.
		assertEquals(app.getResources().getColor(R.color.text_green), ((TextView) screen.findViewById(R.id.filtrate_text)).getCurrentTextColor());
		// load-more and refresh keep the filter: no other goods join, such as goods 1, which sorts first unfiltered
		list.getAdapter().getView(list.getCount() - 1, null, list).performClick();
		waitFor("page 2", () -> goods(list).getCount() > 10);
		assertEquals(11, goods(list).getCount());
		pullDown(list);
		rows = reload(list, rows);
		assertEquals("砀山酥梨", text(list, 0, R.id.name));
	}

	@Test
	public void resettingTheFilterUndoesTheEarlierBrandAndCategory() throws Exception {
		GoodsListActivity screen = launch(GoodsListActivity.class, new Intent(app, GoodsListActivity.class).putExtra("tagId", "2"));
		ListView list = (ListView) screen.findViewById(R.id.goodslist);
		ListAdapter rows = reload(list, null);
		// Tag 2 covers six goods.
		assertEquals(6, rows.getCount());
		FiltrateActivity filter = filter(screen);
		AdapterView<?> brands = (AdapterView<?>) filter.findViewById(R.id.filtrate_type);
		brands.performItemClick(brands.getChildAt(2), 2, 2);
		ListView standard = (ListView) filter.findViewById(R.id.filtrate_standard);
		pick(filter, standard, 0, "分类", "[\"全部分类\",\"苹果\",\"梨\",\"车厘子\",\"奇异果\"]", 1);
		pick(filter, standard, 1, "产地", "[\"全部\",\"山东\",\"安徽\",\"智利\",\"新西兰\",\"陕西\",\"河北\"]", 5);
		// Brand, apple category, origin 5 and a price from 10 to 30 leave a single goods.
		confirm(screen, filter, "10", "30");
		rows = reload(list, rows);
		assertEquals(1, rows.getCount());
		assertEquals("红富士苹果小果", text(list, 0, R.id.name));

		filter = filter(screen);
		// After the reset only the new price range of 20 to 50 applies, so brand, category and
		// origin no longer narrow the result.
		click(filter, R.id.removal_filter);
		confirm(screen, filter, "20", "50");
		rows = reload(list, rows);
		Set<String> names = new HashSet<>();
		// The names go into a set, since only which goods come back is checked and not their
		// order.
		for (int i = 0; i < rows.getCount(); i++) {
			names.add(text(list, i, R.id.name));
		}
		assertEquals(new HashSet<>(Arrays.asList("烟台红富士苹果", "新西兰奇异果", "黄金梨")), names);
	}

	@Test
	public void aFailedLoadLeavesFilterPullDownAndLoadMoreWorking() throws Exception {
		goods13To17();
		// Every request to the list address fails until the set is cleared.
		server.failing.add("api/goods/list.htm");
		GoodsListActivity screen = launch(GoodsListActivity.class,
				new Intent(app, GoodsListActivity.class).putExtra("productCategoryId", "1"));
		ListView list = (ListView) screen.findViewById(R.id.goodslist);
		waitForToast("网络请求出错,请检查网络");
		// no list has come, so there is nothing to filter by yet
		click(screen, R.id.filtrate);
		assertNull(shadowOf(app).getNextStartedActivity());
		// Resetting the toasts makes the next wait see only a new error toast.
		ShadowToast.reset();
		pullDown(list);
		waitForToast("网络请求出错,请检查网络");
		server.failing.clear();
		pullDown(list);
		ListAdapter rows = reload(list, null);
		assertEquals(10, rows.getCount());

		server.failing.add("api/goods/list.htm");
		ShadowToast.reset();
		// The load-more now fails, leaving the ten rows in place.
		list.getAdapter().getView(list.getCount() - 1, null, list).performClick();
		waitForToast("网络请求出错,请检查网络");
		server.failing.clear();
		// the refresh after the failed page replaces the list, and load-more works again
		pullDown(list);
		// The wait ends on a new adapter or on growth of the old one, and the count of 10 then
		// shows that the refresh replaced the list.
		waitFor("the refresh", () -> goods(list) != rows || goods(list).getCount() > 10);
		assertEquals(10, goods(list).getCount());
		list.getAdapter().getView(list.getCount() - 1, null, list).performClick();
		waitFor("page 2", () -> goods(list).getCount() > 10);
		assertEquals(11, goods(list).getCount());
	}

	@Test
	public void aSearchAfterAFilterDropsItsPricesAndAttributes() throws Exception {
		GoodsListActivity screen = launch(GoodsListActivity.class, new Intent(app, GoodsListActivity.class).putExtra("tagId", "2"));
		ListView list = (ListView) screen.findViewById(R.id.goodslist);
		ListAdapter rows = reload(list, null);
		FiltrateActivity filter = filter(screen);
		ListView standard = (ListView) filter.findViewById(R.id.filtrate_standard);
		pick(filter, standard, 1, "产地", "[\"全部\",\"山东\",\"安徽\",\"智利\",\"新西兰\",\"陕西\",\"河北\"]", 5);
		// Origin 5 with a price from 10 to 20 leaves a single goods.
		confirm(screen, filter, "10", "20");
		rows = reload(list, rows);
		assertEquals(1, rows.getCount());

		click(screen, R.id.search);
		SearchActivity search = (SearchActivity) follow(nextStarted());
		EditText box = (EditText) search.findViewById(R.id.search_edit);
		waitFor("the search box", () -> box.isFocusableInTouchMode());
		box.setText("苹果");
		// An editor action on the search box submits the typed term.
		box.onEditorAction(0);
		returnResult(screen, search);
		rows = reload(list, rows);
		assertEquals(2, rows.getCount());
		// After the search the filter label is grey again, and only the keyword narrows the list.
		assertEquals(app.getResources().getColor(R.color.text_828288), ((TextView) screen.findViewById(R.id.filtrate_text)).getCurrentTextColor());
		pullDown(list);
		// The refresh keeps the search and does not bring back the dropped filter.
		rows = reload(list, rows);
		assertEquals(2, rows.getCount());
	}

	@Test
	public void theFilterMarksTappedBrandsAndCategoriesAndPickedOptionsInScrolledLists() {
		StringBuilder brands = new StringBuilder(), categories = new StringBuilder(), attributes = new StringBuilder();
		// Thirty brands, categories and attributes are made so that the lists grow longer than the
		// screen and must scroll.
		for (int i = 0; i < 30; i++) {
			String comma = i == 0 ? "" : ",";
			brands.append(comma).append("{\"id\":\"").append(i).append("\",\"name\":\"品牌").append(i).append("\"}");
			categories.append(comma).append("{\"id\":\"").append(i).append("\",\"name\":\"分类").append(i).append("\"}");
			attributes.append(comma).append("\"a").append(i).append("\":{\"name\":\"属性").append(i).append("\",\"options\":[\"甲\",\"乙\"]}");
		}
		FiltrateActivity filter = launch(FiltrateActivity.class, new Intent(app, FiltrateActivity.class)
				.putExtra("attributes", "{\"brands\":[" + brands + "],\"productCategories\":[" + categories + "]}"));
		AbsListView grid = (AbsListView) filter.findViewById(R.id.filtrate_type);
		AbsListView standard = (AbsListView) filter.findViewById(R.id.filtrate_standard);
		for (AbsListView list : new AbsListView[] { grid, standard }) {
			// 全部, the marked row, is scrolled away before the last two rows are tapped in turn
			int last = list.getCount() - 1, image = list == grid ? R.id.filtrate_type_image : R.id.filtrate_standardlist_image;
			scrollToEnd(list);
			tapRow(list, last);
			tapRow(list, last - 1);
			// After two taps only the row tapped last is marked, even though the rows were
			// recycled while scrolling.
			assertEquals(View.VISIBLE, visibleRow(list, last - 1).findViewById(image).getVisibility());
			assertNotEquals(View.VISIBLE, visibleRow(list, last).findViewById(image).getVisibility());
		}

		filter = launch(FiltrateActivity.class, new Intent(app, FiltrateActivity.class)
				.putExtra("attributes", "{\"attributeMap\":{" + attributes + "}}"));
		ListView rows = (ListView) filter.findViewById(R.id.filtrate_standard);
		scrollToEnd(rows);
		int last = rows.getCount() - 1;
		tapRow(rows, last);
		// The option picker is launched by hand from the intent the filter started for a result.
		FiltrateStandardActivity picker = launch(FiltrateStandardActivity.class, shadowOf(filter).getNextStartedActivityForResult().intent);
		((ListView) picker.findViewById(R.id.filtrate_standard_value_list)).performItemClick(null, 2, 2);
		returnResult(filter, picker);
		assertEquals("乙", text(visibleRow(rows, last), R.id.filtrate_standard_value));
	}

	/** Goods 13 to 17, copies of goods 11, so that category 1 fills more than a page. */
	private void goods13To17() {
		JsonArray goods = server.shop.data.getAsJsonArray("goods");
		for (int i = 13; i <= 17; i++) {
			JsonObject copy = goodsData("11").deepCopy();
			copy.addProperty("id", String.valueOf(i));
			goods.add(copy);
		}
	}

	/** The row or cell of a list or grid at this adapter position, when it is on screen. */
	static View visibleRow(AbsListView list, int position) {
		// Converts the adapter position to a child index; ViewGroup.getChildAt returns null when
		// that row is scrolled off screen.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	static void tapRow(AbsListView list, int position) {
		// The position also serves as the row id.
		list.performItemClick(visibleRow(list, position), position, position);
	}

	static void scrollToEnd(AbsListView list) {
		// Requiring laid-out rows and room to scroll keeps a list that can't scroll from passing
		// the checks that follow.
		assertTrue(list.getChildCount() > 0 && list.canScrollList(1));
		while (list.canScrollList(1)) {
			// Scrolls in steps of 50 pixels until the list can go no further down.
			list.scrollListBy(50);
		}
	}

	/** Opens the filter screen from the list. */
	private FiltrateActivity filter(GoodsListActivity screen) {
		click(screen, R.id.filtrate);
		FiltrateActivity filter = (FiltrateActivity) follow(nextStarted());
		// The filter is laid out so that its grid and list have child views for getChildAt.
		layout(filter.getWindow().getDecorView());
		return filter;
	}

	/** Types the price range, confirms and hands the result back to the list. */
	private void confirm(GoodsListActivity screen, FiltrateActivity filter, String start, String end) {
		type(filter, R.id.filtrate_start_price, start);
		type(filter, R.id.filtrate_end_price, end);
		((CustomTitle) filter.findViewById(R.id.custom_title)).tv_right.performClick();
		returnResult(screen, filter);
	}

	@Test
	public void aFloorCategoryAdOpensThatCategorysList() throws Exception {
		TabActivity tabs = launch(TabActivity.class);
		ListView floors = (ListView) tabs.findViewById(R.id.goodsfloor);
		waitFor("the floors", () -> floors.getAdapter() != null && floors.getAdapter().getCount() > 0);
		// The left image of the first floor links to a category that holds two goods.
		floors.getAdapter().getView(0, null, floors).findViewById(R.id.image_left).performClick();
		GoodsListActivity screen = (GoodsListActivity) follow(nextStarted());
		ListView list = (ListView) screen.findViewById(R.id.goodslist);
		ListAdapter rows = reload(list, null);
		assertEquals(2, rows.getCount());
		assertEquals("烟台红富士苹果", text(list, 0, R.id.name));
		assertEquals("红富士苹果小果", text(list, 1, R.id.name));
	}

	/** Opens the filter row's option screen, checks it and picks the option at `choice`. */
	private void pick(FiltrateActivity filter, ListView standard, int row, String title, String options, int choice) {
		// Tapping a row starts the option picker for a result, with the row's title and its
		// options as a JSON array.
		standard.performItemClick(standard.getChildAt(row), row, row);
		Intent intent = shadowOf(filter).getNextStartedActivityForResult().intent;
		assertEquals(title, intent.getStringExtra("title"));
		assertEquals(options, intent.getStringExtra("value"));
		FiltrateStandardActivity picker = launch(FiltrateStandardActivity.class, intent);
		ListView values = (ListView) picker.findViewById(R.id.filtrate_standard_value_list);
		// choice is a position in that array, where 0 is the entry that picks all.
		values.performItemClick(null, choice, choice);
		returnResult(filter, picker);
	}

	/** The goods as the server stores it. */
	private JsonObject goodsData(String id) {
		// Edits to the returned goods show up in later server replies, as the rename after the
		// pull-down shows.
		return find(server.shop.data.getAsJsonArray("goods"), "id", id);
	}

	/** Waits for a reply to put a new goods adapter in the list. */
	ListAdapter reload(ListView list, ListAdapter old) {
		// The reply counts only once goods(list) is no longer the old adapter, so a reused adapter
		// would never end the wait.
		waitFor("the list", () -> goods(list) != null && goods(list) != old);
		return goods(list);
	}
}

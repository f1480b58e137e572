/*
 * Checks the category tab of TabActivity against the test server's category tree, the cache kept
 * by CategoryCacheUtils, and how the left list and right pane behave across taps, tab switches,
 * row recycling and lifecycle changes. Tests change server.shop.data or the reply table before
 * launching. They then wait until the list views exist and are filled, because the tree arrives
 * asynchronously. The cache tests call CategoryCacheUtils directly and read the cache back. The
 * failure test counts log lines tagged "test" to know when an unreadable reply has been handled.
 */
package com.ixdetor.clgs_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ixdetor.clgs_app.bean.CategoryListBean;
import com.ixdetor.clgs_app.utils.CategoryCacheUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** The category tab: the tree from the server or the cache, the right pane, a second visit, and the cache refresh. */
public class CategoryTest extends ShopTest {

	@Test
	public void categoryTabShowsTheTreeAndItsTapsOpenGoodsLists() {
		TabActivity tabs = launch(TabActivity.class);
		click(tabs, R.id.category);
		// The left list can be absent until the category page is inflated, so the wait checks that
		// it exists before counting three rows.
		waitFor("the categories", () -> tabs.findViewById(R.id.category_listview) != null
				&& ((ListView) tabs.findViewById(R.id.category_listview)).getChildCount() == 3);
		ListView left = (ListView) tabs.findViewById(R.id.category_listview);
		assertEquals("新鲜水果", text(left.getChildAt(0), R.id.text));
		GridView brands = (GridView) tabs.findViewById(R.id.recommend_gridview);
		waitFor("the brands", () -> brands.getAdapter() != null);
		assertEquals(2, brands.getAdapter().getCount());
		// Position 1 of the two brands starts a screen with brandId 2.
		brands.performItemClick(null, 1, 1);
		assertEquals("2", nextStarted().getStringExtra("brandId"));

		ListView right = (ListView) tabs.findViewById(R.id.category_right_listview);
		// The first category is shown on the right with two subcategories; item 1 in row 1's grid
		// opens a goods list for category 122.
		assertEquals(2, right.getAdapter().getCount());
		View row = right.getAdapter().getView(1, null, right);
		assertEquals("进口水果", text(row, R.id.category_name));
		((GridView) row.findViewById(R.id.category_right_gridview)).performItemClick(null, 1, 1);
		Intent list = started(GoodsListActivity.class);
		assertEquals("122", list.getStringExtra("productCategoryId"));

		// Tapping the third category leaves one subcategory and hides the right pane's image and
		// recommendation; the marker image moves to row 2 and turns INVISIBLE on row 0, keeping
		// its space.
		left.performItemClick(left.getChildAt(2), 2, 2);
		waitFor("the third category", () -> ((ListView) tabs.findViewById(R.id.category_right_listview)).getAdapter().getCount() == 1);
		View pane = (View) tabs.findViewById(R.id.category_right_listview).getParent();
		assertEquals(View.GONE, pane.findViewById(R.id.image).getVisibility());
		assertEquals(View.GONE, pane.findViewById(R.id.category_right_recommend).getVisibility());
		assertEquals(View.VISIBLE, left.getChildAt(2).findViewById(R.id.image).getVisibility());
		assertEquals(View.INVISIBLE, left.getChildAt(0).findViewById(R.id.image).getVisibility());

		// home, then the category tab a second time in the same tab screen
		click(tabs, R.id.homepage);
		// The category list is gone once home is shown; coming back must build a new list of three
		// rows that shows the first category's two subcategories again.
		waitFor("the home page", () -> tabs.findViewById(R.id.category_listview) == null);
		click(tabs, R.id.category);
		waitFor("the categories again", () -> tabs.findViewById(R.id.category_listview) instanceof ListView again
				&& again != left && again.getChildCount() == 3);
		assertEquals(2, ((ListView) tabs.findViewById(R.id.category_right_listview)).getAdapter().getCount());
		ListView second = (ListView) tabs.findViewById(R.id.category_listview);
		second.performItemClick(second.getChildAt(2), 2, 2);
		// The marker must follow taps in the new list too.
		assertEquals(View.VISIBLE, second.getChildAt(2).findViewById(R.id.image).getVisibility());
		assertEquals(View.INVISIBLE, second.getChildAt(0).findViewById(R.id.image).getVisibility());
	}

	@Test
	public void theCacheIsShownAndRewrittenOnlyWhenTheServerIsNewer() {
		// The cache is filled and written before the server's first category is renamed, so the
		// tab has an older copy to show.
		CategoryCacheUtils.cacheCategory(app, null);
		waitFor("the cache", () -> CategoryCacheUtils.getCategory(app) != null);
		JsonObject fruit = server.shop.data.getAsJsonArray("categories").get(0).getAsJsonObject();
		fruit.addProperty("name", "水果");
		TabActivity tabs = launch(TabActivity.class);
		click(tabs, R.id.category);
		waitFor("the cached categories", () -> tabs.findViewById(R.id.category_listview) != null
				&& ((ListView) tabs.findViewById(R.id.category_listview)).getChildCount() == 3);
		ListView left = (ListView) tabs.findViewById(R.id.category_listview);
		assertEquals("新鲜水果", text(left.getChildAt(0), R.id.text));
		// After settling, the cache still holds the old name because the server's category
		// timestamp did not change.
		settle();
		assertEquals("新鲜水果", firstCachedName());

		// A categoryTimestamp the app must treat as newer makes the next visit rewrite the cache
		// with the new name.
		server.shop.data.addProperty("categoryTimestamp", 1764547200001L);
		TabActivity later = launch(TabActivity.class);
		click(later, R.id.category);
		waitFor("the refreshed cache", () -> "水果".equals(firstCachedName()));
	}

	@Test
	public void aLongTreeMarksTheTappedRowWhenScrolledAndRecycledRowsShowTheirSubcategories() {
		JsonArray categories = server.shop.data.getAsJsonArray("categories");
		// Adds 20 copies of the third category, ids 4 to 23, for 23 rows, enough that the list has
		// to scroll.
		for (int i = 4; i <= 23; i++) {
			JsonObject copy = categories.get(2).getAsJsonObject().deepCopy();
			copy.addProperty("id", String.valueOf(i));
			copy.addProperty("name", "分类" + i);
			categories.add(copy);
		}
		// A child with an empty children array becomes the first category's third subcategory.
		JsonObject childless = new JsonObject();
		childless.addProperty("id", "13");
		childless.addProperty("name", "其他水果");
		childless.add("children", new JsonArray());
		categories.get(0).getAsJsonObject().getAsJsonArray("children").add(childless);
		TabActivity tabs = launch(TabActivity.class);
		click(tabs, R.id.category);
		waitFor("the categories", () -> tabs.findViewById(R.id.category_listview) instanceof ListView left
				&& left.getAdapter().getCount() == 23 && left.getChildCount() > 0);
		ListView right = (ListView) tabs.findViewById(R.id.category_right_listview);
		ListAdapter subcategories = right.getAdapter();
		assertEquals(3, subcategories.getCount());
		// Binds position 0 into the view made for position 2, the childless row, so a recycled row
		// must show its name and grid again.
		View row = subcategories.getView(0, subcategories.getView(2, null, right), right);
		assertEquals(View.VISIBLE, row.findViewById(R.id.category_name).getVisibility());
		assertEquals(View.VISIBLE, row.findViewById(R.id.category_right_gridview).getVisibility());

		// the first row, marked, is scrolled away before the last two rows are tapped in turn
		ListView left = (ListView) tabs.findViewById(R.id.category_listview);
		// Scrolling to the end moves the marked first row out of view before rows 22 and 21 are
		// tapped; the mark must end on 21 and leave 22.
		GoodsListTest.scrollToEnd(left);
		GoodsListTest.tapRow(left, 22);
		GoodsListTest.tapRow(left, 21);
		assertEquals(View.VISIBLE, GoodsListTest.visibleRow(left, 21).findViewById(R.id.image).getVisibility());
		assertEquals(View.INVISIBLE, GoodsListTest.visibleRow(left, 22).findViewById(R.id.image).getVisibility());
	}

	@Test
	public void aFailedOrUnreadableTreeIsShownAsAFailureAndLeavesTheCacheAlone() {
		TabActivity tabs = launch(TabActivity.class);
		// The home page loads first, so the request that fails is the category one.
		waitFor("the home page", () -> ((ViewPager) tabs.findViewById(R.id.viewpager)).getAdapter() != null);
		server.failing.add("api/product_category.htm");
		click(tabs, R.id.category);
		waitForToast("获取网络数据失败");
		// The loading dialog must be closed after the failure.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		server.failing.clear();
		// An empty body and an HTML page are both unreadable; each round revisits the tab for the
		// toast, then asks the cache to refresh and waits for one more logged cache error.
		for (String body : new String[] { "", "<html>busy</html>" }) {
			server.replies.put("api/product_category.htm", body);
			click(tabs, R.id.homepage);
			waitFor("the home page", () -> tabs.findViewById(R.id.category_listview) == null);
			click(tabs, R.id.category);
			waitForToast("获取网络数据失败");
			long before = unreadable();
			CategoryCacheUtils.cacheCategory(app, null);
			waitFor("the reply", () -> unreadable() > before);
		}
		// Neither reply wrote anything to the cache.
		assertNull(CategoryCacheUtils.getCategory(app));
	}

	private static long unreadable() {
		// Counts every matching log line so far, so callers compare the count before and after a
		// step.
		return ShadowLog.getLogsForTag("test").stream().filter(log -> log.msg.contains("缓存分类数据错误")).count();
	}

	@Test
	public void aTreeArrivingAfterTheTabWasLeftIsKeptAndTheTabSurvivesARecreation() {
		ActivityController<TabActivity> controller = Robolectric.buildActivity(TabActivity.class).setup();
		TabActivity tabs = controller.get();
		click(tabs, R.id.category);
		// Runs the pending fragment transaction so the category page is attached before the screen
		// stops.
		tabs.getSupportFragmentManager().executePendingTransactions();
		// the user leaves the screen before the tree arrives
		controller.pause().saveInstanceState(new Bundle()).stop();
		// The tree is delivered into the list while the screen is stopped.
		waitFor("the categories", () -> ((ListView) tabs.findViewById(R.id.category_listview)).getAdapter().getCount() == 3);
		controller.start().resume();
		waitFor("the right pane", () -> tabs.findViewById(R.id.category_right_listview) instanceof ListView right
				&& right.getAdapter().getCount() == 2);

		// a rotation rebuilds the screen, with the category fragments restored by the system
		controller.recreate();
		// After recreate the controller holds a new activity, so later taps must use rebuilt.
		TabActivity rebuilt = controller.get();
		click(rebuilt, R.id.category);
		waitFor("the right pane again", () -> rebuilt.findViewById(R.id.category_right_listview) instanceof ListView right
				&& right.getAdapter().getCount() == 2);
	}

	/** The first category's name in the cache, or null while the cache is being written. */
	private String firstCachedName() {
		CategoryListBean cached = CategoryCacheUtils.getCategory(app);
		return cached == null ? null : cached.getRootProductCategories().get(0).getProductCategory().getName();
	}
}

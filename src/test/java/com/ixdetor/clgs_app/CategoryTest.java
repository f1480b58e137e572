package com.ixdetor.clgs_app;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.ixdetor.clgs_app.bean.CategoryListBean;
import com.ixdetor.clgs_app.utils.CategoryCacheUtils;

import org.junit.Test;

/** The category tab: the tree from the server or the cache, the right pane, a second visit, and the cache refresh. */
public class CategoryTest extends ShopTest {

	@Test
	public void categoryTabShowsTheTreeAndItsTapsOpenGoodsLists() {
		TabActivity tabs = launch(TabActivity.class);
		click(tabs, R.id.category);
		waitFor("the categories", () -> tabs.findViewById(R.id.category_listview) != null
				&& ((ListView) tabs.findViewById(R.id.category_listview)).getChildCount() == 3);
		ListView left = (ListView) tabs.findViewById(R.id.category_listview);
		assertEquals("新鲜水果", text(left.getChildAt(0), R.id.text));
		GridView brands = (GridView) tabs.findViewById(R.id.recommend_gridview);
		waitFor("the brands", () -> brands.getAdapter() != null);
		assertEquals(2, brands.getAdapter().getCount());
		brands.performItemClick(null, 1, 1);
		assertEquals("2", nextStarted().getStringExtra("brandId"));

		ListView right = (ListView) tabs.findViewById(R.id.category_right_listview);
		assertEquals(2, right.getAdapter().getCount());
		View row = right.getAdapter().getView(1, null, right);
		assertEquals("进口水果", text(row, R.id.category_name));
		((GridView) row.findViewById(R.id.category_right_gridview)).performItemClick(null, 1, 1);
		Intent list = started(GoodsListActivity.class);
		assertEquals("122", list.getStringExtra("productCategoryId"));

		left.performItemClick(left.getChildAt(2), 2, 2);
		waitFor("the third category", () -> ((ListView) tabs.findViewById(R.id.category_right_listview)).getAdapter().getCount() == 1);
		View pane = (View) tabs.findViewById(R.id.category_right_listview).getParent();
		assertEquals(View.GONE, pane.findViewById(R.id.image).getVisibility());
		assertEquals(View.GONE, pane.findViewById(R.id.category_right_recommend).getVisibility());
		assertEquals(View.VISIBLE, left.getChildAt(2).findViewById(R.id.image).getVisibility());
		assertEquals(View.INVISIBLE, left.getChildAt(0).findViewById(R.id.image).getVisibility());

		// home, then the category tab a second time in the same tab screen
		click(tabs, R.id.homepage);
		waitFor("the home page", () -> tabs.findViewById(R.id.category_listview) == null);
		click(tabs, R.id.category);
		waitFor("the categories again", () -> tabs.findViewById(R.id.category_listview) instanceof ListView again
				&& again != left && again.getChildCount() == 3);
		assertEquals(2, ((ListView) tabs.findViewById(R.id.category_right_listview)).getAdapter().getCount());
		ListView second = (ListView) tabs.findViewById(R.id.category_listview);
		second.performItemClick(second.getChildAt(2), 2, 2);
		assertEquals(View.VISIBLE, second.getChildAt(2).findViewById(R.id.image).getVisibility());
		assertEquals(View.INVISIBLE, second.getChildAt(0).findViewById(R.id.image).getVisibility());
	}

	@Test
	public void theCacheIsShownAndRewrittenOnlyWhenTheServerIsNewer() {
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
		settle();
		assertEquals("新鲜水果", firstCachedName());

		server.shop.data.addProperty("categoryTimestamp", 1764547200001L);
		TabActivity later = launch(TabActivity.class);
		click(later, R.id.category);
		waitFor("the refreshed cache", () -> "水果".equals(firstCachedName()));
	}

	/** The first category's name in the cache, or null while the cache is being written. */
	private String firstCachedName() {
		CategoryListBean cached = CategoryCacheUtils.getCategory(app);
		return cached == null ? null : cached.getRootProductCategories().get(0).getProductCategory().getName();
	}
}

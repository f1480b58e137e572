/*
 * Launches the tab screen against the test server's shop data and checks the home tab. It checks
 * what the slider, single ad, recommend grid and goods floors show, and that a layout pass gives
 * every item a child view. Each tap should open either a goods screen by id or a goods list by
 * category or tag, and pulling down should request api/index.htm once more. The file also checks
 * that ad taps do nothing when the home request fails, and that a floor row reused from a floor
 * with fewer ads shows both ads again.
 */
package com.ixdetor.clgs_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;

/** The home tab: what api/index.htm names, where its taps lead, and pull to refresh. */
public class HomeTest extends ShopTest {

	@Test
	public void homeShowsAdsRecommendationsAndFloorsWhoseTapsOpenGoodsAndLists() throws Exception {
		TabActivity tabs = launch(TabActivity.class);
		ViewPager slider = (ViewPager) tabs.findViewById(R.id.viewpager);
		// The home content arrives asynchronously, so nothing is read until the slider has an
		// adapter.
		waitFor("the home page", () -> slider.getAdapter() != null);
		ImageView single = (ImageView) tabs.findViewById(R.id.singlead);
		// The single ad image is set on its own, so this second wait makes sure it has a drawable
		// before it is tapped below.
		waitFor("the single ad image", () -> single.getDrawable() != null);
		assertEquals(3, slider.getAdapter().getCount());
		GridView recommend = (GridView) tabs.findViewById(R.id.recommend_gridview);
		assertEquals(5, recommend.getAdapter().getCount());
		// A null convertView makes the adapter inflate a fresh cell for position 1, so its texts
		// can be read before any layout pass.
		View cell = recommend.getAdapter().getView(1, null, recommend);
		assertEquals("智利车厘子", text(cell, R.id.name));
		assertEquals("¥59.00", text(cell, R.id.price));
		ListView floors = (ListView) tabs.findViewById(R.id.goodsfloor);
		assertEquals(2, floors.getAdapter().getCount());
		View floor = row(floors, 0);
		assertEquals("时令水果", text(floor, R.id.title));
		// Laying out the whole window creates the child views, so the counts below prove that
		// every item gets a child, not just the first few.
		layout(tabs.getWindow().getDecorView());
		assertEquals(5, laidOut(recommend));
		// The last cell ends exactly at the grid's bottom, so the grid is as tall as all its rows.
		assertEquals(recommend.getHeight(), recommend.getChildAt(4).getBottom());
		assertEquals(2, laidOut(floors));
		assertEquals(6, laidOut((GridView) floors.getChildAt(0).findViewById(R.id.gridview)));

		// Position 1 is the cell checked above, so the goods with id 3 opens.
		recommend.performItemClick(cell, 1, 1);
		assertOpens(GoodsActivity.class, "id", "3");
		single.performClick();
		assertOpens(GoodsActivity.class, "id", "3");
		tabs.findViewById(R.id.image2).performClick();
		assertOpens(GoodsListActivity.class, "productCategoryId", "211");
		((View) slider.getAdapter().instantiateItem(slider, 1)).findViewById(R.id.image).performClick();
		assertOpens(GoodsListActivity.class, "productCategoryId", "121");
		tabs.findViewById(R.id.recommend_look_more).performClick();
		assertOpens(GoodsListActivity.class, "tagId", "1");
		floor.findViewById(R.id.look_more).performClick();
		assertOpens(GoodsListActivity.class, "tagId", "2");
		floor.findViewById(R.id.image_right).performClick();
		assertOpens(GoodsActivity.class, "id", "4");

		// The hit count is taken before the pull, so the wait below needs exactly one new request.
		int loads = server.hits("api/index.htm");
		pullDown(tabs.findViewById(R.id.scrollview));
		waitFor("the reload", () -> server.hits("api/index.htm") == loads + 1);
	}

	@Test
	public void adTapsBeforeTheHomePageHasLoadedDoNothing() {
		// The server fails this path, so the failure toast appears and the screen never gets any
		// home data.
		server.failing.add("api/index.htm");
		TabActivity tabs = launch(TabActivity.class);
		waitForToast("获取网络数据失败");
		for (int id : new int[] { R.id.singlead, R.id.image1, R.id.image2, R.id.image3 }) {
			tabs.findViewById(id).performClick();
		}
		// None of the four ad views started an activity when tapped without data.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void aFloorRowRecycledFromAFloorWithFewerAdsShowsBothAds() {
		JsonArray floors = server.shop.data.getAsJsonObject("home").getAsJsonArray("floors");
		// A deep copy lets the copy's ads be emptied while floor 1 stays as it was, giving floors
		// with two, one and no ads.
		JsonObject bare = floors.get(1).getAsJsonObject().deepCopy();
		bare.add("adImage", new JsonArray());
		floors.add(bare);
		TabActivity tabs = launch(TabActivity.class);
		ListView list = (ListView) tabs.findViewById(R.id.goodsfloor);
		waitFor("the floors", () -> list.getAdapter() != null);
		ListAdapter adapter = list.getAdapter();
		// floor 0 has two ads, floor 1 one and floor 2 none
		for (int from = 1; from <= 2; from++) {
			// The row built for floor `from` is passed back as the convertView for floor 0. The
			// adapter must then show the ad views that the fewer-ad floor hid.
			View row = adapter.getView(0, adapter.getView(from, null, list), list);
			for (int id : new int[] { R.id.ad_image, R.id.image_left, R.id.image_right }) {
				assertEquals(View.VISIBLE, row.findViewById(id).getVisibility());
			}
		}
	}

	/**
	 * Compares one string extra of the intent that started the given screen.
	 */
	private void assertOpens(Class<?> screen, String extra, String value) {
		assertEquals(value, started(screen).getStringExtra(extra));
	}
}

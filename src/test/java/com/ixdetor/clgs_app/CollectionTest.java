/*
 * Exercises MyCollectionActivity against favourites the tests set on the server-side member: pages
 * of ten, loading the next page from the list's last item, removal after a confirm dialog,
 * pull-to-refresh and the empty view. The favourites array that elevenFavorites returns is the one
 * the server replies from. Tests mutate it and then pull or page to see the list follow.
 */
package com.ixdetor.clgs_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonPrimitive;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** My collections: the favourites list, its pages, removal and the empty view. */
public class CollectionTest extends ShopTest {

	@Test
	public void collectionsPageOpenGoodsAreRemovedAfterConfirmAndEndEmpty() throws Exception {
		JsonArray favorites = elevenFavorites();
		MyCollectionActivity screen = launch(MyCollectionActivity.class);
		ListView list = (ListView) screen.findViewById(R.id.collection_listview);
		waitFor("page 1", () -> goods(list) != null);
		// Eleven favourites give a first page of 10; binding and clicking the list's last position
		// loads page 2, and once all 11 are shown the footer is removed.
		assertEquals(10, goods(list).getCount());
		assertEquals("烟台红富士苹果", text(list, 0, R.id.name));
		assertEquals("¥29.90", text(list, 0, R.id.price));
		list.getAdapter().getView(list.getCount() - 1, null, list).performClick();
		waitFor("page 2", () -> goods(list).getCount() == 11);
		assertEquals(0, list.getFooterViewsCount());

		goods(list).getView(0, null, list).findViewById(R.id.collection_delete).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("确定删除吗?", text(confirm, R.id.text));
		confirm.findViewById(R.id.comfirm).performClick();
		waitForToast("取消收藏成功");
		// Removing id 1 leaves 10 goods in the list and drops the id from the server's favourites.
		assertEquals(10, goods(list).getCount());
		assertFalse(favorites.contains(new JsonPrimitive("1")));
		// After the removal, position 1 opens goods 2.
		list.performItemClick(null, 1, 1);
		Intent details = started(GoodsActivity.class);
		assertEquals("2", details.getStringExtra("id"));

		assertEquals(View.GONE, screen.findViewById(R.id.no_collection).getVisibility());
		// Emptying the server-side favourites and then pulling down must bring up the empty view.
		while (favorites.size() > 0) {
			favorites.remove(0);
		}
		pullDown(list);
		waitFor("the empty view", () -> screen.findViewById(R.id.no_collection).getVisibility() == View.VISIBLE);
		assertEquals(0, goods(list).getCount());
	}

	/** Logs in with goods 1 to 11 as the member's favourites: a page and one more. */
	private JsonArray elevenFavorites() {
		login();
		JsonArray favorites = new JsonArray();
		member().add("favorites", favorites);
		for (int id = 1; id <= 11; id++) {
			favorites.add(String.valueOf(id));
		}
		return favorites;
	}

	@Test
	public void afterFailedLoadsAPullRefreshesAgainAndReplacesTheList() throws Exception {
		JsonArray favorites = elevenFavorites();
		MyCollectionActivity screen = launch(MyCollectionActivity.class);
		ListView list = (ListView) screen.findViewById(R.id.collection_listview);
		waitFor("page 1", () -> goods(list) != null);
		// Paging and pulling both fail; toasts are reset between them so the second toast is the
		// pull's.
		server.failing.add("api/member/favorite/list.htm");
		list.getAdapter().getView(list.getCount() - 1, null, list).performClick();
		waitForToast("抱歉，系统繁忙，请您稍后重试");
		ShadowToast.reset();
		pullDown(list);
		waitForToast("抱歉，系统繁忙，请您稍后重试");

		server.failing.clear();
		// With the failure cleared and three favourites left, a pull replaces the list instead of
		// appending to it.
		while (favorites.size() > 3) {
			favorites.remove(0);
		}
		pullDown(list);
		waitFor("the refreshed list", () -> goods(list).getCount() == 3);
	}

	@Test
	public void removingWithASessionTheServerNoLongerKnowsOpensLogin() throws Exception {
		login();
		MyCollectionActivity screen = launch(MyCollectionActivity.class);
		ListView list = (ListView) screen.findViewById(R.id.collection_listview);
		waitFor("the list", () -> goods(list) != null);
		// With an unknown token the removal opens login, and neither the server's two favourites
		// nor the list change.
		member().addProperty("token", "expired");
		goods(list).getView(1, null, list).findViewById(R.id.collection_delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.comfirm).performClick();
		started(LoginActivity.class);
		assertEquals(2, member().getAsJsonArray("favorites").size());
		assertEquals(2, goods(list).getCount());
	}
}

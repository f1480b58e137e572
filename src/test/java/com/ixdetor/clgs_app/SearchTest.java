/*
 * Checks SearchActivity's three ways out. It can open GoodsListActivity from a tapped hot term or
 * a typed keyword, or return the keyword as a result when opened with the search extra. It also
 * checks that the search box still works when the hot-term reply is empty or fails, and that the
 * contact screen shows the server's values. Replies come in on worker threads, so each check first
 * waits through waitFor, which runs the main looper.
 */
package com.ixdetor.clgs_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;

/** Search with its hot terms, and the customer-service contacts. */
public class SearchTest extends ShopTest {

	@Test
	public void hotTermsAndTypedKeywordsOpenTheGoodsList() {
		TabActivity tabs = launch(TabActivity.class);
		tabs.findViewById(R.id.search).performClick();
		SearchActivity search = (SearchActivity) follow(nextStarted());
		ListView terms = (ListView) search.findViewById(R.id.hot_search_list);
		waitFor("the hot terms", () -> terms.getAdapter() != null);
		// The server gives five hot terms; row 2 shows order "3", so the label is the position
		// plus one.
		assertEquals(5, terms.getAdapter().getCount());
		View row = terms.getAdapter().getView(2, null, terms);
		assertEquals("3", text(row, R.id.hot_search_order));
		assertEquals("车厘子", text(row, R.id.hot_search_value));
		terms.performItemClick(row, 2, 2);
		Intent list = started(GoodsListActivity.class);
		assertEquals("车厘子", list.getStringExtra("keyword"));
		assertTrue(search.isFinishing());

		SearchActivity typed = launch(SearchActivity.class);
		EditText edit = (EditText) typed.findViewById(R.id.search_edit);
		// Editor actions are sent only once the box is focusable in touch mode, the state these
		// tests treat as ready.
		waitFor("the search box", () -> edit.isFocusableInTouchMode());
		// An empty box only toasts; the next started intent then comes from the typed keyword.
		edit.onEditorAction(0);
		assertEquals("请输入关键字", toast());
		edit.setText("核桃");
		edit.onEditorAction(0);
		assertEquals("核桃", nextStarted().getStringExtra("keyword"));

		// Opened with search set to 2174, the screen returns the keyword in a result whose code
		// equals that extra.
		Intent fromList = new Intent(app, SearchActivity.class).putExtra("search", 2174);
		SearchActivity forResult = launch(SearchActivity.class, fromList);
		EditText box = (EditText) forResult.findViewById(R.id.search_edit);
		waitFor("the search box", () -> box.isFocusableInTouchMode());
		box.setText("大米");
		box.onEditorAction(0);
		assertEquals(2174, shadowOf(forResult).getResultCode());
		assertEquals("大米", shadowOf(forResult).getResultIntent().getStringExtra("keyword"));
	}

	@Test
	public void theSearchBoxWorksWhenTheHotTermsAreUnreadableOrFail() {
		// First an empty hot list and then a failing request; in both cases the box must still
		// start the goods list.
		server.replies.put("api/goods/getHotSearch.htm", "{\"hot\":[]}");
		searchFor(launch(SearchActivity.class), "核桃");
		// Clears the canned reply so that only the failure rule applies to the second launch.
		server.replies.clear();
		server.failing.add("api/goods/getHotSearch.htm");
		SearchActivity failed = launch(SearchActivity.class);
		waitForToast("抱歉，系统繁忙，请您稍后重试");
		searchFor(failed, "大米");
	}

	private void searchFor(SearchActivity search, String keyword) {
		EditText edit = (EditText) search.findViewById(R.id.search_edit);
		waitFor("the search box", () -> edit.isFocusableInTouchMode());
		edit.setText(keyword);
		edit.onEditorAction(0);
		assertEquals(keyword, started(GoodsListActivity.class).getStringExtra("keyword"));
		assertTrue(search.isFinishing());
	}

	@Test
	public void contactScreenShowsTheShopsQqAndPhone() {
		ContactCustomerActivity contact = launch(ContactCustomerActivity.class);
		// The QQ text arrives from the server, so the test polls until it matches.
		waitFor("the contacts", () -> "800012345".equals(text(contact, R.id.contact_qq)));
		assertEquals("400-600-8888", text(contact, R.id.contact_phone));
		click(contact, R.id.contact_back);
		Intent home = started(TabActivity.class);
		// Back from contacts opens TabActivity on index 0.
		assertEquals(0, home.getIntExtra("index", -1));
	}
}

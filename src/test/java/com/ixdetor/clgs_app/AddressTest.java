/*
 * Exercises the address screens against the server's receivers and area data. Before each test,
 * the first launch fills the local areas database and the demo member logs in. The list is opened
 * either in select mode, which returns the tapped address as a result, or from My account, where
 * rows are deleted and edited. The add/edit form is driven through pick, which taps entries in the
 * area popups, and each save is checked in the server's receivers. The last tests cover the area
 * refresh on leaving the form and the form's field checks.
 */
package com.ixdetor.clgs_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import db.AreasDao;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Addresses: list, delete, select, add and edit with the area pickers, and the area refresh. */
public class AddressTest extends ShopTest {

	/** The first launch fills the areas database; then the demo member logs in. */
	@Before
	public void firstLaunchAndLogin() {
		launch(LoadingActivity.class);
		waitFor("the areas", () -> sp.contains("areas_update_time"));
		login();
		drain();
	}

	/**
	 * In select mode, one tap finishes the list with result code 2154 and the address's id, name,
	 * phone and full text. Opened from My account, the list marks the default row and asks to
	 * confirm each delete. An empty list shows no_address and hides add_address.
	 */
	@Test
	public void theListMarksTheDefaultDeletesAfterConfirmingAndReturnsTheTappedAddressInSelectMode() throws Exception {
		AddressActivity select = launch(AddressActivity.class, new Intent(app, AddressActivity.class).putExtra("type", "select"));
		ListView list = loaded(select);
		list.performItemClick(row(list, 0), 0, 0);
		assertEquals(2154, shadowOf(select).getResultCode());
		Intent picked = shadowOf(select).getResultIntent();
		assertEquals("1", picked.getStringExtra("receiverId"));
		assertEquals("张三", picked.getStringExtra("name"));
		assertEquals("13800138000", picked.getStringExtra("phone"));
		// The full text joins province, city and county names with the street and appends the zip,
		// giving 北京市 + 北京市 + 东城区 + 东华门大街1号 and 邮编:100010.
		assertEquals("北京市北京市东城区东华门大街1号 邮编:100010", picked.getStringExtra("address"));
		assertTrue(select.isFinishing());

		ActivityController<AddressActivity> controller = listFromMyAccount();
		AddressActivity addresses = controller.get();
		ListView rows = loaded(addresses);
		assertEquals(2, rows.getCount());
		assertEquals("张三", text(row(rows, 0), R.id.name_text));
		// Only the default row's address starts with ten spaces; the second row's has none.
		assertEquals("          北京市北京市东城区东华门大街1号", text(row(rows, 0), R.id.address));
		assertEquals(View.VISIBLE, row(rows, 0).findViewById(R.id.address_default).getVisibility());
		assertEquals("山东省烟台市芝罘区南大街88号", text(row(rows, 1), R.id.address));
		assertEquals(View.GONE, row(rows, 1).findViewById(R.id.address_default).getVisibility());
		// the default row's view reused for the other address
		assertEquals(View.GONE, rows.getAdapter().getView(1, row(rows, 0), rows).findViewById(R.id.address_default).getVisibility());
		// Deleting from the last row down means row(left) still exists each time, and after each
		// confirm the list shrinks to left rows.
		for (int left = 1; left >= 0; left--) {
			row(rows, left).findViewById(R.id.delete).performClick();
			Dialog dialog = ShadowDialog.getLatestDialog();
			assertEquals("确定删除吗?", text(dialog, R.id.text));
			dialog.findViewById(R.id.comfirm).performClick();
			// A copy is needed because the lambda can only capture an effectively final value.
			int count = left;
			waitFor("the delete", () -> rows.getCount() == count);
			assertEquals("删除成功", toast());
		}
		assertEquals(0, receivers().size());
		assertEquals(View.VISIBLE, addresses.findViewById(R.id.no_address).getVisibility());
		assertEquals(View.GONE, addresses.findViewById(R.id.add_address).getVisibility());

		// an address added again shows the add button on the reload
		receivers().add(JsonParser.parseString("{id:'3',consignee:'王五',phone:'13712345678',areaId:'440304',address:'深南大道100号'}"));
		// Pause, stop and restart bring the activity back, and the list is read again from the
		// server data just changed.
		controller.pause().stop().restart();
		waitFor("the added address", () -> rows.getCount() == 1);
		assertEquals(View.VISIBLE, addresses.findViewById(R.id.add_address).getVisibility());
	}

	/**
	 * A failed list request shows the network toast, and the title's back button still finishes
	 * the activity.
	 */
	@Test
	public void theTitleBackClosesTheListThatFailedToLoad() {
		server.failing.add("api/receiver/list.htm");
		AddressActivity addresses = launch(AddressActivity.class);
		waitForToast("网络请求错误,请检查网络");
		click(addresses, R.id.back);
		assertTrue(addresses.isFinishing());
	}

	/**
	 * Re-picking a city after a county clears the county, so the saved areaId is the city's own
	 * code 440300. A 199 number passes the mobile check, and receivers index 2 is the new entry
	 * after the two existing ones.
	 */
	@Test
	public void anotherCityPickedAfterACountyIsSavedAsTheCityAndNumbersFrom19AreTaken() {
		AddOrEditAddressActivity form = launch(AddOrEditAddressActivity.class);
		pick(R.id.select_province, form, 2);
		pick(R.id.select_city, form, 0);
		pick(R.id.select_area, form, 0);
		pick(R.id.select_city, form, 1);
		fill(form, "王五", "19912345678", "深南大道100号");
		click(form, R.id.save);
		waitFor("the save", form::isFinishing);
		assertEquals("440300", receivers().get(2).getAsJsonObject().get("areaId").getAsString());
	}

	/**
	 * Adds an address with province 2, city 1 and county 1 (440304) and set_default. After the
	 * restart, the new third row is the only one with the default mark.
	 */
	@Test
	public void anAddedDefaultAddressIsListedAsTheOnlyDefault() throws Exception {
		ActivityController<AddressActivity> addresses = listFromMyAccount();
		click(addresses.get(), R.id.add_address);
		AddOrEditAddressActivity form = (AddOrEditAddressActivity) follow(nextStarted());
		// The list is stopped while the form is in front, so the restart below reloads it.
		addresses.pause().stop();
		assertEquals("新建地址", text(form, R.id.title_text));
		pick(R.id.select_province, form, 2);
		// Picking a province resets the city field to its prompt.
		assertEquals("选择市", text(form, R.id.city));
		pick(R.id.select_city, form, 1);
		pick(R.id.select_area, form, 1);
		fill(form, "王五", "13712345678", "深南大道100号");
		type(form, R.id.zip_code, "518000");
		click(form, R.id.set_default);
		click(form, R.id.save);
		waitFor("the save", form::isFinishing);
		assertEquals("操作成功", toast());

		addresses.restart();
		ListView rows = (ListView) addresses.get().findViewById(R.id.address_listview);
		waitFor("the new address", () -> rows.getCount() == 3);
		assertEquals("王五", text(row(rows, 2), R.id.name_text));
		assertEquals("          广东省深圳市福田区深南大道100号", text(row(rows, 2), R.id.address));
		assertEquals(View.VISIBLE, row(rows, 2).findViewById(R.id.address_default).getVisibility());
		assertEquals(View.GONE, row(rows, 0).findViewById(R.id.address_default).getVisibility());
		assertEquals("440304", receivers().get(2).getAsJsonObject().get("areaId").getAsString());
	}

	/**
	 * Only the county and phone change. County index 1 is 莱山区 with code 370613, and the list row's
	 * text follows the change.
	 */
	@Test
	public void editingFillsTheFormFromTheServerAndSavesTheChange() throws Exception {
		ActivityController<AddressActivity> addresses = listFromMyAccount();
		ListView rows = (ListView) addresses.get().findViewById(R.id.address_listview);
		row(rows, 1).findViewById(R.id.edit).performClick();
		AddOrEditAddressActivity form = (AddOrEditAddressActivity) follow(nextStarted());
		addresses.pause().stop();
		// The test waits on the name because the form's fields arrive from a request, not from the
		// list.
		waitFor("the address", () -> "李四".equals(text(form, R.id.name)));
		assertEquals("修改地址", text(form, R.id.title_text));
		assertEquals("山东省", text(form, R.id.province));
		assertEquals("烟台市", text(form, R.id.city));
		assertEquals("芝罘区", text(form, R.id.area));
		pick(R.id.select_area, form, 1);
		type(form, R.id.phone, "13912345678");
		click(form, R.id.save);
		waitFor("the save", form::isFinishing);

		addresses.restart();
		waitFor("the changed address", () -> "山东省烟台市莱山区南大街88号".equals(text(row(rows, 1), R.id.address)));
		assertEquals(2, rows.getCount());
		JsonObject changed = receivers().get(1).getAsJsonObject();
		assertEquals("13912345678", changed.get("phone").getAsString());
		assertEquals("370613", changed.get("areaId").getAsString());
	}

	/**
	 * An address stored at city level (370600, no county) still shows its province and city.
	 * Saving it unchanged keeps 370600 rather than forcing a county.
	 */
	@Test
	public void editingACityLevelAddressShowsTheCityAndKeepsIt() {
		receivers().get(1).getAsJsonObject().addProperty("areaId", "370600");
		ActivityController<AddressActivity> addresses = listFromMyAccount();
		row((ListView) addresses.get().findViewById(R.id.address_listview), 1).findViewById(R.id.edit).performClick();
		AddOrEditAddressActivity form = (AddOrEditAddressActivity) follow(nextStarted());
		waitFor("the address", () -> "李四".equals(text(form, R.id.name)));
		assertEquals("山东省", text(form, R.id.province));
		assertEquals("烟台市", text(form, R.id.city));
		click(form, R.id.save);
		waitFor("the save", form::isFinishing);
		assertEquals("370600", receivers().get(1).getAsJsonObject().get("areaId").getAsString());
	}

	/**
	 * The first leave only logs reply code 1 and keeps three local provinces. After areaTimestamp
	 * is raised, the next leave rewrites the table, stores the new timestamp and adds 江苏省 with its
	 * children.
	 */
	@Test
	public void leavingTheFormRewritesTheAreasOnlyWhenTheServersAreNewer() {
		server.shop.data.getAsJsonArray("areas").add(JsonParser.parseString(
				"{name:'江苏省',value:'320000',children:[{name:'南京市',value:'320100',children:[{name:'玄武区',value:'320102'}]}]}"));
		leaveForm();
		waitFor("the area reply", () -> logged("test", "更新省市区返回的结果码1"));
		// getAreaChildrens("-1") returns the top level, so this counts the provinces.
		assertEquals(3, new AreasDao(app).getAreaChildrens("-1").size());

		server.shop.data.addProperty("areaTimestamp", "1767225600000");
		leaveForm();
		waitFor("the new areas", () -> logged("test", "写入省市区信息成功"));
		assertEquals("1767225600000", sp.getString("areas_update_time", null));
		assertEquals(4, new AreasDao(app).getAreaChildrens("-1").size());
		assertEquals("玄武区", new AreasDao(app).getAreaChildrens("320100").get(0).getName());
	}

	/**
	 * Save checks completeness first, since no area is picked yet, and then the mobile format:
	 * 12345678901 and a number containing '|' are both refused.
	 */
	@Test
	public void theFormAsksForEveryFieldAndAMobileNumber() {
		AddOrEditAddressActivity form = launch(AddOrEditAddressActivity.class);
		fill(form, "王五", "12345678901", "深南大道100号");
		click(form, R.id.save);
		assertEquals("请将信息填写完整", toast());
		pick(R.id.select_province, form, 0);
		click(form, R.id.save);
		assertEquals("手机号格式不正确", toast());
		type(form, R.id.phone, "1|812345678");
		click(form, R.id.save);
		assertEquals("手机号格式不正确", toast());
	}

	/** The list as My account's address row opens it (no extras), loaded. */
	private ActivityController<AddressActivity> listFromMyAccount() {
		MyAccountActivity account = launch(MyAccountActivity.class);
		waitFor("the profile", () -> "demo".equals(text(account, R.id.myaccount_username)));
		click(account, R.id.myaccount_address);
		// The list is built from the intent My account started, so it runs without extras, as a
		// real tap would.
		ActivityController<AddressActivity> c = Robolectric.buildActivity(AddressActivity.class, nextStarted()).setup();
		loaded(c.get());
		return c;
	}

	private ListView loaded(AddressActivity activity) {
		ListView list = (ListView) activity.findViewById(R.id.address_listview);
		// An adapter being present marks the list as loaded.
		waitFor("the addresses", () -> list.getAdapter() != null);
		return list;
	}

	/** Opens a picker of the form and taps the area at this position. */
	private void pick(int picker, Activity form, int position) {
		click(form, picker);
		// The area pickers are popup windows, so the latest one shown is the picker just opened.
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		ListView list = (ListView) popup.getContentView().findViewById(R.id.areas_listview);
		list.performItemClick(row(list, position), position, position);
	}

	private void fill(Activity form, String name, String phone, String address) {
		type(form, R.id.name, name);
		type(form, R.id.phone, phone);
		type(form, R.id.address_detail, address);
	}

	private JsonArray receivers() {
		// These are the demo member's receivers in the server data; their order matches the list
		// rows.
		return member().getAsJsonArray("receivers");
	}

	/** Opens the new-address form as the list does and leaves it with the title's back button. */
	private void leaveForm() {
		ActivityController<AddOrEditAddressActivity> form = Robolectric
				.buildActivity(AddOrEditAddressActivity.class, new Intent(app, AddOrEditAddressActivity.class)).setup();
		click(form.get(), R.id.back);
		assertTrue(form.get().isFinishing());
		// The form is run through to destroy, as leaving it on a device would.
		form.pause().stop().destroy();
	}
}

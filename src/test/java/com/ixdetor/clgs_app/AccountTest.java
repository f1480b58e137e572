/*
 * Drives the account screens against the test server and checks what the screens show and what the
 * server's member record holds afterwards, read through demo(field). Each test starts from
 * account(), which logs the demo member in and waits for My account's profile. From there it
 * follows the started activities to edit the profile, change the bound mobile or change the
 * password. Results come back to My account through returnResult, and server-side effects are
 * checked in the member data rather than through the app.
 */
package com.ixdetor.clgs_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.google.gson.JsonParser;

import org.junit.Test;

/** My account with logout, profile editing, changing the bound mobile and the password. */
public class AccountTest extends AccountBase {

	/**
	 * After logout the app opens the first tab (index 0), clears isLogined and the stored token,
	 * and the member's token on the server is gone.
	 */
	@Test
	public void myAccountShowsTheProfileAndLogoutEndsTheSession() throws Exception {
		MyAccountActivity account = account();
		assertEquals("小丰", text(account, R.id.myaccount_nickname));
		assertEquals("张三", text(account, R.id.myaccount_name));
		assertEquals("男", text(account, R.id.myaccount_gender));
		// The mobile is masked to its first three and last four digits, so 13800138000 shows as
		// 138****8000.
		assertEquals("138****8000", text(account, R.id.myaccount_moblie));
		assertEquals("010-88886666", text(account, R.id.myaccount_phone));
		assertEquals("demo@example.com", text(account, R.id.myaccount_email));
		// The token is kept before logout so this exact value can be put back later.
		String token = sp.getString("token", null);
		tap(account, R.id.myaccount_back, "成功退出当前账户");
		Intent home = started(TabActivity.class);
		assertEquals(0, home.getIntExtra("index", -1));
		assertFalse(sp.getBoolean("isLogined", true));
		assertEquals("", sp.getString("token", null));
		assertNull(demo("token"));

		// the old session is refused (code 12): the account screen opens the login
		sp.edit().putString("userid", "1").putString("token", token).commit();
		launch(MyAccountActivity.class);
		started(LoginActivity.class);
	}

	/**
	 * The reply stored for the logout endpoint makes logout fail with code 8. The session must
	 * survive that failure, so the edit screen still loads the username.
	 */
	@Test
	public void afterAFailedLogoutEditStillGetsTheProfile() throws Exception {
		MyAccountActivity account = account();
		server.replies.put("api/member/logout.htm", "{\"responseCode\":\"8\",\"reason\":\"退出失败\"}");
		tap(account, R.id.myaccount_back, "退出失败");
		click(account, R.id.tv_right);
		EditAccountActivity edit = (EditAccountActivity) follow(nextStarted());
		assertEquals("demo", text(edit, R.id.editaccount_username));
	}

	/**
	 * With the member's mobile removed, the password row opens Contact customer instead of Change
	 * password. That screen's contact-info request is made to fail, and its back button must still
	 * close it.
	 */
	@Test
	public void withoutAMobileThePasswordRowOpensContactCustomerWhichClosesAfterAFailedRequest() throws Exception {
		member().remove("mobile");
		server.failing.add("api/getContactInfo.htm");
		click(account(), R.id.myaccount_passwd);
		ContactCustomerActivity contact = (ContactCustomerActivity) follow(started(ContactCustomerActivity.class));
		waitForToast("网络请求错误,请检查网络");
		click(contact, R.id.back);
		assertTrue(contact.isFinishing());
	}

	/**
	 * The gender picker marks the current choice (male) and returns the new one to the edit
	 * screen. After saving, My account shows 女 while the server stores "female".
	 */
	@Test
	public void editingTheProfileWithTheGenderPickerShowsTheNewValues() throws Exception {
		MyAccountActivity account = account();
		click(account, R.id.tv_right);
		EditAccountActivity edit = (EditAccountActivity) follow(nextStarted());
		assertEquals("demo", text(edit, R.id.editaccount_username));
		assertEquals("男", text(edit, R.id.editaccount_gender));
		click(edit, R.id.editaccount_gender_click);
		Intent pick = nextStarted();
		GenderSelectActivity gender = (GenderSelectActivity) follow(pick);
		assertEquals(View.VISIBLE, gender.findViewById(R.id.gender_select_man_image).getVisibility());
		click(gender, R.id.gender_select_woman);
		returnResult(edit, gender);
		assertEquals("女", text(edit, R.id.editaccount_gender));
		type(edit, R.id.editaccount_nickname, "小雨");
		type(edit, R.id.editaccount_phone, "0592-1234567");
		tap(edit, R.id.editaccount_sure, "修改成功");
		returnResult(account, edit);
		// The profile refresh is asynchronous, so the test waits on the nickname before checking
		// the rest; the email was not edited and keeps its old value.
		waitFor("the new profile", () -> "小雨".equals(text(account, R.id.myaccount_nickname)));
		assertEquals("女", text(account, R.id.myaccount_gender));
		assertEquals("0592-1234567", text(account, R.id.myaccount_phone));
		assertEquals("demo@example.com", text(account, R.id.myaccount_email));
		assertEquals("female", demo("gender"));
	}

	/**
	 * Phone and email are checked on the device first: a phone with letters and an email with no
	 * domain are refused with toasts. With valid fields but a stale token, the save ends on the
	 * login screen and the server's email is unchanged.
	 */
	@Test
	public void editChecksPhoneAndEmailAndTheServerWantsTheSession() throws Exception {
		click(account(), R.id.tv_right);
		EditAccountActivity edit = (EditAccountActivity) follow(nextStarted());
		type(edit, R.id.editaccount_phone, "12ab");
		tap(edit, R.id.editaccount_sure, "电话号码格式不对");
		type(edit, R.id.editaccount_phone, "0592-1234567");
		type(edit, R.id.editaccount_email, "rain@");
		tap(edit, R.id.editaccount_sure, "邮箱格式不对");
		type(edit, R.id.editaccount_email, "rain@example.com");
		sp.edit().putString("token", "stale").commit();
		click(edit, R.id.editaccount_sure);
		started(LoginActivity.class);
		assertEquals("demo@example.com", demo("email"));
	}

	/**
	 * The change takes two tokens. The first goes to the bound 13800138000 and is checked first,
	 * which shows the new-number row. The second goes to the new number, and only then is the
	 * change saved, so My account shows 139****5678.
	 */
	@Test
	public void changingTheMobileTakesTokensToTheBoundAndTheNewNumber() throws Exception {
		MyAccountActivity account = account();
		click(account, R.id.myaccount_moblie_click);
		ChangeMobileActivity change = (ChangeMobileActivity) follow(nextStarted());
		assertEquals("138****8000", text(change, R.id.change_mobile_phone));
		tap(change, R.id.change_mobile_auth_button, "验证码发送成功");
		// Takes the token the test server last sent to that number.
		type(change, R.id.change_mobile_auth_code, server.lastSms("13800138000"));
		tap(change, R.id.change_mobile_sure, "验证验证码成功");
		assertEquals(View.VISIBLE, change.findViewById(R.id.change_mobile_newphone_click).getVisibility());
		type(change, R.id.change_mobile_newphone, "13912345678");
		tap(change, R.id.change_mobile_auth_button_2, "验证码发送成功，求您注意查收");
		type(change, R.id.change_mobile_auth_code_2, server.lastSms("13912345678"));
		tap(change, R.id.change_mobile_sure, "修改成功");
		returnResult(account, change);
		waitFor("the new number", () -> "139****5678".equals(text(account, R.id.myaccount_moblie)));
		assertEquals("13912345678", demo("mobile"));
	}

	/**
	 * A second member with 13700137000 is added so the taken-number check can be reached. In
	 * order, the test sends a 5-digit code, a wrong code and then the right one. For the new
	 * number it tries the bound number, a 10-digit number and the taken number, then enters a
	 * wrong token for the new number, after which the bound mobile is still unchanged.
	 */
	@Test
	public void changeMobileChecksTheTokensAndTheNewNumber() throws Exception {
		server.shop.data.getAsJsonArray("members").add(JsonParser.parseString("{\"id\":\"2\",\"username\":\"other\",\"mobile\":\"13700137000\"}"));
		click(account(), R.id.myaccount_moblie_click);
		ChangeMobileActivity change = (ChangeMobileActivity) follow(nextStarted());
		type(change, R.id.change_mobile_auth_code, "12345");
		tap(change, R.id.change_mobile_sure, "请您正确输入验证码");
		tap(change, R.id.change_mobile_auth_button, "验证码发送成功");
		String token = server.lastSms("13800138000");
		// wrong(token) adds one modulo a million and pads to six digits, so "999999" becomes
		// "000000" and never equals the sent token.
		type(change, R.id.change_mobile_auth_code, wrong(token));
		tap(change, R.id.change_mobile_sure, "验证码错误");
		type(change, R.id.change_mobile_auth_code, token);
		tap(change, R.id.change_mobile_sure, "验证验证码成功");
		type(change, R.id.change_mobile_newphone, "13800138000");
		tap(change, R.id.change_mobile_auth_button_2, "跟验证手机号码一致，不需要修改");
		type(change, R.id.change_mobile_newphone, "1391234567");
		tap(change, R.id.change_mobile_auth_button_2, "请您输入正确的手机号码");
		type(change, R.id.change_mobile_newphone, "13700137000");
		tap(change, R.id.change_mobile_auth_button_2, "抱歉，手机号已被注册");
		type(change, R.id.change_mobile_newphone, "13912345678");
		tap(change, R.id.change_mobile_auth_button_2, "验证码发送成功，求您注意查收");
		type(change, R.id.change_mobile_auth_code_2, wrong(server.lastSms("13912345678")));
		tap(change, R.id.change_mobile_sure, "新手机验证码错误");
		assertEquals("13800138000", demo("mobile"));
	}

	/**
	 * After the token step, the old password demo123 and a matching new pair change it and close
	 * the screen; the last step checks the login afterwards with newpass1.
	 */
	@Test
	public void changingThePasswordWithATokenMakesLoginTakeOnlyTheNewOne() throws Exception {
		click(account(), R.id.myaccount_passwd);
		ChangePasswdActivity change = (ChangePasswdActivity) follow(nextStarted());
		assertEquals("138****8000", text(change, R.id.changepasswd_phone));
		tap(change, R.id.changepasswd_auth_button, "验证码发送成功");
		type(change, R.id.changepasswd_auth_code, server.lastSms("13800138000"));
		tap(change, R.id.changepasswd_sure, "验证验证码成功");
		type(change, R.id.changepasswd_oldpasswd, "demo123");
		type(change, R.id.changepasswd_newpasswd, "newpass1");
		type(change, R.id.changepasswd_confirm, "newpass1");
		tap(change, R.id.changepasswd_sure, "密码修改成功");
		assertTrue(change.isFinishing());

		loginTakesOnlyTheNewPassword("newpass1");
	}

	/**
	 * The checks come in this order: code length, code value, empty fields, new and confirm not
	 * matching, and finally the old password, which the server keeps as demo123.
	 */
	@Test
	public void changePasswordChecksTheTokenTheFieldsAndTheOldPassword() throws Exception {
		click(account(), R.id.myaccount_passwd);
		ChangePasswdActivity change = (ChangePasswdActivity) follow(nextStarted());
		type(change, R.id.changepasswd_auth_code, "12345");
		tap(change, R.id.changepasswd_sure, "请您正确输入验证码");
		tap(change, R.id.changepasswd_auth_button, "验证码发送成功");
		String token = server.lastSms("13800138000");
		type(change, R.id.changepasswd_auth_code, wrong(token));
		tap(change, R.id.changepasswd_sure, "验证码错误");
		type(change, R.id.changepasswd_auth_code, token);
		tap(change, R.id.changepasswd_sure, "验证验证码成功");
		// All three password fields are still empty at this point.
		tap(change, R.id.changepasswd_sure, "输入框不能为空");
		type(change, R.id.changepasswd_oldpasswd, "demo123");
		type(change, R.id.changepasswd_newpasswd, "newpass1");
		type(change, R.id.changepasswd_confirm, "newpass2");
		tap(change, R.id.changepasswd_sure, "输入密码不一致");
		type(change, R.id.changepasswd_oldpasswd, "wrong");
		// Confirm now matches newpass1, so only the wrong old password is left to be refused.
		type(change, R.id.changepasswd_confirm, "newpass1");
		tap(change, R.id.changepasswd_sure, "原密码错误");
		assertEquals("demo123", demo("password"));
	}
}

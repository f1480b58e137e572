/*
 * Drives RegisterActivity through its toasts against the shop server. One test registers a new
 * member from the login screen, then checks the server's record, the config preferences and the
 * hand-back to the login screen. The other walks through each form check and each server refusal
 * in turn. Both store the server's public key first, and both rely on the reset server holding
 * only the demo member.
 */
package com.ixdetor.clgs_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.gson.JsonObject;

import org.junit.Test;

/** Registration from the login screen: phone check, SMS token, the form's and the server's checks. */
public class RegisterTest extends AccountBase {

	/**
	 * Overwrites all five fields on every call, so no step inherits a value typed by the step
	 * before it.
	 */
	void fill(RegisterActivity r, String name, String password, String confirm, String phone, String token) {
		type(r, R.id.register_name, name);
		type(r, R.id.register_passwd, password);
		type(r, R.id.register_sure_passwd, confirm);
		type(r, R.id.register_phone, phone);
		type(r, R.id.register_auth_code, token);
	}

	@Test
	public void aNewMemberRegistersWithTheSmsTokenAndIsLoggedIn() throws Exception {
		usePublicKey();
		// The index extra of 3 has to come back on the screen the login starts after registration,
		// as checked at the end.
		LoginActivity login = launch(LoginActivity.class, new Intent(app, LoginActivity.class).putExtra("index", 3));
		click(login, R.id.login_register);
		RegisterActivity register = (RegisterActivity) follow(nextStarted());
		type(register, R.id.register_phone, "13912345678");
		// Only a sent token enables the code field, which is why this is asserted before filling
		// the form.
		tap(register, R.id.register_auth_true, "验证码发送成功，求您注意查收");
		assertTrue(register.findViewById(R.id.register_auth_code).isEnabled());
		// server.lastSms gives the token the server sent to that number, so the form carries the
		// correct code.
		fill(register, "newbie", "secret1", "secret1", "13912345678", server.lastSms("13912345678"));
		tap(register, R.id.register, "注册成功");

		JsonObject member = member("newbie");
		// The new member comes after the demo member, and the server gives it id 2.
		assertEquals("2", member.get("id").getAsString());
		assertEquals("secret1", member.get("password").getAsString());
		assertEquals("13912345678", member.get("mobile").getAsString());
		assertEquals("0.00", member.get("balance").getAsString());
		assertEquals(0, member.getAsJsonArray("orders").size());
		assertEquals("2", sp.getString("userid", null));
		assertEquals(member.get("token").getAsString(), sp.getString("token", null));
		assertTrue(sp.getBoolean("isLogined", false));
		// Register finishes with result code 2157; returnResult hands that to the login screen,
		// which then starts index 3 and finishes itself.
		assertEquals(2157, shadowOf(register).getResultCode());
		returnResult(login, register);
		assertEquals(3, nextStarted().getIntExtra("index", -1));
		assertTrue(login.isFinishing());
	}

	@Test
	public void theFormsChecksAndTheServersRefusals() {
		usePublicKey();
		RegisterActivity register = launch(RegisterActivity.class);
		type(register, R.id.register_phone, "12345678901");
		// An 11-digit number that fails the local phone check; 13800138000 passes it but is
		// already taken on the server.
		tap(register, R.id.register_auth_true, "请您输入正确的手机号码");
		type(register, R.id.register_phone, "13800138000");
		tap(register, R.id.register_auth_true, "抱歉，手机号已被注册");

		// The local checks in order: empty field, a password of five characters (under six), a
		// mismatched confirmation, and a 10-digit phone.
		fill(register, "", "secret1", "secret1", "13912345678", "123456");
		tap(register, R.id.register, "请您注意，输入不能为空");
		fill(register, "newbie", "12345", "12345", "13912345678", "123456");
		tap(register, R.id.register, "为了保护您的帐号信息，密码长度应为6为以上");
		fill(register, "newbie", "secret1", "secret2", "13912345678", "123456");
		tap(register, R.id.register, "请您注意，密码和确认密码应该一致");
		fill(register, "newbie", "secret1", "secret1", "1391234567", "123456");
		tap(register, R.id.register, "请您输入正确的手机号码");

		// Before any token is requested the form stops at the missing token.
		fill(register, "newbie", "secret1", "secret1", "13912345678", "123456");
		tap(register, R.id.register, "抱歉，请发送验证码");
		tap(register, R.id.register_auth_true, "验证码发送成功，求您注意查收");
		String token = server.lastSms("13912345678");
		// With a code other than the one sent, the server refuses the code.
		fill(register, "newbie", "secret1", "secret1", "13912345678", wrong(token));
		tap(register, R.id.register, "抱歉，手机验证码出错");
		fill(register, "demo", "secret1", "secret1", "13912345678", token);
		tap(register, R.id.register, "抱歉，用户名已被注册");
		fill(register, "newbie", "secret1", "secret1", "13800138000", token);
		tap(register, R.id.register, "抱歉，手机号已被注册");
		// None of the refused attempts added a member.
		assertEquals(1, server.shop.data.getAsJsonArray("members").size());
	}
}

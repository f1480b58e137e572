/*
 * Drives the forgotten-password screens against the test server: a user name sends an SMS code to
 * the bound mobile, the code is checked, then a new password is set. The first test runs the whole
 * path from the login screen, through the resend countdown and the hand-back to login, and then
 * checks that only the new password logs in. The second test walks each step's refusals.
 */
package com.ixdetor.clgs_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;

/** Forgotten password from the login screen: user name, token to the bound mobile, its check, new password. */
public class ForgetPasswdTest extends AccountBase {

	@Test
	public void aTokenToTheBoundMobileSetsANewPasswordAndLogsIn() throws Exception {
		usePublicKey();
		// The index extra of 3 has to survive the round trip, because login passes it on to the
		// screen it starts after the reset.
		LoginActivity login = launch(LoginActivity.class, new Intent(app, LoginActivity.class).putExtra("index", 3));
		click(login, R.id.forget_passwd);
		ForgetPasswdActivity forget = (ForgetPasswdActivity) follow(nextStarted());
		type(forget, R.id.forget_name, "demo");
		tap(forget, R.id.forget_sure, "验证码已发送");
		assertEquals("您当前绑定的手机号码为：138****8000", text(forget, R.id.forget_moblie_phone));
		// Sixty seconds on the main looper run out the resend countdown, so the link offers to
		// verify again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertEquals("重新验证", text(forget, R.id.forget_auth_time));
		tap(forget, R.id.forget_auth_click, "验证码已发送");
		// The last SMS to the bound number is the resent code, and that is the one the server must
		// accept.
		type(forget, R.id.forget_auth_code, server.lastSms("13800138000"));
		tap(forget, R.id.forget_sure, "验证验证码成功");
		type(forget, R.id.forget_newpasswd, "newpass1");
		type(forget, R.id.forget_passwd_2, "newpass1");
		tap(forget, R.id.forget_sure, "修改密码成功");
		assertEquals(2157, shadowOf(forget).getResultCode());
		assertTrue(sp.getBoolean("isLogined", false));
		assertEquals(demo("token"), sp.getString("token", null));
		returnResult(login, forget);
		assertEquals(3, nextStarted().getIntExtra("index", -1));

		loginTakesOnlyTheNewPassword("newpass1");
	}

	@Test
	public void eachStepChecksItsInputAndTheServerRefusesUnknownLockedAndWrongTokens() {
		usePublicKey();
		ForgetPasswdActivity forget = launch(ForgetPasswdActivity.class);
		tap(forget, R.id.forget_sure, "请输入正确的用户名");
		type(forget, R.id.forget_name, "nobody");
		tap(forget, R.id.forget_sure, "用户名不存在");
		type(forget, R.id.forget_name, "demo");
		// A failure count of 5 on the server record makes the name step report the user as locked;
		// setting it back to 0 lets the next tap through.
		member().addProperty("loginFailureCount", 5);
		tap(forget, R.id.forget_sure, "用户已被锁住，请稍后再试");
		member().addProperty("loginFailureCount", 0);
		tap(forget, R.id.forget_sure, "验证码已发送");
		// A five-digit code is refused by the screen, while a wrong code of the right form is
		// refused by the server.
		type(forget, R.id.forget_auth_code, "12345");
		tap(forget, R.id.forget_sure, "请您正确输入验证码");
		type(forget, R.id.forget_auth_code, wrong(server.lastSms("13800138000")));
		tap(forget, R.id.forget_sure, "验证码错误");
		type(forget, R.id.forget_auth_code, server.lastSms("13800138000"));
		tap(forget, R.id.forget_sure, "验证验证码成功");
		tap(forget, R.id.forget_sure, "输入框不能为空");
		type(forget, R.id.forget_newpasswd, "newpass1");
		type(forget, R.id.forget_passwd_2, "newpass2");
		tap(forget, R.id.forget_sure, "输入密码不一致");
		// The refused entries never changed the stored password.
		assertEquals("demo123", demo("password"));
	}
}

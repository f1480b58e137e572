package com.ixdetor.clgs_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Login: the member tab asks for it, success returns to the tab or the asking screen; failures and the lock. */
public class LoginTest extends AccountBase {

	@Test
	public void theMemberTabAsksForLoginWhichStoresTheSessionAndReturns() throws Exception {
		usePublicKey();
		ActivityController<TabActivity> tabs = Robolectric.buildActivity(TabActivity.class).setup();
		click(tabs.get(), R.id.member);
		Intent asked = nextStarted();
		assertEquals(3, asked.getIntExtra("index", -1));
		login((LoginActivity) follow(asked));
		assertEquals("登陆成功", toast());
		Intent tab = started(TabActivity.class);
		assertEquals(3, tab.getIntExtra("index", -1));
		// a singleTask start reaches the tab screen already open, which shows the member tab
		assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, app.getPackageManager().getActivityInfo(tab.getComponent(), 0).launchMode);
		tabs.pause().stop().newIntent(tab).restart().resume();
		assertEquals(app.getResources().getColor(R.color.text_green),
				((TextView) tabs.get().findViewById(R.id.member_text)).getCurrentTextColor());
		assertTrue(sp.getBoolean("isLogined", false));
		assertEquals("1", sp.getString("userid", null));
		assertEquals(demo("token"), sp.getString("token", null));

		// a screen that asks with a "back" code (as GoodsActivity does) gets that code as the result
		LoginActivity again = launch(LoginActivity.class, new Intent(app, LoginActivity.class).putExtra("back", 2192));
		login(again);
		assertEquals(2192, shadowOf(again).getResultCode());
	}

	@Test
	public void wrongPasswordsCountUpToTheLockAndAnUnknownNameIsSaidSo() {
		usePublicKey();
		LoginActivity login = launch(LoginActivity.class);
		type(login, R.id.login_name, "nobody");
		type(login, R.id.login_passwd, "demo123");
		tap(login, R.id.login, "抱歉，用户名不存在");
		type(login, R.id.login_name, "demo");
		type(login, R.id.login_passwd, "wrong");
		for (int i = 1; i < 5; i++) {
			tap(login, R.id.login, "抱歉，密码错误，当前错误次数为：" + i + "次，最多可尝试5次登录");
		}
		tap(login, R.id.login, "抱歉，用户已被锁住，请稍后再试");
		type(login, R.id.login_passwd, "demo123");
		tap(login, R.id.login, "抱歉，用户已被锁住，请稍后再试");
		assertFalse(login.isFinishing());
		assertFalse(sp.getBoolean("isLogined", false));
	}
}

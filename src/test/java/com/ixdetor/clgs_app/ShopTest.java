package com.ixdetor.clgs_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Base64;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import shopserver.ShopServer;

/** Base of the tests that run the app against the shop server stand-in, which each test starts afresh (when it runs in this JVM). */
@RunWith(ShopRunner.class)
public abstract class ShopTest {
	protected ShopServer server;
	protected Application app;
	protected SharedPreferences sp;

	@Before
	public void resetShop() throws Exception {
		server = ShopServer.running();
		if (server != null) {
			server.reset();
		}
		app = RuntimeEnvironment.getApplication();
		sp = app.getSharedPreferences("config", 0);
	}

	/** Runs the main looper, where replies from the worker threads land, until the condition holds. */
	protected void waitFor(String what, BooleanSupplier done) {
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Lets the replies in flight arrive when there is nothing specific to wait for. */
	protected void settle() {
		long end = System.currentTimeMillis() + 500;
		waitFor("settling", () -> System.currentTimeMillis() > end);
	}

	protected <A extends Activity> A launch(Class<A> type) {
		return launch(type, new Intent(app, type));
	}

	protected <A extends Activity> A launch(Class<A> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The next activity the app starts, waiting for it. */
	protected Intent nextStarted() {
		Intent[] next = new Intent[1];
		waitFor("an activity to start", () -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
		return next[0];
	}

	/** The next activity the app starts, which must be this screen. */
	protected Intent started(Class<?> screen) {
		Intent intent = nextStarted();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** Starts the activity an intent names, as Android would. */
	@SuppressWarnings("unchecked")
	protected Activity follow(Intent intent) {
		assertNotNull(intent.getComponent());
		try {
			return launch((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	protected String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected void waitForToast(String text) {
		waitFor("toast " + text, () -> text.equals(toast()));
	}

	/** What LoadingActivity stores on every launch: the server's public key. */
	protected void usePublicKey() {
		sp.edit().putString("publicKey", Base64.getEncoder().encodeToString(server.publicKey())).commit();
	}

	/** Logs the demo member in through LoginActivity. */
	protected void login() {
		usePublicKey();
		login(launch(LoginActivity.class));
	}

	/** LoginActivity refuses the demo member's old password (counting a failure) and takes the new one. */
	protected void loginTakesOnlyTheNewPassword(String password) {
		LoginActivity login = launch(LoginActivity.class);
		type(login, R.id.login_name, "demo");
		type(login, R.id.login_passwd, "demo123");
		tap(login, R.id.login, "抱歉，密码错误，当前错误次数为：1次，最多可尝试5次登录");
		type(login, R.id.login_passwd, password);
		tap(login, R.id.login, "登陆成功");
	}

	/** Logs the demo member in on this login screen. */
	protected void login(LoginActivity login) {
		type(login, R.id.login_name, "demo");
		type(login, R.id.login_passwd, "demo123");
		click(login, R.id.login);
		waitFor("login", login::isFinishing);
	}

	/** Logs in, opens the member tab and taps the row, following the screen it starts. */
	@SuppressWarnings("unchecked")
	protected <A extends Activity> A fromMemberTab(int row) {
		login();
		TabActivity tabs = launch(TabActivity.class);
		click(tabs, R.id.member);
		waitFor("the member tab", () -> tabs.findViewById(row).hasOnClickListeners());
		click(tabs, row);
		return (A) follow(nextStarted());
	}

	/** Taps a view; toasts shown before the tap no longer count as the latest. */
	protected void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		assertNotNull(view);
		ShadowToast.reset();
		view.performClick();
	}

	/** Taps the view and waits for the toast that follows. */
	protected void tap(Activity activity, int id, String toast) {
		click(activity, id);
		waitForToast(toast);
	}

	protected static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	/** The text of a TextView, or null while it is not there. */
	protected static String text(View parent, int id) {
		TextView view = (TextView) parent.findViewById(id);
		return view == null ? null : view.getText().toString();
	}

	protected static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	protected static String text(Dialog dialog, int id) {
		return text(dialog.getWindow().getDecorView(), id);
	}

	/** A TextView of row `row` of the adapter inside an XListView. */
	protected static String text(ListView list, int row, int id) {
		return text(goods(list).getView(row, null, list), id);
	}

	/** The row at this position as the list's adapter makes it. */
	protected static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	/** The adapter inside an XListView's header and footer. */
	protected static ListAdapter goods(ListView list) {
		return list.getAdapter() == null ? null : ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	/** Pulls a list or scroll view down from its top: the first move brings the zero-height header row back into view. */
	protected static void pullDown(View view) {
		long t = SystemClock.uptimeMillis();
		int[] ys = { 5, 50, 1000, 1000 };
		for (int i = 0; i < ys.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50 * i, action, 10, ys[i], 0));
		}
	}

	/** A layout pass, so that lists and grids hold their rows as children. */
	protected static void layout(View root) {
		root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 720, 4000);
	}

	/** How many rows or cells of a laid out list or grid have a height and end within its own height. */
	protected static int laidOut(AbsListView list) {
		int count = 0;
		for (int i = 0; i < list.getChildCount(); i++) {
			View child = list.getChildAt(i);
			count += child.getHeight() > 0 && child.getBottom() <= list.getHeight() ? 1 : 0;
		}
		return count;
	}

	/** Forgets the activities started so far. */
	protected void drain() {
		while (shadowOf(app).getNextStartedActivity() != null) {
		}
	}

	/** Hands the finished screen's result to the screen that started it for a result. */
	protected static void returnResult(Activity caller, Activity finished) {
		assertTrue(finished.isFinishing());
		shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
	}

	protected static boolean logged(String tag, String part) {
		return ShadowLog.getLogsForTag(tag).stream().anyMatch(log -> log.msg.contains(part));
	}

	/** The demo member as the server stores it. */
	protected JsonObject member() {
		return server.shop.data.getAsJsonArray("members").get(0).getAsJsonObject();
	}

	/** The item of the server's data whose field has this value, or null. */
	protected static JsonObject find(JsonArray items, String field, String value) {
		for (JsonElement e : items) {
			if (value.equals(e.getAsJsonObject().get(field).getAsString())) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}
}

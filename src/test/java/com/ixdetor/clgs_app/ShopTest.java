package com.ixdetor.clgs_app;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import java.util.Base64;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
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
		LoginActivity login = launch(LoginActivity.class);
		((EditText) login.findViewById(R.id.login_name)).setText("demo");
		((EditText) login.findViewById(R.id.login_passwd)).setText("demo123");
		login.findViewById(R.id.login).performClick();
		waitFor("login", login::isFinishing);
	}

	/** Taps a view; toasts shown before the tap no longer count as the latest. */
	protected void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		assertNotNull(view);
		ShadowToast.reset();
		view.performClick();
	}
}

/*
 * Runs the app's start path against the shop server. LoadingActivity, the launcher entry, fetches
 * the public key, the categories and the areas, then starts the guide or the home tab. The tests
 * also cover the guide pager and its First flag, the version check with its notification and
 * dialog, and the guide ads kept for the next launch. The First preference decides between
 * GuideActivity and TabActivity, so tests that skip the guide set it to false. Downloads finish on
 * worker threads, so checks wait on the preferences, caches and logs those threads write.
 */
package com.ixdetor.clgs_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.ixdetor.clgs_app.application.app;
import com.ixdetor.clgs_app.utils.CategoryCacheUtils;
import com.ixdetor.clgs_app.utils.Constant;

import db.AreasDao;

import java.io.File;
import java.util.Calendar;
import java.util.stream.IntStream;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The app's start: launch, guide, update notice, guide ads. */
public class StartTest extends ShopTest {

	@Test
	public void firstLaunchLoadsCategoriesAndAreasThenTheGuideOpensTheHomeTab() throws Exception {
		assertTrue(app instanceof app);
		// The launcher intent for this package must resolve to LoadingActivity.
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		ResolveInfo launcher = app.getPackageManager().queryIntentActivities(main, 0).get(0);
		assertEquals(LoadingActivity.class.getName(), launcher.activityInfo.name);

		launch(LoadingActivity.class);
		Intent guide = started(GuideActivity.class);
		// The guide starts before the downloads finish, so each stored result is waited for
		// separately.
		waitFor("the areas", () -> sp.contains("areas_update_time"));
		waitFor("the public key", () -> sp.contains("publicKey"));
		waitFor("the category cache", () -> CategoryCacheUtils.getCategory(app) != null);
		assertEquals("新鲜水果", CategoryCacheUtils.getCategory(app).getRootProductCategories().get(0).getProductCategory().getName());
		// Parent id "-1" lists the top level, which holds three areas in the server's data; the
		// first child of 110100 is 东城区.
		assertEquals(3, new AreasDao(app).getAreaChildrens("-1").size());
		assertEquals("东城区", new AreasDao(app).getAreaChildrens("110100").get(0).getName());

		GuideActivity guideActivity = (GuideActivity) follow(guide);
		ViewPager pager = (ViewPager) guideActivity.findViewById(R.id.login_pager);
		View start = guideActivity.findViewById(R.id.start_button);
		assertEquals(3, pager.getAdapter().getCount());
		// The start button stays hidden until the last of the three pages, index 2.
		assertFalse(start.getVisibility() == View.VISIBLE);
		pager.setCurrentItem(2);
		assertEquals(View.VISIBLE, start.getVisibility());
		start.performClick();
		Intent tabs = started(TabActivity.class);
		// Tapping start clears First, so the next LoadingActivity goes straight to TabActivity.
		assertFalse(sp.getBoolean("First", true));
		launch(LoadingActivity.class);
		started(TabActivity.class);
		// The home tab's label in text_green marks it as selected.
		TabActivity tabActivity = (TabActivity) follow(tabs);
		assertEquals(app.getResources().getColor(R.color.text_green),
				((TextView) tabActivity.findViewById(R.id.homepage_text)).getCurrentTextColor());
	}

	@Test
	public void aNewerVersionIsNotifiedAndAboutShowsTheUpdateDialog() throws Exception {
		NotificationManager notifications = (NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		sp.edit().putBoolean("First", false).commit();
		launch(LoadingActivity.class);
		nextStarted();
		// While the server's version matches the app's, no notification is posted.
		assertEquals(0, shadowOf(notifications).size());

		AboutUsActivity about = launch(AboutUsActivity.class);
		assertEquals("Copyright©2015-" + Calendar.getInstance().get(Calendar.YEAR), text(about, R.id.aboutus_copayright));
		click(about, R.id.aboutus_version);
		waitForToast("当前版本是最新版本");

		// Raising latestVersion to 1.1 makes the next launch post notification 2218.
		server.shop.data.getAsJsonObject("app").addProperty("latestVersion", "1.1");
		launch(LoadingActivity.class);
		nextStarted();
		waitFor("the update notification", () -> shadowOf(notifications).getNotification(2218) != null);
		// The notification's content intent carries downloadUrl; following it cancels the
		// notification and shows the download dialog.
		Intent opened = shadowOf(shadowOf(notifications).getNotification(2218).contentIntent).getSavedIntent();
		assertTrue(opened.getStringExtra("downloadUrl").endsWith("/download/clgs_app.apk"));
		follow(opened);
		assertNull(shadowOf(notifications).getNotification(2218));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("是否下载新版本", text(dialog, R.id.text));
		// Confirm closes the dialog and starts ACTION_VIEW on the same URL.
		dialog.findViewById(R.id.comfirm).performClick();
		assertFalse(dialog.isShowing());
		Intent browser = nextStarted();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(opened.getStringExtra("downloadUrl"), browser.getDataString());

		click(about, R.id.aboutus_version);
		// Once a newer version is known, About shows a fresh dialog instead of the up-to-date
		// toast.
		waitFor("the update dialog", () -> ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.text) != null);
	}

	@Test
	public void anEmptyVersionReplyNeitherStopsTheStartNorReadsAsTheLatestVersion() throws Exception {
		// An empty body for the version check.
		server.replies.put("api/checkAndroidVersion.htm", "");
		sp.edit().putBoolean("First", false).commit();
		launch(LoadingActivity.class);
		started(TabActivity.class);
		click(launch(AboutUsActivity.class), R.id.aboutus_version);
		// Launch still reaches the home tab, and About reports a busy server rather than claiming
		// the latest version.
		waitForToast("抱歉，系统繁忙，请您稍后重试");
	}

	@Test
	public void withoutTheImageFolderTheGuideShowsTheBundledPages() throws Exception {
		File dir = new File(Constant.LOADING_IMAGE_PATH);
		// The files go first because File.delete does not remove a folder that still has files in
		// it.
		for (File file : dir.exists() ? dir.listFiles() : new File[0]) {
			file.delete();
		}
		dir.delete();
		// guide is set to 1, the value stored after the ads download, yet with the folder gone the
		// pager still has three pages.
		sp.edit().putInt("guide", 1).commit();
		GuideActivity guide = launch(GuideActivity.class);
		assertEquals(3, ((ViewPager) guide.findViewById(R.id.login_pager)).getAdapter().getCount());
	}

	@Test
	public void guideAdsAreDownloadedAndShownByTheNextLaunch() throws Exception {
		usePublicKey();
		sp.edit().putBoolean("First", false).commit();
		launch(TabActivity.class);
		// TabActivity downloads three images, and each one logs completion under the tag "test".
		waitFor("the guide images", () -> IntStream.range(0, 3).allMatch(i -> logged("test", "图片" + i + "开始下载完成啦")));
		assertEquals(1, sp.getInt("guide", 0));
		// guide_timestamp keeps the server's value as a string.
		assertEquals("1764547200000", sp.getString("guide_timestamp", null));

		launch(LoadingActivity.class);
		GuideActivity guide = (GuideActivity) follow(nextStarted());
		ViewPager pager = (ViewPager) guide.findViewById(R.id.login_pager);
		assertEquals(3, pager.getAdapter().getCount());
	}
}

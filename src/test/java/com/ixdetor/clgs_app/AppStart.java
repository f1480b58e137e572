package com.ixdetor.clgs_app;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.v4.view.ViewPager;
import android.widget.GridView;

import org.junit.Test;

/**
 * Starts the app as Android does (the manifest's application and launcher activity) against the shop server at the
 * clgs.base_url setting, and prints the screens it reaches: mvn test -Dtest=AppStart -Dclgs.base_url=http://127.0.0.1:8080/
 */
public class AppStart extends ShopTest {

	@Test
	public void start() {
		System.out.println("application: " + app.getClass().getName() + ", server: " + System.getProperty("clgs.base_url"));
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		ResolveInfo launcher = app.getPackageManager().queryIntentActivities(main, 0).get(0);
		Activity screen = follow(main.setClassName(app, launcher.activityInfo.name));
		while (!(screen instanceof TabActivity)) {
			System.out.println("screen: " + screen.getClass().getSimpleName());
			if (screen instanceof GuideActivity) {
				ViewPager pager = (ViewPager) screen.findViewById(R.id.login_pager);
				pager.setCurrentItem(pager.getAdapter().getCount() - 1);
				screen.findViewById(R.id.start_button).performClick();
			}
			screen = follow(nextStarted());
		}
		Activity tabs = screen;
		waitFor("the home page", () -> ((GridView) tabs.findViewById(R.id.recommend_gridview)).getAdapter() != null);
		System.out.println("screen: TabActivity, home tab with "
				+ ((GridView) tabs.findViewById(R.id.recommend_gridview)).getAdapter().getCount() + " recommended goods");
	}
}

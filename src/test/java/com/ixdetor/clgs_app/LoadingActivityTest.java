package com.ixdetor.clgs_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.ixdetor.clgs_app.application.app;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoadingActivityTest {

	@Test
	public void launcherActivityStartsUnderTheManifestApplication() {
		Application application = RuntimeEnvironment.getApplication();
		assertTrue(application instanceof app);
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(application.getPackageName());
		List<ResolveInfo> found = application.getPackageManager().queryIntentActivities(launcher, 0);
		assertEquals(LoadingActivity.class.getName(), found.get(0).activityInfo.name);
		LoadingActivity activity = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		assertTrue(activity.getWindow().getDecorView().findViewById(android.R.id.content) != null);
		assertTrue(application.getSharedPreferences("config", 0).contains("startData"));
	}
}

// Stand-in for xUtils 2 (com.lidroid.xutils): only the members this app calls.
package com.lidroid.xutils;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.lang.reflect.Field;

public class ViewUtils {

	private ViewUtils() {
	}

	/** Sets the @ContentView layout (class or superclass), then fills the @ViewInject fields. */
	public static void inject(Activity activity) {
		for (Class<?> c = activity.getClass(); c != null; c = c.getSuperclass()) {
			ContentView cv = c.getAnnotation(ContentView.class);
			if (cv != null) {
				activity.setContentView(cv.value());
				break;
			}
		}
		fill(activity, activity, null);
	}

	/** Fills the handler's @ViewInject fields with views found under the given view. */
	public static void inject(Object handler, View view) {
		fill(handler, null, view);
	}

	private static void fill(Object handler, Activity activity, View root) {
		for (Class<?> c = handler.getClass(); c != null && !c.getName().startsWith("android."); c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				ViewInject vi = f.getAnnotation(ViewInject.class);
				if (vi == null) {
					continue;
				}
				View v = activity != null ? activity.findViewById(vi.value()) : root.findViewById(vi.value());
				if (v == null) {
					continue;
				}
				try {
					f.setAccessible(true);
					f.set(handler, v);
				} catch (Exception e) {
					Log.e("ViewUtils", "cannot inject " + f, e);
				}
			}
		}
	}
}

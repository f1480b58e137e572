package com.ixdetor.clgs_app.utils;

import android.view.View;
import android.widget.TextView;

/** Applies one setting to several views at once. */
public class ViewSetUtils {

	/** color is a colour value (e.g. from getResources().getColor), not a resource id. */
	public static void setTextViewTextColor(int color, TextView... views) {
		for (TextView view : views) {
			view.setTextColor(color);
		}
	}

	public static void setOnClick(View.OnClickListener listener, View... views) {
		for (View view : views) {
			view.setOnClickListener(listener);
		}
	}

	public static void setViewVisible(int visibility, View... views) {
		for (View view : views) {
			view.setVisibility(visibility);
		}
	}
}

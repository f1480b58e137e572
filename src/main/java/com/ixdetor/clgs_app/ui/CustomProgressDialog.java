package com.ixdetor.clgs_app.ui;

import android.app.ProgressDialog;
import android.content.Context;

/** The one shared "loading" dialog: start shows it (in place of any shown one), stop dismisses it. */
public class CustomProgressDialog {

	private static ProgressDialog dialog;

	public static void startProgressDialog(Context context) {
		stopProgressDialog();
		dialog = new ProgressDialog(context);
		dialog.setMessage("加载中...");
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	public static void stopProgressDialog() {
		if (dialog != null) {
			dialog.dismiss();
		}
		dialog = null;
	}
}

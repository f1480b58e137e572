package com.ixdetor.clgs_app.ui;

import android.app.ProgressDialog;
import android.content.Context;

/** The one shared "loading" dialog: start shows it (once), stop dismisses it. */
public class CustomProgressDialog {

	private static ProgressDialog dialog;
	private static Context owner;

	public static void startProgressDialog(Context context) {
		if (dialog != null && dialog.isShowing() && owner == context) {
			return;
		}
		stopProgressDialog();
		owner = context;
		dialog = new ProgressDialog(context);
		dialog.setMessage("加载中...");
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	public static void stopProgressDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		dialog = null;
		owner = null;
	}
}

/*
 * Base activity for the app's screens: onCreate fills context with the activity itself and sp with
 * the private preferences file named by Constant.SP_TAG, then runs xUtils view injection on the
 * subclass, so subclasses can use both fields once super.onCreate returns; showToast shows a short
 * toast.
 */
package com.ixdetor.clgs_app.base;

import com.ixdetor.clgs_app.utils.Constant;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;

public class BaseActivity extends FragmentActivity {
	protected Activity context;
	public SharedPreferences sp;
	public static final int VISIBLE = View.VISIBLE;
	public static final int INVISIBLE = View.INVISIBLE;
	public static final int GONE = View.GONE;
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		this.context = this;
		sp = getSharedPreferences(Constant.SP_TAG, Context.MODE_PRIVATE);
		ViewUtils.inject(this);
	}
	
	protected void showToast(String str) {
		Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
	}
}

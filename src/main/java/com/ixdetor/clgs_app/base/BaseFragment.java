/*
 * Base fragment that, on attach, casts its host to TabActivity, keeps it as context and opens the
 * private preferences file named by Constant.SP_TAG; a host of any other type makes the cast throw
 * ClassCastException. Both fields are set before super.onAttach runs, and showToast uses the host.
 */
package com.ixdetor.clgs_app.base;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Toast;

import com.ixdetor.clgs_app.TabActivity;
import com.ixdetor.clgs_app.utils.Constant;

public class BaseFragment extends Fragment {
    protected TabActivity context;
	public SharedPreferences sp;
	public static final int VISIBLE = View.VISIBLE;
	public static final int INVISIBLE = View.INVISIBLE;
	public static final int GONE = View.GONE;

	@Override
	public void onAttach(Activity activity) {
		this.context = (TabActivity) activity;
		sp = context.getSharedPreferences(Constant.SP_TAG, Context.MODE_PRIVATE);
		super.onAttach(activity);
	}
	
	protected void showToast(String str) {
		Toast.makeText(context, str, Toast.LENGTH_SHORT).show();
	}
}

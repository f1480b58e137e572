/*
 * Lets the user pick a gender and returns it to the calling activity, with 0 for man and 1 for
 * woman; the current value arrives as oldgender to mark the present choice, and the pick goes back
 * as newgender with result code FLAG_GENDER_SELECT.
 */
package com.ixdetor.clgs_app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ixdetor.clgs_app.base.BaseActivity;
import com.ixdetor.clgs_app.ui.CustomTitle;
import com.ixdetor.clgs_app.utils.Constant;
import com.ixdetor.clgs_app.utils.ViewSetUtils;

@ContentView(R.layout.activity_genderselect)
public class GenderSelectActivity extends BaseActivity implements View.OnClickListener {
	@ViewInject(R.id.custom_title)
	private CustomTitle customTitle;
	@ViewInject(R.id.gender_select_man)
	private RelativeLayout gende_select_man;
	@ViewInject(R.id.gender_select_woman)
	private RelativeLayout gende_select_woman;
	@ViewInject(R.id.gender_select_man_image)
	private ImageView gender_Select_man_image;
	@ViewInject(R.id.gender_select_woman_image)
	private ImageView gender_Select_woman_image;
	
	private Intent intent;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initview();
		initsetlisten();
	}

	private void initview() {

		intent=getIntent();
		
		// A missing oldgender extra gives -1, so neither checkmark is made visible; only 0 and 1
		// show one.
		int gender=intent.getIntExtra("oldgender", -1);
		customTitle.tvCeter("我的账户");
		customTitle.back.setVisibility(View.VISIBLE);
		if(gender==1){
			gender_Select_woman_image.setVisibility(View.VISIBLE);
		}
		else if(gender==0){
			gender_Select_man_image.setVisibility(View.VISIBLE);
		}
	}

	private void initsetlisten() {
		ViewSetUtils.setOnClick(this, gende_select_man, gende_select_woman, customTitle.back);
	}

	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.gender_select_man:
			// The intent field, which held the launching intent, is replaced by a fresh result
			// intent; tapping back instead finishes without setResult, leaving the caller the
			// default canceled result.
			intent=new Intent();
			intent.putExtra("newgender", 0);
			setResult(Constant.FLAG_GENDER_SELECT,intent);
			finish();
			break;
		case R.id.gender_select_woman:
			intent=new Intent();
			intent.putExtra("newgender", 1);
			setResult(Constant.FLAG_GENDER_SELECT, intent);
			finish();
			break;
		}

	}

}

/*
 * Shows a goods introduction, passed in as HTML in the "introduction" intent extra, as styled text
 * under a title bar whose back arrow closes the screen. The two view fields carry injection
 * annotations and are first read only after super.onCreate has returned.
 */
package com.ixdetor.clgs_app;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ixdetor.clgs_app.base.BaseActivity;
import com.ixdetor.clgs_app.ui.CustomTitle;

/** 商品介绍: the goods' HTML introduction (extra "introduction") shown as text. */
@ContentView(R.layout.activity_goodsintroduction)
public class GoodsIntroductionActivity extends BaseActivity implements View.OnClickListener {

	@ViewInject(R.id.custom_title)
	private CustomTitle customTitle;
	@ViewInject(R.id.goodsintroduction_text)
	private TextView introduction;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		customTitle.tvCeter("商品介绍");
		customTitle.back.setVisibility(View.VISIBLE);
		customTitle.back.setOnClickListener(this);
		// Html.fromHtml turns the markup into styled spans, so tags are rendered rather than shown
		// as literal text.
		introduction.setText(Html.fromHtml(getIntent().getStringExtra("introduction")));
	}

	@Override
	public void onClick(View v) {
		// The back view is the only view this class registers as a click source, so any click here
		// ends the activity.
		finish();
	}
}

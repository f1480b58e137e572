package com.ixdetor.clgs_app.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixdetor.clgs_app.R;

/** Green title bar: back, centre title, search box (holding search_edit) and right text; screens show what they need. */
public class CustomTitle extends FrameLayout {

	public TextView back;
	public View search;
	public EditText search_edit;
	public TextView tv_right;
	private TextView title;

	public CustomTitle(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflate(context, R.layout.view_custom_title, this);
		back = (TextView) findViewById(R.id.back);
		search = findViewById(R.id.search);
		search_edit = (EditText) findViewById(R.id.search_edit);
		tv_right = (TextView) findViewById(R.id.tv_right);
		title = (TextView) findViewById(R.id.title_text);
	}

	public void tvCeter(String text) {
		title.setText(text);
	}

	/** Sets the right text and shows it (it starts hidden). */
	public void tvRight(String text) {
		tv_right.setText(text);
		tv_right.setVisibility(View.VISIBLE);
	}
}

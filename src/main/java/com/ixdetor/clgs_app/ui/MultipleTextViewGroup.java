/*
 * Turns maps or plain tags into small TextView labels and places them left to right in wrapped
 * rows. Both setters clear the group and build the labels through addLabel. onMeasure simulates
 * the wrapping at each label's natural size to size the group, and onLayout repeats it with real
 * positions, so both passes must keep the same wrap rule and gap.
 */
package com.ixdetor.clgs_app.ui;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixdetor.clgs_app.R;
import com.ixdetor.clgs_app.utils.DensityUtils;
import com.ixdetor.clgs_app.utils.StringUtils;

import java.util.List;
import java.util.Map;

/** Labels laid out left to right, wrapping to a new row when the width is used up. */
public class MultipleTextViewGroup extends ViewGroup {

	private int space;

	public MultipleTextViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Gap between labels and between rows, and also the padding base: 5 dp, which is 10 px at
		// density 2.
		space = DensityUtils.dp2px(context, 5);
	}

	/** One label per map: "type_name" is the text, "type_color" ("r,g,b") the background when given. */
	public void setTextViews(List<Map<String, String>> items) {
		removeAllViews();
		for (Map<String, String> item : items) {
			addLabel(item.get("type_name"), item.get("type_color"));
		}
	}

	/** One label per tag. */
	public void setXQFTextViews(List<String> tags) {
		removeAllViews();
		for (String tag : tags) {
			addLabel(tag, null);
		}
	}

	private void addLabel(String text, String color) {
		TextView label = new TextView(getContext());
		label.setText(text);
		label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		label.setPadding(space, space / 5, space, space / 5);
		// A null or empty colour gives green text with no background.
		if (TextUtils.isEmpty(color)) {
			label.setTextColor(getResources().getColor(R.color.text_green));
		} else {
			label.setTextColor(Color.WHITE);
			label.setBackgroundColor(StringUtils.stringToBgColorInt(color));
		}
		addView(label);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int mode = MeasureSpec.getMode(widthMeasureSpec);
		int max = mode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
				: MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
		int x = 0, y = 0, rowHeight = 0, width = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Labels are measured unconstrained, so a long one is never shrunk to fit.
			child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			// The x > 0 test keeps a row's first label even if it alone overflows. For example,
			// with max 100, labels 60 and 50 and space 10, x is 70 after the first label; 70 + 50
			// > 100, so the second label opens a row at y = first row height + 10.
			if (x > 0 && x + child.getMeasuredWidth() > max) {
				x = 0;
				y += rowHeight + space;
				rowHeight = 0;
			}
			x += child.getMeasuredWidth() + space;
			// Subtracting space drops the gap after the row's last label.
			width = Math.max(width, x - space);
			rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
		}
		setMeasuredDimension(
				resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(y + rowHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int max = r - l - getPaddingRight();
		int x = getPaddingLeft(), y = getPaddingTop(), rowHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
			if (x > getPaddingLeft() && x + w > max) {
				x = getPaddingLeft();
				y += rowHeight + space;
				rowHeight = 0;
			}
			child.layout(x, y, x + w, y + h);
			x += w + space;
			rowHeight = Math.max(rowHeight, h);
		}
	}
}

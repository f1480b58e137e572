// Stand-in for Android-PullToRefresh (com.handmark.pulltorefresh.library): only the members this app calls.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A vertical LinearLayout: a refresh header (zero height until pulled) above the refreshable view.
 * Children added later (from XML) go into the refreshable view. Pulling down past the threshold
 * while the refreshable view is at its top calls onRefresh, until onRefreshComplete.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	private final TextView header;
	private final T refreshableView;
	private final int threshold, touchSlop;
	private OnRefreshListener<T> listener;
	private boolean refreshing;
	private float startY;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		threshold = (int) (60 * getResources().getDisplayMetrics().density);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		header = new TextView(context);
		header.setGravity(Gravity.CENTER);
		addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		T view = createRefreshableView(context, attrs);
		addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		refreshableView = view;
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** True when a pull down should open the header (the view is scrolled to its top). */
	protected abstract boolean isReadyForPull();

	public final T getRefreshableView() {
		return refreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		this.listener = listener;
	}

	public void onRefreshComplete() {
		refreshing = false;
		// The header snaps to zero height at once, whereas the library scrolls it back smoothly.
		showHeader("下拉刷新", 0);
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		if (refreshableView instanceof ViewGroup) {
			((ViewGroup) refreshableView).addView(child, index, params);
		} else {
			super.addView(child, index, params);
		}
	}

	private void showHeader(String text, int height) {
		header.setText(text);
		ViewGroup.LayoutParams lp = header.getLayoutParams();
		lp.height = Math.max(0, height);
		header.setLayoutParams(lp);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			startY = ev.getY();
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !refreshing && isReadyForPull()
				&& ev.getY() - startY > touchSlop) {
			pull(ev.getY());
			return true;
		}
		return false;
	}

	private void pull(float y) {
		int h = (int) ((y - startY) / 2);
		showHeader(h > threshold ? "松开刷新" : "下拉刷新", h);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			startY = ev.getY();
			// The header is a plain TextView with fixed Chinese labels, not the library's loading
			// layout with an arrow and a progress bar.
			return !refreshing && isReadyForPull();
		case MotionEvent.ACTION_MOVE:
			if (!refreshing) {
				pull(ev.getY());
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (!refreshing) {
				if (header.getLayoutParams().height > threshold && ev.getActionMasked() == MotionEvent.ACTION_UP) {
					refreshing = true;
					showHeader("正在刷新...", threshold);
					// With no listener set this call throws, whereas the library checks the
					// listener for null before calling it.
					listener.onRefresh(this);
				} else {
					showHeader("下拉刷新", 0);
				}
			}
			return true;
		}
		return false;
	}
}

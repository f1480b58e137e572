// Stand-in for XListView (me.maxwin.view, pull-to-refresh ListView): only the members this app calls.
package me.maxwin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Row 0 is the refresh header (zero height until pulled). Pulling down at the top past the
 * threshold calls onRefresh; the "查看更多" footer (present while pull-load is enabled) calls
 * onLoadMore when tapped or when a scroll brings it into view.
 */
public class XListView extends ListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private final TextView header;
	private final TextView footer;
	private final int threshold;
	private IXListViewListener listener;
	private boolean pullRefresh = true, refreshing, loading;
	private String refreshTime;
	private float lastY = Float.NaN;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		threshold = (int) (60 * getResources().getDisplayMetrics().density);
		header = new TextView(context);
		header.setGravity(Gravity.CENTER);
		LinearLayout box = new LinearLayout(context);
		box.addView(header, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
		addHeaderView(box, null, false);
		footer = new TextView(context);
		footer.setGravity(Gravity.CENTER);
		footer.setPadding(0, threshold / 4, 0, threshold / 4);
		footer.setText("查看更多");
		footer.setOnClickListener(v -> loadMore());
		setOnScrollListener(new OnScrollListener() {
			private int scrollState = SCROLL_STATE_IDLE;

			@Override
			public void onScrollStateChanged(AbsListView view, int state) {
				scrollState = state;
			}

			@Override
			public void onScroll(AbsListView view, int first, int visible, int total) {
				if (scrollState != SCROLL_STATE_IDLE && getFooterViewsCount() > 0 && first + visible >= total && !refreshing) {
					loadMore();
				}
			}
		});
	}

	private void loadMore() {
		if (!loading) {
			loading = true;
			footer.setText("正在加载...");
			listener.onLoadMore();
		}
	}

	public void setXListViewListener(IXListViewListener l) {
		listener = l;
	}

	/** The app only turns it off, on a reply whose stopRefresh closes the header. */
	public void setPullRefreshEnable(boolean enable) {
		pullRefresh = enable;
	}

	/** The app's stopLoadMore, called with each reply, resets the footer. */
	public void setPullLoadEnable(boolean enable) {
		if (!enable) {
			removeFooterView(footer);
		} else if (getFooterViewsCount() == 0) {
			addFooterView(footer, null, false);
		}
	}

	public void stopRefresh() {
		refreshing = false;
		showHeader("下拉刷新", 0);
	}

	public void stopLoadMore() {
		loading = false;
		footer.setText("查看更多");
	}

	/** Shown under the state from the next pull on. */
	public void setRefreshTime(String time) {
		refreshTime = time;
	}

	private void showHeader(String state, int height) {
		header.setText(refreshTime == null ? state : state + "\n" + refreshTime);
		ViewGroup.LayoutParams lp = header.getLayoutParams();
		lp.height = Math.max(0, height);
		header.setLayoutParams(lp);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int h = header.getLayoutParams().height;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = Float.isNaN(lastY) ? 0 : ev.getY() - lastY;
			lastY = ev.getY();
			if (pullRefresh && !refreshing && getFirstVisiblePosition() == 0 && (h > 0 || dy > 0)) {
				h += (int) (dy / 1.8f);
				showHeader(h > threshold ? "松开刷新" : "下拉刷新", h);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			lastY = Float.NaN;
			if (!refreshing && h > 0) {
				if (h > threshold && ev.getActionMasked() == MotionEvent.ACTION_UP) {
					refreshing = true;
					showHeader("正在刷新...", threshold);
					listener.onRefresh();
				} else {
					showHeader("下拉刷新", 0);
				}
			}
			break;
		}
		return super.onTouchEvent(ev);
	}
}

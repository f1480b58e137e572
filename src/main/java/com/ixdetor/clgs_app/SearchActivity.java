/*
 * Shows a ranked list of hot search terms fetched from the server and lets the user pick one or
 * type a keyword. onCreate opens a progress dialog and sends an empty JSON body through
 * GetJsonUtils. The reply comes back to mHandler, which fills hot_search from the JSON array and
 * only then calls initview to bind the list, title bar and search box. A chosen term or typed
 * keyword is either returned to the caller or used to open GoodsListActivity, depending on the
 * "search" extra.
 */
package com.ixdetor.clgs_app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ixdetor.clgs_app.adapter.MyAdapter;
import com.ixdetor.clgs_app.adapter.MyViewHolder;
import com.ixdetor.clgs_app.base.BaseActivity;
import com.ixdetor.clgs_app.ui.CustomProgressDialog;
import com.ixdetor.clgs_app.ui.CustomTitle;
import com.ixdetor.clgs_app.utils.Constant;
import com.ixdetor.clgs_app.utils.GetJsonUtils;
import com.ixdetor.clgs_app.utils.ViewSetUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

@ContentView(R.layout.activity_search)
public class SearchActivity extends BaseActivity implements View.OnClickListener {
	@ViewInject(R.id.custom_title)
	private CustomTitle customTitle; // 标题
	@ViewInject(R.id.hot_search_list)
	private ListView hot_search_list;// 热搜
	/**
	 * Replaced, not cleared, on each reply. initview then builds a new adapter over the new list,
	 * and the item click listener reads that same list by position.
	 */
	private List<String> hot_search = new ArrayList<>();// 热搜数据
	private Gson gson = new Gson();
	/** Handler更新UI　 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// FLAG_GET_HOT_SEARCH_BACK is the code passed to GetJsonUtils in onCreate, so this case handles that reply
			// and closes the dialog opened there.
			case Constant.FLAG_GET_HOT_SEARCH_BACK:
				CustomProgressDialog.stopProgressDialog();
				// A reply that is not a JSON array leaves the list empty.
				JSONArray jsonArray = new JSONArray();
				try {
					jsonArray = new JSONArray(msg.obj.toString());
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				Log.e("test", jsonArray.toString());
				hot_search = new ArrayList<>();
				for (int i = 0; i < jsonArray.length(); i++) {
					try {
						Log.e("test", jsonArray.get(i).toString());
						// Each element is kept in its toString form, so a numeric element 5
						// becomes the term "5" and a JSON object becomes its JSON text.
						hot_search.add(jsonArray.get(i).toString());
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				}
				// The adapter reads hot_search, so it is set up after the list has been filled.
				initview();

				break;
			case Constant.REQUEST_ERROR:
				CustomProgressDialog.stopProgressDialog();
				showToast(Constant.SYSTEM_BUSY);
				// With no hot terms, a typed keyword can still be searched.
				initview();

				break;
			default:
				break;

			}
		}
	};

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		CustomProgressDialog.startProgressDialog(context);
		// The body is an empty JSON object, so the hot-search request carries no parameters; the
		// reply reaches mHandler under FLAG_GET_HOT_SEARCH_BACK.
		GetJsonUtils.getJsonString(context, HttpRequest.HttpMethod.POST,
				Constant.FLAG_GET_HOT_SEARCH_BACK, "{}", mHandler);
	}

	/**
	 * Runs only from mHandler, so the back button and search box get their listeners only after
	 * the request has answered or failed; each further reply binds them again.
	 */
	private void initview() {
		hot_search_list.setAdapter(new MyAdapter<String>(context, hot_search,
				R.layout.item_hot_search_list) {

			@Override
			public void convert(MyViewHolder holder, String t, int position) {
				TextView hot_search_order = (TextView) holder
						.getView(R.id.hot_search_order);
				TextView hot_search_value = (TextView) holder
						.getView(R.id.hot_search_value);
				// The int sum is taken before the string is appended, so position 0 shows "1" and
				// position 2 shows "3", giving a 1-based rank.
				hot_search_order.setText(position + 1 + "");
				hot_search_value.setText(t);
			}
		});
		hot_search_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View arg1,
					int position, long arg3) {
				// A caller that passes search=FLAG_SEARCH_KEYWORD_BACK gets the keyword back with result code FLAG_SEARCH_KEYWORD_BACK.
				// Any other caller gets GoodsListActivity opened. This screen finishes in both
				// cases.
				if (getIntent().getIntExtra("search", 0) == Constant.FLAG_SEARCH_KEYWORD_BACK) {
					Intent data = new Intent();
					data.putExtra("keyword", hot_search.get(position));
					setResult(Constant.FLAG_SEARCH_KEYWORD_BACK, data);
					finish();
				} else {
					Intent intent = new Intent(context, GoodsListActivity.class);
					intent.putExtra("keyword", hot_search.get(position));
					startActivity(intent);
					finish();
				}

			}
		});

		// 初始化标题
		customTitle.back.setVisibility(View.VISIBLE);
		customTitle.search.setVisibility(View.VISIBLE);
		ViewSetUtils.setOnClick(this, customTitle.back);
		// Lets the search box take focus when touched, so the keyboard can open for typing.
		customTitle.search_edit.setFocusableInTouchMode(true);
		customTitle.search_edit
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// Only IME_NULL is acted on, which is the id Android passes when the Enter
						// key fires the action; other editor actions fall through to return false.
						if (actionId == EditorInfo.IME_NULL) {
							// Only an exactly empty string is rejected, and the screen stays open;
							// text made only of spaces passes and is searched as typed.
							if (customTitle.search_edit.getText().toString()
									.equals("")) {
								showToast("请输入关键字");
								InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
								imm.hideSoftInputFromWindow(
										customTitle.search_edit
												.getWindowToken(), 0);
							} else {
								InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
								imm.hideSoftInputFromWindow(
										customTitle.search_edit
												.getWindowToken(), 0);
								// Same rule as the list click: the "search" extra, defaulting to
								// 0, decides between returning the typed text and opening
								// GoodsListActivity.
								if (getIntent().getIntExtra("search", 0) == Constant.FLAG_SEARCH_KEYWORD_BACK) {
									Intent data = new Intent();
									data.putExtra("keyword",
											customTitle.search_edit.getText()
													.toString());
									setResult(Constant.FLAG_SEARCH_KEYWORD_BACK, data);
									finish();
								} else {
									Intent intent = new Intent(context,
											GoodsListActivity.class);
									intent.putExtra("keyword",
											customTitle.search_edit.getText()
													.toString());
									startActivity(intent);
									finish();
								}
							}
						}
						// Returning false leaves the event unconsumed, so the edit text's default
						// action handling still runs afterwards.
						return false;
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		}
	}
}

/*
 * Lists the shipping methods handed in as a JSON string extra and returns the chosen method's id
 * to the caller. initData parses the array with Gson and builds the adapter around the preset id.
 * initView then binds that adapter, so it must run after initData, and setListener wires the rows
 * and title buttons. A row tap returns that row's id at once. The title's right button returns
 * whatever id is held, which is still the caller's id if no row was tapped.
 */
package com.ixdetor.clgs_app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ixdetor.clgs_app.adapter.ExpressAdapter;
import com.ixdetor.clgs_app.base.BaseActivity;
import com.ixdetor.clgs_app.bean.ShippingMethod;
import com.ixdetor.clgs_app.ui.CustomTitle;
import com.ixdetor.clgs_app.utils.Constant;
import com.ixdetor.clgs_app.utils.ViewSetUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Picks a shipping method from the JSON array passed as "shippingMethods"; the chosen id goes back
 * with result code FLAG_SELECT_EXPRESS_BACK.
 */
@ContentView(R.layout.activity_select_express)
public class SelectExpressActivity extends BaseActivity implements
		View.OnClickListener {
	@ViewInject(R.id.custom_title)
	private CustomTitle customTitle;
	@ViewInject(R.id.express_listview)
	private ListView express_listview;

	private List<ShippingMethod> shippingMethods;

	private Gson gson = new Gson();
	private int index = -1; // 默认选中上个页面传递过来的选中项
	private ExpressAdapter adapter;
	/**
	 * Starts as the caller's "shippingMethodId" extra and is handed to the adapter to mark the
	 * preset row; a tapped row's id replaces it.
	 */
	private String shippingMethodId;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		initData(); // 初始化数据
		initView();
		setListener();
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		shippingMethods = new ArrayList<>();
		shippingMethodId = getIntent().getStringExtra("shippingMethodId");
		try {
			JSONArray array = new JSONArray(getIntent().getStringExtra(
					"shippingMethods"));
			for (int i = 0; i < array.length(); i++) {
				shippingMethods.add(gson.fromJson(array.getString(i),
						ShippingMethod.class));
				// If several methods share the id, index ends at the last match; a null extra
				// never matches.
				if (shippingMethods.get(i).getId().equals(shippingMethodId)) {
					index = i;
				}
			}
			// Built only when the whole array parses. On a JSONException it stays null and
			// initView sets no adapter, leaving the list empty.
			adapter = new ExpressAdapter(context, shippingMethods,
					R.layout.item_express, shippingMethodId);
		} catch (JSONException e) {
			showToast("获取配送方式出错");
			e.printStackTrace();
		}

	}

	private void initView() {
		customTitle.tvCeter("配送方式");
		customTitle.back.setVisibility(View.VISIBLE);
		express_listview.setAdapter(adapter);
	}

	private void setListener() {
		ViewSetUtils.setOnClick(this, customTitle.back, customTitle.tv_right);
		express_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes shippingMethods in the same order the adapter received, so the
				// returned id is the tapped row's.
				shippingMethodId = shippingMethods.get(position).getId();
				Intent data = new Intent();
				data.putExtra("shippingMethodId", shippingMethodId);
				setResult(Constant.FLAG_SELECT_EXPRESS_BACK, data);
				SelectExpressActivity.this.finish();
			}

		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.tv_right:
			Intent data = new Intent();
			data.putExtra("shippingMethodId", shippingMethodId);
			setResult(Constant.FLAG_SELECT_EXPRESS_BACK, data);
			finish();
			break;
		}
	}
}

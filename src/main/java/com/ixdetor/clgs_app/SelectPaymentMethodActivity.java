/*
 * Lists payment methods parsed from a JSON string extra, with an extra account-balance entry when
 * the caller allows it, and returns the chosen id. initData fills paymentMethods and the adapter.
 * initView binds that adapter, and setLinstener wires the rows and title buttons. A row tap
 * returns that row's id at once. The right title button returns paymentMethodId as it stands,
 * which is the caller's id until a row is chosen.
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
import com.ixdetor.clgs_app.adapter.PaymentMethodAdapter;
import com.ixdetor.clgs_app.base.BaseActivity;
import com.ixdetor.clgs_app.bean.PaymentMethod;
import com.ixdetor.clgs_app.ui.CustomTitle;
import com.ixdetor.clgs_app.utils.Constant;
import com.ixdetor.clgs_app.utils.ViewSetUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Picks a payment method from the JSON array passed as "paymentMethods"; the chosen id goes back
 * with result code FLAG_SELECT_PAYMENT_METHOD_BACK.
 */
@ContentView(R.layout.activity_select_payment_method)
public class SelectPaymentMethodActivity extends BaseActivity implements
		View.OnClickListener {
	@ViewInject(R.id.custom_title)
	private CustomTitle customTitle;
	@ViewInject(R.id.payment_listview)
	private ListView payment_listview;

	private List<PaymentMethod> paymentMethods;

	private Gson gson = new Gson();
	private int index = -1; // 默认选中上个页面传递过来的选中项
	private PaymentMethodAdapter adapter;
	private String paymentMethodId; //临时存储付款方式的id,点击进入的时候为传递的付款方式的id，然后点击某项后再转存到此变量中
	private boolean balance_usable;   //账户余额是否可用

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		initData();
		initView();
		setLinstener();
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		paymentMethodId = getIntent().getStringExtra("paymentMethodId");
		// Defaults to false when the caller omits the extra, so no balance entry is added.
		balance_usable = getIntent().getBooleanExtra("balance_usable", false);
		paymentMethods = new ArrayList<>();
		try {
			JSONArray array = new JSONArray(getIntent().getStringExtra(
					"paymentMethods"));
			for (int i = 0; i < array.length(); i++) {
				PaymentMethod paymentMethod = gson.fromJson(array.getString(i),
						PaymentMethod.class);
				paymentMethods.add(paymentMethod);
				if (paymentMethod.getId().equals(paymentMethodId)) {
					index = i;
				}
			}
			// The balance entry goes after the parsed list. With three server methods it sits at
			// position 3, and a tap there returns the id "balance" like any other row.
			if(balance_usable){
				PaymentMethod paymentMethod = new PaymentMethod();
				paymentMethod.setDescription("使用账户余额付款");
				paymentMethod.setName("账户余额");
				paymentMethod.setId("balance");
				paymentMethods.add(paymentMethod);
			}
			// The adapter receives the caller's id to mark the preset row. On a parse error this
			// line is skipped, and so is the balance entry above.
			adapter = new PaymentMethodAdapter(context, paymentMethods,
					R.layout.item_payment_method, paymentMethodId);
		} catch (JSONException e) {
			showToast("获取配送方式出错");
			e.printStackTrace();
		}
	}

	private void initView() {
		customTitle.tvCeter("选择付款方式");
		customTitle.back.setVisibility(View.VISIBLE);
		payment_listview.setAdapter(adapter);
	}

	private void setLinstener() {
		ViewSetUtils.setOnClick(this, customTitle.back, customTitle.tv_right);
		payment_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				paymentMethodId = paymentMethods.get(position).getId();
				Intent data = new Intent();
				data.putExtra("paymentMethodId", paymentMethodId);
				setResult(Constant.FLAG_SELECT_PAYMENT_METHOD_BACK, data);
				finish();
			}

		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		// Confirms without a row tap by returning the held id, which is still the value passed in
		// if nothing was chosen.
		case R.id.tv_right:
			Intent data = new Intent();
			data.putExtra("paymentMethodId", paymentMethodId);
			setResult(Constant.FLAG_SELECT_PAYMENT_METHOD_BACK, data);
			finish();
			break;

		}
	}
}

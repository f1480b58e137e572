/*
 * Lets the user choose between a paper invoice and no invoice, enter an invoice title, and see tax
 * figures from a server recalculation of the order. initData reads the preset index, title and
 * rate from the intent, sends a recalculation and builds the two-item grid. The reply arrives in
 * mHandler, which shows or hides the title area and the tax lines. Tapping a grid cell restyles
 * the old and new cells in place and, on switching to paper, recalculates again. Confirm hands
 * back the type label and, for paper, a title.
 */
package com.ixdetor.clgs_app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ixdetor.clgs_app.adapter.MyAdapter;
import com.ixdetor.clgs_app.adapter.MyViewHolder;
import com.ixdetor.clgs_app.base.BaseActivity;
import com.ixdetor.clgs_app.ui.CustomProgressDialog;
import com.ixdetor.clgs_app.ui.CustomTitle;
import com.ixdetor.clgs_app.utils.Constant;
import com.ixdetor.clgs_app.utils.GetBodyUtils;
import com.ixdetor.clgs_app.utils.GetJsonUtils;
import com.ixdetor.clgs_app.utils.ViewSetUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Invoice settings: paper invoice (index 0) or none (index 1), plus a title, returned with result
 * code FLAG_CHANGE_INVOICE_BACK.
 */
@ContentView(R.layout.activity_set_invoice)
public class SetInvoiceActivity extends BaseActivity implements View.OnClickListener {
	@ViewInject(R.id.custom_title)
	private CustomTitle customTitle;
	@ViewInject(R.id.invoice_type_gridview)
	private GridView invoice_type_gridview;
	private InvoiceTypeAdapter adapter;
	private int index; // 表示选中的发票类型，0表示纸质发票,1表示不开发票
	@ViewInject(R.id.invoice_title)
	private EditText invoice_title; // 发票抬头
	@ViewInject(R.id.comfirm)
	private Button comfirm; // 确认
	@ViewInject(R.id.vg_title)
	private ViewGroup vg_title; // 容纳发票抬头的控件的一个ViewGroup，用以在“不开发票”状态下隐藏
	@ViewInject(R.id.amount)
	private TextView tv_amount; // 商品金额
	@ViewInject(R.id.tax_rate)
	private TextView tax_rate; // 税率
	@ViewInject(R.id.tax)
	private TextView tax; // 税的总额

	private Gson gson = new Gson();
	private String title; // 发票抬头
	/**
	 * Taken from the intent; it is used only to decide whether the tax lines show and to label the
	 * rate.
	 */
	private String rate; // 税率
	private RecalculateBean recalculateBean;
	private List<String> types;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		initData();
		initView();
		setListener();
	}

	private void initData() {
		index = getIntent().getIntExtra("index", 1);// 默认选择index=1，即“不开发票”
		title = getIntent().getStringExtra("title");
		rate = getIntent().getStringExtra("rate");
		if (title != null) {
			invoice_title.setText(title);
		}
		// index is read before this call so that the reply handler, which checks index, shows or
		// hides the title area to match the preset choice.
		recalculate();

		// 初始化发票类型列表
		types = new ArrayList<>();
		types.add("纸质发票");
		types.add("不开发票");
		// The adapter keeps its own copy of index, fixed here. Later selections are drawn by the
		// grid click listener editing cell views directly, not by the adapter.
		adapter = new InvoiceTypeAdapter(context, types,
				R.layout.item_invoice_type, index);

	}

	private void initView() {
		// 初始化标题
		customTitle.tvCeter("设置发票信息");
		customTitle.back.setVisibility(View.VISIBLE);
		invoice_type_gridview.setAdapter(adapter);
	}

	private void setListener() {
		ViewSetUtils.setOnClick(this, customTitle.back, comfirm,
				customTitle.tv_right);

		invoice_type_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Tapping the cell that is already selected does nothing, so no second
				// recalculation is sent.
				if (index != position) {
					Log.e("test", "index=" + index + "  position=" + position);
					// getChildAt counts visible children, which matches the item position while
					// the grid shows from its first item. The old cell is reset to gray and the
					// tapped one turned green.
					View old_view = invoice_type_gridview.getChildAt(index);
					old_view.findViewById(R.id.image).setVisibility(View.INVISIBLE);
					TextView textview = (TextView) old_view
							.findViewById(R.id.text);
					textview.setTextColor(getResources().getColor(
							R.color.text_normal));
					old_view
							.setBackgroundResource(R.drawable.shape_text_bgc_stroke_gray_212);

					view.findViewById(R.id.image).setVisibility(View.VISIBLE);
					view.setBackgroundResource(R.drawable.shape_text_bgc_stroke_green);
					TextView textview1 = (TextView) view
							.findViewById(R.id.text);
					textview1.setTextColor(getResources().getColor(
							R.color.text_green));
					index = position;
					// Choosing no invoice only hides the title area. Choosing paper shows it and
					// asks the server to recalculate, and the reply sets the tax lines.
					if (position == 1) {
						vg_title.setVisibility(View.GONE);
					} else {
						vg_title.setVisibility(View.VISIBLE);
						// 重新计算订单
						recalculate();
					}
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.comfirm:
			Intent data = new Intent();
			// types holds the two labels in index order, so index 0 sends "纸质发票" and index 1 sends
			// "不开发票".
			data.putExtra("type", types.get(index));
			String string = invoice_title.getText().toString();
			// For paper, a blank title becomes "个人" and any other text is sent as typed. For no
			// invoice, no "title" extra is put at all.
			if (index == 0 && TextUtils.isEmpty(string)) {
				data.putExtra("title", "个人");
			} else if (index == 0 && !TextUtils.isEmpty(string)) {
				data.putExtra("title", invoice_title.getText().toString());
			}
			setResult(Constant.FLAG_CHANGE_INVOICE_BACK, data);
			finish();
			break;
		// Back finishes without setResult, so the caller gets no invoice data.
		case R.id.back:
			finish();
			break;
		}
	}

	/**
	 * Draws each type cell. The cell at the stored index gets R.id.image shown, green text and a
	 * green border; the others get gray styling. Its index is a separate copy from the activity's.
	 */
	private class InvoiceTypeAdapter extends MyAdapter<String> {
		private int index;

		public InvoiceTypeAdapter(Context context, List<String> datas,
				int layoutId, int index) {
			super(context, datas, layoutId);
			this.index = index;
		}

		@Override
		public void convert(MyViewHolder holder, String t, int position) {
			TextView text = (TextView) holder.getView(R.id.text);
			text.setText(t);
			if (index == position) {
				holder.getView(R.id.image).setVisibility(View.VISIBLE);
				text.setTextColor(getResources().getColor(R.color.text_green));
				holder.getConvertView().setBackgroundResource(
						R.drawable.shape_text_bgc_stroke_green);
			} else {
				text.setTextColor(getResources()
						.getColor(R.color.text_normal));
				holder.getConvertView().setBackgroundResource(
						R.drawable.shape_text_bgc_stroke_gray_212);
			}
		}
	}

	/** Handler更新UI　 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// FLAG_GET_RECALCULATE_ORDER_BACK is the code sent by recalculate(), so this is its reply; the dialog started
			// there is closed first.
			case Constant.FLAG_GET_RECALCULATE_ORDER_BACK:
				CustomProgressDialog.stopProgressDialog();
				String jsonString = msg.obj.toString();
				Log.e("test", "发票页面重新计算返回   " + jsonString);
				if (jsonString != null) {
					recalculateBean = gson.fromJson(jsonString,
							RecalculateBean.class);
					// responseCode arrives as a string and is turned into an int with
					// Integer.parseInt before the switch. A reply without it is ignored apart from
					// closing the dialog.
					if (recalculateBean.getResponseCode() != null) {
						int responseCode = Integer.parseInt(recalculateBean
								.getResponseCode());
						switch (responseCode) {
						case 0:
							if (index==1) {// “不开发票”选项
								vg_title.setVisibility(View.GONE);
							} else {
								vg_title.setVisibility(View.VISIBLE);
								// Tax lines are hidden when the rate is null, "", "0" or "0%", or
								// when the tax is null or "0". With rate "6%" and tax "12.00" they
								// read "税率:6%" and "税金:¥12.00".
								if (rate == null || "".equals(rate)
										|| "0".equals(rate) || "0%".equals(rate) || recalculateBean.getTax()==null || "0".equals(recalculateBean.getTax())) { // 无税率
									ViewSetUtils.setViewVisible(View.GONE,
											tax_rate, tax, tv_amount);
								} else { // 有税率
									tax_rate.setText("税率:" + rate);
									tax.setText("税金:\u00a5" + recalculateBean.getTax());
									tv_amount.setText("商品金额:\u00a5"
											+ recalculateBean.getProductAmount());
								}

							}
							break;
						// Codes 4 and 8 both show the server's reason text.
						case 4:
						case 8:
							showToast(recalculateBean.getReason());
							break;
						case 12:// 未登录
							Intent intent = new Intent(context,
									LoginActivity.class);
							intent.putExtra("from", "comfirmOrder");
							startActivityForResult(intent, 1);
							break;
						// 系统繁忙
						case 16:
							showToast(Constant.SYSTEM_BUSY);
							break;
						default:
							break;
						}
					}
				}
				break;
			case Constant.REQUEST_ERROR:
				CustomProgressDialog.stopProgressDialog();
				showToast(Constant.SYSTEM_BUSY);
				break;
			default:
				break;

			}
		}
	};

	/**
	 * 重新计算订单信息
	 */
	private void recalculate() {
		String userid = sp.getString("userid", "");
		String timestamp = sp.getString("timestamp", "");
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("userid", userid);
			jsonObject.put("timestamp", timestamp);
			jsonObject.put("invoiceTitle", "个人"); // 设发票参数

			// The title sent above is fixed at "个人" whatever is typed in invoice_title; the rest
			// of the order comes from GetBodyUtils.
			jsonObject.put("body", GetBodyUtils.getRequestBody(context));
			// Stopped by the handler in cases FLAG_GET_RECALCULATE_ORDER_BACK and REQUEST_ERROR.
			CustomProgressDialog.startProgressDialog(context);
			GetJsonUtils.getJsonString(context, null,
					Constant.FLAG_GET_RECALCULATE_ORDER_BACK, jsonObject.toString(),
					mHandler);
		} catch (Exception e) {
			// An exception from building the JSON or from GetBodyUtils is caught before the dialog
			// starts, so only this toast is shown.
			showToast("重新计算订单参数出错");
			e.printStackTrace();
		}

	}
}

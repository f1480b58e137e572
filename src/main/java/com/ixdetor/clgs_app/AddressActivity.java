/*
 * Shows the user's saved delivery addresses and lets them delete one or open it for editing. When
 * started with type "select", it returns the tapped address to the caller. onStart sends the list
 * request, and mHandler receives the list and delete replies on the main thread. The list reply
 * builds addressBean and the AddressAdapter, and the delete reply removes the row recorded in
 * delete_index. Item taps, delete replies and the back button all read addressBean, so they act on
 * the list only after the list reply has arrived. A reply code of 12 opens the login screen.
 */
package com.ixdetor.clgs_app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ixdetor.clgs_app.adapter.MyAdapter;
import com.ixdetor.clgs_app.adapter.MyViewHolder;
import com.ixdetor.clgs_app.base.BaseActivity;
import com.ixdetor.clgs_app.bean.AddressBean;
import com.ixdetor.clgs_app.ui.ComfirmDialog;
import com.ixdetor.clgs_app.ui.CustomProgressDialog;
import com.ixdetor.clgs_app.ui.CustomTitle;
import com.ixdetor.clgs_app.utils.Constant;
import com.ixdetor.clgs_app.utils.GetBodyUtils;
import com.ixdetor.clgs_app.utils.GetJsonUtils;
import com.ixdetor.clgs_app.utils.ViewSetUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收货地址列表
 */
@ContentView(R.layout.activity_address)
public class AddressActivity extends BaseActivity implements View.OnClickListener {
	// 收货地址添加
	@ViewInject(R.id.add_address)
	private TextView add_address;
	@ViewInject(R.id.custom_title)
	private CustomTitle customTitle;
	@ViewInject(R.id.address_listview)
	private ListView address_listview;
	@ViewInject(R.id.back_home)
	private TextView back_home;
	@ViewInject(R.id.no_address)
	private ViewGroup no_address;

	/**
	 * Whether the row edit controls are shown; the title's right text flips it and switches its
	 * label between 编辑 and 完成.
	 */
	private boolean isEdit = false;
	private AddressAdapter adapter;
	private Gson gson = new Gson();
	/**
	 * Read from the launching intent's "type" extra; only "select" makes a row tap return an
	 * address, and a missing extra leaves it null, which the "select".equals check handles.
	 */
	private String type = "";
	/**
	 * Position of the row whose delete request was last sent; the FLAG_DELETE_ADDRESS_BACK reply removes the entry at
	 * this index, so a second delete sent before the first reply replaces it.
	 */
	private int delete_index = -1;
	/**
	 * Latest parsed list reply, null until the first one arrives; the delete reply removes from
	 * its receivers and then notifies the adapter built from them.
	 */
	private AddressBean addressBean;
	private String requestString;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
	}

	@Override
	protected void onStart() {
		// Runs on every start, including the return from AddOrEditAddressActivity or
		// LoginActivity, so the list is fetched again and the adapter rebuilt after each add, edit
		// or login.
		initData();
		initView();
		setListener();
		super.onStart();
	}

	/**
	 * 网络请求
	 */
	private void initData() {
		// A null result means building the JSON failed; then no request is sent and no progress
		// dialog is started.
		requestString = getRequestParams();
		type = getIntent().getStringExtra("type");
		if (requestString == null) {
			showToast("请求参数错误");
		} else {
			CustomProgressDialog.startProgressDialog(context);
			// FLAG_GET_ADDRESS_BACK is both the request id and the message the handler answers; the progress dialog
			// is stopped there, including on the REQUEST_ERROR network error.
			GetJsonUtils.getJsonString(context, null, Constant.FLAG_GET_ADDRESS_BACK, requestString, mHandler);
		}

	}

	private void initView() {
		customTitle.back.setVisibility(View.VISIBLE);
		customTitle.tvRight("编辑");
		customTitle.tvCeter("收货地址");
		back_home.setOnClickListener(this);
	}

	private void setListener() {
		ViewSetUtils.setOnClick(this, add_address, customTitle.back, customTitle.tv_right);
		address_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// In any other mode a tap does nothing; position is used directly as the index
				// into the receivers list.
				if ("select".equals(type)) {
					Intent intent = new Intent();
					intent.putExtra("receiverId", addressBean.getReceivers().get(position).getId());
					intent.putExtra("name", addressBean.getReceivers().get(position).getConsignee());
					intent.putExtra("phone", addressBean.getReceivers().get(position).getPhone());
					// The zip code is appended only when it is non-null and non-empty, e.g. area
					// "X区", address "Y路1号" and zip "100000" give "X区Y路1号 邮编:100000".
					if (addressBean.getReceivers().get(position).getZipCode() != null
							&& !addressBean.getReceivers().get(position).getZipCode().equals("")) {
						intent.putExtra("address", addressBean.getReceivers().get(position).getAreaName()
								+ addressBean.getReceivers().get(position).getAddress() + " 邮编:"
								+ addressBean.getReceivers().get(position).getZipCode());
					} else {
						intent.putExtra("address", addressBean.getReceivers().get(position).getAreaName()
								+ addressBean.getReceivers().get(position).getAddress());
					}
					// The caller tells the selected address apart by result code FLAG_SELECT_ADDRESS_BACK; the back
					// button uses FLAG_SET_ADDRESS_BACK.
					setResult(Constant.FLAG_SELECT_ADDRESS_BACK, intent);
					AddressActivity.this.finish();
				}
			}
		});

	}

	/**
	 * Binds one Receiver per row and wires that row's delete and edit icons; convert runs on every
	 * bind, so each listener captures the receiver and position of the row it was bound with.
	 */
	private class AddressAdapter extends MyAdapter<AddressBean.Receiver> {

		public AddressAdapter(Context context, List<AddressBean.Receiver> datas, int layoutId) {
			super(context, datas, layoutId);
		}

		@Override
		public void convert(MyViewHolder holder, final AddressBean.Receiver t, final int position) {
			TextView name = holder.getView(R.id.name_text);
			TextView phone = holder.getView(R.id.phone_text);
			TextView address = holder.getView(R.id.address);
			ImageView delete = holder.getView(R.id.delete);
			ImageView edit = holder.getView(R.id.edit);
			String text = t.getAreaName() + t.getAddress();
			// isDefault is compared as the string "true"; when the default marker is shown, the
			// address text is indented by ten spaces.
			if ("true".equals(t.getIsDefault())) {
				holder.getView(R.id.address_default).setVisibility(View.VISIBLE);
				address.setText("          " + ToDBC(text));
			} else {
				holder.getView(R.id.address_default).setVisibility(View.GONE);
				address.setText(ToDBC(text));
			}
			name.setText(t.getConsignee());
			phone.setText(t.getPhone());
			delete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					final ComfirmDialog comfirmDialog = new ComfirmDialog(context, 250, 130, "确定删除吗?");
					comfirmDialog.setComfirmClick(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// The delete request carries the receiver's id as its body; on a
							// JSONException the confirm dialog stays open and nothing is sent.
							sp = mContext.getSharedPreferences(Constant.SP_TAG, Context.MODE_PRIVATE);
							JSONObject jsonObject = new JSONObject();
							try {
								jsonObject.put("userid", sp.getString("userid", ""));
								jsonObject.put("timestamp", sp.getString("timestamp", ""));
								jsonObject.put("body", GetBodyUtils.getRequestBody(mContext, t.getId()));
								CustomProgressDialog.startProgressDialog(mContext);
								delete_index = position;
								GetJsonUtils.getJsonString(mContext, null, Constant.FLAG_DELETE_ADDRESS_BACK,
										jsonObject.toString(), mHandler);
								comfirmDialog.dismiss();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
					comfirmDialog.show();
				}
			});
			edit.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Only the receiver id is passed, and no result is awaited; onStart reloads
					// the list when this screen comes back.
					Intent intent = new Intent(mContext, AddOrEditAddressActivity.class);
					intent.putExtra("receiverId", t.getId());
					mContext.startActivity(intent);

				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			// Reports how many addresses remain, so the caller can react to an empty list; before
			// the list has loaded there is nothing to report.
			if (addressBean != null && addressBean.getReceivers() != null) {
				Intent intent = new Intent();
				intent.putExtra("address_length", addressBean.getReceivers().size());
				this.setResult(Constant.FLAG_SET_ADDRESS_BACK, intent);
			}
			this.finish();
			break;
		case R.id.tv_right:
			// Only rows currently attached to the ListView are changed; rows bound later keep
			// whatever visibility item_address gives edit_address.
			if (isEdit) {
				customTitle.tvRight("编辑");
				for (int i = 0; i < address_listview.getChildCount(); i++) {
					address_listview.getChildAt(i).findViewById(R.id.edit_address).setVisibility(View.INVISIBLE);
				}

			} else {
				customTitle.tvRight("完成");
				for (int i = 0; i < address_listview.getChildCount(); i++) {
					address_listview.getChildAt(i).findViewById(R.id.edit_address).setVisibility(View.VISIBLE);
				}
			}
			isEdit = !isEdit;
			break;
		// The add button and the empty-state button open the same blank address form.
		case R.id.add_address:
		case R.id.back_home:
			Intent intent1 = new Intent(context, AddOrEditAddressActivity.class);
			startActivity(intent1);
			break;
		}
	}

	/**
	 * Builds the list request from userid and timestamp, with empty-string defaults, plus a body
	 * from GetBodyUtils with an empty id; returns null if JSONObject.put throws.
	 */
	private String getRequestParams() {
		JSONObject obj;
		String requestParam = null;
		try {
			obj = new JSONObject();
			obj.put("userid", sp.getString("userid", ""));
			obj.put("timestamp", sp.getString("timestamp", ""));
			obj.put("body", GetBodyUtils.getRequestBody(context, ""));
			requestParam = obj.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return requestParam;
	}

	/**
	 * 全角转化为半角
	 * 
	 * @param input
	 * @return
	 */
	public static String ToDBC(String input) {
		// Maps the ideographic space (12288) to an ASCII space and each full-width character from
		// 65281 to 65374 to its ASCII form by subtracting 65248, e.g. 'Ａ' (65313) becomes 65, 'A';
		// all other characters, CJK included, are kept.
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (c[i] == 12288) {
				c[i] = (char) 32;
				continue;
			}
			if (c[i] > 65280 && c[i] < 65375)
				c[i] = (char) (c[i] - 65248);
		}
		return new String(c);
	}

	/**
	 * msg.what is the flag that was passed to GetJsonUtils, and msg.obj is turned into the
	 * response text with toString.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Constant.REQUEST_ERROR:
				CustomProgressDialog.stopProgressDialog();
				showToast(Constant.NETWORK_ERROR_MSG);
				break;
			case Constant.FLAG_DELETE_ADDRESS_BACK:
				CustomProgressDialog.stopProgressDialog();
				String response = msg.obj.toString();
				try {
					JSONObject jsonObj = new JSONObject(response);
					String responseCode = jsonObj.getString("responseCode");
					if ("0".equals(responseCode)) {
						showToast("删除成功");
						// Removes the row from the last confirmed delete; when it was the last
						// row, the same empty state as an empty list reply is shown.
						addressBean.getReceivers().remove(delete_index);
						adapter.notifyDataSetChanged();
						if (addressBean.getReceivers().size() == 0) {
							no_address.setVisibility(View.VISIBLE);
							customTitle.tv_right.setVisibility(View.INVISIBLE);
							add_address.setVisibility(View.GONE);
						}
					} else if ("4".equals(responseCode) || "8".equals(responseCode)) {
						// Codes 4 and 8 come with a reason text that is shown to the user as is.
						String reason = jsonObj.getString("reason");
						showToast(reason);
					} else if ("12".equals(responseCode)) {
						// After login returns, onStart runs again and requests the list anew.
						Intent intent = new Intent(context, LoginActivity.class);
						startActivityForResult(intent, 1);
					} else {

						showToast(Constant.SYSTEM_BUSY);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				break;
			case Constant.FLAG_GET_ADDRESS_BACK:
				CustomProgressDialog.stopProgressDialog();
				String response1 = msg.obj.toString();
				// The whole reply becomes the new addressBean, replacing the earlier list along
				// with its adapter.
				addressBean = gson.fromJson(response1, AddressBean.class);
				if (addressBean.getResponseCode().equals("0")) {
					adapter = new AddressAdapter(context, addressBean.getReceivers(), R.layout.item_address);
					address_listview.setAdapter(adapter);
					// With no addresses, the empty view replaces the list, and both the edit
					// button and the add button are hidden; with addresses the add button shows again
					// (initView shows the edit button on every start).
					if (addressBean.getReceivers().size() == 0) {
						no_address.setVisibility(View.VISIBLE);
						customTitle.tv_right.setVisibility(View.INVISIBLE);
						add_address.setVisibility(View.GONE);
					} else {
						no_address.setVisibility(View.GONE);
						add_address.setVisibility(View.VISIBLE);
					}
				} else if (addressBean.getResponseCode().equals("12")) {
					Intent intent = new Intent(context, LoginActivity.class);
					startActivityForResult(intent, 1);
				} else {
					showToast(Constant.SYSTEM_BUSY);
				}
				break;
			}
		}
	};

}

/*
 * Lists the coupons passed in the intent, either as a picker when "visibility" is INVISIBLE or as
 * a view-only coupon list otherwise. initData parses the "couponCodes" JSON and finds the row of
 * the already chosen "couponId"; initView sets the title and adapter; setListener adds row
 * selection in picker mode. In the picker, tapping a row moves the tick image, and the finish
 * button returns the chosen code as the activity result.
 */
package com.ixdetor.clgs_app;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ixdetor.clgs_app.adapter.CouponListAdapter;
import com.ixdetor.clgs_app.base.BaseActivity;
import com.ixdetor.clgs_app.bean.CouponCode;
import com.ixdetor.clgs_app.ui.CustomTitle;
import com.ixdetor.clgs_app.utils.Constant;
import com.ixdetor.clgs_app.utils.ViewSetUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

@ContentView(R.layout.activity_use_coupon)
public class UseCouponActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Position of the selected coupon in coupons, or -1 while none is chosen.
	 */
	private int index=-1;
	@ViewInject(R.id.custom_title)
	private CustomTitle customTitle;

	@ViewInject(R.id.coupon_listview)
	private ListView coupon_listview;


	private CouponListAdapter adapter;
	private String couponId;
	/**
	 * INVISIBLE marks picker mode; any other value shows the list without a finish button or row
	 * selection.
	 */
	private int visibility;

	private Gson gson = new Gson();
	private List<CouponCode> coupons;
	@ViewInject(R.id.no_coupon)
	private ViewGroup no_coupon;

	@ViewInject(R.id.back_home)
	private TextView back_home;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initData();
		initView();
		setListener();

	}

	private void initData() {
		couponId = getIntent().getStringExtra("couponId");
		// The default is INVISIBLE, so an intent without this extra opens the picker.
		visibility = getIntent().getIntExtra("visibility", View.INVISIBLE);
		coupons = new ArrayList<CouponCode>();
		try {
			// Each array element is a JSON string parsed into a CouponCode, and a matching code
			// sets index. For example, couponId "B" with codes [A, B] gives index 1. If parsing
			// throws, the adapter stays null and back_home gets no listener.
			JSONArray array = new JSONArray(getIntent().getStringExtra("couponCodes"));
			for (int i = 0; i < array.length(); i++) {
				String json = array.getString(i);
				CouponCode couponCode = gson.fromJson(json, CouponCode.class);
				coupons.add(couponCode);
				if(couponCode.getCode().equals(couponId)){
					index=i;
				}
			}
			adapter = new CouponListAdapter(context, coupons, R.layout.item_coupon, couponId,visibility);
			Log.e("test","coupons.size()   "+coupons.size()+"visibility  "+(visibility==View.GONE));
			// The empty-state view is shown only in view mode; the picker with no coupons just
			// shows an empty list.
			if (coupons.size() == 0&&visibility==View.GONE) {
				no_coupon.setVisibility(View.VISIBLE);
			}
			back_home.setOnClickListener(this);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void initView() {
		if (visibility == View.INVISIBLE) {
			customTitle.tvRight("完成");
			customTitle.tvCeter("使用优惠券");
		} else {
			customTitle.tvCeter("我的优惠券");
		}
		customTitle.back.setVisibility(View.VISIBLE);
		coupon_listview.setAdapter(adapter);
	}

	private void hideUse() {
	}

	private void setListener() {
		ViewSetUtils.setOnClick(this, customTitle.back, customTitle.tv_right);
		if (visibility == View.INVISIBLE) {
			coupon_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The old tick is cleared only if that row is on screen. With index 7 and
					// first visible position 5, child 2 is used; a row scrolled out of view gives
					// null and is skipped.
					if (couponId != null && !couponId.equals("")) {
						// child views are indexed from the first visible row
						View old_view=coupon_listview.getChildAt(index - coupon_listview.getFirstVisiblePosition());
						if (old_view != null) {
							old_view.findViewById(R.id.image).setVisibility(View.INVISIBLE);
						}
					}
					view.findViewById(R.id.image).setVisibility(View.VISIBLE);
					couponId = coupons.get(position).getCode();
					index=position;
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.tv_right:
			// Finishing needs a selection, either passed in as couponId or tapped in the list.
			if(index!=-1){
				Intent intent = new Intent();
				intent.putExtra("couponId", couponId);
				// FLAG_USE_COUPON_BACK is the result code the caller reads together with "couponId".
				setResult(Constant.FLAG_USE_COUPON_BACK, intent);
				finish();
			}else{
				showToast("还未选择优惠券");
			}
			break;
		case R.id.back_home:
			// Sends "index" 0, which TabActivity.onStart reads to switch to the home tab.
			Intent intent = new Intent(context,TabActivity.class);
			intent.putExtra("index", 0);
			startActivity(intent);
			finish();
			break;
		default:
			break;
		}
	}

}

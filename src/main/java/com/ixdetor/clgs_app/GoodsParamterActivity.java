/*
 * Displays one goods item's image, name, prices and grouped parameters, and lets the user collect
 * it, add it to the cart or open the cart. onCreate parses the intent extras and turns the
 * parameter groups into a list of maps, then fills the views and binds a nested list adapter
 * before the click listeners are set. Each server request builds an inner JSON of userid and token
 * plus any item fields, encrypts it with the stored public key and Base64-encodes it. That text
 * becomes the "body" of an outer JSON with userid and timestamp, which is posted with a request
 * code. Replies arrive in mHandler, which parses each one into the shared addCartBean. When login
 * is needed, LoginActivity is started for result and onActivityResult repeats the pending action.
 */
package com.ixdetor.clgs_app;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ixdetor.clgs_app.adapter.MyAdapter;
import com.ixdetor.clgs_app.adapter.MyViewHolder;
import com.ixdetor.clgs_app.base.BaseActivity;
import com.ixdetor.clgs_app.bean.GoodsAddCartBean;
import com.ixdetor.clgs_app.bean.GoodsDetailsBean;
import com.ixdetor.clgs_app.ui.CustomProgressDialog;
import com.ixdetor.clgs_app.ui.CustomTitle;
import com.ixdetor.clgs_app.utils.Base64Utils;
import com.ixdetor.clgs_app.utils.Constant;
import com.ixdetor.clgs_app.utils.GetJsonUtils;
import com.ixdetor.clgs_app.utils.RSAUtils;
import com.ixdetor.clgs_app.utils.StringUtils;
import com.ixdetor.clgs_app.utils.ViewSetUtils;
import com.ixdetor.clgs_app.utils.Xutils_BitmapUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the parameter groups of one goods item, passed as JSON in the "goodsparamter" extra, plus
 * collect, add-to-cart and cart-count requests. Each request's code (FLAG_MEMBER_FAVORITE_ADD_BACK, FLAG_GET_ADD_CART_BACK, FLAG_GET_QUANTITY_BACK) comes back
 * as msg.what in mHandler; REQUEST_ERROR marks a network error.
 */
@ContentView(R.layout.activity_goodsparamter)
public class GoodsParamterActivity extends BaseActivity implements View.OnClickListener{

	@ViewInject(R.id.goodsparamter_image)
	private ImageView goodsparamter_image;
	@ViewInject(R.id.goodsparamter_name)
	private TextView goodsparamter_name;
	@ViewInject(R.id.goodsparmter_price)
	private TextView goodsparamter_price;
	@ViewInject(R.id.goodsparamter_marketprice)
	private TextView goodsparamter_marketprice;
	@ViewInject(R.id.custom_title)
	private CustomTitle custom_title;
	@ViewInject(R.id.goodsparamter_cart)
	private LinearLayout goodsparamter_cart;
	@ViewInject(R.id.goodsparamter_add_cart)
	private RelativeLayout goodsparamter_add_cart;
	@ViewInject(R.id.goodsparamter_collect)
	private LinearLayout goodsparamter_collect;
	@ViewInject(R.id.goodsparamter_list_title_click)
	private ViewGroup goodsparamter_list_title_click;
	@ViewInject(R.id.goodsparamter_list_title)
	ListView goodsparamter_list_title;
	@ViewInject(R.id.goodsparamter_cart_num_1)
	private TextView cart_num;
	
	/**
	 * Both prices are stored already passed through StringUtils.stringToDoubleTod2, so initview
	 * only adds the label and currency sign.
	 */
	private String price, marketprice;
	private GoodsDetailsBean goodsDetailsBean;
	/**
	 * Holds the last parsed reply from any of the three requests; each handler branch overwrites
	 * it before reading it.
	 */
	private GoodsAddCartBean addCartBean;
	private Gson gson = new Gson();
	
	/**
	 * One map per parameter group: "title" holds the group name and "value" holds a list of maps
	 * with "name" and "value" keys. initdate builds it and the outer adapter reads it.
	 */
	private List<Map<String,Object>> list;
	private String goods_name;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		initdate();
	}
	
	/**
	 * Must run before initview, which reads goodsDetailsBean and goods_name; the chain is
	 * initdate, initview, initsetadapter, then initsetlisten.
	 */
	private void initdate() {
		// The "goodsparamter" extra is required: the next lines call methods on the parsed bean
		// without a null check.
		goodsDetailsBean = gson.fromJson(getIntent().getStringExtra("goodsparamter"), GoodsDetailsBean.class);
		Log.e("test", getIntent().getStringExtra("goodsparamter"));
		Log.e("test", "名字：+++++" + goodsDetailsBean.getName());
		// The name is shown with two leading spaces.
		goods_name = "  "+goodsDetailsBean.getName();
		Log.e("test", goods_name);
		price = StringUtils.stringToDoubleTod2(getIntent().getStringExtra("goodsparamter_price"));
		marketprice = StringUtils.stringToDoubleTod2(getIntent().getStringExtra("goodsparamter_marketprice"));
		
		//全部参数
		list = new ArrayList<Map<String,Object>>();
		// Example: two groups, the first with three entries, give two maps in list, and the first
		// map's "value" holds three name/value maps. A null group list leaves list empty, and
		// initsetadapter then hides the list area.
		if(goodsDetailsBean.getParameterValues() != null){
			for(int i=0;i<goodsDetailsBean.getParameterValues().size();i++){
				Map<String,Object> map = new HashMap<String,Object>();
				List<Map<String,Object>> list_2 = new ArrayList<Map<String,Object>>();
				for(int j=0;j<goodsDetailsBean.getParameterValues().get(i).getEntries().size();j++){
					Map<String,Object> map_2 = new HashMap<String,Object>();
					map_2.put("name", goodsDetailsBean.getParameterValues().get(i).getEntries().get(j).getName());
					map_2.put("value", goodsDetailsBean.getParameterValues().get(i).getEntries().get(j).getValue());
					list_2.add(map_2);
				}
				map.put("value", list_2);
				map.put("title", goodsDetailsBean.getParameterValues().get(i).getGroup());
				list.add(map);
			}
		}
		
		initview();
	}
	
	/**
	 * BitmapUtils.display loads the image from goodsDetailsBean.getImage() into the header view.
	 */
	private void initview() {
		BitmapUtils bitmapUtils = Xutils_BitmapUtils.getBitmapUtils(context);
		bitmapUtils.display(goodsparamter_image, goodsDetailsBean.getImage());
		goodsparamter_image.setScaleType(ImageView.ScaleType.FIT_XY);
		Log.e("test", "BOOM    "+goods_name);
		goodsparamter_name.setText(goods_name);
		goodsparamter_price.setText("折后价：" + '￥' + price);
		goodsparamter_marketprice.setText("市场价：" + '￥' + marketprice);
		// Strike-through is added to the paint's existing flags, anti-aliasing among them.
		goodsparamter_marketprice.getPaint().setFlags(goodsparamter_marketprice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG); // 中划线
		
		custom_title.tvCeter("商品参数");
		custom_title.back.setVisibility(View.VISIBLE);
		
		
		initsetadapter();
	}
	
	private void initsetadapter() {
		// With no groups, the list area is set INVISIBLE, so it still takes its layout space, and
		// no adapter is set.
		if(goodsDetailsBean.getParameterValues() == null || goodsDetailsBean.getParameterValues().isEmpty()){
			goodsparamter_list_title_click.setVisibility(View.INVISIBLE);
		}else{
			goodsparamter_list_value_adapter goodsparamter_list_value_adapter = new goodsparamter_list_value_adapter(context, list, R.layout.item_goodsparamter_list_title);
			goodsparamter_list_title.setAdapter(goodsparamter_list_value_adapter);
		}
		
		initsetlisten();
		
	}
	
	/**
	 * Outer adapter with one row per parameter group. Each call to convert creates a new inner
	 * adapter for that row's own ListView, which lists the group's name/value entries.
	 */
	private class goodsparamter_list_value_adapter extends MyAdapter<Map<String,Object>>{

		public goodsparamter_list_value_adapter(Context context, List<Map<String, Object>> datas, int layoutId) {
			super(context, datas, layoutId);
		}

		@Override
		public void convert(MyViewHolder holder, Map<String, Object> t, int position) {
			TextView goodsparamter_list_title_tltle = (TextView) holder.getView(R.id.goodsparamter_list_title_title);
			goodsparamter_list_title_tltle.setText(t.get("title").toString());
			ListView goodsparamter_list_value = (ListView) holder.getView(R.id.goodsparamter_list_value);
			// This unchecked cast relies on initdate storing a List of maps under "value".
			List<Map<String,Object>> data = (List<Map<String, Object>>) t.get("value");
			MyAdapter<Map<String,Object>> adapter_value = new MyAdapter<Map<String,Object>>(GoodsParamterActivity.this.context, data, R.layout.item_goodsparamter_list_value) {
				@Override
				public void convert(MyViewHolder holder, Map<String, Object> t, int position) {
					TextView goodsparamter_list_value_name = (TextView) holder.getView(R.id.gooodsparamter_list_value_name);
					goodsparamter_list_value_name.setText(t.get("name").toString());
					TextView goodsparamter_list_value_value = (TextView) holder.getView(R.id.goodsparamter_list_value_value);
					goodsparamter_list_value_value.setText(t.get("value").toString());
				}	
			};
			goodsparamter_list_value.setAdapter(adapter_value);
		}
	
	}
	
	private void initsetlisten() {
		// This activity listens to all four views and onClick dispatches on the view id, so the
		// title's back view must have id R.id.back for the finish branch to run.
		ViewSetUtils.setOnClick(this, custom_title.back, goodsparamter_add_cart, goodsparamter_collect, goodsparamter_cart);
	}
	
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.goodsparamter_collect:
			// Collect and cart check the "isLogined" flag, while add-to-cart checks only that a
			// userid is stored.
			if(sp.getBoolean("isLogined", false)){
				JSONObject json = new JSONObject();
				try {
					json.put("userid", sp.getString("userid", ""));
					json.put("token", sp.getString("token", ""));
					json.put("goodsId", getIntent().getStringExtra("id"));
					
					// The RSA-encrypted, Base64-encoded inner JSON travels as "body". userid and
					// timestamp go in plain text next to it. The progress dialog started next is
					// stopped by mHandler when the reply or REQUEST_ERROR arrives.
					byte[] result = RSAUtils.encrypt(sp.getString("publicKey", ""), json.toString().getBytes());
					String re = Base64Utils.encode(result);
					
					JSONObject json1 = new JSONObject();
					json1.put("userid", sp.getString("userid", ""));
					json1.put("timestamp", sp.getString("timestamp", ""));
					json1.put("body", re);
					Log.e("test", "打印"+ json1.toString());
					CustomProgressDialog.startProgressDialog(context);
					// FLAG_MEMBER_FAVORITE_ADD_BACK is both the request id given to GetJsonUtils and the msg.what that
					// mHandler handles for this reply.
					GetJsonUtils.getJsonString(context, HttpRequest.HttpMethod.POST, Constant.FLAG_MEMBER_FAVORITE_ADD_BACK, json1.toString(), mHandler);

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else{
				showToast("未登录，请先登录");
				Intent intent = new Intent(context, LoginActivity.class);
				// The "back" extra matches the request code, e.g. FLAG_MEMBER_FAVORITE_ADD_BACK for collect and FLAG_GET_LOGIN_SUCCES_BACK for
				// add-to-cart.
				intent.putExtra("back", Constant.FLAG_MEMBER_FAVORITE_ADD_BACK);
				startActivityForResult(intent, Constant.FLAG_MEMBER_FAVORITE_ADD_BACK);
			}
			break;
		case R.id.goodsparamter_cart:
			if(sp.getBoolean("isLogined", false)){
				Intent intent = new Intent(context,CartActivity.class);
				startActivity(intent);
			}else{
				showToast("未登录，请先登录");
				Intent intent = new Intent(context, LoginActivity.class);		
				intent.putExtra("back", Constant.FLAG_GET_LOGIN_SUCCES_1_BACK);
				startActivityForResult(intent, Constant.FLAG_GET_LOGIN_SUCCES_1_BACK);
			}
			break;
		case R.id.goodsparamter_add_cart:
			if(!sp.getString("userid", "").equals("")){
				JSONObject cartjson = new JSONObject();
				try {
					cartjson.put("userid", sp.getString("userid", ""));
					cartjson.put("token", sp.getString("token", ""));
					// productId and quantity come from intent extras as strings. If one is absent,
					// JSONObject.put with a null value leaves that key out.
					cartjson.put("productId", getIntent().getStringExtra("productId"));
					cartjson.put("quantity", getIntent().getStringExtra("quantity"));
					
					byte[] result = RSAUtils.encrypt(sp.getString("publicKey", ""), cartjson.toString().getBytes());
					String re = Base64Utils.encode(result);
					
					JSONObject cartjson1 = new JSONObject();
					cartjson1.put("userid", sp.getString("userid", ""));
					cartjson1.put("timestamp", sp.getString("timestamp", ""));
					cartjson1.put("body", re);
					Log.e("test", "打印"+ cartjson1.toString());
					CustomProgressDialog.startProgressDialog(context);
					GetJsonUtils.getJsonString(context, HttpRequest.HttpMethod.POST, Constant.FLAG_GET_ADD_CART_BACK, cartjson1.toString(), mHandler);

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else{
				showToast("未登录，请先登录");
				Intent intent = new Intent(context, LoginActivity.class);
				intent.putExtra("back", Constant.FLAG_GET_LOGIN_SUCCES_BACK);
				startActivityForResult(intent, Constant.FLAG_GET_LOGIN_SUCCES_BACK);
			}
			break;
		case R.id.back:
			finish();
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// This switches on resultCode, so the login screen must return FLAG_MEMBER_FAVORITE_ADD_BACK, FLAG_GET_LOGIN_SUCCES_BACK or FLAG_GET_LOGIN_SUCCES_1_BACK as its
		// result for the pending action to resume.
		switch (resultCode) {
		// Repeats the collect request. If the user is still not logged in, it reopens login with
		// the same code, so this step repeats until a different result comes back.
		case Constant.FLAG_MEMBER_FAVORITE_ADD_BACK:
			if(sp.getBoolean("isLogined", false)){
				JSONObject json = new JSONObject();
				try {
					json.put("userid", sp.getString("userid", ""));
					json.put("token", sp.getString("token", ""));
					json.put("goodsId", getIntent().getStringExtra("id"));
					
					byte[] result = RSAUtils.encrypt(sp.getString("publicKey", ""), json.toString().getBytes());
					String re = Base64Utils.encode(result);
					
					JSONObject json1 = new JSONObject();
					json1.put("userid", sp.getString("userid", ""));
					json1.put("timestamp", sp.getString("timestamp", ""));
					json1.put("body", re);
					Log.e("test", "打印"+ json1.toString());
					CustomProgressDialog.startProgressDialog(context);
					GetJsonUtils.getJsonString(context, HttpRequest.HttpMethod.POST, Constant.FLAG_MEMBER_FAVORITE_ADD_BACK, json1.toString(), mHandler);

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else{
				showToast("未登录，请先登录");
				Intent intent = new Intent(context, LoginActivity.class);
				intent.putExtra("back", Constant.FLAG_MEMBER_FAVORITE_ADD_BACK);
				startActivityForResult(intent, Constant.FLAG_MEMBER_FAVORITE_ADD_BACK);
			}
			break;
		// Unlike the collect case, this branch sends the add-to-cart request without checking
		// login state first.
		case Constant.FLAG_GET_LOGIN_SUCCES_BACK:
			JSONObject cartjson = new JSONObject();
			try {
				cartjson.put("userid", sp.getString("userid", ""));
				cartjson.put("token", sp.getString("token", ""));
				cartjson.put("productId", getIntent().getStringExtra("productId"));
				cartjson.put("quantity", getIntent().getStringExtra("quantity"));
				
				byte[] result = RSAUtils.encrypt(sp.getString("publicKey", ""), cartjson.toString().getBytes());
				String re = Base64Utils.encode(result);
				
				JSONObject cartjson1 = new JSONObject();
				cartjson1.put("userid", sp.getString("userid", ""));
				cartjson1.put("timestamp", sp.getString("timestamp", ""));
				cartjson1.put("body", re);
				CustomProgressDialog.startProgressDialog(context);
				GetJsonUtils.getJsonString(context, HttpRequest.HttpMethod.POST, Constant.FLAG_GET_ADD_CART_BACK, cartjson1.toString(), mHandler);

			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		// Returning with FLAG_GET_LOGIN_SUCCES_1_BACK opens the cart that the user tapped before logging in.
		case Constant.FLAG_GET_LOGIN_SUCCES_1_BACK:
			Intent intent1 = new Intent(context, CartActivity.class);
			startActivity(intent1);
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * Created during field initialization with no Looper argument, so it is bound to the looper of
	 * the creating thread. Each reply branch stops the progress dialog first. msg.obj carries the
	 * response text.
	 */
	private Handler mHandler = new  Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Constant.FLAG_GET_ADD_CART_BACK:
				CustomProgressDialog.stopProgressDialog();
				String response=(String)msg.obj;
				Log.e("test", response);
				addCartBean = gson.fromJson(response, GoodsAddCartBean.class);
				// Response codes: "0" shows the message, "4" or "8" shows the reason, and "12"
				// reopens login for FLAG_GET_LOGIN_SUCCES_BACK. Any other code shows SYSTEM_BUSY.
				// Unlike onClick, this login intent carries no "back" extra.
				if(addCartBean.getResponseCode().equals("0")){
					showToast(addCartBean.getMessage());
				}else if(addCartBean.getResponseCode().equals("4")||addCartBean.getResponseCode().equals("8")){
					showToast(addCartBean.getReason());
				}else if(addCartBean.getResponseCode().equals("12")){
					showToast("未登录，请先登录");
					Intent intent = new Intent(context, LoginActivity.class);		
					startActivityForResult(intent, Constant.FLAG_GET_LOGIN_SUCCES_BACK);
				}else{
					showToast(Constant.SYSTEM_BUSY);
				}
				break;
				
			case Constant.REQUEST_ERROR:
				CustomProgressDialog.stopProgressDialog();
				showToast("网络请求出错,请检查网络");
				break;
				
			case Constant.FLAG_MEMBER_FAVORITE_ADD_BACK:
				CustomProgressDialog.stopProgressDialog();
				String response3=(String)msg.obj;
				Log.e("test", response3);
				addCartBean = gson.fromJson(response3, GoodsAddCartBean.class);
				// Collect success shows the reply's reason, not its message.
				if(addCartBean.getResponseCode().equals("0")){
					showToast(addCartBean.getReason());
				}else if(addCartBean.getResponseCode().equals("4")||addCartBean.getResponseCode().equals("8")){
					showToast(addCartBean.getReason());
				}else if(addCartBean.getResponseCode().equals("12")){
					showToast("未登录，请先登录");
					Intent intent = new Intent(context, LoginActivity.class);
					intent.putExtra("back", Constant.FLAG_MEMBER_FAVORITE_ADD_BACK);
					startActivityForResult(intent, Constant.FLAG_MEMBER_FAVORITE_ADD_BACK);
				}else{
					showToast(Constant.SYSTEM_BUSY);
				}
				break;
			case Constant.FLAG_GET_QUANTITY_BACK:
				CustomProgressDialog.stopProgressDialog();
				String response_cartnum=(String)msg.obj;
				Log.e("test", response_cartnum);
				addCartBean = gson.fromJson(response_cartnum, GoodsAddCartBean.class);
					// The count is shown only when the reply has no responseCode. For example, a
					// reply with quantity "3" and no code shows the badge with 3, while any code
					// leaves the badge unchanged.
					if(addCartBean.getResponseCode() == null || addCartBean.getResponseCode().isEmpty()){
						cart_num.setText(addCartBean.getQuantity());
						cart_num.setVisibility(View.VISIBLE);
					}
				break;
				
			default:
				break;
			}
			
		}
		
	};

	
	/**
	 * Requests the cart count for the stored user. It sends no goods id, and the reply arrives as
	 * FLAG_GET_QUANTITY_BACK.
	 */
	private void CartNum() {
		JSONObject cartjson = new JSONObject();
		try {
			cartjson.put("userid", sp.getString("userid", ""));
			cartjson.put("token", sp.getString("token", ""));
			
			byte[] result = RSAUtils.encrypt(sp.getString("publicKey", ""), cartjson.toString().getBytes());
			String re = Base64Utils.encode(result);
			
			JSONObject cartjson1 = new JSONObject();
			cartjson1.put("userid", sp.getString("userid", ""));
			cartjson1.put("timestamp", sp.getString("timestamp", ""));
			cartjson1.put("body", re);
			CustomProgressDialog.startProgressDialog(context);
			GetJsonUtils.getJsonString(context, HttpRequest.HttpMethod.POST, Constant.FLAG_GET_QUANTITY_BACK, cartjson1.toString(), mHandler);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Refreshes the cart count each time the activity becomes visible, including after returning
	 * from the login or cart screens.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		CartNum();
	}
	
}

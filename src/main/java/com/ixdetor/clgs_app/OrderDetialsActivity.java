/*
 * Shows one order's details. On creation it posts an RSA-encrypted, Base64-encoded request keyed
 * by the order sn from the launching intent. mHandler receives the JSON reply, parses it with Gson
 * into orderDetailsBean and, on success, calls initview to fill the screen and initsetlisten to
 * wire clicks. initview sets the text of the two action buttons from the order status, and onClick
 * picks the request to send by comparing those texts, so the labels written in initview and the
 * ones tested in onClick must stay identical. Cancel and confirm-receipt replies trigger a fresh
 * details request, buy-again opens the cart and pay opens PayActivity.
 */
package com.ixdetor.clgs_app;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ixdetor.clgs_app.adapter.MyAdapter;
import com.ixdetor.clgs_app.adapter.MyViewHolder;
import com.ixdetor.clgs_app.base.BaseActivity;
import com.ixdetor.clgs_app.bean.OrderDetailsBean;
import com.ixdetor.clgs_app.ui.CustomProgressDialog;
import com.ixdetor.clgs_app.ui.CustomTitle;
import com.ixdetor.clgs_app.utils.Base64Utils;
import com.ixdetor.clgs_app.utils.Constant;
import com.ixdetor.clgs_app.utils.GetJsonUtils;
import com.ixdetor.clgs_app.utils.RSAUtils;
import com.ixdetor.clgs_app.utils.StringUtils;
import com.ixdetor.clgs_app.utils.ViewSetUtils;
import com.ixdetor.clgs_app.utils.Xutils_BitmapUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

@ContentView(R.layout.activity_orderdetails)
public class OrderDetialsActivity extends BaseActivity implements View.OnClickListener
{

	@ViewInject(R.id.custom_title)
	private CustomTitle customTitle;

	/**
	 * Header values filled in initview: the order sn, the status label mapped from the order's
	 * status string, freight, tax and the total price.
	 */
	@ViewInject(R.id.order_details_sn)
	private TextView sn;
	@ViewInject(R.id.order_details_status)
	private TextView status;
	@ViewInject(R.id.order_details_freight)
	private TextView freight;
	@ViewInject(R.id.order_details_tax)
	private TextView tax;
	@ViewInject(R.id.order_details_price)
	private TextView price;

	@ViewInject(R.id.order_details_consignee)
	private TextView consignee;
	@ViewInject(R.id.order_details_phone)
	private TextView phone;
	@ViewInject(R.id.order_details_address)
	private TextView address;

	@ViewInject(R.id.order_details_goods_list)
	private ListView goods_list;

	@ViewInject(R.id.order_details_couponcodename)
	private TextView couponcodename;
	@ViewInject(R.id.order_details_promotionname)
	private TextView promotionname;
	@ViewInject(R.id.order_details_shippingmethodname)
	private TextView shippingmethodname;
	@ViewInject(R.id.order_details_paymentmeyhodname)
	private TextView paymentmeyhodname;
	@ViewInject(R.id.order_details_memo)
	private TextView memo;
	@ViewInject(R.id.order_details_invoicertitle)
	private TextView invoicertitle;
	@ViewInject(R.id.order_details_completetime)
	private TextView completetime;
	@ViewInject(R.id.order_details_amountpaid)
	private TextView amountpaid;

	@ViewInject(R.id.order_details_logistics_list)
	private ListView logistics_list;

	@ViewInject(R.id.order_details_productamount)
	private TextView productamount;
	@ViewInject(R.id.order_details_coupondiscount)
	private TextView coupondiscount;
	@ViewInject(R.id.order_details_promotiondiscount)
	private TextView promotiondiscount;
	@ViewInject(R.id.order_details_fee)
	private TextView fee;
	@ViewInject(R.id.order_details_orderamount)
	private TextView orderamount;
	@ViewInject(R.id.order_details_rewardpoint)
	private TextView rewardpoint;
	@ViewInject(R.id.order_details_exchangepoint)
	private TextView exchangepoint;
	@ViewInject(R.id.order_details_payableamount)
	private TextView payableamount;

	@ViewInject(R.id.order_details_createtime)
	private TextView createtime;

	/**
	 * Wrapper rows for optional values: initview sets each to GONE when its value is null or
	 * empty, or, where a number is checked, not above zero, so no blank or zero line is shown.
	 */
	@ViewInject(R.id.order_details_coupondiscount_visible)
	private ViewGroup coupondiscount_visible;
	@ViewInject(R.id.order_details_promotiondiscount_visible)
	private ViewGroup promotiondiscount_visible;
	@ViewInject(R.id.order_details_fee_visible)
	private ViewGroup fee_visible;
	@ViewInject(R.id.order_details_rewardpoint_visible)
	private ViewGroup rewardpoint_visible;
	@ViewInject(R.id.order_details_exchangepoint_visible)
	private ViewGroup exchangepoint_visible;
	@ViewInject(R.id.order_details_amountpaid_visible)
	private ViewGroup amountpaid_visible;
	@ViewInject(R.id.order_details_couponcodename_visible)
	private ViewGroup couponcodename_visible;
	@ViewInject(R.id.order_details_promotionname_visible)
	private ViewGroup promotionname_visible;
	@ViewInject(R.id.order_details_shippingmethodname_visible)
	private ViewGroup shippingmethodname_visible;
	@ViewInject(R.id.order_details_paymentmeyhodname_visible)
	private ViewGroup paymentmeyhodname_visible;
	@ViewInject(R.id.order_details_memo_visible)
	private ViewGroup memo_visible;
	@ViewInject(R.id.order_details_completetime_visible)
	private ViewGroup completetime_visible;
	@ViewInject(R.id.order_details_tax_visible)
	private ViewGroup tax_visible;
	/**
	 * The whole consignee block, hidden when the order is not for delivery.
	 */
	@ViewInject(R.id.order_details_isdelivery)
	private ViewGroup isdelivery;
	/**
	 * Invoice block; initview only looks at tax when an invoice title exists, so without a title
	 * the tax value is never read.
	 */
	@ViewInject(R.id.order_details_invoicer)
	private ViewGroup invoicer;
	@ViewInject(R.id.order_details_logistics_visible)
	private ViewGroup logistics_visible;

	/**
	 * The text initview gives these buttons is what onClick tests to choose an action, so each
	 * label doubles as the button's mode.
	 */
	@ViewInject(R.id.order_details_button_1)
	private Button button_1;
	@ViewInject(R.id.order_details_button_2)
	private Button button_2;

	/**
	 * Replaced by every reply mHandler parses, so it holds whichever response arrived last; the
	 * empty starting bean is never rendered because initview runs only after a successful details
	 * reply.
	 */
	private Gson gson = new Gson();
	private OrderDetailsBean orderDetailsBean = new OrderDetailsBean();
	/**
	 * Shared by initview and the logistics rows, so every time on this screen prints as
	 * year-month-day hours:minutes:seconds in the device's default time zone.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Views are not touched here; they are filled later, when the details reply reaches
		// mHandler.
		super.onCreate(savedInstanceState);
		order_details_request();
	}

	/**
	 * Builds the two-layer request: an inner JSON with userid, token and the intent's sn is
	 * encrypted with the stored publicKey and Base64-encoded, then placed as body in an outer JSON
	 * that carries userid and the stored timestamp in clear text. The reply reaches mHandler with
	 * what set to FLAG_ORDER_DETAILS_BACK. Also called again after a successful cancel or
	 * confirm-receipt to redraw the order.
	 */
	private void order_details_request()
	{
		JSONObject jo_key = new JSONObject();
		JSONObject jo_body = null;
		byte buf[];
		String body;
		try
		{
			// Missing preferences fall back to empty strings, so the request is still sent and the
			// returned response code decides what happens.
			jo_key.put("userid", sp.getString("userid", ""));
			jo_key.put("token", sp.getString("token", ""));
			jo_key.put("sn", getIntent().getStringExtra("sn"));
			// getBytes uses the platform default charset, which on Android is UTF-8.
			buf = RSAUtils.encrypt(sp.getString("publicKey", ""), jo_key.toString().getBytes());
			body = Base64Utils.encode(buf);

			jo_body = new JSONObject();
			jo_body.put("userid", sp.getString("userid", ""));
			jo_body.put("timestamp", sp.getString("timestamp", ""));
			jo_body.put("body", body);
			Log.e("test", "请求的" + jo_body.toString());
			// The dialog starts only once the payload is complete; a JSONException earlier skips
			// both the dialog and the request, leaving the views unfilled.
			CustomProgressDialog.startProgressDialog(context);
			// 访问网络工具类
			GetJsonUtils.getJsonString(context, HttpRequest.HttpMethod.POST, Constant.FLAG_ORDER_DETAILS_BACK, jo_body.toString(),
					mHandler);
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	// 从业务获取传来的数据并显示
	private Handler mHandler = new Handler()
	{
		// Each what value is the flag that was passed to GetJsonUtils with the request, and each
		// reply branch first stops the progress dialog that request opened. All reply branches
		// share one pattern: code "0" runs the success action, "8" or "4" shows the reason from
		// the reply, "12" opens LoginActivity and closes this screen, and any other code shows the
		// busy message.
		public void handleMessage(Message msg)
		{
			// A Handler built with no Looper binds to the thread that creates the activity, the
			// main thread, so every view update below runs on the UI thread.
			switch (msg.what)
			{
			case Constant.FLAG_ORDER_DETAILS_BACK:
				CustomProgressDialog.stopProgressDialog();
				String jsonstr = (String) msg.obj;
				Log.e("test", "订单详情返回的" + jsonstr);
				orderDetailsBean = gson.fromJson(jsonstr, OrderDetailsBean.class);
				if (orderDetailsBean.getResponseCode().equals("0"))
				{
					// initsetlisten is called only from this branch, so the back arrow and buttons
					// get listeners only after a details reply with code "0".
					initview();
					initsetlisten();
				} else if (orderDetailsBean.getResponseCode().equals("8") || orderDetailsBean.getResponseCode().equals("4"))
				{
					showToast(orderDetailsBean.getReason());
				} else if (orderDetailsBean.getResponseCode().equals("12"))
				{
					Intent intent = new Intent(context, LoginActivity.class);
					startActivity(intent);
					// Finishing after starting login keeps back navigation from returning to this
					// order.
					finish();
				} else
				{
					showToast(Constant.SYSTEM_BUSY);
				}
				break;
			case Constant.FLAG_DELETE_ORDER_BACK:
				CustomProgressDialog.stopProgressDialog();
				String jsonstr1 = (String) msg.obj;
				Log.e("test", "取消订单返回的" + jsonstr1);
				orderDetailsBean = gson.fromJson(jsonstr1, OrderDetailsBean.class);
				if (orderDetailsBean.getResponseCode().equals("0"))
				{
					showToast("取消成功");
					// A successful cancel re-requests the details, so status, buttons and totals
					// are redrawn from fresh data rather than edited here.
					order_details_request();
				} else if (orderDetailsBean.getResponseCode().equals("8") || orderDetailsBean.getResponseCode().equals("4"))
				{
					showToast(orderDetailsBean.getReason());
				} else if (orderDetailsBean.getResponseCode().equals("12"))
				{
					Intent intent = new Intent(context, LoginActivity.class);
					startActivity(intent);
					finish();
				} else
				{
					showToast(Constant.SYSTEM_BUSY);
				}
				break;
			case Constant.FLAG_CONFIRM_RECEIPT_BACK:
				CustomProgressDialog.stopProgressDialog();
				String jsonstr2 = (String) msg.obj;
				Log.e("test", "确认收货返回的" + jsonstr2);
				orderDetailsBean = gson.fromJson(jsonstr2, OrderDetailsBean.class);
				if (orderDetailsBean.getResponseCode().equals("0"))
				{
					showToast("确认收货成功");
					// Same refresh as after a cancel, so the new status and its buttons come from
					// the server.
					order_details_request();
				} else if (orderDetailsBean.getResponseCode().equals("8") || orderDetailsBean.getResponseCode().equals("4"))
				{
					showToast(orderDetailsBean.getReason());
				} else if (orderDetailsBean.getResponseCode().equals("12"))
				{
					Intent intent = new Intent(context, LoginActivity.class);
					startActivity(intent);
					finish();
				} else
				{
					showToast(Constant.SYSTEM_BUSY);
				}
				break;
			case Constant.FLAG_BUY_AGAIN_BACK:
				CustomProgressDialog.stopProgressDialog();
				String jsonstr3 = (String) msg.obj;
				Log.e("test", "再次购买返回的" + jsonstr3);
				orderDetailsBean = gson.fromJson(jsonstr3, OrderDetailsBean.class);
				if (orderDetailsBean.getResponseCode().equals("0"))
				{
					showToast("再次购买成功，商品已添加到购物车");
					// Unlike the refresh branches, this opens the cart without finishing, so back
					// returns to this order.
					Intent intent = new Intent(context, CartActivity.class);
					startActivity(intent);
				} else if (orderDetailsBean.getResponseCode().equals("8") || orderDetailsBean.getResponseCode().equals("4"))
				{
					showToast(orderDetailsBean.getReason());
				} else if (orderDetailsBean.getResponseCode().equals("12"))
				{
					Intent intent = new Intent(context, LoginActivity.class);
					startActivity(intent);
					finish();
				} else
				{
					showToast(Constant.SYSTEM_BUSY);
				}
				break;
			// REQUEST_ERROR closes the screen whichever request failed, including a cancel,
			// confirm or buy-again request made after the order was already shown.
			case Constant.REQUEST_ERROR:
				CustomProgressDialog.stopProgressDialog();
				showToast(Constant.SYSTEM_BUSY);
				finish();
				break;
			default:
				break;
			}
		};
	};

	private void initview()
	{

		// The back arrow appears only after a successful reply and gets its click listener in
		// initsetlisten.
		customTitle.back.setVisibility(View.VISIBLE);
		customTitle.tvCeter("订单详情");

		// A non-delivery order hides the consignee block; the address goes through ToDBC so
		// full-width letters, digits and spaces display at half width.
		if (orderDetailsBean.getOrder().getIsDelivery())
		{
			phone.setText(orderDetailsBean.getOrder().getPhone());
			consignee.setText(orderDetailsBean.getOrder().getConsignee());
			address.setText(ToDBC(orderDetailsBean.getOrder().getAddress()));
		} else
		{
			isdelivery.setVisibility(View.GONE);
		}

		// Goods rows come from the order's item list; convert fills one row's views from its item
		// t.
		goods_list.setAdapter(new MyAdapter<OrderDetailsBean.Order.OrderItems>(context,
				orderDetailsBean.getOrder().getOrderItems(), R.layout.item_order_details_goods)
		{

			@Override
			public void convert(MyViewHolder holder, OrderDetailsBean.Order.OrderItems t, int position)
			{
				ImageView imageView = holder.getView(R.id.order_details_goods_image);
				TextView name = holder.getView(R.id.order_details_goods_name);
				TextView nroms = holder.getView(R.id.order_details_goods_nroms);
				TextView quantity = holder.getView(R.id.order_details_goods_quantity);
				TextView price = holder.getView(R.id.order_details_goods_price);
				// The image is loaded through the BitmapUtils instance from Xutils_BitmapUtils,
				// with the item's image value passed to display.
				BitmapUtils bitmapUtils = Xutils_BitmapUtils.getBitmapUtils(OrderDetialsActivity.this.context);
				bitmapUtils.display(imageView, t.getImage());
				name.setText(ToDBC(t.getGoodsName()));
				quantity.setText("x" + t.getQuantity());
				price.setText("￥" + StringUtils.stringToDoubleTod2(t.getPrice()));
				// Specifications are joined with a space after each, so ["Red", "XL"] gives "Red
				// XL " and the spec line reads 规格：Red XL ; with no specifications the text view is
				// not set.
				String temp = new String();
				for (int i = 0; i < t.getSpecifications().size(); i++)
				{
					temp += t.getSpecifications().get(i) + " ";
				}
				if (!temp.equals(""))
				{
					nroms.setText("规格：" + temp);
				}
			}
		});

		sn.setText(orderDetailsBean.getOrder().getSn());
		// The creation time is printed through dateFormat.
		createtime.setText(dateFormat.format(new Date(orderDetailsBean.getOrder().getCreateTime())));
		// Maps each of the nine known status strings to a label and button texts: pendingPayment
		// offers cancel and pay, shipped offers confirm receipt and buy again, and the other seven
		// hide button_1 and offer only buy again. INVISIBLE keeps button_1's space in the layout,
		// unlike GONE.
		if (orderDetailsBean.getOrder().getStatus().equals("pendingPayment"))
		{
			status.setText("等待付款");
			button_1.setText("取消订单");
			button_2.setText("去支付");
		} else if (orderDetailsBean.getOrder().getStatus().equals("pendingReview"))
		{
			status.setText("等待审核");
			button_1.setVisibility(View.INVISIBLE);
			button_2.setText("再次购买");
		} else if (orderDetailsBean.getOrder().getStatus().equals("pendingShipment"))
		{
			status.setText("等待发货");
			button_1.setVisibility(View.INVISIBLE);
			button_2.setText("再次购买");
		} else if (orderDetailsBean.getOrder().getStatus().equals("shipped"))
		{
			status.setText("已发货");
			button_1.setText("确认收货");
			button_2.setText("再次购买");
		} else if (orderDetailsBean.getOrder().getStatus().equals("received"))
		{
			status.setText("已收货");
			button_1.setVisibility(View.INVISIBLE);
			button_2.setText("再次购买");
		} else if (orderDetailsBean.getOrder().getStatus().equals("completed"))
		{
			status.setText("已完成");
			button_1.setVisibility(View.INVISIBLE);
			button_2.setText("再次购买");
		} else if (orderDetailsBean.getOrder().getStatus().equals("failed"))
		{
			status.setText("已失效");
			button_1.setVisibility(View.INVISIBLE);
			button_2.setText("再次购买");
		} else if (orderDetailsBean.getOrder().getStatus().equals("canceled"))
		{
			status.setText("已取消");
			button_1.setVisibility(View.INVISIBLE);
			button_2.setText("再次购买");
		} else if (orderDetailsBean.getOrder().getStatus().equals("denied"))
		{
			status.setText("被拒绝");
			button_1.setVisibility(View.INVISIBLE);
			button_2.setText("再次购买");
		} else
		{
			// An unknown status shows an error and closes the screen, but finish() does not
			// return, so the rest of this method still fills the fields.
			showToast("系统出错");
			finish();
		}

		// Each optional text below follows one rule: set it when non-null and non-empty, otherwise
		// hide its wrapper row.
		if (orderDetailsBean.getOrder().getCouponCodeName() != null
				&& !orderDetailsBean.getOrder().getCouponCodeName().equals(""))
		{
			couponcodename.setText(orderDetailsBean.getOrder().getCouponCodeName());
		} else
		{
			couponcodename_visible.setVisibility(View.GONE);
		}

		if (orderDetailsBean.getOrder().getPromotionName() != null
				&& !orderDetailsBean.getOrder().getPromotionName().equals(""))
		{
			promotionname.setText(orderDetailsBean.getOrder().getPromotionName());
		} else
		{
			promotionname_visible.setVisibility(View.GONE);
		}

		if (orderDetailsBean.getOrder().getShippingMethodName() != null
				&& !orderDetailsBean.getOrder().getShippingMethodName().equals(""))
		{
			shippingmethodname.setText(orderDetailsBean.getOrder().getShippingMethodName());
		} else
		{
			shippingmethodname_visible.setVisibility(View.GONE);
		}

		if (orderDetailsBean.getOrder().getPaymentMethodName() != null
				&& !orderDetailsBean.getOrder().getPaymentMethodName().equals(""))
		{
			paymentmeyhodname.setText(orderDetailsBean.getOrder().getPaymentMethodName());
		} else
		{
			paymentmeyhodname_visible.setVisibility(View.GONE);
		}

		if (orderDetailsBean.getOrder().getMemo() != null && !orderDetailsBean.getOrder().getMemo().equals(""))
		{
			memo.setText(orderDetailsBean.getOrder().getMemo());
		} else
		{
			memo_visible.setVisibility(View.GONE);
		}

		if (orderDetailsBean.getOrder().getCompleteTime() != null
				&& !orderDetailsBean.getOrder().getCompleteTime().equals(""))
		{
			completetime.setText(dateFormat.format(new Date(orderDetailsBean.getOrder().getCompleteTime())));
			// The only optional row set back to VISIBLE, so a later redraw can reveal it even if
			// an earlier render hid it.
			completetime_visible.setVisibility(View.VISIBLE);
		} else
		{
			completetime_visible.setVisibility(View.GONE);
		}

		if (orderDetailsBean.getOrder().getInvoiceTitle() != null
				&& !orderDetailsBean.getOrder().getInvoiceTitle().equals(""))
		{
			invoicertitle.setText(orderDetailsBean.getOrder().getInvoiceTitle());
			// Tax must parse above zero to be shown; for example "0" hides the tax row while "3.5"
			// shows it.
			if (orderDetailsBean.getOrder().getTax() != null && !orderDetailsBean.getOrder().getTax().equals("")
					&& Float.parseFloat(orderDetailsBean.getOrder().getTax()) > 0)
			{
				tax.setText(StringUtils.stringToDoubleTod2(orderDetailsBean.getOrder().getTax()));
			} else
			{
				tax_visible.setVisibility(View.GONE);
			}
		} else
		{
			invoicer.setVisibility(View.GONE);
		}

		// Logistics appear only when the order has at least one shipping record; a null list and
		// an empty list both hide the block.
		if (orderDetailsBean.getOrder().getShippings() == null
				|| orderDetailsBean.getOrder().getShippings().size() == 0)
		{
			logistics_visible.setVisibility(View.GONE);
		} else
		{
			logistics_list.setAdapter(new MyAdapter<OrderDetailsBean.Order.Shippings>(context, orderDetailsBean.getOrder()
					.getShippings(), R.layout.item_order_details_logistics)
			{

				@Override
				public void convert(MyViewHolder holder, OrderDetailsBean.Order.Shippings t, int position)
				{

					TextView deliverycorp = holder.getView(R.id.order_details_logistics_deliverycorp);
					TextView trackingno = holder.getView(R.id.order_details_logistics_trackingno);
					TextView createtime = holder.getView(R.id.order_details_logistics_createtime);

					deliverycorp.setText(t.getDeliveryCorp());
					trackingno.setText(t.getTrackingNo());
					// Each shipping's creation time uses the same dateFormat as the order header.
					createtime.setText(dateFormat.format(new Date(t.getCreateTime())));

				}
			});
		}

		productamount.setText("￥" + StringUtils.stringToDoubleTod2(orderDetailsBean.getOrder().getProductAmount()));
		// The formatted value is compared, so any freight that formats to "0.00" shows the
		// free-shipping text instead of a price.
		if (StringUtils.stringToDoubleTod2(orderDetailsBean.getOrder().getFreight()).equals("0.00"))
		{
			freight.setText("包邮");
		} else
		{
			freight.setText("￥" + StringUtils.stringToDoubleTod2(orderDetailsBean.getOrder().getFreight()));
		}
		// Discounts and the fee show only when their formatted value parses above zero; discounts
		// carry a leading minus sign.
		if (orderDetailsBean.getOrder().getCouponDiscount() != null
				&& !orderDetailsBean.getOrder().getCouponDiscount().equals("")
				&& Float.parseFloat(StringUtils.stringToDoubleTod2(orderDetailsBean.getOrder().getCouponDiscount())) > 0)
		{
			coupondiscount
					.setText("-￥" + StringUtils.stringToDoubleTod2(orderDetailsBean.getOrder().getCouponDiscount()));
		} else
		{
			coupondiscount_visible.setVisibility(View.GONE);
		}
		if (orderDetailsBean.getOrder().getPromotionDiscount() != null
				&& !orderDetailsBean.getOrder().getPromotionDiscount().equals("")
				&& Float.parseFloat(StringUtils.stringToDoubleTod2(orderDetailsBean.getOrder().getPromotionDiscount())) > 0)
		{
			promotiondiscount.setText("-￥"
					+ StringUtils.stringToDoubleTod2(orderDetailsBean.getOrder().getPromotionDiscount()));
		} else
		{
			promotiondiscount_visible.setVisibility(View.GONE);
		}
		if (orderDetailsBean.getOrder().getFee() != null && !orderDetailsBean.getOrder().getFee().equals("")
				&& Float.parseFloat(StringUtils.stringToDoubleTod2(orderDetailsBean.getOrder().getFee())) > 0)
		{
			fee.setText("￥" + StringUtils.stringToDoubleTod2(orderDetailsBean.getOrder().getFee()));
		} else
		{
			fee_visible.setVisibility(View.GONE);
		}
		orderamount.setText("￥" + StringUtils.stringToDoubleTod2(orderDetailsBean.getOrder().getOrderAmount()));

		// Points are parsed raw rather than through stringToDoubleTod2 and printed as received,
		// reward points with a plus and exchange points with a minus.
		if (orderDetailsBean.getOrder().getRewardPoint() != null && !orderDetailsBean.getOrder().getRewardPoint().equals("")
				&& Float.parseFloat(orderDetailsBean.getOrder().getRewardPoint()) > 0)
		{
			rewardpoint.setText("+" + orderDetailsBean.getOrder().getRewardPoint());
		} else
		{
			rewardpoint_visible.setVisibility(View.GONE);
		}
		if (orderDetailsBean.getOrder().getExchangePoint() != null
				&& !orderDetailsBean.getOrder().getExchangePoint().equals("")
				&& Float.parseFloat(orderDetailsBean.getOrder().getExchangePoint()) > 0)
		{
			exchangepoint.setText("-" + orderDetailsBean.getOrder().getExchangePoint());
		} else
		{
			exchangepoint_visible.setVisibility(View.GONE);
		}

		payableamount.setText("￥" + StringUtils.stringToDoubleTod2(orderDetailsBean.getOrder().getPayableAmount()));
		// The header price shows orderAmount, the same value as the orderamount row, not
		// payableAmount.
		price.setText("￥" + StringUtils.stringToDoubleTod2(orderDetailsBean.getOrder().getOrderAmount()));
		// The amount-paid row is hidden while the paid value is not above zero.
		if (orderDetailsBean.getOrder().getAmountPaid() != null && !orderDetailsBean.getOrder().getAmountPaid().equals("")
				&& Float.parseFloat(StringUtils.stringToDoubleTod2(orderDetailsBean.getOrder().getAmountPaid())) > 0)
		{
			amountpaid.setText("￥" + StringUtils.stringToDoubleTod2(orderDetailsBean.getOrder().getAmountPaid()));
		} else
		{
			amountpaid_visible.setVisibility(View.GONE);
		}

	}

	/**
	 * 全角转换为半角
	 */
	public static String ToDBC(String input)
	{
		// input must be non-null, since toCharArray is called on it directly.
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++)
		{
			// 12288 is the ideographic space U+3000, replaced by the ASCII space 32.
			if (c[i] == 12288)
			{
				c[i] = (char) 32;
				continue;
			}
			// Full-width forms 65281 to 65374 sit 65248 above ASCII 33 to 126, so subtracting maps
			// them across; for example full-width A, 65313, becomes 65, 'A'. Every other character
			// passes through unchanged.
			if (c[i] > 65280 && c[i] < 65375)
				c[i] = (char) (c[i] - 65248);
		}
		return new String(c);
	}

	/**
	 * Registers this activity as the click handler for back and both buttons, and opens
	 * GoodsActivity with the goods id of a tapped row. Called after every successful details
	 * reply, so listeners are set again on each redraw.
	 */
	private void initsetlisten()
	{

		ViewSetUtils.setOnClick(this, customTitle.back, button_1, button_2);

		goods_list.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				Intent intent = new Intent(context, GoodsActivity.class);
				// The row's own item: orderDetailsBean may since hold an action reply, which has no
				// order.
				intent.putExtra("id", ((OrderDetailsBean.Order.OrderItems) parent.getItemAtPosition(position)).getGoodsId());
				startActivityForResult(intent, 1);
			}
		});

	}

	/**
	 * Builds the same encrypted payload as order_details_request on every click, then dispatches
	 * by view id and, for the two action buttons, by their current text. The flag passed to
	 * GetJsonUtils is what mHandler switches on to handle the reply. A button text matching no
	 * case sends nothing.
	 */
	@Override
	public void onClick(View v)
	{
		JSONObject jo_key = new JSONObject();
		JSONObject jo_body = jo_key;
		byte buf[];
		String body;
		try
		{
			jo_key.put("userid", sp.getString("userid", ""));
			jo_key.put("token", sp.getString("token", ""));
			jo_key.put("sn", getIntent().getStringExtra("sn"));
			buf = RSAUtils.encrypt(sp.getString("publicKey", ""), jo_key.toString().getBytes());
			body = Base64Utils.encode(buf);

			jo_body = new JSONObject();
			jo_body.put("userid", sp.getString("userid", ""));
			jo_body.put("timestamp", sp.getString("timestamp", ""));
			jo_body.put("body", body);
			Log.e("test", "请求的" + jo_body.toString());
		} catch (JSONException e)
		{
			e.printStackTrace();
		}

		switch (v.getId())
		{
		case R.id.back:
			finish();
			break;
		case R.id.order_details_button_1:
			// Cancel and confirm receipt share this button; its text, set in initview from the
			// status, picks the request.
			if (button_1.getText().toString().equals("取消订单"))
			{
				CustomProgressDialog.startProgressDialog(context);
				GetJsonUtils.getJsonString(context, HttpRequest.HttpMethod.POST, Constant.FLAG_DELETE_ORDER_BACK,
						jo_body.toString(), mHandler);
			} else if (button_1.getText().toString().equals("确认收货"))
			{
				CustomProgressDialog.startProgressDialog(context);
				GetJsonUtils.getJsonString(context, HttpRequest.HttpMethod.POST, Constant.FLAG_CONFIRM_RECEIPT_BACK,
						jo_body.toString(), mHandler);
			}
			break;
		case R.id.order_details_button_2:
			// button_2 is never hidden by initview, so it always carries either the buy-again or
			// the pay label after a render.
			if (button_2.getText().toString().equals("再次购买"))
			{
				CustomProgressDialog.startProgressDialog(context);
				GetJsonUtils.getJsonString(context, HttpRequest.HttpMethod.POST, Constant.FLAG_BUY_AGAIN_BACK,
						jo_body.toString(), mHandler);
			} else if (button_2.getText().toString().equals("去支付"))
			{
				// Paying hands the same sn to PayActivity without finishing, so back returns here;
				// this screen is not refreshed by this branch.
				Intent intent = new Intent(context, PayActivity.class);
				intent.putExtra("sn", getIntent().getStringExtra("sn"));
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}
}

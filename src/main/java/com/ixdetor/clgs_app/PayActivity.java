/*
 * Checkout screen for a single order, identified by the "sn" intent extra. It starts by asking the
 * server for the order's payment plugins. Every server and SDK result comes back as a Message to
 * mHandler, which fills the plugin list and updates the total. Each plugin selection, including
 * the default row marked while the list is bound, sends a recalculation request whose reply
 * replaces the total. The pay button runs either the Alipay chain (account check, fetch
 * parameters, build and sign the order string, pay) or the WeChat chain (fetch parameters, send a
 * PayReq). Worker threads only post Messages, so the shared fields change on the thread that
 * created mHandler.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.ixdetor.clgs_app.adapter.MyAdapter;
import com.ixdetor.clgs_app.adapter.MyViewHolder;
import com.ixdetor.clgs_app.alipay.PayResult;
import com.ixdetor.clgs_app.alipay.SignUtils;
import com.ixdetor.clgs_app.base.BaseActivity;
import com.ixdetor.clgs_app.bean.AlipayParamBean;
import com.ixdetor.clgs_app.bean.PaymentBean;
import com.ixdetor.clgs_app.bean.WechatPayParam;
import com.ixdetor.clgs_app.ui.CustomProgressDialog;
import com.ixdetor.clgs_app.ui.CustomTitle;
import com.ixdetor.clgs_app.utils.Constant;
import com.ixdetor.clgs_app.utils.GetBodyUtils;
import com.ixdetor.clgs_app.utils.GetJsonUtils;
import com.ixdetor.clgs_app.utils.StringUtils;
import com.ixdetor.clgs_app.utils.ViewSetUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONObject;

@ContentView(R.layout.activity_pay)
public class PayActivity extends BaseActivity implements View.OnClickListener{

	@ViewInject(R.id.custom_title)
	private CustomTitle customTitle;
	
	@ViewInject(R.id.alipay) 
	private ViewGroup vg_alipay;
	@ViewInject(R.id.alipay_image) 
	private ImageView alipay_image;
	@ViewInject(R.id.wechat_pay) 
	private ViewGroup vg_wechat_pay;
	@ViewInject(R.id.wechat_pay_image) 
	private ImageView wechat_pay_image;
	@ViewInject(R.id.payment_listview) 
	private ListView payment_listview;
	@ViewInject(R.id.do_pay)
	private TextView do_pay;
	@ViewInject(R.id.number)
	private TextView tv_number;
	/**
	 * Created only when the plugin list arrives (response code 0), so it is null before that.
	 */
	private PaymentAdapter adapter;
	private PaymentBean paymentBean;
	private WechatPayParam wechatPayParam;
	private AlipayParamBean alipayParamBean;
	
	/**
	 * Order serial read from the launching intent. It is sent with every request and passed on to
	 * the order details screen.
	 */
	private String sn;
	private Gson gson=new Gson();
	private String requestString;
	/**
	 * Adapter position of the row whose check mark is shown, or -1 when none is marked. The item
	 * click handler uses it to clear the old mark.
	 */
	private int index=-1;
	/**
	 * 1 selects Alipay and 2 selects WeChat. The default of 1 matches initView showing only
	 * alipay_image.
	 */
	private int pay_type=1;
	private String userid;
	/**
	 * Id of the chosen payment plugin. It must be set before calculate_amount runs, because it
	 * goes out as paymentPluginId.
	 */
	private String paymentPlugin;
	/**
	 * Last total returned by the recalculation request.
	 */
	private String amount;
	
	/**
	 * Key handed to SignUtils.sign in do_alipay to sign the order string.
	 */
	public static final String RSA_PRIVATE = "YOUR_RSA_PRIVATE_KEY";
	public static final String RSA_PUBLIC = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCnxj/9qwVfgoUh/y2W89L6BkRAFljhNhgPdyPuBV64bfQNN1PjbCzkIM6qRdKBoLPXmKKMiFYnkd6rAoprih3/PrQEB/VsW8OoM8fxn67UDYuyBTqA23MML9q1+ilIZwBC2AQ2UBVOrFXfFl75p6/B5KsiNG9zpgmLCUYuLkxpLQIDAQAB";
	
	/**
	 * What-codes for the results that the two Alipay worker threads post to mHandler.
	 */
	private static final int SDK_PAY_FLAG = 1;
	private static final int SDK_CHECK_FLAG = 2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e("test", "Pay  onCreate");
		// initData only starts an asynchronous request, so its reply is handled after the views
		// are set up and the listeners are attached.
		initData();
		initView();
		setListener();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		Log.e("test", "Pay  onStart");
		Log.e("test", "wechat_pay : "+getIntent().getStringExtra("wechat_pay"));
		// When WeChat payment reports back, onNewIntent copies "wechat_pay" into this activity's
		// intent, and on return to the foreground a value of "ok" opens the order details for sn
		// and closes the checkout.
		if ("ok".equals(getIntent().getStringExtra("wechat_pay"))) {
			Intent intent = new Intent(context,OrderDetialsActivity.class);
			intent.putExtra("sn", sn);
			startActivity(intent);
			finish();
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Log.e("test", "Pay  onNewIntent");
		// Copying the single extra into the existing intent, instead of replacing it, keeps "sn"
		// and the other original extras that onStart and later requests rely on.
		getIntent().putExtra("wechat_pay", intent.getStringExtra("wechat_pay"));
	}
	
	private void initData() {
		sn = getIntent().getStringExtra("sn");
		Log.e("test", "请求的sn    " + sn);
		// With no sn nothing is requested, so the list stays empty and the total is never set.
		if (sn == null || "".equals(sn)) {
			return;
		}
		// 获取支付方式
		requestString = GetBodyUtils.getPaymentRequestParams(context,sn);
		if (requestString == null || "".equals(requestString)) {
			return;
		}
		// The dialog is stopped by mHandler in the FLAG_PAYMENT_BACK or REQUEST_ERROR branch.
		CustomProgressDialog.startProgressDialog(context);
		GetJsonUtils.getJsonString(context, null, Constant.FLAG_PAYMENT_BACK, requestString, mHandler);
	}
	
	private void initView() {
		customTitle.back.setVisibility(View.VISIBLE);
		customTitle.tvCeter("收银台");
		alipay_image.setVisibility(View.VISIBLE);
	}
	
	private void setListener() {
		ViewSetUtils.setOnClick(this, customTitle.back,do_pay,vg_alipay,vg_wechat_pay);
		payment_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				//修改上一个选中条目
				if (index!=-1) {
					View old = payment_listview.getChildAt(index);
					old.findViewById(R.id.select).setVisibility(View.INVISIBLE);
				}
				//设置当前条目
				view.findViewById(R.id.select).setVisibility(View.VISIBLE);
				index = position;
				// Taken from paymentBean by the same position the list reports, so the list and
				// paymentBean must hold the same plugins.
				paymentPlugin = paymentBean.getPaymentPlugins().get(position).getId();
				// 更改实付款金额，运费
				calculate_amount();
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.do_pay:
			switch (pay_type) {
			case 1:
				// 支付宝支付
				checkAlipay();
				break;
			case 2:
				// 微信支付
				showToast("调用微信支付");
				getWechatPayParam();
				break;

			default:
				break;
			}
			break;
		case R.id.alipay:
			initSelect(1);
			break;
		case R.id.wechat_pay:
			initSelect(2);
			break;

		default:
			break;
		}
	}

	/**
	 * Switches the marker image between the two methods. Choosing the current method does nothing.
	 * For example, with pay_type 1, tapping WeChat hides both images, shows wechat_pay_image and
	 * sets pay_type to 2.
	 */
	private void initSelect(int type) {
		if (pay_type!=type) {
			ViewSetUtils.setViewVisible(View.GONE, alipay_image,wechat_pay_image);
			switch (type) {
			case 1:
				alipay_image.setVisibility(View.VISIBLE);
				break;
			case 2:
				wechat_pay_image.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
			pay_type = type;
		}
	}
	
	/**
	 * Single dispatcher for server replies, keyed by Constant flags, and for the Alipay SDK
	 * results, keyed by SDK_PAY_FLAG and SDK_CHECK_FLAG. Each server branch stops the progress
	 * dialog that its request started.
	 */
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Constant.FLAG_CALCULATE_AMOUNT_BACK:
				// 更改实付款金额
				CustomProgressDialog.stopProgressDialog();
				String jsonString = msg.obj.toString();
				try {
					JSONObject jsonObject = new JSONObject(jsonString);
					Log.e("test", "FLAG_CALCULATE_AMOUNT_BACK:"+jsonString);
					if (jsonObject.getString("responseCode") == null) {
						return;
					}
					// Response codes: 0 updates the total, 4 or 8 show the server's reason, 12
					// sends the user to log in, and 16 shows a busy message. Any parse error is
					// caught below and only printed.
					int responseCode = jsonObject.getInt("responseCode");
					switch (responseCode) {
					case 0:
						String amount = jsonObject.getString("amount");
						//更改实付款金额
						PayActivity.this.amount = amount;
						tv_number.setText("合计:"+ StringUtils.stringToDoubleTod2(amount));
						break;
					case 4:
					case 8:
						showToast(jsonObject.getString("reason"));
						break;
					case 12: // 重新登录
						Intent intent = new Intent(context,LoginActivity.class);
						intent.putExtra("from", "comfirmOrder");
						startActivityForResult(intent,1);
						break;
					case 16:
						showToast("抱歉，系统繁忙，请您稍后重试FLAG_CALCULATE_AMOUNT_BACK");
						break;
					default:
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case Constant.FLAG_PAYMENT_BACK:
				CustomProgressDialog.stopProgressDialog();
				String responseString =  msg.obj.toString();
				Log.e("test", "FLAG_PAYMENT_BACK:"+responseString);
				// Replaces the plugin data that the item click listener reads.
				paymentBean = gson.fromJson(responseString, PaymentBean.class);
				if (paymentBean.getResponseCode() == null) {
					return;
				}
				int responseCode = Integer.parseInt(paymentBean.getResponseCode());
				switch (responseCode) {
				case 0:
					// 展示数据
					paymentPlugin = paymentBean.getDefaultPaymentPluginId();
					adapter = new PaymentAdapter(context, paymentBean.getPaymentPlugins(), R.layout.item_payment, paymentBean.getDefaultPaymentPluginId());
					payment_listview.setAdapter(adapter);
					// 展示实付款
					tv_number.setText("合计:"+StringUtils.stringToDoubleTod2(paymentBean.getAmount()));
					break;
				case 4:
				case 8:
					showToast(paymentBean.getReason());
					break;
				case 12:
					Intent intent = new Intent(context,LoginActivity.class);
					intent.putExtra("from", "comfirmOrder");
					startActivityForResult(intent,1);
					break;
				case 16:
					showToast("抱歉，系统繁忙，请您稍后重试FLAG_PAYMENT_BACK");
					break;
				default:
					break;
				}
				break;
			case Constant.FLAG_GET_WECHATPAY_PARAM_BACK:
				CustomProgressDialog.stopProgressDialog();
				// A null reply shows a failure toast. An empty response code is ignored without a
				// message.
				if (msg.obj != null) {
					String jsonString_wechat = msg.obj.toString();
					Log.e("test", "获取微信支付参数返回      "+jsonString_wechat);
					wechatPayParam = gson.fromJson(jsonString_wechat, WechatPayParam.class);
					if (TextUtils.isEmpty(wechatPayParam.getResponseCode())) {
						return;
					}
					int responseCode_wechat = Integer.parseInt(wechatPayParam.getResponseCode());
					switch (responseCode_wechat) {
					case 0:
						do_wechat_pay();
						break;

					default:
						break;
					}
				}else {
					showToast("返回微信支付参数失败");
				}
				break;
			case Constant.FLAG_GET_ALIPAY_PARAM_BACK:
				CustomProgressDialog.stopProgressDialog();
				String jsonString_alipay = msg.obj.toString();
				// An empty body is treated as a busy server, before any Gson parsing is attempted.
				if (TextUtils.isEmpty(jsonString_alipay)) {
					showToast(Constant.SYSTEM_BUSY);
					return;
				}
				alipayParamBean = gson.fromJson(jsonString_alipay, AlipayParamBean.class);
				if (!TextUtils.isEmpty(alipayParamBean.getResponseCode())) {
					// Only 0 continues to payment. 12 asks for login, and 4, 8 and 16 all show the
					// same busy message.
					int responseCode_alipay = Integer.parseInt(alipayParamBean.getResponseCode());
					switch (responseCode_alipay) {
					case 0:
						do_alipay(alipayParamBean);
						break;
					case 12: // 重新登录
						Intent intent = new Intent(context,LoginActivity.class);
						intent.putExtra("from", "comfirmOrder");
						startActivityForResult(intent,1);
						break;
					case 4:
					case 8:
					case 16:
						showToast(Constant.SYSTEM_BUSY);
						break;

					default:
						break;
					}
				}else {
					showToast(Constant.SYSTEM_BUSY);
				}
				break;
			case SDK_PAY_FLAG: {
				// Parses the raw string returned by PayTask.pay on the worker thread in do_alipay.
				PayResult payResult = new PayResult((String) msg.obj);
	 
				// 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
				String resultInfo = payResult.getResult();
	 
				String resultStatus = payResult.getResultStatus();
	 
				// 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
				if (TextUtils.equals(resultStatus, "9000")) {
					Toast.makeText(PayActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(context,OrderDetialsActivity.class);
					intent.putExtra("sn", sn);
					startActivity(intent);
					finish();
				} else {
					// 判断resultStatus 为非“9000”则代表可能支付失败
					// “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
					if (TextUtils.equals(resultStatus, "8000")) {
						Toast.makeText(PayActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();
	 
					} else {
						// 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
						Toast.makeText(PayActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
	 
					}
				}
				break;
			}
			case SDK_CHECK_FLAG: {
				// The boxed Boolean posted by checkAlipay's worker thread.
				boolean exist = ((Boolean)msg.obj).booleanValue();
				if (exist) {
		            getAlipayParam();
				} else {
					showToast("请先安装支付宝");
				}
				break;
			}
			// Failure of any request: the dialog is stopped and a generic busy toast is shown.
			case Constant.REQUEST_ERROR:
				CustomProgressDialog.stopProgressDialog();
				showToast(Constant.SYSTEM_BUSY);
				break;
			}
		}
		
	};
	
	/**
	 * Binds plugin rows. When a bound row's id equals the default id, it marks that row, stores
	 * its position in index and requests a recalculation. This happens each time that row is
	 * bound, so re-binding sends another request.
	 */
	private class PaymentAdapter extends MyAdapter<PaymentBean.PaymentPlugin> {
		private String defaultPaymentPluginId;
		public PaymentAdapter(Context context, List<PaymentBean.PaymentPlugin> datas, int layoutId,
				String defaultPaymentPluginId) {
			super(context, datas, layoutId);
			this.defaultPaymentPluginId = defaultPaymentPluginId;
		}

		@Override
		public void convert(MyViewHolder holder, PaymentBean.PaymentPlugin t, int position) {
			TextView name = holder.getView(R.id.name);
			ImageView image = holder.getView(R.id.image);
			ImageView select = holder.getView(R.id.select);
			name.setText(t.getName());
			if (defaultPaymentPluginId.equals(t.getId())) {
				select.setVisibility(View.VISIBLE);
				index = position;
				// 更改实付款金额，运费
				calculate_amount();
			}
		}
		
	}
	
	/**
	 * Builds the JSON body from the stored userid and timestamp, sn, the selected paymentPlugin
	 * and the common body from GetBodyUtils. The reply arrives as FLAG_CALCULATE_AMOUNT_BACK. If
	 * building the JSON throws, only a toast is shown and the total stays unchanged.
	 */
	private void calculate_amount() {
		// 更改实付款金额，运费
		userid = sp.getString("userid", "");
		String timestamp = sp.getString("timestamp", "");
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("userid", userid);
			jsonObject.put("timestamp", timestamp);
			jsonObject.put("sn", sn);
			jsonObject.put("paymentPluginId", paymentPlugin);
			jsonObject.put("body", GetBodyUtils.getRequestBody(context));
			CustomProgressDialog.startProgressDialog(context);
			GetJsonUtils.getJsonString(context, null, Constant.FLAG_CALCULATE_AMOUNT_BACK,jsonObject.toString() , mHandler);
		} catch (Exception e) {
			showToast("计算支付费用失败");
			e.printStackTrace();
		}
	}
	/**
	 * Uses the wechatPayParam stored by the handler's code-0 branch. It registers the app id, then
	 * compares the installed WeChat API level with a fixed minimum before sending the PayReq.
	 * Completion is detected later by onStart through the "wechat_pay" extra.
	 */
	private void do_wechat_pay() {
		// 进入微信支付,第三方开发者服务器生成的预支付交易单标识
		WechatPayParam.ParameterMap parameterMap = wechatPayParam.getParameterMap();
		//第一步:创建IWXAPI,参数1:应用上下文
		IWXAPI api = WXAPIFactory.createWXAPI(this, parameterMap.getAppid());    
		//第二步:往微信注册appId
		api.registerApp(parameterMap.getAppid());
		//第三步:调用微信支付,首先判断是否支持微信支付（最低支持支付的微信API版本）
		boolean support = api.getWXAppSupportAPI() >= 570425345;
		if (!support) {
			showToast("不支持微信支付，请检查微信是否安装或版本是否最新");
		}else{
			do_pay.setEnabled(false);
			PayReq req = new PayReq();
			Log.e("test", "appid     "+parameterMap.getAppid());
			req.appId = parameterMap.getAppid();  
			req.partnerId = parameterMap.getPartnerid();  
			req.prepayId = parameterMap.getPrepayid();  
			req.nonceStr = parameterMap.getNoncestr();  
			req.timeStamp = parameterMap.getTimestamp();  
			req.packageValue = "Sign=WXPay";  
			req.sign = parameterMap.getSign();  
			api.sendReq(req);
			do_pay.setEnabled(true);
		}
	}
	
	/**
	 * Builds the order string with getOrderInfo, signs it and URL-encodes the signature. The final
	 * payInfo is orderInfo followed by &sign="<encoded sig>"&sign_type="<server sign_type>".
	 * PayTask.pay then runs on a new thread, and its result returns as SDK_PAY_FLAG.
	 */
	private void do_alipay(AlipayParamBean alipayParamBean) {
		String orderInfo = getOrderInfo(alipayParamBean);

		/**
		 * 特别注意，这里的签名逻辑需要放在服务端，切勿将私钥泄露在代码中！
		 */
		String sign = SignUtils.sign(orderInfo, RSA_PRIVATE);
		try {
			/**
			 * 仅需对sign 做URL编码
			 */
			sign = URLEncoder.encode(sign, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// If UTF-8 encoding fails, the unencoded signature is appended as it is.
			e.printStackTrace();
		}

		/**
		 * 完整的符合支付宝参数规范的订单信息
		 */
		final String payInfo = orderInfo + "&sign=\"" + sign + "\"&" + "sign_type=\""
				+ alipayParamBean.getParameterMap().getSign_type() + "\"";
				 
		Runnable payRunnable = new Runnable() {
 
			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(PayActivity.this);
				// 调用支付接口，获取支付结果
				String result = alipay.pay(payInfo);
 
				// Posting back to mHandler moves the result handling, including toasts and
				// starting the next activity, off the worker thread.
				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};
 
		// 必须异步调用
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	/**
	 * create the order info. 创建订单信息
	 * 
	 */
	private String getOrderInfo(AlipayParamBean alipayParamBean) {
		// 签约合作者身份ID
		String orderInfo = "partner=" + "\""+ alipayParamBean.getParameterMap().getPartner() + "\"";

		// 签约卖家支付宝账号
		orderInfo += "&seller_id=" + "\""+ alipayParamBean.getParameterMap().getSeller_id() + "\"";

		// 商户网站唯一订单号
		orderInfo += "&out_trade_no=" + "\""+ alipayParamBean.getParameterMap().getOut_trade_no() + "\"";

		// 商品名称
		orderInfo += "&subject=" + "\""+ alipayParamBean.getParameterMap().getSubject() + "\"";

		// 商品详情
		orderInfo += "&body=" + "\""+ alipayParamBean.getParameterMap().getBody() + "\"";

		// 商品金额
		orderInfo += "&total_fee=" + "\""+ alipayParamBean.getParameterMap().getTotal_fee() + "\"";

		// 服务器异步通知页面路径
		orderInfo += "&notify_url=" + "\""+ alipayParamBean.getParameterMap().getNotify_url() + "\"";

		// 服务接口名称， 固定值
		orderInfo += "&service=\"mobile.securitypay.pay\"";

		// 支付类型， 固定值
		orderInfo += "&payment_type=\"1\"";

		// 参数编码， 固定值
		orderInfo += "&_input_charset=\"utf-8\"";

		// Yields partner="…"&seller_id="…"&…&_input_charset="utf-8", with every value wrapped in
		// double quotes and the fields in the order above. do_alipay signs exactly this text, so
		// changing the order or the quoting changes the signature.
		return orderInfo;
	}

	/**
	 * check whether the device has authentication alipay account.
	 * 查询终端设备是否存在支付宝认证账户
	 * 
	 */
	public void checkAlipay() {
		
		// checkAccountIfExist runs on this new thread. Its Boolean result is posted as
		// SDK_CHECK_FLAG, and the handler continues to getAlipayParam.
		Runnable checkRunnable = new Runnable() {
			
			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask payTask = new PayTask(PayActivity.this);
				// 调用查询接口，获取查询结果
				boolean isExist = payTask.checkAccountIfExist();
				
				Message msg = new Message();
				msg.what = SDK_CHECK_FLAG;
				msg.obj = isExist;
				mHandler.sendMessage(msg);
			}
		};
 
		Thread checkThread = new Thread(checkRunnable);
		checkThread.start();
		
	}
	
	/**
	 * Requests WeChat parameters for sn using a body from GetBodyUtils. The reply is handled as
	 * FLAG_GET_WECHATPAY_PARAM_BACK, and code 0 leads to do_wechat_pay.
	 */
	private void getWechatPayParam() {
		String jsonString = GetBodyUtils.getCancelOrderRequestParams(context, sn);
		GetJsonUtils.getJsonString(context, null, Constant.FLAG_GET_WECHATPAY_PARAM_BACK, jsonString, mHandler);
	}
	
	/**
	 * Reached only from SDK_CHECK_FLAG when an account exists. The reply is
	 * FLAG_GET_ALIPAY_PARAM_BACK, and code 0 leads to do_alipay.
	 */
	private void getAlipayParam() {
		String jsonString = GetBodyUtils.getCancelOrderRequestParams(context, sn);
		GetJsonUtils.getJsonString(context, null, Constant.FLAG_GET_ALIPAY_PARAM_BACK, jsonString, mHandler);
	}
	
}

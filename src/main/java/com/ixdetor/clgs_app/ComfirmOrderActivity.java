/*
 * Shows the order-confirmation screen: it asks the server for the pending order, fills the
 * receiver, shipping, payment, coupon, invoice and price views from the reply, and finally posts
 * the order. Every request goes through GetJsonUtils.getJsonString with a flag code, and each
 * reply comes back to mHandler, which switches on that code. The selection fields (receiverId,
 * shippingMethodId, couponId, invoiceTitle, paymentMethodId) are seeded from the first reply.
 * Child screens replace them through onActivityResult, and each change calls recalculate() so the
 * server reprices the order. Submitting runs checkData() and then createOrder(), whose success
 * reply opens the order details or the pay screen and closes this one.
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
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ixdetor.clgs_app.adapter.OrderGoodsListAdapter;
import com.ixdetor.clgs_app.base.BaseActivity;
import com.ixdetor.clgs_app.bean.CommitOrderBean;
import com.ixdetor.clgs_app.bean.CouponCode;
import com.ixdetor.clgs_app.bean.PaymentMethod;
import com.ixdetor.clgs_app.bean.ShippingMethod;
import com.ixdetor.clgs_app.ui.CustomProgressDialog;
import com.ixdetor.clgs_app.ui.CustomTitle;
import com.ixdetor.clgs_app.utils.Base64Utils;
import com.ixdetor.clgs_app.utils.Constant;
import com.ixdetor.clgs_app.utils.GetBodyUtils;
import com.ixdetor.clgs_app.utils.GetJsonUtils;
import com.ixdetor.clgs_app.utils.RSAUtils;
import com.ixdetor.clgs_app.utils.StringUtils;
import com.ixdetor.clgs_app.utils.ViewSetUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 确认订单界面
 *
 */
@ContentView(R.layout.activity_comfirm_order)
public class ComfirmOrderActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.custom_title)
    private CustomTitle customTitle;
    @ViewInject(R.id.change_address)
    private ViewGroup change_address;
    @ViewInject(R.id.select_dispatching)
    private ViewGroup select_dispatching;
    @ViewInject(R.id.coupon)
    private ViewGroup coupon;
    @ViewInject(R.id.invoice_info)
    private ViewGroup invoice_info;
    /**
     * Row for paying from the balance; initOrder hides it when the order reports that the balance
     * cannot be used, and nothing in this class shows it again.
     */
    @ViewInject(R.id.balance_usable)
    private ViewGroup vg_balance_usable;
    @ViewInject(R.id.commit)
    private TextView commit;
    @ViewInject(R.id.goods_listview)
    private ListView goods_listview;
    @ViewInject(R.id.name)
    private ViewGroup vg_name;
    @ViewInject(R.id.name_text)
    private TextView name_text;
    @ViewInject(R.id.phone)
    private ViewGroup vg_phone;
    @ViewInject(R.id.phone_text)
    private TextView phone_text;
    @ViewInject(R.id.address)
    private TextView address_text;
    @ViewInject(R.id.goods_price_text)
    private TextView goods_price_text;
    /**
     * Shown in place of the name, phone and address rows whenever there is no receiver to display,
     * either from the first reply or after the address list is emptied.
     */
    @ViewInject(R.id.no_default)
    private TextView no_default;
    @ViewInject(R.id.express)
    private TextView express;
    @ViewInject(R.id.freight_text)
    private TextView freight_text;
    @ViewInject(R.id.coupon_text)
    private TextView coupon_text;
    @ViewInject(R.id.coupon_num_text)
    private TextView coupon_num_text;
    @ViewInject(R.id.order_amount_text)
    private TextView order_amount_text;
    @ViewInject(R.id.tax_text)
    private TextView tax_text;
    @ViewInject(R.id.vg_tax)
    private ViewGroup vg_tax;
    /**
     * Tax shown inside the invoice section, separate from tax_text in the price summary; a
     * successful recalculation updates both with the same value.
     */
    @ViewInject(R.id.tax)
    private TextView invoice_tax;
    @ViewInject(R.id.vg_invoice)
    private ViewGroup vg_invoice;
    @ViewInject(R.id.invoice_title)
    private TextView invoice_title;
    @ViewInject(R.id.invoice_type)
    private TextView invoice_type;
    @ViewInject(R.id.balance_usable_text)
    private TextView balance_usable_text;
    @ViewInject(R.id.payment_method_text)
    private TextView payment_method_text;
    @ViewInject(R.id.payment_method)
    private ViewGroup vg_payment_method;
    /**
     * Its text is sent as "memo" with the create-order request and is not part of the
     * recalculation request.
     */
    @ViewInject(R.id.liuyan)
    private EditText liuyan;

    /**
     * Used both to parse server replies into beans and to serialize the shipping, payment and
     * coupon lists into JSON strings passed to child screens.
     */
    private Gson gson = new Gson();

    private OrderGoodsListAdapter adapter;
    /**
     * The whole parsed first reply. checkData, recalculate and createOrder read isDelivery(), the
     * cart token and the product amount from it.
     */
    private CommitOrderBean commitOrderBean;
    /**
     * Set only in the success branch of the first reply and null before it; the invoice click uses
     * it as the sign that the order has loaded.
     */
    private CommitOrderBean.Order order;
    /**
     * Backs the goods list; the item click reads the goods id from it by list position.
     */
    private List<CommitOrderBean.Order.OrderItem> orderGoodses;
    /**
     * The three lists below come from the first reply and are used to turn an id returned by a
     * child screen back into a display name.
     */
    private List<PaymentMethod> paymentMethods;
    private List<ShippingMethod> shippingMethods;
    private List<CouponCode> couponCodes;

    /**
     * Shared with mHandler, which stores the login intent here; onClick declares its own local
     * intent instead.
     */
    private Intent intent;
    /**
     * Current selections sent with both the recalculation and create-order requests; each stays
     * null until seeded by the first reply or chosen in a child screen.
     */
    private String receiverId;
    private String shippingMethodId;
    /**
     * Holds the coupon's code, not a separate id: it is matched against CouponCode.getCode() and
     * sent as "couponCode".
     */
    private String couponId;
    /**
     * A null title means no invoice is wanted; the invoice branch of onActivityResult hides the
     * tax and invoice rows in that case.
     */
    private String invoiceTitle;
    /**
     * May hold the literal "balance" instead of a server id, which switches the requests from
     * "paymentMethodId" to a "balance" amount.
     */
    private String paymentMethodId;
    /**
     * These four are filled only from the default receiver in the first reply; the address branch
     * of onActivityResult uses local variables of the same names and leaves these unchanged.
     */
    private String name;
    private String phone;
    private String address;
    private String zipCode;
    /**
     * Copied from the first reply and passed to the payment picker.
     */
    private boolean balance_usable;

    /**
     * 接口返回的重新计算后的数据实体类
     */
    private RecalculateBean recalculateBean;

    /**
     * The order request is started first, and the views are configured and listeners registered
     * afterwards.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
        initView();
        setListener();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        //加载数据，启动耗时任务
        CustomProgressDialog.startProgressDialog(context);
        //拿到网络请求的参数，body值
        String body = GetBodyUtils.getRequestString(context);
        // FLAG_GET_COMMIT_ORDER_BACK is the message code. The reply comes back to mHandler under the same code, where it
        // is parsed into commitOrderBean. No receiver, shipping, coupon or payment choice exists
        // until that reply is handled.
        GetJsonUtils.getJsonString(context, null, Constant.FLAG_GET_COMMIT_ORDER_BACK, body, mHandler);
    }

    /**
     * 初始化控件
     */
    private void initView() {
        customTitle.tvCeter("确认订单");
        customTitle.back.setVisibility(View.VISIBLE);
        // Tapping a goods row opens that goods' page with its id.
        goods_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(context, GoodsActivity.class);
                // orderGoodses and the adapter are set together in the FLAG_GET_COMMIT_ORDER_BACK success branch, so the
                // list has no rows to click before then.
                intent.putExtra("id", orderGoodses.get(position).getGoodsId());
                startActivity(intent);
            }
        });
    }

    /**
     * 设置监听器
     */
    private void setListener() {
        // Registers this activity as the click listener for the back button and every tappable
        // row; onClick then dispatches on the view id.
        ViewSetUtils.setOnClick(this, customTitle.back, change_address, select_dispatching, coupon, invoice_info, vg_balance_usable, commit, vg_payment_method);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // The back case relies on customTitle.back having the id R.id.back.
        switch (v.getId()) {
            case R.id.back://返回按钮，关闭界面
                this.finish();
                break;
            case R.id.change_address://选择收货地址按钮
                intent = new Intent(context, AddressActivity.class);
                // The address screen is opened with type "select"; its picked receiver returns
                // through the FLAG_SELECT_ADDRESS_BACK branch.
                intent.putExtra("type", "select");
                startActivityForResult(intent, Constant.FLAG_SELECT_ADDRESS_BACK);
                break;
            case R.id.select_dispatching://选择配送按钮
                intent = new Intent(context, SelectExpressActivity.class);
                intent.putExtra("shippingMethodId", shippingMethodId);//当前选择的id值
                // Before the FLAG_GET_COMMIT_ORDER_BACK reply, shippingMethods is null and Gson serializes it as the
                // text "null".
                intent.putExtra("shippingMethods", gson.toJson(shippingMethods));//选择的配送方式集合的Json数据
                startActivityForResult(intent, Constant.FLAG_SELECT_EXPRESS_BACK);
                break;
            case R.id.payment_method://支付方式按钮
                intent = new Intent(context, SelectPaymentMethodActivity.class);
                intent.putExtra("paymentMethodId", paymentMethodId);
                // The payment picker gets the current id, every payment method as JSON, and
                // whether the balance may be offered.
                intent.putExtra("paymentMethods", gson.toJson(paymentMethods));//所有支付方式集合的Json值
                intent.putExtra("balance_usable", balance_usable);
                startActivityForResult(intent, Constant.FLAG_SELECT_PAYMENT_METHOD_BACK);
                break;
            case R.id.invoice_info://选择发票信息按钮
                intent = new Intent(context, SetInvoiceActivity.class);
                // "index" is 1 when no invoice title has been set yet and 0 when one exists.
                if (invoiceTitle == null) {
                    intent.putExtra("index", 1);
                } else {
                    intent.putExtra("index", 0);
                }
                // The tax rate and amount come with the order, so the tap does nothing until the
                // FLAG_GET_COMMIT_ORDER_BACK reply has brought one.
                if (order == null) {
                    break;
                }
                intent.putExtra("rate", commitOrderBean.getTaxRate());//获取税率
                intent.putExtra("title", invoiceTitle);//获取发票抬头
                intent.putExtra("amount", commitOrderBean.getOrder().getProductAmount());//商品金额
                startActivityForResult(intent, Constant.FLAG_CHANGE_INVOICE_BACK);
                break;
            case R.id.coupon://选择优惠券按钮
                intent = new Intent(context, UseCouponActivity.class);
                // The coupon list is passed as JSON along with the currently chosen code.
                intent.putExtra("couponCodes", gson.toJson(couponCodes));
                intent.putExtra("couponId", couponId);
                startActivityForResult(intent, Constant.FLAG_USE_COUPON_BACK);
                break;
            case R.id.commit://提交订单
                // recalculate() only posts a request, and its reply arrives later under FLAG_GET_RECALCULATE_ORDER_BACK.
                // checkData() and createOrder() run at once on the current field values, not on
                // the recalculated result.
                recalculate();//提交订单之前先重新计算费用
                if (checkData()) {
                    createOrder();
                }
                break;

            default:
                break;
        }
    }

    /**
     * 提交订单前检查用户数据填写是否完成
     *
     * @return
     */
    private boolean checkData() {
        // Checks run in a fixed order and stop at the first failure with one toast: receiver, then
        // shipping only for delivery orders, then payment. A receiver is required even when
        // isDelivery() is false. Example: receiverId "" on any order gives "请填写收货地址" and false
        // without looking further.
        if (receiverId == null || receiverId.equals("")) {//收件人
            showToast("请填写收货地址");
            return false;
        } else if (commitOrderBean.isDelivery() && shippingMethodId == null) {//判断是否配送
            showToast("请选择快递");
            return false;
        } else if (paymentMethodId == null || "".equals(paymentMethodId)) {//判断支付方式
            showToast("请选择付款方式");
            return false;
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Branches are keyed on resultCode, not requestCode. Each child screen must set its result
        // with the same code used here, for example FLAG_SELECT_ADDRESS_BACK for the address picker.
        switch (resultCode) {
            //添加或编辑收货地址后回调
            case Constant.FLAG_SET_ADDRESS_BACK:
                // A count of 0 from the address screen means no addresses remain, so the receiver
                // rows are hidden; receiverId itself is not changed here.
                int address_length = data.getIntExtra("address_length", 0);
                if (address_length == 0) {
                    no_default.setVisibility(View.VISIBLE);
                    ViewSetUtils.setViewVisible(View.GONE, vg_name, vg_phone, address_text);
                }
                break;
            //选择配送方式回调
            case Constant.FLAG_SELECT_EXPRESS_BACK:
                // The stored id is overwritten even when the child returns null or an empty
                // string; only a non-empty id updates the label and reprices.
                shippingMethodId = data.getStringExtra("shippingMethodId");
                if (shippingMethodId != null && !shippingMethodId.equals("")) {
                    ShippingMethod shippingMethod;
                    // Linear search by id for the display name; if nothing matches, the label
                    // keeps its old text but the recalculation still runs.
                    for (int i = 0; i < shippingMethods.size(); i++) {
                        shippingMethod = shippingMethods.get(i);
                        if (shippingMethod.getId().equals(shippingMethodId)) {
                            express.setText(shippingMethod.getName());
                            break;
                        }
                    }
                    recalculate();//选择配送后重新计算费用
                }
                break;
            //设置发票信息回调
            case Constant.FLAG_CHANGE_INVOICE_BACK:
                invoiceTitle = data.getStringExtra("title");
                int state;
                // A non-null title shows the tax, invoice and title rows and labels the type as
                // paper invoice; null hides them and labels it as no invoice.
                if (invoiceTitle != null) {
                    invoice_title.setText(invoiceTitle);
                    state = View.VISIBLE;
                    invoice_type.setText("纸质发票");
                } else {
                    state = View.GONE;
                    invoice_type.setText("不开发票");
                }
                ViewSetUtils.setViewVisible(state, vg_tax, vg_invoice, invoice_title);
                recalculate();//选择发票后重新计算费用
                break;
            //使用优惠券回调
            case Constant.FLAG_USE_COUPON_BACK:
                // A null result keeps the null and skips both the label update and the
                // recalculation.
                couponId = data.getStringExtra("couponId");
                if (couponId != null) {
                    // Matched on getCode(), so couponId must be the code the coupon screen
                    // returned.
                    for (int i = 0; i < couponCodes.size(); i++) {
                        if (couponCodes.get(i).getCode().equals(couponId)) {
                            coupon_text.setText(couponCodes.get(i).getName());
                            break;
                        }
                    }
                    recalculate();//选择优惠券后重新计算费用
                }
                break;
            //选择收货地址回调
            case Constant.FLAG_SELECT_ADDRESS_BACK:
                String name = data.getStringExtra("name");
                String phone = data.getStringExtra("phone");
                String address = data.getStringExtra("address");
                // receiverId is taken before the null check, so it is replaced even when no name
                // comes back.
                receiverId = data.getStringExtra("receiverId");
                if (name != null) {
                    name_text.setText(name);
                    phone_text.setText(phone);
                    address_text.setText(address);
                    no_default.setVisibility(View.GONE);
                    ViewSetUtils.setViewVisible(View.VISIBLE, vg_name, vg_phone, address_text);
                    recalculate();//选择收货地址后重新计算费用
                }
                break;
            //选择支付方式回调
            case Constant.FLAG_SELECT_PAYMENT_METHOD_BACK:
                paymentMethodId = data.getStringExtra("paymentMethodId");
                if (paymentMethodId != null && !paymentMethodId.equals("")) {
                    // "balance" is not in paymentMethods, so it gets a fixed label instead of a
                    // lookup.
                    if (!"balance".equals(paymentMethodId)) {
                        PaymentMethod paymentMethod;
                        for (int i = 0; i < paymentMethods.size(); i++) {
                            paymentMethod = paymentMethods.get(i);
                            if (paymentMethod.getId().equals(paymentMethodId)) {
                                payment_method_text.setText(paymentMethod.getName());
                                break;
                            }
                        }
                    } else {
                        payment_method_text.setText("余额付款");
                    }
                    recalculate();//选择支付方式后重新计算费用
                }
                break;
        }
    }

    /**
     * 初始化订单
     *
     * @param order
     */
    private void initOrder(CommitOrderBean.Order order) {
        //产品总价
        goods_price_text.setText("¥" + StringUtils.stringToDoubleTod2(order.getProductAmount()));
        //运费
        freight_text.setText("¥" + StringUtils.stringToDoubleTod2(order.getFreight()));
        //税款
        tax_text.setText("¥" + StringUtils.stringToDoubleTod2(order.getTax()));
        //优惠券减免
        coupon_num_text.setText("- ¥" + StringUtils.stringToDoubleTod2(order.getCouponDiscount()));
        //最终金额
        order_amount_text.setText(StringUtils.stringToDoubleTod2(order.getOrderAmount()));
        // Only hides the row; a usable balance leaves it in whatever state the layout gave it.
        if (!order.isBalanceUsable()) {
            vg_balance_usable.setVisibility(View.GONE);
        }
    }

    /**
     * 下单前需要重新计算一次价格
     */
    private void recalculate() {
        //拿到本地保留的参数，参数值
        String userid = sp.getString("userid", "");
        String timestamp = sp.getString("timestamp", "");
        try {
            //创建存放参数值的Json类
            JSONObject json_receiver = new JSONObject();
            json_receiver.put("userid", userid);
            json_receiver.put("timestamp", timestamp);
            json_receiver.put("receiverId", receiverId);
            json_receiver.put("shippingMethodId", shippingMethodId);
            json_receiver.put("couponCode", couponId);
            json_receiver.put("invoiceTitle", invoiceTitle);
            // With balance payment the request carries "balance" equal to the order's product
            // amount and no "paymentMethodId". For example, a product amount of "120" and
            // paymentMethodId "balance" sends balance "120"; any other id is sent as
            // paymentMethodId.
            if ("balance".equals(paymentMethodId)) {
                json_receiver.put("balance", commitOrderBean.getOrder().getProductAmount());
            } else {
                json_receiver.put("paymentMethodId", paymentMethodId);
            }
            //拿到请求的body值
            String body = GetBodyUtils.getRequestBody(context);
            json_receiver.put("body", body);
            //重新计算中
            CustomProgressDialog.startProgressDialog(context);
            // Each call opens a progress dialog, which the FLAG_GET_RECALCULATE_ORDER_BACK branch of mHandler closes.
            GetJsonUtils.getJsonString(context, null, Constant.FLAG_GET_RECALCULATE_ORDER_BACK, json_receiver.toString(), mHandler);
        } catch (Exception e) {
            showToast("重新计算订单参数出错");
            e.printStackTrace();
        }
    }

    /**
     * 创建订单
     */
    private void createOrder() {
        // The stored publicKey is used below to encrypt the credentials block.
        String userid = sp.getString("userid", "");
        String timestamp = sp.getString("timestamp", "");
        String token = sp.getString("token", "");
        String publicKen = sp.getString("publicKey", "");
        // Re-checks the delivery fields even after checkData has passed, and shows a general "fill
        // in everything" toast instead of sending.
        if (commitOrderBean.isDelivery() && (receiverId == null || shippingMethodId == null)) {
            showToast("请将信息填写完整");
        } else {
            try {
                JSONObject json = new JSONObject();
                json.put("userid", userid);
                json.put("token", token);
                json.put("cartToken", commitOrderBean.getCartToken());
                // userid, token and the cart token from the first reply are put in a JSON object,
                // encrypted with RSAUtils using the stored public key, and Base64-encoded to form
                // "body".
                String body = Base64Utils.encode(RSAUtils.encrypt(publicKen, json.toString().getBytes()));
                JSONObject json_receiver = new JSONObject();
                json_receiver.put("userid", userid);
                json_receiver.put("timestamp", timestamp);
                json_receiver.put("receiverId", receiverId);
                json_receiver.put("shippingMethodId", shippingMethodId);
                json_receiver.put("couponCode", couponId);
                json_receiver.put("invoiceTitle", invoiceTitle);
                json_receiver.put("body", body);
                json_receiver.put("memo", liuyan.getText().toString());
                // Same payment rule as in recalculate: balance payment sends the product amount as
                // "balance", otherwise the id is sent.
                if ("balance".equals(paymentMethodId)) {
                    json_receiver.put("balance", commitOrderBean.getOrder().getProductAmount());
                } else {
                    json_receiver.put("paymentMethodId", paymentMethodId);
                }
                // The dialog opened here is closed by the FLAG_GET_CREATE_ORDER_BACK branch, or by
                // the REQUEST_ERROR branch on a network failure.
                CustomProgressDialog.startProgressDialog(context);
                GetJsonUtils.getJsonString(context, null, Constant.FLAG_GET_CREATE_ORDER_BACK, json_receiver.toString(), mHandler);
            } catch (Exception e) {
                showToast("创建订单参数出错");
                e.printStackTrace();
            }
        }
    }


    /**
     * 网络返回结果接收
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Dispatches on msg.what, which is the flag passed to getJsonString, and reads the
            // reply text from msg.obj.
            switch (msg.what) {
                //初始化订单接口网络返回
                case Constant.FLAG_GET_COMMIT_ORDER_BACK:
                    //加载数据完成，停止耗时任务
                    CustomProgressDialog.stopProgressDialog();
                    String json = msg.obj.toString();
                    //解析数据
                    commitOrderBean = gson.fromJson(json, CommitOrderBean.class);
                    Log.e("test", "提交订单返回  " + json);
                    // A missing responseCode ends handling here, with the dialog already closed
                    // and nothing shown.
                    if (commitOrderBean.getResponseCode() != null) {
                        int responseCode = Integer.parseInt(commitOrderBean.getResponseCode());
                        // Codes 0, 4, 8, 12 and 16 are handled; any other code is ignored
                        // silently.
                        switch (responseCode) {
                            //网络获取数据成功
                            case 0:
                                //判断商品是否需要配送
                                if (commitOrderBean.isDelivery()) {
                                    /**
                                     * 判断默认收货地址非空
                                     * 有默认收货地址，则在此初始化值，没有的话，与之相关的界面隐藏，提示添加地址
                                     */
                                    if (commitOrderBean.getDefaultReceiver() != null) {
                                        name = commitOrderBean.getDefaultReceiver().getConsignee();
                                        phone = commitOrderBean.getDefaultReceiver().getPhone();
                                        // The shown address is the area name followed directly by
                                        // the street address, with " 邮编:" and the zip code
                                        // appended only when the zip code is non-empty. For
                                        // example, area "A", address "B" and zip "100000" show "AB
                                        // 邮编:100000".
                                        address = commitOrderBean.getDefaultReceiver().getAreaName()
                                                + (commitOrderBean.getDefaultReceiver().getAddress());
                                        zipCode = commitOrderBean.getDefaultReceiver().getZipCode();
                                        name_text.setText(name);
                                        phone_text.setText(phone);
                                        receiverId = commitOrderBean.getDefaultReceiver().getId();
                                        if (zipCode != null && !zipCode.equals("")) {
                                            address_text.setText(address + " 邮编:" + zipCode);
                                        } else {
                                            address_text.setText(address);
                                        }
                                    } else {
                                        no_default.setVisibility(View.VISIBLE);
                                        ViewSetUtils.setViewVisible(View.GONE, vg_name, vg_phone, address_text);
                                    }
                                    // The first shipping method is preselected; with an empty or
                                    // null list shippingMethodId stays null, which checkData then
                                    // rejects for delivery orders.
                                    if (commitOrderBean.getShippingMethods() != null && commitOrderBean.getShippingMethods().size() != 0) {
                                        shippingMethodId = commitOrderBean.getShippingMethods().get(0).getId();
                                        express.setText(commitOrderBean.getShippingMethods().get(0).getName());
                                    }
                                } else {
                                    /**
                                     * 隐藏选择配送、收货地址、联系人、联系电话
                                     */
                                    ViewSetUtils.setViewVisible(View.GONE, select_dispatching, vg_name, vg_phone, address_text);
                                }
                                //设置默认支付方式
                                if (commitOrderBean.getPaymentMethods() != null && commitOrderBean.getPaymentMethods().size() != 0) {
                                    // The first payment method is preselected in the same way; an
                                    // empty list leaves paymentMethodId null until the user picks
                                    // one.
                                    paymentMethodId = commitOrderBean.getPaymentMethods().get(0).getId();
                                    payment_method_text.setText(commitOrderBean.getPaymentMethods().get(0).getName());
                                }
                                //获取优惠券集合，如果无优惠券，则隐藏选择优惠券的界面
                                if (commitOrderBean.getCouponCodes() == null || commitOrderBean.getCouponCodes().size() == 0) {
                                    coupon.setVisibility(View.GONE);
                                }
                                //订单实体类
                                order = commitOrderBean.getOrder();
                                //商品列表
                                orderGoodses = order.getOrderItems();
                                adapter = new OrderGoodsListAdapter(context, orderGoodses, R.layout.item_order_goodslist);
                                goods_listview.setAdapter(adapter);
                                paymentMethods = commitOrderBean.getPaymentMethods();
                                shippingMethods = commitOrderBean.getShippingMethods();
                                couponCodes = commitOrderBean.getCouponCodes();
                                //发票中税款
                                invoice_tax.setText("¥" + order.getTax());
                                // Copies the top-level balance flag into the order so initOrder's
                                // isBalanceUsable() check uses the reply's top-level value.
                                order.setBalanceUsable(commitOrderBean.isBalanceUsable());
                                // Passed to the payment picker, which then offers the balance.
                                balance_usable = commitOrderBean.isBalanceUsable();
                                //初始化订单
                                initOrder(order);
                                break;
                            //显示返回的错误原因
                            case 4:
                            case 8:
                                showToast(commitOrderBean.getReason());
                                break;
                            //需要重新登录
                            case 12:
                                // The login screen is started with request code 1;
                                // onActivityResult switches on resultCode only.
                                intent = new Intent(context, LoginActivity.class);
                                intent.putExtra("from", "comfirmOrder");
                                startActivityForResult(intent, 1);
                                break;
                            //系统繁忙
                            case 16:
                                showToast(Constant.SYSTEM_BUSY);
                                break;
                        }
                    }
                    break;

                //网络错误
                case Constant.REQUEST_ERROR:
                    //加载数据完成，停止耗时任务
                    CustomProgressDialog.stopProgressDialog();
                    showToast(Constant.NETWORK_ERROR_MSG);
                    break;

                //提交订单网络返回
                case Constant.FLAG_GET_CREATE_ORDER_BACK:
                    CustomProgressDialog.stopProgressDialog();
                    String json_info = msg.obj.toString();
                    try {
                        JSONObject jsonObject = new JSONObject(json_info);
                        // getString throws JSONException when "responseCode" or, on success, "sn"
                        // is missing; the catch below only prints the stack trace.
                        if (jsonObject.getString("responseCode") != null && !"".equals(jsonObject.getString("responseCode"))) {
                            int responseCode = Integer.parseInt(jsonObject.getString("responseCode"));
                            switch (responseCode) {
                                case 0:
                                    // Balance payment goes straight to the order details, any
                                    // other method to the pay screen; both get the new order's
                                    // "sn", and this screen is finished.
                                    if ("balance".equals(paymentMethodId)) {
                                        intent = new Intent(context, OrderDetialsActivity.class);
                                    } else {
                                        intent = new Intent(context, PayActivity.class);
                                    }
                                    intent.putExtra("sn", jsonObject.getString("sn"));
                                    startActivity(intent);
                                    ComfirmOrderActivity.this.finish();
                                    break;
                                //显示返回的错误原因
                                case 4:
                                case 8:
                                    // optString returns an empty string when "reason" is absent,
                                    // so the toast is blank.
                                    showToast(jsonObject.optString("reason"));
                                    break;
                                //需要重新登录
                                case 12:
                                    intent = new Intent(context, LoginActivity.class);
                                    intent.putExtra("from", "comfirmOrder");
                                    startActivityForResult(intent, 1);
                                    break;
                                //系统繁忙
                                case 16:
                                    showToast(Constant.SYSTEM_BUSY);
                                    break;
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;

                //重新计算订单
                case Constant.FLAG_GET_RECALCULATE_ORDER_BACK:
                    CustomProgressDialog.stopProgressDialog();
                    String json_recalculate = msg.obj.toString();
                    // Parsed into recalculateBean, which only this branch reads.
                    recalculateBean = gson.fromJson(json_recalculate, RecalculateBean.class);
                    if (recalculateBean.getResponseCode() != null) {
                        int responseCode = Integer.parseInt(recalculateBean.getResponseCode());
                        switch (responseCode) {
                            case 0:
                                //商品总价
                                goods_price_text.setText("¥" + StringUtils.stringToDoubleTod2(recalculateBean.getProductAmount()));
                                freight_text.setText("¥" + StringUtils.stringToDoubleTod2(recalculateBean.getFreight()));
                                invoice_tax.setText("¥" + StringUtils.stringToDoubleTod2(recalculateBean.getTax()));
                                tax_text.setText("¥" + StringUtils.stringToDoubleTod2(recalculateBean.getTax()));
                                coupon_num_text.setText("- ¥" + StringUtils.stringToDoubleTod2(recalculateBean.getCouponDiscount()));
                                order_amount_text.setText(StringUtils.stringToDoubleTod2(recalculateBean.getPayableAmount()));
                                break;
                            //显示返回的错误原因
                            case 4:
                            case 8:
                                // On an error code the previous prices stay on screen.
                                showToast(recalculateBean.getReason());
                                break;
                            //需要重新登录
                            case 12:
                                intent = new Intent(context, LoginActivity.class);
                                intent.putExtra("from", "comfirmOrder");
                                startActivityForResult(intent, 1);
                                break;
                            //系统繁忙
                            case 16:
                                showToast(Constant.SYSTEM_BUSY);
                                break;
                        }
                    }
                    break;
            }
        }
    };

}

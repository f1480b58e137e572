/*
 * Shows the signed-in user's shopping cart: it loads the items from the server, lets the user
 * change quantities, delete one row, delete a ticked selection or clear everything, and shows a
 * grid of suggested goods when the cart is empty. Each request is built from stored preferences
 * and sent through GetJsonUtils with a flag, and mHandler switches on that flag to apply the reply
 * to the views. The adapter rows, the click handler and the reply handler share the same state:
 * cartList, the selectedIndex positions, the isEdit and isSelectAll modes, and the isDataChange
 * flag that gates recalculating the total. Quantity edits change the local row first and send the
 * request afterwards, while deletions remove rows only once the server's reply arrives.
 */
package com.ixdetor.clgs_app.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ixdetor.clgs_app.ComfirmOrderActivity;
import com.ixdetor.clgs_app.GoodsActivity;
import com.ixdetor.clgs_app.LoginActivity;
import com.ixdetor.clgs_app.R;
import com.ixdetor.clgs_app.adapter.MyAdapter;
import com.ixdetor.clgs_app.adapter.MyViewHolder;
import com.ixdetor.clgs_app.base.BaseFragment;
import com.ixdetor.clgs_app.bean.CartListBean;
import com.ixdetor.clgs_app.bean.CartListBean.CartItem;
import com.ixdetor.clgs_app.bean.GoodsMightLike;
import com.ixdetor.clgs_app.bean.HomePageBean;
import com.ixdetor.clgs_app.ui.ComfirmDialog;
import com.ixdetor.clgs_app.ui.CustomProgressDialog;
import com.ixdetor.clgs_app.ui.CustomTitle;
import com.ixdetor.clgs_app.utils.Base64Utils;
import com.ixdetor.clgs_app.utils.Constant;
import com.ixdetor.clgs_app.utils.DensityUtils;
import com.ixdetor.clgs_app.utils.GetBodyUtils;
import com.ixdetor.clgs_app.utils.GetJsonUtils;
import com.ixdetor.clgs_app.utils.RSAUtils;
import com.ixdetor.clgs_app.utils.StringUtils;
import com.ixdetor.clgs_app.utils.ViewSetUtils;
import com.ixdetor.clgs_app.utils.Xutils_BitmapUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @描述：购物车
 * @文件名: CartFragment
 */
public class CartFragment extends BaseFragment implements OnClickListener {

    @ViewInject(R.id.custom_title)
    private CustomTitle customTitle;

    @ViewInject(R.id.cart_listview)
    private ListView cart_listview;

    @ViewInject(R.id.total1)
    private TextView tv_total1;

    @ViewInject(R.id.total2)
    private TextView tv_total2;

    /**
     * Tapping this area toggles select-all; it is visible only while edit mode is on.
     */
    @ViewInject(R.id.select_all)
    private ViewGroup select_all;

    /**
     * This button checks out while isEdit is false and deletes while it is true; its text is
     * switched to match each time the mode changes.
     */
    @ViewInject(R.id.settlement)
    private TextView settlement;

    /**
     * The bottom bar with the totals and this button is hidden whenever the cart holds no items.
     */
    @ViewInject(R.id.checkout)
    private ViewGroup checkout;

    @ViewInject(R.id.select_all_image)
    private ImageView select_all_image;

    /**
     * Filled with suggested goods from the FLAG_GET_EMPTY_CART_BACK reply; its item clicks read
     * from goodsMightLike.
     */
    @ViewInject(R.id.no_cart)
    private GridView no_cart;

    /**
     * Shown in place of the checkout bar whenever cartList is empty.
     */
    @ViewInject(R.id.empty_cart)
    private ViewGroup empty_cart;

    @ViewInject(R.id.back_home)
    private TextView back_home;


    /**
     * A new adapter is created each time a cart reply succeeds, and it wraps cartList itself
     * rather than a copy of it.
     */
    private CartGoodsListAdapter adapter;

    /**
     * Becomes true only through the select-all toggle; unticking any single row, or finishing a
     * delete, sets it back to false.
     */
    private boolean isSelectAll = false;

    /**
     * Formats every amount with exactly two decimals and at least one whole digit, e.g. 12.5
     * becomes "12.50" and 0.5 becomes "0.50".
     */
    private DecimalFormat df = new DecimalFormat("######0.00");

    /**
     * The sum of quantity times price over cartList, rebuilt only inside calculateTotal.
     */
    private double total = 0.0;

    /**
     * A one-shot gate: callers set it to true before calling calculateTotal, which recomputes only
     * when it is set and then clears it.
     */
    private boolean isDataChange = false;

    /**
     * Decides whether rows show their delete icon, whether row taps select the row or open the
     * goods, and what the settlement button does.
     */
    private boolean isEdit = false;

    /**
     * Holds positions in cartList, not item ids, so every removal of a row must also drop or shift
     * these values to stay aligned.
     */
    private List<Integer> selectedIndex = new ArrayList<Integer>();

    //购物车数据
    private CartListBean cartListBean;

    /**
     * The same list object the adapter shows, so removing from it and calling notifyDataSetChanged
     * is enough to update the rows.
     */
    private List<CartListBean.CartItem> cartList;

    private Gson gson = new Gson();

    //请求参数
    private String requestString;

    //删除第几条
    private int delete_index = -1;

    //是否批量删除
    private boolean isMultipeDelete = false;

    /**
     * Null until the first suggestions reply arrives.
     */
    private GoodsMightLike goodsMightLike;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With no parent passed in, the layout_* attributes on the root of fragment_cart are not
        // applied against a container.
        return inflater.inflate(R.layout.fragment_cart, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binds the annotated fields to views in this layout; onStart depends on them, so it must
        // run first.
        ViewUtils.inject(this, view);
    }

    @Override
    public void onStart() {
        // Runs on every start of the fragment, so the cart is fetched from the server again each
        // time, e.g. after returning from login or checkout.
        initData();
        initView();
        setListener();
        super.onStart();
    }

    private void initData() {
        // Null here means building the JSON threw, in which case no request is sent and only a
        // toast appears.
        requestString = getRequestParams();
        if (requestString != null) {
            CustomProgressDialog.startProgressDialog(context);
            // FLAG_GET_CART_BACK is both the request code and the msg.what under which mHandler receives the
            // reply. The same pairing holds for FLAG_CHANGE_CART_BACK, FLAG_DELETE_CART_BACK, FLAG_CLEAR_CART_BACK and FLAG_GET_EMPTY_CART_BACK.
            GetJsonUtils.getJsonString(context, null, Constant.FLAG_GET_CART_BACK, requestString, mHandler);
        } else {
            showToast("购物车请求参数异常");
        }
    }

    private void initView() {
        customTitle.tvCeter("购物车");
        customTitle.tvRight("编辑");
        // adapter is null until the first FLAG_GET_CART_BACK reply, so the list stays empty until the handler
        // builds and sets an adapter.
        cart_listview.setAdapter(adapter);
        // Until the first cart reply arrives, total is 0.0, so both labels read 0.00.
        setTotalText();
    }

    private void setListener() {
        // The onClick method below handles all four of these views, telling them apart by view id.
        ViewSetUtils.setOnClick(this, customTitle.tv_right, settlement, select_all, back_home);

        no_cart.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(context, GoodsActivity.class);
                // The position indexes the same goods list that the grid's adapter was built from.
                intent.putExtra("id", goodsMightLike.getGoods().get(position).getId());
                startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_home:
                context.initTab(0);
                break;
            case R.id.select_all:
                // The image is chosen from the value before the flip: if everything was selected,
                // it goes back to the unselected icon.
                if (isSelectAll) {
                    select_all_image.setImageResource(R.drawable.select);
                } else {
                    select_all_image.setImageResource(R.drawable.selected);
                }
                isSelectAll = !isSelectAll;
                // Select-all ticks every row, so unticking one afterwards leaves the others selected.
                selectedIndex.clear();
                // The loop tests isSelectAll, so turning select-all off leaves selectedIndex
                // empty. cartList is non-null here because select_all is visible only in edit
                // mode, and edit mode refuses to start on an empty or unloaded cart.
                for (int i = 0; isSelectAll && i < cartList.size(); i++) {
                    selectedIndex.add(i);
                }
                // Only rows already on screen are updated here; rows bound later take their tick
                // from selectedIndex in convert.
                hideOrshowSelect();
                break;
            case R.id.settlement://结算或者删除
                if (isEdit) {
                    // With everything selected, the whole cart is cleared through the FLAG_CLEAR_CART_BACK request
                    // instead of deleting ids one by one.
                    if (isSelectAll) {//删除
                        // Clearing the whole cart builds its request with
                        // GetBodyUtils.getRequestString, not with getDeleteParams, so no item ids
                        // are sent.
                        requestString = GetBodyUtils.getRequestString(context);
                        CustomProgressDialog.startProgressDialog(context);
                        GetJsonUtils.getJsonString(context, null, Constant.FLAG_CLEAR_CART_BACK,
                                requestString, mHandler);
                    } else {
                        // 按索引升序排序
                        Collections.sort(selectedIndex, new Comparator<Integer>() {
                            @Override
                            public int compare(Integer lhs, Integer rhs) {
                                // Orders positions ascending, e.g. [3, 0, 2] becomes [0, 2, 3].
                                return lhs >= rhs ? 1 : -1;
                            }
                        });
                        List<String> seleteds = new ArrayList<String>();
                        // selectedIndex was just sorted ascending, so walking it backwards
                        // collects the ids from the last selected row to the first. The FLAG_DELETE_CART_BACK reply
                        // handler walks the same list in the same direction to drop those rows
                        // locally.
                        for (int i = selectedIndex.size() - 1; i >= 0; i--) {
                            //从后往前取出选中项的id
                            seleteds.add(cartList.get(selectedIndex.get(i)).getId());
                        }
                        // If the parameters cannot be built, nothing is sent and the selection
                        // stays as it is.
                        requestString = getDeleteParams(seleteds);
                        if (requestString != null) {
                            // This flag tells the FLAG_DELETE_CART_BACK reply to remove every
                            // position in selectedIndex instead of delete_index.
                            isMultipeDelete = true;
                            GetJsonUtils.getJsonString(context, null, Constant.FLAG_DELETE_CART_BACK,
                                    requestString, mHandler);
                        }

                    }
                } else {//去结算
                    // Checkout is allowed only with items in the cart; no cart data is put on the
                    // intent.
                    if (cartList == null || cartList.size() == 0) {
                        showToast("您的购物车里还没有商品哦！");
                    } else {
                        Intent intent = new Intent(context, ComfirmOrderActivity.class);
                        startActivity(intent);
                    }
                }
                break;
            case R.id.tv_right:
                // Leaving edit mode drops the selection and hides the ticks on the visible rows.
                if (isEdit) {
                    isSelectAll = false;
                    hideOrshowSelect();
                    customTitle.tvRight("编辑");
                    select_all.setVisibility(View.INVISIBLE);
                    select_all_image.setVisibility(View.INVISIBLE);
                    selectedIndex.clear();
                    settlement.setText("去结算");
                } else {
                    // Entering edit mode is refused while no cart has loaded or it has no items.
                    if (cartList == null || cartList.size() == 0) {
                        showToast("亲,您的购物车里面还没有商品哦!");
                        return;
                    }
                    customTitle.tvRight("完成");
                    select_all.setVisibility(View.VISIBLE);
                    select_all_image.setVisibility(View.VISIBLE);
                    settlement.setText("删除");
                }
                // The flag is flipped after the labels are set, so showOrHideDelete reads the new
                // mode.
                isEdit = !isEdit;
                showOrHideDelete();
                break;

            default:
                break;
        }
    }

    // 计算底部的价格
    private void calculateTotal() {
        // When nothing set the flag, the total shown stays as it was, e.g. after a minus tap at
        // quantity 1.
        if (isDataChange) {
            total = 0.0;
            if (cartList != null) {
                for (int i = 0; i < cartList.size(); i++) {
                    CartListBean.CartItem cartItem = cartList.get(i);
                    // Worked example: quantity "3" with price "12.50" adds 37.5, so a single such
                    // row shows 37.50. A quantity or price that is not numeric throws
                    // NumberFormatException out of this method.
                    double d = Integer.parseInt(cartItem.getQuantity())
                            * Double.parseDouble(cartItem.getPrice());
                    total += d;
                }
            }
            setTotalText();
            isDataChange = false;
        }
    }

    private void setTotalText() {
        // Both labels show the same amount, e.g. "合计:37.50" and "￥ 37.50".
        tv_total1.setText("合计:" + df.format(total));
        tv_total2.setText("￥ " + df.format(total));
    }

    // 是否显示删除
    private void showOrHideDelete() {
        // Reads isEdit after onClick has already flipped it.
        int visible = isEdit ? View.VISIBLE : View.INVISIBLE;
        // 只遍历当前已创建的行; convert sets each row bound later.
        for (int i = 0; i < cart_listview.getChildCount(); i++) {
            View itemView = cart_listview.getChildAt(i);
            ImageView delete = (ImageView) itemView.findViewById(R.id.delete);
            delete.setVisibility(visible);
        }
    }

    // 是否显示选择框
    private void hideOrshowSelect() {
        // The tick on each attached row follows isSelectAll alone: all shown when it is on, all
        // hidden when it is off.
        int visible = isSelectAll ? View.VISIBLE : View.INVISIBLE;
        // 只遍历当前已创建的行
        for (int i = 0; i < cart_listview.getChildCount(); i++) {
            View itemView = cart_listview.getChildAt(i);
            ImageView select_image = (ImageView) itemView.findViewById(R.id.select_image);
            select_image.setVisibility(visible);
        }
    }

    /**
     * 获取购物车列表的请求参数
     *
     * @return 请求参数, 出错时为null
     */
    private String getRequestParams() {
        // Stays null when any step below throws; initData tests for that.
        String params = null;
        try {
            JSONObject jsonObject = new JSONObject();
            // A value missing from the stored preferences is sent as an empty string.
            jsonObject.put("userid", sp.getString("userid", ""));
            jsonObject.put("timestamp", sp.getString("timestamp", ""));
            // The fetch request sends the body from GetBodyUtils as it is, whereas the change and
            // delete requests encrypt theirs.
            jsonObject.put("body", GetBodyUtils.getRequestBody(context));

            params = jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return params;
    }

    /**
     * 购物车中加减数量的请求参数
     *
     * @param cartItemId 购物车条目id
     * @param quantity   新的数量
     * @return 请求参数, 出错时为null
     */
    private String getChangeNumParams(String cartItemId, String quantity) {
        // Null is returned when anything below throws, including the encryption; every caller then
        // restores the quantity it had already changed.
        String params = null;

        try {
            JSONObject requestObject = new JSONObject();
            String userid = sp.getString("userid", "");
            String token = sp.getString("token", "");
            String publicKey = sp.getString("publicKey", "");
            requestObject.put("userid", userid);
            requestObject.put("token", token);
            requestObject.put("cartItemId", cartItemId);
            requestObject.put("quantity", quantity);

            //加密body
            byte[] encryptByte = RSAUtils.encrypt(publicKey, requestObject.toString().getBytes());
            String body = Base64Utils.encode(encryptByte);

            //必须字段-userid,timestamp,body
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("userid", sp.getString("userid", ""));
            jsonObject.put("timestamp", sp.getString("timestamp", ""));
            jsonObject.put("body", body);

            params = jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return params;
    }

    /**
     * 删除购物车
     *
     * @param cartItemIds 要删除的购物车条目id
     * @return 请求参数, 出错时为null
     */
    private String getDeleteParams(List<String> cartItemIds) {
        // Built the same way as getChangeNumParams, except the encrypted inner object carries a
        // list of cart item ids.
        String params = null;
        try {
            JSONObject requestObject = new JSONObject();
            String userid = sp.getString("userid", "");
            String token = sp.getString("token", "");
            String publicKey = sp.getString("publicKey", "");
            requestObject.put("userid", userid);
            requestObject.put("token", token);
            requestObject.put("cartItemIds", cartItemIds);
            //加密body
            byte[] encryptByte = RSAUtils.encrypt(publicKey, requestObject.toString().getBytes());
            String body = Base64Utils.encode(encryptByte);

            //必须字段-userid,timestamp,body
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("userid", sp.getString("userid", ""));
            jsonObject.put("timestamp", sp.getString("timestamp", ""));
            jsonObject.put("body", body);

            params = jsonObject.toString();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return params;
    }

    /**
     * Whether the server refused a cart edit (FLAG_CHANGE_CART_BACK) or delete (FLAG_DELETE_CART_BACK): a responseCode other than 0.
     * Then its reason (4, 8) or the busy message shows and the cart is loaded again, so the list
     * and the total show what the server holds; for 12 that reply opens login.
     */
    private boolean refused(String jsonString) {
        try {
            JSONObject json = new JSONObject(jsonString);
            // A reply with no responseCode counts as code "0", that is, accepted.
            String code = json.optString("responseCode", "0");
            if ("0".equals(code)) {
                return false;
            }
            if (!"12".equals(code)) {
                // For example, code "8" shows the reply's reason text, while code "16" shows the
                // busy message.
                showToast("4".equals(code) || "8".equals(code) ? json.optString("reason")
                        : Constant.SYSTEM_BUSY);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // A reply that cannot be parsed counts as accepted, and the cart is not reloaded.
            return false;
        }
        // Reloading sends a fresh FLAG_GET_CART_BACK request, whose reply rebuilds the adapter and
        // recomputes the total from the server's data.
        initData();
        return true;
    }

    /**
     * 获取猜你喜欢的商品
     */
    private void getGoodsMightLike() {
        // The suggestions request carries an empty parameter string, so it needs no user data.
        CustomProgressDialog.startProgressDialog(context);
        GetJsonUtils.getJsonString(context, null, Constant.FLAG_GET_EMPTY_CART_BACK, "", mHandler);
    }

    /**
     * 购物车列表适配器
     */
    private class CartGoodsListAdapter extends MyAdapter<CartItem> {

        /**
         * Loads each row's image from the URL the item holds.
         */
        private BitmapUtils bitmapUtils;

        /**
         * @param context  上下文对象
         * @param datas    数据源
         * @param layoutId 布局id
         */
        public CartGoodsListAdapter(Context context, List<CartItem> datas, int layoutId) {
            super(context, datas, layoutId);
            bitmapUtils = Xutils_BitmapUtils.getBitmapUtils(context);
        }

        @Override
        public void convert(MyViewHolder holder, final CartListBean.CartItem t, final int position) {

            ImageView image = holder.getView(R.id.image);
            final ImageView minus, add;
            minus = holder.getView(R.id.minus);
            add = holder.getView(R.id.add);
            final TextView number = holder.getView(R.id.num);

            TextView name = holder.getView(R.id.name);
            TextView labels = holder.getView(R.id.labels);

            // For example, specifications ["Red", "XL"] give "规格:Red XL ", and an empty list gives
            // an empty label.
            String labels_str = "";
            if (t.getSpecifications().size() == 0) {
                labels_str = "";
            } else {
                labels_str = "规格:";
                for (int i = 0; i < t.getSpecifications().size(); i++) {
                    labels_str += (t.getSpecifications().get(i) + " ");
                }
            }
            labels.setText(labels_str);

            final TextView price = holder.getView(R.id.price);
            final ImageView delete = holder.getView(R.id.delete);
            bitmapUtils.display(image, t.getImage());
            image.setScaleType(ScaleType.FIT_XY);
            name.setText(t.getGoodsName());
            final ImageView select_image = holder.getView(R.id.select_image);//选择图标
            final ViewGroup select = holder.getView(R.id.select);
            // Rows are reused while the list scrolls, so each bind sets the edit and selection state.
            delete.setVisibility(isEdit ? View.VISIBLE : View.INVISIBLE);
            // Whether the row is ticked comes only from selectedIndex, so the tick follows the
            // data rather than the recycled view.
            select_image.setVisibility(selectedIndex.contains(position) ? View.VISIBLE : View.INVISIBLE);

            double d = Double.parseDouble(t.getPrice());
            price.setText("¥ " + df.format(d));
            // The item's quantity and price strings must be numeric, or parsing throws while
            // binding the row.
            int num = Integer.parseInt(t.getQuantity());

            number.setText(num + "");

            minus.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the number currently shown on the row, which can already differ from
                    // the one used when the row was bound.
                    int num = Integer.parseInt(number.getText().toString());
                    // The quantity cannot go below 1; tapping minus at 1 changes nothing and sends
                    // nothing.
                    if (num == 1) {
                        showToast("数量不能小于1");
                    } else {
                        // The row and the item change before the request goes out; a server
                        // refusal is handled in refused, which reloads the cart.
                        number.setText((num - 1) + "");
                        t.setQuantity((num - 1) + "");
                        isDataChange = true;

                        //减少数量-发送请求
                        requestString = getChangeNumParams(t.getId(), number.getText().toString());
                        if (requestString != null) {
                            CustomProgressDialog.startProgressDialog(context);
                            GetJsonUtils.getJsonString(context, null, Constant.FLAG_CHANGE_CART_BACK, requestString, mHandler);
                        } else {
                            showToast("请求参数错误");
                            number.setText(num + "");
                            t.setQuantity(num + "");
                            isDataChange = false;
                        }
                    }

                    // Runs in every case, but recomputes only when isDataChange was set above.
                    calculateTotal();
                }
            });
            // Stock is parsed once per bind and is the upper limit for the add button and for the
            // number dialog.
            final Integer kucun = Integer.parseInt(t.getStock());
            add.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    int num = Integer.parseInt(number.getText().toString());
                    // For example, with stock 5 and 5 shown, the tap only shows a toast and no
                    // request is sent.
                    if (num < kucun) {
                        number.setText((num + 1) + "");
                        t.setQuantity((num + 1) + "");
                        isDataChange = true;

                        //添加数量-发送请求
                        requestString = getChangeNumParams(t.getId(), number.getText().toString());
                        if (requestString != null) {
                            CustomProgressDialog.startProgressDialog(context);
                            GetJsonUtils.getJsonString(context, null, Constant.FLAG_CHANGE_CART_BACK, requestString, mHandler);
                        } else {
                            showToast("请求参数错误");
                            number.setText(num + "");
                            t.setQuantity(num + "");
                            isDataChange = false;
                        }

                    } else {
                        showToast("数量不能大于库存");
                    }

                    calculateTotal();
                }
            });

            select.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (isEdit) {//编辑状态下

                        // The tick's visibility serves as this row's selection state.
                        if (select_image.getVisibility() == View.VISIBLE) {
                            //选中状态
                            select_image.setVisibility(View.GONE);
                            // Passing an Integer object makes List.remove remove by value, e.g.
                            // position 2 removes the entry 2 rather than the element at index 2.
                            selectedIndex.remove(new Integer(position));
                            if (isSelectAll) {
                                isSelectAll = false;
                                // Unticking any row drops select-all, so the next delete removes
                                // by ids instead of clearing the whole cart.
                                select_all_image.setImageResource(R.drawable.select);
                            }
                        } else {
                            select_image.setVisibility(View.VISIBLE);
                            selectedIndex.add(new Integer(position));
                        }
                    } else {//正常状态
                        Intent intent = new Intent(context, GoodsActivity.class);
                        // Opens the goods by its goods id, not by the cart item id that the delete
                        // and quantity requests use.
                        intent.putExtra("id", t.getGoodsId());
                        startActivity(intent);
                    }


                }
            });

            delete.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    List<String> cartItemIds = new ArrayList<String>();
                    cartItemIds.add(t.getId());
                    // The parameters are built before the dialog opens, and confirming sends
                    // whatever requestString holds at that moment.
                    requestString = getDeleteParams(cartItemIds);

                    if (requestString != null) {

                        final ComfirmDialog comfirmDialog = new ComfirmDialog(context, 250, 130, "确定删除吗?");
                        comfirmDialog.setComfirmClick(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Log.e("test", "请求删除的参数 " + requestString);
                                isMultipeDelete = false;//不是批量删除
                                // Recorded so the FLAG_DELETE_CART_BACK reply knows which row to
                                // remove.
                                delete_index = position;//删除第几项
                                GetJsonUtils.getJsonString(context, null, Constant.FLAG_DELETE_CART_BACK,
                                        requestString, mHandler);
                                comfirmDialog.dismiss();
                            }
                        });
                        comfirmDialog.show();
                    } else {
                        showToast("请求参数错误");
                    }


                }
            });

            //输入要改变的数量
            number.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Dialog dialog = new Dialog(context);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    View view = View.inflate(context, R.layout.dialog_change_number, null);
                    ImageView dialog_minus, dialog_add;
                    dialog_minus = (ImageView) view.findViewById(R.id.dialog_minus);
                    dialog_add = (ImageView) view.findViewById(R.id.dialog_add);
                    final EditText dialog_number;
                    dialog_number = (EditText) view.findViewById(R.id.dialog_number);
                    TextView cancel, comfirm;
                    cancel = (TextView) view.findViewById(R.id.cancel);
                    comfirm = (TextView) view.findViewById(R.id.comfirm);

                    // The dialog starts from the row's current number; its plus and minus buttons
                    // only edit this text, and nothing is sent until confirm.
                    dialog_number.setText(number.getText().toString());
                    dialog_add.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int num;
                            try {
                                num = Integer.parseInt(dialog_number.getText().toString());
                            } catch (NumberFormatException e) {
                                showToast("数量不能为空");
                                return;
                            }
                            // No stock check is made here; the confirm button limits the value to
                            // the stock.
                            dialog_number.setText((num + 1) + "");
                        }
                    });

                    dialog_minus.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int num;
                            try {
                                num = Integer.parseInt(dialog_number.getText().toString());
                            } catch (NumberFormatException e) {
                                showToast("数量不能为空");
                                return;
                            }
                            if (num == 1) {
                                showToast("数量不能小于1");
                            } else {
                                dialog_number.setText((num - 1) + "");
                            }
                        }
                    });

                    cancel.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                    comfirm.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            try {
                                // For example, with stock 5, entering 8 sets the row to 5 and
                                // sends 5, and entering 3 sends 3. Entering 0 shows a toast and
                                // leaves the row as it was.
                                int num = Integer.parseInt(dialog_number.getText().toString());

                                if (num > kucun) {
                                    showToast("数量不能大于库存");
                                    number.setText(kucun + "");
                                    t.setQuantity(kucun + "");
                                    isDataChange = true;
                                } else if (num == 0) {
                                    showToast("数量不能为0");
                                } else {
                                    number.setText(num + "");
                                    t.setQuantity(num + "");
                                    isDataChange = true;
                                }
                                dialog.dismiss();

                                //改变数量发送请求
                                if (isDataChange) {
                                    requestString = getChangeNumParams(t.getId(), number.getText().toString());
                                    if (requestString != null) {
                                        CustomProgressDialog.startProgressDialog(context);
                                        GetJsonUtils.getJsonString(context, null, Constant.FLAG_CHANGE_CART_BACK, requestString, mHandler);
                                    } else {
                                        showToast("请求参数错误");
                                        isDataChange = false;
                                    }
                                }

                            } catch (Exception e) {
                                // Text that fails to parse throws before dismiss, so the dialog
                                // stays open for another try.
                                showToast("数量不能为空");
                            }


                            calculateTotal();

                        }
                    });

                    dialog.setContentView(view);
                    dialog.show();

                    // The dialog window is sized to 250 by 188 dp, converted to pixels through
                    // DensityUtils.
                    WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
                    params.width = DensityUtils.dp2px(context, 250.0F);
                    params.height = DensityUtils.dp2px(context, 188.0F);

                    dialog.getWindow().setAttributes(params);

                }
            });


        }
    }


    /**
     * 更新UI
     */
    private Handler mHandler = new Handler() {

        // Reused by the cases below that open the login screen.
        private Intent intent;

        @Override
        public void handleMessage(Message msg) {
            // Every case stops the progress dialog before it applies its reply.
            switch (msg.what) {

                case Constant.FLAG_GET_CART_BACK://购物车数据请求成功
                    CustomProgressDialog.stopProgressDialog();
                    String jsonString = msg.obj.toString();
                    // Gson maps the reply onto CartListBean; cartList is taken from it and handed
                    // to the new adapter, so later removals through cartList reach the rows on
                    // screen.
                    cartListBean = gson.fromJson(jsonString, CartListBean.class);
                    cartList = cartListBean.getCartItems();
                    // A null responseCode means the cart loaded. "16" and "12" get the same
                    // handling as in the FLAG_CLEAR_CART_BACK reply, and any other code leaves the list as it was.
                    if (cartListBean.getResponseCode() == null) {

                        adapter = new CartGoodsListAdapter(context, cartList, R.layout.item_cart);
                        cart_listview.setAdapter(adapter);

                        // An empty cart hides the checkout bar and loads the recommendation grid,
                        // which goes through the FLAG_GET_EMPTY_CART_BACK case below.
                        if (cartList.size() == 0) {
                            empty_cart.setVisibility(View.VISIBLE);
                            checkout.setVisibility(View.GONE);
                            getGoodsMightLike();
                            setTotalText();
                        } else {
                            empty_cart.setVisibility(View.GONE);
                            checkout.setVisibility(View.VISIBLE);
                            // Set so that calculateTotal recomputes from the newly loaded items.
                            isDataChange = true;
                            calculateTotal();
                        }

                    } else {
                        String responseCode = cartListBean.getResponseCode();
                        if ("16".equals(responseCode)) {
                            showToast(Constant.SYSTEM_BUSY);
                        } else if ("12".equals(responseCode)) {
                            intent = new Intent(context, LoginActivity.class);
                            // Opens login with request code 1; when the fragment starts again,
                            // onStart fetches the cart once more.
                            startActivityForResult(intent, 1);
                        }

                    }
                    break;
                case Constant.FLAG_CHANGE_CART_BACK://更改购物车某件商品数量
                    CustomProgressDialog.stopProgressDialog();
                    // The quantity has already been changed locally before this request; a refusal
                    // reloads the cart.
                    refused(msg.obj.toString());
                    break;

                case Constant.FLAG_DELETE_CART_BACK://删除购物车--单项删除或批量删除

                    CustomProgressDialog.stopProgressDialog();
                    String result5 = msg.obj.toString();
                    // isMultipeDelete and delete_index are set just before each FLAG_DELETE_CART_BACK request, so
                    // they decide how this reply is applied. Rows go only once the server has
                    // deleted them.
                    if (refused(result5)) {
                        break;
                    }
                    if (isMultipeDelete) {//批量删除
                        // Positions are removed from highest to lowest, so the lower ones still
                        // point at the right rows. For example, with [1, 3] selected, removing 3
                        // first keeps item 1 in place, while removing 1 first would move item 3 to
                        // index 2. intValue selects remove by index.
                        for (int i = selectedIndex.size() - 1; i >= 0; i--) {
                            cartList.remove(selectedIndex.get(i).intValue());
                        }

                        // Once the last row is gone, edit mode ends and its controls are put back
                        // to the checkout state.
                        if (cartList.size() == 0) {
                            isEdit = false;
                            customTitle.tvRight("编辑");
                            select_all.setVisibility(View.INVISIBLE);
                            select_all_image.setVisibility(View.INVISIBLE);
                            settlement.setText("去结算");

                            empty_cart.setVisibility(View.VISIBLE);
                            checkout.setVisibility(View.GONE);
                            getGoodsMightLike();
                            setTotalText();
                        }

                        // selectedIndex still holds the removed positions at this point, so this
                        // block runs whenever anything was deleted.
                        if (selectedIndex.size() > 0) {
                            isSelectAll = false;
                            hideOrshowSelect();
                            isDataChange = true;
                            calculateTotal();
                            adapter.notifyDataSetChanged();
                        }
                        // Cleared because these positions no longer match any rows.
                        selectedIndex.clear();

                        if (isSelectAll) {
                            isSelectAll = false;
                            hideOrshowSelect();
                        }

                    } else {//单项删除
                        Log.e("test", "单条删除购物车返回" + result5);
                        // delete_index is an int, so this removes by position.
                        cartList.remove(delete_index);
                        // The selection holds positions: the deleted row's goes and those below it
                        // move up.
                        selectedIndex.remove(Integer.valueOf(delete_index));
                        // For example, with [1, 4, 6] selected and row 4 deleted, the selection
                        // becomes [1, 5].
                        for (int i = 0; i < selectedIndex.size(); i++) {
                            if (selectedIndex.get(i) > delete_index) {
                                selectedIndex.set(i, selectedIndex.get(i) - 1);
                            }
                        }
                        isDataChange = true;
                        calculateTotal();
                        adapter.notifyDataSetChanged();
                        if (cartList.size() == 0) {
                            isEdit = false;
                            isSelectAll = false;
                            hideOrshowSelect();
                            customTitle.tvRight("编辑");
                            select_all.setVisibility(View.INVISIBLE);
                            select_all_image.setImageResource(R.drawable.select);
                            select_all_image.setVisibility(View.INVISIBLE);
                            settlement.setText("去结算");
                        }
                    }

                    // Shared by both kinds of delete: an emptied cart shows the empty view and
                    // fetches suggestions.
                    if (cartList.size() == 0) {
                        empty_cart.setVisibility(View.VISIBLE);
                        checkout.setVisibility(View.GONE);
                        getGoodsMightLike();
                    }

                    break;
                case Constant.FLAG_CLEAR_CART_BACK://清空购物车
                    CustomProgressDialog.stopProgressDialog();
                    String jsonString3 = msg.obj.toString();
                    try {
                        JSONObject jsonObject = new JSONObject(jsonString3);
                        // getString throws JSONException when the key is absent, and the catch
                        // below only logs it.
                        if (jsonObject.getString("responseCode") != null) {
                            // getInt also accepts a numeric string, so both "0" and 0 lead to case
                            // 0.
                            int responseCode = jsonObject.getInt("responseCode");
                            switch (responseCode) {
                                case 0://删除成功
                                    select_all_image.setVisibility(View.INVISIBLE);
                                    // Clearing the list in place empties the adapter as well,
                                    // since both share this list.
                                    cartList.clear();
                                    adapter.notifyDataSetChanged();
                                    isDataChange = true;
                                    calculateTotal();
                                    showToast("删除成功");

                                    isEdit = false;
                                    isSelectAll = false;
                                    hideOrshowSelect();
                                    customTitle.tvRight("编辑");
                                    select_all.setVisibility(View.INVISIBLE);
                                    select_all_image.setVisibility(View.INVISIBLE);
                                    selectedIndex.clear();
                                    settlement.setText("去结算");

                                    empty_cart.setVisibility(View.VISIBLE);
                                    checkout.setVisibility(View.GONE);
                                    getGoodsMightLike();

                                    break;
                                case 16://系统繁忙
                                    showToast(Constant.SYSTEM_BUSY);
                                    break;
                                case 12://必须登陆
                                    intent = new Intent(context, LoginActivity.class);
                                    startActivityForResult(intent, 1);
                                    break;
                                case 4:
                                case 8:
                                    showToast(jsonObject.getString("reason"));
                                    break;
                                default:
                                    break;
                            }


                        } else {
                            showToast(Constant.SYSTEM_BUSY);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                    // cartListBean still holds the last FLAG_GET_CART_BACK response, so this rebuild checks that
                    // old response code. On the success path cartList is the list that was just
                    // cleared, so the new adapter is empty.
                    if (cartListBean.getResponseCode() == null) {

                        adapter = new CartGoodsListAdapter(context, cartList, R.layout.item_cart);
                        cart_listview.setAdapter(adapter);

                        if (cartList.size() == 0) {
                            setTotalText();
                            empty_cart.setVisibility(View.VISIBLE);
                            checkout.setVisibility(View.GONE);
                            getGoodsMightLike();
                            setTotalText();
                        } else {
                            isDataChange = true;
                            calculateTotal();
                        }

                    } else {
                        String responseCode = cartListBean.getResponseCode();
                        if ("16".equals(responseCode)) {
                            showToast(Constant.SYSTEM_BUSY);
                        } else if ("12".equals(responseCode)) {
                            intent = new Intent(context, LoginActivity.class);
                            startActivityForResult(intent, 1);
                        }

                    }
                    break;

                case Constant.FLAG_GET_EMPTY_CART_BACK://猜你喜欢
                    CustomProgressDialog.stopProgressDialog();
                    String result = msg.obj.toString();
                    // The parsed goods list backs both this grid's adapter and the grid's item
                    // click handler.
                    goodsMightLike = gson.fromJson(result, GoodsMightLike.class);
                    no_cart.setAdapter(new MyAdapter<HomePageBean.Goods>(context, goodsMightLike.getGoods(), R.layout.item_no_cart) {

                        // mContext is usable in this field initializer because MyAdapter's
                        // constructor has already run by the time initializers run.
                        BitmapUtils bitmapUtils = Xutils_BitmapUtils.getBitmapUtils(mContext);

                        @Override
                        public void convert(MyViewHolder holder, HomePageBean.Goods t, int position) {
                            ImageView image = holder.getView(R.id.image);
                            TextView name = holder.getView(R.id.name);
                            TextView price = holder.getView(R.id.price);
                            bitmapUtils.display(image, t.getImage());
                            name.setText(t.getName());
                            price.setText("现价:  ¥" + StringUtils.stringToDoubleTod2(t.getPrice()));
                        }
                    });
                    break;

                // A network failure only shows a message; the list and the total keep their
                // previous state and nothing is retried.
                case Constant.REQUEST_ERROR://网络错误
                    CustomProgressDialog.stopProgressDialog();
                    showToast(Constant.NETWORK_ERROR_MSG);
                    break;
            }
        }

    };


}

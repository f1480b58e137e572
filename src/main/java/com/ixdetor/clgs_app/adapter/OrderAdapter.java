/*
 * Binds one order row: the first item's name and image, the order amount, the creation time, a
 * status label, and an action button. The status string picks the button text and a code held in a
 * one-element array, which the click listener reads. Code 1 opens PayActivity with the order sn.
 * Code 2 confirms receipt and code 3 checks buy-again; both send a request whose reply goes to the
 * Handler supplied by the owning screen. For confirm receipt, the public index field is set to the
 * row position before the request, so the reply handler can find the row.
 */
package com.ixdetor.clgs_app.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.ixdetor.clgs_app.PayActivity;
import com.ixdetor.clgs_app.R;
import com.ixdetor.clgs_app.bean.OrderListBean;
import com.ixdetor.clgs_app.ui.CustomProgressDialog;
import com.ixdetor.clgs_app.utils.Constant;
import com.ixdetor.clgs_app.utils.GetBodyUtils;
import com.ixdetor.clgs_app.utils.GetJsonUtils;
import com.ixdetor.clgs_app.utils.StringUtils;
import com.ixdetor.clgs_app.utils.Xutils_BitmapUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class OrderAdapter extends MyAdapter<OrderListBean.Order> {
    private int VISIBLE = View.VISIBLE;
    private int GONE = View.GONE;
    BitmapUtils bitmapUtils;
    /**
     * The Handler comes from the screen that owns the list; it receives the replies to the
     * requests started by the row buttons.
     */
    private Handler mHandler;
    /**
     * Holds the position of the row last confirmed as received, so the Handler can tell which
     * order the FLAG_COMFIRM_RECEIVING_BACK reply belongs to.
     */
    public int index;

    public OrderAdapter(Context context, List<OrderListBean.Order> datas, int layoutId, Handler mHandler) {
        super(context, datas, layoutId);
        bitmapUtils = Xutils_BitmapUtils.getBitmapUtils(context);
        this.mHandler = mHandler;
    }

    @Override
    public void convert(MyViewHolder holder, final OrderListBean.Order t, final int position) {
        TextView name = holder.getView(R.id.title);
        ImageView image = holder.getView(R.id.image);
        TextView status = holder.getView(R.id.status);
        TextView price = holder.getView(R.id.price);
        TextView again = holder.getView(R.id.again);
        TextView comfirm_receiving = holder.getView(R.id.comfirm_receiving);
        TextView create_time = holder.getView(R.id.create_time);
        // 必须用一个数组而不是一个变量
        final int[] button_status = {-1};

        // Only the first order item is shown, so an order with an empty item list throws
        // IndexOutOfBoundsException here.
        name.setText(t.getOrderItems().get(0).getGoodsName());
        bitmapUtils.display(image, t.getOrderItems().get(0).getImage());
        price.setText("¥"+StringUtils.stringToDoubleTod2(t.getOrderAmount()));
        // A createTime of 0 skips formatting and leaves create_time untouched; other values are
        // epoch milliseconds shown in the device's default time zone.
        if(t.getCreateTime() !=0){
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                create_time.setText(sdf.format(new Date(t.getCreateTime())));
        }
        // Calling equals on the literal means a null status matches no branch, leaving the code at
        // -1, so the button does nothing when tapped.
        if("pendingPayment".equals(t.getStatus())){
            status.setText("等待付款");
            again.setVisibility(VISIBLE);
            again.setText("去支付");
            button_status[0]= 1;
        }else if("pendingReview".equals(t.getStatus())){
            status.setText("等待审核");
            again.setVisibility(VISIBLE);
            again.setText("再次购买");
            button_status[0]= 3;
        }else if("pendingShipment".equals(t.getStatus())){
            status.setText("等待发货");
            again.setVisibility(VISIBLE);
            again.setText("再次购买");
            button_status[0]= 3;
        }else if("shipped".equals(t.getStatus())){
            status.setText("已发货");
            again.setVisibility(VISIBLE);
            again.setText("确认收货");
            button_status[0]= 2;
        }else if("received".equals(t.getStatus())){
            status.setText("已收到货");
            again.setVisibility(VISIBLE);
            // The received branch is the only one that touches comfirm_receiving, and it hides it.
            comfirm_receiving.setVisibility(GONE);
            again.setText("再次购买");
            button_status[0]= 3;
        }else if("completed".equals(t.getStatus())){
            status.setText("已完成");
            again.setVisibility(VISIBLE);
            again.setText("再次购买");
            button_status[0]= 3;
        }else if("failed".equals(t.getStatus())){
            status.setText("已失效");
            again.setVisibility(VISIBLE);
            again.setText("再次购买");
            button_status[0]= 3;
        }else if("canceled".equals(t.getStatus())){
            status.setText("已取消");
            again.setVisibility(VISIBLE);
            again.setText("再次购买");
            button_status[0]= 3;
        }else if("denied".equals(t.getStatus())){
            status.setText("被拒绝");
            again.setVisibility(VISIBLE);
            again.setText("再次购买");
        button_status[0]= 3;
        }

        again.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The code is read at click time, so it reflects the status this row was last
                // bound with. The array lets the listener read a value that the branches above
                // assigned after its declaration.
                switch (button_status[0]){
                    case 1:
                        // Code 1 shows a short toast and opens the pay screen with the order sn as
                        // the "sn" extra.
                        Toast.makeText(mContext, "去支付", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(mContext,PayActivity.class);
                        intent.putExtra("sn",t.getSn());
                        mContext.startActivity(intent);
                        break;
                    case 2:
                        // 确认收货
                        // 提交一个 订单交易成功
                        index = position;
                        // The progress dialog is started before the request, and closing it is
                        // left to whoever handles the reply.
                        CustomProgressDialog.startProgressDialog(mContext);
                        // The Handler tells replies apart by request code: FLAG_COMFIRM_RECEIVING_BACK confirms receipt
                        // and FLAG_BUY_AGAIN_BACK checks buy-again. Both send the order sn.
                        GetJsonUtils.getJsonString(mContext, null, Constant.FLAG_COMFIRM_RECEIVING_BACK, GetBodyUtils.getCancelOrderRequestParams(mContext, t.getSn()), mHandler);
                        break;
                    case 3:
                        // 再次购买
                        // 判断这个订单是否过期
                        CustomProgressDialog.startProgressDialog(mContext);
                        // The progress dialog opened above stays up until the FLAG_BUY_AGAIN_BACK reply is
                        // handled.
                        GetJsonUtils.getJsonString(mContext, null, Constant.FLAG_BUY_AGAIN_BACK, GetBodyUtils.getCancelOrderRequestParams(mContext, t.getSn()), mHandler);
                        break;
                    default:
                        break;
                }
            }
        });

    }

}

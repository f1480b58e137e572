/*
 * Binds each favourited goods item to a row with image, name, tags, comment count, rating
 * percentage and price, and lets the user remove it from favourites. Removal asks for confirmation
 * first. Confirming sends a FLAG_CANCEL_COLLECTIONS_BACK request to the owner's handler and
 * records the row's position in index, which the owner uses to drop the item when the reply comes.
 * The row is not removed here.
 */
package com.ixdetor.clgs_app.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.ixdetor.clgs_app.R;
import com.ixdetor.clgs_app.bean.HomePageBean;
import com.ixdetor.clgs_app.ui.ComfirmDialog;
import com.ixdetor.clgs_app.ui.CustomProgressDialog;
import com.ixdetor.clgs_app.ui.MultipleTextViewGroup;
import com.ixdetor.clgs_app.utils.Constant;
import com.ixdetor.clgs_app.utils.GetBodyUtils;
import com.ixdetor.clgs_app.utils.GetJsonUtils;
import com.ixdetor.clgs_app.utils.StringUtils;
import com.ixdetor.clgs_app.utils.Xutils_BitmapUtils;

import java.util.List;

/**
 * @description:我的收藏list中的adapter
 * 
 * 
 */
public class CollectionAdapter extends MyAdapter<HomePageBean.Goods> {
    /**
     * Loader from Xutils_BitmapUtils, fetched once per adapter and used to show each goods image
     * from its address string.
     */
    private BitmapUtils bitmapUtils;
    /**
     * Owner's handler; every cancel request is sent with it, so the reply reaches the screen.
     */
    private Handler mHandler;
    /**
     * Position of the item whose delete was confirmed, set just before the FLAG_CANCEL_COLLECTIONS_BACK request. The owner
     * reads it when the reply arrives.
     */
    public int index;
    
    public CollectionAdapter(Context context, List<HomePageBean.Goods> datas, int layoutId,Handler mHandler) {
        super(context, datas, layoutId);
        bitmapUtils = Xutils_BitmapUtils.getBitmapUtils(mContext);
        this.mHandler = mHandler;
    }

    @Override
    public void convert(MyViewHolder holder, final HomePageBean.Goods t, final int position) {

        MultipleTextViewGroup label_gridview = holder.getView(R.id.labels);
        ImageView image = holder.getView(R.id.image);
        TextView price = holder.getView(R.id.price);
        TextView name = holder.getView(R.id.name);
        TextView comment = holder.getView(R.id.comment);
        TextView percent = holder.getView(R.id.percent);
        ImageView delete = holder.getView(R.id.collection_delete);
        
        bitmapUtils.display(image, t.getImage());
        name.setText(t.getName());
        label_gridview.setXQFTextViews(t.getTags());
        comment.setText("评论 "+ t.getScoreCount());
        percent.setText(t.getScoreRate() + "%");
        // The price string goes through StringUtils.stringToDoubleTod2 and is prefixed with the
        // yuan sign.
        price.setText("¥" + StringUtils.stringToDoubleTod2(t.getPrice()));
        
        delete.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // The request is built on each tap; when it is null, no dialog is shown and the
                // tap does nothing.
                final String requestString = GetBodyUtils.getRequestString(mContext, "goodsId", t.getId());
                if (requestString != null) {
                    final ComfirmDialog comfirmDialog = new ComfirmDialog(mContext, 250,
                            130, "确定删除吗?");
                    comfirmDialog.setComfirmClick(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // 确定
                            CustomProgressDialog.startProgressDialog(mContext);
                            GetJsonUtils.getJsonString(mContext, null, Constant.FLAG_CANCEL_COLLECTIONS_BACK, requestString, mHandler);
                            // position is the one captured when this row was bound; a later
                            // confirmed delete overwrites the earlier value.
                            index = position;
                            comfirmDialog.dismiss();
                        }
                    });
                    comfirmDialog.show();
                
                }
            }
        });
    }

}

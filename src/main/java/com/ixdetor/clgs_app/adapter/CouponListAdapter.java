/*
 * Binds each coupon code to a row with its name, code, a date and a status. It chooses among used,
 * permanent, expired and active states by comparing the coupon's timestamps with the current time.
 * The check image starts at the visibility given to the constructor and is forced visible on the
 * row whose code equals couponId, marking the selected coupon.
 */
package com.ixdetor.clgs_app.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdetor.clgs_app.R;
import com.ixdetor.clgs_app.bean.CouponCode;
import com.ixdetor.clgs_app.utils.ViewSetUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class CouponListAdapter extends MyAdapter<CouponCode> {
    /**
     * View visibility constant applied to every row's check image before the selected-coupon test.
     */
    private int visibility;
    /**
     * Code of the selected coupon, compared with each row's code.
     */
    private String couponId;

    public CouponListAdapter(Context context, List<CouponCode> coupons, int layoutId,
            String couponId, int visibility) {
        super(context, coupons, layoutId);
        this.visibility = visibility;
        this.couponId = couponId;

    }

    @Override
    public void convert(MyViewHolder holder, CouponCode t, int position) {
        TextView name = holder.getView(R.id.name);
        TextView date = holder.getView(R.id.date);
        ImageView image = holder.getView(R.id.image);
        TextView code = holder.getView(R.id.code);
        TextView status = holder.getView(R.id.status);
        TextView text = holder.getView(R.id.text);
        image.setVisibility(visibility);

        name.setText(t.getName());
        code.setText(t.getCode());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // A reused row may have hidden them for a coupon that never expires.
        ViewSetUtils.setViewVisible(View.VISIBLE, date, text);
        // Used wins over expiry: a used coupon shows its use date in grey text whatever its expiry
        // date.
        if (t.isUsed()) {
            text.setText("使用时间:");
            date.setText(sdf.format(new Date(t.getUsedDate())));
            status.setText("已使用");
            ViewSetUtils.setTextViewTextColor(mContext.getResources().getColor(R.color.text_707070),
                    date, text,status);
        } else {
            // An expiry of 0 means no expiry: the date and its label are hidden and the status
            // reads permanent.
            if (t.getExpiredDate() == 0) {
                date.setVisibility(View.GONE);
                text.setVisibility(View.GONE);
                status.setText("永久有效");
            } else {
                // Timestamps are epoch milliseconds compared with the current time; a past expiry
                // shows the expiry date in grey.
                if (new Date().getTime() > t.getExpiredDate()) {
                    status.setText("已失效");
                    text.setText("失效时间:");
                    date.setText(sdf.format(new Date(t.getExpiredDate())));
                    ViewSetUtils.setTextViewTextColor(
                            mContext.getResources().getColor(R.color.text_707070), date, text,status);
                } else {
                    text.setText("过期时间:");
                    date.setText(sdf.format(new Date(t.getExpiredDate())));
                    long time = t.getExpiredDate() - new Date().getTime();
                    // Milliseconds left are converted to days and rounded up to whole days. For
                    // example, 36 hours gives 1.5, then 2, and the label reads "剩余2天".
                    double rest = time / 1000.0 / 60 / 60 / 24;
                    status.setText("剩余" + ((int) Math.ceil(rest)) + "天");
                }
            }
        }
        // The coupon's code must not be null; a null couponId just leaves the image at its
        // constructor visibility, since equals(null) is false.
        if (t.getCode().equals(couponId)) {
            image.setVisibility(View.VISIBLE);
        }
    }

}

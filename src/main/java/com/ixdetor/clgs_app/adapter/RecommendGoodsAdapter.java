/*
 * Binds a recommended goods cell: image, name, and the price formatted to exactly two decimals
 * with a "¥" prefix.
 */
package com.ixdetor.clgs_app.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.ixdetor.clgs_app.R;
import com.ixdetor.clgs_app.bean.HomePageBean;
import com.ixdetor.clgs_app.utils.Xutils_BitmapUtils;

import java.text.DecimalFormat;
import java.util.List;

public class RecommendGoodsAdapter extends MyAdapter<HomePageBean.Goods> {

	private BitmapUtils bitmapUtils;

	public RecommendGoodsAdapter(Context context, List<HomePageBean.Goods> datas, int layoutId) {
		super(context, datas, layoutId);
		bitmapUtils = Xutils_BitmapUtils.getBitmapUtils(context);
	}

	@Override
	public void convert(MyViewHolder holder, HomePageBean.Goods t, int position) {
		ImageView imageView = holder.getView(R.id.image);
		TextView name = holder.getView(R.id.name);
		TextView price = holder.getView(R.id.price);

		// The pattern keeps at least one integer digit and exactly two decimals, so "12.5" gives
		// "12.50" and "0.456" gives "0.46". The decimal separator follows the default locale.
		DecimalFormat df = new DecimalFormat("######0.00");
		// A null price throws NullPointerException and a non-numeric one throws
		// NumberFormatException, so either stops the bind.
		double double_price = Double.parseDouble(t.getPrice());

		price.setText("¥" + df.format(double_price));

		name.setText(t.getName());

		bitmapUtils.display(imageView, t.getImage());
	}

}

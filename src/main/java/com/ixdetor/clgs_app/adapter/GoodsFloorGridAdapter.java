/*
 * Binds one cell of a floor's goods grid: image, name, current price, and a struck-through market
 * price. Both prices go through StringUtils.stringToDoubleTod2 before display.
 */
package com.ixdetor.clgs_app.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.ixdetor.clgs_app.R;
import com.ixdetor.clgs_app.bean.HomePageBean;
import com.ixdetor.clgs_app.utils.StringUtils;
import com.ixdetor.clgs_app.utils.Xutils_BitmapUtils;

import java.util.List;

public class GoodsFloorGridAdapter extends MyAdapter<HomePageBean.Goods> {

	private BitmapUtils bitmapUtils;

	public GoodsFloorGridAdapter(Context context, List<HomePageBean.Goods> datas, int layoutId) {
		super(context, datas, layoutId);
		this.bitmapUtils = Xutils_BitmapUtils.getBitmapUtils(context);
	}

	@Override
	public void convert(MyViewHolder holder, HomePageBean.Goods t, int position) {
		ImageView imageView = holder.getView(R.id.image);
		TextView name = holder.getView(R.id.name);
		TextView price = holder.getView(R.id.price);
		TextView marketPrice = holder.getView(R.id.market_price);
		price.setText(StringUtils.stringToDoubleTod2(t.getPrice()));
		bitmapUtils.display(imageView, t.getImage());
		name.setText(t.getName());

		// Paint.setFlags replaces the whole flag set, so strike-through becomes the only paint
		// flag and any other flags on this paint are cleared.
		marketPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG );
		marketPrice.setText(StringUtils.stringToDoubleTod2(t.getMarketPrice()));

	}

}

/*
 * Binds one goods row in a list. It fills a tag group, the image, the name, the comment count, the
 * score rate as a percentage, and the price with a "¥" prefix.
 */
package com.ixdetor.clgs_app.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.ixdetor.clgs_app.R;
import com.ixdetor.clgs_app.bean.HomePageBean;
import com.ixdetor.clgs_app.ui.MultipleTextViewGroup;
import com.ixdetor.clgs_app.utils.StringUtils;
import com.ixdetor.clgs_app.utils.Xutils_BitmapUtils;

import java.util.List;

public class GoodsListAdapter extends MyAdapter<HomePageBean.Goods> {

	private BitmapUtils bitmapUtils;

	public GoodsListAdapter(Context context, List<HomePageBean.Goods> datas, int layoutId) {
		super(context, datas, layoutId);
		bitmapUtils = Xutils_BitmapUtils.getBitmapUtils(mContext);
	}

	@Override
	public void convert(MyViewHolder holder, HomePageBean.Goods t, int position) {
		MultipleTextViewGroup label_gridview = holder.getView(R.id.labels);
		// The goods' tags go straight to the MultipleTextViewGroup, which builds its own child
		// text views from them.
		label_gridview.setXQFTextViews(t.getTags());
		ImageView image = holder.getView(R.id.image);
		TextView price = holder.getView(R.id.price);
		TextView name = holder.getView(R.id.name);
	    TextView comment = holder.getView(R.id.comment);
		TextView percent = holder.getView(R.id.percent);

		bitmapUtils.display(image, t.getImage());
		// FIT_XY stretches the image to fill the view on both axes, ignoring its aspect ratio.
		image.setScaleType(ImageView.ScaleType.FIT_XY);
		name.setText(t.getName());
		// String concatenation turns a null score count or rate into the text "null"; a rate of 98
		// shows as "98%".
		comment.setText("评论 "+t.getScoreCount());
		percent.setText(t.getScoreRate()+"%");
		price.setText("¥"+ StringUtils.stringToDoubleTod2(t.getPrice()));
	}
}

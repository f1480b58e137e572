/*
 * Binds one item of an order being placed: image, price prefixed with "¥ ", a specifications line,
 * the quantity as "X n", and the goods name.
 */
package com.ixdetor.clgs_app.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.ixdetor.clgs_app.R;
import com.ixdetor.clgs_app.bean.CommitOrderBean;
import com.ixdetor.clgs_app.utils.StringUtils;
import com.ixdetor.clgs_app.utils.Xutils_BitmapUtils;

import java.util.List;

public class OrderGoodsListAdapter extends MyAdapter<CommitOrderBean.Order.OrderItem> {

	private BitmapUtils bitmapUtils;

	public OrderGoodsListAdapter(Context context, List<CommitOrderBean.Order.OrderItem> list, int layoutId) {
		super(context, list, layoutId);
		bitmapUtils = Xutils_BitmapUtils.getBitmapUtils(context);
	}

	@Override
	public void convert(MyViewHolder holder, CommitOrderBean.Order.OrderItem t, int position) {
		ImageView image = holder.getView(R.id.image);
		TextView price = holder.getView(R.id.price);
		TextView name = holder.getView(R.id.name);
		TextView label = holder.getView(R.id.labels);
		TextView count = holder.getView(R.id.count);
		
		bitmapUtils.display(image, t.getImage());
		price.setText("¥ "+ StringUtils.stringToDoubleTod2(t.getPrice()));

		String labels = "规格:";
		// No specifications gives an empty label. Otherwise each spec is appended after "规格:" with
		// a trailing space, so ["red", "XL"] becomes "规格:red XL ". A null list throws
		// NullPointerException.
		if(t.getSpecifications().size()==0){
			labels = "";
		}else{
			for(int i=0;i<t.getSpecifications().size();i++){
				labels += t.getSpecifications().get(i)+" ";
			}
		}
		count.setText("X "+t.getQuantity());
		label.setText(labels);
		name.setText(t.getGoodsName());
		
	}
	 
}

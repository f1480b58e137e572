/*
 * Base list adapter. getView either takes the holder from a recycled row or inflates a new row
 * through MyViewHolder. It then hands the holder, the item and its position to the subclass's
 * convert, which fills the row. Rows and holders are linked through the view tag, which the holder
 * sets on itself.
 */
package com.ixdetor.clgs_app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/** List adapter over mDatas: each row is layoutId, bound by convert through a reused MyViewHolder. */
public abstract class MyAdapter<T> extends BaseAdapter {

	protected Context mContext;
	protected List<T> mDatas;
	private int layoutId;

	public MyAdapter(Context context, List<T> datas, int layoutId) {
		this.mContext = context;
		this.mDatas = datas;
		this.layoutId = layoutId;
	}

	@Override
	public int getCount() {
		// Reads the list live, so a caller that changes mDatas must notify the adapter. A null
		// list throws here.
		return mDatas.size();
	}

	@Override
	public T getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The recycled view's tag is cast back to MyViewHolder. This holds because every row this
		// adapter returns is built by MyViewHolder and tagged with it.
		MyViewHolder holder = convertView == null ? new MyViewHolder(mContext, parent, layoutId)
				: (MyViewHolder) convertView.getTag();
		convert(holder, getItem(position), position);
		return holder.getConvertView();
	}

	public abstract void convert(MyViewHolder holder, T t, int position);
}

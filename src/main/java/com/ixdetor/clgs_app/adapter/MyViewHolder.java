package com.ixdetor.clgs_app.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/** Row holder kept in the row's tag; caches the views found by id. */
public class MyViewHolder {

	private SparseArray<View> mViews = new SparseArray<View>();
	private View mConvertView;

	private MyViewHolder(Context context, ViewGroup parent, int layoutId) {
		mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		mConvertView.setTag(this);
	}

	/** A new holder for a new row, or the one a recycled row carries. */
	public static MyViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId) {
		if (convertView == null) {
			return new MyViewHolder(context, parent, layoutId);
		}
		return (MyViewHolder) convertView.getTag();
	}

	@SuppressWarnings("unchecked")
	public <V extends View> V getView(int id) {
		View view = mViews.get(id);
		if (view == null) {
			view = mConvertView.findViewById(id);
			mViews.put(id, view);
		}
		return (V) view;
	}

	public View getConvertView() {
		return mConvertView;
	}
}

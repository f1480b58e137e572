/*
 * Inflates one list row and stores itself as that row's tag, so MyAdapter can recover the holder
 * from a recycled view.
 */
package com.ixdetor.clgs_app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/** Row holder kept in the row's tag. */
public class MyViewHolder {

	private View mConvertView;

	MyViewHolder(Context context, ViewGroup parent, int layoutId) {
		// Passing parent with attach set to false applies the parent's layout params without
		// adding the row; the list adds the row itself.
		mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		mConvertView.setTag(this);
	}

	@SuppressWarnings("unchecked")
	public <V extends View> V getView(int id) {
		return (V) mConvertView.findViewById(id);
	}

	public View getConvertView() {
		return mConvertView;
	}
}

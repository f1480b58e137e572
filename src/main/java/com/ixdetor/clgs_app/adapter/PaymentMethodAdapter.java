/*
 * Lists the available payment methods and marks the method whose id equals the id given at
 * construction by showing its method_image view.
 */
package com.ixdetor.clgs_app.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ixdetor.clgs_app.R;
import com.ixdetor.clgs_app.bean.PaymentMethod;

import java.util.List;

public class PaymentMethodAdapter extends MyAdapter<PaymentMethod> {

	/**
	 * The selected method's id is fixed for the adapter's lifetime; a null id matches no row, so
	 * no marker is shown.
	 */
	private String id;
public PaymentMethodAdapter(Context context, List<PaymentMethod> datas, int layoutId,String id) {
    super(context, datas, layoutId);
	this.id = id;
}

@Override
public void convert(MyViewHolder holder, PaymentMethod t, int position) {
	TextView textView = holder.getView(R.id.method_name);
	TextView description = holder.getView(R.id.method_description);
	textView.setText(t.getName());
	description.setText(t.getDescription());
	// A null method id throws. A reused row may have shown the marker for the selected method.
	if(t.getId().equals(id)){
		holder.getView(R.id.method_image).setVisibility(View.VISIBLE);
	}else{
		holder.getView(R.id.method_image).setVisibility(View.GONE);
	}
}

}

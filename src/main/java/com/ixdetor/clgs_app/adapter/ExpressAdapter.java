/*
 * Binds shipping methods to rows with name and description. The row whose id equals the
 * constructor's id shows the selected mark, and the mark is hidden on every other row.
 */
package com.ixdetor.clgs_app.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ixdetor.clgs_app.R;
import com.ixdetor.clgs_app.bean.ShippingMethod;

import java.util.List;

public class ExpressAdapter extends MyAdapter<ShippingMethod> {
    /**
     * Id of the selected shipping method; null marks no row, since equals(null) is false.
     */
    private String id;

    public ExpressAdapter(Context context, List<ShippingMethod> expresses, int layoutId, String id) {
        super(context, expresses, layoutId);
        this.id = id;

    }

    @Override
    public void convert(MyViewHolder holder, ShippingMethod t, int position) {
        TextView textView = holder.getView(R.id.express_name);
        TextView description = holder.getView(R.id.express_description);

        textView.setText(t.getName());
        description.setText(t.getDescription());
        if (t.getId().equals(id)) {
            holder.getView(R.id.express_image).setVisibility(View.VISIBLE);
        } else {
            // A reused row may have shown the mark for the selected method.
            holder.getView(R.id.express_image).setVisibility(View.GONE);
        }

    }

}

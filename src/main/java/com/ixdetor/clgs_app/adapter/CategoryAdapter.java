/*
 * Binds category names to rows and styles the first row as highlighted, with a transparent
 * background, title-colour text and a visible marker image. The last row hides its separator line.
 */
package com.ixdetor.clgs_app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.ixdetor.clgs_app.R;

import java.util.List;

public class CategoryAdapter extends MyAdapter<String> {
    public CategoryAdapter(Context context, List<String> datas, int layoutId) {
        super(context, datas, layoutId);
    }

    @Override
    public void convert(MyViewHolder holder, String t, int position) {
        TextView text = holder.getView(R.id.text);
        View line = holder.getView(R.id.line);
        text.setText(t);
        if (position == 0) {
            holder.getView(R.id.root).setBackgroundColor(Color.TRANSPARENT);
            text.setTextColor(mContext.getResources().getColor(R.color.title_bgc));
            holder.getView(R.id.image).setVisibility(View.VISIBLE);
        }
        // With a single category, both the highlight and the hidden line apply to the same row.
        if (position == mDatas.size() - 1) {
            line.setVisibility(View.GONE);
        }
    }

}

/*
 * Shows a focusable popup that lists areas by name and passes row taps to the caller's listener.
 * The constructor inflates the layout, fixes the window size, sets the background, and binds the
 * list through an anonymous MyAdapter whose convert fills each row.
 */
package com.ixdetor.clgs_app.ui;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixdetor.clgs_app.R;
import com.ixdetor.clgs_app.adapter.MyAdapter;
import com.ixdetor.clgs_app.adapter.MyViewHolder;
import com.ixdetor.clgs_app.bean.AreaChildren;
import com.ixdetor.clgs_app.utils.DensityUtils;

import java.util.List;

/**
 * 地区选择
 */
public class AreasPopWindow extends PopupWindow{

	private View conentView;

	public AreasPopWindow(final Activity context, List<AreaChildren> areas, AdapterView.OnItemClickListener itemClickListener) {
		
		// The view is inflated with no parent, so the popup's own width and height, given in dp
		// below, decide its size.
		conentView = View.inflate(context, R.layout.popwindow_areas, null);
		setContentView(conentView);

		// 设置弹出窗体的宽
		this.setWidth(DensityUtils.dp2px(context, 150));
		// 设置弹出窗体的高
		this.setHeight(DensityUtils.dp2px(context, 200));
		// 设置弹出窗体可点击
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		// 刷新状态
		this.update();
		// 实例化一个ColorDrawable
		ColorDrawable dw = new ColorDrawable(context.getResources().getColor(R.color.gray_250));
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		
		ListView list = (ListView) conentView.findViewById(R.id.areas_listview);
		list.setAdapter(new MyAdapter<AreaChildren>(context, areas,
				R.layout.item_areas) {
			@Override
			public void convert(MyViewHolder holder, AreaChildren t, int position) {
				
				// MyAdapter calls convert once per visible row with a holder for item_areas, and
				// only the area name is shown.
				TextView area = (TextView) holder.getView(R.id.text);
				area.setText(t.getName());
			}
		});
		
		// The caller's listener gets the tapped row's position and id straight from the ListView.
		// The popup never dismisses itself on a tap, so the listener must do that if it is wanted.
		list.setOnItemClickListener(itemClickListener);
	}

	
}

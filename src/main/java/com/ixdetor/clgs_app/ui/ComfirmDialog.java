/*
 * Shows a confirmation dialog with a message and cancel and confirm buttons. Both constructors go
 * through init, which binds the views and makes cancel dismiss the dialog. The caller adds the
 * confirm action with setComfirmClick, and the size in dp is applied each time show runs.
 */
package com.ixdetor.clgs_app.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.ixdetor.clgs_app.R;
import com.ixdetor.clgs_app.utils.DensityUtils;

public class ComfirmDialog extends Dialog{
	
	private Context context;
	private TextView text;
	private TextView cancel;
	private TextView comfirm;
	private int mWidth;
	private int mHight;

	public ComfirmDialog(Context context, int width, int height, String text) {
		super(context, R.style.comfirm_dialog);
		init(context, width, height, text);
	}
	
	public ComfirmDialog(Context context, String text) {
		super(context, R.style.comfirm_dialog);
		// With no size given, the dialog defaults to 250 by 130 dp.
		init(context, 250, 130, text);
	}
	
	private void init(Context context, int width, int height, String text){
		// The window feature must be requested before setContentView below, or the platform
		// throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.context = context;
		mWidth = width;
		mHight = height;
		this.setCanceledOnTouchOutside(true);
		setContentView(R.layout.dialog_comfirm);
		this.text = (TextView) findViewById(R.id.text);
		comfirm = (TextView) findViewById(R.id.comfirm);
		cancel = (TextView) findViewById(R.id.cancel);
		setText(text);
		cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
	
	public void setComfirmClick(View.OnClickListener listener){
		// Until this is called, confirm has no listener and tapping it does nothing. The listener
		// must call dismiss itself if the dialog should close.
		comfirm.setOnClickListener(listener);
	}
	
	public void setText(String text){
		this.text.setText(text);
	}
	
	@Override
	public void show() {
		super.show();
		// The stored dp sizes are converted and applied after super.show, overriding the window's
		// default layout size.
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.width = DensityUtils.dp2px(context, mWidth);
		params.height = DensityUtils.dp2px(context, mHight);
		getWindow().setAttributes(params);
	}
}

/*
 * Shows a swipeable intro of full-screen images, and on the last page a start button that sets
 * "First" to false, opens TabActivity and closes the intro. The images come either from files in
 * Constant.LOADING_IMAGE_PATH, ordered by their numeric names, or from three bundled drawables.
 * onPageSelected shows or hides the button as the user pages.
 */
package com.ixdetor.clgs_app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lidroid.xutils.BitmapUtils;
import com.ixdetor.clgs_app.base.BaseActivity;
import com.ixdetor.clgs_app.utils.BasePagerAdapter;
import com.ixdetor.clgs_app.utils.Constant;
import com.ixdetor.clgs_app.utils.Xutils_BitmapUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class GuideActivity extends BaseActivity implements ViewPager.OnPageChangeListener,View.OnClickListener{
	private ViewGroup startButton;
	/**
	 * Bundled drawables used when the stored "guide" value is not 1 or the image directory cannot
	 * be listed.
	 */
	private int [] images={R.drawable.app_luanch_1,R.drawable.app_luanch_2,R.drawable.app_luanch_3};
	private ViewPager login_pager;
	private ArrayList<View> views;
	private PagerAdapter pagerAdapter;
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_guide);
		initView();
	}

	private void initView() {
		login_pager=(ViewPager)findViewById(R.id.login_pager);
		startButton=(ViewGroup)findViewById(R.id.start_button);
		startButton.setOnClickListener(this);
		views=new ArrayList<View>();
		// A stored "guide" value of 1 selects the images found in LOADING_IMAGE_PATH, when that
		// directory can be listed. Otherwise the three bundled drawables are used.
		File dir=new File(Constant.LOADING_IMAGE_PATH);
		File[] files=dir.listFiles();
		if(sp.getInt("guide", 0)==1 && files!=null){
			// file names are numbers followed by a 4-character extension
			Arrays.sort(files,new Comparator<File>() {
				@Override
				public int compare(File lhs, File rhs) {
					String aName=lhs.getName();
					String bName=rhs.getName();
					aName=aName.substring(0,aName.length()-4);
					bName=bName.substring(0,bName.length()-4);
					int a=Integer.parseInt(aName);
					int b=Integer.parseInt(bName);
					return a>b?1:-1;
				}
			});
			for(int i=0;i<files.length;i++){
				ImageView imageView=new ImageView(context);
				BitmapUtils bitmapUtils=Xutils_BitmapUtils.getBitmapUtils(context);
				bitmapUtils.display(imageView,files[i].getAbsolutePath());
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				views.add(imageView);
			}
		}else{
			for(int i=0;i<images.length;i++){
				ImageView imageView=new ImageView(this);
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				imageView.setImageResource(images[i]);
				views.add(imageView);
			}
		}
		
		pagerAdapter=new BasePagerAdapter(views);
		login_pager.setAdapter(pagerAdapter);
		login_pager.setOnPageChangeListener(this);
		// onPageSelected is not called for the first page shown, so a single-page intro needs the
		// button made visible here.
		if(views.size()==1){
			startButton.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}
	

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int position) {
		// The button is visible only on the last page. Paging back hides it again.
		if(position==views.size()-1){
			startButton.setVisibility(View.VISIBLE);
		}else{
			startButton.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		// commit writes the preference synchronously before TabActivity starts. finish then
		// removes the intro from the back stack.
		sp.edit().putBoolean("First", false).commit();
		startActivity(new Intent(this, TabActivity.class));
		overridePendingTransition(R.drawable.in_from_right, R.drawable.out_to_left);
		finish();
	}
}

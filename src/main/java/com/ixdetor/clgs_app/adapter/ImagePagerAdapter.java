/*
 * Feeds a ViewPager of ad banners, one inflated page per ad. Each page loads the ad's image and
 * opens a product page or goods list when tapped. instantiateItem adds the page to the container
 * and returns the view itself as the page key. That is why isViewFromObject compares by identity
 * and destroyItem casts the key back to a View to remove it.
 */
package com.ixdetor.clgs_app.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lidroid.xutils.BitmapUtils;
import com.ixdetor.clgs_app.GoodsActivity;
import com.ixdetor.clgs_app.GoodsListActivity;
import com.ixdetor.clgs_app.R;
import com.ixdetor.clgs_app.bean.HomePageBean;
import com.ixdetor.clgs_app.utils.Xutils_BitmapUtils;

import java.util.List;

public class ImagePagerAdapter extends PagerAdapter {

	private Context context;
	private List<HomePageBean.Ad> images;
	private BitmapUtils bitmapUtils;

	public ImagePagerAdapter(Context context, List<HomePageBean.Ad> images) {
		this.context = context;
		this.images = images;
		this.bitmapUtils = Xutils_BitmapUtils.getBitmapUtils(context);
	}

	@Override
	public int getCount() {
		// The page count follows the list passed in, so a null list throws here.
		return images.size();
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		View view = View.inflate(context, R.layout.item_imagepager, null);
		ImageView imageView = (ImageView) view.findViewById(R.id.image);
		bitmapUtils.display(imageView, images.get(position).getImgPath());
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String id = images.get(position).getUrlId();
				//  判断id 是否是数字
				try {
					// The parsed value is discarded; parseInt only checks that the id is a base-10
					// int. "123" passes, while "abc", null, or "3000000000" (beyond int range)
					// throw NumberFormatException, and the tap then does nothing.
					Integer.parseInt(id);
					Intent intent = null;
					// A "goods" type sends the id as "id" to GoodsActivity; any other type sends
					// it as "productCategoryId" to GoodsListActivity. A null urlType throws
					// NullPointerException, which the catch below also swallows.
					if(images.get(position).getUrlType().equals("goods")){
						intent = new Intent(context,GoodsActivity.class);
						intent.putExtra("id", id);
					}else{
						intent = new Intent(context,GoodsListActivity.class);
						intent.putExtra("productCategoryId", id);
					}
					context.startActivity(intent);
				}catch (Exception e){
					e.printStackTrace();
				}
			}
		});
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}

/*
 * Binds one home-page goods floor row: a title, a "look more" link, a nested grid of the floor's
 * goods, and up to two ad images. Each call to convert builds a fresh GoodsFloorGridAdapter over
 * the floor's goods list. It also attaches click listeners that capture the floor item t, so each
 * tap reads that item's lists when it happens. Taps open GoodsListActivity or GoodsActivity
 * through mContext. The bitmap loader is fetched once per adapter and shared by every row.
 */
package com.ixdetor.clgs_app.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.ixdetor.clgs_app.GoodsActivity;
import com.ixdetor.clgs_app.GoodsListActivity;
import com.ixdetor.clgs_app.R;
import com.ixdetor.clgs_app.bean.HomePageBean;
import com.ixdetor.clgs_app.utils.Constant;
import com.ixdetor.clgs_app.utils.DensityUtils;
import com.ixdetor.clgs_app.utils.ViewSetUtils;
import com.ixdetor.clgs_app.utils.Xutils_BitmapUtils;

import java.util.List;

public class GoodsFloorAdapter extends MyAdapter<HomePageBean.GoodsFloor> {

	private BitmapUtils bitmapUtils;

	public GoodsFloorAdapter(Context context, List<HomePageBean.GoodsFloor> datas, int layoutId) {
		super(context, datas, layoutId);
		bitmapUtils = Xutils_BitmapUtils.getBitmapUtils(context);
	}

	@Override
	public void convert(MyViewHolder holder, final HomePageBean.GoodsFloor t, int position) {
		TextView title = holder.getView(R.id.title);
		ViewGroup look_more = holder.getView(R.id.look_more);
		title.setText(t.getDescription());

		look_more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// TextUtils.isEmpty is true for both null and "", so a floor without a tag id
				// makes the link do nothing.
				if(!TextUtils.isEmpty(t.getTagId())){
					// 打开GoodsList
					Intent intent = new Intent(mContext,GoodsListActivity.class);
					intent.putExtra("tagId", t.getTagId());
					mContext.startActivity(intent);
				}

			}
		});

		ViewGroup ad_image = holder.getView(R.id.ad_image);
		ImageView image_left = holder.getView(R.id.image_left);
		ImageView image_right = holder.getView(R.id.image_right);

		// The right ad image gets a third of the stored window width minus 40dp. For example, with
		// 1080px and density 3: 1080 - 120 = 960, so it is 320px wide and 225px (75dp) tall.
		int width = mContext.getSharedPreferences(Constant.SP_TAG, Context.MODE_PRIVATE).getInt("window_width", 0);
		width -= DensityUtils.dp2px(mContext, 40);
		LinearLayout.LayoutParams params =  new LinearLayout.LayoutParams(width/3, DensityUtils.dp2px(mContext, 75));
		// The 10dp left margin keeps the right image apart from the left one; the left image keeps
		// its layout size.
		params.setMargins(DensityUtils.dp2px(mContext, 10), 0, 0, 0);
		image_right.setLayoutParams(params);

		GridView gridView = holder.getView(R.id.gridview);
		// The grid is built on the same list the click handler indexes, so a grid position maps
		// directly to t.getGoods().get(position).
		GoodsFloorGridAdapter adapter = new GoodsFloorGridAdapter(mContext, t.getGoods(), R.layout.item_goodsfloor_grid);
		gridView.setAdapter(adapter);

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A goods entry with an empty or null id is ignored; otherwise the id is passed as
				// the "id" extra.
				if(!TextUtils.isEmpty(t.getGoods().get(position).getId())){
					// 打开商品详情
					Intent intent = new Intent(mContext,GoodsActivity.class);
					intent.putExtra("id", t.getGoods().get(position).getId());
					mContext.startActivity(intent);
				}
			}
		});

        // A recycled row may have hidden them, so the container and both images are shown first.
        // Then a null ad list hides both images, while an empty list hides the whole ad container.
        // Only sizes 0, 1 and 2 change what is displayed.
        ViewSetUtils.setViewVisible(View.VISIBLE, ad_image, image_left, image_right);
        if(t.getAdImage()==null){
            ViewSetUtils.setViewVisible(View.GONE, image_left, image_right);
        }else{
            switch (t.getAdImage().size()){
                case 0:
                    ad_image.setVisibility(View.GONE);
                    break;
                case 1:
					bitmapUtils.display(image_left, t.getAdImage().get(0).getImgPath());
                    image_right.setVisibility(View.GONE);
                    break;
                case 2:
					bitmapUtils.display(image_left, t.getAdImage().get(0).getImgPath());
					bitmapUtils.display(image_right, t.getAdImage().get(1).getImgPath());
                    break;
            }

			// The right image only gets a listener when a second ad exists, because the handler
			// reads index 1.
			if(t.getAdImage().size()>1){
				image_right.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(!TextUtils.isEmpty(t.getAdImage().get(1).getUrlId())){
							Intent intent;
							// A urlType of "goods" opens the product page; any other type opens
							// the goods list; urlId goes as "id" or "productCategoryId".
							if(t.getAdImage().get(1).getUrlType().equals("goods")){
								intent = new Intent(mContext,GoodsActivity.class);
								// 商品
							}else{
								intent = new Intent(mContext, GoodsListActivity.class);
							}
							intent.putExtra(t.getAdImage().get(1).getUrlType().equals("goods") ? "id" : "productCategoryId", t.getAdImage().get(1).getUrlId());
							mContext.startActivity(intent);
						}
					}
				});
			}
			// The left image reads ad 0 and follows the same rule: "goods" opens the product page,
			// and any other type opens the list.
			if(t.getAdImage().size()>0){
				image_left.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(!TextUtils.isEmpty(t.getAdImage().get(0).getUrlId())){
							Intent intent;
							if(t.getAdImage().get(0).getUrlType().equals("goods")){
								// 商品
								intent = new Intent(mContext,GoodsActivity.class);
							}else{
								intent = new Intent(mContext, GoodsListActivity.class);
							}
							intent.putExtra(t.getAdImage().get(0).getUrlType().equals("goods") ? "id" : "productCategoryId", t.getAdImage().get(0).getUrlId());
							mContext.startActivity(intent);
						}
					}
				});
			}
        }

	}

}

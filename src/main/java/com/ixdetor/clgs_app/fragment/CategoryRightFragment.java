/*
 * Fills the right pane of the category screen for one top category: its banner image, a grid of
 * recommended brands and a list of its child categories, where tapping a brand or a category opens
 * GoodsListActivity with brandId or productCategoryId. The three-argument constructor writes its
 * data into the fragment arguments and onViewCreated always reads it back from there, so a fresh
 * and a rebuilt fragment take the same path. initView picks the list adapter from category_grade:
 * at 2 one row shows the category with a grid of its children, at 3 each child gets a row with a
 * grid of its own children.
 */
package com.ixdetor.clgs_app.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ixdetor.clgs_app.GoodsListActivity;
import com.ixdetor.clgs_app.R;
import com.ixdetor.clgs_app.adapter.MyAdapter;
import com.ixdetor.clgs_app.adapter.MyViewHolder;
import com.ixdetor.clgs_app.base.BaseFragment;
import com.ixdetor.clgs_app.bean.CategoryListBean.Brand;
import com.ixdetor.clgs_app.bean.CategoryListBean.Children;
import com.ixdetor.clgs_app.bean.CategoryListBean.ProductCategory;
import com.ixdetor.clgs_app.utils.DensityUtils;
import com.ixdetor.clgs_app.utils.Xutils_BitmapUtils;

import java.io.Serializable;
import java.util.List;

public class CategoryRightFragment extends BaseFragment {
	private ProductCategory product_categories;
	private BitmapUtils bitmapUtils;
	@ViewInject(R.id.category_right_listview)
	private ListView category_right_listview;
	@ViewInject(R.id.image)
	private ImageView imageView;
	@ViewInject(R.id.recommend_gridview)
	private GridView recommends_gridview;
	@ViewInject(R.id.category_right_recommend)
	private ViewGroup category_right_recommend;
	private List<Brand> recommends;
	@Override
	public void onAttach(Activity activity) {
		// This private context hides BaseFragment's field of the same name; it is set before
		// super.onAttach, whose assignment goes to the base field, so code in this class reads the
		// Activity stored here.
		this.context = activity;
		super.onAttach(activity);
	}

	private Activity context;
	/**
	 * Selects the list adapter in initView: 2 or 3; any other value leaves the list with no
	 * adapter.
	 */
	private int category_grade;
	public CategoryRightFragment(int category_grade,ProductCategory product_categories,List<Brand> recommends) {
		this.product_categories = product_categories;
		this.recommends = recommends;
		this.category_grade = category_grade;
		// Kept in the arguments too, which the system hands back when it rebuilds the fragment.
		Bundle arguments = new Bundle();
		arguments.putInt("category_grade", category_grade);
		arguments.putSerializable("product_categories", product_categories);
		// The brand list is cast to Serializable, so the list passed in must be of a serializable
		// type or this line throws ClassCastException.
		arguments.putSerializable("recommends", (Serializable) recommends);
		setArguments(arguments);
	}
	/**
	 * Used by the system when it rebuilds the fragment, e.g. after a rotation; the data then
	 * comes from the arguments in onViewCreated.
	 */
	public CategoryRightFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_category_right, null);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		ViewUtils.inject(this, view);
		// The arguments are read back even on first creation, so a fragment made with the
		// no-argument constructor needs arguments set before its view is built.
		category_grade = getArguments().getInt("category_grade");
		product_categories = (ProductCategory) getArguments().getSerializable("product_categories");
		recommends = (List<Brand>) getArguments().getSerializable("recommends");
		initView();
		setListener();
	}

	private void initView() {
		// Set before any adapter is made, since every convert below loads images through this
		// instance.
		bitmapUtils = Xutils_BitmapUtils.getBitmapUtils(context);
		// An image is loaded only for a non-null, non-empty path; otherwise the view is GONE and
		// takes no space.
		if(product_categories.getImage() != null && !product_categories.getImage().isEmpty()){
			bitmapUtils.display(imageView, product_categories.getImage());
		}
		else{
			 imageView.setVisibility(GONE);
		}
		
		// 等到网格完成布局后再设置适配器，以便按其实际宽度计算图片尺寸
		recommends_gridview.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// Runs on the first layout pass, when the grid has its width; the removal at the
				// end keeps later passes from setting a new adapter each time.
				recommends_gridview.setAdapter(new MyAdapter<Brand>(context, recommends, R.layout.item_category_recommend) {
					@Override
					public void convert(MyViewHolder holder, Brand t, int position) {
						ImageView imageView = (ImageView) holder.getView(R.id.image);
						int width = recommends_gridview.getWidth() ;
						// Three images per row after taking 6dp off the grid width, in a 134:80
						// shape. Example: width 1080px and 6dp = 18px at density 3 give (1080 -
						// 18) / 3 = 354px wide and 354 * 80 / 134 = 211px high, by integer
						// division.
						width = (width - DensityUtils.dp2px(context, 6))/3 ;
						int height = width*80/134;
						LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width,height);
						imageView.setLayoutParams(layoutParams);
						bitmapUtils.display(imageView, t.getLogo());
					}
				});
				recommends_gridview.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}
		});
			
		// An empty list hides both the grid and the recommend container; the adapter is still set
		// on the first layout.
		if(recommends.size() == 0){
			recommends_gridview.setVisibility(GONE);
			category_right_recommend.setVisibility(GONE);
		}
		
		if(category_grade ==2 ){
			category_right_listview.setAdapter(new CategoryRight2Adapter());
			// Grade 2 always shows one row, so with no children the whole list is hidden instead.
			if(product_categories.getChildren().size() == 0)
				category_right_listview.setVisibility(GONE);
		}
		else if(category_grade ==3){
			category_right_listview.setAdapter(new CategoryRight3Adapter(context, product_categories.getChildren(), R.layout.item_category_right));
		}
	}

	private void setListener() {
		recommends_gridview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(context,GoodsListActivity.class);
				// The grid position is used as an index into recommends, the list given to the
				// grid adapter.
				intent.putExtra("brandId", recommends.get(position).getId());
				startActivity(intent);
				
			}
		});
	}
	
	/**
	 * Cached in each row's tag so a recycled row skips the lookups by id.
	 */
	private static class ViewHolder {
		TextView textview;
		GridView gridview;
	}
	
	/**
	 * Always reports one row, which shows the top category's name and a grid of all its children.
	 */
	private class CategoryRight2Adapter extends BaseAdapter{
		@Override
		public int getCount() {
			return 1;
		}

		@Override
		public Object getItem(int position) {
			return product_categories.getChildren().get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView != null) {
				// A recycled row carries the holder stored by setTag below.
				holder = (ViewHolder) convertView.getTag();
			} else {
				holder = new ViewHolder();
				convertView = View.inflate(context, R.layout.item_category_right, null);
				holder.textview = (TextView) convertView.findViewById(R.id.category_name);
				holder.gridview = (GridView) convertView.findViewById(R.id.category_right_gridview);
				convertView.setTag(holder);
			}
			holder.textview.setText(product_categories.getName());
			// A new grid adapter and listener are set on every getView, so a recycled row is
			// rebuilt from the current data.
			holder.gridview.setAdapter(new MyAdapter<Children>(context, product_categories.getChildren(), R.layout.item_product_category) {
				@Override
				public void convert(MyViewHolder holder, Children t, int position) {
					TextView textView = (TextView) holder.getView(R.id.text);
					ImageView imageview = (ImageView) holder.getView(R.id.image);
					textView.setText(t.getName());
					bitmapUtils.display(imageview, t.getImage());
				}
			});
			holder.gridview.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Intent intent = new Intent(context,GoodsListActivity.class);
					// The grid position indexes the top category's children, the same list the
					// grid shows.
					intent.putExtra("productCategoryId", product_categories.getChildren().get(position).getId());
					startActivity(intent);
				}
			});
			return convertView;
		}
	}
	
	/**
	 * One row per child of the top category: each row shows the child's name and a grid of that
	 * child's own children.
	 */
	private class CategoryRight3Adapter extends MyAdapter<Children>{

		public CategoryRight3Adapter(Context context, List<Children> datas,
				int layoutId) {
			super(context, datas, layoutId);
		}

		@Override
		public void convert(MyViewHolder holder, final Children t, final int position1) {
			TextView textview = (TextView) holder.getView(R.id.category_name);
			GridView gridview = (GridView) holder.getView(R.id.category_right_gridview);
			// A child without its own children hides its name and grid, but the adapter is still
			// attached. A recycled row shows them again for a child that has children.
			if(t.getChildren().size() == 0){
				textview.setVisibility(GONE);
				gridview.setVisibility(GONE);
			}else{
				textview.setVisibility(VISIBLE);
				gridview.setVisibility(VISIBLE);
			}
			textview.setText(t.getName());
			gridview.setAdapter(new MyAdapter<Children>(mContext, t.getChildren(), R.layout.item_product_category) {
				@Override
				public void convert(MyViewHolder holder, Children t, int position) {
					TextView textView = (TextView) holder.getView(R.id.text);
					ImageView imageview = (ImageView) holder.getView(R.id.image);
					textView.setText(t.getName());
					bitmapUtils.display(imageview, t.getImage());
				}
			});
			gridview.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Intent intent = new Intent(context,GoodsListActivity.class);
					// Row index, then grid index: a tap on the third image of the second row opens
					// the id of product_categories.getChildren().get(1).getChildren().get(2), the
					// same item as t's third child.
					intent.putExtra("productCategoryId", product_categories.getChildren().get(position1).getChildren().get(position).getId());
					startActivity(intent);
				}
			});
		}
	}
}

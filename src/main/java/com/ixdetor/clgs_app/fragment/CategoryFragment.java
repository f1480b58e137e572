package com.ixdetor.clgs_app.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ixdetor.clgs_app.R;
import com.ixdetor.clgs_app.SearchActivity;
import com.ixdetor.clgs_app.adapter.CategoryAdapter;
import com.ixdetor.clgs_app.base.BaseFragment;
import com.ixdetor.clgs_app.bean.CategoryListBean;
import com.ixdetor.clgs_app.bean.CategoryListBean.Brand;
import com.ixdetor.clgs_app.bean.CategoryListBean.ProductCategory;
import com.ixdetor.clgs_app.ui.CustomProgressDialog;
import com.ixdetor.clgs_app.ui.CustomTitle;
import com.ixdetor.clgs_app.utils.CategoryCacheUtils;
import com.ixdetor.clgs_app.utils.Constant;
import com.ixdetor.clgs_app.utils.GetJsonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Left column of top-level categories. Picking one replaces R.id.content with a
 * CategoryRightFragment for that category.
 */
public class CategoryFragment extends BaseFragment implements OnClickListener {
	/**
	 * Shadows BaseFragment.context. Both are set to the same activity in onAttach.
	 */
	private Activity context;
	@ViewInject(R.id.category_listview)
	private ListView category_listview;
	@ViewInject(R.id.custom_title)
	private CustomTitle customTitle;
	private CategoryAdapter adapter;
	private List<String> categorys;
	private int category_index = 0;
	private CategoryListBean categoryListBean;
	private List<CategoryListBean.RootProductCategory> rootProductCategories;
	/**
	 * Stays 2 until data arrives, then comes from the bean.
	 */
	private int category_grade = 2;
	Gson gson = new Gson();
	private FragmentManager cfm;

	@Override
	public void onAttach(Activity activity) {
		this.context = activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_category, null);
		// A child manager, so the right-hand fragment is nested inside this one.
		cfm = getChildFragmentManager();
		return view;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Views are injected first, and initData builds the adapter before initView attaches it.
		ViewUtils.inject(this, view);
		initData();
		initView();
		setListener();
	}

	private void initData() {
		categorys = new ArrayList<String>();
		category_index = 0;
		adapter = new CategoryAdapter(context, categorys, R.layout.item_category);
		// Shown on both paths. The cache path closes it at once, and the network path closes it in
		// case FLAG_GET_CATEGORY_DATA or REQUEST_ERROR.
		CustomProgressDialog.startProgressDialog(context);
		
		CategoryListBean category = CategoryCacheUtils.getCategory(context);
		if (category != null) {
			categoryListBean = category;
			// The cached bean is handled in case FLAG_GET_CATEGORY_DATA_FROM_CACHE, on a later handler turn, not inline.
			mHandler.sendEmptyMessage(Constant.FLAG_GET_CATEGORY_DATA_FROM_CACHE);
			CustomProgressDialog.stopProgressDialog();
		} else {
			// The reply is handled in case FLAG_GET_CATEGORY_DATA, which parses msg.obj as JSON. Case REQUEST_ERROR closes
			// the dialog and shows a toast.
			GetJsonUtils.getJsonString(context, HttpMethod.POST, Constant.FLAG_GET_CATEGORY_DATA, "{}", mHandler);
		}
	}

	private void initView() {
		customTitle.search.setVisibility(VISIBLE);
		customTitle.search_edit.setVisibility(INVISIBLE);
		category_listview.setAdapter(adapter);
	}

	private void setListener() {
		customTitle.search.setOnClickListener(this);
		customTitle.search_edit.setOnClickListener(this);
		category_listview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectCategory(position);
				initFragment(position);
			}
		});
	}

	public Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Constant.FLAG_GET_CATEGORY_DATA:
				CustomProgressDialog.stopProgressDialog();
				try {
					categoryListBean = gson.fromJson(msg.obj.toString(), CategoryListBean.class);
				} catch (JsonSyntaxException e) {
					categoryListBean = null;
				}
				// An empty or unreadable body is a failed load, as in case REQUEST_ERROR.
				if (categoryListBean == null) {
					showToast("获取网络数据失败");
					break;
				}
				rootProductCategories = categoryListBean.getRootProductCategories();
				category_grade = categoryListBean.getCategoryGrade();
				// Names are appended and never cleared. Index i in categorys matches index i in
				// rootProductCategories, which initFragment relies on.
				for (int i = 0; i < rootProductCategories.size(); i++) {
					categorys.add(rootProductCategories.get(i).getProductCategory().getName());
				}
				adapter.notifyDataSetChanged();
				// The first category opens by default, matching category_index starting at 0.
				initFragment(0);
				break;

			case Constant.FLAG_GET_CATEGORY_DATA_FROM_CACHE:
				rootProductCategories = categoryListBean.getRootProductCategories();
				category_grade = categoryListBean.getCategoryGrade();
				for (int i = 0; i < rootProductCategories.size(); i++) {
					categorys.add(rootProductCategories.get(i).getProductCategory().getName());
				}
				adapter.notifyDataSetChanged();
				initFragment(0);
				CategoryCacheUtils.cacheCategory(context, categoryListBean.getTimestamp());
				break;
			case Constant.REQUEST_ERROR:
				CustomProgressDialog.stopProgressDialog();
				showToast("获取网络数据失败");
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}

	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search:
			Intent intent = new Intent(context,SearchActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * Moves the highlight from row category_index to row i. Passing the current index does
	 * nothing. The list holds only the rows on screen, so a child index counts from the first
	 * visible row; the old row has no view once scrolled off screen, and then only the new one is
	 * marked.
	 */
	private void selectCategory(int i) {
		if(i != category_index){
			View old_view = category_listview.getChildAt(category_index - category_listview.getFirstVisiblePosition());
			if (old_view != null) {
				View imageView = old_view.findViewById(R.id.image);
				TextView text = (TextView) old_view.findViewById(R.id.text);
				text.setTextColor(getResources().getColor(R.color.category_left_text));
				old_view.setBackgroundColor(Color.WHITE);
				imageView.setVisibility(INVISIBLE);
			}
			
			View new_view = category_listview.getChildAt(i - category_listview.getFirstVisiblePosition());
			View imageView = new_view.findViewById(R.id.image);
			 TextView text1 = (TextView) new_view.findViewById(R.id.text);
			text1.setTextColor(getResources().getColor(R.color.title_bgc));
			new_view.setBackgroundColor(Color.TRANSPARENT);
			imageView.setVisibility(VISIBLE);
			category_index = i;
		}
	}
	
	/**
	 * Builds a new right fragment on each call, and replace drops the previous one from
	 * R.id.content. A reply can land after the user has left and the screen has saved its
	 * state, so the commit allows state loss instead of throwing.
	 */
	private void initFragment(int i){
		ProductCategory productCategory = rootProductCategories.get(i).getProductCategory();
		List<Brand> allBrands = rootProductCategories.get(i).getAllBrands();
		// The constructor also keeps the data in the fragment arguments, for a recreation.
		CategoryRightFragment categoryRightFragment = new CategoryRightFragment(category_grade,productCategory,allBrands);
		cfm.beginTransaction().replace(R.id.content, categoryRightFragment).commitAllowingStateLoss();
	}
}

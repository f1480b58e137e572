/*
 * Shows the shop home screen from one JSON reply. Once the view exists, initData starts a progress
 * dialog and requests the homepage data, and GetJsonUtils delivers the reply to mHandler. The
 * handler parses it with Gson into homePageBean and fills the slider pager, the single ad, up to
 * three hot-ad images, the recommended grid and the goods-floor list. Click handlers read
 * homePageBean and open GoodsActivity with an "id" extra or GoodsListActivity with a
 * "productCategoryId" or "tagId" extra. Pull-to-refresh runs GetDataTask, which repeats the same
 * request, so every load goes through the same handler.
 */
package com.ixdetor.clgs_app.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ixdetor.clgs_app.GoodsActivity;
import com.ixdetor.clgs_app.GoodsListActivity;
import com.ixdetor.clgs_app.R;
import com.ixdetor.clgs_app.SearchActivity;
import com.ixdetor.clgs_app.adapter.GoodsFloorAdapter;
import com.ixdetor.clgs_app.adapter.ImagePagerAdapter;
import com.ixdetor.clgs_app.adapter.RecommendGoodsAdapter;
import com.ixdetor.clgs_app.base.BaseFragment;
import com.ixdetor.clgs_app.bean.HomePageBean;
import com.ixdetor.clgs_app.ui.CustomProgressDialog;
import com.ixdetor.clgs_app.ui.CustomTitle;
import com.ixdetor.clgs_app.utils.Constant;
import com.ixdetor.clgs_app.utils.GetJsonUtils;
import com.ixdetor.clgs_app.utils.ViewSetUtils;
import com.ixdetor.clgs_app.utils.Xutils_BitmapUtils;

import java.util.List;

public class HomePageFragment extends BaseFragment implements View.OnClickListener {

    private ScrollView mScrollView;
    /**
     * Set in onAttach and used as the Context for adapters, intents, image loading and the
     * progress dialog.
     */
    private Activity context;
    /**
     * Created in onCreateView, which runs before the request is sent in onViewCreated, so it
     * exists when the reply is drawn.
     */
    private BitmapUtils bitmapUtils;
    /**
     * Null until the first FLAG_GET_HOMEPAGE_DATA reply and replaced on every refresh; the click
     * handlers test it for null before they use it.
     */
    private HomePageBean homePageBean;
    private List<HomePageBean.Ad> images;
    private ImagePagerAdapter imagesAdapter;
    /**
     * Holds the image path of the last singleAd entry seen by the loop in handleMessage.
     */
    private String singleAd;
    private List<HomePageBean.Goods> recommendGoods;
    private RecommendGoodsAdapter recommendAdapter;
    private GoodsFloorAdapter goodsFloorAdapter;
    @ViewInject(R.id.custom_title)
    private CustomTitle customTitle;
    @ViewInject(R.id.viewpager)
    private ViewPager viewPager;
    @ViewInject(R.id.recommend_look_more)
    private ViewGroup recommend_lookmore;
    @ViewInject(R.id.recommend_gridview)
    private GridView recommend_gridview;
    @ViewInject(R.id.singlead)
    private ImageView singleAd_image;
    @ViewInject(R.id.goodsfloor)
    private ListView goodsfloor;
    @ViewInject(R.id.image1)
    private ImageView imageView1;
    @ViewInject(R.id.image2)
    private ImageView imageView2;
    @ViewInject(R.id.image3)
    private ImageView imageView3;
    @ViewInject(R.id.scrollview)
    private PullToRefreshScrollView mPullRefreshScrollView;
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // FLAG_GET_HOMEPAGE_DATA is the request code passed in initData and GetDataTask and returned as
                // msg.what. REQUEST_ERROR is handled as the failure message.
                case Constant.FLAG_GET_HOMEPAGE_DATA:
                    CustomProgressDialog.stopProgressDialog();
                    // Runs on the first load as well as after a pull, so the pull indicator is
                    // closed whichever way the request started.
                    mPullRefreshScrollView.onRefreshComplete();
                    // msg.obj carries the raw JSON text of the reply.
                    String jsonString = (String) msg.obj;
                    Gson gson = new Gson();
                    homePageBean = gson.fromJson(jsonString, HomePageBean.class);

                    images = homePageBean.getSliderAd();
                    imagesAdapter = new ImagePagerAdapter(context, images);
                    viewPager.setAdapter(imagesAdapter);
                    // Only the last entry survives the loop: with three single ads, the path of
                    // index 2 is displayed. With an empty list, singleAd keeps its previous value,
                    // which is null on the first load.
                    for (int i = 0; i < homePageBean.getSingleAd().size(); i++) {
                        singleAd = homePageBean.getSingleAd().get(i).getImgPath();
                    }
                    bitmapUtils.display(singleAd_image, singleAd);

                    // Hot ads fill the image views by position. With two entries, imageView1 and
                    // imageView2 are updated and imageView3 keeps what it showed before.
                    if (homePageBean != null && homePageBean.getHotAd() != null) {
                        if (homePageBean.getHotAd().size() > 0) {
                            bitmapUtils.display(imageView1, homePageBean.getHotAd().get(0).getImgPath());
                        }
                        if (homePageBean.getHotAd().size() > 1) {
                            bitmapUtils.display(imageView2, homePageBean.getHotAd().get(1).getImgPath());
                        }
                        if (homePageBean.getHotAd().size() > 2) {
                            bitmapUtils.display(imageView3, homePageBean.getHotAd().get(2).getImgPath());
                        }
                    }

                    // The grid's item clicks index this same list through homePageBean, so
                    // position n in the grid maps to goods n here.
                    recommendGoods = homePageBean.getRecommendGoods().getGoods();
                    recommendAdapter = new RecommendGoodsAdapter(context, recommendGoods, R.layout.item_recommend);
                    recommend_gridview.setAdapter(recommendAdapter);

                    // Each floor entry of getGoodsFloor becomes one row of the floor list, laid
                    // out with item_goodsfloor.
                    goodsFloorAdapter = new GoodsFloorAdapter(context, homePageBean.getGoodsFloor(), R.layout.item_goodsfloor);
                    goodsfloor.setAdapter(goodsFloorAdapter);

                    break;
                case Constant.REQUEST_ERROR:
                    CustomProgressDialog.stopProgressDialog();
                    showToast("获取网络数据失败");
                    break;
            }
        }
    };

    @Override
    public void onAttach(Activity context) {
        // Stored before super.onAttach so that context is set before any later lifecycle step uses
        // it.
        this.context = context;
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent, so the root view is not attached to a container here.
        View view = inflater.inflate(R.layout.fragment_homepage, null);
        bitmapUtils = Xutils_BitmapUtils.getBitmapUtils(context);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Injection must come first, because initData, initView and setListener all use the
        // @ViewInject fields, which are null until then.
        ViewUtils.inject(this, view);
        initData();
        initView();
        setListener();
    }


    private void initData() {
        CustomProgressDialog.startProgressDialog(context);
        // Passes no method and no body. The reply reaches mHandler with what = FLAG_GET_HOMEPAGE_DATA.
        GetJsonUtils.getJsonString(context, null, Constant.FLAG_GET_HOMEPAGE_DATA, null, mHandler);
    }


    private void initView() {
        // The inner ScrollView that the pull-to-refresh wrapper hosts.
        mScrollView = mPullRefreshScrollView.getRefreshableView();
        // Shows the search button and hides the edit field; tapping the button opens
        // SearchActivity in onClick.
        customTitle.search.setVisibility(View.VISIBLE);
        customTitle.search_edit.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.recommend_look_more:
                intent = new Intent(context, GoodsListActivity.class);
                if (homePageBean != null) {
                    try {
                        // The parse only checks that tagId is numeric. For "12" the list opens
                        // with the string "12" as the extra; for "abc" NumberFormatException is
                        // caught and nothing happens.
                        int recommentId = Integer.parseInt(homePageBean.getRecommendGoods().getTagId());
                        intent.putExtra("tagId", homePageBean.getRecommendGoods().getTagId());
                        startActivity(intent);
                    } catch (Exception e) {
                    }

                }
                break;
            case R.id.singlead:
                // The click uses entry 0. It is ignored before a page has loaded, and when the
                // list is null or empty or urlType is null.
                if (homePageBean == null || homePageBean.getSingleAd() == null || homePageBean.getSingleAd().size() == 0 || homePageBean.getSingleAd().get(0).getUrlType() == null) {
                } else {
                    String urlid = homePageBean.getSingleAd().get(0).getUrlId();
                    try {
                        // This check parses the recommend tagId, not the ad's urlId, so a
                        // non-numeric recommend tagId stops this click as well.
                        int recommentId = Integer.parseInt(homePageBean.getRecommendGoods().getTagId());
                        // A urlType of "goods" opens a single item with urlId as "id". Any other
                        // value opens a list with urlId as "productCategoryId".
                        if (homePageBean.getSingleAd().get(0).getUrlType().equals("goods")) {
                            intent = new Intent(context, GoodsActivity.class);
                            intent.putExtra("id", urlid);
                            startActivity(intent);
                        } else {
                            intent = new Intent(context, GoodsListActivity.class);
                            intent.putExtra("productCategoryId", urlid);
                            startActivity(intent);
                        }
                    } catch (Exception e) {
                    }
                }
                break;
            case R.id.image1:
                // image1, image2 and image3 map to hot-ad indexes 0, 1 and 2. Each needs a loaded
                // page and size above its index.
                if (!(homePageBean == null || homePageBean.getHotAd() == null || homePageBean.getHotAd().size() <= 0)) {
                    try {
                        // Parsing urlId blocks non-numeric ids. A null urlType on the next line
                        // throws NullPointerException, which the catch also absorbs, so the tap
                        // does nothing.
                        int urlId = Integer.parseInt(homePageBean.getHotAd().get(0).getUrlId());
                        if (homePageBean.getHotAd().get(0).getUrlType().equals("goods")) {
                            intent = new Intent(context, GoodsActivity.class);
                            intent.putExtra("id", homePageBean.getHotAd().get(0).getUrlId());
                            startActivity(intent);
                        } else {
                            intent = new Intent(context, GoodsListActivity.class);
                            intent.putExtra("productCategoryId", homePageBean.getHotAd().get(0).getUrlId());
                            startActivity(intent);
                        }
                    } catch (Exception e) {
                    }
                }
                break;
            case R.id.image2:
                if (!(homePageBean == null || homePageBean.getHotAd() == null || homePageBean.getHotAd().size() <= 1)) {
                    try {
                        // Same flow as image1, using hot-ad index 1.
                        int urlId = Integer.parseInt(homePageBean.getHotAd().get(1).getUrlId());
                        if (homePageBean.getHotAd().get(1).getUrlType().equals("goods")) {
                            intent = new Intent(context, GoodsActivity.class);
                            intent.putExtra("id", homePageBean.getHotAd().get(1).getUrlId());
                            startActivity(intent);
                        } else {
                            intent = new Intent(context, GoodsListActivity.class);
                            intent.putExtra("productCategoryId", homePageBean.getHotAd().get(1).getUrlId());
                            startActivity(intent);
                        }
                    } catch (Exception e) {
                    }
                }
                break;
            case R.id.image3:
                if (!(homePageBean == null || homePageBean.getHotAd() == null || homePageBean.getHotAd().size() <= 2)) {
                    try {
                        // Same flow as image1, using hot-ad index 2.
                        int urlId = Integer.parseInt(homePageBean.getHotAd().get(2).getUrlId());
                        if (homePageBean.getHotAd().get(2).getUrlType().equals("goods")) {
                            intent = new Intent(context, GoodsActivity.class);
                            intent.putExtra("id", homePageBean.getHotAd().get(2).getUrlId());
                            startActivity(intent);
                        } else {
                            intent = new Intent(context, GoodsListActivity.class);
                            intent.putExtra("productCategoryId", homePageBean.getHotAd().get(2).getUrlId());
                            startActivity(intent);
                        }
                    } catch (Exception e) {
                    }
                }
                break;
            case R.id.search:
                intent = new Intent(context, SearchActivity.class);
                startActivity(intent);
                break;
        }
    }

    private void setListener() {
        // Registers this fragment's onClick for the recommend "more" row, the title's search
        // button, the three hot-ad images and the single ad.
        ViewSetUtils.setOnClick(this, recommend_lookmore, customTitle.search, imageView1, imageView2, imageView3, singleAd_image);

        recommend_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

                Intent intent;
                try {
                    // Parsing the id blocks non-numeric ids. A null homePageBean or a position
                    // past the list throws, and the catch turns the tap into a no-op.
                    int goodsId = Integer.parseInt(homePageBean.getRecommendGoods().getGoods().get(position).getId());
                    intent = new Intent(context, GoodsActivity.class);
                    intent.putExtra("id", homePageBean.getRecommendGoods().getGoods().get(position).getId());
                    startActivity(intent);
                } catch (Exception e) {
                }
            }
        });

        mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {

                // Each pull builds a new task, since an AsyncTask instance can be executed only
                // once.
                new GetDataTask().execute();

            }
        });
    }

    /**
     * Starts the same FLAG_GET_HOMEPAGE_DATA request as initData from a background thread. The reply still arrives
     * through mHandler.
     */
    private class GetDataTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... voids) {
            // The request starts here on the background thread, but mHandler was built with the
            // no-argument constructor, so handleMessage runs on the thread that created the
            // fragment.
            GetJsonUtils.getJsonString(context, null, Constant.FLAG_GET_HOMEPAGE_DATA, null, mHandler);
            return "成功后刷新界面";
        }

        @Override
        protected void onPostExecute(String s) {
            // The FLAG_GET_HOMEPAGE_DATA handler also calls onRefreshComplete, so the indicator is closed by
            // whichever runs first. The returned string is not used.
            mPullRefreshScrollView.onRefreshComplete();
            super.onPostExecute(s);
        }
    }

}

/*
 * Displays the signed-in user's collected goods in a pull-to-refresh XListView, fetched one page
 * at a time. initData, onRefresh and onLoadMore each build an encrypted request with
 * getRequestString and send it through GetJsonUtils tagged FLAG_GET_COLLECTIONS_BACK, and every
 * reply lands in mHandler. Depending on isLoadMore, the handler either replaces goodses under a
 * new adapter or appends to it, and it uses the reply's page counters to switch load-more on or
 * off. goodses, adapter, collectionsBean, pageNumber and isLoadMore are shared by all these paths,
 * so a page reply has to be handled before onLoadMore or a cancel reply can use them.
 */
package com.ixdetor.clgs_app;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ixdetor.clgs_app.adapter.CollectionAdapter;
import com.ixdetor.clgs_app.base.BaseActivity;
import com.ixdetor.clgs_app.bean.CollectionsBean;
import com.ixdetor.clgs_app.bean.HomePageBean;
import com.ixdetor.clgs_app.ui.CustomProgressDialog;
import com.ixdetor.clgs_app.ui.CustomTitle;
import com.ixdetor.clgs_app.utils.Base64Utils;
import com.ixdetor.clgs_app.utils.Constant;
import com.ixdetor.clgs_app.utils.GetJsonUtils;
import com.ixdetor.clgs_app.utils.RSAUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import me.maxwin.view.XListView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the user's collected goods as a paged list. Page requests are tagged FLAG_GET_COLLECTIONS_BACK and
 * cancel-collection replies FLAG_CANCEL_COLLECTIONS_BACK; both arrive in mHandler, which also handles REQUEST_ERROR as a generic
 * failure.
 */
@ContentView(R.layout.activity_my_collection)
public class MyCollectionActivity extends BaseActivity implements View.OnClickListener,
        XListView.IXListViewListener {
    @ViewInject(R.id.collection_listview)
    private XListView collection_listview;

    @ViewInject(R.id.custom_title)
    private CustomTitle customTitle;

    @ViewInject(R.id.back_home)
    private TextView back_home;

    @ViewInject(R.id.no_collection)
    private ViewGroup no_collection;

    /**
     * Holds the most recent page reply parsed by mHandler; onLoadMore reads its page counters to
     * pick the next page.
     */
    private CollectionsBean collectionsBean;

    private CollectionAdapter adapter;

    /**
     * Rows backing adapter. A first page or refresh replaces the list, load-more extends it, and a
     * successful cancel removes one row.
     */
    private List<HomePageBean.Goods> goodses;

    /**
     * True only while a load-more request is in flight. It tells the FLAG_GET_COLLECTIONS_BACK reply to append to
     * goodses instead of replacing it.
     */
    private boolean isLoadMore = false;

    /**
     * The page that the next getRequestString call embeds. It is 1-based, reset to 1 on refresh,
     * and set to one past the reply's page on load-more.
     */
    private int pageNumber = 1;

    private int pageSize = 10;

    private Gson gson = new Gson();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.initData();
        this.initView();
        this.setListener();
    }

    private void initData() {

        String requestString = getRequestString();

        // A null string means building the request failed, and getRequestString has already shown
        // a toast for that.
        if (requestString != null) {
            // The progress dialog appears only for this first load, and every mHandler branch
            // stops it.
            CustomProgressDialog.startProgressDialog(context);
            GetJsonUtils.getJsonString(context, null, Constant.FLAG_GET_COLLECTIONS_BACK,
                    getRequestString(), mHandler);
        }
    }

    private void initView() {

        customTitle.back.setVisibility(View.VISIBLE);
        customTitle.tvCeter("我的收藏");
        // Load-more stays off until the first FLAG_GET_COLLECTIONS_BACK reply shows whether more pages exist.
        collection_listview.setPullLoadEnable(false);
        // adapter is still null here; the FLAG_GET_COLLECTIONS_BACK handler installs the real adapter when the first
        // page arrives.
        collection_listview.setAdapter(adapter);
        collection_listview.setXListViewListener(this);

        back_home.setOnClickListener(this);

        collection_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {

                Intent intent = new Intent(context, GoodsActivity.class);
                // XListView counts its pull header as row 0, so the tapped position is one ahead
                // of the index in goodses.
                intent.putExtra("id", goodses
                        .get(position - 1).getId());
                startActivity(intent);
            }
        });
    }

    private void setListener() {
        customTitle.back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // back_home opens TabActivity with extra index 0. The title's back view (id back, wired in
        // setListener) closes this screen.
        switch (v.getId()) {
        case R.id.back_home:
            Intent intent = new Intent(context, TabActivity.class);
            intent.putExtra("index", 0);
            startActivity(intent);
            break;
        case R.id.back:
            finish();
            break;
        default:
            break;
        }
    }

    /**
     * Stops both the refresh and load-more animations and stamps the header with the current time
     * in yyyy-MM-dd HH:mm:ss form. It is called after every page reply, after an error, and when
     * the last page is already shown.
     */
    private void onLoad() {

        collection_listview.stopRefresh();
        collection_listview.stopLoadMore();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        collection_listview.setRefreshTime(df.format(new Date()));
    }

    /**
     * Builds the request in two layers. An inner JSON of userid, token and pageNumber is
     * RSA-encrypted with the stored publicKey and Base64-encoded into body. That body is wrapped
     * with userid and timestamp in an outer JSON. Missing preferences become empty strings, and
     * any exception yields null after a toast.
     */
    private String getRequestString() {
        String requestString = null;
        String userid = sp.getString("userid", "");
        String timestamp = sp.getString("timestamp", "");
        String token = sp.getString("token", "");
        String publicKey = sp.getString("publicKey", "");

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("userid", userid);
            jsonObject.put("token", token);
            jsonObject.put("pageNumber", pageNumber);
            // Only the inner JSON, which carries the token and page, is encrypted; userid and
            // timestamp go in the outer wrapper as plain values.
            byte[] encrypt = RSAUtils.encrypt(publicKey, jsonObject.toString()
                    .getBytes());
            String body = Base64Utils.encode(encrypt);

            JSONObject request = new JSONObject();
            request.put("userid", userid);
            request.put("timestamp", timestamp);
            request.put("body", body);
            requestString = request.toString();

        } catch (Exception e) {
            showToast("获取收藏列表请求参数出错");
            e.printStackTrace();
        }

        return requestString;
    }

    @Override
    public void onRefresh() {
        String requestString = getRequestString();

        if (requestString != null) {
            // getRequestString is called twice here. The string that is actually sent comes from
            // the second call, made after this reset, so it asks for page 1.
            pageNumber = 1;
            GetJsonUtils.getJsonString(context, null, Constant.FLAG_GET_COLLECTIONS_BACK,
                    getRequestString(), mHandler);
        }
    }

    @Override
    public void onLoadMore() {
        // collectionsBean is the last FLAG_GET_COLLECTIONS_BACK reply; equal page numbers mean the last page is already
        // shown.
        if (collectionsBean.getPageNumber() == collectionsBean.getTotalPages()) {
            showToast("已加载全部内容");
            onLoad();
            collection_listview.setPullLoadEnable(false);
        } else {
            isLoadMore = true;
            // If the last reply was page 2 of 5, this requests page 3, and the reply is appended
            // because isLoadMore is now true.
            pageNumber = collectionsBean.getPageNumber() + 1;
            String requestString = getRequestString();

            if (requestString != null) {
                GetJsonUtils.getJsonString(context, null, Constant.FLAG_GET_COLLECTIONS_BACK,
                        getRequestString(), mHandler);
            }
        }
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case Constant.FLAG_GET_COLLECTIONS_BACK:
                CustomProgressDialog.stopProgressDialog();
                String jsonString = msg.obj.toString();
                Log.e("test", "收藏列表返回" + jsonString);
                collectionsBean = gson.fromJson(jsonString,
                        CollectionsBean.class);

                // Load-more is turned off on the last page or on an empty page. Page 3 of 3
                // disables it, and page 1 of 3 with rows enables it.
                if (collectionsBean.getPageNumber() == collectionsBean
                        .getTotalPages()
                        || collectionsBean.getGoodsList().size() == 0) {
                    collection_listview.setPullLoadEnable(false);
                } else {
                    collection_listview.setPullLoadEnable(true);
                }

                // A load-more reply is added to the existing list, and the flag is cleared so that
                // the next reply replaces the list.
                if (isLoadMore) {
                    goodses.addAll(collectionsBean.getGoodsList());
                    adapter.notifyDataSetChanged();
                    isLoadMore = false;
                } else {
                    // A fresh list gets a new adapter. mHandler is passed so cancel replies (FLAG_CANCEL_COLLECTIONS_BACK)
                    // come back here.
                    goodses = collectionsBean.getGoodsList();
                    adapter = new CollectionAdapter(context, goodses,
                            R.layout.item_collection, mHandler);
                    collection_listview.setAdapter(adapter);
                }

                onLoad();

                // An empty page shows the no-collection panel in place of the list.
                if (collectionsBean.getGoodsList().size() == 0) {
                    no_collection.setVisibility(View.VISIBLE);
                }
                break;
            case Constant.FLAG_CANCEL_COLLECTIONS_BACK:
                CustomProgressDialog.stopProgressDialog();
                String jsonString2 = msg.obj.toString();
                Log.e("test", "取消收藏返回   " + jsonString2);

                try {
                    JSONObject jsonObject = new JSONObject(jsonString2);
                    
                    // Codes 4 and 8 show the server's reason text. Any code not handled below
                    // produces no toast and leaves the list unchanged.
                    if (jsonObject.getString("responseCode") != null) {
                        int responseCode = jsonObject.getInt("responseCode");
                        
                        switch (responseCode) {
                        case 0:
                            showToast("取消收藏成功");
                            // Removes the row at the adapter's index field and redraws the list.
                            // When the last row goes, the empty panel is shown.
                            goodses.remove(adapter.index);
                            adapter.notifyDataSetChanged();
                            
                            if(goodses.size()==0){
                                no_collection.setVisibility(View.VISIBLE);
                            }
                            break;
                        case 12:
                            // Code 12 opens LoginActivity with request code 1.
                            Intent intent = new Intent(context,
                                    LoginActivity.class);
                            startActivityForResult(intent, 1);
                            break;
                        case 4:
                        case 8:
                            showToast(jsonObject.getString("reason"));
                            break;
                        case 16:
                            showToast(Constant.SYSTEM_BUSY);
                            break;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                
                break;
            case Constant.REQUEST_ERROR:
                CustomProgressDialog.stopProgressDialog();
                showToast(Constant.SYSTEM_BUSY);
                // Ends the pull gesture; the next refresh replaces the list again.
                onLoad();
                // Clears the flag so that a later successful reply replaces the list instead of
                // appending to it.
                isLoadMore = false;
                break;
            }
        }
    };
}

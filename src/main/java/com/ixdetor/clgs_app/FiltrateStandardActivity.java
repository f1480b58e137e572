/*
 * Shows one filter row's options as a single-choice list, marks the current choice, and returns
 * the tapped index to the caller. onCreate calls initdata, which parses the "value" JSON into
 * strings, and initView, which reads the title and starting index, before building the adapter,
 * because convert needs both the list and filtrate_standard_postion. A row tap sets the result and
 * finishes, and the back button finishes without one.
 */
package com.ixdetor.clgs_app;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ixdetor.clgs_app.adapter.MyAdapter;
import com.ixdetor.clgs_app.adapter.MyViewHolder;
import com.ixdetor.clgs_app.base.BaseActivity;
import com.ixdetor.clgs_app.ui.CustomTitle;
import com.ixdetor.clgs_app.utils.Constant;
import com.ixdetor.clgs_app.utils.ViewSetUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Single-choice picker for one filter row. Takes the "title", the current index "postion" and the
 * option list "value" as a JSON array of strings. Returns the tapped index under
 * "filtrate_standard_postion" with result code FLAG_GET_FILTRATE_STANDARD_BACK.
 */
@ContentView(R.layout.activity_filtrate_standard)
public class FiltrateStandardActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.custom_title)
    private CustomTitle customTitle;
    private String title;
    /**
     * Index drawn in green. initView replaces the -1 before the adapter first binds.
     */
    private int filtrate_standard_postion = -1;
    private List<String> filtrate_standard_value;
    private List<Map<String, Object>> items;
    private Map<String, Object> item;
    @ViewInject(R.id.filtrate_standard_value_list)
    private ListView filtrate_standard_value_list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initdata();
        initView();
        // Created after initdata and initView, so the list and the highlighted index are ready.
        // Each bind sets either the marked or the unmarked look, so the look depends only on the
        // position.
        filtrate_standard_value_list.setAdapter(new MyAdapter<String>(context, filtrate_standard_value, R.layout.item_filtrate_standardlist) {
            @Override
            public void convert(MyViewHolder holder, String t, int position) {
                TextView textview = (TextView) holder.getView(R.id.filtrate_standardlist_value);
                ImageView imageView = (ImageView) holder.getView(R.id.filtrate_standardlist_image);
                textview.setText(t);
                if (filtrate_standard_postion == position) {
                    imageView.setVisibility(View.VISIBLE);
                    textview.setTextColor(getResources().getColor(R.color.text_green));
                } else {
                    imageView.setVisibility(View.INVISIBLE);
                    textview.setTextColor(getResources().getColor(R.color.gray_66));
                }
            }
        });
        filtrate_standard_value_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.putExtra("filtrate_standard_postion", position);
                setResult(Constant.FLAG_GET_FILTRATE_STANDARD_BACK, intent);
                finish();
            }
        });
        initsetlisten();

    }

    private void initdata() {
        filtrate_standard_value = new ArrayList<>();

        try {
            // Malformed JSON is caught below and leaves the list empty, which shows no rows.
            JSONArray jsonArray = new JSONArray(getIntent().getStringExtra("value"));
            Log.e("test0",jsonArray.toString() );
            for (int i=0;i<jsonArray.length();i++){
                filtrate_standard_value.add(jsonArray.getString(i));
            }
            Log.e("test",filtrate_standard_value.toString() );
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void initView() {
        Bundle bundle = getIntent().getExtras();
        title = bundle.getString("title");
        // Defaults to 0, the leading "all" entry, when the caller sent no index.
        filtrate_standard_postion = bundle.getInt("postion", 0);
        customTitle.tvCeter(title);
        customTitle.back.setVisibility(View.VISIBLE);
    }

    private void initsetlisten() {
        ViewSetUtils.setOnClick(this, customTitle.back);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                // Finishing here sets no result, so the caller's onActivityResult switch leaves
                // its row unchanged.
                finish();

        }
    }
}

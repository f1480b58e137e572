/*
 * Builds a filter screen from the bean passed in by the caller and hands the picks back when the
 * title's right-hand button is tapped. initdata fills a brand grid and then one of three layouts
 * of the lower list, chosen by which of categories and attribute map are non-empty. The
 * categories-only layout is picked in place; the other two open FiltrateStandardActivity per row
 * and take the index back in onActivityResult. The chosen indices live in type_postion and
 * filtrate_standard_postion, with 0 meaning "all". onClick walks the same three-way split to turn
 * those indices into ids and option values, so the two must stay in step.
 */
package com.ixdetor.clgs_app;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ixdetor.clgs_app.adapter.MyAdapter;
import com.ixdetor.clgs_app.adapter.MyViewHolder;
import com.ixdetor.clgs_app.base.BaseActivity;
import com.ixdetor.clgs_app.bean.FiltrateBean;
import com.ixdetor.clgs_app.ui.CustomTitle;
import com.ixdetor.clgs_app.utils.Constant;
import com.ixdetor.clgs_app.utils.ViewSetUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Filter screen. Reads a FiltrateBean from the "attributes" extra and returns the chosen brand,
 * category, attribute options and price range with result code FLAG_FILTRATE_BACK. Every option list starts with
 * an "all" entry at index 0, so list index i maps to source index i-1.
 */
@ContentView(R.layout.activity_filtrate)
public class FiltrateActivity extends BaseActivity  implements View.OnClickListener{
    @ViewInject(R.id.custom_title)
    private CustomTitle customTitle;
    @ViewInject(R.id.filtrate_type)
    private GridView filtrate_type;
    @ViewInject(R.id.filtrate_standard)
    private ListView filtrate_standard;
    @ViewInject(R.id.filtrate_start_price)
    private EditText filtrate_start_price;
    @ViewInject(R.id.filtrate_end_price)
    private EditText filtrate_end_price;
    @ViewInject(R.id.removal_filter)
    private TextView removal_filter;
    @ViewInject(R.id.filtrate_standard_cilck)
    private LinearLayout filtrate_standard_click;
    @ViewInject(R.id.filtrate_brands_cilck)
    private LinearLayout filtrate_brands_click;
    /**
     * Labels for whichever list was built last. The brand branch fills it, and the categories-only
     * branch then assigns it a new list.
     */
    private List<String> filtrate_standard_product;
    /**
     * Selected index for each row of filtrate_standard, 0 being the "all" entry. In the
     * categories-only layout it has a single element. In the combined layout element 0 is the
     * category row and element i is attribute key i-1. It stays null when neither categories nor
     * attributes exist.
     */
    private List<Integer> filtrate_standard_postion;
    /**
     * Selected brand grid cell. 0 is "all brands", so brand k of the bean sits at cell k+1.
     */
    private int type_postion;
    private FiltrateBean filtrateBean;
    /**
     * Attribute map keys in the key set's iteration order. That order fixes the row order here and
     * is used again in onClick to map rows back to keys.
     */
    private List<String> filtrate_attr_key;
    /**
     * Option labels per attribute or category row, each led by an "all" entry. A row's list is
     * sent to the picker as a JSON array, and the index it returns points into this list.
     */
    private List<List<String>> filtrate_standard_value;
    /**
     * Row that opened the picker and is waiting for its result, or -1 when no pick is pending.
     */
    private int standard_postion=-1;
    /**
     * Shared by the parsing in initdata, the option lists sent to the picker and the attribute map
     * returned to the caller.
     */
    private Gson gson;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initdata();
        initView();
    }
    private void initdata() {
        // Reset to "all" on every call, because the reset button runs initdata again.
        type_postion=0;
        String data=getIntent().getStringExtra("attributes");
        Log.e("test","我传过来的"+data );
        gson=new Gson();
        // The rest of the screen depends on this bean. Each block below tests brands, categories
        // and attribute map for null or empty before using them.
        filtrateBean=gson.fromJson(data,FiltrateBean.class);
        if (filtrateBean.getBrands()!=null&&!filtrateBean.getBrands().isEmpty()){
            filtrate_standard_product=new ArrayList<>();
            Log.e("test","list长度"+filtrateBean.getBrands().size() );
            // Runs size+1 times to prepend the "all" entry. For example, three brands give
            // ["全部品牌", b0, b1, b2], and cell 2 is brand index 1.
            for (int i=0;i<filtrateBean.getBrands().size()+1;i++){
                if (i==0){
                    filtrate_standard_product.add("全部品牌");
                }else {
                    filtrate_standard_product.add(filtrateBean.getBrands().get(i-1).getName());
                }
            }
            Log.e("test",filtrate_standard_product.toString());
            // convert only sets the text. The green highlight is applied solely by the click
            // listener, directly on the cell views.
            filtrate_type.setAdapter(new MyAdapter<String>(context,filtrate_standard_product,R.layout.item_filtrate_type) {
                @Override
                public void convert(MyViewHolder holder, String t, int position) {
                TextView filtrate_type_name=(TextView)holder.getView(R.id.filtrate_type_value);
                    filtrate_type_name.setText(t);
                }
            });
            filtrate_type.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    ViewGroup filtrate_type_rela=(ViewGroup) view.findViewById(R.id.filtrate_type_rela);
                    TextView filtrate_type_name=(TextView)view.findViewById(R.id.filtrate_type_value);
                    ImageView filtrate_type_image=(ImageView)view.findViewById(R.id.filtrate_type_image);
                    // Un-highlight the previous cell before type_postion is overwritten, since it
                    // is the only record of which cell is green. The grid holds only the cells on
                    // screen, so the child index counts from the first visible one; a cell scrolled
                    // off screen has no view.
                    View oldview=filtrate_type.getChildAt(type_postion-filtrate_type.getFirstVisiblePosition());
                    // When the same cell is tapped again, the reset is skipped and the cell is
                    // simply marked again, so it stays selected.
                    if (type_postion!=position&&oldview!=null){
                        ViewGroup old_type_rela=(ViewGroup)oldview.findViewById(R.id.filtrate_type_rela);
                        TextView old_type_name=(TextView)oldview.findViewById(R.id.filtrate_type_value);
                        ImageView old_type_image=(ImageView)oldview.findViewById(R.id.filtrate_type_image);
                        old_type_name.setTextColor(getResources().getColor(R.color.gray_66));
                        old_type_image.setVisibility(View.GONE);
                        old_type_rela.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_text_bgc_stroke_gray_66));
                    }
                    type_postion=position;
                    filtrate_type_image.setVisibility(View.VISIBLE);
                    filtrate_type_name.setTextColor(getResources().getColor(R.color.text_green));
                    filtrate_type_rela.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_text_bgc_stroke_green));
                }
            });
        }else {
            // With no brands the section is hidden and type_postion stays 0, so onClick adds no
            // brandId.
            filtrate_brands_click.setVisibility(View.GONE);
        }
        Log.e("test","getProductCategories"+filtrateBean.getProductCategories()+" getAttributeMap  "+filtrateBean.getAttributeMap());
        // Categories only: a plain single-choice list picked in place. The next two branches
        // handle attributes only and then both. With neither present, the whole section is hidden.
        if (filtrateBean.getProductCategories()!=null&&!filtrateBean.getProductCategories().isEmpty()&&(filtrateBean.getAttributeMap()==null||filtrateBean.getAttributeMap().isEmpty())  ){
            filtrate_standard_product=new ArrayList<>();
            for (int i=0;i<filtrateBean.getProductCategories().size()+1;i++){
                if (i==0){
                    filtrate_standard_product.add("全部分类");
                }else {
                    filtrate_standard_product.add(filtrateBean.getProductCategories().get(i-1).getName());
                }
            }
            // A one-element list, so onClick can read the category choice with get(0), just as the
            // combined layout does.
            filtrate_standard_postion=new ArrayList<>();
            filtrate_standard_postion.add(0);
            filtrate_standard.setAdapter(new MyAdapter<String>(context,filtrate_standard_product,R.layout.item_filtrate_standardlist) {
                @Override
                public void convert(MyViewHolder holder, String t, int position) {
                    TextView filtrate_standardlist_value=(TextView)holder.getView(R.id.filtrate_standardlist_value);
                    filtrate_standardlist_value.setText(t);
                }
            });
            filtrate_standard.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Same order as the brand grid: restore the old row if it is on screen, then
                    // mark the new one and store it.
                    View stardard_old=filtrate_standard.getChildAt(filtrate_standard_postion.get(0)-filtrate_standard.getFirstVisiblePosition());
                    if (filtrate_standard_postion.get(0)!=position&&stardard_old!=null){
                        ImageView old_standardlist_image=(ImageView)stardard_old.findViewById(R.id.filtrate_standardlist_image);
                        TextView old_standardlist_value=(TextView)stardard_old.findViewById(R.id.filtrate_standardlist_value);
                        old_standardlist_image.setVisibility(View.INVISIBLE);
                        old_standardlist_value.setTextColor(getResources().getColor(R.color.gray_66));
                    }
                    TextView standardlist=(TextView)view.findViewById(R.id.filtrate_standardlist_value);
                    ImageView standardlist_image=(ImageView)view.findViewById(R.id.filtrate_standardlist_image);
                    standardlist_image.setVisibility(View.VISIBLE);
                    standardlist.setTextColor(getResources().getColor(R.color.text_green));
                    filtrate_standard_postion.set(0,position);
                }
            });

        }
        else if ((filtrateBean.getProductCategories()==null||filtrateBean.getProductCategories().isEmpty()) && (filtrateBean.getAttributeMap()!=null&&!filtrateBean.getAttributeMap().isEmpty()))
        {
            // Keys are copied into a list to give each attribute a stable row index.
            Set<String> keySet =filtrateBean.getAttributeMap().keySet();
            filtrate_attr_key=new ArrayList<>();
            for (Iterator<String> it = keySet.iterator(); it.hasNext(); ) {
                filtrate_attr_key.add(it.next());
            }
            filtrate_standard_value=new ArrayList<>();
            filtrate_standard_postion=new ArrayList<>();
            for (int i=0;i<filtrate_attr_key.size();i++){
                List<String> options=new ArrayList<>();
                // Options get the "全部" entry in front. For example, a key with options ["S","M"]
                // gives ["全部","S","M"], and index 2 means "M".
                for (int j=0;j<filtrateBean.getAttributeMap().get(filtrate_attr_key.get(i)).getOptions().size()+1;j++){
                    if (j==0){
                        options.add("全部");
                    }else {
                        options.add(filtrateBean.getAttributeMap().get(filtrate_attr_key.get(i)).getOptions().get(j-1));
                    }
                }
                filtrate_standard_value.add(options);
                filtrate_standard_postion.add(0);
            }
            // Rows are driven by the key list. Each bind writes the attribute's display name and
            // "全部", and onActivityResult later overwrites the value text of a picked row.
            filtrate_standard.setAdapter(new MyAdapter<String>(context,filtrate_attr_key,R.layout.item_filtrate_standard) {
                @Override
                public void convert(MyViewHolder holder, String t, int position) {

                    TextView  textView=(TextView)holder.getView(R.id.filtrate_standard_name);
                    TextView  standard_value=(TextView)holder.getView(R.id.filtrate_standard_value);
                    textView.setText(filtrateBean.getAttributeMap().get(t).getName());
                    standard_value.setText("全部");
                }
            });
            filtrate_standard.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    TextView textView=(TextView)view.findViewById(R.id.filtrate_standard_name);
                    // The picker receives the row title, the row's current index to highlight and
                    // its option list. Only the index comes back, so standard_postion has to
                    // remember which row asked.
                    Intent intent=new Intent(context,FiltrateStandardActivity.class);
                    intent.putExtra("title",textView.getText().toString());
                    intent.putExtra("postion",filtrate_standard_postion.get(position));
                    intent.putExtra("value",gson.toJson(filtrate_standard_value.get(position)));
                    standard_postion=position;
                    startActivityForResult(intent,Constant.FLAG_GET_FILTRATE_STANDARD_BACK);
                }
            });
        }
        else if (filtrateBean.getProductCategories()!=null&&!filtrateBean.getProductCategories().isEmpty() && filtrateBean.getAttributeMap()!=null&&!filtrateBean.getAttributeMap().isEmpty()){

            Set<String> keySet =filtrateBean.getAttributeMap().keySet();
            filtrate_attr_key=new ArrayList<>();
            for (Iterator<String> it = keySet.iterator(); it.hasNext(); ) {
                filtrate_attr_key.add(it.next());
            }
            filtrate_standard_value=new ArrayList<>();
            filtrate_standard_postion=new ArrayList<>();
            // row 0 holds the categories, the following rows the attributes
            for (int i=0;i<filtrate_attr_key.size()+1;i++){
                List<String> options=new ArrayList<>();
                if (i==0){
                    for (int j=0;j<filtrateBean.getProductCategories().size()+1;j++){
                        if (j==0){
                            options.add("全部分类");
                        }else {
                            options.add(filtrateBean.getProductCategories().get(j-1).getName());
                        }
                    }
                }else {
                    for (int j=0;j<filtrateBean.getAttributeMap().get(filtrate_attr_key.get(i-1)).getOptions().size()+1;j++){
                    if (j==0){
                        options.add("全部");
                    }else {
                        options.add(filtrateBean.getAttributeMap().get(filtrate_attr_key.get(i-1)).getOptions().get(j-1));
                    }
                }
                }
                filtrate_standard_value.add(options);
                filtrate_standard_postion.add(0);
            }
            // The adapter runs over filtrate_standard_postion only to get keys+1 rows. The Integer
            // item is ignored, and the labels come from the position.
            filtrate_standard.setAdapter(new MyAdapter<Integer>(context,filtrate_standard_postion,R.layout.item_filtrate_standard) {
                @Override
                public void convert(MyViewHolder holder, Integer t, int position) {
                    TextView  textView=(TextView)holder.getView(R.id.filtrate_standard_name);
                    TextView  standard_value=(TextView)holder.getView(R.id.filtrate_standard_value);
                    if (position==0){
                        textView.setText("分类");
                        standard_value.setText("全部分类");
                    }else {
                        // Row position is shifted by one because row 0 is the category row.
                        textView.setText(filtrateBean.getAttributeMap().get(filtrate_attr_key.get(position-1)).getName());
                        standard_value.setText("全部");
                    }
                }
            });
            filtrate_standard.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    TextView textView=(TextView)view.findViewById(R.id.filtrate_standard_name);
                    Intent intent=new Intent(context,FiltrateStandardActivity.class);
                    intent.putExtra("title",textView.getText().toString());
                    intent.putExtra("postion",filtrate_standard_postion.get(position));
                    intent.putExtra("value",gson.toJson(filtrate_standard_value.get(position)));
                    standard_postion=position;
                    startActivityForResult(intent,Constant.FLAG_GET_FILTRATE_STANDARD_BACK);
                }
            });
        }else {
            // Neither categories nor attributes exist. None of the branches in onClick applies
            // either, so filtrate_standard_postion is never read.
            filtrate_standard_click.setVisibility(View.GONE);
        }
    }
    private void initView() {
        customTitle.tvCeter("筛选");
        customTitle.tvRight("确认");
        customTitle.back.setVisibility(View.VISIBLE);
        // This activity handles the clicks for back, confirm (the title's right text) and reset.
        ViewSetUtils.setOnClick(this,customTitle.back,customTitle.tv_right,removal_filter);
    }

    /**
     * FiltrateStandardActivity returns FLAG_GET_FILTRATE_STANDARD_BACK as its result code, which is what this switch keys on.
     * Leaving the picker by back sets no result, so nothing changes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (resultCode){
            case Constant.FLAG_GET_FILTRATE_STANDARD_BACK:
                // Stores the returned index for the row that opened the picker. A missing extra
                // counts as 0, which is "all".
                filtrate_standard_postion.set(standard_postion,data.getIntExtra("filtrate_standard_postion",0));
                // Converts the adapter position to a child index, because the list only holds
                // views for rows on screen.
                View view=filtrate_standard.getChildAt(standard_postion-filtrate_standard.getFirstVisiblePosition());
                TextView textView=(TextView)view.findViewById(R.id.filtrate_standard_value);
                // Shows the picked label. For example, index 2 of ["全部","S","M"] shows "M".
                textView.setText(filtrate_standard_value.get(standard_postion).get(data.getIntExtra("filtrate_standard_postion",0)).toString());
                // Clears the pending row once its result is applied.
                standard_postion=-1;
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.removal_filter:
                // Runs initdata again, which resets the adapters and every index to 0, and then
                // empties both price fields.
                initdata();
                filtrate_end_price.setText("");
                filtrate_start_price.setText("");
                break;
            case R.id.back:
                finish();
                break;
            case R.id.tv_right:
                // The order of the two prices is only checked when both are filled. For example,
                // start 100 and end 50 shows the toast and breaks, so the screen stays open
                // without a result.
                if (!filtrate_end_price.getText().toString().equals("") && !filtrate_start_price.getText().toString().equals("")){
                    if (Integer.parseInt(filtrate_end_price.getText().toString())<Integer.parseInt(filtrate_start_price.getText().toString())){
                        showToast("终止价格不能小于起始价格");
                        break;
                    }
                }
                Intent intent=new Intent();
                // Prices are sent as the raw text, and an empty field is passed on as an empty
                // string.
                intent.putExtra("startPrice",filtrate_start_price.getText().toString());
                intent.putExtra("endPrice",filtrate_end_price.getText().toString());
                // Cell 0 means all brands, so a brandId is added only for a concrete brand, at
                // index type_postion-1.
                if (filtrateBean.getBrands()!=null&&!filtrateBean.getBrands().isEmpty()&&type_postion!=0){
                intent.putExtra("brandId",filtrateBean.getBrands().get(type_postion-1).getId());
                }
                // Keyed by attribute key, holding the chosen option or null for "all". It is sent
                // as JSON under "attributes".
                Map<String,String> map=new HashMap<>();
                // These conditions repeat initdata's split, so each index is read against the list
                // layout it was built with.
                if (filtrateBean.getProductCategories()!=null&&!filtrateBean.getProductCategories().isEmpty()
                        && (filtrateBean.getAttributeMap()==null|| filtrateBean.getAttributeMap().isEmpty())){
                    // Category index is the row index minus the leading "all" entry.
                    if (filtrate_standard_postion.get(0)!=0){
                    intent.putExtra("productCategoryId",filtrateBean.getProductCategories().get(filtrate_standard_postion.get(0)-1).getId());
                    }
                }else if ((filtrateBean.getProductCategories()==null||filtrateBean.getProductCategories().isEmpty())&&filtrateBean.getAttributeMap()!=null&&!filtrateBean.getAttributeMap().isEmpty()){
                    // Attributes only: row i belongs to key i. Rows left at 0 put null for their
                    // key.
                    for (int i=0;i<filtrate_attr_key.size();i++){
                        if (filtrate_standard_postion.get(i)!=0){
                            // The picked index minus one selects from the bean's raw options. For
                            // example, index 2 for options ["S","M"] gives "M".
                            map.put(filtrate_attr_key.get(i),filtrateBean.getAttributeMap().get(filtrate_attr_key.get(i)).getOptions().get(filtrate_standard_postion.get(i)-1));
                        }else {
                            map.put(filtrate_attr_key.get(i),null);
                        }
                    }
                    intent.putExtra("attributes",gson.toJson(map));
                }else if (filtrateBean.getProductCategories()!=null&&!filtrateBean.getProductCategories().isEmpty()&&filtrateBean.getAttributeMap()!=null&&!filtrateBean.getAttributeMap().isEmpty()){

                    // Combined layout: starts at 1 because row 0 is the category row, so row i
                    // belongs to key i-1.
                    for (int i=1;i<filtrate_attr_key.size()+1;i++){
                        if (filtrate_standard_postion.get(i)!=0){
                            map.put(filtrate_attr_key.get(i-1),filtrateBean.getAttributeMap().get(filtrate_attr_key.get(i-1)).getOptions().get(filtrate_standard_postion.get(i)-1));
                        }else {
                            map.put(filtrate_attr_key.get(i-1),null);
                        }
                    }
                    intent.putExtra("attributes",gson.toJson(map));
                    // The category comes from row 0 of the same position list.
                    if (filtrate_standard_postion.get(0)!=0){
                    intent.putExtra("productCategoryId",filtrateBean.getProductCategories().get(filtrate_standard_postion.get(0)-1).getId());
                    }
                }
                    Log.e("test","productCategoryId:"+intent.getStringExtra("productCategoryId")+"attributes:"+intent.getStringExtra("attributes")+ "brandId:"+intent.getStringExtra("brandId")
                    );
                // FLAG_FILTRATE_BACK is the result code the caller receives along with these extras.
                setResult(Constant.FLAG_FILTRATE_BACK,intent);
                finish();
                break;
        }
    }
}

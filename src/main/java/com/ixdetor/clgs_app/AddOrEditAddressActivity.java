/*
 * Shows a form that creates a new delivery address, or edits an existing one when the launching
 * intent carries a non-empty receiverId. Provinces, cities and counties are read from the local
 * AreasDao, with "-1" as the parent value of the top level. Three AreasPopWindow drop-downs fill
 * in province, city, area and areaId, and show or hide the city and area rows depending on whether
 * the next level has entries. In edit mode initData requests the stored address, and mHandler
 * fills the fields and the area state from its areaTree. Save validates the input, copies the
 * fields into requestBean and posts it, and mHandler routes both replies by msg.what.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ixdetor.clgs_app.base.BaseActivity;
import com.ixdetor.clgs_app.bean.AddOrEditAddressRequestBean;
import com.ixdetor.clgs_app.bean.AddressDetailBean;
import com.ixdetor.clgs_app.bean.AreaChildren;
import com.ixdetor.clgs_app.ui.AreasPopWindow;
import com.ixdetor.clgs_app.ui.CustomProgressDialog;
import com.ixdetor.clgs_app.ui.CustomTitle;
import com.ixdetor.clgs_app.utils.Constant;
import com.ixdetor.clgs_app.utils.GetBodyUtils;
import com.ixdetor.clgs_app.utils.GetJsonUtils;
import com.ixdetor.clgs_app.utils.ViewSetUtils;

import db.AreasDao;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: AddOrEditAddressActivity
 * @Description:添加或者修改地址类
 */
@ContentView(R.layout.activity_add_or_edit_address)
public class AddOrEditAddressActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.custom_title)
    private CustomTitle customTitle;
    @ViewInject(R.id.name)
    private EditText et_name;// 姓名
    @ViewInject(R.id.phone)
    private EditText et_phone;// 手机号
    @ViewInject(R.id.province)
    private TextView tv_province;// 省市区
    @ViewInject(R.id.city)
    private TextView tv_city;
    @ViewInject(R.id.area)
    private TextView tv_area;

    @ViewInject(R.id.zip_code)
    private EditText zip_code; // 邮编

    @ViewInject(R.id.select_province)
    private ViewGroup select_province;// 选择省

    @ViewInject(R.id.select_city)
    private ViewGroup select_city;// 选择市

    @ViewInject(R.id.select_area)
    private ViewGroup select_area;// 选择区

    @ViewInject(R.id.vg_city)
    private ViewGroup vg_city;

    @ViewInject(R.id.vg_area)
    private ViewGroup vg_area;
    @ViewInject(R.id.vg_city_line)
    private View vg_city_line;
    @ViewInject(R.id.vg_area_line)
    private View vg_area_line;

    @ViewInject(R.id.address_detail)
    private EditText et_address_detail;// 详细地址

    @ViewInject(R.id.set_default_image)
    private ImageView setDefault_image;
    @ViewInject(R.id.set_default)
    private ViewGroup setDefault; // 设为默认
    @ViewInject(R.id.save)
    private TextView save; // 保存

    /**
     * Flips on each tap of set_default and is sent as the string "true" or "false".
     */
    private boolean isDefault = false;

    private AddOrEditAddressRequestBean requestBean; // 请求body
    private AddressDetailBean addressDetailBean;// 返回body

    private Gson gson = new Gson();

    /**
     * Holds the names of the chosen area. Only province is checked on save. After a two-level
     * pick, city holds the province name and area holds the city name.
     */
    private String province = "";
    private String city = "";
    private String area = "";

    private String receiverId;// 收货地址id
    private String name = "";
    private String phone = "";
    private String address_details = "";
    private String zipCode = "";
    /**
     * Always holds the value of the deepest level picked so far. It is the only area field sent on
     * save.
     */
    private String areaId = "";

    /**
     * 三级地址数据库操作
     */
    private AreasDao areasDao;
    /**
     * The city and area lists are replaced whenever a higher level is picked, so each popup reads
     * the children of the current parent.
     */
    private List<AreaChildren> provinces;// 全部的省
    private List<AreaChildren> cities; // 省下面的市
    private List<AreaChildren> areas;// 市下面的区

    private AreasPopWindow provinces_popwindow;
    private AreasPopWindow cities_popwindow;
    private AreasPopWindow areas_popwindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
        initView();
        setListener();
    }

    private void initData() {
        requestBean = new AddOrEditAddressRequestBean();
        receiverId = getIntent().getStringExtra("receiverId");
        areasDao = new AreasDao(context);
        provinces = areasDao.getAreaChildrens("-1");// 得到所有的省

        // Only a non-empty receiverId sends the detail request. A null or "" value leaves the form
        // blank for a new address.
        if (receiverId != null && !receiverId.equals("")) {// 修改地址
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("userid", sp.getString("userid", ""));
                jsonObject.put("timestamp", sp.getString("timestamp", ""));
                jsonObject.put("body", GetBodyUtils.getRequestBody(context, receiverId));
                // The reply returns as FLAG_GET_ADDRESS_DETAIL_BACK. No progress dialog is started
                // for this load, and that case stops none.
                GetJsonUtils.getJsonString(context, null, Constant.FLAG_GET_ADDRESS_DETAIL_BACK, jsonObject.toString(), mHandler);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void initView() {
        if (receiverId != null && !receiverId.equals("")) {
            customTitle.tvCeter("修改地址");
        } else {
            customTitle.tvCeter("新建地址");
        }
        customTitle.back.setVisibility(View.VISIBLE);
    }

    private void setListener() {
        // One listener serves all six views, and onClick dispatches on the view id.
        ViewSetUtils.setOnClick(this, customTitle.back, select_province, select_city, select_area, setDefault, save);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.select_province:
                provinces_popwindow = new AreasPopWindow(context, provinces, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        province = provinces.get(position).getName();
                        tv_province.setText(province);
                        // A new province reloads cities and hides the area row. It also resets
                        // areaId to the province value, so a deeper pick from a previous province
                        // is not sent.
                        cities = areasDao.getAreaChildrens(provinces.get(position).getValue());
                        vg_city.setVisibility(View.VISIBLE);
                        vg_city_line.setVisibility(View.VISIBLE);
                        vg_area.setVisibility(View.GONE);
                        vg_area_line.setVisibility(View.GONE);
                        areaId = provinces.get(position).getValue();
                        // The label is chosen by looking at the first city's children. If that
                        // city has counties, the row asks for a city; if not, it asks for a
                        // county, because the second level is then the last. A province with no
                        // cities hides the city row and stays the deepest level.
                        if (cities != null && cities.size() != 0) {
                            areas = areasDao.getAreaChildrens(cities.get(0).getValue());
                            if (areas != null && areas.size() != 0) {
                                tv_city.setText("选择市");
                            } else {
                                tv_city.setText("选择区");
                            }
                        } else {
                            vg_city.setVisibility(View.GONE);
                            vg_city_line.setVisibility(View.GONE);
                        }
                        provinces_popwindow.dismiss();
                    }
                });
                provinces_popwindow.showAsDropDown(select_province);
                break;
            case R.id.select_city:
                // Tapping the city row does nothing until a province that has cities has been
                // picked.
                if (cities != null && cities.size() != 0) {
                    cities_popwindow = new AreasPopWindow(context, cities, new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            city = cities.get(position).getName();
                            tv_city.setText(city);
                            areas = areasDao.getAreaChildrens(cities.get(position).getValue());
                            if (areas != null && areas.size() != 0) {// 县级还有下级地址
                                vg_area.setVisibility(View.VISIBLE);
                                vg_area_line.setVisibility(View.VISIBLE);
                                // The city is the deepest level chosen until a county is picked.
                                areaId = cities.get(position).getValue();
                            } else {// 县级就是最底层了
                                // A city with no counties becomes the last level. Its name moves
                                // to area and the province name moves to city, so the three
                                // strings keep a province, city, county shape. Picking province P
                                // and then such a city C leaves city = P and area = C.
                                area = city;
                                city = province;
                                areaId = cities.get(position).getValue();
                            }
                            // The county label is reset because any county chosen earlier belonged
                            // to another city.
                            tv_area.setText("选择区");
                            cities_popwindow.dismiss();
                        }
                    });
                    cities_popwindow.showAsDropDown(select_city);
                }
                break;
            case R.id.select_area:
                // The list comes from areas, which was last loaded for the picked city or for the
                // first city of a newly picked province.
                areas_popwindow = new AreasPopWindow(context, areas, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        area = areas.get(position).getName();
                        tv_area.setText(area);
                        areaId = areas.get(position).getValue();
                        areas_popwindow.dismiss();
                    }
                });
                areas_popwindow.showAsDropDown(select_area);
                break;

            case R.id.set_default:
                // The image is chosen from the value before the flip. When isDefault is false,
                // anniu is shown and the flag then becomes true.
                if (isDefault) {
                    setDefault_image.setBackgroundResource(R.drawable.anniu1);
                } else {
                    setDefault_image.setBackgroundResource(R.drawable.anniu);
                }
                isDefault = !isDefault;
                break;

            case R.id.save:
                name = et_name.getText().toString();
                phone = et_phone.getText().toString();
                address_details = et_address_detail.getText().toString();

                /**
                 * 添加邮编
                 */
                zipCode = zip_code.getText().toString();
                // 验证
                if (("".equals(name) && name != null) || ("".equals(phone) && phone != null)
                        || ("".equals(address_details) && address_details != null)
                        || "".equals(province)) {
                    showToast("请将信息填写完整");
                } else if (!auth_phone(phone)) {
                    showToast("手机号格式不正确");
                } else {
                    // The dialog started here is stopped in the save-reply case or the
                    // REQUEST_ERROR case.
                    CustomProgressDialog.startProgressDialog(context);
                    setRequestParams();
                    // Request code FLAG_ADD_OR_UPDATE_ADDRESS_BACK returns as msg.what, so the save reply is handled in the
                    // FLAG_ADD_OR_UPDATE_ADDRESS_BACK case.
                    GetJsonUtils.getJsonString(context, null, Constant.FLAG_ADD_OR_UPDATE_ADDRESS_BACK, gson.toJson(requestBean), mHandler);
                }
                break;
            case R.id.back:
                finish();
                break;
        }
    }

    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case Constant.FLAG_ADD_OR_UPDATE_ADDRESS_BACK:
                    CustomProgressDialog.stopProgressDialog();
                    String jsonString = msg.obj.toString();
                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject(jsonString);
                        String responseCode = jsonObject.getString("responseCode");
                        // Code "0" closes the screen. "4" and "8" show the server's reason. "12"
                        // opens LoginActivity while this screen stays open. Any other code shows
                        // the busy message. A JSONException, such as a missing responseCode, is
                        // only logged.
                        if ("0".equals(responseCode)) {
                            showToast("操作成功");
                            finish();
                        } else if ("4".equals(responseCode) || "8".equals(responseCode)) {
                            showToast(jsonObject.getString("reason"));
                        } else if ("12".equals(responseCode)) {
                            showToast("请先登录");
                            Intent intent = new Intent(context, LoginActivity.class);
                            startActivity(intent);
                        } else {
                            showToast(Constant.SYSTEM_BUSY);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case Constant.FLAG_GET_ADDRESS_DETAIL_BACK:
                    String jsonString2 = msg.obj.toString();
                    Log.e("test", "修改地址信息返回    " + jsonString2);
                    addressDetailBean = gson.fromJson(jsonString2, AddressDetailBean.class);
                    if (addressDetailBean.getResponseCode().equals("0")) {
                        AddressDetailBean.ReceiverDetail receiver = addressDetailBean.getReceiver();
                        name = receiver.getConsignee();
                        phone = receiver.getPhone();
                        // Boolean.parseBoolean returns true only for "true", ignoring case. Any
                        // other value, including null, gives false.
                        isDefault = Boolean.parseBoolean(receiver.getIsDefault());
                        address_details = receiver.getAddress();
                        zipCode = receiver.getZipCode();
                        Log.e("test", "isDefault   " + isDefault);
                        // Only the true case changes the image. When isDefault is false, the
                        // layout's starting image is kept.
                        if (isDefault) {
                            setDefault_image.setImageResource(R.drawable.anniu);
                        }
                        et_name.setText(name);
                        et_phone.setText(phone);
                        et_address_detail.setText(address_details);
                        zip_code.setText(zipCode);
                        // areaTree holds index 0 as the province, 1 as the city and 2 as the
                        // county, as deep as areaGrade says. The province list and the lists under
                        // each loaded level are read again so the popups work without re-picking.
                        province = receiver.getAreaTree().get(0).getName();
                        provinces = areasDao.getAreaChildrens("-1");
                        cities = areasDao.getAreaChildrens(receiver.getAreaTree().get(0).getId());
                        tv_province.setText(province);
                        // Grade "3" fills all three levels, and areaId is the county id.
                        if ("3".equals(receiver.getAreaGrade())) {// 县
                            area = receiver.getAreaTree().get(2).getName();
                            areas = areasDao.getAreaChildrens(receiver.getAreaTree().get(1).getId());
                            areaId = receiver.getAreaTree().get(2).getId();
                            city = receiver.getAreaTree().get(1).getName();
                            tv_city.setText(city);
                            ViewSetUtils.setViewVisible(View.VISIBLE, vg_city, vg_city_line);
                            ViewSetUtils.setViewVisible(View.VISIBLE, vg_area, vg_area_line);
                            tv_area.setText(area);
                        } else if ("2".equals(receiver.getAreaGrade())) {// 市
                            // As when such a city is picked: the city row shows its name, which
                            // moves to area, and the province name moves to city.
                            city = receiver.getAreaTree().get(1).getName();
                            tv_city.setText(city);
                            area = city;
                            city = province;
                            ViewSetUtils.setViewVisible(View.VISIBLE, vg_city, vg_city_line);
                            areaId = receiver.getAreaTree().get(1).getId();
                        } else {
                            // Any other grade keeps only the province, and its id becomes areaId.
                            areaId = receiver.getAreaTree().get(0).getId();
                        }
                    } else {
                        // This reply has no "4" case, unlike the save reply. "8" shows the
                        // server's reason and "12" opens the login screen.
                        if ("8".equals(addressDetailBean.getResponseCode())) {
                            showToast(addressDetailBean.getReason());
                        } else if ("12".equals(addressDetailBean.getResponseCode())) {
                            showToast("请先登录");
                            Intent intent = new Intent(context, LoginActivity.class);
                            startActivity(intent);
                        } else {
                            showToast(Constant.SYSTEM_BUSY);
                        }
                    }
                    break;
                case Constant.REQUEST_ERROR:
                    CustomProgressDialog.stopProgressDialog();
                    // This case also arrives for the detail request, which started no dialog. Here
                    // it shows the network-error message rather than the busy one.
                    showToast(Constant.NETWORK_ERROR_MSG);
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        // The DAO update runs before the superclass teardown.
        areasDao.update();
        super.onDestroy();
    }

    /**
     * 提交请求
     */
    private void setRequestParams() {
        // receiverId is passed to GetBodyUtils and is null in add mode. The other fields are
        // copied from the values just read in onClick.
        requestBean.setBody(GetBodyUtils.getRequestBody(context, receiverId));
        requestBean.setConsignee(name);
        requestBean.setAddress(address_details);
        requestBean.setZipCode(zipCode);
        requestBean.setIsDefault(String.valueOf(isDefault));
        requestBean.setAreaId(areaId);
        requestBean.setTimestamp(sp.getString("timestamp", ""));
        requestBean.setUserid(sp.getString("userid", ""));
        requestBean.setPhone(phone);
    }

    // 判断手机号
    private boolean auth_phone(String phoneNumber) {
        // Requires exactly 11 digits: a leading 1, a second digit from 3 to 9, then nine more. Ten
        // or twelve digits fail, and so does a second digit of 2.
        Pattern pattern = Pattern.compile("^1[3-9][0-9]\\d{8}$");
        Matcher matcher = pattern.matcher(phoneNumber);
        return matcher.matches();
    }
}

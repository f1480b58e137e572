/*
 * Shows the member centre. initData puts userid and token into a JSON object, RSA-encrypts it with
 * the stored public key and Base64-encodes it. It then wraps the result with userid and timestamp
 * and POSTs it through GetJsonUtils. mHandler parses the reply into summaryBean. An empty
 * responseCode counts as success and fills the name, avatar, rank and three order-count badges,
 * then attaches the click listeners. Codes "8" and "4" show the server's reason, "12" opens the
 * login screen and any other code shows a busy message. initData runs from both onViewCreated and
 * onStart, so the first display sends two requests and each restart refreshes the data.
 */
package com.ixdetor.clgs_app.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ixdetor.clgs_app.AllOrderActivity;
import com.ixdetor.clgs_app.CompletedOrderActivity;
import com.ixdetor.clgs_app.LoginActivity;
import com.ixdetor.clgs_app.MyAccountActivity;
import com.ixdetor.clgs_app.MyAssetActivity;
import com.ixdetor.clgs_app.MyCollectionActivity;
import com.ixdetor.clgs_app.R;
import com.ixdetor.clgs_app.WaitPayActivity;
import com.ixdetor.clgs_app.WaitReceivingActivity;
import com.ixdetor.clgs_app.base.BaseFragment;
import com.ixdetor.clgs_app.bean.MenberCenterSummaryBean;
import com.ixdetor.clgs_app.ui.CustomProgressDialog;
import com.ixdetor.clgs_app.ui.CustomTitle;
import com.ixdetor.clgs_app.utils.Base64Utils;
import com.ixdetor.clgs_app.utils.Constant;
import com.ixdetor.clgs_app.utils.GetJsonUtils;
import com.ixdetor.clgs_app.utils.RSAUtils;
import com.ixdetor.clgs_app.utils.ViewSetUtils;
import com.ixdetor.clgs_app.utils.Xutils_BitmapUtils;
import com.zcw.widget.CircleImageView;

import org.json.JSONException;
import org.json.JSONObject;

public class MemberFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Set in onAttach and used for intents, the progress dialog, image loading and the login
     * redirect.
     */
    private Activity context;
    /**
     * Replaced by the parsed reply on every FLAG_MEMBER_CETERSUMMARY_BACK message. The initial empty instance is never
     * shown, because initView runs only after a reply.
     */
    private MenberCenterSummaryBean summaryBean = new MenberCenterSummaryBean();
    @ViewInject(R.id.member_setinfo)
    private RelativeLayout member_setinfo;
    @ViewInject(R.id.member_myorder)
    private RelativeLayout member_myorder;
    @ViewInject(R.id.member_order_wait)
    private RelativeLayout member_order_wait;
    @ViewInject(R.id.member_order_receipt)
    private RelativeLayout member_order_receipt;
    @ViewInject(R.id.member_order_through)
    private RelativeLayout member_order_through;
    @ViewInject(R.id.member_image)
    private CircleImageView member_image;
    @ViewInject(R.id.member_name)
    private TextView member_name;
    @ViewInject(R.id.member_grade)
    private TextView member_grade;
    @ViewInject(R.id.custom_title)
    private CustomTitle customTitle;
    @ViewInject(R.id.member_asset)
    private RelativeLayout member_asset;
    @ViewInject(R.id.member_collect)
    private RelativeLayout member_collect;
    @ViewInject(R.id.member_status_num_1)
    private TextView status_num_1;
    @ViewInject(R.id.member_status_num_2)
    private TextView status_num_2;
    @ViewInject(R.id.member_status_num_3)
    private TextView status_num_3;

    @Override
    public void onAttach(Activity activity) {
        context = activity;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent, so the root is not attached to a container here.
        return inflater.inflate(R.layout.fragment_member, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must run before initData, because a reply leads to initView, which writes to the
        // injected views.
        ViewUtils.inject(this, view);
        initData();
    }

    private void initData() {

        // Only this inner object, with userid and token, is encrypted. The outer object sends
        // userid and timestamp as plain JSON.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userid", sp.getString("userid", ""));
            jsonObject.put("token", sp.getString("token", ""));
            // Each value is read by key from sp with "" as the default. getBytes() with no
            // argument uses the platform's default charset.
            byte[] encrypt = RSAUtils.encrypt(sp.getString("publicKey", ""), jsonObject.toString().getBytes());
            String jsonEncryString = Base64Utils.encode(encrypt);

            /*组装最终要传递的jsondata数据*/
            JSONObject jsonObject_end = new JSONObject();
            // The Base64 ciphertext goes in "body" next to the plain userid and timestamp.
            jsonObject_end.put("userid", sp.getString("userid", ""));
            jsonObject_end.put("timestamp", sp.getString("timestamp", ""));
            jsonObject_end.put("body", jsonEncryString);
            Log.e("test", "请求的" + jsonObject_end.toString());
            // Started only after every put has succeeded; a JSONException skips both the dialog
            // and the request.
            CustomProgressDialog.startProgressDialog(context);
            // The reply arrives in mHandler with what = FLAG_MEMBER_CETERSUMMARY_BACK.
            GetJsonUtils.getJsonString(context, HttpRequest.HttpMethod.POST, Constant.FLAG_MEMBER_CETERSUMMARY_BACK, jsonObject_end.toString(), mHandler);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void initView() {
        // A null or empty nickname falls back to the username.
        if (summaryBean.getNickname() == null || summaryBean.getNickname().equals("")) {
            member_name.setText(summaryBean.getUsername());
        } else {
            member_name.setText(summaryBean.getNickname());
        }
        // With an avatar URL the image is loaded and stretched to fill the circle; without one the
        // default member_head drawable is set as the background.
        if (summaryBean.getAvatar() != null) {
            BitmapUtils bitmapUtils = Xutils_BitmapUtils.getBitmapUtils(context);
            bitmapUtils.display(member_image, summaryBean.getAvatar());
            member_image.setScaleType(ImageView.ScaleType.FIT_XY);
        } else {
            member_image.setBackgroundResource(R.drawable.member_head);
        }
        member_grade.setText(summaryBean.getMemberRank());
        customTitle.tvCeter("个人中心");

        // Each badge shows when its count is above zero and is hidden again when it drops to zero.
        if (summaryBean.getPendingPaymentCount() > 0) {
            status_num_1.setText(summaryBean.getPendingPaymentCount() + "");
            status_num_1.setVisibility(View.VISIBLE);
        } else {
            status_num_1.setVisibility(View.GONE);
        }
        if (summaryBean.getPendingReceivedCount() > 0) {
            status_num_2.setVisibility(View.VISIBLE);
            status_num_2.setText(summaryBean.getPendingReceivedCount() + "");
        } else {
            status_num_2.setVisibility(View.GONE);
        }
        if (summaryBean.getCompletedCount() > 0) {
            status_num_3.setVisibility(View.VISIBLE);
            status_num_3.setText(summaryBean.getCompletedCount() + "");
        } else {
            status_num_3.setVisibility(View.GONE);
        }
    }

    private void setListener() {
        // Runs only after a reply with an empty responseCode, so the rows get their listeners only
        // once a summary has loaded.
        ViewSetUtils.setOnClick(this, member_setinfo, member_order_wait, member_order_through, member_order_receipt, member_myorder, member_asset, member_collect);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.member_setinfo:
                // intent is declared in the first case and reused by the later ones, since all
                // cases share one switch scope.
                Intent intent = new Intent(context, MyAccountActivity.class);
                startActivity(intent);
                break;
            case R.id.member_myorder:
                intent = new Intent(context, AllOrderActivity.class);
                startActivity(intent);
                break;
            case R.id.member_order_wait:
                intent = new Intent(context, WaitPayActivity.class);
                // Coming back from this screen calls onStart again, which reloads the summary and
                // so updates the badge counts.
                startActivityForResult(intent, 1);
                break;
            case R.id.member_order_receipt:
                intent = new Intent(context, WaitReceivingActivity.class);
                startActivityForResult(intent, 1);
                break;
            case R.id.member_order_through:
                intent = new Intent(context, CompletedOrderActivity.class);
                startActivityForResult(intent, 1);
                break;
            case R.id.member_asset:
                intent = new Intent(context, MyAssetActivity.class);
                startActivity(intent);
                break;
            case R.id.member_collect:
                intent = new Intent(context, MyCollectionActivity.class);
                startActivityForResult(intent, 1);
                break;
        }
    }

    /**
     * Built with the no-argument constructor, so messages are handled on the thread that created
     * the fragment.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case Constant.FLAG_MEMBER_CETERSUMMARY_BACK:
                    CustomProgressDialog.stopProgressDialog();
                    String fetchJsonData = (String) msg.obj;
                    Log.e("test", "用户信息概要返回的" + fetchJsonData);
                    Gson gson = new Gson();
                    summaryBean = gson.fromJson(fetchJsonData, MenberCenterSummaryBean.class);
                    // A null or empty responseCode marks success; only then are the views filled
                    // and the listeners attached.
                    if (summaryBean.getResponseCode() == null || summaryBean.getResponseCode().equals("")) {
                        initView();
                        setListener();
                    } else if (summaryBean.getResponseCode().equals("8") || summaryBean.getResponseCode().equals("4")) {
                        showToast(summaryBean.getReason());
                    } else if (summaryBean.getResponseCode().equals("12")) {
                        Intent intent = new Intent(context, LoginActivity.class);
                        // Started from the activity: the reply may come after this tab was left.
                        context.startActivity(intent);

                    } else {
                        // Any other non-empty code shows the generic busy message.
                        showToast(Constant.SYSTEM_BUSY);
                    }
                    break;
                case Constant.REQUEST_ERROR:
                    CustomProgressDialog.stopProgressDialog();
                    // A failed request closes the dialog and shows the same busy message as an
                    // unknown code.
                    showToast(Constant.SYSTEM_BUSY);
                    break;
                default:
                    break;
            }
        }

    };


    @Override
    public void onStart() {
        super.onStart();
        initData();
    }
}

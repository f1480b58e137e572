package com.ixdetor.clgs_app;

import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ixdetor.clgs_app.base.BaseActivity;
import com.ixdetor.clgs_app.bean.LoginBean;
import com.ixdetor.clgs_app.ui.ComfirmDialog;
import com.ixdetor.clgs_app.ui.CustomProgressDialog;
import com.ixdetor.clgs_app.ui.CustomTitle;
import com.ixdetor.clgs_app.utils.Constant;
import com.ixdetor.clgs_app.utils.GetJsonUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: AboutUsActivity
 * @Description:关于我们
 */
@ContentView(R.layout.activity_aboutus)
public class AboutUsActivity extends BaseActivity {

    @ViewInject(R.id.custom_title)
    private CustomTitle customTitle;
    @ViewInject(R.id.aboutus_copayright)
    private TextView copyright; // copyright...
    @ViewInject(R.id.aboutus_version)
    private ViewGroup version; // 版本...

    private Gson gson = new Gson();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy");
        Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
        String str = formatter.format(curDate);
        copyright.setText("Copyright©2015-" + str);
        customTitle.back.setVisibility(View.VISIBLE);
        customTitle.tvCeter("关于我们");
        // The listener is set on the whole title view, not only on its back button, so a tap
        // anywhere on the title closes the screen.
        customTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        version.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PackageManager packageManager = getPackageManager();
                // getPackageName()是你当前类的包名，0代表是获取版本信息
                try {
                    // Flag 0 requests no extra package details, since only versionName is read. If
                    // NameNotFoundException is thrown it is only logged, and no request is sent.
                    PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
                    String version = packInfo.versionName;
                    Log.e("test", "版本号:" + version);
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("version", version);
                        // The progress dialog is stopped by the FLAG_GET_VERSION_BACK or REQUEST_ERROR case in mHandler. If
                        // put throws, neither the dialog nor the request starts.
                        CustomProgressDialog.startProgressDialog(context);
                        // Request code FLAG_GET_VERSION_BACK comes back as msg.what, which is how mHandler routes
                        // this reply.
                        GetJsonUtils.getJsonString(context, HttpRequest.HttpMethod.POST, Constant.FLAG_GET_VERSION_BACK, jsonObject.toString(), mHandler);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

            }
        });

        // A non-empty downloadUrl extra shows the update prompt at once and clears notification
        // FLAG_VERSION_BACK.
        if (getIntent().getStringExtra("downloadUrl") != null && !getIntent().getStringExtra("downloadUrl").isEmpty()) {
            versionDialog(getIntent().getStringExtra("downloadUrl"));
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(Constant.FLAG_VERSION_BACK);
        }
    }

    /**
     * A Handler built with no Looper argument binds to the thread that creates it. This field is
     * set while the activity is being constructed, so its messages run on the main thread and may
     * touch views.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case Constant.FLAG_GET_VERSION_BACK:
                    // Each reply case stops the progress dialog that the version click listener
                    // started.
                    CustomProgressDialog.stopProgressDialog();
                    String jsonString = (String) msg.obj;
                    // responseCode "0" carries a download URL for the prompt. Any other code is
                    // reported as already being the latest version; a reply without one as busy.
                    LoginBean loginBean = gson.fromJson(jsonString, LoginBean.class);
                    // Gson returns null for an empty reply string, so loginBean has its own null
                    // check before the response code is read.
                    if (loginBean == null || loginBean.getResponseCode() == null) {
                        showToast(Constant.SYSTEM_BUSY);
                    } else if (loginBean.getResponseCode().equals("0")) {
                        versionDialog(loginBean.getDownloadUrl());
                    } else {
                        showToast("当前版本是最新版本");
                    }
                    break;
                case Constant.REQUEST_ERROR:
                    // The error case only stops the dialog and shows the busy message. No prompt
                    // is opened.
                    CustomProgressDialog.stopProgressDialog();
                    showToast(Constant.SYSTEM_BUSY);
                    break;
                default:
                    break;
            }
        }
    };

    // 弹窗点击下载按钮前提示更新
    private void versionDialog(final String url) {
        final ComfirmDialog comfirmDialog = new ComfirmDialog(context, "是否下载新版本");
        comfirmDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                openDownloadUrl(url);
            }
        });
        comfirmDialog.setComfirmClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDownloadUrl(url);
                comfirmDialog.dismiss();
            }
        });
        comfirmDialog.show();
    }

    // 仅通过浏览器打开http/https下载地址
    private void openDownloadUrl(String url) {
        // A null url, a string with no scheme, or any scheme other than http or https returns
        // without a message. The url is trimmed first, so surrounding spaces don't stop a valid
        // link.
        if (url == null) {
            return;
        }
        Uri uri = Uri.parse(url.trim());
        String scheme = uri.getScheme();
        if (scheme == null || !("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // CATEGORY_BROWSABLE limits the intent to activities that accept links opened from a
        // browser context.
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        startActivity(intent);
    }
}

/*
 * Binds each saved delivery address to a row with consignee, phone, area plus street address and a
 * default mark, with delete and edit buttons. Delete sends a request whose reply goes to the
 * owning screen's handler as FLAG_DELETE_ADDRESS_BACK. It also removes the row from the shared
 * list at once. Edit opens AddOrEditAddressActivity for that receiver id.
 */
package com.ixdetor.clgs_app.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdetor.clgs_app.AddOrEditAddressActivity;
import com.ixdetor.clgs_app.R;
import com.ixdetor.clgs_app.bean.AddressBean;
import com.ixdetor.clgs_app.ui.CustomProgressDialog;
import com.ixdetor.clgs_app.utils.Constant;
import com.ixdetor.clgs_app.utils.GetBodyUtils;
import com.ixdetor.clgs_app.utils.GetJsonUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description:我的地址list的adapter
 */
public class AddressAdapter extends MyAdapter<AddressBean.Receiver> {
    /**
     * Owner's handler, passed with every delete request so that the screen handles the reply.
     */
    private Handler mHandler;

    public AddressAdapter(Context context, List<AddressBean.Receiver> datas, int layoutId, Handler mHandler) {
        super(context, datas, layoutId);
        this.mHandler = mHandler;
    }

    @Override
    public void convert(MyViewHolder holder, final AddressBean.Receiver t, final int position) {
        TextView name = holder.getView(R.id.name_text);
        TextView phone = holder.getView(R.id.phone_text);
        TextView address = holder.getView(R.id.address);
        ImageView delete = holder.getView(R.id.delete);
        ImageView edit = holder.getView(R.id.edit);
        // Only the exact string "true" shows the default mark.
        if ("true".equals(t.getIsDefault())) {
            holder.getView(R.id.address_default).setVisibility(View.VISIBLE);
        }

        name.setText(t.getConsignee());
        phone.setText(t.getPhone());
        // Area name and street address are joined with no separator.
        address.setText(t.getAreaName() + t.getAddress());
        
        delete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                JSONObject jsonObject;
                try {
                    // The request carries the stored userid and timestamp from the SP_TAG
                    // preferences, each empty when absent, plus a body built from the receiver id.
                    SharedPreferences sp = mContext.getSharedPreferences(Constant.SP_TAG, 
                            Context.MODE_PRIVATE);
                    jsonObject = new JSONObject();
                    jsonObject.put("userid", sp.getString("userid", ""));
                    jsonObject.put("timestamp", sp.getString("timestamp", ""));
                    jsonObject.put("body",GetBodyUtils.getRequestBody(mContext,t.getId()));
                    CustomProgressDialog.startProgressDialog(mContext);
                    // The reply goes to the owner's handler as code FLAG_DELETE_ADDRESS_BACK.
                    GetJsonUtils.getJsonString(mContext,null,Constant.FLAG_DELETE_ADDRESS_BACK,jsonObject.toString(),mHandler);
                    
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The row leaves mDatas and is redrawn right after the request is sent, without
                // waiting for the reply; position is the index captured when this row was bound.
                mDatas.remove(position);
                notifyDataSetChanged();
            }
        });
        
        edit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext,AddOrEditAddressActivity.class);
                // The edit screen gets only the receiver id, under the key receiverId.
                intent.putExtra("receiverId", t.getId());
                mContext.startActivity(intent);
            }
        });
    }

}

package com.ixdetor.clgs_app.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;

public class GetJsonUtils {
	
	public static void getJsonString(Context ctx,HttpRequest.HttpMethod method, int flag,String jsonString, Handler mHandler){
		String requestUrl=Constant.BASE_URL;
		RequestParams params = null;
		Message message = mHandler.obtainMessage();
		switch (flag) {
			case 2147:
				requestUrl+="api/index.htm";
				message.what = 2147;
					break;
			case 2148:
				requestUrl+="api/product_category.htm";
				message.what = 2148;
					break;
			case 2155:
				requestUrl+="api/goods/list.htm";
				message.what = 2155;
					break;
			case 2156:
				requestUrl+="api/member/register.htm";
				message.what = 2156;
					break;
			case 2158:
				requestUrl+="api/receiver/delete.htm";
				message.what = 2158;
					break;
			case 2159:
				requestUrl+="api/cart/list.htm";
				message.what = 2159;
					break;
			case 2162:
				requestUrl+="api/goods/details.htm";
				message.what = 2162;
					break;
			case 2163:
				requestUrl+="api/member/logon.htm";
				message.what = 2163;
					break;
			case 2164:
				requestUrl+="api/receiver/list.htm";
				message.what = 2164;
					break;
			case 2165:
				requestUrl+="api/receiver/save_receiver.htm";
				message.what = 2165;
					break;
			case 2166:
				requestUrl+="api/member/sendSmsToken.htm";
				message.what = 2166;
					break;
			case 2167:
				requestUrl+="api/receiver/view.htm";
				message.what = 2167;
					break;
			case 2169:
				requestUrl+="api/cart/add.htm";
				message.what = 2169;
					break;
			case 2170:
				requestUrl+="api/goods/getHotSearch.htm";
				message.what = 2170;
						break;
			case 2171:
				requestUrl+="api/cart/edit.htm";
				message.what = 2171;
					break;
			case 2172:
				requestUrl+="api/cart/delete.htm";
				message.what = 2172;
					break;
			case 2173:
				requestUrl+="api/order/list.htm";
				message.what = 2173;
					break;
			case 2175:
				requestUrl+="api/order/view.htm";
				message.what = 2175;
					break;
			case 2176:
				requestUrl+="api/order/cancel.htm";
				message.what = 2176;
					break;
			case 2177:
				requestUrl+="api/order/receive.htm";
				message.what = 2177;
					break;
			case 2178:
				requestUrl+="api/member/centerSummary.htm";
				message.what = 2178;
					break;
			case 2179:
				requestUrl+="api/member/profile.htm";
				message.what = 2179;
					break;
			case 2180:
				requestUrl+="api/member/sendSmsTokenByUserProfile.htm";
				message.what = 2180;
					break;
			case 2181:
				requestUrl+="api/member/update.htm";
				message.what = 2181;
					break;
			case 2182:
				requestUrl+="api/member/checkSmsToken.htm";
				message.what = 2182;
					break;
			case 2183:
				requestUrl+="api/member/changePassword.htm";
				message.what = 2183;
					break;
			case 2184:
				requestUrl+="api/goods/search.htm";
				message.what = 2184;
					break;
			case 2185:
				requestUrl+="api/member/property.htm";
				message.what = 2185;
					break;
			case 2186:
				requestUrl+="api/member/forgotPassword.htm";
				message.what = 2186;
					break;
			case 2187:
				requestUrl+="api/member/logout.htm";
				message.what = 2187;
					break;
			case 2190:
				requestUrl+="api/member/changeMobile.htm";
				message.what = 2190;
					break;
			case 2191:
				requestUrl+="api/cart/clear.htm";
				message.what = 2191;
					break;
			case 2192:
				requestUrl+="api/member/favorite/add.htm";
				message.what = 2192;
					break;
			case 2193:
				requestUrl+="api/alipay/submit.htm";
				message.what = 2193;
					break;
			case 2194:
				requestUrl+="api/guideAD.htm";
				message.what = 2194;
					break;
			case 2195:
				requestUrl+="api/getContactInfo.htm";
				message.what = 2195;
					break;
			case 2196:
				requestUrl+="api/wechatPay/submit.htm";
				message.what = 2196;
				break;
			case 2197:
				requestUrl+="api/getGoodsMightLike.htm";
				message.what = 2197;
					break;
			case 2200:
				requestUrl+="api/order/checkout.htm";
				message.what = 2200;
					break;
			case 2201:
				requestUrl+="api/order/create.htm";
				message.what = 2201;
				break;
			case 2202:
				requestUrl+="api/order/calculate.htm";
				message.what = 2202;
				break;
			case 2205:
				requestUrl+="api/order/cancel.htm";
				message.what = 2205;
				break;
			case 2206:
				requestUrl+="api/order/reBuy.htm";
				message.what = 2206;
				break;
			case 2207:
				requestUrl+="api/order/receive.htm";
				message.what = 2207;
				break;
			case 2208:
				requestUrl+="api/order/payment.htm";
				message.what = 2208;
				break;
			case 2209:
				requestUrl+="api/order/calculate_amount.htm";
				message.what = 2209;
				break;
			case 2210:
				requestUrl+="api/member/favorite/list.htm";
				message.what = 2210;
				break;
			case 2211:
				requestUrl+="api/member/favorite/delete.htm";
				message.what = 2211;
				break;
			case 2219:
				requestUrl += "api/checkAndroidVersion.htm";
				message.what = 2219;
				break;
			case 2222:
				requestUrl += "api/cart/quantity.htm";
				message.what = 2222;
				break;
			case 2223:
				requestUrl += "api/member/check_mobile.htm";
				message.what = 2223;
				break;
		default:
				break;
		}
		params = new RequestParams();
		StringEntity stringEntity = null;
		try {
			if (jsonString != null) {
				stringEntity = new StringEntity(jsonString, "utf-8");
			} else {
				stringEntity = new StringEntity("{}", "utf-8");
			}
			params.setBodyEntity(stringEntity);
			params.setContentType("application/json");
			if(method==null){
				getData(ctx,requestUrl,params, mHandler, message);
			}else {
				getData(ctx,method,requestUrl,params, mHandler, message);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	private static void getData(Context ctx,HttpRequest.HttpMethod method,String requestUrl, RequestParams params,
			final Handler mHandler,final Message message) {
		HttpUtils httpUtils = Xutils_HttpUtils.getHttpUtils(ctx);
		httpUtils.send(method,requestUrl, params, new RequestCallBack<String>() {
				@Override
				public void onFailure(HttpException arg0, String arg1) {
					Log.e("test", "网络请求错误返回:" + arg1);
					message.what = 10086;
					mHandler.sendMessage(message);
				}
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
				message.obj=responseInfo.result;
					mHandler.sendMessage(message);
			}
		});
	}
	
	private static void getData(Context ctx,String requestUrl, RequestParams params,
			final Handler mHandler,final Message message) {
		HttpUtils httpUtils = Xutils_HttpUtils.getHttpUtils(ctx);
		httpUtils.send(HttpRequest.HttpMethod.POST, requestUrl, params, new RequestCallBack<String>() {
				@Override
				public void onFailure(HttpException arg0, String arg1) {
					Log.e("test", "网络请求错误返回:" + arg1);
					message.what = 10086;
					mHandler.sendMessage(message);
				}
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
				message.obj=responseInfo.result;
					mHandler.sendMessage(message);
			}
		});
	}
	
}

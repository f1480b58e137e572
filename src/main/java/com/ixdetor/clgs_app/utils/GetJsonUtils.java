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
			case Constant.FLAG_GET_HOMEPAGE_DATA:
				requestUrl+="api/index.htm";
				message.what = Constant.FLAG_GET_HOMEPAGE_DATA;
					break;
			case Constant.FLAG_GET_CATEGORY_DATA:
				requestUrl+="api/product_category.htm";
				message.what = Constant.FLAG_GET_CATEGORY_DATA;
					break;
			case Constant.FLAG_GET_GOODSLIST_BACK:
				requestUrl+="api/goods/list.htm";
				message.what = Constant.FLAG_GET_GOODSLIST_BACK;
					break;
			case Constant.FLAG_GET_REGISTER_BACK:
				requestUrl+="api/member/register.htm";
				message.what = Constant.FLAG_GET_REGISTER_BACK;
					break;
			case Constant.FLAG_DELETE_ADDRESS_BACK:
				requestUrl+="api/receiver/delete.htm";
				message.what = Constant.FLAG_DELETE_ADDRESS_BACK;
					break;
			case Constant.FLAG_GET_CART_BACK:
				requestUrl+="api/cart/list.htm";
				message.what = Constant.FLAG_GET_CART_BACK;
					break;
			case Constant.FLAG_GET_GOODS_DETAILS_BACK:
				requestUrl+="api/goods/details.htm";
				message.what = Constant.FLAG_GET_GOODS_DETAILS_BACK;
					break;
			case Constant.FLAG_GET_LOGIN_BACK:
				requestUrl+="api/member/logon.htm";
				message.what = Constant.FLAG_GET_LOGIN_BACK;
					break;
			case Constant.FLAG_GET_ADDRESS_BACK:
				requestUrl+="api/receiver/list.htm";
				message.what = Constant.FLAG_GET_ADDRESS_BACK;
					break;
			case Constant.FLAG_ADD_OR_UPDATE_ADDRESS_BACK:
				requestUrl+="api/receiver/save_receiver.htm";
				message.what = Constant.FLAG_ADD_OR_UPDATE_ADDRESS_BACK;
					break;
			case Constant.FLAG_GET_AUTH_CODE_BACK:
				requestUrl+="api/member/sendSmsToken.htm";
				message.what = Constant.FLAG_GET_AUTH_CODE_BACK;
					break;
			case Constant.FLAG_GET_ADDRESS_DETAIL_BACK:
				requestUrl+="api/receiver/view.htm";
				message.what = Constant.FLAG_GET_ADDRESS_DETAIL_BACK;
					break;
			case Constant.FLAG_GET_ADD_CART_BACK:
				requestUrl+="api/cart/add.htm";
				message.what = Constant.FLAG_GET_ADD_CART_BACK;
					break;
			case Constant.FLAG_GET_HOT_SEARCH_BACK:
				requestUrl+="api/goods/getHotSearch.htm";
				message.what = Constant.FLAG_GET_HOT_SEARCH_BACK;
						break;
			case Constant.FLAG_CHANGE_CART_BACK:
				requestUrl+="api/cart/edit.htm";
				message.what = Constant.FLAG_CHANGE_CART_BACK;
					break;
			case Constant.FLAG_DELETE_CART_BACK:
				requestUrl+="api/cart/delete.htm";
				message.what = Constant.FLAG_DELETE_CART_BACK;
					break;
			case Constant.FLAG_GET_ORDER_LIST_BACK:
				requestUrl+="api/order/list.htm";
				message.what = Constant.FLAG_GET_ORDER_LIST_BACK;
					break;
			case Constant.FLAG_ORDER_DETAILS_BACK:
				requestUrl+="api/order/view.htm";
				message.what = Constant.FLAG_ORDER_DETAILS_BACK;
					break;
			case Constant.FLAG_DELETE_ORDER_BACK:
				requestUrl+="api/order/cancel.htm";
				message.what = Constant.FLAG_DELETE_ORDER_BACK;
					break;
			case Constant.FLAG_CONFIRM_RECEIPT_BACK:
				requestUrl+="api/order/receive.htm";
				message.what = Constant.FLAG_CONFIRM_RECEIPT_BACK;
					break;
			case Constant.FLAG_MEMBER_CETERSUMMARY_BACK:
				requestUrl+="api/member/centerSummary.htm";
				message.what = Constant.FLAG_MEMBER_CETERSUMMARY_BACK;
					break;
			case Constant.FLAG_MEMBER_PROFILE_BACK:
				requestUrl+="api/member/profile.htm";
				message.what = Constant.FLAG_MEMBER_PROFILE_BACK;
					break;
			case Constant.FLAG_MEMBER_SENDSMSTOKEN_BACK:
				requestUrl+="api/member/sendSmsTokenByUserProfile.htm";
				message.what = Constant.FLAG_MEMBER_SENDSMSTOKEN_BACK;
					break;
			case Constant.FLAG_MEMBER_UPDATE_BACK:
				requestUrl+="api/member/update.htm";
				message.what = Constant.FLAG_MEMBER_UPDATE_BACK;
					break;
			case Constant.FLAG_MEMBER_CHECKSMSTOKEN_BACK:
				requestUrl+="api/member/checkSmsToken.htm";
				message.what = Constant.FLAG_MEMBER_CHECKSMSTOKEN_BACK;
					break;
			case Constant.FLAG_MEMBER_CHANGEOASSWORD_BACK:
				requestUrl+="api/member/changePassword.htm";
				message.what = Constant.FLAG_MEMBER_CHANGEOASSWORD_BACK;
					break;
			case Constant.FLAG_SEARCH_BACK:
				requestUrl+="api/goods/search.htm";
				message.what = Constant.FLAG_SEARCH_BACK;
					break;
			case Constant.FLAG_MEMBER_PROPERTY_BACK:
				requestUrl+="api/member/property.htm";
				message.what = Constant.FLAG_MEMBER_PROPERTY_BACK;
					break;
			case Constant.FLAG_MEMBER_FORGOT_BACK:
				requestUrl+="api/member/forgotPassword.htm";
				message.what = Constant.FLAG_MEMBER_FORGOT_BACK;
					break;
			case Constant.FLAG_MEMBER_LOGOUT_BACK:
				requestUrl+="api/member/logout.htm";
				message.what = Constant.FLAG_MEMBER_LOGOUT_BACK;
					break;
			case Constant.FLAG_MEMBER_CHANGEMOBILE_BACK:
				requestUrl+="api/member/changeMobile.htm";
				message.what = Constant.FLAG_MEMBER_CHANGEMOBILE_BACK;
					break;
			case Constant.FLAG_CLEAR_CART_BACK:
				requestUrl+="api/cart/clear.htm";
				message.what = Constant.FLAG_CLEAR_CART_BACK;
					break;
			case Constant.FLAG_MEMBER_FAVORITE_ADD_BACK:
				requestUrl+="api/member/favorite/add.htm";
				message.what = Constant.FLAG_MEMBER_FAVORITE_ADD_BACK;
					break;
			case Constant.FLAG_GET_ALIPAY_PARAM_BACK:
				requestUrl+="api/alipay/submit.htm";
				message.what = Constant.FLAG_GET_ALIPAY_PARAM_BACK;
					break;
			case Constant.FLAG_GET_GUIDE_AD_BACK:
				requestUrl+="api/guideAD.htm";
				message.what = Constant.FLAG_GET_GUIDE_AD_BACK;
					break;
			case Constant.FLAG_GET_CONTACTINFO_BACK:
				requestUrl+="api/getContactInfo.htm";
				message.what = Constant.FLAG_GET_CONTACTINFO_BACK;
					break;
			case Constant.FLAG_GET_WECHATPAY_PARAM_BACK:
				requestUrl+="api/wechatPay/submit.htm";
				message.what = Constant.FLAG_GET_WECHATPAY_PARAM_BACK;
				break;
			case Constant.FLAG_GET_EMPTY_CART_BACK:
				requestUrl+="api/getGoodsMightLike.htm";
				message.what = Constant.FLAG_GET_EMPTY_CART_BACK;
					break;
			case Constant.FLAG_GET_COMMIT_ORDER_BACK:
				requestUrl+="api/order/checkout.htm";
				message.what = Constant.FLAG_GET_COMMIT_ORDER_BACK;
					break;
			case Constant.FLAG_GET_CREATE_ORDER_BACK:
				requestUrl+="api/order/create.htm";
				message.what = Constant.FLAG_GET_CREATE_ORDER_BACK;
				break;
			case Constant.FLAG_GET_RECALCULATE_ORDER_BACK:
				requestUrl+="api/order/calculate.htm";
				message.what = Constant.FLAG_GET_RECALCULATE_ORDER_BACK;
				break;
			case Constant.FLAG_CANCEL_BACK:
				requestUrl+="api/order/cancel.htm";
				message.what = Constant.FLAG_CANCEL_BACK;
				break;
			case Constant.FLAG_BUY_AGAIN_BACK:
				requestUrl+="api/order/reBuy.htm";
				message.what = Constant.FLAG_BUY_AGAIN_BACK;
				break;
			case Constant.FLAG_COMFIRM_RECEIVING_BACK:
				requestUrl+="api/order/receive.htm";
				message.what = Constant.FLAG_COMFIRM_RECEIVING_BACK;
				break;
			case Constant.FLAG_PAYMENT_BACK:
				requestUrl+="api/order/payment.htm";
				message.what = Constant.FLAG_PAYMENT_BACK;
				break;
			case Constant.FLAG_CALCULATE_AMOUNT_BACK:
				requestUrl+="api/order/calculate_amount.htm";
				message.what = Constant.FLAG_CALCULATE_AMOUNT_BACK;
				break;
			case Constant.FLAG_GET_COLLECTIONS_BACK:
				requestUrl+="api/member/favorite/list.htm";
				message.what = Constant.FLAG_GET_COLLECTIONS_BACK;
				break;
			case Constant.FLAG_CANCEL_COLLECTIONS_BACK:
				requestUrl+="api/member/favorite/delete.htm";
				message.what = Constant.FLAG_CANCEL_COLLECTIONS_BACK;
				break;
			case Constant.FLAG_GET_VERSION_BACK:
				requestUrl += "api/checkAndroidVersion.htm";
				message.what = Constant.FLAG_GET_VERSION_BACK;
				break;
			case Constant.FLAG_GET_QUANTITY_BACK:
				requestUrl += "api/cart/quantity.htm";
				message.what = Constant.FLAG_GET_QUANTITY_BACK;
				break;
			case Constant.FLAG_GET_CHECK_MOBILE_BACK:
				requestUrl += "api/member/check_mobile.htm";
				message.what = Constant.FLAG_GET_CHECK_MOBILE_BACK;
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
					message.what = Constant.REQUEST_ERROR;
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
					message.what = Constant.REQUEST_ERROR;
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

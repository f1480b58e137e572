/*
 * Sends one JSON request per call to an endpoint chosen by an integer flag and reports the outcome
 * through an Android Handler. getJsonString maps a known flag to a path appended to
 * Constant.BASE_URL and copies the same flag into a Message. It then wraps the JSON string as a
 * UTF-8 application/json body and hands off to one of two getData overloads, which differ only in
 * the HTTP method. Both send through the shared HttpUtils from Xutils_HttpUtils. On success the
 * Message carries the response text in obj under the original flag; on failure its what becomes
 * Constant.REQUEST_ERROR. The caller's Handler therefore routes replies by what.
 */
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
	
	/**
	 * Returns as soon as the request is queued; the result arrives later as a Message on mHandler,
	 * sent from the success or failure callback.
	 */
	public static void getJsonString(Context ctx,HttpRequest.HttpMethod method, int flag,String jsonString, Handler mHandler){
		String requestUrl=Constant.BASE_URL;
		RequestParams params = null;
		// The Message is obtained before the switch so each case can set what; a flag with no
		// matching case leaves what at the default of 0 that obtainMessage gives.
		Message message = mHandler.obtainMessage();
		// Every case follows one pattern: append the endpoint path and copy the flag into
		// message.what, so a reply comes back under the same constant the caller passed. Case
		// labels must be distinct compile-time constants, so adding an endpoint means a new
		// Constant flag, a new path and a new case here.
		switch (flag) {
			case Constant.FLAG_GET_HOMEPAGE_DATA:
				requestUrl+=Constant.HOMEPAGE_URL;
				message.what = Constant.FLAG_GET_HOMEPAGE_DATA;
					break;
			case Constant.FLAG_GET_CATEGORY_DATA:
				requestUrl+=Constant.CATEGORY_URL;
				message.what = Constant.FLAG_GET_CATEGORY_DATA;
					break;
			case Constant.FLAG_GET_GOODSLIST_BACK:
				requestUrl+=Constant.GOODS_LIST_URL;
				message.what = Constant.FLAG_GET_GOODSLIST_BACK;
					break;
			case Constant.FLAG_GET_REGISTER_BACK:
				requestUrl+=Constant.GET_REGISTER_DETAIL_URL;
				message.what = Constant.FLAG_GET_REGISTER_BACK;
					break;
			case Constant.FLAG_DELETE_ADDRESS_BACK:
				requestUrl+=Constant.DELETE_ADDRESS_URL;
				message.what = Constant.FLAG_DELETE_ADDRESS_BACK;
					break;
			case Constant.FLAG_GET_CART_BACK:
				requestUrl+=Constant.GET_CART_URL;
				message.what = Constant.FLAG_GET_CART_BACK;
					break;
			case Constant.FLAG_GET_GOODS_DETAILS_BACK:
				requestUrl+=Constant.GOODS_DETAILS_URL;
				message.what = Constant.FLAG_GET_GOODS_DETAILS_BACK;
					break;
			case Constant.FLAG_GET_LOGIN_BACK:
				requestUrl+=Constant.LOGIN_URL;
				message.what = Constant.FLAG_GET_LOGIN_BACK;
					break;
			case Constant.FLAG_GET_ADDRESS_BACK:
				requestUrl+=Constant.GET_ADDRESS_URL;
				message.what = Constant.FLAG_GET_ADDRESS_BACK;
					break;
			case Constant.FLAG_ADD_OR_UPDATE_ADDRESS_BACK:
				requestUrl+=Constant.ADDRESS_UPDATE_OR_ADD_URL;
				message.what = Constant.FLAG_ADD_OR_UPDATE_ADDRESS_BACK;
					break;
			case Constant.FLAG_GET_AUTH_CODE_BACK:
				requestUrl+=Constant.SEND_AUTH_CODE_URL;
				message.what = Constant.FLAG_GET_AUTH_CODE_BACK;
					break;
			case Constant.FLAG_GET_ADDRESS_DETAIL_BACK:
				requestUrl+=Constant.GET_ADDRESS_DETAIL_URL;
				message.what = Constant.FLAG_GET_ADDRESS_DETAIL_BACK;
					break;
			case Constant.FLAG_GET_ADD_CART_BACK:
				requestUrl+=Constant.GET_ADD_CART_URL;
				message.what = Constant.FLAG_GET_ADD_CART_BACK;
					break;
			case Constant.FLAG_GET_HOT_SEARCH_BACK:
				requestUrl+=Constant.GET_HOT_SEARCH_URL;
				message.what = Constant.FLAG_GET_HOT_SEARCH_BACK;
						break;
			case Constant.FLAG_CHANGE_CART_BACK:
				requestUrl+=Constant.GET_CHANGE_CART_URL;
				message.what = Constant.FLAG_CHANGE_CART_BACK;
					break;
			case Constant.FLAG_DELETE_CART_BACK:
				requestUrl+=Constant.GET_DELETE_CART_URL;
				message.what = Constant.FLAG_DELETE_CART_BACK;
					break;
			case Constant.FLAG_GET_ORDER_LIST_BACK:
				requestUrl+=Constant.GET_ORDER_LIST_URL;
				message.what = Constant.FLAG_GET_ORDER_LIST_BACK;
					break;
			case Constant.FLAG_ORDER_DETAILS_BACK:
				requestUrl+=Constant.ORDER_DETAILS_URL;
				message.what = Constant.FLAG_ORDER_DETAILS_BACK;
					break;
			case Constant.FLAG_DELETE_ORDER_BACK:
				requestUrl+=Constant.DELETE_ORDER_URL;
				message.what = Constant.FLAG_DELETE_ORDER_BACK;
					break;
			case Constant.FLAG_CONFIRM_RECEIPT_BACK:
				requestUrl+=Constant.CONFIRM_RECEIPT_URL;
				message.what = Constant.FLAG_CONFIRM_RECEIPT_BACK;
					break;
			case Constant.FLAG_MEMBER_CETERSUMMARY_BACK:
				requestUrl+=Constant.MEMBER_CETERSUMMARY_URL;
				message.what = Constant.FLAG_MEMBER_CETERSUMMARY_BACK;
					break;
			case Constant.FLAG_MEMBER_PROFILE_BACK:
				requestUrl+=Constant.MEMBER_PROFILE_URL;
				message.what = Constant.FLAG_MEMBER_PROFILE_BACK;
					break;
			case Constant.FLAG_MEMBER_SENDSMSTOKEN_BACK:
				requestUrl+=Constant.MEMBER_SENDSMSTOKEN_URL;
				message.what = Constant.FLAG_MEMBER_SENDSMSTOKEN_BACK;
					break;
			case Constant.FLAG_MEMBER_UPDATE_BACK:
				requestUrl+=Constant.MEMBER_UPDATE_URL;
				message.what = Constant.FLAG_MEMBER_UPDATE_BACK;
					break;
			case Constant.FLAG_MEMBER_CHECKSMSTOKEN_BACK:
				requestUrl+=Constant.MEMBER_CHECKSMSTOKEN_URL;
				message.what = Constant.FLAG_MEMBER_CHECKSMSTOKEN_BACK;
					break;
			case Constant.FLAG_MEMBER_CHANGEOASSWORD_BACK:
				requestUrl+=Constant.MEMBER_CHANGEOASSWORD_URL;
				message.what = Constant.FLAG_MEMBER_CHANGEOASSWORD_BACK;
					break;
			case Constant.FLAG_SEARCH_BACK:
				requestUrl+=Constant.SEARCH_URL;
				message.what = Constant.FLAG_SEARCH_BACK;
					break;
			case Constant.FLAG_MEMBER_PROPERTY_BACK:
				requestUrl+=Constant.MEMBER_PROPERTY_URL;
				message.what = Constant.FLAG_MEMBER_PROPERTY_BACK;
					break;
			case Constant.FLAG_MEMBER_FORGOT_BACK:
				requestUrl+=Constant.MEMBER_FORGOT_URL;
				message.what = Constant.FLAG_MEMBER_FORGOT_BACK;
					break;
			case Constant.FLAG_MEMBER_LOGOUT_BACK:
				requestUrl+=Constant.MEMBER_LOGOUT_URL;
				message.what = Constant.FLAG_MEMBER_LOGOUT_BACK;
					break;
			case Constant.FLAG_MEMBER_CHANGEMOBILE_BACK:
				requestUrl+=Constant.MEMBER_CHANGEMOBILE_URL;
				message.what = Constant.FLAG_MEMBER_CHANGEMOBILE_BACK;
					break;
			case Constant.FLAG_CLEAR_CART_BACK:
				requestUrl+=Constant.CLEAR_CART_URL;
				message.what = Constant.FLAG_CLEAR_CART_BACK;
					break;
			case Constant.FLAG_MEMBER_FAVORITE_ADD_BACK:
				requestUrl+=Constant.MEMBER_FAVORITE_ADD_URL;
				message.what = Constant.FLAG_MEMBER_FAVORITE_ADD_BACK;
					break;
			case Constant.FLAG_GET_ALIPAY_PARAM_BACK:
				requestUrl+=Constant.GET_ALIPAY_PARAM_URL;
				message.what = Constant.FLAG_GET_ALIPAY_PARAM_BACK;
					break;
			case Constant.FLAG_GET_GUIDE_AD_BACK:
				requestUrl+=Constant.GET_GUIDE_AD_URL;
				message.what = Constant.FLAG_GET_GUIDE_AD_BACK;
					break;
			case Constant.FLAG_GET_CONTACTINFO_BACK:
				requestUrl+=Constant.GET_CONTACTINFO_URL;
				message.what = Constant.FLAG_GET_CONTACTINFO_BACK;
					break;
			case Constant.FLAG_GET_WECHATPAY_PARAM_BACK:
				requestUrl+=Constant.WECHAT_PAY_URL;
				message.what = Constant.FLAG_GET_WECHATPAY_PARAM_BACK;
				break;
			case Constant.FLAG_GET_EMPTY_CART_BACK:
				requestUrl+=Constant.Get_EMPTY_CART;
				message.what = Constant.FLAG_GET_EMPTY_CART_BACK;
					break;
			case Constant.FLAG_GET_COMMIT_ORDER_BACK:
				requestUrl+=Constant.COMMIT_ORDER_URL;
				message.what = Constant.FLAG_GET_COMMIT_ORDER_BACK;
					break;
			case Constant.FLAG_GET_CREATE_ORDER_BACK:
				requestUrl+=Constant.CREATE_ORDER_URL;
				message.what = Constant.FLAG_GET_CREATE_ORDER_BACK;
				break;
			case Constant.FLAG_GET_RECALCULATE_ORDER_BACK:
				requestUrl+=Constant.RECALCULATE_ORDER_URL;
				message.what = Constant.FLAG_GET_RECALCULATE_ORDER_BACK;
				break;
			case Constant.FLAG_CANCEL_BACK:
				requestUrl+=Constant.CANCEL_ORDER_URL;
				message.what = Constant.FLAG_CANCEL_BACK;
				break;
			case Constant.FLAG_BUY_AGAIN_BACK:
				requestUrl+=Constant.BUY_AGAIN_URL;
				message.what = Constant.FLAG_BUY_AGAIN_BACK;
				break;
			case Constant.FLAG_COMFIRM_RECEIVING_BACK:
				requestUrl+=Constant.COMFIRM_RECEIVING_URL;
				message.what = Constant.FLAG_COMFIRM_RECEIVING_BACK;
				break;
			case Constant.FLAG_PAYMENT_BACK:
				requestUrl+=Constant.PAYMENT_URL;
				message.what = Constant.FLAG_PAYMENT_BACK;
				break;
			case Constant.FLAG_CALCULATE_AMOUNT_BACK:
				requestUrl+=Constant.CALCULATE_AMOUNT_URL;
				message.what = Constant.FLAG_CALCULATE_AMOUNT_BACK;
				break;
			case Constant.FLAG_GET_COLLECTIONS_BACK:
				requestUrl+=Constant.GET_COLLECTIONS_URL;
				message.what = Constant.FLAG_GET_COLLECTIONS_BACK;
				break;
			case Constant.FLAG_CANCEL_COLLECTIONS_BACK:
				requestUrl+=Constant.CANCEL_COLLECTION_URL;
				message.what = Constant.FLAG_CANCEL_COLLECTIONS_BACK;
				break;
			case Constant.FLAG_GET_VERSION_BACK:
				requestUrl += Constant.GET_VERSION_URL;
				message.what = Constant.FLAG_GET_VERSION_BACK;
				break;
			case Constant.FLAG_GET_QUANTITY_BACK:
				requestUrl += Constant.Get_QUANTITY_CART;
				message.what = Constant.FLAG_GET_QUANTITY_BACK;
				break;
			case Constant.FLAG_GET_CHECK_MOBILE_BACK:
				requestUrl += Constant.Get_CHECK_MOBILE_CART;
				message.what = Constant.FLAG_GET_CHECK_MOBILE_BACK;
				break;
		// An unknown flag is not rejected. The request still goes to BASE_URL with no path, and
		// the reply arrives with what 0 on success or REQUEST_ERROR on failure.
		default:
				break;
		}
		// A fresh RequestParams per call holds only the body entity and content type; no query
		// parameters are added.
		params = new RequestParams();
		StringEntity stringEntity = null;
		try {
			// A null jsonString becomes "{}", so the server always receives a JSON object as the
			// body, even for calls without payload.
			if (jsonString != null) {
				stringEntity = new StringEntity(jsonString, "utf-8");
			} else {
				stringEntity = new StringEntity("{}", "utf-8");
			}
			params.setBodyEntity(stringEntity);
			// Declares the body as JSON, since the StringEntity was built with only a charset.
			params.setContentType("application/json");
			// A null method falls back to the overload fixed to POST; any other method is passed
			// through unchanged.
			if(method==null){
				getData(ctx,requestUrl,params, mHandler, message);
			}else {
				getData(ctx,method,requestUrl,params, mHandler, message);
			}
		} catch (UnsupportedEncodingException e) {
			// Reached when the StringEntity constructor rejects the charset. getData is then
			// skipped, so no request is sent and mHandler never gets the Message.
			e.printStackTrace();
		}
	}
	
	/**
	 * Handler and Message are final so the anonymous callback can capture them. Android does not
	 * allow one Message to be enqueued twice, so each getJsonString call must pass its own freshly
	 * obtained Message, as it does.
	 */
	private static void getData(Context ctx,HttpRequest.HttpMethod method,String requestUrl, RequestParams params,
			final Handler mHandler,final Message message) {
		// Every request shares the single HttpUtils instance from Xutils_HttpUtils, with its 10000
		// ms timeout and response cache expiry of 0.
		HttpUtils httpUtils = Xutils_HttpUtils.getHttpUtils(ctx);
		httpUtils.send(method,requestUrl, params, new RequestCallBack<String>() {
				@Override
				public void onFailure(HttpException arg0, String arg1) {
					Log.e("test", "网络请求错误返回:" + arg1);
					// what becomes REQUEST_ERROR in place of the request flag and obj is not set;
					// the error text only goes to the log.
					message.what = Constant.REQUEST_ERROR;
					mHandler.sendMessage(message);
				}
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
				// what still holds the flag set in getJsonString, so the Handler receives the raw
				// response string in obj under that flag and does any parsing itself.
				message.obj=responseInfo.result;
					mHandler.sendMessage(message);
			}
		});
	}
	
	/**
	 * Same as the other overload but fixed to POST; getJsonString picks it when method is null.
	 */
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

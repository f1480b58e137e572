/*
 * Builds JSON request strings from the userid, token, timestamp and publicKey stored in the
 * Constant.SP_TAG preferences. Most builders put userid and token, plus any call-specific field,
 * into an inner object. That object's bytes go with publicKey through RSAUtils.encrypt and then
 * Base64Utils.encode, and the result becomes "body" in an outer object that carries userid and
 * timestamp in clear. getRequestBody returns only that encoded inner part, and the order builders
 * reuse it, so their page and status fields stay outside it. Each builder returns null when a JSON
 * step throws.
 */
package com.ixdetor.clgs_app.utils;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

public class GetBodyUtils {
	/**
	 * 获取请求
	 */
	/*
	 * 传递的body为userid和token
	 */
	public static String getRequestString(Context ctx) {

		SharedPreferences sp = ctx.getSharedPreferences(Constant.SP_TAG,

		Context.MODE_PRIVATE);

		String userid = sp.getString("userid", "");

		String token = sp.getString("token", "");

		String timestamp = sp.getString("timestamp", ""); // 获取时间戳

		String publicKey = sp.getString("publicKey", "");

		JSONObject body = new JSONObject();

		// Stays null unless the whole try block completes, so a JSONException makes the method
		// return null.
		String jsonString = null;

		try {

			body.put("userid", userid);

			body.put("token", token);

			byte[] bodyByteArray = RSAUtils.encrypt(publicKey, body.toString()

			.getBytes());// 使用公钥加码后转换为字节数组

			String bodyString = Base64Utils.encode(bodyByteArray);

			// With stored userid "42" and timestamp "t", the result is
			// {"userid":"42","timestamp":"t","body":"<encoded>"}, and the token appears only
			// inside the encrypted body.
			JSONObject request = new JSONObject();

			request.put("userid", userid);

			request.put("timestamp", timestamp);

			request.put("body", bodyString);

			jsonString = request.toString();
		} catch (JSONException e) {

			e.printStackTrace();
		}

		return jsonString;
	}

	/*
	 * 传递的body为userid，token和其他一个参数
	 */
	public static String getRequestString(Context ctx, String key1, String val1) {

		SharedPreferences sp = ctx.getSharedPreferences(Constant.SP_TAG,

		Context.MODE_PRIVATE);

		String userid = sp.getString("userid", "");

		String token = sp.getString("token", "");

		String timestamp = sp.getString("timestamp", ""); // 获取时间戳

		String publicKey = sp.getString("publicKey", "");

		JSONObject body = new JSONObject();

		String jsonString = null;

		try {

			body.put("userid", userid);

			body.put("token", token);

			// This is put after userid and token, so a key1 of "token" would replace the stored
			// token inside the body; a null val1 leaves key1 out, since JSONObject.put removes the
			// mapping for a null value.
			body.put(key1, val1);

			byte[] bodyByteArray = RSAUtils.encrypt(publicKey, body.toString()

			.getBytes());// 使用公钥加码后转换为字节数组

			String bodyString = Base64Utils.encode(bodyByteArray);

			JSONObject request = new JSONObject();

			request.put("userid", userid);

			request.put("timestamp", timestamp);

			request.put("body", bodyString);

			jsonString = request.toString();
		} catch (JSONException e) {

			e.printStackTrace();
		}

		return jsonString;
	}

	/*
	 * 只返回加密后的body
	 */
	public static String getRequestBody(Context ctx) {

		SharedPreferences sp = ctx.getSharedPreferences(Constant.SP_TAG,

		Context.MODE_PRIVATE);

		// These defaults differ from the empty ones in getRequestString, so an unset userid or
		// token is encrypted with these fixed values.
		String userid = sp.getString("userid", "7");

		String token = sp.getString("token", "TOKEN_PLACEHOLDER");

		// Only the encoded inner body is returned; callers such as getOrderRequestParams wrap it
		// with userid and timestamp.
		String bodyString = null;

		String publicKey = sp.getString("publicKey", "");

		JSONObject body = new JSONObject();

		try {

			body.put("userid", userid);

			body.put("token", token);

			byte[] bodyByteArray = RSAUtils.encrypt(publicKey, body.toString()

			.getBytes());// 使用公钥加码后转换为字节数组

			bodyString = Base64Utils.encode(bodyByteArray);

		} catch (JSONException e) {

			e.printStackTrace();
		}

		return bodyString;
	}

	/*
	 * receiverId不为空时一起加密到body中
	 */
	public static String getRequestBody(Context ctx, String receiverId) {

		SharedPreferences sp = ctx.getSharedPreferences(Constant.SP_TAG,

		Context.MODE_PRIVATE);

		String userid = sp.getString("userid", "7");

		String token = sp.getString("token", "TOKEN_PLACEHOLDER");

		String bodyString = null;

		String publicKey = sp.getString("publicKey", "");

		JSONObject body = new JSONObject();

		try {

			body.put("userid", userid);

			body.put("token", token);

			// Only an empty receiverId is skipped; null passes this check and is then dropped by
			// put.
			if (!"".equals(receiverId))

				body.put("receiverId", receiverId);

			byte[] bodyByteArray = RSAUtils.encrypt(publicKey, body.toString()

			.getBytes());// 使用公钥加码后转换为字节数组

			bodyString = Base64Utils.encode(bodyByteArray);

		} catch (JSONException e) {

			e.printStackTrace();
		}

		return bodyString;
	}

	/**
	 * pageNumber and pageSize travel unencrypted beside userid and timestamp; the body holds only
	 * what getRequestBody(ctx) encrypts.
	 */
	public static String getOrderRequestParams(Context ctx, int pageNumber, int pageSize) {

		SharedPreferences sp = ctx.getSharedPreferences(Constant.SP_TAG,

		Context.MODE_PRIVATE);

		String result = null;

		try {

			JSONObject object = new JSONObject();

			object.put("userid", sp.getString("userid", ""));

			object.put("timestamp", sp.getString("timestamp", ""));

			object.put("pageNumber", pageNumber);

			object.put("pageSize", pageSize);

			// A null body from getRequestBody makes put drop the "body" key; any exception in this
			// block is caught and null is returned.
			object.put("body", getRequestBody(ctx));

			result = object.toString();

		} catch (Exception e) {

			e.printStackTrace();
		}

		return result;
	}

	public static String getOrderRequestParams(Context ctx, int pageNumber, int pageSize, String status) {

		SharedPreferences sp = ctx.getSharedPreferences(Constant.SP_TAG,

		Context.MODE_PRIVATE);

		String result = null;

		try {

			JSONObject object = new JSONObject();

			object.put("userid", sp.getString("userid", ""));

			object.put("timestamp", sp.getString("timestamp", ""));

			object.put("pageNumber", pageNumber);

			object.put("pageSize", pageSize);

			object.put("body", getRequestBody(ctx));

			// A null status leaves the key out, giving the same output as the three-argument
			// overload.
			if (status != null) {

				object.put("status", status);

			}

			result = object.toString();

		} catch (Exception e) {

			e.printStackTrace();
		}

		return result;
	}

	public static String getCancelOrderRequestParams(Context ctx, String sn) {

		SharedPreferences sp = ctx.getSharedPreferences(Constant.SP_TAG,

		Context.MODE_PRIVATE);

		String result = null;

		try {

			JSONObject json = new JSONObject();

			json.put("userid", sp.getString("userid", ""));

			json.put("token", sp.getString("token", ""));

			// sn goes inside the encrypted body with userid and token, unlike the page fields of
			// the order builders.
			json.put("sn", sn);

			String bodyString = Base64Utils

			.encode(RSAUtils

			.encrypt(sp.getString("publicKey", ""),

			json.toString().getBytes()));

			// A fresh object is used for the envelope, because the inner contents are already
			// fixed in bodyString.
			json = new JSONObject();

			json.put("userid", sp.getString("userid", ""));

			json.put("timestamp", sp.getString("timestamp", ""));

			json.put("body", bodyString);

			result = json.toString();

		} catch (Exception e) {

			e.printStackTrace();
		}

		return result;
	}

	public static String getPaymentRequestParams(Context ctx, String sn) {

		SharedPreferences sp = ctx.getSharedPreferences(Constant.SP_TAG,

		Context.MODE_PRIVATE);

		String result = null;

		try {

			JSONObject json = new JSONObject();

			json.put("userid", sp.getString("userid", ""));

			json.put("token", sp.getString("token", ""));

			json.put("sn", sn);

			// Built the same way as in getCancelOrderRequestParams, from the same stored values
			// and sn.
			String body = Base64Utils

			.encode(RSAUtils

			.encrypt(sp.getString("publicKey", ""),

			json.toString().getBytes()));

			json = new JSONObject();

			json.put("userid", sp.getString("userid", ""));

			json.put("timestamp", sp.getString("timestamp", ""));

			json.put("body", body);

			result = json.toString();

		} catch (Exception e) {

			e.printStackTrace();
		}

		return result;
	}
}

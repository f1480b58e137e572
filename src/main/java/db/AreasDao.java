/*
 * Reads and refreshes the three-level area hierarchy stored in the database file named
 * Constant.AREAS_DATABASE_NAME. getAreaChildrens returns the direct children of a parent value,
 * and "-1" gives the top level. update posts the last saved timestamp to the area endpoint. When
 * the response code is "0", a background thread deletes every row, rewrites the returned tree and
 * then saves the new timestamp in SharedPreferences for the next request. A static flag shared by
 * all instances stops a second rewrite from starting while one is running.
 */
package db;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.ixdetor.clgs_app.bean.AreaBean;
import com.ixdetor.clgs_app.bean.AreaChildren;
import com.ixdetor.clgs_app.ui.CustomProgressDialog;
import com.ixdetor.clgs_app.utils.Constant;
import com.ixdetor.clgs_app.utils.Xutils_HttpUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class AreasDao {
	/**
	 * Opened directly by file name rather than through AreasDBHelper, so the table must already
	 * exist before queries run.
	 */
	private SQLiteDatabase database;
	private String table_name = Constant.AREAS_TABLE_NAME;
	private Context context;
	/**
	 * Static so every AreasDao instance sees it; it is set from when a rewrite thread is scheduled
	 * until that thread finishes writing.
	 */
	private static boolean isUpdating = false;

	public AreasDao(Context context) {
		database = context.openOrCreateDatabase(Constant.AREAS_DATABASE_NAME, Context.MODE_PRIVATE,
				null);
		this.context = context;
	}

	/**
	 * 得到指定省/市/区的下属市/区
	 */
	public List<AreaChildren> getAreaChildrens(String parent_valus) {
		List<AreaChildren> areaChildrens = new ArrayList<AreaChildren>();
		// Null columns selects every column, giving _id, name, value, parent_value at indices 0 to
		// 3. For example, passing "-1" returns the root areas.
		Cursor query = database.query(table_name, null, "parent_value=?",
				new String[] { parent_valus }, null, null, null);
		while (query.moveToNext()) {
			AreaChildren area = new AreaChildren();
			area.setName(query.getString(1));
			area.setValue(query.getString(2));
			areaChildrens.add(area);
		}
		query.close();
		return areaChildrens;
	}

	/**
	 * 更新省市区
	 */
	public void update() {
		HttpUtils httpUtils = Xutils_HttpUtils.getHttpUtils(context);
		RequestParams params = new RequestParams();
		StringEntity stringEntity;
		try {
			JSONObject jsonObject = new JSONObject();			
			final SharedPreferences sp = context.getSharedPreferences(Constant.SP_TAG, Context.MODE_PRIVATE);
			// With nothing saved yet, "0" is sent, asking for the full data set.
			jsonObject.put("timestamp",sp.getString("areas_update_time", "0"));
			stringEntity = new StringEntity(jsonObject.toString());
			params.setBodyEntity(stringEntity);
			params.setContentType("application/json");
			httpUtils.send(HttpRequest.HttpMethod.POST, Constant.BASE_URL + Constant.AREA_DATA_URL,
					params, new RequestCallBack<String>() {
						// 更新失败
						public void onFailure(HttpException error, String msg) {
							// Both outcomes close the progress dialog; on failure, the stored rows
							// and timestamp stay as they were.
							CustomProgressDialog.stopProgressDialog();
							Log.e("test", "更新省市区数据失败");
						}

						// 更新成功
						public void onSuccess(ResponseInfo<String> result) {
							CustomProgressDialog.stopProgressDialog();
							Gson gson = new Gson();
							final AreaBean areas = gson.fromJson(result.result,
									AreaBean.class);
							Log.e("test","更新省市区返回的结果码" + areas.getResponseCode());
							if (areas.getResponseCode().equals("0")) {
								// A response that arrives during a rewrite is dropped, and its
								// timestamp is not stored, so the next update asks again from the
								// old one.
								if(!isUpdating){//如果不是正在保存中
									isUpdating = !isUpdating;
									new Thread() {
										@Override
										public void run() {
											if (areas != null) {
												// 插入前的时间
												Long time1 = System.currentTimeMillis();
												// 删除所有已经保存的省市区
												database.delete(table_name, null,null);
												// 删除后时间
												Long time2 = System.currentTimeMillis();
												for (int i = 0; i < areas.getRootArea().size(); i++) {
													ContentValues values = new ContentValues();
													AreaChildren p = areas.getRootArea()
															.get(i);
													values.put("name", p.getName());
													values.put("value", p.getValue());
													database.insert(table_name,null, values);
													if (p.getChildren() != null
															&& p.getChildren().size() != 0) {
														for (int j = 0; j < p
																.getChildren().size(); j++) {
															AreaChildren c = p.getChildren()
																	.get(j);
															// Clearing the reused ContentValues keeps the
															// previous row's parent_value from leaking into this
															// row.
															values.clear();
															values.put("name", c.getName());
															values.put("value", c.getValue());
															values.put("parent_value",p.getValue());
															database.insert(table_name,null,values);
															if (c.getChildren() != null && c.getChildren().size() != 0) {
																for (int k = 0; k < c.getChildren().size(); k++) {
																	AreaChildren a = c.getChildren().get(k);
																	values.clear();
																	values.put("name", a.getName());
																	values.put("value", a.getValue());
																	values.put("parent_value", c.getValue());
																	database.insert(table_name,null,values);
																}
															}
														}
													}

												}
												//保存本次的timestamp,方便下次更新使用; only once the rows are all written
												sp.edit().putString("areas_update_time", areas.getTimestamp()).commit();
												// Resets the flag so that a later update can rewrite
												// the table again.
												isUpdating = !isUpdating;
												Log.e("test", "写入省市区信息成功");
											}
										}
									}.start();
								}
							}
						}
					});
		} catch (UnsupportedEncodingException e) {
			// An encoding or JSON error ends update before any request is sent.
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}

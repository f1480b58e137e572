/*
 * Builds the local area table on first creation. When an AreaBean was supplied, it flattens the
 * tree of root areas, their children and their grandchildren into rows, linking each row to its
 * parent through parent_value. Root rows keep the default parent_value '-1'.
 */
package db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.ixdetor.clgs_app.bean.AreaBean;
import com.ixdetor.clgs_app.bean.AreaChildren;
import com.ixdetor.clgs_app.utils.Constant;

public class AreasDBHelper extends SQLiteOpenHelper {
	/**
	 * Tree written by onCreate; when it is null, the table is created empty.
	 */
	private AreaBean areas;

	public AreasDBHelper(Context context, AreaBean areas) {
		super(context, Constant.AREAS_DATABASE_NAME, null, 1);
		this.areas = areas;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The column order _id, name, value, parent_value matters, because AreasDao reads name and
		// value by position 1 and 2.
		db.execSQL("create table areas (" + "_id integer primary key autoincrement,"
				+ "name text," + "value text,"
				+ "parent_value text default '-1'" + ")");
		if (areas != null) {
			for (int i = 0; i < areas.getRootArea().size(); i++) {
				ContentValues values = new ContentValues();
				AreaChildren p = areas.getRootArea().get(i);
				values.put("name", p.getName());
				values.put("value", p.getValue());
				db.insert(Constant.AREAS_TABLE_NAME, null, values);
				// Children are inserted right after their parent, so each level-two row is
				// followed by its own level-three rows.
				if (p.getChildren() != null && p.getChildren().size() != 0) {
					for (int j = 0; j < p.getChildren().size(); j++) {
						AreaChildren c = p.getChildren().get(j);
						// The same ContentValues is reused, so it must be cleared; only the root
						// insert above relies on the column default '-1'.
						values.clear();
						values.put("name", c.getName());
						values.put("value", c.getValue());
						values.put("parent_value", p.getValue());
						db.insert(Constant.AREAS_TABLE_NAME, null, values);
						if (c.getChildren() != null
								&& c.getChildren().size() != 0) {
							for (int k = 0; k < c.getChildren().size(); k++) {
								AreaChildren a = c.getChildren().get(k);
								values.clear();
								values.put("name", a.getName());
								values.put("value", a.getValue());
								values.put("parent_value", c.getValue());
								db.insert(Constant.AREAS_TABLE_NAME, null, values);
							}
						}
					}
				}

			}
			Log.e("test", "写入省市区成功");
		}
	}

	/**
	 * Nothing is migrated here; rows are refreshed by deleting and rewriting them in
	 * AreasDao.update.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}

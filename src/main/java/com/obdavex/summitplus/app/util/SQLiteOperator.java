/*
 * Serializes all reads and writes on one shared SQLiteHelper behind a static lock, creating the
 * helper on first construction from the product-name string resource. Each method fetches the
 * helper again if close() nulled it, and because SQLiteHelper stays a singleton,
 * getWritableDatabase or getReadableDatabase reopens the same database. insert, delete and update
 * return Android's result codes or -1 on bad input or error, and queryBySql hands the cursor to
 * the caller. replaceData builds a quoted replace into statement, and both it and cleanTableData
 * close the helper when they finish.
 */
package com.obdavex.summitplus.app.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.obdavex.summitplus.app.R;
import com.obdavex.summitplus.app.base.BaseCacheServer;

import java.util.Vector;

public class SQLiteOperator {
	protected static final String TAG = SQLiteOperator.class.getName();
	protected static SQLiteHelper sqliteHelper = null;
	protected static SQLiteOperator sqliteOperator = null;
	protected static BaseCacheServer cacheServer = null;
	/**
	 * Static, so the lock serializes database access across every SQLiteOperator instance, not
	 * just within one.
	 */
	protected static Object lock = new Object();
	protected Context context;
	
	public final static String USERINFO = "userinfo";
	public final static String PLACE = "place";
	
	public SQLiteOperator() {
		super();
	}

	/**
	 * Only the first construction while no helper exists sets context, opens the helper and
	 * initializes the cache server; later instances leave context null.
	 */
	public SQLiteOperator(Context context) {
		if (sqliteHelper == null) {
			this.context = context;
			String sqliteName = this.context
					.getString(R.string.string_product_name);
			sqliteHelper = SQLiteHelper.getInstance(this.context, sqliteName);
			cacheServer = CacheUtil.init();
		}
	}
	
	public static SQLiteOperator getSqliteOperator() {
		return sqliteOperator;
	}

	public static SQLiteOperator init(Context context) {
		if (sqliteOperator == null) {
			sqliteOperator = new SQLiteOperator(context);
		}
		return sqliteOperator;
	}

	/**
	 * Closing only nulls the static reference; the next operation fetches the helper singleton
	 * again and reopens the database.
	 */
	public void close() {
		synchronized (lock) {
			try {
				if (sqliteHelper != null)
					sqliteHelper.close();
				sqliteHelper = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void cleanTableData(String... tableNames) {
		if (tableNames != null) {
			try {
				StringBuffer sql = new StringBuffer();
				// One delete statement per table, so cleanTableData("userinfo", "place") runs
				// "delete from userinfo" and then "delete from place"; execSql catches its own
				// errors, so a failing table does not stop the loop.
				for (String tableName : tableNames) {
					sql = new StringBuffer("delete from ");
					sql.append(tableName);
					execSql(sql.toString());
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				close();
			}
		}
	}

	public void execSql(String sql) {
		if (sql != null) {
			Log.i(TAG, "execSql:" + sql);
			synchronized (lock) {
				try {
					if(sqliteHelper == null){
						sqliteHelper = SQLiteHelper.getSqliteHelper();
					}
					SQLiteDatabase sdb = sqliteHelper.getWritableDatabase();
					sdb.execSQL(sql);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Returns the new row id, or -1 if the table or values are null, if the insert throws, or if
	 * SQLiteDatabase.insert itself reports failure.
	 */
	public long insert(String table, ContentValues values ) {
		long reInsert = -1;
		if(table == null || values == null)
			return reInsert;
		synchronized (lock) {
			try {
				if(sqliteHelper == null){
					sqliteHelper = SQLiteHelper.getSqliteHelper();
				}
				SQLiteDatabase sdb = sqliteHelper.getWritableDatabase();
				reInsert = sdb.insert(table, null, values);
			} catch (Exception e) {
				e.printStackTrace();
				return reInsert;
			}
		}
		Log.i(TAG, "reInsert:" + reInsert);
		return reInsert;
	}

	/**
	 * A null whereClause deletes every row; the result is the number of rows removed, or -1 on
	 * null table or exception.
	 */
	public int delete(String table, String whereClause, String[] whereArgs ) {
		int reDel = -1;
		if (table == null)
			return reDel;
		synchronized (lock) {
			try {
				if(sqliteHelper == null){
					sqliteHelper = SQLiteHelper.getSqliteHelper();
				}
				SQLiteDatabase sdb = sqliteHelper.getWritableDatabase();
				reDel = sdb.delete(table, whereClause, whereArgs);
			} catch (Exception e) {
				e.printStackTrace();
				return reDel;
			}
		}
		Log.i(TAG, "reDel:" + reDel);
		return reDel;
	}

	public int update(String table, ContentValues values,
			String whereClause, String[] whereArgs) {
		int reUpdate = -1;
		if(table == null || values == null){
			return reUpdate;
		}
		synchronized (lock) {
			try {
				if(sqliteHelper == null){
					sqliteHelper = SQLiteHelper.getSqliteHelper();
				}
				SQLiteDatabase sdb = sqliteHelper.getWritableDatabase();
				reUpdate = sdb.update(table, values, whereClause, whereArgs);
			} catch (Exception e) {
				e.printStackTrace();
				return reUpdate;
			}
		}
		Log.i(TAG, "reUpdate:" + reUpdate);
		return reUpdate;
	}

	/**
	 * The returned cursor belongs to the caller, who must close it; null means a null sql or a
	 * failed query.
	 */
	public Cursor queryBySql(String sql, String[] selectionArgs) {
		Cursor cursor = null;
		if(sql == null){
			return cursor;
		}
		Log.i(TAG, "queryBySql:" + sql);
		synchronized (lock) {
			try {
				if(sqliteHelper == null){
					sqliteHelper = SQLiteHelper.getSqliteHelper();
				}
				SQLiteDatabase sdb = sqliteHelper.getReadableDatabase();
				cursor = sdb.rawQuery(sql, selectionArgs);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return cursor;
	}

	/**
	 * 拼接并执行 replace into 语句，值以单引号括起
	 * @param tableName
	 * @param tableColumns
	 * @param tableParams
	 */
	public void replaceData(String tableName, Vector<String> tableColumns,
			Vector<String> tableParams) {
		// Nothing runs when column and value counts differ, but the finally block still closes the
		// helper.
		if(tableName == null || tableColumns ==null || tableParams == null){
			return;
		}
		try {
			StringBuffer sql = new StringBuffer("replace into ");
			if (tableName != null && !tableName.trim().equals("")) {
				sql.append(tableName.trim()).append("(");
			} else {
				return;
			}

			Log.i(TAG, "tableColumns.size():" + tableColumns.size());
			Log.i(TAG, "tableParams.size():" + tableParams.size());
			if (tableColumns != null && tableParams != null
					&& tableColumns.size() == tableParams.size()) {
				StringBuffer param = new StringBuffer(" values(");
				// Builds the statement in a single pass: columns ["name","telephone"] with values
				// ["O'Neil","123"] give replace into t(name,telephone) values('O''Neil','123'); a
				// null value becomes the text 'null', and every value is quoted as text.
				for (int i = 0; i < tableColumns.size(); i++) {
					// 转义单引号，避免值破坏语句
					String value = String.valueOf(tableParams.get(i)).replace("'", "''");
					if (i == tableColumns.size() - 1) {
						sql.append(tableColumns.get(i) + ")");
						param.append("'" + value + "')");
					} else {
						sql.append(tableColumns.get(i) + ",");
						param.append("'" + value + "'" + ",");
					}
				}
				sql.append(param);
				// replace into deletes any row that conflicts on a unique index and inserts the
				// new one, so with the place table's placeuid index an existing placeuid is
				// overwritten.
				execSql(sql.toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close();
		}
 
	}

}

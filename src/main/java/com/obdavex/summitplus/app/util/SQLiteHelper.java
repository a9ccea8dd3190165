/*
 * Creates and upgrades the app's SQLite schema as a process-wide singleton: userinfo, summit and
 * place tables, each with a unique index on one column. Android calls onCreate for a new database
 * file and onUpgrade when the stored version is below 2; both run createTable then createIndex,
 * and the upgrade first clears the userinfo rows through DataBaseDao.
 */
package com.obdavex.summitplus.app.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.obdavex.summitplus.app.dao.IDataBaseDao;
import com.obdavex.summitplus.app.dao.impl.DataBaseDao;

public class SQLiteHelper extends SQLiteOpenHelper {
	private static final String TAG = SQLiteHelper.class.getName();
	/**
	 * Schema version handed to SQLiteOpenHelper; raising it makes Android call onUpgrade on
	 * existing databases.
	 */
	private static final int version = 2;
	private static SQLiteHelper sqliteHelper = null;
	/**
	 * Kept statically so onUpgrade, which receives no Context, can build its DataBaseDao.
	 */
	private static Context mContext = null;

	/**
	 * Only the first call's Context and database name are used; later calls return the existing
	 * helper whatever they pass.
	 */
	public static SQLiteHelper getInstance(Context context, String sqliteName) {
		if (sqliteHelper == null) {
			mContext = context;
			sqliteHelper = new SQLiteHelper(context, sqliteName);
		}
		return sqliteHelper;
	}
	
	public static SQLiteHelper getSqliteHelper() {
		return sqliteHelper;
	}

	private SQLiteHelper(Context mContext, String sqliteName) {
		this(mContext, sqliteName, null, version);
		SQLiteHelper.mContext = mContext;
	}

	private SQLiteHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.i(TAG, "SQLiteHelper onCreate is come in");
		createTable(db);
		createIndex(db);
	}

	public void createTable(SQLiteDatabase db) {
		Log.i(TAG, "SQLiteHelper createTable is come in");
		String sql = null;

		// 创建用户表
		sql = "create table if not exists userinfo([id] integer primary key autoincrement,[useruid] integer, [email] varchar(50),"
				+ "[passwordhash] varchar(32), [firstname] varchar(16),[lastname] varchar(16), [jobtitle] varchar(32),"
				+ "[telephone] varchar(16),[company] varchar(80),[introduction] varchar(200),[website] varchar(50),"
				+ "[qq] integer,[wechat] varchar(20),[logo] varchar(32),"
				+ "[usedate] datetime default(datetime('now','localtime')))";
		db.execSQL(sql);

		// 创建会议表
		sql = "create table if not exists summit([id] integer primary key autoincrement,[summituid] integer, [name] varchar(50),"
				+ "[description] varchar(500), [organizer] varchar(30),[banner] varchar(60), [begindate] bigint,"
				+ "[enddate] bigint,[placename] varchar(40),[logo] varchar(60),"
				+ "[isjoined] integer,[usedate] datetime default(datetime('now','localtime')))";
		db.execSQL(sql);
	
		// 创建会议地点表
		sql = "create table if not exists place([id] integer primary key autoincrement,[placeuid] integer,[summituid] integer, [name] varchar(50),"
				+ "[longitude] varchar(10), [latitude] varchar(10),[country] varchar(10), [province] varchar(10),"
				+ "[address] varchar(10),[contact] varchar(10),[contactinfo] varchar(20),"
				+ "[usedate] datetime default(datetime('now','localtime')))";
		db.execSQL(sql);
	}

	/**
	 * Must run after createTable because each index names a table created there; the unique
	 * indexes mean a second row with the same telephone, summituid or placeuid is rejected on
	 * insert, or replaces the old row with replace into.
	 */
	public void createIndex(SQLiteDatabase db) {
		Log.i(TAG, "SQLiteHelper createIndex is come in");
		String sql = null;

		sql = "CREATE UNIQUE INDEX IF NOT EXISTS [ak_telephone] ON userinfo ([telephone] DESC)";
		db.execSQL(sql);
		
		sql = "CREATE UNIQUE INDEX IF NOT EXISTS [ak_summituid] ON summit ([summituid] DESC)";
		db.execSQL(sql);
		
		sql = "CREATE UNIQUE INDEX IF NOT EXISTS [ak_placeuid] ON place ([placeuid] DESC)";
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.i(TAG, "SQLiteHelper onUpgrade is come in");

		// Clears userinfo rows through the DAO before the schema steps; the upgrade does not drop
		// any table.
		IDataBaseDao dbDao = new DataBaseDao(mContext);
		dbDao.cleanTableData("userinfo");
		createTable(db);
		createIndex(db);
	}

	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		super.onDowngrade(db, oldVersion, newVersion);
		Log.i(TAG, "SQLiteHelper onDowngrade is come in");
	}
}

/*
 * Implements IDataBaseDao on top of SQLiteOperator. selectTab builds a select statement from the
 * given column names and runs it through queryBySql. It then maps each row to a UserInfo, Summit
 * or Place object according to the table name and can store the resulting list in the shared cache
 * obtained from CacheUtil. The insert, update, delete, exec, raw query and replace methods pass
 * their arguments straight to the superclass. After every selectTab call the cursor is closed and
 * then close() is called on this operator.
 */
package com.obdavex.summitplus.app.dao.impl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.obdavex.summitplus.app.R;
import com.obdavex.summitplus.app.base.BaseCacheServer;
import com.obdavex.summitplus.app.base.MainApplication;
import com.obdavex.summitplus.app.dao.IDataBaseDao;
import com.obdavex.summitplus.app.model.Place;
import com.obdavex.summitplus.app.model.Summit;
import com.obdavex.summitplus.app.model.UserInfo;
import com.obdavex.summitplus.app.util.CacheUtil;
import com.obdavex.summitplus.app.util.SQLiteOperator;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 *  Database ,resource operation implementation
 * **/

public class DataBaseDao  extends SQLiteOperator implements IDataBaseDao {

    public   static final String TAG=DataBaseDao.class.getName();
    /**
     * Shared cache from CacheUtil.init(). selectTab stores lists here when isCache is true.
     */
    protected BaseCacheServer cacheServer=null;
    /**
     * Used only by the summit mapping, to compare begin and end dates and to format them as text.
     */
    protected MainApplication mainApplication=null;
    protected Context      mContext;

    public DataBaseDao(Context context) {
        super(context);
        mContext=context;
        cacheServer= CacheUtil.init();
        // The context's application context must be a MainApplication, otherwise this cast throws
        // ClassCastException and the DAO cannot be built.
        mainApplication=(MainApplication)mContext.getApplicationContext();

    }
    /**
     * Returns null when tableName or tableColumns is null, when the table is not userinfo, summit
     * or place, or when any exception occurs. Otherwise it returns a list that may be empty. Row
     * fields are read by position in tableColumns, so callers must pass the columns in the order
     * the mapping expects: for userinfo index 0 is id and 12 is wechat, and for place index 1 is
     * summituid and 2 is placeuid. Passing fewer columns throws ArrayIndexOutOfBoundsException,
     * which is caught, so the method returns null.
     */
    @Override
    public <T> List<?>  selectTab(String tableName, String whereSql, boolean isCache, String... tableColumns) {
        Cursor cursor      = null;
        List<T> tabCacheObjects = null;
        try {

            if (tableName != null && tableColumns != null) {

                // With columns {id, name} and table summit the statement becomes "select
                // t.id,t.name from summit as t where 1 = 1 ".
                StringBuffer queryBuffer = new StringBuffer("select ");

                // A comma goes after every column except the last.
                for (int i = 0; i < tableColumns.length; i++) {
                    if (i == tableColumns.length - 1)
                        queryBuffer.append("t." + tableColumns[i]);
                    else {
                        queryBuffer.append("t." + tableColumns[i] + ",");
                    }
                }

                queryBuffer.append(" from ").append(tableName).append(" as t where 1 = 1 ");

                // whereSql is appended verbatim after "where 1 = 1 ", so it must begin with a
                // connective such as "and ...". A null whereSql selects all rows.
                if (whereSql != null)
                    queryBuffer.append(whereSql);
                cursor = queryBySql(queryBuffer.toString(), null);
                // The table name is matched after trimming, but the from clause and the cache key
                // use it exactly as passed.
                if (tableName.trim().equals("userinfo")) {
                    tabCacheObjects = new ArrayList<T>();
                    while (cursor.moveToNext()) {
                        UserInfo userInfo = new UserInfo();
                        userInfo.setId(cursor.getInt(cursor.getColumnIndex(tableColumns[0])));
                        userInfo.setUseruid(cursor.getInt(cursor.getColumnIndex(tableColumns[1])));
                        userInfo.setTelephone(cursor.getString(cursor.getColumnIndex(tableColumns[2])));
                        userInfo.setPasswordhash(cursor.getString(cursor.getColumnIndex(tableColumns[3])));
                        userInfo.setCompany(cursor.getString(cursor.getColumnIndex(tableColumns[4])));
                        userInfo.setLastname(cursor.getString(cursor.getColumnIndex(tableColumns[5])));
                        userInfo.setIntroduction(cursor.getString(cursor.getColumnIndex(tableColumns[6])));
                        userInfo.setJobtitle(cursor.getString(cursor.getColumnIndex(tableColumns[7])));
                        userInfo.setFirstname(cursor.getString(cursor.getColumnIndex(tableColumns[8])));
                        userInfo.setLogo(cursor.getString(cursor.getColumnIndex(tableColumns[9])));
                        userInfo.setQq(cursor.getLong(cursor.getColumnIndex(tableColumns[10])));
                        userInfo.setWebsite(cursor.getString(cursor.getColumnIndex(tableColumns[11])));
                        userInfo.setWechat(cursor.getString(cursor.getColumnIndex(tableColumns[12])));
                        tabCacheObjects.add((T) userInfo);
                    }
                }
                else if (tableName.trim().equals("summit")) {
                    tabCacheObjects = new ArrayList<T>();
                    while (cursor.moveToNext()) {
                        Summit summit = new Summit();
                        summit.setId(cursor.getInt(cursor.getColumnIndex(tableColumns[0])));
                        summit.setSummituid(cursor.getInt(cursor.getColumnIndex(tableColumns[1])));
                        summit.setName(cursor.getString(cursor.getColumnIndex(tableColumns[2])));
                        summit.setDescription(cursor.getString(cursor.getColumnIndex(tableColumns[3])));
                        summit.setOrganizer(cursor.getString(cursor.getColumnIndex(tableColumns[4])));
                        summit.setBanner(cursor.getString(cursor.getColumnIndex(tableColumns[5])));
                        summit.setBegindate(cursor.getLong(cursor.getColumnIndex(tableColumns[6])));
                        summit.setEnddate(cursor.getLong(cursor.getColumnIndex(tableColumns[7])));
                        summit.setPlacename(cursor.getString(cursor.getColumnIndex(tableColumns[8])));
                        summit.setLogoStr(cursor.getString(cursor.getColumnIndex(tableColumns[9])));
                        // lastUpdateTime is set only when both dates are positive. The summit date
                        // and the two date strings below are computed even when the dates are
                        // zero.
                        if (summit.getBegindate() > 0 && summit.getEnddate() > 0) {
                            summit.setLastUpdateTime(mainApplication.compareLastDate(summit.getBegindate(),summit.getEnddate()));
                        }
                        // isjoined is true only when the stored integer is exactly 1; any other
                        // value gives false.
                        summit.setIsjoined(cursor.getInt(cursor.getColumnIndex(tableColumns[10])) == 1 ? true : false);
                        summit.setSummitDate(mainApplication.compareSummitDate(summit.getBegindate(), summit.getEnddate()));
                        // The date pattern is "yyyy MM", then the localized month string, then "
                        // dd". The localized day string is appended after the formatted result.
                        // The end date is formatted the same way.
                        summit.setBegindateStr(String.valueOf(mainApplication.getConvertTime(summit.getBegindate(),"yyyy MM"+context.getResources().getString(R.string.string_summit_month)+" dd"))+context.getResources().getString(R.string.string_summit_day));
                        summit.setEnddateStr(String.valueOf(mainApplication.getConvertTime(summit.getEnddate(),"yyyy MM"+context.getResources().getString(R.string.string_summit_month)+" dd"))+context.getResources().getString(R.string.string_summit_day));
                        tabCacheObjects.add((T) summit);
                    }
                }
                else if (tableName.trim().equals("place")) {

                    tabCacheObjects = new ArrayList<T>();
                    while (cursor.moveToNext()) {
                        Place place  = new Place();
                        place.setId(cursor.getInt(cursor.getColumnIndex(tableColumns[0])));
                        place.setPlaceuid(cursor.getInt(cursor.getColumnIndex(tableColumns[2])));
                        place.setSummituid(cursor.getInt(cursor.getColumnIndex(tableColumns[1])));
                        place.setName(cursor.getString(cursor.getColumnIndex(tableColumns[3])));
                        place.setLongitude(cursor.getString(cursor.getColumnIndex(tableColumns[4])));
                        place.setLatitude(cursor.getString(cursor.getColumnIndex(tableColumns[5])));
                        place.setCountry(cursor.getString(cursor.getColumnIndex(tableColumns[6])));
                        place.setProvince(cursor.getString(cursor.getColumnIndex(tableColumns[7])));
                        place.setAddress(cursor.getString(cursor.getColumnIndex(tableColumns[8])));
                        place.setContact(cursor.getString(cursor.getColumnIndex(tableColumns[9])));
                        place.setContactinfo(cursor.getString(cursor.getColumnIndex(tableColumns[10])));
                        tabCacheObjects.add((T) place);
                    }

                }
                // The list is cached under tableName as passed. For a table outside the three
                // handled names, the value stored is null.
                if (isCache)
                    cacheServer.setCommonCache(tableName, tabCacheObjects);//cache listing data
            }

        }catch (Exception e)
        {
            e.printStackTrace();
            // Any failure returns null rather than a partly filled list, including a missing
            // column, a formatting error or a cache error.
            tabCacheObjects = null;
        }finally {

            // The cursor is closed before close() is called on this operator. Both steps are in
            // finally, so they run on success and on exception.
            if(cursor != null && !cursor.isClosed())
                cursor.close();
            this.close();
        }
        return tabCacheObjects;
    }

    @Override
    public int selectTabCount(String tableName,String whereSql,String ...tableColumns)
    {
     //TODO selectTabCount
        return 0;
    };

    @Override
    public long insertTab(String tableName, ContentValues values) {
        // Returns whatever SQLiteOperator.insert returns for this table and values.
        return super.insert(tableName, values);
    }

    @Override
    public int updateTab(String tableName, ContentValues values, String whereClause, String[] whereArgs) {
        return super.update(tableName, values, whereClause, whereArgs);
    }

    @Override
    public int deleteTab(String tableName, String whereClause, String[] whereArgs) {
        return super.delete(tableName, whereClause, whereArgs);
    }

    @Override
    public void execSqlTab(String sql)
    {
         super.execSql(sql);
    };

    /**
     * selectTab also uses this method. Any other caller receives an open cursor and must close it.
     */
    @Override
    public Cursor queryBySql(String sql, String[] selectionArgs) {
        return super.queryBySql(sql, selectionArgs);
    }

    @Override
    public void replaceData(String tableName, Vector<String> tableColumns, Vector<String> tableParams) {
        super.replaceData(tableName, tableColumns, tableParams);
    }

}

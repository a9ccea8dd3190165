package com.obdavex.summitplus.app.dao;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.List;
import java.util.Vector;

/**
 *  Database ,resource operation interface
 * **/

public interface IDataBaseDao {


    /**
     * get relative data from database
     * @param tableName     table name
     * @param whereSql      query sql for where(sql statement where other conditions )
     * @param isCache      is OK cache
     * @param tableColumns  table cloumns
     * **/
     <T> List<?> selectTab( String tableName, String whereSql, boolean isCache ,String ...tableColumns);

    /**
     * get count of relative data from database
     * @param tableName     table name
     * @param whereSql      query sql for where(sql statement where other conditions )
     * @param tableColumns  table cloumns
     * **/
    public int selectTabCount(String tableName,String whereSql,String ...tableColumns);

    /**insert data into database
     * @param tableName     table name
     * @param values        inserted values
     * @return  state number
     * **/
    public long insertTab(String tableName, ContentValues values);
    /**
     * @param tableName     table name
     * @param values        updated values
     * @param whereClause   modify where condition
     * @param whereArgs     where parameter
     * @return  state number
     * **/
    public int updateTab(String tableName, ContentValues values, String whereClause, String[] whereArgs);
    /**
     * delete database data
     * @param tableName     table name
     * @param whereClause   where condition
     * @param whereArgs     where parameter
     * @return  state number
     * **/
    public int  deleteTab(String tableName, String whereClause, String[] whereArgs);

    /**
     * sql statement database operation
     * @param sql     sql statement
     * **/
    void execSqlTab(String sql);

    /**
     *Sql query
     * @param sql             sql statement
     * @param selectionArgs    query condition
     * @return  query cursor
     */
    Cursor queryBySql(String sql, String[] selectionArgs);
    /**
     *  change  data
     * @param  tableName  table name
     * @param tableColumns update column names
     * @param tableParams update column datas
     */
    void replaceData(String tableName, Vector<String> tableColumns, Vector<String> tableParams);

    /**
     *  Clean table data
     * @param tabNames  table names
     */
     void cleanTableData(String... tabNames);
}

/*
 * Opens the local SQLite file person.db and creates three tables in it: one for the user's own
 * profile, one for friends and one for strangers. onCreate runs the three CREATE statements the
 * first time the file is opened, and onUpgrade drops the person and friends tables and then calls
 * onCreate again. Every constructor passes the fixed DATABASE_VERSION to the superclass, so
 * onUpgrade runs only when that constant is raised.
 */
package com.dormeza.zhizhi.db;

import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * personDB
 */
public class PersonDBHelper extends SQLiteOpenHelper{
    //数据库名称
    public static final String DATABASE_NAME = "person.db";
    //表名
    public static final String TABLE_NAME = "person";
    //朋友的表名
    public static final String FRIENDS_TABLE_NAME = "friends";
    public static final String STRANGER_TABLE_NAME = "stranger";
    //数据库版本
    private static final int DATABASE_VERSION = 1;


    /**
     * The profile row is keyed by id. Province, city and area are stored both as integer codes
     * (pro, city, area) and as display names (p_name, c_name, a_name).
     */
    public static final String CREATE_Tables ="create table if not exists "+TABLE_NAME+" (id integer primary key, "
                                                        +"nickname varchar(200), avatar varchar(200), sex integer, pro integer, city integer, area integer,"
                                                        +" company text, des text, category integer, p_name varchar(50), c_name varchar(50), a_name varchar(50), category_name varchar(50))";

    /**
     * Friends are keyed by mid, so a second row with the same mid fails on the primary key unless
     * the insert replaces the existing row.
     */
    public static final String CREATE_F_TABLES = "create table if not exists "+FRIENDS_TABLE_NAME+" (mid integer primary key,"
                                                        +" nickname varchar(200), avatar varchar(200), sex integer, company varchar(100),"
                                                        +" address varchar(100), status integer, category varchar(100), desc varchar(100), nickname_note varchar(40))";
    public static final String CREATE_STRANGER_TABLES = "create table if not exists "+STRANGER_TABLE_NAME+" (mid integer primary key,"
                                                        +" nickname varchar(200), avatar varchar(200), company varchar(100))";


    

    public PersonDBHelper(Context context, String name,
                          SQLiteDatabase.CursorFactory factory, int version,
                          DatabaseErrorHandler errorHandler) {
        // The version argument is ignored here and in the next constructor; DATABASE_VERSION is
        // passed instead.
        super(context, name, factory, DATABASE_VERSION, errorHandler);

    }

    public PersonDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
                          int version) {
        super(context, name, factory, DATABASE_VERSION);

    }
    public PersonDBHelper(Context context){
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }




    @Override
    public void onCreate(SQLiteDatabase db) {
        //创建个人、好友、陌生人数据表
        db.execSQL(CREATE_Tables);
        db.execSQL(CREATE_F_TABLES);
        db.execSQL(CREATE_STRANGER_TABLES);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS "+TABLE_NAME);
        //删除旧表后重新创建
        db.execSQL("drop table if exists "+FRIENDS_TABLE_NAME);
        // The stranger table is not dropped, and because of "if not exists" it keeps its old
        // columns and rows across an upgrade.
        onCreate(db);
    }
}

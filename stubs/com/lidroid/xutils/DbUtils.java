// Stand-in for xUtils 2 (com.lidroid.xutils): DbUtils, storing entity objects in SQLite.
// One table per entity class, one column per declared non-static String, int or long field; a
// field named "id" becomes the INTEGER PRIMARY KEY AUTOINCREMENT. Values are always bound as parameters.
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public class DbUtils {
    private final Context context;
    private final String dbName;

    private DbUtils(Context context, String dbName) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.dbName = dbName;
    }

    public static DbUtils create(Context context, String dbName) {
        return new DbUtils(context, dbName);
    }

    /** inserts the entity as a new row; an unset id is given by the database and written back */
    public void save(Object entity) throws DbException {
        List<Field> fields = fieldsOf(entity.getClass());
        SQLiteDatabase db = open(entity.getClass(), fields);
        try {
            ContentValues values = new ContentValues();
            Field idField = null;
            for (Field f : fields) {
                Object v = f.get(entity);
                if (isId(f)) {
                    idField = f;
                    if (v == null || (v instanceof Number && ((Number) v).longValue() == 0)) {
                        continue;
                    }
                }
                put(values, f.getName(), v);
            }
            long rowId = db.insertOrThrow(tableName(entity.getClass()), null, values);
            if (idField != null && idField.getType() != String.class) {
                set(idField, entity, rowId);
            }
        } catch (Exception e) {
            throw new DbException(e);
        } finally {
            db.close();
        }
    }

    /** the first row matching the selector's condition (column = value), or null */
    @SuppressWarnings("unchecked")
    public <T> T findFirst(Selector selector) throws DbException {
        Class<?> type = selector.getEntityType();
        List<Field> fields = fieldsOf(type);
        StringBuilder sql = new StringBuilder("SELECT * FROM ").append(tableName(type));
        String[] args = null;
        if (selector.getColumnName() != null) {
            if (!hasColumn(fields, selector.getColumnName()) || !"=".equals(selector.getOp().trim())) {
                throw new DbException("bad condition: " + selector.getColumnName() + " " + selector.getOp());
            }
            sql.append(" WHERE \"").append(selector.getColumnName()).append("\" = ?");
            args = new String[]{String.valueOf(selector.getValue())};
        }
        sql.append(" LIMIT 1");
        SQLiteDatabase db = open(type, fields);
        Cursor c = null;
        try {
            c = db.rawQuery(sql.toString(), args);
            if (!c.moveToFirst()) {
                return null;
            }
            java.lang.reflect.Constructor<?> ctor = type.getDeclaredConstructor();
            ctor.setAccessible(true);
            Object entity = ctor.newInstance();
            for (Field f : fields) {
                int i = c.getColumnIndex(f.getName());
                if (i >= 0 && !c.isNull(i)) {
                    set(f, entity, f.getType() == String.class ? c.getString(i) : c.getLong(i));
                }
            }
            return (T) entity;
        } catch (Exception e) {
            throw new DbException(e);
        } finally {
            if (c != null) {
                c.close();
            }
            db.close();
        }
    }

    private SQLiteDatabase open(Class<?> type, List<Field> fields) throws DbException {
        try {
            SQLiteDatabase db = context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(tableName(type)).append(" (");
            for (int i = 0; i < fields.size(); i++) {
                Field f = fields.get(i);
                if (i > 0) {
                    sql.append(", ");
                }
                sql.append('"').append(f.getName()).append("\" ");
                sql.append(isId(f) && f.getType() != String.class ? "INTEGER PRIMARY KEY AUTOINCREMENT" : columnType(f.getType()));
            }
            db.execSQL(sql.append(')').toString());
            return db;
        } catch (RuntimeException e) {
            throw new DbException(e);
        }
    }

    private static String tableName(Class<?> type) {
        return type.getName().replace('.', '_').replace('$', '_');
    }

    private static List<Field> fieldsOf(Class<?> type) {
        List<Field> list = new ArrayList<Field>();
        for (Field f : type.getDeclaredFields()) {
            int m = f.getModifiers();
            if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic() || columnType(f.getType()) == null) {
                continue;
            }
            f.setAccessible(true);
            list.add(f);
        }
        return list;
    }

    private static boolean hasColumn(List<Field> fields, String name) {
        for (Field f : fields) {
            if (f.getName().equals(name)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isId(Field f) {
        return "id".equals(f.getName());
    }

    private static String columnType(Class<?> t) {
        if (t == String.class) {
            return "TEXT";
        }
        if (t == int.class || t == Integer.class || t == long.class || t == Long.class) {
            return "INTEGER";
        }
        return null;
    }

    private static void put(ContentValues values, String key, Object v) {
        if (v == null) {
            values.putNull(key);
        } else if (v instanceof Number) {
            values.put(key, ((Number) v).longValue());
        } else {
            values.put(key, v.toString());
        }
    }

    /** sets a String field, or an int or long one (v is then a Long) */
    private static void set(Field f, Object entity, Object v) throws IllegalAccessException {
        f.set(entity, f.getType() == int.class || f.getType() == Integer.class ? Integer.valueOf(((Long) v).intValue()) : v);
    }
}

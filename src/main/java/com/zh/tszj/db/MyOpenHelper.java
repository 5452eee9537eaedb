/*
 * Maps plain Java objects to SQLite tables by reflection, one table per class. Each table is named
 * from the fully qualified class name with dots turned into underscores, so NoticeBean lives in
 * com_zh_tszj_bean_NoticeBean. Every save first runs createTableIfNotExists, which makes one
 * column for each non-static declared field. Values are written as text and read back through
 * initList, which parses each column by the type of its field. Lookups and deletes locate rows
 * through getFieldId.
 */
package com.zh.tszj.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.google.gson.internal.UnsafeAllocator;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class MyOpenHelper extends SQLiteOpenHelper implements IOpenHelper {

    String TAG = "MyOpenHelper";

    public MyOpenHelper(Context context, String name) {
        // Schema version is 3; the file name comes from the caller.
        super(context, name, null, 3);
    }

    /**
     * Nothing is created up front; each class gets its table on first save.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    /**
     * No migration runs: a table created from an older shape of a class keeps its old columns.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {

    }

    /**
     * Uses replace, so a row with the same primary key is overwritten instead of rejected.
     */
    @Override
    public void save(Object object) {
        Class<?> aClass = object.getClass();
        createTableIfNotExists(aClass);
        save(object, aClass, getWritableDatabase(), true);
    }

    /**
     * With isReplace false, a plain insert is used; a primary key clash leaves the existing row
     * and raises nothing to the caller.
     */
    public void save(Object object, Boolean isReplace) {
        Class<?> aClass = object.getClass();
        createTableIfNotExists(aClass);
        save(object, aClass, getWritableDatabase(), isReplace);
    }

    /**
     * One ContentValues entry per non-static field, keyed by field name, so the entries line up
     * with the columns createTableIfNotExists made; inherited fields are not seen.
     */
    private void save(Object object, Class<?> aClass, SQLiteDatabase db,
                      Boolean isReplace) throws NullPointerException {
        ContentValues values = new ContentValues();
        Field[] fields = aClass.getDeclaredFields();
        for (Field field : fields) {
            if (Modifier.isStatic(field.getModifiers())) {
                continue;
            }

            field.setAccessible(true);
            try {
                // Concatenating with an empty string stores every value as text: an int 5 becomes
                // "5", and a null field becomes the text null.
                values.put(field.getName(), field.get(object) + "");
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        try {
            if (isReplace) {
                db.replace(aClass.getName().replaceAll("\\.", "_"), null,
                        values);
            } else {
                db.insert(aClass.getName().replaceAll("\\.", "_"), null, values);
            }
        } catch (SQLiteConstraintException e) {
        }
    }

    /**
     * An empty collection returns before the database is opened. Each element goes through
     * save(object, true), which fetches the writable database again; SQLiteOpenHelper returns the
     * same open instance, so those writes join this transaction and are committed together at
     * endTransaction.
     */
    @Override
    public void saveAll(Collection collection) throws NullPointerException {
        if (collection.isEmpty()) {
            return;
        }
        SQLiteDatabase db = getWritableDatabase();
        createTableIfNotExists(collection.iterator().next().getClass());
        db.beginTransaction();
        for (Object object : collection) {
            save(object, true);
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Same as saveAll, but the caller chooses insert or replace for every element.
     */
    public void saveAll(Collection collection, boolean isReplace) throws NullPointerException {
        if (collection.isEmpty()) {
            return;
        }
        SQLiteDatabase db = getWritableDatabase();
        createTableIfNotExists(collection.iterator().next().getClass());
        db.beginTransaction();
        for (Object object : collection) {
            save(object, isReplace);
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Returns null, not an empty list, when the class has no table yet or the query throws.
     */
    @Override
    public <T> List<T> queryAll(Class<T> className) {
        try {
            if (!isTableExists(className)) {
                return null;
            }
            Cursor cursor = getReadableDatabase().query(className.getName().replaceAll("\\.", "_"), null, null, null, null, null, null);
            List<T> results = initList(className, cursor);
            cursor.close();
            return results;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * orderBy becomes the SQL ORDER BY clause, e.g. "sort DESC".
     */
    @Override
    public <T> List<T> queryAll(Class<T> className, String orderBy) throws NullPointerException {
        if (!isTableExists(className)) return null;
        Cursor cursor = getReadableDatabase().query(className.getName().replaceAll("\\.", "_"), null, null, null, null, null, orderBy);
        return initList(className, cursor);
    }

    /**
     * count becomes the LIMIT clause, so a count of 10 returns at most the first 10 rows in
     * orderBy order.
     */
    @Override
    public <T> List<T> queryAll(Class<T> className, String orderBy, int count) throws NullPointerException {
        if (!isTableExists(className)) return null;
        Cursor cursor = getReadableDatabase().query(className.getName().replaceAll("\\.", "_"), null, null, null, null, null, orderBy, String.valueOf(count));
        return initList(className, cursor);
    }

    /**
     * Matches the id column, or _id when there is no id field, against String.valueOf(id), the
     * same text form save wrote; returns the first match or null.
     */
    @Override
    public <T> T queryById(Class<T> className, Object id) throws NullPointerException {
        Field idField = getFieldId(className);
        Cursor cursor = getReadableDatabase().query(className.getName().replaceAll("\\.", "_"), null, (idField == null ? "_id" : idField.getName()) + " = ?", new String[]{String.valueOf(id)}, null, null, null);
        List<T> result = initList(className, cursor);
        if (result.isEmpty()) return null;
        return result.get(0);
    }

    /**
     * key is placed into the WHERE clause as a column name, while value is bound as the argument;
     * returns null on any failure, such as a missing table.
     */
    public <T> List<T> queryByKey(Class<T> className, String key, String value) {
        try {
            Cursor cursor = getReadableDatabase().query(className.getName().replaceAll("\\.", "_"), null, key + " = ?", new String[]{String.valueOf(value)}, null, null, null);
            return initList(className, cursor);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * sql follows WHERE and args fill its ? marks: sql "type = ?" with args {"1"} on NoticeBean
     * runs SELECT * FROM com_zh_tszj_bean_NoticeBean where type = ?.
     */
    public <T> List<T> queryBySql(Class<T> className, String sql,
                                  String[] args) {
        try {
            Cursor cursor = getReadableDatabase().rawQuery("SELECT * FROM " + className.getName().replaceAll("\\.", "_") + " where " + sql, args);
            return initList(className, cursor);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same query on a database handle the caller supplies, e.g. one already inside a transaction.
     */
    public <T> List<T> queryBySql(SQLiteDatabase db, Class<T> className,
                                  String sql, String[] args) {
        try {
            Cursor cursor = db.rawQuery("SELECT * FROM " + className.getName().replaceAll("\\.", "_") + " where " + sql, args);
            return initList(className, cursor);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Deletes every row but keeps the table; dropTable removes the table itself. Failures are only
     * logged.
     */
    @Override
    public void clear(Class className) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            db.delete(className.getName().replaceAll("\\.", "_"), null, null);
        } catch (Exception e) {
            Log.e(TAG, "clear:" + className.getName() + " 删除表失败");
        }
    }


    @Override
    public void delete(Object t) {
        SQLiteDatabase db = getWritableDatabase();
        delete(t, db);
    }

    /**
     * Rows are found by the id field's toString text; objects whose class has no id field are
     * skipped without deleting anything.
     */
    private void delete(Object object, SQLiteDatabase database) {
        Class<?> aClass = object.getClass();
        Field field = getFieldId(aClass);
        if (field != null) {
            field.setAccessible(true);
            try {
                database.delete(aClass.getName().replaceAll("\\.", "_"), field.getName() + " = ?", new String[]{field.get(object).toString()});
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * All deletions share one transaction on a single database handle.
     */
    @Override
    public void deleteAll(Collection collection) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        for (Object object : collection) {
            delete(object, db);
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * UnsafeAllocator builds each object without running a constructor or field initializers, so
     * fields with no matching column keep zero, false or null. Each column is parsed by its
     * field's declared type; fields of other types, such as Object, stay unset. Any exception
     * while filling a row, e.g. Integer.parseInt on the stored text null, drops that whole row.
     */
    public <T> List<T> initList(Class<T> className, Cursor cursor) throws NullPointerException {
        List<T> result = new ArrayList<T>();
        UnsafeAllocator unsafeAllocator = UnsafeAllocator.create();
        while (cursor.moveToNext()) {
            try {
                T t = unsafeAllocator.newInstance(className);
                // without an id field, the first column is the generated _id and is skipped
                boolean b = true;
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    if (b && getFieldId(className) == null) {
                        b = false;
                    } else {
                        // A column with no matching declared field throws here, and the row is
                        // dropped.
                        Field field = className.getDeclaredField(cursor.getColumnName(i));
                        Class<?> type = field.getType();
                        field.setAccessible(true);
                        String value = cursor.getString(i);
                        if (type.equals(Byte.class) || type.equals(byte.class)) {
                            field.set(t, Byte.parseByte(value));
                        } else if (type.equals(Short.class) || type.equals(short.class)) {
                            field.set(t, Short.parseShort(value));
                        } else if (type.equals(Integer.class) || type.equals(int.class)) {
                            field.set(t, Integer.parseInt(value));
                        } else if (type.equals(Long.class) || type.equals(long.class)) {
                            field.set(t, Long.parseLong(value));
                        } else if (type.equals(Float.class) || type.equals(float.class)) {
                            field.set(t, Float.parseFloat(value));
                        } else if (type.equals(Double.class) || type.equals(double.class)) {
                            field.set(t, Double.parseDouble(value));
                        } else if (type.equals(Character.class) || type.equals(char.class)) {
                            // Only the first character of the stored text is kept.
                            field.set(t, value.charAt(0));
                        } else if (type.equals(Boolean.class) || type.equals(boolean.class)) {
                            // parseBoolean returns true only for the text true, case ignored; any
                            // other stored value reads back as false.
                            field.set(t, Boolean.parseBoolean(value));
                        } else if (type.equals(String.class)) {
                            field.set(t, value);
                        }
                    }
                }
                result.add(t);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 表是否存在
     *
     * @param className class
     * @return true,存在;false，不存在
     */
    private boolean isTableExists(Class<?> className) {
        // The table exists when sqlite_master holds a table row with the mapped name.
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query("sqlite_master", null, "type = 'table' and name = ?", new String[]{className.getName().replaceAll("\\.", "_")}, null, null, null);
        boolean exists = cursor.getCount() > 0;
        cursor.close();
        return exists;
    }

    /**
     * For NoticeBean this runs CREATE TABLE IF NOT EXISTS com_zh_tszj_bean_NoticeBean (id  PRIMARY
     * KEY,title,content,create_date,author,type), with columns in getDeclaredFields order and no
     * declared column types.
     */
    private void createTableIfNotExists(Class<?> aClass) throws NullPointerException {
        if (isTableExists(aClass)) return;
        SQLiteDatabase database = getWritableDatabase();
        StringBuilder sbSql = new StringBuilder();
        sbSql.append("CREATE TABLE IF NOT EXISTS ");
        sbSql.append(aClass.getName().replaceAll("\\.", "_"));
        sbSql.append(" (");
        Field field = getFieldId(aClass);
        if (field == null) {
            sbSql.append("_id Integer PRIMARY KEY AUTOINCREMENT,");
        } else {
            sbSql.append(field.getName());
            sbSql.append("  PRIMARY KEY,");
        }
        for (Field f : aClass.getDeclaredFields()) {
            int modifiers = f.getModifiers();
            // The id field already opened the column list.
            if (f.equals(field) || Modifier.isStatic(modifiers)) {
                continue;
            }
            sbSql.append(f.getName());
            sbSql.append(",");
        }

        // Drops the trailing comma after the last column.
        sbSql.deleteCharAt(sbSql.length() - 1);
        sbSql.append(")");
        database.execSQL(sbSql.toString());
    }

    /**
     * Returns the field named id declared on the class itself, or null when there is none;
     * createTableIfNotExists and queryById then use the generated _id column, and delete does
     * nothing.
     */
    private Field getFieldId(Class<?> aClass) throws NullPointerException {
        Field fieldId = null;
        try {
            fieldId = aClass.getDeclaredField("id");
            if (fieldId == null) {
                fieldId = aClass.getDeclaredField("_id");
            }
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        return fieldId;
    }

    /**
     * Returns true when the table was dropped or never existed, and false when the DROP fails.
     */
    public boolean dropTable(Class<?> clazz) {
        try {
            if (!isTableExists(clazz)) return true;
            StringBuilder sbSql = new StringBuilder();
            sbSql.append("drop table ");
            sbSql.append(clazz.getName().replaceAll("\\.", "_"));
            getWritableDatabase().execSQL(sbSql.toString());
            return true;
        } catch (Exception exception) {
            return false;
        }
    }
}

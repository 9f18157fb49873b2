/*
 * Maps an annotated entity class to one SQLite table. The constructor reads the table name, the
 * no-arg constructor and the @Column fields once; getCreateTableSql, toContentValues and
 * fromCursor then reuse that mapping to create the table, turn an object into values for writing,
 * and turn a cursor row into a new object. Column order is the order getDeclaredFields returns.
 */
package com.ixtalor.sdk.core.db.table;

import android.content.ContentValues;
import android.database.Cursor;

import com.ixtalor.sdk.core.db.annotation.Column;
import com.ixtalor.sdk.core.db.annotation.Table;
import com.ixtalor.sdk.core.ex.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 实体类对应的表：表名、列（@Column 字段）与主键列
 * <p>
 * Rows are read into an instance made by the no-arg constructor, with fields (final ones too) set
 * by reflection.
 */
public final class TableEntity<T> {
    private final String name;
    private final Constructor<T> constructor;
    /**
     * Column name to field; a duplicate column name keeps the later field at the earlier position.
     */
    private final Map<String, Field> columns = new LinkedHashMap<>();
    /**
     * Name of the primary-key column; null when no field sets isId, and the last such field wins
     * if several do.
     */
    private String id;

    public TableEntity(Class<T> entityType) throws DbException {
        // An entity class without @Table fails here with a NullPointerException.
        name = entityType.getAnnotation(Table.class).name();
        try {
            constructor = entityType.getDeclaredConstructor();
            constructor.setAccessible(true);
        } catch (NoSuchMethodException e) {
            throw new DbException(e);
        }
        // Only fields declared on the class itself are scanned, not inherited ones.
        for (Field field : entityType.getDeclaredFields()) {
            Column column = field.getAnnotation(Column.class);
            if (column != null) {
                field.setAccessible(true);
                columns.put(column.name(), field);
                if (column.isId()) {
                    id = column.name();
                }
            }
        }
    }

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }

    public String getCreateTableSql() {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(name).append(" (");
        String separator = "";
        for (Map.Entry<String, Field> column : columns.entrySet()) {
            Class<?> type = column.getValue().getType();
            // int and long become INTEGER and everything else, boxed Integer included, TEXT; e.g.
            // a long id marked isId and a String name give "CREATE TABLE IF NOT EXISTS t (id
            // INTEGER PRIMARY KEY, name TEXT)".
            sql.append(separator).append(column.getKey())
                    .append(type == int.class || type == long.class ? " INTEGER" : " TEXT")
                    .append(column.getKey().equals(id) ? " PRIMARY KEY" : "");
            separator = ", ";
        }
        return sql.append(")").toString();
    }

    public ContentValues toContentValues(Object entity) throws DbException {
        ContentValues values = new ContentValues();
        try {
            for (Map.Entry<String, Field> column : columns.entrySet()) {
                // Every column, primary key included, is written with the object's current value.
                put(values, column.getKey(), column.getValue().get(entity));
            }
        } catch (IllegalAccessException e) {
            throw new DbException(e);
        }
        return values;
    }

    public T fromCursor(Cursor cursor) throws DbException {
        try {
            T entity = constructor.newInstance();
            // Matches by the cursor's column names, so cursor columns with no field are skipped
            // and fields absent from the cursor keep what the constructor set.
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                Field field = columns.get(cursor.getColumnName(i));
                if (field == null) {
                    continue;
                }
                // Only int and long fields get numeric reads; every other field is filled with the
                // column's text.
                if (field.getType() == int.class) {
                    field.setInt(entity, cursor.getInt(i));
                } else if (field.getType() == long.class) {
                    field.setLong(entity, cursor.getLong(i));
                } else {
                    field.set(entity, cursor.getString(i));
                }
            }
            return entity;
        } catch (ReflectiveOperationException e) {
            throw new DbException(e);
        }
    }

    /**
     * Keeps Integer and Long numeric, stores null as SQL NULL, and writes any other value as its
     * toString text.
     */
    public static void put(ContentValues values, String key, Object value) {
        if (value == null) {
            values.putNull(key);
        } else if (value instanceof Integer) {
            values.put(key, (Integer) value);
        } else if (value instanceof Long) {
            values.put(key, (Long) value);
        } else {
            values.put(key, value.toString());
        }
    }

    @Override
    public String toString() {
        return name;
    }
}

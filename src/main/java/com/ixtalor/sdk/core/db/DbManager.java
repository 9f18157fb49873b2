/*
 * Declares the database operations the SDK runs on annotated entity classes. It can read all rows
 * or read through a Selector, save by insert-or-replace, delete by id, by condition or all rows,
 * and update chosen columns. DaoConfig names the database and its version and carries two optional
 * listeners: one told when the database opens, and one told when a table is first created. Every
 * operation can throw DbException.
 */
package com.ixtalor.sdk.core.db;

import android.database.sqlite.SQLiteDatabase;

import com.ixtalor.sdk.core.db.sqlite.WhereBuilder;
import com.ixtalor.sdk.core.db.table.TableEntity;
import com.ixtalor.sdk.core.ex.DbException;
import com.ixtalor.sdk.core.util.KeyValue;

import java.util.List;

/**
 * 数据库操作；实体类通过 @Table / @Column 映射为表，表在第一次使用时创建
 */
public interface DbManager {

    /**
     * Gives the raw SQLiteDatabase for work these methods do not cover.
     */
    SQLiteDatabase getDatabase();

    <T> List<T> findAll(Class<T> entityType) throws DbException;

    <T> Selector<T> selector(Class<T> entityType) throws DbException;

    /**
     * 插入，或替换主键相同的行
     */
    void saveOrUpdate(Object entity) throws DbException;

    /**
     * Deletes the row whose id column equals idValue.
     */
    void deleteById(Class<?> entityType, Object idValue) throws DbException;

    /**
     * Removes every row of the entity's table.
     */
    void delete(Class<?> entityType) throws DbException;

    void delete(Class<?> entityType, WhereBuilder where) throws DbException;

    /**
     * 只更新给定的列
     */
    void update(Class<?> entityType, WhereBuilder where, KeyValue... columns) throws DbException;

    /**
     * Called only when the table did not exist yet, not for tables already in the file.
     */
    interface TableCreateListener {
        void onTableCreated(DbManager db, TableEntity<?> table);
    }

    interface DbOpenListener {
        void onDbOpened(DbManager db);
    }

    /**
     * 数据库配置；数据库名也是 DbManagerImpl 实例的缓存键
     */
    class DaoConfig {
        /**
         * Also the key under which DbManagerImpl caches its instance, so it must be set before
         * getInstance.
         */
        private String dbName;
        /**
         * Stays 1 unless setDbVersion is called.
         */
        private int dbVersion = 1;
        private TableCreateListener tableCreateListener;
        private DbOpenListener dbOpenListener;

        public DaoConfig setDbName(String dbName) {
            this.dbName = dbName;
            return this;
        }

        public DaoConfig setDbVersion(int dbVersion) {
            this.dbVersion = dbVersion;
            return this;
        }

        public DaoConfig setTableCreateListener(TableCreateListener tableCreateListener) {
            this.tableCreateListener = tableCreateListener;
            return this;
        }

        public DaoConfig setDbOpenListener(DbOpenListener dbOpenListener) {
            this.dbOpenListener = dbOpenListener;
            return this;
        }

        public String getDbName() {
            return dbName;
        }

        public int getDbVersion() {
            return dbVersion;
        }

        public TableCreateListener getTableCreateListener() {
            return tableCreateListener;
        }

        public DbOpenListener getDbOpenListener() {
            return dbOpenListener;
        }
    }
}

/*
 * Implements DbManager over one SQLite file per database name, cached in a static map so every
 * getInstance with that name returns the same object. Each entity class is mapped to a TableEntity
 * on first use. That step checks sqlite_master, creates the table when missing and caches the
 * mapping, and every read or write goes through it first. Reads map each cursor row back to an
 * entity, saves insert or replace by primary key, and updates write only the given columns. SQLite
 * errors are rethrown as DbException.
 */
package com.ixtalor.sdk.core.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.ixtalor.sdk.core.db.sqlite.WhereBuilder;
import com.ixtalor.sdk.core.db.table.TableEntity;
import com.ixtalor.sdk.core.ex.DbException;
import com.ixtalor.sdk.core.provider.ApplicationWrapper;
import com.ixtalor.sdk.core.util.KeyValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * SQLite 实现，每个数据库名一个实例
 * <p>
 * One SQLiteDatabase per file, shared by all threads (SQLiteDatabase locks each statement); table
 * creation is synchronized. Values always go in as bound arguments.
 */
public class DbManagerImpl implements DbManager {

    /**
     * Guarded by the synchronized getInstance; a later config with the same name gets the cached
     * instance, and that config's version and listeners are not used.
     */
    private static final Map<String, DbManagerImpl> managers = new HashMap<>();

    private final DaoConfig config;
    private final SQLiteDatabase database;
    /**
     * Per-instance cache of class-to-table mappings, filled and read under the synchronized table
     * method.
     */
    private final Map<Class<?>, TableEntity<?>> tables = new HashMap<>();

    private DbManagerImpl(DaoConfig config) throws DbException {
        this.config = config;
        try {
            // MODE_PRIVATE keeps the file private to the app, and the file is created if it does
            // not exist.
            database = ApplicationWrapper.context().openOrCreateDatabase(config.getDbName(), Context.MODE_PRIVATE, null);
            // Only the stored version number changes; no table is altered when it differs.
            if (database.getVersion() != config.getDbVersion()) {
                database.setVersion(config.getDbVersion());
            }
        } catch (SQLException e) {
            throw new DbException(e);
        }
        // Runs inside getInstance's lock, before the new instance is put in the cache.
        if (config.getDbOpenListener() != null) {
            config.getDbOpenListener().onDbOpened(this);
        }
    }

    public static synchronized DbManager getInstance(DaoConfig config) throws DbException {
        DbManagerImpl manager = managers.get(config.getDbName());
        if (manager == null) {
            manager = new DbManagerImpl(config);
            managers.put(config.getDbName(), manager);
        }
        return manager;
    }

    /**
     * 实体对应的表，第一次使用时建表并通知 TableCreateListener
     */
    @SuppressWarnings("unchecked")
    private synchronized <T> TableEntity<T> table(Class<T> entityType) throws DbException {
        // A class used before returns its cached mapping and skips the sqlite_master check.
        TableEntity<T> table = (TableEntity<T>) tables.get(entityType);
        if (table == null) {
            table = new TableEntity<>(entityType);
            try {
                // The table name goes in as a bound argument, and a count above zero means the
                // table exists.
                boolean exists = DatabaseUtils.longForQuery(database,
                        "SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name = ?",
                        new String[]{table.getName()}) > 0;
                if (!exists) {
                    database.execSQL(table.getCreateTableSql());
                    // The listener hears only of tables this call created, e.g. in a fresh
                    // database file, not of tables already present.
                    if (config.getTableCreateListener() != null) {
                        config.getTableCreateListener().onTableCreated(this, table);
                    }
                }
            } catch (SQLException e) {
                throw new DbException(e);
            }
            // Cached whether the table was created or found, so later calls skip both the check
            // and the CREATE.
            tables.put(entityType, table);
        }
        return table;
    }

    @Override
    public SQLiteDatabase getDatabase() {
        return database;
    }

    @Override
    public <T> List<T> findAll(Class<T> entityType) throws DbException {
        // No condition and no order, so all rows come back in SQLite's own order.
        return find(entityType, null, null);
    }

    @Override
    public <T> Selector<T> selector(Class<T> entityType) {
        return new Selector<>(this, entityType);
    }

    <T> List<T> find(Class<T> entityType, WhereBuilder where, String orderBy) throws DbException {
        TableEntity<T> table = table(entityType);
        List<T> result = new ArrayList<>();
        try {
            // A null column list selects all columns, and with no WhereBuilder every row is read.
            Cursor cursor = database.query(table.getName(), null,
                    where == null ? null : where.getClause(), where == null ? null : where.getArgs(),
                    null, null, orderBy);
            try {
                while (cursor.moveToNext()) {
                    result.add(table.fromCursor(cursor));
                }
            } finally {
                // Closed in finally, so a row that fails to map does not leave the cursor open.
                cursor.close();
            }
        } catch (SQLException e) {
            throw new DbException(e);
        }
        return result;
    }

    @Override
    public void saveOrUpdate(Object entity) throws DbException {
        // The table is looked up by the object's runtime class, so that class must be a mapped
        // entity.
        TableEntity<?> table = table(entity.getClass());
        try {
            // CONFLICT_REPLACE removes a row whose key clashes and inserts the new one, so saving
            // the same id twice leaves one row with the newer values.
            database.insertWithOnConflict(table.getName(), null, table.toContentValues(entity),
                    SQLiteDatabase.CONFLICT_REPLACE);
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    @Override
    public void deleteById(Class<?> entityType, Object idValue) throws DbException {
        // Builds the condition id = value on the table's id column and deletes through the general
        // delete.
        delete(entityType, WhereBuilder.b(table(entityType).getId(), "=", idValue));
    }

    @Override
    public void delete(Class<?> entityType) throws DbException {
        delete(entityType, null);
    }

    @Override
    public void delete(Class<?> entityType, WhereBuilder where) throws DbException {
        TableEntity<?> table = table(entityType);
        try {
            // A null condition deletes every row.
            database.delete(table.getName(), where == null ? null : where.getClause(),
                    where == null ? null : where.getArgs());
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    @Override
    public void update(Class<?> entityType, WhereBuilder where, KeyValue... columns) throws DbException {
        TableEntity<?> table = table(entityType);
        ContentValues values = new ContentValues();
        // Each key/value pair becomes one column in ContentValues; columns not listed keep their
        // stored values.
        for (KeyValue column : columns) {
            TableEntity.put(values, column.key, column.value);
        }
        try {
            // Only rows matching the condition have these columns changed.
            database.update(table.getName(), values, where.getClause(), where.getArgs());
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }
}

/*
 * Collects an optional filter and sort order for one entity type through chained setters, then
 * passes both to DbManagerImpl.find in findAll; with neither set, both arguments passed are null.
 */
package com.ixtalor.sdk.core.db;

import com.ixtalor.sdk.core.db.sqlite.WhereBuilder;
import com.ixtalor.sdk.core.ex.DbException;

import java.util.List;

/**
 * 条件查询；不设置 where 时查询全部
 */
public class Selector<T> {
    private final DbManagerImpl db;
    private final Class<T> entityType;
    private WhereBuilder where;
    private String orderBy;

    Selector(DbManagerImpl db, Class<T> entityType) {
        this.db = db;
        this.entityType = entityType;
    }

    /**
     * @param desc true 为降序
     */
    public Selector<T> orderBy(String column, boolean desc) {
        // Each call replaces the previous order; e.g. orderBy("time", true) stores "time DESC".
        this.orderBy = column + (desc ? " DESC" : " ASC");
        return this;
    }

    public Selector<T> where(WhereBuilder where) {
        this.where = where;
        return this;
    }

    public List<T> findAll() throws DbException {
        return db.find(entityType, where, orderBy);
    }
}

/*
 * Stores the SDK's initialization Option in a database of its own and reads its fields back. A
 * lazily built singleton holds one DbManager, which each task re-creates when it is null. save
 * runs on TaskControllerImpl, keeps only the row for the incoming game id and reports through
 * Option.OnOptionSaveCallback. getOption runs on DefaultPoolExecutor and returns an empty Option
 * instead of null when nothing is stored or the read fails.
 */
package com.ixtalor.sdk.ui.data.db;

import com.ixtalor.sdk.core.db.DbManager;
import com.ixtalor.sdk.core.db.DbManagerImpl;
import com.ixtalor.sdk.core.db.table.TableEntity;
import com.ixtalor.sdk.core.ex.DbException;
import com.ixtalor.sdk.core.task.TaskControllerImpl;
import com.ixtalor.sdk.core.thread.DefaultPoolExecutor;
import com.ixtalor.sdk.core.util.LogHelper;
import com.ixtalor.sdk.core.util.TextHelper;
import com.ixtalor.sdk.open.data.Option;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * 初始化配置 工具类
 */
public class OptionManager {
    /**
     * Volatile so that the double-checked locking in with() publishes a fully constructed
     * instance.
     */
    private static volatile OptionManager manager;
    private DbManager dbManager;

    private static final String DB_NAME = "xian_tu_option.db";

    /**
     * A failed open is only logged; dbManager stays null until a task retries create().
     */
    private OptionManager() {
        try{
            dbManager = create();
        }catch (DbException e){
            LogHelper.e(e.getMessage());
        }
    }

    public static OptionManager with() {
        if (manager == null) {
            synchronized (OptionManager.class) {
                if (manager == null) {
                    manager = new OptionManager();
                }
            }
        }
        return manager;
    }

    /**
     * Same setup as the account database but on xian_tu_option.db, with an extra listener that
     * logs the database path and each table as it is created.
     */
    private DbManager create() throws DbException {
        DbManager.DaoConfig daoConfig = new DbManager.DaoConfig()
                .setDbVersion(1)
                .setDbName(DB_NAME)
                .setTableCreateListener(new DbManager.TableCreateListener() {
                    @Override
                    public void onTableCreated(DbManager db, TableEntity<?> table) {
                        LogHelper.d(db.getDatabase().getPath());
                        LogHelper.d(table.toString());
                    }
                }).setDbOpenListener(new DbManager.DbOpenListener() {
                    @Override
                    public void onDbOpened(DbManager db) {
                        db.getDatabase().enableWriteAheadLogging();
                    }
                });
        return DbManagerImpl.getInstance(daoConfig);
    }

    public void save(Option option, Option.OnOptionSaveCallback saveCallback) {
        TaskControllerImpl.with().run(new Runnable() {
            @Override
            public void run() {
                try {
                    if (dbManager == null) {
                        dbManager = with().create();
                    }
                    List<Option> optionList = dbManager.findAll(Option.class);
                    if (optionList == null) {
                        optionList = Collections.emptyList();
                    }
                    // 清理非当前游戏的配置
                    for (Option o : optionList) {
                        // 本地数据 和 当前游戏ID相同 不进行数据库清理
                        if (o.getGameId().equals(option.getGameId())) {
                            continue;
                        }
                        // Rows for any other game id are deleted, with the game id passed as the
                        // id, so after a successful save only the current game's option remains.
                        dbManager.deleteById(Option.class, o.getGameId());
                    }
                    dbManager.saveOrUpdate(option);
                    if (saveCallback != null) {
                        // onSuccess receives the option that was passed in, not a re-read of the
                        // stored row.
                        saveCallback.onSuccess(option);
                    }
                } catch (DbException e) {
                    LogHelper.e("初始化SDK失败:" + e.getMessage());
                    if (saveCallback != null) {
                        // The callback gets a fixed message while the exception text goes only to
                        // the log.
                        saveCallback.onFailure("初始化SDK失败!");
                    }
                }
            }
        });
    }

    public Option getOption() {
        return DefaultPoolExecutor.getDefault().execute(new Callable<Option>() {
            @Override
            public Option call() {
                try {
                    if (dbManager == null) {
                        dbManager = with().create();
                    }
                    List<Option> optionList = dbManager.findAll(Option.class);
                    if (optionList != null && optionList.size() > 0) {
                        return optionList.get(0);
                    }
                } catch (DbException e) {
                    // 读取失败时返回空配置
                }
                // Reached both when the table is empty and after a DbException, so callers get an
                // Option whose fields are unset instead of null.
                return new Option();
            }
        });
    }

    /**
     * Each getter re-reads the table through getOption and returns "" for a missing or empty
     * value.
     */
    public String getGameId() {
        Option option = getOption();
        if (option != null && TextHelper.isNotEmpty(option.getGameId())) {
            return option.getGameId();
        }
        return "";
    }

    public String getGameName() {
        Option option = getOption();
        if (option != null && TextHelper.isNotEmpty(option.getGameName())) {
            return option.getGameName();
        }
        return "";
    }

    public String getPromoteId() {
        Option option = getOption();
        if (option != null && TextHelper.isNotEmpty(option.getPromoteId())) {
            return option.getPromoteId();
        }
        return "";
    }

    public String getPromoteAccount() {
        Option option = getOption();
        if (option != null && TextHelper.isNotEmpty(option.getPromoteAccount())) {
            return option.getPromoteAccount();
        }
        return "";
    }

    public String getAccessKey() {
        Option option = getOption();
        if (option != null && TextHelper.isNotEmpty(option.getAccessKey())) {
            return option.getAccessKey();
        }
        return "";
    }
}

/*
 * Keeps the signed-in account, its login records and a secondary account in a local SQLite
 * database, and keeps one report flag in preferences. A single lazily built instance holds one
 * DbManager, and every database method re-creates it when it is null, so a failed open in the
 * constructor is retried on later calls. Writes are handed to TaskControllerImpl as Runnables and
 * report their outcome only through optional callbacks. Reads run a Callable on
 * DefaultPoolExecutor and return its result. The field getters go through getAccount or
 * getSecondaryAccount, so each call re-queries the table instead of caching a value.
 */
package com.ixtalor.sdk.ui.data.db;

import com.ixtalor.sdk.core.callback.Callback;
import com.ixtalor.sdk.core.callback.OnConsumer;
import com.ixtalor.sdk.core.db.DbManager;
import com.ixtalor.sdk.core.db.DbManagerImpl;
import com.ixtalor.sdk.core.db.Selector;
import com.ixtalor.sdk.core.db.sqlite.WhereBuilder;
import com.ixtalor.sdk.core.ex.DbException;
import com.ixtalor.sdk.core.task.TaskControllerImpl;
import com.ixtalor.sdk.core.thread.DefaultPoolExecutor;
import com.ixtalor.sdk.core.util.KeyValue;
import com.ixtalor.sdk.core.util.LogHelper;
import com.ixtalor.sdk.core.util.PreferencesHelper;
import com.ixtalor.sdk.core.util.TextHelper;
import com.ixtalor.sdk.ui.auth.AuthType;
import com.ixtalor.sdk.ui.data.model.Account;
import com.ixtalor.sdk.ui.data.model.LoginRecord;
import com.ixtalor.sdk.ui.data.model.SecondaryAccountLoginResult;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * 账户管理工具类
 */
public class AccountManager {
    /**
     * Volatile so that the double-checked locking in with() hands other threads a fully
     * constructed instance.
     */
    private static volatile AccountManager manager;
    /**
     * Null when create() failed in the constructor; each task checks it and rebuilds it before
     * use.
     */
    private DbManager dbManager;

    private static final String DB_NAME = "xian_tu_account.db";
    private static final String KEY_PI_REPORT_STATUS = "pi_report_status";

    /**
     * A DbException here is only logged, which leaves dbManager null for the lazy re-create in
     * each task.
     */
    private AccountManager() {
        try{
            dbManager = create();
        }catch (DbException e){
            LogHelper.e(e.getMessage());
        }
    }

    /**
     * The first null check skips the lock once the instance exists. The second check, made under
     * the class lock, stops two racing threads from each building an instance.
     */
    public static AccountManager with() {
        if (manager == null) {
            synchronized (AccountManager.class) {
                if (manager == null) {
                    manager = new AccountManager();
                }
            }
        }
        return manager;
    }

    /**
     * Opens xian_tu_account.db at schema version 1 and turns on write-ahead logging each time it
     * opens. WAL lets SQLite readers proceed while a write is in progress.
     */
    private DbManager create() throws DbException {
        DbManager.DaoConfig daoConfig = new DbManager.DaoConfig()
                .setDbName(DB_NAME)
                .setDbVersion(1)
                .setDbOpenListener(new DbManager.DbOpenListener() {
                    @Override
                    public void onDbOpened(DbManager db) {
                        db.getDatabase().enableWriteAheadLogging();
                    }
                });
        return DbManagerImpl.getInstance(daoConfig);
    }

    /**
     * 保存当前登录账号
     * @param account 保存登录账号信息
     * @param currentLoginAccount 本次登录账号
     * @param authType 本次账号登录方式
     * @param callable 保存成功与否监听器
     */
    public void save(Account account, String currentLoginAccount, AuthType authType, Callback.Callable<Boolean> callable) {
        // Runs off the caller's thread. The callback gets true only after both the account and its
        // login record are written, and false on any DbException, including one thrown partway
        // through the deletions.
        TaskControllerImpl.with().run(new Runnable() {
            @Override
            public void run() {
                try {
                    if (dbManager == null) {
                        dbManager = with().create();
                    }
                    // A null result is treated as empty so the cleanup loop needs no separate
                    // check.
                    List<Account> accountList = dbManager.findAll(Account.class);
                    if (accountList == null) {
                        accountList = Collections.emptyList();
                    }
                    // 清理非本次登录账号
                    for (Account a : accountList) {
                        // 本地数据 和 当前账号相同 不进行数据库清理
                        if (a.getId() == account.getId()) {
                            continue;
                        }
                        // Every stored account with a different id is removed, so only the new
                        // account's row is left. For example, stored ids 3 and 7 with an incoming
                        // id of 7 leave only 7.
                        dbManager.deleteById(Account.class, a.getId());
                    }
                    // 保存 当前登录账号
                    dbManager.saveOrUpdate(account);
                    // 保存 当前登录记录
                    dbManager.saveOrUpdate(LoginRecord.create(account.getId(), currentLoginAccount, authType.name()));
                    // The callback runs on the task thread, not on the caller's thread.
                    if (callable != null) {
                        callable.call(true);
                    }
                } catch (DbException e) {
                    if (callable != null) {
                        callable.call(false);
                    }
                    LogHelper.e(e.getMessage());
                }
            }
        });
    }

    /**
     * 获取当前保存在本地的账号信息
     *
     * @return 当前保存在本地的账号信息
     */
    public Account getAccount() {
        // Returns the first Account row, or null when the table is empty. save keeps that table to
        // a single row, so the first row is the current account.
        return DefaultPoolExecutor.getDefault().execute(new Callable<Account>() {
            @Override
            public Account call() throws Exception {
                if (dbManager == null) {
                    dbManager = with().create();
                }
                List<Account> accountList = dbManager.findAll(Account.class);
                if (accountList != null && accountList.size() > 0) {
                    return accountList.get(0);
                }
                return null;
            }
        });
    }

    /**
     * 清空当前保存在本地的账号信息
     */
    public void clearAccount() {
        TaskControllerImpl.with().run(new Runnable() {
            @Override
            public void run() {
                try {
                    if (dbManager == null) {
                        dbManager = with().create();
                    }
                    // No condition is given, so this targets every Account row; LoginRecord and
                    // secondary account rows are left in place.
                    dbManager.delete(Account.class);
                } catch (DbException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public List<LoginRecord> getLoginRecord() {
        // A null type adds no auth_type filter, so records of every type are returned.
        return findLoginRecordByType(null);
    }

    /**
     * 查找指定登录类型的登录记录
     * @param type 登录类型，如果为空则查询全部
     */
    public List<LoginRecord> findLoginRecordByType(AuthType type) {
        return DefaultPoolExecutor.getDefault().execute(new Callable<List<LoginRecord>>() {
            @Override
            public List<LoginRecord> call() throws Exception {
                if (dbManager == null) {
                    dbManager = with().create();
                }
                Selector<LoginRecord> findAll = dbManager
                        .selector(LoginRecord.class)
                        .orderBy("time_millis", true);
                if (type != null) {
                    // Matches on the enum's name(), which is the same form save writes into
                    // LoginRecord through authType.name().
                    findAll = findAll.where(WhereBuilder.b("auth_type", "=", type.name()));
                }
                return findAll.findAll();
            }
        });
    }

    /**
     * 当前是否登录
     *
     * @return true:已登录;false:未登录
     */
    public boolean isAuthToken() {
        // getToken yields "" both when no account is stored and when its token is empty, so both
        // cases count as not logged in.
        return TextHelper.isNotEmpty(getToken() != null ? getToken() : "");
    }

    /**
     * 获取TOKEN
     *
     * @return 当前保存在本地的TOKEN
     */
    public String getToken() {
        // Like the other getters below, this issues a fresh getAccount query and returns ""
        // instead of null when there is no account or the field is empty.
        Account account = getAccount();
        if (account != null && TextHelper.isNotEmpty(account.getToken())) {
            return account.getToken();
        }
        return "";
    }

    /**
     * 获取PI
     *
     * @return 当前保存在本地的PI
     */
    public String getPi() {
        Account account = getAccount();
        if (account != null && TextHelper.isNotEmpty(account.getPi())) {
            return account.getPi();
        }
        return "";
    }

    /**
     * 获取身份证号
     *
     * @return 当前保存在本地的身份证号
     */
    public String getIdCard() {
        Account account = getAccount();
        if (account != null && TextHelper.isNotEmpty(account.getIdCard())) {
            return account.getIdCard();
        }
        return "";
    }

    /**
     * 获取用户真实姓名
     *
     * @return 当前保存在本地的用户真实姓名
     */
    public String getRealName() {
        Account account = getAccount();
        if (account != null && TextHelper.isNotEmpty(account.getRealName())) {
            return account.getRealName();
        }
        return "";
    }

    /**
     * 获取用户昵称
     *
     * @return 当前保存在本地的用户昵称
     */
    public String getNickname() {
        Account account = getAccount();
        if (account != null && TextHelper.isNotEmpty(account.getNickname())) {
            return account.getNickname();
        }
        return "";
    }

    public String getUsername() {
        Account account = getAccount();
        if (account != null && TextHelper.isNotEmpty(account.getUsername())) {
            return account.getUsername();
        }
        return "";
    }

    /**
     * 获取用户头像
     *
     * @return 当前保存在本地的用户头像
     */
    public String getAvatar() {
        Account account = getAccount();
        if (account != null && TextHelper.isNotEmpty(account.getPortrait())) {
            return account.getPortrait();
        }
        return "";
    }

    /**
     * 获取用户实名状态
     *
     * @return 当前保存在本地的用户实名状态
     */
    public int getIdCardStatus() {
        // Returns 0 when no account is stored, which callers cannot tell apart from a stored
        // status of 0.
        Account account = getAccount();
        if (account != null) {
            return account.getIdCardStatus();
        }
        return 0;
    }

    public boolean isRealNameAuth() {
        Account account = getAccount();
        // Both the ID card number and the real name must be non-empty; the stored idCardStatus is
        // not consulted.
        return account != null && TextHelper.isNotEmpty(account.getIdCard()) && TextHelper.isNotEmpty(account.getRealName());
    }

    /**
     * 获取用户手机号
     *
     * @return 当前保存在本地的用户手机号
     */
    public String getMobile() {
        Account account = getAccount();
        // Unlike the other getters, a stored null mobile is returned as is; the "" default applies
        // only when no account exists.
        return account != null ? account.getMobile() : "";
    }

    /**
     * 用户是否绑定手机号
     *
     * @return true:有绑定手机号;false:无绑定手机号
     */
    public boolean hasMobile() {
        Account account = getAccount();
        return account != null && TextHelper.isNotEmpty(account.getMobile());
    }

    /**
     * 设置PI参数是否上报,true:已上报;false:未上报
     *
     * @param result 上报状态
     */
    public void setPiReport(boolean result) {
        // Kept in shared preferences rather than the database, so clearAccount does not reset it.
        PreferencesHelper.getDefault().put(KEY_PI_REPORT_STATUS, result);
    }

    /**
     * 上报状态
     *
     * @return true:已上报;false:未上报
     */
    public boolean isReport() {
        return PreferencesHelper.getDefault().getBoolean(KEY_PI_REPORT_STATUS, false);
    }

    /**
     * 获取用户是否设置安全码
     *
     * @return true:有设置安全码;false:无设置安全码
     */
    public boolean hasSecurityCode() {
        Account account = getAccount();
        // Only a hasPassword value of exactly 1 counts as set; any other value, or no stored
        // account, gives false.
        return account != null && account.getHasPassword() == 1;
    }

    /**
     * 更新手机号
     *
     * @param mobile 手机号
     */
    public void modifyMobile(String mobile) {
        // Keys are database column names, for example real_name and id_card below, not the model's
        // field names.
        modifyAccount(new KeyValue("mobile", mobile));
    }

    /**
     * 更新真实信息
     *
     * @param name   用户真实姓名
     * @param idCard 用户身份证号
     */
    public void modifyRealName(String name, String idCard) {
        modifyAccount(new KeyValue("real_name", name), new KeyValue("id_card", idCard));
    }

    /**
     * 更新PI
     *
     * @param pi PI参数
     */
    public void modifyPi(String pi) {
        modifyAccount(new KeyValue("pi", pi));
    }

    /**
     * 更新PI上报状态
     *
     * @param report 0:未上报，1:已上报
     */
    public void modifyIsReport(int report) {
        // Writes the is_report column on the account row, which is separate from the preference
        // flag handled by setPiReport.
        modifyAccount(new KeyValue("is_report", report));
    }

    public void modifyAccount(Account account) {
        // Copies the listed columns from the given object onto the stored account's row. id, token
        // and pi are not listed, so they keep their stored values, and the given object's id is
        // not used to pick the row.
        modifyAccount(
                new KeyValue("username", account.getUsername()),
                new KeyValue("email", account.getEmail()),
                new KeyValue("mobile", account.getMobile()),
                new KeyValue("score", account.getScore()),
                new KeyValue("nickname", account.getNickname()),
                new KeyValue("real_name", account.getRealName()),
                new KeyValue("id_card", account.getIdCard()),
                new KeyValue("portrait", account.getPortrait()),
                new KeyValue("promote_id", account.getPromoteId()),
                new KeyValue("expires_in", account.getExpiresIn()),
                new KeyValue("has_password", account.getHasPassword())
        );
    }

    /**
     * 更新用户账号内容
     *
     * @param keyValue 参数
     */
    public void modifyAccount(KeyValue... keyValue) {
        // The update targets the stored account by its id. When no account is stored, nothing is
        // written and no error is raised.
        TaskControllerImpl.with().run(new Runnable() {
            @Override
            public void run() {
                try {
                    if (dbManager == null) {
                        dbManager = with().create();
                    }
                    Account account = getAccount();
                    if (account != null) {
                        dbManager.update(Account.class,
                                WhereBuilder.b("id", "=", account.getId()),
                                keyValue);
                    }
                } catch (DbException e) {
                    LogHelper.e(e.getMessage());
                }
            }
        });
    }

    public void saveSecondaryAccount(SecondaryAccountLoginResult result) {
        // Passes a null callback, so completion is not reported.
        with().saveSecondaryAccount(result, null);
    }

    public void saveSecondaryAccount(SecondaryAccountLoginResult result, OnConsumer<SecondaryAccountLoginResult> onCompleted) {
        // The callback receives the same result object whether the write succeeded or failed, so
        // it cannot signal success on its own.
        TaskControllerImpl.with().run(new Runnable() {
            @Override
            public void run() {
                try {
                    if (dbManager == null) {
                        dbManager = with().create();
                    }
                    List<SecondaryAccountLoginResult> secondaryAccountLoginResults = dbManager.findAll(SecondaryAccountLoginResult.class);
                    if (secondaryAccountLoginResults == null) {
                        secondaryAccountLoginResults = Collections.emptyList();
                    }
                    for (SecondaryAccountLoginResult account : secondaryAccountLoginResults) {
                        // Deletes every row whose uid differs from the incoming one, with the uid
                        // passed as the id, so only the matching row remains before saveOrUpdate.
                        if (!account.getUid().equals(result.getUid())) {
                            dbManager.deleteById(SecondaryAccountLoginResult.class, account.getUid());
                        }
                    }
                    if (result != null) {
                        dbManager.saveOrUpdate(result);
                    }
                    if (onCompleted != null) {
                        onCompleted.accept(result);
                    }
                } catch (DbException e) {
                    e.printStackTrace();
                    if (onCompleted != null) {
                        onCompleted.accept(result);
                    }
                }
            }
        });
    }

    public SecondaryAccountLoginResult getSecondaryAccount() {
        // Returns the first SecondaryAccountLoginResult row, or null when the table is empty.
        return DefaultPoolExecutor.getDefault().execute(new Callable<SecondaryAccountLoginResult>() {
            @Override
            public SecondaryAccountLoginResult call() throws Exception {
                if (dbManager == null) {
                    dbManager = with().create();
                }
                List<SecondaryAccountLoginResult> secondaryAccountLoginResults =
                        dbManager.findAll(SecondaryAccountLoginResult.class);
                if (secondaryAccountLoginResults != null && secondaryAccountLoginResults.size() > 0) {
                    return secondaryAccountLoginResults.get(0);
                }
                return null;
            }
        });
    }

    // 次账号
    public String getSecondaryAccountNickname() {
        SecondaryAccountLoginResult secondaryAccount = getSecondaryAccount();
        if (secondaryAccount != null && TextHelper.isNotEmpty(secondaryAccount.getNickname())) {
            return secondaryAccount.getNickname();
        }
        return "";
    }

    /**
     * Read from the secondary account, not from the main Account row.
     */
    public String getUid() {
        SecondaryAccountLoginResult secondaryAccount = getSecondaryAccount();
        if (secondaryAccount != null && TextHelper.isNotEmpty(secondaryAccount.getUid())) {
            return secondaryAccount.getUid();
        }
        return "";
    }

    public String getUserPlayToken() {
        SecondaryAccountLoginResult secondaryAccount = getSecondaryAccount();
        if (secondaryAccount != null && TextHelper.isNotEmpty(secondaryAccount.getUserPlayToken())) {
            return secondaryAccount.getUserPlayToken();
        }
        return "";
    }

    public void clearSecondaryAccount() {
        TaskControllerImpl.with().run(new Runnable() {
            @Override
            public void run() {
                try {
                    if (dbManager == null) {
                        dbManager = with().create();
                    }
                    // Clears the whole secondary account table; the main account and the login
                    // records stay.
                    dbManager.delete(SecondaryAccountLoginResult.class);
                } catch (DbException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 删除指定id的登录记录
     * @param id 登录记录id
     */
    public void deleteRecordsById(int id) {
        TaskControllerImpl.with().run(new Runnable() {
            @Override
            public void run() {
                try {
                    if (dbManager == null) {
                        dbManager = with().create();
                    }
                    // Deletes by the record's id column, so an id with no matching row deletes
                    // nothing.
                    dbManager.delete(LoginRecord.class, WhereBuilder.b("id", "=", id));
                } catch (DbException e) {
                    e.printStackTrace();
                }
            }
        });
    }

}

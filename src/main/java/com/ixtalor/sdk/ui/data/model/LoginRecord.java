/*
 * Maps one login_record row through the Column and Table annotations; create fills every column
 * and stamps the current time, and only id and account are read back.
 */
package com.ixtalor.sdk.ui.data.model;

import com.ixtalor.sdk.core.db.annotation.Column;
import com.ixtalor.sdk.core.db.annotation.Table;

/**
 * 登录记录，以账号 id 为主键，每个账号只保留最近一次登录
 */
@Table(name = "login_record")
public class LoginRecord {

    /**
     * autoGen is false, so the id is never generated and must be supplied, as create does with
     * accountId.
     */
    @Column(isId = true, name = "id", autoGen = false)
    private int id;
    /** 登录时输入的账号或手机号 */
    @Column(name = "account")
    private String account;
    /** AuthType 名称 */
    @Column(name = "auth_type")
    private String authType;
    @Column(name = "time_millis")
    private long timeMillis;

    public LoginRecord() {
    }

    public static LoginRecord create(int accountId, String account, String authTypeName) {
        LoginRecord record = new LoginRecord();
        record.id = accountId;
        record.account = account;
        record.authType = authTypeName;
        record.timeMillis = System.currentTimeMillis();
        return record;
    }

    public int getId() {
        return id;
    }

    public String getAccount() {
        return account;
    }
}

/*
 * Carries a game role's data as strings plus two enums, through setters that return this so that
 * calls chain. WeltaNiaPay extends it. The channel's role step takes one of these objects, and the
 * listener gets the same object back with the result. Nothing is validated: every setter stores
 * whatever it receives, null included, so readers must cope with any field being null except where
 * a default was left in place.
 */
package com.weltania.android.bean;

/**
 * Game role data of the WeltaNia layer, built through chained setters. All values are plain
 * strings except the event and gender, which start as unknown.
 */
public class WeltaNiaRole {

    /** 角色ID */
    private String roleId;
    /** 角色名称 */
    private String roleName;
    /** 角色等级 */
    private String roleLevel;
    /** 区服ID */
    private String serverId;
    /** 区服名称 */
    private String serverName;
    /** 角色余额 */
    private String balance;
    /** 角色创建时间 */
    private String createTime;
    /** 帮派ID */
    private String partyId;
    /** 帮派名称 */
    private String partyName;
    /** VIP等级 */
    private String vipLevel;
    /** 战斗力 */
    private String rolePower;
    /** 转生等级 */
    private String reincarnation;
    /** 职业 */
    private String profession;
    /** 上报事件 */
    private Event roleEvent = Event.unknown;
    /** 性别 */
    private Gender gender = Gender.unknown;

    public String getRoleId() {
        return roleId;
    }

    /**
     * Every setter returns this typed as WeltaNiaRole. On a WeltaNiaPay, the first role setter in
     * a chain therefore ends access to the pay setters.
     */
    public WeltaNiaRole setRoleId(String roleId) {
        this.roleId = roleId;
        return this;
    }

    public String getRoleName() {
        return roleName;
    }

    public WeltaNiaRole setRoleName(String roleName) {
        this.roleName = roleName;
        return this;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public WeltaNiaRole setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
        return this;
    }

    public String getServerId() {
        return serverId;
    }

    public WeltaNiaRole setServerId(String serverId) {
        this.serverId = serverId;
        return this;
    }

    public String getServerName() {
        return serverName;
    }

    public WeltaNiaRole setServerName(String serverName) {
        this.serverName = serverName;
        return this;
    }

    public String getBalance() {
        return balance;
    }

    /**
     * The balance is a free-form string, and no number format is checked.
     */
    public WeltaNiaRole setBalance(String balance) {
        this.balance = balance;
        return this;
    }

    public String getCreateTime() {
        return createTime;
    }

    public WeltaNiaRole setCreateTime(String createTime) {
        this.createTime = createTime;
        return this;
    }

    public String getPartyId() {
        return partyId;
    }

    public WeltaNiaRole setPartyId(String partyId) {
        this.partyId = partyId;
        return this;
    }

    public String getPartyName() {
        return partyName;
    }

    public WeltaNiaRole setPartyName(String partyName) {
        this.partyName = partyName;
        return this;
    }

    public String getVipLevel() {
        return vipLevel;
    }

    public WeltaNiaRole setVipLevel(String vipLevel) {
        this.vipLevel = vipLevel;
        return this;
    }

    public String getRolePower() {
        return rolePower;
    }

    public WeltaNiaRole setRolePower(String rolePower) {
        this.rolePower = rolePower;
        return this;
    }

    public String getReincarnation() {
        return reincarnation;
    }

    public WeltaNiaRole setReincarnation(String reincarnation) {
        this.reincarnation = reincarnation;
        return this;
    }

    public String getProfession() {
        return profession;
    }

    public WeltaNiaRole setProfession(String profession) {
        this.profession = profession;
        return this;
    }

    public Event getRoleEvent() {
        return roleEvent;
    }

    /**
     * Accepts null, which replaces the unknown default, so code reading the event must not assume
     * it is non-null.
     */
    public WeltaNiaRole setRoleEvent(Event roleEvent) {
        this.roleEvent = roleEvent;
        return this;
    }

    public Gender getGender() {
        return gender;
    }

    /**
     * Works like the event setter: null is stored as given and replaces unknown.
     */
    public WeltaNiaRole setGender(Gender gender) {
        this.gender = gender;
        return this;
    }

    /**
     * The event reported with a role; unknown is only the field's starting value. Gson, used by
     * BRJson, writes enum constants by name, so renaming a constant changes the JSON that BRJson
     * produces for a role.
     */
    public enum Event {
        unknown, online, create, levelUp, toParty, offline, other
    }

    /**
     * The role's gender; it stays unknown until setGender is called.
     */
    public enum Gender {
        unknown, male, female
    }
}

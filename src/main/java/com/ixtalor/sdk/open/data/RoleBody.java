/*
 * Plain mutable bean that holds one game character's server, identity, level, currency and combat
 * details for the role report. It has a no-argument constructor and a getter and setter for each
 * field. Nothing is validated, so any field may hold null or any string.
 */
package com.ixtalor.sdk.open.data;

/**
 * 游戏角色信息，由 setUserPlayerCharacters 上报
 */
public class RoleBody {

    /**
     * Every value is a String, including levels, gold, diamonds and combat power, so callers must
     * turn numbers into text before setting them.
     */
    private String serverId;
    private String serverName;
    private String roleId;
    private String roleName;
    private String roleLevel;
    private String roleVipLevel;
    private String roleGold;
    private String roleDiamond;
    private String roleProfession;
    private String reincarnationLevel;
    private String combat;
    /**
     * extend is the only field with a default: it reads as an empty string until set, while every
     * other field starts as null.
     */
    private String extend = "";

    public RoleBody() {
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getRoleVipLevel() {
        return roleVipLevel;
    }

    public void setRoleVipLevel(String roleVipLevel) {
        this.roleVipLevel = roleVipLevel;
    }

    public String getRoleGold() {
        return roleGold;
    }

    public void setRoleGold(String roleGold) {
        this.roleGold = roleGold;
    }

    public String getRoleDiamond() {
        return roleDiamond;
    }

    public void setRoleDiamond(String roleDiamond) {
        this.roleDiamond = roleDiamond;
    }

    public String getRoleProfession() {
        return roleProfession;
    }

    public void setRoleProfession(String roleProfession) {
        this.roleProfession = roleProfession;
    }

    public String getReincarnationLevel() {
        return reincarnationLevel;
    }

    public void setReincarnationLevel(String reincarnationLevel) {
        this.reincarnationLevel = reincarnationLevel;
    }

    public String getCombat() {
        return combat;
    }

    public void setCombat(String combat) {
        this.combat = combat;
    }

    public String getExtend() {
        return extend;
    }

    public void setExtend(String extend) {
        this.extend = extend;
    }
}

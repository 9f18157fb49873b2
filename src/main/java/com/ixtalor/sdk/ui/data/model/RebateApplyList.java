/*
 * Holds one rebate application record and turns a server response into a list of such records. The
 * static format method parses the JSON envelope, reads each entry of data.list into a new instance
 * through the setters, and wraps the list with the envelope's code, msg and time in a ResultBody.
 * Instances pass between Android components as Parcelables, so writeToParcel and the Parcel
 * constructor must handle the same 27 fields in the same order. Several getters replace unusable
 * text with "", and two flags combine status with a text field.
 */
package com.ixtalor.sdk.ui.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixtalor.sdk.core.util.TextHelper;
import com.ixtalor.sdk.ui.data.api.ResultBody;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RebateApplyList implements Parcelable {
    private int id; //返利编号
    private String uid; //账号ID
    private String userId; //用户
    private int gameId; //游戏编号
    private String gameServer; //区服
    private String roleId; //角色ID
    private String roleName; //角色名称
    private String rechargeMoney; //充值金额
    private String rechargeTime; //充值时间
    private String applyProp; //返利道具
    private String remarks; //备注
    /**
     * Zero matters to isShowAdminRemarks and isShowRemarksTime, which both return false for it.
     */
    private int status; //状态
    private String createTime; //创建时间
    private int btId; //被推荐人用户编号
    private String finishTime; //终止时间
    private String updateTime; //更新时间
    private String adminRemarks; //管理员备注
    private int typeId; //返利价格编号
    private String endTime; //有效期结束
    private String startTime; //有效期开始
    private String btOrderNumber; //被推荐人订单号
    private String btSpendOrderNumber; //被推荐人消费订单号
    private String gameName; //游戏名称
    private String icon; //游戏图标
    private int cpId; //渠道id
    private String title; //渠道名称
    private String nickname; //用户昵称

    /**
     * Used by format, which fills every field through the setters; any field not set stays 0 or
     * null.
     */
    public RebateApplyList() {

    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Parcel values carry no names,
     * so adding, removing or reordering a field on only one side shifts every later value into the
     * wrong field.
     */
    protected RebateApplyList(Parcel in) {
        id = in.readInt();
        uid = in.readString();
        userId = in.readString();
        gameId = in.readInt();
        gameServer = in.readString();
        roleId = in.readString();
        roleName = in.readString();
        rechargeMoney = in.readString();
        rechargeTime = in.readString();
        applyProp = in.readString();
        remarks = in.readString();
        status = in.readInt();
        createTime = in.readString();
        btId = in.readInt();
        finishTime = in.readString();
        updateTime = in.readString();
        adminRemarks = in.readString();
        typeId = in.readInt();
        endTime = in.readString();
        startTime = in.readString();
        btOrderNumber = in.readString();
        btSpendOrderNumber = in.readString();
        gameName = in.readString();
        icon = in.readString();
        cpId = in.readInt();
        title = in.readString();
        nickname = in.readString();
    }

    /**
     * Required by the Parcelable contract; the framework calls it to rebuild single instances and
     * arrays from a Parcel.
     */
    public static final Creator<RebateApplyList> CREATOR = new Creator<RebateApplyList>() {
        @Override
        public RebateApplyList createFromParcel(Parcel in) {
            return new RebateApplyList(in);
        }

        @Override
        public RebateApplyList[] newArray(int size) {
            return new RebateApplyList[size];
        }
    };

    /**
     * Takes the whole response string, not just the list. A malformed string makes the JSONObject
     * constructor throw JSONException, which reaches the caller. code, msg and time use opt reads,
     * so missing keys give 0, "" and 0.
     */
    public static ResultBody<List<RebateApplyList>> format(String data) throws JSONException {
        JSONObject dataJson = new JSONObject(data);
        int code = dataJson.optInt("code");
        String msg = dataJson.optString("msg");
        long time = dataJson.optLong("time");
        // A list is built only when data is a JSON object. If data is absent, null or another type
        // such as an array, the result carries code and msg and no list.
        if (dataJson.has("data") && dataJson.optJSONObject("data") != null) {
            JSONObject jsonObject = dataJson.optJSONObject("data");
            List<RebateApplyList> list = new ArrayList<>();
            JSONArray lists;
            // jsonObject was already checked in the condition above, so the else branch does not
            // run on this path.
            if (jsonObject != null)
                lists = jsonObject.optJSONArray("list");
            else
                lists = new JSONArray();
            // optJSONArray gives null when list is missing or is not an array, and the loop then
            // runs zero times. The caller gets an empty list rather than none. For example,
            // {"code":1,"data":{}} yields a ResultBody with an empty list and code 1.
            for (int i = 0; i < (lists != null ? lists.length() : 0); i++) {
                // Unlike the opt calls, getJSONObject throws JSONException if an entry is not an
                // object, so one bad entry fails the whole parse.
                JSONObject listsJSONObject = lists.getJSONObject(i);
                RebateApplyList item = new RebateApplyList();
                // Every field uses an opt read. Absent number keys become 0 and absent text keys
                // become "". A JSON null in a text key becomes the text "null", which only
                // getGameName and getTitle filter out.
                item.setId(listsJSONObject.optInt("id"));
                item.setUid(listsJSONObject.optString("uid"));
                item.setUserId(listsJSONObject.optString("user_id"));
                item.setGameId(listsJSONObject.optInt("game_id"));
                item.setGameServer(listsJSONObject.optString("game_server"));
                item.setRoleId(listsJSONObject.optString("role_id"));
                item.setRoleName(listsJSONObject.optString("role_name"));
                item.setRechargeMoney(listsJSONObject.optString("recharge_money"));
                item.setRechargeTime(listsJSONObject.optString("recharge_time"));
                item.setApplyProp(listsJSONObject.optString("apply_prop"));
                item.setRemarks(listsJSONObject.optString("remarks"));
                item.setStatus(listsJSONObject.optInt("status"));
                // Server keys are not all snake_case (createtime, updatetime, endtime, starttime,
                // btordernumber). Each key must match the response exactly, or the field silently
                // keeps its default.
                item.setCreateTime(listsJSONObject.optString("createtime"));
                item.setBtId(listsJSONObject.optInt("bt_id"));
                item.setFinishTime(listsJSONObject.optString("finish_time"));
                item.setUpdateTime(listsJSONObject.optString("updatetime"));
                item.setAdminRemarks(listsJSONObject.optString("admin_remarks"));
                item.setTypeId(listsJSONObject.optInt("type_id"));
                item.setEndTime(listsJSONObject.optString("endtime"));
                item.setStartTime(listsJSONObject.optString("starttime"));
                item.setBtOrderNumber(listsJSONObject.optString("btordernumber"));
                item.setBtSpendOrderNumber(listsJSONObject.optString("btspendordernumber"));
                item.setGameName(listsJSONObject.optString("game_name"));
                item.setIcon(listsJSONObject.optString("icon"));
                item.setCpId(listsJSONObject.optInt("cp_id"));
                item.setTitle(listsJSONObject.optString("title"));
                item.setNickname(listsJSONObject.optString("nickname"));
                list.add(item);
            }
            // The four-argument create carries the list together with code, msg and time.
            return ResultBody.create(list, code, msg, time);
        }
        // This two-argument form passes no time value.
        return ResultBody.create(code, msg);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUid() {
        // Returns "" whenever TextHelper.isNotEmpty rejects the stored value. Getters without this
        // check, such as getUserId, can return null for an instance built with the empty
        // constructor or read from a Parcel that held null.
        return TextHelper.isNotEmpty(uid) ? uid : "";
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getGameId() {
        return gameId;
    }

    public void setGameId(int gameId) {
        this.gameId = gameId;
    }

    public String getGameServer() {
        return TextHelper.isNotEmpty(gameServer) ? gameServer : "";
    }

    public void setGameServer(String gameServer) {
        this.gameServer = gameServer;
    }

    public String getRoleId() {
        return TextHelper.isNotEmpty(roleId) ? roleId : "";
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return TextHelper.isNotEmpty(roleName) ? roleName : "";
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRechargeMoney() {
        return rechargeMoney;
    }

    public void setRechargeMoney(String rechargeMoney) {
        this.rechargeMoney = rechargeMoney;
    }

    public String getRechargeTime() {
        return rechargeTime;
    }

    public void setRechargeTime(String rechargeTime) {
        this.rechargeTime = rechargeTime;
    }

    public String getApplyProp() {
        return TextHelper.isNotEmpty(applyProp) ? applyProp : "";
    }

    public void setApplyProp(String applyProp) {
        this.applyProp = applyProp;
    }

    public String getRemarks() {
        return TextHelper.isNotEmpty(remarks) ? remarks : "";
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public int getBtId() {
        return btId;
    }

    public void setBtId(int btId) {
        this.btId = btId;
    }

    public String getFinishTime() {
        return finishTime;
    }

    public void setFinishTime(String finishTime) {
        this.finishTime = finishTime;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public String getAdminRemarks() {
        return adminRemarks;
    }

    public void setAdminRemarks(String adminRemarks) {
        this.adminRemarks = adminRemarks;
    }

    public int getTypeId() {
        return typeId;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getBtOrderNumber() {
        return btOrderNumber;
    }

    public void setBtOrderNumber(String btOrderNumber) {
        this.btOrderNumber = btOrderNumber;
    }

    public String getBtSpendOrderNumber() {
        return btSpendOrderNumber;
    }

    public void setBtSpendOrderNumber(String btSpendOrderNumber) {
        this.btSpendOrderNumber = btSpendOrderNumber;
    }

    public String getGameName() {
        // Besides the emptiness check, the text "null" in any letter case also gives "". This
        // covers a JSON null that optString turned into "null" during format.
        return TextHelper.isNotEmpty(gameName) && !gameName.equalsIgnoreCase("null") ? gameName : "";
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getCpId() {
        return cpId;
    }

    public void setCpId(int cpId) {
        this.cpId = cpId;
    }

    public String getTitle() {
        // Same filtering as getGameName: an empty value or the text "null" in any case gives "".
        return TextHelper.isNotEmpty(title) && !title.equalsIgnoreCase("null") ? title : "";
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getNickname() {
        return TextHelper.isNotEmpty(nickname) ? nickname : "";
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    /**
     * True only when status is non-zero and adminRemarks passes TextHelper.isNotEmpty. For
     * example, status 0 gives false whatever the remarks are, while status 2 with accepted remarks
     * gives true.
     */
    public boolean isShowAdminRemarks() {
        return status != 0 && TextHelper.isNotEmpty(adminRemarks);
    }

    /**
     * Uses the same status rule as isShowAdminRemarks but checks updateTime, so a record can show
     * one of the two and not the other.
     */
    public boolean isShowRemarksTime() {
        return status != 0 && TextHelper.isNotEmpty(updateTime);
    }

    @Override
    public String toString() {
        // Prints the raw fields, so unset text shows as null here even where the getter would
        // return "".
        return "{" +
                "id=" + id +
                ", uid='" + uid + '\'' +
                ", userId='" + userId + '\'' +
                ", gameId=" + gameId +
                ", gameServer='" + gameServer + '\'' +
                ", roleId='" + roleId + '\'' +
                ", roleName='" + roleName + '\'' +
                ", rechargeMoney='" + rechargeMoney + '\'' +
                ", rechargeTime='" + rechargeTime + '\'' +
                ", applyProp='" + applyProp + '\'' +
                ", remarks='" + remarks + '\'' +
                ", status=" + status +
                ", createTime='" + createTime + '\'' +
                ", btId=" + btId +
                ", finishTime='" + finishTime + '\'' +
                ", updateTime='" + updateTime + '\'' +
                ", adminRemarks='" + adminRemarks + '\'' +
                ", typeId=" + typeId +
                ", endTime='" + endTime + '\'' +
                ", startTime='" + startTime + '\'' +
                ", btOrderNumber='" + btOrderNumber + '\'' +
                ", btSpendOrderNumber='" + btSpendOrderNumber + '\'' +
                ", gameName='" + gameName + '\'' +
                ", icon='" + icon + '\'' +
                ", cpId=" + cpId +
                ", title='" + title + '\'' +
                ", nickname='" + nickname + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must mirror the Parcel constructor one read at a time: id is first and
        // nickname is last, with ints and strings in fixed slots.
        dest.writeInt(id);
        dest.writeString(uid);
        dest.writeString(userId);
        dest.writeInt(gameId);
        dest.writeString(gameServer);
        dest.writeString(roleId);
        dest.writeString(roleName);
        dest.writeString(rechargeMoney);
        dest.writeString(rechargeTime);
        dest.writeString(applyProp);
        dest.writeString(remarks);
        dest.writeInt(status);
        dest.writeString(createTime);
        dest.writeInt(btId);
        dest.writeString(finishTime);
        dest.writeString(updateTime);
        dest.writeString(adminRemarks);
        dest.writeInt(typeId);
        dest.writeString(endTime);
        dest.writeString(startTime);
        dest.writeString(btOrderNumber);
        dest.writeString(btSpendOrderNumber);
        dest.writeString(gameName);
        dest.writeString(icon);
        dest.writeInt(cpId);
        dest.writeString(title);
        dest.writeString(nickname);
    }
}

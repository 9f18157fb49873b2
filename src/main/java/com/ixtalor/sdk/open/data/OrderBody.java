/*
 * Carries the details of one purchase order (product, price, cp number, game server and role) and
 * lets it be passed between Android components as a Parcelable. Product, server and role values
 * come in through setters. The game and channel getters do not read the stored fields; they always
 * ask ChannelReader for the current channel. writeToParcel and the Parcel constructor must keep
 * the same field order, because a Parcel is read back strictly in the order it was written.
 */
package com.ixtalor.sdk.open.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixtalor.sdk.core.channel.ChannelReader;

public class OrderBody implements Parcelable {

    /**
     * The Android framework uses this to rebuild instances from a Parcel. createFromParcel
     * delegates to the Parcel constructor, and newArray only allocates an empty array of the
     * requested length.
     */
    public static final Creator<OrderBody> CREATOR = new Creator<OrderBody>() {
        @Override
        public OrderBody createFromParcel(Parcel source) {
            return new OrderBody(source);
        }

        @Override
        public OrderBody[] newArray(int size) {
            return new OrderBody[size];
        }
    };

    private String roleId;
    private String roleName;
    private String productName;
    private String productDesc;
    /**
     * Held as a Number so callers can pass any numeric type. It is parceled with writeSerializable
     * instead of a primitive writer, so the concrete subclass, for example an Integer or a Double,
     * comes back when it is read.
     */
    private Number productPrice;
    private String cpNumber;
    private String gameServerId;
    private String gameServerName;
    private String gameName;
    private String gameId;
    private String channelName;
    private String channelId;

    public OrderBody() {
    }

    /**
     * Reads values in exactly the order writeToParcel writes them: game id, game name, channel id,
     * channel name, product name, description, price, cp number, server id, server name, role id,
     * role name. Adding or moving a field needs the same change in both methods, or every later
     * value shifts by one slot.
     */
    protected OrderBody(Parcel in) {
        this.gameId = in.readString();
        this.gameName = in.readString();
        this.channelId = in.readString();
        this.channelName = in.readString();
        this.productName = in.readString();
        this.productDesc = in.readString();
        // The cast depends on writeToParcel having stored a Number at this position.
        this.productPrice = (Number) in.readSerializable();
        this.cpNumber = in.readString();
        this.gameServerId = in.readString();
        this.gameServerName = in.readString();
        this.roleId = in.readString();
        this.roleName = in.readString();
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.gameId);
        dest.writeString(this.gameName);
        dest.writeString(this.channelId);
        dest.writeString(this.channelName);
        dest.writeString(this.productName);
        dest.writeString(this.productDesc);
        dest.writeSerializable(this.productPrice);
        dest.writeString(this.cpNumber);
        dest.writeString(this.gameServerId);
        dest.writeString(this.gameServerName);
        dest.writeString(this.roleId);
        dest.writeString(this.roleName);
    }

    /**
     * Returns the game id of ChannelReader's current channel, not the gameId field, so a value
     * restored from a Parcel does not affect what this reports. The three getters below work the
     * same way for game name, channel id and channel name.
     */
    public String getGameId() {
        return ChannelReader.with().getChannel().getGameId();
    }

    public String getGameName() {
        return ChannelReader.with().getChannel().getGameName();
    }

    public String getChannelId() {
        return ChannelReader.with().getChannel().getChannelId();
    }

    public String getChannelName() {
        return ChannelReader.with().getChannel().getChannelName();
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public Number getProductPrice() {
        return productPrice;
    }

    public void setProductPrice(Number productPrice) {
        this.productPrice = productPrice;
    }

    public String getCpNumber() {
        return cpNumber;
    }

    public void setCpNumber(String cpNumber) {
        this.cpNumber = cpNumber;
    }

    public String getGameServerId() {
        return gameServerId;
    }

    public void setGameServerId(String gameServerId) {
        this.gameServerId = gameServerId;
    }

    public String getGameServerName() {
        return gameServerName;
    }

    public void setGameServerName(String gameServerName) {
        this.gameServerName = gameServerName;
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
}

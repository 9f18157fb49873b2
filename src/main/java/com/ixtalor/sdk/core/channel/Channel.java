/*
 * Immutable holder of a channel's id and name and a game's id and name. All four are set once in
 * the constructor, and ChannelReader fills them from the saved option.
 */
package com.ixtalor.sdk.core.channel;

/**
 * 渠道（推广）与游戏标识
 */
public class Channel {
    private final String channelId;
    private final String channelName;
    private final String gameId;
    private final String gameName;

    public Channel(String channelId, String channelName, String gameId, String gameName) {
        this.channelId = channelId;
        this.channelName = channelName;
        this.gameId = gameId;
        this.gameName = gameName;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getChannelName() {
        return channelName;
    }

    public String getGameId() {
        return gameId;
    }

    public String getGameName() {
        return gameName;
    }
}

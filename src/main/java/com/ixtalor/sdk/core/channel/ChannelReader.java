/*
 * Builds a Channel from the saved SDK option through one shared instance.
 */
package com.ixtalor.sdk.core.channel;

import com.ixtalor.sdk.open.data.Option;
import com.ixtalor.sdk.ui.data.db.OptionManager;

/**
 * 渠道信息读取
 * <p>
 * The values come from the saved SDK option: channel id = promoteId, channel name =
 * promoteAccount. Option's getters give "" for missing values.
 */
public class ChannelReader {

    /**
     * One eager instance, returned by every call to with().
     */
    private static final ChannelReader reader = new ChannelReader();

    public static ChannelReader with() {
        return reader;
    }

    public Channel getChannel() {
        Option option = OptionManager.with().getOption();
        // A new Channel is built on each call, so it reflects whatever option is saved at that
        // moment.
        return new Channel(option.getPromoteId(), option.getPromoteAccount(),
                option.getGameId(), option.getGameName());
    }
}

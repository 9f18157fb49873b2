/*
 * Saves two Options with different game ids, one after another, on a freshly reset SDK. It checks
 * that OptionManager then returns only the second, field by field, and that ChannelReader builds
 * its channel from that option. The save helper blocks for up to 10 s on the save callback and
 * fails if onFailure supplied tips.
 */
package com.ixtalor.sdk.ui.data.db;

import com.ixtalor.sdk.SdkTestSupport;
import com.ixtalor.sdk.core.channel.Channel;
import com.ixtalor.sdk.core.channel.ChannelReader;
import com.ixtalor.sdk.open.data.Option;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * OptionManager keeps the option of the current game only.
 */
@RunWith(RobolectricTestRunner.class)
public class OptionManagerTest {

    @Before
    public void freshSdk() throws Exception {
        SdkTestSupport.resetSdk();
    }

    @Test
    public void secondGameIdReplacesTheFirst() throws Exception {
        // The first save must succeed on its own before the replacement below is tested.
        save(new Option("1001", "GameOne", "11", "promoterOne", "key1", false));
        assertEquals("GameOne", OptionManager.with().getOption().getGameName());

        save(new Option("1002", "GameTwo", "22", "promoterTwo", "key2", false));
        Option option = OptionManager.with().getOption();
        assertEquals("1002", option.getGameId());
        assertEquals("GameTwo", option.getGameName());
        assertEquals("22", option.getPromoteId());
        assertEquals("promoterTwo", option.getPromoteAccount());
        assertEquals("key2", option.getAccessKey());

        // The channel identity is read from the saved option.
        Channel channel = ChannelReader.with().getChannel();
        // The channel id comes from the promote id, the channel name from the promote account, and
        // the game id from the option's game id.
        assertEquals("22", channel.getChannelId());
        assertEquals("promoterTwo", channel.getChannelName());
        assertEquals("1002", channel.getGameId());
    }

    private static void save(Option option) throws InterruptedException {
        final CountDownLatch done = new CountDownLatch(1);
        final AtomicReference<String> failure = new AtomicReference<>();
        OptionManager.with().save(option, new Option.OnOptionSaveCallback() {
            @Override
            public void onSuccess(Option option) {
                done.countDown();
            }

            @Override
            public void onFailure(String tips) {
                // The tips are stored before the latch is released, so a failed save is reported
                // with its text rather than as a timeout.
                failure.set(tips);
                done.countDown();
            }
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        // Any tips from onFailure fail here, and the tips text shows as the mismatch.
        assertEquals(null, failure.get());
    }
}

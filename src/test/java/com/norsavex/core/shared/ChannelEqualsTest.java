/*
 * Checks that two channels built the same way are equal exactly when their DSD bytes match, with
 * the second builder argument held at 7.
 */
package com.norsavex.core.shared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ChannelEqualsTest {
    // The DSD lives only in the provider data, so these pairs differ (or not) through
    // JsonUtils.compareObjects alone.
    @Test
    public void providerDataDecidesEqualityOfOtherwiseEqualChannels() {
        Channel a = Channel.Builder.createWithDsd(new byte[] {1, 2, 3}, 7);
        Channel same = Channel.Builder.createWithDsd(new byte[] {1, 2, 3}, 7);
        Channel otherDsd = Channel.Builder.createWithDsd(new byte[] {1, 2, 4}, 7);

        assertEquals(a, same);
        // Changing only the last byte, from 3 to 4, is enough to make the channels unequal.
        assertNotEquals(a, otherDsd);
    }
}

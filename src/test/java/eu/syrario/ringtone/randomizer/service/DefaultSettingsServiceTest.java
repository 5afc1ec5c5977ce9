/*
 * Checks DefaultSettingsService against a private preferences file: media ids behave as a set, and
 * a rewarded-video grant expires after its minutes.
 */
package eu.syrario.ringtone.randomizer.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DefaultSettingsServiceTest {

    private final SharedPreferences preferences =
            RuntimeEnvironment.getApplication().getSharedPreferences("test", Context.MODE_PRIVATE);
    private final DefaultSettingsService settings = new DefaultSettingsService(preferences);

    @Test
    public void idsAreAddedOnceAndRemoved() {
        assertTrue(settings.getMediaIds().isEmpty());
        settings.addMediaId("7");
        // A repeated add is ignored, so the two distinct ids give size 2. Removing reports whether
        // the id was there.
        settings.addMediaId("7");
        settings.addMediaId("9");
        assertEquals(2, settings.getMediaIds().size());

        assertTrue(settings.removeMediaId("9"));
        assertFalse(settings.removeMediaId("9"));
        assertEquals(Collections.singleton("7"), settings.getMediaIds());
        assertTrue(settings.removeMediaId("7"));
        assertTrue(settings.getMediaIds().isEmpty());
    }

    @Test
    public void rewardExpiresAfterItsMinutes() {
        assertTrue(settings.isRewardedVideoExpired());
        long before = System.currentTimeMillis();
        settings.setRewardedVideoMinutes(30);
        assertFalse(settings.isRewardedVideoExpired());
        // The stored value is the expiry time, so subtracting 30 minutes must give the moment of
        // the call, between the two clock reads. For example, set at 1000000 ms the stored value
        // is 2800000.
        long setAt = preferences.getLong("pref:rewarded-video-time", 0) - TimeUnit.MINUTES.toMillis(30);
        assertTrue(before <= setAt && setAt <= System.currentTimeMillis());
    }
}

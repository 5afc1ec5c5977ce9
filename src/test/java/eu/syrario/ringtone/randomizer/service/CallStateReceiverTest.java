/*
 * Robolectric tests of the end of a call: a broadcast with the idle phone state must set one of
 * two picked sounds as the default ringtone and start the notification service. Either step is
 * skipped when its stored switch is off. Each test starts from two ringtone sounds whose ids are
 * stored in the settings. Their content uris are kept in the same order as their titles.
 */
package eu.syrario.ringtone.randomizer.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;

import eu.syrario.ringtone.randomizer.MediaScan;
import eu.syrario.ringtone.randomizer.R;
import eu.syrario.ringtone.randomizer.activity.RingtoneListActivity;
import eu.syrario.ringtone.randomizer.service.inject.Injector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class CallStateReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final String[] titles = {"Bells", "Chime"};
    private final Uri[] uris = new Uri[2];

    @Before
    public void pickTwoSounds() {
        for (int i = 0; i < 2; i++) {
            long id = MediaScan.insert(app, titles[i], "Artist", "Album", MediaStore.Audio.Media.IS_RINGTONE);
            Injector.getInstance().resolve(SettingsService.class).addMediaId(String.valueOf(id));
            // Built the same way the receiver builds a uri from a media id, so it can be compared
            // with the ringtone directly.
            uris[i] = Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
        }
    }

    private void callEnds() {
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE));
        // Idling the main looper lets the receiver finish before the assertions.
        ShadowLooper.idleMainLooper();
    }

    private void turnOff(String key) {
        // Writes to the default preferences, the store ServiceModule's settings read, so the
        // receiver sees the switch off.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(key, false).commit();
    }

    @Test
    public void afterACallAPickedSoundBecomesTheRingtoneAndIsNamed() {
        callEnds();
        Uri ringtone = RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE);
        // The pick is random, so the index is taken from the result. If the ringtone matched
        // neither uri, the index falls to 1 and the next assert fails.
        int picked = uris[0].equals(ringtone) ? 0 : 1;
        assertEquals(uris[picked], ringtone);

        Intent start = shadowOf(app).getNextStartedService();
        // The recorded start intent is replayed into NotificationService by hand. Its
        // notification, read back by id 1, must name the picked title and open the main list when
        // tapped.
        Robolectric.buildService(NotificationService.class, start).create().startCommand(0, 1);
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(1);
        assertEquals(app.getString(R.string.notification_content_title, titles[picked]),
                notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(RingtoneListActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void withTheRandomizerOffNothingChanges() {
        turnOff("pref:randomizer-active");
        callEnds();
        // The default ringtone stays unset, and no service start is recorded.
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void withTheNotificationOffOnlyTheRingtoneChanges() {
        turnOff("pref:notification-active");
        callEnds();
        // The ringtone still changes, but no service is started.
        assertTrue(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE) != null);
        assertNull(shadowOf(app).getNextStartedService());
    }
}

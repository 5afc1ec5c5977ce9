/*
 * Robolectric tests of the main sound list: which media-store rows it shows and in what order, and
 * how the per-row switch edits the stored set of media ids. They also cover how an available
 * rewarded ad gates the fifth pick, how tapping a row previews its sound with a progress bar, and
 * what a launch logs and prompts. Sounds are inserted with MediaScan before the activity is built.
 * Assertions read state back through the injector's SettingsService and Robolectric shadows.
 */
package eu.syrario.ringtone.randomizer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;

import eu.syrario.ringtone.randomizer.MediaScan;
import eu.syrario.ringtone.randomizer.R;
import eu.syrario.ringtone.randomizer.service.SettingsService;
import eu.syrario.ringtone.randomizer.service.inject.Injector;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.concurrent.TimeUnit;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RingtoneListActivityTest {

    /**
     * Clears the reward set by the ad test, so each test starts with no ad loaded.
     */
    @After
    public void noAd() {
        RewardedVideoAd.setAvailableReward(null);
    }

    /**
     * Resolved through the injector, which reuses one provided instance (see InjectorTest), so
     * repeated calls see the same settings.
     */
    private static SettingsService settings() {
        return Injector.getInstance().resolve(SettingsService.class);
    }

    /**
     * Returns the id as a string because the settings keep media ids as strings. Every sound gets
     * the ringtone flag so that it is listed.
     */
    private static String addSound(String title) {
        return String.valueOf(MediaScan.insert(RuntimeEnvironment.getApplication(), title, "Artist", "Album",
                MediaStore.Audio.Media.IS_RINGTONE));
    }

    private static SwitchCompat switchOf(ListView list, int position) {
        // Builds a new row with no view to reuse, so the switch shows the state at the time of the
        // call.
        return list.getAdapter().getView(position, null, list).findViewById(R.id.media_switch);
    }

    /** Sounds "1" to "5": the first four are picked, so switching on the fifth asks for the ad when one is loaded. */
    private static ListView fourPickedOfFive() throws Exception {
        // Titles "1" to "5" sort in insert order, so position 4 is the unpicked "5". Ids 1 to 4
        // are stored before the activity starts.
        for (int i = 1; i <= 5; i++) {
            String id = addSound(String.valueOf(i));
            if (i < 5) {
                settings().addMediaId(id);
            }
        }
        return MediaScan.waitForRows(Robolectric.buildActivity(RingtoneListActivity.class).setup().get());
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsFlaggedSoundsSortedByTitle() throws Exception {
        MediaScan.insert(RuntimeEnvironment.getApplication(), "Bells", "Ann", "Tunes", MediaStore.Audio.Media.IS_RINGTONE);
        MediaScan.insert(RuntimeEnvironment.getApplication(), "Podcast", "Bob", "Talk", null);
        MediaScan.insert(RuntimeEnvironment.getApplication(), "alarm clock", "Cy", "Wake", MediaStore.Audio.Media.IS_ALARM);
        MediaScan.insert(RuntimeEnvironment.getApplication(), "Chime", "Di", "Pings", MediaStore.Audio.Media.IS_NOTIFICATION);
        MediaScan.insert(RuntimeEnvironment.getApplication(), "Dance", "Ed", "Beats", MediaStore.Audio.Media.IS_MUSIC);

        ListView list = MediaScan.waitForRows(Robolectric.buildActivity(RingtoneListActivity.class).setup().get());

        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.add(text(row, R.id.media_title) + "/" + text(row, R.id.media_artist) + "/" + text(row, R.id.media_album));
        }
        // The unflagged "Podcast" must be missing. The order follows title_key, which ignores
        // case; plain string order would put "alarm clock" after "Dance".
        assertEquals(Arrays.asList("alarm clock/Cy/Wake", "Bells/Ann/Tunes", "Chime/Di/Pings", "Dance/Ed/Beats"), rows);
    }

    @Test
    public void switchPicksAndDropsSoundsAndTheSetSurvivesARestart() throws Exception {
        String bells = addSound("Bells");
        addSound("Chime");
        // Kept as a controller so the first activity can be destroyed before the second is built,
        // showing that the set is read back from storage.
        ActivityController<RingtoneListActivity> first = Robolectric.buildActivity(RingtoneListActivity.class);
        ListView list = MediaScan.waitForRows(first.setup().get());
        switchOf(list, 0).performClick();
        assertTrue(settings().containsMediaId(bells));
        first.pause().stop().destroy();

        list = MediaScan.waitForRows(Robolectric.buildActivity(RingtoneListActivity.class).setup().get());
        // Row 0 is Bells, the only picked sound. A second click removes it and leaves the set
        // empty.
        assertTrue(switchOf(list, 0).isChecked());
        assertFalse(switchOf(list, 1).isChecked());
        switchOf(list, 0).performClick();
        assertTrue(settings().getMediaIds().isEmpty());
    }

    @Test
    public void withNoAdLoadedTheFifthSoundGoesIn() throws Exception {
        ListView list = fourPickedOfFive();
        SwitchCompat fifth = switchOf(list, 4);
        fifth.performClick();
        assertTrue(fifth.isChecked());
        assertEquals(5, settings().getMediaIds().size());
        // With no reward available no dialog opens, and the fifth pick is stored at once.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void withAnAdLoadedTheFifthSoundWaitsForTheReward() throws Exception {
        // A 30-minute reward is available, so the fifth pick must wait until the video is
        // rewarded.
        RewardedVideoAd.setAvailableReward(new RewardItem() {
            @Override public String getType() { return "minutes"; }
            @Override public int getAmount() { return 30; }
        });
        ListView list = fourPickedOfFive();
        SwitchCompat fifth = switchOf(list, 4);
        fifth.performClick();
        // The click is refused: the switch stays off and only the four earlier ids are stored.
        assertFalse(fifth.isChecked());
        assertEquals(4, settings().getMediaIds().size());

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof SweetAlertDialog && dialog.isShowing());
        dialog.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        // Runs the work posted by the confirm click. After it, the reward time is stored and a
        // video_reward event is logged.
        ShadowLooper.idleMainLooper();
        assertFalse(settings().isRewardedVideoExpired());
        assertTrue(ShadowLog.getLogsForTag("Analytics").stream().anyMatch(log -> log.msg.startsWith("video_reward")));

        // With an unexpired reward, the same switch now takes the fifth sound.
        fifth.performClick();
        assertTrue(fifth.isChecked());
        assertEquals(5, settings().getMediaIds().size());
    }

    @Test
    public void tappingARowPreviewsItsSound() throws Exception {
        for (String title : new String[]{"Bells", "Chime"}) {
            addSound(title);
        }
        // Registers a duration for each sound's DATA path in title_key order, so the shadow player
        // gives Bells 3000 ms and Chime 5000 ms, matching rows 0 and 1.
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Audio.Media.DATA}, null, null, "title_key")) {
            for (int duration = 3000; cursor.moveToNext(); duration += 2000) {
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                        Uri.parse(cursor.getString(0))), new ShadowMediaPlayer.MediaInfo(duration, 0));
            }
        }
        ActivityController<RingtoneListActivity> controller = Robolectric.buildActivity(RingtoneListActivity.class);
        ListView list = MediaScan.waitForRows(controller.setup().get());
        ProgressBar progress = controller.get().findViewById(R.id.media_progress);

        list.performItemClick(null, 0, list.getAdapter().getItemId(0));
        // A tap starts the preview: the bar shows with the clip length as its maximum and advances
        // once a second of looper time has passed.
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(3000, progress.getMax());
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        assertTrue(progress.getProgress() > 0);

        // Tapping another row switches the preview, so the maximum becomes Chime's 5000.
        list.performItemClick(null, 1, list.getAdapter().getItemId(1));
        assertEquals(5000, progress.getMax());
        // Tapping the playing row again stops the preview and hides the bar.
        list.performItemClick(null, 1, list.getAdapter().getItemId(1));
        assertEquals(View.INVISIBLE, progress.getVisibility());

        list.performItemClick(null, 0, list.getAdapter().getItemId(0));
        assertEquals(View.VISIBLE, progress.getVisibility());
        // Pausing the activity also hides the bar of a preview in progress.
        controller.pause();
        assertEquals(View.INVISIBLE, progress.getVisibility());
    }

    @Test
    public void launchLogsAppOpenAndAsksForARatingOnceDue() {
        // Seeds the prompt store with a first launch three days back and two counted launches.
        // With these values the launch must log app_open and show the rating dialog. commit writes
        // before the activity is built.
        RuntimeEnvironment.getApplication().getSharedPreferences("rating_prompt", 0).edit()
                .putLong("first_launch", System.currentTimeMillis() - TimeUnit.DAYS.toMillis(3))
                .putInt("launches", 2).commit();
        Robolectric.buildActivity(RingtoneListActivity.class).setup();
        assertTrue(ShadowLog.getLogsForTag("Analytics").stream().anyMatch(log -> log.msg.startsWith("app_open")));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}

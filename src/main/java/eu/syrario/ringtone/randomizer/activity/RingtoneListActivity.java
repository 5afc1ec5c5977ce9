/*
 * Lists the audio files on external storage that the media store flags as ringtone, music,
 * notification or alarm. Each row has a switch that saves or removes its media ID in
 * SettingsService, and tapping a row plays a preview. A CursorLoader fills a SimpleCursorAdapter,
 * and its view binder wires each switch to toggleRingtone. Once more than three IDs are saved and
 * the rewarded time has expired, turning on another switch offers a rewarded video when one is
 * loaded. Playback keeps at most one MediaPlayer, a progress bar driven by the handler, and a stop
 * task timed to the track length; pausing the activity stops it.
 */
package eu.syrario.ringtone.randomizer.activity;

import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleCursorAdapter;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.apprating.prompt.RatingPrompt;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.firebase.analytics.FirebaseAnalytics;

import eu.syrario.ringtone.randomizer.R;
import eu.syrario.ringtone.randomizer.service.AdRequestFactory;
import eu.syrario.ringtone.randomizer.service.SettingsService;
import eu.syrario.ringtone.randomizer.service.inject.Inject;
import eu.syrario.ringtone.randomizer.service.inject.Injector;

import java.util.concurrent.atomic.AtomicBoolean;

public class RingtoneListActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Columns the loader reads. The quoted content URI is an SQL string literal, so it comes back
     * as a constant column in every row. The adapter binds only artist, album, title and _ID, and
     * playback reads DATA.
     */
    private static final String[] projection;

    static {
        projection = new String[]{BaseColumns._ID, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.IS_RINGTONE, MediaStore.Audio.Media.IS_ALARM,
                MediaStore.Audio.Media.IS_NOTIFICATION, MediaStore.Audio.Media.IS_MUSIC,
                '"' + MediaStore.Audio.Media.EXTERNAL_CONTENT_URI.toString() + '"', MediaStore.Audio.Media.MIME_TYPE};
    }

    private SimpleCursorAdapter adapter;
    private Cursor cursor;
    @Inject
    private SettingsService settings;
    private ProgressBar progressBar;
    private MediaPlayer mediaPlayer;
    private FirebaseAnalytics analytics;
    /**
     * The row last started, Long.MIN_VALUE when none. Clicking that row while its track still plays
     * stops playback instead of restarting it.
     */
    private long playingId = Long.MIN_VALUE;
    private RewardedVideoAd rewardedAd;
    /**
     * Set while an ad request is in flight so loadAd sends no second one. It is cleared on reward,
     * on load failure and when the ad is closed.
     */
    private AtomicBoolean adLoading = new AtomicBoolean(false);
    private Handler handler = new Handler();
    /**
     * The prepared listener posts this first. It then runs about every 60 ms while the player
     * plays, and it only ever moves the bar forward. It stops rescheduling itself once the player
     * is released or no longer playing, and stopPlayback also removes it.
     */
    private Runnable progressUpdater = new Runnable() {

        @Override
        public void run() {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                int currentPosition = mediaPlayer.getCurrentPosition();
                if (progressBar.getProgress() < currentPosition) {
                    progressBar.setProgress(currentPosition);
                }
                handler.postDelayed(this, 60);
            }
        }
    };
    /**
     * The completion listener only hides the bar. This task is posted for the track's duration,
     * and it also releases the player.
     */
    private Runnable stopTask = () -> stopPlayback();

    protected void initAnalytics() {
        analytics = FirebaseAnalytics.getInstance(this);
        analytics.logEvent(FirebaseAnalytics.Event.APP_OPEN, new Bundle());
    }

    @Override
    public void onDestroy() {
        // Together with pause and resume below, this passes the activity lifecycle on to the
        // rewarded ad instance.
        rewardedAd.destroy(this);
        super.onDestroy();
    }

    protected void initRewardedAds() {
        rewardedAd = MobileAds.getRewardedVideoAdInstance(this);

        rewardedAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoAdLoaded() {

            }

            @Override
            public void onRewarded(RewardItem rewardItem) {
                onReward(rewardItem);
                adLoading.set(false);
            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int errorCode) {
                adLoading.set(false);
            }

            @Override
            public void onRewardedVideoAdOpened() {
            }

            @Override
            public void onRewardedVideoStarted() {

            }

            @Override
            public void onRewardedVideoAdClosed() {
                adLoading.set(false);
                // Asks for the next ad as soon as one is dismissed, so a later offer can find
                // isLoaded true.
                loadAd();
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {

            }
        });

        // First request, sent once the listener is attached so its callbacks can clear adLoading.
        loadAd();
    }

    protected void onReward(RewardItem rewardItem) {
        Bundle params = new Bundle();
        params.putString("term", rewardItem.getType());
        params.putInt("value", rewardItem.getAmount());
        analytics.logEvent("video_reward", params);
        // Saves the reward amount as the rewarded-video minutes, after the event above has logged
        // the reward's type and amount.
        settings.setRewardedVideoMinutes(rewardItem.getAmount());
    }

    private boolean shouldShowAd() {
        // Example: with four IDs saved and the rewarded time expired, this gives true; with three
        // saved, or while that time still runs, it gives false.
        return settings.isRewardedVideoExpired() && settings.getMediaIds().size() > 3;
    }

    private void loadAd() {
        // Skipped while a request is in flight or when an ad is already loaded.
        if (!adLoading.get() && !rewardedAd.isLoaded()) {
            adLoading.set(true);
            rewardedAd.loadAd("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX",
                    AdRequestFactory.newAdRequestBuilder(RingtoneListActivity.this)
                            .build());
        }
    }

    /**
     * Returns false when it has shown the offer dialog and true when no ad is loaded;
     * toggleRingtone takes true as leave to save the ID with no ad. Confirming dismisses the
     * dialog and plays the video. The switch has already been turned back off by then, so the user
     * must toggle it again after the reward.
     */
    protected boolean showRewardDialog() {
        if (rewardedAd.isLoaded()) {
            SweetAlertDialog dialog = new SweetAlertDialog(this, SweetAlertDialog.NORMAL_TYPE);
            dialog.setTitleText(getString(R.string.rewarded_video_title)).
                    setContentText(getString(R.string.rewarded_video_content))
                    .setConfirmText(getString(android.R.string.yes)).setConfirmClickListener(param -> {
                param.dismiss();
                rewardedAd.show();
            }).show();
            return false;
        }
        return true;
    }

    @Override
    protected void onResume() {
        rewardedAd.resume(this);
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ringtone_list);
        initAnalytics();
        initRewardedAds();
        RatingPrompt.init(new RatingPrompt.Config(3, 3));
        RatingPrompt.onCreate(this);
        RatingPrompt.showIfNeeded(this);
        setSupportActionBar(findViewById(R.id.toolbar));

        progressBar = findViewById(R.id.media_progress);

        // settings stays null until this runs, so nothing that uses it may run earlier.
        Injector.getInstance().injectMembers(this);

        // Maps artist, album and title to text views and _ID to the switch. SwitchCompat is a
        // TextView, so without the binder below the default binding would write the ID into the
        // switch's text.
        adapter = new SimpleCursorAdapter(this, R.layout.media_row, null, new String[]{
                MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.TITLE,
                BaseColumns._ID}, new int[]{R.id.media_artist, R.id.media_album, R.id.media_title,
                R.id.media_switch}, 0);

        adapter.setViewBinder((view, cursor, columnIndex) -> {
            boolean result = false;
            if (view.getId() == R.id.media_switch) {
                // The bound column is _ID, so mediaId is the row's media store ID as a string, the
                // key used in settings.
                String mediaId = cursor.getString(columnIndex);
                SwitchCompat switchCompat = (SwitchCompat) view;
                switchCompat.setChecked(settings.containsMediaId(mediaId));
                // A click listener is used rather than a change listener, so setChecked here and
                // in toggleRingtone never calls toggleRingtone again.
                switchCompat.setOnClickListener((clickedView) -> toggleRingtone((SwitchCompat) clickedView, mediaId));
                result = true;
            }
            return result;
        });

        ListView listView = findViewById(R.id.ringtone_list_view);
        listView.setAdapter(adapter);
        // Clicks on the row outside the switch start or stop a preview; id is the row's _ID.
        listView.setOnItemClickListener((parent, view, position, id) -> togglePlayback(position, id));
        cursor = null;
        // Loader id 1 is the only id that onCursorLoaded handles.
        getLoaderManager().initLoader(1, null, this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.ringtone_list_activity_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_settings) {
            startActivity(new Intent(this, SettingsActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void toggleRingtone(SwitchCompat toggle, String mediaId) {
        // The switch has already flipped when the click arrives, so isChecked is the new state.
        // Unchecking always removes the ID. Checking saves the ID unless an ad is due and the
        // offer dialog was shown, in which case the switch is turned back off and nothing is
        // saved.
        if (!toggle.isChecked()) {
            settings.removeMediaId(mediaId);
        } else if (shouldShowAd() && !showRewardDialog()) {
            toggle.setChecked(false);
        } else {
            settings.addMediaId(mediaId);
        }
    }

    @Override
    protected void onPause() {
        rewardedAd.pause(this);
        // Releases the player on every pause, so a preview never outlives the visible screen.
        stopPlayback();
        super.onPause();
    }

    /**
     * Always stops the current track first. The same row toggles playback off while it plays; a
     * different row, or one whose track has ended, failed or was stopped on pause, starts that row's
     * track.
     */
    private void togglePlayback(int position, long id) {
        // Read before stopPlayback, which nulls the player.
        boolean playing = mediaPlayer != null && mediaPlayer.isPlaying();
        stopPlayback();
        if (playing && playingId == id) {
            playingId = Long.MIN_VALUE;
            return;
        }
        playingId = id;
        mediaPlayer = new MediaPlayer();
        try {
            Cursor cursor = adapter.getCursor();
            // The adapter's cursor is left on the last bound row, so move it to the clicked one
            cursor.moveToPosition(position);
            String filePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
            // Cancels the previous track's stop timer so it cannot cut this track short.
            handler.removeCallbacks(stopTask);
            mediaPlayer.setDataSource(this, Uri.parse(filePath));
            mediaPlayer.setOnCompletionListener(mp -> progressBar.setVisibility(View.INVISIBLE));
            mediaPlayer.setOnPreparedListener(mp -> handler.postDelayed(progressUpdater, 60));
            // Prepares synchronously. An unreadable path throws here or at setDataSource, and the
            // catch below releases the half-built player.
            mediaPlayer.prepare();
            mediaPlayer.setLooping(false);
            mediaPlayer.start();
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setMax(mediaPlayer.getDuration());
            progressBar.setProgress(0);
            // Example: a 30000 ms track sets the bar maximum to 30000 and schedules stopTask 30
            // seconds from now.
            handler.postDelayed(stopTask, mediaPlayer.getDuration());

        } catch (Exception e) {
            stopPlayback();
        }
    }

    private void stopPlayback() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // Hiding the bar and removing the updater also happen when no player exists, so calling
        // this twice does nothing more.
        progressBar.setVisibility(View.INVISIBLE);
        handler.removeCallbacks(progressUpdater);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Builds "is_ringtone != 0 OR is_music != 0 OR is_notification != 0 OR is_alarm != 0", so
        // a file flagged in any of the four ways is listed once.
        String selection = TextUtils.join(" OR ", new String[]{MediaStore.Audio.Media.IS_RINGTONE + " != 0",
                MediaStore.Audio.Media.IS_MUSIC + " != 0", MediaStore.Audio.Media.IS_NOTIFICATION + " != 0",
                MediaStore.Audio.Media.IS_ALARM + " != 0"});
        // Sorted by the media store's title_key column, which gives title order.
        return new CursorLoader(this, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, selection, null,
                "title_key");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        onCursorLoaded(loader, data);
    }

    public void onCursorLoaded(Loader<Cursor> loader, Cursor cursor) {
        int loaderId = loader.getId();
        switch (loaderId) {
            case 1:
                // A null cursor is stored but not swapped in, so the adapter keeps whatever it
                // showed before.
                this.cursor = cursor;
                synchronized (this) {
                    if (this.cursor != null) {
                        adapter.swapCursor(this.cursor);
                    }
                }
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's reference so the list stops reading the cursor the loader is about
        // to release.
        adapter.swapCursor(null);
    }
}

/*
 * When a phone-state broadcast reports the idle state, picks one of the stored media ids at random
 * and checks that it still exists in the media store. It then makes that sound the default
 * ringtone and, if notifications are on, starts NotificationService with it. Settings are injected
 * on each idle broadcast before they are read. findSound supplies the title and artist that the
 * log line and the notification use.
 */
package eu.syrario.ringtone.randomizer.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.util.Log;

import eu.syrario.ringtone.randomizer.model.SoundModel;
import eu.syrario.ringtone.randomizer.service.inject.Inject;
import eu.syrario.ringtone.randomizer.service.inject.Injector;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * When a call ends (the phone state is back to idle), sets a random sound of the set as the
 * default ringtone and, with the notification switch on, names it in a notification.
 */
public class CallStateReceiver extends BroadcastReceiver {

    private static final String TAG = "Randomizer";

    /**
     * Static, so one generator serves every receiver instance.
     */
    private static final Random random = new Random();

    @Inject
    private SettingsService settings;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!TelephonyManager.EXTRA_STATE_IDLE.equals(intent.getStringExtra(TelephonyManager.EXTRA_STATE))) {
            return;
        }
        // Fields are filled only here, after the state check, so broadcasts for other states
        // return without touching the injector.
        Injector.getInstance().injectMembers(this);
        // Copied into a list for access by index. An empty set must return before nextInt, which
        // throws for a bound of 0.
        List<String> mediaIds = new ArrayList<>(settings.getMediaIds());
        if (!settings.isRandomizerActive() || mediaIds.isEmpty()) {
            return;
        }
        // Uniform pick: with ids {"12", "40"}, nextInt(2) yields 0 or 1, and the uri then ends in
        // "/12" or "/40" under the external audio uri.
        String mediaId = mediaIds.get(random.nextInt(mediaIds.size()));
        Uri uri = Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, mediaId);
        SoundModel model = findSound(context, mediaId, uri);
        // A stored id whose sound is gone leaves the current ringtone in place.
        if (model == null) {
            return;
        }
        RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, uri);
        Log.i(TAG, "Ringtone set to " + model);
        if (settings.isNotificationActive()) {
            context.startService(NotificationService.createIntent(context, model));
        }
    }

    /**
     * Returns null when the media store has no row for the id any more.
     */
    private SoundModel findSound(Context context, String mediaId, Uri uri) {
        String[] projection = {BaseColumns._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST};
        // Selects by _ID with a bound argument. Try-with-resources closes the cursor and accepts a
        // null one. Columns are read by index 0 to 2 in projection order.
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                projection, BaseColumns._ID + " = ?", new String[]{mediaId}, null)) {
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            SoundModel model = new SoundModel();
            model.setId(cursor.getInt(0));
            model.setUri(uri);
            model.setTitle(cursor.getString(1));
            model.setArtist(cursor.getString(2));
            return model;
        }
    }
}

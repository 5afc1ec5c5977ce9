/*
 * Keeps app settings in SharedPreferences. These are a set of chosen media ids stored as one
 * semicolon-joined string, randomizer and notification switches that default to on, and a reward
 * deadline. Every id operation reads the whole set, changes it and writes it back. An id that
 * contains ';' would therefore come back as several ids on the next read.
 */
package eu.syrario.ringtone.randomizer.service;

import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class DefaultSettingsService implements SettingsService {

    private static final String TAG = "Settings";

    private final SharedPreferences preferences;

    public DefaultSettingsService(SharedPreferences preferences) {
        this.preferences = preferences;
        Log.d(TAG, "DefaultSettingsService(" + preferences + ")");
    }

    /**
     * Overwrites the stored list. An empty set stores the empty string, which getMediaIds reads
     * back as no ids. apply() writes to disk in the background, but later reads through the same
     * preferences see the change at once.
     */
    public void replaceMediaList(Set<String> mediaIds) {
        Log.d(TAG, "ReplaceMediaList " + mediaIds);
        preferences.edit()
                .putString("pref:media-list", TextUtils.join(";", mediaIds))
                .apply();
    }

    @Override
    public void addMediaId(String mediaId) {
        Log.d(TAG, "addMediaIdToList " + mediaId);
        // getMediaIds builds a fresh HashSet, so changing it touches nothing stored until
        // replaceMediaList is called.
        Set<String> ids = getMediaIds();
        // A duplicate id causes no write.
        if (!ids.contains(mediaId)) {
            ids.add(mediaId);
            replaceMediaList(ids);
        }
    }

    @Override
    public boolean removeMediaId(String mediaId) {
        Set<String> ids = getMediaIds();
        boolean removed = false;

        // Returns false and writes nothing when the id was not stored.
        if (ids.contains(mediaId)) {
            ids.remove(mediaId);
            replaceMediaList(ids);
            removed = true;
        }

        return removed;
    }

    @Override
    public Set<String> getMediaIds() {
        String mediaList = preferences.getString("pref:media-list", "");
        // For example "12;40" becomes {12, 40}. Stored order is not kept.
        Set<String> ids = new HashSet<>(Arrays.asList(mediaList.split(";")));
        // An empty stored list splits into the empty id, which is no id.
        ids.remove("");
        Log.d(TAG, "MediaIds " + ids);
        return ids;
    }

    @Override
    public boolean containsMediaId(String mediaId) {
        Set<String> ids = getMediaIds();
        return ids.contains(mediaId);
    }

    @Override
    public boolean isRandomizerActive() {
        return preferences.getBoolean("pref:randomizer-active", true);
    }

    @Override
    public boolean isNotificationActive() {
        return preferences.getBoolean("pref:notification-active", true);
    }

    @Override
    public void setRewardedVideoMinutes(int minutes) {
        // Stores an absolute deadline of now plus the given minutes; 30 minutes adds 1,800,000 ms.
        // commit() writes synchronously.
        long millis = System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(minutes);
        preferences.edit()
                .putLong("pref:rewarded-video-time", millis)
                .commit();
    }

    @Override
    public boolean isRewardedVideoExpired() {
        // With no deadline stored, the default 0 lies in the past, so the reward counts as
        // expired.
        long rewardedTime = preferences.getLong("pref:rewarded-video-time", 0);
        return rewardedTime < System.currentTimeMillis();
    }
}

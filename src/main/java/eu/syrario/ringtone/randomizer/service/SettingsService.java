/*
 * Contract for persisted settings: a set of media ids with add, remove and membership checks, two
 * on/off switches, and a timed reward.
 */
package eu.syrario.ringtone.randomizer.service;

import java.util.Set;

public interface SettingsService {

    void addMediaId(String mediaId);

    boolean removeMediaId(String mediaId);

    Set<String> getMediaIds();

    boolean containsMediaId(String mediaId);

    boolean isRandomizerActive();

    boolean isNotificationActive();

    void setRewardedVideoMinutes(int minutes);

    boolean isRewardedVideoExpired();
}

package eu.syrario.ringtone.randomizer.service.inject;

import android.content.Context;
import android.preference.PreferenceManager;

import eu.syrario.ringtone.randomizer.service.DefaultSettingsService;
import eu.syrario.ringtone.randomizer.service.SettingsService;

/**
 * Provides the settings in the default SharedPreferences, the same store the settings screen
 * writes.
 */
public class ServiceModule {

    @Provides
    public SettingsService provideSettingsService(Context context) {
        return new DefaultSettingsService(PreferenceManager.getDefaultSharedPreferences(context));
    }
}

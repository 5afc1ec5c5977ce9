/*
 * Replacement for a rating-prompt library that no registry serves: it counts launches and the days
 * since the first launch in its own SharedPreferences and, once both reach the configured numbers,
 * asks the user to rate the app (rate / later / never).
 */
package com.apprating.prompt;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import java.util.concurrent.TimeUnit;

public class RatingPrompt {

    private static final String PREFERENCES = "rating_prompt";
    private static final String FIRST_LAUNCH = "first_launch";
    private static final String LAUNCHES = "launches";
    private static final String NEVER = "never";

    private static Config config = new Config(10, 10);

    public static void init(Config newConfig) {
        config = newConfig;
    }

    /** Counts one launch; the first one also starts the day count. */
    public static void onCreate(Context context) {
        SharedPreferences preferences = preferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        if (!preferences.contains(FIRST_LAUNCH)) {
            editor.putLong(FIRST_LAUNCH, System.currentTimeMillis());
        }
        editor.putInt(LAUNCHES, preferences.getInt(LAUNCHES, 0) + 1).apply();
    }

    private static boolean shouldShow(Context context) {
        SharedPreferences preferences = preferences(context);
        long days = TimeUnit.MILLISECONDS.toDays(
                System.currentTimeMillis() - preferences.getLong(FIRST_LAUNCH, System.currentTimeMillis()));
        return !preferences.getBoolean(NEVER, false)
                && preferences.getInt(LAUNCHES, 0) >= config.launchTimes
                && days >= config.installDays;
    }

    public static void showIfNeeded(Context context) {
        if (!shouldShow(context)) {
            return;
        }
        new AlertDialog.Builder(context)
                .setTitle("Rate this app")
                .setMessage("If you enjoy this app, please take a moment to rate it.")
                .setPositiveButton("Rate", (dialog, which) -> {
                    preferences(context).edit().putBoolean(NEVER, true).apply();
                    Uri market = Uri.parse("market://details?id=" + context.getPackageName());
                    try {
                        context.startActivity(new Intent(Intent.ACTION_VIEW, market));
                    } catch (ActivityNotFoundException e) {
                        // No store app on this device: nothing to open.
                    }
                })
                .setNeutralButton("Later", (dialog, which) -> preferences(context).edit()
                        .putLong(FIRST_LAUNCH, System.currentTimeMillis()).putInt(LAUNCHES, 0).apply())
                .setNegativeButton("Never", (dialog, which) ->
                        preferences(context).edit().putBoolean(NEVER, true).apply())
                .show();
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static class Config {
        private final int installDays;
        private final int launchTimes;

        public Config(int installDays, int launchTimes) {
            this.installDays = installDays;
            this.launchTimes = launchTimes;
        }
    }
}

/*
 * Converts dp to pixels by scaling with densityDpi over the 160-dpi baseline; for example, 10 dp
 * at 480 dpi gives 30 px.
 */
package eu.syrario.ringtone.randomizer.service;

import android.content.Context;
import android.util.DisplayMetrics;

public class DensityUtils {
    public static float dpToPixels(float dp, Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return dp * ((float) metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT);
    }
}

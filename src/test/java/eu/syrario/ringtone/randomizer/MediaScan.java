package eu.syrario.ringtone.randomizer;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.provider.MediaStore;
import android.widget.ListView;

import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

/**
 * Puts sounds into Robolectric's media store as a media scan would, and waits for the main screen
 * to list them.
 */
public final class MediaScan {

    private MediaScan() {
    }

    /** Returns the new row's media id; flag is one of the is_* columns, or null for none. */
    public static long insert(Context context, String title, String artist, String album, String flag) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.TITLE, title);
        values.put(MediaStore.Audio.Media.TITLE_KEY, MediaStore.Audio.keyFor(title));
        values.put(MediaStore.Audio.Media.DISPLAY_NAME, title + ".mp3");
        values.put(MediaStore.Audio.Media.MIME_TYPE, "audio/mpeg");
        values.put(MediaStore.Audio.Media.ARTIST, artist);
        values.put(MediaStore.Audio.Media.ALBUM, album);
        if (flag != null) {
            values.put(flag, 1);
        }
        return Long.parseLong(context.getContentResolver()
                .insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values).getLastPathSegment());
    }

    /** The list loads on a background thread: idles the main looper until rows arrive. */
    public static ListView waitForRows(Activity activity) throws InterruptedException {
        ListView list = activity.findViewById(R.id.ringtone_list_view);
        idleMainLooperUntil(() -> list.getAdapter().getCount() > 0);
        return list;
    }

    /** Idles the main looper until work of other threads has made the condition true (5 s at most). */
    public static void idleMainLooperUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }
}

/*
 * Manual harness that loads every regular file under the -Dsounds folder into Robolectric's media
 * store and launches the app's launcher activity. It then prints each listed row as title, artist,
 * album and switch state. start collects and sorts the paths, and scan turns each one into one
 * inserted row. MediaScan.waitForRows then blocks until the list has rows or its wait runs out.
 */
package eu.syrario.ringtone.randomizer;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Checkable;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Starts the app under Robolectric as a device would, over the sound files in the folder given as
 * -Dsounds, and prints the rows of the main screen. Not part of the test run (see README).
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceStart {

    @Test
    public void start() throws Exception {
        String folder = System.getProperty("sounds");
        if (folder == null) {
            throw new IllegalArgumentException("Name a folder of sound files with -Dsounds=<folder>");
        }
        Application app = RuntimeEnvironment.getApplication();
        List<Path> files;
        // Files.walk descends into subfolders and must be closed. Sorting gives the same insert
        // order on every run.
        try (Stream<Path> walk = Files.walk(Paths.get(folder))) {
            files = walk.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
        }
        for (Path file : files) {
            scan(app, file);
        }

        // The activity is taken from the package's launch intent rather than named, so the run
        // starts whatever activity is declared as the launcher.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // If no row arrives within MediaScan's wait, the printed count is 0 and no rows follow.
        ListView list = MediaScan.waitForRows(Robolectric.buildActivity(launcher, launch).setup().get());
        System.out.println(launcher.getSimpleName() + " lists " + list.getAdapter().getCount() + " sounds:");
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            System.out.println(text(row, R.id.media_title) + " | " + text(row, R.id.media_artist) + " | "
                    + text(row, R.id.media_album) + " | "
                    + (((Checkable) row.findViewById(R.id.media_switch)).isChecked() ? "on" : "off"));
        }
    }

    /** The flag comes from the standard folder the file lies in, the title from its name. */
    private static void scan(Application app, Path file) {
        String name = file.getFileName().toString();
        // Strips only the last extension: "bell.mp3" gives "bell", "a.b.ogg" gives "a.b", and a
        // name without a dot is kept whole.
        String title = name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name;
        String folder = file.getParent().getFileName().toString();
        // Only the immediate parent folder counts: Ringtones/x.mp3 gets is_ringtone, while
        // Ringtones/old/x.mp3 and files in any other folder get no flag. Artist and album stay
        // null.
        String flag = folder.equals("Ringtones") ? MediaStore.Audio.Media.IS_RINGTONE
                : folder.equals("Music") ? MediaStore.Audio.Media.IS_MUSIC
                : folder.equals("Alarms") ? MediaStore.Audio.Media.IS_ALARM
                : folder.equals("Notifications") ? MediaStore.Audio.Media.IS_NOTIFICATION
                : null;
        MediaScan.insert(app, title, null, null, flag);
    }

    private static CharSequence text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText();
    }
}

package eu.syrario.ringtone.randomizer.activity;

import static org.junit.Assert.assertEquals;

import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import eu.syrario.ringtone.randomizer.MediaScan;
import eu.syrario.ringtone.randomizer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RingtoneListActivityTest {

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
        assertEquals(Arrays.asList("alarm clock/Cy/Wake", "Bells/Ann/Tunes", "Chime/Di/Pings", "Dance/Ed/Beats"), rows);
    }
}

/*
 * Robolectric tests of the settings screen: reaching it from the main menu, turning the randomizer
 * off through its first preference and leaving by the up button. They also cover the discover
 * preference, which fetches an app list from an endpoint held in the default preferences and opens
 * the chosen app's link. clickPreference drives a preference by its position in the fragment's
 * list, as a tap would.
 */
package eu.syrario.ringtone.randomizer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import eu.syrario.ringtone.randomizer.MediaScan;
import eu.syrario.ringtone.randomizer.R;
import eu.syrario.ringtone.randomizer.service.SettingsService;
import eu.syrario.ringtone.randomizer.service.inject.Injector;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /** Clicks the preference at this position of pref_general, as a tap on its row does. */
    private static void clickPreference(Activity settings, int position) {
        // The preference fragment sits in the activity's content frame and lays its rows out in
        // android.R.id.list. A freshly built row is passed as the clicked view, and the position
        // doubles as the id.
        ListView list = settings.getFragmentManager().findFragmentById(android.R.id.content).getView()
                .findViewById(android.R.id.list);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void menuOpensSettingsWhoseSwitchTurnsTheRandomizerOff() {
        RingtoneListActivity main = Robolectric.buildActivity(RingtoneListActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.menu_settings);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        // Lets posted main-thread work finish before the preference list is used.
        ShadowLooper.idleMainLooper();
        assertTrue((settings.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        // The randomizer starts active, and one click on position 0 must turn it off in the stored
        // settings.
        assertTrue(Injector.getInstance().resolve(SettingsService.class).isRandomizerActive());
        clickPreference(settings, 0);
        assertFalse(Injector.getInstance().resolve(SettingsService.class).isRandomizerActive());

        // Up in the action bar finishes the screen.
        shadowOf(settings).clickMenuItem(android.R.id.home);
        assertTrue(settings.isFinishing());
    }

    @Test
    public void discoverListsTheServedAppsAndOpensOne() throws Exception {
        try (MockWebServer server = new MockWebServer()) {
            // The first app has no installs field. The second is checked for its installs text and
            // its url.
            server.enqueue(new MockResponse().setBody("[{\"name\":\"One\",\"url\":\"https://one.example\"},"
                    + "{\"name\":\"Two\",\"installs\":\"1000+\",\"url\":\"https://two.example\"}]"));
            // The endpoint is read from the default preferences, so it must point at the mock
            // server before the screen is built. commit writes synchronously.
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                    .putString("pref:discover-endpoint", server.url("/").toString()).commit();
            SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
            ShadowLooper.idleMainLooper();
            clickPreference(settings, 2);

            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            ListView apps = (ListView) ((FrameLayout) dialog.findViewById(android.support.v7.appcompat.R.id.custom)).getChildAt(0);
            // Before the response arrives the dialog list holds only the loading row (type 1), and
            // clicking that row starts nothing.
            assertEquals(1, apps.getAdapter().getItemViewType(0));
            apps.performItemClick(null, 0, 0);
            assertNull(shadowOf(settings).getNextStartedActivity());

            // The request path puts the app's package name between /apps/ and /fetch.
            assertEquals("/apps/eu.syrario.ringtone.randomizer/fetch", server.takeRequest(5, TimeUnit.SECONDS).getPath());
            MediaScan.idleMainLooperUntil(() -> apps.getAdapter().getCount() == 2);
            // Checked again because the wait gives up silently after 5 s.
            assertEquals(2, apps.getAdapter().getCount());
            TextView installs = apps.getAdapter().getView(1, null, apps).findViewById(R.id.app_installs);
            assertEquals("1000+", installs.getText().toString());
            // Row 1 is "Two", so the view intent carries its url.
            apps.performItemClick(null, 1, 1);
            Intent view = shadowOf(settings).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals("https://two.example", view.getDataString());
        }
    }
}

/*
 * Settings screen that hosts one PreferenceFragment built from the general preference XML, one of
 * whose entries opens the discover dialog. The support action bar comes from the
 * DelegatingActivity delegate and shows an up arrow that finishes the activity. The two-pane
 * layout is chosen from the screen size class.
 */
package eu.syrario.ringtone.randomizer.activity;

import android.annotation.TargetApi;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;

import eu.syrario.ringtone.randomizer.R;
import eu.syrario.ringtone.randomizer.discover.DiscoverDialog;

public class SettingsActivity extends DelegatingActivity {

    private static boolean isLargeScreen(Context context) {
        // Masks out the size bits of screenLayout and compares them. Sizes below xlarge fail, so a
        // large phone gets one pane and an xlarge tablet passes.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >=
                Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupActionBar();
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        // Replaces the whole content root with the fragment, so no preference headers are shown.
        transaction.replace(android.R.id.content, new SettingsFragment()).commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow turned on in setupActionBar arrives as android.R.id.home. It finishes this
        // activity instead of navigating to a parent.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar gives null when the theme provides no action bar, so the up arrow is
        // then simply not set.
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }
    }

    /**
     * Uses the two-pane layout on extra-large screens.
     */
    @Override
    public boolean onIsMultiPane() {
        return isLargeScreen(this);
    }

    @Override
    protected boolean isValidFragment(String fragmentName) {
        // PreferenceActivity asks this before creating a fragment by class name. Only these two
        // classes are allowed, and any other name is refused.
        return PreferenceFragment.class.getName().equals(fragmentName)
                || SettingsFragment.class.getName().equals(fragmentName);
    }

    /**
     * This fragment shows general preferences only.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static class SettingsFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_general);
            setHasOptionsMenu(true);
            // findPreference gives null when the key is absent from pref_general, so this key must
            // stay in that XML for the screen to open.
            findPreference("pref:notification-discover").setOnPreferenceClickListener(preference -> {
                DiscoverDialog.show(getActivity());
                return true;
            });

        }
    }
}

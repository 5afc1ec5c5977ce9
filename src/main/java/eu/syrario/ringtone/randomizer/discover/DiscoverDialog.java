/*
 * Builds and shows a dialog titled Discover whose list rows come from an AppListAdapter. The
 * adapter starts empty and is told to load from an endpoint stored in default shared preferences,
 * or from a built-in URL when none is stored. Tapping a loaded row opens that app's URL with
 * ACTION_VIEW.
 */
package eu.syrario.ringtone.randomizer.discover;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ListView;
import android.widget.TextView;

import eu.syrario.ringtone.randomizer.R;
import eu.syrario.ringtone.randomizer.core.AppListAdapter;
import eu.syrario.ringtone.randomizer.service.DensityUtils;

import java.util.ArrayList;

public class DiscoverDialog {

    public static void show(final Context context) {
        // Starts with an empty list; rows come from loadApplications below, which is called before
        // the dialog is shown.
        AppListAdapter adapter = new AppListAdapter(context, R.layout.web_app_adapter_list, new ArrayList<>(), LayoutInflater.from(context));
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Top and bottom padding for the custom title: 10 dp, turned into whole pixels by
        // DensityUtils.
        int pad = (int) DensityUtils.dpToPixels(10.0F, context);
        TextView title = new TextView(context);

        title.setText(R.string.discover);
        title.setPadding(0, pad, 0, pad);
        title.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

        title.setTextColor(ContextCompat.getColor(context, R.color.vulcan_darker));
        // 24 in sp units, so the title follows the user's font-size setting.
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        builder.setCustomTitle(title);
        ListView listView = new ListView(context);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // Clicks do nothing when the list is empty or on the loading row; any other row opens
            // its URL with ACTION_VIEW.
            if (adapter.getCount() > 0 && adapter.getItemViewType(position) != AppListAdapter.TYPE_LOADING) {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(adapter.getItem(position).getUrl())));
            }
        });
        builder.setView(listView);
        // A stored "pref:discover-endpoint" value takes priority; the second argument is used only
        // when no value is stored.
        adapter.loadApplications(PreferenceManager.getDefaultSharedPreferences(context)
                .getString("pref:discover-endpoint", "https://api.ringtone-apps.example"));
        builder.create().show();

    }

}

/*
 * Fills a list with app entries fetched over HTTP by Retrofit with a Gson converter, and shows a
 * single progress row while the request runs. loadApplications sets the loading flag and refreshes
 * the list. getCount, getItemViewType and getView all read that flag, so during loading the
 * adapter reports one row of the loading type whatever items it holds. The Retrofit callbacks run
 * on the main thread and clear the flag before changing the items, so the next refresh shows the
 * real rows.
 */
package eu.syrario.ringtone.randomizer.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import eu.syrario.ringtone.randomizer.R;
import eu.syrario.ringtone.randomizer.model.AppModel;
import eu.syrario.ringtone.randomizer.repository.ApplicationProvider;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Lists the applications fetched from the endpoint. While the request is in flight the list holds
 * a single loading row of view type 1; app rows are of view type 0.
 */
public class AppListAdapter extends ArrayAdapter<AppModel> {

    private static final int TYPE_APP = 0;
    public static final int TYPE_LOADING = 1;

    private final int resource;
    private final LayoutInflater inflater;
    /**
     * Written only by loadApplications and its callbacks, and all of them run on the main thread,
     * the same thread as the adapter reads.
     */
    private boolean loading;

    public AppListAdapter(Context context, int resource, List<AppModel> apps, LayoutInflater inflater) {
        super(context, resource, apps);
        this.resource = resource;
        this.inflater = inflater;
    }

    /**
     * Fetches the apps of this package's namespace; the answer replaces the list on the main thread.
     */
    public void loadApplications(String baseUrl) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        // Posting callbacks through the main-looper handler lets onResponse and onFailure change
        // the adapter on the thread the ListView reads it from.
        ApplicationProvider provider = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(mainHandler::post)
                .build()
                .create(ApplicationProvider.class);
        // The flag is set before the refresh so the list redraws with one loading row. The request
        // names this app's own package.
        loading = true;
        notifyDataSetChanged();
        provider.getApplications(getContext().getPackageName()).enqueue(new Callback<List<AppModel>>() {
            @Override
            public void onResponse(Call<List<AppModel>> call, Response<List<AppModel>> response) {
                // The flag is cleared first because clear and addAll each notify the list
                // (ArrayAdapter's default), and that refresh must already count the real items. A
                // null body leaves the list empty.
                loading = false;
                clear();
                if (response.body() != null) {
                    addAll(response.body());
                }
            }

            @Override
            public void onFailure(Call<List<AppModel>> call, Throwable throwable) {
                // On failure the items from before the request stay and are shown again.
                loading = false;
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getCount() {
        // While loading, exactly one row exists: with 3 apps already held, getCount is 1 and
        // position 0 is the loading row.
        return loading ? 1 : super.getCount();
    }

    @Override
    public int getViewTypeCount() {
        // Two types let ListView recycle progress rows and app rows separately, so a convertView
        // passed here always has the type of the row asked for.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return loading ? TYPE_LOADING : TYPE_APP;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (getItemViewType(position) == TYPE_LOADING) {
            return convertView != null ? convertView : new ProgressBar(getContext());
        }
        // App rows are inflated from the resource given to the constructor with the given
        // inflater; ArrayAdapter's own getView is not used.
        View view = convertView != null ? convertView : inflater.inflate(resource, parent, false);
        AppModel app = getItem(position);
        ((TextView) view.findViewById(R.id.app_name)).setText(app.getName());
        ((TextView) view.findViewById(R.id.app_installs)).setText(app.getInstalls());
        ((TextView) view.findViewById(R.id.app_description)).setText(app.getDescription());
        return view;
    }
}

/*
 * Android service that shows one notification for a sound passed in its start intent; tapping the
 * notification opens the ringtone list activity. Callers build the start intent with createIntent,
 * which stores the SoundModel as a parcelable extra. onStartCommand unpacks that extra and posts
 * the notification under a fixed id, so a new sound replaces the previous notification. onCreate
 * fetches the notification manager that onDestroy later uses to clear the app's notifications.
 */
package eu.syrario.ringtone.randomizer.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import eu.syrario.ringtone.randomizer.R;
import eu.syrario.ringtone.randomizer.activity.RingtoneListActivity;
import eu.syrario.ringtone.randomizer.model.SoundModel;

public class NotificationService extends Service {

    private static final String TAG = "Notify";

    private NotificationManager notificationManager = null;

    private final IBinder binder = new LocalBinder();

    public static Intent createIntent(Context context, SoundModel model) {
        // The extra key written here must match the key that onStartCommand checks and reads.
        Intent intent = new Intent(context.getApplicationContext(), NotificationService.class);
        intent.putExtra("extra:notification-data", model);
        return intent;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Has no methods, so binding gives a client nothing beyond the connection itself.
     */
    public class LocalBinder extends Binder {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "onCreate()");
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy()");
        // Clears every notification the app posted, including the one from showNotification.
        notificationManager.cancelAll();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand = startId " + startId + ": " + intent);
        // A sticky restart delivers a null intent
        SoundModel data = intent != null && intent.hasExtra("extra:notification-data") ?
                intent.getParcelableExtra("extra:notification-data") :
                null;
        showIfPresent(data);
        // START_STICKY asks the system to recreate the service after it is killed. The restart
        // calls this method with a null intent, which shows nothing.
        return Service.START_STICKY;
    }

    private void showNotification(SoundModel model) {
        Log.d(TAG, "showNotification(" + model.toString() + ")");

        Intent targetIntent = new Intent(this, RingtoneListActivity.class);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, targetIntent, 0);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setSmallIcon(getNotificationIcon())
                .setContentIntent(contentIntent)
                .setAutoCancel(true)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                .setContentTitle(getString(R.string.notification_content_title, model.getTitle()))
                .setContentText(getString(R.string.notification_content_text));

        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Fixed id 1 means each new notification replaces the one already shown instead of
        // stacking.
        manager.notify(1, builder.build());
    }

    private void showIfPresent(SoundModel model) {
        if (model != null) {
            showNotification(model);
        }
    }

    private int getNotificationIcon() {
        // Lollipop and later draw small icons as white silhouettes, so a dedicated status icon is
        // used there; older versions get the launcher icon.
        boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? R.drawable.ic_stat_notification_icon : R.mipmap.ic_launcher;
    }
}

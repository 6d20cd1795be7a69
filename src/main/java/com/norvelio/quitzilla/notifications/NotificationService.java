/*
 * Builds and posts a notification for each handled intent, chosen by its action: a progress notice
 * titled with an addiction name, or a daily-quote notice. onCreate caches the application context
 * that the builders use. Each builder creates its channel and a PendingIntent that reopens
 * ActivityMain, then posts under a fixed id, so a newer notice of the same kind replaces the older
 * one. After either branch, or neither, onHandleIntent calls completeWakefulIntent so that a wake
 * lock held by a WakefulBroadcastReceiver for this intent is released.
 */
package com.norvelio.quitzilla.notifications;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import androidx.core.app.NotificationCompat;
import androidx.legacy.content.WakefulBroadcastReceiver;

import com.norvelio.quitzilla.R;
import com.norvelio.quitzilla.activities.ActivityMain;
import app.helpers.QuoteProvider;

public class NotificationService extends IntentService {
    private static final String TAG = NotificationService.class.getSimpleName();
    /**
     * Set in onCreate, which runs before any call to onHandleIntent, so the builders never see it
     * unset.
     */
    private Context appContext;

    /**
     * IntentService uses the given name for its worker thread.
     */
    public NotificationService(String name) {
        super(name);
    }

    /**
     * The system creates services from the manifest with this no-argument constructor.
     */
    public NotificationService() {
        super(NotificationService.class.getSimpleName());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The two checks are independent, so an action that matches neither posts nothing but
        // still reaches completeWakefulIntent.
        if ("showProgressUpdate".equals(intent.getAction())) {
            String addictionName = intent.getStringExtra("notificationTitle");
            showProgressNotification(appContext, addictionName);
        }
        if ("showQuoteOfTheDay".equals(intent.getAction())) {
            showQuoteNotification(appContext);
        }
        WakefulBroadcastReceiver.completeWakefulIntent(intent);
    }

    private void showQuoteNotification(Context context) {
        Intent intentResume = new Intent(this, ActivityMain.class);
        intentResume.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Each kind has its own request code (2 here, 0 for progress), so FLAG_CANCEL_CURRENT
        // replaces only the PendingIntent of the same kind's earlier notification.
        PendingIntent pendingIntentResume = PendingIntent.getActivity(context, 2, intentResume, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Creating a channel whose id already exists does not reset the settings the user has
        // chosen for it, so repeating this call on every notification is harmless.
        notificationManager.createNotificationChannel(new NotificationChannel("QuotesChannel", getString(R.string.label_screen_quote_of_day), NotificationManager.IMPORTANCE_DEFAULT));
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, "QuotesChannel");

        mBuilder.setContentTitle(getApplicationContext().getResources().getString(R.string.title_activity_main_quote));
        mBuilder.setSmallIcon(R.drawable.ic_notification_quote);
        mBuilder.setAutoCancel(true);
        mBuilder.setContentIntent(pendingIntentResume);
        // Index 0 holds the quote text and index 1 its author, so the array must have at least two
        // entries.
        String[] quote = QuoteProvider.getDailyQuote(context);

        // For example, the quote "Stay strong" by "Anon" becomes "Stay strong\n - Anon".
        String contentText = quote[0] + "\n - " + quote[1];

        mBuilder.setContentText(contentText);
        mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(contentText));
        mBuilder.setPriority(Notification.PRIORITY_DEFAULT);
        mBuilder.setSound(null);

        Notification notification = mBuilder.build();
        // Id 2 means each new quote replaces the last one, while progress notices use id 1, so
        // both kinds can be shown at the same time.
        notificationManager.notify(2, notification);
    }

    private void showProgressNotification(Context context, String addictionName) {

        Intent intentResume = new Intent(this, ActivityMain.class);
        intentResume.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntentResume = PendingIntent.getActivity(context, 0, intentResume, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.createNotificationChannel(new NotificationChannel("ProgressChannel", getString(R.string.preference_progress_notifications), NotificationManager.IMPORTANCE_DEFAULT));
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, "ProgressChannel");
        // If the intent has no notificationTitle extra, the title is null.
        mBuilder.setContentTitle(addictionName);
        mBuilder.setSmallIcon(R.drawable.ic_notification_progress);
        mBuilder.setAutoCancel(true);
        mBuilder.setContentIntent(pendingIntentResume);
        mBuilder.setContentText(getApplicationContext().getResources().getString(R.string.msg_notification_progress));
        mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(context.getResources().getString(R.string.msg_notification_progress)));
        // Priority applies only on platforms without channels; on newer ones the channel
        // importance set above decides.
        mBuilder.setPriority(Notification.PRIORITY_HIGH);

        Notification notification = mBuilder.build();
        // Every addiction shares id 1, so a progress notice for one addiction replaces the notice
        // shown for another.
        notificationManager.notify(1, notification);
    }
}

/*
 * Builds and posts two kinds of notifications, progress and daily quote, each on its own channel
 * with a fixed notification id and opening ActivityMain when tapped. Both methods create their
 * channel before posting, then fill a NotificationCompat builder and pass the result to
 * NotificationManager.notify.
 */
package app.reminders;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.norvelio.quitzilla.R;
import com.norvelio.quitzilla.activities.ActivityMain;

import app.helpers.QuoteProvider;

/**
 * Helper class to show custom notifications.
 */
public abstract class NotificationHelper {

    /**
     * Show notification about progress.
     *
     * @param context  Context
     * @param progress text for the notification
     */
    public static void showProgressNotification(Context context, String progress) {
        Intent intent = new Intent(context.getApplicationContext(), ActivityMain.class);
        // SINGLE_TOP with CLEAR_TOP brings an existing ActivityMain to the front and clears
        // activities above it instead of stacking a new copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 and an equal intent in both methods yield the same PendingIntent,
        // refreshed by FLAG_UPDATE_CURRENT.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        String id = "ProgressChannel";
        int importance = NotificationManager.IMPORTANCE_DEFAULT;
        String name = context.getResources().getString(R.string.preference_progress_notifications);
        NotificationChannel channel = new NotificationChannel(id, name, importance);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context.getApplicationContext(), id);
        // Creating a channel whose id already exists does not reset it; the system keeps the
        // user's settings and only updates the name, so this runs on every post.
        notificationManager.createNotificationChannel(channel);

        // The progress text is the title. The body is a fixed message, repeated in BigTextStyle so
        // it shows in full when expanded.
        builder.setContentTitle(progress);
        builder.setSmallIcon(R.drawable.ic_notification_progress);
        builder.setAutoCancel(true);
        builder.setContentIntent(pendingIntent);
        builder.setContentText(context.getApplicationContext().getResources().getString(R.string.msg_notification_progress));
        builder.setStyle(new NotificationCompat.BigTextStyle().bigText(context.getResources().getString(R.string.msg_notification_progress)));

        // Priority only matters on versions without channels; elsewhere the channel's default
        // importance decides. Fixed id 1 means each progress notification replaces the previous
        // one.
        builder.setPriority(NotificationCompat.PRIORITY_HIGH);
        // Will display the notification in the notification bar
        notificationManager.notify(1, builder.build());
    }

    /**
     * Show notification with daily quote.
     */
    public static void showQuoteNotification(Context context) {
        Intent intent = new Intent(context.getApplicationContext(), ActivityMain.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        String id = "QuotesChannel";
        int importance = NotificationManager.IMPORTANCE_DEFAULT;
        String name = context.getResources().getString(R.string.label_screen_quote_of_day);
        NotificationChannel channel = new NotificationChannel(id, name, importance);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context.getApplicationContext(), id);
        notificationManager.createNotificationChannel(channel);

        notificationBuilder.setContentTitle(context.getApplicationContext().getResources().getString(R.string.label_screen_quote_of_day));

        notificationBuilder.setSmallIcon(R.drawable.ic_notification_quote);
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setContentIntent(pendingIntent);
        // Index 0 becomes the text and index 1 follows a dash on the next line; an array shorter
        // than two throws here.
        String[] quoteArray = QuoteProvider.getDailyQuote(context);
        String notificationText = quoteArray[0] + "\n - " + quoteArray[1];
        notificationBuilder.setContentText(notificationText);
        notificationBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(notificationText));
        notificationBuilder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
        // Clears the sound where builder settings apply; with channels, the channel's own sound
        // setting governs.
        notificationBuilder.setSound(null);

        // Id 2 differs from the progress id 1, so both notifications can show at once, and each
        // new quote replaces the last.
        notificationManager.notify(2, notificationBuilder.build());
    }

}

/*
 * Reacts to alarm broadcasts of two actions. A progress alarm must carry both a title and an
 * addiction id; if either extra is missing, the problem is reported to Crashlytics and nothing
 * else happens. Otherwise it shows a progress notification when the user has these turned on, then
 * starts the trophy check for that addiction. A quote alarm shows a quote notification and sets
 * the next quote alarm, but only while quote notifications are on.
 */
package com.norvelio.quitzilla.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.norvelio.quitzilla.workers.WorkerTrophyCheck;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.reminders.AlarmScheduler;
import app.reminders.NotificationHelper;
import utils.AddictionTimer;

public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        if ("com.norvelio.quitzilla.app.NOTIFICATION_PROGRESS".equals(intent.getAction())) {
            if (!intent.hasExtra("notificationTitle")) {
                FirebaseCrashlytics.getInstance().recordException(new IllegalArgumentException("This broadcasts intent has no period name extra for the alarm"));
                return;
            }
            if (!intent.hasExtra("addictionId")) {
                FirebaseCrashlytics.getInstance().recordException(new IllegalArgumentException("This broadcasts intent has no addiction id to update trophies"));
                return;
            }

            boolean notificationEnabled = new AddictionTimer(context).isProgressNotificationEnabled();
            if (notificationEnabled) {
                NotificationHelper.showProgressNotification(context, intent.getStringExtra("notificationTitle"));
            }

            //check if addiction has trophies to unlock
            long addictionId = intent.getLongExtra("addictionId", -1);
            // Runs whether or not a notification was shown, so trophies are checked even with
            // progress notifications off; the -1 default is never reached because the extra was
            // checked above.
            WorkerTrophyCheck.start(context, addictionId);
        }


        if ("com.norvelio.quitzilla.app.NOTIFICATION_QUOTE".equals(intent.getAction())) {
            boolean notificationQuotesEnabled = new AddictionTimer(context).isQuoteNotificationEnabled();
            if (notificationQuotesEnabled) {
                NotificationHelper.showQuoteNotification(context);
                // Rescheduling sits inside the enabled check, so once quotes are off this receiver
                // sets no further quote alarm.
                AlarmScheduler.scheduleQuoteAlarm(context, true);
            }
        }
    }

}

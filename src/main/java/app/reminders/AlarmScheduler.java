/*
 * Schedules and cancels one-shot notification alarms delivered to AlarmReceiver. Each addiction
 * gets a set of progress alarms, one per entry in AddictionData.intervals, and there is a single
 * daily quote alarm. An alarm is keyed by its PendingIntent's action plus request code, so
 * scheduling and canceling must derive the same code through computeRequestCode. Every scheduling
 * path cancels the matching alarm first, then sets a new one through setAlarm.
 */
package app.reminders;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.norvelio.quitzilla.notifications.AlarmReceiver;

import data.AddictionData;
import utils.TimeFormatter;

import java.util.Calendar;

/**
 * Handles setting up and canceling alarms for notifications.
 */
public abstract class AlarmScheduler {

    private static void cancelAlarm(Context context, long addictionID, long interval) {
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.setAction("com.norvelio.quitzilla.app.NOTIFICATION_PROGRESS");
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // PendingIntent matching ignores extras, so this bare intent with the same action,
        // component and request code finds and cancels the alarm scheduled with title and id
        // extras.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, computeRequestCode(interval, (int) addictionID), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        alarmManager.cancel(pendingIntent);
    }

    public static void cancelProgressAlarms(Context context, long addictionID) {
        for (long interval : AddictionData.intervals) {
            cancelAlarm(context, addictionID, interval);
        }
    }

    /**
     * Gives each listed interval its own offset so one addiction's alarms don't replace each
     * other; for example, interval 604800000 with addictionID 7 gives 3007. An unlisted interval
     * gets addictionID + 1000.
     */
    private static int computeRequestCode(long interval, int addictionID) {
        /*Unique request code for every interval*/
        if (interval == 86400000L) {
            return addictionID + 1000;
        }
        if (interval == 259200000L) {
            return addictionID + 2000;
        }
        if (interval == 604800000L) {
            return addictionID + 3000;
        }
        if (interval == 864000000L) {
            return addictionID + 4000;
        }
        if (interval == 1209600000L) {
            return addictionID + 5000;
        }
        if (interval == 2592000000L) {
            return addictionID + 6000;
        }
        if (interval == 7776000000L) {
            return addictionID + 7000;
        }
        if (interval == 15768000000L) {
            return addictionID + 8000;
        }
        if (interval == 31536000000L) {
            return addictionID + 9000;
        }
        if (interval == 157680000000L) {
            return addictionID + 10000;
        }
        if (interval == 315360000000L) {
            return addictionID + 11000;
        }

        return addictionID + 1000;
    }

    private static void scheduleProgressAlarm(Context context, long addictionID, long time, long interval) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.setAction("com.norvelio.quitzilla.app.NOTIFICATION_PROGRESS");
        intent.putExtra("notificationTitle", TimeFormatter.formatTitle(context, interval));
        intent.putExtra("addictionId", addictionID);
        // FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent, so the
        // new title and id take effect; the cancel then clears any alarm still set for it.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, computeRequestCode(interval, (int) addictionID), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        alarmManager.cancel(pendingIntent);

        // interval is a millisecond offset from time. If time + interval is not after now, no
        // alarm is set, and the one canceled above stays gone.
        long futureTime = time + interval;
        if (futureTime > System.currentTimeMillis()) {
            setAlarm(alarmManager, pendingIntent, futureTime);
        }
    }

    public static void scheduleProgressAlarms(Context context, long addictionID, long time) {
        for (long interval : AddictionData.intervals) {
            scheduleProgressAlarm(context, addictionID, time, interval);
        }
    }

    public static void scheduleQuoteAlarm(Context context, boolean scheduleNewAlarm) {
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.setAction("com.norvelio.quitzilla.app.NOTIFICATION_QUOTE");
        // Fixed request code 100 allows only one quote alarm; each call replaces it, and passing
        // false just cancels it.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 100, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);

        if (!scheduleNewAlarm) {
            return;
        }

        // setup the alarm
        Calendar futureCalendar = Calendar.getInstance();
        Calendar calendar = Calendar.getInstance();
        // Targets 06:00:00.000 today in the device's default time zone.
        futureCalendar.set(Calendar.HOUR_OF_DAY, 6);
        futureCalendar.set(Calendar.MINUTE, 0);
        futureCalendar.set(Calendar.SECOND, 0);
        futureCalendar.set(Calendar.MILLISECOND, 0);

        // Because the check is strictly later, a call at or after 06:00 moves the alarm a day
        // ahead: at 05:30 it fires today at 06:00, at 07:00 it fires tomorrow at 06:00.
        if ((futureCalendar.getTimeInMillis()) > (calendar.getTimeInMillis())) {
            setAlarm(alarmManager, pendingIntent, futureCalendar.getTimeInMillis());
        } else {
            setAlarm(alarmManager, pendingIntent, futureCalendar.getTimeInMillis() + AlarmManager.INTERVAL_DAY);
        }
    }

    /**
     * From API 31, exact alarms require permission; without it the inexact setAndAllowWhileIdle is
     * used, which the system may delay. Older versions always set an exact alarm. RTC_WAKEUP takes
     * wall-clock milliseconds.
     */
    private static void setAlarm(AlarmManager alarmManager, PendingIntent pendingIntent, long atTime) {
        if (Build.VERSION.SDK_INT >= 31) {
            if (alarmManager.canScheduleExactAlarms()) {
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, atTime, pendingIntent);
            } else {
                alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, atTime, pendingIntent);
            }
        } else {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, atTime, pendingIntent);
        }
    }

}

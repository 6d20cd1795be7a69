package alarms

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import androidx.core.content.edit
import model.Goal

/**
 * The goal alarms: one alarm for each goal of a habit that is still ahead, at the moment the goal
 * is reached. Each one is shown by notifications.AlarmReceiver as a progress notification, titled
 * with the goal's name. The request codes set for a habit are kept, so that cancel finds them
 * after the goals are gone.
 */
object AlarmScheduler {

    private const val ACTION_PROGRESS = "com.norvelio.quitzilla.app.NOTIFICATION_PROGRESS"
    // The receiver is named by its class name: it belongs to the reminders part of the app.
    private const val RECEIVER = "com.norvelio.quitzilla.notifications.AlarmReceiver"
    private const val PREFS = "goal_alarms"
    // Far above the progress (1000..11000 + id) and quote (100) request codes.
    private const val CODE_BASE = 1_000_000

    /**
     * Sets an alarm at latest + durationMs for each goal that is still ahead, after cancelling the
     * habit's earlier ones. latest is when the habit's current period began.
     */
    @JvmStatic
    fun schedule(context: Context, habitId: Long, latest: Long, intentHabitId: Long, goals: List<Goal>) {
        cancel(context, habitId)
        val now = System.currentTimeMillis()
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val codes = goals.filter { latest + it.durationMs > now }.map { goal ->
            val code = CODE_BASE + goal.id.toInt()
            alarmManager.set(
                AlarmManager.RTC_WAKEUP,
                latest + goal.durationMs,
                pendingIntent(context, code, intentHabitId, goal.name)
            )
            code.toString()
        }
        prefs(context).edit { putStringSet(habitId.toString(), codes.toSet()) }
    }

    /** Cancels every goal alarm set for the habit. */
    @JvmStatic
    fun cancel(context: Context, habitId: Long) {
        val codes = prefs(context).getStringSet(habitId.toString(), null) ?: return
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // Extras take no part in matching a PendingIntent, so the cancel intent needs none.
        codes.forEach { alarmManager.cancel(pendingIntent(context, it.toInt(), habitId, null)) }
        prefs(context).edit { remove(habitId.toString()) }
    }

    /** With goal alarms switched off, cancels those of every habit; on, they stay as scheduled. */
    @JvmStatic
    fun refresh(context: Context, enabled: Boolean) {
        if (enabled) return
        prefs(context).all.keys.forEach { cancel(context, it.toLong()) }
    }

    private fun pendingIntent(context: Context, code: Int, habitId: Long, title: String?): PendingIntent {
        val intent = Intent(ACTION_PROGRESS)
            .setComponent(ComponentName(context, RECEIVER))
            .putExtra("notificationTitle", title)
            .putExtra("addictionId", habitId)
        return PendingIntent.getBroadcast(
            context, code, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
    }

    private fun prefs(context: Context) = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
}

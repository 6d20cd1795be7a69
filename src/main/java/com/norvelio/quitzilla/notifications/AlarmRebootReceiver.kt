/*
 * After the device finishes booting, starts one-time work to re-enable alarms and schedules the
 * quote alarm again.
 */
package com.norvelio.quitzilla.notifications

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.reminders.AlarmScheduler
import com.norvelio.quitzilla.workers.ResetAlarmsWorker

class AlarmRebootReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // Any other broadcast action returns before scheduling anything.
        if (Intent.ACTION_BOOT_COMPLETED != intent.action) return
        ResetAlarmsWorker.startOneTimeWork(context, ResetAlarmsWorker.ACTION_ALARMS_ENABLE)
        AlarmScheduler.scheduleQuoteAlarm(context, true)
    }
}

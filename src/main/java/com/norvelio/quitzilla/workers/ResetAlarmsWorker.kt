/*
 * Background job that walks every stored addiction and either cancels or reschedules its progress
 * alarms. The choice is made by an integer action that startOneTimeWork puts in the input data.
 * doWork reads that action, runs the matching pass and reports success; any exception, including
 * one for an unknown action, is sent to Crashlytics and ends the work as failed.
 */
package com.norvelio.quitzilla.workers

import android.content.Context
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import app.addiction.Addiction
import contract.AddictionContract
import app.reminders.AlarmScheduler
import com.google.firebase.crashlytics.FirebaseCrashlytics

/**
 * Worker which cancels or re-enables the alarms of all addictions
 */
class ResetAlarmsWorker(private val context: Context,
                        private val params: WorkerParameters) : Worker(context, params) {

    companion object {
        @JvmStatic
        fun startOneTimeWork(context: Context, action: Int) {
            // Each call enqueues a new one-time request; nothing here merges repeated calls.
            val request = OneTimeWorkRequest.Builder(ResetAlarmsWorker::class.java)
                    .setInputData(workDataOf(KEY_EXTRA_ACTION_ALARM to action))
                    .build()
            WorkManager.getInstance(context).enqueue(request)
        }

        const val ACTION_ALARMS_CANCEL = 50
        const val ACTION_ALARMS_ENABLE = 60
        const val KEY_EXTRA_ACTION_ALARM = "actionForService"
    }

    private fun cancelAlarms() {
        // All rows are read from the content provider; if readAll gives null, nothing is
        // cancelled.
        val addictions = Addiction.AddictionTable.readAll(applicationContext.contentResolver.query(AddictionContract.CONTENT_URI, null, null, null, null))
        addictions?.forEach { addiction ->
            AlarmScheduler.cancelProgressAlarms(context, addiction.id)
        }
    }


    private fun enableAlarms() {
        val addictions = Addiction.AddictionTable.readAll(applicationContext.contentResolver.query(AddictionContract.CONTENT_URI, null, null, null, null))
        addictions?.forEach { addiction ->
            val quitTime = Addiction.AddictionTable.getQuitDate(context, addiction.id)
            AlarmScheduler.scheduleProgressAlarms(context, addiction.id, quitTime)
        }
    }


    override fun doWork(): Result {
        return try {
            // -1 is the fallback when no action was supplied; it falls to the else branch and
            // fails the work.
            when (params.inputData.getInt(KEY_EXTRA_ACTION_ALARM, -1)) {
                ACTION_ALARMS_CANCEL -> {
                    cancelAlarms()
                }
                ACTION_ALARMS_ENABLE -> {
                    enableAlarms()
                }
                else -> {
                    throw IllegalStateException("Unknown action is provided action = ${params.inputData.getInt(KEY_EXTRA_ACTION_ALARM, -1)}")
                }
            }
            Result.success()
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)
            Result.failure()
        }
    }
}

/*
 * Refreshes the counter widgets, either once or on a repeating schedule. Each run sends an
 * explicit broadcast to the classic widget provider and then blocks until every Glance counter
 * widget is updated, so doWork reports success only after both steps finish. Failures are sent to
 * Crashlytics and end the run as failed.
 */
package com.norvelio.quitzilla.workers

import android.content.Context
import android.content.Intent
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.norvelio.quitzilla.widget.WidgetProviderCounter
import com.norvelio.quitzilla.widget.CounterGlanceWidget
import kotlinx.coroutines.runBlocking
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.util.concurrent.TimeUnit

/**
 * Worker which updates the counter widget
 */
class WorkerWidgetCounterUpdate(private val context: Context, private val params: WorkerParameters) : Worker(context, params) {

    companion object {
        const val ACTION_WIDGETS_COUNTER_UPDATE = "com.norvelio.quitzilla.widgetcounterupdate"
        const val TAG = "widgetUpdates"

        /**
         * Start one time work
         */
        @JvmStatic
        fun startOneTimeWork(context: Context) {
            val request = OneTimeWorkRequest.Builder(WorkerWidgetCounterUpdate::class.java)
                    .build()
            WorkManager.getInstance(context).enqueue(request)
        }

        /**
         * Start or update already running period work manager configuration
         */
        @JvmStatic
        fun startPeriodicWork(context: Context, minutes: Long) {
            // Neither network state nor battery level limits when the work may run.
            val constraints = Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.NOT_REQUIRED)
                    .setRequiresBatteryNotLow(false).build()
            // WorkManager enforces its own minimum period of 15 minutes, so smaller values do not
            // make the work run more often.
            val request = PeriodicWorkRequest.Builder(WorkerWidgetCounterUpdate::class.java, minutes, TimeUnit.MINUTES)
                    .setConstraints(constraints)
                    .addTag(TAG)
                    .build()
            // Unique work named by TAG with the UPDATE policy keeps a single schedule: a repeat
            // call changes the existing request instead of adding another.
            WorkManager.getInstance(context).enqueueUniquePeriodicWork(TAG, ExistingPeriodicWorkPolicy.UPDATE, request)
        }
    }

    /**
     * Update counter widget by sending broadcast
     */
    private fun updateCounterWidget() {
        val intent = Intent()
        intent.action = ACTION_WIDGETS_COUNTER_UPDATE
        // Setting the class makes the broadcast explicit, so it is delivered only to
        // WidgetProviderCounter.
        intent.setClass(context, WidgetProviderCounter::class.java)
        context.sendBroadcast(intent)
        // runBlocking holds the worker thread until updateAll completes.
        runBlocking { CounterGlanceWidget.updateAll(context) }
    }


    override fun doWork(): Result {
        return try {
            updateCounterWidget()
            Result.success()
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)
            Result.failure()
        }
    }
}

/*
 * One-shot job that refreshes the quotes widgets. It sends an explicit broadcast with the quotes
 * update action to the classic provider, then blocks until all Glance quote widgets are updated.
 * Any exception is sent to Crashlytics and the work reports failure.
 */
package com.norvelio.quitzilla.workers

import android.content.Context
import android.content.Intent
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.norvelio.quitzilla.widget.WidgetProviderQuotes
import com.norvelio.quitzilla.widget.QuoteGlanceWidget
import kotlinx.coroutines.runBlocking
import com.google.firebase.crashlytics.FirebaseCrashlytics

class WorkerWidgetQuotesUpdate(private val context: Context,
                               private val params: WorkerParameters) : Worker(context, params) {

    companion object {
        const val ACTION_WIDGETS_QUOTES_UPDATE = "com.norvelio.quitzilla.widgetquotesupdate"
        const val TAG = "widgetUpdates"

        @JvmStatic
        fun startOneTimeWork(context: Context) {
            // Each call enqueues a separate request with no constraints and no unique name, so
            // every call leads to its own run.
            val request = OneTimeWorkRequest.Builder(WorkerWidgetQuotesUpdate::class.java)
                    .build()
            WorkManager.getInstance(context).enqueue(request)
        }
    }

    /**
     * Update quotes widget by sending broadcast
     */
    private fun updateQuotesWidget() {
        val intent = Intent()
        intent.action = ACTION_WIDGETS_QUOTES_UPDATE
        intent.setClass(context, WidgetProviderQuotes::class.java)
        context.sendBroadcast(intent)
        // Blocking keeps doWork from returning success before the Glance update completes.
        runBlocking { QuoteGlanceWidget.updateAll(context) }
    }


    override fun doWork(): Result {
        return try {
            updateQuotesWidget()
            Result.success()
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)
            Result.failure()
        }
    }
}

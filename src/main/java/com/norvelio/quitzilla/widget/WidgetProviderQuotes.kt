/*
 * Shows the daily quote and its author in home-screen widgets, and opens the main activity on tap.
 * Each update works synchronously: onUpdate handles the IDs it is given, and the worker's
 * quotes-update broadcast makes onReceive refresh every placed instance.
 */
package com.norvelio.quitzilla.widget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.widget.RemoteViews
import app.helpers.QuoteProvider
import com.norvelio.quitzilla.R
import com.norvelio.quitzilla.activities.ActivityMain
import com.norvelio.quitzilla.workers.WorkerWidgetQuotesUpdate

class WidgetProviderQuotes : AppWidgetProvider() {
    private fun updateWidget(context: Context, appWidgetManager: AppWidgetManager, appWidgetId: Int) {
        val pIntentOpenApp = Intent(context, ActivityMain::class.java)
        val contentPendingIntent = PendingIntent.getActivity(context, 0, pIntentOpenApp, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        val views = RemoteViews(context.applicationContext.packageName, R.layout.widget_layout_quotes)
        views.setOnClickPendingIntent(R.id.widget_container, contentPendingIntent)
        // Index 0 holds the quote text and index 1 its author; both are set before the single
        // updateAppWidget call.
        val quote = QuoteProvider.getDailyQuote(context)
        views.setTextViewText(R.id.tv_quote, quote[0])
        views.setTextViewText(R.id.tv_author, quote[1])
        appWidgetManager.updateAppWidget(appWidgetId, views)
    }

    override fun onReceive(context: Context, intent: Intent?) {
        super.onReceive(context, intent)
        if (intent?.action.equals(WorkerWidgetQuotesUpdate.ACTION_WIDGETS_QUOTES_UPDATE)) {
            val appWidgetManager: AppWidgetManager = AppWidgetManager.getInstance(context)
            // Collects the ids of every placed instance of this provider, so one broadcast
            // refreshes them all.
            val allWidgetIds: IntArray = appWidgetManager.getAppWidgetIds(ComponentName(context, WidgetProviderQuotes::class.java))
            onUpdate(context, appWidgetManager, allWidgetIds)
        }
    }

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        for (appWidgetId in appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId)
        }
    }
}

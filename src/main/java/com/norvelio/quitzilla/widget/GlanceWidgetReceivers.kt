package com.norvelio.quitzilla.widget

import android.appwidget.AppWidgetManager
import android.content.Context
import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.GlanceAppWidgetManager
import androidx.glance.appwidget.GlanceAppWidgetReceiver
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/** Registers [CounterGlanceWidget]; each update recomputes the counters. */
class CounterGlanceWidgetReceiver : GlanceAppWidgetReceiver() {
    override val glanceAppWidget: GlanceAppWidget = CounterGlanceWidget()

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        super.onUpdate(context, appWidgetManager, appWidgetIds)
        // The ids are handed on: the widget may not be listed by getGlanceIds yet on its first update.
        val ids = appWidgetIds.map(GlanceAppWidgetManager(context)::getGlanceIdBy)
        MainScope().launch { CounterGlanceWidget.updateAll(context, ids) }
    }
}

/** Registers [QuoteGlanceWidget]; each update stores the daily quote. */
class QuoteGlanceWidgetReceiver : GlanceAppWidgetReceiver() {
    override val glanceAppWidget: GlanceAppWidget = QuoteGlanceWidget()

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        super.onUpdate(context, appWidgetManager, appWidgetIds)
        // The ids are handed on: the widget may not be listed by getGlanceIds yet on its first update.
        val ids = appWidgetIds.map(GlanceAppWidgetManager(context)::getGlanceIdBy)
        MainScope().launch { QuoteGlanceWidget.updateAll(context, ids) }
    }
}

/*
 * Fills home-screen widgets with the time since an addiction's quit date, plus its icon and
 * colour. Updates come from the system through onUpdate, or from the worker's counter-update
 * broadcast, which onReceive turns into an update of every placed instance. For each widget,
 * updateWidget builds the views and tap intent right away, then reads the database on an IO
 * coroutine and pushes the finished views to the widget manager on the main thread.
 */
package com.norvelio.quitzilla.widget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.widget.RemoteViews
import app.addiction.Addiction
import app.helpers.AddictionHelper
import utils.AddictionTimer
import utils.TimeFormatter
import com.norvelio.quitzilla.R
import com.norvelio.quitzilla.activities.ActivityMain
import com.norvelio.quitzilla.workers.WorkerWidgetCounterUpdate
import com.google.firebase.crashlytics.FirebaseCrashlytics
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class WidgetProviderCounter : AppWidgetProvider() {

    /**
     * Maps the stored icon id to a drawable and tints it by calling setColorFilter through
     * RemoteViews with the resolved colour.
     */
    fun setVectorIcon(view: RemoteViews, context: Context, imageViewId: Int, iconId: Int, color: Int) {
        val resId = AddictionHelper.getCalendarIconResId(iconId)
        view.setImageViewResource(imageViewId, resId)
        view.setInt(imageViewId, "setColorFilter", AddictionHelper.getColor(context, color))
    }

    private fun updateWidget(context: Context, appWidgetManager: AppWidgetManager, appWidgetId: Int) {
        FirebaseCrashlytics.getInstance().log("WidgetProviderCounter updateWidget")

        val pIntentOpenApp = Intent(context, ActivityMain::class.java)
        // Request code 0 with FLAG_UPDATE_CURRENT makes every widget share one PendingIntent that
        // opens the main activity; FLAG_IMMUTABLE meets the mutability-flag requirement on newer
        // Android.
        val contentPendingIntent = PendingIntent.getActivity(context, 0, pIntentOpenApp, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        val addictionTimer = AddictionTimer(context)
        val views = RemoteViews(context.applicationContext.packageName, R.layout.widget_layout_counter)
        views.setOnClickPendingIntent(R.id.widget_container, contentPendingIntent)
        val addictionId = addictionTimer.getAddictionIdForWidget(appWidgetId)
        // When no positive id is linked to this widget, no update is sent and the widget keeps its
        // last content.
        if (addictionId > 0) {
            // The scope is not tied to any lifecycle; the captured views and manager are used
            // after onUpdate returns.
            CoroutineScope(Dispatchers.IO).launch {
                val addiction: Addiction

                try {
                    addiction = Addiction.AddictionTable.getAddictionForWidget(context, addictionId)
                } catch (e: IllegalArgumentException) {
                    e.printStackTrace()
                    FirebaseCrashlytics.getInstance().recordException(e)
                    // A lookup failure still updates the widget, showing "-" for the time.
                    withContext(Dispatchers.Main) {
                        views.setTextViewText(R.id.tv_time, "-")
                        appWidgetManager.updateAppWidget(appWidgetId, views)
                    }
                    return@launch
                }

                val quitDate = Addiction.AddictionTable.getQuitDate(context, addictionId)

                withContext(Dispatchers.Main) {
                    // Elapsed time is now minus the quit date; a quit 90 minutes ago gives
                    // 5,400,000 ms, formatted without seconds.
                    views.setTextViewText(R.id.tv_time, TimeFormatter.formatDuration(context, System.currentTimeMillis() - quitDate, TimeFormatter.NO_SECONDS))
                    setVectorIcon(views, context, R.id.iv_icon, addiction.icon, addiction.color)
                    appWidgetManager.updateAppWidget(appWidgetId, views)
                }
            }
        }
    }

    override fun onReceive(context: Context, intent: Intent?) {
        super.onReceive(context, intent)
        // Other broadcasts are left to the base class handling above.
        if (intent?.action.equals(WorkerWidgetCounterUpdate.ACTION_WIDGETS_COUNTER_UPDATE)) {
            val appWidgetManager: AppWidgetManager = AppWidgetManager.getInstance(context)
            val allWidgetIds: IntArray = appWidgetManager.getAppWidgetIds(ComponentName(context, WidgetProviderCounter::class.java))
            onUpdate(context, appWidgetManager, allWidgetIds)
        }
    }

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        for (appWidgetId in appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId)
        }
    }
}

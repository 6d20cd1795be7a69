package com.norvelio.quitzilla.widget

import android.appwidget.AppWidgetManager
import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norvelio.quitzilla.R
import com.norvelio.quitzilla.activities.BaseActivity
import kotlinx.coroutines.launch
import utils.AddictionTimer

/**
 * The counter widget's configure screen: lists the habits, and the one tapped is saved for the
 * widget (read back by AppPreferences.habitIdForWidget) before the widget is drawn.
 */
class WidgetConfigureCounterActivity : BaseActivity() {
    private val viewModel: WidgetConfigureCounterViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Backing out leaves the result canceled, so the host drops the widget.
        setResult(RESULT_CANCELED)
        setTitle(R.string.widget_configure_counter_title)
        val appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID)
        val adapter = AdapterHabitsWidget(lifecycleScope) { habit ->
            AddictionTimer(this).saveWidgetAddiction(appWidgetId, habit.id)
            lifecycleScope.launch {
                CounterGlanceWidget.updateAll(this@WidgetConfigureCounterActivity)
                setResult(RESULT_OK, Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId))
                finish()
            }
        }
        setContentView(RecyclerView(this).also {
            it.layoutManager = LinearLayoutManager(this)
            it.adapter = adapter
        })
        lifecycleScope.launch { viewModel.habits.collect(adapter::submitList) }
        viewModel.loadHabits()
    }
}

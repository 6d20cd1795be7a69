package com.norvelio.quitzilla.widget

import androidx.compose.runtime.Composable
import androidx.datastore.preferences.core.Preferences
import androidx.glance.currentState

/**
 * Composable lambdas used by [CounterGlanceWidget].
 */
internal object CounterGlanceWidgetLambdas {

    /**
     * The content of [CounterGlanceWidget].
     * Reads the widget state from the Glance state preferences and passes it to [CounterWidgetContent].
     */
    internal val lambda1: @Composable () -> Unit = {
        val prefs = currentState<Preferences>()
        val stateJson = prefs[CounterWidgetKeys.STATE_KEY]
        val state = CounterWidgetUiState.fromJson(stateJson)
        CounterWidgetContent(state)
    }

    /**
     * Wraps [lambda1] in [WidgetGlanceTheme].
     */
    internal val lambda2: @Composable () -> Unit = {
        WidgetGlanceTheme(lambda1)
    }
}

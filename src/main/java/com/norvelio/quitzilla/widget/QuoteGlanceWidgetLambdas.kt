package com.norvelio.quitzilla.widget

import androidx.compose.runtime.Composable
import androidx.datastore.preferences.core.Preferences
import androidx.glance.currentState

/**
 * Composable lambdas used by [QuoteGlanceWidget].
 */
internal object QuoteGlanceWidgetLambdas {

    /**
     * The content of [QuoteGlanceWidget].
     * Reads the quote state from the Glance state preferences and passes it to [QuoteWidgetContent].
     */
    internal val lambda1: @Composable () -> Unit = {
        val prefs = currentState<Preferences>()
        val stateJson = prefs[QuoteWidgetKeys.STATE_KEY]
        val state = QuoteWidgetUiState.fromJson(stateJson)
        QuoteWidgetContent(state)
    }

    /**
     * Wraps [lambda1] in [WidgetGlanceTheme].
     */
    internal val lambda2: @Composable () -> Unit = {
        WidgetGlanceTheme(lambda1)
    }
}

package com.norvelio.quitzilla.widget

import android.content.Context
import androidx.glance.GlanceId
import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.GlanceAppWidgetManager
import androidx.glance.appwidget.SizeMode
import androidx.glance.appwidget.provideContent
import androidx.glance.appwidget.state.updateAppWidgetState
import androidx.glance.currentState
import com.google.firebase.crashlytics.FirebaseCrashlytics
import app.helpers.QuoteProvider
import billing.BillingManager

class QuoteGlanceWidget : GlanceAppWidget() {

    override val sizeMode: SizeMode = SizeMode.Single

    override suspend fun provideGlance(context: Context, id: GlanceId) {
        // Reads only the JSON stored under STATE_KEY, so the widget shows whatever updateAll last
        // wrote.
        provideContent { QuoteWidgetContent(stateJson = currentState(QuoteWidgetKeys.STATE_KEY)) }
    }

    companion object {
        private fun computeState(context: Context): QuoteWidgetUiState =
            if (!BillingManager.isPremium()) {
                QuoteWidgetUiState.NotPremium
            } else {
                val quote = QuoteProvider.getDailyQuote(context)
                QuoteWidgetUiState.Success(quote[0], quote[1])
            }

        suspend fun updateAll(context: Context) {
            val manager = GlanceAppWidgetManager(context)
            val glanceIds = manager.getGlanceIds(QuoteGlanceWidget::class.java)
            val widget = QuoteGlanceWidget()
            glanceIds.forEach { glanceId ->
                runCatching {
                    val state = computeState(context)
                    updateAppWidgetState(context, glanceId) { prefs ->
                        prefs[QuoteWidgetKeys.STATE_KEY] = state.toJson()
                    }
                    // Called after the state write so the redraw reads the new JSON.
                    widget.update(context, glanceId)
                }.onFailure { error ->
                    FirebaseCrashlytics.getInstance().recordException(error)
                }
            }
        }
    }
}

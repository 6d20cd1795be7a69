/*
 * Drives a Glance home-screen widget that shows a daily quote to premium users. updateAll builds a
 * state for each widget, stores it as JSON in that widget's Glance state, then asks Glance to
 * redraw it. QuoteWidgetContent renders the state: a loading view when there is none, a
 * not-premium view, or a quote layout chosen by the widget's width. Tapping the widget opens the
 * premium screen when the state is NotPremium and the main activity otherwise.
 */
package com.norvelio.quitzilla.widget

import android.content.Context
import androidx.glance.GlanceId
import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.GlanceAppWidgetManager
import androidx.glance.appwidget.SizeMode
import androidx.glance.appwidget.provideContent
import androidx.glance.appwidget.state.updateAppWidgetState
import androidx.datastore.preferences.core.stringPreferencesKey
import com.google.firebase.crashlytics.FirebaseCrashlytics
import app.helpers.QuoteProvider
import billing.BillingManager
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.glance.GlanceModifier
import androidx.glance.GlanceTheme
import androidx.glance.LocalSize
import androidx.glance.action.Action
import androidx.glance.action.actionParametersOf
import androidx.glance.action.actionStartActivity
import androidx.glance.layout.Alignment
import androidx.glance.layout.Column
import androidx.glance.layout.Spacer
import androidx.glance.layout.fillMaxSize
import androidx.glance.layout.fillMaxWidth
import androidx.glance.layout.height
import androidx.glance.layout.padding
import androidx.glance.text.FontWeight
import androidx.glance.text.Text
import androidx.glance.text.TextStyle
import com.norvelio.quitzilla.activities.ActivityMain
import com.norvelio.quitzilla.premium.ActivityPremium

/** Where each quote widget keeps the JSON of its [QuoteWidgetUiState]. */
object QuoteWidgetKeys {
    /**
     * updateAll writes the state under this key, so renaming it leaves JSON already saved for
     * placed widgets under the old name.
     */
    val STATE_KEY = stringPreferencesKey("quote_widget_state")
}

class QuoteGlanceWidget : GlanceAppWidget() {

    /**
     * Exact mode composes for the widget's real size, so LocalSize.current gives the true width
     * for the 200dp layout check.
     */
    override val sizeMode: SizeMode = SizeMode.Exact

    override suspend fun provideGlance(context: Context, id: GlanceId) {
        provideContent(QuoteGlanceWidgetLambdas.lambda2)
    }

    companion object {
        /**
         * Checks premium first, so the quote is only fetched for premium users.
         */
        private fun computeState(context: Context): QuoteWidgetUiState =
            if (!BillingManager.isPremium()) {
                QuoteWidgetUiState.NotPremium
            } else {
                val quote = QuoteProvider.getDailyQuote(context)
                // Element 0 is used as the quote and element 1 as the author. A result with fewer
                // than two elements throws, and updateAll's runCatching records it.
                QuoteWidgetUiState.Success(quote[0], quote[1])
            }

        /**
         * A null ids list means every placed instance of this widget is updated.
         */
        suspend fun updateAll(context: Context, ids: List<GlanceId>? = null) {
            val manager = GlanceAppWidgetManager(context)
            val glanceIds = ids ?: manager.getGlanceIds(QuoteGlanceWidget::class.java)
            val widget = QuoteGlanceWidget()
            glanceIds.forEach { glanceId ->
                runCatching {
                    val state = computeState(context)
                    // The JSON must be saved before update() is called, or the redraw would read
                    // the previous state.
                    updateAppWidgetState(context, glanceId) { prefs ->
                        prefs[QuoteWidgetKeys.STATE_KEY] = state.toJson()
                    }
                    widget.update(context, glanceId)
                }.onFailure { error ->
                    FirebaseCrashlytics.getInstance().recordException(error)
                }
            }
        }
    }
}

/**
 * Picks the view for the stored state, wrapped in a surface whose tap action depends on that
 * state.
 */
@Composable
internal fun QuoteWidgetContent(
    state: QuoteWidgetUiState?,
) {
    WidgetSurface(
        action = actionForState(state),
    ) {
        when (state) {
            // Narrow widgets get the compact layout
            is QuoteWidgetUiState.Success ->
                if (LocalSize.current.width < 200.dp) {
                    QuoteCompactLayout(state)
                } else {
                    QuoteStandardLayout(state)
                }

            QuoteWidgetUiState.NotPremium -> WidgetNotPremiumState()
            // A null state means nothing has been stored for this widget yet.
            null -> WidgetLoadingState()
        }
    }
}

/**
 * Uses smaller text and allows at most 3 lines of quote so the quote fits in narrow widgets.
 */
@Composable
private fun QuoteCompactLayout(
    state: QuoteWidgetUiState.Success,
) {
    Column(
        modifier = GlanceModifier
            .fillMaxSize()
            .padding(horizontal = 4.dp, vertical = 12.dp),
    ) {
        Text(
            text = state.quoteText,
            modifier = GlanceModifier.fillMaxWidth(),
            style = TextStyle(
                color = GlanceTheme.colors.onSurface,
                fontSize = 16.sp,
            ),
            maxLines = 3,
        )
        // The weighted spacer takes all leftover height, which pins the author line to the bottom
        // edge.
        Spacer(modifier = GlanceModifier.defaultWeight())
        Text(
            text = state.authorText,
            modifier = GlanceModifier.fillMaxWidth(),
            style = TextStyle(
                color = GlanceTheme.colors.onSurfaceVariant,
                fontSize = 14.sp,
                fontWeight = FontWeight.Medium,
            ),
            maxLines = 1,
        )
    }
}

/**
 * Centers the quote and author vertically, with larger text and up to 5 lines of quote.
 */
@Composable
private fun QuoteStandardLayout(
    state: QuoteWidgetUiState.Success,
) {
    Column(
        modifier = GlanceModifier
            .fillMaxSize()
            .padding(horizontal = 4.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = state.quoteText,
            modifier = GlanceModifier.fillMaxWidth(),
            style = TextStyle(
                color = GlanceTheme.colors.onSurface,
                fontSize = 22.sp,
            ),
            maxLines = 5,
        )
        Spacer(modifier = GlanceModifier.height(4.dp))
        Text(
            text = state.authorText,
            modifier = GlanceModifier.fillMaxWidth(),
            style = TextStyle(
                color = GlanceTheme.colors.primary,
                fontSize = 22.sp,
                fontWeight = FontWeight.Bold,
            ),
            maxLines = 1,
        )
    }
}

/**
 * Only NotPremium leads to the premium screen. A loading (null) or Success state opens the main
 * activity.
 */
private fun actionForState(state: QuoteWidgetUiState?): Action {
    return if (state == QuoteWidgetUiState.NotPremium) {
        actionStartActivity<ActivityPremium>(actionParametersOf())
    } else {
        actionStartActivity<ActivityMain>(actionParametersOf())
    }
}

package com.norvelio.quitzilla.widget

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

/**
 * Chooses both the body and the tap action from a single state. A null state means nothing has
 * been decoded yet, so it shows the loading view.
 */
@Composable
private fun QuoteWidgetContent(
    state: QuoteWidgetUiState?,
) {
    WidgetSurface(
        action = actionForState(state),
    ) {
        // This is exhaustive over the sealed states plus null, so any new state type must be
        // handled here.
        when (state) {
            // Narrow widgets get the compact layout
            is QuoteWidgetUiState.Success ->
                if (LocalSize.current.width < 200.dp) {
                    QuoteCompactLayout(state)
                } else {
                    QuoteStandardLayout(state)
                }

            QuoteWidgetUiState.NotPremium -> WidgetNotPremiumState()
            null -> WidgetLoadingState()
        }
    }
}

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

@Composable
private fun QuoteStandardLayout(
    state: QuoteWidgetUiState.Success,
) {
    // The quote and author are centred as one block, and the fixed 4dp gap keeps them together.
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
 * Only NotPremium opens the premium screen. Loading and Success both open the main activity, so a
 * tap while loading still goes somewhere.
 */
private fun actionForState(state: QuoteWidgetUiState?): Action {
    return if (state == QuoteWidgetUiState.NotPremium) {
        actionStartActivity<ActivityPremium>(actionParametersOf())
    } else {
        actionStartActivity<ActivityMain>(actionParametersOf())
    }
}

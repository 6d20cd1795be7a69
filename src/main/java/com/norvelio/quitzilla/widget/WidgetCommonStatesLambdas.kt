package com.norvelio.quitzilla.widget

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.glance.ColorFilter
import androidx.glance.GlanceModifier
import androidx.glance.GlanceTheme
import androidx.glance.Image
import androidx.glance.ImageProvider
import androidx.glance.LocalContext
import androidx.glance.layout.ColumnScope
import androidx.glance.layout.Spacer
import androidx.glance.layout.height
import androidx.glance.layout.size
import androidx.glance.text.FontWeight
import androidx.glance.text.Text
import androidx.glance.text.TextStyle
import com.norvelio.quitzilla.R

/**
 * Column contents shared by the common widget states.
 */
internal object WidgetCommonStatesLambdas {

    /**
     * No-data state: an icon followed by a one-line message.
     */
    internal val lambda1: @Composable ColumnScope.() -> Unit = {
        Image(
            modifier = GlanceModifier.size(48.dp),
            colorFilter = ColorFilter.tint(GlanceTheme.colors.primary),
            provider = ImageProvider(R.drawable.ic_exclamation_circle),
            contentDescription = null
        )

        Spacer(GlanceModifier.height(8.dp))

        Text(
            text = LocalContext.current.getString(R.string.txt_no_data_for_this_period),
            style = TextStyle(
                color = GlanceTheme.colors.primary,
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold
            ),
            maxLines = 1,
        )
    }

    /**
     * Premium-required state: an icon followed by a message of up to two lines.
     */
    internal val lambda2: @Composable ColumnScope.() -> Unit = {
        Image(
            modifier = GlanceModifier.size(48.dp),
            colorFilter = ColorFilter.tint(GlanceTheme.colors.primary),
            provider = ImageProvider(R.drawable.ic_icon_star),
            contentDescription = null
        )

        Spacer(GlanceModifier.height(8.dp))

        Text(
            text = LocalContext.current.getString(R.string.txt_activate_premium_to_use_widgets),
            style = TextStyle(
                color = GlanceTheme.colors.primary,
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold
            ),
            maxLines = 2,
        )
    }
}

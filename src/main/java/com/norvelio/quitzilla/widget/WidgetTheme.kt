package com.norvelio.quitzilla.widget

import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.glance.GlanceModifier
import androidx.glance.GlanceTheme
import androidx.glance.ImageProvider
import androidx.glance.action.Action
import androidx.glance.action.clickable
import androidx.glance.appwidget.appWidgetBackground
import androidx.glance.appwidget.cornerRadius
import androidx.glance.appwidget.components.Scaffold
import androidx.glance.background
import androidx.glance.layout.Box
import androidx.glance.layout.fillMaxSize
import androidx.glance.layout.padding
import androidx.glance.material3.ColorProviders
import com.norvelio.quitzilla.R

/**
 * Light palette, used only below API 31 where the theme falls back to fixed brand colors.
 */
private val brandLightScheme = lightColorScheme(
    primary = Color(0xFFFF5269),
    onPrimary = Color(0xFFFFFFFF),
    primaryContainer = Color(0x1AFF5269),
    onPrimaryContainer = Color(0xFFFF5269),
    secondary = Color(0xFFFF5269),
    onSecondary = Color(0xFFFFFFFF),
    secondaryContainer = Color(0xFFEFF2F4),
    onSecondaryContainer = Color(0xDE000000),
    surface = Color(0xFFFFFFFF),
    onSurface = Color(0xDE000000),
    surfaceVariant = Color(0xFFEFF2F4),
    onSurfaceVariant = Color(0xBA000000)
)

private val brandDarkScheme = darkColorScheme(
    primary = Color(0xFFFF5269),
    onPrimary = Color(0xFFFFFFFF),
    primaryContainer = Color(0x1AFF5269),
    onPrimaryContainer = Color(0xFFFF5269),
    secondary = Color(0xFFFF5269),
    onSecondary = Color(0xFFFFFFFF),
    secondaryContainer = Color(0xFF242424),
    onSecondaryContainer = Color(0xFFFFFFFF),
    surface = Color(0xFF303030),
    onSurface = Color(0xFFFFFFFF),
    surfaceVariant = Color(0xFF242424),
    onSurfaceVariant = Color(0xB3FFFFFF)
)

/**
 * Holds both palettes. Glance chooses light or dark by the system night setting.
 */
private val brandWidgetColorProviders = ColorProviders(
    light = brandLightScheme,
    dark = brandDarkScheme
)

/**
 * Apply a consistent brand theme for all widgets.
 * - Android 12+ (API 31+): use system dynamic colors (automatic theming from system).
 * - Below Android 12: fall back to a fixed brand palette (no dynamic colors on these versions).
 */
@Composable
fun WidgetGlanceTheme(content: @Composable () -> Unit) {
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
        GlanceTheme(content = content)
    } else {
        GlanceTheme(colors = brandWidgetColorProviders, content = content)
    }
}

/**
 * Root surface for widget content created with the brand theme.
 * - Android 12+ (API 31+): uses [Scaffold] with theme colors.
 * - Below Android 12: uses [Box] with drawable background and padding (palette controlled by theme above).
 */
@Composable
fun WidgetSurface(
    action: Action,
    padding: Dp = 12.dp,
    cornerRadius: Dp = 12.dp,
    content: @Composable () -> Unit
) {
    when {
        android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S -> {
            // The padding parameter is ignored on this branch and only applies to the pre-API 31
            // Box below.
            Scaffold(
                backgroundColor = GlanceTheme.colors.surface
            ) {
                // The click target fills the whole Scaffold content area, so a tap anywhere inside
                // the widget fires the action.
                Box(
                    modifier = GlanceModifier
                        .fillMaxSize()
                        .clickable(action)
                ) { content() }
            }
        }
        else -> {
            // Below API 31 the background comes from a drawable rather than GlanceTheme.colors, so
            // it does not follow the palette's surface color.
            Box(
                modifier = GlanceModifier
                    .fillMaxSize()
                    .background(ImageProvider(R.drawable.widget_background_theme_light))
                    .appWidgetBackground()
                    .cornerRadius(cornerRadius)
                    .padding(padding)
                    .clickable(action)
            ) { content() }
        }
    }
}

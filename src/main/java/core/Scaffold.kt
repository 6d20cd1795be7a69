/*
 * Wraps a screen's content in the app theme and a full-size background surface, then pads it away
 * from system bars and cutouts.
 */
package core

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import theme.AppTheme

/** A full screen in the app's theme, clear of the system bars. */
@Composable
fun Scaffold(content: @Composable () -> Unit) {
    // AppTheme is outermost so that MaterialTheme.colorScheme below reads the app's colors.
    AppTheme {
        Surface(Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
            Box(Modifier.safeDrawingPadding()) { content() }
        }
    }
}

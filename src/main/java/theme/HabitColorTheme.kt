package theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/** The app's theme in a habit's colour; without a colour, the app's own. */
@Composable
fun AppTheme(color: Color?, content: @Composable () -> Unit) {
    if (color == null) return AppTheme(content)
    MaterialTheme(
        colorScheme = if (isSystemInDarkTheme()) darkColorScheme(primary = color) else lightColorScheme(primary = color),
        content = content
    )
}

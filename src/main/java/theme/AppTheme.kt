package theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

private val Green = Color(0xFF2E7D32)
private val LightGreen = Color(0xFF81C784)
private val Amber = Color(0xFFFF8F00)

/**
 * The app's Compose theme (the colours of res/values/colors.xml), light or dark as the system is;
 * a screen of one habit passes the habit's colour as the primary colour.
 */
@Composable
fun AppTheme(color: Color? = null, content: @Composable () -> Unit) {
    MaterialTheme(
        colorScheme = if (isSystemInDarkTheme()) darkColorScheme(primary = color ?: LightGreen, secondary = Amber)
        else lightColorScheme(primary = color ?: Green, secondary = Amber),
        content = content
    )
}

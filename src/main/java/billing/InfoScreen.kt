/*
 * Fills the screen with a message: an icon, a title and a text centred as one group, then an OK
 * button that calls onConfirm. The caller supplies the three resources and decides what confirming
 * does. The screen keeps no state of its own.
 */
package billing

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.norvelio.quitzilla.R

/** A full screen with an icon, a title, a message and an OK button. */
@Composable
fun InfoScreen(@StringRes titleRes: Int, @StringRes messageRes: Int, @DrawableRes iconRes: Int, onConfirm: () -> Unit) {
    // spacedBy with CenterVertically puts 16 dp between the children and centres the whole group
    // vertically.
    Column(
        Modifier.fillMaxSize().padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // A null description leaves the icon out of accessibility services; the title and the
        // message carry the text.
        Image(painterResource(iconRes), contentDescription = null, modifier = Modifier.size(64.dp))
        Text(stringResource(titleRes), style = MaterialTheme.typography.headlineSmall, textAlign = TextAlign.Center)
        Text(stringResource(messageRes), style = MaterialTheme.typography.bodyLarge, textAlign = TextAlign.Center)
        // The label is R.string.premium_ok whatever the title, so every use shows the same button
        // text.
        Button(onClick = onConfirm) { Text(stringResource(R.string.premium_ok)) }
    }
}

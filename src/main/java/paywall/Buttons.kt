/*
 * Full-width buttons with 16 dp padding, each showing its own string resource and running the
 * caller's onClick.
 */
package paywall

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.norvelio.quitzilla.R

@Composable
fun NextButton(onClick: () -> Unit) {
    Button(onClick, Modifier.fillMaxWidth().padding(16.dp)) { Text(stringResource(R.string.premium_next)) }
}

/**
 * Back is the only outlined button. Next and Close are filled buttons that differ only in their
 * text.
 */
@Composable
fun BackButton(onClick: () -> Unit) {
    OutlinedButton(onClick, Modifier.fillMaxWidth().padding(16.dp)) { Text(stringResource(R.string.premium_back)) }
}

@Composable
fun CloseButton(onClick: () -> Unit) {
    Button(onClick, Modifier.fillMaxWidth().padding(16.dp)) { Text(stringResource(R.string.premium_close)) }
}

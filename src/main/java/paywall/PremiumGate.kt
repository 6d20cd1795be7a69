package paywall

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.norvelio.quitzilla.R
import com.norvelio.quitzilla.premium.ActivityPremium

/**
 * The premium gate of a screen: a free user who reaches a premium feature is shown the premium
 * prompt, which leads to the premium screen. The prompt shows where the screen places
 * [PremiumGateDialog] (the banner and the locked card place it themselves).
 */
class PremiumGate {
    var isShown by mutableStateOf(false)
        private set

    fun show() {
        isShown = true
    }

    fun showPrompt() = show()

    fun showPremiumDialog() = show()

    fun dismiss() {
        isShown = false
    }
}

@Composable
fun rememberPremiumGate(): PremiumGate = remember { PremiumGate() }

/** The prompt, while the gate is shown: "Get premium" opens the premium screen. */
@Composable
fun PremiumGateDialog(gate: PremiumGate) {
    if (!gate.isShown) return
    val context = LocalContext.current
    AlertDialog(
        onDismissRequest = gate::dismiss,
        title = { Text(stringResource(R.string.premium_gate_title)) },
        text = { Text(stringResource(R.string.premium_gate_text)) },
        confirmButton = {
            TextButton(onClick = {
                gate.dismiss()
                ActivityPremium.start(context)
            }) { Text(stringResource(R.string.premium_gate_action)) }
        },
        dismissButton = { TextButton(onClick = gate::dismiss) { Text(stringResource(R.string.cancel)) } }
    )
}

/** A card that invites a free user to premium; it also hosts the gate's prompt. */
@Composable
fun PremiumBanner(onClick: () -> Unit, modifier: Modifier = Modifier, gate: PremiumGate) {
    Card(modifier.fillMaxWidth().clickable(onClick = onClick)) {
        Text(
            stringResource(R.string.premium_banner_text),
            Modifier.padding(16.dp),
            style = MaterialTheme.typography.titleMedium
        )
    }
    PremiumGateDialog(gate)
}

/** Stands over a locked premium feature; it also hosts the gate's prompt. */
@Composable
fun PremiumLockedCard(onUpgradeClick: () -> Unit, gate: PremiumGate) {
    Card(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(16.dp)) {
            Text(stringResource(R.string.premium_gate_text), style = MaterialTheme.typography.bodyLarge)
            Button(onClick = onUpgradeClick) { Text(stringResource(R.string.premium_gate_action)) }
        }
    }
    PremiumGateDialog(gate)
}

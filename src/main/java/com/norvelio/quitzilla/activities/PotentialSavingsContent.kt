/*
 * Lays out the potential-savings screen from text the caller has already formatted, so it holds no
 * state of its own: back, title, a money or time label, the savings, the daily amount and the
 * period, then a date button and a premium element. Every action goes back out through its
 * callbacks.
 */
package com.norvelio.quitzilla.activities

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.norvelio.quitzilla.R
import com.norvelio.quitzilla.enums.SpendingType
import formatting.DateFormatter
import paywall.PremiumBanner
import paywall.PremiumGate
import paywall.PremiumGateDialog

/** The savings from [startMillis] to today; the start date button is premium's (free users get the gate). */
@Composable
fun PotentialSavingsContent(
    spendingType: SpendingType,
    titleText: String,
    amountText: String,
    periodText: String,
    savingsText: String,
    startMillis: Long?,
    isPremium: Boolean,
    premiumGate: PremiumGate,
    onBack: () -> Unit,
    onDateClick: () -> Unit,
    onShowPremium: () -> Unit,
) {
    Column(Modifier.fillMaxWidth().padding(24.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        TextButton(onClick = onBack) { Text(stringResource(R.string.diary_back)) }
        Text(titleText, style = MaterialTheme.typography.titleLarge)
        // The label follows spendingType; any type other than MONEY gets the time label.
        Text(
            stringResource(if (spendingType == SpendingType.MONEY) R.string.money_saved else R.string.time_saved),
            style = MaterialTheme.typography.labelLarge,
        )
        Text(savingsText, style = MaterialTheme.typography.displaySmall)
        Text(amountText)
        Text(periodText)
        OutlinedButton(onClick = onDateClick) {
            // With no start date yet, the button asks the user to pick one.
            Text(startMillis?.let { DateFormatter.formatFull(LocalContext.current, it) } ?: stringResource(R.string.savings_pick_date))
        }
        // Free users see the banner that leads to premium; for premium users only the gate's
        // dialog is composed.
        if (!isPremium) PremiumBanner(onClick = onShowPremium, gate = premiumGate) else PremiumGateDialog(premiumGate)
    }
}

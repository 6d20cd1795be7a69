/*
 * Lays out a habit's balance in one column: the type label, the balance, the time it refers to, an
 * optional warning, one row per part of the balance, and the per-day rate, followed by a close
 * button. Every text arrives already formatted, so the screen only arranges the values and calls
 * onClose.
 */
package com.norvelio.quitzilla.activities

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.norvelio.quitzilla.R
import formatting.DateFormatter
import model.Habit

/** The balance with its parts, as of [timestamp]. The switch label and the habit list are not shown. */
@Composable
fun CurrentBalanceScreen(
    balance: String,
    spendingTypeLabel: String,
    averageStepLabel: String,
    negativeRangeLabel: String,
    switchTypeLabelRes: Int,
    timestamp: Long,
    balanceItems: List<BalanceItem>,
    habits: List<Habit>,
    onClose: () -> Unit,
) {
    Column(Modifier.fillMaxWidth().padding(24.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(spendingTypeLabel, style = MaterialTheme.typography.titleMedium)
        Text(balance, style = MaterialTheme.typography.displaySmall)
        // The moment the figures were computed, formatted in full.
        Text(DateFormatter.formatFull(LocalContext.current, timestamp), style = MaterialTheme.typography.bodySmall)
        // An empty label hides the warning. CurrentBalanceViewModel passes a non-empty one only
        // when the total is below zero.
        if (negativeRangeLabel.isNotEmpty()) Text(negativeRangeLabel, color = MaterialTheme.colorScheme.error)
        balanceItems.forEach { item ->
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                Text(item.label)
                Text(item.value)
            }
        }
        Text(averageStepLabel, style = MaterialTheme.typography.bodySmall)
        TextButton(onClick = onClose) { Text(stringResource(R.string.balance_close)) }
    }
}

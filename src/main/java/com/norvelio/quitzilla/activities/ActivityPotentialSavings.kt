/*
 * Shows the potential savings of a habit for one spending type, both taken from the intent and
 * passed once to SavingsViewModel. The view model supplies the title, amount and period texts, and
 * it holds a start-date flow. The savings text is recomputed only when that date changes. Changing
 * the date is premium-gated: premium users get a date picker whose callback calls setStartDate,
 * and others get the premium gate. restoreDatePicker runs in every onCreate, so a picker kept by
 * the fragment manager across recreation is given the same callback.
 */
package com.norvelio.quitzilla.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.core.content.IntentCompat
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import ads.AdManager
import com.norvelio.quitzilla.enums.SpendingType
import com.norvelio.quitzilla.premium.ActivityPremium
import paywall.rememberPremiumGate
import model.Habit
import model.resolve
import pickers.DialogHelper
import theme.AppTheme

class ActivityPotentialSavings : BaseActivity() {

    private val viewModel by viewModels<SavingsViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val habit = requireNotNull(
            IntentCompat.getParcelableExtra(intent, "habitItem", Habit::class.java)
        ) { "ActivityPotentialSavings started without habit" }
        // A missing spending type extra falls back to MONEY's code, so a caller that passes only
        // the habit still gets the money view.
        val spendingType = SpendingType.fromCode(intent.getIntExtra("extra_spending_type", SpendingType.MONEY.code))

        viewModel.init(habit, spendingType)
        restoreDatePicker()

        setContent {
            AppTheme(Color(habit.color.resolve(this@ActivityPotentialSavings))) {
                val startDate by viewModel.startDate.collectAsStateWithLifecycle()
                // remember keyed on startDate reruns savingsText only when the date changes.
                // savingsText takes no argument, so the key is what ties it to the date.
                val savingsText = remember(startDate) { viewModel.savingsText() }
                val premiumGate = rememberPremiumGate()
                PotentialSavingsContent(
                    spendingType = spendingType,
                    titleText = viewModel.titleText(),
                    amountText = viewModel.amountText(),
                    periodText = viewModel.periodText(),
                    savingsText = savingsText,
                    startMillis = startDate,
                    isPremium = isPremium(),
                    premiumGate = premiumGate,
                    onBack = { finish() },
                    onDateClick = {
                        when {
                            // Premium status is checked again at click time, not taken from the
                            // isPremium value passed in at composition.
                            isPremium() -> showDatePicker()
                            else -> premiumGate.show()
                        }
                    },
                    onShowPremium = { ActivityPremium.start(this@ActivityPotentialSavings) }
                )
            }
        }
    }

    private fun restoreDatePicker() {
        DialogHelper.restoreDatePicker(supportFragmentManager) { y, m, d ->
            viewModel.setStartDate(y, m, d)
        }
    }

    private fun showDatePicker() {
        // With no start date chosen yet, the picker opens at the current time.
        val now: Long = viewModel.startDate
            .value
            ?: System.currentTimeMillis()

        DialogHelper.showDatePicker(
            supportFragmentManager,
            now,
            DialogHelper.datePickerConstraints()
        ) { y, m, d ->
            viewModel.setStartDate(y, m, d)
        }
    }

    override fun finish() {
        // As in the other activities, AdManager is notified before super.finish closes the screen.
        AdManager.onActivityFinish(this, isPremium())
        super.finish()
    }

    companion object {
        fun start(context: Context, habit: Habit, spendingType: SpendingType) {
            val i = Intent(context, ActivityPotentialSavings::class.java)
                .also {
                    it.putExtra("habitItem", habit)
                    // The enum is passed by its id, and onCreate reads it back through
                    // SpendingType.fromCode.
                    it.putExtra("extra_spending_type", spendingType.code)
                }
            context.startActivity(i)
        }
    }
}

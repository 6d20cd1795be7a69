/*
 * Shows a breakdown of a habit's current balance. start packs the habit, the spending type's Int
 * code and three Double amounts into intent extras. onCreate unpacks them, filling in defaults for
 * any that are missing, and passes all five to the view model's initialize before composing. The
 * screen is themed with the habit's colour. Two lists come from lifecycle-aware flows, while the
 * balance, labels and timestamp are plain view model properties.
 */
package com.norvelio.quitzilla.activities

import ads.AdManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.runtime.getValue
import androidx.compose.ui.graphics.Color
import androidx.core.content.IntentCompat
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.norvelio.quitzilla.enums.SpendingType
import model.Habit
import model.resolve
import theme.AppTheme

class ActivityCurrentBalance : BaseActivity() {

    private val viewModel: CurrentBalanceViewModel by viewModels()

    /**
     * Closing is reported to AdManager with premium status before the activity finishes; onClose
     * routes through here.
     */
    override fun finish() {
        AdManager.onActivityFinish(this, isPremium())
        super.finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Without a habit the activity cannot build its screen, so it fails fast with an
        // exception.
        val habit: Habit = IntentCompat.getParcelableExtra(intent, "habitItem", Habit::class.java)
            ?: throw IllegalArgumentException("ActivityCurrentBalance started without habit")

        // A missing type extra falls back to MONEY's code, so a launch without it is read as money
        // spending.
        val spendingType: SpendingType = SpendingType.fromCode(
            intent.getIntExtra("extra_spending_type", SpendingType.MONEY.code)
        )

        // Each amount defaults to 0.0 when absent; for example, a launch carrying only the habit
        // gives zero accumulation, resets cost and deductions.
        val accumulation: Double = intent.getDoubleExtra("extra_accumulation", 0.0)
        val resetsCost: Double = intent.getDoubleExtra("extra_resets_cost", 0.0)
        val deductions: Double = intent.getDoubleExtra("extra_deductions", 0.0)

        // Because onCreate runs again after re-creation, initialize can be called more than once
        // on the same retained view model, each time with the same extras.
        viewModel.initialize(habit, spendingType, accumulation, resetsCost, deductions)

        setContent {
            AppTheme(Color(habit.color.resolve(this))) {
                val balanceItems by viewModel.balanceItems.collectAsStateWithLifecycle()
                val habits by viewModel.habits.collectAsStateWithLifecycle()
                // The labels and timestamp are plain property reads, unlike the two flows above,
                // which are collected with lifecycle awareness.
                CurrentBalanceScreen(
                    balance = viewModel.balance,
                    spendingTypeLabel = viewModel.spendingTypeLabel,
                    averageStepLabel = viewModel.averageStepLabel,
                    negativeRangeLabel = viewModel.negativeRangeLabel,
                    switchTypeLabelRes = viewModel.switchTypeLabelRes,
                    timestamp = viewModel.timestamp,
                    balanceItems = balanceItems,
                    habits = habits,
                    onClose = { finish() }
                )
            }
        }
    }

    companion object {

        /**
         * Starts the balance screen with the required spending context.
         */
        fun start(
            context: Context,
            habit: Habit,
            spendingType: SpendingType,
            accumulation: Double,
            resetsCost: Double,
            deductions: Double
        ) {
            val intent = Intent(context, ActivityCurrentBalance::class.java).apply {
                putExtra("habitItem", habit)
                // The spending type travels as its Int code rather than as the enum, and onCreate
                // decodes it with fromCode; these keys must match the ones read there.
                putExtra("extra_spending_type", spendingType.code)
                putExtra("extra_accumulation", accumulation)
                putExtra("extra_resets_cost", resetsCost)
                putExtra("extra_deductions", deductions)
            }
            context.startActivity(intent)
        }
    }
}

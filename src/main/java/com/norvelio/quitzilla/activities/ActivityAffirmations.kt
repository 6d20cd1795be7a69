/*
 * Shows and edits the affirmations of one habit, which must arrive as a Parcelable "habitItem"
 * extra that start writes. onCreate hands the habit to the view model, builds the toolbar, banner,
 * list and add button, and then streams the view model's affirmations into the adapter while the
 * screen is started. Every add, edit and delete first checks isPremium(), and users without
 * premium get the PremiumGate prompt instead. Adding and editing share one text dialog that
 * refuses blank input, and deleting is refused while two or fewer affirmations exist.
 */
package com.norvelio.quitzilla.activities

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.view.Gravity
import android.view.WindowManager
import androidx.activity.viewModels
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.PopupMenu
import androidx.compose.foundation.layout.padding
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.core.content.IntentCompat
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import affirmations.AffirmationsAdapter
import affirmations.ItemMoveCallback
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.norvelio.quitzilla.R
import com.norvelio.quitzilla.premium.ActivityPremium
import ads.AdManager
import theme.AppTheme
import entity.Affirmation
import model.Habit
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import databinding.ActivityAffirmationsBinding
import databinding.DialogAffirmationBinding
import paywall.PremiumBanner
import paywall.PremiumGate
import utils.MessageHelper
import utils.ViewUtils

class ActivityAffirmations : BaseActivity() {

    /**
     * Scoped to this activity through viewModels(), so the same instance survives configuration
     * changes and holds the habit and the affirmations flow.
     */
    private val viewModel: AffirmationsViewModel by viewModels()

    /**
     * One gate instance backs the banner and every premium check on this screen.
     */
    private val premiumGate = PremiumGate()

    private lateinit var binding: ActivityAffirmationsBinding
    private lateinit var adapter: AffirmationsAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing extra throws at once, so the screen can only be opened through start or
        // another caller that uses the same key.
        val habitItem = IntentCompat.getParcelableExtra(intent, "habitItem", Habit::class.java)
            ?: throw IllegalArgumentException("ActivityAffirmations started without habit")
        viewModel.setHabit(habitItem)
        binding = ActivityAffirmationsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // setupRecyclerView must run before collectState, because the collector calls submitList
        // on the lateinit adapter.
        setupToolbar()
        setupBanner()
        setupRecyclerView()
        setupFab()
        collectState()
    }

    /**
     * The ad hook sits in finish, so toolbar navigation, which calls finish directly, passes
     * through it too.
     */
    override fun finish() {
        AdManager.onActivityFinish(this, isPremium())
        super.finish()
    }

    private fun setupBanner() {
        // Premium users skip the whole banner setup, so no composition is attached.
        if (isPremium()) return

        ViewUtils.hideIfDebug(binding.composeBanner)

        binding.composeBanner.apply {
            // The composition is disposed when the view tree's lifecycle is destroyed, not when
            // the view is detached.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                AppTheme {
                    PremiumBanner(
                        onClick = { ActivityPremium.start(this@ActivityAffirmations) },
                        modifier = Modifier.padding(horizontal = 16.dp),
                        premiumGate
                    )
                }
            }
        }
    }

    private fun setupToolbar() {
        setSupportActionBar(binding.toolbar)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            title = getString(R.string.affirmations_title)
        }
        binding.toolbar.setNavigationOnClickListener {
            finish()
        }
    }

    private fun setupFab() {
        binding.fab.setOnClickListener {
            ViewUtils.performClickFeedback(binding.fab)
            // Adding is premium-only, and other users see the gate prompt instead of the dialog.
            if (isPremium()) showAddDialog() else premiumGate.showPrompt()
        }
    }

    private fun setupRecyclerView() {
        adapter = AffirmationsAdapter(
            onItemClick = { item ->
                if (isPremium()) {
                    showEditDialog(item)
                } else {
                    premiumGate.showPrompt()
                }
            },
            onMoreClick = { view, item ->
                val popup = PopupMenu(view.context, view, Gravity.END)
                popup.menuInflater.inflate(R.menu.item_popup_affirmation, popup.menu)
                popup.setForceShowIcon(true)
                popup.setOnMenuItemClickListener { menuItem ->
                    when (menuItem.itemId) {
                        R.id.ic_edit_item -> {
                            if (isPremium()) showEditDialog(item) else premiumGate.showPrompt()
                            // Both branches return true, so the menu click counts as handled even
                            // when only the prompt appears.
                            true
                        }
                        R.id.ic_delete_item -> {
                            if (isPremium()) confirmDelete(item) else premiumGate.showPrompt()
                            true
                        }
                        else -> false
                    }
                }
                popup.show()
            },
            coroutineScope = lifecycleScope
        )
        binding.recyclerAffirmations.apply {
            layoutManager = LinearLayoutManager(this@ActivityAffirmations)
            adapter = this@ActivityAffirmations.adapter
            ViewUtils.attachEmptyView(binding.recyclerAffirmations, binding.emptyView)
        }
        // ItemMoveCallback gives ItemTouchHelper access to the adapter, so touch gestures on rows
        // reach the adapter.
        val itemTouchHelper = ItemTouchHelper(
            ItemMoveCallback(adapter)
        )
        itemTouchHelper.attachToRecyclerView(binding.recyclerAffirmations)
    }

    private fun collectState() {
        lifecycleScope.launch {
            // Collection pauses when the screen drops below STARTED and resumes on return, and
            // collectLatest cancels an unfinished handler when a newer list arrives.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.affirmations.collectLatest { list ->
                    adapter.submitList(list)
                }
            }
        }
    }

    private fun showAddDialog() {
        showTextDialog(R.string.affirmation_add_title, null) { text ->
            viewModel.add(text)
        }
    }

    private fun showEditDialog(item: Affirmation) {
        // copy keeps the id and other fields, so update acts on the same affirmation and only its
        // text changes.
        showTextDialog(R.string.affirmation_edit_title, item.text) { text ->
            viewModel.update(item.copy(text = text))
        }
    }

    private fun confirmDelete(item: Affirmation) {
        // At least two affirmations have to remain after a deletion.
        val count = viewModel.affirmations.value.size
        // The check reads the current list size: with 3 items the delete goes ahead and leaves 2,
        // while with 2 the user gets a toast and error feedback.
        if (count <= 2) {
            MessageHelper.showToast(this, R.string.affirmation_min_two)
            ViewUtils.performErrorFeedback(binding.root)
            return
        }

        MaterialAlertDialogBuilder(this)
            .setTitle(R.string.action_delete)
            .setMessage(R.string.affirmation_delete_confirmation)
            .setPositiveButton(R.string.yes) { _, _ ->
                ViewUtils.performDeleteFeedback(binding.root)
                // Deletion is by id, so it reads nothing else from the item.
                viewModel.delete(item.id)
            }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }

    private fun showTextDialog(
        @StringRes titleRes: Int,
        initialValue: String?,
        onTextSet: (String) -> Unit
    ) {
        val dialogBinding = DialogAffirmationBinding.inflate(layoutInflater)
        initialValue?.let { dialogBinding.editText.setText(it) }
        // The positive button starts with a null listener, and its real handler is installed once
        // the dialog is shown.
        val dialog = MaterialAlertDialogBuilder(this)
            .setTitle(titleRes)
            .setView(dialogBinding.root)
            .setPositiveButton(R.string.ok, null)
            .setNegativeButton(R.string.cancel) { d, _ -> d.dismiss() }
            .create()

        // getButton returns the buttons only after the dialog is shown, which is why this setup
        // runs in the show listener.
        dialog.setOnShowListener {
            dialog.window?.setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
            )
            dialog.getButton(AlertDialog.BUTTON_POSITIVE)?.setTypeface(null, Typeface.BOLD)
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE)?.setTypeface(null, Typeface.BOLD)

            // Replaces the default listener so the dialog stays open on blank input.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE)?.setOnClickListener {
                // Null text becomes "", so the blank check also catches it.
                val text = dialogBinding.editText.text?.toString().orEmpty()
                // Input of only whitespace, such as "   ", counts as blank and keeps the dialog
                // open with an error.
                if (text.isBlank()) {
                    dialogBinding.inputLayout.error = getString(R.string.error_required)
                    ViewUtils.performErrorFeedback(binding.root)
                    return@setOnClickListener
                }
                dialogBinding.inputLayout.error = null
                ViewUtils.performSuccessFeedback(binding.root)
                // The dialog closes before the callback runs, and the callback gets the text
                // exactly as typed, without trimming.
                dialog.dismiss()
                onTextSet(text)
            }
        }
        dialog.show()
    }

    companion object {
        /**
         * The extra key must match the one onCreate reads, or the new activity throws at start.
         */
        fun start(context: Context, habit: Habit) {
            val intent = Intent(context, ActivityAffirmations::class.java)
            intent.putExtra("habitItem", habit)
            context.startActivity(intent)
        }
    }
}

/*
 * Shows one habit diary entry so it can be created or edited. onCreate reads the launch mode,
 * entry and habit from the intent extras and throws if any is missing. It passes them to the view
 * model and wires each widget to forward user input there, while collectState copies the view
 * model's flows back into the views. Save and delete go through the menu, and the view model
 * answers with events that handleUiEvent turns into feedback or finishing. Date and time picks are
 * merged into the current timestamp and pass through the checks in saveTimestamp before they reach
 * the view model.
 */
package com.norvelio.quitzilla.activities

import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Rect
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.CompoundButton
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import androidx.core.content.IntentCompat
import androidx.core.graphics.ColorUtils
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding
import androidx.core.widget.ImageViewCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.norvelio.quitzilla.R
import com.google.android.material.button.MaterialButtonToggleGroup
import com.google.android.material.chip.Chip
import ads.AdManager
import ads.showInterstitial
import databinding.ActivityDiaryEntryBinding
import dialogs.AmountInputDialog
import dialogs.TimeInputDialog
import formatting.DateFormatter
import helpers.formatAmount
import helpers.hideKeyboard
import helpers.setToggleColor
import helpers.showMessage
import helpers.showToast
import helpers.signalFailure
import helpers.signalSuccess
import model.DiaryEntry
import model.Habit
import model.resolve
import pickers.DialogHelper
import prompts.EntryCreatedActions
import com.norvelio.quitzilla.enums.SpendingType
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import java.util.Calendar

class ActivityDiaryEntry : BaseActivity() {

    private lateinit var binding: ActivityDiaryEntryBinding
    private val viewModel: DiaryEntryViewModel by viewModels()
    /**
     * Bottom inset of the keyboard and system bars together, in pixels. The inset listener in
     * setupInsets writes it, and scrollToFocusedComment subtracts it from the scroll view's height
     * to find the part the user can actually see.
     */
    private var scrollBottomInset: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityDiaryEntryBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // valueOf throws IllegalArgumentException for any name that is not a LaunchIntention
        // constant, so the strings written by launchCreate and launchEdit must match the enum
        // names exactly.
        val intentionStr = intent.getStringExtra(KEY_INTENTION)
            ?: throw IllegalArgumentException("Activity can't be launched without KEY_INTENTION")
        val launchIntention = LaunchIntention.valueOf(intentionStr)

        setSupportActionBar(binding.toolbar)
        supportActionBar?.apply {
            setDisplayShowTitleEnabled(true)
            binding.toolbar.setNavigationIcon(R.drawable.ic_arrow_back)
            binding.toolbar.setNavigationOnClickListener { finish() }
        }
        when (launchIntention) {
            LaunchIntention.EDIT ->  supportActionBar?.setTitle(getString(R.string.edit_entry))
            LaunchIntention.CREATE -> supportActionBar?.setTitle(getString(R.string.create_entry))
        }

        val entry = IntentCompat.getParcelableExtra(intent, KEY_DIARY_ENTRY, DiaryEntry::class.java)
            ?: throw IllegalArgumentException("DiaryEntry can't be null")
        val habit = IntentCompat.getParcelableExtra(intent, KEY_HABIT, Habit::class.java)
            ?: throw IllegalArgumentException("Habit can't be null")

        // This must run before the setup calls below, because setupResetTimer,
        // setupSpendingTypeToggle and setupCommentInput read the view model's current values
        // synchronously.
        viewModel.init(entry, habit, launchIntention)

        // Sends date and time results delivered through the fragment manager to applyDate and
        // applyTime, the same callbacks the pickers are opened with.
        DialogHelper.setDateListener(supportFragmentManager, ::applyDate)
        DialogHelper.setTimeListener(supportFragmentManager, ::applyTime)

        setupClickListeners()
        setupResetTimer()
        setupSpendingTypeToggle()
        val color = habit.color.resolve(this)
        setToggleColor(binding.toggleSpendingType, color)
        tintIcons(color)
        setupSpendingClick()
        setupCommentInput()
        setupInsets()

        collectState()
    }

    /**
     * Each flow gets its own child coroutine so that a collector waiting on one flow does not hold
     * up the others. repeatOnLifecycle cancels them all below STARTED and relaunches them on
     * return, so the views change only while the screen is visible. collectLatest drops a render
     * that is overtaken by a newer value, but uiEvents uses collect so that every event is handled
     * in full.
     */
    private fun collectState() {
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch {
                    viewModel.uiEvents.collect { event -> handleUiEvent(event) }
                }
                launch {
                    viewModel.resetTimer.collectLatest { visible -> setResetTimerVisible(visible) }
                }
                launch {
                    viewModel.spendingText.collectLatest { text ->
                        binding.tvSpendingValue.text = text
                    }
                }
                launch {
                    viewModel.presets.collectLatest { presets -> renderPresets(presets) }
                }
                launch {
                    viewModel.chipVisible.collectLatest { visible ->
                        binding.chipGroupPresets.visibility = if (visible) View.VISIBLE else View.GONE
                    }
                }
                launch {
                    viewModel.entry.collectLatest { entry ->
                        if (entry == null) return@collectLatest
                        binding.tvDate.text = DateFormatter.formatFull(this@ActivityDiaryEntry, entry.date)
                        // The time format follows the device's 12- or 24-hour setting.
                        binding.tvTime.text = android.text.format.DateFormat.getTimeFormat(this@ActivityDiaryEntry).format(entry.date)
                    }
                }
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_diary_entry, menu)
        return true
    }

    /**
     * Delete and save only ask the view model to act; the result arrives later through uiEvents.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_delete) {
            viewModel.delete()
            return true
        }
        if (item.itemId == R.id.action_save) {
            viewModel.save()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Every Saved path sets RESULT_OK before finishing. The branches are tried in order: with
     * reset timer on, the screen finishes at once and shows no ad; otherwise an interstitial that
     * is due finishes the screen after it closes; otherwise a new entry first runs
     * EntryCreatedActions. For example, an edit with reset off and no ad due simply finishes.
     * Message and Error keep the screen open so the user can correct the input.
     */
    private fun handleUiEvent(event: DiaryEntryEvent) {
        when (event) {
            DiaryEntryEvent.Saved -> {
                signalSuccess(binding.root)
                setResult(RESULT_OK)
                val adManager = AdManager.getInstance(this)
                if (viewModel.resetTimer.value) {
                    finish()
                    return
                }
                if (adManager.shouldShowInterstitial()) {
                    adManager.markShown()
                    showInterstitial { finish() }
                    return
                }
                if (viewModel.launchIntention.value == LaunchIntention.CREATE) {
                    EntryCreatedActions.onEntryCreated(this, isPremium())
                    finish()
                    return
                }
                finish()
            }
            is DiaryEntryEvent.Message -> {
                signalFailure(binding.root)
                showMessage(this, event.text)
            }
            is DiaryEntryEvent.Error -> {
                signalFailure(binding.root)
                showToast(this, R.string.error_saving)
            }
        }
    }

    private fun renderPresets(presets: List<AmountPreset>) {
        // Clears the chips before rebuilding, because each emission carries the full list and
        // adding without clearing would duplicate chips.
        binding.chipGroupPresets.removeAllViews()
        presets.forEach { preset -> addPresetChip(preset.label) { onPresetSelected(preset) } }
    }

    private fun onPresetSelected(preset: AmountPreset) {
        // An Add preset sends its amount to updateAmount, and a Set preset sends its amount to
        // setMinutes.
        when (val action = preset.action) {
            is PresetAction.Add -> viewModel.updateAmount(action.amount)
            is PresetAction.Set -> viewModel.setMinutes(action.amount)
        }
    }

    private fun addPresetChip(text: String, onClick: () -> Unit) {
        val chip = LayoutInflater.from(this)
            .inflate(R.layout.item_chip, binding.chipGroupPresets, false) as Chip
        chip.text = text
        chip.setTextColor(ContextCompat.getColor(this, R.color.textPrimary))
        // The keyboard is hidden before the preset is applied, so an open comment field does not
        // stay over the form.
        chip.setOnClickListener { hideKeyboard(it); onClick() }
        binding.chipGroupPresets.addView(chip)
    }

    private fun setupClickListeners() {
        binding.tvDate.setOnClickListener(::onDateClicked)
        binding.tvTime.setOnClickListener(::onTimeClicked)
    }

    private fun onDateClicked(v: View) {
        hideKeyboard(v)
        showDatePicker()
    }

    private fun onTimeClicked(v: View) {
        hideKeyboard(v)
        showTimePicker()
    }

    private fun setupResetTimer() {
        // The switch state is set before the listener is attached, so this initial setChecked does
        // not call back into viewModel.setResetTimer.
        binding.switchResetTimer.isChecked = viewModel.resetTimer.value
        setResetTimerVisible(viewModel.resetTimer.value)
        binding.switchResetTimer.setOnCheckedChangeListener(::onResetTimerToggled)
    }

    private fun onResetTimerToggled(v: CompoundButton, isChecked: Boolean) {
        hideKeyboard(binding.switchResetTimer)
        viewModel.setResetTimer(isChecked)
    }

    private fun setupSpendingClick() {
        binding.tvSpendingValue.setOnClickListener(::onSpendingValueClicked)
    }

    private fun onSpendingValueClicked(v: View) {
        hideKeyboard(v)
        // The spending type decides which dialog opens: a money amount or a number of minutes.
        when (viewModel.spendingType.value) {
            SpendingType.MONEY -> {
                val amount = viewModel.amount.value
                AmountInputDialog(
                    initialValue = amount?.formatAmount(2, useGrouping = false) ?: "",
                    onConfirmed = ::onAmountEntered,
                ).show(this)
            }
            SpendingType.TIME -> {
                val minutes = viewModel.minutes.value
                TimeInputDialog(
                    initialMinutes = minutes,
                    onConfirmed = ::onTimeEntered,
                ).show(this)
            }
        }
    }

    private fun onAmountEntered(text: String) {
        // Commas become dots so that "3,50" parses as 3.5. Text that cannot be parsed reaches
        // updateAmount as null.
        viewModel.updateAmount(text.replace(',', '.').toDoubleOrNull())
    }

    private fun onTimeEntered(minutes: Int) {
        viewModel.setMinutes(minutes)
    }

    private fun setupSpendingTypeToggle() {
        // The initial button is checked before the listener is added, so restoring the state does
        // not call setSpendingType.
        val checkedId = if (viewModel.spendingType.value == SpendingType.TIME) R.id.toggleTime else R.id.toggleMoney
        binding.toggleSpendingType.check(checkedId)
        binding.toggleSpendingType.addOnButtonCheckedListener(::onSpendingTypeChecked)
    }

    private fun onSpendingTypeChecked(group: MaterialButtonToggleGroup, checkedId: Int, isChecked: Boolean) {
        // The toggle group also reports the button that lost its check. Ignoring that call means
        // each switch updates the view model once.
        if (!isChecked) return
        hideKeyboard(binding.toggleSpendingType)
        val type = if (checkedId == R.id.toggleTime) SpendingType.TIME else SpendingType.MONEY
        viewModel.setSpendingType(type)
    }

    private fun setupCommentInput() {
        // The stored comment is filled in before the watcher is attached, so it is not sent back
        // to updateComment.
        binding.etComment.setText(viewModel.comment.value)
        binding.etComment.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                viewModel.updateComment(s?.toString().orEmpty())
                // Each edit may add a line that falls under the keyboard, so the caret is brought
                // back into view.
                scrollToFocusedComment()
            }
        })
    }

    private fun setupInsets() {
        // The original padding is read once. Later inset dispatches then add to this base value
        // rather than piling up on padding they added before.
        val scrollBaseBottom = binding.scrollView.paddingBottom
        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { _, insets ->
            val imeBottom = insets.getInsets(
                WindowInsetsCompat.Type.ime() or WindowInsetsCompat.Type.systemBars()
            ).bottom
            scrollBottomInset = imeBottom
            binding.scrollView.updatePadding(bottom = scrollBaseBottom + imeBottom)
            scrollToFocusedComment()
            // The insets are returned unchanged so that child views still receive them.
            insets
        }
        // Asks for an inset pass so the padding is right before the keyboard first appears.
        ViewCompat.requestApplyInsets(binding.root)
    }

    // Keeps the caret line of the focused comment visible above the bottom inset.
    private fun scrollToFocusedComment() {
        val editText = binding.etComment
        if (!editText.hasFocus()) return
        val scrollView = binding.scrollView
        // Posted so that it runs after the pending layout pass; until then the text layout may not
        // hold the latest text, and it is null before the first layout.
        editText.post {
            val layout = editText.layout ?: return@post
            // selectionEnd is -1 when there is no selection, so it is raised to 0.
            val cursorOffset = editText.selectionEnd.coerceAtLeast(0)
            val line = layout.getLineForOffset(cursorOffset)
            val caretY = editText.totalPaddingTop + layout.getLineBottom(line)
            val lineHeight = layout.getLineBottom(line) - layout.getLineTop(line)
            val rect = Rect(0, caretY, editText.width, caretY)
            scrollView.offsetDescendantRectToMyCoords(editText, rect)
            // This is the bottom of the visible area, in scroll content coordinates. For example,
            // with scrollY 200, height 1000 and inset 300, it is 200 + 700 = 900.
            val viewport = scrollView.scrollY + (scrollView.height - scrollBottomInset)
            // The gap to close, plus one line of margin. With the caret line bottom at 950 and a
            // line height of 40, delta is 950 − 900 + 40 = 90, so the view scrolls down 90 px. A
            // delta of zero or less means no scroll.
            val delta = rect.top - viewport + lineHeight
            if (delta > 0) scrollView.scrollBy(0, delta)
        }
    }

    private fun setResetTimerVisible(visible: Boolean) {
        binding.resetTimerRow.visibility = if (visible) View.VISIBLE else View.GONE
    }

    private fun tintIcons(color: Int) {
        val iconTint = ColorStateList.valueOf(color)
        // The icon background uses the habit color at alpha 38 of 255, a faint tint behind the
        // fully colored icon.
        val bgTint = ColorStateList.valueOf(ColorUtils.setAlphaComponent(color, 38))
        listOf(binding.iconDate, binding.iconTime, binding.iconAmount).forEach { iv ->
            ImageViewCompat.setImageTintList(iv, iconTint)
            ViewCompat.setBackgroundTintList(iv, bgTint)
        }
    }

    private fun showDatePicker() {
        // If the view model has no habit or entry yet, the tap does nothing.
        val habit = viewModel.habit.value ?: return
        val entry = viewModel.entry.value ?: return
        DialogHelper.showDatePicker(
            fragmentManager = supportFragmentManager,
            initialTimestamp = entry.date,
            minTimestamp = DialogHelper.minSelectableDate(habit.periodMillis()),
            onDateSelected = ::applyDate,
        )
    }

    private fun showTimePicker() {
        val entry = viewModel.entry.value ?: return
        DialogHelper.showTimePicker(
            fragmentManager = supportFragmentManager,
            context = this,
            initialTimestamp = entry.date,
            onTimeSelected = ::applyTime,
        )
    }

    /**
     * month1 is 1-based, while Calendar.MONTH is 0-based, hence the -1. The hour and minute of the
     * current timestamp are kept, and seconds and milliseconds are zeroed.
     */
    private fun applyDate(year: Int, month1: Int, day: Int) {
        val current = viewModel.entry.value?.date ?: return
        val cal = Calendar.getInstance().apply {
            timeInMillis = current
            set(Calendar.YEAR, year)
            set(Calendar.MONTH, month1 - 1)
            set(Calendar.DAY_OF_MONTH, day)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }
        saveTimestamp(cal.timeInMillis)
    }

    /**
     * Keeps the current date and replaces only the time of day. A time later today that is still
     * in the future is rejected by saveTimestamp.
     */
    private fun applyTime(hour: Int, minute: Int) {
        val current = viewModel.entry.value?.date ?: return
        val cal = Calendar.getInstance().apply {
            timeInMillis = current
            set(Calendar.HOUR_OF_DAY, hour)
            set(Calendar.MINUTE, minute)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }
        saveTimestamp(cal.timeInMillis)
    }

    private fun saveTimestamp(timestamp: Long) {
        // Future timestamps are refused with a toast, and the entry keeps its old date.
        if (timestamp > System.currentTimeMillis()) {
            showToast(this, R.string.error_future_date)
            return
        }
        // With no habit the period is 0, which is passed to minSelectableDate.
        val periodMillis = viewModel.habit.value?.periodMillis() ?: 0L
        // Timestamps before the first day the date picker offers are raised to it.
        viewModel.updateDate(timestamp.coerceAtLeast(DialogHelper.minSelectableDate(periodMillis)))
    }

    companion object {
        /**
         * These keys are private, so the extras onCreate needs are only set through launchCreate
         * and launchEdit.
         */
        private const val KEY_INTENTION = "launchIntention"
        private const val KEY_DIARY_ENTRY = "itemIdExtra"
        private const val KEY_HABIT = "habitItem"

        /**
         * Starts the screen in create mode. The entry and habit are passed as parcelable extras
         * and read back in onCreate.
         */
        fun launchCreate(context: Context, item: DiaryEntry, habit: Habit) {
            Intent(context, ActivityDiaryEntry::class.java).apply {
                putExtra(KEY_INTENTION, "CREATE")
                putExtra(KEY_DIARY_ENTRY, item)
                putExtra(KEY_HABIT, habit)
            }.also { context.startActivity(it) }
        }

        /**
         * Same as launchCreate, but in edit mode, which changes the toolbar title and skips
         * EntryCreatedActions after saving.
         */
        fun launchEdit(context: Context, item: DiaryEntry, habit: Habit) {
            Intent(context, ActivityDiaryEntry::class.java).apply {
                putExtra(KEY_INTENTION, "EDIT")
                putExtra(KEY_DIARY_ENTRY, item)
                putExtra(KEY_HABIT, habit)
            }.also { context.startActivity(it) }
        }
    }
}

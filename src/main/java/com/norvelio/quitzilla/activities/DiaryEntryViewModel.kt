/*
 * Backs the screen that creates or edits one diary entry of a habit. init loads the entry and the
 * habit once and splits the stored amounts into editable state: a money amount or a number of
 * minutes, the reset flag and the comment. Derived flows format the amount and offer preset chips
 * for the current spending type. save checks the amount and writes a copy of the entry that keeps
 * only the chosen type's value. save and delete report their outcome as one-off events through a
 * buffered channel that is read as a flow.
 */
package com.norvelio.quitzilla.activities

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.norvelio.quitzilla.R
import com.norvelio.quitzilla.core.App
import com.norvelio.quitzilla.enums.SpendingType
import extensions.formatMoney
import formatting.DurationFormatter
import helpers.formatAmount
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import model.DiaryEntry
import model.Habit
import preferences.AppPreferences

/**
 * With CREATE the spending type comes from the habit; with EDIT it is inferred from the stored
 * amounts.
 */
enum class LaunchIntention { CREATE, EDIT }

/**
 * One-off results for the screen: Saved after a write or delete succeeded, Message for refused
 * input, and Error carrying the failure.
 */
sealed interface DiaryEntryEvent {
    data object Saved : DiaryEntryEvent
    data class Message(val text: String) : DiaryEntryEvent
    data class Error(val cause: Throwable) : DiaryEntryEvent
}

/** A chip that fills in the amount: money is set to [PresetAction.Add.amount], time to [PresetAction.Set.amount] minutes. */
class AmountPreset(val label: String, val action: PresetAction)

sealed interface PresetAction {
    data class Add(val amount: Double?) : PresetAction
    data class Set(val amount: Int) : PresetAction
}

/** The diary entry being created or edited; it is stored on [save] and removed on [delete]. */
class DiaryEntryViewModel(app: Application) : AndroidViewModel(app) {
    /**
     * A channel rather than a state flow, so each event reaches one collector once. BUFFERED lets
     * trySend queue events while nothing is collecting.
     */
    private val events = Channel<DiaryEntryEvent>(Channel.BUFFERED)
    val uiEvents = events.receiveAsFlow()

    private val _entry = MutableStateFlow<DiaryEntry?>(null)
    val entry: StateFlow<DiaryEntry?> = _entry.asStateFlow()
    private val _habit = MutableStateFlow<Habit?>(null)
    val habit: StateFlow<Habit?> = _habit.asStateFlow()
    private val _launchIntention = MutableStateFlow(LaunchIntention.CREATE)
    val launchIntention: StateFlow<LaunchIntention> = _launchIntention.asStateFlow()
    private val _spendingType = MutableStateFlow(SpendingType.MONEY)
    val spendingType: StateFlow<SpendingType> = _spendingType.asStateFlow()
    /**
     * Null means no amount has been entered yet, and spendingText then shows the hint.
     */
    private val _amount = MutableStateFlow<Double?>(null)
    val amount: StateFlow<Double?> = _amount.asStateFlow()
    private val _minutes = MutableStateFlow(0)
    val minutes: StateFlow<Int> = _minutes.asStateFlow()
    private val _resetTimer = MutableStateFlow(false)
    val resetTimer: StateFlow<Boolean> = _resetTimer.asStateFlow()
    private val _comment = MutableStateFlow("")
    val comment: StateFlow<String> = _comment.asStateFlow()

    /**
     * Recomputed whenever the type, the amount or the minutes change. Eagerly keeps the value
     * current before the screen collects it. For example, 90 minutes become 5,400,000 ms for
     * DurationFormatter.
     */
    val spendingText: StateFlow<String> = combine(_spendingType, _amount, _minutes) { type, money, mins ->
        when (type) {
            SpendingType.MONEY -> money?.let { formatMoney(it, AppPreferences.currency) }
                ?: app.getString(R.string.hint_enter_amount)
            SpendingType.TIME -> DurationFormatter.format(mins * MINUTE)
        }
    }.stateIn(viewModelScope, SharingStarted.Eagerly, "")

    /**
     * The chips follow the type: four money amounts, or four durations from 15 minutes to 2 hours.
     */
    val presets: StateFlow<List<AmountPreset>> = _spendingType.map { type ->
        when (type) {
            SpendingType.MONEY -> MONEY_PRESETS.map { AmountPreset(it.formatAmount(2), PresetAction.Add(it)) }
            SpendingType.TIME -> TIME_PRESETS.map { AmountPreset(DurationFormatter.format(it * MINUTE), PresetAction.Set(it)) }
        }
    }.stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    /**
     * Both preset lists are non-empty, so this turns true once presets holds its first mapped
     * value. Until then, the initial false hides the chips.
     */
    val chipVisible: StateFlow<Boolean> = presets.map { it.isNotEmpty() }
        .stateIn(viewModelScope, SharingStarted.Eagerly, false)

    /** Takes the entry once; a recreated screen keeps the edits made so far. */
    fun init(entry: DiaryEntry, habit: Habit, intention: LaunchIntention) {
        // Any later call is ignored once an entry is held.
        if (_entry.value != null) return
        _entry.value = entry
        _habit.value = habit
        _launchIntention.value = intention
        _spendingType.value = when {
            intention == LaunchIntention.CREATE -> habit.valueType
            // For an edit, an entry with time but no money counts as TIME. Anything else,
            // including an entry with neither, counts as MONEY.
            entry.timeSpent > 0 && entry.moneySpent == 0.0 -> SpendingType.TIME
            else -> SpendingType.MONEY
        }
        // A stored amount of 0 becomes null, so the field shows the hint instead of zero.
        _amount.value = entry.moneySpent.takeIf { it > 0 }
        // Stored milliseconds become whole minutes, rounded down: 150,000 ms gives 2.
        _minutes.value = (entry.timeSpent / MINUTE).toInt()
        _resetTimer.value = entry.isReset
        _comment.value = entry.comment.orEmpty()
    }

    /** Null is text that is no number: it is refused and the amount stays. */
    fun updateAmount(value: Double?) {
        if (value == null) {
            events.trySend(DiaryEntryEvent.Message(getApplication<Application>().getString(R.string.entry_amount_required)))
            return
        }
        _amount.value = value
    }

    fun setMinutes(value: Int) { _minutes.value = value }
    fun setResetTimer(value: Boolean) { _resetTimer.value = value }
    fun setSpendingType(type: SpendingType) { _spendingType.value = type }
    fun updateComment(text: String) { _comment.value = text }
    /**
     * Keeps the rest of the entry unchanged. Before init there is no entry, and nothing changes.
     */
    fun updateDate(timestamp: Long) { _entry.value = _entry.value?.copy(timestamp = timestamp) }

    /** Stores the entry; an entry without an amount (or without time) is refused with its message. */
    fun save() {
        val current = _entry.value ?: return
        val type = _spendingType.value
        val money = _amount.value
        // Only a null amount blocks a money entry, so an amount of zero passes. A time entry needs
        // at least one minute.
        if ((type == SpendingType.MONEY && money == null) || (type == SpendingType.TIME && _minutes.value <= 0)) {
            events.trySend(DiaryEntryEvent.Message(getApplication<Application>().getString(R.string.entry_amount_required)))
            return
        }
        // Only the chosen type keeps its value and the other is stored as zero, so switching type
        // drops what was entered for the other one. A blank comment is stored as null.
        val saved = current.copy(
            moneySpent = if (type == SpendingType.MONEY) money ?: 0.0 else 0.0,
            timeSpent = if (type == SpendingType.TIME) _minutes.value * MINUTE else 0L,
            isReset = _resetTimer.value,
            comment = _comment.value.ifBlank { null },
        )
        viewModelScope.launch {
            // runCatching turns an exception from the repository into an Error event instead of
            // letting it end the coroutine.
            runCatching { App.repository.saveDiaryEntry(saved) }
                .onSuccess { events.send(DiaryEntryEvent.Saved) }
                .onFailure { events.send(DiaryEntryEvent.Error(it)) }
        }
    }

    fun delete() {
        val current = _entry.value ?: return
        viewModelScope.launch {
            // An entry with id 0 was never stored, so nothing is deleted. Saved is still sent, so
            // the screen reacts as it would to a real delete.
            runCatching { if (current.id != 0L) App.repository.deleteDiaryEntry(current) }
                .onSuccess { events.send(DiaryEntryEvent.Saved) }
                .onFailure { events.send(DiaryEntryEvent.Error(it)) }
        }
    }

    private companion object {
        /**
         * Milliseconds in one minute, used to convert between the stored timeSpent and the minutes
         * being edited.
         */
        const val MINUTE = 60_000L
        val MONEY_PRESETS = listOf(1.0, 5.0, 10.0, 20.0)
        val TIME_PRESETS = listOf(15, 30, 60, 120)
    }
}

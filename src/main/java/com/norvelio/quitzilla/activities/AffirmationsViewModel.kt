/*
 * Holds the affirmations of one habit as a StateFlow. setHabit selects the habit and loads its
 * list. add, update and delete each run a repository write and then reload the whole list, so the
 * flow shows what was stored rather than a local edit. Nothing loads until a habit is set.
 */
package com.norvelio.quitzilla.activities

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.norvelio.quitzilla.core.App
import entity.Affirmation
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import model.Habit

/** The affirmations of one habit, in their list order; each change is saved, then read back. */
class AffirmationsViewModel : ViewModel() {

    private var habitId: Long? = null
    private val _affirmations = MutableStateFlow<List<Affirmation>>(emptyList())
    val affirmations: StateFlow<List<Affirmation>> = _affirmations.asStateFlow()

    fun setHabit(habit: Habit) {
        // Setting the same habit again does nothing, so a recreated screen does not reload the
        // list.
        if (habitId == habit.id) return
        habitId = habit.id
        viewModelScope.launch { reload() }
    }

    /** A new affirmation goes to the end of the list. */
    fun add(text: String) {
        val id = habitId ?: return
        // listPosition is the current list size. With three affirmations at positions 0, 1 and 2,
        // the new one gets 3.
        change { App.repository().saveAffirmation(Affirmation(habitId = id, text = text, listPosition = _affirmations.value.size)) }
    }

    fun update(affirmation: Affirmation) = change { App.repository().saveAffirmation(affirmation) }

    fun delete(id: Long) = change { App.repository().deleteAffirmation(id) }

    /**
     * The write and the reload run in one coroutine, so the reload starts only after the write has
     * finished.
     */
    private fun change(write: suspend () -> Unit) {
        viewModelScope.launch {
            write()
            reload()
        }
    }

    private suspend fun reload() {
        // Leaves the flow untouched when no habit is set.
        _affirmations.value = App.repository().getAffirmations(habitId ?: return)
    }
}

/*
 * Shows a habit's diary from DiaryViewModel's state as one scrolling list, with a date header for
 * each day and a line for each of that day's entries beneath it. The view model reads the entries
 * again each time the screen resumes, so changes made elsewhere show up on return. Tapping a
 * header passes that day's LocalDate to onDateClick. Tapping an entry line passes the entry to
 * onEntryClick. entryLine builds each entry's text from its non-empty parts.
 */
package com.norvelio.quitzilla.activities

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.LifecycleResumeEffect
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.norvelio.quitzilla.R
import extensions.formatMoney
import formatting.DateFormatter
import formatting.DurationFormatter
import model.DiaryEntry
import preferences.AppPreferences
import utils.toEpochMillis
import java.text.DateFormat
import java.time.LocalDate

/** The habit's diary: every day since the quit day, newest first, each with its entries. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DiaryScreenLayout(
    viewModel: DiaryViewModel,
    onBack: () -> Unit,
    onDateClick: (LocalDate) -> Unit,
    onEntryClick: (DiaryEntry) -> Unit,
) {
    // Collection pauses while the lifecycle is below STARTED, so the screen gets no state updates
    // while it is in the background.
    val state by viewModel.state.collectAsStateWithLifecycle()
    // Entries saved or deleted on the entry screen show when the diary comes back.
    LifecycleResumeEffect(viewModel) {
        // This also runs on the first resume, where refresh returns at once if load has not yet
        // supplied a habit.
        viewModel.refresh()
        // LifecycleResumeEffect requires the block to end with onPauseOrDispose; there is nothing
        // to undo on pause.
        onPauseOrDispose { }
    }
    val context = LocalContext.current
    // The title shows diary_title until a habit is loaded.
    Scaffold(topBar = {
        TopAppBar(
            title = { Text(state.habit?.name ?: stringResource(R.string.diary_title)) },
            navigationIcon = {
                IconButton(onClick = onBack) { Icon(painterResource(R.drawable.ic_arrow_back), stringResource(R.string.diary_back)) }
            },
        )
    }) { padding ->
        if (state.days.isEmpty()) return@Scaffold
        // The initial index is used only when the state is first created. Because of the early
        // return above, that happens on the first non-empty load. A later change to targetIndex
        // does not scroll the list.
        val listState = rememberLazyListState(state.targetIndex)
        LazyColumn(Modifier.fillMaxSize().padding(padding), listState) {
            // Each date appears once in days, so its epoch day is a stable, unique key.
            items(state.days, key = { it.date.toEpochDay() }) { day ->
                Column(Modifier.fillMaxWidth()) {
                    Text(
                        DateFormatter.formatFull(context, day.date.toEpochMillis()),
                        Modifier.fillMaxWidth().clickable { onDateClick(day.date) }.padding(16.dp),
                        style = MaterialTheme.typography.titleSmall,
                    )
                    // The view model has already sorted these entries by timestamp.
                    day.entries.forEach { entry ->
                        Text(
                            entryLine(context, entry),
                            Modifier.fillMaxWidth().clickable { onEntryClick(entry) }
                                .padding(start = 32.dp, end = 16.dp, bottom = 12.dp),
                        )
                    }
                    // Each day's block, including a day with no entries, ends with a divider.
                    HorizontalDivider()
                }
            }
        }
    }
}

/**
 * The time of day is always shown. Money and time appear only when above zero, the reset label
 * only for a reset, and the comment only when it is not blank. An entry with money 5, no time, no
 * reset and comment "x" gives three parts: time · money · x.
 */
private fun entryLine(context: android.content.Context, entry: DiaryEntry): String = listOfNotNull(
    DateFormat.getTimeInstance(DateFormat.SHORT).format(entry.timestamp),
    formatMoney(entry.moneySpent, AppPreferences.currency).takeIf { entry.moneySpent > 0 },
    DurationFormatter.format(entry.timeSpent).takeIf { entry.timeSpent > 0 },
    context.getString(R.string.diary_reset).takeIf { entry.isReset },
    entry.comment?.takeIf { it.isNotBlank() },
).joinToString(" · ")

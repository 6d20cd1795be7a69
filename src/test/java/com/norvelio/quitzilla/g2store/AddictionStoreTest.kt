/*
 * Exercises the provider-backed store for addictions. Inserting one writes its trophies and
 * schedules progress alarms, a spending event moves the quit date, and updates take effect in
 * place. Deleting removes the row together with its notes, rewards, investments, spendings,
 * trophies and alarms. progressAlarms counts scheduled alarms whose intent carries the progress
 * notification action, and all() reads every stored addiction through the content provider; a
 * second test checks that the daily quote is stable across two calls.
 */
package com.norvelio.quitzilla.g2store

import android.app.AlarmManager
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import app.addiction.Addiction
import app.addiction.Investment
import app.addiction.Note
import app.addiction.Reward
import app.addiction.Spending
import app.addiction.Trophy
import app.helpers.QuoteProvider
import contract.AddictionContract
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.Calendar

/** An addiction's life in the Provider's store: its trophies, alarms, quit date and linked records. */
@RunWith(RobolectricTestRunner::class)
class AddictionStoreTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    private fun progressAlarms() = shadowOf(context.getSystemService(AlarmManager::class.java)).scheduledAlarms
        .count { shadowOf(it.operation).savedIntent.action == "com.norvelio.quitzilla.app.NOTIFICATION_PROGRESS" }

    private fun all() = context.contentResolver.query(AddictionContract.CONTENT_URI, null, null, null, null)!!
        .use { Addiction.AddictionTable.readAll(it).orEmpty() }

    @Test
    fun insertUpdateQuitDateAndDeleteWithItsRecords() {
        // The quit date is set one hour in the past.
        val quit = System.currentTimeMillis() - 3_600_000
        val id = Addiction.AddictionTable.insertAddiction(context, Addiction().apply { name = "Smoking"; quitDate = quit })
        val end = System.currentTimeMillis() + 5000 // the trophies are written off the main thread
        // Polls every 10 ms until 11 trophies exist or 5 seconds pass; the assertion below then
        // reports any shortfall.
        while ((Trophy.TrophyStore.listByAddiction(context, id)?.size ?: 0) < 11 && System.currentTimeMillis() < end) Thread.sleep(10)
        assertEquals(11, Trophy.TrophyStore.listByAddiction(context, id).size)
        // The insert also leaves 11 progress alarms scheduled.
        assertEquals(11, progressAlarms())
        assertEquals(quit, Addiction.AddictionTable.getQuitDate(context, id))

        val event = Spending.create(id, Calendar.getInstance())
        Spending.SpendingStore.insert(context, event)
        // A new spending event becomes the quit date, replacing the one set at insert.
        assertEquals(event.timestamp, Addiction.AddictionTable.getQuitDate(context, id))

        Addiction.AddictionTable.updateAddiction(context, all()[0].apply { name = "Cigarettes" })
        assertEquals(listOf("Cigarettes"), all().map { it.name })
        // The update kept a single row.
        assertEquals(1, Addiction.AddictionTable.count(context))

        Note.NoteTable.insertNote(context, Note().apply { addictionId = id; text = "health" })
        Reward.RewardTable.insertReward(context, Reward("book", 10.0, id))
        Investment.InvestmentTable.insertInvestment(context, Investment().apply { addictionId = id; name = "run" })
        // Deleting the addiction takes its linked records and its alarms with it, as the checks
        // below show.
        Addiction.AddictionTable.deleteAddiction(context, id)
        assertTrue(all().isEmpty())
        assertEquals(0, progressAlarms())
        assertNull(Spending.SpendingStore.getLatest(context, id))
        assertNull(Reward.RewardTable.getRewardsByAddiction(context, id))
        assertEquals(0, Investment.InvestmentTable.countActive(context, id))
        assertTrue(Trophy.TrophyStore.listByAddiction(context, id).isNullOrEmpty())
        assertEquals(0, context.contentResolver.query(contract.NoteContract.CONTENT_URI, null, null, null, null)!!.use { it.count })
    }

    @Test
    fun theDailyQuoteStaysTheSameForTheDay() {
        // Two calls in a row return the same quote contents.
        assertEquals(QuoteProvider.getDailyQuote(context).toList(), QuoteProvider.getDailyQuote(context).toList())
    }
}

/*
 * Runs the note, reward, investment and trophy stores under Robolectric. Each test writes through
 * a store's static helpers and reads back through the helpers or straight through the
 * ContentResolver, so both the helpers' queries and the provider's URI handling are checked. Tests
 * that index a read result rely on rows coming back in insertion order.
 */
package com.norvelio.quitzilla.g2store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.List;

import app.addiction.Investment;
import app.addiction.Note;
import app.addiction.Reward;
import app.addiction.Trophy;
import contract.NoteContract;
import contract.RewardContract;

/** The G2 stores, each through the ContentResolver and the Provider that the manifest registers. */
@RunWith(RobolectricTestRunner.class)
public class G2StoreTest {
    private Context context;

    @Before
    public void setUp() {
        // Robolectric gives each test a fresh application, so every store starts empty.
        context = ApplicationProvider.getApplicationContext();
    }

    private List<Note> notes() {
        // With no projection, selection or sort order, every note row comes back in the provider's
        // order, which the tests take as insertion order.
        Cursor cursor = context.getContentResolver().query(NoteContract.CONTENT_URI, null, null, null, null);
        List<Note> notes = Note.NoteTable.readAll(cursor);
        cursor.close();
        return notes;
    }

    private Note note(long addictionId, String text) {
        Note note = new Note();
        note.setAddictionId(addictionId);
        note.setText(text);
        return note;
    }

    @Test
    public void notesAreInsertedUpdatedReadAndDeletedInTheProvidersOwnFile() {
        // Two notes go to addiction 1 and one to addiction 2, so the later delete by addiction id
        // can be seen to spare addiction 2.
        Note.NoteTable.insertNote(context, note(1, "health"));
        Note.NoteTable.insertNote(context, note(1, "money"));
        Note.NoteTable.insertNote(context, note(2, "family"));
        assertEquals(3, notes().size());
        // The writes land in the provider's own database file, and no file under the other name
        // appears.
        assertTrue(context.getDatabasePath("quitzilla_provider.db").exists());
        assertFalse(context.getDatabasePath("quitzilla.db").exists());

        Note first = notes().get(0);
        first.setText("my health");
        Note.NoteTable.updateNote(context, first);
        assertEquals("my health", notes().get(0).getText());
        // The second note is unchanged, so the update reached only the first note's row.
        assertEquals("money", notes().get(1).getText());

        Note.NoteTable.deleteById(context, first.getId());
        assertEquals(2, notes().size());
        // Trace: the delete by id left addiction 1 with only 'money'; deleting addiction 1 removes
        // it and leaves 'family'.
        Note.NoteTable.deleteByAddictionId(context, 1);
        List<Note> left = notes();
        assertEquals(1, left.size());
        assertEquals("family", left.get(0).getText());
    }

    @Test
    public void aRowUriWithNoSelectionReadsUpdatesAndDeletesOnlyItsRow() {
        Note.NoteTable.insertNote(context, note(1, "health"));
        Note.NoteTable.insertNote(context, note(1, "money"));
        // The second note's id appended to the table URI addresses just that row.
        Uri row = Uri.withAppendedPath(NoteContract.CONTENT_URI, String.valueOf(notes().get(1).getId()));
        Cursor cursor = context.getContentResolver().query(row, null, null, null, null);
        assertEquals(1, cursor.getCount());
        cursor.close();
        ContentValues values = new ContentValues();
        // The raw column name is needed here, since this update goes through the resolver and not
        // through NoteTable.
        values.put("tv_text", "savings");
        // update and delete return the number of changed rows. A result of 1, with the first note
        // still intact, shows that the row URI alone limits them to its own row.
        assertEquals(1, context.getContentResolver().update(row, values, null, null));
        assertEquals("health", notes().get(0).getText());
        assertEquals("savings", notes().get(1).getText());
        assertEquals(1, context.getContentResolver().delete(row, null, null));
        assertEquals("health", notes().get(0).getText());
        assertEquals(1, notes().size());
    }

    @Test
    public void rewardsKeepPurchaseAndCountOnlyTheActiveOnes() {
        // An addiction with no rewards yields null, not an empty list.
        assertNull(Reward.RewardTable.getRewardsByAddiction(context, 5));
        Reward.RewardTable.insertReward(context, new Reward("book", 12.5, 5));
        Reward.RewardTable.insertReward(context, new Reward("trip", 300, 5));
        List<Reward> rewards = Reward.RewardTable.getRewardsByAddiction(context, 5);
        assertEquals(2, rewards.size());
        assertEquals(12.5, rewards.get(0).getPrice(), 0.001);

        Reward trip = rewards.get(1);
        // The trip is purchased and deleted at once, so it drops out of countActive and leaves
        // only the book's 1. It is still listed, with its purchased flag kept.
        trip.setPurchased(true);
        trip.setDeleted(true);
        Reward.RewardTable.updateReward(context, trip);
        assertEquals(1, Reward.RewardTable.countActive(context, 5));
        assertTrue(Reward.RewardTable.getRewardsByAddiction(context, 5).get(1).isPurchased());

        // After one delete by id and the rest by addiction, the raw provider query finds no reward
        // rows.
        Reward.RewardTable.deleteById(context, rewards.get(0).getId());
        Reward.RewardTable.deleteByAddictionId(context, 5);
        Cursor cursor = context.getContentResolver().query(RewardContract.CONTENT_URI, null, null, null, null);
        assertEquals(0, cursor.getCount());
        cursor.close();
    }

    @Test
    public void investmentsSumTheirTotalsPerAddiction() {
        for (long total : new long[]{30, 45}) {
            Investment investment = new Investment();
            investment.setName("reading");
            investment.setAddictionId(7);
            investment.setTotalInvestments(total);
            Investment.InvestmentTable.insertInvestment(context, investment);
        }
        // Addiction 7 sums 30 + 45 to 75; addiction 8, which has none, sums to 0.
        assertEquals(75, Investment.InvestmentTable.sumTotalInvestments(context, 7));
        assertEquals(0, Investment.InvestmentTable.sumTotalInvestments(context, 8));
        assertEquals(2, Investment.InvestmentTable.countActive(context, 7));

        Investment.InvestmentTable.deleteByAddictionId(context, 7);
        assertEquals(0, Investment.InvestmentTable.countActive(context, 7));
    }

    @Test
    public void anAddictionGetsElevenTrophiesOfWhichOnlyTheDecisionIsAchieved() throws Exception {
        // initTrophies finishes asynchronously, so the loop polls until 11 trophies are listed. It
        // runs up to 100 rounds of a 20 ms sleep and a main-looper drain, about two seconds.
        Trophy.TrophyStore.initTrophies(context, 3);
        List<Trophy> trophies = null;
        for (int i = 0; i < 100 && (trophies == null || trophies.size() < 11); i++) {
            Thread.sleep(20);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            trophies = Trophy.TrophyStore.listByAddiction(context, 3);
        }
        assertEquals(11, trophies.size());
        int achieved = 0;
        for (Trophy trophy : trophies) {
            if (trophy.isAchieved()) achieved++;
        }
        assertEquals(1, achieved);
        assertTrue(trophies.get(0).isAchieved());

        // Unlocking with 2 for addiction 3 shows as achieved on the list's second entry, at index
        // 1.
        Trophy.TrophyStore.unlockTrophy(context, 2, 3);
        assertTrue(Trophy.TrophyStore.listByAddiction(context, 3).get(1).isAchieved());
        Trophy.TrophyStore.deleteByAddiction(context, 3);
        // Once all are deleted, listing gives null, like the empty reward lookup.
        assertNull(Trophy.TrophyStore.listByAddiction(context, 3));
    }
}

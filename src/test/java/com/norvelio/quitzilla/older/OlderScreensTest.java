/*
 * Robolectric tests for the PIN screen and the reason editor, each started through its Launcher
 * from a plain AppCompatActivity host whose next started intent builds the screen under test. The
 * PIN test sets a PIN by tapping digit buttons and then checks that a wrong entry is refused and
 * the right one accepted. The reason test adds a note and then edits it, reading the stored notes
 * back through the content provider. Premium state is set by feeding BillingManager a built
 * CustomerInfo and is set back to free after each test.
 */
package com.norvelio.quitzilla.older;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.norvelio.quitzilla.R;
import com.norvelio.quitzilla.activities.PinCodeActivity;
import com.norvelio.quitzilla.activities.ReasonEditActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;

import app.addiction.Note;
import billing.BillingManager;
import com.revenuecat.purchases.CustomerInfo;
import com.revenuecat.purchases.EntitlementInfo;
import com.revenuecat.purchases.EntitlementInfos;
import com.revenuecat.purchases.PeriodType;
import contract.NoteContract;
import utils.AddictionTimer;

/** The older screens, each started with the intent its own Launcher builds. */
@RunWith(RobolectricTestRunner.class)
public class OlderScreensTest {
    /**
     * A new host for each test, made in setUp, so intents started in one test are never read in
     * another.
     */
    private AppCompatActivity host;

    @Before
    public void setUp() {
        host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    /** Paid: the ads' once-in-three-minutes state lives in AdManager's singleton and would outlast this test. */
    private static void setPremium(boolean premium) {
        // Premium is a map with one active "premium" entitlement; free is an empty map.
        BillingManager.updateCustomerInfo(new CustomerInfo(new EntitlementInfos(premium
                ? Collections.singletonMap("premium", new EntitlementInfo("premium", true, PeriodType.NORMAL))
                : Collections.<String, EntitlementInfo>emptyMap())));
    }

    @After
    public void tearDown() {
        // Puts billing back to free, so premium set by a test does not carry into the next one.
        setPremium(false);
    }

    /**
     * Clicks the views in the given order, as a user tapping buttons would.
     */
    private static void tap(Activity activity, int... ids) {
        for (int id : ids) activity.findViewById(id).performClick();
    }

    private PinCodeActivity startPin(int reason) {
        // The Launcher starts the PIN screen for a result with request code 111; that intent
        // builds the screen.
        PinCodeActivity.Launcher.start(host, reason);
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(111, started.requestCode);
        return Robolectric.buildActivity(PinCodeActivity.class, started.intent).setup().get();
    }

    @Test
    public void pinIsSetThenOnlyTheRightOneIsAccepted() {
        // Started with 51, the screen stores what is entered; started with 52, as below, it checks
        // the entry against the stored PIN.
        PinCodeActivity set = startPin(51);
        // Five digits are tapped but the stored PIN is "1234", so the fifth tap is dropped and a
        // PIN holds four digits.
        tap(set, R.id.num_1_btn, R.id.num_2_btn, R.id.num_3_btn, R.id.num_4_btn, R.id.num_5_btn, R.id.savePincode_fab);
        assertEquals("1234", new AddictionTimer(set).getPin());
        assertEquals(Activity.RESULT_OK, shadowOf(set).getResultCode());
        assertTrue(set.isFinishing());

        PinCodeActivity check = startPin(52);
        View wrongMark = check.findViewById(R.id.wrongPinCodeIcon_iv);
        // 1, 2, 4, 3 is wrong: the mark shows, the result stays cancelled and the screen stays
        // open.
        tap(check, R.id.num_1_btn, R.id.num_2_btn, R.id.num_4_btn, R.id.num_3_btn, R.id.savePincode_fab);
        assertEquals(View.VISIBLE, wrongMark.getVisibility());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(check).getResultCode());
        assertFalse(check.isFinishing());
        // Two deletes remove 3 and 4, leaving "12", and the wrong mark hides again.
        tap(check, R.id.delete_btn, R.id.delete_btn);
        assertEquals(View.GONE, wrongMark.getVisibility());
        // "12" plus 3 and 4 makes "1234", the stored PIN, so the screen finishes with RESULT_OK.
        tap(check, R.id.num_3_btn, R.id.num_4_btn, R.id.savePincode_fab);
        assertEquals(Activity.RESULT_OK, shadowOf(check).getResultCode());
        assertTrue(check.isFinishing());
    }

    private List<Note> notes() {
        Cursor cursor = host.getContentResolver().query(NoteContract.CONTENT_URI, null, null, null, null);
        // readAll gives null, not an empty list, when there are no notes, as the check after the
        // empty save shows; the cursor is closed after reading.
        List<Note> notes = Note.NoteTable.readAll(cursor);
        cursor.close();
        return notes;
    }

    private ReasonEditActivity startedReasonEdit() {
        // Consumes the host's next started intent, so it must follow a startAdd or startEdit call.
        return Robolectric.buildActivity(ReasonEditActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
    }

    private static void save(ReasonEditActivity screen, String text) {
        ((EditText) screen.findViewById(R.id.et_text)).setText(text);
        shadowOf(screen).clickMenuItem(R.id.menu_popup_save);
    }

    @Test
    public void reasonIsAddedAndEditedButNeverEmpty() {
        setPremium(true);
        // The 7 is the addiction id the reason is saved under, checked back on the stored note.
        ReasonEditActivity.Launcher.startAdd(host, 7);
        ReasonEditActivity add = startedReasonEdit();
        // An empty text is refused with a toast, the screen stays open, and nothing is stored.
        save(add, "");
        assertEquals(host.getString(R.string.errorMassage_editText_validation), ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
        assertEquals(null, notes());
        save(add, "health");
        assertTrue(add.isFinishing());
        Note added = notes().get(0);
        assertEquals(7, added.getAddictionId());
        assertEquals("health", added.getText());

        // The edit screen gets the stored note and shows its text before anything is typed.
        ReasonEditActivity.Launcher.startEdit(host, added, 7);
        ReasonEditActivity edit = startedReasonEdit();
        assertEquals("health", ((EditText) edit.findViewById(R.id.et_text)).getText().toString());
        save(edit, "family");
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        List<Note> notes = notes();
        // Editing rewrites the same note: one row, same id, new text.
        assertEquals(1, notes.size());
        assertEquals(added.getId(), notes.get(0).getId());
        assertEquals("family", notes.get(0).getText());
    }
}

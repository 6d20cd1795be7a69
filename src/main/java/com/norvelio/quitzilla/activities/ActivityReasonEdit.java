/*
 * Lets the user write a new note for an addiction or change an existing one. Launcher is how it is
 * started: it sets an intention code (new or edit), the addiction id and, for edits, the note
 * itself. On save, non-empty text is built into a Note and inserted or updated through NoteTable,
 * depending on the intention. Then the screen closes and an interstitial ad shows if one was
 * loaded.
 */
package com.norvelio.quitzilla.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.norvelio.quitzilla.R;
import com.norvelio.quitzilla.ads.AdInterstitial;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.addiction.Note;

import ads.AdsInitializer;

import java.util.Date;

import kotlin.Unit;

public class ActivityReasonEdit extends BaseActivity {

    private EditText textInput;

    /**
     * Set only in edit mode; buildItem reads its id only in that mode.
     */
    private Note reasonItem;
    /**
     * Read with a default of 0 when the extra is missing.
     */
    private long addictionId;
    /**
     * Stays null until ads are initialised, which is why the save path checks it.
     */
    private AdInterstitial interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reason_edit);

        // Without the intention code the screen cannot tell whether to insert or update, so it
        // fails at once.
        if (!getIntent().hasExtra(Launcher.KEY_INTENTION)) {
            throw new IllegalArgumentException("Who the fuck launched this activity without KEY_INTENTION");
        }

        Toolbar toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            toolbar.setNavigationIcon(R.drawable.ic_action_navigation_close);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
        getSupportActionBar().setTitle("");

        textInput = findViewById(R.id.et_text);

        // Only edit launches carry the note under KEY_ITEM; its text fills the input so the user
        // edits the saved wording.
        if (getIntent().getIntExtra(Launcher.KEY_INTENTION, 0) == Launcher.CODE_ACTIVITY_EDIT) {
            reasonItem = getIntent().getParcelableExtra(Launcher.KEY_ITEM);
            textInput.setText(reasonItem.getText());
        }
        addictionId = getIntent().getLongExtra("addictionId", 0);

        AdsInitializer.INSTANCE.runWhenReady(this, ActivityReasonEdit.this::initInterstitialAd);
    }

    private Unit initInterstitialAd() {
        interstitialAd = new AdInterstitial(this, this);
        interstitialAd.loadAd(isPremium());
        return Unit.INSTANCE;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_item_savable, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.menu_popup_save) {
            if (validateInput()) {
                // The intention decides between update and insert; with any other code the screen
                // still closes with RESULT_OK but writes nothing.
                if (getIntent().getIntExtra(Launcher.KEY_INTENTION, 0) == Launcher.CODE_ACTIVITY_EDIT) {
                    Note.NoteTable.updateNote(getApplicationContext(), buildItem());
                }
                if (getIntent().getIntExtra(Launcher.KEY_INTENTION, 0) == Launcher.CODE_ACTIVITY_NEW) {
                    Note.NoteTable.insertNote(getApplicationContext(), buildItem());
                }
                setResult(RESULT_OK);
                // finish() only schedules the close, so the log line and the interstitial below
                // still run.
                finish();
                FirebaseCrashlytics.getInstance().log("Interstitial call from ActivityReasonEdit. Time: " + new Date(System.currentTimeMillis()));
                if (interstitialAd != null) {
                    interstitialAd.showInterstitial(isPremium());
                }
            }
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    private boolean validateInput() {
        boolean res = true;
        // Only empty text is rejected; text made of spaces passes.
        if (TextUtils.isEmpty(textInput.getText())) {
            Toast.makeText(this, R.string.msg_validation_error, Toast.LENGTH_SHORT).show();
            res = false;
        }
        return res;
    }

    /**
     * Builds a fresh Note from the input. Only in edit mode does it copy the id of the loaded
     * note, so an update targets the stored row while an insert carries no id from an earlier
     * note.
     */
    private Note buildItem() {
        Note item = new Note();
        item.setText(textInput.getText().toString());
        item.setAddictionId(addictionId);
        if (getIntent().getIntExtra(Launcher.KEY_INTENTION, 0) == Launcher.CODE_ACTIVITY_EDIT) {
            item.setId(reasonItem.getId());
        }
        return item;
    }

    /**
     * Static entry points that put the extras onCreate needs; the keys and codes are private, yet
     * still readable by the enclosing activity.
     */
    public abstract static class Launcher {

        /**
         * Codes for KEY_INTENTION
         */
        private static final int CODE_ACTIVITY_NEW = 603;
        private static final int CODE_ACTIVITY_EDIT = 604;

        /**
         * Key for saving current edit mode
         */
        private static final String KEY_INTENTION = "launchIntention";
        private static final String KEY_ITEM = "itemIdExtra";


        public static void startNew(Context context, long addictionId) {
            Intent starter = new Intent(context, ActivityReasonEdit.class);
            // A new launch has no KEY_ITEM, so onCreate leaves the input empty.
            starter.putExtra(KEY_INTENTION, CODE_ACTIVITY_NEW);
            starter.putExtra("addictionId", addictionId);
            context.startActivity(starter);
        }

        public static void startEdit(Context context, Note reasonItem, long addictionId) {
            Intent starter = new Intent(context, ActivityReasonEdit.class);
            starter.putExtra(KEY_INTENTION, CODE_ACTIVITY_EDIT);
            // The note goes in the intent, so the screen edits the copy it receives.
            starter.putExtra(KEY_ITEM, reasonItem);
            starter.putExtra("addictionId", addictionId);
            context.startActivity(starter);
        }
    }
}

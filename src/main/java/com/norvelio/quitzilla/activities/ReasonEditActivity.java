/*
 * Lets the user type a reason text and save it as a Note through Note.NoteTable, updating or
 * inserting according to launchIntention. The toolbar close button finishes without saving or
 * setting a result. The save menu item validates, writes, sets RESULT_OK and finishes. Ads are
 * loaded on open, with an interstitial shown for non-premium users, and AdManager.onActivityFinish
 * runs after a save.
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

import ads.AdManager;
import app.addiction.Note;

/**
 * Adds (launchIntention 603) or edits (604) a reason text for an addiction. Edit mode also needs
 * the Note in "itemIdExtra".
 */
public class ReasonEditActivity extends BaseActivity {

    private EditText textInput;

    /**
     * Falls back to 0 when the launcher passed no addictionId.
     */
    private long addictionId;
    /**
     * Set only in edit mode and stays null when adding, so buildReason reads its id only for 604.
     */
    private Note reasonItem;
    private AdInterstitial adsManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reason_edit);

        //throw when no intention in intent
        if(!getIntent().hasExtra("launchIntention"))
            throw new IllegalArgumentException("Who the fuck launched this activity without KEY_INTENTION");


        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if(getSupportActionBar()!=null) {
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            toolbar.setNavigationIcon(R.drawable.ic_action_navigation_close);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        }

        //clear the title
        getSupportActionBar().setTitle("");

        textInput = findViewById(R.id.et_text);


        if(getIntent().getIntExtra("launchIntention",0) == 604){
            // The edited Note's text fills the input, and buildReason later reuses its id.
            reasonItem = getIntent().getParcelableExtra("itemIdExtra");
            textInput.setText(reasonItem.getText());

        }
        addictionId = getIntent().getLongExtra("addictionId", 0);


        //init ads
        adsManager = new AdInterstitial(this, this);
        adsManager.loadAd(isPremium());
        // loadAd gets the premium flag in every case, but the interstitial is requested only for
        // non-premium users.
        if(!isPremium()) adsManager.showInterstitial(false);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_item_savable, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        // When validation fails the screen stays open, yet true is still returned, so the menu
        // event counts as handled.
        if (item.getItemId() == R.id.menu_popup_save) {

                if (validateText()) {

                    if (getIntent().getIntExtra("launchIntention", 0) == 604) {
                        Note.NoteTable.updateNote(getApplicationContext(), buildReason());
                    }
                    if (getIntent().getIntExtra("launchIntention", 0) == 603) {
                        Note.NoteTable.insertNote(getApplicationContext(), buildReason());
                    }

                    setResult(RESULT_OK);
                    finish();
                    // finish() only marks the activity to close, so this call still runs with it.
                    AdManager.onActivityFinish(this, isPremium());
                }

        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * TextUtils.isEmpty checks length only, so text made of spaces passes and gets saved.
     */
    private boolean validateText() {
        boolean result = false;

        if (TextUtils.isEmpty(textInput.getText())) {
            Toast.makeText(this, R.string.errorMassage_editText_validation, Toast.LENGTH_SHORT).show();
            result = false;
        } else {
            result = true;
        }
        return result;
    }

    private Note buildReason() {
        Note result = new Note();
        result.setText(textInput.getText().toString());
        result.setAddictionId(addictionId);
        // The id is copied only when editing, so the update targets the existing row. An inserted
        // item keeps the default id of a new Note.
        if (getIntent().getIntExtra("launchIntention", 0) == 604)
            result.setId(reasonItem.getId());
        return result;
    }

    public static class Launcher{
        /**
         * Uses startActivity, so the RESULT_OK set on save reaches no request code from this
         * launcher.
         */
        public static void startAdd(Context mContext, long addictionId){
            Intent intent = new Intent(mContext, ReasonEditActivity.class);
            intent.putExtra("launchIntention",603);
            intent.putExtra("addictionId",addictionId);
            mContext.startActivity(intent);
        }

        public static void startEdit(Context mContext, Note reasonItem, long addictionId) {
            Intent intent = new Intent(mContext, ReasonEditActivity.class);
            intent.putExtra("launchIntention",604);
            intent.putExtra("itemIdExtra",reasonItem);
            intent.putExtra("addictionId",addictionId);
            mContext.startActivity(intent);
        }
    }
}

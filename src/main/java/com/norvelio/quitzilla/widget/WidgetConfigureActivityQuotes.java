package com.norvelio.quitzilla.widget;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;

import com.norvelio.quitzilla.premium.ActivityPremium;
import com.norvelio.quitzilla.activities.ThemedActivity;
import com.norvelio.quitzilla.workers.WorkerWidgetQuotesUpdate;

/**
 * No selection is needed: a premium user's widget is confirmed as soon as the activity opens.
 */
public class WidgetConfigureActivityQuotes extends ThemedActivity {
    private int mAppWidgetId;

    private void saveWidget() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mAppWidgetId = extras.getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);

        }
        // An invalid id closes with RESULT_CANCELED still set, so the host drops the widget.
        if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
            return;
        }

        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
        setResult(RESULT_OK, resultValue);
        finish();

        // Runs after finish, since finish does not return.
        WorkerWidgetQuotesUpdate.startOneTimeWork(this);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set the result to CANCELED.  This will cause the widget host to cancel
        // out of the widget placement if the user presses the back button.
        setResult(RESULT_CANCELED);

        if (isPremium()) {
            saveWidget();
        } else {
            finish();
            ActivityPremium.Companion.start(WidgetConfigureActivityQuotes.this);
        }
    }
}

package com.norvelio.quitzilla.widget;

import android.app.IntentService;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.widget.RemoteViews;

import com.norvelio.quitzilla.R;
import com.norvelio.quitzilla.activities.ActivityMain;
import app.helpers.QuoteProvider;

/**
 * Fills each widget listed in the intent with a quote and its author.
 */
public class WidgetServiceQuotes extends IntentService {
    public WidgetServiceQuotes() {
        super(WidgetServiceQuotes.class.getSimpleName());
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        AppWidgetManager manager = AppWidgetManager.getInstance(getApplicationContext());
        // Only the ids carried in EXTRA_APPWIDGET_IDS are updated. Other quote widgets stay as
        // they are.
        int[] widgetIds = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
        for (int aWidgetId : widgetIds) {
            Intent configIntent = new Intent(this, ActivityMain.class);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, configIntent, 0);

            RemoteViews remoteViews = new RemoteViews(this.getPackageName(), R.layout.widget_layout_quotes);
            remoteViews.setOnClickPendingIntent(R.id.widget_container, pendingIntent);
            // A quote is fetched separately for each widget, not once for the whole batch.
            String[] quotes = QuoteProvider.getDailyQuote(this);
            remoteViews.setTextViewText(R.id.tv_quote, quotes[0]);
            remoteViews.setTextViewText(R.id.tv_author, quotes[1]);
            manager.updateAppWidget(aWidgetId, remoteViews); //Обновление информации о виджете
        }

    }
}

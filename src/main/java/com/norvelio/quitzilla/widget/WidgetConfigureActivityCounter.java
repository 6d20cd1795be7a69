package com.norvelio.quitzilla.widget;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.norvelio.quitzilla.R;
import com.norvelio.quitzilla.premium.ActivityPremium;
import com.norvelio.quitzilla.activities.ThemedActivity;
import com.norvelio.quitzilla.views.RecyclerViewEmptySupport;
import com.norvelio.quitzilla.workers.WorkerWidgetCounterUpdate;

import app.addiction.Addiction;
import app.helpers.DeviceUtils;
import contract.AddictionContract;
import utils.AddictionTimer;

import java.util.List;

/**
 * Lets the user pick which addiction a counter widget shows; non-premium users are sent to the
 * premium screen.
 */
public class WidgetConfigureActivityCounter extends ThemedActivity
  implements LoaderManager.LoaderCallbacks<Cursor>, AdapterAddictionsConfigureActivity.ItemClickListener {

  public static final int ID_LOADER = 2;

  private int mAppWidgetId;
  private RecyclerViewEmptySupport mRecyclerView;

  /**
   * The widget id comes from the launch extras; without extras, mAppWidgetId keeps its default.
   * The addiction mapping is saved before the widget is updated.
   */
  private void saveWidget(Addiction currentItem) {
    Bundle extras = getIntent().getExtras();
    if (extras != null) {
      mAppWidgetId = extras.getInt(
        AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);

    }
    long addictionId = currentItem.getId();

    // save current addiction id in the widget preference
    AddictionTimer addictionTimer = new AddictionTimer(WidgetConfigureActivityCounter.this);
    addictionTimer.saveWidgetAddiction(mAppWidgetId, addictionId);

    // It is the responsibility of the configuration activity to update the app widget
    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(WidgetConfigureActivityCounter.this);
    RemoteViews views = new RemoteViews(getPackageName(), R.layout.widget_layout_counter);
    appWidgetManager.updateAppWidget(mAppWidgetId, views);

    // Make sure we pass back the original appWidgetId
    Intent resultValue = new Intent();
    resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
    setResult(RESULT_OK, resultValue);
    finish();
    // finish does not return, so the update worker still starts after the result is set.
    WorkerWidgetCounterUpdate.startOneTimeWork(WidgetConfigureActivityCounter.this);
  }


  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_widget_configure);

    // Set the result to CANCELED.  This will cause the widget host to cancel
    // out of the widget placement if the user presses the back button.
    setResult(RESULT_CANCELED);

    // Check for premium
    if (!isPremium()) {
      // finish does not end onCreate; the list setup below still runs before the activity closes.
      finish();
      ActivityPremium.Companion.start(WidgetConfigureActivityCounter.this);
    }

    // Init the recycler view
    mRecyclerView = findViewById(R.id.recyclerAddictions);
    mRecyclerView.setNestedScrollingEnabled(true);
    mRecyclerView.setHasFixedSize(false);
    LinearLayoutManager mLayoutManager;
    // Two columns only on a landscape tablet; GridLayoutManager is a LinearLayoutManager, so one
    // variable holds either.
    if (DeviceUtils.isTablet(this) && DeviceUtils.isLandscape(this)) {
      mLayoutManager = new GridLayoutManager(this, 2);
    } else {
      mLayoutManager = new LinearLayoutManager(this);
    }
    mRecyclerView.setLayoutManager((mLayoutManager));
    View emptyView = findViewById(R.id.tvEmptyState);
    // Set before any adapter, so the empty view takes effect when setAdapter refreshes the state.
    mRecyclerView.setEmptyView(emptyView);

  }

  @Override
  public Loader<Cursor> onCreateLoader(int id, Bundle args) {
    CursorLoader mLoader = new CursorLoader(this);
    mLoader.O(AddictionContract.CONTENT_URI);
    return mLoader;
  }

  @Override
  public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
    List<Addiction> listAddictions = Addiction.AddictionTable.readAll(data);
    AdapterAddictionsConfigureActivity mAdapter = new AdapterAddictionsConfigureActivity(this, listAddictions, this);
    // Every finished load builds a fresh adapter; setAdapter also refreshes the empty view.
    mRecyclerView.setAdapter(mAdapter);
  }

  @Override
  public void onLoaderReset(Loader<Cursor> loader) {

  }

  @Override
  public void onItemClick(Addiction addiction) {
    saveWidget(addiction);
  }

  @Override
  public void onResume() {
    super.onResume();
    getSupportLoaderManager().c(ID_LOADER, null, this);
  }
}

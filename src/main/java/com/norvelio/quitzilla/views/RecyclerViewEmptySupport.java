package com.norvelio.quitzilla.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView Implementation that supports empty state view to display in case list is empty
 */
public class RecyclerViewEmptySupport extends RecyclerView {

  private View emptyView;

  private AdapterDataObserver dataObserver = new AdapterDataObserver() {
    // Does nothing until both an adapter and an empty view are set; an empty list shows the empty
    // view and makes this list GONE.
    @Override
    public void onChanged() {
      Adapter adapter = getAdapter();
      if (adapter != null && emptyView != null) {
        if (adapter.getItemCount() == 0) {
          emptyView.setVisibility(View.VISIBLE);
          RecyclerViewEmptySupport.this.setVisibility(View.GONE);
        } else {
          emptyView.setVisibility(View.GONE);
          RecyclerViewEmptySupport.this.setVisibility(View.VISIBLE);
        }
      }
    }
  };

  public RecyclerViewEmptySupport(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  /**
   * On demand updates the state of the empty view
   */
  public void updateEmptyState() {
    dataObserver.onChanged();
  }

  @Override
  public void setAdapter(Adapter adapter) {
    if (getAdapter() != null) {
      getAdapter().unregisterAdapterDataObserver(dataObserver);
    }
    super.setAdapter(adapter);
    if (adapter != null) {
      adapter.registerAdapterDataObserver(dataObserver);
    }
    // Runs once now so visibility matches the new adapter before any change is reported.
    dataObserver.onChanged();
  }

  /**
   * Sets the view to show if the adapter is empty
   */
  public void setEmptyView(View emptyView) {
    // Does not refresh visibility; call updateEmptyState if an adapter is already set.
    this.emptyView = emptyView;
  }
}

/*
 * Lists the addiction's investments that are not flagged deleted, through a CursorLoader on the
 * investment provider, and builds a new adapter for each cursor it delivers. Edits, deletes,
 * session starts and new investments all write through InvestmentTable. The list is rebuilt when
 * the loader delivers again, which a CursorLoader does when its URI is notified of a change.
 * Selecting tab 1 in a hosting ActivityOverview opens the dialog for a new investment. This
 * fragment joins that activity's listeners once the activity is created.
 */
package app.addiction.ui;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.norvelio.quitzilla.R;
import com.norvelio.quitzilla.activities.ActivityOverview;
import com.norvelio.quitzilla.views.RecyclerViewEmptySupport;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

import app.addiction.Addiction;
import app.addiction.Investment;
import app.addiction.ui2.TimeInvestmentAdapter;
import app.dialogs.TimeInvestmentDialog;
import app.helpers.AddictionHelper;
import contract.InvestmentContract;
import events.UpdateStatisticEvent;

/**
 * Tab of the time type (502): the time investments of the addiction, each with an invest button
 * that adds one session to its total. Removed investments are only flagged deleted, so the time
 * they hold still counts in the statistics.
 */
public class ProgressFragment extends BaseFragment implements ActivityOverview.TabSelectionListener, LoaderManager.LoaderCallbacks<Cursor>, TimeInvestmentAdapter.TimeInvestmentListener, TimeInvestmentDialog.InvestmentListener {
    private RecyclerViewEmptySupport investmentsList;

    /**
     * The framework recreates fragments through a public no-argument constructor. The addiction
     * comes back from the arguments.
     */
    public ProgressFragment() {
    }

    public static ProgressFragment newInstance(Addiction addictionItem) {
        ProgressFragment fragment = new ProgressFragment();
        Bundle args = new Bundle();
        args.putParcelable("addictionItem", addictionItem);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_progress, container, false);
        investmentsList = view.findViewById(R.id.recyclerInvestments);
        investmentsList.setLayoutManager(new LinearLayoutManager(context));
        investmentsList.setEmptyView(view.findViewById(R.id.emptyViewInvestments));
        // initLoader reuses a loader already held under this id, for example after rotation, and
        // hands over its last cursor instead of querying again.
        getLoaderManager().initLoader(61, null, this);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Only an ActivityOverview host sends tab selections, so under any other host the
        // new-investment dialog is not opened from here.
        if (context instanceof ActivityOverview) {
            ((ActivityOverview) context).addListener(this);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoader cursorLoader = new CursorLoader(context);
        cursorLoader.setUri(InvestmentContract.CONTENT_URI);
        // Flagged rows stay in the table but are filtered out here.
        cursorLoader.setSelection("addictionId = ? AND isDeleted = 0");
        cursorLoader.setSelectionArgs(new String[]{String.valueOf(addictionItem.getId())});
        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        List<Investment> investments = Investment.InvestmentTable.readAll(data);
        // The adapter is built over Investment objects read from the cursor, tinted with the
        // addiction's colour.
        investmentsList.setAdapter(new TimeInvestmentAdapter(context, investments, this,
                AddictionHelper.getColor(context, addictionItem.getColor())));
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    @Override
    public void onInvestmentEdit(Investment investItem) {
        new TimeInvestmentDialog(context, addictionItem).forEditInvestment(investItem, this).show();
    }

    @Override
    public void onInvestmentDelete(Investment investItem) {
        // Only the flag is written, so the row and its time stay in the table.
        investItem.setDeleted(true);
        Investment.InvestmentTable.updateInvestment(context, investItem);
    }

    @Override
    public void onInvestmentStart(Investment investItem) {
        // One session is added to the total. For example, 90 min with 30 min sessions becomes 120
        // min.
        investItem.setTotalInvestments(investItem.getTotalInvestments() + investItem.getSingleSessionDuration());
        Investment.InvestmentTable.updateInvestment(context, investItem);
        // Session starts are the only action here that posts this event, so the statistics and
        // calendar tabs rebind after them.
        EventBus.getDefault().post(new UpdateStatisticEvent());
    }

    @Override
    public void onInvestmentCreated(Investment investment) {
        Investment.InvestmentTable.insertInvestment(context, investment);
    }

    @Override
    public void onInvestmentUpdated(Investment investment) {
        Investment.InvestmentTable.updateInvestment(context, investment);
    }

    @Override
    public void onTabSelected(int tabId) {
        // Tab 1 is the only id that acts here. Other tabs are ignored.
        if (tabId == 1) {
            new TimeInvestmentDialog(context, addictionItem).forNewInvestment(this).show();
        }
    }
}

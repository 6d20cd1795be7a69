/*
 * Schedules or cancels the progress alarms of each addiction that a content query returns, based
 * on an action code sent with the start intent. AlarmStarter.start puts the code in the intent.
 * onStartCommand stores it in actionId, drops any earlier loader and starts a CursorLoader on the
 * addiction content URI. When the load finishes, onLoadComplete acts on each addiction and stops
 * the service, and onDestroy then releases the loader. Because actionId is shared between the
 * start and the callback, a completed load always uses the code from the latest start.
 */
package com.norvelio.quitzilla.notifications;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.IBinder;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import contract.AddictionContract;
import app.addiction.Addiction;
import app.reminders.AlarmScheduler;

import java.util.List;

public class AlarmToggleService extends Service implements Loader.OnLoadCompleteListener<Cursor> {

    /**
     * Any value other than 60 or 50 makes a completed load change nothing, including the 0 given
     * to a null intent.
     */
    private int actionId = 0;
    private CursorLoader loader;

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound, so it returns no binder.
        return null;
    }

    @Override
    public void onDestroy() {
        releaseLoader();
    }

    private void releaseLoader() {
        if (loader != null) {
            loader.unregisterListener(this);
            loader.cancelLoad();
            loader.stopLoading();
            // Closes the cursor that the load delivered.
            loader.reset();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, which a START_STICKY restart can deliver, passes with action 0; a
        // non-null intent without the extra is rejected.
        if (intent != null && !intent.hasExtra("actionForService")) {
            throw new IllegalStateException("This service was starter without action id");
        }
        actionId = intent != null ? intent.getIntExtra("actionForService", 0) : 0;
        // A load still running for an earlier start is dropped; the new one acts on the new id.
        releaseLoader();
        loader = new CursorLoader(this);
        loader.setUri(AddictionContract.CONTENT_URI);
        loader.registerListener(18, this);
        loader.startLoading();

        return START_STICKY;
    }

    @Override
    public void onLoadComplete(Loader<Cursor> loader, Cursor data) {
        List<Addiction> listAddictions = Addiction.AddictionTable.readAll(data);
        if (listAddictions != null && listAddictions.size() > 0) {
            for (Addiction addiction : listAddictions) {
                // 60 sets the alarm of every addiction, 50 cancels it
                if (actionId == 60) {
                    // The quit date is read for each addiction by its id and becomes the starting
                    // point of that addiction's scheduled alarms.
                    long addictionStartDate = Addiction.AddictionTable.getQuitDate(
                            AlarmToggleService.this,
                            addiction.getId()
                    );
                    AlarmScheduler.scheduleProgressAlarms(
                            AlarmToggleService.this,
                            addiction.getId(),
                            addictionStartDate
                    );
                }

                if(actionId == 50){
                    AlarmScheduler.cancelProgressAlarms(
                            AlarmToggleService.this,
                            addiction.getId()
                    );
                }

            }
        }
        // The service stops after a single pass, and onDestroy then releases the loader and its
        // cursor.
        stopSelf();

    }

    public static class AlarmStarter {
        /**
         * Callers use this helper so the intent always carries the extra key that onStartCommand
         * requires.
         */
        public static void start(Context context, int actionId) {
            Intent startServiceIntent = new Intent(context, AlarmToggleService.class);
            startServiceIntent.putExtra("actionForService", actionId);
            context.startService(startServiceIntent);
        }
    }
}

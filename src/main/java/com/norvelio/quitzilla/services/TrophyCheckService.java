/*
 * Checks one addiction's trophies against the time since its quit date and marks as achieved each
 * unachieved trophy whose period has passed. TrophyCheckStarter.start puts the addiction id in the
 * intent. onHandleIntent loads that addiction's trophies, reads the quit date once, and compares
 * each trophy's period with the elapsed time.
 */
package com.norvelio.quitzilla.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import app.addiction.Addiction;
import app.addiction.Trophy;

import java.util.List;

/**
 * Provides a data checking and updating. Check if all time related trophies of addiction are still
 * not accomplished (Trophies time comparing with real time of abstinence) and checked time trophies as accomplished.
 */
public class TrophyCheckService extends IntentService {


    public TrophyCheckService() {
        super(TrophyCheckService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Rejecting an intent without the extra keeps the -1 default below from being used as an
        // id.
        if (!intent.hasExtra("addictionId")) {
            throw new IllegalArgumentException("TrophyCheckService check service was launched without addiction id");
        }
        long addictionId = intent.getLongExtra("addictionId", -1);
        List<Trophy> trophies = Trophy.TrophyStore.listByAddiction(this, addictionId);
        if (trophies != null && trophies.size() > 0) {
            // The quit date is read once, through the first trophy's addiction id, because the
            // list was loaded for a single addiction.
            long addictionStartTime = Addiction.AddictionTable.getQuitDate(this, trophies.get(0).getAddictionId());
            for (Trophy t : trophies) {
                // For example, with a 7-day period and 8 days since quitting, timeLeft is minus 1
                // day and the trophy unlocks; if exactly 7 days have passed, timeLeft is 0 and the
                // trophy waits for a later check.
                long timeLeft = t.getTimePeriod() - (System.currentTimeMillis() - addictionStartTime);
                if (!t.isAchieved()) {
                    if (timeLeft < 0) {
                        Trophy.TrophyStore.unlockTrophy(this, t.getTrophyId(), addictionId);
                    }
                }
            }
        }
    }


    public static class TrophyCheckStarter {
        public static void start(Context context, long addictionID) {
            Intent startServiceIntent = new Intent(context, TrophyCheckService.class);
            startServiceIntent.putExtra("addictionId", addictionID);
            context.startService(startServiceIntent);
        }
    }
}

/*
 * Fills an ArcProgress for an addiction. It picks a period, shows the elapsed share of that period
 * as a percentage together with the period name, and colors the text and arc with the addiction
 * color. It then animates the arc from 1 up to that percentage. The period is the one stored for
 * the addiction, or, unless the timer is fixed, the larger of the stored one and one derived from
 * the elapsed time.
 */
package com.norvelio.quitzilla.views.arc_progress;

import android.animation.ValueAnimator;
import android.content.Context;

import app.addiction.Addiction;
import app.helpers.AddictionHelper;
import data.AddictionData;
import utils.AddictionTimer;
import utils.TimeFormatter;

import java.util.Locale;

public abstract class ArcProgressUtils {

    /**
     * Returns the first PERIODS entry, in array order, that is greater than the time elapsed since
     * timestamp; if none is, the fixed default is kept. With 5000 ms elapsed and entries 3000 and
     * 10000, for example, it returns 10000.
     */
    private static long findPeriod(long timestamp) {
        //find current period
        long current = 86400000;
        for (int i = 0; i < AddictionData.PERIODS.length; i++) {
            if (AddictionData.PERIODS[i] > System.currentTimeMillis() - timestamp) {
                current = AddictionData.PERIODS[i];
                break;
            }
        }
        return current;
    }

    private static void updateView(final Context context, final ArcProgress progress, int addictionColorId, long period, long timestamp) {
        long currentTime = System.currentTimeMillis() - timestamp;
        float progressValue = (((float) currentTime / period) * 100);
        // Caps the display at 100 once the period has passed; 30 minutes into a 60-minute period
        // gives 50.0, written with a dot because the format uses Locale.US.
        if (currentTime > period) {
            progressValue = 100f;
        }
        progress.setCentralText(String.format(Locale.US, "%.1f", progressValue));

        String unit = TimeFormatter.getPeriodName(context, period);
        progress.setBottomText(unit);

        int color = AddictionHelper.getColor(context, addictionColorId);
        progress.setTextColor(color);
        progress.setFinishedStrokeColor(color);


        final float fromValue = 1;

        float toValue = progressValue;
        // The animation end is never below its start of 1, so a fresh or negative elapsed time
        // still animates to 1 instead of running backwards.
        if (progressValue < 1) {
            toValue = 1;
        }

        ValueAnimator progressValuesAnimator = ValueAnimator.ofFloat(fromValue, toValue);
        progressValuesAnimator.setDuration(1500);

        progressValuesAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {

                progress.setProgress(Math.round((float) animation.getAnimatedValue()));

            }
        });
        progressValuesAnimator.start();
    }


    public static void display(Context context, Addiction addiction, ArcProgress arcProgress, long timestamp) {
        displayAddiction(context, addiction, arcProgress, timestamp, false);
    }


    public static void displayAddiction(Context context, Addiction addiction, ArcProgress arcProgress, long timestamp, boolean addictionTimerFixed) {

        //find current period by timestamp
        long periodByTimestamp = findPeriod(timestamp);

        long periodFromDb = new AddictionTimer(context).getPeriod(addiction.getId());

        if (addictionTimerFixed) {
            updateView(context, arcProgress, addiction.getColor(), periodFromDb, timestamp);
        } else {
            // check which period is bigger: stored period or calculated period according to progress
            if (periodByTimestamp > periodFromDb) {
                updateView(context, arcProgress, addiction.getColor(), periodByTimestamp, timestamp);
            } else {
                updateView(context, arcProgress, addiction.getColor(), periodFromDb, timestamp);
            }
        }
    }


}

package app.helpers;

import android.content.Context;
import android.content.res.Configuration;

/** The screen's kind: lists take two columns on a tablet in landscape. */
public abstract class DeviceUtils {

    public static boolean isTablet(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }
}

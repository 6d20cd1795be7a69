/*
 * Refreshes each counter widget on the home screen with the time since its addiction's quit date
 * and that addiction's tinted icon. onCreate sets up AddictionTimer, which maps a widget id to an
 * addiction id, and the AppWidgetManager. On each intent, onHandleIntent asks the manager for all
 * instances of WidgetProviderCounter and calls updateWidget for each. applyIcon chooses how to
 * load the icon based on the platform version.
 */
package com.norvelio.quitzilla.widget;

import android.app.IntentService;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import androidx.appcompat.content.res.AppCompatResources;
import android.widget.RemoteViews;

import com.norvelio.quitzilla.R;
import com.norvelio.quitzilla.activities.ActivityMain;
import utils.TimeFormatter;
import utils.AddictionTimer;
import app.addiction.Addiction;
import app.helpers.AddictionHelper;

public class WidgetServiceCounter extends IntentService {
    private AppWidgetManager widgetManager;
    private AddictionTimer dataSource;

    public WidgetServiceCounter() {
        super(WidgetServiceCounter.class.getSimpleName());
    }

    /**
     * From Lollipop on, the resource id is passed to the view directly; on older versions the
     * drawable is drawn into a bitmap at its intrinsic size, and that bitmap is sent instead.
     */
    private static void applyIcon(RemoteViews views, Context context, int viewId, int iconIndex, int colorIndex) {
        int iconRes = AddictionHelper.getCalendarIconResId(iconIndex);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            views.setImageViewResource(viewId, iconRes);
        } else {
            Drawable image = AppCompatResources.getDrawable(context, iconRes);
            Bitmap bitmap = Bitmap.createBitmap(
                    image.getIntrinsicWidth(),
                    image.getIntrinsicHeight(),
                    Bitmap.Config.ARGB_8888
            );
            Canvas canvas = new Canvas(bitmap);
            image.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            image.draw(canvas);
            views.setImageViewBitmap(viewId, bitmap);
        }
        // The tint is applied in both branches by calling the ImageView's setColorFilter through
        // RemoteViews.
        views.setInt(viewId, "setColorFilter", AddictionHelper.getColor(context, colorIndex));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        dataSource = new AddictionTimer(this);
        widgetManager = AppWidgetManager.getInstance(getApplicationContext());

    }

    @Override
    protected void onHandleIntent(Intent intent) {
        ComponentName thisWidget = new ComponentName(this, WidgetProviderCounter.class);
        int[] allWidgetIds = widgetManager.getAppWidgetIds(thisWidget);
        // If no widgets exist, the array is empty and nothing is updated.
        for (int aWidgetId : allWidgetIds) {
            updateWidget(aWidgetId);
        }
    }

    private void updateWidget(int widgetId) {
        Intent configIntent = new Intent(this, ActivityMain.class);
        // Each widget uses request code 0 with the same intent, so they all share one
        // PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, configIntent, PendingIntent.FLAG_IMMUTABLE);

        RemoteViews remoteViews = new RemoteViews(this.getPackageName(), R.layout.widget_layout_counter);
        remoteViews.setOnClickPendingIntent(R.id.widget_container, pendingIntent);
        long addictionId = dataSource.getAddictionIdForWidget(widgetId);
        // A widget with no linked addiction (an id of 0 or less) gets no update and keeps whatever
        // it showed before.
        if (addictionId > 0) {
            Addiction addiction;
            try {
                addiction = Addiction.AddictionTable.getAddictionForWidget(this, addictionId);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                remoteViews.setTextViewText(R.id.tv_time, "-");
                widgetManager.updateAppWidget(widgetId, remoteViews);
                return;
            }
            long startDate = Addiction.AddictionTable.getQuitDate(this, addictionId);
            // For example, a quit date 3 days and 5 hours ago gives 277,200,000 ms, which is
            // formatted without seconds.
            long time = System.currentTimeMillis() - startDate;
            remoteViews.setTextViewText(R.id.tv_time, TimeFormatter.format(this, time, TimeFormatter.NO_SECONDS));
            applyIcon(remoteViews, getApplication(), R.id.iv_icon, addiction.getIcon(), addiction.getColor());
            widgetManager.updateAppWidget(widgetId, remoteViews); //Обновление информации о виджете
        }
    }
}

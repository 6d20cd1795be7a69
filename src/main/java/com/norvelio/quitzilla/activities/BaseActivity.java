package com.norvelio.quitzilla.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import billing.BillingManager;
import core.AppEvent;
import core.EventBus;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import utils.AddictionTimer;

/** The app's activities: they know the user's premium state and hear the app's events. */
public class BaseActivity extends AppCompatActivity {

    private final Function1<AppEvent, Unit> eventListener = event -> {
        onAppEvent(event);
        return Unit.INSTANCE;
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme chosen in the settings, 1 light or 2 dark.
        AppCompatDelegate.setDefaultNightMode(new AddictionTimer(this).getAppTheme() == 2 ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO);
        super.onCreate(savedInstanceState);
        EventBus.INSTANCE.register(eventListener);
    }

    @Override
    protected void onDestroy() {
        EventBus.INSTANCE.unregister(eventListener);
        super.onDestroy();
    }

    public boolean isPremium() {
        return BillingManager.isPremium();
    }

    /** A changed premium state rebuilds the screen, so that its gates and ads follow it. */
    public void onAppEvent(AppEvent event) {
        if (event instanceof AppEvent.PremiumStatusChanged) recreate();
    }
}

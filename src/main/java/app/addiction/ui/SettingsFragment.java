/*
 * Inflates the preference XML, then wires three preferences by key. The theme row opens
 * ThemeDialog and shows the current theme as its summary. The motivation switch passes its new
 * value to AlarmScheduler. The currency summary comes from AddictionTimer. The change listener is
 * registered only between onResume and onPause, so the theme summary follows changes while the
 * screen is visible.
 */
package app.addiction.ui;

import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.norvelio.quitzilla.R;

import app.dialogs.ThemeDialog;
import app.reminders.AlarmScheduler;
import utils.AddictionTimer;

/**
 * The app's settings: theme, notifications, currency and the developer's other apps. Values are
 * stored under the keys that AddictionTimer reads and backup exports.
 */
public class SettingsFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener {

    private Preference themePreference;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.preferences, rootKey);

        themePreference = findPreference("pref_key_app_theme");
        // The summary is set once at creation, then kept current by onSharedPreferenceChanged.
        showTheme();
        themePreference.setOnPreferenceClickListener(preference -> {
            new ThemeDialog(requireContext(), true).show();
            return true;
        });

        // Turning the daily quote off cancels its alarm, turning it on schedules it.
        findPreference("notifications_motivation").setOnPreferenceChangeListener((preference, newValue) -> {
            // The new value arrives before it is stored, so the alarm follows the switch's new
            // state. Returning true lets the preference save it.
            AlarmScheduler.scheduleQuoteAlarm(requireContext(), (Boolean) newValue);
            return true;
        });

        ListPreference currency = findPreference("currency_code");
        // The summary is read from AddictionTimer each time it is shown, not taken from the list
        // entry.
        currency.setSummaryProvider(preference -> new AddictionTimer(requireContext()).getCurrencySymbol());
    }

    private void showTheme() {
        // A stored theme of 2 shows as dark, and any other value as light.
        themePreference.setSummary(new AddictionTimer(requireContext()).getAppTheme() == 2
                ? R.string.label_theme_dark : R.string.label_theme_light);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only the theme key updates a summary here. The currency summary is computed on demand.
        if ("pref_key_app_theme".equals(key)) showTheme();
    }

    @Override
    public void onResume() {
        super.onResume();
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause() {
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
    }
}

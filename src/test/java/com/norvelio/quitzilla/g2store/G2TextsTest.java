/*
 * Checks price formatting, which follows the default Locale's currency until a currency code is
 * stored in the default shared preferences. Also checks TimeFormatter's duration and milestone
 * texts. Tests switch the JVM default Locale, so the one captured at construction is put back
 * after each test.
 */
package com.norvelio.quitzilla.g2store;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.preference.PreferenceManager;

import androidx.test.core.app.ApplicationProvider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import app.helpers.CurrencyFormatter;
import data.AddictionData;
import utils.TimeFormatter;

/** Prices in the local currency and the time texts. */
@RunWith(RobolectricTestRunner.class)
public class G2TextsTest {
    private final Context context = ApplicationProvider.getApplicationContext();
    /**
     * Captured when the test instance is built, before any test changes the default.
     */
    private final Locale locale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    @Test
    public void pricesUseTheLocalCurrencyUntilOneIsChosen() {
        Locale.setDefault(Locale.US);
        // Fraction digits follow the value: 1234.5 shows one decimal and 12 shows none.
        assertEquals("$1,234.5", CurrencyFormatter.formatPrice(context, 1234.5));
        Locale.setDefault(Locale.CANADA);
        assertEquals("C$12", CurrencyFormatter.formatPrice(context, 12));
        Locale.setDefault(new Locale("uk", "UA"));
        assertEquals("₴12", CurrencyFormatter.formatPrice(context, 12));

        Locale.setDefault(Locale.US);
        // commit writes synchronously, so the stored code is in place before formatting. It then
        // wins over the US locale's dollar.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("currency_code", "EUR").commit();
        assertEquals("€7.25", CurrencyFormatter.formatPrice(context, 7.25));
    }

    @Test
    public void durationsShowSecondsOnlyForTheTickingCounter() {
        long time = TimeUnit.DAYS.toMillis(2) + TimeUnit.HOURS.toMillis(3) + TimeUnit.MINUTES.toMillis(4) + 5000;
        // The same span of 2 d 3 h 4 min 5 s shows its seconds with a last argument of 20 and
        // drops them with 21.
        assertEquals("2 d 3 h 4 min 5 s", TimeFormatter.format(context, time, 20));
        assertEquals("2 d 3 h 4 min", TimeFormatter.format(context, time, 21));
        // formatDurationWithLimit with 21 stops at hours.
        assertEquals("2 d 3 h", TimeFormatter.formatDurationWithLimit(context, time, 21));
        // Zero still yields a minute field, and a whole hour keeps its '0 min'.
        assertEquals("0 min", TimeFormatter.formatDuration(context, 0));
        assertEquals("1 h 0 min", TimeFormatter.formatDuration(context, TimeUnit.HOURS.toMillis(1)));
    }

    @Test
    public void eachProgressMilestoneHasItsOwnTitle() {
        Set<String> titles = new HashSet<>();
        for (long interval : AddictionData.intervals) {
            titles.add(TimeFormatter.formatTitle(context, interval));
        }
        // 11 distinct titles means no two milestone intervals share a title.
        assertEquals(11, titles.size());
        assertEquals("1 week", TimeFormatter.formatTitle(context, TimeUnit.DAYS.toMillis(7)));
        assertEquals("1 week", TimeFormatter.getPeriodName(context, TimeUnit.DAYS.toMillis(5)));
    }
}

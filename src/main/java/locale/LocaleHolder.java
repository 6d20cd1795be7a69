package locale;

import java.util.Locale;

/** Gives the locale that numbers and dates are formatted in: the device's current one. */
public final class LocaleHolder {
    public static final LocaleHolder instance = new LocaleHolder();

    private LocaleHolder() {
    }

    public Locale getLocale() {
        return Locale.getDefault();
    }
}

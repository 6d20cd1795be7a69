package utils;

import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/** Number text: formatting by pattern and reading what the user typed. */
public final class DecimalFormats {

    private DecimalFormats() {
    }

    public static String format(String pattern, double value, Locale locale) {
        return new DecimalFormat(pattern, DecimalFormatSymbols.getInstance(locale)).format(value);
    }

    public static String format(double value) {
        return format("0.##", value, Locale.US);
    }

    /** The typed number, with a comma taken as the decimal point; empty or unreadable text gives 0. */
    public static double parseValue(TextView view) {
        String text = view.getText().toString().trim().replace(',', '.');
        try {
            return text.isEmpty() ? 0 : Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}

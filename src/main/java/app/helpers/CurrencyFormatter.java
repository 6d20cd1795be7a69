/*
 * Formats prices with a currency symbol and picks a default symbol from the held locale's country.
 * Number formatting follows LocaleHolder's locale, while the surrounding template is applied with
 * Locale.US.
 */
package app.helpers;

import android.content.Context;

import com.norvelio.quitzilla.R;

import locale.LocaleHolder;
import utils.AddictionTimer;
import utils.DecimalFormats;

import java.util.Locale;

public abstract class CurrencyFormatter {

	/**
	 * The symbol comes from a new AddictionTimer built on this context and is then passed to
	 * formatPriceWithSymbol.
	 */
	public static String formatPrice(Context context, double price) {
		String currencySymbol = new AddictionTimer(context).getCurrencySymbol();
		return formatPriceWithSymbol(context, price, currencySymbol);
	}

	public static String formatPriceWithSymbol(Context context, double price, String currencySymbol) {
		return String.format(
				Locale.US,
				context.getString(R.string.formatter_price),
				currencySymbol,
				DecimalFormats.format(
					"###,###.##",
					price,LocaleHolder.instance.getLocale())
		);
	}

	public static String getCurrencySymbol(Context context) {
		// Matches on the three-letter ISO country code, so a locale with no country gives an empty
		// code and takes the default branch.
		String countryIso = LocaleHolder.instance.getLocale().getISO3Country();

		// position in R.array.currency_symbols
		int position;
		switch (countryIso) {
			case "AUS":
				position = 2;
				break;
			case "BLR":
				position = 6;
				break;
			case "CAN":
				position = 7;
				break;
			case "CZE":
				position = 11;
				break;
			case "RUS":
				position = 38;
				break;
			case "UKR":
				position = 45;
				break;
			default:
				// The fallback index is stored as a string resource and parsed with
				// Integer.valueOf. It must be a valid index into R.array.currency_symbols.
				position = Integer.valueOf(context.getResources().
						getString(R.string.default_currency_spinner_position));
				break;
		}

		return context.getResources().getStringArray(R.array.currency_symbols)[position];
	}
}

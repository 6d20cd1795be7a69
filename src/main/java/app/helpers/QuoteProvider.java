/*
 * Supplies quotes from the R.array.quotes resource as author/text pairs, either at random or one
 * per day, and can share one through a system chooser. The daily choice counts whole days from an
 * "installStamp" kept in default SharedPreferences. The stamp is written on the first call and
 * reset whenever the day count reaches the number of quotes, so the quotes repeat in a cycle.
 */
package app.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.core.app.ShareCompat;

import com.norvelio.quitzilla.R;
import com.google.firebase.analytics.FirebaseAnalytics;

import utils.DateUtils;

import java.util.Calendar;
import java.util.Random;

public abstract class QuoteProvider {

	public static String[] getRandomQuote(Context context) {
		String[] quotes = context.getResources().getStringArray(R.array.quotes);
		return splitQuote(quotes[new Random().nextInt(quotes.length)]);
	}

	public static String[] getDailyQuote(Context context) {

		// define change quote stamp
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// The stamp is written before the flag is cleared, so a later call always finds a stored
		// stamp.
		if (prefs.getBoolean("isTheFirstLaunchForQuotes", true)) {
			prefs.edit().putLong("installStamp", System.currentTimeMillis()).apply();
			prefs.edit().putBoolean("isTheFirstLaunchForQuotes", false).apply();
		}
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(prefs.getLong("installStamp", System.currentTimeMillis()));

		// define quote position
		int position = DateUtils.daysBetween(Calendar.getInstance(), cal);
		String[] quotes = context.getResources().getStringArray(R.array.quotes);

		// Once the day count reaches the array length, the stamp moves to now and the count is
		// recomputed from it.
		if (position >= quotes.length) {
			prefs.edit().putLong("installStamp", System.currentTimeMillis()).apply();
			cal.setTimeInMillis(prefs.getLong("installStamp", System.currentTimeMillis()));
			position = DateUtils.daysBetween(Calendar.getInstance(), cal);
		}

		// parse quote
		return splitQuote(quotes[position]);
	}

	public static void shareQuote(Activity activity, String[] quote) {
		String mimeType = "text/plain";
		String title = activity.getString(R.string.label_share_via);

		String playStoreLink = "https://link.example/app";
		String postfix = activity.getResources().getString(R.string.app_name) + "    " + playStoreLink;

		String textToShare = quote[0] + "\n" +
				quote[1] + "\n\n" + postfix;


		// The shared text is the quote, a newline, the author, a blank line, then the app name and
		// a store link.
		Intent intent = new ShareCompat.IntentBuilder(activity)
				.setType(mimeType)
				.setText(textToShare)
				.getIntent();
		// The chooser opens, and the analytics event is logged, only when some installed activity
		// can handle the text intent.
		if (intent.resolveActivity(activity.getApplicationContext().getPackageManager()) != null) {

			activity.startActivity(Intent.createChooser(intent, title));
			FirebaseAnalytics.getInstance(activity).logEvent("share", null);
		}
	}

	/**
	 * Everything after the last " - " is taken as the name, and every " - name" occurrence is
	 * removed to form the text, so "Keep going - Anon" becomes ["Keep going", "Anon"]. With no
	 * separator, both elements are the whole quote.
	 */
	private static String[] splitQuote(String quote) {
		String [] result = new String[2];
		String[] splittedQuote = quote.split(" - ");
		String name = splittedQuote[splittedQuote.length - 1];
		result[0] = quote.replace(" - " + name, "");
		result[1] = name;
		return result;
	}
}

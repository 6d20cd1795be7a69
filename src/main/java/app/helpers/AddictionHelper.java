/*
 * Turns an integer addiction tag into display resources and adds default records the first time a
 * category is used. getNameResId, getIconResId and getCalendarIconResId are separate switches over
 * the same 25 tags. Each falls back to a generic resource for any other tag. getCategory puts
 * those tags into group 501, 502 or 503, and unknown tags go to 501. The Context-taking wrappers
 * turn the resource ids into a String, a color int or a Drawable. awardReward stores a default
 * Reward for category 501, or a default Investment for category 502, when the table count for that
 * category is exactly one.
 */
package app.helpers;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import app.addiction.Addiction;
import app.addiction.Investment;
import app.addiction.Reward;

import com.norvelio.quitzilla.R;

import java.util.concurrent.TimeUnit;

public abstract class AddictionHelper {

	/**
	 * Resolves the name through getNameResId, so an unknown tag yields the generic name string
	 * rather than an exception.
	 */
	public static String getAddictionName(Context context, int addictionTag) {
		Resources res = context.getResources();
		return res.getString(getNameResId(addictionTag));
	}

	/**
	 * Case order does not matter to a switch. Tags 2021 to 2026 are listed out of numeric order,
	 * and 20120 sits among them. A tag added here should also get cases in getIconResId,
	 * getCalendarIconResId and getCategory, or it will show the generic icon and fall into
	 * category 501.
	 */
	public static int getNameResId(int addictionTag) {
		int nameResId;

		switch (addictionTag) {
			case 2002:
				nameResId = R.string.addiction_name_smoking;
				break;
			case 2003:
				nameResId = R.string.addiction_name_alcohol;
				break;
			case 2004:
				nameResId = R.string.addiction_name_drugs;
				break;
			case 2005:
				nameResId = R.string.addiction_name_pills;
				break;
			case 2006:
				nameResId = R.string.addiction_name_cannabis;
				break;
			case 2007:
				nameResId = R.string.addiction_name_fastFood;
				break;
			case 2008:
				nameResId = R.string.addiction_name_sugar;
				break;
			case 2009:
				nameResId = R.string.addiction_name_porn;
				break;
			case 2010:
				nameResId = R.string.addiction_name_games;
				break;
			case 2011:
				nameResId = R.string.addiction_name_tv;
				break;
			case 2012:
				nameResId = R.string.addiction_name_shopping;
				break;
			case 2013:
				nameResId = R.string.addiction_name_facebook;
				break;
			case 2014:
				nameResId = R.string.addiction_name_twitter;
				break;
			case 2015:
				nameResId = R.string.addiction_name_instagram;
				break;
			case 2016:
				nameResId = R.string.addiction_name_gambling;
				break;
			case 2017:
				nameResId = R.string.addiction_name_reddit;
				break;
			case 2018:
				nameResId = R.string.addiction_name_youtube;
				break;
			case 2019:
				nameResId = R.string.addiction_name_overeating;
				break;
			case 2021:
				nameResId = R.string.addiction_name_coffee;
				break;
			case 2025:
				nameResId = R.string.addiction_name_lie;
				break;
			case 2023:
				nameResId = R.string.addiction_name_cursing;
				break;
			case 2024:
				nameResId = R.string.addiction_name_eating_meat;
				break;
			case 20120:
				nameResId = R.string.addiction_name_soda;
				break;
			case 2022:
				nameResId = R.string.addiction_name_procrastination;
				break;
			case 2026:
				nameResId = R.string.addiction_name_quarrel;
				break;
			// Any tag not listed, including 2020 and negative values, maps to the generic name.
			default:
				nameResId = R.string.addiction_name_generic;
		}

		return nameResId;
	}

	/**
	 * Every tag known to the name and icon lookups lands in exactly one group: eight in 501, eight
	 * in 502 (2022 included) and nine in 503. For example, 2016 returns 501, 2018 returns 502 and
	 * 2026 returns 503.
	 */
	public static int getCategory(int addictionTag) {
		int category;

		switch (addictionTag) {
			case 2002:
			case 2003:
			case 2004:
			case 2005:
			case 2006:
			case 2012:
			case 2016:
			case 20120:
				category = 501;
				break;
			case 2010:
			case 2011:
			case 2013:
			case 2014:
			case 2015:
			case 2017:
			case 2018:
				category = 502;
				break;
			case 2007:
			case 2008:
			case 2009:
			case 2019:
			case 2021:
			case 2025:
			case 2023:
			case 2024:
			case 2026:
				category = 503;
				break;
			// Listed apart from the other 502 cases, but it gives the same result as they do.
			case 2022:
				category = 502;
				break;
			// Unknown tags share category 501 with the first group. awardReward therefore treats
			// them like tags from that group.
			default:
				category = 501;
		}

		return category;
	}

	/**
	 * Converts the resource id into a packed ARGB int using the context's theme-aware lookup.
	 */
	public static int getColor(Context context, int addictionTag) {
		return ContextCompat.getColor(context, getColorResId(context, addictionTag));
	}

	/**
	 * Keys are 1001 through 1012, a separate range from the 20xx addiction tags. Any other value
	 * falls back to R.color.red, the same result as 1001.
	 */
	public static int getColorResId(Context context, int addictionTag) {
		int colorResId;

		switch (addictionTag) {
			case 1001:
				colorResId = R.color.red;
				break;
			case 1002:
				colorResId = R.color.green;
				break;
			case 1003:
				colorResId = R.color.blue;
				break;
			case 1004:
				colorResId = R.color.pink;
				break;
			case 1005:
				colorResId = R.color.purple;
				break;
			case 1006:
				colorResId = R.color.indigo;
				break;
			case 1007:
				colorResId = R.color.cyan;
				break;
			case 1008:
				colorResId = R.color.teal;
				break;
			case 1009:
				colorResId = R.color.yellow;
				break;
			case 1010:
				colorResId = R.color.orange;
				break;
			case 1011:
				colorResId = R.color.brown;
				break;
			case 1012:
				colorResId = R.color.blue_gray;
				break;
			default:
				colorResId = R.color.red;
		}

		return colorResId;
	}

	/**
	 * Returns the full-size icon, while getCalendarIcon returns the 12dp calendar variant for the
	 * same tag.
	 */
	public static Drawable getIcon(Context context, int addictionTag) {
		return ContextCompat.getDrawable(context, getIconResId(addictionTag));
	}

	public static int getIconResId(int addictionTag) {
		int iconResId;

		switch (addictionTag) {
			case 2002:
				iconResId = R.drawable.ic_addiction_smoke;
				break;
			case 2003:
				iconResId = R.drawable.ic_addiction_alcohol;
				break;
			case 2004:
				iconResId = R.drawable.ic_addiction_drugs;
				break;
			case 2005:
				iconResId = R.drawable.ic_addiction_pils;
				break;
			case 2006:
				iconResId = R.drawable.ic_addiction_cannabis;
				break;
			case 2007:
				iconResId = R.drawable.ic_addiction_food;
				break;
			case 2008:
				iconResId = R.drawable.ic_addiction_sugar;
				break;
			case 2009:
				iconResId = R.drawable.ic_addiction_porn;
				break;
			case 2010:
				iconResId = R.drawable.ic_addiction_games;
				break;
			case 2011:
				iconResId = R.drawable.ic_addiction_tv;
				break;
			case 2012:
				iconResId = R.drawable.ic_addiction_shopping;
				break;
			case 2013:
				iconResId = R.drawable.ic_addiction_facebook;
				break;
			case 2014:
				iconResId = R.drawable.ic_addiction_twitter;
				break;
			case 2015:
				iconResId = R.drawable.ic_addiction_instagram;
				break;
			case 2016:
				iconResId = R.drawable.ic_addiction_gamebling;
				break;
			case 2017:
				iconResId = R.drawable.ic_addiction_reddit;
				break;
			case 2018:
				iconResId = R.drawable.ic_addiction_youtube;
				break;
			case 2019:
				iconResId = R.drawable.ic_addiction_overeating;
				break;
			case 2021:
				iconResId = R.drawable.ic_addiction_coffee;
				break;
			case 2025:
				iconResId = R.drawable.ic_addiction_lie;
				break;
			case 2023:
				iconResId = R.drawable.ic_addiction_cursing;
				break;
			case 2024:
				iconResId = R.drawable.ic_addiction_meat;
				break;
			case 20120:
				iconResId = R.drawable.ic_addiction_soda;
				break;
			case 2022:
				iconResId = R.drawable.ic_addiction_procrastination;
				break;
			case 2026:
				iconResId = R.drawable.ic_addiction_quarrel;
				break;
			default:
				iconResId = R.drawable.ic_addiction_generic;
		}

		return iconResId;
	}

	public static Drawable getCalendarIcon(Context context, int addictionTag) {
		return ContextCompat.getDrawable(context, getCalendarIconResId(addictionTag));
	}

	/**
	 * Mirrors getIconResId case for case, so a tag added there needs a matching calendar drawable
	 * here.
	 */
	public static int getCalendarIconResId(int addictionTag) {
		int iconResId;

		switch (addictionTag) {
			case 2002:
				iconResId = R.drawable.ic_addiction_smoke_calendar_12dp;
				break;
			case 2003:
				iconResId = R.drawable.ic_addiction_alcohol_calendar_12dp;
				break;
			case 2004:
				iconResId = R.drawable.ic_addiction_drugs_calendar_12dp;
				break;
			case 2005:
				iconResId = R.drawable.ic_addiction_pils_calendar_12dp;
				break;
			case 2006:
				iconResId = R.drawable.ic_addiction_cannabis_calendar_12dp;
				break;
			case 2007:
				iconResId = R.drawable.ic_addiction_food_calendar_12dp;
				break;
			case 2008:
				iconResId = R.drawable.ic_addiction_sugar_calendar_12dp;
				break;
			case 2009:
				iconResId = R.drawable.ic_addiction_porn_calendar_12dp;
				break;
			case 2010:
				iconResId = R.drawable.ic_addiction_games_calendar_12dp;
				break;
			case 2011:
				iconResId = R.drawable.ic_addiction_tv_calendar_12dp;
				break;
			case 2012:
				iconResId = R.drawable.ic_addiction_shopping_calendar_12dp;
				break;
			case 2013:
				iconResId = R.drawable.ic_addiction_facebook_calendar_12dp;
				break;
			case 2014:
				iconResId = R.drawable.ic_addiction_twitter_calendar_12dp;
				break;
			case 2015:
				iconResId = R.drawable.ic_addiction_instagram_calendar_12dp;
				break;
			case 2016:
				iconResId = R.drawable.ic_addiction_gamebling_calendar_12dp;
				break;
			case 2017:
				iconResId = R.drawable.ic_addiction_reddit_calendar_12dp;
				break;
			case 2018:
				iconResId = R.drawable.ic_addiction_youtube_calendar_12dp;
				break;
			case 2019:
				iconResId = R.drawable.ic_addiction_overeating_calendar_12dp;
				break;
			case 2021:
				iconResId = R.drawable.ic_addiction_coffee_calendar_12dp;
				break;
			case 2025:
				iconResId = R.drawable.ic_addiction_lie_calendar_12dp;
				break;
			case 2023:
				iconResId = R.drawable.ic_addiction_cursing_calendar_12dp;
				break;
			case 2024:
				iconResId = R.drawable.ic_addiction_meat_calendar_12dp;
				break;
			case 20120:
				iconResId = R.drawable.ic_addiction_soda_calendar_12dp;
				break;
			case 2022:
				iconResId = R.drawable.ic_addiction_procrastination_calendar_12dp;
				break;
			case 2026:
				iconResId = R.drawable.ic_addiction_quarrel_calendar_12dp;
				break;
			default:
				iconResId = R.drawable.ic_addiction_generic_calendar_12dp;
		}

		return iconResId;
	}

	/**
	 * category is the value from getCategory. Only 501 and 502 lead to an insert, so 503 and any
	 * other value return without writing anything.
	 */
	public static void awardReward(Context context, long addictionId, int category) {

		// default reward for the first addiction of category 501
		if (category == 501 &&
				Addiction.AddictionTable.countByType(context, category) == 1) {
			Reward reward = new Reward();
			// The price comes from a string resource parsed with Integer.valueOf. A non-integer
			// resource value would throw NumberFormatException before anything is inserted.
			reward.setPrice(Integer.valueOf(context.getString(R.string.reward_1_movie_tickets_price)));
			reward.setText(context.getString(R.string.reward_1_movie_tickets));
			// Links the new reward to the given addiction id. It starts unpurchased and not
			// deleted.
			reward.setAddictionId(addictionId);
			reward.setPurchased(false);
			reward.setDeleted(false);
			Reward.RewardTable.insertReward(context, reward);
		}

		// default investment for the first addiction of category 502
		if (category == 502 &&
				Addiction.AddictionTable.countByType(context, category) == 1) {
			Investment investment = new Investment();
			investment.setName(context.getString(R.string.label_default_investment_name));
			// TimeUnit converts 15 minutes to 900000 ms, the unit this setter receives.
			investment.setSingleSessionDuration(TimeUnit.MINUTES.toMillis(15));
			investment.setAddictionId(addictionId);
			investment.setDeleted(false);
			Investment.InvestmentTable.insertInvestment(context, investment);
		}
	}
}

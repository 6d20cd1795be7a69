package helpers

import android.app.Activity
import android.content.Intent
import android.net.Uri
import app.helpers.StoreHelper

/** The rating prompt's actions: the app's store page, or a feedback mail. */
object RatingHelper {

    @JvmStatic
    fun openStore(activity: Activity) = StoreHelper.openStorePage(activity, activity.packageName)

    @JvmStatic
    fun sendFeedback(activity: Activity, subject: String) =
        activity.startActivity(Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")).putExtra(Intent.EXTRA_SUBJECT, subject))
}

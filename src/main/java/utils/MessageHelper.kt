package utils

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.view.View
import android.widget.Toast
import androidx.annotation.StringRes
import com.google.android.material.snackbar.Snackbar

object MessageHelper {
    private const val PLAY_STORE = "com.android.vending"

    /** A short message at the bottom of the activity's screen. */
    @JvmStatic
    fun showMessage(activity: Activity, @StringRes message: Int) =
        Snackbar.make(activity.findViewById<View>(android.R.id.content)!!, message, Snackbar.LENGTH_LONG).show()

    @JvmStatic
    fun showToast(context: Context, @StringRes message: Int) =
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()

    /** Billing goes through Google Play: it is available where the Play Store is installed. */
    @JvmStatic
    fun isBillingAvailable(context: Context): Boolean = try {
        context.packageManager.getPackageInfo(PLAY_STORE, 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }
}

package prompts

import android.app.Activity
import android.widget.Toast
import com.norvelio.quitzilla.R

/** What follows a new diary entry when no interstitial is shown: a confirmation that it was saved. */
object EntryCreatedActions {
    fun onEntryCreated(activity: Activity, isPremium: Boolean) {
        Toast.makeText(activity.applicationContext, R.string.entry_saved, Toast.LENGTH_SHORT).show()
    }
}

package com.norvelio.quitzilla.premium

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import com.norvelio.quitzilla.activities.BaseActivity
import core.AppEvent
import core.Scaffold
import androidx.compose.ui.Modifier
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Surface
import androidx.compose.material3.MaterialTheme
import paywall.CloseButton

/**
 * Activity for the in-app trial started screen.
 *
 * Launch it via [ActivityInAppTrialStarted.start].
 */
class ActivityInAppTrialStarted : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            Scaffold {
                Surface(
                    modifier = Modifier.fillMaxWidth(),
                    color = MaterialTheme.colorScheme.background
                ) {
                    // Calling finish() is the only exit this screen offers besides system back.
                    CloseButton { finish() }
                }
            }
        }
    }

    /**
     * App events are ignored while this screen is shown.
     */
    override fun onAppEvent(event: AppEvent) {
    }

    companion object {
        /**
         * Utility to start the In-App Trial Started experience.
         *
         * @param context Context used to start the activity.
         */
        fun start(context: Context) {
            // No task flag is added, so the context should be an Activity here as well.
            val intent = Intent(context, ActivityInAppTrialStarted::class.java)
            context.startActivity(intent)
        }
    }
}

package com.norvelio.quitzilla.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import com.norvelio.quitzilla.intro.IntroActivity
import utils.AddictionTimer

class ActivityLauncher : ThemedActivity() {

    /**
     * Registered when the object is constructed, because a launcher must be registered before the
     * activity is started.
     */
    private val resultLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { handleActivityResult(it) }

    private fun handleActivityResult(activityResult: ActivityResult) {
        // Only a successful intro clears the first-launch flag. A cancelled intro closes the app
        // with the flag still set, so the intro shows again next time.
        if (activityResult.resultCode == Activity.RESULT_OK) {
            startActivity(Intent(this, ActivityMain::class.java))
            AddictionTimer(this).setFirstLaunch(false)
            finish()
        }
        if (activityResult.resultCode == Activity.RESULT_CANCELED) {
          finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (AddictionTimer(this).isFirstLaunch) {
            val intentIntro = Intent(this, IntroActivity::class.java)
            resultLauncher.launch(intentIntro)
        } else {
            val intentMain = Intent(this, ActivityMain::class.java)
            startActivity(intentMain)
            finish()
        }
    }

}

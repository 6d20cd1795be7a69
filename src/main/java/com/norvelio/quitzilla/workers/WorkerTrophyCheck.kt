/*
 * Background job that unlocks those trophies of one addiction whose time period has passed since
 * its quit date. start enqueues it with the addiction id. doWork rejects a missing id, then
 * checkTrophies compares each trophy's period with the elapsed time and unlocks those reached but
 * not yet achieved. Errors go to Crashlytics and end the work as failed.
 */
package com.norvelio.quitzilla.workers

import android.content.Context
import android.util.Log
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import app.addiction.Addiction
import app.addiction.Trophy
import com.google.firebase.crashlytics.FirebaseCrashlytics

class WorkerTrophyCheck(private val context: Context,
                        private val params: WorkerParameters
) : Worker(context, params) {

    companion object {
        private const val TAG = "trophyCheck"
        private const val KEY_EXTRA_ADDICTION_ID = "addictionId"

        @JvmStatic
        fun start(context: Context, addictionId: Long) {
            val request = OneTimeWorkRequest.Builder(WorkerTrophyCheck::class.java)
                    .setInputData(workDataOf(KEY_EXTRA_ADDICTION_ID to addictionId))
                    .build()
            WorkManager.getInstance(context).enqueue(request)
        }
    }

    private fun checkTrophies(addictionId: Long) {
        val trophiesList = Trophy.TrophyStore.listByAddiction(context, addictionId)
        // A null or empty list means there is nothing to check.
        if (trophiesList == null || trophiesList.size <= 0) return

        // The quit date is read once, using the first trophy's addiction id, and reused for every
        // trophy.
        val quitDate: Long = Addiction.AddictionTable.getQuitDate(context, trophiesList[0].addictionId)


        for (trophy in trophiesList) {
            // A one-day period of 86,400,000 ms with 90,000,000 ms elapsed leaves -3,600,000, so
            // the trophy unlocks.
            val remains = trophy.timePeriod - (System.currentTimeMillis() - quitDate)
            if (!trophy.isAchieved && remains < 0) {
                Trophy.TrophyStore.unlockTrophy(context, trophy.trophyId, addictionId)
            }
        }
    }

    override fun doWork(): Result {
        return try {
            val addictionId =  params.inputData.getLong(KEY_EXTRA_ADDICTION_ID, -1)
            Log.d(TAG, "doWork() with addiction id = ${addictionId}")

            if (addictionId == -1L)
                throw IllegalStateException("Not valid addiction id = ${addictionId}")

            checkTrophies(addictionId)
            Result.success()
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)
            Result.failure()
        }
    }
}

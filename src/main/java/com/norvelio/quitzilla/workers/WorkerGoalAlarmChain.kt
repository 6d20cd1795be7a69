/*
 * Re-arms a habit's goal alarm chain in the background through WorkManager. start enqueues a
 * one-time request carrying the habit id. doWork reads that id back, loads the habit, its last
 * alarm time and its goal alarms from the app repository, and passes them with the habit's repeat
 * interval to AlarmChainScheduler. A deleted habit ends quietly as success, while any exception is
 * sent to Crashlytics and ends as failure, which WorkManager does not retry.
 */
package com.norvelio.quitzilla.workers

import alarms.AlarmChainScheduler
import alarms.goalAlarmSettings
import android.content.Context
import android.util.Log
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.ListenableWorker.Result
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.norvelio.quitzilla.core.App
import com.google.firebase.crashlytics.FirebaseCrashlytics

class WorkerGoalAlarmChain(
    context: Context,
    private val params: WorkerParameters
) : CoroutineWorker(context, params) {

    override suspend fun doWork(): Result {
        return try {
            // 1) Extract habit ID
            val habitId = params.inputData.getLong(KEY_EXTRA_HABIT_ID, -1L)
            Log.d(TAG, "doWork() with habit id = $habitId")

            // -1L is the default getLong returns when the key is absent, so input not built by
            // start lands here; the catch below turns this throw into failure.
            if (habitId == -1L) {
                throw IllegalStateException("Not valid habit id = $habitId")
            }

            // 2) Retrieve habit; if removed, stop
            val habit = App.getQuitzillaRepository().getHabitById(habitId) ?: return Result.success()

            // 3) Fetch last alarm time and all alarms
            val lastAlarmTime = App.getQuitzillaRepository().getLastAlarmTime(habitId)
            val alarms = App.getQuitzillaRepository().getGoalAlarms(habitId)

            // 4) Schedule next chain in the sequence
            AlarmChainScheduler.scheduleChain(
                context = applicationContext,
                habitId = habitId,
                lastAlarmTime = lastAlarmTime,
                interval = habit.goalAlarmSettings.repeatInterval,
                goalAlarms = alarms
            )

            Result.success()
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)
            Result.failure()
        }
    }

    companion object {
        private const val KEY_EXTRA_HABIT_ID = "habitId"
        private const val TAG = "goalAlarmChain"

        fun start(context: Context, habitId: Long) {
            // No constraints or unique work name are set, so each call enqueues a separate
            // request, even for the same habit.
            val workRequest = OneTimeWorkRequest.Builder(WorkerGoalAlarmChain::class.java)
                .setInputData(
                    Data.Builder()
                        .putLong(KEY_EXTRA_HABIT_ID, habitId)
                        .build()
                )
                .build()
            WorkManager.getInstance(context).enqueue(workRequest)
        }
    }
}

/*
 * Moves the app's habit data and preferences to and from a JSON backup, which it keeps either in a
 * document the user picks or in the Google Drive app-data folder. Export reads every habit and its
 * child records from the repository, adds a snapshot of the preferences, and turns them into
 * pretty-printed JSON. Restore runs the other way: it parses the JSON and checks its version and
 * its ids and references. It then replaces the repository contents and writes the preferences
 * back. Finally it reschedules alarms and refreshes widgets. Drive calls need an
 * AuthorizationResult that holds an access token, obtained with the request this class builds.
 */
package com.norvelio.quitzilla.backup

import android.content.Context
import android.content.SharedPreferences
import android.net.Uri
import androidx.biometric.BiometricManager
import androidx.core.content.edit
import androidx.core.os.bundleOf
import androidx.preference.PreferenceManager
import alarms.AlarmScheduler
import com.norvelio.quitzilla.R
import com.norvelio.quitzilla.core.App
import com.norvelio.quitzilla.workers.WorkerWidgetCounterUpdate
import com.norvelio.quitzilla.workers.WorkerWidgetQuotesUpdate
import com.google.android.gms.auth.api.identity.AuthorizationClient
import com.google.android.gms.auth.api.identity.AuthorizationRequest
import com.google.android.gms.auth.api.identity.AuthorizationResult
import com.google.android.gms.auth.api.identity.Identity
import com.google.android.gms.common.api.Scope
import com.google.api.client.http.ByteArrayContent
import com.google.api.client.http.javanet.NetHttpTransport
import com.google.api.client.json.gson.GsonFactory
import com.google.api.services.drive.Drive
import com.google.api.services.drive.model.File
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonSyntaxException
import preferences.AppPreferences
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class BackupManager(private val context: Context) {

    /**
     * Shared repository used by export, restore and alarm rescheduling; restore replaces its
     * contents wholesale through restoreAll.
     */
    private val repository = App.repository()
    /**
     * One Gson instance both writes exports and parses restores, so field naming stays the same in
     * both directions.
     */
    private val gson: Gson = GsonBuilder().setPrettyPrinting().create()

    companion object {
        // Preference keys are used exactly as spelled here; renaming one would stop exports from
        // reading, and restores from writing, the existing stored value.
        private const val KEY_USER_BIRTHDATE = "userBirhdate"
        private const val KEY_FIRST_LAUNCH = "firstLaunch"
        private const val KEY_APP_THEME = "pref_key_app_theme"
        private const val KEY_BIOMETRIC_LOCK_ENABLED = "biometric_lock_enabled"
        private const val KEY_SHAKE_QUOTE_DISCOVERED = "isTheShakeQuoteDiscovered"
        private const val KEY_HABIT_ITEM_CLICK_DISCOVERED = "isAddictionItemClickDiscovered"
        private const val KEY_FIRST_LAUNCH_FOR_QUOTES = "isTheFirstLaunchForQuotes"
        private const val KEY_INSTALL_STAMP = "installStamp"
        private const val KEY_CHART_PERIODS_LIMIT = "chart_periods_record_limit"
        private const val KEY_CHART_SPENDING_LIMIT = "chart_spending_record_limit"
        private const val KEY_GOAL_CELEBRATION_INITIALIZED = "goal_celebration_initialized"
        // Per-habit keys are built as this prefix plus the habit id, e.g. a habit with id 42 is
        // stored under the prefix followed by 42.
        private const val PREFIX_LAST_CELEBRATED_GOAL = "last_celebrated_goal_"
        // Public so it can be referenced outside this class; restoreDataFromJson sets it for the
        // duration of a restore and clears it afterwards.
        const val KEY_RESTORE_IN_PROGRESS = "restore_in_progress"
    }

    // ── Public helpers ───────────────────────────────────────────────────────

    fun getAuthorizationClient(): AuthorizationClient =
        Identity.getAuthorizationClient(context)

    /**
     * Requests only the Drive app-data scope, which matches the appDataFolder space used by every
     * Drive call below.
     */
    fun createAuthorizationRequest(): AuthorizationRequest =
        AuthorizationRequest.builder()
            .setRequestedScopes(listOf(Scope("https://www.googleapis.com/auth/drive.appdata")))
            .build()

    // ── Export ───────────────────────────────────────────────────────────────

    suspend fun exportDataToJson(): String = withContext(Dispatchers.IO) {
        // Child records are fetched habit by habit and flattened, so any child whose habit is
        // absent from getHabits is left out of the export.
        val habits = repository.getHabits()
        val habitIds = habits.map { it.id }
        val diaryEntries = habitIds.flatMap { repository.getDiaryEntries(it) }
        val rewards = habitIds.flatMap { repository.getRewards(it) }
        val timeInvestments = habitIds.flatMap { repository.getTimeInvestments(it) }
        val reasons = habitIds.flatMap { repository.getReasons(it) }
        val affirmations = habitIds.flatMap { repository.getAffirmations(it) }
        val trophies = habitIds.flatMap { repository.getTrophies(it) }
        val goals = habitIds.flatMap { repository.getGoals(it) }
        val settings = collectSettingsFromPrefs()

        // The settings snapshot and all record lists go into one BackupData, which is the same
        // shape restoreDataFromJson parses back.
        val backupData = BackupData(
            appVersion = "3.0.2",
            settings = settings,
            habits = habits.map { it.toDto() },
            diaryEntries = diaryEntries.map { it.toDto() },
            rewards = rewards.map { it.toDto() },
            timeInvestments = timeInvestments.map { it.toDto() },
            reasons = reasons.map { it.toDto() },
            affirmations = affirmations.map { it.toDto() },
            trophies = trophies.map { it.toDto() },
            goals = goals.map { it.toDto() },
        )

        // The event is logged before serialization, so it records that export data was assembled,
        // not that it was written anywhere.
        val firebaseAnalytics = FirebaseAnalytics.getInstance(context)
        firebaseAnalytics.logEvent("backup_created", bundleOf("target" to "file"))

        gson.toJson(backupData)
    }

    // ── Restore ──────────────────────────────────────────────────────────────

    suspend fun restoreDataFromJson(json: String) {
        // Blank input (empty or whitespace only) is rejected before Gson sees it, giving a clear
        // error instead of a null result.
        if (json.isBlank()) throw InvalidBackupException("Empty backup file")

        // Syntax errors become InvalidBackupException with the cause kept; a null result from Gson
        // is rejected by the elvis branch that follows.
        val parsed: BackupData = try {
            gson.fromJson(json, BackupData::class.java)
        } catch (e: JsonSyntaxException) {
            throw InvalidBackupException("Malformed JSON", e)
        } ?: throw InvalidBackupException("Null backup payload")

        // Backups whose version is greater than 1 are refused before any data is touched.
        if (parsed.version > 1)
            throw InvalidBackupException("Unsupported backup version: ${parsed.version}")

        // Currently returns its input unchanged; all later steps read the returned value rather
        // than the parsed one.
        val backup = migrateBackupIfNeeded(parsed)

        // All validation happens before the in-progress flag and the repository write, so an
        // invalid backup leaves existing data and preferences untouched.
        validateBusinessInvariants(backup)

        // commit = true writes synchronously, so the flag is on disk before the repository starts
        // replacing data.
        getPrefs().edit(commit = true) {
            putBoolean(KEY_RESTORE_IN_PROGRESS, true)
        }
        // The finally block clears the flag whether restore succeeds or throws; an exception still
        // propagates to the caller.
        try {
            // Old habit ids are captured before restoreAll so rescheduleAllAlarms can cancel
            // alarms for habits the backup no longer contains.
            val previousHabitIds = repository.getHabits().map { it.id }
            repository.restoreAll(
                habits = backup.habits.orEmpty().map { it.toEntity() },
                diaryEntries = backup.diaryEntries.orEmpty().map { it.toEntity() },
                rewards = backup.rewards.orEmpty().map { it.toEntity() },
                timeInvestments = backup.timeInvestments.orEmpty().map { it.toEntity() },
                reasons = backup.reasons.orEmpty().map { it.toEntity() },
                affirmations = backup.affirmations.orEmpty().map { it.toEntity() },
                trophies = backup.trophies.orEmpty().map { it.toEntity() },
                goals = backup.goals.orEmpty().map { it.toEntity() },
            )
            // A backup without a settings block leaves current preferences as they are; with one,
            // only its non-null fields are written.
            backup.settings?.let { applySettings(it) }
            rescheduleAllAlarms(previousHabitIds)
            WorkerWidgetCounterUpdate.startOneTimeWork(context)
            WorkerWidgetQuotesUpdate.startOneTimeWork(context)
            FirebaseAnalytics.getInstance(context).logEvent("restore_completed", null)
        } finally {
            getPrefs().edit(commit = true) {
                remove(KEY_RESTORE_IN_PROGRESS)
            }
        }
    }

    // ── Drive helpers ────────────────────────────────────────────────────────

    suspend fun getDriveBackups(authResult: AuthorizationResult): List<DriveBackupItem> =
        withContext(Dispatchers.IO) {
            // The Drive client is built on the IO dispatcher because execute() below performs
            // blocking network I/O.
            val drive = buildDriveService(authResult)

            // Lists JSON files in the app-data space that are not trashed, newest first, asking
            // only for the fields the items need.
            val result = drive.files().list()
                .setSpaces("appDataFolder")
                .setQ("mimeType = 'application/json' and trashed = false")
                .setFields("files(id, name, createdTime)")
                .setOrderBy("createdTime desc")
                .execute()

            // A missing file list yields an empty result instead of a null dereference.
            result.files.orEmpty().map { file ->
                val timestamp = file.createdTime?.value ?: 0L
                DriveBackupItem(
                    fileId = file.id,
                    fileName = file.name,
                    createdAtMillis = timestamp,
                    displayName = formatDisplay(timestamp),
                )
            }
        }

    suspend fun uploadToDrive(authResult: AuthorizationResult, jsonContent: String) {
        withContext(Dispatchers.IO) {
            val drive = buildDriveService(authResult)

            // The parent appDataFolder puts the file in the hidden app-data space covered by the
            // requested scope.
            val fileMetadata = File().apply {
                setName(buildBackupFileName())
                setParents(listOf("appDataFolder"))
                setMimeType("application/json")
            }

            // The JSON is sent as UTF-8 bytes, matching the UTF-8 decoding used in
            // restoreFromDrive.
            val contentStream = ByteArrayContent(
                "application/json",
                jsonContent.toByteArray(Charsets.UTF_8)
            )

            drive.files().create(fileMetadata, contentStream)
                .setFields("id, name, createdTime")
                .execute()

            // Purging runs after the create, so the new file counts toward the three kept; with
            // five files present, the two oldest are deleted.
            purgeOldDriveBackups(drive, keepCount = 3)

            FirebaseAnalytics.getInstance(context)
                .logEvent("backup_created", bundleOf("target" to "drive"))
        }
    }

    /**
     * Only the download runs on the IO dispatcher; the restore itself then runs in the caller's
     * context.
     */
    suspend fun restoreFromDrive(authResult: AuthorizationResult, fileId: String) {
        val json = withContext(Dispatchers.IO) {
            val drive = buildDriveService(authResult)
            val output = ByteArrayOutputStream()
            // Downloads the file's content, not its metadata, into memory before it is decoded.
            drive.files().get(fileId).executeMediaAndDownloadTo(output)
            String(output.toByteArray(), Charsets.UTF_8)
        }
        restoreDataFromJson(json)
    }

    // ── File I/O ─────────────────────────────────────────────────────────────

    suspend fun readDataFromUri(uri: Uri): String = withContext(Dispatchers.IO) {
        // A null stream from the content resolver becomes an IOException naming the URI.
        val inputStream = context.contentResolver
            .openInputStream(uri)
            ?: throw IOException("Cannot open input stream for $uri")
        // use closes the reader, and with it the stream, even if reading fails.
        inputStream.bufferedReader().use { it.readText() }
    }

    suspend fun writeDataToUri(uri: Uri, data: String) {
        withContext(Dispatchers.IO) {
            // Mode "wt" truncates an existing file, so a shorter backup does not leave trailing
            // bytes from an older, longer one.
            val outputStream = context.contentResolver
                .openOutputStream(uri, "wt")
                ?: throw IOException("Cannot open output stream for $uri")
            outputStream.use { it.write(data.toByteArray(Charsets.UTF_8)) }
        }
    }

    // ── Private helpers ──────────────────────────────────────────────────────

    private fun buildDriveService(authResult: AuthorizationResult): Drive {
        // Without a token no Drive call can be authorized, so this fails fast with
        // IllegalStateException.
        val accessToken = authResult.accessToken
            ?: throw IllegalStateException("No access token in AuthorizationResult")

        // The request initializer adds the Bearer header to every request this Drive client sends.
        return Drive.Builder(
            NetHttpTransport(),
            GsonFactory()
        ) { request -> request.headers.setAuthorization("Bearer $accessToken") }
            .setRootUrl(System.getProperty("quitzilla.drive.rootUrl", Drive.DEFAULT_ROOT_URL))
            .setApplicationName(context.getString(R.string.app_name))
            .build()
    }

    /**
     * Lists backups with the same query and ordering as getDriveBackups, so dropping the first
     * keepCount keeps the newest ones.
     */
    private fun purgeOldDriveBackups(drive: Drive, keepCount: Int) {
        val allBackups = drive.files().list()
            .setSpaces("appDataFolder")
            .setQ("mimeType = 'application/json' and trashed = false")
            .setFields("files(id, createdTime)")
            .setOrderBy("createdTime desc")
            .execute()
            .files
            .orEmpty()

        // Keep only the newest keepCount files (no-op if fewer exist)
        allBackups.drop(keepCount).forEach { drive.files().delete(it.id).execute() }
    }

    /**
     * Locale.US keeps the digits ASCII whatever the device locale is; two uploads in the same
     * minute get the same name, but Drive stores them as separate files with distinct ids.
     */
    private fun buildBackupFileName(): String {
        val formatter = SimpleDateFormat("yyyy-MM-dd_HHmm", Locale.US)
        return "quitzilla-backup-${formatter.format(Date())}.json"
    }

    /**
     * Zero or negative timestamps produce an empty string; otherwise the date is shown in the
     * device's locale and time zone.
     */
    private fun formatDisplay(createdTime: Long): String {
        if (createdTime <= 0L) return ""
        val formatter = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
        return formatter.format(Date(createdTime))
    }

    private fun getPrefs(): SharedPreferences =
        PreferenceManager.getDefaultSharedPreferences(context)

    /**
     * Used only during restore, after the repository has been replaced.
     */
    private fun applySettings(settings: BackupSettings) {
        val prefs = getPrefs()
        val editor = prefs.edit()
        // Every existing last-celebrated entry is removed first, so entries for habits missing
        // from the backup do not survive the restore.
        prefs.all.keys
            .filter { key -> listOf(PREFIX_LAST_CELEBRATED_GOAL).any { pattern -> key.contains(pattern) } }
            .forEach { editor.remove(it) }

        settings.firstLaunch?.let { editor.putBoolean(KEY_FIRST_LAUNCH, it) }
        settings.userBirthdate?.let { editor.putLong(KEY_USER_BIRTHDATE, it) }
        settings.currencyCode?.let { editor.putString("currency_code", it) }
        settings.mainTitle?.let { editor.putString("main_title", it) }
        settings.appTheme?.let { editor.putInt(KEY_APP_THEME, it) }
        settings.notificationsProgress?.let { editor.putBoolean("notifications_progress", it) }
        settings.notificationsMotivation?.let { editor.putBoolean("notifications_motivation", it) }
        // The lock is stored as true only if the backup asks for it and this device can
        // authenticate with weak biometrics; a backup with true restored on a device without it
        // stores false.
        settings.biometricLockEnabled?.let { requested ->
            val deviceSupports = BiometricManager.from(context)
                .canAuthenticate(
                    BiometricManager.Authenticators.BIOMETRIC_WEAK
                ) == BiometricManager.BIOMETRIC_SUCCESS
            editor.putBoolean(KEY_BIOMETRIC_LOCK_ENABLED, requested && deviceSupports)
        }
        settings.isShakeQuoteDiscovered?.let { editor.putBoolean(KEY_SHAKE_QUOTE_DISCOVERED, it) }
        settings.isHabitItemClickDiscovered?.let {
            editor.putBoolean(KEY_HABIT_ITEM_CLICK_DISCOVERED, it)
        }
        settings.isFirstLaunchForQuotes?.let { editor.putBoolean(KEY_FIRST_LAUNCH_FOR_QUOTES, it) }
        settings.installStamp?.let { editor.putLong(KEY_INSTALL_STAMP, it) }
        settings.chartPeriodsRecordLimit?.let { editor.putInt(KEY_CHART_PERIODS_LIMIT, it) }
        settings.chartSpendingRecordLimit?.let { editor.putInt(KEY_CHART_SPENDING_LIMIT, it) }
        settings.goalCelebrationInitialized?.let {
            editor.putBoolean(KEY_GOAL_CELEBRATION_INITIALIZED, it)
        }
        settings.lastCelebratedGoals?.forEach { (habitId, goal) ->
            editor.putLong(PREFIX_LAST_CELEBRATED_GOAL + habitId, goal)
        }
        // commit writes synchronously; the remove and put calls on this editor all land in a
        // single commit.
        editor.commit()
    }

    /**
     * Builds the settings snapshot for export; keys that are not present become null so
     * applySettings skips them later.
     */
    private fun collectSettingsFromPrefs(): BackupSettings {
        val prefs = getPrefs()
        val all = prefs.all
        // Keeps only entries containing the prefix whose value is a Long, then strips the prefix,
        // e.g. the prefix followed by 42 with value 3 becomes "42" to 3; an empty map becomes
        // null.
        val lastCelebrated = all
            .filterKeys { key ->
                key.contains(PREFIX_LAST_CELEBRATED_GOAL) && all[key] is Long
            }
            .mapKeys { (key, _) ->
                key.removePrefix(PREFIX_LAST_CELEBRATED_GOAL)
            }
            .mapValues { (_, value) -> value as Long }
            .takeIf { it.isNotEmpty() }
        // firstLaunch is always non-null, defaulting to true, so it is always written on restore;
        // userBirthdate and installStamp treat 0 as unset.
        return BackupSettings(
            firstLaunch = prefs.getBoolean(KEY_FIRST_LAUNCH, true),
            userBirthdate = prefs.getLong(KEY_USER_BIRTHDATE, 0L).takeIf { it != 0L },
            currencyCode = prefs.getString("currency_code", null),
            mainTitle = prefs.getString("main_title", null),
            appTheme = if (prefs.contains(KEY_APP_THEME)) prefs.getInt(KEY_APP_THEME, -1) else null,
            notificationsProgress = if (prefs.contains("notifications_progress")) prefs.getBoolean("notifications_progress", false) else null,
            notificationsMotivation = if (prefs.contains("notifications_motivation")) prefs.getBoolean("notifications_motivation", false) else null,
            biometricLockEnabled = if (prefs.contains(KEY_BIOMETRIC_LOCK_ENABLED)) prefs.getBoolean(KEY_BIOMETRIC_LOCK_ENABLED, false) else null,
            isShakeQuoteDiscovered = if (prefs.contains(KEY_SHAKE_QUOTE_DISCOVERED)) prefs.getBoolean(KEY_SHAKE_QUOTE_DISCOVERED, false) else null,
            isHabitItemClickDiscovered = if (prefs.contains(KEY_HABIT_ITEM_CLICK_DISCOVERED)) prefs.getBoolean(KEY_HABIT_ITEM_CLICK_DISCOVERED, false) else null,
            isFirstLaunchForQuotes = if (prefs.contains(KEY_FIRST_LAUNCH_FOR_QUOTES)) prefs.getBoolean(KEY_FIRST_LAUNCH_FOR_QUOTES, true) else null,
            installStamp = prefs.getLong(KEY_INSTALL_STAMP, 0L).takeIf { it != 0L },
            chartPeriodsRecordLimit = if (prefs.contains(KEY_CHART_PERIODS_LIMIT)) prefs.getInt(KEY_CHART_PERIODS_LIMIT, 10) else null,
            chartSpendingRecordLimit = if (prefs.contains(KEY_CHART_SPENDING_LIMIT)) prefs.getInt(KEY_CHART_SPENDING_LIMIT, 10) else null,
            goalCelebrationInitialized = if (prefs.contains(KEY_GOAL_CELEBRATION_INITIALIZED)) prefs.getBoolean(KEY_GOAL_CELEBRATION_INITIALIZED, false) else null,
            lastCelebratedGoals = lastCelebrated,
        )
    }

    private fun migrateBackupIfNeeded(data: BackupData): BackupData {
        return data
    }

    /**
     * Compares list size with set size; for ids [1, 2, 2, 3] the sizes are 4 and 3, and the
     * message lists {2}.
     */
    private fun requireUniqueIds(name: String, ids: List<Long>) {
        if (ids.size != ids.toSet().size) {
            val duplicates = ids.groupingBy { it }
                .eachCount()
                .filterValues { it > 1 }
                .keys
            throw InvalidBackupException("Duplicate ids in $name: $duplicates")
        }
    }

    /**
     * Checks ids within each table, trophy keys, references to habits and forced goals, and throws
     * on the first rule that fails.
     */
    private fun validateBusinessInvariants(data: BackupData) {
        val habits = data.habits.orEmpty()
        val habitIds = habits.map { it.id }
        requireUniqueIds("habits", habitIds)

        val diaries = data.diaryEntries.orEmpty()
        requireUniqueIds("diary_entries", diaries.map { it.id })

        val rewards = data.rewards.orEmpty()
        requireUniqueIds("rewards", rewards.map { it.id })

        val time = data.timeInvestments.orEmpty()
        requireUniqueIds("time_investments", time.map { it.id })

        val reasons = data.reasons.orEmpty()
        requireUniqueIds("reasons", reasons.map { it.id })

        val affirmations = data.affirmations.orEmpty()
        requireUniqueIds("affirmations", affirmations.map { it.id })

        val goals = data.goals.orEmpty()
        requireUniqueIds("goals", goals.map { it.id })

        val trophies = data.trophies.orEmpty()
        // Trophies are checked for unique (milestone, habitId) pairs instead of ids.
        val trophyKeys = trophies.map { it.milestone to it.habitId }
        if (trophyKeys.size != trophyKeys.toSet().size) {
            throw InvalidBackupException("Duplicate trophy key in backup")
        }

        val habitIdSet = habitIds.toSet()
        // Collects each child whose habitId is not a backup habit as a table-to-id pair, e.g. a
        // reward pointing at habit 9 when habits are {1, 2} gives ("rewards", 9).
        val fkOrphans = listOf(
            "diary_entries" to diaries.map { it.habitId },
            "rewards" to rewards.map { it.habitId },
            "time_investments" to time.map { it.habitId },
            "reasons" to reasons.map { it.habitId },
            "affirmations" to affirmations.map { it.habitId },
            "trophies" to trophies.map { it.habitId },
            "goals" to goals.map { it.habitId },
        ).flatMap { (table, ids) -> ids.filterNot { it in habitIdSet }.map { table to it } }

        if (fkOrphans.isNotEmpty()) {
            throw InvalidBackupException("Orphaned FK references: $fkOrphans")
        }

        // A habit may have at most one goal with isForceCurrent set; the message names only the
        // first habit that breaks this.
        val forcedGoalConflicts = goals.filter { it.isForceCurrent }
            .groupBy { it.habitId }
            .filterValues { it.size > 1 }

        if (forcedGoalConflicts.isNotEmpty()) {
            throw InvalidBackupException(
                "Habit ${forcedGoalConflicts.keys.first()} has ${forcedGoalConflicts.values.first().size} goals with isForceCurrent=true"
            )
        }
    }

    /**
     * Runs after restoreAll, so getHabits already returns the restored habits.
     */
    private suspend fun rescheduleAllAlarms(previousHabitIds: List<Long>) {
        val currentHabits = repository.getHabits()
        val currentHabitIds = currentHabits.map { it.id }.toSet()

        // Cancel alarms for habits that no longer exist after a full restore.
        val removedHabitIds = previousHabitIds.toSet() - currentHabitIds
        // Only habits that existed before the restore and are absent now are cancelled; habits
        // still present are handled by the schedule loop.
        removedHabitIds.forEach { oldHabitId ->
            AlarmScheduler.cancel(context, oldHabitId)
        }

        currentHabits.forEach { habit ->
            val latest = repository.getLatestTimestamp(habit.id)
            val serverId = habit.id
            val upcoming = repository.getGoals(habit.id)
            AlarmScheduler.schedule(context, habit.id, latest, serverId, upcoming)
        }
        // Called after all habits are scheduled, passing whether goal alarms are enabled in
        // AppPreferences.
        AlarmScheduler.refresh(context, AppPreferences.goalAlarmsEnabled())
    }
}

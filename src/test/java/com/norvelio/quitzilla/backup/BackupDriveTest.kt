/*
 * Runs the Drive backup screen against a local DriveServer whose URL is passed through a system
 * property, set in setUp and cleared in tearDown. signedInScreen starts the screen and answers its
 * sign-in request with an account. waitUntilFinished idles the main looper until the screen
 * finishes, for up to about 10 s. One test backs up a note, downloads the Drive copy with the
 * Drive client, adds a second note and restores from that copy, expecting only the first note
 * back. The other stops the server before the backup and expects the failure toast.
 */
package com.norvelio.quitzilla.backup

import android.accounts.AccountManager
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.widget.Button
import androidx.test.core.app.ApplicationProvider
import app.addiction.Note
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.api.client.http.javanet.NetHttpTransport
import com.google.api.client.json.gson.GsonFactory
import com.google.api.services.drive.Drive
import com.norvelio.quitzilla.R
import contract.NoteContract
import contract.SpendingContract
import driveserver.DriveServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

/** The older Drive screen: the Provider's file to Drive and back, against the Drive replacement. */
@RunWith(RobolectricTestRunner::class)
class BackupDriveTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val server = DriveServer()

    @Before
    fun setUp() {
        System.setProperty(DriveServer.ROOT_URL_PROPERTY, server.start())
    }

    @After
    fun tearDown() {
        System.clearProperty(DriveServer.ROOT_URL_PROPERTY)
        // runCatching, because a test may already have stopped the server.
        runCatching { server.stop() }
    }

    private fun notes() = context.contentResolver.query(NoteContract.CONTENT_URI, null, null, null, null)!!
        .use { Note.NoteTable.readAll(it).map { note -> note.text } }

    /** Starts the screen as the app does and answers its sign-in screen with an account. */
    private fun signedInScreen(): Activity {
        val activity = Robolectric.buildActivity(BackupDriveActivity::class.java).setup().get()
        // The screen asks for sign-in as soon as it starts; the answer carries only an account
        // name.
        val signIn = shadowOf(activity).nextStartedActivityForResult
        assertEquals(GoogleSignInClient.ACTION_SIGN_IN, signIn.intent.action)
        shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_OK,
            Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "me@example.com"))
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    private fun waitUntilFinished(activity: Activity) {
        // 200 tries with 50 ms sleeps; when time runs out it returns without failing, so each test
        // asserts the outcome itself.
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (activity.isFinishing) return
            Thread.sleep(50)
        }
    }

    @Test
    fun backsUpTheProvidersFileToDriveAndRestoresIt() {
        Note.NoteTable.insertNote(context, Note().apply { addictionId = 1; text = "health" })
        val backup = signedInScreen()
        backup.findViewById<Button>(R.id.btnBackup)!!.performClick()
        waitUntilFinished(backup)
        assertEquals(context.getString(R.string.backup_success), ShadowToast.getTextOfLatestToast())

        // What the document picker would hand over: the Drive copy of the file.
        val drive = Drive.Builder(NetHttpTransport(), GsonFactory(), null).setRootUrl(server.rootUrl()).build()
        // The backup is looked up by the name quitzilla.db among files not in the trash, and
        // exactly one copy must exist.
        val files = drive.files().list().setQ("name = 'quitzilla.db' and trashed = false").execute().files
        assertEquals(1, files.size)
        val picked = File(context.cacheDir, "picked.db")
        picked.outputStream().use { drive.files().get(files[0].id).executeMediaAndDownloadTo(it) }

        Note.NoteTable.insertNote(context, Note().apply { addictionId = 1; text = "money" })
        assertEquals(listOf("health", "money"), notes())

        val restore = signedInScreen()
        restore.findViewById<Button>(R.id.btnRestore)!!.performClick()
        val pick = shadowOf(restore).nextStartedActivityForResult
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.intent.action)
        // The picked copy is handed over as a file Uri.
        shadowOf(restore).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        waitUntilFinished(restore)

        // The restore brings back the backed-up store, so "money", added after the backup, is
        // gone.
        assertEquals(listOf("health"), notes())
        // The restore also notifies observers of the spending URI.
        assertTrue(shadowOf(context.contentResolver).notifiedUris.any { it.uri == SpendingContract.CONTENT_URI })
    }

    @Test
    fun aFailedLookupOnDriveEndsTheBackupWithItsMessage() {
        val backup = signedInScreen()
        // With the server stopped, the Drive lookup fails.
        server.stop()
        backup.findViewById<Button>(R.id.btnBackup)!!.performClick()
        waitUntilFinished(backup)
        assertTrue(backup.isFinishing)
        assertEquals(context.getString(R.string.backup_failed), ShadowToast.getTextOfLatestToast())
    }
}

/*
 * Backs up the app's SQLite database file to Google Drive and restores it from a Drive file the
 * user picks. onCreate wires the two buttons and starts Google sign-in at once; onActivityResult
 * hands the sign-in result to handleSignInResult, which builds the Drive client and the
 * DriveServiceHelper. The buttons do nothing until that helper exists. Backup first looks up a
 * file id and then uploads the local quitzilla_provider.db under the name quitzilla.db; restore
 * reads the picked Uri through the content resolver. Each Drive task's outcome finishes the
 * activity and shows a success or failure toast.
 */
package com.norvelio.quitzilla.backup;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.norvelio.quitzilla.R;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;

import contract.AddictionContract;
import contract.InvestmentContract;
import contract.NoteContract;
import contract.RewardContract;
import contract.SpendingContract;
import contract.TrophiesContract;
import drive.DriveServiceHelper;

import java.io.File;
import java.util.Collections;

/**
 * Activity to backup/restore SQLite database from Google Drive
 */
public class BackupDriveActivity extends AppCompatActivity {
    private final static String TAG = "BackupDriveActivity";

    // Request code for signing in
    private static final int REQUEST_CODE_SIGN_IN = 1;

    // Request code for selecting a database to restore on device.
    private static final int REQUEST_CODE_OPEN_DOCUMENT = 2;

    /**
     * Stays null until sign-in succeeds; openFilePicker and backupToDrive do nothing while it is
     * null.
     */
    private DriveServiceHelper driveHelper;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_backup_drive);
        progressBar = findViewById(R.id.progressBarDrive);

        findViewById(R.id.btnRestore).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFilePicker();
            }
        });
        findViewById(R.id.btnBackup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backupToDrive();
            }
        });
        requestSignIn();
    }

    /**
     * Handles the responses from the sign-in and file picker activities.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        // A canceled result or one with no data is ignored, so a canceled sign-in leaves
        // driveHelper null and both buttons inert.
        switch (requestCode) {
            case REQUEST_CODE_SIGN_IN:
                if (resultCode == Activity.RESULT_OK && resultData != null) {
                    handleSignInResult(resultData);
                }
                break;
            case REQUEST_CODE_OPEN_DOCUMENT:
                if (resultCode == Activity.RESULT_OK && resultData != null) {
                    Uri uri = resultData.getData();
                    if (uri != null) {
                        restoreDatabase(uri);
                    }
                }
                break;
            default:
                //NOP
                break;
        }
        super.onActivityResult(requestCode, resultCode, resultData);
    }

    /**
     * Handles result of sign-in activity.
     *
     * @param resultData that is received
     */
    private void handleSignInResult(Intent resultData) {
        // The account is resolved asynchronously; the helper is only created in the success
        // callback.
        GoogleSignIn.getSignedInAccountFromIntent(resultData)
                .addOnSuccessListener(new OnSuccessListener() {
                    @Override
                    public void onSuccess(Object result) {
                        GoogleSignInAccount googleSignInAccount = (GoogleSignInAccount) result;
                        Log.d(TAG, "Signed in as " + googleSignInAccount.getEmail());

                        // Use the authenticated account to sign in to the Drive service.
                        GoogleAccountCredential credential =
                                GoogleAccountCredential.usingOAuth2(
                                        BackupDriveActivity.this, Collections.singleton(DriveScopes.DRIVE_FILE));
                        // The credential asks for tokens in the DRIVE_FILE scope, one of the two
                        // scopes requested at sign-in, on behalf of the chosen account.
                        credential.setSelectedAccount(googleSignInAccount.getAccount());

                        // The root URL can be changed through the quitzilla.drive.rootUrl system
                        // property and otherwise falls back to Drive's default.
                        Drive googleDriveService =
                                new Drive.Builder(
                                        new NetHttpTransport(),
                                        new GsonFactory(),
                                        credential)
                                        .setRootUrl(System.getProperty("quitzilla.drive.rootUrl", Drive.DEFAULT_ROOT_URL))
                                        .setApplicationName(getResources().getString(R.string.app_name))
                                        .build();

                        // The helper wraps the Drive operations; the buttons do nothing until it exists.
                        driveHelper = new DriveServiceHelper(googleDriveService, getDatabasePath("quitzilla_provider.db"));
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception exception) {
                        // On failure only a log entry is written and driveHelper stays null.
                        Log.e(TAG, "Unable to sign in.", exception);
                    }
                });
    }

    /**
     * Opens a file picker
     */
    private void openFilePicker() {
        if (driveHelper != null) {
            Log.d(TAG, "Opening file picker.");
            // The helper supplies the picker Intent; the picked file comes back to
            // onActivityResult under REQUEST_CODE_OPEN_DOCUMENT.
            Intent pickerIntent = driveHelper.createFilePickerIntent();
            startActivityForResult(pickerIntent, REQUEST_CODE_OPEN_DOCUMENT);
        }
    }

    /**
     * Starts a sign-in activity to authenticate the user. A
     * {@link com.google.android.gms.auth.api.signin.GoogleSignInAccount} instance is found on
     * successful result in {@code onActivityResult()}.
     */
    private void requestSignIn() {
        Log.d(TAG, "Requesting sign-in");

        // Default sign-in plus the email, which is only logged, and the DRIVE_FILE and
        // DRIVE_APPDATA scopes.
        GoogleSignInOptions signInOptions =
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestEmail()
                        .requestScopes(new Scope(DriveScopes.DRIVE_FILE), new Scope(DriveScopes.DRIVE_APPDATA))
                        .build();

        GoogleSignInClient client = GoogleSignIn.getClient(this, signInOptions);
        // The result of the sign-in Intent is handled in onActivityResult.
        startActivityForResult(client.getSignInIntent(), REQUEST_CODE_SIGN_IN);
    }

    /**
     * Replace device SQLite database with the one picked from User's Drive
     */
    private void restoreDatabase(Uri uri) {
        progressBar.setVisibility(View.VISIBLE);
        if (driveHelper != null) {
            // The helper gets the content resolver so it can read the picked Uri and write it over
            // the local database.
            driveHelper.restoreFromUri(getContentResolver(), uri)
                    .addOnSuccessListener(new OnSuccessListener() {
                        @Override
                        public void onSuccess(Object result) {
                            progressBar.setVisibility(View.INVISIBLE);

                            // Notify observers that the restored data changed
                            getContentResolver().notifyChange(AddictionContract.CONTENT_URI, null);
                            // All six table URIs are notified because the whole database file was
                            // replaced, not a single table.
                            getContentResolver().notifyChange(NoteContract.CONTENT_URI, null);
                            getContentResolver().notifyChange(RewardContract.CONTENT_URI, null);
                            getContentResolver().notifyChange(InvestmentContract.CONTENT_URI, null);
                            getContentResolver().notifyChange(TrophiesContract.CONTENT_URI, null);
                            getContentResolver().notifyChange(SpendingContract.CONTENT_URI, null);

                            // Close the Activity
                            BackupDriveActivity.this.finish();
                            // The application context is used for the toast because this activity
                            // has just been told to finish.
                            Toast.makeText(getApplicationContext(), R.string.backup_success, Toast.LENGTH_SHORT).show();
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception exception) {
                            BackupDriveActivity.this.finish();
                            Toast.makeText(getApplicationContext(), R.string.backup_failed, Toast.LENGTH_SHORT).show();
                        }
                    });
        }
    }

    /**
     * Backup device SQLite database to User's Drive
     */
    private void backupToDrive() {
        if (driveHelper != null) {
            progressBar.setVisibility(View.VISIBLE);
            // The file id lookup runs first so that saveFile receives its result, cast to String,
            // together with the target name and the local file.
            driveHelper.queryFileId()
                    .addOnCompleteListener(new OnCompleteListener() {
                        @Override
                        public void onComplete(Task task) {
                            // If the lookup fails, the flow ends here and no upload is tried.
                            if (!task.isSuccessful()) {
                                BackupDriveActivity.this.finish();
                                Toast.makeText(getApplicationContext(), R.string.backup_failed, Toast.LENGTH_SHORT).show();
                                return;
                            }
                            // The backup uploads the Provider's database file under the name
                            // quitzilla.db.
                            File databaseFile = getDatabasePath("quitzilla_provider.db");
                            // The same local database path that restore writes to is the file
                            // uploaded here.
                            driveHelper.saveFile((String) task.getResult(), "quitzilla.db", databaseFile)
                                    .addOnSuccessListener(new OnSuccessListener() {
                                        @Override
                                        public void onSuccess(Object result) {
                                            progressBar.setVisibility(View.INVISIBLE);
                                            BackupDriveActivity.this.finish();
                                            Toast.makeText(getApplicationContext(), R.string.backup_success, Toast.LENGTH_SHORT).show();
                                        }
                                    })
                                    .addOnFailureListener(new OnFailureListener() {
                                        @Override
                                        public void onFailure(Exception exception) {
                                            BackupDriveActivity.this.finish();
                                            Toast.makeText(getApplicationContext(), R.string.backup_failed, Toast.LENGTH_SHORT).show();
                                        }
                                    });
                        }
                    });
        }
    }


}

package contract;

import android.net.Uri;

/** The content URI of the Provider's ReasonsToQuit table. */
public final class NoteContract {
    public static final Uri CONTENT_URI = Uri.parse("content://com.norvelio.quitzilla/ReasonsToQuit");

    private NoteContract() {
    }
}

package contract;

import android.net.Uri;

/** The content URI of the Provider's Addictions table. */
public final class AddictionContract {
    public static final Uri CONTENT_URI = Uri.parse("content://com.norvelio.quitzilla/Addictions");

    private AddictionContract() {
    }
}

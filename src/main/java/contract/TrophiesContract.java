package contract;

import android.net.Uri;

/** The content URI of the Provider's Trophies table. */
public final class TrophiesContract {
    public static final Uri CONTENT_URI = Uri.parse("content://com.norvelio.quitzilla/Trophies");

    private TrophiesContract() {
    }
}

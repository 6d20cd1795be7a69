package contract;

import android.net.Uri;

/** The content URI of the Provider's UsageEvents table. */
public final class SpendingContract {
    public static final Uri CONTENT_URI = Uri.parse("content://com.norvelio.quitzilla/UsageEvents");

    private SpendingContract() {
    }
}

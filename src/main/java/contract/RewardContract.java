package contract;

import android.net.Uri;

/** The content URI of the Provider's Rewards table. */
public final class RewardContract {
    public static final Uri CONTENT_URI = Uri.parse("content://com.norvelio.quitzilla/Rewards");

    private RewardContract() {
    }
}

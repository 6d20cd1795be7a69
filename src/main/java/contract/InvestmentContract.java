package contract;

import android.net.Uri;

/** The content URI of the Provider's TimeInvestment table. */
public final class InvestmentContract {
    public static final Uri CONTENT_URI = Uri.parse("content://com.norvelio.quitzilla/TimeInvestment");

    private InvestmentContract() {
    }
}

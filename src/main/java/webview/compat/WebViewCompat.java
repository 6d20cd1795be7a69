/*
 * Static entry points for extra WebView features, each reaching the WebView through a provider
 * made by the factory's createWebView. The methods that act on one WebView wrap its provider in a
 * new t_2 on every call. Each feature method first checks a field of r_2 and throws what r_2.a()
 * returns when that check fails. ScriptCallback is the callback type passed when registering a
 * message listener.
 */
package webview.compat;

import android.content.pm.PackageInfo;
import android.net.Uri;
import android.webkit.WebView;

import g2.r_2;
import g2.s_2;
import g2.t_2;
import g2.u_2;

import java.util.Set;

import org.chromium.support_lib_boundary.WebViewProviderBoundaryInterface;

public abstract class WebViewCompat {
    private static final Uri ANY_ORIGIN = Uri.parse("*");
    private static final Uri EMPTY_URI = Uri.parse("");

    private static t_2  getAdapter(WebView webView) { return new t_2(getProvider(webView)); }

    private static WebViewProviderBoundaryInterface getProvider(WebView webView) { return getFactory().createWebView(webView); }

    private static u_2 getFactory() { return s_2.c(); }

    public static PackageInfo getPackageInfo() { return g2.b_2.a(); }

    /**
     * Registers a listener under the given name for the allowed origin rules.
     */
    public static void addWebMessageListener(WebView webView,
                                             String jsObjectName,
                                             Set allowedOriginRules,
                                             ScriptCallback listener){
        if (!r_2.U.d()) {
            throw r_2.a();
        }

        // The origin rules are copied into a String array; a set holding anything other than
        // strings makes toArray throw ArrayStoreException.
        getAdapter(webView)
                .a(jsObjectName, (String[]) allowedOriginRules.toArray(new String[0]), listener);
    }

    /**
     * @return whether multi process is enabled
     */
    public static boolean isMultiProcessEnabled2() {
        if (!r_2.R.d()) {
            throw r_2.a();
        }
        // Reads the setting from the factory's statics rather than from any single WebView.
        return getFactory().getStatics().isMultiProcessEnabled();
    }

    public static void removeWebMessageListener(WebView webView, String jsObjectName){
        if (!r_2.U.d()) {
            throw r_2.a();
        }

        getAdapter(webView)
                .b(jsObjectName);
    }

    public static void setSafeBrowsingEnabled(WebView webView, boolean enabled) {
        if (!r_2.f0.d()) {
            throw r_2.a();
        }

        getAdapter(webView)
                .c(enabled);
    }

    public interface ScriptCallback{
        void onScriptResult(WebView view, ScriptResult scriptResult, Uri pageOrigin, boolean isOriginWhitelisted, ScriptReply reply);
    }
}

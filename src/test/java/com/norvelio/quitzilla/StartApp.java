/*
 * Launches an app screen under Robolectric and reports what a user would see on it. start()
 * resolves the first intent, then builds each activity and hands it to settle(), which runs the
 * main looper in simulated 100 ms steps and returns the next activity intent the screen started,
 * if any. The chain stops at a screen that starts nothing within the wait, or at one that starts
 * another package. The last screen and each dialog still showing are then walked by printTexts
 * (and printSemantics for Compose hosts), captured by capture() and written as PNG by save(). All
 * looper work goes through the shared main() helper.
 */
package com.norvelio.quitzilla;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.PixelCopy;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import androidx.compose.ui.platform.ViewRootForTest;
import androidx.compose.ui.semantics.SemanticsActions;
import androidx.compose.ui.semantics.SemanticsConfiguration;
import androidx.compose.ui.semantics.SemanticsConfigurationKt;
import androidx.compose.ui.semantics.SemanticsNode;
import androidx.compose.ui.semantics.SemanticsProperties;
import androidx.compose.ui.text.AnnotatedString;
import androidx.test.core.app.ApplicationProvider;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * "Start the app" under Robolectric: ./build.sh -q test -Dtest=StartApp [-Dactivity=.ComposeActivity]
 * [-Dqualifiers=w411dp-h914dp-xxhdpi] [-Dwait=3000]. Not run by plain `mvn test` (not a *Test name;
 * also excluded in the pom). Starts the MAIN/LAUNCHER activity (or -Dactivity), follows the
 * activities it starts to the first screen that starts nothing more, prints the texts of the visible
 * views (Android views and Compose semantics) and saves target/start-app/&lt;Activity&gt;.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // real Skia rendering + fonts; LEGACY draws nothing
public class StartApp {
    @Test
    public void start() throws Exception {
        // Set before any activity is built, so every activity below gets this configuration; the
        // default is a 360x640 dp xhdpi screen.
        RuntimeEnvironment.setQualifiers(System.getProperty("qualifiers", "w360dp-h640dp-xhdpi"));
        // Long.getLong falls back to 3000 when the property is absent or not a number.
        long waitMs = Long.getLong("wait", 3000);
        Context ctx = ApplicationProvider.getApplicationContext();
        String pkg = ctx.getPackageName();
        String name = System.getProperty("activity", "");
        // With no -Dactivity the launcher intent is used; a name starting with "." is prefixed
        // with the package, so with package p ".Main" becomes "p.Main".
        Intent intent = name.isEmpty()
                ? ctx.getPackageManager().getLaunchIntentForPackage(pkg)
                : new Intent(Intent.ACTION_MAIN).setClassName(pkg, name.startsWith(".") ? pkg + name : name);
        if (intent == null) throw new AssertionError("no MAIN/LAUNCHER activity in the manifest; use -Dactivity=");
        Activity activity = null;
        // Each pass starts one activity, and the loop ends when settle returns null or the started
        // intent belongs to another package, so activity ends as the last screen started.
        for (int hop = 0; intent != null; hop++) {
            // hop counts from 0, so the eleventh start throws; this ends a screen that restarts
            // itself or two screens starting each other.
            if (hop == 10) throw new AssertionError("more than 10 activities started in a row");
            // The component is always set here: the first intent is explicit or a launcher intent,
            // and settle fills one in for implicit intents.
            String cls = intent.getComponent().getClassName();
            System.out.println("[start-app] starting " + cls);
            // setup() runs create, start, postCreate, resume and visible, so the window is
            // attached and laid out before settle runs the looper.
            activity = Robolectric.buildActivity(Class.forName(cls).asSubclass(Activity.class), intent).setup().get();
            intent = settle(activity, waitMs);
            // An implicit intent that resolved to nothing gets package "?" in settle, so it also
            // ends the chain here.
            if (intent != null && !pkg.equals(intent.getComponent().getPackageName())) {
                System.out.println("[start-app] it started " + intent + " (other app): staying on " + cls);
                intent = null;
            }
        }
        // Never null here, because intent was checked non-null before the loop and the first pass
        // always runs.
        String screen = activity.getClass().getSimpleName();
        View decor = activity.getWindow().getDecorView();
        System.out.println("[start-app] screen: " + activity.getClass().getName() + " (" + decor.getWidth() + "x"
                + decor.getHeight() + " px, " + RuntimeEnvironment.getQualifiers() + ")"
                + (activity.isFinishing() ? " [finishing]" : ""));
        printTexts(decor, "  ");
        System.out.println("[start-app] screenshot: " + save(capture(activity.getWindow()), screen + ".png"));
        // n counts only dialogs still showing, so file names run -dialog1, -dialog2 and so on
        // without gaps.
        int n = 0;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // The shown-dialogs list also keeps dialogs that were dismissed later.
            if (!d.isShowing()) continue;
            n++;
            System.out.println("[start-app] dialog " + n + ": " + d.getClass().getName());
            printTexts(d.getWindow().getDecorView(), "  ");
            System.out.println("[start-app] screenshot: " + save(capture(d.getWindow()), screen + "-dialog" + n + ".png"));
        }
    }

    /**
     * Shorthand used by settle and capture; tasks on the main looper run only when this shadow
     * idles it.
     */
    static ShadowLooper main() {
        return shadowOf(Looper.getMainLooper());
    }

    /** Runs the main looper (simulated clock, 100 ms steps) until the activity starts another one or waitMs passed. */
    static Intent settle(Activity activity, long waitMs) throws InterruptedException {
        Context ctx = activity.getApplicationContext();
        // t counts simulated milliseconds: with waitMs 3000 the body runs 31 times (t = 0, 100,
        // ..., 3000).
        for (long t = 0; t <= waitMs; t += 100) {
            // Runs everything already due first, so a start posted for now is seen in the same
            // step.
            main().idle();
            // Robolectric removes the intent it returns, so each start is reported once.
            Intent next = shadowOf(activity).getNextStartedActivity(); // also sees starts from the app context
            if (next != null) {
                if (next.getComponent() == null) { // implicit intent: resolve it like the system would
                    ResolveInfo ri = ctx.getPackageManager().resolveActivity(next, 0);
                    // With nothing to resolve, the component gets package "?" and the action as
                    // class, so an unresolved VIEW intent prints as ?/android.intent.action.VIEW
                    // and start() treats it as another app.
                    next.setComponent(ri == null ? new ComponentName("?", String.valueOf(next.getAction()))
                            : new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name));
                }
                System.out.println("[start-app]   " + activity.getClass().getSimpleName() + " started "
                        + next.getComponent().flattenToShortString() + (activity.isFinishing() ? " and finished" : ""));
                return next;
            }
            Thread.sleep(10); // let real background threads (executors, Dispatchers.IO) progress
            // Moves the simulated clock on by 100 ms and runs tasks that become due, such as
            // postDelayed callbacks.
            main().idleFor(Duration.ofMillis(100));
        }
        // null means the screen started nothing within waitMs.
        return null;
    }

    /** Window screenshot: PixelCopy (Robolectric renders it with HardwareRenderer: shadows/elevation), else View.draw. */
    static Bitmap capture(Window window) {
        View decor = window.getDecorView();
        // Sized from the laid-out decor; createBitmap throws if the width or height is zero.
        Bitmap bmp = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        // One-element array so the lambda can write to it; -1 stays when the callback never runs,
        // which counts as failure below.
        int[] result = {-1};
        PixelCopy.request(window, bmp, r -> result[0] = r, new Handler(Looper.getMainLooper()));
        // The callback is posted to the main looper handler, so it can only run during this idle.
        main().idle();
        if (result[0] != PixelCopy.SUCCESS) {
            // Clears whatever PixelCopy may have written before the software draw fills the
            // bitmap.
            bmp.eraseColor(0);
            decor.draw(new Canvas(bmp));
        }
        return bmp;
    }

    static String save(Bitmap bmp, String fileName) throws Exception {
        // Defaults to target/start-app under the working directory and can be changed with
        // -DstartApp.dir; the absolute path is what gets printed.
        File f = new File(System.getProperty("startApp.dir", "target/start-app"), fileName).getAbsoluteFile();
        // The result of mkdirs is ignored; if the directory is missing, FileOutputStream throws.
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            // PNG is lossless, so the quality value has no effect.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f.getPath();
    }

    static void printTexts(View v, String indent) {
        // Views that are hidden, whether themselves or through an ancestor, and views with no
        // visible on-screen area are skipped together with their whole subtree, because the
        // recursion is below this return.
        if (!v.isShown() || !v.getGlobalVisibleRect(new Rect())) return;
        // View.NO_ID (-1) and other non-positive ids get no name.
        String id = v.getId() > 0 && v.getResources() != null ? idName(v) : "";
        if (v instanceof TextView) {
            TextView tv = (TextView) v;
            CharSequence text = tv.getText();
            // Applies the field's transformation, so a password field prints its masked form.
            if (tv.getTransformationMethod() != null) text = tv.getTransformationMethod().getTransformation(text, tv);
            // An empty field reports its hint, prefixed with "hint: "; with neither text nor hint
            // nothing is printed.
            if (text.length() == 0 && tv.getHint() != null) text = "hint: " + tv.getHint();
            if (text.length() > 0) System.out.println(indent + v.getClass().getSimpleName() + id + " \"" + text + "\""
                    + (v.isClickable() ? " (clickable)" : ""));
        } else if (v.getContentDescription() != null) {
            System.out.println(indent + v.getClass().getSimpleName() + id + " [" + v.getContentDescription() + "]");
        }
        // A Compose host is also a ViewGroup, so its Android child views are walked below after
        // its semantics.
        if (v instanceof ViewRootForTest) { // a Compose host (AndroidComposeView): its texts live in the semantics tree
            printSemantics(((ViewRootForTest) v).getSemanticsOwner().getRootSemanticsNode(), indent);
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) printTexts(g.getChildAt(i), indent);
        }
    }

    /**
     * getResourceEntryName throws for ids that are not resources, for example ids from
     * View.generateViewId; the name is then left out.
     */
    static String idName(View v) {
        try {
            return " #" + v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            return "";
        }
    }

    static void printSemantics(SemanticsNode node, String indent) {
        SemanticsConfiguration c = node.getConfig();
        // A hidden node is skipped together with all its descendants.
        if (SemanticsConfigurationKt.getOrNull(c, SemanticsProperties.INSTANCE.getHideFromAccessibility()) != null) return;
        // Each property is null when the node does not set it; a node may print several lines, for
        // example one with both text and a content description.
        List<AnnotatedString> text = SemanticsConfigurationKt.getOrNull(c, SemanticsProperties.INSTANCE.getText());
        AnnotatedString edit = SemanticsConfigurationKt.getOrNull(c, SemanticsProperties.INSTANCE.getEditableText());
        List<String> desc = SemanticsConfigurationKt.getOrNull(c, SemanticsProperties.INSTANCE.getContentDescription());
        String tag = SemanticsConfigurationKt.getOrNull(c, SemanticsProperties.INSTANCE.getTestTag());
        // The test tag and clickability are added to every line this node prints.
        String where = (tag != null ? " tag=" + tag : "")
                + (SemanticsConfigurationKt.getOrNull(c, SemanticsActions.INSTANCE.getOnClick()) != null ? " (clickable)" : "");
        if (text != null) for (AnnotatedString s : text) System.out.println(indent + "Compose Text" + where + " \"" + s.getText() + "\"");
        if (edit != null) System.out.println(indent + "Compose TextField" + where + " \"" + edit.getText() + "\"");
        if (desc != null) for (String s : desc) System.out.println(indent + "Compose" + where + " [" + s + "]");
        // Children get the same indent, so the output is flat, as in printTexts.
        for (SemanticsNode child : node.getChildren()) printSemantics(child, indent);
    }
}

/*
 * Starts the app's launch activity under Robolectric and drives it from system properties. Each
 * package in -Dinstalled is registered as installed before the activity named by the launch intent
 * is built. Each -Dpress step then runs in turn, and the main looper is idled after it so posted
 * work such as dialog shows finishes before report prints what happened. The broadcasts field
 * carries across report calls so each broadcast prints once. At the end the showing dialog's
 * window, or else the activity's window, is drawn to target/screen.png.
 */
package tha.agency.theme.block10;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.Toolbar;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app the way Android does, under Robolectric as its host; not a test.
 * -Dinstalled=pkg,... is the launchers' stand-in: each package is registered with PackageManager as installed.
 * -Dpress=name,... presses, in turn, a button of the dialog on screen, a view id of theme_menu or a menu item.
 * After the last step target/screen.png shows the screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    private final Application app = RuntimeEnvironment.getApplication();
    private Activity activity;
    private Intent launch;
    /**
     * Number of broadcast intents already printed; report advances it so that each step prints
     * only new ones.
     */
    private int broadcasts;

    @Test
    public void start() throws Exception {
        // With the property unset, the default "" splits into one empty name, which the isEmpty
        // check skips, so nothing is installed.
        for (String name : System.getProperty("installed", "").split(",")) {
            if (name.isEmpty()) continue;
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            // A non-null versionName matters: splashactivityTest shows a package without one
            // counts as not installed.
            info.versionName = "1.0";
            shadowOf(app.getPackageManager()).installPackage(info);
        }
        // The launch intent comes from the manifest, and its class is loaded by name; setup()
        // drives the activity through create, start and resume.
        launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        report("start");
        for (String name : System.getProperty("press", "").split(",")) {
            if (name.isEmpty()) continue;
            press(name);
            shadowOf(Looper.getMainLooper()).idle();
            report("press " + name);
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog may already be dismissed, so only a showing one replaces the activity
        // window in the capture.
        View screen = (dialog != null && dialog.isShowing() ? dialog.getWindow() : activity.getWindow()).getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so target must exist there or the stream
        // cannot open.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * The lookup order is: a showing alert dialog's button by its text, then a view by id name in
     * the app package, then an action bar menu item by title. The first match is clicked, and
     * later sources are not tried.
     */
    private void press(String name) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof AlertDialog && dialog.isShowing()) {
            for (int which : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEUTRAL, AlertDialog.BUTTON_NEGATIVE}) {
                Button button = ((AlertDialog) dialog).getButton(which);
                if (button != null && button.isShown() && name.contentEquals(button.getText())) {
                    button.performClick();
                    return;
                }
            }
        }
        View view = activity.findViewById(activity.getResources().getIdentifier(name, "id", activity.getPackageName()));
        if (view != null) {
            view.performClick();
            return;
        }
        Toolbar bar = activity.getWindow().getDecorView().findViewById(
                activity.getResources().getIdentifier("action_bar", "id", "android"));
        Menu menu = bar.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            if (name.contentEquals(menu.getItem(i).getTitle())) {
                // This dispatches as if the user picked the item, so it reaches the activity's
                // menu handler.
                menu.performIdentifierAction(menu.getItem(i).getItemId(), 0);
                return;
            }
        }
        // An unmatched name is reported but does not stop the remaining steps.
        System.out.println("  nothing to press named " + name);
    }

    private void report(String step) {
        System.out.println(step + ":");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("  dialog: " + shadowOf((AlertDialog) dialog).getTitle());
        }
        // getNextStartedActivity removes each intent as it returns it, so this loop drains the
        // queue and a start never prints twice.
        for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
            System.out.println("  started: " + describe(started));
        }
        // The broadcast list is not consumed when read, which is why the broadcasts index
        // remembers where the last report stopped.
        for (; broadcasts < shadowOf(app).getBroadcastIntents().size(); broadcasts++) {
            System.out.println("  broadcast: " + describe(shadowOf(app).getBroadcastIntents().get(broadcasts)));
        }
        // The latest toast stays the same until a new one appears, so one toast can print again
        // after later steps.
        System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        System.out.println("  finishing: " + activity.isFinishing());
        System.out.println("  " + launch.getComponent().getShortClassName() + " enabled setting: "
                + app.getPackageManager().getComponentEnabledSetting(launch.getComponent()));
    }

    /**
     * Builds one line per intent; flags are hex, and an Intent extra such as a chooser's
     * EXTRA_INTENT is described recursively inside brackets.
     */
    private static String describe(Intent intent) {
        StringBuilder text = new StringBuilder("action=" + intent.getAction() + " data=" + intent.getData()
                + " package=" + intent.getPackage() + " flags=0x" + Integer.toHexString(intent.getFlags()));
        Bundle extras = intent.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                text.append(" ").append(key).append("=")
                        .append(value instanceof Intent ? "[" + describe((Intent) value) + "]" : value);
            }
        }
        return text.toString();
    }
}

/*
 * Tests splashactivity under Robolectric. Each test registers packages through install, starts the
 * activity from its launch intent, and clicks views, dialog buttons or action bar menu items. It
 * then checks the started and broadcast intents, toasts, the latest dialog's title, finishing
 * state and the launcher component's enabled setting. The click helpers idle the main looper so
 * posted work has run before anything is asserted. nextStarted consumes started intents in order,
 * so successive calls read successive starts.
 */
package tha.agency.theme.block10;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.Menu;
import android.widget.Button;
import android.widget.Toolbar;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class splashactivityTest {
    private static final String ADW_EX = "org.adwfreak.launcher";
    private static final String ADW = "org.adw.launcher";
    private static final String PACKAGE = "tha.agency.theme.block10";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The launcher component that launch asserts and that the hide-icon confirmation disables.
     */
    private final ComponentName component = new ComponentName(PACKAGE, PACKAGE + ".splashactivity");

    /**
     * Passing a null versionName registers a package that the app still treats as absent, as
     * packageWithoutVersionNameCountsAsNotInstalled checks.
     */
    private void install(String name, String versionName) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.versionName = versionName;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** Installs the given packages, then starts the app from its launch intent. */
    private splashactivity launch(String... installed) {
        // Packages must be registered before the activity starts, because its start-up check runs
        // during setup.
        for (String name : installed) install(name, "1.0");
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(PACKAGE);
        // Confirms the manifest's launcher entry is splashactivity, so the tests start the same
        // component the device would.
        assertEquals(component, launch.getComponent());
        return Robolectric.buildActivity(splashactivity.class, launch).setup().get();
    }

    private void press(splashactivity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String shownDialogTitle() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Returns null both when no alert dialog exists and when the latest one was dismissed or
        // closed by a button.
        return dialog != null && dialog.isShowing() ? shadowOf(dialog).getTitle().toString() : null;
    }

    private void pressDialogButton(int which) {
        // Acts on whichever alert dialog was created last, so the dialog to press must be that
        // one.
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Menu actionBarMenu(splashactivity activity) {
        Toolbar bar = activity.getWindow().getDecorView().findViewById(
                activity.getResources().getIdentifier("action_bar", "id", "android"));
        return bar.getMenu();
    }

    /**
     * Performs every item whose title matches, and then idles once.
     */
    private void selectMenuItem(splashactivity activity, String title) {
        Menu menu = actionBarMenu(activity);
        for (int i = 0; i < menu.size(); i++) {
            if (title.contentEquals(menu.getItem(i).getTitle())) {
                menu.performIdentifierAction(menu.getItem(i).getItemId(), 0);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    private void assertMarketPage(String query) {
        Intent intent = nextStarted();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://" + query, intent.getDataString());
    }

    @Test
    public void launchShowsThemeMenuAndActionBarMenu() {
        splashactivity activity = launch(ADW_EX, ADW);
        for (int id : new int[] {R.id.set_theme_adw, R.id.set_theme_go, R.id.set_theme_apex, R.id.set_theme_nova}) {
            assertTrue(activity.findViewById(id).isShown());
        }
        assertEquals("Find apps", ((Button) activity.findViewById(R.id.find_apps)).getText().toString());
        assertEquals("Twitter", ((Button) activity.findViewById(R.id.twitter)).getText().toString());
        assertEquals("Website", ((Button) activity.findViewById(R.id.website)).getText().toString());
        Menu menu = actionBarMenu(activity);
        // findItem looks up by item id, so this also checks that Exit has id 0 and Hide Icon has
        // id 1.
        assertEquals(2, menu.size());
        assertEquals("Exit", menu.findItem(0).getTitle().toString());
        assertEquals("Hide Icon", menu.findItem(1).getTitle().toString());
        // With ADW_EX installed, no start-up dialog is showing.
        assertNull(shownDialogTitle());
    }

    @Test
    public void adwCheckAtStartPromptsUnlessBothAdwBuildsAreInstalled() {
        // The start-up dialog appears with neither package installed and with ADW alone, but not
        // with ADW_EX alone. Each launch in this test reuses the same application, so ADW stays
        // installed for the third launch.
        launch();
        assertEquals("ADW LAUNCHER REQUIRED", shownDialogTitle());
        // Dismissing clears the earlier dialog so shownDialogTitle reflects only the next launch.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        launch(ADW);
        assertEquals("ADW LAUNCHER REQUIRED", shownDialogTitle());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        launch(ADW_EX);
        assertNull(shownDialogTitle());
    }

    @Test
    public void makersPagesOpenInViewIntents() {
        splashactivity activity = launch(ADW_EX, ADW);
        press(activity, R.id.find_apps);
        assertMarketPage("search?q=pub:Example+Studio");
        press(activity, R.id.twitter);
        assertEquals("http://twitter.com/examplethemes", nextStarted().getDataString());
        press(activity, R.id.website);
        assertEquals("http://www.theme-studio.example/", nextStarted().getDataString());
        // The three link buttons start intents but leave the activity open.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void adwAppliesThroughChooser() {
        splashactivity activity = launch(ADW_EX, ADW);
        press(activity, R.id.set_theme_adw);
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the real request in EXTRA_INTENT, and that inner intent holds the
        // theme action and package name.
        Intent inner = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals("org.adw.launcher.SET_THEME", inner.getAction());
        assertEquals(PACKAGE, inner.getStringExtra("org.adw.launcher.theme.NAME"));
        assertEquals("Press apply theme to finalize!", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void adwWithOneBuildInstalledStillApplies() {
        splashactivity activity = launch(ADW);
        // The start-up prompt is dismissed first. After that the apply button proceeds without
        // raising a second dialog.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        press(activity, R.id.set_theme_adw);
        assertEquals(Intent.ACTION_CHOOSER, nextStarted().getAction());
        assertNull(shownDialogTitle());
    }

    @Test
    public void adwDialogOpensEitherBuildsMarketPageOrExits() {
        splashactivity activity = launch();
        press(activity, R.id.set_theme_adw);
        assertEquals("ADW LAUNCHER REQUIRED", shownDialogTitle());
        // Positive opens ADW_EX's store page and neutral opens ADW's, both keeping the activity
        // open so the button can be pressed again; negative finishes it.
        pressDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertMarketPage("details?id=" + ADW_EX);
        press(activity, R.id.set_theme_adw);
        pressDialogButton(AlertDialog.BUTTON_NEUTRAL);
        assertMarketPage("details?id=" + ADW);
        assertFalse(activity.isFinishing());
        press(activity, R.id.set_theme_adw);
        pressDialogButton(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void goAppliesThroughBroadcast() {
        splashactivity activity = launch(ADW_EX, ADW, "com.gau.go.launcherex");
        press(activity, R.id.set_theme_go);
        // Index 0 is enough because nothing else in this test broadcasts before the press.
        Intent broadcast = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(splashactivity.ACTION_MYTHEME, broadcast.getAction());
        assertEquals(1, broadcast.getIntExtra("type", 0));
        assertEquals(PACKAGE, broadcast.getStringExtra("pkgname"));
        assertEquals("Theme applied to Go launcher!", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void apexAppliesInNewTask() {
        splashactivity activity = launch(ADW_EX, ADW, "com.anddoes.launcher");
        press(activity, R.id.set_theme_apex);
        Intent intent = nextStarted();
        assertEquals(splashactivity.ACTION_SET_THEME, intent.getAction());
        assertEquals(PACKAGE, intent.getStringExtra(splashactivity.EXTRA_PACKAGE_NAME));
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals("Press apply to finalize!", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowToast.showedToast("Apex Launcher is not installed!"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void apexWithNothingHandlingSetThemeToastsAndStillCloses() {
        splashactivity activity = launch(ADW_EX, ADW, "com.anddoes.launcher");
        // With activity checking on, startActivity fails for an intent no activity resolves, even
        // though the package is registered. That is how the not-installed path is reached here.
        shadowOf(app).checkActivities(true);
        press(activity, R.id.set_theme_apex);
        assertTrue(ShadowToast.showedToast("Apex Launcher is not installed!"));
        // Both toasts appear, the error first and the finalize message last.
        assertEquals("Press apply to finalize!", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void novaAppliesIconThemeToNovaOnly() {
        splashactivity activity = launch(ADW_EX, ADW, splashactivity.NOVA_PACKAGE);
        press(activity, R.id.set_theme_nova);
        Intent intent = nextStarted();
        assertEquals(splashactivity.ACTION_APPLY_ICON_THEME, intent.getAction());
        assertEquals(splashactivity.NOVA_PACKAGE, intent.getPackage());
        assertEquals("GO", intent.getStringExtra(splashactivity.EXTRA_ICON_THEME_TYPE));
        assertEquals(PACKAGE, intent.getStringExtra(splashactivity.EXTRA_ICON_THEME_PACKAGE));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void novaWithNothingHandlingIconThemeToastsAndCloses() {
        splashactivity activity = launch(ADW_EX, ADW, splashactivity.NOVA_PACKAGE);
        shadowOf(app).checkActivities(true);
        press(activity, R.id.set_theme_nova);
        assertEquals("Nova Launcher is not installed!", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void missingLauncherDialogsOpenTheirMarketPageOrExit() {
        // Each row holds the button id, the expected dialog title, and the package whose store
        // page the positive button opens.
        Object[][] launchers = {
            {R.id.set_theme_go, "GO LAUNCHER REQUIRED", "com.gau.go.launcherex"},
            {R.id.set_theme_apex, "APEX LAUNCHER REQUIRED", "com.anddoes.launcher"},
            {R.id.set_theme_nova, "NOVA LAUNCHER REQUIRED", splashactivity.NOVA_PACKAGE},
        };
        for (Object[] launcher : launchers) {
            // A fresh activity is built for each row because the negative button finishes the
            // previous one.
            splashactivity activity = launch(ADW_EX, ADW);
            press(activity, (Integer) launcher[0]);
            assertEquals(launcher[1], shownDialogTitle());
            pressDialogButton(AlertDialog.BUTTON_POSITIVE);
            assertMarketPage("details?id=" + launcher[2]);
            assertFalse(activity.isFinishing());
            press(activity, (Integer) launcher[0]);
            assertEquals(launcher[1], shownDialogTitle());
            pressDialogButton(AlertDialog.BUTTON_NEGATIVE);
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void packageWithoutVersionNameCountsAsNotInstalled() {
        // Installed before launch, with a null version.
        install(splashactivity.NOVA_PACKAGE, null);
        splashactivity activity = launch(ADW_EX, ADW);
        press(activity, R.id.set_theme_nova);
        assertEquals("NOVA LAUNCHER REQUIRED", shownDialogTitle());
        // The dialog path starts nothing, so the started queue is empty.
        assertNull(nextStarted());
    }

    @Test
    public void exitMenuItemCloses() {
        splashactivity activity = launch(ADW_EX, ADW);
        selectMenuItem(activity, "Exit");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void hideIconRemoveDisablesTheLauncherComponent() {
        splashactivity activity = launch(ADW_EX, ADW);
        selectMenuItem(activity, "Hide Icon");
        assertEquals("HIDE APP ICON", shownDialogTitle());
        pressDialogButton(AlertDialog.BUTTON_POSITIVE);
        // Confirming sets the launcher component to disabled, which hides the app icon.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                app.getPackageManager().getComponentEnabledSetting(component));
        assertEquals("Icon will be removed. Exiting app!", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void hideIconCancelLeavesAllAsItWas() {
        splashactivity activity = launch(ADW_EX, ADW);
        // Compared against the value before the press rather than a constant, so the test holds
        // whatever the default setting is.
        int before = app.getPackageManager().getComponentEnabledSetting(component);
        selectMenuItem(activity, "Hide Icon");
        pressDialogButton(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(before, app.getPackageManager().getComponentEnabledSetting(component));
        assertNull(shownDialogTitle());
        // Cancelling shows no toast at all, so the latest toast is still null.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }
}

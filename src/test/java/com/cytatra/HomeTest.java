/*
 * Tests the home activity: the last saved label shown after a save, the screen each button opens,
 * start-up prompts for location and permissions, hidden title gestures that change AppConfig's
 * print and paper modes, and pressing back twice to leave. The static AppConfig fields are reset
 * before each test because they outlive a single activity. The settle and settleUntil helpers here
 * are also used by FastPrintTest.
 */
package com.cytatra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;

import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.cytatra.Activity.MainActivity;
import com.cytatra.Activity.FastPrintLabelActivity;
import com.cytatra.Activity.PrintfBlueListActivity;
import com.cytatra.Activity.PrintfEditActivity;
import com.cytatra.Activity.SettingActivity;
import com.cytatra.Activity.TemplateActivity;
import com.cytatra.Utils.AppConfig;
import com.cytatra.View.LabelView.LabelView;
import com.cytatra.element.TextControl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.concurrent.ThreadPoolExecutor;

/** The home screen. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    private MainActivity home;
    private TextView title;

    @Before
    public void setUp() {
        // The title tests change printMode and paperMode, which are static, so each test starts
        // from 0 and false.
        AppConfig.printMode = 0;
        AppConfig.paperMode = false;
        home = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        title = home.findViewById(R.id.tv_main_title);
    }

    @Test
    public void showsTheLastSavedLabelsNameAfterASave() {
        LabelView label = home.findViewById(R.id.label_view);
        assertEquals(View.INVISIBLE, label.getVisibility()); // nothing saved yet
        assertEquals(AppConfig.vendorName, title.getText().toString());
        // This instance is created and destroyed at once. The check further down shows it no
        // longer reacts to later saves.
        MainActivity closed = Robolectric.buildActivity(MainActivity.class).setup().destroy().get();

        // A label saved anywhere else (here: in the editor) refreshes the home screen.
        PrintfEditActivity editor = Robolectric.buildActivity(PrintfEditActivity.class).setup().get();
        settle();
        LabelView edited = editor.getLabelView();
        edited.setName("Shelf A");
        edited.addControl(new TextControl(edited, editor, "HELLO"));
        // The save runs on the executor, and the home screen shows the name only after the result
        // reaches it. That is why the name is awaited instead of checked at once.
        edited.saveLabel(AppConfig.templateDir + "default/");
        final TextView name = home.findViewById(R.id.tv_main_label_name);
        settleUntil(() -> "Shelf A".equals(name.getText().toString()));
        assertEquals(View.VISIBLE, label.getVisibility());
        assertEquals(View.INVISIBLE, closed.findViewById(R.id.label_view).getVisibility()); // no longer listens

        // The next start shows it too.
        final TextView nameAgain = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.tv_main_label_name);
        // A new instance must load the same saved label by itself, again asynchronously.
        settleUntil(() -> "Shelf A".equals(nameAgain.getText().toString()));
    }

    @Test
    public void eachButtonOpensItsScreen() {
        ShadowActivity shadow = shadowOf(home);
        while (shadow.getNextStartedActivity() != null) ; // what the start itself opened
        int[] buttons = {R.id.iv_main_new_label, R.id.iv_main_new_label_mid, R.id.iv_main_label_mode,
                R.id.iv_main_fast_print_label, R.id.tv_main_bluetooth, R.id.ill_main_setting, R.id.label_view};
        Class<?>[] screens = {PrintfEditActivity.class, PrintfEditActivity.class, TemplateActivity.class,
                FastPrintLabelActivity.class, PrintfBlueListActivity.class, SettingActivity.class, PrintfEditActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            home.findViewById(buttons[i]).performClick();
            Intent started = shadow.getNextStartedActivity();
            // Each click must start exactly the matching screen in the same array position. The
            // intent queue was drained first, so the next started intent belongs to this click.
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            // "New label" opens an empty editor; the label itself opens the stored one.
            assertEquals(buttons[i] == R.id.label_view, started.getBooleanExtra("isGetStorage", false));
        }
    }

    @Test
    public void startWithLocationOffAndNoLoginOpensLocationSettingsAndOffersTheTemplates() {
        LocationManager location = (LocationManager) MyApplication.getInstance().getSystemService(Context.LOCATION_SERVICE);
        // Location is off only for the activity built next. That activity asks for the location
        // settings for a result, with request code 1001.
        shadowOf(location).setLocationEnabled(false);
        MainActivity started = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity.IntentForResult settings = shadowOf(started).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.getAction());
        assertEquals(1001, settings.requestCode);

        // The latest dialog is the prompt shown without a login. Its positive button opens the
        // template screen.
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(TemplateActivity.class.getName(), shadowOf(started).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refusedPermissionsOfferTheAppSettings() {
        while (shadowOf(home).getNextStartedActivity() != null) ; // what the start itself opened
        // Simulates the system reporting the fine location permission as denied for request code
        // 10001. The resulting dialog's positive button opens this app's details settings.
        home.onRequestPermissionsResult(10001, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(home).getNextStartedActivity().getAction());
    }

    @Test
    public void fiveQuickTitleTapsSwitchThePrintModeAndASixthDoesNothingMore() {
        // Four quick taps leave the mode at 0. The fifth switches it, and a sixth does not change
        // it again.
        for (int i = 0; i < 4; i++) {
            tapTitle();
        }
        assertEquals(0, AppConfig.printMode);
        tapTitle();
        assertEquals(5, AppConfig.printMode); // P80
        tapTitle();
        assertEquals(5, AppConfig.printMode);

        // After a 2 s pause the count starts again: five more taps switch back to P58.
        ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS);
        for (int i = 0; i < 5; i++) {
            tapTitle();
        }
        assertEquals(0, AppConfig.printMode);
    }

    @Test
    public void longPressOnTheTitleFlipsPaperModeAndResetsThePrintMode() {
        AppConfig.printMode = 5;
        title.performLongClick();
        assertTrue(AppConfig.paperMode);
        assertEquals(0, AppConfig.printMode);
        title.performLongClick();
        assertFalse(AppConfig.paperMode);
    }

    @Test
    public void backTwiceWithinTwoSecondsLeavesOnceDoesNot() {
        // The first press opens a 2 s window. After 2.1 s it has closed, so the second press only
        // opens a new window; the third press, 0.5 s later, falls inside it and finishes the
        // activity.
        pressBack();
        assertFalse(home.isFinishing());
        ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS); // the window closes
        pressBack();
        assertFalse(home.isFinishing());
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        pressBack();
        assertTrue(home.isFinishing());
    }

    private void tapTitle() {
        title.performClick();
        ShadowLooper.idleMainLooper();
    }

    private void pressBack() {
        // Both the down and the up key events are dispatched, as a real press sends them, and then
        // posted work runs.
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper();
    }

    /** Runs the main looper until the condition holds (work on other threads posts its results). */
    static void settleUntil(BooleanSupplier condition) {
        // Unlike EditorTest's version, each round waits for the executor through settle, so the 30
        // s deadline is only checked between full settles.
        long deadline = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            settle();
            Thread.yield();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Waits for MyApplication's executor, then runs what it posted to the UI thread. */
    static void settle() {
        ThreadPoolExecutor executor = (ThreadPoolExecutor) MyApplication.getInstance().getExecutor();
        // Three rounds cover chained work: a posted result may submit more executor work, which
        // posts again. The inner wait has no time limit, so a task that never ends hangs the test.
        for (int round = 0; round < 3; round++) {
            ShadowLooper.idleMainLooper();
            while (executor.getActiveCount() > 0 || !executor.getQueue().isEmpty()) {
                Thread.yield();
            }
            ShadowLooper.idleMainLooper();
        }
    }
}

/*
 * Exercises the settings screen in Robolectric by tapping its rows and buttons and then reading
 * the stored results through AppSettings, AppConfig, LoginManager and newly built views. Each test
 * gets a freshly set-up SettingActivity from open, and close tears it down. tap clicks a view by
 * id and idles the main looper, so fragment changes, dialogs and toasts have happened before the
 * next step. The feedback and language tests put the base URL and the language back themselves
 * once they are done.
 */
package com.cytatra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.cytatra.Activity.MainActivity;
import com.cytatra.Activity.SettingActivity;
import com.cytatra.Utils.AppConfig;
import com.cytatra.Utils.AppUtils;
import com.cytatra.View.LabelView.LabelView;
import com.cytatra.service.AppSettings;
import com.cytatra.service.LoginManager;
import com.cytatra.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** The settings screen and its pages, as a user taps through them. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Parent folder for the feedback test's server data; JUnit deletes it after the test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private ActivityController<SettingActivity> controller;
    private SettingActivity activity;

    @Before
    public void open() {
        // setup runs create, start and resume, so the screen's views exist before the first tap.
        controller = Robolectric.buildActivity(SettingActivity.class).setup();
        activity = controller.get();
        ShadowLooper.idleMainLooper();
    }

    @After
    public void close() {
        // Ends the activity's lifecycle; signOutClearsTheLogin also calls close and then open to
        // rebuild the screen after changing the login.
        controller.pause().stop().destroy();
    }

    private void tap(int id) {
        // findViewById returns null when the id is not on the current page, so each tap has to
        // follow the one that shows its view.
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Sets the text only, with no click and no looper run; the following tap is what reads it.
     */
    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void defaultSizeAndThresholdPagesSetWhatNewLabelsUse() {
        tap(R.id.ll_setting_default);
        tap(R.id.ll_default_size);
        type(R.id.et_f_setting_size_w, "50");
        type(R.id.tv_f_setting_size_h, "25");
        tap(R.id.btn_f_setting_size_determine);
        // Pops the size page and idles so the threshold row can be tapped next.
        activity.popFragment();
        ShadowLooper.idleMainLooper();
        tap(R.id.ll_setting_threshold);
        type(R.id.et_f_setting_threshold, "90");
        tap(R.id.btn_f_setting_threshold_determine);

        // A new LabelView takes its size from the saved defaults, so width 50 and height 25 show
        // the size page stored them.
        LabelView label = new LabelView(activity);
        assertEquals(50f, label.getLabelWidth(), 0f);
        assertEquals(25f, label.getLabelHeight(), 0f);
        assertEquals(90, AppSettings.getConcentration(activity)); // the print threshold of new labels
    }

    @Test
    public void printerModelIsPickedFromTheList() {
        tap(R.id.ll_setting_default);
        tap(R.id.ll_setting_printer_model);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.getListView();
        // The test expects list position 1 to be stored as printer model 2.
        list.performItemClick(null, 1, 1); // ESC
        ShadowLooper.idleMainLooper();
        assertEquals(2, AppSettings.getPrinterModel(activity));
    }

    @Test
    public void compressionIsKeptAcrossStarts() throws Exception {
        // Reads the flag first so the test works whichever way it starts; one tap flips it.
        boolean before = AppConfig.compressEnabled;
        tap(R.id.ll_setting_compress);
        assertEquals(!before, AppConfig.compressEnabled);
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        // Puts the in-memory flag back, so only the setting stored by the tap can flip it again
        // when the application restarts.
        AppConfig.compressEnabled = before;
        app.onCreate();
        // Shuts the executor down and waits for it, so the work that onCreate queued there has
        // finished before the flag is read.
        app.getExecutor().shutdown();
        app.getExecutor().awaitTermination(20, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(!before, AppConfig.compressEnabled);
    }

    @Test
    public void paperTotalCanBeConfirmedAgain() {
        tap(R.id.ll_setting_paper);
        type(R.id.et_f_setting_paper_total, "100");
        tap(R.id.btn_f_setting_paper_determine);
        tap(R.id.btn_f_setting_paper_determine); // the field still holds a number
        // Confirming twice keeps 100 in the field, shows the success toast again and stores 100 as
        // the paper surplus.
        assertEquals("100", ((EditText) activity.findViewById(R.id.et_f_setting_paper_total)).getText().toString());
        assertEquals(activity.getString(R.string.save_success), ShadowToast.getTextOfLatestToast());
        assertEquals(100, AppSettings.getPaperSurplus(activity));
    }

    @Test
    public void feedbackReachesTheServerOnlyWithBothFields() throws Exception {
        File data = tmp.newFolder();
        // Port 0 lets the server take any free port; getBaseUrl then gives its address.
        StubServer server = StubServer.start(0, data);
        String baseUrl = AppConfig.BASE_URL;
        // Points the app at this server; the finally block restores the old URL and stops the
        // server even when an assertion fails.
        AppConfig.BASE_URL = server.getBaseUrl();
        try {
            tap(R.id.ll_setting_feed);
            type(R.id.et_f_setting_feed_opinion, "Prints are faint");
            tap(R.id.btn_f_setting_feed_submit);
            // With only the opinion filled, the app refuses with a toast and sends nothing.
            assertEquals(activity.getString(R.string.please_improve_the_parameters), ShadowToast.getTextOfLatestToast());

            type(R.id.et_f_setting_feed_contact, "5550100");
            tap(R.id.btn_f_setting_feed_submit);
            String done = activity.getString(R.string.submit_success);
            // The submit finishes asynchronously, so this loop idles the main looper until the
            // success toast shows or 20 seconds have passed.
            long deadline = System.currentTimeMillis() + 20000;
            while (!ShadowToast.showedToast(done) && System.currentTimeMillis() < deadline) {
                ShadowLooper.idleMainLooper();
                Thread.yield();
            }
            assertTrue(ShadowToast.showedToast(done));
            String saved = new String(Files.readAllBytes(new File(data, "feedback.txt").toPath()), "UTF-8");
            assertEquals(1, saved.trim().split("\n").length); // the empty try sent nothing
            // The single saved entry holds both the opinion and the contact.
            assertTrue(saved.contains("Prints are faint") && saved.contains("5550100"));
        } finally {
            AppConfig.BASE_URL = baseUrl;
            server.stop();
        }
    }

    @Test
    public void languageChoiceRestartsInThatLanguage() {
        tap(R.id.ll_setting_language);
        AlertDialog list = (AlertDialog) ShadowDialog.getLatestDialog();
        list.getListView().performItemClick(null, 0, 0); // 简体中文
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        // The settings screen finishes and MainActivity is started, which together restart the
        // app.
        assertTrue(activity.isFinishing());
        Intent restart = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        // A new settings screen reads the first child of the language row, which now shows its
        // label in the chosen language.
        assertEquals("语言", ((android.widget.TextView) ((android.view.ViewGroup) again.findViewById(R.id.ll_setting_language)).getChildAt(0)).getText().toString());
        // Switches the language back to index 1, so tests run after this one do not start in the
        // chosen language.
        AppUtils.changeLanguage(activity, 1);
    }

    @Test
    public void signOutClearsTheLogin() {
        LoginManager login = LoginManager.getInstance(activity);
        // Marks a login with auto login on, then rebuilds the screen so it reads this state and
        // shows the sign out button.
        login.setLoggedIn(true);
        AppSettings.put(LoginManager.KEY_AUTO_LOGIN, true, activity);
        close();
        open();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_f_setting_sign_out).getVisibility());
        tap(R.id.btn_f_setting_sign_out);
        // Signing out clears both the login flag and the stored auto login setting, and finishes
        // the screen.
        assertFalse(login.isLoggedIn());
        assertFalse(AppSettings.getBoolean(LoginManager.KEY_AUTO_LOGIN, activity));
        assertTrue(activity.isFinishing());
    }
}

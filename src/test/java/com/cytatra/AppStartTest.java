/*
 * Robolectric tests that start MyApplication and check what its start-up leaves behind and how its
 * app-wide helpers behave. Tests that need start-up results call awaitStartTasks first. It shuts
 * MyApplication's executor down, waits for the queued work, then runs whatever that work posted to
 * the main looper.
 */
package com.cytatra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;

import com.cytatra.Utils.AppConfig;
import com.cytatra.Utils.AppInfo;
import com.cytatra.Utils.AppUtils;
import com.cytatra.crash.CrashHandler;
import com.cytatra.service.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.TimeUnit;

/** The app's start-up and the app-wide helpers, through MyApplication. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    private MyApplication app() {
        return (MyApplication) RuntimeEnvironment.getApplication();
    }

    /** Lets the start-up tasks on MyApplication's executor finish, then runs what they posted. */
    private void awaitStartTasks(MyApplication app) throws InterruptedException {
        // After shutdown no new tasks are taken, so awaitTermination returns once the queued
        // start-up work ends; 20 s bounds a hang.
        app.getExecutor().shutdown();
        assertTrue(app.getExecutor().awaitTermination(20, TimeUnit.SECONDS));
        // Runs the main-thread posts the tasks made, such as toasts.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void startUpMakesTheFoldersClearsTempAndLoadsSettings() throws Exception {
        MyApplication app = app();
        awaitStartTasks(app);
        // The expected paths sit under the public external storage root, in the app's folder.
        String root = Environment.getExternalStoragePublicDirectory("") + "/" + AppConfig.appDirName;
        assertEquals(root + "/temp/", AppConfig.tempDir);
        assertEquals(root + "/template/", AppConfig.templateDir);
        assertTrue(new File(AppConfig.tempDir).isDirectory());
        assertEquals(AppConfig.defaultDensity, AppSettings.getDensity(app)); // -1 (unset) got the default
        assertNotNull(AppConfig.deviceId);

        // Next start: plain files in temp go, folders stay; the stored compress setting is loaded.
        File leftover = new File(AppConfig.tempDir, "old.jpg");
        assertTrue(leftover.createNewFile());
        File sub = new File(AppConfig.tempDir, "keep");
        assertTrue(sub.mkdir());
        AppSettings.setCompressEnabled(app, false);
        // A second onCreate stands for the next start of the app.
        app.onCreate();
        awaitStartTasks(app);
        assertFalse(leftover.exists());
        assertTrue(sub.isDirectory());
        assertFalse(AppConfig.compressEnabled);
    }

    @Test
    public void unansweredLicenceCheckTellsTheUserAndTheAppGoesOn() throws Exception {
        // Nothing answers the judge address: the user is told, the process stays.
        String expected = app().getString(R.string.app_not_verified);
        // Waits up to 20 s, idling the main looper each turn so a toast posted from a background
        // thread gets shown; yield lets that thread run.
        long deadline = System.currentTimeMillis() + 20000;
        while (!ShadowToast.showedToast(expected) && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper();
            Thread.yield();
        }
        assertTrue(ShadowToast.showedToast(expected));
    }

    @Test
    public void settingsRoundTripWithTheirDefaults() {
        MyApplication app = app();
        Integer[] size = AppSettings.getDefaultLabelSize(app);
        // 40 x 30 mm is the default label size when none is stored.
        assertEquals(40, (int) size[0]);
        assertEquals(30, (int) size[1]);
        AppSettings.setDefaultLabelSize(app, 60, 45);
        assertEquals(60, (int) AppSettings.getDefaultLabelSize(app)[0]);
        assertEquals(45, (int) AppSettings.getDefaultLabelSize(app)[1]);
        AppSettings.setPaperTotal(app, 100);
        AppSettings.addPaperUsed(app, 3);
        // The surplus is total minus used: 100 - 3 = 97.
        assertEquals(97, AppSettings.getPaperSurplus(app));
        // Gives null when no label has been opened yet.
        assertEquals(null, AppSettings.getLastLabelPath(app));
    }

    @Test
    public void serialTimeFormatParsesAndFormatsBothWays() {
        String t = "2024-02-28 23:59:30";
        assertTrue(AppInfo.isTimeFormat(t));
        // An impossible day of the month is rejected, not rolled over.
        assertFalse(AppInfo.isTimeFormat("2024-02-30 10:00:00"));
        assertFalse(AppInfo.isTimeFormat("123"));
        long millis = AppInfo.parseTime(t);
        assertEquals(t, AppInfo.formatTime(millis));
        // Adding 86400000 ms, one day, lands on the leap day, so parsing and formatting agree
        // across the month's end.
        assertEquals("2024-02-29 23:59:30", AppInfo.formatTime(millis + 86400000L));
    }

    @Test
    public void languageChangeSwitchesTheResourcesToChineseAndBack() {
        MyApplication app = app();
        // Language 0 is Chinese and is stored as the setting; 1 switches back to English.
        AppUtils.changeLanguage(app, 0);
        assertEquals("保存", AppUtils.getString(R.string.save));
        assertEquals(0, AppSettings.getLanguage(app));
        AppUtils.changeLanguage(app, 1);
        assertEquals("Save", AppUtils.getString(R.string.save));
    }

    @Test
    public void aFailedLabelSaveIsWrittenToTheCrashLog() throws Exception {
        // Start-up must have made the folders before a log can be written.
        awaitStartTasks(app());
        File log = CrashHandler.getInstance().saveJsonCrashLog(new IllegalStateException("bad label json"));
        // Compared as canonical paths, so a relative or linked crashDir still matches.
        assertEquals(new File(AppConfig.crashDir).getCanonicalPath(), log.getParentFile().getCanonicalPath());
        String text = new String(java.nio.file.Files.readAllBytes(log.toPath()), "UTF-8");
        // The log holds the exception's message.
        assertTrue(text.contains("bad label json"));
    }

    @Test
    public void linkOpensFromTheApplication() {
        MyApplication app = app();
        app.openUrl("http://127.0.0.1/help"); // outside an activity: Android asks for a new task
        Intent started = shadowOf(app).getNextStartedActivity();
        // The link goes out as an ACTION_VIEW intent carrying the same URI.
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("http://127.0.0.1/help", started.getDataString());
    }
}

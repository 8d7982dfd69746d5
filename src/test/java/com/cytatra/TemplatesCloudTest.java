/*
 * Runs template and cloud template flows end to end against StubServer, with the app's base and
 * template URLs pointed at it. setUp replaces the application's executor with a CountingExecutor
 * and resets the singletons, the login and the cache, so settle can tell when background tasks,
 * OkHttp calls and main-looper work have all finished. The tests then drive real screens: logging
 * in on the cloud page, opening templates from home, saving and uploading labels from the editor,
 * deleting saved labels and showing announcements. Activity starts are followed through startNext.
 * write and putSystemTemplate place the files the server serves into its data folder.
 */
package com.cytatra;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cytatra.Activity.MainActivity;
import com.cytatra.Activity.PrintfEditActivity;
import com.cytatra.Activity.TemplateActivity;
import com.cytatra.Fragment.TemplateSaveFragment;
import com.cytatra.Fragment.TemplateSystemFragment;
import com.cytatra.Fragment.TemplateUserCloudFragment;
import com.cytatra.Utils.AppConfig;
import com.cytatra.Utils.DataCache;
import com.cytatra.View.LabelView.LabelView;
import com.cytatra.element.LabelControl;
import com.cytatra.element.TextControl;
import com.cytatra.model.ToolItem;
import com.cytatra.service.AppSettings;
import com.cytatra.service.CloudManager;
import com.cytatra.service.HttpClient;
import com.cytatra.service.LoginManager;
import com.cytatra.stub.StubServer;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Templates and cloud templates against the server stand-in, started in-process on a free port.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)     // saving a label draws its preview
public class TemplatesCloudTest {
    /**
     * Parent of the server's data folder and of the label folders that saveLabel creates.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Static so that the static settle can read its pending count; every setUp creates a new one.
     */
    private static CountingExecutor executor;
    private MyApplication app;
    private File data;
    private StubServer server;
    private String baseUrl;
    /**
     * TEMPLATE_URL as it was before the test, restored in tearDown together with baseUrl.
     */
    private String templateUrl;

    @Before
    public void setUp() throws Exception {
        app = (MyApplication) RuntimeEnvironment.getApplication();
        // The same kind of pool, counting its tasks so that settle() knows when they are done.
        ExecutorService started = app.executor;
        app.executor = executor = new CountingExecutor();
        started.shutdown();
        assertTrue(started.awaitTermination(30, TimeUnit.SECONDS));
        // The app's singletons outlive one test's Application: point them at this one.
        ReflectionHelpers.setField(LoginManager.getInstance(app), "context", app);
        ReflectionHelpers.setField(HttpClient.getInstance(app), "context", app);
        // Every test starts logged out with an empty cache; settle then runs whatever these resets
        // queued.
        LoginManager.getInstance(app).setLoggedIn(false);
        DataCache.getInstance().clear();
        settle();

        data = tmp.newFolder("server");
        server = StubServer.start(0, data);
        baseUrl = AppConfig.BASE_URL;
        templateUrl = AppConfig.TEMPLATE_URL;
        AppConfig.BASE_URL = server.getBaseUrl();
        // Template files are served by the same server under template/.
        AppConfig.TEMPLATE_URL = server.getBaseUrl() + "template/";
    }

    @After
    public void tearDown() {
        server.stop();
        AppConfig.BASE_URL = baseUrl;
        AppConfig.TEMPLATE_URL = templateUrl;
        // Clears the static select listener so that no listener set in one test carries into the
        // next.
        TemplateActivity.setSelectListener(null);
    }

    // ---- jobs ----

    @Test
    public void loginFillsBothPages() throws Exception {
        // System template 1 holds a label with the text ABC; the categories file puts it in group
        // Rings and leaves Tags empty.
        putSystemTemplate("1", "Ring", "ABC");
        write("system_categories.json", "[{\"Rings\":[\"1\"]},{\"Tags\":[]}]");

        TemplateActivity activity = Robolectric.buildActivity(TemplateActivity.class).setup().get();
        login(activity, "alice", "secret");

        assertTrue(LoginManager.getInstance(app).isLoggedIn());
        List<String> system = texts(fragment(activity, TemplateSystemFragment.class).getView());
        assertTrue(system.toString(), system.contains("Rings") && system.contains("Tags") && system.contains("Ring"));
        // A new account's cloud groups start as the system group names.
        List<String> cloud = texts(fragment(activity, TemplateUserCloudFragment.class).getView());
        assertTrue(cloud.toString(), cloud.contains("Rings") && cloud.contains("Tags"));
        // The stored cloud data keeps the system group names in the same order, each with an empty
        // id list.
        assertEquals("[{\"Rings\":[]},{\"Tags\":[]}]", new JSONArray(CloudManager.getInstance(app).getCloudData()).toString());
    }

    @Test
    public void systemTemplateOpensInEditorFromHome() throws Exception {
        putSystemTemplate("1", "Ring", "ABC");
        write("system_categories.json", "[{\"Rings\":[\"1\"]}]");

        // Not logged in: the home screen offers the template screen, which starts on its login form.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        // Accepts the home screen's no-login prompt, found among the shown dialogs by its text;
        // this starts the template screen.
        clickDialogButton(latestDialogWith(app.getString(R.string.no_login_prompt)), DialogInterface.BUTTON_POSITIVE);
        TemplateActivity templates = startNext(main, TemplateActivity.class);
        login(templates, "alice", "secret");

        // Clicks row 0 of the system template list; the editor is then expected as the home
        // screen's next started activity.
        clickRow(fragment(templates, TemplateSystemFragment.class), R.id.rlv_template, 0, 0);
        settle();

        PrintfEditActivity editor = startNext(main, PrintfEditActivity.class);
        assertEquals("ABC", onlyText(editor));
    }

    @Test
    public void uploadedLabelOpensFromMyCloud() throws Exception {
        write("system_categories.json", "[{\"Rings\":[]},{\"Tags\":[]}]");
        TemplateActivity first = Robolectric.buildActivity(TemplateActivity.class).setup().get();
        login(first, "bob", "secret");
        // Finishes the login screen; the login itself stays in LoginManager for the editor.
        first.finish();

        PrintfEditActivity editor = Robolectric.buildActivity(PrintfEditActivity.class).setup().get();
        settle();
        LabelView labelView = editor.findViewById(R.id.label_view);
        labelView.addControl(new TextControl(labelView, editor, "CLOUD"));
        // Saves the label first, then uploads it; the upload asks for a group in a list dialog.
        fileItem(editor, R.string.save).onClick();
        settle();
        fileItem(editor, R.string.upload).onClick();
        clickListItem(ShadowDialog.getLatestDialog(), 1);      // into "Tags"
        settle();

        JSONArray groups = new JSONArray(CloudManager.getInstance(app).getCloudData());
        // The uploaded template's id is the first entry of the Tags group, and the server keeps
        // the file as templates/<id>.txt.
        String id = groups.getJSONObject(1).getJSONArray("Tags").getString(0);
        assertTrue(new File(data, "templates/" + id + ".txt").isFile());

        // The editor's "open" shows the template screen; on "my cloud", group "Tags" holds it.
        fileItem(editor, R.string.open).onClick();
        TemplateActivity templates = startNext(editor, TemplateActivity.class);
        // Switches to the my-cloud tab before choosing a group.
        templates.findViewById(R.id.rb_template_user_cloud).performClick();
        settle();
        TemplateUserCloudFragment cloud = fragment(templates, TemplateUserCloudFragment.class);
        // Clicks group row 1, Tags, then the first template in it.
        clickRow(cloud, R.id.rv_f_temp_select, 1, -1);
        clickRow(cloud, R.id.rlv_template, 0, 0);
        settle();
        PrintfEditActivity opened = startNext(editor, PrintfEditActivity.class);
        assertEquals("CLOUD", onlyText(opened));
    }

    @Test
    public void savedLabelIsListedAndDeleted() throws Exception {
        // Saves a label into the first of CloudManager's template folders, where the own-labels
        // tab looks.
        File saved = saveLabel("Shelf", "XYZ", AppConfig.templateDir + CloudManager.FOLDERS[0] + "/");

        TemplateActivity activity = Robolectric.buildActivity(TemplateActivity.class).setup().get();
        activity.findViewById(R.id.rb_template_own).performClick();
        settle();
        TemplateSaveFragment own = fragment(activity, TemplateSaveFragment.class);
        assertTrue(texts(own.getView()).contains("Shelf"));

        // Clicks the delete icon of the first row and confirms the dialog; the file and its list
        // entry must then both be gone.
        clickRow(own, R.id.rlv_template, 0, R.id.iv_template_delete);
        clickDialogButton(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        settle();
        assertFalse(saved.exists());
        assertFalse(texts(own.getView()).contains("Shelf"));
    }

    @Test
    public void announcementShowsOnceForTheSameText() throws Exception {
        // The announcement file is named after the current language.
        write("announcements/" + AppSettings.getLanguage(app) + ".txt", "Shop closed on Monday\n");

        Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        assertNotNull(latestDialogWith("Shop closed on Monday"));
        // Counts the dialogs shown so far, so the second start checks only the dialogs it adds.
        int shown = ShadowDialog.getShownDialogs().size();

        Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        // None of the dialogs added by the second start may show the same announcement text.
        for (Dialog dialog : ShadowDialog.getShownDialogs().subList(shown, ShadowDialog.getShownDialogs().size())) {
            assertFalse(dialogTexts(dialog).contains("Shop closed on Monday"));
        }
    }

    @Test
    public void replyWithCodeMinusOneSignsOut() throws Exception {
        write("system_categories.json", "[{\"Rings\":[]}]");
        TemplateActivity activity = Robolectric.buildActivity(TemplateActivity.class).setup().get();
        login(activity, "carol", "secret");
        assertTrue(LoginManager.getInstance(app).isLoggedIn());

        // The server restarts and forgets the session; the next upload is answered with code -1.
        server.stop();
        server = StubServer.start(0, data);
        AppConfig.BASE_URL = server.getBaseUrl();
        File label = saveLabel("Tag", "1", tmp.newFolder("labels").getPath() + "/");
        // The callbacks do nothing; the test checks only that the -1 reply signs the user out.
        CloudManager.getInstance(app).uploadData(label.getPath(), "[{\"Rings\":[-1000]}]", new CloudManager.CloudCallback() {
            @Override
            public void onSuccess(String content) {
            }

            @Override
            public void onComplete() {
            }
        });
        settle();

        assertFalse(LoginManager.getInstance(app).isLoggedIn());
    }

    @Test
    public void unreadableCloudGroupsStillBuildThePage() {
        LoginManager.getInstance(app).setLoggedIn(true);
        // Stores cloud data that is a JSON object instead of an array of groups; the page must
        // still build and show its no-template text.
        CloudManager.getInstance(app).saveCloudData("{\"not\":\"groups\"}");

        TemplateActivity activity = Robolectric.buildActivity(TemplateActivity.class).setup().get();
        settle();

        List<String> cloud = texts(fragment(activity, TemplateUserCloudFragment.class).getView());
        assertTrue(cloud.toString(), cloud.contains(app.getString(R.string.current_no_temple)));
    }

    @Test
    public void confirmWithNoListenerKeepsTheScreen() {
        TemplateActivity.setSelectListener(null);
        // Opens the screen with a key extra and no select listener; confirming must leave the
        // screen open.
        Intent intent = new Intent(app, TemplateActivity.class).putExtra("key", "a.txt");
        TemplateActivity activity = Robolectric.buildActivity(TemplateActivity.class, intent).setup().get();
        settle();

        activity.findViewById(R.id.tv_template_determine).performClick();
        assertFalse(activity.isFinishing());
    }

    @Test
    public void groupPickedWhileLoadingShowsItsOwnLabels() throws Exception {
        saveLabel("Ring", "1", AppConfig.templateDir + CloudManager.FOLDERS[0] + "/");
        saveLabel("Pear", "2", AppConfig.templateDir + CloudManager.FOLDERS[1] + "/");
        // The folders are read on the executor: here the reads wait until a group is picked.
        final List<Runnable> reads = new ArrayList<>();
        // Holds every executor task instead of running it, so the folder reads start only after
        // group 1 has been picked.
        app.executor = new CountingExecutor() {
            @Override
            public void execute(Runnable task) {
                reads.add(task);
            }
        };
        TemplateActivity activity = Robolectric.buildActivity(TemplateActivity.class).setup().get();
        activity.findViewById(R.id.rb_template_own).performClick();
        TemplateSaveFragment own = fragment(activity, TemplateSaveFragment.class);
        // Picks group row 1 while both reads are still waiting.
        clickRow(own, R.id.rv_f_temp_select, 1, -1);
        // Restores the counting executor before running the held reads, so any work they queue is
        // counted by settle.
        app.executor = executor;
        for (Runnable read : reads) {
            read.run();
        }
        settle();

        List<String> shown = texts(own.getView());
        // Only the second group's label may show, even though the read for the first group also
        // ran.
        assertTrue(shown.toString(), shown.contains("Pear") && !shown.contains("Ring"));
    }

    // ---- helpers ----

    /** Fills the login form of "my cloud" and presses the button. */
    private void login(TemplateActivity activity, String account, String password) {
        // Settles first so the cloud page is built before its fields are looked up.
        settle();
        View page = fragment(activity, TemplateUserCloudFragment.class).getView();
        ((EditText) page.findViewById(R.id.et_login_account_name)).setText(account);
        ((EditText) page.findViewById(R.id.et_login_password)).setText(password);
        page.findViewById(R.id.btn_login_login).performClick();
        settle();
    }

    /** A label saved by the app's own LabelView code, in a screen of its own. */
    private File saveLabel(String name, String text, String dir) throws Exception {
        Activity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        LabelView labelView = new LabelView(host);
        host.setContentView(labelView, new ViewGroup.LayoutParams(600, 400));
        // Lays out the host window explicitly so the LabelView has a size before it saves.
        layout(host.getWindow().getDecorView());
        settle();
        labelView.setName(name);
        labelView.addControl(new TextControl(labelView, host, text));
        labelView.saveLabel(dir);
        settle();
        // The saved file's name is not known in advance, so the file is found by the labelName
        // field in its JSON text, even when the folder holds other labels.
        File[] files = new File(dir).listFiles();
        assertNotNull(files);
        for (File file : files) {
            if (FileUtils.readFileToString(file, "utf8").contains("\"labelName\":\"" + name + "\"")) {
                return file;
            }
        }
        throw new AssertionError("no saved label " + name + " in " + dir);
    }

    private void putSystemTemplate(String id, String name, String text) throws Exception {
        File label = saveLabel(name, text, tmp.newFolder().getPath() + "/");
        // Copies the saved label into the server's templates folder under the given id.
        FileUtils.copyFile(label, new File(data, "templates/" + id + ".txt"));
    }

    private void write(String path, String text) throws Exception {
        // Writes a file into the server's data folder; commons-io creates any missing parent
        // folders.
        FileUtils.writeStringToFile(new File(data, path), text, "utf8");
    }

    /** The texts of the only element of the editor's label. */
    private String onlyText(PrintfEditActivity editor) {
        settle();
        LabelView labelView = editor.findViewById(R.id.label_view);
        List<LabelControl> controls = labelView.getControls();
        assertEquals(1, controls.size());
        // Fails unless the label holds exactly one element, which is then taken to be a
        // TextControl.
        return ((TextControl) controls.get(0)).getText();
    }

    /**
     * Finds a file menu item by its shown text, so the lookup follows the current language's
     * strings.
     */
    private static ToolItem fileItem(PrintfEditActivity editor, int text) {
        for (ToolItem item : editor.getFileItems()) {
            if (editor.getString(text).equals(item.getText())) {
                return item;
            }
        }
        throw new AssertionError("no file item " + editor.getString(text));
    }

    @SuppressWarnings("unchecked")
    private static <T extends Activity> T startNext(Activity from, Class<T> type) {
        settle();
        // Robolectric only records started activities, so this reads the last started intent,
        // checks its target class and builds that activity from it.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T started = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return started;
    }

    private static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        // Returns the first attached fragment of that class, or fails.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Clicks row `row` of a list in the fragment: the row itself (id 0), a view in it, or -1 = row. */
    private static void clickRow(Fragment fragment, int listId, int row, int viewId) {
        // Lays the fragment out first, because a RecyclerView creates its row views only during
        // layout.
        layout(fragment.getView());
        RecyclerView list = fragment.getView().findViewById(listId);
        View rowView = list.getChildAt(row);
        assertNotNull("no row " + row, rowView);
        (viewId > 0 ? rowView.findViewById(viewId) : rowView).performClick();
        settle();
    }

    private static void layout(View view) {
        // Measures and lays out at exactly 1080 by 1920, since no display pass does it in the
        // test.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    /** The texts shown in a view, after laying it out. */
    private static List<String> texts(View view) {
        layout(view);
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // Skips hidden and gone views together with all their children, so the list holds only
        // visible text.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private static List<String> dialogTexts(Dialog dialog) {
        return texts(dialog.getWindow().getDecorView());
    }

    private static Dialog latestDialogWith(String text) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // Searches from the newest dialog back, so the latest matching one is returned.
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogTexts(dialogs.get(i)).contains(text)) {
                return dialogs.get(i);
            }
        }
        fail("no dialog shows " + text);
        // fail always throws, so this return is never reached.
        return null;
    }

    private static void clickDialogButton(Dialog dialog, int which) {
        ((AlertDialog) dialog).getButton(which).performClick();
        settle();
    }

    private static void clickListItem(Dialog dialog, int position) {
        ListView list = ((AlertDialog) dialog).getListView();
        layout(list);
        // Passes the row's view and id as a real tap would; layout has created the rows first.
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
        settle();
    }

    /**
     * Waits until the app's executor and the HTTP client have no work, running what they post to
     * the main thread, until all stays quiet.
     */
    private static void settle() {
        // Fails after 30 seconds of work that keeps going.
        long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(30);
        int quiet = 0;
        // Two quiet rounds in a row are needed, because idling the looper can start executor tasks
        // or HTTP calls that the previous check did not see.
        while (quiet < 2) {
            ShadowLooper.idleMainLooper();
            // Reads the OkHttp client from HttpClient's private field in order to count its calls.
            Dispatcher http = ((OkHttpClient) ReflectionHelpers.getField(
                    HttpClient.getInstance(MyApplication.getInstance()), "client")).dispatcher();
            // Busy while counted tasks run, while OkHttp has calls running or queued, or while the
            // main looper still has queued work.
            boolean busy = executor.pending.get() > 0 || http.runningCallsCount() + http.queuedCallsCount() > 0
                    || !shadowOf(Looper.getMainLooper()).isIdle();
            if (busy) {
                quiet = 0;
                if (System.nanoTime() > deadline) {
                    fail("background work did not finish");
                }
                // Parks for 2 ms between checks so background threads can progress.
                LockSupport.parkNanos(TimeUnit.MILLISECONDS.toNanos(2));
            } else {
                quiet++;
            }
        }
    }

    /** MyApplication's executor, counting the tasks not yet finished. */
    static class CountingExecutor extends ThreadPoolExecutor {
        /**
         * Tasks passed to execute whose afterExecute has not run yet.
         */
        final AtomicInteger pending = new AtomicInteger();

        CountingExecutor() {
            // No core threads and a SynchronousQueue: every task gets a thread at once, and idle
            // threads end after 60 seconds.
            super(0, Integer.MAX_VALUE, 60, TimeUnit.SECONDS, new SynchronousQueue<Runnable>());
        }

        @Override
        public void execute(Runnable task) {
            // Counts before handing the task over, so a task that finishes at once cannot make the
            // pool look idle early.
            pending.incrementAndGet();
            super.execute(task);
        }

        @Override
        protected void afterExecute(Runnable task, Throwable thrown) {
            // afterExecute runs on the worker thread after the task, even when the task threw, so
            // failed tasks are also uncounted.
            pending.decrementAndGet();
        }
    }
}

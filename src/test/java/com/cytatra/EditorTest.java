/*
 * Drives the label editor activity under Robolectric, starting it with the same intents the home
 * screen uses and tapping items on its insert and file grid pages. The editor hands saving and
 * loading to MyApplication's executor, and the results come back on the main looper. Every step
 * that starts such work is therefore followed by settle or settleUntil before anything is
 * asserted. The tests check four things: each insert item adds its element class in order, a saved
 * file reopens with equal sorted contents, back with unsaved changes saves before finishing, and a
 * new or opened label clears the undo history.
 */
package com.cytatra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.widget.GridView;

import com.cytatra.Activity.PrintfEditActivity;
import com.cytatra.Fragment.LabelAndInsertFragment;
import com.cytatra.View.LabelView.LabelView;
import com.cytatra.element.BarcodeElement;
import com.cytatra.element.DateElement;
import com.cytatra.element.FormElement;
import com.cytatra.element.LabelControl;
import com.cytatra.element.LineElement;
import com.cytatra.element.QrCodeElement;
import com.cytatra.element.RectangleElement;
import com.cytatra.element.TextControl;
import com.cytatra.model.ToolItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

/** The label editor screen, started as the home screen starts it. */
@RunWith(RobolectricTestRunner.class)
public class EditorTest {
    // Insert grid positions (createInsertItems) and file grid positions (createFileItems).
    static final int TEXT = 0, BARCODE = 1, QR = 2, LINE = 5, RECTANGLE = 6, TABLE = 7, DATE = 8;
    /**
     * NEW and SAVE are positions in getFileItems, while the others are positions in
     * getInsertItems. Insert positions 3 and 4 are not tapped by these tests.
     */
    static final int NEW = 0, SAVE = 2;

    /** Waits until MyApplication's executor has nothing to do, running what it posts meanwhile. */
    static void settle() {
        // The cast requires getExecutor to return a ThreadPoolExecutor. If it returns anything
        // else, every caller fails here with a ClassCastException.
        ThreadPoolExecutor executor = (ThreadPoolExecutor) MyApplication.getInstance().getExecutor();
        // After 20 seconds the loop gives up without failing, so a stuck task only shows up
        // through later assertions.
        long deadline = System.currentTimeMillis() + 20000;
        int quiet = 0;
        // Idle counts only after 20 checks in a row with no active or queued task, because a task
        // run by the looper may submit new executor work. One busy check resets the count to 0.
        while (quiet < 20 && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper();
            Thread.yield();
            quiet = executor.getActiveCount() == 0 && executor.getQueue().isEmpty() ? quiet + 1 : 0;
        }
        // This final idle runs whatever the last finished task posted after the last check.
        ShadowLooper.idleMainLooper();
    }

    /** Runs the main looper until the condition holds (work on other threads posts its results). */
    static void settleUntil(BooleanSupplier condition) {
        // Unlike settle, this never waits on the executor itself; it only pumps the main looper,
        // which is where off-thread results are delivered. After 30 seconds the assertion below
        // fails the test.
        long deadline = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper();
            Thread.yield();
        }
        assertTrue(condition.getAsBoolean());
    }

    static PrintfEditActivity openEditor(Intent intent) {
        settle(); // start-up tasks (folders, settings)
        // setup takes the activity through create, start and resume. The following settle lets the
        // editor's own background work finish before the test taps anything.
        PrintfEditActivity activity = Robolectric.buildActivity(PrintfEditActivity.class, intent).setup().get();
        settle();
        return activity;
    }

    static PrintfEditActivity openNewLabel() {
        return openEditor(new Intent(RuntimeEnvironment.getApplication(), PrintfEditActivity.class));
    }

    /** Taps the item at this position in the grid page that shows the list. */
    static void tap(PrintfEditActivity activity, List<ToolItem> list, int position) {
        // Several LabelAndInsertFragment pages may be attached at once. The page showing the list
        // is the one whose items contain that list's entry at this position, as judged by
        // List.contains.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof LabelAndInsertFragment && ((LabelAndInsertFragment) f).getItems().contains(list.get(position))) {
                GridView grid = (GridView) f.getView();
                // getChildAt(position) assumes the grid has a laid-out child for every position
                // starting at the first, so that the position equals the child index. The position
                // is also passed as the item id.
                grid.performItemClick(grid.getChildAt(position), position, position);
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no grid page shows that list");
    }

    /** "Class: text" of each element, sorted (a saved label is read back grouped by kind). */
    static List<String> contentsOf(LabelView labelView) {
        // Each entry pairs an element's simple class name with its text, for example "TextControl:
        // Apple 3.50".
        List<String> contents = new ArrayList<>();
        for (LabelControl control : labelView.getControls()) {
            contents.add(control.getClass().getSimpleName() + ": " + control.getText());
        }
        // Sorting removes order from the comparison, so two labels match when they hold the same
        // kinds with the same texts, whatever order the file restores them in.
        Collections.sort(contents);
        return contents;
    }

    static List<Class<?>> classesOf(LabelView labelView) {
        // Keeps the order in which elements were added, unlike contentsOf, so a test can check
        // that order.
        List<Class<?>> classes = new ArrayList<>();
        for (LabelControl control : labelView.getControls()) {
            classes.add(control.getClass());
        }
        return classes;
    }

    @Test
    public void eachInsertItemAddsItsElement() {
        PrintfEditActivity activity = openNewLabel();
        LabelView labelView = activity.getLabelView();
        assertTrue(labelView.getControls().isEmpty());
        // Seven insert items are tapped in this order. In the expected list below each maps to its
        // class, with TABLE producing FormElement.
        for (int item : new int[]{TEXT, BARCODE, QR, LINE, RECTANGLE, TABLE, DATE}) {
            tap(activity, activity.getInsertItems(), item);
        }
        assertEquals(Arrays.<Class<?>>asList(TextControl.class, BarcodeElement.class, QrCodeElement.class,
                LineElement.class, RectangleElement.class, FormElement.class, DateElement.class), classesOf(labelView));
    }

    @Test
    public void savedLabelReopensWithTheSameElements() {
        PrintfEditActivity activity = openNewLabel();
        LabelView labelView = activity.getLabelView();
        tap(activity, activity.getInsertItems(), TEXT);
        tap(activity, activity.getInsertItems(), QR);
        tap(activity, activity.getInsertItems(), LINE);
        // Setting the first element's text before saving gives the reopened label content that it
        // can only have read from the file.
        labelView.getControls().get(0).changContent("Apple 3.50");
        // Saving runs off the main thread, and the label's path stays null until the save
        // completes, so the next line waits for a non-null path.
        tap(activity, activity.getFileItems(), SAVE);
        settleUntil(() -> labelView.getPath() != null);
        assertTrue(new File(labelView.getPath()).isFile());

        // The filePath extra makes the editor load that file instead of starting with an empty
        // label.
        Intent reopen = new Intent(RuntimeEnvironment.getApplication(), PrintfEditActivity.class)
                .putExtra("filePath", labelView.getPath());
        LabelView reopened = openEditor(reopen).getLabelView();
        // The three elements arrive asynchronously, so the count is awaited before the contents
        // are compared.
        settleUntil(() -> reopened.getControls().size() == 3);
        assertEquals(contentsOf(labelView), contentsOf(reopened));
        assertTrue(contentsOf(reopened).contains("TextControl: Apple 3.50"));
    }

    @Test
    public void backWithUnsavedChangesSavesBeforeClosing() {
        PrintfEditActivity activity = openNewLabel();
        LabelView labelView = activity.getLabelView();
        tap(activity, activity.getInsertItems(), TEXT);
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point, 50 ms apart, form a tap on the label view. After the
        // insert and this tap, the label reports that it needs saving.
        labelView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        labelView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        assertTrue(labelView.isNeedSave());

        // Back with unsaved changes shows a dialog instead of finishing.
        activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(activity.isFinishing());
        // The positive button only starts the save. The activity finishes once the save result has
        // come back through the looper, which is why finishing is awaited below.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertFalse(activity.isFinishing()); // the save has not reported back yet
        settleUntil(activity::isFinishing);
        assertFalse(labelView.isNeedSave());
        assertTrue(new File(labelView.getPath()).isFile());
    }

    @Test
    public void aNewOrOpenedLabelLeavesNothingOfTheLastToUndo() {
        settle();
        // The controller is kept, not just the activity, so that newIntent can later deliver a
        // second intent to this same instance.
        ActivityController<PrintfEditActivity> editor = Robolectric.buildActivity(PrintfEditActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PrintfEditActivity.class)).setup();
        settle();
        PrintfEditActivity activity = editor.get();
        LabelView labelView = activity.getLabelView();
        tap(activity, activity.getInsertItems(), TEXT);
        tap(activity, activity.getInsertItems(), QR);
        tap(activity, activity.getFileItems(), SAVE);
        settleUntil(() -> labelView.getPath() != null);
        String saved = labelView.getPath();
        // Making the QR element, at index 1, current means the delete button removes it, which
        // leaves a step that could be undone.
        labelView.setCurrentControl(labelView.getControls().get(1));
        activity.findViewById(R.id.iv_edit_delete).performClick(); // the text becomes current

        // New with unsaved changes asks first. The negative button below discards the changes.
        tap(activity, activity.getFileItems(), NEW);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        // After new, there is no current element and undo is disabled. Clicking it anyway must
        // leave the label empty, so the earlier QR deletion cannot come back.
        assertNull(labelView.getCurrentControl());
        assertFalse(activity.findViewById(R.id.iv_edit_undo).isEnabled());
        activity.findViewById(R.id.iv_edit_undo).performClick();
        assertTrue(labelView.getControls().isEmpty());

        tap(activity, activity.getInsertItems(), LINE);
        labelView.setCurrentControl(labelView.getControls().get(0));
        activity.findViewById(R.id.iv_edit_delete).performClick();
        // newIntent reopens the saved file, which holds a text and a QR, in the same activity. The
        // line deletion just made must not be undoable afterwards.
        editor.newIntent(new Intent(RuntimeEnvironment.getApplication(), PrintfEditActivity.class).putExtra("filePath", saved));
        // Two controls means the file has loaded. The extra settle lets any work the load still
        // posted finish before the undo button is checked.
        settleUntil(() -> labelView.getControls().size() == 2);
        settle();
        assertFalse(activity.findViewById(R.id.iv_edit_undo).isEnabled());
        activity.findViewById(R.id.iv_edit_undo).performClick();
        assertEquals(2, labelView.getControls().size());
    }
}

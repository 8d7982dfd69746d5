/*
 * Drives the label editor under Robolectric by opening a fresh PrintfEditActivity, adding an
 * element to its LabelView and tapping it so the attribute tab shows that element's page, then
 * clicking page controls and checking that the element and the page text change together. The
 * helpers keep a fixed order. settle drains the app executor and the main looper around activity
 * creation, select needs the control added before it is tapped, and click and tapAt idle the main
 * looper so posted work lands before any assertion. Rows that ask for a number are answered
 * through the latest AlertDialog. The picture test runs the file picker activity itself and feeds
 * its result back to the editor.
 */
package com.cytatra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cytatra.Activity.PrintfEditActivity;
import com.cytatra.Fragment.AttributeBitmapFragment;
import com.cytatra.Fragment.AttributeFormFragment;
import com.cytatra.Fragment.AttributeFragment;
import com.cytatra.Fragment.AttributeLineFragment;
import com.cytatra.Fragment.AttributeOfQcFragment;
import com.cytatra.Fragment.AttributeOfQrFragment;
import com.cytatra.Fragment.AttributeTextFragment;
import com.cytatra.Fragment.LabelAndInsertFragment;
import com.cytatra.View.LabelView.LabelView;
import com.cytatra.element.BarcodeElement;
import com.cytatra.element.BitmapElement;
import com.cytatra.element.FormElement;
import com.cytatra.element.LabelControl;
import com.cytatra.element.LineElement;
import com.cytatra.element.QrCodeElement;
import com.cytatra.element.TextControl;
import com.leon.lfilepickerlibrary.ui.LFilePickerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/** The editor's attribute pages, each on the element it edits, and its grid pages. */
@RunWith(RobolectricTestRunner.class)
public class AttributePagesTest {

    /** Waits for MyApplication's executor, then runs what it posted to the main thread. */
    static void settle() {
        // The cast lets the loop read the pool's active count and queue; any executor that is not
        // a ThreadPoolExecutor makes this throw ClassCastException.
        ThreadPoolExecutor executor = (ThreadPoolExecutor) MyApplication.getInstance().getExecutor();
        // A 20-second cap ends the wait even if a task never finishes; when the deadline passes
        // the loop just stops, and the test goes on without failing here.
        long deadline = System.currentTimeMillis() + 20000;
        // The main looper is idled inside the loop so that work background tasks post to the main
        // thread runs while the pool is still busy, and the do-while idles it at least once even
        // when the pool is already empty.
        do {
            ShadowLooper.idleMainLooper();
            // Yielding gives pool threads a chance to run between checks instead of spinning on
            // the counters.
            Thread.yield();
        } while ((executor.getActiveCount() > 0 || !executor.getQueue().isEmpty())
                && System.currentTimeMillis() < deadline);
        // One last idle runs whatever the final background task posted after the loop's last pass.
        ShadowLooper.idleMainLooper();
    }

    static PrintfEditActivity openNewLabel() {
        // Settling before the build clears work still pending from app start, and settling after
        // it clears work the activity started during its setup lifecycle.
        settle();
        PrintfEditActivity activity = Robolectric.buildActivity(PrintfEditActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PrintfEditActivity.class)).setup().get();
        settle();
        return activity;
    }

    /** Opens the attribute tab and returns the fragment the pager shows there. */
    static Fragment attributeTab(PrintfEditActivity activity) {
        // The click is expected to switch the pager to the attribute tab, which the assertion
        // below pins to page index 2.
        activity.findViewById(R.id.rb_edit_att).performClick();
        ShadowLooper.idleMainLooper();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.vp_print_content);
        assertEquals(2, pager.getCurrentItem());
        // The pager keeps neighbouring pages attached, so being visible is not enough; the
        // user-visible hint narrows the search to the current page, and LabelAndInsertFragment
        // instances are the grid pages, never an attribute page.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f.isVisible() && f.getUserVisibleHint() && !(f instanceof LabelAndInsertFragment)) {
                return f;
            }
        }
        // Reached only when no fragment passes the filter, so a tab switch that showed nothing
        // fails here instead of returning null.
        throw new AssertionError("no attribute page shown");
    }

    /** Adds the element, taps it, and returns the page the attribute tab then shows. */
    static View select(PrintfEditActivity activity, LabelControl control, Class<?> pageClass) {
        LabelView labelView = activity.getLabelView();
        // The control must be on the label before the tap below, or the tap at its centre selects
        // nothing and the next assertion fails.
        labelView.addControl(control);
        // Taps the centre of the control's select rectangle in LabelView coordinates, which is
        // where the view's own hit test looks.
        tapAt(labelView, control.getSelectRect().centerX(), control.getSelectRect().centerY());
        assertSame(control, labelView.getCurrentControl());
        Fragment page = attributeTab(activity);
        // Each element owns its page instance, so the shown fragment must be the very object
        // control.getFragment() returns, not just the same class.
        assertSame(control.getFragment(), page);
        assertEquals(pageClass, page.getClass());
        return page.getView();
    }

    static void tapAt(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // DOWN and UP share one down time and one position, 50 ms apart, so the view reads a tap
        // rather than a drag.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Idling afterwards runs the selection and redraw work the touch handling posted.
        ShadowLooper.idleMainLooper();
    }

    static void click(View page, int id) {
        page.findViewById(id).performClick();
        // Click handlers often post their effects, so the looper is idled before the caller
        // asserts.
        ShadowLooper.idleMainLooper();
    }

    static String text(View page, int id) {
        // Throws ClassCastException if the id names a view that is not a TextView.
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void labelPageShowsWithNoSelectionAndSetsTheLabel() {
        PrintfEditActivity activity = openNewLabel();
        LabelView labelView = activity.getLabelView();
        // With nothing selected, the attribute tab shows the label's own page, AttributeFragment.
        Fragment page = attributeTab(activity);
        assertEquals(AttributeFragment.class, page.getClass());

        click(page.getView(), R.id.tv_f_label_ninety);
        assertEquals(90, labelView.getPrintingDirection());
        click(page.getView(), R.id.iv_label_mirror);
        assertTrue(labelView.isMirrorMode());
        click(page.getView(), R.id.rl_label_w);
        // The width row opens a dialog; the test types into its first EditText and confirms it
        // with the positive button.
        AlertDialog width = (AlertDialog) ShadowDialog.getLatestDialog();
        PrinterTest.findEditText(width.getWindow().getDecorView()).setText("60.5");
        width.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("60.5 mm", text(page.getView(), R.id.tv_label_W));
        // The view's aspect ratio must follow the new width: with a 40 mm label height, for
        // example, 60.5 / 40 = 1.5125, and the layout width divided by its height must fall within
        // 0.02 of that.
        assertEquals(60.5f / labelView.getLabelHeight(), // the label takes the new shape
                labelView.getLayoutParams().width / (float) labelView.getLayoutParams().height, 0.02f);
        // The tail row is visible here because mirror mode was switched on a few steps earlier.
        assertEquals(View.VISIBLE, page.getView().findViewById(R.id.rl_label_tail).getVisibility());
        assertEquals("0.0 mm", text(page.getView(), R.id.tv_label_tail)); // the tail in mm
        // A single increaseTail call moves the readout from 0.0 to 0.1 mm, so one step is shown as
        // a tenth of a millimetre.
        labelView.increaseTail();
        ShadowLooper.idleMainLooper();
        assertEquals("0.1 mm", text(page.getView(), R.id.tv_label_tail));
    }

    @Test
    public void labelPageTellsOfNumbersItCannotTake() {
        PrintfEditActivity activity = openNewLabel();
        View page = attributeTab(activity).getView();
        click(page, R.id.iv_label_mirror); // shows the tail row
        // Both rows open a number dialog, and each is given the same eleven-digit value and must
        // answer it with the abnormal-data toast.
        for (int row : new int[]{R.id.rl_label_tail, R.id.rl_label_printf_concentration}) {
            click(page, row);
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            PrinterTest.findEditText(dialog.getWindow().getDecorView()).setText("99999999999");
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
            // The latest toast is read after each row, so the string must be abnormal_data at that
            // moment.
            assertEquals(activity.getString(R.string.abnormal_data), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void textPageChangesTheText() {
        PrintfEditActivity activity = openNewLabel();
        TextControl text = new TextControl(activity.getLabelView(), activity, "Tea");
        View page = select(activity, text, AttributeTextFragment.class);

        // One click on the bold control makes getIsBold read 1.
        click(page, R.id.iv_label_bold);
        assertEquals(1, text.getIsBold());
        click(page, R.id.tv_f_base_ninety); // the rows every element page shares
        // The ninety-degree control from the shared base rows sets the element's rotation to 90.0,
        // checked with a 0.001 tolerance.
        assertEquals(90.0, text.getRotate(), 0.001);
        click(page, R.id.tv_f_text_tow);
        // After tv_f_text_tow is clicked, the custom spacing field must show exactly the string
        // the element reports from getSpacingIsMM.
        assertEquals(text.getSpacingIsMM(), text(page, R.id.tv_f_text_row_custom));
    }

    @Test
    public void codePagesChangeTheirCodes() {
        PrintfEditActivity activity = openNewLabel();
        BarcodeElement barcode = new BarcodeElement(activity.getLabelView(), activity);
        click(select(activity, barcode, AttributeOfQcFragment.class), R.id.tv_qc_f_above);
        // The test expects DRAW_TEXT_POSITION to read 2 after the tv_qc_f_above click.
        assertEquals(2, barcode.getDRAW_TEXT_POSITION());
        // Deletes the selected barcode so that only the new element sits on the label when it is
        // tapped.
        activity.findViewById(R.id.iv_edit_delete).performClick();

        QrCodeElement qr = new QrCodeElement(activity.getLabelView(), activity);
        click(select(activity, qr, AttributeOfQrFragment.class), R.id.tv_qr_level_low);
        // The low-level control sets ERROR_LEVEL to 0.
        assertEquals(0, qr.getERROR_LEVEL());
        activity.findViewById(R.id.iv_edit_delete).performClick();

        LineElement line = new LineElement(activity.getLabelView(), activity);
        View linePage = select(activity, line, AttributeLineFragment.class);
        // First clicks the orientation the line does not have; a line that starts vertical goes to
        // horizontal, so the vertical click that follows is always a real change.
        click(linePage, line.getPosition() == LineElement.VERTICAL ? R.id.tv_f_line_horizontal : R.id.tv_f_line_vertical);
        click(linePage, R.id.tv_f_line_vertical);
        assertEquals(LineElement.VERTICAL, line.getPosition());
    }

    @Test
    public void tablePageAddsAndRemovesRowsAndColumns() {
        PrintfEditActivity activity = openNewLabel();
        FormElement table = new FormElement(activity.getLabelView(), activity);
        View page = select(activity, table, AttributeFormFragment.class);
        // A new table starts with 3 rows, as the page shows.
        assertEquals("3", text(page, R.id.tv_f_form_row));

        click(page, R.id.tv_f_form_add_row);
        click(page, R.id.tv_f_form_less_column);
        click(page, R.id.tv_f_form_less_column);
        // One row added gives 3 + 1 = 4 rows, and two columns removed leave 1, which means the
        // table started with 3 columns.
        assertEquals(4, table.getRow());
        assertEquals(1, table.getColumn());
        assertEquals("4", text(page, R.id.tv_f_form_row));
        assertEquals("1", text(page, R.id.tv_f_form_column));
        click(page, R.id.tv_f_form_less_column); // one column stays
        click(page, R.id.tv_f_form_add_column);
        // Removing at one column keeps one, so adding then gives 2; a drop to zero would have left
        // 1 here.
        assertEquals(2, table.getColumn());
    }

    @Test
    public void picturePagePrintsOnePicturePerCopyInMultiCopyMode() throws Exception {
        PrintfEditActivity activity = openNewLabel();
        BitmapElement picture = new BitmapElement(activity.getLabelView(), activity,
                Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888));
        View page = select(activity, picture, AttributeBitmapFragment.class);
        // Turning multi-copy on must also show the copy-pictures panel.
        click(page, R.id.iv_f_bitmap_multiple);
        assertTrue(picture.isMultiplePrint());
        assertEquals(View.VISIBLE, page.findViewById(R.id.ll_f_bitmap_copy_pictures).getVisibility());

        // The user picks two pictures in the file picker.
        File dir = Environment.getExternalStorageDirectory();
        // The two PNGs are written into external storage, the directory the picker lists.
        for (String name : new String[]{"a.png", "b.png"}) {
            try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
                // Each file is square, 8 or 16 px per side, so its width alone names it in the
                // print-run lists.
                int side = name.equals("a.png") ? 8 : 16; // told apart by their size
                Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        click(page, R.id.tv_f_bitmap_add_pictures);
        // The add-pictures click started the picker for a result, and its intent is what the
        // picker activity is built from.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        LFilePickerActivity picker = Robolectric.buildActivity(LFilePickerActivity.class, request.intent).setup().get();
        pickAll(picker);
        // The picker's own result code and intent are passed back to the editor as if the picker
        // had returned.
        shadowOf(activity).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        ShadowLooper.idleMainLooper();
        // The paths must keep the picker's order, a.png then b.png, and the copy count shows 2.
        assertEquals(Arrays.asList(new File(dir, "a.png").getPath(), new File(dir, "b.png").getPath()), picture.getBitmapPaths());
        assertEquals("2", text(page, R.id.tv_f_bitmap_copy_count));

        // Each print run starts again from the element's own picture.
        assertEquals(Arrays.asList(40, 8, 16), printRun(activity.getLabelView(), picture, 3));
        // A second run gives the same list, so each run starts again from the element's own
        // picture.
        assertEquals(Arrays.asList(40, 8, 16), printRun(activity.getLabelView(), picture, 3));
        click(page, R.id.iv_f_bitmap_multiple); // switched off: every copy prints its own picture
        // With multi-copy off, every step keeps the 40 px picture.
        assertEquals(Arrays.asList(40, 40, 40), printRun(activity.getLabelView(), picture, 3));
    }

    /** The picture's width on each copy, stepped as printing steps between copies. */
    private static List<Integer> printRun(LabelView labelView, BitmapElement picture, int copies) {
        List<Integer> widths = new ArrayList<>();
        for (int i = 0; i < copies; i++) {
            // The width is read before stepping, so each entry is what that copy prints.
            widths.add(picture.getBitmap().getWidth());
            labelView.nextSerializeStep();
        }
        // Advancing the looper clock by 500 ms runs delayed tasks the steps posted within that
        // span before the next run begins.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS); // the own picture comes back
        return widths;
    }

    /** Checks every file the picker lists and confirms. */
    private static void pickAll(Activity picker) {
        // Takes the picker's root layout as the first child of the content frame and searches only
        // its direct children.
        android.view.ViewGroup root = (android.view.ViewGroup) ((android.view.ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        ListView list = null;
        View done = null;
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i) instanceof ListView) list = (ListView) root.getChildAt(i);
            if (root.getChildAt(i) instanceof android.widget.Button) done = root.getChildAt(i);
        }
        // If the layout has no direct ListView or Button, list or done stays null and these calls
        // throw NullPointerException.
        for (int i = 0; i < list.getCount(); i++) {
            list.setItemChecked(i, true);
        }
        done.performClick();
    }

    @Test
    public void holdingPlusStepsOnceThenRepeatsAtItsInterval() {
        PrintfEditActivity activity = openNewLabel();
        TextControl text = new TextControl(activity.getLabelView(), activity, "Tea");
        View page = select(activity, text, AttributeTextFragment.class);
        View plus = page.findViewById(R.id.tv_f_text_add_size);
        // Starting size; every later reading is compared against the one before it.
        int size = text.getTEXT_SIZE();

        long now = SystemClock.uptimeMillis();
        // The DOWN event alone must step the size once, with no wait.
        plus.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        ShadowLooper.idleMainLooper();
        int one = text.getTEXT_SIZE();
        assertTrue(one > size);
        // Nothing more happens for 299 ms, and the first repeat arrives at 300 ms.
        ShadowLooper.idleMainLooper(299, TimeUnit.MILLISECONDS);
        assertEquals(one, text.getTEXT_SIZE());
        ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
        int two = text.getTEXT_SIZE();
        assertTrue(two > one);
        // After that the repeats come every 100 ms, so the third step lands at 400 ms.
        ShadowLooper.idleMainLooper(99, TimeUnit.MILLISECONDS);
        assertEquals(two, text.getTEXT_SIZE());
        ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
        assertTrue(text.getTEXT_SIZE() > two);
        // UP at 400 ms stops the repeating; a further 1000 ms of idling must leave the size where
        // it was.
        plus.dispatchTouchEvent(MotionEvent.obtain(now, now + 400, MotionEvent.ACTION_UP, 1, 1, 0));
        int held = text.getTEXT_SIZE();
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        assertEquals(held, text.getTEXT_SIZE());
        // The size readout shows the final value as a plain integer.
        assertEquals(String.valueOf(held), text(page, R.id.tv_f_text_size_show));
    }

    @Test
    public void labelTabShowsTheFileItemsWhoseModeItemRedraws() {
        PrintfEditActivity activity = openNewLabel();
        activity.findViewById(R.id.rb_edit_label).performClick();
        ShadowLooper.idleMainLooper();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.vp_print_content);
        // The label tab's grid is adapter item 0 and the insert grid is item 1, and each must hold
        // the activity's own item list.
        LabelAndInsertFragment labelTab = (LabelAndInsertFragment)
                ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(0);
        assertEquals(activity.getFileItems(), labelTab.getItems());
        assertEquals(activity.getInsertItems(), ((LabelAndInsertFragment)
                ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(1)).getItems());

        // Finds the last file item whose text is either the more or the single string; if none
        // matches, mode stays -1 and get(-1) throws.
        int mode = -1;
        for (int i = 0; i < activity.getFileItems().size(); i++) {
            String item = activity.getFileItems().get(i).getText();
            if (item.equals(activity.getString(R.string.more)) || item.equals(activity.getString(R.string.single))) {
                mode = i;
            }
        }
        String before = activity.getFileItems().get(mode).getText();
        activity.findViewById(R.id.iv_edit_multiple_and_single).performClick(); // toggles the mode
        ShadowLooper.idleMainLooper();
        // The first toggle must announce current_more.
        assertEquals(activity.getString(R.string.current_more), ShadowToast.getTextOfLatestToast());
        // getChildAt counts only laid-out children, so the child at mode matches the item at mode
        // only while the grid shows from its first item.
        android.widget.GridView grid = (android.widget.GridView) labelTab.getView();
        String shown = text(grid.getChildAt(mode), R.id.tv_item_label_text);
        assertEquals(activity.getFileItems().get(mode).getText(), shown);
        // The grid cell must show the item's new text, and that text must differ from the text
        // before the toggle.
        assertTrue(!before.equals(shown));
        activity.findViewById(R.id.iv_edit_multiple_and_single).performClick();
        ShadowLooper.idleMainLooper();
        // Toggling again must announce current_single.
        assertEquals(activity.getString(R.string.current_single), ShadowToast.getTextOfLatestToast());
    }
}

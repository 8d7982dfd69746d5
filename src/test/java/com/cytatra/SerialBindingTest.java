/*
 * Drives a text element's attribute page in a Robolectric editor to bind the element to serial
 * data, then checks what it shows as the editor steps through the series. Each test opens a new
 * label through the AttributePagesTest helpers. The sheet tests first hand an Excel file back to
 * the label page as the Excel list screen's result, so the label holds the sheet data before the
 * text page asks for a column. Typed values go through enter, which fills the latest dialog's text
 * field, confirms it and runs the main looper so the page has reacted before any assertion reads
 * it.
 */
package com.cytatra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.cytatra.Activity.PrintfEditActivity;
import com.cytatra.Activity.XlsListShowActivity;
import com.cytatra.Fragment.AttributeTextFragment;
import com.cytatra.View.LabelView.LabelView;
import com.cytatra.element.TextControl;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

/** Serial numbering chosen on a text element's attribute page. */
@RunWith(RobolectricTestRunner.class)
public class SerialBindingTest {
    /**
     * Gives each test a fresh folder for the workbook it writes; JUnit deletes it afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Shows the text attribute page for this element and returns that page's root view, so later
     * clicks and reads find its ids.
     */
    private static View textPage(PrintfEditActivity activity, TextControl text) {
        return AttributePagesTest.select(activity, text, AttributeTextFragment.class);
    }

    /** Types into the input dialog that is showing and confirms. */
    private static void enter(String value) {
        // Relies on the input dialog being the most recently shown one; any dialog opened after it
        // would be read instead.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Searches the dialog window's whole view tree for a text field, so the field's id need
        // not be known.
        EditText edit = findEdit(dialog.getWindow().getDecorView());
        edit.setText(value);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs posted main-thread work so the page's answer to the confirmation, such as a toast
        // or a new value, is in place before the caller asserts.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Depth-first search in child order that returns the first EditText, or null when the tree
     * holds none; a null here makes enter fail with a NullPointerException.
     */
    private static EditText findEdit(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText edit = findEdit(((ViewGroup) view).getChildAt(i));
                if (edit != null) {
                    return edit;
                }
            }
        }
        return null;
    }

    @Test
    public void textBoundToASheetColumnShowsTheFirstValueAndStepsToTheNext() throws Exception {
        File file = tmp.newFile("fruit.xlsx");
        try (XSSFWorkbook book = new XSSFWorkbook(); FileOutputStream out = new FileOutputStream(file)) {
            Sheet sheet = book.createSheet("Fruit");
            // A header row, then three data rows; the Pear row has only one cell, so its Price
            // cell is missing rather than empty.
            String[][] rows = {{"Name", "Price"}, {"Apple", "3.50"}, {"Pear"}, {"Plum", "2.10"}};
            for (int r = 0; r < rows.length; r++) {
                Row row = sheet.createRow(r);
                for (int c = 0; c < rows[r].length; c++) {
                    row.createCell(c).setCellValue(rows[r][c]);
                }
            }
            book.write(out);
        }
        PrintfEditActivity activity = AttributePagesTest.openNewLabel();
        LabelView labelView = activity.getLabelView();

        // The label page's "choose data" opens the Excel list, which answers with the file's path.
        View labelPage = AttributePagesTest.attributeTab(activity).getView();
        AttributePagesTest.click(labelPage, R.id.tv_label_xls_select);
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(XlsListShowActivity.class.getName(), request.intent.getComponent().getClassName());
        // Delivers the Excel list's answer directly, with the file path under the extra "path",
        // instead of running that screen.
        shadowOf(activity).receiveResult(request.intent, 101, new Intent().putExtra("path", file.getPath()));
        AttributePagesTest.settle();
        // The label now holds the parsed sheet, and the text page builds its column list from it.
        assertNotNull(labelView.getCurrentXlsData());

        TextControl text = new TextControl(labelView, activity, "Name");
        View page = textPage(activity, text);
        // Chooses the file source on the page before opening the column picker, which lists the
        // sheet's header cells.
        AttributePagesTest.click(page, R.id.tv_qc_f_file);
        AttributePagesTest.click(page, R.id.rl_f_serialize_excel_column_name);
        ListView columns = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Two entries, because the header row has exactly two cells, Name and Price.
        assertEquals(2, columns.getCount());
        columns.performItemClick(columns.getChildAt(1), 1, 1); // "Price"
        ShadowLooper.idleMainLooper();

        // Picking Price sets the text to the first data row's price, 3.50, and the page shows both
        // the current content and the chosen column's name.
        assertEquals("3.50", text.getText());
        assertEquals("3.50", AttributePagesTest.text(page, R.id.tv_f_serialize_current_content));
        assertEquals("Price", AttributePagesTest.text(page, R.id.tv_f_serialize_excel_column_name));
        activity.findViewById(R.id.iv_print_edit_label_right).performClick(); // the editor's next arrow
        assertEquals("", text.getText()); // Pear has no price: the rows stay aligned
        // A second step reaches Plum's row, so 2.10 follows the empty value.
        activity.findViewById(R.id.iv_print_edit_label_right).performClick();
        assertEquals("2.10", text.getText());
    }

    @Test
    public void invalidCountsAndAnEmptyColumnTellOfADataError() throws Exception {
        File file = tmp.newFile("empty.xlsx");
        try (XSSFWorkbook book = new XSSFWorkbook(); FileOutputStream out = new FileOutputStream(file)) {
            book.createSheet("Fruit").createRow(0).createCell(0).setCellValue("Name"); // no rows below
            book.write(out);
        }
        PrintfEditActivity activity = AttributePagesTest.openNewLabel();
        View labelPage = AttributePagesTest.attributeTab(activity).getView();
        AttributePagesTest.click(labelPage, R.id.tv_label_xls_select);
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(request.intent, 101, new Intent().putExtra("path", file.getPath()));
        AttributePagesTest.settle();
        TextControl text = new TextControl(activity.getLabelView(), activity, "7");
        View page = textPage(activity, text);

        // Switches the page to the number series rows, then gives both the number row and the
        // amount row 99999999999, which is above Integer.MAX_VALUE (2147483647); each entry must
        // end in a data error toast rather than a crash.
        AttributePagesTest.click(page, R.id.tv_qc_f_change);
        for (int row : new int[]{R.id.rl_serialize_f_number, R.id.rl_serialize_f_amount}) {
            AttributePagesTest.click(page, row);
            enter("99999999999");
            assertEquals(activity.getString(R.string.data_error), ShadowToast.getTextOfLatestToast());
        }
        AttributePagesTest.click(page, R.id.tv_qc_f_file);
        AttributePagesTest.click(page, R.id.rl_f_serialize_excel_column_name);
        ListView columns = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Column 0 is the only header cell, and the sheet has no rows below it, so the column's
        // value list is empty.
        columns.performItemClick(columns.getChildAt(0), 0, 0); // "Name", which holds no values
        ShadowLooper.idleMainLooper();
        assertEquals(activity.getString(R.string.data_error), ShadowToast.getTextOfLatestToast());
        // After all three refusals the element still shows its original text.
        assertEquals("7", text.getText());
    }

    @Test
    public void numberSeriesFromThePage() {
        PrintfEditActivity activity = AttributePagesTest.openNewLabel();
        TextControl text = new TextControl(activity.getLabelView(), activity, "7");
        View page = textPage(activity, text);

        AttributePagesTest.click(page, R.id.tv_qc_f_change);
        assertEquals(View.VISIBLE, page.findViewById(R.id.rl_serialize_f_number).getVisibility());
        AttributePagesTest.click(page, R.id.rl_serialize_f_number);
        // Number 4 and amount 5 make four values that start at the text 7 and rise by 5: 7, 12,
        // 17, 22; so the number row sets the count and the amount row the step.
        enter("4");
        AttributePagesTest.click(page, R.id.rl_serialize_f_amount);
        enter("5");

        assertEquals(Arrays.asList("7", "12", "17", "22"), text.getSerializeBase().getValues());
        // The page echoes the count, 4, in its change-number text.
        assertEquals("4", AttributePagesTest.text(page, R.id.tv_serialize_f_change_number_text));
        activity.findViewById(R.id.iv_print_edit_label_right).performClick();
        // One step forward moves from the base 7 to the second value, 12.
        assertEquals("12", text.getText());
    }
}

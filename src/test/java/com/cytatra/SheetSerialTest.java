/*
 * Checks that SheetLoader turns .xls and .xlsx workbooks into SheetData, with the first row as
 * column names and one value per later row in every column. It also checks that serial series,
 * numeric and date-time, produce the expected values. load waits in LabelModelTest.settle for the
 * asynchronous callback, so callers get a finished list of sheets. The last test binds a
 * TextControl to a column the way the attribute page does, then walks the LabelView's serial steps
 * forward, back and to the start.
 */
package com.cytatra;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;

import com.cytatra.Utils.AppInfo;
import com.cytatra.Utils.SheetLoader;
import com.cytatra.View.LabelView.LabelView;
import com.cytatra.element.TextControl;
import com.cytatra.model.SheetData;
import com.cytatra.serialize.FileSerialize;
import com.cytatra.serialize.NumberSerialize;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.FormulaError;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/**
 * Excel sheets (SheetLoader) and serial numbering (NumberSerialize, serial steps of the label).
 */
@RunWith(RobolectricTestRunner.class)
public class SheetSerialTest {
    /**
     * Holds the workbooks the tests write; JUnit removes it after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();


    /**
     * A sheet as a new user makes it: headers, a few rows (a whole number, an EAN code, a price),
     * one row with a blank last cell.
     */
    private File workbook(Workbook book, String name) throws Exception {
        Sheet sheet = book.createSheet("Products");
        // Numbers are written as doubles, so 101 must come back as "101", the 13-digit code must
        // come back without exponent notation, and 0.99 must come back unchanged; the Pear row has
        // only two cells, so its Note is missing.
        Object[][] rows = {{"Name", "Code", "Note"}, {"Apple", 101, "red"}, {"Pear", 5901234123457d}, {"Plum", 0.99, "blue"}};
        for (int r = 0; r < rows.length; r++) {
            Row row = sheet.createRow(r);
            for (int c = 0; c < rows[r].length; c++) {
                if (rows[r][c] instanceof Number) {
                    row.createCell(c).setCellValue(((Number) rows[r][c]).doubleValue());
                } else {
                    row.createCell(c).setCellValue((String) rows[r][c]);
                }
            }
        }
        // A second sheet with nothing but a header cell checks that sheets without data rows are
        // still listed.
        book.createSheet("Empty").createRow(0).createCell(0).setCellValue("Only");
        File file = tmp.newFile(name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            book.write(out);
        }
        // Closes the workbook once it is written; the caller needs only the file.
        book.close();
        return file;
    }

    private List<SheetData> load(File file) {
        final List<List<SheetData>> result = new ArrayList<>();
        // Collects every onLoaded list; onFinished has nothing to do here.
        SheetLoader.loadSheetsAsync(file.getAbsolutePath(), new SheetLoader.LoadCallback() {
            @Override
            public void onLoaded(List<SheetData> sheet) {
                result.add(sheet);
            }

            @Override
            public void onFinished() {
            }
        });
        // Runs queued work until a result arrives, then requires exactly one onLoaded call for the
        // whole file.
        LabelModelTest.settle(() -> !result.isEmpty());
        assertEquals(1, result.size());
        return result.get(0);
    }

    private void assertProducts(List<SheetData> sheets) {
        assertEquals(2, sheets.size());
        SheetData sheet = sheets.get(0);
        assertEquals("Products", sheet.getSheetName());
        assertEquals(Arrays.asList("Name", "Code", "Note"), sheet.getColumnNames());
        // Three data rows, because the header row is not counted.
        assertEquals(3, sheet.getRowCount());
        List<String>[] columns = sheet.getColumnValues();
        assertEquals(Arrays.asList("Apple", "Pear", "Plum"), columns[0]);
        assertEquals(Arrays.asList("101", "5901234123457", "0.99"), columns[1]);
        // Pear's missing Note reads as an empty string, so the third column still has one entry
        // per row.
        assertEquals(Arrays.asList("red", "", "blue"), columns[2]);
        // The header-only sheet is still listed, second and by its name.
        assertEquals("Empty", sheets.get(1).getSheetName());
    }

    @Test
    public void xlsLoadsEveryRowRowAligned() throws Exception {
        assertProducts(load(workbook(new HSSFWorkbook(), "products.xls")));
    }

    @Test
    public void xlsxLoadsEveryRowRowAligned() throws Exception {
        assertProducts(load(workbook(new XSSFWorkbook(), "products.xlsx")));
    }

    @Test
    public void formulaErrorAndDateCellsReadAsTheSheetShowsThem() throws Exception {
        Workbook book = new HSSFWorkbook();
        Row row = book.createSheet("Cells").createRow(0);
        row.createCell(0).setCellValue(4);
        row.createCell(1).setCellFormula("A1*2.5");
        row.createCell(2).setCellFormula("A1&\"kg\"");
        row.createCell(3).setCellErrorValue(FormulaError.DIV0.getCode());
        Cell date = row.createCell(4);
        date.setCellValue(new GregorianCalendar(2024, 2, 15).getTime());
        CellStyle style = book.createCellStyle();
        style.setDataFormat(book.createDataFormat().getFormat("yyyy-mm-dd"));
        date.setCellStyle(style);
        // Evaluates all formulas before writing, so the file carries their cached results for the
        // loader to read.
        book.getCreationHelper().createFormulaEvaluator().evaluateAll();
        File file = tmp.newFile("cells.xls");
        try (FileOutputStream out = new FileOutputStream(file)) {
            book.write(out);
        }
        // With a single row, the cell texts come back as column names: 4 × 2.5 reads as 10 with no
        // trailing .0, the text formula as 4kg, the error as #DIV/0!, and the date in its
        // yyyy-mm-dd format.
        assertEquals(Arrays.asList("4", "10", "4kg", "#DIV/0!", "2024-03-15"), load(file).get(0).getColumnNames());
    }

    @Test
    public void loadTellsTheSheetsThenItsEndOnTheUiThread() throws Exception {
        File file = workbook(new HSSFWorkbook(), "order.xls");
        // Synchronized, because a callback could be made from a background thread.
        final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
        SheetLoader.loadSheetsAsync(file.getAbsolutePath(), new SheetLoader.LoadCallback() {
            @Override
            public void onLoaded(List<SheetData> sheet) {
                // Records whether each call came on the main looper; any other thread adds a
                // suffix that makes the final comparison fail.
                calls.add("loaded" + (Looper.myLooper() == Looper.getMainLooper() ? "" : " off the UI thread"));
            }

            @Override
            public void onFinished() {
                calls.add("finished" + (Looper.myLooper() == Looper.getMainLooper() ? "" : " off the UI thread"));
            }
        });
        LabelModelTest.settle(() -> calls.size() == 2);
        // Exactly one loaded call, then one finished call, both on the UI thread and in that
        // order.
        assertEquals(Arrays.asList("loaded", "finished"), calls);
    }

    @Test
    public void numberSeriesCountsByStep() {
        NumberSerialize series = new NumberSerialize();
        series.setBase("10");
        series.setStep(5);
        series.setCount(4);
        series.generate();
        // Base 10, step 5 and count 4 give 10, 15, 20, 25: the count is the number of values, base
        // included.
        assertEquals(Arrays.asList("10", "15", "20", "25"), series.getValues());
    }

    @Test
    public void dateTimeSeriesWithADayStepKeepsCountingPastInt() {
        NumberSerialize series = new NumberSerialize();
        // With a date-time base the step is counted in seconds, so 86400 moves on one day, as the
        // second value shows.
        series.setBase("2024-01-01 08:00:00");
        series.setStep(86400);
        series.setCount(40);
        series.generate();
        List<String> values = series.getValues();
        assertEquals(40, values.size());
        assertEquals("2024-01-02 08:00:00", values.get(1));
        long day = 86400000L;
        // The 40th value lies 39 days on: 39 × 86400000 = 3369600000 ms, which is more than
        // Integer.MAX_VALUE, so the offset has to be computed as a long.
        assertEquals(AppInfo.formatTime(AppInfo.parseTime("2024-01-01 08:00:00") + 39 * day), values.get(39));
        assertEquals("2024-02-09 08:00:00", values.get(39));
    }

    @Test
    public void textBoundToAColumnShowsItsValuesStepByStep() throws Exception {
        List<SheetData> sheets = load(workbook(new XSSFWorkbook(), "steps.xlsx"));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final LabelView view = new LabelView(activity);
        // Gives the view a 400 by 300 size, then waits until its proportion is positive before any
        // data is attached.
        activity.setContentView(view, new ViewGroup.LayoutParams(400, 300));
        LabelModelTest.settle(() -> view.getProportion() > 0);
        // Makes sheet 0 of the loaded list the view's current data.
        view.setXlsData(0, sheets, "steps.xlsx");
        TextControl text = new TextControl(view, activity);
        view.addControl(text);

        // What the attribute page does when a column is picked (AttributeSerializeFragment):
        text.setSerializeBase(new FileSerialize());
        SheetData sheet = view.getCurrentXlsData();
        assertNotNull(sheet);
        text.getSerializeBase().setValues(sheet.getColumnValues()[0]).setColumnName(sheet.getColumnNames().get(0));
        text.changContent(sheet.getColumnValues()[0].get(0));
        assertEquals("Apple", text.getText());

        // Each step forward shows the next row of the column.
        view.nextSerializeStep();
        assertEquals("Pear", text.getText());
        view.nextSerializeStep();
        assertEquals("Plum", text.getText());
        // lastSerializeStep goes back one row.
        view.lastSerializeStep();
        assertEquals("Pear", text.getText());
        // restoreSerialize returns to the first value, whatever step was reached.
        view.restoreSerialize();
        assertEquals("Apple", text.getText());
    }
}

/*
 * Reads a spreadsheet file off the UI thread and turns each sheet into a SheetData that holds
 * column names and one value list per column. loadSheetsAsync runs readWorkbook on the
 * application's executor. readWorkbook picks an HSSF or XSSF reader by file suffix, walks every
 * row and cell, and formats each cell through getCellText. Results reach the caller through
 * LoadCallback on the UI thread: onLoaded with the sheet list, then onFinished. Any exception
 * while reading drops all sheets and shows an error toast.
 */
package com.cytatra.Utils;

import com.cytatra.MyApplication;
import com.cytatra.R;
import com.cytatra.model.SheetData;

import java.io.FileInputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.FormulaError;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class SheetLoader {

    /**
     * Both methods are called on the UI thread through AppUtils.runOnUiThread. For a file whose
     * suffix is neither xls nor xlsx, onLoaded is skipped, but loadSheetsAsync still posts
     * onFinished.
     */
    public interface LoadCallback {
        void onLoaded(List<SheetData> sheets);
        void onFinished();
    }

    /**
     * Runs on the executor thread. Row 0 of each sheet becomes the column names. Rows 1 and on go
     * into one list per column, where index j-1 of every list holds data row j, so reading the
     * same index across the lists gives one record.
     */
    private static void readWorkbook(final String path, final LoadCallback callback) {
        final List<SheetData> sheets = new ArrayList<>();
        try {
            Workbook workbook = null;
            FileInputStream stream = null;
            String suffix = getSuffix(path);
            if (suffix.equalsIgnoreCase("xls")) {
                stream = new FileInputStream(path);
                workbook = new HSSFWorkbook(stream);
            } else if (suffix.equalsIgnoreCase("xlsx")) {
                stream = new FileInputStream(path);
                workbook = new XSSFWorkbook(stream);
            }
            // An unsupported suffix leaves workbook null, and returning here means onLoaded is
            // never called.
            if (workbook == null) {
                return;
            }
            int sheetCount = workbook.getNumberOfSheets();
            for (int i = 0; i < sheetCount; i++) {
                Sheet sheet = workbook.getSheetAt(i);
                if (sheet != null) {
                    SheetData data = new SheetData();
                    sheets.add(data);
                    data.setSheetName(sheet.getSheetName());
                    // getLastRowNum is the zero-based index of the last row, so with row 0 as the
                    // header it equals the number of data rows; for example, rows 0 to 10 give 10.
                    data.setRowCount(sheet.getLastRowNum());
                    data.setColumnCount(0);
                    // Grown with Arrays.copyOf as wider rows appear, so lists made for earlier
                    // columns keep their contents.
                    List<String>[] recordList = new List[0];
                    List<String> keys = new ArrayList<>();
                    int rowCount = sheet.getLastRowNum();
                    for (int j = 0; j <= rowCount; j++) {
                        Row row = sheet.getRow(j);
                        String cellValue = "";
                        if (row == null) {
                            for (int k = 0, size = recordList.length; k < size; k++) {
                                List<String> columnList = recordList[k];
                                if (columnList == null) {
                                    columnList = new ArrayList<>();
                                }
                                columnList.add(cellValue);
                            }
                        } else {
                            // getLastCellNum is one past the last cell index, so a row with cells
                            // 0 to 4 gives 5, and every column up to the last filled one is
                            // visited.
                            int cellCount = row.getLastCellNum();
                            if (data.getColumnCount() < cellCount) {
                                data.setColumnCount(cellCount);
                                recordList = Arrays.copyOf(recordList, cellCount + 1);
                            }
                            for (int k = 0; k < cellCount; k++) {
                                Cell cell = row.getCell(k);
                                if (recordList[k] == null) {
                                    recordList[k] = new ArrayList<>();
                                }
                                String value = "";
                                if (cell != null) {
                                    value = getCellText(cell);
                                }
                                // Names come only from row 0, so a column that first appears in a
                                // later row gets no entry in keys.
                                if (j == 0) {
                                    keys.add(value);
                                } else {
                                    // A column first seen in a later row is back-filled, so its
                                    // value sits at this row's position.
                                    while (recordList[k].size() < j - 1) {
                                        recordList[k].add("");
                                    }
                                    recordList[k].add(value);
                                }
                            }
                        }
                        // Columns stay row-aligned: empty trailing cells count as "".
                        for (int k = 0; j > 0 && k < data.getColumnCount(); k++) {
                            if (recordList[k] == null) {
                                recordList[k] = new ArrayList<>();
                            }
                            // Example: after data row 3, every column list has size 3, so a row
                            // that ended at column 2 leaves "" in column 3 and beyond.
                            while (recordList[k].size() < j) {
                                recordList[k].add("");
                            }
                        }
                    }
                    data.setColumnNames(keys);
                    data.setColumnValues(recordList);
                }
            }
            workbook.close();
        } catch (Exception e) {
            e.printStackTrace();
            // A workbook that cannot be read gives no sheets, not the part read before the error.
            sheets.clear();
            AppUtils.showToast(null, MyApplication.getInstance().getString(R.string.data_error));
        }
        // Also posted after an error, so the caller then receives an empty list.
        AppUtils.runOnUiThread(new Runnable(){

            @Override
            public void run() {
                if (callback != null) {
                    callback.onLoaded(sheets);
                }
            }
        });
    }

    /**
     * Returns the text after the last dot, so "/data/report.XLSX" gives "XLSX". With no dot, or
     * with a dot as the last character, the whole path comes back unchanged. Null or empty input
     * is returned as it is. Callers compare the result ignoring case.
     */
    public static String getSuffix(String path) {
        String suffix = path;
        if (suffix != null && suffix.length() > 0) {
            int i = suffix.lastIndexOf('.');
            if (i > -1 && i < suffix.length() - 1) {
                suffix = suffix.substring(i + 1);
            }
        }
        return suffix;
    }

    public static String getCellText(Cell cell) {
        // A null cell gives "", the same text a missing cell gets in readWorkbook.
        String cellValues = "";
        if (cell == null) {
            return cellValues;
        }
        // A formula cell gives the result the sheet saved with it.
        CellType type = cell.getCellTypeEnum() == CellType.FORMULA ? cell.getCachedFormulaResultTypeEnum() : cell.getCellTypeEnum();
        // The date test must come before the plain numeric branch, because dates are stored as
        // numbers. Plain numbers go through BigDecimal, where stripTrailingZeros drops trailing
        // fraction zeros and toPlainString avoids exponent notation. For example, 3.0 gives "3",
        // 2.50 gives "2.5" and 1.0E20 gives "100000000000000000000".
        if (type == CellType.BOOLEAN) {
            // 返回布尔类型的值
            cellValues = String.valueOf(cell.getBooleanCellValue());
        } else if (type == CellType.NUMERIC && DateUtil.isCellDateFormatted(cell)) {
            // A date is written in the cell's own date format.
            cellValues = new DataFormatter().formatRawCellContents(cell.getNumericCellValue(), cell.getCellStyle().getDataFormat(), cell.getCellStyle().getDataFormatString());
        } else if (type == CellType.NUMERIC) {
            // 返回数值类型的值
            cellValues = BigDecimal.valueOf(cell.getNumericCellValue()).stripTrailingZeros().toPlainString();
        } else if (type == CellType.ERROR) {
            // An error cell gives the error as the sheet shows it, e.g. "#DIV/0!".
            cellValues = FormulaError.forInt(cell.getErrorCellValue()).getString();
        } else {
            // 返回字符串类型的值
            cellValues = cell.getStringCellValue();
        }
        return cellValues;
    }

    /**
     * Returns at once. Both callbacks run on the UI thread, onLoaded first and then onFinished.
     */
    public static void loadSheetsAsync(final String path, final LoadCallback callback) {
        MyApplication.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // Blocks this worker thread for the whole file read, so onFinished is only queued
                // once reading has ended.
                readWorkbook(path, callback);
                // Posted after onLoaded, so it runs after it, on the UI thread.
                AppUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onFinished();
                        }
                    }
                });
            }
        });
    }
}

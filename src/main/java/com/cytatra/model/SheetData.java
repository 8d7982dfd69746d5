/*
 * A plain holder for one parsed sheet. Nothing here reads a workbook or checks that the counts
 * match the lists, so whoever fills it keeps rowCount, columnCount, columnNames and columnValues
 * consistent.
 */
package com.cytatra.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One sheet of an imported Excel file: its name, the header row (column names) and the values of
 * each column, one list per column with one entry per data row (row-aligned).
 */
public class SheetData {
    private String sheetName;                 // 表名
    /**
     * A stored number only; no list is sized from it or checked against it.
     */
    private int rowCount;                     // 行数（容量）
    private int columnCount;                  // 列数
    private List<String> columnNames = new ArrayList<>();   // 列名（表头）
    /**
     * Null until setColumnValues is called, unlike columnNames, which starts as an empty list;
     * list i goes with column name i.
     */
    private List<String>[] columnValues;      // 每列的数据

    public SheetData() {
    }

    public String getSheetName() {
        return sheetName;
    }

    public void setSheetName(String sheetName) {
        this.sheetName = sheetName;
    }

    public int getRowCount() {
        return rowCount;
    }

    public void setRowCount(int rowCount) {
        this.rowCount = rowCount;
    }

    public int getColumnCount() {
        return columnCount;
    }

    public void setColumnCount(int columnCount) {
        this.columnCount = columnCount;
    }

    public List<String> getColumnNames() {
        return columnNames;
    }

    public void setColumnNames(List<String> columnNames) {
        this.columnNames = columnNames;
    }

    public List<String>[] getColumnValues() {
        return columnValues;
    }

    public void setColumnValues(List<String>[] columnValues) {
        this.columnValues = columnValues;
    }
}

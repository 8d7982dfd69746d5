/*
 * Grid element that splits its content rectangle into row-by-column cells. Each cell is stored as
 * a RectF under the key rowIndex * column + column number, so keys run from 1 to row * column in
 * row-major order. rebuildGrid lays the cells out evenly. After that, resizing the selection
 * stretches every cell, moving the element shifts them, and dragging a handle between rows or
 * columns moves one shared boundary. setRow and setColumn change the counts, notify listeners and
 * optionally rebuild. Handles exist only on inner boundaries, and a hit handle's type encodes
 * which boundary it is.
 */
package com.cytatra.element;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.cytatra.Fragment.AttributeFormFragment;
import com.cytatra.R;
import com.cytatra.Utils.AppUtils;
import com.cytatra.View.LabelView.LabelView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 表格
 */
public class FormElement extends ContentElement {
    private int row = 3,// 行数
            column = 3;// 列数

    /**
     * Keys are 1-based: with 3 columns, row index 1 column 2 is key 1*3+2 = 5. drawContent and the
     * handle code look cells up by these keys, so the map must hold every key from 1 to row *
     * column.
     */
    private HashMap<Integer, RectF> childrenRectF = new HashMap<>();
    /**
     * Key of the cell covered by the translucent overlay; -1 means none.
     */
    private Integer currentSelectRectFKey = -1;
    private RowChangeListener rowChangeLister = null;
    private ColumnChangeListener columnChangeLister = null;
    /**
     * Overlay image, decoded from a drawable and passed through setAlpha with 50 in initForm.
     */
    private Bitmap blueTransparent;

    public interface RowChangeListener {
        public void onRowChanged(int row);
    }

    public interface ColumnChangeListener {
        public void onColumnChanged(int column);
    }

    public int getRow() {
        return row;
    }

    public int getColumn() {
        return column;
    }

    /**
     * addRow and addColumn always rebuild the grid, so any custom row heights and column widths
     * reset to equal cells.
     */
    public void addRow() {
        setRow(row + 1, true);
        labelView.invalidate();
    }

    public void addColumn() {
        setColumn(column + 1, true);
        labelView.invalidate();
    }

    /**
     * Refuses to go below one column; lessRow does the same for rows.
     */
    public void lessColumn() {
        if (column > 1) {
            setColumn(column - 1, true);
            labelView.invalidate();
        }
    }

    public void lessRow() {
        if (row > 1) {
            setRow(row - 1, true);
            labelView.invalidate();
        }
    }


    /**
     * Setting the current value does nothing, with no listener call and no rebuild; the listener
     * hears the new count before the grid is rebuilt.
     */
    public void setRow(int row, boolean changContent) {
        if (this.row != row) {
            this.row = row;

            if (rowChangeLister != null) {
                rowChangeLister.onRowChanged(row);
            }

            if (changContent) {
                rebuildGrid();
            }
        }
    }

    public void setColumn(int column, boolean changContent) {
        if (this.column != column) {
            this.column = column;


            if (columnChangeLister != null) {
                columnChangeLister.onColumnChanged(column);
            }

            if (changContent)
                rebuildGrid();
        }
    }

    public void setRowChangeLister(RowChangeListener rowChangeLister) {
        this.rowChangeLister = rowChangeLister;
    }

    public void setColumnChangeLister(ColumnChangeListener columnChangeLister) {
        this.columnChangeLister = columnChangeLister;
    }


    public FormElement(LabelView labelView, Context context) {
        super(labelView, context);

        // Default size: two thirds of the view height using integer division first (300 gives
        // 200), and the width minus a fifth (500 gives 400).
        setH(labelView.getHeight() / 3 * 2);
        setW(labelView.getWidth() - labelView.getWidth() / 5);


        initForm(context);

    }

    /**
     * Restores a saved grid; the given map itself becomes the cell store, and row and column are
     * taken as given.
     */
    public FormElement(LabelView labelView, Context context, float h, float w, RectF contentRect, RectF selectRect, Integer row, Integer column, HashMap<Integer, RectF> childrenRectF) {
        super(labelView, context, h, w, contentRect, selectRect);

        this.row = row;
        this.column = column;
        this.childrenRectF = childrenRectF;

        this.paint=labelView.getPaint();
        initForm(context);
    }


    private void initForm(Context context) {
        fragment = new AttributeFormFragment();
        fragment.setAttributeData(this);
        setGeometric(false);
        this.blueTransparent = BitmapFactory.decodeResource(context.getResources(), R.drawable.blue_transparent);
        blueTransparent = imageManager.setAlpha(blueTransparent, 50);
        setColumn(column, false);
        setRow(row, false);
    }

    @Override
    protected void initSize() {
        // Rebuilds the cells after the base size setup, from the resulting content rectangle and
        // size.
        super.initSize();
        rebuildGrid();
    }

    @Override
    public boolean notifySelectChange(float x, float y, boolean willRefresh) {
        super.notifySelectChange(x, y, false);

        // Example with 3 columns and x = 30: t is 10. Column 0's right edge moves 10, column 1
        // moves 10 left and 20 right, and column 2 moves 20 and 30. Each cell widens by 10 and
        // neighbours stay touching.
        if (x != 0) {// 横向延伸，格子变宽
            float t = x / column;// 每格需要改变

            for (int i = 0; i < row; i++) {// 第i行
                for (int j = 0; j < column; j++) {
                    Integer key = i * column + (j + 1);
                    RectF rectF = childrenRectF.get(key);
                    rectF.right += (j + 1) * t;
                    rectF.left += j * t;
                }
            }
        }

        // The same spread applies vertically: row j's top moves by j * t and its bottom by (j + 1)
        // * t.
        if (y != 0) {// 纵向延伸，格子变高
            float t = y / row;// 每格需要改变

            for (int i = 0; i < column; i++) {// 第i列
                for (int j = 0; j < row; j++) {
                    Integer key = j * column + (i + 1);
                    RectF rectF = childrenRectF.get(key);
                    rectF.top += j * t;
                    rectF.bottom += (j + 1) * t;
                }
            }
        }

        // Redraws whatever willRefresh says.
        labelView.invalidate();
        return true;
    }

    @Override
    public void changLeftAndTop(float l, float t) {
        super.changLeftAndTop(l, t);

        // Cells hold absolute canvas coordinates, so moving the element must move each of them by
        // the same offset.
        for (Map.Entry<Integer, RectF> entry : childrenRectF.entrySet()) {
            RectF rectF = entry.getValue();
            rectF.top += t;
            rectF.bottom += t;
            rectF.left += l;
            rectF.right += l;
        }


    }

    /**
     * Example: a 300 by 90 content area with 3 rows and 3 columns gives 100 by 30 cells, and key 5
     * spans left+100..left+200 and top+30..top+60.
     */
    private void rebuildGrid() {
        // Clearing first drops keys left over from a larger grid.
        childrenRectF.clear();
        float H = getH();
        float W = getW();

        RectF contentRectF = getContentRect();
        RectF leftTop = new RectF();
        leftTop.top = contentRectF.top;
        leftTop.left = contentRectF.left;
        leftTop.bottom = contentRectF.top + H / row;
        leftTop.right = contentRectF.left + W / column;
        childrenRectF.put(1, leftTop);

        float offsetV = leftTop.height();
        float offsetH = leftTop.width();

        for (int i = 0; i < row; i++) {
            for (int j = 0; j < column; j++) {
                Integer key = i * column + (j + 1);
                RectF currentRectF = new RectF(leftTop);
                currentRectF.top += i * offsetV;
                currentRectF.bottom += i * offsetV;

                currentRectF.left += j * offsetH;
                currentRectF.right += j * offsetH;


                childrenRectF.put(key, currentRectF);
            }
        }

    }


    @Override
    protected void drawContent(Canvas canvas) {
        // Walks keys 1 to size, which matches the key layout only while the map holds exactly
        // those keys.
        for (int i = 0; i < childrenRectF.size(); i++) {
            canvas.drawRect(childrenRectF.get(i + 1), paint);
        }

        // The overlay is drawn after the grid lines, on top of the selected cell.
        if (currentSelectRectFKey != -1) {
            RectF currentRectF = childrenRectF.get(currentSelectRectFKey);

            if (currentRectF != null) {
                imageManager.drawBitmapAt(canvas, blueTransparent, currentRectF.width(), currentRectF.height(), currentRectF.left, currentRectF.top, paint);
            }
        }

    }

    @Override
    protected void drawSelect(Canvas canvas) {
        // 只有被选中时所以隐藏小图标才会被绘制
        if (isSelect()) {
            // 整行增高小图标
            float left = (contentRect.left + contentRect.right) / 2;
            // One handle per inner row boundary, at the bottom of that row's first cell and the
            // horizontal centre; there are row - 1 of them.
            for (int i = 0; i < row - 1; i++) {
                RectF rectF = childrenRectF.get(i * column + 1);
                float top = rectF.bottom;
                imageManager.drawBitmapAt(canvas, bottomBitmap, SMALL_LABEL_SIZE, SMALL_LABEL_SIZE, left - SMALL_LABEL_SIZE / 2, top - SMALL_LABEL_SIZE / 2, paint);
            }

            // 整列增宽小图标
            float top = (contentRect.top + contentRect.bottom) / 2;
            // One handle per inner column boundary, at the right edge of that column's cell in the
            // first row and the vertical centre.
            for (int i = 0; i < column - 1; i++) {
                RectF rectF = childrenRectF.get(i + 1);
                left = rectF.right;
                imageManager.drawBitmapAt(canvas, rightBitmap, SMALL_LABEL_SIZE, SMALL_LABEL_SIZE, left - SMALL_LABEL_SIZE / 2, top - SMALL_LABEL_SIZE / 2, paint);
            }
        }
        // The base selection drawing runs after the handles, so it paints over them.
        super.drawSelect(canvas);
    }

    @Override
    public boolean judgeOnClickType(float y, float x) {
        boolean result = true;


        // Grid handles are tested only when the base check returns false.
        boolean onClick = super.judgeOnClickType(y, x);
        if (onClick) {

        } else {


            MotionEvent motionEvent = labelView.getCurrentEvent();
            // Without a current touch event, no grid handle is tested.
            if (motionEvent == null) {
                result = onClick;
            } else {
                float X = motionEvent.getX();
                float Y = motionEvent.getY();

                // Each handle's touch area reaches 5 dp to each side of its point.
                float t = AppUtils.dpToPx(context, 5);
                int type = ONCLICK_BOTTOM_SMALL_LABEL;


                // 还要检测每一行
                // Only the inner boundaries have handles (see drawSelect): the last row's bottom and
                // the last column's right edge have no next row or column to move.
                for (int i = 0; i < row - 1; i++) {
                    // Types are row number*10 + ONCLICK_BOTTOM_SMALL_LABEL and column number*10 +
                    // ONCLICK_RIGHT_SMALL_LABEL, both 1-based. handleSmallLabel decodes them with
                    // / 10 and % 10, for any number of rows and columns.
                    type += 10;// 从0开始，所以后加
                    Integer key = i * column + 1;
                    RectF rectF = childrenRectF.get(key);
                    if (rectF == null) {
                        continue;
                    }

                    RectF touchRectF = new RectF();

                    touchRectF.top = rectF.bottom - t;
                    touchRectF.bottom = rectF.bottom + t;

                    float left = (contentRect.left + contentRect.right) / 2;

                    touchRectF.left = left - t;
                    touchRectF.right = left + t;


                    // The first handle hit wins, and its type is stored for handleSmallLabel.
                    if (AppUtils.isPointInRect(Y, X, touchRectF, context)) {
                        setClickSmallLabelType(type);
                        return true;
                    }
                }


                type = ONCLICK_RIGHT_SMALL_LABEL;
                // 还要检测每一列
                for (int i = 0; i < column - 1; i++) {
                    type += 10;// 从0开始，所以后加

                    Integer key = i + 1;

                    RectF rectF = childrenRectF.get(key);

                    RectF touchRectF = new RectF();


                    touchRectF.left = rectF.right - t;
                    touchRectF.right = rectF.right + t;

                    float top = (contentRect.bottom + contentRect.top) / 2;

                    touchRectF.top = top - t;
                    touchRectF.bottom = top + t;


                    if (AppUtils.isPointInRect(Y, X, touchRectF, context)) {
                        setClickSmallLabelType(type);
                        return true;
                    }
                }
            }


            result = onClick;
        }
        return result;
    }

    /**
     * Example: a hit on the handle below row 2 stores ONCLICK_BOTTOM_SMALL_LABEL + 20, so num is
     * 2. Row 2's bottoms move by dy, and only if no cell's height would drop to zero or below do
     * row 3's tops follow, so the boundary stays shared.
     */
    @Override
    public boolean handleSmallLabel(float dy, float dx) {
        boolean result = true;

        // LabelView passes the vertical move first, as the base class takes it.
        boolean handleSuccess = super.handleSmallLabel(dy, dx);

        if (handleSuccess) {

        } else {
            int clickSmallLabelType = getClickSmallLabelType();
            // 上下增长每一行
            if (clickSmallLabelType > 10 && clickSmallLabelType % 10 == ONCLICK_BOTTOM_SMALL_LABEL) {
                int num = clickSmallLabelType / 10;// 第几行
                if (adjustRowBottom(num, dy)) {
                    adjustRowTop(num, dy);
                }
            }
            // 左右增长每一列
            else if (clickSmallLabelType > 10) {
                // Any other stored type above 10 is taken as a column handle.
                int num = clickSmallLabelType / 10;// 第几列
                if (adjustColumnRight(num, dx)) {
                    adjustColumnLeft(num, dx);
                }
            } else {
                result = handleSuccess;
            }
        }

        return result;
    }


    @Override
    public void changContent(String newContent) {
        super.changContent(newContent);
    }

    // 调整某一行
    // 边调整边判断是否可以调整了
    private boolean adjustRowBottom(int number, float updateH) {
        // The move is refused once any cell in the row would end with zero or negative height.
        boolean can = true;
        // number is 1-based; rowIndex is the 0-based row.
        int rowIndex = number - 1;
        for (int i = 0; i < column; i++) {
            int columnNumber = i + 1;
            int key = rowIndex * column + columnNumber;
            RectF cellRect = childrenRectF.get(key);

            if (cellRect.bottom + updateH <= cellRect.top) {
                can = false;// 如果某个位置为false，那个整体位置就为false
                break;
            }
            cellRect.bottom += updateH;
        }

        return can;
    }

    @Override
    public JSONObject save() throws JSONException {
        super.save();

        jsonObject.put("row", row);
        jsonObject.put("column", column);


        // 每一格的坐标
        JSONArray array = new JSONArray();

        // Each cell is written as its key under index and its RectF under coordinate, with row and
        // column stored alongside.
        for (Map.Entry<Integer, RectF> entry : childrenRectF.entrySet()) {
            JSONObject cell = new JSONObject();
            cell.put("index",entry.getKey());
            cell.put("coordinate",entry.getValue());

            array.put(cell);

        }

        jsonObject.put("lattice",array);


        return jsonObject;
    }

    /**
     * number is the 1-based row above the boundary, so number * column + 1 is the first key of the
     * row below, whose tops follow the boundary.
     */
    private boolean adjustRowTop(int number, float updateH) {

        for (int i = 0; i < column; i++) {
            int key = number * column + 1 + i;
            RectF cellRect = childrenRectF.get(key);
            cellRect.top += updateH;
        }

        return true;
    }

    // 调整某一列
    // 边调整边判断是否可以调整了
    private boolean adjustColumnRight(int number, float updateW) {
        // Same check as adjustRowBottom, applied to column number (1-based) in every row through
        // key i * column + number.
        boolean can = true;

        for (int i = 0; i < row; i++) {
            int key = i * column + number;

            RectF cellRect = childrenRectF.get(key);

            if (cellRect.right + updateW <= cellRect.left) {
                can = false;// 如果某个位置为false，那个整体位置就为false
                break;
            }

            cellRect.right += updateW;
        }

        return can;
    }

    /**
     * Key i * column + 1 + number is the cell to the right of column number in row i, whose left
     * edge follows the boundary.
     */
    private void adjustColumnLeft(int number, float updateW) {
        for (int i = 0; i < row; i++) {
            int key = i * column + 1 + number;

            RectF cellRect = childrenRectF.get(key);
            cellRect.left += updateW;
        }
    }

    @Override
    public boolean judgeOnClickCurrentControl(float y, float x) {
        return super.judgeOnClickCurrentControl(y, x);
    }


}

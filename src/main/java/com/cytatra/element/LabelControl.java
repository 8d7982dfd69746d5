/*
 * Holds the shared state of one element on a label (size, content and select boxes, rotation,
 * selection, permissions) and turns touches and attribute-page commands into changes of that
 * state. LabelView hit-tests with judgeOnClickType and judgeOnClickCurrentControl, feeds drags to
 * handleSmallLabel or changLeftAndTop, and calls cancelMove when the finger lifts. Every geometry
 * change keeps one chain in order: size or contentRect first, then selectRect from contentRect,
 * then the handles from selectRect. Subclasses supply drawContent and add their keys to the
 * jsonObject that save() fills. Listeners hear about size, position and content changes.
 */
package com.cytatra.element;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import com.cytatra.Fragment.BaseFragment;
import com.cytatra.Utils.AppUtils;
import com.cytatra.View.LabelView.LabelView;
import com.cytatra.service.BitmapUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 标签元素的基类
 * <p>
 * Geometry, in view pixels of the owning LabelView: contentRect is where the content is drawn
 * (getW() x getH()), selectRect surrounds it with a small padding and is the hit area, and the two
 * handles sit in the middle of selectRect's right and bottom edges. The whole element is drawn
 * rotated by getRotate() degrees about getMidPoint(); LabelView turns a touch back by -rotate
 * before hit testing.
 */
public abstract class LabelControl {
    /**
     * Values of clickSmallLabelType; judgeOnClickType sets them, handleSmallLabel reads them and
     * cancelMove resets to NO_ONCLICK.
     */
    public static final int NO_ONCLICK = 0;                    // 没有点击小块
    public static final int ONCLICK_RIGHT_SMALL_LABEL = 1;     // 右边小块（改变宽）
    public static final int ONCLICK_BOTTOM_SMALL_LABEL = 2;    // 下边小块（改变高）

    /**
     * Work applied to every selected control of one type, see handleAllSelectControl.
     */
    public interface ControlAction<T extends LabelControl> {
        void apply(T control);
    }

    public interface MoveLabelPermissionListener {
        void onMovePermissionChanged(boolean hasPermission);
    }

    public interface WhChangeListener {
        void onWhChanged();
    }

    public interface PositionChangeListener {
        void onPositionChanged();
    }

    public interface ContentChangeListener {
        void onContentChanged(String content);
    }

    protected LabelView labelView;
    protected Context context;
    protected RectF contentRect;            // 内容框
    protected RectF selectRect;             // 选择框
    /**
     * Shared with the owning LabelView, taken from labelView.getPaint() in the constructor.
     */
    protected Paint paint;
    /**
     * Replaced with a new object on every save(), so subclasses must call super.save() before
     * adding to it.
     */
    protected JSONObject jsonObject;        // save() 填充的对象
    protected BaseFragment fragment;        // 属性面板
    protected BitmapUtils imageManager;
    /**
     * Lower bounds checked by notifySelectChange and used by TextControl when fitting to text.
     */
    protected float MIN_W = 1;              // 最小宽
    protected float MIN_H = 1;              // 最小高
    protected float SMALL_LABEL_SIZE;       // 小块（拖动柄）的大小
    protected Bitmap bottomBitmap;          // 下边小块图标
    protected Bitmap rightBitmap;           // 右边小块图标

    private float w = 0;
    private float h = 0;
    private double rotate = 0;              // 角度
    private boolean geometric = false;      // 改变大小时保持宽高比
    private boolean select = false;
    private int clickSmallLabelType = NO_ONCLICK;
    private boolean hasChangContentPermissions = true;
    private boolean hasChangWHPermissions = true;
    private boolean hasMoveLabelPermissions = true;
    private String name = "";
    private String content = "";
    /**
     * Fixed at 3 dp and never scaled with the proportion, so selectRect is always contentRect
     * grown by this much on each side.
     */
    private float selectPadding;            // 选择框与内容框的间距
    private Rect rightRect = new Rect();
    private Rect bottomRect = new Rect();
    private Paint selectPaint;

    private WhChangeListener whChangeListener;
    private PositionChangeListener positionChangeListener;
    private ContentChangeListener contentChangeListener;

    public LabelControl(LabelView labelView, Context context) {
        this(labelView, context, 0, 0, null, null);
    }

    /**
     * Restores an element with the values LabelJsonUtil.parseCommonAttributes reads: height, width,
     * contentRect and selectRect, taken as given. A missing rect is built from the size.
     */
    public LabelControl(LabelView labelView, Context context, float h, float w, RectF contentRect, RectF selectRect) {
        // Order matters: SMALL_LABEL_SIZE and selectPadding must be set before placeSelectRect,
        // createHandleBitmap and placeHandles read them.
        this.labelView = labelView;
        this.context = context;
        this.h = h;
        this.w = w;
        this.paint = labelView.getPaint();
        this.imageManager = BitmapUtils.getInstance(context);
        this.SMALL_LABEL_SIZE = AppUtils.dpToPx(context, 16);
        this.selectPadding = AppUtils.dpToPx(context, 3);
        this.contentRect = contentRect != null ? contentRect : new RectF(0, 0, w, h);
        if (selectRect != null) {
            this.selectRect = selectRect;
        } else {
            this.selectRect = new RectF();
            placeSelectRect();
        }
        // Each handle gets its own bitmap, drawn as a blue disc with a white centre.
        rightBitmap = createHandleBitmap();
        bottomBitmap = createHandleBitmap();
        selectPaint = new Paint();
        selectPaint.setAntiAlias(true);
        selectPaint.setStyle(Paint.Style.STROKE);
        selectPaint.setColor(Color.rgb(0x1E, 0x90, 0xFF));
        selectPaint.setStrokeWidth(AppUtils.dpToPx(context, 1));
        selectPaint.setPathEffect(new DashPathEffect(new float[]{AppUtils.dpToPx(context, 4), AppUtils.dpToPx(context, 3)}, 0));
        // Handles are placed last because they depend on selectRect, whether given or built just
        // above.
        placeHandles();
    }

    private Bitmap createHandleBitmap() {
        // Bitmap.createBitmap rejects a zero size, so a size under 1 px is raised to 1.
        int size = Math.max(1, (int) SMALL_LABEL_SIZE);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint handlePaint = new Paint();
        handlePaint.setAntiAlias(true);
        handlePaint.setColor(Color.rgb(0x1E, 0x90, 0xFF));
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, handlePaint);
        handlePaint.setColor(Color.WHITE);
        canvas.drawCircle(size / 2f, size / 2f, size / 4f, handlePaint);
        return bitmap;
    }

    //------------------------------ 尺寸与位置 ------------------------------//

    public float getW() {
        return w;
    }

    public float getH() {
        return h;
    }

    /**
     * Only the number and the listener change; the rects stay as they were until initSize or
     * initContentRectByWH runs.
     */
    public void setW(float w) {
        this.w = w;
        if (whChangeListener != null) {
            whChangeListener.onWhChanged();
        }
    }

    public void setH(float h) {
        this.h = h;
        if (whChangeListener != null) {
            whChangeListener.onWhChanged();
        }
    }

    public RectF getContentRect() {
        return contentRect;
    }

    public RectF getSelectRect() {
        return selectRect;
    }

    public Rect getRightRect() {
        return rightRect;
    }

    public Rect getBottomRect() {
        return bottomRect;
    }

    /**
     * 旋转中心
     */
    public PointF getMidPoint() {
        // A new PointF each call; it is the centre draw() rotates about.
        return new PointF(selectRect.centerX(), selectRect.centerY());
    }

    /**
     * Rebuilds contentRect, selectRect and the handles from the size, keeping the left/top corner.
     */
    protected void initSize() {
        // Order is required: the select box is built from the content box and the handles from the
        // select box.
        initContentRectByWH();
        initSelectRect();
        initSmallLabel();
    }

    /**
     * 根据w，h设置内容框，左上角不变
     */
    protected void initContentRectByWH() {
        contentRect.right = contentRect.left + w;
        contentRect.bottom = contentRect.top + h;
    }

    /**
     * 根据内容框设置选择框
     */
    protected void initSelectRect() {
        placeSelectRect();
    }

    private void placeSelectRect() {
        // Example: contentRect (10, 20, 110, 70) with 9 px padding gives selectRect (1, 11, 119,
        // 79).
        selectRect.set(contentRect.left - selectPadding, contentRect.top - selectPadding,
                contentRect.right + selectPadding, contentRect.bottom + selectPadding);
    }

    /**
     * 根据选择框设置右边和下边的小块
     */
    protected void initSmallLabel() {
        placeHandles();
    }

    private void placeHandles() {
        // The handle centres sit on the select box edge. Example: size 48 gives half 24; right
        // edge 200 and centreY 100 put rightRect at (176, 76, 224, 124).
        int half = (int) (SMALL_LABEL_SIZE / 2);
        int midY = (int) selectRect.centerY();
        int midX = (int) selectRect.centerX();
        rightRect.set((int) selectRect.right - half, midY - half, (int) selectRect.right + half, midY + half);
        bottomRect.set(midX - half, (int) selectRect.bottom - half, midX + half, (int) selectRect.bottom + half);
    }

    /**
     * Keeps the element's centre where it was while its size changed: the left/top corner is set
     * so that the new w x h box is centred on the old centre. The rects are rebuilt afterwards by
     * initContentRectByWH / initSelectRect.
     */
    protected void initChangeCenter() {
        // Example: contentRect (0, 0, 100, 50) with w 60 and h 30 gives left 20 and top 10;
        // initContentRectByWH then sets right 80 and bottom 40.
        float cx = contentRect.centerX();
        float cy = contentRect.centerY();
        contentRect.left = cx - w / 2;
        contentRect.top = cy - h / 2;
    }

    /**
     * Places the left/top corner of the content at (x, y) and rebuilds the rects from the size.
     */
    public void addLeftAndTop(float x, float y) {
        // offsetTo moves the corner and keeps the old width and height; initSize then resizes from
        // w and h. The move permission is not checked here.
        contentRect.offsetTo(x, y);
        initSize();
        notifyPositionChanged();
    }

    /**
     * Moves the element by (dx, dy). A locked element (no move permission) stays where it is.
     */
    public void changLeftAndTop(float dx, float dy) {
        if (!hasMoveLabelPermissions) {
            return;
        }
        // The select box is shifted too rather than rebuilt; the handles are re-placed from it and
        // the view is not invalidated.
        contentRect.offset(dx, dy);
        selectRect.offset(dx, dy);
        initSmallLabel();
        notifyPositionChanged();
    }

    public void notifySelectChange(float dx, float dy) {
        notifySelectChange(dx, dy, true);
    }

    /**
     * Grows the select box (and the size) by dx to the right and dy downwards.
     *
     * @return false when the size may not change or would drop below MIN_W / MIN_H
     */
    public boolean notifySelectChange(float dx, float dy, boolean invalidate) {
        if (!hasChangWHPermissions) {
            return false;
        }
        float newW = w + dx;
        float newH = h + dy;
        // A side is only checked when it moves, so a height-only change still passes when w is
        // already below MIN_W. Example: w 5, MIN_W 1, dx -5 gives newW 0, and the whole change is
        // refused with nothing altered.
        if ((dx != 0 && newW < MIN_W) || (dy != 0 && newH < MIN_H)) {
            return false;
        }
        // Only right and bottom move, so the left/top corner stays fixed while resizing.
        selectRect.right += dx;
        selectRect.bottom += dy;
        contentRect.right += dx;
        contentRect.bottom += dy;
        this.w = newW;
        this.h = newH;
        initSmallLabel();
        if (whChangeListener != null) {
            whChangeListener.onWhChanged();
        }
        if (invalidate) {
            labelView.invalidate();
        }
        return true;
    }

    /**
     * The label scale changed from labelView.getLastProportion() to getProportion(): every length
     * of the element follows.
     */
    public void noticeProportionChange() {
        float last = labelView.getLastProportion();
        float current = labelView.getProportion();
        // No proportion yet, or no change, leaves the element as it is.
        if (last <= 0 || current <= 0 || last == current) {
            return;
        }
        float scale = current / last;
        w *= scale;
        h *= scale;
        // Positions scale about the view origin, so the element keeps its place on the label.
        // Example: last 2, current 3 gives scale 1.5, and contentRect (10, 20, 110, 70) becomes
        // (15, 30, 165, 105) while w goes from 100 to 150.
        contentRect.set(contentRect.left * scale, contentRect.top * scale, contentRect.right * scale, contentRect.bottom * scale);
        // The select box is rebuilt, not scaled, so its padding stays at its fixed pixel size.
        initSelectRect();
        initSmallLabel();
    }

    public double getRotate() {
        return rotate;
    }

    public LabelControl setRotate(double rotate) {
        // Returns this for chaining and does not redraw; changRotate adds the redraw.
        this.rotate = rotate;
        return this;
    }

    /**
     * 设置旋转角度（绝对值：0/90/180/270）
     */
    public void changRotate(int degrees) {
        setRotate(degrees);
        labelView.invalidate();
    }

    public void setGeometric(boolean geometric) {
        this.geometric = geometric;
    }

    //------------------------------ 触摸 ------------------------------//

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public int getClickSmallLabelType() {
        return clickSmallLabelType;
    }

    public void setClickSmallLabelType(int clickSmallLabelType) {
        this.clickSmallLabelType = clickSmallLabelType;
    }

    /**
     * 判断是否点击了小块（y 在前）。Sets the click type when a handle is hit.
     */
    public boolean judgeOnClickType(float y, float x) {
        // A size-locked element never reports a handle hit, which matches drawSelect hiding the
        // handles.
        if (!hasChangWHPermissions) {
            return false;
        }
        // The grab area reaches half a handle beyond each side, so a 48 px handle is hit anywhere
        // in a 96 px square. The right handle is tested first and wins where both overlap.
        int tolerance = (int) (SMALL_LABEL_SIZE / 2);
        if (inRect(rightRect, y, x, tolerance)) {
            clickSmallLabelType = ONCLICK_RIGHT_SMALL_LABEL;
            return true;
        }
        if (inRect(bottomRect, y, x, tolerance)) {
            clickSmallLabelType = ONCLICK_BOTTOM_SMALL_LABEL;
            return true;
        }
        return false;
    }

    private static boolean inRect(Rect rect, float y, float x, int tolerance) {
        return x >= rect.left - tolerance && x <= rect.right + tolerance
                && y >= rect.top - tolerance && y <= rect.bottom + tolerance;
    }

    /**
     * 判断是否点击了本控件（y 在前）。A hit selects the element.
     */
    public boolean judgeOnClickCurrentControl(float y, float x) {
        // A miss does not deselect; selection is cleared elsewhere, for example by setSelect or
        // printf.
        if (selectRect.contains(x, y)) {
            setSelect(true);
            return true;
        }
        return false;
    }

    /**
     * Applies a drag of a grabbed right/bottom handle (vertical first). A geometric element keeps
     * its aspect ratio.
     *
     * @return true when a handle was grabbed and the drag was used for resizing
     */
    public boolean handleSmallLabel(float dy, float dx) {
        if (clickSmallLabelType == ONCLICK_RIGHT_SMALL_LABEL) {
            // Example: w 200, h 100 and dx 10 give ddy 5, so a 2:1 box stays 2:1. Without
            // geometric, or with a zero size, only the dragged side moves.
            float ddy = geometric && w > 0 ? dx * h / w : 0;
            notifySelectChange(dx, ddy);
            return true;
        } else if (clickSmallLabelType == ONCLICK_BOTTOM_SMALL_LABEL) {
            float ddx = geometric && h > 0 ? dy * w / h : 0;
            notifySelectChange(ddx, dy);
            return true;
        }
        return false;
    }

    /**
     * 手指抬起
     */
    public void cancelMove() {
        clickSmallLabelType = NO_ONCLICK;
    }

    //------------------------------ 权限 ------------------------------//

    public void setHasChangContentPermissions(boolean hasChangContentPermissions) {
        this.hasChangContentPermissions = hasChangContentPermissions;
    }

    public boolean isHasChangContentPermissions() {
        return hasChangContentPermissions;
    }

    public void setHasChangWHPermissions(boolean hasChangWHPermissions) {
        this.hasChangWHPermissions = hasChangWHPermissions;
    }

    public void setHasMoveLabelPermissions(boolean hasMoveLabelPermissions) {
        this.hasMoveLabelPermissions = hasMoveLabelPermissions;
    }

    public boolean isHasMoveLabelPermissions() {
        return hasMoveLabelPermissions;
    }

    //------------------------------ 绘制 ------------------------------//

    public void setPaint(Paint paint) {
        this.paint = paint;
    }

    public void draw(Canvas canvas) {
        // save/restore keeps the rotation from reaching later elements drawn on the same canvas.
        canvas.save();
        PointF mid = getMidPoint();
        // The select box and handles are drawn inside the rotation, so they turn with the content.
        canvas.rotate((float) rotate, mid.x, mid.y);
        drawContent(canvas);
        drawSelect(canvas);
        canvas.restore();
    }

    protected abstract void drawContent(Canvas canvas);

    /**
     * 选中时绘制选择框和小块
     */
    protected void drawSelect(Canvas canvas) {
        if (!select) {
            return;
        }
        canvas.drawRect(selectRect, selectPaint);
        // Handles are only drawn when resizing is allowed, matching judgeOnClickType.
        if (hasChangWHPermissions) {
            imageManager.drawBitmapAt(canvas, rightBitmap, rightRect.width(), rightRect.height(), rightRect.left, rightRect.top, null);
            imageManager.drawBitmapAt(canvas, bottomBitmap, bottomRect.width(), bottomRect.height(), bottomRect.left, bottomRect.top, null);
        }
    }

    //------------------------------ 内容、名称、保存 ------------------------------//

    public String getText() {
        return content;
    }

    public void setText(String text) {
        this.content = text;
    }

    /**
     * 内容改变：记下新内容并通知监听器（子类再按内容重绘）
     */
    public void changContent(String newContent) {
        this.content = newContent;
        if (contentChangeListener != null) {
            contentChangeListener.onContentChanged(newContent);
        }
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Writes the common keys into a fresh jsonObject (lengths in view pixels at the current
     * proportion; rects as "RectF(l, t, r, b)"); subclasses add theirs to the field.
     */
    public JSONObject save() throws JSONException {
        // A fresh object each time; sizes are stored as doubles.
        jsonObject = new JSONObject();
        jsonObject.put("H", (double) getH());
        jsonObject.put("W", (double) getW());
        jsonObject.put("contentRect", contentRect.toString());
        jsonObject.put("selectRect", selectRect.toString());
        jsonObject.put("rotate", rotate);
        // Stored as 1 or 0 rather than a boolean.
        jsonObject.put("isGeometric", geometric ? 1 : 0);
        return jsonObject;
    }

    /**
     * 打印前调用：打印的标签不带选择框
     */
    public void printf() {
        setSelect(false);
    }

    public LabelView getLabelView() {
        return labelView;
    }

    public BaseFragment getFragment() {
        return fragment;
    }

    /**
     * Applies action to every selected control of the given type in the label, then redraws.
     */
    protected <T extends LabelControl> void handleAllSelectControl(ControlAction<T> action, Class<T> type) {
        // Every element of the label is visited, so the element this is called on need not be
        // selected itself. Elements of other types are skipped.
        for (LabelControl control : labelView.getControls()) {
            if (control.isSelect() && type.isInstance(control)) {
                action.apply(type.cast(control));
            }
        }
        labelView.invalidate();
    }

    //------------------------------ 属性面板（毫米） ------------------------------//

    private static float roundMm(float mm) {
        // Rounds to one decimal. Example: 12.345 mm becomes 123.45 tenths, rounds to 123 and gives
        // 12.3.
        return Math.round(mm * 10f) / 10f;
    }

    public float getTrueW() {
        return roundMm(labelView.pxToMm(getW()));
    }

    public float getTrueH() {
        return roundMm(labelView.pxToMm(getH()));
    }

    public float getTrueLeft() {
        return roundMm(labelView.pxToMm(contentRect.left));
    }

    public float getTrueTop() {
        return roundMm(labelView.pxToMm(contentRect.top));
    }

    public void selfChangLeft(LabelControl self, float mm, boolean invalidate) {
        // Works on the element passed in, converted with this element's labelView; the target
        // position becomes an offset from the current left, so a locked element does not move.
        self.changLeftAndTop(labelView.mmToPx(mm) - self.contentRect.left, 0);
        if (invalidate) labelView.invalidate();
    }

    public void selfChangTop(LabelControl self, float mm, boolean invalidate) {
        self.changLeftAndTop(0, labelView.mmToPx(mm) - self.contentRect.top);
        if (invalidate) labelView.invalidate();
    }

    public void selfChangW(LabelControl self, float mm, boolean invalidate) {
        // Turned into a width delta; a refused change leaves the size as it was.
        self.notifySelectChange(labelView.mmToPx(mm) - self.getW(), 0);
        if (invalidate) labelView.invalidate();
    }

    public void selfChangH(LabelControl self, float mm, boolean invalidate) {
        self.notifySelectChange(0, labelView.mmToPx(mm) - self.getH());
        if (invalidate) labelView.invalidate();
    }

    /**
     * 水平居中
     */
    public void horizontalCenter() {
        // Example: view width 400, w 100 and left 30 give an offset of 120, putting the left edge
        // at 150.
        changLeftAndTop((labelView.getWidth() - getW()) / 2 - contentRect.left, 0);
        labelView.invalidate();
    }

    /**
     * 垂直居中
     */
    public void verticalCenter() {
        changLeftAndTop(0, (labelView.getHeight() - getH()) / 2 - contentRect.top);
        labelView.invalidate();
    }

    /**
     * One long-press step of the attribute page: 0.1 mm.
     */
    private float step() {
        // Converted on every call, so the step follows the current proportion.
        return labelView.mmToPx(0.1f);
    }

    public void addW() {
        // No explicit redraw is needed because notifySelectChange invalidates by default.
        notifySelectChange(step(), 0);
    }

    public void lessW() {
        notifySelectChange(-step(), 0);
    }

    public void addH() {
        notifySelectChange(0, step());
    }

    public void lessH() {
        notifySelectChange(0, -step());
    }

    public void addTop() {
        // changLeftAndTop does not redraw, so the move methods invalidate themselves.
        changLeftAndTop(0, step());
        labelView.invalidate();
    }

    public void lessTop() {
        changLeftAndTop(0, -step());
        labelView.invalidate();
    }

    public void addLeft() {
        changLeftAndTop(step(), 0);
        labelView.invalidate();
    }

    public void lessLeft() {
        changLeftAndTop(-step(), 0);
        labelView.invalidate();
    }

    //------------------------------ 监听器 ------------------------------//

    private void notifyPositionChanged() {
        if (positionChangeListener != null) {
            positionChangeListener.onPositionChanged();
        }
    }

    public void setWhChangLister(WhChangeListener whChangeListener) {
        this.whChangeListener = whChangeListener;
    }

    public void setPositionChangLister(PositionChangeListener positionChangeListener) {
        this.positionChangeListener = positionChangeListener;
    }

    public void setContentChangLister(ContentChangeListener contentChangeListener) {
        this.contentChangeListener = contentChangeListener;
    }
}

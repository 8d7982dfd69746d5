/*
 * Barcode element of a label. It builds a barcode bitmap in the format named by currentType and
 * draws it with its text above it, below it or not at all. createBitmap sizes the bitmap from the
 * label view and records BITMAP_H, BITMAP_W and the minimum size. setTextSize keeps textHeight in
 * step with TEXT_SIZE, so drawContent can take a text band of that height out of H. Bulk edits of
 * spacing, size, alignment, position and type go through handleAllSelectQcControl, and save writes
 * the settings that the restoring constructor reads back.
 */
package com.cytatra.element;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.text.TextPaint;

import com.cytatra.Fragment.AttributeOfQcFragment;
import com.cytatra.R;
import com.cytatra.Utils.AppUtils;
import com.cytatra.View.LabelView.LabelView;

import org.json.JSONException;
import org.json.JSONObject;

public class BarcodeElement extends CodeElement {
    /**
     * DRAW_TEXT_POSITION takes NO_TEXT, TOP or BOTTOM. TEXT_STATE takes TEXT_LEFT, TEXT_RIGHT,
     * TEXT_STRETCHING or TEXT_CENTER.
     */
    public static final int NO_TEXT = 3;
    public static final int TEXT_LEFT = 3;
    public static final int TEXT_RIGHT = 4;
    public static final int TEXT_STRETCHING = 5;
    public static final int TEXT_CENTER = 6;
    public static final int TOP = 2;
    public static final int BOTTOM = 1;
    /**
     * Pixel size of the last bitmap that createBitmap built successfully. changType reuses these
     * as the target size when it builds a bitmap in another format.
     */
    private int BITMAP_H = 0;
    private int BITMAP_W = 0;
    private String currentType = "CODE_128";
    /**
     * Letter spacing in em units, as Paint.setLetterSpacing takes it. It is applied to the paint
     * only on API 21 and above.
     */
    private float WORD_SPACE = (float) 0.01;//字符间距
    private int DRAW_TEXT_POSITION = BOTTOM;//文本绘制位置,底部

    private int TEXT_STATE = TEXT_STRETCHING;
    private TextStateListener textStateChangLister = null;
    private PositionChangeListener textPositionChangLister;
    private float textX = 0;
    private TextPaint textPaint = null;
    private Paint.FontMetrics fontMetrics;
    private float textHeight = 0;
    private float textSize = 0;
    /**
     * Font size that setTextSize reads to size the text paint and derive textHeight.
     */
    private int TEXT_SIZE = 40;
    private TypeChangeListener typeChangLister;
    /**
     * Barcode height in the same unit as labelView.getLabelHeight(). createBitmap turns it into
     * view pixels.
     */
    private float default_H = (float) 2.0;

    public BarcodeElement(LabelView labelView, Context context) {
        super(labelView, context);
        initBarcode();
        firstInitBitmap();
    }

    /**
     * Rebuilds a saved barcode from the values that save writes, in the same order as its keys.
     */
    public BarcodeElement(LabelView labelView, Context context, float h, float w, RectF contentRect, RectF selectRect,
                          int drawTextPosition, int errorLevel, int textState, int textSize, float wordSpace,
                          String content) {
        super(labelView, context, h, w, contentRect, selectRect);
        DRAW_TEXT_POSITION = drawTextPosition;
        ERROR_LEVEL = errorLevel;
        TEXT_STATE = textState;
        TEXT_SIZE = textSize;
        WORD_SPACE = wordSpace;
        this.text = content;
        // initBarcode sets textHeight first, so the MIN_H from updateMinSize covers the
        // text band too, as in the other constructors.
        initBarcode();
        // currentType is not a parameter, so it still holds "CODE_128" when createBitmap builds
        // this bitmap.
        bitmap = createBitmap(content, errorLevel, labelView.getProportion());
    }

    public BarcodeElement(LabelView labelView, Context context, String content) {
        super(labelView, context);
        // A null content keeps the text set by the base constructor.
        if (content != null)
            text = content;
        initBarcode();
        firstInitBitmap();
    }

    public int getBITMAP_H() {
        return BITMAP_H;
    }

    public int getBITMAP_W() {
        return BITMAP_W;
    }

    public void setTypeChangLister(TypeChangeListener listener) {
        this.typeChangLister = listener;
    }

    /**
     * Notifies the single registered type listener, which each setTypeChangLister call replaces.
     */
    public void setCurrentType(String currentType) {
        this.currentType = currentType;
        if (typeChangLister != null)
            typeChangLister.onTypeChanged(currentType);
    }

    public String getCurrentType() {
        return currentType;
    }

    public float getWORD_SPACE() {
        return WORD_SPACE;
    }

    public void setWORD_SPACE(float wORD_SPACE) {
        WORD_SPACE = wORD_SPACE;
    }

    /**
     * 添加字间距，在build版本为21以上, 实际上是在绘制文本之前更改字间距
     */
    public void addWordSpace() {
        // Letter spacing needs API 21, so older devices get a notice and nothing changes. Each
        // barcode given to the action has 0.01 added to its own spacing: 0.01 becomes 0.02 and
        // 0.05 becomes 0.06, then the sum passes through AppUtils.roundFloat.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            handleAllSelectQcControl(new LabelControl.ControlAction<BarcodeElement>() {
                @Override
                public void apply(BarcodeElement control) {
                    float word_space = control.getWORD_SPACE();
                    TextPaint textPaint = control.getTextPaint();
                    // The paint and the stored field get the same rounded figure, so save writes
                    // the spacing that is drawn.
                    float spacing = AppUtils.roundFloat(((float) (word_space + 0.01)));
                    textPaint.setLetterSpacing(spacing);
                    control.setWORD_SPACE(spacing);
                }
            });

        } else {
            AppUtils.showVersionNotSupported(context);
            return;
        }
    }


    public void lessWordSpace() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            handleAllSelectQcControl(new LabelControl.ControlAction<BarcodeElement>() {
                @Override
                public void apply(BarcodeElement control) {
                    float word_space = control.getWORD_SPACE();
                    TextPaint textPaint = control.getTextPaint();
                    // Only spacing above 0.01 is lowered: 0.03 goes to 0.02, while the initial
                    // 0.01 stays as it is.
                    if (word_space > 0.01) {
                        float spacing = AppUtils.roundFloat(((float) (word_space - 0.01)));
                        textPaint.setLetterSpacing(spacing);
                        control.setWORD_SPACE(spacing);
                    }
                }
            });

        } else {
            AppUtils.showVersionNotSupported(context);
            return;
        }
    }

    /**
     * Scales the minimums by current over last proportion; for example, MIN_W 120 at last
     * proportion 2 and current 3 becomes 180. W or H then grows to the new minimum if it is
     * smaller and is never shrunk here.
     */
    private void rescaleMinSize() {
        MIN_W = MIN_W / labelView.getLastProportion() * labelView.getProportion();
        MIN_H = MIN_H / labelView.getLastProportion() * labelView.getProportion();
        if (getW() < MIN_W)
            setW(MIN_W);
        if (getH() < MIN_H) {
            setH(MIN_H);
        }
    }

    /**
     * 更新条码最小宽高
     *
     * @param barcode 条码图片,为null时不更新
     */
    private void updateMinSize(Bitmap barcode) {

        if (barcode != null) {
            // Width is scaled by 8.5 / 60 * 8 (about 1.133) and by the proportion, so a 300 px
            // wide bitmap at proportion 1 gives 340. MIN_H adds textHeight so the text band fits,
            // which requires textHeight to be set already.
            MIN_W = barcode.getWidth() * 8.5F / 60.0F * 8.0F * labelView.getProportion();
            MIN_H = barcode.getHeight() + textHeight;
        }
    }

    /**
     * 改变文本绘制位置
     *
     * @param drawTextPosition
     * @see {@link #NO_TEXT }
     * @see {@link #BOTTOM }
     * @see {@link #TOP }
     */
    public void changTextPosition(final int drawTextPosition) {
        handleAllSelectQcControl(new LabelControl.ControlAction<BarcodeElement>() {
            @Override
            public void apply(BarcodeElement control) {
                control.setDRAW_TEXT_POSITION(drawTextPosition);
            }
        });
    }

    public int getDRAW_TEXT_POSITION() {
        return DRAW_TEXT_POSITION;
    }

    /**
     * Stores the position and calls the position listener. No redraw is requested here, and
     * drawContent reads the value.
     */
    public void setDRAW_TEXT_POSITION(int drawTextPosition) {
        DRAW_TEXT_POSITION = drawTextPosition;
        if (textPositionChangLister != null) {
            textPositionChangLister.onPositionChanged(drawTextPosition);
        }
    }

    @Override
    public void noticeProportionChange() {
        // p is last over current, so dividing by p scales TEXT_SIZE by current over last: 40 at
        // last 1 and current 2 gives p = 0.5 and 80. rescaleMinSize then applies the same ratio to
        // the minimums.
        super.noticeProportionChange();
        float currentProportion = labelView.getProportion();
        float p = labelView.getLastProportion() / currentProportion;
        TEXT_SIZE /= p;
        setTextSize(TEXT_SIZE, false);
        rescaleMinSize();
    }

    public void setTEXT_STATE(int TEXT_STATE) {
        this.TEXT_STATE = TEXT_STATE;
        if (textStateChangLister != null) {
            textStateChangLister.onTextStateChanged(TEXT_STATE);
        }
    }


    public void setTextStateChangLister(TextStateListener textStateChangLister) {
        this.textStateChangLister = textStateChangLister;
    }

    public int getTEXT_STATE() {
        return TEXT_STATE;
    }

    /**
     * 改变字体对齐方式
     *
     * @param align
     * @see {@link #TEXT_CENTER }
     * @see {@link #TEXT_LEFT }
     * @see {@link #TEXT_RIGHT }
     * @see {@link #TEXT_STRETCHING }
     */
    public void changTextAlign(final int align) {
        handleAllSelectQcControl(new LabelControl.ControlAction<BarcodeElement>() {
            @Override
            public void apply(BarcodeElement control) {
                // The state is set first because applyTextAlign reads TEXT_STATE to set the paint
                // alignment. computeTextX picks the matching x when drawing.
                control.setTEXT_STATE(align);
                control.applyTextAlign();
            }
        });
    }

    public TextPaint getTextPaint() {
        return textPaint;
    }

    public int getTEXT_SIZE() {
        return TEXT_SIZE;
    }

    /**
     * Sizes under 9 are refused with a toast. An accepted size updates TEXT_SIZE, then the paint
     * and textHeight, with no invalidate.
     */
    public void changTypeFaceSize(int textSize) {
        if (textSize < 9) {
            AppUtils.showToast(context, context.getString(R.string.font_too_small));
            return;
        }
        TEXT_SIZE = textSize;
        setTextSize(textSize, false);

    }

    @Override
    protected void initDataByStorage() {
        super.initDataByStorage();

    }


    public void lessWordSize() {
        handleAllSelectQcControl(new LabelControl.ControlAction<BarcodeElement>() {
            @Override
            public void apply(BarcodeElement control) {
                int size = control.getTEXT_SIZE();
                // Sizes of 6 or more are decremented, and changTypeFaceSize refuses anything under
                // 9. So 10 becomes 9, while 9 asks for 8 and only shows the toast.
                if (size >= 6) {
                    control.changTypeFaceSize(--size);
                }
            }
        });
    }

    public void addWordSize() {
        handleAllSelectQcControl(new LabelControl.ControlAction<BarcodeElement>() {
            @Override
            public void apply(BarcodeElement control) {
                int size = control.getTEXT_SIZE();
                // No upper bound; each element rises by one from its own TEXT_SIZE.
                control.changTypeFaceSize(++size);
            }
        });
    }

    /**
     * Every bulk change in this class goes through here, passing BarcodeElement.class with the
     * typed action to the inherited handleAllSelectControl.
     */
    protected void handleAllSelectQcControl(LabelControl.ControlAction<BarcodeElement> action) {
        handleAllSelectControl(action, BarcodeElement.class);
    }

    private void initBarcode() {
        // Order matters: initTextPaint creates the paint that applyTextAlign configures, and it
        // also sets textHeight, which updateMinSize adds to MIN_H.
        fragment = new AttributeOfQcFragment();
        fragment.setAttributeData(this);
        initTextPaint(TEXT_SIZE, false);
        setGeometric(false);
        applyTextAlign();
        setName(context.getString(R.string.qc_code));
    }

    private void applyTextAlign() {
        // TEXT_STRETCHING and unknown values are centred, the same as TEXT_CENTER.
        switch (TEXT_STATE) {
            case TEXT_LEFT:
                textPaint.setTextAlign(Paint.Align.LEFT);
                break;
            case TEXT_RIGHT:
                textPaint.setTextAlign(Paint.Align.RIGHT);
                break;
            case TEXT_STRETCHING:
                textPaint.setTextAlign(Paint.Align.CENTER);

                break;
            case TEXT_CENTER:
                textPaint.setTextAlign(Paint.Align.CENTER);
                break;
            default:
                textPaint.setTextAlign(Paint.Align.CENTER);
                break;
        }
    }

    public void setTextPositionChangLister(PositionChangeListener textPositionChangLister) {
        this.textPositionChangLister = textPositionChangLister;
    }

    private void computeTextX() {
        // The x value pairs with the paint alignment: left-aligned text starts at the left edge,
        // right-aligned text ends at the right edge, and centred text sits on the midpoint.
        switch (TEXT_STATE) {
            case TEXT_LEFT:
                textX = contentRect.left;
                break;
            case TEXT_RIGHT:
                textX = contentRect.right;
                break;
            case TEXT_STRETCHING:
                textX = (contentRect.right + contentRect.left) / 2;
                break;
            case TEXT_CENTER:
                textX = (contentRect.right + contentRect.left) / 2;
                break;
            default:
                textX = (contentRect.right + contentRect.left) / 2;
                break;
        }
    }

    /**
     * For each barcode given to the action, a name with no format is ignored. Otherwise a bitmap
     * is built from that element's text, error level, BITMAP_H and BITMAP_W. The type changes only
     * if the bitmap is built; on failure a toast shows and the return ends just that element's
     * apply.
     */
    public void changType(String type) {

        handleAllSelectQcControl(new LabelControl.ControlAction<BarcodeElement>() {
            @Override
            public void apply(BarcodeElement control) {
                if (com.yzq.zxinglibrary.d.a_2.b.get(type) != null) {
                    int currentErrorLevel = control.getERROR_LEVEL();
                    Bitmap barcode = codeManager.createBarCode(control.getText(), control.getBITMAP_H(), control.getBITMAP_W(), currentErrorLevel, findFormat(type));
                    if (barcode != null) {
                        control.setBitmap(barcode);
                        control.setCurrentType(type);
                    } else {
                        AppUtils.showToast(context, context.getString(R.string.chang_type_error));
                        return;
                    }

                }


            }
        });
    }

    private com.google.zxing.BarcodeFormat findFormat(String formatName) {
        // Returns null when the name has no entry. changType checks for that first, while
        // createBitmap passes the result on directly.
        return com.yzq.zxinglibrary.d.a_2.b.get(formatName);
    }

    @Override
    protected void changHByBitmap(float h) {
        // H becomes the bitmap height plus the text band, which is the same split that drawContent
        // makes.
        super.changHByBitmap(h);
        setH(textHeight + h);
    }

    @Override
    protected Bitmap createBitmap(String text, int errorLevel, float proportion) {
        // Converts default_H to view pixels; for example, 2.0 with label height 40 and view height
        // 800 gives 40. Width 0 is passed, leaving the width to createBarCode.
        int height = (int) ((default_H / labelView.getLabelHeight()) * labelView.getHeight());
        Bitmap bitmap = codeManager.createBarCode(text, height, 0, errorLevel, findFormat(currentType));
        // On failure null is returned, and BITMAP_H, BITMAP_W and the minimums keep their earlier
        // values.
        if (bitmap == null) {
            AppUtils.showToast(context, context.getString(R.string.current_type_error));
        } else {
            BITMAP_H = bitmap.getHeight();
            BITMAP_W = bitmap.getWidth();
            updateMinSize(bitmap);
        }
        return bitmap;
    }

    private void initTextPaint(int textSize, boolean invalidate) {
        //初始化paint
        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // setLetterSpacing exists only from API 21, so older devices keep the default spacing.
            textPaint.setLetterSpacing(WORD_SPACE);
        }
        textPaint.setColor(Color.BLACK);
        setTextSize(textSize, invalidate);
    }

    /**
     * 按 TEXT_SIZE 更新文本画笔大小和文本高度
     */
    public void setTextSize(float textSize, boolean invalidate) {
        // The size comes from the TEXT_SIZE field, so callers set that field first. textHeight is
        // the full font box, bottom minus the negative top: top -37 and bottom 10 give 47.
        textPaint.setTextSize(TEXT_SIZE);
        fontMetrics = textPaint.getFontMetrics();
        textHeight = fontMetrics.bottom - fontMetrics.top;
        if (invalidate)
            labelView.invalidate();
    }


    @Override
    protected void drawContent(Canvas canvas) {
        // Nothing is drawn until a bitmap exists. With text, the bitmap is scaled into H minus
        // textHeight; for TOP it is also shifted down by textHeight to leave the band above it.
        if (this.bitmap == null) return;
        if (DRAW_TEXT_POSITION != NO_TEXT) {
            computeTextX();
            if (DRAW_TEXT_POSITION == TOP) {
                imageManager.drawBitmapAt(canvas, bitmap, getW(), getH() - textHeight, contentRect.left, contentRect.top + textHeight, paint);
                drawTopText(canvas);
            } else {
                imageManager.drawBitmapAt(canvas, bitmap, getW(), getH() - textHeight, contentRect.left, contentRect.top, paint);
                drawBottomText(canvas);
            }
        } else
            imageManager.drawBitmapAt(canvas, bitmap, getW(), getH(), contentRect.left, contentRect.top, paint);
    }

    private void drawBottomText(Canvas canvas) {
        // The baseline is raised by the font's bottom extent, so descenders end on the bottom edge
        // of contentRect.
        float textY = contentRect.bottom - fontMetrics.bottom;
        canvas.drawText(text, textX, textY, textPaint);
    }

    private void drawTopText(Canvas canvas) {
        // The baseline is placed so the bottom of the font box meets the bitmap's top at
        // contentRect.top plus textHeight.
        float textY = contentRect.top + textHeight - fontMetrics.bottom;
        canvas.drawText(text, textX, textY, textPaint);
    }

    @Override
    public void changContent(String content) {
        // Null content is ignored, and text is updated before the base call runs.
        if (content != null) {
            text = content;
            super.changContent(content);
        }
    }

    @Override
    public JSONObject save() {
        try {
            super.save();
            // IS_ADD_TEXT_SIZE is always written as 0. The other keys match the restoring
            // constructor's parameters, plus currentType.
            jsonObject.put("IS_ADD_TEXT_SIZE", 0);
            jsonObject.put("text", text);
            jsonObject.put("ERROR_LEVEL", ERROR_LEVEL);
            jsonObject.put("WORD_SPACE", WORD_SPACE);
            jsonObject.put("DRAW_TEXT_POSITION", DRAW_TEXT_POSITION);
            jsonObject.put("TEXT_STATE", TEXT_STATE);
            jsonObject.put("TEXT_SIZE", TEXT_SIZE);
            jsonObject.put("currentType", currentType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    @Override
    public void printf() {
        super.printf();

    }

    /**
     * Each listener type holds one instance at a time, and its callback runs synchronously inside
     * the matching setter.
     */
    public interface TypeChangeListener {
        void onTypeChanged(String currentType);
    }

    public interface PositionChangeListener {
        void onPositionChanged(int currentPosition);
    }

    public interface TextStateListener {
        void onTextStateChanged(int currentState);
    }
}

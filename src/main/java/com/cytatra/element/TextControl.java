/*
 * Draws and edits a text element: the text is split into lines, measured with a TextPaint built
 * from TEXT_SIZE, bold and WORD_SPACE, and the box is fitted to the widest line and the total line
 * height. Every change of text, font size, boldness or spacing goes through fitToText, which calls
 * setW, setH and initSize, and the element is then redrawn. Font-size and letter-spacing buttons
 * act on every selected text element through handleAllSelectControl. A SerializeBase, when set,
 * supplies successive texts through changText and writes its own keys into the saved JSON.
 */
package com.cytatra.element;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.text.TextPaint;

import com.cytatra.Fragment.AttributeTextFragment;
import com.cytatra.R;
import com.cytatra.Utils.AppUtils;
import com.cytatra.View.LabelView.LabelView;
import com.cytatra.serialize.SerializeBase;
import com.cytatra.serialview.SerializeView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文本元素
 * <p>
 * The text is drawn line by line ("\n" starts a new line) from the top-left corner of contentRect.
 * TEXT_SIZE and SPACING (extra space between lines) are in view pixels, WORD_SPACE is letter
 * spacing in ems. Whenever the text or its font changes, the box is fitted to the text, keeping its
 * left/top corner; the handles can still resize the box afterwards.
 */
public class TextControl extends ContentElement implements SerializeView {

    public interface TextBoldListener {
        void onTextBoldChanged(int isBold);
    }

    /**
     * LabelJsonUtil.parseTextControl adds this to the saved width and select box on every load, so
     * save() writes them this much smaller.
     */
    private static final float PARSER_EXTRA_W = 10;

    /**
     * Kept apart from the base class content field; this is what gets drawn, measured and saved.
     */
    private String text = "";
    private int TEXT_SIZE = 40;         // 字体大小（像素）
    private int SPACING = 0;            // 行间距（像素）
    private float WORD_SPACE = 0;       // 字间距（em）
    private int isBold = 0;             // 0 正常，1 粗体
    private TextPaint textPaint;
    private TextBoldListener textBoldLister;
    private SerializeBase serializeBase;
    private SerializeChangeListener serializeBaseChangLister;

    public TextControl(LabelView labelView, Context context) {
        this(labelView, context, context.getString(R.string.please_input));
    }

    public TextControl(LabelView labelView, Context context, String text) {
        super(labelView, context);
        if (text != null) {
            // A null text keeps the empty default.
            this.text = text;
        }
        initTextPaint();
        initFragment();
        fitToText();
    }

    public TextControl(LabelView labelView, Context context, float h, float w, RectF contentRect, RectF selectRect,
                       int textSize, int spacing, float wordSpace, String text) {
        // No fitToText here, so a restored element keeps the size it was saved with.
        super(labelView, context, h, w, contentRect, selectRect);
        this.TEXT_SIZE = textSize;
        this.SPACING = spacing;
        this.WORD_SPACE = wordSpace;
        if (text != null) {
            this.text = text;
        }
        initTextPaint();
        initFragment();
    }

    private void initFragment() {
        fragment = new AttributeTextFragment();
        fragment.setAttributeData(this);
        setName(context.getString(R.string.text));
    }

    private void initTextPaint() {
        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.BLACK);
        // Applies size, boldness and letter spacing; call it again whenever one of them changes.
        applyPaint();
    }

    private void applyPaint() {
        textPaint.setTextSize(TEXT_SIZE);
        textPaint.setFakeBoldText(isBold == 1);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Letter spacing needs API 21; on older systems WORD_SPACE is stored but never drawn.
            textPaint.setLetterSpacing(WORD_SPACE);
        }
    }

    private String[] lines() {
        // The -1 limit keeps trailing empty lines. Example: "ab\n" gives ["ab", ""], two lines, so
        // a trailing newline adds height.
        return text.split("\n", -1);
    }

    private float lineHeight() {
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Spans from the highest to the lowest extent of the font, so the box fits ascenders and
        // descenders.
        return fm.bottom - fm.top;
    }

    /**
     * Sizes the box to the text (widest line x all lines), keeping the left/top corner.
     */
    private void fitToText() {
        // The paint is refreshed first so the measurement uses the current size, boldness and
        // spacing.
        applyPaint();
        String[] lines = lines();
        float width = 0;
        for (String line : lines) {
            width = Math.max(width, textPaint.measureText(line));
        }
        // Spacing goes only between lines. Example: 3 lines of height 47 with SPACING 5 give 3*47
        // + 2*5 = 151.
        float height = lines.length * lineHeight() + (lines.length - 1) * SPACING;
        // Empty text measures 0 wide and is raised to MIN_W.
        setW(Math.max(MIN_W, width));
        setH(Math.max(MIN_H, height));
        initSize();
    }

    @Override
    protected void drawContent(Canvas canvas) {
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float step = lineHeight() + SPACING;
        // fm.top is negative, so this puts the top of the first line on contentRect.top.
        float baseline = contentRect.top - fm.top;
        for (String line : lines()) {
            // Lines start at the left edge and are neither wrapped nor scaled to the box, so a box
            // resized by hand does not change the layout.
            canvas.drawText(line, contentRect.left, baseline, textPaint);
            // The same step as in fitToText, so the lines fill the fitted height exactly.
            baseline += step;
        }
    }

    //------------------------------ 粗体、字号、间距 ------------------------------//

    /**
     * @param invalidate true from the attribute page: the box is fitted to the bolder or thinner
     *                   text and redrawn; false when restoring, where the saved size stays
     */
    public TextControl setIsBold(int isBold, boolean invalidate) {
        this.isBold = isBold;
        applyPaint();
        // The listener hears the change even on restore, when invalidate is false.
        if (textBoldLister != null) {
            textBoldLister.onTextBoldChanged(isBold);
        }
        if (invalidate) {
            fitToText();
            labelView.invalidate();
        }
        return this;
    }

    public void setIsBold(int isBold) {
        setIsBold(isBold, true);
    }

    public int getIsBold() {
        return isBold;
    }

    public void setTextBoldLister(TextBoldListener textBoldLister) {
        this.textBoldLister = textBoldLister;
    }

    public int getTEXT_SIZE() {
        return TEXT_SIZE;
    }

    public float getWORD_SPACE() {
        return WORD_SPACE;
    }

    /**
     * Font size +1 on every selected text element.
     */
    public void addWordSize() {
        handleAllSelectControl(new ControlAction<TextControl>() {
            @Override
            public void apply(TextControl control) {
                control.TEXT_SIZE++;
                control.fitToText();
            }
        }, TextControl.class);
    }

    /**
     * Font size -1 on every selected text element; 9 is the floor.
     */
    public void lessWordSize() {
        handleAllSelectControl(new ControlAction<TextControl>() {
            @Override
            public void apply(TextControl control) {
                // Example: at 9 the next size would be 8, so the element stays at 9 and a toast is
                // shown; the check and toast are per selected element.
                if (control.TEXT_SIZE - 1 < 9) {
                    AppUtils.showToast(context, context.getString(R.string.font_too_small));
                    return;
                }
                control.TEXT_SIZE--;
                control.fitToText();
            }
        }, TextControl.class);
    }

    /**
     * Letter spacing +0.01 em on every selected text element (API 21 and up).
     */
    public void addWordSpace() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            AppUtils.showVersionNotSupported(context);
            return;
        }
        handleAllSelectControl(new ControlAction<TextControl>() {
            @Override
            public void apply(TextControl control) {
                // The step is rounded with AppUtils.roundFloat to keep the stored value tidy.
                control.WORD_SPACE = AppUtils.roundFloat(control.WORD_SPACE + 0.01f);
                control.fitToText();
            }
        }, TextControl.class);
    }

    /**
     * Letter spacing -0.01 em on every selected text element, not below 0.
     */
    public void lessWordSpace() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            AppUtils.showVersionNotSupported(context);
            return;
        }
        handleAllSelectControl(new ControlAction<TextControl>() {
            @Override
            public void apply(TextControl control) {
                // A value under 0.01, zero included, is left unchanged, so spacing never goes
                // negative.
                if (control.WORD_SPACE >= 0.01f) {
                    control.WORD_SPACE = AppUtils.roundFloat(control.WORD_SPACE - 0.01f);
                    control.fitToText();
                }
            }
        }, TextControl.class);
    }

    /**
     * Line spacing as a multiple of the line height (1.0, 1.2, 1.5, 2.0).
     */
    public void changSpacingByDouble(float multiple) {
        // Truncated to whole pixels. Example: line height 50 and 1.5 give SPACING 25; 1.0 gives 0.
        SPACING = (int) (lineHeight() * (multiple - 1));
        fitToText();
        labelView.invalidate();
    }

    /**
     * Line spacing in millimetres.
     */
    public void changSpacingByCustom(float mm) {
        // Converted at the current proportion, so the value is in view pixels like the rest.
        SPACING = (int) labelView.mmToPx(mm);
        fitToText();
        labelView.invalidate();
    }

    /**
     * The line spacing as text in millimetres, e.g. "1.2 mm".
     */
    public String getSpacingIsMM() {
        // Without a proportion there is no mm scale yet, so 0 mm is reported.
        float mm = labelView.getProportion() > 0 ? labelView.pxToMm(SPACING) : 0;
        return AppUtils.roundFloat(mm) + " mm";
    }

    @Override
    public void noticeProportionChange() {
        // Read before super so the same pair of proportions drives the font scale.
        float last = labelView.getLastProportion();
        float current = labelView.getProportion();
        super.noticeProportionChange();
        if (last > 0 && current > 0) {
            float scale = current / last;
            // Truncated to whole pixels. Example: 41 at scale 0.5 gives 20. The box itself is
            // scaled by super and not refitted.
            TEXT_SIZE = (int) (TEXT_SIZE * scale);
            SPACING = (int) (SPACING * scale);
            applyPaint();
        }
    }

    //------------------------------ 内容 ------------------------------//

    @Override
    public String getText() {
        return text;
    }

    @Override
    public void setText(String text) {
        // Stores only; no refit or redraw, unlike changText.
        this.text = text;
    }

    @Override
    public void changContent(String newContent) {
        // super stores the content and notifies its listener; the text is then refitted and
        // redrawn unless it is null.
        super.changContent(newContent);
        if (newContent != null) {
            changText(newContent);
        }
    }

    @Override
    public JSONObject save() throws JSONException {
        // Fills the common keys into jsonObject; W and selectRect are then overwritten below.
        // Example: a box 120 px wide is saved as 110, and the parser restores 120.
        super.save();
        // The parser widens both by PARSER_EXTRA_W again.
        jsonObject.put("W", (double) (getW() - PARSER_EXTRA_W));
        jsonObject.put("selectRect", new RectF(selectRect.left, selectRect.top,
                selectRect.right - PARSER_EXTRA_W, selectRect.bottom).toString());
        jsonObject.put("TEXT_SIZE", TEXT_SIZE);
        jsonObject.put("SPACING", SPACING);
        jsonObject.put("WORD_SPACE", (double) WORD_SPACE);
        jsonObject.put("text", text);
        jsonObject.put("bold", isBold);
        if (serializeBase != null) {
            // The serialize settings add their own keys to the same object.
            serializeBase.toJson(jsonObject);
        }
        return jsonObject;
    }

    //------------------------------ 序列 ------------------------------//

    @Override
    public void setSerializeBaseChangLister(SerializeChangeListener listener) {
        this.serializeBaseChangLister = listener;
    }

    @Override
    public SerializeBase getSerializeBase() {
        return serializeBase;
    }

    @Override
    public void setSerializeBase(SerializeBase serializeBase) {
        this.serializeBase = serializeBase;
        // The listener also hears a null, when the serialize settings are cleared.
        if (serializeBaseChangLister != null) {
            serializeBaseChangLister.onSerializeChanged(serializeBase);
        }
    }

    @Override
    public String getBase() {
        // The current text is what the serialize settings start from.
        return text;
    }

    @Override
    public void nextSerialize() {
        // Each step swaps in the next value and refits the box; nothing happens without serialize
        // settings.
        if (serializeBase != null) {
            changText(serializeBase.next());
        }
    }

    @Override
    public void lastSerialize() {
        if (serializeBase != null) {
            changText(serializeBase.previous());
        }
    }

    @Override
    public void restoreSerialize() {
        if (serializeBase != null) {
            // Goes back to the first value of the run.
            changText(serializeBase.first());
        }
    }

    @Override
    public void changText(String text) {
        this.text = text;
        // The corner stays and the box follows the new text before the redraw.
        fitToText();
        labelView.invalidate();
    }

    @Override
    public boolean judgeFormat() {
        // Checks the current text, which may be a serialized value.
        return AppUtils.isValidFormat(text);
    }
}

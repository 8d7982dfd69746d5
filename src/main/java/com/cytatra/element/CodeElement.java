/*
 * Base for label elements whose picture is generated from text by a subclass's createBitmap.
 * Changing the text, content or serial value goes through initBitmap. It regenerates the bitmap,
 * sizes the element from CODE_ORIGINAL_W and the minimums, and optionally recentres it. It then
 * rebuilds the rectangles and small labels. CODE_ORIGINAL_W is refreshed from the element's width
 * after construction, after first creation and after selection changes reported through
 * notifySelectChange(x, y). An optional SerializeBase supplies successive text values and is
 * written into the saved JSON.
 */
package com.cytatra.element;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;

import com.cytatra.Utils.AppUtils;
import com.cytatra.View.LabelView.LabelView;
import com.cytatra.serialize.SerializeBase;
import com.cytatra.serialview.SerializeView;
import com.cytatra.service.PrintManager;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class CodeElement extends ContentElement implements SerializeView {
    protected Bitmap bitmap = null;
    protected String text = "12345678";
    protected int ERROR_LEVEL = 3;
    protected float CODE_ORIGINAL_W = 0;// 用于确定二维码/条形码的基础宽度

    protected com.yzq.zxinglibrary.d.a_2 codeManager;
    protected PrintManager printfManager;// 打印管理类
    protected SerializeBase serializeBase;
    protected SerializeChangeListener serializeBaseChangLister;

    public void setCODE_ORIGINAL_W(float CODE_ORIGINAL_W) {
        this.CODE_ORIGINAL_W = CODE_ORIGINAL_W;
    }

    @Override
    public String getBase() {
        return text;
    }


    @Override
    public boolean judgeFormat() {
        return AppUtils.isValidFormat(text);
    }


    /**
     * Stores the text and rebuilds the element around the new bitmap, recentring it.
     */
    @Override
    public void changText(String text) {
        this.text = text;
        initBitmap(text, true);
    }

    @Override
    public void setSerializeBaseChangLister(SerializeChangeListener serializeBaseChangLister) {
        this.serializeBaseChangLister = serializeBaseChangLister;
    }

    /**
     * nextSerialize and lastSerialize both go through changText, so they also recentre the
     * element; each does nothing without a SerializeBase.
     */
    @Override
    public void nextSerialize() {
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
            text = serializeBase.first();
            initBitmap(text, true);
        }
    }

    @Override
    public void setSerializeBase(SerializeBase serializeBase) {
        this.serializeBase = serializeBase;

        if (serializeBaseChangLister != null) {
            serializeBaseChangLister.onSerializeChanged(serializeBase);
        }
    }

    @Override
    public SerializeBase getSerializeBase() {
        return serializeBase;
    }

    public int getERROR_LEVEL() {
        return ERROR_LEVEL;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    @Override
    public String getText() {
        return text;
    }

    @Override
    public void setText(String text) {
        this.text = text;
    }


    public CodeElement(LabelView labelView, Context context) {
        super(labelView, context);
        initManagers();
    }

    /**
     * The managers must exist before subclass data is loaded, and the width is captured last so it
     * reflects the restored size.
     */
    public CodeElement(LabelView labelView, Context context, float h, float w, RectF contentRect, RectF selectRect) {
        super(labelView, context, h, w, contentRect, selectRect);
        initManagers();// 先初始化管理者
        initDataByStorage();// 初始化数据
        updateOriginalWidth();
    }

    private void initManagers() {
        codeManager = com.yzq.zxinglibrary.d.a_2.a(context);
        printfManager = PrintManager.getInstance(context);
    }


    @Override
    public void notifySelectChange(float x, float y) {
        super.notifySelectChange(x, y);
        updateOriginalWidth();
    }

    private void updateOriginalWidth() {
        CODE_ORIGINAL_W = getW();
    }

    // 从保存的数据中初始化。
    protected void initDataByStorage() {

    }


    public void changBitmap(String text, boolean willRefresh) {
        // A null text regenerates from the current text; this method never updates the text field
        // itself.
        bitmap = createBitmap(text != null ? text : this.text, ERROR_LEVEL, labelView.getProportion());

        if (willRefresh) {
            labelView.invalidate();
        }
    }

    public void initBitmap() {
        initBitmap(null);
    }


    /**
     * 首次生成此元素有必要指定生成此元素的时文本
     */
    public void firstInitBitmap(String text) {
        if (text != null) {
            this.text = text;
        }
        firstInitBitmap();
    }

    /**
     * 首次生成此元素
     */
    public void firstInitBitmap() {
        // The width is captured only after the bitmap and sizes are built, so later regenerations
        // reuse it.
        initBitmap(null);
        updateOriginalWidth();
    }

    /**
     * 该方法会初始化bitmap（会改变大小）
     * 调用时机：改变了文本
     */
    public void initBitmap(String text) {
        initBitmap(text, false);
    }

    @Override
    public JSONObject save() throws JSONException {
        super.save();

        if (serializeBase != null) {
            serializeBase.toJson(jsonObject);
        }

        return jsonObject;
    }

    /**
     * The size is set before the optional recentring and before the rectangles and small labels
     * are rebuilt, since both use the new width and height.
     */
    public void initBitmap(String text, boolean changCenter) {
        changBitmap(text, false);// 初始化bitmap(会根据text改变大小)
        setWH();// 根据改变bitmap设置本elment的w,h
        if (changCenter) {
            initChangeCenter();// 将本对象移动到屏幕中间
        }
        initContentRectByWH();// 根据w，h设置selectRect和contentRect
        initSelectRect();
        initSmallLabel();
    }

    protected void setWH() {

        // The width comes from CODE_ORIGINAL_W, not from the bitmap, and both dimensions are
        // raised to MIN_W and MIN_H; with CODE_ORIGINAL_W still 0 the width becomes MIN_W.
        setW(CODE_ORIGINAL_W < MIN_W ? MIN_W : CODE_ORIGINAL_W);
        setH(getH() < MIN_H ? MIN_H : getH());

    }


    // 根据内容改变高度
    protected void changHByBitmap(float size) {
    }

    // 改变纠错级别
    public void changLever(int errorLevel) {
        // Regenerates and redraws at once but keeps the current size and rectangles.
        this.ERROR_LEVEL = errorLevel;
        changBitmap(text, true);// 改变纠错级别，立马生成bitmap
    }

    @Override
    public void changContent(String newContent) {
        // Regenerates without recentring, then redraws, because initBitmap(String) does not
        // invalidate.
        super.changContent(newContent);
        initBitmap(newContent);
        labelView.invalidate();
    }

    /**
     * Subclass hook that renders text into a bitmap; proportion is the LabelView's getProportion
     * value.
     */
    protected abstract Bitmap createBitmap(String text, int errorLevel, float proportion);

}

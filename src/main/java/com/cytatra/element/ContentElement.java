/*
 * Base for elements with a main content picture; the content rectangle stays centred inside the
 * selection rectangle at the element's width and height whenever the selection changes.
 */
package com.cytatra.element;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;

import com.cytatra.View.LabelView.LabelView;

public abstract class ContentElement extends LabelControl {

    public ContentElement(LabelView labelView, Context context, float h, float w, RectF contentRect, RectF selectRect) {
        super(labelView, context, h, w, contentRect, selectRect);
    }

    public ContentElement(LabelView labelView, Context context) {
        super(labelView, context);
    }

    @Override
    protected abstract void drawContent(Canvas canvas);// 绘制主要内容，子类必须实现。


    /**
     * 相应选择框变化，改变内容框
     * 在选择框变化后回调。
     *
     * @param x 选择框x轴要改变的量
     * @param y 选择框y轴要改变的量
     * @return 是否成功改变内容框。注：因为内容框根据选择框变化而变化，所以此处必成功返回true。
     */
    @Override
    public boolean notifySelectChange(float x, float y,boolean invalidate) {
        // Passes false so the base does not redraw before the content rectangle is recentred.
        super.notifySelectChange(x, y,false);// 改变选择框
        resetContentRect();

        if (invalidate) {
            labelView.invalidate();
        }
        return true;
    }

    /**
     * 重置内容框大小
     * 包括二维码/条形码，位图
     */
    public void resetContentRect() {
        // Example: a selection spanning 0..100 with w 40 gives a content span of 30..70; the
        // vertical span is worked out the same way with h.
        float x = (selectRect.right + selectRect.left) / 2;
        float w = getW();
        float h = getH();

        contentRect.left = x - w / 2;
        contentRect.right = x + w / 2;

        float y = (selectRect.bottom + selectRect.top) / 2;
        contentRect.bottom = y + h / 2;
        contentRect.top = y - h / 2;
    }

}

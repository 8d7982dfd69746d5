/*
 * Rectangle outline element: draws contentRect with a stroke-only paint whose width is
 * borderWidth. Both constructors set borderWidth before calling initPaint, which copies it into
 * the paint. save adds it under "linkWidth" for restoring.
 */
package com.cytatra.element;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.cytatra.Fragment.AttributeRectangleFragment;
import com.cytatra.R;
import com.cytatra.Utils.AppUtils;
import com.cytatra.View.LabelView.LabelView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 矩形
 */
public class RectangleElement extends ContentElement {
    /**
     * Draws only the outline of contentRect. borderWidth is the border width in pixels.
     */
    private Paint rectanglePaint = null;

    /**
     * 2 dp converted to pixels for new rectangles, or the saved value when restored.
     */
    private float borderWidth;


    public RectangleElement(LabelView labelView, Context context) {
        super(labelView, context);
        // New rectangles are 100 by 50 dp.
        setW(AppUtils.dpToPx(context, 100));
        setH(AppUtils.dpToPx(context, 50));
        borderWidth = AppUtils.dpToPx(context, 2);
        initPaint();
    }

    private void initPaint() {
        fragment = new AttributeRectangleFragment();
        fragment.setAttributeData(this);
        setHasChangContentPermissions(false);
        setGeometric(false);
        rectanglePaint = new Paint();
        rectanglePaint.setAntiAlias(true);
        // The stroke width is copied once here, so a later change to borderWidth does not reach
        // the paint unless initPaint runs again.
        rectanglePaint.setStrokeWidth(borderWidth);
        rectanglePaint.setStyle(Paint.Style.STROKE);
        setName(context.getString(R.string.rectangle));
    }


    public RectangleElement(LabelView labelView, Context context, float h, float w, RectF contentRect, RectF selectRect, float borderWidth) {
        super(labelView, context, h, w, contentRect, selectRect);
        this.borderWidth = borderWidth;
        initPaint();
    }

    @Override
    public JSONObject save() {
        try {
            super.save();
            // The key name differs from the field: borderWidth is saved under "linkWidth".
            jsonObject.put("linkWidth", borderWidth);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    @Override
    public void noticeProportionChange() {
        super.noticeProportionChange();
    }

    @Override
    protected void drawContent(Canvas canvas) {
        // Android centres a stroke on the rectangle's edges, so half the border lies outside
        // contentRect.
        canvas.drawRect(contentRect, rectanglePaint);
    }

    @Override
    public void printf() {
        super.printf();
    }

    @Override
    public void changContent(String content) {
        super.changContent(content);
    }
}

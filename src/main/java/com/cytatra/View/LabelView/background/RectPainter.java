/*
 * Fills the label view's rectangle from getRectF with the view's shared paint, reading both afresh
 * on each draw call.
 */
package com.cytatra.View.LabelView.background;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.cytatra.View.LabelView.LabelView;

public class RectPainter implements Painter {
    private Context context;

    public RectPainter(Context context) {
        this.context = context;
    }

    @Override
    public void draw(Canvas canvas, LabelView labelView) {
        // Style and colour come from the view's paint, so this painter holds no paint of its own.
        Paint paint = labelView.getPaint();
        canvas.drawRect(labelView.getRectF(),paint);
    }
}

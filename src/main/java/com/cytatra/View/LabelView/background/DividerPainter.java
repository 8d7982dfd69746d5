package com.cytatra.View.LabelView.background;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.cytatra.View.LabelView.LabelView;

public class DividerPainter implements Painter {
    private float lineWidth = 2;// 分隔线的宽度

    public DividerPainter(Context context) {
    }

    @Override
    public void draw(Canvas canvas, LabelView labelView) {
        int w = labelView.getWidth();
        int h = labelView.getHeight();
        // lineWidth is in millimetres; mmToPx turns it into the gap width.
        float divider = labelView.mmToPx(lineWidth);

        // Each half gets what remains after the gap: w=100 with a 4px gap gives halfWidth=48, so
        // left spans 0..48 and right spans 52..100.
        float halfWidth = (w-divider)/2;

        RectF left = new RectF();
        left.right = halfWidth;
        left.bottom= h;

        RectF right=new RectF();
        right.left = divider + left.right;
        right.right = halfWidth + right.left;
        right.bottom = h;

        Paint paint = labelView.getPaint();

        canvas.drawRect(left,paint);
        canvas.drawRect(right,paint);
    }
}

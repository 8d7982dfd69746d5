/*
 * Strategy for drawing a LabelView background onto a given Canvas.
 */
package com.cytatra.View.LabelView.background;

import android.graphics.Canvas;

import com.cytatra.View.LabelView.LabelView;

public interface Painter {
    public void draw(Canvas canvas,LabelView labelView);
}

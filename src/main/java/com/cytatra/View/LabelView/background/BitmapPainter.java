/*
 * Paints a label background by handing one bitmap to the shared BitmapUtils instance, sized to the
 * LabelView's width and height at the origin and drawn with the view's own Paint.
 */
package com.cytatra.View.LabelView.background;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.cytatra.View.LabelView.LabelView;
import com.cytatra.service.BitmapUtils;

public class BitmapPainter implements Painter {
    private Bitmap bitmap;
    private Context context;
    private BitmapUtils imageManager;

    public BitmapPainter( Context context,Bitmap bitmap) {
        this.context = context;
        this.bitmap = bitmap;
        imageManager = BitmapUtils.getInstance(context);
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    @Override
    public void draw(Canvas canvas, LabelView labelView) {
        // A null bitmap draws nothing and leaves the background unpainted.
        if(bitmap!=null){
            imageManager.drawBitmapAt(canvas,bitmap,labelView.getWidth(),labelView.getHeight(),0,0,labelView.getPaint());
        }
    }
}

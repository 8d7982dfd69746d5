/*
 * QR code element: builds a QR bitmap from its text and error level through codeManager and draws
 * it scaled to W by H. createBitmap also sets the minimum size to the bitmap's pixel size. save
 * adds text and ERROR_LEVEL, which the restoring constructor reads back.
 */
package com.cytatra.element;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;

import com.cytatra.Fragment.AttributeOfQrFragment;
import com.cytatra.R;
import com.cytatra.View.LabelView.LabelView;

import org.json.JSONException;
import org.json.JSONObject;

public class QrCodeElement extends CodeElement {

    public QrCodeElement(LabelView labelView, Context context, String qrCodeContent) {
        super(labelView, context);
        firstInitBitmap(qrCodeContent);
        initFragment(context);
    }

    public QrCodeElement(LabelView labelView, Context context) {
        super(labelView, context);
        firstInitBitmap();
        initFragment(context);
    }

    public QrCodeElement(LabelView labelView, Context context, float h, float w, RectF contentRect, RectF selectRect, int errorLevel, String content) {
        super(labelView, context, h, w, contentRect, selectRect);
        // ERROR_LEVEL is assigned before createBitmap because createBitmap reads the field, not
        // its errorLevel argument.
        this.ERROR_LEVEL = errorLevel;
        this.text = content;
        this.bitmap = createBitmap(text, errorLevel, labelView.getProportion());
        initFragment(context);
    }


    @Override
    public void changContent(String content) {
        // The base handling runs first, so text still holds the old content while it runs.
        super.changContent(content);
        this.text = content;

    }

    private void initFragment(Context context) {
        fragment = new AttributeOfQrFragment();
        fragment.setAttributeData(this);
        setName(context.getString(R.string.qr_code));
    }

    @Override
    protected void changHByBitmap(float w) {
        super.changHByBitmap(w);
        // H is set to the same value the base method received.
        setH(w);
    }

    @Override
    protected Bitmap createBitmap(String content, int errorLevel, float proportion) {

        Bitmap qrCode = codeManager.createQrCode(content, ERROR_LEVEL, proportion);
        // The minimum size is the generated bitmap's pixel size.
        MIN_W = qrCode.getWidth();
        MIN_H = qrCode.getHeight();
        return qrCode;
    }

    @Override
    public void drawContent(Canvas canvas) {
        // Nothing is drawn until a bitmap exists.
        if (this.bitmap == null) return;
        imageManager.drawBitmapAt(canvas, bitmap, getW(), getH(), contentRect.left, contentRect.top, paint);

    }


    @Override
    public void printf() {
        super.printf();
    }

    @Override
    public JSONObject save() {
        try {
            super.save();
            jsonObject.put("text", text);
            jsonObject.put("ERROR_LEVEL", ERROR_LEVEL);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
}

/*
 * A TextView that always shows its text on one line and cuts off any overflow with an ellipsis at
 * the end.
 */
package com.cytatra.View;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

public class SingleLineOmissionTextView extends TextView {

    public SingleLineOmissionTextView(Context context) {
        this(context, null);
    }

    public SingleLineOmissionTextView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Applied after super has read the XML, so these settings override any maxLines, ellipsize or
     * singleLine given in a layout.
     */
    public SingleLineOmissionTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setMaxLines(1);
        setEllipsize(TextUtils.TruncateAt.END);
        setSingleLine(true);
    }
}

/*
 * Text element prefilled with the current time at creation, named from a string resource and
 * locked against content and size changes.
 */
package com.cytatra.element;

import android.content.Context;

import com.cytatra.R;
import com.cytatra.Utils.AppUtils;
import com.cytatra.View.LabelView.LabelView;

/**
 * 时间元素
 */

public class DateElement extends TextControl {

    public DateElement(LabelView labelView, Context context) {
        super(labelView, context, com.cytatra.Utils.AppInfo.formatTime(System.currentTimeMillis()));

        setHasChangContentPermissions(false);
        setHasChangWHPermissions(false);
        setName(context.getString(R.string.data));
    }


}

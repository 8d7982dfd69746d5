/*
 * Binds the bold switch for AttributeTextFragment on top of the parent binding: the super
 * constructor binds the inherited fields first, then iv_label_bold is looked up as a required
 * ImageView.
 */
package com.cytatra.Fragment;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.internal.Utils;

import com.cytatra.R;

public class AttributeTextFragment_ViewBinding<T extends AttributeTextFragment>
        extends AttributeSerializeFragment_ViewBinding<T> {
    @UiThread
    public AttributeTextFragment_ViewBinding(T target, View view) {
        super(target, view);

        target.iv_label_bold = Utils.findRequiredViewAsType(view, R.id.iv_label_bold, "field 'iv_label_bold'", ImageView.class);
    }

}

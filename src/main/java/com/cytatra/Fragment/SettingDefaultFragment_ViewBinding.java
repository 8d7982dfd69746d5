/*
 * Binds and releases the views of SettingDefaultFragment: the constructor assigns four fields from
 * the inflated source view, and unbind sets them to null. The target reference is cleared at the
 * end, so unbind may run once per binding and a second call throws.
 */
package com.cytatra.Fragment;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cytatra.R;

public class SettingDefaultFragment_ViewBinding<T extends SettingDefaultFragment> implements Unbinder {
    protected T target;

    @UiThread
    public SettingDefaultFragment_ViewBinding(T target, View source) {
        this.target = target;

        // findRequiredViewAsType fails when the id is missing from the layout or the view is not
        // of the given type, and it uses the quoted field name in that error.
        target.ll_default_size = Utils.findRequiredViewAsType(source, R.id.ll_default_size, "field 'll_default_size'", LinearLayout.class);
        target.ll_setting_threshold = Utils.findRequiredViewAsType(source, R.id.ll_setting_threshold, "field 'll_setting_threshold'", LinearLayout.class);
        target.ll_setting_printer_model = Utils.findRequiredViewAsType(source, R.id.ll_setting_printer_model, "field 'll_setting_printer_model'", LinearLayout.class);
        target.tv_setting_show_printer_model = Utils.findRequiredViewAsType(source, R.id.tv_setting_show_printer_model, "field 'tv_setting_show_printer_model'",
                TextView.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        // A null target means unbind has already run.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.ll_default_size = null;
        target.ll_setting_threshold = null;
        target.ll_setting_printer_model = null;
        target.tv_setting_show_printer_model = null;

        this.target = null;
    }
}

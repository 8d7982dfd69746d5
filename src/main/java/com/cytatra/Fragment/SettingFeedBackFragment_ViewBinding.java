/*
 * Binds and releases the four views of SettingFeedBackFragment: the constructor looks each one up
 * by id on the source view and assigns it to the target's field, and unbind sets those fields to
 * null. The target reference is cleared last, so unbind may be called once; a second call throws
 * IllegalStateException.
 */
package com.cytatra.Fragment;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cytatra.R;

public class SettingFeedBackFragment_ViewBinding<T extends SettingFeedBackFragment>
        implements Unbinder {

    protected T target;

    @UiThread
    public SettingFeedBackFragment_ViewBinding(T target, View source) {
        this.target = target;

        // Each lookup fails if the id is absent or the view has another type, and the error names
        // the quoted field.
        target.tv_setting_back = Utils.findRequiredViewAsType(source, R.id.tv_setting_back, "field 'tv_setting_back'", TextView.class);
        target.et_f_setting_feed_opinion = Utils.findRequiredViewAsType(source, R.id.et_f_setting_feed_opinion, "field 'et_f_setting_feed_opinion'",
                EditText.class);
        target.et_f_setting_feed_contact = Utils.findRequiredViewAsType(source, R.id.et_f_setting_feed_contact, "field 'et_f_setting_feed_contact'",
                EditText.class);
        target.btn_f_setting_feed_submit = Utils.findRequiredViewAsType(source, R.id.btn_f_setting_feed_submit, "field 'btn_f_setting_feed_submit'",
                Button.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.tv_setting_back = null;
        target.et_f_setting_feed_opinion = null;
        target.et_f_setting_feed_contact = null;
        target.btn_f_setting_feed_submit = null;

        // Clearing the target after the fields marks this binding as released.
        this.target = null;
    }
}

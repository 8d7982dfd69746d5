/*
 * Binds the fragment's vs_f_temp_prompt stub from the given view tree, and unbind clears it. A
 * second unbind throws IllegalStateException because the target has already been set to null.
 */
package com.cytatra.Fragment;

import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewStub;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cytatra.R;

public class TemplateSystemFragment_ViewBinding<T extends TemplateSystemFragment> implements Unbinder {
    protected T target;

    @UiThread
    public TemplateSystemFragment_ViewBinding(T target, View source) {
        this.target = target;

        // findRequiredViewAsType throws when the view is missing or is not a ViewStub.
        target.vs_f_temp_prompt = Utils.findRequiredViewAsType(source, R.id.vs_f_temp_prompt, "field 'vs_f_temp_prompt'", ViewStub.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.vs_f_temp_prompt = null;
    }
}

/*
 * Binds the fragment's login and prompt ViewStubs from the given view tree, and unbind clears
 * both. findRequiredViewAsType throws when either view is missing or is not a ViewStub.
 */
package com.cytatra.Fragment;

import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewStub;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cytatra.R;

public class TemplateUserCloudFragment_ViewBinding<T extends TemplateUserCloudFragment> implements Unbinder {
    protected T target;

    @UiThread
    public TemplateUserCloudFragment_ViewBinding(T target, View source) {
        this.target = target;

        target.vs_f_temp_login = Utils.findRequiredViewAsType(source, R.id.vs_f_temp_login, "field 'vs_f_temp_login'", ViewStub.class);
        target.vs_f_temp_prompt = Utils.findRequiredViewAsType(source, R.id.vs_f_temp_prompt, "field 'vs_f_temp_prompt'", ViewStub.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        // A second unbind throws because the target was already set to null by the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.vs_f_temp_login = null;
        target.vs_f_temp_prompt = null;
    }
}

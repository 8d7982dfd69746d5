/*
 * Wires the six view fields of VoiceRecogningActivity from a root view and clears them again on
 * unbind. Each lookup uses ButterKnife's findRequiredViewAsType, which fails if the id is absent
 * or the view has another type. The quoted field name appears in that error message.
 */
package com.cytatra.Activity;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cytatra.R;

public class VoiceRecogningActivity_ViewBinding<T extends VoiceRecogningActivity> implements Unbinder {
    protected T target;

    @UiThread
    public VoiceRecogningActivity_ViewBinding(T target, View source) {
        this.target = target;

        target.iv_voice_recogning = Utils.findRequiredViewAsType(source, R.id.iv_voice_recogning, "field 'iv_voice_recogning'", ImageView.class);
        target.iv_voice_recogning_animation = Utils.findRequiredViewAsType(source, R.id.iv_voice_recogning_animation, "field 'iv_voice_recogning_animation'", ImageView.class);
        target.tv_voice_recogning_result = Utils.findRequiredViewAsType(source, R.id.tv_voice_recogning_result, "field 'tv_voice_recogning_result'", TextView.class);
        target.et_voice_recogning_content = Utils.findRequiredViewAsType(source, R.id.et_voice_recogning_content, "field 'et_voice_recogning_content'", EditText.class);
        target.tv_voice_recogning_back = Utils.findRequiredViewAsType(source, R.id.tv_voice_recogning_back, "field 'tv_voice_recogning_back'", TextView.class);
        target.tv_voice_recogning_insert = Utils.findRequiredViewAsType(source, R.id.tv_voice_recogning_insert, "field 'tv_voice_recogning_insert'", TextView.class);
    }

    @Override
    public void unbind() {
        // A local copy plus the null check make a second unbind a no-op. The fields and target are
        // set to null so the binding no longer refers to the views or the activity.
        T target = this.target;
        if (target == null) {
            return;
        }
        target.iv_voice_recogning = null;
        target.iv_voice_recogning_animation = null;
        target.tv_voice_recogning_result = null;
        target.et_voice_recogning_content = null;
        target.tv_voice_recogning_back = null;
        target.tv_voice_recogning_insert = null;
        this.target = null;
    }
}

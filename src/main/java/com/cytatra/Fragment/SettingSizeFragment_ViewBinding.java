/*
 * Connects SettingSizeFragment's width field, height field and confirm button to views in the
 * inflated layout. The constructor throws if an id is missing or a view has the wrong type. unbind
 * nulls the fields and target, and a second call throws IllegalStateException.
 */
package com.cytatra.Fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cytatra.R;

public class SettingSizeFragment_ViewBinding<T extends SettingSizeFragment> implements Unbinder {
  protected T target;

  @UiThread
  public SettingSizeFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.et_f_setting_size_w = Utils.findRequiredViewAsType(source, R.id.et_f_setting_size_w, "field 'et_f_setting_size_w'", EditText.class);
    // The height field is looked up and cast as an EditText, so the layout view with this id must
    // be editable text.
    target.tv_f_setting_size_h = Utils.findRequiredViewAsType(source, R.id.tv_f_setting_size_h, "field 'tv_f_setting_size_h'", EditText.class);
    target.btn_f_setting_size_determine = Utils.findRequiredViewAsType(source, R.id.btn_f_setting_size_determine, "field 'btn_f_setting_size_determine'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A null target means unbind already ran. This check rejects repeat calls.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.et_f_setting_size_w = null;
    target.tv_f_setting_size_h = null;
    target.btn_f_setting_size_determine = null;

    this.target = null;
  }
}

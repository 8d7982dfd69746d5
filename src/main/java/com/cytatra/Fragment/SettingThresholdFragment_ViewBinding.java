/*
 * Connects SettingThresholdFragment's input field and confirm button to views in the inflated
 * layout. The lookup throws if either id is missing or has the wrong type. unbind clears both
 * fields and then target, so only one unbind per binding succeeds.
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

public class SettingThresholdFragment_ViewBinding<T extends SettingThresholdFragment> implements Unbinder {
  protected T target;

  @UiThread
  public SettingThresholdFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.et_f_setting_threshold = Utils.findRequiredViewAsType(source, R.id.et_f_setting_threshold, "field 'et_f_setting_threshold'", EditText.class);
    target.btn_f_setting_threshold_determine = Utils.findRequiredViewAsType(source, R.id.btn_f_setting_threshold_determine, "field 'btn_f_setting_threshold_determine'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A null target means the fields were already cleared. This check rejects a second unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.et_f_setting_threshold = null;
    target.btn_f_setting_threshold_determine = null;

    // Clearing target is what makes a later unbind call fail the check above.
    this.target = null;
  }
}

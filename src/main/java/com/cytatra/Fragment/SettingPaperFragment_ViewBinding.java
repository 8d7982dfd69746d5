/*
 * Connects SettingPaperFragment's five @BindView fields to views in the inflated layout and later
 * releases them. The constructor looks up each id in source and assigns the typed view to the
 * fragment. A missing id or wrong view type makes the lookup throw an error naming the field.
 * unbind nulls every field and then target, and a second call throws IllegalStateException.
 */
package com.cytatra.Fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cytatra.R;

public class SettingPaperFragment_ViewBinding<T extends SettingPaperFragment> implements Unbinder {
  protected T target;

  @UiThread
  public SettingPaperFragment_ViewBinding(T target, View source) {
    this.target = target;

    // The quoted field description appears only in the error thrown when this id is missing or
    // holds another view type.
    target.tv_f_setting_paper_surplus = Utils.findRequiredViewAsType(source, R.id.tv_f_setting_paper_surplus, "field 'tv_f_setting_paper_surplus'", TextView.class);
    target.tv_f_setting_paper_already = Utils.findRequiredViewAsType(source, R.id.tv_f_setting_paper_already, "field 'tv_f_setting_paper_already'", TextView.class);
    target.et_f_setting_paper_total = Utils.findRequiredViewAsType(source, R.id.et_f_setting_paper_total, "field 'et_f_setting_paper_total'", EditText.class);
    target.btn_f_setting_paper_determine = Utils.findRequiredViewAsType(source, R.id.btn_f_setting_paper_determine, "field 'btn_f_setting_paper_determine'", Button.class);
    target.tv_setting_back = Utils.findRequiredViewAsType(source, R.id.tv_setting_back, "field 'tv_setting_back'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // target is null only after an earlier unbind, so this check is what enforces a single unbind
    // per binding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tv_f_setting_paper_surplus = null;
    target.tv_f_setting_paper_already = null;
    target.et_f_setting_paper_total = null;
    target.btn_f_setting_paper_determine = null;
    target.tv_setting_back = null;

    // Clearing target makes any later unbind call fail the check above.
    this.target = null;
  }
}

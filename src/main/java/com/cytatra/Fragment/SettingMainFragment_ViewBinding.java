/*
 * Connects SettingMainFragment's @BindView fields to the views in an inflated layout and later
 * releases them. The constructor looks up each id in source with Utils.findRequiredViewAsType,
 * casts the view to the field's type and stores it in the fragment field. That call throws if an
 * id is missing or the view has the wrong type, and its error message names the field using the
 * quoted description. unbind sets every field back to null and then clears target. This allows
 * exactly one unbind per binding.
 */
package com.cytatra.Fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cytatra.R;

public class SettingMainFragment_ViewBinding<T extends SettingMainFragment> implements Unbinder {
  /**
   * Holds the bound fragment until unbind runs. A null value marks the bindings as already
   * cleared.
   */
  protected T target;

  @UiThread
  public SettingMainFragment_ViewBinding(T target, View source) {
    this.target = target;

    // Every id here must exist in the layout that source belongs to. The "field '...'" string is
    // used only in the error raised when the view is absent or of another type.
    target.tv_setting_xh = Utils.findRequiredViewAsType(source, R.id.tv_setting_xh, "field 'tv_setting_xh'", TextView.class);
    target.tv_setting_xlh = Utils.findRequiredViewAsType(source, R.id.tv_setting_xlh, "field 'tv_setting_xlh'", TextView.class);
    target.tv_setting_dl = Utils.findRequiredViewAsType(source, R.id.tv_setting_dl, "field 'tv_setting_dl'", TextView.class);
    target.tv_setting_zzzt = Utils.findRequiredViewAsType(source, R.id.tv_setting_zzzt, "field 'tv_setting_zzzt'", TextView.class);
    target.tv_setting_back = Utils.findRequiredViewAsType(source, R.id.tv_setting_back, "field 'tv_setting_back'", TextView.class);
    target.tv_setting_current_version = Utils.findRequiredViewAsType(source, R.id.tv_setting_current_version, "field 'tv_setting_current_version'", TextView.class);
    target.ll_setting_language = Utils.findRequiredViewAsType(source, R.id.ll_setting_language, "field 'll_setting_language'", LinearLayout.class);
    target.ll_setting_compress = Utils.findRequiredViewAsType(source, R.id.ll_setting_compress, "field 'll_setting_compress'", LinearLayout.class);
    target.ll_setting_paper = Utils.findRequiredViewAsType(source, R.id.ll_setting_paper, "field 'll_setting_paper'", LinearLayout.class);
    target.iv_setting_compress = Utils.findRequiredViewAsType(source, R.id.iv_setting_compress, "field 'iv_setting_compress'", ImageView.class);
    target.ll_setting_check_version = Utils.findRequiredViewAsType(source, R.id.ll_setting_check_version, "field 'll_setting_check_version'", LinearLayout.class);
    target.ll_setting_feed = Utils.findRequiredViewAsType(source, R.id.ll_setting_feed, "field 'll_setting_feed'", LinearLayout.class);
    target.ll_setting_default = Utils.findRequiredViewAsType(source, R.id.ll_setting_default, "field 'll_setting_default'", LinearLayout.class);
    target.ll_setting_current_version = Utils.findRequiredViewAsType(source, R.id.ll_setting_current_version, "field 'll_setting_current_version'", LinearLayout.class);
    target.ll_setting_answer_question = Utils.findRequiredViewAsType(source, R.id.ll_setting_answer_question, "field 'll_setting_answer_question'", LinearLayout.class);
    target.btn_f_setting_sign_out = Utils.findRequiredViewAsType(source, R.id.btn_f_setting_sign_out, "field 'btn_f_setting_sign_out'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second call to unbind fails here instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulling each field releases the fragment's references to the old view tree, so those views
    // can be freed while the fragment itself lives on.
    target.tv_setting_xh = null;
    target.tv_setting_xlh = null;
    target.tv_setting_dl = null;
    target.tv_setting_zzzt = null;
    target.tv_setting_back = null;
    target.tv_setting_current_version = null;
    target.ll_setting_language = null;
    target.ll_setting_compress = null;
    target.ll_setting_paper = null;
    target.iv_setting_compress = null;
    target.ll_setting_check_version = null;
    target.ll_setting_feed = null;
    target.ll_setting_default = null;
    target.ll_setting_current_version = null;
    target.ll_setting_answer_question = null;
    target.btn_f_setting_sign_out = null;

    // Clearing target is what makes any later unbind call hit the check above.
    this.target = null;
  }
}

/*
 * Binds the views of AttributeFragment's layout into the fragment's fields and clears them again.
 * The constructor looks up each id in the source view with ButterKnife's findRequiredViewAsType,
 * which throws when a view is missing or of another type; the quoted field name in each call is
 * used in that error message. unbind sets the same fields to null and then drops the target, so
 * calling it a second time throws IllegalStateException. The list here has to stay in step with
 * the @BindView fields declared in AttributeFragment.
 */
package com.cytatra.Fragment;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cytatra.R;
import com.cytatra.View.LongPressTimeTextView;

/**
 * T is bounded by AttributeFragment, so the same binding serves the fragment and its subclasses;
 * fields are assigned on T directly, which requires them to be non-private.
 */
public class AttributeFragment_ViewBinding<T extends AttributeFragment> implements Unbinder {
  /**
   * Held from construction until unbind; a null value marks the bindings as cleared.
   */
  protected T target;

  @UiThread
  public AttributeFragment_ViewBinding(T target, View source) {
    this.target = target;

    // The class passed with each id must match the field's declared type; rl_label_xls_sheet_name,
    // for example, is looked up as TextView to match its declaration.
    target.tv_label_xls_name = Utils.findRequiredViewAsType(source, R.id.tv_label_xls_name, "field 'tv_label_xls_name'", TextView.class);
    target.tv_label_xls_select = Utils.findRequiredViewAsType(source, R.id.tv_label_xls_select, "field 'tv_label_xls_select'", TextView.class);
    target.tv_label_xls_clear = Utils.findRequiredViewAsType(source, R.id.tv_label_xls_clear, "field 'tv_label_xls_clear'", TextView.class);
    target.rl_label_xls_sheet_name = Utils.findRequiredViewAsType(source, R.id.rl_label_xls_sheet_name, "field 'rl_label_xls_sheet_name'", TextView.class);
    target.tv_f_label_zero = Utils.findRequiredViewAsType(source, R.id.tv_f_label_zero, "field 'tv_f_label_zero'", TextView.class);
    target.tv_f_label_ninety = Utils.findRequiredViewAsType(source, R.id.tv_f_label_ninety, "field 'tv_f_label_ninety'", TextView.class);
    target.tv_f_label_hundred_eighty = Utils.findRequiredViewAsType(source, R.id.tv_f_label_hundred_eighty, "field 'tv_f_label_hundred_eighty'", TextView.class);
    target.tv_f_label_tow_hundred_seventy = Utils.findRequiredViewAsType(source, R.id.tv_f_label_tow_hundred_seventy, "field 'tv_f_label_tow_hundred_seventy'", TextView.class);
    target.tv_label_printf_paper = Utils.findRequiredViewAsType(source, R.id.tv_label_printf_paper, "field 'tv_label_printf_paper'", TextView.class);
    target.tv_label_W = Utils.findRequiredViewAsType(source, R.id.tv_label_W, "field 'tv_label_W'", TextView.class);
    target.tv_label_H = Utils.findRequiredViewAsType(source, R.id.tv_label_H, "field 'tv_label_H'", TextView.class);
    target.tv_f_label_name = Utils.findRequiredViewAsType(source, R.id.tv_f_label_name, "field 'tv_f_label_name'", TextView.class);
    target.tv_label_printf_concentration = Utils.findRequiredViewAsType(source, R.id.tv_label_printf_concentration, "field 'tv_label_printf_concentration'", TextView.class);
    target.tv_label_tail = Utils.findRequiredViewAsType(source, R.id.tv_label_tail, "field 'tv_label_tail'", TextView.class);
    target.tv_f_label_tail_top = Utils.findRequiredViewAsType(source, R.id.tv_f_label_tail_top, "field 'tv_f_label_tail_top'", TextView.class);
    target.tv_f_label_tail_bottom = Utils.findRequiredViewAsType(source, R.id.tv_f_label_tail_bottom, "field 'tv_f_label_tail_bottom'", TextView.class);
    target.tv_f_label_tail_left = Utils.findRequiredViewAsType(source, R.id.tv_f_label_tail_left, "field 'tv_f_label_tail_left'", TextView.class);
    target.tv_f_label_tail_right = Utils.findRequiredViewAsType(source, R.id.tv_f_label_tail_right, "field 'tv_f_label_tail_right'", TextView.class);
    target.rl_label_xls_sheet_select = Utils.findRequiredViewAsType(source, R.id.rl_label_xls_sheet_select, "field 'rl_label_xls_sheet_select'", RelativeLayout.class);
    target.rl_label_xls = Utils.findRequiredViewAsType(source, R.id.rl_label_xls, "field 'rl_label_xls'", RelativeLayout.class);
    target.rl_label_h = Utils.findRequiredViewAsType(source, R.id.rl_label_h, "field 'rl_label_h'", RelativeLayout.class);
    target.rl_label_w = Utils.findRequiredViewAsType(source, R.id.rl_label_w, "field 'rl_label_w'", RelativeLayout.class);
    target.rl_label_tail = Utils.findRequiredViewAsType(source, R.id.rl_label_tail, "field 'rl_label_tail'", RelativeLayout.class);
    target.rl_label_tail_direction = Utils.findRequiredViewAsType(source, R.id.rl_label_tail_direction, "field 'rl_label_tail_direction'", RelativeLayout.class);
    target.rl_f_label_name = Utils.findRequiredViewAsType(source, R.id.rl_f_label_name, "field 'rl_f_label_name'", RelativeLayout.class);
    target.rl_label_printf_concentration = Utils.findRequiredViewAsType(source, R.id.rl_label_printf_concentration, "field 'rl_label_printf_concentration'", RelativeLayout.class);
    target.scroll_view = Utils.findRequiredViewAsType(source, R.id.scroll_view, "field 'scroll_view'", ScrollView.class);
    // The two tail buttons are cast to LongPressTimeTextView so the fragment can call
    // setLongPressOperation on them.
    target.tv_f_label_tail_add = Utils.findRequiredViewAsType(source, R.id.tv_f_label_tail_add, "field 'tv_f_label_tail_add'", LongPressTimeTextView.class);
    target.tv_f_label_tail_less = Utils.findRequiredViewAsType(source, R.id.tv_f_label_tail_less, "field 'tv_f_label_tail_less'", LongPressTimeTextView.class);
    target.iv_label_mirror = Utils.findRequiredViewAsType(source, R.id.iv_label_mirror, "field 'iv_label_mirror'", ImageView.class);
    target.tv_label_back_pic = Utils.findRequiredViewAsType(source, R.id.tv_label_back_pic, "field 'tv_label_back_pic'", TextView.class);
    target.tv_label_back_pic_clear = Utils.findRequiredViewAsType(source, R.id.tv_label_back_pic_clear, "field 'tv_label_back_pic_clear'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A target that is already null means unbind ran before, and the call fails instead of
    // silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // After these assignments, the fragment's view fields are null, so fragment code that touches
    // them must not run after unbind.
    target.tv_label_xls_name = null;
    target.tv_label_xls_select = null;
    target.tv_label_xls_clear = null;
    target.rl_label_xls_sheet_name = null;
    target.tv_f_label_zero = null;
    target.tv_f_label_ninety = null;
    target.tv_f_label_hundred_eighty = null;
    target.tv_f_label_tow_hundred_seventy = null;
    target.tv_label_printf_paper = null;
    target.tv_label_W = null;
    target.tv_label_H = null;
    target.tv_f_label_name = null;
    target.tv_label_printf_concentration = null;
    target.tv_label_tail = null;
    target.tv_f_label_tail_top = null;
    target.tv_f_label_tail_bottom = null;
    target.tv_f_label_tail_left = null;
    target.tv_f_label_tail_right = null;
    target.rl_label_xls_sheet_select = null;
    target.rl_label_xls = null;
    target.rl_label_h = null;
    target.rl_label_w = null;
    target.rl_label_tail = null;
    target.rl_label_tail_direction = null;
    target.rl_f_label_name = null;
    target.rl_label_printf_concentration = null;
    target.scroll_view = null;
    target.tv_f_label_tail_add = null;
    target.tv_f_label_tail_less = null;
    target.iv_label_mirror = null;
    target.tv_label_back_pic = null;
    target.tv_label_back_pic_clear = null;

    // Cleared last, so the guard above rejects any repeated call.
    this.target = null;
  }
}

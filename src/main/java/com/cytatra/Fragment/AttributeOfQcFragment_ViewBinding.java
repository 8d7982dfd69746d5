/*
 * ButterKnife binding for AttributeOfQcFragment: after the base binding runs, it finds the two
 * annotated views in source and assigns them to the fragment's fields, failing if either is
 * missing or of the wrong type.
 */
package com.cytatra.Fragment;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.cytatra.R;

public class AttributeOfQcFragment_ViewBinding<T extends AttributeOfQcFragment> extends AttributeSerializeFragment_ViewBinding<T> {
  @UiThread
  public AttributeOfQcFragment_ViewBinding(T target, View source) {
    super(target, source);

    target.rl_f_qc_adjust = Utils.findRequiredViewAsType(source, R.id.rl_f_qc_adjust, "field 'rl_f_qc_adjust'", RelativeLayout.class);
    target.tv_f_qc_current_type = Utils.findRequiredViewAsType(source, R.id.tv_f_qc_current_type, "field 'tv_f_qc_current_type'", TextView.class);
  }
}

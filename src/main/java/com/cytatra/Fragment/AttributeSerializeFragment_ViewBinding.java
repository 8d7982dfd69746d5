/*
 * Assigns the fragment's bound view fields from a root view and drops the fragment reference on
 * unbind. The constructor looks up each id with Utils.findRequiredViewAsType, which throws if the
 * view is absent or of another type. So the layout given must hold all nineteen ids with the types
 * listed. Each field it writes is protected or package-private in the fragment, so this class sits
 * in the same package.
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

/**
 * The type parameter lets one binding serve any subclass of the abstract fragment.
 */
public class AttributeSerializeFragment_ViewBinding<T extends AttributeSerializeFragment> implements Unbinder {
    /**
     * The fragment whose fields were set; held until unbind.
     */
    protected T target;

    /**
     * Must run on the main thread, with the root view of the fragment's inflated layout as source.
     */
    @UiThread
    public AttributeSerializeFragment_ViewBinding(T target, View source) {
        this.target = target;

        // Each lookup passes a description naming the field, which appears in the error when that
        // view is missing or of the wrong type.
        target.scroll_view = Utils.findRequiredViewAsType(source, R.id.scroll_view, "field 'scroll_view'", ScrollView.class);
        target.tv_qc_f_change = Utils.findRequiredViewAsType(source, R.id.tv_qc_f_change, "field 'tv_qc_f_change'", TextView.class);
        target.tv_qc_f_file = Utils.findRequiredViewAsType(source, R.id.tv_qc_f_file, "field 'tv_qc_f_file'", TextView.class);
        target.tv_qc_f_no = Utils.findRequiredViewAsType(source, R.id.tv_qc_f_no, "field 'tv_qc_f_no'", TextView.class);
        target.tv_serialize_f_change_amount_text = Utils.findRequiredViewAsType(source, R.id.tv_serialize_f_change_amount_text, "field 'tv_serialize_f_change_amount_text'", TextView.class);
        target.tv_serialize_f_change_number = Utils.findRequiredViewAsType(source, R.id.tv_serialize_f_change_number, "field 'tv_serialize_f_change_number'", TextView.class);
        target.rl_serialize_f_amount = Utils.findRequiredViewAsType(source, R.id.rl_serialize_f_amount, "field 'rl_serialize_f_amount'", RelativeLayout.class);
        target.rl_serialize_f_number = Utils.findRequiredViewAsType(source, R.id.rl_serialize_f_number, "field 'rl_serialize_f_number'", RelativeLayout.class);
        target.rl_serialize_f_file = Utils.findRequiredViewAsType(source, R.id.rl_serialize_f_file, "field 'rl_serialize_f_file'", RelativeLayout.class);
        target.tv_serialize_f_file_number = Utils.findRequiredViewAsType(source, R.id.tv_serialize_f_file_number, "field 'tv_serialize_f_file_number'", TextView.class);
        target.tv_serialize_f_select_file = Utils.findRequiredViewAsType(source, R.id.tv_serialize_f_select_file, "field 'tv_serialize_f_select_file'", TextView.class);
        target.tv_serialize_f_change_number_text = Utils.findRequiredViewAsType(source, R.id.tv_serialize_f_change_number_text, "field 'tv_serialize_f_change_number_text'", TextView.class);
        target.rl_serialize_f_excel_current = Utils.findRequiredViewAsType(source, R.id.rl_serialize_f_excel_current, "field 'rl_serialize_f_excel_current'", RelativeLayout.class);
        target.rl_f_serialize_excel_column_name = Utils.findRequiredViewAsType(source, R.id.rl_f_serialize_excel_column_name, "field 'rl_f_serialize_excel_column_name'", RelativeLayout.class);
        target.tv_f_serialize_current_content = Utils.findRequiredViewAsType(source, R.id.tv_f_serialize_current_content, "field 'tv_f_serialize_current_content'", TextView.class);
        target.tv_f_serialize_excel_column_name = Utils.findRequiredViewAsType(source, R.id.tv_f_serialize_excel_column_name, "field 'tv_f_serialize_excel_column_name'", TextView.class);
        target.tv_serialize_f_change_amount = Utils.findRequiredViewAsType(source, R.id.tv_serialize_f_change_amount, "field 'tv_serialize_f_change_amount'", TextView.class);
        target.rl_serialize_f_is_data = Utils.findRequiredViewAsType(source, R.id.rl_serialize_f_is_data, "field 'rl_serialize_f_is_data'", RelativeLayout.class);
        target.iv_serialize_f_switch = Utils.findRequiredViewAsType(source, R.id.iv_serialize_f_switch, "field 'iv_serialize_f_switch'", ImageView.class);
    }

    // releases the bound target
    @Override
    public void unbind() {
        // Only the reference to the fragment is dropped; the views assigned to its fields stay as
        // set.
        this.target = null;
    }

}

/*
 * Edits the default label width and height. onViewInitialized copies the two stored values from
 * AppSettings into the two input fields. The confirm button parses both fields and saves them
 * together. If either value fails to parse, nothing is saved and a data-error toast appears.
 */
package com.cytatra.Fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.BindView;

import com.cytatra.R;
import com.cytatra.Utils.AppUtils;
import com.cytatra.service.AppSettings;

public class SettingSizeFragment extends BaseFragment {
    @BindView(R.id.et_f_setting_size_w)
    EditText et_f_setting_size_w;
    @BindView(R.id.tv_f_setting_size_h)
    EditText tv_f_setting_size_h;
    @BindView(R.id.btn_f_setting_size_determine)
    Button   btn_f_setting_size_determine;

    @Override
    protected void createView() {
        rootView = LayoutInflater.from(context).inflate(R.layout.fragment_setting_size, null, false);
    }

    @Override
    protected void onViewInitialized() {
        super.onViewInitialized();
        // Index 0 is width and 1 is height. The same order is passed back to setDefaultLabelSize.
        Integer[] size = AppSettings.getDefaultLabelSize(context);
        // This assumes getDefaultLabelSize returns at least two elements. A shorter array would
        // throw here before any text is shown.
        et_f_setting_size_w.setText(String.valueOf(size[0]));
        tv_f_setting_size_h.setText(String.valueOf(size[1]));
    }

    @Override
    protected void initData() {
        super.initData();
    }

    @Override
    protected void setListeners() {
        super.setListeners();
        btn_f_setting_size_determine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The text is not trimmed, so empty input or input with spaces makes
                    // Integer.valueOf throw. Both values are parsed before the save, so a bad
                    // height leaves the stored width unchanged too.
                    Integer w = Integer.valueOf(et_f_setting_size_w.getText().toString());
                    Integer h = Integer.valueOf(tv_f_setting_size_h.getText().toString());
                    AppSettings.setDefaultLabelSize(context, w, h);
                    AppUtils.showToast(context, context.getString(R.string.save_success));

                } catch (Exception e) {
                    // This also catches anything thrown by setDefaultLabelSize. In that case the
                    // user sees the same data-error toast.
                    AppUtils.showToast(context, context.getString(R.string.data_error));
                }

            }
        });
    }
}

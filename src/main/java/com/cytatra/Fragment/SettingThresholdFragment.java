/*
 * Edits a single stored integer that AppSettings keeps as the concentration value.
 * onViewInitialized shows the current value, and the confirm button parses the field and saves it.
 * Input that does not parse, or a failing save, shows a data-error toast instead.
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

public class SettingThresholdFragment extends BaseFragment {

    @BindView(R.id.et_f_setting_threshold)
    EditText et_f_setting_threshold;

    @BindView(R.id.btn_f_setting_threshold_determine)
    Button   btn_f_setting_threshold_determine;

    @Override
    protected void createView() {
        rootView = LayoutInflater.from(context).inflate(R.layout.fragment_setting_threshold, null, false);
    }

    @Override
    protected void onViewInitialized() {
        super.onViewInitialized();
        // The stored value is shown as its decimal string, so it can be confirmed again unchanged.
        et_f_setting_threshold.setText(String.valueOf(AppSettings.getConcentration(context)));
    }

    @Override
    protected void setListeners() {
        super.setListeners();
        btn_f_setting_threshold_determine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // No trim is done. Empty text, spaces or values outside the int range throw
                    // here, so saveConcentration is never reached.
                    Integer threshold = Integer.valueOf(et_f_setting_threshold.getText().toString());
                    AppSettings.saveConcentration(context, threshold);
                    AppUtils.showToast(context, context.getString(R.string.save_success));
                } catch (Exception e) {
                    AppUtils.showToast(context, context.getString(R.string.data_error));
                }

            }
        });
    }
}

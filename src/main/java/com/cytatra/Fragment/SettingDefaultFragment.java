/*
 * Settings screen for defaults: it shows the stored printer model and opens sub-screens for the
 * default size and the threshold. initData reads AppSettings to label the current model. The model
 * row opens a three-choice list, and the chosen entry is written back to AppSettings and shown at
 * once. Navigation uses BaseFragment.startFragment, so pushes happen only while this view is
 * attached.
 */
package com.cytatra.Fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.cytatra.R;
import com.cytatra.Utils.AppUtils;
import com.cytatra.Utils.DialogUtils;
import com.cytatra.service.AppSettings;
import com.cytatra.service.PrintManager;

public class SettingDefaultFragment extends BaseFragment {
    @BindView(R.id.ll_default_size)
    LinearLayout ll_default_size;

    @BindView(R.id.ll_setting_threshold)
    LinearLayout ll_setting_threshold;

    @BindView(R.id.ll_setting_printer_model)
    LinearLayout ll_setting_printer_model;

    @BindView(R.id.tv_setting_show_printer_model)
    TextView tv_setting_show_printer_model;

    @Override
    protected void createView() {
        rootView = LayoutInflater.from(context).inflate(R.layout.fragment_setting_default, null, false);
    }

    @Override
    protected void initData() {
        super.initData();
        // MODEL_TSC and MODEL_ESC get their own labels; any other stored value, including the 0
        // written for automatic, is shown as auto select.
        int printerModel = AppSettings.getPrinterModel(context);
        if (printerModel == PrintManager.MODEL_TSC) {
            tv_setting_show_printer_model.setText(context.getString(R.string.TSC_model));
        } else if (printerModel == PrintManager.MODEL_ESC) {
            tv_setting_show_printer_model.setText(context.getString(R.string.ESC_model));
        } else {
            tv_setting_show_printer_model.setText(context.getString(R.string.auto_select));
        }
    }

    @Override
    protected void setListeners() {
        super.setListeners();
        ll_default_size.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new fragment instance is pushed on every tap.
                startFragment(new SettingSizeFragment());
            }
        });
        ll_setting_threshold.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startFragment(new SettingThresholdFragment());
            }
        });
        ll_setting_printer_model.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Array order must match the position checks below: 0 is TSC, 1 is ESC, 2 is
                // automatic. The array is final so the callback can read it.
                final String[] models = {context.getString(R.string.TSC_model),
                        context.getString(R.string.ESC_model),
                        context.getString(R.string.auto_select)};
                DialogUtils.showListDialog(SettingDefaultFragment.this.getActivity(), models,
                        context.getString(R.string.select_printer_model),
                        new DialogUtils.ItemSelectListener() {
                            @Override
                            public void onItemSelected(int position) {
                                if (position == 0) {
                                    AppSettings.setPrinterModel(context, PrintManager.MODEL_TSC);
                                } else if (position == 1) {
                                    AppSettings.setPrinterModel(context, PrintManager.MODEL_ESC);
                                } else if (position == 2) {
                                    // Automatic is stored as 0, which initData maps back to the
                                    // auto select label.
                                    AppSettings.setPrinterModel(context, 0);
                                }
                                // The label comes from the same array the user picked from; for
                                // position 1 it shows the ESC text.
                                tv_setting_show_printer_model.setText(models[position]);
                                AppUtils.showToast(context, context.getString(R.string.chang_printer_model_success));
                            }
                        });
            }
        });
    }
}

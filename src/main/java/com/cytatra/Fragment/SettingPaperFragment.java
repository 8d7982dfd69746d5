/*
 * Lets the user set the total number of paper sheets and shows how many are used and how many
 * remain. onViewInitialized fills the field and both counts from AppSettings, and appends the unit
 * word that initData loads. The confirm button parses the trimmed total, saves it through
 * AppSettings and redraws the counts as zero used and the full total remaining. Empty or
 * unparsable input only shows a toast and saves nothing.
 */
package com.cytatra.Fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;

import com.cytatra.R;
import com.cytatra.Utils.AppUtils;
import com.cytatra.service.AppSettings;

public class SettingPaperFragment extends BaseFragment {

    @BindView(R.id.tv_f_setting_paper_surplus)
    TextView tv_f_setting_paper_surplus;

    @BindView(R.id.tv_f_setting_paper_already)
    TextView                      tv_f_setting_paper_already;

    @BindView(R.id.et_f_setting_paper_total)
    EditText et_f_setting_paper_total;

    @BindView(R.id.btn_f_setting_paper_determine)
    Button                        btn_f_setting_paper_determine;

    @BindView(R.id.tv_setting_back)
    TextView      tv_setting_back;

    /**
     * The unit word is loaded from resources in initData and appended to both count labels.
     */
    String unit = null;

    @Override
    protected void createView() {
        rootView = LayoutInflater.from(context).inflate(R.layout.fragment_setting_paper, null, false);
    }

    @Override
    protected void initData() {
        super.initData();
        unit = context.getString(R.string.zhang);
    }

    @Override
    protected void setListeners() {
        super.setListeners();
        tv_setting_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getBaseActivity().popFragment();
            }
        });

        btn_f_setting_paper_determine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String totalText = et_f_setting_paper_total.getText().toString().trim();
                // Empty input, including whitespace only, since the text was trimmed, gets a
                // "please complete the parameters" prompt and no save.
                if (!totalText.equals("")) {
                    try {
                        // Integer.valueOf throws on non-digits or on values outside the int range,
                        // and the catch below turns that into a data-error toast. Negative text
                        // such as "-5" parses and is saved.
                        int total = Integer.valueOf(totalText);
                        AppSettings.setPaperTotal(context, total);
                        AppUtils.showToast(context,context.getString(R.string.save_success));
                        // Writes the trimmed text back, so leading or trailing spaces vanish from
                        // the field after a save.
                        et_f_setting_paper_total.setText(totalText);
                        // The labels are set here directly, not read back from AppSettings.
                        // Entering "120" shows "0" plus the unit as used and "120" plus the unit
                        // as remaining.
                        tv_f_setting_paper_already.setText(0 + unit);
                        tv_f_setting_paper_surplus.setText(totalText + unit);
                    } catch (Exception e) {
                        AppUtils.showToast(context,context.getString(R.string.data_error));
                    }
                } else {
                    AppUtils.showToast(context, context.getString(R.string.please_improve_the_parameters));
                }
            }
        });
    }

    @Override
    protected void onViewInitialized() {
        super.onViewInitialized();
        // A stored total is read here, while the used and remaining counts each come from their
        // own AppSettings getter.
        int total =  AppSettings.getPaperTotal(context);
        // A stored total of 0 leaves the field empty. The field holds the number alone (the
        // layout shows the unit beside it), so it can be confirmed again.
        if (total != 0)
            et_f_setting_paper_total.setText(String.valueOf(total));
        tv_f_setting_paper_already.setText(String.valueOf(AppSettings.getPaperAlready(context)) + unit);
        tv_f_setting_paper_surplus.setText(String.valueOf(AppSettings.getPaperSurplus(context)) + unit);
    }
}

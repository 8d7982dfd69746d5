/*
 * Feedback screen that sends an opinion and a contact text to the server. Submit checks both
 * fields, builds a JSON body, shows a loading dialog and posts the body through the shared
 * HttpClient to the submitFeedbackInfo endpoint. The response callback pops this screen on code
 * 200 and shows a toast for each parsed outcome. The loading dialog is dismissed after the success
 * handling and on failure.
 */
package com.cytatra.Fragment;

import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;

import com.cytatra.R;
import com.cytatra.Utils.AppConfig;
import com.cytatra.Utils.AppUtils;
import com.cytatra.Utils.DialogUtils;
import com.cytatra.service.HttpClient;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingFeedBackFragment extends BaseFragment {

    @BindView(R.id.btn_f_setting_feed_submit)
    Button btn_f_setting_feed_submit;

    @BindView(R.id.et_f_setting_feed_opinion)
    EditText et_f_setting_feed_opinion;

    @BindView(R.id.et_f_setting_feed_contact)
    EditText et_f_setting_feed_contact;

    /**
     * Same id that BaseFragment.findViews uses for backButton; this listener is set after
     * super.setListeners, so it replaces the base handler on that view.
     */
    @BindView(R.id.tv_setting_back)
    TextView tv_setting_back;

    private HttpClient httpClient;

    @Override
    protected void initData() {
        super.initData();
        // Shared client, obtained during view setup; initData runs before setListeners, so it
        // exists before the submit button can be tapped.
        httpClient = HttpClient.getInstance(context);
    }

    @Override
    protected void createView() {
        rootView = LayoutInflater.from(context).inflate(R.layout.fragment_setting_feed, null, false);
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
        btn_f_setting_feed_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String opinion = et_f_setting_feed_opinion.getText().toString();
                    String contact = et_f_setting_feed_contact.getText().toString();
                    // Both texts are passed to AppUtils.isNotEmpty; a false result stops here with
                    // a prompt, and nothing is sent.
                    if (!AppUtils.isNotEmpty(new Object[]{opinion, contact})) {
                        AppUtils.showToast(context, context.getString(R.string.please_improve_the_parameters));
                        return;
                    }
                    JSONObject request = new JSONObject();
                    request.put("telephoneNumber", contact);
                    request.put("feedBackInfo", opinion);
                    // feedBackTerminal is sent as the fixed integer 1.
                    request.put("feedBackTerminal", 1);

                    final Dialog dialog = DialogUtils.showLoadingDialog(SettingFeedBackFragment.this.getActivity(), "");
                    // The URL is AppConfig.BASE_URL with the endpoint name appended; the callback
                    // reaches the loading dialog through the final local.
                    httpClient.post(AppConfig.BASE_URL + "submitFeedbackInfo", request, new HttpClient.ResponseCallback() {

                        @Override
                        public void onSuccess(String response) {
                            try {
                                JSONObject responseJson = new JSONObject(response);
                                if (responseJson.has("code")) {
                                    // Only a code of exactly 200 counts as success; a missing code
                                    // or any other value shows the failure toast.
                                    if (responseJson.getInt("code") == 200) {
                                        // The screen is popped before the toast; the toast uses
                                        // the fragment's context field.
                                        getBaseActivity().popFragment();
                                        AppUtils.showToast(context, context.getString(R.string.submit_success));
                                    } else {
                                        AppUtils.showToast(context, context.getString(R.string.submit_fail));
                                    }
                                } else {
                                    AppUtils.showToast(context, context.getString(R.string.submit_fail));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                AppUtils.showToast(context, context.getString(R.string.abnormality));
                            }

                            dialog.dismiss();
                        }

                        @Override
                        public void onFailure() {
                            // Failure only closes the dialog; no toast is shown.
                            dialog.dismiss();
                        }
                    });
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        });
    }
}

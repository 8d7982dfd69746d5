/*
 * Shows the user's cloud templates. When the user is logged out, it inflates a login form
 * prefilled with saved credentials that pass validation and hides both lists. A successful login
 * stores the returned user and system template JSON through CloudManager and shows the lists
 * again. When the user is logged in, the cached cloud data supplies both the group names and the
 * template id groups. loadTemplates fills each group from a cache keyed by its ids, or else from a
 * POST to selectTempMsg; a response whose code is not 200 caches an empty string for that key.
 * When CloudManager reports new user data, the callback rebuilds the tabs and groups and reloads.
 */
package com.cytatra.Fragment;

import android.app.Dialog;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;

import com.cytatra.R;
import com.cytatra.Utils.AppConfig;
import com.cytatra.Utils.AppUtils;
import com.cytatra.Utils.ArrayUtil;
import com.cytatra.Utils.DialogUtils;
import com.cytatra.Utils.LabelJsonUtil;
import com.cytatra.model.TemplateItem;
import com.cytatra.service.AppSettings;
import com.cytatra.service.CloudManager;
import com.cytatra.service.HttpClient;
import com.cytatra.service.LoginManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的云板
 */
public class TemplateUserCloudFragment extends TemplateFragment {
    /**
     * The login form's root view, passed to showLoginResult so it can be hidden. It stays null
     * when the user is already logged in.
     */
    View loginView = null;
    @BindView(R.id.vs_f_temp_login)
    protected ViewStub vs_f_temp_login;
    @BindView(R.id.vs_f_temp_prompt)
    protected ViewStub vs_f_temp_prompt;
    TextView promptText;
    private String logTag = "TemplateUserCloudFragment";
    /**
     * Template id arrays in JSON order; entry i belongs to tab i.
     */
    private List<String[]> templateIdGroups = new ArrayList<>();

    /**
     * 加载数据
     */
    @Override
    protected void initData() {
        // 显示登录框
        final LoginManager loginManager = LoginManager.getInstance(context);
        if (!loginManager.isLoggedIn()) {
            vs_f_temp_login.inflate();

            final EditText accountInput = rootView.findViewById(R.id.et_login_account_name);
            final EditText passwordInput = rootView.findViewById(R.id.et_login_password);
            loginView = rootView.findViewById(R.id.ll_login_root);

            // 输入自动填充
            String accountName = AppSettings.getString(LoginManager.KEY_ACCOUNT_NAME, context);
            String password = AppSettings.getString(LoginManager.KEY_PASSWORD, context);
            // The saved pair is filled in only when isValidCredentials accepts it.
            if (loginManager.isValidCredentials(accountName, password)) {
                accountInput.setText(accountName);
                passwordInput.setText(password);
            }

            Button btn_login_login = rootView.findViewById(R.id.btn_login_login);
            btn_login_login.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        String accountName = accountInput.getText().toString();
                        String password = passwordInput.getText().toString();
                        // Input is checked before the loading dialog appears, so rejected input
                        // only shows a toast.
                        if (!loginManager.isValidCredentials(accountName, password)) {
                            AppUtils.showToast(context, context.getString(R.string.please_improve_the_parameters));
                            return;
                        }

                        // The dialog is dismissed in onComplete, not in onSuccess or onFailure.
                        final Dialog dialog = DialogUtils.showLoadingDialog(getActivity(), "");
                        loginManager.login(accountName, password, new LoginManager.LoginCallback() {
                            @Override
                            public void onSuccess(String result) {
                                showLoginResult(result, loginView);
                            }

                            @Override
                            public void onFailure() {
                                Log.e(logTag, "callFail");
                            }

                            @Override
                            public void onComplete() {
                                dialog.dismiss();
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Both lists stay hidden until showLoginResult succeeds.
            templateList.setVisibility(View.GONE);
            selectList.setVisibility(View.GONE);

        } else {
            // 直接读取缓存模板
            CloudManager cloudManager = CloudManager.getInstance(context);
            String json = cloudManager.getCloudData();
            if (json != null && LoginManager.getInstance(context).isLoggedIn()) {
                // Unreadable groups give no names: the page is still built, and shows its prompt.
                templateNames = LabelJsonUtil.extractKeys(json);
            }

            try {
                // A null json leaves templateIdGroups unchanged.
                parseTemplateGroups(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // This runs in both branches. When logged out, templateNames is still null, so no tabs or
        // groups are built and loadTemplates shows the prompt.
        super.initData();
    }

    /**
     * Both keys are optional: a result with neither still hides the form and reports success. A
     * result that is not JSON shows json_error together with the raw text and leaves the form
     * visible.
     */
    private void showLoginResult(String result, View loginView) {
        try {
            CloudManager cloudManager = CloudManager.getInstance(context);
            JSONObject resultObj = new JSONObject(result);
            if (resultObj.has("userTemp")) {
                String data = resultObj.getString("userTemp");
                cloudManager.saveCloudData(data);
                Log.e(logTag, "userTemp:" + data);
            }

            if (resultObj.has("systemTemp")) {
                String data = resultObj.getString("systemTemp");
                cloudManager.setSystemTemplateJson(data);
                Log.e(logTag, "systemTemp:" + data);
            }

            if (loginView != null) {
                loginView.setVisibility(View.GONE);
            }

            templateList.setVisibility(View.VISIBLE);
            selectList.setVisibility(View.VISIBLE);
            AppUtils.showToast(context, context.getString(R.string.login_success));
        } catch (JSONException e) {
            AppUtils.showToast(context, context.getString(R.string.json_error) + result);
            e.printStackTrace();
        }
    }

    /**
     * The list is cleared before the root is parsed, so a malformed root leaves no id groups. A
     * null json keeps the existing groups. Each key of each object adds one array: [{"a":["1"]}]
     * becomes [["1"]].
     */
    private void parseTemplateGroups(String json) throws JSONException {
        if (json != null) {
            templateIdGroups.clear();
            JSONArray root = new JSONArray(json);
            for (int i = 0; i < root.length(); i++) {
                JSONObject groupObj = root.getJSONObject(i);
                Iterator<String> iterator = groupObj.keys();
                while (iterator.hasNext()) { // 每个键对应一组模板id
                    JSONArray idArray = groupObj.getJSONArray(iterator.next());

                    String[] ids = new String[idArray.length()];
                    for (int j = 0; j < idArray.length(); j++) {
                        ids[j] = idArray.getString(j);
                    }
                    templateIdGroups.add(ids);
                }
            }
        }
    }


    /**
     * 监听
     */
    @Override
    protected void setListeners() {
        super.setListeners();
        // The manager-wide login callback sends results to showLoginResult; failure and completion
        // are ignored here.
        LoginManager.getInstance(context).setCallback(new LoginManager.LoginCallback() {
            @Override
            public void onSuccess(String result) {
                showLoginResult(result, loginView);
            }

            @Override
            public void onFailure() {

            }

            @Override
            public void onComplete() {

            }
        });
        templateManager.setUserTemplatesCallback(new CloudManager.UserTemplatesCallback() {
            @Override
            public void onLoaded(String[] names, String json) {
                try {

                    templateNames = names;
                    // Order matters: the tabs reset to tab 0, the id groups are reparsed, and new
                    // group lists are created before loadTemplates fills them by index.
                    buildSelectItems();

                    parseTemplateGroups(json);
                    initTemplateGroups();
                    loadTemplates();

                    Log.e(logTag, "我看看templatesArray变了没有" + ArrayUtil.join(templateNames));
                    selectAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    @Override
    protected void loadTemplates() {
        if (templateNames != null && templateNames.length > 0) {
            if (promptText != null) {
                promptText.setVisibility(View.GONE);
            }
            AppUtils.showToast(context, context.getString(R.string.loading_user_cloud_template));
            // The count is one per group, and each path below counts down once for its group.
            final CountDownLatch latch = new CountDownLatch(templateNames.length);
            if (templateNames != null && templateNames.length > 0) {
                for (int i = 0; i < templateNames.length; i++) {
                    // With no id groups, every group counts down without loading anything.
                    if (templateIdGroups != null && templateIdGroups.size() > 0) {
                        try {

                            // get(i) throws when there are fewer id groups than names. The catch
                            // below logs it, counts down, and moves on to the next group.
                            String tempIds = ArrayUtil.join(templateIdGroups.get(i));
                            if (tempIds.equals("")) {
                                latch.countDown();
                                continue;
                            }
                            final String url = AppConfig.BASE_URL + "selectTempMsg?tempIds=" + tempIds;
                            String cacheJson = AppSettings.getCachedTemplates(url, context);
                            //优先使用本地缓存的模板列表
                            if (cacheJson != null) {
                                try {
                                    // 解析缓存列表
                                    JSONArray templatesArray = new JSONArray(cacheJson);
                                    // Cache hits pass false so that only network results show the
                                    // count toast.
                                    parseTemplates(templatesArray, i, TemplateItem.TYPE_USER, false);
                                    latch.countDown();
                                    continue;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Log.e(logTag, "我在处理本地缓存时出现错误，联网继续请求！");
                                }
                            }


                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("tempIds", tempIds);
                            final int groupIndex = i;
                            HttpClient.getInstance(context).post(AppConfig.BASE_URL + "selectTempMsg", jsonObject, new HttpClient.ResponseCallback() {
                                @Override
                                public void onSuccess(String response) {
                                    try {
                                        latch.countDown();
                                        Log.e(logTag, "我进行联网请求用户模板");
                                        JSONObject responseJson = new JSONObject(response);
                                        // A code other than 200 caches an empty string under this
                                        // URL. On the next load, new JSONArray("") throws, so the
                                        // cache branch falls through and the request is made
                                        // again.
                                        if (responseJson.getInt("code") != 200) {
                                            AppSettings.cacheTemplates(url, "", context);
                                        } else {
                                            JSONArray templatesArray = responseJson.getJSONArray("content");
                                            AppSettings.cacheTemplates(url, templatesArray.toString(), context);
                                            //更新模板列表
                                            parseTemplates(templatesArray, groupIndex, TemplateItem.TYPE_USER);
                                        }

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onFailure() {
                                    // A failed request still counts down, and its group keeps
                                    // whatever it already held.
                                    latch.countDown();
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                            latch.countDown();
                        }
                    } else {
                        latch.countDown();
                    }
                }
            }
        } else {
            if (promptText == null) {
                vs_f_temp_prompt.inflate();
                promptText = rootView.findViewById(R.id.text_view);
                promptText.setText(context.getString(R.string.current_no_temple));
            } else {
                promptText.setVisibility(View.VISIBLE);
            }
        }
    }

}

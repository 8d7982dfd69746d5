/*
 * Shows system templates grouped by label. The group names come from the stored system template
 * JSON, or from FALLBACK_GROUP_NAMES when that JSON is missing or yields no keys. The same JSON is
 * an array of objects that map each group key to an array of template ids. For each group,
 * loadTemplates joins the ids into a request key and uses a cached response for that key if it
 * parses; otherwise it posts the ids to selectTempMsg, caches the returned content array, and
 * parses it into the group. When CloudManager reports new system data, the callback rebuilds the
 * names, tabs, id groups and group lists, then reloads. The delete control is hidden on this page.
 */
package com.cytatra.Fragment;

import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import butterknife.BindView;

import com.cytatra.R;
import com.cytatra.Utils.AppConfig;
import com.cytatra.Utils.AppUtils;
import com.cytatra.Utils.ArrayUtil;
import com.cytatra.Utils.LabelJsonUtil;
import com.cytatra.model.TemplateItem;
import com.cytatra.service.AppSettings;
import com.cytatra.service.CloudManager;
import com.cytatra.service.HttpClient;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 系统模板
 */
public class TemplateSystemFragment extends TemplateFragment {
    /**
     * Inflated only when there is nothing to load, to show the empty-page prompt.
     */
    @BindView(R.id.vs_f_temp_prompt)
    protected ViewStub vs_f_temp_prompt;
    TextView promptText;
    private String logTag = "TemplateSystemFragment";
    /**
     * Template id arrays in JSON order. loadTemplates reads entry i for tab i, so this order must
     * match templateNames.
     */
    private List<String[]> templateIdGroups = new ArrayList<>();

    /**
     * 监听
     */
    @Override
    protected void setListeners() {
        super.setListeners();
        templateManager.setSystemTemplatesCallback(new CloudManager.SystemTemplatesCallback() {
            @Override
            public void onLoaded(String[] names, String json) {
                try {
                    templateNames = names;
                    // Order matters: the tabs are reset to tab 0, the id groups are reparsed, and
                    // fresh group lists replace the old ones, all before loadTemplates writes into
                    // them by index.
                    buildSelectItems();

                    parseTemplateGroups(json);
                    initTemplateGroups();
                    loadTemplates();
                    Log.e(logTag, "我看看templatesArray变了没有" + ArrayUtil.join(templateNames));
                    selectAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Flattens the groups: each key of each object adds one id array, so
     * [{"a":["1","2"]},{"b":[]}] becomes [["1","2"],[]]. A null json keeps the existing groups.
     * The clear happens only after the root parses, so a malformed root also keeps them.
     */
    private void parseTemplateGroups(String json) throws JSONException {
        if (json != null) {
            JSONArray root = new JSONArray(json);
            templateIdGroups.clear();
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
     * 加载数据
     */
    @Override
    protected void initData() {
        CloudManager cloudManager = CloudManager.getInstance(context);

        String json = cloudManager.getSystemTemplateJson();
        if (json != null) {
            // extractKeys may return null, which the next check replaces with the fallback names.
            templateNames = LabelJsonUtil.extractKeys(json);
        }

        if (templateNames == null) {
            // 模板异常
            templateNames = CloudManager.FALLBACK_GROUP_NAMES;
        }

        try {
            // A parse error is only logged. If the id groups end up empty, loadTemplates shows the
            // prompt instead of loading.
            parseTemplateGroups(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        super.initData();
        // This runs after super.initData because the adapter is created there.
        templateAdapter.setShowDelete(false);
    }

    @Override
    protected void loadTemplates() {

        if (templateIdGroups != null && templateIdGroups.size() > 0 && templateNames != null && templateNames.length > 0) {
            if (promptText != null) {
                promptText.setVisibility(View.GONE);
            }
            final CountDownLatch latch = new CountDownLatch(templateNames.length);

            AppUtils.showToast(context, context.getString(R.string.loading_system_cloud_template));
            for (int i = 0; i < templateNames.length; i++) {
                try {
                    // templateIdGroups.get(i) runs for every name. When there are fewer id groups
                    // than names, it throws inside this try, and the error is logged and that
                    // group skipped.
                    String tempIds = ArrayUtil.join(templateIdGroups.get(i));
                    // A group with no ids gives an empty key and is not requested, so it stays
                    // empty.
                    if (tempIds.equals("")) {
                        latch.countDown();
                        continue;
                    }

                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("tempIds", tempIds);
                    // This GET-style URL serves only as the cache key; the request itself posts
                    // the ids as a JSON body.
                    final String url = AppConfig.BASE_URL + "selectTempMsg?tempIds=" + tempIds;
                    String cacheJson = AppSettings.getCachedTemplates(url, context);

                    //优先使用本地缓存的模板列表
                    if (cacheJson != null) {
                        try {
                            // 解析缓存列表
                            JSONArray templatesArray = new JSONArray(cacheJson);
                            // Passing false suppresses the count toast for cache hits, so the
                            // toast appears only after network results.
                            parseTemplates(templatesArray, i, TemplateItem.TYPE_SYSTEM, false);
                            latch.countDown();
                            continue;
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e(logTag, "我在处理本地缓存时出现错误，联网继续请求！");
                        }
                    }


                    // A per-iteration final copy, so each asynchronous response fills the group
                    // that requested it.
                    final int groupIndex = i;
                    HttpClient.getInstance(context).post(AppConfig.BASE_URL + "selectTempMsg", jsonObject, new HttpClient.ResponseCallback() {
                        @Override
                        public void onSuccess(String response) {

                            latch.countDown();
                            Log.e(logTag, "我进行联网请求系统板");
                            try {

                                JSONObject responseJson = new JSONObject(response);
                                JSONArray templatesArray = responseJson.getJSONArray("content");
                                //缓存模板
                                AppSettings.cacheTemplates(url, templatesArray.toString(), context);
                                //更新模板
                                parseTemplates(templatesArray, groupIndex, TemplateItem.TYPE_SYSTEM);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }

                        @Override
                        public void onFailure() {

                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            if (promptText == null) {
                // A ViewStub can be inflated only once, so later calls just show the prompt again.
                vs_f_temp_prompt.inflate();
                promptText = rootView.findViewById(R.id.text_view);
                promptText.setText(context.getString(R.string.current_no_temple));
            } else {
                promptText.setVisibility(View.VISIBLE);
            }
        }
    }

}

/*
 * Base for the template pages: it shows a list of group tabs above a list of templates, keeps one
 * item list per group, and shows the selected group's items. A subclass must set templateNames
 * before initData runs, because buildSelectItems and initTemplateGroups both size their lists from
 * it. initData then builds the tabs and the template list, and setupTemplateList calls the
 * subclass's loadTemplates. Loaders pass parsed items to updateTemplates on the UI thread; it
 * refills that group and refreshes the visible list only when the group is the selected tab. Tab
 * clicks copy the chosen group into templates, and item clicks are passed on to TemplateActivity.
 */
package com.cytatra.Fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.cytatra.Activity.TemplateActivity;
import com.cytatra.Adapter.TemplateAdapter;
import com.cytatra.Adapter.TemplateSelectAdapter;
import com.cytatra.R;
import com.cytatra.Utils.AppUtils;
import com.cytatra.model.TemplateItem;
import com.cytatra.model.TemplateSelectItem;
import com.cytatra.service.CloudManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 模板的基类
 */
public abstract class TemplateFragment extends BaseFragment {
    /**
     * Set in onCreate by casting context, so attaching this fragment to any other kind of activity
     * fails there with a ClassCastException.
     */
    protected TemplateActivity templateActivity;
    protected CloudManager templateManager;

    /**
     * Index of the tab whose group is shown. It indexes both selectItems and templateGroups, and
     * buildSelectItems resets it to 0.
     */
    protected int selectedIndex;
    protected RecyclerView templateList;
    protected RecyclerView selectList;

    /**
     * One item list per tab, in the same order as templateNames; it stays null while templateNames
     * is null.
     */
    protected List<List<TemplateItem>> templateGroups;
    protected TemplateAdapter templateAdapter = null;
    /**
     * The list that templateAdapter displays. It holds a copy of the selected group, so a change
     * here needs the same change in templateGroups, as the delete handler in TemplateSaveFragment
     * does.
     */
    protected List<TemplateItem> templates = new ArrayList<>();

    protected TemplateSelectAdapter selectAdapter = null;
    protected List<TemplateSelectItem> selectItems = new ArrayList<>();
    /**
     * Set by subclasses before initData. While it is null, the tabs and groups are not built.
     */
    protected String[] templateNames = null;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        templateActivity = (TemplateActivity) context;
    }

    @Override
    protected void createView() {
        rootView = LayoutInflater.from(context).inflate(R.layout.temp_system_fragment, null, false);
    }

    @Override
    protected void findViews() {
        super.findViews();
        templateList = rootView.findViewById(R.id.rlv_template);
        selectList = rootView.findViewById(R.id.rv_f_temp_select);
    }

    @Override
    protected void initData() {
        super.initData();
        templateManager = CloudManager.getInstance(context);
        // The tabs are built first so that selectedIndex is already 0 when loadTemplates starts
        // and updateTemplates compares group indexes against it.
        setupSelectList();          //创建模板选择列表
        setupTemplateList();        //创建模板列表
    }

    protected void setupTemplateList() {
        initTemplateGroups();

        templateList.setLayoutManager(new LinearLayoutManager(context));
        // The adapter is given this same templates list, so refreshing the screen means changing
        // templates and then calling notifyDataSetChanged.
        templateList.setAdapter(templateAdapter = new TemplateAdapter(context, templates));

        // The groups must exist before loading starts, because load results are written into
        // templateGroups by index.
        loadTemplates();
    }

    protected void setupSelectList() {
        buildSelectItems();

        // 设置模板选择列表
        selectList.setLayoutManager(new LinearLayoutManager(context));
        selectList.setAdapter(selectAdapter = new TemplateSelectAdapter(context, selectItems));
    }

    protected void buildSelectItems() {
        // A null templateNames leaves selectItems and selectedIndex as they were.
        if (templateNames != null) {
            selectItems.clear();

            for (int i = 0; i < templateNames.length; i++) {
                TemplateSelectItem selectItem;
                // The first tab starts selected: for the names {"A","B"}, A is selected, B is not,
                // and selectedIndex is 0.
                if (i == 0) {
                    selectedIndex = i;
                    selectItem = new TemplateSelectItem(templateNames[i], true);
                } else {
                    selectItem = new TemplateSelectItem(templateNames[i], false);
                }
                selectItems.add(selectItem);
            }

        }
    }

    /**
     * Runs on the main thread because results can arrive from network callbacks. Only the selected
     * group is copied into the visible list; the others appear when their tab is selected.
     * groupIndex must be below templateGroups.size().
     */
    protected void updateTemplates(final List<TemplateItem> items, final int groupIndex) {
        AppUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                List<TemplateItem> group = templateGroups.get(groupIndex);
                // The group is cleared before it is filled, so a repeated load of the same group
                // replaces its items instead of appending to them.
                group.clear();
                group.addAll(items);

                if (groupIndex == selectedIndex) {
                    templates.clear();
                    templates.addAll(group);
                    templateAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    protected void parseTemplates(JSONArray templatesArray, int groupIndex, int templateType) throws JSONException {
        parseTemplates(templatesArray, groupIndex, templateType, true);
    }

    protected void parseTemplates(JSONArray templatesArray, int groupIndex, int templateType, boolean updateToast) throws JSONException {
        List<TemplateItem> items = new ArrayList<>();
        // getJSONObject, getString and getInt throw JSONException when a key is missing or has the
        // wrong type, so one bad entry stops the whole batch before the toast or any update.
        for (int i = 0; i < templatesArray.length(); i++) {
            JSONObject tempObj = templatesArray.getJSONObject(i);
            String templateName = tempObj.getString("templateName");
            int templateWidth = tempObj.getInt("templateWidth");
            int templateHeight = tempObj.getInt("templateHeight");
            String templateUrl = tempObj.getString("templateUrl");
            String templateImage = tempObj.getString("templateImage");

            TemplateItem item = new TemplateItem();
            item.setUrl(templateUrl);
            // The path is set to the same value as the url.
            item.setPath(templateUrl);
            item.setName(templateName);
            item.setWidth(templateWidth);
            item.setHeight(templateHeight);
            item.setImageBase64(templateImage);
            item.setType(templateType);

            items.add(item);
        }
        if (updateToast) {
            // The toast reports the number of entries received: a five-entry array shows
            // update_temp, then "5", then zhang.
            AppUtils.showToast(context, context.getString(R.string.update_temp) + templatesArray.length() + context.getString(R.string.zhang));
        }
        updateTemplates(items, groupIndex);
    }

    protected void initTemplateGroups() {
        if (templateNames != null) {
            // A fresh list replaces the earlier groups, which drops any items already loaded, so
            // callers reload after calling this.
            templateGroups = new ArrayList<>();
            for (int i = 0; i < templateNames.length; i++) {
                templateGroups.add(new ArrayList<TemplateItem>());
            }
        }
    }

    @Override
    protected void setListeners() {
        super.setListeners();
        selectAdapter.setOnSelectListener(new TemplateSelectAdapter.OnSelectListener() {
            @Override
            public void onSelect(View view, int position) {
                // The old tab is cleared before selectedIndex moves, then the new tab is marked.
                // For example, tapping position 2 while tab 0 is selected sets item 0 to false,
                // the index to 2, and item 2 to true.
                selectItems.get(selectedIndex).setSelected(false);
                selectedIndex = position;
                selectAdapter.notifyDataSetChanged();
                selectItems.get(selectedIndex).setSelected(true);

                // This shows a copy of the cached group, which stays empty until that group's load
                // has finished.
                templates.clear();
                templates.addAll(templateGroups.get(selectedIndex));
                templateAdapter.notifyDataSetChanged();
            }
        });

        templateAdapter.setOnTemplateListener(new TemplateAdapter.OnTemplateListener() {
            @Override
            public void onItemClick(int position, ImageView selectIcon) {
                // A tap and a long press both forward the same arguments to selectTemplate.
                templateActivity.selectTemplate(templates, position, selectIcon, templateAdapter);
            }

            @Override
            public void onItemDelete(int position, ImageView delView) {
                onTemplateDelete(position);
            }

            @Override
            public void onItemLongClick(int position, ImageView selectIcon) {
                templateActivity.selectTemplate(templates, position, selectIcon, templateAdapter);
            }
        });
    }

    /**
     * By default a delete request does nothing; subclasses that allow deletion override this.
     */
    protected void onTemplateDelete(final int position) {
    }

    /**
     * Called from setupTemplateList and again by subclasses when their groups change. Results must
     * go in through updateTemplates or parseTemplates so they land in the right group.
     */
    protected abstract void loadTemplates();
}

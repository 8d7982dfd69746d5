/*
 * Lets the user pick templates from three pages (system, user cloud, own) and reports the chosen
 * keys to a static TemplateSelectListener. Keys passed in the "key" extra seed DataCache, and
 * DataCache holds the selection from then on. selectTemplate makes sure a template's content is
 * loaded before toggleSelection flips it. Content comes from memory, then the AppSettings cache,
 * then a download. A selection is reported when the determine button is pressed or as soon as the
 * count of selected keys reaches maxSelect. The radio buttons and the ViewPager keep each other in
 * step through a fixed index order.
 */
package com.cytatra.Activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cytatra.Adapter.TemplateAdapter;
import com.cytatra.Adapter.ViewPagerEditAdapter;
import com.cytatra.Fragment.TemplateSaveFragment;
import com.cytatra.Fragment.TemplateSystemFragment;
import com.cytatra.Fragment.TemplateUserCloudFragment;
import com.cytatra.MyApplication;
import com.cytatra.R;
import com.cytatra.Utils.AppConfig;
import com.cytatra.Utils.ArrayUtil;
import com.cytatra.Utils.DataCache;
import com.cytatra.Utils.DialogUtils;
import com.cytatra.Utils.LocaleContextWrapper;
import com.cytatra.model.TemplateItem;
import com.cytatra.service.AppSettings;
import com.cytatra.service.CloudManager;
import com.cytatra.service.LoginManager;
import com.cytatra.service.PrintManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 模板界面
 */

public class TemplateActivity extends FragmentActivity {
    private Context context;
    private TextView determineButton;
    private TextView backButton;
    private ViewPager viewPager;
    private RadioButton systemRadio;
    private RadioButton ownRadio;
    private RadioButton cloudRadio;
    private RadioGroup templateGroup;

    /**
     * The selection limit, read from the "number" extra; toggleSelection reports the selection
     * automatically once DataCache holds this many keys.
     */
    public int getMaxSelect() {
        return maxSelect;
    }

    private int maxSelect = 1;


    /**
     * Only the keys parsed from the "key" extra at start; an empty list when no such extra was
     * given.
     */
    public List<String> getSelectedKeys() {
        return selectedKeys;
    }

    private List<String> selectedKeys = new ArrayList<>();

    /**
     * Static, so one listener is shared by every instance of this activity and must be set before
     * the screen is used. With none set, toggling changes only the icons and flags, not DataCache.
     */
    private static TemplateSelectListener selectListener;

    /**
     * Receives the activity and the current key list, either from the determine button or
     * automatically when the limit is reached.
     */
    public interface TemplateSelectListener {
        void onSelectionComplete(TemplateActivity activity, List<String> selectedKeys);
    }

    public static void setSelectListener(TemplateSelectListener selectListener) {
        TemplateActivity.selectListener = selectListener;
    }

    public static TemplateSelectListener getSelectListener() {
        return selectListener;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleContextWrapper.wrapWithLocale(newBase));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_template);
        context = this;
        // bindViews must run first, because initData and initListeners use the bound views.
        bindViews();
        initData();
        initListeners();
    }

    private void initListeners() {
        // Debug builds only: tapping the title sends a test print.
        if (AppConfig.DEBUG) {
            findViewById(R.id.tv_template_title).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PrintManager.getInstance(TemplateActivity.this).printTest();
                }
            });
        }
        determineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads DataCache rather than selectedKeys, because toggling updates only
                // DataCache. An empty selection, or no listener to hand it to, does nothing.
                List<String> selectKey = DataCache.getSelectedKeys();
                if (selectKey.size() > 0 && selectListener != null) {
                    selectListener.onSelectionComplete(TemplateActivity
                            .this, selectKey);
                }
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Page indices are system 0, cloud 1, own 2, matching the fragment order in initData;
        // false switches pages without the scroll animation.
        systemRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(0, false);
            }
        });
        cloudRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(1, false);
            }
        });
        ownRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(2, false);
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int position) {
                // Swiping checks the matching radio, so the group reflects the page whichever way
                // it was changed.
                if (position == 0) {
                    templateGroup.check(R.id.rb_template_system);
                } else if (position == 1) {
                    templateGroup.check(R.id.rb_template_user_cloud);
                } else if (position == 2) {
                    templateGroup.check(R.id.rb_template_own);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void initData() {
        Intent intent = getIntent();
        // With the default of 1, the first template selected is reported at once.
        maxSelect = intent.getIntExtra("number", 1);
        String key = intent.getStringExtra("key");
        if (key != null) {
            // Example: ",a,b" splits to ["", "a", "b"] and remove("") leaves ["a", "b"].
            // List.remove(Object) drops only the first empty entry, and String.split already
            // discards trailing empty strings.
            selectedKeys = ArrayUtil.toList(key.split(","));
            selectedKeys.remove("");
            // DataCache is replaced rather than merged with these keys. Without a "key" extra,
            // DataCache keeps whatever it held before.
            DataCache.getSelectedKeys().clear();
            DataCache.getSelectedKeys().addAll(selectedKeys);
        }

        // This order fixes the page indices that the radio listeners and onPageSelected rely on.
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(new TemplateSystemFragment());
        fragments.add(new TemplateUserCloudFragment());
        fragments.add(new TemplateSaveFragment());
        viewPager.setAdapter(new ViewPagerEditAdapter(getSupportFragmentManager(), fragments));
        // Signed-out users open on the cloud page, and its radio is checked here directly as well.
        if (!LoginManager.getInstance(context).isLoggedIn()) {
            viewPager.setCurrentItem(1);
            templateGroup.check(R.id.rb_template_user_cloud);
        }
    }

    private void bindViews() {
        determineButton = findViewById(R.id.tv_template_determine);
        backButton = findViewById(R.id.tv_blue_list_back);
        viewPager = findViewById(R.id.vp_template);
        systemRadio = findViewById(R.id.rb_template_system);
        ownRadio = findViewById(R.id.rb_template_own);
        cloudRadio = findViewById(R.id.rb_template_user_cloud);
        templateGroup = findViewById(R.id.rg_template);
    }

    /**
     * position must be valid for listItem. The item's content must be present before its selection
     * is toggled. When a download is needed, the toggle happens later in the callback rather than
     * before this method returns.
     */
    public void selectTemplate(List<TemplateItem> listItem, int position, final ImageView selectImage,
                               final TemplateAdapter adapter) {
        final TemplateItem item = listItem.get(position);
        boolean loaded = item.getContent() != null;
        if (!loaded) {
            //标记模板内容是否已经加载完
            final String path = AppConfig.TEMPLATE_URL + item.getFileName();
            // The cache key is the full template URL, the same key onSuccess writes, so a template
            // is downloaded at most once while the cache keeps it.
            final String content = AppSettings.getString(path, this);
            if (content == null) {
                //模板未下载，下载后再获取内容
                final Dialog dialog = DialogUtils.showLoadingDialog(this, getString(R.string.loading_template));
                CloudManager.getInstance(MyApplication.getInstance()).download(path, new CloudManager.CloudCallback() {
                    @Override
                    public void onSuccess(String templateContent) {
                        AppSettings.put(path, templateContent, TemplateActivity.this);
                        item.setContent(templateContent);
                        toggleSelection(selectImage, adapter, item);
                    }

                    @Override
                    public void onComplete() {
                        dialog.dismiss();
                    }
                });
                return;
            } else {
                item.setContent(content);

            }
        }
        toggleSelection(selectImage, adapter, item);

    }

    /**
     * Flips the item's selected flag and icon and records it as DataCache's current template. Keys
     * are added to or removed from DataCache only when a listener is set.
     */
    private void toggleSelection(ImageView selectImage, TemplateAdapter adapter, TemplateItem templateItem) {
        boolean isChecked = templateItem.isSelected();
        DataCache.setCurrentTemplate(templateItem);
        String key = templateItem.getKey();
        if (isChecked) {
            templateItem.setSelected(false);
            selectImage.setImageResource(R.mipmap.button_no_select);
            if (selectListener != null) {
                DataCache.removeKey(key);
            }
        } else {
            templateItem.setSelected(true);
            selectImage.setImageResource(R.mipmap.button_select);
            if (selectListener != null) {
                DataCache.addKey(key);
                // Example: with maxSelect 3 and two keys already held, a third selection makes the
                // size 3 ≥ 3. The listener then fires and the adapter refresh below is skipped.
                if (DataCache.getSelectedKeys().size() >= getMaxSelect()) {
                    selectListener.onSelectionComplete(this, DataCache.getSelectedKeys());
                    return;
                }

            }
        }
        // Redraws the list so every row shows its current selected state.
        adapter.notifyDataSetChanged();
    }
}

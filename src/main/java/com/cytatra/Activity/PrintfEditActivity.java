/*
 * Runs the label editor screen: a LabelView canvas, a toolbar, an inline text-entry panel and a
 * three-page ViewPager. The first two pages are LabelAndInsertFragment instances of label and
 * insert type, and the third shows the attribute fragment of the label or of the selected control.
 * onCreate binds the views, loads the label named by the launching Intent, builds the ToolItem
 * lists and pages, and then wires listeners so that LabelView events drive the toolbar, the input
 * panel and the attribute page. Results from other screens (photo, scan, OCR camera, voice,
 * template choice) return through onActivityResult and the photo callbacks, and each one becomes a
 * new control on the LabelView. Leaving the screen goes through finish, which offers to save
 * unsaved changes first.
 */
package com.cytatra.Activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.baidu.ocr.ui.camera.CameraActivity;
import com.cytatra.Activity.TakePhoto.MyTakePhotoFragmentActivity;
import com.cytatra.Adapter.ToolItemAdapter;
import com.cytatra.Adapter.ViewPagerEditAdapter;
import com.cytatra.Fragment.AttributeFragment;
import com.cytatra.Fragment.LabelAndInsertFragment;
import com.cytatra.R;
import com.cytatra.Utils.AppConfig;
import com.cytatra.Utils.AppUtils;
import com.cytatra.Utils.DataCache;
import com.cytatra.Utils.DialogUtils;
import com.cytatra.Utils.FileUtils;
import com.cytatra.Utils.LabelJsonUtil;
import com.cytatra.Utils.LocaleContextWrapper;
import com.cytatra.Utils.PermissionUtils;
import com.cytatra.View.LabelView.LabelView;
import com.cytatra.element.BarcodeElement;
import com.cytatra.element.BitmapElement;
import com.cytatra.element.DateElement;
import com.cytatra.element.FormElement;
import com.cytatra.element.LabelControl;
import com.cytatra.element.LineElement;
import com.cytatra.element.QrCodeElement;
import com.cytatra.element.RectangleElement;
import com.cytatra.element.TextControl;
import com.cytatra.model.ToolItem;
import com.cytatra.model.TemplateItem;
import com.cytatra.service.CloudManager;
import com.cytatra.service.LoginManager;
import com.cytatra.service.OcrManager;
import com.cytatra.service.PrintManager;
import com.yzq.zxinglibrary.android.CaptureActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Overrides the photo-result callbacks of MyTakePhotoFragmentActivity below, so that a picked
 * image is turned into a BitmapElement on the canvas.
 */
public class PrintfEditActivity extends MyTakePhotoFragmentActivity {
    private RadioGroup editRadioGroup;
    private ViewPager viewPager;
    /**
     * The editing canvas. Nearly every action here reads or changes the label through it, and its
     * getFragment supplies the page that fills pager position 2.
     */
    private LabelView labelView;
    private ViewPagerEditAdapter pagerAdapter;
    /**
     * Built by createFileItems. updateLockItem reaches the lock entry by position 5 (new, open,
     * save, save as and copy come before it), so inserting or reordering items ahead of it would
     * relabel a different item.
     */
    List<ToolItem> fileItems;

    private View rootView;
    private ImageView labelLeftView;
    private ImageView labelRightView;
    private ImageView multiSingleView;
    private ImageView textSmallView;
    private ImageView textBigView;
    private ImageView printView;
    private ImageView deleteView;
    private ImageView undoView;
    private ImageView redoView;
    private LinearLayout changeContentLayout;
    private TextView cancelView;
    private TextView determineView;
    private TextView backView;
    private EditText contentEdit;
    private RadioButton labelRadio;
    private RadioButton insertRadio;
    private RadioButton attRadio;
    /**
     * Element tools from createInsertItems, exposed through getInsertItems. Its length depends on
     * AppUtils.isAfterSaleEnabled.
     */
    private List<ToolItem> insertItems;
    /**
     * Pager pages in a fixed order: the label page at 0, the insert page at 1 and the label's
     * attribute fragment at 2. initListeners casts indexes 0 and 1 to LabelAndInsertFragment, and
     * onPageSelected maps the same positions to radios.
     */
    private List<Fragment> fragments;
    private Context context;
    private PrintManager printManager;
    /**
     * The mode-toggle entry of fileItems, kept so that updateModeButton and toggleMode can change
     * its icon and caption. It stays null until createFileItems assigns it during initData.
     */
    private ToolItem moreItem;
    /**
     * Request code for the voice screen. onActivityResult matches it and turns the returned
     * "result" extra into a TextControl.
     */
    private int voiceRequestCode = 101;
    /**
     * When false, saveAs skips the chooser and uses the first entry of CloudManager.FOLDERS.
     */
    private boolean showFolderChooser = true; // 显示文件夹选择
    /**
     * Set by the picture insert tool before the photo dialog opens. The photo callback passes the
     * decoded bitmap to it, or adds a BitmapElement itself when this is null. Nothing clears it
     * after use.
     */
    private BitmapCallback bitmapCallback;

    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The superclass receives the context returned by LocaleContextWrapper.wrapWithLocale, so
        // string and resource lookups made through this activity go through that wrapped context.
        super.attachBaseContext(LocaleContextWrapper.wrapWithLocale(newBase));
    }

    private String TAG = "printfEditActiiv";

    public LabelView getLabelView() {
        return labelView;
    }

    public View getRootView() {
        return rootView;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_print_edit);

        this.context = this;

        // Order matters. initData dereferences labelView, so the views must be bound first, and
        // initListeners casts the pages and attaches to them, so initData must have built them.
        bindViews();
        initData();
        initListeners();

        // Page 1 is the insert page. Passing false skips the scroll animation.
        viewPager.setCurrentItem(1, false);

        // The answer is handled in onRequestPermissionsResult when its request code is
        // PermissionUtils.REQUEST_CODE.
        PermissionUtils.requestPermissions(context);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Both the system back key and the back view end up here. The dialog's branches call
     * super.finish() directly; calling finish() again would re-check isNeedSave and could show the
     * dialog again. On confirm, the screen closes only once saveLabel reports back, so the save
     * finishes before the activity goes away.
     */
    @Override
    public void finish() {
        if (!labelView.isNeedSave()) {
            super.finish();
        } else {
            DialogUtils.showUnsavedDialog(context, new DialogUtils.DialogListener() {
                @Override
                public void onConfirm() {
                    // The activity stays open until saveLabel calls onSaved. If the save never
                    // reports back, the screen does not close.
                    labelView.saveLabel(new LabelView.CloseCallback() {
                        @Override
                        public void onSaved(String path) {
                            PrintfEditActivity.super.finish();
                        }
                    });
                }

                @Override
                public void onCancel() {
                    PrintfEditActivity.super.finish();
                }
            });
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case PermissionUtils.REQUEST_CODE:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED
                        && grantResults[2] == PackageManager.PERMISSION_GRANTED) {

                } else {
                    new AlertDialog.Builder(context)
                            .setMessage(getString(R.string.permissions_are_rejected))
                            .setPositiveButton(getString(R.string.to_set_up), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = AppUtils.getAppSettingsIntent(context);
                                    startActivity(intent);
                                    dialog.dismiss();
                                }
                            })
                            .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).setTitle(getString(R.string.prompt)).show();
                }
                break;
        }
    }

    /**
     * Only the delete button depends on the selection, so refreshing the toolbar comes down to
     * updating its enabled state and tint.
     */
    private void refreshToolbar() {
        updateDeleteState();
    }

    /**
     * Unlike toggleMode, this copies LabelView's current mode onto the toolbar button and moreItem
     * without changing the mode. A mode that is neither single nor multi leaves both as they are.
     */
    private void updateModeButton() {
        int mode = labelView.getMode();
        if (mode == LabelView.MODE_SINGLE_SELECT){
            multiSingleView.setImageResource(R.mipmap.toolbtn_single);
            moreItem.setIcon(decodeResource(R.mipmap.toolact_single));
            moreItem.setText(getString(R.string.single));
        }else if (mode == LabelView.MODE_MULTI_SELECT){
            multiSingleView.setImageResource(R.mipmap.toolbtn_multiple);
            moreItem.setIcon(decodeResource(R.mipmap.toolact_multiple));
            moreItem.setText(getString(R.string.more));
        }
        // labelFragment must be non-null here, which is why initData creates it before initToolbar
        // calls this method.
        labelFragment.refresh();
    }

    /**
     * This flips between the two modes and updates both the toolbar button and moreItem.
     * labelFragment is refreshed even when the mode was neither value.
     */
    private void toggleMode() {
        int mode = labelView.getMode();
        if (mode == LabelView.MODE_MULTI_SELECT){
            multiSingleView.setImageResource(R.mipmap.toolbtn_single);
            labelView.setMode(LabelView.MODE_SINGLE_SELECT);
            moreItem.setIcon(decodeResource(R.mipmap.toolact_single));
            moreItem.setText(getString(R.string.single));
            AppUtils.showToast(context,getString(R.string.current_single));
        }else if (mode == LabelView.MODE_SINGLE_SELECT){
            multiSingleView.setImageResource(R.mipmap.toolbtn_multiple);
            labelView.setMode(LabelView.MODE_MULTI_SELECT);
            moreItem.setIcon(decodeResource(R.mipmap.toolact_multiple));
            moreItem.setText(getString(R.string.more));
            AppUtils.showToast(context,getString(R.string.current_more));
        }
        labelFragment.refresh();
    }

    @SuppressLint("ResourceAsColor")
    private void updateDeleteState() {
        if (labelView.hasCurrentControl()) {
            deleteView.setEnabled(true);
            Drawable drawable = getResources().getDrawable(R.mipmap.toolbtn_delete);
            drawable.clearColorFilter();
            deleteView.setImageDrawable(drawable);
        } else {
            deleteView.setEnabled(false);
            Drawable drawable = getResources().getDrawable(R.mipmap.toolbtn_delete);
            drawable.setColorFilter(getResources().getColor(R.color.edit_no_select), PorterDuff.Mode.MULTIPLY);
            deleteView.setImageDrawable(drawable);
        }
    }

    @SuppressLint("ResourceAsColor")
    private void updateUndoState(boolean enable) {
        if (enable) {
            undoView.setEnabled(true);
            Drawable drawable = getResources().getDrawable(R.mipmap.toolbtn_undo);
            drawable.clearColorFilter();
            undoView.setImageDrawable(drawable);
        } else {
            undoView.setEnabled(false);
            Drawable drawable = getResources().getDrawable(R.mipmap.toolbtn_undo);
            drawable.setColorFilter(getResources().getColor(R.color.edit_no_select), PorterDuff.Mode.MULTIPLY);
            undoView.setImageDrawable(drawable);
        }
    }


    /**
     * Clearing textInputCallback first means that text typed after the panel closes reaches no
     * caller-supplied callback. Called by the cancel and confirm buttons, by LabelView's
     * close-input event and by both focus callbacks.
     */
    public void hideInputPanel() {
        textInputCallback = null;
        changeContentLayout.setVisibility(View.GONE);
        AppUtils.hideKeyboard(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        loadFromIntent();
    }

    /**
     * Receives each handled edit of the panel text. It is null when the panel was opened without a
     * callback or has been hidden.
     */
    private TextInputCallback textInputCallback;

    /**
     * handleTextChange is set false before setText, so the TextWatcher skips the change that
     * filling in the text causes. A control whose text equals the please_input string opens with
     * an empty field. A current control must exist, because getCurrentControl is used without a
     * null check.
     */
    public void showTextInput(TextInputCallback callback) {
        handleTextChange = false;
        textInputCallback = callback;
        String text = labelView.getCurrentControl().getText();
        if (text.equals(context.getString(R.string.please_input))) {
            contentEdit.setText("");
        } else {
            contentEdit.setText(text);
        }
        changeContentLayout.setVisibility(View.VISIBLE);
    }

    /**
     * The attribute page shows the selected control's fragment, or the label's own fragment when
     * nothing is selected. A null fragment leaves the page as it was.
     */
    private void updateControlFragment() {
        Fragment fragment;
        LabelControl control = labelView.getCurrentControl();
        if (control != null) {
            fragment = control.getFragment();
        } else {
            fragment = labelView.getFragment();
        }

        if (fragment != null) {
            pagerAdapter.setCurrentFragment(fragment);
        }
    }

    /**
     * Expects initData to have filled fragments, since the label and insert pages are read from
     * indexes 0 and 1.
     */
    private void initListeners() {
        undoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                labelView.undo();
            }
        });

        redoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                labelView.redo();
            }
        });

        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Cancel and confirm behave the same way. Text is pushed to the control as it is typed, so
        // closing the panel either way keeps whatever was entered.
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideInputPanel();
            }
        });

        determineView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideInputPanel();
            }
        });

        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // skip the change caused by filling in the current text when the panel opens
                if (!handleTextChange) {
                    // Re-arms the watcher, so the next change, made by the user, is handled.
                    handleTextChange = true;
                } else {
                    // The trimmed text goes to the callback even when it is empty, but empty text
                    // is never written to the control. For example, clearing the field or typing
                    // only spaces leaves the control's previous content in place.
                    String text = contentEdit.getText().toString().trim();
                    if (textInputCallback != null) {
                        textInputCallback.onTextInput(text);
                    }
                    if (!text.equals("")) {
                        LabelControl control = labelView.getCurrentControl();
                        if (control != null) {
                            control.changContent(text);
                        }
                    }
                }
            }
        });

        multiSingleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleMode();
            }
        });

        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                labelView.deleteCurrentControl();
            }
        });

        initLabelViewListeners();

        // Index 0 is the TYPE_LABEL fragment added first in initData. The clicked position is
        // resolved against that fragment's own item list, and the item's onClick override runs.
        final LabelAndInsertFragment labelPage = (LabelAndInsertFragment) fragments.get(0);
        labelPage.setOnLabelSelectListener(new LabelAndInsertFragment.OnLabelSelectListener() {
            @Override
            public void onLabelSelected(int position, ToolItemAdapter adapter) {
                ToolItem item = labelPage.getItems().get(position);
                item.onClick();
            }
        });

        // Index 1 is the TYPE_INSERT fragment. Clicks dispatch the same way as on the label page.
        final LabelAndInsertFragment insertPage = (LabelAndInsertFragment) fragments.get(1);
        insertPage.setOnLabelSelectListener(new LabelAndInsertFragment.OnLabelSelectListener() {
            @Override
            public void onLabelSelected(int position, ToolItemAdapter adapter) {
                ToolItem item = insertPage.getItems().get(position);
                item.onClick();
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (position == 0) {
                    editRadioGroup.check(R.id.rb_edit_label);
                } else if (position == 1) {
                    editRadioGroup.check(R.id.rb_edit_insert);
                } else if (position == 2) {
                    editRadioGroup.check(R.id.rb_edit_att);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // The radios and the page listener mirror each other: a radio tap moves the pager, and a
        // page change checks the matching radio.
        labelRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(0, false);
            }
        });
        insertRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(1, false);
            }
        });
        attRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(2, false);
            }
        });

        printView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                printLabel();
            }
        });

        // One listener serves both arrows and tells them apart by view id.
        LabelSwitchListener listener = new LabelSwitchListener();
        labelLeftView.setOnClickListener(listener);
        labelRightView.setOnClickListener(listener);
    }

    /**
     * 按钮监听事件
     */
    class LabelSwitchListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The arrows move LabelView's serialize step back or forward, and invalidate forces a
            // redraw so the canvas reflects the new step.
            switch (v.getId()) {
                case R.id.iv_print_edit_label_left:
                    labelView.lastSerializeStep();
                    labelView.invalidate();
                    break;
                case R.id.iv_print_edit_label_right:
                    labelView.nextSerializeStep();
                    labelView.invalidate();
                    break;
            }
        }
    }

    /**
     * LabelView reports its state changes through these listeners, and each one updates widgets
     * owned by this activity.
     */
    private void initLabelViewListeners() {
        labelView.setUndoLister(new LabelView.UndoListener() {
            @Override
            public void onUndoStateChanged(boolean canUndo) {
                updateUndoState(canUndo);
            }
        });

        labelView.setExcelDataChangLister(new LabelView.ExcelDataChangeListener() {
            @Override
            public void onCurrentExcelChanged(int number) {
                // -1 hides both arrows and sets the sheet name to the "no" string. Any other
                // number shows the arrows and passes null as the sheet name. Both branches cast
                // LabelView's fragment to AttributeFragment, so that fragment must be of that
                // type.
                if (number == -1) {
                    labelLeftView.setVisibility(View.GONE);
                    labelRightView.setVisibility(View.GONE);
                    ((AttributeFragment) labelView.getFragment()).setSheetNameText(context.getString(R.string.no));
                } else {
                    labelLeftView.setVisibility(View.VISIBLE);
                    labelRightView.setVisibility(View.VISIBLE);
                    ((AttributeFragment) labelView.getFragment()).setSheetNameText(null);
                }
            }
        });

        labelView.setCloseInputLister(new LabelView.CloseInputListener() {
            @Override
            public void onCloseInput() {
                hideInputPanel();
            }
        });

        labelView.setHasMoveLabelPermissionsLister(new LabelControl.MoveLabelPermissionListener() {
            @Override
            public void onMovePermissionChanged(boolean permissions) {
                updateLockItem(permissions);
            }
        });

        // Opens the panel without a callback, so edits reach only the current control.
        labelView.setOnDoubleClickView(new LabelView.DoubleClickListener() {
            @Override
            public void onDoubleClick(LabelView view) {
                showTextInput(null);
            }
        });

        labelView.setFocusChangLister(new LabelView.FocusChangeListener() {
            @Override
            public void onSingleModeFocus() {
                hideInputPanel();
                refreshToolbar();
                updateControlFragment();
            }

            @Override
            public void onMultiModeFocus() {
                hideInputPanel();
                refreshToolbar();
                updateControlFragment();
            }

            @Override
            public void onDefaultModeFocus() {
            }

            @Override
            public void onControlSelected(@Nullable LabelControl control) {
                // A null selection leaves the lock item unchanged.
                if (control != null) {
                    updateLockItem(control.isHasMoveLabelPermissions());
                }
            }
        });
    }

    /**
     * Shared by the toolbar print button and the print file item. PrintManager receives the
     * canvas, the root view and this activity.
     */
    private void printLabel() {
        printManager.print(labelView, rootView, this);
    }

    /**
     * This returns null when the resource cannot be decoded, and callers pass that on to
     * ToolItem unchanged.
     */
    private Bitmap decodeResource(int id) {
        // Catching the exception means a failed decode yields null instead of aborting the list
        // being built.
        Bitmap bmp = null;
        try {
            bmp = BitmapFactory.decodeResource(getResources(), id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bmp;
    }

    /**
     * true shows the lock icon and caption, and false the unlock pair, on item 5 of fileItems. The
     * label page's adapter is then notified so the list redraws with the new entry.
     */
    private void updateLockItem(boolean locked) {
        if (locked) {
            ToolItem item = fileItems.get(5);
            item.setIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.toolact_lock));
            item.setText(getString(R.string.lock));
        } else {
            ToolItem item = fileItems.get(5);
            item.setIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.toolact_unlock));
            item.setText(getString(R.string.un_lock));
        }
        labelFragment.getAdapter().notifyDataSetChanged();
    }


    /**
     * false means the next TextWatcher call comes from the setText in showTextInput and must be
     * skipped. The watcher sets it back to true.
     */
    private boolean handleTextChange = true;
    /**
     * The label page. It is kept as a field because updateModeButton, toggleMode and
     * updateLockItem refresh it or its adapter.
     */
    private LabelAndInsertFragment labelFragment = null;

    /**
     * The order matters. labelView must already be bound by bindViews. fileItems, and with it
     * moreItem, and labelFragment must both exist before initToolbar, which calls
     * updateModeButton. The fragment order here (label, insert, attribute) is the page order that
     * initListeners and onPageSelected rely on.
     */
    private void initData() {
        // Starts undo disabled. LabelView's UndoListener enables it later.
        updateUndoState(false);

        loadFromIntent();

        printManager = PrintManager.getInstance(context);

        fragments = new ArrayList<>();

        fileItems = createFileItems();

        labelFragment = new LabelAndInsertFragment();
        Bundle bundle = new Bundle();
        // The "type" argument makes this fragment the label page. The insert page below gets
        // TYPE_INSERT.
        bundle.putInt("type", LabelAndInsertFragment.TYPE_LABEL);
        labelFragment.setArguments(bundle);
        fragments.add(labelFragment);
        insertItems = createInsertItems();

        LabelAndInsertFragment insertFragment = new LabelAndInsertFragment();
        Bundle insertBundle = new Bundle();
        insertBundle.putInt("type", LabelAndInsertFragment.TYPE_INSERT);
        insertFragment.setArguments(insertBundle);
        fragments.add(insertFragment);
        // 属性
        fragments.add(labelView.getFragment());

        // The adapter gets the three pages in list order. updateControlFragment later swaps the
        // attribute page through setCurrentFragment.
        pagerAdapter = new ViewPagerEditAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);

        initToolbar();
    }

    /**
     * Sources are tried in this order: "isGetStorage", then "filePath", then a cached template
     * looked up by "key". If a template is found but its content is null, nothing is loaded and the
     * current label stays. If no template is found, a new label is created.
     */
    private void loadFromIntent() {
        Intent intent = getIntent();
        boolean isGetStorage = intent.getBooleanExtra("isGetStorage", false);
        if (!isGetStorage) {
            String path = intent.getStringExtra("filePath");
            if (path != null) {
                labelView.loadLabelFile(new File(path));
            } else {
                String key = intent.getStringExtra("key");
                TemplateItem template = DataCache.getTemplate(key);
                if (template != null) {
                    // The path of a system or cloud template is its URL; every picked template
                    // carries its label JSON as content.
                    String labelJson = template.getContent();
                    if (labelJson != null) {
                        labelView.loadLabelJson(labelJson);

                    }
                } else {
                    labelView.reset();
                }
            }
        } else {
            // isGetStorage takes priority over any filePath or key extras in the same Intent.
            labelView.getStorageLabelDefault();
        }
    }

    /**
     * Syncs the delete button and the mode controls with the label just loaded.
     */
    private void initToolbar() {
        updateDeleteState();
        updateModeButton();
    }

    @NonNull
    private List<ToolItem> createInsertItems() {
        List<ToolItem> items = new ArrayList<>();
        items.add(new ToolItem(decodeResource(R.mipmap.toolact_text), getString(R.string.text)) {
            @Override
            public void onClick() {
                labelView.addControl(new TextControl(labelView, context));
            }
        });
        items.add(new ToolItem(decodeResource(R.mipmap.toolact_barcode), getString(R.string.qc_code)) {
            @Override
            public void onClick() {
                labelView.addControl(new BarcodeElement(labelView, context));
            }
        });
        items.add(new ToolItem(decodeResource(R.mipmap.toolact_qrcode), getString(R.string.qr_code)) {
            @Override
            public void onClick() {
                labelView.addControl(new QrCodeElement(labelView, context));
            }
        });
        items.add(new ToolItem(decodeResource(R.mipmap.toolact_image), getString(R.string.picture)) {
            @Override
            public void onClick() {
                // The callback is stored before the dialog opens. The photo-result override later
                // passes the decoded bitmap to it.
                setBitmapCallback(new BitmapCallback() {
                    @Override
                    public void onBitmapReady(Bitmap bitmap) {
                        labelView.addControl(new BitmapElement(labelView, context, bitmap));
                    }
                });
                showPictureDialog();
            }
        });
        items.add(new ToolItem(decodeResource(R.mipmap.setting_logo), "Logo") {
            @Override
            public void onClick() {
                AppUtils.showToast(context, getString(R.string.coming_soon));
            }
        });
        items.add(new ToolItem(decodeResource(R.mipmap.toolact_line), getString(R.string.link)) {
            @Override
            public void onClick() {
                labelView.addControl(new LineElement(labelView, context));
            }
        });
        items.add(new ToolItem(decodeResource(R.mipmap.toolact_rectangle), getString(R.string.rectangle)) {
            @Override
            public void onClick() {
                labelView.addControl(new RectangleElement(labelView, context));
            }
        });
        items.add(new ToolItem(decodeResource(R.mipmap.toolact_table), getString(R.string.table)) {
            @Override
            public void onClick() {
                labelView.addControl(new FormElement(labelView, context));
            }
        });
        items.add(new ToolItem(decodeResource(R.mipmap.toolact_print), getString(R.string.data)) {
            @Override
            public void onClick() {
                labelView.addControl(new DateElement(labelView, context));
            }
        });

        items.add(new ToolItem(decodeResource(R.drawable.toolact_scan), getString(R.string.scan)) {
            @Override
            public void onClick() {
                // Without camera permission, only a toast is shown. With it, the scan result
                // returns to onActivityResult under AppConfig.REQUEST_CODE_SCAN.
                if (PermissionUtils.hasCameraPermission(context)) {
                    Intent intent = new Intent(context, CaptureActivity.class);
                    startActivityForResult(intent, AppConfig.REQUEST_CODE_SCAN);
                } else {
                    AppUtils.showToast(context, context.getString(R.string.no_scan_permission));
                }
            }
        });
        if (AppUtils.isAfterSaleEnabled()) {
            items.add(new ToolItem(decodeResource(R.drawable.technical_after_sale), context.getString(R.string.technical_after_sale)) {
                @Override
                public void onClick() {
                    // ACTION_DIAL opens the dialer with the fixed number filled in and leaves
                    // placing the call to the user.
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    Uri data = Uri.parse("tel:5550100");
                    intent.setData(data);
                    startActivity(intent);
                }
            });
        }
        return items;
    }

    /**
     * Receives a bitmap decoded from a picked photo. The bitmap can be null, because
     * BitmapFactory.decodeFile returns null when the file cannot be decoded.
     */
    public interface BitmapCallback {
        void onBitmapReady(Bitmap bitmap);
    }

    @Override
    public void a(com.jph.takephoto.b.j result) {
        try {
            String path = result.b().getCompressPath();
            if (path == null) {
                path = result.b().getOriginalPath();
            }
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            if (bitmapCallback != null) {
                bitmapCallback.onBitmapReady(bitmap);
            } else {
                labelView.addControl(new BitmapElement(labelView, context, bitmap));
            }
        } catch (Exception e) {
            AppUtils.showToast(context, getString(R.string.data_error));
            e.printStackTrace();
        }
    }

    @Override
    public void a(com.jph.takephoto.b.j result, String msg) {
        super.a(result, msg);
    }

    @Override
    public void a_() {
        super.a_();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == voiceRequestCode && resultCode == Activity.RESULT_OK) {
            String text = data.getStringExtra("result");
            labelView.addControl(new TextControl(labelView, context, text));
        } else if (requestCode == AppConfig.REQUEST_CODE_SCAN && resultCode == RESULT_OK) {
            if (data != null) {
                String content = data.getStringExtra("codedContent");
                // A missing coded_type defaults to 10001, which adds a QrCodeElement. 10002 adds a
                // BarcodeElement, and any other value adds nothing.
                int type = data.getIntExtra("coded_type", 10001);
                if (type == 10002) {
                    labelView.addControl(new BarcodeElement(labelView, context, content));
                } else if (type == 10001) {
                    labelView.addControl(new QrCodeElement(labelView, context, content));
                }

            }
        } else if (requestCode == 106 && resultCode == RESULT_OK) {
            // The loading dialog is dismissed first thing in the callback, so it closes even when
            // parsing then fails.
            final Dialog progressDialog = DialogUtils.showLoadingDialog(this, context.getString(R.string.parsed_picture));
            // 解析
            OcrManager.getInstance(context).recognize(FileUtils.getTempImageFile(getApplicationContext()).getAbsolutePath(), new OcrManager.OcrCallback() {
                @Override
                public void onResult(String result) {
                    progressDialog.dismiss();
                    // 解析
                    try {
                        // Entries of words_result are joined with newlines, with none after the
                        // last one. For example, two entries with words "A" and "B" give "A\nB" in
                        // a single TextControl. A parse error is only logged, so no control is
                        // added.
                        JSONObject jsonObject = new JSONObject(result);
                        JSONArray jsonArray = jsonObject.getJSONArray("words_result");
                        StringBuilder stringBuilder = new StringBuilder();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject wordsEntry = jsonArray.getJSONObject(i);
                            stringBuilder.append(wordsEntry.getString("words"));
                            if (i != jsonArray.length() - 1) {
                                stringBuilder.append("\n");
                            }
                        }
                        labelView.addControl(new TextControl(labelView, context, stringBuilder.toString()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            // Every control's fragment sees the result. The call on the label's fragment is
            // wrapped, so a failure there is only logged.
            for (LabelControl control : labelView.getControls()) {
                control.getFragment().onActivityResult(requestCode, resultCode, data);
            }
            try {
                labelView.getFragment().onActivityResult(requestCode, resultCode, data); // 属性
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    /**
     * Offers three choices: crop, no crop or cancel. Crop points k() at a new timestamped .jpg
     * file in a temp folder on external storage, with the options from createCropOptions. No crop
     * first passes compression settings to k() when AppConfig.compressEnabled is true.
     */
    public void showPictureDialog() {
        new AlertDialog.Builder(context).setMessage(getString(R.string.edit_the_picture))
                .setPositiveButton(getString(R.string.to_cut), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 裁剪
                        File file = new File(Environment.getExternalStorageDirectory(), "/temp/" + System.currentTimeMillis() + ".jpg");
                        // Creates the temp directory, and any missing parents, before the file URI
                        // is built.
                        if (!file.getParentFile().exists()) file.getParentFile().mkdirs();
                        Uri imageUri = Uri.fromFile(file);
                        k().a(imageUri, createCropOptions());
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(getString(R.string.do_not_cut), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // no cut
                        if (AppConfig.compressEnabled) {
                            com.jph.takephoto.a.a_2.a_3 builder = new com.jph.takephoto.a.a_2.a_3();
                            builder.a(50 * 1024);
                            builder.b(800);
                            k().a(builder.a(), true);
                        }
                        k().a();
                        dialog.dismiss();
                    }
                })
                .setNeutralButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setTitle(getString(R.string.prompt)).show();
    }

    @NonNull
    private List<ToolItem> createFileItems() {
        List<ToolItem> items = new ArrayList<>();
        items.add(new ToolItem(decodeResource(R.mipmap.toolact_new), getString(R.string.newly_build)) {
            @Override
            public void onClick() {
                confirmNewDocument();
            }
        });
        items.add(new ToolItem(decodeResource(R.mipmap.toolact_open), getString(R.string.open)) {
            @Override
            public void onClick() {
                // Registers a static listener on TemplateActivity before starting it. On
                // selection, the first chosen key reopens this editor through startWithKey, then
                // the listener and DataCache are cleared and the template screen closes itself.
                // chooseList must hold at least one key.
                TemplateActivity.setSelectListener(new TemplateActivity.TemplateSelectListener() {
                    @Override
                    public void onSelectionComplete(TemplateActivity activity, List<String> chooseList) {
                        String key = chooseList.get(0);
                        PrintfEditActivity.startWithKey(PrintfEditActivity.this, key);
                        TemplateActivity.setSelectListener(null);
                        DataCache.getInstance().clear();
                        activity.finish();
                    }
                });

                Intent in = new Intent(context, TemplateActivity.class);
                startActivity(in);
            }
        });
        items.add(new ToolItem(decodeResource(R.mipmap.toolact_save), getString(R.string.save)) {
            @Override
            public void onClick() {
                // Saves without a callback, unlike finish and confirmNewDocument, which wait for
                // onSaved.
                labelView.saveLabel();
            }
        });
        items.add(new ToolItem(decodeResource(R.mipmap.toolact_saveas), getString(R.string.as_save)) {
            @Override
            public void onClick() {
                saveAs();
            }
        });
        items.add(new ToolItem(decodeResource(R.mipmap.toolact_copy), getString(R.string.copy)) {
            @Override
            public void onClick() {
                labelView.duplicateSelected();
            }
        });
        items.add(new ToolItem(decodeResource(R.mipmap.toolact_lock), getString(R.string.lock)) {
            @Override
            public void onClick() {
                // The icon and caption are not changed here. updateLockItem changes them when
                // LabelView calls the MoveLabelPermissionListener or the focus listener reports a
                // selection.
                labelView.syncMovePermission();
            }
        });
        items.add(new ToolItem(decodeResource(R.mipmap.toolact_print), getString(R.string.printf)) {
            @Override
            public void onClick() {
                printLabel();
            }
        });
        items.add(new ToolItem(decodeResource(R.mipmap.toolact_upload), getString(R.string.upload)) {
            @Override
            public void onClick() {
                uploadToCloud();
            }
        });
        // The assignment keeps a reference for updateModeButton and toggleMode.
        items.add(moreItem = new ToolItem(decodeResource(R.mipmap.toolact_multiple), getString(R.string.more)) {
            @Override
            public void onClick() {
                toggleMode();
            }
        });

        items.add(new ToolItem(decodeResource(R.mipmap.toolact_distinguish), getString(R.string.distinguish)) {
            @Override
            public void onClick() {
                // This local array shadows the outer item list inside the handler. Position 0
                // starts the OCR camera with request code 106, but only when OcrManager reports a
                // ready token. Position 1 starts the voice screen with voiceRequestCode.
                String[] items = new String[] { context.getString(R.string.image_recognize), context.getString(R.string.voice_recognize) };
                DialogUtils.showListDialog(PrintfEditActivity.this, items, "", new DialogUtils.ItemSelectListener() {
                    @Override
                    public void onItemSelected(int position) {
                        if (position == 0) {
                            if (OcrManager.getInstance(context).isTokenReady()){
                                Intent in = new Intent(context, CameraActivity.class);
                                in.putExtra("outputFilePath", FileUtils.getTempImageFile(getApplication()).getAbsolutePath());
                                in.putExtra("contentType", "general");
                                startActivityForResult(in, 106);
                            } else {
                                AppUtils.showToast(context, context.getString(R.string.no_token));
                            }

                        }else if(position ==1){
                            Intent in = new Intent(context, VoiceRecogningActivity.class);
                            startActivityForResult(in, voiceRequestCode);
                        }
                    }
                });
            }
        });
        return items;
    }

    /**
     * Upload requires a saved file: a label with unsaved changes or no path gets the please_save
     * toast. After that the user must be logged in with a normal account. The category keys from
     * the cached cloud data are then listed, and a null key array shows data_error instead.
     */
    private void uploadToCloud() {
        if (labelView.isNeedSave() || labelView.getPath() == null) {
            AppUtils.showToast(context, context.getString(R.string.please_save));
        } else {
            if (!LoginManager.getInstance(context).isLoggedIn()) {
                AppUtils.showToast(context, context.getString(R.string.please_login));
            } else if (!LoginManager.getInstance(context).isNormalAccount()) {
                AppUtils.showToast(context, context.getString(R.string.no_permission));
            } else {
                final String cloudData = CloudManager.getInstance(context).getCloudData();
                final String[] keys = LabelJsonUtil.extractKeys(cloudData);
                if (keys == null) {
                    AppUtils.showToast(context, context.getString(R.string.data_error));
                } else {
                    // show dialog
                    DialogUtils.showListDialog(this, keys, getString(R.string.please_select_cloud_catalog), new DialogUtils.ItemSelectListener() {
                        @Override
                        public void onItemSelected(int i) {
                            final Dialog dialog = DialogUtils.showLoadingDialog(PrintfEditActivity.this, getString(R.string.uploading));
                            try {
                                String key = keys[i];
                                // The chosen key's array inside the cached data gets -1000
                                // appended, and the whole updated array is uploaded. Only the
                                // first object that holds the key is changed. If no object holds
                                // it, the loop ends without calling uploadArray.
                                JSONArray array = new JSONArray(cloudData);
                                for (int j = 0; j < array.length(); j++) {
                                    JSONObject categoryObject = array.getJSONObject(j);
                                    if (categoryObject.has(key)) {
                                        JSONArray jsonArray = categoryObject.getJSONArray(key);
                                        jsonArray.put(-1000);
                                        categoryObject.put(key, jsonArray);
                                        array.put(j, categoryObject);
                                        // upload
                                        uploadArray(dialog, array);
                                        break;
                                    }
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                dialog.dismiss();
                            }
                        }
                    });
                }
            }
        }
    }

    private void uploadArray(final Dialog dialog, JSONArray array) {
        // Sends the label's file path with the serialized category array. uploadToCloud has
        // already checked that the path is non-null. On code 200, the returned content replaces
        // the cached cloud data that later uploads start from.
        CloudManager.getInstance(context).uploadData(labelView.getPath(), array.toString(), new CloudManager.CloudCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    if (AppConfig.DEBUG){
                        // The raw response is logged under the tag "update" only when
                        // AppConfig.DEBUG is true.
                        Log.e("update",response);
                    }
                    // Code 200 stores the returned "content" and shows success. Any other code
                    // shows the server's "msg". A reply without "code", or JSON that fails to
                    // parse, falls through to the failure toast. The dialog is closed in onComplete,
                    // not here.
                    JSONObject json = new JSONObject(response);
                    if (json.has("code")) {
                        int code = json.getInt("code");
                        if (code == 200) {
                            String content = json.getString("content");
                            if (content != null) {
                                CloudManager.getInstance(context).saveCloudData(content);
                            }
                            AppUtils.showToast(context, getString(R.string.update_success));
                            return;
                        } else {
                            String msg = json.getString("msg");
                            AppUtils.showToast(context, msg);
                            return;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                AppUtils.showToast(context, getString(R.string.update_fail));
            }

            @Override
            public void onComplete() {
                dialog.dismiss();
            }
        });
    }

    private void saveAs() {
        // The choice only selects the folder. Naming and saving are left to
        // LabelView.showRenameDialog, which also gets rootView.
        if (showFolderChooser) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(getString(R.string.please_select_folder));
            builder.setItems(CloudManager.FOLDER_NAMES, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // FOLDER_NAMES and FOLDERS are read by the same index, so the two arrays
                    // must stay parallel. The path always ends with "/".
                    labelView.showRenameDialog(rootView, AppConfig.templateDir + CloudManager.FOLDERS[which] + "/");
                }
            });
            builder.show();
        } else {
            // 默认保存到第一个文件夹
            labelView.showRenameDialog(rootView, AppConfig.templateDir + CloudManager.FOLDERS[0] + "/");
        }
    }

    private void confirmNewDocument() {
        new AlertDialog.Builder(context).setMessage(getString(R.string.do_you_need_to_keep_it))
                .setPositiveButton(getString(R.string.save), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The label is discarded only once the save has read it. The neutral
                        // button keeps the label as it is.
                        labelView.saveLabel(new LabelView.CloseCallback() {
                            @Override
                            public void onSaved(String path) {
                                labelView.reset();
                            }
                        });
                        // The dialog is dismissed straight away, while the reset waits for
                        // onSaved.
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(getString(R.string.no_save), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Discards the current label without saving it.
                        labelView.reset();
                        dialog.dismiss();
                    }
                })
                .setNeutralButton(getString(R.string.again_reflection), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setTitle(getString(R.string.prompt))
                .show();
    }

    /**
     * Supplies the options for the crop branch of showPictureDialog. The builder's only setting is
     * false.
     */
    private com.jph.takephoto.b.a_2 createCropOptions() {
        com.jph.takephoto.b.a_2.a_3 builder = new com.jph.takephoto.b.a_2.a_3();
        builder.a(false);
        return builder.a();
    }

    /**
     * Must run right after setContentView, since initData, initListeners and the listeners
     * dereference these fields without null checks.
     */
    private void bindViews() {
        labelLeftView = findViewById(R.id.iv_print_edit_label_left);
        labelRightView = findViewById(R.id.iv_print_edit_label_right);
        multiSingleView = findViewById(R.id.iv_edit_multiple_and_single);
        textSmallView = findViewById(R.id.iv_edit_text_small);
        textBigView = findViewById(R.id.iv_edit_text_big);
        printView = findViewById(R.id.iv_edit_print);
        deleteView = findViewById(R.id.iv_edit_delete);
        viewPager = findViewById(R.id.vp_print_content);
        editRadioGroup = findViewById(R.id.rg_edit);
        labelRadio = findViewById(R.id.rb_edit_label);
        insertRadio = findViewById(R.id.rb_edit_insert);
        attRadio = findViewById(R.id.rb_edit_att);

        labelView = findViewById(R.id.label_view);

        rootView = findViewById(R.id.root);

        changeContentLayout = findViewById(R.id.ll_print_chang_content);
        cancelView = findViewById(R.id.tv_print_cancel);
        determineView = findViewById(R.id.tv_print_determine);
        contentEdit = findViewById(R.id.et_print_content);

        backView = findViewById(R.id.tv_edit_back);
        undoView = findViewById(R.id.iv_edit_undo);
        redoView = findViewById(R.id.iv_edit_redo);
    }

    /**
     * Gets each trimmed edit made in the panel while it is open, including an empty string.
     */
    public interface TextInputCallback {
        void onTextInput(String text);
    }

    /**
     * Sets only the "key" extra, so loadFromIntent takes the cached-template branch and looks the
     * key up in DataCache.
     */
    public static void startWithKey(Activity activity, String key) {
        Intent in = new Intent(activity, PrintfEditActivity.class);
        in.putExtra("key", key);
        activity.startActivity(in);
    }

    public List<ToolItem> getFileItems() {
        return fileItems;
    }

    public List<ToolItem> getInsertItems() {
        return insertItems;
    }

    /**
     * Replaces any earlier callback. It stays in effect for later photo results until it is
     * replaced.
     */
    public void setBitmapCallback(BitmapCallback callback) {
        this.bitmapCallback = callback;
    }
}

/*
 * Drives the serialization panel for one label item, which can be in one of three modes: none, a
 * numeric series, or values from a text file or spreadsheet column. The panel keeps the item's
 * serialize base and the panel's views in step. Two working bases, one NumberSerialize and one
 * FileSerialize, are created in onCreate and reused across mode switches, so a step, count or
 * loaded file survives switching away and back. At startup onViewInitialized copies a stored base
 * into the working base of the same type, and onLayoutReady shows the panel for the stored mode.
 * Mode buttons, the count and step dialogs, the file picker result, the column list and the enable
 * switch each change a working base first and then the text views that mirror it.
 */
package com.cytatra.Fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;

import com.leon.lfilepickerlibrary.LFilePicker;
import com.cytatra.R;
import com.cytatra.Utils.AppConfig;
import com.cytatra.Utils.AppInfo;
import com.cytatra.Utils.AppUtils;
import com.cytatra.Utils.DialogUtils;
import com.cytatra.element.LabelControl;
import com.cytatra.model.SheetData;
import com.cytatra.serialize.FileSerialize;
import com.cytatra.serialize.NumberSerialize;
import com.cytatra.serialize.SerializeBase;
import com.cytatra.serialview.SerializeView;
import com.cytatra.service.InputDialog;

import java.io.File;
import java.util.List;

public abstract class AttributeSerializeFragment extends AttributeLabelBaseFragment {
    /**
     * Scrolled to the bottom after number or file mode is picked, so the rows just made visible
     * come into view.
     */
    @BindView(R.id.scroll_view)
    protected ScrollView scroll_view;

    /**
     * One of the three mode buttons; the selected button gets the tv_backgroup background and the
     * other two get tv_border.
     */
    @BindView(R.id.tv_qc_f_change)
    protected TextView tv_qc_f_change;
    @BindView(R.id.tv_qc_f_file)
    TextView tv_qc_f_file;
    @BindView(R.id.tv_qc_f_no)
    TextView tv_qc_f_no;


    /**
     * Shows the step (interval) of the numeric series; the count is shown in
     * tv_serialize_f_change_number_text.
     */
    @BindView(R.id.tv_serialize_f_change_amount_text)
    TextView tv_serialize_f_change_amount_text;
    @BindView(R.id.tv_serialize_f_change_number)
    TextView tv_serialize_f_change_number;
    /**
     * Opens the step dialog; visible only in number mode.
     */
    @BindView(R.id.rl_serialize_f_amount)
    protected RelativeLayout rl_serialize_f_amount;
    @BindView(R.id.rl_serialize_f_number)
    RelativeLayout rl_serialize_f_number;
    @BindView(R.id.rl_serialize_f_file)
    RelativeLayout rl_serialize_f_file;
    /**
     * Shows the current_file_number prefix followed by the number of values in the file series.
     */
    @BindView(R.id.tv_serialize_f_file_number)
    protected TextView tv_serialize_f_file_number;
    @BindView(R.id.tv_serialize_f_select_file)
    TextView tv_serialize_f_select_file;
    @BindView(R.id.tv_serialize_f_change_number_text)
    TextView tv_serialize_f_change_number_text;
    /**
     * This row and the column-name row are visible only in file mode.
     */
    @BindView(R.id.rl_serialize_f_excel_current)
    RelativeLayout rl_serialize_f_excel_current;
    @BindView(R.id.rl_f_serialize_excel_column_name)
    RelativeLayout rl_f_serialize_excel_column_name;
    @BindView(R.id.tv_f_serialize_current_content)
    TextView tv_f_serialize_current_content;
    @BindView(R.id.tv_f_serialize_excel_column_name)
    TextView tv_f_serialize_excel_column_name;

    /**
     * Working numeric series. Its base string is copied from the item in onCreate and again in
     * selectNumberMode, and its step and count are kept while other modes are shown.
     */
    protected NumberSerialize changeSerializeBase = null;
    /**
     * Working file series; it keeps the values from the last file loaded or stored base applied.
     */
    protected FileSerialize fileSerializeBase = null;
    @BindView(R.id.tv_serialize_f_change_amount)
    TextView tv_serialize_f_change_amount;
    @BindView(R.id.rl_serialize_f_is_data)
    RelativeLayout rl_serialize_f_is_data;
    /**
     * Shows the enabled state of the item's current serialize base, set through updateSwitch.
     */
    @BindView(R.id.iv_serialize_f_switch)
    ImageView iv_serialize_f_switch;
    /**
     * Same object as attributeData, cast to SerializeView in onCreate; the mode and dialog
     * handlers read and replace its serialize base.
     */
    SerializeView attributeItem = null;

    @Override
    protected void initData() {
        super.initData();
        // When the item has no serialize base, the chained call below throws, and the column label
        // keeps its layout text.
        tv_f_serialize_current_content.setText(attributeData.getText());
        SerializeView serializeView = (SerializeView) attributeData;
        try {
            tv_f_serialize_excel_column_name.setText(serializeView.getSerializeBase().getColumnName());
        } catch (Exception e) {
            // no serialize base set yet
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Both working bases are created before the null check, so later handlers find them even
        // when no item was given. With an item present, both also get the item's base string.
        super.onCreate(savedInstanceState);
        attributeItem = (SerializeView) attributeData;
        fileSerializeBase = new FileSerialize();
        changeSerializeBase = new NumberSerialize();
        if (attributeItem == null)
            return;
        fileSerializeBase.setBase(attributeItem.getBase());
        changeSerializeBase.setBase(attributeItem.getBase());
    }

    @Override
    protected void onLayoutReady() {
        // Shows the rows and button highlight that match the mode stored on the item.
        super.onLayoutReady();
        selectStoredMode();
    }

    @Override
    protected void onViewInitialized() {
        // Each apply method returns at once unless the stored base has its own type, so at most
        // one of the two copies a stored base.
        super.onViewInitialized();
        applyChangeBase(attributeItem.getSerializeBase());
        applyFileBase(attributeItem.getSerializeBase());
    }

    /**
     * Only for TYPE_FILE. Shows the stored value count and switch state, then copies the stored
     * values into the working file series; a stored file of 12 values shows the prefix followed by
     * "12".
     */
    private void applyFileBase(SerializeBase serialize) {
        if (serialize == null || serialize.getSerializeType() != SerializeBase.SerializeType.TYPE_FILE)
            return;
        SerializeBase values = serialize;
        if (values != null) {
            tv_serialize_f_file_number.setText(getString(R.string.current_file_number) + String.valueOf(values.size()));
            updateSwitch(values.isEnabled());
            if (fileSerializeBase == null) {
                fileSerializeBase = new FileSerialize();
            } else {
                fileSerializeBase.setBase(attributeItem.getBase());
                fileSerializeBase.setValues(values.getValues());
            }
        }
    }


    /**
     * A null base or TYPE_DEFAULT gives no-serialize mode, and TYPE_FILE gives file mode.
     * TYPE_NUMBER first sets the switch from the stored state, then enters number mode, which can
     * still refuse with a toast. Any other type leaves the panel as laid out.
     */
    protected void selectStoredMode() {
        SerializeBase base = attributeItem.getSerializeBase();
        if (base == null) {
            selectNoSerializeMode();
        } else {
            int serializeType = base.getSerializeType();
            if (serializeType == SerializeBase.SerializeType.TYPE_DEFAULT) {
                selectNoSerializeMode();
            } else if (serializeType == SerializeBase.SerializeType.TYPE_FILE) {
                selectFileMode();
            } else if (serializeType == SerializeBase.SerializeType.TYPE_NUMBER) {
                updateSwitch(base.isEnabled());
                selectNumberMode();
            }
        }
    }

    /**
     * Only for TYPE_NUMBER. The count field shows changeBase.size() and the amount field shows its
     * interval.
     */
    private void applyChangeBase(SerializeBase changeBase) {
        if (changeBase == null || changeBase.getSerializeType() != SerializeBase.SerializeType.TYPE_NUMBER)
            return;
        // Traced: a stored series with 5 values and interval 2 shows "5" and "2" and gives the
        // working series step 2 and count 5.
        int count = 0;
        int interval = 0;
        if (changeBase != null) {
            interval = changeBase.getInterval();
            count = changeBase.size();
        }
        tv_serialize_f_change_number_text.setText(String.valueOf(count));
        tv_serialize_f_change_amount_text.setText(String.valueOf(interval));
        if (changeSerializeBase == null) {
            changeSerializeBase = new NumberSerialize();
            changeSerializeBase.setBase(attributeItem.getBase());
        }
        // Step and count are set first so the working series carries the stored settings. The
        // stored values then replace the series contents instead of being regenerated.
        changeSerializeBase.setStep(interval);
        changeSerializeBase.setCount(count);
        if (changeBase != null) {
            changeSerializeBase.setValues(changeBase.getValues());
        } else {
            changeSerializeBase.generate();
        }
        // From here the item uses the working series, so later count and step dialogs change what
        // the item holds.
        attributeItem.setSerializeBase(changeSerializeBase);
    }

    @Override
    protected void setListeners() {
        // Wires every handler; each reads the working bases and the item set up in onCreate.
        super.setListeners();
        SerializeView serializeView = (SerializeView) attributeData;
        // Runs when the item's serialize base is replaced. It refreshes the column label and
        // attaches a ToggleListener to the new base so the switch image follows its enabled state.
        serializeView.setSerializeBaseChangLister(new SerializeView.SerializeChangeListener() {
            @Override
            public void onSerializeChanged(SerializeBase serializeBase) {
                if (serializeBase != null) {
                    tv_f_serialize_excel_column_name.setText(serializeBase.getColumnName());
                    serializeBase.setListener(new SerializeBase.ToggleListener() {
                        @Override
                        public void onToggle(boolean enable) {
                            updateSwitch(enable);
                        }
                    });
                }
            }


        });

        // A single listener serves all three mode buttons and picks the mode by view id.
        ModeClickListener modeListener = new ModeClickListener();
        tv_qc_f_change.setOnClickListener(modeListener);
        tv_qc_f_no.setOnClickListener(modeListener);
        tv_qc_f_file.setOnClickListener(modeListener);

        // Count dialog: typing "10" sets count 10 and regenerates the series with the current
        // step.
        rl_serialize_f_number.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.setup(getString(R.string.prompt), getString(R.string.please_input) + getString(R.string.gradient_of_the_number),
                        getString(R.string.gradient_of_the_number), activity.getRootView());
                dialog.show();
                dialog.setInputCallback(new InputDialog.InputCallback() {
                    @Override
                    public void onInput(String text) {
                        // Integer.valueOf throws NumberFormatException for text that is not a
                        // decimal integer; the toast is shown and the series is kept.
                        try {
                            Integer count = Integer.valueOf(text);
                            tv_serialize_f_change_number_text.setText(text);
                            changeSerializeBase.setCount(count);
                            changeSerializeBase.generate();
                        } catch (Exception e) {
                            AppUtils.showToast(activity, activity.getString(R.string.data_error));
                        }
                    }
                });
            }
        });
        // The hint follows the switch: disabled gives pass_the_variable and enabled gives
        // pass_the_variable_s, the same text updateSwitch puts on the amount label.
        rl_serialize_f_amount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String hint = !attributeItem.getSerializeBase().isEnabled() ? getString(R.string.pass_the_variable) : getString(R.string.pass_the_variable_s);
                dialog.setup(getString(R.string.prompt), getString(R.string.please_input) + getString(R.string.pass_the_variable),
                        hint, activity.getRootView());
                dialog.show();
                dialog.setInputCallback(new InputDialog.InputCallback() {
                    @Override
                    public void onInput(String text) {
                        // Same parse rule as the count dialog: non-integer text shows the toast.
                        try {
                            Integer value = Integer.valueOf(text);

                            tv_serialize_f_change_amount_text.setText(text);
                            changeSerializeBase.setStep(value);
                            changeSerializeBase.generate();
                        } catch (Exception e) {
                            AppUtils.showToast(activity, activity.getString(R.string.data_error));
                        }
                    }
                });
            }
        });

        tv_serialize_f_select_file.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Input on the label view is closed before the picker opens. The picker's
                // selection comes back through onActivityResult under AppConfig.REQUEST_FILE.
                labelView.closeInput();
                new LFilePicker()
                        .a(AttributeSerializeFragment.this)
                        .a(AppConfig.REQUEST_FILE)
                        .a(false)
                        .a(new String[]{".txt"})
                        .a();
            }
        });
        // Lists the column names of the label view's current spreadsheet sheet. If there is no
        // sheet, nothing happens; an exception while building the list shows the data_error toast.
        rl_f_serialize_excel_column_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The try covers building the dialog. The selection callback runs later, outside
                // it, so it has a try of its own.
                try {
                    SheetData sheetData = labelView.getCurrentXlsData();
                    if (sheetData != null) {
                        // Column values are indexed in the same order as the column names, so the
                        // index passed to onItemSelected picks both the values and the name.
                        final List<String>[] columnValues = sheetData.getColumnValues();

                        String[] items = sheetData.getColumnNames().toArray(new String[0]);
                        DialogUtils.showListDialog(getActivity(), items, activity.getString(R.string.please_select_column_name), new DialogUtils.ItemSelectListener() {
                            @Override
                            public void onItemSelected(int which) {
                                try {
                                    SerializeView itemView = (SerializeView) attributeData;
                                    List<String> values = columnValues[which];
                                    String name = sheetData.getColumnNames().get(which);
                                    // The chosen column's values and name go onto the item's
                                    // serialize base.
                                    itemView.getSerializeBase().setValues(values).setColumnName(name);
                                    // The item content becomes the first value of the chosen
                                    // column. An empty column makes get(0) throw: data error.
                                    attributeData.changContent(values.get(0));
                                    tv_f_serialize_excel_column_name.setText(name);
                                } catch (Exception e) {
                                    AppUtils.showToast(activity, activity.getString(R.string.data_error));
                                }
                            }
                        });
                    }

                } catch (Exception e) {
                    AppUtils.showToast(activity, activity.getString(R.string.data_error));
                }

            }
        });
        // Keeps the current-content label equal to the item's content whenever that content
        // changes.
        attributeData.setContentChangLister(new LabelControl.ContentChangeListener() {
            @Override
            public void onContentChanged(String content) {
                tv_f_serialize_current_content.setText(content);
            }
        });

        // Enabling needs the item's text to pass AppInfo.isTimeFormat; otherwise the
        // no_data_format toast shows and the state is not toggled. Disabling has no check.
        iv_serialize_f_switch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!serializeView.getSerializeBase().isEnabled()) {
                    if (!AppInfo.isTimeFormat(attributeData.getText())) {
                        AppUtils.showToast(activity, activity.getString(R.string.no_data_format));
                        return;
                    }
                }
                // This handler does not call updateSwitch; the image change is left to the
                // ToggleListener attached in the serialize-change callback.
                serializeView.getSerializeBase().toggle();

            }
        });

    }

    /**
     * On shows icon_switcher_on with pass_the_variable_s on the amount label; off shows
     * icon_switcher_off with pass_the_variable.
     */
    private void updateSwitch(boolean enable) {
        if (enable) {
            iv_serialize_f_switch.setImageResource(R.mipmap.icon_switcher_on);
            tv_serialize_f_change_amount.setText(activity.getText(R.string.pass_the_variable_s));
        } else {
            iv_serialize_f_switch.setImageResource(R.mipmap.icon_switcher_off);
            tv_serialize_f_change_amount.setText(activity.getText(R.string.pass_the_variable));
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only a RESULT_OK answer to the file picker request; other results pass to the
        // superclass alone.
        if (resultCode == Activity.RESULT_OK && requestCode == AppConfig.REQUEST_FILE) {
            List<String> paths = data.getStringArrayListExtra(com.leon.lfilepickerlibrary.c.a_2.a);
            // A cancelled pick or an empty path list returns with no change.
            if (paths == null || paths.size() <= 0) {
                return;
            }
            try {
                // Only the first selected path is loaded. A failed load shows the
                // select_file_error toast and leaves the count label unchanged.
                fileSerializeBase.loadFile(new File(paths.get(0)));
                setFileNumberText(String.valueOf(fileSerializeBase.size()));

                List<String> values = fileSerializeBase.getValues();

                // The item's text becomes the first loaded value; an empty file leaves the text as
                // it was.
                if (values != null && values.size() > 0) {
                    Log.e("TAG", values.toString());
                    attributeItem.changText(values.get(0));
                }
            } catch (Exception e) {
                AppUtils.showToast(activity, getString(R.string.select_file_error));
                e.printStackTrace();
            }

        }
    }

    private void setFileNumberText(String number) {
        // The label text is the current_file_number string followed by the number, with no
        // separator.
        tv_serialize_f_file_number.setText(getString(R.string.current_file_number) + number);
    }


    /**
     * Maps the three mode-button ids to their modes; clicks from any other view are ignored.
     */
    class ModeClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.tv_qc_f_change:
                    selectNumberMode();
                    break;
                case R.id.tv_qc_f_no:
                    selectNoSerializeMode();
                    break;
                case R.id.tv_qc_f_file:
                    selectFileMode();
                    break;
            }
        }
    }

    /**
     * Base string read from the item on the last call to selectNumberMode; subclasses can see it.
     */
    protected String base;

    /**
     * If the item's content fails judgeFormat, a content_no_serialize toast shows and the mode,
     * views and item are left as they were. Otherwise the series is regenerated from the current
     * base with the kept step and count, then attached to the item.
     */
    private void selectNumberMode() {
        base = attributeItem.getBase();
        if (!attributeItem.judgeFormat()) {
            AppUtils.showToast(activity, getString(R.string.content_no_serialize));
            return;
        }
        changeSerializeBase.setBase(base);
        changeSerializeBase.generate();
        attributeItem.setSerializeBase(changeSerializeBase);
        tv_qc_f_no.setBackgroundResource(R.drawable.tv_border);
        tv_qc_f_change.setBackgroundResource(R.drawable.tv_backgroup);
        tv_qc_f_file.setBackgroundResource(R.drawable.tv_border);
        // Number mode shows the step, count and switch rows and hides the file and column rows.
        rl_serialize_f_amount.setVisibility(View.VISIBLE);
        rl_serialize_f_number.setVisibility(View.VISIBLE);
        rl_serialize_f_is_data.setVisibility(View.VISIBLE);
        rl_serialize_f_file.setVisibility(View.GONE);
        rl_serialize_f_excel_current.setVisibility(View.GONE);
        rl_f_serialize_excel_column_name.setVisibility(View.GONE);
        // Posting delays the scroll until after the visibility changes are laid out, so it scrolls
        // to the new bottom.
        scroll_view.post(new Runnable() {
            @Override
            public void run() {
                scroll_view.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });
    }

    /**
     * Detaches any serialize base from the item and hides every row. The working bases keep their
     * settings for a later switch back.
     */
    private void selectNoSerializeMode() {
        tv_qc_f_no.setBackgroundResource(R.drawable.tv_backgroup);
        tv_qc_f_change.setBackgroundResource(R.drawable.tv_border);
        tv_qc_f_file.setBackgroundResource(R.drawable.tv_border);
        attributeItem.setSerializeBase(null);
        rl_serialize_f_amount.setVisibility(View.GONE);
        rl_serialize_f_number.setVisibility(View.GONE);
        rl_serialize_f_file.setVisibility(View.GONE);
        rl_serialize_f_is_data.setVisibility(View.GONE);
        rl_serialize_f_excel_current.setVisibility(View.GONE);
        rl_f_serialize_excel_column_name.setVisibility(View.GONE);
    }

    /**
     * Attaches the working file series with whatever values it already holds. Unlike number mode,
     * it does not check the item's format first.
     */
    private void selectFileMode() {
        tv_qc_f_no.setBackgroundResource(R.drawable.tv_border);
        tv_qc_f_change.setBackgroundResource(R.drawable.tv_border);
        tv_qc_f_file.setBackgroundResource(R.drawable.tv_backgroup);
        attributeItem.setSerializeBase(null);

        attributeItem.setSerializeBase(fileSerializeBase);

        rl_serialize_f_amount.setVisibility(View.GONE);
        rl_serialize_f_number.setVisibility(View.GONE);
        rl_serialize_f_is_data.setVisibility(View.GONE);
        rl_serialize_f_file.setVisibility(View.GONE);
        rl_serialize_f_excel_current.setVisibility(View.VISIBLE);
        rl_f_serialize_excel_column_name.setVisibility(View.VISIBLE);
        scroll_view.post(new Runnable() {
            @Override
            public void run() {
                scroll_view.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });
    }

}

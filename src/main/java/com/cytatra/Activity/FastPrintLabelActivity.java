/*
 * Runs a quick-print screen with six label slots in a three-column grid, restored at start from a
 * saved comma-separated list whose entries are either template keys or file paths. Tapping an
 * empty slot opens TemplateActivity and takes the picked keys back through a static listener.
 * Tapping a filled slot previews its image and loads its JSON into the LabelView, which the print
 * button sends to the connected printer in the chosen mode with the chosen count. The dirty flag,
 * set by each edit and cleared by saving, makes finish() ask before unsaved changes are dropped.
 */
package com.cytatra.Activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cytatra.Adapter.FastGridAdapter;
import com.cytatra.R;
import com.cytatra.Utils.ArrayUtil;
import com.cytatra.Utils.AppUtils;
import com.cytatra.Utils.DataCache;
import com.cytatra.Utils.DialogUtils;
import com.cytatra.View.LabelView.LabelView;
import com.cytatra.element.LabelControl;
import com.cytatra.model.LabelItem;
import com.cytatra.model.TemplateItem;
import com.cytatra.service.AppSettings;
import com.cytatra.service.BitmapUtils;
import com.cytatra.service.CloudManager;
import com.cytatra.service.InputDialog;
import com.cytatra.service.PrintManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FastPrintLabelActivity extends BaseActivity {

    private Button saveButton;
    private Button printButton;

    /**
     * Holds the controls of the last previewed slot; the print button reads and prints from it.
     */
    private LabelView labelView;
    private ImageView previewImage;

    /**
     * Six slots created in loadSavedLabels; a slot's index is both its grid position and its
     * position in the saved list.
     */
    private List<LabelItem> labels;
    private RecyclerView recyclerView;

    private TextView printTypeView;
    private TextView printNumberView;
    private TextView backView;
    private TextView templateDeleteView;

    private Context context;

    private FastGridAdapter adapter;

    private View rootView;

    private CloudManager templateLoader;

    // shorter saved entries are template keys, longer ones are file paths
    private int keyLengthLimit = 15;

    /**
     * Set by edits to slots, print count or print type, and cleared by saveTemplates; finish()
     * checks it.
     */
    private boolean dirty = false;

    /**
     * Zero means not measured yet; the first preview stores the view's size so later previews fit
     * into the same area even after its layout params have been changed.
     */
    private Integer previewWidth = 0;
    private Integer previewHeight = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fast);
        context = FastPrintLabelActivity.this;
        // bindViews must run first because loadSavedLabels uses the grid and text views, and
        // loadSavedLabels creates the adapter that bindListeners attaches the item click listener
        // to.
        bindViews();
        loadSavedLabels();
        bindListeners();
    }

    @Override
    public void finish() {
        if (!dirty) {
            super.finish();
        } else {
            // Both branches call the superclass finish directly so the dirty check is not run
            // again; on cancel dirty is still true, so calling finish() would just reopen this
            // dialog.
            DialogUtils.showUnsavedDialog(context, new DialogUtils.DialogListener() {
                @Override
                public void onConfirm() {
                    saveTemplates();
                    FastPrintLabelActivity.super.finish();
                }

                @Override
                public void onCancel() {
                    FastPrintLabelActivity.super.finish();
                }
            });
        }
    }

    /**
     * Joins the six slot keys with commas in slot order, then stores them with the print count and
     * type. Example: keys A, none, B, none, none, none give "A,,B,,,"; String.split later drops
     * the trailing empty entries and yields [A, "", B], so loadSavedLabels puts A in slot 0 and B
     * in slot 2.
     */
    private void saveTemplates() {
        StringBuilder builder = new StringBuilder();

        for (int i = 0; i < labels.size(); i++) {
            // An empty slot has no key; it is saved as an empty entry, not as the text "null".
            String key = labels.get(i).getTemplate().getKey();
            if (i == labels.size() - 1) {
                builder.append(key == null ? "" : key);
                break;
            }
            builder.append(key == null ? "" : key).append(",");
        }

        AppSettings.saveLabels(context, builder.toString());
        AppSettings.savePrintNumber(context, printNumber);
        AppSettings.savePrintType(context, printType);
        AppUtils.showToast(context, getString(R.string.save_success));
        dirty = false;
    }

    private void bindListeners() {
        printNumberView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputDialog dialog = InputDialog.getInstance(context);
                dialog.show(getString(R.string.print_number), context.getString(R.string.please_input_print_number), context.getString(R.string.print_number), view);
                dialog.setDefaultValue("1");
                dialog.setInputCallback(new InputDialog.InputCallback() {
                    @Override
                    public void onInput(String value) {
                        // Any entered count marks the screen dirty and refreshes the summary line.
                        // Text that is no whole number shows the toast and keeps the count.
                        dirty = true;
                        try {
                            printNumber = Integer.valueOf(value);
                            updatePrintInfo();
                        } catch (Exception e) {
                            AppUtils.showToast(context, getString(R.string.abnormal_data));
                        }
                    }
                });
            }
        });

        printTypeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The order of this array fixes the which values handled below: 0 is ordinary, 1
                // is serialized.
                final String[] items = new String[]{context.getString(R.string.ordinary_printf), context.getString(R.string.serialize_printf)};
                DialogUtils.showListDialog(FastPrintLabelActivity.this, items, context.getString(R.string.please_select_printf_type), new DialogUtils.ItemSelectListener() {
                    @Override
                    public void onItemSelected(int which) {
                        dirty = true;
                        if (which == 0) {
                            printType = PrintManager.TYPE_ORDINARY;
                        } else if (which == 1) {
                            printType = PrintManager.TYPE_SERIALIZE;
                        }
                        updatePrintInfo();
                    }
                });
            }
        });

        printButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a printer link the tap opens the Bluetooth device list instead of
                // printing.
                if (!PrintManager.getInstance(context).isConnected()) {
                    PrintfBlueListActivity.start(FastPrintLabelActivity.this);
                    AppUtils.showToast(context, context.getString(R.string.please_connect_bluetooth));
                    return;
                }
                List<LabelControl> controls = labelView.getControls();
                // Prints only when the LabelView holds controls; this screen loads them by
                // previewing a filled slot.
                if (controls != null && controls.size() > 0) {
                    // Ordinary mode prints directly and serialized mode goes through
                    // printWithActivity; both receive printNumber.
                    if (printType == PrintManager.TYPE_ORDINARY) {
                        labelView.printDirect(printNumber);
                    } else if (printType == PrintManager.TYPE_SERIALIZE) {
                        labelView.printWithActivity(printNumber);
                    }
                } else {
                    AppUtils.showToast(context, getString(R.string.label_no_content));
                }
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveTemplates();
            }
        });
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        templateDeleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Acts only on the selected slot; with no selection (-1) the tap does nothing.
                if (selectedIndex >= 0) {
                    clearLabel(selectedIndex);
                    adapter.notifyItemChanged(selectedIndex);
                }
            }
        });

        adapter.setItemClickListener(new FastGridAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                final LabelItem item = labels.get(position);
                final TemplateItem template = item.getTemplate();
                // An empty slot opens the template picker; a filled one is previewed.
                if (!item.isFilled()) {
                    // The listener is a static on TemplateActivity, so it is set before the picker
                    // starts and reset to null once results arrive.
                    TemplateActivity.setSelectListener(new TemplateActivity.TemplateSelectListener() {
                        @Override
                        public void onSelectionComplete(TemplateActivity activity, final List<String> results) {
                            // Result i fills slot i, so the picker's order becomes the slot order.
                            // A template with null content (or a preselected key this session
                            // never loaded) leaves its slot as it was, and slots past the last
                            // result are cleared.
                            dirty = true;
                            for (int i = 0; i < results.size(); i++) {
                                String key = results.get(i);
                                final TemplateItem template = DataCache.getTemplate(key);
                                if (template != null && template.getContent() != null) {
                                    LabelItem label = labels.get(i);
                                    label.setTemplate(template);
                                    label.setFilled(true);
                                }
                            }

                            for (int i = results.size(); i < labels.size(); i++) {
                                clearLabel(i);
                            }

                            TemplateActivity.setSelectListener(null);
                            activity.finish();

                            adapter.notifyDataSetChanged();
                        }
                    });

                    // Passes the keys already in use to the picker. Null keys are skipped along
                    // with their commas, so keys A, none, B, none, none, none give "A,B," and slot
                    // positions are not kept in this string.
                    StringBuilder builder = new StringBuilder();
                    for (int i = 0; i < labels.size(); i++) {
                        String key = labels.get(i).getTemplate().getKey();
                        if (key != null) {
                            if (i == labels.size() - 1) {
                                builder.append(key);
                                break;
                            }
                            builder.append(key).append(",");
                        }
                    }

                    Intent intent = new Intent(context, TemplateActivity.class);
                    // 6 equals the number of slots created in loadSavedLabels.
                    intent.putExtra("number", 6);
                    intent.putExtra("key", builder.toString());
                    context.startActivity(intent);
                } else {
                    // Shows the template's stored image, decoded from Base64, in the preview view.
                    final Bitmap image = BitmapUtils.getInstance(context).decodeBase64(template.getImageBase64());
                    previewImage.setVisibility(View.VISIBLE);
                    previewImage.setImageBitmap(image);

                    final int width = template.getWidth();
                    final int height = template.getHeight();

                    int fittedWidth;
                    int fittedHeight;

                    // Measured once, on the first preview; later previews reuse these values
                    // because the params set below change the view's own size.
                    if (previewHeight == 0) {
                        previewHeight = previewImage.getHeight();
                    }
                    if (previewWidth == 0) {
                        previewWidth = previewImage.getWidth();
                    }

                    // fit the preview into the available area keeping the label's ratio
                    if ((float) width / height > (float) previewWidth / previewHeight) {
                        // Example: a 400x300 label in a 600x600 area has ratio 1.33 > 1, so width
                        // 600 and height 600*300/400 = 450; a 300x400 label takes the else branch,
                        // giving height 600 and width 450.
                        fittedWidth = previewWidth;
                        fittedHeight = (int) (fittedWidth * (float) height / width);
                    } else {
                        fittedHeight = previewHeight;
                        fittedWidth = (int) (fittedHeight * (float) width / height);
                    }

                    ViewGroup.LayoutParams params = previewImage.getLayoutParams();
                    params.height = fittedHeight;
                    params.width = fittedWidth;
                    previewImage.setLayoutParams(params);

                    // The print button takes its controls from the LabelView, so from here on it
                    // prints this template.
                    labelView.loadLabelJson(template.getContent());

                    // Moves the check mark: the old cell is unchecked and redrawn before the new
                    // one is checked, so one slot at a time shows as selected.
                    if (selectedIndex != -1) {
                        LabelItem selected = labels.get(selectedIndex);
                        selected.setChecked(false);
                        adapter.notifyItemChanged(selectedIndex);
                    }
                    item.setChecked(true);
                    selectedIndex = position;
                    adapter.notifyItemChanged(selectedIndex);
                }
            }
        });
    }

    /**
     * Empties a slot in place: the same TemplateItem is kept with key, content and modified flag
     * reset, so saveTemplates later writes an empty entry for it. Callers refresh the grid
     * themselves.
     */
    private void clearLabel(int position) {
        dirty = true;

        LabelItem label = labels.get(position);
        label.setFilled(false);

        TemplateItem template = label.getTemplate();
        template.setKey(null);
        template.setModified(false);
        template.setContent(null);
    }

    /**
     * Defaults until loadSavedLabels replaces them with the stored count and type.
     */
    private int printNumber = 1;
    private int printType = PrintManager.TYPE_ORDINARY;
    /**
     * Localized pieces of the summary text, read once in loadSavedLabels before updatePrintInfo
     * first uses them.
     */
    String printTypeLabel = null;
    String ordinaryPrintfLabel = null;
    String serializePrintfLabel = null;
    String printNumberLabel = null;
    String zhangUnit = null;

    private void loadSavedLabels() {
        this.labels = new ArrayList<LabelItem>();
        // Six empty slots; the three-column grid shows them in two rows.
        for (int i = 0; i < 6; i++) {
            this.labels.add(new LabelItem());
        }

        adapter = new FastGridAdapter(context, labels);
        recyclerView.setLayoutManager(new GridLayoutManager(context, 3));
        recyclerView.setAdapter(adapter);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        templateLoader = CloudManager.getInstance(context);

        // A null setting means nothing was saved, and all slots stay empty.
        final String savedLabels = AppSettings.getSavedLabels(context);
        if (savedLabels != null) {
            // split drops trailing empty entries, so the list may be shorter than six; the loop
            // stops at the shorter of the two lists and keys past the sixth are ignored.
            final List<String> keys = ArrayUtil.toList(savedLabels.split(","));
            // Empty entries are empty slots: skipped, so every key keeps its slot index.
            for (int i = 0; i < keys.size() && i < labels.size(); i++) {
                final String key = keys.get(i);
                if (key.isEmpty()) {
                    continue;
                }

                final LabelItem label = labels.get(i);

                String content = null;
                // Example: a 10-character key is loaded through CloudManager, while a 20-character
                // entry is read as a UTF-8 file.
                if (key.length() < keyLengthLimit) {
                    content = templateLoader.loadTemplateContent(context, key);
                } else {
                    try {
                        content = org.apache.commons.io.FileUtils.readFileToString(new File(key), "utf8");
                    } catch (IOException e) {
                        // A read failure leaves content null, so the slot stays empty.
                        e.printStackTrace();
                    }
                }

                if (content != null) {
                    label.getTemplate().setContent(content);
                    label.getTemplate().setKey(key);
                    label.setFilled(true);

                    adapter.notifyItemChanged(i);
                }
            }
        }

        printTypeLabel = getString(R.string.printf_type);
        ordinaryPrintfLabel = getString(R.string.ordinary_printf);
        serializePrintfLabel = getString(R.string.serialize_printf);
        printNumberLabel = getString(R.string.print_number_colon);
        zhangUnit = getString(R.string.zhang);

        printNumber = AppSettings.getPrintNumber(context);
        printType = AppSettings.getPrintType(context);

        updatePrintInfo();
    }

    /**
     * Builds both summary lines from the cached labels; any type other than TYPE_ORDINARY shows
     * the serialized label. Example: a count of 3 gives printNumberLabel + "3" + zhangUnit.
     */
    private void updatePrintInfo() {
        if (printType == PrintManager.TYPE_ORDINARY) {
            printTypeView.setText(printTypeLabel + ordinaryPrintfLabel);
        } else {
            printTypeView.setText(printTypeLabel + serializePrintfLabel);
        }
        printNumberView.setText(printNumberLabel + printNumber + zhangUnit);
    }

    private void bindViews() {
        rootView = findViewById(R.id.root);

        saveButton = findViewById(R.id.btn_fast_save);
        printButton = findViewById(R.id.btn_fast_printf);

        backView = findViewById(R.id.tv_back);
        templateDeleteView = findViewById(R.id.tv_template_delete);

        labelView = findViewById(R.id.fast_label_view);

        recyclerView = findViewById(R.id.rv_fast_select);

        printTypeView = findViewById(R.id.tv_fast_printf_type);
        printNumberView = findViewById(R.id.tv_fast_printf_number);

        previewImage = findViewById(R.id.iv_label_view_back_bitmap);
    }

    /**
     * Index of the previewed, checked slot; -1 until a filled slot is tapped.
     */
    private int selectedIndex = -1;
}

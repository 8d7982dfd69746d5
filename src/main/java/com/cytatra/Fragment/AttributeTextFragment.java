/*
 * Edits the text attributes of a selected TextControl: font size, letter spacing, line spacing and
 * bold. BaseFragment.onCreateView drives the setup in order: findViews looks up the plain views,
 * initData casts the shared attributeData to TextControl and shows its current values, and
 * setListeners then hooks the controls to it. Each control changes the TextControl first and then
 * reads the new value back for display, so the numbers shown come from the model rather than from
 * local arithmetic. Line spacing has four preset multipliers and a custom millimetre value entered
 * through the inherited input dialog, and after each choice only the chosen box keeps the
 * highlight.
 */
package com.cytatra.Fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.cytatra.R;
import com.cytatra.View.LongPressTimeTextView;
import com.cytatra.element.TextControl;
import com.cytatra.service.InputDialog;
import com.cytatra.Utils.AppUtils;

public class AttributeTextFragment extends AttributeSerializeFragment {

    @BindView(R.id.iv_label_bold)
    ImageView iv_label_bold;

    /**
     * Repeat-on-hold buttons: each registers a LongPressListener whose callback steps the model
     * and refreshes the matching readout.
     */
    private LongPressTimeTextView wordSpaceAddView, wordSpaceLessView, textSizeAddView, textSizeLessView;
    /**
     * Readouts and the five line-spacing choice boxes; the boxes share a border background that
     * resetSpacingBackground restores.
     */
    private TextView wordSpaceText, spacingOneText, spacingOneTwoText, spacingOneFiveText, spacingTwoText,
            spacingCustomText, rowSpacingText, textSizeText;
    private RelativeLayout spacingLayout;
    private LinearLayout rowSpacingLayout;
    /**
     * The edited element; it is assigned in initData, which BaseFragment runs before setListeners,
     * so every listener registered below finds it set.
     */
    private TextControl textAttribute;

    @Override
    protected void findViews() {
        // The base call looks up the shared back button; the views below are plain id lookups
        // rather than ButterKnife bindings.
        super.findViews();
        wordSpaceAddView = rootView.findViewById(R.id.tv_f_text_add);
        wordSpaceLessView = rootView.findViewById(R.id.tv_f_text_less);
        wordSpaceText = rootView.findViewById(R.id.tv_f_text_info);
        spacingOneText = rootView.findViewById(R.id.tv_f_text_one);
        spacingOneTwoText = rootView.findViewById(R.id.tv_f_text_one_tow);
        spacingOneFiveText = rootView.findViewById(R.id.tv_f_text_one_five);
        spacingTwoText = rootView.findViewById(R.id.tv_f_text_tow);
        spacingCustomText = rootView.findViewById(R.id.tv_f_text_custom);
        rowSpacingLayout = rootView.findViewById(R.id.ll_f_text_row_spacing);
        rowSpacingText = rootView.findViewById(R.id.tv_f_text_row_custom);
        spacingLayout = rootView.findViewById(R.id.rl_f_text_spacing);

        textSizeText = rootView.findViewById(R.id.tv_f_text_size_show);
        textSizeAddView = rootView.findViewById(R.id.tv_f_text_add_size);
        textSizeLessView = rootView.findViewById(R.id.tv_f_text_less_size);
    }

    /**
     * Clears the highlight from all five spacing boxes; callers then highlight only the chosen
     * one, so at most one box stands out.
     */
    private void resetSpacingBackground() {
        spacingOneText.setBackgroundResource(R.drawable.tv_border);
        spacingOneTwoText.setBackgroundResource(R.drawable.tv_border);
        spacingOneFiveText.setBackgroundResource(R.drawable.tv_border);
        spacingTwoText.setBackgroundResource(R.drawable.tv_border);
        spacingCustomText.setBackgroundResource(R.drawable.tv_border);
    }

    @Override
    protected void setListeners() {
        super.setListeners();
        // One listener instance serves the four preset boxes and tells them apart by view id.
        SpacingClickListener listener = new SpacingClickListener();
        spacingOneText.setOnClickListener(listener);
        spacingOneTwoText.setOnClickListener(listener);
        spacingOneFiveText.setOnClickListener(listener);
        spacingTwoText.setOnClickListener(listener);
        // The row-spacing row and the custom box both open the same millimetre input dialog.
        rowSpacingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRowSpacingDialog();
            }
        });
        spacingCustomText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRowSpacingDialog();
            }
        });

        // Each hold step changes the model first and then displays the getter's value, so the
        // readout follows whatever bounds TextControl applies.
        textSizeAddView.setLongPressOperation(new LongPressTimeTextView.LongPressListener() {
            @Override
            public void onLongPress() {
                textAttribute.addWordSize();
                textSizeText.setText(String.valueOf(textAttribute.getTEXT_SIZE()));
            }
        });
        textSizeLessView.setLongPressOperation(new LongPressTimeTextView.LongPressListener() {
            @Override
            public void onLongPress() {
                textAttribute.lessWordSize();
                textSizeText.setText(String.valueOf(textAttribute.getTEXT_SIZE()));
            }
        });

        wordSpaceAddView.setLongPressOperation(new LongPressTimeTextView.LongPressListener() {
            @Override
            public void onLongPress() {
                textAttribute.addWordSpace();
                wordSpaceText.setText(String.valueOf(textAttribute.getWORD_SPACE()));
            }
        });
        wordSpaceLessView.setLongPressOperation(new LongPressTimeTextView.LongPressListener() {
            @Override
            public void onLongPress() {
                textAttribute.lessWordSpace();
                wordSpaceText.setText(String.valueOf(textAttribute.getWORD_SPACE()));
            }
        });

        // The bold icon is driven only from this model callback: 0 shows the off switcher, any
        // other value shows the on switcher.
        textAttribute.setTextBoldLister(new TextControl.TextBoldListener() {
            @Override
            public void onTextBoldChanged(int isBold) {
                if (isBold == 0) {
                    iv_label_bold.setImageResource(R.mipmap.icon_switcher_off);
                } else {
                    iv_label_bold.setImageResource(R.mipmap.icon_switcher_on);
                }
            }
        });

        // Toggles the model's bold flag between 0 and 1 without touching the icon; the image
        // changes through onTextBoldChanged above.
        iv_label_bold.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (textAttribute.getIsBold() == 0) {
                    textAttribute.setIsBold(1);
                } else {
                    textAttribute.setIsBold(0);
                }
            }
        });
    }

    /**
     * Applies a preset line-spacing multiplier: a tap on the 1.2 box, for example, calls
     * changSpacingByDouble(1.2f) and highlights only that box.
     */
    class SpacingClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            resetSpacingBackground();
            switch (v.getId()) {
                case R.id.tv_f_text_one:
                    textAttribute.changSpacingByDouble(1.0f);
                    spacingOneText.setBackgroundResource(R.drawable.tv_backgroup);
                    break;
                case R.id.tv_f_text_one_tow:
                    textAttribute.changSpacingByDouble(1.2f);
                    spacingOneTwoText.setBackgroundResource(R.drawable.tv_backgroup);
                    break;
                case R.id.tv_f_text_one_five:
                    textAttribute.changSpacingByDouble(1.5f);
                    spacingOneFiveText.setBackgroundResource(R.drawable.tv_backgroup);
                    break;
                case R.id.tv_f_text_tow:
                    textAttribute.changSpacingByDouble(2.0f);
                    spacingTwoText.setBackgroundResource(R.drawable.tv_backgroup);
                    break;
                // An unlisted id changes nothing but still leaves every box reset to the border.
                default:
                    break;
            }
            // The millimetre readout is refreshed from the model in every case, so it shows the
            // spacing that the multiplier produced.
            rowSpacingText.setText(textAttribute.getSpacingIsMM());
        }
    }

    /**
     * Configures the inherited input dialog with title, unit and hint strings, shows it, then
     * registers the callback that applies the typed value.
     */
    private void showRowSpacingDialog() {
        //设置对话框中的显示的内容
        dialog.setup(getString(R.string.row_spacing),
                getString(R.string.company_mm),
                getString(R.string.row_spacing), activity.getRootView());
        //显示对话框
        dialog.show();
        //设置监听事件
        dialog.setInputCallback(new InputDialog.InputCallback() {
            @Override
            public void onInput(String input) {
                resetSpacingBackground();
                // Float.valueOf needs a decimal string; the parsed value is rounded by
                // AppUtils.roundFloat before it reaches the model and the readout.
                float spacing = AppUtils.roundFloat(Float.valueOf(input));
                textAttribute.changSpacingByCustom(spacing);
                // The readout is built here from the rounded value with an " mm" suffix, while the
                // preset choices read getSpacingIsMM instead.
                rowSpacingText.setText(String.valueOf(spacing) + " mm");
                spacingCustomText.setBackgroundResource(R.drawable.tv_backgroup);
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        //这里单独处理文字属性窗口
        textAttribute = (TextControl) attributeData;
        textSizeText.setText(String.valueOf(textAttribute.getTEXT_SIZE()));
        wordSpaceText.setText(String.valueOf(textAttribute.getWORD_SPACE()));
        // Only the bold case updates the icon here; for 0 the image from the layout is kept.
        if (textAttribute.getIsBold() == 1) {
            iv_label_bold.setImageResource(R.mipmap.icon_switcher_on);
        }
    }

    @Override
    protected void createView() {
        // Inflated without a parent; BaseFragment.onCreateView returns this root and reuses it on
        // later view creations.
        rootView = LayoutInflater.from(activity).inflate(R.layout.fragment_attribute_text, null, false);
    }
}

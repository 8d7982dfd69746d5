/*
 * Abstract fragment base for editing one label element's common attributes: position, size, name
 * and rotation in 90-degree steps. findViews binds the widgets from rootView, initData gets the
 * input dialog and the LabelView and may hide the size rows, onViewInitialized fills in the texts
 * and highlights the current rotation, and setListeners wires the controls to attributeData. Edits
 * go into attributeData through the input dialog, the long-press step buttons and the centering
 * and rotation buttons. After the first fill, the millimetre texts are refreshed only through the
 * size and position change listeners that attributeData calls.
 */
package com.cytatra.Fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cytatra.Activity.PrintfEditActivity;
import com.cytatra.R;
import com.cytatra.View.LabelView.LabelView;
import com.cytatra.View.LongPressTimeTextView;
import com.cytatra.element.LabelControl;
import com.cytatra.service.InputDialog;

/**
 * 各个基类属性
 */

public abstract class AttributeLabelBaseFragment extends BaseFragment{

    /**
     * One view per quarter-turn; at most one of the four carries the tv_backgroup highlight after
     * a rotate click, because RotateClickListener first resets all four to the border drawable.
     */
    protected TextView rotateNinetyView;
    protected TextView rotateHundredEightyView;
    protected TextView rotateTwoHundredSeventyView;
    protected TextView rotateZeroView;
    /**
     * A single dialog shared by the left, top, width and height rows; each click re-configures it
     * and replaces its callback.
     */
    protected InputDialog dialog;

    protected LabelView labelView;

    protected PrintfEditActivity activity;

    protected TextView levelStrongView;
    protected TextView levelHighView;
    protected TextView levelMediumView;
    protected TextView levelLowView;

    protected TextView horizontalCenterView;
    protected TextView verticalCenterView;
    protected TextView nameView;

    protected RelativeLayout leftLayout;
    protected RelativeLayout topLayout;
    protected RelativeLayout widthLayout;
    protected RelativeLayout heightLayout;

    protected TextView hShowView;
    protected TextView wShowView;
    protected TextView topShowView;
    protected TextView leftShowView;

    /**
     * Step buttons for height, width, top and left; each hands a single step operation to
     * attributeData through setLongPressOperation.
     */
    protected LongPressTimeTextView addHView, lessHView, addWView, lessWView;
    protected LongPressTimeTextView addTopView, lessTopView, addLeftView, lessLeftView;


    /**
     * Read only in initData, so setVisible must be called before initData runs for the height and
     * width rows to be hidden.
     */
    public boolean visible = true;
    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * Uses heightLayout and widthLayout, so findViews must already have run, or these fields are
     * still null.
     */
    private void hideSizeLayouts() {
        heightLayout.setVisibility(View.GONE);
        widthLayout.setVisibility(View.GONE);
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host activity must be a PrintfEditActivity, or this cast throws ClassCastException;
        // subclasses use this field when inflating their layout.
        activity = (PrintfEditActivity) getActivity();
    }

    @Override
    protected void initData() {
        super.initData();
        dialog = InputDialog.getInstance(activity);
        // When visible is false, the height and width rows are removed from the layout (GONE), so
        // those values cannot be edited here.
        if (!visible){
            hideSizeLayouts();
        }

        labelView = attributeData.getLabelView();
    }

    /**
     * Every widget field is filled here; all other methods in this class read these fields and
     * assume this method has already run.
     */
    @Override
    protected void findViews() {
        rotateZeroView = rootView.findViewById(R.id.tv_f_base_zero);
        rotateNinetyView = rootView.findViewById(R.id.tv_f_base_ninety);
        rotateHundredEightyView = rootView.findViewById(R.id.tv_f_base_hundred_eighty);
        rotateTwoHundredSeventyView = rootView.findViewById(R.id.tv_f_base_tow_hundred_seventy);

        horizontalCenterView = rootView.findViewById(R.id.tv_qr_horizontal);
        verticalCenterView = rootView.findViewById(R.id.tv_qr_vertical);

        leftLayout = rootView.findViewById(R.id.rl_qr_chang_left);
        topLayout = rootView.findViewById(R.id.rl_qr_chang_top);
        widthLayout = rootView.findViewById(R.id.rl_qr_chang_w);
        heightLayout = rootView.findViewById(R.id.rl_qr_chang_h);

        topShowView = rootView.findViewById(R.id.tv_f_base_top_show);
        leftShowView = rootView.findViewById(R.id.tv_f_base_left_show);
        levelLowView = rootView.findViewById(R.id.tv_qr_level_low);
        levelMediumView = rootView.findViewById(R.id.tv_qr_level_in);
        levelHighView = rootView.findViewById(R.id.tv_qr_level_height);
        levelStrongView = rootView.findViewById(R.id.tv_qr_level_strong);

        nameView = rootView.findViewById(R.id.tv_f_base_name);
        hShowView = rootView.findViewById(R.id.tv_f_base_h_show);
        wShowView = rootView.findViewById(R.id.tv_f_base_w_show);

        addHView = rootView.findViewById(R.id.tv_f_base_add_h);
        lessHView = rootView.findViewById(R.id.tv_f_base_less_h);
        addWView = rootView.findViewById(R.id.tv_f_base_add_w);
        lessWView = rootView.findViewById(R.id.tv_f_base_less_w);
        addTopView = rootView.findViewById(R.id.tv_f_base_add_top);
        lessTopView = rootView.findViewById(R.id.tv_f_base_less_top);
        addLeftView = rootView.findViewById(R.id.tv_f_base_add_left);
        lessLeftView = rootView.findViewById(R.id.tv_f_base_less_left);
    }

    /**
     * Fills the screen once from attributeData; later size and position changes reach the texts
     * only through the listeners registered in setListeners.
     */
    @Override
    protected void onViewInitialized() {

        updatePositionText();
        updateSizeText();
        nameView.setText(attributeData.getName());
        updateRotateBackground();

    }

    /**
     * Maps the angle to a 90-degree range and highlights that button, e.g. 135 falls in [90, 180)
     * and highlights the ninety view. Negative values or values of 360 and above highlight
     * nothing, and the other buttons keep whatever background they already had.
     */
    private void updateRotateBackground() {
        double rotate = attributeData.getRotate();
        if (rotate >= 0 && rotate < 90) {
            rotateZeroView.setBackgroundResource(R.drawable.tv_backgroup);
        } else if (rotate >= 90 && rotate < 180) {
            rotateNinetyView.setBackgroundResource(R.drawable.tv_backgroup);
        } else if (rotate >= 180 && rotate < 270) {
            rotateHundredEightyView.setBackgroundResource(R.drawable.tv_backgroup);
        } else if (rotate >= 270 && rotate < 360) {
            rotateTwoHundredSeventyView.setBackgroundResource(R.drawable.tv_backgroup);
        }
    }

    private void updateSizeText() {
        // The value is joined to " mm" by string concatenation, so a height of 12.5 shows as "12.5
        // mm".
        hShowView.setText(attributeData.getTrueH() + " mm");
        wShowView.setText(attributeData.getTrueW() + " mm");
    }

    private void updatePositionText() {
        leftShowView.setText(attributeData.getTrueLeft() + " mm");
        topShowView.setText(attributeData.getTrueTop() + " mm");
    }

    @Override
    protected void setListeners() {
        // Keeps the size and position texts in step with attributeData whenever it reports a
        // change, whatever caused it (dialog input or step button).
        attributeData.setWhChangLister(new LabelControl.WhChangeListener() {
            @Override
            public void onWhChanged() {
               updateSizeText();
            }
        });

        attributeData.setPositionChangLister(new LabelControl.PositionChangeListener() {
            @Override
            public void onPositionChanged() {
                updatePositionText();
            }
        });

        //left
        leftLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Title, unit and hint all come from string resources; the dialog is anchored to
                // the activity's root view.
                dialog.setup(getString(R.string.position_left),
                        getString(R.string.company_mm),
                        getString(R.string.position_left),
                        activity.getRootView());
                dialog.show();
                // The callback is replaced on every click, so input goes only to the row that was
                // clicked last.
                dialog.setInputCallback(new InputDialog.InputCallback() {
                    @Override
                    public void onInput(String text) {
                        // The text must parse as a float, because Float.valueOf throws
                        // NumberFormatException otherwise. The element itself is passed as the
                        // first argument, together with the flag true.
                        attributeData.selfChangLeft(attributeData, Float.valueOf(text), true);
                    }
                });
            }
        });

        //top
        topLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.setup(getString(R.string.position_top),
                        getString(R.string.company_mm),
                        getString(R.string.position_top),
                        activity.getRootView());
                dialog.show();
                dialog.setInputCallback(new InputDialog.InputCallback() {
                    @Override
                    public void onInput(String text) {
                        attributeData.selfChangTop(attributeData, Float.valueOf(text), true);
                    }
                });
            }
        });

        //width
        widthLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.setup(getString(R.string.position_w),
                        getString(R.string.company_mm),
                        getString(R.string.position_w),
                        activity.getRootView());
                dialog.show();
                dialog.setInputCallback(new InputDialog.InputCallback() {
                    @Override
                    public void onInput(String text) {
                        attributeData.selfChangW(attributeData, Float.valueOf(text), true);
                    }
                });
            }
        });

        //height
        heightLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.setup(getString(R.string.position_h),
                        getString(R.string.company_mm),
                        getString(R.string.position_h),
                        activity.getRootView());
                dialog.show();
                dialog.setInputCallback(new InputDialog.InputCallback() {
                    @Override
                    public void onInput(String text) {
                        attributeData.selfChangH(attributeData, Float.valueOf(text), true);
                    }
                });
            }
        });

        // Centering is done entirely by attributeData; the position text updates only if
        // attributeData calls the position listener.
        horizontalCenterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attributeData.horizontalCenter();
            }
        });

        verticalCenterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attributeData.verticalCenter();
            }
        });

        // Each step button only triggers the matching operation on attributeData; the step size
        // and repeat timing lie outside this class.
        lessHView.setLongPressOperation(new LongPressTimeTextView.LongPressListener() {
            @Override
            public void onLongPress() {
                attributeData.lessH();
            }
        });

        lessWView.setLongPressOperation(new LongPressTimeTextView.LongPressListener() {
            @Override
            public void onLongPress() {
                attributeData.lessW();
            }
        });

        addHView.setLongPressOperation(new LongPressTimeTextView.LongPressListener() {
            @Override
            public void onLongPress() {
                attributeData.addH();
            }
        });

        addWView.setLongPressOperation(new LongPressTimeTextView.LongPressListener() {
            @Override
            public void onLongPress() {
                attributeData.addW();
            }
        });

        addTopView.setLongPressOperation(new LongPressTimeTextView.LongPressListener() {
            @Override
            public void onLongPress() {
                attributeData.addTop();
            }
        });

        lessTopView.setLongPressOperation(new LongPressTimeTextView.LongPressListener() {
            @Override
            public void onLongPress() {
                attributeData.lessTop();
            }
        });

        addLeftView.setLongPressOperation(new LongPressTimeTextView.LongPressListener() {
            @Override
            public void onLongPress() {
                attributeData.addLeft();
            }
        });

        lessLeftView.setLongPressOperation(new LongPressTimeTextView.LongPressListener() {
            @Override
            public void onLongPress() {
                attributeData.lessLeft();
            }
        });

        //旋转
        RotateClickListener listener = new RotateClickListener();
        // One listener instance serves all four rotation buttons and tells them apart by view id.
        rotateZeroView.setOnClickListener(listener);
        rotateNinetyView.setOnClickListener(listener);
        rotateHundredEightyView.setOnClickListener(listener);
        rotateTwoHundredSeventyView.setOnClickListener(listener);
    }

    /**
     * Clears the highlight from all four rotation buttons so that a new selection can mark exactly
     * one.
     */
    private void resetRotateBackground() {
        rotateZeroView.setBackgroundResource(R.drawable.tv_border);
        rotateNinetyView.setBackgroundResource(R.drawable.tv_border);
        rotateHundredEightyView.setBackgroundResource(R.drawable.tv_border);
        rotateTwoHundredSeventyView.setBackgroundResource(R.drawable.tv_border);
    }

    /**
     * Inner (non-static) class, so it reaches the fragment's rotation views and attributeData
     * directly.
     */
    class RotateClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Starts at 0 so that the zero button, whose case sets no angle, rotates to 0 degrees.
            int angle = 0;
            // Reset happens before the switch; reversing the order would clear the highlight that
            // was just set.
            resetRotateBackground();
            switch (v.getId()) {
                case R.id.tv_f_base_zero:
                    rotateZeroView.setBackgroundResource(R.drawable.tv_backgroup);
                    break;
                case R.id.tv_f_base_ninety:
                    rotateNinetyView.setBackgroundResource(R.drawable.tv_backgroup);
                    angle = 90;
                    break;
                case R.id.tv_f_base_hundred_eighty:
                    rotateHundredEightyView.setBackgroundResource(R.drawable.tv_backgroup);
                    angle = 180;
                    break;
                case R.id.tv_f_base_tow_hundred_seventy:
                    rotateTwoHundredSeventyView.setBackgroundResource(R.drawable.tv_backgroup);
                    angle = 270;
                    break;
            }
            // Sends only the fixed angle, 0, 90, 180 or 270, and not an offset from the current
            // rotation.
            attributeData.changRotate(angle);
        }
    }
}

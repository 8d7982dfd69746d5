/*
 * Edits the attributes of the label held by the host PrintfEditActivity: print direction, tail
 * length and direction, mirror mode, paper width and height, print concentration, label name,
 * background picture and bound spreadsheet data. User actions go to the shared LabelView taken
 * from the activity in createView. LabelView's change listeners, registered in setListeners, push
 * its state back into the text views. All numeric and text input goes through one InputDialog
 * instance, and each click gives it a new callback. A spreadsheet is chosen in XlsListShowActivity
 * under request code 102, parsed asynchronously by SheetLoader in onActivityResult and handed to
 * the label on the UI thread.
 */
package com.cytatra.Fragment;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;

import com.cytatra.Activity.PrintfEditActivity;
import com.cytatra.Activity.XlsListShowActivity;
import com.cytatra.R;
import com.cytatra.Utils.AppUtils;
import com.cytatra.Utils.DialogUtils;
import com.cytatra.Utils.SheetLoader;
import com.cytatra.View.LabelView.LabelView;
import com.cytatra.View.LabelView.background.BitmapPainter;
import com.cytatra.View.LongPressTimeTextView;
import com.cytatra.model.SheetData;
import com.cytatra.service.AppSettings;
import com.cytatra.service.InputDialog;

import java.util.List;

/**
 * Description:
 * 标签属性编辑fragment
 */
public class AttributeFragment extends BaseFragment {

    /**
     * One InputDialog from InputDialog.getInstance, shared by the tail, concentration, height,
     * width and name handlers; each of them sets the input type and registers its own callback on
     * every click.
     */
    private InputDialog dialogHelper;
    /**
     * The activity's root view, passed as the anchor to every InputDialog.show call in this
     * fragment.
     */
    View anchorView;
    /**
     * Assigned in createView only when the host is a PrintfEditActivity; anchorView and labelView
     * are read from it right after.
     */
    private PrintfEditActivity activity;
    /**
     * The label being edited, owned by the activity; every setter in this fragment acts on it, and
     * its listeners refresh this fragment's views.
     */
    LabelView labelView;

    @BindView(R.id.scroll_view)
    ScrollView scroll_view;

    @BindView(R.id.tv_label_xls_name)
    TextView tv_label_xls_name;//表格名称
    @BindView(R.id.tv_label_xls_select)
    TextView tv_label_xls_select;//选择数据
    @BindView(R.id.tv_label_xls_clear)
    TextView tv_label_xls_clear;//清除数据


    @BindView(R.id.tv_f_label_zero)
    TextView tv_f_label_zero;//打印0度
    @BindView(R.id.tv_f_label_ninety)
    TextView tv_f_label_ninety;//打印90度
    @BindView(R.id.tv_f_label_hundred_eighty)
    TextView tv_f_label_hundred_eighty;//打印180度
    @BindView(R.id.tv_f_label_tow_hundred_seventy)
    TextView tv_f_label_tow_hundred_seventy;//打印270度

    @BindView(R.id.tv_label_printf_paper)
    TextView tv_label_printf_paper;//打印份数
    @BindView(R.id.tv_label_W)
    TextView tv_label_W;//打印纸宽
    @BindView(R.id.tv_label_H)
    TextView tv_label_H;//打印纸高
    @BindView(R.id.tv_f_label_name)
    TextView tv_f_label_name;//打印标签名称
    @BindView(R.id.tv_label_printf_concentration)
    TextView tv_label_printf_concentration;//打印浓度
    @BindView(R.id.tv_label_tail)
    TextView tv_label_tail;//尾巴长度
    @BindView(R.id.tv_f_label_tail_top)
    TextView tv_f_label_tail_top;//尾巴方向 上
    @BindView(R.id.tv_f_label_tail_bottom)
    TextView tv_f_label_tail_bottom;//尾巴方向 下
    @BindView(R.id.tv_f_label_tail_left)
    TextView tv_f_label_tail_left;//尾巴方向 左
    @BindView(R.id.tv_f_label_tail_right)
    TextView tv_f_label_tail_right;//尾巴方向 右


    //相对布局
    @BindView(R.id.rl_label_xls_sheet_select)
    RelativeLayout rl_label_xls_sheet_select;
    @BindView(R.id.rl_label_xls)
    RelativeLayout rl_label_xls;

    @BindView(R.id.rl_label_h)
    RelativeLayout rl_label_h;
    @BindView(R.id.rl_label_w)
    RelativeLayout rl_label_w;
    @BindView(R.id.rl_label_tail)
    RelativeLayout rl_label_tail;
    @BindView(R.id.rl_label_tail_direction)
    RelativeLayout rl_label_tail_direction;
    @BindView(R.id.rl_f_label_name)
    RelativeLayout rl_f_label_name;
    @BindView(R.id.rl_label_printf_concentration)
    RelativeLayout rl_label_printf_concentration;

    @BindView(R.id.tv_f_label_tail_add)
    LongPressTimeTextView tv_f_label_tail_add;
    @BindView(R.id.tv_f_label_tail_less)
    LongPressTimeTextView tv_f_label_tail_less;

    @BindView(R.id.iv_label_mirror)
    ImageView iv_label_mirror;

    @BindView(R.id.tv_label_back_pic)
    TextView tv_label_back_pic;
    @BindView(R.id.tv_label_back_pic_clear)
    TextView tv_label_back_pic_clear;

    /**
     * Written by setSheetNameText and by the sheet picker dialog in setListeners.
     */
    @BindView(R.id.rl_label_xls_sheet_name)
    TextView rl_label_xls_sheet_name;// 当前选择表格的名字


    /**
     * initData must assign this before onUserVisible appends it to the paper count, since Java
     * string concatenation of a null reference appends the text null.
     */
    private String unitSuffix = null;// 打印份数后缀


    /**
     * Inflates label_fragment without a parent and fetches the shared InputDialog, then caches the
     * host's root view and LabelView; setListeners and initData use labelView, so it has to be set
     * here first.
     */
    @Override
    protected void createView() {
        //创建View
        rootView =LayoutInflater.from(context).inflate(R.layout.label_fragment,null,false);
        dialogHelper = InputDialog.getInstance(context);

        if (getActivity() instanceof PrintfEditActivity){
            activity = (PrintfEditActivity) getActivity();
        }

        // Both reads need activity to have been set by the instanceof branch above.
        anchorView = activity.getRootView();
        labelView = activity.getLabelView();

    }

    @Override
    protected void onViewInitialized() {
        super.onViewInitialized();
        // Shows the stored concentration once the views exist; afterwards the
        // ConcentrationChangeListener and the concentration dialog keep the text current.
        tv_label_printf_concentration.setText(String.valueOf(AppSettings.getConcentration(context)));
    }

    @Override
    protected void onUserVisible() {
        super.onUserVisible();
        // Re-read from AppSettings each time the fragment becomes visible; the count is followed
        // directly by the unitSuffix text with no space between them.
        tv_label_printf_paper.setText(AppSettings.getPaperAlready(context) + unitSuffix);
    }

    @Override
    protected void initData() {
        super.initData();
        // Loaded before the posted runnable, so the suffix is ready as soon as initData returns.
        unitSuffix = context.getString(R.string.zhang);
        AppUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Text is String.valueOf of the rounded tail length followed by " mm", the same
                // format onTailLengthChanged uses.
                tv_label_tail.setText(String.valueOf(AppUtils.roundFloat(labelView.getTailMm())) + " mm");
                // Only the current tail and print directions are highlighted here; the other
                // buttons keep whatever background the layout gives them.
                highlightTailDirection(labelView.getTailDirection());
                highlightPrintingDirection(labelView.getPrintingDirection());//初始化参数

            }
        });

    }


    /**
     * 处理选择xls文件后返回的结果
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 102, which the xls select button uses, together with result code 101
        // is handled; the "path" extra names the chosen file.
        if (requestCode == 102 && resultCode == 101) {

            final String path = data.getStringExtra("path");

            // The loading dialog stays up while SheetLoader parses the file, and onFinished closes
            // it.
            final Dialog loadingDialog = DialogUtils.showLoadingDialog(getActivity(),"正在解析...");

            SheetLoader.loadSheetsAsync(path, new SheetLoader.LoadCallback() {
                @Override
                public void onLoaded(List sheetDataList) {
                    // A null or empty parse result returns early, so the label's current data and
                    // file name stay as they were.
                    if (sheetDataList == null || sheetDataList.size() <=0){
                        return;
                    }

                    loadXlsData(sheetDataList, path);
                }

                @Override
                public void onFinished() {
                    // Dismissal sits in onFinished rather than onLoaded, so the early return above
                    // does not leave the dialog open.
                    loadingDialog.dismiss();
                }
            });
        }
    }

    /**
     * A non-null name is shown as given; null falls back to the sheet name labelView currently
     * holds.
     */
    public void setSheetNameText(String sheetName){
        //当前被选中的sheet名字
        if (sheetName != null){
            rl_label_xls_sheet_name.setText(sheetName);
        }else {
            rl_label_xls_sheet_name.setText(labelView.getSheetName());
        }
    }

    //设置xls数据到label上
    private void loadXlsData(final List sheetDataList, final String path) {
        AppUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Runs on the UI thread with 0 as the first argument; the file name is the part
                // after the last '/', e.g. "dir/b.xls" gives "b.xls", and a path without '/' is
                // kept whole because lastIndexOf returns -1 and the substring starts at 0.
                labelView.setXlsData(0, sheetDataList, path.substring(path.lastIndexOf("/")+1, path.length()));
            }
        });
    }

    /**
     * Wires each click handler to a labelView setter and registers the LabelView listeners that
     * mirror its state into this fragment's views; labelView must already be set by createView.
     */
    @Override
    protected void setListeners() {
        //底图设置
        tv_label_back_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback is set before showPictureDialog so the picked bitmap has a receiver;
                // invalidate redraws the label with the new background.
                PrintfEditActivity activity = (PrintfEditActivity) getActivity();
                activity.setBitmapCallback(new PrintfEditActivity.BitmapCallback() {
                    @Override
                    public void onBitmapReady(Bitmap bitmap) {
                        //设置Label的背景
                        labelView.setLabelViewBackgroundInterface(new BitmapPainter(context,bitmap));//底图设置
                        labelView.invalidate();
                    }
                });
                activity.showPictureDialog();
            }
        });

        tv_label_back_pic_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes the background painter through labelView.
                labelView.resetBackgroundPainter();
            }
        });

        //设置xls名字的改变监听
        labelView.setExcelDataNameChangLister(new LabelView.ExcelDataNameChangeListener() {
            @Override
            public void onXlsFileNameChanged(String name) {
                // Within this fragment, the spreadsheet file name view is written only here, so it
                // changes only when LabelView reports a new name.
                tv_label_xls_name.setText(name);
            }
        });

        tv_label_xls_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                labelView.clearXlsData();
            }
        });


        //底部表格sheet选择
        rl_label_xls_sheet_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<SheetData> list = labelView.getXlsData();
                // A null list means no spreadsheet is bound: the toast is shown and no dialog
                // opens. An empty list still opens the dialog, with no items.
                if (list == null) {
                    AppUtils.showToast(context, context.getString(R.string.no_bind_data));
                    return;
                }
                // Names are copied in list order, so the dialog index equals the position in
                // labelView's list; picking the second name calls setCurrentExcel(1).
                String[] items = new String[list.size()];
                for (int i = 0; i < list.size(); i++) {
                    items[i] = list.get(i).getSheetName();
                }
                DialogUtils.showListDialog(getActivity(), items, context.getString(R.string.please_select_sheet), new DialogUtils.ItemSelectListener() {
                    @Override
                    public void onItemSelected(int which) {
                        labelView.setCurrentExcel(which);
                        // Shows the name labelView reports after the switch, not items[which].
                        rl_label_xls_sheet_name.setText(labelView.getSheetName());
                    }
                });
            }
        });

        tv_label_xls_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context,XlsListShowActivity.class);
                // Started from the host activity with request code 102, the code onActivityResult
                // checks for.
                getActivity().startActivityForResult(intent, 102);//跳转到activity
            }
        });

        //尾巴长度输入框
        rl_label_tail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogHelper.setInputTypeNumber();
                dialogHelper.show(getString(R.string.tail_length), getString(R.string.set_label_content), getString(R.string.tail_length), anchorView);
                dialogHelper.setInputCallback(new InputDialog.InputCallback() {
                    @Override
                    public void onInput(String result) {
                        try {
                            // Integer.valueOf accepts only a whole-number string, e.g. "12" gives
                            // 12 while "12.5" throws; the toast is shown and the tail is kept.
                            labelView.setTail(Integer.valueOf(result));
                        } catch (Exception e) {
                            AppUtils.showToast(context, getString(R.string.abnormal_data));
                            e.printStackTrace();
                        }
                    }
                });

            }
        });

        //镜像
        iv_label_mirror.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only flips the flag in labelView; the icon and the tail rows change when
                // LabelView calls onMirrorChanged below.
                labelView.setMirrorMode(!labelView.isMirrorMode());
            }
        });

        labelView.setMirrorChangLister(new LabelView.MirrorChangeListener() {
            @Override
            public void onMirrorChanged(boolean mirror) {
                // Mirror on shows the tail length and tail direction rows. The scroll is posted
                // rather than run at once, and it moves down by twice rl_label_tail's height: a 60
                // px row scrolls by 120 px.
                if (mirror){
                    iv_label_mirror.setImageResource(R.mipmap.icon_switcher_on);
                    rl_label_tail.setVisibility(View.VISIBLE);
                    rl_label_tail_direction.setVisibility(View.VISIBLE);
                    scroll_view.post(new Runnable() {
                        @Override
                        public void run() {
                            scroll_view.smoothScrollBy(0,rl_label_tail.getHeight() * 2);
                        }
                    });
                }else {
                    iv_label_mirror.setImageResource(R.mipmap.icon_switcher_off);
                    // GONE hides both rows so they take no space in the scroll view.
                    rl_label_tail.setVisibility(View.GONE);
                    rl_label_tail_direction.setVisibility(View.GONE);
                }
            }
        });


        //尾巴长度变化
        labelView.setTailChangLister(new LabelView.TailChangeListener() {
            @Override
            public void onTailLengthChanged(float tail) {
                tv_label_tail.setText(String.valueOf(AppUtils.roundFloat(tail)) + " mm");
            }

            @Override
            public void onTailDirectionChanged(int tail_direction) {
               // This only applies the new highlight; TailDirectionClickListener resets all four
               // buttons to tv_border before it calls setTailDirection.
               highlightTailDirection(tail_direction);
            }
        });


        //打印标签名称编辑
        labelView.setLabelNameChangeLister(new LabelView.LabelNameChangeListener() {
            @Override
            public void onNameChanged(String name) {
                tv_f_label_name.setText(name);
            }
        });

        //打印方向修改监听
        labelView.setPrintingDirectionLister(new LabelView.PrintingDirectionListener() {
            @Override
            public void onPrintingDirectionChanged(int orientation) {
                // As with the tail, the reset is done in DirectionClickListener before
                // setPrintingDirection.
                highlightPrintingDirection(orientation);
            }
        });
        //打印纸宽高改变监听
        labelView.setWHChangLister(new LabelView.WHChangeListener() {
            @Override
            public void onWidthChanged(float width) {
                // Width and height are shown by float concatenation without rounding, e.g. 40
                // becomes "40.0 mm".
                tv_label_W.setText(width + " mm");
            }

            @Override
            public void onHeightChanged(float height) {
                tv_label_H.setText(height + " mm");
            }
        });
        labelView.setConcentrationChangLister(new LabelView.ConcentrationChangeListener() {
            @Override
            public void onConcentrationChanged(int print_concentration) {
                tv_label_printf_concentration.setText(String.valueOf(print_concentration));
            }
        });

        //打印浓度
        rl_label_printf_concentration.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogHelper.show(getString(R.string.threshold), getString(R.string.two_value_pro), getString(R.string.threshold), anchorView);
                dialogHelper.setInputTypeNumber();
                dialogHelper.setInputCallback(new InputDialog.InputCallback() {
                    @Override
                    public void onInput(String result) {
                        try {
                            // Same parsing rule as the tail length: "80" gives 80, a decimal
                            // shows the toast.
                            labelView.setPrintfConcentration(Integer.valueOf(result));
                            // The raw input is displayed rather than the parsed value, so "080" is
                            // stored as 80 but shown as "080". This line runs only if
                            // setPrintfConcentration returns without throwing.
                            tv_label_printf_concentration.setText(result);
                        } catch (Exception e) {
                            AppUtils.showToast(context, getString(R.string.abnormal_data));
                            e.printStackTrace();
                        }
                    }
                });
            }
        });

        rl_label_h.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogHelper.show(getString(R.string.label_h), getString(R.string.set_label_content), getString(R.string.label_h), anchorView);
                dialogHelper.setInputTypeNumber();
                dialogHelper.setInputCallback(new InputDialog.InputCallback() {
                    @Override
                    public void onInput(String result) {
                        try {
                            // Float.valueOf turns "30" into 30.0, shown as "30.0 mm". An empty or
                            // non-numeric entry throws before resizeHeight, so the label is
                            // unchanged and the toast appears.
                            Float value = Float.valueOf(result);
                            labelView.resizeHeight(value);
                            tv_label_H.setText(value + " mm");
                        } catch (Exception e) {
                            AppUtils.showToast(context, getString(R.string.abnormal_data));
                            e.printStackTrace();
                        }
                    }
                });
            }
        });

        rl_label_w.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogHelper.show(getString(R.string.label_w), getString(R.string.set_label_content), getString(R.string.label_w), anchorView);
                // Decimal input type, so entries such as "25.5" can be typed; parsing and failure
                // follow the height handler.
                dialogHelper.setInputTypeDecimal();
                dialogHelper.setInputCallback(new InputDialog.InputCallback() {
                    @Override
                    public void onInput(String result) {
                        try {
                            Float value = Float.valueOf(result);
                            labelView.resizeWidth(value);
                            tv_label_W.setText(value + " mm");
                        } catch (Exception e) {
                            AppUtils.showToast(context, getString(R.string.abnormal_data));
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
        rl_f_label_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogHelper.setInputTypeText();
                dialogHelper.show(getString(R.string.label_name), getString(R.string.please_input_name), getString(R.string.label_name), anchorView);
                dialogHelper.setInputCallback(new InputDialog.InputCallback() {
                    @Override
                    public void onInput(String result) {
                        try {
                            // Any text, including an empty string, is accepted. The view is
                            // updated before labelView.setName, so the shown name changes even if
                            // setName throws.
                            tv_f_label_name.setText(result);
                            labelView.setName(result);
                        } catch (Exception e) {
                            AppUtils.showToast(context, getString(R.string.abnormal_data));
                            e.printStackTrace();
                        }
                    }
                });
            }
        });

        //打印方向点击事件
        DirectionClickListener directionClickListener = new DirectionClickListener();
        // One DirectionClickListener instance serves all four direction buttons and tells them
        // apart by view id.
        tv_f_label_zero.setOnClickListener(directionClickListener);
        tv_f_label_ninety.setOnClickListener(directionClickListener);
        tv_f_label_hundred_eighty.setOnClickListener(directionClickListener);
        tv_f_label_tow_hundred_seventy.setOnClickListener(directionClickListener);

        //尾巴方向的点击事件
        TailDirectionClickListener tailDirectionClickListener = new TailDirectionClickListener();
        // One TailDirectionClickListener instance serves all four tail buttons in the same way.
        tv_f_label_tail_top.setOnClickListener(tailDirectionClickListener);
        tv_f_label_tail_bottom.setOnClickListener(tailDirectionClickListener);
        tv_f_label_tail_left.setOnClickListener(tailDirectionClickListener);
        tv_f_label_tail_right.setOnClickListener(tailDirectionClickListener);

        //长按触发事件
        tv_f_label_tail_add.setLongPressOperation(new LongPressTimeTextView.LongPressListener() {
            @Override
            public void onLongPress() {
                // Each long-press event changes the tail through labelView; the displayed value
                // updates via onTailLengthChanged.
                labelView.increaseTail();
            }
        });

        //长按触发事件
        tv_f_label_tail_less.setLongPressOperation(new LongPressTimeTextView.LongPressListener() {
            @Override
            public void onLongPress() {
                // Works like increaseTail, and the shown value likewise follows through
                // onTailLengthChanged.
                labelView.decreaseTail();
            }
        });
    }

    /**
     * 高亮尾巴方向
     */
    private void highlightTailDirection(int tailDir){
        // Codes are 2 top, 3 bottom, 0 left, 1 right, matching TailDirectionClickListener. Any
        // other value highlights nothing, and no button is reset here, so the caller resets first
        // when only one button should stay highlighted.
        if (tailDir == 2){
            tv_f_label_tail_top.setBackgroundResource(R.drawable.tv_backgroup);
        }else if (tailDir == 3){
            tv_f_label_tail_bottom.setBackgroundResource(R.drawable.tv_backgroup);
        }else if (tailDir == 0){
            tv_f_label_tail_left.setBackgroundResource(R.drawable.tv_backgroup);
        }else if (tailDir == 1){
            tv_f_label_tail_right.setBackgroundResource(R.drawable.tv_backgroup);
        }
    }

    /**
     * 高亮打印方向
     */
    private void highlightPrintingDirection(int printDir){
        // Values are degrees, 0, 90, 180 or 270; any other value highlights nothing, and as with
        // the tail no button is reset here.
        if (printDir == 0){
            tv_f_label_zero.setBackgroundResource(R.drawable.tv_backgroup);
        }else if (printDir == 90){
            tv_f_label_ninety.setBackgroundResource(R.drawable.tv_backgroup);
        }else if (printDir == 180){
            tv_f_label_hundred_eighty.setBackgroundResource(R.drawable.tv_backgroup);
        }else if (printDir == 270){
            tv_f_label_tow_hundred_seventy.setBackgroundResource(R.drawable.tv_backgroup);
        }
    }

    private void resetTailDirectionBackground(){
        // Restores tv_border on all four tail buttons so that only the direction reported back
        // through onTailDirectionChanged ends up highlighted.
        tv_f_label_tail_top.setBackgroundResource(R.drawable.tv_border);
        tv_f_label_tail_bottom.setBackgroundResource(R.drawable.tv_border);
        tv_f_label_tail_left.setBackgroundResource(R.drawable.tv_border);
        tv_f_label_tail_right.setBackgroundResource(R.drawable.tv_border);
    }
    private void resetPrintingDirectionBackground(){
        // Same reset for the four print direction buttons.
        tv_f_label_zero.setBackgroundResource(R.drawable.tv_border);
        tv_f_label_ninety.setBackgroundResource(R.drawable.tv_border);
        tv_f_label_hundred_eighty.setBackgroundResource(R.drawable.tv_border);
        tv_f_label_tow_hundred_seventy.setBackgroundResource(R.drawable.tv_border);
    }

    /**
     * 打印方向的点击事件
     */
    class DirectionClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            // Starts at 0, so an id outside the four cases sets 0 degrees. The reset runs before
            // labelView is told the new direction.
            int orientation = 0;
            resetPrintingDirectionBackground();
            switch (v.getId()) {
                case R.id.tv_f_label_zero:
                    orientation = 0;
                    break;
                case R.id.tv_f_label_ninety:
                    orientation = 90;
                    break;
                case R.id.tv_f_label_hundred_eighty:
                    orientation = 180;
                    break;
                case R.id.tv_f_label_tow_hundred_seventy:
                    orientation = 270;
                    break;
                default:
                    break;
            }
            labelView.setPrintingDirection(orientation);//设置方向
        }
    }

    //尾巴方向存在四个
    class TailDirectionClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            // Defaults to 2 (top), so an unmatched id sets the top direction after the reset.
            int tail_dir = 2;
            //被点之前重置为默认
            resetTailDirectionBackground();
            switch (v.getId()) {
                case R.id.tv_f_label_tail_top:
                    tail_dir = 2;
                    break;
                case R.id.tv_f_label_tail_bottom:
                    tail_dir = 3;
                    break;
                case R.id.tv_f_label_tail_left:
                    tail_dir = 0;
                    break;
                case R.id.tv_f_label_tail_right:
                    tail_dir = 1;
                    break;
                default:
                    break;
            }
            labelView.setTailDirection(tail_dir);
        }
    }
}

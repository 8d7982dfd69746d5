package com.cytatra.View.LabelView;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.cytatra.Fragment.AttributeFragment;
import com.cytatra.MyApplication;
import com.cytatra.R;
import com.cytatra.Utils.AppConfig;
import com.cytatra.Utils.AppUtils;
import com.cytatra.Utils.LabelJsonUtil;
import com.cytatra.View.LabelView.background.BitmapPainter;
import com.cytatra.View.LabelView.background.DividerPainter;
import com.cytatra.View.LabelView.background.Painter;
import com.cytatra.View.LabelView.background.RectPainter;
import com.cytatra.crash.CrashHandler;
import com.cytatra.element.BarcodeElement;
import com.cytatra.element.BitmapElement;
import com.cytatra.element.DateElement;
import com.cytatra.element.LabelControl;
import com.cytatra.element.LineElement;
import com.cytatra.element.QrCodeElement;
import com.cytatra.element.RectangleElement;
import com.cytatra.element.TextControl;
import com.cytatra.model.SheetData;
import com.cytatra.serialview.SerializeView;
import com.cytatra.service.AppSettings;
import com.cytatra.service.BitmapUtils;
import com.cytatra.service.CloudManager;
import com.cytatra.service.InputDialog;
import com.cytatra.service.PrintManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 标签控件
 */
public class LabelView extends View {
    /**
     * Set by the constructor and used for strings, settings, toasts and dp conversion;
     * printWithActivity casts it to Activity, so that path needs a view created with an Activity
     * context.
     */
    private Context context = null;
    /**
     * Read from AppSettings in the constructor, then changed by setPrintfConcentration, including
     * from the "concentration" key of a loaded label.
     */
    private int concentration = AppSettings.DEFAULT_CONCENTRATION;          // 打印头浓度
    /**
     * Raised by every touch event handled while operations are permitted and lowered after a
     * successful save; raising it also sets path to null.
     */
    private volatile boolean needSave = false;  // 是否需要保存

    /**
     * When true, onDraw turns the whole canvas 180 degrees about the view centre before drawing
     * anything, background included.
     */
    private boolean drawRotate = false;     // 是否需要对画布进行旋转
    /**
     * Gates only backgroundPainter; the white rounded face is drawn either way.
     */
    private boolean drawBorder = true;      // 是否绘制背景

    private Fragment fragment;//属性面板用到的fragment

    //--------------------最终save的数据----------------------//
    private volatile String name = "";               // 标签名称
    /**
     * Same unit that mmToPx takes: the layout width is labelWidth * proportion * 8 pixels. The
     * constructor overwrites this initial value with the saved default size.
     */
    private float labelWidth = AppSettings.DEFAULT_LABEL_WIDTH;          // 标签的宽
    private float labelHeight = AppSettings.DEFAULT_LABEL_HEIGHT;         // 标签的高

    /**
     * Order matters: onDraw paints from first to last so the last entry is on top, and
     * handleSingleTouchDown walks the list backwards so the top element is hit first. setControls
     * swaps in a different list object.
     */
    private List<LabelControl> controls = new ArrayList<>();  // 元素列表

    public Fragment getFragment() {
        return fragment;
    }

    /**
     * 保存标签
     */
    public void saveLabel() {
        // Writes into the first folder of CloudManager.FOLDERS under the template directory, with
        // no completion callback.
        saveLabelInternal(AppConfig.templateDir + CloudManager.FOLDERS[0]
                + "/", null);
    }

    public interface WHChangeListener {
        void onWidthChanged(float width);

        void onHeightChanged(float height);
    }

    public interface PrintingDirectionListener {
        void onPrintingDirectionChanged(int direction);
    }

    public interface TailChangeListener {
        void onTailLengthChanged(float tail);

        void onTailDirectionChanged(int direction);
    }

    public interface MirrorChangeListener {
        void onMirrorChanged(boolean isMirror);
    }

    private PrintingDirectionListener printingDirectionListener;
    private TailChangeListener tailChangeListener;
    private MirrorChangeListener mirrorChangeListener;

    private ExcelDataChangeListener excelDataChangeListener;

    public interface ExcelDataChangeListener {
        void onCurrentExcelChanged(int index);
    }

    public void setExcelDataChangLister(ExcelDataChangeListener excelDataChangeListener) {
        this.excelDataChangeListener = excelDataChangeListener;
    }

    private ExcelDataNameChangeListener excelDataNameChangeListener;

    public interface ExcelDataNameChangeListener {
        void onXlsFileNameChanged(String fileName);
    }

    public void setExcelDataNameChangLister(ExcelDataNameChangeListener excelDataNameChangeListener) {
        this.excelDataNameChangeListener = excelDataNameChangeListener;
    }

    private String xlsFileName = "无";
    /**
     * -1 means no sheet is chosen; getCurrentXlsData and getSheetName treat -1 and any index past
     * the end the same way.
     */
    private int currentExcel = -1;
    /**
     * Null until a label with an "excel" object is loaded or setXlsData is called; clearXlsData
     * sets it back to null.
     */
    private List<SheetData> xlsData;

    private boolean heightFit;                  // 标识标签尺寸是基于高度适应的
    /**
     * True once setName or setCurrentLabelNameFile has run; while false, saveLabelInternal calls
     * AppSettings.nextDefaultLabelName before writing. reset lowers it again after its own
     * setName.
     */
    private volatile boolean nameSet = false;   // 标签名是否已经被设置了

    /**
     * File name of the label as last loaded or saved; reset sets it to null.
     */
    private volatile String currentLabelNameFile = null;    // 当前标签的文件名

    /**
     * Grown by the two-argument addControl on every call (5 dp across, 10 dp down) and not cleared
     * by reset, so successive new elements land on a diagonal.
     */
    private float addOffsetX;          //　新添加控件的X偏移
    private float addOffsetY;         //　新添加控件的Y偏移

    private LabelNameChangeListener labelNameChangeListener;

    public interface LabelNameChangeListener {
        void onNameChanged(String name);
    }

    public void setTailChangLister(TailChangeListener tailChangeListener) {
        this.tailChangeListener = tailChangeListener;
    }

    public void setMirrorChangLister(MirrorChangeListener mirrorChangeListener) {
        this.mirrorChangeListener = mirrorChangeListener;
    }

    public void setPrintingDirectionLister(PrintingDirectionListener printingDirectionListener) {
        this.printingDirectionListener = printingDirectionListener;
    }

    private CloseInputListener closeInputListener;

    public interface CloseInputListener {
        void onCloseInput();

    }

    public void setCloseInputLister(CloseInputListener closeInputListener) {
        this.closeInputListener = closeInputListener;
    }

    public void closeInput() {
        if (closeInputListener != null)
            closeInputListener.onCloseInput();

    }

    public interface ConcentrationChangeListener {
        void onConcentrationChanged(int concentration);

    }

    private ConcentrationChangeListener concentrationChangeListener;

    public void setConcentrationChangLister(ConcentrationChangeListener concentrationChangeListener) {
        this.concentrationChangeListener = concentrationChangeListener;
    }

    /**
     * May be null, in which case onDraw skips it; loadLabel picks a bitmap, divider or plain
     * rectangle painter from the JSON keys, and resetBackgroundPainter returns to the plain one.
     */
    private Painter backgroundPainter;  // 背景绘画管理器

    private float labelInterval = 2;         // 标签间距
    private float leftMargin = 3;            // 左边距
    /**
     * Kept in millimetres; getTail converts it to pixels with the current proportion and getTailMm
     * returns it raw.
     */
    private float tailMm = 0;                // 拖尾

    private int tailDirection = 0;      // 拖尾方向
    private boolean mirror = false;           //是否是镜像模式
    public static int MODE_MULTI_SELECT = 101;     // 多选模式
    public static int MODE_SINGLE_SELECT = 102;     // 单选模式
    public static int MODE_DEFAULT = 0;     // 默认模式

    private int printingDirection = 0;           //打印方向

    /**
     * Previous pointer position; each ACTION_MOVE takes its delta from here and then overwrites
     * it, and ACTION_UP sets both to zero.
     */
    private float lastTouchY;
    private float lastTouchX;
    /**
     * Latest event handed to onTouchEvent while operations are permitted, exposed through
     * getCurrentEvent.
     */
    private MotionEvent currentEvent;
    /**
     * When false, onTouchEvent hands events straight to View without selecting, moving or flagging
     * a save; reset sets it back to true.
     */
    private boolean operationPermitted = true;

    private UndoListener undoListener = null;

    public interface UndoListener {
        void onUndoStateChanged(boolean canUndo);

    }

    public void setUndoLister(UndoListener undoLister) {
        this.undoListener = undoLister;

    }

//--------------------------其他数据-----------------------//

    private String path = null;         // 当前标签的保存路径，未保存时为null

    public String getPath() {

        return path;
    }

    public void setXlsFileName(String xlsFileName) {
        this.xlsFileName = xlsFileName;

        // The field changes at once, while the listener runs on the UI thread, so the background
        // loader in loadLabel can call this.
        AppUtils.runOnUiThread(new Runnable() {



            public void run() {
                if (excelDataNameChangeListener != null) {
                    excelDataNameChangeListener.onXlsFileNameChanged(xlsFileName);
                }
            }
        });
    }

    public String getXlsFileName() {

        return xlsFileName;
    }

    private String logTag = "LabelView";

    public void resetBackgroundPainter() {
        backgroundPainter = new RectPainter(context);
        invalidate();
    }

    public SheetData getCurrentXlsData() {
        // Returns null when no sheets are set or currentExcel is outside the list, for example -1
        // after clearXlsData.
        if (xlsData != null) {

            if (currentExcel >= 0 && xlsData.size() > currentExcel) {
                return xlsData.get(currentExcel);
            }
        }
        return null;
    }

    public void clearXlsData() {
        // Goes through setXlsData so both the index listener (with -1) and the file-name listener
        // (with the localized "no" text) hear of the clear.
        setXlsData(-1,null,context.getString(R.string.no));
        AppUtils.showToast(context,context.getString(R.string.clear_data_success));
    }

    public void setCurrentExcel(int currentExcel) {
        // The field is set before the listener runs; the runnable reports the value passed in, not
        // a later one.
        this.currentExcel = currentExcel;

        AppUtils.runOnUiThread(new Runnable() {

            public void run() {
                if (excelDataChangeListener != null) {
                    excelDataChangeListener.onCurrentExcelChanged(currentExcel);
                }
            }
        });
    }

    public int getCurrentExcel() {
        return currentExcel;
    }

    public String getSheetName() {
        // Any index outside the list, -1 included, yields the localized "no" string; -1 fails the
        // first test, so xlsData is not read then.
        if (currentExcel >= 0 && currentExcel < xlsData.size()) {
            return xlsData.get(currentExcel).getSheetName();
        } else {

            return context.getString(R.string.no);
        }
    }

    public List<SheetData> getXlsData() {
        return xlsData;
    }

    public void setXlsData(int currentExcel, List<SheetData> data, String fileName) {
        // The list is stored before the index and name are announced, so a listener that calls
        // getCurrentXlsData sees the new sheets.
        this.xlsData = data;
        setCurrentExcel(currentExcel);
        setXlsFileName(fileName);
    }

    private InitCompleteListener initCompleteListener;

    public void setInitCompleteLister(InitCompleteListener initCompleteLister) {
        this.initCompleteListener = initCompleteLister;

    }

    public int getTailDirection() {
        return tailDirection;
    }

    public void setTailDirection(int direction) {
        // The field changes immediately; the callback and redraw are posted to the UI thread and
        // happen only when a listener is registered.
        this.tailDirection = direction;
        if (tailChangeListener != null) {
            AppUtils.runOnUiThread(new Runnable() {

                public void run() {
                    tailChangeListener.onTailDirectionChanged(direction);
                    invalidate();
                }
            });
        }
    }

    public interface InitCompleteListener {
        void onInitComplete();

    }

    public void increaseTail() {
        // Adds 0.1 mm in float arithmetic, so repeated steps may not land exactly on tenths.
        // Unlike setTail, the listener is called on the calling thread.
        tailMm += 0.1;
        if (tailChangeListener != null) {
            tailChangeListener.onTailLengthChanged(tailMm);
            invalidate();
        }
    }



    public void redo() {
        // Takes the last undone control away again; it goes back onto the undo stack.
        if (redoStack.size() > 0) {
            LabelControl labelControl = redoStack.pop();
            controls.remove(labelControl);
            undoStack.add(labelControl);
            // Selection is cleared without its own redraw because invalidate follows right after.
            clearSelection(false);

            invalidate();
            if (undoListener != null) {
                undoListener.onUndoStateChanged(true);
            }
        }
    }

    public void undo() {
        // Reverses the latest delete: the element goes back to the end of the list, so it draws on
        // top, and is kept on the redo stack. With nothing recorded only a toast is shown.
        if (undoStack.size() > 0) {
            LabelControl labelControl = undoStack.pop();
            redoStack.add(labelControl);
            controls.add(labelControl);
            clearSelection(false);

            invalidate();
            // The listener hears false only once the undo stack is empty; it is not told here that
            // redo became possible.
            if (undoStack.size() <= 0) {
                undoListener.onUndoStateChanged(false);
            }
        } else {
            AppUtils.showToast(context, "没有可以撤销的了");
        }
    }

    @Override
    public void invalidate() {
        super.invalidate();

    }

    public void decreaseTail() {
        // Mirrors increaseTail: subtracts 0.1 mm and calls the listener on the calling thread.
        tailMm -= 0.1;
        if (tailChangeListener != null) {

            tailChangeListener.onTailLengthChanged(tailMm);
            invalidate();
        }
    }

    public void setTail(float tail) {

        // Takes millimetres, fractions included (steps of 0.1 mm).
        this.tailMm = tail;
        // The callback reports the value passed in and runs on the UI thread, so loadLabel can
        // call this from its executor task.
        if (tailChangeListener != null) {
            AppUtils.runOnUiThread(new Runnable() {

                public void run() {
                    tailChangeListener.onTailLengthChanged(tail);
                    invalidate();
                }
            });
        }

    }

    public float getTail() {
        // Result is in pixels and scales with proportion; it is zero before the label is first
        // fitted, when proportion is still 0.
        return mmToPx(tailMm);
    }

    public float getTailMm() {
        return tailMm;
    }

    public boolean isMirrorMode() {
        return mirror;
    }

    public void setMirrorMode(boolean isMirrorMode) {
        // The field changes immediately; the callback and redraw are posted to the UI thread, only
        // when a listener is set.
        this.mirror = isMirrorMode;
        if (mirrorChangeListener != null) {
            AppUtils.runOnUiThread(new Runnable() {



                public void run() {
                    mirrorChangeListener.onMirrorChanged(mirror);
                    invalidate();
                }
            });
        }
    }

    public void setPrintingDirection(int printingDirection) {
        // Stores the value at once and notifies on the UI thread; unlike the mirror and tail
        // setters, it does not redraw.
        this.printingDirection = printingDirection;
        if (printingDirectionListener != null) {
            AppUtils.runOnUiThread(new Runnable() {


            public void run() {
                printingDirectionListener.onPrintingDirectionChanged(printingDirection);

            }
        });
    }}

    /**
     * Scale chosen by the latest applyLabelSize, which runs on load and on the first size change.
     */
    private float firstProportion = 0;
    /**
     * Scale in force before the latest refit by resizeLabel, fitWidth or fitHeight.
     */
    private float lastProportion = 0;
    /**
     * mmToPx multiplies millimetres by proportion * 8. It stays 0 until the first fit, which
     * onSizeChanged uses to spot a label that was never fitted.
     */
    private float proportion = 0;
    public int getPrintingDirection(){
        return printingDirection;
    }


    public void setPrintfConcentration(int concentration) {
        // The new value is stored at once; reporting it and saving it with
        // AppSettings.saveConcentration both happen inside the UI runnable, which is posted only
        // when a listener is registered.
        this.concentration = concentration;
        if (concentrationChangeListener != null) {
            AppUtils.runOnUiThread(new Runnable() {



                public void run() {
                    concentrationChangeListener.onConcentrationChanged(concentration);
                    AppSettings.saveConcentration(context, concentration);
                }
            });
        }
    }

    public int getPrintfConcentration() {

        return concentration;
    }

    public void setLabelViewBackgroundInterface(Painter painter) {
        this.backgroundPainter = painter;
    }

    public Painter getLabelViewBackgroundInterface() {
        return backgroundPainter;
    }

    public void setDrawRotate(boolean drawRotate) {
        this.drawRotate = drawRotate;
    }

    /**
     * Synchronized together with setNeedSave, so the flag and the path reset it implies are seen
     * together.
     */
    public synchronized boolean isNeedSave() {
        return needSave;
    }

    public synchronized void setNeedSave(boolean needSave) {
        this.needSave = needSave;
        // Any edit makes the saved file stale, so path becomes null; passing false leaves path as
        // it is, which saveLabelInternal relies on.
        if (this.needSave) {
            this.path = null;      // 清空路径
        }
    }

    public void setDrawBorder(boolean drawBorder) {
        this.drawBorder = drawBorder;
    }

    public void setLabelNameChangeLister(LabelNameChangeListener nameChangeLister) {
        this.labelNameChangeListener = nameChangeLister;

    }


    public void setLabel_interval(float label_interval) {
        this.labelInterval = label_interval;
    }

    public void setLeft_margin(float left_margin) {
        this.leftMargin = left_margin;
    }



    public void setName(String name) {
        // nameSet is raised at once; the listener call goes through post and reads the field when
        // it runs, so two quick calls both report the later name.
        nameSet = true;
        this.name = name;
        post(new Runnable() {


            public void run() {
                if (labelNameChangeListener != null) {

                    labelNameChangeListener.onNameChanged(LabelView.this.name);
                }
            }
        });
    }

    public String getName() {
        return name;
    }

    public void setOperationPermission(boolean operationPermitted) {
        this.operationPermitted = operationPermitted;
    }

    private DoubleClickListener doubleClickListener;

    public interface DoubleClickListener {
        void onDoubleClick(LabelView labelView);

    }

    public void setOnDoubleClickView(DoubleClickListener listener) {
        this.doubleClickListener = listener;
    }

    private WHChangeListener whChangeListener;


    public void setWHChangLister(WHChangeListener whChangeListener) {
        this.whChangeListener = whChangeListener;
    }

    /**
     * Listeners accumulate: setFocusChangLister adds rather than replaces and skips null, so a
     * listener registered twice is called twice.
     */
    private List<FocusChangeListener> focusChangeListeners = new ArrayList<>();

    /**
     * @param focusChangeListener 焦点改变监听器
     */

    public void setFocusChangLister(FocusChangeListener focusChangeListener) {
        if (focusChangeListener != null) {
            focusChangeListeners.add(focusChangeListener);
        }
    }

    public interface FocusChangeListener {
        void onSingleModeFocus();

        void onMultiModeFocus();

        void onDefaultModeFocus();

        void onControlSelected(LabelControl current);

    }

    private LabelControl.MoveLabelPermissionListener moveLabelPermissionListener;

    /**
     * @param moveLabelPermissionListener 是否允许移动控件的监听器
     */
    public void setHasMoveLabelPermissionsLister(LabelControl.MoveLabelPermissionListener moveLabelPermissionListener) {

        this.moveLabelPermissionListener = moveLabelPermissionListener;
    }


    public float getLastProportion() {
        return lastProportion;
    }

    public float getProportion() {
        return proportion;
    }

    public float getFirstProportion() {
        return firstProportion;
    }

    public void setLabelWidth(final float labelWidth) {
        // The field is set at once; the listener call is posted to the view's queue and receives
        // this call's value.
        this.labelWidth = labelWidth;
        if (whChangeListener != null) {
            post(new Runnable() {


                public void run() {
                    whChangeListener.onWidthChanged(labelWidth);
                }
            });
        }

    }

    public void setLabelHeight(final float labelHeight) {
        // Same pattern as setLabelWidth: the field changes now and the listener is posted with
        // this call's value.
        this.labelHeight = labelHeight;
        if (whChangeListener != null) {
            post(new Runnable() {


                public void run() {
                    whChangeListener.onHeightChanged(labelHeight);
                }
            });
        }

    }

    public float getLabelHeight() {
        return labelHeight;
    }

    public float getLabelWidth() {
        return labelWidth;
    }

    /**
     * Target layout size in pixels from resizeLabel or applyLabelSize; updateLayoutParams and
     * applyLayoutSize copy it into the LayoutParams.
     */
    private int pixelWidth = 0;
    private int pixelHeight = 0;

    /**
     * Given in dp here and converted to pixels by the constructor; starting from 0 it stays 0, so
     * the face is drawn with square corners.
     */
    private float cornerRadius = 0;       // 弧角

    private int mode = MODE_SINGLE_SELECT;

    /**
     * The element that receives single-mode drags and handle hits; change it through
     * setCurrentControl so focus listeners hear of it.
     */
    private LabelControl currentControl = null;    // 什么元素被选中的标志
    /**
     * One paint object handed to every element by addControl, so changing it changes how all
     * elements stroke.
     */
    private Paint strokePaint = null;
    private Paint bgPaint = null;

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        // Sets the mode, then applies it right away: single mode clears the selection and multi
        // mode selects everything.
        this.mode = mode;
        applyMode();
    }

    public LabelControl getCurrentControl() {
        return currentControl;
    }

    public LabelView(Context context) {
        this(context, null);
    }

    public void reset() {
        // Leaves size, background, Excel data, print settings and the add offsets untouched; only
        // elements, history, selection, permission and naming are reset.
        controls.clear();
        // Nothing of the previous label stays to be undone, redone or selected.
        undoStack.clear();
        redoStack.clear();
        setCurrentControl(null);
        if (undoListener != null) {
            undoListener.onUndoStateChanged(false);
        }
        operationPermitted = true;
        // setName raises nameSet, so it is lowered straight after; the next save then goes through
        // nextDefaultLabelName like any new label.
        setName(AppSettings.getDefaultLabelName(context));
        nameSet = false;
        currentLabelNameFile = null;
        invalidate();
    }


    public interface CloseCallback {
        public void onSaved(String path);
    }

    /**
     * 保存标签
     */
    public void saveLabel(CloseCallback closeCallback) {
        // Same target folder as saveLabel(), but the callback receives the saved path once the
        // write succeeds.
        saveLabelInternal(AppConfig.templateDir + CloudManager.FOLDERS[0] + "/", closeCallback);
    }

    /**
     * 保存标签到指定路径
     */
    public void saveLabel(String path) {
        saveLabelInternal(path, null);
    }

    private void saveLabelInternal(String path, final CloseCallback closeCallback) {
        // Only a label without an explicitly set name calls AppSettings.nextDefaultLabelName
        // before it is written.
        if (!nameSet) {
            AppSettings.nextDefaultLabelName(context);
        }
        LabelJsonUtil.saveLabel(context, LabelView.this, path, new LabelJsonUtil.SaveCompleteListener() {
            @Override
            public void onSaveComplete(final String fileName, final String path) {
                // A null file name marks a failed save: path, file name and needSave keep their
                // old values and the callback is not called.
                if (fileName != null) {
                    // path is set before setNeedSave(false); that call clears path only when
                    // passed true, so the new path survives.
                    LabelView.this.path = path;
                    setCurrentLabelNameFile(fileName);
                    setNeedSave(false);
                    if (closeCallback != null) {
                        closeCallback.onSaved(path);
                    }
                }
            }
        });

    }

    public void nextSerializeStep() {
        // Steps every serial element forward, and every bitmap element to its next bitmap with
        // false as the argument.
        for (int i = 0; i < controls.size(); i++) {
            LabelControl control = controls.get(i);
            if (control instanceof SerializeView) {
                ((SerializeView) control).nextSerialize();
            }
            if (control instanceof BitmapElement) {
                ((BitmapElement) control).nextBitmap(false);
            }
        }
    }

    public void lastSerializeStep() {
        // Steps only the serial elements back; bitmap elements are not stepped back here.
        for (int i = 0; i < controls.size(); i++) {
            LabelControl control = controls.get(i);
            if (control instanceof SerializeView) {
                ((SerializeView) control).lastSerialize();
            }

        }
    }

    public void setCurrentControl(final LabelControl currentControl) {
        // Setting the same element again is a no-op, so listeners hear only real changes,
        // including a change to null.
        if (currentControl != this.currentControl) {
            this.currentControl = currentControl;
            AppUtils.runOnUiThread(new Runnable() {

                public void run() {
                    for (FocusChangeListener focusChangeListener : focusChangeListeners) {
                        if (focusChangeListener != null) {
                            if (focusChangeListener != null) {
                                focusChangeListener.onControlSelected(currentControl);
                                // mode is read when the runnable runs, so a setMode between this
                                // call and the post decides which of the three mode callbacks
                                // fires.
                                if (mode == MODE_SINGLE_SELECT) {
                                    focusChangeListener.onSingleModeFocus();
                                } else if (mode == MODE_DEFAULT) {
                                    focusChangeListener.onDefaultModeFocus();
                                } else if (mode == MODE_MULTI_SELECT) {
                                    focusChangeListener.onMultiModeFocus();
                                }
                            }
                        }
                    }

                }
            });

        }
    }


    public Paint getPaint() {
        return strokePaint;
    }

    public List<LabelControl> getControls() {
        return controls;
    }

    public void setControls(List<LabelControl> controls) {
        // Replaces the list object; later adds, removes and draws all work on the list passed in.
        this.controls = controls;
    }

    /**
     * onDraw sets right and bottom to the view size each frame; left and top are not set here and
     * keep 0 unless changed through getRectF.
     */
    private RectF labelRect = new RectF();

    public RectF getRectF() {
        return labelRect;
    }

    /**
     * Elements removed by deleteCurrentControl or redo, newest on top; undo pops from here and
     * puts the element back into the list.
     */
    private Stack<LabelControl> undoStack = new Stack<>();
    /** Controls that undo restored, for redo. A new delete clears it. */
    private Stack<LabelControl> redoStack = new Stack<>();

    public LabelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Reacts only to double taps, and calls doubleClickListener only in single-select mode with a
     * current element whose content may be changed.
     */
    private GestureDetector gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if (mode == MODE_SINGLE_SELECT && currentControl != null && currentControl.isHasChangContentPermissions()) {
                if (doubleClickListener != null) {
                    doubleClickListener.onDoubleClick(LabelView.this);
                }
            }

            return super.onDoubleTap(e);
        }
    });
    private DisplayMetrics displayMetrics;


    //以下为帮助方法------------------------

    public boolean hasCurrentControl() {
        return currentControl != null;
    }

    public void deleteCurrentControl() {
        // With nothing current this does nothing, so no history is recorded.
        if (currentControl != null) {

            undoStack.add(currentControl);
            // A fresh delete drops the redo history, so redo cannot remove something that undo
            // restored before this delete.
            redoStack.clear();

            if (undoListener != null) {
                undoListener.onUndoStateChanged(true);
            }
            controls.remove(currentControl);
            // The last element in the list becomes current and is marked selected, so repeated
            // deletes remove elements from the top down.
            if (controls.size() > 0) {
                setCurrentControl(controls.get(controls.size() - 1));
                currentControl.setSelect(true);

            } else {
                setCurrentControl(null);
            }
            invalidate();
        }

    }
    /**
     * 复制选中的控件
     */


    public void duplicateSelected() {
        // The size is taken before the loop, so copies appended by addControl are not visited and
        // duplicated again.
        int size = controls.size();
        for (int i = 0; i < size; i++) {
            LabelControl labelControl = controls.get(i);
            if (labelControl.isSelect()) {
                LabelControl control;
                try {
                    // Each copy is made by saving the element and parsing the result with the
                    // parser for its type; dates and text share parseTextControl.
                    if (labelControl instanceof QrCodeElement) {
                        control = LabelJsonUtil.parseQrControl(this, context, 1,
                                labelControl.save());
                    } else if (labelControl instanceof BarcodeElement) {
                        control = LabelJsonUtil.parseQcControl(this, context, 1,
                                labelControl.save());

                    } else if (labelControl instanceof DateElement || labelControl instanceof TextControl) {
                        control = LabelJsonUtil.parseTextControl(this, context, 1,
                                labelControl.save());
                    } else if (labelControl instanceof LineElement) {
                        control = LabelJsonUtil.parseLineControl(this, context, 1,
                                labelControl.save());

                    } else if (labelControl instanceof RectangleElement) {
                        control = LabelJsonUtil.parseRectangleControl(this, context, 1,
                                labelControl.save());

                    } else if (labelControl instanceof BitmapElement) {
                        control = LabelJsonUtil.parseBitmapControl(this, context, 1,
                                labelControl.save());
                    } else {
                        control = null;
                    }
                    RectF rectF = control.getContentRect();
                    // The copy is placed 7 dp right and down from the source's content rectangle;
                    // invalidate is deferred to a single redraw after the loop.
                    addControl(control, rectF.left + AppUtils.dpToPx(context, 7), rectF.top + AppUtils.dpToPx(context, 7), false);
                } catch (Exception e) {
                    // A failed copy is printed and skipped; the loop goes on with the remaining
                    // selected elements.
                    e.printStackTrace();
                }
            }
        }
        invalidate();
    }

    public void showRenameDialog(View anchor, final String path) {
        InputDialog dialog = InputDialog.getInstance(context);
        dialog.reset();
        dialog.show(context.getString(R.string.prompt), context.getString(R.string.please_input_name), context.getString(R.string.name), anchor);
        dialog.setInputCallback(new InputDialog.InputCallback() {

            // The entered text becomes the name first, so the save that follows writes it under
            // the path given to showRenameDialog.
            public void onInput(String term) {
                setName(term);
                saveLabel(path);
            }
        });
    }

    /**
     * 通过Activity打印标签
     */
    public void printWithActivity(int num) {
        // Selection is cleared without a redraw before the view is handed to PrintManager with the
        // concentration read from AppSettings.
        clearSelection(false);
        PrintManager.getInstance(context).printWithActivity((Activity) context, LabelView.this, num, AppSettings.getConcentration(context));
    }

    /**
     * 直接打印标签
     */
    public void printDirect(int num) {
        // Same as printWithActivity but without an Activity, so any Context works here.
        clearSelection(false);
        PrintManager.getInstance(context).printDirect(LabelView.this, num, AppSettings.getConcentration(context));
    }

    private void initPaints() {
        // Black 2.5 dp stroke shared with every element through addControl.
        strokePaint = new Paint();
        strokePaint.setColor(Color.BLACK);
        strokePaint.setStrokeWidth(AppUtils.dpToPx(context, 2.5f));
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);

        // White fill for the label face drawn first in onDraw.
        bgPaint = new Paint();
        bgPaint.setAntiAlias(true);
        bgPaint.setColor(Color.WHITE);
    }

    public LabelView(final Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // cornerRadius starts as dp and is converted to pixels once, here.
        cornerRadius = AppUtils.dpToPx(context, cornerRadius);
        initPaints();
        setClickable(true);
        displayMetrics = MyApplication.getInstance().getDisplayMetrics();
        fragment = new AttributeFragment();
        // The name notification is posted, so a listener set after construction but before the
        // runnable runs still receives the default name.
        setName(AppSettings.getDefaultLabelName(context));
        concentration = AppSettings.getConcentration(context);
        backgroundPainter = new RectPainter(context);
        // Index 0 is the width and index 1 the height; proportion stays 0 until onSizeChanged or a
        // load fits them to the canvas.
        Integer[] defaultSize = AppSettings.getDefaultLabelSize(context);
        labelWidth = defaultSize[0];
        labelHeight = defaultSize[1];
        concentration = AppSettings.getConcentration(context);

    }

    /**
     * 应用模式
     */
    private void applyMode() {
        // Single mode starts with nothing selected, multi mode with everything selected; default
        // mode keeps the current selection.
        if (mode == MODE_SINGLE_SELECT) {
            clearSelection();
        } else if (mode == MODE_MULTI_SELECT) {
            setAllSelected(true);
            invalidate();
        } else if (mode == MODE_DEFAULT) {
        }
    }

    public void addControl(LabelControl control) {
        // Routes through the offset overload, so the element is placed at the next diagonal step
        // and the view redraws.
        addControl(control, true);
    }

    /**
     * 添加控件
     */
    public void addControl(LabelControl control, boolean invalidate) {
        // Offsets grow before use; at a density of 2 the first element is shifted by (10, 20) px
        // and the second by (20, 40) px.
        this.addOffsetX += AppUtils.dpToPx(context, 5);
        this.addOffsetY += AppUtils.dpToPx(context, 10);
        addControl(control, addOffsetX, addOffsetY, invalidate);
    }

    /**
     * 添加控件
     */
    public void addControl(LabelControl control, float offsetX, float offsetY, boolean invalidate) {
        // The offset goes to addLeftAndTop and the element is appended last, so it draws on top;
        // pass false to batch several adds under one redraw.
        control.setPaint(strokePaint);
        control.addLeftAndTop(offsetX, offsetY);
        controls.add(control);
        if (invalidate) {
            invalidate();
        }
    }

    /**
     * 重设标签宽
     */
    public void resizeWidth(float width) {
        // Keeps the height and changes only the width; resizeLabel does nothing if the value is
        // unchanged.
        resizeLabel(getLabelHeight(), width);
    }

    /**
     * 重设标签高
     */
    public void resizeHeight(float height) {
        // Keeps the width and changes only the height; resizeLabel does nothing if the value is
        // unchanged.
        resizeLabel(height, getLabelWidth());
    }

    /**
     * 重设标签大小
     */
    public void resizeLabel(float height, float width) {
        // Only a real change refits. Each branch sets proportion, then width, height and the pixel
        // size are stored and the layout update is posted.
        if (height != getLabelHeight() || width != getLabelWidth()) {
            // Size the new label would take at the current scale; if it overflows the canvas in
            // width, or else in height, fitWidth or fitHeight picks a smaller scale.
            float pixWidth = proportion * width * 8;
            float pixHeight = proportion * height * 8;
            if (pixWidth > canvasWidth) {
                fitWidth(width);
            } else if (pixHeight > canvasHeight) {
                fitHeight(height);
            } else {
                // Example: proportion 1, a 50 x 30 label and an 800 x 600 canvas fit, and 1.67 >
                // 1.33 fits on width: proportion = (800 / 8) / 50 = 2, so pixelWidth becomes 800
                // and pixelHeight 480.
                lastProportion = proportion;
                float labelRatio = width / height;
                float canvasRatio = canvasWidth / canvasHeight;
                // 如果当前标签的长宽比比画布大，基于宽适应
                if (labelRatio > canvasRatio) {
                    proportion = ((canvasWidth / 8) / width);
                } else {
                    // 基于高适应
                    proportion = (canvasHeight / 8) / height;
                }
                notifyProportionChange();
            }
            setLabelWidth(width);
            setLabelHeight(height);
            // Computed from the stored width and height, which setLabelWidth and setLabelHeight
            // have just updated.
            pixelWidth = (int) (labelWidth * proportion * 8);
            pixelHeight = (int) (labelHeight * proportion * 8);
            updateLayoutParams();
        }
    }

    private void applyLabelSize(float width, float height) {
        // Stores the size, then fills the larger of the view size and the remembered canvas size
        // on one axis and scales the other axis to the label's ratio.
        setLabelWidth(width);
        setLabelHeight(height);
        float availableWidth;
        if (getWidth() > canvasWidth) {
            availableWidth = getWidth();
        } else {
            availableWidth = canvasWidth;
        }
        float availableHeight;
        if (getHeight() > canvasHeight) {
            availableHeight = getHeight();
        } else {
            availableHeight = canvasHeight;
        }

        float canvasRatio = availableWidth / availableHeight;
        float labelRatio = width / height;
        // 0.7 is added before the int cast, so fractions of 0.3 or more round up. Example: area
        // 1000 x 500 and a 40 x 30 label give height 500 and width (int)(666.67 + 0.7) = 667.
        double rounding = 0.7;
        if (canvasRatio > labelRatio) {
            // 基于高度适应
            pixelHeight = (int) (availableHeight + rounding);
            pixelWidth = (int) (labelRatio * pixelHeight + rounding);
            heightFit = true;
        } else {
            // 基于宽度适应
            pixelWidth = (int) (availableWidth + rounding);
            pixelHeight = (int) (height / width * pixelWidth + rounding);
            heightFit = false;
        }
        // proportion comes from the rounded pixel width: 667 / 40 / 8 is about 2.08 in the example
        // above. Elements are not notified here; loadLabel passes the new scale to the parser.
        updateProportionFromWidth();
        firstProportion = proportion;

        // 如果getWidth和getHeight已经比画布的宽高要大，更换画布的大小为控件当前的大小
        if (getWidth() > canvasWidth && getHeight() > canvasHeight) {
            canvasWidth = getWidth();
            canvasHeight = getHeight();

        }
    }

    public float mmToPx(float mm) {
        // Example: proportion 2 turns 10 mm into 2 * 8 * 10 = 160 px.
        return getProportion() * 8 * mm;
    }

    public float pxToMm(float px) {
        // Inverse of mmToPx; while proportion is 0 the float division gives Infinity, or NaN for 0
        // px.
        return px / getProportion() / 8;
    }

    public void refreshLabelSize() {
        // Posted so the view's current width and height are read on the UI thread; the stored
        // millimetre size is refitted, then the layout change is posted too.
        post(new Runnable() {

            public void run() {
                applyLabelSize(getLabelWidth(), getLabelHeight());
                updateLayoutParams();
            }
        });
    }

    private void updateProportionFromWidth() {
        // Example: 800 px across a 50 mm label gives 800 / 50 / 8 = 2.
        this.proportion = pixelWidth / labelWidth / 8;
    }

    /**
     * Area the label is fitted into; 0 until applyLabelSize adopts the view size, and never
     * shrinks here.
     */
    private float canvasWidth;
    private float canvasHeight;

    private void fitWidth(float width) {
        // The smaller of the two axis scales keeps both sides inside the canvas: a 600 px high
        // canvas with a 30 mm height allows 2.5, an 800 px canvas with 50 mm allows 2, so 2 is
        // used.
        heightFit = true;
        lastProportion = proportion;
        float heightRatio = (canvasHeight / 8) / labelHeight;
        float widthRatio = (canvasWidth / 8) / width;
        proportion = heightRatio < widthRatio ? heightRatio : widthRatio;
        notifyProportionChange();
    }

    private void fitHeight(float height) {
        // Same choice as fitWidth with the new height and the stored width; elements are told of
        // the new scale either way.
        heightFit = false;
        lastProportion = proportion;
        float heightRatio = (canvasHeight / 8) / height;
        float widthRatio = (canvasWidth / 8) / labelWidth;
        proportion = heightRatio < widthRatio ? heightRatio : widthRatio;
        notifyProportionChange();
    }

    private void notifyProportionChange() {
        // Each element recomputes its own geometry from the view's scale; resizeLabel calls this
        // before the new size is stored.
        for (LabelControl labelControl : controls) {
            labelControl.noticeProportionChange();
        }
    }

    public void updateLayoutParams() {
        // Posted because it touches layout; a stopped view skips it so a cancelled load cannot
        // resize the view afterwards.
        post(new Runnable() {

            public void run() {
                if (LabelView.this.isStop()) {
                    return;
                }
                ViewGroup.LayoutParams layoutParams = getLayoutParams();
                layoutParams.height = pixelHeight;
                layoutParams.width = pixelWidth;
                setLayoutParams(layoutParams);
            }
        });
    }

    public void applyLayoutSize() {
        // Runs synchronously, unlike updateLayoutParams; with no size computed yet it only redraws
        // instead of setting a 0 x 0 layout.
        if (isStop()) {
            return;
        }
        if (pixelHeight != 0 && pixelWidth != 0) {
            ViewGroup.LayoutParams layoutParams = getLayoutParams();
            layoutParams.height = pixelHeight;
            layoutParams.width = pixelWidth;
            setLayoutParams(layoutParams);
        } else {
            invalidate();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A label that was never fitted (a new one, no load yet) is fitted to the canvas once the
        // view has a size, so mmToPx and the elements get a scale.
        if (proportion == 0 && w > 0 && h > 0) {
            refreshLabelSize();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The rotation wraps the background and all elements, so the whole label appears upside
        // down.
        if (drawRotate) {
            canvas.rotate(180, getWidth() / 2, getHeight() / 2);
        }

        labelRect.bottom = getHeight();
        labelRect.right = getWidth();
        // The white face is drawn before the background painter, which draws over it, and the
        // elements come last on top.
        canvas.drawRoundRect(labelRect, cornerRadius, cornerRadius, bgPaint);
        if (drawBorder && backgroundPainter != null) {
            backgroundPainter.draw(canvas, this);
        }

        for (LabelControl control : controls) {
            if (control != null) {
                control.draw(canvas);
            }
        }
    }

    /**
     * 获取当前的触摸事件
     */
    public MotionEvent getCurrentEvent() {
        return currentEvent;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Blocked views still get View's default click handling, but nothing is selected, moved or
        // flagged for saving.
        if (!operationPermitted) {
            return super.onTouchEvent(event);
        }
        currentEvent = event;
        // Every event, a tap that changes nothing included, marks the label as edited and drops
        // the saved path.
        setNeedSave(true);
        // The gesture detector sees every event first, so a double tap both opens the double-click
        // path and is handled as a normal down.
        gestureDetector.onTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                float y = event.getY();
                float x = event.getX();
                lastTouchY = y;
                lastTouchX = x;
                if (mode == MODE_SINGLE_SELECT) {
                    // Whatever the handler returns, the event still reaches View.onTouchEvent; the
                    // handlers matter only for their effects on selection and state.
                    if (handleSingleTouchDown(y, x)) return super.onTouchEvent(event);
                } else if (mode == MODE_MULTI_SELECT) {
                    if (handleMultiTouchDown(y, x)) return super.onTouchEvent(event);
                } else if (mode == MODE_DEFAULT) {
                    if (handleDefaultTouchDown(y, x)) return super.onTouchEvent(event);
                }
                break;
            }

            case MotionEvent.ACTION_UP: {
                // Each mode ends the gesture on the elements it may have moved: only the current
                // one in single mode, all of them otherwise.
                if (mode == MODE_SINGLE_SELECT) {
                    cancelCurrentMove();
                } else if (mode == MODE_MULTI_SELECT) {
                    cancelAllMoves();
                } else if (mode == MODE_DEFAULT) {
                    cancelAllMoves();
                }
                lastTouchY = 0;
                lastTouchX = 0;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                float y = event.getY();
                float x = event.getX();
                // Deltas are incremental: a finger going from x 100 to 103 to 108 yields dx 3,
                // then 5.
                float dx = x - lastTouchX;
                float dy = y - lastTouchY;

                lastTouchX = x;
                lastTouchY = y;

                if (mode == MODE_SINGLE_SELECT) {
                    // The y and x deltas are passed in the order this method takes them, dy before
                    // dx.
                    if (dragCurrentControl(y, x, dy, dx)) return super.onTouchEvent(event);
                } else if (mode == MODE_MULTI_SELECT) {
                    if (moveSelectedMulti(y, x, dx, dy)) return super.onTouchEvent(event);
                } else if (mode == MODE_DEFAULT) {
                    if (handleDefaultMove(y, x, dx, dy)) return super.onTouchEvent(event);
                }
                break;
            }
        }
        return super.onTouchEvent(event);
    }

    private boolean handleDefaultMove(float y, float x, float dx, float dy) {
        // A handle grabbed on ACTION_DOWN resizes all selected elements along one axis only;
        // otherwise every selected element moves by the delta.
        if (getCurrentControl() != null) {
            Log.e(logTag, "dx：" + dx + " dy：" + dy);
            int clickSmallLabelType = currentControl.getClickSmallLabelType();
            if (clickSmallLabelType != LabelControl.NO_ONCLICK) {
                if (clickSmallLabelType == LabelControl.ONCLICK_BOTTOM_SMALL_LABEL) {
                    // The bottom handle resizes vertically, so the x delta is dropped.
                    notifySelectedChange(0, dy);
                    return true;
                } else if (clickSmallLabelType == LabelControl.ONCLICK_RIGHT_SMALL_LABEL) {
                    // The right handle resizes horizontally, so the y delta is dropped.
                    notifySelectedChange(dx, 0);
                    return true;
                }
            }
            moveSelected(dx, dy);
            return false;
        }
        return true;
    }

    private boolean handleDefaultTouchDown(float touchY, float touchX) {
        // Walks from the first element, so where elements overlap the lowest in draw order is hit
        // first. A hit adds to the selection without clearing others, so several can end up
        // selected.
        for (LabelControl control : controls) {
            // Each control is tested with the original touch point.
            float y = touchY, x = touchX;
            double rotate = control.getRotate();
            // Rotated controls are tested with the touch point rotated by -rotate about the
            // control's midpoint, into the control's unrotated frame.
            if (rotate % 360 != 0) {
                PointF originPoint = control.getMidPoint();
                PointF movePoint = new PointF();
                movePoint.x = x;
                movePoint.y = y;
                PointF newPoint = AppUtils.rotatePoint(originPoint, movePoint, -rotate);
                x = newPoint.x;
                y = newPoint.y;
            }

            // Handles are tested only on elements already selected, and before the body, so a
            // handle grab wins over selecting.
            if (control.isSelect()) {
                // 右边小块被点击
                if (isTouchInRect(y, x, control.getRightRect())) {
                    setCurrentControl(control);
                    currentControl.setClickSmallLabelType(LabelControl.ONCLICK_RIGHT_SMALL_LABEL);
                    return true;
                    // 下边小块被点击
                } else if (isTouchInRect(y, x, control.getBottomRect())) {
                    setCurrentControl(control);
                    currentControl.setClickSmallLabelType(LabelControl.ONCLICK_BOTTOM_SMALL_LABEL);
                    return true;
                }
            }

            // 选择
            if (isTouchInRect(y, x, control.getSelectRect())) {
                control.setSelect(true);
                setCurrentControl(control);
                return true;
            }
        }
        // Only a tap that hits nothing clears the selection in this mode.
        clearSelection();      // 没有任何控件被点击
        return false;
    }


    private boolean handleMultiTouchDown(float touchY, float touchX) {

        // Handles of every element are tested, selected or not, because in multi mode all elements
        // move and resize together.
        for (LabelControl control : controls) {
            float y = touchY, x = touchX;
            double rotate = control.getRotate();
            if (rotate % 360 != 0) {
                PointF originPoint = control.getMidPoint();
                PointF movePoint = new PointF();
                movePoint.x = x;
                movePoint.y = y;
                PointF newPoint = AppUtils.rotatePoint(originPoint, movePoint, -rotate);
                x = newPoint.x;
                y = newPoint.y;
            }
            // 右边小块被点击
            if (isTouchInRect(y, x, control.getRightRect())) {
                setCurrentControl(control);
                currentControl.setClickSmallLabelType(LabelControl.ONCLICK_RIGHT_SMALL_LABEL);
                return true;
                // 下边小块被点击
            } else if (isTouchInRect(y, x, control.getBottomRect())) {
                setCurrentControl(control);
                currentControl.setClickSmallLabelType(LabelControl.ONCLICK_BOTTOM_SMALL_LABEL);
                return true;
            }

            // 选择
            if (isTouchInRect(y, x, control.getSelectRect())) {
                setCurrentControl(control);
                return true;
            }
        }
        // A miss leaves the selection and the current element as they were.
        return false;
    }

    private boolean moveSelectedMulti(float y, float x, float dx, float dy) {
        // With a handle grabbed, every element resizes on one axis; otherwise every element moves
        // by the delta.
        if (getCurrentControl() != null) {
            int clickSmallLabelType = currentControl.getClickSmallLabelType();
            // 同步所有控件
            if (clickSmallLabelType != LabelControl.NO_ONCLICK) {
                if (clickSmallLabelType == LabelControl.ONCLICK_BOTTOM_SMALL_LABEL) {
                    notifyAllChange(0, dy);
                    return true;
                } else if (clickSmallLabelType == LabelControl.ONCLICK_RIGHT_SMALL_LABEL) {
                    notifyAllChange(dx, 0);
                    return true;
                }
            }
            moveAllControls(y, x, dx, dy);
            return false;
        }
        return true;
    }

    private void moveSelected(float dx, float dy) {
        // Only selected elements move; the redraw comes once after the loop.
        for (LabelControl control : controls) {
            if (control.isSelect()) {
                control.changLeftAndTop(dx, dy);
            }
        }
        invalidate();
    }

    private void moveAllControls(float y, float x, float dx, float dy) {
        // Every element moves, selected or not; the y and x positions are not used, only the
        // deltas.
        for (LabelControl control : controls) {
            control.changLeftAndTop(dx,  dy);
        }
        invalidate();
    }

    private void notifySelectedChange(float dx, float dy) {
        // The handle delta is forwarded with false as the last argument to each selected element
        // only.
        for (LabelControl control : controls) {
            if (control.isSelect()) {
                control.notifySelectChange(dx, dy, false);
            }
        }
        invalidate();
    }

    private void notifyAllChange(float dx, float dy) {
        // Like notifySelectedChange, but applied to every element regardless of selection.
        for (LabelControl control : controls) {
            control.notifySelectChange(dx, dy, false);
        }
        invalidate();
    }

    private void cancelCurrentMove() {
        // Ends the gesture only on the current element; others were not moved in single mode.
        if (currentControl != null) {
            currentControl.cancelMove();
        }
    }

    private void cancelAllMoves() {
        // Ends the gesture on every element, since default and multi mode can move several.
        for (LabelControl control : controls) {
            control.cancelMove();
        }
    }

    private boolean dragCurrentControl(float y, float x, float dy, float dx) {
        // A handle on the current element gets the delta first; only if handleSmallLabel returns
        // false is the element moved as a whole.
        if (currentControl != null && currentControl.isSelect()) {
            // 处理四边的点，修改大小等...
            if (!currentControl.handleSmallLabel(dy, dx)) {
                currentControl.changLeftAndTop(dx,dy);
            }
            invalidate();
        }
        return false;
    }

    public void applyMovePermission(boolean lock) {
        // Every selected element is deselected and gets permission !lock; only the current
        // element's change is reported to the listener.
        for (LabelControl control : controls) {
            if (control.isSelect()) {
                control.setSelect(false);
                control.setHasMoveLabelPermissions(!lock);
                if (control == currentControl && moveLabelPermissionListener != null) {
                    moveLabelPermissionListener.onMovePermissionChanged(!lock);
                }
            }
        }
        invalidate();
    }

    /**
     * 切换当前控件的移动权限
     */
    public void syncMovePermission() {
        // Passes the current permission as the lock flag, so it toggles: a movable element (true)
        // gets lock = true and becomes fixed, and a fixed one becomes movable.
        LabelControl currentControl = getCurrentControl();
        if (currentControl != null) {
            boolean hasPermission = currentControl.isHasMoveLabelPermissions();
            applyMovePermission(hasPermission);
        }
    }

    private boolean handleSingleTouchDown(float y, float x) {
        // Walks from the top of the draw order down, so the element drawn on top wins where
        // several overlap.
        for (int i = controls.size() - 1; i >= 0; i--) {
            final LabelControl control = controls.get(i);
            double rotate = control.getRotate();
            float localX;
            float localY;
            if (rotate % 360 != 0) {
                PointF originPoint = control.getMidPoint();
                PointF movePoint = new PointF();
                movePoint.x = x;
                movePoint.y = y;
                PointF newPoint = AppUtils.rotatePoint(originPoint, movePoint, -rotate);
                localX = newPoint.x;
                localY = newPoint.y;

            } else {
                localX = x;
                localY = y;
            }
            // While an element is selected, judgeOnClickType gets the first try at each step; a
            // true result ends the search with the selection unchanged.
            if (currentControl != null && currentControl.isSelect()) {
                if (currentControl.judgeOnClickType(localY, localX)) {
                    return true;
                }
            }
            if (control.judgeOnClickCurrentControl(localY, localX)) {
                // The element that was current before is deselected only when a different one is
                // hit.
                if (currentControl != null && currentControl != control) {
                    currentControl.setSelect(false);
                }
                setCurrentControl(control);
                invalidate();
                return true;
            }
        }
        // A tap on empty space clears everything, redraws and leaves no current element.
        clearSelection();      // 没有任何控件被点击
        return false;
    }

    private boolean isTouchInRect(float y, float x, RectF rectF) {
        // Each side gets 10 dp of slack and the bounds are exclusive: at a density of 2 a
        // rectangle from x 100 to 200 accepts x in (80, 220).
        float tolerance = AppUtils.dpToPx(context, 10);
        return y > (rectF.top - tolerance) && y < (rectF.bottom + tolerance) && x > (rectF.left - tolerance) && x < (rectF.right + tolerance);
    }

    private boolean isTouchInRect(float y, float x, Rect rect) {
        // Same test with the same 10 dp slack for the integer Rect that an element returns.
        float tolerance = AppUtils.dpToPx(context, 10);
        return y > (rect.top - tolerance) && y < (rect.bottom + tolerance) && x > (rect.left - tolerance) && x < (rect.right + tolerance);
    }

    public void clearSelection() {
        // Clears and redraws; use the boolean overload when a redraw follows anyway.
        clearSelection(true);
    }

    /**
     * 清除选择的元素
     *
     * @param invalidate 是否重绘
     */
    public void clearSelection(boolean invalidate) {
        // Elements are deselected before the current one is cleared, and focus listeners then hear
        // null.
        setAllSelected(false);
        setCurrentControl(null);
        if (invalidate) {
            invalidate();
        }
    }

    private void setAllSelected(boolean selected) {
        // Touches only the flag on each element; the current element is not changed here.
        for (LabelControl control : controls) {
            control.setSelect(selected);
        }
    }

    /**
     * 加载默认标签
     */
    public void getStorageLabelDefault() {
        // Nothing happens when no last path was saved; a missing file clears that setting inside
        // loadLabelFile.
        String path = AppSettings.getLastLabelPath(context);
        if (path != null) {
            loadLabelFile(new File(path));
        }
    }

    public void setCurrentLabelNameFile(String fileName) {
        // Also counts as naming the label, so the next save does not call nextDefaultLabelName.
        nameSet = true;
        this.currentLabelNameFile = fileName;
    }

    public String getCurrentLabelNameFile() {
        return currentLabelNameFile;
    }

    /**
     * 加载标签
     */
    public void loadLabelJson(final String json) {
        // Loads without the loading toast.
        loadLabel(json, false);
    }

    /**
     * 加载标签Json
     */
    public void loadLabel(final String json, final boolean showLoading) {
        // Cleared first so a stop left over from an earlier stopAndReset does not abort this load.
        setStop(false);
        // The post runs on the UI thread; the JSON work goes to the application's executor and
        // results that touch the UI return through AppUtils.runOnUiThread.
        post(new Runnable() {

            public void run() {
                MyApplication.getInstance().getExecutor().execute(new Runnable() {

                    public void run() {
                        try {
                            if (showLoading) {
                                AppUtils.showToast(context, context.getString(R.string.load_now));
                            }
                            // fileName, width, height and labelName are required: getString throws
                            // for a missing key and the catch below handles it.
                            JSONObject jsonObject = new JSONObject(json);
                            String fileName = jsonObject.getString("fileName");

                            // Width and height are read as strings and parsed, so a non-numeric
                            // value also ends in the catch.
                            float width = Float.valueOf(jsonObject.getString("width"));
                            float height = Float.valueOf(jsonObject.getString("height"));
                            String labelName = jsonObject.getString("labelName");
                            // A label without the key uses the default, not the concentration
                            // currently set.
                            int concentration = AppSettings.DEFAULT_CONCENTRATION;
                            if (jsonObject.has("concentration")) {
                                concentration = jsonObject.getInt("concentration");
                            }
                            if (jsonObject.has("printingDirection")) {

                                setPrintingDirection(jsonObject.getInt("printingDirection"));
                            }
                            if (jsonObject.has("mirror")) {

                                setMirrorMode(jsonObject.getBoolean("mirror"));
                            }


                            if (jsonObject.has("tailDirection")) {

                                setTailDirection(jsonObject.getInt("tailDirection"));
                            }
                            if (jsonObject.has("tailLength")) {

                                setTail((float) jsonObject.getDouble("tailLength"));

                            }
                            // Each sheet may give "capable" as its row count and "column" as its
                            // column count; "columnNames" and "judgeData" are required.
                            if (jsonObject.has("excel")) {
                                JSONObject excelJson = jsonObject.getJSONObject("excel");
                                List<SheetData> sheets = new ArrayList<>();

                                JSONArray sheetArray = excelJson.getJSONArray("xlsJson");
                                for (int j = 0; j < sheetArray.length(); j++) {

                                    JSONObject sheetObject = sheetArray.getJSONObject(j);
                                    SheetData sheetData = new SheetData();
                                    if (sheetObject.has("capable")) {
                                        sheetData.setRowCount(sheetObject.getInt("capable"));
                                    }
                                    if (sheetObject.has("column")) {
                                        sheetData.setColumnCount(sheetObject.getInt("column"));
                                    }

                                    if (sheetObject.has("sheetName")) {
                                        sheetData.setSheetName(sheetObject.getString("sheetName"));
                                    }
                                    JSONArray columnArray = sheetObject.getJSONArray("columnNames");
                                    List<String> columnNames = new ArrayList<>();
                                    for (int i = 0; i < columnArray.length(); i++) {
                                        columnNames.add(columnArray.getString(i));

                                    }

                                    sheetData.setColumnNames(columnNames);

                                    JSONArray dataArray = sheetObject.getJSONArray("judgeData");

                                    // One list per inner array of "judgeData", kept in the same
                                    // order.
                                    List<String>[] columnValues = new List[dataArray.length()];
                                    for (int i = 0; i < dataArray.length(); i++) {
                                        List<String> dataList = new ArrayList<>();

                                        JSONArray rowArray = dataArray.getJSONArray(i);

                                        for (int k = 0; k < rowArray.length(); k++) {

                                            String cell = rowArray.getString(k);

                                            dataList.add(cell);
                                        }

                                        columnValues[i] = dataList;

                                    }

                                    sheetData.setColumnValues(columnValues);

                                    sheets.add(sheetData);
                                }
                                // The selected sheet index and the file name are read from the
                                // "excel" object, where they are saved.
                                int currentExcel = 0;

                                if (excelJson.has("currentExcel")) {
                                    currentExcel = excelJson.getInt("currentExcel");
                                }

                                String xlsFileName = context.getString(R.string.no);

                                if (excelJson.has("xlsFileName")) {
                                    xlsFileName = excelJson.getString("xlsFileName");
                                }


                                setXlsData(currentExcel, sheets, xlsFileName);

                            }
                            // A bitmap background wins over the divider; the divider is chosen by
                            // the key's presence, whatever its value.
                            if (jsonObject.has("backgroundBitmap")) {
                                String bitmapBase64String = jsonObject.getString("backgroundBitmap");
                                Bitmap bitmap = BitmapUtils.getInstance(context).decodeBase64(bitmapBase64String);
                                backgroundPainter = new BitmapPainter(context, bitmap);
                            } else if (jsonObject.has("DoublePaperBackground")) {
                                backgroundPainter = new DividerPainter(context);
                            } else {
                                backgroundPainter = new RectPainter(context);
                            }
                            // Print settings come first; the size must be fitted before the
                            // elements are parsed, because the parser is given the resulting
                            // scale.
                            setPrintfConcentration(concentration);
                            applyLabelSize(width, height);
                            setName(labelName);
                            float labelProportion = getProportion();
                            // A stopAndReset during the size fit ends the load before any elements
                            // are parsed.
                            if (isStop()) {
                                return;
                            }
                            // 加载控件
                            final List<LabelControl> labelControls = LabelJsonUtil.parseControls(LabelView.this, jsonObject, context, labelProportion);
                            // 再次检查
                            if (!isStop()) {
                                currentLabelNameFile = fileName;
                                // The list is replaced here, and history and selection are cleared
                                // later on the UI thread.
                                setControls(labelControls);
                                AppUtils.runOnUiThread(new Runnable() {

                                    public void run() {
                                        // Nothing of the previous label stays to be undone,
                                        // redone or selected.
                                        undoStack.clear();
                                        redoStack.clear();
                                        setCurrentControl(null);
                                        if (undoListener != null) {
                                            undoListener.onUndoStateChanged(false);
                                        }
                                        // With an init listener set, that listener takes over
                                        // instead of applyLayoutSize; the computed layout size is
                                        // applied only without one.
                                        if (initCompleteListener != null) {
                                            initCompleteListener.onInitComplete();
                                        } else {
                                            applyLayoutSize();
                                        }
                                    }
                                });
                            }
                        } catch (Exception e) {
                            // 标签解析错误
                            Log.e("TAG", "解析时出错了啊");
                            e.printStackTrace();
                            // Crash logs are written only outside debug builds.
                            if (!AppConfig.DEBUG) {
                                CrashHandler.getInstance().saveJsonCrashLog(e);
                            }
                            // Even a failed parse leaves the label fitted to the view with
                            // whatever size and settings were already applied.
                            refreshLabelSize();
                            AppUtils.showToast(context, context.getString(R.string.data_error));
                        }
                    }
                });
            }
        });

    }

    /**
     * Atomic because the UI thread sets it in stopAndReset while the executor task in loadLabel
     * reads it.
     */
    private AtomicBoolean stopped = new AtomicBoolean(false);

    public boolean isStop() {
        return stopped.get();
    }

    public void setStop(boolean stop) {
        stopped.set(stop);
    }

    public void stopAndReset() {
        // The flag is raised before the reset, so a load in flight sees it at its next check and
        // does not put its elements back.
        setStop(true);
        reset();
    }

    /**
     * 加载标签文件
     */
    public void loadLabelFile(File file) {
        String json = null;
        try {
            // Reads the whole file as UTF-8 text; a read error clears the remembered last label
            // path so it is not retried.
            json = FileUtils.readFileToString(file, "utf8");
        } catch (IOException e) {
            AppSettings.setLastLabelPath(context, null);
            e.printStackTrace();
        }
        if (json == null) {
            // Covers both a read error and a null result; no load is started then.
            AppUtils.showToast(context, context.getString(R.string.data_error));
        } else {
            loadLabelJson(json);
        }

    }

    public void restoreSerialize() {
        // Each serial element returns to its restore point; bitmap elements are left as they are.
        for (int i = 0; i < controls.size(); i++) {
            LabelControl control = controls.get(i);
            if (control instanceof SerializeView) {
                ((SerializeView) control).restoreSerialize();

            }

        }
        // postInvalidate lets this be called from any thread.
        postInvalidate();
    }
}

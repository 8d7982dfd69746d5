/*
 * Writes a label view's settings, spreadsheet data, controls and a snapshot picture to a JSON
 * file, and rebuilds lists of label controls from such JSON. Saving takes the snapshot on the
 * calling thread, builds and writes the JSON on the app executor, records the file as the last
 * label, then notifies the caller's listener and the static listener list on the UI thread.
 * Loading starts at parseControls, which derives one scale from the stored proportion and passes
 * it to one parser per control kind. Each parser reads the shared size, rectangle and rotation
 * keys through parseCommonAttributes, builds its element and then applies the geometric flag. The
 * parsers look for the same array keys the save writes, such as qcControls and textControl.
 */
package com.cytatra.Utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.util.Log;

import com.cytatra.MyApplication;
import com.cytatra.R;
import com.cytatra.View.LabelView.LabelView;
import com.cytatra.View.LabelView.background.BitmapPainter;
import com.cytatra.View.LabelView.background.DividerPainter;
import com.cytatra.View.LabelView.background.Painter;
import com.cytatra.crash.CrashHandler;
import com.cytatra.element.BarcodeElement;
import com.cytatra.element.BitmapElement;
import com.cytatra.element.DateElement;
import com.cytatra.element.FormElement;
import com.cytatra.element.LabelControl;
import com.cytatra.element.LineElement;
import com.cytatra.element.QrCodeElement;
import com.cytatra.element.RectangleElement;
import com.cytatra.element.TextControl;
import com.cytatra.model.SheetData;
import com.cytatra.serialize.SerializeBase;
import com.cytatra.serialview.SerializeView;
import com.cytatra.service.AppSettings;
import com.cytatra.service.BitmapUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 生成指令模板工具类（json格式）
 */
public class LabelJsonUtil {
    /**
     * Log tag for the save path entry; the parse path logs under its own tag.
     */
    public static String LOG_TAG = "JsonTemplateUtil";
    /**
     * Every registered listener is notified after each successful save, on the UI thread, until it
     * is removed.
     */
    private static List<SavePathListener> saveListeners = new ArrayList<>();

    public LabelJsonUtil() {
    }

    /**
     * No duplicate check is made, so a listener added twice is called twice for each save.
     */
    public static void addSaveListener(SavePathListener savePathListener) {
        saveListeners.add(savePathListener);
    }

    /**
     * List.remove drops only the first matching entry, so a listener added twice must be removed
     * twice.
     */
    public static void removeSaveListener(SavePathListener savePathListener) {
        saveListeners.remove(savePathListener);
    }

    /**
     * Takes the label's picture on the calling UI thread, runs the rest of the save on the app
     * executor and returns at once. The file is named by fileName
     * inside path. Callbacks fire on the UI thread and only after the file is written. Any
     * exception skips both callbacks and shows the failure message instead.
     */
    public static void saveLabel(final Context context, final LabelView labelView, final String path, final SaveCompleteListener listener) {
        // The view is changed and drawn here, on the UI thread that calls this, never on the
        // executor. Border and selection are hidden so the snapshot leaves them out. Afterwards
        // only the border is turned back on.
        labelView.setDrawBorder(false);
        labelView.clearSelection(false);
        // The picture is fixed here, before the executor starts; the other label values are read
        // later, inside run.
        final Bitmap capture = BitmapUtils.getInstance(context).captureViewNoBorder(labelView);
        labelView.setDrawBorder(true);
        // All JSON building and file work below runs on the executor; only the final callbacks go
        // back to the UI thread.
        MyApplication.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The in-progress toast is shown from the executor thread, before any JSON is
                    // built.
                    AppUtils.showToast(context, context.getString(R.string.save_now));
                    Log.e(LOG_TAG, "path:" + path);
                    // Of these top-level keys, parseControls reads only proportion; the other
                    // settings are not read anywhere in this class.
                    JSONObject rootObject = new JSONObject();
                    rootObject.put("labelName", labelView.getName());
                    rootObject.put("width", labelView.getLabelWidth());
                    rootObject.put("height", labelView.getLabelHeight());
                    rootObject.put("proportion", labelView.getProportion());
                    rootObject.put("concentration", labelView.getPrintfConcentration());
                    rootObject.put("printingDirection", labelView.getPrintingDirection());
                    // Only two background kinds are recorded: a bitmap background is stored as
                    // base64 under backgroundBitmap with a yes flag, and a divider background only
                    // as a yes flag; any other painter, or null, writes neither key.
                    Painter painter = labelView.getLabelViewBackgroundInterface();
                    if (painter instanceof BitmapPainter) {
                        BitmapPainter bitmapPainter = (BitmapPainter) painter;
                        rootObject.put("BitmapPaperBackground", "yes");
                        BitmapUtils.getInstance(context);
                        rootObject.put("backgroundBitmap", BitmapUtils.encodeToBase64(bitmapPainter.getBitmap()));
                    } else if (painter instanceof DividerPainter) {
                        rootObject.put("DoublePaperBackground", "yes");
                    }
                    rootObject.put("mirror", labelView.isMirrorMode());
                    rootObject.put("tailDirection", labelView.getTailDirection());
                    rootObject.put("tailLength", labelView.getTailMm());
                    // Excel
                    JSONObject excelObject = new JSONObject();
                    // currentExcel and xlsFileName are always read but reach the file only inside
                    // the excel object, which is attached only when getXlsData is not null.
                    int currentExcel = labelView.getCurrentExcel();
                    String xlsFileName = labelView.getXlsFileName();
                    excelObject.put("currentExcel", currentExcel);
                    excelObject.put("xlsFileName", xlsFileName);
                    List<SheetData> list = labelView.getXlsData();
                    if (list != null) {
                        JSONArray xlsJson = new JSONArray();
                        for (int k = 0; k < list.size(); k++) {
                            JSONObject sheetObject = new JSONObject();
                            SheetData sheetData = list.get(k);
                            sheetObject.put("sheetName", sheetData.getSheetName());
                            // capable and count both hold the row count; column holds the column
                            // count.
                            sheetObject.put("capable", sheetData.getRowCount());
                            sheetObject.put("column", sheetData.getColumnCount());
                            sheetObject.put("count", sheetData.getRowCount());
                            // 列名
                            List<String> columnNames = sheetData.getColumnNames();
                            JSONArray columnNameArray = new JSONArray();
                            for (int l = 0; l < columnNames.size(); l++) {
                                columnNameArray.put(columnNames.get(l));
                            }
                            sheetObject.put("columnNames", columnNameArray);
                            // 每个表对应的数据
                            List<String>[] itemsArray = sheetData.getColumnValues();// 每页对应数据
                            JSONArray jsonItemsArray = new JSONArray();
                            // Each column's value list becomes one inner array of judgeData and
                            // null lists are skipped, so with columns A, null, C judgeData holds
                            // two arrays, for A and C, and every position after the gap shifts
                            // down by one.
                            for (int l = 0; l < itemsArray.length; l++) {
                                List<String> items = itemsArray[l];
                                if (items == null) continue;
                                JSONArray page = new JSONArray();
                                for (int m = 0; m < items.size(); m++) {
                                    page.put(items.get(m));
                                }
                                jsonItemsArray.put(page);
                            }
                            sheetObject.put("judgeData", jsonItemsArray);
                            xlsJson.put(sheetObject);
                        }
                        excelObject.put("xlsJson", xlsJson);
                        rootObject.put("excel", excelObject);
                    }
                    // One array per control kind; qcControls holds barcodes and qrControls holds
                    // QR codes.
                    JSONArray qrControls = new JSONArray();
                    JSONArray qcControls = new JSONArray();
                    JSONArray lineControls = new JSONArray();
                    JSONArray rectangleControls = new JSONArray();
                    JSONArray textControls = new JSONArray();
                    JSONArray bitmapControls = new JSONArray();
                    JSONArray formControls = new JSONArray();

                    List<LabelControl> controls = labelView.getControls();
                    // The first matching instanceof branch wins, so each control is written to one
                    // array at most; date elements share the text array, and a control matching no
                    // branch is left out of the file.
                    for (LabelControl control : controls) {
                        if (control instanceof QrCodeElement) {
                            qrControls.put(control.save());
                        } else if (control instanceof BarcodeElement) {
                            qcControls.put(control.save());
                        } else if (control instanceof DateElement || control instanceof TextControl) {
                            textControls.put(control.save());
                        } else if (control instanceof LineElement) {
                            lineControls.put(control.save());
                        } else if (control instanceof RectangleElement) {
                            rectangleControls.put(control.save());
                        } else if (control instanceof BitmapElement) {
                            bitmapControls.put(control.save());
                        } else if (control instanceof FormElement) {
                            formControls.put(control.save());
                        }
                    }
                    // 图形二维码
                    if (qrControls.length() > 0) {
                        rootObject.put("qrControls", qrControls);
                    }
                    // 条形码
                    if (qcControls.length() > 0) {
                        rootObject.put("qcControls", qcControls);
                    }
                    // Text控件
                    if (textControls.length() > 0) {
                        rootObject.put("textControl", textControls);
                    }
                    //LineControls
                    if (lineControls.length() > 0) {
                        rootObject.put("lineControls", lineControls);
                    }
                    //RectangleControls
                    if (rectangleControls.length() > 0) {
                        rootObject.put("rectangleControls", rectangleControls);
                    }
                    //bitmapControls
                    if (bitmapControls.length() > 0) {
                        rootObject.put("bitmapControls", bitmapControls);
                    }
                    //formControls
                    if (formControls.length() > 0) {
                        rootObject.put("formControls", formControls);
                    }
                    // An existing label file name is reused so a resave overwrites the same file;
                    // otherwise a random UUID with hyphens removed gives a 32-character hex name
                    // with no extension.
                    String fileName;
                    if (labelView.getCurrentLabelNameFile() != null) {
                        fileName = labelView.getCurrentLabelNameFile();
                    } else {
                        UUID uuid = UUID.randomUUID();
                        fileName = uuid.toString().replaceAll("-", "");
                    }
                    rootObject.put("fileName", fileName);
                    // A failed capture (null) throws here and ends in the failure message.
                    rootObject.put("labelViewBack", BitmapUtils.encodeToBase64(capture));
                    // The directory is created when missing, before the file is written; using
                    // path + "/" as the parent resolves to the same directory as path.
                    File dirFile = new File(path);
                    if (!dirFile.exists()) dirFile.mkdirs();// 判断是否有该目录,没有则创建
                    File file = new File(path + "/", fileName);
                    if (!file.exists()) file.createNewFile();
                    // append is false, so an existing file is replaced in full by the UTF-8 JSON
                    // text.
                    FileUtils.writeStringToFile(file, rootObject.toString(), "utf8", false);
                    final String fullPath = path + "/" + fileName;
                    // The last-label path is stored before the success toast and before any
                    // callback runs.
                    AppSettings.setLastLabelPath(context, fullPath);
                    AppUtils.showToast(context, context.getString(R.string.save_success));
                    // Copied into a final local so the UI-thread Runnable can read it.
                    final String fileName1 = fileName;
                    AppUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The direct listener is optional; when it is null only that call is
                            // skipped, and registered save listeners are still notified.
                            if (listener != null) {
                                listener.onSaveComplete(fileName1, fullPath);
                            }
                            for (int i = 0; i < saveListeners.size(); i++) {
                                SavePathListener savePathListener = saveListeners.get(i);
                                savePathListener.onSaved(fullPath);
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    CrashHandler.getInstance().saveJsonCrashLog(e);
                    AppUtils.showToast(context, context.getString(R.string.save_mistake));
                }
            }
        });
    }

    /**
     * Returns controls grouped by kind in a fixed order (lines, barcodes, QR codes, text, bitmaps,
     * rectangles, forms), not in the order they had on the label. The stored proportion divided by
     * locationScale gives wscale, and every parser divides stored sizes by it: proportion "8" with
     * locationScale 4 gives wscale 2, so a stored W of 100 becomes 50. Without a proportion key
     * the list is empty. An exception from any entry propagates out of this call and no list is
     * returned.
     */
    public static List<LabelControl> parseControls(LabelView labelView, JSONObject rootJson, Context context, float locationScale) throws JSONException {
        Log.e("TAG", "analysisControlJson");
        List<LabelControl> controls = new ArrayList<>();
        if (rootJson.has("proportion")) {
            // object.has判断一个属性是否存在，没有则返回false
            String proportion = rootJson.getString("proportion");
            float wscale = Float.valueOf(proportion) / locationScale;
            parseLineControls(labelView, context, rootJson, wscale, controls);
            parseQcControls(labelView, context, rootJson, wscale, controls);
            parseQrControls(labelView, context, rootJson, wscale, controls);
            parseTextControls(labelView, context, rootJson, wscale, controls);
            parseBitmapControls(labelView, context, rootJson, wscale, controls);
            parseRectangleControls(labelView, context, rootJson, wscale, controls);
            parseFormControls(labelView, context, rootJson, wscale, controls);
        }
        return controls;
    }

    /**
     * Adds one form element per entry of formControls, in array order, to the caller's list.
     */
    private static void parseFormControls(LabelView labelView, Context context, JSONObject rootJson, float wscale, List<LabelControl> controls) throws JSONException {
        if (rootJson.has("formControls")) {
            JSONArray formControls = rootJson.getJSONArray("formControls");
            for (int i = 0; i < formControls.length(); i++) {
                JSONObject formControlJson = formControls.getJSONObject(i);
                LabelControl formControl  = parseFormControl(labelView, context, wscale, formControlJson);
                controls.add(formControl);
            }
        }
    }

    /**
     * row, column and lattice are required here, since getInt and getJSONArray throw when they are
     * missing. Each lattice cell is keyed by its index, with its coordinate scaled by wscale; a
     * repeated index keeps the last cell.
     */
    private static LabelControl parseFormControl(LabelView labelView, Context context, float wscale, JSONObject formControlJson) throws JSONException {
        Object[] commonArray = parseCommonAttributes(formControlJson, wscale);
        int row = formControlJson.getInt("row");
        int column = formControlJson.getInt("column");
        JSONArray jsonArray = formControlJson.getJSONArray("lattice");
        HashMap<Integer, RectF> lattices = new HashMap<>();
        for (int k = 0; k < jsonArray.length(); k++) {
            JSONObject cellJson = jsonArray.getJSONObject(k);
            int index = cellJson.getInt("index");
            RectF coordinate = parseRect(cellJson.getString("coordinate"), wscale);
            lattices.put(index, coordinate);
        }
        // commonArray holds, in order, height, width, content rect, select rect and rotation, as
        // built by parseCommonAttributes; the casts depend on that order.
        LabelControl control = new FormElement(labelView,context, (float) commonArray[0],( float) commonArray[1], (RectF) commonArray[2], (RectF) commonArray[3], row, column, lattices).setRotate((double) commonArray[4]);
        applyGeometric(control, formControlJson, wscale);
        return control;
    }

    public static void parseBitmapControls(LabelView labelView, Context context, JSONObject rootJson, float wscale, List<LabelControl> controls) throws JSONException {
        if (rootJson.has("bitmapControls")) {
            JSONArray bitmapControls = rootJson.getJSONArray("bitmapControls");
            for (int i = 0; i < bitmapControls.length(); i++) {
                JSONObject bitmapControlJson = bitmapControls.getJSONObject(i);
                LabelControl bitmapElement = parseBitmapControl(labelView, context, wscale, bitmapControlJson);
                controls.add(bitmapElement);
            }
        }
    }

    @NonNull
    public static LabelControl parseBitmapControl(LabelView labelView, Context context, float wscale, JSONObject bitmapControlJson) throws JSONException {
        Object[] commonArray = parseCommonAttributes(bitmapControlJson, wscale);
        Bitmap bitmap = null;
        // Without a bitmap key the element is built with a null bitmap.
        if (bitmapControlJson.has("bitmap")) {
            String base64 = bitmapControlJson.getString("bitmap");
            BitmapUtils bitmapUtils = BitmapUtils.getInstance(context);
            bitmap = bitmapUtils.decodeBase64(base64);
        }
        LabelControl control = new BitmapElement(labelView, context, (float) commonArray[0], (float) commonArray[1], (RectF) commonArray[2], (RectF) commonArray[3], bitmap).setRotate((double) commonArray[4]);
        applyGeometric(control, bitmapControlJson, wscale);
        return control;
    }

    public static void parseTextControls(LabelView labelView, Context context, JSONObject rootJson, float wscale, List<LabelControl> controls) throws JSONException {
        if (rootJson.has("textControl")) {
            JSONArray textControls = rootJson.getJSONArray("textControl");
            for (int i = 0; i < textControls.length(); i++) {
                JSONObject textControlJson = textControls.getJSONObject(i);
                LabelControl control = parseTextControl(labelView, context, wscale, textControlJson);
                // The serialize settings come from the same entry; the cast to SerializeView
                // requires the built control to implement it.
                SerializeBase serializeBase = SerializeBase.fromJson(textControlJson);
                ((SerializeView) control).setSerializeBase(serializeBase);
                controls.add(control);
            }
        }
    }

    @NonNull
    public static LabelControl parseTextControl(LabelView labelView, Context context, float wscale, JSONObject textControlJson) throws JSONException {
        Object[] commonArray = parseCommonAttributes(textControlJson, wscale);
        RectF selectRect = null;
        if (textControlJson.has("selectRect")) {
            selectRect = parseRect(textControlJson.getString("selectRect"), wscale);
            // The select rect is widened by 10 after scaling: a stored (0, 0, 100, 40) with wscale
            // 2 becomes (0, 0, 50, 20), then right becomes 60. The width passed below also gets 10
            // added, and this local select rect is passed instead of the common one.
            selectRect.right += 10;
        }
        int textSize = 0;
        if (textControlJson.has("TEXT_SIZE")) {
            // The integer cast truncates: a stored size of 25 with wscale 2 gives 12.
            textSize = (int) (textControlJson.getInt("TEXT_SIZE") / wscale);
        }
        int SPACING = 0;
        if (textControlJson.has("SPACING")) {
            SPACING = (int) (textControlJson.getInt("SPACING") / wscale);
        }
        float WORD_SPACE = 0;
        // WORD_SPACE is used as stored here, not divided by wscale as it is in parseQcControl.
        if (textControlJson.has("WORD_SPACE")) {
            String wordSpace = textControlJson.getString("WORD_SPACE");
            WORD_SPACE = Float.valueOf(wordSpace);
        }
        String text = "";
        if (textControlJson.has("text")) {
            text = textControlJson.getString("text");
        }
        int isBold = 0;
        if (textControlJson.has("bold")) {
            isBold = textControlJson.getInt("bold");
        }
        LabelControl control = new TextControl(labelView, context, (float) commonArray[0], (float) commonArray[1] + 10, (RectF) commonArray[2], selectRect, textSize, SPACING, WORD_SPACE, text).setIsBold(isBold, false).setRotate((double) commonArray[4]);
        applyGeometric(control, textControlJson, wscale);
        return control;
    }

    public static void parseQrControls(LabelView labelView, Context context, JSONObject rootJson, float wscale, List<LabelControl> controls) throws JSONException {
        if (rootJson.has("qrControls")) {
            JSONArray qrControls = rootJson.getJSONArray("qrControls");
            for (int i = 0; i < qrControls.length(); i++) {
                JSONObject qrControlJson = qrControls.getJSONObject(i);
                LabelControl control = parseQrControl(labelView, context, wscale, qrControlJson);
                SerializeBase serializeBase = SerializeBase.fromJson(qrControlJson);
                ((SerializeView) control).setSerializeBase(serializeBase);
                controls.add(control);
            }
        }
    }

    @NonNull
    public static LabelControl parseQrControl(LabelView labelView, Context context, float wscale, JSONObject qrControlJson) throws JSONException {
        Object[] commonArray = parseCommonAttributes(qrControlJson, wscale);
        String text = "";
        // A missing text gives an empty string and a missing ERROR_LEVEL gives 0.
        if (qrControlJson.has("text")) {
            text = qrControlJson.getString("text");
        }
        int ERROR_LEVEL = 0;
        if (qrControlJson.has("ERROR_LEVEL")) {
            ERROR_LEVEL = qrControlJson.getInt("ERROR_LEVEL");
        }
        LabelControl control = new QrCodeElement(labelView, context, (float) commonArray[0], (float) commonArray[1], (RectF) commonArray[2], (RectF) commonArray[3], ERROR_LEVEL, text).setRotate((double) commonArray[4]);
        applyGeometric(control, qrControlJson, wscale);
        return control;
    }

    public static void parseQcControls(LabelView labelView, Context context, JSONObject rootJson, float wscale, List<LabelControl> controls) throws JSONException {
        if (rootJson.has("qcControls")) {
            JSONArray qcControls = rootJson.getJSONArray("qcControls");
            for (int i = 0; i < qcControls.length(); i++) {
                JSONObject qcControlJson = qcControls.getJSONObject(i);
                LabelControl control = parseQcControl(labelView, context, wscale, qcControlJson);
                SerializeBase serializeBase = SerializeBase.fromJson(qcControlJson);
                ((SerializeView) control).setSerializeBase(serializeBase);
                controls.add(control);
            }
        }
    }

    @NonNull
    public static LabelControl parseQcControl(LabelView labelView, Context context, float wscale, JSONObject qcControlJson) throws JSONException {
        Object[] commonArray = parseCommonAttributes(qcControlJson, wscale);
        // Missing optional keys default to 0 or an empty text; TEXT_SIZE is truncated to an int
        // after scaling, while WORD_SPACE stays fractional after scaling.
        int DRAW_TEXT_POSITION = 0;
        if (qcControlJson.has("DRAW_TEXT_POSITION")) {
            DRAW_TEXT_POSITION = qcControlJson.getInt("DRAW_TEXT_POSITION");
        }
        int ERROR_LEVEL = 0;
        if (qcControlJson.has("ERROR_LEVEL")) {
            ERROR_LEVEL = qcControlJson.getInt("ERROR_LEVEL");
        }
        int TEXT_STATE = 0;
        if (qcControlJson.has("TEXT_STATE")) {// 显示模式
            TEXT_STATE = qcControlJson.getInt("TEXT_STATE");
        }
        int textSize = 0;
        if (qcControlJson.has("TEXT_SIZE")) {//字体大小
            textSize = (int) (qcControlJson.getInt("TEXT_SIZE") / wscale);
        }
        float WORD_SPACE = 0;
        if (qcControlJson.has("WORD_SPACE")) {//设置Text文本间距
            String wordSpace = qcControlJson.getString("WORD_SPACE");
            WORD_SPACE = Float.valueOf(wordSpace) / wscale;
        }
        String text = "";
        if (qcControlJson.has("text")) {
            text = qcControlJson.getString("text");
        }
        LabelControl control = new BarcodeElement(labelView, context, (float) commonArray[0], (float) commonArray[1], (RectF) commonArray[2], (RectF) commonArray[3],
                DRAW_TEXT_POSITION, ERROR_LEVEL, TEXT_STATE, textSize, WORD_SPACE, text)
                .setRotate((double) commonArray[4]);
        // The barcode keeps its type; a file without one keeps the default type.
        if (qcControlJson.has("currentType")) {
            ((BarcodeElement) control).setCurrentType(qcControlJson.getString("currentType"));
            ((BarcodeElement) control).changBitmap(null, false);
        }
        applyGeometric(control, qcControlJson, wscale);
        return control;
    }

    public static void parseLineControls(LabelView labelView, Context context, JSONObject rootJson, float wscale, List<LabelControl> controls) throws JSONException {
        if (rootJson.has("lineControls")) {
            JSONArray lineControls = rootJson.getJSONArray("lineControls");
            for (int i = 0; i < lineControls.length(); i++) {
                JSONObject lineControlJson = lineControls.getJSONObject(i);
                LabelControl lineElement = parseLineControl(labelView, context, wscale, lineControlJson);
                controls.add(lineElement);
            }
        }
    }

    @NonNull
    public static LabelControl parseLineControl(LabelView labelView, Context context, float wscale, JSONObject lineControlJson) throws JSONException {
        Object[] commonArray = parseCommonAttributes(lineControlJson, wscale);
        // Without a position key the line defaults to horizontal.
        int position = LineElement.HORIZONTAL;
        if (lineControlJson.has("position")) {
            position = lineControlJson.getInt("position");
        }
        LabelControl control = new LineElement(labelView, context, (float) commonArray[0], (float) commonArray[1], (RectF) commonArray[2], (RectF) commonArray[3], position).setRotate((double) commonArray[4]);
        applyGeometric(control, lineControlJson, wscale);
        return control;
    }

    /**
     * Reads four numbers between the first "(" and the first ")" and divides each by
     * locationScale: "(10, 20, 30, 40)" with scale 2 gives 5, 10, 15, 20. Failures are printed and
     * swallowed, and the result is never null. With no ")" the substring call throws and all four
     * sides stay 0; with only three numbers, left, top and right are set and bottom stays 0.
     */
    public static RectF parseRect(String contentRect, float locationScale) {
        RectF rectF = new RectF();
        try {
            String s = contentRect.substring(contentRect.indexOf("(") + 1, contentRect.indexOf(")"));
            String[] strings = s.split(",");
            rectF.left = Float.valueOf(strings[0]) / locationScale;
            rectF.top = Float.valueOf(strings[1]) / locationScale;
            rectF.right = Float.valueOf(strings[2]) / locationScale;
            rectF.bottom = Float.valueOf(strings[3]) / locationScale;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rectF;
    }

    public static void parseRectangleControls(LabelView labelView, Context context, JSONObject rootJson, float wscale, List<LabelControl> controls) throws JSONException {
        if (rootJson.has("rectangleControls")) {
            JSONArray rectangleControls = rootJson.getJSONArray("rectangleControls");
            for (int i = 0; i < rectangleControls.length(); i++) {
                JSONObject rectangleControlJson = rectangleControls.getJSONObject(i);
                LabelControl rectangleElement = parseRectangleControl(labelView, context, wscale, rectangleControlJson);
                controls.add(rectangleElement);
            }
        }
    }

    @NonNull
    public static LabelControl parseRectangleControl(LabelView labelView, Context context, float wscale, JSONObject rectangleControlJson) throws JSONException {
        Object[] commonArray = parseCommonAttributes(rectangleControlJson, wscale);
        // A stored linkWidth is scaled by wscale, but the default of 3 is not.
        float linkWidth = 3;
        if (rectangleControlJson.has("linkWidth")) {
            String width = rectangleControlJson.getString("linkWidth");
            linkWidth = Float.valueOf(width) / wscale;
        }
        LabelControl control = new RectangleElement(labelView, context, (float) commonArray[0], (float) commonArray[1], (RectF) commonArray[2], (RectF) commonArray[3], linkWidth)
                .setRotate((double) commonArray[4]);
        applyGeometric(control, rectangleControlJson, wscale);
        return control;
    }

    /**
     * Defaults are 10 for height and width (unscaled), null for both rects and 0 for rotation. The
     * values are boxed Float, RectF and Double, in the order height, width, content rect, select
     * rect, rotation.
     */
    private static Object[] parseCommonAttributes(JSONObject controlJson, float wscale) throws JSONException {
        float height = 10;
        if (controlJson.has("H")) {
            height = Float.valueOf(controlJson.getString("H")) / wscale;
        }
        float width = 10;
        if (controlJson.has("W")) {
            width = Float.valueOf(controlJson.getString("W")) / wscale;
        }
        RectF contentRect = null;
        if (controlJson.has("contentRect")) {
            contentRect = parseRect(controlJson.getString("contentRect"), wscale);
        }
        RectF selectRect = null;
        if (controlJson.has("selectRect")) {
            selectRect = parseRect(controlJson.getString("selectRect"), wscale);
        }
        double rotate = 0;
        if (controlJson.has("rotate")) {
            rotate = controlJson.getDouble("rotate");
        }
        return new Object[]{height, width, contentRect, selectRect, rotate};
    }

    /**
     * Only an isGeometric value of 1 turns the flag on and any other integer turns it off; when
     * the key is absent, the control keeps the state its constructor gave it.
     */
    public static void applyGeometric(LabelControl labelControl, JSONObject controlJson, float wscale) throws JSONException {
        if (controlJson.has("isGeometric")) {
            if (controlJson.getInt("isGeometric") == 1) {
                labelControl.setGeometric(true);
            } else {
                labelControl.setGeometric(false);
            }
        }
    }

    /**
     * Parses a JSON array of objects and returns the keys of each object, object by object, so a
     * key repeated across objects appears once per object: [{"a":1},{"a":2,"b":3}] yields three
     * keys, a twice and b once. Any failure, including an element that is not an object, prints
     * the error and returns null instead of a partial result; an empty array gives an empty array.
     */
    public static String[] extractKeys(String jsonString) {
        String[] keysArray = null;
        try {
            // 创建一个列表来存储所有键名
            List<String> keys = new ArrayList<>();
            // 将字符串解析为JSONArray
            JSONArray jsonArray = new JSONArray(jsonString);
            // 遍历JSONArray中的每个JSONObject
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                // 获取JSONObject中的所有键名
                Iterator<String> iterator = jsonObject.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    keys.add(key);
                }
            }
            // 将键名列表转换为字符串数组
            keysArray = keys.toArray(new String[0]);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return keysArray;
    }

    /**
     * Receives the full path of each saved file.
     */
    public interface SavePathListener {
        public void onSaved(String path);
    }

    /**
     * 保存成功文件回调
     */
    public interface SaveCompleteListener {
        /**
         * fileName is the bare name without a directory; filePath is the directory, a slash and
         * that name.
         */
        void onSaveComplete(String fileName, String filePath);
    }
}

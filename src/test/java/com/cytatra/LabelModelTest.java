/*
 * Exercises the label editor under Robolectric with native graphics. Each test builds a LabelView
 * in its own activity, adds elements and checks the outcome in one of three ways: saved JSON read
 * back, drawn bitmaps decoded with ZXing, or element geometry after synthetic touches. Saving and
 * loading hand work to the application's executor, so tests call settle. settle pumps the main
 * looper and polls until the awaited condition holds and the executor is idle. Geometry is
 * compared within half a pixel, and the JSON test calls LabelJsonUtil.parseControls directly to
 * check scaling, defaults and bad input.
 */
package com.cytatra;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.cytatra.Utils.LabelJsonUtil;
import com.cytatra.View.LabelView.LabelView;
import com.cytatra.View.LabelView.background.DividerPainter;
import com.cytatra.element.BarcodeElement;
import com.cytatra.element.BitmapElement;
import com.cytatra.element.CodeElement;
import com.cytatra.element.DateElement;
import com.cytatra.element.FormElement;
import com.cytatra.element.LabelControl;
import com.cytatra.element.LineElement;
import com.cytatra.element.QrCodeElement;
import com.cytatra.element.RectangleElement;
import com.cytatra.element.TextControl;
import com.cytatra.model.SheetData;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The label model: elements on a LabelView, save to JSON and load back, copy, delete/undo, lock,
 * and the JSON rules of LabelJsonUtil.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LabelModelTest {
    /**
     * A fresh folder for each test holds the saved label files, so listing it finds exactly what
     * one save wrote.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The context handed to element constructors; it is separate from the activities that host
     * each label view.
     */
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** A label view of 400 x 300 px in its own activity, fitted to its canvas (40 x 30 mm). */
    private LabelView newLabelView() {
        // Each view gets its own activity because setContentView on a shared activity would
        // replace an earlier view, and the round-trip test needs the saved view and the loaded
        // view side by side.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        final LabelView view = new LabelView(host);
        host.setContentView(view, new ViewGroup.LayoutParams(400, 300));
        // Waits until the view reports a positive proportion, which the tests take to mean the
        // view has been fitted to its canvas.
        settle(() -> view.getProportion() > 0);
        return view;
    }

    /**
     * Runs the main looper until the work handed to the app's executor has shown its result, then
     * until the executor and the looper are quiet.
     */
    static void settle(BooleanSupplier done) {
        // The cast requires the application's executor to be a ThreadPoolExecutor, since
        // getActiveCount is what shows that a task is still running.
        ThreadPoolExecutor executor = (ThreadPoolExecutor) MyApplication.getInstance().getExecutor();
        // Capped at 20 seconds so that background work which never finishes fails the test instead
        // of blocking it.
        long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(20);
        int quiet = 0;
        // Three idle passes in a row are needed because a result posted to the looper can hand new
        // work to the executor. A single quiet pass could fall between the two.
        while (quiet < 3) {
            ShadowLooper.idleMainLooper();
            // The streak resets if the condition does not hold yet or if any worker is still busy.
            if (!done.getAsBoolean() || executor.getActiveCount() > 0) {
                quiet = 0;
                if (System.nanoTime() > deadline) {
                    fail("background work did not finish");
                }
                // A short park gives the worker threads time to progress without spinning the CPU.
                LockSupport.parkNanos(TimeUnit.MILLISECONDS.toNanos(2));
            } else {
                quiet++;
            }
        }
    }

    private static String decode(Bitmap bitmap) throws Exception {
        return read(bitmap).getText();
    }

    private static BarcodeFormat decodeFormat(Bitmap bitmap) throws Exception {
        return read(bitmap).getBarcodeFormat();
    }

    /**
     * Copies the ARGB pixels into a luminance source and decodes with ZXing's multi-format reader.
     * PURE_BARCODE fits element bitmaps that hold nothing but the symbol, and TRY_HARDER trades
     * speed for accuracy. If nothing decodes, ZXing throws and the test fails.
     */
    private static Result read(Bitmap bitmap) throws Exception {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.PURE_BARCODE, Boolean.TRUE);
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels))), hints);
    }

    /**
     * Compares exact classes, so a subclass instance never matches its parent's class, and the
     * first match in control order wins. Since fail throws, the null return is never reached.
     */
    private static <T extends LabelControl> T find(LabelView view, Class<T> type) {
        for (LabelControl c : view.getControls()) {
            if (c.getClass() == type) {
                return type.cast(c);
            }
        }
        fail("no " + type.getSimpleName());
        return null;
    }

    /**
     * Half a pixel of slack on each edge absorbs the rounding from saving, loading and scaling.
     */
    private static void assertRect(RectF expected, RectF actual) {
        assertEquals(expected.left, actual.left, 0.5f);
        assertEquals(expected.top, actual.top, 0.5f);
        assertEquals(expected.right, actual.right, 0.5f);
        assertEquals(expected.bottom, actual.bottom, 0.5f);
    }

    /**
     * Builds a 60 x 40 white bitmap with its left half (x 0 to 29) black, so a copy can be checked
     * by its width.
     */
    private Bitmap picture() {
        Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        for (int x = 0; x < 30; x++) {
            for (int y = 0; y < 40; y++) {
                bitmap.setPixel(x, y, Color.BLACK);
            }
        }
        return bitmap;
    }

    @Test
    public void labelWithEveryKindSavesAndLoadsBackIdentical() throws Exception {
        LabelView view = newLabelView();
        // Fixes the proportion the fitted 400 x 300 view must report before the rest of the checks
        // are made.
        assertEquals(1.25f, view.getProportion(), 0.001f);

        TextControl text = new TextControl(view, activity, "Hello\nWorld");
        BarcodeElement barcode = new BarcodeElement(view, activity, "12345678");
        QrCodeElement qr = new QrCodeElement(view, activity, "https://example.org/label?id=42");
        LineElement line = new LineElement(view, activity);
        RectangleElement rectangle = new RectangleElement(view, activity);
        BitmapElement picture = new BitmapElement(view, activity, picture());
        FormElement table = new FormElement(view, activity);
        DateElement date = new DateElement(view, activity);
        // One element of every kind. The lookups below go by class, so order only matters for the
        // two text-like elements, which are told apart later by their text.
        for (LabelControl c : Arrays.asList(text, barcode, qr, line, rectangle, picture, table, date)) {
            view.addControl(c);
        }
        // The following calls move each setting away from its default, so the round trip really
        // carries them rather than reproducing defaults.
        text.setIsBold(1);
        line.changPositionToV(false);
        table.setRotate(90);
        // Three steps of increaseTail; the load check near the end expects a tail of 0.3 mm.
        view.increaseTail();
        view.increaseTail();
        view.increaseTail();
        view.setMirrorMode(true);
        view.setPrintingDirection(1);
        view.setLabelViewBackgroundInterface(new DividerPainter(activity));
        // Two sheets with one column each. Selecting index 1 later must bring back the second
        // sheet's name, not the first.
        List<SheetData> sheets = new ArrayList<>();
        for (String name : new String[]{"First", "Second"}) {
            SheetData sheet = new SheetData();
            sheet.setSheetName(name);
            sheet.setColumnNames(Arrays.asList("Code"));
            // A raw List array, because Java cannot create a generic array; the unchecked element
            // type is List of String.
            sheet.setColumnValues(new List[]{Arrays.asList("1", "2")});
            sheets.add(sheet);
        }
        // Selects sheet 1 ("Second") of the workbook named book.xls.
        view.setXlsData(1, sheets, "book.xls");

        File dir = tmp.newFolder("labels");
        view.saveLabel(dir.getAbsolutePath());
        // The save finishes off the UI thread; getPath turning non-null is taken as the sign that
        // the file is written.
        settle(() -> view.getPath() != null);
        File[] files = dir.listFiles();
        // Exactly one file in the fresh folder, and it is the one the view reports as its path.
        assertEquals(1, files.length);
        assertEquals(files[0].getAbsolutePath(), new File(view.getPath()).getAbsolutePath());

        LabelView loaded = newLabelView();
        loaded.loadLabelFile(files[0]);
        // Loading is also asynchronous, so the test waits until all eight controls are back.
        settle(() -> loaded.getControls().size() == 8);

        assertEquals(8, loaded.getControls().size());
        // The text and the date are left out here because they come back as TextControl; the loop
        // further down checks them.
        for (LabelControl original : Arrays.asList(barcode, qr, line, rectangle, picture, table)) {
            LabelControl copy = find(loaded, original.getClass());
            assertRect(original.getContentRect(), copy.getContentRect());
            assertEquals(original.getW(), copy.getW(), 0.5f);
            assertEquals(original.getH(), copy.getH(), 0.5f);
            assertEquals(original.getRotate(), copy.getRotate(), 0.001);
        }
        assertEquals(90, find(loaded, FormElement.class).getRotate(), 0.001);
        assertEquals(LineElement.VERTICAL, find(loaded, LineElement.class).getPosition());
        assertTrue(find(loaded, LineElement.class).getH() > find(loaded, LineElement.class).getW());
        // The barcode is cast to CodeElement to reach getBitmap, and decoding the redrawn symbol
        // proves that the content came back, not just the geometry.
        assertEquals("12345678", decode(((CodeElement) find(loaded, BarcodeElement.class)).getBitmap()));
        assertEquals("https://example.org/label?id=42", decode(find(loaded, QrCodeElement.class).getBitmap()));
        assertEquals(60, find(loaded, BitmapElement.class).getBitmap().getWidth());

        // The text and the date element both come back as text elements.
        List<String> texts = new ArrayList<>();
        for (LabelControl c : loaded.getControls()) {
            if (c instanceof TextControl) {
                TextControl t = (TextControl) c;
                texts.add(t.getText());
                // Any text other than the original text element's must belong to the date element,
                // so that text picks the element to compare against.
                TextControl original = t.getText().equals(text.getText()) ? text : date;
                assertRect(original.getContentRect(), t.getContentRect());
                assertRect(original.getSelectRect(), t.getSelectRect());
                assertEquals(original.getW(), t.getW(), 0.5f);
                assertEquals(original.getTEXT_SIZE(), t.getTEXT_SIZE());
                assertEquals(original.getIsBold(), t.getIsBold());
            }
        }
        assertTrue(texts.contains("Hello\nWorld"));
        assertTrue(texts.contains(date.getText()));

        // Three increaseTail calls before the save give the 0.3 mm expected here.
        assertEquals(0.3f, loaded.getTailMm(), 0.001f);
        assertTrue(loaded.isMirrorMode());
        assertEquals(1, loaded.getPrintingDirection());
        assertTrue(loaded.getLabelViewBackgroundInterface() instanceof DividerPainter);
        // The sheet index, its name and the workbook's file name must all survive the round trip.
        assertEquals(1, loaded.getCurrentExcel());
        assertEquals("Second", loaded.getSheetName());
        assertEquals("book.xls", loaded.getXlsFileName());
    }

    @Test
    public void saveDrawsTheLabelOnTheUiThreadOnly() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        final List<Thread> drawnOn = new ArrayList<>();
        // This subclass records the thread of every onDraw call.
        final LabelView view = new LabelView(host) {
            @Override
            protected void onDraw(Canvas canvas) {
                drawnOn.add(Thread.currentThread());
                super.onDraw(canvas);
            }
        };
        host.setContentView(view, new ViewGroup.LayoutParams(400, 300));
        settle(() -> view.getProportion() > 0);
        view.addControl(new RectangleElement(view, activity));
        // Draws from layout and from adding the element are cleared, so only the draws caused by
        // the save remain.
        drawnOn.clear();

        view.saveLabel(tmp.newFolder("labels").getAbsolutePath());
        settle(() -> view.getPath() != null);

        assertTrue(!drawnOn.isEmpty()); // the snapshot in the file
        for (Thread thread : drawnOn) {
            // Each draw, the file's snapshot included, must have happened on the main looper's
            // thread, never on an executor worker.
            assertSame(Looper.getMainLooper().getThread(), thread);
        }
    }

    @Test
    public void barcodeTypeChangeKeepsEachOwnContentAndCopiesKeepTheType() throws Exception {
        LabelView view = newLabelView();
        BarcodeElement first = new BarcodeElement(view, activity, "12345678");
        BarcodeElement second = new BarcodeElement(view, activity, "87654321");
        view.addControl(first);
        view.addControl(second);
        // Both elements are selected so duplicateSelected copies both of them.
        first.setSelect(true);
        second.setSelect(true);

        // Only the first element changes type. Each bitmap must still decode to its own content,
        // so the change must not touch the other element's data.
        first.changType("CODE_39");
        assertEquals("12345678", decode(first.getBitmap()));
        assertEquals("87654321", decode(second.getBitmap()));

        view.duplicateSelected(); // a copy goes through the label file's form
        // The two copies follow the two originals at indexes 2 and 3. The test expects index 3 to
        // hold the copy of the element switched to CODE_39.
        BarcodeElement copy = (BarcodeElement) view.getControls().get(3);
        assertEquals("CODE_39", copy.getCurrentType());
        // Decoding the copy's bitmap shows that it draws a CODE_39 symbol, not merely that it
        // stores the type's name.
        assertEquals(BarcodeFormat.CODE_39, decodeFormat(copy.getBitmap()));
    }

    @Test
    public void copyOfAPictureIsAPicture() {
        LabelView view = newLabelView();
        BitmapElement picture = new BitmapElement(view, activity, picture());
        view.addControl(picture);
        picture.setSelect(true);

        view.duplicateSelected();

        assertEquals(2, view.getControls().size());
        LabelControl copy = view.getControls().get(1);
        assertTrue(copy instanceof BitmapElement);
        assertEquals(picture.getW(), copy.getW(), 0.5f);
        // The copy has the same width but is placed further right than the original.
        assertTrue(copy.getContentRect().left > picture.getContentRect().left);
    }

    @Test
    public void deleteThenUndoRestoresTheElement() {
        LabelView view = newLabelView();
        final List<Boolean> undoStates = new ArrayList<>();
        // Records every report of whether an undo is available, in order.
        view.setUndoLister(new LabelView.UndoListener() {
            @Override
            public void onUndoStateChanged(boolean storeIsOk) {
                undoStates.add(storeIsOk);
            }
        });
        RectangleElement rectangle = new RectangleElement(view, activity);
        view.addControl(rectangle);
        view.setCurrentControl(rectangle);

        view.deleteCurrentControl();
        assertTrue(view.getControls().isEmpty());
        view.undo();

        assertEquals(1, view.getControls().size());
        assertSame(rectangle, view.getControls().get(0));
        // The delete made an undo available (true), and the undo used it up (false).
        assertEquals(Arrays.asList(true, false), undoStates);

        view.redo(); // takes it away again, and undo brings it back once more
        assertTrue(view.getControls().isEmpty());
        view.undo();
        assertSame(rectangle, view.getControls().get(0));
        view.setCurrentControl(rectangle);
        view.deleteCurrentControl();
        view.redo(); // a new delete leaves nothing to redo
        // redo reports true, undo reports false and the new delete reports true. The final redo
        // reports nothing because the delete cleared the redo history, so five entries remain.
        assertEquals(Arrays.asList(true, false, true, false, true), undoStates);
    }

    /**
     * Builds a single-pointer event at the current uptime and feeds it straight to onTouchEvent,
     * bypassing view dispatch. Recycling returns the event to the pool.
     */
    private static void touch(LabelView view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.onTouchEvent(event);
        event.recycle();
    }

    /**
     * A press, one move by (dx, dy) and a release at the end point; with zero offsets it amounts
     * to a tap.
     */
    private static void drag(LabelView view, float x, float y, float dx, float dy) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_MOVE, x + dx, y + dy);
        touch(view, MotionEvent.ACTION_UP, x + dx, y + dy);
    }

    /** The cell under this key (row by row from 1), as the table saves it. */
    private static RectF cell(FormElement table, int key) throws Exception {
        // Reads the table's own saved form and returns the rectangle of the cell whose index
        // matches. It returns null if no cell matches, which callers would hit as a
        // NullPointerException.
        JSONArray lattice = table.save().getJSONArray("lattice");
        for (int i = 0; i < lattice.length(); i++) {
            if (lattice.getJSONObject(i).getInt("index") == key) {
                return LabelJsonUtil.parseRect(lattice.getJSONObject(i).getString("coordinate"), 1);
            }
        }
        return null;
    }

    @Test
    public void tableHandlesMoveOnlyTheirInnerRowOrColumnBoundary() throws Exception {
        LabelView view = newLabelView();
        FormElement table = new FormElement(view, activity);
        view.addControl(table);
        for (int i = 0; i < 8; i++) {
            table.addColumn(); // 3 rows, 11 columns
        }
        RectF rect = table.getContentRect();
        // A tap at the table's centre selects it, so the next touches reach its handles.
        drag(view, rect.centerX(), rect.centerY(), 0, 0); // selects it

        // The handle between the 10th and the 11th column.
        RectF tenth = cell(table, 10), eleventh = cell(table, 11);
        // Presses on the boundary at the 10th cell's right edge, at the table's vertical middle,
        // and moves 4 px to the right.
        drag(view, tenth.right, rect.centerY(), 4, 0);
        // Both cells that share the boundary follow it. With 11 columns per row, cell 32 is row 3,
        // column 10 (2 x 11 + 10), so the whole column's edge moved.
        assertEquals(tenth.right + 4, cell(table, 10).right, 0.01f);
        assertEquals(eleventh.left + 4, cell(table, 11).left, 0.01f);
        assertEquals(tenth.right + 4, cell(table, 32).right, 0.01f); // the whole column

        // A turned table (a label file may hold one): where its last row's bottom would be
        // unturned, no row handle is grabbed.
        table.setRotate(90);
        // Cell 33 (3 x 11) is the last cell, at the end of the third row.
        RectF last = cell(table, 33);
        // Drags down from where that row's bottom lies in unturned coordinates; the cell's height
        // must stay the same.
        drag(view, rect.centerX(), last.bottom, 0, 4);
        assertEquals(last.height(), cell(table, 33).height(), 0.01f);
    }

    @Test
    public void aTurnedElementIsHitWhereItIsDrawnAndLeavesTheTouchForTheNextOne() {
        LabelView view = newLabelView();
        RectangleElement turned = new RectangleElement(view, activity); // 100 x 50
        RectangleElement plain = new RectangleElement(view, activity);
        // The turned rectangle is placed at (20, 20) and the plain one at (250, 200), far enough
        // apart that their boxes do not overlap.
        view.addControl(turned, 20, 20, true);
        view.addControl(plain, 250, 200, true);
        turned.setRotate(45);
        PointF mid = turned.getMidPoint();
        // The same checks run in default mode and in multi-select mode.
        for (int mode : new int[]{LabelView.MODE_DEFAULT, LabelView.MODE_MULTI_SELECT}) {
            view.setMode(mode);
            RectF rect = plain.getContentRect();
            // Tapping the plain rectangle first makes sure that the turned one is not already the
            // current control.
            drag(view, rect.centerX(), rect.centerY(), 0, 0);
            assertSame(plain, view.getCurrentControl());
            // 50 px from the middle along the turned element's long side (clockwise on screen).
            drag(view, mid.x + 35.36f, mid.y + 35.36f, 0, 0);
            assertSame(turned, view.getCurrentControl());
        }
    }

    @Test
    public void lockStopsADrag() {
        LabelView view = newLabelView();
        RectangleElement rectangle = new RectangleElement(view, activity);
        view.addControl(rectangle);
        RectF rect = rectangle.getContentRect();
        // A point a quarter of the way in from the top-left corner, well inside the rectangle and
        // away from its edges.
        float x = rect.left + rect.width() / 4, y = rect.top + rect.height() / 4;
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
        assertSame(rectangle, view.getCurrentControl());

        view.syncMovePermission();              // lock
        // Copies the edges now, in case rect is the element's live rectangle and would move with
        // it.
        float left = rect.left, top = rect.top;
        drag(view, x, y, 40, 30);
        assertEquals(left, rectangle.getContentRect().left, 0.01f);
        assertEquals(top, rectangle.getContentRect().top, 0.01f);

        // A second call switches the lock back off.
        view.syncMovePermission();              // unlock
        drag(view, x, y, 40, 30);
        // Once unlocked, the element moves by exactly the drag offset.
        assertEquals(left + 40, rectangle.getContentRect().left, 0.01f);
        assertEquals(top + 30, rectangle.getContentRect().top, 0.01f);
    }

    @Test
    public void jsonRulesScaleByProportionDefaultMissingKeysAndSurviveABadRect() throws Exception {
        LabelView view = newLabelView();
        // Holds three rectangle entries: a complete one, an empty one and one with a bad rect. The
        // proportion is stored as the string "5".
        JSONObject root = new JSONObject("{\"proportion\": \"5\", \"rectangleControls\": ["
                + "{\"H\": 40, \"W\": 100, \"contentRect\": \"RectF(10, 20, 110, 60)\", \"linkWidth\": 6},"
                + "{},"
                + "{\"W\": 50, \"contentRect\": \"RectF(1, 2, oops, 4)\"}]}");

        // Saved at proportion 5, loaded at 2.5: every saved length is halved.
        List<LabelControl> controls = LabelJsonUtil.parseControls(view, root, activity, 2.5f);
        assertEquals(3, controls.size());
        LabelControl scaled = controls.get(0);
        // The ratio is 2.5 / 5 = 0.5, so W goes from 100 to 50, H from 40 to 20, and the rect (10,
        // 20, 110, 60) becomes (5, 10, 55, 30).
        assertEquals(50, scaled.getW(), 0.001f);
        assertEquals(20, scaled.getH(), 0.001f);
        assertRect(new RectF(5, 10, 55, 30), scaled.getContentRect());

        // Missing keys: size 10 x 10 (not scaled), rects built from that size.
        LabelControl bare = controls.get(1);
        assertEquals(10, bare.getW(), 0.001f);
        assertEquals(10, bare.getH(), 0.001f);
        assertRect(new RectF(0, 0, 10, 10), bare.getContentRect());

        // A malformed rect is read as far as it goes, the load goes on.
        assertEquals(25, controls.get(2).getW(), 0.001f);
        assertRect(new RectF(0.5f, 1, 0, 0), controls.get(2).getContentRect());

        // Without a proportion no element is read.
        root.remove("proportion");
        // The result is an empty list rather than an exception.
        assertTrue(LabelJsonUtil.parseControls(view, root, activity, 2.5f).isEmpty());
    }
}

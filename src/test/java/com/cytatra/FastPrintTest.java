/*
 * Tests the fast print screen, which holds six label slots. Labels are made by building the editor
 * and saving one text element, and the screen under test is built fresh by open. Slots are read
 * from the activity's private labels field. The first test fills slots through the template
 * picker, then checks the saved comma-separated slot list and the reloaded contents. The second
 * test checks that the copy count and print type persist through AppSettings. The third sends the
 * previewed slot to a host-side Bluetooth socket and checks the commands that were written.
 */
package com.cytatra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cytatra.Activity.FastPrintLabelActivity;
import com.cytatra.Activity.PrintfBlueListActivity;
import com.cytatra.Activity.PrintfEditActivity;
import com.cytatra.Activity.TemplateActivity;
import com.cytatra.Adapter.TemplateAdapter;
import com.cytatra.Utils.AppConfig;
import com.cytatra.Utils.DataCache;
import com.cytatra.View.LabelView.LabelView;
import com.cytatra.element.TextControl;
import com.cytatra.model.LabelItem;
import com.cytatra.model.TemplateItem;
import com.cytatra.service.AppSettings;
import com.cytatra.service.CloudManager;
import com.cytatra.service.PrintManager;

import org.apache.commons.io.FileUtils;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** Fast print: six slots filled from templates, kept, previewed and printed. */
@RunWith(RobolectricTestRunner.class)
public class FastPrintTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        DataCache.getInstance().clear(); // a new process starts with no pick
        HomeTest.settle(); // start-up tasks (folders)
    }

    @Test
    public void slotsFilledFromTemplatesComeBackWithTheSameContent() throws Exception {
        // A saved template (known by its file) and a downloaded cloud template (known by its name).
        String apple = saveLabel("Apple", AppConfig.templateDir + CloudManager.FOLDERS[0] + "/");
        // This label is saved into tempDir only to get its JSON text. That text is then stored in
        // AppSettings under the cloud URL key, so the cloud template has real label content.
        String pear = FileUtils.readFileToString(new File(saveLabel("Pear", AppConfig.tempDir)), "utf8");
        AppSettings.put(AppConfig.TEMPLATE_URL + "pear.txt", pear, app);
        final List<TemplateItem> items = new ArrayList<>();
        // The list for the apple file's folder arrives through the callback, so it is awaited
        // before use. It always comes before the hand-built cloud items added below.
        CloudManager.getInstance(app).loadTemplateList(new File(apple).getParent(),
                new CloudManager.TemplateListCallback() {
                    @Override
                    public void onLoaded(List<TemplateItem> list) {
                        items.addAll(list);
                    }
                }, new ArrayList<String>());
        HomeTest.settleUntil(() -> !items.isEmpty());
        TemplateItem cloud = new TemplateItem();
        cloud.setUrl(AppConfig.TEMPLATE_URL + "pear.txt");
        cloud.setName("Pear");
        items.add(cloud);
        // Plum gets stored content and a URL but no name.
        AppSettings.put(AppConfig.TEMPLATE_URL + "plum.txt", pear, app);
        TemplateItem plum = new TemplateItem();
        plum.setUrl(AppConfig.TEMPLATE_URL + "plum.txt");
        items.add(plum);

        FastPrintLabelActivity fast = open();
        tapSlot(fast, 0); // an empty slot opens the template screen for up to six
        Intent pick = shadowOf(fast).getNextStartedActivity();
        assertEquals(TemplateActivity.class.getName(), pick.getComponent().getClassName());
        // The default of 1 makes this assertion fail if the extra is missing, since 6 is expected.
        assertEquals(6, pick.getIntExtra("number", 1));
        // The picker is built from the started intent so that it sees the six-slot limit.
        // selectTemplate is called directly for the first three items.
        TemplateActivity picker = Robolectric.buildActivity(TemplateActivity.class, pick).setup().get();
        TemplateAdapter adapter = new TemplateAdapter(picker, items);
        picker.selectTemplate(items, 0, new ImageView(picker), adapter);
        picker.selectTemplate(items, 1, new ImageView(picker), adapter);
        picker.selectTemplate(items, 2, new ImageView(picker), adapter);
        // Confirming fills the slots in selection order and finishes the picker.
        picker.findViewById(R.id.tv_template_determine).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(picker.isFinishing());
        assertTrue(slots(fast).get(0).isFilled());
        assertTrue(slots(fast).get(1).isFilled());

        tapSlot(fast, 0); // the preview keeps the label's width:height
        ViewGroup.LayoutParams preview = fast.findViewById(R.id.iv_label_view_back_bitmap).getLayoutParams();
        // Width over height of the first item must match the preview's layout ratio within 0.05,
        // which allows for sizes rounded to whole pixels.
        assertEquals(items.get(0).getWidth() / (float) items.get(0).getHeight(), preview.width / (float) preview.height, 0.05f);
        // Slot 2 holds the third selected item. Deleting it empties the slot, so it is saved as an
        // empty entry.
        tapSlot(fast, 2);
        fast.findViewById(R.id.tv_template_delete).performClick(); // an emptied slot is saved empty

        // Back with unsaved changes asks first; "save" keeps the slots.
        fast.findViewById(R.id.tv_back).performClick();
        assertFalse(fast.isFinishing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(fast.isFinishing());
        // The saved list has six entries. A local template appears as its absolute path, a cloud
        // template as the file name after TEMPLATE_URL, and an empty slot as empty text. Here the
        // deleted slot 2 and the three unused slots give the four trailing empty entries.
        assertEquals(new File(apple).getAbsolutePath() + ",pear.txt,,,,", AppSettings.getSavedLabels(app));

        // A new instance reads the list back. The local slot reloads the file's text, the cloud
        // slot reloads the stored AppSettings value, and empty slots have no key.
        List<LabelItem> again = slots(open());
        assertEquals(FileUtils.readFileToString(new File(apple), "utf8"), again.get(0).getTemplate().getContent());
        assertEquals(pear, again.get(1).getTemplate().getContent());
        for (int i = 2; i < 6; i++) {
            assertFalse(again.get(i).isFilled());
            assertNull(again.get(i).getTemplate().getKey());
        }
    }

    @Test
    public void printTypeAndCopiesComeBack() {
        FastPrintLabelActivity fast = open();
        fast.findViewById(R.id.tv_fast_printf_number).performClick();
        AlertDialog copies = (AlertDialog) ShadowDialog.getLatestDialog();
        // Non-numeric copies are refused with the abnormal_data toast. The second attempt below
        // enters 3, which is accepted.
        PrinterTest.findEditText(copies.getWindow().getDecorView()).setText("three"); // a text field
        copies.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(app.getString(R.string.abnormal_data), ShadowToast.getTextOfLatestToast());
        fast.findViewById(R.id.tv_fast_printf_number).performClick();
        copies = (AlertDialog) ShadowDialog.getLatestDialog();
        PrinterTest.findEditText(copies.getWindow().getDecorView()).setText("3");
        copies.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        fast.findViewById(R.id.tv_fast_printf_type).performClick();
        AlertDialog type = (AlertDialog) ShadowDialog.getLatestDialog();
        // Position 1 of the type list is the type later read back as PrintManager.TYPE_SERIALIZE.
        type.getListView().performItemClick(null, 1, 1); // serial
        ShadowLooper.idleMainLooper();
        fast.findViewById(R.id.btn_fast_save).performClick();
        fast.finish();

        // The second instance must show the stored type and copies in both text views, for example
        // the print_number_colon string, then 3, then the zhang string.
        FastPrintLabelActivity again = open();
        assertEquals(PrintManager.TYPE_SERIALIZE, AppSettings.getPrintType(app));
        assertEquals(app.getString(R.string.printf_type) + app.getString(R.string.serialize_printf),
                ((TextView) again.findViewById(R.id.tv_fast_printf_type)).getText().toString());
        assertEquals(app.getString(R.string.print_number_colon) + 3 + app.getString(R.string.zhang),
                ((TextView) again.findViewById(R.id.tv_fast_printf_number)).getText().toString());
    }

    @Test
    public void printingThePreviewedSlotPrintsThatLabel() throws Exception {
        String apple = saveLabel("Apple", AppConfig.templateDir + CloudManager.FOLDERS[0] + "/");
        // The leading comma leaves slot 0 empty, so the apple label is in slot 1. Two copies and
        // ordinary type are stored before the screen opens.
        AppSettings.saveLabels(app, "," + apple); // slot 1
        AppSettings.savePrintNumber(app, 2);
        AppSettings.savePrintType(app, PrintManager.TYPE_ORDINARY);
        final ByteArrayOutputStream written = hostPrinter();

        FastPrintLabelActivity fast = open();
        tapSlot(fast, 1);
        final LabelView preview = fast.findViewById(R.id.fast_label_view);
        // The preview loads asynchronously; one control means the saved text element has arrived.
        HomeTest.settleUntil(() -> preview.getControls().size() == 1);
        assertEquals("Apple", preview.getName());

        // Not connected yet: nothing is sent and the Bluetooth screen opens.
        fast.findViewById(R.id.btn_fast_printf).performClick();
        HomeTest.settle();
        assertEquals(0, written.size());
        assertEquals(PrintfBlueListActivity.class.getName(),
                shadowOf(fast).getNextStartedActivity().getComponent().getClassName());

        // Connects the print manager to the same device that hostPrinter prepared. The connection
        // completes off the main thread, so it is awaited.
        PrintManager.getInstance(app).connect(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55"));
        HomeTest.settleUntil(() -> PrintManager.getInstance(app).isConnected());
        fast.findViewById(R.id.btn_fast_printf).performClick();
        HomeTest.settleUntil(() -> written.toString().contains("PRINT"));
        // ISO-8859-1 maps each byte to one char, so any byte value survives the conversion to
        // text.
        String sent = new String(written.toByteArray(), StandardCharsets.ISO_8859_1);
        JSONObject label = new JSONObject(FileUtils.readFileToString(new File(apple), "utf8"));
        // The stream must begin with SIZE in whole millimetres, rounded from the file's width and
        // height. For example, 40.4 by 29.6 gives "SIZE 40 mm,30 mm".
        assertTrue(sent, sent.startsWith("SIZE " + Math.round(label.getDouble("width")) + " mm,"
                + Math.round(label.getDouble("height")) + " mm\r\n"));
        // Splitting on "PRINT " yields one more piece than there are occurrences, so this proves
        // exactly one print command was sent. The next check shows it carries the 2 stored copies.
        assertEquals(1, sent.split("PRINT ").length - 1);
        assertTrue(sent.endsWith("PRINT 2\r\n"));
    }

    // ---------------------------------------------------------------------------------------------

    private FastPrintLabelActivity open() {
        // Built without an intent, as the home screen starts it; the settle lets the slot loading
        // finish.
        FastPrintLabelActivity fast = Robolectric.buildActivity(FastPrintLabelActivity.class).setup().get();
        HomeTest.settle();
        return fast;
    }

    private static List<LabelItem> slots(FastPrintLabelActivity fast) {
        // Returns the activity's own labels list read by reflection, not a copy, so it shows later
        // changes to the slots.
        return ReflectionHelpers.getField(fast, "labels");
    }

    private static void tapSlot(FastPrintLabelActivity fast, int position) {
        RecyclerView grid = fast.findViewById(R.id.rv_fast_select);
        // findViewHolderForAdapterPosition returns null for a position that has not been laid out,
        // which would fail here with a NullPointerException.
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** A label with one text, saved by the editor into the folder; returns its file. */
    private static String saveLabel(String name, String folder) {
        // A fresh editor without an intent starts with an empty label. saveLabel then writes into
        // the folder asynchronously, and the path is set when it is done.
        PrintfEditActivity editor = Robolectric.buildActivity(PrintfEditActivity.class).setup().get();
        HomeTest.settle();
        final LabelView labelView = editor.getLabelView();
        labelView.setName(name);
        // The text is the name in upper case, for example APPLE for Apple.
        labelView.addControl(new TextControl(labelView, editor, name.toUpperCase()));
        labelView.saveLabel(folder);
        HomeTest.settleUntil(() -> labelView.getPath() != null);
        return labelView.getPath();
    }

    /** The host plays the printer: Robolectric's RFCOMM socket, whose bytes the test reads. */
    private ByteArrayOutputStream hostPrinter() throws Exception {
        // Permissions are granted, the default adapter is enabled and the device is given a name
        // before any connection is attempted.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.ACCESS_FINE_LOCATION);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice printer = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(printer).setName("LabelPrinter");
        // PrinterTest.capture returns the stream that receives every byte the app writes to this
        // device.
        return PrinterTest.capture(printer);
    }
}

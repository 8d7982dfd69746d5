/*
 * Drives Bluetooth printing end to end under Robolectric. setUp grants the Bluetooth and location
 * permissions, enables the shadow adapter, creates a printer device and captures every byte
 * written to its RFCOMM socket. Tests go through the device list screen, the home screen's print
 * button or LabelView print calls. They then wait with settle on the app's executor, which is
 * swapped for a counting one so the wait can tell when work is done. Label.parse splits the
 * captured bytes into TSPL labels, whose count, size and dots are checked along with the stored
 * connection settings and paper counters.
 */
package com.cytatra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cytatra.Activity.MainActivity;
import com.cytatra.Activity.PrintfBlueListActivity;
import com.cytatra.View.LabelView.LabelView;
import com.cytatra.element.TextControl;
import com.cytatra.serialize.NumberSerialize;
import com.cytatra.service.AppSettings;
import com.cytatra.service.PrintManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PipedOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The host plays the Bluetooth label printer: Robolectric's adapter, devices and RFCOMM socket. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PrinterTest {

    private Application app;
    private BluetoothAdapter adapter;
    private BluetoothDevice printer;
    private ByteArrayOutputStream written;
    /**
     * Installed as MyApplication's executor in setUp; settle polls its pending count.
     */
    private final TemplatesCloudTest.CountingExecutor executor = new TemplatesCloudTest.CountingExecutor();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ((MyApplication) app).executor = executor;
        // Grants the Bluetooth and location permissions up front, so the app's permission checks
        // pass without any prompts.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        printer = device("00:11:22:33:44:55", "LabelPrinter");
        // Every test starts with an empty buffer wired to the printer's socket.
        written = capture(printer);
    }

    /** The host plays the printer: Robolectric hands out one socket for every device; its bytes go to the stream. */
    static ByteArrayOutputStream capture(BluetoothDevice printer) throws IOException {
        final ByteArrayOutputStream written = new ByteArrayOutputStream();
        // Uses the same UUID as the app. Since the shadow returns this socket again for the
        // device, setting its stream here catches the app's later writes.
        BluetoothSocket socket = printer.createRfcommSocketToServiceRecord(PrintManager.SPP_UUID);
        // Every write and flush is overridden, so the pipe is never connected. Bytes go straight
        // into the buffer, and flush does nothing.
        shadowOf(socket).setOutputStream(new PipedOutputStream() {
            @Override
            public void write(int b) {
                written.write(b);
            }

            @Override
            public void write(byte[] b, int off, int len) {
                written.write(b, off, len);
            }

            @Override
            public void flush() {
            }
        });
        return written;
    }

    @Test
    public void pairedDeviceIsListedAndFoundDeviceAddedOnce() {
        // The printer is bonded before the screen opens, so it appears in the paired list.
        shadowOf(adapter).setBondedDevices(Collections.singleton(printer));
        PrintfBlueListActivity screen = Robolectric.buildActivity(PrintfBlueListActivity.class).setup().get();
        assertEquals(1, ((ListView) screen.findViewById(R.id.lv_already_blue_list)).getAdapter().getCount());

        Intent found = new Intent(BluetoothDevice.ACTION_FOUND)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device("66:77:88:99:AA:BB", "Other"));
        // The same found device is broadcast twice; the found list must hold it only once.
        app.sendBroadcast(found);
        app.sendBroadcast(found);
        // Idling the looper delivers both broadcasts to the screen's receiver.
        ShadowLooper.idleMainLooper();
        assertEquals(1, ((ListView) screen.findViewById(R.id.lv_blue_list)).getAdapter().getCount());
    }

    @Test
    public void connectingStoresNameAndAddressAndTellsListeners() {
        PrintfBlueListActivity screen = Robolectric.buildActivity(PrintfBlueListActivity.class).setup().get();
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, printer));
        ShadowLooper.idleMainLooper();
        ListView found = screen.findViewById(R.id.lv_blue_list);
        // Clicks the first row, the printer just found; no row view is needed.
        found.performItemClick(null, 0, 0);
        // The connection completes in the background, so the test waits for the executor and the
        // looper.
        settle();

        assertTrue(PrintManager.getInstance(app).isConnected());
        assertEquals("LabelPrinter", AppSettings.getBluetoothName(app));
        assertEquals("00:11:22:33:44:55", AppSettings.getBluetoothAddress(app));
        assertEquals(app.getString(R.string.name_colon) + "LabelPrinter",
                ((TextView) screen.findViewById(R.id.tv_blue_list_name)).getText().toString());
    }

    @Test
    public void printingATextLabelWritesOneLabelOfItsSizeWithTheText() {
        connect();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        LabelView labelView = shownLabel(home);
        TextControl text = new TextControl(labelView, home, "HELLO");
        labelView.addControl(text);

        home.findViewById(R.id.iv_main_print_label).performClick();
        android.support.v7.app.AlertDialog copies = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        // Enters one copy in the dialog's input field and confirms.
        findEditText(copies.getWindow().getDecorView()).setText("1");
        copies.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();

        List<Label> labels = Label.parse(written.toByteArray());
        assertEquals(1, labels.size());
        Label label = labels.get(0);
        // A 40 x 30 mm label at 8 dots per mm gives 320 x 240 dots.
        assertEquals("40 mm,30 mm", label.size);
        assertEquals(40 * 8, label.width);
        assertEquals(30 * 8, label.height);
        // Dark dots inside the text's box, none in the empty bottom-right corner.
        float scale = label.width / (float) labelView.getWidth();
        RectF box = text.getContentRect();
        assertTrue(label.darkDots((int) (box.left * scale), (int) (box.top * scale),
                (int) (box.right * scale), (int) (box.bottom * scale)) > 0);
        // The bottom-right quarter holds no element, so it must print blank.
        assertEquals(0, label.darkDots(label.width * 3 / 4, label.height * 3 / 4, label.width, label.height));
    }

    @Test
    public void serialPrintingOfThreeCopiesWritesThreeDifferentLabels() {
        connect();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        LabelView labelView = shownLabel(home);
        TextControl text = new TextControl(labelView, home, "100");
        NumberSerialize serial = new NumberSerialize();
        // Starts at 100, steps by 1 and generates three values, one for each copy.
        serial.setBase("100");
        serial.setStep(1);
        serial.setCount(3);
        serial.generate();
        text.setSerializeBase(serial);
        labelView.addControl(text);

        labelView.printWithActivity(3);
        settle();

        List<Label> labels = Label.parse(written.toByteArray());
        assertEquals(3, labels.size());
        // Each pair of labels differs, so every copy was drawn with its own serial value.
        assertFalse(Arrays.equals(labels.get(0).dots, labels.get(1).dots));
        assertFalse(Arrays.equals(labels.get(1).dots, labels.get(2).dots));
        assertFalse(Arrays.equals(labels.get(0).dots, labels.get(2).dots));
        assertEquals("100", text.getText()); // serial values put back after printing
    }

    @Test
    public void printingWhileNotConnectedSendsNothingAndOpensTheBluetoothScreen() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        shownLabel(home).addControl(new TextControl(shownLabel(home), home, "X"));
        shadowOf(home).getNextStartedActivity(); // whatever the home screen started itself

        home.findViewById(R.id.iv_main_print_label).performClick();
        settle();

        // Not a single byte reached the socket.
        assertEquals(0, written.size());
        Intent next = shadowOf(home).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(PrintfBlueListActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void paperCountersGrowByTheCopiesPrinted() {
        // Sets the paper total to 100 so the surplus can be checked after printing.
        AppSettings.setPaperTotal(app, 100);
        connect();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        LabelView labelView = shownLabel(home);
        labelView.addControl(new TextControl(labelView, home, "X"));

        labelView.printDirect(4);
        settle();

        // The stream holds a single label bitmap even though four copies were asked for.
        assertEquals(1, Label.parse(written.toByteArray()).size());
        // The already-printed count rises by the four copies, and the surplus falls from 100 to
        // 96.
        assertEquals(4, AppSettings.getPaperAlready(app));
        assertEquals(96, AppSettings.getPaperSurplus(app));
    }

    // ---------------------------------------------------------------------------------------------

    private BluetoothDevice device(String address, String name) {
        // Asks the adapter for a device with this address, then names it through its shadow.
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        // BluetoothClass is built through reflection with the IMAGING major class OR'd with 0x80,
        // since the app's device handling may look at the class.
        shadowOf(device).setBluetoothClass(ReflectionHelpers.callConstructor(BluetoothClass.class,
                ReflectionHelpers.ClassParameter.from(int.class, BluetoothClass.Device.Major.IMAGING | 0x80)));
        return device;
    }

    private void connect() {
        // Connects straight through PrintManager without the list screen. The assertion fails
        // early if the shadow socket did not connect.
        PrintManager.getInstance(app).connect(printer);
        settle();
        assertTrue(PrintManager.getInstance(app).isConnected());
    }

    /** The home screen's label view, shown and laid out at the label's 40 x 30 mm. */
    private LabelView shownLabel(MainActivity home) {
        LabelView labelView = home.findViewById(R.id.label_view);
        // Acts only if the view is hidden: it makes the view visible, refreshes its label size and
        // idles so the layout runs.
        if (labelView.getVisibility() != View.VISIBLE) {
            labelView.setVisibility(View.VISIBLE);
            labelView.refreshLabelSize();
            ShadowLooper.idleMainLooper();
        }
        return labelView;
    }

    /** Waits until MyApplication's executor has run all it was given, running what it posts meanwhile. */
    private void settle() {
        // Three rounds, because work finished on the looper can queue more executor work, and that
        // work can in turn post back to the looper.
        for (int round = 0; round < 3; round++) {
            ShadowLooper.idleMainLooper();
            // Yields until the counting executor reports that no task is pending.
            while (executor.pending.get() > 0) {
                Thread.yield();
            }
            ShadowLooper.idleMainLooper();
        }
    }


    /**
     * A depth-first search that returns the first EditText in child order, or null if there is
     * none.
     */
    static EditText findEditText(View view) {
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                EditText found = findEditText(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** One TSPL label decoded from the written bytes. */
    private static class Label {
        /**
         * The text after "SIZE " up to the line end, such as "40 mm,30 mm".
         */
        String size;
        int width;
        int height;
        /**
         * The packed bitmap: height rows of width / 8 bytes each.
         */
        byte[] dots;

        static List<Label> parse(byte[] bytes) {
            // ISO-8859-1 maps every byte to exactly one char, so string indexes equal byte offsets
            // and the binary bitmap data can be searched as text.
            String text = new String(bytes, StandardCharsets.ISO_8859_1);
            List<Label> labels = new ArrayList<>();
            int at = 0;
            while ((at = text.indexOf("SIZE ", at)) >= 0) {
                Label label = new Label();
                label.size = text.substring(at + 5, text.indexOf("\r\n", at));
                int bitmap = text.indexOf("BITMAP ", at);
                // A 53-char window after "BITMAP " is split on commas into x, y, width in bytes,
                // height and mode.
                String[] fields = text.substring(bitmap + 7, bitmap + 60).split(",");
                int widthBytes = Integer.parseInt(fields[2]);
                label.width = widthBytes * 8;
                label.height = Integer.parseInt(fields[3]);
                // Adds 5 for the five commas, so start points at the first data byte. For "BITMAP
                // 0,0,40,240,0," the fields add up to 1+1+2+3+1 = 8, and start = bitmap + 7 + 8 +
                // 5 = bitmap + 20.
                int start = bitmap + 7 + fields[0].length() + fields[1].length() + fields[2].length()
                        + fields[3].length() + fields[4].length() + 5;
                label.dots = Arrays.copyOfRange(bytes, start, start + widthBytes * label.height);
                at = start + label.dots.length;
                // The data must be followed directly by "\r\nPRINT ", which confirms that the
                // computed length was right.
                assertTrue(text.startsWith("\r\nPRINT ", at));
                labels.add(label);
            }
            return labels;
        }

        /** Dark dots (bit 0 in TSPL) in [x0,x1) x [y0,y1). */
        int darkDots(int x0, int y0, int x1, int y1) {
            int count = 0;
            for (int y = Math.max(0, y0); y < Math.min(height, y1); y++) {
                for (int x = Math.max(0, x0); x < Math.min(width, x1); x++) {
                    // Row y starts at byte y x width / 8. Within a byte, the most significant bit
                    // is the leftmost dot, so for x = 10 the bit is in byte 1 with mask 0x80 >> 2
                    // = 0x20.
                    if ((dots[y * width / 8 + x / 8] & (0x80 >> (x % 8))) == 0) count++;
                }
            }
            return count;
        }
    }
}

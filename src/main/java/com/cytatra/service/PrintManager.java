/*
 * Turns a drawn label into printer bytes and sends them over one shared Bluetooth RFCOMM socket.
 * Public calls check the connection and build the bytes on the caller's thread. They then hand the
 * write to the application executor. commandsFor scales the captured picture to dots, and tscLabel
 * or escLabel wraps it in commands. Every use of the socket goes through ioLock: connect, write
 * and the write-and-read of sendQuery each hold it, so bytes from two jobs never interleave.
 * Connection changes reach the UI through notifyStatus and notifyDisconnected, which post to the
 * main thread. A failed write closes the socket and reports the printer as gone.
 */
package com.cytatra.service;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.Log;
import android.view.View;

import com.cytatra.Activity.PrintfBlueListActivity;
import com.cytatra.MyApplication;
import com.cytatra.R;
import com.cytatra.Utils.AppConfig;
import com.cytatra.Utils.AppUtils;
import com.cytatra.View.LabelView.LabelView;
import com.cytatra.bean.PrintRecord;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The label printer over Bluetooth (SPP). Connects off the UI thread, tells its listeners on the
 * UI thread, and prints a LabelView as a bitmap in the command set the printer-model setting picks:
 * TSC (TSPL) or ESC (ESC/POS raster). All I/O runs on MyApplication's executor, one job at a time.
 */
public class PrintManager {

    /** Print types of fast print: n copies of the same label, or one label per copy with serial values stepped. */
    public static final int TYPE_ORDINARY = 0;
    public static final int TYPE_SERIALIZE = 1;

    /** Serial Port Profile: the printer's RFCOMM service. */
    public static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    // AppSettings.getPrinterModel
    public static final int MODEL_TSC = 1;
    /**
     * These are compared with AppSettings.getPrinterModel in commandsFor; any value other than
     * MODEL_ESC, MODEL_TSC included, produces TSPL.
     */
    public static final int MODEL_ESC = 2;
    /** 203 dpi heads: 8 dots per millimetre. */
    private static final int DOTS_PER_MM = 8;
    /** ESC head widths by AppConfig.printMode: 0 = P58, 5 = P80. */
    private static final int P58_DOTS = 384;
    private static final int P80_DOTS = 576;
    /**
     * Compared with AppConfig.printMode in escLabel; every other mode uses the 384-dot P58 head.
     */
    public static final int P80_MODE = 5;
    /**
     * The longest wait in readReply for the first byte of an answer; later bytes are only gathered
     * while they keep arriving.
     */
    private static final long REPLY_TIMEOUT_MS = 3000;
    /**
     * GBK encodes every command, Chinese printer names included, and decodes the text replies in
     * sendQuery.
     */
    private static final Charset CHARSET = Charset.forName("GBK");

    // ---------------------------------------------------------------------------------------------
    // Every command this class sends to the printer.
    // TSC (TSPL): one label is SIZE, GAP, DENSITY, DIRECTION, CLS, BITMAP, PRINT.
    private static final String TSC_SIZE = "SIZE %s mm,%s mm\r\n";
    private static final String TSC_GAP = "GAP 2 mm,0 mm\r\n";
    private static final String TSC_DENSITY = "DENSITY %d\r\n";
    private static final String TSC_DIRECTION = "DIRECTION %d,%d\r\n";   // direction 0/1, mirror 0/1
    private static final String TSC_CLS = "CLS\r\n";
    private static final String TSC_BITMAP = "BITMAP 0,0,%d,%d,0,";      // width in bytes, height in dots, mode OVERWRITE; dots follow
    /**
     * The leading CRLF ends the raw dot data, and the printer prints the label copies times from
     * this one command.
     */
    private static final String TSC_PRINT = "\r\nPRINT %d\r\n";
    /**
     * The name goes inside the quotes as given, only trimmed by setBluetoothName.
     */
    private static final String TSC_BLUETOOTH_NAME = "BLUETOOTH NAME \"%s\"\r\n";
    // Queries of the settings' debug rows: paper status (one status byte), serial number, model, battery.
    private static final byte[] TSC_PAPER_STATUS = {0x1B, '!', '?'};
    private static final String TSC_SERIAL_NUMBER = "OUT GETSETTING$(\"SYSTEM\",\"INFORMATION\",\"SERIAL\")\r\n";
    private static final String TSC_MODEL = "~!T\r\n";
    private static final String TSC_BATTERY = "OUT GETSETTING$(\"SYSTEM\",\"INFORMATION\",\"BATTERY\")\r\n";
    // ESC/POS: initialise, raster bit image GS v 0 (normal size), feed to the next label.
    private static final byte[] ESC_INIT = {0x1B, 0x40};
    private static final byte[] ESC_RASTER = {0x1D, 0x76, 0x30, 0x00};  // then xL xH yL yH and the dots
    private static final byte[] ESC_FEED_LABEL = {0x1D, 0x0C};
    // ---------------------------------------------------------------------------------------------

    public interface StatusListener {
        /**
         * Called on the main thread with the printer's name and address, or with the localised
         * R.string.no text for both when the printer is gone.
         */
        void onStatusChanged(String btName, String btAddress);
    }

    public interface DisconnectListener {
        /**
         * Called on the main thread after a disconnect or a failed write, following the status
         * listeners' update.
         */
        void onDisconnect();
    }

    private static PrintManager instance;

    /** One printer connection per application (a new application, e.g. a test's, gets its own). */
    public static synchronized PrintManager getInstance(Context context) {
        // Comparing against the application context keeps the singleton from holding an activity;
        // a different application object replaces the old instance together with its socket state
        // and listeners.
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new PrintManager(app);
        }
        return instance;
    }

    private final Context context;
    /**
     * Copy-on-write lets notifyStatus iterate on the main thread while listeners are added or
     * removed from any thread, including from inside onStatusChanged.
     */
    private final List<StatusListener> statusListeners = new CopyOnWriteArrayList<>();
    private DisconnectListener disconnectListener;
    /**
     * One record is reused for every print; countPrinted overwrites it, so getPrintRecord gives
     * the latest print.
     */
    private final PrintRecord printRecord = new PrintRecord();
    /**
     * Guards the socket and its streams: connect, write and a query's write-and-read each hold it,
     * so one finishes before the next starts.
     */
    private final Object ioLock = new Object();

    private BluetoothAdapter bluetoothAdapter;
    /**
     * These are volatile because the executor sets them while the main thread reads them in
     * isConnected, disconnect and the checks before each job.
     */
    private volatile BluetoothSocket socket;
    private volatile OutputStream outputStream;
    private volatile InputStream inputStream;
    private volatile boolean connected;
    /**
     * True from the call to connect until its executor job succeeds or fails; a second connect in
     * that time is ignored.
     */
    private volatile boolean connecting;
    /**
     * Set on the executor after a successful connect or rename; read by init, printTest and
     * countPrinted.
     */
    private String printerName;
    private String printerAddress;

    private PrintManager(Context context) {
        this.context = context;
    }

    /**
     * Set-up at the home screen: finds the Bluetooth adapter and, when a printer is still
     * connected (the home screen was made again), tells the listeners its name.
     */
    public void init() {
        // May be null on a device without Bluetooth; connect asks again before using it.
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (connected) {
            notifyStatus(printerName, printerAddress);
        }
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isConnecting() {
        return connecting;
    }

    public void addStatusListener(StatusListener listener) {
        // A listener already registered is not added twice, so it hears each status once.
        if (listener != null && !statusListeners.contains(listener)) statusListeners.add(listener);
    }

    public void removeStatusListener(StatusListener listener) {
        statusListeners.remove(listener);
    }

    public void setOnDisconnectListener(DisconnectListener listener) {
        this.disconnectListener = listener;
    }

    public PrintRecord getPrintRecord() {
        return printRecord;
    }

    /**
     * Connects to the device off the UI thread. On success the name and address are stored in
     * AppSettings and the status listeners are told; a printer connected before is let go first.
     */
    public void connect(final BluetoothDevice device) {
        // A null device, or a connect already pending, returns at once with no toast.
        if (device == null || connecting) return;
        connecting = true;
        MyApplication.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // Holding ioLock waits for any write or query in progress before the socket is
                // replaced.
                synchronized (ioLock) {
                    // The old connection is closed before the attempt, so after a failure no
                    // printer is connected.
                    closeSocket();
                    BluetoothSocket newSocket = null;
                    try {
                        if (bluetoothAdapter == null) bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                        // A running search slows the connection down.
                        if (bluetoothAdapter != null) bluetoothAdapter.cancelDiscovery();
                        newSocket = device.createRfcommSocketToServiceRecord(SPP_UUID);
                        // This blocks until the link is up or fails, which is why it runs on the
                        // executor.
                        newSocket.connect();
                        socket = newSocket;
                        outputStream = newSocket.getOutputStream();
                        inputStream = newSocket.getInputStream();
                        // A device without a name is shown and stored by its address.
                        printerName = device.getName() == null ? device.getAddress() : device.getName();
                        printerAddress = device.getAddress();
                        AppSettings.setBluetoothName(context, printerName);
                        AppSettings.setBluetoothAddress(context, printerAddress);
                        // connected is set only once the streams are in place, so a caller that
                        // sees it true can write.
                        connected = true;
                        connecting = false;
                        AppUtils.showToast(context, context.getString(R.string.printer_connected));
                        notifyStatus(printerName, printerAddress);
                    } catch (IOException | SecurityException e) {
                        // A SecurityException covers a missing Bluetooth permission; both kinds of
                        // failure end the same way.
                        Log.e("PrintManager", "connect failed", e);
                        // The socket from this attempt is not kept; the fields were already
                        // cleared by closeSocket.
                        if (newSocket != null) {
                            try {
                                newSocket.close();
                            } catch (IOException ignored) {
                            }
                        }
                        connecting = false;
                        AppUtils.showToast(context, context.getString(R.string.printer_connect_failed));
                    }
                }
            }
        });
    }

    /**
     * Lets the printer go and tells the status listeners (no printer) and the disconnect listener.
     * Without a printer there is nothing to let go.
     */
    public void disconnect() {
        // Returns silently when there is neither the flag nor a socket, so a repeated call gives
        // no second toast or notice.
        if (!connected && socket == null) return;
        closeSocket();
        AppUtils.showToast(context, context.getString(R.string.printer_disconnected));
        notifyDisconnected();
    }

    /**
     * Renames the connected printer's Bluetooth name with a printer command, then stores and shows
     * the new name.
     */
    public void setBluetoothName(final String name) {
        // Blank names are ignored; when not connected only a toast appears, since no activity is
        // given.
        if (!checkConnected(null) || name == null || name.trim().isEmpty()) return;
        final String newName = name.trim();
        // The command is built on the caller's thread; only the write runs on the executor.
        final byte[] command = text(String.format(Locale.US, TSC_BLUETOOTH_NAME, newName));
        MyApplication.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // A failed write has already reported the printer as gone, so nothing is stored
                // then; the stored name changes only after the printer took the command.
                if (write(command)) {
                    printerName = newName;
                    AppSettings.setBluetoothName(context, newName);
                    AppUtils.showToast(context, context.getString(R.string.printer_renamed));
                    notifyStatus(printerName, printerAddress);
                }
            }
        });
    }

    /**
     * Prints the label from the home screen or the editor: not connected, it opens the Bluetooth
     * screen; otherwise it asks the number of copies and prints one label per copy.
     */
    public void print(final LabelView labelView, View rootView, final Activity activity) {
        if (!checkConnected(activity)) return;
        InputDialog dialog = InputDialog.getInstance(activity);
        dialog.reset();
        dialog.setInputTypeNumber();
        dialog.show(activity.getString(R.string.print_number), activity.getString(R.string.please_input_print_number),
                activity.getString(R.string.print_number), rootView);
        dialog.setInputCallback(new InputDialog.InputCallback() {
            @Override
            public void onInput(String input) {
                // Text that is not an integer counts as 0, and 0 or less shows the data error and
                // prints nothing. For example, "3" prints three, while "abc" or "-1" prints none.
                int copies;
                try {
                    copies = Integer.parseInt(input.trim());
                } catch (Exception e) {
                    copies = 0;
                }
                if (copies <= 0) {
                    AppUtils.showToast(activity, activity.getString(R.string.data_error));
                    return;
                }
                labelView.printWithActivity(copies);
            }
        });
    }

    /**
     * Prints num labels, one per copy, stepping the serial values between them, with the progress
     * shown on the activity. The labels are drawn here on the UI thread and sent on the executor;
     * the serial values are put back when all are drawn.
     */
    public void printWithActivity(final Activity activity, LabelView labelView, int num, int concentration) {
        // A num of 0 or less returns without a toast.
        if (!checkConnected(activity) || num <= 0) return;
        final List<byte[]> labels = new ArrayList<>();
        try {
            // Each capture becomes bytes before the step, so label i carries the serial values
            // after i steps. For example, num 3 sends the start values, then one step, then two
            // steps.
            for (int i = 0; i < num; i++) {
                byte[] label = labelCommands(labelView, concentration, 1);
                // A failed capture stops the loop, and the shortfall check below then cancels the
                // whole job, so no partial batch is sent.
                if (label == null) break;
                labels.add(label);
                labelView.nextSerializeStep();
            }
        } finally {
            // In finally, so the view gets its serial values back even when drawing throws.
            labelView.restoreSerialize();
        }
        if (labels.size() < num) {
            AppUtils.showToast(context, context.getString(R.string.printer_print_failed));
            return;
        }
        // The dialog is made only once every label is ready, so it never shows for a job that
        // sends nothing.
        final ProgressDialog progress = new ProgressDialog(activity);
        progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progress.setMessage(activity.getString(R.string.printer_printing));
        progress.setMax(num);
        progress.setCancelable(false);
        progress.show();
        // Read now on the UI thread, so the executor job needs nothing from the view.
        final String labelName = labelView.getName();
        MyApplication.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                int sent = 0;
                for (byte[] label : labels) {
                    // A failed write stops the batch; write has already closed the socket and told
                    // the listeners.
                    if (!write(label)) break;
                    sent++;
                    // Copied to a final local for the posted runnable, since sent keeps changing.
                    final int done = sent;
                    AppUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progress.setProgress(done);
                        }
                    });
                }
                // Counts only the labels actually written, e.g. 2 of 5 when the third write fails.
                countPrinted(labelName, sent);
                AppUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The activity may have finished while printing, and then the dismiss is
                        // skipped.
                        if (progress.isShowing() && !activity.isFinishing()) progress.dismiss();
                    }
                });
            }
        });
    }

    /**
     * Prints num copies of the same label without any UI of its own.
     */
    public void printDirect(LabelView labelView, final int num, int concentration) {
        Context viewContext = labelView.getContext();
        // Only a view inside an activity can open the Bluetooth screen; otherwise the check just
        // shows a toast.
        if (!checkConnected(viewContext instanceof Activity ? (Activity) viewContext : null) || num <= 0) return;
        // One command carries all copies: PRINT num for TSC, or num raster blocks for ESC. So
        // every copy has the same serial values.
        final byte[] label = labelCommands(labelView, concentration, num);
        if (label == null) {
            AppUtils.showToast(context, context.getString(R.string.printer_print_failed));
            return;
        }
        final String labelName = labelView.getName();
        MyApplication.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // num is counted only when the whole command was written.
                if (write(label)) countPrinted(labelName, num);
            }
        });
    }

    /**
     * Prints a test page at the default label size: a frame, the printer's name and address, and a
     * row of blocks that shows dead dots of the head.
     */
    public void printTest() {
        if (!checkConnected(null)) return;
        Integer[] size = AppSettings.getDefaultLabelSize(context);
        float widthMm = size[0];
        float heightMm = size[1];
        // For example, the 40 x 30 mm default gives a 320 x 240 dot page.
        int width = roundUp8((int) (widthMm * DOTS_PER_MM));
        int height = (int) (heightMm * DOTS_PER_MM);
        Bitmap page = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(page);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
        // Inset by 4 so that the 4-dot stroke, drawn centred on the rectangle's edge, stays inside
        // the page.
        canvas.drawRect(4, 4, width - 4, height - 4, paint);
        paint.setStyle(Paint.Style.FILL);
        // The text is an eighth of the page high, and the three lines sit at 1.5, 2.5 and 3.5
        // sixths of the height.
        paint.setTextSize(height / 8f);
        float line = height / 6f;
        canvas.drawText(context.getString(R.string.printer_test_page), 16, line * 1.5f, paint);
        canvas.drawText(String.valueOf(printerName), 16, line * 2.5f, paint);
        canvas.drawText(String.valueOf(printerAddress), 16, line * 3.5f, paint);
        int block = DOTS_PER_MM * 2;
        // Draws 2 mm squares with 2 mm gaps inside an 8-dot margin. For 320 dots, x runs 8, 40, …
        // 296, giving ten blocks.
        for (int x = 8; x + block <= width - 8; x += block * 2) {
            canvas.drawRect(x, line * 4.2f, x + block, line * 4.2f + block, paint);
        }
        // Direction 0 and no mirror, so the page prints as drawn. commandsFor draws it into its
        // own bitmap, which is why the page can be recycled straight after.
        final byte[] label = commandsFor(page, widthMm, heightMm, 0, false, AppSettings.DEFAULT_CONCENTRATION, 1);
        page.recycle();
        MyApplication.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // Recorded with the test page's title as the label name.
                if (write(label)) countPrinted(context.getString(R.string.printer_test_page), 1);
            }
        });
    }

    /** Paper status (纸张状态): one status byte, shown decoded. */
    public void sendPaperStatusCommand() {
        // true means only the first reply byte is used, read as flags.
        sendQuery(TSC_PAPER_STATUS, R.string.printer_paper_status, true);
    }

    /** Serial number (序列号). */
    public void sendSerialNumberCommand() {
        sendQuery(text(TSC_SERIAL_NUMBER), R.string.printer_serial_number, false);
    }

    /** Model (型号). */
    public void sendModelCommand() {
        sendQuery(text(TSC_MODEL), R.string.printer_model, false);
    }

    /** Battery level (电量). */
    public void sendBatteryCommand() {
        sendQuery(text(TSC_BATTERY), R.string.printer_battery, false);
    }

    // ---------------------------------------------------------------------------------------------

    private void sendQuery(final byte[] command, final int titleRes, final boolean statusByte) {
        if (!checkConnected(null)) return;
        MyApplication.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                byte[] reply;
                // ioLock spans the write and the read, so no other job's bytes or reply land
                // between the query and its answer; write takes the same monitor again, which
                // Java's reentrant locks allow.
                synchronized (ioLock) {
                    // A failed write ends the job without a query toast, since write already
                    // showed the failure.
                    if (!write(command)) return;
                    reply = readReply();
                }
                String text;
                // Silence within the timeout shows the no-reply text rather than an empty value.
                if (reply == null || reply.length == 0) {
                    text = context.getString(R.string.printer_no_reply);
                } else if (statusByte) {
                    text = describeStatus(reply[0]);
                } else {
                    // Text replies are decoded as GBK and trimmed of their line ends.
                    text = new String(reply, CHARSET).trim();
                }
                AppUtils.showToast(context, context.getString(titleRes) + ": " + text);
            }
        });
    }

    /** Waits up to REPLY_TIMEOUT_MS for the printer to answer, then takes what it sent. */
    private byte[] readReply() {
        InputStream in = inputStream;
        if (in == null) return null;
        try {
            long deadline = System.currentTimeMillis() + REPLY_TIMEOUT_MS;
            // Polls every 50 ms; with no answer, an empty array comes back after about 3 s, and
            // sendQuery shows it as no reply.
            while (in.available() == 0 && System.currentTimeMillis() < deadline) {
                Thread.sleep(50);
            }
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            // Reads what has arrived, then waits 100 ms; the loop ends at the first check after a
            // pause that brought nothing new.
            while (in.available() > 0) {
                byte[] buffer = new byte[in.available()];
                int read = in.read(buffer);
                if (read <= 0) break;
                reply.write(buffer, 0, read);
                // The rest of a longer answer follows shortly after its first bytes.
                Thread.sleep(100);
            }
            return reply.toByteArray();
        } catch (IOException | InterruptedException e) {
            // A read error or an interruption gives null, which is handled like no reply.
            return null;
        }
    }

    /** TSPL status byte: 0 ready, else bits head open, paper jam, out of paper, out of ribbon, pause, printing. */
    private String describeStatus(byte status) {
        if (status == 0) return context.getString(R.string.printer_status_ready);
        // bits[i] pairs with texts[i]; e.g. status 0x05 gives head open and out of paper.
        int[] bits = {0x01, 0x02, 0x04, 0x08, 0x10, 0x20};
        int[] texts = {R.string.printer_status_head_open, R.string.printer_status_paper_jam, R.string.printer_status_no_paper,
                R.string.printer_status_no_ribbon, R.string.printer_status_pause, R.string.printer_status_printing};
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < bits.length; i++) {
            if ((status & bits[i]) != 0) {
                if (builder.length() > 0) builder.append(", ");
                builder.append(context.getString(texts[i]));
            }
        }
        // Only bits above 0x20 are set, so the raw byte is shown as an unsigned 0..255 value, e.g.
        // "0x40".
        if (builder.length() == 0) builder.append(String.format(Locale.US, "0x%02X", status & 0xFF));
        return builder.toString();
    }

    /**
     * Not connected: a toast, and the Bluetooth screen when there is an activity to open it from.
     */
    private boolean checkConnected(Activity activity) {
        if (connected) return true;
        AppUtils.showToast(context, context.getString(R.string.please_connect_bluetooth));
        // Without an activity (queries, rename, test page) only the toast is shown.
        if (activity != null) PrintfBlueListActivity.start(activity);
        return false;
    }

    /** The label as drawn now (no border, no selection), in printer commands for copies copies. */
    private byte[] labelCommands(LabelView labelView, int threshold, int copies) {
        Bitmap captured = BitmapUtils.getInstance(context).captureViewNoBorder(labelView);
        // A null capture makes the caller report a failed print.
        if (captured == null) return null;
        byte[] commands = commandsFor(captured, labelView.getLabelWidth(), labelView.getLabelHeight(),
                labelView.getPrintingDirection(), labelView.isMirrorMode(), threshold, copies);
        // The capture is no longer needed once commandsFor has drawn it into its own bitmap.
        captured.recycle();
        return commands;
    }

    /**
     * Scales the picture to the label's size in dots (8 per mm, width padded to whole bytes) and
     * writes it in the command set of the printer model setting (auto = TSC).
     */
    private byte[] commandsFor(Bitmap picture, float widthMm, float heightMm, int direction, boolean mirror,
                               int threshold, int copies) {
        // 90 and 270 degrees lay the label on its side; 180 is the printer's own direction flag.
        boolean sideways = direction == 90 || direction == 270;
        boolean turned = direction == 180 || direction == 270;
        // At least one dot each way, so a zero-sized label still makes a valid bitmap; e.g. 40 x
        // 30 mm gives 320 x 240 dots.
        int dotsWidth = Math.max(1, Math.round(widthMm * DOTS_PER_MM));
        int dotsHeight = Math.max(1, Math.round(heightMm * DOTS_PER_MM));
        // Sideways labels swap the bitmap's sides, so 40 x 30 mm at 90 degrees is 240 wide and 320
        // high. The width is padded to a multiple of 8: e.g. 50.5 mm gives 404 dots padded to 408,
        // and the extra columns stay white.
        Bitmap label = Bitmap.createBitmap(roundUp8(sideways ? dotsHeight : dotsWidth), sideways ? dotsWidth : dotsHeight,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(label);
        canvas.drawColor(Color.WHITE);
        Matrix matrix = new Matrix();
        // Scales the picture to dotsWidth x dotsHeight first, whatever its pixel size on screen.
        matrix.postScale(dotsWidth / (float) picture.getWidth(), dotsHeight / (float) picture.getHeight());
        if (sideways) {
            // Rotating 90 degrees about the origin moves the picture to negative x, and shifting
            // right by dotsHeight brings it back. A point (x, y) lands at (dotsHeight - y, x).
            matrix.postRotate(90);
            matrix.postTranslate(dotsHeight, 0);
        }
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(picture, matrix, paint);
        int model = AppSettings.getPrinterModel(context);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            if (model == MODEL_ESC) {
                escLabel(out, label, turned, mirror, threshold, copies);
            } else {
                // The sizes are swapped like the bitmap, so SIZE matches the dots the printer
                // gets.
                tscLabel(out, label, sideways ? heightMm : widthMm, sideways ? widthMm : heightMm, turned, mirror,
                        threshold, copies);
            }
        } catch (IOException e) {
            // The bitmap is still recycled by the finally block on this path.
            return null;
        } finally {
            label.recycle();
        }
        return out.toByteArray();
    }

    private void tscLabel(ByteArrayOutputStream out, Bitmap label, float widthMm, float heightMm, boolean turned,
                          boolean mirror, int threshold, int copies) throws IOException {
        // A negative stored density means unset and takes AppConfig.defaultDensity; the value is
        // then clamped to 0..15, e.g. 20 becomes 15.
        int density = AppSettings.getDensity(context);
        if (density < 0) density = AppConfig.defaultDensity;
        density = Math.max(0, Math.min(15, density));
        // mm() drops a needless .0, so the command reads SIZE 40 mm,30 mm.
        out.write(text(String.format(Locale.US, TSC_SIZE, mm(widthMm), mm(heightMm))));
        out.write(text(TSC_GAP));
        out.write(text(String.format(Locale.US, TSC_DENSITY, density)));
        out.write(text(String.format(Locale.US, TSC_DIRECTION, turned ? 1 : 0, mirror ? 1 : 0)));
        out.write(text(TSC_CLS));
        // TSPL dots: 0 prints, 1 stays white, as toMonochrome gives them.
        out.write(text(String.format(Locale.US, TSC_BITMAP, label.getWidth() / 8, label.getHeight())));
        out.write(BitmapUtils.toMonochrome(label, threshold));
        out.write(text(String.format(Locale.US, TSC_PRINT, copies)));
    }

    private void escLabel(ByteArrayOutputStream out, Bitmap label, boolean turned, boolean mirror, int threshold,
                          int copies) throws IOException {
        // The raster is as wide as the head; a wider label is scaled down, a narrower one centred.
        int head = AppConfig.printMode == P80_MODE ? P80_DOTS : P58_DOTS;
        // The scale never exceeds 1. On the 384-dot head, a 320-dot label stays 1:1 and is shifted
        // 32 dots in. A 640-dot label is scaled by 0.6, from 240 rows to 144.
        float scale = Math.min(1f, head / (float) label.getWidth());
        int height = Math.max(1, Math.round(label.getHeight() * scale));
        Bitmap raster = Bitmap.createBitmap(head, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(raster);
        canvas.drawColor(Color.WHITE);
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        matrix.postTranslate((head - label.getWidth() * scale) / 2f, 0);
        // The mirror flips about the raster's centre line after centring, so the label stays in
        // place.
        if (mirror) matrix.postScale(-1, 1, head / 2f, 0);
        // The 180-degree turn is about the raster's centre, keeping the image inside head x
        // height.
        if (turned) matrix.postRotate(180, head / 2f, height / 2f);
        canvas.drawBitmap(label, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
        // ESC/POS dots: 1 prints, so toMonochrome's dots are inverted.
        byte[] dots = BitmapUtils.toMonochrome(raster, threshold);
        raster.recycle();
        for (int i = 0; i < dots.length; i++) dots[i] = (byte) ~dots[i];
        // For example, 384 dots gives 48 bytes per row. The sizes are sent low byte first, so 144
        // rows go out as 144, 0.
        int widthBytes = head / 8;
        // Initialise once; each copy then repeats the same raster, with a feed to the next label
        // only in paper mode.
        out.write(ESC_INIT);
        for (int copy = 0; copy < copies; copy++) {
            out.write(ESC_RASTER);
            out.write(new byte[]{(byte) (widthBytes & 0xFF), (byte) (widthBytes >> 8),
                    (byte) (height & 0xFF), (byte) (height >> 8)});
            out.write(dots);
            if (AppConfig.paperMode) out.write(ESC_FEED_LABEL);
        }
    }

    /** Sends bytes; a failed write means the printer is gone. */
    private boolean write(byte[] bytes) {
        // The same lock as connect and sendQuery, so a write never meets a socket being swapped
        // and never splits a query from its reply.
        synchronized (ioLock) {
            OutputStream out = outputStream;
            // With no stream (never connected or already closed), the write fails quietly, without
            // a toast.
            if (out == null) return false;
            try {
                out.write(bytes);
                out.flush();
                return true;
            } catch (IOException e) {
                Log.e("PrintManager", "write failed", e);
                // Any write error counts as a lost printer: the socket is closed, the print
                // failure shown and the listeners told.
                closeSocket();
                AppUtils.showToast(context, context.getString(R.string.printer_print_failed));
                notifyDisconnected();
                return false;
            }
        }
    }

    /** Printed labels count into the paper counters and the print record. */
    private void countPrinted(String labelName, int copies) {
        // Nothing written means nothing counted.
        if (copies <= 0) return;
        AppSettings.addPaperUsed(context, copies);
        printRecord.setDeviceId(AppConfig.deviceId);
        printRecord.setPrinter(printerName, printerAddress);
        printRecord.setLabelName(labelName);
        printRecord.setCopies(copies);
        printRecord.setPrintTime(System.currentTimeMillis());
        // Only logged; the record stays readable through getPrintRecord until the next print.
        Log.i("PrintManager", printRecord.toString());
    }

    private void closeSocket() {
        // Cleared first so isConnected is false before the close; the nulled streams make write
        // and readReply give up instead of touching a closed socket.
        connected = false;
        BluetoothSocket old = socket;
        socket = null;
        outputStream = null;
        inputStream = null;
        if (old != null) {
            try {
                old.close();
            } catch (IOException ignored) {
            }
        }
    }

    private void notifyDisconnected() {
        // Listeners get the localised R.string.no text as both name and address.
        String none = context.getString(R.string.no);
        notifyStatus(none, none);
        AppUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The listener is read when the post runs, so one set in the meantime gets the
                // call.
                if (disconnectListener != null) disconnectListener.onDisconnect();
            }
        });
    }

    private void notifyStatus(final String name, final String address) {
        // Posts to the main thread, so listeners may touch views whichever thread called.
        AppUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (StatusListener listener : statusListeners) {
                    listener.onStatusChanged(name, address);
                }
            }
        });
    }

    private static byte[] text(String command) {
        return command.getBytes(CHARSET);
    }

    private static int roundUp8(int dots) {
        // Rounds up to a multiple of 8: 404 gives 408, and 400 stays 400.
        return (dots + 7) / 8 * 8;
    }

    /** Millimetres without a needless ".0". */
    private static String mm(float value) {
        // Whole values print without decimals, e.g. 40.0 gives 40; others round to one decimal,
        // e.g. 40.25 gives 40.3.
        if (value == (int) value) return String.valueOf((int) value);
        return String.valueOf(Math.round(value * 10) / 10f);
    }
}

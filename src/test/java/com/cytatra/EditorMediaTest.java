/*
 * Runs the editor's media inputs end to end under Robolectric: a gallery pick, code scans, camera
 * text recognition and voice input. Each input starts from a grid item and is answered by passing
 * a result back to the editor as the started activity would. started skips permission-request
 * intents, so the assertions see the activity the feature itself launched. Each test then checks
 * the newest control on the LabelView. Content URIs are served from in-memory PNGs registered on
 * the shadow content resolver, and native graphics mode gives Bitmap, Canvas and compression real
 * pixels.
 */
package com.cytatra;

import static com.cytatra.EditorTest.openNewLabel;
import static com.cytatra.EditorTest.settleUntil;
import static com.cytatra.EditorTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.speech.SpeechRecognizer;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.baidu.ocr.ui.camera.CameraActivity;
import com.cytatra.Activity.PrintfEditActivity;
import com.cytatra.Activity.VoiceRecogningActivity;
import com.cytatra.Utils.AppConfig;
import com.cytatra.View.LabelView.LabelView;
import com.cytatra.element.BarcodeElement;
import com.cytatra.element.BitmapElement;
import com.cytatra.element.LabelControl;
import com.cytatra.element.QrCodeElement;
import com.cytatra.element.TextControl;
import com.yzq.zxinglibrary.android.CaptureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

/** Picture, scan, text recognition and voice input reach the label; the host plays the device. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorMediaTest {
    /**
     * These are indices passed to tap; SCAN and RECOGNIZE share the value 9 but index different
     * lists.
     */
    static final int PICTURE = 3, SCAN = 9; // insert grid
    static final int RECOGNIZE = 9;         // file grid

    private static LabelControl last(LabelView labelView) {
        // Returns the newest control, and throws if the label has none.
        return labelView.getControls().get(labelView.getControls().size() - 1);
    }

    /** The next activity the editor started for a result, past its start-up permission request. */
    /** Which of the two microphone pictures the button shows, by the colour of their corner. */
    private static int pictureId(ImageView view) {
        // Reads pixel (5, 5) of the shown bitmap; the drawable must be a BitmapDrawable or the
        // cast throws.
        int shown = ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(5, 5);
        for (int id : new int[]{R.drawable.ar_record_audio_normal, R.drawable.ar_record_audio_pressed}) {
            // Each candidate is decoded fresh and compared at the same pixel; the first match
            // wins, and 0 comes back when neither matches.
            if (shown == BitmapFactory.decodeResource(view.getResources(), id).getPixel(5, 5)) return id;
        }
        return 0;
    }

    private static ShadowActivity.IntentForResult started(Activity activity) {
        ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
        // Skips permission-request intents; the method returns null when nothing else was started.
        while (next != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.intent.getAction())) {
            next = shadowOf(activity).getNextStartedActivityForResult();
        }
        return next;
    }

    /** Chooses "don't crop" in the picture dialog, then answers the gallery with this picture. */
    private void pickFromGallery(PrintfEditActivity activity, Uri picture) {
        tap(activity, activity.getInsertItems(), PICTURE);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        // After the dialog, the editor must have asked for content through ACTION_GET_CONTENT.
        ShadowActivity.IntentForResult gallery = started(activity);
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
        // The gallery's reply carries only the picture's URI as its data.
        shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picture));
        ShadowLooper.idleMainLooper();
    }

    private Uri galleryPicture(String id, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        // A black circle with a radius of a third of the height on white gives the picture visible
        // content.
        new Canvas(bitmap).drawCircle(width / 2f, height / 2f, height / 3f, paint);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        // The id makes each URI distinct, so a second pick is served its own PNG bytes.
        Uri uri = Uri.parse("content://gallery.example/picture/" + id);
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
        return uri;
    }

    @Test
    public void pickedPictureBecomesAPictureElementCompressedWhenEnabled() {
        PrintfEditActivity activity = openNewLabel();
        LabelView labelView = activity.getLabelView();

        // AppConfig.compressEnabled is static, so the test sets it before each pick; with it off,
        // the 1600 × 1200 picture is kept as it is.
        AppConfig.compressEnabled = false;
        pickFromGallery(activity, galleryPicture("1", 1600, 1200));
        Bitmap original = ((BitmapElement) last(labelView)).getBitmap();
        assertEquals(Arrays.asList(1600, 1200), Arrays.asList(original.getWidth(), original.getHeight()));

        AppConfig.compressEnabled = true; // longer side down to 800 px
        pickFromGallery(activity, galleryPicture("2", 1600, 1200));
        Bitmap compressed = ((BitmapElement) last(labelView)).getBitmap();
        // Halving 1600 to 800 scales 1200 by the same 0.5 to 600, so the aspect ratio is kept.
        assertEquals(Arrays.asList(800, 600), Arrays.asList(compressed.getWidth(), compressed.getHeight()));
        // Two picks give exactly two controls.
        assertEquals(2, labelView.getControls().size());
    }

    @Test
    public void scannedCodeBecomesABarcodeOrQrElement() {
        // The camera permission is granted before the editor opens, so it is already held when the
        // scan item is tapped.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        PrintfEditActivity activity = openNewLabel();
        LabelView labelView = activity.getLabelView();
        // Each pair holds the scanned text and, as a string, the coded_type sent with it; the
        // assertions below check which element class each scan yields.
        String[][] scans = {{"6901234567892", "10002"}, {"https://example.com/p/42", "10001"}};
        for (String[] scan : scans) {
            tap(activity, activity.getInsertItems(), SCAN);
            ShadowActivity.IntentForResult scanner = started(activity);
            assertEquals(CaptureActivity.class.getName(), scanner.intent.getComponent().getClassName());
            // The result carries codedContent as a string and coded_type as an int.
            shadowOf(activity).receiveResult(scanner.intent, Activity.RESULT_OK, new Intent()
                    .putExtra("codedContent", scan[0]).putExtra("coded_type", Integer.parseInt(scan[1])));
        }
        // Controls appear in scan order, so index 0 is the first scan and index 1 the second.
        assertEquals(BarcodeElement.class, labelView.getControls().get(0).getClass());
        assertEquals("6901234567892", labelView.getControls().get(0).getText());
        assertEquals(QrCodeElement.class, labelView.getControls().get(1).getClass());
        assertEquals("https://example.com/p/42", labelView.getControls().get(1).getText());
    }

    @Test
    public void printedTextInACameraPictureBecomesATextElement() throws Exception {
        PrintfEditActivity activity = openNewLabel(); // the OCR token is set at start-up
        LabelView labelView = activity.getLabelView();
        tap(activity, activity.getFileItems(), RECOGNIZE);
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        choice.getListView().performItemClick(null, 0, 0); // image recognition
        // Choosing image recognition must start the OCR library's CameraActivity.
        ShadowActivity.IntentForResult camera = started(activity);
        assertEquals(CameraActivity.class.getName(), camera.intent.getComponent().getClassName());

        // The camera's part: a photo of a printed line, written where the editor asked for it.
        Bitmap photo = Bitmap.createBitmap(1000, 240, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(96);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        new Canvas(photo).drawText("FRESH MILK", 60, 160, paint);
        // The JPEG is written to the path the editor put in the outputFilePath extra, which is why
        // the result intent below can stay empty.
        try (FileOutputStream out = new FileOutputStream(camera.intent.getStringExtra("outputFilePath"))) {
            photo.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());

        // Waits until the label has a control, since the recognized text arrives only after
        // background work.
        settleUntil(() -> !labelView.getControls().isEmpty());
        assertEquals(TextControl.class, last(labelView).getClass());
        // The recognized text is used as the failure message, and contains accepts extra text read
        // around the line.
        assertTrue(last(labelView).getText(), last(labelView).getText().contains("FRESH MILK"));
    }

    @Test
    public void voiceScreenAppendsWhatIsHeardAndRefusesEmptyText() {
        PrintfEditActivity editor = openNewLabel();
        tap(editor, editor.getFileItems(), RECOGNIZE);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1); // voice
        ShadowActivity.IntentForResult started = started(editor);
        // The voice screen is built from the exact intent the editor started, so its extras are
        // the ones the editor sent.
        VoiceRecogningActivity voice = Robolectric.buildActivity(VoiceRecogningActivity.class, started.intent).setup().get();

        View insert = voice.findViewById(R.id.tv_voice_recogning_insert);
        // With nothing heard, insert shows current_no_content and leaves the screen open.
        insert.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(voice.getString(R.string.current_no_content), ShadowToast.getTextOfLatestToast());
        assertFalse(voice.isFinishing());

        ImageView hold = voice.findViewById(R.id.iv_voice_recogning);
        assertEquals(R.drawable.ar_record_audio_normal, pictureId(hold)); // at rest
        for (String heard : new String[]{"Price ", "3.50"}) {
            // DOWN must show the pressed picture, and UP must restore the normal one.
            hold.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
            assertEquals(R.drawable.ar_record_audio_pressed, pictureId(hold)); // while held
            hold.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 10, 10, 0));
            assertEquals(R.drawable.ar_record_audio_normal, pictureId(hold));
            Bundle results = new Bundle();
            // Results go through the latest recognizer's shadow, and each result is appended to
            // the text so far: "Price " then "3.50" gives "Price 3.50", with the space coming from
            // the first piece.
            results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(heard)));
            ShadowSpeechRecognizer recognizer = Shadow.extract(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
            recognizer.triggerOnResults(results);
            ShadowLooper.idleMainLooper();
        }
        insert.performClick();
        // With text present, insert finishes the screen with RESULT_OK.
        assertTrue(voice.isFinishing());
        ShadowActivity shadowVoice = shadowOf(voice);
        assertEquals(Activity.RESULT_OK, shadowVoice.getResultCode());

        // The voice screen's result is passed back to the editor, which must add a control holding
        // the joined text.
        shadowOf(editor).receiveResult(started.intent, shadowVoice.getResultCode(), shadowVoice.getResultIntent());
        assertEquals("Price 3.50", last(editor.getLabelView()).getText());
    }
}

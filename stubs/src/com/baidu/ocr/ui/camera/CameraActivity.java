// Stand-in for the Baidu OCR UI camera (com.baidu.ocr.ui.camera.CameraActivity): plain. There is no
// camera to drive here, so it answers RESULT_OK at once and leaves the picture at the
// "outputFilePath" extra as it is (where a device's capture would have written it).
package com.baidu.ocr.ui.camera;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class CameraActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent result = new Intent();
        result.putExtra("contentType", getIntent().getStringExtra("contentType"));
        setResult(RESULT_OK, result);
        finish();
    }
}

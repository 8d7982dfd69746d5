// Stand-in for the zxing scanner screen (com.yzq.zxinglibrary.android.CaptureActivity): plain.
// There is no camera to scan with here, so it ends at once with RESULT_CANCELED; a device's
// scanner answers RESULT_OK with the extras "codedContent" (the text read) and "coded_type"
// (10001 = QR code, 10002 = barcode).
package com.yzq.zxinglibrary.android;

import android.app.Activity;
import android.os.Bundle;

public class CaptureActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}

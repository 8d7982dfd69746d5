/*
 * Base activity: before the context is attached it passes it through
 * LocaleContextWrapper.wrapWithLocale, and on creation it locks the screen to portrait, which
 * subclasses such as FastPrintLabelActivity get by calling super.onCreate first.
 */
package com.cytatra.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.cytatra.Utils.LocaleContextWrapper;

public class BaseActivity  extends Activity{
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleContextWrapper.wrapWithLocale(base));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

    }

}

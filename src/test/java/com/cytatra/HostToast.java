/*
 * Shadows Toast so that show() reaches Robolectric's usual toast handling only while
 * RuntimeEnvironment has an application to show it in.
 */
package com.cytatra;

import android.widget.Toast;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * The host's toast (robolectric.properties): a reply to a request of an earlier test (the licence
 * check at every start) can reach the main looper while the host sets up the next test, before
 * there is an application to show it in. Such a toast is dropped; all others are kept as usual.
 */
@Implements(Toast.class)
public class HostToast extends ShadowToast {
    @Implementation
    @Override
    protected void show() {
        // A null application means the host is between tests, so the toast is neither shown nor
        // recorded. With an application present the call goes through as usual.
        if (RuntimeEnvironment.getApplication() != null) {
            super.show();
        }
    }
}

/*
 * Base activity for picture-taking screens that creates a TakePhoto helper on demand and registers
 * itself as that helper's TakeResultListener. Activity results are passed to the helper first so
 * it can report through the three callbacks below, whose defaults log and, on failure, also show
 * the message as a toast.
 */
package com.cytatra.Activity.TakePhoto;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.widget.Toast;

import com.jph.takephoto.app.TakePhoto;
import com.jph.takephoto.b.j;

/**
 * Base of the screens that take pictures: owns the TakePhoto object (k()), hands it the activity
 * results, and receives its success (a(TResult)), failure (a(TResult, String)) and cancel (a_()).
 * A subclass whose getLayoutId() is 0 sets its content view itself.
 */
public abstract class MyTakePhotoFragmentActivity extends FragmentActivity implements TakePhoto.TakeResultListener {
    private static final String TAG = "TakePhoto";
    private TakePhoto takePhoto;

    protected abstract int getLayoutId();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int layoutId = getLayoutId();
        // 0 means no layout resource, since setContentView cannot take 0; the subclass then sets
        // its own content.
        if (layoutId != 0) {
            setContentView(layoutId);
        }
    }

    /** The TakePhoto object of this screen, made on first use. */
    public TakePhoto k() {
        // Created lazily and then kept, so every call, including the one in onActivityResult, uses
        // the same instance, with this activity as both host and listener.
        if (takePhoto == null) {
            takePhoto = new TakePhoto(this, this);
        }
        return takePhoto;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The helper sees the result before the superclass does, and it sees every request code,
        // not only its own.
        k().onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /** A picture was taken; subclasses use it. */
    @Override
    public void a(j result) {
        Log.i(TAG, "takeSuccess: " + result.b().getOriginalPath());
    }

    /** Taking failed: the user is told why. */
    @Override
    public void a(j result, String msg) {
        Log.w(TAG, "takeFail: " + msg);
        // This is the default for every subclass that does not override it.
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /** The user left the picker without a picture. */
    @Override
    public void a_() {
        Log.i(TAG, "takeCancel");
    }
}

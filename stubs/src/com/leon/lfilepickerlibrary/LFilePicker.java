/*
 * Stand-in for the LFilePicker library (com.leon.lfilepickerlibrary.LFilePicker): the builder that
 * starts the file picker, under the obfuscated names the app calls:
 * a(Fragment) = withSupportFragment, a(int) = withRequestCode, a(boolean) = withMutilyMode,
 * a(String[]) = withFileFilter, a() = start. The picker is LFilePickerActivity; the chosen paths
 * come back as an ArrayList<String> under com.leon.lfilepickerlibrary.c.a_2.a.
 */
package com.leon.lfilepickerlibrary;

import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.Fragment;

import com.leon.lfilepickerlibrary.ui.LFilePickerActivity;

public class LFilePicker {
    private Fragment fragment;
    private int requestCode;
    private boolean multiMode = true;
    private String[] fileFilter;

    /** withSupportFragment: the result goes to this fragment's onActivityResult. */
    public LFilePicker a(Fragment fragment) {
        this.fragment = fragment;
        return this;
    }

    /** withRequestCode. */
    public LFilePicker a(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    /** withMutilyMode: false picks a single file with one tap. */
    public LFilePicker a(boolean multiMode) {
        this.multiMode = multiMode;
        return this;
    }

    /** withFileFilter: file name suffixes to offer, e.g. ".txt"; null offers every file. */
    public LFilePicker a(String[] fileFilter) {
        this.fileFilter = fileFilter;
        return this;
    }

    /** start: opens the picker on the external storage folder. */
    public void a() {
        if (fragment == null) {
            throw new IllegalStateException("LFilePicker needs a fragment");
        }
        Intent intent = new Intent(fragment.getActivity(), LFilePickerActivity.class);
        intent.putExtra(LFilePickerActivity.EXTRA_START_PATH, Environment.getExternalStorageDirectory().getAbsolutePath());
        intent.putExtra(LFilePickerActivity.EXTRA_MULTI_MODE, multiMode);
        intent.putExtra(LFilePickerActivity.EXTRA_FILTER, fileFilter);
        fragment.startActivityForResult(intent, requestCode);
    }
}

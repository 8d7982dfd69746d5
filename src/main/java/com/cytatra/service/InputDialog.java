/*
 * Builds and shows a confirm dialog around a single EditText, using settings collected beforehand
 * by setup, setInputCallback, setDefaultValue and the input-type setters. The usual order is
 * reset, then the setters, then show. Settings carry over to the next show unless reset is called,
 * while setup values are replaced on each setup. While a dialog is up, editText points at its
 * field so the value and type setters change it live, and the dismiss listener drops that link.
 */
package com.cytatra.service;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cytatra.MyApplication;
import com.cytatra.R;
import com.cytatra.Utils.AppUtils;

/**
 * A one-line input dialog: title, a message, the field (with a hint and a default text) and OK.
 * OK hands the entered text to the callback. One instance is shared per context; the input type
 * and default text stay until reset().
 */
public class InputDialog {

    public interface InputCallback {
        void onInput(String text);
    }

    private static InputDialog instance;

    private final Context context;
    private String title;
    private String message;
    private String hint;
    private View anchor;
    private String defaultValue = "";
    private int inputType = InputType.TYPE_CLASS_TEXT;
    private InputCallback callback;

    private AlertDialog dialog;
    private EditText editText;

    private InputDialog(Context context) {
        this.context = context;
    }

    public static synchronized InputDialog getInstance(Context context) {
        // Compared by identity: a different context, even of the same screen, gets a fresh
        // instance with default settings.
        if (instance == null || instance.context != context) {
            instance = new InputDialog(context);
        }
        return instance;
    }

    /** Back to text input, no default text and no callback. */
    public void reset() {
        inputType = InputType.TYPE_CLASS_TEXT;
        defaultValue = "";
        callback = null;
    }

    /**
     * @param title   dialog title
     * @param message text above the field (a prompt or the unit)
     * @param hint    hint in the empty field
     * @param anchor  a view of the screen the dialog belongs to
     */
    public void setup(String title, String message, String hint, View anchor) {
        this.title = title;
        this.message = message;
        this.hint = hint;
        this.anchor = anchor;
    }

    /** setup and show at once. */
    public void show(String title, String message, String hint, View anchor) {
        setup(title, message, hint, anchor);
        show();
    }

    public void setInputCallback(InputCallback callback) {
        this.callback = callback;
    }

    public void setDefaultValue(String value) {
        // Null becomes empty, so defaultValue is never null and show can always take its length.
        defaultValue = value == null ? "" : value;
        if (editText != null) {
            editText.setText(defaultValue);
            // Puts the cursor after the text, so typing appends.
            editText.setSelection(defaultValue.length());
        }
    }

    public void setInputTypeNumber() {
        // Signed integers only: a minus sign is allowed but no decimal point.
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
    }

    public void setInputTypeDecimal() {
        // Allows a decimal point but, without the signed flag, no minus sign.
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
    }

    public void setInputTypeText() {
        setInputType(InputType.TYPE_CLASS_TEXT);
    }

    private void setInputType(int type) {
        inputType = type;
        if (editText != null) {
            editText.setInputType(type);
        }
    }

    private static Activity findActivity(Context c) {
        // Unwraps wrapper contexts until an Activity is found; a chain that ends in a non-wrapper,
        // such as the application's base context, gives null.
        while (c instanceof ContextWrapper) {
            if (c instanceof Activity) {
                return (Activity) c;
            }
            c = ((ContextWrapper) c).getBaseContext();
        }
        return null;
    }

    public void show() {
        // The host is looked up from the anchor's context, then the instance's context, then the
        // application's top activity, so the dialog can still show when it was obtained with a
        // non-activity context.
        Activity host = anchor != null ? findActivity(anchor.getContext()) : null;
        if (host == null) {
            host = findActivity(context);
        }
        if (host == null && MyApplication.getInstance() != null) {
            host = MyApplication.getInstance().getTopActivity();
        }
        // Showing on a missing or finishing activity is skipped silently, and the callback is not
        // called.
        if (host == null || host.isFinishing()) {
            return;
        }
        // Only one dialog is up at a time; the earlier one is closed before the new field replaces
        // editText.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        int pad = (int) AppUtils.dpToPx(host, 20);
        LinearLayout layout = new LinearLayout(host);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(pad, pad / 2, pad, 0);
        if (message != null && message.length() > 0) {
            TextView text = new TextView(host);
            text.setText(message);
            layout.addView(text);
        }
        final EditText edit = new EditText(host);
        edit.setSingleLine(true);
        edit.setInputType(inputType);
        edit.setHint(hint);
        edit.setText(defaultValue);
        edit.setSelection(defaultValue.length());
        layout.addView(edit);
        editText = edit;
        dialog = new AlertDialog.Builder(host)
                .setTitle(title)
                .setView(layout)
                .setPositiveButton(R.string.determine, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // Blank or all-space input is ignored. The callback is read at click time,
                        // so one set after show still receives the text.
                        String input = edit.getText().toString().trim();
                        if (input.length() > 0 && callback != null) {
                            callback.onInput(input);
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                // A dismiss that arrives after a newer show has stored its own field must not
                // clear it, so only this dialog's field is dropped.
                if (editText == edit) {
                    editText = null;
                }
            }
        });
        dialog.show();
    }
}

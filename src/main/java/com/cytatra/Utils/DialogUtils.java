/*
 * Builds the app's standard AlertDialogs and picks the activity they attach to. resolve uses the
 * given context when it is an activity that is not finishing, and otherwise asks MyApplication for
 * the top activity, so a dialog is never attached to a closing screen. Every method except the
 * loading one returns null when no activity is available, so callers must check the result. The
 * two-button dialogs share showQuestion and the one-button ones share showMessage; they differ
 * only in title and button labels.
 */
package com.cytatra.Utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cytatra.MyApplication;
import com.cytatra.R;

/**
 * The app's dialogs: list, confirm, unsaved changes, loading, alert and announcement. Where no
 * Activity is given (null), the dialog shows on the top activity.
 */
public class DialogUtils {

    /**
     * onConfirm answers the positive button and onCancel the negative one; closing the dialog with
     * Back calls neither.
     */
    public interface DialogListener {
        void onConfirm();

        void onCancel();
    }

    public interface ItemSelectListener {
        void onItemSelected(int position);
    }

    /**
     * A finishing activity can no longer show a window, so the top activity is used instead; the
     * result is null when MyApplication is absent or no live activity remains.
     */
    private static Activity resolve(Context context) {
        if (context instanceof Activity && !((Activity) context).isFinishing()) {
            return (Activity) context;
        }
        MyApplication app = MyApplication.getInstance();
        return app != null ? app.getTopActivity() : null;
    }

    /** A list to pick one item from; the listener gets its position. */
    public static Dialog showListDialog(Activity activity, String[] items, String title, final ItemSelectListener listener) {
        Activity host = resolve(activity);
        if (host == null) {
            return null;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(host)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The list is dismissed before the listener runs, so a listener that opens
                        // another dialog does not stack it on this one.
                        dialog.dismiss();
                        if (listener != null) {
                            listener.onItemSelected(which);
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, null);
        if (title != null && title.length() > 0) {
            builder.setTitle(title);
        }
        return builder.show();
    }

    /** A question with OK and Cancel. */
    public static Dialog showConfirmDialog(Activity activity, String message, DialogListener listener) {
        return showQuestion(activity, message, R.string.determine, R.string.cancel, listener);
    }

    /** "The label has changed. Save it?": save = onConfirm, don't save = onCancel. */
    public static Dialog showUnsavedDialog(Context context, DialogListener listener) {
        // The message is read from the given context before a host is resolved, so this method
        // needs a non-null context even though the dialog may show on another activity.
        return showQuestion(context, context.getString(R.string.unsaved_prompt), R.string.save, R.string.no_save, listener);
    }

    private static Dialog showQuestion(Context context, String message, int yes, int no, final DialogListener listener) {
        Activity host = resolve(context);
        if (host == null) {
            return null;
        }
        return new AlertDialog.Builder(host)
                .setTitle(R.string.prompt)
                .setMessage(message)
                .setPositiveButton(yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A null listener leaves both buttons as plain close buttons; AlertDialog
                        // dismisses itself after either click.
                        if (listener != null) {
                            listener.onConfirm();
                        }
                    }
                })
                .setNegativeButton(no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onCancel();
                        }
                    }
                })
                .show();
    }

    /**
     * A spinner with a message that the user cannot close; the caller dismisses it. Without a
     * screen to show on, the dialog is returned unshown.
     */
    public static Dialog showLoadingDialog(Activity activity, String message) {
        Activity host = resolve(activity);
        if (host == null) {
            // An unshown dialog on the application context, so a caller can still call dismiss on
            // it without a null check.
            return new Dialog(MyApplication.getInstance());
        }
        LinearLayout layout = new LinearLayout(host);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        // 20 dp of padding around the box, reused as the gap between spinner and text.
        int pad = (int) AppUtils.dpToPx(host, 20);
        layout.setPadding(pad, pad, pad, pad);
        layout.addView(new ProgressBar(host));
        if (message != null && message.length() > 0) {
            TextView text = new TextView(host);
            text.setText(message);
            text.setPadding(pad, 0, 0, 0);
            layout.addView(text);
        }
        // setCancelable(false) blocks Back and the outside-touch flag blocks taps around the box,
        // so only the caller's dismiss closes it.
        AlertDialog dialog = new AlertDialog.Builder(host).setView(layout).setCancelable(false).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        return dialog;
    }

    /** A message with OK, on the top activity. */
    public static Dialog showAlert(String message) {
        return showMessage(R.string.prompt, message);
    }

    /** The server's announcement, on the top activity. */
    public static Dialog showAnnouncement(String content) {
        return showMessage(R.string.announcement, content);
    }

    private static Dialog showMessage(int title, String message) {
        // Passing null always selects the top activity, since these messages come without a screen
        // of their own.
        Activity host = resolve(null);
        if (host == null) {
            return null;
        }
        // OK has no listener, so it only closes the message.
        return new AlertDialog.Builder(host)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.determine, null)
                .show();
    }
}

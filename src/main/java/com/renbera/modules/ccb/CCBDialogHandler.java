/*
 * Maps a message code to a string resource and shows that string in an OK-only alert titled with
 * the activity's title. The handler is bound to the main looper, so screens can post a code with
 * sendEmptyMessage from any thread and the dialog still appears on the UI thread.
 */
package com.renbera.modules.ccb;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.renbera.general.R;

/**
 * Shows the CCB screens' outcome and validation messages as dialogs, on the main thread, by the
 * number sent to it.
 */
public class CCBDialogHandler extends Handler {

    /**
     * Codes are matched only in the switch in handleMessage; the values skip some numbers, and any
     * code not listed there shows nothing.
     */
    public static final int MSG_FAILURE = 1793;
    public static final int MSG_LOGIN_FAILED = 1794;
    public static final int MSG_CHECKED_IN = 1795;
    public static final int MSG_NO_EVENTS = 1796;
    public static final int MSG_ACCOUNT_REQUESTED = 1797;
    public static final int MSG_PASSWORD_RESET_SENT = 1798;
    public static final int MSG_EMAIL_NOT_FOUND = 1799;
    public static final int MSG_ACCOUNT_EXISTS = 1800;
    public static final int MSG_INVALID_EMAIL = 1801;
    public static final int MSG_NO_GROUPS = 1802;
    public static final int MSG_INVALID_EVENT_NAME = 1808;
    public static final int MSG_INVALID_NAME = 1809;
    public static final int MSG_CHECKIN_FAILED = 1813;

    private Activity activity;

    public CCBDialogHandler(Activity activity) {
        // Bound to the main looper rather than the caller's, so handleMessage runs on the UI
        // thread whichever thread posts.
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        int text;
        // Only msg.what is read; the arg and obj fields of the message are ignored.
        switch (msg.what) {
            case MSG_FAILURE: text = R.string.ccb_dialog_failure; break;
            case MSG_LOGIN_FAILED: text = R.string.ccb_dialog_login_failed; break;
            case MSG_CHECKED_IN: text = R.string.ccb_dialog_checked_in; break;
            case MSG_NO_EVENTS: text = R.string.ccb_dialog_no_events; break;
            case MSG_ACCOUNT_REQUESTED: text = R.string.ccb_dialog_account_requested; break;
            case MSG_PASSWORD_RESET_SENT: text = R.string.ccb_dialog_password_reset_sent; break;
            case MSG_EMAIL_NOT_FOUND: text = R.string.ccb_dialog_email_not_found; break;
            case MSG_ACCOUNT_EXISTS: text = R.string.ccb_dialog_account_exists; break;
            case MSG_INVALID_EMAIL: text = R.string.ccb_validation_email; break;
            case MSG_NO_GROUPS: text = R.string.ccb_dialog_no_groups; break;
            case MSG_INVALID_EVENT_NAME: text = R.string.ccb_dialog_invalid_event_name; break;
            case MSG_INVALID_NAME: text = R.string.ccb_dialog_invalid_name; break;
            case MSG_CHECKIN_FAILED: text = R.string.ccb_dialog_checkin_failed; break;
            default: return;
        }

        // A finishing activity gets no dialog, since its window is going away; the message is
        // simply dropped.
        if (!activity.isFinishing()) {
            // With a null listener, the OK button only dismisses the dialog.
            new AlertDialog.Builder(activity)
                    .setTitle(activity.getTitle())
                    .setMessage(text)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        }
    }
}

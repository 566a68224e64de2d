/*
 * Builds and shows custom-layout AlertDialogs on an Activity context: an email prompt, yes/no
 * prompts, a notice with only an OK button, and a message dialog that can confirm itself on a
 * timer. Each public show method returns at once if the activity is finishing. Otherwise it
 * inflates a layout, shows the dialog with builder.show(), then wires the buttons to private
 * static handlers that capture the shown AlertDialog. The handlers report the click through one of
 * the three listener interfaces and close the dialog only while it is still showing and the
 * activity is not finishing. Every method casts the context to Activity, so a non-Activity context
 * fails with ClassCastException.
 */
package com.galbevel.gotservices.fragment.facesdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galbevel.gotservices.R;
import com.galbevel.gotservices.dao.APIDao;
import com.galbevel.gotservices.utils.Utils;

public class Dialogs {
    /**
     * With a null listener a Submit tap does nothing and the dialog stays open. Otherwise the
     * trimmed text is validated: an invalid address puts an error on the field, moves focus there
     * and keeps the dialog up.
     */
    private static void handleEmailConfirm(DialogListenerEmail dialogListener,
            EditText emailTV, Context context, AlertDialog al, View ignore) {
        if (dialogListener != null) {
            if (!Utils.isEmailAddressValid(emailTV.getText().toString().trim())) {
                emailTV.setError(context.getString(R.string.error_invalid_email));
                emailTV.requestFocus();
            } else {
                // The dialog is cancelled before the callback runs, so the listener receives the
                // trimmed address after the dialog has closed.
                if (al != null && al.isShowing() && !((Activity) context).isFinishing()) al.cancel();
                dialogListener.OnButtonClick(emailTV.getText().toString().trim());
            }
        }
    }

    /**
     * Used by the email dialog's cancel button, this closes the dialog without telling the
     * listener. The showing/finishing guard avoids closing a dialog that is already gone or whose
     * window is being torn down.
     */
    private static void cancelDialog(AlertDialog al, Context context, View ignore) {
        if (al != null && al.isShowing() && !((Activity) context).isFinishing()) al.cancel();
    }

    /**
     * The listener is called first with code 0 while the dialog is still showing, then the dialog
     * is dismissed. dismiss() does not fire an OnCancelListener, unlike the cancel() used by the
     * email and success dialogs.
     */
    private static void handleCancelInfo(DialogListenerNew ina, AlertDialog al, Context context, View ignore) {
        ina.OnButtonClick(al, 0);
        if (al != null && al.isShowing() && !((Activity) context).isFinishing()) al.dismiss();
    }

    /**
     * Same order as the negative handler, but it reports code 1 for the positive button.
     */
    private static void handleOkInfo(DialogListenerNew ina, AlertDialog al, Context context, View ignore) {
        ina.OnButtonClick(al, 1);
        if (al != null && al.isShowing() && !((Activity) context).isFinishing()) al.dismiss();
    }

    /**
     * Serves the overload that takes a message, with the same behaviour as the fixed-message
     * handlers: code 0, then dismiss.
     */
    private static void handleCancelInfoWithMessage(DialogListenerNew ina, AlertDialog al, Context context, View ignore) {
        ina.OnButtonClick(al, 0);
        if (al != null && al.isShowing() && !((Activity) context).isFinishing()) al.dismiss();
    }

    private static void handleOkInfoWithMessage(DialogListenerNew ina, AlertDialog al, Context context, View ignore) {
        ina.OnButtonClick(al, 1);
        if (al != null && al.isShowing() && !((Activity) context).isFinishing()) al.dismiss();
    }

    /**
     * Serves showInformationDialogSingle, whose cancel view is set to GONE, so a user cannot reach
     * this path by tapping.
     */
    private static void handleCancelSingle(DialogListenerNew ina, AlertDialog al, Context context, View ignore) {
        ina.OnButtonClick(al, 0);
        if (al.isShowing() && !((Activity) context).isFinishing()) al.dismiss();
    }

    private static void handleOkSingle(DialogListenerNew ina, AlertDialog al, Context context, View ignore) {
        ina.OnButtonClick(al, 1);
        if (al.isShowing() && !((Activity) context).isFinishing()) al.dismiss();
    }

    /**
     * Prefills the field with the "email" value stored in APIDao, or an empty string if none is
     * stored, so the user can confirm or edit a saved address.
     */
    public static void showEmailDialog(Context context, DialogListenerEmail dialogListener) {
        if (((Activity) context).isFinishing()) {
            return;
        }
        final AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(context);
        LayoutInflater li = LayoutInflater.from(context);
        @SuppressLint("InflateParams") View dialogview = li.inflate(R.layout.popup_email_dialog, null, false);
        TextView SubmitTV = dialogview.findViewById(R.id.yesDiscardTV);
        final TextView cancelTV = dialogview.findViewById(R.id.noTV);
        final EditText emailTV = dialogview.findViewById(R.id.emailET);
        emailTV.setText(APIDao.getInstance(context).getString("email", ""));
        builder.setView(dialogview);

        // Click listeners are attached after show(), because the handlers need the AlertDialog
        // instance that show() returns.
        final AlertDialog alertPRNo = builder.show();
        SubmitTV.setOnClickListener(v -> handleEmailConfirm(dialogListener, emailTV, context, alertPRNo, v));
        cancelTV.setOnClickListener(v -> cancelDialog(alertPRNo, context, v));
    }

    /**
     * Yes/no prompt whose text comes from a fixed string resource. With a null listener neither
     * button gets a click handler, so the dialog can then close only through the Builder's default
     * cancel behaviour (back press or touch outside).
     */
    public static void showInformationDialog(Context context, DialogListenerNew dialogListener) {
        if (((Activity) context).isFinishing()) {
            return;
        }
        final AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(context);
        LayoutInflater li = LayoutInflater.from(context);
        @SuppressLint("InflateParams") View dialogView = li.inflate(R.layout.popup_exitdialog, null, false);
        TextView msgTV = dialogView.findViewById(R.id.exit_msg);
        TextView okTV = dialogView.findViewById(R.id.okTV);
        TextView cancelTV = dialogView.findViewById(R.id.cancel);
        okTV.setText(context.getString(R.string.yes));
        cancelTV.setText(context.getString(R.string.no));

        msgTV.setText(context.getString(R.string.capture_live_photo));
        builder.setView(dialogView);

        AlertDialog alertPRYes = builder.show();
        if (dialogListener != null) {
            cancelTV.setOnClickListener(v -> handleCancelInfo(dialogListener, alertPRYes, context, v));
            okTV.setOnClickListener(v -> handleOkInfo(dialogListener, alertPRYes, context, v));
        }
    }

    /**
     * Identical to the fixed-message overload except that the caller supplies the text shown above
     * the yes/no buttons.
     */
    public static void showInformationDialog(Context context, String msg, DialogListenerNew ina) {
        if (((Activity) context).isFinishing()) {
            return;
        }
        final AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(context);
        LayoutInflater li = LayoutInflater.from(context);
        @SuppressLint("InflateParams") View dialogView = li.inflate(R.layout.popup_exitdialog, null, false);
        TextView msgTV = dialogView.findViewById(R.id.exit_msg);
        TextView okTV = dialogView.findViewById(R.id.okTV);
        TextView cancelTV = dialogView.findViewById(R.id.cancel);
        okTV.setText(context.getString(R.string.yes));
        cancelTV.setText(context.getString(R.string.no));

        msgTV.setText(msg);
        builder.setView(dialogView);

        AlertDialog alertPRYes = builder.show();
        if (ina != null) {
            cancelTV.setOnClickListener(v -> handleCancelInfoWithMessage(ina, alertPRYes, context, v));
            okTV.setOnClickListener(v -> handleOkInfoWithMessage(ina, alertPRYes, context, v));
        }
    }

    /**
     * Notice with a single OK button and a fixed limit message. The cancel view is hidden, and its
     * text is still set even though it is never shown.
     */
    public static void showInformationDialogSingle(Context context, DialogListenerNew ina) {
        if (((Activity) context).isFinishing()) {
            return;
        }
        final AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(context);
        LayoutInflater li = LayoutInflater.from(context);
        @SuppressLint("InflateParams") View dialogView = li.inflate(R.layout.popup_exitdialog, null, false);
        TextView msgTV = dialogView.findViewById(R.id.exit_msg);
        TextView okTV = dialogView.findViewById(R.id.okTV);
        TextView cancelTV = dialogView.findViewById(R.id.cancel);
        cancelTV.setVisibility(View.GONE);
        okTV.setText(context.getString(R.string.ok));
        cancelTV.setText(context.getString(R.string.no));

        msgTV.setText(context.getString(R.string.limit_exceeds));
        builder.setView(dialogView);

        AlertDialog alertPRYes = builder.show();
        // These calls block back-press and outside-touch cancelling, so the OK button, which is
        // wired only when ina is non-null, is the one way this method gives the user to close the
        // dialog.
        alertPRYes.setCancelable(false);
        alertPRYes.setCanceledOnTouchOutside(false);
        if (ina != null) {
            cancelTV.setOnClickListener(v -> handleCancelSingle(ina, alertPRYes, context, v));
            okTV.setOnClickListener(v -> handleOkSingle(ina, alertPRYes, context, v));
        }
    }

    /**
     * The dialog is cancelled before the listener runs, so OnButtonClick receives an
     * already-closed dialog. With a null listener the tap does nothing and the dialog stays open.
     */
    private static void handleSuccessButton(DialogListener dialogListener, AlertDialog al,
                                              Context context, View ignore) {
        if (dialogListener != null) {
            if (al != null && al.isShowing() && !((Activity) context).isFinishing()) al.cancel();
            dialogListener.OnButtonClick(al);
        }
    }

    private static void dismissSuccessDialog(AlertDialog alertDialog, Context context, View ignore) {
        if (alertDialog != null && alertDialog.isShowing() && !((Activity) context).isFinishing()) {
            alertDialog.cancel();
        }
    }

    /**
     * Runs when the timer fires. If the user has already tapped a button, the dialog is no longer
     * showing and nothing happens. Otherwise performClick runs the yes handler, and so the
     * listener, exactly as a real tap would.
     */
    private static void dismissAfterClick(AlertDialog alertDialog, Context context, TextView yesButton) {
        if (alertDialog != null && alertDialog.isShowing() && !((Activity) context).isFinishing()) {
            yesButton.performClick();
            alertDialog.cancel();
        }
    }

    // When duration > 0, the dialog performs a click of yesButton and hides itself after that many milliseconds
    public static void showSuccessDialog(Context context, String msg, DialogListener dialogListener, long duration) {
        if (((Activity) context).isFinishing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater li = LayoutInflater.from(context);
        @SuppressLint("InflateParams") View dialogview = li.inflate(R.layout.popup_message_ok_dialog, null, false);
        TextView msgTV = dialogview.findViewById(R.id.confirmMessageTV);
        TextView yesButton = dialogview.findViewById(R.id.yesDiscardTV);

        msgTV.setText(msg);
        builder.setView(dialogview);

        AlertDialog alertDialog = builder.show();
        yesButton.setOnClickListener(v -> handleSuccessButton(dialogListener, alertDialog, context, v));

        // A message equal to the dywtctts string turns the dialog into a yes/no question. "No"
        // cancels it without calling the listener. msg must be non-null, since equals is called on
        // it.
        if (msg.equals(context.getString(R.string.dywtctts))) {
            yesButton.setText(context.getString(R.string.yes));
            TextView noButton = dialogview.findViewById(R.id.noTV);
            noButton.setVisibility(View.VISIBLE);
            noButton.setText(context.getString(R.string.no));
            noButton.setOnClickListener(v -> dismissSuccessDialog(alertDialog, context, v));
        }

        // For example, a duration of 3000 posts the auto-confirm 3000 ms later on the main looper.
        // A duration of 0 or less leaves the dialog open until the user taps.
        if (duration > 0) {
            final Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(() -> dismissAfterClick(alertDialog, context, yesButton), duration);
        }
    }

    /**
     * Callback for the email dialog. It receives the trimmed, validated address.
     */
    public interface DialogListenerEmail
    {
        void OnButtonClick(String dialogName);
    }

    /**
     * Callback for yes/no prompts. type is 0 for the cancel button and 1 for the OK button.
     */
    public interface DialogListenerNew {
        void OnButtonClick(AlertDialog alertDialog, int type);
    }

    /**
     * Callback for the success dialog's confirm button, whether tapped or triggered by the timer.
     */
    public interface DialogListener {
        void OnButtonClick(AlertDialog alertDialog);
    }

}

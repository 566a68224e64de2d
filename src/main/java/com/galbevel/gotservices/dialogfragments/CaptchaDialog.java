/*
 * Builds a bottom-sheet dialog that asks the user to type the text of a captcha image and reports
 * the result to a CaptchaCallback. Everything is wired in the static factory: the close and
 * refresh controls, the keyboard Done action and the validate button. A correct entry calls
 * onCaptchaSuccess and then closes the sheet; a wrong or empty entry shows a toast, draws a new
 * captcha, clears the field and calls onCaptchaFailed with the sheet still open.
 */
package com.galbevel.gotservices.dialogfragments;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.galbevel.gotservices.R;
import com.galbevel.gotservices.callbacks.CaptchaCallback;
import com.galbevel.gotservices.captcha.Captcha;
import com.galbevel.gotservices.utils.TraceUtils;

public class CaptchaDialog extends BottomSheetDialog {
    /**
     * Private so the dialog is only built through newInstance, which attaches all listeners.
     */
    private CaptchaDialog(@NonNull Context context) {
        super(context);
    }

    public static CaptchaDialog newInstance(AppCompatActivity context, CaptchaCallback callback, String buttonText) {
        CaptchaDialog dialog = new CaptchaDialog(context);

        // The content view is set first because the findViewById calls below return null before
        // it.
        dialog.setContentView(R.layout.template_popup_captcha);

        Captcha captchaIV = dialog.findViewById(R.id.captchaIV);
        EditText captchaET = dialog.findViewById(R.id.captchaET);
        ImageView captchaRefresh = dialog.findViewById(R.id.captchaRefresh);

        View closeDialogButton = dialog.findViewById(R.id.closeDialog);
        // The close and refresh buttons are optional in the layout, hence the null checks;
        // captchaRefresh and captchaET are used without checks.
        if(closeDialogButton != null) {
            closeDialogButton.setOnClickListener(view -> {
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    TraceUtils.logException(e);
                }
            });
        }

        View refreshCaptchaButton = dialog.findViewById(R.id.refreshCaptchaButton);
        if(refreshCaptchaButton != null)  {
            refreshCaptchaButton.setOnClickListener(view -> {
                try {
                    captchaIV.refreshCaptcha();
                    captchaET.setText("");
                } catch(Exception e) {
                    TraceUtils.logException(e);
                }
            });
        }

        captchaRefresh.setOnClickListener(view -> {
            try {
                captchaIV.refreshCaptcha();
                captchaET.setText("");
            } catch (Exception ex) {
                TraceUtils.logException(ex);
            }
        });

        Button validateCaptchaButton = dialog.findViewById(R.id.validateCaptchaButton);
        captchaET.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                if(validateCaptchaButton != null) {
                    // Done acts as a tap on the validate button; returning false still lets the
                    // default editor action run.
                    validateCaptchaButton.callOnClick();
                }
            }
            return false;
        });

        // A null or empty buttonText keeps the label from the layout.
        if(!TextUtils.isEmpty(buttonText) && validateCaptchaButton != null) {
            validateCaptchaButton.setText(buttonText);
        }

        if(validateCaptchaButton != null) {
            validateCaptchaButton.setOnClickListener(view -> {
                try {
                    // Empty input counts as wrong without asking the captcha to verify it.
                    if (!TextUtils.isEmpty(captchaET.getText().toString()) && captchaIV.verify(captchaET.getText().toString())) {
                        callback.onCaptchaSuccess();
                        dialog.dismiss();
                    } else {
                        try {
                            Toast.makeText(context, context.getString(R.string.please_enter_valid_captcha), Toast.LENGTH_LONG).show();
                        } catch (Exception ex) {
                            TraceUtils.logException(ex);
                        }
                        captchaET.requestFocus();
                        // Reuses the refresh listener to draw a new image and clear the field, so
                        // each failed try faces a fresh captcha.
                        captchaRefresh.callOnClick();
                        callback.onCaptchaFailed();
                    }
                } catch (Exception ex) {
                    TraceUtils.logException(ex);
                }
            });
        }
        return dialog;
    }
}

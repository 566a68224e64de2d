package com.galbevel.gotservices.fragment.know_yourid;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.galbevel.gotservices.R;
import com.galbevel.gotservices.TAppFolio;
import com.galbevel.gotservices.callbacks.ILocationCallback;
import com.galbevel.gotservices.callbacks.IOkCancelCallback;
import com.galbevel.gotservices.callbacks.IVerifyContinueCallback;
import com.galbevel.gotservices.callbacks.SpinnerCallback;
import com.galbevel.gotservices.callbacks.UpdateCallBack;
import com.galbevel.gotservices.callbacks.UpdateSignatureCallback;
import com.galbevel.gotservices.fragment.Parent;
import com.galbevel.gotservices.utils.TraceUtils;
import com.galbevel.gotservices.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayOutputStream;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

public class KnowYourDrivingLicenseFragment extends Parent implements SpinnerCallback,
        DatePickerDialog.OnDateSetListener, UpdateCallBack, UpdateSignatureCallback, IOkCancelCallback
        , ILocationCallback,
        IVerifyContinueCallback {
    TAppFolio appFolio;
    private View contentView;
    private DisplayImageOptions displayImageOptions;
    private ImageLoader imageLoader;
    private View footerView;
    private View dlImageView;
    private int serviceId;
    private String serviceTitle;
    private String capturedPhoto;
    private JSONObject responseJson;
    private TextInputLayout inputLayout;
    private EditText licenseNumberInput;
    private EditText dobInput;
    private EditText dateInput;
    private EditText dlNumberInput;
    private EditText addressInput;
    private EditText fatherNameInput;
    private EditText issueDateInput;
    private EditText duplicatePermitReasonEditText;
    private EditText applicantNameInput;
    private LinearLayout detailsLayout;

    /**
     * Fills the result popup from the response data. A missing status key gives an empty string
     * from optString, which reads as not matched rather than throwing.
     */
    private void populateFullMatchResult(JSONObject data, JSONObject menuResponse, View popupView) {

        ((TextView) popupView.findViewById(R.id.lTxt)).setText(appFolio.getString(R.string.matched).toUpperCase());
        ((TextView) popupView.findViewById(R.id.dTxt)).setText((data.optString("dgMatchStatus").equalsIgnoreCase("MATCHED") ? appFolio.getString(R.string.matched) : appFolio.getString(R.string.not_matched)).toUpperCase());
        ((TextView) popupView.findViewById(R.id.pTxt)).setText((data.optString("photoMatchStatus").equalsIgnoreCase("MATCHED") ? appFolio.getString(R.string.matched) : appFolio.getString(R.string.not_matched)).toUpperCase());

        ((ImageView) popupView.findViewById(R.id.imgLiveness)).setImageResource(R.drawable.ic_success);
        // Only an exact case-insensitive "MATCHED" shows success; any other value, empty included,
        // shows the failure icon.
        if (data.optString("dgMatchStatus").equalsIgnoreCase("MATCHED")) {
            ((ImageView) popupView.findViewById(R.id.imgDemograph)).setImageResource(R.drawable.ic_success);
        } else {
            ((ImageView) popupView.findViewById(R.id.imgDemograph)).setImageResource(R.drawable.ic_failure);
        }

        if (data.optString("photoMatchStatus").equalsIgnoreCase("MATCHED")) {
            ((ImageView) popupView.findViewById(R.id.imgphotoMatch)).setImageResource(R.drawable.ic_success);
        } else {
            ((ImageView) popupView.findViewById(R.id.imgphotoMatch)).setImageResource(R.drawable.ic_failure);
        }

        // Both sides of this test compare the same "ovarallStatus" key against the same value, so
        // only an exact case-insensitive "Successful" under that spelling counts as verified;
        // anything else, including a missing key, falls to the unverified branch.
        if (data.optString("ovarallStatus").equalsIgnoreCase("Successful") ||
                data.optString("ovarallStatus").equalsIgnoreCase("Successful")) {
            ((TextView) popupView.findViewById(R.id.oTxt)).setText(appFolio.getString(R.string.vs));
            ((ImageView) popupView.findViewById(R.id.imgOverall)).setImageResource(R.drawable.success_pensioner);
        } else {
            ((TextView) popupView.findViewById(R.id.oTxt)).setText(appFolio.getString(R.string.vu));
            ((ImageView) popupView.findViewById(R.id.imgOverall)).setImageResource(R.drawable.failure_pensioner);
        }


    }

    /**
     * Shows the partial-match layout: liveness is always marked successful and the photo match and
     * overall status are always marked failed, whatever the JSON says; only the demographic and
     * photo text labels follow the response.
     */
    private void populatePartialMatchResult(JSONObject data, JSONObject menuResponse, View popupView) {
        ((TextView) popupView.findViewById(R.id.lTxt)).setText(appFolio.getString(R.string.matched).toUpperCase());
        ((TextView) popupView.findViewById(R.id.dTxt)).setText((data.optString("dgMatchStatus").equalsIgnoreCase("MATCHED") ? appFolio.getString(R.string.matched) : appFolio.getString(R.string.not_matched)).toUpperCase());
        ((TextView) popupView.findViewById(R.id.pTxt)).setText((data.optString("photoMatchStatus").equalsIgnoreCase("MATCHED") ? appFolio.getString(R.string.matched) : appFolio.getString(R.string.not_matched)).toUpperCase());
        ((TextView) popupView.findViewById(R.id.oTxt)).setText("");
        (popupView.findViewById(R.id.tv_overal)).setVisibility(View.VISIBLE);

        ((ImageView) popupView.findViewById(R.id.imgLiveness)).setImageResource(R.drawable.ic_success);
        ((ImageView) popupView.findViewById(R.id.imgphotoMatch)).setImageResource(R.drawable.ic_failure);
        ((ImageView) popupView.findViewById(R.id.imgOverall)).setImageResource(R.drawable.failure_pensioner);
        ((TextView) popupView.findViewById(R.id.oTxt)).setText(appFolio.getString(R.string.vu));
    }

    private void openAppSettings() {
        final Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The "package" scheme with this app's name makes the settings screen open on this app's
        // own details page.
        intent.setData(Uri.fromParts("package", appFolio.getPackageName(), null));
        startActivity(intent);
    }

    private void setResultContainerVisibility(int visibility) {
        detailsLayout.setVisibility(visibility);
        // Every call also drops all child views, so showing the container again starts empty.
        detailsLayout.removeAllViews();
    }

    private void setupClickableNote(TextView noteTextView) {
        String note = appFolio.getString(R.string.mandal_note);
        String clickText = appFolio.getString(R.string.click_here).toLowerCase();
        // If the lower-cased click text does not occur in the note, startIndex is -1, so endIndex
        // is one less than its length and setSpan throws for the negative start.
        int startIndex = note.indexOf(clickText);
        // The span length uses the original string; this only matches the searched text while
        // lower-casing keeps the same length.
        int endIndex = startIndex + appFolio.getString(R.string.click_here).length();

        SpannableString spannableString = new SpannableString(note);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(@NotNull View widget) {
                // Pops one back stack entry before opening the sub-service screen, so the new
                // screen takes this one's place instead of stacking on it.
                appFolio.clearOneFragmentBackStack();
                openSubServiceFragment();
            }
        };

        // The bold span starts at 0, so the whole note up to the end of the link text is bold, not
        // only the link.
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(clickableSpan, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(Color.RED), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        noteTextView.setText(spannableString);
        // Without a link movement method the clickable span draws but does not react to taps.
        noteTextView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void showPermissionDeniedDialog() {
        // Three API bands pick the permission name shown: above S_V2 it names Photos and Videos,
        // below Q it names Storage, and from Q up to S_V2 it names Files and media. Every branch
        // only opens the app settings page; none requests the permission itself.
        if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.S_V2) {
            new AlertDialog.Builder(this.appFolio)
                    .setTitle("Permission Required")
                    .setMessage("Please grant Photos and Videos permission to access external storage in the app settings.")
                    .setPositiveButton("Grant Permission", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            openAppSettings();
                        }
                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                        }
                    })
                    .create()
                    .show();
        } else if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            new AlertDialog.Builder(this.appFolio)
                    .setTitle("Permission Required")
                    .setMessage("Please grant Storage permission to access external storage in the app settings.")
                    .setPositiveButton("Grant Permission", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            openAppSettings();
                        }
                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                        }
                    })
                    .create()
                    .show();
        } else if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            new AlertDialog.Builder(this.appFolio)
                    .setTitle("Permission Required")
                    .setMessage("Please grant Files and media permission to access external storage in the app settings.")
                    .setPositiveButton("Grant Permission", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            openAppSettings();
                        }
                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                        }
                    })
                    .create()
                    .show();
        }

    }

    /**
     * Clearing the error and focus before setting them again makes the error and focus change take
     * effect even when the same field already shows an error.
     */
    private void showFieldError(EditText field, String message) {
        field.setError(null);
        field.clearFocus();
        field.setError(message);
        field.requestFocus();
        showKeyboard(field);
    }

    @SuppressLint("InflateParams")
    private void showSuccessPopup() {
        // Kept outside the try so the result fill-in below can still run if a later step throws
        // after inflation.
        View popupView = null;
        try {
            LayoutInflater inflater = (LayoutInflater) appFolio.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (inflater != null) {
                popupView = inflater.inflate(R.layout.layout_knowyourid_success, null);
                // A non-focusable popup does not take key input or focus from the window behind
                // it.
                boolean focusable = false;
                PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, focusable);
                popupWindow.showAtLocation(contentView, Gravity.CENTER, 0, 0);
                // The form is hidden and the toolbar turned off while the popup is shown; the OK
                // and close handlers are expected to bring them back.
                contentView.setVisibility(View.GONE);
                appFolio.showToolbar(false);
                popupView.findViewById(R.id.satusCv).setVisibility(View.GONE);
                popupView.findViewById(R.id.authenticatedOnTxt).setVisibility(View.GONE);
                popupView.findViewById(R.id.resultLL).setVisibility(View.GONE);

                ImageView detailImage = popupView.findViewById(R.id.detailImg);
                ImageView comparedPhoto = popupView.findViewById(R.id.comparedImg);
                // These views come from dlImageView rather than the popup, so dlImageView must
                // already be inflated, or this throws and the rest of the setup is skipped.
                ImageView delImage = dlImageView.findViewById(R.id.compared_dl_Img);
                TextView dlNO = dlImageView.findViewById(R.id.dl_number);
                Button buttonok = dlImageView.findViewById(R.id.okButton);

                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                byte[] imageByteArray = stream.toByteArray();


                // Captured photo is held as a Base64 string
                byte[] decodedBytes = Base64.decode(capturedPhoto, Base64.DEFAULT);
                // decodeByteArray returns null for bytes that are not an image, which leaves the
                // image view empty.
                Bitmap decodedBitmap = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
                detailImage.setImageBitmap(decodedBitmap);

                // Throws JSONException when "data" is missing, and the outer catch skips
                // everything that follows.
                JSONObject data = responseJson.getJSONObject("data");
                String departmentPhoto = Utils.getString(data, "departmentPhoto");
                // The department photo is loaded by URL or URI from the response and arrives
                // asynchronously; the decoded captured photo is set at once.
                imageLoader.displayImage(departmentPhoto, comparedPhoto, displayImageOptions);
                popupView.findViewById(R.id.bankAccTxt).setVisibility(View.GONE);
                try {
                    popupView.findViewById(R.id.bankAccTxt).setVisibility(View.GONE);
                    popupView.findViewById(R.id.ppoTxt).setVisibility(View.GONE);
                    popupView.findViewById(R.id.nameTxt).setVisibility(View.GONE);
                    popupView.findViewById(R.id.nameTxtasperDL).setVisibility(View.GONE);
                    popupView.findViewById(R.id.nameTxt1).setVisibility(View.GONE);
                    popupView.findViewById(R.id.fathernameTxtasPerDL).setVisibility(View.GONE);
                    popupView.findViewById(R.id.dlrecordsTxt).setVisibility(View.GONE);
                    popupView.findViewById(R.id.facialmatchingTxt).setVisibility(View.GONE);
                    popupView.findViewById(R.id.responseTimeTxt).setVisibility(View.GONE);

                    popupView.findViewById(R.id.comparepiclayout).setVisibility(View.VISIBLE);
                    popupView.findViewById(R.id.submitpiclayout).setVisibility(View.VISIBLE);

                    ((ImageView) popupView.findViewById(R.id.imgLiveness)).setImageResource(R.drawable.ic_success);
                    ((ImageView) popupView.findViewById(R.id.imgDemograph)).setImageResource(R.drawable.ic_success);
                    popupView.findViewById(R.id.extranamelayout).setVisibility(View.VISIBLE);
                    ((TextView) popupView.findViewById(R.id.oTxt)).setText(appFolio.getString(R.string.vu));

                } catch (Resources.NotFoundException exception) {
                    TraceUtils.logException(exception);
                }
                popupView.findViewById(R.id.okButton).setVisibility(View.VISIBLE);

                // OK is the only visible way out, since the close button below is hidden even
                // though a listener is set on it.
                popupView.findViewById(R.id.okButton).setOnClickListener(v -> onDismissPopupClicked(popupWindow, v));
                popupView.findViewById(R.id.closePopup).setVisibility(View.GONE);
                ((ImageView) popupView.findViewById(R.id.closePopup)).setOnClickListener(v -> closePopup(popupWindow, v));
                // Removes the layout's own background so only the popup content is drawn over the
                // hidden form.
                popupView.setBackground(null);
            }
        } catch (Exception exception) {
            exception.getMessage();
            TraceUtils.logException(exception);
        }
        if (popupView != null) {
            try {
                // Runs even when the setup above threw partway, as long as the layout was
                // inflated, so the match rows and overall status are still filled in; it also
                // overwrites the icons set above, leaving photo match and overall status shown as
                // failed.
                populatePartialMatchResult(responseJson.getJSONObject("data"), responseJson, popupView);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}

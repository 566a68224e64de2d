package com.galbevel.gotservices.fragment.know_yourid;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.annotation.Nullable;
import co.belrabex.hypersnapsdk.objects.HVError;
import co.belrabex.hypersnapsdk.objects.HVResponse;

import com.google.android.material.textfield.TextInputLayout;
import com.galbevel.gotservices.GOTServicesApplication;
import com.galbevel.gotservices.R;
import com.galbevel.gotservices.TAppFolio;
import com.galbevel.gotservices.callbacks.ILocationCallback;
import com.galbevel.gotservices.callbacks.IOkCancelCallback;
import com.galbevel.gotservices.callbacks.IVerifyContinueCallback;
import com.galbevel.gotservices.callbacks.SpinnerCallback;
import com.galbevel.gotservices.callbacks.UpdateCallBack;
import com.galbevel.gotservices.callbacks.UpdateSignatureCallback;
import com.galbevel.gotservices.controls.CustomAutoCompleteTextView;
import com.galbevel.gotservices.dao.APIDao;
import com.galbevel.gotservices.dialogfragments.ConfirmDetailsDialog;
import com.galbevel.gotservices.fragment.Parent;
import com.galbevel.gotservices.service.LocationAPI;
import com.galbevel.gotservices.utils.TraceUtils;
import com.galbevel.gotservices.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import java.util.ArrayList;
import java.util.Calendar;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Form screen for a driving-licence flow. It reacts to the document type chosen, captures a face
 * photo with a liveness result, and asks for confirmation on back when any tracked field has text
 * or the isDirty flag is set.
 */
public class KnowYourDrivingLicenseFragment extends Parent implements SpinnerCallback, DatePickerDialog.OnDateSetListener,
        UpdateCallBack, UpdateSignatureCallback, IOkCancelCallback, ILocationCallback, IVerifyContinueCallback {

    private Parent.OnFragmentInteractionListener fragmentListener;
    TAppFolio appFolio;
    private EditText dobEditText, lastInput, emailInput, licenceNumberEditText, nameEditText, inputField2;
    private EditText dateInput, addressInput3, addressInput2, fatherNameInput, applicantNameEditText2,
            applicantFatherNameEditText;
    private EditText dayEditText, monthEditText, emailCode, chassisNumberEditText, vehicleNumberEditText,
            issueDateInput, inputField3, inputField4;
    private TextInputLayout forwardJourneyLayout, licenceInputLayout, inputLayout;
    private Spinner goodsToCarrySpinner;
    private final JSONArray items = new JSONArray();
    private CustomAutoCompleteTextView constituencyEditText;
    private LinearLayout extraLayout, additionalCategoryLayout;
    private String documentType,
            regValidFromDate, regValidToDate;

    private JSONArray suggestionArray, dataArray;
    private View contentView;
    private ConfirmDetailsDialog confirmDialog;
    private RelativeLayout dialogLayout;
    private ImageLoader imageLoader;
    private DisplayImageOptions  displayImageOptions;
    private TextView captureHintText, additionalCategoryTextView ;
    private Button captureButton;
    private ImageView capturedImageView;
    private View captureLayout;
    private RelativeLayout captureTxtLayout;
    private View submittedLayout;
    private String imageId ;
    private JSONObject responseJson;
    private Uri imageUri;
    private View voterIdDetailsView, dlImageView, resultLayout;
    private ImageView applicantArrow;
    private Button  applicantDetailsContinueButton, proceedButton;
    private String  dateFieldKey = "dob";
    private Button proceedButton2;
    private RelativeLayout continueLayout;
    private View keyLabelsView, noKeyLabelsView;
    private Button chassisSubmitButton, continueButton;
    private int serviceId;
    private String capturedPhoto;
    private Bitmap bitmap;

    /**
     * Choosing "no" hides the additional categories and unchecks every CheckBox under them, so no
     * hidden choice stays selected.
     */
    private void onCategoryRadioChanged(RadioGroup group, int checkedId) {
        if (checkedId == R.id.rbYes) {
            additionalCategoryTextView.setVisibility(View.VISIBLE);
            additionalCategoryLayout.setVisibility(View.VISIBLE);
        } else {
            additionalCategoryTextView.setVisibility(View.GONE);
            additionalCategoryLayout.setVisibility(View.GONE);
            // Only direct children are visited. A CheckBox nested inside another layout keeps its
            // state.
            int childCount = additionalCategoryLayout.getChildCount();
            for (int index = 0; index < childCount; index++) {
                View child = additionalCategoryLayout.getChildAt(index);
                if (child instanceof CheckBox) {
                    ((CheckBox) child).setChecked(false);
                }
            }
        }
    }

    // When focus leaves the field, keep the typed text only if it matches a suggestion name
    private void onConstituencyFocusChanged(View view, boolean hasFocus) {
        if (!hasFocus) {
            String text = constituencyEditText.getText().toString().trim();
            if (!TextUtils.isEmpty(text)) {
                JSONArray array = suggestionArray;
                // When there are no suggestions, the typed text and its tag are left untouched.
                if (array != null && array.length() > 0) {
                    // The list is compared case-insensitively by name. The first match sets the
                    // tag to its id and ends the method.
                    for (int index = 0; index < suggestionArray.length(); index++) {
                        try {
                            JSONObject jsonObject = suggestionArray.getJSONObject(index);
                            if (jsonObject.optString("name").equalsIgnoreCase(text)) {
                                constituencyEditText.setTag(jsonObject.optString("id"));
                                return;
                            }
                        } catch (JSONException e) {
                            TraceUtils.logException(e);
                        }
                    }
                    // Nothing matched, so the free text and any earlier id are both cleared. A
                    // name that isn't in the list can't stay in the field.
                    constituencyEditText.setText("");
                    constituencyEditText.setTag("");
                }
            }
        }
    }

    /**
     * Returning false lets the IME go on with its default Done handling after the click.
     */
    private boolean onLastFieldEditorAction(TextView view, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            Button button = proceedButton2;
            if (button != null) {
                button.callOnClick();
            }
        }
        return false;
    }

    private void onImageUploaded(JSONObject object) {
        imageId = object.optString("imageid");
        ((TextView) captureLayout.findViewById(R.id.titleCapture))
                .setText(appFolio.getString(R.string.pcicpic));
        captureHintText.setVisibility(View.GONE);
        proceedButton.setText(appFolio.getString(R.string.submit));
        proceedButton.setVisibility(View.VISIBLE);
        captureButton.setText(appFolio.getString(R.string.edit_image));
        capturedImageView.setImageBitmap(bitmap);
    }

    private void onConsentCheckedChanged(CompoundButton button, boolean isChecked) {
        // This only reads the visibility of the continue button and changes nothing.
        if (documentType.equals(appFolio.getString(R.string.nllfell)) && isFormComplete()) {
            applicantDetailsContinueButton.getVisibility();
        }
    }

    private void onDeclarationCheckedChanged(CompoundButton button, boolean isChecked) {
        if (documentType.equals(appFolio.getString(R.string.nllanvdl)) && isFormComplete()) {
            applicantDetailsContinueButton.getVisibility();
        }
    }

    private boolean onInputEditorAction(EditText text, TextView view, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            Button button;
            // Done on the licence field triggers continue, and Done on the chassis field triggers
            // chassis submit. Every other field consumes the action and does nothing.
            if (text.getId() == R.id.licenceNumberET) {
                button = continueButton;
            } else {
                if (text.getId() != R.id.vehicleChassisNoET) {
                    return true;
                }
                button = chassisSubmitButton;
            }
            button.callOnClick();
        }
        // Always returns true, so the default Done handling never runs for these fields.
        return true;
    }

    private void showKeyboard(EditText text) {
        text.requestFocus();
        // The keyboard is shown after a 200 ms delay, once the focus request has been handled.
        text.postDelayed(() -> showSoftInput(text), 200L);
    }

    private void onPopupHomeClicked(PopupWindow window, View view) {
        window.dismiss();
        contentView.setVisibility(View.VISIBLE);
        appFolio.showToolbar(true);
        appFolio.revertToHome();
    }

    private static void dismissPopup(PopupWindow window, View view) {
        window.dismiss();
    }

    private void showSoftInput(EditText text) {
        InputMethodManager inputMethodManager = (InputMethodManager) appFolio.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.showSoftInput(text, 0);
        }
    }

    /**
     * Both the DG match status and the photo match status must be "MATCHED" to show the licence
     * details. Any other result pops one fragment off the back stack.
     */
    private void onMatchResultClicked(PopupWindow window, String submittedImageUrl, ImageView idCardImageView,
                                      TextView idNumberTextView, Button button, View view) {
        window.dismiss();
        contentView.setVisibility(View.VISIBLE);
        appFolio.showToolbar(true);
        try {
            if (responseJson.getJSONObject("data").optString("dgMatchStatus").equalsIgnoreCase("MATCHED")
                    && responseJson.getJSONObject("data").optString("photoMatchStatus").equalsIgnoreCase("MATCHED")) {
                submittedLayout.setVisibility(View.GONE);
                ImageView submittedImageView = submittedLayout.findViewById(R.id.userSubmittedImg);
                imageLoader.displayImage(submittedImageUrl, submittedImageView, displayImageOptions);
                setDetailsVisibility(View.GONE);
                dlImageView.setVisibility(View.VISIBLE);
                imageLoader.displayImage(Utils.getString(responseJson.getJSONObject("data"), "idCard"),
                        idCardImageView, displayImageOptions);
                idNumberTextView.setText(appFolio.getString(R.string.drivers_license_number) + " : "
                        + Utils.getString(responseJson.getJSONObject("data"), "idNumber"));
                // The applicant section is collapsed before the licence data is filled in.
                toggleSection(extraLayout, applicantArrow, Boolean.FALSE, null, "", Boolean.FALSE);
                showLicenceDetails(responseJson.getJSONObject("data"));
                button.setOnClickListener(new LicenceDetailsClickListener(this));
                // This closes whichever step is still open. If the capture button is visible, the
                // capture step is collapsed. Otherwise, a visible continue button in the details
                // step gets collapsed.
                if (captureButton.getVisibility() == View.VISIBLE) {
                    captureButton.setVisibility(View.GONE);
                    proceedButton.setVisibility(View.GONE);
                    captureTxtLayout.callOnClick();
                } else if (voterIdDetailsView.findViewById(R.id.btnVoterIdDetailsContinue).getVisibility() == View.VISIBLE) {
                    voterIdDetailsView.findViewById(R.id.btnVoterIdDetailsContinue).setVisibility(View.GONE);
                    voterIdDetailsView.findViewById(R.id.voterIdTxtRL).callOnClick();
                }
            } else {
                // Either status is not a match, so the flow goes back one screen.
                appFolio.clearOneFragmentBackStack();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static void closePopup(PopupWindow window, View view) {
        window.dismiss();
    }

    private void showCapturedImage(HVResponse response) {
        try {
            captureHintText.setVisibility(View.GONE);
            proceedButton.setText(appFolio.getString(R.string.submit));
            proceedButton.setVisibility(View.VISIBLE);
            captureButton.setText(appFolio.getString(R.string.edit_image));
            ((TextView) captureLayout.findViewById(R.id.titleCapture))
                    .setText(appFolio.getString(R.string.pcicpic));
            Uri uri = imageUri = Uri.parse("file:///" + response.getImageURI());
            try {
                // If encoding fails, capturedPhoto keeps its earlier value while the new image is
                // still shown.
                capturedPhoto = Utils.encodeImage(uri.getPath());
            } catch (Exception e) {
                e.getMessage();
            }
            imageLoader.displayImage(imageUri.toString(), capturedImageView, displayImageOptions);
        } catch (Exception e) {
            TraceUtils.logThrowable(e);
        }
    }

    private void onFaceCaptureResult(HVError error, HVResponse response) {
        // response is read before error is checked, so this needs a non-null response even when
        // there is an error.
        JSONObject apiResult = response.getApiResult();
        // Only a successful API result with status code "200" and a "result" field goes on. Every
        // other outcome is silently ignored.
        if (error == null && Utils.getString(apiResult, "statusCode").equalsIgnoreCase("200") && apiResult.has("result")) {
            JSONObject result = Utils.getJsonObj(Utils.getString(apiResult, "result"));
            if (result == null) {
                return;
            }
            // Liveness check failed: report it instead of showing the image
            if (result.optString("live").equalsIgnoreCase("no")) {
                try {
                    apiResult.put("resDesc", appFolio.getString(R.string.live_fails));
                } catch (JSONException e) {
                    TraceUtils.logThrowable(e);
                }
                appFolio.showResDescMsg(apiResult, "resDesc");
                return;
            }
            try {
                // The UI update is delayed 100 ms and runs on the looper of the calling thread.
                new Handler().postDelayed(() -> showCapturedImage(response), 100L);
            } catch (Exception e) {
                TraceUtils.logThrowable(e);
            }
        }
    }

    @Override
    public boolean back() {
        // Leaving the screen needs confirmation only when there is data in a tracked field.
        // Returning false lets normal back navigation happen.
        if (isDirty()) {
            return displayGoBackConfirmation();
        }
        return false;
    }

    /**
     * These five fields define "primary" data for the dirty check.
     */
    public String getViewsDataForPrimary() {
        ArrayList<View> views = new ArrayList<>();
        views.add(licenceNumberEditText);
        views.add(nameEditText);
        views.add(inputField2);
        views.add(chassisNumberEditText);
        views.add(vehicleNumberEditText);
        return getCurrentText(views);
    }

    @Override
    public void gpsSetting(int val) {

    }

    public boolean isDirty() {
        try {
            String viewsDataForPrimary = getViewsDataForPrimary();
            TraceUtils.logE("BACK ALERT", "BACK ALERT modifiedData: " + viewsDataForPrimary);
            // Dirty means there is non-empty text in the tracked views or the inherited isDirty
            // flag is set. Any exception counts as not dirty.
            return !"".equalsIgnoreCase(viewsDataForPrimary) || isDirty;
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
        return false;
    }

    public void launchFaceCapture() {
        // A result of 1 is taken as permission granted. Both the camera permission and the fine
        // location permission are needed to continue.
        if (checkPermission("android.permission.CAMERA", 8971) == 1
                && checkPermission("android.permission.ACCESS_FINE_LOCATION", 103) == 1) {
            LocationManager locationMgr = (LocationManager) appFolio.getSystemService(Context.LOCATION_SERVICE);
            if (locationMgr == null) return;
            boolean isGPSenabled = locationMgr.isProviderEnabled(LocationManager.GPS_PROVIDER);
            LocationAPI locationAPi = new LocationAPI(appFolio);
            // When GPS is off, location updates are started and no capture is reset. The user has
            // to tap again once GPS is enabled.
            if (!isGPSenabled) {
                locationAPi.initialize(appFolio);
                locationAPi.startLocation();
            } else {
                // If a photo was already taken, the screen goes back to its pre-capture state:
                // hint shown, image cleared, and submit hidden.
                if (captureButton.getText().toString().trim().equals(appFolio.getString(R.string.edit_image))) {
                    captureHintText.setVisibility(View.VISIBLE);
                    capturedImageView.setImageDrawable(null);
                    captureButton.setText(appFolio.getString(R.string.click_photo));
                    proceedButton.setVisibility(View.GONE);
                    TextView tv = captureLayout.findViewById(R.id.titleCapture);
                    tv.setText(appFolio.getString(R.string.pcsoys_));
                }
                resetCaptureState();
            }
        }
    }

    @Override
    public void locationEnabled(boolean val) {

    }

    @Override
    public void locationError(String error) {

    }

    @Override
    public void locationPoint(double latitude, double longitude, Address address) {

    }

    @Override
    public void onAttach(@NotNull Context context) {
        super.onAttach(context);
        // The host activity must be a TAppFolio and an OnFragmentInteractionListener. Any other
        // host fails with ClassCastException here.
        appFolio = (TAppFolio) context;
        fragmentListener = (Parent.OnFragmentInteractionListener) context;
    }

    @Override
    public void onCancelClicked() {
        appFolio.clearFragmentBackStack();
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        try {
            appFolio.hideOnlySoftKeyboard();
            // The app locale is applied again on every click, using the stored locale index into
            // the lang_locale array.
            String[] lang = appFolio.getResources().getStringArray(R.array.lang_locale);
            Utils.setLocale(appFolio, lang[APIDao.getInstance(appFolio).getLocaleIndex()]);

            switch (v.getId()) {

                case R.id.addressChangedIV:
                case R.id.insuranceValidityFromIV:
                case R.id.insuranceValidityToIV:
                case R.id.iv_dob:
                case R.id.iv_training_date:
                case R.id.permitValidityFromIV:
                case R.id.permitValidityToIV:
                case R.id.pucValidityFromIV:
                case R.id.pucValidityToIV: {
                    // By default, dates can be picked from 1 Jan 1900 up to today. The switch
                    // below narrows these bounds for each icon.
                    Calendar calendar = Calendar.getInstance();
                    int date, month, year;
                    int minDate, minMonth, minYear;

                    date = calendar.get(Calendar.DATE);
                    month = calendar.get(Calendar.MONTH);
                    year = calendar.get(Calendar.YEAR);

                    minDate = 1;
                    minMonth = 0;
                    minYear = 1900;

                    DatePickerDialog dialog = null;
                    // Only the DOB, training-date and address-change icons build a dialog. The
                    // other icons in this case open nothing.
                    switch (v.getId()) {
                        case R.id.iv_dob:
                            minYear = 1930;
                            // The maximum selectable date is yesterday. If today is the 1st, the
                            // date becomes 0, and Calendar.set moves it to the last day of the
                            // previous month.
                            date = date - 1;
                            dialog = new DatePickerDialog(appFolio, this, year, month, date);
                            dateFieldKey = "dob";
                            break;
                        case R.id.iv_training_date:
                            minYear = 1940;
                            date = date - 1;
                            dialog = new DatePickerDialog(appFolio, this, year, month, date);
                            dateFieldKey = "trainingDate";
                            break;
                        case R.id.addressChangedIV:
                            date = date - 1;
                            String addressChangeDate;
                            // The earliest selectable date is the registration's valid-from date (d/M/yyyy)
                            if (responseJson.has("regvalidfrom")
                                    && !TextUtils.isEmpty(addressChangeDate = responseJson.getString("regvalidfrom"))
                                    && addressChangeDate.contains("/")) {
                                // The date is read as d/M/yyyy, and the month is converted to
                                // Calendar's 0-based form. For example, "5/3/2019" gives minDate
                                // 5, minMonth 2 and minYear 2019. A malformed part throws, which
                                // is caught and logged by the outer handler.
                                String[] strings = addressChangeDate.split("/");
                                minDate = Integer.parseInt(strings[0]);
                                minMonth = Integer.parseInt(strings[1]) - 1;
                                minYear = Integer.parseInt(strings[2]);
                            }
                            // Both strings use 1-based months. With today being 10 Jun 2024, the
                            // range is "5/3/2019" to "9/6/2024".
                            regValidFromDate = minDate + "/" + (minMonth + 1) + "/" + minYear;
                            regValidToDate = date + "/" + (month + 1) + "/" + year;
                            // This dialog opens at the earliest allowed date, not at today.
                            dialog = new DatePickerDialog(appFolio, this, minYear, minMonth, minDate);
                            dateFieldKey = "addressChangedDate";
                            break;
                        default:
                            break;
                    }

                    // The max date is set first, because the same calendar is changed afterwards
                    // for the min date.
                    calendar.set(year, month, date);
                    if (dialog != null) {
                        dialog.getDatePicker().setMaxDate(calendar.getTimeInMillis());
                        // The fields are set one at a time on a calendar that holds the max date.
                        // If the max date's day doesn't exist in the min month, the value can roll
                        // over.
                        calendar.set(Calendar.DATE, minDate);
                        calendar.set(Calendar.MONTH, minMonth);
                        calendar.set(Calendar.YEAR, minYear);
                        dialog.getDatePicker().setMinDate(calendar.getTime().getTime());

                        dialog.show();
                    }

                    break;
                }
                case R.id.continueSubmitTV:
                    try {
                        appFolio.closeDialog(confirmDialog);
                        // Details are submitted only when the dialog's positive tag equals the
                        // validity string. Otherwise the dialog just closes.
                        if (!TextUtils.isEmpty(confirmDialog.getPositiveButtonTag()) && confirmDialog.getPositiveButtonTag()
                                .equals(appFolio.getString(R.string.validity))) {
                            submitDetails();
                        }
                    } catch (Exception e) {
                        TraceUtils.logException(e);
                    }
                    break;

                case R.id.proceedBtnGlobal:
                    if(isSectionValid(R.id.proceedBtnGlobal)){
                        // For proceed, a request is sent only for service 366 with the matching
                        // document type. In every other case the valid section does nothing.
                        if (serviceId == 366) {
                            if( documentType.equals( appFolio.getString(R.string.rod))){
                                sendVerificationRequest("1");
                            }
                        }
                    }
                    break;

                case R.id.verifyTV:
                    appFolio.closeDialog(confirmDialog);
                    appFolio.clearOneFragmentBackStack();
                    break;

                default:
                    break;
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    @Override
    public void onContinueClicked() {
        proceedButton2.setVisibility(View.GONE);
        continueLayout.callOnClick();
        // Which labels view is shown depends on whether any upload key labels exist in the shared
        // application list.
        if (GOTServicesApplication.uploadKeyLabels.size() > 0) {
            keyLabelsView.setVisibility(View.VISIBLE);
        } else {
            noKeyLabelsView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}

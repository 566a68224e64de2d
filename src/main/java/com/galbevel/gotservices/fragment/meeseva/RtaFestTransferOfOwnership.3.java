package com.galbevel.gotservices.fragment.meeseva;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.res.Resources;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.core.text.HtmlCompat;
import androidx.core.widget.NestedScrollView;

import co.belrabex.hypersnapsdk.HyperSnapSDK;
import co.belrabex.hypersnapsdk.activities.HVFaceActivity;
import co.belrabex.hypersnapsdk.objects.HVFaceConfig;

import com.google.android.material.textfield.TextInputLayout;
import com.galbevel.gotservices.R;
import com.galbevel.gotservices.TAppFolio;
import com.galbevel.gotservices.adapter.PlaceSearchAdapter;
import com.galbevel.gotservices.callbacks.ILocationCallback;
import com.galbevel.gotservices.callbacks.SpinnerCallback;
import com.galbevel.gotservices.callbacks.UpdateSignatureCallback;
import com.galbevel.gotservices.common.Item;
import com.galbevel.gotservices.constants.APIConstants;
import com.galbevel.gotservices.controls.CustomAutoCompleteTextView;
import com.galbevel.gotservices.dao.APIDao;
import com.galbevel.gotservices.dialogfragments.ConfirmDetailsDialog;
import com.galbevel.gotservices.fragment.Parent;
import com.galbevel.gotservices.tasks.HTTPPostTask;
import com.galbevel.gotservices.utils.TraceUtils;
import com.galbevel.gotservices.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RtaFestTransferOfOwnership extends Parent implements SpinnerCallback, DatePickerDialog.OnDateSetListener,
        UpdateSignatureCallback, ILocationCallback {

    //---------------------Declarations----------------------//
    private TAppFolio appFolio;
    private final Utils utils;
    private ImageLoader imageLoader;
    private DisplayImageOptions imageOptions;
    private APIDao apiDao;
    private ConfirmDetailsDialog confirmDetailsDialog;
    private final LinkedHashMap<String, String> feeTypeLabels;
    private final LinkedHashMap<String, String> extraParams;
    private final HVFaceConfig.LivenessMode livenessMode;
    private final String className = RtaFestTransferOfOwnership.class.getName();

    private View rootView;
    private View buyerView;
    private View buyerDetailsSection;
    private NestedScrollView scrollView;

    private JSONObject vehicleDetails;
    private LinearLayout detailsLayout, buyerFormLayout;
    private RadioGroup buyerSellerRadioGroup;
    private Button continueButton, captureButton2;
    private TextInputLayout buyerIdProofLayout, buyerIdNumberLayout, buyerNameInputLayout,
            buyerAddressInputLayout, buyerFatherNameLayout;
    private EditText aadhaarNumberEditText, altDobDay, altDobMonth, altDobYear, pucDocNo;
    private EditText pucValidityFromDay, pucValidityFromMonth, pucValidityFromYear;
    private EditText pucValidityToDay, pucValidityToMonth, pucValidityToYear;
    private EditText vehicleRegNo, chassisNoField, applicantNameField;
    private RelativeLayout buyerSectionLayout2, buyerSellerDetailsRow, buyerAddressRow, buttonLayout,
            ownerNameLayout, chassisLayout, capturePhotoLayout, idProofLayout,
            consentSectionLayout, captureRootLayout;
    private LinearLayout buyerPhoneLayout, addressLayout, contactLayout;
    private ImageView ownerNameArrow, buyerArrow, arrowIcon, buyerDobIcon, chassisArrow,
            capturedImageView, pucArrow, captureArrow, nameIcon;
    private ImageView faceMatchIcon;
    private String extraCodeToday;
    private String pucFromDateToday;
    private String pucToDateToday;
    private String pucToDateRange;

    private JSONArray buyerList = null;
    private JSONArray assembliesArray = null;
    private CustomAutoCompleteTextView autoCompleteView;

    private String sessionId;

    private void setupSearchSuggestions(JSONArray places) {
        if (places != null && places.length() > 0) {
            assembliesArray = places;
            List<HashMap<String, String>> suggestions = new ArrayList<>();

            for (int i = 0; i < places.length(); i++) {
                JSONObject obj = places.optJSONObject(i);
                if (obj != null) {
                    HashMap<String, String> suggestion = new HashMap<>();
                    suggestion.put("name", obj.optString("name"));
                    suggestion.put("id", obj.optString("id"));
                    suggestions.add(suggestion);
                }
            }

            autoCompleteView.setThreshold(2);
            PlaceSearchAdapter adapter = new PlaceSearchAdapter(appFolio, R.layout.item_search_spinner,
                    suggestions, autoCompleteView, this::selectAutoCompleteItem);
            autoCompleteView.setAdapter(adapter);
        }
    }

    private void fillVerificationResult(JSONObject result, View layout) {
        ((TextView) layout.findViewById(R.id.lTxt)).setText(appFolio.getString(R.string.matched).toUpperCase());
        ((TextView) layout.findViewById(R.id.dTxt)).setText((result.optString("dgmatchstatus").equalsIgnoreCase("MATCHED") ? appFolio.getString(R.string.matched) : appFolio.getString(R.string.not_matched)).toUpperCase());
        ((TextView) layout.findViewById(R.id.pTxt)).setText((result.optString("photomatchstatus").equalsIgnoreCase("MATCHED") ? appFolio.getString(R.string.matched) : appFolio.getString(R.string.not_matched)).toUpperCase());

        ((ImageView) layout.findViewById(R.id.imgLiveness)).setImageResource(R.drawable.ic_success);

        if (result.optString("dgmatchstatus").equalsIgnoreCase("MATCHED")) {
            ((ImageView) layout.findViewById(R.id.imgDemograph)).setImageResource(R.drawable.ic_success);
        } else {
            ((ImageView) layout.findViewById(R.id.imgDemograph)).setImageResource(R.drawable.ic_failure);
        }

        if (result.optString("photomatchstatus").equalsIgnoreCase("MATCHED")) {
            ((ImageView) layout.findViewById(R.id.imgphotoMatch)).setImageResource(R.drawable.ic_success);
        } else {
            ((ImageView) layout.findViewById(R.id.imgphotoMatch)).setImageResource(R.drawable.ic_failure);
        }


        // Either "Successful" or "MATCHED" counts as an overall pass, compared without case.
        if (result.optString("overallstatus").equalsIgnoreCase("Successful") || result.optString("overallstatus").equalsIgnoreCase("MATCHED")) {
            ((TextView) layout.findViewById(R.id.oTxt)).setText(appFolio.getString(R.string.vs));
            ((ImageView) layout.findViewById(R.id.imgOverall)).setImageResource(R.drawable.success_pensioner);
        } else {
            ((TextView) layout.findViewById(R.id.oTxt)).setText(appFolio.getString(R.string.vu));
            ((ImageView) layout.findViewById(R.id.imgOverall)).setImageResource(R.drawable.failure_pensioner);
        }
    }

    private void showSelectedSection() {
        // The first call hides the continue button and triggers the id proof row once; later calls
        // skip this because the button is already gone.
        if (continueButton.getVisibility() == View.VISIBLE) {
            continueButton.setVisibility(View.GONE);
            idProofLayout.callOnClick();
        }

        int selectedSectionId = buyerSellerRadioGroup.getCheckedRadioButtonId();
        View sectionToShow = buyerView;
        // Only the non-seller choice prefills PUC and insurance data from vehicleDetails; the
        // seller choice just reveals buyerDetailsSection.
        if (selectedSectionId == R.id.sellerRadioButton) {
            sectionToShow = buyerDetailsSection;
        } else {
            populatePucDocNo();
            populateInsurancePolicyNumber();
            populateInsuranceCompany();
            // The returned range strings are discarded here; the side effect that matters is
            // filling or unlocking the split date fields and storing the range fields.
            initPucFromDates();
            initPucToDates();
            getInsuranceValidFrom();
            getInsuranceValidTo();
        }
        sectionToShow.setVisibility(View.VISIBLE);
    }

    private String initPucFromDates() {
        try {
            String dateOfIssue;

            // Check if "pucvalidfrom" is available and valid
            if (vehicleDetails.has("pucvalidfrom") &&
                    !TextUtils.isEmpty(vehicleDetails.getString("pucvalidfrom")) &&
                    !vehicleDetails.getString("pucvalidfrom").equalsIgnoreCase("NA")) {

                dateOfIssue = vehicleDetails.getString("pucvalidfrom");
                setSplitFieldsEnabled(false, pucValidityFromDay, pucValidityFromMonth, pucValidityFromYear, faceMatchIcon, dateOfIssue);
                // An empty return means the date came from the server and no picker range applies.
                return "";

            } else if (vehicleDetails.has("pucfrom") &&
                    !TextUtils.isEmpty(vehicleDetails.getString("pucfrom")) &&
                    !vehicleDetails.getString("pucfrom").equalsIgnoreCase("NA")) {

                dateOfIssue = vehicleDetails.getString("pucfrom");
                setSplitFieldsEnabled(false, pucValidityFromDay, pucValidityFromMonth, pucValidityFromYear, faceMatchIcon, dateOfIssue);
                return "";

            } else {
                Calendar cal = Calendar.getInstance();

                // Yesterday is the lower bound of the editable "from" range; the returned
                // "yesterday~today" string is what the caller can use to limit the date picker,
                // e.g. "4/3/2024~5/3/2024" with no zero padding.
                String yesterdayDate = Utils.getDateAfterPeriod(1, -1, "dd/MM/yyyy");
                String[] dateYesterday = yesterdayDate.split("/");
                int thatDayYesterday = Integer.parseInt(dateYesterday[0]);
                // Calendar months are 0-based, so the parsed month is shifted down here and
                // shifted back up when the string is built; the round trip also strips any leading
                // zero.
                int thatMonthYesterday = Integer.parseInt(dateYesterday[1]) - 1; // Adjust month index (0-11)
                int thatYearYesterday = Integer.parseInt(dateYesterday[2]);

                int today = cal.get(Calendar.DAY_OF_MONTH);
                int thatMonth = cal.get(Calendar.MONTH); // month index (0-11)
                int thatYear = cal.get(Calendar.YEAR);

                extraCodeToday = thatDayYesterday + "/" + (thatMonthYesterday + 1) + "/" + thatYearYesterday;
                pucFromDateToday = today + "/" + (thatMonth + 1) + "/" + thatYear;
                setSplitFieldsEnabled(true, pucValidityFromDay, pucValidityFromMonth, pucValidityFromYear, faceMatchIcon, "");
                return extraCodeToday + "~" + pucFromDateToday;
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
            return "";
        }
    }

    private String initPucToDates() {
        try {
            String dateOfIssue;

            // Check if "pucvalidto" is available and valid
            if (vehicleDetails.has("pucvalidto") &&
                    !TextUtils.isEmpty(vehicleDetails.getString("pucvalidto")) &&
                    !vehicleDetails.getString("pucvalidto").equalsIgnoreCase("NA")) {

                dateOfIssue = vehicleDetails.getString("pucvalidto");
                setSplitFieldsEnabled(false, pucValidityToDay, pucValidityToMonth, pucValidityToYear, nameIcon, dateOfIssue);
                return "";

            } else if (vehicleDetails.has("pucto") &&
                    !TextUtils.isEmpty(vehicleDetails.getString("pucto")) &&
                    !vehicleDetails.getString("pucto").equalsIgnoreCase("NA")) {

                dateOfIssue = vehicleDetails.getString("pucto");
                setSplitFieldsEnabled(false, pucValidityToDay, pucValidityToMonth, pucValidityToYear, nameIcon, dateOfIssue);
                return "";

            } else {
                // The "to" range starts today, not yesterday as the local names suggest; the upper
                // bound is one period of type 1 ahead, and the result is returned as "today~upper"
                // for the date picker bounds.
                String yesterdayDate = Utils.getDate("today", "dd/MM/yyyy");
                String[] dateYesterday = yesterdayDate.split("/");
                int thatDayYesterday = Integer.parseInt(dateYesterday[0]);
                int thatMonthYesterday = Integer.parseInt(dateYesterday[1]) - 1; // Adjust month index (0-11)
                int thatYearYesterday = Integer.parseInt(dateYesterday[2]);

                String todayDate = Utils.getDateAfterPeriod(1, 1, "dd/MM/yyyy");
                String[] dateToday = todayDate.split("/");
                int thatDayToday = Integer.parseInt(dateToday[0]);
                int thatMonthToday = Integer.parseInt(dateToday[1]) - 1; // Adjust month index (0-11)
                int thatYearToday = Integer.parseInt(dateToday[2]);

                pucToDateToday = thatDayYesterday + "/" + (thatMonthYesterday + 1) + "/" + thatYearYesterday;
                pucToDateRange = thatDayToday + "/" + (thatMonthToday + 1) + "/" + thatYearToday;
                setSplitFieldsEnabled(true, pucValidityToDay, pucValidityToMonth, pucValidityToYear, nameIcon, "");
                return pucToDateToday + "~" + pucToDateRange;
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
            return "";
        }
    }

    private void setOwnerListVisibility(int visibility) {
        detailsLayout.setVisibility(visibility);
        // Hiding or showing the owner list always discards its child views and both label and
        // parameter maps, so they must be rebuilt after each call.
        detailsLayout.removeAllViews();

        feeTypeLabels.clear();
        extraParams.clear();
    }

    private void addDateFieldWatcher(EditText currentField, EditText nextField, int maxLength, String errorMessage, int minValue, int maxValue, Boolean isNumericRangeCheck) {
        currentField.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                // Validation runs only once the field reaches its full length, so partial input is
                // never rejected; a zero or out-of-range value is cleared and a toast shown,
                // otherwise focus moves to nextField with the cursor at its end.
                if (currentField.getText().toString().trim().length() == maxLength) {
                    // The value is parsed three times; a non-digit string of full length would
                    // throw here, so the field's input type is expected to be numeric.
                    if (isNumericRangeCheck && (Integer.parseInt(currentField.getText().toString().trim()) == 0 ||
                            Integer.parseInt(currentField.getText().toString().trim()) < minValue ||
                            Integer.parseInt(currentField.getText().toString().trim()) > maxValue)) {

                        appFolio.showToast(appFolio, errorMessage);
                        currentField.setText("");
                    } else if (nextField != null) {
                        nextField.setSelection(nextField.getText().toString().trim()
                                .length());
                        nextField.requestFocus();
                    }
                }
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }
        });
    }

    private void setBuyerListVisibility(int visibility) {
        buyerFormLayout.setVisibility(visibility);
        buyerFormLayout.removeAllViews();
    }

    @SuppressLint("DefaultLocale")
    private void fetchVehicleDetails() {
        final String SERVER_URL = Utils.getPropertyValue(appFolio, "domain");
        HTTPPostTask task = new HTTPPostTask(appFolio, this);
        task.setSignatureEnable(true);
        Item reqHeaders = APIConstants.getReqHeaders(appFolio);
        reqHeaders.setAttribute("Service", "RTAFEST");
        reqHeaders.setAttribute("Action", "62");
        reqHeaders.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        task.setHeaders(reqHeaders);
        task.setContentType("application/json");
        JSONObject jsonObject = new JSONObject();
        try {
            // The current time in milliseconds serves as the transaction id, so two requests in
            // the same millisecond share one.
            jsonObject.put("tid", "" + System.currentTimeMillis());
            jsonObject.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            jsonObject.put("channel", "ANDROID");
            jsonObject.put("vehicleregno", vehicleRegNo.getText().toString().trim());
            jsonObject.put("chasisno", chassisNoField.getText().toString().trim());
            jsonObject.put("sessionid", sessionId);
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }

        final String requestBody = jsonObject.toString();
        task.setConsiderMessage(true);
        // Request code 1006 identifies this response in the shared HTTP callback.
        task.userRequest(appFolio.getString(R.string.fetching_detilas), 1006, SERVER_URL, requestBody);
    }

    private void showFieldError(EditText field, String message) {
        // Clearing the error and focus first makes the same message show again even when it is
        // already set on the field.
        field.setError(null);
        field.clearFocus();
        field.setError(message);
        field.requestFocus();
        showKeyboard(field);
    }

    private void collapseSection(LinearLayout section, ImageView arrow) {
        utils.collapses(section);
        arrow.animate().setDuration(500L).rotation(0).start();
    }

    @SuppressLint("InflateParams")
    private void showAuthenticationSuccess() {
        View customView = null;
        try {
            LayoutInflater inflater = (LayoutInflater) appFolio.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            if (inflater != null) {
                customView = inflater.inflate(R.layout.layout_pla_authentication_success, null);
                // Initialize popup window
                boolean focusable = false;
                // Non-focusable popup, so it does not take key events away from the window; the
                // root view and toolbar are hidden behind it until it is dismissed.
                PopupWindow popupWindow = new PopupWindow(customView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, focusable);
                // Display popup window
                popupWindow.showAtLocation(rootView, Gravity.CENTER, 0, 0);
                rootView.setVisibility(View.GONE);
                appFolio.showToolbar(false);

                customView.findViewById(R.id.satusCv).setVisibility(View.GONE);
                customView.findViewById(R.id.authenticatedOnTxt).setVisibility(View.GONE);
                customView.findViewById(R.id.resultLL).setVisibility(View.GONE);

                ImageView detailImg = customView.findViewById(R.id.detailImg);
                ImageView comparePic = customView.findViewById(R.id.comparedImg);
                // Both images are loaded from vehicleDetails, which at this point holds the
                // verification response rather than only the vehicle record.
                String pic = Utils.getString(vehicleDetails, "inputphoto");
                imageLoader.displayImage(pic, detailImg, imageOptions);
                String pic2 = Utils.getString(vehicleDetails, "comparedphoto");
                imageLoader.displayImage(pic2, comparePic, imageOptions);

                ((TextView) customView.findViewById(R.id.bankAccTxt)).setText(HtmlCompat.fromHtml("<font color=" + ContextCompat.getColor(appFolio, R.color.white) + "><b>" + appFolio.getString(R.string.registration_certificate_no) + ": </b></font>  " + Utils.getString(vehicleDetails, "regno"), HtmlCompat.FROM_HTML_MODE_LEGACY));
                ((TextView) customView.findViewById(R.id.nameTxt)).setText(HtmlCompat.fromHtml("<font color=" + ContextCompat.getColor(appFolio, R.color.white) + "><b>" + appFolio.getString(R.string.submitted_name) + ": </b></font>  " + applicantNameField.getText().toString().trim(), HtmlCompat.FROM_HTML_MODE_LEGACY));

                customView.findViewById(R.id.ppoTxt).setVisibility(View.GONE);
                customView.findViewById(R.id.nameTxt).setVisibility(View.GONE);
                customView.findViewById(R.id.bankAccTxt).setVisibility(View.VISIBLE);


                // The name as per document comes from "buyerName"; a missing string resource is
                // logged and the extra name and photo rows stay in their layout default.
                try {
                    ((TextView) customView.findViewById(R.id.nameTxt1)).setText(HtmlCompat.fromHtml("<font color=" + ContextCompat.getColor(appFolio, R.color.white) + "><b>" + appFolio.getString(R.string.name_as_per_document) + ": </b></font>  " + Utils.getString(vehicleDetails, "buyerName"), HtmlCompat.FROM_HTML_MODE_LEGACY));
                    customView.findViewById(R.id.extranamelayout).setVisibility(View.VISIBLE);
                    customView.findViewById(R.id.comparepiclayout).setVisibility(View.VISIBLE);
                } catch (Resources.NotFoundException e) {
                    TraceUtils.logException(e);
                }

                customView.findViewById(R.id.okButton).setVisibility(View.VISIBLE);
                customView.findViewById(R.id.okButton).setOnClickListener(view2 ->
                        onVerificationSuccess(popupWindow, pic, view2));

                customView.findViewById(R.id.closePopup).setVisibility(View.GONE);
                customView.findViewById(R.id.closePopup).setOnClickListener(view -> dismissPopup(popupWindow, view));
                customView.setBackground(null);
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
        // Runs outside the try so match results fill in even if part of the popup setup failed,
        // but only when the layout was inflated.
        if (customView != null) fillVerificationResult(vehicleDetails, customView);
    }

    public static byte[] decodeBase64Image(String base64Image) {
        return Base64.decode(base64Image, Base64.DEFAULT);
    }

    private void toggleSection(LinearLayout section, ImageView arrow, Boolean expandCondition, EditText field, String errorMsg, Boolean showToastOnError) {
        if (section.getVisibility() == View.VISIBLE) {
            // expandCondition true means there is an error: an open section with an error stays
            // open and reports it, an open valid section collapses.
            if (!expandCondition) {
                collapseSection(section, arrow);
            } else if (showToastOnError) {
                appFolio.showToast(appFolio, errorMsg);
            } else {
                showFieldError(field, errorMsg);
            }
        } else {
            expandSection(section, arrow);
            // Validate once the expand animation has had time to run
            scrollView.postDelayed(() -> showValidationError(expandCondition, showToastOnError, errorMsg, field, section), 500);
        }
    }

    private void startFaceLiveness() {
        HVFaceConfig configObj = new HVFaceConfig();
        configObj.setLivenessMode(livenessMode);
        configObj.setFaceCaptureTitle(" Face capture  ");
        configObj.setShouldEnableDataLogging(true);
        configObj.setShouldShowInstructionPage(false);

        // The session is ended right after start returns, so it wraps only the launch of the
        // capture screen, not the user's capture itself.
        HyperSnapSDK.startUserSession((String) null);
        HVFaceActivity.start(appFolio, configObj, this::handleLiveCheckResponse);
        HyperSnapSDK.endUserSession();
    }

    /**
     * Locks the buyer identity fields so their values cannot change after they have been filled or
     * verified.
     */
    private void disableFormFields() {
        buyerIdProofLayout.setEnabled(false); // Disable id proof spinner
        buyerIdNumberLayout.setEnabled(false); // Disable id proof number layout
        aadhaarNumberEditText.setEnabled(false); // Disable aadhaar number layout
        altDobDay.setEnabled(false); // Disable non-aadhaar dob
        altDobMonth.setEnabled(false); // Disable non-aadhaar dob
        altDobYear.setEnabled(false); // Disable non-aadhaar dob
        buyerAddressInputLayout.setEnabled(false); // Disable address layout
        buyerNameInputLayout.setEnabled(false); // Disable name layout
        buyerFatherNameLayout.setEnabled(false); // Disable father name layout
        buyerDobIcon.setEnabled(false); // Disable dob icon
    }
}

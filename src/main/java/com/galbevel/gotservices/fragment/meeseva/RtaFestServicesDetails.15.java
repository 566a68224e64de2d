package com.galbevel.gotservices.fragment.meeseva;

import android.app.DatePickerDialog;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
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
import com.galbevel.gotservices.common.Item;
import com.galbevel.gotservices.constants.APIConstants;
import com.galbevel.gotservices.dao.APIDao;
import com.galbevel.gotservices.fragment.Parent;
import com.galbevel.gotservices.fragment.informational.SearchLicenceNumber;
import com.galbevel.gotservices.fragment.signature.GetSignature;
import com.galbevel.gotservices.tasks.HTTPPostTask;
import com.galbevel.gotservices.utils.TraceUtils;
import com.galbevel.gotservices.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import java.util.Calendar;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RtaFestServicesDetails extends Parent implements SpinnerCallback, DatePickerDialog.OnDateSetListener, UpdateCallBack, UpdateSignatureCallback, IOkCancelCallback, ILocationCallback, IVerifyContinueCallback {
    private ScrollView detailsScroll;
    private TextInputLayout inputLayout;
    private View form1View;
    private CheckBox consentCheckBox3;
    private EditText detailEdit1;
    private Uri imageUri;
    private EditText detailEdit2;
    private ImageLoader imageLoader;
    private EditText detailEdit3;
    private ImageView capturedImageView;
    private EditText detailEdit4;
    private EditText detailEdit5;
    private DisplayImageOptions imageOptions;
    private LinearLayout declarationLayout;
    private EditText detailEdit6;
    private EditText detailEdit7;
    private Button captureButton;
    private EditText detailEdit8;
    private EditText nameEdit;
    private JSONObject detailsJson;
    private EditText fatherNameEdit;
    private EditText dobEdit;
    private TAppFolio appFolio;
    private Button form1Button;
    private EditText permanentAddressEdit;
    private Parent.OnFragmentInteractionListener fragmentListener;
    private EditText temporaryAddressEdit;
    private APIDao apiDao;
    private EditText identificationMark1Edit;
    private EditText identificationMark2Edit;
    private View contentView;
    private int serviceCode;
    private View captureView;
    private RadioGroup declarationARadios;
    private RadioGroup declarationBRadios;
    private View consentView2;
    private RadioGroup declarationCRadios;
    private RadioGroup declarationDRadios;
    private View voterIdView;
    private EditText codeEdit;
    private RadioGroup declarationERadios;
    private View aadhaarIdView;
    private EditText codeEdit2;
    private LinearLayout detailsLayout;
    private RadioGroup declarationFRadios;
    private View uploadView;
    private RadioGroup declarationGRadios;
    private View noUploadView;
    private Button nextButton;
    private LinearLayout detailsLayout1;
    private EditText detailsEdit;
    private RelativeLayout tcLayout;
    private Button captureButton2;
    private TextView titleText;
    private String regValidFrom;
    private TextView pictureLabel;
    private String currentDate;
    private Spinner permitTypeSpinner;
    private Button submitButton;
    private Spinner registeringAuthoritySpinner;
    private Button submitButton2;
    private Spinner mandalSpinner;
    private Button submitButton3;
    private Button cancelButton;
    private Spinner officeSpinner;
    private Button detailsButton;
    private Spinner districtSpinner;
    private LinearLayout uploadLayout;
    private String permitFromStart;
    private Spinner rtaOfficeSpinner;
    private LinearLayout form1Layout;
    private String permitFromEnd;
    private Spinner vehicleClassSpinner;
    private LinearLayout aadhaarDetailsLayout;
    private String permitToStart;
    private Spinner reasonSpinner;
    private LinearLayout detailsSection;
    private String permitToEnd;
    private Spinner permitNumberSpinner;
    private Spinner ddOfficesSpinner;
    private RelativeLayout captureLayout;
    private final Utils utils = new Utils();
    private Double amount = 0.0;
    private String sessionId = "";
    private String sessionId2 = "";
    private String dateFieldName = "dob";
    private String userSignature = "";

    /**
     * Closes the match popup and restores the screen. Only when both the "dgmatchstatus" and
     * "photomatchstatus" fields of detailsJson equal "MATCHED" (case ignored) does the flow go on;
     * any other value, including a missing field, pops one fragment off the back stack instead.
     */
    private void handleMatchResult(PopupWindow popupWindow, String imageUrl, View anchor) {
        popupWindow.dismiss();
        contentView.setVisibility(View.VISIBLE);
        appFolio.showToolbar(true);

        if (detailsJson.optString("dgmatchstatus").equalsIgnoreCase("MATCHED")
                && detailsJson.optString("photomatchstatus").equalsIgnoreCase("MATCHED")) {
            consentView2.setVisibility(View.VISIBLE);
            ImageView userImage = consentView2.findViewById(R.id.userSubmittedImg);
            imageLoader.displayImage(imageUrl, userImage, imageOptions);
            setExtraVisibility(View.GONE);
            populateServiceDetails(detailsJson);

            // A visible second capture button means the match came from the photo-capture step.
            // Both capture buttons are hidden and the capture layout is clicked programmatically
            // so its click handler drives the next step.
            if (captureButton2.getVisibility() == View.VISIBLE) {
                captureButton2.setVisibility(View.GONE);
                captureButton.setVisibility(View.GONE);
                captureLayout.callOnClick();
            } else {
                // Continue with whichever ID section was waiting for the photo match
                View section;
                int rowId;
                // The ID section whose continue button is still visible is the one that was
                // waiting for the match. Its button is hidden so it cannot be pressed twice, and
                // its header row is clicked to move on.
                if (voterIdView.findViewById(R.id.btnVoterIdDetailsContinue).getVisibility() == View.VISIBLE) {
                    voterIdView.findViewById(R.id.btnVoterIdDetailsContinue).setVisibility(View.GONE);
                    section = voterIdView;
                    rowId = R.id.voterIdTxtRL;
                } else {
                    // If neither the voter ID nor the Aadhaar continue button is visible, there is
                    // nothing left to resume, so the method stops here.
                    if (aadhaarIdView.findViewById(R.id.btnAadhaarIdDetailsContinue).getVisibility() != View.VISIBLE) {
                        return;
                    }
                    aadhaarIdView.findViewById(R.id.btnAadhaarIdDetailsContinue).setVisibility(View.GONE);
                    section = aadhaarIdView;
                    rowId = R.id.aadhaarIdTxtRL;
                }
                section.findViewById(rowId).callOnClick();
            }
        } else {
            // A failed or partial match drops this step by removing one fragment from the back
            // stack.
            appFolio.clearOneFragmentBackStack();
        }
    }

    private void collapseSection(LinearLayout section, ImageView imageView) {
        utils.collapses(section);
        imageView.animate().setDuration(500L).rotation(0.0F).start();
    }

    private static void dismissPopup(PopupWindow popupWindow, View anchor) {
        popupWindow.dismiss();
    }

    /**
     * Expands a collapsed section and then, after the 500 ms expand animation, focuses or reports
     * on the field. On a section that is already open, previouslyShowed picks what happens: false
     * collapses it. true shows the message, as a toast when isNotExists is true and as a field
     * error otherwise.
     */
    private void toggleSection(LinearLayout section, ImageView imageView, Boolean previouslyShowed, EditText editText, String message, Boolean isNotExists) {
        if (section.getVisibility() == View.VISIBLE) {
            if (!previouslyShowed) {
                collapseSection(section, imageView);
            } else if (isNotExists) {
                appFolio.showToast(appFolio, message);
            } else {
                showFieldError(editText, message);
            }
        } else {
            expandSection(section, imageView);
            // The delay matches the 500 ms animation used by expandSection, so the scroll and
            // focus happen after the section has its full height.
            detailsScroll.postDelayed(() -> focusFieldAfterExpand(previouslyShowed, isNotExists, message, editText, section), 500L);
        }
    }

    /**
     * Handles the result of a face capture. It acts only when there is no error, the API
     * statusCode is "200" and a "result" is present. Any other response is ignored silently, as is
     * a result that does not parse.
     */
    private void handleCaptureResult(HVError error, HVResponse response) {
        JSONObject apiResult = response.getApiResult();
        // response.getApiResult() is read before error is checked, so this method expects a
        // response object even when error is set.
        if (error == null && Utils.getString(apiResult, "statusCode").equalsIgnoreCase("200") && apiResult.has("result")) {
            JSONObject result = Utils.getJsonObj(Utils.getString(apiResult, "result"));
            if (result == null) {
                return;
            }
            // A "live" value of "no" marks a failed liveness check. The API result's resDesc is
            // overwritten with the local liveness-failure text before it is shown, and the
            // captured image is not displayed.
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
                // Showing the image is posted 100 ms later on a new Handler rather than done
                // inline.
                new Handler().postDelayed(() -> showCapturedImage(response), 100L);
            } catch (Exception e) {
                TraceUtils.logThrowable(e);
            }
        }
    }

    private void disableTextFields() {
        detailEdit1.setEnabled(false);
        detailEdit2.setEnabled(false);
        detailEdit6.setEnabled(false);
        detailEdit7.setEnabled(false);
        detailEdit8.setEnabled(false);
        detailEdit3.setEnabled(false);
        detailEdit4.setEnabled(false);
        detailEdit5.setEnabled(false);
    }

    /**
     * Switches the capture screen into review mode: the label is hidden, the first button becomes
     * Submit and the second becomes Edit Image.
     */
    private void showCapturedImage(HVResponse response) {
        try {
            pictureLabel.setVisibility(View.GONE);
            captureButton.setText(appFolio.getString(R.string.submit));
            captureButton.setVisibility(View.VISIBLE);
            captureButton2.setText(appFolio.getString(R.string.edit_image));
            ((TextView) captureView.findViewById(R.id.titleCapture))
                    .setText(appFolio.getString(R.string.pcicpic));
            imageUri = Uri.parse("file:///" + response.getImageURI());
            imageLoader.displayImage(imageUri.toString(), capturedImageView, imageOptions);
        } catch (Exception e) {
            TraceUtils.logThrowable(e);
        }
    }

    /**
     * Locks every child of the declaration layout and every option in declaration groups A to G,
     * so the answers cannot be changed once filled.
     */
    private void disableDeclarations() {
        for (int i = 0; i < declarationLayout.getChildCount(); i++) {
            declarationLayout.getChildAt(i).setEnabled(false);
        }
        disableRadioGroup(declarationARadios);
        disableRadioGroup(declarationBRadios);
        disableRadioGroup(declarationCRadios);
        disableRadioGroup(declarationDRadios);
        disableRadioGroup(declarationERadios);
        disableRadioGroup(declarationFRadios);
        disableRadioGroup(declarationGRadios);
    }

    /**
     * Opens a fresh instance of this same fragment for sub-service 314, keeping the current
     * serviceCode. It replaces the current fragment under the tag "festRtaDetailsServices".
     */
    private void openServiceDetails() {
        Bundle args = new Bundle();
        args.putInt("serviceID", serviceCode);
        args.putInt("subServiceID", 314);
        args.putString("serviceTitle", appFolio.getString(R.string.fesitd));
        args.putString("subServiceTitle", appFolio.getString(R.string.issue_of_cc_rc));
        RtaFestServicesDetails rtaAppFragment = new RtaFestServicesDetails();
        rtaAppFragment.setArguments(args);
        appFolio.replaceFragment(rtaAppFragment, "festRtaDetailsServices");
    }

    /**
     * The keyboard is opened 200 ms after focus is requested, so that the focus change can take
     * effect first.
     */
    private void showKeyboard(EditText editText) {
        editText.requestFocus();
        editText.postDelayed(() -> openSoftKeyboard(editText), 200L);
    }

    private void disableRadioGroup(RadioGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            group.getChildAt(i).setEnabled(false);
        }
    }

    /**
     * The search fragment reports back through this fragment's callback interface once a licence
     * is chosen.
     */
    private void openLicenceSearch(String title, JSONArray licences) {
        Bundle args = new Bundle();
        args.putInt("serviceID", 1);
        args.putString("serviceTitle", title);
        args.putString("subServiceTitle", "");
        SearchLicenceNumber searchLicenceNumber = new SearchLicenceNumber(licences);
        searchLicenceNumber.setArguments(args);
        searchLicenceNumber.setCallBack(this);
        appFolio.replaceFragment(searchLicenceNumber, "searchLLDetails");
    }

    // Date range from the registration validity start up to the day before today
    private void initRegValidityDates() {
        try {
            Calendar calendar = Calendar.getInstance();
            int startYear = 1900;
            // Subtracting one from the day of month gives 0 on the first day of a month. The value
            // is used as it is and not rolled back into the previous month.
            int endDay = calendar.get(Calendar.DAY_OF_MONTH) - 1;
            int endMonth = calendar.get(Calendar.MONTH);
            int endYear = calendar.get(Calendar.YEAR);
            boolean hasValidFrom = detailsJson.has("regvalidfrom");
            int startDay = 0;
            String validFrom;
            int startMonth;
            if (hasValidFrom && !TextUtils.isEmpty(validFrom = detailsJson.getString("regvalidfrom")) && validFrom.contains("/")) {
                String[] date = validFrom.split("/");
                // Expects "regvalidfrom" as day/month/year with at least three parts. The month is
                // turned into a zero-based value here and then back into a one-based one below.
                startDay = Integer.parseInt(date[0]);
                startMonth = Integer.parseInt(date[1]) - 1;
                startYear = Integer.parseInt(date[2]);
            } else {
                startMonth = 0;
            }
            regValidFrom = startDay + "/" + (startMonth + 1) + "/" + startYear;
            currentDate = endDay + "/" + (endMonth + 1) + "/" + endYear;
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * GetSignature calls back into this fragment through UpdateSignatureCallback, which is where
     * the signature becomes available.
     */
    private void openSignature() {
        Bundle args = new Bundle();
        args.putInt("serviceID", 1);
        args.putString("serviceTitle", "Signature");
        args.putString("subServiceTitle", "");
        GetSignature getSignature = new GetSignature();
        getSignature.setCallback(this);
        getSignature.setArguments(args);
        appFolio.replaceFragment(getSignature, "getSignature");
    }

    private void expandSection(LinearLayout section, ImageView imageView) {
        utils.expands(section);
        imageView.animate().setDuration(500L).rotation(180.0F).start();
    }

    /**
     * Builds the allowed "from" range as "start~end": today up to the date given by
     * Utils.getDateAfterPeriod(2, 3). Leading zeros are dropped and both bounds are kept in
     * permitFromStart and permitFromEnd. Any parse failure gives "".
     */
    private String buildDateRange() {
        try {
            String[] date = Utils.getDate("today", "dd/MM/yyyy").split("/");
            int startDay = Integer.parseInt(date[0]);
            int startMonth = Integer.parseInt(date[1]) - 1;
            int startYear = Integer.parseInt(date[2]);
            String[] ed = Utils.getDateAfterPeriod(2, 3, "dd/MM/yyyy").split("/");
            int endDay = Integer.parseInt(ed[0]);
            int endMonth = Integer.parseInt(ed[1]) - 1;
            int endYear = Integer.parseInt(ed[2]);
            permitFromStart = startDay + "/" + (startMonth + 1) + "/" + startYear;
            permitFromEnd = endDay + "/" + (endMonth + 1) + "/" + endYear;
            return permitFromStart + "~" + permitFromEnd;
        } catch (Exception e) {
            TraceUtils.logException(e);
            return "";
        }
    }

    /**
     * Sends the Form 1 details for verification with Action "61" and request code 1010, which the
     * response handler uses to tell this reply apart. Text fields are trimmed before sending.
     */
    private void verifyDetails() {
        String url = Utils.getPropertyValue(appFolio, "domain");
        HTTPPostTask httpPostTask = new HTTPPostTask(appFolio, this);
        httpPostTask.setSignatureEnable(true);
        Item headers = APIConstants.getReqHeaders(appFolio);
        headers.setAttribute("Service", "RTAFEST");
        headers.setAttribute("Action", "61");
        headers.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        httpPostTask.setHeaders(headers);
        httpPostTask.setContentType("application/json");
        JSONObject postData = new JSONObject();
        try {
            postData.put("tid", "" + System.currentTimeMillis());
            postData.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            postData.put("channel", "ANDROID");
            postData.put("name", nameEdit.getText().toString().trim());
            postData.put("fathername", fatherNameEdit.getText().toString().trim());
            postData.put("dob", dobEdit.getText().toString().trim());
            postData.put("permanentaddress", permanentAddressEdit.getText().toString().trim());
            postData.put("temporaryaddress", temporaryAddressEdit.getText().toString().trim());
            postData.put("identificationmarks1", identificationMark1Edit.getText().toString().trim());
            postData.put("identificationmarks2", identificationMark2Edit.getText().toString().trim());
            // Each declaration is sent as "Y" only when its Yes button is checked; No and an
            // unanswered group are both sent as "N".
            postData.put("point_a", (declarationARadios.getCheckedRadioButtonId() == R.id.declarationAYesRb) ? "Y" : "N");

            postData.put("point_b", (declarationBRadios.getCheckedRadioButtonId() == R.id.declarationBYesRb) ? "Y" : "N");

            postData.put("point_c", (declarationCRadios.getCheckedRadioButtonId() == R.id.declarationCYesRb) ? "Y" : "N");
            postData.put("point_d", (declarationDRadios.getCheckedRadioButtonId() == R.id.declarationDYesRb) ? "Y" : "N");
            postData.put("point_e", (declarationERadios.getCheckedRadioButtonId() == R.id.declarationEYesRb) ? "Y" : "N");
            postData.put("point_f", (declarationFRadios.getCheckedRadioButtonId() == R.id.declarationFYesRb) ? "Y" : "N");
            postData.put("point_g", (declarationGRadios.getCheckedRadioButtonId() == R.id.declarationGYesRb) ? "Y" : "N");
            postData.put("tc_approval", (consentCheckBox3.isChecked() == true) ? "Y" : "N");
            // userSignature stays "" until a signature has been supplied, and is sent as it is.
            postData.put("usersignature", userSignature);
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
        String requestBody = postData.toString();
        httpPostTask.setConsiderMessage(true);
        httpPostTask.userRequest(appFolio.getString(R.string.verifing), 1010, url, requestBody);
    }

    /**
     * Builds the allowed "to" range, starting from the chosen "permitValidityFrom" date and ending
     * at Utils.getDatePeriodForGivenDate(from, 2, 3). It returns "" when no from-date is set. In
     * that case a toast is shown, but only while the "to" field is the one being picked.
     */
    private String buildPermitRange() {
        try {
            if (TextUtils.isEmpty(getFieldValue("permitValidityFrom"))) {
                if (dateFieldName.equalsIgnoreCase("permitValidityTo"))
                    appFolio.showToast(appFolio, appFolio.getString(R.string.p_s_permit_validity_from_first));
            } else {
                String[] date = getFieldValue("permitValidityFrom").split("/");
                int startDay = Integer.parseInt(date[0]), startMonth = Integer.parseInt(date[1]) - 1, startYear = Integer.parseInt(date[2]);
                // Only a four-digit year passes; the day and month checks always hold once they
                // have parsed.
                if ((String.valueOf(startDay).length() >= 1) && (String.valueOf(startMonth).length() >= 1) && (String.valueOf(startYear).length() == 4)) {
                    String endDate = Utils.getDatePeriodForGivenDate(getFieldValue("permitValidityFrom"), 2, 3, "dd/MM/yyyy");
                    String[] ed = endDate.split("/");
                    int endDay = Integer.parseInt(ed[0]), endMonth = Integer.parseInt(ed[1]) - 1, endYear = Integer.parseInt(ed[2]);
                    permitToStart = startDay + "/" + (startMonth + 1) + "/" + startYear;
                    permitToEnd = endDay + "/" + (endMonth + 1) + "/" + endYear;
                    return permitToStart + "~" + permitToEnd;
                }
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
        return "";
    }

    /**
     * When "form1" is "Y", the Form 1 section is opened and filled from detailsJson. Otherwise
     * either the upload view or the no-upload view is shown.
     */
    private void showForm1Details(JSONObject response) {
        if (response.optString("form1").equalsIgnoreCase("Y")) {
            // Uploads are needed when any document other than the signature is listed
            if (GOTServicesApplication.uploadKeyLabels.containsKey("usersignature")
                    && GOTServicesApplication.uploadKeyLabels.size() > 1
                    || !GOTServicesApplication.uploadKeyLabels.containsKey("usersignature")
                    && GOTServicesApplication.uploadKeyLabels.size() > 0) {
                populateUploadLayout(uploadLayout);
            }
            form1Button.callOnClick();
            form1View.setVisibility(View.VISIBLE);
            nameEdit.setText(detailsJson.optString("name"));
            fatherNameEdit.setText(detailsJson.optString("fathername"));
            dobEdit.setText(detailsJson.optString("dob"));
            // Address parts are joined with ", ", skipping null or empty fields. If permaddress1
            // is empty, the result begins with ", ", for example ", Street, City".
            StringBuilder permanentAddress = new StringBuilder();
            String identificationMark2 = "";
            permanentAddress.append("");
            if (!detailsJson.isNull("permaddress1") && !TextUtils.isEmpty(detailsJson.optString("permaddress1"))) {
                permanentAddress.append(detailsJson.optString("permaddress1"));
            }
            if (!detailsJson.isNull("permaddress2") && !TextUtils.isEmpty(detailsJson.optString("permaddress2"))) {
                permanentAddress.append(", ");
                permanentAddress.append(detailsJson.optString("permaddress2"));
            }
            if (!detailsJson.isNull("permaddress3") && !TextUtils.isEmpty(detailsJson.optString("permaddress3"))) {
                permanentAddress.append(", ");
                permanentAddress.append(detailsJson.optString("permaddress3"));
            }
            if (!detailsJson.isNull("permcity") && !TextUtils.isEmpty(detailsJson.optString("permcity"))) {
                permanentAddress.append(", ");
                permanentAddress.append(detailsJson.optString("permcity"));
            }
            permanentAddressEdit.setText(permanentAddress);
            StringBuilder presentAddress = new StringBuilder();
            presentAddress.append("");
            if (!detailsJson.isNull("presentaddress1") && !TextUtils.isEmpty(detailsJson.optString("presentaddress1"))) {
                presentAddress.append(detailsJson.optString("presentaddress1"));
            }
            if (!detailsJson.isNull("presentaddress2") && !TextUtils.isEmpty(detailsJson.optString("presentaddress2"))) {
                presentAddress.append(", ");
                presentAddress.append(detailsJson.optString("presentaddress2"));
            }
            if (!detailsJson.isNull("presentaddress3") && !TextUtils.isEmpty(detailsJson.optString("presentaddress3"))) {
                presentAddress.append(", ");
                presentAddress.append(detailsJson.optString("presentaddress3"));
            }
            if (!detailsJson.isNull("presentcity") && !TextUtils.isEmpty(detailsJson.optString("presentcity"))) {
                presentAddress.append(", ");
                presentAddress.append(detailsJson.optString("presentcity"));
            }
            temporaryAddressEdit.setText(presentAddress);
            // Identification marks that are null or empty show as "" rather than the text "null".
            if (!detailsJson.isNull("idm1") && !TextUtils.isEmpty(detailsJson.optString("idm1"))) {
                identificationMark1Edit.setText(detailsJson.optString("idm1"));
            } else {
                identificationMark1Edit.setText("");
            }
            if (!detailsJson.isNull("idm2") && !TextUtils.isEmpty(detailsJson.optString("idm2"))) {
                identificationMark2 = detailsJson.optString("idm2");
            }
            identificationMark2Edit.setText(identificationMark2);
        } else {
            View target;
            if (GOTServicesApplication.uploadKeyLabels.containsKey("usersignature")
                    && GOTServicesApplication.uploadKeyLabels.size() > 1
                    || !GOTServicesApplication.uploadKeyLabels.containsKey("usersignature")
                    && GOTServicesApplication.uploadKeyLabels.size() > 0) {
                populateUploadLayout(uploadLayout);
                target = uploadView;
            } else {
                target = noUploadView;
            }
            target.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Enables or disables the three date fields and the calendar icon together. A date containing
     * "/" is split as day/month/year into them, while an empty date leaves the current text alone.
     */
    private void setDateFields(Boolean enabled, EditText dayEdit, EditText monthEdit, EditText yearEdit, ImageView calendarIcon, String date) {
        dayEdit.setEnabled(enabled);
        monthEdit.setEnabled(enabled);
        yearEdit.setEnabled(enabled);
        calendarIcon.setEnabled(enabled);
        if (!TextUtils.isEmpty(date) && date.contains("/")) {
            String[] parts = date.split("/");
            dayEdit.setText(parts[0]);
            monthEdit.setText(parts[1]);
            yearEdit.setText(parts[2]);
        }
    }

    /**
     * Requests Aadhaar details with the given action and request code, so one method serves
     * several steps. Consent is always sent as "Y" and sessionId2 carries the session, which is ""
     * until one is assigned.
     */
    private void fetchAadhaarDetails(String action, int requestCode, String aadhaarNum) {
        String url = Utils.getPropertyValue(appFolio, "domain");
        HTTPPostTask httpPostTask = new HTTPPostTask(appFolio, this);
        httpPostTask.setSignatureEnable(true);
        Item headers = APIConstants.getReqHeaders(appFolio);
        headers.setAttribute("Service", "RTAFEST");
        headers.setAttribute("Action", action);
        headers.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        httpPostTask.setHeaders(headers);
        httpPostTask.setContentType("application/json");
        JSONObject postData = new JSONObject();
        try {
            postData.put("tid", "" + System.currentTimeMillis());
            postData.put("mobileno", apiDao.getString("userMobileNumber", ""));
            postData.put("channel", "ANDROID");
            postData.put("aadharnumber", aadhaarNum);
            postData.put("consent", "Y");
            postData.put("sessionid", sessionId2);
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
        String requestBody = postData.toString();
        httpPostTask.setConsiderMessage(true);
        httpPostTask.userRequest(appFolio.getString(R.string.fetching_detilas), requestCode, url, requestBody);
    }

}

/*
 * Runs a multi-step Android form that requests an added or changed child name on a registered
 * birth record. The user either enters registration unit, number and year, or searches by
 * district, location, unit, year, parents, hospital and gender. The loaded birth details then fill
 * the applicant section, and the user goes on to informant details, delivery choice, charges,
 * confirmation and payment. Every server reply comes back through onFinish, which switches on the
 * request type and usually fires the next request. The steps share state through JSON lists
 * indexed by spinner position minus one, the birthDetails and paymentDetails replies, and the two
 * charge maps. Birth details must load before charges are requested, because that request and the
 * submit body read rlbType from birthDetails.
 */
package com.galbevel.gotservices.fragment.muncipaladministration;

import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.text.HtmlCompat;

import com.galbevel.gotservices.R;
import com.galbevel.gotservices.TAppFolio;
import com.galbevel.gotservices.callbacks.CustomSpinnerCallback;
import com.galbevel.gotservices.callbacks.IOnloadMoreDataCallback;
import com.galbevel.gotservices.callbacks.UpdateCallBack;
import com.galbevel.gotservices.common.AppAnalytic;
import com.galbevel.gotservices.common.Item;
import com.galbevel.gotservices.constants.APIConstants;
import com.galbevel.gotservices.constants.Constants;
import com.galbevel.gotservices.dao.APIDao;
import com.galbevel.gotservices.dialogfragments.ConfirmDetailsDialog;
import com.galbevel.gotservices.dialogfragments.MessageDialog;
import com.galbevel.gotservices.dto.PaymentValues;
import com.galbevel.gotservices.fragment.Parent;
import com.galbevel.gotservices.fragment.informational.SearchCdmaBirthDetails;
import com.galbevel.gotservices.tasks.HTTPPostTask;
import com.galbevel.gotservices.utils.TraceUtils;
import com.galbevel.gotservices.utils.Utils;
import com.galbevel.gotservices.utils.Verhoeff;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the date, update, spinner and load-more callbacks, so the date picker, the search
 * results fragment, the spinner helper and HTTP tasks can all report back to this one fragment.
 */
public class ChildNameInclusionCdma extends Parent implements DatePickerDialog.OnDateSetListener, UpdateCallBack, CustomSpinnerCallback, IOnloadMoreDataCallback {

    /**
     * Used as the log tag for most trace lines in this class.
     */
    private final String className = ChildNameInclusionCdma.class.getName();

    /**
     * Sent as the subservice on the charge and submit requests, also used as the payment
     * description and passed when the application number is requested.
     */
    public static final String SERVICE_NAME = "CDMA_CNINCLUSION";

    private TAppFolio activity;
    private CustomSpinnerCallback spinnerCallback;

    private String serviceId = "";
    private String deptTitle;
    private String serviceTitle;
    private String initialData = "";
    /**
     * Holds the last delivery code set by the courier radio listener; request and submit paths
     * call getDeliveryType() directly instead of reading this field.
     */
    private String deliveryType = "01";

    /**
     * Filled from the applicationNo of the first setup reply, shown read-only in the applicant
     * section and sent with the submit body.
     */
    private String applicationNumber = "";

    /**
     * Each lookup list is read by index, where spinner position p maps to element p - 1, so
     * spinner position 0 has no entry in these arrays.
     */
    private JSONArray districtsArray, locationsArray;
    private JSONArray mandalsArray, villagesArray, hospitalsArray;
    private JSONArray relationsArray, regUnitIdsArray;

    /**
     * Keys in both maps are the charge field names of the payment reply; insertion order fixes the
     * row order shown, and a non-empty pair also tells the pay button that charges are loaded.
     */
    private final LinkedHashMap<String, String> chargeLabelMap = new LinkedHashMap<>();
    private final LinkedHashMap<String, String> chargeValueMap = new LinkedHashMap<>();

    /**
     * Set only by the pincode-check reply; courier validation refuses to proceed while it is
     * false.
     */
    private boolean pincodeVerified = false;
    /**
     * Taken from the totalAmount of the charge reply and formatted with "%s" as the amount passed
     * to payment, so 45 becomes "45.0".
     */
    private Double totalAmount = 0.00;

    /**
     * Number of copies sent in the last charge request, compared on pay with the current value.
     */
    private String chargedCopies = "";

    /**
     * Zero for a new search; the results fragment raises it through onLoadMoreData, and onFinish
     * uses it to choose between opening results and appending a page.
     */
    private int pageIndex = 0;

    private APIDao apiDao;
    private OnFragmentInteractionListener interactionListener;
    private View rootView;

    private ScrollView scrollView;

    private ImageView regDetailsArrow, searchDetailsArrow, applicantDetailsArrow, informantDetailsArrow, courierAddressArrow;
    private LinearLayout regDetailsContainer, searchDetailsContainer, applicantDetailsContainer, informantDetailsContainer, courierAddressContainer, courierAvailabilityContainer, paymentDetailsContainer;
    private RelativeLayout regDetailsHeader, applicantDetailsHeader, informantDetailsHeader, courierAddressHeader;
    private View regDetailsView, searchBirthDetailsView, applicantDetailsView, informantDetailsView, courierDetailsView, paymentDetailsView;

    private EditText regUnitId, regNo, regYear, searchLocation, districtName, searchRegYear, searchRegUnitId, fatherName, motherName, searchHospitalName;
    private EditText oldApplicationNo, actualChildName, changedChildName, applicantFatherName, applicantMotherName, birthPlace, locationName, addressAtBirth, residenceAddress;
    private EditText permanentAddress, state, district, applicantHospitalName, applicantMobileNo, applicantPincode;
    private EditText informantName, informantAddress1, informantAddress2, informantAddress3, informantMobileNo, aadharNumber, rationCardNumber, informantEmail, informantPincode, certificatePurpose, noOfCopies, relationTypeChange;
    private EditText courierDistrict, courierMandal, courierVillage, doorNumber, locality, courierPincode;
    private EditText registrationDay, registrationMonth, registrationYear;
    private EditText dobDay, dobMonth, dobYear;
    private EditText actualChildSurname, changedChildSurname, applicantFatherSurname,applicantMotherSurname;

    private RadioGroup actualGenderRadioGroup, genderRadioGroup, courierRadioGroup;
    private TextView searchTextView, courierNoteView;
    private Button getBirthDetailsButton, applicantDetailsButton, courierProceedButton, informantContinueButton;
    private Spinner districtSpinner, searchLocationSpinner, searchRegUnitIdSpinner, hospitalNameSpinner, relationShipSpinner, courierDistrictSpinner, courierMandalSpinner, courierVillageSpinner;

    /**
     * Kept so the verify and continue clicks can close the same dialog they were raised from.
     */
    private ConfirmDetailsDialog confirmDialog;

    /**
     * Reply of the birth-details request; later read by populateApplicantDetails,
     * requestPaymentDetails and submitApplication, so those need it to be non-null.
     */
    private JSONObject birthDetails;
    /**
     * Reply of the charge request; showChargeDetails builds rows from it and submitApplication
     * copies its amounts into the body.
     */
    private JSONObject paymentDetails;

    /**
     * Errors from the three setup lookups (501, 502, 515) show a response message dialog, a failed
     * search page (100) shows a toast and ends the results fragment's paging, and anything else
     * only shows a toast.
     */
    @Override
    public void onError(String response, int requestType) {

        try {

            // These are setup replies, for the application number and lookup lists, so the
            // activity's message helper is used instead of a toast.
            if (requestType == 501 || requestType == 502 || requestType == 515) {
                activity.showResDescMsg(response, true);
            } else if (requestType == 100) {

                activity.showToast(activity, response);

                // The results fragment is found by the same tag showSearchResults uses when it
                // adds it.
                SearchCdmaBirthDetails birthDetailsFragment = (SearchCdmaBirthDetails) activity.getSupportFragmentManager().findFragmentByTag("searchCdmaBirthDetails");

                if (birthDetailsFragment != null) {
                    // Passing null lets the results fragment stop waiting for a page that will not
                    // arrive.
                    birthDetailsFragment.updateMoreRecords(null);
                }

            } else {
                activity.showToast(activity, response);
            }

        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }


    /**
     * Routes each reply by request type; on resCode "000" it stores the data and often starts the
     * next request, and on any other code it shows resDesc in a message dialog. A null response
     * does nothing, and a parse or index error is only logged by the catch at the end.
     */
    @Override
    public void onFinish(Object response, int requestType) {

        try {

            // First setup step, started from onCreateView: the reply carries the application
            // number for this request.
            if (requestType == 501) {

                if (response != null) {

                    JSONObject responseObj = new JSONObject(response.toString());

                    String resCode = responseObj.optString("resCode");

                    if ("000".equalsIgnoreCase(resCode)) {

                        // The number is shown and locked so the user cannot edit what will be sent
                        // as applicationno.
                        applicationNumber = Utils.getString(responseObj, "applicationNo");
                        oldApplicationNo.setText(applicationNumber);
                        oldApplicationNo.setEnabled(false);

                        // Each successful setup reply starts the next lookup: application number,
                        // then districts, then relationships, then details.
                        activity.getMeesevaDistrictDetails(this);

                    } else {

                        // A non-zero code here blocks the service, so the block is logged before
                        // the message is shown.
                        Utils.logServiceBlockToFirebase(activity, serviceTitle);

                        activity.showResDescMsg(responseObj, "resDesc", true);

                    }

                }

            } else if (requestType == 502) {

                if (response != null) {

                    TraceUtils.logE(className, "Districts list: " + response.toString());

                    JSONObject responseObj = new JSONObject(response.toString());
                    String resCode = responseObj.optString("resCode");

                    if ("000".equalsIgnoreCase(resCode)) {

                        // One district list feeds two spinners: the search district and the
                        // courier district.
                        districtsArray = responseObj.optJSONArray("districtdetails");

                        // Spinner rows use the "name" field of each district object.
                        activity.setSpinnerOnclickListener(districtName, districtSpinner, districtsArray, spinnerCallback, "name");

                        activity.setSpinnerOnclickListener(courierDistrict, courierDistrictSpinner, districtsArray, spinnerCallback, "name");

                        // Next setup step: the relationship list for the informant section.
                        activity.getRelationShips(this);

                    } else {

                        // Any open message dialog is removed first so only one is on screen; the
                        // same step comes before every error dialog below.
                        activity.removeMessageDialogFragByTag();

                        MessageDialog msgDetailDialog = MessageDialog.newInstance(activity.getString(R.string.message), "", activity.getResDescMsg(responseObj, "resDesc"));
                        msgDetailDialog.show(activity.getSupportFragmentManager(), "msgDetailDialog");

                    }
                }

            } else if (requestType == 504) {

                if (response != null) {

                    TraceUtils.logE(className, "Mandals list: " + response.toString());

                    JSONObject responseObj = new JSONObject(response.toString());
                    String resCode = responseObj.optString("resCode");

                    if ("000".equalsIgnoreCase(resCode)) {

                        // The village list is left alone here; the district and mandal selection
                        // code clears it before new mandals or villages are fetched.
                        mandalsArray = responseObj.optJSONArray("mandals");

                        activity.setSpinnerOnclickListener(courierMandal, courierMandalSpinner, mandalsArray, spinnerCallback, "name");

                    } else {

                        activity.removeMessageDialogFragByTag();

                        MessageDialog msgDetailDialog = MessageDialog.newInstance(activity.getString(R.string.message), "", activity.getResDescMsg(responseObj, "resDesc"));
                        msgDetailDialog.show(activity.getSupportFragmentManager(), "msgDetailDialog");

                    }
                }

            } else if (requestType == 506) {

                if (response != null) {

                    TraceUtils.logE(className, "Villages list: " + response.toString());

                    JSONObject responseObj = new JSONObject(response.toString());
                    String resCode = responseObj.optString("resCode");

                    if ("000".equalsIgnoreCase(resCode)) {

                        // Villages for the chosen courier district and mandal, used when the
                        // submit body reads postalvillageid.
                        villagesArray = responseObj.optJSONArray("villages");

                        activity.setSpinnerOnclickListener(courierVillage, courierVillageSpinner, villagesArray, spinnerCallback, "name");

                    } else {

                        activity.removeMessageDialogFragByTag();

                        MessageDialog msgDetailDialog = MessageDialog.newInstance(activity.getString(R.string.message), "", activity.getResDescMsg(responseObj, "resDesc"));
                        msgDetailDialog.show(activity.getSupportFragmentManager(), "msgDetailDialog");


                    }
                }

            } else if (requestType == Constants.PINCODE_VALIDATOR) {

                if (response != null) {

                    TraceUtils.logE(className, "Pincode Response: " + response.toString());

                    JSONObject responseObj = new JSONObject(response.toString());
                    String resCode = responseObj.optString("resCode");

                    if ("000".equalsIgnoreCase(resCode)) {

                        // Set only after the server accepts the pincode; validateCourierDetails
                        // reads this flag, so a valid-looking pincode alone is not enough.
                        pincodeVerified = true;

                        courierPincode.setError(null);
                        // A tick icon on the right of the field shows success; setError(null)
                        // first clears any earlier error marker.
                        courierPincode.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_matched_tick, 0);

                    } else {

                        courierPincode.setError(null);
                        // A warning icon replaces the tick, and the flag is cleared after the
                        // dialog so an earlier success does not remain.
                        courierPincode.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_warning, 0);

                        activity.removeMessageDialogFragByTag();

                        MessageDialog msgDetailDialog = MessageDialog.newInstance(activity.getString(R.string.message), "", activity.getResDescMsg(responseObj, "resDesc"));
                        msgDetailDialog.show(activity.getSupportFragmentManager(), "msgDetailDialog");

                        pincodeVerified = false;

                    }
                }

            } else if (requestType == 514) {

                if (response != null) {

                    TraceUtils.logE(className, "Payment Details: " + response.toString());

                    // The whole reply is kept, not just its amounts, because submitApplication
                    // later copies fields straight from it.
                    paymentDetails = new JSONObject(response.toString());
                    String resCode = paymentDetails.optString("resCode");

                    if ("000".equalsIgnoreCase(resCode)) {

                        // On the first successful charge reply the informant continue button is
                        // hidden, the informant section is collapsed through its header click, and
                        // the courier section is revealed; later replies only redraw the charges.
                        if (courierDetailsView.getVisibility() == View.GONE) {

                            informantContinueButton.setVisibility(View.GONE);

                            // callOnClick runs the collapse and expand listener registered on the
                            // header in onCreateView.
                            informantDetailsHeader.callOnClick();

                            courierDetailsView.setVisibility(View.VISIBLE);

                        }

                        // Rows are appended to paymentDetailsContainer; the courier radio listener
                        // and the pay button empty it and both maps before asking again.
                        showChargeDetails();

                    } else {

                        activity.removeMessageDialogFragByTag();

                        MessageDialog msgDetailDialog = MessageDialog.newInstance(activity.getString(R.string.message), "", activity.getResDescMsg(paymentDetails, "resDesc"));
                        msgDetailDialog.show(activity.getSupportFragmentManager(), "msgDetailDialog");

                    }
                }
            } else if (requestType == 526) {

                if (response != null) {

                    TraceUtils.logE(className, "Relation list: " + response.toString());

                    JSONObject responseObj = new JSONObject(response.toString());
                    String resCode = responseObj.optString("resCode");

                    if ("000".equalsIgnoreCase(resCode)) {

                        // Relations are read by spinner position minus one in submitApplication
                        // for informantrelation.
                        relationsArray = responseObj.optJSONArray("relationDetail");

                        activity.setSpinnerOnclickListener(relationTypeChange, relationShipSpinner, relationsArray, spinnerCallback, "name");


                        // Last setup step: the reply handled under 515 fills the search location
                        // list.
                        activity.getDetails(this);

                    } else {

                        activity.removeMessageDialogFragByTag();

                        MessageDialog msgDetailDialog = MessageDialog.newInstance(activity.getString(R.string.message), "", activity.getResDescMsg(responseObj, "resDesc"));
                        msgDetailDialog.show(activity.getSupportFragmentManager(), "msgDetailDialog");

                    }
                }

            } else if (requestType == 101) {

                if (response != null) {

                    TraceUtils.logE(className, "Birth Details: " + response.toString());

                    // Kept even on failure, but only a "000" reply moves on to the hospital
                    // lookup.
                    birthDetails = new JSONObject(response.toString());
                    String resCode = birthDetails.optString("resCode");

                    if ("000".equalsIgnoreCase(resCode)) {

                        // Reuses the hospital request with the entered unit id; the reply for 102
                        // then fills the applicant section.
                        requestHospitals(regUnitId.getText().toString().trim());

                    } else {

                        activity.removeMessageDialogFragByTag();

                        MessageDialog msgDetailDialog = MessageDialog.newInstance(activity.getString(R.string.message), "", activity.getResDescMsg(birthDetails, "resDesc"));
                        msgDetailDialog.show(activity.getSupportFragmentManager(), "msgDetailDialog");

                    }
                }

            } else if (requestType == 102) {

                if (response != null) {

                    TraceUtils.logE(className, "Hospitals list: " + response.toString());

                    JSONObject responseObj = new JSONObject(response.toString());
                    String resCode = responseObj.optString("resCode");

                    if ("000".equalsIgnoreCase(resCode)) {

                        // This reply serves two paths: after a unit is picked in search it only
                        // fills the hospital spinner, and after birth details load it also
                        // advances the form.
                        hospitalsArray = responseObj.optJSONArray("hospitaldetails");

                        // Hospital rows show the "hosname" field, unlike the other lists, which
                        // show "name" or "text".
                        activity.setSpinnerOnclickListener(searchHospitalName, hospitalNameSpinner, hospitalsArray, spinnerCallback, "hosname");

                        // The registration section is visible only when the user came from Get
                        // Birth Details, not while the search form is open, so this test tells the
                        // two paths apart.
                        if (regDetailsView.getVisibility() == View.VISIBLE) {

                            // Marks the form as changed so back() asks for confirmation once a
                            // record has been loaded.
                            isDirty = true;

                            getBirthDetailsButton.setVisibility(View.GONE);
                            searchTextView.setVisibility(View.GONE);

                            // Called before the applicant section is shown, so it appears already
                            // filled from birthDetails.
                            populateApplicantDetails();

                            applicantDetailsView.setVisibility(View.VISIBLE);

                            // Collapses the registration section, then locks its inputs so the
                            // loaded record cannot be changed under the filled form.
                            regDetailsHeader.callOnClick();

                            activity.enableDisableViewGroup(regDetailsContainer, false);

                        }

                    } else {

                        activity.removeMessageDialogFragByTag();

                        MessageDialog msgDetailDialog = MessageDialog.newInstance(activity.getString(R.string.message), "", activity.getResDescMsg(responseObj, "resDesc"));
                        msgDetailDialog.show(activity.getSupportFragmentManager(), "msgDetailDialog");

                    }
                }

            } else if (requestType == 103) {

                if (response != null) {

                    TraceUtils.logE(className, "Reg Unit Ids list: " + response.toString());

                    JSONObject responseObj = new JSONObject(response.toString());
                    String resCode = responseObj.optString("resCode");

                    if ("000".equalsIgnoreCase(resCode)) {

                        // Unit ids are read from the "ruidDetail" array; a new district or
                        // location sets this list to null before a fresh request.
                        regUnitIdsArray = responseObj.optJSONArray("ruidDetail");

                        activity.setSpinnerOnclickListener(searchRegUnitId, searchRegUnitIdSpinner, regUnitIdsArray, spinnerCallback, "name");


                    } else {

                        activity.removeMessageDialogFragByTag();

                        MessageDialog msgDetailDialog = MessageDialog.newInstance(activity.getString(R.string.message), "", activity.getResDescMsg(responseObj, "resDesc"));
                        msgDetailDialog.show(activity.getSupportFragmentManager(), "msgDetailDialog");

                    }
                }

            } else if (requestType == 515) {

                if (response != null) {

                    TraceUtils.logE(className, "Details list: " + response.toString());

                    JSONObject responseObj = new JSONObject(response.toString());
                    String resCode = responseObj.optString("resCode");

                    if ("000".equalsIgnoreCase(resCode)) {

                        // Location rows use the "text" field for display, and requestRegUnitIds
                        // later reads "value" from the same objects.
                        locationsArray = responseObj.optJSONArray("lstLocation");

                        // Filling this spinner completes the setup chain started in onCreateView.
                        activity.setSpinnerOnclickListener(searchLocation, searchLocationSpinner, locationsArray, spinnerCallback, "text");

                    } else {

                        activity.removeMessageDialogFragByTag();

                        MessageDialog msgDetailDialog = MessageDialog.newInstance(activity.getString(R.string.message), "", activity.getResDescMsg(responseObj, "resDesc"));
                        msgDetailDialog.show(activity.getSupportFragmentManager(), "msgDetailDialog");

                    }
                }

            } else if (requestType == 100) {

                if (response != null) {

                    TraceUtils.logE(className, "Search Details: " + response.toString());

                    JSONObject responseObj = new JSONObject(response.toString());
                    String resCode = responseObj.optString("resCode");

                    if ("000".equalsIgnoreCase(resCode)) {

                        // The results sit under the key spelled "chaildNameIncusionSearch" in the
                        // reply.
                        JSONArray birthDetailsArray = responseObj.optJSONArray("chaildNameIncusionSearch");

                        // totalCount arrives as a string; a missing or non-numeric value throws
                        // here and the catch only logs it, so no results screen opens.
                        int totalRecordsCount = Integer.parseInt(responseObj.optString("totalCount"));

                        // Page 0 opens a new results fragment; later pages are appended to the one
                        // already shown, found by its tag.
                        if (pageIndex == 0) {

                            showSearchResults(birthDetailsArray, this, totalRecordsCount);

                        } else {

                            SearchCdmaBirthDetails birthDetailsFragment = (SearchCdmaBirthDetails) activity.getSupportFragmentManager().findFragmentByTag("searchCdmaBirthDetails");

                            if (birthDetailsFragment != null) {
                                birthDetailsFragment.updateMoreRecords(birthDetailsArray);
                            }

                        }

                    } else {

                        activity.removeMessageDialogFragByTag();

                        MessageDialog msgDetailDialog = MessageDialog.newInstance(activity.getString(R.string.message), "", activity.getResDescMsg(responseObj, "resDesc"));
                        msgDetailDialog.show(activity.getSupportFragmentManager(), "msgDetailDialog");

                    }
                }

            }

        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * Clears the search inputs through the activity helper, used whenever the user leaves the
     * search form.
     */
    private void resetSearchDetails() {
        activity.resetEditText(searchDetailsContainer, false);
    }

    /**
     * Posts unit id, number and year as typed; the reply arrives in onFinish under 101. Every
     * request here shares the same pattern: signed task, common headers plus a Service and an
     * Action header, and a JSON body with tid, mobileNo and channel.
     */
    private void requestBirthDetails() {

        String url = Utils.getPropertyValue(activity, "domain");

        HTTPPostTask task = new HTTPPostTask(activity, this);
        // Signing is switched on for every request this class sends.
        task.setSignatureEnable(true);

        Item headers = APIConstants.getReqHeaders(activity);
        headers.setAttribute("Service", "meseva");
        headers.setAttribute("Action", "228");
        // The device's local IP is sent in a header with each request.
        headers.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());

        task.setHeaders(headers);

        TraceUtils.logE(TAppFolio.class.getSimpleName(), "Request Headers: " + headers);

        task.setContentType("application/json");

        JSONObject params = new JSONObject();

        try {

            // The current time in milliseconds is used as the tid, so each request gets a new
            // value.
            params.put("tid", System.currentTimeMillis() + "");
            params.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            params.put("channel", "ANDROID");

            params.put("regunitid", regUnitId.getText().toString().trim());
            params.put("Regno", regNo.getText().toString().trim());
            params.put("regyear", regYear.getText().toString().trim());

        } catch (Exception e) {
            TraceUtils.logException(e);
        }

        String requestBody = params.toString();

        // The progress text is shown while the task runs, and 101 is the type onFinish switches
        // on.
        task.userRequest(activity.getString(R.string.please_wait), 101, url, requestBody);

    }

    /**
     * Asks for the hospitals of one registration unit; the parameter is sent as regunitid, and the
     * reply comes back under 102.
     */
    private void requestHospitals(String deptId) {

        String url = Utils.getPropertyValue(activity, "domain");

        HTTPPostTask task = new HTTPPostTask(activity, this);
        task.setSignatureEnable(true);

        Item headers = APIConstants.getReqHeaders(activity);
        headers.setAttribute("Service", "meseva");
        headers.setAttribute("Action", "227");
        headers.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());

        task.setHeaders(headers);

        TraceUtils.logE(className, "Request Headers: " + headers);

        task.setContentType("application/json");

        JSONObject params = new JSONObject();

        try {

            params.put("tid", System.currentTimeMillis() + "");
            params.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            params.put("channel", "ANDROID");
            params.put("regunitid", deptId);


        } catch (JSONException e) {
            TraceUtils.logException(e);
        }

        String requestBody = params.toString();

        task.userRequest(activity.getString(R.string.please_wait), 102, url, requestBody);

    }

    /**
     * Needs a selected district and search location: it reads the district's "cdmaId" and the
     * location's "value" at spinner position minus one. The reply arrives under 103.
     */
    private void requestRegUnitIds() {

        String url = Utils.getPropertyValue(activity, "domain");

        HTTPPostTask task = new HTTPPostTask(activity, this);
        task.setSignatureEnable(true);

        Item headers = APIConstants.getReqHeaders(activity);
        headers.setAttribute("Service", "meseva");
        headers.setAttribute("Action", "89");
        headers.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());

        task.setHeaders(headers);

        TraceUtils.logE(className, "Request Headers: " + headers);

        task.setContentType("application/json");

        JSONObject params = new JSONObject();

        try {

            params.put("tid", System.currentTimeMillis() + "");
            params.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            params.put("channel", "ANDROID");
            // With no district selected, position 0 gives index -1, getJSONObject throws
            // JSONException, and the catch sends the body without districtid.
            params.put("districtid", Utils.getString(districtsArray.getJSONObject(districtSpinner.getSelectedItemPosition() - 1), "cdmaId"));
            params.put("locationtype", Utils.getString(locationsArray.getJSONObject(searchLocationSpinner.getSelectedItemPosition() - 1), "value"));

        } catch (JSONException e) {
            TraceUtils.logException(e);
        }

        String requestBody = params.toString();

        task.userRequest(activity.getString(R.string.please_wait), 103, url, requestBody);

    }

    /**
     * Builds the year choices from the current year down to 1940, newest first, each as an object
     * with a "name" string; the count is current year minus 1940 plus one.
     */
    private JSONArray buildYearList() {

        JSONArray yearsList = null;

        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);

        yearsList = new JSONArray();

        // Includes 1940 itself, so the last entry is always "1940".
        while (year >= 1940) {

            JSONObject yearObj = new JSONObject();

            try {
                yearObj.put("name", year + "");
            } catch (JSONException e) {
                TraceUtils.logException(e);
            }

            yearsList.put(yearObj);

            --year;

        }


        return yearsList;

    }

    /**
     * While the search form is open, back returns to the registration form and reports the event
     * handled; otherwise it asks to confirm only when the form has changed.
     */
    @Override
    public boolean back() {

        // Swapping views here keeps the user inside this fragment instead of leaving the service.
        if (searchBirthDetailsView.getVisibility() == View.VISIBLE) {

            regDetailsView.setVisibility(View.VISIBLE);
            searchBirthDetailsView.setVisibility(View.GONE);

            resetSearchDetails();

            return true;

        } else {

            // With no changes the method returns false and leaves the back press to the caller.
            if (isDirty()) {
                return displayGoBackConfirmation();
            }

        }

        return false;

    }

    /**
     * Only the three registration inputs are compared for changes; the other sections rely on the
     * isDirty flag set when birth details load.
     */
    public String getViewsDataForPrimary() {

        ArrayList<View> viewsList = new ArrayList<>();

        viewsList.add(regUnitId);
        viewsList.add(regNo);
        viewsList.add(regYear);

        return getCurrentText(viewsList);
    }

    /**
     * Compares the current registration text with the snapshot taken in onCreateView, ignoring
     * case, and also honours the inherited isDirty flag; an exception yields false.
     */
    public boolean isDirty() {

        boolean isDirty = false;

        try {

            String modifiedData = getViewsDataForPrimary();

            TraceUtils.logE("BACK ALERT", "BACK ALERT modifiedData: " + modifiedData);

            // ChildNameInclusionCdma.this.isDirty is the inherited field, not this method, which
            // shares its name.
            isDirty = !initialData.equalsIgnoreCase(modifiedData) || ChildNameInclusionCdma.this.isDirty;

        } catch (Exception e) {
            TraceUtils.logException(e);
        }

        return isDirty;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        // Reports the department and service titles to the host through the listener stored in
        // onAttach.
        interactionListener.onFragmentInteraction(deptTitle, serviceTitle, false);

        /*  Google analytics for SCREEN view */
        AppAnalytic.getInstance(activity).analyticScreen(activity, deptTitle);

    }

    /**
     * The host must be a TAppFolio and implement OnFragmentInteractionListener, otherwise the
     * casts throw ClassCastException.
     */
    @Override
    public void onAttach(@NotNull Context context) {
        super.onAttach(context);

        activity = (TAppFolio) context;

        interactionListener = (OnFragmentInteractionListener) context;
    }

    /**
     * Dispatches every button and link by view id, hiding the keyboard first; each step validates
     * its own section before showing the next, and any exception is only logged.
     */
    @Override
    public void onClick(View view) {

        try {

            activity.hideOnlySoftKeyboard();

            switch (view.getId()) {

                // Switching to search wipes the registration inputs, so values chosen from results
                // later fill them fresh.
                case R.id.searchTV:

                    regDetailsView.setVisibility(View.GONE);

                    activity.resetEditText(regDetailsContainer, false);

                    searchBirthDetailsView.setVisibility(View.VISIBLE);

                    break;

                // Birth details are requested only after the registration fields pass validation;
                // the form advances later, in the 102 reply.
                case R.id.getBirthDetailsButton:

                    if (validateRegDetails()) {
                        requestBirthDetails();
                    }

                    break;

                case R.id.searchBirthDetailsButton:

                    if (validateSearchDetails()) {

                        // A new search always starts from page 0 so onFinish opens a new results
                        // screen.
                        pageIndex = 0;

                        requestSearchBirthDetails(true);

                    }

                    break;

                // Hides its own button, collapses the applicant section and reveals the informant
                // section, so the step can be passed only once.
                case R.id.applicantDetailsButton:

                    if (!validateApplicantDetails()) {
                        return;
                    }

                    applicantDetailsButton.setVisibility(View.GONE);

                    applicantDetailsHeader.callOnClick();

                    informantDetailsView.setVisibility(View.VISIBLE);

                    break;

                case R.id.informantDetailsContinueButton:

                    if (validateInformantDetails()) {

                        // Charges are fetched with the current delivery code and copies; the 514
                        // reply reveals the courier section.
                        requestPaymentDetails(getDeliveryType(), noOfCopies.getText().toString().trim());

                    }

                    break;

                case R.id.courierDetailsProceedButton:

                    // Not-by-courier skips all checks inside validateCourierDetails, so this
                    // passes straight to payment details.
                    if (!validateCourierDetails()) {
                        return;
                    }

                    courierProceedButton.setVisibility(View.GONE);

                    courierAddressHeader.callOnClick();

                    paymentDetailsView.setVisibility(View.VISIBLE);

                    break;

                case R.id.supportingDocsTV:

                    // Wraps the document names from resources as objects under "documents" for the
                    // activity's list dialog.
                    JSONObject docsArray = new JSONObject();

                    JSONArray docsList = new JSONArray();

                    // Each string in the resource array becomes one {"docName": ...} entry, in
                    // array order.
                    for (String docString : activity.getResources().getStringArray(R.array.array_support_docs_cdma_birth_corrections)) {

                        JSONObject docNameObj = new JSONObject();

                        try {
                            docNameObj.put("docName", docString);
                        } catch (JSONException e) {
                            TraceUtils.logException(e);
                        }

                        docsList.put(docNameObj);

                    }

                    docsArray.put("documents", docsList);

                    activity.showSupportDocumentListDialog(docsArray);

                    break;

                case R.id.verifyTV:

                    // Closes the confirmation dialog before asking the activity to clear one
                    // back-stack entry.
                    activity.closeDialog(confirmDialog);

                    activity.clearOneFragmentBackStack();

                    break;

                case R.id.proceedToPayButton:

                    // Moves focus to the payment title so no input field keeps focus while
                    // validation runs.
                    paymentDetailsView.findViewById(R.id.titleTV).setFocusable(true);
                    paymentDetailsView.findViewById(R.id.titleTV).setFocusableInTouchMode(true);
                    paymentDetailsView.findViewById(R.id.titleTV).requestFocus();

                    // Only sections currently visible are validated, in page order, and the first
                    // failure stops the click.
                    if (regDetailsView.getVisibility() == View.VISIBLE && !validateRegDetails()) {
                        return;
                    } else if (applicantDetailsView.getVisibility() == View.VISIBLE && !validateApplicantDetails()) {
                        return;
                    } else if (informantDetailsView.getVisibility() == View.VISIBLE && !validateInformantDetails()) {
                        return;
                    } else if (courierDetailsView.getVisibility() == View.VISIBLE && !validateCourierDetails()) {
                        return;
                    } else {

                        // The confirmation opens only when charges are loaded for the current
                        // number of copies. Otherwise charges are requested, and the user presses
                        // pay again.
                        String copies = noOfCopies.getText().toString().trim();
                        // Example: charges loaded for "1" copy, then the count is changed to "2";
                        // chargedCopies is "1", so this branch is skipped and charges are fetched
                        // again.
                        if (!chargeLabelMap.isEmpty() && !chargeValueMap.isEmpty() && copies.equals(chargedCopies)) {
                            showConfirmationDialog();
                        } else {
                            // Old rows and values are cleared so the new reply draws a fresh list
                            // instead of adding to the old one.
                            paymentDetailsContainer.removeAllViews();
                            chargeLabelMap.clear();
                            chargeValueMap.clear();
                            requestPaymentDetails(getDeliveryType(), copies);
                        }

                    }

                    break;

                case R.id.continueSubmitTV:

                    // The dialog is closed before the payment flow starts, so it does not stay
                    // over the payment screen.
                    activity.closeDialog(confirmDialog);

                    submitApplication();


                    break;

            }

        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * Passes when every applicant input passes the activity's field check and
     * compareEditTextValues returns false for the actual and changed child names; a true result
     * there fails the step.
     */
    private boolean validateApplicantDetails() {

        if (!activity.validateEditText(applicantDetailsContainer, scrollView, applicantDetailsContainer, applicantDetailsArrow)) {
            return false;
        } else if (activity.compareEditTextValues(actualChildName, changedChildName, scrollView, applicantDetailsContainer, applicantDetailsArrow)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Only the courier choice is checked; the other choice returns true without looking at any
     * field.
     */
    private boolean validateCourierDetails() {

        // Field checks cover only the courier availability container, which is shown just for the
        // courier choice.
        if (courierRadioGroup.getCheckedRadioButtonId() == R.id.iWishToReceiveCertificateByCourierCheckBox) {

            // validate courier availability layout

            if (!activity.validateEditText(courierAvailabilityContainer, scrollView, courierAddressContainer, courierAddressArrow)) {
                return false;
            } else if (!Utils.isHavingAtleaseOneDigit(doorNumber.getText().toString().trim())) {

                // A door number needs at least one digit; the message uses the field's hint as the
                // field name.
                activity.collapseExpandDetails(scrollView, courierAddressContainer, courierAddressArrow, true, doorNumber, activity.getString(R.string.shld_have_atlst_1_number, doorNumber.getHint()), false);

                return false;

            } else if (!Utils.isPINValid(courierPincode.getText().toString().trim())) {

                // The pincode must pass the format check first, before the server result in
                // pincodeVerified is consulted.
                activity.collapseExpandDetails(scrollView, courierAddressContainer, courierAddressArrow, true, courierPincode, activity.getString(R.string.p_e_valid_pin_code), false);

                return false;

            } else if (!pincodeVerified) {

                // A well-formed pincode that the server has not accepted stops here with the
                // not-available message.
                activity.collapseExpandDetails(scrollView, courierAddressContainer, courierAddressArrow, true, courierPincode, activity.getString(R.string.courier_not_available), false);

                return false;

            }

        }

        return true;

    }

    /**
     * Checks the informant inputs, a digit in the first address line, the optional aadharNumber
     * and the informant pincode, stopping at the first failure.
     */
    private boolean validateInformantDetails() {

        if (!activity.validateEditText(informantDetailsContainer, scrollView, informantDetailsContainer, informantDetailsArrow)) {
            return false;
        } else if (!Utils.isHavingAtleaseOneDigit(informantAddress1.getText().toString().trim())) {

            activity.collapseExpandDetails(scrollView, informantDetailsContainer, informantDetailsArrow, true, informantAddress1, activity.getString(R.string.shld_have_atlst_1_number, informantAddress1.getHint()), false);

            return false;

        }

        // The aadharNumber field may be left empty; only a filled value is checked.
        if (!TextUtils.isEmpty(aadharNumber.getText().toString().trim())) {
            // A value shorter than 12 characters or not above zero fails; parseLong on non-digit
            // text throws, and the click handler's catch only logs it.
            if (aadharNumber.getText().toString().trim().length() < 12 || Long.parseLong(aadharNumber.getText().toString().trim()) <= 0) {

                activity.collapseExpandDetails(scrollView, applicantDetailsContainer, applicantDetailsArrow, true, aadharNumber, activity.getString(R.string.p_e_valid_aadhaar_num), false);

                return false;

            } else {

                // A value of the right length must also pass the Verhoeff check digit test.
                if (!Verhoeff.validateVerhoeff(aadharNumber.getText().toString().trim())) {

                    activity.collapseExpandDetails(scrollView, applicantDetailsContainer, applicantDetailsArrow, true, aadharNumber, activity.getString(R.string.p_e_valid_aadhaar_num), false);

                    return false;

                }

            }

        }

        // The informant pincode gets only the format check, with no server call.
        if (!Utils.isPINValid(informantPincode.getText().toString().trim())) {

            activity.collapseExpandDetails(scrollView, informantDetailsContainer, informantDetailsArrow, true, informantPincode, activity.getString(R.string.p_e_valid_pin_code), false);

            return false;

        }

        return true;

    }

    /**
     * Inflates the form once and wires every section, then starts the setup chain; later calls
     * reapply the locale and return the cached view, so entered data and loaded lists stay.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The saved locale index picks an entry of the lang_locale array, and the locale is set
        // before anything is inflated or returned.
        String[] localesArray = activity.getResources().getStringArray(R.array.lang_locale);
        Utils.setLocale(activity, localesArray[APIDao.getInstance(activity).getLocaleIndex()]);
        spinnerCallback = this;
        // A cached view skips inflation and requests, which keeps the form unchanged when the
        // fragment's view is created again.
        if (rootView != null) {
            return rootView;
        }

        rootView = inflater.inflate(R.layout.fragment_mee_seva_child_name_inclusion_cdma, container, false);

        setHasOptionsMenu(true);

        apiDao = APIDao.getInstance(activity);

        // A missing serviceID argument becomes "0", which is passed to the prerequisites layout
        // and the pincode check.
        if (getArguments() != null) {
            serviceId = String.valueOf(getArguments().getInt("serviceID", 0));
            serviceTitle = getArguments().getString("serviceTitle");
            deptTitle = getArguments().getString("deptTitle");
        }

        activity.createPrequisitesAndDescriptionLayout(rootView, this, Integer.parseInt(serviceId), serviceTitle, true);

        TextView dataView = ((TextView) rootView.findViewById(R.id.noteView).findViewById(R.id.tvNote));

        dataView.setText(Html.fromHtml(activity.getString(R.string.cdma_birth_correct_note)));

        scrollView = rootView.findViewById(R.id.scrollView);

        // REG DETAILS CONTAINER

        regDetailsView = rootView.findViewById(R.id.regDetailsView);

        regDetailsArrow = regDetailsView.findViewById(R.id.regDetailsViewArrow);

        regDetailsContainer = regDetailsView.findViewById(R.id.llRegDetailsInner);

        regDetailsHeader = regDetailsView.findViewById(R.id.regDetailsTxtRL);
        // Each section header is given to the activity's collapse and expand helper with its inner
        // container and arrow, which lets code elsewhere toggle it with callOnClick.
        activity.setOnClickCollapseExpandListener(regDetailsHeader, scrollView, regDetailsContainer, regDetailsArrow);

        regUnitId = regDetailsView.findViewById(R.id.regUnitIDET);

        regNo = regDetailsView.findViewById(R.id.regNoET);

        regYear = regDetailsView.findViewById(R.id.regYearET);
        Spinner regYearSpinner = regDetailsView.findViewById(R.id.regYearSpinner);

        // Year spinners use the local year list rather than a server lookup.
        activity.setSpinnerOnclickListener(regYear, regYearSpinner, buildYearList(), spinnerCallback);

        searchTextView = regDetailsView.findViewById(R.id.searchTV);
        searchTextView.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);

        searchTextView.setOnClickListener(this);

        getBirthDetailsButton = regDetailsView.findViewById(R.id.getBirthDetailsButton);
        getBirthDetailsButton.setOnClickListener(this);

        // SEARCH DETAILS CONTAINER

        searchBirthDetailsView = rootView.findViewById(R.id.cdmaSearchBirthDetailsView);

        searchDetailsArrow = searchBirthDetailsView.findViewById(R.id.searchDetailsViewArrow);

        searchDetailsContainer = searchBirthDetailsView.findViewById(R.id.llSearchDetailsInner);

        RelativeLayout searchDetailsHeader = searchBirthDetailsView.findViewById(R.id.searchDetailsTxtRL);
        activity.setOnClickCollapseExpandListener(searchDetailsHeader, scrollView, searchDetailsContainer, searchDetailsArrow);

        districtSpinner = searchBirthDetailsView.findViewById(R.id.districtSpinner);

        districtName = searchBirthDetailsView.findViewById(R.id.districtNameET);

        searchLocationSpinner = searchBirthDetailsView.findViewById(R.id.searchLocationSpinner);

        searchLocation = searchBirthDetailsView.findViewById(R.id.searchLocationET);

        searchRegYear = searchBirthDetailsView.findViewById(R.id.searchRegYearET);
        Spinner searchRegYearSpinner = searchBirthDetailsView.findViewById(R.id.searchRegYearSpinner);

        activity.setSpinnerOnclickListener(searchRegYear, searchRegYearSpinner, buildYearList(), spinnerCallback);

        searchRegUnitIdSpinner = searchBirthDetailsView.findViewById(R.id.searchRegUnitIDSpinner);

        searchRegUnitId = searchBirthDetailsView.findViewById(R.id.searchRegUnitIDET);

        genderRadioGroup = searchBirthDetailsView.findViewById(R.id.radioGroupGender);

        fatherName = searchBirthDetailsView.findViewById(R.id.fatherNameET);

        motherName = searchBirthDetailsView.findViewById(R.id.motherNameET);


        hospitalNameSpinner = searchBirthDetailsView.findViewById(R.id.hospitalNameSpinner);

        searchHospitalName = searchBirthDetailsView.findViewById(R.id.hospitalNameET);

        Button searchBirthDetailsButton = searchBirthDetailsView.findViewById(R.id.searchBirthDetailsButton);
        searchBirthDetailsButton.setOnClickListener(this);

        // APPLICANT DETAILS CONTAINER

        applicantDetailsView = rootView.findViewById(R.id.applicantDetailsView);

        applicantDetailsArrow = applicantDetailsView.findViewById(R.id.applicantDetailsViewArrow);

        applicantDetailsContainer = applicantDetailsView.findViewById(R.id.llApplicantDetailsInner);

        applicantDetailsHeader = applicantDetailsView.findViewById(R.id.applicantDetailsTxtRL);
        activity.setOnClickCollapseExpandListener(applicantDetailsHeader, scrollView, applicantDetailsContainer, applicantDetailsArrow);

        oldApplicationNo = applicantDetailsView.findViewById(R.id.oldApplicationNoET);

        registrationDay = applicantDetailsView.findViewById(R.id.registrationDayET);

        registrationMonth = applicantDetailsView.findViewById(R.id.registrationMonthET);

        registrationYear = applicantDetailsView.findViewById(R.id.registrationYearET);

        actualChildSurname = applicantDetailsView.findViewById(R.id.actualChildSurnameET);

        changedChildSurname = applicantDetailsView.findViewById(R.id.changedChildSurnameET);

        actualChildName = applicantDetailsView.findViewById(R.id.actualChildNameET);

        changedChildName = applicantDetailsView.findViewById(R.id.changedChildNameET);

        dobDay = applicantDetailsView.findViewById(R.id.dobDayET);

        dobMonth = applicantDetailsView.findViewById(R.id.dobMonthET);

        dobYear = applicantDetailsView.findViewById(R.id.dobYearET);

        actualGenderRadioGroup = applicantDetailsView.findViewById(R.id.genderRg);

        applicantFatherName = applicantDetailsView.findViewById(R.id.applicantFatherNameET);

        applicantFatherSurname = applicantDetailsView.findViewById(R.id.applicantFatherSurnameET);

        applicantMotherName = applicantDetailsView.findViewById(R.id.applicantMotherNameET);

        applicantMotherSurname = applicantDetailsView.findViewById(R.id.applicantMotherSurnameET);

        birthPlace = applicantDetailsView.findViewById(R.id.birthPlaceET);

        locationName = applicantDetailsView.findViewById(R.id.locationNameET);

        applicantHospitalName = applicantDetailsView.findViewById(R.id.applicantHospitalNameET);

        applicantMobileNo = applicantDetailsView.findViewById(R.id.applicantMobileNoET);

        addressAtBirth = applicantDetailsView.findViewById(R.id.addressAtBirthET);

        residenceAddress = applicantDetailsView.findViewById(R.id.residenceAddressET);

        permanentAddress = applicantDetailsView.findViewById(R.id.permanentAddressET);

        state = applicantDetailsView.findViewById(R.id.stateET);

        district = applicantDetailsView.findViewById(R.id.districtET);

        applicantPincode = applicantDetailsView.findViewById(R.id.applicantPincodeET);

        applicantDetailsButton = applicantDetailsView.findViewById(R.id.applicantDetailsButton);
        applicantDetailsButton.setOnClickListener(this);

        // INFORMANT DETAILS CONTAINER

        informantDetailsView = rootView.findViewById(R.id.informantDetailsView);

        informantDetailsArrow = informantDetailsView.findViewById(R.id.informantDetailsViewArrow);

        informantDetailsContainer = informantDetailsView.findViewById(R.id.llInformantDetailsInner);

        informantDetailsHeader = informantDetailsView.findViewById(R.id.informantDetailsTxtRL);
        activity.setOnClickCollapseExpandListener(informantDetailsHeader, scrollView, informantDetailsContainer, informantDetailsArrow);

        informantName = informantDetailsView.findViewById(R.id.informantNameET);

        relationShipSpinner = informantDetailsView.findViewById(R.id.relationShipSpinner);

        relationTypeChange = informantDetailsView.findViewById(R.id.relationTypeChangeET);

        informantAddress1 = informantDetailsView.findViewById(R.id.informantAddress1ET);

        informantAddress2 = informantDetailsView.findViewById(R.id.informantAddress2ET);

        informantAddress3 = informantDetailsView.findViewById(R.id.informantAddress3ET);

        informantMobileNo = informantDetailsView.findViewById(R.id.mobileNoET);

        aadharNumber = informantDetailsView.findViewById(R.id.aadharNumET);

        rationCardNumber = informantDetailsView.findViewById(R.id.rationCardNumET);

        informantEmail = informantDetailsView.findViewById(R.id.emailET);

        informantPincode = informantDetailsView.findViewById(R.id.informantPincodeET);

        certificatePurpose = informantDetailsView.findViewById(R.id.certificatePurposeET);

        noOfCopies = informantDetailsView.findViewById(R.id.noOfCopiesET);
        // Starts at one copy so the first charge request sends a positive count.
        noOfCopies.setText("1");

        informantContinueButton = informantDetailsView.findViewById(R.id.informantDetailsContinueButton);
        informantContinueButton.setOnClickListener(this);

        // COURIER DETAILS CONTAINER

        courierDetailsView = rootView.findViewById(R.id.courierDetailsView);

        courierAddressArrow = courierDetailsView.findViewById(R.id.courierAddressViewArrow);

        courierAddressContainer = courierDetailsView.findViewById(R.id.llCourierAddressInner);

        courierAddressHeader = courierDetailsView.findViewById(R.id.courierAddressTxtRL);
        activity.setOnClickCollapseExpandListener(courierAddressHeader, scrollView, courierAddressContainer, courierAddressArrow);

        courierNoteView = courierDetailsView.findViewById(R.id.courierNoteTv);

        courierAvailabilityContainer = courierDetailsView.findViewById(R.id.llAvailCourier);

        courierRadioGroup = courierDetailsView.findViewById(R.id.radioGroupCourier);
        // Any change of delivery choice swaps the note text, shows or hides the courier fields,
        // and discards old charges before fetching new ones for the new delivery code.
        courierRadioGroup.setOnCheckedChangeListener((RadioGroup group, int checkedId) -> {

            if (checkedId == R.id.iWishToReceiveCertificateByCourierCheckBox) {

                // The courier charge shows as "0" until the charge reply arrives and
                // showChargeDetails puts in the real amount.
                courierNoteView.setText(activity.getString(R.string.courier_yes_hint, "0"));

                courierAvailabilityContainer.setVisibility(View.VISIBLE);

            } else {

                courierNoteView.setText(activity.getString(R.string.courier_no_hint));

                courierAvailabilityContainer.setVisibility(View.GONE);

            }

            // Refreshes the stored code from the button that is now checked, "02" for courier and
            // "01" otherwise.
            deliveryType = getDeliveryType();

            // Rows, labels and values are all cleared before the request so the pay button will
            // not treat stale charges as current.
            paymentDetailsContainer.removeAllViews();

            chargeLabelMap.clear();
            chargeValueMap.clear();

            requestPaymentDetails(deliveryType, noOfCopies.getText().toString().trim());

        });

        courierDistrictSpinner = courierDetailsView.findViewById(R.id.courierDistrictSpinner);

        courierDistrict = courierDetailsView.findViewById(R.id.courierDistrictET);

        courierMandalSpinner = courierDetailsView.findViewById(R.id.courierMandalSpinner);

        courierMandal = courierDetailsView.findViewById(R.id.courierMandalET);

        courierVillageSpinner = courierDetailsView.findViewById(R.id.courierVillageSpinner);

        courierVillage = courierDetailsView.findViewById(R.id.courierVillageET);

        doorNumber = courierDetailsView.findViewById(R.id.doorNumET);

        locality = courierDetailsView.findViewById(R.id.localityET);

        courierPincode = courierDetailsView.findViewById(R.id.courierPincodeET);

        // The activity checks this pincode field for the service, and the reply handled under
        // Constants.PINCODE_VALIDATOR sets pincodeVerified.
        activity.validateCourierPincode(serviceId, courierPincode, this);

        courierProceedButton = courierDetailsView.findViewById(R.id.courierDetailsProceedButton);
        courierProceedButton.setOnClickListener(this);

        // PAYMENT DETAILS CONTAINER

        paymentDetailsView = rootView.findViewById(R.id.paymentDetailsView);

        paymentDetailsContainer = paymentDetailsView.findViewById(R.id.paymentDetailsLayout);

        LinearLayout paymentDetailsHolder = paymentDetailsView.findViewById(R.id.llPaymentDetailsInner);

        ImageView paymentDetailsArrow = paymentDetailsView.findViewById(R.id.paymentDetailsViewArrow);

        RelativeLayout paymentDetailsHeader = paymentDetailsView.findViewById(R.id.paymentDetailsTxtRL);
        activity.setOnClickCollapseExpandListener(paymentDetailsHeader, scrollView, paymentDetailsHolder, paymentDetailsArrow);

        Button proceedToPay = paymentDetailsView.findViewById(R.id.proceedToPayButton);
        proceedToPay.setOnClickListener(this);

        // Taken after all views are wired but before any server reply fills a field, so isDirty
        // sees only what the user or a reply changes.
        initialData = getViewsDataForPrimary();

        TraceUtils.logE("BACK ALERT", "BACK ALERT initial data: " + initialData);

        // Begins the setup chain; its reply is handled under 501 in onFinish.
        activity.getApplicationNumberDetails(1, SERVICE_NAME, true, this);

        // Mobile number and email come from stored user data; the applicant mobile set below is
        // later replaced by the birth record's value.
        informantMobileNo.setText(apiDao.getString("userMobileNumber", ""));
        informantEmail.setText(apiDao.getString("email", ""));

        applicantMobileNo.setText(apiDao.getString("userMobileNumber", ""));

        return rootView;

    }

    /**
     * Returns "02" when the courier option is checked and "01" for any other state, including none
     * checked.
     */
    private String getDeliveryType() {

        String deliveryTypeCode = "01";

        if (courierRadioGroup.getCheckedRadioButtonId() == R.id.iWishToReceiveCertificateByCourierCheckBox) {
            deliveryTypeCode = "02";
        }

        return deliveryTypeCode;

    }

    /**
     * Sends a charge request only when copies parses to a number above zero; an empty value or "0"
     * sends nothing and leaves chargedCopies unchanged.
     */
    private void requestPaymentDetails(String deliveryCode, String copies) {

        String domain = Utils.getPropertyValue(activity, "domain");

        // Non-numeric text makes parseInt throw NumberFormatException out of this method to its
        // caller.
        if (!TextUtils.isEmpty(copies) && Integer.parseInt(copies) > 0) {

            // Recorded before sending, so the pay button can compare later counts with the one
            // that was actually requested.
            chargedCopies = copies;

            HTTPPostTask task = new HTTPPostTask(activity, this);
            task.setSignatureEnable(true);

            Item headers = APIConstants.getReqHeaders(activity);
            headers.setAttribute("Service", "meseva");
            headers.setAttribute("Action", "230");
            headers.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());

            task.setHeaders(headers);

            TraceUtils.logE(className, "Request Headers: " + headers);

            task.setContentType("application/json");

            JSONObject params = new JSONObject();

            try {

                params.put("tid", System.currentTimeMillis() + "");
                params.put("mobileNo", apiDao.getString("userMobileNumber", ""));
                params.put("channel", "ANDROID");

                params.put("subservice", SERVICE_NAME);
                // birthDetails must already be loaded; rlbType from that reply is passed through
                // unchanged.
                params.put("rlbtype", birthDetails.optString("rlbType"));
                params.put("servicetype", "03");
                params.put("deliverytype", deliveryCode);
                params.put("noofcopies", copies);

            } catch (JSONException e) {
                TraceUtils.logException(e);
            }

            String requestBody = params.toString();

            task.userRequest(activity.getString(R.string.please_wait), 514, domain, requestBody);

        }

    }

    /**
     * Validates the registration inputs, and the activity helper expands that section with its
     * arrow when needed.
     */
    private boolean validateRegDetails() {

        return activity.validateEditText(regDetailsContainer, scrollView, regDetailsContainer, regDetailsArrow);

    }

    /**
     * Validates the search inputs in the same way for the search container.
     */
    private boolean validateSearchDetails() {

        return activity.validateEditText(searchDetailsContainer, scrollView, searchDetailsContainer, searchDetailsArrow);

    }

    /**
     * Converts the picked date to a d/M/yyyy string, parses both it and today's date at midnight,
     * and lets printDifference decide whether to accept it.
     */
    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int date) {

        // month is zero-based, so adding one gives the calendar month: day 5 with month 2 becomes
        // "5/3/" followed by the year.
        String selectedDate = date + "/" + (month + 1) + "/" + year;

        final Locale l = Locale.US;

        // Today is formatted and parsed again so its time of day is dropped and only whole days
        // are compared.
        String systemDate = new SimpleDateFormat("dd/MM/yyyy", l).format(new Date());

        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", l);

        try {

            Date systemDateFormat = dateFormat.parse(systemDate);

            Date selectedDateFormat = dateFormat.parse(selectedDate);

            // Today is passed as the end date, so a past date gives a positive difference.
            printDifference(selectedDateFormat, systemDateFormat, selectedDate);

        } catch (ParseException e) {
            TraceUtils.logException(e);
        }

    }

    /**
     * Accepts only dates at least one whole day before today and writes them into the
     * date-of-birth fields with two-digit day and month; today or any later date shows a toast
     * instead.
     */
    public void printDifference(Date startDate, Date endDate, String selectedDate) {

        // Both dates are at midnight, so the difference in milliseconds is a whole number of days.
        long different = endDate.getTime() - startDate.getTime();

        long secondsInMilli = 1000;
        long minutesInMilli = secondsInMilli * 60;
        long hoursInMilli = minutesInMilli * 60;
        long daysInMilli = hoursInMilli * 24;

        // Integer division by 86,400,000 ms: yesterday gives 1, today gives 0, tomorrow gives -1.
        long elapsedDays = different / daysInMilli;

        TraceUtils.logE(className, "Elapsed days: " + elapsedDays + ", Start: " + startDate + ", End: " + endDate);

        // Zero covers today and negative covers future dates, so both are refused.
        if (elapsedDays <= 0) {

            activity.showToast(activity, activity.getString(R.string.yasbmttw));

        } else {

            String day, month;

            // Single digits get a leading zero: "5/3/year" becomes day "05" and month "03";
            // two-digit parts stay as they are.
            if (selectedDate.split("/")[0].length() == 1) {
                day = "0" + selectedDate.split("/")[0];
            } else {
                day = selectedDate.split("/")[0];
            }

            if (selectedDate.split("/")[1].length() == 1) {
                month = "0" + selectedDate.split("/")[1];
            } else {
                month = selectedDate.split("/")[1];
            }

            String year = selectedDate.split("/")[2];

            dobDay.setText(day);
            dobMonth.setText(month);
            dobYear.setText(year);

            // Puts the cursor after the year text.
            dobYear.setSelection(dobYear.getText().toString().trim().length());

        }

    }

    /**
     * Called by the search results fragment with the chosen record: fills the registration inputs
     * and returns to that form, or on null clears unit id and number but keeps the year.
     */
    @Override
    public void updateBirthDeathRecordSelection(JSONObject selectedBirthDetails) {

        if (selectedBirthDetails != null) {

            // The record's officeId is written into the registration unit field, which later
            // requests send as regunitid.
            regNo.setText(Utils.getString(selectedBirthDetails, "regNo"));
            regUnitId.setText(Utils.getString(selectedBirthDetails, "officeId"));
            regYear.setText(Utils.getString(selectedBirthDetails, "regYear"));

            regDetailsView.setVisibility(View.VISIBLE);

            searchBirthDetailsView.setVisibility(View.GONE);

            // The search inputs are cleared after going back, so a later search starts empty.
            resetSearchDetails();

        } else {

            regUnitId.setText("");
            regNo.setText("");

        }

    }

    /**
     * Has no effect here; the method exists to satisfy the callback interface.
     */
    @Override
    public void updateOperator(String operatorValue) {

    }

    /**
     * Called by the spinner helper after a pick: sets the spinner and its text field, then clears
     * or loads dependent lists. position p reads element p - 1 of the matching array.
     */
    @Override
    public void selectedPosition(Integer selectedPosition, Spinner spinner, EditText viewName, String value) throws JSONException {

        TraceUtils.logE("Selected spinner position: ", "Selected spinner position: " + selectedPosition);

        if (spinner != null) {

            spinner.setSelection(selectedPosition);

            viewName.setText(value);

            // A new courier district empties the mandal and village lists and texts, then fetches
            // mandals for the district's "id" under 504.
            if (spinner.getId() == R.id.courierDistrictSpinner) {

                // Setting both to null drops lists that belonged to the earlier district.
                mandalsArray = villagesArray = null;

                courierMandal.setText("");
                courierVillage.setText("");

                // Courier lookups use the district "id" field, while requestRegUnitIds uses
                // "cdmaId" from the same object.
                String districtId = Utils.getString(districtsArray.getJSONObject(selectedPosition - 1), "id");

                activity.getMeesevaMandalDetails(districtId, 504, this);

            } else if (spinner.getId() == R.id.courierMandalSpinner) {

                // Both ids are read from the current spinner positions, so a district must be
                // chosen before a mandal.
                String districtId = Utils.getString(districtsArray.getJSONObject(courierDistrictSpinner.getSelectedItemPosition() - 1), "id");
                String mandalId = Utils.getString(mandalsArray.getJSONObject(courierMandalSpinner.getSelectedItemPosition() - 1), "id");

                // Only the village list is reset; the mandal list stays valid for the same
                // district.
                villagesArray = null;

                courierVillage.setText("");

                activity.getMeesevaVillageDetails(districtId, mandalId, 506, this);

            } else if (spinner.getId() == R.id.districtSpinner || spinner.getId() == R.id.searchLocationSpinner) {

                // A new district or location makes the loaded unit ids invalid, so they are
                // dropped before anything else.
                regUnitIdsArray = null;

                if (spinner.getId() == R.id.districtSpinner) {

                    searchLocation.setText("");

                    searchRegUnitId.setText("");


                } else {

                    // Unit ids are fetched only when both district and location text are filled;
                    // after a district change the user has to pick a location again, because its
                    // text was cleared.
                    if (!TextUtils.isEmpty(districtName.getText().toString().trim()) && !TextUtils.isEmpty(searchLocation.getText().toString().trim())) {

                        searchRegUnitId.setText("");

                        requestRegUnitIds();
                    }
                }

            } else if (spinner.getId() == R.id.searchRegUnitIDSpinner) {

                // The hospital text and list are reset because hospitals belong to one unit.
                searchHospitalName.setText("");

                hospitalsArray = null;
                // The chosen unit's "id" drives the hospital request; its 102 reply only fills the
                // spinner while the registration section is hidden.
                String regUnitIdValue = Utils.getString(regUnitIdsArray.getJSONObject(searchRegUnitIdSpinner.getSelectedItemPosition() - 1), "id");

                requestHospitals(regUnitIdValue);

            }

        }

    }

    /**
     * Called by the results fragment for more rows: stores the page number and fetches it without
     * the progress dialog.
     */
    @Override
    public void onLoadMoreData(int pageIdx) {

        // Stored before the request so the 100 reply appends this page instead of opening a new
        // screen.
        pageIndex = pageIdx;

        requestSearchBirthDetails(false);

    }

    /**
     * Opens the results fragment with the first page and the total count, registering this
     * fragment for record selection and for paging.
     */
    private void showSearchResults(JSONArray output, UpdateCallBack listener, int totalRecordsCount) {

        Bundle arguments = new Bundle();
        arguments.putInt("serviceID", Integer.parseInt(serviceId));
        arguments.putString("serviceTitle", activity.getString(R.string.p_s_birth_record));

        // The fragment receives the total count so it can tell when no more pages remain.
        SearchCdmaBirthDetails searchBirthDetails = new SearchCdmaBirthDetails(output, totalRecordsCount);
        searchBirthDetails.setArguments(arguments);
        searchBirthDetails.setCallBack(listener);
        searchBirthDetails.setOnloadMoreDataCallBack(this);

        // The tag "searchCdmaBirthDetails" is the one onError and onFinish use to find this
        // fragment again.
        activity.replaceFragment(searchBirthDetails, "searchCdmaBirthDetails");

    }

    /**
     * Copies fields of the birthDetails reply into the applicant inputs, splitting the two dates
     * on "/" into day, month and year.
     */
    private void populateApplicantDetails() {

        actualChildSurname.setText(Utils.getString(birthDetails, "childsurname"));

        actualChildName.setText(Utils.getString(birthDetails, "childname"));

        String regDate = Utils.getString(birthDetails, "regDate");

        // An empty date leaves the three fields untouched; a value without two slashes throws, and
        // the 102 handler's catch only logs it.
        if (!regDate.equalsIgnoreCase("")) {

            // Example: "07/03/" plus a year gives day "07", month "03" and that year, copied as
            // given without padding.
            registrationDay.setText(regDate.split("/")[0]);
            registrationMonth.setText(regDate.split("/")[1]);
            registrationYear.setText(regDate.split("/")[2]);

        }

        String cdob = Utils.getString(birthDetails, "cdob");

        if (!cdob.equalsIgnoreCase("")) {

            dobDay.setText(cdob.split("/")[0]);
            dobMonth.setText(cdob.split("/")[1]);
            dobYear.setText(cdob.split("/")[2]);

        }

        applicantFatherName.setText(Utils.getString(birthDetails, "fatherName"));

        applicantFatherSurname.setText(Utils.getString(birthDetails, "fatherSurName"));


        applicantMotherName.setText(Utils.getString(birthDetails, "motherName"));

        applicantMotherSurname.setText(Utils.getString(birthDetails, "mothersurname"));


        birthPlace.setText(Utils.getString(birthDetails, "birthPlace"));

        addressAtBirth.setText(Utils.getString(birthDetails, "addressAtBirth"));

        residenceAddress.setText(Utils.getString(birthDetails, "rhAddress"));

        permanentAddress.setText(Utils.getString(birthDetails, "addressPrem"));

        locationName.setText(Utils.getString(birthDetails, "locationName"));

        applicantHospitalName.setText(Utils.getString(birthDetails, "hospitalName"));

        applicantMobileNo.setText(Utils.getString(birthDetails, "mobilenumber"));

        state.setText(Utils.getString(birthDetails, "state"));

        district.setText(Utils.getString(birthDetails, "distname"));

        applicantPincode.setText(Utils.getString(birthDetails, "pin"));

    }

    /**
     * Sets the courier note amount when courier is chosen, stores the total, and adds one label
     * and value row for each positive charge, with the total row in bold primary colour.
     */
    private void showChargeDetails() {

        // Only the courier choice shows the amount; the other choice keeps the no-courier note set
        // by the radio listener.
        if (courierRadioGroup.getCheckedRadioButtonId() == R.id.iWishToReceiveCertificateByCourierCheckBox) {
            courierNoteView.setText(activity.getString(R.string.courier_yes_hint, paymentDetails.optString("courier_Charges")));
        }

        // optDouble gives NaN for a missing key, and that NaN would then become the payment
        // amount.
        totalAmount = paymentDetails.optDouble("totalAmount");

        // Insertion order fixes display order: statutory, service, user, challan, courier, then
        // total.
        chargeLabelMap.put("statuary_Charges", activity.getString(R.string.prompt_statutary_charge));
        chargeLabelMap.put("service_Amount", activity.getString(R.string.prompt_service_charge));
        chargeLabelMap.put("user_Charges", activity.getString(R.string.user_charges));
        chargeLabelMap.put("challanAmount", activity.getString(R.string.challan_amount));
        chargeLabelMap.put("courier_Charges", activity.getString(R.string.courier_charges));
        chargeLabelMap.put("totalAmount", activity.getString(R.string.prompt_total_charge));

        // Each amount is turned into text with "%s", so 25 becomes "25.0" and a missing key
        // becomes "NaN".
        chargeValueMap.put("statuary_Charges", String.format("%s", paymentDetails.optDouble("statuary_Charges")));
        chargeValueMap.put("service_Amount", String.format("%s", paymentDetails.optDouble("service_Amount")));
        chargeValueMap.put("user_Charges", String.format("%s", paymentDetails.optDouble("user_Charges")));
        chargeValueMap.put("challanAmount", String.format("%s", paymentDetails.optDouble("challanAmount")));
        chargeValueMap.put("courier_Charges", String.format("%s", paymentDetails.optDouble("courier_Charges")));
        chargeValueMap.put("totalAmount", String.format("%s", paymentDetails.optDouble("totalAmount")));

        LayoutInflater inflater = LayoutInflater.from(activity);

        Set<Map.Entry<String, String>> entrySet = chargeLabelMap.entrySet();

        for (Map.Entry<String, String> entry : entrySet) {

            String key = entry.getKey();

            View chargeView = inflater.inflate(R.layout.item_key_value, null, false);

            TextView labelTV = chargeView.findViewById(R.id.label);
            TextView valueTV = chargeView.findViewById(R.id.labelvalue);

            String value = chargeValueMap.get(key);

            // Skips null, empty and the literal "null" before parsing.
            if (value != null && !TextUtils.isEmpty(value) && !value.equals("null")) {

                // Only amounts above zero get a row: a courier charge of 0.0 is hidden, and "NaN"
                // also fails this test because NaN compares false.
                if (Float.parseFloat(value) > 0) {

                    // The total row colours label and value with the primary colour as an HTML
                    // font tag and makes them bold.
                    if (key.equalsIgnoreCase("totalAmount")) {

                        labelTV.setText(HtmlCompat.fromHtml("<font color=" + ContextCompat.getColor(activity, R.color.colorPrimary) + "><b>" + chargeLabelMap.get(key), HtmlCompat.FROM_HTML_MODE_LEGACY));
                        valueTV.setText(HtmlCompat.fromHtml("<font color=" + ContextCompat.getColor(activity, R.color.colorPrimary) + "><b>" + String.format(Locale.US, "%s %s", activity.getString(R.string.rupee_symbol), value), HtmlCompat.FROM_HTML_MODE_LEGACY));

                    } else {

                        labelTV.setText(chargeLabelMap.get(key));

                        valueTV.setText(String.format(Locale.US, "%s %s", activity.getString(R.string.rupee_symbol), value));

                    }

                    // Rows are added after any that are already there, which is why callers clear
                    // the container before another charge request.
                    paymentDetailsContainer.addView(chargeView);
                }

            }

        }

    }

    /**
     * Sends one page of search filters, 10 rows per page at pageIndex; the reply comes back under
     * 100, with no progress dialog when showProgress is false.
     */
    private void requestSearchBirthDetails(boolean showProgress) {

        String url = Utils.getPropertyValue(activity, "domain");

        HTTPPostTask task = new HTTPPostTask(activity, this);
        task.setSignatureEnable(true);

        // Load-more requests run without the progress dialog so paging does not block the results
        // screen.
        if (!showProgress) {
            task.disableProgress();
        }

        Item headers = APIConstants.getReqHeaders(activity);
        headers.setAttribute("Service", "meseva");
        headers.setAttribute("Action", "232");
        headers.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());

        task.setHeaders(headers);

        TraceUtils.logE(TAppFolio.class.getSimpleName(), "Request Headers: " + headers);

        task.setContentType("application/json");

        JSONObject params = new JSONObject();

        try {

            params.put("tid", System.currentTimeMillis() + "");
            params.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            params.put("channel", "ANDROID");

            // Needs a selected registration unit; with none, index -1 throws and the catch sends
            // the body without any filter fields.
            JSONObject selectedObj = regUnitIdsArray.getJSONObject(searchRegUnitIdSpinner.getSelectedItemPosition() - 1);
            params.put("regunitid", Utils.getString(selectedObj, "id"));
            params.put("regyear", searchRegYear.getText().toString().trim());
            params.put("fname", fatherName.getText().toString().trim());
            params.put("mname", motherName.getText().toString().trim());

            // The hospital filter is optional: an empty name or a list not loaded sends an empty
            // hoscode.
            String hospcode = "";

            if (hospitalsArray != null && !TextUtils.isEmpty(searchHospitalName.getText().toString().trim())) {

                JSONObject hospcodeObj = hospitalsArray.getJSONObject(hospitalNameSpinner.getSelectedItemPosition() - 1);

                hospcode = Utils.getString(hospcodeObj, "hospcode");

            }

            params.put("hoscode", hospcode);
            // Any state other than the male button, including none checked, is sent as "F".
            params.put("gender", genderRadioGroup.getCheckedRadioButtonId() == R.id.maleRadioButton ? "M" : "F");

            // The page index is sent as a string, so page 2 is "2".
            params.put("pageindex", pageIndex + "");
            params.put("pagesize", "10");

        } catch (Exception e) {
            TraceUtils.logException(e);
        }

        String requestBody = params.toString();

        task.userRequest(activity.getString(R.string.please_wait), 100, url, requestBody);

    }

    /**
     * Builds the full application body from the registration inputs, birthDetails, applicant and
     * informant inputs, delivery choice and paymentDetails, then hands it with the amount to the
     * activity's payment flow instead of posting it here.
     */
    private void submitApplication() {

        String requestBody;

        JSONObject params = new JSONObject();

        try {

            params.put("tid", System.currentTimeMillis() + "");
            params.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            params.put("channel", "ANDROID");

            params.put("email", apiDao.getString("email", ""));
            params.put("subservice", SERVICE_NAME);

            // The number obtained by the first setup reply identifies this application.
            params.put("applicationno", applicationNumber);

            params.put("regunitid", regUnitId.getText().toString().trim());
            params.put("regyear", regYear.getText().toString().trim());
            params.put("regno", regNo.getText().toString().trim());
            params.put("regdate", Utils.getString(birthDetails, "regDate"));

            params.put("actualchildsurname", actualChildSurname.getText().toString().trim());
            params.put("changedchildsurname", changedChildSurname.getText().toString().trim());
            params.put("actualchildname", actualChildName.getText().toString().trim());
            params.put("changedchildname", changedChildName.getText().toString().trim());
            params.put("actualdateofbirth", Utils.getString(birthDetails, "cdob"));
            params.put("actualgender", actualGenderRadioGroup.getCheckedRadioButtonId() == R.id.maleRb ? "M" : "F");
            params.put("actualfathername", applicantFatherName.getText().toString().trim());
            params.put("actualfathersurname", applicantFatherSurname.getText().toString().trim());
            params.put("actualmothername", applicantMotherName.getText().toString().trim());
            params.put("actualmothersurname", applicantMotherSurname.getText().toString().trim());
            params.put("placeofbirth", birthPlace.getText().toString().trim());
            params.put("locationname", locationName.getText().toString().trim());
            params.put("hospitalname", applicantHospitalName.getText().toString().trim());
            params.put("mobilenumber", applicantMobileNo.getText().toString().trim());
            params.put("EventAddress", addressAtBirth.getText().toString().trim());
            params.put("EventResAddr", residenceAddress.getText().toString().trim());
            params.put("EventPerAddr", permanentAddress.getText().toString().trim());
            params.put("statename", state.getText().toString().trim());
            params.put("district", district.getText().toString().trim());
            params.put("pincode", applicantPincode.getText().toString().trim());

            params.put("informantname", informantName.getText().toString().trim());

            // Needs a relationship selected; at position 0 the read throws and the catch logs it,
            // so payment is not started.
            String selectedRelationID = Utils.getString(relationsArray.getJSONObject(relationShipSpinner.getSelectedItemPosition() - 1), "id");

            params.put("informantrelation", selectedRelationID);
            // The three address lines are joined with commas, empty ones kept: "12 Main", "" and
            // "Town" become "12 Main,,Town".
            params.put("informantaddress", (informantAddress1.getText().toString().trim() + "," + informantAddress2.getText().toString().trim() + "," + informantAddress3.getText().toString().trim()));
            params.put("informantphoneno", informantMobileNo.getText().toString().trim());
            params.put("informantemail", informantEmail.getText().toString().trim());
            params.put("InformantRemarks", "");
            params.put("InformantPinCode", informantPincode.getText().toString().trim());
            params.put("AadharCardNo", aadharNumber.getText().toString().trim());
            params.put("RationCardNo", rationCardNumber.getText().toString().trim());
            params.put("noofcopies", noOfCopies.getText().toString().trim());
            params.put("deliverytype", getDeliveryType());
            params.put("purpose", certificatePurpose.getText().toString().trim());

            // With delivery "01" every postal field is sent empty; with "02" district, mandal and
            // village ids are read from the courier spinners at position minus one.
            params.put("postaldoorno", getDeliveryType().equalsIgnoreCase("01") ? "" : doorNumber.getText().toString().trim());
            params.put("postallocality", getDeliveryType().equalsIgnoreCase("01") ? "" : locality.getText().toString().trim());
            params.put("postalstate", "");
            params.put("postaldistrict", getDeliveryType().equalsIgnoreCase("01") ? "" : Utils.getString(districtsArray.getJSONObject(courierDistrictSpinner.getSelectedItemPosition() - 1), "id"));
            params.put("postalmandalid", getDeliveryType().equalsIgnoreCase("01") ? "" : Utils.getString(mandalsArray.getJSONObject(courierMandalSpinner.getSelectedItemPosition() - 1), "id"));
            params.put("postalvillageid", getDeliveryType().equalsIgnoreCase("01") ? "" : Utils.getString(villagesArray.getJSONObject(courierVillageSpinner.getSelectedItemPosition() - 1), "id"));
            params.put("postalpincode", getDeliveryType().equalsIgnoreCase("01") ? "" : courierPincode.getText().toString().trim());


            // Amounts are copied as the strings from the charge reply, not from the formatted
            // values in the maps.
            params.put("challanamount", paymentDetails.optString("challanAmount"));
            params.put("servicecharge", paymentDetails.optString("service_Amount"));
            params.put("usercharge", paymentDetails.optString("user_Charges"));
            params.put("couriercharge", paymentDetails.optString("courier_Charges"));
            params.put("total_amount", paymentDetails.optString("totalAmount"));
            params.put("rlb_type", birthDetails.optString("rlbType"));

            params.put("status", "");
            params.put("servicetype", "03");

            requestBody = params.toString();

            // The payable amount comes from totalAmount, the value of the charge reply that
            // showChargeDetails stored.
            String amount = String.format("%s", totalAmount);

            // The payment flow receives the serialized body, the amount, the service title,
            // SERVICE_NAME as the description and action id "231".
            PaymentValues values = new PaymentValues();
            values.setAmountToBePaid(amount);
            values.setBodyJson(requestBody);
            values.setServiceType("MESEVA");
            values.setServiceNameValue(serviceTitle);
            values.setDescValue(SERVICE_NAME);
            values.setActionId("231");

            // Submission continues inside the activity's payment mode screen.
            activity.launchPaymentModeOptions(values);


        } catch (Exception e) {
            TraceUtils.logException(e);
        }


    }


    /**
     * Shows a new confirmation dialog each time and keeps it in confirmDialog; the dialog gets
     * this fragment as its parent.
     */
    public void showConfirmationDialog() {
        confirmDialog = new ConfirmDetailsDialog();
        confirmDialog.setParent(this);
        confirmDialog.show(activity.getSupportFragmentManager(), "confirmDialog");
    }

    /**
     * When the fragment is shown again, the titles are reported to the host once more.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        if (!hidden) {
            interactionListener.onFragmentInteraction(deptTitle, serviceTitle, false);
        }

    }
}

/*
 * Runs a multi-section Android form fragment that collects a service-change application, fills its
 * pick lists from signed JSON POST requests, gets charges from the server and hands the finished
 * payload to the activity's payment flow. Each fetch method posts to the configured domain with a
 * request code. onFinish switches on that code, stores the returned JSONArray in a field and loads
 * its names, behind a prompt at position 0, into a Spinner. A pick made through the activity's
 * launchSearch returns through selectedPosition, which fills the read-only EditText and starts
 * dependent fetches such as circle to ERO or division to sub-division. onClick validates each
 * section before showing the next, and the final button revalidates every section before the
 * confirm dialog leads to submitApplication.
 */
package com.galbevel.gotservices.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.text.HtmlCompat;

import com.google.android.material.textfield.TextInputLayout;
import com.galbevel.gotservices.GOTServicesApplication;
import com.galbevel.gotservices.R;
import com.galbevel.gotservices.TAppFolio;
import com.galbevel.gotservices.callbacks.SpinnerCallback;
import com.galbevel.gotservices.common.AppAnalytic;
import com.galbevel.gotservices.common.Item;
import com.galbevel.gotservices.constants.APIConstants;
import com.galbevel.gotservices.dao.APIDao;
import com.galbevel.gotservices.dialogfragments.ConfirmDetailsDialog;
import com.galbevel.gotservices.dialogfragments.MessageDialog;
import com.galbevel.gotservices.dto.LoadDetails;
import com.galbevel.gotservices.dto.PaymentValues;
import com.galbevel.gotservices.dto.UploadFile;
import com.galbevel.gotservices.tasks.HTTPPostTask;
import com.galbevel.gotservices.utils.TraceUtils;
import com.galbevel.gotservices.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends Parent for getCurrentText, populateUploadLayout, isValidUploads,
 * displayGoBackConfirmation and the isDirty flag, and implements SpinnerCallback so a search pick
 * can report its position back; HTTP results arrive through the onFinish and onError overrides.
 */
public class MeeSevaNpdclCategoryChange extends Parent implements SpinnerCallback {

    /**
     * Tag used only for the full-payload log written in submitApplication.
     */
    private final String logTag = MeeSevaNpdclCategoryChange.class.getName();
    /**
     * Running sum of every charge component. It is reset to zero only when a 114 response
     * succeeds, then raised by showServiceCharges and again by showChallanCharges, so it is
     * complete only after both responses have arrived.
     */
    private Double totalCharges = 0D;
    /**
     * Assigned in onCreateView before the fetches run; every request builder reads
     * userMobileNumber from it, and the prefill and applicantname logic read the stored profile
     * values.
     */
    private APIDao apiDao;
    /**
     * Set to this fragment in onCreateView and passed to each launchSearch, so a chosen entry
     * comes back to selectedPosition together with its spinner.
     */
    private SpinnerCallback callback;
    /**
     * Host activity, cast in onAttach; strings, toasts, searches, dialogs and the payment launch
     * all go through it, so onAttach must run before any other method here.
     */
    private TAppFolio activity;
    /**
     * Receives the department and service titles in onActivityCreated and again whenever the
     * fragment is un-hidden.
     */
    private Parent.OnFragmentInteractionListener listener;
    // Layouts
    private String serviceTitle, deptTitle;
    /**
     * Taken from the serviceID argument, 0 when absent, and passed to
     * createPrequisitesAndDescriptionLayout.
     */
    private int serviceId;
    /**
     * Section containers. Their visibility decides which step is active, whether load rows are
     * sent, and whether edits trigger a fresh charge calculation once paymentDetailsView is
     * visible.
     */
    private View rootView, consumerDetailsLayout, locationPremisesLayout, loadDetailsLayout, informantDetailsLayout, paymentDetailsView;
    // Service details
    private EditText serviceChangeTypeField, serviceNumberField, circleField, eroField;
    /**
     * Position 0 of every spinner holds a prompt, so a real choice is position 1 or more and maps
     * to index position - 1 of the matching JSONArray.
     */
    private Spinner serviceChangeTypeSpinner, circleSpinner, eroSpinner;
    private Button serviceContinueButton;
    /**
     * Server lists backing the spinners above. They stay null until the matching onFinish case
     * succeeds, so lookups made earlier throw and are logged by the enclosing catch.
     */
    private JSONArray serviceTypes, circles, eros;
    // Applicant details
    private EditText aadhaarField, consumerNameField, consumerSurnameField, consumerFatherNameField, socialGroupField,
            socialGroupOthersField, actualCategoryTypeField, changeCategoryTypeField, locationTypeField,
            locationNameField, gstAvailableField, gstTypeField;
    /**
     * Spinners for the applicant section; gstAvailableSpinner and gstTypeSpinner are searched over
     * the locally built yesNoOptions and gstTypes arrays.
     */
    private Spinner changeCategorySpinner, socialGroupSpinner, actualCategorySpinner, locationTypeSpinner, gstAvailableSpinner, gstTypeSpinner;
    /**
     * Conditional inputs: socialGroupLayout appears for the others group, changeCategoryLayout for
     * service type id 8, and gstTypeLayout when yes is chosen; validateConsumerDetails checks each
     * only while it is visible.
     */
    private TextInputLayout socialGroupLayout, changeCategoryLayout, gstTypeLayout;
    private Button consumerDetailsButton;
    /**
     * yesNoOptions and gstTypes are built in code at view creation; socialGroups, categoryTypes
     * and locationTypes come from onFinish cases 112, 102 and 105.
     */
    private JSONArray socialGroups, categoryTypes, locationTypes, yesNoOptions, gstTypes;
    // Location & Premises
    private EditText houseNoField, localityField, locationCircleField, divisionField, subDivisionField, pinCodeField, contractedLoadField2, reasonToChangeField;
    /**
     * locationCircleSpinner is loaded from the same circles array as circleSpinner, and
     * divisionSpinner and subDivisionSpinner are reloaded by cases 106 and 107.
     */
    private Spinner locationCircleSpinner, divisionSpinner, subDivisionSpinner, reasonToChangeSpinner;
    private Button locationContinueButton;
    /**
     * divisions and subDivisions are replaced on each upstream pick; reasonsToChange is the single
     * local entry from buildReasonsToChange.
     */
    private JSONArray divisions, subDivisions, reasonsToChange;
    // Load Details
    private EditText loadCategoryField, wattageField, loadSubCategoryField, noOfItemsField, totalWattageField;
    private Spinner loadCategorySpinner, loadSubCategorySpinner;
    /**
     * addLoadButton appends a row and loadDetailsButton moves on to the informant section once the
     * rows sum above zero.
     */
    private Button addLoadButton, loadDetailsButton;
    /**
     * Shows the summed wattage of all rows; calculateCharges sends this text as connectedload for
     * service types other than id 8.
     */
    private TextView totalWattageView;
    /**
     * loadItemsLayout holds one inflated view per row, and calculatedLoadLayout is shown once a
     * sum has been computed.
     */
    private LinearLayout loadItemsLayout, calculatedLoadLayout;
    /**
     * Rows added by addLoadDetail and removed through each delete icon's tag; this order is both
     * the order on screen and the order of the loadgrid array sent on submit.
     */
    private final ArrayList<LoadDetails> loadDetailsList = new ArrayList<LoadDetails>();
    /**
     * subCategories is replaced each time a load category is picked, so it always belongs to the
     * current loadCategorySpinner choice.
     */
    private JSONArray loadCategories, subCategories;
    // Informant details
    private Button informantContinueButton;
    private EditText mobileNumberField, emailField, informantNameField, informantRelationField,
            informantDistrictField, informantMandalField, informantVillageField, informantDoorNumberField,
            informantLocalityField, informantPinCodeField;
    /**
     * District, mandal and village form a chain: each pick clears the fields below it and fetches
     * the next list.
     */
    private Spinner informantRelationSpinner, informantDistrictSpinner, mandalSpinner, villageSpinner;
    /**
     * districts, mandals and villages arrive in onFinish cases 502, 503 and 505.
     */
    private JSONArray informantRelations, districts, mandals, villages;
    // Upload Proofs
    private EditText idProofField;
    /**
     * ID proof list from case 110; its id goes out as informant_idproof.
     */
    private JSONArray idProofs;
    /**
     * The ID proof choice is required by validateInformantDetails.
     */
    private Spinner idProofSpinner;
    // Payment details
    private TextView serviceChargeView, deliveryChargeView, totalChargeView, userChargeView, challanChargeView;

    /**
     * Whole response of the application-number request (case 501). It is stored even when resCode
     * is not "000"; proceedToPayButton checks its applicationNo, and submitApplication sends it.
     */
    private JSONObject applicationDetails;
    /**
     * Snapshot of getViewsDataForPrimary taken during view setup; isDirty compares the current
     * text against it.
     */
    private String originalFormData = "";
    /**
     * Kept so the continueSubmitTV click can close this dialog before submitting.
     */
    private ConfirmDetailsDialog confirmDialog;

    /**
     * Validates the load-entry inputs in screen order, stopping at the first gap, then appends a
     * LoadDetails row, re-renders the list, clears the inputs and re-sums the wattage.
     */
    private void addLoadDetail() {
        try {
            // Get category details
            if (loadCategorySpinner.getSelectedItemPosition() <= 0) {
                // A category still at its prompt (position 0) is reported with a toast rather than
                // an inline error, because the field is a picker.
                activity.showToast(activity, activity.getString(R.string.p_s, loadCategoryField.getHint()));
                return;
            }

            // Load subcategory details
            if (loadSubCategoryField.hasOnClickListeners()) {
                // A click listener on the sub-category field means picker mode, set by
                // selectedPosition for any category other than others, so a spinner choice is
                // required here.
                if (loadSubCategorySpinner.getSelectedItemPosition() <= 0) {
                    activity.showToast(activity, activity.getString(R.string.p_s, loadSubCategoryField.getHint()));
                    return;
                }
            } else {
                // Without a listener the field is free text for the others category, so only
                // non-empty text is required.
                if (TextUtils.isEmpty(loadSubCategoryField.getText().toString())) {
                    loadSubCategoryField.setError(activity.getString(R.string.p_e, loadSubCategoryField.getHint()));
                    loadSubCategoryField.requestFocus();
                    return;
                }
            }

            // WATTAGE
            if (TextUtils.isEmpty(wattageField.getText().toString())) {
                // Only emptiness is checked here; the number itself is parsed by
                // updateTotalWattage, which fills totalWattageField.
                wattageField.setError(activity.getString(R.string.p_e, wattageField.getHint()));
                wattageField.requestFocus();
                return;
            }

            // Number of items
            if (TextUtils.isEmpty(noOfItemsField.getText().toString().trim())) {
                // The item count is trimmed before the empty check, unlike the wattage text.
                noOfItemsField.setError(activity.getString(R.string.p_e, noOfItemsField.getHint()));
                noOfItemsField.requestFocus();
                return;
            }

            // Display texts are copied as typed, and totalWattageField carries whatever
            // updateTotalWattage last wrote, e.g. "300" for wattage 60 and 5 items.
            LoadDetails loadDetail = new LoadDetails();
            loadDetail.setCategory(loadCategoryField.getText().toString());
            loadDetail.setSubCategory(loadSubCategoryField.getText().toString());
            loadDetail.setWattage(wattageField.getText().toString());
            loadDetail.setNoOfItems(noOfItemsField.getText().toString());
            loadDetail.setTotalWattage(totalWattageField.getText().toString());
            // The category id comes from loadCategories at position - 1; e.g. spinner position 2
            // reads array index 1.
            loadDetail.setCategoryId(Utils.getString((JSONObject) loadCategories.get(loadCategorySpinner.getSelectedItemPosition() - 1), "id"));
            // The others category has no sub-category list, so its sub-category id is sent empty;
            // any other category reads the id from subCategories.
            loadDetail.setSubCategoryId(loadCategoryField.getText().toString().equalsIgnoreCase(activity.getString(R.string.mee_seva_endo_others)) ? "" : Utils.getString((JSONObject) subCategories.get(loadSubCategorySpinner.getSelectedItemPosition() - 1), "id"));
            // The row is added before rendering so it appears at once; clearing afterwards resets
            // the inputs, and validateLoadDetails refreshes the total and may recalculate charges.
            loadDetailsList.add(loadDetail);
            renderLoadDetails();
            clearLoadFields();
            validateLoadDetails();
        } catch (Exception e) {
            // An exception before the add leaves the list unchanged; one after it is only logged.
            TraceUtils.logException(e);
        }
    }

    /**
     * Method to fetch category types at API level
     */
    private void fetchCategoryTypes() {
        // Getting domain value
        String domain = Utils.getPropertyValue(activity, "domain");
        // Every fetch follows one pattern: post signed JSON to the domain property with a cache
        // key, then receive the reply in onFinish under the request code given to userRequest.
        // Here that code is 102, which fills categoryTypes and actualCategorySpinner.
        HTTPPostTask httpPostTask = new HTTPPostTask(activity, this);
        httpPostTask.setSignatureEnable(true);
        httpPostTask.setCacheType(1);
        httpPostTask.setCacheParam("meeseva_npdcl_categories_166");
        // Every request builder in this class sets the same Service, Action and X-FORWARDIP
        // headers; only the Action value, the payload and the cache key differ.
        Item hObj = APIConstants.getReqHeaders(activity);
        hObj.setAttribute("Service", "MESEVA");
        hObj.setAttribute("Action", "166");
        hObj.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        httpPostTask.setHeaders(hObj);
        httpPostTask.setContentType("application/json");
        JSONObject reqPayload = new JSONObject();
        try {
            // tid is the current time in milliseconds, so each body differs; mobileNo falls back
            // to an empty string when no number is stored.
            reqPayload.put("tid", "" + System.currentTimeMillis());
            reqPayload.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            reqPayload.put("channel", "ANDROID");
            reqPayload.put("discomid", "1");
        } catch (JSONException e) {
            // A put failure is only logged, so the request still goes out with whatever keys were
            // added before it.
            TraceUtils.logException(e);
        }
        String postData = reqPayload.toString();
        // userRequest shows the please_wait text while sending postData; 102 is the reqCode that
        // onFinish receives.
        httpPostTask.userRequest(activity.getString(R.string.please_wait), 102, domain, postData);
    }

    /**
     * Method to fetch all divisions at API Level
     */
    private void fetchDivisions(String circleId) {
        // getting domain value
        String domain = Utils.getPropertyValue(activity, "domain");
        // Called from selectedPosition after a location-circle pick. The cache key appends
        // circleId so each circle's divisions are stored separately, and the result fills
        // divisionSpinner through code 106.
        HTTPPostTask httpPostTask = new HTTPPostTask(activity, this);
        httpPostTask.setSignatureEnable(true);
        httpPostTask.setCacheType(1);
        httpPostTask.setCacheParam("meeseva_npdcl_162" + circleId);
        Item hObj = APIConstants.getReqHeaders(activity);
        hObj.setAttribute("Service", "MESEVA");
        hObj.setAttribute("Action", "162");
        hObj.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        httpPostTask.setHeaders(hObj);
        httpPostTask.setContentType("application/json");
        JSONObject reqPayload = new JSONObject();
        try {
            reqPayload.put("tid", "" + System.currentTimeMillis());
            reqPayload.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            reqPayload.put("channel", "ANDROID");
            reqPayload.put("discomid", "1");
            // The key is spelled circleid here, while fetchEros sends circleId.
            reqPayload.put("circleid", circleId);
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
        String postData = reqPayload.toString();
        httpPostTask.userRequest(activity.getString(R.string.please_wait), 106, domain, postData);
    }

    /**
     * Method to fetch all EROs at API level
     */
    private void fetchEros(String id) {
        // getting domain value
        String domain = Utils.getPropertyValue(activity, "domain");
        // Called after a circle pick in the service section. The cache key is per circle, and code
        // 104 fills eros and eroSpinner.
        HTTPPostTask httpPostTask = new HTTPPostTask(activity, this);
        httpPostTask.setSignatureEnable(true);
        httpPostTask.setCacheType(1);
        httpPostTask.setCacheParam("meeseva_npdcl_ero_164" + id);
        Item hObj = APIConstants.getReqHeaders(activity);
        hObj.setAttribute("Service", "MESEVA");
        hObj.setAttribute("Action", "164");
        hObj.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        httpPostTask.setHeaders(hObj);
        httpPostTask.setContentType("application/json");
        JSONObject reqPayload = new JSONObject();
        try {
            reqPayload.put("tid", "" + System.currentTimeMillis());
            reqPayload.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            reqPayload.put("channel", "ANDROID");
            reqPayload.put("discomid", "1");
            reqPayload.put("circleId", id);
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
        String postData = reqPayload.toString();
        httpPostTask.userRequest(activity.getString(R.string.please_wait), 104, domain, postData);
    }

    /**
     * Build yes/no options for GST Available field
     */
    private void buildYesNoOptions() {
        try {
            // Both name and id hold the localized yes and no strings; selectedPosition compares
            // the picked name to R.string.yes to show or hide the GST type field. Yes sits at
            // index 0, which is spinner position 1.
            yesNoOptions = new JSONArray();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("name", activity.getString(R.string.yes));
            jsonObject.put("id", activity.getString(R.string.yes));
            yesNoOptions.put(jsonObject);
            jsonObject = new JSONObject();
            jsonObject.put("name", activity.getString(R.string.no));
            jsonObject.put("id", activity.getString(R.string.no));
            yesNoOptions.put(jsonObject);
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * Build GST Types
     */
    private void buildGstTypes() {
        try {
            // Three fixed entries with ids 1 to 3. Only the chosen name reaches the payload,
            // through gstTypeField's text.
            gstTypes = new JSONArray();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("name", "Regular");
            jsonObject.put("id", 1);
            gstTypes.put(jsonObject);
            jsonObject = new JSONObject();
            jsonObject.put("name", "Composite");
            jsonObject.put("id", 2);
            gstTypes.put(jsonObject);
            jsonObject = new JSONObject();
            jsonObject.put("name", "PSU");
            jsonObject.put("id", 3);
            gstTypes.put(jsonObject);
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * Method to fetch all ID Proofs at API level
     */
    private void fetchIdProofs() {
        // getting domain value
        String domain = Utils.getPropertyValue(activity, "domain");
        // Code 110 fills idProofs and idProofSpinner, with the uploadIDProof string as the prompt.
        HTTPPostTask httpPostTask = new HTTPPostTask(activity, this);
        httpPostTask.setSignatureEnable(true);
        httpPostTask.setCacheType(1);
        httpPostTask.setCacheParam("meeseva_npdcl_168");
        Item hObj = APIConstants.getReqHeaders(activity);
        hObj.setAttribute("Service", "MESEVA");
        hObj.setAttribute("Action", "168");
        hObj.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        httpPostTask.setHeaders(hObj);
        httpPostTask.setContentType("application/json");
        JSONObject reqPayload = new JSONObject();
        try {
            reqPayload.put("tid", "" + System.currentTimeMillis());
            reqPayload.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            reqPayload.put("channel", "ANDROID");
            reqPayload.put("discomid", "1");
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
        String postData = reqPayload.toString();
        httpPostTask.userRequest(activity.getString(R.string.please_wait), 110, domain, postData);
    }

    /**
     * Method to fetch load Categories at API level
     */
    private void fetchLoadCategories() {
        // Getting domain value
        String domain = Utils.getPropertyValue(activity, "domain");
        // Called when the location section passes validation, for both branches; code 108 fills
        // loadCategories and loadCategorySpinner.
        HTTPPostTask httpPostTask = new HTTPPostTask(activity, this);
        httpPostTask.setSignatureEnable(true);
        httpPostTask.setCacheType(1);
        httpPostTask.setCacheParam("meeseva_npdcl_categories_175");
        Item hObj = APIConstants.getReqHeaders(activity);
        hObj.setAttribute("Service", "MESEVA");
        hObj.setAttribute("Action", "175");
        hObj.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        httpPostTask.setHeaders(hObj);
        httpPostTask.setContentType("application/json");
        JSONObject reqPayload = new JSONObject();
        try {
            reqPayload.put("tid", "" + System.currentTimeMillis());
            reqPayload.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            reqPayload.put("channel", "ANDROID");
            reqPayload.put("discomid", "1");
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
        String postData = reqPayload.toString();
        httpPostTask.userRequest(activity.getString(R.string.please_wait), 108, domain, postData);
    }

    /**
     * Method to fetch load Sub Categories at API level
     */
    private void fetchLoadSubCategories(String catId) {
        // Getting domain value
        String domain = Utils.getPropertyValue(activity, "domain");
        // Called on each load-category pick, the others category included; the cache key appends
        // catId, and code 109 replaces subCategories and reloads loadSubCategorySpinner.
        HTTPPostTask httpPostTask = new HTTPPostTask(activity, this);
        httpPostTask.setSignatureEnable(true);
        httpPostTask.setCacheType(1);
        httpPostTask.setCacheParam("meeseva_npdcl_176" + catId);
        Item hObj = APIConstants.getReqHeaders(activity);
        hObj.setAttribute("Service", "MESEVA");
        hObj.setAttribute("Action", "176");
        hObj.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        httpPostTask.setHeaders(hObj);
        httpPostTask.setContentType("application/json");
        JSONObject reqPayload = new JSONObject();
        try {
            reqPayload.put("tid", "" + System.currentTimeMillis());
            reqPayload.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            reqPayload.put("channel", "ANDROID");
            reqPayload.put("discomid", "1");
            reqPayload.put("catid", catId);
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
        String postData = reqPayload.toString();
        httpPostTask.userRequest(activity.getString(R.string.please_wait), 109, domain, postData);
    }
    /**
     * Method to fetch location types at API level
     */
    private void fetchLocationTypes() {
        // Getting domain value
        String domain = Utils.getPropertyValue(activity, "domain");
        // Code 105 fills locationTypes, whose id calculateCharges sends as areatype.
        HTTPPostTask httpPostTask = new HTTPPostTask(activity, this);
        httpPostTask.setSignatureEnable(true);
        httpPostTask.setCacheType(1);
        httpPostTask.setCacheParam("meeseva_npdcl_167");
        Item hObj = APIConstants.getReqHeaders(activity);
        hObj.setAttribute("Service", "MESEVA");
        hObj.setAttribute("Action", "167");
        hObj.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        httpPostTask.setHeaders(hObj);
        httpPostTask.setContentType("application/json");
        JSONObject reqPayload = new JSONObject();
        try {
            reqPayload.put("tid", "" + System.currentTimeMillis());
            reqPayload.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            reqPayload.put("channel", "ANDROID");
            reqPayload.put("discomid", "1");
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
        String postData = reqPayload.toString();
        httpPostTask.userRequest(activity.getString(R.string.please_wait), 105, domain, postData);
    }
    /**
     * Build reasons to change
     */
    private void buildReasonsToChange() {
        try {
            // A single entry with id 1; its name is copied into reasonToChangeField, and that text
            // is what submitApplication sends.
            reasonsToChange = new JSONArray();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("name", "Due to Utilization");
            jsonObject.put("id", 1);
            reasonsToChange.put(jsonObject);
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * Method to fetch load charges at API level
     */
    private void fetchChargeDetails() {
        // Getting domain value
        String domain = Utils.getPropertyValue(activity, "domain");
        // Second step of the charge chain, called only from showServiceCharges. Unlike the list
        // fetches it sets no cache key, and code 113 adds the user, challan and delivery amounts
        // and shows the payment section.
        HTTPPostTask httpPostTask = new HTTPPostTask(activity, this);
        httpPostTask.setSignatureEnable(true);
        httpPostTask.setCacheType(1);
        Item hObj = APIConstants.getReqHeaders(activity);
        hObj.setAttribute("Service", "MESEVA");
        hObj.setAttribute("Action", "172");
        hObj.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        httpPostTask.setHeaders(hObj);
        httpPostTask.setContentType("application/json");
        JSONObject reqPayload = new JSONObject();
        try {
            reqPayload.put("tid", "" + System.currentTimeMillis());
            reqPayload.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            reqPayload.put("channel", "ANDROID");
            reqPayload.put("discomid", "1");
            reqPayload.put("service", "NPDCL_LOADCHANGE");
            reqPayload.put("deliverytype", "01");
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
        String postData = reqPayload.toString();
        httpPostTask.userRequest(activity.getString(R.string.please_wait), 113, domain, postData);
    }

    /**
     * Method to fetch all social groups at API Level
     */
    private void fetchSocialGroups() {
        // getting domain value
        String domain = Utils.getPropertyValue(activity, "domain");
        // Code 112 fills socialGroups; the chosen id is sent both as casteid for charges and as
        // socialgroup on submit.
        HTTPPostTask httpPostTask = new HTTPPostTask(activity, this);
        httpPostTask.setSignatureEnable(true);
        httpPostTask.setCacheType(1);
        httpPostTask.setCacheParam("meeseva_npdcl_165");
        Item hObj = APIConstants.getReqHeaders(activity);
        hObj.setAttribute("Service", "MESEVA");
        hObj.setAttribute("Action", "165");
        hObj.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        httpPostTask.setHeaders(hObj);
        httpPostTask.setContentType("application/json");
        JSONObject reqPayload = new JSONObject();
        try {
            reqPayload.put("tid", "" + System.currentTimeMillis());
            reqPayload.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            reqPayload.put("channel", "ANDROID");
            reqPayload.put("discomid", "1");
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
        String postData = reqPayload.toString();
        httpPostTask.userRequest(activity.getString(R.string.please_wait), 112, domain, postData);
    }
    /**
     * Method to fetch all sub-divisions at API Level
     */
    private void fetchSubDivisions(String circleId, String divisionId) {
        // getting domain value
        String domain = Utils.getPropertyValue(activity, "domain");
        // Called after a division pick with the current location circle id; the cache key joins
        // both ids, and code 107 fills subDivisionSpinner.
        HTTPPostTask httpPostTask = new HTTPPostTask(activity, this);
        httpPostTask.setSignatureEnable(true);
        httpPostTask.setCacheType(1);
        httpPostTask.setCacheParam("meeseva_npdcl_163" + circleId + divisionId);
        Item hObj = APIConstants.getReqHeaders(activity);
        hObj.setAttribute("Service", "MESEVA");
        hObj.setAttribute("Action", "163");
        hObj.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        httpPostTask.setHeaders(hObj);
        httpPostTask.setContentType("application/json");
        JSONObject reqPayload = new JSONObject();
        try {
            reqPayload.put("tid", "" + System.currentTimeMillis());
            reqPayload.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            reqPayload.put("channel", "ANDROID");
            reqPayload.put("discomid", "1");
            reqPayload.put("circleid", circleId);
            reqPayload.put("divisionid", divisionId);
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
        String postData = reqPayload.toString();
        httpPostTask.userRequest(activity.getString(R.string.please_wait), 107, domain, postData);
    }
    /**
     * Method to fetch service change types at API Level
     */
    private void fetchServiceTypes() {
        // getting domain value
        String domain = Utils.getPropertyValue(activity, "domain");
        // Code 101 fills serviceTypes; the id of the chosen entry drives the id 8 and id 9
        // branches throughout this class.
        HTTPPostTask httpPostTask = new HTTPPostTask(activity, this);
        httpPostTask.setSignatureEnable(true);
        httpPostTask.setCacheType(1);
        httpPostTask.setCacheParam("meeseva_npdcl_sub_services174");
        Item hObj = APIConstants.getReqHeaders(activity);
        hObj.setAttribute("Service", "MESEVA");
        hObj.setAttribute("Action", "174");
        hObj.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        httpPostTask.setHeaders(hObj);
        httpPostTask.setContentType("application/json");
        JSONObject reqPayload = new JSONObject();
        try {
            reqPayload.put("tid", "" + System.currentTimeMillis());
            reqPayload.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            reqPayload.put("channel", "ANDROID");
            reqPayload.put("discomid", "1");
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
        String postData = reqPayload.toString();
        httpPostTask.userRequest(activity.getString(R.string.please_wait), 101, domain, postData);
    }

    /**
     * Method to calculate charges at API level
     */
    private void calculateCharges() {
        // Getting domain value
        String domain = Utils.getPropertyValue(activity, "domain");
        // First step of the charge chain. Code 114 resets totalCharges and passes the reply to
        // showServiceCharges, which then calls fetchChargeDetails. The informant and upload
        // continue buttons trigger it, and so do category, location-type, social-group, load-row
        // and contracted-load changes once the payment section is visible.
        HTTPPostTask httpPostTask = new HTTPPostTask(activity, this);
        httpPostTask.setSignatureEnable(true);
        httpPostTask.setCacheType(1);
        Item hObj = APIConstants.getReqHeaders(activity);
        hObj.setAttribute("Service", "MESEVA");
        hObj.setAttribute("Action", "173");
        hObj.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        httpPostTask.setHeaders(hObj);
        httpPostTask.setContentType("application/json");
        JSONObject reqPayload = new JSONObject();

        try {
            reqPayload.put("tid", "" + System.currentTimeMillis());
            reqPayload.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            reqPayload.put("channel", "ANDROID");
            reqPayload.put("discomid", "1");
            reqPayload.put("service", "NPDCL_LOADCHANGE");
            // For service type id "8" the charge uses the category being changed to and the typed
            // contracted load; for any other type it uses the actual category and the summed
            // wattage, e.g. a totalWattageView showing 1300 sends "1300".
            if (Utils.getString((JSONObject) serviceTypes.get(serviceChangeTypeSpinner.getSelectedItemPosition() - 1), "id").equalsIgnoreCase("8")) {
                reqPayload.put("servicetypeid", Utils.getString((JSONObject) categoryTypes.get(changeCategorySpinner.getSelectedItemPosition() - 1), "id"));
                reqPayload.put("connectedload", contractedLoadField2.getText().toString().trim());
            } else {
                reqPayload.put("servicetypeid", Utils.getString((JSONObject) categoryTypes.get(actualCategorySpinner.getSelectedItemPosition() - 1), "id"));
                reqPayload.put("connectedload", totalWattageView.getText().toString().trim());
            }
            // Every lookup here uses position - 1. A spinner still at its prompt gives get(-1),
            // which throws JSONException; the catch logs it and the request goes out with only the
            // keys added before that point.
            reqPayload.put("areatype", Utils.getString((JSONObject) locationTypes.get(locationTypeSpinner.getSelectedItemPosition() - 1), "id"));
            // scatype repeats the service type id already tested above.
            reqPayload.put("scatype", Utils.getString((JSONObject) serviceTypes.get(serviceChangeTypeSpinner.getSelectedItemPosition() - 1), "id"));
            reqPayload.put("casteid", Utils.getString((JSONObject) socialGroups.get(socialGroupSpinner.getSelectedItemPosition() - 1), "id"));
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }

        String postData = reqPayload.toString();
        httpPostTask.userRequest(activity.getString(R.string.please_wait), 114, domain, postData);
    }

    /**
     * Method to remove a load detail
     */
    private void removeLoadDetail(View view) {
        // Drops the row whose LoadDetails object is the delete icon's tag (List.remove(Object)
        // removes the first equal element), then re-renders and re-sums. Removing the last row
        // makes validateLoadDetails toast, reset the total to 0 and hide the continue button.
        try {
            if (view != null) {
                if (view.getTag() != null) {
                    loadDetailsList.remove(view.getTag());
                }
            }
            // re-render load details
            renderLoadDetails();
            // re-calculate total wattage, and charges once they are shown
            validateLoadDetails();

        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * Method to show load details in UI
     */
    private void renderLoadDetails() {
        // Rebuilds the whole list from loadDetailsList on every call, so the screen matches the
        // list after any add or remove.
        try {
            LayoutInflater layoutInflater = LayoutInflater.from(activity);
            // Clearing first keeps a re-render from duplicating rows that are already shown.
            loadItemsLayout.removeAllViews();
            for (LoadDetails detail : loadDetailsList) {
                // Inflated without a parent; each row is attached by the addView call at the end
                // of the loop.
                View detailView = layoutInflater.inflate(R.layout.item_npdcl_load_detail_view, null, false);
                ImageView imageView = detailView.findViewById(R.id.deleteSection);
                // The tag carries this row's own LoadDetails, which removeLoadDetail uses to find
                // what to delete.
                imageView.setTag(detail);
                imageView.setOnClickListener(v -> removeLoadDetail(v));
                TextView categoryValue = detailView.findViewById(R.id.tvCategoryValue);
                TextView subCategoryValue = detailView.findViewById(R.id.tvSubCategoryValue);
                TextView wattageValue = detailView.findViewById(R.id.tvWattageValue);
                TextView noOfItemsValue = detailView.findViewById(R.id.tvNoofItemsValue);
                TextView totalWattageValue = detailView.findViewById(R.id.tvTotalWattageValue);
                // Each value is prefixed with the empty_colon string and a space.
                categoryValue.setText(String.format("%s %s", activity.getString(R.string.empty_colon), detail.getCategory()));
                subCategoryValue.setText(String.format("%s %s", activity.getString(R.string.empty_colon), detail.getSubCategory()));
                wattageValue.setText(String.format("%s %s", activity.getString(R.string.empty_colon), detail.getWattage()));
                noOfItemsValue.setText(String.format("%s %s", activity.getString(R.string.empty_colon), detail.getNoOfItems()));
                totalWattageValue.setText(String.format("%s %s", activity.getString(R.string.empty_colon), detail.getTotalWattage()));
                // Returns both load spinners to their prompt; because this sits inside the loop,
                // it happens only when at least one row exists.
                loadSubCategorySpinner.setSelection(0);
                loadCategorySpinner.setSelection(0);
                loadItemsLayout.addView(detailView);
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }
    /**
     * Method to fetch all circles at API Level
     */
    private void getCircles() {
        // getting domain value
        String domain = Utils.getPropertyValue(activity, "domain");
        // Code 103 loads the same circles array into both circleSpinner and locationCircleSpinner,
        // so both pickers index one list.
        HTTPPostTask httpPostTask = new HTTPPostTask(activity, this);
        httpPostTask.setSignatureEnable(true);
        httpPostTask.setCacheType(1);
        httpPostTask.setCacheParam("meeseva_npdcl_circles_161");
        Item hObj = APIConstants.getReqHeaders(activity);
        hObj.setAttribute("Service", "MESEVA");
        hObj.setAttribute("Action", "161");
        hObj.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        httpPostTask.setHeaders(hObj);
        httpPostTask.setContentType("application/json");
        JSONObject reqPayload = new JSONObject();
        try {
            reqPayload.put("tid", "" + System.currentTimeMillis());
            reqPayload.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            reqPayload.put("channel", "ANDROID");
            reqPayload.put("discomid", "1");
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
        String postData = reqPayload.toString();
        httpPostTask.userRequest(activity.getString(R.string.please_wait), 103, domain, postData);
    }
    /**
     * Method to fetch all relationships at API Level
     */
    private void getRelationShips() {
        // getting domain value
        String domain = Utils.getPropertyValue(activity, "domain");
        // Code 111 fills informantRelations and informantRelationSpinner.
        HTTPPostTask httpPostTask = new HTTPPostTask(activity, this);
        httpPostTask.setSignatureEnable(true);
        httpPostTask.setCacheType(1);
        httpPostTask.setCacheParam("meeseva_npdcl_169");
        Item hObj = APIConstants.getReqHeaders(activity);
        hObj.setAttribute("Service", "MESEVA");
        hObj.setAttribute("Action", "169");
        hObj.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        httpPostTask.setHeaders(hObj);
        httpPostTask.setContentType("application/json");
        JSONObject reqPayload = new JSONObject();
        try {
            reqPayload.put("tid", "" + System.currentTimeMillis());
            reqPayload.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            reqPayload.put("channel", "ANDROID");
            reqPayload.put("discomid", "1");
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
        String postData = reqPayload.toString();
        httpPostTask.userRequest(activity.getString(R.string.please_wait), 111, domain, postData);
    }

    /**
     * Show challan charges
     */
    private void showChallanCharges(JSONObject jsonObject) {
        // Runs on a successful 113 reply, after showServiceCharges has put the service total into
        // totalCharges, so the final total is service + user + challan + delivery.
        if (jsonObject != null) {
            // optDouble gives NaN for a missing or non-numeric key, and adding NaN makes the shown
            // total NaN as well.
            Double userCharges = jsonObject.optDouble("userCharges");
            Double deliveryChargesVal = jsonObject.optDouble("deliveryCharges");
            Double challanCharges = jsonObject.optDouble("challanAmount");
            // User charges and payment details
            totalCharges += userCharges;
            totalCharges += challanCharges;
            totalCharges += deliveryChargesVal;
            // Worked example: a service total of 200.0 plus user 35.0, challan 10.0 and delivery
            // 0.0 shows 245.0 after the rupee_symbol string and a space; %s prints each Double in
            // its toString form.
            challanChargeView.setText(String.format("%s %s", activity.getString(R.string.rupee_symbol), challanCharges));
            deliveryChargeView.setText(String.format("%s %s", activity.getString(R.string.rupee_symbol), deliveryChargesVal));
            userChargeView.setText(String.format("%s %s", activity.getString(R.string.rupee_symbol), userCharges));
            totalChargeView.setText(String.format("%s %s", activity.getString(R.string.rupee_symbol), totalCharges));
        }
    }

    /**
     * Show service charges
     */
    private void showServiceCharges(JSONObject jsonObject) {
        // Runs on a successful 114 reply right after totalCharges was set to zero, so the four
        // parts below start a fresh sum.
        if (jsonObject != null) {
            // Displaying charges
            Double amount = jsonObject.optDouble("developmentCharges");
            Double securityCharges = jsonObject.optDouble("securityCharges");
            Double registrationCharges = jsonObject.optDouble("registrationCharges");
            Double inspectionCharges = jsonObject.optDouble("inspectionCharges");
            // serviceChargeView shows the sum of these four parts; e.g. 100 + 50 + 25 + 25
            // displays 200.0.
            totalCharges += amount;
            totalCharges += securityCharges;
            totalCharges += registrationCharges;
            totalCharges += inspectionCharges;
            serviceChargeView.setText(String.format("%s %s", activity.getString(R.string.rupee_symbol), totalCharges));
            // The second request is sent only once the service parts are in totalCharges, so the
            // 113 handler adds to a total that already holds them.
            fetchChargeDetails();
        }
    }

    /**
     * Method to clear all load details
     */
    private void clearLoadFields() {
        // Clearing the wattage and item fields fires their watchers, which call updateTotalWattage
        // and leave the total empty; totalWattageField is also cleared directly.
        loadCategoryField.setText("");
        loadSubCategoryField.setText("");
        wattageField.setText("");
        noOfItemsField.setText("");
        totalWattageField.setText("");
    }

    /**
     * Method to update total wattage
     */
    private void updateTotalWattage(EditText wattageField, EditText noOfItemsField) {
        // Both inputs empty clears the total. Both filled sets their product. With only one
        // filled, the total copies the wattage text, which is empty when only the count is filled.
        // E.g. 60 and 5 give "300"; 60 alone gives "60".
        try {
            String wattageValue = wattageField.getText().toString().trim();
            String noOfItemsValue = noOfItemsField.getText().toString().trim();
            if (TextUtils.isEmpty(wattageValue) && TextUtils.isEmpty(noOfItemsValue)) {
                totalWattageField.setText("");
                return;
            }
            if (!TextUtils.isEmpty(wattageValue) && !TextUtils.isEmpty(noOfItemsValue)) {
                // A non-integer entry makes parseInt throw; the catch logs it and the total keeps
                // its previous text. The product is int arithmetic, so factors whose product
                // passes Integer.MAX_VALUE wrap around.
                int wattage = Integer.parseInt(wattageValue);
                int noOfItems = Integer.parseInt(noOfItemsValue);
                totalWattageField.setText(String.format(Locale.ENGLISH, "%d", (wattage * noOfItems)));
                return;
            }
            totalWattageField.setText(wattageValue);
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * Builds the full application JSON from every section and, rather than posting it, wraps it in
     * PaymentValues with action id 177 and passes it to launchPaymentModeOptions. It is reached
     * only from the confirm dialog's continue click, after proceedToPayButton has revalidated all
     * sections and an application number exists.
     */
    private void submitApplication() {

        // JSON data to be sent
        JSONObject jsonObject = new JSONObject();
        try {
            // Top-level keys here are capitalized (MobileNo, Channel, Service), unlike the
            // lower-case keys in the fetch payloads.
            jsonObject.put("tid", "" + System.currentTimeMillis());
            jsonObject.put("MobileNo", apiDao.getString("userMobileNumber", ""));
            jsonObject.put("Channel", "ANDROID");
            jsonObject.put("Service", "NPDCL_LOADCHANGE");
            JSONObject generalData = new JSONObject();
            // Read from the stored 501 reply; optString gives an empty string when the key is
            // absent.
            generalData.put("applicationno", applicationDetails.optString("applicationNo"));
            generalData.put("servicechangetype", Utils.getString((JSONObject) serviceTypes.get(serviceChangeTypeSpinner.getSelectedItemPosition() - 1), "id"));
            generalData.put("serviceno", serviceNumberField.getText().toString());
            generalData.put("circlename", Utils.getString((JSONObject) circles.get(circleSpinner.getSelectedItemPosition() - 1), "id"));
            generalData.put("erocode", Utils.getString((JSONObject) eros.get(eroSpinner.getSelectedItemPosition() - 1), "id"));
            generalData.put("aadharno", aadhaarField.getText().toString());
            // Uses the stored firstname when there is one, else the typed consumer name.
            generalData.put("applicantname", apiDao.getString("firstname", "").equals("") ? consumerNameField.getText().toString() : apiDao.getString("firstname", ""));
            generalData.put("consumername", consumerNameField.getText().toString());
            generalData.put("consumersurname", consumerSurnameField.getText().toString());
            generalData.put("consumerfathername", consumerFatherNameField.getText().toString());
            // The selected position is read once and reused for both the id and the name lookup.
            int scPos = socialGroupSpinner.getSelectedItemPosition();
            String socialGroupName = Utils.getString((JSONObject) socialGroups.get(scPos - 1), "name");
            generalData.put("socialgroup", Utils.getString((JSONObject) socialGroups.get(scPos - 1), "id"));
            // The free-text group is sent only when the chosen group's name equals
            // mee_seva_endo_others (case-insensitive); otherwise it is empty.
            generalData.put("socialgroupother", socialGroupName.equalsIgnoreCase(activity.getString(R.string.mee_seva_endo_others)) ? socialGroupOthersField.getText().toString().trim() : "");
            generalData.put("actualcattype", Utils.getString((JSONObject) categoryTypes.get(actualCategorySpinner.getSelectedItemPosition() - 1), "id"));
            // Empty while changeCategorySpinner sits at its prompt; otherwise the id from
            // categoryTypes at position - 1.
            generalData.put("changingcattype", changeCategorySpinner.getSelectedItemPosition() > 0 ? Utils.getString((JSONObject) categoryTypes.get(changeCategorySpinner.getSelectedItemPosition() - 1), "id") : "");
            generalData.put("loctype", Utils.getString((JSONObject) locationTypes.get(locationTypeSpinner.getSelectedItemPosition() - 1), "id"));
            generalData.put("locname", locationNameField.getText().toString());
            // GST fields send the shown text, not an id; putting the same key twice leaves a
            // single value.
            generalData.put("gstavailable", gstAvailableField.getText().toString());
            generalData.put("gstavailable", gstAvailableField.getText().toString());
            generalData.put("gsttype", gstTypeField.getText().toString());
            generalData.put("gsttype", gstTypeField.getText().toString());
            generalData.put("doorno", houseNoField.getText().toString());
            generalData.put("locality", localityField.getText().toString());
            generalData.put("circle", Utils.getString((JSONObject) circles.get(circleSpinner.getSelectedItemPosition() - 1), "id"));
            generalData.put("division", Utils.getString((JSONObject) divisions.get(divisionSpinner.getSelectedItemPosition() - 1), "id"));
            generalData.put("subdivision", Utils.getString((JSONObject) subDivisions.get(subDivisionSpinner.getSelectedItemPosition() - 1), "id"));
            generalData.put("pincode", pinCodeField.getText().toString());
            generalData.put("contractedload", contractedLoadField2.getText().toString());
            generalData.put("reasontochange", reasonToChangeField.getText().toString());
            // These keys are always sent empty.
            generalData.put("gstnumber", "");
            generalData.put("phasetype", "");
            generalData.put("rationcardno", "");
            // The communication address sends ids from districts, mandals and villages at each
            // spinner's position - 1.
            generalData.put("comm_district", Utils.getString((JSONObject) districts.get(informantDistrictSpinner.getSelectedItemPosition() - 1), "id"));
            generalData.put("comm_mandal", Utils.getString((JSONObject) mandals.get(mandalSpinner.getSelectedItemPosition() - 1), "id"));
            generalData.put("comm_village", Utils.getString((JSONObject) villages.get(villageSpinner.getSelectedItemPosition() - 1), "id"));
            generalData.put("comm_pincode", informantPinCodeField.getText().toString());
            generalData.put("comm_doorno", informantDoorNumberField.getText().toString());
            generalData.put("comm_locality", informantLocalityField.getText().toString());
            generalData.put("inputmobileno", mobileNumberField.getText().toString());
            generalData.put("emailid", emailField.getText().toString());
            generalData.put("informant_name", informantNameField.getText().toString());
            generalData.put("informant_relation", Utils.getString((JSONObject) informantRelations.get(informantRelationSpinner.getSelectedItemPosition() - 1), "id"));
            generalData.put("informant_idproof", Utils.getString((JSONObject) idProofs.get(idProofSpinner.getSelectedItemPosition() - 1), "id"));

            // Load details
            JSONArray loadGrid = new JSONArray();
            // Rows are sent only while the load section is visible, which the id 8 path keeps
            // hidden; otherwise loadgrid stays an empty array.
            if (loadDetailsLayout.getVisibility() == View.VISIBLE) {
                if (loadDetailsList != null && !loadDetailsList.isEmpty()) {
                    JSONObject loadJson;
                    for (LoadDetails detail : loadDetailsList) {
                        // Null entries are skipped, so a blank slot in the list does not break the
                        // loop.
                        if (detail == null) continue;
                        loadJson = new JSONObject();
                        loadJson.put("CategoryID", detail.getCategoryId());
                        loadJson.put("SubCategoryID", detail.getSubCategoryId());
                        loadJson.put("Wattage", detail.getWattage());
                        loadJson.put("NoofItems", detail.getNoOfItems());
                        loadJson.put("TotalWattage", detail.getTotalWattage());
                        loadGrid.put(loadJson);
                    }
                }
            }

            // Charge values are recovered from the displayed text rather than from totalCharges.
            JSONObject chargeJson = new JSONObject();
            // The prefix is the rupee_symbol string plus the space that the show*Charges methods
            // insert, so "<symbol> 245.0" becomes "245.0"; replaceAll treats it as a regular
            // expression.
            String symbol = activity.getString(R.string.rupee_symbol) + " ";
            chargeJson.put("ServiceCharge", serviceChargeView.getText().toString().replaceAll(symbol, ""));
            chargeJson.put("UserCharge", userChargeView.getText().toString().replaceAll(symbol, ""));
            chargeJson.put("PostalCharge", deliveryChargeView.getText().toString().replaceAll(symbol, ""));
            chargeJson.put("TotalAmount", totalChargeView.getText().toString().replaceAll(symbol, ""));
            chargeJson.put("challancharge", challanChargeView.getText().toString().replaceAll(symbol, ""));
            // Documents
            JSONObject documentsJson = new JSONObject();
            // Document file ids come from the shared uploadKeyLabels map, which onCreateView
            // clears and seeds with docidproof; null entries are left out.
            for (String key : GOTServicesApplication.uploadKeyLabels.keySet()) {
                UploadFile uploadFile = GOTServicesApplication.uploadKeyLabels.get(key);
                if (null != uploadFile)
                    documentsJson.put(key, uploadFile.getFileId());
            }
            // Adding to payload
            jsonObject.put("general", generalData);
            jsonObject.put("loadgrid", loadGrid);
            jsonObject.put("Charge", chargeJson);
            jsonObject.put("Document", documentsJson);
            jsonObject.put("userName", apiDao.getString("firstname", ""));
            // Logs the whole payload under logTag before handing it over.
            TraceUtils.logE(logTag, "Complete Json for Late NPDCL category: \n" + jsonObject.toString());

            // amount
            String amount = totalChargeView.getText().toString().replaceAll(symbol, "");
            // Payment Values
            PaymentValues paymentValues = new PaymentValues();
            // The amount to pay is the total text with the prefix removed, e.g. "245.0".
            paymentValues.setAmountToBePaid(amount);
            paymentValues.setBodyJson(jsonObject.toString());
            paymentValues.setServiceType("MESEVA");
            paymentValues.setServiceNameValue(serviceTitle);
            paymentValues.setApplicationNumber(applicationDetails.optString("applicationNo"));
            paymentValues.setActionId("177");
            paymentValues.setDescValue("NPDCL_LOADCHANGE");
            // The payment flow takes over from here; nothing is posted from this class.
            activity.launchPaymentModeOptions(paymentValues);
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * Method to validate consumer details
     */
    private boolean validateConsumerDetails() throws JSONException {
        // Consumer name
        if (TextUtils.isEmpty(consumerNameField.getText().toString().trim())) {
            // Checks run in screen order and stop at the first failure: text fields get an inline
            // error and focus, pickers get a toast, and false keeps the next section hidden.
            consumerNameField.setError(activity.getString(R.string.p_e, consumerNameField.getHint()));
            consumerNameField.requestFocus();
            return false;
        }

        // Consumer Surname
        if (TextUtils.isEmpty(consumerSurnameField.getText().toString().trim())) {
            consumerSurnameField.setError(activity.getString(R.string.p_e, consumerSurnameField.getHint()));
            consumerSurnameField.requestFocus();
            return false;
        }
        // Consumer Father name
        if (TextUtils.isEmpty(consumerFatherNameField.getText().toString().trim())) {
            consumerFatherNameField.setError(activity.getString(R.string.p_e, consumerFatherNameField.getHint()));
            consumerFatherNameField.requestFocus();
            return false;
        }
        // Social group
        String socialGroupName;
        // JSONException can come only from socialGroups.get, which is reached only once scPos is
        // at least 1.
        int scPos = socialGroupSpinner.getSelectedItemPosition();
        if (scPos <= 0) {
            activity.showToast(activity, activity.getString(R.string.p_s, socialGroupField.getHint()));
            return false;
        }
        // The name decides whether the free-text field is required; e.g. position 3 reads
        // socialGroups index 2.
        socialGroupName = Utils.getString((JSONObject) socialGroups.get(scPos - 1), "name");
        if (socialGroupName.equalsIgnoreCase(activity.getString(R.string.mee_seva_endo_others))) {
            if (TextUtils.isEmpty(socialGroupOthersField.getText().toString().trim())) {
                // The error message reuses socialGroupField's hint, not the hint of the free-text
                // field.
                socialGroupOthersField.setError(activity.getString(R.string.p_e, socialGroupField.getHint()));
                socialGroupOthersField.requestFocus();
                return false;
            }
        }
        if (actualCategorySpinner.getSelectedItemPosition() <= 0) {
            activity.showToast(activity, activity.getString(R.string.p_s, actualCategoryTypeField.getHint()));
            return false;
        }
        // The change-category rules apply only while its layout is visible (service type id 8): a
        // choice is required and it must differ from the actual one. Both spinners index
        // categoryTypes, so equal positions mean the same entry.
        if (changeCategoryLayout.getVisibility() == View.VISIBLE && changeCategorySpinner.getSelectedItemPosition() <= 0) {
            activity.showToast(activity, activity.getString(R.string.p_s, changeCategoryTypeField.getHint()));
            return false;
        } else if (changeCategoryLayout.getVisibility() == View.VISIBLE && (actualCategorySpinner.getSelectedItemPosition() == changeCategorySpinner.getSelectedItemPosition())) {
            activity.showToast(activity, activity.getString(R.string.actual_changed_category_equal));
            return false;
        }
        // Location Details
        if (locationTypeSpinner.getSelectedItemPosition() <= 0) {
            activity.showToast(activity, activity.getString(R.string.p_s, locationTypeField.getHint()));
            return false;
        }
        if (TextUtils.isEmpty(locationNameField.getText().toString().trim())) {
            locationNameField.setError(activity.getString(R.string.p_e, locationNameField.getHint()));
            locationNameField.requestFocus();
            return false;
        }

        // GST Available
        if (gstAvailableSpinner.getSelectedItemPosition() <= 0) {
            // A GST answer is always required, but a GST type only while gstTypeLayout is visible,
            // which selectedPosition does when yes is picked.
            activity.showToast(activity, activity.getString(R.string.p_s, gstAvailableField.getHint()));
            return false;
        } else if (gstTypeLayout.getVisibility() == View.VISIBLE && gstTypeSpinner.getSelectedItemPosition() <= 0) {
            activity.showToast(activity, activity.getString(R.string.p_s, gstTypeField.getHint()));
            return false;
        }
        return true;
    }

    /**
     * Method to validate informant details
     */
    private boolean validateInformantDetails() {
        // Informant Name
        String name = informantNameField.getText().toString().trim();
        // Cannot throw: every lookup is a position check or text check. The order is name,
        // relation, mobile, email, the district-mandal-village chain, door number, locality, pin
        // code and ID proof.
        if (TextUtils.isEmpty(name)) {
            informantNameField.setError(activity.getString(R.string.p_e, informantNameField.getHint()));
            informantNameField.requestFocus();
            return false;
        }

        // Relation
        if (informantRelationSpinner.getSelectedItemPosition() <= 0) {
            activity.showToast(activity, activity.getString(R.string.p_s, informantRelationField.getHint()));
            return false;
        }
        // Mobile Number
        String mobile = mobileNumberField.getText().toString().trim();
        // Mobile and email formats are judged by the Utils validators; a bad email gets a toast,
        // not an inline error.
        if (!Utils.isMobileNumberValid(mobile)) {
            mobileNumberField.setError(activity.getString(R.string.p_e_valid_mobile_number));
            mobileNumberField.requestFocus();
            return false;
        }

        // Email
        String email = emailField.getText().toString().trim();
        if (!Utils.isEmailAddressValid(email)) {
            activity.showToast(activity, activity.getString(R.string.error_invalid_email));
            return false;
        }
        if (informantDistrictSpinner.getSelectedItemPosition() <= 0) {
            activity.showToast(activity, activity.getString(R.string.p_s_district));
            return false;
        } else if (mandalSpinner.getSelectedItemPosition() <= 0) {
            activity.showToast(activity, activity.getString(R.string.p_s_mandal));
            return false;
        } else if (villageSpinner.getSelectedItemPosition() <= 0) {
            activity.showToast(activity, activity.getString(R.string.p_s_village_ward));
            return false;
        } else if (TextUtils.isEmpty(informantDoorNumberField.getText().toString().trim())) {
            informantDoorNumberField.setError(activity.getString(R.string.p_e_door_number));
            informantDoorNumberField.requestFocus();
            return false;
        } else if (!Utils.isHavingAtleaseOneDigit(informantDoorNumberField.getText().toString().trim())) {
            informantDoorNumberField.setError(activity.getString(R.string.door_number_shld_have_atlst_1_number));
            informantDoorNumberField.requestFocus();
            return false;
        } else if (TextUtils.isEmpty(informantLocalityField.getText().toString().trim())) {
            informantLocalityField.setError(activity.getString(R.string.p_e_landmark_locality));
            informantLocalityField.requestFocus();
            return false;
        } else if (!Utils.isHavingAtleaseOneChar(informantLocalityField.getText().toString().trim())) {
            informantLocalityField.setError(activity.getString(R.string.landmark_locality_should_have_atlease_one_character));
            informantLocalityField.requestFocus();
            return false;
        } else if (TextUtils.isEmpty(informantPinCodeField.getText().toString().trim())) {
            informantPinCodeField.setError(activity.getString(R.string.p_e_pin_code));
            informantPinCodeField.requestFocus();
            return false;
        } else if (!Utils.isPINValid(informantPinCodeField.getText().toString().trim())) {
            informantPinCodeField.setError(activity.getString(R.string.p_e_valid_pin_code));
            informantPinCodeField.requestFocus();
            return false;
        } else if (idProofSpinner.getSelectedItemPosition() <= 0) {
            activity.showToast(activity, activity.getString(R.string.p_s, idProofField.getHint()));
            return false;
        }
        return true;
    }

    /**
     * Method to validate load details and calculate total wattage
     */
    private boolean validateLoadDetails() throws JSONException {
        // An empty list toasts, resets the shown total to 0, hides the continue button and returns
        // false, so btnLoadDetails and proceedToPayButton stop here.
        if (loadDetailsList.isEmpty()) {
            activity.showToast(activity, activity.getString(R.string.p_, addLoadButton.getText().toString()));
            totalWattageView.setText(String.format(Locale.US, "%d", 0));
            loadDetailsButton.setVisibility(View.GONE);
            return false;
        }

        // calculte total wattage
        long totalWattage = 0L;
        // Sums each row with parseLong, e.g. 300 + 1000 = 1300. A non-numeric row total throws
        // NumberFormatException, which the throws clause does not cover but the callers' catch-all
        // blocks log.
        for (LoadDetails detail : loadDetailsList) {
            if (detail == null) continue;
            totalWattage += Long.parseLong(detail.getTotalWattage());
        }
        totalWattageView.setText(String.format(Locale.US, "%d", totalWattage));
        calculatedLoadLayout.setVisibility(View.VISIBLE);
        // The continue button comes back only while the informant section is not yet open and the
        // sum is above zero.
        if (informantDetailsLayout.getVisibility() == View.GONE && totalWattage > 0)
            loadDetailsButton.setVisibility(View.VISIBLE);

        // Charges are recalculated here only when the payment section is visible and the service
        // type id is "9"; the id 8 path recalculates from the contracted-load watcher instead.
        if (paymentDetailsView.getVisibility() == View.VISIBLE && Utils.getString((JSONObject) serviceTypes.get(serviceChangeTypeSpinner.getSelectedItemPosition() - 1), "id").equalsIgnoreCase("9")) {
            calculateCharges();
        }
        return true;
    }

    /**
     * Method to validate Location & Premises details
     */
    private boolean validateLocationDetails() {

        // Location Details
        if (TextUtils.isEmpty(houseNoField.getText().toString().trim())) {
            // Checks run in screen order and stop at the first failure, as in the other
            // validators.
            houseNoField.setError(activity.getString(R.string.p_e, houseNoField.getHint()));
            houseNoField.requestFocus();
            return false;
        }
        if (TextUtils.isEmpty(localityField.getText().toString().trim())) {
            localityField.setError(activity.getString(R.string.p_e, localityField.getHint()));
            localityField.requestFocus();
            return false;
        }
        if (locationCircleSpinner.getSelectedItemPosition() <= 0) {
            activity.showToast(activity, activity.getString(R.string.p_s, locationCircleField.getHint()));
            return false;
        }
        if (divisionSpinner.getSelectedItemPosition() <= 0) {
            activity.showToast(activity, activity.getString(R.string.p_s, divisionField.getHint()));
            return false;
        }
        if (subDivisionSpinner.getSelectedItemPosition() <= 0) {
            activity.showToast(activity, activity.getString(R.string.p_s, subDivisionField.getHint()));
            return false;
        }
        if (TextUtils.isEmpty(pinCodeField.getText().toString().trim())) {
            pinCodeField.setError(activity.getString(R.string.p_e_pin_code));
            pinCodeField.requestFocus();
            return false;
        }
        // Pin format is checked after emptiness so each case gets its own message.
        if (!Utils.isPINValid(pinCodeField.getText().toString().trim())) {
            pinCodeField.setError(activity.getString(R.string.p_e_valid_pin_code));
            pinCodeField.requestFocus();
            return false;
        }
        // Contracted load only has to be non-empty here; calculateCharges sends it as
        // connectedload for service type id 8.
        if (TextUtils.isEmpty(contractedLoadField2.getText().toString().trim())) {
            contractedLoadField2.setError(activity.getString(R.string.p_e, contractedLoadField2.getHint()));
            contractedLoadField2.requestFocus();
            return false;
        }
        if (reasonToChangeSpinner.getSelectedItemPosition() <= 0) {
            activity.showToast(activity, activity.getString(R.string.p_s, reasonToChangeField.getHint()));
            return false;
        }
        return true;
    }

    /**
     * Method to validate service details
     */
    private boolean validateServiceDetails() {
        // Service type, service number, circle and ERO are all required before the consumer
        // section opens.
        if (serviceChangeTypeSpinner.getSelectedItemPosition() <= 0) {
            activity.showToast(activity, activity.getString(R.string.p_s, serviceChangeTypeField.getHint()));
            return false;
        }
        if (TextUtils.isEmpty(serviceNumberField.getText().toString().trim())) {
            serviceNumberField.setError(activity.getString(R.string.p_e, serviceNumberField.getHint()));
            serviceNumberField.requestFocus();
            return false;
        }
        if (circleSpinner.getSelectedItemPosition() <= 0) {
            activity.showToast(activity, activity.getString(R.string.p_s, circleField.getHint()));
            return false;
        }
        if (eroSpinner.getSelectedItemPosition() <= 0) {
            activity.showToast(activity, activity.getString(R.string.p_s, eroField.getHint()));
            return false;
        }
        return true;
    }

    /**
     * Back press handling method
     */
    @Override
    public boolean back() {
        // Returns displayGoBackConfirmation's result when the form differs from its snapshot or
        // Parent's isDirty flag is set; returns false otherwise.
        if (isDirty()) {
            return displayGoBackConfirmation();
        }
        return false;
    }

    /**
     * Method to get data from each view and return back
     */
    public String getViewsDataForPrimary() {
        // Joins the current text of a fixed set of views through getCurrentText. Only these views
        // count toward the snapshot comparison in isDirty.
        ArrayList<View> viewsList = new ArrayList<>();
        viewsList.add(serviceChangeTypeField);
        viewsList.add(consumerNameField);
        viewsList.add(circleField);
        viewsList.add(circleField);
        viewsList.add(changeCategoryTypeField);
        return getCurrentText(viewsList);
    }

    /**
     * Compares ignoring case, so a change in letter case alone does not count as an edit; returns
     * false if building the text throws.
     */
    public boolean isDirty() {
        try {
            String modifiedData = getViewsDataForPrimary();
            TraceUtils.logE("BACK ALERT", "BACK ALERT modifiedData: " + modifiedData);
            return !originalFormData.equalsIgnoreCase(modifiedData) || isDirty;
        } catch (Exception e) {
            TraceUtils.logException(e);
        }

        return false;
    }

    /**
     * onCreateView sets deptTitle and serviceTitle before this callback runs, so the titles and
     * the analytics screen name are available here.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        listener.onFragmentInteraction(deptTitle, serviceTitle, false);
        AppAnalytic.getInstance(activity).analyticScreen(activity, serviceTitle);
    }

    /**
     * Stores the context twice, as TAppFolio and as OnFragmentInteractionListener; a host that is
     * not both throws ClassCastException here.
     */
    @Override
    public void onAttach(@NotNull Context context) {
        super.onAttach(context);
        activity = (TAppFolio) context;
        listener = (Parent.OnFragmentInteractionListener) context;
    }

    /**
     * One handler for every field and button registered with this. Text fields open a search over
     * the matching JSONArray, and continue buttons validate a section before revealing the next.
     */
    @Override
    public void onClick(View v) {
        try {
            // The keyboard is hidden first, so neither a search screen nor a toast appears behind
            // it.
            activity.hideOnlySoftKeyboard();
            int id = v.getId();
            String name;
            if (id == R.id.etServiceChangeType) {
                // A null item at position 0 means the spinner has no adapter yet, so the tap is
                // ignored; otherwise the prompt text becomes the search title.
                if (serviceChangeTypeSpinner.getItemAtPosition(0) == null) return;
                name = serviceChangeTypeSpinner.getItemAtPosition(0).toString();
                // The list, callback and spinner go together to launchSearch, so the pick returns
                // to selectedPosition with this spinner.
                activity.launchSearch(name, serviceTypes, callback, serviceChangeTypeSpinner);
            } else if (id == R.id.etCircle) {
                if (circleSpinner.getItemAtPosition(0) == null) return;
                name = circleSpinner.getItemAtPosition(0).toString();
                activity.launchSearch(name, circles, callback, circleSpinner);
            } else if (id == R.id.etERO) {
                if (eroSpinner.getItemAtPosition(0) == null) return;
                name = eroSpinner.getItemAtPosition(0).toString();
                activity.launchSearch(name, eros, callback, eroSpinner);
            } else if (id == R.id.brnServiceContinue) {
                // Validating service details
                if (validateServiceDetails()) {
                    // On success the service change type picker is disabled, so the type can no
                    // longer be changed through its field.
                    serviceContinueButton.setVisibility(View.GONE);
                    consumerDetailsLayout.setVisibility(View.VISIBLE);
                    serviceChangeTypeSpinner.setEnabled(false);
                    serviceChangeTypeField.setEnabled(false);
                }
            } else if (id == R.id.etActualCategoryType) {
                if (actualCategorySpinner.getItemAtPosition(0) == null) return;
                name = actualCategorySpinner.getItemAtPosition(0).toString();
                activity.launchSearch(name, categoryTypes, callback, actualCategorySpinner);
            } else if (id == R.id.etChangeCategoryType) {
                if (changeCategorySpinner.getItemAtPosition(0) == null) return;
                name = changeCategorySpinner.getItemAtPosition(0).toString();
                activity.launchSearch(name, categoryTypes, callback, changeCategorySpinner);
            } else if (id == R.id.etLocationType) {
                if (locationTypeSpinner.getItemAtPosition(0) == null) return;
                name = locationTypeSpinner.getItemAtPosition(0).toString();
                activity.launchSearch(name, locationTypes, callback, locationTypeSpinner);
            } else if (id == R.id.etSocialGroup) {
                if (socialGroupSpinner.getItemAtPosition(0) == null) return;
                name = socialGroupSpinner.getItemAtPosition(0).toString();
                activity.launchSearch(name, socialGroups, callback, socialGroupSpinner);
            } else if (id == R.id.etGSTAvailable) {
                if (gstAvailableSpinner.getItemAtPosition(0) == null) return;
                name = gstAvailableSpinner.getItemAtPosition(0).toString();
                activity.launchSearch(name, yesNoOptions, callback, gstAvailableSpinner);
            } else if (id == R.id.etGSTType) {
                if (gstTypeSpinner.getItemAtPosition(0) == null) return;
                name = gstTypeSpinner.getItemAtPosition(0).toString();
                activity.launchSearch(name, gstTypes, callback, gstTypeSpinner);
            } else if (id == R.id.etLocationCircle) {
                if (locationCircleSpinner.getItemAtPosition(0) == null) return;
                name = locationCircleSpinner.getItemAtPosition(0).toString();
                activity.launchSearch(name, circles, callback, locationCircleSpinner);
            } else if (id == R.id.etDivision) {
                if (divisionSpinner.getItemAtPosition(0) == null) return;
                name = divisionSpinner.getItemAtPosition(0).toString();
                activity.launchSearch(name, divisions, callback, divisionSpinner);
            } else if (id == R.id.etSubDivision) {
                if (divisionSpinner.getItemAtPosition(0) == null) return;
                name = divisionSpinner.getItemAtPosition(0).toString();
                activity.launchSearch(name, subDivisions, callback, subDivisionSpinner);
            } else if (id == R.id.etReasonToChange) {
                if (reasonToChangeSpinner.getItemAtPosition(0) == null) return;
                name = reasonToChangeSpinner.getItemAtPosition(0).toString();
                activity.launchSearch(name, reasonsToChange, callback, reasonToChangeSpinner);
            } else if (id == R.id.btnConsumerDetails) {
                // Validating consumer details
                boolean valid = validateConsumerDetails();
                if (!valid) return;
                // Valid consumer details swap the consumer button for the location section.
                consumerDetailsButton.setVisibility(View.GONE);
                locationPremisesLayout.setVisibility(View.VISIBLE);
            } else if (id == R.id.btnLocationContinue) {
                // Validating location details
                boolean isValid = validateLocationDetails();
                if (!isValid) return;
                // The button is hidden here; selectedPosition shows it again if the service type
                // is picked again after this point.
                locationContinueButton.setVisibility(View.GONE);
                // Load categories are fetched for both branches, before the service type decides
                // which section opens next.
                fetchLoadCategories();
                // Service type id "8" skips straight to the informant section; any other type
                // opens the load section first.
                if (Utils.getString((JSONObject) serviceTypes.get(serviceChangeTypeSpinner.getSelectedItemPosition() - 1), "id").equalsIgnoreCase("8")) {
                    informantDetailsLayout.setVisibility(View.VISIBLE);
                } else {
                    loadDetailsLayout.setVisibility(View.VISIBLE);
                }
            } else if (id == R.id.etLoadCategory) {
                if (loadCategorySpinner.getItemAtPosition(0) == null) return;
                name = loadCategorySpinner.getItemAtPosition(0).toString();
                activity.launchSearch(name, loadCategories, callback, loadCategorySpinner);
            } else if (id == R.id.etLoadSubCategory) {
                // For the others category the sub-category is free text, so the picker is not
                // opened.
                if (loadCategorySpinner.getSelectedItem().toString().equalsIgnoreCase(activity.getString(R.string.mee_seva_endo_others)))
                    return;
                if (loadSubCategorySpinner.getItemAtPosition(0) == null) return;
                name = loadSubCategorySpinner.getItemAtPosition(0).toString();
                activity.launchSearch(name, subCategories, callback, loadSubCategorySpinner);
            } else if (id == R.id.btnLoadAdd) {
                addLoadDetail();
            } else if (id == R.id.btnLoadDetails) {
                // Validating and calculating load details
                if (!validateLoadDetails()) return;
                // Reached only when at least one row exists; the informant section opens and this
                // button hides.
                loadDetailsButton.setVisibility(View.GONE);
                informantDetailsLayout.setVisibility(View.VISIBLE);
            } else if (id == R.id.etInformantRelation) {
                if (informantRelationSpinner.getItemAtPosition(0) == null) return;
                name = informantRelationSpinner.getItemAtPosition(0).toString();
                activity.launchSearch(name, informantRelations, callback, informantRelationSpinner);
            } else if (id == R.id.etDistrict) {
                if (informantDistrictSpinner.getItemAtPosition(0) == null) return;
                name = informantDistrictSpinner.getItemAtPosition(0).toString();
                activity.launchSearch(name, districts, callback, informantDistrictSpinner);
            } else if (id == R.id.etMandal) {
                if (mandalSpinner.getItemAtPosition(0) == null) return;
                name = mandalSpinner.getItemAtPosition(0).toString();
                activity.launchSearch(name, mandals, callback, mandalSpinner);
            } else if (id == R.id.etVillage) {
                if (villageSpinner.getItemAtPosition(0) == null) return;
                name = villageSpinner.getItemAtPosition(0).toString();
                activity.launchSearch(name, villages, callback, villageSpinner);
            } else if (id == R.id.etIDProof) {
                if (idProofSpinner.getItemAtPosition(0) == null) return;
                name = idProofSpinner.getItemAtPosition(0).toString();
                activity.launchSearch(name, idProofs, callback, idProofSpinner);
            } else if (id == R.id.btnInformantContinue) {
                // Validating informant details
                boolean isValidVal = validateInformantDetails();
                if (!isValidVal) return;
                // Charges are requested here; the payment section appears only when the follow-up
                // 113 reply succeeds.
                calculateCharges();
            } else if (id == R.id.uploadDocContinueButton) {
                boolean isValidMandatory = isValidUploads();
                // isValidUploads must pass before charges are requested again.
                if (!isValidMandatory) return;
                calculateCharges();
            } else if (id == R.id.continueSubmitTV) {
                try {
                    // The dialog is closed before submitApplication hands off to the payment flow.
                    activity.closeDialog(confirmDialog);
                    submitApplication();
                } catch (Exception e) {
                    TraceUtils.logException(e);
                }
            } else if (id == R.id.proceedToPayButton) {
                // Focus moves to the payment title before the checks run.
                paymentDetailsView.findViewById(R.id.titleTV).setFocusable(true);
                paymentDetailsView.findViewById(R.id.titleTV).setFocusableInTouchMode(true);
                paymentDetailsView.findViewById(R.id.titleTV).requestFocus();
                // Validating service details and applicant details
                if (!validateServiceDetails()) return;
                // All earlier sections are revalidated in order, so edits made after their
                // continue buttons are still caught.
                if (!validateConsumerDetails()) return;
                if (!validateLocationDetails()) return;
                // Load rows are checked only when the load section is visible, i.e. not on the id
                // 8 path.
                if (loadDetailsLayout.getVisibility() == View.VISIBLE) {
                    if (!validateLoadDetails()) return;
                }

                // Validating informant details
                if (!validateInformantDetails()) return;
                // API to get application number
                if (applicationDetails == null || TextUtils.isEmpty(applicationDetails.optString("applicationNo"))) {
                    // With no application number yet, another one is requested. onFinish case 501
                    // only stores the reply, so the confirm dialog opens on a later press once
                    // applicationNo is set.
                    activity.getApplicationNumberDetails(144, "NPDCL_LOADCHANGE", true, this);
                } else {
                    // The dialog's continueSubmitTV click closes it and calls submitApplication.
                    showConfirmationDialog();
                }
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The saved language is applied on every call, before any view or string is loaded,
        // including when the cached rootView is returned.
        String[] locale_array = activity.getResources().getStringArray(R.array.lang_locale);
        Utils.setLocale(activity, locale_array[APIDao.getInstance(activity).getLocaleIndex()]);
        // Set before the early return so the search callback is valid on reuse as well.
        callback = this;

        // Later calls return the existing tree, which keeps entered data and skips every fetch
        // below.
        if (rootView != null)
            return rootView;

        rootView = inflater.inflate(R.layout.layout_npdcl_category_change, container, false);
        // Populate YES/NO options
        buildYesNoOptions();
        // Build GST Types
        buildGstTypes();
        // Build reasons to change
        buildReasonsToChange();
        // apiDao must be assigned before the fetch methods near the end read userMobileNumber.
        setHasOptionsMenu(true);
        apiDao = APIDao.getInstance(activity);
        // Missing arguments leave serviceId at 0 and both titles null.
        if (getArguments() != null) {
            serviceId = getArguments().getInt("serviceID", 0);
            serviceTitle = getArguments().getString("serviceTitle");
            deptTitle = getArguments().getString("deptTitle");
        }
        // creates pre-requisites and description tabs
        activity.createPrequisitesAndDescriptionLayout(rootView, this, serviceId, serviceTitle, true);

        // setting note for the service
        View noteView = rootView.findViewById(R.id.noteView);
        // The note text is rendered from HTML with the legacy mode.
        TextView etNoteView = noteView.findViewById(R.id.tvNote);
        etNoteView.setText(HtmlCompat.fromHtml(activity.getString(R.string.tsnpdcl_category_load_note),
                HtmlCompat.FROM_HTML_MODE_LEGACY));

        // Initializing fields required for uploads
        GOTServicesApplication.uploadKeyLabels.clear();
        // ID Proof
        GOTServicesApplication.uploadKeyLabels.put("docidproof", new UploadFile("docidproof", activity.getString(R.string.uploadIDProof), R.string.uploadIDProof));

        // Initializing view elements of service details ui
        View view = rootView.findViewById(R.id.llServiceDetails);
        serviceChangeTypeField = view.findViewById(R.id.etServiceChangeType);
        serviceChangeTypeField.setOnClickListener(this);
        serviceChangeTypeSpinner = view.findViewById(R.id.spServiceChangeType);
        // The service type spinner starts with the resource prompt array until case 101 replaces
        // it.
        Utils.setSpinnerValues(activity, serviceChangeTypeSpinner, getResources().getStringArray(R.array.array_npdcl_select));
        serviceNumberField = view.findViewById(R.id.etServiceNumber);
        circleField = view.findViewById(R.id.etCircle);
        circleField.setOnClickListener(this);
        circleSpinner = view.findViewById(R.id.spCircle);
        eroField = view.findViewById(R.id.etERO);
        eroField.setOnClickListener(this);
        eroSpinner = view.findViewById(R.id.spERO);
        serviceContinueButton = view.findViewById(R.id.brnServiceContinue);
        serviceContinueButton.setOnClickListener(this);

        // Initializing view elements of consumer details ui
        consumerDetailsLayout = rootView.findViewById(R.id.llConsumerDetails);
        aadhaarField = consumerDetailsLayout.findViewById(R.id.etAadhaar);
        consumerNameField = consumerDetailsLayout.findViewById(R.id.etConsumerName);
        consumerSurnameField = consumerDetailsLayout.findViewById(R.id.etConsumerSurname);
        consumerFatherNameField = consumerDetailsLayout.findViewById(R.id.etConsumerFatherName);
        changeCategoryTypeField = consumerDetailsLayout.findViewById(R.id.etChangeCategoryType);
        changeCategorySpinner = consumerDetailsLayout.findViewById(R.id.spChangeCategoryType);
        locationTypeField = consumerDetailsLayout.findViewById(R.id.etLocationType);
        changeCategoryLayout = consumerDetailsLayout.findViewById(R.id.tilChangeCategoryType);
        locationTypeSpinner = consumerDetailsLayout.findViewById(R.id.spLocationType);
        locationNameField = consumerDetailsLayout.findViewById(R.id.etLocationName);
        gstAvailableField = consumerDetailsLayout.findViewById(R.id.etGSTAvailable);
        gstAvailableSpinner = consumerDetailsLayout.findViewById(R.id.spGSTAvailable);
        gstTypeLayout = consumerDetailsLayout.findViewById(R.id.tinGSTType);
        gstTypeField = consumerDetailsLayout.findViewById(R.id.etGSTType);
        gstTypeSpinner = consumerDetailsLayout.findViewById(R.id.spGSTType);
        consumerDetailsButton = consumerDetailsLayout.findViewById(R.id.btnConsumerDetails);
        actualCategoryTypeField = consumerDetailsLayout.findViewById(R.id.etActualCategoryType);
        actualCategorySpinner = consumerDetailsLayout.findViewById(R.id.spinnerCategoryType);
        socialGroupField = consumerDetailsLayout.findViewById(R.id.etSocialGroup);
        socialGroupSpinner = consumerDetailsLayout.findViewById(R.id.spSocialGroup);
        socialGroupLayout = consumerDetailsLayout.findViewById(R.id.socialGroupIL);
        socialGroupOthersField = consumerDetailsLayout.findViewById(R.id.etSocialGroupOthers);
        actualCategoryTypeField.setOnClickListener(this);
        locationTypeField.setOnClickListener(this);
        gstAvailableField.setOnClickListener(this);
        gstTypeField.setOnClickListener(this);
        socialGroupField.setOnClickListener(this);
        changeCategoryTypeField.setOnClickListener(this);
        consumerDetailsButton.setOnClickListener(this);

        // Setting spinner values in consumer details ui
        Utils.setSpinnerValues(activity, actualCategorySpinner, getResources().getStringArray(R.array.array_npdcl_acual_category));
        // The change-category spinner keeps this resource array, since case 102 reloads only
        // actualCategorySpinner; its picks still index categoryTypes.
        Utils.setSpinnerValues(activity, changeCategorySpinner, getResources().getStringArray(R.array.array_npdcl_acual_category));
        Utils.setSpinnerValues(activity, locationTypeSpinner, getResources().getStringArray(R.array.array_npdcl_select));
        Utils.setSpinnerValues(activity, gstAvailableSpinner, getResources().getStringArray(R.array.array_select_gst_available_));
        Utils.setSpinnerValues(activity, gstTypeSpinner, getResources().getStringArray(R.array.array_npdcl_gst_Type));
        Utils.setSpinnerValues(activity, socialGroupSpinner, getResources().getStringArray(R.array.array_npdcl_select));
        Utils.setSpinnerValues(activity, reasonToChangeSpinner, getResources().getStringArray(R.array.array_npdcl_reason_to_change));


        // Location & Premises
        locationPremisesLayout = rootView.findViewById(R.id.llLocationPremises);
        houseNoField = locationPremisesLayout.findViewById(R.id.etHouseNo);
        localityField = locationPremisesLayout.findViewById(R.id.etLocality);
        locationCircleField = locationPremisesLayout.findViewById(R.id.etLocationCircle);
        locationCircleSpinner = locationPremisesLayout.findViewById(R.id.spLocationCircle);
        divisionField = locationPremisesLayout.findViewById(R.id.etDivision);
        divisionSpinner = locationPremisesLayout.findViewById(R.id.spDivision);
        subDivisionField = locationPremisesLayout.findViewById(R.id.etSubDivision);
        subDivisionSpinner = locationPremisesLayout.findViewById(R.id.spSubDivision);
        pinCodeField = locationPremisesLayout.findViewById(R.id.etPincode);
        contractedLoadField2 = locationPremisesLayout.findViewById(R.id.etContractedLoad);
        // Each edit to the contracted load can trigger a fresh charge request once the payment
        // section is visible.
        contractedLoadField2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // Recalculates only for service type id "8", where this field is the load sent
                    // to the server; a service spinner at its prompt makes get(-1) throw, which is
                    // logged.
                    if (paymentDetailsView.getVisibility() == View.VISIBLE && Utils.getString((JSONObject) serviceTypes.get(serviceChangeTypeSpinner.getSelectedItemPosition() - 1), "id").equalsIgnoreCase("8")) {
                        calculateCharges();
                    }
                } catch (JSONException e) {
                    TraceUtils.logException(e);
                }
            }
        });

        reasonToChangeField = locationPremisesLayout.findViewById(R.id.etReasonToChange);
        reasonToChangeSpinner = locationPremisesLayout.findViewById(R.id.spReasonToChange);
        // locationContinueButton is the step that fetches load categories and picks the next
        // section by service type.
        locationContinueButton = locationPremisesLayout.findViewById(R.id.btnLocationContinue);

        // Click Listeners
        locationCircleField.setOnClickListener(this);
        // These picker fields open searches in onClick and feed the circle-division-sub-division
        // chain in selectedPosition.
        reasonToChangeField.setOnClickListener(this);
        subDivisionField.setOnClickListener(this);
        subDivisionField.setOnClickListener(this);
        divisionField.setOnClickListener(this);
        locationContinueButton.setOnClickListener(this);


        // Initializing view elements of load details
        loadDetailsLayout = rootView.findViewById(R.id.llLoadDetails);
        // Load-entry views; the watchers added near the end of this method tie wattage and item
        // count to totalWattageField.
        loadCategoryField = loadDetailsLayout.findViewById(R.id.etLoadCategory);
        loadCategorySpinner = loadDetailsLayout.findViewById(R.id.spLoadCategory);
        loadSubCategoryField = loadDetailsLayout.findViewById(R.id.etLoadSubCategory);
        loadSubCategorySpinner = loadDetailsLayout.findViewById(R.id.spLoadSubCategory);
        wattageField = loadDetailsLayout.findViewById(R.id.etWattage);
        noOfItemsField = loadDetailsLayout.findViewById(R.id.etNoOfItems);
        totalWattageField = loadDetailsLayout.findViewById(R.id.etTotalWattage);
        addLoadButton = loadDetailsLayout.findViewById(R.id.btnLoadAdd);
        loadDetailsButton = loadDetailsLayout.findViewById(R.id.btnLoadDetails);
        loadItemsLayout = loadDetailsLayout.findViewById(R.id.loadItemDetailsLayout);
        totalWattageView = loadDetailsLayout.findViewById(R.id.tvTotalWattageValue);
        calculatedLoadLayout = loadDetailsLayout.findViewById(R.id.calculatedLoadLayout);
        // btnLoadAdd calls addLoadDetail, and btnLoadDetails validates the rows before opening the
        // informant section.
        addLoadButton.setOnClickListener(this);
        loadDetailsButton.setOnClickListener(this);
        loadSubCategoryField.setOnClickListener(this);
        loadCategoryField.setOnClickListener(this);

        // Initializing view elements of informant details ui
        informantDetailsLayout = rootView.findViewById(R.id.llInformantDetails);
        // Informant views; several are prefilled from the stored profile at the end of this
        // method.
        informantNameField = informantDetailsLayout.findViewById(R.id.etInformantName);
        informantRelationField = informantDetailsLayout.findViewById(R.id.etInformantRelation);
        informantRelationSpinner = informantDetailsLayout.findViewById(R.id.spInformantRelation);
        mobileNumberField = informantDetailsLayout.findViewById(R.id.etMobileNumber);
        emailField = informantDetailsLayout.findViewById(R.id.etEmail);
        informantDistrictField = informantDetailsLayout.findViewById(R.id.etDistrict);
        informantDistrictSpinner = informantDetailsLayout.findViewById(R.id.spDistrict);
        informantMandalField = informantDetailsLayout.findViewById(R.id.etMandal);
        mandalSpinner = informantDetailsLayout.findViewById(R.id.spMandal);
        informantVillageField = informantDetailsLayout.findViewById(R.id.etVillage);
        villageSpinner = informantDetailsLayout.findViewById(R.id.spVillage);
        informantDoorNumberField = informantDetailsLayout.findViewById(R.id.etDoorNo);
        informantLocalityField = informantDetailsLayout.findViewById(R.id.etInformantLocality);
        informantPinCodeField = informantDetailsLayout.findViewById(R.id.etInformantPinCode);
        idProofField = informantDetailsLayout.findViewById(R.id.etIDProof);
        idProofSpinner = informantDetailsLayout.findViewById(R.id.spIDProof);
        informantContinueButton = informantDetailsLayout.findViewById(R.id.btnInformantContinue);

        // Click Listeners
        informantDistrictField.setOnClickListener(this);
        informantMandalField.setOnClickListener(this);
        informantVillageField.setOnClickListener(this);
        idProofField.setOnClickListener(this);
        informantRelationField.setOnClickListener(this);
        informantContinueButton.setOnClickListener(this);

        // Initializing view elements of Documents Upload Job card UI
        View documentUploadView = rootView.findViewById(R.id.uploadProofsView);
        // The upload section's continue button checks isValidUploads and then requests charges.
        Button documentsContinueButton = documentUploadView.findViewById(R.id.uploadDocContinueButton);
        documentsContinueButton.setOnClickListener(this);
        LinearLayout linearLayout = documentUploadView.findViewById(R.id.proofsLayout);
        // populateUploadLayout fills proofsLayout for the upload keys seeded in uploadKeyLabels
        // above.
        populateUploadLayout(linearLayout);

        // Initializing view elements of payment details ui
        paymentDetailsView = rootView.findViewById(R.id.paymentDetailsView);
        // These TextViews are written by the show*Charges methods and read back, minus the symbol
        // prefix, by submitApplication.
        serviceChargeView = paymentDetailsView.findViewById(R.id.serviceChargeTV);
        deliveryChargeView = paymentDetailsView.findViewById(R.id.deliveryChargeTV);
        totalChargeView = paymentDetailsView.findViewById(R.id.totalChargeTV);
        userChargeView = paymentDetailsView.findViewById(R.id.userChargeTV);
        challanChargeView = paymentDetailsView.findViewById(R.id.challanTV);
        // Click Listeners
        Button continueButton = paymentDetailsView.findViewById(R.id.proceedToPayButton);
        // proceedToPayButton revalidates every section and then gets an application number or
        // opens the confirm dialog.
        continueButton.setOnClickListener(this);

        // API to get application number
        activity.getApplicationNumberDetails(144, "NPDCL_LOADCHANGE", true, this);
        // API to get Districts
        activity.getDistrictDetailsNew(this);

        // Default values for Circle spinner
        Utils.setSpinnerValues(activity, locationCircleSpinner, getResources().getStringArray(R.array.array_npdcl_select));
        // Default values for Load Category spinners
        Utils.setSpinnerValues(activity, loadCategorySpinner, getResources().getStringArray(R.array.array_npdcl_select));
        // Both load spinners start on the prompt array until cases 108 and 109 load them.
        Utils.setSpinnerValues(activity, loadSubCategorySpinner, getResources().getStringArray(R.array.array_npdcl_select));
        // Default values for ID Proof spinner
        Utils.setSpinnerValues(activity, idProofSpinner, getResources().getStringArray(R.array.array_npdcl_select));
        // Default values for Relation spinner
        Utils.setSpinnerValues(activity, informantRelationSpinner, getResources().getStringArray(R.array.array_npdcl_select));
        Utils.setSpinnerValues(activity, reasonToChangeSpinner, getResources().getStringArray(R.array.array_npdcl_reason_to_change));
        activity.getDistrictDetailsNew(this);
        // These requests start together; replies can arrive in any order, and each onFinish case
        // fills only its own spinner.
        fetchServiceTypes();
        fetchCategoryTypes();
        getCircles();
        fetchLocationTypes();
        fetchSocialGroups();
        getRelationShips();
        fetchIdProofs();
        // Snapshot that isDirty compares against.
        originalFormData = getViewsDataForPrimary();

        // TextWatcher for WATTAGE & NO_OF_ITEMS
        wattageField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Both watchers call the same recompute, so editing either field updates the
                // total.
                updateTotalWattage(wattageField, noOfItemsField);
            }
        });
        noOfItemsField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same recompute as the wattage watcher, so the order of entry does not matter.
                updateTotalWattage(wattageField, noOfItemsField);
            }
        });
        // Prefills from the stored profile; missing values give empty text.
        informantNameField.setText(apiDao.getString("firstname", ""));
        consumerNameField.setText(apiDao.getString("firstname", ""));
        consumerSurnameField.setText(apiDao.getString("surname", ""));
        mobileNumberField.setText(apiDao.getString("userMobileNumber", ""));
        emailField.setText(apiDao.getString("email", ""));
        aadhaarField.setText(apiDao.getString("aadhar", ""));
        return rootView;
    }

    @Override
    public void onError(String description, int reqCode) {
        try {
            // Code 501 errors are shown with showResDescMsg and the true flag, like failed
            // application-number replies in onFinish; other errors appear as a toast.
            if (reqCode == 501) {
                activity.showResDescMsg(description, true);
            } else {
                activity.showToast(activity, description);
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    @Override
    public void onFinish(Object result, int reqCode) {
        // Every list case follows one pattern: ignore a null result, parse it, and on resCode
        // "000" store the named array, insert a prompt at index 0 of its names and load the
        // spinner, so spinner position n maps to array index n - 1. Any other resCode shows
        // resDesc.
        try {
            JSONObject jsonObject;
            List<String> categories;
            switch (reqCode) {
                case 101:
                    // A null result returns without any message.
                    if (result == null) return;
                    jsonObject = new JSONObject(result.toString());
                    if ("000".equalsIgnoreCase(jsonObject.optString("resCode"))) {
                        serviceTypes = jsonObject.optJSONArray("subservices");
                        categories = Utils.getStringListFromJson(serviceTypes, "name");
                        categories.add(0, activity.getString(R.string.service_change_type));
                        Utils.setSpinnerValues(activity, serviceChangeTypeSpinner, categories);
                    } else {
                        activity.showResDescMsg(jsonObject, "resDesc");
                    }
                    break;
                case 102:
                    if (result == null) return;
                    jsonObject = new JSONObject(result.toString());
                    if ("000".equalsIgnoreCase(jsonObject.optString("resCode"))) {
                        categoryTypes = jsonObject.optJSONArray("catTypedetails");
                        categories = Utils.getStringListFromJson(categoryTypes, "name");
                        categories.add(0, activity.getString(R.string.category));
                        Utils.setSpinnerValues(activity, actualCategorySpinner, categories);
                    } else {
                        activity.showResDescMsg(jsonObject, "resDesc");
                    }
                    break;
                case 103:
                    if (result == null) return;
                    jsonObject = new JSONObject(result.toString());
                    if ("000".equalsIgnoreCase(jsonObject.optString("resCode"))) {
                        circles = jsonObject.optJSONArray("circledetails");
                        categories = Utils.getStringListFromJson(circles, "name");
                        categories.add(0, activity.getString(R.string.circle_name));
                        Utils.setSpinnerValues(activity, circleSpinner, categories);
                        // The same list feeds both circle spinners, so both index circles.
                        Utils.setSpinnerValues(activity, locationCircleSpinner, categories);
                    } else {
                        activity.showResDescMsg(jsonObject, "resDesc");
                    }
                    break;
                case 104:
                    if (result == null) return;
                    jsonObject = new JSONObject(result.toString());
                    if ("000".equalsIgnoreCase(jsonObject.optString("resCode"))) {
                        eros = jsonObject.optJSONArray("erodetails");
                        categories = Utils.getStringListFromJson(eros, "name");
                        categories.add(0, activity.getString(R.string.select_ero));
                        Utils.setSpinnerValues(activity, eroSpinner, categories);
                    } else {
                        activity.showResDescMsg(jsonObject, "resDesc");
                    }
                    break;
                case 105:
                    if (result == null) return;
                    jsonObject = new JSONObject(result.toString());
                    if ("000".equalsIgnoreCase(jsonObject.optString("resCode"))) {
                        locationTypes = jsonObject.optJSONArray("locationTypedetails");
                        categories = Utils.getStringListFromJson(locationTypes, "name");
                        categories.add(0, activity.getString(R.string.location_type));
                        Utils.setSpinnerValues(activity, locationTypeSpinner, categories);
                    } else {
                        activity.showResDescMsg(jsonObject, "resDesc");
                    }
                    break;
                case 106:
                    if (result == null) return;
                    jsonObject = new JSONObject(result.toString());
                    if ("000".equalsIgnoreCase(jsonObject.optString("resCode"))) {
                        divisions = jsonObject.optJSONArray("divisiondetails");
                        categories = Utils.getStringListFromJson(divisions, "name");
                        categories.add(0, activity.getString(R.string.division));
                        Utils.setSpinnerValues(activity, divisionSpinner, categories);
                    } else {
                        activity.showResDescMsg(jsonObject, "resDesc");
                    }
                    break;
                case 107:
                    if (result == null) return;
                    jsonObject = new JSONObject(result.toString());
                    if ("000".equalsIgnoreCase(jsonObject.optString("resCode"))) {
                        subDivisions = jsonObject.optJSONArray("subDivisiondetails");
                        categories = Utils.getStringListFromJson(subDivisions, "name");
                        categories.add(0, activity.getString(R.string.sub_division));
                        Utils.setSpinnerValues(activity, subDivisionSpinner, categories);
                    } else {
                        activity.showResDescMsg(jsonObject, "resDesc");
                    }
                    break;
                case 108:
                    if (result == null) return;
                    jsonObject = new JSONObject(result.toString());
                    if ("000".equalsIgnoreCase(jsonObject.optString("resCode"))) {
                        loadCategories = jsonObject.optJSONArray("categoryDetail");
                        categories = Utils.getStringListFromJson(loadCategories, "name");
                        categories.add(0, activity.getString(R.string.category));
                        Utils.setSpinnerValues(activity, loadCategorySpinner, categories);
                    } else {
                        activity.showResDescMsg(jsonObject, "resDesc");
                    }
                    break;
                case 109:
                    if (result == null) return;
                    jsonObject = new JSONObject(result.toString());
                    if ("000".equalsIgnoreCase(jsonObject.optString("resCode"))) {
                        subCategories = jsonObject.optJSONArray("subCatDetails");
                        categories = Utils.getStringListFromJson(subCategories, "name");
                        categories.add(0, activity.getString(R.string.sub_category));
                        Utils.setSpinnerValues(activity, loadSubCategorySpinner, categories);
                    } else {
                        activity.showResDescMsg(jsonObject, "resDesc");
                    }
                    break;
                case 110:
                    if (result == null) return;
                    jsonObject = new JSONObject(result.toString());
                    if ("000".equalsIgnoreCase(jsonObject.optString("resCode"))) {
                        idProofs = jsonObject.optJSONArray("idproofdetails");
                        categories = Utils.getStringListFromJson(idProofs, "name");
                        categories.add(0, activity.getString(R.string.uploadIDProof));
                        Utils.setSpinnerValues(activity, idProofSpinner, categories);
                    } else {
                        activity.showResDescMsg(jsonObject, "resDesc");
                    }
                    break;
                case 111:
                    if (result == null) return;
                    jsonObject = new JSONObject(result.toString());
                    if ("000".equalsIgnoreCase(jsonObject.optString("resCode"))) {
                        informantRelations = jsonObject.optJSONArray("relationDetail");
                        categories = Utils.getStringListFromJson(informantRelations, "name");
                        categories.add(0, activity.getString(R.string.ir));
                        Utils.setSpinnerValues(activity, informantRelationSpinner, categories);
                    } else {
                        activity.showResDescMsg(jsonObject, "resDesc");
                    }
                    break;
                case 112:
                    if (result == null) return;
                    jsonObject = new JSONObject(result.toString());
                    if ("000".equalsIgnoreCase(jsonObject.optString("resCode"))) {
                        socialGroups = jsonObject.optJSONArray("socialgroupdetails");
                        categories = Utils.getStringListFromJson(socialGroups, "name");
                        categories.add(0, activity.getString(R.string.social_group));
                        Utils.setSpinnerValues(activity, socialGroupSpinner, categories);
                    } else {
                        activity.showResDescMsg(jsonObject, "resDesc");
                    }
                    break;
                case 113:
                    if (result == null) return;
                    jsonObject = new JSONObject(result.toString());
                    if ("000".equalsIgnoreCase(jsonObject.optString("resCode"))) {
                        // Success hides the informant continue button, shows the payment section
                        // and adds the second set of charges; failure shows a MessageDialog and
                        // the payment section stays as it was.
                        informantContinueButton.setVisibility(View.GONE);
                        paymentDetailsView.setVisibility(View.VISIBLE);
                        showChallanCharges(jsonObject);
                    } else {
                        MessageDialog dialog = MessageDialog.newInstance(activity.getString(R.string.message), "", activity.getResDescMsg(jsonObject, "resDesc"));
                        dialog.show(activity.getSupportFragmentManager(), "msgDetailDialog");
                    }
                    break;
                case 114:
                    if (result == null) return;
                    jsonObject = new JSONObject(result.toString());
                    if ("000".equalsIgnoreCase(jsonObject.optString("resCode"))) {
                        // Resetting before showServiceCharges keeps repeated recalculations from
                        // piling onto an old total.
                        totalCharges = 0D;
                        showServiceCharges(jsonObject);
                    } else {
                        MessageDialog dialog = MessageDialog.newInstance(activity.getString(R.string.message), "", activity.getResDescMsg(jsonObject, "resDesc"));
                        dialog.show(activity.getSupportFragmentManager(), "msgDetailDialog");
                    }
                    break;
                case 501:
                    if (result == null) return;
                    // Stored before the resCode check; a failed reply is logged through
                    // logServiceBlockToFirebase and shown with the true flag.
                    applicationDetails = new JSONObject(result.toString());
                    if (!"000".equalsIgnoreCase(applicationDetails.optString("resCode"))) {
                        Utils.logServiceBlockToFirebase(activity, serviceTitle);
                        activity.showResDescMsg(applicationDetails, "resDesc", true);
                    }
                    break;
                case 502:
                    if (result == null) return;
                    jsonObject = new JSONObject(result.toString());
                    if ("000".equalsIgnoreCase(jsonObject.optString("resCode"))) {
                        // Case 502 answers the getDistrictDetailsNew calls made in onCreateView.
                        districts = jsonObject.optJSONArray("districtdetails");
                        categories = Utils.getStringListFromJson(districts, "name");
                        categories.add(0, activity.getString(R.string.district_star));
                        Utils.setSpinnerValues(activity, informantDistrictSpinner, categories);
                    } else {
                        activity.showResDescMsg(jsonObject, "resDesc");
                    }
                    break;
                case 503:
                    if (result == null) return;
                    jsonObject = new JSONObject(result.toString());
                    if ("000".equalsIgnoreCase(jsonObject.optString("resCode"))) {
                        // Case 503 matches the code passed to getMandalDetailsNew in
                        // selectedPosition.
                        mandals = jsonObject.optJSONArray("mandals");
                        categories = Utils.getStringListFromJson(mandals, "name");
                        categories.add(0, activity.getString(R.string.select_mandal));
                        Utils.setSpinnerValues(activity, mandalSpinner, categories);
                    } else {
                        activity.showResDescMsg(jsonObject, "resDesc");
                    }
                    break;
                case 505:
                    if (result == null) return;
                    jsonObject = new JSONObject(result.toString());
                    if ("000".equalsIgnoreCase(jsonObject.optString("resCode"))) {
                        // Case 505 matches the code passed to getVillageDetailsNew in
                        // selectedPosition.
                        villages = jsonObject.optJSONArray("villages");
                        categories = Utils.getStringListFromJson(villages, "name");
                        categories.add(0, activity.getString(R.string.prompt_village));
                        Utils.setSpinnerValues(activity, villageSpinner, categories);
                    } else {
                        activity.showResDescMsg(jsonObject, "resDesc");
                    }
                    break;
            }
        } catch (Exception e) {
            // Parse errors and any exception in the spinner updates are only logged.
            TraceUtils.logException(e);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Announces the titles again when the fragment becomes visible after being hidden.
        if (!hidden)
            listener.onFragmentInteraction(deptTitle, serviceTitle, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void selectedPosition(Integer position, Spinner spView) {
        // The selection is set first, so later getSelectedItemPosition reads in this class see the
        // new pick.
        spView.setSelection(position);
        try {
            int id = spView.getId();
            if (id == R.id.spCircle) {
                // A service-section circle pick fills its field and fetches that circle's EROs;
                // position n reads circles index n - 1.
                JSONObject jsonObject = (JSONObject) circles.get(position - 1);
                circleField.setText(Utils.getString(jsonObject, "name"));
                fetchEros(jsonObject.optString("id"));
            } else if (id == R.id.spERO) {
                eroField.setText(Utils.getString((JSONObject) eros.get(position - 1), "name"));
            } else if (id == R.id.spinnerCategoryType) {
                actualCategoryTypeField.setText(Utils.getString((JSONObject) categoryTypes.get(position - 1), "name"));
                // Category changes recalculate charges only after the payment section is visible.
                if (paymentDetailsView.getVisibility() != View.VISIBLE) return;
                calculateCharges();
            } else if (id == R.id.spChangeCategoryType) {
                changeCategoryTypeField.setText(Utils.getString((JSONObject) categoryTypes.get(position - 1), "name"));
            } else if (id == R.id.spLocationType) {
                locationTypeField.setText(Utils.getString((JSONObject) locationTypes.get(position - 1), "name"));
                // Location-type changes likewise recalculate only once payment is shown, since
                // areatype feeds the charge request.
                if (paymentDetailsView.getVisibility() != View.VISIBLE) return;
                calculateCharges();
            } else if (id == R.id.spServiceChangeType) {
                JSONObject obj = (JSONObject) serviceTypes.get(position - 1);
                serviceChangeTypeField.setText(Utils.getString(obj, "name"));
                // Compared as an int here, while other code compares the id string to "8"; both
                // forms match when the server id is 8 or "8".
                if (obj.optInt("id") == 8) {
                    // Change Category
                    changeCategoryLayout.setVisibility(View.VISIBLE);
                    // The id 8 path never shows load rows, so the section is hidden and its rows
                    // are left out of loadgrid.
                    loadDetailsLayout.setVisibility(View.GONE);
                    // Only when the location step was already passed (section visible, its button
                    // hidden) is that button shown again, so the user continues into the branch
                    // for the new type.
                    if (!(locationPremisesLayout.getVisibility() == View.VISIBLE && locationContinueButton.getVisibility() == View.GONE))
                        return;
                    locationContinueButton.setVisibility(View.VISIBLE);
                } else {
                    changeCategoryLayout.setVisibility(View.GONE);
                    // If the informant section is already open, the load section reappears
                    // directly for non-8 types.
                    if (informantDetailsLayout.getVisibility() == View.VISIBLE) {
                        loadDetailsLayout.setVisibility(View.VISIBLE);
                    } else {
                        if (!(locationPremisesLayout.getVisibility() == View.VISIBLE && locationContinueButton.getVisibility() == View.GONE))
                            return;
                        locationContinueButton.setVisibility(View.VISIBLE);
                    }
                }
            } else if (id == R.id.spSocialGroup) {
                String name = Utils.getString((JSONObject) socialGroups.get(position - 1), "name");
                socialGroupField.setText(name);
                // The others group shows socialGroupLayout for free text, which
                // validateConsumerDetails then requires.
                if (name.equalsIgnoreCase(activity.getString(R.string.mee_seva_endo_others))) {
                    socialGroupLayout.setVisibility(View.VISIBLE);
                } else {
                    socialGroupLayout.setVisibility(View.GONE);
                }
                if (paymentDetailsView.getVisibility() != View.VISIBLE) return;
                calculateCharges();
            } else if (id == R.id.spGSTAvailable) {
                JSONObject jsonObject = (JSONObject) yesNoOptions.get(position - 1);
                gstAvailableField.setText(Utils.getString(jsonObject, "name"));
                // Picking yes shows the GST type field; any other choice hides it, and validation
                // then skips it.
                if (jsonObject.optString("name").equalsIgnoreCase(activity.getString(R.string.yes))) {
                    gstTypeLayout.setVisibility(View.VISIBLE);
                } else {
                    gstTypeLayout.setVisibility(View.GONE);
                }
            } else if (id == R.id.spGSTType) {
                gstTypeField.setText(Utils.getString((JSONObject) gstTypes.get(position - 1), "name"));
            } else if (id == R.id.spLocationCircle) {
                JSONObject jsonObject = (JSONObject) circles.get(position - 1);
                locationCircleField.setText(Utils.getString(jsonObject, "name"));
                // A new location circle clears the division and sub-division text before their
                // lists reload.
                divisionField.setText("");
                subDivisionField.setText("");
                fetchDivisions(jsonObject.optString("id"));
            } else if (id == R.id.spDivision) {
                // The sub-division request needs both the current location circle id and the
                // picked division id.
                JSONObject circleObj = (JSONObject) circles.get(locationCircleSpinner.getSelectedItemPosition() - 1);
                JSONObject jsonObject = (JSONObject) divisions.get(position - 1);
                divisionField.setText(Utils.getString(jsonObject, "name"));
                subDivisionField.setText("");
                fetchSubDivisions(circleObj.optString("id"), jsonObject.optString("id"));
            } else if (id == R.id.spSubDivision) {
                subDivisionField.setText(Utils.getString((JSONObject) subDivisions.get(position - 1), "name"));
            } else if (id == R.id.spReasonToChange) {
                reasonToChangeField.setText(Utils.getString((JSONObject) reasonsToChange.get(position - 1), "name"));
            } else if (id == R.id.spLoadCategory) {
                JSONObject jsonObject = (JSONObject) loadCategories.get(position - 1);
                String name = Utils.getString(jsonObject, "name");
                loadCategoryField.setText(name);
                // fetch sub categories for this category
                fetchLoadSubCategories(jsonObject.optString("id"));
                // The old sub-category text is cleared on every category change.
                loadSubCategoryField.setText("");
                // The others category turns the sub-category into free text: no adapter, no click
                // listener, touch-editable, no arrow. addLoadDetail detects this through
                // hasOnClickListeners.
                if (name.equalsIgnoreCase(activity.getString(R.string.mee_seva_endo_others))) {
                    loadSubCategorySpinner.setAdapter(null);
                    loadSubCategoryField.setOnClickListener(null);
                    loadSubCategoryField.setFocusableInTouchMode(true);
                    loadSubCategoryField.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                } else {
                    // Any other category restores picker mode and resets the sub-category spinner
                    // to its prompt until the 109 reply reloads it.
                    loadSubCategoryField.setError(null);
                    loadSubCategoryField.setOnClickListener(this);
                    loadSubCategoryField.setFocusableInTouchMode(false);
                    Utils.setSpinnerValues(activity, loadSubCategorySpinner, getResources().getStringArray(R.array.array_npdcl_select));
                    loadSubCategoryField.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_down, 0);
                }
            } else if (id == R.id.spLoadSubCategory) {
                loadSubCategoryField.setText(Utils.getString((JSONObject) subCategories.get(position - 1), "name"));
            } else if (id == R.id.spInformantRelation) {
                informantRelationField.setText(Utils.getString((JSONObject) informantRelations.get(position - 1), "name"));
            } else if (id == R.id.spDistrict) {
                JSONObject jsonObject = (JSONObject) districts.get(position - 1);
                informantDistrictField.setText(Utils.getString(jsonObject, "name"));
                informantMandalField.setText("");
                informantVillageField.setText("");
                // A new district clears the mandal and village text and requests mandals under
                // code 503.
                activity.getMandalDetailsNew(Utils.getString(jsonObject, "id"), 503, this);
            } else if (id == R.id.spMandal) {
                JSONObject districtObj = (JSONObject) districts.get(informantDistrictSpinner.getSelectedItemPosition() - 1);
                JSONObject jsonObject = (JSONObject) mandals.get(position - 1);
                informantMandalField.setText(Utils.getString(jsonObject, "name"));
                informantVillageField.setText("");
                // Villages need both the district and the mandal id and come back under code 505.
                activity.getVillageDetailsNew(Utils.getString(districtObj, "id"), Utils.getString(jsonObject, "id"), 505, this);
            } else if (id == R.id.spVillage) {
                informantVillageField.setText(Utils.getString((JSONObject) villages.get(position - 1), "name"));
            } else if (id == R.id.spIDProof) {
                idProofField.setText(Utils.getString((JSONObject) idProofs.get(position - 1), "name"));
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * Creates a new ConfirmDetailsDialog on each call and keeps it in confirmDialog so the
     * continueSubmitTV click can close it; setParent links the dialog back to this fragment.
     */
    public void showConfirmationDialog() {
        confirmDialog = new ConfirmDetailsDialog();
        confirmDialog.setParent(this);
        confirmDialog.show(activity.getSupportFragmentManager(), "confirmDialog");
    }

}

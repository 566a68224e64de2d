/*
 * Runs a staged form for an NPDCL repayment request: the user enters an old application number,
 * the server returns connection details, and then the informant, relation, upload and payment
 * sections open in turn. Each network call goes through an HTTPPostTask with this fragment as
 * listener, and onFinish routes each reply by its query ID (7 charges, 100 old application, 107
 * relations, 501 application number). The relationDetails array, the relation spinner and
 * applicationNumber are shared between the response handler, the spinner callback and
 * startPayment. The intended order is lookup, connection check, informant check, uploads, charges,
 * confirmation dialog, then payment hand-off, but proceedToPayButton re-validates every earlier
 * section before continuing.
 */
package com.galbevel.gotservices.fragment.meeseva;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;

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
import com.galbevel.gotservices.dto.PaymentValues;
import com.galbevel.gotservices.dto.UploadFile;
import com.galbevel.gotservices.fragment.Parent;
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
 * This Fragment handles the NPDCL repayment service.
 *
 */

@SuppressWarnings({"FieldCanBeLocal"})
public class MeeSevaNpdclRepayment extends Parent implements SpinnerCallback {

    // Set in onAttach from the host context; every request, string lookup, toast and dialog in
    // this class goes through it.
    private TAppFolio activity;

    private Button informantDetailsContinueButton, uploadDocContinueButton,requestDetailsContinueButton;

    private CardView connectionDetailsCardView,informantDetailsCardView;

    private NestedScrollView nestedScrollView;

    // Inputs for the old application number, the connection details (filled by the query 100
    // reply) and the informant section; startPayment reads their trimmed text when it builds the
    // request body.
    private EditText oldApplicationNumberField,consumerNameField,categoryField,appliedLoadField,sanctionedLoadField,amountPaid,amountToBePaid,informantName,mobileNoField,emailIdField, relationTypeField;

    private String deptTitle,serviceTitle;

    private View rootView;

    private TextView deliveryChargeTV,serviceChargeTV,totalChargeTV,userChargeTV,challanChargeTV;

    private ConfirmDetailsDialog confirmDetailsDialog;

    private APIDao apiDao;

    private SpinnerCallback spinnerCallback;

    private OnFragmentInteractionListener fragmentListener;

    // Section holding the proof upload rows; it becomes visible only after the informant details
    // pass validation.
    private View uploadProofsView;

    // Section holding the charge labels and the proceed-to-pay button; it becomes visible after
    // the uploads pass, and the same call requests the charges.
    private View paymentDetailsView;

    private String serviceCode;

    // Relation list from the query 107 reply. Element i matches spinner position i + 1, because a
    // header label is inserted at position 0.
    private JSONArray relationDetails;

    // Backs the searchable relation picker; its first item is the header text that is passed to
    // launchSearch as the title.
    private Spinner relationSpinner;

    // Empty until a query 501 reply succeeds; proceedToPayButton uses an empty value to decide
    // whether to request the number again instead of opening the confirmation dialog.
    private String applicationNumber="";

    // Read from the "serviceID" argument, defaulting to 0, and passed to the prerequisites layout
    // builder.
    private int serviceId;

    public MeeSevaNpdclRepayment() {

    }

    // Sends the delivery-type request under query ID 7; a "000" reply is passed to showCharges,
    // which fills the payment section.
    private void submitDeliveryType(String deliveryType){
        String tappFolioWebServiceURL = Utils.getPropertyValue(activity, "domain");
        HTTPPostTask httpPostTask = new HTTPPostTask(activity, MeeSevaNpdclRepayment.this);
        httpPostTask.setSignatureEnable(true);
        Item headers = APIConstants.getReqHeaders(activity);
        headers.setAttribute("Service", "meseva");
        headers.setAttribute("Action", "160");
        headers.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        httpPostTask.setHeaders(headers);
        TraceUtils.logE("NPDCL-Name Change", "Request Headers: " + headers);
        httpPostTask.setContentType("application/json");
        JSONObject parameters = new JSONObject();
        try {
            // The current time in milliseconds serves as the transaction ID, so each call sends a
            // new tid.
            parameters.put("tid", "" + System.currentTimeMillis());
            parameters.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            parameters.put("channel", "ANDROID");
            parameters.put("Service","NPDCL_REPAY");
            parameters.put("deliveryType",deliveryType);
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
        String reqPacket = parameters.toString();
        // Query ID 7 is the key that onFinish switches on to recognise this reply.
        httpPostTask.userRequest(activity.getString(R.string.please_wait), 7, tappFolioWebServiceURL, reqPacket);
    }

    // Requests the relation list under query ID 107; the reply rebuilds relationDetails and the
    // spinner. It is called after the old-application lookup succeeds and again after connection
    // details pass validation.
    private void fetchRelations() {
        String tappFolioWebServiceURL = Utils.getPropertyValue(activity, "domain");
        HTTPPostTask httpPostTask = new HTTPPostTask(activity, MeeSevaNpdclRepayment.this);
        httpPostTask.setSignatureEnable(true);
        // Caching is turned on with type 1 and a fixed key, unlike the delivery-type request.
        httpPostTask.setCacheType(1);
        httpPostTask.setCacheParam("meeseva_relations_New_169");
        Item headers = APIConstants.getReqHeaders(activity);
        headers.setAttribute("Service", "MESEVA");
        headers.setAttribute("Action", "169");
        headers.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        httpPostTask.setHeaders(headers);
        TraceUtils.logE("TAppFolio", "Request Headers: " + headers);
        httpPostTask.setContentType("application/json");
        JSONObject parameters = new JSONObject();
        try {
            parameters.put("tid", "" + System.currentTimeMillis());
            parameters.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            parameters.put("channel", "ANDROID");
            // Sends discom ID "1" as a fixed value in this request.
            parameters.put("discomid","1");
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
        String reqPacket = parameters.toString();
        httpPostTask.userRequest(activity.getString(R.string.please_wait), 107, tappFolioWebServiceURL, reqPacket);
    }

    // Looks up an earlier application by its number under query ID 100; on success onFinish fills
    // the connection fields, locks the number field and opens the next sections.
    private void fetchOldApplication(String oldApplicationNo) {
        String tappFolioWebServiceURL = Utils.getPropertyValue(activity, "domain");
        HTTPPostTask httpPostTask = new HTTPPostTask(activity, MeeSevaNpdclRepayment.this);
        httpPostTask.setSignatureEnable(true);
        httpPostTask.setCacheType(1);
        httpPostTask.setCacheParam("meeseva_old_application_New_178");
        Item headers = APIConstants.getReqHeaders(activity);
        headers.setAttribute("Service", "MESEVA");
        headers.setAttribute("Action", "178");
        headers.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        httpPostTask.setHeaders(headers);
        TraceUtils.logE("TAppFolio", "Request Headers: " + headers);
        httpPostTask.setContentType("application/json");
        JSONObject parameters = new JSONObject();
        try {
            parameters.put("tid", "" + System.currentTimeMillis());
            parameters.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            parameters.put("channel", "ANDROID");
            parameters.put("applicationno",oldApplicationNo);
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
        String reqPacket = parameters.toString();
        // Query ID 100 routes the reply to the branch that fills the connection fields.
        httpPostTask.userRequest(activity.getString(R.string.please_wait), 100, tappFolioWebServiceURL, reqPacket);
    }

    // Always returns "01", so submitDeliveryType is only ever called with this one code from this
    // class.
    private String getDeliveryTypeCode(){
        return "01";
    }

    // Checks the six connection fields in screen order and stops at the first one that is empty
    // after trimming. That field gets an inline error and focus, so only one error shows at a
    // time. Returns true only when all six have text.
    private boolean validateConnectionDetails(){
        if(TextUtils.isEmpty(consumerNameField.getText().toString().trim())){
            consumerNameField.setError(activity.getString(R.string.p_e_consumer_name));
            consumerNameField.requestFocus();
            return false;
        }else if(TextUtils.isEmpty(categoryField.getText().toString().trim())){
            categoryField.setError(activity.getString(R.string.p_e_category));
            categoryField.requestFocus();
            return false;
        }else if(TextUtils.isEmpty(appliedLoadField.getText().toString().trim())){
            appliedLoadField.setError(activity.getString(R.string.p_e_applied_load_watts));
            appliedLoadField.requestFocus();
            return false;
        }else if(TextUtils.isEmpty(sanctionedLoadField.getText().toString().trim())){
            sanctionedLoadField.setError(activity.getString(R.string.p_e_sanctioned_load_watts));
            sanctionedLoadField.requestFocus();
            return false;
        } else if(TextUtils.isEmpty(amountPaid.getText().toString().trim())){
            amountPaid.setError(activity.getString(R.string.p_e_amount_paid));
            amountPaid.requestFocus();
            return false;
        }else if(TextUtils.isEmpty(amountToBePaid.getText().toString().trim())){
            amountToBePaid.setError(activity.getString(R.string.p_e_amount_to_be_paid));
            amountToBePaid.requestFocus();
            return false;
        }
        return true;
    }

    // Checks the informant fields in order: name, then mobile (present, then valid), then email
    // (present, then valid), then relation. It stops at the first failure. Returns true only if
    // every check passes.
    private boolean validateInformantDetails(){
        if(TextUtils.isEmpty(informantName.getText().toString().trim())){
            informantName.setError(activity.getString(R.string.p_e_informant_name));
            informantName.requestFocus();
            return false;
        }else if(TextUtils.isEmpty(mobileNoField.getText().toString().trim())){
            mobileNoField.setError(activity.getString(R.string.p_e_mobile_number));
            mobileNoField.requestFocus();
            return false;
        }else if(!Utils.isMobileNumberValid(mobileNoField.getText().toString().trim())){
            mobileNoField.setError(activity.getString(R.string.p_e_valid_mobile_number));
            mobileNoField.requestFocus();
            return false;
        }else if(TextUtils.isEmpty(emailIdField.getText().toString().trim())){
            emailIdField.setError(activity.getString(R.string.p_e_email_id));
            emailIdField.requestFocus();
            return false;
        }else if(!Utils.isEmailAddressValid(emailIdField.getText().toString().trim())){
            emailIdField.setError(activity.getString(R.string.error_invalid_email));
            emailIdField.requestFocus();
            return false;
        }else if(TextUtils.isEmpty(relationTypeField.getText().toString().trim())){
            activity.showToast(activity, activity.getString(R.string.p_s_relation));
            return false;
        }
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean back() {
        // With unsaved input, the result of the go-back confirmation is returned; otherwise false
        // is returned and nothing is shown.
        if(isDirty()){
            return displayGoBackConfirmation();
        }
        return false;
    }

    // Collects the main input views, including the relation field and the server-filled amount and
    // load fields, and turns them into one string with the inherited getCurrentText. isDirty uses
    // that string to detect user input.
    public String getViewsDataForPrimary() {
        final ArrayList<View> views = new ArrayList<>();
        views.add(oldApplicationNumberField);
        views.add(consumerNameField);
        views.add(informantName);
        views.add(relationTypeField);
        views.add(amountPaid);
        views.add(amountToBePaid);
        views.add(appliedLoadField);
        views.add(sanctionedLoadField);
        return getCurrentText(views);
    }

    // Treats the form as modified when the collected view text is not empty or when the inherited
    // isDirty flag was set by a continue step. Any exception while reading the views is logged and
    // reported as not modified.
    public boolean isDirty() {
        try {
            String modifiedData = getViewsDataForPrimary();
            TraceUtils.logE("BACK ALERT", "BACK ALERT modifiedData: " + modifiedData);
            // Case-insensitive comparison with the empty string, so any non-empty text at all
            // counts as a change.
            boolean containsView = !"".equalsIgnoreCase(modifiedData);
            return containsView || isDirty;
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Nested scrolling on the scroll view is turned off, and the keyboard is hidden when the
        // screen opens.
        nestedScrollView.setNestedScrollingEnabled(false);
        activity.hideOnlySoftKeyboard();
        // Passes the department and service titles to the host, with false as the third argument.
        // onHiddenChanged repeats this when the fragment is shown again.
        fragmentListener.onFragmentInteraction(deptTitle,serviceTitle,false);
        AppAnalytic.getInstance(activity).analyticScreen(activity,serviceTitle);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onAttach(@NotNull Context context) {
        super.onAttach(context);
        // Both casts need the host activity to be a TAppFolio that also implements
        // OnFragmentInteractionListener; any other host throws ClassCastException here.
        activity = (TAppFolio) context;
        fragmentListener = (OnFragmentInteractionListener) context;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onClick(View v) {
        // One handler serves every clickable view in the form, chosen by view ID; any exception
        // inside a branch is caught and logged so a click never crashes the screen.
        try {
            activity.hideOnlySoftKeyboard();
            int id = v.getId();
            // First stage: the old application number must be non-blank before the lookup request
            // is sent.
            if (id == R.id.requestdetailsContinueButton) {
                if(TextUtils.isEmpty(oldApplicationNumberField.getText().toString().trim())){
                    oldApplicationNumberField.setError(activity.getString(R.string.p_e_old_application_number));
                    oldApplicationNumberField.requestFocus();
                    return;
                }
                // The number is trimmed before it is sent, the same way validation reads it.
                fetchOldApplication(oldApplicationNumberField.getText().toString().trim());
            } else if (id == R.id.connectionDetailsContinueButton) {
                // On success the informant card is shown and the relation list is fetched again.
                if(validateConnectionDetails()) {
                    isDirty = true;
                    informantDetailsCardView.setVisibility(View.VISIBLE);
                    fetchRelations();
                }
            } else if (id == R.id.etRelationTypeChange) {
                // Position 0 holds the header label added in the query 107 handler. If the spinner
                // has no adapter yet, item is null and the search is not opened.
                Object item = relationSpinner.getItemAtPosition(0);
                if(item != null) {
                    activity.launchSearch(item.toString(), relationDetails, spinnerCallback, relationSpinner);
                }
            } else if (id == R.id.informantDetailsContinueButton) {
                // Passing the informant check hides its continue button, so this stage advances
                // only once, and reveals the upload section.
                if(validateInformantDetails()) {
                    isDirty = true;
                    informantDetailsContinueButton.setVisibility(View.GONE);
                    uploadProofsView.setVisibility(View.VISIBLE);
                }
            } else if (id == R.id.uploadDocContinueButton) {
                // isValidUploads comes from Parent; if it fails, the payment section stays hidden
                // and no charge request is sent.
                if(!isValidUploads())
                    return;
                uploadDocContinueButton.setVisibility(View.GONE);
                paymentDetailsView.setVisibility(View.VISIBLE);
                // The charges are requested only here, so the payment section's amounts remain
                // unset until the query 7 reply arrives.
                submitDeliveryType(getDeliveryTypeCode());
            } else if (id == R.id.proceedToPayButton) {
                // Focus is moved to the payment section title before validation; a failing check
                // below then moves focus to the field in error.
                paymentDetailsView.findViewById(R.id.titleTV).setFocusable(true);
                paymentDetailsView.findViewById(R.id.titleTV).setFocusableInTouchMode(true);
                paymentDetailsView.findViewById(R.id.titleTV).requestFocus();
                // Every earlier stage is checked again in order, because fields can be edited
                // after their continue buttons were used.
                if(TextUtils.isEmpty(oldApplicationNumberField.getText().toString().trim())){
                    oldApplicationNumberField.setError(activity.getString(R.string.p_e_old_application_number));
                    oldApplicationNumberField.requestFocus();
                    return;
                }else if(!validateConnectionDetails())
                    return;
                else  if(!validateInformantDetails())
                    return;
                else if(!isValidUploads())
                    return;
                // If no application number is held yet, the request is made again through the
                // activity; the confirmation dialog opens only once applicationNumber is
                // non-empty.
                if(TextUtils.isEmpty(applicationNumber))
                    activity.getApplicationNumberDetails(144,serviceCode,true, this);
                else
                    showConfirmationDialog();
            } else if (id == R.id.continueSubmitTV) {
                try {
                    // This click comes from the confirmation dialog's submit control; the dialog
                    // is closed before the payment data is built.
                    activity.closeDialog(confirmDetailsDialog);
                    startPayment();
                } catch (Exception e) {
                    TraceUtils.logException(e);
                }
            }
        } catch (Exception ex) {
            TraceUtils.logException(ex);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The locale is applied from the stored language index on every call, including when the
        // cached root view is returned below.
        String[] langCodeArray = activity.getResources().getStringArray(R.array.lang_locale);
        Utils.setLocale(activity, langCodeArray[APIDao.getInstance(activity).getLocaleIndex()]);
        spinnerCallback = this;
        // The inflated view is kept across calls, so returning to this fragment keeps the entered
        // data and skips all setup below, including the application-number request.
        if (rootView != null)
            return rootView;
        rootView = inflater.inflate(R.layout.layout_npdcl_repayment, container, false);
        nestedScrollView = rootView.findViewById(R.id.nestedScrollView);
        uploadProofsView = rootView.findViewById(R.id.uploadProofsView);
        paymentDetailsView = rootView.findViewById(R.id.paymentDetailsView);
        oldApplicationNumberField = rootView.findViewById(R.id.etOldApplicationNumber);
        consumerNameField = rootView.findViewById(R.id.etConsumerName);
        categoryField = rootView.findViewById(R.id.etCategory);
        appliedLoadField = rootView.findViewById(R.id.etAppliedLoad);
        sanctionedLoadField = rootView.findViewById(R.id.etSanctionedLoad);
        amountPaid = rootView.findViewById(R.id.etAmountPaid);
        amountToBePaid = rootView.findViewById(R.id.etAmountToBePaid);
        relationTypeField = rootView.findViewById(R.id.etRelationTypeChange);
        // The relation field opens the search picker through onClick instead of being typed into.
        relationTypeField.setOnClickListener(this);
        informantName = rootView.findViewById(R.id.etInformantName);
        mobileNoField = rootView.findViewById(R.id.etMobileNo);
        emailIdField = rootView.findViewById(R.id.etEmailId);
        serviceChargeTV = paymentDetailsView.findViewById(R.id.serviceChargeTV);
        deliveryChargeTV = paymentDetailsView.findViewById(R.id.deliveryChargeTV);
        totalChargeTV = paymentDetailsView.findViewById(R.id.totalChargeTV);
        userChargeTV = paymentDetailsView.findViewById(R.id.userChargeTV);
        challanChargeTV = paymentDetailsView.findViewById(R.id.challanTV);
        Button proceedToPayButton = paymentDetailsView.findViewById(R.id.proceedToPayButton);
        proceedToPayButton.setOnClickListener(this);
        LinearLayout uplaodLayout = uploadProofsView.findViewById(R.id.proofsLayout);

        requestDetailsContinueButton = rootView.findViewById(R.id.requestdetailsContinueButton);
        requestDetailsContinueButton.setOnClickListener(this);
        Button connectionDetailsContinueButton = rootView.findViewById(R.id.connectionDetailsContinueButton);
        connectionDetailsContinueButton.setOnClickListener(this);
        informantDetailsContinueButton = rootView.findViewById(R.id.informantDetailsContinueButton);
        informantDetailsContinueButton.setOnClickListener(this);
        uploadDocContinueButton=uploadProofsView.findViewById(R.id.uploadDocContinueButton);
        uploadDocContinueButton.setOnClickListener(this);

        connectionDetailsCardView = rootView.findViewById(R.id.connectionDetailsCardView);
        informantDetailsCardView = rootView.findViewById(R.id.informantDetailsCardView);
        relationSpinner = rootView.findViewById(R.id.relationShipSpinner);
        setHasOptionsMenu(true);
        apiDao = APIDao.getInstance(activity);
        // The service values and upload setup happen only when arguments are present; without them
        // serviceCode stays null and serviceId stays 0.
        if (getArguments() != null) {
            serviceId = getArguments().getInt("serviceID", 0);
            serviceCode = "NPDCL_REPAY";
            serviceTitle = getArguments().getString("serviceTitle");
            deptTitle = getArguments().getString("deptTitle");
            // The shared upload map is cleared and given a single "missingdoc" entry before the
            // upload rows are built. startPayment later sends one file ID per key in this map.
            GOTServicesApplication.uploadKeyLabels.clear();
            GOTServicesApplication.uploadKeyLabels.put("missingdoc",new UploadFile(true,"missingdoc", activity.getString(R.string.missing_docs),
                    false, R.string.missing_docs));
            populateUploadLayout(uplaodLayout);
        }
        // Builds the prerequisites and description part of the screen for this service ID and
        // title.
        activity.createPrequisitesAndDescriptionLayout(rootView, this, serviceId ,serviceTitle, true);
        // Informant name, consumer name, mobile and email are prefilled from stored profile
        // values, falling back to empty strings. The consumer name is overwritten later if the
        // lookup reply supplies one.
        informantName.setText(apiDao.getString("firstname",""));
        consumerNameField.setText(apiDao.getString("firstname",""));
        mobileNoField.setText(apiDao.getString("userMobileNumber",""));
        emailIdField.setText(apiDao.getString("email",""));

        // Requested once during the first creation with ID 144; the query 501 branch of onFinish
        // is where applicationNumber is set in this class.
        activity.getApplicationNumberDetails(144,serviceCode,true,this);

        return rootView;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onError(String errorMessage, int queryID) {
        // Every request failure is shown only as a toast with the given message, whatever the
        // query ID.
        activity.showToast(activity, errorMessage);
    }

    @Override
    public void onFinish(Object response, int queryID) {
        try {
            TraceUtils.logE("NPDCL-Repayment","Request type: "+queryID+", Response: "+response.toString());
            // The response's string form is parsed as JSON; a reply that is not valid JSON throws,
            // and the outer catch logs it.
            JSONObject resultObj = new JSONObject(response.toString());
            switch (queryID) {
                case 7:
                    // "000" is the success code for every query ID handled here; other codes show
                    // the server's resDesc message instead.
                    if ("000".equalsIgnoreCase(resultObj.optString("resCode"))) {
                        showCharges(resultObj);
                    } else {
                        activity.removeMessageDialogFragByTag();
                        MessageDialog.newInstance(activity.getString(R.string.message), "", activity.getResDescMsg(resultObj, "resDesc")).show(activity.getSupportFragmentManager(), "msgDetailDialog");
                    }
                    break;
                case 107:
                    if ("000".equalsIgnoreCase(resultObj.optString("resCode"))) {
                        // The stored array replaces any previous list, so fetching twice leaves
                        // relationDetails and the spinner in step.
                        relationDetails = resultObj.optJSONArray("relationDetail");
                        List<String> relationNames = Utils.getStringListFromJson(relationDetails, "name");
                        // The upper-cased relation label goes in at index 0 as a header. For
                        // example, two server relations give a spinner of three items, and
                        // position 2 maps to relationDetails index 1.
                        relationNames.add(0, activity.getString(R.string.relation).toUpperCase());
                        Utils.setSpinnerValues(activity, relationSpinner, relationNames);
                    } else {
                        activity.showResDescMsg(resultObj, "resDesc");
                    }
                    break;
                case 100:
                    if("000".equalsIgnoreCase(resultObj.optString("resCode"))) {
                        // Once the lookup succeeds, the old number can no longer be edited, so the
                        // details shown always belong to the number sent.
                        oldApplicationNumberField.setEnabled(false);
                        consumerNameField.setText(resultObj.optString("con_name"));
                        categoryField.setText(resultObj.optString("con_category"));
                        appliedLoadField.setText(resultObj.optString("con_appliedload"));
                        sanctionedLoadField.setText(resultObj.optString("con_sanctionedload"));
                        amountPaid.setText(resultObj.optString("con_paidamount"));
                        amountToBePaid.setText(resultObj.optString("con_dueamount"));
                        requestDetailsContinueButton.setVisibility(View.GONE);
                        connectionDetailsCardView.setVisibility(View.VISIBLE);
                        informantDetailsCardView.setVisibility(View.VISIBLE);
                        // The informant card is already visible here, so the connection continue
                        // button mainly re-validates and fetches the relation list again.
                        fetchRelations();
                    } else {
                        activity.showResDescMsg(resultObj, "resDesc");
                    }
                    break;
                case 501:
                    if ("000".equalsIgnoreCase(resultObj.optString("resCode"))) {
                        // A success stores the number that proceedToPayButton and startPayment
                        // depend on.
                        applicationNumber=Utils.getString(resultObj,"applicationNo");
                    }else {
                        // On failure the service block is logged for this service title, and the
                        // message is shown with an extra true flag.
                        Utils.logServiceBlockToFirebase(activity, serviceTitle);
                        activity.showResDescMsg(resultObj,"resDesc",true);
                    }
                    break;
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only showing the fragment again restores the host's titles; hiding it sends nothing.
        if(!hidden){
            fragmentListener.onFragmentInteraction(deptTitle,serviceTitle,false);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    // Reads four integer amounts from the charge reply, with missing keys read as 0 by optInt, and
    // shows each as the rupee symbol, a space and the number. The total is their sum. For example,
    // service 100, user 35, delivery 0 and challan 50 give a total of 185.
    private void showCharges(JSONObject resultObj) {
        if(resultObj != null) {
            int serviceAmount = resultObj.optInt("serviceAmount");
            int userCharges = resultObj.optInt("userCharges");
            int deliveryCharges = resultObj.optInt("deliveryCharges");
            int challanAmt=resultObj.optInt("challanAmount");
            serviceChargeTV.setText(String.format(Locale.US, "%s %d", activity.getString(R.string.rupee_symbol), serviceAmount));
            challanChargeTV.setText(String.format(Locale.US, "%s %d", activity.getString(R.string.rupee_symbol), challanAmt));
            deliveryChargeTV.setText(String.format(Locale.US, "%s %d", activity.getString(R.string.rupee_symbol), deliveryCharges));
            userChargeTV.setText(String.format(Locale.US, "%s %d", activity.getString(R.string.rupee_symbol), userCharges));
            // The literal 0 does not change the sum; the total is formatted the same way as the
            // four parts.
            int totalCharges = (serviceAmount + 0 + userCharges + challanAmt + deliveryCharges);
            totalChargeTV.setText(String.format(Locale.US, "%s %d", activity.getString(R.string.rupee_symbol), totalCharges));
        }
    }

    // Builds the payment request from the form fields, the uploaded file IDs and the displayed
    // charges, then hands it to the activity's payment-mode picker with service type "MESEVA" and
    // action "180". Any exception, such as no relation chosen, is logged and the picker is not
    // opened.
    private void startPayment(){
        JSONObject bodyParameters = new JSONObject();
        try {
            bodyParameters.put("tid",""+System.currentTimeMillis());
            bodyParameters.put("MobileNo",apiDao.getString("userMobileNumber",""));
            bodyParameters.put("Channel","ANDROID");
            bodyParameters.put("Service",serviceCode);
            // applicationNumber comes from the query 501 reply; proceedToPayButton opens the
            // confirmation dialog only when it is non-empty.
            bodyParameters.put("applicationno",applicationNumber);

            JSONObject generalObj = new JSONObject();
            generalObj.put("consumerappno",oldApplicationNumberField.getText().toString().trim());
            generalObj.put("consumername",consumerNameField.getText().toString().trim());
            generalObj.put("consumercategory",categoryField.getText().toString().trim());
            generalObj.put("consumerappliedload",appliedLoadField.getText().toString().trim());
            generalObj.put("consumersanctionedload",sanctionedLoadField.getText().toString().trim());
            generalObj.put("amountpaid",amountPaid.getText().toString().trim());
            generalObj.put("amounttobepaid",amountToBePaid.getText().toString().trim());
            generalObj.put("informantname",informantName.getText().toString().trim());
            // The spinner position minus one undoes the header offset added in the query 107
            // handler, so the relation's "id" comes from the matching element of relationDetails.
            generalObj.put("informantrelation",Utils.getString((JSONObject)relationDetails.get(relationSpinner.getSelectedItemPosition()-1),"id"));
            generalObj.put("mobilenumber",mobileNoField.getText().toString().trim());
            // One entry per upload key, each holding that upload's file ID, so the keys match what
            // was put into the shared map in onCreateView.
            for(String key : GOTServicesApplication.uploadKeyLabels.keySet()){
                generalObj.put(key,GOTServicesApplication.uploadKeyLabels.get(key).getFileId());
            }
            bodyParameters.put("general",generalObj);

            // The amounts are taken back from the labels by removing the rupee symbol and the
            // trailing space that showCharges added. For example, a total label of the symbol
            // followed by " 185" becomes "185".
            String rupeeSign=activity.getString(R.string.rupee_symbol)+" ";
            String totalamountToBePaid = totalChargeTV.getText().toString().replaceAll(rupeeSign, "");
            JSONObject chargeObj=new JSONObject();
            chargeObj.put("serviceCharge",serviceChargeTV.getText().toString().replaceAll(rupeeSign, ""));
            chargeObj.put("userCharge",userChargeTV.getText().toString().replaceAll(rupeeSign, ""));
            chargeObj.put("postalCharge",deliveryChargeTV.getText().toString().replaceAll(rupeeSign, ""));
            chargeObj.put("totalAmount",totalChargeTV.getText().toString().replaceAll(rupeeSign, ""));
            chargeObj.put("challancharge",challanChargeTV.getText().toString().replaceAll(rupeeSign, ""));
            bodyParameters.put("Charge",chargeObj);
            PaymentValues paymentValue = new PaymentValues();
            // The payable amount is the stripped total label, so it always equals what the user
            // saw on screen.
            paymentValue.setAmountToBePaid(totalamountToBePaid);
            paymentValue.setBodyJson(bodyParameters.toString());
            paymentValue.setServiceType("MESEVA");
            paymentValue.setServiceNameValue(serviceTitle);
            paymentValue.setDescValue("NPDCL_REPAY");
            // The payment request is tagged with action "180" and description "NPDCL_REPAY", which
            // are separate from the query IDs used by this class.
            paymentValue.setActionId("180");
            activity.launchPaymentModeOptions(paymentValue);
        }catch (Exception e){
            TraceUtils.logException(e);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void selectedPosition(Integer position, Spinner sp) {
        // The spinner is moved to the chosen position before the field is filled, so startPayment
        // reads the same position later.
        sp.setSelection(position);
        try {
            int id = sp.getId();
            if (id == R.id.relationShipSpinner) {
                // Position p shows relationDetails element p - 1. Choosing the header at position
                // 0 gives index -1, which JSONArray rejects with an exception; the catch logs it
                // and the field keeps its old text.
                relationTypeField.setText(Utils.getString((JSONObject)relationDetails.get(position-1),"name"));
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * Displays a dialog for confirmation of details before submitting the request
     */
    public void showConfirmationDialog() {
        // A new dialog is created on each call, and the field keeps the latest one so the
        // continueSubmitTV branch can close it; this fragment is set as its parent.
        confirmDetailsDialog = new ConfirmDetailsDialog();
        confirmDetailsDialog.setParent(this);
        confirmDetailsDialog.show(activity.getSupportFragmentManager(), "confirmDialog");
    }
}

package com.galbevel.gotservices.fragment.meeseva;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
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
import com.galbevel.gotservices.dto.PaymentValues;
import com.galbevel.gotservices.dto.UploadFile;
import com.galbevel.gotservices.fragment.Parent;
import com.galbevel.gotservices.tasks.HTTPPostTask;
import com.galbevel.gotservices.utils.TraceUtils;
import com.galbevel.gotservices.utils.Utils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment for the police NOC form. It acts as the HTTP listener through onFinish and onError, as
 * the click listener for every header, button and picker field, and as the SpinnerCallback that
 * receives search selections.
 */
public class MeeSevaPoliceNocCertificate extends Parent implements SpinnerCallback {

    /**
     * Log tag used by onFinish when it traces each response.
     */
    private final String tag = MeeSevaPoliceNocCertificate.class.getName();
    /**
     * Read from the "serviceID" argument with a default of 0. It is passed only to
     * createPrequisitesAndDescriptionLayout.
     */
    private int serviceId;
    private String deptTitle;
    private String serviceTitle;
    /**
     * Read from the "service" argument with a default of "MESEVA". It is used only as the Service
     * header of the payment-details request. The other requests send the literal "MESEVA".
     */
    private String serviceCode;

    /**
     * Cached after the first inflation so that onCreateView can return the same view tree later,
     * keeping the entered values and the section state.
     */
    private View rootView;
    private APIDao dao;
    private TAppFolio activity;
    private OnFragmentInteractionListener listener;
    /**
     * Set to this in onCreateView and passed to launchSearch, so a choice made in the search
     * screen comes back through selectedPosition.
     */
    private SpinnerCallback spinnerCallback;
    /**
     * Kept so the verifyTV and continueSubmitTV branches in onClick can close the dialog opened by
     * showConfirmationDialog.
     */
    private ConfirmDetailsDialog confirmDialog;

    // API Result Arrays
    private JSONArray districtItems;
    /**
     * Filled by the 511 response. Element i backs commissionerate spinner position i + 1, because
     * position 0 holds the prompt text.
     */
    private JSONArray commissionerateItems;
    /**
     * Filled by the 512 response and set back to null whenever a new commissionerate is picked, so
     * stale stations from another commissionerate are never indexed.
     */
    private JSONArray policeStationItems;
    /**
     * Stored by the 1001 response and kept until the 1004 response builds the upload entries from
     * it.
     */
    private JSONArray addressProofItems;
    /**
     * Stored by the 1002 response for the POID upload entry.
     */
    private JSONArray idProofItems;
    /**
     * Stored by the 1003 response for the POPT upload entry.
     */
    private JSONArray petitionProofItems;
    /**
     * The whole 514 response. It stays null until that request succeeds, and both the payment rows
     * and submitApplication read their amounts from it.
     */
    private JSONObject paymentDetails;

    // 1. APPLICANT DETAILS
    private ScrollView scrollView;
    /**
     * Inner layouts that collapseExpandDetails opens and closes. The validators pass a layout to
     * it so the section holding a failed field can be shown.
     */
    private LinearLayout applicantLayout, addressLayout, commissionerateLayout, proofsLayout, proofsListLayout, paymentLayout, paymentInnerLayout;
    /**
     * Section header rows. The Continue handlers call callOnClick on these to collapse a finished
     * section through the same path as a user tap.
     */
    private RelativeLayout applicantHeaderLayout, addressHeaderLayout, commissionerateHeaderLayout, proofsHeaderLayout;
    private EditText firstNameField, surnameField, ageField, occupationField, relationTypeField, relativeFirstNameField;
    private EditText relativeLastNameField, mobileField, emailField, vehicleNoField, chassisNoField;
    private Spinner relationTypeSpinner;
    private RadioGroup genderGroup;
    private Button applicantContinueButton;
    private ImageView applicantArrow, addressArrow, commissionerateArrow, proofsArrow, paymentArrow;
    private TextInputLayout relativeFirstNameLayout, relativeLastNameLayout;

    // 2. APPLICANT'S ADDRESS DETAILS
    private View addressView;
    private EditText cityField, doorNoField, localityField, pinCodeField, districtField, stateField;
    private Spinner districtSpinner;
    private Button addressContinueButton;

    // 3. DISTRICT & COMMISSIONERATE DETAILS
    private View commissionerateView;
    private EditText commissionerateField, remarksField, policeStationField, nearestLandmarkField;
    private RadioGroup jurisdictionGroup;
    private Spinner commissionerateSpinner, policeStationSpinner;
    private TextInputLayout nearestLandmarkLayout;
    private Button commissionerateContinueButton;

    // 4. PROOFS DETAILS
    private View proofsView, paymentView;
    private Button proceedButton;

    /**
     * Maps each payment key to the text shown for it. Because the map is a LinkedHashMap, rows
     * render in insertion order: service fee, user charge, then total.
     */
    private final LinkedHashMap<String, String> paymentLabels = new LinkedHashMap<>();
    /**
     * Maps the same keys as paymentLabels to amount strings taken from paymentDetails.
     * showPaymentDetails looks up each label's value here by key.
     */
    private final LinkedHashMap<String, String> paymentValues = new LinkedHashMap<>();

    @Override
    public void onAttach(@NotNull Context context) {
        super.onAttach(context);
        // Both casts assume the host activity is a TAppFolio that also implements
        // OnFragmentInteractionListener. Any other host throws ClassCastException here on attach.
        activity = (TAppFolio) context;
        listener = (OnFragmentInteractionListener) context;
    }

    /**
     * Receives every successful HTTP reply. It routes on actionId to store lists, fill spinners,
     * or start the next request in a chain. A resCode other than "000" shows the server's resDesc
     * and stops that chain.
     */
    @Override
    public void onFinish(Object responseObject, int actionId) {

        // A null response is ignored silently, so no spinner or section changes state.
        if (responseObject == null) {
            return;
        }

        try {
            // The response is parsed from its string form. A parse error, or any error in the
            // cases below, falls to the catch block and is only logged.
            JSONObject responseObject1 = new JSONObject(responseObject.toString());

            switch (actionId) {

                // First link of the proof-list chain started by the commissionerate Continue
                // button. On success it keeps the address proof types and asks for POID with
                // action id 1002.
                case 1001:

                    TraceUtils.logE(tag, "Address Proof List Details: " + responseObject.toString());
                    if ("000".equalsIgnoreCase(responseObject1.optString("resCode"))) {

                        addressProofItems = responseObject1.optJSONArray("items");
                        fetchProofList("POID", 1002);
                    } else {
                        activity.showResDescMsg(responseObject1, "resDesc");
                    }
                    break;

                // Second link: keeps the ID proof types and asks for POPT with action id 1003.
                case 1002:

                    TraceUtils.logE(tag, "ID Proof List Details: " + responseObject.toString());
                    if ("000".equalsIgnoreCase(responseObject1.optString("resCode"))) {

                        idProofItems = responseObject1.optJSONArray("items");
                        fetchProofList("POPT", 1003);
                    } else {
                        activity.showResDescMsg(responseObject1, "resDesc");
                    }
                    break;

                // Third link: keeps the petition proof types and asks for POOT with action id
                // 1004.
                case 1003:

                    TraceUtils.logE(tag, "Petition Proof List Details: " + responseObject.toString());
                    if ("000".equalsIgnoreCase(responseObject1.optString("resCode"))) {

                        petitionProofItems = responseObject1.optJSONArray("items");
                        fetchProofList("POOT", 1004);
                    } else {
                        activity.showResDescMsg(responseObject1, "resDesc");
                    }
                    break;

                // Last link. Only here are all four proof arrays available, so this is the point
                // where the upload entries are built and the upload section is shown.
                case 1004:

                    TraceUtils.logE(tag, "Other Proof List Details: " + responseObject.toString());
                    if ("000".equalsIgnoreCase(responseObject1.optString("resCode"))) {

                        JSONArray otherProofItems = responseObject1.optJSONArray("items");
                        // The upload map is shared through the application class, so it is cleared
                        // first. Otherwise entries left by an earlier form would be validated and
                        // submitted along with these four.
                        GOTServicesApplication.uploadKeyLabels.clear();

                        // Entries are inserted in the order POAD, POID, POPT, POOT. That order
                        // decides which missing upload isValidUploads reports first and the order
                        // of formattlist in the submitted body. Each entry gets its label text,
                        // the label's string resource and the proof-type array fetched for it.
                        GOTServicesApplication.uploadKeyLabels.put("POAD", new UploadFile(false, "POAD", activity.getString(R.string.address_proof), "", false, R.string.address_proof, addressProofItems));
                        GOTServicesApplication.uploadKeyLabels.put("POID", new UploadFile(false, "POID", activity.getString(R.string.upload_id_proof), "", false, R.string.upload_id_proof, idProofItems));
                        GOTServicesApplication.uploadKeyLabels.put("POPT", new UploadFile(false, "POPT", activity.getString(R.string.petition_proof), "", false, R.string.petition_proof, petitionProofItems));
                        GOTServicesApplication.uploadKeyLabels.put("POOT", new UploadFile(false, "POOT", activity.getString(R.string.others), "", false, R.string.others, otherProofItems));

                        // Renders the upload rows into proofsListLayout, then closes out the
                        // commissionerate section the same way the other Continue handlers do.
                        // That section's Continue button stays hidden afterwards.
                        populateUploadLayoutForPoliceNoc(proofsListLayout);
                        commissionerateContinueButton.setVisibility(View.GONE);
                        commissionerateHeaderLayout.callOnClick();
                        proofsView.setVisibility(View.VISIBLE);
                    } else {
                        activity.showResDescMsg(responseObject1, "resDesc");
                    }
                    break;

                case 502:

                    TraceUtils.logE(tag, "District list: " + responseObject.toString());
                    if ("000".equalsIgnoreCase(responseObject1.optString("resCode"))) {

                        // The district array is kept for selectedPosition and the search screen.
                        // The spinner list is built from each item's "name", with the prompt added
                        // at index 0. For example, picking position 2 later reads districtItems
                        // index 1.
                        districtItems = responseObject1.optJSONArray("items");
                        List<String> items = Utils.getStringListFromJson(districtItems, "name");

                        // Set the default first item in the list.
                        items.add(0, activity.getString(R.string.select_district));

                        Utils.setSpinnerValues(activity, districtSpinner, items);
                        // The commissionerate list is requested only after the district list
                        // succeeds. A failed district reply leaves the commissionerate spinner
                        // empty.
                        fetchDistrictCommissionerates();
                    } else {
                        activity.showResDescMsg(responseObject1, "resDesc");
                    }
                    break;

                case 511:

                    TraceUtils.logE(tag, "District/Commissionerate list: " + responseObject.toString());
                    if ("000".equalsIgnoreCase(responseObject1.optString("resCode"))) {

                        // Spinner labels come from "distcommname". The prompt at index 0 keeps
                        // position p matched to array index p - 1.
                        commissionerateItems = responseObject1.optJSONArray("items");
                        List<String> items = Utils.getStringListFromJson(commissionerateItems, "distcommname");
                        items.add(0, activity.getString(R.string.district_commissionerate));
                        Utils.setSpinnerValues(activity, commissionerateSpinner, items);
                    } else {
                        activity.showResDescMsg(responseObject1, "resDesc");
                    }
                    break;

                case 512:

                    TraceUtils.logE(tag, "Police stations list: " + responseObject.toString());
                    if ("000".equalsIgnoreCase(responseObject1.optString("resCode"))) {

                        // Filled each time a commissionerate is chosen, or when jurisdiction is
                        // switched to yes after a commissionerate was chosen. Labels come from
                        // "policestationname".
                        policeStationItems = responseObject1.optJSONArray("items");
                        List<String> items = Utils.getStringListFromJson(policeStationItems, "policestationname");
                        items.add(0, activity.getString(R.string.police_station));
                        Utils.setSpinnerValues(activity, policeStationSpinner, items);
                    } else {
                        activity.showResDescMsg(responseObject1, "resDesc");
                    }
                    break;

                case 514:

                    TraceUtils.logE(tag, "Payment Details: " + responseObject.toString());
                    if ("000".equalsIgnoreCase(responseObject1.optString("resCode"))) {

                        // The full response object is kept, not just the amounts, because
                        // submitApplication reads "totalamount", "servicefee" and "servicefeecsc"
                        // from it again.
                        paymentDetails = responseObject1;
                        showPaymentDetails();
                    } else {
                        activity.showResDescMsg(responseObject1, "resDesc");
                    }
                    break;
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    @Override
    public void onError(String message, int actionId) {
        try {
            activity.showToast(activity, message);
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Pushes the department and service titles to the host, and logs the screen view with the
        // service title.
        listener.onFragmentInteraction(deptTitle, serviceTitle, false);
        AppAnalytic.getInstance(activity).analyticScreen(activity, serviceTitle);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only when the fragment becomes visible again are the titles pushed back, because another
        // fragment may have changed them while this one was hidden.
        if (!hidden) {
            listener.onFragmentInteraction(deptTitle, serviceTitle, false);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The locale is applied on every call, before the cached-view return. It uses the
        // lang_locale entry at the index stored in APIDao.
        String[] locales = activity.getResources().getStringArray(R.array.lang_locale);
        Utils.setLocale(activity, locales[APIDao.getInstance(activity).getLocaleIndex()]);
        spinnerCallback = this;

        // On later calls the cached view is returned as is, so the lookups, listeners, default
        // values and district request below run once per fragment instance.
        if (rootView != null) {
            return rootView;
        }

        rootView = inflater.inflate(R.layout.fragment_mee_seva_police_noc_certificate, container, false);
        setHasOptionsMenu(true);
        dao = APIDao.getInstance(activity);

        if (this.getArguments() != null) {

            // Each argument has a fallback except the two titles, which stay null when absent.
            serviceId = this.getArguments().getInt("serviceID", 0);
            serviceCode = this.getArguments().getString("service", "MESEVA");
            serviceTitle = this.getArguments().getString("serviceTitle");
            deptTitle = this.getArguments().getString("deptTitle");
        }

        // Builds the prerequisites and description block for this service id into the root view,
        // passing this fragment along with it.
        activity.createPrequisitesAndDescriptionLayout(rootView, this, serviceId, serviceTitle, true);

        // Service note details.
        View includeView = rootView.findViewById(R.id.noteView);
        TextView noteTV = includeView.findViewById(R.id.tvNote);
        // The note text is a string resource holding HTML, rendered with legacy HTML mode.
        noteTV.setText(HtmlCompat.fromHtml(activity.getString(R.string.police_noc_cert_note), HtmlCompat.FROM_HTML_MODE_LEGACY));

        scrollView = rootView.findViewById(R.id.scrollView);

        // APPLICANT DETAILS
        View parentLayout = rootView.findViewById(R.id.applicantDetailsView);
        applicantLayout = parentLayout.findViewById(R.id.llApplicantInner);

        // Applicant name related details.
        applicantHeaderLayout = parentLayout.findViewById(R.id.applicantTxtRL);
        applicantHeaderLayout.setOnClickListener(this);

        applicantArrow = parentLayout.findViewById(R.id.applicantViewArrow);
        firstNameField = parentLayout.findViewById(R.id.applicantNameET);
        surnameField = parentLayout.findViewById(R.id.applicantSurnameET);
        genderGroup = rootView.findViewById(R.id.radioGroupGender);
        ageField = parentLayout.findViewById(R.id.ageET);
        occupationField = parentLayout.findViewById(R.id.occupationET);

        // Relationship name related details.
        relationTypeSpinner = parentLayout.findViewById(R.id.relationshipTypeSpinner);
        relationTypeField = parentLayout.findViewById(R.id.relationshipTypeET);
        // Tapping the read-only relationship field opens the search over buildRelationshipArray,
        // handled in onClick.
        relationTypeField.setOnClickListener(this);

        relativeFirstNameLayout = parentLayout.findViewById(R.id.relativeFirstNameIL);
        relativeFirstNameField = parentLayout.findViewById(R.id.relativeFirstNameET);
        relativeLastNameLayout = parentLayout.findViewById(R.id.relativeLastNameIL);
        relativeLastNameField = parentLayout.findViewById(R.id.relativeLastNameET);

        mobileField = parentLayout.findViewById(R.id.mobileNumberET);
        emailField = parentLayout.findViewById(R.id.emailET);
        vehicleNoField = parentLayout.findViewById(R.id.vehicleNoET);

        chassisNoField = parentLayout.findViewById(R.id.vehicleChassisNoET);
        // Done on the chassis field, the last applicant field, acts like pressing the applicant
        // Continue button. See onEditorAction.
        setOnEditorActionListner(chassisNoField);

        applicantContinueButton = parentLayout.findViewById(R.id.applicantDetailsContinueButton);
        applicantContinueButton.setOnClickListener(this);

        // APPLICANT'S ADDRESS DETAILS
        addressView = rootView.findViewById(R.id.applicantAddressDetailsView);
        addressLayout = addressView.findViewById(R.id.addressDetailsViewInnerLL);

        addressHeaderLayout = addressView.findViewById(R.id.applicantAddressDetailsTxtRL);
        addressHeaderLayout.setOnClickListener(this);

        addressArrow = addressView.findViewById(R.id.applicantAddressViewArrow);
        cityField = addressView.findViewById(R.id.cityET);

        doorNoField = addressView.findViewById(R.id.doorNoET);
        localityField = addressView.findViewById(R.id.localityET);

        pinCodeField = addressView.findViewById(R.id.pincodeET);
        // Done on the PIN field acts like pressing the address Continue button.
        setOnEditorActionListner(pinCodeField);

        districtSpinner = addressView.findViewById(R.id.districtSpinner);
        districtField = addressView.findViewById(R.id.districtNameET);
        // The district field opens the search over districtItems when tapped. Its text is set from
        // the chosen item in selectedPosition.
        districtField.setOnClickListener(this);

        stateField = addressView.findViewById(R.id.stateNameET);
        stateField.setOnClickListener(this);

        addressContinueButton = addressView.findViewById(R.id.applicantAddressDetailsContinueButton);
        addressContinueButton.setOnClickListener(this);

        // DISTRICT & COMMISSIONERATE DETAILS
        commissionerateView = rootView.findViewById(R.id.commissionerateDetailsView);
        commissionerateLayout = commissionerateView.findViewById(R.id.districtCommissionerateViewInnerLL);
        commissionerateArrow = commissionerateView.findViewById(R.id.districtCommissionerateViewArrow);

        commissionerateHeaderLayout = commissionerateView.findViewById(R.id.districtCommissionerateTxtRL);
        commissionerateHeaderLayout.setOnClickListener(this);

        commissionerateSpinner = commissionerateView.findViewById(R.id.districtCommissionerateSpinner);
        commissionerateField = commissionerateView.findViewById(R.id.districtCommissionerateET);
        // The commissionerate field opens the commissionerate search. A choice there also reloads
        // the police station list.
        commissionerateField.setOnClickListener(this);

        remarksField = commissionerateView.findViewById(R.id.remarksET);

        jurisdictionGroup = commissionerateView.findViewById(R.id.radioGroupJurisdiction);
        policeStationSpinner = commissionerateView.findViewById(R.id.policeStationSpinner);
        policeStationField = commissionerateView.findViewById(R.id.policeStationET);
        policeStationField.setOnClickListener(this);

        nearestLandmarkLayout = commissionerateView.findViewById(R.id.nearestLandmarkIL);
        nearestLandmarkField = commissionerateView.findViewById(R.id.nearestLandmarkET);

        // The jurisdiction choice switches between the police station picker and the nearest
        // landmark field. See onJurisdictionChanged.
        jurisdictionGroup.setOnCheckedChangeListener((radioGroup, i) -> onJurisdictionChanged(radioGroup, i));

        commissionerateContinueButton = commissionerateView.findViewById(R.id.commissionerateDetailsContinueButton);
        commissionerateContinueButton.setOnClickListener(this);

        // PROOFS DETAILS
        proofsView = rootView.findViewById(R.id.uploadProofsView);
        // This field is the upload section's Continue button, relabelled "proceed". The payment
        // section's button is a separate local variable further down.
        proceedButton = proofsView.findViewById(R.id.uploadDocContinueButton);
        proceedButton.setText(activity.getString(R.string.proceed));
        proceedButton.setOnClickListener(this);

        proofsLayout = proofsView.findViewById(R.id.llProofsLayoutInner);
        proofsArrow = proofsView.findViewById(R.id.uploadProofsViewArrow);

        proofsListLayout = proofsView.findViewById(R.id.proofsLayout);

        proofsHeaderLayout = proofsView.findViewById(R.id.uploadProofsTxtRL);
        proofsHeaderLayout.setOnClickListener(this);

        // PAYMENT DETAILS
        paymentView = rootView.findViewById(R.id.paymentDetailsView);
        paymentLayout = paymentView.findViewById(R.id.paymentDetailsLayout);
        paymentInnerLayout = paymentView.findViewById(R.id.llPaymentDetailsInner);
        paymentArrow = paymentView.findViewById(R.id.paymentDetailsViewArrow);

        RelativeLayout paymentHeaderLayout = paymentView.findViewById(R.id.paymentDetailsTxtRL);
        paymentHeaderLayout.setOnClickListener(this);

        // A local variable for the payment section's button, separate from the proceedButton
        // field. Its click id proceedToPayButton is handled in onClick.
        Button proceedButton = paymentView.findViewById(R.id.proceedToPayButton);
        proceedButton.setOnClickListener(this);

        //Set default data.
        firstNameField.setText(dao.getString("firstname", ""));
        mobileField.setText(dao.getString("userMobileNumber", ""));
        emailField.setText(dao.getString("email", ""));
        // Starts the chain of list requests: districts, then commissionerates.
        getDistrictDetails();
        return rootView;
    }

    /**
     * Requests the commissionerate list with header Action 188. The reply is routed to onFinish
     * case 511.
     */
    private void fetchDistrictCommissionerates() {

        String urlName = Utils.getPropertyValue(activity, "domain");
        HTTPPostTask task511 = new HTTPPostTask(activity, this);
        task511.setSignatureEnable(true);
        task511.setCacheParam("police_noc_districts_commissionerates_188_");

        Item reqHeaders = APIConstants.getReqHeaders(activity);
        reqHeaders.setAttribute("Service", "MESEVA");
        reqHeaders.setAttribute("Action", "188");
        reqHeaders.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        task511.setHeaders(reqHeaders);
        // The body carries a millisecond timestamp as tid plus the stored mobile number and
        // channel. If a put throws, the error is logged and the request is still sent with the
        // fields put so far.
        TraceUtils.logE("Police NOC", "Request Headers: " + reqHeaders);

        task511.setContentType("application/json");

        JSONObject object = new JSONObject();

        try {

            object.put("tid", "" + System.currentTimeMillis());
            object.put("mobileNo", dao.getString("userMobileNumber", ""));
            object.put("channel", "ANDROID");

        } catch (JSONException e) {
            TraceUtils.logException(e);
        }

        String jsonReq = object.toString();
        task511.userRequest(activity.getString(R.string.please_wait), 511, urlName, jsonReq);
    }

    /**
     * Requests the police stations of the selected commissionerate with header Action 189. The
     * reply is routed to onFinish case 512.
     */
    private void fetchPoliceStations() {

        String urlName = Utils.getPropertyValue(activity, "domain");
        HTTPPostTask task512 = new HTTPPostTask(activity, this);
        task512.setSignatureEnable(true);
        task512.setCacheParam("police_noc_police_stations_189_");

        Item reqHeaders = APIConstants.getReqHeaders(activity);
        reqHeaders.setAttribute("Service", "MESEVA");
        reqHeaders.setAttribute("Action", "189");
        reqHeaders.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        task512.setHeaders(reqHeaders);
        TraceUtils.logE("Police NOC", "Request Headers: " + reqHeaders);

        task512.setContentType("application/json");

        JSONObject object = new JSONObject();

        try {

            object.put("tid", "" + System.currentTimeMillis());
            object.put("mobileNo", dao.getString("userMobileNumber", ""));
            object.put("channel", "ANDROID");
            // The selected spinner position minus one indexes commissionerateItems, because
            // position 0 is the prompt. For example, position 3 sends the "discommid" of array
            // element 2.
            object.put("commissionerateid", Utils.getString((JSONObject) commissionerateItems.get(commissionerateSpinner.getSelectedItemPosition() - 1), "discommid"));

        } catch (JSONException e) {
            TraceUtils.logException(e);
        }

        String jsonReq = object.toString();
        task512.userRequest(activity.getString(R.string.please_wait), 512, urlName, jsonReq);
    }

    /**
     * One endpoint, header Action 200, serves all four proof lists. The prooftype field picks the
     * list, and the caller's actionId routes the reply to the matching onFinish case. This is how
     * one method drives the 1001–1004 chain.
     */
    private void fetchProofList(String proofType, final int actionId) {

        String urlName = Utils.getPropertyValue(activity, "domain");
        HTTPPostTask task200 = new HTTPPostTask(activity, this);
        task200.setSignatureEnable(true);
        task200.setCacheParam("police_noc_docs_list_200");

        Item reqHeaders = APIConstants.getReqHeaders(activity);
        reqHeaders.setAttribute("Service", "MESEVA");
        reqHeaders.setAttribute("Action", "200");
        reqHeaders.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        task200.setHeaders(reqHeaders);
        TraceUtils.logE("Police NOC", "Request Headers: " + reqHeaders);

        task200.setContentType("application/json");

        JSONObject object = new JSONObject();

        try {

            object.put("tid", "" + System.currentTimeMillis());
            object.put("mobileNo", dao.getString("userMobileNumber", ""));
            object.put("channel", "ANDROID");
            object.put("prooftype", proofType);

        } catch (JSONException e) {
            TraceUtils.logException(e);
        }

        String jsonReq = object.toString();
        task200.userRequest(activity.getString(R.string.please_wait), actionId, urlName, jsonReq);
    }

    @Override
    public void selectedPosition(Integer position, Spinner spinner) {

        TraceUtils.logE("Selected spinner position: ", "Selected spinner position: " + position);
        spinner.setSelection(position);

        try {

            JSONArray items;
            int id = spinner.getId();
            if (id == R.id.relationshipTypeSpinner) {

                // The relationship list is rebuilt from resources here rather than stored, and has
                // the same order as the list given to launchSearch in onClick.
                items = buildRelationshipArray();
                relationTypeField.setText(Utils.getString(items.getJSONObject((position - 1)), "name"));

                // Choosing the Self entry hides and clears the relative name fields.
                // validateApplicantDetails then skips them, and submitApplication sends them
                // empty.
                if (relationTypeField.getText().toString().trim().equals(activity.getString(R.string.self))) {
                    relativeFirstNameLayout.setVisibility(View.GONE);
                    relativeLastNameLayout.setVisibility(View.GONE);
                    relativeFirstNameField.setText("");
                    relativeLastNameField.setText("");
                } else {
                    relativeFirstNameLayout.setVisibility(View.VISIBLE);
                    relativeLastNameLayout.setVisibility(View.VISIBLE);
                }
            } else if (id == R.id.districtSpinner) {

                items = districtItems;
                districtField.setText(Utils.getString(items.getJSONObject((position - 1)), "name"));
            } else if (id == R.id.districtCommissionerateSpinner) {

                items = commissionerateItems;
                commissionerateField.setText(Utils.getString(items.getJSONObject((position - 1)), "distcommname"));
                // A new commissionerate makes the current station invalid. The station text is
                // cleared, its spinner is reset to the prompt, and its array is nulled before the
                // new list is requested.
                policeStationField.setText("");
                policeStationSpinner.setSelection(0);
                policeStationItems = null;
                fetchPoliceStations();
            } else if (id == R.id.policeStationSpinner) {

                items = policeStationItems;
                policeStationField.setText(Utils.getString(items.getJSONObject((position - 1)), "policestationname"));
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * Builds the relationship array.
     *
     * @return The relationship array.
     */
    private JSONArray buildRelationshipArray() {

        String[] relationships = activity.getResources().getStringArray(R.array.array_relationships);
        JSONArray array = new JSONArray();

        for (String relationship : relationships) {

            JSONObject object = new JSONObject();

            try {
                object.put("name", relationship);
            } catch (JSONException e) {
                TraceUtils.logException(e);
            }

            array.put(object);
        }
        return array;
    }

    @Override
    public boolean isValidUploads() {

        for (String proofKey : GOTServicesApplication.uploadKeyLabels.keySet()) {

            UploadFile uploadFile = GOTServicesApplication.uploadKeyLabels.get(proofKey);
            if (uploadFile != null && TextUtils.isEmpty(uploadFile.getFileId()) && !uploadFile.isOptional()) {

                // Without an upload label, the message uses the p_s format on the entry's title
                // label with the colonV text stripped. Otherwise the please_upload text has its
                // !DOC_NAME! placeholder replaced by the label.
                if (TextUtils.isEmpty(uploadFile.getFileUploadLabel())) {
                    activity.collapseExpandDetails(scrollView, proofsLayout, proofsArrow, Boolean.TRUE, null, activity.getString(R.string.p_s, uploadFile.getFileUploadTitleLabel()).replaceAll(activity.getString(R.string.colonV), ""), Boolean.TRUE);
                } else {
                    activity.collapseExpandDetails(scrollView, proofsLayout, proofsArrow, Boolean.TRUE, null, activity.getString(R.string.please_upload).replace("!DOC_NAME!", uploadFile.getFileUploadLabel()), Boolean.TRUE);
                }

                return false;
            }
        }
        return true;
    }

    /**
     * Checks whether the input data validation for applicant details.
     *
     * @return true if the input data is valid.
     */
    private boolean validateApplicantDetails() {

        if (TextUtils.isEmpty(firstNameField.getText().toString().trim())) {
            activity.collapseExpandDetails(scrollView, applicantLayout, applicantArrow, Boolean.TRUE, firstNameField, activity.getString(R.string.p_e_applicant_name), Boolean.FALSE);
            return false;
        } else if (TextUtils.isEmpty(surnameField.getText().toString().trim())) {
            activity.collapseExpandDetails(scrollView, applicantLayout, applicantArrow, Boolean.TRUE, surnameField, activity.getString(R.string.p_e, surnameField.getHint()), Boolean.FALSE);
            return false;
        } else if (TextUtils.isEmpty(ageField.getText().toString().trim())) {
            activity.collapseExpandDetails(scrollView, applicantLayout, applicantArrow, Boolean.TRUE, ageField, activity.getString(R.string.p_e, ageField.getHint()), Boolean.FALSE);
            return false;
        } else if (Integer.parseInt(ageField.getText().toString().trim()) < 18 || Integer.parseInt(ageField.getText().toString().trim()) > 120) {
            activity.collapseExpandDetails(scrollView, applicantLayout, applicantArrow, Boolean.TRUE, ageField, activity.getString(R.string.p_e_age_should_be_in_between_18_120), Boolean.FALSE);
            return false;
        } else if (TextUtils.isEmpty(occupationField.getText().toString().trim())) {
            activity.collapseExpandDetails(scrollView, applicantLayout, applicantArrow, Boolean.TRUE, occupationField, activity.getString(R.string.p_e, occupationField.getHint()), Boolean.FALSE);
            return false;
        } else if (relationTypeSpinner.getSelectedItemPosition() <= 0) {
            activity.collapseExpandDetails(scrollView, applicantLayout, applicantArrow, Boolean.TRUE, relativeFirstNameField, activity.getString(R.string.p_s, relationTypeField.getHint()), Boolean.TRUE);
            return false;
        } else if (relativeFirstNameLayout.getVisibility() == View.VISIBLE && TextUtils.isEmpty(relativeFirstNameField.getText().toString().trim())) {
            activity.collapseExpandDetails(scrollView, applicantLayout, applicantArrow, Boolean.TRUE, relativeFirstNameField, activity.getString(R.string.p_e, relativeFirstNameField.getHint()), Boolean.FALSE);
            return false;
        } else if (relativeLastNameLayout.getVisibility() == View.VISIBLE && TextUtils.isEmpty(relativeLastNameField.getText().toString().trim())) {
            activity.collapseExpandDetails(scrollView, applicantLayout, applicantArrow, Boolean.TRUE, relativeLastNameField, activity.getString(R.string.p_e, relativeLastNameField.getHint()), Boolean.FALSE);
            return false;
        } else if (TextUtils.isEmpty(mobileField.getText().toString().trim())) {
            activity.collapseExpandDetails(scrollView, applicantLayout, applicantArrow, Boolean.TRUE, mobileField, activity.getString(R.string.prompt_mobile) + " " + activity.getString(R.string.required_str), Boolean.FALSE);
            return false;
        } else if (!Utils.isMobileNumberValid(mobileField.getText().toString().trim())) {
            activity.collapseExpandDetails(scrollView, applicantLayout, applicantArrow, Boolean.TRUE, mobileField, activity.getString(R.string.prompt_mobile) + " " + activity.getString(R.string.invalid_str), Boolean.FALSE);
            return false;
        } else if (TextUtils.isEmpty(emailField.getText().toString().trim())) {
            activity.collapseExpandDetails(scrollView, applicantLayout, applicantArrow, Boolean.TRUE, emailField, activity.getString(R.string.prompt_email) + " " + activity.getString(R.string.required_str), Boolean.FALSE);
            return false;
        } else if (!Utils.isEmailAddressValid(emailField.getText().toString().trim())) {
            activity.collapseExpandDetails(scrollView, applicantLayout, applicantArrow, Boolean.TRUE, emailField, activity.getString(R.string.error_invalid_email), Boolean.FALSE);
            return false;
        } else if (TextUtils.isEmpty(vehicleNoField.getText().toString().trim())) {
            activity.collapseExpandDetails(scrollView, applicantLayout, applicantArrow, Boolean.TRUE, vehicleNoField, activity.getString(R.string.p_e, vehicleNoField.getHint()), Boolean.FALSE);
            return false;
        } else if (TextUtils.isEmpty(chassisNoField.getText().toString().trim())) {
            activity.collapseExpandDetails(scrollView, applicantLayout, applicantArrow, Boolean.TRUE, chassisNoField, activity.getString(R.string.p_e, chassisNoField.getHint()), Boolean.FALSE);
            return false;
        } else if (chassisNoField.getText().toString().trim().length() < 5) {
            activity.collapseExpandDetails(scrollView, applicantLayout, applicantArrow, Boolean.TRUE, chassisNoField, activity.getString(R.string.p_e_valid_id_proof_no_replacable, chassisNoField.getHint()), Boolean.FALSE);
            return false;
        }
        return true;
    }

    /**
     * Checks whether the input data validation for the address details.
     *
     * @return true if the input data is valid.
     */
    private boolean validateAddressDetails() {

        if (districtSpinner.getSelectedItemPosition() <= 0) {
            activity.collapseExpandDetails(scrollView, addressLayout, addressArrow, Boolean.TRUE, districtField, activity.getString(R.string.p_s, districtField.getHint()), Boolean.TRUE);
            return false;
        } else if (TextUtils.isEmpty(cityField.getText().toString().trim())) {
            activity.collapseExpandDetails(scrollView, addressLayout, addressArrow, Boolean.TRUE, cityField, activity.getString(R.string.p_e_, cityField.getHint()), Boolean.FALSE);
            return false;
        } else if (TextUtils.isEmpty(doorNoField.getText().toString().trim())) {
            activity.collapseExpandDetails(scrollView, addressLayout, addressArrow, Boolean.TRUE, doorNoField, activity.getString(R.string.p_e_, doorNoField.getHint()), Boolean.FALSE);
            return false;
        } else if (!Utils.isHavingAtleaseOneDigit(doorNoField.getText().toString().trim())) {
            activity.collapseExpandDetails(scrollView, addressLayout, addressArrow, Boolean.TRUE, doorNoField, activity.getString(R.string.door_number_shld_have_atlst_1_number), Boolean.FALSE);
            return false;
        } else if (TextUtils.isEmpty(localityField.getText().toString().trim())) {
            activity.collapseExpandDetails(scrollView, addressLayout, addressArrow, Boolean.TRUE, localityField, activity.getString(R.string.p_e_, localityField.getHint()), Boolean.FALSE);
            return false;
        } else if (TextUtils.isEmpty(pinCodeField.getText().toString().trim())) {
            activity.collapseExpandDetails(scrollView, addressLayout, addressArrow, Boolean.TRUE, pinCodeField, activity.getString(R.string.p_e_pin_code), Boolean.FALSE);
            return false;
        } else if (!Utils.isPINValid(pinCodeField.getText().toString().trim())) {
            activity.collapseExpandDetails(scrollView, addressLayout, addressArrow, Boolean.TRUE, pinCodeField, activity.getString(R.string.p_e_valid_pin_code), Boolean.FALSE);
            return false;
        }
        return true;
    }

    /**
     * Checks whether the input data validation for the district and commissionerate details.
     *
     * @return true if the input data is valid.
     */
    private boolean validateCommissionerateDetails() {

        if (commissionerateSpinner.getSelectedItemPosition() <= 0) {
            activity.collapseExpandDetails(scrollView, commissionerateLayout, commissionerateArrow, Boolean.TRUE, commissionerateField, activity.getString(R.string.p_s, commissionerateField.getHint()), Boolean.TRUE);
            return false;
        } else if (TextUtils.isEmpty(remarksField.getText().toString().trim())) {
            activity.collapseExpandDetails(scrollView, commissionerateLayout, commissionerateArrow, Boolean.TRUE, remarksField, activity.getString(R.string.p_e, remarksField.getHint()), Boolean.FALSE);
            return false;
        } else if (policeStationField.getVisibility() == View.VISIBLE && policeStationSpinner.getSelectedItemPosition() <= 0) {
            activity.collapseExpandDetails(scrollView, commissionerateLayout, commissionerateArrow, Boolean.TRUE, policeStationField, activity.getString(R.string.p_s, policeStationField.getHint()), Boolean.TRUE);
            return false;
        } else if (nearestLandmarkLayout.getVisibility() == View.VISIBLE && TextUtils.isEmpty(nearestLandmarkField.getText().toString().trim())) {
            activity.collapseExpandDetails(scrollView, commissionerateLayout, commissionerateArrow, Boolean.TRUE, nearestLandmarkField, activity.getString(R.string.p_e, nearestLandmarkField.getHint()), Boolean.FALSE);
            return false;
        }
        return true;
    }

    /**
     * Shows the police station selection or the nearest landmark field depending on the jurisdiction choice.
     *
     * @param radioGroup The radio group for selecting the jurisdiction.
     * @param checkedId  The checked radio buttons id.
     */
    private void onJurisdictionChanged(RadioGroup radioGroup, @IdRes int checkedId) {

        if (checkedId == R.id.yesRadioButton) {

            policeStationField.setVisibility(View.VISIBLE);
            nearestLandmarkLayout.setVisibility(View.GONE);
            nearestLandmarkField.setText("");

            // Stations can only be fetched once a commissionerate is chosen, because
            // fetchPoliceStations indexes commissionerateItems by the spinner position.
            if (!TextUtils.isEmpty(commissionerateField.getText().toString().trim())) {
                fetchPoliceStations();
            }
        } else {
            policeStationField.setVisibility(View.GONE);
            policeStationField.setText("");
            nearestLandmarkLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets the on editor action listener and validates the details.
     *
     * @param editText The edittext reference.
     */
    private void setOnEditorActionListner(EditText editText) {
        // The lambda captures editText so onEditorAction can tell which field raised the action.
        editText.setOnEditorActionListener((v, actionId, event) -> onEditorAction(editText, v, actionId, event));
    }

    /**
     * Handles the done action by triggering the matching continue button.
     *
     * @param editText The edittext reference.
     * @param v        The text view reference.
     * @param actionId The action id.
     * @param event    The event information.
     * @return always true.
     */
    private boolean onEditorAction(EditText editText, TextView v, int actionId, KeyEvent event) {

        Button button;
        if (actionId == EditorInfo.IME_ACTION_DONE) {

            if (editText.getId() == R.id.vehicleChassisNoET) {
                button = applicantContinueButton;
            } else if (editText.getId() == R.id.pincodeET) {
                button = addressContinueButton;
            } else {
                return true;
            }
            button.callOnClick();
        }
        return true;
    }

    /**
     * Shows the payment details.
     */
    private void showPaymentDetails() {
        try {
            String key, value;
            View childView;
            TextView labelTV, labelValueTV;

            clearPaymentDetails();
            loadPaymentLabels();

            LayoutInflater layoutInflater = LayoutInflater.from(activity);
            for (Map.Entry<String, String> entry : paymentLabels.entrySet()) {

                key = entry.getKey();
                childView = layoutInflater.inflate(R.layout.item_key_value, null, false);
                labelTV = childView.findViewById(R.id.label);
                labelValueTV = childView.findViewById(R.id.labelvalue);

                labelTV.setText(paymentLabels.get(key));

                value = paymentValues.get(key);
                // A row is added only when its value is present, isn't the text "null" and parses
                // to a number above zero. For example, "0" is skipped and "150" shows as the rupee
                // symbol followed by 150. A value that doesn't parse ends the loop through the
                // catch, so later rows are not added.
                if (value != null && !TextUtils.isEmpty(value) && !value.equals("null") && Float.parseFloat(value) > 0) {

                    labelValueTV.setText(String.format(Locale.US, "%s %s", activity.getString(R.string.rupee_symbol), value));
                    // A key containing the label_total text, compared lower-case, gets both its
                    // label and amount wrapped in bold primary-colour font tags.
                    if (key.toLowerCase().contains(activity.getString(R.string.label_total).toLowerCase())) {

                        labelTV.setText(HtmlCompat.fromHtml("<font color=" + ContextCompat.getColor(activity, R.color.colorPrimary) + "><b>" + paymentLabels.get(key), HtmlCompat.FROM_HTML_MODE_LEGACY));
                        labelValueTV.setText(HtmlCompat.fromHtml("<font color=" + ContextCompat.getColor(activity, R.color.colorPrimary) + "><b>" + String.format(Locale.US, "%s %s", activity.getString(R.string.rupee_symbol), value), HtmlCompat.FROM_HTML_MODE_LEGACY));
                    }

                    paymentLayout.addView(childView);
                }
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * Clears the payment details reference.
     */
    private void clearPaymentDetails() {

        paymentLayout.removeAllViews();
        paymentLabels.clear();
        paymentValues.clear();
    }

    /**
     * Loads the payment labels.
     */
    private void loadPaymentLabels() {

        try {
            paymentLabels.put("servicefee", activity.getString(R.string.prompt_service_charge));
            paymentLabels.put("servicefeecsc", activity.getString(R.string.prompt_user_charge));
            paymentLabels.put("totalamount", activity.getString(R.string.dl_total_amount));

            paymentValues.put("servicefee", paymentDetails.optString("servicefee"));
            paymentValues.put("servicefeecsc", paymentDetails.optString("servicefeecsc"));
            paymentValues.put("totalamount", paymentDetails.optString("totalamount"));

        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * Shows the confirmation dialog.
     */
    public void showConfirmationDialog() {

        confirmDialog = new ConfirmDetailsDialog();
        confirmDialog.setParent(this);
        confirmDialog.show(activity.getSupportFragmentManager(), "confirmDialog");
    }

    /**
     * Submits the application form.
     */
    private void submitApplication() {

        JSONObject jsonObject = new JSONObject();
        try {

            jsonObject.put("tid", "" + System.currentTimeMillis());
            jsonObject.put("mobileNo", dao.getString("userMobileNumber", ""));
            jsonObject.put("channel", "ANDROID");
            // The email sent is the one stored in APIDao, not the email field's text.
            jsonObject.put("email", dao.getString("email", ""));

            jsonObject.put("firstname", firstNameField.getText().toString().trim());
            jsonObject.put("surname", surnameField.getText().toString().trim());
            // Any gender choice other than the male button, including no choice, is sent as
            // "Female".
            jsonObject.put("gender", genderGroup.getCheckedRadioButtonId() == R.id.maleRadioButton ? "Male" : "Female");
            jsonObject.put("applicantage", ageField.getText().toString().trim());
            jsonObject.put("occupation", occupationField.getText().toString().trim());
            jsonObject.put("relationtype", relationTypeField.getText().toString().trim());
            jsonObject.put("relativefirstname", relativeFirstNameField.getText().toString().trim());
            jsonObject.put("relativelastname", relativeLastNameField.getText().toString().trim());

            jsonObject.put("addressline1", doorNoField.getText().toString().trim());
            jsonObject.put("addressline2", localityField.getText().toString().trim());
            jsonObject.put("statename", stateField.getText().toString().trim());
            jsonObject.put("districtname", districtField.getText().toString().trim());
            jsonObject.put("cityname", cityField.getText().toString().trim());
            jsonObject.put("pincode", pinCodeField.getText().toString().trim());

            // Same position - 1 indexing as in fetchPoliceStations. For example, commissionerate
            // position 1 sends element 0's "discommid".
            JSONObject item = (JSONObject) commissionerateItems.get(commissionerateSpinner.getSelectedItemPosition() - 1);
            jsonObject.put("districtcommisonerateid", Utils.getString(item, "discommid"));

            jsonObject.put("certficateremarks", remarksField.getText().toString().trim());

            // With a yes jurisdiction, the station id is sent and the landmark is empty. Otherwise
            // the station id is empty and the landmark text is sent. This mirrors what
            // onJurisdictionChanged shows.
            if (jurisdictionGroup.getCheckedRadioButtonId() == R.id.yesRadioButton) {

                jsonObject.put("psapprovingauthoritykn", "true");
                item = (JSONObject) policeStationItems.get(policeStationSpinner.getSelectedItemPosition() - 1);
                jsonObject.put("certificatescpdpoid", Utils.getString(item, "policestationid"));
                jsonObject.put("nearlandmarkarea", "");
            } else {

                jsonObject.put("psapprovingauthoritykn", "false");
                jsonObject.put("certificatescpdpoid", "");
                jsonObject.put("nearlandmarkarea", nearestLandmarkField.getText().toString().trim());
            }

            // Uses the same service id "31" that getPaymentDetails sends as serviceid. The fee
            // fields are copied straight from the stored 514 reply.
            jsonObject.put("certificatesservicerequiredid", "31");
            jsonObject.put("certificatesservicefee", paymentDetails.optString("totalamount"));
            jsonObject.put("servicecharge", paymentDetails.optString("servicefee"));
            jsonObject.put("usercharges", paymentDetails.optString("servicefeecsc"));
            jsonObject.put("totalamount", paymentDetails.optString("totalamount"));

            JSONArray proofs = new JSONArray();
            // Adds one proof object per upload entry, in the map's insertion order. The attachment
            // id is the "id" of the proof type at the entry's selected position in its
            // sub-document list.
            for (String proofKey : GOTServicesApplication.uploadKeyLabels.keySet()) {

                JSONObject proofObject = new JSONObject();
                UploadFile uploadFile = GOTServicesApplication.uploadKeyLabels.get(proofKey);
                if (uploadFile != null) {

                    proofObject.put("attachementid", Utils.getString((JSONObject) uploadFile.getSubDocList().get(uploadFile.getItemSelectedPosition()), "id"));
                    proofObject.put("prooftype", uploadFile.getFileKey());
                    proofObject.put("frmattchmntname", uploadFile.getFileUploadTitleLabel());
                    proofObject.put("frmattchmntdata", uploadFile.getFileId());
                    proofObject.put("frmattchmntdetails", uploadFile.getFileUploadLabel());

                    proofs.put(proofObject);
                }
            }

            jsonObject.put("formattlist", proofs);
            jsonObject.put("vehicleno", vehicleNoField.getText().toString().trim());
            jsonObject.put("chassisno", chassisNoField.getText().toString().trim());

            //Move to payment mode options
            String amountToBePaid = paymentDetails.optString("totalamount");

            PaymentValues paymentValues = new PaymentValues();
            paymentValues.setAmountToBePaid(amountToBePaid);
            paymentValues.setBodyJson(jsonObject.toString());
            paymentValues.setServiceType("MESEVA");
            paymentValues.setServiceNameValue(serviceTitle);
            paymentValues.setDescValue("POLICE_NOC_RC");
            paymentValues.setActionId("192");
            activity.launchPaymentModeOptions(paymentValues);

        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * Fetches the district details.
     */
    private void getDistrictDetails() {

        String urlName = Utils.getPropertyValue(activity, "domain");
        HTTPPostTask task502 = new HTTPPostTask(activity, this);
        task502.setSignatureEnable(true);
        task502.setCacheParam("police_noc_districts_187_");

        Item reqHeaders = APIConstants.getReqHeaders(activity);
        reqHeaders.setAttribute("Service", "MESEVA");
        reqHeaders.setAttribute("Action", "187");
        reqHeaders.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        task502.setHeaders(reqHeaders);
        TraceUtils.logE("Police NOC", "Request Headers: " + reqHeaders);

        task502.setContentType("application/json");

        JSONObject object = new JSONObject();

        try {

            object.put("tid", "" + System.currentTimeMillis());
            object.put("mobileNo", dao.getString("userMobileNumber", ""));
            object.put("channel", "ANDROID");

        } catch (JSONException e) {
            TraceUtils.logException(e);
        }

        String jsonReq = object.toString();
        task502.userRequest(activity.getString(R.string.please_wait), 502, urlName, jsonReq);
    }

    /**
     * Fetches the payment details.
     */
    private void getPaymentDetails() {

        String urlName = Utils.getPropertyValue(activity, "domain");
        HTTPPostTask task514 = new HTTPPostTask(activity, this);
        task514.setSignatureEnable(true);

        Item reqHeaders = APIConstants.getReqHeaders(activity);
        reqHeaders.setAttribute("Service", serviceCode);
        reqHeaders.setAttribute("Action", "191");
        reqHeaders.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        task514.setHeaders(reqHeaders);
        TraceUtils.logE("MeeSevaResidenceCertificate", "Request Headers: " + reqHeaders);

        task514.setContentType("application/json");

        JSONObject object = new JSONObject();

        try {

            object.put("tid", "" + System.currentTimeMillis());
            object.put("mobileNo", dao.getString("userMobileNumber", ""));
            object.put("channel", "ANDROID");
            object.put("serviceid", "31");

        } catch (JSONException e) {
            TraceUtils.logException(e);
        }

        String jsonReq = object.toString();
        task514.userRequest(activity.getString(R.string.please_wait), 514, urlName, jsonReq);
    }

    @Override
    public void onClick(View v) {

        try {

            activity.hideOnlySoftKeyboard();
            int id = v.getId();

            // Button click events.
            if (id == R.id.applicantTxtRL) {
                activity.collapseExpandDetails(scrollView, applicantLayout, applicantArrow, Boolean.FALSE, null, "", Boolean.FALSE);
            } else if (id == R.id.applicantAddressDetailsTxtRL) {
                activity.collapseExpandDetails(scrollView, addressLayout, addressArrow, Boolean.FALSE, null, "", Boolean.FALSE);
            } else if (id == R.id.districtCommissionerateTxtRL) {
                activity.collapseExpandDetails(scrollView, commissionerateLayout, commissionerateArrow, Boolean.FALSE, null, "", Boolean.FALSE);
            } else if (id == R.id.uploadProofsTxtRL) {
                activity.collapseExpandDetails(scrollView, proofsLayout, proofsArrow, Boolean.FALSE, null, "", Boolean.FALSE);
            } else if (id == R.id.paymentDetailsTxtRL) {
                activity.collapseExpandDetails(scrollView, paymentInnerLayout, paymentArrow, Boolean.FALSE, null, "", Boolean.FALSE);
            } else if (id == R.id.verifyTV) {
                activity.closeDialog(confirmDialog);
                activity.clearOneFragmentBackStack();
            } else if (id == R.id.applicantDetailsContinueButton) {

                if (!validateApplicantDetails()) {
                    return;
                }

                applicantContinueButton.setVisibility(View.GONE);
                applicantHeaderLayout.callOnClick();
                addressView.setVisibility(View.VISIBLE);
            } else if (id == R.id.applicantAddressDetailsContinueButton) {

                if (!validateAddressDetails()) {
                    return;
                }

                addressContinueButton.setVisibility(View.GONE);
                addressHeaderLayout.callOnClick();
                commissionerateView.setVisibility(View.VISIBLE);
            } else if (id == R.id.commissionerateDetailsContinueButton) {

                // The proofs section is not revealed here. It appears only when the fourth
                // proof-list reply (1004) succeeds, so a failed link leaves the form at this step.
                if (validateCommissionerateDetails()) {
                    fetchProofList("POAD", 1001);
                }
            } else if (id == R.id.uploadDocContinueButton) {

                // A valid upload step reveals the payment section and requests fees. The rows
                // appear only once the 514 reply arrives.
                if (isValidUploads()) {
                    proceedButton.setVisibility(View.GONE);
                    proofsHeaderLayout.callOnClick();
                    paymentView.setVisibility(View.VISIBLE);
                    getPaymentDetails();
                }
            } else if (id == R.id.proceedToPayButton) {

                // Moves focus to the payment title before validation. Then every section is
                // checked again in form order, with short-circuit evaluation stopping at the first
                // invalid one.
                paymentView.findViewById(R.id.titleTV).setFocusable(true);
                paymentView.findViewById(R.id.titleTV).setFocusableInTouchMode(true);
                paymentView.findViewById(R.id.titleTV).requestFocus();

                if (validateApplicantDetails() && validateAddressDetails() && validateCommissionerateDetails() && isValidUploads()) {
                    showConfirmationDialog();
                }
            } else if (id == R.id.relationshipTypeET) {

                // The spinner's first item, the prompt text, becomes the search title. With no
                // first item the tap does nothing.
                Object firstItem = relationTypeSpinner.getItemAtPosition(0);
                if (firstItem == null) {
                    return;
                }
                activity.launchSearch(firstItem.toString(), buildRelationshipArray(), spinnerCallback, relationTypeSpinner);
            } else if (id == R.id.districtNameET) {

                Object firstItem = districtSpinner.getItemAtPosition(0);
                if (firstItem == null) {
                    return;
                }
                activity.launchSearch(firstItem.toString(), districtItems, spinnerCallback, districtSpinner);
            } else if (id == R.id.districtCommissionerateET) {

                Object firstItem = commissionerateSpinner.getItemAtPosition(0);
                if (firstItem == null) {
                    return;
                }
                // The commissionerate and police station searches also pass the JSON key used for
                // their labels, matching the keys onFinish used to fill those spinners.
                activity.launchSearch(firstItem.toString(), commissionerateItems, spinnerCallback, commissionerateSpinner, "distcommname");
            } else if (id == R.id.policeStationET) {

                Object firstItem = policeStationSpinner.getItemAtPosition(0);
                if (firstItem == null) {
                    return;
                }
                activity.launchSearch(firstItem.toString(), policeStationItems, spinnerCallback, policeStationSpinner, "policestationname");
            } else if (id == R.id.continueSubmitTV) {
                activity.closeDialog(confirmDialog);
                submitApplication();
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    @Override
    public boolean back() {

        if (isDirty()) {
            return displayGoBackConfirmation();
        }
        return false;
    }

    /**
     * Collects only the name, mobile, email, gender, age and occupation views, and reduces them to
     * one string through getCurrentText.
     */
    public String getViewsDataForPrimary() {

        ArrayList<View> viewList = new ArrayList<>();

        // Applicant name related details.
        viewList.add(firstNameField);
        viewList.add(surnameField);
        viewList.add(mobileField);
        viewList.add(emailField);
        viewList.add(genderGroup);
        viewList.add(ageField);
        viewList.add(occupationField);

        return getCurrentText(viewList);
    }

    public boolean isDirty() {

        try {
            String modifiedData = getViewsDataForPrimary();
            TraceUtils.logE("BACK ALERT", "BACK ALERT modifiedData: " + modifiedData);
            // The form counts as dirty when the collected text is not empty or the inherited
            // isDirty flag is set. Any exception counts as not dirty.
            return !"".equalsIgnoreCase(modifiedData) || isDirty;
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
        return false;
    }
}

/*
 * Collects an applicant's details, postal address and packet count for one of three Shivaratri
 * prasadam sub-services, asks the server for the charges and hands a payment payload to the
 * hosting activity. The form opens in stages. Each continue button validates its section, locks
 * that section's fields and reveals the next. A valid packet count sends a charges request with id
 * 100, and a successful reply fills chargesJson and reveals the payment section. Pressing pay
 * re-validates everything, checks the terms box, and either fetches an application number or opens
 * a confirmation dialog whose continue leads to proceedToPayment. Server replies come back through
 * onFinish and onError, keyed by request id. The static subServiceName, read from the arguments in
 * onCreateView, picks the Action headers, description, note text and payment action id.
 */
package com.galbevel.gotservices.fragment.endowment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.galbevel.gotservices.GOTServicesApplication;
import com.galbevel.gotservices.R;
import com.galbevel.gotservices.TAppFolio;
import com.galbevel.gotservices.adapter.CustomSpinnerAdapter;
import com.galbevel.gotservices.callbacks.SpinnerCallback;
import com.galbevel.gotservices.common.AppAnalytic;
import com.galbevel.gotservices.common.Item;
import com.galbevel.gotservices.constants.APIConstants;
import com.galbevel.gotservices.controls.ExpandableTextViewNew;
import com.galbevel.gotservices.customview.CustomTextView;
import com.galbevel.gotservices.dao.APIDao;
import com.galbevel.gotservices.dao.ServicesDao;
import com.galbevel.gotservices.dialogfragments.ConfirmDetailsDialog;
import com.galbevel.gotservices.dialogfragments.MessageDialog;
import com.galbevel.gotservices.dto.PaymentValues;
import com.galbevel.gotservices.fragment.Parent;
import com.galbevel.gotservices.fragment.meeseva.MeeSevaPreRequisites;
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
 * Acts as the click listener for its own buttons and as the SpinnerCallback that receives picks
 * from the host's search screen, which arrive in selectedPosition. It also receives server replies
 * through the onFinish and onError overrides.
 */
public class ShivaratriPrasadam extends Parent implements AdapterView.OnItemSelectedListener, SpinnerCallback {
    private static final String TAG = ShivaratriPrasadam.class.getName();
    /**
     * Set to this in onCreateView and passed to every launchSearch call, so that a pick made in
     * the search screen returns to selectedPosition with the spinner it belongs to.
     */
    private SpinnerCallback spinnerCallback;
    /**
     * The hosting activity, cast in onAttach. It is used for strings, toasts, dialogs and all
     * network calls, and stays null until onAttach runs.
     */
    private TAppFolio appFolio;
    private Parent.OnFragmentInteractionListener fragmentInteractionListener;
    private APIDao apiDao;
    /**
     * Static, so one value is shared by every instance of this fragment, and the instance whose
     * onCreateView ran last decides it. While it holds its initial empty value, none of the
     * sub-service branches match.
     */
    private static String subServiceName = "";
    /**
     * Cached after the first inflate, so a later onCreateView returns the same view tree with
     * whatever the user already typed, instead of inflating a new one.
     */
    private View rootView;
    /**
     * Null until a charges reply with resCode "000" arrives, and reset to null on each accepted
     * packet-count edit. displayCharges and proceedToPayment both read it; when it is null, each
     * throws and logs the error inside its own try block.
     */
    private JSONObject chargesJson;
    private EditText applicationNumberET, applicantNameET, mobileNumberET, emailET, doorNoET, localityET, pincodeET, noOfPacketsET;
    private Spinner districtSpinner, mandalSpinner, villageSpinner;
    private CustomTextView noteTextView;
    private RadioGroup genderRadioGroup;
    private EditText districtNameET, mandalNameET, landmarkET, villageNameET, stateNameET;
    private ConfirmDetailsDialog confirmDetailsDialog;
    private View paymentDetailsView, packetsView, applicantAddressDetailsView;
    private TextView packetChargeTV, courierChargeTV, userChargeTV, totalChargeTV;
    private CheckBox termsCheckBox;
    private String serviceTitle, deptTitle;
    private int serviceId;
    private LinearLayout courierChargesLayout;
    /**
     * The district, mandal and village arrays come from the server replies 502, 503 and 505. Each
     * list is shown in its spinner behind a prompt at position 0, so spinner position p maps to
     * array index p - 1.
     */
    private JSONArray villages;
    private JSONArray districts;
    private JSONArray mandals;
    private Button applicantDetailsContinueButton, addressDetailsContinueButton, packetDetailsContinueButton;
    /**
     * Reads the clicked view's tag as the resource id of a spinner in rootView. It then opens the
     * host's search screen, titled with that spinner's first item and listing all of the adapter's
     * items. A missing or non-Integer tag throws on the cast, and the error is only logged.
     */
    public View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                int tagValue = (int)v.getTag();
                Spinner spinner = rootView.findViewById(tagValue);
                if (spinner != null) {
                    Object firstItem = spinner.getItemAtPosition(0);
                    if (firstItem != null) {
                        CustomSpinnerAdapter adapterObj = (CustomSpinnerAdapter)spinner.getAdapter();
                        List<String> items = adapterObj.getItems();
                        appFolio.launchSearch(firstItem.toString(), Utils.getJsonArrayFromStringArrayList(items), spinnerCallback, spinner);
                    }
                }
            } catch (Exception e) {
                TraceUtils.logException(e);
            }
        }
    };


    /**
     * Locks the address fields once validateAddress passes, so the values later placed in the
     * payment body are the ones that were checked.
     */
    private void disableAddressFields() {
        doorNoET.setEnabled(false);
        localityET.setEnabled(false);
        districtNameET.setEnabled(false);
        mandalNameET.setEnabled(false);
        villageNameET.setEnabled(false);
        stateNameET.setEnabled(false);
        pincodeET.setEnabled(false);
    }

    /**
     * Disables each gender radio button one by one, because setEnabled on a ViewGroup does not
     * pass down to its children.
     */
    private void disableApplicantFields() {
        applicantNameET.setEnabled(false);
        mobileNumberET.setEnabled(false);
        emailET.setEnabled(false);
        for (int i = 0; i < genderRadioGroup.getChildCount(); i++) {
            genderRadioGroup.getChildAt(i).setEnabled(false);
        }

    }





    /**
     * Sends a signed JSON POST asking for charges, with request id 100, so the reply reaches the
     * case 100 branch of onFinish or reaches onError. For example, packets "3" gives a body of tid
     * (current millis), the stored mobile number, channel ANDROID and packets "3". If building the
     * JSON throws, the error is logged and the request still goes out with whatever fields were
     * set.
     */
    private void requestPrasadamCharges(String packets) {
        String url = Utils.getPropertyValue(appFolio, "domain");
        final HTTPPostTask httpPostTask = new HTTPPostTask(appFolio, this);
        httpPostTask.setSignatureEnable(true);
        Item item = APIConstants.getReqHeaders(appFolio);
        item.setAttribute("Service", "meseva");
        // Each known sub-service name has its own Action header value. A name that matches none of
        // the three leaves Action unset.
        if (subServiceName.equalsIgnoreCase("SRR_SHIVARATRI_PRASADAM")) {
            item.setAttribute("Action", "282");
        } else if (subServiceName.equalsIgnoreCase("SRS_KEESARA_SHIVARATRI_PRASADAM")) {
            item.setAttribute("Action", "280");
        } else if (subServiceName.equalsIgnoreCase("SKT_SHIVARATRI_PRASADAM")) {
            item.setAttribute("Action", "284");
        }

        item.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        httpPostTask.setHeaders(item);
        TraceUtils.logE("MeeSevaResidenceCertificate", "Request Headers: " + item);
        httpPostTask.setContentType("application/json");
        JSONObject json = new JSONObject();
        try {
            json.put("tid", "" + System.currentTimeMillis());
            json.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            json.put("channel", "ANDROID");
            json.put("packets", packets);
        } catch (JSONException ex) {
            TraceUtils.logException(ex);
        }
        String data = json.toString();
        // The 100 here is the request id that onFinish switches on to find the charges reply.
        httpPostTask.userRequest(appFolio.getString(R.string.please_wait), 100, url, data);
    }

    /**
     * Shows a toast and returns false when the terms box is unchecked. It is checked only after
     * all three sections have validated.
     */
    private boolean isTermsAccepted() {
            if (!termsCheckBox.isChecked()) {
                appFolio.showToast(appFolio, R.string.please_agree_terms_n_conditions);
                return false;
            }
        return true;
    }

    /**
     * Checks the address fields in a fixed order and stops at the first failure. That field gets
     * an error and takes focus, so only one address error shows at a time. Landmark and mandal
     * name are not checked here.
     */
    private boolean validateAddress() {
        View focusView = null;
        String errorMsg;
        if (TextUtils.isEmpty(doorNoET.getText().toString().trim())) {
            errorMsg = this.appFolio.getString(R.string.p_e, doorNoET.getHint());
            doorNoET.setError(errorMsg);
            focusView = this.doorNoET;

        } else if (!Utils.isHavingAtleaseOneDigit(doorNoET.getText().toString().trim())) {
            errorMsg = this.appFolio.getString(R.string.house_number_shld_have_atlst_1_number);
            doorNoET.setError(errorMsg);
            focusView = doorNoET;

        } else if (TextUtils.isEmpty(localityET.getText().toString().trim())) {
            errorMsg = appFolio.getString(R.string.p_e, localityET.getHint());
            localityET.setError(errorMsg);
            focusView = this.localityET;

        } else if (!Utils.isHavingAtleaseOneChar(localityET.getText().toString().trim())) {
            errorMsg = appFolio.getString(R.string.locality_street_name_should_have_atlease_one_character);
            localityET.setError(errorMsg);
            focusView = localityET;

        } else if (TextUtils.isEmpty(villageNameET.getText().toString().trim())) {
            errorMsg = appFolio.getString(R.string.p_e_, villageNameET.getHint());
            villageNameET.setError(errorMsg);
            focusView = this.villageNameET;

        } else if (TextUtils.isEmpty(districtNameET.getText().toString().trim())) {
            errorMsg = appFolio.getString(R.string.p_e_, districtNameET.getHint());
            districtNameET.setError(errorMsg);
            focusView = this.districtNameET;

        } else if (TextUtils.isEmpty(stateNameET.getText().toString().trim())) {
            errorMsg = appFolio.getString(R.string.p_e_, stateNameET.getHint());
            stateNameET.setError(errorMsg);
            focusView = this.stateNameET;

        } else if (TextUtils.isEmpty(pincodeET.getText().toString().trim())) {
            errorMsg = appFolio.getString(R.string.p_e_pin_code);
            pincodeET.setError(errorMsg);
            focusView = this.pincodeET;

        } else if (!Utils.isPINValidIndia(pincodeET.getText().toString().trim())) {
            errorMsg = appFolio.getString(R.string.p_e_valid_pin_code_india);
            pincodeET.setError(errorMsg);
            focusView = this.pincodeET;
        } else {
            return true;
        }

        // focusView is non-null here, because every branch that does not return true assigns it.
        focusView.requestFocus();
        return false;
    }


    /**
     * Same first-failure pattern as validateAddress, applied to name, mobile number and email.
     * Mobile and email are each checked for presence before format. Gender is not validated.
     */
    private boolean validateApplicant() {
        View focusView = null;
        String errorMsg;
        if (TextUtils.isEmpty(applicantNameET.getText().toString().trim())) {
            errorMsg = appFolio.getString(R.string.p_e_name);
            applicantNameET.setError(errorMsg);
            focusView = this.applicantNameET;

        } else if (TextUtils.isEmpty(mobileNumberET.getText().toString().trim())) {
            errorMsg = appFolio.getString(R.string.prompt_mobile) + " " + appFolio.getString(R.string.required_str);
            mobileNumberET.setError(errorMsg);
            focusView = this.mobileNumberET;

        } else if (!Utils.isMobileNumberValid(mobileNumberET.getText().toString().trim())) {
            errorMsg = appFolio.getString(R.string.prompt_mobile) + " " + appFolio.getString(R.string.invalid_str);
            mobileNumberET.setError(errorMsg);
            focusView = this.mobileNumberET;

        } else if (TextUtils.isEmpty(emailET.getText().toString().trim())) {
            errorMsg = appFolio.getString(R.string.prompt_email) + " " + appFolio.getString(R.string.required_str);
            emailET.setError(errorMsg);
            focusView = this.emailET;

        } else if (!Utils.isEmailAddressValid(emailET.getText().toString().trim())) {
            errorMsg = appFolio.getString(R.string.error_invalid_email);
            emailET.setError(errorMsg);
            focusView = this.emailET;
        } else {
            return true;
        }

        focusView.requestFocus();
        return false;
    }

    /**
     * Accepts a count from 1 to 6 inclusive, so "0" and "7" set an error while "6" returns TRUE.
     * Non-numeric text makes Integer.parseInt throw NumberFormatException, which reaches the
     * caller's catch in onClick and is logged.
     */
    private Boolean validatePackets() {
        View focusView = null;
        String errorMsg;
        if (TextUtils.isEmpty(noOfPacketsET.getText().toString().trim())) {
            errorMsg = this.appFolio.getString(R.string.p_e, noOfPacketsET.getHint());
            noOfPacketsET.setError(errorMsg);
            focusView = this.noOfPacketsET;
        } else if (Integer.parseInt(noOfPacketsET.getText().toString().trim()) <= 0) {
            errorMsg = appFolio.getString(R.string.p_e_v_no_of_packets);
            noOfPacketsET.setError(errorMsg);
            focusView = this.noOfPacketsET;
        } else if (Integer.parseInt(noOfPacketsET.getText().toString().trim()) > 6) {
            errorMsg = appFolio.getString(R.string.max_5_packets);
            noOfPacketsET.setError(errorMsg);
            focusView = this.noOfPacketsET;
        } else {
            return Boolean.TRUE;
        }

        focusView.requestFocus();
        return Boolean.FALSE;
    }


    /**
     * Expands the section when it is not visible and collapses it when it is. The prerequisites
     * label uses this as its tap handler.
     */
    private static void toggleSection(View layout, View pressedTv) {
        if (layout.getVisibility() == View.VISIBLE) {
            Utils.collapse(layout);
        } else {
            Utils.expand(layout);
        }
    }


    /**
     * Formats each server charge to two decimals in the US locale, adds up the rounded strings,
     * and shows all four values with the rupee symbol. For example, 300, 20 and 45.5 show as
     * 300.00, 20.00 and 45.50 with a total of 365.50. A missing key gives NaN from optDouble,
     * which then shows as NaN and makes the total NaN too.
     */
    @SuppressLint("SetTextI18n")
    private void displayCharges() {
        try {
            String packetAmount = String.format(Locale.US, "%.2f", chargesJson.optDouble("packetAmount"));
            String userCharges = String.format(Locale.US, "%.2f", chargesJson.optDouble("userCharges"));
            String courierCharges = String.format(Locale.US, "%.2f",  chargesJson.optDouble("courierCharges"));

            // This shown total is worked out on the device from the three parts. The amount
            // actually charged in proceedToPayment comes from the server's totalAmount field
            // instead.
            double totCharges = Double.parseDouble(userCharges) + Double.parseDouble(packetAmount) + Double.parseDouble(courierCharges);
            packetChargeTV.setText(String.format("%s %s", appFolio.getResources().getString(R.string.rupee_symbol), packetAmount));
            courierChargeTV.setText(String.format("%s %s", appFolio.getResources().getString(R.string.rupee_symbol), courierCharges));
            userChargeTV.setText(String.format("%s %s", appFolio.getResources().getString(R.string.rupee_symbol), userCharges));
            String totalCharges = String.format(Locale.US, "%.2f", totCharges);
            totalChargeTV.setText( String.format("%s %s", appFolio.getResources().getString(R.string.rupee_symbol), totalCharges));
        } catch (Exception ex) {
            TraceUtils.logException(ex);
        }
    }


    /**
     * Fills the read-only application number from a successful 501 reply. The pay button checks
     * this field to decide whether to fetch a number or show the confirmation dialog.
     */
    private void setApplicationNumber(String resultData) {
        applicationNumberET.setText(resultData);
    }



    /**
     * Builds the payment body from the locked form fields and the charge strings in chargesJson.
     * It wraps that body in PaymentValues with the sub-service's action id and hands it to the
     * host's payment-mode screen. If chargesJson is null, the first charge lookup throws, the
     * error is logged, and no payment screen opens.
     */
    private void proceedToPayment() {
        JSONObject bodyJson = new JSONObject();
        try {
            bodyJson.put("tid", "" + System.currentTimeMillis());
            bodyJson.put("mobileNo", apiDao.getString("userMobileNumber",""));
            bodyJson.put("email", apiDao.getString("email",""));
            bodyJson.put("channel", "ANDROID");
            if (subServiceName.equalsIgnoreCase("SRR_SHIVARATRI_PRASADAM")) {
                bodyJson.put("subservice", "SRR_SHIVARATRI_PRASADAM");
            } else if (subServiceName.equalsIgnoreCase("SRS_KEESARA_SHIVARATRI_PRASADAM")) {
                bodyJson.put("subservice", "SRS_KEESARA_SHIVARATRI_PRASADAM");
            } else if (subServiceName.equalsIgnoreCase("SKT_SHIVARATRI_PRASADAM")) {
                bodyJson.put("subservice", "SKT_SHIVARATRI_PRASADAM");
            }

            bodyJson.put("applicationno", applicationNumberET.getText().toString());
            bodyJson.put("inputmobileno", mobileNumberET.getText().toString().trim());
            bodyJson.put("inputemail", emailET.getText().toString().trim());
            // Gender is "M" only when the male button is checked. Any other state, including no
            // selection, sends "F".
            bodyJson.put("gender", genderRadioGroup.getCheckedRadioButtonId()== R.id.maleRadioButton?"M":"F");
            bodyJson.put("applicantname", applicantNameET.getText().toString().trim());
            bodyJson.put("doorno", doorNoET.getText().toString().trim());
            bodyJson.put("locality", localityET.getText().toString().trim());
            bodyJson.put("landmark", landmarkET.getText().toString().trim());
            bodyJson.put("district", districtNameET.getText().toString().trim());
            bodyJson.put("mandal", mandalNameET.getText().toString().trim());
            bodyJson.put("village", villageNameET.getText().toString().trim());
            bodyJson.put("state", stateNameET.getText().toString().trim());
            bodyJson.put("pincode", pincodeET.getText().toString().trim());
            bodyJson.put("noofpackets", noOfPacketsET.getText().toString().trim());
            bodyJson.put("packetcharges", chargesJson.optString("packetAmount"));
            bodyJson.put("usercharges", chargesJson.optString("userCharges"));
            bodyJson.put("couriercharges", chargesJson.optString("courierCharges"));
            bodyJson.put("totalamount", chargesJson.optString("totalAmount"));

            // The amount to be paid is the server's totalAmount string, taken as is, not the total
            // shown by displayCharges.
            String calculatedAmt = chargesJson.optString("totalAmount");

            PaymentValues paymentValues = new PaymentValues();
            paymentValues.setAmountToBePaid(calculatedAmt);
            paymentValues.setBodyJson(bodyJson.toString());
            paymentValues.setServiceType("meseva");
            paymentValues.setServiceNameValue(serviceTitle);

            // Same three-way choice as the Action header in requestPrasadamCharges, but with
            // separate payment action ids. An unmatched name leaves the action id and description
            // unset.
            if (subServiceName.equalsIgnoreCase("SRR_SHIVARATRI_PRASADAM")) {
                paymentValues.setActionId("283");
                paymentValues.setDescValue("SRR_SHIVARATRI_PRASADAM");
            } else if (subServiceName.equalsIgnoreCase("SRS_KEESARA_SHIVARATRI_PRASADAM")) {
                paymentValues.setActionId("281");
                paymentValues.setDescValue("SRS_KEESARA_SHIVARATRI_PRASADAM");
            } else if (subServiceName.equalsIgnoreCase("SKT_SHIVARATRI_PRASADAM")) {
                paymentValues.setActionId("285");
                paymentValues.setDescValue("SKT_SHIVARATRI_PRASADAM");
            }
            appFolio.launchPaymentModeOptions(paymentValues);

        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * When the form counts as dirty, returns whatever the go-back confirmation returns. Otherwise
     * it returns false, leaving the back press to the caller.
     */
    @Override
    public boolean back() {
        if (isDirty()) {
            return displayGoBackConfirmation();
        }
        return false;
    }

    /**
     * Fills the shared service header with the icon, title and description, and attaches the tap
     * toggle for the prerequisites section. When canShow is false, the prerequisites layout is
     * hidden and no prerequisites fragment is added. Any failure, such as a missing view id, is
     * logged and leaves the header partly filled.
     */
    public void createPrequisitesAndDescriptionLayout(View view, final Parent fragment, Integer serviceIntId, String serviceName, boolean canShow) {
        try {
            View serviceInfoView = view.findViewById(R.id.serviceInfoView);
            LinearLayout preRequisitesLayout = serviceInfoView.findViewById(R.id.prerequisitesLayout);
            ImageView serviceIcon = serviceInfoView.findViewById(R.id.serviceIcon);
            TextView titleLabel = serviceInfoView.findViewById(R.id.titleLabel);
            TextView prerequisitesTV = serviceInfoView.findViewById(R.id.prerequisitesTV);
            final View fragmentSubContainer = serviceInfoView.findViewById(R.id.fragmentSubContainer);
            serviceIcon.setImageResource(Utils.getDrwableBasedOnID(serviceIntId));
            if (!canShow) {
                preRequisitesLayout.setVisibility(View.GONE);
            } else {
                preRequisitesLayout.setVisibility(View.VISIBLE);
            }

            prerequisitesTV.setOnClickListener(v -> toggleSection(fragmentSubContainer, v));
            titleLabel.setText(serviceName);

            ExpandableTextViewNew expandableTextView = serviceInfoView.findViewById(R.id.descriptionTV);
            String message = "";
            expandableTextView.setVisibility(View.GONE);
            if (subServiceName.equalsIgnoreCase("SRR_SHIVARATRI_PRASADAM")) {
                message = appFolio.getString(R.string.shivaratri_seva_desc);
            } else if (subServiceName.equalsIgnoreCase("SRS_KEESARA_SHIVARATRI_PRASADAM")) {
                message = appFolio.getString(R.string.Ramalingeswara_shivaratri_seva_desc);
            } else if (subServiceName.equalsIgnoreCase("SKT_SHIVARATRI_PRASADAM")) {
                message = appFolio.getString(R.string.Kaleshwara_shivaratri_seva_desc);
            }
            // An unmatched sub-service yields an empty description, so three spaces are passed
            // instead and drawExpandableTextView never receives empty text.
            if(TextUtils.isEmpty(message)){
                message="   ";
            }
            Utils.drawExpandableTextView(appFolio, serviceIcon, expandableTextView, message);

            if (canShow) {
                // Uses the child fragment manager of the fragment passed in, so the prerequisites
                // fragment is nested inside it rather than in the activity.
                launchPrequisites(R.id.fragmentSubContainer, fragment.getChildFragmentManager(), serviceIntId);
            }

        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * Passes the four applicant views to the inherited getCurrentText, and isDirty uses the result
     * to decide whether to warn on back.
     */
    public String getViewsDataForPrimary() {
        ArrayList<View> listOfViews = new ArrayList<>();
        listOfViews.add(applicantNameET);
        listOfViews.add(genderRadioGroup);
        listOfViews.add(mobileNumberET);
        listOfViews.add(emailET);
        return getCurrentText(listOfViews);
    }

    /**
     * Dirty means getCurrentText returned non-empty text or the inherited isDirty flag is set. If
     * either check throws, the error is logged and the form counts as clean.
     */
    public boolean isDirty() {
        try {
            String modifiedData = getViewsDataForPrimary();
            TraceUtils.logE("BACK ALERT", "BACK ALERT modifiedData: " + modifiedData);

            if (!"".equalsIgnoreCase(modifiedData) || isDirty) {
                return true;
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }

        return false;
    }

    /**
     * Adds the prerequisites fragment for the given service into the container and puts it on the
     * back stack under "preRequisites".
     */
    public void launchPrequisites(int containerId, FragmentManager fragmentManager, Integer serviceIntId) {
        Fragment preRequisiteFragment = new MeeSevaPreRequisites();
        Bundle arguments = new Bundle();
        ServicesDao dao = ServicesDao.getInstance(appFolio);
        arguments.putSerializable("service", dao.getMeesevaServiceWithId(serviceIntId));
        preRequisiteFragment.setArguments(arguments);

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(containerId, preRequisiteFragment);
        transaction.addToBackStack("preRequisites");

        // Commits normally while the activity is visible. Otherwise it uses
        // commitAllowingStateLoss, which does not throw IllegalStateException when state has
        // already been saved.
        if(GOTServicesApplication.isInterestingActivityVisible()){
			transaction.commit();
		}else{
			transaction.commitAllowingStateLoss();
		}
    }

    /**
     * When fragment is completely created then notify listener
     * @param savedInstance savedInstance
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstance) {
        // onCreateView has already read deptTitle and serviceTitle from the arguments by now, so
        // the host gets real titles and the analytics screen name is set.
        super.onActivityCreated(savedInstance);
        fragmentInteractionListener.onFragmentInteraction(deptTitle,serviceTitle, false);
        AppAnalytic.getInstance(appFolio).analyticScreen(appFolio, serviceTitle);
    }

    @Override
    public void onAttach(@NotNull Context context) {
        super.onAttach(context);
        appFolio = (TAppFolio) context;
        fragmentInteractionListener = (Parent.OnFragmentInteractionListener) context;
    }

    /**
     * Dispatches every click this fragment handles by view id, after hiding the soft keyboard. Any
     * exception in a branch, such as a number that cannot be parsed, is logged and the click does
     * nothing further.
     */
    @Override
    public void onClick(View v) {
        try {
            appFolio.hideOnlySoftKeyboard();
            int iS = v.getId();
            if (iS == R.id.iAcceptAllTermsAndConditionsTV) {
                MessageDialog newFragment = MessageDialog.newInstance(this.appFolio.getString(R.string.terms_and_conditions), this.appFolio.getString(R.string.temple_service_terms_n_conditions1), this.appFolio.getString(R.string.temple_service_terms_n_conditions2));
                newFragment.show(this.appFolio.getSupportFragmentManager(), "msgDetailDialog");

            } else if (iS == R.id.applicantDetailsContinueButton) {
                // Only a valid applicant section is locked and its button hidden. The address
                // section appears only after this point.
                if (validateApplicant()) {
                    disableApplicantFields();
                    applicantDetailsContinueButton.setVisibility(View.GONE);
                    applicantAddressDetailsView.setVisibility(View.VISIBLE);
                }

            } else if (iS == R.id.applicantAddressDetailsContinueButton) {
                if (!validateAddress()) {
                    return;
                }
                disableAddressFields();
                addressDetailsContinueButton.setVisibility(View.GONE);
                packetsView.setVisibility(View.VISIBLE);

            } else if (iS == R.id.packetDetailsContineButton) {
                // Only sends the charges request here. The payment section appears later, when
                // onFinish gets a successful reply with id 100.
                if (validatePackets()) {
                    requestPrasadamCharges(noOfPacketsET.getText().toString().trim());
                }

            } else if (iS == R.id.continueSubmitTV) {
                // Closes the confirmation dialog stored by showConfirmationDialog before building
                // the payment request.
                appFolio.closeDialog(confirmDetailsDialog);
                proceedToPayment();

            } else if (iS == R.id.districtNameET) {
                Object firstItem = districtSpinner.getItemAtPosition(0);
                if (firstItem != null) {
                    appFolio.launchSearch(firstItem.toString(), districts, spinnerCallback, districtSpinner);
                }

            } else if (iS == R.id.mandalNameET) {
                Object firstItem = mandalSpinner.getItemAtPosition(0);
                if (firstItem != null) {
                    appFolio.launchSearch(firstItem.toString(), mandals, spinnerCallback, mandalSpinner);
                }



            } else if (iS == R.id.villageNameET) {
                Object firstItem = villageSpinner.getItemAtPosition(0);
                if (firstItem != null) {
                    appFolio.launchSearch(firstItem.toString(), villages, spinnerCallback, villageSpinner);
                }


            } else if (iS == R.id.proceedToPayButton) {
                // Because && short-circuits, validation stops at the first section that fails, so
                // only that section shows an error.
                if (validateApplicant() && validateAddress() && validatePackets()) {
                    if(isTermsAccepted()) {
                        // With no application number yet, this press only requests one. The
                        // confirmation dialog opens only on a later press made once
                        // applicationNumberET holds text.
                        if (TextUtils.isEmpty(applicationNumberET.getText().toString().trim())) {
                            appFolio.getApplicationNumberDetails(1, subServiceName, true, this);
                        } else {
                            showConfirmationDialog();
                        }
                    }
                }
            }
        }catch (Exception ex) {
            TraceUtils.logException(ex);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The locale is applied on every call, before the cached-view return, so a returning view
        // also picks up the current language setting.
        String[] langLocale = appFolio.getResources().getStringArray(R.array.lang_locale);
        Utils.setLocale(appFolio, langLocale[APIDao.getInstance(appFolio).getLocaleIndex()]);

        this.spinnerCallback = this;
        // Reusing rootView skips all the setup below, including the prefill from stored profile
        // values and the application-number request.
        if (this.rootView != null) {
            return this.rootView;
        }

        this.rootView = inflater.inflate(R.layout.fragment_shivaratri_prasadam, container, false);
        this.apiDao = APIDao.getInstance(appFolio);
        View applicantDetailsView = this.rootView.findViewById(R.id.applicantDetailsView);
        applicationNumberET = applicantDetailsView.findViewById(R.id.applicationNumberET);

        applicantNameET = applicantDetailsView.findViewById(R.id.applicantNameET);
        genderRadioGroup = applicantDetailsView.findViewById(R.id.radioGroupGender);
        mobileNumberET = applicantDetailsView.findViewById(R.id.mobileNumberET);
        emailET = applicantDetailsView.findViewById(R.id.emailET);
        applicantDetailsContinueButton = applicantDetailsView.findViewById(R.id.applicantDetailsContinueButton);
        applicantDetailsContinueButton.setOnClickListener(this);

        // Prefills the applicant fields from values stored in APIDao, each falling back to an
        // empty string.
        mobileNumberET.setText(apiDao.getString("userMobileNumber", ""));
        emailET.setText(apiDao.getString("email", ""));
        applicantNameET.setText(apiDao.getString("firstname", ""));

        this.applicantAddressDetailsView = this.rootView.findViewById(R.id.applicantAddressDetailsView);

        doorNoET = this.applicantAddressDetailsView.findViewById(R.id.doorNoET);
        localityET = this.applicantAddressDetailsView.findViewById(R.id.localityET);
        landmarkET = this.applicantAddressDetailsView.findViewById(R.id.landmarkET);
        pincodeET = this.applicantAddressDetailsView.findViewById(R.id.pincodeET);

        districtSpinner = this.applicantAddressDetailsView.findViewById(R.id.districtSpinner);
        mandalSpinner = this.applicantAddressDetailsView.findViewById(R.id.mandalSpinner);
        villageSpinner = this.applicantAddressDetailsView.findViewById(R.id.villageSpinner);

        districtNameET = this.applicantAddressDetailsView.findViewById(R.id.districtNameET);
        noteTextView = this.applicantAddressDetailsView.findViewById(R.id.note2_txt);
        mandalNameET = this.applicantAddressDetailsView.findViewById(R.id.mandalNameET);
        villageNameET = this.applicantAddressDetailsView.findViewById(R.id.villageNameET);

        stateNameET = this.applicantAddressDetailsView.findViewById(R.id.stateNameET);

        addressDetailsContinueButton = this.applicantAddressDetailsView.findViewById(R.id.applicantAddressDetailsContinueButton);
        addressDetailsContinueButton.setOnClickListener(this);

        this.packetsView = this.rootView.findViewById(R.id.packetsView);

        noOfPacketsET = this.packetsView.findViewById(R.id.noOfPacketsET);

        packetDetailsContinueButton = this.packetsView.findViewById(R.id.packetDetailsContineButton);
        packetDetailsContinueButton.setOnClickListener(this);

        // Watches the packet count and refreshes the charges whenever a valid count is typed.
        this.noOfPacketsET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text returns quietly. This also ends the second pass caused by the
                // setText("") below, which fires this watcher again with empty text.
                if (TextUtils.isEmpty(noOfPacketsET.getText().toString().trim())) {
                    return;
                }
                int nbrOfPackets = Integer.parseInt(noOfPacketsET.getText().toString().trim());
                // Only 1 to 5 is accepted while typing, so typing "6" or "0" clears the field and
                // shows a toast before any request is sent.
                if (nbrOfPackets <= 0 || nbrOfPackets >= 6) {
                    noOfPacketsET.setText("");
                    appFolio.showToast(appFolio,appFolio.getString(R.string.max_5_packets));
                    return;
                }

                // Every accepted edit clears the shown charges and posts a new charges request
                // with id 100; the payment section returns only when that reply succeeds.
                chargesJson = null;
                paymentDetailsView.setVisibility(View.GONE);
                packetDetailsContinueButton.setVisibility(View.VISIBLE);
                requestPrasadamCharges(noOfPacketsET.getText().toString().trim());

            }
        });

        //PaymentDetailsView
        this.paymentDetailsView = this.rootView.findViewById(R.id.paymentDetailsView);

        packetChargeTV = this.paymentDetailsView.findViewById(R.id.packetChargeTV);
        courierChargeTV = this.paymentDetailsView.findViewById(R.id.courierChargeTV);
        courierChargesLayout = this.paymentDetailsView.findViewById(R.id.courierChargesLayout);
        userChargeTV = this.paymentDetailsView.findViewById(R.id.userChargeTV);
        totalChargeTV = this.paymentDetailsView.findViewById(R.id.totalChargeTV);
        Button proceedToPayButton = this.paymentDetailsView.findViewById(R.id.proceedToPayButton);
        // These parts of the payment section are set visible here. The section itself is shown or
        // hidden by the charges flow.
        this.paymentDetailsView.findViewById(R.id.totalAmountToBePaidLayout).setVisibility(View.VISIBLE);
        proceedToPayButton.setOnClickListener(this);
        proceedToPayButton.setVisibility(View.VISIBLE);

        LinearLayout termsAndConditionsLayout = this.paymentDetailsView.findViewById(R.id.termsAndConditionsLayout);
        termsCheckBox = this.paymentDetailsView.findViewById(R.id.iAcceptAllTermsAndConditionsCheckBox);
        TextView iAcceptAllTermsAndConditionsTV = paymentDetailsView.findViewById(R.id.iAcceptAllTermsAndConditionsTV);
        iAcceptAllTermsAndConditionsTV.setOnClickListener(this);
        termsAndConditionsLayout.setVisibility(View.VISIBLE);

        courierChargesLayout.setVisibility(View.VISIBLE);

        // Each spinner starts with the prompt-only array from resources and is replaced when the
        // matching server list arrives.
        Utils.setSpinnerValues(appFolio, districtSpinner, getResources().getStringArray(R.array.array_select_distrcit));
        Utils.setSpinnerValues(appFolio, mandalSpinner, getResources().getStringArray(R.array.array_select_mandal));
        Utils.setSpinnerValues(appFolio, villageSpinner, getResources().getStringArray(R.array.array_select_village));


        // With no arguments, serviceId stays 0 and the titles stay null. subServiceName keeps the
        // value left by any earlier instance, since it is static.
        Bundle arguments = getArguments();
        if (arguments != null) {
            serviceId = arguments.getInt("serviceID", 0);
            subServiceName = arguments.getString("serviceName");
            serviceTitle = arguments.getString("serviceTitle");
            deptTitle = arguments.getString("deptTitle");
        }

        // Picks the important-note text for the sub-service. An unmatched name leaves the note as
        // the layout defines it.
        if (subServiceName.equalsIgnoreCase("SRR_SHIVARATRI_PRASADAM")) {
            noteTextView.setText(appFolio.getString(R.string.imp_note_2_RR_shivaratri_prasadam));
        } else if (subServiceName.equalsIgnoreCase("SRS_KEESARA_SHIVARATRI_PRASADAM")) {
            noteTextView.setText(appFolio.getString(R.string.imp_note_2_shivaratri_prasadam));
        } else if (subServiceName.equalsIgnoreCase("SKT_SHIVARATRI_PRASADAM")) {
            noteTextView.setText(appFolio.getString(R.string.imp_note_2_kaleshwara_shivaratri_prasadam));
        }
        createPrequisitesAndDescriptionLayout(this.rootView, this, serviceId, serviceTitle, true);

        // Requests the application number as soon as the view is first built, so the field can be
        // filled before the user presses pay.
        appFolio.getApplicationNumberDetailsBangaramSeva(1, subServiceName, true, this);

        return this.rootView;
    }


    /**
     * An error for request 501, the application-number reply, is shown through showResDescMsg.
     * Errors for any other id are shown as a toast.
     */
    @Override
    public void onError(String responseData, int requestId) {
        try {
            if (requestId == 501) {
                appFolio.showResDescMsg(responseData, true);
            } else {
                appFolio.showToast(appFolio, responseData);
            }
        } catch (Exception ex) {
            TraceUtils.logException(ex);
        }
    }


    /**
     * Parses each reply as JSON and treats resCode "000" as success. A null reply is ignored, and
     * parse errors are logged without any change to the screen.
     */
    @Override
    public void onFinish(Object responseData, int requestId) {
        try {
            switch (requestId) {
                // A successful charges reply stores chargesJson, swaps the packet continue button
                // for the payment section and fills in the amounts. A failed one closes any
                // message dialog with the shared tag before showing a new one, so two never stack.
                case 100: {
                    if (responseData == null) {
                        return;
                    }
                    TraceUtils.logE(TAG, "Medaram charges: " + responseData.toString());
                    JSONObject jsonObject = new JSONObject(responseData.toString());

                    if ("000".equalsIgnoreCase(jsonObject.optString("resCode"))) {
                        chargesJson = jsonObject;
                        packetDetailsContinueButton.setVisibility(View.GONE);
                        paymentDetailsView.setVisibility(View.VISIBLE);
                        displayCharges();
                    } else {
                        appFolio.removeMessageDialogFragByTag();
                        MessageDialog newFragment = MessageDialog.newInstance(this.appFolio.getString(R.string.message), "", this.appFolio.getResDescMsg(jsonObject, "resDesc"));
                        newFragment.show(this.appFolio.getSupportFragmentManager(), "msgDetailDialog");
                    }
                    break;
                }

                // On success, fills the application number. Otherwise it logs the blocked service
                // through Utils and shows the server's resDesc message.
                case 501: {
                    if (responseData != null) {
                        JSONObject jsonObject = new JSONObject(responseData.toString());

                        if ("000".equalsIgnoreCase(jsonObject.optString("resCode"))) {
                            setApplicationNumber(Utils.getString(jsonObject, "applicationNo"));
                        } else {
                            Utils.logServiceBlockToFirebase(appFolio, serviceTitle);

                            appFolio.showResDescMsg(jsonObject, "resDesc", true);
                        }
                    }
                    break;
                }

                // The district names are listed with the prompt inserted at index 0, which keeps
                // spinner position p matched to districts[p - 1] in selectedPosition.
                case 502:
                    if (responseData != null) {
                        TraceUtils.logE(TAG, "District list: " + responseData.toString());
                        JSONObject jsonObject = new JSONObject(responseData.toString());

                        if ("000".equalsIgnoreCase(jsonObject.optString("resCode"))){
                            districts = jsonObject.optJSONArray("districtdetails");

                            List<String> districtNames = Utils.getStringListFromJson(districts, "name");
                            districtNames.add(0, appFolio.getString(R.string.district_star));
                            Utils.setSpinnerValues(appFolio, districtSpinner, districtNames);

                        } else {
                            appFolio.removeMessageDialogFragByTag();
                            MessageDialog newFragment = MessageDialog.newInstance(this.appFolio.getString(R.string.message), "", this.appFolio.getResDescMsg(jsonObject, "resDesc"));
                            newFragment.show(this.appFolio.getSupportFragmentManager(), "msgDetailDialog");
                        }
                    }
                    break;

                // Replacing the mandal spinner's items also drops any earlier mandal choice.
                // mandals is reassigned, so later picks index into the new list.
                case 503:
                    if (responseData != null) {
                        TraceUtils.logE(TAG, "Mandal list: " + responseData.toString());
                        JSONObject jsonObject = new JSONObject(responseData.toString());

                        if ("000".equalsIgnoreCase(jsonObject.optString("resCode"))) {
                            mandals = jsonObject.optJSONArray("mandals");

                            List<String> mandalNames = Utils.getStringListFromJson(mandals, "name");
                            mandalNames.add(0, appFolio.getString(R.string.select_mandal));
							Utils.setSpinnerValues(appFolio, mandalSpinner, mandalNames);

                        } else {
                            appFolio.removeMessageDialogFragByTag();
                            MessageDialog newFragment = MessageDialog.newInstance(this.appFolio.getString(R.string.message), "", this.appFolio.getResDescMsg(jsonObject, "resDesc"));
                            newFragment.show(this.appFolio.getSupportFragmentManager(), "msgDetailDialog");
                        }
                    }
                    break;

                // Fills the village spinner the same way, with the prompt at index 0 ahead of the
                // names.
                case 505:
                    if (responseData != null) {
                        TraceUtils.logE(TAG, "Village list: " + responseData.toString());


                        JSONObject jsonObject = new JSONObject(responseData.toString());

                        if ("000".equalsIgnoreCase(jsonObject.optString("resCode"))) {
                            villages = jsonObject.optJSONArray("villages");

                            List<String> villageNames = Utils.getStringListFromJson(villages, "name");
                            villageNames.add(0, appFolio.getString(R.string.select_village));
                            Utils.setSpinnerValues(appFolio, villageSpinner, villageNames);

                        } else {
                            appFolio.removeMessageDialogFragByTag();
                            MessageDialog newFragment = MessageDialog.newInstance(this.appFolio.getString(R.string.message), "", this.appFolio.getResDescMsg(jsonObject, "resDesc"));
                            newFragment.show(this.appFolio.getSupportFragmentManager(), "msgDetailDialog");
                        }
                    }
                    break;
            }

        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * Announces the titles to the host again when the fragment becomes visible after being hidden,
     * since onActivityCreated does not run again.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            fragmentInteractionListener.onFragmentInteraction(deptTitle, serviceTitle, false);
        }
    }

    /**
     * Only logs the pick. Selections made through the search screen are handled in
     * selectedPosition instead.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        try {
            TraceUtils.logE(TAG, "Spinner position: " + position + ", id: " + id + ", TAG: " + parent.getTag());

        } catch (Exception ex) {
            TraceUtils.logException(ex);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }


    /**
     * Moves the spinner to the picked position and updates the dependent lists. A district pick
     * fills its name and asks for that district's mandals with id 503; position 0 resets both the
     * mandal and village spinners to their prompts. A mandal pick asks for villages with id 505,
     * and a village pick only fills its name.
     */
    @Override
    public void selectedPosition(Integer position, Spinner mSpinner) {
        TraceUtils.logE("Selected spinner position: ", "Selected spinner position: " + position);
        if (mSpinner != null) {
            mSpinner.setSelection(position);
            try {
                if (mSpinner.getId() == R.id.districtSpinner) {
                    if (position > 0) {
                        // Position minus one skips the prompt, so position 3 reads districts index
                        // 2.
                        JSONObject districtDetailObj = (JSONObject) districts.get(position - 1);
                        districtNameET.setText(Utils.getString(districtDetailObj, "name"));
                        appFolio.getMandalDetailsNew(Utils.getString(districtDetailObj, "id"), 503, this);

                    } else {
                        Utils.setSpinnerValues(appFolio, mandalSpinner, getResources().getStringArray(R.array.array_select_mandal));
                        Utils.setSpinnerValues(appFolio, villageSpinner, getResources().getStringArray(R.array.array_select_village));
                    }

                } else if (mSpinner.getId() == R.id.mandalSpinner) {
                    if (position > 0) {
                        JSONObject mandalDetailObj = (JSONObject) mandals.get(position - 1);
                        mandalNameET.setText(Utils.getString(mandalDetailObj, "name"));

                        // The district id is read again from the district spinner's current
                        // position. If that spinner is at 0, the index becomes -1, JSONArray.get
                        // throws JSONException, and the error is logged without a village request.
                        String selectedDistrictId = Utils.getString((JSONObject) districts.get(districtSpinner.getSelectedItemPosition() - 1), "id");
                        String selectedMandalId = Utils.getString((JSONObject) mandals.get(mandalSpinner.getSelectedItemPosition() - 1), "id");

                        appFolio.getVillageDetailsNew(selectedDistrictId, selectedMandalId, 505, this);

                    } else {
                        Utils.setSpinnerValues(appFolio, villageSpinner, getResources().getStringArray(R.array.array_select_village));
                    }

                } else if (mSpinner.getId() == R.id.villageSpinner) {
                    if (position > 0) {
                        JSONObject villageDetailObj = (JSONObject) villages.get(position - 1);
                        villageNameET.setText(Utils.getString(villageDetailObj, "name"));
                    }
                }
            } catch (Exception ex) {
                TraceUtils.logException(ex);
            }
        }
    }

    /**
     * Creates a fresh dialog on each call and keeps the reference, which onClick closes when
     * continueSubmitTV is pressed. setParent gives the dialog this fragment.
     */
    public void showConfirmationDialog() {
        this.confirmDetailsDialog = new ConfirmDetailsDialog();
        this.confirmDetailsDialog.setParent(this);
        this.confirmDetailsDialog.show(appFolio.getSupportFragmentManager(), "confirmDialog");
    }
}

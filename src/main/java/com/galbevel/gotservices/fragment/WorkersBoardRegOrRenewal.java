/*
 * A worker-board registration or renewal form, where serviceId chooses which of the two it is.
 * onCreateView asks the server for charges, and a "000" reply stores the JSON, fills the
 * valid-upto and amount fields and makes the form container visible. Submit runs validateForm and
 * then builds a payment body from the typed fields plus billRefNo and amount from the charges
 * reply. It then hands that body to the activity's payment-mode launcher instead of posting it
 * here. Submission depends on chargesJson, which is set only by a successful charges reply.
 */
package com.galbevel.gotservices.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galbevel.gotservices.R;
import com.galbevel.gotservices.TAppFolio;
import com.galbevel.gotservices.common.AppAnalytic;
import com.galbevel.gotservices.common.Item;
import com.galbevel.gotservices.constants.APIConstants;
import com.galbevel.gotservices.constants.Constants;
import com.galbevel.gotservices.dao.APIDao;
import com.galbevel.gotservices.dto.PaymentValues;
import com.galbevel.gotservices.tasks.HTTPPostTask;
import com.galbevel.gotservices.utils.TraceUtils;
import com.galbevel.gotservices.utils.Utils;
import com.galbevel.gotservices.utils.Verhoeff;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkersBoardRegOrRenewal extends Parent {


    // Name,father, registration number ,mobile number, validupto amount Aadhar
    private EditText workerNameField, fatherNameField, registrationNumberField, mobileField, validUptoField, amountField, aadhaarField;
    /**
     * Told the department and service titles when the screen is created and each time it becomes
     * unhidden.
     */
    private Parent.OnFragmentInteractionListener mListener;
    private APIDao apiDao;
    private String departmentTitle, serviceTitle;
    /**
     * Stays 0 without arguments; any value other than SERVICE_WORKER_BOARD_REG takes the renewal
     * action codes 81 and 82.
     */
    private int serviceId;
    private View regOrRenewalContainer;
    /**
     * Holds the last successful charges reply; the shown amount, the submitted amount and
     * billRefNo all come from here.
     */
    private JSONObject chargesJson;
    private TAppFolio activity;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mListener.onFragmentInteraction(departmentTitle, serviceTitle, false);
        AppAnalytic.getInstance(activity).analyticScreen(activity, serviceTitle);
    }

    @Override
    public void onAttach(@NotNull Context context) {
        super.onAttach(context);
        // Both casts throw ClassCastException unless the hosting context is a TAppFolio that also
        // implements OnFragmentInteractionListener.
        activity = (TAppFolio) context;
        mListener = (Parent.OnFragmentInteractionListener) context;
    }

    @Override
    public void onClick(View view) {

        try {
            activity.hideOnlySoftKeyboard();
            int id = view.getId();

            if (id == R.id.submitButton) {
                // A failed validation has already set the error and focus, so the click just ends.
                if (!validateForm()) {
                    return;
                }
                submitRegistration();
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        String locale = activity.getResources().getStringArray(R.array.lang_locale)[APIDao.getInstance(activity).getLocaleIndex()];// for localization
        Utils.setLocale(activity, locale);
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.frag_workerboard_registration, container, false);
        apiDao = APIDao.getInstance(activity);
        // Registers this fragment to take part in the options menu.
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            serviceId = getArguments().getInt("serviceID", 0);
            serviceTitle = getArguments().getString("serviceTitle");
            departmentTitle = getArguments().getString("deptTitle");
        }
        // Builds the prerequisites and description part of the layout for this service; it needs
        // serviceId and the titles read just above.
        activity.createPrequisitesAndDescriptionLayout(rootView, this, serviceId, serviceTitle, true);

        regOrRenewalContainer = rootView.findViewById(R.id.cc_regOrRenewal);
        TextView tvTitle = rootView.findViewById(R.id.titleTV);
        tvTitle.setText(serviceTitle);
        workerNameField = rootView.findViewById(R.id.fullNameET);
        fatherNameField = rootView.findViewById(R.id.fatherNameET);
        registrationNumberField = rootView.findViewById(R.id.registrationNumET);
        mobileField = rootView.findViewById(R.id.mobileNoET);
        aadhaarField = rootView.findViewById(R.id.aadharNumET);
        validUptoField = rootView.findViewById(R.id.validUptoET);
        amountField = rootView.findViewById(R.id.amountToBePaidET);
        Button submitButton = rootView.findViewById(R.id.submitButton);

        submitButton.setOnClickListener(this);
        // Sent on every onCreateView, so the charges are fetched again each time the view is
        // recreated.
        requestChargesInfo();

        return rootView;
    }

    @Override
    public void onError(String errorMsg, int requestCode) {
        activity.showToast(activity, errorMsg);
    }

    @Override
    public void onFinish(Object result, int requestCode) {
        try {
            switch (requestCode) {

                // Charges reply from requestChargesInfo.
                case 1:
                    if (result != null) {

                        TraceUtils.logE("Workerboard charges info: ", result.toString());
                        JSONObject jsonObject = new JSONObject(result.toString());
                        if ("000".equalsIgnoreCase(jsonObject.optString("resCode"))) {
                            chargesJson = jsonObject;

                            validUptoField.setText(Utils.getString(chargesJson, "validupto"));
                            // The rupee symbol is added for display only; submission reads the
                            // amount from chargesJson, not from this field.
                            amountField.setText(String.format("%s %s", activity.getString(R.string.rupee_symbol), Utils.getString(chargesJson, "amount")));
                            regOrRenewalContainer.setVisibility(View.VISIBLE);

                        } else {
                            activity.showResDescMsg(jsonObject, "resDesc");
                        }
                    }
                    break;
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    @Override
    public void onHiddenChanged(boolean isHidden) {
        super.onHiddenChanged(isHidden);
        if (!isHidden) {
            mListener.onFragmentInteraction(departmentTitle, serviceTitle, false);
        }

    }

    private void requestChargesInfo() {
        String URL = Utils.getPropertyValue(activity, "domain");
        HTTPPostTask commontask = new HTTPPostTask(activity, this);
        commontask.setSignatureEnable(true);

        Item item = APIConstants.getReqHeaders(activity);
        item.setAttribute("Service", "ESEVA");
        // Action 79 fetches registration charges and 81 fetches renewal charges; the submit step
        // uses 80 and 82 to match.
        item.setAttribute("Action", serviceId == Constants.SERVICE_WORKER_BOARD_REG ? "79" : "81");
        commontask.setHeaders(item);
        TraceUtils.logE("Workerboard", "Request Headers: " + item);

        commontask.setContentType("application/json");
        JSONObject json = new JSONObject();
        try {
            json.put("tid", System.currentTimeMillis() + "");
            json.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            json.put("channel", "ANDROID");
            json.put("ip", Utils.getLocalIpAddress());
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }

        String request = json.toString();
        // Request code 1 sends the reply to onFinish case 1.
        commontask.userRequest(activity.getString(R.string.please_wait), 1, URL, request);
    }

    /**
     * Checks the fields in a fixed order (name, father/husband name, mobile, Aadhaar, registration
     * number) and stops at the first failure. Only that field gets an error and focus. Values are
     * trimmed for the checks, but submitRegistration sends the untrimmed text.
     */
    private boolean validateForm() {
        View focusView;
        boolean flag = true;
        if (TextUtils.isEmpty(workerNameField.getText().toString().trim())) {
            workerNameField.setError(activity.getString(R.string.p_e_name_of_the_worker));
            focusView = workerNameField;
            flag = false;
        } else if (TextUtils.isEmpty(fatherNameField.getText().toString().trim())) {
            fatherNameField.setError(activity.getString(R.string.p_e_father_husband_name));
            focusView = fatherNameField;
            flag = false;
        } else if (TextUtils.isEmpty(mobileField.getText().toString().trim())) {
            mobileField.setError(activity.getString(R.string.p_e_mobile_number));
            focusView = mobileField;
            flag = false;
        } else if (!(mobileField.getText().toString().trim().length() >= 10)) {
            mobileField.setError(activity.getString(R.string.p_e_valid_mobile_number));
            focusView = mobileField;
            flag = false;
        } else if (TextUtils.isEmpty(aadhaarField.getText().toString().trim())) {
            aadhaarField.setError(activity.getString(R.string.p_e_aadhaar_num));
            focusView = aadhaarField;
            flag = false;
        } else if (!(aadhaarField.getText().toString().trim().length() >= 12) || !(Long.parseLong(aadhaarField.getText().toString().trim()) > 0) ||
                !Verhoeff.validateVerhoeff(aadhaarField.getText().toString().trim())) {
            aadhaarField.setError(activity.getString(R.string.p_e_valid_aadhaar_num));
            focusView = aadhaarField;
            flag = false;
        } else if (TextUtils.isEmpty(registrationNumberField.getText().toString().trim())) {
            registrationNumberField.setError(activity.getString(R.string.p_e_reg_no));
            focusView = registrationNumberField;
            flag = false;
        } else {
            // focusView is null only on the path where flag stays true, so requestFocus below is
            // never reached with null.
            focusView = null;
        }
        if (!flag) {
            focusView.requestFocus();
        }
        return flag;
    }

    /**
     * Values in the body are read from the fields as typed, without trimming; billRefNo and amount
     * come from chargesJson.
     */
    private void submitRegistration() {

        JSONObject jsonObject = new JSONObject();
        try {

            jsonObject.put("tid", System.currentTimeMillis() + "");
            jsonObject.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            jsonObject.put("channel", "ANDROID");
            jsonObject.put("ip", Utils.getLocalIpAddress());
            jsonObject.put("aadharno", aadhaarField.getText().toString());
            jsonObject.put("workerregno", registrationNumberField.getText().toString());
            jsonObject.put("fhname", fatherNameField.getText().toString());
            jsonObject.put("serialversionuid", "");
            jsonObject.put("billRefNo", Utils.getString(chargesJson, "billRefNo"));
            jsonObject.put("workername", workerNameField.getText().toString());
            jsonObject.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            jsonObject.put("workermobileno", mobileField.getText().toString());
            jsonObject.put("amount", Utils.getString(chargesJson, "amount"));

            TraceUtils.logE("Event registration", "Complete Json for workerboard Transaction number: \n" + jsonObject.toString());
            // The same amount goes into the body and is also passed as the amount to be paid, so
            // the two always agree.
            String billAmount = Utils.getString(chargesJson, "amount");
            /**
             * To Launch payment options
             * */
            PaymentValues paymentValues = new PaymentValues();
            paymentValues.setAmountToBePaid(billAmount);
            paymentValues.setBodyJson(jsonObject.toString());
            paymentValues.setServiceType("ESEVA");
            paymentValues.setServiceNameValue(activity.getString(R.string.workerboard_registartion));
            paymentValues.setApplicationNumber("");
            // Action 80 pays for a registration and 82 for a renewal, paired with 79 and 81 in
            // requestChargesInfo.
            paymentValues.setActionId(serviceId == Constants.SERVICE_WORKER_BOARD_REG ? "80" : "82");
            activity.launchPaymentModeOptions(paymentValues);

        } catch (Exception e) {
            TraceUtils.logException(e);
        }

    }

}

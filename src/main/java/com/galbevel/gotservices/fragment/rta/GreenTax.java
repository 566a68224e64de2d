/*
 * Looks up a vehicle's green tax by registration number and the last five chassis digits, lists
 * the returned charges, and then starts payment. A submit click validates the two fields, posts a
 * signed JSON request and clears any earlier result. The reply comes back in onFinish under
 * request code 1006, is kept in taxDetails and is drawn as label/value rows. A later pay click
 * validates the applicant mobile number and reads totAmt, appNo and reqId from taxDetails to build
 * the payment body. Back navigation asks for confirmation once a lookup has been made or the two
 * fields differ from savedData.
 */
package com.galbevel.gotservices.fragment.rta;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.google.android.material.textfield.TextInputLayout;
import com.galbevel.gotservices.R;
import com.galbevel.gotservices.TAppFolio;
import com.galbevel.gotservices.common.AppAnalytic;
import com.galbevel.gotservices.common.Item;
import com.galbevel.gotservices.constants.APIConstants;
import com.galbevel.gotservices.customview.CustomTextView;
import com.galbevel.gotservices.dao.APIDao;
import com.galbevel.gotservices.dto.PaymentValues;
import com.galbevel.gotservices.fragment.Parent;
import com.galbevel.gotservices.tasks.HTTPPostTask;
import com.galbevel.gotservices.utils.TraceUtils;
import com.galbevel.gotservices.utils.Utils;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

public class GreenTax extends Parent {

    /**
     * Host activity set in onAttach, which must run before any other method here uses it.
     */
    private TAppFolio activity;
    private String deptTitle;
    private OnFragmentInteractionListener listener;
    private int serviceId;
    private String serviceTitle;
    /**
     * Baseline that isDirty compares case-insensitively with the current text of the registration
     * and chassis fields.
     */
    private String savedData = "";
    private View rootView;
    private EditText registerNumberField;
    private EditText chassisNumberField;
    private CustomTextView sectionTitle;
    private Button submitButton;
    private CardView taxDetailsLayout;
    private LinearLayout taxListLayout;
    private ScrollView scrollView;
    private EditText mobileNumberField;
    private TextInputLayout mobileNumberLayout;
    private Spinner taxTypeSpinner;
    private Integer selectedIndex = 1;
    /**
     * Container passed to onCreateView, reused as the parent when result rows are inflated.
     */
    private ViewGroup container;
    /**
     * Null until a 1006 response arrives. After a "000" reply it holds only the onlineTaxTypes
     * object; after any other reply it holds the whole response.
     */
    private JSONObject taxDetails;

    /**
     * Returns true only for a non-empty value that passes Utils.isMobileNumberValid and is exactly
     * ten digits starting with 6 to 9. For example, "9876543210" passes, while "5876543210" gets
     * the layout error. Any failure moves focus back to the mobile field.
     */
    private boolean validateMobileNumber()
    {
        boolean runIfValid = false;
        if (TextUtils.isEmpty(mobileNumberField.getText().toString().trim())) {
            mobileNumberField.setError("Please Enter Applicant Mobile Number");
        } else {
            if (Utils.isMobileNumberValid(mobileNumberField.getText().toString().trim())) {

                String mobPrefix = mobileNumberField.getText().toString();
                // Uses the untrimmed text, so surrounding spaces fail the ten-character and regex
                // test here even after the trimmed check above has passed.
                if (mobPrefix.length() == 10 && mobPrefix.matches("^[6789]\\d{9}$")) {
                    mobileNumberLayout.setErrorEnabled(false);
                    runIfValid = true;
                } else {
                    mobileNumberLayout.setError(activity.getString(R.string.p_e_valid_mobile_number));
                }
            } else {
                mobileNumberField.setError(activity.getString(R.string.p_e_valid_mobile_number));
            }
        }
        if (!runIfValid)
            mobileNumberField.requestFocus();
        return runIfValid;
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Tells the host to show this service's department and title.
        listener.onFragmentInteraction(this.deptTitle, this.serviceTitle, false);
        AppAnalytic.getInstance(activity).analyticScreen(activity, this.serviceTitle);
    }


    @Override
    public void onAttach(@NotNull Context context) {
        super.onAttach(context);
        // Both casts need the host to be a TAppFolio that also implements
        // OnFragmentInteractionListener, or a ClassCastException is thrown.
        activity = (TAppFolio) context;
        listener = (OnFragmentInteractionListener) context;
    }

    @Override
    public void onClick(View v) {
        try
        {
            // Hides the keyboard on every click, before the view id is checked.
            activity.hideOnlySoftKeyboard();
            switch (v.getId())
            {
                case R.id.submitButton:
                    if (isValidEntries()) {
                        // Marks the form dirty so back() asks for confirmation even if the fields
                        // are later restored to match savedData.
                        isDirty = true;
                        getPaymentDetails();
                        // Hides and empties the result panel while the new request runs, so rows
                        // from an earlier lookup are not shown beside the new reply.
                        setTaxDetailsVisibility(View.GONE);
                    }
                    break;
                case R.id.proceedToPayButton: {
                    if (validateMobileNumber()) {
                        // Nothing happens when no lookup has completed, or when totAmt is missing
                        // or empty.
                        if (null != taxDetails) {
                            String toPay = Utils.getString(taxDetails, "totAmt");
                            if (!TextUtils.isEmpty(toPay)) {
                                // A non-numeric totAmt throws here, and the catch below logs it. A
                                // value such as "0" or a negative amount shows the no-tax toast
                                // instead of starting payment.
                                double amountToPay = Double.parseDouble(toPay);
                                if (amountToPay > 0) {
                                    JSONObject jsonObject = new JSONObject();
                                    // The current time in milliseconds serves as the transaction
                                    // id.
                                    jsonObject.put("tid", "" + System.currentTimeMillis());
                                    // Sends the stored user mobile number and the applicant number
                                    // typed on screen as separate fields.
                                    jsonObject.put("mobileNo", apiDao.getString("userMobileNumber", ""));
                                    jsonObject.put("ApplicantMobileNo", mobileNumberField.getText().toString().trim());
                                    jsonObject.put("channel", "ANDROID");
                                    jsonObject.put("number", Utils.getString(taxDetails, "appNo"));
                                    jsonObject.put("amount", Utils.getString(taxDetails, "totAmt"));
                                    jsonObject.put("billRefNo", Utils.getString(taxDetails, "reqId"));

                                    PaymentValues values = new PaymentValues();
                                    values.setAmountToBePaid(toPay);
                                    values.setBodyJson(jsonObject.toString());
                                    values.setServiceType("ESEVA");
                                    values.setServiceNameValue(serviceTitle);
                                    values.setApplicationNumber(Utils.getString(taxDetails, "appNo"));
                                    // Payment is labelled as an ESEVA service with action id 36,
                                    // and the amount is the same totAmt string that was checked
                                    // above.
                                    values.setActionId("36");
                                    activity.launchPaymentModeOptions(values);
                                } else {
                                    activity.showToast(activity, R.string.no_tax_available);
                                }
                            }
                        }
                    }
                }
                break;
                default:
                    break;
            }
        }
        catch (Exception e)
        {
            // Any failure in either branch, including JSON or parse errors, is logged and the
            // click is otherwise ignored.
            TraceUtils.logException(e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Setting correct locale
        String[] locales = activity.getResources().getStringArray(R.array.lang_locale);
        // The stored locale index picks an entry of lang_locale, and the locale is applied on
        // every call, even when the cached view is returned.
        int localeFromDB = APIDao.getInstance(activity).getLocaleIndex();
        Utils.setLocale(activity, locales[localeFromDB]);
        // Reusing rootView keeps the field text and result rows when the view is requested again.
        if (rootView != null) {
            //If layout is present no need to create and inflate views again
            return rootView;
        } else {
            this.container = container;
            rootView = inflater.inflate(R.layout.fragment_green_tax, container, false);
            setHasOptionsMenu(true);
            Bundle bundle = this.getArguments();
            if (bundle != null) {
                // serviceId defaults to 0 when the argument is absent. Without a bundle the title
                // fields stay null.
                this.serviceId = getArguments().getInt("serviceID", 0);
                this.serviceTitle = getArguments().getString("serviceTitle");
                this.deptTitle = getArguments().getString("deptTitle");
            }

            activity.createPrequisitesAndDescriptionLayout(rootView, this, serviceId, serviceTitle, true);
            registerNumberField = (EditText) rootView.findViewById(R.id.registrationNumberET);
            chassisNumberField = (EditText) rootView.findViewById(R.id.ChassisNumberET);
            taxTypeSpinner = (Spinner) rootView.findViewById(R.id.TaxtypeSpinner);
            sectionTitle = (CustomTextView) rootView.findViewById(R.id.sectionTitleTV);
            submitButton = (Button) rootView.findViewById(R.id.submitButton);
            submitButton.setOnClickListener(this);
            taxDetailsLayout = (CardView) rootView.findViewById(R.id.lifeTaxDetailsLayout);
            taxListLayout = (LinearLayout) rootView.findViewById(R.id.populateLifeTaxlayout);
            scrollView = (ScrollView) rootView.findViewById(R.id.mainScrollView);
            mobileNumberLayout = (TextInputLayout)rootView.findViewById(R.id.mobileNumberIL);
            mobileNumberField = (EditText) rootView.findViewById(R.id.etMobileNo);
            Button proceedToPay = (Button)rootView.findViewById(R.id.proceedToPayButton);
            proceedToPay.setOnClickListener(this);
            // Asks the host to check the user for RTA services.
            activity.validateRtaUsers(this);

        }
        return rootView;
    }


    public void getPaymentDetails()
    {
        // Posts to the domain property. HTTPPostTask returns the reply through onFinish with
        // request code 1006.
        String url = Utils.getPropertyValue(activity, "domain");
        HTTPPostTask httpPostTask = new HTTPPostTask(activity, this);
        // The request is signed, and the headers select service RTAFEST with action 80 and carry
        // the local IP address.
        httpPostTask.setSignatureEnable(true);

        Item item = APIConstants.getReqHeaders(activity);
        item.setAttribute("Service", "RTAFEST");
        item.setAttribute("Action", "80");
        item.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        httpPostTask.setHeaders(item);
        httpPostTask.setContentType("application/json");

        JSONObject reqJsonObject = new JSONObject();
        try {
            reqJsonObject.put("tid", "" + System.currentTimeMillis());
            reqJsonObject.put("channel", "ANDROID");
            reqJsonObject.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            reqJsonObject.put("Regnno", registerNumberField.getText().toString());
            reqJsonObject.put("ChassisNoLast5digits", chassisNumberField.getText().toString());
        } catch (JSONException jsonExp) {
            TraceUtils.logException(jsonExp);
        }
        String reqJsonStr = reqJsonObject.toString();
        httpPostTask.userRequest(activity.getString(R.string.please_wait), 1006, url, reqJsonStr);
    }


    /**
     * Always empties the rows as well, so both showing and hiding the panel start from an empty
     * list.
     */
    private void setTaxDetailsVisibility(int visibility) {
        taxDetailsLayout.setVisibility(visibility);
        taxListLayout.removeAllViews();
    }

    /**
     * Builds one row for each label key in insertion order, since LinkedHashMap keeps that order.
     * Values come from the response by key.
     */
    private void populateTaxDetails(JSONObject resJsonObject)
    {
        try {
            setTaxDetailsVisibility(View.VISIBLE);
            LinkedHashMap<String, String> labelMap = new LinkedHashMap<>();
            labelMap.put("appNo", activity.getString(R.string.app_rta_ref_num));
            labelMap.put("tranDate", activity.getString(R.string.transaction_date));
            labelMap.put("custName", activity.getString(R.string.customer_name));
            labelMap.put("chasisNo", activity.getString(R.string.chassis_number));
            labelMap.put("engineNo", activity.getString(R.string.engine_number));
            labelMap.put("inVoinceAmt", activity.getString(R.string.invoice_amt));
            labelMap.put("invoceDt", activity.getString(R.string.invoice_date));
            labelMap.put("regAt", activity.getString(R.string.registartion_at));
            labelMap.put("cov", activity.getString(R.string.cov));
            labelMap.put("taxAmt", activity.getString(R.string.tax_amount));
            labelMap.put("hpaFee", activity.getString(R.string.hpa_fee));
            labelMap.put("trFee", activity.getString(R.string.tr_fee));
            labelMap.put("totAmt", activity.getString(R.string.dl_total_amount));
            labelMap.put("serviceId", activity.getString(R.string.service_id));
            labelMap.put("serviceFee", activity.getString(R.string.rta_service_fee));
            labelMap.put("regFee", activity.getString(R.string.reg_fee));
            labelMap.put("postalFee", activity.getString(R.string.postal_fee));
            labelMap.put("reqId", activity.getString(R.string.request_id));

            // Falls back to the activity's context when onCreateView received no container.
            LayoutInflater inflater = LayoutInflater.from((container == null ? activity : container.getContext()));
            for (String key : labelMap.keySet()) {
                // Passing the container with attach false gives the row layout params for that
                // parent without adding it there, and taxListLayout receives it below.
                View keyValueRow = inflater.inflate(R.layout.item_key_value, container, false);
                TextView keyTextView = keyValueRow.findViewById(R.id.label);
                TextView valueTextView = keyValueRow.findViewById(R.id.labelvalue);
                keyTextView.setText(labelMap.get(key));

                // Amount fields are prefixed with the rupee symbol
                if("regFee".equalsIgnoreCase(key) || "postalFee".equalsIgnoreCase(key) || "taxAmt".equalsIgnoreCase(key)
                        || "hpaFee".equalsIgnoreCase(key) || "trFee".equalsIgnoreCase(key) || "totAmt".equalsIgnoreCase(key)
                        || "serviceFee".equalsIgnoreCase(key) || "inVoinceAmt".equalsIgnoreCase(key))
                    valueTextView.setText(String.format("%s %s", activity.getString(R.string.rupee_symbol), Utils.getString(resJsonObject, key)));
                else
                    valueTextView.setText(Utils.getString(resJsonObject, key));

                taxListLayout.addView(keyValueRow);
            }
        } catch (Exception ex) {
            TraceUtils.logException(ex);
        }

    }

    @Override
    public void onFinish(Object o, int requestCode) {
        try {
            if (requestCode == 1006) {
                if(null == o) {
                    // A null reply leaves taxDetails and the screen as they were.
                    return;
                }
                TraceUtils.logE("Life Tax details: ", "Life Tax details: " + o.toString());
                // The response is parsed into taxDetails. On success it is replaced by the tax-types
                // object, and the pay click later reads totAmt, appNo and reqId from it.
                taxDetails = new JSONObject(o.toString());

                String resCode = taxDetails.optString("resCode");
                if ("000".equalsIgnoreCase(resCode)) {
                    setTaxDetailsVisibility(View.VISIBLE);
                    // Hiding submit on success means a new lookup needs the view to be created
                    // again.
                    submitButton.setVisibility(View.GONE);
                    taxDetailsLayout.setVisibility(View.VISIBLE);
                    JSONObject taxResObject = new JSONObject(taxDetails.optString("onlineTaxTypes"));
                    taxDetails = taxResObject;
                    populateTaxDetails(taxResObject);
                } else {
                    // On failure the panel is shown but left empty, and the host displays the
                    // resDesc message.
                    setTaxDetailsVisibility(View.VISIBLE);
                    taxDetailsLayout.setVisibility(View.VISIBLE);
                    activity.showResDescMsg(taxDetails, "resDesc");
                }

            } else if(requestCode == 516) {
                if(null == o) {
                    return;
                }

                JSONObject jsonResponse = new JSONObject(o.toString());
                String resCode = jsonResponse.optString("resCode");
                if (!"000".equalsIgnoreCase(resCode)) {
                    Utils.logServiceBlockToFirebase(activity, serviceTitle);
                    activity.showResDescMsg(jsonResponse,"resDesc",true,true);
                }
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * Collects the two lookup fields only; the mobile number does not affect the dirty check.
     */
    public String getViewsDataForPrimary() {
        ArrayList<View> arrayList = new ArrayList<>();
        arrayList.add(this.registerNumberField);
        arrayList.add(this.chassisNumberField);
        return getCurrentText(arrayList);
    }

    /**
     * True when the field text differs from savedData, ignoring case, or when a lookup has been
     * submitted. Any exception reads as not dirty, so back() then skips confirmation.
     */
    public boolean isDirty() {
        try {
            String modifiedData = getViewsDataForPrimary();
            TraceUtils.logE("BACK ALERT", "BACK ALERT modifiedData: " + modifiedData);
            return !this.savedData.equalsIgnoreCase(modifiedData) || this.isDirty;
        } catch (Exception e) {
            TraceUtils.logException(e);
            return false;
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
     * Checks fields in order and stops at the first failure, setting its error and focus. The
     * trimmed registration number needs at least ten characters and the trimmed chassis value
     * exactly five; for example, "12345" passes while "1234" and "123456" fail.
     */
    public boolean isValidEntries() {

        if (TextUtils.isEmpty(registerNumberField.getText().toString().trim())) {
            registerNumberField.setError("Please Enter Register Number");
            registerNumberField.requestFocus();
        } else if (registerNumberField.getText().toString().trim().length() < 10) {
            registerNumberField.setError("Please Enter Valid Register Number");
            registerNumberField.requestFocus();
        } else if (TextUtils.isEmpty(chassisNumberField.getText().toString().trim())) {
            chassisNumberField.setError("Please Enter Chassis Number");
            chassisNumberField.requestFocus();
        } else if (chassisNumberField.getText().toString().trim().length() < 5 || chassisNumberField.getText().toString().trim().length() > 5) {
            chassisNumberField.setError("Please Enter Valid Chassis Number");
            chassisNumberField.requestFocus();
        } else  {
            return true;
        }
        return false;
    }

    @Override
    public void onHiddenChanged(boolean hidden)
    {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // On becoming visible again, tells the host the department title with a null service
            // title, unlike onActivityCreated, which passes serviceTitle.
            this.listener.onFragmentInteraction(this.deptTitle, null, false);
        }
    }
}

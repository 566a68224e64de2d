/*
 * Looks up a property tax assessment by circle and assessment number, shows its details and starts
 * payment of the amount due. onCreateView fills the circle spinner with a prompt and calls
 * getCircles with code 1001; onFinish stores the "circles" array and rebuilds the spinner with a
 * leading prompt, so position p maps to circles index p-1. The submit button validates the
 * entries, sends requestPropertyTax (code 1002) with the selected circle's "code", and hides the
 * details card. A reply with resCode "000" is kept in details and shown as label/value rows. The
 * pay button turns those details into a PaymentValues for the activity's payment-mode screen, and
 * pressing done on the assessment field clicks submit.
 */
package com.galbevel.gotservices.fragment.informational;

import android.app.TimePickerDialog;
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
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.galbevel.gotservices.R;
import com.galbevel.gotservices.TAppFolio;
import com.galbevel.gotservices.common.AppAnalytic;
import com.galbevel.gotservices.common.Item;
import com.galbevel.gotservices.constants.APIConstants;
import com.galbevel.gotservices.dao.APIDao;
import com.galbevel.gotservices.dto.PaymentValues;
import com.galbevel.gotservices.fragment.Parent;
import com.galbevel.gotservices.tasks.HTTPPostTask;
import com.galbevel.gotservices.utils.TraceUtils;
import com.galbevel.gotservices.utils.Utils;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GuidlinesFarmMechanization extends Parent implements TimePickerDialog.OnTimeSetListener {

    private TAppFolio activity;
    private View rootView;
    private String deptTitle, serviceTitle;
    private Spinner circleSpinner;
    /**
     * Stays null until the 1001 response arrives; a submit before then throws inside onClick, the
     * exception is swallowed and nothing is sent.
     */
    private JSONArray circles;
    private Button submitButton;
    /**
     * Holds the last 1002 reply even when its resCode is not "000", and the pay button reads
     * paidAmt, assessNo and reqId from it.
     */
    private JSONObject details;
    private LinearLayout detailsContainer;
    private CardView detailsLayout;
    private EditText assessmentNumberET;

    /**
     * Sends a signed JSON post with Service "eseva" and Action "43", carrying the circle code and
     * assessment number with the usual tid, mobile number and channel. Request code 1002 routes
     * the reply to the details branch of onFinish.
     */
    private void requestPropertyTax(String circle, String assessmentNo) {
        String url = Utils.getPropertyValue(activity, "domain");

        HTTPPostTask upTask = new HTTPPostTask(activity, this);
        upTask.setSignatureEnable(true);
        Item headers = APIConstants.getReqHeaders(activity);
        headers.setAttribute("Service", "eseva");
        headers.setAttribute("Action", "43");
        headers.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        upTask.setHeaders(headers);
        TraceUtils.logE("PropertyTax", "Request Headers: " + headers);
        upTask.setContentType("application/json");


        JSONObject req = new JSONObject();
        try {
            req.put("tid", System.currentTimeMillis() + "");
            req.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            req.put("channel", "ANDROID");
            req.put("circle", circle);
            req.put("assessmentno", assessmentNo);
        } catch (JSONException e) {
        }
        String output = req.toString();
        upTask.userRequest(activity.getString(R.string.please_wait), 1002, url, output);
    }

    /**
     * Only IME_ACTION_DONE on the assessment field clicks submit, so it runs the same validation
     * as a tap. The method returns true for every action, which consumes each editor event.
     */
    private boolean handleEditorAction(EditText editText, TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            switch (editText.getId()) {
                case R.id.assetmentNumberET:
                    submitButton.callOnClick();
                    break;
                default:
            }
        }
        return true;
    }

    /**
     * Like requestPropertyTax but with Action "42", cache type 1 under the key
     * "property_tax_circles" and the progress indicator disabled; request code 1001 routes the
     * reply to the spinner-filling branch.
     */
    public void getCircles() {
        String url = Utils.getPropertyValue(activity, "domain");

        HTTPPostTask upTask = new HTTPPostTask(activity, this);
        upTask.setSignatureEnable(true);
        upTask.setCacheType(1);
        upTask.setCacheParam("property_tax_circles");
        upTask.disableProgress();
        Item headers = APIConstants.getReqHeaders(activity);
        headers.setAttribute("Service", "eseva");
        headers.setAttribute("Action", "42");
        headers.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        upTask.setHeaders(headers);
        TraceUtils.logE("ProprtyTax", "Request Headers: " + headers);
        upTask.setContentType("application/json");


        JSONObject req = new JSONObject();
        try {
            req.put("tid", System.currentTimeMillis() + "");
            req.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            req.put("channel", "ANDROID");
        } catch (JSONException e) {
        }
        String output = req.toString();
        upTask.userRequest(activity.getString(R.string.please_wait), 1001, url, output);

    }

    /**
     * The circle is checked first, so at most one message appears: a toast for the prompt
     * position, or an error with focus on the field when the trimmed assessment number is empty.
     */
    public boolean isValidEntries() {
        if (circleSpinner.getSelectedItemPosition() <= 0) {
            activity.showToast(activity, activity.getString(R.string.p_s_circle));
            return false;
        } else if (TextUtils.isEmpty(assessmentNumberET.getText().toString().trim())) {
            assessmentNumberET.setError(activity.getString(R.string.p_e_assesment_no));
            assessmentNumberET.requestFocus();
            return false;
        }
        return true;
    }

    public GuidlinesFarmMechanization() {
        // Required empty public constructor
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

    }

    private Parent.OnFragmentInteractionListener fragmentListener;

    @Override
    public void onAttach(@NotNull Context context) {
        super.onAttach(context);
        activity = (TAppFolio) context;

        fragmentListener = (Parent.OnFragmentInteractionListener) context;

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        fragmentListener.onFragmentInteraction(deptTitle, serviceTitle, false);
        AppAnalytic.getInstance(activity).analyticScreen(activity, serviceTitle);

    }

    @Override
    public void onClick(View v) {
        // The keyboard is hidden for both buttons before the click is handled.
        activity.hideOnlySoftKeyboard();
        int id = v.getId();
        try {
            if (id == R.id.proceedToPayButton) {
                if (details != null) {
                    String amountToPay = Utils.getString(details, "paidAmt");
                    if (!TextUtils.isEmpty(amountToPay)) {
                        // For example, "250.50" parses to 250.5 and starts payment, "0" shows the
                        // no-tax toast, an empty value does nothing, and non-numeric text throws
                        // NumberFormatException, which the outer catch swallows.
                        double amount = Double.parseDouble(amountToPay);
                        if (amount > 0) {
                            JSONObject req = new JSONObject();
                            req.put("tid", System.currentTimeMillis() + "");
                            req.put("mobileNo", apiDao.getString("userMobileNumber", ""));
                            req.put("channel", "ANDROID");
                            req.put("number", Utils.getString(details, "assessNo"));
                            req.put("amount", Utils.getString(details, "paidAmt"));
                            // The reqId from the details is used both as billRefNo in the body and
                            // as the application number in PaymentValues.
                            req.put("billRefNo", Utils.getString(details, "reqId"));

                            PaymentValues paymentValues = new PaymentValues();
                            paymentValues.setAmountToBePaid(amountToPay);
                            paymentValues.setBodyJson(req.toString());
                            paymentValues.setServiceType("ESEVA");
                            paymentValues.setServiceNameValue(serviceTitle);
                            paymentValues.setApplicationNumber(Utils.getString(details, "reqId"));
                            paymentValues.setActionId("44");
                            activity.launchPaymentModeOptions(paymentValues);
                        } else {
                            activity.showToast(activity, R.string.no_tax_available);
                        }
                    }
                }
            } else if (id == R.id.submitButton) {
                if (isValidEntries()) {
                    // Skips the prompt at position 0, so position 2 for example reads circles[1],
                    // and its "code" is sent.
                    JSONObject circle = circles.getJSONObject(circleSpinner.getSelectedItemPosition() - 1);
                    requestPropertyTax(Utils.getString(circle, "code"), assessmentNumberET.getText().toString());
                    // The card is hidden and its rows cleared as soon as the request is sent, so
                    // stale details are not shown while the new reply is pending.
                    setDetailsVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        String[] langLocale = activity.getResources().getStringArray(R.array.lang_locale);
        Utils.setLocale(activity, langLocale[APIDao.getInstance(activity).getLocaleIndex()]);
        // Returns the cached view after applying the locale, so widgets and the circles request
        // are set up only once.
        if (rootView != null) {
            return rootView;
        }

        rootView = inflater.inflate(R.layout.fragment_farm_mechanization, container, false);
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            serviceTitle = getArguments().getString("serviceTitle");
            deptTitle = getArguments().getString("deptTitle");
        }


        detailsLayout = rootView.findViewById(R.id.propertyTaxDetailsLayout);
        detailsContainer = rootView.findViewById(R.id.populatepropertyTaxlayout);
        circleSpinner = rootView.findViewById(R.id.circleSpinner);
        submitButton = rootView.findViewById(R.id.submitButton);
        Button proceedToPayButton = rootView.findViewById(R.id.proceedToPayButton);
        submitButton.setOnClickListener(this);
        proceedToPayButton.setOnClickListener(this);

        TextView titleView = rootView.findViewById(R.id.sectionTitleTV);
        titleView.setText(serviceTitle);
        assessmentNumberET = rootView.findViewById(R.id.assetmentNumberET);
        // The spinner shows the prompt array until the 1001 response replaces it.
        Utils.setSpinnerValues(activity, circleSpinner, getResources().getStringArray(R.array.array_select_circle));
        setOnEditorActionListner(assessmentNumberET);
        getCircles();
        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // When the fragment is shown again, the title bar gets deptTitle and a null service
            // title, unlike the call in onActivityCreated.
            fragmentListener.onFragmentInteraction(deptTitle, null, false);
        }
    }

    @Override
    public void onError(final String errorMessage, final int reqCode) {
        activity.showToast(activity, errorMessage);
    }

    @Override
    public void onFinish(final Object response, final int reqCode) {
        // Routes by request code the same way as the categories screen: 1001 fills the circles
        // spinner, 1002 handles assessment details, and any other code is ignored.
        if (reqCode != 1002) {
            if (reqCode == 1001) {
                try {
                    if (response == null) {
                        return;
                    }
                    JSONObject errResponse = new JSONObject(response.toString());;
                    if ("000".equalsIgnoreCase(errResponse.optString("resCode"))) {
                        circles = errResponse.optJSONArray("circles");
                        List<String> cList = Utils.getStringListFromJson(circles,"name");
                        // The prompt at index 0 keeps the position-minus-one mapping used in
                        // onClick and isValidEntries.
                        cList.add(0, activity.getString(R.string.select_circle));
                        Utils.setSpinnerValues(activity, circleSpinner, cList);
                    } else {
                        activity.showResDescMsg(errResponse, "resDesc");
                    }
                } catch (Exception e) {
                }
            }
            return;
        }
        if (response == null) {
            return;
        }
        try {
            TraceUtils.logE("Property Tax details: ", "Property Tax details: " + response.toString());
            // The field is overwritten before resCode is checked, so a failed reply also replaces
            // the previous details.
            details = new JSONObject(response.toString());
            if ("000".equalsIgnoreCase(details.optString("resCode"))) {
                setDetailsVisibility(View.VISIBLE);
                showDetails(details);
            } else {
                activity.showResDescMsg(details, "resDesc");
            }
        } catch (Exception e) {
        }
    }

    /**
     * Rows follow the insertion order of the LinkedHashMap, one item_key_value view per key, and
     * the paidAmt value is prefixed with the rupee symbol string. The setDetailsVisibility call at
     * the start clears old rows so repeated calls do not duplicate them. An exception is logged,
     * and any rows added before it stay on screen.
     */
    private void showDetails(JSONObject details) {

        try {
            setDetailsVisibility(View.VISIBLE);
            LinkedHashMap<String, String> labels = new LinkedHashMap<>();
            labels.put("assessNo", activity.getString(R.string.assetent_number));
            labels.put("oldAssNo", activity.getString(R.string.old_assesment_no));
            labels.put("name", activity.getString(R.string.name));
            labels.put("doorNo", activity.getString(R.string.mee_seva_prompt_door_num));
            labels.put("address1", activity.getString(R.string.address1));
            labels.put("address2", activity.getString(R.string.address2));
            labels.put("chqBncPenalty", activity.getString(R.string.checque_bounce_penalty));
            labels.put("paidAmt", activity.getString(R.string.tota_amount_to_pay));
            LayoutInflater layoutInflater = LayoutInflater.from(activity);
            for (String key : labels.keySet()) {
                View v = layoutInflater.inflate(R.layout.item_key_value, null, false);
                TextView labelTV = v.findViewById(R.id.label);
                TextView valueTV = v.findViewById(R.id.labelvalue);
                labelTV.setText(labels.get(key));
                if ("paidAmt".equalsIgnoreCase(key)) {
                    valueTV.setText(String.format(Locale.US,"%s %s",activity.getString(R.string.rupee_symbol),Utils.getString(details, key)));
                } else {
                    valueTV.setText(Utils.getString(details, key));
                }
                detailsContainer.addView(v);
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * Removes all rows whatever the visibility passed in; showDetails relies on this to start from
     * an empty container.
     */
    private void setDetailsVisibility(int visibility) {
        detailsLayout.setVisibility(visibility);
        detailsContainer.removeAllViews();
    }

    public void setOnEditorActionListner(final EditText editText) {
        // The lambda captures editText so handleEditorAction can tell which field raised the
        // action by its id.
        editText.setOnEditorActionListener((v, actionId, event) -> handleEditorAction(editText, v, actionId, event));
    }
}

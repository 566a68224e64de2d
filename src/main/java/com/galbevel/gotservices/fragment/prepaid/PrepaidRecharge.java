/*
 * Collects a prepaid recharge for one of three categories ("mobile", "DTH" or "Datacard"): an
 * operator, a subscriber number and an amount, then hands a payment request to the host activity.
 * onCreateView reads the arguments, sets per-category limits and starts two POST requests,
 * operators under id 10 and circles under id 11, whose responses onFinish routes by that id into
 * the operators and circles fields. The operator spinner holds a label at position 0, so spinner
 * position p maps to operators element p-1 everywhere. Tapping proceed runs validateInput and then
 * proceedToPayment. Contact picking (request code 1), the circles dialog and the plans screen feed
 * the number and amount fields back through onActivityResult, updateCircle and updateAmount.
 */
package com.galbevel.gotservices.fragment.prepaid;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.textfield.TextInputLayout;
import com.galbevel.gotservices.R;
import com.galbevel.gotservices.TAppFolio;
import com.galbevel.gotservices.adapter.CustomSpinnerAdapter;
import com.galbevel.gotservices.callbacks.SpinnerCallback;
import com.galbevel.gotservices.callbacks.UpdateRechargeCallBack;
import com.galbevel.gotservices.common.AppAnalytic;
import com.galbevel.gotservices.common.Item;
import com.galbevel.gotservices.constants.APIConstants;
import com.galbevel.gotservices.dao.APIDao;
import com.galbevel.gotservices.dialogfragments.PrepaidCirclesBottomDialog;
import com.galbevel.gotservices.dto.PaymentValues;
import com.galbevel.gotservices.fragment.Parent;
import com.galbevel.gotservices.tasks.HTTPPostTask;
import com.galbevel.gotservices.utils.TraceUtils;
import com.galbevel.gotservices.utils.Utils;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrepaidRecharge extends Parent implements AdapterView.OnItemSelectedListener, UpdateRechargeCallBack, SpinnerCallback {

    /**
     * Host activity, set in onAttach; nearly every method here calls into it, so none of them may
     * run before the fragment is attached.
     */
    private TAppFolio activity;
    /**
     * Kept after the first inflation so that onCreateView can return the same view, with its
     * listeners and typed values, when it is called again.
     */
    private View rootView;
    private Spinner operatorSpinner;
    private EditText numberInput;
    /**
     * Category from the "catType" argument, compared case-insensitively; a value matching none of
     * the three names skips all category setup and validation except the amount checks.
     */
    private String category;
    private String title;
    private String subTitle, description;
    private EditText amountInput;
    /**
     * Default DTH number length limit, used at creation and whenever the placeholder or an
     * operator with no "length" value is selected.
     */
    private final int maxLength = 15;
    /**
     * Operator objects from response 10, each read for "name", "img", "code" and "length"; it
     * stays null until that response succeeds.
     */
    private JSONArray operators;
    /**
     * Self reference passed to the search screen so that a choice there comes back through
     * selectedPosition.
     */
    private SpinnerCallback spinnerCallback;
    /**
     * Circle list from response 11, handed to the plans dialog; it stays null until that response
     * succeeds.
     */
    private JSONArray circles;
    /**
     * Inclusive amount bounds read from the activity config keys chosen per category in
     * onCreateView.
     */
    private int minAmount, maxAmount;

    public PrepaidRecharge() {
    }

    /**
     * Reads the first row of the picked phone URI, strips spaces, dashes, brackets and plus signs
     * from the number, drops a leading "91" from numbers over ten digits, and puts the result in
     * the number field. Example: "+91 98765-43210" becomes "919876543210" (12 digits) and then
     * "9876543210". Any exception, such as an empty cursor, is logged and the field is left
     * unchanged.
     */
    @SuppressLint("Recycle")
    private void handleContactResult(Intent data) {
        try {
            Uri contactUri = data.getData();
            Cursor contactCursor = activity.getContentResolver().query(
                    contactUri,
                    null,
                    null,
                    null,
                    null
            );
            contactCursor.moveToFirst();
            int phoneIndex = contactCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
            int nameIndex = contactCursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME);
            String number = contactCursor.getString(phoneIndex);
            String name = contactCursor.getString(nameIndex);
            if (!TextUtils.isEmpty(number)) {
                number = number.replaceAll(" ", "").replaceAll("-", "").replace("(", "").replace("(", "").replace(")", "").replace(")", "");
                // The plus sign goes after the other characters, so a "+91" prefix is already "91"
                // when the length check runs.
                number = number.replace("+", "");
            }
            // Only numbers longer than ten digits lose the prefix, so a ten-digit number that
            // begins with 91 stays whole.
            if (number.length() > 10) {
                if (number.startsWith("91")) {
                    number = number.substring(2);
                } else if (number.startsWith("+91")) {
                    number = number.substring(3);
                }
            }
            // The field is written even when the cleaned number is empty, so an empty pick clears
            // it before the toast.
            numberInput.setText(number);
            if (TextUtils.isEmpty(number)) {
                activity.showToast(activity, R.string.please_select_valid_contact);
            }
            TraceUtils.logE("Prepaid Mobile", "Name: " + name + ", phone: " + number);
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * Sends a signed POST for the operator list of the given type; the response comes back in
     * onFinish under method type 10. The cache key includes the type, so each category keeps its
     * own cached list.
     */
    private void loadOperators(String type) {
        String url = Utils.getPropertyValue(activity, "domain");
        HTTPPostTask mHTTPPostTask = new HTTPPostTask(activity, this);
        mHTTPPostTask.setSignatureEnable(true);
        mHTTPPostTask.setCacheType(1);
        mHTTPPostTask.setCacheParam("recharge operators_icon_" + type);
        Item headers = APIConstants.getReqHeaders(activity);
        headers.setAttribute("Service", "martconnect");
        headers.setAttribute("Action", "1");
        headers.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        mHTTPPostTask.setHeaders(headers);
        TraceUtils.logE("PrepaidRecharge", "Request Headers: " + headers);
        mHTTPPostTask.setContentType("application/json");
        JSONObject hashMap = new JSONObject();
        try {
            // The transaction id is the current time in milliseconds, so each request gets a new
            // one.
            hashMap.put("tid", "" + System.currentTimeMillis());
            hashMap.put("mobileNo", (apiDao.getString("userMobileNumber", "")));
            hashMap.put("channel",   "ANDROID");
            hashMap.put("type", type);
        } catch (JSONException jsonException) {
            TraceUtils.logException(jsonException);
        }
        String jsonStr = hashMap.toString();
        // 10 is the method type that onFinish switches on to recognise this response.
        mHTTPPostTask.userRequest(activity.getString(R.string.please_wait), 10, url, jsonStr);
    }

    /**
     * Returns false at the first failing check, after showing a toast or setting an error on the
     * field and focusing it; returns true only when all checks pass. Category checks run first,
     * then the amount checks, which apply to every category.
     */
    private boolean validateInput() {
        if ("mobile".equalsIgnoreCase(category)) {
            // Position 0 is the label row, so 0 or -1 means no operator has been chosen.
            if (operatorSpinner.getSelectedItemPosition() <= 0) {
                activity.showToast(activity, activity.getString(R.string.please_select_mobile_operator));
                return false;
            }

            if (TextUtils.isEmpty(numberInput.getText().toString().trim())) {
                numberInput.setError(activity.getString(R.string.p_e_mobile_number));
                numberInput.requestFocus();
                return false;
            }
            if (!Utils.isMobileNumberValid(numberInput.getText().toString().trim())) {
                numberInput.setError(activity.getString(R.string.p_e_valid_mobile_number));
                numberInput.requestFocus();
                return false;
            }

        } else if ("DTH".equalsIgnoreCase(category)) {
            // Any exception in this branch is logged, and control goes on to the amount checks
            // below.
            try {
                if (operatorSpinner.getSelectedItemPosition() <= 0) {
                    activity.showToast(activity, activity.getString(R.string.please_select_dth_operator));
                    return false;
                } else {
                    // Minus one skips the label row at spinner position 0.
                    JSONObject object = (JSONObject) operators.get(operatorSpinner.getSelectedItemPosition() - 1);
                    // allowed card number lengths, separated by '|'
                    String lengthCSV = Utils.getString(object, "length");
                    int dthLength = numberInput.getText().toString().trim().length();
                    boolean isNumberLengthMatched = false;
                    if (TextUtils.isEmpty(numberInput.getText().toString().trim())) {
                        numberInput.setError((activity.getString(R.string.p_e_dth_card_number)));
                        numberInput.requestFocus();
                        return false;
                    }
                    // The "length" value lists the allowed lengths split on "|"; for "10|11" an
                    // 11-character number matches, while a 12-character number gets the error and
                    // fails.
                    if (!TextUtils.isEmpty(lengthCSV)) {
                        String[] lengthArray = lengthCSV.split("\\|");
                        if (lengthArray.length > 0) {
                            for (String aLengthArray : lengthArray) {
                                int aLength = Integer.parseInt(aLengthArray);
                                if (dthLength == aLength) {
                                    isNumberLengthMatched = true;
                                    break;
                                }
                            }
                            if (!isNumberLengthMatched) {
                                numberInput.setError(activity.getString(R.string.p_e_valid_dth_card_number));
                                numberInput.requestFocus();
                                return false;
                            }
                        }
                    }
                    // Reached when no length check matched without returning, as when "length" is
                    // empty; then only numbers shorter than 8 characters are rejected, so 7
                    // characters fail and 8 pass.
                    if (!isNumberLengthMatched) {
                        String errMsg = "";
                        if (TextUtils.isEmpty(numberInput.getText().toString().trim())) {
                            errMsg = (activity.getString(R.string.p_e_valid_dth_card_number));
                        } else if (dthLength < 8) {
                            errMsg = (activity.getString(R.string.p_e_valid_dth_card_number));
                        }
                        if (!TextUtils.isEmpty(errMsg)) {
                            numberInput.setError(errMsg);
                            numberInput.requestFocus();
                            return false;
                        }
                    }
                }
            } catch (Exception e) {
                TraceUtils.logException(e);
            }
        } else if ("Datacard".equalsIgnoreCase(category)) {
            if (operatorSpinner.getSelectedItemPosition() <= 0) {
                activity.showToast(activity, activity.getString(R.string.please_select_data_card_operator));
                return false;
            }
            if (TextUtils.isEmpty(numberInput.getText().toString().trim())) {
                numberInput.setError((activity.getString(R.string.p_e_data_card_number)));
                numberInput.requestFocus();
                return false;
            }

            if (!Utils.isMobileNumberValid(numberInput.getText().toString().trim())) {
                numberInput.setError((activity.getString(R.string.p_e_valid_data_card_number)));
                numberInput.requestFocus();
                return false;
            }
        }
        if (TextUtils.isEmpty(amountInput.getText().toString().trim())) {
            amountInput.setError(activity.getString(R.string.please_e_recharge_amount));
            amountInput.requestFocus();
            return false;
        } else {
            // A value that is not an integer throws here; onClick's catch logs it, so payment does
            // not proceed.
            int bbpsMinAmount = Integer.parseInt(amountInput.getText().toString().trim());
            // Both bounds are inclusive; with min 10 and max 5000, 10 and 5000 pass while 9 and
            // 5001 fail.
            if (bbpsMinAmount < minAmount) {
                String msg = activity.getResources().getString(R.string.min_amount_should_be_1);
                // The resource text holds the placeholder "!MIN_AMOUNT!", which is replaced with
                // the configured bound; "!MAX_AMOUNT!" below works the same way.
                msg = msg.replace("!MIN_AMOUNT!", "" + minAmount);
                amountInput.setError(msg);
                amountInput.requestFocus();
                return false;
            }
            if (bbpsMinAmount > maxAmount) {
                String msg = activity.getResources().getString(R.string.plz_enter_min_amount_should_be_20000);
                msg = msg.replace("!MAX_AMOUNT!", "" + maxAmount);
                amountInput.setError(msg);
                amountInput.requestFocus();
                return false;
            }
        }
        return true;
    }

    /**
     * Editor-action handler for the amount field: the Done key clicks the pay button, so it
     * follows the same validation path as a tap. Returning false leaves the event unconsumed for
     * the keyboard's default handling.
     */
    private static boolean clickOnDone(Button proceedToPay, TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            proceedToPay.callOnClick();
        }
        return false;
    }

    /**
     * Builds the request body from the selected operator code, number, amount and category, wraps
     * it in PaymentValues with service "MARTCONNECT", action "2" and the title, and passes it to
     * the activity's payment mode screen. The body is not sent here; onClick calls this only after
     * validateInput returns true.
     */
    private void proceedToPayment(String mobileNo, String amountToPay, String catType) {
        JSONObject hashMap = new JSONObject();
        try {
            hashMap.put("tid", System.currentTimeMillis() + "");
            hashMap.put("mobileNo", (apiDao.getString("userMobileNumber", "")));
            hashMap.put("channel", "ANDROID");
            // Gives an empty string if no operator is selected.
            hashMap.put("operator", getSelectedOperatorId());
            hashMap.put("number", mobileNo);
            hashMap.put("amount", amountToPay);
            hashMap.put("type", catType);

            PaymentValues values = new PaymentValues();
            values.setAmountToBePaid(amountToPay);
            values.setBodyJson(hashMap.toString());
            values.setServiceType("MARTCONNECT");
            values.setServiceNameValue(title);
            values.setActionId("2");
            activity.launchPaymentModeOptions(values);
        } catch (JSONException jsonException) {
            TraceUtils.logException(jsonException);
        }
    }

    /**
     * Fetches the circle list (Action 7) under method type 11 without a progress dialog. Its cache
     * key does not include the category, so all categories share one cached list. It runs at
     * creation and again each time a mobile operator is picked.
     */
    private void getCircles() {
        String url = Utils.getPropertyValue(activity, "domain");
        HTTPPostTask mHTTPPostTask = new HTTPPostTask(activity, this);
        mHTTPPostTask.setSignatureEnable(true);
        mHTTPPostTask.setCacheType(1);
        mHTTPPostTask.setCacheParam("recharge_circles");
        Item headers = APIConstants.getReqHeaders(activity);
        headers.setAttribute("Service", "martconnect");
        headers.setAttribute("Action", 7);
        headers.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        mHTTPPostTask.setHeaders(headers);
        TraceUtils.logE("PrepaidRecharge", "Request Headers: " + headers);
        mHTTPPostTask.setContentType("application/json");
        mHTTPPostTask.disableProgress();
        JSONObject hashMap = new JSONObject();
        try {
            hashMap.put("tid", "" + System.currentTimeMillis());
            hashMap.put("mobileNo", (apiDao.getString("userMobileNumber", "")));
            hashMap.put("channel", "ANDROID");
        } catch (JSONException jsonException) {
            TraceUtils.logException(jsonException);
        }
        String jsonStr = hashMap.toString();
        mHTTPPostTask.userRequest(activity.getString(R.string.please_wait), 11, url, jsonStr);
    }

    /**
     * Stores the four arguments under the keys that onCreateView reads; catType picks the
     * category.
     */
    public static PrepaidRecharge newInstance(String title, String subtitle, String description, String catType) {
        PrepaidRecharge fragment = new PrepaidRecharge();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("subTitle", subtitle);
        bundle.putString("description", description);
        bundle.putString("catType", catType);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Returns the "code" of the operator at spinner position minus one, or an empty string when
     * the label row is selected or the lookup fails, for example before the operators response has
     * arrived.
     */
    public String getSelectedOperatorId() {
        String operatorId = "";
        try {
            if (operatorSpinner.getSelectedItemPosition() > 0) {
                operatorId = Utils.getString(operators.getJSONObject(operatorSpinner.getSelectedItemPosition() - 1), "code");
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
        return operatorId;
    }

    /**
     * Hides the soft keyboard once the host activity has been created.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity.hideOnlySoftKeyboard();
    }

    /**
     * Request code 1 matches pickContact; a cancelled pick or any other request code is only
     * logged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            if (requestCode == 1) {
                handleContactResult(intent);
            }
        } else {
            TraceUtils.logE("MainActivity", "Failed to pick contact");
        }
    }

    /**
     * The cast requires the host to be a TAppFolio; any other host throws ClassCastException here.
     */
    @Override
    public void onAttach(@NotNull Context context) {
        super.onAttach(context);
        activity = (TAppFolio) context;
    }

    /**
     * this method With the help of {@link View} object, check Click Action.
     *
     * @param view view is used to get id of click control
     */
    @Override
    public void onClick(View view) {
        try {
            activity.hideOnlySoftKeyboard();
            int id = view.getId();
            String operatorName;
            JSONArray array;
            // The transparent view covers the real spinner; tapping it opens the search screen
            // with the adapter's items and icons and the first item as its title, and the choice
            // returns through selectedPosition.
            if (id == R.id.transparentSpinner) {
                Object firstItem = operatorSpinner.getItemAtPosition(0);
                if (firstItem != null) {
                    operatorName = firstItem.toString();
                    // The casts require the spinner's adapter to be a CustomSpinnerAdapter.
                    array = Utils.getJsonArrayFromStringArrayList(((CustomSpinnerAdapter) operatorSpinner.getAdapter()).getItems(), ((CustomSpinnerAdapter) operatorSpinner.getAdapter()).getIcons());
                    activity.launchSearch(operatorName, array, spinnerCallback, operatorSpinner);
                }
            } else if (id == R.id.pickContactIV) {
                pickContact();
            } else if (id == R.id.proeedToPayButton) {
                if (validateInput()) {
                    proceedToPayment(numberInput.getText().toString().trim(), amountInput.getText().toString().trim(), category);
                }
            } else if (id == R.id.browsePlansTV) {
                if (operatorSpinner.getSelectedItemPosition() <= 0) {
                    activity.showToast(activity, activity.getString(R.string.please_select_operator));
                } else {
                    PrepaidCirclesBottomDialog.newInstance(activity, this, circles).show();
                }
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * this method is like a constructor of activity where UI binding is done
     *
     * @param inflater           this is used for inflating view
     * @param container          this is used for adding views in parent layout
     * @param savedInstanceState this is used to save instance state when come to pause state
     * @return view UI view
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The locale is applied on every call, before the cached-view check, so a reused view is
        // still shown in the saved language.
        String[] locale = activity.getResources().getStringArray(R.array.lang_locale);
        Utils.setLocale(activity, locale[APIDao.getInstance(activity).getLocaleIndex()]);
        spinnerCallback = this;
        // Returning the cached view skips all setup below, so requests are not sent again and the
        // limits are kept.
        if (rootView != null) {
            return rootView;
        }
        rootView = inflater.inflate(R.layout.fragment_prepaid_recharge_services, container, false);
        try {
            setHasOptionsMenu(true);
            TextView itemNameTV = rootView.findViewById(R.id.titleTV);
            TextView desclaimerTV = rootView.findViewById(R.id.desclaimerTV);
            TextView labelDesc = rootView.findViewById(R.id.labelDesc);
            operatorSpinner = rootView.findViewById(R.id.operatorSpinner);
            rootView.findViewById(R.id.transparentSpinner).setOnClickListener(this);
            operatorSpinner.setOnItemSelectedListener(this);
            ImageView pickContactIV = rootView.findViewById(R.id.pickContactIV);
            pickContactIV.setOnClickListener(this);
            TextInputLayout mobileNumberIL = rootView.findViewById(R.id.mobileNumberIL);
            numberInput = rootView.findViewById(R.id.mobileNumberET);
            amountInput = rootView.findViewById(R.id.rechargeAmountET);
            rootView.findViewById(R.id.browsePlansTV).setOnClickListener(this);
            Button proceedToPay = rootView.findViewById(R.id.proeedToPayButton);
            proceedToPay.setOnClickListener(this);
            amountInput.setOnEditorActionListener((v, actionId, event) -> clickOnDone(proceedToPay, v, actionId, event));
            // Without arguments, category matches no branch and subTitle stays null, so
            // subTitle.trim() below throws and the catch logs it, leaving getCircles unsent.
            if (getArguments() != null) {
                title = getArguments().getString("title");
                category = getArguments().getString("catType");
                subTitle = getArguments().getString("subTitle");
                description = getArguments().getString("description");
            }
            // Each category fills the spinner with a placeholder array until the operator response
            // replaces it, limits the number length, shows or hides the contact and plans
            // controls, and reads its own min and max config keys.
            if ("mobile".equalsIgnoreCase(category)) {
                Utils.setSpinnerValues(activity, operatorSpinner, getResources().getStringArray(R.array.array_select_mobile_operator));
                Utils.setEditTextMaxLength(numberInput, 10);
                loadOperators(category);
                pickContactIV.setVisibility(View.VISIBLE);
                desclaimerTV.setText(activity.getString(R.string.desclaimer_prepaid));
                minAmount = activity.getMinValue("prepaid_min");
                maxAmount = activity.getMaxValue("prepaid_max");
                TraceUtils.logE("Config", "Config: prepaid mobile min: " + minAmount);
                TraceUtils.logE("Config", "Config: prepaid mobile max: " + maxAmount);
            } else if ("DTH".equalsIgnoreCase(category)) {
                Utils.setSpinnerValues(activity, operatorSpinner, getResources().getStringArray(R.array.array_select_dth_operator));
                mobileNumberIL.setHint(activity.getString(R.string.dth_card_number));
                // The starting DTH limit is 15; picking an operator with a "length" list changes
                // it in onItemSelected.
                Utils.setEditTextMaxLength(numberInput, maxLength);
                rootView.findViewById(R.id.browsePlansTV).setVisibility(View.GONE);
                loadOperators(category);
                pickContactIV.setVisibility(View.GONE);
                desclaimerTV.setText((activity.getString(R.string.desclaimer_dth_data_card)));
                minAmount = activity.getMinValue("dth_min");
                maxAmount = activity.getMaxValue("dth_max");
                TraceUtils.logE("Config", "Config: dth min: " + minAmount);
                TraceUtils.logE("Config", "Config: dth max: " + maxAmount);
            } else if ("Datacard".equalsIgnoreCase(category)) {
                Utils.setSpinnerValues(activity, operatorSpinner, getResources().getStringArray(R.array.array_select_datacard_operator));
                mobileNumberIL.setHint(activity.getString(R.string.data_card_number));
                Utils.setEditTextMaxLength(numberInput, 10);
                rootView.findViewById(R.id.browsePlansTV).setVisibility(View.GONE);
                loadOperators(category);
                pickContactIV.setVisibility(View.GONE);
                desclaimerTV.setText((activity.getString(R.string.desclaimer_dth_data_card)));
                minAmount = activity.getMinValue("datacard_min");
                maxAmount = activity.getMaxValue("datacard_max");
                TraceUtils.logE("Config", "Config: datacard min: " + minAmount);
                TraceUtils.logE("Config", "Config: datacard max: " + maxAmount);
            }
            itemNameTV.setText(subTitle.trim());
            labelDesc.setText(description);
            TraceUtils.logE("Prepaid Recharge", "Prepaid Recharge TEST: " + title);
            // Circles are requested for every category, not only mobile.
            getCircles();
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
        return rootView;
    }

    /**
     * Shows the error message for either request; operators and circles keep their previous
     * values.
     */
    @Override
    public void onError(String message, int methodType) {
        activity.showToast(activity, message);
    }

    @Override
    public void onFinish(Object result, int methodType) {
        JSONObject object;
        switch (methodType) {
            case 10:
                try {
                    // A null operator response is ignored, leaving the placeholder entries in the
                    // spinner.
                    if (result != null) {
                        TraceUtils.logE("Prepaid Recharge", "operator list: " + result.toString());
                        object = new JSONObject(result.toString());
                        // Only resCode "000" counts as success; any other code shows the server's
                        // "resDesc" text.
                        if ("000".equalsIgnoreCase(object.optString("resCode"))) {
                            operators = object.optJSONArray("operators");
                            // Operator names become the spinner rows, with the category label
                            // added at index 0 to keep the p to p-1 mapping.
                            List<String> operatorList = Utils.getStringListFromJson(operators, "name");
                            String operatorLabel;
                            if ("mobile".equalsIgnoreCase(category)) {
                                operatorLabel = activity.getString(R.string.select_mobile_operator);
                                operatorList.add(0, operatorLabel);
                            } else if ("DTH".equalsIgnoreCase(category)) {
                                operatorLabel = activity.getString(R.string.select_dth_operator);
                                operatorList.add(0, operatorLabel);
                            } else if ("Datacard".equalsIgnoreCase(category)) {
                                operatorLabel = activity.getString(R.string.select_datacard_operator);
                                operatorList.add(0, operatorLabel);
                            }
                            List<String> iconsList = Utils.getStringListFromJson(operators, "img");
                            // An empty icon is added at index 0 so that icons stay aligned with
                            // the labels after the label row.
                            if (iconsList != null) {
                                //Adding empty string as in operatorList the operator title is added
                                iconsList.add(0, "");
                            }

                            Utils.setSpinnerValues(activity, operatorSpinner, operatorList, iconsList);
                        } else {
                            activity.showResDescMsg(object, "resDesc");
                        }
                    }
                } catch (Throwable t) {
                    TraceUtils.logThrowable(t);
                }
                break;
            case 11:
                try {
                    // Unlike case 10, a null result is not checked here; the exception it raises
                    // is caught and logged below.
                    TraceUtils.logE("Prepaid Recharge", "circles list: " + result.toString());
                    object = new JSONObject(result.toString());
                    if ("000".equalsIgnoreCase(object.optString("resCode"))) {
                        circles = object.optJSONArray("circles");
                    } else {
                        activity.showResDescMsg(object, "resDesc");
                    }
                } catch (Throwable t) {
                    TraceUtils.logThrowable(t);
                }
                break;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if(!hidden){
            AppAnalytic.getInstance(activity).analyticScreen(activity, title);
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        try {
            if (parent.getId() == R.id.operatorSpinner) {
                if (position > 0) {
                    if ("DTH".equalsIgnoreCase(category)) {
                        JSONObject object = (JSONObject) operators.get(position - 1);
                        String lengthCSV = Utils.getString(object, "length");
                        if (!TextUtils.isEmpty(lengthCSV)) {
                            String[] lengthArray = lengthCSV.split("\\|");
                            if (lengthArray != null) {
                                int maxValue = 0;
                                for (String aLengthArray : lengthArray) {
                                    int aLength = Integer.parseInt(aLengthArray);
                                    if (aLength > maxValue) {
                                        maxValue = aLength;
                                    }
                                }
                                // Clearing the field stops a number typed for another operator
                                // from staying under the new limit.
                                numberInput.setText("");
                                Utils.setEditTextMaxLength(numberInput, maxValue);
                            } else {
                                int maxValue = 0;
                                for (String aLengthArray : lengthArray) {
                                    int aLength = Integer.parseInt(aLengthArray);
                                    if (aLength > maxValue) {
                                        maxValue = aLength;
                                    }
                                }
                                numberInput.setText("");
                                Utils.setEditTextMaxLength(numberInput, maxValue);
                            }
                        } else {
                            numberInput.setText("");
                            Utils.setEditTextMaxLength(numberInput, maxLength);
                        }
                    } else if ("mobile".equalsIgnoreCase(category)) {
                        getCircles();
                    }
                } else {
                    if ("DTH".equalsIgnoreCase(category)) {
                        numberInput.setText("");
                        Utils.setEditTextMaxLength(numberInput, maxLength);
                    }
                }
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Opens the system picker on phone rows with request code 1, so the returned URI has the
     * NUMBER column that handleContactResult reads.
     */
    public void pickContact() {
        startActivityForResult(
                new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI),
                1
        );
    }

    @Override
    public void selectedPosition(Integer position, Spinner spinner) {
        TraceUtils.logE("Selected spinner position: ", "Selected spinner position: " + position);
        if (spinner != null) {
            spinner.setSelection(position);
        }
    }

    @Override
    public void updateAmount(String amount) {
        activity.clearOneFragmentBackStack();
        amountInput.setText(amount);
        amountInput.bringToFront();
    }

    @Override
    public void updateCircle(String code) {
        activity.launchPrepaidRechargePlans(getSelectedOperatorId(), code, this);
    }
}

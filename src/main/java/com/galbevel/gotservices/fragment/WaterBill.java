/*
 * A water-bill payment screen that takes a CAN number and fetches the bill for it, and also lists
 * previous bills that can be paid or deleted. Proceed, the keyboard Done action and a previous
 * bill's pay button all go through fetchBillDetails, which sends a signed JSON POST that comes
 * back to onFinish with request code 201. A "000" response stores the number for autocomplete and
 * adds a BillPaymentsDetailView child fragment. Results with codes 4001 and 4002 manage the
 * previous-bill card. Any edit to the number field or any operator selection detaches the visible
 * detail fragment, so stale bill data is never left beside new input.
 */
package com.galbevel.gotservices.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galbevel.gotservices.GOTServicesApplication;
import com.galbevel.gotservices.R;
import com.galbevel.gotservices.TAppFolio;
import com.galbevel.gotservices.adapter.OperatorsAdapterForRecharge;
import com.galbevel.gotservices.adapter.PreviousBillsAdapter;
import com.galbevel.gotservices.callbacks.UpdateCallBack;
import com.galbevel.gotservices.common.AppAnalytic;
import com.galbevel.gotservices.common.Item;
import com.galbevel.gotservices.constants.APIConstants;
import com.galbevel.gotservices.dao.APIDao;
import com.galbevel.gotservices.dao.ServicesDao;
import com.galbevel.gotservices.dto.PredectiveNumber;
import com.galbevel.gotservices.tasks.HTTPPostTask;
import com.galbevel.gotservices.utils.Utils;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WaterBill extends Parent implements UpdateCallBack {

    /**
     * Assigned in onAttach; every UI helper, network call and resource lookup in this fragment
     * goes through it.
     */
    private TAppFolio activity;
    /**
     * Cached view: onCreateView returns it when already set, so views, adapters and listeners are
     * built only once per fragment instance.
     */
    private View rootView;
    /**
     * Set by fetchBillDetails and passed to the detail fragment by showBillDetails.
     */
    private String targetNumber;
    /**
     * The most recently added detail child; it is null until the first successful fetch, which
     * every removal path checks for.
     */
    private BillPaymentsDetailView billDetailsFragment;
    private Button proceedButton;
    private String title;
    private String description;
    private AutoCompleteTextView canNumberField;
    private CardView previousBillCard;
    private PreviousBillsAdapter previousBillsAdapter;
    private ImageView rightArrowImage;
    /**
     * There is one operator, so the operator list has one item and updateRightImage always hides
     * the arrow.
     */
    String[] operatorNames = {
            "HMWSSB_SOUTH"
    };
    /**
     * Used only to delay hiding the right arrow in updateRightImage.
     */
    Handler handler = new Handler();

    public static WaterBill newInstance(Bundle data) {
        WaterBill fragment = new WaterBill();
        fragment.setArguments(data);
        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity.hideOnlySoftKeyboard();
    }

    @Override
    public void onAttach(@NotNull Context context) {
        super.onAttach(context);
        // A context that is not a TAppFolio throws ClassCastException here, and every later call
        // goes through activity.
        this.activity = (TAppFolio) context;
    }

    @Override
    public boolean back() {

        // Returns true only when it detached a visible detail fragment, so the caller treats the
        // back press as consumed; it returns false otherwise, including after an exception.
        try {
            FragmentManager childFragmentManager = getChildFragmentManager();
            FragmentTransaction fragmentTransaction = childFragmentManager.beginTransaction();
            if (null != billDetailsFragment && billDetailsFragment.isVisible()) {
                fragmentTransaction.detach(billDetailsFragment);
                // A plain commit is used while the activity is visible; otherwise
                // commitAllowingStateLoss avoids the exception a commit can throw after state has
                // been saved.
                if (GOTServicesApplication.isInterestingActivityVisible()) {
                    fragmentTransaction.commit();
                } else {
                    fragmentTransaction.commitAllowingStateLoss();
                }
                return true;
            }
        } catch (Exception ignored) {
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        try {
            activity.hideOnlySoftKeyboard();
            int id = v.getId();
            if (id == R.id.proceedButton) {
                // When the service status check fails, the click is dropped without any message
                // from this method.
                if (!activity.getServieStatus(1)) {// check service status
                    return;
                }
                // The text is not trimmed, so a number made only of spaces passes this check and
                // is sent.
                if (TextUtils.isEmpty(canNumberField.getText().toString())) {
                    canNumberField.setError(activity.getString(R.string.p_e_can_number));
                    canNumberField.requestFocus();
                } else {
                    // Detaching first means the old bill is not shown while the new request is in
                    // flight or after it fails.
                    removeChildDetailsFragmentIfAlreadyAdded();
                    fetchBillDetails(canNumberField.getText().toString());
                }
            } else if (id == R.id.sampleBillTV) {
                activity.showSampleBillDialog("water");
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The locale is applied before the cached-view check, so it is set again on every
        // onCreateView call.
        String locale = activity.getResources().getStringArray(R.array.lang_locale)[APIDao.getInstance(activity).getLocaleIndex()];// for localization
        Utils.setLocale(activity, locale);
        if (rootView != null) {
            return rootView;
        }
        rootView = inflater.inflate(R.layout.fragment_water_bill, container, false);
        TextView sampleBill = rootView.findViewById(R.id.sampleBillTV);
        rightArrowImage = rootView.findViewById(R.id.rightArrowIV);
        previousBillCard = rootView.findViewById(R.id.previousBillLayout);
        RecyclerView previousBillsRV = rootView.findViewById(R.id.previousBillsRecyclerView);
        // Clicks on rows of this adapter go to clickListener below, which handles the deleteTV and
        // payTV ids.
        previousBillsAdapter = new PreviousBillsAdapter(activity, 2);
        previousBillsAdapter.setOnclickListener(clickListener);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        previousBillsRV.setLayoutManager(layoutManager);
        previousBillsRV.setAdapter(previousBillsAdapter);
        canNumberField = rootView.findViewById(R.id.canNumberACTV);
        proceedButton = rootView.findViewById(R.id.proceedButton);
        Button payNowButton = rootView.findViewById(R.id.payNowButton);
        proceedButton.setOnClickListener(this);
        payNowButton.setOnClickListener(this);
        sampleBill.setOnClickListener(this);

        // The watcher detaches the detail fragment after any edit, typed or programmatic.
        addTextWatcher(canNumberField);

        TextView tvLblBillPaymentDesc = rootView.findViewById(R.id.labelBillPaymentsDesc);
        TextView tvBillPaymentLabel = rootView.findViewById(R.id.labelBillPayments);
        if (getArguments() != null) {
            title = getArguments().getString("title");
            description = getArguments().getString("desc");
        }
        tvBillPaymentLabel.setText(title);
        tvLblBillPaymentDesc.setText(description);

        //Set the number of characters the user must type before the drop down list is shown
        canNumberField.setThreshold(1);

        //Set the drop down view below the EditText
        canNumberField.setDropDownVerticalOffset(0);
        // Fills the autocomplete dropdown from stored numbers (type 2) before the user types.
        loadRecentNumbers();

        canNumberField.setOnEditorActionListener((v, actionId, event) -> handleEditorAction(v, actionId, event));
        setupOperatorsList(rootView);
        // The result comes back to onFinish and is handled by case 4001.
        activity.getPreviousBillDetails(1, this, "WaterBill");
        return rootView;

    }

    private void addTextWatcher(EditText mET) {
        mET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // This runs after every change, including setText in fetchBillDetails, so details
                // shown for an older number are removed.
                removeChildDetailsFragmentIfAlreadyAdded();
            }
        });
    }

    @Override
    public void onError(String errorMsg, int requestCode) {
        activity.showToast(activity, errorMsg);
    }

    @Override
    public void onFinish(Object result, int requestCode) {

        try {
            switch (requestCode) {

                // Bill-fetch response from fetchBillDetails.
                case 201:

                    if (result != null) {
                        JSONObject jsonObject = new JSONObject(result.toString());
                        // "000" is the success code checked for every request code here; anything
                        // else shows the server's resDesc.
                        if ("000".equalsIgnoreCase(jsonObject.optString("resCode"))) {
                            // Saved before the details are shown, while the field still holds the
                            // fetched number.
                            saveRecentNumber(); // Is it is successful response, save recent typed number to populate it next time
                            showBillDetails(jsonObject);
                        } else {
                            activity.showResDescMsg(jsonObject, "resDesc");
                            removeChildDetailsFragmentIfAlreadyAdded();
                        }
                    }

                    break;
                case 4001: {
                    try {
                        if (result == null) {
                            return;
                        }

                        JSONObject jsonObject = new JSONObject(result.toString());

                        if ("000".equalsIgnoreCase(jsonObject.optString("resCode"))) {

                            // Without a billReminders key the method returns and leaves the card's
                            // visibility as it was.
                            if (!jsonObject.has("billReminders")) {
                                return;
                            }

                            ArrayList<String> billids = new ArrayList<>();
                            billids.add("7");
                            // Only reminders matching bill id "7" are kept; an empty or null
                            // result hides the card.
                            JSONArray list = activity.getFilteredJsonArray(jsonObject.optJSONArray("billReminders"), billids);


                            if (null == list || list.length() <= 0) {
                                previousBillCard.setVisibility(View.GONE);
                            } else {
                                previousBillCard.setVisibility(View.VISIBLE);
                                previousBillsAdapter.setItems(list);
                                previousBillsAdapter.notifyDataSetChanged();
                            }
                        } else {
                            previousBillCard.setVisibility(View.GONE);

                        }

                    } catch (Exception ignored) {
                    }
                    break;
                }
                // On success it shows resDesc and then requests the previous-bill list again, so
                // the card is refreshed through case 4001.
                case 4002:
                    if (result != null) {
                        JSONObject jsonObject = new JSONObject(result.toString());
                        if ("000".equalsIgnoreCase(jsonObject.optString("resCode"))) {
                            activity.showToast(activity, Utils.getString(jsonObject, "resDesc"));
                            activity.getPreviousBillDetails(7, this, "WaterBill");
                        } else {
                            activity.showResDescMsg(jsonObject, "resDesc");
                        }
                    }
                    break;
            }
        } catch (Exception ignored) {
        }

    }

    @Override
    public void onHiddenChanged(boolean isHidden) {
        super.onHiddenChanged(isHidden);
        if (!isHidden)
            AppAnalytic.getInstance(activity).analyticScreen(activity, title);
    }

    /**
     * Detaches, rather than removes, the visible detail child; it does nothing when no detail has
     * been shown or the detail is already hidden.
     */
    public void removeChildDetailsFragmentIfAlreadyAdded() {
        if (null != billDetailsFragment && billDetailsFragment.isVisible()) {
            FragmentManager childFragmentManager = getChildFragmentManager();
            FragmentTransaction fragmentTransaction = childFragmentManager.beginTransaction();
            fragmentTransaction.detach(billDetailsFragment);
            if (GOTServicesApplication.isInterestingActivityVisible()) {
                fragmentTransaction.commit();
            } else {
                fragmentTransaction.commitAllowingStateLoss();
            }
        }
    }

    @Override
    public void updateOperator(String selectedOperatorName) {
        removeChildDetailsFragmentIfAlreadyAdded();
        activity.hideOnlySoftKeyboard();
    }

    @Override
    public void updateBirthDeathRecordSelection(JSONObject jsonObject) {
    }

    /**
     * Shared by Proceed and the previous-bill pay action. Writing the number into the field fires
     * the text watcher, which clears any visible details before the request goes out.
     */
    private void fetchBillDetails(String canNumber) {
        targetNumber = canNumber;
        canNumberField.setText(targetNumber);
        // The endpoint comes from the "domain" property; the server picks the operation from the
        // Service and Action headers.
        final String URL = Utils.getPropertyValue(activity, "domain");
        HTTPPostTask commontask = new HTTPPostTask(activity, this);
        commontask.setSignatureEnable(true);
        Item item = APIConstants.getReqHeaders(activity);
        item.setAttribute("Service", "eSeva");
        item.setAttribute("Action", "7");
        item.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        commontask.setHeaders(item);
        commontask.setContentType("application/json");
        JSONObject json = new JSONObject();
        try {
            // The current time in milliseconds serves as the tid value.
            json.put("tid", System.currentTimeMillis() + "");
            json.put("number", canNumber);
            json.put("mobileNo", APIDao.getInstance(activity).getString("userMobileNumber", ""));
            json.put("channel", "ANDROID");
        } catch (JSONException e) {
        }
        String request = json.toString();
        // Request code 201 sends the response to onFinish case 201; a failure goes to onError,
        // which shows a toast.
        commontask.userRequest(activity.getString(R.string.please_wait), 201, URL, request);
    }

    /**
     * Each success creates a new detail fragment and replaces the reference in
     * billDetailsFragment. The bundle carries the raw response, type 1 and the number that was
     * fetched.
     */
    private void showBillDetails(JSONObject response) {
        Bundle data = new Bundle();
        data.putString("jsonObject", response.toString());
        data.putInt("type", 1);
        data.putString("targetNumber", targetNumber);
        billDetailsFragment = new BillPaymentsDetailView();
        billDetailsFragment.setArguments(data);
        FragmentManager childFragmentManager = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = childFragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.fragmentSubContainer, billDetailsFragment);
        // Putting the transaction on the back stack lets a back press pop the detail view as well
        // as the back() detach.
        fragmentTransaction.addToBackStack("waterBillDetail");
        if (GOTServicesApplication.isInterestingActivityVisible()) {
            fragmentTransaction.commit();
        } else {
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    /**
     * Done triggers the same checks as tapping Proceed; returning false lets the default IME
     * handling still run.
     */
    private boolean handleEditorAction(TextView v, int i, KeyEvent keyEvent) {
        if (i == EditorInfo.IME_ACTION_DONE) {
            proceedButton.callOnClick();
        }
        return false;
    }

    private void setupOperatorsList(View rootView) {
        RecyclerView operatorsRV = rootView.findViewById(R.id.operatorsRecyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
        linearLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        operatorsRV.setLayoutManager(linearLayoutManager);
        OperatorsAdapterForRecharge waterOperatorsAdapter = new OperatorsAdapterForRecharge(this, this, operatorNames, activity);
        operatorsRV.setAdapter(waterOperatorsAdapter);
        // Selects the first operator so the adapter starts with a highlighted choice.
        if (null != operatorNames && operatorNames.length > 0) {
            waterOperatorsAdapter.setSelectedPosition(0);
        }
    }

    /**
     * Stores the field text under the logged-in mobile number with type 2, the same type
     * loadRecentNumbers reads, then rebuilds the dropdown so the new number appears at once.
     */
    private void saveRecentNumber() {
        PredectiveNumber number = new PredectiveNumber();
        number.setLoginId(APIDao.getInstance(activity).getString("userMobileNumber", ""));
        number.setNumber(canNumberField.getText().toString());
        number.setType(2);
        ServicesDao.getInstance(activity).save(number);
        loadRecentNumbers();
    }

    /**
     * Builds a new ArrayAdapter on every call; the list is filtered by the stored user mobile
     * number and type 2.
     */
    private void loadRecentNumbers() {
        // get all recent numbers
        ArrayList list = ServicesDao.getInstance(activity).getAllPredectiveNumbers(APIDao.getInstance(activity).getString("userMobileNumber", ""), 2);
        ArrayAdapter adapter = new ArrayAdapter<>
                (activity, R.layout.item_bus_route_search, list);
        canNumberField.setAdapter(adapter);
    }

    private void hideRightArrow() {
        rightArrowImage.setVisibility(View.GONE);
    }

    /**
     * The arrow stays visible only while there are more operators than itemCount + 1. With one
     * operator and itemCount 0, 1 > 1 is false, so the arrow is hidden after 200 ms.
     */
    public void updateRightImage(int i, int itemCount) {

        if (operatorNames.length > (itemCount + 1)) {
            rightArrowImage.setVisibility(View.VISIBLE);
        } else {
            handler.postDelayed(this::hideRightArrow, 200);
        }
    }

    /**
     * Listener for the previous-bills adapter. Each row view's tag is cast to JSONObject; any
     * exception, including a bad cast, is swallowed.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            try {
                switch (view.getId()) {
                    case R.id.deleteTV: {
                        if (!activity.getServieStatus(1)) {
                            return;
                        }
                        JSONObject obj = (JSONObject) view.getTag();
                        // Passes this fragment as the callback for the deletion.
                        activity.getDeletePreviousBill(obj, WaterBill.this);
                        break;
                    }
                    case R.id.payTV: {
                        if (!activity.getServieStatus(1)) {
                            return;
                        }

                        JSONObject jsonObject = (JSONObject) view.getTag();
                        Utils.logRepeatEventToFirebase(activity, Utils.getString(jsonObject, "servicename"), "pay");
                        // Pay reuses the normal fetch path with the stored number, which also
                        // writes that number into the input field.
                        fetchBillDetails(Utils.getString(jsonObject, "number"));

                        break;
                    }
                }
            } catch (Exception ignored) {
            }
        }
    };
}

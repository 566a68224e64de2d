/*
 * Collects a number and an operator, sends a bill fetch, and layers the returned bill over the
 * form as a child BillPaymentsDetailView. The operator tiles report picks through updateOperator,
 * and both the proceed button and the saved-bill rows funnel into fetchBillDetails. onFinish
 * dispatches the replies by request code. targetNumber and billOperator are captured at fetch
 * time, so the details always receive the number and operator that were actually sent. Any edit,
 * new tile or back press detaches the details, so a bill on screen always matches the form.
 */
package com.galbevel.gotservices.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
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
import com.galbevel.gotservices.common.Item;
import com.galbevel.gotservices.constants.APIConstants;
import com.galbevel.gotservices.constants.Constants;
import com.galbevel.gotservices.dao.APIDao;
import com.galbevel.gotservices.tasks.HTTPPostTask;
import com.galbevel.gotservices.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Postpaid mobile, landline and internet page of the bills pager (services 53, 54 and 5, told by
 * the "selectionType" argument): takes the number with the picked operator, fetches its bill
 * (request 201) and shows it in BillPaymentsDetailView, which pays it. Saved bills load with 4001
 * and are deleted with 4002, as in WaterBill.
 */
public class TelephoneBill extends Parent implements UpdateCallBack {

    private TAppFolio activity;
    private View rootView;
    private String targetNumber;
    /**
     * Set only by updateOperator, so it stays null until the operators adapter reports a pick.
     */
    private String selectedOperator;
    // the operator of the bill fetched: the picked tile's, or a saved bill's own
    private String billOperator;
    /**
     * Either "landline", "internet" or anything else (default "mobile"); it picks the operator
     * list and is sent as the fetch's "type".
     */
    private String selectionType;
    /**
     * The bill currently layered over the form, or null before the first successful fetch; back
     * and removeChildDetailsFragmentIfAlreadyAdded act only while it is visible.
     */
    private BillPaymentsDetailView billDetailsFragment;
    private String title;
    private AutoCompleteTextView numberField;
    private CardView previousBillCard;
    private PreviousBillsAdapter previousBillsAdapter;
    private ImageView rightArrowImage;
    /**
     * Used both for the tiles and for filtering saved bills. onCreateView fills it before sending
     * the saved-bills request, so it is set when the 4001 reply arrives.
     */
    String[] operatorNames;
    /**
     * Posts the delayed arrow hide in updateRightImage.
     */
    Handler handler = new Handler();

    public static TelephoneBill newInstance(Bundle data) {
        TelephoneBill fragment = new TelephoneBill();
        fragment.setArguments(data);
        return fragment;
    }

    @Override
    public void onAttach(@NotNull Context context) {
        super.onAttach(context);
        this.activity = (TAppFolio) context;
    }

    @Override
    public boolean back() {
        // Returning true tells the caller the back press was used up by closing the bill details;
        // false lets the page itself go back.
        if (null != billDetailsFragment && billDetailsFragment.isVisible()) {
            removeChildDetailsFragmentIfAlreadyAdded();
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        activity.hideOnlySoftKeyboard();
        if (v.getId() == R.id.proceedButton) {
            // Nothing happens at all when activity.getServieStatus(1) is false, not even the
            // empty-number check.
            if (!activity.getServieStatus(1)) {
                return;
            }
            // An empty number puts the error on the field, worded with this page's title, and
            // sends no request.
            if (TextUtils.isEmpty(numberField.getText().toString())) {
                numberField.setError(activity.getString(R.string.p_e_, title));
                numberField.requestFocus();
            } else {
                // The old details are detached first so the new reply is not stacked over a stale
                // bill.
                removeChildDetailsFragmentIfAlreadyAdded();
                fetchBillDetails(numberField.getText().toString(), selectedOperator);
            }
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Utils.setLocale(activity, activity.getResources().getStringArray(R.array.lang_locale)[APIDao.getInstance(activity).getLocaleIndex()]);
        // The view is built once and reused when the fragment comes back, keeping the number,
        // tiles and saved bills; only the locale is applied again each time.
        if (rootView != null) {
            return rootView;
        }
        rootView = inflater.inflate(R.layout.fragment_bill_fetch, container, false);
        rightArrowImage = rootView.findViewById(R.id.rightArrowIV);
        previousBillCard = rootView.findViewById(R.id.previousBillLayout);
        RecyclerView previousBillsRV = rootView.findViewById(R.id.previousBillsRecyclerView);
        previousBillsAdapter = new PreviousBillsAdapter(activity, PreviousBillsAdapter.TYPE_TELEPHONE);
        previousBillsAdapter.setOnclickListener(clickListener);
        previousBillsRV.setLayoutManager(new LinearLayoutManager(activity));
        previousBillsRV.setAdapter(previousBillsAdapter);
        numberField = rootView.findViewById(R.id.numberACTV);
        Button proceedButton = rootView.findViewById(R.id.proceedButton);
        proceedButton.setOnClickListener(this);
        numberField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any change to the number detaches the bill shown, including the change
                // fetchBillDetails makes. fetchBillDetails sets the text before sending, so the
                // detach happens before the new details are added.
                removeChildDetailsFragmentIfAlreadyAdded();
            }
        });
        if (getArguments() != null) {
            // Without arguments, selectionType and title both stay null, which still yields the
            // mobile operators below.
            selectionType = getArguments().getString("selectionType", "mobile");
            title = getArguments().getString("title");
            ((TextView) rootView.findViewById(R.id.labelBillPaymentsDesc)).setText(getArguments().getString("desc"));
        }
        ((TextView) rootView.findViewById(R.id.labelBillPayments)).setText(title);
        numberField.setHint(title);

        // The operators of the selection type, named as Constants.OPERATOR_PAY_ACTIONS names them.
        if ("landline".equals(selectionType)) {
            operatorNames = new String[]{Constants.OPERATOR_AIRTEL_LANDLINE, Constants.OPERATOR_BSNL_AND_LANDLINE, Constants.OPERATOR_TATA_TELE_SERVICES};
        } else if ("internet".equals(selectionType)) {
            operatorNames = new String[]{Constants.OPERATOR_ACT, Constants.OPERATOR_HATHWAY};
        } else {
            operatorNames = new String[]{Constants.OPERATOR_AIRTEL, Constants.OPERATOR_IDEA, Constants.OPERATOR_VODAFONE, Constants.OPERATOR_RELIANCE};
        }
        RecyclerView operatorsRV = rootView.findViewById(R.id.operatorsRecyclerView);
        operatorsRV.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        OperatorsAdapterForRecharge operatorsAdapter = new OperatorsAdapterForRecharge(this, this, operatorNames, activity);
        operatorsRV.setAdapter(operatorsAdapter);
        // Highlights the first tile; selectedOperator itself changes only through updateOperator.
        operatorsAdapter.setSelectedPosition(0);
        // Loads the saved bills; the reply is handled in onFinish under request code 4001.
        activity.getPreviousBillDetails(1, this, "TelephoneBill");
        return rootView;
    }

    @Override
    public void onError(String errorMsg, int requestCode) {
        activity.showToast(activity, errorMsg);
    }

    @Override
    public void onFinish(Object result, int requestCode) {
        try {
            if (result == null) {
                // A null result leaves the screen as it is. JSON errors and any other exception
                // below are swallowed by the catch.
                return;
            }
            JSONObject jsonObject = new JSONObject(result.toString());
            boolean success = "000".equalsIgnoreCase(jsonObject.optString("resCode"));
            switch (requestCode) {
                case 201:
                    if (success) {
                        showBillDetails(jsonObject);
                    } else {
                        activity.showResDescMsg(jsonObject, "resDesc");
                    }
                    break;
                case 4001:
                    // A success without a billReminders key leaves the saved-bills card as it was.
                    // A failure reaches the code below with a null list and hides the card.
                    if (success && !jsonObject.has("billReminders")) {
                        return;
                    }
                    ArrayList<String> billIds = new ArrayList<>();
                    // Uses "3", the same id this page sends as the fetch's Action and the details'
                    // type, so only saved bills of this kind are kept.
                    billIds.add("3");
                    JSONArray list = success ? activity.getFilteredJsonArray(jsonObject.optJSONArray("billReminders"), billIds) : null;
                    // only the bills of this page's operators
                    for (int i = list == null ? -1 : list.length() - 1; i >= 0; i--) {
                        // The loop walks from the end so removing index i never shifts an entry
                        // not yet checked. With networks [A, X, B] and X not on this page, i=1 is
                        // removed and i=0 is still examined.
                        if (!Arrays.asList(operatorNames).contains(Utils.getString(list.getJSONObject(i), "network"))) {
                            list.remove(i);
                        }
                    }
                    if (null == list || list.length() <= 0) {
                        previousBillCard.setVisibility(View.GONE);
                    } else {
                        previousBillCard.setVisibility(View.VISIBLE);
                        previousBillsAdapter.setItems(list);
                        previousBillsAdapter.notifyDataSetChanged();
                    }
                    break;
                case 4002:
                    if (success) {
                        activity.showToast(activity, Utils.getString(jsonObject, "resDesc"));
                        // After a delete succeeds, the saved bills are requested again so the card
                        // can drop the deleted one.
                        activity.getPreviousBillDetails(7, this, "TelephoneBill");
                    } else {
                        activity.showResDescMsg(jsonObject, "resDesc");
                    }
                    break;
            }
        } catch (Exception ignored) {
        }
    }

    public void removeChildDetailsFragmentIfAlreadyAdded() {
        if (null != billDetailsFragment && billDetailsFragment.isVisible()) {
            // detach tears down the details' view while the child manager keeps the instance. Its
            // isVisible then returns false, so a second call does nothing.
            FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
            fragmentTransaction.detach(billDetailsFragment);
            // commit throws IllegalStateException once the activity's state is saved. So when
            // GOTServicesApplication reports the activity as not visible, the transaction is
            // committed allowing state loss instead.
            if (GOTServicesApplication.isInterestingActivityVisible()) {
                fragmentTransaction.commit();
            } else {
                fragmentTransaction.commitAllowingStateLoss();
            }
        }
    }

    @Override
    public void updateOperator(String selectedOperatorName) {
        // A new operator makes any bill on screen stale, so the details are detached at the same
        // time.
        selectedOperator = selectedOperatorName;
        removeChildDetailsFragmentIfAlreadyAdded();
        activity.hideOnlySoftKeyboard();
    }

    /**
     * Part of UpdateCallBack; this page has no birth or death records and ignores the call.
     */
    @Override
    public void updateBirthDeathRecordSelection(JSONObject jsonObject) {
    }

    private void fetchBillDetails(String number, String operator) {
        // Stored before the request so showBillDetails can hand the same number and operator to
        // the details when request 201 answers.
        targetNumber = number;
        billOperator = operator;
        numberField.setText(targetNumber);
        HTTPPostTask task = new HTTPPostTask(activity, this);
        task.setSignatureEnable(true);
        Item item = APIConstants.getReqHeaders(activity);
        item.setAttribute("Service", "eSeva");
        item.setAttribute("Action", "3");
        item.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        task.setHeaders(item);
        task.setContentType("application/json");
        JSONObject json = new JSONObject();
        try {
            // Each request gets a fresh tid: the current time in milliseconds as a string.
            json.put("tid", System.currentTimeMillis() + "");
            json.put("number", number);
            json.put("mobileNo", APIDao.getInstance(activity).getString("userMobileNumber", ""));
            json.put("channel", "ANDROID");
            json.put("network", operator);
            // Tells the gateway which of the three kinds (mobile, landline or internet) the number
            // belongs to.
            json.put("type", selectionType);
        } catch (JSONException ignored) {
        }
        task.userRequest(activity.getString(R.string.please_wait), 201, Utils.getPropertyValue(activity, "domain"), json.toString());
    }

    private void showBillDetails(JSONObject response) {
        Bundle data = new Bundle();
        data.putString("jsonObject", response.toString());
        data.putInt("type", 3);
        data.putString("selectedType", selectionType);
        // The payable range comes from the activity's postpaid_min and postpaid_max values and is
        // passed to the details as minValue and maxValue.
        data.putInt("minValue", activity.getMinValue("postpaid_min"));
        data.putInt("maxValue", activity.getMaxValue("postpaid_max"));
        data.putString("selectedOperator", billOperator);
        data.putString("targetNumber", targetNumber);
        billDetailsFragment = new BillPaymentsDetailView();
        billDetailsFragment.setArguments(data);
        FragmentManager childFragmentManager = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = childFragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.fragmentSubContainer, billDetailsFragment);
        // Each fetch adds a new details fragment and a new back-stack entry. The previous one has
        // already been detached by onClick, or by the text watcher that fetchBillDetails fires.
        fragmentTransaction.addToBackStack("telephoneBillDetail");
        if (GOTServicesApplication.isInterestingActivityVisible()) {
            fragmentTransaction.commit();
        } else {
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    private void hideRightArrow() {
        rightArrowImage.setVisibility(View.GONE);
    }

    /** As WaterBill: the arrow shows while operators lie beyond the last one bound. */
    public void updateRightImage(int i, int itemCount) {
        // With landline's three operators, itemCount 1 gives 3 > 2 and shows the arrow. itemCount
        // 2 gives 3 > 3, which is false, so the arrow is hidden 200 ms later.
        if (operatorNames.length > (itemCount + 1)) {
            rightArrowImage.setVisibility(View.VISIBLE);
        } else {
            handler.postDelayed(this::hideRightArrow, 200);
        }
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // A failed service check, a tag that is not a JSONObject or any other failure here
            // ends silently.
            try {
                if (!activity.getServieStatus(1)) {
                    return;
                }
                // Each saved-bill row carries its bill JSON as the clicked view's tag.
                JSONObject bill = (JSONObject) view.getTag();
                if (view.getId() == R.id.deleteTV) {
                    activity.getDeletePreviousBill(bill, TelephoneBill.this);
                } else if (view.getId() == R.id.payTV) {
                    // Paying a saved bill fetches it afresh with its own network, so billOperator
                    // follows the saved bill even if another tile is picked.
                    fetchBillDetails(Utils.getString(bill, "number"), Utils.getString(bill, "network"));
                }
            } catch (Exception ignored) {
            }
        }
    };
}

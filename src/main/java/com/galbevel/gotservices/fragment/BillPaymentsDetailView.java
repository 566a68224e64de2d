/*
 * Shows a bill's details in an expandable list, choosing one of four adapters from the bill type
 * and operator passed in the fragment arguments. onAttach keeps the hosting activity, and
 * onCreateView applies the saved locale, reads the arguments, parses the bill JSON and calls
 * setupAdapter. setupAdapter installs the adapter and then posts a scroll of the enclosing
 * ScrollView for half a second later. That ScrollView comes from outside through
 * setParentScrollView; if it has not been set by the time the post runs, the scroll is skipped.
 */
package com.galbevel.gotservices.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galbevel.gotservices.R;
import com.galbevel.gotservices.TAppFolio;
import com.galbevel.gotservices.adapter.BillDetailsExpandableAdapter;
import com.galbevel.gotservices.adapter.ElectricityBillDetailsExpandableAdapter;
import com.galbevel.gotservices.adapter.ElectricityBillDetailsExpandableAdapterNew;
import com.galbevel.gotservices.adapter.HMWSSBWaterBillDetailsExpandableAdapter;
import com.galbevel.gotservices.dao.APIDao;
import com.galbevel.gotservices.utils.Utils;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

public class BillPaymentsDetailView extends Parent {

    /**
     * Filled from the fragment arguments in onCreateView and passed unchanged to whichever adapter
     * setupAdapter builds.
     */
    private String targetNumber, selectedType, selectedOperator, amountPayable;
    private ExpandableListView expandableListView;
    private JSONObject billDetails;
    private TAppFolio activity;
    private ScrollView parentScrollView;
    /**
     * 2 selects the electricity adapters, 1 the water adapter, and any other value the general
     * adapter; it defaults to 1 when the argument is absent.
     */
    private int billType;
    /**
     * Passed only to BillDetailsExpandableAdapter; Bundle.getInt gives 0 for either one when the
     * argument is missing.
     */
    private int minValue, maxValue;
    /**
     * Created with the fragment, so it posts to the Looper of the thread that constructed it,
     * which the delayed scroll relies on.
     */
    private final Handler handler = new Handler();

    // Method to scroll the parent scroll view to the bottom
    private void scrollToBottom() {
        if (parentScrollView != null) {
            parentScrollView.fullScroll(View.FOCUS_DOWN);
        }
    }

    /**
     * Must run after billDetails, expandableListView and the argument fields are set, because
     * every adapter receives them at construction.
     */
    private void setupAdapter() {
        try {
            if (billType == 2) {
                // This is an exact, case-sensitive match; selectedOperator defaults to an empty
                // string, so it is not null here when arguments exist. This adapter, unlike the
                // other electricity one, gets no billType.
                if (selectedOperator.equals("TSSPDCL")) {
                    ElectricityBillDetailsExpandableAdapterNew expandListAdapter = new ElectricityBillDetailsExpandableAdapterNew(
                            billDetails, activity, expandableListView,
                            selectedType, selectedOperator, targetNumber,
                            amountPayable
                    );
                    expandableListView.setAdapter(expandListAdapter);
                } else {
                    ElectricityBillDetailsExpandableAdapter expandListAdapter = new ElectricityBillDetailsExpandableAdapter(
                            billDetails, activity, expandableListView,
                            billType, selectedType, selectedOperator, targetNumber,
                            amountPayable
                    );
                    expandableListView.setAdapter(expandListAdapter);
                }

            } else {
                // The water and general adapters also receive this fragment, unlike the
                // electricity adapters.
                if (billType == 1) {
                    HMWSSBWaterBillDetailsExpandableAdapter expandListAdapter = new HMWSSBWaterBillDetailsExpandableAdapter(billDetails, activity,
                            expandableListView,
                            billType, selectedType, selectedOperator,
                            targetNumber,
                            this,
                            amountPayable);
                    expandableListView.setAdapter(expandListAdapter);
                } else {
                    BillDetailsExpandableAdapter expandListAdapter = new BillDetailsExpandableAdapter(billDetails, activity,
                            expandableListView,
                            selectedType, selectedOperator,
                            targetNumber,
                            this,
                            amountPayable,
                            minValue, maxValue);
                    expandableListView.setAdapter(expandListAdapter);
                }
            }
            // Lets focusable children inside rows, such as input fields, take focus before the
            // list itself.
            expandableListView.setDescendantFocusability(ExpandableListView.FOCUS_AFTER_DESCENDANTS);
            // Use a Handler to scroll to the bottom after a delay
            handler.postDelayed(this::scrollToBottom, 500); // 500 milliseconds delay
        } catch (Exception e) {
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(@NotNull Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host is not a TAppFolio; onCreateView reads resources
        // and the DAO through this field, so it must be set first.
        this.activity = (TAppFolio) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The stored locale index picks an entry of lang_locale, and it is applied before
        // inflation so the inflated layout uses that language.
        String localeStrings[] = activity.getResources().getStringArray(R.array.lang_locale);
        Utils.setLocale(activity, localeStrings[APIDao.getInstance(activity).getLocaleIndex()]);

        View view = inflater.inflate(R.layout.fragment_electricity_bill_detail_view, container, false);
        if (getArguments() != null) {
            String data = getArguments().getString("jsonObject");

            // If there are no arguments, every field keeps its default and no adapter is set, but
            // the inflated view is still returned.
            billType = getArguments().getInt("type", 1);
            selectedType = getArguments().getString("selectedType", "");
            selectedOperator = getArguments().getString("selectedOperator", "");
            targetNumber = getArguments().getString("targetNumber");
            minValue = getArguments().getInt("minValue");
            maxValue = getArguments().getInt("maxValue");
            amountPayable = getArguments().getString("amountPayable");
            try {
                // If the JSON fails to parse, the list is never looked up or filled, and the view
                // is returned empty.
                billDetails = new JSONObject(data);
                expandableListView = view.findViewById(R.id.billDetailsExandListView);
                // Keeps the list container from taking focus itself, which works together with
                // FOCUS_AFTER_DESCENDANTS set in setupAdapter.
                expandableListView.setFocusable(false);
                setupAdapter();
            } catch (JSONException ignore) {
            }
        }
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (handler != null) {
            handler.removeCallbacks(null);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    /**
     * Must be called within the 500 ms window after setupAdapter runs for the bottom scroll to
     * happen.
     */
    public void setParentScrollView(ScrollView parentScrollView) {
        this.parentScrollView = parentScrollView;
    }
}

/*
 * Shows the licences that were found and returns the one the user ticks. The screen that searched
 * builds this fragment with the licences and sets the UpdateCallBack. The adapter reports each
 * tick through updateCheckedStatusPosition, and submit reads that position back from the same
 * licences array. onAttach must run first, because every other method uses the hosting TAppFolio.
 */
package com.galbevel.gotservices.fragment.informational;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galbevel.gotservices.R;
import com.galbevel.gotservices.TAppFolio;
import com.galbevel.gotservices.adapter.SearchLicenceNumberAdapter;
import com.galbevel.gotservices.callbacks.UpdateCallBack;
import com.galbevel.gotservices.common.AppAnalytic;
import com.galbevel.gotservices.fragment.Parent;
import com.galbevel.gotservices.utils.TraceUtils;

import org.json.JSONArray;

/**
 * The licences that a search by the holder's details found. The user ticks one and submits it:
 * the screen closes and hands the licence back to the screen that searched.
 */
public class SearchLicenceNumber extends Parent {

    private TAppFolio appFolio;
    private Parent.OnFragmentInteractionListener fragmentListener;
    private UpdateCallBack callBack;
    /**
     * Never null, because a null from the caller becomes an empty array. The adapter and submit
     * both read this one array, so their positions agree.
     */
    private final JSONArray licences;
    /**
     * Stays -1 until a row is ticked; while it is -1, submit shows a toast and sends nothing.
     */
    private int selectedPosition = -1;
    private String serviceTitle;

    public SearchLicenceNumber(JSONArray licences) {
        this.licences = licences == null ? new JSONArray() : licences;
    }

    public void setCallBack(UpdateCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public void updateCheckedStatusPosition(int pos) {
        selectedPosition = pos;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_search_licence_number, container, false);
        if (getArguments() != null) {
            serviceTitle = getArguments().getString("serviceTitle");
        }
        RecyclerView recyclerView = rootView.findViewById(R.id.licenceRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(appFolio));
        recyclerView.setAdapter(new SearchLicenceNumberAdapter(licences, this));
        Button submitButton = rootView.findViewById(R.id.submitButton);
        submitButton.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        appFolio.hideOnlySoftKeyboard();
        // Only the submit button is handled; any other view is ignored once the keyboard is
        // hidden.
        if (v.getId() != R.id.submitButton) {
            return;
        }
        if (selectedPosition == -1) {
            appFolio.showToast(appFolio, appFolio.getString(R.string.sllnie));
            return;
        }
        try {
            appFolio.clearOneFragmentBackStack();
            // The licence goes back through updateBirthDeathRecordSelection. A JSON or callback
            // failure is only logged, and by then the back stack has already been cleared.
            callBack.updateBirthDeathRecordSelection(licences.getJSONObject(selectedPosition));
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The service title is the toolbar's first title, with no second title.
        fragmentListener.onFragmentInteraction(serviceTitle, null, false);
        AppAnalytic.getInstance(appFolio).analyticScreen(appFolio, serviceTitle);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        appFolio = (TAppFolio) context;
        fragmentListener = (Parent.OnFragmentInteractionListener) context;
    }
}

/*
 * A birth-record list screen built on Parent. onAttach takes the host as TAppFolio and as the
 * interaction listener, and onCreateView builds the adapter over the given records and a scroll
 * listener that asks for more. The ticked row reaches selectedPosition through
 * updateCheckedStatusPosition, and onClick reads that row back from the adapter's items. The
 * scroll listener and updateMoreRecords share loading and pageIndex, so each onLoadMoreData call
 * has to be answered by one updateMoreRecords call, or no further page is ever asked for.
 */
package com.galbevel.gotservices.fragment.informational;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galbevel.gotservices.R;
import com.galbevel.gotservices.TAppFolio;
import com.galbevel.gotservices.adapter.SearchCdmaBirthDetailsAdapter;
import com.galbevel.gotservices.callbacks.IOnloadMoreDataCallback;
import com.galbevel.gotservices.callbacks.UpdateCallBack;
import com.galbevel.gotservices.common.AppAnalytic;
import com.galbevel.gotservices.fragment.Parent;
import com.galbevel.gotservices.utils.TraceUtils;

import org.json.JSONArray;

/**
 * The birth records that a municipal search found (one page at a time, 10 records a page), for
 * the CDMA corrections and child-name inclusion screens. The user ticks one record and submits it:
 * the screen closes and hands the record back to the screen that searched. Scrolling to the last
 * row asks that screen for the next page while fewer than totalCount records are shown.
 */
public class SearchCdmaBirthDetails extends Parent {

    private TAppFolio appFolio;
    private Parent.OnFragmentInteractionListener fragmentListener;
    private UpdateCallBack callBack;
    private IOnloadMoreDataCallback loadMoreCallBack;
    private final JSONArray records;
    private final int totalCount;
    private SearchCdmaBirthDetailsAdapter adapter;
    /**
     * -1 means no row is ticked, and onClick refuses to submit while it stays -1.
     */
    private int selectedPosition = -1;
    /**
     * The last page asked for; page 0 is the records given to the constructor.
     */
    private int pageIndex = 0;
    /**
     * True from a page request until its answer, so the many onScrolled calls made while the last
     * row stays visible ask only once.
     */
    private boolean loading;
    private String serviceTitle;

    public SearchCdmaBirthDetails() {
        // Required no-argument public constructor: recreated by the system, the screen has no records.
        this(null, 0);
    }

    public SearchCdmaBirthDetails(JSONArray records, int totalCount) {
        // A null array becomes an empty one, so the adapter and the scroll check still work with
        // no records.
        this.records = records == null ? new JSONArray() : records;
        this.totalCount = totalCount;
    }

    public void setCallBack(UpdateCallBack callBack) {
        this.callBack = callBack;
    }

    public void setOnloadMoreDataCallBack(IOnloadMoreDataCallback loadMoreCallBack) {
        this.loadMoreCallBack = loadMoreCallBack;
    }

    /** The next page's records, appended to the list; null when the page could not be had. */
    public void updateMoreRecords(JSONArray moreRecords) {
        // Cleared before the null check, so a failed page still lets scrolling ask again.
        loading = false;
        if (moreRecords == null) {
            // Undoes the scroll listener's increment, so the same page is asked for next. For
            // example, page 1 fails, pageIndex goes back to 0, and the next scroll asks for page 1
            // again.
            pageIndex--;
            return;
        }
        try {
            for (int i = 0; i < moreRecords.length(); i++) {
                // Inserting at the current count appends each record at the end; if one record
                // fails, the ones before it stay in the list.
                adapter.addItem(moreRecords.getJSONObject(i), adapter.getItemCount());
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    @Override
    public void updateCheckedStatusPosition(int pos) {
        selectedPosition = pos;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_search_cdma_birth_details, container, false);
        if (getArguments() != null) {
            serviceTitle = getArguments().getString("serviceTitle");
        }
        TextView countView = rootView.findViewById(R.id.recordsCountTV);
        // Shows the total the search found, not the number loaded so far.
        countView.setText(appFolio.getString(R.string.records_found_count, totalCount));
        RecyclerView recyclerView = rootView.findViewById(R.id.birthDetailsRecyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(appFolio);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new SearchCdmaBirthDetailsAdapter(recyclerView, records, this);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView view, int dx, int dy) {
                // Asks only when nothing is pending, more records exist and the last row is
                // visible. With totalCount 25: at 10 rows, a visible index 9 asks for page 1; at
                // 20 rows it asks for page 2; at 25 rows it stops.
                if (!loading && loadMoreCallBack != null && adapter.getItemCount() < totalCount
                        && layoutManager.findLastVisibleItemPosition() == adapter.getItemCount() - 1) {
                    loading = true;
                    pageIndex++;
                    loadMoreCallBack.onLoadMoreData(pageIndex);
                }
            }
        });
        Button submitButton = rootView.findViewById(R.id.submitButton);
        submitButton.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        // The keyboard is hidden for any click, before the id is checked.
        appFolio.hideOnlySoftKeyboard();
        if (v.getId() != R.id.submitButton) {
            return;
        }
        if (selectedPosition == -1) {
            appFolio.showToast(appFolio, appFolio.getString(R.string.p_s_birth_record));
            return;
        }
        try {
            // Pops this screen first, then hands over the adapter's record at the ticked position;
            // appended pages are part of those items.
            appFolio.clearOneFragmentBackStack();
            callBack.updateBirthDeathRecordSelection(adapter.getItems().getJSONObject(selectedPosition));
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // serviceTitle was read from the arguments in onCreateView, which runs before this.
        fragmentListener.onFragmentInteraction(serviceTitle, null, false);
        AppAnalytic.getInstance(appFolio).analyticScreen(appFolio, serviceTitle);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // A host that is not a TAppFolio, or not the listener, throws ClassCastException here.
        appFolio = (TAppFolio) context;
        fragmentListener = (Parent.OnFragmentInteractionListener) context;
    }
}

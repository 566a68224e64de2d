/*
 * Shows one plan group as a vertical RecyclerView through RechargePlansAdapter, with a no-data
 * text when the group is null or empty. newInstance stores the array both in the field and as JSON
 * text in the arguments. onCreate rebuilds the array from that text only when the field is still
 * null. onCreateView inflates once and calls populatePlans, which passes the plans and the
 * callback to the adapter.
 */
package com.galbevel.gotservices.fragment.meeseva;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galbevel.gotservices.R;
import com.galbevel.gotservices.TAppFolio;
import com.galbevel.gotservices.adapter.RechargePlansAdapter;
import com.galbevel.gotservices.callbacks.UpdateRechargeCallBack;
import com.galbevel.gotservices.dao.APIDao;
import com.galbevel.gotservices.fragment.Parent;
import com.galbevel.gotservices.utils.Utils;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Shows one plan group's list. Data is passed through arguments, so it survives recreation. The
 * callback is passed through a setter, so it is lost if the system recreates the fragment.
 */
public class PrepaidRechargePlansList extends Parent {
    /**
     * Argument key holding the plan array as JSON text.
     */
    private static final String ARG_PLANS = "plans";
    private TAppFolio host;
    private View rootView;
    private JSONArray plans;
    private UpdateRechargeCallBack callBack;
    private RecyclerView plansRecyclerView;

    public PrepaidRechargePlansList(){
    }

    /**
     * A null array puts no argument, so plans stays null after recreation and the no-data text
     * appears.
     */
    public static PrepaidRechargePlansList newInstance(JSONArray plans, UpdateRechargeCallBack callBack){
        PrepaidRechargePlansList fragment = new PrepaidRechargePlansList();
        fragment.setPlans(plans);
        fragment.setCallBack(callBack);
        Bundle args = new Bundle();
        if (plans != null) {
            args.putString(ARG_PLANS, plans.toString());
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        host.hideOnlySoftKeyboard();
    }

    @Override
    public void onAttach(@NotNull Context context) {
        super.onAttach(context);
        this.host = (TAppFolio)context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Checking the field first avoids re-parsing when newInstance already set it; it is null
        // only after the system recreated the fragment.
        if (plans == null && getArguments() != null) {
            String plansJson = getArguments().getString(ARG_PLANS);
            if (plansJson != null) {
                try {
                    plans = new JSONArray(plansJson);
                } catch (JSONException ignored) {
                }
            }
        }
    }

    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        String[] langLocales = host.getResources().getStringArray(R.array.lang_locale);
        Utils.setLocale(host, langLocales[APIDao.getInstance(host).getLocaleIndex()]);
        // The cached root is returned so the list is bound only once per instance.
        if(rootView != null){
            return rootView;
        }
        rootView = inflater.inflate(R.layout.fragment_prepaid_recharge_plan_list, container, false);
        NestedScrollView mainScroll = rootView.findViewById(R.id.mainScroll);
        plansRecyclerView = (RecyclerView) rootView.findViewById(R.id.rechargePlansRecyclerView);
        mainScroll.setNestedScrollingEnabled(false);
        plansRecyclerView.setNestedScrollingEnabled(false);
        populatePlans(rootView, plans);
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    private void populatePlans(View root, JSONArray plans){
        TextView tvNoData = root.findViewById(R.id.noDataTv);
        // Shown for a null or empty array, e.g. [] makes the text visible; hidden from one plan
        // up.
        tvNoData.setVisibility((plans != null && plans.length() > 0) ? View.GONE : View.VISIBLE);

        LinearLayoutManager llm = new LinearLayoutManager(host);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        plansRecyclerView.setLayoutManager(llm);
        // The adapter receives the array and callback as they are, either of which may be null.
        RechargePlansAdapter adapter = new RechargePlansAdapter(plans, host, callBack);
        plansRecyclerView.setAdapter(adapter);
    }

    public void setPlans(JSONArray plans){
        this.plans = plans;
    }

    public void setCallBack(UpdateRechargeCallBack callBack){
        this.callBack = callBack;
    }
}

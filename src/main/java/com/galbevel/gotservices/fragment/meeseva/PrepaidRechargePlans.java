/*
 * Fetches prepaid recharge plans for the operator and circle given in the arguments and shows each
 * plan group as a ViewPager page with a matching tab. onCreateView inflates the layout once and
 * sends the request; onFinish, for request code 12, stores the "plans" array and calls
 * setupPlanTabs. setupPlanTabs builds one PrepaidRechargePlansList per group, passing it the
 * current callBack, then setupWithViewPager creates the tabs and links them to the pager. Tab
 * titles are read from the plans field by index, so it must be set before the tabs are built.
 * setCallBack must run before the response arrives, because each page takes callBack when it is
 * created.
 */
package com.galbevel.gotservices.fragment.meeseva;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.galbevel.gotservices.R;
import com.galbevel.gotservices.TAppFolio;
import com.galbevel.gotservices.adapter.ViewPagerAdapter;
import com.galbevel.gotservices.callbacks.UpdateRechargeCallBack;
import com.galbevel.gotservices.common.AppAnalytic;
import com.galbevel.gotservices.common.Item;
import com.galbevel.gotservices.constants.APIConstants;
import com.galbevel.gotservices.dao.APIDao;
import com.galbevel.gotservices.fragment.Parent;
import com.galbevel.gotservices.tasks.HTTPPostTask;
import com.galbevel.gotservices.utils.TraceUtils;
import com.galbevel.gotservices.utils.Utils;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONObject;

public class PrepaidRechargePlans extends Parent {
    /**
     * Host activity cast from the context in onAttach; used for strings, keyboard, menu and
     * network calls.
     */
    private TAppFolio host;
    /**
     * Cached root; later onCreateView calls return it, so inflation and the plans request happen
     * once per fragment instance.
     */
    private View rootView;
    private Parent.OnFragmentInteractionListener listener;
    private String title;

    private String operator;
    private String circle;
    private UpdateRechargeCallBack callBack;
    private TabLayout tabLayout;
    /**
     * Groups from the last successful response; setTabsFromPagerAdapter reads planType from the
     * same index as each page.
     */
    private JSONArray plans;

    /**
     * Callers pass operator and circle, which go into the "operator" and "circle" fields; the
     * request is posted, signed, to the "domain" property URL, and its reply comes back to
     * onFinish with request code 12.
     */
    private void sendPlansRequest(String rechargeType, String tabNum) {
        final String SERVICE_URL = Utils.getPropertyValue(host, "domain");
        HTTPPostTask mTask = new HTTPPostTask(host, this);
        mTask.setSignatureEnable(true);
        Item headers = APIConstants.getReqHeaders(host);
        headers.setAttribute("Service", "martconnect");
        headers.setAttribute("Action", 8);
        headers.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        mTask.setHeaders(headers);
        TraceUtils.logE("PrepaidRecharge", "Request Headers: "+headers);

        mTask.setContentType("application/json");
        JSONObject request = new JSONObject();
        try{
            // The current time in milliseconds, sent as a string, serves as tid.
            request.put("tid", ""+System.currentTimeMillis());
            request.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            request.put("channel", "ANDROID");
            request.put("operator", rechargeType);
            request.put("circle", tabNum);
        }catch(Exception ex){
            TraceUtils.logException(ex);
        }
        String reqJson = request.toString();
        mTask.userRequest(host.getString(R.string.please_wait), 12, SERVICE_URL, reqJson);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        listener.onFragmentInteraction(title, null, false);
        // Screen name joins title, circle and operator in that order, e.g. operator "A" and circle
        // "B" give "<title>_B_A".
        AppAnalytic.getInstance(host).analyticScreen(host, title + "_" + circle + "_" + operator);
        host.hideOnlySoftKeyboard();
        host.restoreMenu();
    }


    @Override
    public void onAttach(@NotNull Context context) {
        super.onAttach(context);
        this.host = (TAppFolio)context;
        listener = (Parent.OnFragmentInteractionListener) context;
    }

    @Override
    public void onClick(View v) {
        host.hideOnlySoftKeyboard();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        String[] langLocales = host.getResources().getStringArray(R.array.lang_locale);
        Utils.setLocale(host, langLocales[APIDao.getInstance(host).getLocaleIndex()]);
        // Returning the cached view before reading arguments keeps a recreated view from sending
        // the request again.
        if (rootView != null) {
            return rootView;
        }
        Bundle b = getArguments();
        // With no arguments operator and circle stay null, and JSONObject.put with a null value
        // leaves those keys out of the request.
        if (b != null){
            operator = b.getString("operator", "");
            circle = b.getString("circle", "");
        }
        title = host.getString(R.string.browse_plans);
        rootView = inflater.inflate(R.layout.fragment_prepaid_recharge_plans, container, false);
        setHasOptionsMenu(true);
        sendPlansRequest(operator, circle);
        TraceUtils.logE("Prepaid Recharge","Prepaid Recharge TEST");
        return rootView;
    }

    /**
     * Request errors are ignored, so the tabs are never built on failure.
     */
    @Override
    public void onError(String error, int requestCode) {

    }

    @Override
    public void onFinish(Object result, int requestCode) {
        // A null result throws on toString and is caught and logged below.
        if(requestCode == 12){
            try{
                TraceUtils.logE("Prepaid Recharge","plans list: "+result.toString());
                JSONObject resp = new JSONObject(result.toString());
                String resCode = resp.optString("resCode");
                // resCode "000" builds the tabs; any other code shows the server's resDesc text.
                if("000".equalsIgnoreCase(resCode)){
                    plans = resp.optJSONArray("plans");
                    setupPlanTabs(rootView, plans);
                }else{
                    host.showResDescMsg(resp, "resDesc");
                }
            }catch (Exception ex){
                TraceUtils.logException(ex);
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden){
            listener.onFragmentInteraction(title, null, false);
        }
    }

    private void setupPlanTabs(View root, JSONArray planGroups){
        try{
            final ViewPager viewPager = (ViewPager) root.findViewById(R.id.viewpager);
            // ViewPager raises limits below 1 to 1, so the neighbouring pages are still kept.
            viewPager.setOffscreenPageLimit(0);
            tabLayout = (TabLayout) root.findViewById(R.id.tabLayout);
            tabLayout.setVisibility(View.VISIBLE);
            // The child fragment manager makes the plan pages children of this fragment.
            ViewPagerAdapter vpa = new ViewPagerAdapter(getChildFragmentManager());
            if(planGroups!=null && planGroups.length()>0){
                JSONObject planGroup;
                for(int i = 0;i < planGroups.length(); i++){
                    // A non-object entry throws here, and the outer catch skips building the pager
                    // entirely.
                    planGroup = planGroups.getJSONObject(i);
                    if(planGroup!=null){
                        PrepaidRechargePlansList planList = PrepaidRechargePlansList.newInstance(planGroup.optJSONArray("plan"), callBack);
                        vpa.addFrag(planList, "plan"+i);
                    }

                }
            }
            viewPager.setAdapter(vpa);
            vpa.notifyDataSetChanged();
            // Starts on the first tab.
            setupWithViewPager(viewPager, 0);
        }catch(Exception e){
            TraceUtils.logException(e);
        }

    }

    /**
     * This method is used to set up tabs from a PagerAdapter
     *
     */
    public void setTabsFromPagerAdapter(@NonNull final PagerAdapter adapter) {
        // Rebuilds the tabs, one custom view per adapter page titled with plans[i].planType; a
        // failure on one tab is logged and only that tab is skipped.
        try {
            tabLayout.removeAllTabs();
            View customTabView;
            TextView tvTabTitle;
            final int nOfTabs = adapter.getCount();
            for (int i = 0; i < nOfTabs; ++i) {
                try {
                    customTabView = View.inflate(host,
                                                 R.layout.template_custom_tab_for_revenue_dept, null);
                    tvTabTitle = customTabView.findViewById(R.id.tabTitleTV);
                    tvTabTitle.setText(Utils.getString(plans.getJSONObject(i), "planType"));
                    tvTabTitle.setAllCaps(true);
                    tabLayout.addTab(tabLayout.newTab().setCustomView(customTabView));
                }catch(Exception exc) {
                    TraceUtils.logException(exc);
                }
            }
        }catch(Exception exc){
            TraceUtils.logException(exc);
        }
    }

    public void setupWithViewPager(@NonNull final ViewPager viewPager, int position) {
        try {
            final PagerAdapter adapter = viewPager.getAdapter();
            if(adapter == null) return;
            setTabsFromPagerAdapter(adapter);
            // The two listeners keep swipes and tab taps in sync in both directions.
            viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
            tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));
            viewPager.setCurrentItem(position, true);
        }catch(Exception exc){
            TraceUtils.logException(exc);
        }
    }

    /**
     * Pages created before this call get the previous value, which is null if it was never set.
     */
    public void setCallBack(UpdateRechargeCallBack callBack){
        this.callBack = callBack;
    }
}

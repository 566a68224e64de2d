/*
 * Lists the user's bus trips and starts cancellation of a selected one. On first view creation,
 * loadMyTrips posts a signed JSON request with tsrtc service headers through HTTPPostTask, which
 * calls back onFinish with task code 1. A "000" response fills the RecyclerView adapter with the
 * bookingdetails array; any other code shows the no-data text and the server's description. A tap
 * on a row's cancel control looks up the cancellation service and its department, then asks the
 * host activity to open the cancel-ticket screen with that booking's JSON. The host Context must
 * be both a TAppFolio and an OnFragmentInteractionListener.
 */
package com.galbevel.gotservices.fragment.tsrtc;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galbevel.gotservices.R;
import com.galbevel.gotservices.TAppFolio;
import com.galbevel.gotservices.adapter.TSRTCMyTripsAdapter;
import com.galbevel.gotservices.common.AppAnalytic;
import com.galbevel.gotservices.common.Item;
import com.galbevel.gotservices.constants.APIConstants;
import com.galbevel.gotservices.dao.APIDao;
import com.galbevel.gotservices.dao.ServicesDao;
import com.galbevel.gotservices.dto.MeeSevaService;
import com.galbevel.gotservices.fragment.Parent;
import com.galbevel.gotservices.tasks.HTTPPostTask;
import com.galbevel.gotservices.utils.TraceUtils;
import com.galbevel.gotservices.utils.Utils;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TSRTCMyTrips extends Parent {

    /**
     * Cached view: because loadMyTrips is only called while building it, reusing the fragment's
     * view does not fetch the trips again.
     */
    private View rootView;
    private String serviceTitle, deptTitle;
    private OnFragmentInteractionListener interactionListener;
    private TAppFolio appFolio;
    private TSRTCMyTripsAdapter tripsAdapter;
    private TextView noDataView;

    @Override
    public void onAttach(@NotNull Context context) {
        super.onAttach(context);
        appFolio = (TAppFolio) context;
        interactionListener = (OnFragmentInteractionListener) context;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        interactionListener.onFragmentInteraction(deptTitle, serviceTitle, false);
        AppAnalytic.getInstance(appFolio).analyticScreen(appFolio, serviceTitle);

    }



    @Override
    public void onClick(View view) {
        try {
            appFolio.hideOnlySoftKeyboard();
        } catch (Exception e) {
            TraceUtils.logException(e);
        }

    }
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Reapplied on every call, before the cached-view check.
        String localeInit = appFolio.getResources().getStringArray(R.array.lang_locale)[APIDao.getInstance(appFolio).getLocaleIndex()];
        Utils.setLocale(appFolio, localeInit);

        if (rootView != null) {
            return rootView;
        }
        rootView = inflater.inflate(R.layout.fragment_tsrtc_my_rips, container, false);
        Bundle bundle = getArguments();
        if (bundle != null) {
            serviceTitle = getArguments().getString("serviceTitle", "");
            deptTitle = getArguments().getString("deptTitle");
        }
        setHasOptionsMenu(true);


        RecyclerView recyclerView = rootView.findViewById(R.id.myTripsRecyclerView);
        tripsAdapter = new TSRTCMyTripsAdapter(appFolio);
        // The adapter is given the shared listener, so cancel taps on its rows land in
        // cancelTripClickListener.
        tripsAdapter.setOnclickListner(cancelTripClickListener);
        noDataView = rootView.findViewById(R.id.tvNoData);
        LinearLayoutManager layoutManager = new LinearLayoutManager(appFolio);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(tripsAdapter);

        loadMyTrips();

        return rootView;
    }
    /**
     * Expects the cancel view's tag to hold the row position as an Integer, which indexes the
     * adapter's JSONArray. Any failure along the way, including a bad cast or index, is logged and
     * nothing is launched.
     */
    View.OnClickListener cancelTripClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                if(v.getId() == R.id.tvCancelTrip) {
                    Integer position = (Integer)v.getTag();
                    JSONObject bookingJson = tripsAdapter.getItems().getJSONObject(position);
                    if (bookingJson == null){
                        return;
                    }
                    // 115 is the TSRTC ticket cancellation service
                    MeeSevaService tsrtcService = ServicesDao.getInstance(appFolio).getMeesevaServiceWithId(115);
                    // Stops when the service is not found or has no usable department id, since
                    // the department name is looked up by that id.
                    if (tsrtcService == null || tsrtcService.getDeptId() == null || tsrtcService.getDeptId() == 0){
                        return;
                    }
                    String deptName = ServicesDao.getInstance(appFolio).getDeptNameById(tsrtcService.getDeptId());
                    appFolio.launchTSRTCCancelTicket(tsrtcService.getName(), deptName, tsrtcService.getId(), bookingJson.toString());
                }
            }catch (Exception e){
                TraceUtils.logException(e);
            }
        }
    };
    /**
     * Hides the no-data text first so a message from an earlier response is cleared. The Service
     * and Action headers select the trip listing, and the request is signed. Task code 1 here must
     * match the check in onFinish.
     */
    private void loadMyTrips(){
        noDataView.setVisibility(View.GONE);
        String url = Utils.getPropertyValue(appFolio, "domain");
        HTTPPostTask httpGetTask = new HTTPPostTask(appFolio, this);
        httpGetTask.setSignatureEnable(true);
        Item headers = APIConstants.getReqHeaders(appFolio);
        headers.setAttribute("Service", "tsrtc");
        headers.setAttribute("Action", "14");
        headers.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        httpGetTask.setHeaders(headers);
        TraceUtils.logE("TSRTC Bus Routes", "Request Headers: " + headers);
        httpGetTask.setContentType("application/json");

        JSONObject reqJson = new JSONObject();
        try {
            // tid and DigitalId come from separate clock reads, so they can differ by a
            // millisecond.
            reqJson.put("tid", System.currentTimeMillis()+"");
            reqJson.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            reqJson.put("channel", "ANDROID");
            reqJson.put("DigitalId", System.currentTimeMillis()+"");
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }

        String reqData = reqJson.toString();
        // Shows the please-wait message while the request runs; the result arrives in onFinish.
        httpGetTask.userRequest(appFolio.getString(R.string.please_wait), 1, url, reqData);

    }

    @Override
    public void onFinish(Object result, int taskcode) {
        // Results for other task codes and null results are ignored, so the screen stays as it
        // was.
        if(taskcode == 1 && result != null){
            try {
                JSONObject resJson = new JSONObject(result.toString());
                String resCode = resJson.optString("resCode");
                if("000".equalsIgnoreCase(resCode)){
                    noDataView.setVisibility(View.GONE);
                    // A success response without bookingdetails leaves the adapter's items
                    // unchanged and the no-data text hidden.
                    if (resJson.has("bookingdetails")){
                        JSONArray bookingDetails = resJson.optJSONArray("bookingdetails");
                        tripsAdapter.setItems(bookingDetails);
                        tripsAdapter.notifyDataSetChanged();
                    }
                }else {
                    // Any code other than "000" counts as failure: the no-data text is shown and
                    // the server's resDesc is displayed by the host.
                    noDataView.setVisibility(View.VISIBLE);
                    appFolio.showResDescMsg(resJson, "resDesc");
                }
            }catch (Exception e){
                // Parse errors are logged and leave the list and the no-data text as they were.
                TraceUtils.logException(e);
            }
        }
    }

    @Override
    public void onError(String strReqExecuted, int taskcode) {
        super.onError(strReqExecuted, taskcode);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Resends the titles to the host each time the fragment is shown again, in the same order
        // as onActivityCreated.
        super.onHiddenChanged(hidden);
        if (!hidden) {
            interactionListener.onFragmentInteraction(deptTitle, serviceTitle, false);
        }
    }

}

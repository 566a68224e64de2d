/*
 * Lists the signed-in user's Aadhaar enrollment slot bookings and lets the user cancel one after
 * confirming. fetchSlots and bookSlot each post a signed JSON request to the configured domain,
 * tagged with the Service and Action headers and a request id. The HTTP task calls back into
 * onFinish, which uses that id to tell them apart: 1002 refreshes the adapter and 1003 shows a
 * toast and reloads the list. Items reach the cancel request through adapter click, then
 * confirmation dialog, then confirmBooking.
 */
package com.galbevel.gotservices.fragment.adhar_enrollment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galbevel.gotservices.R;
import com.galbevel.gotservices.TAppFolio;
import com.galbevel.gotservices.adapter.AadharTransactionsAdapter;
import com.galbevel.gotservices.common.AppAnalytic;
import com.galbevel.gotservices.common.Item;
import com.galbevel.gotservices.constants.APIConstants;
import com.galbevel.gotservices.dao.APIDao;
import com.galbevel.gotservices.fragment.Parent;
import com.galbevel.gotservices.fragment.facesdk.Dialogs;
import com.galbevel.gotservices.tasks.HTTPPostTask;
import com.galbevel.gotservices.utils.TraceUtils;
import com.galbevel.gotservices.utils.Utils;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdharEnrollmentTransactions extends Parent {

    /**
     * Set in onAttach from the host context, which must be a TAppFolio; every request and UI call
     * goes through it.
     */
    private TAppFolio appActivity;
    private Parent.OnFragmentInteractionListener listener;
    private RecyclerView recyclerView;
    /**
     * Read from the fragment arguments in onCreateView; both titles stay null if no arguments were
     * passed.
     */
    private String serviceTitle;
    private String deptTitle;
    /**
     * Last slot array returned by a successful 1002 response; null until then, or if the response
     * lacks a "slots" key.
     */
    private JSONArray slots;
    private AadharTransactionsAdapter transactionsAdapter;

    public AdharEnrollmentTransactions() {

    }

    // Action "10": cancels the selected slot
    private void bookSlot(JSONObject item) {
        // The endpoint comes from the "domain" property; the operation is chosen only by the
        // Action header, so fetch and cancel post to the same URL.
        String restApiUrl = Utils.getPropertyValue(appActivity, "domain");

        HTTPPostTask httpPostTask = new HTTPPostTask(appActivity, this);
        httpPostTask.setSignatureEnable(true);
        httpPostTask.setCacheType(1);
        Item headers = APIConstants.getReqHeaders(appActivity);
        headers.setAttribute("Service", "AADHAR");
        headers.setAttribute("Action", "10");
        headers.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        httpPostTask.setHeaders(headers);
        httpPostTask.setContentType("application/json");

        JSONObject jsonObject = new JSONObject();
        try {
            // The transaction id is the current epoch time in milliseconds as a decimal string, so
            // two requests in the same millisecond share an id.
            jsonObject.put("tid", System.currentTimeMillis() + "");
            jsonObject.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            jsonObject.put("channel", "ANDROID");
            jsonObject.put("mgovid", item.optString("mgovid"));
            jsonObject.put("centerid", item.optString("centerid"));
            jsonObject.put("slotdate", item.optString("slotdate"));
            jsonObject.put("hourid", item.optString("hourid"));
            jsonObject.put("slotid", item.optString("slotid"));
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }

        String httpParams = jsonObject.toString();
        // Request id 1003 sends the reply to the cancel branch of onFinish.
        httpPostTask.userRequest(appActivity.getString(R.string.please_wait), 1003, restApiUrl,
                httpParams);
    }

    // Action "9": loads the user's booked slots
    private void fetchSlots() {
        String restApiUrl = Utils.getPropertyValue(appActivity, "domain");

        HTTPPostTask httpPostTask = new HTTPPostTask(appActivity, this);
        httpPostTask.setSignatureEnable(true);
        httpPostTask.setCacheType(1);
        Item headers = APIConstants.getReqHeaders(appActivity);
        headers.setAttribute("Service", "AADHAR");
        headers.setAttribute("Action", "9");
        headers.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        httpPostTask.setHeaders(headers);
        httpPostTask.setContentType("application/json");

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("tid", System.currentTimeMillis() + "");
            jsonObject.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            jsonObject.put("channel", "ANDROID");
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }

        String httpParams = jsonObject.toString();
        // Request id 1002 sends the reply to the list-refresh branch of onFinish.
        httpPostTask.userRequest(appActivity.getString(R.string.please_wait), 1002, restApiUrl,
                httpParams);
    }

    private void onSlotSelected(JSONObject item, int position) {
        // Null items are ignored, so a tap on such a row opens no dialog.
        if (item != null) {
            showConfirmationDialog(item, appActivity.getString(R.string.dywtctts));
        }
    }

    private void confirmBooking(JSONObject data, AlertDialog alertDialog) {
        bookSlot(data);
    }

    private void showConfirmationDialog(JSONObject item, String message) {
        // The callback runs only from the dialog, so no cancel request is sent until the user
        // confirms.
        Dialogs.showSuccessDialog(appActivity, message, alertDialog -> {
            confirmBooking(item, alertDialog);
        }, -1L);
    }

    @SuppressLint("WrongConstant")
    private void setAdapterToRecyclerView() {
        // Adapter clicks pass the row's JSON object straight to onSlotSelected.
        transactionsAdapter = new AadharTransactionsAdapter((item, position) -> {
            onSlotSelected(item, position);
        });
        LinearLayoutManager llm = new LinearLayoutManager(appActivity);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(llm);
        // On first setup slots is still null; real items arrive later via onFinish for 1002.
        transactionsAdapter.setItems(slots);
        recyclerView.setAdapter(transactionsAdapter);
    }

    /****************************************************************
     * Fragment Methods
     ****************************************************************/
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Passes the titles to the host and logs the screen to analytics under the service title.
        listener.onFragmentInteraction(deptTitle, serviceTitle, false);
        AppAnalytic.getInstance(appActivity).analyticScreen(appActivity, serviceTitle);
    }

    @Override
    public void onAttach(@NotNull Context context) {
        super.onAttach(context);
        // Both casts throw ClassCastException if the host activity lacks TAppFolio or the listener
        // interface.
        appActivity = (TAppFolio) context;
        listener = (Parent.OnFragmentInteractionListener) context;
    }

    @Override
    public void onClick(View v) {

        try {
            appActivity.hideOnlySoftKeyboard();
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        String[] langArray = appActivity.getResources().getStringArray(R.array.lang_locale);
        // The locale is set before inflating so the layout's strings resolve in the saved
        // language; the stored index must fall within the lang_locale array.
        Utils.setLocale(appActivity, langArray[APIDao.getInstance(appActivity).getLocaleIndex()]);
        View view = inflater.inflate(R.layout.frag_aetsb_services_cancellation, container, false);
        setHasOptionsMenu(true);
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_transDetails);

        if (getArguments() != null) {
            int serviceId = getArguments().getInt("serviceID", 0);
            serviceTitle = getArguments().getString("serviceTitle");
            deptTitle = getArguments().getString("deptTitle");
            appActivity.createPrequisitesAndDescriptionLayout(view, this, serviceId, serviceTitle, false);
        }
        // The adapter must exist before fetchSlots, because the 1002 branch of onFinish calls it
        // directly.
        setAdapterToRecyclerView();
        fetchSlots();
        return view;
    }

    @Override
    public void onError(String error, int requestId) {
        appActivity.showToast(appActivity, error);
    }

    @Override
    public void onFinish(Object response, int requestId) {
        try {
            switch (requestId) {
                case 1002:
                    if (response != null) {
                        JSONObject jsonObject = new JSONObject(response.toString());
                        // Success is resCode "000", compared ignoring case; any other code,
                        // including a missing one, shows the server's resDesc instead.
                        if ("000".equalsIgnoreCase(jsonObject.optString("resCode"))) {
                            // Replaces the list wholesale, so cancelled slots vanish once the
                            // server leaves them out.
                            slots = jsonObject.optJSONArray("slots");
                            transactionsAdapter.setItems(slots);
                            transactionsAdapter.notifyDataSetChanged();
                        } else {
                            appActivity.showResDescMsg(jsonObject, "resDesc", true);
                        }
                    }
                    break;

                case 1003:
                    if (response != null) {
                        JSONObject jsonObject = new JSONObject(response.toString());
                        if ("000".equalsIgnoreCase(jsonObject.optString("resCode"))) {
                            appActivity.showToast(appActivity, appActivity.getString(R.string.yhsctts));
                            // After a successful cancel the list is fetched again, not edited
                            // locally, so the screen matches the server.
                            fetchSlots();
                        } else {
                            // Unlike the fetch branch, this calls showResDescMsg without the extra
                            // true argument.
                            appActivity.showResDescMsg(jsonObject, "resDesc");
                        }
                    }
                    break;
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // onActivityCreated does not run again when a hidden fragment is shown, so the titles are
        // re-sent here each time it becomes visible.
        if (!hidden) {

            listener.onFragmentInteraction(deptTitle, serviceTitle, false);
        }
    }
}

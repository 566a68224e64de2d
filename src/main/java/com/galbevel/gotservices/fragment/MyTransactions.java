/*
 * Requests the signed-in user's transactions each time the view is created and lists them in a
 * RecyclerView backed by MyTransactionsAdapter, with an empty-state text when nothing is listed.
 * onCreateView builds the list and sends the request. The HTTPPostTask answers through onFinish or
 * onError, which fill the adapter and set the empty view's visibility. The host must be a
 * TAppFolio that also implements OnFragmentInteractionListener, since onAttach casts the context
 * to both.
 */
package com.galbevel.gotservices.fragment;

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
import com.galbevel.gotservices.adapter.MyTransactionsAdapter;
import com.galbevel.gotservices.common.AppAnalytic;
import com.galbevel.gotservices.common.Item;
import com.galbevel.gotservices.constants.APIConstants;
import com.galbevel.gotservices.dao.APIDao;
import com.galbevel.gotservices.tasks.HTTPPostTask;
import com.galbevel.gotservices.utils.TraceUtils;
import com.galbevel.gotservices.utils.Utils;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The user's transactions (the menu's My Transactions), newest first, as the gateway lists them;
 * each row's status check, receipt and re-upload run in MyTransactionsAdapter.
 */
public class MyTransactions extends Parent {
    private TAppFolio activity;
    private OnFragmentInteractionListener mListener;
    private MyTransactionsAdapter adapter;
    private TextView emptyView;

    @Override
    public void onAttach(@NotNull Context context) {
        super.onAttach(context);
        // Both casts throw ClassCastException if the host is not a TAppFolio implementing
        // OnFragmentInteractionListener; every other method relies on these two fields.
        activity = (TAppFolio) context;
        mListener = (OnFragmentInteractionListener) context;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Sets the activity's header to the My Transactions title each time the activity is
        // created around this fragment.
        mListener.onFragmentInteraction(activity.getString(R.string.nav_my_transactions), null, false);
        AppAnalytic.getInstance(activity).analyticScreen(activity, activity.getString(R.string.nav_my_transactions));
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        String[] lang = activity.getResources().getStringArray(R.array.lang_locale);
        // The stored locale index picks an entry of lang_locale. The locale is applied before
        // inflating so the layout's strings resolve in the user's language.
        Utils.setLocale(activity, lang[APIDao.getInstance(activity).getLocaleIndex()]);
        View view = inflater.inflate(R.layout.fragment_my_transactions, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.myTransactionsRecyclerView);
        emptyView = view.findViewById(R.id.emptyTV);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        adapter = new MyTransactionsAdapter(activity);
        recyclerView.setAdapter(adapter);
        // The request goes out on every onCreateView, after the adapter exists, because onFinish
        // writes straight into it.
        requestTransactions();
        return view;
    }

    private void requestTransactions() {
        String url = Utils.getPropertyValue(activity, "domain");
        HTTPPostTask task = new HTTPPostTask(activity, this);
        task.setSignatureEnable(true);
        Item headers = APIConstants.getReqHeaders(activity);
        headers.setAttribute("Service", "user");
        headers.setAttribute("Action", "transactions");
        headers.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        task.setHeaders(headers);
        task.setContentType("application/json");
        JSONObject object = new JSONObject();
        try {
            // The tid is the current time in milliseconds as a string, so each request carries a
            // fresh value.
            object.put("tid", "" + System.currentTimeMillis());
            // an NRI user signed in by e-mail and has no mobile number
            if (activity.isNriUser()) {
                object.put("login_email", APIDao.getInstance(activity).getString("email", ""));
            } else {
                object.put("mobileNo", APIDao.getInstance(activity).getString("userMobileNumber", ""));
            }
            object.put("channel", "ANDROID");
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
        // Request id 1 is the only one this fragment sends, so onFinish and onError never look at
        // requestId.
        task.userRequest(activity.getString(R.string.please_wait), 1, url, object.toString());
    }

    @Override
    public void onFinish(Object results, int requestId) {
        // A null result, or a body that Utils.getJsonObj returns null for, ends here without
        // touching the empty view.
        JSONObject object = results == null ? null : Utils.getJsonObj(results.toString());
        if (object == null) {
            return;
        }
        // Only resCode "000", compared ignoring case, counts as success; any other code shows the
        // body's resDesc.
        if ("000".equalsIgnoreCase(object.optString("resCode"))) {
            JSONArray transactions = object.optJSONArray("transactions");
            // A missing transactions array adds nothing. Rows are appended to the adapter's
            // existing items in the order received.
            for (int i = 0; transactions != null && i < transactions.length(); i++) {
                adapter.getItems().put(transactions.optJSONObject(i));
            }
            adapter.notifyDataSetChanged();
        } else {
            activity.showResDescMsg(object, "resDesc");
        }
        // Runs after both success and failure, so a failed call over an empty adapter still shows
        // the empty text.
        emptyView.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onError(String message, int requestId) {
        activity.showToast(activity, message);
        // A network error shows its message and, as in onFinish, reveals the empty text only when
        // nothing is listed.
        emptyView.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }
}

/*
 * Reads a receipt JSON from the "data" argument and fills a fixed layout with it. The layout shows
 * a masked pensioner or PAN id, the name, the reference number and date, the demographic and photo
 * match texts and icons, and an overall verdict. newInstance stores the JSON as a string, and
 * onCreateView parses it and binds the views. The parsed serviceTitle then feeds the header set in
 * onActivityCreated, and again whenever the fragment is shown after being hidden. The host must be
 * a TAppFolio implementing OnFragmentInteractionListener.
 */
package com.galbevel.gotservices.fragment.digital.pensionerlife;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galbevel.gotservices.R;
import com.galbevel.gotservices.TAppFolio;
import com.galbevel.gotservices.common.AppAnalytic;
import com.galbevel.gotservices.dao.APIDao;
import com.galbevel.gotservices.fragment.Parent;
import com.galbevel.gotservices.utils.TraceUtils;
import com.galbevel.gotservices.utils.Utils;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A TS power utility's life-certificate receipt (TsUtilitiesReceipts' detail, PENSIONERS 19): the pensioner, the
 * reference number and date, and the name and photo match results, from the JSON passed to newInstance (with the
 * list's "serviceTitle").
 */
public class TsUtilitiesAuthenticationReceipt extends Parent {
    private TAppFolio folio;
    private OnFragmentInteractionListener listener;
    /**
     * Starts empty and is replaced in onCreateView, which runs before onActivityCreated, so the
     * header shows the receipt's serviceTitle. A receipt without one leaves it an empty string
     * through optString.
     */
    private String serviceTitle = "";

    public static TsUtilitiesAuthenticationReceipt newInstance(JSONObject response) {
        Bundle bundle = new Bundle();
        // The JSON travels as a string in the arguments, so it is parsed again whenever the view
        // is rebuilt.
        bundle.putString("data", response.toString());
        TsUtilitiesAuthenticationReceipt receipt = new TsUtilitiesAuthenticationReceipt();
        receipt.setArguments(bundle);
        return receipt;
    }

    @Override
    public void onAttach(@NotNull Context context) {
        super.onAttach(context);
        folio = (TAppFolio) context;
        listener = (OnFragmentInteractionListener) context;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        listener.onFragmentInteraction(folio.getString(R.string.receipt_str), serviceTitle, false);
        AppAnalytic.getInstance(folio).analyticScreen(folio, folio.getString(R.string.receipt_str));
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Restores the header when this fragment comes back into view after another one hid it.
        if (!hidden)
            listener.onFragmentInteraction(folio.getString(R.string.receipt_str), serviceTitle, false);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Utils.setLocale(folio, folio.getResources().getStringArray(R.array.lang_locale)[APIDao.getInstance(folio).getLocaleIndex()]);
        View rootView = inflater.inflate(R.layout.fragment_ts_utilities_authentication_receipt, container, false);
        Bundle bundle = getArguments();
        // Without the data argument, or when the data fails to parse, the view is returned
        // unfilled and serviceTitle stays empty.
        if (bundle != null && bundle.containsKey("data")) {
            try {
                JSONObject receipt = new JSONObject(bundle.getString("data"));
                serviceTitle = receipt.optString("serviceTitle");
                bindReceipt(rootView, receipt);
            } catch (JSONException e) {
                TraceUtils.logException(e);
            }
        }
        return rootView;
    }

    /**
     * Fields read with optString show an empty string for a missing key instead of throwing. An id
     * character becomes X only when the four characters after it are all word characters, so
     * "ABCDE1234F" shows as "XXXXXX234F", while a '-' stops the masking of the characters just
     * before it. A non-empty ppoid selects the pensioner id label; otherwise the PAN label and
     * panno are shown. Each match icon is the success one only for "MATCHED", compared ignoring
     * case; any other or missing status shows the failure icon.
     */
    private void bindReceipt(View view, JSONObject receipt) {
        // The pensioner's id is masked as on the authentication screen: only its last four characters stay readable.
        boolean byPensionerId = !receipt.optString("ppoid").isEmpty();
        ((TextView) view.findViewById(R.id.pensionerIdTxt)).setText(Html.fromHtml("<b>" + folio.getString(byPensionerId ? R.string.pensioner_id : R.string.pan_number) + ": </b>  "
                + (byPensionerId ? receipt.optString("ppoid") : receipt.optString("panno")).replaceAll("\\w(?=\\w{4})", "X")));
        ((TextView) view.findViewById(R.id.pensionerNameTxt)).setText(Html.fromHtml("<b>" + folio.getString(R.string.pensioner_name) + ": </b>  " + Utils.getString(receipt, "pensionername")));
        ((TextView) view.findViewById(R.id.tvRefNo)).setText(Utils.getString(receipt, "ackno"));
        ((TextView) view.findViewById(R.id.tvRefDate)).setText(Utils.getString(receipt, "authenticatedOn"));
        ((TextView) view.findViewById(R.id.dTxt)).setText(receipt.optString("dgmatchdesc"));
        ((TextView) view.findViewById(R.id.pTxt)).setText(receipt.optString("photomatchdesc"));
        ((ImageView) view.findViewById(R.id.imgDemograph)).setImageResource("MATCHED".equalsIgnoreCase(receipt.optString("dgmatchstatus")) ? R.drawable.ic_success : R.drawable.ic_failure);
        ((ImageView) view.findViewById(R.id.imgphotoMatch)).setImageResource("MATCHED".equalsIgnoreCase(receipt.optString("photomatchstatus")) ? R.drawable.ic_success : R.drawable.ic_failure);
        // The overall verdict's text and image follow overallmatchstatus alone, independent of the
        // two match results above.
        boolean matched = "MATCHED".equalsIgnoreCase(receipt.optString("overallmatchstatus"));
        ((TextView) view.findViewById(R.id.oTxt)).setText(folio.getString(matched ? R.string.vs : R.string.vu));
        ((ImageView) view.findViewById(R.id.imgOverall)).setImageResource(matched ? R.drawable.success_pensioner : R.drawable.failure_pensioner);
    }
}

/*
 * Shows the outcome of a payment whose response arrives as a URI string in the response argument.
 * onCreateView sets a success or failure message from the status query parameter and lists
 * selected query parameters as label-value rows. The Done button and back() both pop two
 * back-stack entries, plus five more when the desc argument is TSRTC. The receipt button passes
 * the transaction id and description, kept in fields set during onCreateView, to
 * fetchcertificateCDMA_NA, so it relies on onCreateView having run.
 */
package com.galbevel.gotservices.fragment.meeseva;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galbevel.gotservices.R;
import com.galbevel.gotservices.TAppFolio;
import com.galbevel.gotservices.common.AppAnalytic;
import com.galbevel.gotservices.dao.APIDao;
import com.galbevel.gotservices.fragment.Parent;
import com.galbevel.gotservices.utils.Utils;

import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class PaymentStatus extends Parent {

    private TAppFolio appFolio;
    private Parent.OnFragmentInteractionListener listener;
    private String description;
    /**
     * Maps response query keys to display labels; LinkedHashMap keeps insertion order, which is
     * the order the rows appear. It is refilled in each onCreateView, but putting the same keys
     * again overwrites them rather than adding duplicates.
     */
    private final LinkedHashMap<String, String> items = new LinkedHashMap<>();
    private LinearLayout linearLayout;

    public PaymentStatus() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(@NotNull Context context) {
        super.onAttach(context);
        appFolio = (TAppFolio) context;
        listener = (Parent.OnFragmentInteractionListener) context;
    }

    @Override
    public void onClick(View v) {

        // Pops two entries, then clearBackStackIfTsrtc may pop more; this is the same sequence as
        // back().
        if (v.getId() == R.id.paymentDoneButton) {
            appFolio.clearOneFragmentBackStack();
            appFolio.clearOneFragmentBackStack();
            clearBackStackIfTsrtc();

        } else if (v.getId() == R.id.downloadReceiptButton) {
            // The receipt of the transaction number and the service shown; no tid is given, so the
            // request gets a new one.
            appFolio.fetchcertificateCDMA_NA(certificateNumber, certificateType, certificateKey);

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Receipt request fields, filled from the response URI and the description in onCreateView.
     */
    private String certificateNumber = "";
    private String certificateType = "";
    private String certificateKey = "";

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        String[] langs = appFolio.getResources().getStringArray(R.array.lang_locale);
        Utils.setLocale(appFolio, langs[APIDao.getInstance(appFolio).getLocaleIndex()]);

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_payment_success, container, false);

        linearLayout = rootView.findViewById(R.id.paymentStatusLayout);
        TextView noteTV = rootView.findViewById(R.id.noteTV1);
        TextView statusTV = rootView.findViewById(R.id.serviceDescripton);
        Button doneButton = rootView.findViewById(R.id.paymentDoneButton);
        Button downloadReceiptButton = rootView.findViewById(R.id.downloadReceiptButton);


        downloadReceiptButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);

        setHasOptionsMenu(true);

        items.put("imitransid", appFolio.getString(R.string.transaction_id));
        items.put("TxnDate", appFolio.getString(R.string.transaction_date));
        items.put("BankReferenceNo", appFolio.getString(R.string.bank_reference_no));
        items.put("TxnAmount", appFolio.getString(R.string.transaction_amount));


        if (getArguments() != null) {

            String response = getArguments().getString("response");
            description = getArguments().getString("desc");

            Uri data = Uri.parse(response);

            if (data != null && !TextUtils.isEmpty(data.toString())) {
                String status = data.getQueryParameter("status");
                certificateNumber = data.getQueryParameter("imitransid");
                certificateType = description;
                String msg = data.getQueryParameter("ErrorDescription");
                // Status 0 is success; any other value, including a missing one, is treated as
                // failure. On success the flag under the current prerequisite key is stored as
                // true.
                if ("0".equalsIgnoreCase(status)) {
                    statusTV.setText(appFolio.isNriUser() ?
                            appFolio.getString(R.string.international_transaction_successful) :
                            appFolio.getString(R.string.transaction_successful));
                    // The extra note appears only for the TAXTOWIN and ITRETURNS descriptions,
                    // compared case-insensitively.
                    noteTV.setVisibility(!TextUtils.isEmpty(description) && ("TAXTOWIN".equalsIgnoreCase(description) || "ITRETURNS".equalsIgnoreCase(description)) ? View.VISIBLE : View.GONE);
                    apiDao.storeString(Utils.getPrerequisiteKey(appFolio), "true");
                } else {
                    // A non-empty ErrorDescription is added on a second line under the failure
                    // text.
                    statusTV.setText(TextUtils.isEmpty(msg) ? appFolio.getString(R.string.transaction_failed) : String.format("%s\n%s", appFolio.getString(R.string.transaction_failed), msg));
                }

                showResponseDetails(data, container);
            }
        }

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            listener.onFragmentInteraction(appFolio.getString(R.string.payment_status), null, false);
        }
    }

    /**
     * For TSRTC, five more entries are popped after the two the caller already removed, seven in
     * all.
     */
    private void clearBackStackIfTsrtc() {
        if (!TextUtils.isEmpty(description) && "TSRTC".equalsIgnoreCase(description)) {
            appFolio.clearOneFragmentBackStack();
            appFolio.clearOneFragmentBackStack();
            appFolio.clearOneFragmentBackStack();
            appFolio.clearOneFragmentBackStack();
            appFolio.clearOneFragmentBackStack();
        }
    }

    @Override
    public boolean back() {
        // Returns true so the caller treats the back press as handled once the back stack has been
        // trimmed.
        appFolio.clearOneFragmentBackStack();
        appFolio.clearOneFragmentBackStack();
        clearBackStackIfTsrtc();
        return true;
    }

    /**
     * Rebuilds the detail rows. Old views are removed first so repeated calls do not stack rows,
     * and keys whose parameter is missing or empty get no row. For example,
     * status=0&imitransid=T1&TxnAmount=100 gives two rows: transaction id, then amount. Rows are
     * inflated with the container's context when there is one, else with the activity.
     */
    private void showResponseDetails(Uri data, ViewGroup container) {

        linearLayout.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(container != null ? container.getContext() : appFolio);

        for (Map.Entry<String, String> entry : items.entrySet()) {
            String key = entry.getKey();
            if (!TextUtils.isEmpty(data.getQueryParameter(key))) {
                View view = inflater.inflate(R.layout.item_key_value, container, false);
                TextView label = view.findViewById(R.id.label);
                TextView value = view.findViewById(R.id.labelvalue);

                label.setText(items.get(key));
                value.setText(data.getQueryParameter(key));
                linearLayout.addView(view);
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull @NotNull View view, @Nullable @org.jetbrains.annotations.Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Sets the payment status title and records the screen once the view exists.
        listener.onFragmentInteraction(appFolio.getString(R.string.payment_status), null, false);
        AppAnalytic.getInstance(appFolio).analyticScreen(appFolio, appFolio.getString(R.string.payment_status));
    }

}

/*
 * Shows the result of a payment from a JSON string passed in the fragment arguments: a heading
 * saying whether the transaction was initiated or failed, plus one label/value row per entry of
 * fieldMap. onCreateView parses the "response" and "descValue" arguments, picks the heading from
 * the "status" field and fills the rows through populateDetailRows. The done button and back() pop
 * the same back-stack entries, three always and five more when descValue is "TSRTC". onFinish
 * handles results for request codes 101 and 102 in the same way: a response is kept in
 * resForReceipt or its resDesc is shown in a message dialog. mListener is set in onAttach and
 * cleared in onDetach, and the screen title is pushed to it from onActivityCreated and
 * onHiddenChanged.
 */
package com.galbevel.gotservices.fragment.meeseva;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.galbevel.gotservices.R;
import com.galbevel.gotservices.TAppFolio;
import com.galbevel.gotservices.common.AppAnalytic;
import com.galbevel.gotservices.dao.APIDao;
import com.galbevel.gotservices.dialogfragments.MessageDialog;
import com.galbevel.gotservices.dialogfragments.ReceiptDetailDialog;
import com.galbevel.gotservices.fragment.Parent;
import com.galbevel.gotservices.utils.TraceUtils;
import com.galbevel.gotservices.utils.Utils;

import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

public class PaymentStatusVPA extends Parent
{
    /**
     * Host activity, cast from the context in onAttach; a host that is not a TAppFolio throws
     * ClassCastException there.
     */
    private TAppFolio activity;
    /**
     * Parsed payment response from the "response" argument; stays null when that argument is
     * missing or empty.
     */
    JSONObject response;
    private LinearLayout paymentStatusLayout;
    /**
     * Last result from onFinish whose resCode was "000".
     */
    private JSONObject resForReceipt;
    /**
     * Response key to display label; insertion order fixes the row order (transaction id, bank
     * reference, amount), and because put replaces existing keys a second onCreateView does not
     * add duplicate rows.
     */
    private final LinkedHashMap<String, String> fieldMap = new LinkedHashMap<String, String>();
    /**
     * Taken from the "descValue" argument; only decides whether clearTsrtcBackStack pops extra
     * entries.
     */
    private String descValue;
    private Parent.OnFragmentInteractionListener mListener;

    /**
     * Pops five more entries only for "TSRTC" (any case); null or empty does nothing, so callers
     * pop eight entries in total for that value and three otherwise.
     */
    private void clearTsrtcBackStack(){
        if(!TextUtils.isEmpty(descValue)){
            if("TSRTC".equalsIgnoreCase(descValue)){
                activity.clearOneFragmentBackStack();
                activity.clearOneFragmentBackStack();
                activity.clearOneFragmentBackStack();
                activity.clearOneFragmentBackStack();
                activity.clearOneFragmentBackStack();
            }
        }
    }

    /**
     * Returning true reports the back press as handled, after popping the same entries as the done
     * button.
     */
    @Override
    public boolean back(){
        activity.clearOneFragmentBackStack();
        activity.clearOneFragmentBackStack();
        activity.clearOneFragmentBackStack();
        clearTsrtcBackStack();
        return true;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Relies on mListener having been set by onAttach; it is null again after onDetach.
        mListener.onFragmentInteraction(activity.getString(R.string.payment_status), null, false);
        AppAnalytic.getInstance(activity).analyticScreen(activity, activity.getString(R.string.payment_status));
    }

    @Override
    public void onAttach(@NotNull Context context) {
        super.onAttach(context);
        this.activity = (TAppFolio)context;
        mListener = (Parent.OnFragmentInteractionListener) context;
    }

    /**
     * Only the done button has an action here; it leaves the screen exactly like back().
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.paymentDoneButton){
            activity.clearOneFragmentBackStack();
            activity.clearOneFragmentBackStack();
            activity.clearOneFragmentBackStack();
            clearTsrtcBackStack();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The locale is applied before inflating so the layout and strings resolve in the language
        // whose index APIDao stores; an index outside lang_locale throws.
        String[] langLocales = activity.getResources().getStringArray(R.array.lang_locale);
        Utils.setLocale(activity, langLocales[APIDao.getInstance(activity).getLocaleIndex()]);
        View root = inflater.inflate(R.layout.fragment_payment_success_vpa, container, false);
        paymentStatusLayout = (LinearLayout) root.findViewById(R.id.paymentStatusLayout);
        TextView tvLabel = (TextView) root.findViewById(R.id.serviceDescripton);
        setHasOptionsMenu(true);
        Button paymentDoneButton = (Button) root.findViewById(R.id.paymentDoneButton);
        Button downloadReceiptButton = (Button) root.findViewById(R.id.downloadReceiptButton);
        //adding keys for response
        fieldMap.put("imitransid", activity.getString(R.string.transaction_id));
        fieldMap.put("BankReferenceNo", activity.getString(R.string.bank_reference_no));
        fieldMap.put("TxnAmount", activity.getString(R.string.transaction_amount));
        // Without arguments the heading keeps its layout text and no rows are added.
        if (getArguments() != null) {
            try {
                String responseMsg = getArguments().getString("response");
                descValue = getArguments().getString("descValue");
                // An empty or missing response string skips both the heading and the rows.
                if (!TextUtils.isEmpty(responseMsg)) {
                    response = new JSONObject(responseMsg);
                    String statusValue = Utils.getString(response, "status");
                    if (!TextUtils.isEmpty(statusValue)) {
                        // Status is trimmed first, so " 0 " counts as initiated; any other value,
                        // like "1", shows failed, as does a missing status below.
                        if ("0".equalsIgnoreCase(statusValue.trim())) {
                            tvLabel.setText(activity.getString(R.string.transaction_initiated));
                            // Persists "true" under the key from Utils.getPrerequisiteKey, only on
                            // the initiated path.
                            apiDao.storeString(Utils.getPrerequisiteKey(activity), "true");
                        } else {
                            tvLabel.setText(activity.getString(R.string.transaction_failed));

                        }
                    } else {
                        tvLabel.setText(activity.getString(R.string.transaction_failed));
                    }

                    // this method is used to populate key-value information
                    populateDetailRows(response, container);
                }
            } catch (Exception exc) {
                // A JSON parse failure is logged; the heading keeps whatever was set before the
                // exception.
                TraceUtils.logException(exc);
            }
        }

        paymentDoneButton.setOnClickListener(this);
        downloadReceiptButton.setOnClickListener(this);

        return root;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onFinish(Object result, int requestCode) {
        // Both request codes run the same logic; code 102 guards null with an if, code 101 returns
        // early, and any other code is ignored.
        if(requestCode == 102){
            if(result != null){
                try{
                    JSONObject jsonObject = new JSONObject(result.toString());
                    Toast.makeText(getContext(), "receipt response-->", Toast.LENGTH_SHORT).show();

                    // resCode "000" stores the response; any other value, including a missing one,
                    // shows its resDesc text instead.
                    if("000".equalsIgnoreCase(jsonObject.optString("resCode"))){
                        resForReceipt = jsonObject;
                    }else{
                        // The earlier message dialog is removed before showing a new one under the
                        // same tag, so at most one is stacked.
                        activity.removeMessageDialogFragByTag();
                        MessageDialog msgDialogFrag = MessageDialog.newInstance(activity.getString(R.string.message), "", activity.getResDescMsg(jsonObject, "resDesc"));
                        msgDialogFrag.show(activity.getSupportFragmentManager(), "msgDetailDialog");
                    }
                }catch (Exception exc){
                    TraceUtils.logException(exc);
                }
            }
        }else if(requestCode == 101){
            try{
                if(result==null){
                    return;
                }
                JSONObject jsonObject = new JSONObject(result.toString());
                if("000".equalsIgnoreCase(jsonObject.optString("resCode"))){
                    resForReceipt = jsonObject;
                }else{
                    activity.removeMessageDialogFragByTag();
                    MessageDialog msgDialogFrag = MessageDialog.newInstance(activity.getString(R.string.message), "", activity.getResDescMsg(jsonObject, "resDesc"));
                    msgDialogFrag.show(activity.getSupportFragmentManager(), "msgDetailDialog");
                }
            }catch (Exception exc){
                TraceUtils.logException(exc);
            }
        }
    }

    /**
     * Adds a label/value row to the status layout for each entry of the field map.
     * @param responseObj payment response holding the values
     * @param container parent used for inflating the rows
     */
    private void populateDetailRows(JSONObject responseObj, ViewGroup container){
        // A null response leaves the existing rows untouched.
        if(responseObj == null) return;

        String key;
        View titleValueView;
        TextView tvLabel;
        TextView tvDetail;
        // Old rows are cleared first so repeated calls replace the rows rather than append to
        // them.
        paymentStatusLayout.removeAllViews();
        // Uses the container's context when there is one, otherwise the activity.
        LayoutInflater inflater = LayoutInflater.from((container == null) ? activity : container.getContext());
        for (Map.Entry<String, String> entry : fieldMap.entrySet()) {
            key = entry.getKey();
            // The container only supplies layout params (attach is false); the row is added to
            // paymentStatusLayout below.
            titleValueView = inflater.inflate(R.layout.item_key_value, container, false);
            tvLabel = (TextView) titleValueView.findViewById(R.id.label);
            tvDetail = (TextView) titleValueView.findViewById(R.id.labelvalue);
            tvLabel.setText(fieldMap.get(key));
            // Only TxnAmount gets the rupee symbol resource and a space prepended, e.g. "150.00"
            // becomes "<symbol> 150.00", or "" when the value is null; other keys show
            // Utils.getString's result as is.
            String strDetail = "TxnAmount".equalsIgnoreCase(key) ? ((Utils.getString(responseObj, key) == null) ? "": activity.getString(R.string.rupee_symbol)+" "+Utils.getString(responseObj, key)) : Utils.getString(responseObj, key);
            tvDetail.setText(strDetail);
            paymentStatusLayout.addView(titleValueView);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Re-publishes the title when the fragment is shown again after being hidden.
        if (!hidden){
            mListener.onFragmentInteraction(activity.getString(R.string.payment_status), null, false);
        }
    }

    private FragmentManager getReceiptFragmentManager(){
        return null;
    }

    /**
     * Wraps the given receipt JSON in a ReceiptDetailDialog and shows it with the manager from
     * getReceiptFragmentManager under the tag "receiptDetailDialog".
     */
    public void showReceiptInfoDialog(JSONObject serReceiptJSON){
        ReceiptDetailDialog receiptDetailDialog = new ReceiptDetailDialog();
        receiptDetailDialog.setTransactionJsonObject(serReceiptJSON);
        receiptDetailDialog.show(getReceiptFragmentManager(), "receiptDetailDialog");

    }
}

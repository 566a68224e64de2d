/*
 * Shows one payment transaction as a receipt card and lets the user download the receipt file or
 * have it emailed. The caller passes the transaction JSON through setTransactionJsonObject before
 * the view is built. onAttach stores the host activity, and onCreateView lays out one row per
 * entry in labelMap. A download tap goes through a storage-permission check and then
 * initiateDownload, which calls requestDownload and posts with request id 20. An email tap calls
 * requestEmail, which posts with request id 21. Both requests answer through onFinish, which
 * switches on that id and either saves the file or confirms the email before dismissing.
 */
package com.galbevel.gotservices.dialogfragments;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.galbevel.gotservices.R;
import com.galbevel.gotservices.TAppFolio;
import com.galbevel.gotservices.callbacks.IItemHandler;
import com.galbevel.gotservices.common.Item;
import com.galbevel.gotservices.constants.APIConstants;
import com.galbevel.gotservices.customview.CustomTextView;
import com.galbevel.gotservices.dao.APIDao;
import com.galbevel.gotservices.tasks.HTTPPostTask;
import com.galbevel.gotservices.utils.TraceUtils;
import com.galbevel.gotservices.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the HTTP result handler for its own requests through IItemHandler, so onFinish and
 * onError receive both download and email replies. It also acts as the click listener for the
 * download and email buttons.
 */
public class ReceiptDetailDialog extends DialogFragment implements IItemHandler, View.OnClickListener {

    private TextView titleView;
    /**
     * Maps transaction JSON keys to their localized labels. Insertion order is display order,
     * because populateDetails walks entrySet in order.
     */
    private LinkedHashMap<String, String> labelMap = new LinkedHashMap<>();
    private static final String TAG = ReceiptDetailDialog.class.getName();
    private LinearLayout detailLayout;
    /**
     * The host activity, set in onAttach. Every network call, toast and string lookup goes through
     * it, so it must be non-null before onCreateView runs.
     */
    private TAppFolio activity = null;
    /**
     * Holds the last reply parsed in onFinish. populateDetails reads its "service" field for the
     * title.
     */
    private JSONObject responseJson;
    /**
     * Holds the receipt data supplied by the caller. The view setup, both button paths and
     * onFinish all read fields from it.
     */
    private JSONObject transactionJson;
    /**
     * Assigned in onCreateView. requestDownload and requestEmail read the stored email or mobile
     * number from it, so neither can run before the view is created.
     */
    private APIDao apiDao;
    /**
     * A cached copy of transactionJson's "subService", read in onCreateView. populateDetails uses
     * it to hide the approval-time row. The request methods use their own parameter of the same
     * name instead.
     */
    private String subService;
    /**
     * Must be called before the dialog is shown. onCreateView dereferences the subService read
     * from this object, so a missing object or field stops the view from being built.
     */
    public void setTransactionJsonObject(JSONObject transactionJson) {
        this.transactionJson = transactionJson;
    }

    @Override
    public void show(@NotNull FragmentManager manager, String tag) {
        try {
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commitAllowingStateLoss();
        } catch (Exception ex) {
            TraceUtils.logException(ex);
        }
    }

    /**
     * Builds the Action and Service headers in layers, where a later layer overwrites an earlier
     * one. The layers run in this order: the per-service chain, then the donation override, then
     * the TEMPLES block, then the TRAFFIC_CHALLAN-, TSSPDCL and CMRF prefix checks. For example,
     * service "MESEVA" with subService "SGS_DONATION" first gets Action 116, then ends as Action
     * 139 with Service MESEVA. subService must be non-null because it is dereferenced in every
     * path.
     */
    private void requestDownload(String transId, String service, String subService) {
        String domain = Utils.getPropertyValue(activity, "domain");
        HTTPPostTask task = new HTTPPostTask(activity, this);
        task.setSignatureEnable(true);
        Item requestHeaders = APIConstants.getReqHeaders(activity);
        String actionId;
        // For ESEVA, each listed subService gets its own Action, and any other ESEVA subService
        // falls back to Action 19.
        if ("ESEVA".equalsIgnoreCase(service)) {
            if (subService.equalsIgnoreCase("PR_MUTATION_FEE"))
                actionId = "103";
            else if (subService.equalsIgnoreCase("GHMC_TL_RENEWAL"))
                actionId = "105";
            else if (subService.equalsIgnoreCase("PR_TL_RENEWAL"))
                actionId = "111";
            else if (subService.equalsIgnoreCase("TRSCL"))
                actionId = "118";
            else
                actionId = "19";
            requestHeaders.setAttribute("Action", actionId);
            requestHeaders.setAttribute("Service", service);
        } else if ("MESEVA".equalsIgnoreCase(service)) {
            if (subService.equalsIgnoreCase("POLICE_NOC_RC"))
                actionId = "202";
            else if (subService.equalsIgnoreCase("MISSING_LOST_DOC"))
                actionId = "219";
            else if (subService.equalsIgnoreCase("POLICE_IOC"))
                actionId = "223";
            else if (subService.equalsIgnoreCase("POLICE_EBB"))
                actionId = "238";
            else if (subService.equalsIgnoreCase("BONALU_OFFERING_SEVA")) {
                // BONALU_OFFERING_SEVA picks its Action by user type: 254 for regular users, 259
                // for NRI users.
                if (!activity.isNriUser())
                    actionId = "254";
                else
                    actionId = "259";
            }
            else if (subService.equalsIgnoreCase("YELLAMMA_ANNUAL_SEVA")) {
                actionId = "259";
            } else
                actionId = "116";
            requestHeaders.setAttribute("Action", actionId);
            requestHeaders.setAttribute("Service", service);
        }  else if ("STAMPS".equalsIgnoreCase(service)) {
            actionId = "8";
            requestHeaders.setAttribute("Action", actionId);
            requestHeaders.setAttribute("Service", service);
        }else if ("AADHAR".equalsIgnoreCase(service)) {
            actionId = "8";
            requestHeaders.setAttribute("Action", actionId);
            requestHeaders.setAttribute("Service", service);
        } else if ("RTAFEST".equalsIgnoreCase(service)) {
            actionId = "40";
            requestHeaders.setAttribute("Action", actionId);
            requestHeaders.setAttribute("Service", service);
        } else if ("DOST".equalsIgnoreCase(service)) {
            actionId = "5";
            requestHeaders.setAttribute("Action", actionId);
            requestHeaders.setAttribute("Service", service);
        }
        else if ("RAJ_SWAGRUHA".equalsIgnoreCase(service)) {
            actionId = "120";
            requestHeaders.setAttribute("Action", actionId);
            requestHeaders.setAttribute("Service", service);
        }
        else {
            // Any service not named above is sent as Action 11 with the Service header fixed to
            // "user", not the real service name.
            actionId = "11";
            requestHeaders.setAttribute("Action", actionId);
            requestHeaders.setAttribute("Service", "user");
        }
        // Applies whatever the service is. These donation and seva subServices always end as
        // Action 139 with Service MESEVA, unless a later TEMPLES or prefix block overwrites them.
        if(subService.equalsIgnoreCase("SRRV_DONATION") || subService.equalsIgnoreCase("SGS_DONATION") || subService.equalsIgnoreCase("SSR_DONATION") || subService.equalsIgnoreCase("TEMPLE_DONATION")|| subService.equalsIgnoreCase("SMK_SEVA")){
            actionId = "139";
            requestHeaders.setAttribute("Action", actionId);
            requestHeaders.setAttribute("Service", "MESEVA");
        }
        // For TEMPLES the NRI check wins over the subService checks. An NRI user gets Action 26
        // even for SUM_SEVA or GAN_DONATION.
        if("TEMPLES".equalsIgnoreCase(service)) {
            requestHeaders.setAttribute("Service", service);
            if (activity.isNriUser()) {
                actionId = "26";
            } else if (subService.equalsIgnoreCase("SUM_SEVA") || subService.equalsIgnoreCase("SYP_SEVA") || subService.equalsIgnoreCase("SKH_SEVA")) {
                actionId = "12";
            } else if (subService.equalsIgnoreCase("GAN_DONATION") ){
                actionId = "30";
            }
            else if (subService.equalsIgnoreCase("GANESH_SEVA")){
                actionId = "37";
            }
            else {
                actionId = "10";
            }
            requestHeaders.setAttribute("Action", actionId);
        }

        // The prefix checks run last, so they override every Action chosen above. For example,
        // ESEVA with subService "TSSPDCL01" first gets 19 from the ESEVA chain and ends with 93.
        if (subService.startsWith("TRAFFIC_CHALLAN-")){
            actionId = "90";
            requestHeaders.setAttribute("Action", actionId);
            requestHeaders.setAttribute("Service", service);

        }
        if (subService.startsWith("TSSPDCL")){
            actionId = "93";
            requestHeaders.setAttribute("Action", actionId);
            requestHeaders.setAttribute("Service", service);
        }
        // startsWith also matches longer names such as "CMRF_X". Unlike the two checks above, this
        // one replaces the Service header with the literal "CMRF".
        if (subService.startsWith("CMRF")){
            actionId = "2";
            requestHeaders.setAttribute("Action", actionId);
            requestHeaders.setAttribute("Service", "CMRF");
        }
        // Attaches the device's local IP address as a header on every receipt request.
        requestHeaders.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        task.setHeaders(requestHeaders);
        TraceUtils.logE(TAG, "Request Headers: " + requestHeaders);
        task.setContentType("application/json");
        JSONObject jsonObject = new JSONObject();
        try {
            // Uses the current epoch milliseconds as a per-request tid string. Two taps within the
            // same millisecond would share one id.
            jsonObject.put("tid", "" + System.currentTimeMillis());
            // Identifies the user by login_email for NRI users and by mobileNo otherwise. Both are
            // read from APIDao and default to an empty string when nothing is stored.
            if(activity.isNriUser()){
                jsonObject.put("login_email",apiDao.getString("email", ""));
            }else{
                jsonObject.put("mobileNo",apiDao.getString("userMobileNumber", ""));
            }

            jsonObject.put("channel", "ANDROID");
            // Each service expects the transaction id under a different key. ESEVA uses
            // "Transactionnumber" for traffic-challan and TSSPDCL receipts and "number" for all
            // others. MESEVA, STAMPS and AADHAR use "transactionNo" plus the subService. RTAFEST
            // and DOST use "mgovid".
            if ("ESEVA".equalsIgnoreCase(service)) {
                if (subService.startsWith("TRAFFIC_CHALLAN-") || subService.startsWith("TSSPDCL")) {
                    jsonObject.put("Transactionnumber", transId);
                }
                else if (subService.startsWith("TRSCL")){
                    jsonObject.put("number", transId);
                }
                else {
                    jsonObject.put("number", transId);
                }
            } else if ("MESEVA".equalsIgnoreCase(service)) {
                jsonObject.put("transactionNo", transId);
                jsonObject.put("service", subService);
            }else if ("STAMPS".equalsIgnoreCase(service)) {
                jsonObject.put("transactionNo", transId);
                jsonObject.put("service", subService);
            } else if ("AADHAR".equalsIgnoreCase(service)) {
                jsonObject.put("transactionNo", transId);
                jsonObject.put("service", subService);
            } else if ("RTAFEST".equalsIgnoreCase(service)) {
                jsonObject.put("mgovid", transId);
                jsonObject.put("subservice",subService);
            } else if ("DOST".equalsIgnoreCase(service)) {
                jsonObject.put("mgovid", transId);
            } else if("CMRF".equalsIgnoreCase(subService)) {
                jsonObject.put("transactionID", Utils.getString(transactionJson,"bankTransId"));
                jsonObject.put("service","CMRF");
            }else{
                jsonObject.put("transid", transId);
                jsonObject.put("service", "user");
            }
            // Donation receipts replace the earlier id key with "transactionno" and send the
            // subService lowercased. For example, "SGS_DONATION" becomes "sgs_donation".
            if(subService.equalsIgnoreCase("SRRV_DONATION") || subService.equalsIgnoreCase("SGS_DONATION") || subService.equalsIgnoreCase("TEMPLE_DONATION")|| subService.equalsIgnoreCase("SSR_DONATION")){
                jsonObject.put("transactionno", transId);
                jsonObject.remove("transactionNo");
                jsonObject.remove("transid");
                jsonObject.put("service",subService.toLowerCase());
            }
            // TEMPLES uses the same "transactionno" key as donations but keeps the subService in
            // its original case.
            if(service.equalsIgnoreCase("TEMPLES")){
                jsonObject.put("transactionno", transId);
                jsonObject.put("service",subService);
                jsonObject.remove("transactionNo");
                jsonObject.remove("transid");
            }

        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
        String message = jsonObject.toString();
        // Request id 20 is the value onFinish switches on to treat the reply as a download.
        task.userRequest(activity.getString(R.string.please_wait),
                20, domain, message);
    }

    /**
     * Takes no arguments. The caller must still call setTransactionJsonObject before showing the
     * dialog.
     */
    public static ReceiptDetailDialog newInstance() {
        return new ReceiptDetailDialog();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Applies the saved language before inflating, so the layout and the labels built later
        // use the chosen locale. getLocaleIndex must be a valid index into lang_locale.
        String languageToLoad = activity.getResources().getStringArray(R.array.lang_locale)
                [APIDao.getInstance(activity).getLocaleIndex()];
        Utils.setLocale(activity, languageToLoad);
        View view = inflater.inflate(R.layout.template_receipt_info_detail, container, false);
        apiDao = APIDao.getInstance(activity);
        // Throws if the fragment is not hosted as a dialog. Every setup step below uses the dialog
        // window.
        Objects.requireNonNull(getDialog());
        if (getDialog().getWindow() != null) {
            // Removes the title bar before the dialog content is set, which requestFeature
            // requires. The transparent background lets the layout's own card shape show through.
            Objects.requireNonNull(getDialog().getWindow()).requestFeature(Window.FEATURE_NO_TITLE);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        getDialog().setCanceledOnTouchOutside(true);
        getDialog().setCancelable(true);
        detailLayout = view.findViewById(R.id.receiptInfoLayout);
        titleView = view.findViewById(R.id.receiptTitleTV);
        TextView downloadButton=view.findViewById(R.id.downloadButton);
        TextView emailButton=view.findViewById(R.id.emailButton);
        downloadButton.setOnClickListener(this);
        emailButton.setOnClickListener(this);
        ImageView closeButton = view.findViewById(R.id.closeIV);
        subService=  Utils.getString(transactionJson,"subService");
        // The email button is hidden for CMRF receipts, so those can only be downloaded.
        if(subService.equalsIgnoreCase("CMRF")){
            emailButton.setVisibility(View.GONE);
        }else {
            emailButton.setVisibility(View.VISIBLE);
        }
        closeButton.setOnClickListener(v -> dismissDialog(v));
        TraceUtils.logE(TAG, "Receipt JSON: " + transactionJson);
        // Labels must be filled before populateDetails, because it iterates labelMap. Refilling on
        // a recreated view just overwrites the same keys and keeps their order, so rows are not
        // duplicated.
        initLabels();
        populateDetails(transactionJson, container);
        CustomTextView footerText = view.findViewById(R.id.footerText2TV);
        activity.openPhoneOrEmail(footerText);
        return view;
    }
    /**
     * Wraps dismiss so any failure, such as dismissing after the host saved its state, is logged
     * instead of crashing.
     */
    private void dismissDialog(View view) {
        try {
            dismiss();
        } catch (Exception ex) {
            TraceUtils.logException(ex);
        }
    }
    /**
     * Picks which id to send as the transaction number. The donation subServices and POLICE_NOC_RC
     * use transId. MESEVA and ESEVA use transId only for the listed subServices and deptTransId
     * for the rest. Every other service uses transId. For example, ESEVA with PR_MUTATION_FEE
     * sends deptTransId.
     */
    private void initiateDownload() {
        try {
            if(Utils.getString(transactionJson,"subService").equalsIgnoreCase("SRRV_DONATION") || Utils.getString(transactionJson,"subService").equalsIgnoreCase("SGS_DONATION") || Utils.getString(transactionJson,"subService").equalsIgnoreCase("SSR_DONATION") || Utils.getString(transactionJson,"subService").equalsIgnoreCase("TEMPLE_DONATION")|| Utils.getString(transactionJson,"subService").equalsIgnoreCase("POLICE_NOC_RC") ){
                requestDownload(Utils.getString(transactionJson,"transId"),Utils.getString(transactionJson,"service"),Utils.getString(transactionJson,"subService"));
            }
            else {
                if ("MESEVA".equalsIgnoreCase(Utils.getString(transactionJson, "service")) || "ESEVA".equalsIgnoreCase(Utils.getString(transactionJson, "service"))) {
                    if (Utils.getString(transactionJson, "subService").equalsIgnoreCase("GHMC_TL_RENEWAL") || Utils.getString(transactionJson, "subService").equalsIgnoreCase("MISSING_LOST_DOC") || Utils.getString(transactionJson, "subService").equalsIgnoreCase("POLICE_IOC") || Utils.getString(transactionJson, "subService").equalsIgnoreCase("PR_TL_RENEWAL") || Utils.getString(transactionJson, "subService").equalsIgnoreCase("POLICE_EBB") || Utils.getString(transactionJson, "subService").equalsIgnoreCase("TRSCL")) {
                        requestDownload(Utils.getString(transactionJson, "transId"), Utils.getString(transactionJson, "service"), Utils.getString(transactionJson, "subService"));
                    } else {
                        requestDownload(Utils.getString(transactionJson, "deptTransId"), Utils.getString(transactionJson, "service"), Utils.getString(transactionJson, "subService"));
                    }
                } else {
                    requestDownload(Utils.getString(transactionJson, "transId"), Utils.getString(transactionJson, "service"), Utils.getString(transactionJson, "subService"));
                }
            }
        }catch (Exception ex){
            TraceUtils.logException(ex);
        }
    }
    /**
     * Opens the system details page for this app's package. The user can grant storage access
     * there after denying it.
     */
    private void openAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
    }
    /**
     * Clears existing rows first, so calling it again replaces the rows rather than appending to
     * them. It uses the container's context when there is one, and the activity otherwise.
     */
    private void populateDetails(JSONObject transactionJson, ViewGroup parent) {
        detailLayout.removeAllViews();
        Context context = parent == null ? activity : parent.getContext();
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        titleView.setText(Utils.getString(responseJson, "service"));
        for (Map.Entry<String, String> entry : labelMap.entrySet()) {
            String key = entry.getKey();
            View view;
            // Each row is inflated against the parent for layout params but not attached. It is
            // added to detailLayout at the end of the loop.
            view = layoutInflater.inflate(R.layout.item_ec_detail_vertical, parent, false);
            TextView label = view.findViewById(R.id.ecLabel);
            TextView labelData = view.findViewById(R.id.ecLableValue);
            label.setText(labelMap.get(key));
            if("amount".equalsIgnoreCase(key)){
                // Prefixes the raw amount string with the rupee symbol resource. No number
                // formatting is applied.
                String amount = String.format("%s%s", activity.getString(R.string.rupee_symbol), Utils.getString(transactionJson,key));
                labelData.setText(amount);
            }else if ("transDate".equalsIgnoreCase(key)){
                String date= Utils.getString(transactionJson,"transDate");
                try {
                    // Converts a 12-hour timestamp with an AM/PM marker into a 24-hour one with an
                    // abbreviated month. For example, hour 02 with PM comes out as 14. Parsing
                    // uses Locale.US so the AM/PM markers and month names do not change with the
                    // device language.
                    SimpleDateFormat fmt = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss a", Locale.US);
                    Date d = fmt.parse(date);
                    SimpleDateFormat f = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.US);
                    String outputDate = f.format(d);
                    labelData.setText(outputDate);
                }catch (Exception e){
                    TraceUtils.logException(e);
                    // When the text does not match the expected pattern, the raw date string is
                    // shown unchanged instead of leaving the row blank.
                    labelData.setText(date);
                }
            }else if ("deptTransId".equalsIgnoreCase(key)){
                String deptTranseId;
                // ESEVA receipts fill the department id row from esevaTransId. Other services read
                // deptTransId itself.
                if ("eseva".equalsIgnoreCase(Utils.getString(transactionJson, "service")))
                    deptTranseId= Utils.getString(transactionJson,"esevaTransId");
                else
                    deptTranseId= Utils.getString(transactionJson,key);
                labelData.setText(deptTranseId);
            }else if ("slaMsg".equalsIgnoreCase(key)){
                String slaMsg= Utils.getString(transactionJson,key);
                // The approval-time row is hidden for CCR receipts and whenever the message is
                // empty. Otherwise it shows the message.
                if(subService.equalsIgnoreCase("CCR")){
                    view.setVisibility(View.GONE);
                }
                else {
                    if(TextUtils.isEmpty(slaMsg)){
                        view.setVisibility(View.GONE);
                    }else {
                        view.setVisibility(View.VISIBLE);
                        slaMsg=Utils.getString(transactionJson,key);
                        labelData.setText(slaMsg);
                    }
                }
            }
            else{
                String value=Utils.getString(transactionJson,key);
                labelData.setText(value);
            }

            detailLayout.addView(view);
        }
    }
    /**
     * Ten rows are shown in this order. Adding, removing or reordering a put here changes the
     * receipt layout directly.
     */
    private void initLabels() {
        labelMap.put("transId", activity.getString(R.string.transaction_id));
        labelMap.put("transDate", activity.getString(R.string.transaction_date));
        labelMap.put("consumerNo", activity.getString(R.string.appln_or_consumer_no));
        labelMap.put("bankTransId", activity.getString(R.string.bank_reference_no));
        labelMap.put("deptTransId", activity.getString(R.string.dept_trans_id));
        labelMap.put("subService", activity.getString(R.string.receipt_service));
        labelMap.put("desc", activity.getString(R.string.description));
        labelMap.put("amount", activity.getString(R.string.amount));
        labelMap.put("status", activity.getString(R.string.receipt_status));
        labelMap.put("slaMsg", activity.getString(R.string.appn_approval_time));
    }

    /**
     * Mirrors requestDownload but uses the email Action ids and request id 21. For MESEVA, each
     * listed subService has its own Action and the rest fall back to 115. Donation and TEMPLES
     * receipts are overridden after the service chain, as in requestDownload.
     */
    private void requestEmail(String transId, String service, String subService) {
        String domain = Utils.getPropertyValue(activity, "domain");
        HTTPPostTask task = new HTTPPostTask(activity, this);
        task.setSignatureEnable(true);
        Item requestHeaders = APIConstants.getReqHeaders(activity);
        String actionId;
        if ("MESEVA".equalsIgnoreCase(service)) {
            if (subService.equalsIgnoreCase("POLICE_NOC_RC"))
                actionId = "201";
            else if (subService.equalsIgnoreCase("MISSING_LOST_DOC"))
                actionId = "218";
            else if (subService.equalsIgnoreCase("POLICE_IOC"))
                actionId = "222";
            else if (subService.equalsIgnoreCase("POLICE_EBB"))
                actionId = "237";
            else if (subService.equalsIgnoreCase("BONALU_OFFERING_SEVA")) {
                if (!activity.isNriUser()) {
                    actionId = "258";
                } else {
                    actionId = "260";
                }
            } else if (subService.equalsIgnoreCase("YELLAMMA_ANNUAL_SEVA")) {
                actionId = "259";
            } else
                actionId = "115";
            requestHeaders.setAttribute("Action", actionId);
            requestHeaders.setAttribute("Service", "MESEVA");
        } else if ("ESEVA".equalsIgnoreCase(service)) {
            // For ESEVA only TRSCL and PR_TL_RENEWAL set Action here; other ESEVA subservices keep
            // the Action from getReqHeaders.
            if (subService.equalsIgnoreCase("TRSCL")) {
                actionId = "119";
                requestHeaders.setAttribute("Action", actionId);
            } else if (subService.equalsIgnoreCase("PR_TL_RENEWAL")) {
                actionId = "112";
                requestHeaders.setAttribute("Action", actionId);
            }
            // For ESEVA the Service header is always the real service name, whether or not an
            // Action was set above.
            requestHeaders.setAttribute("Service", service);
        } else if ("ESEVA".equalsIgnoreCase(service)) {
            if (subService.equalsIgnoreCase("PR_TL_RENEWAL")) {
                actionId = "112";
                requestHeaders.setAttribute("Action", actionId);
            }
            requestHeaders.setAttribute("Service", service);
        } else if ("STAMPS".equalsIgnoreCase(service)) {
            // STAMPS and AADHAR share Action 7 for email.
            actionId = "7";
            requestHeaders.setAttribute("Action", actionId);
            requestHeaders.setAttribute("Service", service);
        }else if ("AADHAR".equalsIgnoreCase(service)) {
            actionId = "7";
            requestHeaders.setAttribute("Action", actionId);
            requestHeaders.setAttribute("Service", service);
        } else if ("RTAFEST".equalsIgnoreCase(service)) {
            actionId = "39";
            requestHeaders.setAttribute("Action", actionId);
            requestHeaders.setAttribute("Service", "RTAFEST");
        } else if ("DOST".equalsIgnoreCase(service)) {
            actionId = "4";
            requestHeaders.setAttribute("Action", actionId);
            requestHeaders.setAttribute("Service", "DOST");
        }
        else if ("RAJ_SWAGRUHA".equalsIgnoreCase(service)) {
            actionId = "120";
            requestHeaders.setAttribute("Action", actionId);
            requestHeaders.setAttribute("Service", "RAJ_SWAGRUHA");
        }
        else {
            // Unlisted services use Action 12 with Service "user".
            actionId = "12";
            requestHeaders.setAttribute("Action", actionId);
            requestHeaders.setAttribute("Service", "user");
        }

        // Donation subServices are routed as MESEVA Action 138, whatever service they arrived
        // with.
        if(subService.equalsIgnoreCase("SRRV_DONATION") || subService.equalsIgnoreCase("SGS_DONATION") || subService.equalsIgnoreCase("SSR_DONATION") || subService.equalsIgnoreCase("TEMPLE_DONATION")){
                actionId = "138";
                requestHeaders.setAttribute("Action", actionId);
                requestHeaders.setAttribute("Service", "MESEVA");
        }

        if(service.equalsIgnoreCase("TEMPLES")) {
            requestHeaders.setAttribute("Service", "TEMPLES");
            // As in requestDownload, an NRI user takes the TEMPLES Action 25 before any subService
            // check.
            if (activity.isNriUser()) {
                actionId = "25";
            } else if (subService.equalsIgnoreCase("SUM_SEVA") || subService.equalsIgnoreCase("SYP_SEVA") || subService.equalsIgnoreCase("SKH_SEVA")) {
                actionId = "11";
            } else if (subService.equalsIgnoreCase("GAN_DONATION")){
                actionId = "31";
            }
            else if (subService.equalsIgnoreCase("GANESH_SEVA")){
                actionId = "38";
            }
            else {
                actionId = "9";
            }
            requestHeaders.setAttribute("Action", actionId);
        }

        requestHeaders.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        task.setHeaders(requestHeaders);
        TraceUtils.logE(TAG, "Request Headers: " + requestHeaders);
        task.setContentType("application/json");

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("tid", "" + System.currentTimeMillis());
            if(activity.isNriUser()){
                jsonObject.put("login_email",apiDao.getString("email", ""));
            }else{
                jsonObject.put("mobileNo",apiDao.getString("userMobileNumber", ""));
            }

            jsonObject.put("channel", "ANDROID");
            // The email request always carries the stored email address, even for users who log in
            // by mobile number.
            jsonObject.put("email", apiDao.getString("email", ""));
            // Starts with "transid" and lets the service-specific blocks below replace it. Each
            // later block removes "transid" after adding its own key.
            jsonObject.put("transid", transId);
            // MESEVA, STAMPS and AADHAR send the id as "transactionNo" along with the subService
            // as "service".
            if ("MESEVA".equalsIgnoreCase(service)||"STAMPS".equalsIgnoreCase(service)||"AADHAR".equalsIgnoreCase(service)) {

                jsonObject.put("transactionNo", transId);
                jsonObject.put("service", subService);
                jsonObject.remove("transid");
            } else
                jsonObject.put("transid", transId);

            // The overrides run in order: donation, then TEMPLES, then RTAFEST, then DOST, then
            // TRSCL, then ESEVA. A later one adds its key on top of the earlier ones. For example,
            // ESEVA with TRSCL ends with "number" and no "transid".
            if(subService.equalsIgnoreCase("SRRV_DONATION") || subService.equalsIgnoreCase("SGS_DONATION") ||subService.equalsIgnoreCase("SSR_DONATION") || subService.equalsIgnoreCase("TEMPLE_DONATION")){
                jsonObject.put("transactionno", transId);
                jsonObject.remove("transactionNo");
                jsonObject.remove("transid");
                jsonObject.put("service",subService.toLowerCase());
            }
            if(service.equalsIgnoreCase("TEMPLES")){
                jsonObject.put("transactionno", transId);
                jsonObject.put("service",subService);
                jsonObject.remove("transactionNo");
                jsonObject.remove("transid");
            }
            if(service.equalsIgnoreCase("RTAFEST")){
                jsonObject.put("mgovid", transId);
                jsonObject.put("subservice", subService);
                jsonObject.remove("transid");
            }
            if(service.equalsIgnoreCase("DOST")){
                jsonObject.put("mgovid", transId);
                jsonObject.remove("transid");
            }
            if(service.equalsIgnoreCase("TRSCL")){
                jsonObject.put("mgovid", transId);
                jsonObject.remove("transid");
            }
            if(service.equalsIgnoreCase("ESEVA")){
                jsonObject.put("number", transId);
                jsonObject.remove("transid");
            }

        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
        String message = jsonObject.toString();
        // Request id 21 makes onFinish treat the reply as an email confirmation.
        task.userRequest(activity.getString(R.string.please_wait),
                21, domain, message);
    }
    @Override
    public void onAttach(@NotNull Context context) {
        super.onAttach(context);
        activity = (TAppFolio) context;
    }

    @Override
    public void onError(String message, int requestId) {
        activity.showToast(activity, message);
    }

    @Override
    public void onFinish(Object msg, int requestId) {
        try {
            switch (requestId) {
                case 20: {
                    if (msg == null)
                        return;
                    responseJson = new JSONObject(msg.toString());
                    String resCode = responseJson.optString("resCode");
                    if ("000".equalsIgnoreCase(resCode)) {
                        TraceUtils.logE(TAG, "JSON: " + responseJson);
                        String fileName;
                        String baseUrl;
                        // The default file name is the service name plus the department id, each
                        // falling back when empty. For example, subService "POLICE_IOC" with an
                        // empty deptTransId and transId "T1" gives "POLICE_IOC_T1".
                        String deptTransId = Utils.getString(transactionJson, "deptTransId");
                        if (TextUtils.isEmpty(deptTransId)) {
                            deptTransId = Utils.getString(transactionJson, "transId");
                        }
                        String serviceName = Utils.getString(transactionJson, "subService");
                        if (TextUtils.isEmpty(serviceName)) {
                            serviceName = Utils.getString(transactionJson, "service");
                        }

                        fileName = serviceName + "_" + deptTransId;

                        // For MESEVA and STAMPS the download URL comes from resDesc. An empty URL
                        // shows a generic error, closes the dialog and stops.
                        if ("MESEVA".equalsIgnoreCase(Utils.getString(transactionJson, "service"))||"STAMPS".equalsIgnoreCase(Utils.getString(transactionJson, "service"))) {
                            if (TextUtils.isEmpty(Utils.getString(responseJson, "resDesc"))) {
                                activity.showToast(activity, activity.getString(R.string.unknown_error_occured_try_again_later));
                                dismiss();
                                return;
                            }
                            baseUrl = Utils.getString(responseJson, "resDesc");
                            Utils.triggerDownloadFile(activity, baseUrl, fileName);
                        } else if ("TEMPLES".equalsIgnoreCase(Utils.getString(transactionJson, "service"))) {
                            if (TextUtils.isEmpty(Utils.getString(responseJson, "resDesc"))) {
                                activity.showToast(activity, activity.getString(R.string.unknown_error_occured_try_again_later));
                                dismiss();
                                return;
                            }
                            // TEMPLES, AADHAR and CMRF name the file by payment_ref_no instead.
                            // optString returns an empty string when that field is missing, which
                            // gives names such as "CMRF_".
                            fileName = serviceName + "_" + responseJson.optString("payment_ref_no");
                            baseUrl = Utils.getString(responseJson, "resDesc");
                            Utils.triggerDownloadFile(activity, baseUrl, fileName);
                        }else if("AADHAR".equalsIgnoreCase(Utils.getString(transactionJson, "service"))) {
                            if (TextUtils.isEmpty(Utils.getString(responseJson, "resDesc"))) {
                                activity.showToast(activity, activity.getString(R.string.unknown_error_occured_try_again_later));
                                dismiss();
                                return;
                            }
                            fileName = serviceName + "_" + responseJson.optString("payment_ref_no");
                            baseUrl = Utils.getString(responseJson, "resDesc");
                            Utils.triggerDownloadFile(activity, baseUrl, fileName);
                        }else if("CMRF".equalsIgnoreCase(Utils.getString(transactionJson, "subService")))
                        {
                            if (TextUtils.isEmpty(Utils.getString(responseJson, "resDesc"))) {
                                activity.showToast(activity, activity.getString(R.string.unknown_error_occured_try_again_later));
                                dismiss();
                                return;
                            }
                            fileName = serviceName + "_" + responseJson.optString("payment_ref_no");
                            baseUrl = Utils.getString(responseJson, "resDesc");
                            Utils.triggerDownloadFile(activity, baseUrl, fileName);
                        }else if("RTAFEST".equalsIgnoreCase(Utils.getString(transactionJson, "service")))
                        {
                            // RTAFEST is the only branch that reads the URL from "receipt" instead
                            // of resDesc.
                            if (TextUtils.isEmpty(Utils.getString(responseJson, "receipt"))) {
                                activity.showToast(activity, activity.getString(R.string.unknown_error_occured_try_again_later));
                                dismiss();
                                return;
                            }
                            fileName = serviceName + "_" + responseJson.optString("payment_ref_no");
                            baseUrl = Utils.getString(responseJson, "receipt");
                            Utils.triggerDownloadFile(activity, baseUrl, fileName);
                        }else if (serviceName.equalsIgnoreCase("GHMC_TL_RENEWAL")||serviceName.equalsIgnoreCase("MISSING_LOST_DOC")|| serviceName.equalsIgnoreCase("POLICE_IOC") || serviceName.equalsIgnoreCase("PR_TL_RENEWAL") || serviceName.equalsIgnoreCase("TRSCL")) {
                            if (TextUtils.isEmpty(Utils.getString(responseJson, "resDesc"))) {
                                activity.showToast(activity, activity.getString(R.string.unknown_error_occured_try_again_later));
                                dismiss();
                                return;
                            }
                            baseUrl = Utils.getString(responseJson, "resDesc");
                            Utils.triggerDownloadFile(activity, baseUrl, fileName);
                        }else {
                            if (TextUtils.isEmpty(Utils.getString(responseJson, "resDesc"))) {
                                activity.showToast(activity, activity.getString(R.string.unknown_error_occured_try_again_later));
                                dismiss();
                                return;
                            }
                            baseUrl = Utils.getString(responseJson, "resDesc");
                            Utils.triggerDownloadFile(activity, baseUrl, fileName);
                        }
                        // Reached only after a download has started. Each empty-URL path returns
                        // before this line after dismissing on its own.
                        dismiss();
                    } else {
                        activity.showToast(activity, Utils.getString(responseJson, "resDesc"));
                    }
                }
                break;
                case 21: {
                    if (msg == null)
                        return;
                    responseJson = new JSONObject(msg.toString());
                    String resCode = responseJson.optString("resCode");
                    if ("000".equalsIgnoreCase(resCode)) {
                        TraceUtils.logE(TAG, "JSON: " + responseJson);
                        // Adds the localized "email sent" text to the reply under "message".
                        // showResDescMsg is then told to read that key.
                        responseJson.put("message", activity.getString(R.string.email_sent));
                        activity.showResDescMsg(responseJson, "message");
                        dismiss();
                    } else {
                        activity.showToast(activity, Utils.getString(responseJson, "resDesc"));
                    }
                }
                break;
                default:
            }
        } catch (Exception ex) {
            TraceUtils.logException(ex);
        }
    }

    @Override
    public void onClick(View view) {
       try {
           switch (view.getId()) {
               case R.id.downloadButton:
                   requestPermissionsForDownload();
                   break;

               case R.id.emailButton:
                   if (Utils.getString(transactionJson, "subService").equalsIgnoreCase("SRRV_DONATION") || Utils.getString(transactionJson, "subService").equalsIgnoreCase("SGS_DONATION") || Utils.getString(transactionJson, "subService").equalsIgnoreCase("SSR_DONATION") || Utils.getString(transactionJson, "subService").equalsIgnoreCase("TEMPLE_DONATION") || Utils.getString(transactionJson, "subService").equalsIgnoreCase("POLICE_NOC_RC") || Utils.getString(transactionJson, "subService").equalsIgnoreCase("GHMC_TL_RENEWAL") || Utils.getString(transactionJson, "subService").equalsIgnoreCase("PR_TL_RENEWAL") || Utils.getString(transactionJson, "subService").equalsIgnoreCase("MISSING_LOST_DOC") || Utils.getString(transactionJson, "subService").equalsIgnoreCase("POLICE_IOC") || Utils.getString(transactionJson, "subService").equalsIgnoreCase("POLICE_EBB") || Utils.getString(transactionJson, "subService").equalsIgnoreCase("TRSCL")) {
                       requestEmail(Utils.getString(transactionJson, "transId"), Utils.getString(transactionJson, "service"), Utils.getString(transactionJson, "subService"));
                   } else {
                       if ("MESEVA".equalsIgnoreCase(Utils.getString(transactionJson, "service"))) {
                           requestEmail(Utils.getString(transactionJson, "deptTransId"), Utils.getString(transactionJson, "service"), Utils.getString(transactionJson, "subService"));
                       } else {
                           requestEmail(Utils.getString(transactionJson, "transId"), Utils.getString(transactionJson, "service"), Utils.getString(transactionJson, "subService"));
                       }
                   }
                   break;
           }
       }catch (Exception ex){
           TraceUtils.logException(ex);
       }
    }


    /**
     * On API levels above 32 it asks for READ_MEDIA_IMAGES, and on older levels for
     * WRITE_EXTERNAL_STORAGE. The request codes 8002 and 101 must match the cases in
     * onRequestPermissionsResult, which starts the download once access is granted.
     */
    private void requestPermissionsForDownload() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.S_V2) {
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED) {
                // Using the fragment's own requestPermissions routes the result back to this
                // fragment's onRequestPermissionsResult, not the activity's.
                requestPermissions(new String[]{Manifest.permission.READ_MEDIA_IMAGES}, 8002);
            } else {
                initiateDownload();
            }
        } else {
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101);
            } else {
                initiateDownload();
            }

        }
    }

    /**
     * Explains which permission to enable, with wording per API level: Photos and Videos above 32,
     * Storage below 29, and Files and media from 29 to 32. The three branches cover every level.
     * Only the positive button acts, opening the app settings page.
     */
    private void showPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.S_V2) {
            builder.setTitle("Permission Required")
                    .setMessage("Please grant Photos and Videos permission to access external storage in the app settings.")
                    .setPositiveButton("Grant Permission", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            openAppSettings();
                        }
                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Do nothing
                        }
                    })
                    .create()
                    .show();
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            builder.setTitle("Permission Required")
                    .setMessage("Please grant Storage permission to access external storage in the app settings.")
                    .setPositiveButton("Grant Permission", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            openAppSettings();
                        }
                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Do nothing
                        }
                    })
                    .create()
                    .show();
        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
            builder.setTitle("Permission Required")
                    .setMessage("Please grant Files and media permission to access external storage in the app settings.")
                    .setPositiveButton("Grant Permission", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            openAppSettings();
                        }
                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Do nothing
                        }
                    })
                    .create()
                    .show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // An empty grantResults array, which happens when the request is interrupted, is treated
        // as a denial.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 101: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permission granted
                    initiateDownload();
                } else {
                    // Permission denied
                    showPermissionDialog();
                    // A denial shows both the settings dialog and a toast. The download is not
                    // retried until the user taps the button again.
                    Toast.makeText(activity, "Permission denied...", Toast.LENGTH_LONG).show();
                }
                break;
            }
            // Handles the media-permission request made on API levels above 32 the same way as
            // code 101.
            case 8002: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permission granted
                    initiateDownload();
                } else {
                    // Permission denied
                    showPermissionDialog();
                    Toast.makeText(activity, "Permission denied...", Toast.LENGTH_LONG).show();
                }
                break;
            }
        }
    }


}

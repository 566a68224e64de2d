/*
 * Shows the result of a CM relief fund donation from a return URL whose query parameters carry the
 * payment fields. onCreateView URL-decodes the "response" argument and parses it into a Uri. It
 * then sets the status text, stores a prerequisite flag on success, posts the fields to the server
 * and lists selected fields in statusLayout. The server reply comes back through onFinish under
 * CM_RELIEF_FUND. Done and back pop back-stack entries, with extra pops for the TSRTC service, and
 * download receipt reuses the certificate arguments captured from the URL.
 */
package com.galbevel.gotservices.fragment.CMReliefFund;

import android.content.Context;
import android.content.Intent;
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
import com.galbevel.gotservices.common.Item;
import com.galbevel.gotservices.constants.APIConstants;
import com.galbevel.gotservices.customview.CustomTextView;
import com.galbevel.gotservices.dao.APIDao;
import com.galbevel.gotservices.fragment.Parent;
import com.galbevel.gotservices.tasks.HTTPPostTask;
import com.galbevel.gotservices.utils.TraceUtils;
import com.galbevel.gotservices.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

public class CMRFPaymentStatus extends Parent {

    /**
     * Request code passed to userRequest and checked in onFinish, so only the reply to this post
     * is handled there.
     */
    public static final int CM_RELIEF_FUND = 7001;
    private OnFragmentInteractionListener listener;
    private TAppFolio activity;
    private LinearLayout statusLayout;
    /**
     * Insertion order fixes the order of the rows in showQueryParams; each key is a query
     * parameter name and its value is the label text shown.
     */
    private final LinkedHashMap<String, String> labelMap = new LinkedHashMap<>();
    /**
     * Set from the return URL in onCreateView and read when download receipt is tapped; the two
     * URL-derived values become null when the URL lacks the parameter.
     */
    private String firstCertArg = "", secondCertArg = "", thirdCertArg = "";
    /**
     * The "desc" argument, compared case-insensitively to pick the note's visibility and the extra
     * back-stack pops.
     */
    private String serviceDesc;
    private CustomTextView reprintLink;

    public CMRFPaymentStatus() {
        // Required empty public constructor
    }

    /**
     * Appends the reprint page name to the cmrf_site property and hands the URI to whatever
     * activity handles ACTION_VIEW for it.
     */
    private void openReprintPage() {
        final Uri uri = Uri.parse(Utils.getPropertyValue(activity, "cmrf_site") + "RePrintDonationAck_TAPP.aspx");
        startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    /**
     * Adds five pops for TSRTC on top of the two its callers already make, seven in all; a null,
     * empty or other desc adds none.
     */
    private void clearBackStackIfTsrtc() {

        if (!TextUtils.isEmpty(serviceDesc) && "TSRTC".equalsIgnoreCase(serviceDesc)) {
            activity.clearOneFragmentBackStack();
            activity.clearOneFragmentBackStack();
            activity.clearOneFragmentBackStack();
            activity.clearOneFragmentBackStack();
            activity.clearOneFragmentBackStack();
        }

    }

    /**
     * Walks labelMap in insertion order and adds a row only for keys with a non-empty value in the
     * URI. For example, a URI carrying transactionID and TotalAmount but no PaymentDate or
     * PaymentMode yields two rows.
     */
    private void showQueryParams(Uri uri, ViewGroup container) {
        // Cleared first so a repeated call does not duplicate rows.
        statusLayout.removeAllViews();

        // The container can be null, so the activity is the fallback context for the inflater.
        LayoutInflater inflater = LayoutInflater.from(container == null ? activity : container.getContext());

        for (Map.Entry<String, String> field : labelMap.entrySet()) {
            String key = field.getKey();

            if (TextUtils.isEmpty(uri.getQueryParameter(key)))
                continue;


            // Not attached to the container because the row is added to statusLayout below.
            View view = inflater.inflate(R.layout.item_key_value, container, false);
            TextView label = view.findViewById(R.id.label);
            TextView labelValue = view.findViewById(R.id.labelvalue);

            label.setText(labelMap.get(key));
            labelValue.setText(uri.getQueryParameter(key));

            statusLayout.addView(view);
        }
    }

    /**
     * Posts the payment fields as signed JSON to the "domain" endpoint with Service CMRF and
     * Action 1 headers; the reply reaches onFinish. A parameter missing from the URI gives null,
     * and JSONObject.put with a null value leaves that key out of the body.
     */
    public void SubmitCMRFPaymentDetails(Uri uri) {
        String endPoint = Utils.getPropertyValue(activity, "domain");

        HTTPPostTask updateProfile = new HTTPPostTask(activity, this);
        updateProfile.setSignatureEnable(true);
        Item headers = APIConstants.getReqHeaders(activity);
        headers.setAttribute("Service", "CMRF");
        headers.setAttribute("Action", "1");
        headers.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        updateProfile.setHeaders(headers);

        updateProfile.setContentType("application/json");

        JSONObject requestObject = new JSONObject();

        try {
            // tid is the current time in milliseconds as a string.
            requestObject.put("tid", "" + System.currentTimeMillis());
            // mobileNo is the stored number of the logged-in user, separate from the mobileNumber
            // parameter taken from the URL.
            requestObject.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            requestObject.put("channel", "ANDROID");
            requestObject.put("mobileNumber", uri.getQueryParameter("mobileNumber"));
            requestObject.put("transactionID", uri.getQueryParameter("transactionID"));
            requestObject.put("Name", uri.getQueryParameter("Name"));
            requestObject.put("Category", uri.getQueryParameter("Category"));
            requestObject.put("DonarMobileNumber", uri.getQueryParameter("DonarMobileNumber"));
            requestObject.put("DonarEmailID", uri.getQueryParameter("DonarEmailID"));
            requestObject.put("Address", uri.getQueryParameter("Address"));
            requestObject.put("State", uri.getQueryParameter("State"));
            requestObject.put("Country", uri.getQueryParameter("Country"));
            requestObject.put("PaymentMode", uri.getQueryParameter("PaymentMode"));
            requestObject.put("DonationAmount", uri.getQueryParameter("DonationAmount"));
            requestObject.put("PaymentDate", uri.getQueryParameter("PaymentDate"));
            requestObject.put("PaymentTime", uri.getQueryParameter("PaymentTime"));
            requestObject.put("DeptTransID", uri.getQueryParameter("DeptTransID"));
            requestObject.put("PaymentGatewayCharges", uri.getQueryParameter("PaymentGatewayCharges"));
            requestObject.put("TotalAmount", uri.getQueryParameter("TotalAmount"));
            requestObject.put("PaymentStatus", uri.getQueryParameter("PaymentStatus"));
            requestObject.put("Description", uri.getQueryParameter("Description"));

        } catch (JSONException e) {
            // A failing put is only logged; the request still goes out with the fields added
            // before it.
            TraceUtils.logException(e);
        }

        String req = requestObject.toString();

        updateProfile.userRequest(activity.getString(R.string.please_wait), CM_RELIEF_FUND, endPoint, req);
    }

    /**
     * Needs statusLayout, so it works only after onCreateView has run; the child gets full width
     * and wrap-content height.
     */
    public void addLinearyLayoutToLinearLayout(LinearLayout verticalLL) {
        verticalLL.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        statusLayout.addView(verticalLL);
    }

    @Override
    public boolean back() {
        // Back pops the same two entries as the done button, plus the TSRTC extras, and always
        // returns true.
        activity.clearOneFragmentBackStack();
        activity.clearOneFragmentBackStack();
        clearBackStackIfTsrtc();
        return true;
    }

    @Override
    public void onAttach(@NotNull Context context) {
        super.onAttach(context);
        // The host must be a TAppFolio that also implements OnFragmentInteractionListener, or
        // these casts throw ClassCastException.
        activity = (TAppFolio) context;
        listener = (OnFragmentInteractionListener) context;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.paymentDoneButton) {
            activity.clearOneFragmentBackStack();
            activity.clearOneFragmentBackStack();
            clearBackStackIfTsrtc();
        } else if (view.getId() == R.id.downloadReceiptButton)
            activity.fetchcertificateCDMA_NA(secondCertArg, firstCertArg, thirdCertArg);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context1 = activity;
        String[] languagesList = activity.getResources().getStringArray(R.array.lang_locale);
        // The saved locale is applied before inflating, so the layout's strings use the chosen
        // language; the stored index selects from the lang_locale array.
        Utils.setLocale(context1, languagesList[APIDao.getInstance(activity).getLocaleIndex()]);

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_c_m_r_f_payment_status, container, false);
        statusLayout = view.findViewById(R.id.paymentStatusLayout);
        TextView paymentStatusMsg = view.findViewById(R.id.noteTV1);
        TextView statusTV = view.findViewById(R.id.serviceDescripton);
        Button doneButton = view.findViewById(R.id.paymentDoneButton);
        Button downloadReceipt = view.findViewById(R.id.downloadReceiptButton);
        reprintLink = view.findViewById(R.id.re_print_tv);


        downloadReceipt.setOnClickListener(this);
        doneButton.setOnClickListener(this);

        setHasOptionsMenu(true);

        // Keys and labels are identical, so each row shows the raw parameter name as its label.
        labelMap.put("transactionID", "transactionID");
        labelMap.put("PaymentDate", "PaymentDate");
        labelMap.put("PaymentMode", "PaymentMode");
        labelMap.put("TotalAmount", "TotalAmount");


        if (getArguments() != null) {
            String response = getArguments().getString("response");
            try {
                // The argument is URL-encoded, so it is decoded before parsing or its query
                // parameters would not be found.
                String respDecoded = URLDecoder.decode(response, "UTF-8");
                serviceDesc = getArguments().getString("desc");

                Uri uri = Uri.parse(respDecoded);

                if (uri != null && !TextUtils.isEmpty(uri.toString())) {
                    String status = uri.getQueryParameter("PaymentStatus");
                    String errorMsg = uri.getQueryParameter("Description");
                    // Download receipt asks for the fund's receipt number of this donation, under the
                    // service that its record goes to (CMRF), with the donation's transaction id as tid.
                    firstCertArg = "CMRF";
                    secondCertArg = uri.getQueryParameter("DeptTransID");
                    thirdCertArg = uri.getQueryParameter("transactionID");

                    // Only "SUCCESS", in any case, counts as success. Any other or missing status
                    // shows the failure text, with Description appended in parentheses when
                    // present. For example, status FAILED with Description "Bank declined" shows
                    // the failed string, a newline and "(Bank declined)".
                    if ("SUCCESS".equalsIgnoreCase(status)) {
                        // NRI users get the international success string.
                        statusTV.setText(activity.isNriUser() ? activity.getString(R.string.international_transaction_successful) : activity.getString(R.string.transaction_successful));
                        // The note under the status is shown only for the TAXTOWIN and ITRETURNS
                        // services.
                        if (!TextUtils.isEmpty(serviceDesc) && ("TAXTOWIN".equalsIgnoreCase(serviceDesc) || "ITRETURNS".equalsIgnoreCase(serviceDesc))) {
                            paymentStatusMsg.setVisibility(View.VISIBLE);
                        } else {
                            paymentStatusMsg.setVisibility(View.GONE);
                        }
                        // The prerequisite flag is stored only on success.
                        apiDao.storeString(Utils.getPrerequisiteKey(activity), "true");
                    } else
                        statusTV.setText(TextUtils.isEmpty(errorMsg) ? activity.getString(R.string.transaction_failed)
                                : String.format("%s\n%s", activity.getString(R.string.transaction_failed), "(" + errorMsg + ")"));

                    // The details are posted and listed for both success and failure.
                    SubmitCMRFPaymentDetails(uri);
                    showQueryParams(uri, container);
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        // The reprint link works even when no arguments were given.
        reprintLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openReprintPage();
            }
        });

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onFinish(Object response, int requestCode) {

        // A resCode of "000" is silent; any other code shows resDesc from the reply. A null or
        // unparseable reply is only logged.
        if (requestCode == CM_RELIEF_FUND && response != null) {
            try {
                JSONObject obj = new JSONObject(response.toString());
                TraceUtils.logE("CMRF Payment details: ", "Payment details: " + obj);
                String code = obj.optString("resCode");

                if (!"000".equalsIgnoreCase(code)) {
                    activity.showResDescMsg(obj, "resDesc", true, true);
                }
            } catch (Exception e) {
                TraceUtils.logException(e);
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The title is announced again whenever the fragment is shown after being hidden.
        if (!hidden) {
            listener.onFragmentInteraction(activity.getString(R.string.payment_status), null, false);
        }
    }

    @Override
    public void onViewCreated(@NonNull @NotNull View view, @Nullable @org.jetbrains.annotations.Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The toolbar title and the analytics screen name use the same payment status string.
        listener.onFragmentInteraction(activity.getString(R.string.payment_status), null, false);
        AppAnalytic.getInstance(activity).analyticScreen(activity, activity.getString(R.string.payment_status));
    }
}

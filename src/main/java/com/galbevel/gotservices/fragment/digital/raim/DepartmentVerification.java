/*
 * A fragment that checks a typed access code and then posts a reference number to a remote
 * verification service, showing the JSON reply as match results. onAttach stores the host activity
 * as both folio and listener. onCreateView binds every view and sets up image loading. onClick
 * validates input and then either switches from the code panel to the reference panel or calls
 * requestVerification. The HTTP task answers through onFinish with request code 1002. onFinish
 * branches on resCode into one of three views: a full result drawn by showVerificationResult, an
 * error-only status card, or a partial result without the department record. All displayed state
 * lives in the view fields, and each reply overwrites those fields in place.
 */
package com.galbevel.gotservices.fragment.digital.raim;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.galbevel.gotservices.R;
import com.galbevel.gotservices.TAppFolio;
import com.galbevel.gotservices.common.AppAnalytic;
import com.galbevel.gotservices.common.Item;
import com.galbevel.gotservices.constants.APIConstants;
import com.galbevel.gotservices.dao.APIDao;
import com.galbevel.gotservices.fragment.Parent;
import com.galbevel.gotservices.tasks.HTTPPostTask;
import com.galbevel.gotservices.utils.TraceUtils;
import com.galbevel.gotservices.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the click listener of both buttons and as the callback of HTTPPostTask, so
 * onClick, onError and onFinish are all driven from outside. Each of them assumes that onAttach
 * and onCreateView have already filled the fields.
 */
public class DepartmentVerification extends Parent {


    /**
     * Set in onAttach by casting the host context. It is used everywhere for strings, toasts, the
     * keyboard and as the Context, so no method here works before attach.
     */
    private TAppFolio folio;
    /**
     * The same host object as folio, cast to the interaction interface. A host that does not
     * implement it makes onAttach throw ClassCastException.
     */
    private OnFragmentInteractionListener listener;
    /**
     * Assigned in onCreateView and read by requestVerification to get the stored mobile number.
     */
    private APIDao apiDao;
    private EditText codeEditText;
    private EditText refNoEditText;
    /**
     * The input area. The success and error branches of a reply set it to GONE.
     */
    private LinearLayout firstLayout;
    /**
     * The result area. It is shown on success through utils.expands and on an error code through
     * setVisibility.
     */
    private LinearLayout secondLayout;
    Utils utils = new Utils();

    /* department  card detail view start*/
    private LinearLayout loginLayout;
    /**
     * The reference-number panel. onClick expands it only after one of the accepted access codes
     * is entered.
     */
    private LinearLayout verifyLayout;
    /**
     * Visible only for error or partial replies. showVerificationResult hides it on full success.
     */
    CardView statusCard;
    ImageView statusImage;
    private TextView statusText;
    private TextView refNoText;
    private TextView refDateText;
    /**
     * Holds the submitted customer fields (cust_*). Every reply branch except the error one fills
     * it.
     */
    CardView detailsCard;
    private TextView detailsName;
    private TextView detailsFatherName;
    private TextView detailsAge;
    private TextView detailsMobile;
    private TextView detailsAddress;
    private ImageView customPhotoView;
    private ImageView deptPhotoView;

    /**
     * Holds the department record fields (dept_*). It is shown only by showVerificationResult and
     * hidden by both other branches.
     */
    CardView reCard;
    private TextView reName;
    private TextView reFatherName;
    private TextView reAge;
    private TextView reMobile;
    private TextView reAddress;
    /**
     * The shared library singleton, initialised in onCreateView and used for both photo views.
     */
    private ImageLoader imageLoader;
    /**
     * Built once per view creation and reused for every displayImage call.
     */
    private DisplayImageOptions displayOptions;
    /**
     * The three result rows pair an icon with a text. Both reply paths set each pair together, so
     * icon and text always describe the same outcome.
     */
    private ImageView demographImage;
    private ImageView photoMatchImage;
    private ImageView overallImage;
    private TextView demographText;
    private TextView overallText;
    private TextView photoMatchText;
    /**
     * Hidden by both non-success branches. No method here ever makes it visible again.
     */
    CardView refIdCard;
    CardView matchProcessCard;






    /* department  card detail view end*/

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The locale is applied before inflation so that the layout's strings resolve in the
        // chosen language. The stored index picks one entry of lang_locale, and an index outside
        // that array throws here.
        Utils.setLocale(folio, folio.getResources().getStringArray(R.array.lang_locale)[APIDao.getInstance(folio).getLocaleIndex()]);
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_department_verification, container, false);


        apiDao = APIDao.getInstance(folio);


        setHasOptionsMenu(true);


        // All three placeholder states use ic_default_icon, so loading, an empty URI and a failed
        // download look the same. RGB_565 uses two bytes per pixel with no alpha, half of
        // ARGB_8888.
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_default_icon)
                .showImageForEmptyUri(R.drawable.ic_default_icon)
                .showImageOnFail(R.drawable.ic_default_icon)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        imageLoader = ImageLoader.getInstance();
        // Runs on the process-wide singleton every time the view is created, not once per app.
        imageLoader.init(ImageLoaderConfiguration.createDefault(folio));

        /* department  card detail view start*/
        customPhotoView = (ImageView) v.findViewById(R.id.detailImg);
        deptPhotoView = (ImageView) v.findViewById(R.id.retrievedImg);
        demographImage = (ImageView) v.findViewById(R.id.imgDemograph);
        photoMatchImage = (ImageView) v.findViewById(R.id.imgphotoMatch);
        overallImage = (ImageView) v.findViewById(R.id.imgOverall);

        /* department  card detail view end*/

        codeEditText = (EditText) v.findViewById(R.id.codeEt);
        refNoEditText = (EditText) v.findViewById(R.id.refNoEt);
        demographText = (TextView) v.findViewById(R.id.dTxt);
        overallText = (TextView) v.findViewById(R.id.oTxt);
        photoMatchText = (TextView) v.findViewById(R.id.pTxt);
        Button verifyCodeButton = (Button) v.findViewById(R.id.dv_login);
        Button verifyRefNoButton = (Button) v.findViewById(R.id.dv_verify);
        firstLayout = (LinearLayout) v.findViewById(R.id.llOne);
        secondLayout = (LinearLayout) v.findViewById(R.id.llTwo);
        loginLayout = (LinearLayout) v.findViewById(R.id.loginLL);
        verifyLayout = (LinearLayout) v.findViewById(R.id.verifyLL);
        refIdCard = (CardView) v.findViewById(R.id.cvrefidLL);
        matchProcessCard=(CardView)v.findViewById(R.id.cvMatchProcess);
        statusCard = (CardView) v.findViewById(R.id.satusCv);
        statusText = (TextView) v.findViewById(R.id.statusTxt);
        statusImage = (ImageView) v.findViewById(R.id.statusImg);
        refNoText = (TextView) v.findViewById(R.id.tvRefNo);
        refDateText = (TextView) v.findViewById(R.id.tvRefDate);
        detailsCard = (CardView) v.findViewById(R.id.cvDetails);
        reCard = (CardView) v.findViewById(R.id.cvRe);

        // Both buttons share onClick, which tells them apart by view id.
        verifyCodeButton.setOnClickListener(this);
        verifyRefNoButton.setOnClickListener(this);

        /* department  card detail view start*/

        detailsName = (TextView) v.findViewById(R.id.tvDetailsName);
        detailsFatherName = (TextView) v.findViewById(R.id.tvDetailsFatherName);
        detailsAge = (TextView) v.findViewById(R.id.tvDetailsAge);
        detailsMobile = (TextView) v.findViewById(R.id.tvDetailsMobile);
        detailsAddress = (TextView) v.findViewById(R.id.tvDetailsAddress);

        reName = (TextView) v.findViewById(R.id.tvReName);
        reFatherName = (TextView) v.findViewById(R.id.tvReFatherName);
        reAge = (TextView) v.findViewById(R.id.tvReAge);
        reMobile = (TextView) v.findViewById(R.id.tvReMobile);
        reAddress = (TextView) v.findViewById(R.id.tvReAddress);

        customPhotoView = (ImageView) v.findViewById(R.id.detailImg);
        deptPhotoView = (ImageView) v.findViewById(R.id.retrievedImg);
        /* department  card detail view end*/

        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Reports the screen title string to the host. onHiddenChanged repeats this because this
        // callback fires only once per view.
        listener.onFragmentInteraction(folio.getString(R.string.rtdai_), null, false);
        AppAnalytic.getInstance(folio).analyticScreen(folio, folio.getString(R.string.rtdai_));
    }

    @Override
    public void onAttach(@NotNull Context context) {
        super.onAttach(context);
        // Both fields point to the same context, so a host must be a TAppFolio and must also
        // implement OnFragmentInteractionListener.
        folio = (TAppFolio) context;
        listener = (OnFragmentInteractionListener) context;


    }

    @Override
    public void onClick(View v) {
        try {
            // Hides the keyboard first, whatever branch follows.
            folio.hideOnlySoftKeyboard();
            switch (v.getId()) {
                case R.id.dv_login:
                    // Trimming makes a spaces-only entry count as empty, so it gets the enter_code
                    // error instead of the invalid-code one.
                    String code = codeEditText.getText().toString().trim();
                    if (TextUtils.isEmpty(code)) {
                        codeEditText.setError(folio.getString(R.string.enter_code));
                        codeEditText.requestFocus();
                        return;
                    } else {
                        // Only these three literal codes pass. Because they are digits, ignoring
                        // case changes nothing. For example, " 2222 " trims to "2222" and opens
                        // the panel, while "1234" gets the invalid error and stays.
                        if (!code.equalsIgnoreCase("1111")
                                && !code.equalsIgnoreCase("2222")
                                && !code.equalsIgnoreCase("3333")) {
                            codeEditText.setError(folio.getString(R.string.code) + " " + folio.getString(R.string.invalid_str));
                            codeEditText.requestFocus();
                        } else {

                            // Swaps panels locally. No network call happens on this branch.
                            utils.collapses(loginLayout);
                            utils.expands(verifyLayout);

                        }

                    }
                    break;
                case R.id.dv_verify:
                    // An empty reference stops here with a required error. requestVerification
                    // then reads and trims the field again, which gives the same value.
                    String refNo = refNoEditText.getText().toString().trim();
                    if (TextUtils.isEmpty(refNo)) {
                        refNoEditText.setError(folio.getString(R.string.ref_no) + " " + folio.getString(R.string.required_str));
                        refNoEditText.requestFocus();
                        return;
                    }
                    requestVerification(refNoEditText.getText().toString().trim());
                    break;
            }
        } catch (Exception e) {
        }
    }


    private void requestVerification(String applNo) {
        // The request goes to the value of the "domain" property. The service and action are
        // chosen only by the headers below.
        String url = Utils.getPropertyValue(folio, "domain");
        HTTPPostTask task = new HTTPPostTask(folio, this);
        // Enables request signing on the task before it is sent.
        task.setSignatureEnable(true);
        Item headers = APIConstants.getReqHeaders(folio);
        // Service and Action headers pick the remote operation. X-FORWARDIP carries the device's
        // local IP from Utils.
        headers.setAttribute("Service", "MESEVA");
        headers.setAttribute("Action", "122");
        headers.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        task.setHeaders(headers);
        task.setContentType("application/json");

        JSONObject jsonObject = new JSONObject();
        try {
            // tid is the current time in milliseconds as a decimal string. This makes it differ
            // between requests sent at different moments.
            jsonObject.put("tid", "" + System.currentTimeMillis());
            // The mobile number saved under userMobileNumber, or "" when none is stored.
            jsonObject.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            jsonObject.put("channel", "ANDROID");
            // The trimmed reference from onClick, sent as a string under refno.
            jsonObject.put("refno", "" + applNo);
        } catch (JSONException e) {
        }
        String body = jsonObject.toString();
        task.setConsiderMessage(true);
        // Request code 1002 must match the check at the top of onFinish, or the reply is ignored.
        task.userRequest(folio.getString(R.string.verifing), 1002, url, body);
    }

    @Override
    public void onError(String errMsg, int requestCode) {

        // Shows only a toast. No view changes, so the panels stay as they were before the request.
        folio.showToast(folio, errMsg);
    }

    @Override
    public void onFinish(Object respObj, int requestCode) {
        try {
            // Replies with any other request code, or a null body, are dropped without changing
            // the screen.
            if (requestCode == 1002 && respObj != null) {
                TraceUtils.logE("Final Ref", respObj.toString());
                JSONObject departmentNode = new JSONObject(respObj.toString());
                // optString returns "" when resCode is absent. A reply without a code therefore
                // skips both named cases and takes the final partial-result branch.
                if ("000".equalsIgnoreCase(departmentNode.optString("resCode"))) {

                    showVerificationResult(departmentNode);
                    // Set after showVerificationResult, which has just hidden statusCard. The icon
                    // change is not visible until a later reply shows the card.
                    statusImage.setImageResource(R.drawable.ic_success);

                } else if ("001".equalsIgnoreCase(departmentNode.optString("resCode")) || "300".equalsIgnoreCase(departmentNode.optString("resCode"))) {
                    // For resCode "001" or "300", only the status card with the server's resDesc
                    // is shown. Every result card is hidden and the result area replaces the input
                    // area.
                    statusText.setText(Utils.getString(departmentNode, "resDesc"));
                    statusImage.setImageResource(R.drawable.ic_error);
                    statusCard.setVisibility(View.VISIBLE);
                    firstLayout.setVisibility(View.GONE);
                    secondLayout.setVisibility(View.VISIBLE);

                    refIdCard.setVisibility(View.GONE);
                    reCard.setVisibility(View.GONE);
                    detailsCard.setVisibility(View.GONE);
                    matchProcessCard.setVisibility(View.GONE);


                } else {
                    // Any code other than 000, 001 or 300 draws the match rows from the reply. A
                    // missing or unknown dgmatched value yields "" and falls to the last else,
                    // which shows nrf with the failure icon.
                    if (departmentNode.optString("dgmatched").equalsIgnoreCase("MATCHED")) {
                        demographImage.setImageResource(R.drawable.ic_success);
                        demographText.setText(folio.getString(R.string.fnm));

                    } else if (departmentNode.optString("dgmatched").equalsIgnoreCase("NOT_MATCHED")) {
                        demographImage.setImageResource(R.drawable.ic_failure);
                        demographText.setText(folio.getString(R.string.fnnm));

                    } else if (departmentNode.optString("dgmatched").equalsIgnoreCase("NO_RECORD_FOUND")) {
                        demographImage.setImageResource(R.drawable.ic_record_not_found);
                        demographText.setText(folio.getString(R.string.nrf));

                    } else {
                        demographText.setText(folio.getString(R.string.nrf));
                        demographImage.setImageResource(R.drawable.ic_failure);
                    }
                    // The status shows the fixed try_other string rather than the server's
                    // resDesc.
                    statusText.setText(folio.getString(R.string.try_other));

                    // The key is read as photomached. MATCHED, NO_RECORD_FOUND, NO_TARGET_IMAGE
                    // and NOT_MATCHED each get their own text and icon. Anything else, including a
                    // missing key, gets nrf with the failure icon.
                    if (departmentNode.optString("photomached").equalsIgnoreCase("MATCHED")) {
                        photoMatchText.setText(folio.getString(R.string.fnm));
                        photoMatchImage.setImageResource(R.drawable.ic_success);

                    } else if (departmentNode.optString("photomached").equalsIgnoreCase("NO_RECORD_FOUND")) {
                        photoMatchText.setText(folio.getString(R.string.nrf));
                        photoMatchImage.setImageResource(R.drawable.ic_record_not_found);

                    } else if (departmentNode.optString("photomached").equalsIgnoreCase("NO_TARGET_IMAGE")) {
                        photoMatchText.setText(folio.getString(R.string.nfnnm));
                        photoMatchImage.setImageResource(R.drawable.ic_photo_not_matched);

                    } else if (departmentNode.optString("photomached").equalsIgnoreCase("NOT_MATCHED")) {
                        photoMatchText.setText(folio.getString(R.string.fnnm));
                        photoMatchImage.setImageResource(R.drawable.ic_failure);
                    } else {
                        photoMatchText.setText(folio.getString(R.string.nrf));
                        photoMatchImage.setImageResource(R.drawable.ic_failure);
                    }
                    // Compared as text, so a JSON boolean true also passes, because optString
                    // renders it as "true". Any other value, or none at all, counts as
                    // unsuccessful.
                    if (departmentNode.optString("overallmatched").equalsIgnoreCase("true")) {
                        overallText.setText(folio.getString(R.string.vs));
                        overallImage.setImageResource(R.drawable.ic_success);
                    } else {
                        overallText.setText(folio.getString(R.string.vu));
                        overallImage.setImageResource(R.drawable.ic_failure);
                    }
                    statusImage.setImageResource(R.drawable.ic_error);
                    statusCard.setVisibility(View.VISIBLE);

                    // In this branch the department card is hidden and only the customer card is
                    // filled.
                    refIdCard.setVisibility(View.GONE);
                    reCard.setVisibility(View.GONE);
                    detailsCard.setVisibility(View.VISIBLE);

                    // Only the customer photo is reloaded. deptPhotoView is not touched, so it
                    // keeps whatever an earlier successful reply loaded.
                    imageLoader.displayImage(Utils.getString(departmentNode, "cust_photo"), customPhotoView, displayOptions);


                    // Each line joins a localized label and the reply value as "label: value". For
                    // example, a label of Name with cust_name Ravi gives "Name: Ravi".
                    detailsName.setText(String.format("%s: %s", folio.getString(R.string.name), Utils.getString(departmentNode, "cust_name")));
                    detailsFatherName.setText(String.format("%s: %s", folio.getString(R.string.prompt_father_or_husband_name), Utils.getString(departmentNode, "cust_fname")));
                    detailsMobile.setText(String.format("%s: %s", folio.getString(R.string.mobile_num), Utils.getString(departmentNode, "cust_phoneno")));
                    detailsAge.setText(String.format("%s: %s", folio.getString(R.string.dob), Utils.getString(departmentNode, "cust_dob")));
                    detailsAddress.setText(String.format("%s: %s", folio.getString(R.string.address), Utils.getString(departmentNode, "cust_address")));

                }

            }
        } catch (Exception e) {
        }


    }

    /**
     * Draws the full success view: it reveals the result area, hides the status card, and fills
     * both the department and customer cards from one reply. It is only called when resCode is
     * "000".
     */
    private void showVerificationResult(JSONObject departmentNode) {

        // A null node leaves the screen untouched. The only caller always passes a freshly parsed
        // object.
        if (departmentNode != null) {

            // The input area is hidden at once and the result area is expanded through utils.
            firstLayout.setVisibility(View.GONE);
            utils.expands(secondLayout);
            statusCard.setVisibility(View.GONE);
            // The reference and transaction date come from the reply itself, not from the text the
            // user typed.
            refNoText.setText(Utils.getString(departmentNode, "refno"));
            refDateText.setText(Utils.getString(departmentNode, "trans_date"));

            // Uses the same dgmatched mapping as the partial branch in onFinish. The two copies
            // must change together, or the same reply would look different on each path.
            if (departmentNode.optString("dgmatched").equalsIgnoreCase("MATCHED")) {
                demographImage.setImageResource(R.drawable.ic_success);
                demographText.setText(folio.getString(R.string.fnm));

            } else if (departmentNode.optString("dgmatched").equalsIgnoreCase("NOT_MATCHED")) {
                demographImage.setImageResource(R.drawable.ic_failure);
                demographText.setText(folio.getString(R.string.fnnm));

            } else if (departmentNode.optString("dgmatched").equalsIgnoreCase("NO_RECORD_FOUND")) {
                demographImage.setImageResource(R.drawable.ic_record_not_found);
                demographText.setText(folio.getString(R.string.nrf));

            }  else {
                demographText.setText(folio.getString(R.string.nrf));
                demographImage.setImageResource(R.drawable.ic_failure);
            }
            // Uses the same photomached mapping as onFinish, with the same fallback to nrf and the
            // failure icon for unknown values.
            if (departmentNode.optString("photomached").equalsIgnoreCase("MATCHED")) {
                photoMatchText.setText(folio.getString(R.string.fnm));
                photoMatchImage.setImageResource(R.drawable.ic_success);

            } else if (departmentNode.optString("photomached").equalsIgnoreCase("NO_RECORD_FOUND")) {
                photoMatchText.setText(folio.getString(R.string.nrf));
                photoMatchImage.setImageResource(R.drawable.ic_record_not_found);

            } else if (departmentNode.optString("photomached").equalsIgnoreCase("NO_TARGET_IMAGE")) {
                photoMatchText.setText(folio.getString(R.string.nfnnm));
                photoMatchImage.setImageResource(R.drawable.ic_photo_not_matched);

            } else if (departmentNode.optString("photomached").equalsIgnoreCase("NOT_MATCHED")) {
                photoMatchText.setText(folio.getString(R.string.fnnm));
                photoMatchImage.setImageResource(R.drawable.ic_failure);
            } else {
                photoMatchText.setText(folio.getString(R.string.nrf));
                photoMatchImage.setImageResource(R.drawable.ic_failure);
            }
            // Only the text "true", ignoring case, counts as overall success.
            if (departmentNode.optString("overallmatched").equalsIgnoreCase("true")) {
                overallText.setText(folio.getString(R.string.vs));
                overallImage.setImageResource(R.drawable.ic_success);
            } else {
                overallText.setText(folio.getString(R.string.vu));
                overallImage.setImageResource(R.drawable.ic_failure);
            }

            // The department card appears only on this path. Both other reply branches hide it.
            reCard.setVisibility(View.VISIBLE);

            // These fields hold only the raw reply values, unlike the customer fields, which get
            // labels.
            reName.setText(Utils.getString(departmentNode, "dept_name"));
            reFatherName.setText(Utils.getString(departmentNode, "dept_fname"));
            reAge.setText(Utils.getString(departmentNode, "dept_dob"));
            reMobile.setText(Utils.getString(departmentNode, "dept_phoneno"));
            reAddress.setText(Utils.getString(departmentNode, "dept_address"));

            // Both photos go through the shared loader. An empty URL shows ic_default_icon because
            // of showImageForEmptyUri.
            imageLoader.displayImage(Utils.getString(departmentNode, "dept_photo"), deptPhotoView, displayOptions);
            imageLoader.displayImage(Utils.getString(departmentNode, "cust_photo"), customPhotoView, displayOptions);

            // The same labelled format as onFinish, so the customer card reads the same on both
            // paths.
            detailsName.setText(String.format("%s: %s", folio.getString(R.string.name), Utils.getString(departmentNode, "cust_name")));
            detailsFatherName.setText(String.format("%s: %s", folio.getString(R.string.prompt_father_or_husband_name), Utils.getString(departmentNode, "cust_fname")));
            detailsMobile.setText(String.format("%s: %s", folio.getString(R.string.mobile_num), Utils.getString(departmentNode, "cust_phoneno")));
            detailsAge.setText(String.format("%s: %s", folio.getString(R.string.dob), Utils.getString(departmentNode, "cust_dob")));
            detailsAddress.setText(String.format("%s: %s", folio.getString(R.string.address), Utils.getString(departmentNode, "cust_address")));

        }
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // Re-announces the title whenever the fragment is shown again after being hidden,
            // because onActivityCreated does not run again then.
            listener.onFragmentInteraction(folio.getString(R.string.rtdai_), null, false);
        }
    }
}

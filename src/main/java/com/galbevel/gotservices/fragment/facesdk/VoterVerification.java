/*
 * Shows a locally captured image, sends a verification request for a user id and renders the
 * server's result. Lifecycle order matters. onAttach stores the host, then onCreateView sets the
 * locale, builds the image loader and binds all views, and onViewCreated parses the "data"
 * argument and submits immediately. submitVerification posts through HTTPPostTask with this
 * fragment as callback and request code 1002, which onFinish and onError receive. onFinish then
 * shows either the user's details or an error status card. The verify button resubmits using the
 * same parsed dataObject.
 */
package com.galbevel.gotservices.fragment.facesdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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

public class VoterVerification extends Parent {
    private TAppFolio activity;
    private ImageView capturedImage;
    private Parent.OnFragmentInteractionListener listener;
    private ImageView retrievedImage;
    private DisplayImageOptions displayOptions;
    private ImageLoader imageLoader;
    /**
     * Instance used only for its expands animation on layoutTwo.
     */
    Utils utils = new Utils();
    private APIDao apiDao;
    /**
     * Parsed from the "data" argument in onViewCreated. onClick reads userId from it, so a click
     * before parsing succeeds has no id to send.
     */
    private JSONObject dataObject;
    private TextView nameText, fatherNameText, ageText, mobileText, addressText, welcomeText, userIdText;
    private LinearLayout layoutOne, layoutTwo;
    private TextView statusText;
    /**
     * Local file URI of the captured image. It is shown in capturedImage right away and reused by
     * showUserDetails for retrievedImage after a successful response.
     */
    private Uri imageUri;
    CardView statusCard;
    ImageView statusImage;
    CardView cardRe;

    /**
     * Success view. It hides the first layout and the status card, animates layoutTwo open, hides
     * the mobile and age rows and shows the welcome line, id and cardRe. Each detail row is a bold
     * label inside a font tag carrying the white colour's int value, followed by the matching
     * response field (dgid, name, fathername, address).
     */
    private void showUserDetails(JSONObject jsonObject) {
        if (jsonObject != null) {
            layoutOne.setVisibility(View.GONE);
            utils.expands(layoutTwo);
            welcomeText.setVisibility(View.VISIBLE);
            mobileText.setVisibility(View.GONE);
            ageText.setVisibility(View.GONE);
            userIdText.setVisibility(View.VISIBLE);
            welcomeText.setText(activity.getString(R.string.welcome, Utils.getString(jsonObject, "name")));
            statusCard.setVisibility(View.GONE);
            cardRe.setVisibility(View.VISIBLE);
            userIdText.setText(Html.fromHtml("<font color=" + activity.getResources().getColor(R.color.white) + "><b>"
                    + activity.getString(R.string.id_number)
                    + ": </b></font>  " + Utils.getString(jsonObject, "dgid")));
            nameText.setText(Html.fromHtml("<font color=" + activity.getResources().getColor(R.color.white) + "><b>"
                    + activity.getString(R.string.name)
                    + ": </b></font>  " + Utils.getString(jsonObject, "name")));
            fatherNameText.setText(Html.fromHtml("<font color=" + activity.getResources().getColor(R.color.white) + "><b>"
                    + activity.getString(R.string.prompt_father_or_husband_name)
                    + ": </b></font>  " + Utils.getString(jsonObject, "fathername")));
            addressText.setText(Html.fromHtml("<font color=" + activity.getResources().getColor(R.color.white) + "><b>"
                    + activity.getString(R.string.address)
                    + ": </b></font>  " + Utils.getString(jsonObject, "address")));
            imageLoader.displayImage(imageUri.toString(), retrievedImage, displayOptions);
        }
    }

    /**
     * Posts a signed JSON request to the "domain" property URL with Service EVENTS and Action 97
     * headers. tid is the current time in milliseconds as a string, and mobileNo falls back to an
     * empty string when nothing is stored. If a put throws JSONException, the exception is logged
     * and whatever was built so far is still sent.
     */
    private void submitVerification(String userId) {
        String url = Utils.getPropertyValue(activity, "domain");
        HTTPPostTask httpPostTask = new HTTPPostTask(activity, this);
        httpPostTask.setSignatureEnable(true);
        Item headers = APIConstants.getReqHeaders(activity);
        headers.setAttribute("Service", "EVENTS");
        headers.setAttribute("Action", "97");
        headers.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        httpPostTask.setHeaders(headers);
        httpPostTask.setContentType("application/json");
        JSONObject requestObject = new JSONObject();
        try {
            requestObject.put("tid", "" + System.currentTimeMillis());
            requestObject.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            requestObject.put("channel", "ANDROID");
            requestObject.put("ip", Utils.getLocalIpAddress());
            requestObject.put("dgid", "" + userId);

        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
        String data = requestObject.toString();
        httpPostTask.setConsiderMessage(true);
        // 1002 is the request code that onFinish checks, so changing it here means changing it
        // there too.
        httpPostTask.userRequest(activity.getString(R.string.sdk_verif), 1002, url, data);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        listener.onFragmentInteraction(activity.getString(R.string.voter_id_ver), null, false);
        AppAnalytic.getInstance(activity).analyticScreen(activity, activity.getString(R.string.voter_id_ver));
    }

    @Override
    public void onAttach(@NotNull Context context) {
        super.onAttach(context);
        activity = (TAppFolio) context;
        listener = (Parent.OnFragmentInteractionListener) context;
    }

    /**
     * Hides the keyboard and handles only the verify button, which resubmits the stored userId.
     * Any exception, including a null dataObject, is logged rather than thrown.
     */
    @Override
    public void onClick(View v) {
        try {
            activity.hideOnlySoftKeyboard();
            switch (v.getId()) {
                case R.id.dv_login:
                    submitVerification(Utils.getString(dataObject, "userId"));
                    break;
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The locale is set from the stored index into the lang_locale array before inflating, so
        // the layout's strings use the chosen language.
        String[] tabItems = this.activity.getResources().getStringArray(R.array.lang_locale);
        Utils.setLocale(activity, tabItems[APIDao.getInstance(activity).getLocaleIndex()]);
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_voter_verification, container, false);
        apiDao = APIDao.getInstance(activity);
        setHasOptionsMenu(true);
        // The default icon covers loading, empty URI and failure. Images are cached in memory and
        // on disk and decoded as RGB_565, which uses 2 bytes per pixel instead of 4.
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_default_icon)
                .showImageForEmptyUri(R.drawable.ic_default_icon)
                .showImageOnFail(R.drawable.ic_default_icon)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(activity));
        retrievedImage = view.findViewById(R.id.retrievedImg);
        Button verifyButton = view.findViewById(R.id.dv_login);
        capturedImage = view.findViewById(R.id.capturedImage);
        layoutOne = view.findViewById(R.id.llOne);
        layoutTwo = view.findViewById(R.id.llTwo);
        statusCard = view.findViewById(R.id.satusCv);
        statusText = view.findViewById(R.id.statusTxt);
        statusImage = view.findViewById(R.id.statusImg);
        cardRe = view.findViewById(R.id.cvRe);
        verifyButton.setOnClickListener(this);
        userIdText = view.findViewById(R.id.userIdTxt);
        nameText = view.findViewById(R.id.tvReName);
        fatherNameText = view.findViewById(R.id.tvReFatherName);
        ageText = view.findViewById(R.id.tvReAge);
        mobileText = view.findViewById(R.id.tvReMobile);
        addressText = view.findViewById(R.id.tvReAddress);
        welcomeText = view.findViewById(R.id.welcomeUserTxt);
        retrievedImage = view.findViewById(R.id.retrievedImg);
        return view;
    }

    @Override
    public void onError(String messageBody, int requestType) {
        // Any request failure is shown only as a toast, and the layout stays in its current state.
        activity.showToast(activity, messageBody);
    }

    @Override
    public void onFinish(Object responseObj, int requestType) {
        // Only request 1002 is handled, and a null response is ignored. A resCode of "000",
        // compared case-insensitively, shows the details. Any other code shows resDesc with an
        // error icon in the status card and hides cardRe. A parse failure is logged and leaves the
        // view unchanged.
        if (requestType == 1002) {
            if (responseObj != null) {
                try {
                    TraceUtils.logE("Final Ref", responseObj.toString());
                    JSONObject jsonObject = new JSONObject(responseObj.toString());
                    if ("000".equalsIgnoreCase(jsonObject.optString("resCode"))) {
                        showUserDetails(jsonObject);
                        // The success icon is set after showUserDetails, and that method has
                        // already hidden the status card.
                        statusImage.setImageResource(R.drawable.ic_success);
                    } else {
                        statusText.setText(Utils.getString(jsonObject, "resDesc"));
                        statusImage.setImageResource(R.drawable.ic_error);
                        statusCard.setVisibility(View.VISIBLE);
                        layoutOne.setVisibility(View.GONE);
                        layoutTwo.setVisibility(View.VISIBLE);
                        cardRe.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    TraceUtils.logException(e);
                }
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            listener.onFragmentInteraction(activity.getString(R.string.voter_id_ver), null, false);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without a bundle containing "data", nothing is parsed or submitted, and the layout stays
        // as inflated.
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey("data")) {
                String data = bundle.getString("data");
                try {
                    welcomeText.setVisibility(View.GONE);
                    layoutOne.setVisibility(View.GONE);
                    dataObject = new JSONObject(data);
                    imageUri = Uri.parse("file:///" + (Utils.getString(dataObject, "imageUri").contains("[") ? dataObject.getJSONArray("imageUri").getString(0) : Utils.getString(dataObject, "imageUri")));
                    imageLoader.displayImage(imageUri.toString(), capturedImage, displayOptions);
                    // The request is sent as soon as the arguments parse, without waiting for a
                    // tap. A JSONException above skips it and only logs.
                    submitVerification(Utils.getString(dataObject, "userId"));
                } catch (JSONException e) {
                    TraceUtils.logException(e);
                }
            }
        }
    }
}

package com.galbevel.gotservices.fragment.know_yourid;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.core.text.HtmlCompat;

import co.belrabex.hypersnapsdk.HyperSnapSDK;
import co.belrabex.hypersnapsdk.activities.HVFaceActivity;
import co.belrabex.hypersnapsdk.objects.HVFaceConfig;

import com.google.android.material.textfield.TextInputLayout;
import com.galbevel.gotservices.R;
import com.galbevel.gotservices.TAppFolio;
import com.galbevel.gotservices.callbacks.ILocationCallback;
import com.galbevel.gotservices.callbacks.IOkCancelCallback;
import com.galbevel.gotservices.callbacks.IVerifyContinueCallback;
import com.galbevel.gotservices.callbacks.SpinnerCallback;
import com.galbevel.gotservices.callbacks.UpdateCallBack;
import com.galbevel.gotservices.callbacks.UpdateSignatureCallback;
import com.galbevel.gotservices.common.Item;
import com.galbevel.gotservices.constants.APIConstants;
import com.galbevel.gotservices.dao.APIDao;
import com.galbevel.gotservices.dialogfragments.ConfirmDetailsDialog;
import com.galbevel.gotservices.fragment.Parent;
import com.galbevel.gotservices.tasks.HTTPPostTask;
import com.galbevel.gotservices.utils.TraceUtils;
import com.galbevel.gotservices.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import java.text.DecimalFormat;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KnowYourDrivingLicenseFragment extends Parent
        implements SpinnerCallback, DatePickerDialog.OnDateSetListener, UpdateCallBack, UpdateSignatureCallback, IOkCancelCallback, ILocationCallback, IVerifyContinueCallback {

    /**
     * This single liveness mode is used for every capture started from this fragment.
     */
    private static final HVFaceConfig.LivenessMode livenessMode = HVFaceConfig.LivenessMode.TEXTURELIVENESS;
    private final Utils utils = new Utils();
    TAppFolio appFolio;
    private Bitmap bitmap;
    private APIDao apiDao;
    private Button captureButton;
    private String capturedPhoto;
    private ConfirmDetailsDialog confirmDialog;
    private TextInputLayout inputLayout;
    private EditText applicantNameEditText2;
    private EditText applicantFatherNameEditText;
    private EditText addressInput3;
    private EditText emailInput;
    private EditText dlNumberInput;
    private EditText dateOfBirthInput;
    private EditText fourteenthEditText;
    private View contentView;
    private LinearLayout contentLayout;
    private RelativeLayout dialogLayout;
    private Button applicantDetailsContinueButton;
    private View resultView;
    private View dlImageView;
    private Button cancelButton;
    private JSONObject responseJson;
    private ImageLoader imageLoader;
    private final JSONArray items = new JSONArray();
    private DisplayImageOptions displayImageOptions;
    private Spinner birthYearSpinner;
    private TextInputLayout coordinatorAgeLayout;
    private JSONArray dataArray;
    private RadioGroup declarationCRadioGroup;
    String dgMatchCount = "";
    String foundCount = "";
    String recordCountText = "";
    String timeTaken = "";
    private String sessionId = "";

    @SuppressLint("InflateParams")
    private void showSuccessPopup2() {
        View popupView = null;
        try {
            LayoutInflater inflater = (LayoutInflater) appFolio.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // With no inflater, the method returns before popupView is set, so the full-result
            // step at the end is skipped as well.
            if (inflater == null) {
                return;
            }
            popupView = inflater.inflate(R.layout.layout_knowyourid_success, null);

            // The last argument makes the popup non-focusable. The OK button is its intended way
            // forward, and the close button is hidden further down.
            PopupWindow popupWindow = new PopupWindow(popupView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, false);

            // The popup is anchored to contentView's window, so it is shown before contentView is
            // hidden. The toolbar is then hidden so the popup is the only thing visible.
            popupWindow.showAtLocation(contentView, Gravity.CENTER, 0, 0);
            contentView.setVisibility(View.GONE);
            appFolio.showToolbar(false);

            popupView.findViewById(R.id.satusCv).setVisibility(View.GONE);
            popupView.findViewById(R.id.authenticatedOnTxt).setVisibility(View.GONE);
            popupView.findViewById(R.id.resultLL).setVisibility(View.GONE);

            ImageView detailedInputPhoto = popupView.findViewById(R.id.detailImg);
            ImageView detailedDepartmentPhoto = popupView.findViewById(R.id.comparedImg);
            // These three views come from dlImageView, not from the popup. They are only handed on
            // to showMatchResult when OK is tapped.
            TextView dlNumberTv = dlImageView.findViewById(R.id.dl_number);
            ImageView dlDetailsImg = dlImageView.findViewById(R.id.compared_dl_Img);
            Button okbtn = dlImageView.findViewById(R.id.okButton);

            // Throws if the response has no "data" object. The outer catch then logs the error,
            // and no further fields are filled.
            String inputPhoto = Utils.getString(this.responseJson.getJSONObject("data"), "inputPhoto");
            imageLoader.displayImage(inputPhoto, detailedInputPhoto, displayImageOptions);

            String departmentPhoto = Utils.getString(this.responseJson.getJSONObject("data"), "departmentPhoto");
            imageLoader.displayImage(departmentPhoto, detailedDepartmentPhoto, displayImageOptions);
            TextView unableToMatch = popupView.findViewById(R.id.bankAccTxt);
            unableToMatch.setVisibility(View.GONE);
            popupView.findViewById(R.id.ppoTxt).setVisibility(View.GONE);
            try {
                // Each of these counters is assigned only when its read succeeds. If a read fails,
                // the field keeps whatever the previous response left in it, and the text built
                // below uses that value.
                dgMatchCount = Utils.getString(this.responseJson.getJSONObject("data"), "totalDGMatches").toString().trim();
            } catch (Exception exception) {
                exception.printStackTrace();

            }

            try {
                foundCount = Utils.getString(this.responseJson.getJSONObject("data"), "totalFound").toString().trim();
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            try {
                int numberToFormat = Integer.parseInt(Utils.getString(this.responseJson.getJSONObject("data"), "totalRecords").toString().trim());
                // DecimalFormat applies only the last grouping size, so this pattern groups in
                // threes: 12345678 becomes "12,345,678". If "totalRecords" is missing or not an
                // integer, parseInt throws and recordCountText keeps its earlier value.
                DecimalFormat dCount = new DecimalFormat("##,##,##,###");
                recordCountText = dCount.format(numberToFormat);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            try {
                timeTaken = Utils.getString(this.responseJson.getJSONObject("data"), "timeTaken").toString().trim();
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            try {
                // Visibility is decided by re-reading the raw value, while the displayed text uses
                // the fields filled above. An empty "totalDGMatches" hides the whole line instead
                // of showing a blank count.
                String dgMatchCountStr = Utils.getString(this.responseJson.getJSONObject("data"), "totalDGMatches").toString().trim();
                if (dgMatchCountStr.isEmpty()) {

                    TextView dlrecordsTxt = popupView.findViewById(R.id.dlrecordsTxt);
                    dlrecordsTxt.setVisibility(View.GONE);
                } else {
                    TextView dlrecordsTxt = popupView.findViewById(R.id.dlrecordsTxt);

                    // Every fragment is joined inside a font tag, so the counts and strings must
                    // not carry their own markup. Colours are inserted as the integers that
                    // ContextCompat.getColor returns.
                    dlrecordsTxt.setText(HtmlCompat.fromHtml("<font color=" + ContextCompat.getColor(appFolio, R.color.white) + ">" + this.appFolio.getString(R.string.dlrecords_matching) + " </font>  <font color=" + ContextCompat.getColor(appFolio, R.color.blue) + "><b>" + dgMatchCount + " </b></font>  <font color=" + ContextCompat.getColor(appFolio, R.color.white) + ">" + this.appFolio.getString(R.string.dlrecords_matchingone) + " </font>  <font color=" + ContextCompat.getColor(appFolio, R.color.blue) + "><b>" + recordCountText + " </b></font>  <font color=" + ContextCompat.getColor(appFolio, R.color.white) + ">" + this.appFolio.getString(R.string.dlrecords_matchingtwo), HtmlCompat.FROM_HTML_MODE_LEGACY));
                }
                String foundCountStr = Utils.getString(this.responseJson.getJSONObject("data"), "totalFound").toString().trim();
                if (foundCountStr.isEmpty()) {
                    TextView facialmatchingTxt = popupView.findViewById(R.id.facialmatchingTxt);
                    facialmatchingTxt.setVisibility(View.GONE);
                } else {
                    TextView facialmatchingTxt = popupView.findViewById(R.id.facialmatchingTxt);
                    facialmatchingTxt.setText(HtmlCompat.fromHtml("<font color=" + ContextCompat.getColor(appFolio, R.color.white) + ">" + this.appFolio.getString(R.string.facematching_records) + " </font>  <font color=" + ContextCompat.getColor(appFolio, R.color.blue) + "><b>" + foundCount + " </b></font>  <font color=" + ContextCompat.getColor(appFolio, R.color.white) + ">" + this.appFolio.getString(R.string.facematching_recordsone) + " </font>  <font color=" + ContextCompat.getColor(appFolio, R.color.blue) + "><b>" + recordCountText + " </b></font>  <font color=" + ContextCompat.getColor(appFolio, R.color.white) + ">" + this.appFolio.getString(R.string.facematching_recordstwo), HtmlCompat.FROM_HTML_MODE_LEGACY));
                }
                String timeTakenStr = Utils.getString(this.responseJson.getJSONObject("data"), "timeTaken").toString().trim();

                if (timeTakenStr.isEmpty()) {
                    TextView responseTimeTxt = popupView.findViewById(R.id.responseTimeTxt);
                    responseTimeTxt.setVisibility(View.GONE);
                } else {
                    TextView responseTimeTxt = popupView.findViewById(R.id.responseTimeTxt);
                    responseTimeTxt.setText(HtmlCompat.fromHtml("<font color=" + ContextCompat.getColor(appFolio, R.color.white) + ">" + this.appFolio.getString(R.string.responseTimetxt) + " </font>  <font color=" + ContextCompat.getColor(appFolio, R.color.blue) + "><b>" + timeTaken + " </b></font>  <font color=" + ContextCompat.getColor(appFolio, R.color.white) + ">" + this.appFolio.getString(R.string.responseTimetxtone) + " </font>  ", HtmlCompat.FROM_HTML_MODE_LEGACY));
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            TextView nameTxt = popupView.findViewById(R.id.nameTxt);
            // User-typed text is appended directly into HTML, so any tag characters the user
            // enters are interpreted by fromHtml.
            nameTxt.setText(HtmlCompat.fromHtml("<font color=" + ContextCompat.getColor(appFolio, R.color.white) + "><b>" + this.appFolio.getString(R.string.nameentered) + ": </b></font>  " + applicantNameEditText2.getText().toString(), HtmlCompat.FROM_HTML_MODE_LEGACY));
            popupView.findViewById(R.id.ppoTxt).setVisibility(View.GONE);

            TextView nameAsperDl = popupView.findViewById(R.id.nameTxtasperDL);
            nameAsperDl.setText(HtmlCompat.fromHtml("<font color=" + ContextCompat.getColor(appFolio, R.color.white) + "><b>" + this.appFolio.getString(R.string.name_as_per_dl) + ": </b></font>  " + Utils.getString(this.responseJson.getJSONObject("data"), "name").toString().trim(), HtmlCompat.FROM_HTML_MODE_LEGACY));
            try {

                TextView fnameTxt = popupView.findViewById(R.id.nameTxt1);
                fnameTxt.setText(HtmlCompat.fromHtml("<font color=" + ContextCompat.getColor(appFolio, R.color.white) + "><b>" + this.appFolio.getString(R.string.fathers_name_entered) + ": </b></font>  " + applicantFatherNameEditText.getText().toString(), HtmlCompat.FROM_HTML_MODE_LEGACY));
                String fatherName = Utils.getString(this.responseJson.getJSONObject("data"), "fatherName").toString().trim();
                // An empty father's name from the response hides the nameTxt1 line. Otherwise, the
                // response's father's name is written into the separate "as per DL" line.
                if (fatherName.isEmpty()) {
                    TextView namevaluefather = popupView.findViewById(R.id.nameTxt1);
                    namevaluefather.setVisibility(View.GONE);
                } else {
                    TextView fatherNameAsperDl = popupView.findViewById(R.id.fathernameTxtasPerDL);
                    fatherNameAsperDl.setText(HtmlCompat.fromHtml("<font color=" + ContextCompat.getColor(appFolio, R.color.white) + "><b>" + this.appFolio.getString(R.string.fathers_name_as_per_dl) + ": </b></font>  " + Utils.getString(this.responseJson.getJSONObject("data"), "fatherName").toString().trim(), HtmlCompat.FROM_HTML_MODE_LEGACY));
                }
                View extranamelayout = popupView.findViewById(R.id.extranamelayout);
                extranamelayout.setVisibility(View.VISIBLE);
                View comparepiclayout = popupView.findViewById(R.id.comparepiclayout);
                comparepiclayout.setVisibility(View.VISIBLE);
            } catch (Resources.NotFoundException exception) {
                TraceUtils.logException(exception);
            }

            popupView.findViewById(R.id.okButton).setVisibility(View.VISIBLE);
            // inputPhoto is captured here so the next screen shows the same photo URL that was
            // sent back in this response.
            popupView.findViewById(R.id.okButton).setOnClickListener(view -> showMatchResult(popupWindow, inputPhoto, dlDetailsImg, dlNumberTv, okbtn, view));
            popupView.findViewById(R.id.closePopup).setVisibility(View.GONE);
            ImageView closeBtn = popupView.findViewById(R.id.closePopup);
            closeBtn.setOnClickListener(view -> closePopupWindow(popupWindow, view));
            popupView.setBackground(null);

        } catch (Exception exception) {
            TraceUtils.logException(exception);
        }
        // This runs whenever inflation succeeded, even if a later step in the block above threw.
        // The full result can therefore be populated on a popup that was never shown.
        if (popupView != null) {
            try {
                populateFullMatchResult(this.responseJson.getJSONObject("data"), this.responseJson, popupView);
            } catch (JSONException exception) {
                exception.printStackTrace();
            }
        }

    }

    /**
     * The positive button's tag is set to the validity string so the handler can tell this
     * confirmation apart from other uses of the dialog.
     */
    private void showConfirmDialog(String dataValue) {
        confirmDialog = new ConfirmDetailsDialog();
        confirmDialog.setTitle(appFolio.getString(R.string.confirmation));
        confirmDialog.setParent(this);
        confirmDialog.setBody(dataValue);
        confirmDialog.setButtonNegative(appFolio.getString(R.string.no));
        confirmDialog.setButtonPositive(appFolio.getString(R.string.yes));
        confirmDialog.setPositiveButtonTag(appFolio.getString(R.string.validity));
        confirmDialog.show(appFolio.getSupportFragmentManager(), "confirmDialog");
    }

    /**
     * Builds the face-capture configuration and hands the outcome to onVerifyResponse. The
     * instruction page is skipped, and data logging is turned on.
     */
    private void startFaceCapture() {
        HVFaceConfig faceConfig = new HVFaceConfig();
        faceConfig.setLivenessMode(livenessMode);
        faceConfig.setFaceCaptureTitle(" Face capture  ");
        faceConfig.setShouldEnableDataLogging(true);
        faceConfig.setShouldShowInstructionPage(false);
        // The SDK user session is opened immediately before the capture activity is started and
        // closed right after the start call.
        HyperSnapSDK.startUserSession(null);
        HVFaceActivity.start(this.appFolio, faceConfig, (error, result) -> onVerifyResponse(error, result));
        HyperSnapSDK.endUserSession();

    }

    private void startVerification() {

        // Action "1" is passed through as the Action header of the request.
        sendVerificationRequest("1");
    }

    /**
     * Builds the DL verification request body from the form fields and the captured photo, then
     * posts it with signing turned on.
     */
    private void sendVerificationRequest(String action) {
        // Spinner position 0 counts as "no year chosen" and is sent as an empty string, not as
        // that item's label.
        String dobStr = this.birthYearSpinner.getSelectedItemPosition() == 0 ? "" : this.birthYearSpinner.getSelectedItem().toString();
        String domain = Utils.getPropertyValue(appFolio, "domain");
        HTTPPostTask appHttpRequestTask = new HTTPPostTask(appFolio, this);
        appHttpRequestTask.setSignatureEnable(true);
        Item headers = APIConstants.getReqHeaders(appFolio);
        headers.setAttribute("Service", "knowyour_id");
        headers.setAttribute("Action", action);
        // The device's local IP address is sent as a header along with each request.
        headers.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        appHttpRequestTask.setHeaders(headers);
        appHttpRequestTask.setContentType("application/json");
        JSONObject jsonObject = new JSONObject();
        try {
            // The transaction id is the current time in milliseconds, so two requests in the same
            // millisecond get the same tid.
            jsonObject.put("tid", "" + System.currentTimeMillis());
            jsonObject.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            jsonObject.put("channel", "ANDROID");
            jsonObject.put("type", "DL");
            jsonObject.put("name", applicantNameEditText2.getText().toString());
            jsonObject.put("fatherName", applicantFatherNameEditText.getText());
            jsonObject.put("birthyear", dobStr);
            // capturedPhoto must already hold the captured image before this is called. If it is
            // null, JSONObject.put removes the key, and the request is sent without a photo.
            jsonObject.put("inputPhoto", capturedPhoto);
            // A new session id is generated for each request. It is also stored in sessionId so
            // later steps can refer to the same session.
            jsonObject.put("sessionid", sessionId = appFolio.generateSessionId());
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
        String JSON = jsonObject.toString();
        appHttpRequestTask.setConsiderMessage(true);
        // 1002 tags this request so the response callback can recognise it. The string shown is
        // the progress message displayed while the request runs.
        appHttpRequestTask.userRequest(appFolio.getString(R.string.verifing), 1002, domain, JSON);
    }
}

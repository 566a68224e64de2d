package com.galbevel.gotservices.fragment.meeseva;
import android.Manifest;
import android.app.DatePickerDialog;
import android.content.Context;
import android.location.Address;
import android.location.LocationManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.galbevel.gotservices.GOTServicesApplication;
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
import com.galbevel.gotservices.dto.UploadFile;
import com.galbevel.gotservices.fragment.Parent;
import com.galbevel.gotservices.service.LocationAPI;
import com.galbevel.gotservices.tasks.HTTPPostTask;
import com.galbevel.gotservices.utils.TraceUtils;
import com.galbevel.gotservices.utils.Utils;
import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

public class RtaFestServicesDetails extends Parent implements SpinnerCallback, DatePickerDialog.OnDateSetListener, UpdateCallBack, UpdateSignatureCallback, IOkCancelCallback, ILocationCallback, IVerifyContinueCallback {

    private TAppFolio appFolio;
    private JSONObject detailsJson;
    private OnFragmentInteractionListener mListener;

    /**
     * ************************* UI Items **********************
     */
    private EditText nameField;
    private EditText fatherNameField;
    private EditText addressInput;
    private EditText addressEdit2;
    private EditText addressLine2EditText;
    private EditText chassisNoField;
    private EditText extraEdit;
    private Spinner officeSpinner;
    private Spinner routeSpinner;
    private LinearLayout uploadLayout;
    private Button submitButton3;
    private Button captureButton;
    private Button captureButton2;
    private ImageView capturedImageView;
    private View captureView;
    private TextView captureHintText;
    private EditText detailsTextField;
    private EditText changeDateField;
    private EditText insuranceCompanyField;
    private ImageView uploadArrowImageView;
    private APIDao apiDao;
    private ConfirmDetailsDialog confirmDetailsDialog;
    private TextInputLayout policyInputLayout;
    /**
     * **********************************************************
     */

    private void fillInsuranceCompany() {
        try {
            // Two spellings of the key are accepted, with the misspelled "insurancecomapny"
            // checked first, so it wins when both are present. A value of "NA" in any letter case
            // counts as absent, the same as a missing or empty value.
            if (detailsJson.has("insurancecomapny") && !TextUtils.isEmpty(detailsJson.getString("insurancecomapny")) && !detailsJson.getString("insurancecomapny").equalsIgnoreCase("NA")) {
                insuranceCompanyField.setText(detailsJson.getString("insurancecomapny"));
                // A value taken from the record is shown read-only, and the dropdown arrow is
                // removed so the field no longer looks selectable.
                insuranceCompanyField.setEnabled(false);
                insuranceCompanyField.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            } else if (detailsJson.has("insurancecompany") && !TextUtils.isEmpty(detailsJson.getString("insurancecompany")) && !detailsJson.getString("insurancecompany").equalsIgnoreCase("NA")) {
                insuranceCompanyField.setText(detailsJson.getString("insurancecompany"));
                insuranceCompanyField.setEnabled(false);
                insuranceCompanyField.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            } else {
                // When neither key gives a usable value, the field is cleared and re-enabled with
                // the arrow, so a value left from an earlier record never stays in place.
                insuranceCompanyField.setText("");
                insuranceCompanyField.setEnabled(true);
                insuranceCompanyField.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_down, 0);
            }
        } catch (JSONException e) {
            // On a JSON error the field keeps whatever state it had before the failing read.
            TraceUtils.logException(e);
        }
    }

    /**
     * Builds a signed JSON POST for the RTAFEST service. The value in s becomes the "Action"
     * header, and reqCode is passed to the task so the response can be matched to this call.
     */
    private void sendRtaRequest(String s, int reqCode, String mobileNo) {
        String url = Utils.getPropertyValue(appFolio, "domain");
        HTTPPostTask task = new HTTPPostTask(appFolio, this);
        task.setSignatureEnable(true);
        Item headers = APIConstants.getReqHeaders(appFolio);
        headers.setAttribute("Service", "RTAFEST");
        task.setContentType("application/json");
        JSONObject request = new JSONObject();
        try {
            // The current time in milliseconds is used as the transaction id, so two calls in the
            // same millisecond get the same id.
            request.put("tid", System.currentTimeMillis() + "");
            request.put("channel", "ANDROID");
            request.put("MobileNo", apiDao.getString("userMobileNumber", ""));
            request.put("ApplicantMobileNo", mobileNo);

        } catch (Exception e) {
            TraceUtils.logException(e);
        }
        headers.setAttribute("Action", s);
        task.setHeaders(headers);
        String body = request.toString();

        task.userRequest(appFolio.getString(R.string.pleasewait), reqCode, url, body);

    }

    /**
     * Follows the same rules as fillInsuranceCompany. The misspelled key "insurancepolocynumber"
     * is tried first, and "NA" or empty values leave the field editable.
     */
    private void fillPolicyNumber() {
        try {
            if (detailsJson.has("insurancepolocynumber") && !TextUtils.isEmpty(detailsJson.getString("insurancepolocynumber")) && !detailsJson.getString("insurancepolocynumber").equalsIgnoreCase("NA")) {
                extraEdit.setText(detailsJson.getString("insurancepolocynumber"));
                extraEdit.setEnabled(false);
            } else if (detailsJson.has("insurancepolicynum") && !TextUtils.isEmpty(detailsJson.getString("insurancepolicynum")) && !detailsJson.getString("insurancepolicynum").equalsIgnoreCase("NA")) {
                extraEdit.setText(detailsJson.getString("insurancepolicynum"));
                extraEdit.setEnabled(false);
            } else {
                extraEdit.setText("");
                extraEdit.setEnabled(true);
            }

        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
    }

    @Override
    public boolean back() {
        // Leaving a screen with changes asks for confirmation first. Returning false lets the
        // default back handling run.
        if (isDirty()) {
            return displayGoBackConfirmation();
        }
        return false;
    }

    /**
     * Only these five fields decide whether the form counts as edited. The other inputs are not
     * checked here.
     */
    public String getViewsDataForPrimary() {
        ArrayList<View> viewList = new ArrayList<View>();
        viewList.add(chassisNoField);
        viewList.add(nameField);
        viewList.add(fatherNameField);
        viewList.add(addressLine2EditText);
        viewList.add(addressInput);
        return getCurrentText(viewList);
    }

    @Override
    public void gpsSetting(int i) {

    }

    public boolean isDirty() {
        try {
            String modifiedData = getViewsDataForPrimary();
            TraceUtils.logE("BACK ALERT", "BACK ALERT modifiedData: " + modifiedData);
            // The form is dirty if any tracked field has text or the isDirty flag is set. If
            // reading the fields throws, the form is treated as clean, so back is not blocked.
            return !"".equalsIgnoreCase(modifiedData) || isDirty;
        } catch (Exception e) {
            TraceUtils.logException(e);
            return false;
        }
    }

    /**
     * Checks that every required upload has been given a file id.
     */
    @Override
    public boolean isValidUploads() {
        // Stops at the first required upload that has no file id and shows the error for that one
        // only. Null entries and optional uploads are skipped. With no entries at all the result
        // is true.
        for (String key : GOTServicesApplication.uploadKeyLabels.keySet()) {
            UploadFile uploadFile = GOTServicesApplication.uploadKeyLabels.get(key);
            if (uploadFile != null && TextUtils.isEmpty(uploadFile.getFileId()) && !uploadFile.isOptional()) {
                String message = appFolio.getString(R.string.please_upload).replace("!DOC_NAME!", uploadFile.getFileUploadLabel());
                showUploadError(uploadLayout, uploadArrowImageView, true, null, message, true);
                return false;
            }
        }
        return true;
    }

    public void launchFaceCapture() {

        // The camera permission is checked first, and location only after camera permission is
        // granted. While either is missing, nothing else runs, and the request codes 8971 and 103
        // identify the permission results.
        if (checkPermission(Manifest.permission.CAMERA, 8971) == 1) {

            if (checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, 103) == 1) {
                LocationManager lm = (LocationManager) appFolio.getSystemService(Context.LOCATION_SERVICE);
                // Without a location service the capture silently does nothing.
                if (lm == null) {
                    return;
                }
                boolean isGPSEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
                LocationAPI locationAPI = new LocationAPI(appFolio);
                // With GPS off, location start-up is begun here instead of capturing. The capture
                // itself is not started in this branch.
                if (!isGPSEnabled) {
                    locationAPI.initialize(appFolio);
                    locationAPI.startLocation();
                } else {
                    // An existing photo is cleared, and the buttons are set back to their first
                    // state, only when the button currently reads as edit. This lets a fresh
                    // capture begin.
                    if (captureButton2.getText().toString().trim().equals(appFolio.getString(R.string.edit_image))) {
                        captureHintText.setVisibility(View.VISIBLE);
                        capturedImageView.setImageDrawable(null);
                        captureButton2.setText(appFolio.getString(R.string.click_photo));
                        captureButton.setVisibility(View.GONE);
                        ((TextView) captureView.findViewById(R.id.titleCapture)).setText(appFolio.getString(R.string.pcsoys_));
                    }
                    fetchLocation();
                }

            }
        }
    }

    /**
     * *****************************************************************************
     * All Location callbacks
     * ******************************************************************************
     */
    @Override
    public void locationEnabled(boolean b) {

    }

    @Override
    public void locationError(String s) {

    }

    @Override
    public void locationPoint(double v, double v1, Address address) {

    }

    @Override
    public void onAttach(@NotNull Context context) {
        super.onAttach(context);
        // The host must be a TAppFolio that also implements OnFragmentInteractionListener,
        // otherwise these casts throw ClassCastException.
        appFolio = (TAppFolio) context;
        mListener = (OnFragmentInteractionListener) appFolio;
    }

    @Override
    public void onCancelClicked() {
        // Cancel clears the whole fragment back stack, not just this screen.
        appFolio.clearFragmentBackStack();
    }
}

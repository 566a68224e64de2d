package com.galbevel.gotservices.fragment.know_yourid;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;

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
import com.galbevel.gotservices.dao.APIDao;
import com.galbevel.gotservices.dto.UploadFile;
import com.galbevel.gotservices.fragment.Parent;
import com.galbevel.gotservices.service.LocationAPI;
import com.galbevel.gotservices.utils.TraceUtils;
import com.galbevel.gotservices.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KnowYourDrivingLicenseFragment extends Parent implements SpinnerCallback,
        DatePickerDialog.OnDateSetListener, UpdateCallBack, UpdateSignatureCallback,
        IOkCancelCallback, ILocationCallback, IVerifyContinueCallback {
    private final Utils utils = new Utils();
    private final JSONArray insuranceCompanies = new JSONArray();
    private final JSONArray typeOfPermitArray = new JSONArray();
    private final JSONArray routeRequiredArray = new JSONArray();
    private final JSONArray goodsToCarryArray = new JSONArray();
    private final JSONArray serviceAreaArray = new JSONArray();
    private final JSONArray district1Array = new JSONArray();
    private final JSONArray items = new JSONArray();
    private final JSONArray purposeArray = new JSONArray();
    TAppFolio appFolio;
    private RadioGroup additionalRadioGroup;
    private EditText dateOfBirth, contactNumber, address;

    private LinearLayout extraLayout, captureLayout, voterIdLayout, userDetailsLayout;
    private ImageView applicantArrow, captureArrow, voterIdArrow, userDetailsArrow;

    private CheckBox consentCheckBox;
    private NestedScrollView scrollView;
    private RelativeLayout continueLayout;
    private View submittedLayout;

    private EditText applicantNameEditText2, applicantFatherNameEditText, rtaCenterEditText;

    private TextInputLayout inputLayout, licenceInputLayout;
    private Uri imageUri;

    private Button consentContinueButton, proceedBtnGlobal;
    private Spinner districtSpinner, relocationDistrictSpinner,
            relocationStateSpinner, registeringAuthoritySpinner,
            newAddressDistrictSpinner, newAddressMandalSpinner,
            duplicateReasonSpinner, updateDistrictSpinner,
            updateMandalSpinner, rtaCenterSpinner, insuranceCompanyNameSpinner,
            typeOfPermitSpinner, serviceAreaSpinner, district1Spinner,
            district2Spinner, purposeSpinner, routeRequiredSpinner, goodsToCarrySpinner;
    private JSONArray dataArray, relocationStateArray, rtaCenterArray,
            districtRcArray, mandalArray, mandalRcArray;
    private SpinnerCallback spinnerCallback;
    private APIDao apiDao;
    private String documentType;
    private View noKeyLabelsView;
    private EditText licenceNumberInput;
    private ImageLoader imageLoader;
    private String defaultFlag = "N";

    /**
     * Clears the shared upload queue first, so this image is the only pending entry. Its key
     * "profileImageFestRTA" must stay the same for both the map entry and the UploadFile.
     */
    private void uploadProfileImage() {
        showProgress(appFolio.getString(R.string.uploading_image), appFolio);
        GOTServicesApplication.uploadKeyLabels.clear();
        UploadFile object = new UploadFile("profileImageFestRTA", "profileImageFestRTA", 0);
        // Reads the path of the captured imageUri, so the image must have been captured before
        // this runs.
        object.setLocalMediaPath(imageUri.getPath());
        object.setImage(true);
        object.setSERVICE("knowyour_id");
        object.setMimeType(".jpg");
        object.setCallback(this);
        GOTServicesApplication.uploadKeyLabels.put("profileImageFestRTA", object);
        // Starts the background upload only if it is not already running. Progress is reported
        // back through this fragment's callback.
        Utils.startBFTSIfRequired(appFolio);
    }

    // Once the field reaches maxLength, optionally checks the numeric range, then moves focus to nextView
    private void attachLimitWatcher(EditText view, EditText nextView, int maxLength, String errorMessage, int von,
                                    int bis, Boolean isRange) {

        view.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence c, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence c, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                // Acts only when the trimmed text is exactly maxLength long, so shorter input is
                // left alone. Clearing the field below triggers this watcher again, but the empty
                // length never matches, so it does not loop.
                if (view.getText().toString().trim().length() == maxLength) {
                    if (isRange) {
                        // With isRange set, the field must hold digits only. A value of zero is
                        // always rejected, even when von is 0 or less. Example: maxLength 2 with a
                        // range of 1 to 12 accepts "07" and clears "00" and "13".
                        if (Integer.parseInt(view.getText().toString().trim()) == 0 ||
                                Integer.parseInt(view.getText().toString().trim()) < von || Integer.parseInt(view.getText().toString().trim()) > bis) {
                            appFolio.showToast(appFolio, errorMessage);
                            view.setText("");
                        } else {
                            // A null nextView means this is the last field in the chain. Valid
                            // input is then kept and focus stays where it is.
                            if (nextView == null) {
                                return;
                            }
                            // Places the cursor after the existing text in the next field before
                            // focusing it, so typing continues at the end.
                            nextView.setSelection(nextView.getText().toString().trim().length());
                            nextView.requestFocus();
                        }
                    } else {
                        if (nextView == null) {
                            return;
                        }
                        nextView.setSelection(nextView.getText().toString().trim().length());
                        nextView.requestFocus();
                    }
                }
            }
        });
    }


    /**
     * Uses Base64.DEFAULT, which accepts standard Base64 including line breaks.
     */
    public static byte[] decodeBase64Image(String imgString) {
        return Base64.decode(imgString, Base64.DEFAULT);
    }

    private void collapseLayout(LinearLayout layout, ImageView arrow) {
        utils.collapses(layout);
        // Rotation 0 is the collapsed arrow and 180 is the expanded one. Both use the same 500 ms
        // duration as the deferred handling in toggleSection.
        arrow.animate().setDuration(500).rotation(0).start();
    }

    private void expandLayout(LinearLayout layout, ImageView arrow) {
        utils.expands(layout);
        arrow.animate().setDuration(500).rotation(180).start();
    }

    /**
     * When the section is open, show=false collapses it, and show=true reports the error by toast
     * or on the field. When the section is closed, it is always expanded first. The follow-up work
     * then waits 500 ms, the same length as the arrow animation, so it acts on the expanded
     * layout.
     */
    private void toggleSection(LinearLayout layout, ImageView arrow, Boolean show, EditText editText, String errorMessage, Boolean useToast) {
        if (layout.getVisibility() == View.VISIBLE) {
            if (!show) {
                collapseLayout(layout, arrow);
            } else if (useToast) {
                appFolio.showToast(appFolio, errorMessage);
            } else {
                showFieldError(editText, errorMessage);
            }
        } else {
            expandLayout(layout, arrow);
            // Deferred until expansion finishes, so the error or the scroll targets views that are
            // laid out. Calling it immediately would scroll against the collapsed height.
            scrollView.postDelayed(() -> handleDeferredValidation(show, useToast, errorMessage, editText, layout), 500);
        }
    }

    private void handleDeferredValidation(Boolean show, Boolean useToast, String errorMessage, EditText editText, LinearLayout layout) {
        if (show) {
            if (useToast) {
                appFolio.showToast(appFolio, errorMessage);
            } else {
                showFieldError(editText, errorMessage);
            }
        } else {
            // Scrolls by the gap between the scroll view's bottom and the section's top. For
            // example, a bottom of 1800 and a top of 1200 scroll by 600 px.
            scrollView.smoothScrollBy(0, scrollView.getBottom() - layout.getTop());
            layout.requestFocus();
        }
    }

    private void startLocationFetch() {
        LocationAPI locationAPI = new LocationAPI(appFolio);
        locationAPI.initialize(appFolio);
        locationAPI.getLocation(this);
    }


    /**
     * The full name must contain at least two parts separated by a space. "Ravi" fails, and so
     * does "Ravi " because split drops trailing empty strings. "Ravi Kumar" passes. The father's
     * or husband's name is checked only after the applicant name passes, so only one error shows
     * at a time.
     */
    private boolean validateApplicantName(int id) {
        String[] arr = applicantNameEditText2.getText().toString().split(" ");
        if (TextUtils.isEmpty(applicantNameEditText2.getText().toString().trim())
                || arr.length <= 1) {
            toggleSection(extraLayout, applicantArrow, true, applicantNameEditText2, appFolio.getString(R.string.applicantfullname), false);
            return false;
        } else if (TextUtils.isEmpty(applicantFatherNameEditText.getText().toString().trim())) {
            toggleSection(extraLayout, applicantArrow, true, applicantFatherNameEditText, appFolio.getString(R.string.applicantfatherhusbandname), false);
            return false;
        } else {
            return true;
        }
    }

    /**
     * At least one additional category is required when the Yes option is visible and selected, or
     * when the document type matches the nllanvdl string. In every other case this check passes.
     */
    private boolean validateAdditionalCategories() {
        if ((additionalRadioGroup.getVisibility() == View.VISIBLE && additionalRadioGroup.getCheckedRadioButtonId() == R.id.rbYes)
                || documentType.equals(appFolio.getString(R.string.nllanvdl))) {
            LinearLayout additionalCategoryLayout = submittedLayout.findViewById(R.id.additionalCategoryLayout);
            // Only direct CheckBox children of the category layout count. Check boxes nested
            // inside child layouts are not seen.
            int count = additionalCategoryLayout.getChildCount();
            for (int i = 0; i < count; i++) {
                View view = additionalCategoryLayout.getChildAt(i);
                if (view instanceof CheckBox) {
                    CheckBox categoryCheckbox = (CheckBox) view;
                    if (categoryCheckbox.isChecked())
                        return true;
                }
            }
            // The error is shown as a toast because there is no single field to attach it to,
            // which is why editText is null.
            toggleSection(userDetailsLayout, userDetailsArrow, true, null, appFolio.getString(R.string.p_s_atleast_one_additional_category), true);
            return false;
        }
        return true;
    }

    /**
     * Routes clicks from the form. Each search field opens a search list whose title is the
     * spinner's first item, so the spinner's position 0 acts as the prompt.
     */
    private void handleClick(View view) {
        if (view.getId() == R.id.consentContinueButton) {
            if (!consentCheckBox.isChecked()) {
                appFolio.showResDescMsg(appFolio.getString(R.string.consent_missed), false);
            } else {
                consentContinueButton.setVisibility(View.GONE);
                noKeyLabelsView.setVisibility(View.VISIBLE);
            }
        } else if (view.getId() == R.id.etDistrictsTypeChange) {
            Object item = districtSpinner.getItemAtPosition(0);
            // An empty spinner returns null at position 0, and the click is then ignored.
            if (item == null) return;
            appFolio.launchSearch(item.toString(), dataArray, spinnerCallback, districtSpinner);
        } else if (view.getId() == R.id.etNewAddressDistrictTypeChange) {
            Object item = newAddressDistrictSpinner.getItemAtPosition(0);
            if (item == null) return;
            // The RC address-change flow searches the RC district and mandal lists, while every
            // other flow uses the general lists.
            if (documentType.equals(appFolio.getString(R.string.change_address_rc))) {
                appFolio.launchSearch(item.toString(), districtRcArray, spinnerCallback, newAddressDistrictSpinner);
            } else {
                appFolio.launchSearch(item.toString(), dataArray, spinnerCallback,
                        newAddressDistrictSpinner);
            }
        } else if (view.getId() == R.id.etNewAddressMandalTypeChange) {
            Object item = newAddressMandalSpinner.getItemAtPosition(0);
            if (item == null) return;
            if (documentType.equals(appFolio.getString(R.string.change_address_rc))) {
                appFolio.launchSearch(item.toString(), mandalRcArray, spinnerCallback, newAddressMandalSpinner);
            } else {
                appFolio.launchSearch(item.toString(), mandalArray, spinnerCallback,
                        newAddressMandalSpinner);
            }
        } else if (view.getId() == R.id.etDuplicateReason) {
            Object item = duplicateReasonSpinner.getItemAtPosition(0);
            if (item == null) return;
            // The duplicate-reason list is rebuilt from string resources on every click, wrapping
            // each entry as {"name": value} to match the shape of the other search arrays.
            final JSONArray duplicateReasons = new JSONArray();
            JSONObject object;
            for (String val : getResources().getStringArray(R.array.array_select_duplicate_reasons)) {
                object = new JSONObject();
                try {
                    object.put("name", val);
                } catch (JSONException e) {
                    TraceUtils.logException(e);
                }
                duplicateReasons.put(object);
            }
            appFolio.launchSearch(rtaCenterEditText.getHint().toString().trim(), duplicateReasons,
                    spinnerCallback, duplicateReasonSpinner);
        } else if (view.getId() == R.id.etRtaCenter) {
            Object item = rtaCenterSpinner.getItemAtPosition(0);
            if (item == null) return;
            appFolio.launchSearch(item.toString(), rtaCenterArray, spinnerCallback, rtaCenterSpinner);
        } else if (view.getId() == R.id.relocationStateNameET) {
            Object item = relocationStateSpinner.getItemAtPosition(0);
            if (item == null) return;
            appFolio.launchSearch(item.toString(), relocationStateArray, spinnerCallback, relocationStateSpinner);
        } else if (view.getId() == R.id.relocationDistrictNameET) {
            Object item = relocationDistrictSpinner.getItemAtPosition(0);
            if (item == null) return;
            appFolio.launchSearch(item.toString(), dataArray, spinnerCallback, relocationDistrictSpinner);
        } else if (view.getId() == R.id.updateDistrictET) {
            Object item = updateDistrictSpinner.getItemAtPosition(0);
            if (item == null) return;
            appFolio.launchSearch(item.toString(), districtRcArray, spinnerCallback, updateDistrictSpinner);
        } else if (view.getId() == R.id.updateMandalET) {
            Object item = updateMandalSpinner.getItemAtPosition(0);
            if (item == null) return;
            appFolio.launchSearch(item.toString(), mandalRcArray, spinnerCallback, updateMandalSpinner);
        } else if (view.getId() == R.id.registeringAuthorityET) {
            Object item = registeringAuthoritySpinner.getItemAtPosition(0);
            if (item == null) return;
            appFolio.launchSearch(item.toString(), rtaCenterArray, spinnerCallback, registeringAuthoritySpinner);
        } else if (view.getId() == R.id.insuranceCompanyNameET) {
            Object item = insuranceCompanyNameSpinner.getItemAtPosition(0);
            if (item == null) return;
            appFolio.launchSearch(item.toString(), insuranceCompanies, spinnerCallback, insuranceCompanyNameSpinner);
        } else if (view.getId() == R.id.typeOfPermitET) {
            Object item = typeOfPermitSpinner.getItemAtPosition(0);
            if (item == null) return;
            appFolio.launchSearch(item.toString(), typeOfPermitArray, spinnerCallback, typeOfPermitSpinner);
        } else if (view.getId() == R.id.serviceAreaET) {
            Object item = serviceAreaSpinner.getItemAtPosition(0);
            if (item == null) return;
            appFolio.launchSearch(item.toString(), serviceAreaArray, spinnerCallback, serviceAreaSpinner);
        } else if (view.getId() == R.id.district1ET) {
            Object item = district1Spinner.getItemAtPosition(0);
            if (item == null) return;
            appFolio.launchSearch(item.toString(), district1Array, spinnerCallback, district1Spinner);
        } else if (view.getId() == R.id.district2ET) {
            Object item = district2Spinner.getItemAtPosition(0);
            if (item == null) return;
            appFolio.launchSearch(item.toString(), items, spinnerCallback, district2Spinner);
        } else if (view.getId() == R.id.purposeET) {
            Object item = purposeSpinner.getItemAtPosition(0);
            if (item == null) return;
            appFolio.launchSearch(item.toString(), purposeArray, spinnerCallback, purposeSpinner);
        } else if (view.getId() == R.id.routeRequiredET) {
            Object item = routeRequiredSpinner.getItemAtPosition(0);
            if (item == null) return;
            appFolio.launchSearch(item.toString(), routeRequiredArray, spinnerCallback, routeRequiredSpinner);
        } else if (view.getId() == R.id.goodsToCarryET) {
            Object item = goodsToCarrySpinner.getItemAtPosition(0);
            if (item == null) return;
            appFolio.launchSearch(item.toString(), goodsToCarryArray, spinnerCallback, goodsToCarrySpinner);
        } else if (view.getId() == R.id.cd_capture) {
            applicantNameEditText2.getText().toString().split(" ");
            if (validateApplicantName(R.id.cd_capture))
                launchFaceCapture();
        } else if (view.getId() == R.id.proceedBtnGlobal) {
            // When no liveness_sdk value is stored, it defaults to "S", which starts verification.
            // Any other stored value uploads the captured profile image instead.
            if (apiDao.getString("liveness_sdk", "S").equalsIgnoreCase("S")) {
                startVerification();
            } else {
                uploadProfileImage();
            }
        } else if (view.getId() == R.id.applicantTxtRL) {
            // Header taps pass show=false, so they collapse an open section or expand and scroll
            // to a closed one, and never show an error.
            toggleSection(extraLayout, applicantArrow, false, null, "", false);
        } else if (view.getId() == R.id.captureTxtRL) {
            toggleSection(captureLayout, captureArrow, false, null, "", false);
        } else if (view.getId() == R.id.voterIdTxtRL) {
            toggleSection(voterIdLayout, voterIdArrow, false, null, "", false);
        } else if (view.getId() == R.id.userDetailsTxtRL) {
            toggleSection(userDetailsLayout, userDetailsArrow, false, null, "", false);
        } else if (view.getId() == R.id.btnSignature) {
            // API 33 and above check READ_MEDIA_IMAGES, and older versions check
            // WRITE_EXTERNAL_STORAGE. The different request codes, 8002 and 101, tell the two
            // requests apart. When the permission is already granted, nothing more happens here.
            if (Build.VERSION.SDK_INT > 32) {
                if (ContextCompat.checkSelfPermission(appFolio, Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.READ_MEDIA_IMAGES},
                            8002);
                }
            } else {
                if (ContextCompat.checkSelfPermission(appFolio, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            101);
                }
            }
        }
    }
}

package com.galbevel.gotservices.fragment.meeseva;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import co.belrabex.hypersnapsdk.objects.HVFaceConfig;

import com.google.android.material.textfield.TextInputLayout;
import com.galbevel.gotservices.TAppFolio;
import com.galbevel.gotservices.callbacks.ILocationCallback;
import com.galbevel.gotservices.callbacks.SpinnerCallback;
import com.galbevel.gotservices.callbacks.UpdateSignatureCallback;
import com.galbevel.gotservices.controls.CustomAutoCompleteTextView;
import com.galbevel.gotservices.controls.CustomTextInputEditText;
import com.galbevel.gotservices.controls.OTPEditText;
import com.galbevel.gotservices.customview.CustomTextView;
import com.galbevel.gotservices.dao.APIDao;
import com.galbevel.gotservices.dialogfragments.ConfirmDetailsDialog;
import com.galbevel.gotservices.fragment.Parent;
import com.galbevel.gotservices.utils.TraceUtils;
import com.galbevel.gotservices.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.LinkedHashMap;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RtaFestTransferOfOwnership extends Parent implements SpinnerCallback, DatePickerDialog.OnDateSetListener,
        UpdateSignatureCallback, ILocationCallback {
    public static final int LOCATION_PERMISSIONS = 103;
    private View documentView;
    private LinearLayout idProofLayout;
    private EditText insuranceToDay;
    private EditText buyerAgeField;
    private Button aadhaarContinueButton;
    private View aadhaarSection;
    private LinearLayout proofsLayout;
    private EditText insuranceToMonth;
    private EditText buyerMobileField;
    private CustomTextView aadhaarTitleText;
    private View assemblyLayout;
    private LinearLayout ownerSectionLayout;
    private EditText insuranceToYear;
    private EditText buyerAddressEditText;
    private TextInputLayout aadhaarNumberLayout;
    private View aadhaarIdDetailsView;
    private LinearLayout validationLayout;
    private EditText dateOfSaleDay;
    private EditText buyerIdNumberField;
    private OTPEditText otpEditText;
    private View documentEntrySection;
    private LinearLayout addressLayout;
    private EditText dateOfSaleMonth;
    private CustomTextView aadhaarOtpNoteText;
    private View buyerDetailsSection;
    private LinearLayout buyerSellerDetailsInner;
    private EditText dateOfSaleYear;
    private JSONArray distArray;
    private CustomTextView confirmOtpText;
    private View buyerAddressDetailsView;
    private ImageView applicantArrow;
    private EditText altDobDay;
    private JSONArray mandalList;
    private CustomTextView faceStatusTextView;
    private View buyerDetailsView;
    private ImageView captureArrow;
    private EditText altDobMonth;
    private RelativeLayout dobContainer;
    private CustomTextView documentTitleTextView;
    private View addressView;
    private ImageView deleteIcon;
    private EditText altDobYear;
    private RelativeLayout imageLayout;
    private Button otpVerifyButton;
    private Spinner districtSpinner;
    private ImageView aadhaarIcon;
    private EditText addressLine1;
    private RelativeLayout buyerDobLayout;
    private Spinner buyerMandalSpinner;
    private ImageView capturedImageView2;
    private EditText addressLine2;
    private TextInputLayout buyerNameInputLayout;
    private Spinner buyerNationalitySpinner;
    private ImageView buyerArrow;
    private EditText addressLine3;
    private TextInputLayout buyerFatherNameLayout;
    private EditText applicantName;
    private ImageView chassisArrow;
    private EditText cityEditText;
    private TextInputLayout buyerMobileLayout;
    private EditText applicantSurname;
    private ImageView arrowIcon;
    private EditText pinCode;
    private TextInputLayout buyerAddressLayout;
    private EditText applicantFatherNameField;
    private ImageView addressIcon;
    private Spinner insuranceCompanySpinner;
    private Spinner ownerTypeSpinner;
    private EditText ageEditText;
    private ImageView pucArrow;
    private Spinner update_district;
    private Spinner buyerIdProofSpinner;
    private EditText phoneNumber;
    private ImageView buyerDobIcon;
    private Spinner update_mandal;
    private RadioGroup buyerSellerRadioGroup;
    private EditText voterIdField;
    private ImageView documentIcon;
    private Spinner genderSpinner;
    private Button buyerSellerContinueButton;
    private EditText aadhaarNumberField;
    private ImageView buyerSellerArrow;
    private TextView uploadText;
    private Button sellerSubmitButton;
    private EditText aadhaarName;
    private NestedScrollView scrollView;
    private EditText buyerNationalityField;
    private EditText pucDocNo;
    private RelativeLayout applicantDetailsTab;
    private EditText buyerIdProofField;
    private EditText vehicleRegNo;
    private RelativeLayout assemblyRelativeLayout;
    private Bitmap capturedBitmap;
    private EditText ownerTypeField;
    private EditText chassisNoField;
    private RelativeLayout captureRootLayout;
    private EditText buyerDistrictField;
    private EditText insDocNo;
    private RelativeLayout permitTab;
    private View applicantPhotoSection;
    private EditText buyerMandalField;
    private Button vehicleContinueButton;
    private RelativeLayout consentSectionLayout;
    private View faceResultView;
    private EditText alternateMobileField;
    private Button captureButton;
    private RelativeLayout buyerSectionLayout;
    private Button livenessButton;
    private EditText ownerEmailField;
    private TextView applicantLabel;
    private RelativeLayout buyerAddressRow;
    private JSONArray ownerTypeList;
    private EditText gstEditText;
    private Button continueButton;
    private RelativeLayout ownerNameLayout;
    private JSONArray nationalities;
    private EditText insuranceCompanyEditText;
    private Button nextButton;
    private RelativeLayout ownerCompanyNameLayout;
    private JSONObject ownerDetailsJson;
    private EditText extraDetailsField;
    private LinearLayout expandableLayoutOne;
    private RelativeLayout buyerSellerDetailsRow;
    private JSONObject buyerDetailsJson;
    private EditText applicantNameField;
    private LinearLayout detailsLayout;
    private RelativeLayout buyerSellerDetailsLayout;
    private String pucFromDateToday;
    private TextInputLayout ownerNameInputLayout;
    private LinearLayout contactLayout;
    private String pucToDateToday;
    private TextInputLayout companyOwnerLayout;
    private Button submitButton;
    private String dateFormatted;
    private TextInputLayout companyNameLayout;
    private ConfirmDetailsDialog confirmDetailsDialog;
    private LinearLayout uploadLayout;
    private String pucToDateRange;
    private TextInputLayout relativeNameLayout;
    private Uri imageUri;
    private LinearLayout faceResultLayout;
    private String insuranceFromStart;
    private TextInputLayout alternateMobileLayout;
    private ImageLoader imageLoader;
    private Button permitContinueButton;
    private String insuranceFromEnd;
    private TextInputLayout applicantFatherNameLayout;
    private ImageView capturedImageView;
    private Button updateDetailsContinueButton;
    private String insuranceToStart;
    private TextInputLayout applicantNameLayout;
    private TextView captureHintText;
    private Button buyerAddressContinueButton;
    private String insuranceToEnd;
    private TextInputLayout buyerIdProofLayout;
    private DisplayImageOptions imageOptions;
    private Button buyerContinueButton;
    private TextView companyNameLabel;
    private String entityCode;
    private ImageView signatureImage;
    private ImageView faceMatchIcon;
    private EditText aadhaarNumberEditText;
    private ImageView signatureUploadImage;
    private ImageView livenessIcon;
    private TextInputLayout optionalFieldLayout;
    private RadioGroup ownershipRadioGroup;
    private TextView faceMatchResultText;
    private ImageView checkIcon;
    private TextInputLayout idProofInputLayout;
    private JSONObject vehicleDetails;
    private File imageFile;
    private ImageView editIcon;
    private EditText optionalEditText;
    private TAppFolio appFolio;
    private JSONArray buyerList;
    private EditText pucValidityFromDay;
    private View consentSectionView;
    private JSONArray assembliesArray;
    private Parent.OnFragmentInteractionListener fragmentListener;
    private CheckBox declarationCheckBox;
    private EditText pucValidityFromMonth;
    private CheckBox consentCheckBox;
    private CustomAutoCompleteTextView autoCompleteView;
    private APIDao apiDao;
    private EditText pucValidityFromYear;
    private Button consentButton;
    private SpinnerCallback spinnerCallback;
    private EditText pucValidityToDay;
    private Button selfieButton;
    private CustomTextView consentTextView;
    private View rootView;
    private LinearLayout applicantInner;
    private EditText pucValidityToMonth;
    private LinearLayout buyerFormLayout;
    private CheckBox aadhaarConsentCheck;
    private String fragmentId;
    private LinearLayout captureInner;
    private EditText pucValidityToYear;
    private LinearLayout applicantSection2;
    private LinearLayout otpLayout;
    private String serviceName;
    private LinearLayout applicantLayout;
    private EditText insFromDay;
    private ImageView applicantErrorIcon;
    private CustomTextInputEditText aadhaarEdit;
    private int selectedIndex;
    private LinearLayout aadhaarDetailsInner;
    private EditText insFromMonth;
    private EditText buyerSurnameField;
    private LinearLayout otpViewLayout;
    private View applicantPanel;
    private LinearLayout aadhaarLayout2;
    private EditText insFromYear;
    private EditText buyerFatherNameField;
    private TextInputLayout buyerIdNumberLayout;
    private final String className = RtaFestTransferOfOwnership.class.getName();
    private final int faceRequestCode = 101;
    private final boolean livenessEnabled = true;
    private final HVFaceConfig.LivenessMode livenessMode = HVFaceConfig.LivenessMode.TEXTURELIVENESS;
    private final LinkedHashMap<String, String> feeTypeLabels = new LinkedHashMap<>();
    private final LinkedHashMap<String, String> extraParams = new LinkedHashMap<>();
    private final Utils utils = new Utils();
    private final String matchedStatus = "MATCHED";
    private final JSONArray insuranceCompanies = new JSONArray();
    private Double accuracy = 0.0;
    private String sessionId = "";
    private String constituencyFlag = "N";
    private String aadharSessionId = "";
    private String currentDateField = "dob";
    private double latitude = 0.0;
    private double longitude = 0.0;
    private String verificationStatus = "INV";
    private String selfieImagePath = "";
    private String faceMatchFlag = "N";
    private final View.OnClickListener clickListener = this::handleClick;

    /**
     * Checks the vehicle-details form top to bottom and stops at the first failure, so only one
     * error is shown at a time. The optional field and the chassis/ID number are checked only
     * while their layouts are VISIBLE; hidden fields never block submission. On failure the
     * validation section is expanded with the offending field and message passed to toggleSection.
     */
    private boolean isFormValid() {
        if (optionalFieldLayout.getVisibility() == View.VISIBLE && TextUtils.isEmpty(optionalEditText.getText().toString().trim())) {
            toggleSection(validationLayout, pucArrow, true, optionalEditText, appFolio.getString(com.galbevel.gotservices.R.string.p_e, optionalEditText.getHint()), false);
            return false;
        } else if (TextUtils.isEmpty(vehicleRegNo.getText().toString().trim())) {
            toggleSection(validationLayout, pucArrow, true, vehicleRegNo, appFolio.getString(com.galbevel.gotservices.R.string.p_e, vehicleRegNo.getHint()), false);
            return false;
        }
        if (idProofInputLayout.getVisibility() == View.VISIBLE) {
            if (TextUtils.isEmpty(chassisNoField.getText().toString().trim())) {
                toggleSection(validationLayout, pucArrow, true, chassisNoField, appFolio.getString(com.galbevel.gotservices.R.string.p_e, chassisNoField.getHint()), false);
                return false;
            } else if (chassisNoField.getText().toString().trim().length() < 5) {
                toggleSection(validationLayout, pucArrow, true, chassisNoField, appFolio.getString(com.galbevel.gotservices.R.string.p_e_valid_id_proof_no_replacable, chassisNoField.getHint()), false);
                return false;
            }
        }
        if (companyOwnerLayout.getVisibility() == View.VISIBLE && TextUtils.isEmpty(ownerTypeField.getText().toString().trim())) {
            // The owner type is picked from a list rather than typed, so the "select" message
            // (p_s) is used and the last argument is true, unlike the typed fields above.
            toggleSection(validationLayout, pucArrow, true, ownerTypeField, appFolio.getString(com.galbevel.gotservices.R.string.p_s, ownerTypeField.getHint()), true);
            return false;
        }
        return true;
    }

    /**
     * Validation order matters: the declaration checkbox is checked first, so an empty voter ID or
     * constituency is reported only after consent is given. The constituency check looks only at
     * the visible text; the id saved in the tag by onConstituencyFocusChanged is not checked here.
     */
    private boolean isVoterIdValid() {
        if (!declarationCheckBox.isChecked()) {
            toggleSection(applicantLayout, deleteIcon, true, null, appFolio.getString(com.galbevel.gotservices.R.string.consent_missed), true);
            return false;
        } else if (TextUtils.isEmpty(voterIdField.getText().toString().trim())) {
            // The message is built from two separate strings joined by a single space, so
            // translations must read correctly in that order.
            toggleSection(applicantLayout, deleteIcon, true, voterIdField, appFolio.getString(com.galbevel.gotservices.R.string.voter_id_n) +" "+ appFolio.getString(com.galbevel.gotservices.R.string.required_str), false);
            return false;
        } else if (TextUtils.isEmpty(autoCompleteView.getText().toString().trim())) {
            toggleSection(applicantLayout, deleteIcon, true,  autoCompleteView, appFolio.getString(com.galbevel.gotservices.R.string.assem_const_name_name) +" "+ appFolio.getString(com.galbevel.gotservices.R.string.required_str), false);
            return false;
        } else
            return true;
    }

    /**
     * When isValid is true the message is shown, as a toast or as an error on textView. When it is
     * false no message is shown; the scroll view is scrolled by the gap between its bottom and
     * valueView's top, and valueView gets focus. The flag names the branch, not whether the data
     * passed.
     */
    private void showValidationError(Boolean isValid, Boolean showAsToast, String msg, EditText textView, LinearLayout valueView) {
        if (isValid) {
            if (showAsToast) {
                appFolio.showToast(appFolio, msg);
            } else {
                showFieldError(textView, msg);
            }
        } else {
            NestedScrollView scrollView = this.scrollView;
            // smoothScrollBy takes a relative offset, so the distance depends on the current
            // layout positions and may be negative, which scrolls up.
            scrollView.smoothScrollBy(0, (scrollView.getBottom()) - valueView.getTop());
            valueView.requestFocus();
        }
    }

    /**
     * One click handler for the whole form, dispatched by view id. Every list-picker branch reads
     * position 0 of its spinner as the search dialog's title or hint, and does nothing if the
     * spinner has no adapter item there.
     */
    private void handleClick(View v) {
        Object item;
        int id = v.getId();
        if (id == com.galbevel.gotservices.R.id.consentContinueButton) {
            if (!consentCheckBox.isChecked()) {
                appFolio.showResDescMsg(appFolio.getString(com.galbevel.gotservices.R.string.consent_missed), false);
                return;
            }
            // Consent is required before the buyer details section is shown; the consent button is
            // hidden so this step cannot be run again.
            consentButton.setVisibility(View.GONE);
            buyerDetailsSection.setVisibility(View.VISIBLE);
        } else if (id == com.galbevel.gotservices.R.id.etBuyerDistrictTypeChange) {
            item = districtSpinner.getItemAtPosition(0);
            if (item == null) {
                return;
            }
            appFolio.launchSearch(item.toString(), distArray, spinnerCallback, districtSpinner);
        } else if (id == com.galbevel.gotservices.R.id.etBuyerMandalTypeChange) {
            item = buyerMandalSpinner.getItemAtPosition(0);
            if (item == null) {
                return;
            }
            appFolio.launchSearch(item.toString(), mandalList, spinnerCallback, buyerMandalSpinner);
        } else if (id == com.galbevel.gotservices.R.id.ownerTypeET) {
            item = ownerTypeSpinner.getItemAtPosition(0);
            if (item == null) {
                return;
            }
            appFolio.launchSearch(item.toString(), ownerTypeList, spinnerCallback, ownerTypeSpinner);
        } else if (id == com.galbevel.gotservices.R.id.buyerNationalityET) {
            item = buyerNationalitySpinner.getItemAtPosition(0);
            if (item == null) {
                return;
            }
            appFolio.launchSearch(item.toString(), nationalities, spinnerCallback, buyerNationalitySpinner);
        } else if (id == com.galbevel.gotservices.R.id.buyerIdProofET) {
            item = buyerIdProofSpinner.getItemAtPosition(0);
            if (item == null) {
                return;
            }
            // The ID-proof and gender lists are rebuilt on each click, while the other pickers
            // reuse the arrays held in fields. If those arrays are still null or empty when the
            // picker opens, the picker gets no data.
            appFolio.launchSearch(item.toString(), buildIdProofArray(), spinnerCallback, buyerIdProofSpinner);
        } else if (id == com.galbevel.gotservices.R.id.genderTypeET) {
            item = genderSpinner.getItemAtPosition(0);
            if (item == null) {
                return;
            }
            appFolio.launchSearch(item.toString(), buildGenderArray(), spinnerCallback, genderSpinner);
        } else if (id == com.galbevel.gotservices.R.id.updateDistrictET) {
            item = update_district.getItemAtPosition(0);
            if (item == null) {
                return;
            }
            appFolio.launchSearch(item.toString(), distArray, spinnerCallback, update_district);
        } else if (id == com.galbevel.gotservices.R.id.updateMandalET) {
            item = update_mandal.getItemAtPosition(0);
            if (item == null) {
                return;
            }
            appFolio.launchSearch(item.toString(), mandalList, spinnerCallback, update_mandal);
        } else if (id == com.galbevel.gotservices.R.id.insuranceCompanyNameET) {
            item = insuranceCompanySpinner.getItemAtPosition(0);
            if (item == null) {
                return;
            }
            appFolio.launchSearch(item.toString(), insuranceCompanies, spinnerCallback, insuranceCompanySpinner);
        } else if (id == com.galbevel.gotservices.R.id.cd_capture) {
            launchFaceCapture();
        } else if (id == com.galbevel.gotservices.R.id.proceedBtnGlobal) {
            // When the constituency flag is "Y", the voter-ID and constituency step comes before
            // any selfie or liveness capture. The constituency list is read from apiDao under
            // "constuiencyList". If it is empty, it is fetched with request code 10004 and the
            // handler returns, so the click must be repeated once the data arrives.
            if (constituencyFlag.equalsIgnoreCase("Y")) {
                String response = apiDao.getString("constuiencyList", "");
                if (TextUtils.isEmpty(response)) {
                    appFolio.getConstuiencies(this, 10004);
                    return;
                } else {
                    setupSearchSuggestions(Utils.getJsonArray(response));
                }

                captureButton.setVisibility(View.GONE);
                submitButton.setVisibility(View.GONE);
                aadhaarIdDetailsView.setVisibility(View.VISIBLE);
                assemblyLayout.setVisibility(View.GONE);
                // callOnClick triggers the section's own click listener, so it opens in the same
                // way a tap would instead of having its visibility set here.
                assemblyRelativeLayout.callOnClick();
                ((TextView) applicantPanel.findViewById(com.galbevel.gotservices.R.id.titleCapture)).setText(appFolio.getString(com.galbevel.gotservices.R.string.captured_selfie));
            } else {
                // When the "liveness_sdk" value is missing, it defaults to "S", which selects the
                // liveness SDK; any other stored value uploads the profile image instead.
                if (apiDao.getString("liveness_sdk", "S").equalsIgnoreCase("S")) {
                    launchLivenessSdk();
                } else {
                    uploadProfileImage();
                }
            }
        } else if (id == com.galbevel.gotservices.R.id.applicantTxtRL) {
            toggleSection(applicantInner, applicantArrow, false, null, "", false);
        } else if (id == com.galbevel.gotservices.R.id.captureTxtRL) {
            toggleSection(captureInner, captureArrow, false, null, "", false);
        } else if (id == com.galbevel.gotservices.R.id.voterIdTxtRL) {
            toggleSection(applicantLayout, deleteIcon, false, null, "", false);
        } else if (id == com.galbevel.gotservices.R.id.aadhaarIdTxtRL) {
            toggleSection(aadhaarDetailsInner, aadhaarIcon, false, null, "", false);
        } else if (id == com.galbevel.gotservices.R.id.userDetailsTxtRL) {
            toggleSection(aadhaarLayout2, capturedImageView2, false, null, "", false);
        } else if (id == com.galbevel.gotservices.R.id.buyerDetailsTxtRL) {
            toggleSection(applicantSection2, applicantErrorIcon, false, null, "", false);
        } else if (id == com.galbevel.gotservices.R.id.btnSignature) {
            // SDK levels above 32 (Android 13+) use READ_MEDIA_IMAGES; older versions use
            // WRITE_EXTERNAL_STORAGE. If the permission is missing, the request is made and the
            // method returns, so signature capture starts only on a later click once the
            // permission is granted.
            if (Build.VERSION.SDK_INT > 32) {
                if (ContextCompat.checkSelfPermission(appFolio, Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.READ_MEDIA_IMAGES}, 8002);

                    return;
                }


            } else {
                if (ContextCompat.checkSelfPermission(appFolio, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    // Request code 101 here is the same value as faceRequestCode, so any code that
                    // dispatches on the request code must tell the storage permission result apart
                    // from the face-capture result by callback type.
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101);
                    return;
                }
            }
            launchSignatureCapture();
        } else if (id == com.galbevel.gotservices.R.id.buyerSellerDetailsContinueButton) {
            // Any selection other than the seller radio button, including no selection (-1), goes
            // through the buyer path.
            int selectedId = buyerSellerRadioGroup.getCheckedRadioButtonId();

            if (selectedId == com.galbevel.gotservices.R.id.sellerRadioButton) {
                buyerSellerDetailsRow.callOnClick();
                // For a seller, the radio group is locked after the choice and the photo section
                // is shown, so the role cannot be changed later in this flow.
                disableRadioGroup(buyerSellerRadioGroup);
                buyerSellerContinueButton.setVisibility(View.GONE);
                applicantPhotoSection.setVisibility(View.VISIBLE);
            } else {
                handleBuyerSelection();
            }
        } else if (id == com.galbevel.gotservices.R.id.buyerSellerDetailsTxtRL) {
            toggleSection(buyerSellerDetailsInner, buyerSellerArrow, false, null, "", false);
        }
    }

    private void openAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", appFolio.getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
    }

    /**
     * When focus is lost, the typed constituency is matched case-insensitively against the "name"
     * of each entry in assembliesArray. On a match, that entry's "id" is stored as the view's tag.
     * Text that matches nothing is cleared along with the tag, so only listed names remain. If the
     * text is empty or the array is null or empty, nothing is changed.
     */
    private void onConstituencyFocusChanged(View v, boolean hasFocus) {
        if (!hasFocus) {
            String enteredText = autoCompleteView.getText().toString().trim();

            if (!TextUtils.isEmpty(enteredText) && assembliesArray != null && assembliesArray.length() > 0) {
                for (int i = 0; i < assembliesArray.length(); i++) {
                    try {
                        JSONObject jsonObject = assembliesArray.getJSONObject(i);
                        if (jsonObject.optString("name").equalsIgnoreCase(enteredText)) {
                            autoCompleteView.setTag(jsonObject.optString("id"));
                            return;
                        }
                    } catch (JSONException exception) {
                        TraceUtils.logException(exception);
                    }
                }

                // Invalid entry → reset selection
                autoCompleteView.setText("");
                autoCompleteView.setTag("");
            }
        }
    }

    /**
     * The IME Done action on the buyer address acts the same as pressing its continue button. The
     * method returns false in every case, so the default editor handling, such as closing the
     * keyboard, still runs.
     */
    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            if (buyerAddressContinueButton != null)
                buyerAddressContinueButton.callOnClick();

            return false;
        }
        return false;
    }

    /**
     * The settings prompt text depends on the platform version: Photos and Videos on 13+ (SDK
     * above 32), Storage below 10 (SDK below 29), and Files and media for 10 to 12L. The three
     * ranges cover every SDK value, so the final return is never reached.
     */
    private void showPermissionDeniedDialog() {
        AlertDialog.Builder builder;

        int sdk = Build.VERSION.SDK_INT;

        if (sdk > 32) {
            // Android 13+
            builder = new AlertDialog.Builder(appFolio)
                    .setTitle("Permission Required")
                    .setMessage("Please grant Photos and Videos permission to access external storage in the app settings.")
                    .setPositiveButton("Grant Permission", (dialog, which) -> {
                        // The positive action only opens this app's settings page; whether the
                        // permission was granted is checked again on the next request.
                        openAppSettings(); // Open the app settings
                    });

            // Cancel simply closes the dialog and changes no state.
            builder.setNegativeButton("Cancel", (dialog, which) -> {
            });

        } else if (sdk < 29) {
            // Below Android 10
            builder = new AlertDialog.Builder(appFolio)
                    .setTitle("Permission Required")
                    .setMessage("Please grant Storage permission to access external storage in the app settings.")
                    .setPositiveButton("Grant Permission", (dialog, which) -> {
                        openAppSettings(); // Open the app settings
                    });

            builder.setNegativeButton("Cancel", (dialog, which) -> {
            });

        } else if (sdk >= 29) {
            // Android 10 to 12L
            builder = new AlertDialog.Builder(appFolio)
                    .setTitle("Permission Required")
                    .setMessage("Please grant Files and media permission to access external storage in the app settings.")
                    .setPositiveButton("Grant Permission", (dialog, which) -> {
                        openAppSettings(); // Open the app settings
                    });

            builder.setNegativeButton("Cancel", (dialog, which) -> {
            });

        } else {
            return;
        }

        // Show the dialog
        builder.create().show();
    }
}

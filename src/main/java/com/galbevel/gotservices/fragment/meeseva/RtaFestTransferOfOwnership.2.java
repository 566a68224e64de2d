package com.galbevel.gotservices.fragment.meeseva;
import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.core.text.HtmlCompat;
import androidx.core.widget.NestedScrollView;
import co.belrabex.hypersnapsdk.objects.HVError;
import co.belrabex.hypersnapsdk.objects.HVResponse;
import com.galbevel.gotservices.GOTServicesApplication;
import com.galbevel.gotservices.R;
import com.galbevel.gotservices.TAppFolio;
import com.galbevel.gotservices.callbacks.ILocationCallback;
import com.galbevel.gotservices.callbacks.SpinnerCallback;
import com.galbevel.gotservices.callbacks.UpdateSignatureCallback;
import com.galbevel.gotservices.controls.CustomAutoCompleteTextView;
import com.galbevel.gotservices.dto.UploadFile;
import com.galbevel.gotservices.fragment.Parent;
import com.galbevel.gotservices.fragment.signature.GetSignature;
import com.galbevel.gotservices.utils.TraceUtils;
import com.galbevel.gotservices.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RtaFestTransferOfOwnership extends Parent implements SpinnerCallback, DatePickerDialog.OnDateSetListener,
        UpdateSignatureCallback, ILocationCallback {

    private final String className = RtaFestTransferOfOwnership.class.getName();
    private final LinkedHashMap<String, String> feeTypeLabels;
    private final LinkedHashMap<String, String> extraParams;
    private Parent.OnFragmentInteractionListener fragmentListener;
    private TAppFolio appFolio;
    private View rootView;
    private View captureRootLayout;
    private View aadhaarSection;
    private View assemblyLayout;
    private View aadhaarIdDetailsView;
    private RelativeLayout applicantDetailsTab;
    private LinearLayout buyerFormLayout;
    private ImageView deleteIcon;
    private ImageView applicantArrow;
    private ImageView buyerArrow;
    private ImageView buyerSellerArrow;
    private ImageView checkIcon;
    private ImageView captureArrow;
    private ImageView chassisArrow;
    private ImageView arrowIcon;
    private ImageView editIcon;
    private ImageView aadhaarIcon;
    private ImageView vehicleArrow;
    private ImageView pucArrow;
    private ImageView addressErrorIcon;
    private Button applicantContinueButton;
    private RelativeLayout buyerSectionLayout;
    private Button continueButton;
    private RadioGroup buyerSellerRadioGroup;
    private TextView buyerSellerTitleTextView;
    private NestedScrollView scrollView;
    private LinearLayout proofsLayout;
    private TextView captureHintText;
    private Button submitButton;
    private Button captureButton;
    private ImageView capturedImageView;
    private CustomAutoCompleteTextView autoCompleteView;
    private Bitmap capturedBitmap;
    private String dateFormatted;
    private RelativeLayout assemblyRelativeLayout;
    private LinearLayout detailsLayout;
    private Button vehicleContinueButton;
    private RelativeLayout buttonLayout;
    private RelativeLayout manualLayout;
    private EditText ownerNameField;
    private EditText addressLine2;
    private EditText insuranceDocNo;
    private EditText insuranceCompanyEditText;
    private EditText pucDocNo;
    private EditText dateOfSaleMonth;
    private EditText dateOfSaleYear;
    private File signatureFile;
    private Double accuracy;
    private String extraCode;
    private String entityCode;
    private JSONArray buyerList;
    private JSONObject vehicleDetails;
    private DisplayImageOptions imageOptions;
    private ImageLoader imageLoader;
    private Uri imageUri;

    private static void dismissPopup(PopupWindow popupWindow, View v) {
        popupWindow.dismiss();
    }

    private void showCapturedImageDetails(JSONObject jsonObject) {
        dateFormatted = jsonObject.optString("imageid");
        TextView titleCapture = (TextView) captureRootLayout.findViewById(R.id.titleCapture);
        titleCapture.setText(appFolio.getString(R.string.pcicpic));
        captureHintText.setVisibility(View.GONE);
        submitButton.setText(appFolio.getString(R.string.submit));
        submitButton.setVisibility(View.VISIBLE);
        captureButton.setText(appFolio.getString(R.string.edit_image));
        capturedImageView.setImageBitmap(capturedBitmap);

    }

    /**
     * The display name goes into the text, and the id is stored as the view tag for later lookup.
     * The dropdown is closed so it does not reopen over the chosen value.
     */
    private void selectAutoCompleteItem(HashMap hashMap, int position) {
        autoCompleteView.setText(String.format("%s", hashMap.get("name")));
        autoCompleteView.setTag(hashMap.get("id"));
        autoCompleteView.dismissDropDown();
    }

    /**
     * Pressing Done on the licence or chassis field triggers that section's continue button. True
     * is returned for every action, so the default editor handling never runs.
     */
    private boolean onLicenceEditorAction(EditText editText, TextView view, int i, KeyEvent event) {
        if (i == EditorInfo.IME_ACTION_DONE) {
            if (editText.getId() == R.id.licenceNumberET) {
                applicantContinueButton.callOnClick();
            } else if (editText.getId() == R.id.vehicleChassisNoET) {
                vehicleContinueButton.callOnClick();
            }
        }
        return true;
    }

    private void showKeyboard(EditText et) {
        InputMethodManager imm = (InputMethodManager) appFolio.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(et, 0);
        }
    }

    private void onVerificationSuccess(PopupWindow popupWindow, String imageUrl, View view) {
        popupWindow.dismiss();
        rootView.setVisibility(View.VISIBLE);
        appFolio.showToolbar(true);
        // The details are revealed only when both the "dgmatchstatus" and "photomatchstatus"
        // fields read MATCHED, case ignored. Otherwise one fragment is popped from the back stack.
        if (vehicleDetails.optString("dgmatchstatus").equalsIgnoreCase("MATCHED") &&
                vehicleDetails.optString("photomatchstatus").equalsIgnoreCase("MATCHED")) {
            aadhaarSection.setVisibility(View.VISIBLE);
            ImageView imageView = (ImageView) aadhaarSection.findViewById(R.id.userSubmittedImg);
            imageLoader.displayImage(imageUrl, imageView, imageOptions);

            setBuyerListVisibility(View.GONE);
            populateExistingDetails(vehicleDetails);

            // Whichever capture or continue step is still visible is hidden, and its header is
            // clicked to collapse it. Only the first visible one is handled, checked in this
            // order.
            if (captureButton.getVisibility() == View.VISIBLE) {
                captureButton.setVisibility(View.GONE);
                submitButton.setVisibility(View.GONE);
                assemblyRelativeLayout.callOnClick();
            } else {
                if (assemblyLayout.findViewById(
                        R.id.btnVoterIdDetailsContinue).getVisibility() == View.VISIBLE) {
                    assemblyLayout.findViewById(R.id.btnVoterIdDetailsContinue).setVisibility(View.GONE);
                    assemblyLayout.findViewById(R.id.voterIdTxtRL).callOnClick();
                } else if (aadhaarIdDetailsView.findViewById(R.id.btnAadhaarIdDetailsContinue).getVisibility() == View.VISIBLE) {
                    aadhaarIdDetailsView.findViewById(R.id.btnAadhaarIdDetailsContinue).setVisibility(View.GONE);
                    aadhaarIdDetailsView.findViewById(R.id.aadhaarIdTxtRL).callOnClick();
                }
            }
        } else {
            appFolio.clearOneFragmentBackStack();
        }
    }

    /**
     * The API result is read before the error is checked, so hvResponse must be non-null even when
     * hvError is set. Nothing is shown unless there is no error, statusCode is "200" and the
     * "result" field parses.
     */
    private void handleLiveCheckResponse(HVError hvError, HVResponse hvResponse) {
        JSONObject jsonObject1 = hvResponse.getApiResult();
        if (hvError == null) {
            if (Utils.getString(jsonObject1, "statusCode").equalsIgnoreCase("200")) {
                if (jsonObject1.has("result")) {
                    JSONObject resultObj = Utils.getJsonObj(Utils.getString(jsonObject1, "result"));
                    if (resultObj == null) {
                        return;
                    }
                    // A "live" value of "no" reports a liveness failure through the response's own
                    // "resDesc" field. Any other value, including a missing one, counts as a pass.
                    if (resultObj.optString("live").equalsIgnoreCase("no")) {
                        try {
                            jsonObject1.put("resDesc", appFolio.getString(R.string.live_fails));
                        } catch (JSONException e) {
                            TraceUtils.logThrowable(e);
                        }
                        appFolio.showResDescMsg(jsonObject1, "resDesc");
                    } else {
                        try {
                            RtaFestTransferOfOwnership fragment = RtaFestTransferOfOwnership.this;
                            // The captured image is shown after a 100 ms delay on a Handler bound
                            // to the current thread's looper. Creating it therefore requires a
                            // looper on that thread.
                            new Handler().postDelayed(() -> {
                                fragment.showResponseImage(hvResponse);
                            }, 100);
                        } catch (Exception e) {
                            TraceUtils.logThrowable(e);
                        }
                    }
                }
            }
        }
    }

    private void showResponseImage(HVResponse hvResponse) {
        try {
            captureHintText.setVisibility(View.GONE);
            submitButton.setText(appFolio.getString(R.string.submit));
            submitButton.setVisibility(View.VISIBLE);
            captureButton.setText(appFolio.getString(R.string.edit_image));
            TextView titleCapture = captureRootLayout.findViewById(R.id.titleCapture);
            titleCapture.setText(appFolio.getString(R.string.pcicpic));
            imageUri = Uri.parse("file:///" + hvResponse.getImageURI());
            imageLoader.displayImage(imageUri.toString(), capturedImageView, imageOptions);
        } catch (Exception e) {
            TraceUtils.logThrowable(e);
        }
    }

    /**
     * The signature screen reports back through this fragment's UpdateSignatureCallback.
     */
    private void launchSignatureCapture() {
        GetSignature getSignature = new GetSignature();
        Bundle args = new Bundle();
        args.putInt("serviceID", 1);
        args.putString("serviceTitle", "Signature");
        args.putString("subServiceTitle", "");
        getSignature.setCallback(RtaFestTransferOfOwnership.this);
        getSignature.setArguments(args);
        appFolio.replaceFragment(getSignature, "getSignature");
    }

    private void setSplitFieldsEnabled(Boolean value, final EditText day, final EditText month, final EditText year, ImageView imageView, String date) {
        day.setEnabled(value);
        month.setEnabled(value);
        year.setEnabled(value);
        imageView.setEnabled(value);

        // The date is expected as day/month/year separated by '/'. Fewer than three parts throws
        // ArrayIndexOutOfBounds. Without a '/', the fields keep their current text and only the
        // enabled state changes.
        if (!TextUtils.isEmpty(date) && date.contains("/")) {
            String[] dateParts = date.split("/");
            day.setText(dateParts[0]);
            month.setText(dateParts[1]);
            year.setText(dateParts[2]);
        }
    }

    /**
     * The "insurancecomapny" key is tried before "insurancecompany". A usable value locks the
     * field and removes the dropdown arrow. An empty value or "NA" (case ignored) clears the field
     * and unlocks it for manual choice.
     */
    private void populateInsuranceCompany() {
        try {
            if (vehicleDetails.has("insurancecomapny") && !TextUtils.isEmpty(vehicleDetails.getString("insurancecomapny"))
                    && !vehicleDetails.getString("insurancecomapny").equalsIgnoreCase("NA")) {
                insuranceCompanyEditText.setText(vehicleDetails.getString("insurancecomapny"));
                insuranceCompanyEditText.setEnabled(false);
                insuranceCompanyEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            } else if (vehicleDetails.has("insurancecompany") && !TextUtils.isEmpty(vehicleDetails.getString("insurancecompany"))
                    && !vehicleDetails.getString("insurancecompany").equalsIgnoreCase("NA")) {
                insuranceCompanyEditText.setText(vehicleDetails.getString("insurancecompany"));
                insuranceCompanyEditText.setEnabled(false);
                insuranceCompanyEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            } else {
                insuranceCompanyEditText.setText("");
                insuranceCompanyEditText.setEnabled(true);
                insuranceCompanyEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_down, 0);
            }
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * The "insurancepolocynumber" key is tried before "insurancepolicynum". A non-empty value
     * other than "NA" locks the field, and anything else leaves it blank and editable.
     */
    private void populateInsurancePolicyNumber() {
        try {
            if (vehicleDetails.has("insurancepolocynumber") && !TextUtils.isEmpty(vehicleDetails.getString("insurancepolocynumber"))
                    && !vehicleDetails.getString("insurancepolocynumber").equalsIgnoreCase("NA")) {
                insuranceDocNo.setText(vehicleDetails.getString("insurancepolocynumber"));
                insuranceDocNo.setEnabled(false);
            } else if (vehicleDetails.has("insurancepolicynum") && !TextUtils.isEmpty(vehicleDetails.getString("insurancepolicynum"))
                    && !vehicleDetails.getString("insurancepolicynum").equalsIgnoreCase("NA")) {
                insuranceDocNo.setText(vehicleDetails.getString("insurancepolicynum"));
                insuranceDocNo.setEnabled(false);
            } else {
                insuranceDocNo.setText("");
                insuranceDocNo.setEnabled(true);

            }
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
    }

    private void populateFeeDetails() {
        try {
            setOwnerListVisibility(View.VISIBLE);
            if (buyerList != null) {
                for (int i = 0; i < buyerList.length(); i++) {
                    JSONObject feeDetails = buyerList.getJSONObject(i);
                    // Both maps are keyed by the raw fee type, so a repeated fee type keeps its
                    // first position in the LinkedHashMap but takes the later label and amount.
                    // Entries from earlier calls stay in the maps and are shown again.
                    feeTypeLabels.put(feeDetails.optString("feetype"),
                            normalizeFeeType(feeDetails.optString("feetype").replace("_", "")));
                    extraParams.put(feeDetails.optString("feetype"), feeDetails.optString("amount"));
                }
            }
            LayoutInflater layoutInflator = LayoutInflater.from(appFolio);
            Set<Map.Entry<String, String>> rows = feeTypeLabels.entrySet();
            String totalFeeLabel = "";
            for (Map.Entry<String, String> ownerFee : rows) {
                String ownerFeeKey = ownerFee.getKey();
                // Rows keyed "rta_total_fee" (any case) are skipped entirely and never shown.
                if (!ownerFeeKey.equalsIgnoreCase("rta_total_fee")) {
                    // The total fee row is added last, highlighted
                    if (ownerFeeKey.replace("_", "").equalsIgnoreCase("totalfee")) {
                        totalFeeLabel = feeTypeLabels.get(ownerFeeKey);
                        String strValue = extraParams.get(ownerFeeKey);
                        // A total fee row with no amount throws here, and the catch below then
                        // drops the highlighted total row.
                        Objects.requireNonNull(strValue);
                        accuracy = Double.parseDouble(strValue);
                    } else {
                        View view = layoutInflator.inflate(R.layout.item_key_value, null, false);
                        TextView key = view.findViewById(R.id.label);

                        TextView value = view.findViewById(R.id.labelvalue);
                        String testData = extraParams.get(ownerFeeKey);
                        // Only positive amounts get a row. Empty values and the literal text
                        // "null" are skipped, and a non-numeric amount throws and ends the whole
                        // method through the catch.
                        if (testData != null && !TextUtils.isEmpty(testData) && !testData.equals("null") && Float.parseFloat(testData) > 0) {
                            key.setText(feeTypeLabels.get(ownerFeeKey));
                            value.setText(String.format(Locale.US, "%s %s", appFolio.getString(R.string.rupee_symbol),
                                    testData));
                            detailsLayout.addView(view);
                        }
                    }
                }
            }
            // This row is always appended, even when no total fee entry was found. In that case
            // the label is empty and the amount shows whatever accuracy held before, possibly
            // null.
            View view = layoutInflator.inflate(R.layout.item_key_value, null, false);
            TextView textView0 = view.findViewById(R.id.label);
            TextView textView1 = view.findViewById(R.id.labelvalue);
            // getColor returns an ARGB int, so the font color attribute gets a decimal number
            // rather than a hex string.
            textView0.setText(HtmlCompat.fromHtml("<font color=" + (ContextCompat.getColor(appFolio, R.color.colorPrimary)) +
                    "><b>" + totalFeeLabel, 0));
            textView1.setText(HtmlCompat.fromHtml("<font color=" + (ContextCompat.getColor(appFolio, R.color.colorPrimary)) +
                    "><b>" + String.format(Locale.US, "%s %s", appFolio.getString(R.string.rupee_symbol), accuracy), 0));
            detailsLayout.addView(view);

        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * Clears the shared upload registry and queues only the profile image under
     * "profileImageFestRTA". imageUri must already be set by showResponseImage, otherwise this
     * throws.
     */
    private void uploadProfileImage() {
        showProgress(appFolio.getString(R.string.uploading_image), appFolio);
        GOTServicesApplication.uploadKeyLabels.clear();
        String keyLabelIS = "profileImageFestRTA";
        UploadFile upf = new UploadFile(keyLabelIS, keyLabelIS, 0);
        upf.setLocalMediaPath(imageUri.getPath());
        upf.setImage(true);
        upf.setSERVICE("RTAFEST");
        upf.setMimeType(".jpg");
        upf.setCallback(RtaFestTransferOfOwnership.this);
        GOTServicesApplication.uploadKeyLabels.put(keyLabelIS, upf);

        Utils.startBFTSIfRequired(appFolio);
    }

    /**
     * The presence check is on "pucdocno", but the emptiness and "NA" checks read
     * "registartionnumber". A missing "registartionnumber" throws and is only logged, leaving the
     * field unchanged.
     */
    private void populatePucDocNo() {
        try {
            if (vehicleDetails.has("pucdocno") && !TextUtils.isEmpty(vehicleDetails.getString("registartionnumber")) &&
                    !vehicleDetails.getString("registartionnumber").equalsIgnoreCase("NA")) {
                pucDocNo.setText(vehicleDetails.getString("pucdocno"));
            } else {
                pucDocNo.setText("");
            }
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * Unlike the profile upload, this does not clear the registry, so the signature is queued
     * alongside any uploads already registered. signatureFile must be set first.
     */
    private void uploadSignature() {
        String keyLabelIS = "usersignature";
        UploadFile upf = new UploadFile(keyLabelIS, keyLabelIS, 0);
        upf.setLocalMediaPath(signatureFile.getPath());
        upf.setImage(true);
        upf.setSERVICE("RTAFEST");
        upf.setMimeType(".png");
        upf.setCallback(RtaFestTransferOfOwnership.this);
        GOTServicesApplication.uploadKeyLabels.put(keyLabelIS, upf);

        Utils.startBFTSIfRequired(appFolio);
    }

    private void populateExistingDetails(JSONObject resultObj) {
        try {
            setBuyerListVisibility(View.VISIBLE);
            String keyName;
            LinkedHashMap<String, String> rows = new LinkedHashMap<>();
            // The shared upload registry is cleared first, so only the proofs requested for this
            // record are offered in the upload layout below. This also drops any profile or
            // signature uploads queued earlier.
            GOTServicesApplication.uploadKeyLabels.clear();
            if (buyerSellerRadioGroup.getCheckedRadioButtonId() == R.id.sellerRadioButton) {
                buyerSellerTitleTextView.setText(appFolio.getString(R.string.existing_rc_details));
                // Only "INV" and "DIPL" (case ignored) get the personal-detail rows. Every other
                // entity code gets the owner and representative rows. A null entityCode throws
                // here, and the catch aborts the rest of the display.
                if (entityCode.equalsIgnoreCase("INV") || entityCode.equalsIgnoreCase("DIPL")) {
                    rows.put("name", appFolio.getString(R.string.name));
                    rows.put("pgname", appFolio.getString(R.string.fathers_name));
                    rows.put("dob", appFolio.getString(R.string.dob));
                    rows.put("chasisno", appFolio.getString(R.string.chassis_number));
                    rows.put("regno", appFolio.getString(R.string.reg_no));
                } else {
                    rows.put("regno", appFolio.getString(R.string.reg_no));
                    rows.put("makername", appFolio.getString(R.string.vehicle_owner_name));
                    rows.put("name", appFolio.getString(R.string.representative_name));
                    rows.put("chasisno", appFolio.getString(R.string.chassis_number));
                }
                // The three address parts are joined with commas into one "address" value. Missing
                // parts become empty strings, so an all-empty record shows ",,".
                resultObj.put("address", resultObj.optString("address1") + "," + resultObj.optString("address2") + "," + resultObj.optString("address3"));
                rows.put("address", appFolio.getString(R.string.existing_address_details));
            } else {
                buyerSellerTitleTextView.setText(appFolio.getString(R.string.existing_seller_details));
                rows.put("name", appFolio.getString(R.string.name));
                rows.put("pgname", appFolio.getString(R.string.fathers_name));
                rows.put("regno", appFolio.getString(R.string.reg_no));
                // Each flag equal to "Y" registers a front upload entry. Address and id proof also
                // register a second entry created with true as the first argument, keyed
                // "adrprfopt" or "idprfopt". Insurance and PUC attachments are requested only when
                // their availability flag is "N".
                if (resultObj.optString("addressproof").equalsIgnoreCase("Y")) {
                    keyName = "addressproofattach";
                    UploadFile upf = new UploadFile(false, keyName, appFolio.getString(R.string.address_proof_front), false, R.string.address_proof_front);
                    upf.setSERVICE("RTAFEST");
                    GOTServicesApplication.uploadKeyLabels.put(keyName, upf);
                    keyName = "adrprfopt";
                    UploadFile upf1 = new UploadFile(true, keyName, appFolio.getString(R.string.address_proof_back), false, R.string.address_proof_back);
                    upf1.setSERVICE("RTAFEST");
                    GOTServicesApplication.uploadKeyLabels.put(keyName, upf1);
                }
                if (resultObj.optString("idproof").equalsIgnoreCase("Y")) {
                    keyName = "idproof";
                    UploadFile upf = new UploadFile(false, keyName, appFolio.getString(R.string.id_proof_front), false, R.string.id_proof_front);
                    upf.setSERVICE("RTAFEST");
                    GOTServicesApplication.uploadKeyLabels.put(keyName, upf);
                    keyName = "idprfopt";
                    UploadFile upf1 = new UploadFile(true, keyName, appFolio.getString(R.string.id_proof_back), false, R.string.id_proof_back);
                    upf1.setSERVICE("RTAFEST");
                    GOTServicesApplication.uploadKeyLabels.put(keyName, upf1);
                }
                if (resultObj.optString("rcfront").equalsIgnoreCase("Y")) {
                    keyName = "rcfront";
                    UploadFile upf = new UploadFile(false, keyName, appFolio.getString(R.string.rc_front), false, R.string.rc_front);
                    upf.setSERVICE("RTAFEST");
                    GOTServicesApplication.uploadKeyLabels.put(keyName, upf);
                }
                if (resultObj.optString("rcback").equalsIgnoreCase("Y")) {
                    keyName = "rcback";
                    UploadFile upf = new UploadFile(false, keyName, appFolio.getString(R.string.rc_back), false, R.string.rc_back);
                    upf.setSERVICE("RTAFEST");
                    GOTServicesApplication.uploadKeyLabels.put(keyName, upf);
                }
                if (resultObj.optString("insuranceavail").equalsIgnoreCase("N")) {
                    keyName = "insurancecertificateattach";
                    UploadFile upf = new UploadFile(false, keyName, appFolio.getString(R.string.insurance_proof), false, R.string.insurance_proof);
                    upf.setSERVICE("RTAFEST");
                    GOTServicesApplication.uploadKeyLabels.put(keyName, upf);
                }
                if (resultObj.optString("pucavail").equalsIgnoreCase("N")) {
                    keyName = "pollutioncertificateattach";
                    UploadFile upf = new UploadFile(false, keyName, appFolio.getString(R.string.pucc_doc), false, R.string.pucc_doc);
                    upf.setSERVICE("RTAFEST");
                    GOTServicesApplication.uploadKeyLabels.put(keyName, upf);
                }
                // populateUploadLayout must run after all proofs are registered, because it builds
                // its rows from the registry filled above.
                populateUploadLayout(proofsLayout);
            }
            LayoutInflater layoutInflator = LayoutInflater.from(appFolio);
            for (Map.Entry<String, String> ownerFee : rows.entrySet()) {
                keyName = ownerFee.getKey();
                View layout = layoutInflator.inflate(R.layout.item_key_value, null, false);
                TextView key = layout.findViewById(R.id.label);
                TextView value = layout.findViewById(R.id.labelvalue);
                if (appFolio.getString(R.string.existing_permit_details).
                        equalsIgnoreCase(rows.get(keyName))) {
                    key.setText(HtmlCompat.fromHtml("<font color=" +
                            (ContextCompat.getColor(appFolio, R.color.bill_payment_title_color)) +
                            ">" + rows.get(keyName), 0));
                } else {
                    key.setText(rows.get(keyName));
                }
                String value1 = Utils.getString(resultObj, keyName);
                // For a date of birth, only the part before the first space is kept, so
                // "01/02/1990 00:00:00" shows as "01/02/1990".
                if (keyName.equals("dob")) {
                    value1 = value1.split(" ")[0];
                } else if (keyName.equals("existingvechileclass") && value1.contains("#")) {
                    value1 = value1.split("#")[1];
                } else if (keyName.equals("vehiclecategory")) {
                    value1 = Utils.getString(vehicleDetails.getJSONObject("vehicledetail"), "vehiclecategory");
                } else if (keyName.equals("vehicledesc")) {
                    value1 = Utils.getString(vehicleDetails.getJSONObject("vehicledetail"), "vehicledesc");
                }
                value.setText(value1);
                buyerFormLayout.addView(layout);
            }
            continueButton.requestFocus();
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

}

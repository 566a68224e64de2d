package com.galbevel.gotservices.fragment.meeseva;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.textfield.TextInputLayout;
import com.galbevel.gotservices.R;
import com.galbevel.gotservices.TAppFolio;
import com.galbevel.gotservices.callbacks.ILocationCallback;
import com.galbevel.gotservices.callbacks.SpinnerCallback;
import com.galbevel.gotservices.callbacks.UpdateSignatureCallback;
import com.galbevel.gotservices.common.AppAnalytic;
import com.galbevel.gotservices.dialogfragments.ConfirmDetailsDialog;
import com.galbevel.gotservices.dto.UploadFile;
import com.galbevel.gotservices.fragment.Parent;
import com.galbevel.gotservices.utils.TraceUtils;
import com.galbevel.gotservices.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import java.util.Date;
import java.util.Objects;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Form fragment for an ownership transfer application. It fills fields from spinner picks and date
 * picks, and submits once the required upload has completed.
 */
public class RtaFestTransferOfOwnership extends Parent implements SpinnerCallback, DatePickerDialog.OnDateSetListener, UpdateSignatureCallback, ILocationCallback {

    private final String className = RtaFestTransferOfOwnership.class.getName();
    private ConfirmDetailsDialog confirmDetailsDialog;
    private EditText dateOfSaleDay;
    private EditText dateOfSaleMonth;
    private EditText dateOfSaleYear;
    private TextView companyNameLabel;
    private EditText buyerIdProofField;
    private TextView buyerDobText;
    private EditText insuranceCompanyEditText;
    private String entityCode;
    private TAppFolio appFolio;
    private ImageLoader imageLoader;
    private Button livenessButton;
    private EditText buyerIdNumberField;
    private EditText buyerDistrictField;
    private EditText buyerMandalField;
    private TextInputLayout buyerIdNumberLayout;
    private EditText extraDetailsField;
    private EditText buyerNationalityField;
    private EditText ownerEmailField;
    private EditText ageEditText;
    private EditText applicantMonthField;
    private EditText applicantYearField;
    private RelativeLayout buyerDobLayout;
    private RelativeLayout contentLayout;
    private ImageView deleteIcon;
    private ImageView capturedImageView2;
    private String serviceName;
    private String fragmentId;
    private OnFragmentInteractionListener fragmentListener;
    private TextInputLayout buyerAddressInputLayout;
    private TextInputLayout buyerNameInputLayout;
    private TextInputLayout buyerFatherNameLayout;
    private LinearLayout contactLayout;
    private EditText addressLine1;
    private EditText addressLine2;
    private EditText cityEditText;
    private EditText ownerTypeField;
    private EditText buyerAddressEditText;
    private EditText altDobDay;
    private EditText altDobMonth;
    private EditText altDobYear;
    private EditText insuranceFromDay;
    private EditText insuranceToDay;
    private EditText insuranceToMonth;
    private EditText insuranceFromYear;
    private EditText insuranceToYear;
    private EditText pucValidityToMonth;
    private EditText pucValidityToYear;
    private EditText pucValidityToDay;
    private EditText pucValidityFromMonth;
    private EditText pucValidityFromYear;
    private EditText pucValidityFromDay;
    private Spinner buyerMandalSpinner;
    private Spinner updateMandalSpinner;
    private String currentDateField;
    private View applicantPanel;
    private View faceResultView;
    private String selfieImagePath;
    private String dateFormatted;
    private JSONArray distArray;
    private JSONArray mandalList;
    private JSONArray ownerTypeList;
    private JSONArray nationalities;
    private final JSONArray insuranceCompanies;
    /**
     * Handles upload progress. It acts only when a file has completed and the request was not
     * cancelled. A file labelled "usersignature" stores its id in selfieImagePath. Any other
     * completed upload stores its id in dateFormatted and submits immediately, but only while
     * faceResultView is GONE.
     */
    @Override
    public void onStateChanged(UploadFile file){
        super.onStateChanged(file);
        TraceUtils.logE("uploaded File Digital Service",file.toString());
        // The progress dialog is dismissed only on completion. A cancelled or still-running upload
        // leaves it as it is.
        if(file.isCompleted()&&!requestCancelled){
            dismissProgress();
            // The label is compared case-sensitively. A null label would throw here.
            if(file.getFileUploadLabel().equals("usersignature")){
                selfieImagePath=file.getFileId();
            }else{
                dateFormatted=file.getFileId();
                if(faceResultView.getVisibility()==View.GONE){
                    submitApplication();
                }
            }
        }
    }
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ageEditText.setFocusableInTouchMode(true);
        applicantMonthField.setFocusableInTouchMode(true);
        applicantYearField.setFocusableInTouchMode(true);
        altDobDay.setFocusableInTouchMode(true);
        altDobMonth.setFocusableInTouchMode(true);
        altDobYear.setFocusableInTouchMode(true);
        fragmentListener.onFragmentInteraction(fragmentId, serviceName, false);
        AppAnalytic.getInstance(appFolio).analyticScreen(appFolio, serviceName);
    }



    /**
     * Validates a picked date against a reference date. It uses the whole days between them to
     * decide between rejecting and filling the fields for currentDateField.
     */
    public void printDifference(Date startDate, Date endDate, String format) {
        // The difference is in milliseconds, so endDate must not precede startDate for the date to
        // be accepted.
        long diff = endDate.getTime() - startDate.getTime();
        // Integer division truncates toward zero. For example, a 36-hour gap gives 129600000 /
        // 86400000 = 1 day, and a 23-hour gap gives 0 days, which is rejected.
        long diffDays = diff / (24 * 60 * 60 * 1000);
        // Zero or negative days means the date is rejected. Each field shows its own toast. Only
        // the insurance and PUC fields also clear their boxes.
        if(diffDays<=0){
            switch (currentDateField){
                case "addressChangedDate":
                    appFolio.showToast(appFolio, appFolio.getString(R.string.p_e_valid_address_changed_date));
                    break;
                case "insuranceValidityFrom":
                    insuranceFromDay.setText("");
                    // For "insuranceValidityFrom" the month box cleared is cityEditText.
                    // insuranceFromDay and insuranceFromYear sit alongside it.
                    cityEditText.setText("");
                    insuranceFromYear.setText("");
                    appFolio.showToast(appFolio, appFolio.getString(R.string.insurance_date_error));
                    break;
                case "insuranceValidityTo":
                    insuranceToDay.setText("");
                    insuranceToMonth.setText("");
                    insuranceToYear.setText("");
                    appFolio.showToast(appFolio, appFolio.getString(R.string.permit_date_error));
                    break;
                case "pucValidityFrom":
                    pucValidityFromDay.setText("");
                    pucValidityFromMonth.setText("");
                    pucValidityFromYear.setText("");
                    appFolio.showToast(appFolio, appFolio.getString(R.string.puc_date_error));
                    break;
                case "pucValidityTo":
                    pucValidityToDay.setText("");
                    pucValidityToMonth.setText("");
                    pucValidityToYear.setText("");
                    appFolio.showToast(appFolio, appFolio.getString(R.string.puc_date_error));
                    break;
                case "dob":
                    appFolio.showToast(appFolio, appFolio.getString(R.string.yasbmttw));
                    break;
                case "dateOfSale":
                    appFolio.showToast(appFolio, appFolio.getString(R.string.p_e_valid_id_proof_no_replacable,appFolio.getString(R.string.date_of_sale)));
                    break;
            }
        }else{
            // On a valid difference, only "dob" and "dateOfSale" copy the date into their boxes.
            // The validity and address-change fields are left unchanged here.
            switch (currentDateField){
                case "insuranceValidityFrom":
                case "insuranceValidityTo":
                case "pucValidityFrom":
                case "pucValidityTo":
                case "addressChangedDate":
                    break;
                case "dob":
                    // Which set of date-of-birth boxes receives the value depends on whether
                    // buyerDobLayout is visible.
                    if(buyerDobLayout.getVisibility()==View.VISIBLE) {
                        // The format string must hold at least three "/"-separated parts in
                        // day/month/year order. Fewer parts throw ArrayIndexOutOfBoundsException.
                        altDobDay.setText(format.split("/")[0]);
                        altDobMonth.setText(format.split("/")[1]);
                        altDobYear.setText(format.split("/")[2]);
                    }else{
                        ageEditText.setText(format.split("/")[0]);
                        applicantMonthField.setText(format.split("/")[1]);
                        applicantYearField.setText(format.split("/")[2]);
                    }
                    break;
                case "dateOfSale":
                    dateOfSaleDay.setText(format.split("/")[0]);
                    dateOfSaleMonth.setText(format.split("/")[1]);
                    dateOfSaleYear.setText(format.split("/")[2]);
                    break;
            }

        }
    }
    /**
     * Spinner selection callback. Every list lookup uses position - 1, so position 0 is treated as
     * a prompt entry. Selecting it throws inside the try, which is logged and then ignored.
     */
    @Override
    public void selectedPosition(Integer position, final Spinner key) {
        // The selection is applied before the switch, so the spinner shows the pick even if a
        // later lookup fails.
        key.setSelection(position);
        try {
            switch (key.getId()) {
                case R.id.ownerTypeSpinner:
                    // Objects.requireNonNull turns a list that has not been loaded into an
                    // exception, which the catch below logs.
                    ownerTypeField.setText(Utils.getString((JSONObject) Objects.requireNonNull(ownerTypeList).get(position - 1), "name"));
                    entityCode = Utils.getString((JSONObject) Objects.requireNonNull(ownerTypeList).get(position - 1), "code");
                    // "DIPL" and "INV" owner types keep the personal-name labels. Every other code
                    // switches the form to company name and representative details.
                    if (entityCode.equalsIgnoreCase("DIPL") || entityCode.equalsIgnoreCase("INV")) {
                        companyNameLabel.setVisibility(View.GONE);
                        buyerAddressInputLayout.setHint(appFolio.getString(R.string.name));
                        buyerNameInputLayout.setVisibility(View.VISIBLE);
                        buyerFatherNameLayout.setHint(appFolio.getString(R.string.fathers_name));
                        buyerDobText.setText(appFolio.getString(R.string.dob));
                    } else {
                        companyNameLabel.setVisibility(View.VISIBLE);
                        buyerAddressInputLayout.setHint(appFolio.getString(R.string.company_name));
                        buyerNameInputLayout.setVisibility(View.GONE);
                        buyerFatherNameLayout.setHint(appFolio.getString(R.string.representative_name));
                        buyerDobText.setText(appFolio.getString(R.string.representative_dob));
                    }
                    break;
                case R.id.insuranceCompanyNameSpinner:
                    insuranceCompanyEditText.setText(Utils.getString((JSONObject) insuranceCompanies.get(position - 1), "name"));
                    break;
                case R.id.buyerIdProofSpinner:
                    buyerIdProofField.setText(Utils.getString((JSONObject) Objects.requireNonNull(buildIdProofArray()).get(position - 1), "name"));
                    // Changing the ID proof type clears any previously entered number and its
                    // error.
                    buyerIdNumberField.setText("");
                    buyerIdNumberLayout.setError(null);
                    // The number field is disabled when the selected proof's id is "NA" in any
                    // letter case.
                    buyerIdNumberLayout.setEnabled(!Utils.getString((JSONObject) Objects.requireNonNull(buildIdProofArray()).get(position - 1), "id").equalsIgnoreCase("NA"));
                    break;
                case R.id.buyerAddressDistrictSpinner:
                    // Choosing a district resets the dependent mandal field and spinner back to
                    // the prompt.
                    buyerDistrictField.setText(Utils.getString((JSONObject) distArray.get(position - 1), "name"));
                    buyerMandalField.setText("");
                    buyerMandalSpinner.setSelection(0);
                    break;
                case R.id.buyerNationalitySpinner:
                    buyerNationalityField.setText(Utils.getString((JSONObject) Objects.requireNonNull(nationalities).get(position - 1), "name"));
                    break;
                case R.id.buyerAddressMandalSpinner:
                    buyerMandalField.setText(Utils.getString((JSONObject) mandalList.get(position - 1), "name"));
                    break;
                case R.id.updateMandalSpinner:
                    ownerEmailField.setText(Utils.getString((JSONObject) mandalList.get(position - 1), "name"));
                    break;
                case R.id.updateDistrictSpinner:
                    buyerAddressEditText.setText(Utils.getString((JSONObject) distArray.get(position - 1), "name"));
                    ownerEmailField.setText("");
                    updateMandalSpinner.setSelection(0);
                    // The update mandal spinner is refilled with only the prompt entries after a
                    // district change.
                    Utils.setSpinnerValues(appFolio,updateMandalSpinner,getResources().getStringArray(R.array.array_select_mandal));

                    break;
                case R.id.genderTypeSpinner:
                    extraDetailsField.setText(Utils.getString((JSONObject) Objects.requireNonNull(buildGenderArray()).get(position - 1), "name"));
                    break;
                default:
                    break;
            }
        }catch(Exception ex){
            TraceUtils.logException(ex);
        }
    }
    public void setOnEditorActionListner(final EditText editText){
        editText.setOnEditorActionListener((v, actionId, event) -> onLicenceEditorAction(editText, v, actionId, event));
    }
    /**
     * A new dialog is created on every call and replaces the previous reference. It is shown under
     * the tag "confirmDialog".
     */
    public void showConfirmationDialog(){
        confirmDetailsDialog = new ConfirmDetailsDialog();
        confirmDetailsDialog.setParent(this);
        confirmDetailsDialog.show(appFolio.getSupportFragmentManager(), "confirmDialog");
    }
}

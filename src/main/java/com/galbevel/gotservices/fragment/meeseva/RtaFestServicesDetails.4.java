package com.galbevel.gotservices.fragment.meeseva;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.galbevel.gotservices.R;
import com.galbevel.gotservices.TAppFolio;
import com.galbevel.gotservices.adapter.PlaceSearchAdapter;
import com.galbevel.gotservices.callbacks.ILocationCallback;
import com.galbevel.gotservices.callbacks.IOkCancelCallback;
import com.galbevel.gotservices.callbacks.IVerifyContinueCallback;
import com.galbevel.gotservices.callbacks.SpinnerCallback;
import com.galbevel.gotservices.callbacks.UpdateCallBack;
import com.galbevel.gotservices.callbacks.UpdateSignatureCallback;
import com.galbevel.gotservices.controls.CustomAutoCompleteTextView;
import com.galbevel.gotservices.dialogfragments.ConfirmDetailsDialog;
import com.galbevel.gotservices.fragment.Parent;
import com.galbevel.gotservices.utils.TraceUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment for the RTA service flows. serviceCode selects the group of flows, and serviceName2
 * selects the flow within that group. It collects form input in fieldValues and receives spinner,
 * date, signature, location and confirmation callbacks.
 */
public class RtaFestServicesDetails extends Parent implements SpinnerCallback, DatePickerDialog.OnDateSetListener,UpdateCallBack, UpdateSignatureCallback,  IOkCancelCallback, ILocationCallback, IVerifyContinueCallback {
    private final String logTag = RtaFestServicesDetails.class.getName();
    /**
     * A LinkedHashMap keeps the fields in insertion order when they are iterated.
     */
    private final LinkedHashMap<String, String> fieldValues = new LinkedHashMap<>();
    private TAppFolio tAppFolio;
    private ImageView imgCapture;
    private Uri fileUri;
    private String serviceName2;
    private LinearLayout aadhaarLayout;
    private EditText applicationNoEdit;
    private int serviceCode;
    private ConfirmDetailsDialog confirmDetails;
    private EditText name, fatherName, dobEdit, genderEdit, addressEdit, remarksEdit;
    private Button next, ok, next2;
    private TextInputLayout dobToLayout, rcNumberLayout, remarksLayout, mobileLayout;
    private TextInputLayout proofText;
    private ImageLoader imageLoader;
    private View aadhaarLayout1, uploadLayout, consentDeposition;
    private LinearLayout controls;
    private Button finalSubmit_but;
    private View locationLayout, vehicleLayout;
    private View additionalCategoryRadioLayout;
    private JSONObject details2;
    private JSONArray assemblylist;
    private CustomAutoCompleteTextView assembly;
    private JSONArray availableClasses;
    private RadioGroup additionalCategoryRadio;
    private Parent.OnFragmentInteractionListener mListener;
    private JSONArray districtList;
    private RelativeLayout feeRL;
    private View duplicateDDS;
    private Spinner durationType, choosePermit;

    private EditText detailsTextField, dobMonthEdit, dobYearEdit;
    private EditText emailEditText, addressEditText, pincodeEditText;
    private EditText addressChangeDayEdit, addressChangeMonthEdit, addressChangeYearEdit;
    private EditText pucFromDay, pucFromMonth, pucFromYear;
    private EditText mobileInput, pucToMonth, pucToYear;
    private EditText insuranceFromDay, insuranceFromMonth, insuranceFromYear;
    private EditText insuranceToDay, insuranceToMonth, insuranceToYear;
    private EditText permitFrom, permitValidityFromMonth, permitValidityFromYear;
    private EditText permitTo, permitValidityToMonth, permitValidityToYear;

    /**
     * Opens this app's system details screen so the user can grant a permission that was denied.
     */
    private void openAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", tAppFolio.getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
    }
    /**
     * Maps a fee key from the response to a display label. The match ignores case and the first
     * matching key wins. An unknown key gives "", so callers get an empty label rather than null.
     */
    private String getFeeLabel(String l) {
        if (l.equalsIgnoreCase("applicationfee"))
            return tAppFolio.getString(R.string.rta_application_fee);
        if (l.equalsIgnoreCase("cardfee"))
            return tAppFolio.getString(R.string.rta_card_fee);
        if (l.equalsIgnoreCase("latefee"))
            return tAppFolio.getString(R.string.rta_late_fee);
        if (l.equalsIgnoreCase("servicefee"))
            return tAppFolio.getString(R.string.rta_service_fee);
        if (l.equalsIgnoreCase("postalfee"))
            return tAppFolio.getString(R.string.rta_postage_fee);
        if (l.equalsIgnoreCase("testfee"))
            return tAppFolio.getString(R.string.test_fee);
        if (l.equalsIgnoreCase("authfee"))
            return tAppFolio.getString(R.string.auth_fee);
        if (l.equalsIgnoreCase("tax"))
            return tAppFolio.getString(R.string.tax);
        if (l.equalsIgnoreCase("gstcharges"))
            return tAppFolio.getString(R.string.gst_charges);
        if (l.equalsIgnoreCase("rtatotalfee"))
            return tAppFolio.getString(R.string.rta_total_fee);
        if (l.equalsIgnoreCase("usercharges"))
            return tAppFolio.getString(R.string.user_charges);
        if (l.equalsIgnoreCase("totalfee"))
            return tAppFolio.getString(R.string.dl_total_amount);

        if (l.equalsIgnoreCase("cardFee"))
            return tAppFolio.getString(R.string.dl_card_fee);
        if (l.equalsIgnoreCase("appFee"))
            return tAppFolio.getString(R.string.dl_app_fee);
        if (l.equalsIgnoreCase("totalAmount"))
            return tAppFolio.getString(R.string.dl_total_amount);

        return "";
    }

    /**
     * A null or empty list returns early, leaving the previous assemblylist and adapter in place.
     */
    private void populateAssemblies(JSONArray list) {
        if (list != null && list.length() > 0) {
            assemblylist = list;
            // Each entry becomes a map with "name" and "id". Entries that are not JSON objects are
            // skipped, so the adapter positions may not line up with the indexes in assemblylist.
            ArrayList items = new ArrayList<>();
            for (int i = 0; i < list.length(); i++) {
                JSONObject obj = list.optJSONObject(i);
                if (obj != null) {
                    HashMap map = new HashMap<>();
                    map.put("name", obj.optString("name"));
                    map.put("id", obj.optString("id"));
                    items.add(map);
                }
            }
            // Suggestions appear only after two characters are typed.
            assembly.setThreshold(2);
            PlaceSearchAdapter adapter = new PlaceSearchAdapter(tAppFolio, R.layout.item_search_spinner, items, assembly,
                    (map, position) -> applyChosenItem(map, position));
            assembly.setAdapter(adapter);
        }
    }

    /**
     * Picks the message by Android version: "Photos and Videos" above API 32, "Storage" below API
     * 29, and "Files and media" for API 29 to 32. These ranges cover every version, so builder is
     * always set before it is shown.
     */
    private void showPermissionDeniedDialog() {
        AlertDialog.Builder builder = null;
        if (Build.VERSION.SDK_INT > 32) {
            builder = new AlertDialog.Builder(tAppFolio)
                    .setTitle("Permission Required")
                    .setMessage("Please grant Photos and Videos permission to access external storage in the app settings.")
                    .setPositiveButton("Grant Permission", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            openAppSettings();
                        }
                    }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        // Cancel only closes the dialog.
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
        }else if (Build.VERSION.SDK_INT < 29)
        {
            builder = new AlertDialog.Builder(tAppFolio)
                    .setTitle("Permission Required")
                    .setMessage("Please grant Storage permission to access external storage in the app settings.")
                    .setPositiveButton("Grant Permission", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            openAppSettings();
                        }
                    }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
        }
        else if (Build.VERSION.SDK_INT >= 29) {
            builder = new AlertDialog.Builder(tAppFolio)
                    .setTitle("Permission Required")
                    .setMessage("Please grant Files and media permission to access external storage in the app settings.")
                    .setPositiveButton("Grant Permission", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            openAppSettings();
                        }
                    }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
        }
        builder.create().show();
    }

    /**
     * Collects the values of the checked class checkboxes. Child index i is read from
     * availableClasses at the same index, so the checkbox order in the layout must match the order
     * of that array.
     */
    private JSONArray getSelectedClasses(String classType) {
        JSONArray vclass = new JSONArray();
        LinearLayout additionalCategory = additionalCategoryRadioLayout.findViewById(R.id.additionalCategoryLayout);
        int childrenCount = additionalCategory.getChildCount();

        View v;
        // Any classType other than "37", "38" or "94" adds nothing, so the result is an empty
        // array.
        for (int i = 0; i < childrenCount; i++) {
            v = additionalCategory.getChildAt(i);
            if (v instanceof CheckBox && ((CheckBox) v).isChecked()) {
                try {
                    // class "37" entries carry a "#"-separated suffix that is dropped
                    if (classType.equals("37"))
                        vclass.put(availableClasses.getString(i).split("#")[0]);
                    else if (classType.equals("38"))
                        vclass.put(availableClasses.getString(i));
                    else if (classType.equals("94"))
                        vclass.put(availableClasses.getString(i));
                } catch (JSONException exp) {
                    // A missing or non-string entry is logged and skipped, and the remaining boxes
                    // are still processed.
                    TraceUtils.logException(exp);
                }
            }
        }
        return vclass;
    }

    /**
     * Fills the verification summary view. Liveness is always shown as matched. The demographic
     * and photo rows show success only when the status equals "MATCHED", ignoring case.
     */
    private void showVerificationStatus(JSONObject details, View detailsView) {
        ((TextView) detailsView.findViewById(R.id.lTxt)).setText((tAppFolio.getString(R.string.matched)).toUpperCase());

        ((TextView) detailsView.findViewById(R.id.dTxt)).setText((details.optString("dgmatchstatus").equalsIgnoreCase("MATCHED") ? tAppFolio.getString(R.string.matched) : tAppFolio.getString(R.string.not_matched)).toUpperCase());

        ((TextView) detailsView.findViewById(R.id.pTxt)).setText((details.optString("photomatchstatus").equalsIgnoreCase("MATCHED") ? tAppFolio.getString(R.string.matched) : tAppFolio.getString(R.string.not_matched)).toUpperCase());

        ((ImageView) detailsView.findViewById(R.id.imgLiveness)).setImageResource(R.drawable.ic_success);
        if (details.optString("dgmatchstatus").equalsIgnoreCase("MATCHED"))
            ((ImageView) detailsView.findViewById(R.id.imgDemograph)).setImageResource(R.drawable.ic_success);
        else
            ((ImageView) detailsView.findViewById(R.id.imgDemograph)).setImageResource(R.drawable.ic_failure);

        if (details.optString("photomatchstatus").equalsIgnoreCase("MATCHED"))
            ((ImageView) detailsView.findViewById(R.id.imgphotoMatch)).setImageResource(R.drawable.ic_success);
        else
            ((ImageView) detailsView.findViewById(R.id.imgphotoMatch)).setImageResource(R.drawable.ic_failure);

        // Either "Successful" or "MATCHED" counts as overall success.
        if (details.optString("overallstatus").equalsIgnoreCase("Successful") || details.optString("overallstatus").equalsIgnoreCase("MATCHED")) {
            ((TextView) detailsView.findViewById(R.id.oTxt)).setText(tAppFolio.getString(R.string.vs));
            ((ImageView) detailsView.findViewById(R.id.imgOverall)).setImageResource(R.drawable.success_pensioner);
        } else {
            ((TextView) detailsView.findViewById(R.id.oTxt)).setText(tAppFolio.getString(R.string.vu));
            ((ImageView) detailsView.findViewById(R.id.imgOverall)).setImageResource(R.drawable.failure_pensioner);
        }
    }
    /**
     * When "Yes" is selected, returns the checked classes, using the same index pairing with
     * availableClasses. When "No" is selected, the final submission (isNext false) sends the
     * existing vehicle class from details2 instead, while the Next step sends an empty array.
     */
    private JSONArray getAdditionalClasses(boolean isNext) {
        JSONArray vclass = new JSONArray();
        try {
            if (additionalCategoryRadio.getCheckedRadioButtonId() == R.id.rbYes) {
                LinearLayout additionalCategory = additionalCategoryRadioLayout.findViewById(R.id.additionalCategoryLayout);
                int childrenCount = additionalCategory.getChildCount();

                View v;
                for (int i = 0; i < childrenCount; i++) {
                    v = additionalCategory.getChildAt(i);
                    if (v instanceof CheckBox && ((CheckBox) v).isChecked()) {
                        try {
                            vclass.put(availableClasses.getString(i));
                        } catch (JSONException exp) {
                            TraceUtils.logException(exp);
                        }

                    }
                }
            } else {
                if (!isNext) {
                    vclass.put(details2.optString("existingvechileclass"));
                }
            }
        } catch (Exception exp) {
            // Any failure, for example a view that is not yet inflated, is logged and whatever has
            // been collected so far is returned.
            TraceUtils.logException(exp);
        }
        return vclass;
    }

    /**
     * Reveals the next part of the form for the current flow.
     */
    private void showNextSection() {
        switch (serviceCode) {
            // Cases 208 and 217 have no body and fall through into 218, so all three share the
            // same handling.
            case 208: {

            }
            case 217: {

            }
            case 218: {
                // The check on the Next button's visibility means the fee section is opened only
                // once, even if this method runs again.
                if (next.getVisibility() == View.VISIBLE) {
                    next.setVisibility(View.GONE);
                    feeRL.callOnClick();
                }

                if (serviceName2.equals(tAppFolio.getString(R.string.change_address_dl)) || serviceName2.equals(tAppFolio.getString(R.string.change_address_rc))) {
                    aadhaarLayout1.setVisibility(View.VISIBLE);
                  if(serviceName2.equals(tAppFolio.getString(R.string.change_address_rc)))
                    showRcAddressChange();
                }
                else if(serviceName2.equals(tAppFolio.getString(R.string.issue_of_cc_rc))) {
                    // For this flow the field is set to the state name and locked, so the user
                    // cannot edit it.
                    applicationNoEdit.setText(tAppFolio.getString(R.string.telangana));
                    applicationNoEdit.setEnabled(false);
                    proofText.setVisibility(View.VISIBLE);
                    locationLayout.setVisibility(View.VISIBLE);
                }

                else if(serviceName2.equals(tAppFolio.getString(R.string.renewal_of_permit)) || serviceName2.equals(tAppFolio.getString(R.string.issue_of_new_permit))|| serviceName2.equals(tAppFolio.getString(R.string.issue_of_temporary_permit))) {
                    // The permit flows prefill the vehicle, PUC, insurance and permit fields
                    // before the vehicle section is shown.
                    loadPermitDetails();
                    fillPolicyNumber();
                    fillInsuranceCompany();
                    getPucFromRange();
                    getPucToRange();
                    getInsuranceFromRange();
                    getInsuranceToRange();
                    getPermitDetails();

                    vehicleLayout.setVisibility(View.VISIBLE);

                }
                else if(serviceName2.equals(tAppFolio.getString(R.string.issue_of_duplicate_permit))) {

                    duplicateDDS.setVisibility(View.VISIBLE);
                }

                else {
                    // form1 details take priority. Otherwise, if any certificate or proof flag is
                    // "Y", the upload section is shown. If none is set, the flow goes straight to
                    // consent.
                    if (details2.has("form1"))
                    {showForm1Details(details2);}

                    else if (details2.optString("medicalcertflag").equalsIgnoreCase("Y")
                    || details2.optString("firstaidcert").equalsIgnoreCase("Y")
                    || details2.optString("addressproofflag").equalsIgnoreCase("Y")
                    || details2.optString("form1a").equalsIgnoreCase("Y")){
                        uploadLayout.setVisibility(View.VISIBLE);
                    }

                    else
                        consentDeposition.setVisibility(View.VISIBLE);
                }

                break;
            }
            case 209: {
                if (serviceName2.equals(tAppFolio.getString(R.string.duplicate_ll))) {
                    next.setVisibility(View.GONE);
                    feeRL.callOnClick();
                    consentDeposition.setVisibility(View.VISIBLE);
                } else if (serviceName2.equals(tAppFolio.getString(R.string.nllfell))) {
                    // These two 209 flows send a request with a class code instead of revealing
                    // the fee section.
                    sendRequest("4");
                } else if (serviceName2.equals(tAppFolio.getString(R.string.nllanvdl))) {
                    sendRequest("37");
                } else {
                    next.setVisibility(View.GONE);
                    feeRL.callOnClick();
                    if (details2.has("form1"))
                        showForm1Details(details2);

                }
            }
            // This break ends case 209, which is the last case.
            break;
        }
    }

    // Joins the day, month and year fields of the given date as dd/MM/yyyy, padding single digits with "0".
    private String getFormattedDate(String t) {
        // Example: day "5", month "3" and year "1990" give "05/03/1990". Only the day and month
        // are padded; the year is used as typed. The dob branch does not check for empty fields.
        if (t.equalsIgnoreCase("dob")) {
            return detailsTextField.getText().toString().trim().length() == 1 ? 0 + detailsTextField.getText().toString().trim() + "/" + (dobMonthEdit.getText().toString().trim().length() == 1 ? 0 + dobMonthEdit.getText().toString().trim() + "/" : dobMonthEdit.getText().toString().trim() + "/") + (dobYearEdit.getText().toString().trim()) : detailsTextField.getText().toString().trim() + "/" + (dobMonthEdit.getText().toString().trim().length() == 1 ? 0 + dobMonthEdit.getText().toString().trim() + "/" : dobMonthEdit.getText().toString().trim() + "/") + (dobYearEdit.getText().toString().trim());
        } else if (t.equalsIgnoreCase("trainingDate")) {
            // For the other dates, if any of the three parts is blank the result is "", which
            // callers can treat as "not entered".
            if (emailEditText.getText().toString().trim().equals("") || addressEditText.getText().toString().trim().equals("")
                    || pincodeEditText.getText().toString().trim().equals("")) {
                return "";

            }
            return emailEditText.getText().toString().trim().length() == 1 ?
                    0 + emailEditText.getText().toString().trim() + "/" + (addressEditText.getText().toString().trim().length() == 1 ? 0 + addressEditText.getText().toString().trim() + "/"
                            : addressEditText.getText().toString().trim() + "/") + (pincodeEditText.getText().toString().trim()) :
                    emailEditText.getText().toString().trim() + "/" + (addressEditText.getText().toString().trim().length() == 1 ? 0 + addressEditText.getText().toString().trim() + "/"
                            : addressEditText.getText().toString().trim() + "/") + (pincodeEditText.getText().toString().trim());
        } else if (t.equalsIgnoreCase("addressChangedDate")) {
            if(addressChangeDayEdit.getText().toString().trim().equals("") || addressChangeMonthEdit.getText().toString().trim().equals("")
                    ||addressChangeYearEdit.getText().toString().trim().equals("")){
                return "";
            }
            return addressChangeDayEdit.getText().toString().trim().length() == 1 ?
                    0 + addressChangeDayEdit.getText().toString().trim() + "/" + (addressChangeMonthEdit.getText().toString().trim().length() == 1 ? 0 + addressChangeMonthEdit.getText().toString().trim() + "/"
                            : addressChangeMonthEdit.getText().toString().trim() + "/") + (addressChangeYearEdit.getText().toString().trim()) :
                    addressChangeDayEdit.getText().toString().trim() + "/" + (addressChangeMonthEdit.getText().toString().trim().length() == 1 ? 0 + addressChangeMonthEdit.getText().toString().trim() + "/"
                            : addressChangeMonthEdit.getText().toString().trim() + "/") + (addressChangeYearEdit.getText().toString().trim());

        } else if (t.equalsIgnoreCase("pucValidityFrom")) {
            if(pucFromDay.getText().toString().trim().equals("") || pucFromMonth.getText().toString().trim().equals("")
                    ||pucFromYear.getText().toString().trim().equals("")){
                return "";
            }
            return pucFromDay.getText().toString().trim().length() == 1 ?
                    0 + pucFromDay.getText().toString().trim() + "/" + (pucFromMonth.getText().toString().trim().length() == 1 ? 0 + pucFromMonth.getText().toString().trim() + "/"
                            : pucFromMonth.getText().toString().trim() + "/") + (pucFromYear.getText().toString().trim()) :
                    pucFromDay.getText().toString().trim() + "/" + (pucFromMonth.getText().toString().trim().length() == 1 ? 0 + pucFromMonth.getText().toString().trim() + "/"
                            : pucFromMonth.getText().toString().trim() + "/") + (pucFromYear.getText().toString().trim());
        } else if (t.equalsIgnoreCase("pucValidityTo")) {
            if(mobileInput.getText().toString().trim().equals("") || pucToMonth.getText().toString().trim().equals("")
                    ||pucToYear.getText().toString().trim().equals("")){
                return "";
            }
            return mobileInput.getText().toString().trim().length() == 1 ?
                    0 + mobileInput.getText().toString().trim() + "/" + (pucToMonth.getText().toString().trim().length() == 1 ? 0 + pucToMonth.getText().toString().trim() + "/"
                            : pucToMonth.getText().toString().trim() + "/") + (pucToYear.getText().toString().trim()) :
                    mobileInput.getText().toString().trim() + "/" + (pucToMonth.getText().toString().trim().length() == 1 ? 0 + pucToMonth.getText().toString().trim() + "/"
                            : pucToMonth.getText().toString().trim() + "/") + (pucToYear.getText().toString().trim());
        } else if (t.equalsIgnoreCase("insuranceValidityFrom")) {
            if (insuranceFromDay.getText().toString().trim().equals("") || insuranceFromMonth.getText().toString().trim().equals("")
                    || insuranceFromYear.getText().toString().trim().equals("")) {
                return "";

            }
            return insuranceFromDay.getText().toString().trim().length() == 1 ?
                    0 + insuranceFromDay.getText().toString().trim() + "/" + (insuranceFromMonth.getText().toString().trim().length() == 1 ? 0 + insuranceFromMonth.getText().toString().trim() + "/"
                            : insuranceFromMonth.getText().toString().trim() + "/") + (insuranceFromYear.getText().toString().trim()) :
                    insuranceFromDay.getText().toString().trim() + "/" + (insuranceFromMonth.getText().toString().trim().length() == 1 ? 0 + insuranceFromMonth.getText().toString().trim() + "/"
                            : insuranceFromMonth.getText().toString().trim() + "/") + (insuranceFromYear.getText().toString().trim());
        } else if (t.equalsIgnoreCase("insuranceValidityTo")) {
            if(insuranceToDay.getText().toString().trim().equals("") || insuranceToMonth.getText().toString().trim().equals("")
                    ||insuranceToYear.getText().toString().trim().equals("")){
                return "";
            }
            return insuranceToDay.getText().toString().trim().length() == 1 ?
                    0 + insuranceToDay.getText().toString().trim() + "/" + (insuranceToMonth.getText().toString().trim().length() == 1 ? 0 + insuranceToMonth.getText().toString().trim() + "/"
                            : insuranceToMonth.getText().toString().trim() + "/") + (insuranceToYear.getText().toString().trim()) :
                    insuranceToDay.getText().toString().trim() + "/" + (insuranceToMonth.getText().toString().trim().length() == 1 ? 0 + insuranceToMonth.getText().toString().trim() + "/"
                            : insuranceToMonth.getText().toString().trim() + "/") + (insuranceToYear.getText().toString().trim());
        } else if (t.equalsIgnoreCase("permitValidityFrom")) {
            if(permitFrom.getText().toString().trim().equals("") || permitValidityFromMonth.getText().toString().trim().equals("")
                    ||permitValidityFromYear.getText().toString().trim().equals("")){
                return "";
            }
            return permitFrom.getText().toString().trim().length() == 1 ?
                    0 + permitFrom.getText().toString().trim() + "/" + (permitValidityFromMonth.getText().toString().trim().length() == 1 ? 0 + permitValidityFromMonth.getText().toString().trim() + "/"
                            : permitValidityFromMonth.getText().toString().trim() + "/") + (permitValidityFromYear.getText().toString().trim()) :
                    permitFrom.getText().toString().trim() + "/" + (permitValidityFromMonth.getText().toString().trim().length() == 1 ? 0 + permitValidityFromMonth.getText().toString().trim() + "/"
                            : permitValidityFromMonth.getText().toString().trim() + "/") + (permitValidityFromYear.getText().toString().trim());
        } else if (t.equalsIgnoreCase("permitValidityTo")) {
            if(permitTo.getText().toString().trim().equals("") || permitValidityToMonth.getText().toString().trim().equals("")
                    ||permitValidityToYear.getText().toString().trim().equals("")){
                return "";
            }
            return permitTo.getText().toString().trim().length() == 1 ?
                    0 + permitTo.getText().toString().trim() + "/" + (permitValidityToMonth.getText().toString().trim().length() == 1 ? 0 + permitValidityToMonth.getText().toString().trim() + "/"
                            : permitValidityToMonth.getText().toString().trim() + "/") + (permitValidityToYear.getText().toString().trim()) :
                    permitTo.getText().toString().trim() + "/" + (permitValidityToMonth.getText().toString().trim().length() == 1 ? 0 + permitValidityToMonth.getText().toString().trim() + "/"
                            : permitValidityToMonth.getText().toString().trim() + "/") + (permitValidityToYear.getText().toString().trim());
        }
        else
            return "";

    }
}

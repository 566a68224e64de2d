package com.galbevel.gotservices.fragment.know_yourid;

import android.app.DatePickerDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.core.text.HtmlCompat;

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
import com.galbevel.gotservices.dto.UploadFile;
import com.galbevel.gotservices.fragment.Parent;
import com.galbevel.gotservices.utils.TraceUtils;
import com.galbevel.gotservices.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import java.util.LinkedHashMap;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Form screen for the "know your" lookup flow. It turns a lookup response into read-only key/value
 * rows and a list of required uploads, and hands both to the shared upload layout.
 */
public class KnowYourDrivingLicenseFragment extends Parent implements SpinnerCallback,
        DatePickerDialog.OnDateSetListener, UpdateCallBack, UpdateSignatureCallback, IOkCancelCallback,
        ILocationCallback, IVerifyContinueCallback {

    private JSONObject responseJson;
    private JSONArray jsonArray;

    private EditText dobEditText, inputField2;
    private EditText eighthEditText;
    private TextView anotherCategoryTextView, titleView, addressProofNote;
    private RadioGroup additionalRadioGroup;
    private LinearLayout proofsLayout, detailsLayout, additionalCategoryLayout;
    private TextInputLayout forwardJourneyLayout, inputLayout;
    private Button continueButton;
    TAppFolio appFolio;

    private TextView additionalCategoryTextView;
    private EditText fatherNameInput;
    private ImageLoader imageLoader;
    private int serviceId;
    private String defaultFlag = "N";
    private String dateFieldKey = "dob";
    private String invoiceKey = "INV";
    private View rootView;
    private final JSONArray items = new JSONArray();

    private String documentType;


    /**
     * Fills the details and upload sections from the lookup response jo. Field keys and labels
     * depend on serviceId (208, 209, 217 or 218) and on documentType. Any exception is logged and
     * swallowed, so a failure part way through leaves the rows and uploads added so far on screen.
     */
    private void bindFormFields(JSONObject jo) {
        try {
            setResultContainerVisibility(0);
            LinkedHashMap<String, String> keyValues = new LinkedHashMap<>();
            // The upload label map is static and shared across the application. It is cleared
            // first so uploads from an earlier document type do not carry over into this form.
            GOTServicesApplication.uploadKeyLabels.clear();

            // Services 208, 217 and 218 share the upload rules below. Service 209 has its own
            // branch, which only adds form1a. Any other serviceId adds no uploads and no rows.
            if (serviceId == 208 || serviceId == 217 || serviceId == 218) {

                if (serviceId == 208) {

                    // These five driving licence document types show the same six fields. The two
                    // branches after this one add an address row, each with a different label.
                    if (documentType.equals(appFolio.getString(R.string.rod)) ||
                            documentType.equals(appFolio.getString(R.string.issue_of_duplicate_dl)) ||
                            documentType.equals(appFolio.getString(R.string.history_sheet_dl)) ||
                            documentType.equals(appFolio.getString(R.string.sodl)) ||
                            documentType.equals(appFolio.getString(R.string.iob))
                    ) {
                        keyValues.put("licensenumber", appFolio.getString(R.string.driving_licence_number));
                        keyValues.put("name", appFolio.getString(R.string.name));
                        keyValues.put("fathername", appFolio.getString(R.string.fathers_name));
                        keyValues.put("dob", appFolio.getString(R.string.dob));
                        keyValues.put("vehicledesc", appFolio.getString(R.string.select_class_of_vehicle));
                        keyValues.put("nontransportvalididty", appFolio.getString(R.string.validity));


                    } else if (documentType.equals(appFolio.getString(R.string.change_address_dl))) {
                        keyValues.put("licensenumber", appFolio.getString(R.string.driving_licence_number));
                        keyValues.put("name", appFolio.getString(R.string.name));
                        keyValues.put("fathername", appFolio.getString(R.string.fathers_name));
                        keyValues.put("dob", appFolio.getString(R.string.dob));
                        keyValues.put("vehicledesc", appFolio.getString(R.string.select_class_of_vehicle));
                        keyValues.put("nontransportvalididty", appFolio.getString(R.string.validity));
                        keyValues.put("address", appFolio.getString(R.string.current_address));
                    } else if (documentType.equals(appFolio.getString(R.string.issue_of_hazardous))) {
                        keyValues.put("licensenumber", appFolio.getString(R.string.driving_licence_number));
                        keyValues.put("name", appFolio.getString(R.string.name));
                        keyValues.put("fathername", appFolio.getString(R.string.fathers_name));
                        keyValues.put("dob", appFolio.getString(R.string.dob));
                        keyValues.put("vehicledesc", appFolio.getString(R.string.select_class_of_vehicle));
                        keyValues.put("nontransportvalididty", appFolio.getString(R.string.validity));
                        keyValues.put("address", appFolio.getString(R.string.address));
                    }
                }

                else if (serviceId == 217 || serviceId == 218) {

                    // Services 217 and 218 read from a registration record, so the section title
                    // is replaced.
                    titleView.setText(appFolio.getString(R.string.existing_rc_details));

                    if (documentType.equals(appFolio.getString(R.string.change_address_rc)) || documentType.equals(appFolio.getString(R.string.issue_of_cc_rc))) {


                        // For INV or DIPL, the owner's personal details are shown. Any other
                        // invoiceKey shows the owner and representative names instead of the
                        // father's name and date of birth.
                        if (invoiceKey.equalsIgnoreCase("INV") || invoiceKey.equalsIgnoreCase("DIPL")) {
                            keyValues.put("name", appFolio.getString(R.string.name));
                            keyValues.put("fathername", appFolio.getString(R.string.fathers_name));
                            keyValues.put("dob", appFolio.getString(R.string.dob));
                            keyValues.put("chasisno", appFolio.getString(R.string.chassis_number));
                            keyValues.put("regno", appFolio.getString(R.string.reg_no));
                        } else {
                            keyValues.put("regno", appFolio.getString(R.string.reg_no));
                            keyValues.put("makername", appFolio.getString(R.string.vehicle_owner_name));
                            keyValues.put("name", appFolio.getString(R.string.representative_name));
                            keyValues.put("chasisno", appFolio.getString(R.string.chassis_number));
                        }

                        if (documentType.equals(appFolio.getString(R.string.change_address_rc))) {
                            // Builds a combined "address" entry in jo from its three parts.
                            // Missing parts become empty strings, so the result always has two
                            // commas, for example "A,,C". The display loop below reads this key.
                            jo.put("address", jo.optString("address1") + "," + jo.optString("address2") + "," +
                                    jo.optString("address3"));
                            keyValues.put("address", appFolio.getString(R.string.existing_address_details));
                        }
                    }
                    else {
                        // This branch uses the keys "chassicno" and "regnno", not "chasisno" and
                        // "regno". Each key must match the field name in the response, so the two
                        // sets cannot be merged.
                        if (invoiceKey.equalsIgnoreCase("INV") || invoiceKey.equalsIgnoreCase("DIPL")) {
                            keyValues.put("name", appFolio.getString(R.string.name));
                            keyValues.put("fathername", appFolio.getString(R.string.fathers_name));
                            keyValues.put("dob", appFolio.getString(R.string.dob));
                            keyValues.put("chassicno", appFolio.getString(R.string.chassis_number));
                            keyValues.put("regnno", appFolio.getString(R.string.reg_no));
                        } else {
                            keyValues.put("regnno", appFolio.getString(R.string.reg_no));
                            keyValues.put("makername", appFolio.getString(R.string.vehicle_owner_name));
                            keyValues.put("name", appFolio.getString(R.string.representative_name));
                            keyValues.put("chassicno", appFolio.getString(R.string.chassis_number));
                        }

                        // A new permit has no existing permit yet, so the existing-permit block is
                        // shown only for the other permit types.
                        if (!documentType.equals(appFolio.getString(R.string.issue_of_new_permit))) {
                            // This entry's label doubles as a section header. The display loop
                            // tells it apart by comparing label text, not the key.
                            keyValues.put("existing_permit_details", appFolio.getString(R.string.existing_permit_details));
                            keyValues.put("permitno", appFolio.getString(R.string.permit_number));
                            keyValues.put("permitvtdt", appFolio.getString(R.string.validity));
                            keyValues.put("permitdescription", appFolio.getString(R.string.type_of_permit));
                        }
                    }
                }

                // Upload entries are keyed by field name in a map, so adding the same key twice
                // keeps only the last one.
                if (jo.has("form1a") && jo.optString("form1a").equalsIgnoreCase("Y")) {
                    UploadFile uploadFileDetail = new UploadFile(false, "form1a", appFolio.getString(R.string.form_1a), false, R.string.form_1a);
                    uploadFileDetail.setSERVICE("knowyour_id");
                    GOTServicesApplication.uploadKeyLabels.put("form1a", uploadFileDetail);
                }

                if (jo.has("addressproofflag") && jo.optString("addressproofflag").equalsIgnoreCase("Y")) {
                    UploadFile uploadFileDetail = new UploadFile(false, "addressproof", appFolio.getString(R.string.address_proof), false, R.string.address_proof);
                    uploadFileDetail.setSERVICE("knowyour_id");
                    GOTServicesApplication.uploadKeyLabels.put("addressproof", uploadFileDetail);
                }

                if (documentType.equals(appFolio.getString(R.string.change_address_rc)) || documentType.equals(appFolio.getString(R.string.issue_of_cc_rc))) {

                    // The front image of the address proof is always required. The back image is
                    // built with true as the first argument, unlike the front.
                    if (documentType.equals(appFolio.getString(R.string.change_address_rc)) && jo.optString("addressproof").equalsIgnoreCase("Y")) {
                        addressProofNote.setVisibility(View.VISIBLE);
                        UploadFile uploadFileDetail1 = new UploadFile(false, "addressproofattach", appFolio.getString(R.string.address_proof_front), false, R.string.address_proof_front);
                        uploadFileDetail1.setSERVICE("knowyour_id");
                        GOTServicesApplication.uploadKeyLabels.put("addressproofattach", uploadFileDetail1);

                        // The first constructor argument is true only for back-side uploads
                        // (address and ID proof backs).
                        UploadFile uploadFileDetail2 = new UploadFile(true, "addressproof1", appFolio.getString(R.string.address_proof_back), false, R.string.address_proof_back);
                        uploadFileDetail2.setSERVICE("knowyour_id");
                        GOTServicesApplication.uploadKeyLabels.put("addressproof1", uploadFileDetail2);
                    }

                    if (jo.optString("idproof").equalsIgnoreCase("Y")) {
                        UploadFile uploadFileDetail3 = new UploadFile(false, "idproof", appFolio.getString(R.string.id_proof_front), false, R.string.id_proof_front);
                        uploadFileDetail3.setSERVICE("knowyour_id");
                        GOTServicesApplication.uploadKeyLabels.put("idproof", uploadFileDetail3);

                        UploadFile uploadFileDetail4 = new UploadFile(true, "idproof1", appFolio.getString(R.string.id_proof_back), false, R.string.id_proof_back);
                        uploadFileDetail4.setSERVICE("knowyour_id");
                        GOTServicesApplication.uploadKeyLabels.put("idproof1", uploadFileDetail4);
                    }

                    if (jo.optString("rcfront").equalsIgnoreCase("Y")) {
                        UploadFile uploadFileDetail5 = new UploadFile(false, "rcfront", appFolio.getString(R.string.rc_front), false, R.string.rc_front);
                        uploadFileDetail5.setSERVICE("knowyour_id");
                        GOTServicesApplication.uploadKeyLabels.put("rcfront", uploadFileDetail5);
                    }

                    if (jo.optString("rcback").equalsIgnoreCase("Y")) {
                        UploadFile uploadFileDetail6 = new UploadFile(false, "rcback", appFolio.getString(R.string.rc_back), false, R.string.rc_back);
                        uploadFileDetail6.setSERVICE("knowyour_id");
                        GOTServicesApplication.uploadKeyLabels.put("rcback", uploadFileDetail6);
                    }

                    // An upload is asked for only when the response says the certificate is not on
                    // record ("N"). A missing flag gives "" and asks for nothing.
                    if (jo.optString("insuranceavail").equalsIgnoreCase("N")) {
                        UploadFile uploadFileDetail7 = new UploadFile(false, "insurancecertificateattach", appFolio.getString(R.string.insurance_proof), false, R.string.insurance_proof);
                        uploadFileDetail7.setSERVICE("knowyour_id");
                        GOTServicesApplication.uploadKeyLabels.put("insurancecertificateattach", uploadFileDetail7);
                    }

                    if (jo.optString("pucavail").equalsIgnoreCase("N")) {
                        UploadFile uploadFileDetail8 = new UploadFile(false, "pollutioncertificateattach", appFolio.getString(R.string.pucc_doc), false, R.string.pucc_doc);
                        uploadFileDetail8.setSERVICE("knowyour_id");
                        GOTServicesApplication.uploadKeyLabels.put("pollutioncertificateattach", uploadFileDetail8);
                    }
                }

                // Permit types use "vehicleinsuranceattach" for insurance, not
                // "insurancecertificateattach". They reuse "pollutioncertificateattach" with a
                // different label.
                if (documentType.equals(appFolio.getString(R.string.renewal_of_permit)) || documentType.equals(appFolio.getString(R.string.issue_of_duplicate_permit)) || documentType.equals(appFolio.getString(R.string.issue_of_new_permit)) || documentType.equals(appFolio.getString(R.string.issue_of_temporary_permit))) {


                    if (jo.optString("insuranceavail").equalsIgnoreCase("N")) {
                        UploadFile uploadFileDetail7 = new UploadFile(false, "vehicleinsuranceattach", appFolio.getString(R.string.insurance_proof), false, R.string.insurance_proof);
                        uploadFileDetail7.setSERVICE("knowyour_id");
                        GOTServicesApplication.uploadKeyLabels.put("vehicleinsuranceattach", uploadFileDetail7);
                    }

                    if (jo.optString("pucavail").equalsIgnoreCase("N")) {
                        UploadFile uploadFileDetail8 = new UploadFile(false, "pollutioncertificateattach", appFolio.getString(R.string.puc_proof), false, R.string.puc_proof);
                        uploadFileDetail8.setSERVICE("knowyour_id");
                        GOTServicesApplication.uploadKeyLabels.put("pollutioncertificateattach", uploadFileDetail8);
                    }

                    if (documentType.equals(appFolio.getString(R.string.issue_of_duplicate_permit)) || documentType.equals(appFolio.getString(R.string.issue_of_new_permit))) {
                        UploadFile uploadFileDetail9 = new UploadFile(false, "rcscancopy", appFolio.getString(R.string.rc_scan_copy), false, R.string.rc_scan_copy);
                        uploadFileDetail9.setSERVICE("knowyour_id");
                        GOTServicesApplication.uploadKeyLabels.put("rcscancopy", uploadFileDetail9);
                    }
                }

                // These two flags are read from the responseJson field, not from the jo argument.
                // They only match when the caller passes responseJson as jo.
                if (responseJson.optString("firstaidcert").equalsIgnoreCase("Y")) {

                    // The hazardous licence type uses the same "firstaidcertificate" key as other
                    // types, but with a different label.
                    if (documentType.equals(appFolio.getString(R.string.issue_of_hazardous))) {
                        UploadFile uploadFileDetail10 = new UploadFile(false, "firstaidcertificate", appFolio.getString(R.string.htc), false, R.string.htc);
                        uploadFileDetail10.setSERVICE("knowyour_id");
                        GOTServicesApplication.uploadKeyLabels.put("firstaidcertificate", uploadFileDetail10);
                    } else {
                        UploadFile uploadFileDetail11 = new UploadFile(false, "firstaidcertificate", appFolio.getString(R.string.fic), false, R.string.fic);
                        uploadFileDetail11.setSERVICE("knowyour_id");
                        GOTServicesApplication.uploadKeyLabels.put("firstaidcertificate", uploadFileDetail11);
                    }
                }

                if (responseJson.optString("medicalcertflag").equalsIgnoreCase("Y")) {
                    UploadFile uploadFileDetail12 = new UploadFile(false, "medicalcertificate", appFolio.getString(R.string.mcftcdagt), false, R.string.mcftcdagt);
                    uploadFileDetail12.setSERVICE("knowyour_id");
                    GOTServicesApplication.uploadKeyLabels.put("medicalcertificate", uploadFileDetail12);
                }

                // Builds the upload views from the shared map after every entry has been added.
                populateUploadLayout(proofsLayout);
            } else if (serviceId == 209) {

                if (documentType.equals(appFolio.getString(R.string.nllfell))) {
                    anotherCategoryTextView.setVisibility(View.VISIBLE);
                    additionalRadioGroup.setVisibility(View.VISIBLE);
                    keyValues.put("licensenumber", appFolio.getString(R.string.learners_licence_number));
                    keyValues.put("name", appFolio.getString(R.string.name));
                    keyValues.put("fathername", appFolio.getString(R.string.fathers_name));
                    keyValues.put("dob", appFolio.getString(R.string.dob));
                    keyValues.put("existingvechileclass", appFolio.getString(R.string.existing_category));
                    keyValues.put("nvalidity", appFolio.getString(R.string.validity));

                    // Normalises ", " to "," so that for example "LMV, MCWG" splits into "LMV" and
                    // "MCWG" with no leading spaces.
                    String existingCategory = responseJson.optString("existingvechileclass").replaceAll(", ", ",");
                    // If there is no comma, the whole string is treated as one category. An empty
                    // string becomes a single empty entry.
                    String[] existingCategoryArray = new String[1];
                    if (existingCategory.contains(",")) {
                        existingCategoryArray = existingCategory.split(",");
                    } else {
                        existingCategoryArray[0] = existingCategory;
                    }

                    // Existing categories start out checked
                    jsonArray = jo.getJSONArray("availablevechileclasses");
                    // Each available class may look like "code#label". The checkbox shows the
                    // label, and classes the user already holds are matched by code, ignoring
                    // case. Entries without "#" show as they are and are never pre-checked.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        CheckBox checkBox = new CheckBox(appFolio);
                        String value = jsonArray.getString(i);
                        if (value.contains("#")) {
                            String[] valueArray = value.split("#");
                            checkBox.setText(valueArray[1]);
                            for (String s : existingCategoryArray) {
                                if (value.split("#")[0].equalsIgnoreCase(s.split("#")[0])) {
                                    // setChecked runs before the listener is attached, so
                                    // pre-checking a category does not trigger
                                    // onFellCheckedChanged.
                                    checkBox.setChecked(true);
                                }
                            }
                        } else {
                            checkBox.setText(value);
                        }
                        checkBox.setOnCheckedChangeListener((buttonView, isChecked) ->
                                onFellCheckedChanged(buttonView, isChecked));
                        additionalCategoryLayout.addView(checkBox);
                    }
                }
                else if (documentType.equals(appFolio.getString(R.string.duplicate_ll))) {
                    titleView.setText(appFolio.getString(R.string.user_details));
                    keyValues.put("licensenumber", appFolio.getString(R.string.learners_licence_number));
                    keyValues.put("name", appFolio.getString(R.string.name));
                    keyValues.put("fathername", appFolio.getString(R.string.fathers_name));
                    keyValues.put("dob", appFolio.getString(R.string.dob));
                    keyValues.put("existingvechileclass", appFolio.getString(R.string.existing_category));
                    keyValues.put("nvalidity", appFolio.getString(R.string.validity));
                }
                else if (documentType.equals(appFolio.getString(R.string.nllfedl))) {
                    titleView.setText(appFolio.getString(R.string.user_details));
                    keyValues.put("licensenumber", appFolio.getString(R.string.driving_licence_number));
                    keyValues.put("name", appFolio.getString(R.string.name));
                    keyValues.put("fathername", appFolio.getString(R.string.fathers_name));
                    keyValues.put("dob", appFolio.getString(R.string.dob));
                    keyValues.put("existingvechileclass", appFolio.getString(R.string.existing_category));
                    keyValues.put("nvalidity", appFolio.getString(R.string.validity));
                }
                else if (documentType.equals(appFolio.getString(R.string.nllanvdl))) {
                    keyValues.put("licensenumber", appFolio.getString(R.string.driving_licence_number));
                    keyValues.put("name", appFolio.getString(R.string.name));
                    keyValues.put("fathername", appFolio.getString(R.string.fathers_name));
                    keyValues.put("dob", appFolio.getString(R.string.dob));
                    keyValues.put("nvalidity", appFolio.getString(R.string.validity));

                    additionalCategoryTextView.setVisibility(View.VISIBLE);
                    additionalCategoryTextView.setText(appFolio.getString(R.string.p_s_cywla));
                    additionalCategoryLayout.setVisibility(View.VISIBLE);

                    jsonArray = jo.getJSONArray("availablevechileclasses");
                    // Every entry here is assumed to contain "#". An entry without one throws
                    // ArrayIndexOutOfBoundsException, which the outer catch logs, and the
                    // remaining checkboxes and rows are not built.
                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            CheckBox checkBox = new CheckBox(appFolio);
                            checkBox.setText(jsonArray.getString(i).split("#")[1]);
                            checkBox.setOnCheckedChangeListener((buttonView, isChecked) ->
                                    onAnvdlCheckedChanged(buttonView, isChecked));
                            additionalCategoryLayout.addView(checkBox);
                        }
                    }
                }

                if (jo.has("form1a") && jo.optString("form1a").equalsIgnoreCase("Y")) {
                    UploadFile uploadFileDetail = new UploadFile(false, "form1a", appFolio.getString(R.string.form_1a), false, R.string.form_1a);
                    uploadFileDetail.setSERVICE("knowyour_id");
                    GOTServicesApplication.uploadKeyLabels.put("form1a", uploadFileDetail);
                }
                populateUploadLayout(proofsLayout);
            }

            LayoutInflater inflater = LayoutInflater.from(appFolio);

            for (Map.Entry<String, String> entry : keyValues.entrySet()) {
                String key = entry.getKey();
                View view = inflater.inflate(R.layout.item_key_value, null, false);
                TextView label = view.findViewById(R.id.label);
                TextView labelValue = view.findViewById(R.id.labelvalue);
                // Detects the section header row by comparing its label with the header text. Its
                // label is tinted with the title color using an HTML font tag.
                if (appFolio.getString(R.string.existing_permit_details).equalsIgnoreCase(keyValues.get(key))) {
                    label.setText(HtmlCompat.fromHtml("<font color=" + ContextCompat.getColor(appFolio, R.color.bill_payment_title_color) + ">" + keyValues.get(key), 0));

                } else {
                    label.setText(keyValues.get(key));
                }
                // Most values are read from jo under the same key as the row.
                String value = Utils.getString(jo, key);
                // Keeps only the date part of the date of birth. For example, "01-02-1990
                // 00:00:00" becomes "01-02-1990".
                if (key.equals("dob"))
                    value = value.split(" ")[0];
                else if (key.equals("existingvechileclass") && value.contains("#")) {
                    String[] valueArray = value.split("#");
                    value = valueArray[1];
                } else if (key.equals("vehiclecategory")) {
                    // These keys come from the nested "vehicledetail" object in responseJson, not
                    // from jo. getJSONObject throws when it is missing, which stops the loop.
                    JSONObject vehicleDetailJson = responseJson.getJSONObject("vehicledetail");
                    value = Utils.getString(vehicleDetailJson, "vehiclecategory");
                } else if (key.equals("vehicledesc")) {
                    JSONObject vehicleDetailJson = responseJson.getJSONObject("vehicledetail");
                    value = Utils.getString(vehicleDetailJson, "vehicledesc");
                }
                labelValue.setText(value);
                detailsLayout.addView(view);
            }
            // Moves focus to the continue button, likely so no input field is focused once the
            // form has been filled.
            continueButton.requestFocus();
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

}

package com.galbevel.gotservices.fragment.meeseva;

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
import com.galbevel.gotservices.customview.CustomTextView;
import com.galbevel.gotservices.dto.UploadFile;
import com.galbevel.gotservices.fragment.Parent;
import com.galbevel.gotservices.utils.TraceUtils;
import com.galbevel.gotservices.utils.Utils;
import java.util.LinkedHashMap;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONObject;

public class RtaFestServicesDetails extends Parent implements SpinnerCallback,
        DatePickerDialog.OnDateSetListener, UpdateCallBack, UpdateSignatureCallback, IOkCancelCallback, ILocationCallback, IVerifyContinueCallback {

    private String serviceName2;
    private LinearLayout searchResultsLayout, detailsLayout2, checkboxGroupLayout;
    private Parent.OnFragmentInteractionListener interactionListener;
    private TAppFolio appFolio;
    private JSONObject detailsJson;
    private int serviceCode;
    private TextInputLayout codeLayout;
    private EditText changeDateField, extraEdit2;
    private Button captureButton2, submitButton3, nextButton, submitButton, cancelButton;
    private CustomTextView aadhaarVerifyText;
    private JSONArray districtList2, availableClasses;
    private LinearLayout containerLayout;

    private String sessionId = "";
    private String entityCode = "INV";
    private TextView radioLabel, statusText, addressProofLabel, headingView;
    private RadioGroup additionalCategoryRadio;

    /**
     * Builds the "existing details" rows and the upload list for the chosen service from the
     * server response. serviceCode picks the group (209 learner licence, 208 driving licence,
     * 217/218 RC and permit), and serviceName2 is matched against localized strings, so a name
     * that matches no branch leaves finalMap empty and shows no rows. Any exception, including a
     * missing JSON array, is logged and the rest of the screen is left half filled.
     */
    private void populateServiceDetails(JSONObject jsonObject) {
        try {

            setExtraVisibility(0);

            // A LinkedHashMap keeps insertion order, so rows are shown in the order the keys are
            // put below.
            LinkedHashMap<String, String> finalMap = new LinkedHashMap<>();
            // uploadKeyLabels is a shared static map. It is cleared first so that uploads from a
            // previously viewed service are not carried into this one. Later puts with the same
            // key overwrite earlier ones, as happens with "pollutioncertificateattach".
            GOTServicesApplication.uploadKeyLabels.clear();
            // Any code other than 208, 217 and 218 enters this branch, but only 209 does any work.
            // Other codes add no rows and no uploads.
            if (serviceCode != 208 && serviceCode != 217 && serviceCode != 218) {
                // licence services
                if (serviceCode == 209) {
                    if (serviceName2.equals(appFolio.getString(R.string.nllfell))) {
                        radioLabel.setVisibility(View.VISIBLE);
                        additionalCategoryRadio.setVisibility(View.VISIBLE);
                        finalMap.put("licensenumber", appFolio.getString(R.string.learners_licence_number));
                        finalMap.put("name", appFolio.getString(R.string.name));
                        finalMap.put("fathername", appFolio.getString(R.string.fathers_name));
                        finalMap.put("dob", appFolio.getString(R.string.dob));
                        finalMap.put("existingvechileclass", appFolio.getString(R.string.existing_category));
                        finalMap.put("nvalidity", appFolio.getString(R.string.validity));
                        // The held classes come from detailsJson, not from the jsonObject
                        // parameter. Removing the space after commas lets "A, B" split the same
                        // way as "A,B".
                        String existingClass = detailsJson.optString("existingvechileclass").replaceAll(", ", ",");
                        // With no comma, the single class is used as a one-element array. An empty
                        // string still gives one empty entry, which matches no class.
                        String[] splitString = new String[1];

                        if (existingClass.contains(",")) {
                            splitString = existingClass.split(",");
                        } else {
                            splitString[0] = existingClass;
                        }

                        availableClasses = jsonObject.getJSONArray("availablevechileclasses");
                        for (int index = 0; index < availableClasses.length(); index++) {

                            CheckBox checkBox = new CheckBox(appFolio);
                            String s1 = availableClasses.getString(index);
                            if (s1.contains("#")) {
                                // Entries look like "code#label". The label is shown, and the code
                                // is compared against the held classes. An entry with nothing
                                // after '#' would throw here.
                                s1 = s1.split("#")[1];
                                checkBox.setText(s1);
                                // pre-check the classes the applicant already holds
                                for (String aSplitString : splitString) {
                                    String[] v = availableClasses.getString(index).split("#");
                                    String[] class_val = aSplitString.split("#");
                                    // Only the part before '#' is compared, case-insensitively, so
                                    // a held class given with or without a label still matches.
                                    if (v[0].equalsIgnoreCase(class_val[0])) {
                                        checkBox.setChecked(true);
                                    }
                                }
                            } else {
                                checkBox.setText(s1);
                            }

                            // Learner-licence and new-vehicle-class checkboxes use separate
                            // listeners, so the selection logic for each service stays in its own
                            // handler.
                            checkBox.setOnCheckedChangeListener((button, isChecked) -> onFellCheckChanged(button, isChecked));
                            checkboxGroupLayout.addView(checkBox);
                        }
                    } else if (serviceName2.equals(appFolio.getString(R.string.duplicate_ll))) {
                        headingView.setText(appFolio.getString(R.string.user_details));
                        finalMap.put("licensenumber", appFolio.getString(R.string.learners_licence_number));
                        finalMap.put("name", appFolio.getString(R.string.name));
                        finalMap.put("fathername", appFolio.getString(R.string.fathers_name));
                        finalMap.put("dob", appFolio.getString(R.string.dob));
                        finalMap.put("existingvechileclass", appFolio.getString(R.string.existing_category));
                        finalMap.put("nvalidity", appFolio.getString(R.string.validity));
                    } else if (serviceName2.equals(appFolio.getString(R.string.nllfedl))) {
                        headingView.setText(appFolio.getString(R.string.user_details));
                        finalMap.put("licensenumber", appFolio.getString(R.string.driving_licence_number));
                        finalMap.put("name", appFolio.getString(R.string.name));
                        finalMap.put("fathername", appFolio.getString(R.string.fathers_name));
                        finalMap.put("dob", appFolio.getString(R.string.dob));
                        finalMap.put("existingvechileclass", appFolio.getString(R.string.existing_category));
                        finalMap.put("nvalidity", appFolio.getString(R.string.validity));
                    } else if (serviceName2.equals(appFolio.getString(R.string.nllanvdl))) {
                        finalMap.put("licensenumber", appFolio.getString(R.string.driving_licence_number));
                        finalMap.put("name", appFolio.getString(R.string.name));
                        finalMap.put("fathername", appFolio.getString(R.string.fathers_name));
                        finalMap.put("dob", appFolio.getString(R.string.dob));
                        finalMap.put("nvalidity", appFolio.getString(R.string.validity));
                        statusText.setVisibility(View.VISIBLE);
                        statusText.setText(appFolio.getString(R.string.p_s_cywla));
                        checkboxGroupLayout.setVisibility(View.VISIBLE);
                        availableClasses = jsonObject.getJSONArray("availablevechileclasses");
                        // An empty array adds no checkboxes, but the group and the status text are
                        // still made visible.
                        if (availableClasses.length() > 0) {
                            for (int index = 0; index < availableClasses.length(); index++) {
                                CheckBox checkBox = new CheckBox(appFolio);
                                // Unlike the loop above, this assumes every entry contains '#'. A
                                // bare entry throws and stops the whole population.
                                checkBox.setText(availableClasses.getString(index).split("#")[1]);
                                checkBox.setOnCheckedChangeListener((button, isChecked) -> onAnvdlCheckChanged(button, isChecked));
                                checkboxGroupLayout.addView(checkBox);
                            }
                        }
                    }

                    // The form 1A upload is added only when the flag is "Y", ignoring case. A
                    // missing flag gives "" from optString and is skipped.
                    if (jsonObject.has("form1a") && (jsonObject.optString("form1a").equalsIgnoreCase("Y"))) {
                        final UploadFile uploadFile = new UploadFile(false, "form1a", appFolio.getString(R.string.form_1a), false, R.string.form_1a);
                        uploadFile.setSERVICE("RTAFEST");
                        GOTServicesApplication.uploadKeyLabels.put("form1a", uploadFile);
                    }
                    // This is called after all uploadKeyLabels entries for this service are in
                    // place, so the layout reflects the full set.
                    populateUploadLayout(searchResultsLayout);
                }
            } else {
                if (serviceCode == 208) {
                    // driving licence services
                    if (serviceName2.equals(appFolio.getString(R.string.rod)) || serviceName2.equals(appFolio.getString(R.string.issue_of_duplicate_dl))
                            || serviceName2.equals(appFolio.getString(R.string.history_sheet_dl)) || serviceName2.equals(appFolio.getString(R.string.sodl))
                            || serviceName2.equals(appFolio.getString(R.string.iob))) {
                        finalMap.put("licensenumber", appFolio.getString(R.string.driving_licence_number));
                        finalMap.put("name", appFolio.getString(R.string.name));
                        finalMap.put("fathername", appFolio.getString(R.string.fathers_name));
                        finalMap.put("dob", appFolio.getString(R.string.dob));
                        finalMap.put("vehicledesc", appFolio.getString(R.string.select_class_of_vehicle));
                        finalMap.put("nontransportvalididty", appFolio.getString(R.string.validity));
                    } else if (serviceName2.equals(appFolio.getString(R.string.change_address_dl))) {
                        finalMap.put("licensenumber", appFolio.getString(R.string.driving_licence_number));
                        finalMap.put("name", appFolio.getString(R.string.name));
                        finalMap.put("fathername", appFolio.getString(R.string.fathers_name));
                        finalMap.put("dob", appFolio.getString(R.string.dob));
                        finalMap.put("vehicledesc", appFolio.getString(R.string.select_class_of_vehicle));
                        finalMap.put("nontransportvalididty", appFolio.getString(R.string.validity));
                        finalMap.put("address", appFolio.getString(R.string.current_address));
                    } else if (serviceName2.equals(appFolio.getString(R.string.issue_of_hazardous))) {
                        finalMap.put("licensenumber", appFolio.getString(R.string.driving_licence_number));
                        finalMap.put("name", appFolio.getString(R.string.name));
                        finalMap.put("fathername", appFolio.getString(R.string.fathers_name));
                        finalMap.put("dob", appFolio.getString(R.string.dob));
                        finalMap.put("vehicledesc", appFolio.getString(R.string.select_class_of_vehicle));
                        finalMap.put("nontransportvalididty", appFolio.getString(R.string.validity));
                        finalMap.put("address", appFolio.getString(R.string.address));
                    }
                } else {
                    // registration certificate and permit services
                    headingView.setText(appFolio.getString(R.string.existing_rc_details));
                    if (!serviceName2.equals(appFolio.getString(R.string.change_address_rc))
                            && !serviceName2.equals(appFolio.getString(R.string.issue_of_cc_rc))) {
                        // Individual ("INV", the default) and "DIPL" entities show personal
                        // details. Any other entity shows owner and representative rows instead.
                        if (entityCode.equalsIgnoreCase("INV") || entityCode.equalsIgnoreCase("DIPL")) {
                            finalMap.put("name", appFolio.getString(R.string.name));
                            finalMap.put("fathername", appFolio.getString(R.string.fathers_name));
                            finalMap.put("dob", appFolio.getString(R.string.dob));
                            finalMap.put("chassicno", appFolio.getString(R.string.chassis_number));
                            finalMap.put("regnno", appFolio.getString(R.string.reg_no));
                        } else {
                            finalMap.put("regnno", appFolio.getString(R.string.reg_no));
                            finalMap.put("makername", appFolio.getString(R.string.vehicle_owner_name));
                            finalMap.put("name", appFolio.getString(R.string.representative_name));
                            finalMap.put("chassicno", appFolio.getString(R.string.chassis_number));
                        }

                        //rc permit details
                        if (!serviceName2.equals(appFolio.getString(R.string.issue_of_new_permit))) {
                            // This key is used as a section heading. It is matched by its label
                            // text in the row loop below and styled there.
                            finalMap.put("existing_permit_details", appFolio.getString(R.string.existing_permit_details));
                            finalMap.put("permitno", appFolio.getString(R.string.permit_number));
                            finalMap.put("permitvtdt", appFolio.getString(R.string.validity));
                            finalMap.put("permitdescription", appFolio.getString(R.string.type_of_permit));
                        }
                    } else {
                        if (entityCode.equalsIgnoreCase("INV") || entityCode.equalsIgnoreCase("DIPL")) {
                            finalMap.put("name", appFolio.getString(R.string.name));
                            finalMap.put("fathername", appFolio.getString(R.string.fathers_name));
                            finalMap.put("dob", appFolio.getString(R.string.dob));
                            finalMap.put("chasisno", appFolio.getString(R.string.chassis_number));
                            finalMap.put("regno", appFolio.getString(R.string.reg_no));
                        } else {
                            finalMap.put("regno", appFolio.getString(R.string.reg_no));
                            finalMap.put("makername", appFolio.getString(R.string.vehicle_owner_name));
                            finalMap.put("name", appFolio.getString(R.string.representative_name));
                            finalMap.put("chasisno", appFolio.getString(R.string.chassis_number));
                        }

                        //rc address details
                        if (serviceName2.equals(appFolio.getString(R.string.change_address_rc))) {
                            // The three address parts are joined into one "address" field in the
                            // response so the generic row loop can read it. Missing parts become
                            // empty strings, giving for example "A,,".
                            jsonObject.put("address", jsonObject.optString("address1") + "," + jsonObject.optString("address2") + "," + jsonObject.optString("address3"));
                            finalMap.put("address", appFolio.getString(R.string.existing_address_details));
                        }
                    }
                }

                //Uploads shared by the driving licence and registration services
                if (jsonObject.has("form1a") && (jsonObject.optString("form1a").equalsIgnoreCase("Y"))) {
                    final UploadFile uploadFile = new UploadFile(false, "form1a", appFolio.getString(R.string.form_1a), false, R.string.form_1a);
                    uploadFile.setSERVICE("RTAFEST");
                    GOTServicesApplication.uploadKeyLabels.put("form1a", uploadFile);
                }

                if (jsonObject.has("addressproofflag") && jsonObject.optString("addressproofflag").equalsIgnoreCase("Y")) {
                    final UploadFile uploadFile = new UploadFile(false, "addressproof", appFolio.getString(R.string.address_proof), false, R.string.address_proof);
                    uploadFile.setSERVICE("RTAFEST");
                    GOTServicesApplication.uploadKeyLabels.put("addressproof", uploadFile);
                }

                //rc address changes
                if (serviceName2.equals(appFolio.getString(R.string.change_address_rc)) || serviceName2.equals(appFolio.getString(R.string.issue_of_cc_rc))) {
                    if (serviceName2.equals(appFolio.getString(R.string.change_address_rc))) {
                        if (jsonObject.optString("addressproof").equalsIgnoreCase("Y")) {
                            addressProofLabel.setVisibility(View.VISIBLE);
                            UploadFile uploadFile = new UploadFile(false, "addressproofattach", appFolio.getString(R.string.address_proof_front), false, R.string.address_proof_front);
                            uploadFile.setSERVICE("RTAFEST");
                            GOTServicesApplication.uploadKeyLabels.put("addressproofattach", uploadFile);

                            // The first argument is true only for back-side uploads such as the
                            // address, ID and RC backs. It pairs each back side with the front
                            // entry added just before it.
                            uploadFile = new UploadFile(true, "addressproof1", appFolio.getString(R.string.address_proof_back), false, R.string.address_proof_back);
                            uploadFile.setSERVICE("RTAFEST");
                            GOTServicesApplication.uploadKeyLabels.put("addressproof1", uploadFile);
                        }
                    }

                    if (jsonObject.optString("idproof").equalsIgnoreCase("Y")) {
                        UploadFile uploadFile = new UploadFile(false, "idproof", appFolio.getString(R.string.id_proof_front), false, R.string.id_proof_front);
                        uploadFile.setSERVICE("RTAFEST");
                        GOTServicesApplication.uploadKeyLabels.put("idproof", uploadFile);

                        uploadFile = new UploadFile(true, "idproof1", appFolio.getString(R.string.id_proof_back), false, R.string.id_proof_back);
                        uploadFile.setSERVICE("RTAFEST");
                        GOTServicesApplication.uploadKeyLabels.put("idproof1", uploadFile);
                    }


                    if (jsonObject.optString("rcfront").equalsIgnoreCase("Y")) {
                        UploadFile uploadFile = new UploadFile(false, "rcfront", appFolio.getString(R.string.rc_front), false, R.string.rc_front);
                        uploadFile.setSERVICE("RTAFEST");
                        GOTServicesApplication.uploadKeyLabels.put("rcfront", uploadFile);
                    }


                    if (jsonObject.optString("rcback").equalsIgnoreCase("Y")) {
                        UploadFile uploadFile = new UploadFile(false, "rcback", appFolio.getString(R.string.rc_back), false, R.string.rc_back);
                        uploadFile.setSERVICE("RTAFEST");
                        GOTServicesApplication.uploadKeyLabels.put("rcback", uploadFile);
                    }

                    // When insurance or PUC is not available on record ("N"), a document upload is
                    // required instead. RC services and permit services use different keys for
                    // insurance.
                    if (jsonObject.optString("insuranceavail").equalsIgnoreCase("N")) {
                        final UploadFile uploadFile = new UploadFile(false, "insurancecertificateattach", appFolio.getString(R.string.insurance_proof), false, R.string.insurance_proof);
                        uploadFile.setSERVICE("RTAFEST");
                        GOTServicesApplication.uploadKeyLabels.put("insurancecertificateattach", uploadFile);
                    }
                    if (jsonObject.optString("pucavail").equalsIgnoreCase("N")) {
                        final UploadFile uploadFile = new UploadFile(false, "pollutioncertificateattach", appFolio.getString(R.string.pucc_doc), false, R.string.pucc_doc);
                        uploadFile.setSERVICE("RTAFEST");
                        GOTServicesApplication.uploadKeyLabels.put("pollutioncertificateattach", uploadFile);
                    }
                }

                //permit services
                if ((serviceName2.equals(appFolio.getString(R.string.renewal_of_permit))) || serviceName2.equals(appFolio.getString(R.string.issue_of_duplicate_permit)) ||
                        serviceName2.equals(appFolio.getString(R.string.issue_of_new_permit)) || serviceName2.equals(appFolio.getString(R.string.issue_of_temporary_permit))) {
                    if (jsonObject.optString("insuranceavail").equalsIgnoreCase("N")) {
                        final UploadFile uploadFile = new UploadFile(false, "vehicleinsuranceattach", appFolio.getString(R.string.insurance_proof), false, R.string.insurance_proof);
                        uploadFile.setSERVICE("RTAFEST");
                        GOTServicesApplication.uploadKeyLabels.put("vehicleinsuranceattach", uploadFile);
                    }

                    if (jsonObject.optString("pucavail").equalsIgnoreCase("N")) {
                        // For permit services this replaces the RC-service PUC entry under the
                        // same key, with a different label.
                        final UploadFile uploadFile = new UploadFile(false, "pollutioncertificateattach", appFolio.getString(R.string.puc_proof), false, R.string.puc_proof);
                        uploadFile.setSERVICE("RTAFEST");
                        GOTServicesApplication.uploadKeyLabels.put("pollutioncertificateattach", uploadFile);
                    }

                    if (serviceName2.equals(appFolio.getString(R.string.issue_of_duplicate_permit)) || serviceName2.equals(appFolio.getString(R.string.issue_of_new_permit))) {
                        final UploadFile uploadFile = new UploadFile(false, "rcscancopy", appFolio.getString(R.string.rc_scan_copy), false, R.string.rc_scan_copy);
                        uploadFile.setSERVICE("RTAFEST");
                        GOTServicesApplication.uploadKeyLabels.put("rcscancopy", uploadFile);
                    }
                }

                //first aid certificate, medical certificate
                if (detailsJson.optString("firstaidcert").equalsIgnoreCase("Y")) {
                    if (serviceName2.equals(appFolio.getString(R.string.issue_of_hazardous))) {
                        final UploadFile uploadFile = new UploadFile(false, "firstaidcertificate", appFolio.getString(R.string.htc), false, R.string.htc);
                        uploadFile.setSERVICE("RTAFEST");
                        GOTServicesApplication.uploadKeyLabels.put("firstaidcertificate", uploadFile);
                    } else {
                        final UploadFile uploadFile = new UploadFile(false, "firstaidcertificate", appFolio.getString(R.string.fic), false, R.string.fic);
                        uploadFile.setSERVICE("RTAFEST");
                        GOTServicesApplication.uploadKeyLabels.put("firstaidcertificate", uploadFile);
                    }
                }
                if (detailsJson.optString("medicalcertflag").equalsIgnoreCase("Y")) {
                    final UploadFile uploadFile = new UploadFile(false, "medicalcertificate", appFolio.getString(R.string.mcftcdagt), false, R.string.mcftcdagt);
                    uploadFile.setSERVICE("RTAFEST");
                    GOTServicesApplication.uploadKeyLabels.put("medicalcertificate", uploadFile);
                }

                // For 208, 217 and 218 this is called once, after every conditional upload has
                // been registered.
                populateUploadLayout(searchResultsLayout);
            }
            LayoutInflater inflater = LayoutInflater.from(appFolio);
            for (Map.Entry<String, String> entry : finalMap.entrySet()) {
                String key = entry.getKey();
                // Rows are inflated without a parent and added to detailsLayout2 one at a time.
                // Earlier rows are not removed here, so calling this again adds duplicates.
                View view = inflater.inflate(R.layout.item_key_value, null, false);
                TextView label = (TextView) view.findViewById(R.id.label);
                TextView labelValue = (TextView) view.findViewById(R.id.labelvalue);

                // Only the permit heading row is coloured. The color int is inserted as a decimal
                // number into the font tag, for example -16777216.
                if (appFolio.getString(R.string.existing_permit_details).equalsIgnoreCase(finalMap.get(key))) {
                    label.setText(HtmlCompat.fromHtml("<font color=" + ContextCompat.getColor(appFolio, R.color.bill_payment_title_color) + ">" + (finalMap.get(key)), 0));
                } else {
                    label.setText(finalMap.get(key));
                }

                // Values are read from jsonObject by the same keys used as labels, so each
                // finalMap key must match the response field name exactly. The RC branches use
                // "chassicno"/"regnno" or "chasisno"/"regno" depending on the service for this
                // reason.
                String value = Utils.getString(jsonObject, key);
                if (key.equals("dob")) {
                    // The date of birth may carry a time part after a space. Only the text before
                    // the first space is kept, so "01/02/1990 00:00" becomes "01/02/1990".
                    String[] split = value.split(" ");
                    value = split[0];
                } else if (key.equals("existingvechileclass")) {
                    // A "code#label" value is shown as its label. A value without '#' is shown as
                    // it is.
                    if (value.contains("#")) {
                        String[] split = value.split("#");
                        value = split[1];
                    }
                } else if (key.equals("vehiclecategory")) {
                    // This key is never put in finalMap above, so this branch is reached only if
                    // such a key is added later.
                    value = Utils.getString(detailsJson.getJSONObject("vehicledetail"), "vehiclecategory");
                } else if (key.equals("vehicledesc")) {
                    // The vehicle description comes from the nested "vehicledetail" object in
                    // detailsJson, not from the response. If that object is missing, getJSONObject
                    // throws and the rest of the rows are not shown.
                    value = Utils.getString(detailsJson.getJSONObject("vehicledetail"), "vehicledesc");
                }

                labelValue.setText(value);
                detailsLayout2.addView(view);
            }
            // Focus moves to the next button after the rows are built, so the screen does not open
            // on a field inside the added rows.
            nextButton.requestFocus();

        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

}

package com.galbevel.gotservices.utils;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import com.galbevel.gotservices.R;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.json.JSONObject;

/**
 * Static helpers shared by service screens; the class holds no state.
 */
public class Utils {

    // Returns the labels of the documents to upload for a service; for some services only the docs view is shown.
    public static List<String> getDocsListByService(Context context, Integer serviceID, TextView docsLayout) {
        // A new list is built on every call, so callers may change it freely. An id that matches
        // no branch gets this list back empty, never null.
        List<String> list = new ArrayList<>();

        // Each comparison unboxes serviceID, so a null id throws NullPointerException here.
        // Services 22, 18 and 28 add no labels and only reveal docsLayout, so their callers always
        // get an empty list.
        if(serviceID == 22) {
            // docsLayout may be null; then the visibility change is skipped and only the returned
            // list matters. This method only ever sets the view VISIBLE and never hides it, so a
            // reused view keeps whatever visibility it already had for ids that don't touch it.
            if(docsLayout != null) {
                docsLayout.setVisibility(View.VISIBLE);
            }
        } else if(serviceID == 16) {
            list.add(context.getString(R.string.id_proof_aadhaar_card));
            list.add(context.getString(R.string.income_proof_doc));
        } else if(serviceID == 18) {
            if(docsLayout != null) {
                docsLayout.setVisibility(View.VISIBLE);
            }
        } else if(serviceID == 173) {
            list.add(context.getString(R.string.id_proof_aadhaar_card));
        } else if(serviceID == 19) {
            list.add(context.getString(R.string.id_proof_aadhaar_card));
            list.add(context.getString(R.string.ebc_upload_income_proof));
        } else if(serviceID == 20) {
            list.add(context.getString(R.string.id_proof_aadhaar_card));
            list.add(context.getString(R.string.doc_upload_it_returns));
        } else if(serviceID == 21) {
            list.add(context.getString(R.string.id_proof_aadhaar_card));
            list.add(context.getString(R.string.secondary_proof_fmc_str));
        } else if(serviceID == 17) {
            list.add(context.getString(R.string.id_proof_aadhaar_card));
            list.add(context.getString(R.string.uploadPassportProof));
            list.add(context.getString(R.string.uploadHomeProof));
        } else if(serviceID == 23 || serviceID == 25
            || serviceID == 24 || serviceID == 175
            || serviceID == 178 || serviceID == 179 || serviceID == 180
                || serviceID == 146 || serviceID == 183) {

            // Nine ids share this pair of labels, so editing these lines changes the list for all
            // of them.
            list.add(context.getString(R.string.uploadIDProof));
            list.add(context.getString(R.string.uploadPassportProof));
        } else if(serviceID == 26 || serviceID == 27
                || serviceID == 147 || serviceID == 151) {
            // Four ids share this single label; a change here affects each of them.
            list.add(context.getString(R.string.uploadIDProof));
        } else if(serviceID == 33) {
            list.add(context.getString(R.string.child_name_inclusion_affidavit_upload));
            list.add(context.getString(R.string.upload_child_name_inclusion_original_birth_cert));
            list.add(context.getString(R.string.upload_child_name_inclusion_residence_proof));
            list.add(context.getString(R.string.upload_child_name_inclusion_bonafide));
        }
        else if(serviceID == 181) {
            list.add(context.getString(R.string.non_availability_issued_birth));
        }
        else if(serviceID == 182) {
            list.add(context.getString(R.string.non_availability_issued_death));
        }
        else if(serviceID == 66) {
            list.add(context.getString(R.string.upload_original_birth_cert_issued_by_registrar));
            list.add(context.getString(R.string.upload_parents_declaration_for_certificate_for_birth_death));
            list.add(context.getString(R.string.upload_notary_affidavit_for_birth_death));
            list.add(context.getString(R.string.upload_available_documents));
        }
        else if(serviceID == 67) {
            list.add(context.getString(R.string.upload_original_death_cert_issued_by_registrar));
            list.add(context.getString(R.string.upload_parents_declaration_for_certificate_for_death_death));
            list.add(context.getString(R.string.upload_notary_affidavit_for_birth_death));
            list.add(context.getString(R.string.upload_available_documents));
            list.add(context.getString(R.string.upload_medico_legal_death_documents));
        }
        else if(serviceID == 64) {
            list.add(context.getString(R.string.uploadNotarizedAffidavitProof));
            list.add(context.getString(R.string.uploadSchoolBonafiedForNonAvail));
            list.add(context.getString(R.string.uploadRationCardOrAnyOtherProof));
            list.add(context.getString(R.string.uploadAnyOtherSupportingDocProof));
        }
        else if(serviceID == 360) {
            list.add(context.getString(R.string.any_docs_upload));
            // The fixed label comes first, then every entry of the string array in array order.
            // The list length therefore depends on the size of that array resource.
            Collections.addAll(list , context.getResources().getStringArray(R.array.array_support_docs_non_availability_death_cdma));
        }
        else if(serviceID == 70) {
            list.add(context.getString(R.string.residence_proof));
            list.add(context.getString(R.string.school_bonafide));
            list.add(context.getString(R.string.ssc));
            list.add(context.getString(R.string.uploadNotarizedAffidavitProof));
        }
        else if(serviceID == 359) {
            list.add(context.getString(R.string.uploadRationCardOrAnyOtherProof));
            list.add(context.getString(R.string.uploadNotarizedAffidavitProof));
            list.add(context.getString(R.string.uploadAnyOtherSupportingToProvePlaceofDeath));
            list.add(context.getString(R.string.uploadBurialGroundReceiptNADeath));
            list.add(context.getString(R.string.uploadAnyOtherSupportingDocProof));
            list.add(context.getString(R.string.upload_any_medical_legal_cases_proof));
        }
        else if(serviceID == 158) {
            list.add(context.getString(R.string.id_proof_aadhaar_card));
        }
        else if(serviceID == 28) {
            if(docsLayout != null) {
                docsLayout.setVisibility(View.VISIBLE);
            }
        }
        else if(serviceID == 29) {
            list.add(context.getString(R.string.label_upload_noc_petrol_site_plan));
            list.add(context.getString(R.string.label_upload_noc_petrol_copy_of_passbook));
            list.add(context.getString(R.string.label_upload_noc_petrol_lease_agreement));
            list.add(context.getString(R.string.label_upload_noc_petrol_letter_of_intent_issed_by_oil_cmpny));
            list.add(context.getString(R.string.label_upload_noc_petrol_extract_pahani));
        }
        else if(serviceID == 30) {
            list.add(context.getString(R.string.label_upload_1954_55_kasara_pahani_or_74_75_pahani));
            list.add(context.getString(R.string.label_upload_family_tree_or_reln_with_inamdar));
        }
        else if(serviceID == 35) {
            list.add(context.getString(R.string.label_upload_mtation_registered_doc_copies));
            list.add(context.getString(R.string.label_upload_mtation_old_pattadar_passbook_etc));
            list.add(context.getString(R.string.label_upload_mutation_recent_passport_photos));
            list.add(context.getString(R.string.label_upload_mutation_signature));

            // Service 35 is the only branch that both returns labels and reveals docsLayout.
            if(docsLayout != null) {
                docsLayout.setVisibility(View.VISIBLE);
            }
        }
        else if(serviceID == 36) {
            list.add(context.getString(R.string.id_proof_aadhaar_card));
            list.add(context.getString(R.string.upload_doc_dobor_sscor_studycert));
            list.add(context.getString(R.string.upload_doc_issued_to_family_or_sangam_certificate));
        }
        else if(serviceID == 176) {
            list.add(context.getString(R.string.id_proof_aadhaar_card));
            list.add(context.getString(R.string.study_certificate));
            list.add(context.getString(R.string.ssc_certificate));
        } else if(serviceID == 130 || serviceID == 150
                || serviceID == 323 || serviceID == 358 || serviceID == 362) {
            list.add(context.getString(R.string.donation_proof));
        } else if(serviceID == 96) {
            list.add(context.getString(R.string.label_mee_seva_upload_photo));
        } else if(serviceID == 140) {
            list.add(context.getString(R.string.petition_id));
        } else if(serviceID == 141) {
            list.add(context.getString(R.string.fir_no));
        } else if(serviceID == 134) {
            list.add(context.getString(R.string.pla_req_reg_1));
        } else if(serviceID == 135) {
            list.add(context.getString(R.string.pla_req_reg_status_1));
        } else if(serviceID == 136) {
            list.add(context.getString(R.string.pla_req_auth_1));
        }else if(serviceID == 174) {
            list.add(context.getString(R.string.id_proof_extarct_passbook));
            list.add(context.getString(R.string.id_proof_affedivit));
        } else if(serviceID == 196) {
            list.add(context.getString(R.string.id_proof_latest_pahani));
            list.add(context.getString(R.string.id_proof_pattadhar_passbook));
            list.add(context.getString(R.string.id_proof_address_relation));
        } else if(serviceID == 188) {
            list.add(context.getString(R.string.uploadIDProof));
        } else if(serviceID == 189) {
            list.add(context.getString(R.string.ipvpad));
            list.add(context.getString(R.string.caste_certificate_if_sc_st));
            list.add(context.getString(R.string.ownership_certificate));
            list.add(context.getString(R.string.munipality_gram_panchayat_certificate));
            list.add(context.getString(R.string.indemnity_bond));
            list.add(context.getString(R.string.transfer_transfree_doc));
            list.add(context.getString(R.string.latest_bill_receipt));
        } else if(serviceID == 190) {
            list.add(context.getString(R.string.missing_docs));
        } else if(serviceID == 200) {
            list.add(context.getString(R.string.htc));
            list.add(context.getString(R.string.form_1a));
        } else if(serviceID == 301) {
            list.add(context.getString(R.string.fic));
        } else if(serviceID == 304 || serviceID == 307
                || serviceID == 195 || serviceID == 198) {
            list.add(context.getString(R.string.form1));
            list.add(context.getString(R.string.form_1a));
        }  else if(serviceID == 306) {
            list.add(context.getString(R.string.address_proof));
            list.add(context.getString(R.string.any_docs_upload));
            // Same pattern as the other array-backed branches: fixed labels first, then the whole
            // support-docs array in order.
            Collections.addAll(list , context.getResources().getStringArray(R.array.array_support_docs));
        } else if(serviceID == 309) {
            list.add(context.getString(R.string.address_proof));
            list.add(context.getString(R.string.upload_id_proof));
            list.add(context.getString(R.string.petition_proof));
            list.add(context.getString(R.string.others));
        } else if(serviceID == 313) {
            list.add(context.getString(R.string.insurance_proof));
            list.add(context.getString(R.string.puc_proof));
            list.add(context.getString(R.string.address_proof));
            list.add(context.getString(R.string.any_docs_upload));
            Collections.addAll(list ,context.getResources().getStringArray(R.array.array_support_docs));
        } else if(serviceID == 314 || serviceID == 315
                    || serviceID == 316 || serviceID == 317
                    || serviceID == 318) {
            list.add(context.getString(R.string.insurance_proof));
            list.add(context.getString(R.string.puc_proof));
        } else if(serviceID == 351) {
            list.add(context.getString(R.string.any_docs_upload));

            Collections.addAll(list ,context.getResources().getStringArray(R.array.array_support_docs_cdma_birth_corrections));
        }

        // Labels come back in the order of the add calls, so reordering lines changes the order
        // the caller receives them in.
        return list;
    }

    /**
     * Reads an optional number. It returns null when the field is absent, JSON null, an empty
     * string or not a number, so a caller can tell "no value" apart from 0.0.
     */
    public static Double getDouble(JSONObject jsonObject, String field) {
        Double val = null;
        // A null jsonObject or any JSONException ends in the empty catch below. The method then
        // returns null rather than throwing.
        try {
            // isNull is true both for a missing key and for an explicit JSON null, so neither case
            // reaches getString, which throws for a missing key.
            if(jsonObject.isNull(field)) {
                return null;
            }
            // getString renders numbers as text too, so only a truly empty string stops here. An
            // empty string would otherwise fail in getDouble.
            if(TextUtils.isEmpty(jsonObject.getString(field))) {
                return null;
            }
            // getDouble also accepts numeric strings: "12.5" gives 12.5. Text that isn't a number
            // throws, and the empty catch leaves val null.
            val = jsonObject.getDouble(field);
        } catch(Exception e) {
        }

        return val;
    }

}

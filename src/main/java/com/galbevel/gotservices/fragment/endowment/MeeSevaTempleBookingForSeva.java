/*
 * Runs a multi-step temple seva booking form in an Android fragment, from picking a seva, batch
 * and date, through the devotee, applicant and upload sections, to handing a JSON payment request
 * to the host activity. Each server call is posted with a numeric task code, and every reply comes
 * back through onFinish, whose switch on that code fills the spinners and the JSON arrays that
 * later turn a spinner position into a server id. Sections open one at a time as each section's
 * validator passes. The final Proceed button reruns all validators, then a confirmation dialog
 * leads to one of two payload builders chosen by the service name. The selected temple, the
 * batches and the lookup lists live in fields, so the payload builders depend on the earlier
 * replies having arrived.
 */
package com.galbevel.gotservices.fragment.endowment;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.textfield.TextInputLayout;
import com.galbevel.gotservices.GOTServicesApplication;
import com.galbevel.gotservices.R;
import com.galbevel.gotservices.TAppFolio;
import com.galbevel.gotservices.adapter.CustomSpinnerAdapter;
import com.galbevel.gotservices.callbacks.SpinnerCallback;
import com.galbevel.gotservices.common.AppAnalytic;
import com.galbevel.gotservices.common.Item;
import com.galbevel.gotservices.constants.APIConstants;
import com.galbevel.gotservices.dao.APIDao;
import com.galbevel.gotservices.dialogfragments.CalendarDialog;
import com.galbevel.gotservices.dialogfragments.ConfirmDetailsDialog;
import com.galbevel.gotservices.dialogfragments.MessageDialog;
import com.galbevel.gotservices.dto.PaymentValues;
import com.galbevel.gotservices.dto.UploadFile;
import com.galbevel.gotservices.fragment.Parent;
import com.galbevel.gotservices.tasks.HTTPPostTask;
import com.galbevel.gotservices.utils.TraceUtils;
import com.galbevel.gotservices.utils.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own listener for spinner selections, date picks and search-dialog results.
 * Button clicks come in through the overridden onClick, and network replies through onFinish and
 * onError.
 */
public class MeeSevaTempleBookingForSeva extends Parent implements
		AdapterView.OnItemSelectedListener,
        DatePickerDialog.OnDateSetListener,
		SpinnerCallback {

	/**
	 * Log tag; onItemSelected shadows it with a local variable holding the same value.
	 */
	private static final String TAG = MeeSevaTempleBookingForSeva.class.getName();

	/**
	 * Static, so one value is shared by every instance of this fragment. onCreateView overwrites
	 * it from the arguments. It chooses the upload keys, the service field of each request and, in
	 * proceedToPayment, the payment action and description.
	 */
	private static String serviceName = "";
	private APIDao apiDao;
	/**
	 * Set only for SSRSVD_SEVA in onCreateView. When true, the email input is made visible, and
	 * that visibility makes validateDevoteeDetails check the email format.
	 */
	private boolean showEmailField = false;

	/**
	 * devoteeDetailsView is revealed by the 1005 reply in onFinish; the other three are revealed
	 * in onClick by the Continue button of the section above them.
	 */
	private View devoteeDetailsView, applicantRelationDetailsView, uploadProofsView, paymentDetailsView;
	private Button darshanDetailsContinueButton,
				devoteeDetailsContinueButton,
				applicantDetailsContinueButton,
				uploadDocContinueButton;
	/**
	 * Two copies of the charge labels. The plain ones sit in the devotee section and the Value
	 * ones in the payment section. populateSevaDetails fills both, but the payload builders read
	 * amounts only from the Value ones.
	 */
	private TextView sevaChargeTextView, userChargeTextView, totalChargeTextView,
			sevaChargeValueTextView, userChargeValueTextView, totalChargeValueTextView;
	private LinearLayout darshanamDetailsTotalLayout,
			darshanamDetailsLayout, spinnersAddressLayout, othersAddressLayout;
	private TAppFolio appActivity;
	private Parent.OnFragmentInteractionListener fragmentListener;
	/**
	 * Reply stored by the 521 case. Its templeId goes into every seva, batch and payment request.
	 * The 1005 case also passes it to populateSevaDetails.
	 */
	private JSONObject templeDetails;
	private EditText applicationNumberEditText, sevaDescriptionEditText, sevaTypeEditText;
	private TextView availableTicketsTextView;
	private Spinner sevaBatchSpinner, sevaNameSpinner;
    /**
     * Lists from the server whose element i backs spinner position i + 1, because each spinner
     * gets a prompt item inserted at position 0. For example, district position 3 reads districts
     * index 2.
     */
    private JSONArray sevas, districts, mandals, villages;
	private Spinner mandalSpinner, districtSpinner, villageSpinner;
	private EditText sevaBookingDateEditText,
			devoteeNameEditText,
			mobileNumberEditText,
			emailEditText,
			districtNameEditText,
			villageNameEditText,
			mandalNameEditText,
            stateNameEditText,
			idProofNumberEditText,
			applicantNameEditText;
	private TextInputLayout mobileNumberLayout, emailLayout, idProofDescLayout, idProofNumberLayout;

	private RadioGroup genderRadioGroup;
	private Spinner stateSpinner;
	private Spinner idProofSpinner;
	/**
	 * Set to this fragment in onCreateView and handed to the search dialog, so a chosen entry
	 * comes back through selectedPosition.
	 */
	private SpinnerCallback spinnerCallback;
    private Spinner relationSpinner;
    private JSONArray relations;
	private JSONArray idProofs;

	/**
	 * Snapshot from getViewsDataForPrimary taken at the end of onCreateView; isDirty compares the
	 * current value against it.
	 */
	private String initialData = ""; 
	private CheckBox termsCheckBox;
    /**
     * The whole successful 102 reply. Its dates array feeds the calendar dialog, and while it is
     * null, tapping the booking date field opens nothing.
     */
    private JSONObject sevaBatchDetails;
    /**
     * Created by showConfirmationDialog and closed by the continueSubmitTV click before a payload
     * is built.
     */
    private ConfirmDetailsDialog confirmDialog;
    /**
     * Batch list from the 101 reply, indexed by batch spinner position minus one in
     * getSelectedBatchId and populateSevaDetails.
     */
    private JSONArray batches;
    /**
     * Reply stored by the 501 case; the document list info icon passes it to
     * showDocumentListDialog.
     */
    private JSONObject applicationDetails;
    private String serviceTitle;
    private String deptTitle;
    private int serviceId;
    /**
     * Kept after the first onCreateView, so later calls return the same inflated view with its
     * entered values.
     */
    private View rootView;

    /**
     * Attached to the overlay views placed over each spinner. Each overlay's tag holds the id of
     * the spinner it covers, and launchSpinnerSearch reads that id.
     */
    public View.OnClickListener onClickListener = v -> launchSpinnerSearch(v);

    /**
     * Builds the SGS_SEVA payment request: top-level identity, temple, seva, batch and date
     * fields, plus nested Profile, Charge and Document objects. It passes the request in a
     * PaymentValues to launchPaymentModeOptions. Keys are capitalised, such as BatchId and
     * SevaBookingDate, unlike those in proceedToPayment. Any exception is logged and no payment
     * screen opens. For example, a spinner still on its prompt gives index -1 and throws.
     */
    private void proceedSgsPayment() {
        try {
            JSONObject completeJson = new JSONObject();

            // The current epoch milliseconds, as a string, serve as the tid of each request.
            completeJson.put("tid", System.currentTimeMillis() + "");
            completeJson.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            completeJson.put("channel", "ANDROID");
            completeJson.put("service", serviceName);

            // The same application number text goes into both documentrefnumbers and
            // ApplicationNo.
            completeJson.put("documentrefnumbers", "" + applicationNumberEditText.getText().toString());

            completeJson.put("templeid", Utils.getString(templeDetails, "templeId"));
            completeJson.put("sevaid", getSelectedSevaId());
            completeJson.put("BatchId", getSelectedBatchId());
            completeJson.put("SevaBookingDate", sevaBookingDateEditText.getText().toString());


            completeJson.put("ApplicationNo", "" + applicationNumberEditText.getText().toString());
            completeJson.put("ApplicantName", "" + applicantNameEditText.getText().toString());
            completeJson.put("DeliveryType", "01");

            JSONObject profileJson = new JSONObject();

            profileJson.put("CountryId", "01");

            String villageKey, villageValue;
            // State position 1 means the address was picked from the district, mandal and village
            // spinners and is sent as ids with StateId 02. Any other position sends the typed
            // names with StateId 99.
            if(stateSpinner.getSelectedItemPosition() == 1) {
                profileJson.put("StateId", "02");
                // Each selected position is shifted down by one to skip the prompt item.
                // validateDevoteeDetails has already required positions above 0 for this branch.
                JSONObject districtJson = this.districts.getJSONObject(
                        districtSpinner.getSelectedItemPosition() - 1);

                JSONObject mandalJson = this.mandals.getJSONObject(
                        mandalSpinner.getSelectedItemPosition() - 1);
                JSONObject villageJson = this.villages.getJSONObject(
                        villageSpinner.getSelectedItemPosition() - 1);

                TraceUtils.logE(TAG, "Selected Address JSONS: District: " + districtJson +
                        "\nMandal: " + mandalJson + "\nVillage: " + villageJson);

                profileJson.put("District", Utils.getString(districtJson, "id"));
                profileJson.put("Mandal", Utils.getString(mandalJson, "id"));
                // The village key differs by branch, Village with an id or VillageName with typed
                // text, so a single put after the branch writes it.
                villageKey = "Village";
                villageValue = Utils.getString(villageJson, "id");
            } else {
                profileJson.put("StateId", "99");
                profileJson.put("StateName", stateNameEditText.getText().toString());
                profileJson.put("DistrictName", districtNameEditText.getText().toString());
                profileJson.put("MandalName", mandalNameEditText.getText().toString());
                villageKey = "VillageName";
                villageValue = villageNameEditText.getText().toString();
            }
            profileJson.put(villageKey, villageValue);

            // The relation lookup also subtracts one. validateApplicantDetails guarantees a real
            // selection before this runs.
            profileJson.put("RelationId", Utils.getString(this.relations.getJSONObject(
                    relationSpinner.getSelectedItemPosition() - 1), "id"));
            profileJson.put("DevoteeName", devoteeNameEditText.getText().toString());
            profileJson.put("EmailId", emailEditText.getText().toString());
            profileJson.put("phoneNo", mobileNumberEditText.getText().toString());
            // Any checked button other than the male one, including no button checked, is sent as
            // F.
            profileJson.put("Gender", genderRadioGroup.getCheckedRadioButtonId() ==
                    R.id.maleRadioButton ? "M" : "F");

            JSONObject chargeJson = new JSONObject();
            // The rupee_symbol string plus a space is stripped from the displayed amounts, so a
            // label showing that prefix and 520.00 sends 520.00. replaceAll treats the prefix as a
            // regular expression.
            String space = appActivity.getString(R.string.rupee_symbol) + " ";
            chargeJson.put("SevaAmount", sevaChargeValueTextView.getText().toString().replaceAll(
                    space, ""));
            chargeJson.put("Usercharges", userChargeValueTextView.getText().toString().replaceAll(
                    space, ""));
            chargeJson.put("TotalAmount", totalChargeValueTextView.getText().toString().replaceAll(
                    space, ""));


            JSONObject documentsJson = new JSONObject();
            // The proof name is read from the same idProofs entry whose id getSelectedIdProofId
            // returns.
            JSONObject proofJson = (JSONObject) this.idProofs.get(
                    idProofSpinner.getSelectedItemPosition() - 1);
            String proofName = Utils.getString(proofJson, "name");
            documentsJson.put("ProofDocumentID", "" + getSelectedIdProofId());
            documentsJson.put("ProofDocumentNumber", idProofNumberEditText.getText().toString());
            documentsJson.put("ProofDocumentName", proofName);
            documentsJson.put("DocApplicationform", "");

            // Adds the server file id of each upload registered in onCreateView under that
            // upload's key. Entries that have no file id yet are left out of Document.
            for(String key : GOTServicesApplication.uploadKeyLabels.keySet()) {
                UploadFile uploadFile = GOTServicesApplication.uploadKeyLabels.get(key);
                if (uploadFile != null)
                    if (uploadFile.getFileId() != null)
                        documentsJson.put(key, uploadFile.getFileId());
            }

            // The three nested objects are attached last, after every field has been put into
            // them.
            completeJson.put("Profile", profileJson);
            completeJson.put("Charge", chargeJson);
            completeJson.put("Document", documentsJson);
            TraceUtils.logE(TAG, "Complete Json for Seva Book Transaction number: \n" +
                    completeJson.toString());

            // The amount to pay is the same stripped total sent as TotalAmount. The service type
            // MESEVA, action 43 and description SGS_SEVA are fixed on this path.
            PaymentValues paymentValues = new PaymentValues();
            paymentValues.setAmountToBePaid(totalChargeValueTextView.getText().toString()
                    .replaceAll(space, ""));
            paymentValues.setBodyJson(completeJson.toString());
            paymentValues.setServiceType("MESEVA");
            paymentValues.setActionId("43");
            paymentValues.setDescValue("SGS_SEVA");
            appActivity.launchPaymentModeOptions(paymentValues);
        } catch (Exception exception) {
            TraceUtils.logException(exception);
        }
    }

    /**
     * Posts a signed JSON request with header Action 117 for one temple, seva and batch. The reply
     * returns to onFinish as task 102, which stores it as sevaBatchDetails, the source of bookable
     * dates for the calendar.
     */
    private void fetchSevaBatchDetails(String templeId, String service, String sevaId, String batchID) {
        String domain = Utils.getPropertyValue(appActivity, "domain");
        HTTPPostTask httpPostTask = new HTTPPostTask(appActivity, this);
        httpPostTask.setSignatureEnable(true);

        Item headersDummy = APIConstants.getReqHeaders(appActivity);
        headersDummy.setAttribute("Service", "meseva");
        headersDummy.setAttribute("Action", "117");
        // Each request carries the device's local IP address in the X-FORWARDIP header.
        headersDummy.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        httpPostTask.setHeaders(headersDummy);
        TraceUtils.logE("MeesevaTempleBookingForSeva", "Request Headers: " + headersDummy);

        httpPostTask.setContentType("application/json");

        JSONObject jsonBodyDummy = new JSONObject();
        try {
            jsonBodyDummy.put("tid", System.currentTimeMillis() + "");
            jsonBodyDummy.put("mobileNo", apiDao.getString("userMobileNumber",""));
            jsonBodyDummy.put("channel", "ANDROID");
            jsonBodyDummy.put("service", service);

            jsonBodyDummy.put("templeid", templeId);
            jsonBodyDummy.put("sevaid", sevaId);
            jsonBodyDummy.put("batchId", batchID);
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
        String postData = jsonBodyDummy.toString();
        // Task code 102 is how onFinish tells this reply apart from the others.
        httpPostTask.userRequest(appActivity.getString(R.string.please_wait),
                102, domain, postData);
    }

    /**
     * Asks for the batches of one seva with header Action 40. The reply arrives as task 101, which
     * rebuilds the batch spinner.
     */
    private void fetchSevaBatches(String templeId, String service, String sevaId) {
        String domain = Utils.getPropertyValue(appActivity, "domain");
        HTTPPostTask httpPostTask = new HTTPPostTask(appActivity, this);
        httpPostTask.setSignatureEnable(true);

        Item headersDummy = APIConstants.getReqHeaders(appActivity);
        headersDummy.setAttribute("Service", "meseva");
        headersDummy.setAttribute("Action", "40");
        headersDummy.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        httpPostTask.setHeaders(headersDummy);
        TraceUtils.logE("MeesevaTempleBookingForSeva", "Request Headers: " + headersDummy);

        httpPostTask.setContentType("application/json");

        JSONObject jsonBodyDummy = new JSONObject();
        try {
            jsonBodyDummy.put("tid", System.currentTimeMillis() + "");
            jsonBodyDummy.put("mobileNo", apiDao.getString("userMobileNumber",""));
            jsonBodyDummy.put("channel", "ANDROID");
            jsonBodyDummy.put("service", service);
            jsonBodyDummy.put("templeid", templeId);
            jsonBodyDummy.put("sevaid", sevaId);
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
        String postData = jsonBodyDummy.toString();
        // Task code 101 routes the reply to the batch list case in onFinish.
        httpPostTask.userRequest(appActivity.getString(R.string.please_wait),
                101, domain, postData);
    }

    /**
     * Asks for the charges and description of one seva and batch with header Action 44. A
     * successful task 524 reply goes to populateSevaDetails.
     */
    private void fetchSevaDetails(String templeId, String service, String sevaId, String batchID) {
        String domain = Utils.getPropertyValue(appActivity, "domain");
        HTTPPostTask httpPostTask = new HTTPPostTask(appActivity, this);
        httpPostTask.setSignatureEnable(true);

        Item headersDummy = APIConstants.getReqHeaders(appActivity);
        headersDummy.setAttribute("Service", "meseva");
        headersDummy.setAttribute("Action", "44");
        headersDummy.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        httpPostTask.setHeaders(headersDummy);
        TraceUtils.logE("MeesevaTempleBookingForSeva", "Request Headers: " + headersDummy);

        httpPostTask.setContentType("application/json");

        JSONObject jsonBodyDummy = new JSONObject();
        try {
            jsonBodyDummy.put("tid", System.currentTimeMillis() + "");
            jsonBodyDummy.put("mobileNo", apiDao.getString("userMobileNumber",""));
            jsonBodyDummy.put("channel", "ANDROID");
            jsonBodyDummy.put("service", service);

            jsonBodyDummy.put("templeid", templeId);
            jsonBodyDummy.put("sevaid", sevaId);
            jsonBodyDummy.put("batchId", batchID);
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
        String postData = jsonBodyDummy.toString();
        httpPostTask.userRequest(appActivity.getString(R.string.please_wait),
                524, domain, postData);
    }

    /**
     * Asks for the seva list of a temple with header Action 39. The reply goes to the given
     * callback as task 522 rather than always to this fragment.
     */
    private void fetchSevas(String templeId, String service, Parent callback) {
        String domain = Utils.getPropertyValue(appActivity, "domain");
        HTTPPostTask httpPostTask = new HTTPPostTask(appActivity, callback);
        httpPostTask.setSignatureEnable(true);
        // Cache type 1 with a key built from the service name, so each service keeps its own
        // cached seva list.
        httpPostTask.setCacheType(1);
        httpPostTask.setCacheParam("meeseva_endowment_seva_name_" + service);

        Item headersDummy = APIConstants.getReqHeaders(appActivity);
        headersDummy.setAttribute("Service", "meseva");
        headersDummy.setAttribute("Action", "39");
        headersDummy.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        httpPostTask.setHeaders(headersDummy);
        TraceUtils.logE("TAppFolio", "Request Headers: " + headersDummy);

        httpPostTask.setContentType("application/json");

        JSONObject jsonBodyDummy = new JSONObject();
        try {
            jsonBodyDummy.put("tid", System.currentTimeMillis() + "");
            jsonBodyDummy.put("mobileNo", apiDao.getString("userMobileNumber",""));
            jsonBodyDummy.put("channel", "ANDROID");
            jsonBodyDummy.put("service", service);
            jsonBodyDummy.put("templeid", templeId);
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
        String postData = jsonBodyDummy.toString();
        httpPostTask.userRequest(appActivity.getString(R.string.please_wait),
                522, domain, postData);
    }

    /**
     * Maps the batch spinner position to batchID of batches[position - 1]. It logs and returns an
     * empty string when the prompt is selected, which gives index -1, or when batches is still
     * null.
     */
    private String getSelectedBatchId() {
        try {
            return Utils.getString((JSONObject) batches.get(
                    sevaBatchSpinner.getSelectedItemPosition() - 1), "batchID");
        } catch (Exception exception) {
            TraceUtils.logException(exception);
        }
        return "";
    }

    /**
     * Parses the id of the selected proof as an int; position 2 reads idProofs index 1, and an id
     * of "3" gives 3. It returns 0 after logging if the prompt is selected, the list is missing or
     * the id is not numeric.
     */
    private int getSelectedIdProofId() {
        try {
            return Integer.parseInt(Utils.getString(
                    (JSONObject) idProofs.get(idProofSpinner.getSelectedItemPosition() - 1), "id"));
        } catch (Exception exception) {
            TraceUtils.logException(exception);
        }
        return 0;
    }

    /**
     * Maps the seva spinner position to the id of sevas[position - 1]. It returns an empty string
     * if the prompt is selected or no seva list has arrived.
     */
    private String getSelectedSevaId() {
        try {
            return Utils.getString((JSONObject) sevas.get(sevaNameSpinner.getSelectedItemPosition() - 1), "id");
        } catch (Exception exception) {
            TraceUtils.logException(exception);
        }
        return "";
    }

	/**
	 * Shows a toast and fails when the terms box is unchecked.
	 */
	private boolean validateTermsAccepted() {
		if (!termsCheckBox.isChecked()) {
			appActivity.showToast(appActivity, R.string.please_agree_terms_n_conditions);
			return false;
		}
		return true;
	}

	/**
	 * Checks the trimmed applicant name, then that a relation other than the prompt is chosen. It
	 * returns at the first failure, with an inline error and focus for the text field and a toast
	 * for the spinner.
	 */
	private boolean validateApplicantDetails() {
		if (TextUtils.isEmpty(applicantNameEditText.getText().toString().trim())) {
			applicantNameEditText.setError(appActivity.getString(
					R.string.p_e_informant_name));
			applicantNameEditText.requestFocus();
			return false;
		}

		if (relationSpinner.getSelectedItemPosition() <= 0) {
            appActivity.showToast(appActivity, appActivity.
                    getString(R.string.p_s_relation_with_applicant));
			return false;
		}
		return true;
	}

	/**
	 * Only checks that the date field is not blank. The value itself is filled by the calendar
	 * dialog or by printDifference, so it is not re-parsed here.
	 */
	private boolean validateBookingDate() {
        if (TextUtils.isEmpty(sevaBookingDateEditText.getText().toString().trim())) {
            appActivity.showToast(appActivity, appActivity.
                    getString(R.string.please_select_seva_booking_date));
            return false;
        }
        return true;
    }

    /**
     * Runs checks in screen order and returns at the first failure, so the user sees one error at
     * a time. Mobile and email are checked only when their layouts are visible. After the address
     * checks, a proof must be chosen, and its number must be non-empty and pass
     * Utils.isValidIDProof for the selected proof id.
     */
    private boolean validateDevoteeDetails() {
		if (TextUtils.isEmpty(devoteeNameEditText.getText().toString().trim())) {
			devoteeNameEditText.setError(appActivity.getString(
					R.string.p_e_devotee_name));
			devoteeNameEditText.requestFocus();
			return false;
		}

		if (mobileNumberLayout.getVisibility() == View.VISIBLE &&
				!Utils.isMobileNumberValid(mobileNumberEditText.getText().toString().trim())) {

			// A blank mobile number and an invalid one get different messages.
			if (TextUtils.isEmpty(mobileNumberEditText.getText().toString().trim()))
				mobileNumberEditText.setError(appActivity.getString(
                        R.string.p_e_mobile_number));
			else
				mobileNumberEditText.setError(appActivity.getString(
                        R.string.p_e_valid_mobile_number));
			mobileNumberEditText.requestFocus();
			return false;
		}

		if (emailLayout.getVisibility() == View.VISIBLE &&
				!Utils.isEmailAddressValid(emailEditText.getText().toString().trim())) {
			emailEditText.setError(appActivity.getString(
					R.string.error_invalid_email));
			emailEditText.requestFocus();
			return false;
		}

		// State position 0 is the prompt and always fails.
		if (stateSpinner.getSelectedItemPosition() == 0) {
            appActivity.showToast(appActivity, appActivity.getString(R.string.p_s_state));
			return false;
		}

		// Position 1 needs all three address spinners past their prompts, the same positions the
		// payload builders later subtract one from.
		if (stateSpinner.getSelectedItemPosition() == 1) {
			if (districtSpinner.getSelectedItemPosition() <= 0) {
                appActivity.showToast(appActivity, appActivity.getString(
                        R.string.p_s_district));
				return false;
			}

			if (mandalSpinner.getSelectedItemPosition() <= 0) {
                appActivity.showToast(appActivity, appActivity.getString(
                        R.string.p_s_mandal));
				return false;
			}

			if (villageSpinner.getSelectedItemPosition() <= 0) {
                appActivity.showToast(appActivity, appActivity.getString(
                        R.string.p_s_village_ward));
				return false;
			}
		} else if(stateSpinner.getSelectedItemPosition() == 2) {
			// Position 2 needs all four typed address names, checked after trimming.
			if(TextUtils.isEmpty(stateNameEditText.getText().toString().trim())) {
				stateNameEditText.setError(appActivity.getString(R.string.p_e_state));
				stateNameEditText.requestFocus();
				return false;
			}
			if(TextUtils.isEmpty(districtNameEditText.getText().toString().trim())) {
				districtNameEditText.setError(appActivity.getString(R.string.p_e_district));
				districtNameEditText.requestFocus();
				return false;
			}
			if(TextUtils.isEmpty(mandalNameEditText.getText().toString().trim())) {
				mandalNameEditText.setError(appActivity.getString(R.string.p_e_mandal));
				mandalNameEditText.requestFocus();
				return false;
			}
			if(TextUtils.isEmpty(villageNameEditText.getText().toString().trim())) {
				villageNameEditText.setError(appActivity.getString(R.string.p_e_village_ward));
				villageNameEditText.requestFocus();
				return false;
			}
		}

		// A proof type must be chosen before its number can be checked.
		if (idProofSpinner.getSelectedItemPosition() <= 0) {
            appActivity.showToast(appActivity, appActivity.
                    getString(R.string.p_s_id_proof));
			return false;
		}
		
		if (TextUtils.isEmpty(idProofNumberEditText.getText().toString().trim())) {
			// The message is built from the field's hint, which onItemSelected sets to the
			// selected proof's name.
			idProofNumberEditText.setError(appActivity.getString(
                    R.string.p_e_id_proof_no_replacable, idProofNumberEditText.getHint()));
			idProofNumberEditText.requestFocus();
			return false;
		}

		// The number format is checked against the selected proof id, the same id that chose the
		// input type in onItemSelected.
		if (!Utils.isValidIDProof(getSelectedIdProofId(),
                idProofNumberEditText.getText().toString().trim())) {
			idProofNumberEditText.setError(appActivity.getString(
                    R.string.p_e_valid_id_proof_no_replacable, idProofNumberEditText.getHint()));
			idProofNumberEditText.requestFocus();
			return false;
		}

		return true;
	}

	/**
	 * Reads the spinner id from the tapped overlay's tag, finds that spinner, and opens the
	 * activity's search. It uses the spinner's first item as the title and passes all adapter
	 * items as a JSON array. Nothing opens when the spinner has no items. The cast expects a
	 * CustomSpinnerAdapter, and any exception, such as a missing tag, is logged.
	 */
	private void launchSpinnerSearch(View viewTag) {
		try {
			int id = (int) viewTag.getTag();
			Spinner spinner = rootView.findViewById(id);
			if (spinner != null) {
				Object defaultTitle = spinner.getItemAtPosition(0);
				if (defaultTitle != null) {
					CustomSpinnerAdapter adapter = ((CustomSpinnerAdapter) spinner.getAdapter());
					List<String> spinnerItems = adapter.getItems();
					appActivity.launchSearch(defaultTitle.toString(),
                            Utils.getJsonArrayFromStringArrayList(spinnerItems),
                            spinnerCallback, spinner);
				}
			}
		} catch (Exception exception) {
			TraceUtils.logException(exception);
		}
	}

	/**
	 * Pressing Done on the proof number field acts like tapping the devotee Continue button. The
	 * method returns true for every action, so the keyboard's default handling of any editor
	 * action is consumed.
	 */
	private boolean onIdProofEditorAction(EditText view, TextView textView, int actionId,
                                          KeyEvent keyEvent) {
		if (actionId == EditorInfo.IME_ACTION_DONE) {
			if (view.getId() == R.id.idProofNumberET)
				devoteeDetailsContinueButton.callOnClick();
		}
		return true;
	}
	
	/**
	 * Shows the first entry of "sevaDetails" and puts its amounts into both the devotee and
	 * payment charge views. If the key is absent the exception is logged and the details already
	 * shown stay.
	 */
	private void populateSevaDetails(JSONObject sevaDetailsJson) {
	    try {
			JSONArray sevasDetails = sevaDetailsJson.getJSONArray("sevaDetails");
			// Making the section visible also removes earlier key-value rows, so repeated calls do
			// not stack duplicates.
			setDetailsVisibility(View.VISIBLE);
			LinkedHashMap<String, String> labels = new LinkedHashMap<>();
			labels.put("reportingTime", appActivity.getString(
					R.string.mee_seva_endo_reporting_time));
			labels.put("noOfPersons", appActivity.getString(
					R.string.mee_seva_endo_no_of_persons_allowed));
			labels.put("sevaTime", appActivity.getString(
					R.string.mee_seva_endo_seva_time));
			labels.put("laddu", appActivity.getString(
					R.string.mee_seva_endo_laddu));
			labels.put("bigLaddu", appActivity.getString(
					R.string.mee_seva_endo_big_laddu));
			labels.put("pulihora", appActivity.getString(
					R.string.mee_seva_endo_pulihora));
			labels.put("other", appActivity.getString(
					R.string.mee_seva_endo_others));

			LayoutInflater layoutInflater = LayoutInflater.from(appActivity);

			// Only the first entry is used. An empty array leaves the section visible with no rows
			// and the previous texts unchanged.
			if (sevasDetails.length() > 0) {
				JSONObject sevaDetails = sevasDetails.getJSONObject(0);

				// The seva time row shows the selected batch's name in place of any server value.
				// This needs a batch other than the prompt; otherwise index -1 throws and the
				// outer catch logs it.
				JSONObject selectedBatch = (JSONObject) batches.get(
						sevaBatchSpinner.getSelectedItemPosition() - 1);
				sevaDetails.put("sevaTime", Utils.getString(
                        selectedBatch,"batchName"));
				sevaDescriptionEditText.setText(Utils.getString(
                        sevaDetails, "sevaDescription"));
				availableTicketsTextView.setText(Utils.getString(
                        sevaDetails, "maxNoOfTickesAllowed"));
				sevaTypeEditText.setText(Utils.getString(
                        sevaDetails, "sevaType"));

                // A missing or empty charge counts as 0.0, while a non-numeric one gets
                // optDouble's default of NaN. For example, userCharge 20 and sevaAmount 500
                // display as 20.00 and 500.00 with the rupee prefix, and the total as 520.00.
                Double userCharge = TextUtils.isEmpty(sevaDetails.optString("userCharge")) ?
                        0.0 : sevaDetails.optDouble("userCharge");
                Double sevaAmount = TextUtils.isEmpty(sevaDetails.optString("sevaAmount")) ?
                        0.0 : sevaDetails.optDouble("sevaAmount");
                String totalAmountText;
				try {
					userChargeTextView.setText(String.format("%s %s", appActivity.
                                    getString(R.string.rupee_symbol), String.format(Locale.US,
                            "%.2f", userCharge)));
					sevaChargeTextView.setText(String.format("%s %s", appActivity.
                                    getString(R.string.rupee_symbol), String.format(Locale.US,
							"%.2f", sevaAmount)));
					Double totalAmount = userCharge + sevaAmount;
					userChargeValueTextView.setText(String.format("%s %s", appActivity.
                                    getString(R.string.rupee_symbol), String.format(Locale.US,
							"%.2f", userCharge)));
					sevaChargeValueTextView.setText(String.format("%s %s", appActivity.
                                    getString(R.string.rupee_symbol),
							String.format(Locale.US, "%.2f", sevaAmount)));
					// Locale.US keeps a dot as the decimal separator, so the amounts stripped into
					// the payload read the same on any device locale.
					totalAmountText = String.format(Locale.US, "%.2f", totalAmount);
				} catch (Exception exception) {
					// If formatting fails, the total labels show the rupee prefix with an empty
					// amount.
					TraceUtils.logException(exception);
					totalAmountText = "";
				}
				// Both total labels are set outside the inner try, so they change even when
				// formatting failed.
				totalChargeTextView.setText(String.format("%s %s", appActivity.
								getString(R.string.rupee_symbol), totalAmountText));
				totalChargeValueTextView.setText(String.format("%s %s", appActivity.
								getString(R.string.rupee_symbol), totalAmountText));

				// Rows follow the labels' insertion order, which LinkedHashMap keeps, and a key
				// with an empty value gets no row.
				for (Map.Entry<String, String> entryMap : labels.entrySet()) {
					String key = entryMap.getKey();
					if (!TextUtils.isEmpty(Utils.getString(sevaDetails, key))) {
						View entry = layoutInflater.inflate(R.layout.item_key_value,
                                null, false);
						TextView label = entry.findViewById(R.id.label);
						TextView value = entry.findViewById(R.id.labelvalue);
						label.setText(entryMap.getValue());
						value.setText(Utils.getString(sevaDetails, key));
						darshanamDetailsLayout.addView(entry);
					}
				}
			}
		} catch (Exception exception) {
			TraceUtils.logException(exception);
		}
	}
	
	/**
	 * Filled from the 501 reply. While it stays blank, the Proceed button requests an application
	 * number again instead of confirming.
	 */
	private void setApplicationNumber(String applicationNo) {
        applicationNumberEditText.setText(applicationNo);
	}

	/**
	 * Every call empties the key-value rows, whether it shows or hides the section.
	 */
	private void setDetailsVisibility(int visibility) {
		darshanamDetailsTotalLayout.setVisibility(visibility);
		darshanamDetailsLayout.removeAllViews();
	}

	/**
	 * Builds the payment request for every service other than SGS_SEVA. It has the same shape as
	 * proceedSgsPayment, with mostly lower-case keys such as applicationno, batchid and
	 * sevabookingdate, and the same nested Profile, Charge and Document objects. The same
	 * prompt-position rules apply, and any exception is logged without opening payment.
	 */
	private void proceedToPayment() {
		try {
			JSONObject completeJson = new JSONObject();

			completeJson.put("tid", "" + System.currentTimeMillis());
			completeJson.put("mobileNo", apiDao.getString("userMobileNumber", ""));
			completeJson.put("channel", "ANDROID");
			completeJson.put("service", serviceName);

			// The application number text is sent as both documentrefnumbers and applicationno.
			completeJson.put("documentrefnumbers", applicationNumberEditText.getText().toString());

			completeJson.put("applicationno", applicationNumberEditText.getText().toString());
			completeJson.put("templeid", Utils.getString(templeDetails, "templeId"));
			completeJson.put("sevaid", getSelectedSevaId());
			completeJson.put("batchid", getSelectedBatchId());
			completeJson.put("applicantname", applicantNameEditText.getText().toString());
			completeJson.put("deliverytype", "01");
			completeJson.put("sevabookingdate", sevaBookingDateEditText.getText().toString());

			JSONObject latterJson = new JSONObject();

			latterJson.put("countryid", "01");

			String villageKey, villageValue;
			if(stateSpinner.getSelectedItemPosition() == 1) {
				latterJson.put("stateId", "02");
				JSONObject districtJson = this.districts.getJSONObject(
						districtSpinner.getSelectedItemPosition() - 1);

				JSONObject mandalJson = this.mandals.getJSONObject(
						mandalSpinner.getSelectedItemPosition() - 1);
				JSONObject villageJson = this.villages.getJSONObject(
						villageSpinner.getSelectedItemPosition() - 1);

                TraceUtils.logE(TAG, "Selected Address JSONS: District: " + districtJson +
                        "\nMandal: " + mandalJson + "\nVillage: " + villageJson);

                latterJson.put("district", Utils.getString(districtJson, "id"));
				latterJson.put("Mandal", Utils.getString(mandalJson, "id"));
				villageKey = "Village";
				villageValue = Utils.getString(villageJson, "id");
			} else {
				latterJson.put("stateId", "99");
				latterJson.put("statename", stateNameEditText.getText().toString());
				latterJson.put("districtname", districtNameEditText.getText().toString());
				latterJson.put("mandalname", mandalNameEditText.getText().toString());
				villageKey = "villagename";
				villageValue = villageNameEditText.getText().toString();
			}
			latterJson.put(villageKey, villageValue);

			latterJson.put("relationid", Utils.getString(this.relations.getJSONObject(
					relationSpinner.getSelectedItemPosition() - 1), "id"));
			latterJson.put("devoteename", devoteeNameEditText.getText().toString());
			latterJson.put("emailID", emailEditText.getText().toString());
			latterJson.put("phoneNo", mobileNumberEditText.getText().toString());
			latterJson.put("Gender", genderRadioGroup.getCheckedRadioButtonId() ==
					R.id.maleRadioButton ? "M" : "F");

			JSONObject chargeJson = new JSONObject();
			String space = appActivity.getString(R.string.rupee_symbol) + " ";
			chargeJson.put("sevaamount", sevaChargeValueTextView.getText().toString().replaceAll(
					space, ""));
			chargeJson.put("usercharges", userChargeValueTextView.getText().toString().replaceAll(
					space, ""));
			chargeJson.put("totalamount", totalChargeValueTextView.getText().toString().replaceAll(
					space, ""));


			JSONObject privJson = new JSONObject();
			JSONObject proofJson = (JSONObject) this.idProofs.get(
					idProofSpinner.getSelectedItemPosition() - 1);
			String proofName = Utils.getString(proofJson, "name");
			privJson.put("proofdocumentid", "" + getSelectedIdProofId());
			privJson.put("proofdocumentnumber", idProofNumberEditText.getText().toString());
			privJson.put("proofdocumentname", proofName);
			privJson.put("docapplicationform", "");

			for(String key : GOTServicesApplication.uploadKeyLabels.keySet()) {
				UploadFile uploadFile = GOTServicesApplication.uploadKeyLabels.get(key);
				if (uploadFile != null)
					if (uploadFile.getFileId() != null)
						privJson.put(key, uploadFile.getFileId());
			}

			completeJson.put("Profile", latterJson);
			completeJson.put("Charge", chargeJson);
			completeJson.put("Document", privJson);
            TraceUtils.logE(TAG, "Complete Json for Seva Book Transaction number: \n" +
					completeJson.toString());

			PaymentValues paymentValues = new PaymentValues();
			paymentValues.setAmountToBePaid(totalChargeValueTextView.getText().toString()
                    .replaceAll(space, ""));
			paymentValues.setBodyJson(completeJson.toString());
			paymentValues.setServiceType("MESEVA");
			// SLNS_SEVA uses action 45, and every other name uses 43. The description is the
			// service name, except that SSRSVD_SEVA maps to SSR_SEVA. The SRR, SMK and SBK
			// branches give the same values as the fallback whenever the name is already upper
			// case.
			if("SLNS_SEVA".equalsIgnoreCase(serviceName)) {
				paymentValues.setActionId("45");
				paymentValues.setDescValue(serviceName);
			}else if("SSRSVD_SEVA".equalsIgnoreCase(serviceName)) {
				paymentValues.setActionId("43");
				paymentValues.setDescValue("SSR_SEVA");
			}else if("SRR_SEVA".equalsIgnoreCase(serviceName)) {
				paymentValues.setActionId("43");
				paymentValues.setDescValue("SRR_SEVA");
			}else if("SMK_SEVA".equalsIgnoreCase(serviceName)) {
				paymentValues.setActionId("43");
				paymentValues.setDescValue("SMK_SEVA");
			}else if("SBK_SEVA".equalsIgnoreCase(serviceName)) {
				paymentValues.setActionId("43");
				paymentValues.setDescValue("SBK_SEVA");
			}else {
				paymentValues.setActionId("43");
				paymentValues.setDescValue(serviceName);
			}
			appActivity.launchPaymentModeOptions(paymentValues);
		} catch (Exception exception) {
			TraceUtils.logException(exception);
		}
	}

    /**
     * Returns false when nothing changed, leaving back handling to the caller; otherwise returns
     * whatever displayGoBackConfirmation returns.
     */
    @Override
    public boolean back() {
        if (isDirty())
            return displayGoBackConfirmation();
        else
            return false;
    }

    /**
     * Looks up the saved devotee profile for the logged-in mobile number, with header service
     * TEMPLES and Action 39. The reply arrives as task 1005, and both outcomes open the devotee
     * section.
     */
    public void getDevoteeDetails() {
        String domain = Utils.getPropertyValue(appActivity, "domain");
        HTTPPostTask httpPostTask = new HTTPPostTask(appActivity, this);
        httpPostTask.setSignatureEnable(true);

        Item headersDummy = APIConstants.getReqHeaders(appActivity);
        headersDummy.setAttribute("Service", "TEMPLES");
        headersDummy.setAttribute("Action", "39");
        headersDummy.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        httpPostTask.setHeaders(headersDummy);

        httpPostTask.setContentType("application/json");


        JSONObject jsonBodyDummy = new JSONObject();
        try {
            jsonBodyDummy.put("tid", System.currentTimeMillis() + "");
            // This body sends MobileNo with a capital M, while the other requests here use
            // mobileNo.
            jsonBodyDummy.put("MobileNo", apiDao.getString("userMobileNumber",""));
            jsonBodyDummy.put("channel", "ANDROID");
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
        String postData = jsonBodyDummy.toString();
        httpPostTask.userRequest(appActivity.getString(R.string.please_wait), 1005, domain, postData);
    }

    /**
     * Only the seva name spinner and the gender group feed the dirty check; getCurrentText turns
     * their current values into one string.
     */
    public String getViewsDataForPrimary() {
        ArrayList<View> viewsToCheckDirty = new ArrayList<>();
        viewsToCheckDirty.add(sevaNameSpinner);
        viewsToCheckDirty.add(genderRadioGroup);
        return getCurrentText(viewsToCheckDirty);
    }
     
    /**
     * Dirty when the snapshot differs, ignoring case, or when the isDirty flag is set. The 1005
     * case sets that flag in both outcomes, so once the devotee step is reached, back always asks
     * for confirmation. An exception counts as not dirty.
     */
    public boolean isDirty() {
        try {
            String modifiedData = getViewsDataForPrimary();
            TraceUtils.logE("BACK ALERT", "BACK ALERT modifiedData: " + modifiedData);
            return !initialData.equalsIgnoreCase(modifiedData) || isDirty;
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
        return false;
    }  

    /**
     * Reports the department and service titles to the host and records an analytics screen named
     * after the service title. onCreateView has already set both titles, because it runs before
     * this callback.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        fragmentListener.onFragmentInteraction(deptTitle, serviceTitle, false);
        AppAnalytic appAnalytic = AppAnalytic.getInstance(appActivity);
        appAnalytic.analyticScreen(appActivity, serviceTitle);
    }

    /**
     * The host must be a TAppFolio that also implements OnFragmentInteractionListener; otherwise
     * these casts throw ClassCastException. Every other method uses appActivity, so none of them
     * works before attach.
     */
    @Override
	public void onAttach(@NotNull Context context) {
		super.onAttach(context);
		appActivity = (TAppFolio) context;
		fragmentListener = (OnFragmentInteractionListener) context;
	}
	
	/**
	 * Hides the soft keyboard first, then dispatches on the view id. An exception from any branch
	 * is logged.
	 */
	@Override
	public void onClick(View view) {
	    try {
	        appActivity.hideOnlySoftKeyboard();
            switch (view.getId()) {

                case R.id.iAcceptAllTermsAndConditionsTV:
                    MessageDialog msgDetailDialog = MessageDialog.newInstance(
                            appActivity.getString(R.string.terms_and_conditions),
                            appActivity.getString(R.string.temple_seva_terms_n_conditions1),
                            appActivity.getString(R.string.temple_seva_terms_n_conditions2));
                    msgDetailDialog.show(appActivity.getSupportFragmentManager(), "msgDetailDialog");
                    break;

                // The seva section's Continue needs only a booking date. It then requests the
                // devotee profile, and the 1005 reply hides this button and opens the devotee
                // section.
                case R.id.darshanDetailsContinueButton:
                    if(validateBookingDate()) {
                        getDevoteeDetails();
                    }
                    break;

                // Each later Continue button hides itself once its section validates and reveals
                // the next section below it.
                case R.id.devoteeDetailsContinueButton:
                    if (validateDevoteeDetails()) {
                        devoteeDetailsContinueButton.setVisibility(View.GONE);
                        applicantRelationDetailsView.setVisibility(View.VISIBLE);
                    }
                    break;

                case R.id.applicantDetailsContineButton:
                    if (validateApplicantDetails()) {
                        applicantDetailsContinueButton.setVisibility(View.GONE);
                        uploadProofsView.setVisibility(View.VISIBLE);
                    }
                    break;

				// isValidUploads gates the payment section in the same way the other validators
				// gate theirs.
				case R.id.uploadDocContinueButton:
					if(isValidUploads()) {
						uploadDocContinueButton.setVisibility(View.GONE);
						paymentDetailsView.setVisibility(View.VISIBLE);
					}
					break;

                // Opens a calendar limited to the date strings in the dates array of
                // sevaBatchDetails. Nothing opens until a 102 reply has been stored.
                case R.id.sevaBookingDateET:
                    try {
                        TraceUtils.logE("Selected Seva Batch: ", "Selected Seva Batch: " +
                                this.sevaBatchDetails);
                        if(sevaBatchDetails != null) {
                            JSONArray listJson = sevaBatchDetails.getJSONArray("dates");
                            CalendarDialog dialog = CalendarDialog.newInstance(this,
                                    Utils.getStringListFromJson(listJson, "date"));
                            dialog.show(appActivity.getSupportFragmentManager(), "calendarDialog");
                        }
                    } catch (Exception exception) {
                        TraceUtils.logException(exception);
                    }
                    break;

                case R.id.infoDocumentListIV:
                    appActivity.showDocumentListDialog(applicationDetails);
                    break;

                // Closes the confirmation dialog first; SGS_SEVA uses its own payload builder and
                // every other service uses proceedToPayment.
                case R.id.continueSubmitTV:
                    appActivity.closeDialog(confirmDialog);
                    if("SGS_SEVA".equalsIgnoreCase(serviceName)) {
                        proceedSgsPayment();
                    }else {
                        proceedToPayment();
                    }
                    break;

                // Reruns every validator in section order, and && stops at the first failure, so
                // only one message shows.
                case R.id.proceedToPayButton:
                    if(validateBookingDate() && validateDevoteeDetails() &&
                            validateApplicantDetails() && isValidUploads() && validateTermsAccepted()) {
                        // With all checks passing, a blank application number triggers a fresh
                        // application-number request instead of the confirmation dialog.
                        if (TextUtils.isEmpty(applicationNumberEditText.getText().toString().trim())) {
                            appActivity.getApplicationNumberDetails(1, serviceName,
                                    true, this);
                        } else {
                            showConfirmationDialog();
                        }
                    }
                    break;
            }
        } catch (Exception exception) {
            TraceUtils.logException(exception);
        }
	}
	
	/**
	 * Applies the saved locale from lang_locale on every call, then returns the view already
	 * built, if any. On first creation it reads the arguments, registers upload entries, finds
	 * every view and attaches listeners. It also fills prompt-only spinners and starts the
	 * application number, district, relation and ID proof requests.
	 */
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
	    String[] availableLocales = appActivity.getResources().getStringArray(R.array.lang_locale);
        Utils.setLocale(appActivity, availableLocales[APIDao.
                getInstance(appActivity).getLocaleIndex()]);
        spinnerCallback = this;
        // An early return here skips all setup, including clearing the upload map and the requests
        // below.
        if (rootView != null) 
            return rootView;
        
        rootView = inflater.inflate(R.layout.fragment_mee_seva_endowment_seva_temple, container, false);
        
        apiDao = APIDao.getInstance(appActivity);
        setHasOptionsMenu(true);
        View formLayout = rootView.findViewById(R.id.sevaDetailsView);

        devoteeDetailsView = rootView.findViewById(R.id.devoteeDetailsView);

        applicantRelationDetailsView = rootView.findViewById(R.id.applicantRelationDetailsView);

        uploadProofsView = rootView.findViewById(R.id.uploadProofsView);

        paymentDetailsView = rootView.findViewById(R.id.paymentDetailsView);
        LinearLayout termsAndConditionsLayout = paymentDetailsView.findViewById(R.id.termsAndConditionsLayout);
        termsCheckBox = paymentDetailsView.findViewById(R.id.iAcceptAllTermsAndConditionsCheckBox);
        TextView termsLabel = paymentDetailsView.findViewById(R.id.iAcceptAllTermsAndConditionsTV);
        termsLabel.setOnClickListener(this);
        termsAndConditionsLayout.setVisibility(View.VISIBLE);

        LinearLayout formLayoutView = uploadProofsView.findViewById(R.id.proofsLayout);

		// The upload map is a static field of the application class, so it is emptied before this
		// service registers its own entries. The payment builders read it later.
		GOTServicesApplication.uploadKeyLabels.clear();
        
        if (getArguments() != null) {
            serviceId = getArguments().getInt("serviceID", 0);
            serviceName = getArguments().getString("serviceName");
            serviceTitle = getArguments().getString("serviceTitle");
            deptTitle = getArguments().getString("deptTitle");
			// Every branch registers an ID proof upload and a photo upload. SGS_SEVA uses the
			// capitalised keys DocIDProof and DocPhoto, which become Document keys in its payload.
			// SLNS_SEVA also shows the user charges view, and SSRSVD_SEVA turns on the email
			// field.
			if("SLNS_SEVA".equalsIgnoreCase(serviceName))
            {
                devoteeDetailsView.findViewById(R.id.devoteeUserChargesView).setVisibility(View.VISIBLE);

                GOTServicesApplication.uploadKeyLabels.put("docidproof",
                        new UploadFile("docidproof",
                                appActivity.getString(R.string.uploadIDProof), R.string.uploadIDProof));
                GOTServicesApplication.uploadKeyLabels.put("docphoto",
                        new UploadFile("docphoto", appActivity.getString(
                                R.string.uploadPassportProof), true, R.string.uploadPassportProof));
            }else if("SSRSVD_SEVA".equalsIgnoreCase(serviceName))
            {
				showEmailField = true;
                GOTServicesApplication.uploadKeyLabels.put("docidproof",
                        new UploadFile("docidproof",
                                appActivity.getString(R.string.uploadIDProof), R.string.uploadIDProof));
                GOTServicesApplication.uploadKeyLabels.put("docphoto",
                        new UploadFile("docphoto", appActivity.getString(
                                R.string.uploadPassportProof), true, R.string.uploadPassportProof));
            }else if("SGS_SEVA".equalsIgnoreCase(serviceName))
            {
                GOTServicesApplication.uploadKeyLabels.put("DocIDProof",
                        new UploadFile("DocIDProof",
                                appActivity.getString(R.string.uploadIDProof), R.string.uploadIDProof));
                GOTServicesApplication.uploadKeyLabels.put("DocPhoto",
                        new UploadFile("DocPhoto", appActivity.getString(
                                R.string.uploadPassportProof), true, R.string.uploadPassportProof));
            }
            else {
                GOTServicesApplication.uploadKeyLabels.put("docidproof",
                        new UploadFile("docidproof",
                                appActivity.getString(R.string.uploadIDProof), R.string.uploadIDProof));
                GOTServicesApplication.uploadKeyLabels.put("docphoto",
                        new UploadFile("docphoto", appActivity.getString(
                                R.string.uploadPassportProof), true, R.string.uploadPassportProof));
            }

			// Builds the upload rows from the map filled above; it runs only when arguments exist.
			populateUploadLayout(formLayoutView);
        }
        // Fills the prerequisites and description area for this service id and title.
        appActivity.createPrequisitesAndDescriptionLayout(rootView, this, serviceId, serviceTitle, true);
        TextView title = rootView.findViewById(R.id.formTitleTV);
        title.setText(serviceTitle);
        
        darshanDetailsContinueButton = formLayout.findViewById(R.id.darshanDetailsContinueButton);
        darshanDetailsContinueButton.setOnClickListener(this);

		mobileNumberLayout = devoteeDetailsView.findViewById(R.id.mobileNumberIL);
		emailLayout = devoteeDetailsView.findViewById(R.id.emailIL);
		idProofDescLayout = devoteeDetailsView.findViewById(R.id.idProofDescIL);
		idProofNumberLayout = devoteeDetailsView.findViewById(R.id.idProofNumberIL);

		devoteeNameEditText = devoteeDetailsView.findViewById(R.id.devoteeNameET);
		mobileNumberEditText = devoteeDetailsView.findViewById(R.id.mobileNumberET);
		emailEditText = devoteeDetailsView.findViewById(R.id.emailET);
        idProofNumberEditText = devoteeDetailsView.findViewById(R.id.idProofNumberET);
        sevaChargeTextView = devoteeDetailsView.findViewById(R.id.sevaChargeTV);
        userChargeTextView = devoteeDetailsView.findViewById(R.id.userChargeTV);
        totalChargeTextView = devoteeDetailsView.findViewById(R.id.totalChargeTV);

        // The same ids exist in the devotee section, so each lookup is scoped to its section view
        // to get distinct widgets.
        sevaChargeValueTextView = paymentDetailsView.findViewById(R.id.sevaChargeTV);
        userChargeValueTextView = paymentDetailsView.findViewById(R.id.userChargeTV);
        totalChargeValueTextView = paymentDetailsView.findViewById(R.id.totalChargeTV);

        Button proceedToPayButton = paymentDetailsView.findViewById(R.id.proceedToPayButton);
        View totalAmountToBePaidLayout = paymentDetailsView.findViewById(R.id.
                totalAmountToBePaidLayout);
        totalAmountToBePaidLayout.setVisibility(View.VISIBLE);
        proceedToPayButton.setOnClickListener(this);
        proceedToPayButton.setVisibility(View.VISIBLE);
        View userChargesHeadingTextView = paymentDetailsView.findViewById(R.id.titleTV);
        userChargesHeadingTextView.setVisibility(View.VISIBLE);

        devoteeDetailsContinueButton = devoteeDetailsView.findViewById(R.id.devoteeDetailsContinueButton);
        devoteeDetailsContinueButton.setOnClickListener(this);

        applicantDetailsContinueButton = applicantRelationDetailsView.findViewById(R.id.applicantDetailsContineButton);
        applicantDetailsContinueButton.setOnClickListener(this);

        uploadDocContinueButton = uploadProofsView.findViewById(R.id.uploadDocContinueButton);
        uploadDocContinueButton.setOnClickListener(this);

		ImageView infoDocumentListIV = uploadProofsView.findViewById(R.id.infoDocumentListIV);
		infoDocumentListIV.setOnClickListener(this);

		// Every address and proof spinner reports to onItemSelected, which loads the dependent
		// lists.
		genderRadioGroup = devoteeDetailsView.findViewById(R.id.radioGroupGender);
        Spinner countrySpinner = devoteeDetailsView.findViewById(R.id.countrySpinner);
		stateSpinner = devoteeDetailsView.findViewById(R.id.stateSpinner);
        districtSpinner = devoteeDetailsView.findViewById(R.id.districtSpinner);
        mandalSpinner = devoteeDetailsView.findViewById(R.id.mandalSpinner);
        villageSpinner = devoteeDetailsView.findViewById(R.id.villageSpinner);
        stateNameEditText = devoteeDetailsView.findViewById(R.id.stateNameET);
        districtNameEditText = devoteeDetailsView.findViewById(R.id.districtNameET);
        mandalNameEditText = devoteeDetailsView.findViewById(R.id.mandalNameET);
        villageNameEditText = devoteeDetailsView.findViewById(R.id.villageNameET);
		idProofSpinner = devoteeDetailsView.findViewById(R.id.identityProofSpinner);

		spinnersAddressLayout = devoteeDetailsView.findViewById(R.id.spinnersAddressLayout);
		othersAddressLayout = devoteeDetailsView.findViewById(R.id.othersAddressLayout);

        countrySpinner.setOnItemSelectedListener(this);
		stateSpinner.setOnItemSelectedListener(this);
        districtSpinner.setOnItemSelectedListener(this);
        mandalSpinner.setOnItemSelectedListener(this);
        villageSpinner.setOnItemSelectedListener(this);
		idProofSpinner.setOnItemSelectedListener(this);


		applicantNameEditText = applicantRelationDetailsView.findViewById(
                R.id.applicantNameET);
		relationSpinner = applicantRelationDetailsView.findViewById(R.id.relationShipSpinner);
        relationSpinner.setOnItemSelectedListener(this);
        
        darshanamDetailsTotalLayout = formLayout.findViewById(R.id.darshanamDetailsTotalLayout);
        darshanamDetailsLayout = formLayout.findViewById(R.id.darshanamDetailsLayout);
        applicationNumberEditText = formLayout.findViewById(R.id.appliationNumberET);
        sevaDescriptionEditText = formLayout.findViewById(R.id.sevaDescriptionET);
        availableTicketsTextView = formLayout.findViewById(R.id.availableTicketsValueTV);
        sevaTypeEditText = formLayout.findViewById(R.id.sevaTypeET);
		sevaNameSpinner = formLayout.findViewById(R.id.sevaNameSpinner);
		sevaBatchSpinner = formLayout.findViewById(R.id.sevaBatchSpinner);
		sevaBookingDateEditText = formLayout.findViewById(R.id.sevaBookingDateET);
		sevaBookingDateEditText.setOnClickListener(this);
		sevaNameSpinner.setOnItemSelectedListener(this);
		sevaBatchSpinner.setOnItemSelectedListener(this);
		
		Utils.setSpinnerValues(appActivity, sevaNameSpinner, getResources().
                getStringArray(R.array.array_select_seva_name));
		Utils.setSpinnerValues(appActivity, sevaBatchSpinner, getResources().
                getStringArray(R.array.array_select_seva_batch));

		// The 501 case in onFinish handles the application number reply. It sets the number and
		// asks for temples; the 521 case then stores templeDetails and fetches sevas, which the
		// 522 case puts into the seva spinner.
		appActivity.getApplicationNumberDetails(1, serviceName, true, this);
        Utils.setSpinnerValues(appActivity, relationSpinner, getResources().
                getStringArray(R.array.array_select_applicant_relation));

        Utils.setSpinnerValues(appActivity, mandalSpinner, getResources().
                getStringArray(R.array.array_select_mandal));
        Utils.setSpinnerValues(appActivity, districtSpinner, getResources().
                getStringArray(R.array.array_select_distrcit));
        Utils.setSpinnerValues(appActivity, villageSpinner, getResources().
                getStringArray(R.array.array_select_village));

		Utils.setSpinnerValues(appActivity, stateSpinner, getResources().
                getStringArray(R.array.array_select_state));
        Utils.setSpinnerValues(appActivity, countrySpinner, getResources().
                getStringArray(R.array.array_select_country));

		Utils.setSpinnerValues(appActivity, idProofSpinner, getResources().
                getStringArray(R.array.array_select_id_proof));
		// The form starts on state position 1, the spinner-based address.
		stateSpinner.setSelection(1);
        // District, relation and proof lists are requested together. Their replies arrive in any
        // order, each filling its own spinner.
        appActivity.getMeesevaDistrictDetails(this);
        appActivity.getMeeSevaEndowmentRelations(this);
        appActivity.getMeeSevaEndowmentIdProofs(this);

		// The email field is shown only for the service that set showEmailField.
		if(showEmailField)
			emailLayout.setVisibility(View.VISIBLE);
		
		setOnEditorActionListner(idProofNumberEditText);

        // Each overlay is tagged with the id of the spinner beneath it, so one shared listener can
        // tell which spinner to search.
        View sevaNameSpinnerTransView = rootView.findViewById(R.id.sevaNameSpinnerTrans);
		sevaNameSpinnerTransView.setTag(sevaNameSpinner.getId());
		sevaNameSpinnerTransView.setOnClickListener(onClickListener);

		View sevaBatchSpinnerTransView = rootView.findViewById(R.id.sevaBatchSpinnerTrans);
		sevaBatchSpinnerTransView.setTag(sevaBatchSpinner.getId());
		sevaBatchSpinnerTransView.setOnClickListener(onClickListener);

        View relationSpinnerTransView = rootView.findViewById(R.id.relationShipSpinnerTrans);
		relationSpinnerTransView.setTag(relationSpinner.getId());
		relationSpinnerTransView.setOnClickListener(onClickListener);

		View mandalSpinnerTransView = rootView.findViewById(R.id.mandalSpinnerTrans);
		mandalSpinnerTransView.setTag(mandalSpinner.getId());
		mandalSpinnerTransView.setOnClickListener(onClickListener);

		View districtSpinnerTransView = rootView.findViewById(R.id.districtSpinnerTrans);
		districtSpinnerTransView.setTag(districtSpinner.getId());
		districtSpinnerTransView.setOnClickListener(onClickListener);

		View villageSpinnerTransView = rootView.findViewById(R.id.villageSpinnerTrans);
		villageSpinnerTransView.setTag(villageSpinner.getId());
		villageSpinnerTransView.setOnClickListener(onClickListener);

        View idProofSpinnerTransView = rootView.findViewById(R.id.identityProofSpinnerTrans);
		idProofSpinnerTransView.setTag(idProofSpinner.getId());
		idProofSpinnerTransView.setOnClickListener(onClickListener);
		
		// The snapshot is taken after the spinners get their initial values. The prefills below do
		// not affect it, since only the seva spinner and the gender group are read.
		initialData = getViewsDataForPrimary();
        TraceUtils.logE("BACK ALERT", "BACK ALERT initial data: " + initialData);
        // Prefills the stored mobile number and email. The 1005 reply may later replace the mobile
        // number.
        mobileNumberEditText.setText(apiDao.getString("userMobileNumber", ""));
		emailEditText.setText(APIDao.getInstance(appActivity).
                getString("email",""));
        return rootView;
	}

	/**
	 * Builds the picked date as day/month/year, shifting monthOfYear up by one because DatePicker
	 * months start at 0, and builds today's date in the same format. It parses both as midnight
	 * values and lets printDifference accept or reject the pick. Day and month are not zero
	 * padded: day 5 of month index 2 gives 5/3/ followed by the year, which the dd/MM/yyyy parser
	 * still reads.
	 */
	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		String date = dayOfMonth+"/"+(monthOfYear+1)+"/"+year;
		String strDate = new SimpleDateFormat("dd/MM/yyyy", Locale.US).
                format(new Date());
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
		try {
			Date currentTime = sdf.parse(strDate);
			Date eventTime = sdf.parse(date);
			printDifference(eventTime, currentTime, date);
		} catch (ParseException exception) {
			TraceUtils.logException(exception);
		}
	}

	/**
	 * Task 501 failures go to showResDescMsg with the true flag; every other task shows a toast.
	 */
	@Override
	public void onError(String errorMessage, int taskCode) {
		try {
            if (taskCode == 501)
                appActivity.showResDescMsg(errorMessage, true);
            else
                appActivity.showToast(appActivity, errorMessage);
        } catch (Exception exception) {
            TraceUtils.logException(exception);
		}
	}

    /**
     * The single dispatcher for every reply, keyed by task code. Each case parses the text as JSON
     * and treats resCode 000 as success; other codes show the server's resDesc in a message
     * dialog. A null response is ignored, and a parse or view exception is logged.
     */
    @Override
	public void onFinish(Object response, int taskCode) {
	    try {
            MessageDialog msgDetailDialog;
            switch (taskCode) {

                // The batch spinner is reset to its prompt before parsing, so a failed reply
                // leaves no batches from the previous seva.
                case 101:
                    if (response != null) {
                        JSONObject districtJsonObj = new JSONObject(response.toString());
                        // Setting new spinner values can move the selection back to the prompt.
                        Utils.setSpinnerValues(appActivity, sevaBatchSpinner, getResources().
                                getStringArray(R.array.array_select_seva_batch));

                        if ("000".equalsIgnoreCase(districtJsonObj.optString("resCode"))) {
                            batches = districtJsonObj.optJSONArray("batches");
                            List<String> requiredValues = Utils.getStringListFromJson(batches, "batchName");
                            requiredValues.add(0, appActivity.getString(R.string.select_seva_batch));
                            Utils.setSpinnerValues(appActivity, sevaBatchSpinner, requiredValues);
                        } else {
                            msgDetailDialog = MessageDialog.newInstance(appActivity.
                                            getString(R.string.message), "",
                                    appActivity.getResDescMsg(districtJsonObj, "resDesc"));
                            msgDetailDialog.show(appActivity.getSupportFragmentManager(),
                                    "msgDetailDialog");
                        }
                    }
                    break;

                // Success only stores the reply; failure also resets the batch spinner so a batch
                // without dates cannot stay selected.
                case 102:
                    if (response != null) {
                        JSONObject sevaBatchJsonObj = new JSONObject(response.toString());
                        if ("000".equalsIgnoreCase(sevaBatchJsonObj.optString("resCode")))
                            sevaBatchDetails = sevaBatchJsonObj;
                        else {
                            Utils.setSpinnerValues(appActivity, sevaBatchSpinner, getResources().
                                    getStringArray(R.array.array_select_seva_batch));
                            msgDetailDialog = MessageDialog.newInstance(appActivity.
                                            getString(R.string.message), "",
                                    appActivity.getResDescMsg(sevaBatchJsonObj, "resDesc"));
                            msgDetailDialog.show(appActivity.getSupportFragmentManager(),
                                    "msgDetailDialog");
                        }
                    }
                    break;

                // Success replaces sevas and rebuilds the seva spinner with the prompt at position
                // 0.
                case 522:
                    if (response != null) {
                        JSONObject sevasJsonObj = new JSONObject(response.toString());

                        if ("000".equalsIgnoreCase(sevasJsonObj.optString("resCode"))) {
                            sevas = sevasJsonObj.optJSONArray("sevas");
                            List<String> sevaNames = Utils.getStringListFromJson(sevas, "name");
                            sevaNames.add(0, appActivity.getString(R.string.select_seva_name));
                            Utils.setSpinnerValues(appActivity, sevaNameSpinner, sevaNames);
                        } else {
                            msgDetailDialog = MessageDialog.newInstance(appActivity.
                                            getString(R.string.message), "",
                                    appActivity.getResDescMsg(sevasJsonObj, "resDesc"));
                            msgDetailDialog.show(appActivity.getSupportFragmentManager(),
                                    "msgDetailDialog");
                        }
                    }
                    break;

                // Unlike the other cases, this returns straight from onFinish on a null response.
                case 521:
                    if (response == null) {
                        return;
                    }
                    // The reply is stored even when resCode fails; on success its templeId is used
                    // at once to fetch sevas.
                    templeDetails = new JSONObject(response.toString());
                    if ("000".equalsIgnoreCase(templeDetails.optString("resCode")))
                        fetchSevas(Utils.getString(templeDetails, "templeId"), serviceName, this);
                    else {
                        msgDetailDialog = MessageDialog.newInstance(appActivity.
                                getString(R.string.message), "",
                                appActivity.getResDescMsg(templeDetails,
                                        "resDesc"));
                        msgDetailDialog.show(appActivity.getSupportFragmentManager(),
                                "msgDetailDialog");
                    }
                    break;

                // Successful seva details fill the charges and detail rows through
                // populateSevaDetails.
                case 524:
                    if (response == null) {
                        return;
                    }
                    JSONObject sevaDetailJsonObj = new JSONObject(response.toString());
                    TraceUtils.logE(TAG, "Seva Details: " + sevaDetailJsonObj);
                    if ("000".equalsIgnoreCase(sevaDetailJsonObj.optString("resCode"))) {
                        populateSevaDetails(sevaDetailJsonObj);
                    } else {
                        msgDetailDialog = MessageDialog.newInstance(appActivity.
                                getString(R.string.message), "",
                                appActivity.getResDescMsg(sevaDetailJsonObj,
                                        "resDesc"));
                        msgDetailDialog.show(appActivity.getSupportFragmentManager(),
                                "msgDetailDialog");
                    }
                    break;

                // Devotee profile lookup for the logged-in mobile number
                case 1005:
                    // Both outcomes hide the seva Continue button, open the devotee section and
                    // set isDirty. Success prefills from the saved profile, while failure falls
                    // back to the stored mobile and email and focuses the name. Seva details are
                    // then populated from templeDetails in either case.
                    if (response != null) {
                        JSONObject devoteeJsonObj = new JSONObject(response.toString());
                        if ("000".equalsIgnoreCase(devoteeJsonObj.optString("resCode"))) {
                            darshanDetailsContinueButton.setVisibility(View.GONE);
                            mobileNumberEditText.setText(devoteeJsonObj.optString("devotee_Mobile_No"));
                            devoteeNameEditText.setText(devoteeJsonObj.optString("devotee_Name"));
                            devoteeDetailsView.setVisibility(View.VISIBLE);
                            // Any gender value other than M checks the female button.
                            if (devoteeJsonObj.optString("devotee_Gender").equals("M"))
                                genderRadioGroup.check(R.id.maleRadioButton);
                            else
                                genderRadioGroup.check(R.id.femaleRadioButton);
                            isDirty = true;
                        } else {
                            isDirty = true;
                            darshanDetailsContinueButton.setVisibility(View.GONE);
                            mobileNumberEditText.setText(apiDao.getString("userMobileNumber", ""));
                            emailEditText.setText(APIDao.getInstance(appActivity).
                                    getString("email", ""));
                            devoteeNameEditText.requestFocus();
                            devoteeDetailsView.setVisibility(View.VISIBLE);
                        }
                        populateSevaDetails(templeDetails);
                    }
                    break;

                // Success stores the application number and requests the temple details; the chain
                // continues in the 521 case.
                case 501:
                    if (response != null) {
                        applicationDetails = new JSONObject(response.toString());
                        if ("000".equalsIgnoreCase(applicationDetails.
                                optString("resCode"))) {
                            setApplicationNumber(Utils.getString(applicationDetails,
                                    "applicationNo"));
                            appActivity.getMeeSevaEndowmentPopulateTemples(serviceName, this);
                        } else {
                            // A failed lookup is logged through Utils.logServiceBlockToFirebase
                            // with the service title before the message shows.
                            Utils.logServiceBlockToFirebase(appActivity, serviceTitle);
                            appActivity.
                                    showResDescMsg(applicationDetails,
                                            "resDesc", true);
                        }
                    }
                    break;

                // Districts fill the district spinner behind the district_star prompt.
                case 502:
                    if (response != null) {
                        TraceUtils.logE(TAG, "District list: " + response.toString());
                        JSONObject districtJsonObj = new JSONObject(response.toString());
                        if ("000".equalsIgnoreCase(districtJsonObj.optString("resCode"))) {
                            districts = districtJsonObj.optJSONArray("districtdetails");
                            List<String> requiredValues = Utils.
                                    getStringListFromJson(districts, "name");
                            requiredValues.add(0, appActivity.getString(R.string.district_star));
                            Utils.setSpinnerValues(appActivity, districtSpinner, requiredValues);
                        } else {
                            // Removes any message dialog already shown with its tag before showing
                            // a new one, because the lookup requests from onCreateView can fail
                            // together.
                            appActivity.removeMessageDialogFragByTag();
                            msgDetailDialog = MessageDialog.newInstance(appActivity.
                                            getString(R.string.message), "",
                                    appActivity.getResDescMsg(districtJsonObj, "resDesc"));
                            msgDetailDialog.show(appActivity.getSupportFragmentManager(),
                                    "msgDetailDialog");
                        }
                    }
                    break;

                // Villages for the selected district and mandal fill the village spinner.
                case 505:
                    if (response != null) {
                        TraceUtils.logE(TAG, "Village list: " + response.toString());
                        JSONObject villageJsonObj = new JSONObject(response.toString());
                        if ("000".equalsIgnoreCase(villageJsonObj.
                                optString("resCode"))) {
                            villages = villageJsonObj.optJSONArray("villages");
                            List<String> requiredValues = Utils.getStringListFromJson(villages, "name");
                            requiredValues.add(0, appActivity.getString(R.string.select_village));
                            Utils.setSpinnerValues(appActivity, villageSpinner, requiredValues);
                        } else {
                            appActivity.removeMessageDialogFragByTag();
                            msgDetailDialog = MessageDialog.newInstance(appActivity.
                                            getString(R.string.message), "",
                                    appActivity.getResDescMsg(villageJsonObj, "resDesc"));
                            msgDetailDialog.show(appActivity.getSupportFragmentManager(),
                                    "msgDetailDialog");
                        }
                    }
                    break;

                // Mandals for the selected district fill the mandal spinner.
                case 503:
                    if (response != null) {
                        TraceUtils.logE(TAG, "Mandal list: " + response.toString());
                        JSONObject mandalJsonObj = new JSONObject(response.toString());
                        if ("000".equalsIgnoreCase(mandalJsonObj.optString("resCode"))) {
                            mandals = mandalJsonObj.optJSONArray("mandals");
                            List<String> requiredValues = Utils.getStringListFromJson(mandals, "name");
                            requiredValues.add(0, appActivity.getString(R.string.select_mandal));
                            Utils.setSpinnerValues(appActivity, mandalSpinner, requiredValues);
                        } else {
                            appActivity.removeMessageDialogFragByTag();
                            msgDetailDialog = MessageDialog.newInstance(appActivity.
                                            getString(R.string.message), "",
                                    appActivity.getResDescMsg(mandalJsonObj, "resDesc"));
                            msgDetailDialog.show(appActivity.getSupportFragmentManager(),
                                    "msgDetailDialog");
                        }
                    }
                    break;

                // Relations fill the applicant relation spinner; this list can arrive twice, since
                // mandal selection requests it again.
                case 520:
					if (response != null) {
						TraceUtils.logE(TAG, "Relations list: " + response.toString());
						JSONObject relationJsonObj = new JSONObject(response.toString());
						if ("000".equalsIgnoreCase(relationJsonObj.optString("resCode"))) {
							relations = relationJsonObj.optJSONArray("relationDetail");
							List<String> requiredValues = Utils.getStringListFromJson(relations, "name");
							requiredValues.add(0, appActivity.getString(R.string.select_relationship_with_applicant));
							Utils.setSpinnerValues(appActivity, relationSpinner, requiredValues);
						} else {
							appActivity.removeMessageDialogFragByTag();
							msgDetailDialog = MessageDialog.newInstance(appActivity.
											getString(R.string.message), "",
									appActivity.getResDescMsg(relationJsonObj, "resDesc"));
							msgDetailDialog.show(appActivity.getSupportFragmentManager(),
									"msgDetailDialog");
						}
					}
					break;

                // Proof types fill the ID proof spinner, and their ids later drive the input type
                // and the number check.
                case 525:
                    if (response != null) {
                        TraceUtils.logE(TAG, "ID Proof list: " + response.toString());
                        JSONObject proofJsonObj = new JSONObject(response.toString());
                        if ("000".equalsIgnoreCase(proofJsonObj.optString("resCode"))) {
                            idProofs = proofJsonObj.optJSONArray("proofOfDocuments");
                            List<String> requiredValues = Utils.getStringListFromJson(idProofs, "name");
                            requiredValues.add(0, appActivity.getString(R.string.select_select_id_proof));
                            Utils.setSpinnerValues(appActivity, idProofSpinner, requiredValues);
                        } else {
                            appActivity.removeMessageDialogFragByTag();
                            msgDetailDialog = MessageDialog.newInstance(appActivity.
                                            getString(R.string.message), "",
                                    appActivity.getResDescMsg(proofJsonObj, "resDesc"));
                            msgDetailDialog.show(appActivity.getSupportFragmentManager(),
                                    "msgDetailDialog");
                        }
                    }
                    break;

            }
        } catch (Exception exception) {
            TraceUtils.logException(exception);
        }
	}

	/**
	 * When the fragment is shown again, it re-sends its titles to the host, as onActivityCreated
	 * does.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if(hidden)
			return;
		
		fragmentListener.onFragmentInteraction(deptTitle, serviceTitle, false);
	}

	/**
	 * Handles selection changes for every spinner registered here, including ones made through
	 * setSelection. Any exception is logged.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		try {
			String TAG = MeeSevaTempleBookingForSeva.TAG;
			TraceUtils.logE(TAG, "Spinner position: " + position + ", " +
                    "id: " + id + ", TAG: " + parent.getTag());

			// Changing the seva resets the batch spinner, clears the date and hides the details. A
			// real seva then fetches its batches.
			if (parent.getId() == R.id.sevaNameSpinner) {
                Utils.setSpinnerValues(appActivity, sevaBatchSpinner,
                        getResources().getStringArray(R.array.array_select_seva_batch));
				if(position > 0) {
                    TraceUtils.logE(TAG, "Seva spinner value: " +
                            sevas.get(position - 1).toString() + ", id: " + id);
					fetchSevaBatches(Utils.getString(templeDetails, "templeId"), serviceName, getSelectedSevaId());
				}
                onSelectedDate(null);
				setDetailsVisibility(View.GONE);
			} else if(parent.getId() == R.id.sevaBatchSpinner) {
				if (position > 0) {
					fetchSevaBatchDetails(Utils.getString(templeDetails, "templeId"),
                            serviceName, getSelectedSevaId(), getSelectedBatchId());
                    TraceUtils.logE(TAG, "Batch spinner value: " +
                            batches.get(position - 1).toString() + ", id: " + id);
                    fetchSevaDetails(Utils.getString(templeDetails, "templeId"), serviceName, getSelectedSevaId(), getSelectedBatchId());
				}
				setDetailsVisibility(View.GONE);
                onSelectedDate(null);
			} else if (parent.getId() == R.id.stateSpinner) {
                if (position == 1) {
                    appActivity.getMeesevaDistrictDetails(this);
                    spinnersAddressLayout.setVisibility(View.VISIBLE);
                    othersAddressLayout.setVisibility(View.GONE);
                } else if (position == 2) {
                    spinnersAddressLayout.setVisibility(View.GONE);
                    othersAddressLayout.setVisibility(View.VISIBLE);
                } else
                    Utils.setSpinnerValues(appActivity, districtSpinner, getResources().
                            getStringArray(R.array.array_select_distrcit));
			} else if (parent.getId() == R.id.districtSpinner) {
                // A real district loads its mandals as task 503; the prompt resets both the mandal
                // and village spinners.
                if (position > 0) {
                    JSONObject districtJson = (JSONObject) this.districts.get(position - 1);
                    appActivity.getMeesevaMandalDetails(Utils.getString(districtJson, "id"),
                            503, this);
                } else {
                    Utils.setSpinnerValues(appActivity, mandalSpinner, getResources().
                            getStringArray(R.array.array_select_mandal));
                    Utils.setSpinnerValues(appActivity, villageSpinner,
                            getResources().getStringArray(R.array.array_select_village));
				}
            } else if (parent.getId() == R.id.mandalSpinner) {
                // Reads the district and mandal from their current selections, each minus one,
                // loads villages as task 505, and also requests the relation list again.
                if (position > 0) {
                    JSONObject districtJson = (JSONObject) this.districts.get(
                            districtSpinner.getSelectedItemPosition() - 1);
                    String districtId = Utils.getString(districtJson, "id");

                    JSONObject mandalJson = (JSONObject) this.mandals.get(
                            mandalSpinner.getSelectedItemPosition() - 1);
                    String mandalId = Utils.getString(mandalJson, "id");
                    appActivity.getMeesevaVillageDetails(districtId, mandalId,
                            505, this);
                    appActivity.getMeeSevaEndowmentRelations(this);
                } else {
                    Utils.setSpinnerValues(appActivity, villageSpinner,
                            getResources().getStringArray(R.array.array_select_village));
                }
			} else if(parent.getId() == R.id.identityProofSpinner) {
				// A real proof enables the number field, sets both hints to the proof's name,
				// clears the old number and sets the input type by proof id.
				if(position > 0) {
					idProofNumberEditText.setEnabled(true);
					JSONObject proofJson = (JSONObject) this.idProofs.get(
							idProofSpinner.getSelectedItemPosition() - 1);
					String proofName = Utils.getString(proofJson, "name");
					int proofId = getSelectedIdProofId();

                    idProofNumberLayout.setHint(proofName);
                    idProofDescLayout.setHint(proofName);
                    idProofNumberEditText.setText("");

                    Utils.setTypeToEdtText(idProofNumberEditText, proofId);

                } else {
					// The prompt disables the number field and restores the generic hints.
					idProofNumberEditText.setEnabled(false);
                    idProofNumberEditText.setText("");
                    idProofNumberLayout.setHint(appActivity.
                            getString(R.string.prompt_endo_seva_id_proof_number));
					idProofDescLayout.setHint(appActivity.
                            getString(R.string.prompt_endo_seva_id_proof));
                }
            }
        } catch (Exception exception) {
			TraceUtils.logException(exception);
        }
	}

	/**
	 * No action; resetting is handled through position 0 in onItemSelected.
	 */
	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

    /**
     * onItemSelected calls this with null to clear the date whenever the seva or batch changes. An
     * empty or null date clears the field.
     */
    public void onSelectedDate(String date) {
        if (!TextUtils.isEmpty(date))
            sevaBookingDateEditText.setText(date);
        else
            sevaBookingDateEditText.setText("");
    }

	/**
	 * Subtracts the picked date from today's date, both at midnight, giving whole days. A positive
	 * result means the picked day is before today and shows a toast; zero for today, or a negative
	 * value for a future day, fills the field.
	 */
	public void printDifference(Date startDate, Date endDate, String date) {
		//milliseconds
		long different = endDate.getTime() - startDate.getTime();
		// A day has 86,400,000 milliseconds; a pick two days back gives 172,800,000 ms, which is 2
		// days, so it is rejected.
		long elapsedDays = different / (24 * 60 * 60 * 1000);
        TraceUtils.logE(TAG, "Elapsed days: " + elapsedDays + ", Start: " +
                startDate + ", End: " + endDate);
        if(elapsedDays > 0)
			appActivity.showToast(appActivity, appActivity.getString(R.string.date_should_in_future));
        else
			sevaBookingDateEditText.setText(date);
	}

	/**
	 * Search results come back here. Setting the selection lets onItemSelected react as it would
	 * to a normal pick when the position changes.
	 */
	@Override
	public void selectedPosition(Integer position, Spinner spinner) {
        TraceUtils.logE("Selected spinner position: ", "Selected spinner position: " + position);
        if(spinner != null) {
			spinner.setSelection(position);
		}
	}
	
	/**
	 * Routes editor actions of the given field to onIdProofEditorAction along with the field
	 * itself.
	 */
	public void setOnEditorActionListner(EditText view) {
		view.setOnEditorActionListener((view2, actionId, keyEvent) -> onIdProofEditorAction(view, view2, actionId, keyEvent));
	}

	/**
	 * A new dialog is made on each call and kept in confirmDialog, so the continueSubmitTV click
	 * can close the one currently shown.
	 */
	public void showConfirmationDialog() {
        confirmDialog = new ConfirmDetailsDialog();
		confirmDialog.setParent(this);
		confirmDialog.show(appActivity.getSupportFragmentManager(), "confirmDialog");
	}

}

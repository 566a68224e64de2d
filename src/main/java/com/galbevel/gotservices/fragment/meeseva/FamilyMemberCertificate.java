/*
 * Runs a step-by-step application form for a family member certificate: applicant details,
 * permanent address, postal or courier address, deceased details, a list of family members,
 * document uploads and then payment. Each section's Continue button validates only that section,
 * hides itself and reveals the next, while Proceed to Pay runs every validator again in the same
 * order. Lookup lists arrive in onFinish keyed by request id; each JSON array is kept in a field
 * and its names are loaded into a spinner after one prompt entry, so spinner position p maps to
 * array index p - 1 throughout. Confirming calls submitApplication, which builds one JSON body
 * from the views and those arrays and passes it to the activity's payment flow.
 */
package com.galbevel.gotservices.fragment.meeseva;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.text.HtmlCompat;

import com.google.android.material.textfield.TextInputLayout;
import com.galbevel.gotservices.GOTServicesApplication;
import com.galbevel.gotservices.R;
import com.galbevel.gotservices.TAppFolio;
import com.galbevel.gotservices.adapter.CustomSpinnerAdapter;
import com.galbevel.gotservices.callbacks.SpinnerCallback;
import com.galbevel.gotservices.common.AppAnalytic;
import com.galbevel.gotservices.common.Item;
import com.galbevel.gotservices.constants.APIConstants;
import com.galbevel.gotservices.constants.Constants;
import com.galbevel.gotservices.dao.APIDao;
import com.galbevel.gotservices.dialogfragments.ConfirmDetailsDialog;
import com.galbevel.gotservices.dialogfragments.MessageDialog;
import com.galbevel.gotservices.dto.PaymentValues;
import com.galbevel.gotservices.dto.SectionViewField;
import com.galbevel.gotservices.dto.UploadFile;
import com.galbevel.gotservices.fragment.Parent;
import com.galbevel.gotservices.tasks.HTTPPostTask;
import com.galbevel.gotservices.utils.TraceUtils;
import com.galbevel.gotservices.utils.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Application form for the family member certificate.
 */
public class FamilyMemberCertificate extends Parent implements AdapterView.OnItemSelectedListener,
		DatePickerDialog.OnDateSetListener,
		SpinnerCallback {

	/**
	 * Tag value that marks the permanent-address widgets. onClick compares the continue button's
	 * tag with it to tell the two buttons that share the id addressContinueButton apart; the
	 * postal widgets are tagged "postal" instead.
	 */
	private final String addressTypePermanent = "perminant";
	private final String logTag = FamilyMemberCertificate.class.getName();
	/**
	 * Members added through addFamilyMember and removed through each row's delete icon.
	 * renderFamilyMembers draws this list, Proceed to Pay refuses to go on while it is empty, and
	 * submitApplication serialises it in insertion order.
	 */
	private final ArrayList<SectionViewField> familyMembers = new ArrayList<>();
	private TAppFolio activity;
	private APIDao apiDao;
	private OnFragmentInteractionListener fragmentListener;
	private Spinner relationSpinner, serviceTypeSpinner, perminantDistrictSpinner, perminantMandalSpinner,
			perminantVillageSpinner, postalDistrictSpinner, postalMandalSpinner, postalVillageSpinner,
			deathReasonSpinner, occupationSpinner, certificateReasonSpinner,
			workStatusSpinner, maritalStatusSpinner, deceasedRelationSpinner;
	private EditText perminantDoorNoField, perminantPinField, perminantLocalityField, postalDoorNoField,
			postalPinField, postalLocalityField, relationNameField, applicantNameField, aadharNumberField,
			fatherOrHusbandNameField, mobileNumberField, emailField, dobField,
			familyMemberNameField, familyMemberAgeField, deceasedNameField, deathPlaceField,
			applicationNumberField;
	/**
	 * Holds the last application-number response (request id 501). It is also handed to
	 * showDocumentListDialog when the document info icon is tapped.
	 */
	private JSONObject responseJson;
	private TextView totalChargeView, deliveryChargeView, serviceChargeView, userChargeView, challanChargeView;
	private TextView courierNoteView;
	private String serviceCode, serviceTitle, deptTitle;
	/**
	 * Raw JSON arrays behind the lookup spinners. Each spinner shows these names after one prompt
	 * entry, so a selected position p reads element p - 1. perminantDistrictsArray also backs the
	 * postal district spinner, and fillPostalFromPerminant points the postal mandal and village
	 * arrays at the permanent ones.
	 */
	private JSONArray perminantDistrictsArray, perminantMandalsArray, perminantVillagesArray, relationsArray,
			postalMandalsArray, postalVillagesArray, relationDetailsArray,
			serviceTypesArray, deathReasonsArray, occupationsArray, certificatePurposesArray;
	private RadioGroup genderRadioGroup, addressTypeRadioGroup, genderGroup, courierRadioGroup;
	private int serviceId;
	/**
	 * courierCheckBox is a RadioButton inside courierRadioGroup; isChecked on it decides whether a
	 * postal address is validated and sent.
	 */
	private RadioButton sameAsPerminantRadio, differentAddressRadio, courierCheckBox;
	private View rootView, userView, perminantAddressView, postalAddressView,
			paymentDetailsView, uploadProofsView, postalAddressViewLayout, deceasedDetailView, familyMemberDetailView;
	private Button perminantContinueButton, postalContinueButton, familyMembersContinueButton, uploadContinueButton,
			deceasedContinueButton;
	private Button userContinueButton;
	private TextInputLayout relationNameLayout, applicantNameLayout, deceasedNameLayout, mobileNumberLayout,
			fatherOrHusbandNameLayout;
	/**
	 * Date-of-death field. onDateSet writes into it through printDifference when the picker is
	 * tagged "dod".
	 */
	private EditText dodFieldHolder;
	private ScrollView scrollView;
	private LinearLayout addressDetailsLayout, familyMemberListLayout;
	/**
	 * Starts as "01" and is overwritten with getDeliveryType() each time charges are fetched
	 * through onItemSelected, onCourierChanged or showPostalSection.
	 */
	private String deliveryType = "01";
	/**
	 * Set to this in onCreateView and passed to launchSearch, so a pick in the search dialog comes
	 * back through selectedPosition.
	 */
	private SpinnerCallback spinnerCallback;
	/**
	 * Snapshot of the applicant section taken at the end of onCreateView, after the profile
	 * prefill. isDirty compares the current text with it.
	 */
	private String initialFormData = "";
	/**
	 * Written only by the pincode validation response. validatePostalAddress rejects a separate
	 * postal address until it is true.
	 */
	private boolean courierAvailable = false;
	/**
	 * Created from the first failing pincode response and then reused, so repeated failures
	 * re-show one dialog instead of stacking new ones.
	 */
	private MessageDialog messageDialog;
	private ConfirmDetailsDialog confirmDialog;
	/**
	 * Shared by the transparent overlay views drawn over the spinners. Each overlay's tag holds
	 * the id of the spinner it covers, which launchSpinnerSearch reads.
	 */
	public View.OnClickListener onClickListener = view -> launchSpinnerSearch(view);

	@Override
	public boolean back() {
		// Any unsaved change makes the result whatever displayGoBackConfirmation returns; an
		// untouched form returns false at once.
		if (isDirty()) {
			return displayGoBackConfirmation();
		}
		return false;
	}

	/**
	 * Checks the member form in a fixed order: name, age, relation, marital status. The first
	 * failure shows its error and returns, so nothing is added. The views are looked up again
	 * here, and familyMemberAgeField is bound only in this method. On success the member is
	 * appended, the list is redrawn and the form is cleared.
	 */
	private void addFamilyMember() {
		deceasedRelationSpinner = familyMemberDetailView.findViewById(R.id.relationShipWithDeceasedSpinner);
		maritalStatusSpinner = familyMemberDetailView.findViewById(R.id.maritalStatusSpinner);
		familyMemberNameField = familyMemberDetailView.findViewById(R.id.nameOfFamilyMemberET);
		familyMemberAgeField = familyMemberDetailView.findViewById(R.id.ageOfFamilyMemberET);
		genderRadioGroup = familyMemberDetailView.findViewById(R.id.radioGroupGender);

		if (TextUtils.isEmpty(familyMemberNameField.getText().toString())) {
			familyMemberNameField.setError(activity.getString(R.string.p_e_name));
			familyMemberNameField.requestFocus();
			return;
		}
		if (TextUtils.isEmpty(familyMemberAgeField.getText().toString())) {
			familyMemberAgeField.setError(activity.getString(R.string.p_e_age));
			familyMemberAgeField.requestFocus();
			return;
		}
		// Integer.parseInt throws NumberFormatException on non-digit text. The throw reaches
		// onClick's catch, which logs it, and the member is not added.
		int age = Integer.parseInt(familyMemberAgeField.getText().toString().trim());
		// Only ages from 1 through 110 pass. For example "0" and "111" are rejected, while "45" is
		// accepted.
		if (age <= 0 || age > 110) {
			familyMemberAgeField.setError(activity.getString(R.string.p_e_age_should_be_in_between_0_110));
			familyMemberAgeField.requestFocus();
			return;
		}
		// Position 0 is the prompt entry, so a position of 0 or less means nothing was chosen.
		if (deceasedRelationSpinner.getSelectedItemPosition() <= 0) {
			activity.showToast(activity, activity.getString(R.string.p_s_relation));
			return;
		}
		if (maritalStatusSpinner.getSelectedItemPosition() <= 0) {
			activity.showToast(activity, activity.getString(R.string.p_s_marital_status));
			return;
		}
		SectionViewField sectionViewField = new SectionViewField();
		sectionViewField.setName(familyMemberNameField.getText().toString());
		sectionViewField.setAge(familyMemberAgeField.getText().toString());
		// If neither gender radio is checked, the gender stays null. submitApplication later
		// encodes anything other than "Male" as "F".
		String gender = null;
		if (genderRadioGroup.getCheckedRadioButtonId() == R.id.maleRadioButton) {
			gender = "Male";
		} else if (genderRadioGroup.getCheckedRadioButtonId() == R.id.femaleRadioButton) {
			gender = "Female";
		}
		sectionViewField.setGender(gender);
		sectionViewField.setAge(familyMemberAgeField.getText().toString());
		// The relation spinner's list comes from relationsArray (request 15) after one prompt, so
		// position 3 reads relationsArray[2]. A failed lookup is only logged and leaves the
		// relation id unset.
		try {
			sectionViewField.setRelationId(Utils.getString(relationsArray
					.getJSONObject(deceasedRelationSpinner.getSelectedItemPosition() - 1), "id"));
		} catch (Exception exp) {
			TraceUtils.logException(exp);
		}
		sectionViewField.setRelation(deceasedRelationSpinner.getSelectedItem().toString());
		// The marital status text comes from the same resource array that fills this spinner in
		// onCreateView, indexed by the same position. Index 0 is that array's prompt and has
		// already been rejected above.
		sectionViewField.setMaritalStatus(activity.getResources()
				.getStringArray(R.array.array_select_marital_status)[maritalStatusSpinner.getSelectedItemPosition()]);
		familyMembers.add(sectionViewField);
		renderFamilyMembers();
		resetFamilyMemberForm();
		// Posted to the ScrollView so the scroll runs after the new row has been laid out;
		// scrolling at once would stop short of it.
		scrollView.post(() -> scrollToBottom());
	}

	/**
	 * Attached only to the permanent door, pin and locality fields. Any edit to them switches the
	 * postal choice to "different address", because values copied earlier would no longer match.
	 */
	private void addAddressWatcher(EditText editText) {
		editText.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
			}

			public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
			}

			public void afterTextChanged(Editable arg0) {
				selectDifferentAddress();
			}
		});
	}

	/**
	 * Copies the whole permanent selection into the postal widgets. The district position is set
	 * first. The postal mandal and village arrays are then pointed at the permanent arrays, so the
	 * same positions index the same JSON entries. The postal spinners are rebuilt from them with
	 * their prompts before their positions are copied. onItemSelected skips its postal reset and
	 * fetch while same-as-permanent is checked, which stops these selections from clearing the
	 * copied lists. Finally the postal controls are locked.
	 */
	private void fillPostalFromPerminant() {
		postalDistrictSpinner.setSelection(perminantDistrictSpinner.getSelectedItemPosition());
		postalMandalsArray = perminantMandalsArray;
		List<String> stringList = Utils.getStringListFromJson(postalMandalsArray, "name");
		stringList.add(0, activity.getString(R.string.select_mandal));
		Utils.setSpinnerValues(activity, postalMandalSpinner, stringList);
		postalMandalSpinner.setSelection(perminantMandalSpinner.getSelectedItemPosition());
		postalVillagesArray = perminantVillagesArray;
		stringList = Utils.getStringListFromJson(postalVillagesArray, "name");
		stringList.add(0, activity.getString(R.string.select_village));
		Utils.setSpinnerValues(activity, postalVillageSpinner, stringList);
		postalVillageSpinner.setSelection(perminantVillageSpinner.getSelectedItemPosition());
		postalDoorNoField.setText(perminantDoorNoField.getText().toString());
		postalPinField.setText(perminantPinField.getText().toString());
		postalLocalityField.setText(perminantLocalityField.getText().toString());
		setPostalAddressEnabled(false);
	}

	/**
	 * Locks or unlocks the postal section. Disabling the spinners alone is not enough, because
	 * their overlays would still open the search dialog and set a selection through
	 * selectedPosition, so the overlay listeners are removed too. Re-enabling only reattaches the
	 * listener, since the overlays keep the spinner-id tags set in onCreateView.
	 */
	private void setPostalAddressEnabled(boolean isEnabled) {
		postalDistrictSpinner.setEnabled(isEnabled);
		postalMandalSpinner.setEnabled(isEnabled);
		postalVillageSpinner.setEnabled(isEnabled);
		View view = rootView.findViewById(R.id.districtSpinnerTrans);
		if (isEnabled) {
			view.setOnClickListener(onClickListener);
			rootView.findViewById(R.id.mandalSpinnerTrans).setOnClickListener(onClickListener);
			rootView.findViewById(R.id.villageSpinnerTrans).setOnClickListener(onClickListener);
		} else {
			view.setOnClickListener(null);
			rootView.findViewById(R.id.mandalSpinnerTrans).setOnClickListener(null);
			rootView.findViewById(R.id.villageSpinnerTrans).setOnClickListener(null);
		}
		postalDoorNoField.setEnabled(isEnabled);
		postalPinField.setEnabled(isEnabled);
		postalLocalityField.setEnabled(isEnabled);
	}

	/**
	 * Fetches the reasons for the certificate of the given service type.
	 */
	private void fetchDeathCertificateReasons(String serviceCode) {
		// Reads the base URL from the "domain" property. The request is signed, and its Action
		// header of 30 selects the certificate-purpose list.
		String dominURL = Utils.getPropertyValue(activity, "domain");
		HTTPPostTask task = new HTTPPostTask(activity, FamilyMemberCertificate.this);
		task.setSignatureEnable(true);
		task.setCacheType(1);
		// The cache key includes the service code, so each service type keeps its own cached list.
		task.setCacheParam("meeseva_death_certificate_reasons_" + serviceCode + "_30");
		Item reqHeader = APIConstants.getReqHeaders(activity);
		reqHeader.setAttribute("Service", "meseva");
		reqHeader.setAttribute("Action", "30");
		reqHeader.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
		task.setHeaders(reqHeader);
		TraceUtils.logE(logTag, "Request Headers: " + reqHeader);
		task.setContentType("application/json");
		JSONObject postData = new JSONObject();
		try {
			// The current time in milliseconds is sent as a string transaction id, as in every
			// request this class builds.
			postData.put("tid", "" + System.currentTimeMillis());
			postData.put("mobileNo", apiDao.getString("userMobileNumber", ""));
			postData.put("channel", "ANDROID");
			postData.put("Service", serviceCode);
		} catch (JSONException e) {
			TraceUtils.logException(e);
		}
		String encodedUrl = postData.toString();
		// Request id 14 routes the response to the case in onFinish that fills
		// certificateReasonSpinner.
		task.userRequest(activity.getString(R.string.please_wait), 14, dominURL, encodedUrl);
	}

	/**
	 * Fetches the death reasons of the given service type.
	 */
	private void fetchDeathReasons(String serviceCode) {
		String dominURL = Utils.getPropertyValue(activity, "domain");
		HTTPPostTask task = new HTTPPostTask(activity, FamilyMemberCertificate.this);
		task.setSignatureEnable(true);
		task.setCacheType(1);
		// Cached per service code under Action 29. The response returns with request id 13, which
		// fills deathReasonSpinner.
		task.setCacheParam("meeseva_death_reasons_29_" + serviceCode);
		Item reqHeader = APIConstants.getReqHeaders(activity);
		reqHeader.setAttribute("Service", "meseva");
		reqHeader.setAttribute("Action", "29");
		reqHeader.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
		task.setHeaders(reqHeader);
		TraceUtils.logE(logTag, "Request Headers: " + reqHeader);
		task.setContentType("application/json");
		JSONObject postData = new JSONObject();
		try {
			postData.put("tid", "" + System.currentTimeMillis());
			postData.put("mobileNo", apiDao.getString("userMobileNumber", ""));
			postData.put("channel", "ANDROID");
			postData.put("Service", serviceCode);
		} catch (JSONException e) {
			TraceUtils.logException(e);
		}
		String encodedUrl = postData.toString();
		task.userRequest(activity.getString(R.string.please_wait), 13, dominURL, encodedUrl);
	}

	/**
	 * Fetches the relationships of family members with the deceased.
	 */
	private void fetchRelationships() {
		String dominURL = Utils.getPropertyValue(activity, "domain");
		HTTPPostTask task = new HTTPPostTask(activity, FamilyMemberCertificate.this);
		task.setSignatureEnable(true);
		task.setCacheType(1);
		// The cache key has no service code, because this list is requested with no service in its
		// body. disableProgress keeps this request without a progress indicator.
		task.setCacheParam("meeseva_human_relationships_55");
		task.disableProgress();
		Item reqHeader = APIConstants.getReqHeaders(activity);
		reqHeader.setAttribute("Service", "meseva");
		reqHeader.setAttribute("Action", "55");
		reqHeader.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
		task.setHeaders(reqHeader);
		TraceUtils.logE(logTag, "Request Headers: " + reqHeader);
		task.setContentType("application/json");
		JSONObject postData = new JSONObject();
		try {
			postData.put("tid", "" + System.currentTimeMillis());
			postData.put("mobileNo", apiDao.getString("userMobileNumber", ""));
			postData.put("channel", "ANDROID");
		} catch (JSONException e) {
			TraceUtils.logException(e);
		}
		String encodedUrl = postData.toString();
		// Request id 15 fills the deceased-relation spinner and relationsArray, which
		// addFamilyMember reads for relation ids.
		task.userRequest(activity.getString(R.string.please_wait), 15, dominURL, encodedUrl);
	}

	/**
	 * Fetches the occupations of the given service type.
	 */
	private void fetchOccupations(String serviceCode) {
		String dominURL = Utils.getPropertyValue(activity, "domain");
		HTTPPostTask task = new HTTPPostTask(activity, FamilyMemberCertificate.this);
		task.setSignatureEnable(true);
		task.setCacheType(1);
		// Action 28, cached per service code. The response returns as request id 12 and fills
		// occupationSpinner.
		task.setCacheParam("meeseva_occupations_28_" + serviceCode);
		Item reqHeader = APIConstants.getReqHeaders(activity);
		reqHeader.setAttribute("Service", "meseva");
		reqHeader.setAttribute("Action", "28");
		reqHeader.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
		task.setHeaders(reqHeader);
		TraceUtils.logE(logTag, "Request Headers: " + reqHeader);
		task.setContentType("application/json");
		JSONObject postData = new JSONObject();
		try {
			postData.put("tid", "" + System.currentTimeMillis());
			postData.put("mobileNo", apiDao.getString("userMobileNumber", ""));
			postData.put("channel", "ANDROID");
			postData.put("Service", serviceCode);
		} catch (JSONException e) {
			TraceUtils.logException(e);
		}
		String encodedUrl = postData.toString();
		task.userRequest(activity.getString(R.string.please_wait), 12, dominURL, encodedUrl);
	}

	/**
	 * Returns "02" only when the courier radio is checked. Any other state, including nothing
	 * checked, gives "01".
	 */
	private String getDeliveryType() {
		if (courierRadioGroup.getCheckedRadioButtonId() == R.id.iWishToReceiveCertificateByCourierCheckBox) {
			return "02";
		}
		return "01";
	}

	/**
	 * Maps the service type position to its JSON id, so position 2 reads serviceTypesArray[1].
	 * With the prompt selected the index is -1, or the array is still null; either throws, is
	 * logged, and "" is returned, which never equals "01".
	 */
	private String getSelectedServiceId() {
		try {
			return Utils.getString((JSONObject) serviceTypesArray.get(serviceTypeSpinner.getSelectedItemPosition() - 1), "id");
		} catch (Exception exp) {
			TraceUtils.logException(exp);
		}
		return "";
	}

	/**
	 * Unlike the lookup fetches, this sets no cache type or key. Action 5 with the service code
	 * and delivery type returns as request id 7, whose success goes to updateCharges.
	 */
	private void fetchCharges(String deliveryType) {
		String dominURL = Utils.getPropertyValue(activity, "domain");
		HTTPPostTask task = new HTTPPostTask(activity, FamilyMemberCertificate.this);
		task.setSignatureEnable(true);
		Item reqHeader = APIConstants.getReqHeaders(activity);
		reqHeader.setAttribute("Service", "meseva");
		reqHeader.setAttribute("Action", "5");
		reqHeader.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
		task.setHeaders(reqHeader);
		TraceUtils.logE(logTag, "Request Headers: " + reqHeader);
		task.setContentType("application/json");
		JSONObject postData = new JSONObject();
		try {
			postData.put("tid", "" + System.currentTimeMillis());
			postData.put("mobileNo", apiDao.getString("userMobileNumber", ""));
			postData.put("channel", "ANDROID");
			postData.put("Service", serviceCode);
			postData.put("deliveryType", deliveryType);
		} catch (JSONException e) {
			TraceUtils.logException(e);
		}
		String encodedUrl = postData.toString();
		task.userRequest(activity.getString(R.string.please_wait), 7, dominURL, encodedUrl);
	}

	/**
	 * Fetches the service types of the family member certificate.
	 */
	private void fetchServiceTypes() {
		// Called once from onCreateView. Request id 11 fills serviceTypeSpinner and
		// serviceTypesArray, which every later service-type-dependent fetch relies on.
		String dominURL = Utils.getPropertyValue(activity, "domain");
		HTTPPostTask task = new HTTPPostTask(activity, FamilyMemberCertificate.this);
		task.setSignatureEnable(true);
		task.setCacheType(1);
		task.setCacheParam("meeseva_fmc_service_type_27");
		Item reqHeader = APIConstants.getReqHeaders(activity);
		reqHeader.setAttribute("Service", "meseva");
		reqHeader.setAttribute("Action", "27");
		reqHeader.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
		task.setHeaders(reqHeader);
		TraceUtils.logE(logTag, "Request Headers: " + reqHeader);
		task.setContentType("application/json");
		JSONObject postData = new JSONObject();
		try {
			postData.put("tid", "" + System.currentTimeMillis());
			postData.put("mobileNo", apiDao.getString("userMobileNumber", ""));
			postData.put("channel", "ANDROID");
		} catch (JSONException e) {
			TraceUtils.logException(e);
		}
		String encodedUrl = postData.toString();
		task.userRequest(activity.getString(R.string.please_wait), 11, dominURL, encodedUrl);
	}

	/**
	 * Checks the deceased section in visual order and stops at the first failure. Text fields get
	 * an inline error built from their hint. Spinners still on position 0 (the prompt) and the
	 * date of death get a toast instead, because they cannot show an inline error the same way.
	 */
	private boolean validateDeceasedDetails() {
		if (TextUtils.isEmpty(deceasedNameField.getText().toString().trim())) {
			deceasedNameField.setError(deceasedNameLayout.getHint() + " " + activity.getString(R.string.required_str));
			deceasedNameField.requestFocus();
			return false;
		}
		if (TextUtils.isEmpty(fatherOrHusbandNameField.getText().toString().trim())) {
			fatherOrHusbandNameField.setError(fatherOrHusbandNameLayout.getHint() + " " + activity.getString(R.string.required_str));
			fatherOrHusbandNameField.requestFocus();
			return false;
		}
		if (TextUtils.isEmpty(dodFieldHolder.getText().toString().trim())) {
			activity.showToast(activity, activity.getString(R.string.p_s_dod));
			dodFieldHolder.requestFocus();
			return false;
		}
		if (deathReasonSpinner.getSelectedItemPosition() <= 0) {
			activity.showToast(activity, activity.getString(R.string.please_select) + " " + activity.getString(R.string.select_death_reason));
			return false;
		}
		if (occupationSpinner.getSelectedItemPosition() <= 0) {
			activity.showToast(activity, activity.getString(R.string.please_select) + " " + activity.getString(R.string.occupation));
			return false;
		}
		if (certificateReasonSpinner.getSelectedItemPosition() <= 0) {
			activity.showToast(activity, activity.getString(R.string.please_select) + " " + activity.getString(R.string.select_reason_for_certificate));
			return false;
		}
		if (TextUtils.isEmpty(deathPlaceField.getText().toString().trim())) {
			deathPlaceField.setError(activity.getString(R.string.mee_seva_prompt_death_place) + " "
					+ activity.getString(R.string.required_str));
			deathPlaceField.requestFocus();
			return false;
		}
		return true;
	}

	/**
	 * Address spinners must move off the prompt. The door number must contain a digit, the
	 * locality at least one character, and the pin must pass Utils.isPINValid. Only the first
	 * failing field is flagged.
	 */
	private boolean validatePerminantAddress() {
		if (perminantDistrictSpinner.getSelectedItemPosition() <= 0) {
			activity.showToast(activity, activity.getString(R.string.p_s_district));
			return false;
		}
		if (perminantMandalSpinner.getSelectedItemPosition() <= 0) {
			activity.showToast(activity, activity.getString(R.string.p_s_mandal));
			return false;
		}
		if (perminantVillageSpinner.getSelectedItemPosition() <= 0) {
			activity.showToast(activity, activity.getString(R.string.p_s_village_ward));
			return false;
		}
		if (TextUtils.isEmpty(perminantDoorNoField.getText().toString().trim())) {
			perminantDoorNoField.setError(activity.getString(R.string.p_e_door_number));
			perminantDoorNoField.requestFocus();
			return false;
		}
		if (!Utils.isHavingAtleaseOneDigit(perminantDoorNoField.getText().toString().trim())) {
			perminantDoorNoField.setError(activity.getString(R.string.door_number_shld_have_atlst_1_number));
			perminantDoorNoField.requestFocus();
			return false;
		}
		if (TextUtils.isEmpty(perminantLocalityField.getText().toString().trim())) {
			perminantLocalityField.setError(activity.getString(R.string.p_e_landmark_locality));
			perminantLocalityField.requestFocus();
			return false;
		}
		if (!Utils.isHavingAtleaseOneChar(perminantLocalityField.getText().toString().trim())) {
			perminantLocalityField.setError(activity.getString(R.string.landmark_locality_should_have_atlease_one_character));
			perminantLocalityField.requestFocus();
			return false;
		}
		if (TextUtils.isEmpty(perminantPinField.getText().toString().trim())) {
			perminantPinField.setError(activity.getString(R.string.p_e_pin_code));
			perminantPinField.requestFocus();
			return false;
		}
		if (!Utils.isPINValid(perminantPinField.getText().toString().trim())) {
			perminantPinField.setError(activity.getString(R.string.p_e_valid_pin_code));
			perminantPinField.requestFocus();
			return false;
		}
		return true;
	}

	private boolean validatePostalAddress() {
		// Without courier delivery, or with same-as-permanent chosen, no postal fields are
		// checked, because submitApplication then sends the permanent values as the postal
		// address.
		if (!courierCheckBox.isChecked()) {
			return true;
		}
		if (sameAsPerminantRadio.isChecked()) {
			return true;
		}
		if (postalDistrictSpinner.getSelectedItemPosition() <= 0) {
			activity.showToast(activity, activity.getString(R.string.p_s_district));
			return false;
		}
		if (postalMandalSpinner.getSelectedItemPosition() <= 0) {
			activity.showToast(activity, activity.getString(R.string.p_s_mandal));
			return false;
		}
		if (postalVillageSpinner.getSelectedItemPosition() <= 0) {
			activity.showToast(activity, activity.getString(R.string.p_s_village_ward));
			return false;
		}
		if (TextUtils.isEmpty(postalDoorNoField.getText().toString().trim())) {
			postalDoorNoField.setError(activity.getString(R.string.p_e_door_number));
			postalDoorNoField.requestFocus();
			return false;
		}
		if (!Utils.isHavingAtleaseOneDigit(postalDoorNoField.getText().toString().trim())) {
			postalDoorNoField.setError(activity.getString(R.string.door_number_shld_have_atlst_1_number));
			postalDoorNoField.requestFocus();
			return false;
		}
		if (TextUtils.isEmpty(postalLocalityField.getText().toString().trim())) {
			postalLocalityField.setError(activity.getString(R.string.p_e_landmark_locality));
			postalLocalityField.requestFocus();
			return false;
		}
		if (!Utils.isHavingAtleaseOneChar(postalLocalityField.getText().toString().trim())) {
			postalLocalityField.setError(activity.getString(R.string.landmark_locality_should_have_atlease_one_character));
			postalLocalityField.requestFocus();
			return false;
		}
		if (TextUtils.isEmpty(postalPinField.getText().toString().trim())) {
			postalPinField.setError(activity.getString(R.string.p_e_pin_code));
			postalPinField.requestFocus();
			return false;
		}
		if (!Utils.isPINValid(postalPinField.getText().toString().trim())) {
			postalPinField.setError(activity.getString(R.string.p_e_valid_pin_code));
			postalPinField.requestFocus();
			return false;
		}
		// A well-formed pin still fails here until the pincode validation response for the postal
		// pin has set courierAvailable to true.
		if (!courierAvailable) {
			postalPinField.setError(activity.getString(R.string.courier_not_available));
			postalPinField.requestFocus();
			return false;
		}
		return true;
	}

	/**
	 * Only updateCharges writes the total view, and only after a successful charges response, so
	 * an empty total means charges never loaded.
	 */
	private boolean validateDeliveryType() {
		if (TextUtils.isEmpty(totalChargeView.getText())) {
			activity.showToast(activity, R.string.p_s_delivery_type);
			return false;
		}
		return true;
	}

	private boolean validateApplicantDetails() {
		if (serviceTypeSpinner.getSelectedItemPosition() <= 0) {
			activity.showToast(activity, activity.getString(R.string.p_s_service_type));
			return false;
		}
		// A work status is required only when the selected service type id is "01".
		if ("01".equalsIgnoreCase(getSelectedServiceId())
				&& workStatusSpinner.getSelectedItemPosition() <= 0) {
			activity.showToast(activity, activity.getString(R.string.p_s_work_status));
			return false;
		}
		if (!Utils.isValidAadhaar(activity, aadharNumberField, false)) {
			return false;
		}
		if (TextUtils.isEmpty(applicantNameField.getText().toString().trim())) {
			applicantNameField.setError(applicantNameLayout.getHint() + " " + activity.getString(R.string.required_str));
			applicantNameField.requestFocus();
			return false;
		}
		if (relationSpinner.getSelectedItemPosition() <= 0) {
			activity.showToast(activity, activity.getString(R.string.p_s_relation));
			return false;
		}
		// A relation name is needed unless the chosen relation is SELF. With the prompt selected,
		// getSelectedRelationName returns "", so the name is required.
		if (TextUtils.isEmpty(relationNameField.getText().toString().trim())
				&& !"SELF".equalsIgnoreCase(getSelectedRelationName().trim())) {
			relationNameField.setError(relationNameLayout.getHint() + " " + activity.getString(R.string.required_str));
			// The section title is made focusable before requestFocus, because requestFocus has no
			// effect on a view that cannot take focus.
			userView.findViewById(R.id.titleApplicantTV).setFocusable(true);
			userView.findViewById(R.id.titleApplicantTV).setFocusableInTouchMode(true);
			userView.findViewById(R.id.titleApplicantTV).requestFocus();
			return false;
		}
		if (!Utils.isMobileNumberValid(mobileNumberField.getText().toString().trim())) {
			mobileNumberField.setError(mobileNumberLayout.getHint() + " " + activity.getString(R.string.invalid_str));
			mobileNumberField.requestFocus();
			return false;
		}
		if (!Utils.isEmailAddressValid(emailField.getText().toString().trim())) {
			activity.showToast(activity, activity.getString(R.string.error_invalid_email));
			emailField.requestFocus();
			return false;
		}
		return true;
	}

	/**
	 * Uses the same p - 1 mapping against relationDetailsArray (request 526). It returns "" when
	 * the prompt is selected or the array has not loaded.
	 */
	private String getSelectedRelationName() {
		try {
			return Utils.getString((JSONObject) relationDetailsArray.get(relationSpinner.getSelectedItemPosition() - 1), "name");
		} catch (Exception exp) {
			TraceUtils.logException(exp);
		}
		return "";
	}

	private void scrollToBottom() {
		scrollView.fullScroll(View.FOCUS_DOWN);
	}

	/**
	 * The form counts as changed when the applicant snapshot differs from the initial one,
	 * ignoring case, or when the inherited isDirty flag is set. onClick sets that flag once the
	 * applicant section is continued, which covers edits in later sections that are not part of
	 * the snapshot. A failure while reading the views counts as unchanged.
	 */
	public boolean isDirty() {
		try {
			String modifiedData = getViewsDataForPrimary();
			TraceUtils.logE("BACK ALERT", "BACK ALERT modifiedData: " + modifiedData);
			if (!initialFormData.equalsIgnoreCase(modifiedData) || isDirty) {
				return true;
			}
		} catch (Exception exp) {
			TraceUtils.logException(exp);
		}
		return false;
	}

	/**
	 * Only applicant-section views are part of this snapshot; getCurrentText turns them into the
	 * string compared by isDirty.
	 */
	public String getViewsDataForPrimary() {
		ArrayList<View> views = new ArrayList<>();
		views.add(serviceTypeSpinner);
		views.add(aadharNumberField);
		views.add(applicantNameField);
		views.add(relationSpinner);
		views.add(relationNameField);
		views.add(mobileNumberField);
		views.add(emailField);
		views.add(genderGroup);
		return getCurrentText(views);
	}

	public boolean isSameAsPostalChecked() {
		// Reports the "same as permanent" radio, which both the postal spinner handlers and
		// fillPostalFromPerminant rely on.
		return sameAsPerminantRadio.isChecked();
	}

	/**
	 * The overlay's tag gives the spinner id. The spinner's first item, its prompt, becomes the
	 * dialog's button text, and the adapter's items become the searchable list. The spinner's
	 * adapter must be a CustomSpinnerAdapter; any cast or lookup failure is logged and no dialog
	 * opens.
	 */
	private void launchSpinnerSearch(View view) {
		try {
			int idFor = (int) view.getTag();
			Spinner spinner = rootView.findViewById(idFor);
			if (spinner != null) {
				Object object = spinner.getItemAtPosition(0);
				if (object != null) {
					String positiveButtonText = object.toString();
					JSONArray itemArray = Utils.getJsonArrayFromStringArrayList(((CustomSpinnerAdapter) spinner.getAdapter())
							.getItems());
					activity.launchSearch(positiveButtonText, itemArray, spinnerCallback, spinner);
				}
			}
		} catch (Exception exp) {
			TraceUtils.logException(exp);
		}
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Reports the department and service titles to the host and records a screen view under
		// the service title.
		fragmentListener.onFragmentInteraction(deptTitle, serviceTitle, false);
		AppAnalytic.getInstance(activity).analyticScreen(activity, serviceTitle);
	}

	@Override
	public void onAttach(@NotNull Context context) {
		super.onAttach(context);
		// The host must be a TAppFolio that also implements OnFragmentInteractionListener;
		// otherwise these casts throw ClassCastException.
		activity = (TAppFolio) context;
		fragmentListener = (OnFragmentInteractionListener) context;
	}

	@Override
	public void onClick(View v) {
		try {
			activity.hideOnlySoftKeyboard();
			int id = v.getId();
			if (id == R.id.addMoreFamilyMemberButton) {
				addFamilyMember();
			} else if (id == R.id.uploadDocContinueButton) {
				if (!isValidUploads()) return;
				uploadContinueButton.setVisibility(View.GONE);
				paymentDetailsView.setVisibility(View.VISIBLE);
			} else if (id == R.id.et_dob) {
				// The date-of-birth picker opens on today but cannot select anything later than
				// yesterday.
				Calendar mcurrentDate = Calendar.getInstance();
				int year = mcurrentDate.get(Calendar.YEAR);
				int month = mcurrentDate.get(Calendar.MONTH);
				int day = mcurrentDate.get(Calendar.DAY_OF_MONTH);
				DatePickerDialog mDatePicker = new DatePickerDialog(activity, this, year, month, day);
				mDatePicker.getDatePicker().setTag("dob");
				Calendar calendar = Calendar.getInstance();
				calendar.add(Calendar.DATE, -1);
				mDatePicker.getDatePicker().setMaxDate(calendar.getTime().getTime()); // Disable future Calendar's Days
				mDatePicker.show();
			} else if (id == R.id.et_dod) {
				// The date-of-death picker opens on today. Its maximum is yesterday; the same
				// calendar is then moved to year 1900, so the minimum is yesterday's month and day
				// in 1900.
				Calendar mcurrentDate = Calendar.getInstance();
				int year = mcurrentDate.get(Calendar.YEAR);
				int month = mcurrentDate.get(Calendar.MONTH);
				int day = mcurrentDate.get(Calendar.DAY_OF_MONTH);
				DatePickerDialog mDatePicker = new DatePickerDialog(activity, this, year, month, day);
				mDatePicker.getDatePicker().setTag("dod");
				mcurrentDate.add(Calendar.DATE, -1);
				mDatePicker.getDatePicker().setMaxDate(mcurrentDate.getTime().getTime()); // Disable future Calendar's Days
				mcurrentDate.set(Calendar.YEAR, 1900);
				mDatePicker.getDatePicker().setMinDate(mcurrentDate.getTime().getTime()); // Earliest selectable date is in 1900
				mDatePicker.show();
			} else if (id == R.id.userContinueButton) {
				if (!validateApplicantDetails()) return;
				// Once the applicant section passes, the form counts as changed for back(), even
				// if the snapshot fields return to their initial text.
				isDirty = true;
				userContinueButton.setVisibility(View.GONE);
				perminantAddressView.setVisibility(View.VISIBLE);
			} else if (id == R.id.infoDocumentListIV) {
				activity.showDocumentListDialog(responseJson);
			} else if (id == R.id.addressContinueButton) {
				// Both address sections reuse the id addressContinueButton, so the tag decides
				// whether the permanent or the postal section is being continued.
				if (addressTypePermanent.equalsIgnoreCase((String) v.getTag())) {
					if (!validatePerminantAddress()) return;
					perminantContinueButton.setVisibility(View.GONE);
					postalAddressViewLayout.setVisibility(View.VISIBLE);
					postalAddressView.setVisibility(View.VISIBLE);
					addressDetailsLayout.setVisibility(View.VISIBLE);
					// Show Postal Section
					showPostalSection();
				} else {
					// Continuing the postal section opens the deceased details.
					if (!validatePostalAddress()) return;
					postalContinueButton.setVisibility(View.GONE);
					deceasedDetailView.setVisibility(View.VISIBLE);
				}
			} else if (id == R.id.deceasedDetailsContinueButton) {
				if (!validateDeceasedDetails()) return;
				deceasedContinueButton.setVisibility(View.GONE);
				familyMemberDetailView.setVisibility(View.VISIBLE);
			} else if (id == R.id.familyMembersDetailContinueButton) {
				// At least one member must be added before the upload section is shown.
				if (familyMembers.isEmpty()) {
					activity.showToast(activity, R.string.please_add_family_members);
					return;
				}
				familyMembersContinueButton.setVisibility(View.GONE);
				uploadProofsView.setVisibility(View.VISIBLE);
			} else if (id == R.id.continueSubmitTV) {
				// This id is handled here after showConfirmationDialog has stored the dialog, so
				// it is closed before the payment flow starts.
				activity.closeDialog(confirmDialog);
				submitApplication();
			} else if (id == R.id.proceedToPayButton) {
				// Every section is validated again in form order, because fields in earlier
				// sections stay editable after their Continue buttons are hidden. If the
				// application number is still empty, it is requested again, and a successful 501
				// response only fills the field; a second tap is then needed to reach the
				// confirmation dialog.
				if (!validateApplicantDetails()) return;
				if (!validatePerminantAddress()) return;
				if (!validatePostalAddress()) return;
				if (!validateDeceasedDetails()) return;
				if (familyMembers.isEmpty()) {
					activity.showToast(activity, R.string.please_add_family_members);
					return;
				}
				if (!isValidUploads()) return;
				if (!validateDeliveryType()) return;
				if (TextUtils.isEmpty(applicationNumberField.getText().toString().trim())) {
					activity.getApplicationNumberDetails(1, serviceCode, true, this);
				} else {
					showConfirmationDialog();
				}
			}
		} catch (Exception exp) {
			TraceUtils.logException(exp);
		}
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The locale is applied on every call, before the cached view is returned.
		String[] langLocal = activity.getResources().getStringArray(R.array.lang_locale);
		Utils.setLocale(activity, langLocal[APIDao.getInstance(activity).getLocaleIndex()]);
		spinnerCallback = this;
		// A view created earlier is reused as it is, so the entered data and all bindings below
		// survive being shown again.
		if (rootView != null) return rootView;

		rootView = inflater.inflate(R.layout.fragment_mee_seva_family_member_certificate, container, false);
		apiDao = APIDao.getInstance(activity);
		// Fixed service code sent in every request body this class builds, and in the cache key of
		// none except the charges-free lookups that take it as a parameter.
		serviceCode = "FM";

		userView = rootView.findViewById(R.id.userView);
		setHasOptionsMenu(true);
		uploadProofsView = rootView.findViewById(R.id.uploadProofsView);
		scrollView = rootView.findViewById(R.id.scrollView);
		LinearLayout linearLayout = uploadProofsView.findViewById(R.id.proofsLayout);
		if (getArguments() != null) {
			// serviceID, serviceTitle and deptTitle come from the fragment arguments. serviceId
			// defaults to 0 and is also part of the pincode cache key.
			serviceId = getArguments().getInt("serviceID", 0);
			serviceTitle = getArguments().getString("serviceTitle");
			deptTitle = getArguments().getString("deptTitle");
		}
		activity.createPrequisitesAndDescriptionLayout(rootView, this, serviceId, serviceTitle, true);
		View noteView = rootView.findViewById(R.id.noteView);
		TextView textView = noteView.findViewById(R.id.tvNote);
		textView.setText(HtmlCompat.fromHtml(activity.getString(R.string.family_member_cert_note), HtmlCompat.FROM_HTML_MODE_LEGACY));
		// The upload key map is held on the application class and shared, so it is cleared first.
		// Then only the two keys for this form are registered; submitApplication sends one file id
		// for each key.
		GOTServicesApplication.uploadKeyLabels.clear();
		GOTServicesApplication.uploadKeyLabels.put("DocAadhar", new UploadFile("DocAadhar",
				activity.getString(R.string.id_proof_aadhaar_card), R.string.id_proof_aadhaar_card));
		GOTServicesApplication.uploadKeyLabels.put("DocDeathProof",
				new UploadFile("DocDeathProof",
						activity.getString(R.string.secondary_proof_fmc_str), R.string.secondary_proof_fmc_str));
		populateUploadLayout(linearLayout);

		familyMemberDetailView = rootView.findViewById(R.id.fmcFamilyMemberDetailView);
		familyMemberListLayout = familyMemberDetailView.findViewById(R.id.familyMemberLabels);
		deceasedRelationSpinner = familyMemberDetailView.findViewById(R.id.relationShipWithDeceasedSpinner);
		maritalStatusSpinner = familyMemberDetailView.findViewById(R.id.maritalStatusSpinner);
		familyMemberNameField = familyMemberDetailView.findViewById(R.id.nameOfFamilyMemberET);
		genderRadioGroup = familyMemberDetailView.findViewById(R.id.radioGroupGender);
		Button addMoreFamilyMemberButton = familyMemberDetailView.findViewById(R.id.addMoreFamilyMemberButton);
		familyMembersContinueButton = familyMemberDetailView.findViewById(R.id.familyMembersDetailContinueButton);
		addMoreFamilyMemberButton.setOnClickListener(this);
		familyMembersContinueButton.setOnClickListener(this);

		View relationView = userView.findViewById(R.id.relationView);
		View serviceTypeView = rootView.findViewById(R.id.serviceTypeView);

		deceasedDetailView = rootView.findViewById(R.id.fmcDeceasedDetailView);
		perminantAddressView = rootView.findViewById(R.id.perminantAddressView);
		postalAddressView = rootView.findViewById(R.id.postalAddressView);
		dodFieldHolder = deceasedDetailView.findViewById(R.id.et_dod);
		paymentDetailsView = rootView.findViewById(R.id.paymentDetailsView);
		serviceTypeSpinner = serviceTypeView.findViewById(R.id.serviceTypeSpinner);
		workStatusSpinner = serviceTypeView.findViewById(R.id.workStatusSpinner);
		// The work status spinner starts visible; service type selection later hides it unless the
		// selected id is "01".
		workStatusSpinner.setVisibility(View.VISIBLE);
		relationView.setVisibility(View.VISIBLE);
		relationSpinner = relationView.findViewById(R.id.relationShipSpinner);
		relationNameField = relationView.findViewById(R.id.relationShipNameET);
		relationNameLayout = relationView.findViewById(R.id.relationShipNameIL);
		relationSpinner.setOnItemSelectedListener(this);
		userContinueButton = userView.findViewById(R.id.userContinueButton);
		userContinueButton.setOnClickListener(this);

		applicationNumberField = userView.findViewById(R.id.appliationNumberET);
		applicantNameLayout = userView.findViewById(R.id.applicantNameIL);
		mobileNumberLayout = userView.findViewById(R.id.mobileNumberIL);

		aadharNumberField = userView.findViewById(R.id.aadharNumET);
		EditText rationCardField = userView.findViewById(R.id.rationCardNumET);
		applicantNameField = userView.findViewById(R.id.applicantNameET);
		TextInputLayout fatherNameLayout = userView.findViewById(R.id.fatherNameIL);
		EditText fatherNameField = userView.findViewById(R.id.fatherNameET);
		mobileNumberField = userView.findViewById(R.id.mobileNumberET);
		emailField = userView.findViewById(R.id.emailET);
		LinearLayout dobLayout = userView.findViewById(R.id.dobLayout);
		dobField = userView.findViewById(R.id.et_dob);
		genderGroup = userView.findViewById(R.id.radioGroupGender);
		dobField.setOnClickListener(this);
		dodFieldHolder.setOnClickListener(this);
		// These shared applicant-layout fields are hidden on this form. dobField stays bound, and
		// submitApplication still sends its text.
		fatherNameLayout.setVisibility(View.GONE);
		fatherNameField.setVisibility(View.GONE);
		rationCardField.setVisibility(View.GONE);
		dobLayout.setVisibility(View.GONE);

		perminantDoorNoField = perminantAddressView.findViewById(R.id.doorNumETPerminant);
		perminantPinField = perminantAddressView.findViewById(R.id.pinETPerminant);
		perminantPinField.setTag(addressTypePermanent);
		perminantLocalityField = perminantAddressView.findViewById(R.id.localityETPerminant);

		postalAddressViewLayout = rootView.findViewById(R.id.postalAddressViewLayout);
		// Selecting a delivery type refetches charges, although the value sent comes from the
		// courier radio group, not from this spinner.
		Spinner deliveryTypeSpinner = postalAddressView.findViewById(R.id.deliveryTypeSpinnerPostal);

		deliveryTypeSpinner.setVisibility(View.VISIBLE);
		deliveryTypeSpinner.setOnItemSelectedListener(this);


		LinearLayout courierOptionsLayout = postalAddressView.findViewById(R.id.llAvailCourier);

		courierRadioGroup = postalAddressView.findViewById(R.id.radioGroupCourier);
		addressTypeRadioGroup = postalAddressView.findViewById(R.id.radioGroupAddress);
		courierNoteView = postalAddressView.findViewById(R.id.courierNoteTv);
		// Courier and address radio changes are handled by onCourierChanged and
		// onAddressTypeChanged. The courier options layout is captured in the lambda because it is
		// not stored in a field.
		courierRadioGroup.setOnCheckedChangeListener((group, checkedId) ->
				onCourierChanged(courierOptionsLayout, group, checkedId));
		addressTypeRadioGroup.setOnCheckedChangeListener((group, checkedId) ->
				onAddressTypeChanged(group, checkedId));
		postalDoorNoField = postalAddressView.findViewById(R.id.doorNumET);
		postalPinField = postalAddressView.findViewById(R.id.pinET);
		postalPinField.setTag("postal");
		postalLocalityField = postalAddressView.findViewById(R.id.localityET);
		TextView titleTV = postalAddressView.findViewById(R.id.titleTV);
		titleTV.setText(activity.getString(R.string.mee_seva_postal_addr_details));

		deathReasonSpinner = deceasedDetailView.findViewById(R.id.reasonForDeathSpinner);
		occupationSpinner = deceasedDetailView.findViewById(R.id.occupationSpinner);
		certificateReasonSpinner = deceasedDetailView.findViewById(R.id.reasonForCertificateSpinner);
		serviceTypeSpinner.setOnItemSelectedListener(this);
		deathReasonSpinner.setOnItemSelectedListener(this);

		deceasedNameLayout = deceasedDetailView.findViewById(R.id.deseasedNameIL);
		deceasedNameField = deceasedDetailView.findViewById(R.id.deseasedNameET);
		fatherOrHusbandNameLayout = deceasedDetailView.findViewById(R.id.fatherOrHusbandNameIL);
		fatherOrHusbandNameField = deceasedDetailView.findViewById(R.id.fatherOrHusbandNameET);
		deceasedNameLayout = deceasedDetailView.findViewById(R.id.deseasedNameIL);
		deceasedNameField = deceasedDetailView.findViewById(R.id.deseasedNameET);
		deathPlaceField = deceasedDetailView.findViewById(R.id.deathPlaceET);
		deceasedContinueButton = deceasedDetailView.findViewById(R.id.deceasedDetailsContinueButton);
		deceasedContinueButton.setOnClickListener(this);

		perminantDistrictSpinner = perminantAddressView.findViewById(R.id.districtSpinnerPerminant);
		postalDistrictSpinner = postalAddressView.findViewById(R.id.districtSpinner);
		// The tags only feed the log line in onItemSelected; the handlers there tell the spinners
		// apart by view id.
		perminantDistrictSpinner.setTag(addressTypePermanent);
		postalDistrictSpinner.setTag("postal");
		perminantDistrictSpinner.setOnItemSelectedListener(this);
		postalDistrictSpinner.setOnItemSelectedListener(this);

		perminantMandalSpinner = perminantAddressView.findViewById(R.id.mandalSpinnerPerminant);
		postalMandalSpinner = postalAddressView.findViewById(R.id.mandalSpinner);
		perminantMandalSpinner.setTag(addressTypePermanent);
		postalMandalSpinner.setTag("postal");
		perminantMandalSpinner.setOnItemSelectedListener(this);
		postalMandalSpinner.setOnItemSelectedListener(this);
		perminantVillageSpinner = perminantAddressView.findViewById(R.id.villageSpinnerPerminant);
		perminantVillageSpinner.setOnItemSelectedListener(this);
		// Edits to any permanent text field drop the "same as permanent" choice; see
		// addAddressWatcher.
		addAddressWatcher(perminantDoorNoField);
		addAddressWatcher(perminantPinField);
		addAddressWatcher(perminantLocalityField);
		postalVillageSpinner = postalAddressView.findViewById(R.id.villageSpinner);
		perminantContinueButton = perminantAddressView.findViewById(R.id.addressContinueButton);
		// The permanent button carries the permanent tag and the postal button "postal", which is
		// how onClick tells the two apart.
		perminantContinueButton.setTag(addressTypePermanent);
		perminantContinueButton.setOnClickListener(this);
		postalContinueButton = postalAddressView.findViewById(R.id.addressContinueButton);
		sameAsPerminantRadio = postalAddressView.findViewById(R.id.sameAsPerminantAddrCheckBox);
		differentAddressRadio = postalAddressView.findViewById(R.id.rbNoSameAddress);
		addressDetailsLayout = postalAddressView.findViewById(R.id.addressDetailsLayout);
		postalContinueButton.setTag("postal");
		postalContinueButton.setOnClickListener(this);

		serviceChargeView = paymentDetailsView.findViewById(R.id.serviceChargeTV);
		deliveryChargeView = paymentDetailsView.findViewById(R.id.deliveryChargeTV);
		totalChargeView = paymentDetailsView.findViewById(R.id.totalChargeTV);
		userChargeView = paymentDetailsView.findViewById(R.id.userChargeTV);
		challanChargeView = paymentDetailsView.findViewById(R.id.challanTV);
		uploadContinueButton = uploadProofsView.findViewById(R.id.uploadDocContinueButton);
		uploadContinueButton.setOnClickListener(this);
		ImageView documentListIV = uploadProofsView.findViewById(R.id.infoDocumentListIV);
		documentListIV.setOnClickListener(this);
		Button proceedToPayButton = paymentDetailsView.findViewById(R.id.proceedToPayButton);
		proceedToPayButton.setOnClickListener(this);

		// Starts the first lookups: service types, an application number, the applicant relation
		// list and the districts. Their results arrive later in onFinish and onError.
		fetchServiceTypes();

		activity.getApplicationNumberDetails(1, serviceCode, true, this);

		activity.getRelationShips(this);

		activity.getMeesevaDistrictDetails(this);

		courierCheckBox = postalAddressViewLayout.findViewById(R.id.iWishToReceiveCertificateByCourierCheckBox);
		// Prefills the applicant fields from stored profile values, each defaulting to an empty
		// string.
		mobileNumberField.setText(apiDao.getString("userMobileNumber", ""));
		emailField.setText(apiDao.getString("email", ""));
		applicantNameField.setText(apiDao.getString("firstname", ""));
		aadharNumberField.setText(apiDao.getString("aadhar", ""));
		// Placeholder lists from resources keep every spinner usable until the matching onFinish
		// case replaces its list.
		Utils.setSpinnerValues(activity, perminantDistrictSpinner, getResources().getStringArray(R.array.array_select_district_meeseva));
		Utils.setSpinnerValues(activity, postalDistrictSpinner, getResources().getStringArray(R.array.array_select_district_meeseva));
		Utils.setSpinnerValues(activity, perminantMandalSpinner, getResources().getStringArray(R.array.array_select_mandal));
		Utils.setSpinnerValues(activity, postalMandalSpinner, getResources().getStringArray(R.array.array_select_mandal));
		Utils.setSpinnerValues(activity, perminantVillageSpinner, getResources().getStringArray(R.array.array_select_village));
		Utils.setSpinnerValues(activity, postalVillageSpinner, getResources().getStringArray(R.array.array_select_village));
		Utils.setSpinnerValues(activity, relationSpinner, getResources().getStringArray(R.array.array_select_relation));
		Utils.setSpinnerValues(activity, deliveryTypeSpinner, getResources().getStringArray(R.array.array_select_delivery_types_meeseva));
		Utils.setSpinnerValues(activity, serviceTypeSpinner, getResources().getStringArray(R.array.array_select_service_type));
		Utils.setSpinnerValues(activity, deceasedRelationSpinner, getResources().getStringArray(R.array.array_select_relationship_with_deceased));
		Utils.setSpinnerValues(activity, maritalStatusSpinner, getResources().getStringArray(R.array.array_select_marital_status));
		Utils.setSpinnerValues(activity, deathReasonSpinner, getResources().getStringArray(R.array.array_select_reason_for_death));
		Utils.setSpinnerValues(activity, occupationSpinner, getResources().getStringArray(R.array.array_select_occupation));
		Utils.setSpinnerValues(activity, certificateReasonSpinner, getResources().getStringArray(R.array.array_select_reason_for_certificate));
		Utils.setSpinnerValues(activity, workStatusSpinner, getResources().getStringArray(R.array.array_select_work_status));
		applicantNameField.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		fatherNameField.setImeOptions(EditorInfo.IME_ACTION_DONE);
		// Pressing Done in these fields clicks the matching Continue button; see onEditorAction.
		setOnEditorActionListner(perminantPinField);
		setOnEditorActionListner(postalPinField);
		// Checks the postal pin as soon as it reaches exactly six characters. For example "50003"
		// only clears the status icon, while "500032" sends a validation request. Clearing the
		// field does nothing, so the last icon and courierAvailable stay as they were.
		postalPinField.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				try {
					if (s != null && !TextUtils.isEmpty(s.toString())) {
						String pin = s.toString();
						if (pin.length() == 6) {
							validatePincode(s.toString());
						} else {
							postalPinField.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
						}
					}
				} catch (Exception exp) {
					TraceUtils.logException(exp);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		setOnEditorActionListner(deathPlaceField);
		// Each transparent overlay is tagged with the id of the spinner it covers, so a tap opens
		// the search dialog for that spinner through onClickListener.
		View view = rootView.findViewById(R.id.districtSpinnerPerminantTras);
		view.setTag(perminantDistrictSpinner.getId());
		view.setOnClickListener(onClickListener);
		view = rootView.findViewById(R.id.mandalSpinnerPerminantTras);
		view.setTag(perminantMandalSpinner.getId());
		view.setOnClickListener(onClickListener);
		view = rootView.findViewById(R.id.villageSpinnerPerminantTras);
		view.setTag(perminantVillageSpinner.getId());
		view.setOnClickListener(onClickListener);
		view = rootView.findViewById(R.id.districtSpinnerTrans);
		view.setTag(postalDistrictSpinner.getId());
		view.setOnClickListener(onClickListener);
		view = rootView.findViewById(R.id.mandalSpinnerTrans);
		view.setTag(postalMandalSpinner.getId());
		view.setOnClickListener(onClickListener);
		view = rootView.findViewById(R.id.villageSpinnerTrans);
		view.setTag(postalVillageSpinner.getId());
		view.setOnClickListener(onClickListener);
		view = rootView.findViewById(R.id.relationShipSpinnerTrans);
		view.setTag(relationSpinner.getId());
		view.setOnClickListener(onClickListener);
		view = rootView.findViewById(R.id.serviceTypeSpinnerTrans);
		view.setTag(serviceTypeSpinner.getId());
		view.setOnClickListener(onClickListener);
		view = rootView.findViewById(R.id.relationShipWithDeceasedSpinnerTrans);
		view.setTag(deceasedRelationSpinner.getId());
		view.setOnClickListener(onClickListener);
		view = rootView.findViewById(R.id.reasonForDeathSpinnerTrans);
		view.setTag(deathReasonSpinner.getId());
		view.setOnClickListener(onClickListener);
		view = rootView.findViewById(R.id.occupationSpinnerTrans);
		view.setTag(occupationSpinner.getId());
		view.setOnClickListener(onClickListener);
		view = rootView.findViewById(R.id.reasonForCertificateSpinnerTrans);
		view.setTag(certificateReasonSpinner.getId());
		view.setOnClickListener(onClickListener);
		// The snapshot is taken last, after the prefill, so the prefilled profile values do not
		// count as user changes.
		initialFormData = getViewsDataForPrimary();
		TraceUtils.logE("BACK ALERT", "BACK ALERT initial data: " + initialFormData);
		return rootView;
	}

	@Override
	public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
		TraceUtils.logE(logTag, "Date Picker TAG: " + datePicker.getTag());
		String enteredDate = dayOfMonth + "/" + (month + 1) + "/" + year;
		SimpleDateFormat sdp = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
		String currentDateandTime = sdp.format(new Date());

		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
		Date d2 = null;
		Date d1 = null;
		try {
			d1 = sdf.parse(currentDateandTime);
			d2 = sdf.parse(enteredDate);
			printDifference(d2, d1, enteredDate, (String) datePicker.getTag());
		} catch (ParseException e) {
			TraceUtils.logException(e);
		}
	}

	@Override
	public void onError(String result, int requestId) {
		try {
			// Errors for request 501 go through showResDescMsg with the extra flag; every other
			// failed request shows a plain toast.
			if (requestId == 501) {
				activity.showResDescMsg(result, true);
			} else {
				activity.showToast(activity, result);
			}
		} catch (Exception exp) {
			TraceUtils.logException(exp);
		}
	}

	@Override
	public void onFinish(Object result, int requestId) {
		try {
			List<String> stringList = null;
			Spinner spinner = null;
			JSONObject json;
			switch (requestId) {
				case 502:
					if (result == null) return;
					TraceUtils.logE(logTag, "District list: " + result.toString());
					json = new JSONObject(result.toString());
					if ("000".equalsIgnoreCase(json.optString("resCode"))) {
						// The array is stored while its names are extracted. The permanent spinner
						// is filled here and the postal spinner by the shared call at the end, so
						// both show the same districts over perminantDistrictsArray.
						stringList = Utils.getStringListFromJson(perminantDistrictsArray = json.optJSONArray("districtdetails"), "name");
						stringList.add(0, activity.getString(R.string.district_star));
						Utils.setSpinnerValues(activity, perminantDistrictSpinner, stringList);
						spinner = postalDistrictSpinner;
					} else {
						activity.showResDescMsg(json, "resDesc");
						return;
					}
					break;
				case 501:
					if (result == null) return;
					responseJson = new JSONObject(result.toString());
					// A successful response fills the application number field. A failure logs a
					// service block and shows the response description; this case returns without
					// touching any spinner.
					if ("000".equalsIgnoreCase(responseJson.optString("resCode"))) {
						setApplicationNumber(Utils.getString(responseJson, "applicationNo"));
					} else {
						Utils.logServiceBlockToFirebase(activity, serviceTitle);
						activity.showResDescMsg(responseJson, "resDesc", true);
					}
					return;
				case 503:
				case 504:
					if (result == null) return;
					TraceUtils.logE(logTag, "Mandal list: " + result.toString());
					json = new JSONObject(result.toString());
					if ("000".equalsIgnoreCase(json.optString("resCode"))) {
						// 503 and 504 carry the same mandal payload; the id chooses the permanent
						// or the postal array and spinner.
						if (requestId == 503) {
							stringList = Utils.getStringListFromJson(perminantMandalsArray = json.optJSONArray("mandals"), "name");
							stringList.add(0, activity.getString(R.string.select_mandal));
							spinner = perminantMandalSpinner;
						} else {
							stringList = Utils.getStringListFromJson(postalMandalsArray = json.optJSONArray("mandals"), "name");
							stringList.add(0, activity.getString(R.string.select_mandal));
							spinner = postalMandalSpinner;
						}
					} else {
						activity.showResDescMsg(json, "resDesc");
						return;
					}
					break;
				case 505:
				case 506:
					if (result == null) return;
					TraceUtils.logE(logTag, "Village list: " + result.toString());
					json = new JSONObject(result.toString());
					if ("000".equalsIgnoreCase(json.optString("resCode"))) {
						// 505 and 506 differ the same way for villages: 505 is permanent, 506 is
						// postal.
						if (requestId == 505) {
							stringList = Utils.getStringListFromJson(perminantVillagesArray = json.optJSONArray("villages"), "name");
							stringList.add(0, activity.getString(R.string.select_village));
							spinner = perminantVillageSpinner;
						} else {
							stringList = Utils.getStringListFromJson(postalVillagesArray = json.optJSONArray("villages"), "name");
							stringList.add(0, activity.getString(R.string.select_village));
							spinner = postalVillageSpinner;
						}
					} else {
						activity.showResDescMsg(json, "resDesc");
						return;
					}
					break;
				case 526:
					if (result == null) return;
					TraceUtils.logE(logTag, "Relationship list for : " + serviceCode + ": " + result.toString());
					json = new JSONObject(result.toString());
					// On failure these cases show the description but do not return; spinner stays
					// null, so the final call is skipped and the old list remains.
					if ("000".equalsIgnoreCase(json.optString("resCode"))) {
						relationDetailsArray = json.optJSONArray("relationDetail");
						stringList = Utils.getStringListFromJson(relationDetailsArray, "name");
						stringList.add(0, activity.getString(R.string.relation));
						spinner = relationSpinner;
					} else {
						activity.showResDescMsg(json, "resDesc");
					}
					break;
				case 15:
					if (result == null) return;
					TraceUtils.logE(logTag, "Human Relationship list for : " + serviceCode + ": " + result.toString());
					json = new JSONObject(result.toString());
					if ("000".equalsIgnoreCase(json.optString("resCode"))) {
						relationsArray = json.optJSONArray("relationDetail");
						stringList = Utils.getStringListFromJson(relationsArray, "name");
						stringList.add(0, activity.getString(R.string.relation));
						spinner = deceasedRelationSpinner;
					} else {
						activity.showResDescMsg(json, "resDesc");
					}
					break;
				case 11:
					if (result == null) return;
					TraceUtils.logE(logTag, "ServiceTypes list for : " + serviceCode + ": " + result.toString());
					json = new JSONObject(result.toString());
					if ("000".equalsIgnoreCase(json.optString("resCode"))) {
						stringList = Utils.getStringListFromJson(serviceTypesArray = json.optJSONArray("fmServiceTypes"), "name");
						stringList.add(0, activity.getString(R.string.select_service_type));
						spinner = serviceTypeSpinner;
					} else {
						activity.showResDescMsg(json, "resDesc");
					}
					break;
				case 13:
					if (result == null) return;
					TraceUtils.logE(logTag, "Death reasons list for : " + serviceCode + ": " + result.toString());
					json = new JSONObject(result.toString());
					if ("000".equalsIgnoreCase(json.optString("resCode"))) {
						deathReasonsArray = json.optJSONArray("deathReasonDetail");
						stringList = Utils.getStringListFromJson(deathReasonsArray, "name");
						stringList.add(0, activity.getString(R.string.select_death_reason));
						spinner = deathReasonSpinner;
					} else {
						// Death-reason failures are shown in a new MessageDialog after any
						// existing message dialog is removed, instead of through showResDescMsg.
						activity.removeMessageDialogFragByTag();
						MessageDialog.newInstance(activity.getString(R.string.message), "",
								activity.getResDescMsg(json, "resDesc")).show(activity.getSupportFragmentManager(), "msgDetailDialog");
					}
					break;
				case 12:
					if (result == null) return;
					TraceUtils.logE(logTag, "Occupations list for : " + serviceCode + ": " + result.toString());
					json = new JSONObject(result.toString());
					if ("000".equalsIgnoreCase(json.optString("resCode"))) {
						occupationsArray = json.optJSONArray("occupation");
						stringList = Utils.getStringListFromJson(occupationsArray, "name");
						stringList.add(0, activity.getString(R.string.select_occupation));
						spinner = occupationSpinner;
					} else {
						activity.showResDescMsg(json, "resDesc");
					}
					break;
				case 14:
					if (result == null) return;
					TraceUtils.logE(logTag, "Certificate reason list for : " + serviceCode + ": " + result.toString());
					json = new JSONObject(result.toString());
					if ("000".equalsIgnoreCase(json.optString("resCode"))) {
						certificatePurposesArray = json.optJSONArray("purposes");
						stringList = Utils.getStringListFromJson(certificatePurposesArray, "name");
						stringList.add(0, activity.getString(R.string.select_reason_for_certificate));
						spinner = certificateReasonSpinner;
					} else {
						activity.showResDescMsg(json, "resDesc");
					}
					break;
				case 7:
					if (result == null) return;
					json = new JSONObject(result.toString());
					if ("000".equalsIgnoreCase(json.optString("resCode"))) {
						// Charges are applied only on success; updateCharges fills the five amount
						// views.
						updateCharges(json);
					} else {
						activity.showResDescMsg(json, "resDesc");
					}
					break;
				case Constants.PINCODE_VALIDATOR:
					if (result == null) return;
					TraceUtils.logE(logTag, "Pincode Response: " + result.toString());
					json = new JSONObject(result.toString());
					// A positive pin check marks courier delivery as available and shows a tick on
					// the postal pin.
					if ("000".equalsIgnoreCase(json.optString("resCode"))) {
						courierAvailable = true;
						postalPinField.setError(null);
						postalPinField.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_matched_tick, 0);
					} else {
						// On a failed pin check while "same as permanent" is chosen, the choice
						// switches to "different address", which unlocks the postal fields so
						// another pin can be entered.
						if (addressTypeRadioGroup.getCheckedRadioButtonId() == R.id.sameAsPerminantAddrCheckBox) {
							selectDifferentAddress();
						}
						postalPinField.setError(null);
						postalPinField.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_warning, 0);
						// Call Message Dialog.
						if (messageDialog == null)
							messageDialog = activity.showResDescMsgs(json, "resDesc");
						// The dialog is built from the first failing response and kept, so later
						// failures only show it again when it is not already visible.
						if (!messageDialog.isVisible())
							messageDialog.show(activity.getSupportFragmentManager(), "msgDetailDialog");
						courierAvailable = false;
					}
					break;
				default:
					break;
			}
			// Applies the one list selected by the case above; cases that returned or failed leave
			// spinner null.
			if (spinner != null)
				Utils.setSpinnerValues(activity, spinner, stringList);
		} catch (Exception exp) {
			TraceUtils.logException(exp);
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Becoming visible again re-reports the titles to the host.
		if (!hidden)
			fragmentListener.onFragmentInteraction(deptTitle, serviceTitle, false);
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		try {
			TraceUtils.logE(logTag, "Spinner position: " + position + ", id: " + id + ", TAG: " + parent.getTag());
			if (parent.getId() == R.id.relationShipSpinner) {
				// Choosing SELF copies the applicant name once and locks the field. Later edits to
				// the applicant name are not copied again.
				if (relationSpinner.getSelectedItemPosition() > 0) {
					if ("SELF".equalsIgnoreCase(getSelectedRelationName().trim())) {
						relationNameField.setEnabled(false);
						relationNameField.setText(applicantNameField.getText().toString());
					} else {
						relationNameField.setEnabled(true);
					}
				} else {
					relationNameField.setEnabled(true);
				}
			} else if (parent.getId() == R.id.deliveryTypeSpinnerPostal) {
				// The charge request uses the courier radio state, and the result is also saved in
				// deliveryType.
				fetchCharges(deliveryType = getDeliveryType());
			} else if (parent.getId() == R.id.serviceTypeSpinner) {
				// A new service type invalidates the three deceased lists, so they return to
				// placeholders before the lists for the new id are requested. Work status is shown
				// only for id "01". The relationship list is requested again as well, although it
				// does not depend on the id.
				workStatusSpinner.setVisibility(View.GONE);
				Utils.setSpinnerValues(activity, deathReasonSpinner, getResources().getStringArray(R.array.array_select_reason_for_death));
				Utils.setSpinnerValues(activity, occupationSpinner, getResources().getStringArray(R.array.array_select_occupation));
				Utils.setSpinnerValues(activity, certificateReasonSpinner,
						getResources().getStringArray(R.array.array_select_reason_for_certificate));
				if (position > 0) {
					if ("01".equalsIgnoreCase(
							Utils.getString((JSONObject) serviceTypesArray.get(position - 1), "id"))) {
						workStatusSpinner.setVisibility(View.VISIBLE);
					} else if ("02".equalsIgnoreCase(
							Utils.getString((JSONObject) serviceTypesArray.get(position - 1), "id"))) {
						workStatusSpinner.setVisibility(View.GONE);
					}
					fetchDeathReasons(Utils.getString((JSONObject) serviceTypesArray.get(position - 1), "id"));
					fetchDeathCertificateReasons(Utils.getString((JSONObject) serviceTypesArray.get(position - 1), "id"));
					fetchOccupations(Utils.getString((JSONObject) serviceTypesArray.get(position - 1), "id"));
					fetchRelationships();
				}
			} else if (parent.getId() == R.id.reasonForDeathSpinner) {
				if (position > 0 && occupationSpinner.getSelectedItemPosition() <= 0) {
					// Occupations are fetched for the selected service type, and only while no
					// occupation has been chosen.
					fetchOccupations(getSelectedServiceId());
				}
			} else if (parent.getId() == R.id.districtSpinnerPerminant) {
				// A new permanent district clears the mandal and village lists, drops "same as
				// permanent", and requests mandals with id 503 for the permanent side.
				Utils.setSpinnerValues(activity, perminantMandalSpinner, getResources().getStringArray(R.array.array_select_mandal));
				Utils.setSpinnerValues(activity, perminantVillageSpinner, getResources().getStringArray(R.array.array_select_village));
				selectDifferentAddress();
				if (position > 0) {
					activity.getMeesevaMandalDetails(Utils.getString((JSONObject) perminantDistrictsArray.get(position - 1), "id"), 503, FamilyMemberCertificate.this);
				}
			} else if (parent.getId() == R.id.districtSpinner) {
				// While "same as permanent" is checked, the postal spinners hold values copied by
				// fillPostalFromPerminant, so no reset or fetch happens. Otherwise mandals are
				// requested with id 504; the district id comes from perminantDistrictsArray
				// because both district spinners show that list.
				if (!isSameAsPostalChecked()) {
					Utils.setSpinnerValues(activity, postalMandalSpinner, getResources().getStringArray(R.array.array_select_mandal));
					Utils.setSpinnerValues(activity, postalVillageSpinner, getResources().getStringArray(R.array.array_select_village));
				}
				if (position > 0 && !isSameAsPostalChecked()) {
					activity.getMeesevaMandalDetails(Utils.getString((JSONObject) perminantDistrictsArray.get(position - 1), "id"), 504, FamilyMemberCertificate.this);
				}
			} else if (parent.getId() == R.id.mandalSpinnerPerminant) {
				// A new permanent mandal clears the village list, drops "same as permanent", and
				// requests villages with id 505, using the current district and mandal positions.
				Utils.setSpinnerValues(activity, perminantVillageSpinner, getResources().getStringArray(R.array.array_select_village));
				selectDifferentAddress();
				if (position > 0) {
					String districtId = Utils.getString((JSONObject) perminantDistrictsArray.get(perminantDistrictSpinner.getSelectedItemPosition() - 1), "id");
					String mandalId = Utils.getString((JSONObject) perminantMandalsArray.get(perminantMandalSpinner.getSelectedItemPosition() - 1), "id");
					activity.getMeesevaVillageDetails(districtId, mandalId, 505, FamilyMemberCertificate.this);
				}
			} else if (parent.getId() == R.id.mandalSpinner) {
				// Same guard as the postal district. The postal district id again comes from
				// perminantDistrictsArray, while the mandal id comes from postalMandalsArray;
				// villages return with id 506.
				if (!isSameAsPostalChecked()) {
					Utils.setSpinnerValues(activity, postalVillageSpinner, getResources().getStringArray(R.array.array_select_village));
				}
				if (position > 0 && !isSameAsPostalChecked()) {
					String districtId = Utils.getString((JSONObject) perminantDistrictsArray.get(postalDistrictSpinner.getSelectedItemPosition() - 1), "id");
					String mandalId = Utils.getString((JSONObject) postalMandalsArray.get(postalMandalSpinner.getSelectedItemPosition() - 1), "id");
					activity.getMeesevaVillageDetails(districtId, mandalId, 506, FamilyMemberCertificate.this);
				}
			} else if (parent.getId() == R.id.villageSpinnerPerminant) {
				// Changing the permanent village also switches to a different address, because
				// the copied selection no longer matches.
				selectDifferentAddress();
			}
		} catch (Exception exp) {
			TraceUtils.logException(exp);
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	public void printDifference(Date startDate, Date endDate, String enteredDate, String tag) {
		//milliseconds
		long different = endDate.getTime() - startDate.getTime();
		long secondsInMilli = 1000;
		long minutesInMilli = secondsInMilli * 60;
		long hoursInMilli = minutesInMilli * 60;
		long daysInMilli = hoursInMilli * 24;
		long elapsedDays = different / daysInMilli;
		TraceUtils.logE(logTag, "Elapsed days: " + elapsedDays + ", Start: " + startDate + ", End: " + endDate);
		if (elapsedDays > 0) {
			EditText et;
			if ("dob".equalsIgnoreCase(tag)) {
				et = dobField;
			} else {
				et = dodFieldHolder;
			}
			String text;
			text = enteredDate;
			et.setText(text);
		} else
			activity.showToast(activity, activity.getString(R.string.yasdmttw));
	}

	@Override
	public void selectedPosition(Integer position, Spinner spinner) {
		TraceUtils.logE("Selected spinner position: ", "Selected spinner position: " + position);
		if (spinner != null)
			spinner.setSelection(position);
	}

	private void removeFamilyMember(View view) {
		try {
			// The delete icon's tag is the SectionViewField itself, so remove(Object) deletes that
			// entry before the list is redrawn.
			familyMembers.remove(view.getTag());
			renderFamilyMembers();
		} catch (Exception exp) {
			TraceUtils.logException(exp);
		}
	}

	private boolean onEditorAction(EditText editText, TextView v, int actionId, KeyEvent event) {
		// Done on the permanent pin, postal pin or death place field clicks the matching Continue
		// button. The handler returns true for every action id, so each action from these three
		// fields counts as handled.
		if (actionId == EditorInfo.IME_ACTION_DONE) {
			if (editText.getId() == R.id.pinETPerminant) {
				perminantContinueButton.callOnClick();
			} else if (editText.getId() == R.id.pinET) {
				postalContinueButton.callOnClick();
			} else if (editText.getId() == R.id.deathPlaceET) {
				deceasedContinueButton.callOnClick();
			}
		}
		return true;
	}

	private void onCourierChanged(LinearLayout layout, RadioGroup group, int checkedId) {
		// Choosing courier shows the courier options and a note that starts at "0" until the
		// charges response rewrites it with the real delivery charge in updateCharges. Either
		// choice triggers a new charges request.
		if (checkedId == R.id.iWishToReceiveCertificateByCourierCheckBox) {
			courierNoteView.setText(activity.getString(R.string.courier_yes_hint, "0"));
			layout.setVisibility(View.VISIBLE);
		} else {
			courierNoteView.setText(activity.getString(R.string.courier_no_hint));
			layout.setVisibility(View.GONE);
		}
		fetchCharges(deliveryType = getDeliveryType());
	}

	private void onAddressTypeChanged(RadioGroup group, int checkedId) {
		// The details layout is shown for both choices. "Same" copies and locks the permanent
		// values, while "different" unlocks the postal fields and leaves any copied values in
		// place for editing.
		if (checkedId == R.id.sameAsPerminantAddrCheckBox) {
			addressDetailsLayout.setVisibility(View.VISIBLE);
			fillPostalFromPerminant();
		} else {
			addressDetailsLayout.setVisibility(View.VISIBLE);
			setPostalAddressEnabled(true);
		}
	}

	private void setApplicationNumber(String applicationNumber) {
		applicationNumberField.setText(applicationNumber);
	}

	private void renderFamilyMembers() {
		// Rebuilds every row from familyMembers after clearing the layout, so add and remove only
		// need to change the list. Both icons are tagged with their member, and the delete icon's
		// tag is what removeFamilyMember uses.
		LayoutInflater layoutInflater = LayoutInflater.from(activity);
		familyMemberListLayout.removeAllViews();
		for (SectionViewField sectionField : familyMembers) {
			View sectionView = layoutInflater.inflate(R.layout.item_meeseva_fmc_family_member_detail_view,
					null, false);
			ImageView editView = sectionView.findViewById(R.id.editSection);
			ImageView deleteView = sectionView.findViewById(R.id.deleteSection);
			editView.setTag(sectionField);
			deleteView.setTag(sectionField);
			deleteView.setOnClickListener(view -> removeFamilyMember(view));
			TextView nameView = sectionView.findViewById(R.id.nameValue);
			TextView ageView = sectionView.findViewById(R.id.ageValue);
			TextView genderView = sectionView.findViewById(R.id.genderValue);
			TextView relationView = sectionView.findViewById(R.id.relationshipValue);
			TextView maritalStatusView = sectionView.findViewById(R.id.maritalStatusValue);
			nameView.setText(String.format("%s %s", activity.getString(R.string.empty_colon), sectionField.getName()));
			ageView.setText(String.format("%s %s", activity.getString(R.string.empty_colon), sectionField.getAge()));
			genderView.setText(String.format("%s %s", activity.getString(R.string.empty_colon), sectionField.getGender()));
			relationView.setText(String.format("%s %s", activity.getString(R.string.empty_colon), sectionField.getRelation()));
			maritalStatusView.setText(String.format("%s %s", activity.getString(R.string.empty_colon), sectionField.getMaritalStatus()));
			familyMemberListLayout.addView(sectionView);
		}
	}

	private void updateCharges(JSONObject charges) {
		// Missing amounts read as 0 through optInt. The total is the sum of the four, for example
		// service 25 + user 10 + challan 0 + delivery 35 = 70. Each view shows the rupee symbol, a
		// space and the number, and submitApplication strips that prefix again.
		if (charges != null) {
			int serviceCharge = charges.optInt("serviceAmount");
			int userCharge = charges.optInt("userCharges");
			int deliveryCharge = charges.optInt("deliveryCharges");
			int challanCharge = charges.optInt("challanAmount");
			if (courierRadioGroup.getCheckedRadioButtonId() == R.id.iWishToReceiveCertificateByCourierCheckBox) {
				courierNoteView.setText(activity.getString(R.string.courier_yes_hint, "" + deliveryCharge));
			} else {
				courierNoteView.setText(activity.getString(R.string.courier_no_hint));
			}
			serviceChargeView.setText(String.format(Locale.US, "%s %d", activity.getString(R.string.rupee_symbol), serviceCharge));
			challanChargeView.setText(String.format(Locale.US, "%s %d", activity.getString(R.string.rupee_symbol), challanCharge));
			deliveryChargeView.setText(String.format(Locale.US, "%s %d", activity.getString(R.string.rupee_symbol), deliveryCharge));
			userChargeView.setText(String.format(Locale.US, "%s %d", activity.getString(R.string.rupee_symbol), userCharge));
			totalChargeView.setText(String.format(Locale.US, "%s %d", activity.getString(R.string.rupee_symbol),
					serviceCharge + userCharge + challanCharge + deliveryCharge));
		}
	}

	private void resetFamilyMemberForm() {
		// Clears the relation, marital status, name and age inputs after a member is added.
		deceasedRelationSpinner.setSelection(0);
		maritalStatusSpinner.setSelection(0);
		familyMemberNameField.setText("");
		familyMemberAgeField.setText("");
	}

	private void showPostalSection() {
		// Shows the postal section and its Continue button, then requests charges for the current
		// courier choice.
		postalAddressView.setVisibility(View.VISIBLE);
		postalContinueButton.setVisibility(View.VISIBLE);
		fetchCharges(deliveryType = getDeliveryType());
	}

	private void submitApplication() {
		// Builds the whole application as one JSON body: top-level ids, then Profile, Charge,
		// DeceaseInfo and Document objects. Every spinner id is read with the p - 1 mapping from
		// its array, so it relies on the validators having passed. Any exception is logged, and
		// the payment flow is then not launched.
		JSONObject postData = new JSONObject();
		String deliveryType = getDeliveryType();
		try {
			postData.put("tid", "" + System.currentTimeMillis());
			postData.put("MobileNo", apiDao.getString("userMobileNumber", ""));
			postData.put("Channel", "ANDROID");
			postData.put("Service", serviceCode);
			postData.put("DocumentRefNumbers", applicationNumberField.getText().toString());
			postData.put("ApplicationNo", applicationNumberField.getText().toString());
			postData.put("ApplicantName", applicantNameField.getText().toString());
			postData.put("DeliveryType", deliveryType);
			// Work status is sent only for service type id "01": position 1 becomes "01", position
			// 2 becomes "02", and any other position sends no key.
			if ("01".equalsIgnoreCase(getSelectedServiceId())) {
				if (workStatusSpinner.getSelectedItemPosition() == 1) {
					postData.put("workstatus", "01");
				} else if (workStatusSpinner.getSelectedItemPosition() == 2) {
					postData.put("workstatus", "02");
				}
			}

			postData.put("ServiceType",
					Utils.getString((JSONObject) serviceTypesArray.get(serviceTypeSpinner.getSelectedItemPosition() - 1), "id"));
			/**
			 * Profile Object
			 */
			JSONObject profileObject = new JSONObject();
			profileObject.put("Relation", Utils.getString((JSONObject) relationDetailsArray
					.get(relationSpinner.getSelectedItemPosition() - 1), "id"));
			profileObject.put("RelationName", relationNameField.getText().toString());
			profileObject.put("DateOfBirth", dobField.getText().toString());
			profileObject.put("EmailID", emailField.getText().toString());
			profileObject.put("PhoneNo", mobileNumberField.getText().toString());
			profileObject.put("AadhaarNo", aadharNumberField.getText().toString());
			profileObject.put("PermanentDoorNo", perminantDoorNoField.getText().toString());
			profileObject.put("PermanentLocality", perminantLocalityField.getText().toString());
			profileObject.put("PermanentPincode", perminantPinField.getText().toString());
			profileObject.put("rationcardNo", "");
			// The permanent district, mandal and village objects are also reused for the postal
			// address in two of the three branches below.
			JSONObject districtObject = perminantDistrictsArray.getJSONObject(perminantDistrictSpinner.getSelectedItemPosition() - 1);
			JSONObject mandalObject = perminantMandalsArray.getJSONObject(perminantMandalSpinner.getSelectedItemPosition() - 1);
			JSONObject villageObject = perminantVillagesArray.getJSONObject(perminantVillageSpinner.getSelectedItemPosition() - 1);
			TraceUtils.logE(logTag, "Selected Perminant JSONS: District: " + districtObject
					+ "\nMandal: " + mandalObject + "\nVillage: " + villageObject);
			profileObject.put("PermanentDistrict", Utils.getString(districtObject, "id"));
			profileObject.put("PermanentMandal", Utils.getString(mandalObject, "id"));
			profileObject.put("PermanentVillage", Utils.getString(villageObject, "id"));
			profileObject.put("StateId", "02");
			profileObject.put("PostalState", "02");
			profileObject.put("Remarks", "");
			// Only the male radio gives "M"; anything else, including nothing checked, sends "F".
			if (genderGroup.getCheckedRadioButtonId() == R.id.maleRadioButton) {
				profileObject.put("Gender", "M");
			} else {
				profileObject.put("Gender", "F");
			}

			// Three cases: courier with "same as permanent" sends flag Y and the permanent values;
			// courier with a separate address sends flag N and reads the postal spinners, taking
			// the district from perminantDistrictsArray; no courier sends flag N with the
			// permanent values again.
			if (courierCheckBox.isChecked() && sameAsPerminantRadio.isChecked()) {
				postData.put("AddressFlag", "Y");
				profileObject.put("PostalDoorNo", perminantDoorNoField.getText().toString());
				profileObject.put("PostalLocality", perminantLocalityField.getText().toString());
				profileObject.put("PostalPincode", perminantPinField.getText().toString());
				TraceUtils.logE(logTag, "Selected Postal JSONS: District: " + districtObject
						+ "\nMandal: " + mandalObject + "\nVillage: " + villageObject);
				profileObject.put("PostalDistrict", Utils.getString(districtObject, "id"));
				profileObject.put("PostalMandal", Utils.getString(mandalObject, "id"));
				profileObject.put("PostalVillage", Utils.getString(villageObject, "id"));
			} else {
				postData.put("AddressFlag", "N");
				if (courierCheckBox.isChecked()) {
					JSONObject postalDistrictObject = perminantDistrictsArray.getJSONObject(postalDistrictSpinner.getSelectedItemPosition() - 1);
					JSONObject postalMandalObject = postalMandalsArray.getJSONObject(postalMandalSpinner.getSelectedItemPosition() - 1);
					JSONObject postalVillageObject = postalVillagesArray.getJSONObject(postalVillageSpinner.getSelectedItemPosition() - 1);
					profileObject.put("PostalDoorNo", postalDoorNoField.getText().toString());
					profileObject.put("PostalLocality", postalLocalityField.getText().toString());
					profileObject.put("PostalPincode", postalPinField.getText().toString());
					TraceUtils.logE(logTag, "Selected Postal JSONS: District: " + postalDistrictObject
							+ "\nMandal: " + postalMandalObject + "\nVillage: " + postalVillageObject);
					profileObject.put("PostalDistrict", Utils.getString(postalDistrictObject, "id"));
					profileObject.put("PostalMandal", Utils.getString(postalMandalObject, "id"));
					profileObject.put("PostalVillage", Utils.getString(postalVillageObject, "id"));
				} else {
					profileObject.put("PostalDoorNo", perminantDoorNoField.getText().toString());
					profileObject.put("PostalLocality", perminantLocalityField.getText().toString());
					profileObject.put("PostalPincode", perminantPinField.getText().toString());
					TraceUtils.logE(logTag, "Selected Postal JSONS: District: " + districtObject
							+ "\nMandal: " + mandalObject + "\nVillage: " + villageObject);
					profileObject.put("PostalDistrict", Utils.getString(districtObject, "id"));
					profileObject.put("PostalMandal", Utils.getString(mandalObject, "id"));
					profileObject.put("PostalVillage", Utils.getString(villageObject, "id"));
				}
			}

			/**
			 * Charges Object
			 */
			JSONObject chargesObject = new JSONObject();
			// Strips the symbol-and-space prefix written by updateCharges, so a view showing the
			// symbol followed by " 70" sends "70".
			String rupee = activity.getString(R.string.rupee_symbol) + " ";
			chargesObject.put("ServiceCharge", serviceChargeView.getText().toString().replaceAll(rupee, ""));
			chargesObject.put("UserCharge", userChargeView.getText().toString().replaceAll(rupee, ""));
			chargesObject.put("PostalCharge", deliveryChargeView.getText().toString().replaceAll(rupee, ""));
			chargesObject.put("TotalAmount", totalChargeView.getText().toString().replaceAll(rupee, ""));

			/**
			 * Decease Object
			 */
			JSONObject deceaseObject = new JSONObject();
			deceaseObject.put("DeceasedName", deceasedNameField.getText().toString());
			deceaseObject.put("DeceasedFName", fatherOrHusbandNameField.getText().toString());
			deceaseObject.put("DateofDeath", dodFieldHolder.getText().toString());
			String deathReasonId = Utils.getString(deathReasonsArray.getJSONObject(deathReasonSpinner.getSelectedItemPosition() - 1), "id");
			String occupationId = Utils.getString(occupationsArray.getJSONObject(occupationSpinner.getSelectedItemPosition() - 1), "id");
			String reasonForCertificateId = Utils.getString(certificatePurposesArray.getJSONObject(certificateReasonSpinner.getSelectedItemPosition() - 1), "id");
			deceaseObject.put("ReasonforDeath", deathReasonId);
			deceaseObject.put("Occupation", occupationId);
			deceaseObject.put("ReasonforCertificate", reasonForCertificateId);
			deceaseObject.put("DeathPlace", deathPlaceField.getText().toString().trim());
			// Members are packed into one string: fields joined by "*" and members by "$$". For
			// example two members give "A*40*M*r1*s1$$B*12*F*r2*s2", where r is the relation id
			// and s the marital status text. Null entries are skipped.
			if (!familyMembers.isEmpty()) {
				String familyMembersStr = "";
				for (SectionViewField field : familyMembers) {
					if (field != null) {
						familyMembersStr = String.format("%s%s%s*%s*%s*%s*%s",
								familyMembersStr,
								TextUtils.isEmpty(familyMembersStr) ? "" : "$$",
								field.getName(),
								field.getAge(),
								"Male".equalsIgnoreCase(field.getGender()) ? "M" : "F",
								field.getRelationId(),
								field.getMaritalStatus());
					}
				}
				deceaseObject.put("GridFamilyMemberDetails", familyMembersStr);
			} else {
				deceaseObject.put("GridFamilyMemberDetails", "");
			}

			/**
			 * Documents
			 */
			JSONObject documentObject = new JSONObject();
			// Sends one file id for each upload key registered in onCreateView.
			for (String key : GOTServicesApplication.uploadKeyLabels.keySet()) {
				documentObject.put(key, GOTServicesApplication.uploadKeyLabels.get(key).getFileId());
			}

			postData.put("Profile", profileObject);
			postData.put("Charge", chargesObject);
			postData.put("DeceaseInfo", deceaseObject);
			postData.put("Document", documentObject);
			TraceUtils.logE(logTag, "Complete Json for Adangal Transaction number: \n" + postData.toString());
			String paymentString = totalChargeView.getText().toString().replaceAll(rupee, "");
			// The body travels to launchPaymentModeOptions as a string, together with the stripped
			// total, the service title, the application number, service type "MESEVA" and action
			// "31".
			PaymentValues dto = new PaymentValues();
			dto.setAmountToBePaid(paymentString);
			dto.setBodyJson(postData.toString());
			dto.setServiceNameValue(serviceTitle);
			dto.setApplicationNumber(applicationNumberField.getText().toString());
			dto.setServiceType("MESEVA");
			dto.setActionId("31");
			activity.launchPaymentModeOptions(dto);
		} catch (Exception exp) {
			TraceUtils.logException(exp);
		}

	}

	private void selectDifferentAddress() {
		// Checking the "different" radio fires onAddressTypeChanged, which unlocks the postal
		// fields.
		sameAsPerminantRadio.setChecked(false);
		differentAddressRadio.setChecked(true);
	}

	private void validatePincode(String pinCode) {
		// Checks a six-digit postal pin with Action 151. The cache key combines serviceId and the
		// pin, so a pin checked before under the same service id uses that key. The response
		// returns with Constants.PINCODE_VALIDATOR and sets courierAvailable in onFinish.
		String dominURL = Utils.getPropertyValue(activity, "domain");
		HTTPPostTask task = new HTTPPostTask(activity, FamilyMemberCertificate.this);
		task.setSignatureEnable(true);
		task.setCacheType(1);
		task.setCacheParam(serviceId + "validate_pincode_" + pinCode);
		Item reqHeader = APIConstants.getReqHeaders(activity);
		reqHeader.setAttribute("Service", "MESEVA");
		reqHeader.setAttribute("Action", "151");
		reqHeader.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
		task.setHeaders(reqHeader);
		TraceUtils.logE(logTag, "Request Headers: " + reqHeader);
		task.setContentType("application/json");
		JSONObject postData = new JSONObject();
		try {
			postData.put("tid", "" + System.currentTimeMillis());
			postData.put("mobileNo", apiDao.getString("userMobileNumber", ""));
			postData.put("channel", "ANDROID");
			postData.put("pincode", pinCode);
		} catch (Exception exp) {
			TraceUtils.logException(exp);
		}

		String url = postData.toString();
		task.userRequest(activity.getString(R.string.please_wait), Constants.PINCODE_VALIDATOR, dominURL, url);
	}

	public void setOnEditorActionListner(EditText editText) {
		// Routes the editor actions of the given field to onEditorAction, with the field itself
		// passed along.
		editText.setOnEditorActionListener((v, actionId, event) -> onEditorAction(editText, v, actionId, event));
	}

	public void showConfirmationDialog() {
		// A new dialog is created on each call and kept in confirmDialog, so onClick can close it
		// before submitApplication runs.
		confirmDialog = new ConfirmDetailsDialog();
		confirmDialog.setParent(this);
		confirmDialog.show(activity.getSupportFragmentManager(), "confirmDialog");
	}
}

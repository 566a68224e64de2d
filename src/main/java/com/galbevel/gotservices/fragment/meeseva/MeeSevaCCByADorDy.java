/*
 * Runs a staged certified-copy application form with these sections in order: applicant, document
 * details (copy type, survey number, extent, katha number), informant, permanent address, postal
 * or courier address, uploads and charges. Each section appears when the previous section's
 * continue button passes its validator. Lookup lists and charges arrive through HTTPPostTask or
 * activity helpers that call back onFinish with a request code. onFinish parses the JSON, fills
 * the matching spinner and saves each good response as a temporary draft for service 16.
 * Proceed-to-pay checks every section again, asks for confirmation, and then submitApplication
 * builds the payload and opens the payment options.
 */
package com.galbevel.gotservices.fragment.meeseva;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galbevel.gotservices.GOTServicesApplication;
import com.galbevel.gotservices.R;
import com.galbevel.gotservices.TAppFolio;
import com.galbevel.gotservices.callbacks.SpinnerCallback;
import com.galbevel.gotservices.common.AppAnalytic;
import com.galbevel.gotservices.common.Item;
import com.galbevel.gotservices.constants.APIConstants;
import com.galbevel.gotservices.constants.Constants;
import com.galbevel.gotservices.dao.APIDao;
import com.galbevel.gotservices.dao.ServicesDao;
import com.galbevel.gotservices.dialogfragments.ConfirmDetailsDialog;
import com.galbevel.gotservices.dialogfragments.MessageDialog;
import com.galbevel.gotservices.dto.Draft;
import com.galbevel.gotservices.dto.PaymentValues;
import com.galbevel.gotservices.dto.UploadFile;
import com.galbevel.gotservices.fragment.Parent;
import com.galbevel.gotservices.tasks.HTTPPostTask;
import com.galbevel.gotservices.utils.TraceUtils;
import com.galbevel.gotservices.utils.Utils;
import com.galbevel.gotservices.utils.Verhoeff;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles its own spinner selections and the search picker's result through SpinnerCallback. Every
 * button and spinner overlay registered in onCreateView sends its clicks to the single onClick
 * override. onClick tells them apart by view id, and by tag for the two address continue buttons
 * that share an id.
 */
public class MeeSevaCCByADorDy extends Parent implements AdapterView.OnItemSelectedListener, SpinnerCallback
{
    private EditText applicationNumberEt;
    private EditText aadhaarNumberEt;
    private EditText applicantNameEt;
    private EditText fatherNameEt;
    private EditText mobileNumberEt;
    private EditText emailEt;
    private RadioGroup genderGroup;
    private Spinner relationSpinner;
    private Button informantContinueButton;
    private EditText informantNameEt;
    private Spinner ccTypeSpinner;
    private Spinner permanentDistrictSpinner;
    private Spinner postalDistrictSpinner;
    private Spinner permanentMandalSpinner;
    private Spinner postalMandalSpinner;

    private TextView serviceChargeView;
    private TextView deliveryChargeView;
    private TextView totalChargeView;
    private TextView userChargeView;
    private TextView challanView;
    private Spinner postalVillageSpinner;
    /**
     * The hosting activity, cast in onAttach; it receives the department and service titles for
     * the toolbar.
     */
    private OnFragmentInteractionListener listener;
    private EditText postalLocalityEt;
    private EditText postalPinEt;
    private EditText postalDoorNumberEt;

    private View postalAddressView;
    private View docDetailsView;
    private View paymentDetailsView;
    private  View uploadProofsView;
    private Button userContinueButton;
    private Button uploadContinueButton;
    private Button permanentContinueButton;
    private Button postalContinueButton;
    private Button docsContinueButton;

    private final String logTag = MeeSevaCCByADorDy.class.getName();
    private APIDao apiDao;
    /**
     * Read from the fragment arguments with 0 as the default; used only to prefix the cache keys
     * of the copy-type and pincode requests.
     */
    private int serviceId;
    private String deptTitle;
    private String serviceTitle;
    private TAppFolio activity;
    private View rootView;
    private EditText surveyNoEt;
    private EditText extentEt;
    private EditText kathaNoEt;
    /**
     * Set to this fragment at the start of onCreateView and handed to launchSearch, so the
     * picker's choice comes back through selectedPosition.
     */
    private SpinnerCallback spinnerCallback;
    private View permanentAddressView;
    private View postalAddressLayout;
    private EditText permanentDoorNumberEt;
    private EditText permanentPinEt;
    private EditText permanentLocalityEt;
    private Spinner permanentVillageSpinner;
    /**
     * Built on the first failed pincode lookup and reused afterwards.
     */
    private MessageDialog messageDialog;
    private TextView permanentTitleView;
    private TextView postalTitleView;
    /**
     * Lookup lists from the server. Each backs a spinner whose position 0 is a prompt, so the item
     * at spinner position p is element p - 1. For example, district position 3 reads
     * districts.get(2). A null array means the list was reset or has not loaded yet.
     */
    private JSONArray relations;
    private JSONArray ccTypes;
    private JSONArray districts;
    private JSONArray permanentMandals;
    /**
     * Can point to the same array as permanentMandals after copyPermanentAddress, so a copied
     * position resolves to the same entry on both sides.
     */
    private JSONArray postalMandals;
    private JSONArray permanentVillages;
    /**
     * Shares the permanent village array after a copy, for the same reason as postalMandals.
     */
    private JSONArray postalVillages;
    /**
     * The last application-number response, kept so the document-list info icon can show it.
     */
    private JSONObject responseJson;
    private RadioButton courierYesRadio;
    private RadioButton sameAsPermanentRadio;
    private RadioButton notSameAddressRadio;
    private View informantDetailsView;

    /**
     * These are compared case-insensitively with the tags set in onCreateView, so their spelling
     * must match those strings. Both address continue buttons share one view id, and the tag alone
     * tells them apart.
     */
    private final String permanentTag="perminant";
    private final String postalTag="postal";
    /**
     * Kept so the submit branch of onClick can close the dialog before sending.
     */
    private ConfirmDetailsDialog confirmDetailsDialog;
    /**
     * "01" by default and "02" when the courier radio is checked. getDeliveryType refreshes it
     * before each charge request.
     */
    private String deliveryType ="01";

    private TextView courierNoteView;
    private LinearLayout courierAvailLayout;
    private RadioGroup courierGroup;
    private RadioGroup addressGroup;
    private LinearLayout addressDetailsLayout;
    /**
     * A snapshot of the six applicant fields taken at the end of onCreateView, after prefilling,
     * so prefilled values do not count as edits in isDirty.
     */
    private String initialData="";
    private Long draftId;
    /**
     * Set and cleared by draftReceiver. While it is true, onItemSelected returns at once, so no
     * cascade reset or reload runs.
     */
    private boolean draftOpened;
    private final boolean enabledFlag =true;
    /**
     * The result of the latest pincode lookup. It becomes true only after a response with resCode
     * 000, and validatePostalAddress checks it last.
     */
    private boolean pincodeValid = false;

    /**
     * Asks for confirmation only when isDirty reports changes. With nothing changed it returns
     * false without a prompt.
     */
    @Override
    public boolean back(){
        if (isDirty()){
            return displayGoBackConfirmation();
        }
        return false;
    }

    public MeeSevaCCByADorDy()
    {
        // Required empty public constructor
    }

    /**
     * Any edit to a permanent-address field turns off the same-address choice, because postal
     * fields copied earlier would no longer match.
     */
    private void addChangeWatcher(EditText editText){
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // TextWatcher also runs on programmatic setText, so writing a value into a watched
                // field flips the address choice as well.
                markAddressDifferent();
            }
        });
    }

    /**
     * Copies the permanent address into the postal section and locks it. The postal lists are
     * pointed at the permanent arrays, and each adapter is rebuilt with a prompt in front before
     * its selection is copied. The order matters because a position only takes effect once the
     * adapter holds enough items. For example, permanent mandal position 4 lands on position 4 of
     * the rebuilt postal adapter.
     */
    private void copyPermanentAddress(){
        // Both district spinners are filled from the same list in the 502 branch of onFinish, so
        // the position carries over unchanged.
        postalDistrictSpinner.setSelection(permanentDistrictSpinner.getSelectedItemPosition());

        postalMandals = permanentMandals;
        List<String> mandals = Utils.getStringListFromJson(postalMandals,"name");
        mandals.add(0, activity.getString(R.string.select_mandal));

        Utils.setSpinnerValues(activity, postalMandalSpinner, mandals);
        // Setting this selection fires the postal mandal branch of onItemSelected, which skips its
        // reset and request while the same-address radio is checked.
        postalMandalSpinner.setSelection(permanentMandalSpinner.getSelectedItemPosition());

        postalVillages = permanentVillages;
        List<String> villages = Utils.getStringListFromJson(postalVillages,"name");
        villages.add(0, activity.getString(R.string.prompt_village));

        Utils.setSpinnerValues(activity, postalVillageSpinner, villages);
        // Prompt plus village names, in the same order as the permanent spinner, so the copied
        // position points at the same village.
        postalVillageSpinner.setSelection(permanentVillageSpinner.getSelectedItemPosition());

        postalDoorNumberEt.setText(permanentDoorNumberEt.getText().toString());
        postalPinEt.setText(permanentPinEt.getText().toString());
        postalLocalityEt.setText(permanentLocalityEt.getText().toString());
        // Locking also detaches the overlay click listeners, so the copied values cannot be
        // changed through the search picker.
        setPostalAddressEnabled(false);
    }

    /**
     * Disabling the spinners alone would not stop edits, because taps land on the transparent
     * overlay views that open the search picker. Those listeners are detached when disabling and
     * reattached to this fragment when enabling.
     */
    private void setPostalAddressEnabled(boolean enabled){
        postalDistrictSpinner.setEnabled(enabled);
        postalMandalSpinner.setEnabled(enabled);
        postalVillageSpinner.setEnabled(enabled);
        View view = rootView.findViewById(R.id.districtSpinnerTrans);
        // The district overlay is looked up once into a local; the mandal and village overlays are
        // looked up inside each branch.
        if (enabled){
            view.setOnClickListener(this);
            rootView.findViewById(R.id.mandalSpinnerTrans).setOnClickListener(this);
            rootView.findViewById(R.id.villageSpinnerTrans).setOnClickListener(this);
        }else{
            view.setOnClickListener(null);
            rootView.findViewById(R.id.mandalSpinnerTrans).setOnClickListener(null);
            rootView.findViewById(R.id.villageSpinnerTrans).setOnClickListener(null);
        }
        postalDoorNumberEt.setEnabled(enabled);
        postalPinEt.setEnabled(enabled);
        postalLocalityEt.setEnabled(enabled);
    }

    /**
     * Requests the certified-copy types; onFinish receives the answer under request code 10 and
     * fills ccTypeSpinner. onClick also calls this when the type picker is tapped while the list
     * is still empty.
     */
    private void loadCcTypes(){
        String url = Utils.getPropertyValue(activity,"domain");
        HTTPPostTask httpPostTask = new HTTPPostTask(activity, this);
        httpPostTask.setSignatureEnable(true);
        httpPostTask.setCacheType(1);
        // The cache key puts the service id on both sides of the action name, so each service
        // keeps its own cached list.
        httpPostTask.setCacheParam(serviceId +"get_cc_types"+serviceId);
        Item item = APIConstants.getReqHeaders(activity);
        item.setAttribute("Service","MESEVA");
        item.setAttribute("Action","152");
        item.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        httpPostTask.setHeaders(item);
        TraceUtils.logE(logTag,"Request Headers: "+item);
        httpPostTask.setContentType("application/json");
        JSONObject jsonObject = new JSONObject();
        try {
            // The current time in milliseconds, as text, gives each request its own transaction
            // id.
            jsonObject.put("tid",""+System.currentTimeMillis());
            // The stored user mobile number, or empty when none is saved.
            jsonObject.put("mobileNo",apiDao.getString("userMobileNumber",""));
            jsonObject.put("channel","ANDROID");
        }catch (Exception e){
            TraceUtils.logException(e);
        }

        String urlParameters = jsonObject.toString();
        // Request code 10 is the value onFinish matches to fill the copy-type spinner.
        httpPostTask.userRequest(activity.getString(R.string.please_wait),
                10,url,urlParameters);
    }

    /**
     * True when the same-as-permanent radio in the postal section is checked.
     */
    public boolean isSameAsPostalChecked(){
        return sameAsPermanentRadio.isChecked();
    }

    /**
     * Collects the six applicant fields shown first and turns them into one comparable string
     * through getCurrentText. It supplies both the initial snapshot and the back-navigation check.
     */
    public String getViewsDataForPrimary(){
        ArrayList<View> views = new ArrayList<>();
        views.add(aadhaarNumberEt);
        views.add(applicantNameEt);
        views.add(fatherNameEt);
        views.add(mobileNumberEt);
        views.add(emailEt);
        views.add(genderGroup);
        return getCurrentText(views);
    }

    /**
     * Reports unsaved work when the applicant fields differ from the snapshot, ignoring letter
     * case, or when a continue button has set the isDirty flag. If building the snapshot throws,
     * it logs the error and reports no changes.
     */
    public boolean isDirty(){
        try {
            String modifiedData = getViewsDataForPrimary();
            TraceUtils.logE("BACK ALERT","BACK ALERT modifiedData: "+modifiedData);
           return (!initialData.equalsIgnoreCase(modifiedData) || isDirty);
        }catch (Exception e){
            TraceUtils.logException(e);
        }
        return false;
    }

    private String getSelectedRelationId(){
        try {
            // The position is shifted down by one past the prompt. With the prompt selected the
            // index is -1, get throws, and an empty id is returned.
            JSONObject jsonObject = (JSONObject) relations.get(relationSpinner.getSelectedItemPosition()-1);
            return Utils.getString(jsonObject, "id");
        }catch (Exception e){
            TraceUtils.logException(e);
            return "";
        }
    }

    private String getSelectedCcTypeId(){
        try {
            // Uses the same off-by-one mapping as relations. It returns an empty id if the list
            // has not loaded or only the prompt is selected.
            JSONObject jsonObject = (JSONObject) ccTypes.get(ccTypeSpinner.getSelectedItemPosition()-1);
            return Utils.getString(jsonObject, "id");
        }catch (Exception e){
            TraceUtils.logException(e);
            return "";
        }
    }

    /**
     * Returns "02" when the courier radio is checked and "01" for every other state of
     * courierGroup, including nothing checked.
     */
    private String getDeliveryType(){
        if (courierGroup.getCheckedRadioButtonId()== R.id.iWishToReceiveCertificateByCourierCheckBox){
            return "02";
        }
        return "01";
    }

    /**
     * Asks the server for the charges of the given delivery code. onFinish handles the reply under
     * request code 7 and fills the charge views through showCharges.
     */
    private void fetchCharges(String serviceCode){
        // Clearing the total first makes validateDeliveryType fail until a fresh charge response
        // arrives, so payment cannot go ahead on charges for the previous delivery choice.
        totalChargeView.setText("");
        String url = Utils.getPropertyValue(activity,"domain");
        HTTPPostTask httpPostTask = new HTTPPostTask(activity, this);
        httpPostTask.setSignatureEnable(true);
        Item item = APIConstants.getReqHeaders(activity);
        item.setAttribute("Service","meseva");
        item.setAttribute("Action","148");
        item.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        httpPostTask.setHeaders(item);
        TraceUtils.logE(logTag,"Request Headers: "+item);
        httpPostTask.setContentType("application/json");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("tid",""+System.currentTimeMillis());
            jsonObject.put("mobileNo",apiDao.getString("userMobileNumber",""));
            jsonObject.put("channel","ANDROID");
            // This service code matches the one sent in the submitted payload.
            jsonObject.put("Service","CCTAHSIL");
            jsonObject.put("deliveryType",serviceCode);
        }catch (JSONException e){
            TraceUtils.logException(e);
        }

        String urlParameters = jsonObject.toString();
        // Request code 7 routes the reply to the charges branch of onFinish.
        httpPostTask.userRequest(activity.getString(R.string.please_wait),
                7,url,urlParameters);
    }

    /**
     * Checks the copy type, then survey number, extent and katha number, and stops at the first
     * gap. Text made only of blanks counts as empty because each value is trimmed.
     */
    private boolean validateDocumentDetails(){
        // Position 0 is the prompt, so any value below 1 means no type was chosen.
        if (ccTypeSpinner.getSelectedItemPosition()<1){
            activity.showToast(activity,activity.getString(R.string.p_s,
                    activity.getString(R.string.select_types_of_cc)));
            focusDocumentTitle();
            return false;
        }
        if (TextUtils.isEmpty(surveyNoEt.getText().toString().trim())){
            surveyNoEt.requestFocus();
            surveyNoEt.setError(activity.getString(R.string.p_e_,surveyNoEt.getHint()));
            return false;
        }
        if (TextUtils.isEmpty(extentEt.getText().toString().trim())){
            extentEt.requestFocus();
            extentEt.setError(activity.getString(R.string.p_e,extentEt.getHint())); // extent
            return false;
        }
        if (TextUtils.isEmpty(kathaNoEt.getText().toString().trim())){
            kathaNoEt.requestFocus();
            kathaNoEt.setError(activity.getString(R.string.p_e,kathaNoEt.getHint())); // katha_no
            return false;
        }

        return true;
    }

    /**
     * Requires a non-blank informant name and a relation other than the prompt at position 0.
     */
    private boolean validateInformantDetails(){
        if (TextUtils.isEmpty(informantNameEt.getText().toString().trim())){
            informantNameEt.setError(activity.getString(R.string.p_e_,informantNameEt.getHint()));
            informantNameEt.requestFocus();
            return false;
        }
        // A relation error is only a toast; no field takes focus.
        if (relationSpinner.getSelectedItemPosition()<=0){
           activity.showToast(activity,activity.getString(R.string.p_s_relation_with_applicant));
            return false;
        }

        return true;
    }

    /**
     * TextViews are not focusable by default, and requestFocus does nothing on an unfocusable
     * view. The title is made focusable first so focus can move the user to the section.
     */
    private void focusDocumentTitle(){
        final TextView txtView = docDetailsView.findViewById(R.id.titleTV);
        txtView.findViewById(R.id.titleTV).setFocusable(true);
        txtView.setFocusableInTouchMode(true);
        txtView.requestFocus();
    }

    /**
     * The same focus step for the permanent address title, used after a spinner error, which has
     * no field to attach setError to.
     */
    private void focusPermanentTitle(){
        permanentTitleView.setFocusable(true);
        permanentTitleView.setFocusableInTouchMode(true);
        permanentTitleView.requestFocus();
    }

    private void focusPostalTitle(){
        postalTitleView.setFocusable(true);
        postalTitleView.setFocusableInTouchMode(true);
        postalTitleView.requestFocus();
    }

    /**
     * Checks the district, mandal and village selections, then the door number, locality and PIN,
     * and stops at the first failure. Spinner errors show a toast and focus the section title;
     * text errors set the error on the field and focus it.
     */
    private boolean validatePermanentAddress(){
        if (permanentDistrictSpinner.getSelectedItemPosition()<=0){
            activity.showToast(activity,activity.getString(R.string.p_s_district));
            focusPermanentTitle();
            return false;
        }
        if (permanentMandalSpinner.getSelectedItemPosition()<=0){
            activity.showToast(activity,activity.getString(R.string.p_s_mandal));
            focusPermanentTitle();
            return false;
        }
        // The village list exists only after a mandal is chosen, so an unchosen mandal is reported
        // before an unchosen village.
        if (permanentVillageSpinner.getSelectedItemPosition()<=0){
            activity.showToast(activity,activity.getString(R.string.p_s_village));
            focusPermanentTitle();
            return false;
        }

        if (TextUtils.isEmpty(permanentDoorNumberEt.getText().toString().trim())){
            permanentDoorNumberEt.setError(activity.getString(R.string.p_e_door_number));
            permanentDoorNumberEt.requestFocus();
            return false;
        }
        // The emptiness check runs before this content check, so each failure gets its own
        // message.
        if (!Utils.isHavingAtleaseOneDigit(permanentDoorNumberEt.getText().toString().trim())){
            permanentDoorNumberEt.setError(activity.getString(R.string.door_number_shld_have_atlst_1_number));
            permanentDoorNumberEt.requestFocus();
            return false;
        }
        if (TextUtils.isEmpty(permanentLocalityEt.getText().toString().trim())){
            permanentLocalityEt.setError(activity.getString(R.string.p_e_landmark_locality));
            permanentLocalityEt.requestFocus();
            return false;
        }
        if (!Utils.isHavingAtleaseOneChar(permanentLocalityEt.getText().toString().trim())){
            permanentLocalityEt.setError(activity.getString(R.string.landmark_locality_should_have_atlease_one_character));
            permanentLocalityEt.requestFocus();
            return false;
        }
        if (TextUtils.isEmpty(permanentPinEt.getText().toString().trim())){
            permanentPinEt.setError(activity.getString(R.string.p_e_pin_code));
            permanentPinEt.requestFocus();
            return false;
        }

        // This is a format check only. The server check for courier coverage is done only for the
        // postal PIN.
        if (!Utils.isPINValid(permanentPinEt.getText().toString().trim())){
            permanentPinEt.setError(activity.getString(R.string.p_e_valid_pin_code));
            permanentPinEt.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * Runs the same checks as the permanent address, in the same order, plus a final check on the
     * server's pincode result.
     */
    private boolean validatePostalAddress(){
        // The postal address is only needed for courier delivery to a different address
        if (!courierYesRadio.isChecked()){
            return true;
        }
        // A copied address comes from the permanent fields, which validatePermanentAddress covers,
        // so nothing more is checked here.
        if (sameAsPermanentRadio.isChecked()){
            return true;
        }

        // Spinner errors focus the postal title because a spinner has no error field.
        if (postalDistrictSpinner.getSelectedItemPosition()<=0){
            activity.showToast(activity,activity.getString(R.string.p_s_district));
            focusPostalTitle();
            return false;
        }
        if (postalMandalSpinner.getSelectedItemPosition()<=0){
            activity.showToast(activity,activity.getString(R.string.p_s_mandal));
            focusPostalTitle();
            return false;
        }
        if (postalVillageSpinner.getSelectedItemPosition()<=0){
            activity.showToast(activity,activity.getString(R.string.p_s_village));
            focusPostalTitle();
            return false;
        }

        if (TextUtils.isEmpty(postalDoorNumberEt.getText().toString().trim())){
            postalDoorNumberEt.setError(activity.getString(R.string.p_e_door_number));
            postalDoorNumberEt.requestFocus();
            return false;
        }
        if (!Utils.isHavingAtleaseOneDigit(postalDoorNumberEt.getText().toString().trim())){
            postalDoorNumberEt.setError(activity.getString(R.string.door_number_shld_have_atlst_1_number));
            postalDoorNumberEt.requestFocus();
            return false;
        }
        if (TextUtils.isEmpty(postalLocalityEt.getText().toString().trim())){
            postalLocalityEt.setError(activity.getString(R.string.p_e_landmark_locality));
            postalLocalityEt.requestFocus();
            return false;
        }
        if (!Utils.isHavingAtleaseOneChar(postalLocalityEt.getText().toString().trim())){
            postalLocalityEt.setError(activity.getString(R.string.landmark_locality_should_have_atlease_one_character));
            postalLocalityEt.requestFocus();
            return false;
        }
        if (TextUtils.isEmpty(postalPinEt.getText().toString().trim())){
            postalPinEt.setError(activity.getString(R.string.p_e_pin_code));
            postalPinEt.requestFocus();
            return false;
        }

        if (!Utils.isPINValid(postalPinEt.getText().toString().trim())){
            postalPinEt.setError(activity.getString(R.string.p_e_valid_pin_code));
            postalPinEt.requestFocus();
            return false;
        }

        // The PIN must also have passed the server lookup started when six digits were typed.
        if (!pincodeValid){
            postalPinEt.setError(activity.getString(R.string.courier_not_available));
            postalPinEt.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * An empty total means no charges have arrived since fetchCharges last cleared the field, or
     * the charge request failed.
     */
    private boolean validateDeliveryType(){
        if (TextUtils.isEmpty(totalChargeView.getText())){
            activity.showToast(activity,R.string.p_s_delivery_type);
            return false;
        }
        return true;
    }

    /**
     * Validates the applicant fields in screen order and stops at the first failure. An invalid
     * email shows a toast rather than a field error.
     */
    private boolean validateUserDetails(){

        if (TextUtils.isEmpty(aadhaarNumberEt.getText().toString().trim())){
            aadhaarNumberEt.setError(activity.getString(R.string.p_e_aadhaar_num));
            aadhaarNumberEt.requestFocus();
            return false;
        }

        // An Aadhaar number must have at least 12 characters, parse as a positive long and pass
        // the Verhoeff checksum. The checks short-circuit, so parseLong runs only when the length
        // test passes.
        if (aadhaarNumberEt.getText().toString().trim().length()<12
                || Long.parseLong(aadhaarNumberEt.getText().toString().trim())<=0
                || !Verhoeff.validateVerhoeff(aadhaarNumberEt.getText().toString().trim())){
            aadhaarNumberEt.setError(activity.getString(R.string.p_e_valid_aadhaar_num));
            aadhaarNumberEt.requestFocus();
            return false;
        }

        if (TextUtils.isEmpty(applicantNameEt.getText().toString().trim())){
            applicantNameEt.setError(activity.getString(R.string.p_e_applicant_name));
            applicantNameEt.requestFocus();
            return false;
        }

        if (TextUtils.isEmpty(fatherNameEt.getText().toString().trim())){
            fatherNameEt.setError(activity.getString(R.string.p_e_father_mother_guardian_name));
            fatherNameEt.requestFocus();
            return false;
        }

        // Unlike the name fields, the mobile and email fields are not checked for emptiness first,
        // so their validators decide on empty text too.
        if (!Utils.isMobileNumberValid(mobileNumberEt.getText().toString().trim())) {
            mobileNumberEt.setError(activity.getString(R.string.p_e_valid_mobile_number));
            mobileNumberEt.requestFocus();
            return false;
        }

        if (!Utils.isEmailAddressValid(emailEt.getText().toString().trim())) {
            activity.showToast(activity,activity.getString(R.string.error_invalid_email));
            emailEt.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * Switches the courier note and the availability panel to match the courier choice, then
     * fetches charges again because the delivery charge depends on that choice. The note shows 0
     * as the charge until showCharges replaces it with the amount from the response.
     */
    private void onCourierChanged(RadioGroup checkedId,int id){
        if (id == R.id.iWishToReceiveCertificateByCourierCheckBox){
            courierNoteView.setText(
                    activity.getString(R.string.courier_yes_hint,"0")
            );
            courierAvailLayout.setVisibility(View.VISIBLE);
        }else{
            courierNoteView.setText(
                    activity.getString(R.string.courier_no_hint)
            );
            courierAvailLayout.setVisibility(View.GONE);
        }
        // The field is updated before the request so later charge fetches and the payload see the
        // same code.
        deliveryType = getDeliveryType();
        fetchCharges(deliveryType);
    }

    /**
     * Both branches show the address details. The same-address choice copies and locks the
     * permanent values; the other choice unlocks the postal fields and keeps whatever they hold.
     */
    private void onAddressTypeChanged(RadioGroup checkedId,int id){
        if (id == R.id.sameAsPerminantAddrCheckBox){
            addressDetailsLayout.setVisibility(View.VISIBLE);
            // Copying sets the postal selections, and the same-address check in onItemSelected
            // keeps those selections from wiping the copied lists.
            copyPermanentAddress();
        }else{
            addressDetailsLayout.setVisibility(View.VISIBLE);
            // The postal fields keep whatever text they held, including a previous copy.
            setPostalAddressEnabled(true);
        }
    }

    /**
     * Done on a PIN field presses its section's continue button, found through the field's tag.
     * The id check admits only a view whose id is pinET.
     */
    private boolean onPinEditorAction(EditText view, TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE && view.getId()== R.id.pinET) {
            if (permanentTag.equalsIgnoreCase((String)view.getTag())){
                permanentContinueButton.callOnClick();
            }else if (postalTag.equalsIgnoreCase((String)view.getTag())){
                postalContinueButton.callOnClick();
            }
            return true;
        }
        // Returns true on every path, so every editor action on these fields is consumed.
        return true;
    }

    /**
     * The lambda captures the field itself so the handler can read its id and tag.
     */
    public void setOnEditorActionListner(final EditText editText){
        editText.setOnEditorActionListener(
                (v, actionId, event) -> onPinEditorAction(editText,v,actionId,event));
    }

    private void setApplicationNumber(String number){
        applicationNumberEt.setText(number);
    }

    /**
     * Reads the four amounts with optInt, where a missing key counts as 0, and adds them up. For
     * example, service 30, user 10, challan 0 and delivery 40 give a total of 80. Each view shows
     * the rupee symbol, a space and the integer, which is the format submitApplication later
     * strips back to a number. A null response changes nothing.
     */
    private void showCharges(JSONObject jsonObject){

        if (jsonObject!=null){
            int serviceCharge = jsonObject.optInt("serviceAmount");
            int userCharge = jsonObject.optInt("userCharges");
            int postalCharge = jsonObject.optInt("deliveryCharges");
            int challanAmount = jsonObject.optInt("challanAmount");
            int totalCharge = serviceCharge+ 0+userCharge+challanAmount+postalCharge;



            // The note repeats the delivery charge only when courier delivery is chosen.
            if (courierGroup.getCheckedRadioButtonId()== R.id.iWishToReceiveCertificateByCourierCheckBox){
                courierNoteView.setText(
                        activity.getString(R.string.courier_yes_hint,postalCharge+"")
                );
            }else {
                courierNoteView.setText(
                        activity.getString(R.string.courier_no_hint)
                );
            }



            serviceChargeView.setText(
                    String.format(Locale.US,"%s %d",activity.getString(R.string.rupee_symbol),serviceCharge)
                    );

            challanView.setText(
                    String.format(Locale.US,"%s %d",activity.getString(R.string.rupee_symbol),challanAmount)
                    );

            deliveryChargeView.setText(
                    String.format(Locale.US,"%s %d",activity.getString(R.string.rupee_symbol),postalCharge)
            );

            userChargeView.setText(String.format(Locale.US,"%s %d",activity.getString(R.string.rupee_symbol),userCharge));

            totalChargeView.setText(
                    String.format(Locale.US,"%s %d",activity.getString(R.string.rupee_symbol),totalCharge)
            );
        }


    }

    /**
     * Stores one response as a temporary draft row for service 16 under this view's draftId. The
     * request code saved with it records which call the text came from, and Constants.FORM_DATA
     * marks the finished form.
     */
    private void saveDraft(Object object,int requestId){
        Draft draft = new Draft();
        draft.setRequestParam(requestId);
        draft.setResponseObj(object.toString());
        draft.setTemporary(true);
        // Service 16 is the same id used for every draft lookup and prune on this screen.
        draft.setServiceID(16);
        draft.setDraftID(draftId);
        ServicesDao.getInstance(activity).saveDraft(draft);
    }

    /**
     * Shows the postal section and fetches charges for the current delivery choice.
     */
    private void showPostalAddress(){
        postalAddressView.setVisibility(View.VISIBLE);
        postalContinueButton.setVisibility(View.VISIBLE);
        deliveryType = getDeliveryType();
        fetchCharges(deliveryType);
        // If the upload section is already visible, that step has been passed, so the postal
        // continue button is hidden again.
        if (uploadProofsView.getVisibility()== View.VISIBLE) {
            postalContinueButton.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the request in four parts (Profile, general, Charge and Document), stores a copy as
     * the form-data draft, then passes the payload and total to the payment options. Any
     * exception, such as a spinner left on its prompt giving index -1, is logged and nothing is
     * sent.
     */
    private void submitApplication(){
        JSONObject jsonObject = new JSONObject();
        // Reads the delivery type fresh from the radio group rather than from the deliveryType
        // field.
        String selectedDeliveryType = getDeliveryType();
        try {
            jsonObject.put("tid",""+System.currentTimeMillis());
            jsonObject.put("MobileNo",apiDao.getString("userMobileNumber",""));
            jsonObject.put("Channel","ANDROID");
            jsonObject.put("Service","CCTAHSIL");
            // The same application number is sent both as the document reference and as the
            // application number.
            jsonObject.put("DocumentRefNumbers",applicationNumberEt.getText().toString());
            jsonObject.put("ApplicationNo",applicationNumberEt.getText().toString());
            jsonObject.put("ApplicantName",applicantNameEt.getText().toString());

            JSONObject profileObj = new JSONObject();
            profileObj.put("Name",informantNameEt.getText().toString());
            profileObj.put("MotherName","");
            profileObj.put("Relation",getSelectedRelationId());
            profileObj.put("FatherName",fatherNameEt.getText().toString());
            profileObj.put("DateOfBirth","");
            profileObj.put("EmailID",emailEt.getText().toString());
            profileObj.put("phone",mobileNumberEt.getText().toString());
            profileObj.put("Remarks","");
            profileObj.put("AadhaarNo",aadhaarNumberEt.getText().toString());
            profileObj.put("PermanentDoorNo",permanentDoorNumberEt.getText().toString());
            profileObj.put("PermanentLocality",permanentLocalityEt.getText().toString());
            profileObj.put("PermanentPincode",permanentPinEt.getText().toString());

            // Each selected position is shifted by one past the prompt. Proceed-to-pay has already
            // validated the permanent address, so each index here is at least 0.
            JSONObject permanentDistrict = districts.getJSONObject(permanentDistrictSpinner.getSelectedItemPosition()-1);
            JSONObject permanentMandal = permanentMandals.getJSONObject(permanentMandalSpinner.getSelectedItemPosition()-1);
            JSONObject permanentVillage = permanentVillages.getJSONObject(permanentVillageSpinner.getSelectedItemPosition()-1);

            profileObj.put("PermanentDistrict",Utils.getString(permanentDistrict,"id"));
            profileObj.put("PermanentMandal",Utils.getString(permanentMandal,"id"));
            profileObj.put("PermanentVillage",Utils.getString(permanentVillage,"id"));

            profileObj.put("StateId","02");
            profileObj.put("RationCardNo","");
            // The male radio gives M; any other state, including none checked, gives F.
            profileObj.put("Gender",
                    genderGroup.getCheckedRadioButtonId()==R.id.maleRadioButton?"M":"F");
            // There are three postal cases. Courier to the same address sends flag Y and repeats
            // the permanent values. Courier to another address sends flag N with the postal
            // fields. No courier sends flag N and still fills the postal fields from the permanent
            // address.
            if (courierYesRadio.isChecked()
                    && sameAsPermanentRadio.isChecked()){
                jsonObject.put("AddressFlag","Y");
                profileObj.put("PostalDoorNo",permanentDoorNumberEt.getText().toString());
                profileObj.put("PostalLocality",permanentLocalityEt.getText().toString());
                profileObj.put("PostalPincode",permanentPinEt.getText().toString());

                // The permanent JSON entries are reused directly, so the postal ids equal the
                // permanent ids.
                JSONObject postalDistrict = permanentDistrict;
                JSONObject postalMandal = permanentMandal;
                JSONObject postalVillage = permanentVillage;

                TraceUtils.logE(logTag,"Selected Postal JSONS: District: "+postalDistrict+
                        "\nMandal: "+postalMandal+"\nVillage: "+postalVillage);

                profileObj.put("PostalDistrict",Utils.getString(postalDistrict,"id"));
                profileObj.put("PostalMandal",Utils.getString(postalMandal,"id"));
                profileObj.put("PostalVillage",Utils.getString(postalVillage,"id"));
            }else {
                jsonObject.put("AddressFlag","N");
                if (courierYesRadio.isChecked()){
                    // The postal lists are read only when a different courier address is used, and
                    // validatePostalAddress has already checked that case.
                    JSONObject postalDistrict = districts.getJSONObject(postalDistrictSpinner.getSelectedItemPosition()-1);
                    JSONObject postalMandal = postalMandals.getJSONObject(postalMandalSpinner.getSelectedItemPosition()-1);
                    JSONObject postalVillage = postalVillages.getJSONObject(postalVillageSpinner.getSelectedItemPosition()-1);

                    profileObj.put("PostalDoorNo",postalDoorNumberEt.getText().toString());
                    profileObj.put("PostalLocality",postalLocalityEt.getText().toString());
                    profileObj.put("PostalPincode",postalPinEt.getText().toString());

                    TraceUtils.logE(logTag,"Selected Postal JSONS: District: "+postalDistrict+
                            "\nMandal: "+postalMandal+"\nVillage: "+postalVillage);

                    profileObj.put("PostalDistrict",Utils.getString(postalDistrict,"id"));
                    profileObj.put("PostalMandal",Utils.getString(postalMandal,"id"));
                    profileObj.put("PostalVillage",Utils.getString(postalVillage,"id"));
                }else {
                    // Without courier the postal keys still carry the permanent address, so the
                    // Profile holds every postal field in all three cases.
                    profileObj.put("PostalDoorNo",permanentDoorNumberEt.getText().toString());
                    profileObj.put("PostalLocality",permanentLocalityEt.getText().toString());
                    profileObj.put("PostalPincode",permanentPinEt.getText().toString());

                    JSONObject postalDistrict = permanentDistrict;
                    JSONObject postalMandal = permanentMandal;
                    JSONObject postalVillage = permanentVillage;

                    TraceUtils.logE(logTag,"Selected Postal JSONS: District: "+postalDistrict+
                            "\nMandal: "+postalMandal+"\nVillage: "+postalVillage);

                    profileObj.put("PostalDistrict",Utils.getString(postalDistrict,"id"));
                    profileObj.put("PostalMandal",Utils.getString(postalMandal,"id"));
                    profileObj.put("PostalVillage",Utils.getString(postalVillage,"id"));
                }
            }

            // DeliveryType here comes from the fresh radio read above, which matches the code used
            // for the last charge request.
            JSONObject generalObj = new JSONObject();
            generalObj.put("DeliveryType",selectedDeliveryType);
            generalObj.put("KathaNo",kathaNoEt.getText().toString());
            generalObj.put("SurveyNo",surveyNoEt.getText().toString());
            generalObj.put("Extent",extentEt.getText().toString());
            // Uses the same off-by-one mapping as the other spinners; an empty id is sent if no
            // type is selected.
            generalObj.put("cercopytypeid",getSelectedCcTypeId());


            JSONObject chargeObj = new JSONObject();
            // Each charge view holds the symbol and a space before the amount. Removing that
            // prefix leaves the plain number, so the text for a total of 80 becomes 80.
            String rupee = activity.getString(R.string.rupee_symbol)+" ";
            chargeObj.put("ServiceCharge",
                    serviceChargeView.getText().toString().replaceAll(rupee,""));
            chargeObj.put("UserCharge",
                    userChargeView.getText().toString().replaceAll(rupee,""));
            chargeObj.put("PostalCharge",
                    deliveryChargeView.getText().toString().replaceAll(rupee,""));
            chargeObj.put("TotalAmount",
                    totalChargeView.getText().toString().replaceAll(rupee,""));

            JSONObject docObj = new JSONObject();
            docObj.put("DocApplicationform","");

            // Each non-null entry of the shared upload map adds its file id under its key to
            // Document, and its full record under its file key to the draft's upload list.
            JSONObject uploadsParams = new JSONObject();
            for (String key:GOTServicesApplication.uploadKeyLabels.keySet()) {
                UploadFile uploadFile = GOTServicesApplication.uploadKeyLabels.get(key);
                if (uploadFile!=null){
                    docObj.put(key,uploadFile.getFileId());
                }
                if (uploadFile!=null){
                    uploadsParams.put(uploadFile.getFileKey(),uploadFile.getJsonObject());
                }
            }


            jsonObject.put("Profile",profileObj);
            jsonObject.put("general",generalObj);
            jsonObject.put("Charge",chargeObj);
            jsonObject.put("Document",docObj);

            // Copying through a string gives a separate object, so the draft-only keys added below
            // never reach the payload sent to payment.
            JSONObject draftJson = new JSONObject(jsonObject.toString());
            draftJson.put("uploads",uploadsParams);
            // The radio states are stored so a reopened draft can restore the courier and
            // same-address choices.
            draftJson.put("isCourier",courierGroup.getCheckedRadioButtonId()== R.id.iWishToReceiveCertificateByCourierCheckBox);
            draftJson.put("isSameAddress",addressGroup.getCheckedRadioButtonId()== R.id.sameAsPerminantAddrCheckBox);

            // The form draft is written first; then the service's older drafts are pruned and its
            // temporary flag is updated.
            saveDraft(draftJson.toString(), Constants.FORM_DATA);
            ServicesDao.getInstance(activity).deleteOldDraftsForService(16,
                    false);
            ServicesDao.getInstance(activity).updateDraftsTemporyFlag(16,
                    false);
            TraceUtils.logE(logTag,"Complete Json for Income Transaction number: \n"+jsonObject.toString());

            // The same stripped total that went into Charge becomes the amount to pay.
            String totalCharge = totalChargeView.getText().toString().replaceAll(rupee,"");
            PaymentValues paymentValues = new PaymentValues();
            paymentValues.setAmountToBePaid(totalCharge);
            paymentValues.setBodyJson(jsonObject.toString());
            paymentValues.setServiceType("MESEVA");
            paymentValues.setServiceNameValue(serviceTitle);
            paymentValues.setApplicationNumber(applicationNumberEt.getText().toString());
            paymentValues.setDescValue("CCTAHSIL");
            paymentValues.setActionId("154");
            // The action id and service labels travel with the payment values for the payment step
            // to use.
            activity.launchPaymentModeOptions(paymentValues);
        }catch (Exception e){
            TraceUtils.logException(e);
        }
    }

    /**
     * Checking the not-same radio fires the address group's listener, which unlocks the postal
     * fields through onAddressTypeChanged.
     */
    private void markAddressDifferent(){
        sameAsPermanentRadio.setChecked(false);
        notSameAddressRadio.setChecked(true);
    }

    /**
     * Asks whether couriers serve the given PIN. onFinish handles the reply under
     * Constants.PINCODE_VALIDATOR and sets pincodeValid and the tick or warning icon.
     */
    private void validatePincode(String pincode){
        String url = Utils.getPropertyValue(activity,"domain");
        HTTPPostTask httpPostTask = new HTTPPostTask(activity, this);
        httpPostTask.setSignatureEnable(true);
        httpPostTask.setCacheType(1);
        // The cache key includes the PIN, so each six-digit value is looked up and cached on its
        // own.
        httpPostTask.setCacheParam(serviceId +"validate_pincode_"+pincode);
        Item item = APIConstants.getReqHeaders(activity);
        item.setAttribute("Service","MESEVA");
        item.setAttribute("Action","151");
        item.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        httpPostTask.setHeaders(item);
        TraceUtils.logE(logTag,"Request Headers: "+item);
        httpPostTask.setContentType("application/json");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("tid",""+System.currentTimeMillis());
            jsonObject.put("mobileNo",apiDao.getString("userMobileNumber",""));
            jsonObject.put("channel","ANDROID");
            jsonObject.put("pincode",pincode);
        }catch (Exception e){
            TraceUtils.logException(e);
        }

        String urlParameters = jsonObject.toString();
        httpPostTask.userRequest(activity.getString(R.string.please_wait),
                Constants.PINCODE_VALIDATOR,url,urlParameters);
    }

    /**
     * Sets the toolbar titles through the host listener, logs the screen view and starts listening
     * for the draft open and cancel broadcasts. onDestroy removes the receiver.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        listener.onFragmentInteraction(deptTitle,serviceTitle,false);
        AppAnalytic.getInstance(activity).analyticScreen(activity,serviceTitle);
        try {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.tfolio.telangana.gov.draft.open");
            intentFilter.addAction("com.tfolio.telangana.gov.draft.cancel");
            // Registration failures are logged, and the screen works on without draft tracking.
            LocalBroadcastManager.getInstance(activity).registerReceiver(draftReceiver, intentFilter);
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * The host must be a TAppFolio that also implements OnFragmentInteractionListener; otherwise
     * the casts throw ClassCastException.
     */
    @Override
    public void onAttach(@NotNull Context context) {
        super.onAttach(context);
        activity = (TAppFolio) context;
        listener =(OnFragmentInteractionListener) context;
    }

    /**
     * The central click handler. Spinner overlays open the search picker, continue buttons
     * validate one section and show the next, and proceed-to-pay checks every section. Any
     * exception is logged and the click ends there.
     */
    @Override
    public void onClick(View view) {
        try {
            activity.hideOnlySoftKeyboard();
            int id = view.getId();

            if (id == R.id.districtSpinnerPerminantTras){
                String q ="";
                // The prompt at position 0 becomes the picker's query text; a null prompt item
                // ends the click.
                Object object = permanentDistrictSpinner.getItemAtPosition(0);
                if (object==null){
                    return;
                }
                q=object.toString();
                // The picker gets the JSON list, this fragment as callback and the target spinner.
                // selectedPosition then sets the spinner, which fires onItemSelected for the
                // cascade.
                activity.launchSearch(q, districts,spinnerCallback,permanentDistrictSpinner);
            }else if (id == R.id.mandalSpinnerPerminantTras){
                String q ="";
                Object object = permanentMandalSpinner.getItemAtPosition(0);
                if (object==null){
                    return;
                }
                q=object.toString();
                activity.launchSearch(q, permanentMandals,spinnerCallback,permanentMandalSpinner);
            }else if (id == R.id.villageSpinnerPerminantTras){
                String q ="";
                Object object = permanentVillageSpinner.getItemAtPosition(0);
                if (object==null){
                    return;
                }
                q=object.toString();
                activity.launchSearch(q, permanentVillages,spinnerCallback,permanentVillageSpinner);
            }else if (id == R.id.districtSpinnerTrans){
                String q ="";
                Object object = postalDistrictSpinner.getItemAtPosition(0);
                if (object==null){
                    return;
                }
                q=object.toString();
                activity.launchSearch(q, districts,spinnerCallback,postalDistrictSpinner);
            }else if (id == R.id.mandalSpinnerTrans){
                String q ="";
                Object object = postalMandalSpinner.getItemAtPosition(0);
                if (object==null){
                    return;
                }
                q=object.toString();
                activity.launchSearch(q, postalMandals,spinnerCallback,postalMandalSpinner);
            }else if (id == R.id.villageSpinnerTrans){
                String q ="";
                Object object = postalVillageSpinner.getItemAtPosition(0);
                if (object==null){
                    return;
                }
                q=object.toString();
                activity.launchSearch(q, postalVillages,spinnerCallback,postalVillageSpinner);
            }else if (id == R.id.relationShipWithApplicantSpinnerTrans){
                String q ="";
                Object object = relationSpinner.getItemAtPosition(0);
                if (object==null){
                    return;
                }
                q=object.toString();
                activity.launchSearch(q, relations,spinnerCallback,relationSpinner);
            }else if (id == R.id.ccTypeSpinnerTrans){
                // If the copy types never arrived, a tap reloads them instead of opening an empty
                // picker.
                if (ccTypes==null || ccTypes.length()<=0){
                    loadCcTypes();
                }else {
                    String q ="";
                    Object object = ccTypeSpinner.getItemAtPosition(0);
                    if (object==null){
                        return;
                    }
                    q=object.toString();
                    activity.launchSearch(q, ccTypes,spinnerCallback,ccTypeSpinner);
                }

            } else if (id == R.id.userContinueButton){
                if (!validateUserDetails()) return;
                isDirty = true;
                userContinueButton.setVisibility(View.GONE);
                docDetailsView.setVisibility(View.VISIBLE);
            }else if (id == R.id.docsContinueButton){
                if (!validateDocumentDetails()) return;
                isDirty = true;
                docsContinueButton.setVisibility(View.GONE);
                informantDetailsView.setVisibility(View.VISIBLE);
            } else if (id == R.id.informantDetailContinueButton){
                if (!validateInformantDetails()) return;
                isDirty = true;
                informantContinueButton.setVisibility(View.GONE);
                permanentAddressView.setVisibility(View.VISIBLE);
            } else if (id == R.id.infoDocumentListIV){
                activity.showDocumentListDialog(responseJson);
            } else if (id== R.id.addressContinueButton){
                // Both address continue buttons share this id, and the tag picks the section.
                if (permanentTag.equalsIgnoreCase((String) view.getTag())){
                    if (!validatePermanentAddress()) return;
                    permanentContinueButton.setVisibility(View.GONE);
                    postalAddressLayout.setVisibility(View.VISIBLE);
                    addressDetailsLayout.setVisibility(View.VISIBLE);
                    // Shows the postal block and starts the charge fetch for the current delivery
                    // choice.
                    showPostalAddress();
                }else {
                    if (!validatePostalAddress()) return;
                    postalContinueButton.setVisibility(View.GONE);
                    uploadProofsView.setVisibility(View.VISIBLE);
                }
            }else if (id== R.id.sourceOfIncomeContinueButton){
                // Validates the document section and shows uploads without hiding any button.
                if (!validateDocumentDetails()) return;
                uploadProofsView.setVisibility(View.VISIBLE);
            }else if (id== R.id.uploadDocContinueButton){
                if (!isValidUploads()) return;
                uploadContinueButton.setVisibility(View.GONE);
                paymentDetailsView.setVisibility(View.VISIBLE);
            }else if (id== R.id.continueSubmitTV){
                // A click on the confirm view closes the dialog held in confirmDetailsDialog, then
                // builds and sends the application.
                activity.closeDialog(confirmDetailsDialog);
                submitApplication();
            } else if (id == R.id.proceedToPayButton){
                // The payment title is focused first so the screen moves there. Then every section
                // is checked again in a fixed order, so edits made after a section was passed are
                // caught, and a failing check moves focus to its own field.
                paymentDetailsView.findViewById(R.id.titleTV).setFocusable(true);
                paymentDetailsView.findViewById(R.id.titleTV).setFocusableInTouchMode(true);
                paymentDetailsView.findViewById(R.id.titleTV).requestFocus();
                if (!validateUserDetails()) return;
                if (!validatePermanentAddress()) return;
                if (!validatePostalAddress()) return;
                if (!validateDocumentDetails()) return;
                if (!validateInformantDetails()) return;
                if (!isValidUploads()) return;
                if (!validateDeliveryType()) return;


                // If the application number has not arrived, it is requested again and this tap
                // ends. The user taps again once the 501 response fills the field.
                if (TextUtils.isEmpty(applicationNumberEt.getText().toString().trim())){
                    activity.getApplicationNumberDetails(144,
                            "CCTAHSIL",true,this);
                    return;
                }

                // With every check passed, the confirmation dialog opens; submission waits for its
                // confirm click.
                showConfirmationDialog();
            }
        }catch (Exception e){
            TraceUtils.logException(e);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Builds the view once per fragment instance. The locale is applied on every call, but an
     * existing rootView is returned as is, so listeners, the upload map, the initial snapshot and
     * draftId are set only the first time.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        String[] languages = activity.getResources().getStringArray(R.array.lang_locale);
        // The saved locale index picks the language tag from the resource array.
        Utils.setLocale(activity, languages[APIDao.getInstance(activity).getLocaleIndex()]);
        spinnerCallback=this;
        if (rootView!=null){
            return rootView;
        }
        rootView = inflater.inflate(R.layout.fragment_mee_seva_cc_by_ad_dy, container, false);
        setHasOptionsMenu(true);
        apiDao = APIDao.getInstance(activity);

        // Missing arguments leave serviceId at 0 and both titles null.
        if (getArguments()!=null){
            serviceId = getArguments().getInt("serviceID",0);
            serviceTitle = getArguments().getString("serviceTitle");
            deptTitle = getArguments().getString("deptTitle");
        }
        // Drafts for service 16 are pruned as soon as the form opens. Responses saved later by
        // saveDraft start a fresh set under the new draftId.
        ServicesDao.getInstance(activity).deleteOldDraftsForService(16,true);
        // Adds the shared prerequisites and description area for this service.
        activity.createPrequisitesAndDescriptionLayout(rootView,this,serviceId,serviceTitle,true);


        TextView noteView = (TextView)rootView.findViewById(R.id.noteView).findViewById(R.id.tvNote);
        // The note resource holds HTML markup, so it is rendered through Html.fromHtml.
        noteView.setText(Html.fromHtml(activity.getString(R.string.certified_copy_doc_note)));

        View userView = rootView.findViewById(R.id.userView);
        permanentAddressView = rootView.findViewById(R.id.perminantAddressView);
        postalAddressLayout = rootView.findViewById(R.id.postalAddressViewLayout);
        postalAddressView = rootView.findViewById(R.id.postalAddressView);
        docDetailsView = rootView.findViewById(R.id.docDetailsView);
        informantDetailsView = rootView.findViewById(R.id.informantDetailsView);
        paymentDetailsView = rootView.findViewById(R.id.paymentDetailsView);

        userContinueButton = userView.findViewById(R.id.userContinueButton);
        userContinueButton.setOnClickListener(this);

        uploadProofsView = rootView.findViewById(R.id.uploadProofsView);
        LinearLayout proofsLayout = (LinearLayout) uploadProofsView.findViewById(R.id.proofsLayout);
        uploadContinueButton = uploadProofsView.findViewById(R.id.uploadDocContinueButton);
        uploadContinueButton.setOnClickListener(this);

        // The upload map is static and shared. It is emptied before this form's two entries go in,
        // because submitApplication sends every entry it finds there.
        GOTServicesApplication.uploadKeyLabels.clear();

        GOTServicesApplication.uploadKeyLabels.put("docextractpassbookorextractphahani", new UploadFile("docextractpassbookorextractphahani",getString(R.string.id_proof_extarct_passbook), R.string.id_proof_extarct_passbook));
        GOTServicesApplication.uploadKeyLabels.put("docaffidavit",new UploadFile("docaffidavit",
                activity.getString(R.string.id_proof_affedivit), R.string.id_proof_affedivit));

        // Builds the upload rows from the entries just added, so this call must come after them.
        populateUploadLayout(proofsLayout);

        LinearLayout dobLayout = userView.findViewById(R.id.dobLayout);
        // The date-of-birth row is hidden; the request sends an empty DateOfBirth.
        dobLayout.setVisibility(View.GONE);

        applicationNumberEt = userView.findViewById(R.id.appliationNumberET);
        aadhaarNumberEt = userView.findViewById(R.id.aadharNumET);
        applicantNameEt = (EditText) userView.findViewById(R.id.applicantNameET);
        fatherNameEt = userView.findViewById(R.id.fatherNameET);
        mobileNumberEt = userView.findViewById(R.id.mobileNumberET);
        emailEt = userView.findViewById(R.id.emailET);
        genderGroup = userView.findViewById(R.id.radioGroupGender);
        ccTypeSpinner = (Spinner) docDetailsView.findViewById(R.id.ccTypeSpinner);
        informantNameEt = informantDetailsView.findViewById(R.id.informantNameET);
        relationSpinner = informantDetailsView.findViewById(R.id.relationShipWithApplicantSpinner);
        informantContinueButton = informantDetailsView.findViewById(R.id.informantDetailContinueButton);
        informantContinueButton.setOnClickListener(this);

        permanentDoorNumberEt = permanentAddressView.findViewById(R.id.doorNumETPerminant);
        // The tag equals permanentTag, the value onPinEditorAction compares.
        permanentPinEt = permanentAddressView.findViewById(R.id.pinETPerminant);permanentPinEt.setTag("perminant");
        permanentLocalityEt = permanentAddressView.findViewById(R.id.localityETPerminant);

        addChangeWatcher(permanentDoorNumberEt);
        addChangeWatcher(permanentPinEt);
        addChangeWatcher(permanentLocalityEt);

        postalDoorNumberEt = postalAddressView.findViewById(R.id.doorNumET);
        // The tag equals postalTag, and this field's id is pinET, the id onPinEditorAction
        // accepts.
        postalPinEt = postalAddressView.findViewById(R.id.pinET);postalPinEt.setTag("postal");
        postalLocalityEt = postalAddressView.findViewById(R.id.localityET);
        postalTitleView = postalAddressView.findViewById(R.id.titleTV);
        courierAvailLayout = postalAddressView.findViewById(R.id.llAvailCourier);
        courierGroup = postalAddressView.findViewById(R.id.radioGroupCourier);
        addressGroup = postalAddressView.findViewById(R.id.radioGroupAddress);
        courierNoteView = postalAddressView.findViewById(R.id.courierNoteTv);

        // Courier and address radio changes go to the two handlers that refresh charges and copy
        // or unlock the postal address.
        courierGroup.setOnCheckedChangeListener(this::onCourierChanged);
        addressGroup.setOnCheckedChangeListener(this::onAddressTypeChanged);

        permanentDistrictSpinner = permanentAddressView.findViewById(R.id.districtSpinnerPerminant);
        postalDistrictSpinner = postalAddressView.findViewById(R.id.districtSpinner);

        // District and mandal spinners get tags naming their section and share the onItemSelected
        // handler, which tells them apart by view id.
        permanentDistrictSpinner.setTag("perminant");permanentDistrictSpinner.setOnItemSelectedListener(this);
        postalDistrictSpinner.setTag("postal");postalDistrictSpinner.setOnItemSelectedListener(this);

        permanentMandalSpinner = permanentAddressView.findViewById(R.id.mandalSpinnerPerminant);
        postalMandalSpinner = postalAddressView.findViewById(R.id.mandalSpinner);

        permanentMandalSpinner.setTag("perminant");permanentMandalSpinner.setOnItemSelectedListener(this);
        postalMandalSpinner.setTag("postal");postalMandalSpinner.setOnItemSelectedListener(this);

        permanentVillageSpinner = permanentAddressView.findViewById(R.id.villageSpinnerPerminant);
        // The permanent village spinner has no tag; its branch in onItemSelected only marks the
        // address as different.
        permanentVillageSpinner.setOnItemSelectedListener(this);
        postalVillageSpinner = postalAddressView.findViewById(R.id.villageSpinner);
        Spinner postalDeliveryTypeSpinner = postalAddressView.findViewById(R.id.deliveryTypeSpinnerPostal);
        // This spinner is shown and fetches charges again on selection, but the code sent comes
        // from courierGroup, not from this spinner's position.
        postalDeliveryTypeSpinner.setVisibility(View.VISIBLE);
        postalDeliveryTypeSpinner.setOnItemSelectedListener(this);

        // The permanent and postal continue buttons have the same view id, so the tags set here
        // are what onClick compares.
        permanentContinueButton = permanentAddressView.findViewById(R.id.addressContinueButton);
        permanentContinueButton.setTag("perminant");
        permanentContinueButton.setOnClickListener(this);
        postalContinueButton = postalAddressView.findViewById(R.id.addressContinueButton);
        sameAsPermanentRadio = postalAddressView.findViewById(R.id.sameAsPerminantAddrCheckBox);
        notSameAddressRadio = postalAddressView.findViewById(R.id.rbNoSameAddress);
        addressDetailsLayout = (LinearLayout) postalAddressView.findViewById(R.id.addressDetailsLayout);
        postalContinueButton.setTag("postal");
        postalContinueButton.setOnClickListener(this);

        docsContinueButton = docDetailsView.findViewById(R.id.docsContinueButton);
        docsContinueButton.setOnClickListener(this);

        surveyNoEt = docDetailsView.findViewById(R.id.surveyNoEdt);
        extentEt = docDetailsView.findViewById(R.id.extentEdt);
        kathaNoEt = docDetailsView.findViewById(R.id.kathaEdt);

        serviceChargeView = paymentDetailsView.findViewById(R.id.serviceChargeTV);
        deliveryChargeView = paymentDetailsView.findViewById(R.id.deliveryChargeTV);
        totalChargeView = paymentDetailsView.findViewById(R.id.totalChargeTV);
        userChargeView = paymentDetailsView.findViewById(R.id.userChargeTV);
        challanView = paymentDetailsView.findViewById(R.id.challanTV);
        Button proceedToPAyButton = paymentDetailsView.findViewById(R.id.proceedToPayButton);
        proceedToPAyButton.setOnClickListener(this);


        // Starts the application number, district, relationship and copy-type requests; onFinish
        // answers each by its request code.
        activity.getApplicationNumberDetails(144,
                "CCTAHSIL",true,this);
        activity.getDistrictDetailsNew(this);
        activity.getRelationshipsNew(this);
        loadCcTypes();

        courierYesRadio = postalAddressLayout.findViewById(R.id.iWishToReceiveCertificateByCourierCheckBox);

        // Prefills the applicant fields from the saved profile, with empty text where a value is
        // missing.
        mobileNumberEt.setText(apiDao.getString("userMobileNumber",""));
        emailEt.setText(apiDao.getString("email",""));
        applicantNameEt.setText(apiDao.getString("firstname",""));
        aadhaarNumberEt.setText(apiDao.getString("aadhar",""));


        // Placeholder arrays keep each spinner non-empty until onFinish replaces them with the
        // server list.
        Utils.setSpinnerValues(activity,relationSpinner,getResources().getStringArray(R.array.array_select_select_relationship_with_applicant));
        Utils.setSpinnerValues(activity,ccTypeSpinner,getResources().getStringArray(R.array.array_types_of_cc));
        Utils.setSpinnerValues(activity,permanentDistrictSpinner,getResources().getStringArray(R.array.array_select_district_meeseva));
        Utils.setSpinnerValues(activity,postalDistrictSpinner,getResources().getStringArray(R.array.array_select_district_meeseva));
        Utils.setSpinnerValues(activity,permanentMandalSpinner,getResources().getStringArray(R.array.array_select_mandal));
        Utils.setSpinnerValues(activity,postalMandalSpinner,getResources().getStringArray(R.array.array_select_mandal));
        Utils.setSpinnerValues(activity,permanentVillageSpinner,getResources().getStringArray(R.array.array_select_village_only));
        Utils.setSpinnerValues(activity,postalVillageSpinner,getResources().getStringArray(R.array.array_select_village_only));
        Utils.setSpinnerValues(activity,postalDeliveryTypeSpinner,getResources().getStringArray(R.array.array_select_delivery_types_meeseva));



        permanentTitleView = permanentAddressView.findViewById(R.id.titleTV);

        // Next on the name field moves to the father's name; Done there closes the keyboard.
        applicantNameEt.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        fatherNameEt.setImeOptions(EditorInfo.IME_ACTION_DONE);


        // Only the two PIN fields get the Done handler.
        setOnEditorActionListner(permanentPinEt);
        setOnEditorActionListner(postalPinEt);

        // A complete six-digit postal PIN is checked for courier availability
        postalPinEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    if (s!=null && !TextUtils.isEmpty(s.toString())){
                        // The lookup fires at exactly six characters, so typing the sixth digit
                        // sends one request. Any other non-empty length clears the icon, and an
                        // empty field is left as it is.
                        if (s.toString().length()==6){
                            validatePincode(s.toString());
                        }else {
                            postalPinEt.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0,
                                    0);
                        }
                    }
                }catch (Exception e){
                    TraceUtils.logException(e);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        // Overlays on each spinner forward taps to onClick to open the search picker.
        // setPostalAddressEnabled later detaches or reattaches the postal ones.
        rootView.findViewById(R.id.districtSpinnerPerminantTras).setOnClickListener(this);
        rootView.findViewById(R.id.mandalSpinnerPerminantTras).setOnClickListener(this);
        rootView.findViewById(R.id.villageSpinnerPerminantTras).setOnClickListener(this);

        rootView.findViewById(R.id.districtSpinnerTrans).setOnClickListener(this);
        rootView.findViewById(R.id.mandalSpinnerTrans).setOnClickListener(this);
        rootView.findViewById(R.id.villageSpinnerTrans).setOnClickListener(this);


        View relationShipSpinTrans = rootView.findViewById(R.id.relationShipWithApplicantSpinnerTrans);
        // The overlay carries its spinner's id as its tag.
        relationShipSpinTrans.setTag(relationSpinner.getId());
        relationShipSpinTrans.setOnClickListener(this);

        View ccTypeTrans = rootView.findViewById(R.id.ccTypeSpinnerTrans);
        ccTypeTrans.setTag(ccTypeSpinner.getId());
        ccTypeTrans.setOnClickListener(this);
        // Taken after prefilling and placeholders, so isDirty compares only the user's own edits.
        initialData = getViewsDataForPrimary();
        TraceUtils.logE("BACK ALERT","BACK ALERT initial data: "+initialData);

        // Read only for logging here.
        ArrayList<Draft> drafts = ServicesDao.getInstance(activity).getDraftByServiceId(16);
        TraceUtils.logE("Drafts","Drafts: onCreateView: "+drafts.size()+" : "+drafts);
        // One draft id per created view. Every saveDraft call for this screen writes under this
        // id until the view is rebuilt.
        draftId = System.currentTimeMillis();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Any failure while unregistering is logged.
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(draftReceiver);
        }catch (Exception e){
            TraceUtils.logException(e);
        }
    }

    @Override
    public void onError(String exception, int requestCode) {
        try {

            // Errors for request 501 show the full message through showResDescMsg; all others show
            // a toast.
            if (requestCode==501){
                activity.showResDescMsg(exception,true);
            }else {
                activity.showToast(activity,exception);
            }
        }catch (Exception e){
            TraceUtils.logException(e);
        }
    }

    /**
     * Routes each response by request code. A response is good only when resCode is 000. Good
     * lookup responses are saved as drafts and loaded into their spinner behind a prompt at
     * position 0; bad ones show resDesc. A null response does nothing, and any parse error is
     * logged.
     */
    @Override
    public void onFinish(Object responseVal, int requestCode)
    {
        JSONObject jsonObject;
        List<String> list;
        try{
            switch (requestCode)
            {
                case 501: // application number
                    if (responseVal!=null) {
                        responseJson = new JSONObject(responseVal.toString());
                        // A failed application-number lookup also logs a service-block event and
                        // shows the description.
                        if ("000".equalsIgnoreCase(responseJson.optString("resCode"))) {
                            setApplicationNumber(Utils.getString(responseJson,"applicationNo"));
                        }else {
                            Utils.logServiceBlockToFirebase(activity,serviceTitle);
                            activity.showResDescMsg(responseJson,"resDesc",true);
                        }
                    }
                    break;
                case 10: // certified copy types
                    if (responseVal!=null) {
                        TraceUtils.logE(logTag,"CC types list: "+responseVal.toString());
                        jsonObject = new JSONObject(responseVal.toString());
                        if ("000".equalsIgnoreCase(jsonObject.optString("resCode"))) {
                            // The raw response text is saved, not the parsed list.
                            saveDraft(responseVal,requestCode);
                            ccTypes= jsonObject.optJSONArray("mandals");
                            list = Utils.getStringListFromJson(ccTypes,"name");
                            list.add(0,activity.getString(R.string.select_types_of_cc));
                            Utils.setSpinnerValues(activity,ccTypeSpinner,list);
                        }else {
                            activity.showResDescMsg(jsonObject,"resDesc");
                        }
                    }
                    break;
                case Constants.PINCODE_VALIDATOR: // pincode validation
                    if (responseVal!=null) {

                        TraceUtils.logE(logTag,"Pincode Response: "+responseVal.toString());
                        jsonObject = new JSONObject(responseVal.toString());
                        if ("000".equalsIgnoreCase(jsonObject.optString("resCode"))) {
                            // A good reply clears any error and shows a tick next to the PIN.
                            pincodeValid = true;
                            postalPinEt.setError(null);
                            postalPinEt.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_matched_tick,
                                    0);
                        }else {
                            // A failed lookup turns off the same-address choice if it was on,
                            // shows a warning icon, opens a message dialog and marks the PIN
                            // invalid.
                            if (addressGroup.getCheckedRadioButtonId()== R.id.sameAsPerminantAddrCheckBox){
                                markAddressDifferent();
                            }
                            postalPinEt.setError(null);
                            postalPinEt.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_warning,
                                    0);
                            // The dialog is built on the first failure and reused afterwards, and
                            // shown again only when it is not already visible.
                            if (messageDialog==null){
                                messageDialog = activity.showResDescMsgs(jsonObject,"resDesc");
                            }
                            if (!messageDialog.isVisible()){
                                messageDialog.show(activity.getSupportFragmentManager(),"msgDetailDialog");
                            }
                            pincodeValid = false;
                        }
                    }
                    break;
                case 7: // service charges
                    if (responseVal!=null){
                        TraceUtils.logE(logTag,"ServiceCharges: "+responseVal.toString());
                        jsonObject = new JSONObject(responseVal.toString());
                        if ("000".equalsIgnoreCase(jsonObject.optString("resCode"))){
                            // Charge responses are saved as drafts before the views are filled.
                            saveDraft(responseVal,requestCode);
                            showCharges(jsonObject);
                        }else {
                            activity.showResDescMsg(jsonObject,"resDesc");
                        }
                    }
                    break;
                case 502: // districts
                    if (responseVal!=null){
                        TraceUtils.logE(logTag,"District list: "+responseVal.toString());
                        jsonObject = new JSONObject(responseVal.toString());
                        if ("000".equalsIgnoreCase(jsonObject.optString("resCode"))){
                            saveDraft(responseVal,requestCode);
                            // The draft list is read only for logging.
                            ArrayList<Draft> drafts= ServicesDao.getInstance(activity).getDraftByServiceId1(16);
                            TraceUtils.logE("Drafts","Drafts: districts: "+drafts.size()+": "+drafts);
                            districts = jsonObject.optJSONArray("districtdetails");
                            list = Utils.getStringListFromJson(districts,"name");
                            list.add(0,activity.getString(R.string.district_star));
                            // One list fills both district spinners, which keeps their positions
                            // interchangeable for copyPermanentAddress.
                            Utils.setSpinnerValues(activity,permanentDistrictSpinner,list);
                            Utils.setSpinnerValues(activity,postalDistrictSpinner,list);
                        }else {
                            activity.showResDescMsg(jsonObject,"resDesc");
                        }
                    }
                    break;
                case 503: // permanent address mandals
                case 504: // postal address mandals
                    if (responseVal!=null){
                        TraceUtils.logE(logTag,"Mandal list: "+responseVal.toString());
                        jsonObject = new JSONObject(responseVal.toString());
                        if ("000".equalsIgnoreCase(jsonObject.optString("resCode"))){
                            saveDraft(responseVal,requestCode);
                            ArrayList<Draft> drafts= ServicesDao.getInstance(activity).getDraftByServiceId1(16);
                            TraceUtils.logE("Drafts","Drafts: mandals: "+drafts.size()+": "+drafts);
                            // 503 answers a permanent-district choice and 504 a postal one, so
                            // each list lands in its own section.
                            if (requestCode==503){
                                permanentMandals= jsonObject.optJSONArray("mandals");
                                list = Utils.getStringListFromJson(permanentMandals,"name");
                                list.add(0,activity.getString(R.string.select_mandal));
                                Utils.setSpinnerValues(activity,permanentMandalSpinner,list);
                            }else {
                                postalMandals= jsonObject.optJSONArray("mandals");
                                list = Utils.getStringListFromJson(postalMandals,"name");
                                list.add(0,activity.getString(R.string.select_mandal));
                                Utils.setSpinnerValues(activity,postalMandalSpinner,list);
                            }
                        }else {
                            activity.showResDescMsg(jsonObject,"resDesc");
                        }
                    }
                    break;
                case 505: // permanent address villages
                case 506: // postal address villages
                    if (responseVal!=null){
                        TraceUtils.logE(logTag,"Village list: "+responseVal.toString());
                        jsonObject = new JSONObject(responseVal.toString());
                        if ("000".equalsIgnoreCase(jsonObject.optString("resCode"))){
                            saveDraft(responseVal,requestCode);
                            ArrayList<Draft> drafts= ServicesDao.getInstance(activity).getDraftByServiceId1(16);
                            TraceUtils.logE("Drafts","Drafts: villages: "+drafts.size()+": "+drafts);
                            // 505 fills the permanent village list and 506 the postal one,
                            // matching the codes sent from onItemSelected.
                            if (requestCode==505){
                                permanentVillages= jsonObject.optJSONArray("villages");
                                list = Utils.getStringListFromJson(permanentVillages,"name");
                                list.add(0,activity.getString(R.string.prompt_village));
                                Utils.setSpinnerValues(activity,permanentVillageSpinner,list);
                            }else {
                                postalVillages= jsonObject.optJSONArray("villages");
                                list = Utils.getStringListFromJson(postalVillages,"name");
                                list.add(0,activity.getString(R.string.prompt_village));
                                Utils.setSpinnerValues(activity,postalVillageSpinner,list);
                            }
                        }else {
                            activity.showResDescMsg(jsonObject,"resDesc");
                        }
                    }
                    break;
                case 55: // relationships
                    if (responseVal!=null){
                        TraceUtils.logE(logTag,"Relations list: "+responseVal.toString());
                        jsonObject = new JSONObject(responseVal.toString());
                        if ("000".equalsIgnoreCase(jsonObject.optString("resCode"))){
                            saveDraft(responseVal,requestCode);
                            // The relation list backs relationSpinner, and getSelectedRelationId
                            // reads ids from it with the usual offset of one.
                            relations= jsonObject.optJSONArray("relations");
                            list = Utils.getStringListFromJson(relations,"name");
                            list.add(0,activity.getString(R.string.select_relationship_with_applicant));
                            Utils.setSpinnerValues(activity,relationSpinner,list);
                        }else {
                            activity.showResDescMsg(jsonObject,"resDesc");
                        }
                    }
                    break;
            }
        }catch (Exception e){
            TraceUtils.logException(e);
        }
    }

    /**
     * A new dialog is made on each call and stored so the submit click can close it.
     */
    public void showConfirmationDialog(){
        confirmDetailsDialog = new ConfirmDetailsDialog();
        confirmDetailsDialog.setParent(this);
        confirmDetailsDialog.show(activity.getSupportFragmentManager(),"confirmDialog");
    }

    /**
     * Restores this screen's titles whenever the fragment is shown again.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden){
            listener.onFragmentInteraction(deptTitle,serviceTitle,false);
        }
    }

    /**
     * Drives the cascading address lists. A district change clears mandals and villages and
     * requests mandals; a mandal change clears villages and requests villages. Position 0 is the
     * prompt, and choosing it stops before the request but after the reset.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
    {
        try {
            // The guard runs before every branch, so while a draft is open even the delivery
            // spinner does not fetch charges.
            if (draftOpened){
                return;
            }
            TraceUtils.logE(logTag,"Spinner position: "+position+", id: "+id+", TAG: "+parent.getTag());

            if (parent.getId()==R.id.deliveryTypeSpinnerPostal){
                deliveryType = getDeliveryType();
                // The code sent comes from courierGroup, so this spinner's own position is not
                // used.
                fetchCharges(deliveryType);
            }else if (parent.getId()==R.id.districtSpinnerPerminant){
                // The child spinners are reset to placeholders and their arrays nulled before the
                // prompt check, so picking the prompt also clears them.
                Utils.setSpinnerValues(activity,permanentMandalSpinner,getResources().getStringArray(R.array.array_select_mandal));
                Utils.setSpinnerValues(activity,permanentVillageSpinner,getResources().getStringArray(R.array.array_select_village_only));
                permanentMandals = null;
                permanentVillages  = null;
                if (position<=0){
                    return;
                }

                String districtId = Utils.getString((JSONObject) districts.get(position-1),"id");
                activity.getMandalDetailsNew(districtId,503,this);
                // Any permanent change after a copy makes the postal copy stale, so the
                // same-address choice is turned off.
                markAddressDifferent();
            }else if (parent.getId()==R.id.districtSpinner){
                // While the same-address choice is on, the copied lists are kept and no request is
                // made, because copyPermanentAddress sets these selections itself.
                if (!isSameAsPostalChecked()) {
                    Utils.setSpinnerValues(activity, postalMandalSpinner, getResources().getStringArray(R.array.array_select_mandal));
                    Utils.setSpinnerValues(activity, postalVillageSpinner, getResources().getStringArray(R.array.array_select_village_only));
                    postalMandals = null;
                    postalVillages  = null;
                }
                if (position<=0){
                    return;
                }

                if (isSameAsPostalChecked()){
                    return;
                }
                if (isSameAsPostalChecked()){
                    return;
                }
                String districtId = Utils.getString((JSONObject) districts.get(position-1),"id");
                activity.getMandalDetailsNew(districtId,504,this);
            }else if (parent.getId()==R.id.mandalSpinnerPerminant){
                Utils.setSpinnerValues(activity,permanentVillageSpinner,getResources().getStringArray(R.array.array_select_village_only));
                permanentVillages  = null;

                // Marking happens before the prompt check, so even choosing the prompt turns off
                // the same-address choice.
                markAddressDifferent();
                if (position<=0){
                    return;
                }

                // The ids come from the current selections of both permanent spinners, each
                // position one past its array index.
                String districtId = Utils.getString((JSONObject) districts.get(permanentDistrictSpinner.getSelectedItemPosition()-1),"id");
                String mandalId = Utils.getString((JSONObject) permanentMandals.get(permanentMandalSpinner.getSelectedItemPosition()-1),"id");
                activity.getVillageDetailsNew(districtId,mandalId,505,this);
            }else if (parent.getId()==R.id.mandalSpinner){
                if (!isSameAsPostalChecked()) {
                    Utils.setSpinnerValues(activity, postalVillageSpinner, getResources().getStringArray(R.array.array_select_village_only));
                    postalVillages  = null;
                }
                if (position<=0){
                    return;
                }
                // The ids are looked up before the same-address check, and with that choice on
                // they go unused.
                String districtId = Utils.getString((JSONObject) districts.get(postalDistrictSpinner.getSelectedItemPosition()-1),"id");
                String mandalId = Utils.getString((JSONObject) postalMandals.get(postalMandalSpinner.getSelectedItemPosition()-1),"id");
                if (isSameAsPostalChecked()){
                    return;
                }
                activity.getVillageDetailsNew(districtId,mandalId,506,this);
            }else if (parent.getId()==R.id.villageSpinnerPerminant){
                markAddressDifferent();
            }
        }catch (Exception e){
            TraceUtils.logException(e);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Adds nothing to the bundle beyond what the superclass saves.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        TraceUtils.logE("Income certificate: ","onSaveInstanceState: ");
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Callback from the search picker. Applying the position fires onItemSelected, which runs the
     * same cascade as a direct spinner choice.
     */
    @Override
    public void selectedPosition(Integer pos,Spinner spinner) {
        TraceUtils.logE("Selected spinner position: ", "Selected spinner position: "+pos);
        spinner.setSelection(pos);
    }

    // Spinner selections are ignored while a draft is open
    private final BroadcastReceiver draftReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The open action sets the flag. Any other action received clears it, and the
            // registered filter admits only the cancel action besides open.
            if ("com.tfolio.telangana.gov.draft.open".equalsIgnoreCase(intent.getAction())){
                draftOpened = true;
                TraceUtils.logE("Draft: ", "Draft: Open: ");
            }else {
                draftOpened = false;
                TraceUtils.logE("Draft: ", "Draft: CANCEL: ");
            }
        }
    };
}

/*
 * Runs a four-step grievance form as a fragment: applicant details, land location, grievance type
 * and description, then document uploads, each step in its own collapsible section. Pressing a
 * step's button validates that step and sends a signed JSON POST through HTTPPostTask. onFinish
 * dispatches on the request id (502 districts, 100 grievance types, 503 mandals, 505 villages, 101
 * submission) and, when resCode is "000", fills the next dropdown or reveals the next section.
 * Dropdown picks arrive in selectedPosition, which chains district to mandal to village lookups,
 * and upload slots live in the shared static GOTServicesApplication.uploadKeyLabels map, which
 * step three resets and submission reads back.
 */
package com.galbevel.gotservices.fragment.dharani;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.google.android.material.textfield.TextInputLayout;
import com.galbevel.gotservices.GOTServicesApplication;
import com.galbevel.gotservices.R;
import com.galbevel.gotservices.TAppFolio;
import com.galbevel.gotservices.callbacks.CustomSpinnerCallback;
import com.galbevel.gotservices.common.AppAnalytic;
import com.galbevel.gotservices.common.Item;
import com.galbevel.gotservices.constants.APIConstants;
import com.galbevel.gotservices.dao.APIDao;
import com.galbevel.gotservices.dto.UploadFile;
import com.galbevel.gotservices.fragment.Parent;
import com.galbevel.gotservices.tasks.HTTPPostTask;
import com.galbevel.gotservices.utils.EmojiExcludeFilter;
import com.galbevel.gotservices.utils.TraceUtils;
import com.galbevel.gotservices.utils.Utils;

import java.util.ArrayList;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//This screen is used for Grievance Submission

public class DharaniGrievanceSubmission extends Parent implements CustomSpinnerCallback {
    /**
     * Section containers; each inner layout is what activity.validateEditText checks for its step
     * and what collapseExpandDetails opens when that step has an error.
     */
    private LinearLayout applicantInnerLayout, landInnerLayout, grievanceInnerLayout, proofsInnerLayout, proofsLayout;
    private RelativeLayout applicantTitleLayout, landTitleLayout, grievanceTitleLayout;
    private TextView addDocTextView, maxOtherCharsTextView;
    private Button applicantContinueButton, landContinueButton, grievanceContinueButton;
    /**
     * The district, mandal, village and grievance type fields hold the text of the chosen dropdown
     * item, written by selectedPosition; the other fields are typed by the user.
     */
    private EditText applicantNameEt, mobileNumberEt, emailEt, districtNameEt, mandalNameEt, villageNameEt, surveyNoEt, pattadarPassbookNoEt,
            grievanceTypeEt, otherGrievanceTypeEt, grievanceDescEt;
    private ImageView applicantArrow, landArrow, grievanceArrow, proofsArrow;
    private Spinner districtSpinner, mandalSpinner, villageSpinner, grievanceTypeSpinner;
    private final String logTag = DharaniGrievanceSubmission.class.getName();
    private TAppFolio activity;
    private ScrollView scrollView;
    /**
     * landDetailsView, grievanceDetailsView and proofsView are switched to VISIBLE only after the
     * step before them succeeds; rootView is kept so onCreateView can hand back the same tree.
     */
    private View rootView, landDetailsView, grievanceDetailsView, proofsView;
    private int serviceId;
    private String serviceTitle, deptTitle;
    private APIDao apiDao;
    private TextInputLayout otherGrievanceLayout;
    /**
     * Told the service and department titles whenever the fragment is created or shown again.
     */
    private OnFragmentInteractionListener listener;
    /**
     * Set to this fragment on every onCreateView and passed to each setSpinnerOnclickListener
     * call, so all dropdown picks come back through selectedPosition.
     */
    private CustomSpinnerCallback spinnerCallback;

    //All dropdown values
    private JSONArray districts, mandals, villages, grievanceTypes;

    /**
     * The host context must be a TAppFolio that also implements OnFragmentInteractionListener; if
     * it is not, either cast throws ClassCastException.
     */
    @Override
    public void onAttach(@NotNull Context context) {
        super.onAttach(context);
        activity = (TAppFolio) context;
        listener = (OnFragmentInteractionListener) context;
    }

    /**
     * Asks for confirmation only when isDirty reports changes, returning what that confirmation
     * call returns; otherwise it returns false.
     */
    @Override
    public boolean back() {
        if (isDirty()) {
            return displayGoBackConfirmation();
        }

        return false;
    }

    /**
     * Only the applicant name, mobile number and email feed the dirtiness check; the other steps'
     * fields are not included here.
     */
    public String getViewsDataForPrimary() {
        ArrayList<View> views = new ArrayList<>();
        views.add(applicantNameEt);
        views.add(mobileNumberEt);
        views.add(emailEt);

        return getCurrentText(views);
    }

    /**
     * An empty combined text falls back to the inherited isDirty flag, and any non-empty text
     * counts as dirty; if building or logging the text throws, the exception is logged and the
     * form is treated as not dirty.
     */
    public boolean isDirty() {
        try {
            String modifiedData = getViewsDataForPrimary();
            TraceUtils.logE("BACK ALERT", "BACK ALERT modifiedData: " + modifiedData);
            boolean flag;
            if ("".equalsIgnoreCase(modifiedData)) {
                if (!isDirty)
                    flag = false;
                else
                    flag = true;
            } else
                flag = true;
            return flag;
        } catch (Exception e) {
            TraceUtils.logException(e);
        }

        return false;
    }

    /**
     * Walks every upload slot and stops at the first one that is required but has no file id,
     * opening the proofs section with a message and returning false.
     */
    @Override
    public boolean isValidUploads() {
        for (String key : GOTServicesApplication.uploadKeyLabels.keySet()) {
            UploadFile uploadFile = GOTServicesApplication.uploadKeyLabels.get(key);
            if (uploadFile != null) {
                if (TextUtils.isEmpty(uploadFile.getFileId()) && !uploadFile.isOptional()) {
                    // Slots without an upload label use their title label with the colon text
                    // removed; labelled slots fill the !DOC_NAME! placeholder of the please_upload
                    // text.
                    if (TextUtils.isEmpty(uploadFile.getFileUploadLabel())) {
                        activity.collapseExpandDetails(scrollView, proofsInnerLayout, proofsArrow, Boolean.TRUE, null,
                                activity.getString(R.string.p_s, uploadFile.getFileUploadTitleLabel()).replaceAll(activity.getString(R.string.colonV), ""), Boolean.TRUE);
                    } else {
                        activity.collapseExpandDetails(scrollView, proofsInnerLayout, proofsArrow, Boolean.TRUE, null,
                                activity.getString(R.string.please_upload).replace("!DOC_NAME!", uploadFile.getFileUploadLabel()), Boolean.TRUE);
                    }
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Each continue button drives one step; the next section appears only later, when onFinish
     * sees a successful response for that step's request.
     */
    @Override
    public void onClick(View view) {
        try {
            activity.hideOnlySoftKeyboard();
            int id = view.getId();
            if (id == R.id.applicantDetailsContinueButton) {
                if (validateApplicantDetails()) {
                    // Applicant inputs are locked before the district request goes out, so the
                    // details sent later match what passed validation.
                    activity.enableDisableViewGroup(applicantInnerLayout, false);
                    getDistrictDetails();
                }
            } else if (id == R.id.landDetailsProceedButton) {
                if (validateLandDetails()) {
                    // This request uses id 100, whose response loads the grievance type list and
                    // opens step three.
                    requestPoliceNoc();
                }
            } else if (id == R.id.grievanceDetailsProceedButton) {
                if (validateGrievanceDetails()) {
                    // The map is static and shared, so it is cleared first to drop slots left by
                    // other screens before the five document slots of this form are added.
                    GOTServicesApplication.uploadKeyLabels.clear();
                    // All five slots are tagged with the STAMPS service; only the first is built
                    // with true as its last constructor argument, the other four with false.
                    UploadFile uploadFile1 = new UploadFile(true, "document1", activity.getString(R.string.document1), false, R.string.document1, true);
                    uploadFile1.setSERVICE("STAMPS");
                    UploadFile uploadFile2 = new UploadFile(true, "document2", activity.getString(R.string.document2), false, R.string.document2, false);
                    uploadFile2.setSERVICE("STAMPS");
                    UploadFile uploadFile3 = new UploadFile(true, "document3", activity.getString(R.string.document3), false, R.string.document3, false);
                    uploadFile3.setSERVICE("STAMPS");
                    UploadFile uploadFile4 = new UploadFile(true, "document4", activity.getString(R.string.document4), false, R.string.document4, false);
                    uploadFile4.setSERVICE("STAMPS");
                    UploadFile uploadFile5 = new UploadFile(true, "document5", activity.getString(R.string.document5), false, R.string.document5, false);
                    uploadFile5.setSERVICE("STAMPS");
                    GOTServicesApplication.uploadKeyLabels.put("document1", uploadFile1);
                    GOTServicesApplication.uploadKeyLabels.put("document2", uploadFile2);
                    GOTServicesApplication.uploadKeyLabels.put("document3", uploadFile3);
                    GOTServicesApplication.uploadKeyLabels.put("document4", uploadFile4);
                    GOTServicesApplication.uploadKeyLabels.put("document5", uploadFile5);
                    grievanceContinueButton.setVisibility(View.GONE);
                    // Calling the title's click handler collapses the grievance section through
                    // the listener attached in onCreateView.
                    grievanceTitleLayout.callOnClick();
                    // The upload rows are built from uploadKeyLabels, so the map must be filled
                    // before this call.
                    populateUploadLayout(proofsLayout);
                    proofsView.setVisibility(View.VISIBLE);
                }
            } else if (id == R.id.uploadDocContinueButton) {
                // Submission checks all three earlier sections again, because they stay editable
                // after their own step, apart from the applicant inputs locked in step one.
                if(!validateApplicantDetails()){
                    return;
                }
                if(!validateLandDetails()){
                    return;
                }
                if(!validateGrievanceDetails()){
                    return;
                }

                submitGrievance();
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * The locale is applied on every call, even when the cached view is returned, so later calls
     * skip the widget setup and keep earlier field state.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        String[] languages = activity.getResources().getStringArray(R.array.lang_locale);
        // The stored locale index picks the entry of the lang_locale array passed to
        // Utils.setLocale.
        Utils.setLocale(activity, languages[APIDao.getInstance(activity).getLocaleIndex()]);
        spinnerCallback = this;
        if (rootView != null) {
            return rootView;
        }
        rootView = inflater.inflate(R.layout.fragment_dharani_grievance_submission, container, false);
        setHasOptionsMenu(true);
        apiDao = APIDao.getInstance(activity);

        // Without arguments serviceId stays 0 and both titles stay null.
        if (getArguments() != null) {
            serviceId = getArguments().getInt("serviceID", 0);
            serviceTitle = getArguments().getString("serviceTitle");
            deptTitle = getArguments().getString("deptTitle");
        }

        activity.createPrequisitesAndDescriptionLayout(rootView, this, serviceId, serviceTitle, true);
        scrollView = rootView.findViewById(R.id.scrollView);

        //Applicant Details view (step 1)
        {
            View applicantDetailsView = rootView.findViewById(R.id.applicantDetailsView);
            applicantInnerLayout = applicantDetailsView.findViewById(R.id.llApplicantInner);
            applicantTitleLayout = applicantDetailsView.findViewById(R.id.applicantTxtRL);
            applicantArrow = applicantDetailsView.findViewById(R.id.applicantViewArrow);
            activity.setOnClickCollapseExpandListener(applicantTitleLayout, scrollView, applicantInnerLayout, applicantArrow);

            applicantNameEt = applicantDetailsView.findViewById(R.id.applicantNameET);
            mobileNumberEt = applicantDetailsView.findViewById(R.id.mobileNumberET);
            emailEt = applicantDetailsView.findViewById(R.id.emailET);
            // Pressing the keyboard's done key on email acts like the applicant continue button,
            // as handled in handleEditorAction.
            setOnEditorActionListner(emailEt);

            applicantContinueButton = applicantDetailsView.findViewById(R.id.applicantDetailsContinueButton);
            applicantContinueButton.setOnClickListener(this);
        }

        //Land View (Step2)
        {
            landDetailsView = rootView.findViewById(R.id.landDetailsView);
            landInnerLayout = landDetailsView.findViewById(R.id.llLandDetailsInner);
            landTitleLayout = landDetailsView.findViewById(R.id.landDetailsTxtRL);
            landArrow = landDetailsView.findViewById(R.id.landDetailsViewArrow);
            activity.setOnClickCollapseExpandListener(landTitleLayout, scrollView, landInnerLayout, landArrow);

            districtSpinner = landDetailsView.findViewById(R.id.districtSpinner);
            mandalSpinner = landDetailsView.findViewById(R.id.mandalSpinner);
            villageSpinner = landDetailsView.findViewById(R.id.villageSpinner);

            districtNameEt = landDetailsView.findViewById(R.id.districtNameET);
            mandalNameEt = landDetailsView.findViewById(R.id.mandalNameET);
            villageNameEt = landDetailsView.findViewById(R.id.villageNameET);
            surveyNoEt = landDetailsView.findViewById(R.id.surveyNoET);
            // The emoji filter blocks emoji as they are typed; the watcher attached next removes
            // other disallowed characters afterwards.
            surveyNoEt.setFilters(new InputFilter[]{
                    new EmojiExcludeFilter()
            });
            attachSurveyNoWatcher(surveyNoEt);
            pattadarPassbookNoEt = landDetailsView.findViewById(R.id.pattadarPassbookNoET);
            setOnEditorActionListner(pattadarPassbookNoEt);
            pattadarPassbookNoEt.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                // An empty passbook field gets a capitalised text keyboard, and once it holds any
                // character it switches to a numeric keyboard.
                @Override
                public void afterTextChanged(Editable s) {
                    if (TextUtils.isEmpty(pattadarPassbookNoEt.getText().toString().trim())) {
                        pattadarPassbookNoEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
                    } else {
                        pattadarPassbookNoEt.setInputType(InputType.TYPE_CLASS_NUMBER);
                    }
                }
            });

            landContinueButton = landDetailsView.findViewById(R.id.landDetailsProceedButton);
            landContinueButton.setOnClickListener(this);
        }

        //Grievance View which is Attached in the Response (Step3)
        {
            grievanceDetailsView = rootView.findViewById(R.id.grievanceDetailsView);
            grievanceInnerLayout = grievanceDetailsView.findViewById(R.id.llGrievanceDetailsInner);
            grievanceTitleLayout = grievanceDetailsView.findViewById(R.id.grievanceDetailsTxtRL);
            grievanceArrow = grievanceDetailsView.findViewById(R.id.grievanceDetailsViewArrow);
            activity.setOnClickCollapseExpandListener(grievanceTitleLayout, scrollView, grievanceInnerLayout, grievanceArrow);

            grievanceTypeSpinner = grievanceDetailsView.findViewById(R.id.grievanceTypeSpinner);
            grievanceTypeEt = grievanceDetailsView.findViewById(R.id.grievanceTypeET);

            TextView maxDescCharsTextView = grievanceDetailsView.findViewById(R.id.maxDescCharsTV);
            // The 1000 and 50 character limits are only shown as hint text here; none of the code
            // in this class enforces them.
            maxDescCharsTextView.setText(activity.getString(R.string.max_chars_allowed, "1000"));
            grievanceDescEt = grievanceDetailsView.findViewById(R.id.grievanceDescET);
            setOnEditorActionListner(grievanceDescEt);
            grievanceDescEt.setFilters(new InputFilter[]{
                    new EmojiExcludeFilter()
            });
            attachDescriptionWatcher(grievanceDescEt);

            maxOtherCharsTextView = grievanceDetailsView.findViewById(R.id.maxOtherTypeCharsTV);
            maxOtherCharsTextView.setText(activity.getString(R.string.max_chars_allowed, "50"));
            // The other-type input starts out controlled by the layout and is shown or hidden by
            // selectedPosition depending on the chosen grievance type.
            otherGrievanceLayout = grievanceDetailsView.findViewById(R.id.otherGrievanceTypeIL);
            otherGrievanceTypeEt = grievanceDetailsView.findViewById(R.id.otherGrievanceTypeET);

            grievanceContinueButton = grievanceDetailsView.findViewById(R.id.grievanceDetailsProceedButton);
            grievanceContinueButton.setOnClickListener(this);
        }

        //Upload document View (Step4)
        {
            proofsView = rootView.findViewById(R.id.uploadProofsView);
            Button submitBtn = proofsView.findViewById(R.id.uploadDocContinueButton);
            // The shared upload view's button is relabelled as submit, and in onClick it triggers
            // the final validation and submission.
            submitBtn.setText(activity.getString(R.string.submit));
            submitBtn.setOnClickListener(this);

            proofsInnerLayout = proofsView.findViewById(R.id.llProofsLayoutInner);
            proofsArrow = proofsView.findViewById(R.id.uploadProofsViewArrow);
            proofsLayout = proofsView.findViewById(R.id.proofsLayout);

            addDocTextView = proofsView.findViewById(R.id.addDocTV);
            // The add-document link reveals one more hidden upload row per tap.
            setupAddDocLink(addDocTextView);

            RelativeLayout uploadProofsTextLayout;
            uploadProofsTextLayout = proofsView.findViewById(R.id.uploadProofsTxtRL);
            activity.setOnClickCollapseExpandListener(uploadProofsTextLayout, scrollView, proofsInnerLayout, proofsArrow);
        }

        //Autofill applicant details
        applicantNameEt.setText(apiDao.getString("firstname", ""));
        mobileNumberEt.setText(apiDao.getString("userMobileNumber", ""));
        emailEt.setText(apiDao.getString("email", ""));

        return rootView;
    }

    @Override
    public void onError(String errorMessage, int Id) {
        activity.showToast(activity, errorMessage);
    }

    @Override
    public void onFinish(Object resultContent, int Id) {
        // A null result is ignored; text that is not a JSON object throws inside the try and is
        // only logged.
        if (resultContent == null) {
            return;
        }
        try {
            JSONObject resItem = new JSONObject(resultContent.toString());
            switch (Id) {
                //Grievance Types
                case 100:
                    TraceUtils.logE(logTag, "Grievance Types: " + resultContent.toString());
                    // resCode "000" marks success; any other code shows the server's resDesc text
                    // through showResDescMsg.
                    if ("000".equalsIgnoreCase(resItem.optString("resCode"))) {
                        grievanceTypes = resItem.optJSONArray("lst");
                        activity.setSpinnerOnclickListener(grievanceTypeEt, grievanceTypeSpinner, grievanceTypes, spinnerCallback, "compDesc");
                        // The land continue button is hidden so step two's request cannot be sent
                        // again, and the land section collapses before step three is shown.
                        landContinueButton.setVisibility(View.GONE);
                        landTitleLayout.callOnClick();
                        grievanceDetailsView.setVisibility(View.VISIBLE);
                    } else {
                        activity.showResDescMsg(resItem, "resDesc");
                    }
                    break;

                //Grievance Submit
                case 101:
                    if ("000".equalsIgnoreCase(resItem.optString("resCode"))) {
                        // The true flag passed to showResDescMsg is used for both the success and
                        // the failure message of the final submission.
                        activity.showResDescMsg(activity.getString(R.string.dharani_grievance_success_response), true);
                    } else {
                        activity.showResDescMsg(resItem, "resDesc", true);
                    }
                    break;

                //District details
                case 502:
                    TraceUtils.logE(logTag, "District list: " + resultContent.toString());
                    if ("000".equalsIgnoreCase(resItem.optString("resCode"))) {
                        districts = resItem.optJSONArray("lst");
                        activity.setSpinnerOnclickListener(districtNameEt, districtSpinner, districts, spinnerCallback, "name");
                        // The applicant button is hidden and its section collapsed only after
                        // districts arrive, so a failed district lookup leaves step one open to
                        // retry.
                        applicantContinueButton.setVisibility(View.GONE);
                        applicantTitleLayout.callOnClick();
                        landDetailsView.setVisibility(View.VISIBLE);
                    } else {
                        activity.showResDescMsg(resItem, "resDesc");
                    }
                    break;

                //Mandal Details
                case 503:
                    TraceUtils.logE(logTag, "Mandal list: " + resultContent.toString());
                    if ("000".equalsIgnoreCase(resItem.optString("resCode"))) {
                        mandals = resItem.optJSONArray("lst");
                        // Mandals and villages only refill their dropdowns and open no new
                        // section.
                        activity.setSpinnerOnclickListener(mandalNameEt, mandalSpinner, mandals, spinnerCallback, "name");
                    } else {
                        activity.showResDescMsg(resItem, "resDesc");
                    }
                    break;

                //Village Details
                case 505:
                    TraceUtils.logE(logTag, "Village list: " + resultContent.toString());
                    if ("000".equalsIgnoreCase(resItem.optString("resCode"))) {
                        villages = resItem.optJSONArray("lst");
                        activity.setSpinnerOnclickListener(villageNameEt, villageSpinner, villages, spinnerCallback, "name");
                    } else {
                        activity.showResDescMsg(resItem, "resDesc");
                    }
                    break;
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * Pressing done on the last field of a section triggers that section's continue button; every
     * action id returns true, so the listener reports all editor actions as handled.
     */
    private boolean handleEditorAction(EditText editText, TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            if (editText.getId() == R.id.emailET) {
                applicantContinueButton.callOnClick();
            } else if (editText.getId() == R.id.pattadarPassbookNoET) {
                landContinueButton.callOnClick();
            } else if (editText.getId() == R.id.grievanceDescET) {
                grievanceContinueButton.callOnClick();
            }

            return true;
        }
        return true;
    }

    /**
     * Email format is checked only after the generic field check passes, and a bad address opens
     * the applicant section with the error set on emailEt.
     */
    private boolean validateApplicantDetails() {
        if (!activity.validateEditText(applicantInnerLayout, scrollView, applicantInnerLayout, applicantArrow))
            return false;
        if (!Utils.isEmailAddressValid(emailEt.getText().toString().trim())) {
            activity.collapseExpandDetails(scrollView, applicantInnerLayout, applicantArrow, Boolean.TRUE, emailEt,
                    activity.getString(R.string.error_invalid_email), false);
            return false;
        }
        return true;
    }

    private boolean validateGrievanceDetails() {
        return activity.validateEditText(grievanceInnerLayout, scrollView, grievanceInnerLayout, grievanceArrow);
    }

    /**
     * After the generic field check, a trimmed passbook length from 2 to 11 is rejected; lengths
     * 0, 1 and 12 or more pass, so "12345" fails while "A" passes.
     */
    private boolean validateLandDetails() {
        if (!activity.validateEditText(landInnerLayout, scrollView, landInnerLayout, landArrow)) {
            return false;
        }

        int len = pattadarPassbookNoEt.getText().toString().trim().length();
        if (len > 1 && len < 12) {
            activity.collapseExpandDetails(scrollView, landInnerLayout, landArrow, Boolean.TRUE, pattadarPassbookNoEt,
                    activity.getString(R.string.p_e_v_ppb_number), false);
            return false;
        }
        return true;
    }

    /**
     * Compiles the pattern on each call; find returns true as soon as any part of the text
     * matches, so one disallowed character is enough.
     */
    private boolean matchesPattern(String text, String patternStr) {
        Pattern pattern = Pattern.compile(patternStr);
        return pattern.matcher(text).find();
    }

    /**
     * Created in onViewCreated and used by both text watchers to run the trim tasks on the main
     * thread.
     */
    private Handler handler;

    private void attachSurveyNoWatcher(EditText surveyNoET) {
        surveyNoET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each new edit cancels a trim still queued from the previous edit, so at most one
                // trim is pending at a time.
                handler.removeCallbacks(trimSurveyNoRunnable);
            }

            @Override
            public void afterTextChanged(Editable s) {
                String d = surveyNoEt.getText().toString();
                // Any space, punctuation or currency sign in the survey number queues a trim that
                // removes every such character from the field.
                String ps = "[ ._!\"`'#%&,:;<>=@{}~$()*+\\\\?\\[\\]^|€¥£¢]";
                if (matchesPattern(d, ps)) {
                    // Posting rather than editing here keeps setText out of the watcher callback;
                    // the trimmed text set by the task fires the watcher again, but no longer
                    // matches, so no further trim is posted.
                    handler.postDelayed(trimSurveyNoRunnable, 0);
                }
            }
        });
    }

    /**
     * Removes every disallowed character from the survey number and puts the cursor at the end.
     * For example, "12/A#" becomes "12/A".
     */
    Runnable trimSurveyNoRunnable = new Runnable() {
        @Override
        public void run() {
            String ps = "[ ._!\"`'#%&,:;<>=@{}~$()*+\\\\?\\[\\]^|€¥£¢]";

            // Gets the string with every disallowed character removed.
            String firstPart = surveyNoEt.getText().toString().replaceAll(ps, "");

            // setText moves the cursor to the start, so the selection is put back at the end.
            surveyNoEt.setText(firstPart);
            surveyNoEt.setSelection(surveyNoEt.getText().length());
        }
    };

    /**
     * The description class leaves out space, period and comma, so those stay, while the survey
     * number class removes them.
     */
    private void attachDescriptionWatcher(EditText grievanceDescEt) {
        grievanceDescEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Cancelling here leaves at most one description trim queued at a time.
                handler.removeCallbacks(trimDescriptionRunnable);
            }

            @Override
            public void afterTextChanged(Editable s) {
                String d = grievanceDescEt.getText().toString();
                String ps = "[_!\"`'#%&:;<>=@{}~$()*+\\\\?\\[\\]^|€¥£¢]";
                if (matchesPattern(d, ps)) {
                    handler.postDelayed(trimDescriptionRunnable, 0);
                }
            }
        });
    }

    /**
     * Removes every disallowed character from the description and moves the cursor to the end.
     */
    Runnable trimDescriptionRunnable = new Runnable() {
        @Override
        public void run() {
            String ps = "[_!\"`'#%&:;<>=@{}~$()*+\\\\?\\[\\]^|€¥£¢]";

            // Gets the trimmed string with every disallowed character removed.
            String firstPart = grievanceDescEt.getText().toString().trim().replaceAll(ps, "");

            grievanceDescEt.setText(firstPart);
            grievanceDescEt.setSelection(grievanceDescEt.getText().length());
        }
    };

    /**
     * Makes only the child whose index equals the given count visible, so passing the number of
     * rows already shown reveals the next row; with 2 visible, child 2 appears.
     */
    private void showProofSection(int visibleNoOfProofs) {
        for (int i = 0; i < 5; i++) {
            View view = proofsLayout.getChildAt(i);
            if (i == visibleNoOfProofs) {
                view.setVisibility(View.VISIBLE);
            }
        }

        // Once five rows are visible the add-document link is hidden, since the loop above never
        // looks past the first five children.
        if (countVisibleProofs() == 5) {
            addDocTextView.setVisibility(View.GONE);
        }
    }

    //Sends the grievance submission details
    private void submitGrievance() {
        // Each request reads the domain property, builds signed headers with Service STAMPS, its
        // own Action value and the device's local IP, and sends a JSON body.
        String domain = Utils.getPropertyValue(activity, "domain");

        HTTPPostTask infoTask = new HTTPPostTask(activity, this);
        infoTask.setSignatureEnable(true);
        Item requestItem = APIConstants.getReqHeaders(activity);
        requestItem.setAttribute("Service", "STAMPS");
        requestItem.setAttribute("Action", "53");
        requestItem.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        infoTask.setHeaders(requestItem);
        infoTask.setContentType("application/json");

        JSONObject jsonObject = new JSONObject();
        try {
            // tid is the current time in milliseconds, written as a string.
            jsonObject.put("tid", System.currentTimeMillis() + "");
            jsonObject.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            jsonObject.put("channel", "ANDROID");
            jsonObject.put("district_id", getSelectedDistrictId());
            jsonObject.put("district_name", districtNameEt.getText().toString().trim());
            jsonObject.put("mandal_id", getSelectedMandalId());
            jsonObject.put("mandal_name", mandalNameEt.getText().toString().trim());
            jsonObject.put("village_id", getSelectedVillageId());
            jsonObject.put("village_name", villageNameEt.getText().toString().trim());
            jsonObject.put("survey_number", surveyNoEt.getText().toString().trim());
            // A one-character passbook number, which passes validateLandDetails, is sent as an
            // empty string.
            jsonObject.put("ppb_number", pattadarPassbookNoEt.getText().toString().trim().length() == 1 ? "" : pattadarPassbookNoEt.getText().toString().trim());
            jsonObject.put("fullname", applicantNameEt.getText().toString().trim());
            jsonObject.put("mobilenumber", mobileNumberEt.getText().toString().trim());
            jsonObject.put("emailid", emailEt.getText().toString().trim());
            // Spinner position minus one indexes the loaded list; at position 0 the index is -1,
            // get throws JSONException, the catch logs it and the request is still sent with the
            // fields put so far.
            jsonObject.put("complaint_cat_id", Utils.getString((JSONObject) grievanceTypes.get(grievanceTypeSpinner.getSelectedItemPosition() - 1), "compCode"));
            jsonObject.put("complaint_cat_name", Utils.getString((JSONObject) grievanceTypes.get(grievanceTypeSpinner.getSelectedItemPosition() - 1), "compDesc"));
            jsonObject.put("complaint_cat_other", otherGrievanceTypeEt.getText().toString().trim());
            jsonObject.put("complaint_desc", grievanceDescEt.getText().toString().trim());

            JSONArray jsonArray = new JSONArray();
            // Only slots that have a file id are listed, each with its map key as the name.
            for (String key : GOTServicesApplication.uploadKeyLabels.keySet()) {
                JSONObject jsonObj = new JSONObject();
                UploadFile uploadFile = GOTServicesApplication.uploadKeyLabels.get(key);
                if (uploadFile != null && uploadFile.getFileId() != null) {
                    jsonObj.put("name", key);
                    jsonObj.put("fileid", uploadFile.getFileId());
                    jsonArray.put(jsonObj);
                }
            }

            // With no uploaded files the attachments field is an empty string instead of an empty
            // array.
            jsonObject.put("complaint_attachments", jsonArray.length() == 0 ? "" : jsonArray);
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
        infoTask.userRequest(activity.getString(R.string.please_wait), 101, domain, jsonObject.toString());
    }

    private void getDistrictDetails() {
        String domain = Utils.getPropertyValue(activity, "domain");

        HTTPPostTask infoTask = new HTTPPostTask(activity, this);
        infoTask.setSignatureEnable(true);
        Item requestItem = APIConstants.getReqHeaders(activity);
        requestItem.setAttribute("Service", "STAMPS");
        requestItem.setAttribute("Action", "49");
        requestItem.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        infoTask.setHeaders(requestItem);
        TraceUtils.logE("Police NOC", "Request Headers: " + requestItem);
        infoTask.setContentType("application/json");

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("tid", System.currentTimeMillis() + "");
            jsonObject.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            jsonObject.put("channel", "ANDROID");
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
        // Id 502 routes the district list response to onFinish.
        infoTask.userRequest(activity.getString(R.string.please_wait), 502, domain, jsonObject.toString());
    }

    /**
     * The district id is read from the spinner's current position, so the district selection must
     * already be set when this runs.
     */
    private void fetchMandalList() {
        String domain = Utils.getPropertyValue(activity, "domain");

        HTTPPostTask infoTask = new HTTPPostTask(activity, this);
        infoTask.setSignatureEnable(true);
        Item requestItem = APIConstants.getReqHeaders(activity);
        requestItem.setAttribute("Service", "STAMPS");
        requestItem.setAttribute("Action", "50");
        requestItem.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        infoTask.setHeaders(requestItem);
        TraceUtils.logE("EC", "Request Headers: " + requestItem);
        infoTask.setContentType("application/json");

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("tid", System.currentTimeMillis() + "");
            jsonObject.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            jsonObject.put("channel", "ANDROID");
            jsonObject.put("districtid", getSelectedDistrictId());
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
        // Id 503 routes the mandal list response to onFinish.
        infoTask.userRequest(activity.getString(R.string.please_wait), 503, domain, jsonObject.toString());
    }

    /**
     * Sends both the selected district and mandal ids; id 505 routes the village list response to
     * onFinish.
     */
    private void fetchVillageList() {
        String domain = Utils.getPropertyValue(activity, "domain");

        HTTPPostTask infoTask = new HTTPPostTask(activity, this);
        infoTask.setSignatureEnable(true);
        Item requestItem = APIConstants.getReqHeaders(activity);
        requestItem.setAttribute("Service", "STAMPS");
        requestItem.setAttribute("Action", "51");
        requestItem.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        infoTask.setHeaders(requestItem);
        TraceUtils.logE("EC", "Request Headers: " + requestItem);
        infoTask.setContentType("application/json");

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("tid", System.currentTimeMillis() + "");
            jsonObject.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            jsonObject.put("channel", "ANDROID");
            jsonObject.put("districtid", getSelectedDistrictId());
            jsonObject.put("mandalid", getSelectedMandalId());
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
        infoTask.userRequest(activity.getString(R.string.please_wait), 505, domain, jsonObject.toString());
    }

    /**
     * Despite its name, this request's response, id 100, is handled in onFinish as the grievance
     * type list.
     */
    private void requestPoliceNoc() {
        String domain = Utils.getPropertyValue(activity, "domain");

        HTTPPostTask infoTask = new HTTPPostTask(activity, this);
        infoTask.setSignatureEnable(true);
        Item requestItem = APIConstants.getReqHeaders(activity);
        requestItem.setAttribute("Service", "STAMPS");
        requestItem.setAttribute("Action", "52");
        requestItem.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        infoTask.setHeaders(requestItem);
        TraceUtils.logE("Police NOC", "Request Headers: " + requestItem);
        infoTask.setContentType("application/json");

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("tid", System.currentTimeMillis() + "");
            jsonObject.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            jsonObject.put("channel", "ANDROID");
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
        infoTask.userRequest(activity.getString(R.string.please_wait), 100, domain, jsonObject.toString());
    }

    /**
     * Counts every visible child of proofsLayout, not only the first five that showProofSection
     * can reveal.
     */
    private int countVisibleProofs() {
        int proofsCount = 0;
        View view;
        for (int count = 0; count < proofsLayout.getChildCount(); count++) {
            view = proofsLayout.getChildAt(count);
            if (view.getVisibility() == View.VISIBLE)
                proofsCount++;
        }
        return proofsCount;
    }

    private void setupAddDocLink(TextView addDocTextView) {
        String text = activity.getString(R.string.click_here_add_doc);
        // The click_here text must appear inside click_here_add_doc; the span indexes below come
        // from where it is found.
        int start = text.indexOf(activity.getString(R.string.click_here));
        int end = start + (activity.getString(R.string.click_here)).length();

        SpannableString spannableString = new SpannableString(text);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(@NotNull View widget) {
                showProofSection(countVisibleProofs());
            }
        };
        // Bold runs from the start of the text through the link, while the click handler and
        // primary colour cover only the click_here part.
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(clickableSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.colorPrimary)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        addDocTextView.setText(spannableString);
        // LinkMovementMethod is needed for the ClickableSpan to receive taps.
        addDocTextView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Spinner position p maps to districts[p - 1]; when nothing is chosen or the list is null, the
     * exception is logged and an empty id is returned.
     */
    private String getSelectedDistrictId() {
        String data = "";
        try {
            data = Utils.getString((JSONObject) districts.get(districtSpinner.getSelectedItemPosition() - 1), "id");
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
        return data;
    }

    /**
     * Same mapping for mandals; after a district change mandals is null until its list arrives, so
     * this returns an empty id meanwhile.
     */
    private String getSelectedMandalId() {
        String data = "";
        try {
            data = Utils.getString((JSONObject) mandals.get(mandalSpinner.getSelectedItemPosition() - 1), "id");
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
        return data;
    }

    /**
     * Same mapping for villages; it returns an empty id while villages is null after a district or
     * mandal change.
     */
    private String getSelectedVillageId() {
        String data = "";
        try {
            data = Utils.getString((JSONObject) villages.get(villageSpinner.getSelectedItemPosition() - 1), "id");
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
        return data;
    }

    private void setOnEditorActionListner(EditText editText) {
        editText.setOnEditorActionListener((v, actionId, event) -> handleEditorAction(editText, v, actionId, event));
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When the fragment is shown again, the host is told the titles once more.
        if (hidden != true) {
            listener.onFragmentInteraction(serviceTitle, deptTitle, false);
        }
    }

    @Override
    public void onViewCreated(@NonNull @NotNull View view, @Nullable @org.jetbrains.annotations.Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listener.onFragmentInteraction(serviceTitle, deptTitle, false);
        AppAnalytic.getInstance(activity).analyticScreen(activity, serviceTitle);
        // The handler is created here, after onCreateView has attached the watchers that use it,
        // so it exists before the fragment's view reaches the user.
        handler = new Handler();
    }

    /**
     * Dropdown lists are offset by one from spinner positions, so position 3 reads item 2 of the
     * matching JSON array.
     */
    @Override
    public void selectedPosition(Integer position, Spinner spinner, EditText editText, String itemValue) {
        TraceUtils.logE("Selected spinner position: ", "Selected spinner position: " + position);
        // The spinner is set first because fetchMandalList and fetchVillageList read the chosen
        // ids from the spinners' positions.
        spinner.setSelection(position);
        try {
            int spinnerId = spinner.getId();
            editText.setText(itemValue);

            if (spinnerId == R.id.districtSpinner) {
                // A new district starts the mandal request, then empties the mandal and village
                // fields, lists and spinners so older choices cannot be submitted with it.
                districtNameEt.setText(Utils.getString((JSONObject) districts.get(position - 1), "name"));
                fetchMandalList();
                mandalNameEt.setText("");
                villageNameEt.setText("");
                mandals = null;
                villages = null;
                Utils.setSpinnerValues(activity, mandalSpinner, getResources().getStringArray(R.array.array_select_mandal));
                Utils.setSpinnerValues(activity, villageSpinner, getResources().getStringArray(R.array.array_select_village));
            } else if (spinnerId == R.id.mandalSpinner) {
                // A new mandal starts the village request and resets only the village choice.
                mandalNameEt.setText(Utils.getString((JSONObject) mandals.get(position - 1), "name"));
                fetchVillageList();
                villageNameEt.setText("");
                villages = null;
                Utils.setSpinnerValues(activity, villageSpinner, getResources().getStringArray(R.array.array_select_village));
            } else if (spinnerId == R.id.villageSpinner) {
                villageNameEt.setText(Utils.getString((JSONObject) villages.get(position - 1), "name"));
            } else if (spinnerId == R.id.grievanceTypeSpinner) {
                // Only grievance type code "WXA" shows the other-type input; any other type hides
                // it and empties it, so complaint_cat_other is sent empty.
                if (Utils.getString((JSONObject) grievanceTypes.get(position - 1), "compCode").equalsIgnoreCase("WXA")) {
                    otherGrievanceLayout.setVisibility(View.VISIBLE);
                    maxOtherCharsTextView.setVisibility(View.VISIBLE);
                } else {
                    otherGrievanceLayout.setVisibility(View.GONE);
                    otherGrievanceTypeEt.setText("");
                    maxOtherCharsTextView.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }
}

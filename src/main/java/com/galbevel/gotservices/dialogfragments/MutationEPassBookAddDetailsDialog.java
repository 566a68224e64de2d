/*
 * Collects the land-document details for one mutation of the chosen type (Succession, Purchase,
 * Will or Gift) and hands them back to the screen that opened it. The caller must use the setters
 * for mutation type, village, survey numbers, sub-registrars and parent before the view is
 * created, because onCreateView reads them to label fields, show or hide inputs and fill the
 * spinners. Picking a survey number posts a request, and its reply (request code 20) fills the
 * khata fields. The date picker feeds onDateSet and printDifference, which accept a date only if
 * it is not in the future and not before a fixed earliest date. The add button runs validateForm,
 * then onClick builds a SectionViewMutationEPattadarField, passes it to the parent and pops this
 * fragment off the back stack.
 */
package com.galbevel.gotservices.dialogfragments;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.textfield.TextInputLayout;
import com.galbevel.gotservices.R;
import com.galbevel.gotservices.TAppFolio;
import com.galbevel.gotservices.adapter.CustomSpinnerAdapter;
import com.galbevel.gotservices.callbacks.SpinnerCallback;
import com.galbevel.gotservices.common.Item;
import com.galbevel.gotservices.constants.APIConstants;
import com.galbevel.gotservices.dao.APIDao;
import com.galbevel.gotservices.dto.SectionViewMutationEPattadarField;
import com.galbevel.gotservices.fragment.Parent;
import com.galbevel.gotservices.fragment.meeseva.MeeSevaMutationAndEPattadarPassbook;
import com.galbevel.gotservices.tasks.HTTPPostTask;
import com.galbevel.gotservices.utils.TraceUtils;
import com.galbevel.gotservices.utils.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MutationEPassBookAddDetailsDialog extends Parent implements DatePickerDialog.OnDateSetListener, AdapterView.OnItemSelectedListener, SpinnerCallback {
    private static final String TAG = MutationEPassBookAddDetailsDialog.class.getName();
    /**
     * Set in onAttach from the hosting context, so every method that uses it assumes the fragment
     * is attached.
     */
    private TAppFolio appFolio = null;
    private APIDao apiDao;
    private OnFragmentInteractionListener fragmentListener;

    private String title;
    private String subtitle;
    private String districtId;
    private String mandalId;

    /**
     * Compared case-insensitively against the four type names in onCreateView, validateForm and
     * onClick; any other value gets no type-specific labels and no validation.
     */
    private String mutationType;

    private EditText sellerName;
    private EditText sellerAddress;
    private EditText documentNumber;
    private EditText docDate;
    private Spinner surveyNumberSpinner;

    /**
     * Must be a MeeSevaMutationAndEPattadarPassbook, because onClick casts it to that type to
     * return the finished item.
     */
    private Parent parent;
    /**
     * Kept after the first inflation so a later onCreateView returns the same view, together with
     * anything already typed into it.
     */
    private View rootView;
    private EditText khataName;
    private EditText khataFatherName;
    private Spinner subRegistarSpinner;
    private EditText khataNumber;

    private EditText nameOfDeceased;
    private EditText relationshipWithDeceased;
    private EditText totalExtentOfArea;
    private EditText extentOfArea;
    private String docYear;
    private String villageId;
    private String villageName;
    /**
     * Refers to this fragment and is passed to the search screen, which reports the chosen row
     * back through selectedPosition.
     */
    private SpinnerCallback spinnerCallback;
    /**
     * Objects with "id" and "name" keys; the names fill the sub-registrar spinner after a prompt
     * row, so spinner position p maps to element p - 1.
     */
    private JSONArray subRegistars;
    /**
     * Plain strings shown after a prompt row in the survey spinner, so spinner position p maps to
     * element p - 1.
     */
    private JSONArray surveyNumbers;

    public static MutationEPassBookAddDetailsDialog newInstance() {
        return new MutationEPassBookAddDetailsDialog();
    }

    // Keeps at most 10 characters after the decimal point.
    private void addDecimalLimitWatcher(final EditText editText) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    if (!TextUtils.isEmpty(s)) {
                        int indexOfDot = s.toString().indexOf(".");
                        if (indexOfDot != -1) {
                            // Content longer than the dot position plus 11 is cut back to that
                            // length. For example, "1.12345678901" has its dot at 1, so it is cut
                            // to 12 characters, giving "1.1234567890".
                            if (s.length() > indexOfDot + 11) {
                                CharSequence subSequence = s.subSequence(0, indexOfDot + 11);
                                // setText calls this watcher again, but the new text is exactly at
                                // the limit, so the second pass changes nothing and cannot loop.
                                editText.setText(subSequence);
                                // Moves the cursor to the end, because replacing the text would
                                // otherwise leave it at the start.
                                editText.setSelection(editText.getText().length());
                            }
                        }
                    }
                } catch (Exception e) {
                    TraceUtils.logException(e);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    public String getDistrictId() {
        return districtId;
    }

    public String getDocYear() {
        return docYear;
    }

    public String getMandalId() {
        return mandalId;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Sends the title given through setTitle and the subtitle built in onCreateView to the
        // host, which runs after the view exists and so sees the filled-in subtitle.
        fragmentListener.onFragmentInteraction(title, subtitle, false);
    }

    @Override
    public void onAttach(@NotNull Context context) {
        super.onAttach(context);
        // The host activity must be both a TAppFolio and an OnFragmentInteractionListener; any
        // other host makes these casts throw.
        appFolio = (TAppFolio) context;
        fragmentListener = (OnFragmentInteractionListener) context;
    }

    @Override
    public void onClick(View view) {
        try {
            switch (view.getId()) {
                case R.id.docDateET:
                    Calendar calendar = Calendar.getInstance();
                    int year = calendar.get(Calendar.YEAR);
                    int month = calendar.get(Calendar.MONTH);
                    int day = calendar.get(Calendar.DAY_OF_MONTH);
                    // The picker opens on today's date and reports the user's choice to onDateSet.
                    DatePickerDialog datePickerDialog = new DatePickerDialog(this.appFolio, this, year, month, day);
                    datePickerDialog.show();
                    break;
                case R.id.addDetailsButton:
                    if (validateForm()) {
                        SectionViewMutationEPattadarField item = new SectionViewMutationEPattadarField();
                        // The survey spinner's position 0 is the prompt row, so 1 is subtracted;
                        // validateForm has already rejected position 0.
                        String surveyNumber = surveyNumbers.getString(surveyNumberSpinner.getSelectedItemPosition() - 1).trim();
                        if ("Succession".equalsIgnoreCase(mutationType)) {
                            // Same one-row shift for the sub-registrar spinner. If no
                            // sub-registrar array was set, subRegistars is null, and the exception
                            // this throws is caught below, so nothing is added.
                            JSONObject jsonObject = (JSONObject) subRegistars.get(subRegistarSpinner.getSelectedItemPosition() - 1);
                            String subRegId = Utils.getString(jsonObject, "id");
                            String subRegName = Utils.getString(jsonObject, "name");

                            item.setName(sellerName.getText().toString());
                            item.setNameOfDeceased(nameOfDeceased.getText().toString());
                            item.setRelationshipWithDeceased(relationshipWithDeceased.getText().toString());
                            item.setSurveyNumber(surveyNumber);
                            item.setKhataNumber(khataNumber.getText().toString().trim());
                            item.setDocumentNumber(documentNumber.getText().toString().trim());
                            item.setTotalExtentOfLand(totalExtentOfArea.getText().toString().trim());
                            item.setExtentOfLand(extentOfArea.getText().toString().trim());
                            item.setSubRegistrarId(subRegId);
                            item.setSubRegistrarName(subRegName);

                            item.setKhataName(khataName.getText().toString().trim());
                            item.setKhataFatherName(khataFatherName.getText().toString().trim());

                            item.setVillageId(villageId);
                            item.setVillageName(villageName);
                            item.setMutationType(mutationType);
                        } else {
                            item.setName(sellerName.getText().toString());
                            item.setAddress(sellerAddress.getText().toString());
                            item.setSurveyNumber(surveyNumber);
                            item.setKhataNumber(khataNumber.getText().toString().trim());
                            item.setDocumentNumber(documentNumber.getText().toString().trim());
                            item.setKhataName(khataName.getText().toString().trim());
                            item.setKhataFatherName(khataFatherName.getText().toString().trim());
                            item.setExtentOfLand(extentOfArea.getText().toString().trim());
                            item.setVillageId(villageId);
                            item.setVillageName(villageName);
                            item.setMutationType(mutationType);
                            item.setDocumentDate(docDate.getText().toString());

                        }
                        String extentOfLand = item.getExtentOfLand();
                        // A value ending in a dot gets a trailing zero, so "2." is stored as
                        // "2.0". The isEmpty check also covers a total extent that the
                        // non-Succession branch never set.
                        if (!TextUtils.isEmpty(extentOfLand) && extentOfLand.endsWith(".")) {
                            item.setExtentOfLand(extentOfLand + "0");
                        }

                        String totalExtentOfLand = item.getTotalExtentOfLand();
                        if (!TextUtils.isEmpty(totalExtentOfLand) && totalExtentOfLand.endsWith(".")) {
                            item.setTotalExtentOfLand(totalExtentOfLand + "0");
                        }

                        ((MeeSevaMutationAndEPattadarPassbook) parent).addedMutationEPassBookLandDetail(item);
                        // Called only after the parent has the item, which closes this form and
                        // returns to the parent screen.
                        appFolio.clearOneFragmentBackStack();
                    }
                    break;
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        String[] localeLanguageDB = appFolio.getResources().getStringArray(R.array.lang_locale);
        // The locale is set on every call, even when the cached view is returned below.
        Utils.setLocale(appFolio, localeLanguageDB[APIDao.getInstance(appFolio).getLocaleIndex()]);
        // Assigned before the early return so the search overlays still have a callback when a
        // cached view is reused.
        spinnerCallback = this;

        // A cached view is returned as is; labels, visibility and spinner contents are then not
        // rebuilt from any values set since the first inflation.
        if (rootView != null) return rootView;


        rootView = inflater.inflate(R.layout.item_purchase_form_meeseva_mutation_e_pattadar_detail, container, false);
        apiDao=APIDao.getInstance(appFolio);
        setHasOptionsMenu(true);

        TextView titleTV = (TextView) rootView.findViewById(R.id.titleTV);
        sellerName = (EditText) rootView.findViewById(R.id.sellerNameET);
        nameOfDeceased = (EditText) rootView.findViewById(R.id.nameOfDeceasedET);
        relationshipWithDeceased = (EditText) rootView.findViewById(R.id.relationshipWithDeceasedET);
        sellerAddress = (EditText) rootView.findViewById(R.id.sellerAddressET);
        EditText village = (EditText) rootView.findViewById(R.id.villageET);

        TextInputLayout nameOfDeceasedIL = (TextInputLayout) rootView.findViewById(R.id.nameOfDeceasedIL);
        TextInputLayout relWithDeceasedIL = (TextInputLayout) rootView.findViewById(R.id.relationshipWithDeceasedIL);
        TextInputLayout sellerAddressIL = (TextInputLayout) rootView.findViewById(R.id.sellerAddressIL);
        TextInputLayout totalExtentOfAreaIL = (TextInputLayout) rootView.findViewById(R.id.totalExtentOfAreaIL);

        totalExtentOfArea = (EditText) rootView.findViewById(R.id.totalExtentOfAreaET);
        extentOfArea = (EditText) rootView.findViewById(R.id.extentOfAreaET);

        documentNumber = (EditText) rootView.findViewById(R.id.documentNumberET);
        khataNumber = (EditText) rootView.findViewById(R.id.khataNumberET);

        khataName = (EditText) rootView.findViewById(R.id.khataNameET);
        khataFatherName = (EditText) rootView.findViewById(R.id.khataFatherNameET);
        TextInputLayout sellerNameIL = (TextInputLayout) rootView.findViewById(R.id.sellerNameIL);

        Button button = (Button) rootView.findViewById(R.id.addDetailsButton);
        button.setOnClickListener(this);

        surveyNumberSpinner = (Spinner) rootView.findViewById(R.id.surveyNumberSpinner);
        subRegistarSpinner = (Spinner) rootView.findViewById(R.id.subRegistarSpinner);
        surveyNumberSpinner.setOnItemSelectedListener(this);

        LinearLayout docDateLayout = (LinearLayout) rootView.findViewById(R.id.docDateLayout);
        docDate = (EditText) rootView.findViewById(R.id.docDateET);
        docDate.setOnClickListener(this);

        // Succession shows the sub-registrar spinner and total extent and hides the document date
        // and address; the other three types hide the deceased-name and relationship inputs. If
        // the type matches none of the branches, subtitle stays null.
        if ("Succession".equalsIgnoreCase(mutationType)) {
            sellerNameIL.setHint(appFolio.getString(R.string.successor_name));
            subRegistarSpinner.setVisibility(View.VISIBLE);
            nameOfDeceased.setVisibility(View.VISIBLE);
            relationshipWithDeceased.setVisibility(View.VISIBLE);
            docDateLayout.setVisibility(View.GONE);
            sellerAddressIL.setVisibility(View.GONE);
            totalExtentOfAreaIL.setVisibility(View.VISIBLE);

            String localiStr = appFolio.getString(R.string.mee_seva_document_details);
            String title = localiStr + ": " + "Succession";
            titleTV.setText(title);
            title = localiStr+": "+"Succession";
            subtitle = title;
        } else if ("Purchase".equalsIgnoreCase(mutationType)) {
            String localiStr = appFolio.getString(R.string.mee_seva_document_details);
            String title = localiStr + ": " + "Purchase";
            titleTV.setText(title);
            nameOfDeceasedIL.setVisibility(View.GONE);
            relWithDeceasedIL.setVisibility(View.GONE);
            title = localiStr+": "+"Purchase";
            subtitle = title;
        } else if ("Will".equalsIgnoreCase(mutationType)) {
            String localiStr = appFolio.getString(R.string.mee_seva_document_details);
            String title = localiStr + ": " + "Will";
            titleTV.setText(title);
            nameOfDeceasedIL.setVisibility(View.GONE);
            relWithDeceasedIL.setVisibility(View.GONE);
            sellerNameIL.setHint(appFolio.getString(R.string.testator_name));
            sellerAddressIL.setHint(appFolio.getString(R.string.testator_address));
            title = localiStr+": "+"Will";
            subtitle = title;
        } else if ("Gift".equalsIgnoreCase(mutationType)) {
            String localiStr = appFolio.getString(R.string.mee_seva_document_details);
            String title = localiStr + ": " + "Gift";
            titleTV.setText(title);
            sellerNameIL.setHint(appFolio.getString(R.string.donor_name));
            nameOfDeceasedIL.setVisibility(View.GONE);
            relWithDeceasedIL.setVisibility(View.GONE);
            sellerAddressIL.setHint(appFolio.getString(R.string.donor_address));
            title = localiStr+": "+"Gift";
            subtitle = title;
        }

        village.setText(villageName);

        List<String> surveyNumberList = Utils.getStringListFromJson(surveyNumbers);

        String selectStr = appFolio.getString(R.string.select_survey_no_adangal);

        // The prompt is inserted at position 0, which is the source of every "position - 1" lookup
        // and every "position <= 0" check in this class.
        surveyNumberList.add(0, selectStr);

        Utils.setSpinnerValues(appFolio, surveyNumberSpinner, surveyNumberList);

        if (subRegistars != null) {
            List<String> subRegistrarList = Utils.getStringListFromJson(subRegistars, "name");
            selectStr = appFolio.getString(R.string.select_sub_registar);
            subRegistrarList.add(0, selectStr);
            Utils.setSpinnerValues(appFolio, subRegistarSpinner, subRegistrarList);
        } else {
            // If no sub-registrar array was given, the spinner shows only a fixed resource array.
            Utils.setSpinnerValues(appFolio, subRegistarSpinner, getResources().getStringArray(R.array.array_select_sub_registar));
        }

        addDecimalLimitWatcher(totalExtentOfArea);
        addDecimalLimitWatcher(extentOfArea);


        View searchTrans = rootView.findViewById(R.id.surveyNumberSpinnerTrans);
        // The overlay view stores the id of its spinner as its tag, so openSurveySearch can find
        // which spinner to search.
        searchTrans.setTag(surveyNumberSpinner.getId());
        searchTrans.setOnClickListener(onClickListener);

        searchTrans = rootView.findViewById(R.id.subRegistarSpinnerTrans);
        searchTrans.setTag(subRegistarSpinner.getId());
        searchTrans.setOnClickListener(onClickListener);


        return rootView;
    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
        // Month is 0-based, so 1 is added. Day and month are not zero-padded, which the
        // "dd/MM/yyyy" parser still accepts.
        final String selectedDate = day + "/" + (month + 1) + "/" + year;
        // Formatting today and parsing it back drops the time of day, so both dates are at
        // midnight and differ by whole days.
        final String currentDateString = new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(new Date());
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        try {
            Date currDate = sdf.parse(currentDateString);
            Date selDate = sdf.parse(selectedDate);
            printDifference(selDate, currDate, selectedDate);
        } catch (ParseException e) {
            TraceUtils.logException(e);
        }
    }

    @Override
    public void onError(String message, int reqAction) {

    }

    @Override
    public void onFinish(Object result, int reqAction) {
        // 20 is the request code passed to userRequest in fetchKhataDetails, so only khata lookups
        // are handled here.
        if (reqAction == 20) {
            if (result != null) {
                try {
                    JSONObject jsonResult = new JSONObject(result.toString());
                    // The khata fields are filled only when resCode is "000"; any other code
                    // leaves them as they were.
                    if ("000".equalsIgnoreCase(jsonResult.optString("resCode"))) {
                        khataNumber.setText(Utils.getString(jsonResult, "khataNo"));
                        khataName.setText(Utils.getString(jsonResult, "name"));
                        khataFatherName.setText(Utils.getString(jsonResult, "fatherName"));
                    }
                } catch (Exception e) {
                    TraceUtils.logException(e);
                }
            }
        }

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // Re-announces the title and subtitle each time the fragment is shown again after
            // being hidden.
            fragmentListener.onFragmentInteraction(title, subtitle, false);
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long id) {
        try {
            if (adapterView.getId() == R.id.surveyNumberSpinner) {
                TraceUtils.logE(TAG, "Survey number selected");
                // Selecting the prompt row gives index -1; the exception it throws is caught and
                // logged, so no lookup is made.
                String surveyNumber = surveyNumbers.getString(surveyNumberSpinner.getSelectedItemPosition() - 1).trim();
                // villageId is passed in the mandalId position of fetchKhataDetails, so it becomes
                // the request's "villageid" and part of the cache key.
                fetchKhataDetails(districtId, villageId, surveyNumber);
            } else if (adapterView.getId() == R.id.khataNumberSpinner){
                TraceUtils.logE(TAG, "Khata number selected");
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    public void printDifference(Date startDate, Date endDate, String selectedDate) {
        //milliseconds
        long different = endDate.getTime() - startDate.getTime();

        long secondsInMilli = 1000;
        long minutesInMilli = secondsInMilli * 60;
        long hoursInMilli = minutesInMilli * 60;
        long daysInMilli = hoursInMilli * 24;

        // Milliseconds are divided by 86,400,000 and the result is rounded toward zero. A date
        // three days back gives 3, today gives 0, and tomorrow gives -1, which is rejected as a
        // future date.
        long elapsedDays = different / daysInMilli;

        TraceUtils.logE(TAG, "Elapsed days: " + elapsedDays + ", Start: " + startDate + ", End: " + endDate);


        if (elapsedDays >= 0) {
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
            try {
                Date docEndDate = sdf.parse("01/01/1901");
                Date docStartDate = sdf.parse(selectedDate);

                Calendar docEndCal = Calendar.getInstance();
                docEndCal.setTime(docEndDate);

                Calendar docStartCal = Calendar.getInstance();
                docStartCal.setTime(docStartDate);

                // Dates on or after the fixed earliest date are written into the field; earlier
                // ones only show a toast, so the field keeps its old value.
                if (docStartCal.getTimeInMillis() >= docEndCal.getTimeInMillis()) {
                    docDate.setText(selectedDate);
                } else {
                    appFolio.showToast(appFolio, appFolio.getString(R.string.doc_date_more_than_01_01_1901));
                }
            } catch (Exception e) {
                TraceUtils.logException(e);
            }
        } else {
            appFolio.showToast(appFolio, appFolio.getString(R.string.doc_date_should_not_be_in_future));
        }

    }

    @Override
    public void selectedPosition(Integer selectedPosition, Spinner spinner) {
        TraceUtils.logE("Selected spinner position: ", "Selected spinner position: " + selectedPosition);
        if (spinner != null) {
            // For the survey spinner, a change of position also fires onItemSelected and so starts
            // a khata lookup.
            spinner.setSelection(selectedPosition.intValue());
        }
    }

    public void setDistrictId(String districtId) {
        this.districtId = districtId;
    }

    public void setDocYear(String docYear) {
        this.docYear = docYear;
    }

    public void setMandalId(String mandalId) {
        this.mandalId = mandalId;
    }

    public void setMutationType(String mutationType) {
        this.mutationType = mutationType;
    }

    public void setParent(Parent parent) {
        this.parent = parent;
    }

    public void setSubRegistars(JSONArray subRegistars) {
        this.subRegistars = subRegistars;
    }

    public void setSurveyNumbers(JSONArray surveyNumbers) {
        this.surveyNumbers = surveyNumbers;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setVillageId(String villageId) {
        this.villageId = villageId;
    }

    public void setVillageName(String villageName) {
        this.villageName = villageName;
    }


    /**
     * Checks the required fields for the current mutation type and marks the first missing one.
     *
     * @return true when all required fields are filled in
     */
    private boolean validateForm() {
        // Each chain stops at the first failed check, so at most one error is shown per press of
        // the add button.
        if ("Succession".equalsIgnoreCase(mutationType)) {
            if (TextUtils.isEmpty(sellerName.getText().toString().trim())) {
                sellerName.setError(appFolio.getString(R.string.p_e_successer_name));
                return false;
            } else if (TextUtils.isEmpty(nameOfDeceased.getText().toString())) {
                nameOfDeceased.setError(appFolio.getString(R.string.p_e_name_of_deceased));
                return false;
            }  else if (TextUtils.isEmpty(relationshipWithDeceased.getText().toString())) {
                relationshipWithDeceased.setError(appFolio.getString(R.string.p_e_relation_with_deceased));
                return false;

            } else if (surveyNumberSpinner.getSelectedItemPosition() <= 0) {
                appFolio.showToast(appFolio, appFolio.getString(R.string.p_s_survey_no));
                return false;
            } else if (TextUtils.isEmpty(khataNumber.getText().toString())) {
                khataNumber.setError(appFolio.getString(R.string.p_e_khata_number));
                khataNumber.requestFocus();
                return false;
            } else if (TextUtils.isEmpty(documentNumber.getText().toString())) {
                documentNumber.setError(appFolio.getString(R.string.p_e_document_number));
                documentNumber.requestFocus();
                return false;
            }  else if (Long.parseLong(documentNumber.getText().toString().trim())<=0) {
                documentNumber.setError(appFolio.getString(R.string.p_e_valid_document_number));
                documentNumber.requestFocus();
                return false;
            } else if (TextUtils.isEmpty(totalExtentOfArea.getText().toString())) {
                totalExtentOfArea.setError(appFolio.getString(R.string.p_e_total_extent_of_area_acres_guntas));
                totalExtentOfArea.requestFocus();
                return false;
            } else if (TextUtils.isEmpty(extentOfArea.getText().toString())) {
                extentOfArea.setError(appFolio.getString(R.string.p_e_extent_of_area_acres_guntas));
                extentOfArea.requestFocus();
                return false;
            } else if (subRegistarSpinner.getSelectedItemPosition() <= 0) {
                appFolio.showToast(appFolio, appFolio.getString(R.string.p_s_sub_registar));
                return false;
            }
        } else if ("Purchase".equalsIgnoreCase(mutationType) || "Will".equalsIgnoreCase(mutationType) || "Gift".equalsIgnoreCase(mutationType)) {
            if (TextUtils.isEmpty(sellerName.getText().toString())) {
                if ("Succession".equalsIgnoreCase(mutationType)) {
                    sellerName.setError(appFolio.getString(R.string.p_e_successer_name));
                } else if ("Purchase".equalsIgnoreCase(mutationType)) {
                    sellerName.setError(appFolio.getString(R.string.p_e_seller_name));
                } else if ("Will".equalsIgnoreCase(mutationType)) {
                    sellerName.setError(appFolio.getString(R.string.p_e_testator_name));
                } else if ("Gift".equalsIgnoreCase(mutationType)) {
                    sellerName.setError(appFolio.getString(R.string.p_e_donor_name));
                }
                sellerName.requestFocus();
                return false;
            } else if (TextUtils.isEmpty(sellerAddress.getText().toString())) {
                // Will and Gift use the same address error message as Purchase, even though their
                // address hint is changed.
                sellerAddress.setError(appFolio.getString(R.string.p_e_seller_address));
                return false;
            } else if (surveyNumberSpinner.getSelectedItemPosition() <= 0) {
                appFolio.showToast(appFolio, appFolio.getString(R.string.p_s_survey_no));
                return false;
            } else if (TextUtils.isEmpty(khataNumber.getText().toString())) {
                khataNumber.setError(appFolio.getString(R.string.p_e_khata_number));
                khataNumber.requestFocus();
                return false;
            } else if (TextUtils.isEmpty(documentNumber.getText().toString().trim())) {
                documentNumber.setError(appFolio.getString(R.string.p_e_document_number));
                documentNumber.requestFocus();
                return false;
            } else if (Long.parseLong(documentNumber.getText().toString().trim())<=0) {
                documentNumber.setError(appFolio.getString(R.string.p_e_valid_document_number));
                documentNumber.requestFocus();
                return false;
            } else if (TextUtils.isEmpty(docDate.getText().toString())){
                docDate.setError(appFolio.getString(R.string.p_e_document_date));
                return false;
            }
        }
        return true;
    }

    /**
     * Opens the search screen for the spinner whose id is stored in the clicked view's tag.
     */
    private void openSurveySearch(View view) {
        try {
            int spinnerId = (int) view.getTag();
            Spinner spinner = (Spinner) rootView.findViewById(spinnerId);

            if (spinner != null) {
                // Item 0 is the prompt text and is used as the title of the search screen.
                Object title = spinner.getItemAtPosition(0);
                if (title != null) {
                    // Any adapter other than CustomSpinnerAdapter makes this cast fail, and the
                    // exception is caught and logged, so no search opens.
                    CustomSpinnerAdapter adapter = (CustomSpinnerAdapter) spinner.getAdapter();
                    JSONArray items = Utils.getJsonArrayFromStringArrayList(adapter.getItems());

                    // The spinner is passed along so that selectedPosition knows which spinner to
                    // update when a row is chosen.
                    appFolio.launchSearch(title.toString(), items, spinnerCallback, spinner);
                }
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }


    /**
     * Shared click listener for both spinner overlays set up in onCreateView.
     */
    public View.OnClickListener onClickListener = v -> openSurveySearch(v);

    private void fetchKhataDetails(String districtId, String mandalId, String surveyNumber) {
        String url = Utils.getPropertyValue(appFolio, "domain");
        HTTPPostTask processorQuery = new HTTPPostTask(appFolio, this);
        processorQuery.setSignatureEnable(true);
        processorQuery.setCacheType(1);
        // The cache key joins the mandalId argument and the survey number, so repeating a lookup
        // for the same pair can use the cached reply.
        processorQuery.setCacheParam("meeseva_khata_no_details_" + mandalId + "_" + surveyNumber);

        Item headers = APIConstants.getReqHeaders(appFolio);
        headers.setAttribute("Service", "meseva");
        headers.setAttribute("Action", 107);
        headers.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        processorQuery.setHeaders(headers);
        TraceUtils.logE(TAG, "Request Headers: " + headers);
        processorQuery.setContentType("application/json");
        JSONObject jsonParam = new JSONObject();
        try {
            // The current time in milliseconds is used as the transaction id, so each request gets
            // its own value.
            jsonParam.put("tid", "" + System.currentTimeMillis());
            jsonParam.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            jsonParam.put("channel", "ANDROID");
            jsonParam.put("districtid", districtId);
            jsonParam.put("villageid", mandalId);
            jsonParam.put("surveyno", surveyNumber.trim());
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
        String requestXml = jsonParam.toString();
        // The reply reaches onFinish with request code 20 and a failure reaches the empty onError,
        // so only a successful reply changes the form.
        processorQuery.userRequest(appFolio.getString(R.string.please_wait), 20, url, requestXml);
    }
}

/*
 * Shows a dialog where the user enters a document number and picks a registration year, posts them
 * with the SRO code to the server configured under "domain", and lists the returned property
 * fields as label/value rows. Callers set the district, SRO number and parent through the setters
 * before showing it, and onAttach must run before onCreateView because the view setup reads the
 * activity. The request is sent with id 20, and its reply comes back through onFinish, which
 * stores it in ecDetails and draws it with showDetails. Pressing populate hands ecDetails and the
 * entered values to the parent EncumbranceCertificate and closes the dialog.
 */
package com.galbevel.gotservices.dialogfragments;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.galbevel.gotservices.R;
import com.galbevel.gotservices.TAppFolio;
import com.galbevel.gotservices.adapter.CustomSpinnerAdapter;
import com.galbevel.gotservices.callbacks.IItemHandler;
import com.galbevel.gotservices.callbacks.SpinnerCallback;
import com.galbevel.gotservices.common.Item;
import com.galbevel.gotservices.constants.APIConstants;
import com.galbevel.gotservices.dao.APIDao;
import com.galbevel.gotservices.fragment.Parent;
import com.galbevel.gotservices.fragment.registrationstamps.EncumbranceCertificate;
import com.galbevel.gotservices.tasks.HTTPPostTask;
import com.galbevel.gotservices.utils.TraceUtils;
import com.galbevel.gotservices.utils.Utils;

import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

public class EncumbranceDetailDialog extends DialogFragment implements IItemHandler, View.OnClickListener, SpinnerCallback {

    private String logTag = EncumbranceDetailDialog.class.getName();

    private LinearLayout docDetailsLayout;
    private EditText documentNumberInput;
    /**
     * Holds the last reply whose resCode was "000"; it stays null until such a reply arrives and
     * is what the populate button passes to the parent.
     */
    private JSONObject ecDetails;
    private View rootView;
    /**
     * Keys are JSON field names in the reply and values are display labels; insertion order sets
     * the order of rows in showDetails.
     */
    private LinkedHashMap<String, String> labelMap = new LinkedHashMap<>();
    private Spinner regYearSpinner;
    /**
     * Assigned in onAttach; every resource lookup and network call goes through this activity.
     */
    private TAppFolio activity = null;
    private Button populateButton;
    /**
     * Set to this dialog in onCreateView and handed to launchSearch, so a choice made in the
     * search screen returns through selectedPosition.
     */
    private SpinnerCallback spinnerCallback;
    private String districtId;
    private String sroNumber;
    private Parent parent;
    private APIDao apiDao;

    public EncumbranceDetailDialog() {
    }

    /**
     * Sends the request with id 20 so that onFinish can match the reply. The headers carry the
     * service name, action code and device IP, and the body is JSON carrying the SRO code, year
     * and document number.
     */
    private void requestEcDetails(String districtId, String sroCode, String docNumber, String regYear) {
        String url = Utils.getPropertyValue(activity, "domain");
        HTTPPostTask httpPostTask = new HTTPPostTask(activity, this);
        httpPostTask.setSignatureEnable(true);
        Item headers = APIConstants.getReqHeaders(activity);
        headers.setAttribute("Service", "meseva");
        headers.setAttribute("Action", "290");
        headers.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        httpPostTask.setHeaders(headers);
        TraceUtils.logE(logTag, "Request Headers: " + headers);

        httpPostTask.setContentType("application/json");
        JSONObject query = new JSONObject();
        try {
            // A millisecond timestamp, turned into a string, serves as the transaction id.
            query.put("tid", "" + System.currentTimeMillis());
            query.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            query.put("channel", "ANDROID");
            query.put("sroCode", sroCode);
            query.put("RegYear", regYear);
            query.put("DocumentNo", docNumber);
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }

        String postString = query.toString();
        httpPostTask.userRequest(activity.getString(R.string.please_wait), 20, url, postString);
    }

    @Override
    public void onClick(View view) {
        try {
            switch (view.getId()) {
                // The cast assumes the parent is an EncumbranceCertificate; any other Parent makes
                // it throw, and the catch below logs the error while the dialog stays open.
                case R.id.populateButton:
                    ((EncumbranceCertificate) parent).populateECDetails(ecDetails, documentNumberInput.getText().toString(), regYearSpinner.getSelectedItem().toString());
                    dismiss();
                    break;
                case R.id.submitButton:
                    // Nothing is sent unless validation passes; a non-numeric document number
                    // makes isValidInput throw, and that is logged by the catch below.
                    if (isValidInput())
                        requestEcDetails(districtId, sroNumber, documentNumberInput.getText().toString().trim(), regYearSpinner.getSelectedItem().toString().trim());
                    break;
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    private void onCancelClicked(View view) {
        dismiss();
    }

    /**
     * Attached to the transparent view laid over the year spinner; that view's tag holds the
     * spinner's id.
     */
    public View.OnClickListener onClickListener = view -> openSearch(view);

    /**
     * Hides (without dismissing) the dialog and opens the activity's search screen, using the
     * spinner's first item as the default text and its adapter items as the list. selectedPosition
     * shows the dialog again.
     */
    private void openSearch(View view) {
        try {
            activity.hideOnlySoftKeyboard();
            int id = (int) view.getTag();
            final Spinner mSpinner = rootView.findViewById(id);
            if (mSpinner != null) {
                Object selectDefault = mSpinner.getItemAtPosition(0);
                if (selectDefault != null) {
                    this.getDialog().hide();
                    activity.launchSearch(selectDefault.toString(), Utils.getJsonArrayFromStringArrayList(((CustomSpinnerAdapter) mSpinner.getAdapter()).getItems()), spinnerCallback, mSpinner);
                }
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    private void showDetails(JSONObject jsonObject) {
        try {
            // Clearing first keeps repeated successful submits from stacking duplicate rows.
            docDetailsLayout.removeAllViews();
            LayoutInflater inflater = LayoutInflater.from(activity);
            populateButton.setVisibility(View.VISIBLE);
            for (Map.Entry<String, String> entry : labelMap.entrySet()) {
                String key = entry.getKey();
                View ecLayout = inflater.inflate(R.layout.item_ec_detail_vertical, null, false);
                TextView label = ecLayout.findViewById(R.id.ecLabel);
                TextView value = ecLayout.findViewById(R.id.ecLableValue);
                label.setText(labelMap.get(key));
                value.setText(Utils.getString(jsonObject, key));
                docDetailsLayout.addView(ecLayout);
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * Called on every onCreateView; put replaces existing keys, so a second call does not add
     * rows.
     */
    private void fillLabels() {
        labelMap.put("sro", activity.getString(R.string.label_sro));
        labelMap.put("sroJdn", activity.getString(R.string.label_sro_jrdn));
        labelMap.put("colony", activity.getString(R.string.label_colony));
        labelMap.put("flatNo", activity.getString(R.string.label_flat_no));
        labelMap.put("apartment", activity.getString(R.string.label_apartment));
        labelMap.put("houseNo", activity.getString(R.string.label_house_no));
        labelMap.put("bVillage", activity.getString(R.string.label_build_village));
        labelMap.put("bVillAlias", activity.getString(R.string.label_build_village_alias));
        labelMap.put("plotNo", activity.getString(R.string.label_plot_no));
        labelMap.put("syNo", activity.getString(R.string.label_sy_no));
        labelMap.put("aVillage", activity.getString(R.string.label_agri_village));
        labelMap.put("aVillAlias", activity.getString(R.string.label_agri_village_alias));
        labelMap.put("extent", activity.getString(R.string.label_extent));
        labelMap.put("built", activity.getString(R.string.label_built_up_area));
    }

    public static EncumbranceDetailDialog newInstance() {
        return new EncumbranceDetailDialog();
    }

    public String getDistrictId() {
        return districtId;
    }

    /**
     * Checks in order: the document number is not blank, it parses to a positive int, and the year
     * is not the prompt at position 0. For example, "0042" parses to 42 and passes, while "0" gets
     * the valid-number error. Input such as "12a" or a value above 2147483647 makes
     * Integer.parseInt throw instead of returning false.
     */
    public boolean isValidInput() {
        if (TextUtils.isEmpty(documentNumberInput.getText().toString().trim())) {
            documentNumberInput.setError(activity.getString(R.string.p_e_document_number));
            documentNumberInput.requestFocus();
            return false;
        } else if (Integer.parseInt(documentNumberInput.getText().toString().trim()) <= 0) {
            documentNumberInput.setError(activity.getString(R.string.p_e_valid_document_number));
            documentNumberInput.requestFocus();
            return false;
        } else if (regYearSpinner.getSelectedItemPosition() <= 0) {
            activity.showToast(activity, activity.getString(R.string.p_s_reg_year));
            return false;
        }
        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        try {
            super.onActivityCreated(savedInstanceState);
            if (this.getDialog().getWindow() != null) {
                // Applies the dialog's enter and exit animation style once the window exists.
                Objects.requireNonNull(this.getDialog().getWindow()).getAttributes().windowAnimations = R.style.DialogAnimation;
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    @Override
    public void onAttach(@NotNull Context context) {
        super.onAttach(context);
        // The host must be a TAppFolio; any other activity makes this cast throw.
        activity = (TAppFolio) context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Applies the user's saved language from the locale array before inflating, so the strings
        // load in that language.
        String pattern = activity.getResources().getStringArray(R.array.lang_locale)[APIDao.getInstance(activity).getLocaleIndex()];
        Utils.setLocale(activity, pattern);
        spinnerCallback = this;
        rootView = inflater.inflate(R.layout.template_ec_detail, container, false);
        apiDao = APIDao.getInstance(activity);
        if (this.getDialog().getWindow() != null) {
            this.getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            this.getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        TraceUtils.logE(logTag, "EC District: " + districtId);
        TraceUtils.logE(logTag, "EC SRO: " + sroNumber);
        this.getDialog().setCanceledOnTouchOutside(true);
        this.getDialog().setCancelable(true);
        docDetailsLayout = rootView.findViewById(R.id.docDetailsLayoutVertical);
        documentNumberInput = rootView.findViewById(R.id.docNumberET);
        regYearSpinner = rootView.findViewById(R.id.regYearSpinner);
        populateButton = rootView.findViewById(R.id.populateButton);
        Button submitButton = rootView.findViewById(R.id.submitButton);
        populateButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        ((Button) rootView.findViewById(R.id.cancelButton)).setOnClickListener(view -> onCancelClicked(view));
        fillLabels();
        // First entry is the prompt, followed by the years from the current one down to 1983
        int currentYear = Calendar.getInstance().get(Calendar.YEAR);
        // One slot for the prompt plus one for each year from 1983 through the current year. Index
        // 1 holds the current year and the last index holds 1983.
        String[] regYears = new String[currentYear - 1983 + 2];
        regYears[0] = activity.getString(R.string.prompt_reg_year);
        for (int year = currentYear; year >= 1983; year--) {
            regYears[currentYear - year + 1] = "" + year;
        }
        Utils.setSpinnerValues(activity, regYearSpinner, regYears);
        View regYearView = rootView.findViewById(R.id.regYearSpinnerTrans);
        // openSearch reads this tag to find which spinner to search.
        regYearView.setTag(regYearSpinner.getId());
        regYearView.setOnClickListener(onClickListener);
        return rootView;
    }

    @Override
    public void onError(String errorMsg, int reqID) {
    }

    /**
     * Only request id 20 is handled. A resCode of "000" counts as success and draws the details;
     * any other code shows resDesc as a toast.
     */
    @Override
    public void onFinish(Object output, int reqID) {
        switch (reqID) {
            case 20:
                if (output != null) {
                    try {
                        JSONObject response = new JSONObject(output.toString());
                        if ("000".equalsIgnoreCase(response.optString("resCode"))) {
                            ecDetails = response;
                            TraceUtils.logE(logTag, "EC PREV Details: " + ecDetails);
                            showDetails(ecDetails);
                        } else {
                            activity.showToast(activity, Utils.getString(response, "resDesc"));
                        }
                    } catch (Exception e) {
                        TraceUtils.logException(e);
                    }
                }
                break;
        }
    }

    @Override
    public void selectedPosition(Integer position, Spinner spinner) {
        TraceUtils.logE("Selected spinner position: ", "Selected spinner position: " + position);
        if (spinner != null) {
            this.getDialog().show();
            spinner.setSelection(position);
        }
    }

    public void setDistrictId(String districtId) {
        this.districtId = districtId;
    }

    public void setParent(Parent parent) {
        this.parent = parent;
    }

    public void setSroNumber(String sroNumber) {
        this.sroNumber = sroNumber;
    }

    @Override
    public void show(@NotNull FragmentManager manager, String tag) {
        try {
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commitAllowingStateLoss();
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }
}

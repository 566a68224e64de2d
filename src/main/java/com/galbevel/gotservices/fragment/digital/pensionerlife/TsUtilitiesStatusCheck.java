/*
 * Lets a user look up a status by reference number, PAN or pensioner ID, then posts the entered
 * value as JSON and shows the result in an expandable card. onAttach keeps the host as both
 * activity and listener. onCreateView reads the arguments to derive deptCode, which sets the
 * length limits for each document type. A click validates the input, and requestStatus sends the
 * request under code 1003. onFinish picks an icon and message from resCode and check_status, using
 * the referenceNo label stored by the last request.
 */
package com.galbevel.gotservices.fragment.digital.pensionerlife;

import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.text.HtmlCompat;

import com.google.android.material.textfield.TextInputLayout;
import com.galbevel.gotservices.R;
import com.galbevel.gotservices.TAppFolio;
import com.galbevel.gotservices.common.AppAnalytic;
import com.galbevel.gotservices.common.Item;
import com.galbevel.gotservices.constants.APIConstants;
import com.galbevel.gotservices.dao.APIDao;
import com.galbevel.gotservices.fragment.Parent;
import com.galbevel.gotservices.tasks.HTTPPostTask;
import com.galbevel.gotservices.utils.TraceUtils;
import com.galbevel.gotservices.utils.Utils;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

public class TsUtilitiesStatusCheck extends Parent {

  /**
   * Kept as an instance because the card is expanded in onFinish and collapsed in
   * onDocumentTypeChanged.
   */
  private final Utils utils = new Utils();
  private TAppFolio activity;
  private OnFragmentInteractionListener mListener;
  private APIDao apiDao;
  /**
   * Both start empty rather than null, so the equalsIgnoreCase checks still run without arguments
   * and fall back to the default lengths (12, 7).
   */
  private String deptCode = "", serviceTitle = "";
  private RadioGroup radioGroupDocType;
  private EditText editTextInput;
  private ImageView imageViewStatus;
  private TextView textViewStatus;
  private TextInputLayout textInputLayoutProductInfo;
  /**
   * Label plus entered number, written by requestStatus and read by onFinish to build the status
   * message; it always reflects the most recent request sent.
   */
  private String referenceNo;
  private CardView cardViewStatus;

  @Override
  public void onAttach(@NotNull Context context) {
    super.onAttach(context);
    // Both casts require the host to be a TAppFolio implementing OnFragmentInteractionListener;
    // any other host throws ClassCastException here.
    activity = (TAppFolio) context;
    mListener = (OnFragmentInteractionListener) context;
  }

  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    String[] locales = activity.getResources().getStringArray(R.array.lang_locale);
    // Locale is applied before inflation so the layout's strings resolve in the chosen language.
    Utils.setLocale(activity, locales[APIDao.getInstance(activity).getLocaleIndex()]);
    View rootView = inflater.inflate(R.layout.layout_ts_utilities_status_check, container, false);
    apiDao = APIDao.getInstance(activity);
    setHasOptionsMenu(true);
    super.requestCancelled = false;
    editTextInput = rootView.findViewById(R.id.optionEdt);
    textInputLayoutProductInfo = rootView.findViewById(R.id.tilOption);
    radioGroupDocType = rootView.findViewById(R.id.radioGroupDoc);
    Button btnStatus = rootView.findViewById(R.id.btnCheckSttaus);
    // The button is routed to this fragment's onClick, where its ID is checked.
    btnStatus.setOnClickListener(this);
    imageViewStatus = rootView.findViewById(R.id.statusImg);
    textViewStatus = rootView.findViewById(R.id.statusTxt);
    cardViewStatus = rootView.findViewById(R.id.cvStatus);

    if (getArguments() != null) {
      serviceTitle = getArguments().getString("serviceTitle");
      // A missing serviceID falls back to 0 before deptCode is derived from it.
      int serviceID = getArguments().getInt("serviceID", 0);
      deptCode = Utils.getTsUtilitiesDeptCode(activity, serviceID);
      activity.createPrequisitesAndDescriptionLayout(rootView, this, serviceID, serviceTitle, false);
    }

    // Same limits as the reference-number branch of onDocumentTypeChanged, e.g. deptCode TSNPDCL
    // gives 13 characters, otherwise 12.
    int maxLength = 12;
    if (deptCode.equalsIgnoreCase("TSNPDCL")) {
      maxLength = 13;
    } else if (deptCode.equalsIgnoreCase("TSSPDCL")) {
      maxLength = 12;
    }
    setEditTextMaxLength(maxLength);
    ((TextView)rootView.findViewById(R.id.prerequisitesTV)).setText(HtmlCompat.fromHtml(activity.getString(R.string.prereq_faq_info_faqs),HtmlCompat.FROM_HTML_MODE_LEGACY));
    // From here, each change of document type clears the input and reapplies hint, length filter
    // and keyboard type.
    radioGroupDocType.setOnCheckedChangeListener((group, checkedId) -> onDocumentTypeChanged(group, checkedId));
    return rootView;
  }

  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // The host receives title and deptCode here and again whenever the fragment is shown after
    // being hidden.
    mListener.onFragmentInteraction(serviceTitle, deptCode, false);
    AppAnalytic.getInstance(activity).analyticScreen(activity, serviceTitle);
  }

  @Override
  public void onHiddenChanged(boolean hidden) {
    super.onHiddenChanged(hidden);
    if (!hidden) {
      mListener.onFragmentInteraction(serviceTitle, deptCode, false);
    }
  }

  @Override
  public void onClick(View view) {
    try {
      // The keyboard is hidden on any click, before the view ID is checked; exceptions are logged
      // and not rethrown.
      activity.hideOnlySoftKeyboard();
      if (view.getId() == R.id.btnCheckSttaus) {
        if (validateInput()) {
          requestStatus();
        }
      }
    } catch (Exception ex) {
      TraceUtils.logException(ex);
    }
  }

  private void requestStatus() {
    JSONObject dataObj = new JSONObject();

    // The configured domain is the target passed to userRequest.
    String Domain = Utils.getPropertyValue(activity, "domain");
    HTTPPostTask mHttpPostTask = new HTTPPostTask(activity, this);
    mHttpPostTask.setSignatureEnable(true);
    Item h = APIConstants.getReqHeaders(activity);
    h.setAttribute("Service", "PENSIONERS");
    h.setAttribute("Action", "17");
    // Requests are signed and carry fixed Service/Action headers plus the device's local IP.
    h.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
    mHttpPostTask.setHeaders(h);
    mHttpPostTask.setContentType("application/json");

    try {
      // tid is the current time in milliseconds, as a string.
      dataObj.put("tid", System.currentTimeMillis() + "");
      dataObj.put("mobileNo", apiDao.getString("userMobileNumber", ""));
      dataObj.put("channel", "ANDROID");
      String number = editTextInput.getText().toString().trim();
      dataObj.put("number", number);
      dataObj.put("deptcode", deptCode);
      // Cleared first so a label from an earlier request is never reused.
      referenceNo = "";
      if (radioGroupDocType.getCheckedRadioButtonId() == R.id.rbRefNum) {
        dataObj.put("type", "REF_NO");
        referenceNo = activity.getString(R.string.ref_no) + " " + number;
      } else if (radioGroupDocType.getCheckedRadioButtonId() == R.id.rbPan) {
        dataObj.put("type", "PAN_NO");
        referenceNo = activity.getString(R.string.pan_number) + " " + number;
      } else {
        referenceNo = activity.getString(R.string.pensioner_id) + " " + number;
        dataObj.put("type", "PPO_ID");
      }
    } catch (JSONException e) {
      // A JSON failure is only logged; the request is still sent with the fields added before it.
      TraceUtils.logException(e);
    }
    String req = dataObj.toString();
    mHttpPostTask.setConsiderMessage(true);
    // 1003 is the request code echoed back to onFinish, which ignores any other code.
    mHttpPostTask.userRequest(activity.getString(R.string.fetching_detilas), 1003, Domain, req);
  }

  @Override
  public void onFinish(Object response, int responseCode) {
    if (responseCode == 1003) {
      if (response != null) {
        try {
          TraceUtils.logE("Ref Response", response.toString());

          JSONObject jsonObject = new JSONObject(response.toString());
          // The card opens only after the body parses as JSON; a parse failure skips all UI
          // updates.
          utils.expands(cardViewStatus);
          // resCode "000" means the lookup itself succeeded; check_status then decides,
          // case-insensitively: A success, C or H pending, R rejected with "reason", anything else
          // failed. Example: "h" shows the pending text with the exclamation icon.
          if ("000".equalsIgnoreCase(jsonObject.optString("resCode"))) {
            imageViewStatus.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_success));
            if (jsonObject.optString("check_status").equalsIgnoreCase("A")) {
              textViewStatus.setText(activity.getString(R.string.ts_check_status_success, referenceNo,jsonObject.optString("check_status_desc")));
            } else {
              // Failure icon is set first and replaced only in the C/H branch.
              imageViewStatus.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_failure));
              if (jsonObject.optString("check_status").equalsIgnoreCase("C") || jsonObject.optString("check_status").equalsIgnoreCase("H")) {
                textViewStatus.setText(activity.getString(R.string.ts_check_status_pending, referenceNo,jsonObject.optString("check_status_desc")));
                imageViewStatus.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.exclaimatery));
              } else if (jsonObject.optString("check_status").equalsIgnoreCase("R")) {
                textViewStatus.setText(activity.getString(R.string.ts_check_status_rejected, referenceNo,jsonObject.optString("reason")));
              } else {
                textViewStatus.setText(activity.getString(R.string.ts_check_status_failed, referenceNo,jsonObject.optString("check_status_desc")));
              }
            }
          } else {
            imageViewStatus.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_failure));
            // Without "000", "reason" is preferred over "resDesc"; optString yields an empty
            // string for an absent key.
            if (jsonObject.has("reason")) {
              textViewStatus.setText(activity.getString(R.string.ts_check_status_failed, referenceNo,jsonObject.optString("reason")));
            } else {
              textViewStatus.setText(activity.getString(R.string.ts_check_status_failed, referenceNo,jsonObject.optString("resDesc")));
            }
          }
        } catch (Exception ex) {
          TraceUtils.logException(ex);
        }
      }
    }
  }

  /**
   * Returns false after showing feedback: an empty field gets an inline error built from the
   * layout hint; a too-short value gets a toast. Minimums equal the LengthFilter set for the same
   * type, so accepted input is exactly that long.
   */
  private boolean validateInput() {
    if (TextUtils.isEmpty(editTextInput.getText().toString().trim())) {
      editTextInput.setError(textInputLayoutProductInfo.getHint() + " " + activity.getString(R.string.required_str));
      editTextInput.requestFocus();
      return false;
    } else if (radioGroupDocType.getCheckedRadioButtonId() == R.id.rbPPO) {
      // Example: deptCode TSNPDCL with pensioner ID "1234567" has length 7, below 8, so the toast
      // names 8 and validation fails.
      int len = 7;
      if (deptCode.equalsIgnoreCase("TSNPDCL")) {
        len = 8;
      } else if (deptCode.equalsIgnoreCase("TSSPDCL")) {
        len = 7;
      }
      if (!TextUtils.isEmpty(editTextInput.getText().toString().trim()) && editTextInput.getText().toString().trim().length() < len) {
        activity.showToast(activity, activity.getString(R.string.p_e_valid_pensioner_id, len));
        return false;
      }
    } else if (radioGroupDocType.getCheckedRadioButtonId() == R.id.rbPan) {
      int len = 10;
      if (!TextUtils.isEmpty(editTextInput.getText().toString().trim()) && editTextInput.getText().toString().trim().length() < len) {
        activity.showToast(activity, activity.getString(R.string.p_e_valid_id_proof_no_replacable, editTextInput.getHint()));
        return false;
      }
    } else {
      int len = 12;
      if (deptCode.equalsIgnoreCase("TSNPDCL")) {
        len = 13;
      } else if (deptCode.equalsIgnoreCase("TSSPDCL")) {
        len = 12;
      }
      if (!TextUtils.isEmpty(editTextInput.getText().toString().trim()) && editTextInput.getText().toString().trim().length() < len) {
        activity.showToast(activity, activity.getString(R.string.p_e_valid_id_proof_no_replacable, editTextInput.getHint()));
        return false;
      }
    }
    return true;
  }

  private void onDocumentTypeChanged(RadioGroup group, int checkedId) {
    // Collapsing hides the previous result so it is not read as belonging to the new document
    // type.
    if (cardViewStatus.getVisibility() == View.VISIBLE) {
      utils.collapses(cardViewStatus);
    }
    // Text and error are cleared before filters change, so old input is never re-filtered under
    // the new limit.
    editTextInput.setText("");
    editTextInput.setError(null);
    if (checkedId == R.id.rbRefNum) {
      textInputLayoutProductInfo.setHint(activity.getString(R.string.ref_no));
      int maxLength = 12;
      if (deptCode.equalsIgnoreCase("TSNPDCL")) {
        maxLength = 13;
      } else if (deptCode.equalsIgnoreCase("TSSPDCL")) {
        maxLength = 12;
      }
      setEditTextMaxLength(maxLength);
      editTextInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
    } else if (checkedId == R.id.rbPan) {
      textInputLayoutProductInfo.setHint(activity.getString(R.string.pan_number));
      // PAN sets two filters, forcing uppercase and 10 characters; other types call
      // setEditTextMaxLength, which drops the uppercase filter again.
      InputFilter[] fArray = new InputFilter[2];
      fArray[0] = new InputFilter.AllCaps();
      int maxLength = 10;
      fArray[1] = new InputFilter.LengthFilter(maxLength);
      editTextInput.setFilters(fArray);
      editTextInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
    } else if (checkedId == R.id.rbPPO) {
      textInputLayoutProductInfo.setHint(activity.getString(R.string.pensioner_id));
      int maxLength = 7;
      if (deptCode.equalsIgnoreCase("TSNPDCL")) {
        maxLength = 8;
      } else if (deptCode.equalsIgnoreCase("TSSPDCL")) {
        maxLength = 7;
      }
      setEditTextMaxLength(maxLength);
      // Pensioner IDs get a numeric keyboard; reference numbers use plain text without
      // suggestions.
      editTextInput.setInputType(InputType.TYPE_CLASS_NUMBER);
    }
  }


  @Override
  public void onError(String errMsg, int response) {
    // Errors only show a toast; the response code is ignored and the status card is left as it
    // was.
    activity.showToast(activity, errMsg);
  }

  /**
   * Replaces every existing filter with a single length filter, so any earlier AllCaps filter is
   * removed.
   */
  public void setEditTextMaxLength(int length) {
    InputFilter[] fArray = new InputFilter[1];
    fArray[0] = new InputFilter.LengthFilter(length);
    editTextInput.setFilters(fArray);
  }
}

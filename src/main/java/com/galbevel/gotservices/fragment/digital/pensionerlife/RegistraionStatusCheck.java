/*
 * Checks a pensioner's registration status using a reference number, bank account or PPO ID,
 * chosen with a radio group. The check button validates that input is not blank, then checkStatus
 * posts request 1003 with a type and number and builds statusMessage. onFinish places that message
 * into a result text and icon chosen by resCode and check_status, then expands the status card.
 * The navigation button opens Authentication, passing the same type and input as arguments.
 * Arguments carrying refNo preselect reference mode and fill in the number.
 */
package com.galbevel.gotservices.fragment.digital.pensionerlife;

import android.content.Context;
import android.os.Bundle;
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

/**
 * Clicks, the radio group's change callback and the HTTPPostTask result all come back to this
 * fragment; onFinish acts only on request code 1003.
 */
public class RegistraionStatusCheck extends Parent {

    //objects
    private Parent.OnFragmentInteractionListener listener;
    private TAppFolio activity;
    private APIDao apiDao;
    /**
     * Used only to expand and collapse the status card.
     */
    private final Utils utils = new Utils();
    //views
    private EditText inputEdt;
    private RadioGroup radioGroup;
    private ImageView statusImage;
    private TextView statusText;
    private TextInputLayout inputLayout;
    private CardView statusCard;
    //variables
    private String statusMessage;

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden)
            listener.onFragmentInteraction(activity.getString(R.string.reg_status_check), activity.getString(R.string.pensioner), false);
    }

    @Override
    public void onAttach(@NotNull Context context) {
        super.onAttach(context);
        // The host must be a TAppFolio that also implements OnFragmentInteractionListener, or
        // these casts throw ClassCastException.
        activity = (TAppFolio) context;
        listener = (Parent.OnFragmentInteractionListener) context;
    }

    @Override
    public void onClick(View view) {
        try {
            activity.hideOnlySoftKeyboard();
            int id = view.getId();
            if (id == R.id.btnCheckSttaus) {
                // An empty input shows an inline error and sends nothing.
                if (validateInput()) {
                    checkStatus();
                }
            } else if (id == R.id.btnAuthNavigation) {
                activity.clearOneFragmentBackStack();
                Authentication fragment = new Authentication();
                Bundle bundle = new Bundle();
                // This uses the same mapping as checkStatus: rbRefNum gives ACK_NO, rbBank gives
                // BANK_ACCOUNT, and anything else, including no selection, gives PPO_ID.
                bundle.putString("type",radioGroup.getCheckedRadioButtonId() == R.id.rbRefNum ? "ACK_NO" : radioGroup.getCheckedRadioButtonId() == R.id.rbBank ? "BANK_ACCOUNT" : "PPO_ID");
                bundle.putString("inputNo",inputEdt.getText().toString().trim());
                fragment.setArguments(bundle);
                activity.replaceFragment(fragment,"PensionerAuthentication");
            }
        } catch (Exception exception) {
            TraceUtils.logException(exception);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        listener.onFragmentInteraction(activity.getString(R.string.reg_status_check), activity.getString(R.string.pensioner), false);
        AppAnalytic.getInstance(activity).analyticScreen(activity, activity.getString(R.string.reg_status_check));
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //   setLocale
        String languageArr[] = activity.getResources().getStringArray(R.array.lang_locale);
        // The locale is set before inflating, so the layout's strings use the chosen language.
        Utils.setLocale(activity, languageArr[APIDao.getInstance(activity).getLocaleIndex()]);

        View view = inflater.inflate(R.layout.layout_pla_status_check, container, false);
        apiDao = APIDao.getInstance(activity);
        setHasOptionsMenu(true);
        // requestCancelled is inherited from Parent and is reset each time the view is built.
        requestCancelled = false;
        //  hooks
        inputEdt = view.findViewById(R.id.optionEdt);
        inputLayout = view.findViewById(R.id.tilOption);
        radioGroup = view.findViewById(R.id.radioGroupDoc);
        Button navigator = view.findViewById(R.id.btnAuthNavigation);
        Button checkStatusButton = view.findViewById(R.id.btnCheckSttaus);
        checkStatusButton.setOnClickListener(this);
        navigator.setOnClickListener(this);
        statusImage = view.findViewById(R.id.statusImg);
        statusText = view.findViewById(R.id.statusTxt);
        statusCard = view.findViewById(R.id.cvStatus);

        activity.createPrequisitesAndDescriptionLayout(view, this, 135, activity.getString(R.string.reg_status_check), true);
        // The listener is attached before the prefill below, so the check call there also runs
        // onInputTypeChanged.
        radioGroup.setOnCheckedChangeListener((buttonGroup, checkedId) -> onInputTypeChanged(buttonGroup, checkedId));
        Bundle bundle = getArguments();
        // check runs before setText because onInputTypeChanged clears the input; in the other
        // order the prefilled number would be erased.
        if (bundle != null && bundle.containsKey("refNo")) {
            final String refNo = bundle.getString("refNo");
            if (refNo != null && !TextUtils.isEmpty(refNo)) {
                radioGroup.check(R.id.rbRefNum);
                inputEdt.setText(String.format("%s", refNo));
            }
        }
        return view;
    }

    @Override
    public void onError(String response, int id) {
        activity.showToast(activity, response);
    }

    @Override
    public void onFinish(Object result, int addInfo) {
        if (addInfo == 1003 && result != null) {
            try {
                TraceUtils.logE("Ref Response",result.toString());
                JSONObject jObjResp = new JSONObject(result.toString());
                // The card is expanded before its text and icon are set, so every handled response
                // becomes visible, whether it succeeds or fails.
                utils.expands(statusCard);
                // On "000", check_status decides the result: A gives success, C or H gives pending
                // with an exclamation icon, R gives rejected, and any other value gives the
                // failure text with check_status_desc.
                if ("000".equalsIgnoreCase(jObjResp.optString("resCode"))) {
                    statusImage.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_success));
                    if(jObjResp.optString("check_status").equalsIgnoreCase("A"))
                        statusText.setText(activity.getString(R.string.pla_status_success, statusMessage));
                    else {
                        // The failure icon is set first and then replaced only in the pending
                        // branch, so R and unknown statuses keep it.
                        statusImage.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_failure));
                        if (jObjResp.optString("check_status").equalsIgnoreCase("C") || jObjResp.optString("check_status").equalsIgnoreCase("H")) {
                            statusText.setText(activity.getString(R.string.pla_status_pending, statusMessage));
                            statusImage.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.exclaimatery));
                        }
                        else if (jObjResp.optString("check_status").equalsIgnoreCase("R")) {
                            statusText.setText(activity.getString(R.string.pla_status_rejected, statusMessage));
                        } else {
                            statusText.setText(activity.getString(R.string.pla_status_failure, statusMessage,
                                    jObjResp.optString("check_status_desc")));
                        }
                    }
                } else {
                    statusImage.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_failure));
                    // reason is used whenever the key exists, even if its value is empty; resDesc
                    // is used only when reason is absent.
                    if (jObjResp.has("reason"))
                        statusText.setText(activity.getString(R.string.pla_status_failure, statusMessage, jObjResp.optString("reason")));
                    else
                        statusText.setText(activity.getString(R.string.pla_status_failure, statusMessage, jObjResp.optString("resDesc")));

                }


            } catch (Exception e) {
                TraceUtils.logException(e);
            }

        }
    }

    private void checkStatus() {
        HTTPPostTask task;
        Item headerItem;
        // The endpoint comes from the "domain" property; Service and Action headers below select
        // the operation.
        final String url = Utils.getPropertyValue(activity, "domain");

        //    initializing the HTTPPostTask
        task = new HTTPPostTask(activity, this);
        task.setSignatureEnable(true);
        //    initializing the request headers
        headerItem = APIConstants.getReqHeaders(activity);

        headerItem.setAttribute("Service", "PENSIONERS");
        headerItem.setAttribute("Action", "3");
        headerItem.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        task.setHeaders(headerItem);
        task.setContentType("application/json");

        JSONObject reqObject = new JSONObject();
        try {
            reqObject.put("tid", System.currentTimeMillis() + "");
            reqObject.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            reqObject.put("channel", "ANDROID");
            String enteredInfo = inputEdt.getText().toString().trim();
            reqObject.put("number", enteredInfo);
            // Cleared before branching so a message from an earlier check never carries over.
            statusMessage = "";
            if (radioGroup.getCheckedRadioButtonId() == R.id.rbRefNum) {
                reqObject.put("type", "ACK_NO");
                statusMessage = activity.getString(R.string.ref_no) + " " + enteredInfo;
            } else if (radioGroup.getCheckedRadioButtonId() == R.id.rbBank) {
                reqObject.put("type", "BANK_ACCOUNT");
                statusMessage = activity.getString(R.string.bank_acc_no) + " " + enteredInfo;
            } else {
                statusMessage = activity.getString(R.string.status_ppo) + " " + enteredInfo;
                reqObject.put("type", "PPO_ID");
            }

        } catch (JSONException e) {
            // If building the body throws, the exception is logged and the request is still sent
            // with the fields added so far.
            TraceUtils.logException(e);
        }
        String data = reqObject.toString();
        // Initiate user request
        task.setConsiderMessage(true);
        // 1003 is the only code onFinish acts on.
        task.userRequest(activity.getString(R.string.fetching_detilas), 1003, url, data);
    }


    private boolean validateInput() {
        if (TextUtils.isEmpty(inputEdt.getText().toString().trim())) {
            // The message starts with the current hint, so it names whichever identifier type is
            // selected.
            inputEdt.setError(inputLayout.getHint() + " " + activity.getString(R.string.required_str));
            inputEdt.requestFocus();
            return false;
        }
        return true;
    }

    private void onInputTypeChanged(RadioGroup radioGroup, int checkedId) {
        // Collapsing only a visible card prevents animating a card that is already hidden.
        if (statusCard.getVisibility() == View.VISIBLE) {
            utils.collapses(statusCard);
        }
        // The input and its error are cleared because a number typed for one type is not valid for
        // another.
        inputEdt.setText("");
        inputEdt.setError(null);
        if (checkedId == R.id.rbRefNum) {
            inputLayout.setHint(activity.getString(R.string.ref_no));
        } else if (checkedId == R.id.rbBank) {
            inputLayout.setHint(activity.getString(R.string.status_bank));
        } else if (checkedId == R.id.rbPPO){
            inputLayout.setHint(activity.getString(R.string.status_ppo));
        }
    }
}

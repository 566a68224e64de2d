/*
 * Shows a registration form for one event, fills in its name, place and dates from the event JSON,
 * and loads the event's ticket packages from the server into a spinner whose first entry is a
 * hint. Picking a package or editing the ticket count recomputes the total as the count times the
 * package amount. On submit, the inputs are checked against the package's ticket limits. A total
 * of zero posts a free registration directly, while any other total builds a request body and
 * hands it to the payment mode screen. Both server calls go through HTTPPostTask and come back to
 * onFinish, told apart by request code 1 for packages or 101 for free registration.
 */
package com.galbevel.gotservices.fragment;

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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.textfield.TextInputLayout;
import com.galbevel.gotservices.R;
import com.galbevel.gotservices.TAppFolio;
import com.galbevel.gotservices.callbacks.SpinnerCallback;
import com.galbevel.gotservices.common.AppAnalytic;
import com.galbevel.gotservices.common.Item;
import com.galbevel.gotservices.constants.APIConstants;
import com.galbevel.gotservices.dao.APIDao;
import com.galbevel.gotservices.dto.PaymentValues;
import com.galbevel.gotservices.tasks.HTTPPostTask;
import com.galbevel.gotservices.utils.TraceUtils;
import com.galbevel.gotservices.utils.Utils;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener, spinner selection listener and search callback, so each of those
 * paths ends in a method of this class. The host must call setSelectedEvent before the view is
 * created.
 */
public class EventRegistration extends Parent implements AdapterView.OnItemSelectedListener, SpinnerCallback {

    private EditText fullNameField;

    private EditText mobileNoField;

    private EditText ticketPriceField;

    /**
     * Wraps ticketPriceField and is hidden together with amountLayout when the package type is
     * Free.
     */
    private TextInputLayout ticketPriceLayout;

    private EditText noOfTicketsField;

    /**
     * Holds the total written by updateAmount. validateInputs and both request builders read it
     * back as text.
     */
    private EditText amountField;

    private TextInputLayout amountLayout;

    private EditText emailField;

    private CheckBox termsCheckBox;

    /**
     * Packages from the response to request code 1, and null until that response arrives. Entry i
     * belongs to spinner position i + 1, because position 0 holds the hint.
     */
    private JSONArray packagesArray;

    /**
     * Event JSON given by setSelectedEvent. Its eventid, names, addresses, dates and terms links
     * feed the form and every request.
     */
    private JSONObject selectedEvent;

    private Spinner ticketTypeSpinner;

    private TAppFolio app;

    /**
     * Always this fragment. It is passed to the search screen so that a chosen position can come
     * back through selectedPosition.
     */
    private SpinnerCallback spinnerCallback;

    private APIDao apiDao;

    private OnFragmentInteractionListener interactionListener;

    /**
     * Casts the host context twice, so the context must be a TAppFolio that also implements
     * OnFragmentInteractionListener, or attachment fails with a ClassCastException.
     */
    @Override
    public void onAttach(@NotNull Context context) {
        super.onAttach(context);
        app = (TAppFolio) context;
        interactionListener = (OnFragmentInteractionListener) context;
    }

    /**
     * Must be called before onCreateView, which reads the event without a null check.
     */
    public void setSelectedEvent(JSONObject selectedEvent) {
        this.selectedEvent = selectedEvent;
    }

    /**
     * Sets the host's title to events and registration again each time the fragment is shown after
     * being hidden.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            interactionListener.onFragmentInteraction(app.getString(R.string.events), app.getString(R.string.registration), false);
        }
    }

    /**
     * Hides the keyboard first, then routes by view id. Any exception from a branch, including a
     * bad number in validateInputs, is logged here instead of reaching the click dispatcher.
     */
    @Override
    public void onClick(View v) {
        try {
            app.hideOnlySoftKeyboard();
            switch (v.getId()) {
                case R.id.submitButton:
                    if (validateInputs()) {
                        proceedToPayment();
                    }
                    break;
                case R.id.iAgreeTermsAndConditionsTV:
                    // Locale index 0 uses tnc and index 1 uses te_tnc. Any other index leaves the
                    // URL empty.
                    String url = "";
                    if (APIDao.getInstance(app).getLocaleIndex() == 0) {
                        url = selectedEvent.optString("tnc");
                    } else if (APIDao.getInstance(app).getLocaleIndex() == 1) {
                        url = selectedEvent.optString("te_tnc");
                    }
                    app.launchInternalWebView(app.getString(R.string.terms_and_conditions), url);
                    break;
                case R.id.ticketTypeSpinnerTrans:
                    // The item at position 0 is the hint text, used here as the search screen's
                    // title. If the spinner has no item there, the search is not opened.
                    Object itemAtPosition = ticketTypeSpinner.getItemAtPosition(0);
                    if (itemAtPosition != null) {
                        app.launchSearch(itemAtPosition.toString(), packagesArray, spinnerCallback, ticketTypeSpinner, "type");
                    }
                    break;
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Applies the stored locale before inflating, so the layout and every string looked up
        // afterwards come from that language. The stored locale index picks the entry from
        // lang_locale.
        String[] languages = app.getResources().getStringArray(R.array.lang_locale);
        Utils.setLocale(app, languages[APIDao.getInstance(app).getLocaleIndex()]);

        spinnerCallback = this;
        View view = inflater.inflate(R.layout.frag_event_registration, container, false);
        apiDao = APIDao.getInstance(app);
        setHasOptionsMenu(true);

        EditText eventNameField = view.findViewById(R.id.eventNameET);
        EditText eventLocationField = view.findViewById(R.id.eventLocationET);
        EditText eventDateTimeField = view.findViewById(R.id.eventDateTimeET);
        fullNameField = view.findViewById(R.id.fullNameET);
        mobileNoField = view.findViewById(R.id.mobileNoET);
        ticketPriceField = view.findViewById(R.id.ticketPriceET);
        ticketPriceLayout = view.findViewById(R.id.ticketPriceIL);
        noOfTicketsField = view.findViewById(R.id.noOfTicketsET);
        amountField = view.findViewById(R.id.amountToBePaidET);
        amountLayout = view.findViewById(R.id.amountToBePaidIL);
        emailField = view.findViewById(R.id.emailET);

        Button submitButton = view.findViewById(R.id.submitButton);
        submitButton.setOnClickListener(this);

        // Prefills the contact fields from stored profile values, which default to empty.
        fullNameField.setText(apiDao.getString("firstname", ""));
        mobileNoField.setText(APIDao.getInstance(app).getString("userMobileNumber", ""));
        emailField.setText(APIDao.getInstance(app).getString("email", ""));
        termsCheckBox = view.findViewById(R.id.iAgreeTermsAndConditionsCheckBox);
        TextView termsConditionsTV = view.findViewById(R.id.iAgreeTermsAndConditionsTV);
        termsConditionsTV.setOnClickListener(this);

        eventDateTimeField.setText(String.format("%s - %s", Utils.getString(selectedEvent, "startdate"), Utils.getString(selectedEvent, "enddate")));
        // Locale index 0 shows name and address, and every other index uses the te_ prefixed
        // fields.
        if (APIDao.getInstance(app).getLocaleIndex() == 0) {
            eventNameField.setText(Utils.getString(selectedEvent, "name"));
            eventLocationField.setText(Utils.getString(selectedEvent, "address"));
        } else {
            eventNameField.setText(Utils.getString(selectedEvent, "te_name"));
            eventLocationField.setText(Utils.getString(selectedEvent, "te_address"));
        }

        ticketTypeSpinner = view.findViewById(R.id.ticketTypeSpinner);
        ticketTypeSpinner.setOnItemSelectedListener(this);

        view.findViewById(R.id.ticketTypeSpinnerTrans).setOnClickListener(this);

        // Only the ticket count is watched. A package change recomputes the total through
        // onItemSelected instead.
        addTextWatcher(noOfTicketsField);

        // Starts the packages request. The spinner is filled later, in onFinish.
        getPackagesList(selectedEvent.optString("eventid"));

        return view;
    }

    /**
     * Text watcher to track the values of the Edit text view
     * This will be called when there is any text modification in text view
     *
     * @param editTextView {@link EditText}
     */
    private void addTextWatcher(EditText editTextView) {
        editTextView.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            public void afterTextChanged(Editable editable) {
                updateAmount();
            }
        });
    }

    /**
     * Writes the count times the selected package's amount into amountField. For example, 3
     * tickets at amount 150 give 450.0 through String.format. An empty count counts as 0. With the
     * hint selected, index -1 makes get throw. That case, a non-numeric count and a null
     * packagesArray are all logged, and the total keeps its old text.
     */
    private void updateAmount() {
        try {
            int noOfTickets = 0;

            if (!TextUtils.isEmpty(noOfTicketsField.getText().toString())) {
                noOfTickets = Integer.parseInt(noOfTicketsField.getText().toString());
            }
            String price = Utils.getString((JSONObject) packagesArray.get(ticketTypeSpinner.getSelectedItemPosition() - 1), "amount");
            // An empty price writes 0 so no earlier total is kept.
            if (!TextUtils.isEmpty(price)) {
                double valuePerTicket = Double.parseDouble(price);

                double amount = noOfTickets * valuePerTicket;
                amountField.setText(String.format("%s", amount));
            } else {
                amountField.setText("0");
            }

        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }


    /**
     * Checks the fields in a fixed order and stops at the first failure. It sets an error on that
     * field and focuses it, or shows a toast for spinner, limit and terms failures. Returning true
     * means a paid registration should follow. A zero total sends the free request from here
     * instead.
     */
    private boolean validateInputs() {
        if (TextUtils.isEmpty(fullNameField.getText().toString().trim())) {
            fullNameField.setError(app.getString(R.string.p_e_full_name));
            fullNameField.requestFocus();
            return false;
        }
        if (TextUtils.isEmpty(mobileNoField.getText().toString().trim())) {
            mobileNoField.setError(app.getString(R.string.p_e_mobile_number));
            mobileNoField.requestFocus();
            return false;
        }
        // Only the trimmed length is checked, so any text of 10 or more characters passes.
        if (mobileNoField.getText().toString().trim().length() < 10) {
            mobileNoField.setError(app.getString(R.string.p_e_valid_mobile_number));
            mobileNoField.requestFocus();
            return false;
        }
        if (!Utils.isEmailAddressValid(emailField.getText().toString().trim())) {
            emailField.setError(app.getString(R.string.error_invalid_email));
            emailField.requestFocus();
            return false;
        }
        // Position 0 is the hint, so a real package must be chosen.
        if (ticketTypeSpinner.getSelectedItemPosition() <= 0) {
            app.showToast(app, app.getString(R.string.p_s_ticket_type));
            return false;
        }
        if (TextUtils.isEmpty(noOfTicketsField.getText().toString().trim())) {
            noOfTicketsField.setError(app.getString(R.string.p_e_no_of_tickets));
            noOfTicketsField.requestFocus();
            return false;
        }
        // parseInt throws NumberFormatException for non-digit text, and that exception is caught
        // and logged in onClick.
        int noOfEnteredTickets = Integer.parseInt(noOfTicketsField.getText().toString().trim());
        if (noOfEnteredTickets <= 0) {
            noOfTicketsField.setError(app.getString(R.string.p_e_no_of_tickets));
            noOfTicketsField.requestFocus();
            return false;
        }
        try {
            if (packagesArray != null && packagesArray.length() > 0) {
                // The per-user limit is capped by the package's remaining tickets. For example,
                // useravailabletickets 4 and availabletickets 2 give a cap of 2, so entering 3 is
                // rejected. An empty per-user value becomes 0 and fails as limit reached, while an
                // empty remaining value is read as 6.
                String noOfUserAvlTkts = Utils.getString((JSONObject) packagesArray.get(ticketTypeSpinner.getSelectedItemPosition() - 1), "useravailabletickets");
                noOfUserAvlTkts = TextUtils.isEmpty(noOfUserAvlTkts) ? "0" : noOfUserAvlTkts;
                int noOfMaxUsrAvlTkts = Integer.parseInt(noOfUserAvlTkts);

                String availableTickets = Utils.getString((JSONObject) packagesArray.get(ticketTypeSpinner.getSelectedItemPosition() - 1), "availabletickets");
                availableTickets = TextUtils.isEmpty(availableTickets) ? "6" : availableTickets;
                int maxTickets = Integer.parseInt(availableTickets);

                // A package with no tickets left fails before the per-user limit is considered.
                if (maxTickets <= 0) {
                    noOfTicketsField.setError(app.getString(R.string.no_tickets));
                    noOfTicketsField.requestFocus();
                    return false;
                }

                if (noOfMaxUsrAvlTkts > maxTickets) {
                    noOfMaxUsrAvlTkts = maxTickets;
                }

                if (noOfMaxUsrAvlTkts <= 0) {
                    app.showToast(app, app.getString(R.string.events_reached_max_limit));
                    return false;
                }

                if (noOfEnteredTickets > noOfMaxUsrAvlTkts) {
                    // The !CNT! placeholder in the message is replaced with the availabletickets
                    // text.
                    String errorMsg = app.getString(R.string.max_tickets_size_cnt_only).replace("!CNT!", availableTickets);
                    noOfTicketsField.setError(errorMsg);
                    noOfTicketsField.requestFocus();
                    return false;
                }
            }
        } catch (JSONException e) {
            // A JSON failure here is only logged, so validation goes on to the terms check.
            TraceUtils.logException(e);
        }
        if (!termsCheckBox.isChecked()) {
            app.showToast(app, R.string.please_agree_terms_n_conditions);
            return false;
        }

        // The amount is whatever updateAmount last wrote. It is empty until a ticket type has
        // been selected.
        String amount = amountField.getText().toString().trim();

        // A zero amount means the ticket is free, so register directly without payment
        if (!TextUtils.isEmpty(amount) && Float.parseFloat(amount) <= 0) {
            // The false return stops onClick from also calling proceedToPayment.
            callFreeRegistration();
            return false;
        }
        return true;
    }

    /**
     * Builds the registration body from the form and the selected package. It hands the body, with
     * the displayed total, to the payment mode screen under service EVENTS and action 81, the same
     * action the free request sends as a header. Each call stamps a new tid from the current time
     * in milliseconds.
     */
    private void proceedToPayment() {
        JSONObject request = new JSONObject();
        try {
            request.put("tid", System.currentTimeMillis() + "");
            request.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            request.put("channel", "ANDROID");
            request.put("eventid", selectedEvent.optString("eventid"));
            request.put("FullName", fullNameField.getText().toString());
            request.put("UserMobileno", mobileNoField.getText().toString());
            request.put("UserEmailID", emailField.getText().toString());
            // Position minus one maps the spinner choice to its package entry, and validateInputs
            // has already ruled out the hint.
            request.put("Tickettype", Utils.getString((JSONObject) packagesArray.get(ticketTypeSpinner.getSelectedItemPosition() - 1), "type"));
            request.put("Tickettypeid", Utils.getString((JSONObject) packagesArray.get(ticketTypeSpinner.getSelectedItemPosition() - 1), "packageid"));
            request.put("Perticketprice", Utils.getString((JSONObject) packagesArray.get(ticketTypeSpinner.getSelectedItemPosition() - 1), "amount"));
            request.put("Nooftickets", noOfTicketsField.getText().toString());
            request.put("Amount", amountField.getText().toString());

            TraceUtils.logE("Event registration", "Complete Json for Event Transaction number: \n" + request.toString());
            String amountToBePaid = amountField.getText().toString();

            PaymentValues paymentValues = new PaymentValues();

            paymentValues.setAmountToBePaid(amountToBePaid);
            paymentValues.setBodyJson(request.toString());
            paymentValues.setServiceType("EVENTS");
            paymentValues.setServiceNameValue(app.getString(R.string.event_registration));
            paymentValues.setApplicationNumber("");
            paymentValues.setActionId("81");

            app.launchPaymentModeOptions(paymentValues);
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * Posts the same fields as proceedToPayment plus filler payment fields to the domain server,
     * with signing on and request code 101, whose reply onFinish handles. The payment references
     * reuse the tid prefixed by a space, and cardtype and accountno are a single space. A JSON
     * failure is logged, and the body built so far is still sent.
     */
    public void callFreeRegistration() {

        String serverUrl = Utils.getPropertyValue(app, "domain");
        HTTPPostTask mHttpPost = new HTTPPostTask(app, this);
        mHttpPost.setSignatureEnable(true);
        Item headers = APIConstants.getReqHeaders(app);
        headers.setAttribute("Service", "EVENTS");
        headers.setAttribute("Action", "81");
        headers.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        mHttpPost.setHeaders(headers);
        mHttpPost.setContentType("application/json");
        JSONObject requestObjRoot = new JSONObject();
        try {
            // The time is read once, so tid, authcode, imitransid and ptransid all carry the same
            // value.
            long tid = System.currentTimeMillis();
            requestObjRoot.put("tid", tid + "");
            requestObjRoot.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            requestObjRoot.put("channel", "ANDROID");
            requestObjRoot.put("eventid", selectedEvent.optString("eventid"));
            requestObjRoot.put("FullName", fullNameField.getText().toString());
            requestObjRoot.put("UserMobileno", mobileNoField.getText().toString());
            requestObjRoot.put("UserEmailID", emailField.getText().toString());
            requestObjRoot.put("Tickettype", Utils.getString((JSONObject) packagesArray.get(ticketTypeSpinner.getSelectedItemPosition() - 1), "type"));
            requestObjRoot.put("Tickettypeid", Utils.getString((JSONObject) packagesArray.get(ticketTypeSpinner.getSelectedItemPosition() - 1), "packageid"));
            requestObjRoot.put("Perticketprice", Utils.getString((JSONObject) packagesArray.get(ticketTypeSpinner.getSelectedItemPosition() - 1), "amount"));
            requestObjRoot.put("Nooftickets", noOfTicketsField.getText().toString());
            requestObjRoot.put("Amount", amountField.getText().toString());

            requestObjRoot.put("authcode", " " + tid);
            requestObjRoot.put("cardtype", " ");
            requestObjRoot.put("imitransid", " " + tid);
            requestObjRoot.put("ptransid", " " + tid);
            requestObjRoot.put("accountno", " ");
            requestObjRoot.put("email", apiDao.getString("email", ""));
            requestObjRoot.put("userName", apiDao.getString("firstname", ""));
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
        String userRequest = requestObjRoot.toString();
        mHttpPost.userRequest(app.getString(R.string.please_wait), 101, serverUrl, userRequest);
        app.analyticEventWithBundle("Events", "Free Registration of Event", null);
    }

    /**
     * Requests the ticket packages for eventId with action 67 and request code 1. The body only
     * names the user's mobile number, the channel and the event.
     */
    public void getPackagesList(String eventId) {
        String serverUrl = Utils.getPropertyValue(app, "domain");
        HTTPPostTask mHttpPost = new HTTPPostTask(app, this);
        mHttpPost.setSignatureEnable(true);
        Item headers = APIConstants.getReqHeaders(app);
        headers.setAttribute("Service", "EVENTS");
        headers.setAttribute("Action", "67");
        headers.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        mHttpPost.setHeaders(headers);
        mHttpPost.setContentType("application/json");
        JSONObject requestObjRoot = new JSONObject();
        try {
            requestObjRoot.put("tid", System.currentTimeMillis() + "");
            requestObjRoot.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            requestObjRoot.put("channel", "ANDROID");
            requestObjRoot.put("eventid", eventId);
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
        String userRequest = requestObjRoot.toString();

        mHttpPost.userRequest(app.getString(R.string.please_wait), 1, serverUrl, userRequest);
        app.analyticEventWithBundle("Events", "Get packages By Event ID", null);
    }

    /**
     * Sets the host title and records the screen view once the host activity exists.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        interactionListener.onFragmentInteraction(app.getString(R.string.events), app.getString(R.string.registration), false);
        AppAnalytic.getInstance(app).analyticScreen(app, app.getString(R.string.event_registration));
    }

    /**
     * Dispatches by request code. For code 1 with resCode 000, packagesdetial replaces
     * packagesArray and its type names fill the spinner, with the hint inserted at index 0, so
     * spinner position p shows package p - 1. Other result codes show resDesc. For code 101, only
     * a 000 reply shows resDesc, passing the extra true flag. A null response does nothing, and
     * parse failures are logged.
     */
    @Override
    public void onFinish(Object response, int requestCode) {
        if (requestCode == 1) {
            try {
                if (response != null) {
                    TraceUtils.logE("Event packages", response.toString());
                    JSONObject jsonObject = new JSONObject(response.toString());
                    String resCode = jsonObject.optString("resCode");
                    if ("000".equalsIgnoreCase(resCode)) {
                        packagesArray = jsonObject.optJSONArray("packagesdetial");
                        List<String> strings = Utils.getStringListFromJson(packagesArray, "type");
                        strings.add(0, app.getString(R.string.ticket_type));
                        Utils.setSpinnerValues(app, ticketTypeSpinner, strings);
                    } else {
                        app.showResDescMsg(jsonObject, "resDesc");
                    }
                }
            } catch (Exception e) {
                TraceUtils.logException(e);
            }
        } else if (requestCode == 101) {
            try {
                if (response != null) {
                    TraceUtils.logE("Event packages", response.toString());
                    JSONObject jsonObject = new JSONObject(response.toString());
                    String resCode = jsonObject.optString("resCode");
                    if ("000".equalsIgnoreCase(resCode)) {
                        TraceUtils.logE("Reg free==", jsonObject.optString("resDesc"));
                        app.showResDescMsg(jsonObject, "resDesc", true);
                    }
                }
            } catch (Exception e) {
                TraceUtils.logException(e);
            }
        }
    }

    /**
     * Both requests report failures the same way, as a toast of the message. The request code is
     * not used.
     */
    @Override
    public void onError(String message, int requestCode) {
        app.showToast(app, message);
    }

    /**
     * For a real package, shows its amount as the ticket price, or hides the price and total and
     * shows 0 when its type is Free in any letter case. The hint position only resets the price to
     * 0. updateAmount then runs in every case. The package is read from the spinner's current
     * selection, not from the position argument.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        try {
            if (position > 0) {
                if (!"Free".equalsIgnoreCase(Utils.getString((JSONObject) packagesArray.get(ticketTypeSpinner.getSelectedItemPosition() - 1), "type"))) {
                    ticketPriceLayout.setVisibility(View.VISIBLE);
                    amountLayout.setVisibility(View.VISIBLE);
                    ticketPriceField.setText(Utils.getString((JSONObject) packagesArray.get(ticketTypeSpinner.getSelectedItemPosition() - 1), "amount"));
                } else {
                    ticketPriceLayout.setVisibility(View.GONE);
                    amountLayout.setVisibility(View.GONE);
                    ticketPriceField.setText("0");
                }
            } else {
                ticketPriceField.setText("0");
            }
            updateAmount();
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Moves the given spinner to the chosen position. A changed selection then reaches
     * onItemSelected, which refreshes the price and total.
     */
    @Override
    public void selectedPosition(Integer position, Spinner spinner) {
        TraceUtils.logE("Selected spinner position: ", "Selected spinner position: " + position);
        spinner.setSelection(position);
    }
}

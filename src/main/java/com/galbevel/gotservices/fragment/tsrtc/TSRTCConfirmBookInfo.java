/*
 * Shows a confirmation screen for a bus booking and hands it off to payment. onCreateView reads a
 * saved booking JSON from the fragment arguments and fills three linear layouts with journey rows,
 * passenger rows and fare rows. The order of the two label maps sets the display order, and keys
 * missing from the booking are skipped. The continue button builds a payment request body from the
 * same booking JSON and passes it to the host activity's payment mode launcher. The host Context
 * must be both a TAppFolio and an OnFragmentInteractionListener, because onAttach casts it to
 * each.
 */
package com.galbevel.gotservices.fragment.tsrtc;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galbevel.gotservices.R;
import com.galbevel.gotservices.TAppFolio;
import com.galbevel.gotservices.common.AppAnalytic;
import com.galbevel.gotservices.controls.BookInfo;
import com.galbevel.gotservices.dao.APIDao;
import com.galbevel.gotservices.dto.PaymentValues;
import com.galbevel.gotservices.fragment.Parent;
import com.galbevel.gotservices.utils.TraceUtils;
import com.galbevel.gotservices.utils.Utils;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TSRTCConfirmBookInfo extends Parent {

    /**
     * Cached view: onCreateView returns it on later calls, so arguments are parsed and rows are
     * built once per fragment instance.
     */
    private View rootView;
    private String serviceTitle, deptTitle;
    private TAppFolio appFolio;
    private JSONObject bookingJson;
    private LinearLayout journeyInfoLayout, fareInfoLayout, passengerInfoLayout;
    private OnFragmentInteractionListener interactionListener;
    private String rupeeSymbol;
    /**
     * Keys are booking JSON field names and values are localized labels; LinkedHashMap keeps
     * insertion order, so rows appear in the order they are put in onCreateView.
     */
    private final LinkedHashMap<String, String> journeyLabels = new LinkedHashMap<>();
    private final LinkedHashMap<String, String> fareLabels = new LinkedHashMap<>();

    @Override
    public void onAttach(@NotNull Context context) {
        super.onAttach(context);
        // Both casts throw ClassCastException if the host activity does not implement these types;
        // every later call through appFolio and interactionListener depends on them.
        appFolio = (TAppFolio) context;
        interactionListener = (OnFragmentInteractionListener) context;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The titles are set in onCreateView, which runs before onActivityCreated, so they hold
        // the argument values here, or null when there were no arguments.
        interactionListener.onFragmentInteraction(deptTitle, serviceTitle, false);
        AppAnalytic.getInstance(appFolio).analyticScreen(appFolio, serviceTitle);

    }

    @Override
    public void onClick(View view) {
        try {
            appFolio.hideOnlySoftKeyboard();
            int viewId = view.getId();
            if (viewId == R.id.continueButton) {
                proceedToPayment();
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The locale is applied on every call, before the cached-view check, so it is also
        // reapplied when the existing view is reused.
        String localeInit = appFolio.getResources().getStringArray(R.array.lang_locale)[APIDao.getInstance(appFolio).getLocaleIndex()];
        Utils.setLocale(appFolio, localeInit);

        if (rootView != null) {
            return rootView;
        }
        rupeeSymbol = appFolio.getString(R.string.rupee_symbol);
        rootView = inflater.inflate(R.layout.fragment_tsrtc_confirm_book_seat, container, false);
        try {
            Bundle bundle = getArguments();
            if (bundle != null) {
                serviceTitle = getArguments().getString("serviceTitle", "");
                deptTitle = getArguments().getString("deptTitle");

                // The booking arrives as a JSON string inside the serializable BookInfo;
                // bookingJson is then shared by the populate methods and proceedToPayment.
                BookInfo bInfo = (BookInfo) getArguments().getSerializable("bookInfo");
                String strBookInfo = bInfo.getSavedBookInfo();
                bookingJson = new JSONObject(strBookInfo);
            }

            setHasOptionsMenu(true);

            // These puts run once, because the cached-view return above skips this block on later
            // calls.
            journeyLabels.put("serviceNo", appFolio.getString(R.string.service_no));
            journeyLabels.put("serviceName", appFolio.getString(R.string.service_name));
            journeyLabels.put("boardingPoint", appFolio.getString(R.string.boarding_point));
            journeyLabels.put("destination", appFolio.getString(R.string.destination));
            journeyLabels.put("adults", appFolio.getString(R.string.adults));
            journeyLabels.put("childs", appFolio.getString(R.string.children));
            journeyLabels.put("seatNos", appFolio.getString(R.string.total_seats));

            fareLabels.put("basicFare", appFolio.getString(R.string.seat_fare));
            fareLabels.put("tollFare", appFolio.getString(R.string.toll_fee));
            fareLabels.put("levyFare", appFolio.getString(R.string.levy_fare));
            fareLabels.put("srtFee", appFolio.getString(R.string.srt_fare));
            fareLabels.put("concessionAmount", appFolio.getString(R.string.concession_amount));
            fareLabels.put("accommodationAmount", appFolio.getString(R.string.accommodation_amount));
            fareLabels.put("bankTxnAmount", appFolio.getString(R.string.bank_txn_amount));
            fareLabels.put("commissionAdult", appFolio.getString(R.string.adult_commission));
            fareLabels.put("totalAmount", appFolio.getString(R.string.total_fare));

            journeyInfoLayout = (LinearLayout) rootView.findViewById(R.id.llJourneyInfo);
            fareInfoLayout = (LinearLayout) rootView.findViewById(R.id.llFareInfo);
            passengerInfoLayout = (LinearLayout) rootView.findViewById(R.id.llPassengerInfo);

            Button continueButton = rootView.findViewById(R.id.continueButton);
            continueButton.setOnClickListener(this);

            // Any exception in this block, such as a JSON parse error, is logged, and whatever
            // view was built so far is still returned.
            populateJourneyInfo(bookingJson);
            // optJSONArray returns null when the key is absent or not an array; populatePassengers
            // then just leaves its layout empty.
            JSONArray passengerInfo = bookingJson.optJSONArray("passengerInfo");
            populatePassengers(passengerInfo);
            populateFareInfo(bookingJson);
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            interactionListener.onFragmentInteraction(serviceTitle, null, false);
        }
    }

    /**
     * Builds the request body from the booking's ids and the stored mobile number, then wraps it
     * in PaymentValues. The amount is the booking's totalAmount string, which optString turns into
     * an empty string when absent. If a put fails, the error is logged and the partly filled
     * header is still sent on.
     */
    private void proceedToPayment() {
        JSONObject objHeader = new JSONObject();
        try {
            // tid and DigitalId come from separate clock reads, so they can differ by a
            // millisecond.
            objHeader.put("tid", System.currentTimeMillis() + "");
            objHeader.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            objHeader.put("channel", "ANDROID");
            objHeader.put("DigitalId", System.currentTimeMillis() + "");
            objHeader.put("bookingid", bookingJson.optString("bookingId"));
            // The reverse booking id and reverse reference are always sent empty from this screen.
            objHeader.put("rbookingid", "");
            objHeader.put("rapirefernceno", "");
            objHeader.put("apirefernceno", bookingJson.optString("apiReferenceNo"));
            objHeader.put("paymode", "!PAYMODE!");
            objHeader.put("mcheckno", "!MCHECKNO!");
            objHeader.put("transcode", "!TRANSCODE!");
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }

        String strTotalFare = bookingJson.optString("totalAmount");
        PaymentValues pv = new PaymentValues();
        pv.setAmountToBePaid(strTotalFare);
        pv.setBodyJson(objHeader.toString());
        pv.setServiceType("TSRTC");
        pv.setServiceNameValue(serviceTitle);
        pv.setApplicationNumber(bookingJson.optString("bookingId"));
        pv.setActionId("10");

        appFolio.launchPaymentModeOptions(pv);

    }
    
    /**
     * Adds one label/value row per fare key with a non-empty value, in fareLabels order. The value
     * is the rupee symbol string, a space, then the raw JSON value; for example, basicFare "250"
     * shows as the symbol followed by " 250". An exception ends the loop, leaving the rows added
     * so far.
     */
    private void populateFareInfo(JSONObject bookInfo) {
        try {
            // Clearing first keeps a repeated call from duplicating rows.
            fareInfoLayout.removeAllViews();
            LayoutInflater inflater = LayoutInflater.from(appFolio);
            for (Map.Entry<String, String> entry : fareLabels.entrySet()) {
                String key = entry.getKey();
                // optString yields an empty string for a missing key, so absent and empty fields
                // are skipped alike.
                if (TextUtils.isEmpty(bookInfo.optString(key))) {
                    continue;
                }

                // With no parent passed, the item root's layout_* attributes are not applied when
                // it is added to the layout.
                View view = inflater.inflate(R.layout.item_key_value, null, false);
                TextView labelTextView = view.findViewById(R.id.label);
                TextView labelValueTextView = view.findViewById(R.id.labelvalue);
                labelTextView.setText(fareLabels.get(key));
                labelValueTextView.setText(String.format("%s %s", rupeeSymbol, bookInfo.optString(key)));
                
                fareInfoLayout.addView(view);
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * Same row building as populateFareInfo, but over journeyLabels, with the value shown as-is
     * and no currency prefix.
     */
    private void populateJourneyInfo(JSONObject bookInfo) {
        try {
            journeyInfoLayout.removeAllViews();
            LayoutInflater inflater = LayoutInflater.from(appFolio);
            for (Map.Entry<String, String> entry : journeyLabels.entrySet()) {
                String key = entry.getKey();
                if (TextUtils.isEmpty(bookInfo.optString(key))) {
                    continue;
                }
                
                View view = inflater.inflate(R.layout.item_key_value, null, false);
                TextView labelTextView = view.findViewById(R.id.label);
                TextView labelValueTextView = view.findViewById(R.id.labelvalue);
                labelTextView.setText(journeyLabels.get(key));
                labelValueTextView.setText(bookInfo.optString(key));
                
                journeyInfoLayout.addView(view);
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }
    
    /**
     * Inflates one row layout per passenger, showing the column header only in the first inflated
     * layout (index 0). Passengers whose iscancelled is "true" in any case are not added at all.
     * The serial number is the array index plus one, so skipped entries leave gaps: if the second
     * of three passengers is cancelled, the rows read 1 and 3.
     */
    private void populatePassengers(JSONArray passengersArray) {
        try {
            passengerInfoLayout.removeAllViews();
            if (passengersArray == null) {
                return;
            }

            LayoutInflater inflater = LayoutInflater.from(appFolio);
            for (int i = 0; i < passengersArray.length(); i++) {
                View view = inflater.inflate(R.layout.item_passenger_detail_header_value_vertical, null, false);
                View headerView = view.findViewById(R.id.headerRowLayout);
                View valueView = view.findViewById(R.id.rowValuesLayout);
                
                if (i > 0) {
                    headerView.setVisibility(View.GONE);
                }

                TextView row1SnoValTextView = valueView.findViewById(R.id.row1SnoValue);
                TextView row1NameValTextView = valueView.findViewById(R.id.row1NameValue);
                TextView row1CategoryTextView = valueView.findViewById(R.id.row1CategoryValue);
                TextView row1SeatValTextView = valueView.findViewById(R.id.row1SeatValue);
                TextView row1AgeValTextView = valueView.findViewById(R.id.row1AgeValue);
                

                // getJSONObject throws if an element is not an object; the outer catch logs it and
                // the remaining passengers are not shown.
                JSONObject passengerObj = passengersArray.getJSONObject(i);
                if ("true".equalsIgnoreCase(passengerObj.optString("iscancelled"))) {
                    valueView.setVisibility(View.GONE);
                    continue;
                }

                // Locale.US keeps the digits ASCII whatever locale was set in onCreateView.
                String contextStr = String.format(Locale.US, "%d", (i + 1));
                row1SnoValTextView.setText(contextStr);
                row1NameValTextView.setText(Utils.getString(passengerObj, "name"));

                String genderCode = Utils.getString(passengerObj, "genderCode");
                // Code "24" shows M and "25" shows F; any other code leaves the category cell
                // blank.
                if ("24".equalsIgnoreCase(genderCode)) {
                    row1CategoryTextView.setText("M");
                } else if ("25".equalsIgnoreCase(genderCode)) {
                    row1CategoryTextView.setText("F");
                }

                row1AgeValTextView.setText(Utils.getString(passengerObj, "age"));
                row1SeatValTextView.setText(Utils.getString(passengerObj, "seatDetails"));
                
                passengerInfoLayout.addView(view);
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }
}

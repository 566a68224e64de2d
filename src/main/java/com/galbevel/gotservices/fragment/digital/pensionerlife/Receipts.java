/*
 * Lists a pensioner's receipts for a date range within the last year, split into registration and
 * authentication tabs. onCreateView sets both dates to today and fetches the list. Picking either
 * date re-checks the range and fetches again only when the from date is not after the to date.
 * fetchReceipts posts request 10022, and onFinish splits the returned array by receipt_type and
 * shows the array for the selected tab. Tapping a row's details view posts request 10023 with that
 * row's ackno, and a success response opens a registration or authentication receipt screen,
 * chosen by the tab selected when the response arrives.
 */
package com.galbevel.gotservices.fragment.digital.pensionerlife;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galbevel.gotservices.R;
import com.galbevel.gotservices.TAppFolio;
import com.galbevel.gotservices.adapter.PensionerReceiptsAdapter;
import com.galbevel.gotservices.common.AppAnalytic;
import com.galbevel.gotservices.common.Item;
import com.galbevel.gotservices.constants.APIConstants;
import com.galbevel.gotservices.dao.APIDao;
import com.galbevel.gotservices.dialogfragments.ConfirmDetailsDialog;
import com.galbevel.gotservices.dialogfragments.MessageDialog;
import com.galbevel.gotservices.fragment.Parent;
import com.galbevel.gotservices.tasks.HTTPPostTask;
import com.galbevel.gotservices.utils.TraceUtils;
import com.galbevel.gotservices.utils.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lifecycle hooks, click routing and HTTPPostTask callbacks all arrive through this one object,
 * and the request code passed to userRequest is what tells onFinish which response it holds.
 */
public class Receipts extends Parent implements DatePickerDialog.OnDateSetListener {

    private View rootView;
    private Parent.OnFragmentInteractionListener listener;
    private TAppFolio activity;
    private EditText fromDateEdt, toDateEdt;
    private RecyclerView receiptsList;
    private TextView noDataText, registrationTab, authenticationTab;
    private APIDao apiDao;
    private PensionerReceiptsAdapter receiptsAdapter;
    /**
     * Rebuilt together by splitReceipts and set to null together, so the two tabs always come from
     * the same response; null is shown as the no-data text.
     */
    private JSONArray registrationReceipts, authenticationReceipts;
    /**
     * Starts true, so the first fetch shows registration receipts; it also picks which detail
     * fragment onFinish opens for request 10023.
     */
    private boolean showingRegistration = true;
    /**
     * Both hold yyyy-MM-dd strings written by updateDateField; they feed both validateDateRange
     * and the request body of fetchReceipts.
     */
    private String toDate, fromDate;

    @Override
    public void onAttach(@NotNull Context context) {
        super.onAttach(context);
        // The host context must be a TAppFolio that also implements OnFragmentInteractionListener,
        // or these casts throw ClassCastException.
        activity = (TAppFolio) context;
        listener = (Parent.OnFragmentInteractionListener) context;
    }

    @Override
    public void onClick(View view) {
        try {
            activity.hideOnlySoftKeyboard();
            int id = view.getId();
            if (id == R.id.tv_details) {
                // The tag is read as the row's position in the adapter's items; a missing or
                // non-Integer tag throws here and is only logged by the catch below.
                final int pos= (int) view.getTag();
                if(receiptsAdapter != null && receiptsAdapter.getItems() != null)
                    fetchReceiptDetail(receiptsAdapter.getItems().getJSONObject(pos));
            } else if (id == R.id.tv_registrtaion) {
                // Switching tabs does not refetch; it redraws from the arrays kept from the last
                // 10022 response.
                showingRegistration = true;
                registrationTab.setBackgroundColor(activity.getResources().getColor(R.color.blue));
                registrationTab.setTextColor(activity.getResources().getColor(R.color.white));
                authenticationTab.setBackgroundColor(activity.getResources().getColor(R.color.white));
                authenticationTab.setTextColor(activity.getResources().getColor(R.color.black));
                showReceipts(receiptsList, registrationReceipts);
            } else if (id == R.id.tv_authentication) {
                showingRegistration = false;
                authenticationTab.setBackgroundColor(activity.getResources().getColor(R.color.blue));
                authenticationTab.setTextColor(activity.getResources().getColor(R.color.white));
                registrationTab.setBackgroundColor(activity.getResources().getColor(R.color.white));
                registrationTab.setTextColor(activity.getResources().getColor(R.color.black));
                showReceipts(receiptsList, authenticationReceipts);
            } else if (id == R.id.et_from) {
                Calendar c = Calendar.getInstance();
                int mYear = c.get(Calendar.YEAR); // current year
                int mMonth = c.get(Calendar.MONTH); // current month
                int mDay = c.get(Calendar.DAY_OF_MONTH); // current day
                // Passing this routes the chosen date to onDateSet, which always writes the from
                // date.
                DatePickerDialog pDate = new DatePickerDialog(activity, this, mYear, mMonth, mDay);
                Calendar calendar1 = Calendar.getInstance();
                // The picker allows one year back up to now, so a from date outside the last year
                // cannot be chosen.
                calendar1.add(Calendar.YEAR, -1);
                pDate.getDatePicker().setMinDate(calendar1.getTime().getTime());
                pDate.getDatePicker().setMaxDate(System.currentTimeMillis());
                pDate.show();
            } else if (id == R.id.et_to) {
                Calendar c1 = Calendar.getInstance();
                int mYear1 = c1.get(Calendar.YEAR); // current year
                int mMonth1 = c1.get(Calendar.MONTH); // current month
                int mDay1 = c1.get(Calendar.DAY_OF_MONTH); // current day
                // A lambda is used so the to date goes to onToDateSelected rather than onDateSet,
                // which would overwrite the from date instead.
                DatePickerDialog pDate1 = new DatePickerDialog(activity, (view1, year, month, dayOfMonth) -> onToDateSelected(view1, year, month, dayOfMonth), mYear1, mMonth1, mDay1);
                // Limit selection to the last year, up to today
                Calendar calendar2 = Calendar.getInstance();
                calendar2.add(Calendar.YEAR, -1);
                pDate1.getDatePicker().setMinDate(calendar2.getTime().getTime());
                pDate1.getDatePicker().setMaxDate(System.currentTimeMillis());
                pDate1.show();
            }
        } catch (Exception e) {
            // Any failure in a click path is logged and the click then has no further effect.
            TraceUtils.logException(e);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        listener.onFragmentInteraction(activity.getString(R.string.receipts), activity.getString(R.string.pensioner), false);
        AppAnalytic.getInstance(activity).analyticScreen(activity, "PensionerReceipts");
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //   setLocale
        String languageArr[] = this.activity.getResources().getStringArray(R.array.lang_locale);
        // The locale is applied on every call, before the cached view is returned below.
        Utils.setLocale(this.activity, languageArr[APIDao.getInstance(this.activity).getLocaleIndex()]);
        // Reusing rootView keeps the views, listeners and loaded list; the default dates and the
        // first fetch below happen only when the view is first built.
        if (rootView != null)
            return rootView;

        rootView = inflater.inflate(R.layout.fragment_pensioner_receipts, container, false);
        apiDao = APIDao.getInstance(activity);
        setHasOptionsMenu(true);
        fromDateEdt = rootView.findViewById(R.id.et_from);
        toDateEdt = rootView.findViewById(R.id.et_to);
        receiptsList = rootView.findViewById(R.id.rv_registrations);
        noDataText = rootView.findViewById(R.id.tv_nodata);
        registrationTab = rootView.findViewById(R.id.tv_registrtaion);
        authenticationTab = rootView.findViewById(R.id.tv_authentication);

        fromDateEdt.setOnClickListener(this);
        toDateEdt.setOnClickListener(this);
        authenticationTab.setOnClickListener(this);
        registrationTab.setOnClickListener(this);
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day   = cal.get(Calendar.DAY_OF_MONTH);
        // Both dates start as today, so the first request covers today from 00:00:00 to 23:59:59.
        updateDateField(year,month,day,true,toDateEdt);
        updateDateField(year,month,day,false,fromDateEdt);

        activity.createPrequisitesAndDescriptionLayout(rootView, this, 138, activity.getString(R.string.receipts), true);
        fetchReceipts();
        return rootView;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        try {
            updateDateField(year,month,dayOfMonth,false,fromDateEdt);
            // Arguments go to-then-from, matching validateDateRange's parameter order.
            validateDateRange(toDate, fromDate);
        }catch (Exception ex){
            TraceUtils.logException(ex);
        }
    }

    @Override
    public void onError(String code, int addInfo) {
        activity.showToast(activity, code);
    }

    @Override
    public void onFinish(Object result, int addInfo) {
        try {
            // 10022 is the code fetchReceipts passes to userRequest, so this branch handles the
            // receipt list.
            if (addInfo == 10022) {
                if (result != null) {
                    JSONObject jObject = new JSONObject(result.toString());
                    // A resCode of "000" is the only value treated as success; anything else,
                    // including a missing field, clears the list.
                    if ("000".equalsIgnoreCase(jObject.optString("resCode"))) {
                        splitReceipts(Utils.getJsonArray(jObject.optString("receipts")));
                        if(showingRegistration)
                            showReceipts(receiptsList, registrationReceipts);
                        else
                            showReceipts(receiptsList, authenticationReceipts);
                    } else {
                        // Clearing both arrays keeps the other tab from showing receipts of an
                        // earlier range. A null result skips both branches and leaves the current
                        // list on screen.
                        registrationReceipts = authenticationReceipts =  null;
                        showReceipts(receiptsList, null);
                    }
                }
            } else if (addInfo == 10023) {
                if (result != null) {
                    JSONObject jObject = new JSONObject(result.toString());
                    if ("000".equalsIgnoreCase(jObject.optString("resCode"))) {
                        // The tab selected when the response arrives decides the screen, so
                        // switching tabs during the request changes which fragment opens.
                        Parent fragment = showingRegistration ? RegistrationReceipt.newInstance(jObject) : AuthenticationReceipt.newInstance(jObject);
                        activity.replaceFragment(fragment, showingRegistration ? "RegistrationReceipt" : "AuthenticationReceipt");
                    } else
                        MessageDialog.newInstance(activity.getString(R.string.message), "", activity.getResDescMsg(jObject, "resDesc")).show(activity.getSupportFragmentManager(), "msgDetailDialog");
                }
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden)
            listener.onFragmentInteraction(activity.getString(R.string.receipts), activity.getString(R.string.pensioner), false);
    }

    /**
     * Only a negative difference, meaning from is after to, is rejected with a toast; equal dates
     * give zero and still fetch, since the request spans the whole day.
     */
    public void printDifference(Date startDate, Date endDate) {
        long different = endDate.getTime() - startDate.getTime();
        if (different < 0) {
            activity.showToast(activity, activity.getString(R.string.from_date_diffe));
        }
        else {
            fetchReceipts();
        }
    }

    public void showConfirmationDialog() {
        ConfirmDetailsDialog dialog = new ConfirmDetailsDialog();
        dialog.setParent(this);
        dialog.show(activity.getSupportFragmentManager(), "confirmDialog");
    }

    /**
     * month arrives zero-based from Calendar and DatePicker, hence the plus one. For example month
     * 0 and day 5 give the display text 05/01/year and the stored string year-01-05.
     */
    private void updateDateField(int year, int month, int dayOfMonth, boolean isTo, EditText dateTime) {
        int pMonth = month + 1;
        String ipMonth = pMonth + "";
        String ipDay = dayOfMonth + "";
        if (pMonth < 10) {
            ipMonth = "0" + pMonth;
        }
        if (dayOfMonth < 10) {
            ipDay = "0" + dayOfMonth;
        }
        String fromDateStr1 = ipDay + "/" + ipMonth + "/" + year;
        // The field shows dd/MM/yyyy, but the stored string is yyyy-MM-dd, the form
        // validateDateRange parses and fetchReceipts sends.
        if(isTo)
            toDate = year + "-" + ipMonth + "-" + ipDay;
        else
            fromDate = year + "-" + ipMonth + "-" + ipDay ;
        try {
            dateTime.setText(fromDateStr1);
        }catch (Exception ex){
            TraceUtils.logException(ex);
        }

    }

    private void onToDateSelected(DatePicker view1, int year1, int month1, int dayOfMonth1) {
        updateDateField(year1, month1, dayOfMonth1, true, toDateEdt);
        validateDateRange(toDate, fromDate);
    }

    private void validateDateRange(String toDate, String fromDate) {
        // Nothing happens while either date is empty; after onCreateView both are set, so this
        // check only matters before the first view is built.
        if(!TextUtils.isEmpty(toDate) && !TextUtils.isEmpty(fromDate)) {
            // Locale.US fixes digit parsing regardless of the locale set in onCreateView.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            try {
                Date date1 = formatter.parse(toDate);
                Date date2 = formatter.parse(fromDate);

                // The from date is passed as the start and the to date as the end, so to minus
                // from is negative only when the range is reversed.
                printDifference(date2, date1);

            } catch (ParseException e) {
                TraceUtils.logException(e);
            }
        }
    }

    private void fetchReceipts() {
        HTTPPostTask task;
        Item headerItem;
        JSONObject reqArray = new JSONObject();
        try {
            task = new HTTPPostTask(activity, this);
            task.setSignatureEnable(true);
            headerItem = APIConstants.getReqHeaders(activity);
            headerItem.setAttribute("Service", "PENSIONERS");
            headerItem.setAttribute("Action", "8");
            headerItem.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
            task.setHeaders(headerItem);
            task.setContentType("application/json");

            reqArray.put("tid", System.currentTimeMillis() + "");
            reqArray.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            reqArray.put("channel", "ANDROID");
            // Appending start-of-day and end-of-day times makes the range include every receipt on
            // both boundary days.
            reqArray.put("fromdate", fromDate + " 00:00:00");
            reqArray.put("todate", toDate + " 23:59:59");
            String url = Utils.getPropertyValue(activity, "domain");
            String data = reqArray.toString();
            // 10022 routes the response to the list branch of onFinish.
            task.userRequest(activity.getString(R.string.please_wait), 10022, url, data);
        } catch (Exception ex) {
            TraceUtils.logException(ex);
        }
    }

    private void showReceipts(RecyclerView list, JSONArray items) {
        list.setNestedScrollingEnabled(false);
        // A new layout manager is set on every call, so each redraw starts from a fresh layout.
        list.setLayoutManager(new LinearLayoutManager(activity));
        if (items != null && items.length() > 0) {
            // A new adapter is made per redraw, so receiptsAdapter always holds the items shown on
            // screen, and onClick's row position indexes into the current tab. For an empty array
            // it keeps the previous adapter, but the list is hidden so no row can be tapped.
            receiptsAdapter = new PensionerReceiptsAdapter(activity);
            receiptsAdapter.setItems(items);
            receiptsAdapter.setOnClickListener(this);
            list.setAdapter(receiptsAdapter);
            list.setVisibility(View.VISIBLE);
            noDataText.setVisibility(View.GONE);
        } else {
            list.setVisibility(View.GONE);
            noDataText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Lists are rebuilt only for a non-empty array. For an empty or null array, both lists are
     * cleared, as the range has no receipts. A receipt_type of A goes to authentication, and any
     * other value, including a missing one, goes to registration.
     */
    private void splitReceipts( JSONArray items) {
        if (items != null && items.length() > 0) {
            registrationReceipts = new JSONArray();
            authenticationReceipts = new JSONArray();
            for (int index = 0, size = items.length(); index < size; index++) {
                try {
                    JSONObject json = items.getJSONObject(index);
                    if (json.optString("receipt_type").equalsIgnoreCase("A"))
                        authenticationReceipts.put(json);
                    else
                        registrationReceipts.put(json);
                } catch (JSONException e) {
                    // An element that is not a JSON object is logged and skipped; the rest of the
                    // array is still sorted.
                    TraceUtils.logException(e);
                }
            }
        } else {
            registrationReceipts = authenticationReceipts = null;
        }
    }

    private void fetchReceiptDetail(JSONObject data) {
        HTTPPostTask task;
        Item headerItem;
        JSONObject reqArray = new JSONObject();
        try {
            task = new HTTPPostTask(activity, this);
            task.setSignatureEnable(true);
            headerItem = APIConstants.getReqHeaders(activity);
            headerItem.setAttribute("Service", "PENSIONERS");
            headerItem.setAttribute("Action", "9");
            headerItem.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
            task.setHeaders(headerItem);
            TraceUtils.logE("TAppFolio", "Request Headers: " + headerItem);
            task.setContentType("application/json");

            reqArray.put("tid", System.currentTimeMillis() + "");
            reqArray.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            reqArray.put("channel", "ANDROID");
            // The ackno comes from the tapped row; optString gives an empty string if the row has
            // none.
            reqArray.put("ackno", data.optString("ackno"));
            String url = Utils.getPropertyValue(activity, "domain");
            String data1 = reqArray.toString();
            // 10023 routes the response to the detail branch of onFinish.
            task.userRequest(activity.getString(R.string.please_wait), 10023, url, data1);
        } catch (Exception ex) {
            TraceUtils.logException(ex);
        }
    }
}

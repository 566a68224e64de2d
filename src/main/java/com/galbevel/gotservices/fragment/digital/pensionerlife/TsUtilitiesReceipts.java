/*
 * Lists a pensioner's receipts for a chosen date range and opens the detail of a selected one.
 * onCreateView inflates once and sets both dates to today. It reads the service arguments to get
 * deptCode, then calls fetchReceipts, whose reply comes back to onFinish under id 10022 and is
 * filtered to type "A" receipts before showReceipts binds them. Changing either date in its picker
 * updates fromDateIso or toDateIso and fetches again when the range is valid. Tapping a row posts
 * its ack number under id 10023, and a successful reply replaces this screen with
 * TsUtilitiesAuthenticationReceipt. fromDateIso, toDateIso, deptCode, filteredReceipts and
 * receiptsAdapter are shared by these steps.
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
import androidx.core.text.HtmlCompat;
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

public class TsUtilitiesReceipts extends Parent implements DatePickerDialog.OnDateSetListener {
	private APIDao apiDao;

	private TAppFolio appFolio;

	private OnFragmentInteractionListener listener;

	private View rootView;

	/**
	 * Must match the strings setDateField writes to fromDateIso and toDateIso, since
	 * validateDateRange parses them with it.
	 */
	private static final String dateFormat = "yyyy-MM-dd";

	private TextView noDataText;
	private TextView authenticationTab;
	private EditText fromDateField;
	private EditText toDateField;
	private RecyclerView receiptsList;
	/**
	 * Holds the last filtered result so the authentication tab can show it again without a network
	 * call; null means no receipts.
	 */
	private JSONArray filteredReceipts;
	private PensionerReceiptsAdapter receiptsAdapter;

	/**
	 * Kept as yyyy-MM-dd for requests and validation, while the EditTexts show dd/MM/yyyy.
	 */
	private String fromDateIso;
	private String toDateIso;

	/**
	 * Stay "" when no arguments are given, and are then sent as such in requests and passed to the
	 * listener.
	 */
	private String deptCode = "";
	private String serviceTitle = "";

	/**
	 * Builds a signed JSON POST with Service PENSIONERS and Action 18; request id 10022 routes the
	 * reply to onFinish. Any exception while building it is logged and no request is sent.
	 */
	private void fetchReceipts() {
		JSONObject request = new JSONObject();

		try {
			HTTPPostTask task = new HTTPPostTask(appFolio, this);
			task.setSignatureEnable(true);
			Item headers = APIConstants.getReqHeaders(appFolio);
			headers.setAttribute("Service", "PENSIONERS");
			headers.setAttribute("Action", "18");
			headers.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
			task.setHeaders(headers);
			task.setContentType("application/json");

			// tid is the current time in milliseconds as a string; the time suffixes make the
			// range run from the start of the from day to the last second of the to day.
			request.put("tid", "" + System.currentTimeMillis());
			request.put("mobileNo", apiDao.getString("userMobileNumber", ""));
			request.put("channel", "ANDROID");
			request.put("deptcode", deptCode);
			request.put("fromdate", fromDateIso + " 00:00:00");
			request.put("todate", toDateIso + " 23:59:59");

			task.userRequest(appFolio.getString(R.string.please_wait), 10022, Utils.getPropertyValue(appFolio, "domain"), request.toString());
		} catch (Exception e) {
			TraceUtils.logException(e);
		}
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Utils.setLocale(appFolio, appFolio.getResources().getStringArray(R.array.lang_locale)[APIDao.getInstance(appFolio).getLocaleIndex()]);
		// Reuses the cached view, so dates and list survive view re-creation with no new fetch;
		// the locale is still applied first.
		if (rootView != null) {
			return rootView;
		}
		rootView = inflater.inflate(R.layout.fragment_ts_utilities_pensioner_receipts, container, false);
		apiDao = APIDao.getInstance(appFolio);

		setHasOptionsMenu(true);
		fromDateField = rootView.findViewById(R.id.et_from);
		toDateField = rootView.findViewById(R.id.et_to);
		receiptsList = rootView.findViewById(R.id.rv_registrations);
		noDataText = rootView.findViewById(R.id.tv_nodata);
		authenticationTab = rootView.findViewById(R.id.tv_authentication);
		fromDateField.setOnClickListener(this);
		toDateField.setOnClickListener(this);
		authenticationTab.setOnClickListener(this);

		// Calendar.MONTH is zero-based, which setDateField expects; both fields start at today, so
		// the first fetch covers a single day.
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH);
		int day = c.get(Calendar.DAY_OF_MONTH);

		setDateField(year, month, day, true, toDateField);
		setDateField(year, month, day, false, fromDateField);

		if (getArguments() != null) {
			// serviceID defaults to 0, and deptCode is derived from it before the fetch below uses
			// it.
			int serviceID = getArguments().getInt("serviceID", 0);
			deptCode = Utils.getTsUtilitiesDeptCode(appFolio, serviceID);
			serviceTitle = getArguments().getString("serviceTitle");
			appFolio.createPrequisitesAndDescriptionLayout(rootView, this, serviceID, serviceTitle, false);
		}

		TextView prerequisitesTV = rootView.findViewById(R.id.prerequisitesTV);
		prerequisitesTV.setText(HtmlCompat.fromHtml(appFolio.getString(R.string.prereq_faq_info_faqs), HtmlCompat.FROM_HTML_MODE_LEGACY));

		// Runs after deptCode is set, because the request body includes it.
		fetchReceipts();

		return rootView;
	}

	@Override
	public void onAttach(@NotNull Context context) {
		super.onAttach(context);
		this.appFolio = (TAppFolio) context;
		this.listener = (OnFragmentInteractionListener) context;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		listener.onFragmentInteraction(serviceTitle, deptCode, false);
		AppAnalytic.getInstance(appFolio).analyticScreen(appFolio, "TsUtilitiesPensionerReceipts");
	}

	/**
	 * The fragment is the click listener for both date fields, the tab and, through showReceipts,
	 * the adapter; the keyboard is hidden first and any exception is only logged.
	 */
	@Override
	public void onClick(View v) {
		try {
			appFolio.hideOnlySoftKeyboard();
			switch (v.getId()) {
				case R.id.tv_details:
					// The tag is cast to Integer and unboxed, so a missing tag throws and is
					// caught below; the index selects the row in the adapter's current items.
					int itemIndex = (Integer) v.getTag();
					if (receiptsAdapter != null && receiptsAdapter.getItems() != null) {
						fetchReceiptDetail(receiptsAdapter.getItems().getJSONObject(itemIndex));
					}
					break;
				// This picker reports to onDateSet on this fragment and allows dates from one year
				// ago up to now.
				case R.id.et_from:
					Calendar c = Calendar.getInstance();
					int year = c.get(Calendar.YEAR);
					int month = c.get(Calendar.MONTH);
					int day = c.get(Calendar.DAY_OF_MONTH);
					DatePickerDialog datePickerDialogFrom = new DatePickerDialog(appFolio, this, year, month, day);
					Calendar minCalendar = Calendar.getInstance();
					minCalendar.add(Calendar.YEAR, -1);
					datePickerDialogFrom.getDatePicker().setMinDate(minCalendar.getTime().getTime());
					datePickerDialogFrom.getDatePicker().setMaxDate(System.currentTimeMillis());
					datePickerDialogFrom.show();
					break;
				case R.id.et_to:
					Calendar c1 = Calendar.getInstance();
					int year1 = c1.get(Calendar.YEAR);
					int month1 = c1.get(Calendar.MONTH);
					int day1 = c1.get(Calendar.DAY_OF_MONTH);
					// A lambda routes this picker to onToDateSelected, because both pickers share
					// one callback signature and onDateSet already handles the from date.
					DatePickerDialog datePickerDialogTo = new DatePickerDialog(appFolio, (datePicker, y, m, d) -> onToDateSelected(datePicker, y, m, d), year1, month1, day1);
					Calendar minCalendar1 = Calendar.getInstance();
					minCalendar1.add(Calendar.YEAR, -1);
					datePickerDialogTo.getDatePicker().setMinDate(minCalendar1.getTime().getTime());
					datePickerDialogTo.getDatePicker().setMaxDate(System.currentTimeMillis());
					datePickerDialogTo.show();
					break;
				case R.id.tv_authentication:
					authenticationTab.setBackgroundColor(appFolio.getResources().getColor(R.color.blue));
					authenticationTab.setTextColor(appFolio.getResources().getColor(R.color.white));
					// Shows the cached filteredReceipts; after a failed fetch it is null, so the
					// no-data text appears.
					showReceipts(receiptsList, filteredReceipts);
					break;
			}
		} catch (Exception e) {
			TraceUtils.logException(e);
		}

	}

	private void onToDateSelected(DatePicker datePicker, int y, int m, int d) {
		setDateField(y, m, d, true, toDateField);
		// Fetches again only if the new to date is not before the from date.
		validateDateRange(toDateIso, fromDateIso);
	}

	@Override
	public void onDateSet(DatePicker datePicker, int y, int month, int dayOfMonth) {
		try {
			setDateField(y, month, dayOfMonth, false, fromDateField);
			validateDateRange(toDateIso, fromDateIso);
		} catch (Exception e) {
			TraceUtils.logException(e);
		}
	}

	/**
	 * Both strings must be non-empty. They are parsed with Locale.US so the digits parse whatever
	 * the device locale, and the from date is passed as the start and the to date as the end.
	 */
	private void validateDateRange(String toDate, String fromDate) {
		if (!TextUtils.isEmpty(toDate) && !TextUtils.isEmpty(fromDate)) {
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(dateFormat, Locale.US);
			Date d1;
			Date d2;
			try {
				d1 = simpleDateFormat.parse(toDate);
				d2 = simpleDateFormat.parse(fromDate);
				printDifference(d2, d1);
			} catch (ParseException e) {
				TraceUtils.logException(e);
			}
		}
	}

	/**
	 * A negative difference, such as a from date one day after the to date, shows a toast and
	 * fetches nothing; an equal from and to date gives 0 and fetches.
	 */
	public void printDifference(Date startDate, Date endDate) {
		//milliseconds
		long different = endDate.getTime() - startDate.getTime();
		if (different < 0) {
			appFolio.showToast(appFolio, appFolio.getString(R.string.from_date_diffe));
		} else {
			fetchReceipts();
		}
	}

	/**
	 * month arrives zero-based, so it is incremented, and month and day are zero-padded: month 0
	 * and day 5 give "01" and "05", shown as 05/01/y and stored as y-01-05.
	 */
	private void setDateField(int y, int month, int day, boolean isToDate, EditText editText) {
		int m = month;
		m++;
		String mm = "" + m;
		String dd = "" + day;

		if (m < 10) {
			mm = "0" + m;
		}
		if (day < 10) {
			dd = "0" + day;
		}

		String selectedDate = dd + "/" + mm + "/" + y;
		if (isToDate) {
			toDateIso = y + "-" + mm + "-" + dd;
		} else {
			fromDateIso = y + "-" + mm + "-" + dd;
		}

		try {
			editText.setText(selectedDate);
		} catch (Exception e) {
			TraceUtils.logException(e);
		}
	}

	/**
	 * A new adapter is built for each non-empty array; for null or empty input the list is hidden
	 * and receiptsAdapter keeps its previous instance.
	 */
	private void showReceipts(RecyclerView rv, JSONArray obj) {
		rv.setNestedScrollingEnabled(false);
		rv.setLayoutManager(new LinearLayoutManager(appFolio));
		if (obj != null && obj.length() > 0) {
			receiptsAdapter = new PensionerReceiptsAdapter(appFolio);
			receiptsAdapter.setItems(obj);
			// Registers this fragment as the adapter's click listener; onClick's tv_details branch
			// then reads from receiptsAdapter.getItems().
			receiptsAdapter.setOnClickListener(this);
			rv.setAdapter(receiptsAdapter);
			rv.setVisibility(View.VISIBLE);
			noDataText.setVisibility(View.GONE);
		} else {
			rv.setVisibility(View.GONE);
			noDataText.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * filteredReceipts is rebuilt only when the input has items. With null or empty input, it is
	 * cleared, as the range has no receipts.
	 */
	private void filterReceipts(JSONArray obj) {
		// Only objects whose receipt_type equals "A", ignoring case, are kept, so types "A", "B",
		// "a" keep two; a missing type reads as "" and is dropped. An entry that is not an object
		// is logged and skipped, and if none match, the result is an empty array, not null.
		if (obj != null && obj.length() > 0) {
			filteredReceipts = new JSONArray();
			for (int i = 0, len = obj.length(); i < len; i++) {
				try {
					JSONObject object = obj.getJSONObject(i);
					if (object.optString("receipt_type").equalsIgnoreCase("A")) {
						filteredReceipts.put(object);
					}
				} catch (JSONException e) {
					TraceUtils.logException(e);
				}
			}
		} else {
			filteredReceipts = null;
		}
	}

	@Override
	public void onFinish(Object response, int id) {
		try {
			switch (id) {
				case 10023:
					if (response != null) {
						JSONObject obj = new JSONObject(response.toString());

						if ("000".equalsIgnoreCase(obj.optString("resCode"))) {
							// Adds serviceTitle and deptCode to the detail response so the next
							// fragment gets them with the data.
							obj.put("serviceTitle", serviceTitle);
							obj.put("deptCode", deptCode);
							appFolio.replaceFragment(TsUtilitiesAuthenticationReceipt.newInstance(obj), "TsUtilitiesAuthenticationReceipt");
						} else {
							// The message is read from the response's resDesc field through
							// appFolio.getResDescMsg.
							MessageDialog dialog = MessageDialog.newInstance(appFolio.getString(R.string.message), "", appFolio.getResDescMsg(obj, "resDesc"));
							dialog.show(appFolio.getSupportFragmentManager(), "msgDetailDialog");
						}
					}
					break;
				case 10022:
					if (response != null) {
						JSONObject obj = new JSONObject(response.toString());

						if ("000".equalsIgnoreCase(obj.optString("resCode"))) {
							// The receipts field is read as a string and turned into an array by
							// Utils.getJsonArray.
							filterReceipts(Utils.getJsonArray(obj.optString("receipts")));
							showReceipts(receiptsList, filteredReceipts);
						} else {
							// Clears the cache so the authentication tab does not show rows from
							// an earlier range.
							filteredReceipts = null;
							showReceipts(receiptsList, null);
						}

					}
					break;
			}
		} catch (Exception e1) {
			TraceUtils.logException(e1);
		}
	}

	@Override
	public void onError(String error, int id) {
		// Shows the error text as a toast for either request id.
		appFolio.showToast(appFolio, error);
	}


	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			// Sends the title again whenever the fragment becomes visible.
			listener.onFragmentInteraction(serviceTitle, deptCode, false);
		}
	}

	/**
	 * Posts the selected row's ack number with Action 19; the reply reaches onFinish under id
	 * 10023, and the request headers are logged before sending.
	 */
	private void fetchReceiptDetail(JSONObject obj) {
		JSONObject request = new JSONObject();

		try {
			HTTPPostTask task = new HTTPPostTask(appFolio, this);
			task.setSignatureEnable(true);
			Item headers = APIConstants.getReqHeaders(appFolio);
			headers.setAttribute("Service", "PENSIONERS");
			headers.setAttribute("Action", "19");
			headers.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
			task.setHeaders(headers);
			TraceUtils.logE("TAppFolio", "Request Headers: " + headers);
			task.setContentType("application/json");

			request.put("tid", "" + System.currentTimeMillis());
			request.put("mobileNo", apiDao.getString("userMobileNumber", ""));
			request.put("channel", "ANDROID");
			request.put("deptcode", deptCode);
			request.put("ackno", obj.optString("ackno"));

			task.userRequest(appFolio.getString(R.string.please_wait), 10023, Utils.getPropertyValue(appFolio, "domain"), request.toString());
		} catch (Exception e) {
			TraceUtils.logException(e);
		}
	}

	public void showConfirmationDialog() {
		ConfirmDetailsDialog dialogFragment = new ConfirmDetailsDialog();
		dialogFragment.setParent(this);
		dialogFragment.show(appFolio.getSupportFragmentManager(), "confirmDialog");
	}
}

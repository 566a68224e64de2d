/*
 * Shows, for one chosen event, its list of sponsors, guests, speakers, promoters, packages,
 * schedule items or organisers, picked by the integer "type" argument. onCreateView builds the
 * list and spinner, then asks the host activity for the event list. Responses tagged 510 are
 * parsed in onFinish and fill the spinner with a header label plus event names in the current
 * locale. Picking an event, either directly or through the search screen that calls
 * selectedPosition, runs onItemSelected, which sends a request under code 2 through
 * getSponsersList. onFinish then reads the array whose key depends on eventType and hands it to
 * the adapter, toggling the no-data text.
 */
package com.galbevel.gotservices.fragment.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galbevel.gotservices.R;
import com.galbevel.gotservices.TAppFolio;
import com.galbevel.gotservices.adapter.EventSponsersAdapter;
import com.galbevel.gotservices.callbacks.SpinnerCallback;
import com.galbevel.gotservices.common.AppAnalytic;
import com.galbevel.gotservices.common.Item;
import com.galbevel.gotservices.constants.APIConstants;
import com.galbevel.gotservices.dao.APIDao;
import com.galbevel.gotservices.fragment.Parent;
import com.galbevel.gotservices.tasks.HTTPPostTask;
import com.galbevel.gotservices.utils.TraceUtils;
import com.galbevel.gotservices.utils.Utils;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventSponsersList extends Parent implements AdapterView.OnItemSelectedListener, SpinnerCallback {

	/**
	 * Values of eventType, read from the "type" argument. Each one selects an Action header in
	 * getSponsersList and a response array key in onFinish, and is also passed to the adapter and
	 * to the details screen.
	 */
	public static final int TYPE_GUEST = 1;
	public static final int TYPE_SPONSOR = 2;
	public static final int TYPE_SPEAKER = 3;
	public static final int TYPE_PROMOTOR = 4;
	public static final int TYPE_PACKAGE = 5;
	public static final int TYPE_SCHEDULE = 6;
	public static final int TYPE_ORGANISER = 7;

	/**
	 * 0 when the stored locale index is 0, otherwise 1. It chooses the "name" or "te_name" field
	 * for spinner labels and search.
	 */
	private int localeType;
	private View rootView;
	private TAppFolio folio;
	private int eventType;
	private String serviceTitle, deptTitle;
	private ProgressBar progressBar;
	/**
	 * Event list from the last successful 510 response. Spinner position n maps to element n-1,
	 * because position 0 holds the header label.
	 */
	private JSONArray eventsArray;
	private Spinner eventsSpinner;
	private TextView noDataText;
	private View itemsContainer;
	private JSONObject selectedEvent;
	private EventSponsersAdapter sponsersAdapter;
	private final Handler handler = new Handler();
	/**
	 * Spinner position to select once events load; -1 means none. It stays -1 only when the
	 * fragment has no arguments, since getInt yields 0 for a missing key.
	 */
	private int selectedPosition = -1;
	/**
	 * Points at this fragment and is handed to launchSearch, so the search screen can report the
	 * chosen index back through selectedPosition.
	 */
	private SpinnerCallback spinnerCallback;

	private Parent.OnFragmentInteractionListener fragmentListener;

	public EventSponsersList() {
		//required empty constructor
	}

	/**
	 * Get the details of the current type for the given event from webservice API
	 */
	public void getSponsersList(String eventId) {
		// Builds a signed JSON POST whose Service header is EVENTS and whose Action header comes
		// from eventType. An eventType outside the seven constants leaves Action unset. The reply
		// comes back to onFinish or onError with request code 2.
		String url= Utils.getPropertyValue(folio,"domain");
		HTTPPostTask task = new HTTPPostTask(folio, this);
		task.setSignatureEnable(true);
		Item headers = APIConstants.getReqHeaders(folio);
		headers.setAttribute("Service", "EVENTS");
		String actionFlag = null;
		switch (eventType) {
			case TYPE_SPONSOR:
				actionFlag = "21";
				break;
			case TYPE_GUEST:
				actionFlag = "52";
				break;
			case TYPE_SPEAKER:
				actionFlag = "47";
				break;
			case TYPE_PROMOTOR:
				actionFlag = "26";
				break;
			case TYPE_ORGANISER:
				actionFlag = "36";
				break;
			case TYPE_SCHEDULE:
				actionFlag = "86";
				break;
			case TYPE_PACKAGE:
				actionFlag = "67";
				break;
		}
		if (actionFlag != null) {
			headers.setAttribute("Action", actionFlag);
		}
		headers.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
		task.setHeaders(headers);
		task.setContentType("application/json");

		JSONObject req = new JSONObject();
		try {

			// tid is the clock time in milliseconds at send time, sent as a string.
			req.put("tid", "" + System.currentTimeMillis());
			req.put("mobileNo", apiDao.getString("userMobileNumber", ""));
			req.put("channel", "ANDROID");
			req.put("eventid", eventId);
		} catch (JSONException e){
			// A failing put is only logged, and the request is still sent with whatever fields
			// were already set.
			TraceUtils.logException(e);
		}
		String data = req.toString();

		// Request code 2 is the value onFinish and onError test to recognise this reply.
		task.userRequest(folio.getString(R.string.please_wait), 2,url, data);
		folio.analyticEventWithBundle("Events", "Get Sponsers By Event ID", null);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Passes the dept and service titles to the host cast in onAttach. onHiddenChanged repeats
		// this when the fragment is shown again.
		fragmentListener.onFragmentInteraction(deptTitle, serviceTitle, false);
		folio.hideOnlySoftKeyboard();
	}

	@Override
	public void onAttach(@NotNull Context context) {
		super.onAttach(context);
		// Both casts throw ClassCastException unless the host is a TAppFolio that also implements
		// OnFragmentInteractionListener.
		folio = (TAppFolio) context;
		fragmentListener = ((Parent.OnFragmentInteractionListener) context);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			serviceTitle = getArguments().getString("serviceTitle");
			deptTitle = getArguments().getString("deptTitle");
			selectedPosition = getArguments().getInt("selectedPosition");
			eventType = getArguments().getInt("type");
		}
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		if (APIDao.getInstance(folio).getLocaleIndex() == 0)
			localeType = 0;
		else localeType = 1;

		// A kept rootView is returned as it is, so the views, the listeners and the event-list
		// fetch below happen only once per view. onDestroyView clears the field to force a
		// rebuild.
		if (rootView != null) {
			return rootView;
		}
		spinnerCallback = this;
		rootView = inflater.inflate(R.layout.fragment_event_sponsers_list, container, false);
		try {
			RecyclerView recyclerView = rootView.findViewById(R.id.rv_sponsors);
			itemsContainer = rootView.findViewById(R.id.categoryItemsView);
			noDataText = rootView.findViewById(R.id.noDataTv);
			progressBar = rootView.findViewById(R.id.progressBar);
			((TextView) rootView.findViewById(R.id.tv_list_title)).setText(eventType == TYPE_PACKAGE ? folio.getString(R.string.package_details) : serviceTitle);
			setHasOptionsMenu(true);

			LinearLayoutManager layoutManager = new LinearLayoutManager(folio, RecyclerView.VERTICAL, false);
			recyclerView.setLayoutManager(layoutManager);

			sponsersAdapter = new EventSponsersAdapter(folio, eventType);
			recyclerView.setAdapter(sponsersAdapter);
			sponsersAdapter.setOnClickListener(itemClickListener);

			eventsSpinner = rootView.findViewById(R.id.eventsSpinner);

			eventsSpinner.setOnItemSelectedListener(this);
			// Taps on the eventsSpinnerTrans view go to itemClickListener, which opens the search
			// screen.
			rootView.findViewById(R.id.eventsSpinnerTrans).setOnClickListener(itemClickListener);
		} catch (Exception e) {
			TraceUtils.logException(e);
		}
		showProgress(true);

		// Asks the host for the event list with argument 1 and this fragment as the callback;
		// EventsList passes 0.
		folio.getEventList(1, this);

		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		rootView = null;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		rootView = null;
	}

	@Override
	public void onDetach() {
		try {
			super.onDetach();
			fragmentListener = null;
			if (handler != null) {
				handler.removeCallbacks(null);
			}
		} catch (Exception e) {
			TraceUtils.logException(e);
		}
	}

	@Override
	public void onError(final String msg, final int requestCode) {
		super.onError(msg, requestCode);
		showProgress(false);
		// Only a failed request-2 call empties the list and shows the no-data text; other failures
		// just hide the progress bar.
		if (requestCode == 2) {
			sponsersAdapter.setItems(null);
			sponsersAdapter.notifyDataSetChanged();
			noDataText.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onFinish(Object result, int callbackTag) {
		try {
			showProgress(false);
			if (callbackTag == 510) {
				if (result != null) {
					JSONObject responseObj = new JSONObject(result.toString());
					TraceUtils.logE("Events", "Events info in Categories: " + result.toString());
					if ("000".equalsIgnoreCase(responseObj.optString("resCode"))) {
						eventsArray = responseObj.optJSONArray("eventDetails");
						if (eventsArray != null && eventsArray.length() > 0) {
							noDataText.setVisibility(View.GONE);
							List<String> eventsList;
							if (localeType == 0) {
								eventsList = Utils.getStringListFromJson(eventsArray, "name");
							} else {
								eventsList = Utils.getStringListFromJson(eventsArray, "te_name");
							}
							// The header label goes in at index 0 and shifts every event down one,
							// which onItemSelected undoes with position - 1. For example, three
							// events give four spinner entries, and picking entry 2 loads
							// eventsArray[1].
							eventsList.add(0, folio.getString(R.string.events));

							Utils.setSpinnerValues(folio, eventsSpinner, eventsList);
							// Restores the position passed in the arguments; setSelection fires
							// onItemSelected, which loads that event's list.
							if(selectedPosition!=-1){
								eventsSpinner.setSelection(selectedPosition);
							}
						}
					}
					else {
						// A non-000 resCode shows the no-data text. A 000 reply with an empty or
						// missing eventDetails array leaves the visibility as it was.
						noDataText.setVisibility(View.VISIBLE);
					}
				}
			} else if (callbackTag == 2) {
				if (result != null) {
					JSONObject responseObj = new JSONObject(result.toString());

					TraceUtils.logE("Events", "Events info for sponsers: " + result.toString());
					if ("000".equalsIgnoreCase(responseObj.optString("resCode"))) {
						// Each type reads its own response key.
						if (eventType == TYPE_SPONSOR) {
							JSONArray sponsersArray = responseObj.optJSONArray("sponsordetial");
							if (sponsersArray != null && sponsersArray.length() > 0) {
								noDataText.setVisibility(View.GONE);
								sponsersAdapter.setItems(sponsersArray);
								sponsersAdapter.notifyDataSetChanged();
							}
							else {
								noDataText.setVisibility(View.VISIBLE);
							}
						}
						else if (eventType == TYPE_GUEST) {
							JSONArray sponsersArray = responseObj.optJSONArray("guestReqdetial");
							if (sponsersArray != null && sponsersArray.length() > 0) {
								noDataText.setVisibility(View.GONE);
								sponsersAdapter.setItems(sponsersArray);
								sponsersAdapter.notifyDataSetChanged();
							}
							else {
								noDataText.setVisibility(View.VISIBLE);
							}
						} else if (eventType == TYPE_SPEAKER) {
							JSONArray sponsersArray = responseObj.optJSONArray("participantdetial");
							if (sponsersArray != null && sponsersArray.length() > 0) {
								noDataText.setVisibility(View.GONE);
								sponsersAdapter.setItems(sponsersArray);
								sponsersAdapter.notifyDataSetChanged();
							}
							else {
								noDataText.setVisibility(View.VISIBLE);
							}
						} else if (eventType == TYPE_PROMOTOR) {
							JSONArray sponsersArray = responseObj.optJSONArray("promotordetial");
							if (sponsersArray != null && sponsersArray.length() > 0) {
								noDataText.setVisibility(View.GONE);
								sponsersAdapter.setItems(sponsersArray);
								sponsersAdapter.notifyDataSetChanged();
							}
							else {
								noDataText.setVisibility(View.VISIBLE);
							}
						}else if (eventType == TYPE_PACKAGE) {
							JSONArray sponsersArray = responseObj.optJSONArray("packagesdetial");
							if (sponsersArray != null && sponsersArray.length() > 0) {
								noDataText.setVisibility(View.GONE);
								sponsersAdapter.setItems(sponsersArray);
								sponsersAdapter.notifyDataSetChanged();
							}
							else {
								noDataText.setVisibility(View.VISIBLE);
							}
						}
						else if (eventType == TYPE_SCHEDULE) {
							JSONArray sponsersArray = responseObj.optJSONArray("schedulerdetial");
							if (sponsersArray != null && sponsersArray.length() > 0) {
								noDataText.setVisibility(View.GONE);
								sponsersAdapter.setItems(sponsersArray);
								sponsersAdapter.notifyDataSetChanged();
							}
							else {
								noDataText.setVisibility(View.VISIBLE);
							}
						}
						else if (eventType == TYPE_ORGANISER) {
							JSONArray sponsersArray = responseObj.optJSONArray("organiserdetial");
							if (sponsersArray != null && sponsersArray.length() > 0) {
								noDataText.setVisibility(View.GONE);
								sponsersAdapter.setItems(sponsersArray);
								sponsersAdapter.notifyDataSetChanged();
							}
							else {
								noDataText.setVisibility(View.VISIBLE);
							}
						}
					}else {
						// A non-000 reply empties the adapter so that rows from an earlier event
						// don't remain.
						sponsersAdapter.setItems(null);
						sponsersAdapter.notifyDataSetChanged();
						noDataText.setVisibility(View.VISIBLE);
					}
				}
			}
		} catch (Exception e) {
			TraceUtils.logException(e);
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			fragmentListener.onFragmentInteraction(deptTitle, serviceTitle, false);
			AppAnalytic.getInstance(folio).analyticScreen(folio, serviceTitle);
		}
	}


	View.OnClickListener itemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				int id = v.getId();
				if (id == R.id.eventsSpinnerTrans) {
					// Item 0 is the header label, so its text becomes the search title, passed
					// along with the full event array and the current locale's name field.
					Object selectedItem = eventsSpinner.getItemAtPosition(0);
					if (selectedItem != null) {
						if (localeType == 0) {
							folio.launchSearch(selectedItem.toString(), eventsArray, spinnerCallback, eventsSpinner, "name");

						} else {
							folio.launchSearch(selectedItem.toString(), eventsArray, spinnerCallback, eventsSpinner, "te_name");

						}
					}


				} else if (id == R.id.rl_eventView) {
					// The row's tag is read as its index into the adapter's current items.
					int position = (int) v.getTag();
					// Package rows open nothing. Every other type opens the details screen with
					// the tapped JSON object and eventType.
					if (eventType!=TYPE_PACKAGE){
						folio.launchSponserEventDetails(serviceTitle, deptTitle, sponsersAdapter.getItems().getJSONObject(position), eventType);
					}
				}
			} catch (Exception e) {
				TraceUtils.logException(e);
			}

		}
	};

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		try {
			// Position 0 is the header label, and picking it hides the list container instead of
			// loading anything.
			if (position > 0 && eventsArray != null) {
				// Clearing the adapter first keeps the previous event's rows from showing while
				// the new request runs.
				sponsersAdapter.setItems(new JSONArray());
				sponsersAdapter.notifyDataSetChanged();

				itemsContainer.setVisibility(View.VISIBLE);
				selectedEvent = eventsArray.getJSONObject(position - 1);
				getSponsersList(Utils.getString(selectedEvent, "eventid"));
			} else {
				itemsContainer.setVisibility(View.GONE);
			}

		} catch (Exception e) {
			TraceUtils.logException(e);
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	public void setSelectedEvent(JSONObject selectedEvent) {
		this.selectedEvent = selectedEvent;
	}

	@Override
	public void selectedPosition(Integer index, Spinner spinnerView) {
		// Called from the search screen with the picked index. setSelection then drives
		// onItemSelected just as a manual pick would.
		spinnerView.setSelection(index);
	}

	/**
	 * Relies on onCreateView having set progressBar. onFinish and onError call it on every reply.
	 */
	public void showProgress(boolean show) {
		if (show) {
			progressBar.setVisibility(View.VISIBLE);
			progressBar.setIndeterminate(true);
		} else {
			progressBar.setIndeterminate(false);
			progressBar.setVisibility(View.GONE);
		}
	}
}

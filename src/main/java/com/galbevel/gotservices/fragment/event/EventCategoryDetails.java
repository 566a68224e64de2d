/*
 * Shows one event's categories as a three-column grid and opens the screen for the tapped
 * category. onAttach keeps the hosting TAppFolio, which must also be the interaction listener, so
 * it has to run before every other method here. onCreate reads the titles and the event's position
 * from the arguments. onCreateView builds the grid and asks the activity for the events' list, and
 * the answer arrives in onFinish. onFinish picks the event by position, titles the screen with the
 * event's name and fills the grid from the event_categories resource. A tap builds the next screen
 * from the same three arguments, so that screen gets the same event position.
 */
package com.galbevel.gotservices.fragment.event;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galbevel.gotservices.R;
import com.galbevel.gotservices.TAppFolio;
import com.galbevel.gotservices.adapter.EventCategoryListAdapter;
import com.galbevel.gotservices.common.AppAnalytic;
import com.galbevel.gotservices.dao.APIDao;
import com.galbevel.gotservices.fragment.EventRegistration;
import com.galbevel.gotservices.fragment.Parent;
import com.galbevel.gotservices.utils.TraceUtils;
import com.galbevel.gotservices.utils.Utils;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fragment showing the categories of the event picked from the events' list (its position in the
 * events' picker, as EventSponsersList takes it) as a grid; a category opens the event's guests,
 * speakers, promoters, sponsors, packages or organisers, its locations, or its registration.
 */
public class EventCategoryDetails extends Parent {

	/**
	 * 0 when the stored locale index is 0 and 1 for any other index; onFinish uses it to choose
	 * the event name's key, "name" or "te_name".
	 */
	private int localeType;
	private View rootView;
	private TAppFolio folio;
	private String serviceTitle, deptTitle;
	private ProgressBar progressBar;
	private TextView noDataText, titleText;
	/**
	 * The event picked in onFinish; it stays null until the list arrives and is handed to
	 * EventRegistration as it is.
	 */
	private JSONObject selectedEvent;
	private EventCategoryListAdapter categoryAdapter;
	/**
	 * The event's position in the events' picker, whose entry 0 is the title: event n - 1.
	 */
	private int selectedPosition = -1;

	private Parent.OnFragmentInteractionListener fragmentListener;

	public EventCategoryDetails() {
		//required empty constructor
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The toolbar gets the department and service titles through the listener that onAttach
		// stored.
		fragmentListener.onFragmentInteraction(deptTitle, serviceTitle, false);
		folio.hideOnlySoftKeyboard();
	}

	@Override
	public void onAttach(@NotNull Context context) {
		super.onAttach(context);
		folio = (TAppFolio) context;
		fragmentListener = ((Parent.OnFragmentInteractionListener) context);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			serviceTitle = getArguments().getString("serviceTitle");
			deptTitle = getArguments().getString("deptTitle");
			// getInt gives 0 when the key is missing, and onFinish's range check rejects 0, so the
			// no-data text shows.
			selectedPosition = getArguments().getInt("selectedPosition");
		}
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (APIDao.getInstance(folio).getLocaleIndex() == 0)
			localeType = 0;
		else localeType = 1;

		// A view kept from earlier is returned as it is, with no new request. onDestroyView and
		// onDestroy clear it, so a torn-down view is inflated again and the list is fetched again.
		if (rootView != null) {
			return rootView;
		}
		rootView = inflater.inflate(R.layout.fragment_event_category_details, container, false);
		try {
			RecyclerView recyclerView = rootView.findViewById(R.id.rv_event_categories);
			noDataText = rootView.findViewById(R.id.noDataTv);
			progressBar = rootView.findViewById(R.id.progressBar);
			titleText = rootView.findViewById(R.id.tv_list_title);
			titleText.setText(serviceTitle);
			setHasOptionsMenu(true);

			recyclerView.setLayoutManager(new GridLayoutManager(folio, 3));

			categoryAdapter = new EventCategoryListAdapter();
			recyclerView.setAdapter(categoryAdapter);
			categoryAdapter.setOnClickListener(itemClickListener);
		} catch (Exception e) {
			// A failure while wiring the views is only logged; the progress bar and the request
			// below still run.
			TraceUtils.logException(e);
		}
		showProgress(true);

		// The results come back through onFinish with tag 510.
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
		super.onDetach();
		fragmentListener = null;
	}

	@Override
	public void onError(final String msg, final int requestCode) {
		super.onError(msg, requestCode);
		showProgress(false);
		// Any failed request leaves the grid empty with the no-data text showing.
		noDataText.setVisibility(View.VISIBLE);
	}

	@Override
	public void onFinish(Object result, int callbackTag) {
		try {
			showProgress(false);
			// Other tags and a null result leave the views as they are, apart from the progress
			// bar, which is already hidden.
			if (callbackTag == 510 && result != null) {
				JSONObject responseObj = new JSONObject(result.toString());
				JSONArray eventsArray = responseObj.optJSONArray("eventDetails");
				// Position n reads array entry n - 1. With five events, position 3 reads entry 2,
				// while position 0 (the picker's title) or 6 fails the check and shows the no-data
				// text.
				if ("000".equalsIgnoreCase(responseObj.optString("resCode")) && eventsArray != null
						&& selectedPosition > 0 && selectedPosition <= eventsArray.length()) {
					selectedEvent = eventsArray.getJSONObject(selectedPosition - 1);
					titleText.setText(Utils.getString(selectedEvent, localeType == 0 ? "name" : "te_name"));

					// Each category's id is its position in the array; an empty one has no screen.
					String[] names = folio.getResources().getStringArray(R.array.event_categories);
					JSONArray categories = new JSONArray();
					// An empty name is skipped but its index is still used up. If entry 4 were
					// empty, the grid would go from id 3 to id 5, so ids keep matching the click
					// switch.
					for (int id = 0; id < names.length; id++) {
						if (!TextUtils.isEmpty(names[id])) {
							categories.put(new JSONObject().put("id", id).put("name", names[id]));
						}
					}
					categoryAdapter.setItems(categories);
					// setItems alone does not redraw; notifyDataSetChanged makes the grid show the
					// new categories.
					categoryAdapter.notifyDataSetChanged();
					noDataText.setVisibility(View.GONE);
				} else {
					noDataText.setVisibility(View.VISIBLE);
				}
			}
		} catch (Exception e) {
			// A JSON parse failure or an unreadable entry is only logged, and the grid stays as it
			// was.
			TraceUtils.logException(e);
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// When the screen shows again after being hidden, the toolbar titles are restored and the
		// screen is reported to analytics.
		if (!hidden) {
			fragmentListener.onFragmentInteraction(deptTitle, serviceTitle, false);
			AppAnalytic.getInstance(folio).analyticScreen(folio, serviceTitle);
		}
	}

	/**
	 * A category's tag is its id (EventCategoryListAdapter's icons): 3 the locations, 8 the
	 * registration, the others the event's list of that type.
	 */
	View.OnClickListener itemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				// A null tag throws on unboxing and a non-Integer tag throws on the cast; both
				// land in the catch and are logged. Ids 0, 7, 9 and those above 10 have no case
				// and do nothing.
				switch ((int) v.getTag()) {
					case 1:
						launchList(EventSponsersList.TYPE_GUEST);
						break;
					case 2:
						launchList(EventSponsersList.TYPE_SPEAKER);
						break;
					case 3:
						EventLocator locator = new EventLocator();
						// EventLocator gets only the titles and the position, not the event
						// object.
						locator.setArguments(arguments());
						folio.replaceFragment(locator, "eventLocator");
						break;
					case 4:
						launchList(EventSponsersList.TYPE_PROMOTOR);
						break;
					case 5:
						launchList(EventSponsersList.TYPE_SPONSOR);
						break;
					case 6:
						launchList(EventSponsersList.TYPE_PACKAGE);
						break;
					case 8:
						EventRegistration registration = new EventRegistration();
						// Unlike the other screens, registration gets the event object itself
						// rather than its position.
						registration.setSelectedEvent(selectedEvent);
						folio.replaceFragment(registration, "eventRegistration");
						break;
					case 10:
						launchList(EventSponsersList.TYPE_ORGANISER);
						break;
				}
			} catch (Exception e) {
				TraceUtils.logException(e);
			}
		}
	};

	/**
	 * Builds the three values that identify this screen's event for the next one; launchList adds
	 * the list type to them.
	 */
	private Bundle arguments() {
		Bundle bundle = new Bundle();
		bundle.putString("serviceTitle", serviceTitle);
		bundle.putString("deptTitle", deptTitle);
		bundle.putInt("selectedPosition", selectedPosition);
		return bundle;
	}

	private void launchList(int type) {
		EventSponsersList fragment = new EventSponsersList();
		Bundle bundle = arguments();
		bundle.putInt("type", type);
		fragment.setArguments(bundle);
		folio.replaceFragment(fragment, "eventSponsers");
	}

	/**
	 * The bar is indeterminate only while it shows, so its animation is switched off before it is
	 * hidden.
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

/*
 * Lists all events in a vertical RecyclerView and opens a category screen for a tapped row.
 * onCreateView applies the stored locale, builds the list once per view and asks the host activity
 * for the event list. Responses tagged 510 reach onFinish, which hands the eventDetails array to
 * the adapter and shows the no-data text when that array is missing or empty or the resCode isn't
 * 000. Tapping a row passes its position plus one to launchEventCategoryDetails.
 */
package com.galbevel.gotservices.fragment.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galbevel.gotservices.R;
import com.galbevel.gotservices.TAppFolio;
import com.galbevel.gotservices.adapter.EventsAdapter;
import com.galbevel.gotservices.common.AppAnalytic;
import com.galbevel.gotservices.dao.APIDao;
import com.galbevel.gotservices.fragment.Parent;
import com.galbevel.gotservices.utils.TraceUtils;
import com.galbevel.gotservices.utils.Utils;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONObject;

public class EventsList extends Parent{
	private View rootView;
	private TAppFolio folio;
	private String serviceTitle, deptTitle;
	private ProgressBar progressBar;
	private TextView noDataText;
	private EventsAdapter eventsAdapter;
	private final Handler handler=new Handler();

	private Parent.OnFragmentInteractionListener fragmentListener;

	public EventsList() {
		//required empty constructor
	}
	
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);
		// Only serviceTitle is reported here, with null as the second title, whereas
		// EventSponsersList sends deptTitle first.
		fragmentListener.onFragmentInteraction(serviceTitle, null, false);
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
		}
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		String[] sreLanguageLocale = this.folio.getResources().getStringArray(R.array.lang_locale);
		// Applies the lang_locale entry at the stored locale index on every view creation,
		// including when the kept view is returned below.
		Utils.setLocale(folio, sreLanguageLocale[APIDao.getInstance(folio).getLocaleIndex()]);
		// Returning the kept view skips the rebuild and the event-list fetch; onDestroyView clears
		// it.
		if (rootView != null) {
			return rootView;
		}
		rootView = inflater.inflate(R.layout.fragment_events, container, false);
		setHasOptionsMenu(true);
		try {
			RecyclerView recyclerView = rootView.findViewById(R.id.rv_events);
			noDataText = rootView.findViewById(R.id.noDataTv);
			progressBar=rootView.findViewById(R.id.progressBar);

			LinearLayoutManager layoutManager = new LinearLayoutManager(folio, RecyclerView.VERTICAL, false);
			recyclerView.setLayoutManager(layoutManager);
			
			eventsAdapter = new EventsAdapter(folio);
			recyclerView.setAdapter(eventsAdapter);
			eventsAdapter.setOnClickListener(clickListener);
		} catch (Exception e) {
			TraceUtils.logException(e);
		}
		showProgress(true);
		// Passes 0 where EventSponsersList passes 1, with this fragment as the callback that
		// receives onFinish.
		folio.getEventList(0, this);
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
			if(handler!=null){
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
		// Only request code 1 shows the no-data text; other errors just hide the progress bar.
		if(requestCode==1){
			noDataText.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onFinish(Object result, int callbackTag) {
		try {
			showProgress(false);
			if (callbackTag == 510) {
				if(result!=null){
					JSONObject responseObj = new JSONObject(result.toString());
					TraceUtils.logE("Events", "Events info: "+ result.toString());
					if("000".equalsIgnoreCase(responseObj.optString("resCode"))){
						JSONArray eventsArray = responseObj.optJSONArray("eventDetails");
						// The adapter receives the array even when it is null or empty, so a
						// reload replaces stale rows before the visibility check below.
						eventsAdapter.setItems(eventsArray);
						eventsAdapter.notifyDataSetChanged();

						if(eventsArray!=null && eventsArray.length()>0) {
							noDataText.setVisibility(View.GONE);
						}else{
							noDataText.setVisibility(View.VISIBLE);
						}

					}else{
						// A non-000 reply shows the no-data text but leaves any earlier rows in
						// the adapter.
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
		if(!hidden) {
			fragmentListener.onFragmentInteraction(serviceTitle, null, false);
			AppAnalytic.getInstance(folio).analyticScreen(folio, serviceTitle);
		}
	}


	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				int id = v.getId();
				if(id==R.id.rl_eventView){
				    int position = (int) v.getTag();
					// The zero-based row position is sent one higher, so the first row passes 1.
					folio.launchEventCategoryDetails(serviceTitle, deptTitle, position+1);
				}
			} catch (Exception e) {
				TraceUtils.logException(e);
			}

		}
	};

	/**
	 * Relies on onCreateView having set progressBar. onFinish and onError call it on every reply.
	 */
	public void showProgress(boolean show){
		if(show){
			progressBar.setVisibility(View.VISIBLE);
			progressBar.setIndeterminate(true);
		}else{
			progressBar.setIndeterminate(false);
			progressBar.setVisibility(View.GONE);
		}
	}

}

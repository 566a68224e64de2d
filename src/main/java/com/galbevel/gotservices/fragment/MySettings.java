/*
 * onAttach takes the host both as the interaction listener and as the TAppFolio activity. The
 * settings title is pushed to the host when the activity is created and again whenever the
 * fragment is shown after being hidden. The settings list is an ExpandableListView whose
 * MySettingsAdapter receives the activity, the list and this fragment.
 */
package com.galbevel.gotservices.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galbevel.gotservices.R;
import com.galbevel.gotservices.TAppFolio;
import com.galbevel.gotservices.adapter.MySettingsAdapter;
import com.galbevel.gotservices.common.AppAnalytic;
import com.galbevel.gotservices.dao.APIDao;
import com.galbevel.gotservices.utils.Utils;

import org.jetbrains.annotations.NotNull;

/**
 * The settings of the main activity's menu: change PIN, language and reminders, each a group of
 * MySettingsAdapter, which sends its own requests.
 */
public class MySettings extends Parent {

    private TAppFolio folioActivity;
    private OnFragmentInteractionListener interactionListener;

    @Override
    public void onAttach(@NotNull Context context) {
        super.onAttach(context);
        // The host must implement OnFragmentInteractionListener and extend TAppFolio, or attaching
        // throws ClassCastException.
        interactionListener = (OnFragmentInteractionListener) context;
        this.folioActivity = (TAppFolio) context;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Puts the settings label in the host's title with a null second argument and false as the
        // third.
        interactionListener.onFragmentInteraction(folioActivity.getString(R.string.action_settings), null, false);
        // The screen view is reported once per activity creation, not on each show.
        AppAnalytic.getInstance(folioActivity).analyticScreen(folioActivity, folioActivity.getString(R.string.action_settings));
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        String[] langValue = folioActivity.getResources().getStringArray(R.array.lang_locale);
        // The locale is applied before inflation so group labels use the chosen language.
        Utils.setLocale(folioActivity, langValue[APIDao.getInstance(folioActivity).getLocaleIndex()]);

        View settingsView = inflater.inflate(R.layout.fragment_my_settings, container, false);
        setHasOptionsMenu(true);
        ExpandableListView settingsList = settingsView.findViewById(R.id.settingsELV);
        // The adapter also gets this fragment and the list view itself.
        settingsList.setAdapter(new MySettingsAdapter(folioActivity, settingsList, this));
        return settingsView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the detached fragment no longer holds the host.
        interactionListener = null;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Showing a hidden fragment does not run onActivityCreated again, so the title is restored
        // here.
        if (!hidden) {
            interactionListener.onFragmentInteraction(folioActivity.getString(R.string.action_settings), null, false);
        }
    }
}

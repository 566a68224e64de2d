/*
 * Placeholder screen that inflates a static layout and reports the app name as the screen title to
 * the hosting activity. onAttach casts the context to both TAppFolio and
 * OnFragmentInteractionListener, so a host that is not both throws at attach time. The title is
 * sent in onActivityCreated and again whenever the fragment becomes visible, which restores it
 * after another fragment has changed it.
 */
package com.galbevel.gotservices.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galbevel.gotservices.R;
import com.galbevel.gotservices.TAppFolio;
import com.galbevel.gotservices.dao.APIDao;
import com.galbevel.gotservices.utils.Utils;

import org.jetbrains.annotations.NotNull;

public class ComingSoon extends Parent {
    private OnFragmentInteractionListener interactionListener;
    private TAppFolio activity;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Relies on onAttach having run, because both the listener and the activity are set there.
        interactionListener.onFragmentInteraction(activity.getString(R.string.app_name), null, false);
    }

    @Override
    public void onAttach(@NotNull Context context) {
        super.onAttach(context);
        this.activity = (TAppFolio)context;
        interactionListener = (OnFragmentInteractionListener) context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        String localeStrings[] = activity.getResources().getStringArray(R.array.lang_locale);
        // The locale is applied before inflation so the layout's strings use the stored language.
        Utils.setLocale(activity, localeStrings[APIDao.getInstance(activity).getLocaleIndex()]);

        View view = inflater.inflate(R.layout.fragment_coming_soon, container, false);
        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only the change to visible resends the title; hiding does nothing.
        if (!hidden) {
            interactionListener.onFragmentInteraction(activity.getString(R.string.app_name), null, false);
        }

    }
}

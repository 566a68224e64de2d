/*
 * Fragment that inflates the selfie layout and reports its title to the host activity. onAttach
 * stores the host both as TAppFolio and as Parent.OnFragmentInteractionListener, so the host must
 * implement both or the casts fail. Those references are then used in onActivityCreated, to set
 * the title and log an analytics screen, and in onHiddenChanged. The lifecycle overrides for
 * pause, resume and view creation only call through to the superclass.
 */
package com.galbevel.gotservices.fragment.facesdk;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galbevel.gotservices.R;
import com.galbevel.gotservices.TAppFolio;
import com.galbevel.gotservices.common.AppAnalytic;
import com.galbevel.gotservices.fragment.Parent;

import java.util.concurrent.atomic.AtomicBoolean;

import org.jetbrains.annotations.NotNull;

public class VoterCapture extends Parent {

    private TAppFolio activity;
    private Parent.OnFragmentInteractionListener listener;
    /**
     * Set to true each time the view is inflated. In this class nothing reads or changes it after
     * that.
     */
    private AtomicBoolean captureEnabled;

    private void initViews(View view) {
        captureEnabled = new AtomicBoolean(true);
        ImageView btSubmit = view.findViewById(R.id.btSubmit);
        ImageView backImg = view.findViewById(R.id.btCapture);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The title is pushed to the host with a null second argument and false as the third.
        listener.onFragmentInteraction(activity.getString(R.string.voter_id_ver), null, false);
        AppAnalytic.getInstance(activity).analyticScreen(activity, activity.getString(R.string.voter_id_ver));
    }

    @Override
    public void onAttach(@NotNull Context context) {
        super.onAttach(context);
        activity = (TAppFolio) context;
        listener = (Parent.OnFragmentInteractionListener) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sdk_selfie, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The title is re-sent only when the fragment becomes visible again, because a show/hide
        // transaction does not re-run onActivityCreated.
        if (!hidden) {
            listener.onFragmentInteraction(activity.getString(R.string.voter_id_ver), null, false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
}

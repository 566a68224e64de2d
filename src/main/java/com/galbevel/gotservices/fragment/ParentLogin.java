/*
 * Base fragment that declares the host callback for setting a title, subtitle and back-button
 * visibility, taking the title as either text or a resource id; on attach it fetches the APIDao
 * instance for subclasses, and back() returns false unless overridden.
 */
package com.galbevel.gotservices.fragment;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.galbevel.gotservices.dao.APIDao;

import org.jetbrains.annotations.NotNull;

public class ParentLogin extends Fragment {
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String title, String subTitle, boolean backVisible);

        void onFragmentInteraction(int titleResId, String subTitle, boolean backVisible);
    }

    public APIDao apiDao;

    public boolean back() {
        return false;
    }

    @Override
    public void onAttach(@NotNull Context context) {
        super.onAttach(context);

        apiDao = APIDao.getInstance(getActivity());
    }
}

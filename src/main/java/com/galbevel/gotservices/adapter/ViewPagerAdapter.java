/*
 * Feeds a ViewPager from two parallel lists, fragments and their tab titles. addFrag fills both in
 * step, so the same index gives a page and its title. Saved state is returned without the fragment
 * states that the base class stores.
 */
package com.galbevel.gotservices.adapter;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.galbevel.gotservices.fragment.Parent;
import com.galbevel.gotservices.utils.TraceUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;

public class ViewPagerAdapter extends FragmentStatePagerAdapter {
    private List<Parent> fragments = new ArrayList<>();
    private List<String> titles = new ArrayList<>();

    public ViewPagerAdapter(FragmentManager childFragmentManager) {
        super(childFragmentManager);
    }

    @Override
    @NotNull
    public Parent getItem(int position) {
        // Returns the instance passed to addFrag rather than creating one, so all pages must exist
        // before the pager asks for them.
        return fragments.get(position);
    }

    public void clear() {
        try {
            fragments.clear();
            fragments = null;
            titles.clear();
            titles = null;
        } catch (Exception ignore) { }
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    public void addFrag(Parent fragment, String title) {
        try {
            fragments.add(fragment);
            // Locale.ENGLISH makes uppercasing independent of the device locale, where rules such
            // as the Turkish dotted and dotless i would change the letters.
            titles.add(title.toUpperCase(Locale.ENGLISH));
        } catch (Exception ignore) { }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    @Override
    public Parcelable saveState() {
        Bundle bundle = (Bundle) super.saveState();
        try {
            if (bundle != null) {
                // Overwrites the base class's "states" entry with null, so the returned bundle
                // carries no saved fragment states to restore.
                bundle.putParcelableArray("states", null);
            }
        } catch (Exception ex) {
            TraceUtils.logException(ex);
        }
        return bundle;
    }
}

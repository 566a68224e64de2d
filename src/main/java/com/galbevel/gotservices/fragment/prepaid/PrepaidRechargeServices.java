/*
 * Builds a prepaid recharge screen with two parts: a banner pager with indicator dots on top, and
 * a tab strip over a pager that holds one PrepaidRecharge page for each child service of the
 * service passed in the arguments. onCreateView reads the arguments and loads the child services.
 * It then runs setupBanner, followed by setupServicePager, which hands off to setupWithViewPager
 * and setTabsFromPagerAdapter. The inflated view is cached in rootView and returned on later
 * calls, so this setup runs only once per instance. onAttach must run first, because every later
 * step uses the host context it stores.
 */
package com.galbevel.gotservices.fragment.prepaid;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.animation.PathInterpolatorCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.galbevel.gotservices.R;
import com.galbevel.gotservices.TAppFolio;
import com.galbevel.gotservices.adapter.CircularPagerAdaper;
import com.galbevel.gotservices.adapter.ViewPagerAdapter;
import com.galbevel.gotservices.common.AppAnalytic;
import com.galbevel.gotservices.controls.FixedSpeedScroller;
import com.galbevel.gotservices.dao.APIDao;
import com.galbevel.gotservices.dao.ServicesDao;
import com.galbevel.gotservices.dto.ServiceDto;
import com.galbevel.gotservices.fragment.Parent;
import com.galbevel.gotservices.utils.TraceUtils;
import com.galbevel.gotservices.utils.Utils;
import com.galbevel.gotservices.viewpager.CircularViewpager;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

public class PrepaidRechargeServices extends Parent {

    private TAppFolio activity;
    private OnFragmentInteractionListener listener;
    private View rootView;
    private CircularViewpager viewPagerTop;
    private LinearLayout dot_llTop;
    /**
     * Holds the banner image views; the view at index i pairs with the i-th dot child of
     * dot_llTop.
     */
    private final ArrayList<ImageView> dotViewsTop = new ArrayList<>();
    /**
     * Index of the dot currently enabled; onPageSelected disables it when the page changes and
     * then stores the new index.
     */
    private int currentDot;
    private ServiceDto service;
    private ArrayList<ServiceDto> childServices;
    private String catName;
    /**
     * Id of the child service whose tab opens first; 0 means no tab was asked for.
     */
    private int selectedServiceId;
    private TabLayout tabLayout;

    /**
     * Appends one 8dp indicator dot with a 12dp left margin to dot_llTop, starting disabled.
     * setupBanner calls it once per banner image, so the dot count matches dotViewsTop.
     */
    private void addDotViewNew() {
        try {
            View view = new View(activity);
            view.setBackgroundResource(R.drawable.dot_bg);
            view.setEnabled(false);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics()), (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics()));
            layoutParams.leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
            view.setLayoutParams(layoutParams);
            dot_llTop.addView(view);
        } catch (Exception e) {
            TraceUtils.logException(e);
        }

    }

    private void setupBanner() {
        try {
            ArrayList<String> bannerImagesList = new ArrayList<>();
            // The list holds one entry, so the loop runs once and builds a single banner image
            // from the bundled drawable.
            bannerImagesList.add("");
            // Clearing the images, the index and the dots together keeps the three in step if the
            // banner is set up again.
            dotViewsTop.clear();
            currentDot = 0;
            dot_llTop.removeAllViews();
            for (int i = 0; i < bannerImagesList.size(); i++) {
                try {
                    ImageView imageView = new ImageView(getContext());
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    imageView.setAdjustViewBounds(true);
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    // Only the first image gets a drawable set.
                    if (i == 0)
                        imageView.setImageResource(R.drawable.banner_bill_payment);
                    dotViewsTop.add(imageView);
                    addDotViewNew();
                } catch (Exception e) {
                    TraceUtils.logException(e);
                }
            }

            if (!dotViewsTop.isEmpty()) {
                 CircularPagerAdaper circularPagerAdaper = new CircularPagerAdaper(dotViewsTop);
                 circularPagerAdaper.notifyDataSetChanged();
                 viewPagerTop.setAdapter(circularPagerAdaper);
                 viewPagerTop.setTag(bannerImagesList.toString());
                 viewPagerTop.start(dotViewsTop.size());
                 viewPagerTop.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                     @Override
                     public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                     }

                     @Override
                     public void onPageSelected(int position) {
                         if (!dotViewsTop.isEmpty()) {
                             int currentItem1 = currentDot;
                             // The circular pager reports positions that can exceed the image
                             // count, and the modulo folds them into a dot index; with 3 images,
                             // position 7 gives dot 1.
                             int currentItem2 = position % dotViewsTop.size();
                             if (dot_llTop.getChildAt(currentItem2) != null) {
                                 dot_llTop.getChildAt(currentItem2).setEnabled(true);
                             }
                             // The previous dot is turned off here, and its index is replaced so
                             // the next page change knows which dot to clear.
                             if (dot_llTop.getChildAt(currentItem1) != null)
                                 dot_llTop.getChildAt(currentItem1).setEnabled(false);
                             currentDot = currentItem2;
                         }
                     }
                     @Override
                     public void onPageScrollStateChanged(int state) {
                     }
                 });
                 try {
                     // With a single image the dot row is hidden, yet the first dot is still
                     // enabled so the view state matches currentDot 0.
                     if (bannerImagesList.size() == 1)
                         dot_llTop.setVisibility(View.GONE);
                     dot_llTop.getChildAt(0).setEnabled(true);
                 } catch (Exception e) {
                     TraceUtils.logException(e);
                 }
                 try {
                     // The interpolator goes into a FixedSpeedScroller, which is written into
                     // ViewPager's private mScroller field by reflection, so page changes animate
                     // with this scroller. If the field lookup or assignment fails, the error is
                     // only logged and the default scroller remains.
                     Interpolator DEFAULT_INTERPOLATOR =
                             PathInterpolatorCompat.create(0.0f, 0.0f, 0.0f, 0.0f);
                     // Replace the ViewPager's internal scroller through reflection
                     Field mScroller;
                     Class<?> viewpager = ViewPager.class;
                     mScroller = viewpager.getDeclaredField("mScroller");
                     mScroller.setAccessible(true);
                     FixedSpeedScroller scroller = new FixedSpeedScroller(viewPagerTop.getContext(),  DEFAULT_INTERPOLATOR);
                     mScroller.set(viewPagerTop, scroller);
                 } catch (Exception   e) {
                     TraceUtils.logException(e);
                 }
            } else viewPagerTop.setVisibility(View.GONE);
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    private void bindTopViews(View view) {
        viewPagerTop = view.findViewById(R.id.viewpagerTop);
        dot_llTop = view.findViewById(R.id.dot_llTop);
    }

    private void setupServicePager(View view, ArrayList<ServiceDto> childServices) {
        try {
            ViewPager viewPager = view.findViewById(R.id.viewpager);
            viewPager.setOffscreenPageLimit(0);
            tabLayout = view.findViewById(R.id.tabLayout);
            tabLayout.setVisibility(View.VISIBLE);
            ViewPagerAdapter adapter = new ViewPagerAdapter(getChildFragmentManager());
            // i counts pages as they are added, and pos keeps the index of the tab to open.
            int i = 0, pos = 0;
            if (childServices != null) {
                for (ServiceDto childService : childServices) {
                    String serviceProvider = "";
                    // Child ids 40, 42 and 43 map to provider names passed to their pages; any
                    // other id passes an empty string.
                    if (40 == childService.getId()) {
                        serviceProvider = "mobile";
                    } else if (42 == childService.getId()) {
                        serviceProvider = "DTH";
                    } else if (43 == childService.getId()) {
                        serviceProvider = "Datacard";
                    }
                    adapter.addFrag(PrepaidRecharge.newInstance(childService.getName(), childService.getSubTitle(), childService.getLocaleDescription(), serviceProvider), childService.getName());
                    // Example: children with ids 40, 42 and 43 and a selectedServiceId of 42 give
                    // pos 1. No match, or an id of 0, leaves pos at 0, and with duplicate ids the
                    // last match wins.
                    if (selectedServiceId != 0 && selectedServiceId == childService.getId()) {
                        pos = i;
                    }
                    i++;
                }
            }
            viewPager.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            // The tabs are built only after the adapter is set, because setupWithViewPager reads
            // the page count from viewPager.getAdapter().
            setupWithViewPager(viewPager, pos);

        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Passes catName to the host with null and false once the host activity exists, then
        // records the screen under catName in analytics.
        listener.onFragmentInteraction(catName, null, false);
        AppAnalytic.getInstance(activity).analyticScreen(activity, catName);
        activity.hideOnlySoftKeyboard();
    }

    @Override
    public void onAttach(@NotNull Context context) {
        super.onAttach(context);
        // Both casts need the host context to be a TAppFolio that also implements
        // OnFragmentInteractionListener; otherwise a ClassCastException ends the attach.
        activity = (TAppFolio) context;
        listener = (OnFragmentInteractionListener) context;
    }

    @Override
    public void onClick(View v) {
        activity.hideOnlySoftKeyboard();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The locale is applied from the stored index on every call, even when the cached view is
        // returned.
        String[] localiValues = activity.getResources().getStringArray(R.array.lang_locale);
        Utils.setLocale(activity, localiValues[APIDao.getInstance(activity).getLocaleIndex()]);
        if (rootView != null)
            return rootView;
        rootView = inflater.inflate(R.layout.fragment_prepaid_recharge, container, false);
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            // The arguments must carry a ServiceDto under "service", because its id is read below
            // to load the child services.
            service = (ServiceDto) getArguments().getSerializable("service");
            catName = getArguments().getString("catName", "");
            selectedServiceId = getArguments().getInt("selectedServiceId", 0);
        }
        childServices = ServicesDao.getInstance(activity).getAllChildServicesWithId(activity, service.getId());
        bindTopViews(rootView);
        setupBanner();
        setupServicePager(rootView, childServices);
        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Each time the fragment is shown again, it repeats the host notification made in
        // onActivityCreated.
        if (!hidden)
            listener.onFragmentInteraction(catName, null, false);
    }

    /**
     * Rebuilds every tab from a custom layout, taking each title from childServices by index. The
     * adapter must therefore hold one page per child service in list order, as setupServicePager
     * builds it. An index past the end of the list throws, and the remaining tabs are skipped with
     * only a log entry.
     */
    public void setTabsFromPagerAdapter(@NonNull final PagerAdapter adapter) {
        try {
            tabLayout.removeAllTabs();
            int count = adapter.getCount();
            for (int i = 0; i < count; i++) {
                View template_custom_tab_for_revenue_dept = View.inflate(activity, R.layout.template_custom_tab_for_revenue_dept, null);
                TextView tabTitleTV = template_custom_tab_for_revenue_dept.findViewById(R.id.tabTitleTV);
                tabTitleTV.setText((childServices.get(i)).getName());
                tabTitleTV.setAllCaps(true);
                tabLayout.addTab(tabLayout.newTab().setCustomView(template_custom_tab_for_revenue_dept));
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    public void setupWithViewPager(@NonNull final ViewPager viewPager, int position) {
        try {
            setTabsFromPagerAdapter(viewPager.getAdapter());
            // Pager swipes move the selected tab, and the listener added next makes tab taps move
            // the pager; together they keep both in step.
            viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
            tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));
            // Scrolls smoothly to the tab chosen in setupServicePager, or to the first tab when
            // pos stayed 0.
            viewPager.setCurrentItem(position, true);
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }
}

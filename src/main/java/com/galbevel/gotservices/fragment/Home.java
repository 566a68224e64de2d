/*
 * Builds the home screen: a three-column grid of top-level services read from ServicesDao, plus
 * three banner sections (most popular, quick links and a footer carousel) filled from one JSON
 * POST. onAttach stores the host activity, onCreate sets up the image loader, and onCreateView
 * inflates the layout once and calls refreshScreen, which requests banners for non-NRI users and
 * builds the grid. The HTTP task calls back onFinish with action 101, and the parsed BannersInfo
 * feeds the three banner setups in turn. After onActivityCreated, a delayed computeServiceHeight
 * measures the laid-out sections, derives a row height and rebuilds the grid, which may then start
 * the one-time app tour.
 */
package com.galbevel.gotservices.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.animation.PathInterpolatorCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import co.mobiwise.materialintro.shape.FocusGravity;
import co.mobiwise.materialintro.view.MaterialIntroView;

import com.facebook.FacebookSdk;
import com.galbevel.gotservices.GOTServicesApplication;
import com.galbevel.gotservices.R;
import com.galbevel.gotservices.TAppFolio;
import com.galbevel.gotservices.adapter.CircularPagerAdaper;
import com.galbevel.gotservices.adapter.MostPopularRecyclerViewAdapter;
import com.galbevel.gotservices.adapter.QuickLinksRecyclerViewAdapter;
import com.galbevel.gotservices.common.AppAnalytic;
import com.galbevel.gotservices.common.Item;
import com.galbevel.gotservices.constants.APIConstants;
import com.galbevel.gotservices.controls.FixedSpeedScroller;
import com.galbevel.gotservices.customview.CustomTextView;
import com.galbevel.gotservices.dao.APIDao;
import com.galbevel.gotservices.dao.ServicesDao;
import com.galbevel.gotservices.dto.Banner;
import com.galbevel.gotservices.dto.BannersInfo;
import com.galbevel.gotservices.dto.ServiceDto;
import com.galbevel.gotservices.tasks.HTTPPostTask;
import com.galbevel.gotservices.utils.TraceUtils;
import com.galbevel.gotservices.utils.Utils;
import com.galbevel.gotservices.viewpager.CircularViewpager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Home extends Parent {
    private TableLayout servicesTable;
    private LinearLayout mostPopularContainer, quickLinksContainer;
    private RelativeLayout bannerContainer;
    private CircularViewpager bannerPager;
    private CircularPagerAdaper pagerAdapter;
    private LinearLayout dotContainer;
    private ProgressBar homeBannersProgress;
    private ProgressBar quickLinksProgress;
    private ProgressBar footerProgress;
    /**
     * Footer carousel pages, rebuilt on each setupFooterBanners call and handed to pagerAdapter;
     * onPageSelected reads its size to map pager positions to dots.
     */
    private final ArrayList<ImageView> bannerImages = new ArrayList<ImageView>();

    /*ImageLoader variable*/
    /**
     * ImageLoader is used to load banner images
     */
    private ImageLoader imageLoader;
    private DisplayImageOptions imageOptions;
    /**
     * Index of the dot currently enabled in dotContainer, so onPageSelected can disable it when
     * the page changes.
     */
    private int selectedDotIndex;
    /**
     * Set in onAttach, which runs before onCreate, so every later lifecycle method can use it.
     */
    private TAppFolio activity;
    /**
     * Row height in pixels for the service grid; 0 means computeServiceHeight has not produced one
     * yet, and buildServiceGrid then falls back to MATCH_PARENT.
     */
    public int heightExpected = 0;
    /**
     * Set once computeServiceHeight finishes its measurement, so the measurement and the grid
     * rebuild it triggers run at most once per fragment instance.
     */
    public boolean rendered = false;
    private ServicesDao servicesDao;
    private View rootView, copyrightView;
    private OnFragmentInteractionListener fragmentListener;
    /**
     * Keeps the app tour from being built twice within this instance; the stored "tour_1" flag
     * keeps it from showing on later launches.
     */
    private boolean introShown = false;
    /**
     * Created lazily in setupQuickLinks and cleared in onDestroy so the auto-scroll loop stops
     * with the fragment.
     */
    private Handler quickLinksHandler;

    GOTServicesApplication gotApplication;

    /**
     * Adds one 8dp square dot with a 12dp left margin for each footer banner. Dots start disabled,
     * and the enabled flag is what onPageSelected toggles to mark the banner on screen.
     */
    private void addDotIndicator() {
        View indicator = new View(activity);
        indicator.setBackgroundResource(R.drawable.dot_bg);
        indicator.setEnabled(false);
        LinearLayout.LayoutParams params8 = new LinearLayout.LayoutParams((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, activity.getResources().getDisplayMetrics()),
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, activity.getResources().getDisplayMetrics()));
        params8.leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        indicator.setLayoutParams(params8);
        dotContainer.addView(indicator);
    }

    /**
     * Shows all three section spinners, then sends the banner request; onFinish or onError hides
     * them again.
     */
    private void requestBanners() {
        homeBannersProgress.setVisibility(View.VISIBLE);
        quickLinksProgress.setVisibility(View.VISIBLE);
        footerProgress.setVisibility(View.VISIBLE);
        footerProgress.bringToFront();
        homeBannersProgress.bringToFront();
        quickLinksProgress.bringToFront();
        String url = Utils.getPropertyValue(activity, "domain");
        // This fragment is the task's callback, and the action code 101 passed to userRequest is
        // what onFinish checks for before it parses the response.
        HTTPPostTask task = new HTTPPostTask(activity, this);
        task.disableProgress();
        // The cache key ends with the locale code, so each language keeps its own cached banner
        // response.
        task.setCacheParam("home_banners_info_new" + APIDao.getInstance(activity).getLocaleCode());
        task.setCacheType(0);
        task.setSignatureEnable(true);
        Item headers = APIConstants.getReqHeaders(activity);
        headers.setAttribute("Service", "user");
	    headers.setAttribute("Action", "17");
        headers.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        task.setHeaders(headers);
        task.setContentType("application/json");
        JSONObject object = new JSONObject();
        try {
            // The current time in milliseconds, sent as a string, makes each request's tid differ
            // from the previous one.
            object.put("tid", "" + System.currentTimeMillis());
            String mobileNo = apiDao.getString("userMobileNumber", "");
            object.put("mobileNo", mobileNo);
            object.put("channel", "ANDROID");
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
        String message = object.toString();
        task.userRequest(activity.getString(R.string.please_wait), 101, url, message);
        activity.analyticEventWithBundle("ESEVA", "Get Banners Details", null);
    }

    /**
     * Integer division that truncates toward zero; a zero divisor throws ArithmeticException,
     * which reaches the catch in computeServiceHeight.
     */
    private int divide(int a, int b) {
        return a / b;
    }

    /**
     * Rebuilds the footer carousel: one ImageView and one dot per banner, then the adapter, page
     * listener, first dot and a custom scroller. A null or empty list hides the whole banner
     * container and returns early.
     */
    private void setupFooterBanners(List<Banner> banners) {
        bannerImages.clear();

        if (banners == null || banners.isEmpty()) {
            bannerContainer.setVisibility(View.GONE);
            return;
        }

        /*Adding Banner images*/
        selectedDotIndex = 0;
        dotContainer.removeAllViews();
        for (int bannerIndex = 0; bannerIndex < banners.size(); bannerIndex++) {
            try {
                Banner banner = banners.get(bannerIndex);
                ImageView bannerImage = new ImageView(activity);
                bannerImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                bannerImage.setAdjustViewBounds(true);
                // This second setScaleType replaces the CENTER_CROP set just above, so images are
                // stretched to fill the view.
                bannerImage.setScaleType(ImageView.ScaleType.FIT_XY);
                imageLoader.displayImage(banner.getImage(), bannerImage, imageOptions);
                bannerImages.add(bannerImage);
                addDotIndicator();
            } catch (Exception e) {
                TraceUtils.logException(e);
            }
        }

        // Reached when every banner threw while its view was being built; both the container and
        // the pager are hidden.
        if (bannerImages.isEmpty()) {
            bannerContainer.setVisibility(View.GONE);
            bannerPager.setVisibility(View.GONE);
            return;
        }

        pagerAdapter.setList(bannerImages);
        // The adapter is attached only the first time; later calls only swap its list through
        // setList.
        if (bannerPager.getAdapter() == null) {
            bannerPager.setAdapter(pagerAdapter);
        }

        bannerPager.start(bannerImages.size());
        bannerPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int position) {
                if (!bannerImages.isEmpty()) {
                    int previousIndex = selectedDotIndex;
                    // Pager positions keep growing in the circular pager, so the modulo maps them
                    // back to a dot; with 3 banners, position 7 selects dot 1.
                    int currentIndex = position % bannerImages.size();
                    if (dotContainer.getChildAt(currentIndex) != null) {
                        dotContainer.getChildAt(currentIndex).setEnabled(true);
                    }
                    if (dotContainer.getChildAt(previousIndex) != null) {
                        dotContainer.getChildAt(previousIndex).setEnabled(false);
                    }
                    selectedDotIndex = currentIndex;
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });

        try {
            // The first banner's dot starts selected to match selectedDotIndex being reset to 0
            // above.
            if (dotContainer != null && dotContainer.getChildAt(0) != null) {
                dotContainer.getChildAt(0).setEnabled(true);
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }

        try {
            // Reflection swaps ViewPager's private mScroller field for a FixedSpeedScroller built
            // with this interpolator. The container is made visible only after the swap succeeds,
            // so a reflection failure leaves it at its earlier visibility.
            Interpolator sInterpolator = PathInterpolatorCompat.create(0.0F, 0.0F, 0.0F, 0.0F);
            Field mField = ViewPager.class.getDeclaredField("mScroller");
            mField.setAccessible(true);
            FixedSpeedScroller mScroller = new FixedSpeedScroller(bannerPager.getContext(), sInterpolator);
            mField.set(bannerPager, mScroller);
            bannerContainer.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    private void initViews(View rootView) {
        bannerPager = rootView.findViewById(R.id.viewpager);
        dotContainer = rootView.findViewById(R.id.dot_ll);
        // The adapter is created here but attached to bannerPager only in setupFooterBanners, once
        // banner images exist.
        pagerAdapter = new CircularPagerAdaper();
    }

    private void openService(View view) {
        try {
            // The tag is the ServiceDto stored by createServiceButton; when getServiceStatus
            // reports the service blocked, nothing is launched.
            ServiceDto service = (ServiceDto) view.getTag();
            boolean isBlocked = activity.getServiceStatus(service.getId(), true);
            if (isBlocked) {
                return;
            }
            activity.launchSubServices(service);
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * Derives a grid row height from the screen height left over after the other sections.
     * Example: screen 1920, header 400, most popular 300, footer 100, toolbar 160 (extra 80)
     * leaves 880; a 200px first row gives remainRow 4, so 880/4 = 220 with 5 rows, or 880/3 = 293
     * when the table has only 3 rows.
     */
    private void computeServiceHeight(int height) {
        try {
            // The guard makes this run once; if it throws before rendered is set, for example on a
            // zero first-row height, a later call can try again.
            if (heightExpected == 0 && !rendered) {
                int footerHeight = copyrightView.getMeasuredHeight();
                int mostPopularHeight = mostPopularContainer.getMeasuredHeight();
                int headerHeight = bannerContainer.getMeasuredHeight();
                // quick links height is not taken into account
                int quickLinksHeight = 0;
                int appTitleHeight = activity.getToolbar().getMeasuredHeight();
                // Half the toolbar height is subtracted on top of the full toolbar height.
                int extra = appTitleHeight / 2;
                int tableHeight = servicesTable.getMeasuredHeight();
                View firstChildView = servicesTable.getChildAt(0);
                int firstChildHeight = firstChildView.getMeasuredHeight();
                TraceUtils.logE("Home", "HEIGHT: tableHeight: " + tableHeight + ", Child at 0: " + firstChildHeight + ", Child count: " + servicesTable.getChildCount());
                height = height - (headerHeight + mostPopularHeight + quickLinksHeight + footerHeight + appTitleHeight + extra);
                int remainRow = divide(height, firstChildView.getMeasuredHeight());
                if (remainRow <= 2) {
                    // With two or fewer rows fitting, the height is divided by the floor of the
                    // exact fit; 880 space and 400px rows give floor(2.2) = 2, so 440 each.
                    heightExpected = (int) (height / Math.floor(((double) height / (firstChildHeight == 0 ? 1 : firstChildHeight))));
                } else if(remainRow > servicesTable.getChildCount()) {
                    heightExpected = height / servicesTable.getChildCount();
                }else {
                    heightExpected = height / remainRow;
                }
                rendered = true;
                // Rebuilds the grid now that heightExpected is set, which also lets the app tour
                // start.
                buildServiceGrid();
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * Turns the response into a BannersInfo. Without a "banners" key an empty object is returned,
     * and the setters run only after all three arrays parse, so a missing "quicklinks" or "footer"
     * key leaves the top and quick-link lists unset.
     */
    private BannersInfo parseBannersInfo(JSONObject responseObject) {
        BannersInfo bannersInfo = new BannersInfo();
        if (responseObject != null && responseObject.has("banners")) {
            try {
                JSONArray detailedObject = responseObject.getJSONArray("banners");
                ArrayList<Banner> topBanners = new ArrayList<>();
                Utils.addBanners(detailedObject, topBanners);

                JSONArray quickLinksArray = responseObject.getJSONArray("quicklinks");
                ArrayList<Banner> quickLinksBanners = new ArrayList<>();
                Utils.addBanners(quickLinksArray, quickLinksBanners);

                JSONArray footerArray = responseObject.getJSONArray("footer");
                ArrayList<Banner> footerBanners = new ArrayList<>();
                Utils.addBanners(footerArray, footerBanners);
                bannersInfo.setFooterBanners(footerBanners);

                bannersInfo.setTopBanners(topBanners);
                bannersInfo.setQuickLinkBanners(quickLinksBanners);
            } catch (Exception e) {
                TraceUtils.logException(e);
            }
        }
        return bannersInfo;
    }
    /**
     * Reads the full display height, logs the screen view, sets the title through the listener,
     * then schedules the row-height computation.
     */
    private void showHomeScreen() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        final int height = displayMetrics.heightPixels;
        AppAnalytic.getInstance(activity).analyticScreen(activity, "Home Screen");
        fragmentListener.onFragmentInteraction(activity.getString(R.string.app_name), null, true);
        // Posted through the pager with a 10 ms delay so it runs on the UI thread after
        // onActivityCreated returns, when the views it measures have been laid out.
        bannerPager.postDelayed(() -> computeServiceHeight(height), 10);
    }

    /**
     * Clears and refills servicesTable with one button per parent service for the user's type
     * ("NRI" or "IND"), three per row. Any exception is logged and leaves the table as far as it
     * got.
     */
    private void buildServiceGrid() {
        try {
            servicesTable.removeAllViews();
            View view;
            ArrayList<View> views = new ArrayList<>();
            List<ServiceDto> services;
            String userType = activity.isNriUser() ? "NRI" : "IND";
            services = servicesDao.getAllParentServices(userType);

            int serviceCount = services.size();
            int itemMargin = activity.getResources().getDimensionPixelSize(R.dimen.home_image_margin);
            // Zero height with weight 1 makes every row share the table height equally.
            TableLayout.LayoutParams tableLayoutParams = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, 0, 1.0f);
            android.util.DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
            TableRow.LayoutParams params = null;
            // NRI users get fixed-width cells that fill the row height, and column shrinking and
            // stretching is turned off; other users get heightExpected once it is known.
            if (activity.isNriUser()) {
                servicesTable.setShrinkAllColumns(false);
                servicesTable.setStretchAllColumns(false);
                params = new TableRow.LayoutParams(displayMetrics.widthPixels / 3, TableRow.LayoutParams.MATCH_PARENT);
            } else if (heightExpected > 0) {
                params = new TableRow.LayoutParams(displayMetrics.widthPixels / 3, heightExpected);
            } else {
                params = new TableRow.LayoutParams(displayMetrics.widthPixels / 3, TableRow.LayoutParams.MATCH_PARENT);
            }

            for (int i = 0; i < services.size(); i++) {
                view = createServiceButton(services.get(i).getName(), services.get(i));
                views.add(view);
                // The tour is attached to the second service, and only after heightExpected is
                // set, so it never appears on the first build from refreshScreen. It is skipped
                // when "tour_1" is already "1".
                if (i == 1 && !introShown && heightExpected > 0 && !"1".equalsIgnoreCase(APIDao.getInstance(activity).getString("tour_1", ""))) {
                    MaterialIntroView materialIntroView = new MaterialIntroView.BuilderNew(activity).getMaterialIntroView();
		            View searchView = activity.getSearchView();
		            ImageButton navBtn = activity.getNavButtonView();
                    materialIntroView.setUsageId("1");
		            if (navBtn != null) {
			            // Menu and search highlights are added only when the activity returns
			            // those views; the tapped service icon is always highlighted.
			            materialIntroView.addComponents(navBtn, activity.getString(R.string.app_tour_msg_menu), FocusGravity.CENTER, R.drawable.ic_hand_1, -1237980);
                    }
		            if (searchView != null) {
			            materialIntroView.addComponents(searchView, activity.getString(R.string.ap_tour_msg_search), FocusGravity.CENTER, R.drawable.ic_hand_1, -1237980);
		            }
                    materialIntroView.addComponents((ImageView) view.findViewById(R.id.img),activity.getString(R.string.app_tour_msg_home_item),FocusGravity.CENTER,R.drawable.ic_hand_1,-1237980);
                    materialIntroView.enableInfoDialog(true);
                    materialIntroView.buildNew(materialIntroView);
                    materialIntroView.enableDotView(true);
                    materialIntroView.show(activity);
                    introShown = true;
                    // Stored right after show, so the tour is not offered again even if the user
                    // leaves it early.
                    APIDao.getInstance(activity).storeString("tour_1", "1");
                }
            }

            // One LayoutParams object with 1/3 screen width and equal margins is shared by every
            // cell.
            params.leftMargin = itemMargin;
            params.rightMargin = itemMargin;
            params.topMargin = itemMargin;
            params.bottomMargin = itemMargin;
            TableRow rowTable = null;
            for (int i = 0; i < serviceCount; i++) {
                // A new row starts at every third service; 7 services give rows of 3, 3 and 1.
                if (i % 3 == 0) {
                    rowTable = new TableRow(activity);
                    servicesTable.addView(rowTable, tableLayoutParams);
                }
                rowTable.addView(views.get(i), params);
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * Fills the horizontal most-popular list with the top banners; the adapter also receives both
     * section containers.
     */
    private void setupMostPopular(List<Banner> topBanners) {
        try {
            TraceUtils.logE("Home", "Home: refreshMostPopular: ");
            final RecyclerView mostPopularRecyclerview = rootView.findViewById(R.id.mostpopularRecyclerView);
            LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            mostPopularRecyclerview.setLayoutManager(layoutManager);
            mostPopularRecyclerview.setAdapter(new MostPopularRecyclerViewAdapter(topBanners, activity, mostPopularContainer, quickLinksContainer));
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * Shows the quick-links section with a horizontal list and starts an auto-scroll that moves
     * one item every 2 seconds.
     */
    private void setupQuickLinks(List<Banner> quickLinksBanners) {
        try {
            quickLinksContainer.setVisibility(View.VISIBLE);
            final RecyclerView recyclerView = rootView.findViewById(R.id.quickLinksRecyclerView);
            LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(new QuickLinksRecyclerViewAdapter(quickLinksBanners, activity));
            if (quickLinksHandler == null) {
                quickLinksHandler = new Handler();
            }
            // Clearing pending callbacks before posting keeps a single scroll loop alive when
            // banners are reloaded.
            quickLinksHandler.removeCallbacksAndMessages(null);
            final Handler handler = quickLinksHandler;
            Runnable runnable = new Runnable() {
                int pos = 0;
                boolean forward = true;

                // Scrolls back and forth across the list; with 4 items pos goes 1, 2, 3, then 2,
                // 1, 0, then 1 again. An empty adapter fails the first check, so the loop stops
                // without reposting.
                public void run() {
                    if (pos < recyclerView.getAdapter().getItemCount()) {
                        if (pos == recyclerView.getAdapter().getItemCount() - 1) {
                            forward = false;
                        } else if (pos == 0) {
                            forward = true;
                        }
                        if (forward) {
                            pos++;
                        } else {
                            pos--;
                        }
                        recyclerView.smoothScrollToPosition(pos);
                        handler.postDelayed(this, 2000);
                    }
                }
            };
            handler.postDelayed(runnable, 2000);
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * Inflates one grid cell, tags it with its ServiceDto for openService, and sets its label and
     * icon. Returns null if inflation fails.
     */
    @SuppressLint("InflateParams")
    View createServiceButton(String label, ServiceDto serviceDto) {
        View customView = null;
        try {
            customView = activity.getLayoutInflater().inflate(R.layout.item_home_button, null);
            customView.setTag(serviceDto);
            customView.setOnClickListener(v -> openService(v));
            TextView txt = customView.findViewById(R.id.labelTextView);
            ImageView img = customView.findViewById(R.id.img);
            txt.setText(label);
            // Service 121 has its label replaced by a string resource instead of the name passed
            // in.
            if (121 == serviceDto.getId()) {
                txt.setText(activity.getString(R.string.rtdai));
            }
            // Icons are picked by service id; ids not in this chain keep whatever image the item
            // layout defines.
            if (1007 == serviceDto.getId()) {
                img.setImageResource(R.drawable.ic_home_booking);
            } else if (1001 == serviceDto.getId()) {
                img.setImageResource(R.drawable.ic_home_applications_certificate);
            } else if (1002 == serviceDto.getId()) {
                img.setImageResource(R.drawable.ic_home_informational_services);
            } else if (1003 == serviceDto.getId()) {
                img.setImageResource(R.drawable.ic_payments);
            } else if (1015 == serviceDto.getId()) {
                img.setImageResource(R.drawable.ic_payments);
            } else if (105 == serviceDto.getId()) {
                img.setImageResource(R.drawable.ic_wheather_info);
            } else if (1006 == serviceDto.getId() || 1010 == serviceDto.getId()
                    || 1013 == serviceDto.getId()
                    || 366 == serviceDto.getId()
                    || 368 == serviceDto.getId()) {
                img.setImageResource(R.drawable.ic_home_rta);
            } else if (1009 == serviceDto.getId()) {
                img.setImageResource(R.drawable.ic_home_others);
            } else if (1004 == serviceDto.getId()) {
                img.setImageResource(R.drawable.ic_home_tax);
            } else if (80 == serviceDto.getId()) {
                img.setImageResource(R.drawable.ic_twallet_new);
            } else if (84 == serviceDto.getId()) {
                img.setImageResource(R.drawable.ic_wheather_info);
            } else if (121 == serviceDto.getId()) {
                img.setImageResource(R.drawable.ic_real_time);
            } else if (127 == serviceDto.getId()) {
                img.setImageResource(R.drawable.ic_gatepass);
            } else if (320 == serviceDto.getId()) {
            	img.setImageResource(R.drawable.t_logo_home);
            } else if (1014 == serviceDto.getId() ){
                img.setImageResource(R.drawable.ic_trscl);
            } else if (133 == serviceDto.getId()) {
                img.setImageResource(R.drawable.ic_pensioner_life_authentication);
            }else if (184 == serviceDto.getId()) {
	            img.setImageResource(R.drawable.ic_aadhaar_logo);
            }else if (139 == serviceDto.getId()) {
	            img.setImageResource(R.drawable.policebatch);
	        } else if (152 == serviceDto.getId()
            ||  157 == serviceDto.getId()
            ||  1011 == serviceDto.getId()) {
            img.setImageResource(R.drawable.t_logo_home);
            } else if (222 == serviceDto.getId()) {
                img.setImageResource(R.drawable.ic_marriage_registration);
            } else if (1012 == serviceDto.getId()) {
                img.setImageResource(R.drawable.ic_international_donations);
            } else if (7001 == serviceDto.getId()) {
                img.setImageResource(R.drawable.cmdonate);
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
        return customView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Resets the activity's static category selection to 0 whenever this fragment's activity
        // is created.
        TAppFolio.activeCategoryType = 0;
        showHomeScreen();
        activity.updateFirebaseToken();
        TraceUtils.logE("Home", "Home check onActivityCreated called");
    }

    @Override
    public void onAttach(@NotNull Context context) {
        super.onAttach(context);
        // The host must implement OnFragmentInteractionListener and be a TAppFolio; any other
        // context throws ClassCastException here.
        fragmentListener = (OnFragmentInteractionListener) context;
        activity = (TAppFolio) context;
    }

    @Override
    public void onClick(View v) {
        try {
            activity.hideOnlySoftKeyboard();
            // Only the view with id galbevelTV is handled; it opens the "imi_url" property in the
            // in-app web screen.
            if (v.getId() == R.id.galbevelTV) {
                String url = Utils.getPropertyValue(activity, "imi_url");
                activity.goToWebScreen(url, activity.getString(R.string.ta));
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imageLoader = ImageLoader.getInstance();
        // Uses activity from onAttach, which has already run by onCreate.
        imageLoader.init(ImageLoaderConfiguration.createDefault(activity));
        // The same default banner drawable shows while loading, for an empty URI and on failure;
        // images are cached in memory only and decoded as RGB_565.
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_def_banner)
                .showImageForEmptyUri(R.drawable.ic_def_banner)
                .showImageOnFail(R.drawable.ic_def_banner)
                .cacheInMemory(true)
                .cacheOnDisk(false)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        gotApplication = (GOTServicesApplication) FacebookSdk.getApplicationContext();
        String[] localeCode = activity.getResources().getStringArray(R.array.lang_locale);
        // The locale is applied on every view creation, even when the cached view is returned
        // below.
        Utils.setLocale(activity, localeCode[APIDao.getInstance(activity).getLocaleIndex()]);

        // The inflated view is kept across view recreations; returning it skips the lookups and
        // refreshScreen, so banners and the grid are not reloaded.
        if (rootView != null) {
            return rootView;
        }

        gotApplication.setreUpload("Upload");

        rootView = inflater.inflate(R.layout.fragment_home, container, false);
        servicesDao = ServicesDao.getInstance(activity);
        initViews(rootView);
        homeBannersProgress = rootView.findViewById(R.id.progressBarHomeBanners);
        quickLinksProgress = rootView.findViewById(R.id.progressBarQuickLinksBanners);
        footerProgress = rootView.findViewById(R.id.progressBarFooterBanners);
        servicesTable = rootView.findViewById(R.id.tableLayout);
        copyrightView = rootView.findViewById(R.id.copyrightLayout);
        mostPopularContainer = rootView.findViewById(R.id.mostPopularLayout);
        quickLinksContainer = rootView.findViewById(R.id.quickLinksLayout);
        bannerContainer = rootView.findViewById(R.id.bannerLayout);
        CustomTextView imiTV = rootView.findViewById(R.id.poweredByText);
        // Passes the powered-by text view to the activity before the first refresh.
        activity.openGalbeVel(imiTV);
        refreshScreen();
        return rootView;
    }

    @Override
    public void onDestroy() {
        if (quickLinksHandler != null) {
            // Stops the quick-links scroll loop, which otherwise keeps reposting itself every 2
            // seconds.
            quickLinksHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        fragmentListener = null;
    }

    @Override
    public void onError(String errorCode, int action) {
        // The error code itself is the toast text; the spinners are hidden as in onFinish.
        activity.showToast(activity, errorCode);
        homeBannersProgress.setVisibility(View.GONE);
        quickLinksProgress.setVisibility(View.GONE);
        footerProgress.setVisibility(View.GONE);
    }

    @Override
    public void onFinish(Object object, int action) {
        // Spinners are hidden for any finished action, before the action and response checks.
        homeBannersProgress.setVisibility(View.GONE);
        quickLinksProgress.setVisibility(View.GONE);
        footerProgress.setVisibility(View.GONE);

        if (action != 101 || object == null) {
            return;
        }

        try {
            JSONObject responseObject = new JSONObject(object.toString());
            TraceUtils.logE("Home", "Home Banners: " + object.toString());
            String responseCode = responseObject.optString("resCode");
            // Only a "000" resCode fills the sections; other codes leave them as they were.
            if ("000".equalsIgnoreCase(responseCode)) {
                BannersInfo bannersInfo = parseBannersInfo(responseObject);
                setupMostPopular(bannersInfo.getTopBanners());
                setupQuickLinks(bannersInfo.getQuickLinkBanners());
                setupFooterBanners(bannersInfo.getFooterBanners());
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // On becoming visible again, the title and toolbar are restored, since the fragment may
        // have been hidden behind another one.
        if (!hidden) {
            activity.onFragmentInteraction(activity.getString(R.string.app_name), null, true);
            activity.expandToolbar();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        TraceUtils.logE("Home", "Home check onResume called");
        super.onResume();
        if (!activity.isNriUser()) {
            activity.restoreMenu();
        }
        APIDao apiDao = APIDao.getInstance(activity);
        // The stored time defaults to 0, so a device that never asked always passes the check
        // below.
        long updatedAt = apiDao.getLong("versionRequestedAt", 0L);
        long currentTime = System.currentTimeMillis() - updatedAt;
        // 3600000 ms is one hour (60 × 60 × 1000); version details are re-requested at most that
        // often when the screen resumes.
        if (currentTime > 3600000L) {
            activity.getVersionUpdateDetails();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Shows or hides the banner sections by user type and rebuilds the grid. For non-NRI users it
     * stops the pager before re-requesting banners and fetches unread notifications.
     */
    public void refreshScreen() {
        if (activity.isNriUser()) {
            // NRI users never send the banner request, so onFinish does not fill these sections
            // for them.
            mostPopularContainer.setVisibility(View.GONE);
            quickLinksContainer.setVisibility(View.GONE);
            bannerContainer.setVisibility(View.GONE);
        } else {
            mostPopularContainer.setVisibility(View.VISIBLE);
            quickLinksContainer.setVisibility(View.VISIBLE);
            bannerPager.stop();
            requestBanners();
            activity.getUnreadNotificationsInfo();
        }
        buildServiceGrid();
    }
}

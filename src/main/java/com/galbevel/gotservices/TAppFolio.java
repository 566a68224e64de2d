/*
 * Single activity that hosts every screen as a fragment in R.id.fragmentContainer: Home is added
 * once at creation, and each later screen is added above it on the back stack by replaceFragment,
 * which hides rather than removes the screen below. Screens call its helpers for shared form
 * behaviour and for gateway requests; requestLookup and the other senders build HTTPPostTask calls
 * with the common headers, and each answer returns to the calling screen's onFinish under the
 * request id chosen here. The toolbar menu follows the screen on top, using per-screen state kept
 * in two weak maps. Fragment transactions commit normally while GOTServicesApplication reports a
 * resumed activity and allow state loss otherwise.
 */
package com.galbevel.gotservices;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.util.SparseArray;
import android.text.TextWatcher;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.galbevel.gotservices.callbacks.IItemHandler;
import com.galbevel.gotservices.constants.APIConstants;
import com.galbevel.gotservices.constants.Constants;
import com.galbevel.gotservices.callbacks.CustomSpinnerCallback;
import com.galbevel.gotservices.callbacks.SpinnerCallback;
import com.galbevel.gotservices.callbacks.UploadCallback;
import com.galbevel.gotservices.callbacks.IVerifyContinueCallback;
import com.galbevel.gotservices.common.AppAnalytic;
import com.galbevel.gotservices.common.Item;
import com.galbevel.gotservices.adapter.SearchFeedResultsAdaptor;
import com.galbevel.gotservices.dao.APIDao;
import com.galbevel.gotservices.dao.DBHelper;
import com.galbevel.gotservices.dao.ServicesDao;
import com.galbevel.gotservices.controls.ExpandableTextViewNew;
import com.galbevel.gotservices.dialogfragments.DocumentListDialog;
import com.galbevel.gotservices.dialogfragments.ExitDialog;
import com.galbevel.gotservices.dialogfragments.MessageDialog;
import com.galbevel.gotservices.dialogfragments.MessageBroadCastDialog;
import com.galbevel.gotservices.dialogfragments.MessageOkDialog;
import com.galbevel.gotservices.dialogfragments.SupportDocumentListDialog;
import com.galbevel.gotservices.dialogfragments.VerifyContinueMessageDialog;
import com.galbevel.gotservices.dialogfragments.PDFListingDialog;
import com.galbevel.gotservices.dto.ServiceDto;
import com.galbevel.gotservices.dto.MeeSevaService;
import com.galbevel.gotservices.dto.Banner;
import com.galbevel.gotservices.dto.UploadFile;
import com.galbevel.gotservices.fragment.ComingSoon;
import com.galbevel.gotservices.adapter.DisclaimerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import java.util.Arrays;
import com.galbevel.gotservices.fragment.CMReliefFund.CMRFPaymentStatus;
import com.galbevel.gotservices.fragment.CMReliefFund.CMRFWebMain;
import com.galbevel.gotservices.fragment.banking.ICICILeadGenerate;
import com.galbevel.gotservices.fragment.dharani.DharaniGrievanceStatusCheck;
import com.galbevel.gotservices.fragment.dharani.DharaniGrievanceSubmission;
import com.galbevel.gotservices.fragment.eazypaypro.EazyPayProFragment;
import com.galbevel.gotservices.fragment.economicwellfare.AasaraApplication;
import com.galbevel.gotservices.fragment.registrationstamps.CertifiedCopyRegistrationDocument;
import com.galbevel.gotservices.fragment.registrationstamps.EncumbranceCertificate;
import com.galbevel.gotservices.fragment.registrationstamps.newphase.AnyOtherPay;
import com.galbevel.gotservices.fragment.registrationstamps.newphase.CheckYourLand;
import com.galbevel.gotservices.fragment.registrationstamps.newphase.DeficitAmountToBeCollectedFromCitizenPay;
import com.galbevel.gotservices.fragment.registrationstamps.newphase.FrankingPay;
import com.galbevel.gotservices.fragment.registrationstamps.newphase.MarketValAssistencePay;
import com.galbevel.gotservices.fragment.registrationstamps.newphase.Penalty;
import com.galbevel.gotservices.fragment.registrationstamps.newphase.PrivateAttendanceFee;
import com.galbevel.gotservices.fragment.registrationstamps.newphase.RightToInformationPay;
import com.galbevel.gotservices.fragment.registrationstamps.newphase.SaleOfStampsPay;
import com.galbevel.gotservices.fragment.registrationstamps.newphase.Societies;
import com.galbevel.gotservices.fragment.registrationstamps.newphase.SpecialPowerAttestationPay;
import com.galbevel.gotservices.callbacks.UpdateCallBack;
import com.galbevel.gotservices.fragment.ghmc.GHMCBirthDeathGetAcknowledgementNumber;
import com.galbevel.gotservices.fragment.ghmc.GHMCBirthAndDeathCorrections;
import com.galbevel.gotservices.fragment.ghmc.GHMCTradeLicenceRenewalPaymentFragment;
import com.galbevel.gotservices.fragment.ghmc.NonAvailabilityOfBirthAndDeath;
import com.galbevel.gotservices.fragment.ghmc.PanchayatRajMutationFeePaymentFragment;
import com.galbevel.gotservices.fragment.muncipaladministration.BirthCertificateCorrectionsCdma;
import com.galbevel.gotservices.fragment.muncipaladministration.CDMAMuncipalAdminBirthAndDeathCertificate;
import com.galbevel.gotservices.fragment.muncipaladministration.ChildNameInclusionCdma;
import com.galbevel.gotservices.fragment.muncipaladministration.NonAvailabilityCdmaDeath;
import com.galbevel.gotservices.fragment.tax.TSPRREPropertyTax;
import com.galbevel.gotservices.fragment.WorkersBoardRegOrRenewal;
import com.galbevel.gotservices.fragment.muncipaladministration.CDMABirthDeathGetAcknowledgementNumber;
import com.galbevel.gotservices.fragment.MyAccount;
import com.galbevel.gotservices.fragment.MyDocuments;
import com.galbevel.gotservices.fragment.MyTransactions;
import com.galbevel.gotservices.fragment.MySettings;
import com.galbevel.gotservices.fragment.NavInfo;
import com.galbevel.gotservices.fragment.Notifications;
import com.galbevel.gotservices.fragment.DigilockerWeb;
import com.galbevel.gotservices.dialogfragments.VersionUpdateDialog;
import com.galbevel.gotservices.dto.Digilocker;
import com.galbevel.gotservices.fragment.Home;
import com.galbevel.gotservices.dialogfragments.PaymentModeOptionsDialogNew;
import com.galbevel.gotservices.dialogfragments.ReceiptDetailDialog;
import com.galbevel.gotservices.dto.PaymentValues;
import com.galbevel.gotservices.fragment.PaymentVPACreate;
import com.galbevel.gotservices.fragment.TransactNew;
import com.galbevel.gotservices.fragment.meeseva.PaymentStatus;
import com.galbevel.gotservices.fragment.meeseva.RtaFestServices;
import com.galbevel.gotservices.fragment.meeseva.RtaFestTransferOfOwnership;
import com.galbevel.gotservices.fragment.meeseva.EBCOBCCertificate;
import com.galbevel.gotservices.fragment.meeseva.FamilyMemberCertificate;
import com.galbevel.gotservices.fragment.meeseva.PaymentStatusVPA;
import com.razorpay.PaymentData;
import com.razorpay.PaymentResultWithDataListener;
import com.galbevel.gotservices.fragment.Parent;
import com.galbevel.gotservices.fragment.informational.EventBandhobust;
import com.galbevel.gotservices.fragment.informational.FarmMechanizationPrices;
import com.galbevel.gotservices.fragment.informational.FarmMechanizationSubsidyPatterns;
import com.galbevel.gotservices.fragment.informational.GuidlinesFarmMechanization;
import com.galbevel.gotservices.fragment.informational.HeatwaveWeatherForecast;
import com.galbevel.gotservices.fragment.informational.KnowNearestAadhaarCenter;
import com.galbevel.gotservices.fragment.know_yourid.KnowYourDrivingLicenseFragment;
import com.galbevel.gotservices.fragment.informational.MeeSevaLocator;
import com.galbevel.gotservices.fragment.informational.MissingLostDocsArticles;
import com.galbevel.gotservices.fragment.informational.PoliceJurisdictionLocator;
import com.galbevel.gotservices.fragment.informational.RationshopLocator;
import com.galbevel.gotservices.fragment.policedepartment.FIRPrint;
import com.galbevel.gotservices.fragment.policedepartment.PetitionStatus;
import com.galbevel.gotservices.fragment.SubServiceList;
import com.galbevel.gotservices.fragment.prepaid.PrepaidRecharge;
import com.galbevel.gotservices.fragment.meeseva.PrepaidRechargePlans;
import com.galbevel.gotservices.dialogfragments.SampleBillDialog;
import com.galbevel.gotservices.callbacks.UpdateRechargeCallBack;
import co.mobiwise.materialintro.shape.FocusGravity;
import co.mobiwise.materialintro.view.MaterialIntroView;
import com.galbevel.gotservices.fragment.meeseva.MeesevaPickDepartmentService;
import com.galbevel.gotservices.fragment.meeseva.MeeSevaPreRequisites;
import com.galbevel.gotservices.fragment.meeseva.MeeSevaAdangalOrPahani;
import com.galbevel.gotservices.fragment.meeseva.MeeSevaAgricultureIncomeCertificate;
import com.galbevel.gotservices.fragment.meeseva.MeeSevaCCByADorDy;
import com.galbevel.gotservices.fragment.meeseva.MeeSevaCommunityAndDOBCertificate;
import com.galbevel.gotservices.fragment.meeseva.MeeSevaLateBirthAndDeathRegistration;
import com.galbevel.gotservices.fragment.meeseva.MeeSevaFlinePetitionDashboard;
import com.galbevel.gotservices.fragment.meeseva.MeeSevaNOCForStoringPetroliumProducts;
import com.galbevel.gotservices.fragment.meeseva.MeeSevaIssueOfOccupancyRightsCertForInamLands;
import com.galbevel.gotservices.fragment.meeseva.MeeSevaMutationAndEPattadarPassbook;
import com.galbevel.gotservices.fragment.meeseva.MeeSevaFlinePetition;
import com.galbevel.gotservices.fragment.meeseva.MeeSevaFMBCopy;
import com.galbevel.gotservices.fragment.meeseva.MeeSevaROR1B;
import com.galbevel.gotservices.fragment.meeseva.MeeSevaIncomeCertificate;
import com.galbevel.gotservices.fragment.meeseva.MeeSevaResidenceCertificate;
import com.galbevel.gotservices.fragment.meeseva.MeesevaBrahminCastCertificate;
import com.galbevel.gotservices.fragment.meeseva.MeeSevaNpdclChangeName;
import com.galbevel.gotservices.fragment.meeseva.MeeSevaNpdclRepayment;
import com.galbevel.gotservices.fragment.meeseva.MeeSevaTaskStudentRegistration;
import com.galbevel.gotservices.fragment.MeeSevaNpdclCategoryChange;
import com.galbevel.gotservices.fragment.meeseva.MeeSevaTaskCollegeRegistration;
import com.galbevel.gotservices.fragment.meeseva.MeeSevaPoliceNocCertificate;
import com.galbevel.gotservices.fragment.meeseva.NonAvailabilityCDMABirth;
import com.galbevel.gotservices.fragment.endowment.MeeSevaBonaluOfferingService;
import com.galbevel.gotservices.fragment.endowment.MeeSevaEndowmentOnlineSeva;
import com.galbevel.gotservices.fragment.endowment.MeeSevaRamulavariTalambralu;
import com.galbevel.gotservices.fragment.endowment.MeeSevaSammakkaSaralammaJathara;
import com.galbevel.gotservices.fragment.endowment.MeeSevaSammakkaSaralammaJatharaBangramSeva;
import com.galbevel.gotservices.fragment.endowment.MeeSevaTempleBookingForDonation;
import com.galbevel.gotservices.fragment.endowment.MeeSevaTempleBookingForDonationNew;
import com.galbevel.gotservices.fragment.endowment.MeeSevaTempleBookingForRoom;
import com.galbevel.gotservices.fragment.endowment.MeeSevaTempleBookingForSeva;
import com.galbevel.gotservices.fragment.endowment.ShivaratriPrasadam;
import com.galbevel.gotservices.fragment.endotemple.GaneshTempleDonationFragment;
import com.galbevel.gotservices.fragment.endotemple.GaneshTempleFragment;
import com.galbevel.gotservices.fragment.endotemple.InternationalBonaluServiceFragment;
import com.galbevel.gotservices.fragment.endotemple.TempleBookingForDonation;
import com.galbevel.gotservices.fragment.endotemple.TempleBookingForSeva;
import com.galbevel.gotservices.fragment.event.EventsList;
import com.galbevel.gotservices.fragment.event.EventCategoryDetails;
import com.galbevel.gotservices.fragment.endowment.MeeSevaEndowmentOnlineSevaBooking;
import com.galbevel.gotservices.fragment.event.EventSponsersDetails;
import com.galbevel.gotservices.fragment.informational.Search;
import com.galbevel.gotservices.fragment.RTABill;
import com.galbevel.gotservices.fragment.rta.GreenTax;
import com.galbevel.gotservices.fragment.rta.QuarterlyTax;
import com.galbevel.gotservices.fragment.rta.RTADrivingSlotBooking;
import com.galbevel.gotservices.fragment.rta.RTADrvingLicenceTestFeePay;
import com.galbevel.gotservices.fragment.rta.RTADuplicateReTestlLLRBooking;
import com.galbevel.gotservices.fragment.rta.RTADuplicateRenewalBadgeDLBooking;
import com.galbevel.gotservices.fragment.tsrtc.TSRTCBusRouteServices;
import com.galbevel.gotservices.fragment.tsrtc.TSRTCBusRoutes;
import com.galbevel.gotservices.fragment.tsrtc.TSRTCBusRoutes1;
import com.galbevel.gotservices.fragment.tsrtc.TSRTCCancelTicket;
import com.galbevel.gotservices.fragment.tsrtc.TSRTCMyTrips;
import com.galbevel.gotservices.fragment.digital.gatepass.GatePassVerification;
import com.galbevel.gotservices.fragment.digital.gatepass.GatepassRegistration;
import com.galbevel.gotservices.fragment.adhar_enrollment.AdharEnrollmentServices;
import com.galbevel.gotservices.fragment.adhar_enrollment.AdharEnrollmentTransactions;
import com.galbevel.gotservices.fragment.adhar_enrollment.AdharOperatorModule;
import com.galbevel.gotservices.fragment.digital.raim.DepartmentVerification;
import com.galbevel.gotservices.fragment.digital.raim.DigitalVerification;
import com.galbevel.gotservices.fragment.digital.raim.IDBasedAuthentication;
import com.galbevel.gotservices.fragment.digital.raim.PhotoBasedAuthentication;
import com.galbevel.gotservices.fragment.digital.pensionerlife.Authentication;
import com.galbevel.gotservices.fragment.digital.pensionerlife.Receipts;
import com.galbevel.gotservices.fragment.digital.pensionerlife.RegistraionStatusCheck;
import com.galbevel.gotservices.fragment.digital.pensionerlife.Registraion;
import com.galbevel.gotservices.fragment.digital.pensionerlife.TsUtilitiesAuthentication;
import com.galbevel.gotservices.fragment.digital.pensionerlife.TsUtilitiesStatusCheck;
import com.galbevel.gotservices.fragment.digital.pensionerlife.TsUtilitiesReceipts;
import com.galbevel.gotservices.dialogfragments.BusTicketCancellationInfoDialog;
import com.galbevel.gotservices.utils.TraceUtils;
import com.galbevel.gotservices.tasks.HTTPPostTask;
import com.galbevel.gotservices.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.sqlcipher.database.SQLiteDatabase;
import java.util.List;
import java.util.Random;

import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * The main activity: hosts the home screen and every service screen (each a {@link Parent}
 * fragment) in R.id.fragmentContainer below its own toolbar.
 */
public class TAppFolio extends AppCompatActivity implements Parent.OnFragmentInteractionListener,
        View.OnClickListener, IItemHandler, PaymentResultWithDataListener {

    public static final String TAG = "TAppFolio";
    /** Index into R.array.lang_locale: 0 English, 1 Telugu. */
    public static int currentLocale = 0;
    /** The category that the service lists were opened from. */
    public static int activeCategoryType;
    /** The Digilocker request in progress, kept while its web view is open. */
    public Digilocker tmpDigilocker;
    /** Set while the home button asks to leave a screen, read by ConfirmGoBackDialog. */
    public boolean homeButtonClick;
    private Toolbar toolbar;
    /**
     * Both are set by onCreateOptionsMenu and stay null until the menu is first built, which
     * restoreMenu and getSearchView allow for.
     */
    private MenuItem searchMenuItem;
    private SearchView searchView;
    /** The screens that asked for no notification item (hideNotificationMenuItem). */
    private final Set<Fragment> screensWithoutNotifications = Collections.newSetFromMap(new WeakHashMap<>());
    /** The screens that asked for a search of their own content (true) or for none (false). */
    private final Map<Fragment, Boolean> screensSearchingOwnContent = new WeakHashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The stored locale is applied before setContentView, so the layout and every screen
        // inflated later use that language; currentLocale also picks the Telugu or English fields
        // in getServiceStatus, isRestrictedTime and findServices.
        currentLocale = APIDao.getInstance(this).getLocaleIndex();
        Utils.setLocale(this, getResources().getStringArray(R.array.lang_locale)[currentLocale]);
        setContentView(R.layout.activity_t_app_folio);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // the menu follows the screen on top as screens open and close
        getSupportFragmentManager().addOnBackStackChangedListener(() -> showMenuOfScreen(toolbar.getMenu()));
        // savedInstanceState is null only on a fresh start; after recreation the fragment manager
        // restores Home and the stack by itself, and the launch data is not opened a second time.
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.fragmentContainer, new Home(), "home");
            transaction.commit();
            // Runs after Home is committed; openLaunchData first executes that pending
            // transaction, so Home is already in the container when a service screen is added
            // above it.
            openLaunchData(getIntent());
        }
    }

    /** A notification opened, or a deep link, while the app runs (the activity is singleTop). */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the newest intent, which restartActivity later reuses.
        setIntent(intent);
        openLaunchData(intent);
    }

    /**
     * Opens what the intent names, above the home screen: the data of a push notification
     * ("pushdata" from MyFirebaseMessagingService, "tagJson" from FirebaseDataReceiver), which names
     * a service or a link as a banner does, or a deep link ("deeplinkObj" from FirebaseDeeplinking,
     * through Splash), whose "action" is the id of the service to open.
     */
    private void openLaunchData(Intent intent) {
        try {
            // commit is asynchronous; executing it now puts Home in place, so replaceFragment
            // finds it and hides it below the screen being opened.
            getSupportFragmentManager().executePendingTransactions();
            if (intent.hasExtra("pushdata") || intent.hasExtra("tagJson")) {
                // A push payload under "pushdata" wins when both keys are present.
                String data = intent.hasExtra("pushdata") ? intent.getStringExtra("pushdata") : intent.getStringExtra("tagJson");
                // Extras are removed once read, so the intent, when reused by restartActivity,
                // does not open the same notification again.
                intent.removeExtra("pushdata");
                intent.removeExtra("tagJson");
                onBannerClicked(new JSONObject(data));
            } else if (intent.hasExtra("deeplinkObj")) {
                JSONObject deeplink = new JSONObject(intent.getStringExtra("deeplinkObj"));
                intent.removeExtra("deeplinkObj");
                // Only "action" is used: with no link, an action that is missing or 0 opens
                // nothing.
                openBanner(Utils.getInteger(deeplink, "action"), null, null);
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    public void showToast(Context context, String message) {
        try {
            // Any failure is logged and not passed on to the caller.
            Toast toast = Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    public void showToast(Context context, int messageId) {
        showToast(context, context.getString(messageId));
    }

    public boolean isNriUser() {
        // Reads the flag stored for the signed-in user; a missing flag counts as "N", as does any
        // value other than "Y" in either case.
        return "Y".equalsIgnoreCase(APIDao.getInstance(this).getString("isNriUser", "N"));
    }

    /** Closes the screen on top, back to the one below it. */
    public void clearOneFragmentBackStack() {
        FragmentManager fm = getSupportFragmentManager();
        // With an empty back stack Home is on top and nothing is popped; popBackStack itself runs
        // asynchronously.
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
        }
    }

    /** Closes every screen above the home screen. */
    public void clearFragmentBackStack() {
        FragmentManager fm = getSupportFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            // Popping inclusively up to the first entry removes every screen added by
            // replaceFragment; Home was added without a back-stack entry, so it stays. Example:
            // with entries service42 and then search, both are popped and the hiding of Home is
            // undone with them.
            fm.popBackStack(fm.getBackStackEntryAt(0).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    public void hideOnlySoftKeyboard() {
        View view = getCurrentFocus();
        // Without a focused view there is no window token to hide the keyboard from, so nothing
        // happens.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /** Opens a web page in the app's own web view, with the given title. */
    public void goToWebScreen(String url, String title) {
        // WebView resolves to this package's own class, since the platform widget is not imported;
        // startActivity opens it as an activity.
        Intent intent = new Intent(this, WebView.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        startActivity(intent);
    }

    /** The "powered by" line opens its maker's page. */
    public void openGalbeVel(TextView poweredByView) {
        // The link is the "imi_url" property, and the page title is the view's text at the time of
        // the tap.
        poweredByView.setOnClickListener(v -> goToWebScreen(Utils.getPropertyValue(this, "imi_url"),
                poweredByView.getText().toString()));
    }

    @Override
    public void onFragmentInteraction(int position, String value, boolean flag) {
        // position is a string resource id, resolved here and then handled as a title.
        onFragmentInteraction(getString(position), value, flag);
    }

    /** A screen reports its title; flag is true for the home screen. */
    @Override
    public void onFragmentInteraction(String key, String value, boolean flag) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(key);
            // the home screen's button opens the menu (the app tour points at it); the others' goes back
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // Every screen shows the button; flag picks the overflow icon for Home, while 0 falls
            // back to the theme's up arrow for every other screen.
            getSupportActionBar().setHomeAsUpIndicator(flag ? R.drawable.abc_ic_menu_overflow_material : 0);
        }
    }

    /** The toolbar back in full (the home screen, when it shows again). */
    public void expandToolbar() {
        showToolbar(true);
    }

    /** Screens that fill the screen (a camera, a face check) hide the toolbar while they run. */
    public void showToolbar(boolean show) {
        toolbar.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /** Ends a search in progress (closes the search view, clearing its text) and redraws the menu. */
    public void restoreMenu() {
        // Collapsing an expanded search view clears its query and fires onMenuItemActionCollapse,
        // which tells a screen that searches its own content; invalidateOptionsMenu then runs
        // onPrepareOptionsMenu and so showMenuOfScreen.
        if (searchMenuItem != null && searchMenuItem.isActionViewExpanded()) {
            searchMenuItem.collapseActionView();
        }
        invalidateOptionsMenu();
    }

    public void analyticEventWithBundle(String category, String action, Bundle bundle) {
        // A bundle passed in is changed in place: its "action" key is set to action, replacing any
        // earlier value.
        Bundle params = bundle == null ? new Bundle() : bundle;
        params.putString("action", action);
        AppAnalytic.getInstance(this).analyticEventWithBundle(category, params);
    }

    /**
     * True when the gateway's status list (stored by Splash as "serviceInfo") marks the service
     * as down ("status" "0"); its message is shown when asked.
     */
    public boolean getServiceStatus(int serviceId, boolean showMessage) {
        try {
            // The list is the stored JSON text; with nothing stored, "[]" yields no entries and
            // every service counts as up.
            JSONArray services = new JSONArray(APIDao.getInstance(this).getString("serviceInfo", "[]"));
            for (int i = 0; i < services.length(); i++) {
                JSONObject service = services.getJSONObject(i);
                // Ids are compared as text, so 12 matches "12" but not "012"; the first matching
                // entry whose status is "0" decides, and entries with other statuses are passed
                // over.
                if (String.valueOf(serviceId).equals(Utils.getString(service, "serviceId"))
                        && "0".equalsIgnoreCase(Utils.getString(service, "status"))) {
                    if (showMessage) {
                        // The message is the Telugu text when currentLocale is 1, else the English
                        // one; with showMessage false the check runs without showing anything.
                        MessageOkDialog.newInstance("", Utils.getString(service, currentLocale == 1 ? "msg_T" : "msg_E"), false)
                                .show(getSupportFragmentManager(), "msgOkDialog");
                    }
                    return true;
                }
            }
        } catch (Exception e) {
            // Stored text that is not a JSON array, or an entry that is not an object, is logged
            // and the service counts as up.
            TraceUtils.logException(e);
        }
        return false;
    }

    /** The message of a gateway answer (its field key, resDesc), or the general one when it has none. */
    public String getResDescMsg(JSONObject json, String key) {
        // A null answer and an empty or missing field both give the general message. Example:
        // {"resDesc": ""} shows unknown_error_occured_try_again_later.
        String message = json == null ? "" : Utils.getString(json, key);
        return TextUtils.isEmpty(message) ? getString(R.string.unknown_error_occured_try_again_later) : message;
    }

    /** The message of a know-your-id answer (its data's errorDescription), or the general one when it has none. */
    public String getResDescknowyouridMsg(JSONObject json) {
        // optJSONObject gives null when "data" is missing or not an object, which getResDescMsg
        // turns into the general message.
        JSONObject data = json == null ? null : json.optJSONObject("data");
        return getResDescMsg(data, "errorDescription");
    }

    /** Shows the message of a gateway answer (see getResDescMsg) in the message dialog. */
    public void showResDescMsg(JSONObject json, String key) {
        showResDescMsg(json, key, false, false);
    }

    /** As showResDescMsg; with closeFragment its OK also closes the screen (the service cannot go on). */
    public void showResDescMsg(JSONObject json, String key, boolean closeFragment) {
        showResDescMsg(json, key, closeFragment, false);
    }

    /** As showResDescMsg; with revertHome its OK goes back to the home screen. */
    public void showResDescMsg(JSONObject json, String key, boolean closeFragment, boolean revertHome) {
        // All three json overloads end here, so every gateway message goes through the same
        // one-dialog-at-a-time path.
        showMessageDialog(getResDescMsg(json, key), closeFragment, revertHome);
    }

    /** A message of the app (or of a failed request) in the message dialog; closeFragment as above. */
    public void showResDescMsg(String message, boolean closeFragment) {
        showMessageDialog(message, closeFragment, false);
    }

    /** One message dialog at a time, under the tag "msgDetailDialog". */
    private void showMessageDialog(String message, boolean closeFragment, boolean revertHome) {
        // The earlier message dialog is removed first, so two quick failures leave a single dialog
        // showing the later message.
        removeMessageDialogFragByTag();
        MessageDialog messageDialog = MessageDialog.newInstance(getString(R.string.message), "", message);
        // The two flags are handed to the dialog; what its OK does with them is the dialog's own
        // behaviour.
        messageDialog.setCloseFragment(closeFragment);
        messageDialog.revertToHome(revertHome);
        messageDialog.show(getSupportFragmentManager(), "msgDetailDialog");
    }

    /**
     * A two-button question whose answer goes back to the screen as a local broadcast: okTag on OK,
     * cancelTag on the other button (shown when showCancel).
     */
    public void showMessageBroadcastDialog(String title, String message, String okTag, String cancelTag,
                                           boolean showCancel, String okText, String cancelText) {
        // Every value travels in the arguments bundle, which fragment arguments keep across a
        // recreation of the dialog.
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        args.putString("okTag", okTag);
        args.putString("cancelTag", cancelTag);
        args.putBoolean("showCancel", showCancel);
        args.putString("okText", okText);
        args.putString("cancelText", cancelText);
        MessageBroadCastDialog.newInstance(args).show(getSupportFragmentManager(), "messageBroadcastDialog");
    }

    /** The message dialog of a gateway answer, not shown: the screen keeps it and shows it itself. */
    public MessageDialog showResDescMsgs(JSONObject json, String key) {
        // Unlike showResDescMsg this neither removes an earlier dialog nor shows the new one; the
        // caller decides when to show it.
        return MessageDialog.newInstance(getString(R.string.message), "", getResDescMsg(json, key));
    }

    /** Removes the message dialog shown under "msgDetailDialog", so that a new one does not stack on it. */
    public void removeMessageDialogFragByTag() {
        FragmentManager fm = getSupportFragmentManager();
        // Only a dialog under this exact tag is removed; dialogs under other tags stay.
        Fragment prev = fm.findFragmentByTag("msgDetailDialog");
        if (prev != null) {
            FragmentTransaction ft = fm.beginTransaction().remove(prev);
            // While an activity is resumed a normal commit is used; otherwise the state may
            // already be saved, when commit throws, so the removal is committed allowing state
            // loss instead.
            if (GOTServicesApplication.isInterestingActivityVisible()) {
                ft.commit();
            } else {
                ft.commitAllowingStateLoss();
            }
        }
    }

    /** Closes a screen's dialog (the confirmation of its details) before the screen goes on. */
    public void closeDialog(DialogFragment dialog) {
        try {
            // A dialog that was never shown or is already gone is skipped;
            // dismissAllowingStateLoss works even after the activity's state has been saved.
            if (dialog != null && dialog.isAdded()) {
                dialog.dismissAllowingStateLoss();
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * A section of a form (layout, below a header with its arrow) in scrollView. Without an error
     * (showError false, a tap on the header) it folds, or unfolds and is scrolled to. With an error
     * it unfolds (if folded) and shows the message: as field's error, focused, or as a toast when
     * asToast (a field that only opens a picker, or no field at all).
     */
    public void collapseExpandDetails(ScrollView scrollView, LinearLayout layout, ImageView arrow, boolean showError,
                                      EditText field, String message, boolean asToast) {
        // The outcome depends on whether the section is open: open without an error folds it, open
        // with an error only shows the error, and closed always unfolds first and then scrolls or
        // shows the error.
        if (layout.getVisibility() == View.VISIBLE) {
            if (!showError) {
                Utils.collapse(layout);
                // The arrow points at 0 degrees when folded and 180 when open; both turns take 500
                // ms, the same as the delay below.
                arrow.animate().setDuration(500).rotation(0f).start();
            } else {
                showSectionError(field, message, asToast);
            }
        } else {
            Utils.expand(layout);
            arrow.animate().setDuration(500).rotation(180f).start();
            // after the section has unfolded to its height
            scrollView.postDelayed(() -> {
                if (showError) {
                    showSectionError(field, message, asToast);
                } else {
                    // The section's bounds are mapped into the scroll view's coordinates, and the
                    // scroll stops with the section's top at the top of the visible area.
                    Rect rect = new Rect();
                    layout.getDrawingRect(rect);
                    scrollView.offsetDescendantRectToMyCoords(layout, rect);
                    scrollView.smoothScrollTo(0, rect.top);
                }
            }, 500);
        }
    }

    private void showSectionError(EditText field, String message, boolean asToast) {
        // A toast is used when asked, or when there is no field to attach an error to; a field
        // that is present still takes focus, so the user lands on it.
        if (asToast || field == null) {
            showToast(this, message);
            if (field != null) {
                field.requestFocus();
            }
        } else {
            // cleared first, so that the same message shows its popup again
            field.setError(null);
            // An EditText shows its error popup only while focused, so focus is dropped and taken
            // again around the new error.
            field.clearFocus();
            field.setError(message);
            field.requestFocus();
        }
    }

    /** A tap on a section's header folds or unfolds the section (see collapseExpandDetails). */
    public void setOnClickCollapseExpandListener(RelativeLayout header, ScrollView scrollView, LinearLayout layout, ImageView arrow) {
        header.setOnClickListener(v -> {
            // Taps on a header never carry an error: showError is false and the field is null, so
            // they only fold or unfold.
            hideOnlySoftKeyboard();
            collapseExpandDetails(scrollView, layout, arrow, false, null, "", false);
        });
    }

    /**
     * True when every shown text field in fields is filled; else the first empty one gets the
     * section's error: "Please enter" its hint, or "Please select" its hint, as a toast, for a field
     * that is not focusable (one that opens a picker, see setSpinnerOnclickListener).
     */
    public boolean validateEditText(ViewGroup fields, ScrollView scrollView, LinearLayout layout, ImageView arrow) {
        // The search is depth-first in child order, so the first empty field in layout order gets
        // the error, and nothing after it is checked.
        EditText emptyField = findEmptyEditText(fields);
        if (emptyField == null) {
            return true;
        }
        // A field that cannot take focus is taken to be a picker: its message uses p_s and comes
        // as a toast. Example: a non-focusable field hinted "District" gives
        // getString(R.string.p_s, "District") as a toast, while a focusable one would get p_e as
        // the field's own error.
        boolean picker = !emptyField.isFocusable();
        // A field without a hint formats its message with an empty string.
        String hint = emptyField.getHint() == null ? "" : emptyField.getHint().toString();
        collapseExpandDetails(scrollView, layout, arrow, true, emptyField,
                getString(picker ? R.string.p_s : R.string.p_e, hint), picker);
        return false;
    }

    private EditText findEmptyEditText(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            // A child that is invisible or gone is skipped with its whole subtree, so hidden
            // optional sections never block validation; the visibility of the group's own
            // ancestors is not checked.
            if (child.getVisibility() != View.VISIBLE) {
                continue;
            }
            if (child instanceof EditText) {
                // Text made only of spaces counts as empty.
                if (TextUtils.isEmpty(((EditText) child).getText().toString().trim())) {
                    return (EditText) child;
                }
            } else if (child instanceof ViewGroup) {
                EditText emptyField = findEmptyEditText((ViewGroup) child);
                if (emptyField != null) {
                    return emptyField;
                }
            }
        }
        return null;
    }

    /** True, with the section's error on changed, when changed holds the same value as actual. */
    public boolean compareEditTextValues(EditText actual, EditText changed, ScrollView scrollView, LinearLayout layout, ImageView arrow) {
        // Values are compared trimmed and ignoring case: "AB12 " and "ab12" count as the same and
        // give the both_should_not_be_same error on changed, naming both hints.
        if (actual.getText().toString().trim().equalsIgnoreCase(changed.getText().toString().trim())) {
            collapseExpandDetails(scrollView, layout, arrow, true, changed,
                    getString(R.string.both_should_not_be_same, actual.getHint(), changed.getHint()), false);
            return true;
        }
        return false;
    }

    /** Empties the text fields in layout (and their errors); the spinners go back to their prompt unless keepSpinners. */
    public void resetEditText(ViewGroup layout, boolean keepSpinners) {
        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            // The Spinner test comes before the ViewGroup test because a Spinner is itself a
            // ViewGroup and would otherwise be walked as a plain container.
            if (child instanceof EditText) {
                ((EditText) child).setText("");
                ((EditText) child).setError(null);
            } else if (child instanceof Spinner) {
                // Position 0 is the hint row that setSpinnerOnclickListener puts first; a spinner
                // with no rows is left alone.
                if (!keepSpinners && ((Spinner) child).getCount() > 0) {
                    ((Spinner) child).setSelection(0);
                }
            } else if (child instanceof ViewGroup) {
                resetEditText((ViewGroup) child, keepSpinners);
            }
        }
    }

    /** Enables or disables every view in group (a section whose values must no longer change). */
    public void enableDisableViewGroup(ViewGroup group, boolean enabled) {
        // Only descendants change; group itself keeps its own enabled state.
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            child.setEnabled(enabled);
            if (child instanceof ViewGroup) {
                enableDisableViewGroup((ViewGroup) child, enabled);
            }
        }
    }

    /** As below, the items listed and searched by "name". */
    public void setSpinnerOnclickListener(EditText field, Spinner spinner, JSONArray items, CustomSpinnerCallback callback) {
        setSpinnerOnclickListener(field, spinner, items, callback, "name");
    }

    /**
     * A text field that picks from items through the searchable picker: the spinner holds the
     * field's hint (position 0) then the items' property; a tap on the field opens the picker, whose
     * choice goes to callback with its spinner position, the field and its text.
     */
    public void setSpinnerOnclickListener(EditText field, Spinner spinner, JSONArray items, CustomSpinnerCallback callback, String property) {
        // The hint serves both as the picker's title and as the spinner's first row.
        String title = field.getHint() == null ? "" : field.getHint().toString();
        List<String> values = Utils.getStringListFromJson(items, property);
        // With the hint at position 0, item i of items sits at spinner position i + 1. Example:
        // hint "District" and items named A and B give spinner rows District, A, B.
        values.add(0, title);
        Utils.setSpinnerValues(this, spinner, values);
        // Each tap builds a new Search screen above the form, handing it the items, the callback,
        // this field and this spinner; back closes it again.
        field.setOnClickListener(v -> {
            hideOnlySoftKeyboard();
            Search search = new Search();
            Bundle bundle = new Bundle();
            bundle.putString("serviceTitle", title);
            bundle.putString("property", property);
            search.setArguments(bundle);
            search.setItems(items);
            search.setCustomCallback(callback);
            search.setTargetEditText(field);
            search.setSpinner(spinner);
            replaceFragment(search, "search");
        });
    }

    /**
     * A courier address's pincode: once it has six digits the gateway is asked whether the courier
     * serves it (Service "MESEVA", Action "151"); the answer goes back to the screen as request 2009.
     */
    public void validateCourierPincode(String serviceId, EditText pincodeField, Parent callBack) {
        pincodeField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only exactly six characters send the request, once for each change that reaches
                // that length; any other length clears the icons on the field's ends.
                if (s.length() == 6) {
                    JSONObject body = new JSONObject();
                    try {
                        body.put("pincode", s.toString());
                    } catch (JSONException e) {
                        TraceUtils.logException(e);
                    }
                    // The cache key carries the service id and the pincode, so each pair is kept
                    // apart: service "12" and pincode "500001" give "12validate_pincode_500001".
                    requestLookup(callBack, Constants.PINCODE_VALIDATOR, "MESEVA", "151", serviceId + "validate_pincode_" + s, body, true);
                } else {
                    pincodeField.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /** The MeeSeva districts (Service "meseva", Action "2"), answered to the screen as request 502. */
    public void getMeesevaDistrictDetails(Parent callBack) {
        requestLookup(callBack, Constants.REQ_ID_FOR_GET_DISTRICT_DETAILS, "meseva", "2", "meeseva_districts_2", new JSONObject(), true);
    }

    /** The mandals of a district (Action "3"), answered as requestId. */
    public void getMeesevaMandalDetails(String districtId, int requestId, Parent callBack) {
        // The cache key carries the district, so each district's mandals are kept apart: district
        // "5" gives "meeseva_mandals_3_5".
        requestLookup(callBack, requestId, "meseva", "3", "meeseva_mandals_3_" + districtId, placeBody(districtId, null), true);
    }

    /** The villages of a mandal (Action "4"), answered as requestId. */
    public void getMeesevaVillageDetails(String districtId, String mandalId, int requestId, Parent callBack) {
        // Keyed by both ids, so a village list is reused only for the same district and mandal
        // pair.
        requestLookup(callBack, requestId, "meseva", "4", "meeseva_villages_4_" + districtId + "_" + mandalId,
                placeBody(districtId, mandalId), true);
    }

    /** The districts with the municipal births registry's own ids ("cdmaId"), answered as request 502. */
    public void getMeesevaDistrictDetailsForCdmaBirthNA(Parent callBack) {
        // Its own cache key keeps this list apart from the plain district list, though both answer
        // under the same request id.
        requestLookup(callBack, Constants.REQ_ID_FOR_GET_DISTRICT_DETAILS, "MESEVA", "184", "meeseva_districts_cdma_birth_na_184", new JSONObject(), true);
    }

    /** The districts through the newer MeeSeva service ("MESEVA"), answered as request 502. */
    public void getDistrictDetailsNew(Parent callBack) {
        // Same request and cache key as getMeesevaDistrictDetailsNew, which differs only in the
        // request id the screen receives, so either can reuse the other's list.
        requestLookup(callBack, Constants.REQ_ID_FOR_GET_DISTRICT_DETAILS, "MESEVA", "2", "meeseva_districts_New_2", new JSONObject(), true);
    }

    /** The mandals of a district through the newer service, answered as requestId. */
    public void getMandalDetailsNew(String districtId, int requestId, Parent callBack) {
        requestLookup(callBack, requestId, "MESEVA", "3", "meeseva_mandals_New_3_" + districtId, placeBody(districtId, null), true);
    }

    /** The villages of a mandal through the newer service, answered as requestId. */
    public void getVillageDetailsNew(String districtId, String mandalId, int requestId, Parent callBack) {
        requestLookup(callBack, requestId, "MESEVA", "4", "meeseva_villages_New_4_" + districtId + "_" + mandalId,
                placeBody(districtId, mandalId), true);
    }

    /** The relations of an applicant to the person named (son of, wife of, …), answered as request 526. */
    public void getRelationShips(Parent callBack) {
        // Same Action "6" as getRelationshipsNew and getMeeSevaEndowmentRelations, but each uses
        // its own cache key and request id, so the three lists are cached and answered apart.
        requestLookup(callBack, 526, "meseva", "6", "meeseva_relations_6", new JSONObject(), true);
    }

    /** The relations through the newer MeeSeva service ("MESEVA"), answered as request 55. */
    public void getRelationshipsNew(Parent callBack) {
        requestLookup(callBack, 55, "MESEVA", "6", "meeseva_relations_New_6", new JSONObject(), true);
    }

    /** The revenue districts that hold land records (Service "meseva", Action "12"), answered as request 507. */
    public void getRevenueDistricts(Parent callBack) {
        // Revenue look-ups use the older "meseva" service with fixed request ids from Constants,
        // so a screen tells their answers apart by those ids.
        requestLookup(callBack, Constants.REQ_ID_FOR_GET_REVENUE_DISTRICTS, "meseva", "12", "meeseva_revenue_districts_12", new JSONObject(), true);
    }

    /** The revenue mandals of a district (Action "13"), answered as request 508. */
    public void getRevenueMandals(String districtId, Parent callBack) {
        requestLookup(callBack, Constants.REQ_ID_FOR_GET_REVENUE_MANDALS, "meseva", "13", "meeseva_revenue_mandals_13_" + districtId, placeBody(districtId, null), true);
    }

    /** The revenue villages of a mandal (Action "14"), answered as request 509. */
    public void getRevenueVillages(String districtId, String mandalId, Parent callBack) {
        requestLookup(callBack, Constants.REQ_ID_FOR_GET_REVENUE_VILLAGES, "meseva", "14", "meeseva_revenue_villages_14_" + districtId + "_" + mandalId,
                placeBody(districtId, mandalId), true);
    }

    /** The fasli years of the land records (Action "15"), answered as request 510. */
    public void getFalsiYearDetailsAdangal(Parent callBack) {
        requestLookup(callBack, 510, "meseva", "15", "meeseva_fasli_years_15", new JSONObject(), true);
    }

    /** The survey numbers of a revenue village in a fasli year (Action "16"), answered as request 511. */
    public void getSurveyNumberDetailsAdangal(String districtId, String mandalId, String villageId, String docYear, Parent callBack) {
        // The mandal-level body is extended with the village and the year; with no cache key,
        // survey numbers are fetched on every call.
        JSONObject body = placeBody(districtId, mandalId);
        try {
            body.put("villageId", villageId);
            body.put("docYear", docYear);
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
        requestLookup(callBack, 511, "meseva", "16", null, body, true);
    }

    /**
     * A new application number for a service (serviceName, its code), with the documents that it
     * needs; action is the MeeSeva action that issues it (Constants.ACTION_MEESEVA_GET_APPLICATION_NUMBER…).
     * The answer goes back to the screen as request 501.
     */
    public void getApplicationNumberDetails(int action, String serviceName, boolean showProgress, Parent callBack) {
        JSONObject body = new JSONObject();
        try {
            // The service code goes under "Service" in the body, while the header's Service stays
            // "MESEVA".
            body.put("Service", serviceName);
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
        // Not cached: every call asks for a fresh number. With showProgress false the request is
        // sent without the wait dialog.
        requestLookup(callBack, Constants.REQ_ID_FOR_GET_APPLICATION_NUM, "MESEVA", String.valueOf(action), null, body, showProgress);
    }

    /**
     * Whether the RTA services are open to this user (Service "eseva", Action "validateRtaUser"),
     * answered to the screen as request 516; a screen closes on any other code than "000".
     */
    public void validateRtaUsers(Parent callBack) {
        // Not cached, since the answer concerns the signed-in user.
        requestLookup(callBack, Constants.REQ_ID_FOR_VALIDATE_RTA_USERS, "eseva", "validateRtaUser", null, new JSONObject(), true);
    }

    /** The RTA districts (Service "eseva", Action "20"), answered as request 502. */
    public void getRTADistrictDetails(Parent callBack) {
        requestLookup(callBack, Constants.REQ_ID_FOR_GET_DISTRICT_DETAILS, "eseva", "20", "rta_districts_20_", new JSONObject(), true);
    }

    /** The RTA services' districts (Service "RTAFEST", Action "districts"), answered as request 502. */
    public void getRtaFestDistrictDetails(Parent callBack) {
        requestLookup(callBack, Constants.REQ_ID_FOR_GET_DISTRICT_DETAILS, "RTAFEST", "districts", "rtafest_districts", new JSONObject(), true);
    }

    /** The mandals of a district for a new address (Action "mandals"), answered as request 504. */
    public void getRtaFestMandalDetailsForNewAddress(String districtId, Parent callBack) {
        // Keyed per district, so each district's mandals are fetched once and then reused.
        requestLookup(callBack, 504, "RTAFEST", "mandals", "rtafest_mandals_" + districtId, placeBody(districtId, null), true);
    }

    /** The RTA offices of a district (Action "rtaCenters"), answered as request 123. */
    public void getRtaFestRtaCentersListDetails(String districtId, Parent callBack) {
        requestLookup(callBack, 123, "RTAFEST", "rtaCenters", "rtafest_centers_" + districtId, placeBody(districtId, null), true);
    }

    /** The assembly constituencies (Action "assemblies"), answered as requestId. */
    public void getConstuiencies(Parent callBack, int requestId) {
        // The caller chooses the request id, so two screens can share this cached list and still
        // tell its answers apart.
        requestLookup(callBack, requestId, "RTAFEST", "assemblies", "rtafest_assemblies", new JSONObject(), true);
    }

    /**
     * The applicant's live photo with where it was taken, for the liveness check of an RTA service
     * (Service service, Action action), answered as requestId.
     */
    public void LivenessData(String image, String service, String latitude, String longitude, int requestId,
                             Parent callBack, String action, String subService, String sessionId) {
        // The image text goes into the body as given, and requestLookup then adds tid, mobileNo
        // and channel; the answer is not cached.
        JSONObject body = new JSONObject();
        try {
            body.put("image", image);
            body.put("latitude", latitude);
            body.put("longitude", longitude);
            body.put("subservice", subService);
            body.put("sessionid", sessionId);
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
        requestLookup(callBack, requestId, service, action, null, body, true);
    }

    /** A Verify/Continue message (title, msg1-3, button texts in args) whose buttons call back callback. */
    public void showVerifyContinueDialog(IVerifyContinueCallback callback, Bundle args, boolean cancelable) {
        // The callback is set on the instance rather than in the dialog's arguments.
        VerifyContinueMessageDialog dialog = VerifyContinueMessageDialog.newInstance(args, cancelable);
        dialog.setCallback(callback);
        dialog.show(getSupportFragmentManager(), "verifyContinueDialog");
    }

    /** The educational qualifications of a licence holder (Action "62"), answered as request 125. */
    public void getQualificationsList(Parent callBack) {
        requestLookup(callBack, 125, "eseva", "62", "rta_qualifications_62", new JSONObject(), true);
    }

    /** The MeeSeva districts through the newer service, answered to the screen as requestId. */
    public void getMeesevaDistrictDetailsNew(int requestId, Parent callBack) {
        // Shares the cache key of getDistrictDetailsNew, so either call can reuse the other's
        // list.
        requestLookup(callBack, requestId, "MESEVA", "2", "meeseva_districts_New_2", new JSONObject(), true);
    }

    /** The GHMC circles of the birth and death records ("circleType"), answered as request 527. */
    public void getCircles(Parent callBack) {
        requestLookup(callBack, 527, "meseva", "301", "ghmc_circles_301", new JSONObject(), true);
    }

    /** The wards of a GHMC circle ("wardType"), answered as requestId. */
    public void getWards(String circleNo, int requestId, Parent callBack) {
        JSONObject body = new JSONObject();
        try {
            body.put("circleNo", circleNo);
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
        // Wards are cached per circle, keyed by circleNo.
        requestLookup(callBack, requestId, "meseva", "302", "ghmc_wards_302_" + circleNo, body, true);
    }

    /** The localities of a GHMC ward ("localityType"), answered as requestId. */
    public void getLocality(String wardNo, int requestId, Parent callBack) {
        JSONObject body = new JSONObject();
        try {
            body.put("wardNo", wardNo);
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
        requestLookup(callBack, requestId, "meseva", "303", "ghmc_localities_303_" + wardNo, body, true);
    }

    /** The genders of the GHMC records ("getGenderList"), answered as request 5026. */
    public void getGender(Parent callBack) {
        requestLookup(callBack, 5026, "meseva", "304", "ghmc_genders_304", new JSONObject(), true);
    }

    /** Where a birth or death took place ("getDeathAtList"), answered as request 5027. */
    public void getBirthAt(Parent callBack) {
        requestLookup(callBack, 5027, "meseva", "305", "ghmc_event_at_305", new JSONObject(), true);
    }

    /** The hospitals of a GHMC locality for a place type ("getHospitalsList"), answered as request 5028. */
    public void getHospitalName(Parent callBack, String circleNo, String wardNo, String localityId, String eventAtId) {
        JSONObject body = new JSONObject();
        try {
            body.put("circleNo", circleNo);
            body.put("wardNo", wardNo);
            body.put("localityId", localityId);
            body.put("eventAtId", eventAtId);
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
        // The answer depends on four choices, so it is not cached.
        requestLookup(callBack, 5028, "meseva", "306", null, body, true);
    }

    /** Who attended a death ("getAttentionType"), answered as request 5029. */
    public void getAttentionType(Parent callBack) {
        requestLookup(callBack, 5029, "meseva", "307", "ghmc_attention_types_307", new JSONObject(), true);
    }

    /** The causes of death for a gender ("getDeathCauseList"), answered as request 5030. */
    public void getCauseOfDeath(Parent callBack, String gender) {
        JSONObject body = new JSONObject();
        try {
            body.put("gender", gender);
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
        // Causes of death are cached per gender value.
        requestLookup(callBack, 5030, "meseva", "308", "ghmc_death_causes_308_" + gender, body, true);
    }

    /** The types of death ("typeofDeath"), answered as request 5031. */
    public void getDeathType(Parent callBack) {
        requestLookup(callBack, 5031, "meseva", "309", "ghmc_death_types_309", new JSONObject(), true);
    }

    /**
     * The municipal (CDMA) lists of a birth or death application: locations, places of birth and
     * relations ("lstLocation", "lstPlaceOfBirth", "lstDeathRelation"), answered as request 515.
     */
    public void getDetails(Parent callBack) {
        // One request brings all three lists, answered under a single request id.
        requestLookup(callBack, Constants.REQ_ID_FOR_GET_DETAILS, "meseva", "310", "cdma_details_310", new JSONObject(), true);
    }

    /**
     * Moves on from a date part (day, month or year) to the next field once it has its length;
     * a value out of min..max is cleared and, when showMessage, its message is shown.
     */
    public void addTextChangeListner(EditText field, EditText nextField, int length, String message, int min, int max, boolean showMessage) {
        field.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Nothing is checked until the text has at least length characters.
                if (s.length() < length) {
                    return;
                }
                int value;
                try {
                    // Text that is not a whole number falls back to min - 1, which is always below
                    // the range, so it is cleared like any other bad value.
                    value = Integer.parseInt(s.toString().trim());
                } catch (NumberFormatException e) {
                    value = min - 1;
                }
                // Example with length 2, min 1 and max 31: "45" is cleared and, when showMessage,
                // toasted; "07" parses to 7 and moves focus on. Clearing calls this watcher again
                // with empty text, which stops at the length check.
                if (value < min || value > max) {
                    s.clear();
                    if (showMessage) {
                        showToast(TAppFolio.this, message);
                    }
                } else if (nextField != null) {
                    // The last part has no next field and simply keeps focus.
                    nextField.requestFocus();
                }
            }
        });
    }

    /** Looks up a GHMC birth or death record (serviceId "01"…"09") for the screen, which gets the record chosen. */
    public void launchAcknowledgeNumberBirthDeathDetailsFragment(String serviceId, String serviceName, UpdateCallBack callBack) {
        GHMCBirthDeathGetAcknowledgementNumber fragment = new GHMCBirthDeathGetAcknowledgementNumber();
        Bundle bundle = new Bundle();
        bundle.putString("serviceId", serviceId);
        bundle.putString("serviceName", serviceName);
        fragment.setArguments(bundle);
        // The record chosen goes back through callBack, which is set on the instance and not saved
        // in the arguments.
        fragment.setCallBack(callBack);
        replaceFragment(fragment, "ghmcBirthDeathSearch");
    }

    /** Looks up a municipality's (CDMA) birth or death record for the screen, which gets the record chosen. */
    public void launchCDMAAcknowledgeNumberBirthDeathDetailsFragment(String serviceId, String serviceName, UpdateCallBack callBack) {
        CDMABirthDeathGetAcknowledgementNumber fragment = new CDMABirthDeathGetAcknowledgementNumber();
        Bundle bundle = new Bundle();
        bundle.putString("serviceId", serviceId);
        bundle.putString("serviceName", serviceName);
        fragment.setArguments(bundle);
        fragment.setCallBack(callBack);
        replaceFragment(fragment, "cdmaBirthDeathSearch");
    }

    private JSONObject placeBody(String districtId, String mandalId) {
        JSONObject body = new JSONObject();
        try {
            body.put("districtId", districtId);
            // A null mandal leaves "mandalId" out, giving the district-only body.
            if (mandalId != null) {
                body.put("mandalId", mandalId);
            }
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
        return body;
    }

    /** Posts a look-up to the gateway for a screen; a list is kept under cacheKey (none when null). */
    private void requestLookup(Parent callBack, int requestId, String service, String action, String cacheKey,
                               JSONObject body, boolean showProgress) {
        // The activity is the context while callBack receives the answer: its onFinish or onError
        // is called with requestId.
        HTTPPostTask httpPostTask = new HTTPPostTask(this, callBack);
        httpPostTask.setSignatureEnable(true);
        if (!showProgress) {
            httpPostTask.disableProgress();
        }
        // With a key, the task is told to cache under it with type 1; a null key sends the request
        // uncached.
        if (cacheKey != null) {
            httpPostTask.setCacheType(1);
            httpPostTask.setCacheParam(cacheKey);
        }
        Item headers = APIConstants.getReqHeaders(this);
        headers.setAttribute("Service", service);
        headers.setAttribute("Action", action);
        httpPostTask.setHeaders(headers);
        httpPostTask.setContentType("application/json");
        try {
            // The caller's body is changed in place: tid, mobileNo and channel are set, replacing
            // any value already under those keys. mobileNo is empty when no mobile number is
            // stored, as for an NRI user.
            body.put("tid", "" + System.currentTimeMillis());
            body.put("mobileNo", APIDao.getInstance(this).getString("userMobileNumber", ""));
            body.put("channel", "ANDROID");
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
        // The wait text shows unless showProgress was false; the URL is the "domain" property.
        httpPostTask.userRequest(getString(R.string.please_wait), requestId, Utils.getPropertyValue(this, "domain"), body.toString());
    }

    /** True while the service (by the gateway's status list) is up; when down its message is shown. */
    public boolean getServieStatus(int serviceId) {
        // The inverse of getServiceStatus with its message on, so a service missing from the list
        // counts as up.
        return !getServiceStatus(serviceId, true);
    }

    /**
     * True, with the service's message, while the gateway's status list (see getServiceStatus) puts
     * the service in a time of day when it takes no requests: from "startTime" to "endTime" ("HH:mm",
     * the time across midnight when the start is the later).
     */
    public boolean isRestrictedTime(int serviceId) {
        try {
            JSONArray services = new JSONArray(APIDao.getInstance(this).getString("serviceInfo", "[]"));
            for (int i = 0; i < services.length(); i++) {
                JSONObject service = services.getJSONObject(i);
                // Entries for other services, or without either time, are skipped; a service may
                // have several entries, and any one window that holds now is enough.
                String start = Utils.getString(service, "startTime");
                String end = Utils.getString(service, "endTime");
                if (!String.valueOf(serviceId).equals(Utils.getString(service, "serviceId"))
                        || TextUtils.isEmpty(start) || TextUtils.isEmpty(end)) {
                    continue;
                }
                Calendar now = Calendar.getInstance();
                // Times are compared as minutes since midnight, from 0 to 1439.
                int minute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
                int from = minuteOfDay(start);
                int to = minuteOfDay(end);
                // A start before the end is a same-day window, end exclusive; otherwise the window
                // wraps midnight. Example "22:00" to "06:00": from 1320 and to 360, so 23:30
                // (1410) and 05:59 (359) are restricted but 06:00 is not. Equal times never
                // restrict.
                boolean restricted = from <= to ? minute >= from && minute < to : minute >= from || minute < to;
                if (restricted) {
                    MessageOkDialog.newInstance("", Utils.getString(service, currentLocale == 1 ? "msg_T" : "msg_E"), false)
                            .show(getSupportFragmentManager(), "msgOkDialog");
                    return true;
                }
            }
        } catch (Exception e) {
            // A malformed time or list is logged and the service counts as open.
            TraceUtils.logException(e);
        }
        return false;
    }

    private static int minuteOfDay(String time) {
        // Only the first two parts are used: "9:05" gives 545 and "10:30:00" gives 630; fewer than
        // two parts or non-numbers throw, which isRestrictedTime catches.
        String[] parts = time.trim().split(":");
        return Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
    }

    /** The least amount that a payment takes (key, e.g. "franking_min", of the gateway's validation list); 1 without one. */
    public int getMinValue(String key) {
        // Reads the stored integer under key, 1 when nothing is stored.
        return APIDao.getInstance(this).getInt(key, 1);
    }

    /** The most that a payment takes (key, e.g. "tsspdcl_max", of the gateway's validation list); 20000 without one. */
    public int getMaxValue(String key) {
        return APIDao.getInstance(this).getInt(key, 20000);
    }

    /** The documents that a service needs (its "documents", each a "docName"), as the application number's answer lists them. */
    public void showDocumentListDialog(JSONObject json) {
        DocumentListDialog dialog = DocumentListDialog.newInstance();
        Bundle bundle = new Bundle();
        // A null json passes an empty string to the dialog.
        bundle.putString("jsonObject", json == null ? "" : json.toString());
        dialog.setArguments(bundle);
        dialog.show(getSupportFragmentManager(), "documentListDialog");
    }

    /** The supporting documents that a request needs (its "title" and "documents"). */
    public void showSupportDocumentListDialog(JSONObject json) {
        SupportDocumentListDialog dialog = SupportDocumentListDialog.newInstance();
        Bundle bundle = new Bundle();
        bundle.putString("jsonObject", json == null ? "" : json.toString());
        dialog.setArguments(bundle);
        dialog.show(getSupportFragmentManager(), "supportDocumentListDialog");
    }

    /**
     * The head of a service's form (its R.id.serviceInfoView): the service's icon, name and
     * description, and, when canShow, its prerequisites below a label that shows and hides them.
     */
    public void createPrequisitesAndDescriptionLayout(View view, Parent fragment, int serviceId, String serviceName, boolean canShow) {
        try {
            View serviceInfoView = view.findViewById(R.id.serviceInfoView);
            LinearLayout preRequisitesLayout = serviceInfoView.findViewById(R.id.prerequisitesLayout);
            ImageView serviceIcon = serviceInfoView.findViewById(R.id.serviceIcon);
            TextView titleLabel = serviceInfoView.findViewById(R.id.titleLabel);
            TextView prerequisitesTV = serviceInfoView.findViewById(R.id.prerequisitesTV);
            View fragmentSubContainer = serviceInfoView.findViewById(R.id.fragmentSubContainer);
            // Every view is looked up inside serviceInfoView, so a screen's layout must include
            // that block; a missing view throws, which is logged, and the rest of the head is left
            // undone.
            serviceIcon.setImageResource(Utils.getDrwableBasedOnID(serviceId));
            preRequisitesLayout.setVisibility(canShow ? View.VISIBLE : View.GONE);
            // The label toggles the prerequisites' container by its current visibility.
            prerequisitesTV.setOnClickListener(v -> {
                if (fragmentSubContainer.getVisibility() == View.VISIBLE) {
                    Utils.collapse(fragmentSubContainer);
                } else {
                    Utils.expand(fragmentSubContainer);
                }
            });
            titleLabel.setText(serviceName);

            // A service not in the local store gives null: an empty description and a null
            // "service" argument to the prerequisites.
            MeeSevaService service = ServicesDao.getInstance(this).getMeesevaServiceWithId(serviceId);
            ExpandableTextViewNew descriptionView = serviceInfoView.findViewById(R.id.descriptionTV);
            descriptionView.setVisibility(View.GONE);
            String description = service == null ? "" : service.getDescription();
            Utils.drawExpandableTextView(this, serviceIcon, descriptionView, TextUtils.isEmpty(description) ? "   " : description);

            if (canShow) {
                MeeSevaPreRequisites preRequisites = new MeeSevaPreRequisites();
                Bundle bundle = new Bundle();
                bundle.putSerializable("service", service);
                preRequisites.setArguments(bundle);
                // The prerequisites live in the service screen's child fragment manager, so they
                // go with that screen; the commit follows the same resumed check as
                // replaceFragment.
                FragmentTransaction transaction = fragment.getChildFragmentManager().beginTransaction();
                transaction.add(R.id.fragmentSubContainer, preRequisites);
                transaction.addToBackStack("preRequisites");
                if (GOTServicesApplication.isInterestingActivityVisible()) {
                    transaction.commit();
                } else {
                    transaction.commitAllowingStateLoss();
                }
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    /** A session id for a run of identity checks: six digits. */
    public String generateSessionId() {
        // nextInt(900000) gives 0 to 899999, so the result runs from 100000 to 999999 and always
        // has six digits: 0 gives "100000".
        return String.valueOf(100000 + new Random().nextInt(900000));
    }

    /** A link that is opened outside the app, in the browser. */
    public void launchExternalBrowser(String url) {
        try {
            // When no app can open the link, the exception is logged and nothing opens.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    /** Another app, by its package name; its store page when it is not installed. */
    public void launchExternalAppWithPackageName(String packageName) {
        // Null when the package is not installed or has no launcher entry; both cases go to its
        // store page.
        Intent intent = getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            startActivity(intent);
        } else {
            launchPlaystoreOrLink(packageName);
        }
    }

    /** A web link in the browser, or, for a package name, that app's page in the store (its web page without the store). */
    public void launchPlaystoreOrLink(String link) {
        // Only http and https links, compared case-sensitively, are taken as web links; anything
        // else is treated as a package name.
        if (link.startsWith("http://") || link.startsWith("https://")) {
            launchExternalBrowser(link);
            return;
        }
        try {
            // A package name goes to the store app's details page; when no app handles the market
            // scheme, the caught exception opens the store's web page for the same id in the
            // browser.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + link)));
        } catch (Exception e) {
            launchExternalBrowser("https://play.google.com/store/apps/details?id=" + link);
        }
    }

    /** The phone numbers and e-mail addresses in a text (the help desk's) open the dialer or the mail app. */
    public void openPhoneOrEmail(TextView textView) {
        // Works on the text already in the view, so text set afterwards gets no links.
        Linkify.addLinks(textView, Linkify.PHONE_NUMBERS | Linkify.EMAIL_ADDRESSES);
    }

    /**
     * Back: the screen on top may keep it (Parent.back, e.g. to confirm leaving a filled form);
     * else the screen closes, and on the home screen the exit dialog asks to leave the app.
     */
    @Override
    public void onBackPressed() {
        FragmentManager fm = getSupportFragmentManager();
        Fragment current = fm.findFragmentById(R.id.fragmentContainer);
        if (current instanceof Parent && ((Parent) current).back()) {
            return;
        }
        // super.onBackPressed pops the top entry; the count is 0 only when Home alone is shown,
        // since Home has no entry, and then the exit dialog asks instead of closing the activity.
        if (fm.getBackStackEntryCount() > 0) {
            super.onBackPressed();
        } else {
            Bundle bundle = new Bundle();
            bundle.putBoolean("removeFragment", true);
            ExitDialog.newInstance(bundle).show(fm, "exitDialog");
        }
    }

    /** Opens a screen above the current one; back returns to it. */
    public void replaceFragment(Fragment fragment, String tag) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        Fragment current = fm.findFragmentById(R.id.fragmentContainer);
        // The screen below is hidden rather than removed, so it keeps its view and entered values;
        // popping the entry undoes both the add and the hide.
        if (current != null) {
            transaction.hide(current);
        }
        transaction.add(R.id.fragmentContainer, fragment, tag);
        // The tag also names the back-stack entry; tags repeat, as "search" does for every picker,
        // and the code here pops by position or id, never by name.
        transaction.addToBackStack(tag);
        // Same resumed check as removeMessageDialogFragByTag: a screen opened while no activity is
        // resumed is committed allowing state loss instead of throwing.
        if (GOTServicesApplication.isInterestingActivityVisible()) {
            transaction.commit();
        } else {
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * A category of the home screen: its departments as tabs, each listing its MeeSeva services; a
     * category with no departments is a service of its own.
     */
    public void launchSubServices(ServiceDto service) {
        // A category with no departments is opened directly by its id through
        // launchServiceBasedOnId.
        if (ServicesDao.getInstance(this).getAllMeesevaDepartmentsByCategory(service.getId()).isEmpty()) {
            launchServiceBasedOnId(service.getId());
            return;
        }
        launchDepartments(service.getId(), service.getName(), 0);
    }

    /** The departments of a category (or the one child department, when not 0) as tabs. */
    private void launchDepartments(int categoryType, String categoryName, int childDeptId) {
        MeesevaPickDepartmentService fragment = new MeesevaPickDepartmentService();
        Bundle bundle = new Bundle();
        bundle.putInt("catType", categoryType);
        bundle.putString("catName", categoryName);
        bundle.putInt("childDeptId", childDeptId);
        fragment.setArguments(bundle);
        // The tag carries both ids: category 3 with no child department gives "departments3_0".
        replaceFragment(fragment, "departments" + categoryType + "_" + childDeptId);
    }

    /**
     * Opens the screen of a service id (Constants names them). Each part adds the ids of its
     * screens here as they come into the app; the others show ComingSoon.
     */
    public void launchServiceBasedOnId(int serviceId) {
        Parent fragment;
        switch (serviceId) {
            case Constants.SERVICE_PREPAID_MOBILE:
            case Constants.SERVICE_PREPAID_DTH:
            case Constants.SERVICE_PREPAID_DATA_CARD:
                // The three prepaid kinds share one screen, told apart by rechargeType; name,
                // subtitle and description come from the stored service.
                ServiceDto recharge = ServicesDao.getInstance(this).getServiceWithId(serviceId);
                String rechargeType = serviceId == Constants.SERVICE_PREPAID_MOBILE ? Constants.PREPAID_RECHARGE_MOBILE
                        : serviceId == Constants.SERVICE_PREPAID_DTH ? Constants.PREPAID_RECHARGE_DTH : Constants.PREPAID_RECHARGE_DATA_CARD;
                fragment = PrepaidRecharge.newInstance(recharge.getName(), recharge.getSubTitle(), recharge.getLocaleDescription(), rechargeType);
                break;
            case Constants.SERVICE_ELECTRICITY_BILL:
            case Constants.SERVICE_WATER_BILL:
            case Constants.SERVICE_TELEPHONE_BILL:
            case Constants.SERVICE_LANDLINE_BILL:
            case Constants.SERVICE_INTERNET_BILL:
            case Constants.SERVICE_TRAFFIC_CHALLAN:
            case Constants.BILL_PAYMENTS:
            case Constants.OTHER_PAYMENTS:
                // a bill service opens its category's pager on its own page
                ServiceDto category = ServicesDao.getInstance(this).getServiceWithId(serviceId);
                if (category.getParentId() != 0) {
                    category = ServicesDao.getInstance(this).getServiceWithId(category.getParentId());
                }
                fragment = new SubServiceList();
                Bundle bills = new Bundle();
                bills.putSerializable("service", category);
                bills.putString("serviceTitle", category.getName());
                bills.putInt("selectedServiceId", serviceId);
                fragment.setArguments(bills);
                break;
            case Constants.SERVICE_POLICE_PETITION:
                // withServiceArgs gives most screens the same two arguments, "serviceID" and
                // "serviceTitle"; some cases below add more keys to that same bundle.
                fragment = withServiceArgs(new PetitionStatus(), serviceId);
                break;
            case Constants.SERVICE_POLICE_FIR:
                fragment = withServiceArgs(new FIRPrint(), serviceId);
                break;
            case Constants.SERVICE_KNOW_NEAREST_AADHAAR_CENTER:
                fragment = withServiceArgs(new KnowNearestAadhaarCenter(), serviceId);
                break;
            case Constants.KNOW_YOUR_DL:
                fragment = withServiceArgs(new KnowYourDrivingLicenseFragment(), serviceId);
                break;
            case Constants.SERVICE_FEST_RTA_DRIVING_LICENCE:
            case Constants.SERVICE_FEST_RTA_LEARNING_LICENCE:
            case Constants.SERVICE_FEST_RTA_REGISTRATION_SERVICES:
            case Constants.SERVICE_FEST_RTA_PERMIT_SERVICES:
                fragment = withServiceArgs(new RtaFestServices(), serviceId);
                break;
            case Constants.SERVICE_FEST_RTA_TRANSFER_OWNERSHIP_RC:
                fragment = withServiceArgs(new RtaFestTransferOfOwnership(), serviceId);
                break;
            case Constants.AGRICULTURE_FM_SUBSIDY_PATTERNS:
                fragment = withServiceArgs(new FarmMechanizationSubsidyPatterns(), serviceId);
                break;
            case Constants.ACTION_SCREEN_MEESEVA_LOCATOR:
            case Constants.MEESEVA_POLICE_STATION_LOCATOR:
            case Constants.MEESEVA_HIFI_HOTSPOT_LOCATOR:
                fragment = withServiceArgs(new MeeSevaLocator(), serviceId);
                break;
            case Constants.MEESEVA_RATION_SHOP_LOCATOR:
                fragment = withServiceArgs(new RationshopLocator(), serviceId);
                break;
            case Constants.MEESEVA_POLICE_STATION_JURISDICTION:
                fragment = withServiceArgs(new PoliceJurisdictionLocator(), serviceId);
                break;
            case Constants.HEATWAVE_WEATHER_FORECAST:
                fragment = withServiceArgs(new HeatwaveWeatherForecast(), serviceId);
                break;
            case Constants.AGRICULTURE_FM_GUIDELINES:
                fragment = withServiceArgs(new GuidlinesFarmMechanization(), serviceId);
                break;
            case Constants.AGRICULTURE_FM_PRICES:
                fragment = withServiceArgs(new FarmMechanizationPrices(), serviceId);
                break;
            case Constants.SERVICE_MISSING_LOST_DOCS_ARTICLES:
            case Constants.SERVICE_ISSUANCE_OF_CERTIFICATES:
                fragment = withServiceArgs(new MissingLostDocsArticles(), serviceId);
                break;
            case Constants.SERVICE_PERMISSION_EVENT_BANDHOBUST:
                fragment = withServiceArgs(new EventBandhobust(), serviceId);
                break;
            case Constants.MEESEVA_INCOME_CIRTIFICATE:
                fragment = withServiceArgs(new MeeSevaIncomeCertificate(), serviceId);
                break;
            case Constants.MEESEVA_RESIDENCE_CERT_GEN:
                fragment = withServiceArgs(new MeeSevaResidenceCertificate(), serviceId);
                break;
            case Constants.MEESEVA_CASTE_CERTIFICATE_BRAHMIN:
                fragment = withServiceArgs(new MeesevaBrahminCastCertificate(), serviceId);
                break;
            case Constants.MEESEVA_REPAYMENT:
                fragment = withServiceArgs(new MeeSevaNpdclRepayment(), serviceId);
                break;
            case Constants.MEESEVA_OTHERS_TASK_COLLEGE_REGISTRATION:
                fragment = withServiceArgs(new MeeSevaTaskCollegeRegistration(), serviceId);
                break;
            case Constants.MEESEVA_OTHERS_TASK_STUDENT_REGISTRATION:
                fragment = withServiceArgs(new MeeSevaTaskStudentRegistration(), serviceId);
                break;
            case Constants.MEESEVA_NAME_CHANGE:
                fragment = withServiceArgs(new MeeSevaNpdclChangeName(), serviceId);
                break;
            case Constants.MEESEVA_CATEGOTY_LOAD_CHANGE_APPLICATION:
                fragment = withServiceArgs(new MeeSevaNpdclCategoryChange(), serviceId);
                break;
            case Constants.MEESEVA_POLICE_NOC_CERT:
                fragment = withServiceArgs(new MeeSevaPoliceNocCertificate(), serviceId);
                break;
            case Constants.MEESEVA_NON_AVAILABILITY_CDMA_SERVICE_BIRTH_CERTIFICATE:
                fragment = withServiceArgs(new NonAvailabilityCDMABirth(), serviceId);
                // its kind of record, sent with the charges as "serviceType"
                fragment.getArguments().putString("serviceId", Constants.SERVICE_ID_NON_AVAILABILITY_BIRTH);
                break;
            case Constants.MEESEVA_EBC_CERT:
            case Constants.MEESEVA_OBC_CERT:
                fragment = withServiceArgs(new EBCOBCCertificate(), serviceId);
                // One screen serves both certificates, and "purpose" carries which one, OBC or
                // EBC.
                fragment.getArguments().putString("purpose", serviceId == Constants.MEESEVA_OBC_CERT
                        ? Constants.SERVICE_MEESEVA_OBC_CERT : Constants.SERVICE_MEESEVA_EBC_CERT);
                break;
            case Constants.MEESEVA_FAMILY_MEMBER_CERT:
                fragment = withServiceArgs(new FamilyMemberCertificate(), serviceId);
                break;
            case Constants.MEESEVA_COMMUNITY_N_DOB_CERT:
                fragment = withServiceArgs(new MeeSevaCommunityAndDOBCertificate(), serviceId);
                break;
            case Constants.MEESEVA_LATE_REGISTRATION_BIRTH:
            case Constants.MEESEVA_LATE_REGISTRATION_DEATH:
                fragment = withServiceArgs(new MeeSevaLateBirthAndDeathRegistration(), serviceId);
                // birth ("08") or death ("09"), which the screen reads as "serviceId"
                fragment.getArguments().putString("serviceId", serviceId == Constants.MEESEVA_LATE_REGISTRATION_BIRTH
                        ? Constants.SERVICE_ID_LATE_BIRTH_REGISTRATION : Constants.SERVICE_ID_LATE_DEATH_REGISTRATION);
                break;
            case Constants.MEESEVA_ADANGAL_PAHANI:
                fragment = withServiceArgs(new MeeSevaAdangalOrPahani(), serviceId);
                break;
            case Constants.MEESEVA_ROR_1B:
                fragment = withServiceArgs(new MeeSevaROR1B(), serviceId);
                break;
            case Constants.MEESEVA_FMB_COPY:
                fragment = withServiceArgs(new MeeSevaFMBCopy(), serviceId);
                break;
            case Constants.MEESEVA_CC_BY_AD_DY:
                fragment = withServiceArgs(new MeeSevaCCByADorDy(), serviceId);
                break;
            case Constants.MEESEVA_AGRICULTURE_INCOME_CERTIFICATE:
                fragment = withServiceArgs(new MeeSevaAgricultureIncomeCertificate(), serviceId);
                break;
            case Constants.LAND_FL_PETITION_DASHBOARD:
                fragment = withServiceArgs(new MeeSevaFlinePetitionDashboard(), serviceId);
                break;
            case Constants.MEESEVA_NOC_FOR_STORING_PETROLIUM_PRODUCTS:
                fragment = withServiceArgs(new MeeSevaNOCForStoringPetroliumProducts(), serviceId);
                break;
            case Constants.MEESEVA_ISSUE_OCCUPENCY_RIGHT_INAM_LANDS_CERT:
                fragment = withServiceArgs(new MeeSevaIssueOfOccupancyRightsCertForInamLands(), serviceId);
                break;
            case Constants.MEESEVA_MUTATION_AND_E_PATTADAR_PASSBOOK:
                fragment = withServiceArgs(new MeeSevaMutationAndEPattadarPassbook(), serviceId);
                break;
            case Constants.LAND_FL_PETITION:
            case Constants.LAND_FL_PETITION_SERVICE:
                fragment = withServiceArgs(new MeeSevaFlinePetition(), serviceId);
                break;
            case Constants.SERVICE_GREEN_TAX_PAYMENT:
                fragment = withServiceArgs(new GreenTax(), serviceId);
                break;
            case Constants.RTA_QUARTERLY_TAX:
                fragment = withServiceArgs(new QuarterlyTax(), serviceId);
                break;
            case Constants.SERVICE_RTA_DRIVING_SLOT_BOOK:
                fragment = withServiceArgs(new RTADrivingSlotBooking(), serviceId);
                break;
            case Constants.SERVICE_DRIVING_LICENCE_TEST_FEE_PAY_SCREEN:
            case Constants.SERVICE_LLR_TEST_FEE_PAY_SCREEN:
                fragment = withServiceArgs(new RTADrvingLicenceTestFeePay(), serviceId);
                break;
            case Constants.SERVICE_RTA_PAYMENT_SERVICES:
                fragment = withServiceArgs(new RTABill(), serviceId);
                break;
            case Constants.SERVICE_TSRTC_BUS_ROUTES:
                fragment = withServiceArgs(new TSRTCBusRoutes(), serviceId);
                // The bus screens get the ticketing department's title from the local store as
                // "deptTitle".
                fragment.getArguments().putString("deptTitle", ServicesDao.getInstance(this).getDeptNameById(Constants.DEPT_TSRTC_TICKET));
                break;
            case Constants.ACTION_SCREEN_TSRTC_BU_ROUTES:
                fragment = withServiceArgs(new TSRTCBusRoutes1(), serviceId);
                break;
            case Constants.SERVICE_TSRTC_CANCEL_TICKETS:
                fragment = withServiceArgs(new TSRTCCancelTicket(), serviceId);
                fragment.getArguments().putString("deptTitle", ServicesDao.getInstance(this).getDeptNameById(Constants.DEPT_TSRTC_TICKET));
                break;
            case Constants.SERVICE_TSRTC_MY_TRIP:
                fragment = withServiceArgs(new TSRTCMyTrips(), serviceId);
                fragment.getArguments().putString("deptTitle", ServicesDao.getInstance(this).getDeptNameById(Constants.DEPT_TSRTC_TICKET));
                break;
            case Constants.SERVICE_RTA_LLR_DUPLICATE:
            case Constants.SERVICE_RTA_LLR_RE_TEST:
                fragment = withServiceArgs(new RTADuplicateReTestlLLRBooking(), serviceId);
                break;
            case Constants.SERVICE_RTA_DUPLICATE_DRIVING_lICENSE:
            case Constants.SERVICE_RTA_RENEWAL_DRIVING_lICENSE:
            case Constants.SERVICE_RTA_DRIVING_lICENSE_BADGE:
                fragment = withServiceArgs(new RTADuplicateRenewalBadgeDLBooking(), serviceId);
                break;
            case Constants.ACTION_MEESEVA_MUNCIPAL_CDMA_BIRTH_CERTIFICATE:
            case Constants.ACTION_MEESEVA_MUNCIPAL_CDMA_DEATH_CERTIFICATE:
                fragment = withServiceArgs(new CDMAMuncipalAdminBirthAndDeathCertificate(), serviceId);
                // Bundle keys are case-sensitive, so this string "serviceId" sits beside the int
                // "serviceID" from withServiceArgs, and the screen receives both.
                fragment.getArguments().putString("serviceId", serviceId == Constants.ACTION_MEESEVA_MUNCIPAL_CDMA_BIRTH_CERTIFICATE
                        ? Constants.SERVICE_ID_CDMA_BIRTH_CERTIFICATE : Constants.SERVICE_ID_CDMA_DEATH_CERTIFICATE);
                break;
            case Constants.MEESEVA_GHMC_SERVICE_BIRTH_CERTIFICATE_CORRECTIONS:
            case Constants.MEESEVA_GHMC_SERVICE_DEATH_CERTIFICATE_CORRECTIONS:
                fragment = withServiceArgs(new GHMCBirthAndDeathCorrections(), serviceId);
                fragment.getArguments().putString("serviceId", serviceId == Constants.MEESEVA_GHMC_SERVICE_BIRTH_CERTIFICATE_CORRECTIONS
                        ? Constants.SERVICE_ID_BIRTH_CERTIFICATE_CORRECTIONS : Constants.SERVICE_ID_DEATH_CERTIFICATE_CORRECTIONS);
                break;
            case Constants.MEESEVA_NON_AVAILABILITY_GHMC_SERVICE_BIRTH_CERTIFICATE:
            case Constants.MEESEVA_GHMC_SERVICE_NON_AVAILABILITY_DEATH:
            case Constants.MEESEVA_GHMC_SERVICE_NON_AVAILABILITY_DEATH_GHMC:
                fragment = withServiceArgs(new NonAvailabilityOfBirthAndDeath(), serviceId);
                // Both death ids, the GHMC one and the plain one, map to the death id; only the
                // birth id maps to birth.
                fragment.getArguments().putString("serviceId", serviceId == Constants.MEESEVA_NON_AVAILABILITY_GHMC_SERVICE_BIRTH_CERTIFICATE
                        ? Constants.SERVICE_ID_NON_AVAILABILITY_BIRTH : Constants.SERVICE_ID_NON_AVAILABILITY_DEATH);
                break;
            case Constants.MEESEVA_GHMC_SERVICE_NON_AVAILABILITY_DEATH_CDMA:
                fragment = withServiceArgs(new NonAvailabilityCdmaDeath(), serviceId);
                break;
            case Constants.SERVICE_CORRECTIONS_BIRTH_CERT_CDMA:
                fragment = withServiceArgs(new BirthCertificateCorrectionsCdma(), serviceId);
                break;
            case Constants.MEESEVA_SERVICE_CHILD_NAME_INCLUSION_GHMC_HYD:
            case Constants.MEESEVA_SERVICE_CHILD_NAME_INCLUSION_CDMA:
                fragment = withServiceArgs(new ChildNameInclusionCdma(), serviceId);
                break;
            case Constants.GHMC_TRADE_LICENCE_RENEWAL:
                fragment = withServiceArgs(new GHMCTradeLicenceRenewalPaymentFragment(), serviceId);
                break;
            case Constants.PANCHAYAT_RAJ_MUTATION:
                fragment = withServiceArgs(new PanchayatRajMutationFeePaymentFragment(), serviceId);
                break;
            case Constants.SERVICE_PROPERTY_TAX_TSPRRE:
                fragment = withServiceArgs(new TSPRREPropertyTax(), serviceId);
                break;
            case Constants.SERVICE_WORKER_BOARD_REG:
            case Constants.SERVICE_WORKER_BOARD_RENEWAL:
                fragment = withServiceArgs(new WorkersBoardRegOrRenewal(), serviceId);
                break;
            case Constants.MEESEVA_ENDOWMENT_SRI_SITA_RAMA_SWAMI_TEMPLE_SEVA:
            case Constants.MEESEVA_ENDOWMENT_SRI_RAJA_RAJESWARI_TEMPLE_SEVA:
            case Constants.MEESEVA_ENDOWMENT_SRI_LAXMI_NARSIHMA_TEMPLE_SEVA:
            case Constants.SRI_SARASWATHI_TEMPLE_SEVA:
            case Constants.MEESEVA_ENDOWMENT_SRI_BADRAKHALI_TEMPLE_SEVA:
            case Constants.MEESEVA_ENDOWMENT_SRI_PEDDHAMMA_HYD_TEMPLE_SEVA:
            case Constants.MEESEVA_ENDOWMENT_SRI_HANUMAN_KONDAGATTU_TEMPLE_SEVA:
            case Constants.MEESEVA_ENDOWMENT_SRI_LAXMI_NARASIMHA_DHARMAPURI_TEMPLE_SEVA:
            case Constants.MEESEVA_ENDOWMENT_SRI_MALLIKARJUNA_SWAMY_TEMPLE_SEVA:
                // Temple screens use withTempleArgs, which adds the booking's service name and
                // department to the common arguments.
                fragment = withTempleArgs(new MeeSevaTempleBookingForSeva(), serviceId);
                break;
            case Constants.MEESEVA_ENDOWMENT_SRI_RAJA_RAJESWARI_TEMPLE_ROOM_BOOK:
            case Constants.MEESEVA_ENDOWMENT_SRI_LAXMI_NARSIHMA_TEMPLE_ROOM_BOOK:
            case Constants.MEESEVA_ENDOWMENT_SRI_SITA_RAMA_SWAMI_TEMPLE_ROOM:
            case Constants.SRI_SARASWATHI_TEMPLE_ROOM:
                fragment = withTempleArgs(new MeeSevaTempleBookingForRoom(), serviceId);
                break;
            case Constants.MEESEVA_ENDOWMENT_SRI_SITA_RAMA_SWAMI_TEMPLE_DONATIONS:
            case Constants.MEESEVA_ENDOWMENT_SRI_RAJA_RAJESWARI_TEMPLE_DONATION:
            case Constants.SRI_SARASWATHI_TEMPLE_DONATION:
                fragment = withTempleArgs(new MeeSevaTempleBookingForDonation(), serviceId);
                break;
            case Constants.MEESEVA_ENDOWMENT_SRI_LAXMI_NARSIHMA_YADAGIRIGUTTA_TEMPLE_DONATION:
            case Constants.INTERNATIONAL_SERVICE_SRI_LAXMI_NARSIHMA_YADAGIRIGUTTA_TEMPLE_DONATION:
                fragment = withTempleArgs(new MeeSevaTempleBookingForDonationNew(), serviceId);
                break;
            case Constants.MEESEVA_ENDOWMENT_SRI_SITA_RAMA_SWAMI_TEMPLE_RAMULAVARI_TALAMBRALU:
                fragment = withTempleArgs(new MeeSevaRamulavariTalambralu(), serviceId);
                break;
            case Constants.MEESEVA_ENDOWMENT_ONLINE_SEVA:
                fragment = withServiceArgs(new MeeSevaEndowmentOnlineSeva(), serviceId);
                break;
            case Constants.MEESEVA_BONALU_OFFERING_SERVICE:
                fragment = withTempleArgs(new MeeSevaBonaluOfferingService(), serviceId);
                break;
            case Constants.INTERNATIONAL_SERVICE_MEESEVA_BONALU_OFFERING_SERVICE:
                fragment = withTempleArgs(new InternationalBonaluServiceFragment(), serviceId);
                break;
            case Constants.MEESEVA_ENDOWMENT_SHIVARATRI_PRASADAM_SEVA:
            case Constants.MEESEVA_ENDOWMENT_SRI_RAJA_RAJESWARI_TEMPLE_SHIVARATRI_PRASADAM:
            case Constants.KALESHWARA_MUKTESWARA_SHIVARATRI_PRASADAM_SEVA:
                fragment = withTempleArgs(new ShivaratriPrasadam(), serviceId);
                break;
            case Constants.SSJPS_MEDARAM:
                fragment = withTempleArgs(new MeeSevaSammakkaSaralammaJathara(), serviceId);
                break;
            case Constants.SSJPS_MEDARAM_BANGARAM:
                fragment = withTempleArgs(new MeeSevaSammakkaSaralammaJatharaBangramSeva(), serviceId);
                break;
            case Constants.SRI_UJJAINI_TEMPLE_SEVA:
            case Constants.SRI_POCCHAMMA_TEMPLE_SEVA:
            case Constants.SRI_KARMANGHAT_HANUMAN_TEMPLE_SEVA:
            case Constants.MEESEVA_YELLAMMA_ANNUAL_SEVA:
                fragment = withTempleArgs(new TempleBookingForSeva(), serviceId);
                break;
            case Constants.SRI_UJJAINI_TEMPLE_DONATION:
            case Constants.SRI_POCCHAMMA_TEMPLE_DONATION:
            case Constants.SRI_KARMANGHAT_HANUMAN_TEMPLE_DONATION:
            case Constants.INTERNATIONAL_SERVICE_SRI_KARMANGHAT_HANUMAN_TEMPLE_DONATION:
            case Constants.INTERNATIONAL_SERVICE_SRI_POCCHAMMA_TEMPLE_DONATION:
                fragment = withTempleArgs(new TempleBookingForDonation(), serviceId);
                break;
            case Constants.GANESHTEMPLE:
                fragment = withTempleArgs(new GaneshTempleFragment(), serviceId);
                break;
            case Constants.GANESHTEMPLE_DONATION:
                fragment = withTempleArgs(new GaneshTempleDonationFragment(), serviceId);
                break;
            case Constants.SERVICE_EVENTS:
                fragment = withServiceArgs(new EventsList(), serviceId);
                break;
            case Constants.MEESEVA_ENCUMBRANCE_CERTIFICATE:
                fragment = withServiceArgs(new EncumbranceCertificate(), serviceId);
                break;
            case Constants.MEESEVA_CERTIFIED_COPY_OF_REGISTRATION_DOCUMENT:
                fragment = withServiceArgs(new CertifiedCopyRegistrationDocument(), serviceId);
                break;
            case Constants.REGISTRATIONS_SALE_OF_STAMPS_PAY:
                fragment = withServiceArgs(new SaleOfStampsPay(), serviceId);
                break;
            case Constants.REGISTRATIONS_MARKET_VAL_ASSISTENCE:
                fragment = withServiceArgs(new MarketValAssistencePay(), serviceId);
                break;
            case Constants.REGISTRATIONS_FRANKING:
                fragment = withServiceArgs(new FrankingPay(), serviceId);
                break;
            case Constants.REGISTRATIONS_RIGHT_TO_INFORMATION:
                fragment = withServiceArgs(new RightToInformationPay(), serviceId);
                break;
            case Constants.REGISTRATIONS_SPECIAL_POWER_ATTESTATION:
                fragment = withServiceArgs(new SpecialPowerAttestationPay(), serviceId);
                break;
            case Constants.REGISTRATIONS_SOCIETIES:
            case Constants.REGISTRATIONS_FIRMS:
                fragment = withServiceArgs(new Societies(), serviceId);
                break;
            case Constants.REGISTRATIONS_PRIVATE_ATTEND_FEE:
                fragment = withServiceArgs(new PrivateAttendanceFee(), serviceId);
                break;
            case Constants.REGISTRATIONS_DEFICIT_AMOUNT:
                fragment = withServiceArgs(new DeficitAmountToBeCollectedFromCitizenPay(), serviceId);
                break;
            case Constants.REGISTRATIONS_PENALTY:
                fragment = withServiceArgs(new Penalty(), serviceId);
                break;
            case Constants.REGISTRATIONS__ANY_OTHER:
                fragment = withServiceArgs(new AnyOtherPay(), serviceId);
                break;
            case Constants.REGISTRATIONS_CHECK_YOUR_LAND:
                fragment = withServiceArgs(new CheckYourLand(), serviceId);
                break;
            case Constants.SERVICE_ECONOMIC_WELFARE_AASARA:
                fragment = withServiceArgs(new AasaraApplication(), serviceId);
                break;
            case Constants.SERVICE_DHARANI_GRIEVENCE:
            case Constants.SERVICE_GRIEVANCE_SUBMISSION:
                fragment = withServiceArgs(new DharaniGrievanceSubmission(), serviceId);
                break;
            case Constants.SERVICE_GRIEVANCE_STATUS_CHECK:
                fragment = withServiceArgs(new DharaniGrievanceStatusCheck(), serviceId);
                break;
            case Constants.EAZYPAYPRO:
                // This screen is created with no arguments.
                fragment = new EazyPayProFragment();
                break;
            case Constants.SERVICE_GATE_PASS_REGISTRATION:
            case 300: // Digital Pass COVID-19
                fragment = withServiceArgs(new GatepassRegistration(), serviceId);
                break;
            case Constants.SERVICE_GATE_PASS_VERIFICATION:
                fragment = withServiceArgs(new GatePassVerification(), serviceId);
                break;
            case Constants.SERVICE_ID_BASED:
                fragment = withServiceArgs(new IDBasedAuthentication(), serviceId);
                break;
            case Constants.SERVICE_PHOTO_BASED:
                fragment = withServiceArgs(new PhotoBasedAuthentication(), serviceId);
                break;
            case Constants.SERVICE_PENSIONER_REGISTRATION:
                fragment = withServiceArgs(new Registraion(), serviceId);
                break;
            case Constants.SERVICE_PENSIONER_REGISTRATION_STATUS_CHECK:
                fragment = withServiceArgs(new RegistraionStatusCheck(), serviceId);
                break;
            case Constants.SERVICE_PENSIONER_AUTHENTICATION:
                fragment = withServiceArgs(new Authentication(), serviceId);
                break;
            case Constants.SERVICE_PENSIONER_RECEIPTS:
                fragment = withServiceArgs(new Receipts(), serviceId);
                break;
            case Constants.SERVICE_PENSIONER_TSTRANSCO_SUBMIT_LIFE_CERTFICATE:
            case Constants.SERVICE_PENSIONER_TSGENCO_SUBMIT_LIFE_CERTFICATE:
            case Constants.SERVICE_PENSIONER_TSSPDCL_SUBMIT_LIFE_CERTFICATE:
            case Constants.SERVICE_PENSIONER_TSNPDCL_SUBMIT_LIFE_CERTFICATE:
                fragment = withServiceArgs(new TsUtilitiesAuthentication(), serviceId);
                break;
            case Constants.SERVICE_PENSIONER_TSTRANSCO_STATUS_CHECK:
            case Constants.SERVICE_PENSIONER_TSGENCO_STATUS_CHECK:
            case Constants.SERVICE_PENSIONER_TSSPDCL_STATUS_CHECK:
            case Constants.SERVICE_PENSIONER_TSNPDCL_STATUS_CHECK:
                fragment = withServiceArgs(new TsUtilitiesStatusCheck(), serviceId);
                break;
            case Constants.SERVICE_PENSIONER_TSTRANSCO_RECEIPTS:
            case Constants.SERVICE_PENSIONER_TSGENCO_RECEIPTS:
            case Constants.SERVICE_PENSIONER_TSSPDCL_RECEIPTS:
            case Constants.SERVICE_PENSIONER_TSNPDCL_RECEIPTS:
                fragment = withServiceArgs(new TsUtilitiesReceipts(), serviceId);
                break;
            case Constants.SERVICE_CUSTOMER_VERIFICATION:
                fragment = withServiceArgs(new DigitalVerification(), serviceId);
                break;
            case Constants.SERVICE_DEPARTMENT_VERIFICATION:
                fragment = withServiceArgs(new DepartmentVerification(), serviceId);
                break;
            case Constants.AADHAAR_ENROLLEMENT_SLOT_BOOKING:
                fragment = withServiceArgs(new AdharEnrollmentServices(), serviceId);
                break;
            case Constants.AADHAAR_ENROLLEMENT_SLOT_CANCELLATION:
                fragment = withServiceArgs(new AdharEnrollmentTransactions(), serviceId);
                break;
            case Constants.AADHAAR_ENROLLEMENT_OPERATOR:
                fragment = withServiceArgs(new AdharOperatorModule(), serviceId);
                break;
            case Constants.CM_RELIEF_FUND:
                // Built by its own factory with empty arguments rather than through
                // withServiceArgs.
                fragment = CMRFWebMain.newInstance("", "");
                break;
            case Constants.SERVICE_ICICI_SAVINGS_APPLY:
            case Constants.SERVICE_ICICI_APPLY_LOAN:
                // ICICILeadGenerate reads its id as "serviceId".
                fragment = withServiceArgs(new ICICILeadGenerate(), serviceId);
                // This int under "serviceId" is the key the lead screen reads, beside the
                // "serviceID" from withServiceArgs; both carry the same id.
                fragment.getArguments().putInt("serviceId", serviceId);
                break;
            default:
                // Any id without a case opens the ComingSoon screen rather than failing.
                fragment = new ComingSoon();
                break;
        }
        // The tag names the id, for example "service42"; opening the same service twice gives two
        // entries under one tag.
        replaceFragment(fragment, "service" + serviceId);
    }

    /** A service screen's arguments: its id and its name, which its form's head shows. */
    private Parent withServiceArgs(Parent fragment, int serviceId) {
        // A service not in the local store leaves the title empty; the id is still passed.
        MeeSevaService service = ServicesDao.getInstance(this).getMeesevaServiceWithId(serviceId);
        Bundle bundle = new Bundle();
        bundle.putInt("serviceID", serviceId);
        bundle.putString("serviceTitle", service == null ? "" : service.getName());
        fragment.setArguments(bundle);
        return fragment;
    }

    /** The bus services between two places on the journey date (TSRTCBusRoutes' search). */
    public void launchTSRTCBusRoutesServiceList(String serviceTitle, String deptTitle, JSONObject fromPlace, JSONObject toPlace, String journeyDate) {
        TSRTCBusRouteServices fragment = new TSRTCBusRouteServices();
        Bundle bundle = new Bundle();
        bundle.putString("serviceTitle", serviceTitle);
        bundle.putString("deptTitle", deptTitle);
        // Places are passed as JSON text, so the screen parses them back.
        bundle.putString("fromPlace", fromPlace.toString());
        bundle.putString("toPlace", toPlace.toString());
        bundle.putString("journeyDate", journeyDate);
        fragment.setArguments(bundle);
        replaceFragment(fragment, "tsrtcServices");
    }

    /** The cancellation of a trip of TSRTCMyTrips (its booking as JSON). */
    public void launchTSRTCCancelTicket(String serviceTitle, String deptTitle, Integer serviceId, String tripJson) {
        TSRTCCancelTicket fragment = new TSRTCCancelTicket();
        Bundle bundle = new Bundle();
        bundle.putInt("serviceID", serviceId);
        bundle.putString("serviceTitle", serviceTitle);
        bundle.putString("deptTitle", deptTitle);
        bundle.putString("tripJson", tripJson);
        fragment.setArguments(bundle);
        replaceFragment(fragment, "tsrtcCancelTicket");
    }

    /** The refund of a cancelled bus ticket; its OK closes the cancellation screen. */
    public void launchBusTicketCancelPopup(JSONObject cancellation) {
        BusTicketCancellationInfoDialog.newInstance(cancellation).show(getSupportFragmentManager(), "busTicketCancellationInfo");
    }

    /** The temple service names of the service ids (the gateway's names of each booking). */
    private static final SparseArray<String> TEMPLE_SERVICE_NAMES = new SparseArray<>();

    static {
        // Ids absent from the table get "" through withTempleArgs; some ids share a name, such as
        // the two donation ids that both map to MEESEVA_ENDOWMENT_SERVICE_NAME_TEMPLE_DONATION and
        // the two Bonalu ids.
        TEMPLE_SERVICE_NAMES.put(Constants.MEESEVA_ENDOWMENT_SRI_SITA_RAMA_SWAMI_TEMPLE_SEVA, Constants.MEESEVA_ENDOWMENT_SERVICE_NAME_SRI_SITA_RAMA_SWAMI_TEMPLE_SEVA);
        TEMPLE_SERVICE_NAMES.put(Constants.MEESEVA_ENDOWMENT_SRI_RAJA_RAJESWARI_TEMPLE_SEVA, Constants.MEESEVA_ENDOWMENT_SERVICE_NAME_SRI_RAJA_RAJESWARI_TEMPLE_SEVA);
        TEMPLE_SERVICE_NAMES.put(Constants.MEESEVA_ENDOWMENT_SRI_LAXMI_NARSIHMA_TEMPLE_SEVA, "SLNS_SEVA");
        TEMPLE_SERVICE_NAMES.put(Constants.SRI_SARASWATHI_TEMPLE_SEVA, Constants.MEESEVA_ENDOWMENT_SERVICE_NAME_SRI_SARASWATHI_TEMPLE_SEVA);
        TEMPLE_SERVICE_NAMES.put(Constants.MEESEVA_ENDOWMENT_SRI_BADRAKHALI_TEMPLE_SEVA, Constants.SERVICE_NAME_SRI_BHADRAKHALI_TEMPLE_SEVA);
        TEMPLE_SERVICE_NAMES.put(Constants.MEESEVA_ENDOWMENT_SRI_PEDDHAMMA_HYD_TEMPLE_SEVA, Constants.MEESEVA_ENDOWMENT_SERVICE_NAME_SRI_PEDDHAMMA_HYD_TEMPLE_SEVA);
        TEMPLE_SERVICE_NAMES.put(Constants.MEESEVA_ENDOWMENT_SRI_HANUMAN_KONDAGATTU_TEMPLE_SEVA, Constants.MEESEVA_ENDOWMENT_SERVICE_NAME_SRI_HANUMAN_KONDAGATTU_TEMPLE_SEVA);
        TEMPLE_SERVICE_NAMES.put(Constants.MEESEVA_ENDOWMENT_SRI_LAXMI_NARASIMHA_DHARMAPURI_TEMPLE_SEVA, Constants.MEESEVA_ENDOWMENT_SERVICE_NAME_SRI_LAXMI_NARASIMHA_DHARMAPURI_TEMPLE_SEVA);
        TEMPLE_SERVICE_NAMES.put(Constants.MEESEVA_ENDOWMENT_SRI_MALLIKARJUNA_SWAMY_TEMPLE_SEVA, Constants.MEESEVA_ENDOWMENT_SERVICE_NAME_SRI_MALLIKARJUNA_SWAMY_TEMPLE_SEVA);
        TEMPLE_SERVICE_NAMES.put(Constants.MEESEVA_ENDOWMENT_SRI_RAJA_RAJESWARI_TEMPLE_ROOM_BOOK, Constants.MEESEVA_ENDOWMENT_SERVICE_NAME_SRI_RAJA_RAJESWARI_TEMPLE_ROOM_BOOK);
        TEMPLE_SERVICE_NAMES.put(Constants.MEESEVA_ENDOWMENT_SRI_LAXMI_NARSIHMA_TEMPLE_ROOM_BOOK, Constants.MEESEVA_ENDOWMENT_SERVICE_NAME_SRI_LAXMI_NARSIHMA_TEMPLE_ROOM_BOOK);
        TEMPLE_SERVICE_NAMES.put(Constants.MEESEVA_ENDOWMENT_SRI_SITA_RAMA_SWAMI_TEMPLE_ROOM, Constants.MEESEVA_ENDOWMENT_SERVICE_NAME_SRI_SITA_RAMA_SWAMI_TEMPLE_ROOM);
        TEMPLE_SERVICE_NAMES.put(Constants.SRI_SARASWATHI_TEMPLE_ROOM, Constants.MEESEVA_ENDOWMENT_SERVICE_NAME_SRI_SARASWATHI_TEMPLE_ROOM);
        TEMPLE_SERVICE_NAMES.put(Constants.MEESEVA_ENDOWMENT_SRI_SITA_RAMA_SWAMI_TEMPLE_DONATIONS, Constants.MEESEVA_ENDOWMENT_SERVICE_NAME_SRI_SITA_RAMA_SWAMI_TEMPLE_DONATION);
        TEMPLE_SERVICE_NAMES.put(Constants.MEESEVA_ENDOWMENT_SRI_RAJA_RAJESWARI_TEMPLE_DONATION, Constants.MEESEVA_ENDOWMENT_SERVICE_NAME_SRI_RAJA_RAJESWARI_TEMPLE_DONATION);
        TEMPLE_SERVICE_NAMES.put(Constants.SRI_SARASWATHI_TEMPLE_DONATION, Constants.MEESEVA_ENDOWMENT_SERVICE_NAME_SRI_SARASWATHI_TEMPLE_DONATION);
        TEMPLE_SERVICE_NAMES.put(Constants.MEESEVA_ENDOWMENT_SRI_LAXMI_NARSIHMA_YADAGIRIGUTTA_TEMPLE_DONATION, Constants.MEESEVA_ENDOWMENT_SERVICE_NAME_TEMPLE_DONATION);
        TEMPLE_SERVICE_NAMES.put(Constants.INTERNATIONAL_SERVICE_SRI_LAXMI_NARSIHMA_YADAGIRIGUTTA_TEMPLE_DONATION, Constants.MEESEVA_ENDOWMENT_SERVICE_NAME_TEMPLE_DONATION);
        TEMPLE_SERVICE_NAMES.put(Constants.MEESEVA_ENDOWMENT_SRI_SITA_RAMA_SWAMI_TEMPLE_RAMULAVARI_TALAMBRALU, Constants.MEESEVA_ENDOWMENT_SERVICE_NAME_SRI_SITA_RAMA_SWAMI_TEMPLE_RAMULAVARI_TALAMBRALU);
        TEMPLE_SERVICE_NAMES.put(Constants.MEESEVA_BONALU_OFFERING_SERVICE, Constants.MEESEVA_BONALU_OFFERING_SERVICE_PRASADAM);
        TEMPLE_SERVICE_NAMES.put(Constants.INTERNATIONAL_SERVICE_MEESEVA_BONALU_OFFERING_SERVICE, Constants.MEESEVA_BONALU_OFFERING_SERVICE_PRASADAM);
        TEMPLE_SERVICE_NAMES.put(Constants.MEESEVA_ENDOWMENT_SHIVARATRI_PRASADAM_SEVA, Constants.MEESEVA_ENDOWMENT_SHIVARATRI_PRASADAM_SEVA_NAME);
        TEMPLE_SERVICE_NAMES.put(Constants.MEESEVA_ENDOWMENT_SRI_RAJA_RAJESWARI_TEMPLE_SHIVARATRI_PRASADAM, Constants.MEESEVA_ENDOWMENT_SERVICE_NAME_SRI_RAJA_RAJESWARI_TEMPLE_SHIVARATRI_PRASADAM);
        TEMPLE_SERVICE_NAMES.put(3311, Constants.MEESEVA_ENDOWMENT_SERVICE_NAME_KALESHWARA_TEMPLE_SHIVARATRI_PRASADAM);
        TEMPLE_SERVICE_NAMES.put(Constants.SSJPS_MEDARAM, Constants.SSJPS_MEDARAM_PRASADAM);
        TEMPLE_SERVICE_NAMES.put(Constants.SSJPS_MEDARAM_BANGARAM, Constants.SSJPS_MEDARAM_BANGARAM_SEVA);
        TEMPLE_SERVICE_NAMES.put(Constants.SRI_UJJAINI_TEMPLE_SEVA, Constants.SERVICE_NAME_SRI_UJJAINI_TEMPLE_SEVA);
        TEMPLE_SERVICE_NAMES.put(Constants.SRI_POCCHAMMA_TEMPLE_SEVA, Constants.SERVICE_NAME_SRI_POCCHAMMA_TEMPLE_SEVA);
        TEMPLE_SERVICE_NAMES.put(Constants.SRI_KARMANGHAT_HANUMAN_TEMPLE_SEVA, Constants.SERVICE_NAME_SRI_KARMANGHAT_HANUMAN_TEMPLE_SEVA);
        TEMPLE_SERVICE_NAMES.put(Constants.MEESEVA_YELLAMMA_ANNUAL_SEVA, Constants.SERVICE_NAME_SRI_YELLAMMA_ANNUAL_SEVA);
        TEMPLE_SERVICE_NAMES.put(Constants.SRI_UJJAINI_TEMPLE_DONATION, Constants.SERVICE_NAME_SRI_UJJAINI_TEMPLE_DONATION);
        TEMPLE_SERVICE_NAMES.put(Constants.SRI_POCCHAMMA_TEMPLE_DONATION, Constants.SERVICE_NAME_SRI_POCCHAMMA_TEMPLE_DONATION);
        TEMPLE_SERVICE_NAMES.put(Constants.SRI_KARMANGHAT_HANUMAN_TEMPLE_DONATION, Constants.SERVICE_NAME_SRI_KARMANGHAT_HANUMAN_TEMPLE_DONATION);
        TEMPLE_SERVICE_NAMES.put(Constants.INTERNATIONAL_SERVICE_SRI_KARMANGHAT_HANUMAN_TEMPLE_DONATION, Constants.SERVICE_NAME_SRI_KARMANGHAT_HANUMAN_TEMPLE_DONATION);
        TEMPLE_SERVICE_NAMES.put(Constants.INTERNATIONAL_SERVICE_SRI_POCCHAMMA_TEMPLE_DONATION, Constants.SERVICE_NAME_SRI_POCCHAMMA_TEMPLE_DONATION);
        TEMPLE_SERVICE_NAMES.put(Constants.GANESHTEMPLE, Constants.SERVICE_NAME_SRI_GANESH_TEMPLE_SEVA);
        TEMPLE_SERVICE_NAMES.put(Constants.GANESHTEMPLE_DONATION, Constants.GANESH_TEMPLE_DONATION);
    }

    /** A temple screen's arguments: as withServiceArgs, with the booking's service name and its department. */
    private Parent withTempleArgs(Parent fragment, int serviceId) {
        // withServiceArgs runs first so the arguments bundle exists before the two temple keys are
        // added to it.
        withServiceArgs(fragment, serviceId);
        MeeSevaService service = ServicesDao.getInstance(this).getMeesevaServiceWithId(serviceId);
        // Ids missing from TEMPLE_SERVICE_NAMES get an empty "serviceName"; a service missing from
        // the store gets an empty "deptTitle".
        fragment.getArguments().putString("serviceName", TEMPLE_SERVICE_NAMES.get(serviceId, ""));
        fragment.getArguments().putString("deptTitle", service == null ? "" : service.getDept());
        return fragment;
    }

    /**
     * A MeeSeva service picked from a list: one that stands for a child department lists that
     * department's services; the others show their prerequisites first when they have any
     * (documents, a disclaimer or an approval time), else open straight away. A service that the
     * gateway's status list marks as down is not opened.
     */
    private void launchMeeSevaService(MeeSevaService service) {
        // Checked first: a down service shows its message and opens nothing, not even a child
        // department's list.
        if (getServiceStatus(service.getId(), true)) {
            return;
        }
        if (service.getChildDeptId() != null && service.getChildDeptId() != 0) {
            // A service standing for a child department reopens the departments screen under the
            // category last chosen (activeCategoryType), showing that child's services.
            launchDepartments(activeCategoryType, service.getName(), service.getChildDeptId());
            return;
        }
        // Documents are looked up by the sub-service id when there is one, while the disclaimer
        // and the approval time use the service's own id.
        int docsId = service.getSubServiceId() != null ? service.getSubServiceId() : service.getId();
        // Example: a service with no documents, no disclaimer and no approval time opens straight
        // away; any one of the three sends the user through the prerequisites screen first.
        if (Utils.getDocsListByService(this, docsId, null).isEmpty()
                && TextUtils.isEmpty(Utils.getDisclaimerInfoByService(this, service.getId()))
                && TextUtils.isEmpty(Utils.getSLATime(this, service.getId()))) {
            launchMeeSevaServiceForApply(service);
            return;
        }
        MeeSevaPreRequisites fragment = new MeeSevaPreRequisites();
        Bundle bundle = new Bundle();
        bundle.putSerializable("service", service);
        // The sub-service id is passed on only when set.
        if (service.getSubServiceId() != null) {
            bundle.putInt("subService", service.getSubServiceId());
        }
        fragment.setArguments(bundle);
        replaceFragment(fragment, "preRequisites");
    }

    /** The service itself, after its prerequisites. */
    public void launchMeeSevaServiceForApply(MeeSevaService service) {
        // The sub-service id, when set, names the screen to open; otherwise the service's own id
        // does.
        launchServiceBasedOnId(service.getSubServiceId() != null ? service.getSubServiceId() : service.getId());
    }

    /**
     * The prerequisites of a department's services (those of its first service) in the list's own
     * container, which its label shows and hides.
     */
    public void launchDeptPrequisites(int containerId, FragmentManager fragmentManager, int deptId) {
        MeeSevaService service = ServicesDao.getInstance(this).getMeesevaServiceWithDeptId(deptId);
        // A department with no services in the store shows nothing.
        if (service == null) {
            return;
        }
        MeeSevaPreRequisites fragment = new MeeSevaPreRequisites();
        Bundle bundle = new Bundle();
        bundle.putSerializable("service", service);
        fragment.setArguments(bundle);
        // Replaces whatever is in the caller's container, through the caller's own fragment
        // manager, and always commits allowing state loss without the resumed check.
        fragmentManager.beginTransaction().replace(containerId, fragment).commitAllowingStateLoss();
    }

    /**
     * A banner of the home screen, or a notification that names one: its service ("appAction")
     * opens unless the gateway marks it as down; a banner with no service opens its link.
     */
    public void onBannerClicked(JSONObject banner) {
        // A banner's action, link and name come from its "appAction", "link" and "name" fields.
        openBanner(Utils.getInteger(banner, "appAction"), Utils.getString(banner, "link"), Utils.getString(banner, "name"));
    }

    private void openBanner(Integer appAction, String link, String name) {
        // An action of 0 counts as none, so such a banner opens its link; with neither, nothing
        // happens.
        if (appAction != null && appAction != 0) {
            // A down service shows its message instead of opening.
            if (!getServiceStatus(appAction, true)) {
                launchServiceBasedOnId(appAction);
            }
        } else if (!TextUtils.isEmpty(link)) {
            goToWebScreen(link, name);
        }
    }

    /** Starts the main activity again, so that every screen is built in the language just chosen. */
    public void restartActivity() {
        // The current intent is reused: onNewIntent kept it up to date and openLaunchData removed
        // the extras it acted on, so the restart does not replay a notification or deep link.
        Intent intent = getIntent();
        // finish comes first, so the old instance closes while the new one starts in the chosen
        // language.
        finish();
        startActivity(intent);
    }

    /**
     * The temples' configuration (Service "TEMPLES", Action "1", or "16" for NRI users, as the
     * temple screens ask for it); the answer goes back to the calling list as request 901.
     */
    public void getTempleConfigurations(Parent callBack) {
        APIDao apiDao = APIDao.getInstance(this);
        HTTPPostTask httpPostTask = new HTTPPostTask(this, callBack);
        // Runs without the wait dialog and with an empty wait text.
        httpPostTask.disableProgress();
        httpPostTask.setSignatureEnable(true);
        Item headers = APIConstants.getReqHeaders(this);
        headers.setAttribute("Service", "TEMPLES");
        // NRI users send Action "16" with their stored e-mail as "login_email"; residents send
        // Action "1" with their mobile number.
        headers.setAttribute("Action", isNriUser() ? "16" : "1");
        // The device's local IP also goes in the X-FORWARDIP header.
        headers.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        httpPostTask.setHeaders(headers);
        httpPostTask.setContentType("application/json");
        JSONObject req = new JSONObject();
        try {
            req.put("tid", "" + System.currentTimeMillis());
            if (isNriUser()) {
                req.put("login_email", apiDao.getString("email", ""));
            } else {
                req.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            }
            req.put("channel", "ANDROID");
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
        httpPostTask.userRequest("", 901, Utils.getPropertyValue(this, "domain"), req.toString());
    }

    /** The temple type code of a temple's seva service, as the temples' configuration names it. */
    public String getTempleType(int serviceId) {
        // Only the nine seva services have a type; every other id gives "".
        switch (serviceId) {
            case Constants.MEESEVA_ENDOWMENT_SRI_SITA_RAMA_SWAMI_TEMPLE_SEVA:
                return "SR";
            case Constants.MEESEVA_ENDOWMENT_SRI_RAJA_RAJESWARI_TEMPLE_SEVA:
                return "RR";
            case Constants.MEESEVA_ENDOWMENT_SRI_LAXMI_NARSIHMA_TEMPLE_SEVA:
                return "LN";
            case Constants.SRI_SARASWATHI_TEMPLE_SEVA:
                return "GS";
            case Constants.MEESEVA_ENDOWMENT_SRI_BADRAKHALI_TEMPLE_SEVA:
                return "BK";
            case Constants.MEESEVA_ENDOWMENT_SRI_PEDDHAMMA_HYD_TEMPLE_SEVA:
                return "PD";
            case Constants.MEESEVA_ENDOWMENT_SRI_HANUMAN_KONDAGATTU_TEMPLE_SEVA:
                return "KA";
            case Constants.MEESEVA_ENDOWMENT_SRI_LAXMI_NARASIMHA_DHARMAPURI_TEMPLE_SEVA:
                return "LD";
            case Constants.MEESEVA_ENDOWMENT_SRI_MALLIKARJUNA_SWAMY_TEMPLE_SEVA:
                return "MK";
            default:
                return "";
        }
    }

    /** The temple type when the temples' configuration lists a temple of it, else "". */
    public String isTempleTypeExists(String templeType, JSONArray templeConfig) {
        // An empty type or a missing config always gives "".
        if (TextUtils.isEmpty(templeType) || templeConfig == null) {
            return "";
        }
        for (int i = 0; i < templeConfig.length(); i++) {
            JSONObject temple = templeConfig.optJSONObject(i);
            // Matching ignores case and returns the type as given, not as the config spells it:
            // "sr" against "SR" returns "sr".
            if (temple != null && templeType.equalsIgnoreCase(temple.optString("temple_type"))) {
                return templeType;
            }
        }
        return "";
    }

    /** The service id of a temple type of the temples' configuration (the reverse of getTempleType), or 0. */
    public int getServiceIdByTempleType(String templeType) {
        // Tries the listed ids in order and returns the first whose getTempleType equals
        // templeType ignoring case; 0 when none does.
        int[] sevaServices = {23, 24, 25, 146, 175, 178, 179, 180, 183};
        for (int serviceId : sevaServices) {
            if (getTempleType(serviceId).equalsIgnoreCase(templeType)) {
                return serviceId;
            }
        }
        return 0;
    }

    /**
     * The temple of the temples' configuration that a temple service name belongs to: its
     * temple_type is the name without its kind of booking (SKH_SEVA and SKH_DONATION: SKH), or
     * null when the configuration lists none.
     */
    public JSONObject getTempleObj(String serviceName, JSONArray templeConfig) {
        if (TextUtils.isEmpty(serviceName) || templeConfig == null) {
            return null;
        }
        // The temple type is the name up to its last underscore: "A_B_SEVA" gives "A_B", and a
        // name with no underscore is used whole.
        String templeType = serviceName.contains("_") ? serviceName.substring(0, serviceName.lastIndexOf('_')) : serviceName;
        for (int i = 0; i < templeConfig.length(); i++) {
            JSONObject temple = templeConfig.optJSONObject(i);
            // The first temple whose temple_type matches, ignoring case, is returned; later
            // matches are not looked at.
            if (temple != null && templeType.equalsIgnoreCase(temple.optString("temple_type"))) {
                return temple;
            }
        }
        return null;
    }

    /** The relations of a devotee to the person named, for the temple bookings, answered as request 520. */
    public void getMeeSevaEndowmentRelations(Parent callBack) {
        // Same Action "6" as getRelationShips but its own cache key and request id 520, so the two
        // lists are cached and answered apart.
        requestLookup(callBack, 520, "meseva", "6", "meeseva_endowment_relations_6", new JSONObject(), true);
    }

    /** The identity proofs that a temple booking takes (Service "meseva", Action "45"), answered as request 525. */
    public void getMeeSevaEndowmentIdProofs(Parent callBack) {
        requestLookup(callBack, 525, "meseva", "45", "meeseva_endowment_id_proofs_45", new JSONObject(), true);
    }

    /** The temple of a temple service (Service "meseva", Action "38"), answered as request 521. */
    public void getMeeSevaEndowmentPopulateTemples(String serviceName, Parent callBack) {
        JSONObject body = new JSONObject();
        try {
            body.put("service", serviceName);
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
        // Not cached, since the temple depends on the service name.
        requestLookup(callBack, 521, "meseva", "38", null, body, true);
    }

    /**
     * A new application number for a seva's offering (the jathara's bangaram, the prasadam), as
     * getApplicationNumberDetails asks for one; the answer goes back to the screen as request 501.
     */
    public void getApplicationNumberDetailsBangaramSeva(int action, String serviceName, boolean showProgress, Parent callBack) {
        // A plain pass-through to getApplicationNumberDetails.
        getApplicationNumberDetails(action, serviceName, showProgress, callBack);
    }

    /**
     * The online seva booking of a temple picked from the online sevas' temples (templeConfig, its
     * entry of the temples' configuration); position is the seva to pick first (0: none).
     */
    public void launchEndowmentOnlineSevaBookingFragment(String serviceName, String serviceTitle, String deptTitle,
                                                         int serviceId, int position, JSONObject templeConfig) {
        MeeSevaEndowmentOnlineSevaBooking fragment = new MeeSevaEndowmentOnlineSevaBooking();
        Bundle bundle = new Bundle();
        bundle.putString("serviceName", serviceName);
        bundle.putString("serviceTitle", serviceTitle);
        bundle.putString("deptTitle", deptTitle);
        bundle.putInt("serviceID", serviceId);
        bundle.putInt("position", position);
        // The temple entry travels as JSON text in the arguments.
        bundle.putString("templeConfig", templeConfig.toString());
        fragment.setArguments(bundle);
        replaceFragment(fragment, "onlineSevaBooking");
    }

    /**
     * The events (type 0, for the events' list) or the events to pick one from (type 1, for an
     * event's sponsors and locations): Service "EVENTS", Action "1", answered as request 510.
     */
    public void getEventList(int type, Parent callBack) {
        JSONObject body = new JSONObject();
        try {
            body.put("type", type);
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
        // Only type 1 shows the wait dialog; neither type is cached.
        requestLookup(callBack, Constants.REQ_ID_FOR_EVENTS, Constants.SERVICE_EVENTS_STR, "1", null, body, type == 1);
    }

    /** An event picked from the events' list (its position in the events' picker): its categories. */
    public void launchEventCategoryDetails(String serviceTitle, String deptTitle, int selectedPosition) {
        EventCategoryDetails fragment = new EventCategoryDetails();
        Bundle bundle = new Bundle();
        bundle.putString("serviceTitle", serviceTitle);
        bundle.putString("deptTitle", deptTitle);
        bundle.putInt("selectedPosition", selectedPosition);
        fragment.setArguments(bundle);
        replaceFragment(fragment, "eventCategoryDetails");
    }

    /** A sponsor (guest, speaker, …, by type) picked from an event's list: its details. */
    public void launchSponserEventDetails(String serviceTitle, String deptTitle, JSONObject sponser, int type) {
        EventSponsersDetails fragment = new EventSponsersDetails();
        Bundle bundle = new Bundle();
        bundle.putString("serviceTitle", serviceTitle);
        bundle.putString("deptTitle", deptTitle);
        bundle.putInt("type", type);
        fragment.setArguments(bundle);
        // The sponsor is handed over by setter, not in the arguments.
        fragment.setSelectedEvent(sponser);
        replaceFragment(fragment, "eventSponserDetails");
    }

    /** A web page in the app's own web view. */
    public void launchInternalWebView(String title, String url) {
        goToWebScreen(url, title);
    }

    /** The profile screen. */
    public void launchMyAccountFragment() {
        replaceFragment(new MyAccount(), "myAccount");
    }

    /**
     * Signs the user out (as after a PIN change): the stored user is forgotten, and the app
     * starts again at LoginOptions.
     */
    public void logoutClicked() {
        APIDao apiDao = APIDao.getInstance(this);
        // Only these three keys are reset; other stored values, such as the unread count or the
        // push registration flag, stay.
        apiDao.storeString("userMobileNumber", "");
        apiDao.storeString("email", "");
        apiDao.storeString("isNriUser", "N");
        Intent intent = new Intent(this, LoginOptions.class);
        // CLEAR_TASK with NEW_TASK starts LoginOptions in a fresh task, so back cannot return to
        // the signed-in screens.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    /** The searchable picker for a spinner: the items are listed and searched by "name". */
    public void launchSearch(String title, JSONArray items, SpinnerCallback callback, Spinner spinner) {
        launchSearch(title, items, callback, spinner, "name");
    }

    /** The searchable picker for a spinner, listing and searching the items by the property. */
    public void launchSearch(String title, JSONArray items, SpinnerCallback callback, Spinner spinner, String property) {
        // Same picker as setSpinnerOnclickListener, but the choice goes to a SpinnerCallback and
        // no text field is attached.
        Search search = new Search();
        Bundle bundle = new Bundle();
        bundle.putString("serviceTitle", title);
        bundle.putString("property", property);
        search.setArguments(bundle);
        search.setItems(items);
        search.setCallback(callback);
        search.setSpinner(spinner);
        replaceFragment(search, "search");
    }

    /** The screen on top shows no notification item. */
    public void hideNotificationMenuItem() {
        // The screen stays marked for as long as it lives; the menu is refreshed at once so the
        // item hides without waiting for a redraw.
        screensWithoutNotifications.add(currentScreen());
        showMenuOfScreen(toolbar.getMenu());
    }

    /**
     * true: the search view searches the screen on top (its Parent.searchContent, when the user
     * submits; searchClosed when the search view closes); false: the screen has a search of its own
     * and the menu shows none.
     */
    public void enableSearch(boolean enable) {
        // Called for the screen on top: true and false are both stored, while a screen that never
        // calls this keeps the default.
        screensSearchingOwnContent.put(currentScreen(), enable);
        showMenuOfScreen(toolbar.getMenu());
    }

    /** Deletes a saved bill (with the user's mobile number) at the gateway; the answer goes back to the screen that listed it (request 4002). */
    public void getDeletePreviousBillWithAPICall(JSONObject bill, Parent callBack) {
        HTTPPostTask httpPostTask = new HTTPPostTask(this, callBack);
        httpPostTask.setSignatureEnable(true);
        Item headers = APIConstants.getReqHeaders(this);
        headers.setAttribute("Service", "user");
        headers.setAttribute("Action", "deleteBill");
        httpPostTask.setHeaders(headers);
        httpPostTask.setContentType("application/json");
        JSONObject req = new JSONObject();
        try {
            // The bill is copied through its JSON text, so mobileNo is added to the copy and the
            // caller's object is left as it was; the body carries no tid or channel.
            req = new JSONObject(bill.toString());
            req.put("mobileNo", APIDao.getInstance(this).getString("userMobileNumber", ""));
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
        httpPostTask.userRequest(getString(R.string.please_wait), 4002, Utils.getPropertyValue(this, "domain"), req.toString());
    }

    /**
     * The bills that the user saved (paid before), as "billReminders" each with its "billid" (the
     * action that fetches it), to the screen's onFinish with request 4001. type: 1 when the screen
     * opens, 7 after a delete; screen names the asking screen in the log.
     */
    public void getPreviousBillDetails(int type, Parent callBack, String screen) {
        TraceUtils.logE("getPreviousBillDetails", screen);
        HTTPPostTask httpPostTask = new HTTPPostTask(this, callBack);
        // No wait dialog, so the list loads behind the screen; type goes in the body as given.
        httpPostTask.disableProgress();
        httpPostTask.setSignatureEnable(true);
        Item headers = APIConstants.getReqHeaders(this);
        headers.setAttribute("Service", "user");
        headers.setAttribute("Action", "billReminders");
        httpPostTask.setHeaders(headers);
        httpPostTask.setContentType("application/json");
        JSONObject req = new JSONObject();
        try {
            req.put("mobileNo", APIDao.getInstance(this).getString("userMobileNumber", ""));
            req.put("type", type);
            req.put("channel", "ANDROID");
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
        httpPostTask.userRequest("", 4001, Utils.getPropertyValue(this, "domain"), req.toString());
    }

    /** Asks before deleting a saved bill; OK deletes it (getDeletePreviousBillWithAPICall). */
    public void getDeletePreviousBill(JSONObject bill, Parent callBack) {
        MessageOkDialog.newInstance("", getString(R.string.confirmation_delete), false, getString(R.string.ok), getString(R.string.cancel), bill, callBack)
                .show(getSupportFragmentManager(), "deleteBillDialog");
    }

    /** The saved bills whose "billid" is one of billIds. */
    public JSONArray getFilteredJsonArray(JSONArray bills, ArrayList<String> billIds) {
        JSONArray filtered = new JSONArray();
        // A null bills array gives an empty result, and the result keeps the order of bills, not
        // of billIds. Example: bills with billid "1", "2", "3" and billIds ["3", "1"] give bills 1
        // and 3, in that order.
        for (int i = 0; bills != null && i < bills.length(); i++) {
            JSONObject bill = bills.optJSONObject(i);
            if (bill != null && billIds.contains(Utils.getString(bill, "billid"))) {
                filtered.put(bill);
            }
        }
        return filtered;
    }

    /** A sample bill of the purpose ("water", "TSSPDCL", "TSNPDCL"), showing where its number is. */
    public void showSampleBillDialog(String purpose) {
        Bundle bundle = new Bundle();
        bundle.putString("purpose", purpose);
        SampleBillDialog.newInstance(bundle).show(getSupportFragmentManager(), "sampleBillDialog");
    }

    /** The recharge plans of an operator in a circle; the plan picked goes back to the callback's updateAmount. */
    public void launchPrepaidRechargePlans(String operator, String circle, UpdateRechargeCallBack callBack) {
        PrepaidRechargePlans fragment = new PrepaidRechargePlans();
        Bundle bundle = new Bundle();
        bundle.putString("operator", operator);
        bundle.putString("circle", circle);
        fragment.setArguments(bundle);
        fragment.setCallBack(callBack);
        replaceFragment(fragment, "prepaidRechargePlans");
    }

    /** The tour of the bills pager, once: its arrows lead to the other bills and recharges. */
    public void showBillPaymentsIntro(ImageView arrow) {
        // The tour shows only while "tour_2" is not "1"; it is marked right after showing, so a
        // second call does nothing.
        if ("1".equalsIgnoreCase(APIDao.getInstance(this).getString("tour_2", ""))) {
            return;
        }
        MaterialIntroView materialIntroView = new MaterialIntroView.BuilderNew(this).getMaterialIntroView();
        materialIntroView.setUsageId("2");
        materialIntroView.addComponents(arrow, getString(R.string.app_tour_msg_bill_payments), FocusGravity.CENTER, R.drawable.ic_hand_1, -1237980);
        materialIntroView.buildNew(materialIntroView);
        materialIntroView.show(this);
        APIDao.getInstance(this).storeString("tour_2", "1");
    }

    /** Back to the home screen. */
    public void revertToHome() {
        // Same as clearFragmentBackStack: every pushed screen is popped, leaving Home.
        clearFragmentBackStack();
    }

    /** The Digilocker page for a document upload; the fetched document goes back to the screen. */
    public void launchDigilockerWebView(Digilocker digilocker, Parent parent) {
        DigilockerWeb fragment = new DigilockerWeb();
        Bundle bundle = new Bundle();
        bundle.putSerializable("digilocker", digilocker);
        fragment.setArguments(bundle);
        // The parent is handed over by setter, not in the arguments.
        fragment.setParent(parent);
        replaceFragment(fragment, "digilockerWeb");
    }

    /** The order of the Razorpay payment in progress (PaymentModeOptionsDialogNew sets it before checkout). */
    private String razorPayOrderId = "";

    /** Every paying service ends here: the payment modes, with the amount that the screen computed. */
    public void launchPaymentModeOptions(PaymentValues paymentValues) {
        PaymentModeOptionsDialogNew.newInstance(paymentValues).show(getSupportFragmentManager(), "paymentModeOptions");
    }

    /** The payment modes for the Eazypay Pro screen's payments. */
    public void launchPaymentModeOptionsNew(PaymentValues paymentValues) {
        // The same dialog as launchPaymentModeOptions.
        launchPaymentModeOptions(paymentValues);
    }

    /** The gateway's page for the mode chosen (its card type is in the values), in a web view. */
    public void launchPaymentWebViewNew(PaymentValues paymentValues) {
        TransactNew fragment = new TransactNew();
        Bundle bundle = new Bundle();
        // The payment values are passed as a Serializable argument under "paymentInfo".
        bundle.putSerializable("paymentInfo", paymentValues);
        fragment.setArguments(bundle);
        replaceFragment(fragment, "transactNew");
    }

    /** A UPI payment: the payer's VPA, to which the gateway sends the payment request. */
    public void launchPaymentVPAView(PaymentValues paymentValues) {
        PaymentVPACreate fragment = new PaymentVPACreate();
        Bundle bundle = new Bundle();
        bundle.putSerializable("paymentInfo", paymentValues);
        fragment.setArguments(bundle);
        replaceFragment(fragment, "paymentVPACreate");
    }

    /** The payment's status from the URL the gateway's page returned to (its query holds the status). */
    public void launchPaymentStatusFragment(String response, String desc) {
        PaymentStatus fragment = new PaymentStatus();
        Bundle bundle = new Bundle();
        bundle.putString("response", response);
        bundle.putString("desc", desc);
        fragment.setArguments(bundle);
        replaceFragment(fragment, "paymentStatus");
    }

    /** The CM relief fund donation's status, from the URL that the donation page returned to (its query holds the status). */
    public void launchCMRFPaymentStatusFragment(String response) {
        CMRFPaymentStatus fragment = new CMRFPaymentStatus();
        Bundle bundle = new Bundle();
        bundle.putString("response", response);
        fragment.setArguments(bundle);
        replaceFragment(fragment, "cmrfPaymentStatus");
    }

    /** The registration and stamps disclaimer in a service's form (its R.id.rv_disclaimer). */
    public void initialteDisclaimer(View view, TAppFolio activity) {
        initialteDisclaimerDynamic(view, activity, activity.getResources().getStringArray(R.array.array_disclaimer_sale_of_stamps_new));
    }

    /** A disclaimer's points, one row each, in a service's form (its R.id.rv_disclaimer). */
    public void initialteDisclaimerDynamic(View view, TAppFolio activity, String[] disclaimers) {
        RecyclerView disclaimerList = view.findViewById(R.id.rv_disclaimer);
        // Nested scrolling is off so the list moves with the form's ScrollView instead of
        // scrolling on its own.
        disclaimerList.setNestedScrollingEnabled(false);
        disclaimerList.setLayoutManager(new LinearLayoutManager(activity));
        DisclaimerAdapter adapter = new DisclaimerAdapter(activity);
        // The string array becomes a JSONArray of strings, one row per point.
        adapter.setItems(new JSONArray(Arrays.asList(disclaimers)));
        disclaimerList.setAdapter(adapter);
    }

    /** The status of a UPI payment request, from the gateway's JSON answer. */
    public void launchPaymentStatusVPAFragment(String response, String descValue) {
        PaymentStatusVPA fragment = new PaymentStatusVPA();
        Bundle bundle = new Bundle();
        bundle.putString("response", response);
        bundle.putString("descValue", descValue);
        fragment.setArguments(bundle);
        replaceFragment(fragment, "paymentStatusVPA");
    }

    /** A paid transaction's receipt (from the transactions or the bills lists). */
    public void showReceiptInfoDialog(JSONObject transaction) {
        ReceiptDetailDialog dialog = ReceiptDetailDialog.newInstance();
        dialog.setTransactionJsonObject(transaction);
        dialog.show(getSupportFragmentManager(), "receiptDetailDialog");
    }

    /**
     * Must be set before checkout opens: both Razorpay callbacks read it, and a value from an
     * earlier payment stays until replaced.
     */
    public void setRazorPayOrderId(String razorPayOrderId) {
        this.razorPayOrderId = razorPayOrderId;
    }

    /** Razorpay's checkout paid the order: the payment's status, as the gateway's page would return it. */
    @Override
    public void onPaymentSuccess(String razorpayPaymentId, PaymentData paymentData) {
        // The result takes the form of the query that the gateway's return page carries: with
        // order "order_1" and payment "pay_9" it is
        // "?status=0&imitransid=order_1&BankReferenceNo=pay_9", values URL-encoded.
        launchPaymentStatusFragment(new Uri.Builder().appendQueryParameter("status", "0")
                .appendQueryParameter("imitransid", razorPayOrderId)
                .appendQueryParameter("BankReferenceNo", razorpayPaymentId).build().toString(), "");
    }

    /** Razorpay's checkout failed or was closed: the failed status with checkout's description. */
    @Override
    public void onPaymentError(int code, String response, PaymentData paymentData) {
        // When the response is JSON with an "error" object, its description is used; otherwise the
        // raw response text. Example: {"error":{"description":"Payment cancelled"}} gives "Payment
        // cancelled", and status carries checkout's error code.
        JSONObject error = Utils.getJsonObj(response);
        String description = error != null && error.optJSONObject("error") != null
                ? Utils.getString(error.optJSONObject("error"), "description") : response;
        launchPaymentStatusFragment(new Uri.Builder().appendQueryParameter("status", String.valueOf(code))
                .appendQueryParameter("imitransid", razorPayOrderId)
                .appendQueryParameter("ErrorDescription", description).build().toString(), "");
    }

    /**
     * A MeeSeva certificate or receipt by its number and service (Service "MESEVA", Action "116",
     * as the receipts ask for one); the answer's link (resDesc) is downloaded.
     */
    public void fetchcertificateCDMA_NA(String number, String service, String tid) {
        // The answer goes to this anonymous handler, not to a screen: "000" downloads the file at
        // resDesc, named service_number, and any other code shows resDesc.
        HTTPPostTask httpPostTask = new HTTPPostTask(this, new IItemHandler() {
            @Override
            public void onFinish(Object results, int requestId) {
                // A null or non-JSON answer is ignored.
                JSONObject jObj = results == null ? null : Utils.getJsonObj(results.toString());
                if (jObj == null) {
                    return;
                }
                if ("000".equalsIgnoreCase(jObj.optString("resCode"))) {
                    Utils.triggerDownloadFile(TAppFolio.this, Utils.getString(jObj, "resDesc"), service + "_" + number);
                } else {
                    showResDescMsg(jObj, "resDesc");
                }
            }

            @Override
            public void onError(String errorCode, int requestId) {
                showToast(TAppFolio.this, errorCode);
            }
        });
        httpPostTask.setSignatureEnable(true);
        Item headers = APIConstants.getReqHeaders(this);
        headers.setAttribute("Service", "MESEVA");
        headers.setAttribute("Action", "116");
        httpPostTask.setHeaders(headers);
        httpPostTask.setContentType("application/json");
        JSONObject req = new JSONObject();
        try {
            // A given tid is reused; an empty one is replaced by the current time in milliseconds.
            req.put("tid", TextUtils.isEmpty(tid) ? "" + System.currentTimeMillis() : tid);
            req.put("mobileNo", APIDao.getInstance(this).getString("userMobileNumber", ""));
            req.put("channel", "ANDROID");
            req.put("transactionNo", number);
            req.put("service", service);
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
        httpPostTask.userRequest(getString(R.string.please_wait), 1004, Utils.getPropertyValue(this, "domain"), req.toString());
    }

    /** Lists the PDF files on the device for an upload. */
    public void showPDFListDialog(String uploadKey, UploadFile uploadFile, UploadCallback callback) {
        PDFListingDialog dialog = PDFListingDialog.newInstance();
        dialog.setUploadKey(uploadKey);
        dialog.setUploadFile(uploadFile);
        dialog.setCallBack(callback);
        dialog.show(getSupportFragmentManager(), "pdfListDialog");
    }

    /** Asks the gateway for the user's unread notifications (as the Notifications screen does). */
    public void getUnreadNotificationsInfo() {
        // The answer returns to this activity's onFinish as request 1001, which updates the count.
        HTTPPostTask httpPostTask = new HTTPPostTask(this, this);
        httpPostTask.disableProgress();
        httpPostTask.setSignatureEnable(true);
        Item headers = APIConstants.getReqHeaders(this);
        headers.setAttribute("Service", "notifications");
        headers.setAttribute("Action", "1");
        httpPostTask.setHeaders(headers);
        httpPostTask.setContentType("application/json");
        JSONObject req = new JSONObject();
        try {
            req.put("msisdn", APIDao.getInstance(this).getString("userMobileNumber", ""));
            req.put("status", "0");
            req.put("type", "2");
            req.put("channel", "ANDROID");
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
        httpPostTask.userRequest("", 1001, Utils.getPropertyValue(this, "domain"), req.toString());
    }

    /** The unread count, kept for the menu (as a push's badge is) and shown on the launcher icon. */
    public void updateNotificationCount(Integer unreadCount) {
        // A null count is taken as 0.
        int count = unreadCount == null ? 0 : unreadCount;
        // Stored as text under "badgeCount", which showMenuOfScreen reads; invalidateOptionsMenu
        // then redraws the count.
        APIDao.getInstance(this).storeString("badgeCount", String.valueOf(count));
        ShortcutBadger.applyCount(this, count);
        invalidateOptionsMenu();
    }

    /** Sends the push token that the messaging service stored, once, to the gateway. */
    public void updateFirebaseToken() {
        APIDao apiDao = APIDao.getInstance(this);
        String token = apiDao.getString("pushtoken", "");
        // Skipped with no stored token, or once "pushregistered" is "true"; request 1002's success
        // sets that flag, so a failed send is retried on the next call.
        if (TextUtils.isEmpty(token) || "true".equalsIgnoreCase(apiDao.getString("pushregistered", "false"))) {
            return;
        }
        HTTPPostTask httpPostTask = new HTTPPostTask(this, this);
        httpPostTask.disableProgress();
        httpPostTask.setSignatureEnable(true);
        Item headers = APIConstants.getReqHeaders(this);
        headers.setAttribute("Service", "notifications");
        headers.setAttribute("Action", "2");
        httpPostTask.setHeaders(headers);
        httpPostTask.setContentType("application/json");
        JSONObject req = new JSONObject();
        try {
            req.put("msisdn", apiDao.getString("userMobileNumber", ""));
            req.put("pushtoken", token);
            req.put("channel", "ANDROID");
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
        httpPostTask.userRequest("", 1002, Utils.getPropertyValue(this, "domain"), req.toString());
    }

    /**
     * The home screen's banners (tagged with their Banner), the services of the department lists
     * (tagged with their id, or with the MeeSevaService in the temples' list), and the buttons of
     * the version update dialog.
     */
    @Override
    public void onClick(View view) {
        Object tag = view.getTag();
        // Tags are tried in order: a Banner, an Integer service id, a MeeSevaService; any other
        // view is taken as a button of the version dialog.
        if (tag instanceof Banner) {
            Banner banner = (Banner) tag;
            openBanner(banner.getAppAction(), banner.getLink(), banner.getName());
            return;
        } else if (tag instanceof Integer) {
            // An id missing from the local store is ignored.
            MeeSevaService service = ServicesDao.getInstance(this).getMeesevaServiceWithId((Integer) tag);
            if (service != null) {
                launchMeeSevaService(service);
            }
            return;
        } else if (tag instanceof MeeSevaService) {
            launchMeeSevaService((MeeSevaService) tag);
            return;
        }
        // Either button dismisses the dialog; only the update button then opens the store.
        Fragment versionDialog = getSupportFragmentManager().findFragmentByTag("versionUpdateDialog");
        if (versionDialog instanceof DialogFragment) {
            ((DialogFragment) versionDialog).dismiss();
        }
        if (view.getId() == R.id.updateButton) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            try {
                // The store app's page first; with no app for that scheme, the store's web page in
                // the browser.
                intent.setData(Uri.parse("market://details?id=com.tfolio.telangana.gov"));
                startActivity(intent);
            } catch (Exception e) {
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.tfolio.telangana.gov"));
                startActivity(intent);
            }
        }
    }

    /** Asks the gateway for the version information again (request 10010, as Splash does). */
    public void getVersionUpdateDetails() {
        HTTPPostTask httpPostTask = new HTTPPostTask(this, this);
        httpPostTask.setSignatureEnable(true);
        httpPostTask.disableSslPinning();
        // The wait dialog is off, and the URL is the "version_info" property with an empty body.
        httpPostTask.disableProgress();
        httpPostTask.setHeaders(APIConstants.getReqHeaders(this));
        httpPostTask.userRequest("", 10010, Utils.getPropertyValue(this, "version_info"), "");
    }

    @Override
    public void onFinish(Object results, int requestId) {
        JSONObject jObj = results == null ? null : Utils.getJsonObj(results.toString());
        // Answers without resCode "000", or not JSON, are dropped silently for all three requests.
        if (jObj == null || !"000".equalsIgnoreCase(jObj.optString("resCode"))) {
            return;
        }
        if (requestId == 1001) {
            updateNotificationCount(Utils.getInteger(jObj, "unReadCount"));
        } else if (requestId == 1002) {
            APIDao.getInstance(this).storeString("pushregistered", "true");
        } else if (requestId == 10010) {
            // The request time is stored before the versions are compared, whether or not the
            // dialog then shows.
            APIDao.getInstance(this).storeLong("versionRequestedAt", System.currentTimeMillis());
            String appVersion = Utils.getString(jObj, "appVersion").trim();
            // The dialog shows only when Utils.compareVersions ranks the gateway's appVersion
            // above the installed version name; "mandatory" is passed on as given.
            if (!TextUtils.isEmpty(appVersion) && Utils.compareVersions(appVersion, Utils.applicationVName(this)) > 0) {
                VersionUpdateDialog.newInstance(appVersion, Utils.getString(jObj, "mandatory"))
                        .show(getSupportFragmentManager(), "versionUpdateDialog");
            }
        }
    }

    @Override
    public void onError(String errorCode, int requestId) {
        // Failures of this activity's own requests are only logged; the user sees nothing.
        TraceUtils.logE(TAG, "Request " + requestId + " failed: " + errorCode);
    }

    /** The search item of the toolbar (as the app tour points at it), or null before the menu is built. */
    public View getSearchView() {
        View searchItemView = toolbar.findViewById(R.id.action_search);
        // Falls back to the search view itself when the toolbar holds no view with that id.
        return searchItemView != null ? searchItemView : searchView;
    }

    /** The toolbar's navigation button, or null when the toolbar shows none. */
    public ImageButton getNavButtonView() {
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View child = toolbar.getChildAt(i);
            // The toolbar does not expose its navigation button, so it is found among the children
            // as the ImageButton whose drawable is the navigation icon object itself.
            if (child instanceof ImageButton && ((ImageButton) child).getDrawable() != null
                    && ((ImageButton) child).getDrawable() == toolbar.getNavigationIcon()) {
                return (ImageButton) child;
            }
        }
        return null;
    }

    /** The screen on top of the fragment container. */
    private Fragment currentScreen() {
        // Screens are added, not replaced, so the container holds all of them; findFragmentById
        // returns the last one added, the one on top.
        return getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
    }

    /** True when the search view searches the screen on top rather than the services. */
    private boolean searchesOwnContent(Fragment screen) {
        // A Search picker always searches its own list; any other screen does only when its map
        // entry is true.
        return screen instanceof Search || Boolean.TRUE.equals(screensSearchingOwnContent.get(screen));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_t_app_folio, menu);
        if (searchView != null) {
            // the menu is built anew: the old search view's suggestions go
            searchView.getSuggestionsAdapter().changeCursor(null);
        }
        // The search item and its view are taken afresh each time the menu is built, replacing the
        // previous ones.
        searchMenuItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) searchMenuItem.getActionView();
        // The suggestions adapter starts without a cursor; each query change swaps one in.
        searchView.setSuggestionsAdapter(new SearchFeedResultsAdaptor(this, R.layout.item_search_feed_result, null,
                new String[0], new int[0], 0));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submit matters only for screens that search their own content; returning true
                // keeps SearchView from any default submit handling.
                Fragment screen = currentScreen();
                if (searchesOwnContent(screen)) {
                    ((Parent) screen).searchContent(query);
                }
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Typing narrows a Search picker live; on a screen that does not search its own
                // content it fills the suggestions with matching services; a screen that searches
                // its own content waits for submit.
                Fragment screen = currentScreen();
                if (screen instanceof Search) {
                    // the searchable picker narrows its list as the user types
                    ((Search) screen).searchContent(newText);
                } else if (!searchesOwnContent(screen)) {
                    // changeCursor closes the previous cursor; a blank query gives null, which
                    // clears the suggestions.
                    searchView.getSuggestionsAdapter().changeCursor(findServices(newText));
                }
                return true;
            }
        });
        searchView.setOnSuggestionListener(new SearchView.OnSuggestionListener() {
            @Override
            public boolean onSuggestionSelect(int position) {
                return false;
            }

            @Override
            public boolean onSuggestionClick(int position) {
                // The cursor's columns come from findServices: 0 is the id and 3 the MeeSeva flag.
                Cursor cursor = searchView.getSuggestionsAdapter().getCursor();
                if (cursor != null && cursor.moveToPosition(position)) {
                    openFoundService(cursor.getInt(0), cursor.getInt(3) == 1);
                }
                return true;
            }
        });
        searchMenuItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // A screen that searches its own content learns here that the search view closed,
                // also when restoreMenu collapses it.
                Fragment screen = currentScreen();
                if (searchesOwnContent(screen)) {
                    ((Parent) screen).searchClosed();
                }
                return true;
            }
        });
        MenuItem notificationItem = menu.findItem(R.id.action_notifications);
        // An item with an action view does not reach onOptionsItemSelected on its own, so the
        // view's click is routed there.
        notificationItem.getActionView().setOnClickListener(v -> onOptionsItemSelected(notificationItem));
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Runs on every invalidateOptionsMenu, so item visibility and the count follow the screen
        // on top.
        showMenuOfScreen(menu);
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Shows the items that the screen on top asked for (all, unless it hid the notification item
     * or has a search of its own), with the unread count. Changing the items in place keeps a
     * search in progress open.
     */
    private void showMenuOfScreen(Menu menu) {
        MenuItem searchItem = menu.findItem(R.id.action_search);
        MenuItem notificationItem = menu.findItem(R.id.action_notifications);
        if (searchItem == null || notificationItem == null) {
            // not built yet, or cleared by a screen with a menu of its own
            return;
        }
        Fragment screen = currentScreen();
        // Search shows unless the screen stored false; true and no entry both show it.
        searchItem.setVisible(!Boolean.FALSE.equals(screensSearchingOwnContent.get(screen)));
        notificationItem.setVisible(!screensWithoutNotifications.contains(screen));
        TextView countView = notificationItem.getActionView().findViewById(R.id.notificationCountTV);
        // the count that updateNotificationCount and a push's badge (MyFirebaseMessagingService) store
        int unreadCount = Integer.parseInt(APIDao.getInstance(this).getString("badgeCount", "0"));
        countView.setText(String.valueOf(unreadCount));
        countView.setVisibility(unreadCount > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * The toolbar's home (up) button goes back to the home screen: a screen that guards its
     * filled form asks first (Parent.back, with ConfirmGoBackDialog reading homeButtonClick).
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // On Home the button opens the overflow menu instead of going back.
        if (item.getItemId() == android.R.id.home && currentScreen() instanceof Home) {
            toolbar.showOverflowMenu();
            return true;
        }
        if (item.getItemId() == android.R.id.home) {
            hideOnlySoftKeyboard();
            // Set before asking the screen, so a confirmation dialog it opens can tell that home,
            // not back, was pressed; cleared again when the screen did not take the press.
            homeButtonClick = true;
            Fragment screen = currentScreen();
            // A screen that is not a Parent, or whose back returns false, goes straight back to
            // Home.
            if (!(screen instanceof Parent) || !((Parent) screen).back()) {
                homeButtonClick = false;
                revertToHome();
            }
            return true;
        }
        if (item.getItemId() == R.id.action_notifications) {
            replaceFragment(Notifications.newInstance(), "notifications");
            return true;
        }
        if (item.getItemId() == R.id.action_my_profile) {
            launchMyAccountFragment();
            return true;
        }
        if (item.getItemId() == R.id.action_my_transactions) {
            replaceFragment(new MyTransactions(), "myTransactions");
            return true;
        }
        if (item.getItemId() == R.id.action_my_documents) {
            replaceFragment(new MyDocuments(), "myDocuments");
            return true;
        }
        if (item.getItemId() == R.id.action_settings) {
            replaceFragment(new MySettings(), "mySettings");
            return true;
        }
        if (item.getItemId() == R.id.action_info) {
            replaceFragment(new NavInfo(), "navInfo");
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The services and the visible MeeSeva services whose name (in the app's language, as the lists
     * show it) holds the text, for the search's suggestions; the last column marks a MeeSeva service.
     */
    private Cursor findServices(String text) {
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(text.trim())) {
            return null;
        }
        // Telugu uses the _t columns; the MeeSeva list falls back to the English name where name_t
        // is null or empty, through COALESCE(NULLIF(name_t, ''), name).
        String name = currentLocale == 1 ? "name_t" : "name";
        String description = currentLocale == 1 ? "description_t" : "description";
        String listName = currentLocale == 1 ? "COALESCE(NULLIF(name_t, ''), name)" : "name";
        SQLiteDatabase db = DBHelper.getInstance(this).getReadableDatabase();
        // The first column is named _id, as CursorAdapter requires; services are limited to the
        // user's kind (NRI or IND) while MeeSeva services are not, and ORDER BY 2 sorts both by
        // the shown name. Example: "tax" matches any name containing tax, and % or _ typed by the
        // user act as LIKE wildcards.
        return db.rawQuery("SELECT _id, " + name + ", " + description + ", 0 FROM services"
                        + " WHERE (visibility IS NULL OR visibility=1) AND resident = ? AND " + name + " LIKE ?"
                        + " UNION ALL SELECT _id, " + listName + ", " + description + ", 1 FROM meeseva_services"
                        + " WHERE (visibility IS NULL OR visibility=1) AND " + listName + " LIKE ?"
                        + " ORDER BY 2",
                new String[]{isNriUser() ? "NRI" : "IND", "%" + text.trim() + "%", "%" + text.trim() + "%"});
    }

    /** A service picked from the search opens as it does from the home screen, a MeeSeva service as its list opens it. */
    private void openFoundService(int serviceId, boolean meeSeva) {
        hideOnlySoftKeyboard();
        // The search view is collapsed before the screen opens, so its closed callback reaches the
        // current screen, not the new one.
        restoreMenu();
        if (meeSeva) {
            // MeeSeva results go through launchMeeSevaService, which runs its own status check.
            launchMeeSevaService(ServicesDao.getInstance(this).getMeesevaServiceWithId(serviceId));
            return;
        }
        ServiceDto service = ServicesDao.getInstance(this).getServiceWithId(serviceId);
        // Other services are checked here: a missing or down service opens nothing.
        if (service == null || getServiceStatus(serviceId, true)) {
            return;
        }
        launchSubServices(service);
    }
}

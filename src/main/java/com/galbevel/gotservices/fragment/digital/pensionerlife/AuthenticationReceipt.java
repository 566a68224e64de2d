/*
 * Shows the outcome of a pensioner life-certificate authentication, built from a JSON receipt
 * handed in through the fragment arguments. newInstance stores the receipt as a string under
 * "data". onCreateView finds the views and parses that string into receiptData, then calls
 * bindReceipt, which fills the text rows and both images and hands off to populateMatchResults for
 * the status icons and to bindPhotos for the photo list. The certificate button opens a popup
 * built from the same receiptData, and dismissing that popup removes this fragment from the back
 * stack. popupShown is shared between the popup, back handling and onDestroyView.
 */
package com.galbevel.gotservices.fragment.digital.pensionerlife;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galbevel.gotservices.R;
import com.galbevel.gotservices.TAppFolio;
import com.galbevel.gotservices.adapter.PensionerPhotoAdapter;
import com.galbevel.gotservices.callbacks.OnBackPressed;
import com.galbevel.gotservices.common.AppAnalytic;
import com.galbevel.gotservices.customview.SimpleDividerItemDecoration;
import com.galbevel.gotservices.dao.APIDao;
import com.galbevel.gotservices.fragment.Parent;
import com.galbevel.gotservices.utils.TraceUtils;
import com.galbevel.gotservices.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AuthenticationReceipt extends Parent implements OnBackPressed {
    /**
     * The text and icon fields are found once in onCreateView and then written by bindReceipt and
     * populateMatchResults, so those methods may only run after the view has been inflated.
     */
    private TextView livenessText;
    private TextView demographText;
    private TextView overallText;
    private TextView photoMatchText;
    private TextView noDataText;
    private TextView ppoText;
    private RecyclerView photoList;
    private View rootView;
    private TAppFolio folio;

    private ImageLoader imageLoader;

    private DisplayImageOptions imageOptions;
    private ImageView detailImage;
    private ImageView comparedImage;
    private TextView bankAccountText;
    private TextView nameText;
    private TextView nameAsPerPpoText;
    private TextView authenticatedOnText;
    private OnFragmentInteractionListener listener;

    /**
     * Parsed receipt, set in onCreateView and read again by showDigitalCertificatePopup; it stays
     * null when the arguments carry no "data" key.
     */
    private JSONObject receiptData;


    private ImageView livenessIcon, demographIcon, photoMatchIcon, overallIcon;

    /**
     * Guards against opening the certificate popup twice and makes back presses be ignored while
     * it is up. onDestroyView resets it, so a recreated view can open the popup again.
     */
    private boolean popupShown = false;

    public AuthenticationReceipt() {

    }

    /**
     * Packs the whole JSON response into the arguments as a string so onCreateView can rebuild it.
     * The response must not be null, since toString is called on it.
     */
    public static AuthenticationReceipt newInstance(JSONObject response) {
        Bundle bundle = new Bundle();
        bundle.putString("data", response.toString());
        AuthenticationReceipt authenticationReceipt = new AuthenticationReceipt();
        authenticationReceipt.setArguments(bundle);
        return authenticationReceipt;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs on first creation here and again from onHiddenChanged when the fragment is shown,
        // so the host's title stays in sync in both paths.
        listener.onFragmentInteraction(folio.getString(R.string.receipt_str), folio.getString(R.string.submit_life_certificate), false);

        AppAnalytic.getInstance(folio).analyticScreen(folio, folio.getString(R.string.submit_life_certificate));
    }

    @Override
    public void onAttach(@NotNull Context context) {
        super.onAttach(context);
        // Both casts assume the host activity is a TAppFolio that also implements
        // OnFragmentInteractionListener; any other host throws ClassCastException at attach time.
        folio = (TAppFolio) context;
        listener = (OnFragmentInteractionListener) context;
    }

    private CardView statusCard;

    @Override
    public boolean onBackPressed() {
        // Returns false while the certificate popup is up and true otherwise.
        return !popupShown;
    }

    @Override
    public void onClick(View v) {
        try {
            folio.hideOnlySoftKeyboard();
            // Only the certificate button is handled; the keyboard is hidden for any click, and
            // exceptions are logged rather than rethrown.
            if (v.getId() == R.id.viewDigitalCertButton) {
                showDigitalCertificatePopup();
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden)
            listener.onFragmentInteraction(folio.getString(R.string.receipt_str), folio.getString(R.string.submit_life_certificate), false);
    }

    /**
     * Runs as the popup's dismiss listener: it restores the toolbar hidden when the popup opened
     * and pops one back-stack entry, which leaves this receipt screen.
     */
    private void closeFragment() {
        folio.showToolbar(true);
        folio.clearOneFragmentBackStack();
    }

    private static void dismissPopup(PopupWindow popupWindow, View view) {
        popupWindow.dismiss();
    }

    @SuppressLint("InflateParams")
    private void showDigitalCertificatePopup() {
        try {
            LayoutInflater popupInflater = (LayoutInflater) folio.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View customPopupView = popupInflater.inflate(R.layout.layout_pensioner_digital_life_certificate, null);
            final PopupWindow popupWindow = new PopupWindow(customPopupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
            popupWindow.setElevation(20f);
            if (!popupShown) {
                popupShown = true;
                // show the popup window
                popupWindow.showAtLocation(rootView, Gravity.CENTER, 0, 0);
                // The receipt behind the popup is hidden and the toolbar removed, so only the
                // certificate is visible; closeFragment restores the toolbar when the popup is
                // dismissed.
                rootView.setVisibility(View.GONE);
                folio.showToolbar(false);
            }

            // Any dismissal, whether from the close button or by other means, goes through
            // closeFragment, so closing the certificate also leaves this screen.
            popupWindow.setOnDismissListener(this::closeFragment);
            ((TextView) customPopupView.findViewById(R.id.tv_financial_year)).setText(folio.getString(R.string.dlcftfy, Utils.getString(receiptData, "dlcyear").equals("") ? folio.getString(R.string.currentfinYear) : Utils.getString(receiptData, "dlcyear")));
            // When the PPO value equals the localized not_provided text (compared without case),
            // the row is hidden instead of showing a placeholder. If dlcyear is empty, the line
            // above falls back to the currentfinYear string.
            if (Utils.getString(receiptData, "ppoid").equalsIgnoreCase(folio.getString(R.string.not_provided)))
                customPopupView.findViewById(R.id.ppoTxt).setVisibility(View.GONE);
            else
                ((TextView) customPopupView.findViewById(R.id.ppoTxt)).setText(Html.fromHtml("<font color=" + folio.getResources().getColor(R.color.white) + "><b>" + folio.getString(R.string.ppo) + ": </b></font>  " + Utils.getString(receiptData, "ppoid")));
            ((TextView) customPopupView.findViewById(R.id.pensionerNameTxt)).setText(Html.fromHtml("<font color=" + folio.getResources().getColor(R.color.white) + "><b>" + folio.getString(R.string.pensioner_name) + ": </b></font>  " + Utils.getString(receiptData, "pensionername")));
            ((TextView) customPopupView.findViewById(R.id.transRefTxt)).setText(Html.fromHtml("<font color=" + folio.getResources().getColor(R.color.white) + "><b>" + folio.getString(R.string.trn) + ": </b></font>  " + Utils.getString(receiptData, "ackno")));
            ((TextView) customPopupView.findViewById(R.id.lifeCertificateTxt)).setText(Html.fromHtml("<font color=" + folio.getResources().getColor(R.color.white) + "><b>" + folio.getString(R.string.lcd) + ": </b></font>  " + Utils.getString(receiptData, "authenticatedOn")));
            // Uses the same display options built in onCreateView, so the default icon stands in
            // while loading, for an empty URI and on failure.
            imageLoader.displayImage(Utils.getString(receiptData, "comparisionImageData"), (ImageView) customPopupView.findViewById(R.id.comparedImg), imageOptions);

            // The clicked view is passed but not used; dismissing triggers the closeFragment
            // listener set above.
            customPopupView.findViewById(R.id.closePopup).setOnClickListener(v -> dismissPopup(popupWindow, v));
            customPopupView.setBackground(null);
        } catch (Exception e) {
            TraceUtils.logException(e);
        }

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Applies the locale chosen by the stored index into the lang_locale array before the
        // layout is inflated, so the resources read afterwards use that language.
        Utils.setLocale(folio, folio.getResources().getStringArray(R.array.lang_locale)[APIDao.getInstance(folio).getLocaleIndex()]);
        rootView = inflater.inflate(R.layout.layout_pla_authentication_success, container, false);
        apiDao = APIDao.getInstance(folio);
        setHasOptionsMenu(true);
        photoList = rootView.findViewById(R.id.rvWithPhoto);
        noDataText = rootView.findViewById(R.id.nodataTxt);
        ppoText = rootView.findViewById(R.id.ppoTxt);
        livenessText = rootView.findViewById(R.id.lTxt);
        demographText = rootView.findViewById(R.id.dTxt);
        overallText = rootView.findViewById(R.id.oTxt);
        photoMatchText = rootView.findViewById(R.id.pTxt);
        TextView secondButton = rootView.findViewById(R.id.viewDigitalCertButton);
        secondButton.setOnClickListener(this);
        livenessIcon = rootView.findViewById(R.id.imgLiveness);
        demographIcon = rootView.findViewById(R.id.imgDemograph);
        photoMatchIcon = rootView.findViewById(R.id.imgphotoMatch);
        overallIcon = rootView.findViewById(R.id.imgOverall);
        // Both images on this screen and the popup share these options. The RGB_565 config uses
        // two bytes per pixel and drops alpha.
        imageOptions = new DisplayImageOptions.Builder() //
                .showImageOnLoading(R.drawable.ic_default_icon) //
                .showImageForEmptyUri(R.drawable.ic_default_icon) //
                .showImageOnFail(R.drawable.ic_default_icon) //
                .cacheInMemory(true) //
                .cacheOnDisk(true) //
                .considerExifParams(true) //
                .bitmapConfig(Bitmap.Config.RGB_565) //
                .build();
        imageLoader = ImageLoader.getInstance();
        // Initialises the shared ImageLoader singleton with a default configuration before any
        // displayImage call in bindReceipt or the popup.
        imageLoader.init(ImageLoaderConfiguration.createDefault(folio));
        bankAccountText = rootView.findViewById(R.id.bankAccTxt);
        nameText = rootView.findViewById(R.id.nameTxt);
        nameAsPerPpoText = rootView.findViewById(R.id.nameTxt1);
        authenticatedOnText = rootView.findViewById(R.id.authenticatedOnTxt);
        detailImage = rootView.findViewById(R.id.detailImg);
        comparedImage = rootView.findViewById(R.id.comparedImg);
        statusCard = rootView.findViewById(R.id.satusCv);
        Bundle bundle = getArguments();
        // Without a "data" argument nothing is bound: receiptData stays null and the button keeps
        // its layout visibility. A parse error is logged and leaves the view only partly filled.
        if (bundle != null && bundle.containsKey("data"))
            try {
                secondButton.setVisibility(View.VISIBLE);
                receiptData = new JSONObject(bundle.getString("data"));
                bindReceipt(receiptData);
            } catch (JSONException e) {
                TraceUtils.logException(e);
            }
        return rootView;
    }

    /**
     * Liveness is always shown as matched with a success icon, whatever the receipt contains. Each
     * other status counts as success only when it equals "MATCHED" ignoring case; for example,
     * "matched" gives ic_success, while a missing key gives "" from optString and so ic_failure.
     */
    private void populateMatchResults(JSONObject result) {
        livenessText.setText(folio.getString(R.string.matched));
        demographText.setText(result.optString("dgmatchdesc"));
        photoMatchText.setText(result.optString("photomatchdesc"));
        livenessIcon.setImageResource(R.drawable.ic_success);
        if (result.optString("dgmatchstatus").equalsIgnoreCase("MATCHED"))
            demographIcon.setImageResource(R.drawable.ic_success);
        else
            demographIcon.setImageResource(R.drawable.ic_failure);
        if (result.optString("photomatchstatus").equalsIgnoreCase("MATCHED"))
            photoMatchIcon.setImageResource(R.drawable.ic_success);
        else
            photoMatchIcon.setImageResource(R.drawable.ic_failure);
        if (result.optString("overallmatchstatus").equalsIgnoreCase("MATCHED")) {
            overallText.setText(folio.getString(R.string.vs));
            overallIcon.setImageResource(R.drawable.success_pensioner);
        } else {
            overallText.setText(folio.getString(R.string.vu));
            overallIcon.setImageResource(R.drawable.failure_pensioner);
        }
        // The images come as a string-valued field that is parsed into a JSONArray by
        // Utils.getJsonArray before the list is bound.
        JSONArray photos = Utils.getJsonArray(result.optString("images"));
        bindPhotos(photoList, photos);
    }

    /**
     * Sets up a vertical list with dividers. For a null or empty array, only the no-data text is
     * made visible, and the list keeps its layout visibility. Each call adds another divider
     * decoration, so it is meant to run once per created view.
     */
    private void bindPhotos(RecyclerView photoList, JSONArray photos) {
        photoList.setNestedScrollingEnabled(false);
        photoList.setLayoutManager(new LinearLayoutManager(folio));
        photoList.addItemDecoration(new SimpleDividerItemDecoration(folio));
        if (photos != null && photos.length() > 0) {
            PensionerPhotoAdapter adapter = new PensionerPhotoAdapter(folio);
            adapter.setItems(photos);
            photoList.setAdapter(adapter);
            this.photoList.setVisibility(View.VISIBLE);
            noDataText.setVisibility(View.GONE);
        } else {
            noDataText.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        popupShown = false;
    }

    private void bindReceipt(JSONObject receipt) {
        if (receipt != null) {
            // The status card is hidden whenever a receipt is present; its place is taken by the
            // detail rows below.
            statusCard.setVisibility(View.GONE);
            imageLoader.displayImage(Utils.getString(receipt, "userImageData"), detailImage, imageOptions);
            imageLoader.displayImage(Utils.getString(receipt, "comparisionImageData"), comparedImage, imageOptions);
            // The bank account row follows the same rule as PPO: it is hidden when the value
            // equals the localized not_provided text.
            if (Utils.getString(receipt, "bankaccountno").equalsIgnoreCase(folio.getString(R.string.not_provided)))
                bankAccountText.setVisibility(View.GONE);
            else
                bankAccountText.setText(Html.fromHtml("<font color=" + folio.getResources().getColor(R.color.white) + "><b>" + folio.getString(R.string.bank_acc_no) + ": </b></font>  " + Utils.getString(receipt, "bankaccountno")));

            nameText.setText(Html.fromHtml("<font color=" + folio.getResources().getColor(R.color.white) + "><b>" + folio.getString(R.string.submitted_name) + ": </b></font>  " + Utils.getString(receipt, "inputname")));
            if (Utils.getString(receipt, "ppoid").equalsIgnoreCase(folio.getString(R.string.not_provided)))
                ppoText.setVisibility(View.GONE);
            else
                ppoText.setText(Html.fromHtml("<font color=" + folio.getResources().getColor(R.color.white) + "><b>" + folio.getString(R.string.ppo) + ": </b></font>  " + Utils.getString(receipt, "ppoid")));
            // A resource lookup failure in the name-as-per-PPO row is logged, and binding still
            // goes on to the authenticated-on text and match results.
            try {
                nameAsPerPpoText.setText(Html.fromHtml("<font color=" + folio.getResources().getColor(R.color.white) + "><b>" + folio.getString(R.string.name_as_per_ppoid) + ": </b></font>  " + Utils.getString(receipt, "pensionername")));
                rootView.findViewById(R.id.extranamelayout).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.comparepiclayout).setVisibility(View.VISIBLE);
            } catch (Resources.NotFoundException e) {
                TraceUtils.logException(e);
            }
            authenticatedOnText.setVisibility(View.VISIBLE);
            authenticatedOnText.setText(folio.getString(R.string.authenticated_on, Utils.getString(receipt, "authenticatedOn")));
            // Match results are bound last, after the text rows, so the photo list is set up only
            // once the receipt fields are filled.
            populateMatchResults(receipt);

        }
    }
}

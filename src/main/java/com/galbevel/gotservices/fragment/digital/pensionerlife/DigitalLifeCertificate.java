/*
 * Shows a digital life certificate full screen from a JSON receipt passed in the arguments under
 * "data". onCreateView hides the toolbar, sets the activity window to full screen and fills the
 * certificate rows and compared image. onDestroyView undoes both window changes. The OK button
 * restores the toolbar and pops two back-stack entries.
 */
package com.galbevel.gotservices.fragment.digital.pensionerlife;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galbevel.gotservices.R;
import com.galbevel.gotservices.TAppFolio;
import com.galbevel.gotservices.common.AppAnalytic;
import com.galbevel.gotservices.dao.APIDao;
import com.galbevel.gotservices.fragment.Parent;
import com.galbevel.gotservices.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

public class DigitalLifeCertificate extends Parent {
    private TAppFolio folio;
    private OnFragmentInteractionListener listener;

    public DigitalLifeCertificate() {
    }

    /**
     * Pops two entries, so both this certificate and the entry beneath it leave the back stack in
     * one tap. The toolbar is restored first.
     */
    private void goBackFromCertificate(View v) {
        folio.showToolbar(true);
        folio.clearOneFragmentBackStack();
        folio.clearOneFragmentBackStack();
    }

    /**
     * Same packing as the receipt screen: the response is stored as a string under "data" and must
     * not be null.
     */
    public static DigitalLifeCertificate newInstance(JSONObject response) {
        Bundle bundle = new Bundle();
        bundle.putString("data", response.toString());
        DigitalLifeCertificate authenticationReceipt = new DigitalLifeCertificate();
        authenticationReceipt.setArguments(bundle);
        return authenticationReceipt;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        listener.onFragmentInteraction(folio.getString(R.string.receipt_str), folio.getString(R.string.submit_life_certificate), false);

        AppAnalytic.getInstance(folio).analyticScreen(folio, folio.getString(R.string.submit_life_certificate));
    }

    @Override
    public void onAttach(@NotNull Context context) {
        super.onAttach(context);
        folio = (TAppFolio) context;
        // As in the receipt screen, the host must be a TAppFolio that also implements
        // OnFragmentInteractionListener, or these casts fail at attach time.
        listener = (OnFragmentInteractionListener) context;
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The locale is applied before inflation so the layout and the strings read below use the
        // chosen language.
        Utils.setLocale(folio, folio.getResources().getStringArray(R.array.lang_locale)[APIDao.getInstance(folio).getLocaleIndex()]);
        View rootView = inflater.inflate(R.layout.fragment_pensioner_digital_life_certificate, container, false);
        apiDao = APIDao.getInstance(folio);
        // Toolbar and full-screen changes act on the shared activity, not on this view, so the
        // matching restore in onDestroyView must run for the rest of the app to look normal again.
        folio.showToolbar(false);
        // The full-screen flag is set on the activity window and cleared again in onDestroyView.
        folio.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        DisplayImageOptions imageOptions = new DisplayImageOptions.Builder() //
                .showImageOnLoading(R.drawable.ic_default_icon) //
                .showImageForEmptyUri(R.drawable.ic_default_icon) //
                .showImageOnFail(R.drawable.ic_default_icon) //
                .cacheInMemory(true) //
                .cacheOnDisk(true) //
                .considerExifParams(true) //
                .bitmapConfig(Bitmap.Config.RGB_565) //
                .build();
        // The ImageLoader singleton is initialised here too before displayImage is called, because
        // this screen can be created without the receipt screen's view.
        ImageLoader imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(folio));
        rootView.findViewById(R.id.okButton).setOnClickListener(this::goBackFromCertificate);
        Bundle bundle = getArguments();
        if (bundle != null && bundle.containsKey("data")) {
            try {
                JSONObject receipt = new JSONObject(bundle.getString("data"));
                ((TextView) rootView.findViewById(R.id.tv_financial_year)).setText(folio.getString(R.string.dlcftfy, Utils.getString(receipt, "dlcyear").equals("") ? folio.getString(R.string.currentfinYear) : Utils.getString(receipt, "dlcyear")));
                // A receipt that contains a deptCode key labels the identifier row as pensioner
                // ID; otherwise it is labelled PPO. The value is read from "ppoid" in both cases.
                String ppoTxt = receipt.has("deptCode") ? folio.getString(R.string.pensioner_id) : folio.getString(R.string.ppo);
                ((TextView) rootView.findViewById(R.id.ppoTxt)).setText(Html.fromHtml("<font color=" + folio.getResources().getColor(R.color.white) + "><b>" + ppoTxt + ": </b></font>  " + Utils.getString(receipt, "ppoid")));
                ((TextView) rootView.findViewById(R.id.pensionerNameTxt)).setText(Html.fromHtml("<font color=" + folio.getResources().getColor(R.color.white) + "><b>" + folio.getString(R.string.pensioner_name) + ": </b></font>  " + Utils.getString(receipt, "pensionername")));
                ((TextView) rootView.findViewById(R.id.transRefTxt)).setText(Html.fromHtml("<font color=" + folio.getResources().getColor(R.color.white) + "><b>" + folio.getString(R.string.trn) + ": </b></font>  " + Utils.getString(receipt, "ackno")));
                ((TextView) rootView.findViewById(R.id.lifeCertificateTxt)).setText(Html.fromHtml("<font color=" + folio.getResources().getColor(R.color.white) + "><b>" + folio.getString(R.string.lcd) + ": </b></font>  " + Utils.getString(receipt, "authenticatedOn")));
                imageLoader.displayImage(Utils.getString(receipt, "comparisionImageData"), (ImageView) rootView.findViewById(R.id.comparedImg), imageOptions);
            } catch (JSONException ignore) {
            }
        }
        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Refreshes the host's title whenever the fragment is shown again after being hidden.
        if (!hidden)
            listener.onFragmentInteraction(folio.getString(R.string.receipt_str), folio.getString(R.string.submit_life_certificate), false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        folio.showToolbar(true);
        // Clears the full-screen flag set in onCreateView; together with showToolbar(true) it
        // returns the activity window to its normal state however this view is destroyed.
        folio.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}

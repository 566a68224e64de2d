/*
 * Shows a pensioner registration receipt built from a JSON object handed over through the fragment
 * arguments. newInstance stores the JSON as a string, and onCreateView inflates the layout, looks
 * up the views and sets up the image loader before parsing that string and passing it to
 * bindReceipt. bindReceipt fills the personal details, photos and reference fields, then calls
 * showMatchResults to set the match texts and icons. onAttach must run first, because every other
 * method uses the activity and listener it casts from the context. The next button reads the
 * reference number back from its view and opens the status check screen.
 */
package com.galbevel.gotservices.fragment.digital.pensionerlife;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galbevel.gotservices.R;
import com.galbevel.gotservices.TAppFolio;
import com.galbevel.gotservices.common.AppAnalytic;
import com.galbevel.gotservices.dao.APIDao;
import com.galbevel.gotservices.fragment.Parent;
import com.galbevel.gotservices.utils.TraceUtils;
import com.galbevel.gotservices.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

public class RegistrationReceipt extends Parent {
	private DisplayImageOptions displayOptions;
	private ImageLoader imageLoader;
	private OnFragmentInteractionListener listener;
	private TAppFolio appFolio;
	private View rootView;

	private ImageView inputImage;
	private ImageView epicPhoto;
	private TextView bankAccountText;
	private TextView nameText;
	private TextView ageText;
	private TextView mobileText;
	private TextView ppoText;

	private TextView refNoText;
	private TextView refDateText;

	private TextView livenessText;
	private TextView demographText;
	private TextView overallText;
	private TextView photoMatchText;
	private ImageView livenessIcon;
	private ImageView demographMatchIcon;
	private ImageView photoMatchIcon;
	private ImageView overallMatchIcon;
	private LinearLayout successStatusLayout;


	/**
	 * A Bundle cannot hold a JSONObject, so the JSON is stored as its string form under "data" and
	 * parsed again in onCreateView; a null argument throws on toString.
	 */
	public static RegistrationReceipt newInstance(JSONObject data) {
		Bundle args = new Bundle();
		args.putString("data", data.toString());
		RegistrationReceipt fragment = new RegistrationReceipt();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Depends on onAttach having set listener and appFolio; sends the receipt title and the
		// registration string, with false as the third argument.
		listener.onFragmentInteraction(appFolio.getString(R.string.receipt_str), appFolio.getString(R.string.registration), false);
		AppAnalytic.getInstance(appFolio).analyticScreen(appFolio, appFolio.getString(R.string.receipt_str));
	}

	@Override
	public void onAttach(@NotNull Context context) {
		super.onAttach(context);
		// The host context must be a TAppFolio that also implements OnFragmentInteractionListener,
		// or these casts throw ClassCastException.
		this.appFolio = (TAppFolio) context;
		this.listener = (OnFragmentInteractionListener) context;
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Applies the locale before inflating so the layout's strings resolve in it; the index
		// stored in APIDao selects an entry of lang_locale, and an index outside the array throws.
		Utils.setLocale(appFolio, appFolio.getResources().getStringArray(R.array.lang_locale)[APIDao.getInstance(appFolio).getLocaleIndex()]);
		rootView = inflater.inflate(R.layout.layout_pla_registration_success, container, false);

		setHasOptionsMenu(true);
		successStatusLayout = rootView.findViewById(R.id.successStatusLL);

		livenessText = rootView.findViewById(R.id.lTxt);
		demographText = rootView.findViewById(R.id.dTxt);
		overallText = rootView.findViewById(R.id.oTxt);
		photoMatchText = rootView.findViewById(R.id.pTxt);
		livenessIcon = rootView.findViewById(R.id.imgLiveness);
		demographMatchIcon = rootView.findViewById(R.id.imgDemograph);
		photoMatchIcon = rootView.findViewById(R.id.imgphotoMatch);
		overallMatchIcon = rootView.findViewById(R.id.imgOverall);
		refNoText = rootView.findViewById(R.id.tvRefNo);
		refDateText = rootView.findViewById(R.id.tvRefDate);

		// One placeholder icon covers loading, an empty URI and a failed load; RGB_565 uses 2
		// bytes per pixel instead of the 4 of ARGB_8888.
		displayOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_default_icon)
				.showImageForEmptyUri(R.drawable.ic_default_icon)
				.showImageOnFail(R.drawable.ic_default_icon)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();

		imageLoader = ImageLoader.getInstance();
		// The loader must be initialised before bindReceipt calls displayImage further down this
		// method.
		imageLoader.init(ImageLoaderConfiguration.createDefault(appFolio));

		bankAccountText = rootView.findViewById(R.id.tvDetailsName);
		nameText = rootView.findViewById(R.id.tvDetailsFatherName);
		ageText = rootView.findViewById(R.id.tvDetailsAge);
		mobileText = rootView.findViewById(R.id.tvDetailsMobile);
		ppoText = rootView.findViewById(R.id.tvDetailsAddress);

		Button nextBtn = rootView.findViewById(R.id.btnRegNavigation);

		nextBtn.setOnClickListener(v -> openStatusCheck(v));

		inputImage = rootView.findViewById(R.id.detailImg);
		epicPhoto = rootView.findViewById(R.id.detailImg1);

		// With no "data" argument the views keep their layout defaults; malformed JSON is only
		// logged and the unbound view is still returned.
		Bundle bundle = getArguments();

		if (bundle != null && bundle.containsKey("data")) {
			try {
				bindReceipt(new JSONObject(bundle.getString("data")));
			} catch (JSONException e) {
				TraceUtils.logException(e);
			}
		}
		return rootView;
	}

	/**
	 * The reference number is read from refNoText, so it is the "ackno" value that bindReceipt
	 * set, trimmed; clearOneFragmentBackStack is called before the status check fragment replaces
	 * this one.
	 */
	private void openStatusCheck(View v) {

		appFolio.clearOneFragmentBackStack();
		RegistraionStatusCheck f = new RegistraionStatusCheck();

		Bundle b = new Bundle();
		b.putString("refNo", refNoText.getText().toString().trim());
		f.setArguments(b);

		appFolio.replaceFragment(f, "PensionerRegistraionStatusCheck");
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Sends the title again each time the fragment becomes visible, since onActivityCreated
		// does not run again on show.
		if (!hidden) {
			listener.onFragmentInteraction(appFolio.getString(R.string.receipt_str), appFolio.getString(R.string.registration), false);
		}
	}

	private void bindReceipt(JSONObject receiptRes) {
		if (receiptRes != null) {
			successStatusLayout.setVisibility(View.VISIBLE);
			// optString returns "" for a missing key, and the loader then shows the empty-URI
			// placeholder.
			imageLoader.displayImage(receiptRes.optString("inputimage"), inputImage, displayOptions);

			// A value equal, ignoring case, to the localised not_provided text hides the row;
			// otherwise a bold label in the white colour resource is followed by two spaces and
			// the raw value.
			if (Utils.getString(receiptRes, "bankaccountno").equalsIgnoreCase(appFolio.getString(R.string.not_provided))) {
				bankAccountText.setVisibility(View.GONE);
			} else {
				bankAccountText.setText(Html.fromHtml("<font color=" + appFolio.getResources().getColor(R.color.white) + "><b>" + appFolio.getString(R.string.bank_acc_no) + ": </b></font>  " + receiptRes.optString("bankaccountno")));
			}

			nameText.setText(Html.fromHtml("<font color=" + appFolio.getResources().getColor(R.color.white) + "><b>" + appFolio.getString(R.string.name) + ": </b></font>  " + receiptRes.optString("inputname")));

			if (Utils.getString(receiptRes, "ppoid").equalsIgnoreCase(appFolio.getString(R.string.not_provided))) {
				ppoText.setVisibility(View.GONE);
			} else {
				ppoText.setText(Html.fromHtml("<font color=" + appFolio.getResources().getColor(R.color.white) + "><b>" + appFolio.getString(R.string.ppo) + ": </b></font>  " + receiptRes.optString("ppoid")));
			}
			// These views are looked up at bind time, and any exception here is only logged, so
			// the reference fields and match results below still get bound.
			try {
				((TextView) rootView.findViewById(R.id.tvVoterName)).setText(receiptRes.optString("epic_name"));
				((TextView) rootView.findViewById(R.id.tvppoidName)).setText(receiptRes.optString("pensionername"));

				imageLoader.displayImage(receiptRes.optString("epic_photo"), epicPhoto, displayOptions);
			} catch (Exception e) {
				TraceUtils.logException(e);
			}

			// The age row is hidden whatever the response holds.
			ageText.setVisibility(View.GONE);


			// openStatusCheck reads this text back as the reference number.
			refNoText.setText(Utils.getString(receiptRes, "ackno"));
			refDateText.setText(Utils.getString(receiptRes, "refdate"));

			showMatchResults(receiptRes);
		}
	}

	/**
	 * Liveness always shows the matched text and success icon, whatever the response holds. Each
	 * other status counts as a match only when it equals "MATCHED", ignoring case: "matched" gives
	 * the success icon, while "NOT MATCHED" or a missing key (read as "") gives the failure icon.
	 */
	private void showMatchResults(JSONObject res) {
		livenessText.setText(appFolio.getString(R.string.matched));
		demographText.setText(res.optString("dgmatchdesc"));
		photoMatchText.setText(res.optString("photomatchdesc"));
		livenessIcon.setImageResource(R.drawable.ic_success);

		if (res.optString("dgmatchstatus").equalsIgnoreCase("MATCHED")) {
			demographMatchIcon.setImageResource(R.drawable.ic_success);
		} else {
			demographMatchIcon.setImageResource(R.drawable.ic_failure);
		}
		if (res.optString("photomatchstatus").equalsIgnoreCase("MATCHED")) {
			photoMatchIcon.setImageResource(R.drawable.ic_success);
		} else {
			photoMatchIcon.setImageResource(R.drawable.ic_failure);
		}
		// The overall result uses its own strings, vs or vu, and its own pensioner drawables, not
		// the success and failure icons above.
		if (res.optString("overallmatchstatus").equalsIgnoreCase("MATCHED")) {
			overallText.setText(appFolio.getString(R.string.vs));
			overallMatchIcon.setImageResource(R.drawable.success_pensioner);
		} else {
			overallText.setText(appFolio.getString(R.string.vu));
			overallMatchIcon.setImageResource(R.drawable.failure_pensioner);
		}
	}
}

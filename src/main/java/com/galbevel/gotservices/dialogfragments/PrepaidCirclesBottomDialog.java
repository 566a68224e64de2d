/*
 * Bottom sheet in which the user picks a prepaid circle from a JSON array and passes that circle's
 * "code" to an UpdateRechargeCallBack. newInstance caches one dialog in a static field and fills
 * its spinner with a prompt followed by each circle's "name". Tapping the overlay over the spinner
 * hides the sheet and opens the host's search. The search reports back through selectedPosition,
 * which shows the sheet again and selects the chosen row. Proceed maps the selected spinner
 * position back to the circles array.
 */
package com.galbevel.gotservices.dialogfragments;

import android.content.Context;
import android.view.View;
import android.widget.Spinner;

import androidx.annotation.NonNull;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.galbevel.gotservices.R;
import com.galbevel.gotservices.TAppFolio;
import com.galbevel.gotservices.adapter.CustomSpinnerAdapter;
import com.galbevel.gotservices.callbacks.SpinnerCallback;
import com.galbevel.gotservices.callbacks.UpdateRechargeCallBack;
import com.galbevel.gotservices.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Prepaid circles bottom dialog
 */
public class PrepaidCirclesBottomDialog extends BottomSheetDialog implements SpinnerCallback {
    /**
     * Host activity, set in newInstance and used by launchCircleSearch.
     */
    private TAppFolio folio = null;
    private JSONArray circles;
    /**
     * Only one dialog exists at a time: newInstance returns the cached instance, ignoring its new
     * arguments, until closeDialog, a successful proceed or removal of its window clears it.
     */
    private static PrepaidCirclesBottomDialog instance;
    /**
     * The cached dialog, given to the host's search so that selectedPosition is called on it.
     */
    private static SpinnerCallback spinnerCallback;

    /**
     * Create new instance of dialog
     *
     * @return Instance of dialog
     */
    public static PrepaidCirclesBottomDialog newInstance(TAppFolio folio, UpdateRechargeCallBack callback, JSONArray circles) {
        if (instance != null) return instance;
        instance = new PrepaidCirclesBottomDialog(folio);
        instance.folio = folio;
        instance.setCancelable(false);
        instance.setContentView(R.layout.template_prepaid_circles);
        Spinner circleSpinner = instance.findViewById(R.id.circleSpinner);
        Utils.setSpinnerValues(folio, circleSpinner, folio.getResources().getStringArray(R.array.array_select_circle));
        instance.circles = circles;
        List<String> pckrModel = Utils.getStringListFromJson(circles, "name");
        // With the prompt at index 0, spinner position i+1 shows circles[i].
        pckrModel.add(0, folio.getString(R.string.select_circle));
        Utils.setSpinnerValues(folio, circleSpinner, pckrModel);
        View closeButton = instance.findViewById(R.id.closeDialog);
        if (closeButton != null) {
            closeButton.setOnClickListener(PrepaidCirclesBottomDialog::closeDialog);
        }
        View submitButton = instance.findViewById(R.id.proceedButton);
        if (submitButton != null) {
            submitButton.setOnClickListener(view -> onProceed(circleSpinner, folio, callback, circles, view));
        }
        View circleSpinnerTrans = instance.findViewById(R.id.circleSpinnerTrans);
        if (circleSpinner != null && circleSpinnerTrans != null) {
            // The tag holds the spinner's id so the shared static listener can find the spinner.
            circleSpinnerTrans.setTag(circleSpinner.getId());
            circleSpinnerTrans.setOnClickListener(spinnerTransClickListener);
        }
        spinnerCallback = instance;
        return instance;
    }

    /**
     * One static listener serves every dialog; it acts through the static instance, not through
     * the view's own dialog.
     */
    private static View.OnClickListener spinnerTransClickListener = PrepaidCirclesBottomDialog::openCircleSearch;

    /**
     * Dialog constructor
     */
    private PrepaidCirclesBottomDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Each static is cleared only if it still points to this dialog, so a newer cached dialog
        // is kept.
        if (instance == this) {
            instance = null;
        }
        if (spinnerCallback == this) {
            spinnerCallback = null;
        }
    }

    /**
     * Close circle dialog
     */
    private static void closeDialog(View v) {
        instance.dismiss();
        instance = null;
    }

    /**
     * On proceed
     */
    private static void onProceed(Spinner circleSpinner, TAppFolio folio, UpdateRechargeCallBack callback, JSONArray circles, View v) {
        try {
            if (circleSpinner != null) {
                int position = circleSpinner.getSelectedItemPosition();
                if (position > 0) {
                    JSONObject operator = (JSONObject) circles.get(position - 1);
                    String operatorCode = Utils.getString(operator, "code");
                    callback.updateCircle(operatorCode);
                    instance.dismiss();
                    instance = null;
                } else {
                    folio.showToast(folio, folio.getString(R.string.please_select) + " " + folio.getString(R.string.select_circle));
                }
            }
        } catch (Exception ignore) {
        }
    }

    private static void openCircleSearch(View view) {
        try {
            Integer ppBillerSpinnerId = (Integer) view.getTag();
            Spinner ppBillerSpinner = instance.findViewById(ppBillerSpinnerId);
            if (ppBillerSpinner != null) {
                // The item at position 0, the prompt row, is passed to the search as its first
                // argument.
                Object selectedItem = ppBillerSpinner.getItemAtPosition(0);
                if (selectedItem != null) {
                    instance.launchCircleSearch(ppBillerSpinner, selectedItem);
                    // The sheet is hidden, not dismissed, so the cached instance remains for
                    // selectedPosition to show again.
                    instance.hide();
                }
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * Launch circle search view
     */
    private void launchCircleSearch(Spinner circleSpinner, Object selectedItem) {
        // The cast requires the adapter set by Utils.setSpinnerValues to be a
        // CustomSpinnerAdapter; its item list, prompt included, is sent to the search as a JSON
        // array.
        CustomSpinnerAdapter adapter = (CustomSpinnerAdapter) circleSpinner.getAdapter();
        List<String> mCodes = adapter.getItems();
        folio.launchSearch(selectedItem.toString(), Utils.getJsonArrayFromStringArrayList(mCodes), spinnerCallback, circleSpinner);
    }

    @Override
    public void selectedPosition(Integer pos, Spinner spinner) {
        if (spinner != null) {
            if (instance != null) {
                instance.show();
            }
            spinner.setSelection(pos);
        }
    }

}

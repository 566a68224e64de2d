/*
 * Robolectric tests that drive the Know Your Driving Licence screen through its own views. Each
 * test runs with the gateway started before it and stopped after it. The test opens the screen the
 * way the category list does, fills the holder's name, father's name and birth year, then takes a
 * selfie and submits. The helpers must run in order: openAndFill returns the applicant section,
 * captureAndSubmit needs it and returns the root view, and the outcome is read from the match
 * popup or from the message dialog. The face number passed to captureAndSubmit chooses the picture
 * the camera reports, so 11 leads to a match and 12 does not.
 */
package com.galbevel.gotservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galbevel.gotservices.constants.Constants;
import com.galbevel.gotservices.dialogfragments.MessageDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import co.belrabex.hypersnapsdk.activities.HVFaceActivity;

/** Know your ID (category 1013): a driving licence found by its holder's details and selfie, against the gateway stand-in. */
@RunWith(RobolectricTestRunner.class)
public class KnowYourIdTest {

    @Before
    public void setUp() throws Exception {
        // Paired with stopGateway in tearDown, so every test gets a gateway run of its own for the
        // screen's calls.
        AppRun.startGateway();
    }

    @After
    public void tearDown() {
        AppRun.stopGateway();
    }

    @Test
    public void findADrivingLicenceByTheHoldersDetails() throws Exception {
        TAppFolio folio = AppRun.startAtHome();
        View applicant = openAndFill(folio, "Ravi Kumar", "Ramesh Kumar", "1990");
        // Face 11 makes the popup report a match, and only after its OK does the licence section
        // appear on the root view.
        View root = captureAndSubmit(folio, applicant, 11);
        View result = matchPopup();
        // Only the end of the text is compared, so any label the field puts before the name does
        // not affect the check.
        assertTrue(String.valueOf(((TextView) result.findViewById(R.id.nameTxtasperDL)).getText()).endsWith("Ravi Kumar"));
        assertEquals(folio.getString(R.string.vs), String.valueOf(((TextView) result.findViewById(R.id.oTxt)).getText()));
        result.findViewById(R.id.okButton).performClick();
        View licence = root.findViewById(R.id.dl_image);
        // The licence view turns visible some time after OK is pressed, so its number is read only
        // after this wait.
        AppRun.waitFor("the licence", () -> licence.getVisibility() == View.VISIBLE);
        // The expected text is the localized label, then " : ", then the licence number, as the
        // screen joins them.
        assertEquals(folio.getString(R.string.drivers_license_number) + " : TS0920190004512",
                String.valueOf(((TextView) licence.findViewById(R.id.dl_number)).getText()));
    }

    @Test
    public void aStrangersFaceIsNotVerifiedAndNoLicenceShown() throws Exception {
        TAppFolio folio = AppRun.startAtHome();
        View applicant = openAndFill(folio, "Ravi Kumar", "Ramesh Kumar", "1990");
        // The returned root is not needed here, because with face 12 no licence view is ever read.
        captureAndSubmit(folio, applicant, 12);
        View result = matchPopup();
        assertEquals("NOT MATCHED", String.valueOf(((TextView) result.findViewById(R.id.pTxt)).getText()));
        assertEquals(folio.getString(R.string.vu), String.valueOf(((TextView) result.findViewById(R.id.oTxt)).getText()));
        result.findViewById(R.id.okButton).performClick();
        // the licence is not shown: the screen closes
        AppRun.waitFor("the screen closed", () -> folio.getSupportFragmentManager().findFragmentByTag("service" + Constants.KNOW_YOUR_DL) == null);
    }

    @Test
    public void holdersDetailsThatMatchNoLicenceShowTheDepartmentsMessage() throws Exception {
        TAppFolio folio = AppRun.startAtHome();
        // The father's name differs from the one in the matching test, so the lookup finds no
        // licence and a message dialog opens in place of the match popup.
        View applicant = openAndFill(folio, "Ravi Kumar", "Suresh Rao", "1990");
        captureAndSubmit(folio, applicant, 11);
        MessageDialog dialog = (MessageDialog) AppRun.dialog(folio, "msgDetailDialog");
        AppRun.waitFor("the message", () -> dialog.getView() != null);
        // textOf joins every text in the dialog's tree, so the check holds whichever child view
        // carries the message.
        assertTrue(textOf(dialog.getView()).contains("No driving licence matches the details given"));
    }

    @Test
    public void theHoldersFullNameIsNeededBeforeTheSelfie() throws Exception {
        TAppFolio folio = AppRun.startAtHome();
        // A one-word name fails the full-name check. Capture is clicked directly instead of
        // through captureAndSubmit, because the error is expected before any camera set-up is
        // used.
        View applicant = openAndFill(folio, "Ravi", "Ramesh Kumar", "1990");
        applicant.getRootView().findViewById(R.id.cd_capture).performClick();
        EditText name = applicant.findViewById(R.id.applicantNameET);
        AppRun.waitFor("the name's error", () -> name.getError() != null);
        assertEquals(folio.getString(R.string.applicantfullname), String.valueOf(name.getError()));
    }

    /** Opens Know Your Driving Licence as the category's list does and fills the holder's details. */
    private static View openAndFill(TAppFolio folio, String name, String fatherName, String birthYear) {
        // Opens the screen the same way the list does; the screen's fragment is tagged "service"
        // plus the id, which the wait below looks for.
        folio.launchServiceBasedOnId(Constants.KNOW_YOUR_DL);
        // A one-element array lets the lambda store the fragment it finds, since a captured local
        // variable must stay effectively final.
        Fragment[] screen = new Fragment[1];
        AppRun.waitFor("know your driving licence", () -> (screen[0] = folio.getSupportFragmentManager()
                .findFragmentByTag("service" + Constants.KNOW_YOUR_DL)) != null && screen[0].getView() != null);
        View applicant = screen[0].getView().findViewById(R.id.llApplicantDetails);
        ((EditText) applicant.findViewById(R.id.applicantNameET)).setText(name);
        ((EditText) applicant.findViewById(R.id.applicantFatherNameET)).setText(fatherName);
        Spinner years = applicant.findViewById(R.id.yearspin);
        // The loop does not stop at the first match, so if the year appears twice the last one is
        // selected, and a missing year leaves the spinner as it was.
        for (int i = 0; i < years.getCount(); i++) {
            if (birthYear.equals(years.getItemAtPosition(i))) {
                years.setSelection(i);
            }
        }
        return applicant;
    }

    /** The match's result popup. */
    private static View matchPopup() {
        return AppRun.shownPopup("the match popup").getContentView();
    }

    /** Takes the selfie (the camera sees face; 11 is the face of the licence's photo) where the phone is, and submits. */
    private static View captureAndSubmit(TAppFolio folio, View applicant, long face) throws Exception {
        // Camera use and the phone's latitude and longitude are granted before the capture click,
        // which starts the selfie.
        AppRun.allowCameraAt(folio, 17.385, 78.4867);
        // The picture is set on the face activity before capture is clicked, so the activity
        // reports that face when it starts.
        HVFaceActivity.setFaceInView(AppRun.picture(face));
        View root = applicant.getRootView();
        root.findViewById(R.id.cd_capture).performClick();
        Button submit = root.findViewById(R.id.proceedBtnGlobal);
        // The proceed button can be visible before the selfie with other text, so the wait also
        // requires the localized submit label.
        AppRun.waitFor("the selfie", () -> submit.getVisibility() == View.VISIBLE
                && folio.getString(R.string.submit).equals(String.valueOf(submit.getText())));
        submit.performClick();
        return root;
    }

    /**
     * Works recursively: a TextView gives its own text, a ViewGroup gives its children's texts
     * each followed by a newline, and any other view gives an empty string.
     */
    private static String textOf(View view) {
        if (view instanceof TextView) {
            return String.valueOf(((TextView) view).getText());
        }
        StringBuilder text = new StringBuilder();
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                text.append(textOf(((android.view.ViewGroup) view).getChildAt(i))).append('\n');
            }
        }
        return text.toString();
    }
}

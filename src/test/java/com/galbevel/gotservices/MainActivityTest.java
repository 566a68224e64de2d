/*
 * Drives the main activity's shared members under Robolectric, between a gateway start in setUp
 * and a stop in tearDown. Each test begins at home through AppRun.startAtHome. It then works
 * either through the real income certificate screen, opened by its service id, or through
 * PlaceForm, a fragment built here. PlaceForm.onFinish is the one sink for gateway answers, keyed
 * by request id. The fields it sets (districts, mandals, villages, application, pincodeServed) are
 * what the tests poll in their waitFor conditions. The place lists load in a fixed order: a
 * district's mandals are asked for only after it is chosen, and a mandal's villages only after
 * that.
 */
package com.galbevel.gotservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.galbevel.gotservices.callbacks.CustomSpinnerCallback;
import com.galbevel.gotservices.constants.Constants;
import com.galbevel.gotservices.dao.APIDao;
import com.galbevel.gotservices.fragment.Home;
import com.galbevel.gotservices.fragment.Parent;
import com.galbevel.gotservices.fragment.informational.Search;
import com.galbevel.gotservices.fragment.meeseva.MeeSevaPreRequisites;
import com.galbevel.gotservices.utils.Utils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import gateway.Data;

/**
 * The main activity's shared members: the place look-ups through the searchable picker (on the income
 * certificate's form), leaving the app, and the rules that the service screens rest on. PlaceForm below stands for
 * a screen that calls the members that no screen of the build calls yet (the picker fields of
 * setSpinnerOnclickListener, validateEditText, validateCourierPincode) as the first commit's screens do.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Paired with tearDown, so every test runs between one start and one stop of the gateway.
     */
    @Before
    public void setUp() throws Exception {
        AppRun.startGateway();
    }

    @After
    public void tearDown() {
        AppRun.stopGateway();
    }

    @Test
    public void pickDistrictThenMandalThenVillage() throws Exception {
        TAppFolio folio = AppRun.startAtHome();
        // openIncomeCertificate returns only once the screen's view exists, so the lookups on root
        // below never see a null view.
        Fragment form = openIncomeCertificate(folio);
        View root = form.getView();
        // the form's head: the service's name, and its prerequisites behind their label
        assertEquals("Income Certificate", ((TextView) root.findViewById(R.id.titleLabel)).getText().toString());
        // The prerequisites are a child fragment of the form, so the test waits until one has a
        // view before toggling the container that holds it.
        AppRun.waitFor("prerequisites", () -> form.getChildFragmentManager().getFragments().stream()
                .anyMatch(fragment -> fragment instanceof MeeSevaPreRequisites && fragment.getView() != null));
        View prerequisites = root.findViewById(R.id.fragmentSubContainer);
        // Hidden at first and shown after the tap; the two asserts together prove the label
        // toggles it, not just a default state.
        assertEquals(View.GONE, prerequisites.getVisibility());
        root.findViewById(R.id.prerequisitesTV).performClick();
        assertEquals(View.VISIBLE, prerequisites.getVisibility());

        // The permanent address block has its own three spinners, each paired with a view whose id
        // ends in Tras; pick taps that view to open the searchable picker.
        View permanent = root.findViewById(R.id.perminantAddressView);
        Spinner districts = permanent.findViewById(R.id.districtSpinnerPerminant);
        Spinner mandals = permanent.findViewById(R.id.mandalSpinnerPerminant);
        Spinner villages = permanent.findViewById(R.id.villageSpinnerPerminant);
        // The order matters: the mandal list loads only after a district is picked and the village
        // list only after a mandal, so swapping these calls would leave pick waiting on an empty
        // list.
        pick(folio, districts, permanent.findViewById(R.id.districtSpinnerPerminantTras), "Rangareddy");
        pick(folio, mandals, permanent.findViewById(R.id.mandalSpinnerPerminantTras), "Serilingampally");
        pick(folio, villages, permanent.findViewById(R.id.villageSpinnerPerminantTras), "Madhapur");

        assertEquals("Rangareddy", districts.getSelectedItem().toString());
        assertEquals("Serilingampally", mandals.getSelectedItem().toString());
        // The village spinner's count for that mandal as the gateway answers it; only the district
        // and mandal are read back as text.
        assertEquals(4, villages.getCount());
        // The form is still on screen after three picker round trips, so closing the picker
        // returned to it each time.
        assertTrue(form.isVisible());
    }

    @Test
    public void leaveTheAppThroughTheExitDialog() throws Exception {
        TAppFolio folio = AppRun.startAtHome();
        // back on a screen above home closes that screen only
        Fragment form = openIncomeCertificate(folio);
        // Back on a screen above home pops only that screen; the wait checks the form left the
        // fragment manager, and the assert checks that no exit dialog opened on the way.
        folio.onBackPressed();
        AppRun.waitFor("home again", () -> !form.isAdded());
        assertNull(folio.getSupportFragmentManager().findFragmentByTag("exitDialog"));

        // on home it asks; cancel stays, OK leaves
        folio.onBackPressed();
        // From home, back opens the dialog tagged exitDialog instead of leaving at once.
        DialogFragment exit = AppRun.dialog(folio, "exitDialog");
        AppRun.waitFor("exit dialog view", () -> exit.getView() != null);
        exit.getView().findViewById(R.id.cancel).performClick();
        AppRun.waitFor("exit dialog closed", () -> !exit.isAdded());
        // Cancel only closes the dialog; the activity keeps running.
        assertFalse(folio.isFinishing());

        // A second back press opens a new dialog, so a new reference is taken rather than reusing
        // the cancelled one.
        folio.onBackPressed();
        DialogFragment exitAgain = AppRun.dialog(folio, "exitDialog");
        AppRun.waitFor("exit dialog view", () -> exitAgain.getView() != null);
        exitAgain.getView().findViewById(R.id.okTV).performClick();
        // OK finishes the activity; isFinishing is read straight after the click, with no wait.
        assertTrue(folio.isFinishing());
    }

    @Test
    public void gatewayErrorShowsItsMessage() throws Exception {
        TAppFolio folio = AppRun.startAtHome();
        // District id 99 is answered with an error. The income certificate is passed as the Parent
        // that gets the answer, so the reason arrives in the activity's dialog tagged
        // msgDetailDialog.
        folio.getMeesevaMandalDetails("99", 504, (Parent) openIncomeCertificate(folio));
        assertEquals("Invalid district", messageOf(AppRun.dialog(folio, "msgDetailDialog")));
    }

    @Test
    public void applicationNumberComesWithItsDocuments() throws Exception {
        TAppFolio folio = AppRun.startAtHome();
        PlaceForm form = openForm(folio);
        // Request 501 for the INCOME service; onFinish keeps the whole answer in application when
        // its resCode is 000.
        folio.getApplicationNumberDetails(1, "INCOME", true, form);
        AppRun.waitFor("application number", () -> form.application != null);
        assertEquals("INC000001", Utils.getString(form.application, "applicationNo"));
        // The gateway's record for the returned number holds the mobile number, so the number on
        // screen matches a stored application.
        assertEquals("9876543210", Data.find("INC000001").getString("mobileNo"));

        // The document list dialog is built from the same answer object; it gets three rows, read
        // through each row's docLabelvalue view.
        folio.showDocumentListDialog(form.application);
        DialogFragment documents = AppRun.dialog(folio, "documentListDialog");
        AppRun.waitFor("document list view", () -> documents.getView() != null);
        LinearLayout list = documents.getView().findViewById(R.id.documentListLayout);
        assertEquals(3, list.getChildCount());
        assertEquals("Aadhaar card", ((TextView) list.getChildAt(0).findViewById(R.id.docLabelvalue)).getText().toString());
    }

    @Test
    public void serviceWithoutApplicationNumberClosesOnOk() throws Exception {
        TAppFolio folio = AppRun.startAtHome();
        PlaceForm form = openForm(folio);
        // An unknown service code gets a non-000 answer. onFinish then passes true as
        // showResDescMsg's third argument, since the request is 501. The OK tap below closes the
        // form and leaves home visible.
        folio.getApplicationNumberDetails(1, "NO_SUCH_SERVICE", true, form);
        DialogFragment message = AppRun.dialog(folio, "msgDetailDialog");
        AppRun.waitFor("message view", () -> message.getView() != null);
        assertEquals("Service not available", messageOf(message));
        message.getView().findViewById(R.id.okButton).performClick();
        AppRun.waitFor("the form closed", () -> !form.isAdded());
        assertTrue(folio.getSupportFragmentManager().findFragmentByTag("home").isVisible());
    }

    @Test
    public void courierPincodeIsCheckedAtSixDigits() throws Exception {
        TAppFolio folio = AppRun.startAtHome();
        PlaceForm form = openForm(folio);
        // Five digits first, then the sixth appended. The answer is waited for only after the
        // append, in line with the check being made at six digits.
        form.pincode.setText("50003");
        form.pincode.append("2");
        AppRun.waitFor("pincode served", () -> form.pincodeServed != null);
        assertTrue(form.pincodeServed);

        // Reset so the next wait sees only the answer for the new number, not the earlier true.
        form.pincodeServed = null;
        // A six-digit number set in one step is checked too. The gateway refuses it, so onFinish
        // records false before showing the reason in the message dialog.
        form.pincode.setText("110001");
        AppRun.waitFor("pincode answer", () -> form.pincodeServed != null);
        assertFalse(form.pincodeServed);
        assertEquals("Courier service is not available for this pincode", messageOf(AppRun.dialog(folio, "msgDetailDialog")));
    }

    @Test
    public void firstEmptyFieldIsNamed() throws Exception {
        TAppFolio folio = AppRun.startAtHome();
        PlaceForm form = openForm(folio);

        // With nothing filled, the first field refused is the district picker. It is named by a
        // toast, while the pincode below gets an error on the field itself; pickerField made the
        // picker fields unfocusable.
        assertFalse(folio.validateEditText(form.fields, form.scroll, form.fields, form.arrow));
        AppRun.waitFor("message", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Please select District", ShadowToast.getTextOfLatestToast());

        form.district.setText("Hyderabad");
        form.mandal.setText("Amberpet");
        form.village.setText("Amberpet");
        // With the three pickers filled, the pincode is the first empty field left, so validation
        // fails again and sets the error on it.
        assertFalse(folio.validateEditText(form.fields, form.scroll, form.fields, form.arrow));
        assertEquals("Please enter Pincode", form.pincode.getError().toString());

        form.pincode.setText("500013");
        assertTrue(folio.validateEditText(form.fields, form.scroll, form.fields, form.arrow));

        // a changed value that is the old one is refused
        assertTrue(folio.compareEditTextValues(form.mandal, form.village, form.scroll, form.fields, form.arrow));
        assertEquals("Mandal and Village should not be the same", form.village.getError().toString());
        form.village.setText("Bagh Amberpet");
        // Different texts return false, the value that lets a form go on.
        assertFalse(folio.compareEditTextValues(form.mandal, form.village, form.scroll, form.fields, form.arrow));
    }

    @Test
    public void restrictedTimeAndServiceStatusComeFromTheGateway() throws Exception {
        // Builds windows around the current time. Service 152 runs from one hour back to one hour
        // ahead, so now is inside it. Service 153 runs from one to two hours ahead, so now is
        // outside. For example, at 14:20 they are 13:20–15:20 and 15:20–16:20.
        Calendar now = Calendar.getInstance();
        SimpleDateFormat hhmm = new SimpleDateFormat("HH:mm", Locale.US);
        Calendar from = (Calendar) now.clone();
        from.add(Calendar.HOUR_OF_DAY, -1);
        Calendar to = (Calendar) now.clone();
        to.add(Calendar.HOUR_OF_DAY, 1);
        Calendar later = (Calendar) now.clone();
        later.add(Calendar.HOUR_OF_DAY, 2);
        // The version object is read from the gateway's data, extended, and written back before
        // startAtHome, so the activity started afterwards sees the changed copy.
        JSONObject version = Data.object("version");
        version.getJSONArray("services")
                .put(new JSONObject().put("serviceId", "152").put("startTime", hhmm.format(from.getTime()))
                        .put("endTime", hhmm.format(to.getTime())).put("msg_E", "Stamps are paid from 6 AM to 11 PM."))
                .put(new JSONObject().put("serviceId", "153").put("startTime", hhmm.format(to.getTime()))
                        .put("endTime", hhmm.format(later.getTime())).put("msg_E", "Not now."))
                .put(new JSONObject().put("serviceId", "1").put("status", "0").put("msg_E", "Bill payments are down."));
        // Only the franking keys get values; the rti keys are left out so the last asserts show
        // the values used when a key is missing.
        version.put("validation", new JSONArray()
                .put(new JSONObject().put("key", "franking_min").put("value", "100"))
                .put(new JSONObject().put("key", "franking_max").put("value", "50000")));
        Data.put("version", version.toString());
        TAppFolio folio = AppRun.startAtHome();

        // Inside its window, isRestrictedTime returns true and shows the entry's msg_E in the
        // dialog tagged msgOkDialog. The dialog is dismissed so it does not cover the later
        // checks.
        assertTrue(folio.isRestrictedTime(152));
        DialogFragment message = AppRun.dialog(folio, "msgOkDialog");
        AppRun.waitFor("message view", () -> message.getView() != null);
        assertTrue(textsOf(message.getView()).contains("Stamps are paid from 6 AM to 11 PM."));
        message.dismiss();
        // Service 153's window has not begun and 154 has no entry; both return false.
        assertFalse(folio.isRestrictedTime(153));
        assertFalse(folio.isRestrictedTime(154));

        // Service 1 is listed with status 0 and reads false; 2 has no entry and reads true.
        assertFalse(folio.getServieStatus(1));
        assertTrue(folio.getServieStatus(2));

        // Listed keys return their values (100, 50000); missing keys fall back to 1 and 20000.
        assertEquals(100, folio.getMinValue("franking_min"));
        assertEquals(50000, folio.getMaxValue("franking_max"));
        assertEquals(1, folio.getMinValue("rti_min"));
        assertEquals(20000, folio.getMaxValue("rti_max"));
    }

    /** The income certificate, a real screen that asks for a place, opened as its service list opens it. */
    private static Fragment openIncomeCertificate(TAppFolio folio) {
        // The screen that opens is tagged service16, the tag the wait looks for.
        folio.launchServiceBasedOnId(Constants.MEESEVA_INCOME_CIRTIFICATE);
        // A one-element array lets the lambda hand back the fragment it found, because locals used
        // in a lambda must be effectively final.
        Fragment[] screen = new Fragment[1];
        AppRun.waitFor("the income certificate", () -> (screen[0] = folio.getSupportFragmentManager().findFragmentByTag("service16")) != null
                && screen[0].getView() != null);
        return screen[0];
    }

    /**
     * Shows a new PlaceForm through replaceFragment. Its onCreateView asks for the districts, and
     * this helper returns only once onFinish has stored them, so every test starts with the
     * district list loaded.
     */
    private static PlaceForm openForm(TAppFolio folio) {
        PlaceForm form = new PlaceForm();
        folio.replaceFragment(form, "placeForm");
        AppRun.waitFor("districts", () -> form.districts != null);
        return form;
    }

    /** Waits for the list, taps its cover, then the item of that name in the searchable picker. */
    private static void pick(TAppFolio folio, Spinner list, View cover, String name) throws Exception {
        // Waits for more than one item so the picker is opened on a list the gateway has filled.
        AppRun.waitFor("the list before " + name, () -> list.getCount() > 1);
        // The cover view opens the picker tagged search; the spinner itself is not tapped.
        cover.performClick();
        Fragment[] search = new Fragment[1];
        // The wait also needs the named row in the picker, so a picker that is still filling is
        // not tapped too early.
        AppRun.waitFor("the picker", () -> (search[0] = folio.getSupportFragmentManager().findFragmentByTag("search")) instanceof Search
                && search[0].getView() != null && findItem(search[0].getView(), name) != null);
        findItem(search[0].getView(), name).performClick();
        // The picker must close before the selection is checked, because the choice reaches the
        // spinner as the picker goes.
        AppRun.waitFor("the picker closed", () -> !search[0].isAdded());
        AppRun.waitFor(name + " picked", () -> name.equals(String.valueOf(list.getSelectedItem())));
    }

    /**
     * Depth-first search for a row with the id searchItemView whose JSON tag has a matching name.
     * It returns null when no row matches, which keeps the callers' waits going.
     */
    private static View findItem(View view, String name) {
        if (view.getId() == R.id.searchItemView && view.getTag() instanceof JSONObject
                && name.equals(((JSONObject) view.getTag()).optString("name"))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findItem(((ViewGroup) view).getChildAt(i), name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Waits for the dialog's view, then reads its messageInfoTV; a dialog without that view would
     * fail the cast or the lookup.
     */
    private static String messageOf(DialogFragment dialog) {
        AppRun.waitFor("message view", () -> dialog.getView() != null);
        return ((TextView) dialog.getView().findViewById(R.id.messageInfoTV)).getText().toString();
    }

    /**
     * Joins the text of every TextView under view, one child per line, so a message can be found
     * with contains wherever the dialog places it. A TextView's own children are not visited.
     */
    private static String textsOf(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder texts = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.append(textsOf(((ViewGroup) view).getChildAt(i))).append('\n');
            }
        }
        return texts.toString();
    }

    /**
     * Stands for a service screen that asks for a place, as the first commit's screens do (the district list on
     * opening, request 502; a district's mandals, 504; a mandal's villages, 506; each list through
     * setSpinnerOnclickListener; the answers' errors through showResDescMsg), with an application number (501)
     * and a courier pincode (2009).
     */
    public static class PlaceForm extends Parent implements CustomSpinnerCallback {
        TAppFolio folio;
        ScrollView scroll;
        LinearLayout fields;
        ImageView arrow;
        EditText district, mandal, village, pincode;
        Spinner districtSpinner, mandalSpinner, villageSpinner;
        /**
         * Volatile because onFinish writes these while the tests read them inside waitFor
         * conditions. Null means not yet answered, and selectedPosition sets the lower lists back
         * to null when a higher choice changes.
         */
        volatile JSONArray districts, mandals, villages;
        volatile JSONObject application;
        /**
         * Stays null until a request 2009 answer arrives, then holds whether its resCode was 000.
         */
        volatile Boolean pincodeServed;

        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // The cast ties the form to TAppFolio; hosted in another activity it would fail here.
            folio = (TAppFolio) requireActivity();
            LinearLayout root = new LinearLayout(folio);
            root.setOrientation(LinearLayout.VERTICAL);
            // The service head's layout goes at the top of root, above the scrolling fields.
            inflater.inflate(R.layout.template_service_info, root, true);
            scroll = new ScrollView(folio);
            root.addView(scroll);
            fields = new LinearLayout(folio);
            fields.setOrientation(LinearLayout.VERTICAL);
            scroll.addView(fields);
            // Passed to validateEditText and compareEditTextValues together with scroll and
            // fields.
            arrow = new ImageView(folio);
            fields.addView(arrow);
            // Each picker field is followed by its spinner; setSpinnerOnclickListener links the
            // pair once their list arrives.
            district = pickerField("District");
            districtSpinner = spinner();
            mandal = pickerField("Mandal");
            mandalSpinner = spinner();
            village = pickerField("Village");
            villageSpinner = spinner();
            pincode = new EditText(folio);
            pincode.setHint("Pincode");
            pincode.setInputType(InputType.TYPE_CLASS_NUMBER);
            fields.addView(pincode);
            // Set up before any request. Answers for the pincode come back to onFinish as request
            // 2009.
            folio.validateCourierPincode("45", pincode, this);
            folio.createPrequisitesAndDescriptionLayout(root, this, 16, "Income Certificate", true);
            // Request 502; its answer fills districts, which openForm waits for.
            folio.getMeesevaDistrictDetails(this);
            return root;
        }

        /**
         * Unfocusable so the field cannot be typed into; it gets its tap from
         * setSpinnerOnclickListener.
         */
        private EditText pickerField(String hint) {
            EditText field = new EditText(folio);
            field.setHint(hint);
            field.setFocusable(false);
            fields.addView(field);
            return field;
        }

        /**
         * A generated id gives each spinner an id of its own. selectedPosition tells the spinners
         * apart by reference, not by id.
         */
        private Spinner spinner() {
            Spinner spinner = new Spinner(folio);
            spinner.setId(View.generateViewId());
            fields.addView(spinner);
            return spinner;
        }

        /**
         * One handler for every request. It parses the answer and records a 2009 outcome first.
         * Any resCode other than 000 then shows resDesc and stops. On 000 the request id picks
         * what to bind or keep. For example, 504 with 000 binds the mandals to their field and
         * spinner, then stores the array.
         */
        @Override
        public void onFinish(Object result, int requestId) {
            try {
                JSONObject json = new JSONObject(result.toString());
                boolean ok = "000".equals(json.optString("resCode"));
                // Recorded before the failure check so a refused pincode still sets false instead
                // of leaving null.
                if (requestId == 2009) {
                    pincodeServed = ok;
                }
                if (!ok) {
                    // The third argument is true only for request 501; with it, OK on the message
                    // closes the form, as serviceWithoutApplicationNumberClosesOnOk shows.
                    folio.showResDescMsg(json, "resDesc", requestId == 501);
                    return;
                }
                if (requestId == 502) {
                    // Bound before stored, so by the time a wait sees the array set, the field's
                    // picker is already in place.
                    folio.setSpinnerOnclickListener(district, districtSpinner, json.optJSONArray("districtdetails"), this, "name");
                    districts = json.optJSONArray("districtdetails");
                } else if (requestId == 504) {
                    folio.setSpinnerOnclickListener(mandal, mandalSpinner, json.optJSONArray("mandals"), this, "name");
                    mandals = json.optJSONArray("mandals");
                } else if (requestId == 506) {
                    folio.setSpinnerOnclickListener(village, villageSpinner, json.optJSONArray("villages"), this, "name");
                    villages = json.optJSONArray("villages");
                } else if (requestId == 501) {
                    application = json;
                }
            } catch (Exception e) {
                // A bad answer becomes an AssertionError, so it fails loudly instead of leaving
                // the fields null.
                throw new AssertionError(e);
            }
        }

        @Override
        public void selectedPosition(Integer position, Spinner spinner, EditText field, String value) {
            spinner.setSelection(position);
            field.setText(value);
            try {
                // Spinner positions are one past the array index; for example, position 3 reads
                // element 2. The district id is read for every spinner, because the village
                // request needs it too.
                String districtId = Utils.getString(districts.getJSONObject(districtSpinner.getSelectedItemPosition() - 1), "id");
                if (spinner == districtSpinner) {
                    // A new district clears both lower arrays, so stale mandals or villages cannot
                    // be read before request 504 answers.
                    mandals = villages = null;
                    folio.getMeesevaMandalDetails(districtId, 504, this);
                } else if (spinner == mandalSpinner) {
                    villages = null;
                    // Villages need both the district id and the chosen mandal's id.
                    folio.getMeesevaVillageDetails(districtId,
                            Utils.getString(mandals.getJSONObject(mandalSpinner.getSelectedItemPosition() - 1), "id"), 506, this);
                }
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }
    }
}

package com.galbevel.gotservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galbevel.gotservices.constants.Constants;
import com.galbevel.gotservices.fragment.informational.Search;
import com.galbevel.gotservices.fragment.meeseva.RtaFestServices;
import com.galbevel.gotservices.fragment.meeseva.RtaFestServicesDetails;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The RTA services of RtaFestServices (driving and learner licences, registration, permits) against the gateway stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RtaFestTest {

    @Before
    public void setUp() throws Exception {
        AppRun.startGateway();
    }

    @After
    public void tearDown() {
        AppRun.stopGateway();
    }

    @Test
    public void renewADrivingLicenceAtAnRtaOffice() throws Exception {
        TAppFolio folio = AppRun.startAtHome();
        RtaFestServicesDetails details = openDetails(folio, Constants.SERVICE_FEST_RTA_DRIVING_LICENCE,
                folio.getString(R.string.rod));
        View root = details.getView();
        TextView licenceHint = root.findViewById(R.id.forgotLicenceNumberTV);
        assertEquals(folio.getString(R.string.forgot_driving_licence_number), licenceHint.getText().toString());
        AppRun.pick(folio, root, R.id.etDistrictsTypeChange, R.id.districtSpinner, "Hyderabad");
        AppRun.pick(folio, root, R.id.etRtaCenter, R.id.rtaCenterSpinner, "Malakpet");
        assertEquals("Hyderabad", ((EditText) root.findViewById(R.id.etDistrictsTypeChange)).getText().toString());
        assertEquals("Malakpet", ((EditText) root.findViewById(R.id.etRtaCenter)).getText().toString());
    }

    @Test
    public void aServiceGroupNeedsAServicePicked() throws Exception {
        TAppFolio folio = AppRun.startAtHome();
        folio.launchServiceBasedOnId(Constants.SERVICE_FEST_RTA_LEARNING_LICENCE);
        Fragment[] screen = new Fragment[1];
        AppRun.waitFor("the service group", () -> (screen[0] = folio.getSupportFragmentManager().findFragmentByTag("service" + Constants.SERVICE_FEST_RTA_LEARNING_LICENCE)) != null
                && screen[0].getView() != null);
        EditText service = screen[0].getView().findViewById(R.id.etServiceChangeType);
        screen[0].getView().findViewById(R.id.btnServiceContinue).performClick();
        assertEquals(folio.getString(R.string.p_s, service.getHint()), ShadowToast.getTextOfLatestToast());
        assertNull(folio.getSupportFragmentManager().findFragmentByTag("festRtaDetailsServices"));
    }

    /** Opens the service group, picks the service by its name and continues to its form. */
    private static RtaFestServicesDetails openDetails(TAppFolio folio, int serviceId, String serviceName) {
        folio.launchServiceBasedOnId(serviceId);
        Fragment[] screen = new Fragment[1];
        AppRun.waitFor("service " + serviceId, () -> (screen[0] = folio.getSupportFragmentManager().findFragmentByTag("service" + serviceId)) instanceof RtaFestServices
                && screen[0].getView() != null);
        View form = screen[0].getView();
        form.findViewById(R.id.etServiceChangeType).performClick();
        Fragment[] search = new Fragment[1];
        AppRun.waitFor("the picker", () -> (search[0] = folio.getSupportFragmentManager().findFragmentByTag("search")) instanceof Search
                && search[0].getView() != null && findItem(search[0].getView(), serviceName) != null);
        findItem(search[0].getView(), serviceName).performClick();
        AppRun.waitFor(serviceName + " picked", () -> serviceName.equals(((EditText) form.findViewById(R.id.etServiceChangeType)).getText().toString()));
        form.findViewById(R.id.btnServiceContinue).performClick();
        AppRun.waitFor("the service's form", () -> (screen[0] = folio.getSupportFragmentManager().findFragmentByTag("festRtaDetailsServices")) instanceof RtaFestServicesDetails
                && screen[0].getView() != null);
        return (RtaFestServicesDetails) screen[0];
    }

    private static View findItem(View view, String name) {
        if (view.getId() == R.id.searchItemView && view.getTag() instanceof JSONObject
                && String.valueOf(view.getTag()).contains(JSONObject.quote(name))) {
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
}

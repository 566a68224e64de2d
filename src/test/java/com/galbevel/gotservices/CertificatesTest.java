package com.galbevel.gotservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.galbevel.gotservices.constants.Constants;
import com.galbevel.gotservices.dao.APIDao;
import com.galbevel.gotservices.dto.UploadFile;
import com.galbevel.gotservices.fragment.Home;
import com.galbevel.gotservices.fragment.Parent;
import com.galbevel.gotservices.fragment.informational.Search;
import com.galbevel.gotservices.service.FileTransferService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import gateway.Data;

/** The MeeSeva certificates: each opened as the service lists open it, filled in, and paid for. */
@RunWith(RobolectricTestRunner.class)
public class CertificatesTest {
    /** An Aadhaar number whose last digit is its Verhoeff check digit; ...125 is not. */
    private static final String AADHAAR = "234567890124";

    @Before
    public void setUp() throws Exception {
        AppRun.startGateway();
    }

    @After
    public void tearDown() {
        AppRun.stopGateway();
    }

    @Test
    public void incomeCertificateReachesPaymentWithTheFee() throws Exception {
        TAppFolio folio = startAtHome();
        Parent form = open(folio, Constants.MEESEVA_INCOME_CIRTIFICATE);
        View root = form.getView();
        AppRun.waitFor("application number", () -> "INC000001".equals(text(root, R.id.appliationNumberET)));

        fillApplicant(root.findViewById(R.id.userView));
        root.findViewById(R.id.userContinueButton).performClick();
        View permanent = root.findViewById(R.id.perminantAddressView);
        assertEquals(View.VISIBLE, permanent.getVisibility());

        fillPermanentAddress(folio, permanent);

        // the charges of collection at the centre, as the gateway reckons them
        View payment = root.findViewById(R.id.paymentDetailsView);
        AppRun.waitFor("charges", () -> !text(payment, R.id.totalChargeTV).isEmpty());
        assertEquals("₹ 35", text(payment, R.id.serviceChargeTV));
        assertEquals("₹ 45", text(payment, R.id.totalChargeTV));

        View postal = root.findViewById(R.id.postalAddressView);
        postal.findViewById(R.id.addressContinueButton).performClick();
        View income = root.findViewById(R.id.sourceOfIncomeView);
        assertEquals(View.VISIBLE, income.getVisibility());
        this.<EditText>in(income, R.id.landIncomeTV).setText("12000");
        this.<EditText>in(income, R.id.salaryIncomeTV).setText("30000");
        assertEquals("42000", text(income, R.id.totalIncomeTV));
        this.<Spinner>in(income, R.id.purposeOfApplySpinner).setSelection(1);
        income.findViewById(R.id.sourceOfIncomeContinueButton).performClick();

        attachDocuments(form);
        root.findViewById(R.id.uploadDocContinueButton).performClick();
        assertEquals(View.VISIBLE, payment.getVisibility());
        assertEquals("₹ 45", pay(folio, payment));
    }

    @Test
    public void invalidAadhaarAndEmptyNameAreNamed() throws Exception {
        TAppFolio folio = startAtHome();
        Parent form = open(folio, Constants.MEESEVA_INCOME_CIRTIFICATE);
        View user = form.getView().findViewById(R.id.userView);
        AppRun.waitFor("application number", () -> !text(user, R.id.appliationNumberET).isEmpty());
        fillApplicant(user);

        EditText aadhaar = in(user, R.id.aadharNumET);
        aadhaar.setText("234567890125");
        user.findViewById(R.id.userContinueButton).performClick();
        assertEquals(folio.getString(R.string.p_e_valid_aadhaar_num), String.valueOf(aadhaar.getError()));

        aadhaar.setText(AADHAAR);
        EditText father = in(user, R.id.fatherNameET);
        father.setText("");
        user.findViewById(R.id.userContinueButton).performClick();
        assertEquals(folio.getString(R.string.p_e_father_mother_guardian_name), String.valueOf(father.getError()));
        assertEquals(View.GONE, form.getView().findViewById(R.id.perminantAddressView).getVisibility());
    }

    @Test
    public void chargesRefusedByTheGatewayShowItsMessage() throws Exception {
        Data.put("certificate_fees", "{\"services\": {}, \"deliveryTypes\": {\"01\": {\"deliveryCharges\": 0}}}");
        TAppFolio folio = startAtHome();
        Parent form = open(folio, Constants.MEESEVA_INCOME_CIRTIFICATE);
        View root = form.getView();
        AppRun.waitFor("application number", () -> !text(root, R.id.appliationNumberET).isEmpty());
        fillApplicant(root.findViewById(R.id.userView));
        root.findViewById(R.id.userContinueButton).performClick();
        View permanent = root.findViewById(R.id.perminantAddressView);
        pick(folio, permanent, R.id.districtSpinnerPerminantTras, R.id.districtSpinnerPerminant, "Hyderabad");
        pick(folio, permanent, R.id.mandalSpinnerPerminantTras, R.id.mandalSpinnerPerminant, "Amberpet");
        pick(folio, permanent, R.id.villageSpinnerPerminantTras, R.id.villageSpinnerPerminant, "Golnaka");
        this.<EditText>in(permanent, R.id.doorNumETPerminant).setText("1-1");
        this.<EditText>in(permanent, R.id.localityETPerminant).setText("Golnaka");
        this.<EditText>in(permanent, R.id.pinETPerminant).setText("500013");
        permanent.findViewById(R.id.addressContinueButton).performClick();

        DialogFragment message = AppRun.dialog(folio, "msgDetailDialog");
        AppRun.waitFor("message view", () -> message.getView() != null);
        assertEquals("Service not available", text(message.getView(), R.id.messageInfoTV));
        assertEquals("", text(root.findViewById(R.id.paymentDetailsView), R.id.totalChargeTV));
    }

    private void fillApplicant(View user) {
        this.<EditText>in(user, R.id.aadharNumET).setText(AADHAAR);
        this.<EditText>in(user, R.id.applicantNameET).setText("Ravi Kumar");
        this.<EditText>in(user, R.id.fatherNameET).setText("Srinivas Rao");
        this.<EditText>in(user, R.id.emailET).setText("ravi@example.com");
        user.findViewById(R.id.maleRadioButton).performClick();
        assertEquals("9876543210", text(user, R.id.mobileNumberET));
    }

    private void fillPermanentAddress(TAppFolio folio, View permanent) {
        assertEquals(View.VISIBLE, permanent.getVisibility());
        pick(folio, permanent, R.id.districtSpinnerPerminantTras, R.id.districtSpinnerPerminant, "Rangareddy");
        pick(folio, permanent, R.id.mandalSpinnerPerminantTras, R.id.mandalSpinnerPerminant, "Serilingampally");
        pick(folio, permanent, R.id.villageSpinnerPerminantTras, R.id.villageSpinnerPerminant, "Madhapur");
        this.<EditText>in(permanent, R.id.doorNumETPerminant).setText("2-45/A");
        this.<EditText>in(permanent, R.id.localityETPerminant).setText("Ayyappa Society");
        this.<EditText>in(permanent, R.id.pinETPerminant).setText("500081");
        permanent.findViewById(R.id.addressContinueButton).performClick();
    }

    /** Pay, confirm the details, and read the amount that the payment modes offer to pay. */
    private static String pay(TAppFolio folio, View payment) {
        assertEquals(View.VISIBLE, payment.getVisibility());
        payment.findViewById(R.id.proceedToPayButton).performClick();
        DialogFragment confirm = AppRun.dialog(folio, "confirmDialog");
        AppRun.waitFor("confirmation view", () -> confirm.getView() != null);
        confirm.getView().findViewById(R.id.continueSubmitTV).performClick();
        DialogFragment modes = AppRun.dialog(folio, "paymentModeOptions");
        AppRun.waitFor("payment modes view", () -> modes.getView() != null);
        return text(modes.getView(), R.id.amountToBePaidTV).replace(": ", "");
    }

    /** The documents, as the picker hands back the files chosen; the upload service sends them to the gateway. */
    private static void attachDocuments(Parent form) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        for (String key : GOTServicesApplication.uploadKeyLabels.keySet()) {
            File document = new File(app.getFilesDir(), key + ".jpg");
            try (FileOutputStream out = new FileOutputStream(document)) {
                out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3, 4, 5, 6, 7, 8});
            }
            form.onSelectedFile(key, document);
        }
        Intent started;
        do {
            started = shadowOf(app).getNextStartedService();
            assertNotNull("no upload started", started);
        } while (started.getComponent() == null || !FileTransferService.class.getName().equals(started.getComponent().getClassName()));
        Robolectric.buildService(FileTransferService.class, started).create().startCommand(0, 1);
        for (UploadFile file : GOTServicesApplication.uploadKeyLabels.values()) {
            AppRun.waitFor(file.getFileKey() + " uploaded", file::isCompleted);
            assertNotNull(Data.find(file.getFileId()));
        }
    }

    /** Taps the cover of a place list, then the place of that name in the searchable picker. */
    private static void pick(TAppFolio folio, View section, int cover, int spinner, String name) {
        Spinner list = section.findViewById(spinner);
        AppRun.waitFor("the list before " + name, () -> list.getCount() > 1);
        section.findViewById(cover).performClick();
        Fragment[] search = new Fragment[1];
        AppRun.waitFor("the picker", () -> (search[0] = folio.getSupportFragmentManager().findFragmentByTag("search")) instanceof Search
                && search[0].getView() != null && findItem(search[0].getView(), name) != null);
        findItem(search[0].getView(), name).performClick();
        AppRun.waitFor("the picker closed", () -> !search[0].isAdded());
        AppRun.waitFor(name + " picked", () -> name.equals(String.valueOf(list.getSelectedItem())));
    }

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

    private static TAppFolio startAtHome() throws Exception {
        APIDao.getInstance(RuntimeEnvironment.getApplication()).storeString("userMobileNumber", "9876543210");
        TAppFolio folio = (TAppFolio) AppRun.next(AppRun.launch());
        AppRun.waitFor("home screen", () -> folio.getSupportFragmentManager().findFragmentByTag("home") instanceof Home);
        return folio;
    }

    /** The service's screen, as the service lists open it. */
    private static Parent open(TAppFolio folio, int serviceId) {
        folio.launchServiceBasedOnId(serviceId);
        Fragment[] screen = new Fragment[1];
        AppRun.waitFor("service " + serviceId, () -> (screen[0] = folio.getSupportFragmentManager().findFragmentByTag("service" + serviceId)) != null
                && screen[0].getView() != null);
        assertNull(ShadowToast.getTextOfLatestToast());
        return (Parent) screen[0];
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T in(View section, int id) {
        return (T) section.findViewById(id);
    }

    private static String text(View section, int id) {
        return ((TextView) section.findViewById(id)).getText().toString();
    }
}

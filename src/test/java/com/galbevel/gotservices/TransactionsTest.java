/*
 * Robolectric tests that drive the app from launch, through the menu, to My Transactions and My
 * Documents, against a gateway that is started before each test and stopped after it. Each test
 * first stores payments in the gateway's Data with stored(), then calls home() to sign in by
 * mobile number and wait for the Home fragment. It then opens screens with screen() or
 * transactions() and reads list rows and dialogs, which it finds by their tags. Uploads go through
 * attach() and uploaded(): a small PDF is handed to the form as a picker would hand it back, the
 * save prompt is answered, and the FileTransferService that the screen started is run. The tests
 * share the gateway's Data, the strings in APIDao and GOTServicesApplication.uploadKeyLabels.
 */
package com.galbevel.gotservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.galbevel.gotservices.dao.APIDao;
import com.galbevel.gotservices.dto.UploadFile;
import com.galbevel.gotservices.fragment.Home;
import com.galbevel.gotservices.fragment.MyDocuments;
import com.galbevel.gotservices.fragment.MyTransactions;
import com.galbevel.gotservices.fragment.Parent;
import com.galbevel.gotservices.fragment.meeseva.ReuploadDocument;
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
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import gateway.Data;

/**
 * The menu's My Transactions (the payments that the gateway stored, each application's status, the
 * documents of an application sent back uploaded again) and My Documents (a document kept from an
 * upload, previewed, and used again in another upload).
 */
@RunWith(RobolectricTestRunner.class)
public class TransactionsTest {
    /**
     * The signed-in user's number: home() stores it as userMobileNumber, and stored() puts it on
     * every payment whose department request has no e-mail.
     */
    private static final String MOBILE = "9876543210";

    /**
     * JUnit runs tearDown even when a test fails, so the gateway is always stopped before the next
     * test starts it again.
     */
    @Before
    public void setUp() throws Exception {
        AppRun.startGateway();
    }

    @After
    public void tearDown() {
        AppRun.stopGateway();
    }

    /**
     * Two payments are stored, and their ids follow the save order, PAY000001 then PAY000002; the
     * list is expected newest first, so the unpaid second payment is row 0.
     */
    @Test
    public void listMyTransactionsAndCheckOnesStatus() throws Exception {
        stored("MESEVA", new JSONObject().put("applicationNo", "INC000001").put("Service", "INCOME"), "Income certificate", true);
        stored("MESEVA", new JSONObject().put("applicationNo", "INC000002").put("Service", "INCOME"), "Income certificate", false);
        TAppFolio folio = home();
        RecyclerView items = transactions(folio);
        // getChildCount counts only laid-out rows, and the list fills after its data arrives, so
        // the test waits for both rows instead of asserting at once.
        AppRun.waitFor("the transactions", () -> items.getChildCount() == 2);

        // newest first: the unpaid one, with the payment gateway's status and no actions
        View unpaid = items.getChildAt(0);
        assertEquals("Transaction ID PAY000002", text(unpaid, R.id.orderNoTV));
        // An unpaid row offers no status check; its only status line comes from the payment
        // gateway.
        assertEquals(View.GONE, unpaid.findViewById(R.id.checkStatusTV).getVisibility());
        assertEquals("Payment gateway status: Payment not completed", text(unpaid, R.id.pgStatusTV));

        View paid = items.getChildAt(1);
        assertEquals("Transaction ID PAY000001", text(paid, R.id.orderNoTV));
        assertEquals("Income certificate", text(paid, R.id.transactionDescriptionTV));
        assertEquals(View.VISIBLE, paid.findViewById(R.id.getReceiptTV).getVisibility());
        // The paid row's check shows the applicationNo taken from the stored department request;
        // with the gateway's default statuses it reads Approved, and the note is shown.
        paid.findViewById(R.id.checkStatusTV).performClick();
        DialogFragment status = AppRun.dialog(folio, "checkStatusDialog");
        AppRun.waitFor("status view", () -> status.getView() != null);
        assertEquals("Application status", text(status.getView(), R.id.titleTV));
        assertEquals("INC000001", text(status.getView(), R.id.applicationNumberVal));
        assertEquals("Approved", text(status.getView(), R.id.statusVal));
        assertEquals(View.VISIBLE, status.getView().findViewById(R.id.noteTV).getVisibility());
    }

    /**
     * An NRI user is signed in by e-mail: isNriUser is Y and the login e-mail is stored, while
     * both payments carry an empty mobile number because their requests name an e-mail.
     */
    @Test
    public void nriUsersTransactionsAreFoundByTheLoginEmail() throws Exception {
        APIDao.getInstance(RuntimeEnvironment.getApplication()).storeString("isNriUser", "Y");
        APIDao.getInstance(RuntimeEnvironment.getApplication()).storeString("email", "anita.rao@example.com");
        stored("MESEVA", new JSONObject().put("applicationNo", "INC000001").put("Service", "INCOME").put("email", "anita.rao@example.com"), "Income certificate", true);
        stored("MESEVA", new JSONObject().put("applicationNo", "INC000002").put("Service", "INCOME").put("email", "other@example.com"), "Income certificate", true);
        // The app is launched here rather than through home(), so no userMobileNumber is stored by
        // this test.
        TAppFolio folio = (TAppFolio) AppRun.next(AppRun.launch());
        AppRun.waitFor("home screen", () -> folio.getSupportFragmentManager().findFragmentByTag("home") instanceof Home);
        RecyclerView items = transactions(folio);
        AppRun.waitFor("the transactions", () -> items.getChildCount() > 0);
        // The test waits for at least one row and then asserts exactly one, so the payment for the
        // other e-mail fails here instead of timing out.
        assertEquals(1, items.getChildCount());
        assertEquals("Transaction ID PAY000001", text(items.getChildAt(0), R.id.orderNoTV));
        items.getChildAt(0).findViewById(R.id.checkStatusTV).performClick();
        DialogFragment status = AppRun.dialog(folio, "checkStatusDialog");
        AppRun.waitFor("status view", () -> status.getView() != null);
        assertEquals("Approved", text(status.getView(), R.id.statusVal));
    }

    /**
     * The gateway's transactions data is replaced with no statuses and a default status; the test
     * expects the application to fall back to that default and to hide the note.
     */
    @Test
    public void statusOfAnApplicationNotPaidForSaysSo() throws Exception {
        Data.put("transactions", "{\"statuses\": {}, \"defaultStatus\": \"Under verification\", \"review\": {}}");
        stored("MESEVA", new JSONObject().put("applicationNo", "INC000001").put("Service", "INCOME"), "Income certificate", true);
        TAppFolio folio = home();
        RecyclerView items = transactions(folio);
        AppRun.waitFor("the transactions", () -> items.getChildCount() == 1);
        items.getChildAt(0).findViewById(R.id.checkStatusTV).performClick();
        DialogFragment status = AppRun.dialog(folio, "checkStatusDialog");
        AppRun.waitFor("status view", () -> status.getView() != null);
        assertEquals("Under verification", text(status.getView(), R.id.statusVal));
        assertEquals(View.GONE, status.getView().findViewById(R.id.noteTV).getVisibility());
    }

    /**
     * A temple payment has a subService but no applicationNo: its row hides the status check, and
     * the receipt is built from the stored payment's id, desc and the 45.00 that stored() sets.
     */
    @Test
    public void templeBookingsReceiptComesFromItsDetails() throws Exception {
        stored("TEMPLES", new JSONObject().put("subService", "SRR_SEVA"), "Sri Rama seva", true);
        TAppFolio folio = home();
        RecyclerView items = transactions(folio);
        AppRun.waitFor("the transactions", () -> items.getChildCount() == 1);
        assertEquals(View.GONE, items.getChildAt(0).findViewById(R.id.checkStatusTV).getVisibility());
        items.getChildAt(0).findViewById(R.id.getReceiptTV).performClick();
        DialogFragment receipt = AppRun.dialog(folio, "TempleReceiptDialog");
        AppRun.waitFor("receipt view", () -> receipt.getView() != null);
        assertEquals("PAY000001", text(receipt.getView(), R.id.transactionIdVal));
        assertEquals("Sri Rama seva", text(receipt.getView(), R.id.descriptionVal));
        assertEquals("45.00", text(receipt.getView(), R.id.amountVal));
    }

    /**
     * No payments are stored here; the gateway's refusal shows up as a message dialog and as the
     * list's empty view.
     */
    @Test
    public void transactionsRefusedByTheGatewayShowItsMessage() throws Exception {
        TAppFolio folio = home();
        // userMobileNumber is blanked only after home(), so the app has already reached Home and
        // only the transactions request carries the empty number.
        APIDao.getInstance(folio).storeString("userMobileNumber", "");
        RecyclerView items = transactions(folio);
        assertEquals("Please login again", message(folio));
        View list = (View) items.getParent();
        AppRun.waitFor("the empty view", () -> list.findViewById(R.id.emptyTV).getVisibility() == View.VISIBLE);
        assertEquals(0, items.getAdapter().getItemCount());
    }

    /**
     * Row 0 is sent back: its re-upload screen shows the application number and two proofs, Form1A
     * first.
     */
    @Test
    public void reuploadADocumentForATransaction() throws Exception {
        stored("RTAFEST", new JSONObject().put("applicationNo", "DL0001").put("subService", "RENEW_DL"), "Renewal of driving licence", true);
        TAppFolio folio = home();
        ReuploadDocument form = reupload(folio, 0);
        View root = form.getView();
        assertEquals("DL0001", text(root, R.id.applicationNumberTV));
        LinearLayout proofs = root.findViewById(R.id.proofsLayout);
        assertEquals(2, proofs.getChildCount());
        assertEquals("Form1A", text(proofs.getChildAt(0), R.id.labelTV));

        // the document asked for is missing
        root.findViewById(R.id.reuploadSubmitButton).performClick();
        // A submit with a proof missing is answered by a toast, not by the message dialog.
        assertEquals("Please upload Form1A", ShadowToast.getTextOfLatestToast());

        // The file is uploaded but is not kept in My Documents.
        String fileId = attach(folio, form, "Form1A", false);
        root.findViewById(R.id.reuploadSubmitButton).performClick();
        assertEquals("Documents uploaded for application DL0001", message(folio));
        // REUP000001 is the first re-upload record the gateway issued; it maps the proof key to
        // the uploaded file id and keeps the request's subService under subservice.
        JSONObject stored = Data.find("REUP000001");
        assertEquals(fileId, stored.getString("Form1A"));
        assertEquals("RENEW_DL", stored.getString("subservice"));

        // the status now says that the documents came in
        folio.getSupportFragmentManager().findFragmentByTag("msgDetailDialog").getView().findViewById(R.id.okButton).performClick();
        RecyclerView items = transactions(folio);
        AppRun.waitFor("the transactions", () -> items.getChildCount() == 1);
        items.getChildAt(0).findViewById(R.id.checkStatusTV).performClick();
        // Once documents are received, the status check opens MessageDialog instead of the
        // sent-back msgDetailDialog with its Re-upload button.
        DialogFragment status = AppRun.dialog(folio, "MessageDialog");
        AppRun.waitFor("status view", () -> status.getView() != null);
        assertEquals("Your documents were received and are under verification", text(status.getView(), R.id.messageInfoTV));
    }

    /**
     * Newest first puts DL0002 at row 0 and DL0001 at row 1; the first upload is kept but never
     * submitted.
     */
    @Test
    public void myDocumentIsKeptPreviewedAndUsedInAnUpload() throws Exception {
        stored("RTAFEST", new JSONObject().put("applicationNo", "DL0001").put("subService", "RENEW_DL"), "Renewal of driving licence", true);
        stored("RTAFEST", new JSONObject().put("applicationNo", "DL0002").put("subService", "RENEW_DL"), "Renewal of driving licence", true);
        TAppFolio folio = home();

        // kept in My Documents when uploaded for the first application
        ReuploadDocument first = reupload(folio, 1);
        // Answering yes to the save prompt keeps the document, which the toast confirms.
        attach(folio, first, "Form1A", true);
        assertEquals("Saved to my documents", ShadowToast.getTextOfLatestToast());

        View documents = screen(folio, R.id.action_my_documents, "myDocuments", MyDocuments.class).getView();
        RecyclerView list = documents.findViewById(R.id.myDocumentsRecyclerView);
        AppRun.waitFor("my documents", () -> list.getChildCount() == 1);
        assertEquals("Form1A", text(list.getChildAt(0), R.id.docNameTV));
        list.getChildAt(0).findViewById(R.id.previewImg).performClick();
        DialogFragment preview = AppRun.dialog(folio, "previewDocument");
        AppRun.waitFor("preview view", () -> preview.getView() != null);
        assertEquals("Form1A", text(preview.getView(), R.id.docNameTV));
        // The preview is closed so that the menu can open My Transactions again.
        preview.getView().findViewById(R.id.closeIV).performClick();

        // used for the second application: picked from My Documents, then uploaded
        ReuploadDocument second = reupload(folio, 0);
        assertEquals("DL0002", text(second.getView(), R.id.applicationNumberTV));
        LinearLayout proofs = second.getView().findViewById(R.id.proofsLayout);
        // The upload icon belongs to the first proof row, Form1A.
        proofs.getChildAt(0).findViewById(R.id.uploadProofIV).performClick();
        // The yes option of confirmationPopup leads to picking from My Documents, where the one
        // kept document must be listed before it is tapped.
        click(folio, "confirmationPopup", R.id.yesDiscardTV);
        DialogFragment selection = AppRun.dialog(folio, "myDocumentSelectionPopup");
        AppRun.waitFor("my documents to pick from", () -> selection.getView() != null
                && ((RecyclerView) selection.getView().findViewById(R.id.myDocumentsRecyclerView)).getChildCount() == 1);
        ((RecyclerView) selection.getView().findViewById(R.id.myDocumentsRecyclerView)).getChildAt(0).findViewById(R.id.previewImg).performClick();
        // Selecting the previewed document starts another upload, which uploaded() runs and
        // returns under the same Form1A key.
        click(folio, "myDocPreviewDocument", R.id.selectButton);
        UploadFile file = uploaded();
        second.getView().findViewById(R.id.reuploadSubmitButton).performClick();
        assertEquals("Documents uploaded for application DL0002", message(folio));
        // Only the second application was submitted, so its record is REUP000001, and it holds the
        // file id of the upload made from My Documents.
        assertEquals(file.getFileId(), Data.find("REUP000001").getString("Form1A"));
    }

    @Test
    public void homeScreensButtonOpensTheMenu() throws Exception {
        TAppFolio folio = home();
        // The menu button is the toolbar's navigation button; tapping it must show the overflow
        // menu.
        ImageButton menuButton = folio.getNavButtonView();
        assertNotNull(menuButton);
        menuButton.performClick();
        Toolbar toolbar = folio.findViewById(R.id.toolbar);
        AppRun.waitFor("the menu", toolbar::isOverflowMenuShowing);
    }

    /**
     * A payment as the payment gateway stored it (its page's form, paid or not), for the signed-in user; an NRI user's
     * (one whose department request names the user's e-mail) has no mobile number.
     */
    private static String stored(String service, JSONObject departmentRequest, String desc, boolean paid) throws Exception {
        // tid comes from System.nanoTime so each payment's tid differs; mobileNo is blank when the
        // request names an e-mail, and a bank reference is issued only for a paid payment. TxnDate
        // is formatted with the US locale so the AM/PM marker has a fixed spelling.
        JSONObject payment = new JSONObject().put("tid", String.valueOf(System.nanoTime())).put("amount", "45.00")
                .put("cardType", "02").put("mobileNo", departmentRequest.has("email") ? "" : MOBILE).put("service", service).put("action", "6")
                .put("json", departmentRequest.toString()).put("desc", desc).put("paid", paid)
                .put("TxnDate", new SimpleDateFormat("dd/MM/yyyy hh:mm:ss a", Locale.US).format(new Date()))
                .put("BankReferenceNo", paid ? Data.issue("BANK") : "");
        // Data.save issues the PAY-prefixed id that the list shows, PAY000001 for the first
        // payment a test saves.
        return Data.save("PAY", payment);
    }

    private static TAppFolio home() throws Exception {
        // The number is stored before launch, so the app starts signed in and reaches Home.
        APIDao.getInstance(RuntimeEnvironment.getApplication()).storeString("userMobileNumber", MOBILE);
        TAppFolio folio = (TAppFolio) AppRun.next(AppRun.launch());
        AppRun.waitFor("home screen", () -> folio.getSupportFragmentManager().findFragmentByTag("home") instanceof Home);
        return folio;
    }

    /** Opens My Transactions from the menu; its list. */
    private static RecyclerView transactions(TAppFolio folio) {
        // Each call taps the menu item again, so the list is loaded anew, and callers must wait
        // for its rows.
        return screen(folio, R.id.action_my_transactions, "myTransactions", MyTransactions.class)
                .getView().findViewById(R.id.myTransactionsRecyclerView);
    }

    /** Taps the menu item and waits for its screen's view. */
    private static Fragment screen(TAppFolio folio, int itemId, String tag, Class<? extends Fragment> screen) {
        // clickMenuItem returns false when no item handles the id, so a missing item fails here.
        assertTrue(shadowOf(folio).clickMenuItem(itemId));
        Fragment[] found = new Fragment[1];
        // The one-slot array lets the lambda record the fragment it found. Checking the tag,
        // visibility and view as well as the class means the wait ends only once the asked-for
        // screen is shown and laid out.
        AppRun.waitFor(tag, () -> screen.isInstance(found[0] = folio.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer))
                && tag.equals(found[0].getTag()) && found[0].isVisible() && found[0].getView() != null);
        return found[0];
    }

    /** The transaction's upload status sends it back: its re-upload screen. */
    private static ReuploadDocument reupload(TAppFolio folio, int row) {
        RecyclerView items = transactions(folio);
        // Rows are read as laid-out children, so the wait needs more than row children before
        // getChildAt(row) can be used.
        AppRun.waitFor("the transactions", () -> items.getChildCount() > row);
        items.getChildAt(row).findViewById(R.id.checkStatusTV).performClick();
        DialogFragment sentBack = AppRun.dialog(folio, "msgDetailDialog");
        AppRun.waitFor("message view", () -> sentBack.getView() != null);
        // The sent-back text and the button label are checked before the tap, so a transaction
        // with any other status fails here.
        assertEquals("Your application was sent back: please upload the documents again", text(sentBack.getView(), R.id.messageInfoTV));
        assertEquals("Re-upload", text(sentBack.getView(), R.id.okButton));
        sentBack.getView().findViewById(R.id.okButton).performClick();
        Fragment[] found = new Fragment[1];
        // The wait ends on whatever ReuploadDocument is visible in the container with its view
        // created.
        AppRun.waitFor("re-upload screen", () -> (found[0] = folio.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer)) instanceof ReuploadDocument
                && found[0].isVisible() && found[0].getView() != null);
        return (ReuploadDocument) found[0];
    }

    /** A PDF as the picker hands it back; saved to My Documents or not when asked; its file id once uploaded. */
    private static String attach(TAppFolio folio, Parent form, String key, boolean keep) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The file is named after the key in the app's files directory, so a second attach for the
        // same key overwrites it; its bytes begin with a PDF header.
        File document = new File(app.getFilesDir(), key + ".pdf");
        try (FileOutputStream out = new FileOutputStream(document)) {
            out.write("%PDF-1.4 form".getBytes("UTF-8"));
        }
        // The form's picker callback is called directly with the key and the file.
        form.onSelectedFile(key, document);
        // confirmDocumentSave is answered yes to keep the file in My Documents, or no otherwise.
        click(folio, "confirmDocumentSave", keep ? R.id.yesDiscardTV : R.id.noTV);
        return uploaded().getFileId();
    }

    /** Runs the upload service that the screen started; the document it uploaded. */
    private static UploadFile uploaded() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent started;
        do {
            // getNextStartedService takes intents off the queue one at a time; intents without a
            // component or for other services are skipped, and an empty queue fails the assert.
            started = shadowOf(app).getNextStartedService();
            assertNotNull("no upload started", started);
        } while (started.getComponent() == null || !FileTransferService.class.getName().equals(started.getComponent().getClassName()));
        // The service is created and given the started intent once, with flags 0 and start id 1.
        Robolectric.buildService(FileTransferService.class, started).create().startCommand(0, 1);
        // The upload is looked up in the application's uploadKeyLabels under Form1A, the only key
        // these tests upload.
        UploadFile file = GOTServicesApplication.uploadKeyLabels.get("Form1A");
        AppRun.waitFor("Form1A uploaded", file::isCompleted);
        // The gateway must hold a record under the uploaded file's id.
        assertNotNull(Data.find(file.getFileId()));
        return file;
    }

    private static void click(TAppFolio folio, String dialogTag, int viewId) {
        DialogFragment dialog = AppRun.dialog(folio, dialogTag);
        // A dialog's view exists only after it has been shown, so the button is looked up once the
        // view is there.
        AppRun.waitFor(dialogTag + " view", () -> dialog.getView() != null);
        dialog.getView().findViewById(viewId).performClick();
    }

    private static String message(TAppFolio folio) {
        DialogFragment dialog = AppRun.dialog(folio, "msgDetailDialog");
        AppRun.waitFor("message dialog's view", () -> dialog.getView() != null);
        return text(dialog.getView(), R.id.messageInfoTV);
    }

    private static String text(View root, int id) {
        // The view under id must be a TextView; its text is returned as a plain String.
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}

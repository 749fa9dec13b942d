/*
 * Robolectric tests of the document scan SDK as the app uses it, from registering a driver with
 * the scan server to an uploaded batch. Each test starts a ScanServer, points the SDK at it
 * through a system property and resets the loads server that LoadsTest owns. Scans start from the
 * current load's menu, the Paperwork screen or the trip envelope wizard. They pass through
 * IntegrationActivity to the upload list, crop, black-and-white correction, index fields and
 * upload confirmation. Each step's activity is built from the intent the previous one started, and
 * results are fed back by hand. The picked page and camera frames are drawn in code so that the
 * SDK's image steps have real pixels to work on.
 */
package com.quanelio.drivewerner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.vellaria.transflodocscan.ui.activities.barcode.BarCodeScannerActivity;
import me.dm7.barcodescanner.core.CameraPreview;
import me.dm7.barcodescanner.core.CameraWrapper;
import me.dm7.barcodescanner.zbar.ZBarScannerView;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;
import android.Manifest;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import androidx.viewpager.widget.ViewPager;
import com.quanelio.drivewerner.fragment.loads.trip_envelope.TripEnvelopeFragment;
import com.quanelio.drivewerner.fragment.loads.trip_envelope.TripEnvelopeImageFragment;
import android.widget.EditText;
import androidx.recyclerview.widget.RecyclerView;
import com.google.gson.JsonObject;
import com.quanelio.drivewerner.fragment.loads.LoadsCurrentFragment;
import com.quanelio.drivewerner.fragment.loads.LoadsScanConfirmationFragment;
import com.quanelio.drivewerner.fragment.paperwork.PaperworkChooseTripFragment;
import com.quanelio.drivewerner.fragment.paperwork.PaperworkFragment;
import com.vellaria.transflodocscan.ui.activities.home.InstructionalActivity;
import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowToast;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.quanelio.drivewerner.activity.MainActivity;
import com.quanelio.drivewerner.helper.WernerUtils;
import com.vellaria.transflodocscan.api.PTCClient;
import com.vellaria.transflodocscan.data.Chest;
import com.vellaria.transflodocscan.ui.activities.home.IntegrationActivity;
import com.vellaria.transflodocscan.ui.activities.photo.BitonalCorrectionActivity;
import com.vellaria.transflodocscan.ui.activities.photo.CropPhotoActivity;
import com.vellaria.transflodocscan.ui.activities.uploads.UploadConfirmationActivity;
import com.vellaria.transflodocscan.ui.activities.uploads.documents.DocScanUploadFieldsActivity;
import com.vellaria.transflodocscan.ui.activities.uploads.documents.DocScanUploadsListActivity;
import com.vellaria.transflodocscan.ui.widgets.TransField;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

import stubs.ScanServer;

/**
 * The scan SDK: registration with its own server, a page from a picked image to an uploaded batch.
 * Real pixels (native graphics), as the page's crop, sharpness and black-and-white steps read them;
 * a tall screen, as in LoadsTest, shows the load screens whole.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h3000dp")
public class DocScanTest extends AppTest {

    /**
     * This is a new server for each test; the tests read the registrations and batches it
     * received.
     */
    private ScanServer scanServer;

    @Before
    public void startScanServer() {
        // The loads server is shared with LoadsTest and keeps its state across tests, so it is put
        // back to its seed first.
        LoadsTest.loads().reset();
        scanServer = ScanServer.start(0);
        // The SDK reads its server address from this property; @After clears it again.
        System.setProperty("drivewerner.scan.url", scanServer.baseUrl());
        // Camera and storage permissions are granted up front, so picking images and opening the
        // scanner do not stop at a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void stopScanServer() {
        System.clearProperty("drivewerner.scan.url");
        scanServer.stop(); // again after a test stopped it: a no-op
    }

    /** A page as a picked image file: a white sheet with black lines of "text" in a frame. */
    private static Uri pageImage() {
        // The page is 120×160 pixels: a dark grey border, with a white sheet from (15,20) to
        // (105,140).
        BufferedImage page = new BufferedImage(120, 160, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = page.createGraphics();
        g.setColor(new Color(40, 40, 40));
        g.fillRect(0, 0, 120, 160);
        g.setColor(Color.WHITE);
        g.fillRect(15, 20, 90, 120);
        g.setColor(Color.BLACK);
        // 2×2 black dots fill every other row from y 28 to 131. On alternate rows they start at x
        // 22 or 24, so neighbouring rows are offset and the sheet reads as dense, sharp print.
        for (int y = 28; y < 132; y += 2) {
            for (int x = 22 + y % 4; x < 98; x += 4) {
                g.fillRect(x, y, 2, 2);
            }
        }
        g.dispose();
        try {
            // The file name matters: the black-and-white step writes its output as this name plus
            // "_bitonal.png", which addPage waits for.
            File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked-page.png");
            ImageIO.write(page, "png", file);
            return Uri.fromFile(file);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Every view under the activity's window whose text is the given one. */
    private static List<View> viewsWithText(Activity activity, String text) {
        List<View> found = new ArrayList<>();
        // contentEquals compares the text as characters, so spans or other CharSequence types
        // still match.
        collect(activity.getWindow().getDecorView(), v -> v instanceof TextView
                && text.contentEquals(((TextView) v).getText()), found);
        return found;
    }

    private static void collect(View view, Predicate<View> test, List<View> found) {
        // The walk is depth first and includes the starting view itself.
        if (test.test(view)) {
            found.add(view);
        }
        if (view instanceof ViewGroup group) {
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), test, found);
            }
        }
    }

    private static void tap(Activity activity, String text) {
        List<View> views = viewsWithText(activity, text);
        // Exactly one view may carry the text, so an ambiguous label fails here instead of
        // clicking the wrong view.
        assertEquals("views reading " + text, 1, views.size());
        views.get(0).performClick();
    }

    /** The activity started next by this one (waiting for the SDK's background work). */
    private static Intent nextStarted(Activity activity) {
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Taps the row of the latest dialog's list that shows this text. */
    private static void pickInDialog(String text) {
        List<View> lists = new ArrayList<>();
        // The list is cleared on every pass so that a retry does not keep ListViews from an
        // earlier, unfinished look.
        waitFor(() -> {
            lists.clear();
            if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
                collect(ShadowDialog.getLatestDialog().getWindow().getDecorView(), v -> v instanceof ListView, lists);
            }
            return !lists.isEmpty();
        });
        ListView list = (ListView) lists.get(0);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            List<View> matches = new ArrayList<>();
            // Each row is built through the adapter rather than read from the ListView's children,
            // so rows that are not laid out can still be matched.
            View row = list.getAdapter().getView(i, null, list);
            collect(row, v -> v instanceof TextView && text.contentEquals(((TextView) v).getText()), matches);
            if (!matches.isEmpty()) {
                // performItemClick calls the list's item click listener with the row, its position
                // and its id, as a tap would.
                list.performItemClick(row, i, list.getAdapter().getItemId(i));
                return;
            }
        }
        throw new AssertionError("no row reads " + text);
    }

    private static <T extends Activity> ActivityController<T> open(Class<T> type, Intent intent) {
        // This asserts that the intent targets the expected activity before building it, so a
        // wrong start fails with the class name.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** Opens the current load's menu, taps "Scan Paperwork" and opens the scan the app starts. */
    private ActivityController<DocScanUploadsListActivity> scanFromCurrentLoad(MainActivity main) {
        LoadsCurrentFragment current = LoadsTest.currentLoad(main);
        current.getView().findViewById(R.id.ibMore).performClick();
        // The popup is a field of the fragment; its content view holds the menu row for scanning.
        current.popUp.getContentView().findViewById(R.id.llScanPaperwork).performClick();
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // Sign-in may start other activities first. Records are taken until the one for
        // IntegrationActivity, whose request code the result must come back under.
        while (!started.intent.getComponent().getClassName().endsWith("IntegrationActivity")) {
            started = shadowOf(main).getNextStartedActivityForResult(); // the sign-in's own starts
        }
        scanCode = started.requestCode;
        // The intent is taken from the plain started list, which still holds it after the result
        // record was consumed.
        ActivityController<IntegrationActivity> integration = open(IntegrationActivity.class, shadowOf(main).getNextStartedActivity());
        integrations.add(integration);
        ActivityController<DocScanUploadsListActivity> list = open(DocScanUploadsListActivity.class, nextStarted(integration.get()));
        // The instructions intent is taken here so that later nextStarted calls see the list's
        // next start.
        shadowOf(list.get()).getNextStartedActivity(); // the fleet's scanning instructions (see instructionsOpenFirst...)
        return list;
    }

    /**
     * The IntegrationActivity built by scanFromCurrentLoad is kept here. The upload's final intent
     * is then delivered to that same instance with newIntent.
     */
    private final List<ActivityController<IntegrationActivity>> integrations = new ArrayList<>();
    private int scanCode;

    /**
     * The scan's result back to the app, under the request code it was started with (the SDK's own
     * start of IntegrationActivity has the same intent filter, so it can't be matched by intent).
     */
    private void deliverScanResult(MainActivity main, ActivityController<IntegrationActivity> integration) {
        // The integration must already have finished, and its result code and intent are passed on
        // as they are.
        assertTrue(integration.get().isFinishing());
        shadowOf(main).callOnActivityResult(scanCode, shadowOf(integration.get()).getResultCode(),
                shadowOf(integration.get()).getResultIntent());
        // This passes at once; the wait only gives the looper work triggered by the result a turn.
        waitFor(() -> true);
    }

    /** Adds a page from a picked image: crop, black and white, document type. */
    private static void addPage(ActivityController<DocScanUploadsListActivity> list, String docType) {
        // Adding from an existing image opens the system document picker. The picked file's Uri
        // comes back as the result.
        list.get().findViewById(com.vellaria.transflodocscan.R.id.btn_add_existing).performClick();
        Intent pick = nextStarted(list.get());
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.getAction());
        shadowOf(list.get()).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(pageImage()));

        ActivityController<CropPhotoActivity> crop = open(CropPhotoActivity.class, nextStarted(list.get()));
        // The crop screen shows a progress dialog while it loads the image; Next is tapped only
        // once that dialog is gone.
        waitFor(() -> crop.get().getSupportFragmentManager().findFragmentByTag("progress_dialog") == null);
        tap(crop.get(), "Next");
        ActivityController<BitonalCorrectionActivity> bitonal = open(BitonalCorrectionActivity.class, nextStarted(crop.get()));
        File photoDir = com.vellaria.transflodocscan.util.StorageUtil.getExternalPhotoDir(bitonal.get());
        // The bitonal file appears only when the page passed the sharpness check and was converted
        // to black and white.
        waitFor(() -> new File(photoDir, "picked-page.png_bitonal.png").exists()); // sharp enough: made black and white
        tap(bitonal.get(), "Accept");
        pickInDialog(docType);
        // After the document type is picked, the correction screen starts the list again.
        // Delivering that intent to the existing list adds the page.
        list.newIntent(nextStarted(bitonal.get()));
    }

    private static int pages(ActivityController<DocScanUploadsListActivity> list) {
        // The list's adapter holds one row per added page.
        return ((ListView) list.get().findViewById(android.R.id.list)).getAdapter().getCount();
    }

    /** "Next" on the list, then the index fields, then "Next" again. */
    private static ActivityController<DocScanUploadFieldsActivity> fields(ActivityController<DocScanUploadsListActivity> list,
                                                                          String loadNumber, String driverCode) {
        tap(list.get(), "Next");
        ActivityController<DocScanUploadFieldsActivity> fields = open(DocScanUploadFieldsActivity.class, nextStarted(list.get()));
        // Fields are found by their configured field name rather than their label text, and filled
        // before Next submits them.
        fill(fields.get(), "Load Number", loadNumber);
        fill(fields.get(), "Driver Code", driverCode);
        tap(fields.get(), "Next");
        return fields;
    }

    @Test
    public void signInRegistersWithTheScanServer() {
        // Sign-in registers the driver's code with the scan server, with the default recipient as
        // its only recipient.
        signInToMain();
        waitFor(() -> scanServer.registration("ID-100101") != null);
        ScanServer.Registration registration = scanServer.registration("ID-100101");
        assertEquals(Set.of(WernerUtils.DEFAULT_RECIPIENT), registration.recipients());
        // The token the server issued has to end up as the SDK's stored password, and the client
        // has to report itself registered.
        waitFor(() -> registration.token().equals(Chest.RegistrationInfo.getPassword()));
        assertTrue(PTCClient.getInstance().isRegistered());
    }

    @Test
    public void aDriverTheScanServiceRefusesGetsTheMessageAndNoScan() {
        // This driver is refused by the scan server. Choosing a trip through the Paperwork
        // screen's "Enter a Trip ID" row has to end in a toast.
        MainActivity main = signIn("demo_driver", "Demo#404", "Kenworth", false).get();
        tapTile(main, "paperwork");
        PaperworkFragment paperwork = LoadsTest.waitShown(main, PaperworkFragment.class);
        paperwork.getView().findViewById(R.id.btn_scan).performClick();
        PaperworkChooseTripFragment chooser = LoadsTest.waitShown(main, PaperworkChooseTripFragment.class);
        RecyclerView trips = chooser.getView().findViewById(R.id.rv);
        waitFor(() -> !LoadsTest.rowTexts(trips).isEmpty() && LoadsTest.rowTexts(trips).toString().contains("ENTER A TRIP ID"));
        LoadsTest.rowWith(trips, "ENTER A TRIP ID").performClick();
        LoadsTest.dialogWith("Enter a Trip ID");
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_text)).setText("T7777");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();

        waitFor(() -> "Could not register".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // No registration is recorded, and the main screen starts no scan.
        assertNull(scanServer.registration("ID-DEMO01"));
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void scanPaperworkForTheCurrentLoad() {
        MainActivity main = signInToMain();
        ActivityController<DocScanUploadsListActivity> list = scanFromCurrentLoad(main);
        // One page is added as a Bill of Lading and sent with load number 4471203.
        addPage(list, "Bill of Lading");
        assertEquals(1, pages(list));
        ActivityController<UploadConfirmationActivity> confirm = open(UploadConfirmationActivity.class,
                nextStarted(fields(list, "4471203", "ID-100101").get()));
        assertEquals("1 page", ((TextView) confirm.get().findViewById(com.vellaria.transflodocscan.R.id.tv_no_pages_to_upload)).getText().toString());
        confirm.get().findViewById(com.vellaria.transflodocscan.R.id.btn_send_all).performClick();
        ActivityController<IntegrationActivity> integration = integrations.get(0);
        integration.newIntent(nextStarted(confirm.get()));
        // The result goes back under the scan's request code, and the app shows the confirmation.
        deliverScanResult(main, integration);

        ScanServer.Batch batch = scanServer.batches().get(0);
        // The server's 12-digit confirmation number 771200000001 is shown in groups of four:
        // 7712-0000-0001.
        assertEquals("771200000001", batch.confirmationNumber());
        LoadsScanConfirmationFragment shown = LoadsTest.waitShown(main, LoadsScanConfirmationFragment.class);
        assertEquals("7712-0000-0001", ((TextView) shown.getView().findViewById(R.id.fragment_scan_confirmation_code_tv)).getText().toString());
        // The app also records the document on the loads server for the driver, with the current
        // load's trip id and one page.
        waitFor(() -> LoadsTest.loads().document("ID-100101", "771200000001") != null);
        assertEquals("T1001", LoadsTest.loads().document("ID-100101", "771200000001").get("tripId").getAsString());
        assertEquals(1, LoadsTest.loads().document("ID-100101", "771200000001").get("numberOfPages").getAsInt());
        // The batch zip: the black-and-white page and BatchInfo.json naming it, its type and the fields.
        assertEquals(Set.of("1.png", "BatchInfo.json"), batch.entries().keySet());
        JsonObject info = batch.batchInfo();
        assertEquals("DRIVEWERNER", info.get("recipientId").getAsString());
        assertEquals("1.png", info.getAsJsonArray("documents").get(0).getAsJsonObject().get("name").getAsString());
        // The picked type "Bill of Lading" is sent as "BOL". The fields list keeps an empty
        // BolNumber that was never filled.
        assertEquals("BOL", info.getAsJsonArray("documents").get(0).getAsJsonObject().get("value").getAsString());
        assertEquals("[{\"name\":\"LoadNumber\",\"value\":\"4471203\"},{\"name\":\"DriverCode\",\"value\":\"ID-100101\"},{\"name\":\"BolNumber\",\"value\":\"\"}]",
                info.getAsJsonArray("RecipientFields").toString());
    }

    /** A scan whose recipient the driver doesn't have ends cancelled. */
    @Test
    public void aScanWithoutItsRecipientEndsCancelled() {
        Intent intent = new Intent(scanFromCurrentLoad(signInToMain()).get().getIntent());
        // The upload list is started again from the same intent, minus the recipient extra;
        // without it the list has to finish at once, cancelled.
        intent.removeExtra("recipient_model_extra");
        DocScanUploadsListActivity list = Robolectric.buildActivity(DocScanUploadsListActivity.class, intent).setup().get();
        assertTrue(list.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(list).getResultCode());
    }

    @Test
    public void tripEnvelopeScanSendsTheEnvelopeFormAsItsPage() {
        MainActivity main = signInToMain();
        LoadsCurrentFragment current = LoadsTest.currentLoad(main);
        current.getView().findViewById(R.id.ibMore).performClick();
        current.popUp.getContentView().findViewById(R.id.llGenerateTripEnvelope).performClick();
        TripEnvelopeFragment wizard = LoadsTest.waitShown(main, TripEnvelopeFragment.class);
        ViewPager steps = wizard.getView().findViewById(R.id.viewPager);
        // The wizard starts on page 0. Four Next taps move it through pages 1 to 4, and a fifth
        // opens the envelope image screen.
        for (int step = 1; step < 5; step++) {
            int expected = step;
            wizard.getView().findViewById(R.id.bn_next).performClick();
            waitFor(() -> steps.getCurrentItem() == expected);
        }
        wizard.getView().findViewById(R.id.bn_next).performClick();
        TripEnvelopeImageFragment image = LoadsTest.waitShown(main, TripEnvelopeImageFragment.class);
        // The image is awaited until its bitmap is set, then bScan starts the scan.
        waitFor(() -> ((ImageView) image.getView().findViewById(R.id.ivtTripEnvelope)).getDrawable() instanceof BitmapDrawable);
        image.getView().findViewById(R.id.bScan).performClick();

        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        ActivityController<IntegrationActivity> integration = open(IntegrationActivity.class, shadowOf(main).getNextStartedActivity());
        ActivityController<DocScanUploadsListActivity> list = open(DocScanUploadsListActivity.class, nextStarted(integration.get()));
        shadowOf(list.get()).getNextStartedActivity(); // the fleet's scanning instructions
        File photoDir = com.vellaria.transflodocscan.util.StorageUtil.getExternalPhotoDir(list.get());
        // The envelope's image is converted to black and white and added as the only page, with no
        // picking step.
        waitFor(() -> new File(photoDir, "tripenvelope_tmp.tif_bitonal.png").exists()); // the envelope, black and white
        waitFor(() -> pages(list) == 1);
        ActivityController<UploadConfirmationActivity> confirm = open(UploadConfirmationActivity.class,
                nextStarted(fields(list, "4471203", "ID-100101").get()));
        confirm.get().findViewById(com.vellaria.transflodocscan.R.id.btn_send_all).performClick();
        waitFor(() -> scanServer.batches().size() == 1);
        // The batch carries the envelope as its first page, 1.png.
        assertTrue(scanServer.batches().get(0).entries().containsKey("1.png"));
    }

    @Test
    public void indexFieldsTheScanServerRejectsAreListedForEditing() {
        MainActivity main = signInToMain();
        ActivityController<DocScanUploadsListActivity> list = scanFromCurrentLoad(main);
        addPage(list, "Fuel or Toll Receipt");
        // The driver code ID-100202 does not match the registered driver. The server's rejection
        // is listed in a dialog that counts the invalid fields.
        ActivityController<DocScanUploadFieldsActivity> fields = fields(list, "4471203", "ID-100202");
        LoadsTest.dialogWith("1 field is not valid");
        String listed = texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).toString();
        assertTrue(listed, listed.contains("-Driver Code: does not match the registered driver"));
        // Edit fields returns to the form; after the code is corrected, Next goes on to the
        // confirmation.
        LoadsTest.clickable(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Edit fields").performClick();
        fill(fields.get(), "Driver Code", "ID-100101");
        tap(fields.get(), "Next");
        ActivityController<UploadConfirmationActivity> confirm = open(UploadConfirmationActivity.class, nextStarted(fields.get()));
        confirm.get().findViewById(com.vellaria.transflodocscan.R.id.btn_send_all).performClick();
        waitFor(() -> scanServer.batches().size() == 1);
        // The batch carries the corrected fields alone.
        assertEquals("[{\"name\":\"LoadNumber\",\"value\":\"4471203\"},{\"name\":\"DriverCode\",\"value\":\"ID-100101\"},{\"name\":\"BolNumber\",\"value\":\"\"}]",
                scanServer.batches().get(0).batchInfo().getAsJsonArray("RecipientFields").toString());
    }

    @Test
    public void discardingPagesAndAFailedUploadEndAsTheSdkSays() {
        MainActivity main = signInToMain();
        ActivityController<DocScanUploadsListActivity> list = scanFromCurrentLoad(main);
        addPage(list, "Bill of Lading");
        ListView rows = list.get().findViewById(android.R.id.list);
        // The row is built through the adapter so that its remove button can be clicked without
        // layout. A confirmation follows, and then the list is empty.
        rows.getAdapter().getView(0, null, rows).findViewById(com.vellaria.transflodocscan.R.id.ib_upload_remove).performClick();
        LoadsTest.clickable(LoadsTest.dialogWith("Remove this page?"), "Yes").performClick();
        waitFor(() -> pages(list) == 0);
        // Next with no pages shows a dialog instead of moving on.
        tap(list.get(), "Next");
        LoadsTest.dialogWith("Scan at least one page first.");

        addPage(list, "Bill of Lading");
        ActivityController<UploadConfirmationActivity> confirm = open(UploadConfirmationActivity.class,
                nextStarted(fields(list, "4471203", "ID-100101").get()));
        // Once the scan server has stopped, sending fails with the network message, and the
        // confirmation screen starts nothing.
        scanServer.stop(); // the scan service goes away
        confirm.get().findViewById(com.vellaria.transflodocscan.R.id.btn_send_all).performClick();
        LoadsTest.dialogWith("A network problem occurred. Please try again.");
        assertNull(shadowOf(confirm.get()).getNextStartedActivity());

        confirm.get().findViewById(com.vellaria.transflodocscan.R.id.btn_discard_all).performClick();
        // Discarding all pages after confirming goes back to the integration screen, which
        // finishes.
        LoadsTest.clickable(LoadsTest.dialogWith("Discard all scanned pages?"), "Yes").performClick();
        ActivityController<IntegrationActivity> integration = integrations.get(0);
        integration.newIntent(nextStarted(confirm.get()));
        assertTrue(integration.get().isFinishing());
        // Discarding answers RESULT_OK without a scan result: the app neither confirms nor reports an abort.
        deliverScanResult(main, integration);
        // Neither a confirmation screen nor a toast appears.
        assertNull(LoadsTest.shown(main, LoadsScanConfirmationFragment.class));
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    /** The document type dialog, shown when the screen turns, still lists the types and takes the pick. */
    @Test
    public void documentTypeDialogStillTakesThePickAfterTheScreenTurns() {
        ActivityController<DocScanUploadsListActivity> list = scanFromCurrentLoad(signInToMain());
        shownView(list.get().findViewById(com.vellaria.transflodocscan.R.id.btn_add_existing)).performClick();
        Intent pick = nextStarted(list.get());
        shadowOf(list.get()).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(pageImage()));
        ActivityController<CropPhotoActivity> crop = open(CropPhotoActivity.class, nextStarted(list.get()));
        waitFor(() -> crop.get().getSupportFragmentManager().findFragmentByTag("progress_dialog") == null);
        // The first view reading Next is used. The screen may show more than one, so tap's
        // exactly-one check is not used.
        shownView(viewsWithText(crop.get(), "Next").get(0)).performClick();
        ActivityController<BitonalCorrectionActivity> bitonal = open(BitonalCorrectionActivity.class, nextStarted(crop.get()));
        File photoDir = com.vellaria.transflodocscan.util.StorageUtil.getExternalPhotoDir(bitonal.get());
        waitFor(() -> new File(photoDir, "picked-page.png_bitonal.png").exists());
        shownView(viewsWithText(bitonal.get(), "Accept").get(0)).performClick();
        LoadsTest.dialogWith("Choose document type");
        // The correction screen is recreated while the type dialog is up. The dialog shown
        // afterwards is found among all shown dialogs by its title, since the latest may not be
        // it.
        bitonal.recreate();
        List<View> lists = new ArrayList<>();
        ShadowDialog.getShownDialogs().stream().filter(d -> d.isShowing() && texts(d.getWindow().getDecorView()).contains("Choose document type"))
                .forEach(d -> collect(d.getWindow().getDecorView(), v -> v instanceof ListView, lists));
        ListView types = (ListView) lists.get(0);
        assertEquals("Bill of Lading", texts(types.getChildAt(0)).get(0));
        // The first child is the first type, Bill of Lading; clicking it has to produce the start
        // that adds the page.
        types.performItemClick(shownView(types.getChildAt(0)), 0, types.getItemIdAtPosition(0));
        list.newIntent(nextStarted(bitonal.get()));
        assertEquals(1, pages(list));
    }

    @Test
    public void instructionsOpenBeforeTheFirstPageAndLeavingThemClosesTheScan() {
        MainActivity main = signInToMain();
        LoadsCurrentFragment current = LoadsTest.currentLoad(main);
        current.getView().findViewById(R.id.ibMore).performClick();
        current.popUp.getContentView().findViewById(R.id.llScanPaperwork).performClick();
        // Here IntegrationActivity is read from the plain started list, so the instructions intent
        // is still waiting on the upload list.
        ActivityController<IntegrationActivity> integration = open(IntegrationActivity.class, nextStarted(main));
        ActivityController<DocScanUploadsListActivity> list = open(DocScanUploadsListActivity.class, nextStarted(integration.get()));
        Intent instructions = nextStarted(list.get());
        ActivityController<InstructionalActivity> page = open(InstructionalActivity.class, instructions);
        // Accepting the instructions returns RESULT_OK, and the list keeps scanning.
        tap(page.get(), "Accept");
        assertEquals(Activity.RESULT_OK, shadowOf(page.get()).getResultCode());
        shadowOf(list.get()).receiveResult(instructions, Activity.RESULT_OK, null);
        assertFalse(list.get().isFinishing());

        list.get().findViewById(com.vellaria.transflodocscan.R.id.btn_add_existing); // still scanning
        // Opening the instructions again and pressing back returns RESULT_CANCELED, and the list
        // then finishes.
        ActivityController<InstructionalActivity> again = open(InstructionalActivity.class, instructions);
        again.get().onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(again.get()).getResultCode());
        shadowOf(list.get()).receiveResult(instructions, Activity.RESULT_CANCELED, null);
        assertTrue(list.get().isFinishing());
    }

    @Test
    public void aBarcodeFieldIsFilledFromTheCamerasFrameAndBackLeavesItAsItWas() {
        MainActivity main = signInToMain();
        ActivityController<DocScanUploadsListActivity> list = scanFromCurrentLoad(main);
        addPage(list, "Bill of Lading");
        tap(list.get(), "Next");
        ActivityController<DocScanUploadFieldsActivity> fields = open(DocScanUploadFieldsActivity.class, nextStarted(list.get()));
        TransField bol = field(fields.get(), "BOL Number");
        bol.getImageButton().performClick();
        Intent scan = nextStarted(fields.get());

        // The phone's back camera, mounted sideways as usual, and a phone-shaped screen.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        // The qualifiers are switched to a phone-sized screen before the scanner opens; the
        // class's 3000dp height applies to the other screens.
        RuntimeEnvironment.setQualifiers("w400dp-h700dp");
        ActivityController<BarCodeScannerActivity> scanner = open(BarCodeScannerActivity.class, scan);
        Camera camera = previewingCamera(scanner);
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The frames are sized from the camera's preview size, because the scanner reads each byte
        // array as a frame of that size.
        shadowOf(camera).invokePreviewCallback(frameWithQrCode(null, size.width, size.height));
        waitFor(() -> true);
        // A blank frame yields no code, so the scanner stays open for the next frame.
        assertFalse(scanner.get().isFinishing()); // nothing in sight: it scans the next frame
        // A frame with a QR code ends the scanner with RESULT_OK, the text, and the format name
        // QRCODE.
        shadowOf(camera).invokePreviewCallback(frameWithQrCode("BOL-558120", size.width, size.height));
        waitFor(() -> scanner.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(scanner.get()).getResultCode());
        Intent result = shadowOf(scanner.get()).getResultIntent();
        assertEquals("BOL-558120", result.getStringExtra("BarCodeScannedResults"));
        assertEquals("QRCODE", result.getStringExtra("BarCodeScannedFormat"));
        // Pausing the scanner releases the camera.
        scanner.pause();
        assertTrue(shadowOf(camera).isReleased());
        // The result is fed back to the fields screen under the scan intent, which fills the BOL
        // field.
        shadowOf(fields.get()).receiveResult(scan, Activity.RESULT_OK, result);
        assertEquals("BOL-558120", bol.getText().toString());

        // Pressing back in a second scanner cancels it, and the field keeps its earlier value.
        ActivityController<BarCodeScannerActivity> again = open(BarCodeScannerActivity.class, scan);
        again.get().onBackPressed();
        assertTrue(again.get().isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(again.get()).getResultCode());
        shadowOf(fields.get()).receiveResult(scan, Activity.RESULT_CANCELED, null);
        assertEquals("BOL-558120", bol.getText().toString());
    }

    /** Types into the index field labelled with this name. */
    private static void fill(Activity activity, String fieldName, String value) {
        field(activity, fieldName).setText(value);
    }

    private static TransField field(Activity activity, String fieldName) {
        List<View> found = new ArrayList<>();
        // The match is on the field config's name, not on the visible label; exactly one field may
        // have it.
        collect(activity.getWindow().getDecorView(), v -> v instanceof TransField
                && fieldName.equals(((TransField) v).getFieldConfig().getFieldName()), found);
        assertEquals(fieldName, 1, found.size());
        return (TransField) found.get(0);
    }

    /** A camera preview frame (grey, Y800): white, with this text's QR code drawn in its middle. */
    private static byte[] frameWithQrCode(String text, int width, int height) {
        // Y800 is one byte of luminance per pixel, so the frame has width × height bytes; every
        // byte starts white (0xff).
        byte[] frame = new byte[width * height];
        java.util.Arrays.fill(frame, (byte) 0xff);
        if (text != null) {
            // The code's requested side is a third of the shorter edge: for a 640×480 preview, 480
            // / 3 = 160 pixels.
            int side = Math.min(width, height) / 3;
            BitMatrix code;
            try {
                code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
            } catch (WriterException e) {
                throw new AssertionError(e);
            }
            // The code is centred by integer division. For example, a 160-pixel code in a 640×480
            // frame starts at left 240, top 160.
            int left = (width - code.getWidth()) / 2, top = (height - code.getHeight()) / 2;
            for (int y = 0; y < code.getHeight(); y++) {
                for (int x = 0; x < code.getWidth(); x++) {
                    // Row-major indexing puts pixel (left + x, top + y) at (top + y) × width +
                    // left + x. Set modules become black (0), and the rest stay white.
                    frame[(top + y) * width + left + x] = code.get(x, y) ? 0 : (byte) 0xff;
                }
            }
        }
        return frame;
    }

    /** The camera the scanner screen opened once its preview is laid out (the device's surface then shows it). */
    private static Camera previewingCamera(ActivityController<BarCodeScannerActivity> scanner) {
        // The scanner's content view has a ZBarScannerView as its first child.
        ZBarScannerView view = (ZBarScannerView) ((ViewGroup) scanner.get().findViewById(android.R.id.content)).getChildAt(0);
        List<View> previews = new ArrayList<>();
        waitFor(() -> {
            previews.clear();
            // Only a preview with a width above 0 has been laid out; the wait lasts until one
            // exists.
            collect(view, v -> v instanceof CameraPreview && v.getWidth() > 0, previews);
            return !previews.isEmpty();
        });
        ((CameraPreview) previews.get(0)).showCameraPreview(); // what its surfaceChanged does on a device
        // The camera is read from the view's private wrapper field, so the test can feed frames to
        // the same Camera object and later check that it was released.
        return ((CameraWrapper) ReflectionHelpers.getField(view, "mCameraWrapper")).mCamera;
    }
}

package com.quanelio.drivewerner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.quanelio.drivewerner.activity.MainActivity;
import com.quanelio.drivewerner.helper.WernerUtils;
import com.vellaria.transflodocscan.api.PTCClient;
import com.vellaria.transflodocscan.api.entity.PTCScanResult;
import com.vellaria.transflodocscan.api.scan.PTCScan;
import com.vellaria.transflodocscan.data.Chest;
import com.vellaria.transflodocscan.ui.activities.home.IntegrationActivity;
import com.vellaria.transflodocscan.ui.activities.photo.BitonalCorrectionActivity;
import com.vellaria.transflodocscan.ui.activities.photo.CropPhotoActivity;
import com.vellaria.transflodocscan.ui.activities.uploads.UploadConfirmationActivity;
import com.vellaria.transflodocscan.ui.activities.uploads.documents.DocScanUploadFieldsActivity;
import com.vellaria.transflodocscan.ui.activities.uploads.documents.DocScanUploadsListActivity;
import com.vellaria.transflodocscan.ui.widgets.TransField;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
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
 * Real pixels (native graphics), as the page's crop, sharpness and black-and-white steps read them.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DocScanTest extends AppTest {

    private static ScanServer scanServer;

    @BeforeClass
    public static void startScanServer() {
        scanServer = ScanServer.start(0);
        System.setProperty("drivewerner.scan.url", scanServer.baseUrl());
    }

    @AfterClass
    public static void stopScanServer() {
        System.clearProperty("drivewerner.scan.url");
        scanServer.stop();
    }

    /** A page as a picked image file: a white sheet with black lines of "text" in a frame. */
    private static Uri pageImage() {
        BufferedImage page = new BufferedImage(120, 160, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = page.createGraphics();
        g.setColor(new Color(40, 40, 40));
        g.fillRect(0, 0, 120, 160);
        g.setColor(Color.WHITE);
        g.fillRect(15, 20, 90, 120);
        g.setColor(Color.BLACK);
        for (int y = 28; y < 132; y += 2) {
            for (int x = 22 + y % 4; x < 98; x += 4) {
                g.fillRect(x, y, 2, 2);
            }
        }
        g.dispose();
        try {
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
        collect(activity.getWindow().getDecorView(), v -> v instanceof TextView
                && text.contentEquals(((TextView) v).getText()), found);
        return found;
    }

    private static void collect(View view, Predicate<View> test, List<View> found) {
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
            View row = list.getAdapter().getView(i, null, list);
            collect(row, v -> v instanceof TextView && text.contentEquals(((TextView) v).getText()), matches);
            if (!matches.isEmpty()) {
                list.performItemClick(row, i, list.getAdapter().getItemId(i));
                return;
            }
        }
        throw new AssertionError("no row reads " + text);
    }

    private static <T extends Activity> ActivityController<T> open(Class<T> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    @Test
    public void signInRegistersWithTheScanServer() {
        MainScreenTest.signInToMain();
        waitFor(() -> scanServer.registration("ID-100101") != null);
        ScanServer.Registration registration = scanServer.registration("ID-100101");
        assertEquals(Set.of(WernerUtils.DEFAULT_RECIPIENT), registration.recipients());
        waitFor(() -> registration.token().equals(Chest.RegistrationInfo.getPassword()));
        assertTrue(PTCClient.getInstance().isRegistered());
    }

    @Test
    public void pageFromPickedImageIsUploadedAndConfirmed() throws Exception {
        MainActivity main = MainScreenTest.signInToMain();
        waitFor(() -> scanServer.registration("ID-100101") != null && PTCClient.getInstance().isRegistered());
        Intent scan = new PTCScan.Builder().setClient(PTCClient.getInstance()).hideConfirmationViewer(true).build()
                .getScanIntent(main, WernerUtils.recipient);

        ActivityController<IntegrationActivity> integration = open(IntegrationActivity.class, scan);
        ActivityController<DocScanUploadsListActivity> list = open(DocScanUploadsListActivity.class,
                nextStarted(integration.get()));
        shadowOf(list.get()).getNextStartedActivity(); // the fleet's scanning instructions
        list.get().findViewById(com.vellaria.transflodocscan.R.id.btn_add_existing).performClick();
        Intent pick = nextStarted(list.get());
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.getAction());
        shadowOf(list.get()).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(pageImage()));

        ActivityController<CropPhotoActivity> crop = open(CropPhotoActivity.class, nextStarted(list.get()));
        waitFor(() -> crop.get().getSupportFragmentManager().findFragmentByTag("progress_dialog") == null);
        tap(crop.get(), "Next");
        ActivityController<BitonalCorrectionActivity> bitonal = open(BitonalCorrectionActivity.class, nextStarted(crop.get()));
        File photoDir = com.vellaria.transflodocscan.util.StorageUtil.getExternalPhotoDir(bitonal.get());
        waitFor(() -> new File(photoDir, "picked-page.png_bitonal.png").exists()); // sharp enough: made black and white
        tap(bitonal.get(), "Accept");
        pickInDialog("Bill of Lading");
        list.newIntent(nextStarted(bitonal.get()));
        assertEquals(1, ((android.widget.ListView) list.get().findViewById(android.R.id.list)).getAdapter().getCount());

        tap(list.get(), "Next");
        ActivityController<DocScanUploadFieldsActivity> fields = open(DocScanUploadFieldsActivity.class, nextStarted(list.get()));
        fill(fields.get(), "Load Number", "4471203");
        fill(fields.get(), "Driver Code", "ID-100101");
        tap(fields.get(), "Next");
        ActivityController<UploadConfirmationActivity> confirm = open(UploadConfirmationActivity.class, nextStarted(fields.get()));
        assertEquals("1 page", ((TextView) confirm.get().findViewById(com.vellaria.transflodocscan.R.id.tv_no_pages_to_upload)).getText().toString());
        confirm.get().findViewById(com.vellaria.transflodocscan.R.id.btn_send_all).performClick();
        integration.newIntent(nextStarted(confirm.get()));

        assertEquals(Activity.RESULT_OK, shadowOf(integration.get()).getResultCode());
        PTCScanResult result = new PTCScan.Builder().setClient(PTCClient.getInstance()).build()
                .getScanResult(shadowOf(integration.get()).getResultIntent());
        ScanServer.Batch batch = scanServer.batches().get(scanServer.batches().size() - 1);
        assertEquals(batch.confirmationNumber(), result.getConfirmationNumber());
        assertEquals(1, result.getNumberOfImages());
        assertEquals(Set.of("1.png", "BatchInfo.json"), batch.entries().keySet());
        assertEquals("BOL", batch.batchInfo().getAsJsonArray("documents").get(0).getAsJsonObject().get("value").getAsString());
        assertEquals("4471203", batch.batchInfo().getAsJsonArray("RecipientFields").get(0).getAsJsonObject().get("value").getAsString());
    }

    /** Types into the index field labelled with this name. */
    private static void fill(Activity activity, String fieldName, String value) {
        List<View> found = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), v -> v instanceof TransField
                && fieldName.equals(((TransField) v).getFieldConfig().getFieldName()), found);
        assertEquals(fieldName, 1, found.size());
        ((TransField) found.get(0)).setText(value);
    }
}

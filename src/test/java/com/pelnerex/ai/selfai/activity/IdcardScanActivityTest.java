/*
 * Tests IdcardScanActivity's album path end to end. setUp opens the screen for side 1 with a
 * destination file. pick taps the album entry and answers the ACTION_PICK request it raised.
 * Gallery acts as the media provider, so the picked content Uri resolves to a real image file.
 * With a photo picked, pressing finish must upload the saved file for OCR and return an
 * IDCardScanEntity. With the picker cancelled, finish only shows an error toast. tearDown stops
 * the backend and restores Gallery's shared static photo so one test cannot leak into the next.
 */
package com.pelnerex.ai.selfai.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static robolectric.Wait.until;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.pelnerex.ai.selfai.R;
import com.pelnerex.ai.selfai.entity.IDCardScanEntity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.Map;

import javax.imageio.ImageIO;

import robolectric.Servers;
import servers.ChatBackend;

/** The ID card scan screen started for a result with the side and the path to save to. */
@RunWith(RobolectricTestRunner.class)
public class IdcardScanActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Gallery.photo is static and is replaced by a test, so its value at construction is kept for
     * tearDown to put back.
     */
    private final File galleryPhoto = Gallery.photo;
    private ChatBackend backend;
    private File saved;
    private IdcardScanActivity screen;

    @Before
    public void setUp() throws Exception {
        backend = Servers.chatBackend();
        // Marks the app's external files directory as mounted so the screen can write the picture
        // there.
        ShadowEnvironment.setExternalStorageState(context.getExternalFilesDir(null), Environment.MEDIA_MOUNTED);
        // Destination the screen is told to save to. The result's frontPath and the uploaded bytes
        // are both checked against this file.
        saved = new File(context.getExternalFilesDir(null), "idcard/front.jpg");
        // Side 1 is the side the result later reports as frontPath.
        Intent intent = new Intent(context, IdcardScanActivity.class)
                .putExtra(IdcardScanActivity.IDCARD_F_B, 1).putExtra(IdcardScanActivity.IDCARD_PATH, saved.getPath());
        screen = Robolectric.buildActivity(IdcardScanActivity.class, intent).setup().get();
    }

    @After
    public void tearDown() {
        backend.stop();
        // Restoring the static field keeps one test's temp file from being served to a later test.
        Gallery.photo = galleryPhoto;
    }

    /** Taps the album entry and answers the picker with this result. */
    private void pick(int resultCode, Intent data) {
        screen.findViewById(R.id.scan_ll_album).performClick();
        // The album tap must have started an activity for a result, or this returns null and the
        // next line fails.
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, request.intent.getAction());
        // Delivers the answer to the screen's onActivityResult with the same request intent, so
        // the request code matches.
        shadowOf(screen).receiveResult(request.intent, resultCode, data);
    }

    /** The gallery: its one picture is a file on the device. */
    public static class Gallery extends ContentProvider {
        /**
         * Static because Robolectric creates the provider instance itself; the test sets the file
         * before the screen queries.
         */
        static File photo;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Whatever Uri or projection is asked for, the answer is a single row with the file
            // path in the DATA column.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{photo.getPath()});
            return cursor;
        }

        @Override
        public boolean onCreate() {
            // Returning true reports the provider as loaded.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void aPickedPhotoIsUploadedAndTheResultReturned() throws Exception {
        // An all-black 856×540 PNG in a temp file serves as the card photo.
        File photo = Gallery.photo = File.createTempFile("card", ".png");
        ImageIO.write(new BufferedImage(856, 540, BufferedImage.TYPE_INT_RGB), "png", photo);
        Uri picked = Uri.parse("content://media/external/images/media/7");
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        // Opening the picked Uri as a stream then reads the same file that the provider's DATA
        // column points at.
        shadowOf(context.getContentResolver()).registerInputStream(picked, new FileInputStream(photo));
        pick(Activity.RESULT_OK, new Intent().setData(picked));
        screen.findViewById(R.id.scan_btn_finish).performClick();
        // Finishing is the signal that the upload round trip is over and the result intent has
        // been set.
        until("the result", screen::isFinishing);

        IDCardScanEntity result = shadowOf(screen).getResultIntent().getParcelableExtra(IdcardScanActivity.IDCARD_RESULT);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(200, result.code);
        assertEquals(saved.getPath(), result.frontPath);
        // First OCR form the backend received; its fileId names the uploaded bytes.
        Map<String, String> upload = backend.ocrs.get(0);
        assertEquals("1002", upload.get("atomServiceBid"));
        // The uploaded file must be byte-for-byte the one the screen saved at the destination
        // path.
        assertArrayEquals(Files.readAllBytes(saved.toPath()), backend.files.get(upload.get("fileId")));
    }

    @Test
    public void withNoPhotoPickedNothingIsUploaded() throws Exception {
        // A cancelled pick with no data leaves the screen without a photo.
        pick(Activity.RESULT_CANCELED, null);
        screen.findViewById(R.id.scan_btn_finish).performClick();
        // The toast is the only visible reaction; waiting on it also gives any upload time to
        // happen.
        until("the toast", () -> "照片有误请重新拍摄".equals(ShadowToast.getTextOfLatestToast()));

        assertTrue(backend.ocrs.isEmpty());
        // The screen stays open so the user can try again.
        assertFalse(screen.isFinishing());
    }
}

/*
 * Takes the game's picture request through the gallery and crop steps with no real apps. Gallery
 * is registered as the media store and answers every query with one row whose DATA column is the
 * path of a file created in external storage. The test presses the game's picture button, chooses
 * the gallery, and answers the pick intent and then the crop intent that the activity started for
 * a result. The game's log then names the output file, which must exist and equal the crop
 * intent's EXTRA_OUTPUT.
 */
package com.ixtalor.sdk.ui.picture;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.ixtalor.sdk.SdkTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The game asks the player for a picture: picked from the gallery, cropped, and handed to the
 * game's callback as a file.
 */
@RunWith(RobolectricTestRunner.class)
public class PictureSelectorTest extends SdkTestSupport {

    /**
     * The gallery's media store: every picked item is the one picture in shared storage.
     */
    public static class Gallery extends ContentProvider {
        /**
         * Static, so the provider instance that Robolectric creates sees the file the test sets;
         * it must be set before any query.
         */
        static File picture;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Projection, selection and sort order are ignored; the one row holds only the DATA
            // path.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{picture.getAbsolutePath()});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Insert, delete and update are not used by the flow and change nothing.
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
    public void pictureFromTheGalleryReachesTheGameCroppedAsAFile() throws Exception {
        Gallery.picture = new File(Environment.getExternalStorageDirectory(), "holiday.jpg");
        // An empty file is enough; the provider reports only its path.
        Gallery.picture.createNewFile();
        // Registered under MediaStore.AUTHORITY so that media content URIs resolve to Gallery.
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        register();
        // Permissions are granted before the button is pressed so that the selector can open.
        grantPermissions();
        press("picture");
        click("picture_selector_gallery");

        ShadowActivity game = shadowOf(activity);
        ShadowActivity.IntentForResult pick = game.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The returned URI carries item id 1, which Gallery ignores, always answering with the
        // same picture.
        game.receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1")));
        ShadowActivity.IntentForResult crop = game.getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        // The crop result carries no data; the game's file is the one named in EXTRA_OUTPUT, as
        // the last assert checks.
        game.receiveResult(crop.intent, Activity.RESULT_OK, new Intent());

        waitForLog("picture: ");
        Matcher m = Pattern.compile("picture: (.+)").matcher(log());
        assertTrue(m.find());
        File file = new File(m.group(1));
        assertTrue(file.exists());
        assertEquals(Uri.fromFile(file), crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
    }
}

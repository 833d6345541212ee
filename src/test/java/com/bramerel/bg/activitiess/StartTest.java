/*
 * Tests the start screen: the permissions it asks for on creation, the album button, and the
 * gallery and camera sources. Photo clicks are captured as chooser intents started for result and
 * answered through receiveResult. The tests then check the activity started and
 * Start.scaledBitmap, the static bitmap the screen fills. The static helpers here are reused by
 * the positioning screen's tests.
 */
package com.bramerel.bg.activitiess;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.bramerel.background.remover.eraser.touch.remove.editor.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {
    private final Start start = Robolectric.setupActivity(Start.class);

    /** FileProvider keeps its roots in a static map, and each test has a cache folder of its own. */
    @Before
    public void forgetFileProviderRootsBeforeEachTest() throws ReflectiveOperationException {
        forgetFileProviderRoots();
    }

    /**
     * Reads the private static sCache field of the support library's FileProvider by reflection
     * and empties it. get(null) works because the field is static, and getDeclaredField throws if
     * the field name does not match.
     */
    static void forgetFileProviderRoots() throws ReflectiveOperationException {
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /**
     * Clears the queue after taking the result intent, so a later getNextStartedActivity sees only
     * what the result handling starts.
     */
    private Intent clickForChooser(int id) {
        start.findViewById(id).performClick();
        Intent chooser = shadowOf(start).getNextStartedActivityForResult().intent;
        shadowOf(start).clearNextStartedActivities();
        return chooser;
    }

    /**
     * Fills the whole picture with one opaque blue and writes it at quality 100. PNG ignores the
     * quality value, while JPEG uses it.
     */
    static File writePicture(File file, int width, int height, Bitmap.CompressFormat format) throws IOException {
        Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        picture.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(format, 100, out);
        }
        return file;
    }

    @Test
    public void asksForPermissionsAndOpensTheAlbum() {
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA}, shadowOf(start).getLastRequestedPermission().requestedPermissions);
        start.findViewById(R.id.mycreation).performClick();
        assertEquals(AlbumActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void galleryAndCameraOfferPickingAndTakingAPhoto() {
        for (int id : new int[]{R.id.gallery, R.id.cameraa}) {
            Intent chooser = clickForChooser(id);
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_PICK, pick.getAction());
            assertEquals("image/*", pick.getType());
            // The camera intent travels as the chooser's first initial intent, listed alongside
            // the pick targets, and it must carry an output location.
            Intent capture = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
            assertNotNull(capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        }
    }

    @Test
    public void pickedPictureOpensTheEraserAtHalfItsDecodedSize() throws IOException {
        Intent chooser = clickForChooser(R.id.gallery);
        File picture = writePicture(new File(start.getCacheDir(), "picked.png"), 1400, 1300, Bitmap.CompressFormat.PNG);
        shadowOf(start).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        assertEquals(EraserActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
        // Sampled by 2, the largest power of two that keeps 600x600: 700x650, then halved.
        assertEquals(350, Start.scaledBitmap.getWidth());
        assertEquals(325, Start.scaledBitmap.getHeight());
    }

    @Test
    public void cameraPhotoIsReadFromTheCacheFileAndTurnedUpright() throws IOException {
        Intent chooser = clickForChooser(R.id.cameraa);
        // The camera result arrives with no data, so the photo is written where Start reads it,
        // the "tempImage" cache file. 300x200 turned a quarter turn by the EXIF tag becomes
        // 200x300. The expected 100x150 is that halved, as with the picked picture.
        File photo = writePicture(CacheFileHelper.getCacheFile(start, "tempImage"), 300, 200, Bitmap.CompressFormat.JPEG);
        ExifInterface exif = new ExifInterface(photo.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        shadowOf(start).receiveResult(chooser, Activity.RESULT_OK, null);
        assertEquals(100, Start.scaledBitmap.getWidth());
        assertEquals(150, Start.scaledBitmap.getHeight());
    }

    @Test
    public void cancelledOrForeignResultOpensNothing() throws IOException {
        Intent chooser = clickForChooser(R.id.gallery);
        Intent picked = new Intent().setData(Uri.fromFile(writePicture(new File(start.getCacheDir(), "p.png"), 10, 10, Bitmap.CompressFormat.PNG)));
        // A cancelled result must start nothing, even with a valid picture attached.
        shadowOf(start).receiveResult(chooser, Activity.RESULT_CANCELED, picked);
        assertNull(shadowOf(start).getNextStartedActivity());
        // 99 is not a request code the picker answers, so both helpers are expected to return null
        // despite RESULT_OK.
        assertNull(ImagePicker.getImageFromResult(start, 99, Activity.RESULT_OK, picked));
        assertNull(ImagePicker.getInputStreamFromResult(start, 99, Activity.RESULT_OK, picked));
    }
}

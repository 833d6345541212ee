/*
 * Tests the positioning screen, which is opened with the file path of a cut-out picture in the
 * "imagePath" extra. Before each test, a fresh 100x80 blue PNG is written into the cache and the
 * screen is started with it. Each test then drives the screen by touches or clicks. It checks the
 * drawn overlay, the background of mainLayout, the files written under the external "Background
 * Changer" and "temp" folders, toasts, the media scanner and started activities.
 */
package com.bramerel.bg.activitiess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.bramerel.background.remover.eraser.touch.remove.editor.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;

import image.touch.widget.view.overlay.OverlayView;

/**
 * The 100x80 blue cut-out starts centred in the 320x300 mainLayout: from (110, 110) to
 * (210, 190).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PositionActivityTest {
    /**
     * Same colour that StartTest.writePicture fills pictures with, so a pixel of this value lies
     * inside the cut-out.
     */
    private static final int BLUE = 0xFF3366CC;
    /**
     * Colour expected wherever only mainLayout's default background shows in a saved capture.
     */
    private static final int BG = 0xFFB0BEC5;
    private PositionActivity position;

    @Before
    public void start() throws IOException, ReflectiveOperationException {
        // Clearing the roots before the activity starts makes FileProvider resolve paths against
        // this test's folders rather than those of an earlier test.
        StartTest.forgetFileProviderRoots();
        // The flag is static, so it stays set for every later test in the same JVM. The save test
        // relies on the controls being drawn on screen, so it can check they are left out of the
        // capture.
        OverlayView.showControls = true;
        File cutOut = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cutout.png");
        StartTest.writePicture(cutOut, 100, 80, Bitmap.CompressFormat.PNG);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PositionActivity.class).putExtra("imagePath", cutOut.getPath());
        position = Robolectric.buildActivity(PositionActivity.class, intent).setup().get();
    }

    /**
     * Renders a view at its laid-out size into a new transparent bitmap, so any pixel the view
     * itself does not paint reads as 0.
     */
    private Bitmap drawn(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void dragMovesTheCutOut() {
        long time = SystemClock.uptimeMillis();
        // The press at (160, 150) lands inside the centred cut-out, which spans 110–210 by
        // 110–190. The 40 px move shifts it to 150–250, so (240, 150) turns blue and (130, 150),
        // now left of its edge, is transparent in the overlay alone.
        position.overlay.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 160, 150, 0));
        position.overlay.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, 200, 150, 0));
        position.overlay.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 200, 150, 0));
        Bitmap drawn = drawn(position.overlay);
        assertEquals(BLUE, drawn.getPixel(240, 150));
        assertEquals(0, drawn.getPixel(130, 150));
    }

    @Test
    public void framesAndGalleryChangeTheBackground() throws IOException {
        // The background is checked by the resource id its drawable was created from. xframe5
        // should give bg5, and nobg should bring back the default bg.
        position.findViewById(R.id.xframe5).performClick();
        assertEquals(R.drawable.bg5, shadowOf(position.mainLayout.getBackground()).getCreatedFromResId());
        position.findViewById(R.id.nobg).performClick();
        assertEquals(R.drawable.bg, shadowOf(position.mainLayout.getBackground()).getCreatedFromResId());

        // The gallery button starts an activity for result. Its intent is answered with a file URI
        // of a 700x700 picture, after which bodyImage must be visible and hold a drawable.
        position.findViewById(R.id.gal).performClick();
        Intent chooser = shadowOf(position).getNextStartedActivityForResult().intent;
        File photo = StartTest.writePicture(new File(position.getCacheDir(), "photo.png"), 700, 700, Bitmap.CompressFormat.PNG);
        shadowOf(position).receiveResult(chooser, android.app.Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(photo)));
        assertEquals(View.VISIBLE, position.bodyImage.getVisibility());
        assertNotNull(position.bodyImage.getDrawable());
    }

    @Test
    public void saveWritesTheCaptureWithoutTheControls() {
        // Exactly one file is expected in the album, together with the toast and a media-scanner
        // entry for that file's path. (160, 150) is the cut-out's centre.
        position.findViewById(R.id.saveimg).performClick();
        File[] saved = new File(Environment.getExternalStorageDirectory(), "Background Changer").listFiles();
        assertEquals(1, saved.length);
        assertEquals("Image Saved To Background Changer", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved[0].getAbsolutePath()));
        Bitmap capture = BitmapFactory.decodeFile(saved[0].getPath());
        assertEquals(BLUE, capture.getPixel(160, 150));
        // The frame along the picture's edge and the handle at its corner are not in it.
        assertEquals(BG, capture.getPixel(109, 150));
        // (109, 150) is one pixel left of the cut-out's left edge at 110, and (216, 196) is 6 px
        // beyond its bottom-right corner at (210, 190).
        assertEquals(BG, capture.getPixel(216, 196));
    }

    @Test
    public void saveKeepsThePicturesSavedBefore() throws IOException {
        File album = new File(Environment.getExternalStorageDirectory(), "Background Changer");
        album.mkdirs();
        // Earlier pictures, one for each millisecond of a second.
        for (int millisecond = 0; millisecond < 1000; millisecond++) {
            new File(album, "img" + millisecond + ".png").createNewFile();
        }
        position.findViewById(R.id.saveimg).performClick();
        // 1001 files means the new capture took a name unlike all thousand existing ones, so none
        // was overwritten.
        assertEquals(1001, album.listFiles().length);
    }

    @Test
    public void saveAndShareStopWhereTheirFolderCannotBeMade() throws IOException {
        // A file stands where each folder would be.
        Environment.getExternalStorageDirectory().mkdirs();
        // Plain files with the folders' names stop both folders from being made. Neither button
        // may then show a toast or start an activity.
        new File(Environment.getExternalStorageDirectory(), "Background Changer").createNewFile();
        new File(Environment.getExternalStorageDirectory(), "temp").createNewFile();
        position.findViewById(R.id.saveimg).performClick();
        position.findViewById(R.id.shareimg).performClick();
        assertNull(ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(position).getNextStartedActivity());
    }

    @Test
    public void shareSendsTheCaptureThroughAChooser() {
        position.findViewById(R.id.shareimg).performClick();
        // Sharing should go through a chooser wrapping an ACTION_SEND with a stream extra. The
        // capture is written into the external "temp" folder first, so that folder is not empty.
        Intent chooser = shadowOf(position).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertNotEquals(0, new File(Environment.getExternalStorageDirectory(), "temp").listFiles().length);
    }
}

/*
 * Drives EraserActivity under Robolectric with native graphics. A 200x100 test picture is handed
 * over through Start.scaledBitmap before the activity is built, then tests click the screen's
 * buttons and dispatch touch events straight to its imageEditor. Results are read by saving the
 * editor's picture as a PNG and decoding it, so each check sees the pixels the next screen
 * receives. The editor works on the picture at 320x160 and spans the area's full width, so an
 * editor x is a picture x, and only y needs shifting.
 */
package com.bramerel.bg.activitiess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.SeekBar;

import com.bramerel.background.remover.eraser.touch.remove.editor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The editor sits in a 320x300 area; the 200x100 picture fills its width at 320x160, 70 pixels
 * from the top. Its left half is red with a slightly lighter red stripe, its right half blue.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EraserActivityTest {
    private static final int RED = 0xFFCC0000;
    /**
     * LIGHT_RED differs from RED by 12 in the red channel alone, 0xD8 against 0xCC, so only the
     * magic wand's threshold decides whether the two join.
     */
    private static final int LIGHT_RED = 0xFFD80000;
    private static final int BLUE = 0xFF0000CC;
    /**
     * (300 - 160) / 2 = 70, the editor's vertical offset for the centred picture.
     */
    private static final int TOP = 70;

    /**
     * JUnit builds a new instance for each test, so every test starts with a fresh activity and an
     * empty undo history.
     */
    private final EraserActivity eraser = start();

    private static EraserActivity start() {
        Bitmap picture = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        picture.eraseColor(RED);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 100; y++) {
                if (x >= 100) {
                    picture.setPixel(x, y, BLUE);
                } else if (y >= 80) {
                    picture.setPixel(x, y, LIGHT_RED);
                }
            }
        }
        Start.scaledBitmap = picture;
        return Robolectric.setupActivity(EraserActivity.class);
    }

    private void click(int id) {
        eraser.findViewById(id).performClick();
    }

    /** A finger pressed at the first point, moved through the others and lifted. */
    private void drag(float... points) {
        long time = SystemClock.uptimeMillis();
        // Index of the last point's x; a single point gives a down and an up at the same spot,
        // which the magic tests use as a tap.
        int last = points.length - 2;
        for (int i = 0; i <= last; i += 2) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            // Sent through dispatchTouchEvent so the editor's own touch handling runs, with all
            // events sharing one timestamp.
            eraser.imageEditor.dispatchTouchEvent(MotionEvent.obtain(time, time, action, points[i], points[i + 1], 0));
        }
        eraser.imageEditor.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, points[last], points[last + 1], 0));
    }

    private static Bitmap read(String path) {
        return BitmapFactory.decodeFile(path);
    }

    /** The picture's pixel under a point of the editor, before any move. */
    private int pixel(int x, int y) {
        // Each call saves a fresh PNG and decodes it, so it reflects every step taken so far.
        return read(eraser.imageEditor.getImagePath()).getPixel(x, y - TOP);
    }

    @Test
    public void brushErasesAndUnerasesAlongThePathAtItsSize() {
        click(R.id.brush_size_1_button);
        drag(20, 150, 70, 150, 120, 150);
        assertEquals(Color.TRANSPARENT, pixel(70, 150));
        // A point 30 pixels below the size-1 stroke stays red, so that brush reaches less than 30
        // pixels from its path, while the size-4 stroke below clears it.
        assertEquals(RED, pixel(70, 180));
        click(R.id.brush_size_4_button);
        drag(20, 150, 120, 150);
        assertEquals(Color.TRANSPARENT, pixel(70, 180));

        // Unerasing along the same path brings back both widths, as the mask keeps the original
        // pixels.
        click(R.id.unerase_sub_button);
        drag(20, 150, 120, 150);
        assertEquals(RED, pixel(70, 150));
        assertEquals(RED, pixel(70, 180));

        // Moved 100 pixels right, the picture's pixel 30 lies under the finger at 130.
        click(R.id.positionButton);
        drag(10, 150, 110, 150);
        click(R.id.eraseButton);
        drag(130, 100, 130, 110);
        assertEquals(Color.TRANSPARENT, pixel(30, 105));
        assertEquals(RED, pixel(130, 105));
    }

    @Test
    public void magicWandClearsAndRestoresTheTappedColourWithinTheThreshold() {
        click(R.id.magicButton);
        // Tap at picture (50, 30) in the red area: at the starting threshold the red clears, but
        // the 12-apart stripe and the blue half stay.
        drag(50, 100);
        assertEquals(Color.TRANSPARENT, pixel(50, 100));
        assertEquals(LIGHT_RED, pixel(50, 220));
        assertEquals(BLUE, pixel(250, 100));

        // Released at 10, the tap is run again in place of its earlier result.
        SeekBar threshold = eraser.findViewById(R.id.magic_seekbar);
        threshold.setProgress(10);
        shadowOf(threshold).getOnSeekBarChangeListener().onStopTrackingTouch(threshold);
        // The stripe now clears too, so the new threshold's tolerance reaches at least 12.
        assertEquals(Color.TRANSPARENT, pixel(50, 220));
        assertEquals(BLUE, pixel(250, 100));
        // One undo goes back to before the tap, showing that the rerun replaced the earlier step
        // rather than adding another.
        click(R.id.undoButton);
        assertEquals(RED, pixel(50, 100));
        click(R.id.redoButton);

        click(R.id.magic_restore_button);
        drag(50, 220);
        assertEquals(LIGHT_RED, pixel(50, 220));
        assertEquals(Color.TRANSPARENT, pixel(50, 100));
    }

    @Test
    public void undoAndRedoStepThroughStrokesAndMirror() {
        drag(20, 100, 40, 100);
        click(R.id.mirrorButton);
        // The stroke at x 20 to 40 is mirrored to the right edge, and the blue half now lies on
        // the left.
        assertEquals(BLUE, pixel(20, 150));
        assertEquals(Color.TRANSPARENT, pixel(300, 100));

        // The first undo takes back only the mirror, and the stroke stays cleared; the second
        // takes back the stroke.
        click(R.id.undoButton);
        assertEquals(RED, pixel(20, 150));
        assertEquals(Color.TRANSPARENT, pixel(20, 100));
        assertTrue(eraser.findViewById(R.id.redoButton).isEnabled());
        click(R.id.undoButton);
        assertEquals(RED, pixel(20, 100));
        assertFalse(eraser.findViewById(R.id.undoButton).isEnabled());
        // At the start of the history the undo button is disabled and dimmed to 0.3 alpha.
        assertEquals(0.3f, eraser.findViewById(R.id.undoButton).getAlpha(), 0);

        click(R.id.redoButton);
        assertEquals(Color.TRANSPARENT, pixel(20, 100));
        assertTrue(eraser.findViewById(R.id.undoButton).isEnabled());
        // A new step empties redo.
        drag(200, 100, 210, 100);
        // The new stroke dropped the mirror step, so redo does nothing and the picture stays
        // unmirrored, with red on the left.
        click(R.id.redoButton);
        assertFalse(eraser.findViewById(R.id.redoButton).isEnabled());
        assertEquals(RED, pixel(20, 150));
    }

    @Test
    public void aStrokeAfterUndoingEverythingCanBeUndone() {
        drag(20, 100, 40, 100);
        click(R.id.undoButton);
        assertFalse(eraser.findViewById(R.id.undoButton).isEnabled());
        // After undoing to the first step, a new stroke cuts the history there and appends, which
        // makes undo possible again.
        drag(20, 100, 40, 100);
        assertTrue(eraser.findViewById(R.id.undoButton).isEnabled());
    }

    @Test
    public void colourButtonCyclesTheBackground() {
        // Each click moves to the next background: white, black, then the bg drawable.
        click(R.id.colorButton);
        assertEquals(Color.WHITE, ((ColorDrawable) eraser.mainLayout.getBackground()).getColor());
        click(R.id.colorButton);
        assertEquals(Color.BLACK, ((ColorDrawable) eraser.mainLayout.getBackground()).getColor());
        click(R.id.colorButton);
        assertEquals(R.drawable.bg, shadowOf(eraser.mainLayout.getBackground()).getCreatedFromResId());
    }

    @Test
    public void nextCarriesTheCutOutAsATransparentPng() {
        drag(20, 100, 40, 100);
        click(R.id.nextButton);
        Intent next = shadowOf(eraser).getNextStartedActivity();
        assertEquals(PositionActivity.class.getName(), next.getComponent().getClassName());
        Bitmap cutOut = read(next.getStringExtra("imagePath"));
        // 320 is the editor's working width, not the 200 of the given picture.
        assertEquals(320, cutOut.getWidth());
        // Editor point (30, 100) lies inside the erased stroke and maps to picture row 30; its
        // transparency survives the PNG, while the untouched blue at the far right keeps its
        // colour.
        assertEquals(Color.TRANSPARENT, cutOut.getPixel(30, 30));
        assertEquals(BLUE, cutOut.getPixel(300, 30));
    }
}

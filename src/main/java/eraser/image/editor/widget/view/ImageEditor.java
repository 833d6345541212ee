package eraser.image.editor.widget.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.bramerel.bg.activitiess.CacheFileHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The eraser screen's picture, centred in its area. Erased pixels are transparent, so the
 * background behind the view shows through. Each stroke, magic tap and mirror is one step that
 * undo takes back and redo brings again.
 */
public class ImageEditor extends View {
    public static final int MODE_ERASE = 0;
    public static final int MODE_UNERASE = 1;
    public static final int MODE_MAGIC_REMOVE = 2;
    public static final int MODE_MAGIC_RESTORE = 3;
    public static final int MODE_POSITION = 4;

    /** Older steps are dropped past this many, to bound the memory that undo holds. */
    private static final int MAX_STEPS = 20;

    private final int imageWidth;
    private final int imageHeight;
    /** The picture as given, mirrored when mirrored is true. */
    private final int[] originalPixels;
    private final int[] shownPixels;
    private final Bitmap shownBitmap;
    /** 1 where the picture shows, 0 where it is erased. */
    private byte[] mask;
    private boolean mirrored;
    private final List<Step> steps = new ArrayList<>();
    private int stepIndex;
    private int mode = MODE_ERASE;
    private int eraseOffset = 40;
    private int magicThreshold;
    private int magicStepIndex = -1;
    /** The last magic tap, on the picture's pixels. */
    private int magicX;
    private int magicY;
    private float offsetX;
    private float offsetY;
    private float scale = 1;
    private float lastX;
    private float lastY;
    private float lastSpacing;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

    private static final class Step {
        final byte[] mask;
        final boolean mirrored;

        Step(byte[] mask, boolean mirrored) {
            this.mask = mask;
            this.mirrored = mirrored;
        }
    }

    public ImageEditor(Context context, Bitmap bitmap, int scaledWidth, int scaledHeight, int viewWidth, int viewHeight) {
        super(context);
        imageWidth = bitmap.getWidth();
        imageHeight = bitmap.getHeight();
        originalPixels = new int[imageWidth * imageHeight];
        bitmap.getPixels(originalPixels, 0, imageWidth, 0, 0, imageWidth, imageHeight);
        shownPixels = new int[originalPixels.length];
        shownBitmap = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
        mask = new byte[originalPixels.length];
        Arrays.fill(mask, (byte) 1);
        steps.add(new Step(mask.clone(), false));
        offsetX = (viewWidth - scaledWidth) / 2f;
        offsetY = (viewHeight - scaledHeight) / 2f;
        updateBitmap();
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }

    /** The brush's size in pixels. */
    public void setEraseOffset(int eraseOffset) {
        this.eraseOffset = eraseOffset;
    }

    /** 0 to 100: how far a colour may lie from the tapped one and still join its region. */
    public void setMagicThreshold(int magicThreshold) {
        this.magicThreshold = magicThreshold;
    }

    /** Runs the last magic tap again as a remove, with the current threshold, in its place. */
    public void magicRemove() {
        redoMagic(false);
    }

    /** Runs the last magic tap again as a restore, with the current threshold, in its place. */
    public void magicRestore() {
        redoMagic(true);
    }

    public void refresh() {
        invalidate();
    }

    public void mirror() {
        flip();
        mirrored = !mirrored;
        updateBitmap();
        addStep();
    }

    public boolean canUndo() {
        return stepIndex > 0;
    }

    public boolean canRedo() {
        return stepIndex < steps.size() - 1;
    }

    public void undo() {
        if (canUndo()) {
            load(steps.get(--stepIndex));
        }
    }

    public void redo() {
        if (canRedo()) {
            load(steps.get(++stepIndex));
        }
    }

    /**
     * Writes the picture as a PNG, keeping its transparency, to the cache file and returns its
     * path.
     */
    public String getImagePath() {
        File file = CacheFileHelper.getCacheFile(getContext(), "cutout.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            shownBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file.getAbsolutePath();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        canvas.translate(offsetX, offsetY);
        canvas.scale(scale, scale);
        canvas.drawBitmap(shownBitmap, 0, 0, paint);
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mode == MODE_POSITION) {
            moveAndZoom(event);
            return true;
        }
        float x = event.getX();
        float y = event.getY();
        boolean brush = mode == MODE_ERASE || mode == MODE_UNERASE;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (brush) {
                    brush(x, y, x, y);
                } else {
                    magicX = (int) Math.floor((x - offsetX) / scale);
                    magicY = (int) Math.floor((y - offsetY) / scale);
                    magic(mode == MODE_MAGIC_RESTORE);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (brush) {
                    brush(lastX, lastY, x, y);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (brush) {
                    addStep();
                }
                // The screen hears of the finished step as a click, to refresh undo and redo.
                performClick();
                break;
        }
        lastX = x;
        lastY = y;
        return true;
    }

    /** A drag moves the picture; a pinch zooms it about the fingers' midpoint. */
    private void moveAndZoom(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
                lastSpacing = spacing(event);
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() > 1) {
                    float spacing = spacing(event);
                    float factor = spacing / lastSpacing;
                    float midX = (event.getX(0) + event.getX(1)) / 2;
                    float midY = (event.getY(0) + event.getY(1)) / 2;
                    offsetX = midX - (midX - offsetX) * factor;
                    offsetY = midY - (midY - offsetY) * factor;
                    scale *= factor;
                    lastSpacing = spacing;
                } else {
                    offsetX += event.getX() - lastX;
                    offsetY += event.getY() - lastY;
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The finger that stays goes on dragging from where it is.
                int stays = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(stays);
                lastY = event.getY(stays);
                return;
        }
        lastX = event.getX();
        lastY = event.getY();
        invalidate();
    }

    private static float spacing(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }

    /** Erases, or brings back, a round brush's pixels along the line between two view points. */
    private void brush(float fromX, float fromY, float toX, float toY) {
        float radius = eraseOffset / 2f / scale;
        float x0 = (fromX - offsetX) / scale;
        float y0 = (fromY - offsetY) / scale;
        float x1 = (toX - offsetX) / scale;
        float y1 = (toY - offsetY) / scale;
        int stamps = 1 + (int) (Math.hypot(x1 - x0, y1 - y0) / Math.max(1, radius / 2));
        byte value = (byte) (mode == MODE_UNERASE ? 1 : 0);
        for (int s = 0; s <= stamps; s++) {
            float cx = x0 + (x1 - x0) * s / stamps;
            float cy = y0 + (y1 - y0) * s / stamps;
            int top = Math.max(0, (int) (cy - radius));
            int bottom = Math.min(imageHeight - 1, (int) (cy + radius));
            int left = Math.max(0, (int) (cx - radius));
            int right = Math.min(imageWidth - 1, (int) (cx + radius));
            for (int y = top; y <= bottom; y++) {
                for (int x = left; x <= right; x++) {
                    if ((x - cx) * (x - cx) + (y - cy) * (y - cy) <= radius * radius) {
                        mask[y * imageWidth + x] = value;
                    }
                }
            }
        }
        updateRows(Math.max(0, (int) (Math.min(y0, y1) - radius)), Math.min(imageHeight - 1, (int) (Math.max(y0, y1) + radius)));
    }

    /**
     * Clears the connected region of shown pixels whose colours lie within the threshold of the
     * tapped one, or brings back the connected region of the original around the tapped pixel.
     */
    private void magic(boolean restore) {
        magicStepIndex = -1;
        if (magicX < 0 || magicY < 0 || magicX >= imageWidth || magicY >= imageHeight
                || (!restore && mask[magicY * imageWidth + magicX] == 0)) {
            return;
        }
        int start = magicY * imageWidth + magicX;
        int color = originalPixels[start];
        int tolerance = magicThreshold * 255 / 100;
        boolean[] seen = new boolean[mask.length];
        int[] stack = new int[mask.length];
        int size = 0;
        stack[size++] = start;
        seen[start] = true;
        while (size > 0) {
            int i = stack[--size];
            mask[i] = (byte) (restore ? 1 : 0);
            int px = i % imageWidth;
            int[] neighbours = {px > 0 ? i - 1 : -1, px < imageWidth - 1 ? i + 1 : -1,
                    i >= imageWidth ? i - imageWidth : -1, i + imageWidth < mask.length ? i + imageWidth : -1};
            for (int n : neighbours) {
                if (n >= 0 && !seen[n] && (restore || mask[n] == 1) && isClose(originalPixels[n], color, tolerance)) {
                    seen[n] = true;
                    stack[size++] = n;
                }
            }
        }
        updateBitmap();
        addStep();
        magicStepIndex = stepIndex;
    }

    private void redoMagic(boolean restore) {
        if (magicStepIndex == stepIndex) {
            load(steps.get(--stepIndex));
            magic(restore);
        }
    }

    private static boolean isClose(int a, int b, int tolerance) {
        return Math.abs(Color.red(a) - Color.red(b)) <= tolerance
                && Math.abs(Color.green(a) - Color.green(b)) <= tolerance
                && Math.abs(Color.blue(a) - Color.blue(b)) <= tolerance;
    }

    /** Ends the current step: redo is emptied. */
    private void addStep() {
        steps.subList(stepIndex + 1, steps.size()).clear();
        steps.add(new Step(mask.clone(), mirrored));
        if (steps.size() > MAX_STEPS + 1) {
            steps.remove(0);
        }
        stepIndex = steps.size() - 1;
    }

    private void load(Step step) {
        if (step.mirrored != mirrored) {
            flip();
            mirrored = step.mirrored;
        }
        mask = step.mask.clone();
        updateBitmap();
    }

    /** Flips the picture and its mask left to right. */
    private void flip() {
        for (int y = 0; y < imageHeight; y++) {
            for (int left = y * imageWidth, right = left + imageWidth - 1; left < right; left++, right--) {
                int pixel = originalPixels[left];
                originalPixels[left] = originalPixels[right];
                originalPixels[right] = pixel;
                byte shown = mask[left];
                mask[left] = mask[right];
                mask[right] = shown;
            }
        }
    }

    private void updateBitmap() {
        updateRows(0, imageHeight - 1);
    }

    /** Shows the picture's rows first to last as the mask says: a stroke redraws only its own. */
    private void updateRows(int first, int last) {
        if (first > last) {
            return;
        }
        for (int i = first * imageWidth; i < (last + 1) * imageWidth; i++) {
            shownPixels[i] = mask[i] == 1 ? originalPixels[i] : Color.TRANSPARENT;
        }
        shownBitmap.setPixels(shownPixels, first * imageWidth, imageWidth, 0, first, imageWidth, last - first + 1);
        invalidate();
    }
}

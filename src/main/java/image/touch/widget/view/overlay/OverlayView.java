/*
 * Draws a bitmap placed by a centre point, a uniform scale and an angle, and changes those three
 * values from touches. The first finger down picks a mode: on the handle at the picture's
 * bottom-right corner, on the picture itself, or neither, in which case the gesture is declined. A
 * second finger switches to a pinch, and each move applies only the change since the previous
 * event. Drawing and hit tests rebuild the matrix from the fields first, so those fields are the
 * only placement state; showControls is static and shared by every instance.
 */
package image.touch.widget.view.overlay;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * The cut-out over the background, centred at first. A drag moves it; a pinch, or dragging the
 * handle at its corner, scales and turns it about its centre.
 */
public class OverlayView extends View {
    /** While true, a frame around the picture and its handle are drawn too. */
    public static boolean showControls = true;

    /**
     * The gesture that the current moves apply to; it is chosen on a finger going down and reset
     * when any finger lifts.
     */
    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int HANDLE = 2;
    private static final int PINCH = 3;

    private final Bitmap bitmap;
    private final Matrix matrix = new Matrix();
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * In pixels, 14 dp; a touch counts as on the handle up to twice this from its centre.
     */
    private final float handleRadius;
    private float centerX;
    private float centerY;
    /**
     * Relative to the bitmap's own pixel size; angle is in degrees, turning clockwise on the
     * y-down screen as Matrix.postRotate does.
     */
    private float scale = 1;
    private float angle;
    private int touchMode = NONE;
    /**
     * The first pointer's position at the previous event, so a drag or handle move applies only
     * the difference since then.
     */
    private float lastX;
    private float lastY;
    private float lastSpacing;
    private float lastAngle;

    public OverlayView(Context context, Bitmap bitmap, int width, int height) {
        super(context);
        this.bitmap = bitmap;
        centerX = width / 2f;
        centerY = height / 2f;
        // Converts dp to pixels: at density 2 the handle is 28 pixels in radius and the frame is 4
        // pixels wide.
        float density = context.getResources().getDisplayMetrics().density;
        handleRadius = 14 * density;
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * density);
        framePaint.setColor(Color.WHITE);
        handlePaint.setColor(Color.rgb(255, 160, 0));
    }

    /** Places the picture: scaled and turned about its centre, which stands at centerX, centerY. */
    private void updateMatrix() {
        // Moving the bitmap's centre to the origin first makes the scale and turn act about that
        // centre. For example, a 100x50 bitmap at scale 2, angle 0 and centre (300, 200) has its
        // top-left corner at (-50, -25) * 2 + (300, 200) = (200, 150).
        matrix.setTranslate(-bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f);
        matrix.postScale(scale, scale);
        matrix.postRotate(angle);
        matrix.postTranslate(centerX, centerY);
    }

    /** The picture's corners on the view, clockwise from its top left. */
    private float[] corners() {
        // Refreshes the matrix so the corners match the current fields; onDraw then draws with
        // this same matrix.
        updateMatrix();
        float[] corners = {0, 0, bitmap.getWidth(), 0, bitmap.getWidth(), bitmap.getHeight(), 0, bitmap.getHeight()};
        matrix.mapPoints(corners);
        return corners;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        float[] corners = corners();
        canvas.drawBitmap(bitmap, matrix, paint);
        if (showControls) {
            // Joins each corner to the next; the % 8 wraps the bottom-left corner back to the
            // top-left, which closes the frame.
            for (int i = 0; i < 8; i += 2) {
                canvas.drawLine(corners[i], corners[i + 1], corners[(i + 2) % 8], corners[(i + 3) % 8], framePaint);
            }
            canvas.drawCircle(corners[4], corners[5], handleRadius, handlePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float[] corners = corners();
                // The handle is tested before the picture, so a touch on the handle where it
                // overlaps the picture scales and turns rather than drags.
                if (showControls && Math.hypot(x - corners[4], y - corners[5]) <= 2 * handleRadius) {
                    touchMode = HANDLE;
                } else if (isOnPicture(x, y)) {
                    touchMode = DRAG;
                    showControls = true;
                } else {
                    // Not consuming the down event means this view receives no further events of
                    // this gesture.
                    return false;
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger takes over from a drag or handle move; spacing and angle are
                // recorded now so the first move compares against them.
                touchMode = PINCH;
                lastSpacing = spacing(event);
                lastAngle = fingersAngle(event);
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchMode == DRAG) {
                    centerX += x - lastX;
                    centerY += y - lastY;
                } else if (touchMode == HANDLE) {
                    // Scales by the ratio of the finger's distances from the centre: moving from
                    // 100 to 150 pixels away multiplies scale by 1.5. The from > 0 check avoids
                    // dividing by zero when the last point lay on the centre.
                    float from = (float) Math.hypot(lastX - centerX, lastY - centerY);
                    if (from > 0) {
                        scale *= Math.hypot(x - centerX, y - centerY) / from;
                    }
                    // atan2 wraps at plus or minus 180 degrees, so crossing that line adds or
                    // subtracts a full 360, which draws the same.
                    angle += degrees(x - centerX, y - centerY) - degrees(lastX - centerX, lastY - centerY);
                } else if (touchMode == PINCH && event.getPointerCount() > 1) {
                    float spacing = spacing(event);
                    float fingersAngle = fingersAngle(event);
                    // Guards against dividing by zero when both fingers were at the same point.
                    if (lastSpacing > 0) {
                        scale *= spacing / lastSpacing;
                    }
                    angle += fingersAngle - lastAngle;
                    lastSpacing = spacing;
                    lastAngle = fingersAngle;
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // After a pinch the picture rests until the next touch.
                touchMode = NONE;
                break;
        }
        // Stored on every event, the down event included, so the first move is measured from the
        // press point.
        lastX = x;
        lastY = y;
        invalidate();
        return true;
    }

    private boolean isOnPicture(float x, float y) {
        // Maps the touch back into the bitmap's own pixels through the inverse matrix, so the test
        // holds at any scale and turn.
        Matrix inverse = new Matrix();
        updateMatrix();
        matrix.invert(inverse);
        float[] point = {x, y};
        inverse.mapPoints(point);
        return point[0] >= 0 && point[1] >= 0 && point[0] <= bitmap.getWidth() && point[1] <= bitmap.getHeight();
    }

    private static float spacing(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }

    private static float fingersAngle(MotionEvent event) {
        // Direction from the first finger to the second; with y pointing down it grows clockwise,
        // matching postRotate.
        return degrees(event.getX(1) - event.getX(0), event.getY(1) - event.getY(0));
    }

    private static float degrees(float dx, float dy) {
        return (float) Math.toDegrees(Math.atan2(dy, dx));
    }
}

/*
 * Finds how many degrees a picture at a Uri is turned, and rotates bitmaps by that amount.
 * getRotation picks the source: either the EXIF orientation tag of the file at the Uri's path, or
 * the orientation column of a content-resolver query. rotateBitmap then applies the result. Both
 * lookups fall back to 0 on any exception or missing data.
 */
package com.bramerel.bg.activitiess;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

public final class ImageRotation
{
    private static final String TAG = "ImageRotation";

    /**
     * Only the three pure rotation tags map to degrees. Normal, mirrored, transposed or unknown
     * values all give 0, as does any exception while reading the file.
     */
    private static int getExifRotation(Context context, Uri uri)
    {
        int rotationInDegrees = 0;
        try
        {
            context.getContentResolver().notifyChange(uri , null);
            // Treats the Uri's path as a file path, so the file is read directly rather than
            // through the content resolver.
            final ExifInterface exif = new ExifInterface(uri.getPath());
            final int rotation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            switch (rotation)
            {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotationInDegrees = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotationInDegrees = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotationInDegrees = 270;
                    break;
                case ExifInterface.ORIENTATION_NORMAL:
                default:
                    rotationInDegrees = 0;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return rotationInDegrees;
    }

    public static int getRotation(Context context, Uri uri, boolean isExifCapable)
    {
        final int rotation;
        if (isExifCapable)
        {
            rotation = getExifRotation(context, uri);
        }
        else
        {
            rotation = getCursorRotation(context, uri);
        }

        Log.i(TAG, "Image rotation: " + rotation);
        return rotation;
    }

    public static Bitmap rotateBitmap(Bitmap bitmap, int rotation)
    {
       
            // Returns the input itself when it is null or the angle is 0. Otherwise it returns a
            // new filtered bitmap: for example, 90 degrees turns a 400x300 bitmap into 300x400.
            if (bitmap != null && rotation != 0)
        	{
            Matrix matrix = new Matrix();
            matrix.postRotate(rotation);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        	}
            return bitmap;
    }

    private static int getCursorRotation(Context context, Uri uri)
    {
        int rotationInDegrees = 0;
        Cursor cursor = null;

        try
        {
            String[] projection = { MediaStore.Images.ImageColumns.ORIENTATION };
            cursor = context.getContentResolver().query(uri, projection, null, null, null);

            // A null cursor or an empty result leaves the rotation at 0.
            if (cursor != null && cursor.moveToFirst())
            {
                rotationInDegrees = cursor.getInt(cursor.getColumnIndex(projection[0]));
            }
        }
        catch (Exception e)
        {
            // Ignore
        }
        finally
        {
            // Closing in finally releases the cursor even when the query or the read throws.
            if (cursor != null)
            {
                cursor.close();
            }
        }

        return rotationInDegrees;
    }
}

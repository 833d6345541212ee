package com.bramerel.bg.activitiess;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Offers the gallery and the camera in one chooser, and reads the picked picture back upright at
 * about the set size.
 */
public final class ImagePicker {
    private static final int PICK_IMAGE_ID = 234;
    private static final String TEMP_IMAGE_NAME = "tempImage";
    private static int minWidthQuality = 600;
    private static int minHeightQuality = 600;

    /**
     * The least size a picked picture is decoded at.
     */
    public static void setImageSize(int minWidth, int minHeight) {
        minWidthQuality = minWidth;
        minHeightQuality = minHeight;
    }

    /**
     * Starts a chooser between picking an image from the gallery and taking a photo into the cache
     * file; the answer comes to the activity's onActivityResult.
     */
    public static void pickImage(Activity activity, String title) {
        Intent pickIntent = new Intent(Intent.ACTION_PICK);
        pickIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(activity,
                activity.getPackageName() + ".fileprovider", CacheFileHelper.getCacheFile(activity, TEMP_IMAGE_NAME)));
        takePhotoIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        Intent chooserIntent = Intent.createChooser(pickIntent, title);
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{takePhotoIntent});
        activity.startActivityForResult(chooserIntent, PICK_IMAGE_ID);
    }

    /**
     * The picked picture turned upright, or null when the result is not a picked picture or does
     * not decode.
     */
    public static Bitmap getImageFromResult(Context context, int requestCode, int resultCode, Intent imageReturnedIntent) {
        Uri selectedImage = getResultUri(context, requestCode, resultCode, imageReturnedIntent);
        if (selectedImage == null) {
            return null;
        }
        Bitmap bitmap = decodeBitmap(context, selectedImage);
        // A camera photo says its rotation in its EXIF data, a gallery picture in MediaStore.
        int rotation = ImageRotation.getRotation(context, selectedImage, isCamera(imageReturnedIntent));
        return ImageRotation.rotateBitmap(bitmap, rotation);
    }

    /**
     * An open stream of the picked picture, or null.
     */
    public static InputStream getInputStreamFromResult(Context context, int requestCode, int resultCode, Intent imageReturnedIntent) {
        Uri selectedImage = getResultUri(context, requestCode, resultCode, imageReturnedIntent);
        if (selectedImage == null) {
            return null;
        }
        try {
            return context.getContentResolver().openInputStream(selectedImage);
        } catch (FileNotFoundException e) {
            return null;
        }
    }

    /**
     * The camera answers with no Uri: its photo is in the cache file.
     */
    private static boolean isCamera(Intent imageReturnedIntent) {
        return imageReturnedIntent == null || imageReturnedIntent.getData() == null;
    }

    private static Uri getResultUri(Context context, int requestCode, int resultCode, Intent imageReturnedIntent) {
        if (requestCode != PICK_IMAGE_ID || resultCode != Activity.RESULT_OK) {
            return null;
        }
        if (isCamera(imageReturnedIntent)) {
            return Uri.fromFile(CacheFileHelper.getCacheFile(context, TEMP_IMAGE_NAME));
        }
        return imageReturnedIntent.getData();
    }

    /**
     * Decodes with the largest power-of-two sample size that keeps the picture at least the set
     * size.
     */
    private static Bitmap decodeBitmap(Context context, Uri uri) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try {
            decode(context, uri, options);
            options.inSampleSize = 1;
            while (options.outWidth / (options.inSampleSize * 2) >= minWidthQuality
                    && options.outHeight / (options.inSampleSize * 2) >= minHeightQuality) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            return decode(context, uri, options);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static Bitmap decode(Context context, Uri uri, BitmapFactory.Options options) throws IOException {
        InputStream input = context.getContentResolver().openInputStream(uri);
        try {
            return BitmapFactory.decodeStream(input, null, options);
        } finally {
            input.close();
        }
    }
}

package common.editor.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes the user's photo for the editor's background at about the screen's size.
 */
public class BitmapUtils {

    /**
     * Decodes the camera photo, sampled down and then scaled so that it covers width x height with
     * its own proportions.
     */
    public static Bitmap loadBitmapFromFile(File file, int height, int width) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        options.inSampleSize = sampleSize(options, width, height);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        float scale = Math.max((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        return scale(bitmap, scale);
    }

    /**
     * Turns the bitmap upright by the EXIF orientation of the file it was decoded from. A file
     * without one, or that cannot be read, leaves it as it is.
     */
    public static Bitmap rotateBitmap(File file, Bitmap bitmap) {
        int orientation;
        try {
            orientation = new ExifInterface(file.getAbsolutePath())
                    .getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        } catch (IOException e) {
            return bitmap;
        }
        int degrees;
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                degrees = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                degrees = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                degrees = 270;
                break;
            default:
                return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Decodes a picked image Uri, sampled down and then scaled to the given height.
     */
    public static Bitmap loadBitmap(Context context, Uri uri, int size) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decode(context, uri, options);
        options.inSampleSize = sampleSize(options, 0, size);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = decode(context, uri, options);
        if (bitmap == null) {
            throw new IOException("Not an image: " + uri);
        }
        return scale(bitmap, (float) size / bitmap.getHeight());
    }

    private static Bitmap decode(Context context, Uri uri, BitmapFactory.Options options) throws IOException {
        InputStream stream = context.getContentResolver().openInputStream(uri);
        if (stream == null) {
            throw new IOException("Cannot open " + uri);
        }
        try {
            return BitmapFactory.decodeStream(stream, null, options);
        } finally {
            stream.close();
        }
    }

    /** The largest power of two that keeps the decoded image at least width x height. */
    private static int sampleSize(BitmapFactory.Options options, int width, int height) {
        int sample = 1;
        while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        return sample;
    }

    private static Bitmap scale(Bitmap bitmap, float scale) {
        int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}

/*
 * Decodes the photo, turns it upright from its EXIF orientation, then re-encodes it as JPEG at
 * falling quality until it fits the byte limit, making it smaller when quality alone is not
 * enough. The result goes to a new time-named file in the external cache folder, or the internal
 * one when that is unavailable. The source file is only read.
 */
package com.galbevel.gotservices.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import androidx.exifinterface.media.ExifInterface;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Makes a smaller JPEG copy of a picked or captured photo, for an upload that has a size limit.
 */
public class ImageCompression {
    /**
     * Quality runs 90, 80 and on down to 10; the next step, 0, falls below MIN_QUALITY and
     * triggers a downscale instead.
     */
    private static final int START_QUALITY = 90;
    private static final int MIN_QUALITY = 10;
    private static final int QUALITY_STEP = 10;

    private final Context context;

    public ImageCompression(Context context) {
        this.context = context;
    }

    /**
     * Writes the photo at imagePath, turned upright, as a JPEG of at most maxSizeKb kilobytes:
     * the JPEG quality goes down step by step, and when even the lowest quality is too big the
     * picture is made downscaleFactor times smaller and tried again.
     *
     * @return the path of the compressed copy, in the app's cache folder
     */
    public String compressImage(String imagePath, int maxSizeKb, int downscaleFactor) throws IOException {
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
        if (bitmap == null) {
            throw new IOException("Not an image: " + imagePath);
        }
        bitmap = rotateUpright(imagePath, bitmap);

        // Computed as a long so that a large limit does not overflow int; maxSizeKb 200 gives
        // 204800 bytes.
        long maxBytes = maxSizeKb * 1024L;
        byte[] jpeg = toJpeg(bitmap, START_QUALITY);
        // Example with a 200 KB limit: quality 90 gives 350 KB, so 80 down to 10 are tried. If 10
        // is still too big, the step to 0 scales the bitmap by downscaleFactor and starts again at
        // 90 on the smaller picture.
        for (int quality = START_QUALITY - QUALITY_STEP; jpeg.length > maxBytes; quality -= QUALITY_STEP) {
            if (quality < MIN_QUALITY) {
                // Each pass divides both sides by downscaleFactor, so a factor of 2 turns
                // 4000x3000 into 2000x1500; the picture shrinks only for a factor of 2 or more.
                int width = bitmap.getWidth() / downscaleFactor;
                int height = bitmap.getHeight() / downscaleFactor;
                // When a side would reach 0 the loop stops, and the last JPEG is written even if
                // it is still over the limit.
                if (width < 1 || height < 1) {
                    break;
                }
                bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
                quality = START_QUALITY;
            }
            jpeg = toJpeg(bitmap, quality);
        }

        File folder = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        File compressed = new File(folder, System.currentTimeMillis() + "_compressed.jpeg");
        try (FileOutputStream out = new FileOutputStream(compressed)) {
            out.write(jpeg);
        }
        TraceUtils.logE("ImageCompression", "Compressed " + imagePath + " (" + new File(imagePath).length()
                + " bytes) to " + compressed + " (" + jpeg.length + " bytes)");
        return compressed.getAbsolutePath();
    }

    private static byte[] toJpeg(Bitmap bitmap, int quality) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        return out.toByteArray();
    }

    /**
     * The copy carries no EXIF data, so the turn that the camera recorded there is applied to the
     * pixels.
     */
    private static Bitmap rotateUpright(String imagePath, Bitmap bitmap) {
        int degree;
        try {
            int orientation = new ExifInterface(imagePath).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
                default:
                    // Normal, unknown and mirrored orientations leave the bitmap as it is.
                    return bitmap;
            }
        } catch (IOException e) {
            TraceUtils.logException(e);
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}

/*
 * Helpers that turn bitmaps into JPEG bytes, cache files or Base64 text, fix image rotation from
 * EXIF or MediaStore data, tint views in a theme colour and tell a tablet from a phone by screen
 * size. In getImageToByteArray, image data goes through resize and then JPEG compression.
 * rotateBitmap first writes the bitmap to a cache file with bitmapToFile, then reads the EXIF
 * orientation through getOrientationDegree. The functions keep no state of their own; they share
 * only the default theme colour read from ActiveLiveliness and the device id that getTimeBasedOTP
 * passes on with the current date.
 */
package evmevel.activeliveliness.android.utils

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Point
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.StateListDrawable
import android.media.Image
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.provider.MediaStore
import android.provider.Settings
import android.text.TextUtils
import android.util.Base64
import android.util.DisplayMetrics
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.Dimension
import androidx.core.content.ContextCompat
import androidx.exifinterface.media.ExifInterface
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.nio.ByteBuffer
import java.util.Calendar
import java.util.Date
import javax.crypto.KeyGenerator
import javax.crypto.Mac
import kotlin.math.roundToInt
import evmevel.activeliveliness.android.ActiveLiveliness
import evmevel.activeliveliness.android.R
import timber.log.Timber

/**
 * The file name depends only on the day of the month, so calls on the same day share one cache
 * file and each write replaces its contents; quality 0 gives the smallest, lowest-quality JPEG.
 */
fun bitmapToFile(bitmap: Bitmap, context: Context): File {
    val wrappedBitmap: File =
            File(context.cacheDir, "Picture_" + Calendar.getInstance().get(Calendar.DATE))
    wrappedBitmap.createNewFile()
    val bos = ByteArrayOutputStream()
    bitmap.compress(Bitmap.CompressFormat.JPEG, 0, bos)
    val bitmapdata = bos.toByteArray()

    val fos = FileOutputStream(wrappedBitmap)
    fos.write(bitmapdata)
    fos.flush()
    fos.close()
    return wrappedBitmap
}

/**
 * NO_WRAP keeps the whole encoding on one line instead of inserting a line break every 76
 * characters.
 */
fun encodeBase64(array: ByteArray): String {
    return Base64.encodeToString(array, Base64.NO_WRAP)
}

/**
 * @param context Used for reading the device id the OTP is generated for
 * @return OTP token generated from current device date
 */
fun getTimeBasedOTP(context: Context): String {
    // Each call builds a fresh random key whose bit length is the MAC length in bytes times 8; the
    // token comes from that key, the current date and the device id, and the key is neither stored
    // nor returned.
    val timeBasedOneTimePasswordGenerator = TimeBasedOneTimePasswordGenerator()
    val keyGenerator: KeyGenerator =
            KeyGenerator.getInstance(timeBasedOneTimePasswordGenerator.algorithm)
    keyGenerator.init(
            Mac.getInstance(timeBasedOneTimePasswordGenerator.algorithm).macLength * 8
    )
    val key = keyGenerator.generateKey()

    return timeBasedOneTimePasswordGenerator.generateOneTimePasswordString(
            key, Date(), null, evmevel.activeliveliness.android.utils.getDeviceId(context)
    )
}

// Scales the bitmap to fit within the given bounds, keeping its aspect ratio
fun resize(imaged: Bitmap, maxWidth: Int, maxHeight: Int): Bitmap? {
    var image: Bitmap = imaged
    // A zero or negative bound returns the input bitmap untouched; otherwise the image is always
    // rescaled, so smaller images are enlarged as well.
    if (maxHeight > 0 && maxWidth > 0) {
        val width: Int = image.width
        val height: Int = image.height
        val ratioBitmap = width.toFloat() / height.toFloat()
        val ratioMax = maxWidth.toFloat() / maxHeight.toFloat()

        var finalWidth = maxWidth
        var finalHeight = maxHeight
        // Only the shape of the bounds picks the fixed side: for 840x840 bounds (ratio 1, not
        // above 1) and a 1000x500 image, the width stays 840 and the height becomes 840 / 2 = 420.
        if (ratioMax > 1) {
            finalWidth = (maxHeight.toFloat() * ratioBitmap).roundToInt()
        } else {
            finalHeight = (maxWidth.toFloat() / ratioBitmap).roundToInt()
        }
        image = Bitmap.createScaledBitmap(image, finalWidth, finalHeight, false)
        return image
    } else {
        return image
    }
}

/**
 * A null bitmap makes bitmap!! throw, and the catch turns that, like any other failure, into a
 * null result; a 1000x500 input comes out as an 840x420 JPEG at quality 70.
 */
fun getImageToByteArray(bitmap: Bitmap?): ByteArray? {
    try {
        val stream = ByteArrayOutputStream()
        val resized: Bitmap? = resize(bitmap!!, 840, 840)
        /*compressing bitmap*/resized?.compress(Bitmap.CompressFormat.JPEG, 70, stream)
        val byteArray: ByteArray = stream.toByteArray()

        println("SIZE-->" + byteArray.size)

        return byteArray
    } catch (e: Exception) {
        Timber.e(e)
        return null
    }
}

/**
 * @param context Used for getting current screen dimensions in
 * @return whether it is a tablet or not. false = Mobile
 */
fun isTablet(context: Context): Boolean {
    val screenSize = Point()
    val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    windowManager.defaultDisplay.getRealSize(
            screenSize
    )
    screenSize.x = pxToDp(windowManager, screenSize.x)
    screenSize.y = pxToDp(windowManager, screenSize.y)
    var width = screenSize.x
    var height = screenSize.y
    // The sides are swapped so that width is always the shorter one, which makes the result the
    // same in portrait and landscape; a 1080x2400 px screen at 440 dpi gives 393x873 dp, and since
    // 393 is not above 480 it counts as a phone.
    if (width > height) {
        val temp = width
        width = height
        height = temp
    }
    return width > 480 && height > 640
}

/**
 * @param windowManager Used for getting current screen DPI from
 * @param px Used for converting to DP
 * @return DP from Pixels
 */
@Dimension(unit = Dimension.DP)
fun pxToDp(windowManager: WindowManager, @Dimension(unit = Dimension.PX) px: Int): Int {
    val displayMetrics = DisplayMetrics()
    windowManager.defaultDisplay.getRealMetrics(
            displayMetrics
    )
    // 160 dpi is the baseline where one dp equals one pixel, so 1080 px at 480 dpi gives 1080 /
    // 480 * 160 = 360 dp.
    return (px.toFloat() / displayMetrics.densityDpi * 160).roundToInt()
}

fun formatThemeColor(
        context: Context?,
        view: View,
        type: String = "bg",
        color: String = ActiveLiveliness.themeColor,
        contextcolor: Int?
) {
    // parseColor throws IllegalArgumentException for an unparsable string, each branch casts the
    // view so a wrong view type throws ClassCastException, and an unknown type leaves the view
    // unchanged.
    val color = Color.parseColor(color)
    when (type) {
        "bg" -> view.backgroundTintList = ColorStateList.valueOf(color)
        "text" -> (view as TextView).setTextColor(ColorStateList.valueOf(color))
        "bgImage" ->
                (view as Button).backgroundTintList = ColorStateList.valueOf(
                        color
                )
        "text_bg" -> (view as TextView).background.setTint(color)
        "image" -> (view as ImageView).imageTintList = ColorStateList.valueOf(
                color
        )
        "buttonSelector" ->
                context?.let {
                    // Runs only with a non-null context: enabled buttons get the theme colour, and
                    // disabled ones get contextcolor or, when that is null, the grey colour
                    // resource.
                    formatSelectedColor(
                            view as Button,
                            color,
                            contextcolor
                                    ?: ContextCompat.getColor(context, R.color.liveliness_oslo_gray)
                    )
                }
    }
}

/**
 * The screens' form: colours the view of this context in the theme colour, as formatThemeColor.
 */
fun Context?.formatThemeColor(view: View, type: String, contextcolor: Int? = null) =
        formatThemeColor(this, view, type, contextcolor = contextcolor)

/**
 * The value comes from secure settings; the lint suppression silences the warning about reading
 * hardware identifiers.
 */
@SuppressLint("HardwareIds")
fun getDeviceId(context: Context): String =
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)

/**
 * The two state sets exclude each other, so an enabled button always shows firstColor and a
 * disabled one secondColor.
 */
private fun formatSelectedColor(button: Button, firstColor: Int, secondColor: Int) {
    val states = StateListDrawable()
    states.addState(
            intArrayOf(-android.R.attr.state_enabled),
            ColorDrawable(secondColor)
    )
    states.addState(
            intArrayOf(android.R.attr.state_enabled),
            ColorDrawable(firstColor)
    )
    button.background = states
}

fun Image.toBitmap(): Bitmap? {
    // get the first plane from our image (potentially containing pixel data from all channels)
    val buffer: ByteBuffer = planes[0].buffer
    // Rewinding moves the position back to zero, so the whole buffer is copied even if it was read
    // before; decoding succeeds only when plane 0 holds a compressed format that BitmapFactory
    // understands, and otherwise returns null.
    buffer.rewind()

    // extract the remaining bytes
    val data = ByteArray(buffer.capacity())
    buffer.get(data)

    // decode and return bitmap
    return BitmapFactory.decodeByteArray(data, 0, data.size)
}

fun rotateBitmap(context: Context?, uri: Uri?, bitmap: Bitmap): Bitmap? {
    // The cache file path only serves as a non-empty check inside getOrientationDegree, which
    // reads EXIF from uri instead; with a null context the path is null, the degree is 0 and the
    // input bitmap comes back as it is.
    val orientationdegree = getOrientationDegree(
            context?.let { bitmapToFile(bitmap, context).absolutePath },
            uri,
            context
    )
    if (orientationdegree <= 0) return bitmap

    val matrix = Matrix()
    matrix.postRotate(orientationdegree.toFloat())
    // A 90 or 270 degree rotation swaps width and height, and filter false means no smoothing.
    return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, false)
}

fun rotateBitmapCursor(context: Context?, uri: Uri?, bitmap: Bitmap): Bitmap? {
    // A null context leaves orientationDegree null, so the !! below throws NullPointerException; a
    // null uri throws here, so both must be non-null.
    val orientationDegree = context?.let { getOrientation(context, uri!!) }
    if (orientationDegree!! <= 0) return bitmap

    val matrix = Matrix()
    matrix.postRotate(orientationDegree.toFloat())
    return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, false)
}

private fun getOrientation(context: Context, photoUri: Uri): Int {
    /* it's on the external media. */
    val cursor: Cursor =
            context.contentResolver.query(
                    photoUri,
                    arrayOf(MediaStore.Images.ImageColumns.ORIENTATION),
                    null,
                    null,
                    null
            )!!
    // Anything other than exactly one row, for example a URI the provider does not know, gives -1,
    // which the caller treats as no rotation; a null cursor makes the !! above throw.
    return if (cursor.count != 1) {
        cursor.close()
        -1
    } else {
        cursor.moveToFirst()
        val orientation: Int = cursor.getInt(0)
        cursor.close()
        orientation
    }
}

fun getOrientationDegree(filePath: String?, uri: Uri?, context: Context?): Int {
    var degree: Int = 0
    if (TextUtils.isEmpty(filePath)) {
        return degree
    } else {
        try {
            // Without a uri, context or readable stream, the chain stays null and the degree stays
            // 0.
            val inputStream: InputStream? =
                    uri?.let { context?.contentResolver?.openInputStream(uri) }
            val exifInterface: ExifInterface? =
                    inputStream?.let { ExifInterface(inputStream) }
            val orientation: Int? =
                    exifInterface?.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1)
            // The default of 1 (normal) and any value other than the three rotations, such as
            // mirrored orientations, leave the degree at 0; an IOException is printed and 0 is
            // returned.
            if (orientation != null) {
                if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                    degree = 90
                } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                    degree = 180
                } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                    degree = 270
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }
    return degree
}

@Throws(IOException::class)
fun rotateImageIfRequired(img: Bitmap, selectedImage: Uri): Bitmap? {
    val imagepath = selectedImage.path

    // The URI path is treated as a file path, so a URI whose path is not a real file makes the
    // constructor throw IOException to the caller.
    val ei: ExifInterface = ExifInterface(imagepath ?: "")
    val orientation: Int =
            ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)

    // A rotation returns a new bitmap and recycles img inside rotateImage, so callers must not use
    // img afterwards; any other orientation returns img itself.
    return when (orientation) {
        ExifInterface.ORIENTATION_ROTATE_90 -> {
            rotateImage(img, 90.0F)
        }
        ExifInterface.ORIENTATION_ROTATE_180 -> {
            rotateImage(img, 180.0F)
        }
        ExifInterface.ORIENTATION_ROTATE_270 -> {
            rotateImage(img, 270.0F)
        }
        else -> {
            return img
        }
    }
}

private fun rotateImage(source: Bitmap, angle: Float): Bitmap {
    val matrix = Matrix()
    matrix.postRotate(angle)
    val rotatedBitmap =
            Bitmap.createBitmap(
                    source,
                    0,
                    0,
                    source.width,
                    source.height,
                    matrix,
                    true
            )
    // After recycle, the source's pixels are freed and it can no longer be drawn; only
    // rotatedBitmap stays usable.
    source.recycle()
    return rotatedBitmap
}
/**
 * From API 33 the typed lookup is used; older versions call the deprecated untyped one, and as?
 * returns null on a type mismatch instead of throwing.
 */
inline fun <reified T : Parcelable> Bundle.parcelable(key: String): T? = when {
    Build.VERSION.SDK_INT >= 33 -> getParcelable(key, T::class.java)
    else -> @Suppress("DEPRECATION") getParcelable(key) as? T
}

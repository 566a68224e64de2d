/*
 * Collects static helpers: org.json readers that turn missing or null fields into "", null, 0 or
 * empty lists; SimpleDateFormat date parsing and shifting; validators for phone, email, vehicle
 * and identity numbers; and tables keyed by service id for icons, FAQ queries, disclaimers,
 * document labels and SLA text. File helpers copy content URIs into the cache, Base64-encode files
 * and rotate photos by EXIF tag, while view helpers animate, fill spinners and draw upload rows.
 * Upload rows and FileTransferService share GOTServicesApplication.uploadKeyLabels:
 * updateUploadDocViews tags buttons with their UploadFile, clearUploadFile resets the map's entry
 * and redraws it, and the service starts only while the map has entries. Many helpers log failures
 * through TraceUtils and return a fallback.
 */
package com.galbevel.gotservices.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.text.HtmlCompat;

import com.google.android.gms.common.util.Base64Utils;
import com.google.android.gms.maps.model.LatLng;
import com.galbevel.gotservices.GOTServicesApplication;
import com.galbevel.gotservices.R;
import com.galbevel.gotservices.TAppFolio;
import com.galbevel.gotservices.adapter.CustomSpinnerAdapter;
import com.galbevel.gotservices.common.AESEncryptionDecryption;
import com.galbevel.gotservices.common.AppAnalytic;
import com.galbevel.gotservices.common.AppSettings;
import com.galbevel.gotservices.controls.ExpandableTextViewNew;
import com.galbevel.gotservices.dao.APIDao;
import com.galbevel.gotservices.dao.ServicesDao;
import com.galbevel.gotservices.dto.Banner;
import com.galbevel.gotservices.dto.Department;
import com.galbevel.gotservices.dto.MeeSevaService;
import com.galbevel.gotservices.dto.ServiceDto;
import com.galbevel.gotservices.dto.UploadFile;
import com.galbevel.gotservices.fragment.Parent;
import com.galbevel.gotservices.fragment.meeseva.MyLeadingMarginSpan2;
import com.galbevel.gotservices.service.FileTransferService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Every member is static except collapses and expands, which are instance methods and so need a
 * Utils object to be called. The helpers read and write shared data held elsewhere:
 * GOTServicesApplication.uploadKeyLabels, APIDao, ServicesDao and AppSettings.
 */
public class Utils {

    /**
     * Bytes per megabyte: the int product 1024 * 1024 = 1048576 is widened to double, so dividing
     * a long byte count by it gives fractional megabytes, e.g. 1572864 / SIZE_MB = 1.5.
     */
    public static final double SIZE_MB = 1024 * 1024;
    /**
     * Bytes per kilobyte as a double, so 1536 / SIZE_KB gives 1.5 rather than the truncated 1 that
     * integer division would give.
     */
    public static final double SIZE_KB = 1024;
    private static final Random random = new Random();
    public static final int MAX_FILE_SIZE_IN_MB = 3;
    /**
     * Photo limit in kilobytes: 20480.0 KB, which is 20 x 1024.
     */
    public static final double MAX_PHOTO_SIZE_KB = 20480.0;
    /**
     * Document limit in kilobytes derived from MAX_FILE_SIZE_IN_MB: 3 * 1024.0 * 100 = 307200.0.
     * The 1024.0 literal makes the product a double before the multiplication by 100, so no int
     * arithmetic is involved.
     */
    public static final double MAX_DOC_SIZE_KB = (MAX_FILE_SIZE_IN_MB * 1024.0 * 100);
    /**
     * Appends one Banner per element of the JSON array to the caller's list, in array order;
     * nothing is returned, and the list is changed in place.
     */
    public static void addBanners(JSONArray objJSONArray, List<Banner> banners) {

        // A null array leaves the target list untouched. A null banners list with a non-empty
        // array makes the first add throw, which the catch below logs.
        if (objJSONArray == null) {
            return;
        }
        // The try wraps the whole loop, so a non-object element or a parse failure ends the loop:
        // banners added before it stay in the list and later elements are skipped.
        try {
            for (int i = 0; i < objJSONArray.length(); i++) {
                JSONObject objJSONObject = objJSONArray.getJSONObject(i);
                Banner banner = Banner.parse(objJSONObject);
                banners.add(banner);
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }

    }

    /**
     * Reads versionName of this app's own package from the PackageManager. A lookup failure is
     * logged and the empty string set below is returned, so callers never see the exception.
     */
    public static String applicationVName(Context context) {
        PackageManager manager = context.getPackageManager();
        String versionName = "";
        try {
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            versionName = info.versionName;
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
        return versionName;
    }

    /**
     * Resets an upload entry to the empty state and redraws its row. Called from the cancel and
     * delete buttons that updateUploadDocViews wires up.
     */
    public static void clearUploadFile(UploadFile uploadFile, Parent parent, Context context) {

        try {
            // The argument only supplies the key; the object actually reset is the one stored in
            // GOTServicesApplication.uploadKeyLabels under that key. A stale copy, such as one
            // read back from a view tag, therefore still clears the shared entry that the
            // background transfer and the row views use.
            uploadFile = GOTServicesApplication.uploadKeyLabels.get(uploadFile.getFileKey());
            // Path, name, size, type, server id and progress are reset together so the row falls
            // into the empty branch of updateUploadDocViews, which decides by getLocalMediaPath
            // first.
            uploadFile.setLocalMediaPath(null);
            uploadFile.setFileName(null);
            uploadFile.setFileSize(0L);
            uploadFile.setFileType(null);
            uploadFile.setFileId(null);
            uploadFile.setTransferPercentage(0L);
            // The row is redrawn from the view held by the entry itself, not from the clicked
            // button, so whichever button triggered this, the whole row updates.
            View fileNameview = uploadFile.getView();
            updateUploadDocViews(fileNameview, uploadFile, parent, context);
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * Animates a view's height from its current measured height down to zero and then sets it
     * GONE. The height is read once before the animation, so the view must already have been
     * measured; an unmeasured view yields 0 and a zero-length animation.
     */
    public static void collapse(final View view) {
        final int initialHeight = view.getMeasuredHeight();

        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (interpolatedTime == 1) {
                    view.setVisibility(View.GONE);
                } else {
                    // Each frame shrinks linearly: with initialHeight 300 px and interpolatedTime
                    // 0.25 the height is 300 - 75 = 225 px. The final frame switches to GONE
                    // instead of writing height 0, so the view leaves the layout while its layout
                    // height keeps the last intermediate value.
                    view.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    view.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                // Returning true tells the animation system that the view's bounds change on every
                // frame, so the layout is redone as the height shrinks.
                return true;
            }
        };

        // 1dp/ms
        a.setDuration((int) (initialHeight /
                view.getContext().getResources().getDisplayMetrics().density));
        // Worked duration for the one-dp-per-millisecond rate above: 300 px at density 2.0 gives
        // 300 / 2.0 = 150 ms, so taller views collapse for longer.
        view.startAnimation(a);
    }

    /**
     * Checks whether dateToCompare lies between inputDate and to, both ends included. All three
     * dates go through the same pattern; any ParseException makes the answer false.
     */
    public static boolean comapreDates(String inputDate, String to, String dateToCompare, String pattern) {

        try {
            // Locale.US keeps month names and digits in the pattern independent of the device
            // locale. Both bounds are parsed before the input is checked, so malformed bounds give
            // false through the ParseException handler.
            SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.US);

            Date dateFrom = sdf.parse(inputDate);
            Date dateTo = sdf.parse(to);
            // The checked date must contain '/' and is split into day, month and year in that
            // order, so the method only works with patterns laid out like dd/MM/yyyy. Fewer than
            // three slash parts throw ArrayIndexOutOfBoundsException, which the ParseException
            // handler does not catch.
            if (TextUtils.isEmpty(dateToCompare) || !dateToCompare.contains("/")) {
                return false;
            }
            String[] dateToCompareArray = dateToCompare.split("/");
            String day, month, year = "";
            day = dateToCompareArray[0];
            month = dateToCompareArray[1];
            year = dateToCompareArray[2];

            // Single-digit parts are zero-padded so the string matches a two-digit pattern:
            // 5/1/yyyy becomes 05/01/yyyy before parsing.
            day = day.length() == 1 ? "0" + day : day;
            month = month.length() == 1 ? "0" + month : month;
            String paddedDate = day + "/" + month + "/" + year;
            Date givenDate = sdf.parse(paddedDate);


            // Date.after and Date.before are strict, so a date equal to a bound fails here and is
            // left to the string check below.
            if (givenDate.after(dateFrom) && givenDate.before(dateTo)) {
                return true;
            }
            // Equality with either bound is tested on strings: the caller's original text against
            // each bound formatted with the pattern, which makes the range inclusive for dates
            // written in the pattern's own layout.
            if (dateToCompare.equals(sdf.format(dateFrom))
                    || dateToCompare.equals(sdf.format(dateTo))) {
                return true;
            }
        } catch (ParseException e) {
            return false;
        }

        return false;
    }

    /**
     * Compares dotted version strings segment by segment and returns -1, 0 or 1, negative when
     * version1 is older. Example: "1.10" vs "1.9" stops at index 1 and compares 10 with 9
     * numerically, giving 1, where a plain string comparison would call it older. "1.01" vs "1.1"
     * returns 0. A non-numeric segment at the first difference makes Integer.valueOf throw
     * NumberFormatException to the caller.
     */
    public static int compareVersions(String version1, String version2) {
        // Split the version strings at the dots
        String[] v1Parts = version1.split("\\.");
        String[] v2Parts = version2.split("\\.");

        // Determine the minimum length between the two versions
        int minLength = Math.min(v1Parts.length, v2Parts.length);

        // Iterate through the parts of the version numbers
        int i = 0;
        // Segments are compared as strings first, so the loop stops at the first textual
        // difference; "01" and "1" count as different here even though the numeric step afterwards
        // treats them as equal.
        while (i < minLength && v1Parts[i].equals(v2Parts[i])) {
            i++;
        }

        // If the two versions are identical up to the minimum length,
        // the longer version is considered newer
        if (i >= minLength) {
            // Example: "1.2" vs "1.2.1" share two segments, i reaches 2, and the one with more
            // segments wins, giving -1. Identical strings give 0.
            return Integer.compare(v1Parts.length, v2Parts.length);
        }

        // Compare the remaining parts numerically
        return Integer.compare(Integer.valueOf(v1Parts[i]).compareTo(Integer.valueOf(v2Parts[i])), 0);
    }

    /**
     * Copies the file byte for byte in 1 KB chunks, overwriting outputPath. Failures are logged,
     * not thrown, so a caller cannot tell a failed copy from a successful one without checking the
     * target.
     */
    public static void copyFile(String inputPath, String outputPath) {

        // Copying a file onto itself would open a FileOutputStream on the source, truncating it
        // before any byte is read, so identical path strings return at once.
        if (TextUtils.equals(inputPath, outputPath)) {
            return;
        }

        InputStream in = null;
        OutputStream out = null;

        try {
            in = new FileInputStream(inputPath);
            out = new FileOutputStream(outputPath);

            byte[] buffer = new byte[1024];
            int read;
            // read returns -1 at end of stream; the > 0 test also stops on a zero-length read.
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        } finally {
            // Each stream is closed in its own try, so a failure while closing the input still
            // lets the output be closed and its data flushed.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    TraceUtils.logException(e);
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    TraceUtils.logException(e);
                }
            }
        }
    }

    /**
     * Counts occurrences of ch by a linear scan; input must not be null. isValidTradeLicenceNumber
     * uses it to count hyphens, e.g. "AB-12-34" gives 2.
     */
    public static int countChar(String input, char ch) {
        int length = input.length();
        int count = 0;

        for (int i = 0; i < length; i++) {
            if (input.charAt(i) == ch) {
                count++;
            }
        }

        return count;
    }

    /**
     * To create directory if not availble
     */
    public static void createDirectory(String direcoty) {
        // mkdirs also creates missing parent directories. Its boolean result is not passed back,
        // so a caller that needs the directory can confirm it afterwards, for example with
        // isAvailablePath.
        try {
            File dir = new File(direcoty);
            if (!dir.exists()) {
                dir.mkdirs();
            }
        } catch (Exception e) {
            TraceUtils.logE("create directory", "craete directory Exce: " + e.toString());
        }

    }

    /**
     * Copies the content behind a content URI into a file in the app's cache directory and returns
     * it, or null when no stream could be opened. The name comes from the provider's display name
     * (getDisplayNameFromUri) joined by joinWithDot with the extension MimeTypeMap derives from
     * that name. An existing cache file with the same name is overwritten.
     */
    public static File createFileFromUri(Context context, Uri uri) {
        ContentResolver contentResolver = context.getContentResolver();

        // Get the file name from the URI
        String fileName = getDisplayNameFromUri(context, uri);

        // Get the file extension from the file name
        String fileExtension = MimeTypeMap.getFileExtensionFromUrl(fileName);

        // Get the MIME type from the URI
        String mimeType = contentResolver.getType(uri);

        // Combine the file name and extension
        String fullFileName = joinWithDot(fileName, fileExtension);

        InputStream inputStream = null;
        OutputStream outputStream = null;
        File file = null;

        // If openInputStream throws or returns null, file is still null and null is returned. An
        // IOException during copying leaves file set, so the caller may receive a partly written
        // file.
        try {
            inputStream = contentResolver.openInputStream(uri);
            if (inputStream != null) {
                // Create a temporary file with the desired name and extension

                File cacheDir = context.getCacheDir();
                // new File(...).getName() keeps only the last path segment, dropping any directory
                // parts a provider-supplied name may contain.
                File target = new File(cacheDir, new File(fullFileName).getName());
                // The canonical check keeps the target directly inside the cache directory; the
                // appended separator stops a sibling such as cache-other from passing a bare
                // prefix test. A violation becomes an IOException, and null is returned because
                // file has not been assigned yet.
                if (!target.getCanonicalPath().startsWith(cacheDir.getCanonicalPath() + File.separator)) {
                    throw new IOException("Invalid file name: " + fullFileName);
                }
                file = target;
                outputStream = new FileOutputStream(file);

                byte[] buffer = new byte[1024];
                int length;
                // Same chunked copy as copyFile: 1 KB at a time until read reports no more bytes.
                while ((length = inputStream.read(buffer)) > 0) {
                    outputStream.write(buffer, 0, length);
                }
            }
        } catch (IOException e) {
            // any file created so far is returned as it is
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                // errors on closing are ignored
            }
        }

        return file;
    }

    /**
     * Returns whole days from date1 to date2, both dd/MM/yyyy, negative when date2 is earlier. The
     * millisecond gap is divided by 86,400,000 and truncated toward zero: 01/03/yyyy to 04/03/yyyy
     * gives 3. A parse failure is logged and leaves the initial -1, the same value a one-day
     * negative gap produces.
     */
    public static long datesDiffInDays(String date1, String date2) {
        SimpleDateFormat myFormat = new SimpleDateFormat("dd/MM/yyyy");
        long diffDays = -1;
        try {
            Date date3 = myFormat.parse(date1);
            Date date4 = myFormat.parse(date2);
            long diff = date4.getTime() - date3.getTime();
            diffDays = diff / (24 * 60 * 60 * 1000);
        } catch (ParseException e) {
            TraceUtils.logException(e);
        }
        return diffDays;
    }

    /**
     * Decodes the image at full resolution with default options and returns that bitmap; no
     * sampling is applied, so large photos produce large bitmaps.
     */
    public static Bitmap decodeImageForDisplay(String imagepath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        // First decode with inJustDecodeBounds=true to check dimensions
        BitmapFactory.decodeFile(imagepath, options);

        return BitmapFactory.decodeFile(imagepath, new BitmapFactory.Options());
    }

    /**
     * Deletes a single file if it exists and logs whether File.delete succeeded; a missing path is
     * a silent no-op. A directory is removed only when it is empty, as File.delete requires.
     */
    public static void deleteFile(String path) {
        try {
            File file = new File(path);
            if (file.exists()) {
                boolean deleted = file.delete();
                TraceUtils.logE("Delete status", deleted ? "Deleted" : "Failed");
            }
        } catch (Exception e) {
            TraceUtils.logE("Delete file", "Exception in delete: " + e.toString());
        }
    }

    /**
     * To draw text pading and image before certain linees
     */
    public static void drawExpandableTextView(final Context ctx, final ImageView displayImageView,
                                              final ExpandableTextViewNew policy, final String imagePath) {
        // post defers the work until the image view has been laid out, so imageView.getWidth()
        // inside setTextWithLeadingMargin returns the real width used for the text margin instead
        // of 0.
        displayImageView.post(() ->
               setTextWithLeadingMargin(displayImageView, ctx, imagePath, policy));
    }


    /**
     * Reads the whole file into one array sized from file.length() and encodes it with
     * Base64.DEFAULT, which inserts a line break every 76 output characters. Any failure,
     * including a missing file, returns null. The bytes are encoded as stored, unlike encodeImage,
     * which re-compresses.
     */
    public static String encodeFileToBase64Binary(File file) {
        try {
            InputStream inputStream = new FileInputStream(file);
            byte[] bytes;
            byte[] buffer = new byte[(int) file.length()];

            inputStream.read(buffer);
            bytes = buffer;

            return Base64.encodeToString(bytes, Base64.DEFAULT);
        } catch (Exception e) {
            e.toString();
        }
        return null;
    }

    /* To encode image to base 64 string*/
    public static String encodeImage(String path) {
        // Decodes the image and re-compresses it as JPEG at quality 100 before Base64.DEFAULT
        // encoding, so the output is JPEG data whatever the source format, and EXIF tags from the
        // original are not carried over.
        File imagefile = new File(path);
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(imagefile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        Bitmap bm = BitmapFactory.decodeStream(fis);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] b = baos.toByteArray();
        return Base64.encodeToString(b, Base64.DEFAULT);

    }

    /**
     * Measures the view's natural height, then grows it from 1 px to that height and finally sets
     * WRAP_CONTENT so later content changes can resize it. The 1 px height and VISIBLE are set
     * before starting, so the first drawn frame is nearly empty instead of flashing the full view.
     */
    public static void expand(final View v) {
        v.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        final int targtetHeight = v.getMeasuredHeight();

        v.getLayoutParams().height = 1;
        v.setVisibility(View.VISIBLE);
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // Linear growth: targtetHeight 240 px at interpolatedTime 0.5 gives 120 px. The
                // last frame hands sizing back to WRAP_CONTENT instead of fixing the measured
                // pixel height.
                v.getLayoutParams().height = interpolatedTime == 1
                        ? ViewGroup.LayoutParams.WRAP_CONTENT
                        : (int) (targtetHeight * interpolatedTime);
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // Expansion speed of 1dp/ms
        a.setDuration((int) (targtetHeight /
                v.getContext().getResources().getDisplayMetrics().density));
        // Duration follows the one-dp-per-millisecond rate: 240 px at density 3.0 gives 80 ms.
        v.startAnimation(a);
    }


    /**
     * Returns full years between dateOfBirth and now, or -1 when dateOfBirth is later than the
     * current instant. Calendar.compareTo includes the time of day, so a birth date of today at a
     * later hour also gives -1.
     */
    public static int getAge(Calendar dateOfBirth) {
        Calendar today = Calendar.getInstance();

        // A date of birth in the future gives -1
        if (today.compareTo(dateOfBirth) < 0) {
            return -1;
        } else {
            // If their birthday has yet to occur this year then subtract 1
            // otherwise just return the difference in years
            int age = today.get(Calendar.YEAR) - dateOfBirth.get(Calendar.YEAR);
            // Year difference minus one when this year's birthday has not come yet: today month 3
            // day 10, birth month 3 day 15, years 24 apart gives 23. MONTH is zero-based on both
            // sides, so the comparison is unaffected.
            if (dateOfBirth.get(Calendar.MONTH) > today.get(Calendar.MONTH)) {
                age--;
            } else if (today.get(Calendar.MONTH) == dateOfBirth.get(Calendar.MONTH)
                    && dateOfBirth.get(Calendar.DAY_OF_MONTH) > today.get(Calendar.DAY_OF_MONTH)) {
                age--;
            }

            return age;
        }
    }

    /**
     * Parses a birth date as dd-MM-yyyy when it contains a hyphen, otherwise dd/MM/yyyy, and
     * returns getAge of it. Empty input and any parse failure return 0, the same value a child
     * under one year gets; a future date returns -1.
     */
    public static int getAgeFromstring(String bDate) {
        try {
            if (TextUtils.isEmpty(bDate)) {
                return 0;
            }

            SimpleDateFormat dateFormat;
            if (!bDate.contains("-")) {
                dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
            } else {
                dateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
            }
            Date date = dateFormat.parse(bDate);
            Calendar dateOfBirth = Calendar.getInstance();
            dateOfBirth.setTime(date);
            return getAge(dateOfBirth);
        } catch (Exception e) {
            TraceUtils.logException(e);
        }

        return 0;
    }

    /**
     * Collects the value under key from every element whose category and service both match,
     * ignoring case. getString returns "" for absent fields, so a missing category never throws,
     * and a matched element lacking key adds "". Duplicates and array order are kept; a non-object
     * element stops the scan, keeping what was already collected.
     */
    public static List<String> getAmountStringsFromCategory(JSONArray categaryDetails, String category, String service, String key) {
        List<String> list = new ArrayList<>();
        try {
            if (categaryDetails != null && categaryDetails.length() > 0) {
                for (int index = 0; index < categaryDetails.length(); index++) {
                    String cat = getString(categaryDetails.getJSONObject(index), "category");
                    String ser = getString(categaryDetails.getJSONObject(index), "service");
                    if (cat.equalsIgnoreCase(category) && ser.equalsIgnoreCase(service)) {
                        String str = getString(categaryDetails.getJSONObject(index), key);
                        list.add(str);
                    }
                }
            }

        } catch (Exception e) {
            TraceUtils.logException(e);
        }
        return list;

    }

    /**
     * A non-zero labelRes points to a string resource and is resolved in the current locale; zero
     * means the label was given as literal text, read from nonLocalizedLabel.
     */
    public static String getApplicationName(Context context) {
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        int stringId = applicationInfo.labelRes;
        return stringId == 0 ? applicationInfo.nonLocalizedLabel.toString() : context.getString(stringId);
    }

    /**
     * Compresses the bitmap to JPEG at the given quality (0 to 100) into memory and Base64-encodes
     * those bytes with the Base64Utils helper rather than the android.util.Base64 the other
     * encoders here use.
     */
    public static String getBitmapToStr64(Bitmap stampImage, int quality) {

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        stampImage.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
        return Base64Utils.encode(bytes.toByteArray());
    }

    /**
     * Maps the EXIF orientation tag to degrees: 90, 180 or 270 for the three pure rotations.
     * Normal, mirrored, transposed and missing tags, and any read error, all give 0. Unlike
     * rotateImageIfRequired, this only reports the angle and leaves the file unchanged.
     */
    public static int getCameraPhotoOrientation(Context context, String imagePath) {
        int rotate = 0;
        try {
            File imageFile = new File(imagePath);
            ExifInterface exif = new ExifInterface(imageFile.getAbsolutePath());
            int orientation = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL
            );

            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return rotate;
    }

    /**
     * Widens the char to its UTF-16 code unit value: 'A' gives 65 and '0' gives 48; characters
     * outside ASCII give values above 127.
     */
    public static int getCharacterAscii(char character) {
        return character;
    }

    /**
     * This method will return current year
     */
    public static int getCurrentYear() {
        Calendar calendar = Calendar.getInstance();
        return calendar.get(Calendar.YEAR);
    }

    /**
     * Formats today, yesterday or tomorrow (keyword matched ignoring case) with the pattern in the
     * default locale; any other keyword returns "". Each branch formats now and parses it back,
     * which drops every field the pattern does not hold: with "dd/MM/yyyy" the time becomes
     * midnight before the day shift.
     */
    public static String getDate(String date, String pattern) {
        SimpleDateFormat format;

        Calendar calendar = null;

        if (date.equalsIgnoreCase("today")) {
            format = new SimpleDateFormat(pattern, Locale.getDefault());
            java.util.Date today = Calendar.getInstance().getTime();
            String str = format.format(today);
            java.util.Date inputDate = null;
            try {
                inputDate = format.parse(str);
            } catch (ParseException e) {
                TraceUtils.logException(e);
            }
            calendar = Calendar.getInstance();
            calendar.setTime(inputDate);
        } else if (date.equalsIgnoreCase("yesterday")) {
            format = new SimpleDateFormat(pattern, Locale.getDefault());
            java.util.Date today = Calendar.getInstance().getTime();
            String str = format.format(today);
            java.util.Date inputDate = null;
            try {
                inputDate = format.parse(str);
            } catch (ParseException e) {
                TraceUtils.logException(e);
            }
            calendar = Calendar.getInstance();
            calendar.setTime(inputDate);
            // Calendar.DATE arithmetic rolls over months and years, so from day 1 of a month the
            // result is the last day of the previous month.
            calendar.add(Calendar.DATE, -1);
        } else if (date.equalsIgnoreCase("tomorrow")) {
            format = new SimpleDateFormat(pattern, Locale.getDefault());
            java.util.Date today = Calendar.getInstance().getTime();
            String str = format.format(today);
            java.util.Date inputDate = null;
            try {
                inputDate = format.parse(str);
            } catch (ParseException e) {
                TraceUtils.logException(e);
            }
            calendar = Calendar.getInstance();
            calendar.setTime(inputDate);
            // Tomorrow likewise rolls over, so the last day of a year yields day 1 of the next
            // year.
            calendar.add(Calendar.DATE, 1);
        } else {
            return "";
        }

        return format.format(calendar.getTime());
    }

    /**
     * Returns today shifted by count units of the Calendar field period, for example
     * Calendar.MONTH with -1, formatted with pattern. Today is first reduced to what the pattern
     * holds, as in getDate, so with "MM/yyyy" the shift starts from day 1 of the current month.
     */
    public static String getDateAfterPeriod(int period, int count, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        java.util.Date today = Calendar.getInstance().getTime();
        String str = format.format(today);
        java.util.Date inputDate = null;
        try {
            inputDate = format.parse(str);
        } catch (ParseException e) {
            TraceUtils.logException(e);
        }
        Calendar calendar = Calendar.getInstance();

        calendar.setTime(inputDate);
        calendar.add(period, count);

        return format.format(calendar.getTime());

    }

    /**
     * Like getDateAfterPeriod but starts from the given date, which must be written in pattern.
     * Calendar clamps the day when months are added: day 31 of month 01 plus one Calendar.MONTH
     * gives day 28 or 29 of month 02.
     */
    public static String getDatePeriodForGivenDate(String date, int period, int count, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        java.util.Date inputDate = null;
        try {
            inputDate = format.parse(date);
        } catch (ParseException e) {
            TraceUtils.logException(e);
        }
        Calendar calendar = Calendar.getInstance();

        calendar.setTime(inputDate);
        calendar.add(period, count);

        return format.format(calendar.getTime());

    }

    /**
     * Delegates to AESEncryptionDecryption.decrypt and turns any failure into a logged null, so
     * callers must handle null for unreadable ciphertext.
     */
    public static String getDecrypetedValue(String encryptedValue) {
        try {
            return AESEncryptionDecryption.decrypt(encryptedValue);
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
        return null;
    }

    /**
     * Builds the path string only; nothing is created. It sits inside the folder returned by
     * getMyDocFolderPath and ends with a slash so a file name can be appended directly.
     */
    public static String getDigiLockerFolderPath() {
        return Environment.getExternalStorageDirectory() + "/TAppFolio/digilocker/";
    }

    /**
     * Picks a disclaimer string resource by service id; the first matching branch wins and ids
     * with no disclaimer get "". Several ids share one text, e.g. 23, 25 and the 24 group all use
     * disclaimer_seva_book. A null serviceId fails on unboxing inside the try and also yields "".
     */
    public static String getDisclaimerInfoByService(Context mContext, Integer serviceId) {
        String desclaimerInfo = "";

        try {
            if (25 == serviceId || 23 == serviceId) {
                desclaimerInfo = mContext.getString(R.string.disclaimer_seva_book);
            } else if (308 == serviceId) {
                desclaimerInfo = mContext.getString(R.string.desclaimer_talambralu);
            } else if (367 == serviceId || 7773 == serviceId || 4131 == serviceId) {
                desclaimerInfo = mContext.getString(R.string.desclaimer_sammakka_jathara);
            } else if (372 == serviceId) {
                desclaimerInfo = mContext.getString(R.string.desclaimer_bonalu);
            } else if (24 == serviceId || 180 == serviceId || 178 == serviceId
                    || 179 == serviceId || 183 == serviceId || 175 == serviceId
                    || 142 == serviceId || 144 == serviceId || 146 == serviceId) {
                desclaimerInfo = mContext.getString(R.string.disclaimer_seva_book);
            } else if (148 == serviceId) {
                desclaimerInfo = mContext.getString(R.string.disclaimer_seva_book_karmanghat);
            } else if (371 == serviceId) {
                desclaimerInfo = mContext.getString(R.string.disclaimer_seva_book_ganesh);
            } else if (375 == serviceId) {
                desclaimerInfo = mContext.getString(R.string.donation_disclimer);
            } else if (27 == serviceId || 151 == serviceId || 26 == serviceId
                    || 147 == serviceId) {
                desclaimerInfo = mContext.getString(R.string.disclaimer_room_book);
            } else if (12 == serviceId) {
                desclaimerInfo = mContext.getString(R.string.disclaimer_life_tax);
            } else if (15 == serviceId || 155 == serviceId || 156 == serviceId) {
                desclaimerInfo = mContext.getString(R.string.disclaimer_property_tax);
            } else if (68 == serviceId || 6008 == serviceId || 69 == serviceId
                    || 6009 == serviceId || 62 == serviceId || 6002 == serviceId
                    || 6003 == serviceId || 63 == serviceId) {
                desclaimerInfo = mContext.getString(R.string.disclaimer_ghmc_birth);
            } else if (130 == serviceId) {
                desclaimerInfo = mContext.getString(R.string.donation_disclimer);
            } else if (150 == serviceId || 323 == serviceId || 358 == serviceId
                    || 362 == serviceId) {
                desclaimerInfo = mContext.getString(R.string.donation_disclimer_sgs);
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
        return desclaimerInfo;
    }

    // Returns the labels of the documents to upload for a service; for some services only the docs view is shown.
    public static List<String> getDocsListByService(Context context, Integer serviceID, TextView docsLayout) {
        // Ids 22, 18 and 28 only reveal docsLayout and return an empty list, while 35 both fills
        // labels and reveals it. A null serviceID fails by unboxing at the first comparison,
        // outside any try, so the exception reaches the caller. Unknown ids return an empty list.
        List<String> list = new ArrayList<>();

        if(serviceID == 22) {
            if(docsLayout != null) {
                docsLayout.setVisibility(View.VISIBLE);
            }
        } else if(serviceID == 16) {
            list.add(context.getString(R.string.id_proof_aadhaar_card));
            list.add(context.getString(R.string.income_proof_doc));
        } else if(serviceID == 18) {
            if(docsLayout != null) {
                docsLayout.setVisibility(View.VISIBLE);
            }
        } else if(serviceID == 173) {
            list.add(context.getString(R.string.id_proof_aadhaar_card));
        } else if(serviceID == 19) {
            list.add(context.getString(R.string.id_proof_aadhaar_card));
            list.add(context.getString(R.string.ebc_upload_income_proof));
        } else if(serviceID == 20) {
            list.add(context.getString(R.string.id_proof_aadhaar_card));
            list.add(context.getString(R.string.doc_upload_it_returns));
        } else if(serviceID == 21) {
            list.add(context.getString(R.string.id_proof_aadhaar_card));
            list.add(context.getString(R.string.secondary_proof_fmc_str));
        } else if(serviceID == 17) {
            list.add(context.getString(R.string.id_proof_aadhaar_card));
            list.add(context.getString(R.string.uploadPassportProof));
            list.add(context.getString(R.string.uploadHomeProof));
        } else if(serviceID == 23 || serviceID == 25
            || serviceID == 24 || serviceID == 175
            || serviceID == 178 || serviceID == 179 || serviceID == 180
                || serviceID == 146 || serviceID == 183) {

            list.add(context.getString(R.string.uploadIDProof));
            list.add(context.getString(R.string.uploadPassportProof));
        } else if(serviceID == 26 || serviceID == 27
                || serviceID == 147 || serviceID == 151) {
            list.add(context.getString(R.string.uploadIDProof));
        } else if(serviceID == 33) {
            list.add(context.getString(R.string.child_name_inclusion_affidavit_upload));
            list.add(context.getString(R.string.upload_child_name_inclusion_original_birth_cert));
            list.add(context.getString(R.string.upload_child_name_inclusion_residence_proof));
            list.add(context.getString(R.string.upload_child_name_inclusion_bonafide));
        }
        else if(serviceID == 181) {
            list.add(context.getString(R.string.non_availability_issued_birth));
        }
        else if(serviceID == 182) {
            list.add(context.getString(R.string.non_availability_issued_death));
        }
        else if(serviceID == 66) {
            list.add(context.getString(R.string.upload_original_birth_cert_issued_by_registrar));
            list.add(context.getString(R.string.upload_parents_declaration_for_certificate_for_birth_death));
            list.add(context.getString(R.string.upload_notary_affidavit_for_birth_death));
            list.add(context.getString(R.string.upload_available_documents));
        }
        else if(serviceID == 67) {
            list.add(context.getString(R.string.upload_original_death_cert_issued_by_registrar));
            list.add(context.getString(R.string.upload_parents_declaration_for_certificate_for_death_death));
            list.add(context.getString(R.string.upload_notary_affidavit_for_birth_death));
            list.add(context.getString(R.string.upload_available_documents));
            list.add(context.getString(R.string.upload_medico_legal_death_documents));
        }
        else if(serviceID == 64) {
            list.add(context.getString(R.string.uploadNotarizedAffidavitProof));
            list.add(context.getString(R.string.uploadSchoolBonafiedForNonAvail));
            list.add(context.getString(R.string.uploadRationCardOrAnyOtherProof));
            list.add(context.getString(R.string.uploadAnyOtherSupportingDocProof));
        }
        else if(serviceID == 360) {
            list.add(context.getString(R.string.any_docs_upload));
            // Fixed labels come first and the string-array resource entries follow in resource
            // order; ids 306, 313 and 351 build their lists the same way.
            Collections.addAll(list , context.getResources().getStringArray(R.array.array_support_docs_non_availability_death_cdma));
        }
        else if(serviceID == 70) {
            list.add(context.getString(R.string.residence_proof));
            list.add(context.getString(R.string.school_bonafide));
            list.add(context.getString(R.string.ssc));
            list.add(context.getString(R.string.uploadNotarizedAffidavitProof));
        }
        else if(serviceID == 359) {
            list.add(context.getString(R.string.uploadRationCardOrAnyOtherProof));
            list.add(context.getString(R.string.uploadNotarizedAffidavitProof));
            list.add(context.getString(R.string.uploadAnyOtherSupportingToProvePlaceofDeath));
            list.add(context.getString(R.string.uploadBurialGroundReceiptNADeath));
            list.add(context.getString(R.string.uploadAnyOtherSupportingDocProof));
            list.add(context.getString(R.string.upload_any_medical_legal_cases_proof));
        }
        else if(serviceID == 158) {
            list.add(context.getString(R.string.id_proof_aadhaar_card));
        }
        else if(serviceID == 28) {
            if(docsLayout != null) {
                docsLayout.setVisibility(View.VISIBLE);
            }
        }
        else if(serviceID == 29) {
            list.add(context.getString(R.string.label_upload_noc_petrol_site_plan));
            list.add(context.getString(R.string.label_upload_noc_petrol_copy_of_passbook));
            list.add(context.getString(R.string.label_upload_noc_petrol_lease_agreement));
            list.add(context.getString(R.string.label_upload_noc_petrol_letter_of_intent_issed_by_oil_cmpny));
            list.add(context.getString(R.string.label_upload_noc_petrol_extract_pahani));
        }
        else if(serviceID == 30) {
            list.add(context.getString(R.string.label_upload_1954_55_kasara_pahani_or_74_75_pahani));
            list.add(context.getString(R.string.label_upload_family_tree_or_reln_with_inamdar));
        }
        else if(serviceID == 35) {
            list.add(context.getString(R.string.label_upload_mtation_registered_doc_copies));
            list.add(context.getString(R.string.label_upload_mtation_old_pattadar_passbook_etc));
            list.add(context.getString(R.string.label_upload_mutation_recent_passport_photos));
            list.add(context.getString(R.string.label_upload_mutation_signature));

            if(docsLayout != null) {
                docsLayout.setVisibility(View.VISIBLE);
            }
        }
        else if(serviceID == 36) {
            list.add(context.getString(R.string.id_proof_aadhaar_card));
            list.add(context.getString(R.string.upload_doc_dobor_sscor_studycert));
            list.add(context.getString(R.string.upload_doc_issued_to_family_or_sangam_certificate));
        }
        else if(serviceID == 176) {
            list.add(context.getString(R.string.id_proof_aadhaar_card));
            list.add(context.getString(R.string.study_certificate));
            list.add(context.getString(R.string.ssc_certificate));
        } else if(serviceID == 130 || serviceID == 150
                || serviceID == 323 || serviceID == 358 || serviceID == 362) {
            list.add(context.getString(R.string.donation_proof));
        } else if(serviceID == 96) {
            list.add(context.getString(R.string.label_mee_seva_upload_photo));
        } else if(serviceID == 140) {
            list.add(context.getString(R.string.petition_id));
        } else if(serviceID == 141) {
            list.add(context.getString(R.string.fir_no));
        } else if(serviceID == 134) {
            list.add(context.getString(R.string.pla_req_reg_1));
        } else if(serviceID == 135) {
            list.add(context.getString(R.string.pla_req_reg_status_1));
        } else if(serviceID == 136) {
            list.add(context.getString(R.string.pla_req_auth_1));
        }else if(serviceID == 174) {
            list.add(context.getString(R.string.id_proof_extarct_passbook));
            list.add(context.getString(R.string.id_proof_affedivit));
        } else if(serviceID == 196) {
            list.add(context.getString(R.string.id_proof_latest_pahani));
            list.add(context.getString(R.string.id_proof_pattadhar_passbook));
            list.add(context.getString(R.string.id_proof_address_relation));
        } else if(serviceID == 188) {
            list.add(context.getString(R.string.uploadIDProof));
        } else if(serviceID == 189) {
            list.add(context.getString(R.string.ipvpad));
            list.add(context.getString(R.string.caste_certificate_if_sc_st));
            list.add(context.getString(R.string.ownership_certificate));
            list.add(context.getString(R.string.munipality_gram_panchayat_certificate));
            list.add(context.getString(R.string.indemnity_bond));
            list.add(context.getString(R.string.transfer_transfree_doc));
            list.add(context.getString(R.string.latest_bill_receipt));
        } else if(serviceID == 190) {
            list.add(context.getString(R.string.missing_docs));
        } else if(serviceID == 200) {
            list.add(context.getString(R.string.htc));
            list.add(context.getString(R.string.form_1a));
        } else if(serviceID == 301) {
            list.add(context.getString(R.string.fic));
        } else if(serviceID == 304 || serviceID == 307
                || serviceID == 195 || serviceID == 198) {
            list.add(context.getString(R.string.form1));
            list.add(context.getString(R.string.form_1a));
        }  else if(serviceID == 306) {
            list.add(context.getString(R.string.address_proof));
            list.add(context.getString(R.string.any_docs_upload));
            Collections.addAll(list , context.getResources().getStringArray(R.array.array_support_docs));
        } else if(serviceID == 309) {
            list.add(context.getString(R.string.address_proof));
            list.add(context.getString(R.string.upload_id_proof));
            list.add(context.getString(R.string.petition_proof));
            list.add(context.getString(R.string.others));
        } else if(serviceID == 313) {
            list.add(context.getString(R.string.insurance_proof));
            list.add(context.getString(R.string.puc_proof));
            list.add(context.getString(R.string.address_proof));
            list.add(context.getString(R.string.any_docs_upload));
            Collections.addAll(list ,context.getResources().getStringArray(R.array.array_support_docs));
        } else if(serviceID == 314 || serviceID == 315
                    || serviceID == 316 || serviceID == 317
                    || serviceID == 318) {
            list.add(context.getString(R.string.insurance_proof));
            list.add(context.getString(R.string.puc_proof));
        } else if(serviceID == 351) {
            list.add(context.getString(R.string.any_docs_upload));

            Collections.addAll(list ,context.getResources().getStringArray(R.array.array_support_docs_cdma_birth_corrections));
        }

        return list;
    }

    /**
     * Returns null when the key is absent, holds JSON null, is the empty string, or cannot be read
     * as a number; every failure, including a null jsonObject, is swallowed without logging.
     * Numeric strings are accepted, so "12.5" gives 12.5.
     */
    public static Double getDouble(JSONObject jsonObject, String field) {
        Double val = null;
        try {
            if(jsonObject.isNull(field)) {
                return null;
            }
            if(TextUtils.isEmpty(jsonObject.getString(field))) {
                return null;
            }
            val = jsonObject.getDouble(field);
        } catch(Exception e) {
        }

        return val;
    }

    /**
     * Maps a service id to an icon drawable. Null returns R.drawable.t_logo, while any id without
     * a case falls to the default below, not to t_logo; several ids share one icon.
     */
    public static int getDrwableBasedOnID(Integer serviceId) {
        int drawableResource = R.drawable.t_logo;
        if (null == serviceId) {
            return drawableResource;
        }
        switch (serviceId) {
            case 10:
                drawableResource = R.drawable.ic_dl_freshtest_slotbooking;
                break;

            case 12:
                drawableResource = R.drawable.ic_lifetax;
                break;
            case 703:
                drawableResource = R.drawable.ic_lifetax;
                break;
            case 13:
                drawableResource = R.drawable.ic_dl_testfee;
                break;
            case 9:
                drawableResource = R.drawable.ic_llr_test_slot;
                break;
            case 14:
                drawableResource = R.drawable.ic_llr_test_fee;
                break;
            case 15:
                drawableResource = R.drawable.ghmc_logo;
                break;
            case 16:
                drawableResource = R.drawable.ic_income;
                break;
            case 17:
                drawableResource = R.drawable.ic_residence;
                break;
            case 18:
                drawableResource =  R.drawable.ic_adangal;
                break;
            case 19:
                drawableResource = R.drawable.ic_ebc;
                break;
            case 20:
                drawableResource = R.drawable.ic_obc;
                break;
            case 21:
                drawableResource = R.drawable.ic_fmc;
                break;
            case 22:
                drawableResource = R.drawable.ic_fmbcopy;
                break;
            case 46:
                drawableResource =R.drawable.tsrtc_logo;
                break;
            case 56:
                drawableResource =R.drawable.icici_logo;//icici_bank
                break;
            case 23:
                drawableResource =R.drawable.ic_god_badrachalam;//badrachalam
                break;
            case 24:
                drawableResource =R.drawable.ic_god_rajarajeswari;
                break;
            case 25:
                drawableResource = R.drawable.ic_god_lakshminarasimha;
                break;
            case 26:
                drawableResource =R.drawable.ic_god_rajarajeswari;
                break;
            case 27:
                drawableResource =R.drawable.ic_god_lakshminarasimha;
                break;
            case 28:
                drawableResource =R.drawable.ic_ror1b;
                break;
            case 29:
                drawableResource =R.drawable.ic_issue_noc_petrol;
                break;
            case 30:
                drawableResource =R.drawable.ic_issue_of_occupancy;
                break;
            case 33:
                drawableResource =R.drawable.ic_childname_inclusion;
                break;
            case 35:
                drawableResource =R.drawable.ic_mutation;
                break;
            case 36:
                drawableResource =R.drawable.ic_community_dob;
                break;
            case 38:
                drawableResource =R.drawable.ic_encumbrance;
                break;
            case 39:
                drawableResource =R.drawable.ic_certified_copy;
                break;
            case 45:
                drawableResource =R.drawable.meeseva_logo;
                break;

            case 60:
                drawableResource =R.drawable.icici_logo;
                break;
            case 61:
                drawableResource =R.drawable.icici_logo;
                break;

            case 6002:
                drawableResource =R.drawable.ic_cdmabirth;
                break;

            case 62:
                drawableResource =R.drawable.ic_cdmabirth;
                break;

            case 63:
                drawableResource = R.drawable.ic_cdma_death;
                break;
            case 64:
                drawableResource = R.drawable.ic_nonavailability_ghmc_birth;
                break;
            case 65:
                drawableResource =R.drawable.ic_non_avail_death;
                break;
            case 6003:
                drawableResource =R.drawable.ic_cdmabirth;//cdmabirth
                break;
            case 66:
                drawableResource =R.drawable.ic_cetificate_corrections;
                break;
            case 67:
                drawableResource =R.drawable.ic_cetificate_corrections;
                break;
            case 6008:
                drawableResource =R.drawable.ic_ghmc_birth;
                break;
            case 68:
                drawableResource =R.drawable.ic_ghmc_birth;
                break;
            case 6009:
                drawableResource =R.drawable.ic_ghmc_death;
                break;
            case 69:
                drawableResource =R.drawable.ic_ghmc_death;
                break;

            case 70:
                drawableResource =R.drawable.ic_nonavailability_cdma_birth;
                break;
            case 80:
                drawableResource =R.drawable.ic_twallet_new;
                break;
            case 81:
                drawableResource =R.drawable.ghmc_logo;
                break;
            case 82:
                drawableResource =R.drawable.ic_tourism;
                break;
            case 83:
                drawableResource =R.drawable.policebatch;
                break;
            case 84:
                drawableResource =R.drawable.ic_wheather_info;
                break;
            case 85:
                drawableResource =R.drawable.t_logo;
                break;
            case 86:
                drawableResource =R.drawable.ic_m_wallet;
                break;
            case 87:
                drawableResource =R.drawable.ic_hyfi_locator;
                break;
            case 6:
                drawableResource = R.drawable.ic_rta_others_fee;
                break;
            case 88:
                drawableResource =R.drawable.ic_task;
                break;
            case 91:
                drawableResource =R.drawable.ic_dl_duplicate;
                break;
            case 92:
                drawableResource =R.drawable.ic_dl_renewal;
                break;
            case 93:
                drawableResource =R.drawable.ic_license_badge;
                break;
            case 94:
                drawableResource =R.drawable.ic_duplicate_llr;
                break;
            case 95:
                drawableResource = R.drawable.ic_llr_retest;
                break;
            case 96:
                drawableResource =R.drawable.ic_task;
                break;
            case 97:
                drawableResource =R.drawable.ic_task;
                break;
            case 98:
                drawableResource =R.drawable.ic_ration_card;
                break;
            case 99:
            case 100:
            case 101:
                drawableResource =R.drawable.ic_agricultural;
                break;
            case 111:
                drawableResource =R.drawable.ic_t_sat;
                break;

            case 112:
                drawableResource =R.drawable.ic_rta_modify_cancel_slot;
                break;
            case 102:
                drawableResource =R.drawable.ic_metro_timings;
                break;

            case 103:
                drawableResource =R.drawable.ic_metro_route;
                break;
            case 104:
                drawableResource =R.drawable.ic_metro_fare;
                break;
            case 130:
                drawableResource =R.drawable.ic_god_rajarajeswari;
                break;
            case 131:
                drawableResource =R.drawable.policestationlocator;
                break;
            case 132:
                drawableResource =R.drawable.jurisdiction;
                break;
            case 122:
                drawableResource =R.drawable.ic_real_time;
                break;
            case 123:
                drawableResource =R.drawable.ic_real_time;
                break;

            case 124:
                drawableResource =R.drawable.ic_real_time;
                break;
            case 125:
                drawableResource =R.drawable.ic_real_time;
                break;
            case 126:
                drawableResource =R.drawable.ic_real_time;
                break;
            case 140:
                drawableResource =R.drawable.petetionstatus;
                break;
            case 141:
                drawableResource =R.drawable.printstatus;
                break;
            case 159:
                drawableResource =R.drawable.ic_saleofstamps;
                break;
            case 160:
                drawableResource =R.drawable.ic_marketvalueassistance;
                break;
            case 161:
                drawableResource =R.drawable.ic_franking;
                break;
            case 162:
                drawableResource =R.drawable.ic_rti;
                break;
            case 128:
                drawableResource =R.drawable.ic_gatepass;
                break;
            case 153:
                drawableResource =R.drawable.ic_encumbrance;
                break;
            case 154:
                drawableResource =R.drawable.ic_certified_copy;
                break;
            case 129:
                drawableResource =R.drawable.ic_gatepass;
                break;
            case 158:
                drawableResource =R.drawable.ic_aasara;
                break;
            case 105:
                drawableResource =R.drawable.ic_heatwave_weather_forecast;
                break;
            case 106:
                drawableResource =R.drawable.ic_heatwave_guidelines;
                break;
            case 107:
                drawableResource =R.drawable.ic_heatwave_telanagana_map;
                break;
            case 108:
                drawableResource =R.drawable.ic_heatwave_action_plan;
                break;
            case 109:
                drawableResource =R.drawable.ic_heatwave_contact;
                break;
            case 110:
                drawableResource = R.drawable.ic_quarterly_tax;
                break;
            case 116:
                drawableResource =R.drawable.ic_tsrtc_my_trip;
                break;
            case 114:
                drawableResource = R.drawable.ic_tsrtc_book_ticket;
                break;
            case 115:
                drawableResource = R.drawable.ic_tsrtc_cancel_ticket;
                break;
            case 118:
                drawableResource =  R.drawable.ic_worker_board_reg;
                break;
            case 119:
                drawableResource =  R.drawable.ic_worker_board_ren;
                break;
            case 120:
                drawableResource=  R.drawable.ic_traffic_challan;
                break;
            case 143:
            case 142:
                drawableResource=  R.drawable.ic_temple_sum;
                break;
            case 145:
            case 144:
                drawableResource =  R.drawable.ic_temple_syp;
                break;
            case 150:
            case 147:
            case 146:
                drawableResource =  R.drawable.ic_temple_basara;
                break;
            case 149:
            case 148:
                drawableResource =  R.drawable.ic_temple_hanuma;
                break;
            case 139:
                drawableResource =  R.drawable.policebatch;
                break;
            case  151:
                drawableResource =  R.drawable.ic_god_badrachalam;
                break;
            case 152:
            case 155:
            case 156:
            case 157:
                drawableResource =  R.drawable.t_logo;
                break;
            case 163:
                drawableResource =  R.drawable.ic_power_of_attestation;
                break;
            case 164:
                drawableResource =  R.drawable.ic_societies;
                break;
            case 165:
                drawableResource =  R.drawable.ic_firms;
                break;
            case 166:
                drawableResource =  R.drawable.ic_paf;
                break;
            case 167:
                drawableResource =  R.drawable.ic_deficit;
                break;
            case 168:
                drawableResource =  R.drawable.ic_penality;
                break;
            case 169:
                drawableResource =  R.drawable.ic_others;
                break;
            case 170:
                drawableResource =  R.drawable.ic_marriage_registration;
                break;
            case 222:
                drawableResource =  R.drawable.ic_marriage_registration;
                break;
            case 171:
                drawableResource =  R.drawable.ic_hindu_marriage;
                break;
            case 172:
                drawableResource =  R.drawable.ic_special_marriage;
                break;
            case 173:
                drawableResource =  R.drawable.ic_agricultural_income;
                break;
            case 174:
                drawableResource =  R.drawable.ic_cc_by_ad_dy;
                break;
            case 176:
                drawableResource =  R.drawable.ic_brahmin_cc;
                break;
            case 177:
                drawableResource =  R.drawable.ic_fline_petition;
                break;
            case 178:
                drawableResource =  R.drawable.ic_peddhamma_hyd;
                break;
            case 179:
                drawableResource =  R.drawable.ic_hanuman_kondagattu;
                break;
            case 180:
                drawableResource =  R.drawable.ic_laxmi_dharmapuri;
                break;
            case 181:
                drawableResource =  R.drawable.babybirthregistration;
                break;
            case 182:
                drawableResource =  R.drawable.deathlateregistration;
                break;
            case 183:
                drawableResource =  R.drawable.ic_temple_mallikarjuna;
                break;
            case 185:
                drawableResource =  R.drawable.ic_aadhaar_logo;
                break;
            case 186:
                drawableResource =  R.drawable.ic_aadhaar_cancel;
                break;
            case 192:
                drawableResource =  R.drawable.ic_driving_lisence;
                break;
            case 193:
                drawableResource =  R.drawable.ic_llr;
                break;
            case 194:
                drawableResource =  R.drawable.ic_rta_fee_payments;
                break;
            case 208:
                drawableResource =  R.drawable.ic_driving_lisence;
                break;
            case 209:
                drawableResource =  R.drawable.ic_llr;
                break;
            case 210:
                drawableResource =  R.drawable.ic_rta_fee_payments;
                break;
            case 195:
                drawableResource =  R.drawable.ic_ll_new_ll_for_expired_ll_new;
                break;
            case 198:
                drawableResource =  R.drawable.ic_dl_renewal_new;
                break;
            case 199:
                drawableResource =  R.drawable.ic_dl_duplicate_new;
                break;
            case 200:
                drawableResource =  R.drawable.ic_dl_issue_of_hazardous_new;
                break;
            case 201:
                drawableResource =  R.drawable.ic_land;
                break;
            case 211:
                drawableResource =  R.drawable.ic_m_wallet;

                break;
            case 202:
                drawableResource =  R.drawable.ic_certificates;
                break;
            case 203:
            case 204:
                drawableResource =  R.drawable.ic_birth_certificate;
                break;
            case 205:
            case 206:
                drawableResource =  R.drawable.ic_death_certificate;
                break;
            case 207:
                drawableResource =  R.drawable.ic_other_services;
                break;
            case 214:
                drawableResource =  R.drawable.ic_non_avail_birth;
                break;
            case 216:
            case 217:
            case 311:
                drawableResource =  R.drawable.ic_registration_services;
                break;
            case 218:
            case 312:
                drawableResource =  R.drawable.ic_permit_services;
                break;
            case 224:
            case 320:
            case 325:
                drawableResource =  R.drawable.t_logo_home;
                break;
            case 225:
            case 326:
                drawableResource = R.drawable.ic_ts_power_utilities;
                break;
            case 226:
            case 327:
                drawableResource = R.drawable.ic_ts_transco;
                break;
            case 227:
            case  328:
                drawableResource = R.drawable.ic_ts_genco;
                break;
            case 228:
            case 329:
                drawableResource = R.drawable.ic_ts_spdcl;
                break;
            case 229:
            case 330:
                drawableResource = R.drawable.ic_ts_npdcl;
                break;
            case 187:
            case 223:
                drawableResource =  R.drawable.ic_npdcl;
                break;
            case 188:
                drawableResource =  R.drawable.ic_npdcl_category_load;
                break;
            case 189:
                drawableResource =  R.drawable.ic_npdcl_name_change;
                break;
            case 190:
                drawableResource =  R.drawable.ic_npdcl_repayment;
                break;
            case 191:
                drawableResource =  R.drawable.ic_aadhaar_logo;
                break;
            case 196:
                drawableResource =  R.drawable.ic_fline_petition;
                break;
            case 197:
                drawableResource =  R.drawable.ic_fline_petition;
                break;
            case 117:
                drawableResource =  R.drawable.ic_event;
                break;
            case 354:
                drawableResource =  R.drawable.ic_event_bandhobust;
                break;
            case 2008:
                drawableResource =  R.drawable.ic_event;
                break;
            case 356:
                drawableResource =  R.drawable.ic_grievance_submission;
                break;
            case 357:
                drawableResource =  R.drawable.ic_grievance_status_check;
                break;
            case 302:
                drawableResource =  R.drawable.ic_dl_surrender_new;
                break;
            case 303:
                drawableResource =  R.drawable.ic_dl_history_sheet_new;
                break;
            case 304:
                drawableResource =  R.drawable.ic_ll_new_ll_for_expired_dl_new;
                break;
            case 301:
                drawableResource =  R.drawable.ic_license_badge_new;
                break;
            case 305:
                drawableResource =  R.drawable.ic_duplicate_llr_new;
                break;
            case 306:
                drawableResource =  R.drawable.ic_dl_change_of_address_new;
                break;
            case 307:
                drawableResource =  R.drawable.ic_ll_new_additon_class_new;
                break;
            case 309:
                drawableResource =  R.drawable.ic_police_noc;
                break;
            case 310:
                drawableResource =  R.drawable.ic_online_seva;
                break;
            case 313:
                drawableResource =  R.drawable.ic_change_of_address_rc;
                break;
            case 314:
                drawableResource =  R.drawable.ic_clearance_certificate;
                break;
            case 315:
                drawableResource =  R.drawable.ic_renewal_of_permit;
                break;
            case 316:
                drawableResource =  R.drawable.ic_duplicate_permit;
                break;
            case 317:
                drawableResource =  R.drawable.ic_new_permit;
                break;
            case 318:
                drawableResource =  R.drawable.ic_temporary_special_permit;
                break;
            case 322:
                drawableResource =  R.drawable.ic_check_your_land;
                break;
            case 324:
                drawableResource =  R.drawable.ic_transfer_of_ownership;
                break;
            case 333:
            case 336:
            case 339:
            case 342:
            case 138:
                drawableResource =  R.drawable.ic_pla_receipts;
                break;

            case 135:
            case 332:
            case 335:
            case 338:
            case 341:
                drawableResource =  R.drawable.ic_pla_statuscheck;
                break;

            case 136:
            case 331:
            case 334:
            case 337:
            case 340:
                drawableResource =  R.drawable.ic_pla_authentication;
                break;
            case 134 :
                drawableResource =  R.drawable.ic_pla_registration;
                break;

            case 359:
                drawableResource =  R.drawable.ic_non_availabillity_death_ghmc;
                break;
            case 360:
                drawableResource =  R.drawable.ic_non_availabillity_death_cdma;
                break;
            case 367:
            case 7773:
                drawableResource =  R.drawable.ic_god_sammakka_saralamma;
                break;
            case 175:
                drawableResource =  R.drawable.ic_god_badrakali;
                break;
            case 344:
                drawableResource =  R.drawable.ic_other_payments;
                break;
            case 213:
                drawableResource =  R.drawable.ic_t_sat;
                break;
            case 345:
                drawableResource =  R.drawable.ic_ghmc_trade_licence;
                break;
            case 365:
                drawableResource =  R.drawable.ic_ghmc_trade_licence;
                break;
            case 366:
            case 368:
                drawableResource =  R.drawable.ic_driving_lisence;
                break;
            case 358:
            case 362:
                drawableResource =  R.drawable.ic_god_lakshminarasimha;
                break;
            case 346:
                drawableResource =  R.drawable.ic_panchayatraj_mutation;
                break;
            case 348:
                drawableResource =  R.drawable.ic_missing_lost_doc;
                break;
            case 349:
                drawableResource =  R.drawable.ic_police_ioc;
                break;
            case 350:
                drawableResource =  R.drawable.ic_corrections_birth_certificate;
                break;
            case 2006:
                drawableResource =  R.drawable.ic_it_returns;
                break;
            case 113:
                drawableResource =  R.drawable.ic_it_returns;
                break;
            case 2003:
                drawableResource = R.drawable.ic_locators_;
                break;
            case 1014:
                drawableResource = R.drawable.ic_trscl;
                break;
            case 1015:
                drawableResource = R.drawable.ic_payments;
                break;
            case 2015:
                drawableResource = R.drawable.t_logo;
                break;
            case 4131:
                drawableResource = R.drawable.ic_god_rajarajeswari;
                break;
            case 3310:
                drawableResource = R.drawable.sri_ramalingeswara_swamy_temple;
                break;
            case 3311:
                drawableResource = R.drawable.kaleshwara_temple;
                break;
            case 7001:
                drawableResource = R.drawable.cmdonate;
                break;
            case 2014:
                drawableResource = R.drawable.t_logo;
                break;
            case 2009:
                drawableResource = R.drawable.ic_workers_welfare;
                break;
            case 363:
                drawableResource = R.drawable.ic_temple_hanuma;
                break;
            case 364:
                drawableResource = R.drawable.ic_temple_syp;
                break;
            case 308:
            case 323:
                drawableResource =  R.drawable.ic_god_badrachalam;
                break;
            case 347:
                drawableResource =  R.drawable.ic_aadhaar_logo;
                break;
            case 351:
                drawableResource =  R.drawable.ic_corrections_birth_certificate_cdma;
                break;
            case 352:
                drawableResource =  R.drawable.ic_child_name_inclusion_ghmc;
                break;
            case 353:
                drawableResource =  R.drawable.ic_child_name_inclusion_cdma;
                break;
            case 371:
                drawableResource =  R.drawable.ic_god_ganesh_temple;
                break;
            case 372:
                drawableResource =  R.drawable.bonalu;
                break;
            case 373:
                drawableResource =  R.drawable.bonalu;
                break;
            case 374:
                drawableResource =  R.drawable.ic_temple_syp;
                break;
            case 375:
                drawableResource =  R.drawable.ic_god_ganesh_temple;
                break;
            // Ids not listed get the bill payments icon, so a new service needs its own case to
            // show a different icon.
            default:
                drawableResource =  R.drawable.ic_home_bill_payments;

        }
        return drawableResource;
    }

    /**
     * Returns the query string for the FAQ request of a service, grouping ids by section; unknown
     * ids give "". Switching on a null Integer unboxes it and throws NullPointerException to the
     * caller.
     */
    public static String getFaqQueryString(Integer serviceId){
        String faqQueryString = "";
        switch (serviceId){
            case 9:
            case 94:
            case 95:
                faqQueryString = "rootSrvName=Srv_Rel&srvName=RTA&subSrvName=RTA_LL";
                break;
            case 10:
            case 13:
            case 91:
            case 92:
            case 93:
                faqQueryString = "rootSrvName=Srv_Rel&srvName=RTA&subSrvName=RTA_DL";
                break;
            case 14:
            case 195:
            case 304:
            case 305:
            case 307:
                faqQueryString = "rootSrvName=Srv_Rel&srvName=RTA&subSrvName=RTA_LL";
                break;
            case 198:
            case 199:
            case  200:
            case 301:
            case 302:
            case 303:
            case 306:
                faqQueryString = "rootSrvName=Srv_Rel&srvName=RTA&subSrvName=RTA_DL";
                break;
            case 138:
            case 326:
            case 327:
            case 331:
            case 334:
            case 337:
            case 340:
                faqQueryString = "rootSrvName=Srv_Rel&srvName=Pensionar";
                break;
            case 110:
                faqQueryString = "rootSrvName=Srv_Rel&srvName=RTA&subSrvName=QTaxPmt";
                break;
            case 96:
            case 97:
                faqQueryString = "rootSrvName=Srv_Rel&srvName=TASK";
                break;
            case 148:
            case 149:
            case 371:
            case 373:
            case 363:
                faqQueryString = "rootSrvName=Srv_Rel&srvName=Bookings";
                break;
            case 134:
            case 135:
            case 136:
                faqQueryString = "rootSrvName=Srv_Rel&srvName=Pensionar";
                break;
            case 140:
            case 141:
                faqQueryString = "rootSrvName=Srv_Rel&srvName=Police";
                break;
            case 142:
            case 143:
            case 364:
            case 372:
            case 367:
            case 374:
            case 144:
            case 145:
            case 375:
            case 151:
            case 308:
            case 323:
            case 7773:
            case 4131:
            case 146:
            case 183:
            case 147:
            case 150:
                faqQueryString = "rootSrvName=Srv_Rel&srvName=Bookings";
                break;
            case 153:
            case 154:
            case 159:
            case 160:
            case 161:
            case 162:
            case 163:
            case 164:
            case 165:
            case 166:
            case 167:
            case 168:
            case 169:
            case 171:
            case 172:
            case 322:
                faqQueryString = "rootSrvName=Srv_Rel&srvName=RegStamp";
                break;
            case 23:
            case 25:
            case 26:
            case 27:
            case 175:
            case 178:
            case 179:
            case 358:
            case 180:
            case 362:
            case 24:
            case 130:
                faqQueryString = "rootSrvName=Srv_Rel&srvName=Bookings";
                break;
            case 16:
            case 173:
            case 20:
            case 17:
            case 19:
            case 33:
            case 21:
            case 36:
            case 176:
            case 352:
            case 182:
            case 309:
            case 360:
            case 63:
            case 64:
            case 351:
            case 353:
            case 181:
            case 62:
            case 359:
            case 6002:
            case 6003:
            case 6008:
            case 6009:
                faqQueryString = "rootSrvName=Srv_Rel&srvName=App_Cert&subSrvName=App_Cert_Cert";
                break;
            case 66:
            case 69:
            case 68:
            case 67:
            case 70:
                faqQueryString = "rootSrvName=Srv_Rel&srvName=App_Cert&subSrvName=App_Cert_Cert";
                break;
            case 29:
            case 187:
            case 188:
            case 189:
            case 190:
                faqQueryString = "rootSrvName=Srv_Rel&srvName=App_Cert&subSrvName=App_Cert_Other";
                break;
            case 174:
            case 18:
            case 22:
            case 196:
            case 30:
            case 28:
            case 35:
            case 38:
            case 39:
                faqQueryString = "rootSrvName=Srv_Rel&srvName=App_Cert&subSrvName=App_Cert_Land";
                break;
            case 192:
            case 311:
                faqQueryString = "rootSrvName=Srv_Rel&srvName=RtaFest";
                break;
            case 193:
            case 312:
                faqQueryString = "rootSrvName=Srv_Rel&srvName=RtaFest";
                break;
            case 60:
            case 61:
                faqQueryString = "rootSrvName=Srv_Rel&srvName=Banking";
                break;
            case 313:
            case 314:
                faqQueryString = "rootSrvName=Srv_Rel&srvName=RTA&subSrvName=RTA_RC";
                break;
            case 320:
                faqQueryString = "rootSrvName=Srv_Rel&srvName=dost";
                break;
            case 315:
            case 316:
            case 317:
            case 318:
                faqQueryString = "rootSrvName=Srv_Rel&srvName=RTA&subSrvName=RTA_PERMIT";
                break;
            case 1014:
                faqQueryString = "rootSrvName=Srv_Rel&srvName=TRSCL";
                break;
            case 1015:
                faqQueryString = "rootSrvName=Srv_Rel&srvName=EAZYPAYPRO";
                break;
            // Ids without a section fall here and get "", which callers receive as an empty query.
            default:
                faqQueryString = "";
                break;
        }
        return faqQueryString;
    }

    /**
     * Returns the fixed path trsclPhotos.jpg inside the external cache directory, creating the
     * directory first if it is missing. Every call returns the same path, so a new capture
     * overwrites the previous file. Only SecurityException is caught, and then "" is returned.
     */
    public static String getFilename(Context context) {
        File folderPath = null;
        String filename = "";
        try {
            folderPath = context.getExternalCacheDir();
            if (!folderPath.exists()) {
                folderPath.mkdirs();
            }
            filename = folderPath.getAbsolutePath() + "/trsclPhotos.jpg";
        } catch (SecurityException se) {

        }
        return filename;
    }

    /**
     * True only for codes "01" and "03"; "02", "04", null and any other text give false.
     */
    public static boolean isBirthService(String serviceCode) {
        boolean status = false;

        if ("03".equalsIgnoreCase(serviceCode)) {
            status = true;
        } else if ("01".equalsIgnoreCase(serviceCode)) {
            status = true;
        } else if ("04".equalsIgnoreCase(serviceCode)) {

        } else if ("02".equalsIgnoreCase(serviceCode)) {

        }

        return status;
    }

    /**
     * True for "01" and "02" only; every other code, including null, gives false.
     */
    public static boolean isBirthDeathService(String serviceCode) {
        boolean status = false;

        if ("01".equalsIgnoreCase(serviceCode)) {
            status = true;
        } else if ("02".equalsIgnoreCase(serviceCode)) {
            status = true;
        }
        return status;
    }

    /**
     * True for "03" and "04" only; "03" is the one code for which both this and isBirthService are
     * true.
     */
    public static boolean isForCorrection(String serviceCode) {
        boolean status = false;
        if ("03".equalsIgnoreCase(serviceCode)) {
            status = true;
        } else if ("04".equalsIgnoreCase(serviceCode)) {
            status = true;
        } else if ("01".equalsIgnoreCase(serviceCode)) {

        } else if ("02".equalsIgnoreCase(serviceCode)) {

        }
        return status;
    }

    /**
     * True only for "07".
     */
    public static boolean isForChildNameInclusion(String serviceCode) {
        boolean status = false;
        if ("07".equalsIgnoreCase(serviceCode)) {
            status = true;
        }
        return status;
    }

    /**
     * Zero-pads day and month to two digits: (5, 3, yyyy) gives "05/03/yyyy". The month is printed
     * as passed, so a zero-based month must be incremented before the call; the year is not
     * padded.
     */
    public static String getFormattedDob(int dayOfMonth, int monthOfYear, int year) {
        String day = dayOfMonth + "";
        String month = monthOfYear + "";
        if (monthOfYear < 10)
            month = "0" + month;
        if (dayOfMonth < 10)
            day = "0" + day;

        return day + "/" + month + "/" + year;
    }

    /**
     * Only exactly 1, 2 and 3 get special suffixes; 11, 21 and 22 all return "th".
     */
    public static String getSuperscriptBasedOnNumber(int number) {
        String supScript = "th";
        switch (number) {
            case 1:
                supScript = "st";
                break;
            case 2:
                supScript = "nd";
                break;
            case 3:
                supScript = "rd";
                break;
        }
        return supScript;
    }

    /**
     * Path string only, under the external storage root with a trailing slash;
     * getDigiLockerFolderPath returns a subfolder of it.
     */
    public static String getMyDocFolderPath() {
        return Environment.getExternalStorageDirectory() + "/TAppFolio/";
    }

    /**
     * Appends ".ext" only when an extension is present: "report" with "pdf" gives "report.pdf",
     * with null or "" gives "report".
     */
    private static String joinWithDot(String path1, String path2) {
        if (path2 != null && !path2.isEmpty()) {
            return path1 + "." + path2;
        }
        return path1;
    }

    /**
     * True only if every permission is granted; returns false at the first missing one. An empty
     * array returns true.
     */
    public static boolean hasPermission(String[] permissions, Context context) {
        for (String permission : permissions) {
            boolean hasPermission = ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
            if (!hasPermission) {
                return false;
            }
        }
        return true;
    }

    /**
     * Reads the OpenableColumns.DISPLAY_NAME column of the first row; a missing row or column, or
     * a failing query, leaves null. The finally block closes the cursor on every path.
     */
    private static String getDisplayNameFromUri(Context context, Uri uri) {
        String displayName = null;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int nameIndex = cursor.getColumnIndex(android.provider.OpenableColumns.DISPLAY_NAME);
                if (nameIndex != -1) {
                    displayName = cursor.getString(nameIndex);
                }
            }
        } catch (Exception e) {
            // the display name stays null when the query fails
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return displayName;
    }

    /**
     * Sums the integer values under attrName, skipping empty ones. A value Integer.parseInt
     * rejects, such as "12.5", ends the loop through the catch and returns the sum of elements
     * before it: "5", "7", "x", "9" gives 12. A null array gives 0.
     */
    public static int getTotalCountFromListJson(JSONArray jsonArray, String attrName) {
        int amount = 0;
        if (jsonArray != null) {
            try {
                if (jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        String value = getString(jsonArray.getJSONObject(i), attrName);
                        if (!TextUtils.isEmpty(value))
                            amount = amount + Integer.parseInt(value);
                    }
                }
            } catch (Exception e) {
                TraceUtils.logException(e);
            }
        }
        return amount;
    }

    /**
     * Asks Geocoder for at most one match and returns its coordinates, or null when nothing
     * matches or the lookup throws. The call blocks the calling thread while the geocoder works,
     * which can involve network access.
     */
    public static LatLng getLocationFromAddress(Context context, String strAddress) {
        int MAX_RESULTS = 1;
        Geocoder geocoder = new Geocoder(context);
        List<Address> addresses = null;
        LatLng latLng = null;
        try {
            addresses = geocoder.getFromLocationName(strAddress, MAX_RESULTS);
            if (addresses == null || addresses.isEmpty()) {
                return null;
            }
            Address location = addresses.get(0);
            double lattitude = location.getLatitude();
            double longitude = location.getLongitude();
            latLng = new LatLng(lattitude, longitude);
        } catch (Exception e) {
            TraceUtils.logException(e);
            return null;
        }
        return latLng;
    }

    /**
     * Builds the SLA sentence for a service from templates; the first matching branch wins and
     * unknown ids give "". Example: id 33 puts "6" into sla_cnt_days at !COUNT_DAYS!, then that
     * text into sla_sla_date_info at !SLA_INFO!. A null servId unboxes at the first test and
     * throws to the caller.
     */
    public static String getSLATime(Context context, Integer servId) {
        if (38 == servId) {
            return context.getResources().getString(R.string.sla_ec_time);
        } else if ((68 == servId) || (6008 == servId) || (69 == servId) || (6009 == servId)
                || (39 == servId) || (174 == servId) || (18 == servId) || (28 == servId)
                || (22 == servId) || (25 == servId) || (367 == servId) || (7773 == servId)
                || (4131 == servId) || (372 == servId) || (24 == servId) || (180 == servId)
                || (178 == servId) || (179 == servId) || (183 == servId) || (151 == servId)
                || (175 == servId) || (27 == servId) || (26 == servId)) {
            // The minutes group uses the time template sla_sla_time_info, while the day-count
            // groups below use the date template sla_sla_date_info.
            String daysCountText = context.getResources().getString(R.string.sla_cnt_minutes).replace("!COUNT_MINUTES!","15");
            return context.getResources().getString(R.string.sla_sla_time_info).replace("!SLA_INFO!", daysCountText);
        } else if ((33 == servId) || (181 == servId) || (182 == servId)) {
            String daysCountText = context.getResources().getString(R.string.sla_cnt_days).replace("!COUNT_DAYS!","6");
            return context.getResources().getString(R.string.sla_sla_date_info).replace("!SLA_INFO!", daysCountText);
        } else if ((64 == servId) || (359 == servId) || (70 == servId) || (360 == servId)) {
            String daysCountText = context.getResources().getString(R.string.sla_cnt_days).replace("!COUNT_DAYS!","3");
            return context.getResources().getString(R.string.sla_sla_date_info).replace("!SLA_INFO!", daysCountText);
        } else if (62 == servId || 63 == servId) {
            // This group inserts a whole fixed string rather than a count, still through the time
            // template.
            String daysCountText = context.getResources().getString(R.string.sla_for_cdma_birth_death);
            return context.getResources().getString(R.string.sla_sla_time_info).replace("!SLA_INFO!", daysCountText);
        } else if (6002 == servId || 6003 == servId) {
            String daysCountText = context.getResources().getString(R.string.sla_for_cdma_birth_death);
            return context.getResources().getString(R.string.sla_sla_time_info).replace("!SLA_INFO!", daysCountText);
        } else if ((19 == servId) || (16 == servId) || (173 == servId) || (17 == servId)
                || (351 == servId) || (353 == servId)) {
            String daysCountText = context.getResources().getString(R.string.sla_cnt_days).replace("!COUNT_DAYS!","7");
            return context.getResources().getString(R.string.sla_sla_date_info).replace("!SLA_INFO!", daysCountText);
        } else if ((20 == servId) || (21 == servId) || (36 == servId) || (176 == servId) || (196 == servId)) {
            String daysCountText = context.getResources().getString(R.string.sla_cnt_days).replace("!COUNT_DAYS!","30");
            return context.getResources().getString(R.string.sla_sla_date_info).replace("!SLA_INFO!", daysCountText);
        } else if (30 == servId) {
            String daysCountText = context.getResources().getString(R.string.sla_cnt_days).replace("!COUNT_DAYS!","90");
            return context.getResources().getString(R.string.sla_sla_date_info).replace("!SLA_INFO!", daysCountText);
        } else if (35 == servId) {
            String daysCountText = context.getResources().getString(R.string.sla_cnt_days).replace("!COUNT_DAYS!","60");
            return context.getResources().getString(R.string.sla_sla_date_info).replace("!SLA_INFO!", daysCountText);
        } else if (29 == servId) {
            String daysCountText = context.getResources().getString(R.string.sla_cnt_days).replace("!COUNT_DAYS!","45");
            return context.getResources().getString(R.string.sla_sla_date_info).replace("!SLA_INFO!", daysCountText);
        }else{
            return "";
        }
    }

    /**
     * Loads the stored service by id through ServicesDao and maps its department id, 226 to 229,
     * to a fixed code string; services of any other department give "".
     */
    public static String getTsUtilitiesDeptCode(Context context, int servId) {
        MeeSevaService meesevaService = ServicesDao.getInstance(context).getMeesevaServiceWithId(servId);
        String deptCode = "";
        if (meesevaService.getDeptId() == 226) {
            deptCode = "TSTRANSCO";
        } else if (meesevaService.getDeptId() == 227) {
            deptCode = "TSGENCO";
        } else if (meesevaService.getDeptId() == 228) {
            deptCode = "TSSPDCL";
        } else if (meesevaService.getDeptId() == 229) {
            deptCode = "TSNPDCL";
        }

        return deptCode;
    }

    /**
     * Maps a booking code to a two-letter code, ignoring case. Several codes accept both a SEVA
     * and a ROOM variant, others only SEVA; every unmatched code, including "", falls back to
     * "LN". A null code throws on the first equalsIgnoreCase.
     */
    public static String getTempleType(String code) {
        String deityCode = "";
        if(code.equalsIgnoreCase("SSRSVD_SEVA") || code.equalsIgnoreCase("SSRSVD_ROOM"))
        {
            deityCode = "SR";
        }
        else
        if(code.equalsIgnoreCase("SRR_SEVA") || code.equalsIgnoreCase("SRR_ROOM"))
        {
            deityCode = "RR";
        }
        else
        if(code.equalsIgnoreCase("SKH_SEVA") || code.equalsIgnoreCase("SKH_ROOM"))
        {
            deityCode = "KH";
        }
        else
        if(code.equalsIgnoreCase("SMK_SEVA"))
        {
            deityCode = "MK";
        }
        else
        if(code.equalsIgnoreCase("SGS_SEVA") || code.equalsIgnoreCase("SGS_ROOM"))
        {
            deityCode = "GS";
        }
        else
        if(code.equalsIgnoreCase("SYP_SEVA") || code.equalsIgnoreCase("SYP_ROOM"))
        {
            deityCode = "YP";
        }
        else
        if(code.equalsIgnoreCase("SUM_SEVA") || code.equalsIgnoreCase("SUM_ROOM"))
        {
            deityCode = "UM";
        }
        else
        if(code.equalsIgnoreCase("SPD_SEVA"))
        {
            deityCode = "PD";
        }
        else
        if(code.equalsIgnoreCase("SLND_SEVA"))
        {
            deityCode = "LD";
        }
        else
        if(code.equalsIgnoreCase("SKA_SEVA"))
        {
            deityCode = "KA";
        }
        else
        if(code.equalsIgnoreCase("SBK_SEVA"))
        {
            deityCode = "BK";
        }
        else
        {
            deityCode = "LN";
        }
        return deityCode;
    }

    /**
     * Returns the value as text, or "" when the key is absent or holds JSON null. optString
     * converts other types, so a number 5 gives "5". A null jsonObject is caught and logged, also
     * giving "".
     */
    public static String getString(JSONObject jsonObject, String key) {
        String value = "";
        try {
            if (jsonObject.isNull(key) == false) {
                value = jsonObject.optString(key);
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
        return value;
    }

    /**
     * Returns null for an absent, JSON null or empty value. getInt also accepts numeric strings,
     * so "42" gives 42; a non-numeric value throws and is swallowed without logging, again giving
     * null.
     */
    public static Integer getInteger(JSONObject jsonObject, String key) {
        Integer value = null;
        try {
            if (!jsonObject.isNull(key)) {
                if (!TextUtils.isEmpty(jsonObject.getString(key))) {
                    value = jsonObject.getInt(key);
                }
            }
        } catch (Exception e) {

        }

        return value;
    }

    /**
     * Same rules as getInteger but reads a long, so values beyond the int range such as 3000000000
     * are kept.
     */
    public static Long getLong(JSONObject jsonObject, String key) {
        Long value = null;
        try {
            if (!jsonObject.isNull(key)) {
                if (!TextUtils.isEmpty(jsonObject.getString(key))) {
                    value = jsonObject.getLong(key);
                }
            }
        } catch (Exception e) {

        }

        return value;
    }

    /**
     * Converts each element to text with optString, keeping order and length; a null array gives
     * an empty list.
     */
    public static List<String> getStringListFromJson(JSONArray jArray) {
        List<String> listVal = new ArrayList<>();
        try {
            if (jArray != null) {
                if (jArray.length() > 0) {
                    for (int i = 0; i < jArray.length(); i++) {
                        listVal.add(jArray.optString(i));
                    }
                }
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
        return listVal;
    }

    /**
     * Reads attrName from each element with getString, so elements lacking it add "" and the list
     * keeps the array's length. A non-object element ends the loop through the catch.
     */
    public static List<String> getStringListFromJson(JSONArray jArray, String attrName) {
        List<String> listVal = new ArrayList<>();
        try {
            if (jArray != null) {
                if (jArray.length() > 0) {
                    for (int i = 0; i < jArray.length(); i++) {
                        listVal.add(getString(jArray.getJSONObject(i), attrName));
                    }
                }
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
        return listVal;
    }

    // Collects the string arrays stored under attrName in every object of the array
    public static List<String> getStringListFromJsonArrayList(JSONArray jArray, String attrName) {
        List<String> listVal = new ArrayList<>();
        try {
            if (jArray != null) {
                if (jArray.length() > 0) {
                    for (int i = 0; i < jArray.length(); i++) {
                        JSONObject jObj = jArray.getJSONObject(i);
                        if (jObj != null) {
                            // optJSONArray gives no array when attrName is missing or not an
                            // array; getStringListFromJson then returns an empty list, so such
                            // objects add nothing.
                            List<String> innerList = getStringListFromJson(jObj.optJSONArray(attrName));
                            if (innerList != null) {
                                listVal.addAll(innerList);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
        return listVal;
    }

    // List filter - only unique
    public static List<String> getStringListFromJsonWithOutDuplicate(JSONArray jArray, String attrName) {
        List<String> listVal = new ArrayList<>();
        try {
            if (jArray != null) {
                if (jArray.length() > 0) {
                    for (int i = 0; i < jArray.length(); i++) {
                        // Keeps the first occurrence of each value in array order; contains makes
                        // this quadratic in the array length. Elements missing the attribute
                        // collapse into a single "" entry.
                        if (!listVal.contains(getString(jArray.getJSONObject(i), attrName))) {
                            listVal.add(getString(jArray.getJSONObject(i), attrName));
                        }
                    }
                }
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
        return listVal;
    }

    
    /**
     * Matching always uses the "category" field, ignoring case: matchingAttr is the category value
     * sought, and requiredAttr names the field collected from each matching element.
     */
    public static List<String> getStringsFromCategory(JSONArray jArray, String matchingAttr, String requiredAttr) {
        List<String> listVal = new ArrayList<>();
        try {
            if (jArray != null) {
                if (jArray.length() > 0) {
                    for (int i = 0; i < jArray.length(); i++) {
                        if (getString(jArray.getJSONObject(i), "category").equalsIgnoreCase(matchingAttr)) {
                            listVal.add(getString(jArray.getJSONObject(i), requiredAttr));
                        }
                    }
                }
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
        return listVal;
    }

    /**
     * Renders the throwable's full stack trace, causes included, into a string through a
     * StringWriter.
     */
    public static String getStackTrace(final Throwable throwable) {
        final StringWriter sw = new StringWriter();
        final PrintWriter pw = new PrintWriter(sw, true);
        throwable.printStackTrace(pw);
        return sw.getBuffer().toString();
    }
	
	/**
	 * Maps a service id to its sub-service title string; ids without a case return "".
	 */
	public static String getRtaFestSubServiceBasedOnSubServiceId(Context context , int serviceId) {
        String subServiceName = "";
        switch (serviceId) {
            case 198:
                subServiceName = context.getString(R.string.rod);
                break;
            case 199:
                subServiceName = context.getString(R.string.issue_of_duplicate_dl);
                break;
            case 301:
                subServiceName = context.getString(R.string.iob);
                break;
            case 302:
                subServiceName = context.getString(R.string.sodl);
                break;
            case 303:
                subServiceName = context.getString(R.string.history_sheet_dl);
                break;
            case 306:
                subServiceName = context.getString(R.string.change_address_dl);
                break;
			case 200:
                subServiceName = context.getString(R.string.issue_of_hazardous);
                break;
            case 10:
            case 9:
                subServiceName = context.getString(R.string.fresh_test_slot_booking);
                break;
            case 13:
            case 14:
                subServiceName = context.getString(R.string.test_fee_payment);
                break;
            case 195:
                subServiceName = context.getString(R.string.nllfell);
                break;
            case 305:
                subServiceName = context.getString(R.string.duplicate_ll);
                break;
            case 304:
                subServiceName = context.getString(R.string.nllfedl);
                break;
			case 307:
                subServiceName = context.getString(R.string.nllanvdl);
                break;
            case 95:
                subServiceName = context.getString(R.string.retest);
                break;
            case 313:
                subServiceName = context.getString(R.string.change_address_rc);
                break;
            case 314:
                subServiceName = context.getString(R.string.issue_of_cc_rc);
                break;
            case 324:
                subServiceName = context.getString(R.string.transfer_of_ownership);
                break;
            case 315:
                subServiceName = context.getString(R.string.renewal_of_permit);
                break;
            case 316:
                subServiceName = context.getString(R.string.issue_of_duplicate_permit);
                break;
            case 317:
                subServiceName = context.getString(R.string.issue_of_new_permit);
                break;
            case 318:
                subServiceName = context.getString(R.string.issue_of_temporary_permit);
                break;
        }
		return subServiceName;
    }
	
	/**
	 * Compares values, not references: == on two Integer objects compares identity and can be
	 * false for equal values outside the cached range. Two nulls are equal; exactly one null is
	 * not.
	 */
	public static boolean integersEqual(Integer a, Integer b) {
        if (a == null && b == null) {
            return true;
        } 
        if (a == null || b == null) {
            return false;
        }
        return a.intValue() == b.intValue();
    }
	/**
	 * True when the path names an existing file or directory. A null path makes the File
	 * constructor throw, which is caught and reported as false.
	 */
	public static boolean isAvailablePath(String path) {
        try {
            File file = new File(path);
            return file.exists();
        } catch (Exception e) {
            TraceUtils.logE("Filepath", "Exception in isAvailablePath: " + e.toString());
            return false;
        }
    }
	    /**
	     * Parses the text into an array: a single object is wrapped in a new one-element array, an
	     * array is returned as parsed. Scalars, empty text and malformed JSON return null, not an
	     * empty array.
	     */
	    public static JSONArray getJsonArray(String jsonArrayStr) {
        JSONArray jArrayObj = new JSONArray();
        try {
            Object jObj = new JSONTokener(jsonArrayStr).nextValue();
            if (jObj instanceof JSONObject) {
                return jArrayObj.put(((JSONObject) jObj));
            } else if (jObj instanceof JSONArray) {
                return (JSONArray) jObj;
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
        return null;
    }
	public static boolean isEmailAddressValid(String email) {
        String emailPattern = "^[_A-Za-z0-9-+]+(\\.[_A-Za-z0-9-]+)*@"
                + "[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
        if (TextUtils.isEmpty(email)) {
            return false;
        }
        return Pattern.matches(emailPattern, email);
    }

	/**
	 * Adds one inflated key/value row per entry of mapSection, whose values are the labels, when
	 * the amount in valueSection under the same key parses as a float above 0; zero, "null" and
	 * missing amounts are skipped. Rows follow mapSection's iteration order and are added to the
	 * layout passed in, which is also returned.
	 */
	public static LinearLayout getPaymentDetailsView(Context context, Map<String, String> mapSection, Map<String, String> valueSection, LinearLayout linearPaymentLayout) {
        try {
            LayoutInflater vi = LayoutInflater.from(context);
            for (Map.Entry<String, String> entry : mapSection.entrySet()) {
                String key = entry.getKey();
                View v = vi.inflate(R.layout.item_key_value, null, false);
                TextView label = v.findViewById(R.id.label);
                TextView label_value = v.findViewById(R.id.labelvalue);
                label.setText(mapSection.get(key));
                String value = valueSection.get(key);
                // A value Float.parseFloat rejects throws into the catch, ending the loop, so rows
                // for later entries are not added.
                if (value != null && !TextUtils.isEmpty(value) && !value.equals("null") && Float.parseFloat(value) > 0) {
                    label_value.setText(String.format(Locale.US, "%s %s", context.getString(R.string.rupee_symbol), value));
                    // Keys containing "total" in any case are rendered bold in the primary color
                    // for both label and amount.
                    if (key.toLowerCase().contains("total".toLowerCase())) {
                        label.setText(HtmlCompat.fromHtml("<font color=" + ContextCompat.getColor(context, R.color.colorPrimary) + "><b>" + mapSection.get(key), HtmlCompat.FROM_HTML_MODE_LEGACY));
                        label_value.setText(HtmlCompat.fromHtml("<font color=" + ContextCompat.getColor(context, R.color.colorPrimary) + "><b>" + String.format(Locale.US, "%s %s", context.getString(R.string.rupee_symbol), value), HtmlCompat.FROM_HTML_MODE_LEGACY));
                    }
                    linearPaymentLayout.addView(v);
                }
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
        return linearPaymentLayout;
    }

    /**
     * Reads a configuration value from AppSettings; triggerDownloadFile uses it for the "domain"
     * property.
     */
    public static String getPropertyValue(Context context, String property) {
        return AppSettings.getInstance(context).getPropertyValue(property);
    }



    /**
     * Returns the parsed object, or the first element when the text is an array. An empty array, a
     * first element that is not an object, scalars and malformed text all return null.
     */
    public static JSONObject getJsonObj(String jsonStr) {
        try {
            Object jObj = new JSONTokener(jsonStr).nextValue();
            if (jObj instanceof JSONObject) {
                return (JSONObject) jObj;
            } else if (jObj instanceof JSONArray) {
                return ((JSONArray) jObj).getJSONObject(0);
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
        return null;
    }

    /**
     * Builds a separate Resources for the given language from a copy of the current configuration,
     * leaving the app's own configuration and default locale unchanged, unlike setLocale.
     */
    public static Resources getResourcesByLocale(Context context, String lang) {
        Resources res = context.getResources();
        Configuration conf = new Configuration(res.getConfiguration());
        conf.locale = new Locale(lang);
        return new Resources(res.getAssets(), res.getDisplayMetrics(), conf);
    }

    /**
     * Builds objects of the form {"name": item} starting at index 1, so the first item is left
     * out: "A", "B", "C" gives [{"name":"B"},{"name":"C"}]. A null list gives an empty array.
     */
    public static JSONArray getJsonArrayFromStringArrayList(List<String> items) {
        JSONArray jArray = new JSONArray();
        try {
            if (items != null) {
                for (int i = 1; i < items.size(); i++) {
                    JSONObject jobj = new JSONObject();
                    jobj.put("name", items.get(i));
                    jArray.put(jobj);
                }
            }

        } catch (Exception e) {
            TraceUtils.logException(e);
        }
        return jArray;
    }

    public static JSONArray getJsonArrayFromStringArrayList(List<String> items, List<String> values) {
        JSONArray jArray = new JSONArray();
        try {
            if (items != null) {
                for (int i = 1; i < items.size(); i++) {
                    JSONObject jobj = new JSONObject();
                    jobj.put("name", items.get(i));
                    // Icons are added only when values has at least as many entries as items, and
                    // values is read at the same index as items, also from 1.
                    if (values != null && values.size() >= items.size())
                        jobj.put("icon", values.get(i));
                    jArray.put(jobj);
                }
            }

        } catch (Exception e) {
            TraceUtils.logException(e);
        }
        return jArray;
    }

    /**
     * Returns the first non-loopback IPv4 address in the order the interfaces are enumerated, or
     * null when none exists or enumeration fails. IPv6 addresses are skipped.
     */
    public static String getLocalIpAddress() {
        try {
            Enumeration<NetworkInterface> enumNetworkInterfaces = NetworkInterface.getNetworkInterfaces();
            while (enumNetworkInterfaces.hasMoreElements()) {
                NetworkInterface networkInterface = enumNetworkInterfaces.nextElement();
                Enumeration<InetAddress> enumInetAddress = networkInterface.getInetAddresses();
                while (enumInetAddress.hasMoreElements()) {
                    InetAddress inetAddress = enumInetAddress.nextElement();
                    if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
        return null;
    }

    /**
     * The key joins a fixed prefix with the stored mobile number, so the flag is kept per user; an
     * empty stored number gives just the prefix, and a null context gives "".
     */
    public static String getPrerequisiteKey(Context mContext) {
        return mContext != null ? "preReqShown" + APIDao.getInstance(mContext).getString("userMobileNumber", "") : "";
    }

    /**
     * The lookahead requires at least one ASCII letter anywhere, and Pattern.matches needs .+ to
     * cover the whole string: "1234a" passes, "1234" fails. Letters of other scripts do not count.
     */
    public static boolean isHavingAtleaseOneChar(String strPassword) {
        if (TextUtils.isEmpty(strPassword))
            return false;

        return Pattern.matches("(?=.*?[a-zA-Z]).+$", strPassword);
    }


    /**
     * Same shape with an ASCII digit: "abc1" passes, "abc" fails.
     */
    public static boolean isHavingAtleaseOneDigit(String strPassword) {
        if (TextUtils.isEmpty(strPassword))
            return false;

        return Pattern.matches("(?=.*?[0-9]).+$", strPassword);
    }

    public static boolean isInvalidDate(String inDate) {
        // Anything not in dd/MM/yyyy form counts as invalid
        boolean isFebLess = true;
        try {
            // Returns true when the date is invalid and false only for a well-formed dd/MM/yyyy
            // date that exists. The regex admits two-digit days 01 to 31 and months 01 to 12; day
            // 31 in April, June, September or November is rejected, and February allows 29 only
            // when the year is divisible by 4. Example: "31/04/yyyy" is invalid.
            Pattern pattern = Pattern.compile("^(3[01]|[12][0-9]|0[1-9])/(1[0-2]|0[1-9])/[0-9]{4}$");
            Matcher m = pattern.matcher(inDate);
            String temp[] = inDate.split("/");
            if (m.matches()) {
                String date = temp[0];
                String month = temp[1];
                int year = Integer.parseInt(temp[2]);
                // Set to valid only after the pattern matches; text that does not match keeps the
                // initial true, and any exception, including null input, sets it back to true.
                isFebLess = false;
                if (date.equals("31")) {
                    if ((month.equals("4")) || (month.equals("6")) || (month.equals("9")) || (month.equals("11"))
                            || (month.equals("04")) || (month.equals("06")) || (month.equals("09"))) {
                        isFebLess = true;
                    }
                }
                if (!isFebLess && ((month.equals("2")) || (month.equals("02")))) {
                    if (year % 4 == 0) {
                        if (date.equals("30") || date.equals("31")) {
                            isFebLess = true;
                        }
                    } else {
                        if (date.equals("29") || date.equals("30") || date.equals("31")) {
                            isFebLess = true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
            isFebLess = true;
        }
        return isFebLess;
    }

    /**
     * Returns nothing; when a provider is on, or displayAlert is false, there is no effect. The
     * dialog appears only if both the network and GPS providers are off, so the context must be
     * able to show a dialog.
     */
    public static void isLocationServicesEnabled(Context context, boolean displayAlert) {
        try {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (locationManager == null)
                return;
            boolean networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            if (!gpsEnabled && !networkEnabled && displayAlert) {
                showLocationServicesDialog(context);
            }
        } catch (Exception ex) {
            TraceUtils.logException(ex);
        }
    }

    /**
     * Accepts exactly 10 characters after trimming whose first character is 1 to 9; only the first
     * character is examined against that rule.
     */
    public static boolean isMobileNumberValid(String mobileNumber) {
        if (TextUtils.isEmpty(mobileNumber))
            return false;

        mobileNumber = mobileNumber.trim();

        if (mobileNumber.length() != 10)
            return false;

        if (mobileNumber.length() == 10) {
            if (mobileNumber.startsWith("9") || mobileNumber.startsWith("8") || mobileNumber.startsWith("7")
                    || mobileNumber.startsWith("6") || mobileNumber.startsWith("5") || mobileNumber.startsWith("4")
                    || mobileNumber.startsWith("3") || mobileNumber.startsWith("2") || mobileNumber.startsWith("1"))
                return true;
            else
                return false;
        } else
            return false;

    }

    /**
     * True when the active network reports itself connected; no server is contacted. A missing
     * ConnectivityManager or any exception gives false.
     */
    public static boolean isOnline(Context context) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
                return netInfo != null && netInfo.isConnected();
            }
            return false;
        } catch (Exception exception) {
            TraceUtils.logException(exception);
        }

        return false;
    }

    /**
     * Accepts a trimmed six-character code only when it starts with 5; any other first character,
     * including 0, returns false. isPINValidIndia below is the looser check.
     */
    public static boolean isPINValid(String pinCode) {
        if (TextUtils.isEmpty(pinCode))
            return false;

        pinCode = pinCode.trim();

        if (pinCode.length() != 6)
            return false;

        if (pinCode.length() == 6) {
            if (pinCode.startsWith("0"))
                return false;
            else if (pinCode.startsWith("5"))
                return true;
        } else
            return false;

        return false;
    }

    /**
     * Any six characters after trimming, as long as the first is not 0; the characters are not
     * checked to be digits.
     */
    public static boolean isPINValidIndia(String pinCode) {
        if (TextUtils.isEmpty(pinCode))
            return false;

        pinCode = pinCode.trim();

        if (pinCode.length() != 6)
            return false;

        if (pinCode.startsWith("0"))
            return false;

        return true;
    }

    /**
     * True only for a service of that class that was started, not merely bound. getRunningServices
     * is asked for Integer.MAX_VALUE entries so no running service is cut off by the limit.
     */
    public static boolean isServiceRunning(Context context, String serviceClassName) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> services = activityManager
                .getRunningServices(Integer.MAX_VALUE);

        for (ActivityManager.RunningServiceInfo runningServiceInfo : services) {
            if (runningServiceInfo.service.getClassName().equals(serviceClassName)) {
                if (runningServiceInfo.started)
                    return true;
            }
        }
        return false;
    }

    /**
     * True for any character outside ASCII 0-9, A-Z and a-z, so spaces, punctuation and letters of
     * other scripts all count as special.
     */
    public static boolean isSpecialCharacter(char c) {
        return !((c >= '0' && c <= '9')
                || (c >= 'A' && c <= 'Z')
                || (c >= 'a' && c <= 'z'));
    }

    /**
     * True when the first character is a digit 1 to 9; empty or null input gives false.
     */
    public static boolean isStartedWithNumberNotZero(String value) {
        if (TextUtils.isEmpty(value))
            return false;

        if (value.startsWith("1") || value.startsWith("2")
                || value.startsWith("3") || value.startsWith("4")
                || value.startsWith("5") || value.startsWith("6")
                || value.startsWith("7") || value.startsWith("8")
                || value.startsWith("9")) {
            return true;
        }

        return false;
    }

    /**
     * Empty input passes when not mandatory. Otherwise the trimmed text needs at least 12
     * characters, a positive value as a long and a passing Verhoeff.validateVerhoeff check; each
     * failure sets an error on the field and moves focus there. Non-digit text makes
     * Long.parseLong throw out of this method.
     */
    public static boolean isValidAadhaar(Context context, EditText editText, boolean isMandatory) {
        if (TextUtils.isEmpty(editText.getText().toString().trim())) {
            if (!isMandatory) {
                return true;
            } else {
                editText.setError(context.getString(R.string.p_e_aadhaar_num));
                editText.requestFocus();
                return false;
            }
        } else {
            if (editText.getText().toString().trim().length() < 12 ||
                    Long.parseLong(editText.getText().toString().trim()) <= 0 ||
                    !Verhoeff.validateVerhoeff(editText.getText().toString().trim())) {
                editText.setError(context.getString(R.string.p_e_valid_aadhaar_num));
                editText.requestFocus();
                return false;
            }
            return true;
        }
    }

    /**
     * Minimum trimmed lengths by type: 1 and 3 need 10, 2 needs 8, 4 needs 12, 5 needs 16, while 6
     * and 7 accept anything; unknown types return true. These match the maximum lengths
     * setTypeToEdtText sets, so types 1 to 5 require exactly that length. A null idProof is caught
     * and returns false.
     */
    public static boolean isValidIDProof(int idProofType, String idProof) {
        try {
            if (idProofType == 1)
                return idProof.trim().length() >= 10;
            else if (idProofType == 2)
                return idProof.trim().length() >= 8;
            else if (idProofType == 3)
                return idProof.trim().length() >= 10;
            else if (idProofType == 4)
                return idProof.trim().length() >= 12;
            else if (idProofType == 5)
                return idProof.trim().length() >= 16;
            else if (idProofType == 6)
                return idProof.trim().length() >= 0;
            else if (idProofType == 7)
                return idProof.trim().length() >= 0;
        } catch (Exception ex) {
            TraceUtils.logException(ex);
            return false;
        }

        return true;
    }

    /**
     * One letter followed by exactly 11 digits, 12 characters in all: "A12345678901" passes,
     * "12345678901A" fails.
     */
    public static boolean isValidPattadarPassbookNumber(String value) {
        if (TextUtils.isEmpty(value))
            return false;

        return Pattern.matches("^[a-zA-Z][0-9]{11}", value);
    }

    /**
     * Two letters then ten digits; the possessive {6}+ and {4}+ match fixed counts and so behave
     * like plain quantifiers here: "AB1234567890" passes.
     */
    public static boolean isValidQR(String qrCode) {
        if (TextUtils.isEmpty(qrCode))
            return false;

        return Pattern.matches("[a-zA-Z]{2}+[0-9]{6}+[0-9]{4}", qrCode);
    }

    /**
     * Requires at least 12 characters and exactly two hyphens anywhere: "AB-1234-5678", 12
     * characters with two hyphens, passes.
     */
    public static boolean isValidTradeLicenceNumber(String tradeLicenceNo) {
        if (TextUtils.isEmpty(tradeLicenceNo))
            return false;

        char characterTobeCounted = '-';

        if (tradeLicenceNo.length() < 12) {
            return false;
        } else {
            return countChar(tradeLicenceNo, characterTobeCounted) == 2;
        }
    }

    /**
     * Uppercase only. A nine-character number must be two letters, two digits, one letter and one
     * to four digits; any other length allows one or two letters in the series part. Lowercase
     * input such as "ap09bw0090" fails.
     */
    public static boolean isValidVehicle(String vehicleNumber) {
        if (TextUtils.isEmpty(vehicleNumber))
            return false;

        String pattern;

        if (vehicleNumber.length() == 9) {
            pattern = "[A-Z]{2}+[0-9]{2}+[A-Z][0-9]{1,4}";
            //BR29V0090
        } else {
            pattern = "[A-Z]{2}+[0-9]{2}+[A-Z]{1,2}+[0-9]{1,4}";
            //AP09BW0090
        }

        return Pattern.matches(pattern, vehicleNumber);
    }

    public static boolean isValidWebSiteUrl(String url) {
        if (TextUtils.isEmpty(url))
            return false;

        if (url.startsWith("http://") || url.startsWith("https://")) {

        } else {
            return false;
        }

        if (!url.contains("."))
            return false;
        else {
            int dotIndex = url.indexOf(".");
            if (dotIndex != -1 && dotIndex != url.length() - 1)
                return true;
        }

        return false;
    }

    /**
     * Four characters after trimming beginning with 2, so "2019" passes and "1999" fails; the
     * other characters are not checked.
     */
    public static boolean isYearValid(String year) {
        if (TextUtils.isEmpty(year))
            return false;

        year = year.trim();

        if (year.length() != 4)
            return false;

        if (year.length() == 4) {
            if (year.startsWith("0"))
                return false;
            else if (year.startsWith("2"))
                return true;
            else return false;
        } else {
            return false;
        }
    }

    public static boolean isvalidOfficePhone(String officePhone) {
        if (TextUtils.isEmpty(officePhone))
            return true;

        if (officePhone.length() < 10) {
            return true;
        } else {
            return Long.parseLong(officePhone) <= 0;
        }
    }

    /**
     * Wraps the whole text in a spannable carrying a MyLeadingMarginSpan2 built from 4 and a pixel
     * padding equal to medium_margin plus the image view's current width, then sets it on the text
     * view. drawExpandableTextView calls this after layout so that width is known.
     */
    private static void setTextWithLeadingMargin(ImageView imageView, Context context, String text, ExpandableTextViewNew tv) {
        try {
            int paddingInPX = (int) context.getResources().getDimension(R.dimen.medium_margin) + imageView.getWidth();
            SpannableString spannable = new SpannableString(text);

            int lineOffSet = 4;

            MyLeadingMarginSpan2 myLeadingMarginSpan2 = new MyLeadingMarginSpan2(lineOffSet, paddingInPX);

            spannable.setSpan(myLeadingMarginSpan2, 0, spannable.length(), 0);
            tv.setText(spannable);
        } catch (Exception ex) {
            TraceUtils.logException(ex);
        }
    }

    /**
     * InputFilter body keeping only characters for which Character.isLetterOrDigit is true, in any
     * script. A SpannableStringBuilder source is edited in place and returned, which keeps its
     * spans; deleting from end to start keeps the indices of characters not yet visited valid.
     * Other sources get a filtered copy: "ab-12 c" becomes "ab12c".
     */
    private static CharSequence filterLettersAndDigits(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        if (source instanceof SpannableStringBuilder) {
            SpannableStringBuilder sourceAsSpannableBuilder = (SpannableStringBuilder) source;
            for (int i = end - 1; i >= start; i--) {
                char currentChar = source.charAt(i);
                if (!Character.isLetterOrDigit(currentChar)) {
                    sourceAsSpannableBuilder.delete(i, i + 1);
                }
            }
            return source;
        } else {
            StringBuilder filteredStringBuilder = new StringBuilder();
            for (int i = start; i < end; i++) {
                char currentChar = source.charAt(i);
                if (Character.isLetterOrDigit(currentChar)) {
                    filteredStringBuilder.append(currentChar);
                }
            }
            return filteredStringBuilder.toString();
        }
    }

    /**
     * Closes the dialog, then opens the system location settings screen.
     */
    private static void openLocationSettings(Context context, DialogInterface dialog, int which) {
        dialog.cancel();
        context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }

    /**
     * Fills the caller's map with payment keys of the form PREFIX_number mapped to short
     * description codes; existing entries with the same keys are replaced and other entries are
     * kept.
     */
    public static void loadPaymentDescriptions(Map<String, String> paymentDescriptions) {
        paymentDescriptions.put("ESEVA_2", "AIRTEL");
        paymentDescriptions.put("ESEVA_4", "AIRTELLANDLINE");
        paymentDescriptions.put("ESEVA_6", "IDEA");
        paymentDescriptions.put("ESEVA_8", "HMWSSB");
        paymentDescriptions.put("ESEVA_10", "ACT");
        paymentDescriptions.put("ESEVA_84", "HATHWAY");
        paymentDescriptions.put("ESEVA_12", "RTAFEE");
        paymentDescriptions.put("ESEVA_14", "TTL");
        paymentDescriptions.put("ESEVA_18", "TSSPDCL");
        paymentDescriptions.put("ESEVA_73", "TSNPDCL");
        paymentDescriptions.put("ESEVA_27", "RTALLR");
        paymentDescriptions.put("ESEVA_32", "RTADL");
        paymentDescriptions.put("ESEVA_34", "BSNL");
        paymentDescriptions.put("ESEVA_36", "RTALIFETAX");
        paymentDescriptions.put("ESEVA_39", "RTADLTESTFEE");
        paymentDescriptions.put("ESEVA_41", "RTALLRTESTFEE");
        paymentDescriptions.put("ESEVA_44", "GHMC_PROPERTYTAX");
        paymentDescriptions.put("ESEVA_50", "RTADLRENEWAL");
        paymentDescriptions.put("ESEVA_54", "RTADLDUPLICATE");
        paymentDescriptions.put("ESEVA_58", "RTADLBADGE");
        paymentDescriptions.put("ESEVA_62", "RTALLDUPLICATE");
        paymentDescriptions.put("ESEVA_67", "RTALLRETEST");
        paymentDescriptions.put("ESEVA_69", "RTAQTAX");
        paymentDescriptions.put("ESEVA_80", "WORKER_REG");
        paymentDescriptions.put("ESEVA_82", "WORKER_RENEWAL");
        paymentDescriptions.put("ESEVA_87", "TRAFFIC_CHALLAN");

        paymentDescriptions.put("TASK_7", "TASKCOLLEGE");
        paymentDescriptions.put("TASK_15", "TASKSTUDENT");

        // MeeSeva
        paymentDescriptions.put("MESEVA_6", "INCOME");
        paymentDescriptions.put("MESEVA_10", "RESIDENCE");
        paymentDescriptions.put("MESEVA_18", "ADANGAL");
        paymentDescriptions.put("MESEVA_23", "EBC");
        paymentDescriptions.put("MESEVA_25", "OBC");
        paymentDescriptions.put("MESEVA_31", "FMC");
        paymentDescriptions.put("MESEVA_35", "FMBCOPY");
        paymentDescriptions.put("MESEVA_52", "ROR");
        paymentDescriptions.put("MESEVA_56", "PETROLEUM_NOC");
        paymentDescriptions.put("MESEVA_58", "INAM_LAND");
        paymentDescriptions.put("MESEVA_64", "BIRTHDEATH");
        paymentDescriptions.put("MESEVA_69", "BDCORRECTION");
        paymentDescriptions.put("MESEVA_70", "CNINCLUSION");
        paymentDescriptions.put("MESEVA_72", "NONAVAILABILITY");
        paymentDescriptions.put("MESEVA_77", "MUTATION");
        paymentDescriptions.put("MESEVA_87", "COMMUNITY_DOB");
        paymentDescriptions.put("MESEVA_93", "BIRTHDEATH_CDMA");
        paymentDescriptions.put("MESEVA_98", "ENCUMBRANCE");
        paymentDescriptions.put("MESEVA_105", "CCR");

        //MARTCONNECT
        paymentDescriptions.put("MARTCONNECT_2", "RECHARGE");
        paymentDescriptions.put("MARTCONNECT_5", "POSTPAID");

        //TAX TO WIN
        paymentDescriptions.put("ITRETURNS_5", "TAXTOWIN");

        //TSRTC
        paymentDescriptions.put("TSRTC_10", "TSRTC");

        //EVENTS
        paymentDescriptions.put("EVENTS_81", "EVENTS");

        //SRRV_DONATION
        paymentDescriptions.put("MESEVA_134", "SRRV_DONATION");

        //SGS_DONATION
        paymentDescriptions.put("MESEVA_142", "SGS_DONATION");

        paymentDescriptions.put("STAMPS_6", "EC");

        //AGRI_INCOME
        paymentDescriptions.put("AGRI_INCOME_149", "AGRI_INCOME");
    }

    /**
     * Sends a repeat_payment analytics event whose bundle carries the event name, the stored user
     * mobile number (empty when none), the category and the sub-category.
     */
    public static void logRepeatEventToFirebase(Context context, String category, String subCategory) {

        Bundle bundle = new Bundle();
        bundle.putString("event_name", "repeat_payment");
        bundle.putString("mobile_number", APIDao.getInstance(context).getString("userMobileNumber", ""));
        bundle.putString("service_name", category);
        bundle.putString("service_action", subCategory);

        AppAnalytic.getInstance(context).analyticEventWithBundle("repeat_payment", bundle);
    }

    /**
     * Same pattern for a service_blocked event, carrying the category only.
     */
    public static void logServiceBlockToFirebase(Context context, String category) {
        Bundle bundle = new Bundle();
        bundle.putString("event_name", "service_blocked");
        bundle.putString("mobile_number", APIDao.getInstance(context).getString("userMobileNumber", ""));
        bundle.putString("service_name", category);

        AppAnalytic.getInstance(context).analyticEventWithBundle("service_blocked", bundle);
    }

    /**
     * Value comparison of boxed longs for the same reason as integersEqual: == on Long objects
     * compares identity.
     */
    public static boolean longsEqual(Long a, Long b) {
        if (a == null && b == null) {
            return true;
        }

        if (a == null || b == null) {
            return false;
        }

        return a.longValue() == b.longValue();
    }

    /**
     * Shows the enable_location string as a long toast, then closes the dialog.
     */
    private static void onLocationDialogCancelled(Context context, DialogInterface dialog, int which) {
        Toast.makeText(context, context.getString(R.string.enable_location), Toast.LENGTH_LONG).show();
        dialog.cancel();
    }

    /**
     * Opens the file of the UploadFile that updateUploadDocViews tagged on the clicked view. Type
     * "pdf" opens as application/pdf; type "image" or the image flag opens as image/jpeg whatever
     * the real format; other types and empty paths do nothing.
     */
    private static void viewTaggedUploadFile(Context context, View v) {
        try {
            UploadFile uploadFile = (UploadFile) v.getTag();

            if (!TextUtils.isEmpty(uploadFile.getLocalMediaPath())) {
                if ("pdf".equalsIgnoreCase(uploadFile.getFileType())) {
                    viewFile(uploadFile.getLocalMediaPath(), "application/pdf", context);
                } else if ("image".equalsIgnoreCase(uploadFile.getFileType()) || uploadFile.isImage()) {
                    viewFile(uploadFile.getLocalMediaPath(), "image/jpeg", context);
                }
            }
        } catch (Exception ex) {
            TraceUtils.logException(ex);
        }
    }

    /**
     * Reads the UploadFile tagged on the cancel button and resets it; clearTaggedUploadFileOnView
     * below does the same for the delete button, so both buttons have one effect.
     */
    private static void clearTaggedUploadFile(Parent parent, Context context, View view) {
        try {
            UploadFile uploadFile = (UploadFile) view.getTag();
            clearUploadFile(uploadFile, parent, context);
        } catch (Exception ex) {
            TraceUtils.logException(ex);
        }
    }

    private static void clearTaggedUploadFileOnView(Parent parent, Context context, View view) {
        try {
            UploadFile uploadFile = (UploadFile) view.getTag();
            clearUploadFile(uploadFile, parent, context);
        } catch (Exception ex) {
            TraceUtils.logException(ex);
        }
    }

    /**
     * Describes endDate minus startDate by its largest non-zero unit only: 90,061,000 ms is 1 day,
     * 1 hour, 1 minute, 1 second and yields "1 " plus day_ago. Values are truncated, not rounded,
     * and a gap under one second or a negative gap returns "".
     */
    public static String printDifference(Date startDate, Date endDate, Context context) {
        String timeElapsed = "";

        long different = endDate.getTime() - startDate.getTime();

        long secondsInMilli = 1000;
        long minutesInMilli = secondsInMilli * 60;
        long hoursInMilli = minutesInMilli * 60;
        long daysInMilli = hoursInMilli * 24;

        long elapsedDays = different / daysInMilli;
        different = different % daysInMilli;

        long elapsedHours = different / hoursInMilli;
        different = different % hoursInMilli;

        long elapsedMinutes = different / minutesInMilli;
        different = different % minutesInMilli;

        long elapsedSeconds = different / secondsInMilli;

        if (elapsedDays > 0) {
            if (elapsedDays == 1) {
                timeElapsed = elapsedDays + " " + context.getString(R.string.day_ago);
            } else if (elapsedDays > 1) {
                timeElapsed = elapsedDays + " " + context.getString(R.string.days_ago);
            }
        } else if (elapsedHours > 0) {
            if (elapsedHours == 1) {
                timeElapsed = elapsedHours + " " + context.getString(R.string.hour_ago);
            } else if (elapsedHours > 1) {
                timeElapsed = elapsedHours + " " + context.getString(R.string.hours_ago);
            }
        } else if (elapsedMinutes > 0) {
            if (elapsedMinutes == 1) {
                timeElapsed = elapsedMinutes + " " + context.getString(R.string.minute_ago);
            } else if (elapsedMinutes > 1) {
                timeElapsed = elapsedMinutes + " " + context.getString(R.string.minutes_ago);
            }
        } else if (elapsedSeconds > 0) {
            if (elapsedSeconds == 1) {
                timeElapsed = elapsedSeconds + " " + context.getString(R.string.sec_ago);
            } else if (elapsedSeconds > 1) {
                timeElapsed = elapsedSeconds + " " + context.getString(R.string.secs_ago);
            }
        }

        return timeElapsed;
    }

    /**
     * Booleans are stored as the text "true" or "false", not as 1 or 0, so readers of the column
     * must compare strings; null becomes SQL NULL.
     */
    public static void putContentValue(ContentValues databaseValues, String key, Boolean value) {
        try {
            if (value == null)
                databaseValues.putNull(key);
            else
                databaseValues.put(key, value.toString());
        } catch (Exception ex) {
            TraceUtils.logException(ex);
        }
    }

    /**
     * Null becomes an explicit SQL NULL instead of leaving the key out, so an update with these
     * values clears the column; the Long and String overloads below follow the same rule.
     */
    public static void putContentValue(ContentValues databaseValues, String key, Integer value) {
        try {
            if (value == null)
                databaseValues.putNull(key);
            else
                databaseValues.put(key, value);
        } catch (Exception ex) {
            TraceUtils.logException(ex);
        }
    }

    public static void putContentValue(ContentValues databaseValues, String key, Long value) {
        try {
            if (value == null)
                databaseValues.putNull(key);
            else
                databaseValues.put(key, value);
        } catch (Exception ex) {
            TraceUtils.logException(ex);
        }
    }

    public static void putContentValue(ContentValues databaseValues, String key, String value) {
        try {
            if (value == null)
                databaseValues.putNull(key);
            else
                databaseValues.put(key, value);
        } catch (Exception ex) {
            TraceUtils.logException(ex);
        }
    }

    /**
     * Builds a dialog with a settings button and a cancel button that a touch outside cannot
     * dismiss; both handlers receive the same context. Showing it needs a context that can host a
     * window, such as an Activity.
     */
    private static void showLocationServicesDialog(Context context) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setTitle(context.getString(R.string.enable_location));
        dialog.setMessage(context.getString(R.string.app_uses_location_services_msg));
        dialog.setPositiveButton(context.getString(R.string.action_settings), (dialog1, which) -> {
            openLocationSettings(context, dialog1, which);
        });
        dialog.setNegativeButton(context.getString(R.string.cancel), (dialog12, which) -> {
            onLocationDialogCancelled(context, dialog12, which);
        });
        android.app.AlertDialog alert = dialog.create();
        alert.setCanceledOnTouchOutside(false);
        alert.show();
    }

    /** Saves the department list that ships with the app (assets/departments.json). */
    public static void saveDepartmentListintoTable(Context context, SQLiteDatabase database) {
        // Each department is saved one by one with the database the caller passes, so transaction
        // handling is the caller's. Any failure, from reading the asset to a malformed entry,
        // stops the loop with earlier departments already saved.
        try {
            ServicesDao servicesDao = ServicesDao.getInstance(context);
            JSONArray jsonArray = new JSONObject(readAsset(context, "departments.json")).getJSONArray("departments");
            for (int i = 0; i < jsonArray.length(); i++) {
                servicesDao.saveDepartment(Department.parse(jsonArray.getJSONObject(i)), database);
            }
        } catch (Exception ex) {
            TraceUtils.logException(ex);
        }
    }

    /** Saves the MeeSeva service list that ships with the app (assets/meeseva_services.json). */
    public static void saveMeeSevaServiceListIntoTable(Context context, SQLiteDatabase database) {
        try {
            // Only asset reading errors are caught here; parse and save errors are caught and
            // logged inside saveMeeSevaServices.
            saveMeeSevaServices(context, database, readAsset(context, "meeseva_services.json"));
        } catch (IOException ex) {
            TraceUtils.logException(ex);
        }
    }

    /**
     * Reads the whole asset into memory in 8 KB chunks and decodes it as UTF-8; try-with-resources
     * closes the stream even when reading fails.
     */
    private static String readAsset(Context context, String name) throws IOException {
        try (InputStream in = context.getAssets().open(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }

    /**
     * A response without a "services" key, or with an empty array, saves nothing and raises no
     * error; otherwise each element is parsed and saved in order until one fails.
     */
    private static void saveMeeSevaServices(Context context, SQLiteDatabase database, String response) {
        try {
            ServicesDao servicesDao = ServicesDao.getInstance(context);
            JSONObject servicesJson = new JSONObject(response);

            if (servicesJson.has("services")) {
                JSONArray jsonArray = servicesJson.getJSONArray("services");
                if (jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        MeeSevaService meeSevaService = MeeSevaService.parse((JSONObject) jsonArray.get(i));
                        servicesDao.saveMeeSevaService(meeSevaService, database);
                    }
                }
            }
        } catch (Exception ex) {
            TraceUtils.logException(ex);
        }
    }

    /**
     * Builds count characters drawn from A-Z and 0-9 with Math.random; Math.random() * 36
     * truncated gives an index from 0 to 35. A count of 0 gives "".
     */
    public static String randomAlphaNumeric(int count) {
        String ALPHA_NUMERIC_STRING = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        StringBuilder builder = new StringBuilder();
        while (count-- != 0) {
            int character = (int) (Math.random() * ALPHA_NUMERIC_STRING.length());
            builder.append(ALPHA_NUMERIC_STRING.charAt(character));
        }
        return builder.toString();
    }

    /**
     * Reads the EXIF orientation and, for the three pure rotations, decodes the image, rotates it
     * and overwrites the same file as JPEG at quality 90. Normal, mirrored and missing
     * orientations return without touching the file. Bitmap.compress writes no EXIF data, so the
     * rewritten file carries no rotation tag and a second call leaves it as it is.
     */
    public static void rotateImageIfRequired(String filepath, Context context) {
        ExifInterface ei;
        int degree = 0;
        try {
            ei = new ExifInterface(filepath);
            int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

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
                    return;
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        int size = options.outWidth * options.outHeight;

        options = new BitmapFactory.Options();
        options.inSampleSize = (size >= 3 * 1024 * 1024) ? 2 : 1;
        Bitmap bitmap = BitmapFactory.decodeFile(filepath, options);

        if (bitmap == null) {
            // A file that cannot be decoded is reported with a toast and left unchanged.
            Toast.makeText(context, "Could not rotate " + filepath, Toast.LENGTH_LONG).show();
            return;
        }

        Matrix matrix = new Matrix();
        matrix.setRotate(degree);

        // createBitmap with the rotation matrix returns a new bitmap whose width and height are
        // swapped for 90 and 270 degrees; the filter flag smooths the resampled pixels.
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        FileOutputStream out;

        try {
            out = new FileOutputStream(filepath);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            bitmap.recycle();
        } catch (Exception e) {
            TraceUtils.logException(e);
            Toast.makeText(context, "Could not save " + filepath + ": " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Method to save services list into services table.
     *
     * @param context {@link Context}
     * @param database {@link SQLiteDatabase}
     */
    public static void saveServiceListintoServicesTable(Context context,
                                                        SQLiteDatabase database) {
        // Seeds the services table from the JSON embedded below: top-level entries have parentId
        // null, and children name a parent id from the same list, for example 343 and 344. Each
        // element goes through ServiceDto.parse and dao.save with the caller's database, in list
        // order.
        ServicesDao dao = ServicesDao.getInstance(context);
        try {
            // Entries differ in which keys they carry: some use description and description_t,
            // others desc_e and desc_t, and some add name_e, sub_title, visibility or resident.
            // ServiceDto.parse receives each object as written here.
            String servicesJson = "" +
                    "{\n" +
                    "    \"services\": [\n" +
                    "        {\n" +
                    "            \"id\": 1001,\n" +
                    "            \"name\": \"Applications & Certificates\",\n" +
                    "            \"description\": \"Descr\",\n" +
                    "            \"parentId\": null,\n" +
                    "            \"imagePath\": \"ic_home_applications_certificate\",\n" +
                    "            \"displayOrder\": 3,\n" +
                    "            \"favorite\": false,\n" +
                    "            \"name_t\": \"దరఖాస్తులు & ధృవీకరణ పత్రాలు\",\n" +
                    "            \"description_t\": \"\"\n" +
                    "        },\n" +
                    "        {\n" +
                    "            \"id\": 1002,\n" +
                    "            \"name\": \"Informational Services\",\n" +
                    "            \"description\": \"Descr\",\n" +
                    "            \"displayOrder\": 13,\n" +
                    "            \"parentId\": null,\n" +
                    "            \"imagePath\": \"ic_home_informational_services\",\n" +
                    "            \"favorite\": false,\n" +
                    "            \"name_t\": \"సమాచార సేవలు\",\n" +
                    "            \"description_t\": \"\"\n" +
                    "        },\n" +
                    "        {\n" +
                    "            \"id\": 1003,\n" +
                    "            \"name\": \"Payments\",\n" +
                    "            \"displayOrder\": 4,\n" +
                    "            \"description\": \"Descr\",\n" +
                    "            \"parentId\": null,\n" +
                    "            \"imagePath\": \"ic_home_bill_payments\",\n" +
                    "            \"favorite\": false,\n" +
                    "            \"name_t\": \"చెల్లింపులు\",\n" +
                    "            \"description_t\": \"\"\n" +
                    "        },\n" +
                    "        {\n" +
                    "            \"id\": 343,\n" +
                    "            \"name\": \"Bill Payments & Recharges\",\n" +
                    "            \"displayOrder\": -1,\n" +
                    "            \"description\": \"Descr\",\n" +
                    "            \"parentId\": null,\n" +
                    "            \"imagePath\": \"ic_home_bill_payments\",\n" +
                    "            \"favorite\": false,\n" +
                    "            \"name_t\": \"బిల్లు  చెల్లింపులు & రీచార్జులు\",\n" +
                    "            \"description_t\": \"\",\n" +
                    "            \"visibility\": 0\n" +
                    "        },\n" +
                    "        {\n" +
                    "            \"id\": 344,\n" +
                    "            \"name\": \"Other Payments\",\n" +
                    "            \"displayOrder\": -1,\n" +
                    "            \"description\": \"Descr\",\n" +
                    "            \"parentId\": null,\n" +
                    "            \"imagePath\": \"ic_home_bill_payments\",\n" +
                    "            \"favorite\": false,\n" +
                    "            \"name_t\": \"ఇతర చెల్లింపులు\",\n" +
                    "            \"description_t\": \"\",\n" +
                    "            \"visibility\": 0\n" +
                    "        },\n" +
                    "        {\n" +
                    "            \"id\": 1004,\n" +
                    "            \"name\": \"Tax\",\n" +
                    "            \"displayOrder\": 12,\n" +
                    "            \"description\": \"Descr\",\n" +
                    "            \"parentId\": null,\n" +
                    "            \"imagePath\": \"ic_home_tax\",\n" +
                    "            \"favorite\": false,\n" +
                    "            \"name_t\": \"పన్నులు\",\n" +
                    "            \"description_t\": \"\"\n" +
                    "        },\n" +
                    "        {\n" +
                    "            \"id\": 1006,\n" +
                    "            \"name\": \"Transport Department - RTA\",\n" +
                    "            \"description\": \"Descr\",\n" +
                    "            \"parentId\": null,\n" +
                    "            \"displayOrder\": 8,\n" +
                    "            \"favorite\": false,\n" +
                    "            \"name_t\": \"రవాణా డిపార్ట్\u200cమెంట్ - ఆర్.టి.ఏ.\",\n" +
                    "            \"description_t\": \"\"\n" +
                    "        },\n" +
                    "        {\n" +
                    "            \"id\": 80,\n" +
                    "            \"name\": \"T Wallet\",\n" +
                    "            \"description\": \"Descr\",\n" +
                    "            \"parentId\": null,\n" +
                    "            \"displayOrder\": 11,\n" +
                    "            \"favorite\": false,\n" +
                    "            \"name_t\": \"టి వాలెట్\",\n" +
                    "            \"description_t\": \"\"\n" +
                    "        },\n" +
                    "        {\n" +
                    "            \"id\": 105,\n" +
                    "            \"name\": \"Weather\",\n" +
                    "            \"description\": \"Descr\",\n" +
                    "            \"parentId\": null,\n" +
                    "            \"displayOrder\": 15,\n" +
                    "            \"favorite\": false,\n" +
                    "            \"name_t\": \"వాతావరణం\",\n" +
                    "            \"description_t\": \"\"\n" +
                    "        },\n" +
                    "        {\n" +
                    "            \"id\": 1007,\n" +
                    "            \"name\": \"Bookings & Donations\",\n" +
                    "            \"description\": \"Descr\",\n" +
                    "            \"parentId\": null,\n" +
                    "            \"displayOrder\": 5,\n" +
                    "            \"imagePath\": \"ic_home_booking\",\n" +
                    "            \"favorite\": false,\n" +
                    "            \"name_t\": \"బుకింగ్స్ & విరాళములు \",\n" +
                    "            \"description_t\": \"\"\n" +
                    "        },\n" +
                    "        {\n" +
                    "            \"id\": 1009,\n" +
                    "            \"name\": \"Others\",\n" +
                    "            \"description\": \"Descr\",\n" +
                    "            \"parentId\": null,\n" +
                    "            \"displayOrder\": 14,\n" +
                    "            \"imagePath\": \"ic_home_others\",\n" +
                    "            \"favorite\": false,\n" +
                    "            \"name_t\": \"ఇతర సేవలు\",\n" +
                    "            \"description_t\": \"\"\n" +
                    "        },\n" +
                    "        {\n" +
                    "            \"id\": 8,\n" +
                    "            \"name\": \"Electricity\",\n" +
                    "            \"sub_title\": \"Electricity Bill Payment\",\n" +
                    "            \"sub_title_t\": \"విద్యుత్ బిల్లు చెల్లింపు\",\n" +
                    "            \"description\": \"You can now pay your electricity bills online here. You can pay bills for TSSPDCL also abbreviated as Telangana State Southern Power Distribution Company Limited.\",\n" +
                    "            \"parentId\": 343,\n" +
                    "            \"visibility\": 1,\n" +
                    "            \"displayOrder\": 1,\n" +
                    "            \"imagePath\": \"ic_electricity\",\n" +
                    "            \"favorite\": false,\n" +
                    "            \"name_t\": \"విద్యుత్ \",\n" +
                    "            \"description_t\": \"మీరు టి.ఎస్.ఎస్.పి. డి.సి.ఎల్   కోసం బిల్లులను ఇక్కడ చెల్లించవచ్చు. టి.ఎస్.ఎస్.పి. డి.సి.ఎల్   తెలంగాణ స్టేట్ సదరన్ పవర్ డిస్ట్రిబ్యూషన్ కంపెనీ లిమిటెడ్ గా సంక్షిప్తీకరించబడినది.\"\n" +
                    "        },\n" +
                    "        {\n" +
                    "            \"id\": 53,\n" +
                    "            \"name\": \"Postpaid Mobile\",\n" +
                    "            \"sub_title\": \"Postpaid Mobile Bill Payment\",\n" +
                    "            \"sub_title_t\": \"పోస్ట్ -పెయిడ్ మొబైల్ బిల్లు చెల్లింపు\",\n" +
                    "            \"description\": \"This service enables you to pay your postpaid mobile bills online\",\n" +
                    "            \"parentId\": 343,\n" +
                    "            \"displayOrder\": 3,\n" +
                    "            \"imagePath\": \"ic_mobile\",\n" +
                    "            \"favorite\": false,\n" +
                    "            \"name_t\": \"పోస్ట్ -పెయిడ్ మొబైల్\",\n" +
                    "            \"description_t\": \"ఈ సేవ ఆన్-లైన్లో మీ పోస్ట్-పెయిడ్ మొబె\u0c56ల్ బిల్లులను చెల్లించడానికి మిమ్మల్ని అనుమతిస్తుంది\"\n" +
                    "        },\n" +
                    "        {\n" +
                    "            \"id\": 4,\n" +
                    "            \"name\": \"WATER\",\n" +
                    "            \"sub_title\": \"Water Bill Payment\",\n" +
                    "            \"visibility\": 1,\n" +
                    "            \"sub_title_t\": \"నీటి బిల్ చెల్లింపు\",\n" +
                    "            \"description\": \"You can now pay your water bill online here for HMWSSB also abbreviated as Hyderabad Metropolitan Water Supply and Sewerage Board.\",\n" +
                    "            \"parentId\": 343,\n" +
                    "            \"displayOrder\": 2,\n" +
                    "            \"imagePath\": \"ic_water\",\n" +
                    "            \"favorite\": false,\n" +
                    "            \"name_t\": \"వాటర్\",\n" +
                    "            \"description_t\": \"ఇప్పుడు మీరు HMWSSB కోసం మీ ఆన్లైన్ బిల్లును ఆన్లైన్లో చెల్లించవచ్చు. HMWSSB హైదరాబాద్ మెట్రోపాలిటన్ వాటర్ సప్లై అండ్ సేవర్జేజ్ బోర్డ్ గా సంక్షిప్తీకరించబడింది.\"\n" +
                    "        },\n" +
                    "        {\n" +
                    "            \"id\": 5,\n" +
                    "            \"name\": \"Internet\",\n" +
                    "            \"sub_title\": \"Internet Bill Payment\",\n" +
                    "            \"sub_title_t\": \"ఇంటర్నెట్  బిల్లు చెల్లింపు\",\n" +
                    "            \"description\": \"This service enables you to pay your internet bills online\",\n" +
                    "            \"parentId\": 343,\n" +
                    "            \"displayOrder\": 5,\n" +
                    "            \"imagePath\": \"ic_internet\",\n" +
                    "            \"favorite\": false,\n" +
                    "            \"name_t\": \"ఇంటర్నెట్ \",\n" +
                    "            \"description_t\": \"ఈ సేవ  ఆన్-లైన్లో మీ ఇంటర్నెట్ బిల్లులను చెల్లించడానికి మిమ్మల్ని అనుమతిస్తుంది.\"\n" +
                    "        },\n" +
                    "        {\n" +
                    "            \"id\": 54,\n" +
                    "            \"name\": \"Landline\",\n" +
                    "            \"sub_title\": \"Landline Bill Payment\",\n" +
                    "            \"sub_title_t\": \"ల్యాండ్ లైను బిల్లు చెల్లింపు\",\n" +
                    "            \"description\": \"This service enables you to pay your landline bills online\",\n" +
                    "            \"parentId\": 343,\n" +
                    "            \"displayOrder\": 5,\n" +
                    "            \"imagePath\": \"ic_landline\",\n" +
                    "            \"favorite\": false,\n" +
                    "            \"name_t\": \"ల్యాండ్ లైను\",\n" +
                    "            \"description_t\": \"ఈ సేవ ఆన్-లైన్లో మీ ల్యాండ్ లైన్ బిల్లులను చెల్లించడానికి మిమ్మల్ని అనుమతిస్తుంది.\"\n" +
                    "        },\n" +
                    "        {\n" +
                    "            \"id\": 40,\n" +
                    "            \"name\": \"Prepaid Mobile\",\n" +
                    "            \"sub_title\": \"Prepaid Mobile Recharge\",\n" +
                    "            \"sub_title_t\": \" ప్రీపెయిడ్ మొబె\u0c56ల్ రీచార్జి\",\n" +
                    "            \"description\": \"This service will help you do an instant recharge for a prepaid mobile number.\",\n" +
                    "            \"parentId\": 343,\n" +
                    "            \"displayOrder\": 6,\n" +
                    "            \"imagePath\": \"\",\n" +
                    "            \"favorite\": false,\n" +
                    "            \"name_t\": \"ప్రీపెయిడ్ మొబైల్\",\n" +
                    "            \"description_t\": \"ప్రీపెయిడ్ మొబైల్ తక్షణ ఆన్లైన్ రీచార్జీ చేసుకోవడానికి ఈ సర్వీసు మీకు సహకరిస్తుంది.\",\n" +
                    "            \"visibility\": 0\n" +
                    "        },\n" +
                    "        {\n" +
                    "            \"id\": 42,\n" +
                    "            \"name\": \"DTH\",\n" +
                    "            \"sub_title\": \"DTH Recharge\",\n" +
                    "            \"sub_title_t\": \" డిటిహెచ్ రీచార్జీ\",\n" +
                    "            \"description\": \"This service will help you do an instant recharge for a DTH connection.\",\n" +
                    "            \"parentId\": 343,\n" +
                    "            \"displayOrder\": 8,\n" +
                    "            \"imagePath\": \"\",\n" +
                    "            \"favorite\": false,\n" +
                    "            \"name_t\": \"డిటిహెచ్\",\n" +
                    "            \"description_t\": \"డిటిహెచ్ కనెక్షన్ తక్షణ ఆన్లైన్ రీచార్జీ చేయడానికి ఈ సర్వీసు సహకరిస్తుంది.\",\n" +
                    "            \"visibility\": 0\n" +
                    "        },\n" +
                    "        {\n" +
                    "            \"id\": 43,\n" +
                    "            \"name\": \"Data Card\",\n" +
                    "            \"sub_title\": \"Data Card Recharge\",\n" +
                    "            \"sub_title_t\": \"డేటా కార్డు రిచార్జీ\",\n" +
                    "            \"description\": \"This service will help you do an instant recharge for a data card.\",\n" +
                    "            \"parentId\": 343,\n" +
                    "            \"displayOrder\": 8,\n" +
                    "            \"imagePath\": \"\",\n" +
                    "            \"favorite\": false,\n" +
                    "            \"name_t\": \"డేటా కార్డు\",\n" +
                    "            \"description_t\": \"మీ డాటా కార్డు తక్షణ ఆన్లైన్ రీచర్జీని చేసుకోవడానికి ఈ సర్వీసు సహకరిస్తుంది.\",\n" +
                    "            \"visibility\": 0\n" +
                    "        },\n" +
                    "        {\n" +
                    "            \"id\": 120,\n" +
                    "            \"name\": \"Challan Payments\",\n" +
                    "            \"sub_title\": \"Traffic Police Challan Payment\",\n" +
                    "            \"sub_title_t\": \"ట్రాఫిక్ పోలీస్ చలాన్ చెల్లింపు\",\n" +
                    "            \"description\": \"This service lets you pay all your pending Traffic Police Challans.\",\n" +
                    "            \"parentId\": 344,\n" +
                    "            \"displayOrder\": 1,\n" +
                    "            \"imagePath\": \"\",\n" +
                    "            \"favorite\": false,\n" +
                    "            \"name_t\": \"చలాన్ చెల్లింపులు\",\n" +
                    "            \"description_t\": \"ఈ సేవ ద్వారా మీరు మీ మొత్తం పెండింగ్ ట్రాఫిక్ పోలీస్ చలాన్ లు చెల్లించగలరు.\"\n" +
                    "        },\n" +
                    "        {\n" +
                    "            \"id\": 121,\n" +
                    "            \"name\": \"R-AIM\",\n" +
                    "            \"description\": \"Descr\",\n" +
                    "            \"parentId\": null,\n" +
                    "            \"imagePath\": \"ic_home_applications_certificate\",\n" +
                    "            \"displayOrder\": -1,\n" +
                    "            \"favorite\": false,\n" +
                    "            \"name_t\": \"R-AIM\",\n" +
                    "            \"visibility\": 0,\n" +
                    "            \"description_t\": \"\"\n" +
                    "        },\n" +
                    "        {\n" +
                    "            \"id\": 127,\n" +
                    "            \"name\": \"Gatepass\",\n" +
                    "            \"description\": \"Gatepass\",\n" +
                    "            \"parentId\": null,\n" +
                    "            \"imagePath\": \"ic_gatepass\",\n" +
                    "            \"displayOrder\": 0,\n" +
                    "            \"favorite\": false,\n" +
                    "            \"name_t\": \"ప్రవేశ అనుమతి\",\n" +
                    "            \"visibility\": 0,\n" +
                    "            \"description_t\": \"\"\n" +
                    "        },\n" +
                    "        {\n" +
                    "            \"id\": 320,\n" +
                    "            \"name\": \"DOST Authentication\",\n" +
                    "            \"desc_e\": \"Successful TSBIE Inter passed out students can register in Degree Online Services, Telangana (DOST) through this service. After authentication, the candidate can visit DOST website (https://dost.cgg.gov.in) for further steps in UG Degree admissions process.\",\n" +
                    "            \"parentId\": null,\n" +
                    "            \"displayOrder\": 1,\n" +
                    "            \"favorite\": false,\n" +
                    "            \"name_t\": \"దోస్త్ ధృవీకరణ\",\n" +
                    "            \"desc_t\": \"ఈ సేవ ద్వారా టిఎస్\u200cబిఐఇ ఇంటర్ విజయవంతంగా ఉత్తీర్ణత సాధించిన విద్యార్థులు డిగ్రీ ఆన్\u200cలైన్ సర్వీసెస్, తెలంగాణ (దోస్త్) లో నమోదు చేసుకోవచ్చు. ధ్రువీకరణ పొందిన తరువాత, అభ్యర్థి UG డిగ్రీ ప్రవేశ ప్రక్రియలో తదుపరి దశల కోసం దోస్త్ వెబ్\u200cసైట్\u200cను (https://dost.cgg.gov.in) సందర్శించవచ్చు.\",\n" +
                    "            \"visibility\": 1\n" +
                    "        },\n" +
                    "        {\n" +
                    "            \"id\": 133,\n" +
                    "            \"name_e\": \"Pensioner Life Authentication\",\n" +
                    "            \"name\": \"Pensioner Life Authentication\",\n" +
                    "            \"desc_e\": \"Pensioners of different departments would be able to perform life authentication on the app through this section in order to avail pension without actually visiting the respective Pension office and submitting the life certificate.\",\n" +
                    "            \"parentId\": null,\n" +
                    "            \"imagePath\": \"ic_gatepass\",\n" +
                    "            \"displayOrder\": 6,\n" +
                    "            \"favorite\": false,\n" +
                    "            \"name_t\": \"ఫింఛనుదారు జీవన ధృవీకరణ\",\n" +
                    "            \"visibility\": 1,\n" +
                    "            \"desc_t\": \"వివిధ డిపార్ట్మెంట్ లు యొక్క ఫింఛనుదారులు పెన్షన్ పొందేందుకు ఫింఛనుదారు జీవన ధృవీకరణ ప్రక్రియ టి యాప్  లోనే పూర్తి చేయగలరు. ఫింఛనుదారులు సంబంధిత పెన్షన్ కార్యాలయం సందర్శించి జీవన ప్రమాణపత్రాన్ని సమర్పించనవసరం లేదు.\"\n" +
                    "        },\n" +
                    "        {\n" +
                    "            \"id\": 152,\n" +
                    "            \"name_e\": \"Registration & Stamps\",\n" +
                    "            \"name\": \"Registration & Stamps\",\n" +
                    "            \"desc_e\": \"This module is mainly for sale of NJ Stamp papers, Special adhesives and such other specific value items. Hence along with general details like Name and phone no, three more selections are to be done like Type of Stamps/Adhesives, value and quantity. For example One may require different value NJ stamp papers at a time also. Therefore, if one selects NJ stamp papers, all the three value rows should pop up along with editable field of quantity required.\",\n" +
                    "            \"parentId\": null,\n" +
                    "            \"imagePath\": \"ic_gatepass\",\n" +
                    "            \"displayOrder\": 7,\n" +
                    "            \"favorite\": false,\n" +
                    "            \"name_t\": \"రిజిస్ట్రేషన్ & స్టాంపులు\",\n" +
                    "            \"visibility\": 1,\n" +
                    "            \"desc_t\": \"ఈ మాడ్యూల్ లో  ప్రధానంగా NJ స్టాంప్ పత్రాలు, ప్రత్యేక సంసంజనాలు మరియు ఇతర నిర్దిష్ట విలువ వస్తువుల అమ్మకం చేయవచ్చు . అందువల్ల పేరు మరియు ఫోన్ నంబర్ వంటి సాధారణ వివరాలతోపాటు, స్టాంపులు / సంసంజనాలు, విలువ మరియు పరిమాణాల రకం వంటి మూడు ఎంపికలను పూర్తి చేయాలి. ఉదాహరణకు ఒక సమయంలో వివిధ విలువ NJ స్టాంపు పత్రాలు కూడా అవసరమవుతాయి. అందువల్ల, NJ స్టాంపు పత్రాలను ఎంచుకున్నట్లయితే, పరిమాణం యొక్క మూడు విలువ వరుసలు అవసరమైన సవరణ ఫీల్డ్ పాటు  పాపప్ చేయాలి.\"\n" +
                    "        },\n" +
                    "        {\n" +
                    "            \"id\": 139,\n" +
                    "            \"name\": \"Police \",\n" +
                    "            \"desc_e\": \" This service helps the citizens to know the current status of the Petition filed in the Police Station. \",\n" +
                    "            \"parentId\": null,\n" +
                    "            \"imagePath\": \"policebatch\",\n" +
                    "            \"displayOrder\": 10,\n" +
                    "            \"favorite\": false,\n" +
                    "            \"name_t\": \"పోలీస్ \",\n" +
                    "            \"visibility\": 1,\n" +
                    "            \"desc_t\": \"పోలీస్ స్టేషన్ లో దాఖలు చేసిన పిటిషన్ యొక్క ప్రస్తుత స్థితిని పౌరులు తెలుసుకునేందుకు ఈ సేవ ఉపయోగపడుతుంది. \"\n" +
                    "        },\n" +
                    "        {\n" +
                    "            \"id\": 157,\n" +
                    "            \"name\": \"Economic Welfare Schemes\",\n" +
                    "            \"name_e\": \"Economic Welfare Schemes\",\n" +
                    "            \"name_t\": \"ఆర్థిక సంక్షేమ పథకాలు\",\n" +
                    "            \"sub_title\": \"\",\n" +
                    "            \"sub_title_t\": \"\",\n" +
                    "            \"desc_e\": \"Citizens of Telangana would be able to apply for Aasara pension welfare scheme through this service.\",\n" +
                    "            \"parentId\": null,\n" +
                    "            \"displayOrder\": 8,\n" +
                    "            \"imagePath\": \"\",\n" +
                    "            \"favorite\": false,\n" +
                    "            \"desc_t\": \"తెలంగాణా పౌరులు ఈ సేవ ద్వారా ఆసరా పెన్షన్ సంక్షేమ పథకానికి దరఖాస్తు చేసుకోవచ్చు.\",\n" +
                    "            \"visibility\": 0\n" +
                    "        },\n" +
                    "        {\n" +
                    "            \"id\": 184,\n" +
                    "            \"name\": \"Aadhaar Slot Booking \",\n" +
                    "            \"desc_e\": \"  Users would be able to book or cancel the time slots at Aadhaar Govt. centers for enrolling Aadhaar services.\",\n" +
                    "            \"parentId\": null,\n" +
                    "            \"displayOrder\": 8,\n" +
                    "            \"favorite\": false,\n" +
                    "            \"name_t\": \"ఆధార్ నమోదు సేవలు\",\n" +
                    "            \"visibility\": 1,\n" +
                    "            \"desc_t\": \"వినియోగదారులు ఆధార్ ప్రభుత్వ కేంద్రంలో సమయ స్లాట్లను బుక్ లేదా రద్దు చేసుకోవచ్చు. \"\n" +
                    "        },\n" +
                    "        {\n" +
                    "            \"id\": 300,\n" +
                    "            \"name\": \"Digital Pass COVID-19\",\n" +
                    "            \"desc_e\": \"Citizens can apply for Digital pass to travel on road in case of essential services through this service during COVID-19 lockdown.\",\n" +
                    "            \"parentId\": null,\n" +
                    "            \"displayOrder\": -1,\n" +
                    "            \"favorite\": false,\n" +
                    "            \"name_t\": \"డిజిటల్ పాస్ COVID-19\",\n" +
                    "            \"desc_t\": \"COVID-19 లాక్-డౌన్ సమయంలో పౌరులు ఈ సేవ ద్వారా అవసరమైన సేవల విషయంలో రోడ్డు మీద ప్రయాణించడానికి డిజిటల్ పాస్ కోసం దరఖాస్తు చేసుకోవచ్చు.\",\n" +
                    "            \"visibility\": 0\n" +
                    "        },\n" +
                    "        {\n" +
                    "            \"id\": 1011,\n" +
                    "            \"name\": \"Dharani Grievance\",\n" +
                    "            \"desc_e\": \"Citizens of Telangana can raise the grievance related to Dharani services and can further check the status of the respective grievances through this section.\",\n" +
                    "            \"parentId\": null,\n" +
                    "            \"displayOrder\": 15,\n" +
                    "            \"favorite\": false,\n" +
                    "            \"name_t\": \"ధరణి గ్రీవెన్స్ (ధరణి ఫిర్యాదులు)\",\n" +
                    "            \"desc_t\": \"తెలంగాణ పౌరులు ఈ విభాగం ద్వారా ధరణి సేవలకు సంబంధించిన ఫిర్యాదులను నమోదు చేయవచ్చు మరియు  సంబంధిత గ్రీవెన్స్ స్థితిని తెలుసుకోవచ్చు.\",\n" +
                    "            \"visibility\": 0\n" +
                    "        },\n" +
                    "        {\n" +
                    "            \"id\": 1012,\n" +
                    "            \"name\": \"International Bookings & Donations\",\n" +
                    "            \"desc_e\": \"This service is exclusively for international users to make donations for different temples.\",\n" +
                    "            \"parentId\": null,\n" +
                    "            \"displayOrder\": 1,\n" +
                    "            \"favorite\": false,\n" +
                    "            \"name_t\": \"అంతర్జాతీయ బుకింగ్\u200cలు & విరాళాలు\",\n" +
                    "            \"desc_t\": \"ఈ సేవ ద్వారా అంతర్జాతీయ వినియోగదారులు వివిధ దేవాలయాల కోసం విరాళాలు చెల్లించవచ్చు.\",\n" +
                    "            \"resident\": \"NRI\",\n" +
                    "            \"visibility\": 1\n" +
                    "        },\n" +
                    "        {\n" +
                    "            \"id\": 1014,\n" +
                    "            \"name\": \"TRSCL\",\n" +
                    "            \"desc_e\": \"Telangana Rajiv Swagruha Corporation Ltd\",\n" +
                    "            \"parentId\": null,\n" +
                    "            \"displayOrder\": -1,\n" +
                    "            \"favorite\": false,\n" +
                    "            \"name_t\": \"టి.ఆర్.ఎస్.సి.ఎల్\",\n" +
                    "            \"desc_t\": \"తెలంగాణ రాజీవ్ స్వగృహ కార్పొరేషన్ లిమిటెడ్.\",\n" +
                    "            \"visibility\": 0\n" +
                    "        },\n" +
                    "        {\n" +
                    "            \"id\": 1015,\n" +
                    "            \"name\": \"EAZY PAY PRO\",\n" +
                    "            \"desc_e\": \"EazyPay Pro Test\",\n" +
                    "            \"parentId\": null,\n" +
                    "            \"displayOrder\": 17,\n" +
                    "            \"favorite\": false,\n" +
                    "            \"name_t\": \"EAZY PAY PRO\",\n" +
                    "            \"desc_t\": \"EazyPay Pro Test\",\n" +
                    "            \"visibility\": 0\n" +
                    "        },\n" +
                    "        {\n" +
                    "            \"id\": 7001,\n" +
                    "            \"name\": \"Chief Minister Relief Fund\",\n" +
                    "            \"description\": \"Descr\",\n" +
                    "            \"parentId\": null,\n" +
                    "            \"imagePath\": \"donation_icon\",\n" +
                    "            \"displayOrder\": 2,\n" +
                    "            \"favorite\": false,\n" +
                    "            \"name_t\": \"దరఖాస్తులు & ధృవీకరణ పత్రాలు\",\n" +
                    "            \"visibility\": 1,\n" +
                    "            \"description_t\": \"\"\n" +
                    "        },\n" +
                    "        {\n" +
                    "            \"id\": 1013,\n" +
                    "            \"name\": \"Know Your ID\",\n" +
                    "            \"description\": \"This service helps to know your Driving License ID as per demographic data like Name,Father Name and Live Facial Image.\",\n" +
                    "            \"parentId\": null,\n" +
                    "            \"displayOrder\": 15,\n" +
                    "            \"favorite\": false,\n" +
                    "            \"name_t\": \"మీ IDని తెలుసుకోండి\",\n" +
                    "            \"description_t\": \"పేరు, తండ్రి పేరు మరియు ప్రత్యక్ష ముఖ చిత్రం వంటి డెమోగ్రాఫిక్ డేటా ప్రకారం మీ డ్రైవింగ్ లైసెన్స్ ను తెలుసుకోవడానికి ఈ సేవ సహాయపడుతుంది\",\n" +
                    "            \"visibility\": 0\n" +
                    "        }\n" +
                    "    ]\n" +
                    "}";
            // A JSON syntax error in the embedded text makes this constructor throw, so nothing is
            // saved; a failure inside the loop keeps the entries saved before it.
            JSONObject jsonObject = new JSONObject(servicesJson);
            if (jsonObject.has("services")) {
                JSONArray jsonArray = jsonObject.getJSONArray("services");
                if (jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        dao.save(ServiceDto.parse(((JSONObject) jsonArray.get(i))), database);
                    }

                }
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * Shows recordCount from the response, or defaultTotalValue when it is absent or empty,
     * through the records_found_count format string. A null response or view does nothing.
     */
    public static void setCountToText(Context context, JSONObject jo, String defaultTotalValue, TextView textView) {
        if (jo != null && textView != null) {
            String totalRecordsFound = getString(jo, "recordCount");
            if (TextUtils.isEmpty(totalRecordsFound)) {
                totalRecordsFound = defaultTotalValue;
            }
            textView.setText(context.getString(R.string.records_found_count, totalRecordsFound));
        }
    }

    /**
     * Replaces every filter already on the field with a single length filter, so earlier filters
     * are dropped.
     */
    public static void setEditTextMaxLength(EditText editText, int length) {
        InputFilter[] FilterArray = new InputFilter[1];
        FilterArray[0] = new InputFilter.LengthFilter(length);
        editText.setFilters(FilterArray);

    }

    /**
     * Installs the length filter and then the letters-and-digits filter; each edit passes through
     * them in array order, and like the method above this replaces any earlier filters.
     */
    public static void setEditTextMaxLengthText(EditText editText, int length) {
        InputFilter[] filterArray = new InputFilter[2];
        filterArray[0] = new InputFilter.LengthFilter(length);
        filterArray[1] = (source, start, end, dest, dstart, dend) -> filterLettersAndDigits(source, start, end, dest, dstart, dend);
        editText.setFilters(filterArray);

    }


    /**
     * Changes the process default locale and updates this context's resources to the language;
     * empty input does nothing. Only the locale is set on the new Configuration before it is
     * applied. getResourcesByLocale is the variant that leaves global state alone.
     */
    public static void setLocale(Context context, String selectedLanguage) {

        try {
            if (!TextUtils.isEmpty(selectedLanguage)) {
                Locale myLocale = new Locale(selectedLanguage);
                Locale.setDefault(myLocale);

                Configuration config = new Configuration();
                config.locale = myLocale;
                context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * Reuses the spinner's CustomSpinnerAdapter when present, replacing its items and notifying
     * the change; otherwise installs a new adapter. Failures are logged.
     */
    public static void setSpinnerValues(Activity activity, Spinner spinner, List<String> options) {
        try {
            if (spinner.getAdapter() instanceof CustomSpinnerAdapter) {
                ((CustomSpinnerAdapter) spinner.getAdapter()).setItems(options);
                ((CustomSpinnerAdapter) spinner.getAdapter()).notifyDataSetChanged();
                return;
            }

            spinner.setAdapter(new CustomSpinnerAdapter(activity, options));
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * Same, with a parallel list of icons passed along with the options.
     */
    public static void setSpinnerValues(Activity activity, Spinner spinner, List<String> options, List<String> icons) {
        try {
            if (spinner.getAdapter() instanceof CustomSpinnerAdapter) {
                ((CustomSpinnerAdapter) spinner.getAdapter()).setItems(options, icons);
                ((CustomSpinnerAdapter) spinner.getAdapter()).notifyDataSetChanged();
                return;
            }

            spinner.setAdapter(new CustomSpinnerAdapter(activity, options, icons));
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * The array is copied into a resizable ArrayList before being handed to the adapter.
     */
    public static void setSpinnerValues(Activity activity, Spinner spinner, String[] options) {
        try {
            if (spinner.getAdapter() instanceof CustomSpinnerAdapter) {
                ((CustomSpinnerAdapter) spinner.getAdapter()).setItems(new ArrayList<>(Arrays.asList(options)));
                ((CustomSpinnerAdapter) spinner.getAdapter()).notifyDataSetChanged();
                return;
            }

            spinner.setAdapter(new CustomSpinnerAdapter(activity, new ArrayList<>(Arrays.asList(options))));
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * Non-empty text is shown and the container made visible; empty or null text clears the field
     * and removes the container with GONE.
     */
    public static void setTextAndHandleVisibility(View view, TextView tv, String
            txt) {
        try {
            if (!TextUtils.isEmpty(txt)) {
                tv.setText(txt);
                view.setVisibility(View.VISIBLE);
            } else {
                tv.setText("");
                view.setVisibility(View.GONE);
            }
        } catch (Exception ignored) {
            TraceUtils.logException(ignored);
        }
    }

    /**
     * Configures the field for an ID proof type and returns its maximum length: types 1 and 3
     * allow 10 letters or digits, 2 allows 8, 4 allows 12 digits only, 5 allows 16, 6 and 7 allow
     * 30. Unknown types leave the field as it was and return 30; isValidIDProof uses the same type
     * numbers.
     */
    public static int setTypeToEdtText(EditText edtText, int listTypeId) {
        try {
            if (listTypeId == 1 || listTypeId == 3) {
                edtText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                setEditTextMaxLengthText(edtText, 10);
                return 10;
            } else if (listTypeId == 2) {
                edtText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                setEditTextMaxLengthText(edtText, 8);
                return 8;
            } else if (listTypeId == 4) {
                setEditTextMaxLength(edtText, 12);
                edtText.setInputType(InputType.TYPE_CLASS_NUMBER);
                // The digits key listener limits typed characters to 0 to 9 on top of the numeric
                // input type set just before.
                edtText.setKeyListener(DigitsKeyListener.getInstance(
                        "1234567890"));
                return 12;
            } else if (listTypeId == 5) {
                edtText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                setEditTextMaxLengthText(edtText, 16);
                return 16;
            } else if (listTypeId == 6 || listTypeId == 7) {
                edtText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                setEditTextMaxLengthText(edtText, 30);
                return 30;
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
        return 30;
    }


    /**
     * Looks only at the first result; an empty array throws ArrayIndexOutOfBoundsException.
     */
    public static boolean showGrantPermissionsMessage(int[] grantResults) {
        return grantResults[0] == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Copies the URI's content into the cache through createFileFromUri as a side effect, then
     * shows a long toast with the copy's path or a short failure toast.
     */
    public static void showToastWithFilePath(Context context, Uri uri) {
        File file = createFileFromUri(context, uri);

        String filePath = (file != null) ? file.getAbsolutePath() : null;

        Toast toast = (filePath != null) ? Toast.makeText(context, "Selected PDF Path: " + filePath, Toast.LENGTH_LONG) : Toast.makeText(context, "Failed to retrieve PDF path", Toast.LENGTH_SHORT);

        toast.show();
    }

    /**
     * Splits on "/" first, then "-", returning the first split that yields more than one part;
     * text with neither separator gives a one-element array holding "". Example: "10-11-12" gives
     * "10", "11", "12".
     */
    public static String[] spitDate(String date) {
        final String[] delimiterForward = date.split("/");
        if (delimiterForward.length > 1) {
            return delimiterForward;
        } else {
            final String[] delimiterBackword = date.split("-");
            if (delimiterBackword.length > 1) {
                return delimiterBackword;
            } else {
                return new String[]{""};
            }
        }
    }

    /**
     * Starts FileTransferService only when online, when uploadKeyLabels holds pending entries, and
     * when the service is not already running, so repeated calls do not start it again.
     */
    public static void startBFTSIfRequired(Context context) {
        TraceUtils.logE("Utils", "SERVICE NAME: " + FileTransferService.class.getSimpleName());
        if (isOnline(context) && GOTServicesApplication.uploadKeyLabels.size() > 0) {
            // Start the file transfer service if not already running
            if (!isServiceRunning(context, FileTransferService.class.getName()))
                context.startService(new Intent(context, FileTransferService.class));
        }
    }

    /**
     * The pending upload map is cleared before the service is stopped. When the map is already
     * empty nothing happens, even if the service is still running.
     */
    public static void stopBackgroundFileServiceIfRequired(Context context) {
        try {
            // Check if the upload list is not empty
            if (GOTServicesApplication.uploadKeyLabels.size() > 0) {
                GOTServicesApplication.uploadKeyLabels.clear();

                // Check if the file transfer service is running
                if (isServiceRunning(context, FileTransferService.class.getName())) {
                    context.stopService(new Intent(context, FileTransferService.class));
                    TraceUtils.logE("Stop service", "Stop FileTransferService ");
                }
            }
        } catch (Exception e) {
            // Log any exceptions that occur
            TraceUtils.logException(e);
        }
    }

    /**
     * Stores profile fields through APIDao and copies the stored userMobileNumber under mobileNo.
     * Absent fields are written as "", overwriting earlier values, except temple_type and
     * fline_dashboard, which are written only when present and otherwise keep their stored values.
     * The response key gender is stored under Gender.
     */
    public static void storeUserinfo(Context context, JSONObject joProfileRespnse) {
        APIDao apiDao = APIDao.getInstance(context);
        String mobileNo = apiDao.getString("userMobileNumber", "");
        apiDao.storeString("mobileNo", mobileNo);
        apiDao.storeString("language", getString(joProfileRespnse, "language"));
        apiDao.storeString("firstname", getString(joProfileRespnse, "firstname"));
        apiDao.storeString("surname", getString(joProfileRespnse, "surname"));
        apiDao.storeString("email", getString(joProfileRespnse, "email"));
        apiDao.storeString("dob", getString(joProfileRespnse, "dob"));
        apiDao.storeString("occupation", getString(joProfileRespnse, "occupation"));
        apiDao.storeString("Gender", getString(joProfileRespnse, "gender"));
        apiDao.storeString("aadhar", getString(joProfileRespnse, "aadhar"));
        apiDao.storeString("address1", getString(joProfileRespnse, "address1"));
        apiDao.storeString("address2", getString(joProfileRespnse, "address2"));
        apiDao.storeString("area", getString(joProfileRespnse, "area"));
        apiDao.storeString("city", getString(joProfileRespnse, "city"));
        apiDao.storeString("pincode", getString(joProfileRespnse, "pincode"));
        apiDao.storeString("isNriUser", getString(joProfileRespnse, "isNriUser"));
        if (joProfileRespnse.has("temple_type")) {
            apiDao.storeString("temple_type", getString(joProfileRespnse, "temple_type"));
        }
        if (joProfileRespnse.has("fline_dashboard")) {
            apiDao.storeString("fline_dashboard", getString(joProfileRespnse, "fline_dashboard"));
        }

        // Runs after every field above has been stored.
        ServicesDao.getInstance(context).resetAndSaveFromSharedPreferences();

    }

    public static void triggerDownloadFile(Context context, String url, String transactionID) {
        try {
            TraceUtils.logE("Download Manager", "Download Manager: " + url + "|| Transaction ID:" + transactionID);
            if (getPropertyValue(context, "domain").contains("https://")) {
                url = url.replace("http://", "https://");
            }
            PDFTools pdfTools = new PDFTools((TAppFolio) context);
            pdfTools.downloadAndOpenPDF(context, url);
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * Renders one upload row for an UploadFile: the view, cancel and delete buttons are tagged
     * with uf so their handlers read the entry back, and uf gets parent as its callback. With no
     * local path the row shows only the upload button; with a path it shows the name and the
     * progress state.
     */
    public static void updateUploadDocViews(View view, UploadFile uf, Parent parent, Context context) {
        if (view != null && uf != null) {
            try {
                TextView tvFileName = view.findViewById(R.id.fileNameTV);
                ImageView ivPrev = view.findViewById(R.id.prevImg);
                ImageView ivUpload = view.findViewById(R.id.uploadProofIV);
                ImageView ivViewProof = view.findViewById(R.id.viewProofIV);

                ImageView ivCancelProof = view.findViewById(R.id.cancelProofIV);
                ImageView ivDeleteProof = view.findViewById(R.id.deleteProofIV);

                ivViewProof.setTag(uf);
                ivCancelProof.setTag(uf);
                ivDeleteProof.setTag(uf);

                uf.setCallback(parent);
                if (uf.isImage() && !TextUtils.isEmpty(uf.getLocalMediaPath())) {
                    TraceUtils.logE("Upload File Path", "Path:" + uf.getLocalMediaPath());
                } else {
                    // The preview image is hidden unless the entry is an image with a local path;
                    // when it is, this method only logs the path and leaves the preview's
                    // visibility as it was.
                    ivPrev.setVisibility(View.GONE);
                }

                LinearLayout uploadViewLayout = view.findViewById(R.id.uploadViewLayout);
                RelativeLayout progressLayout = view.findViewById(R.id.progressLayout);
                ProgressBar progressBar = view.findViewById(R.id.progressBar);

                ivViewProof.setOnClickListener(v -> {
                    viewTaggedUploadFile(context, v);
                });

                ivCancelProof.setOnClickListener(v -> {
                    clearTaggedUploadFile(parent, context, v);
                });
                ivDeleteProof.setOnClickListener(v -> {
                    clearTaggedUploadFileOnView(parent, context, v);
                });

                if (!TextUtils.isEmpty(uf.getLocalMediaPath())) {
                    tvFileName.setText(uf.getFileName());
                    tvFileName.setVisibility(View.VISIBLE);
                    uploadViewLayout.setVisibility(View.VISIBLE);
                    ivUpload.setVisibility(View.GONE);

                    // The progress row hides only when the transfer reached 100 and the server
                    // returned a file id; 100 without an id keeps the bar visible at 100.
                    if (uf.getTransferPercentage() == 100 && !TextUtils.isEmpty(uf.getFileId())) {
                        progressLayout.setVisibility(View.GONE);
                        progressBar.setProgress(100);
                    } else {
                        progressLayout.setVisibility(View.VISIBLE);
                        progressBar.setProgress((int) uf.getTransferPercentage());
                    }
                } else {
                    tvFileName.setVisibility(View.GONE);
                    uploadViewLayout.setVisibility(View.GONE);
                    ivUpload.setVisibility(View.VISIBLE);
                    progressLayout.setVisibility(View.GONE);
                    progressBar.setProgress(0);
                }

            } catch (Exception ignored) {
                TraceUtils.logException(ignored);
            }
        }
    }

    /**
     * The extension argument is used as a MIME type, such as application/pdf. The URI comes from
     * the FileProvider authority packageName + ".fileprovider", which must match the provider
     * declared for the app, and the viewer gets temporary read permission. When no app handles the
     * intent, a toast is shown through TAppFolio.
     */
    public static void viewFile(String path, String extension, Context context) {
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            File file = new File(path);

            intent.setDataAndType(FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file), extension);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            if (intent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(intent);
            } else {
                String message = "No viewer found for " + extension;
                ((TAppFolio) context).showToast(context, message);
            }

        } catch (Exception ignored) {
            TraceUtils.logException(ignored);
        }
    }

    /**
     * Instance twin of collapse with a fixed 750 ms duration whatever the height; it needs a Utils
     * object to be called.
     */
    public void collapses(final View view) {
        final int initialHeight = view.getMeasuredHeight();

        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {

                if (interpolatedTime == 1) {
                    view.setVisibility(View.GONE);
                } else {
                    view.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    view.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        animation.setDuration(750);
        view.startAnimation(animation);
    }

    /**
     * Instance twin of expand with a fixed 750 ms duration whatever the target height.
     */
    public void expands(final View view) {
        view.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        final int targetHeight = view.getMeasuredHeight();
        view.getLayoutParams().height = 1;
        view.setVisibility(View.VISIBLE);
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                view.getLayoutParams().height = interpolatedTime == 1
                        ? ViewGroup.LayoutParams.WRAP_CONTENT
                        : (int) (targetHeight * interpolatedTime);
                view.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };


        animation.setDuration(750);
        view.startAnimation(animation);
    }
}

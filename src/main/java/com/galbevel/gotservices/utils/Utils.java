package com.galbevel.gotservices.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;

import com.google.android.gms.common.util.Base64Utils;
import com.galbevel.gotservices.GOTServicesApplication;
import com.galbevel.gotservices.R;
import com.galbevel.gotservices.common.AESEncryptionDecryption;
import com.galbevel.gotservices.controls.ExpandableTextViewNew;
import com.galbevel.gotservices.dto.Banner;
import com.galbevel.gotservices.dto.UploadFile;
import com.galbevel.gotservices.fragment.Parent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class Utils {

    /**
     * SIZE_MB is 1048576 bytes and SIZE_KB is 1024, as doubles so divisions give fractional sizes.
     */
    public static final double SIZE_MB = 1024 * 1024;
    public static final double SIZE_KB = 1024;
    private static final Random random = new Random();
    public static final int MAX_FILE_SIZE_IN_MB = 3;
    /**
     * 20480 KB is 20 MB.
     */
    public static final double MAX_PHOTO_SIZE_KB = 20480.0;
    /**
     * 3 * 1024.0 * 100 gives 307200.0 KB.
     */
    public static final double MAX_DOC_SIZE_KB = (MAX_FILE_SIZE_IN_MB * 1024.0 * 100);
    /**
     * A null array does nothing. An element that fails to parse ends the loop, and banners added
     * before it stay in the list.
     */
    public static void addBanners(JSONArray objJSONArray, List<Banner> banners) {

        if (objJSONArray == null) {
            return;
        }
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
     * Returns "" if the package lookup fails.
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

    public static void clearUploadFile(UploadFile uploadFile, Parent parent, Context context) {

        try {
            // Replaces the argument with the instance registered under the same file key, so the
            // reset applies to the shared entry. If the lookup yields null, the exception is
            // logged and nothing is reset.
            uploadFile = GOTServicesApplication.uploadKeyLabels.get(uploadFile.getFileKey());
            uploadFile.setLocalMediaPath(null);
            uploadFile.setFileName(null);
            uploadFile.setFileSize(0L);
            uploadFile.setFileType(null);
            uploadFile.setFileId(null);
            uploadFile.setTransferPercentage(0L);
            View fileNameview = uploadFile.getView();
            updateUploadDocViews(fileNameview, uploadFile, parent, context);
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * Shrinks the view from its measured height and hides it at the end. Duration is height
     * divided by density, e.g. 300 px at density 3 gives 100 ms.
     */
    public static void collapse(final View view) {
        final int initialHeight = view.getMeasuredHeight();

        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (interpolatedTime == 1) {
                    view.setVisibility(View.GONE);
                } else {
                    // Height shrinks linearly. The final frame sets GONE rather than height 0, so
                    // the layout height keeps its last value until expand resets it.
                    view.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    view.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // 1dp/ms
        a.setDuration((int) (initialHeight /
                view.getContext().getResources().getDisplayMetrics().density));
        view.startAnimation(a);
    }

    public static boolean comapreDates(String inputDate, String to, String dateToCompare, String pattern) {

        try {
            SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.US);

            Date dateFrom = sdf.parse(inputDate);
            Date dateTo = sdf.parse(to);
            // Both bounds are parsed before this check, so an unparseable bound returns false
            // through the catch even when this input is empty.
            if (TextUtils.isEmpty(dateToCompare) || !dateToCompare.contains("/")) {
                return false;
            }
            String[] dateToCompareArray = dateToCompare.split("/");
            String day, month, year = "";
            day = dateToCompareArray[0];
            month = dateToCompareArray[1];
            year = dateToCompareArray[2];

            // Pads single-digit day and month so the string fits a two-digit pattern, e.g.
            // "5/3/2024" becomes "05/03/2024". The input is expected as day/month/year.
            day = day.length() == 1 ? "0" + day : day;
            month = month.length() == 1 ? "0" + month : month;
            String paddedDate = day + "/" + month + "/" + year;
            Date givenDate = sdf.parse(paddedDate);


            if (givenDate.after(dateFrom) && givenDate.before(dateTo)) {
                return true;
            }
            // The strict after/before test above leaves out both bounds. The endpoints count as in
            // range only through this text match of the caller's string against the formatted
            // bounds.
            if (dateToCompare.equals(sdf.format(dateFrom))
                    || dateToCompare.equals(sdf.format(dateTo))) {
                return true;
            }
        } catch (ParseException e) {
            return false;
        }

        return false;
    }

    public static int compareVersions(String version1, String version2) {
        // Split the version strings at the dots
        String[] v1Parts = version1.split("\\.");
        String[] v2Parts = version2.split("\\.");

        // Determine the minimum length between the two versions
        int minLength = Math.min(v1Parts.length, v2Parts.length);

        // Iterate through the parts of the version numbers
        int i = 0;
        // Parts are first matched as text, so "01" and "1" stop the loop here but then compare
        // equal numerically, giving 0.
        while (i < minLength && v1Parts[i].equals(v2Parts[i])) {
            i++;
        }

        // If the two versions are identical up to the minimum length,
        // the longer version is considered newer
        if (i >= minLength) {
            // All shared parts are equal, so the longer version wins: "1.2.0" against "1.2" gives
            // 1, and "1.2" against "1.2" gives 0.
            return Integer.compare(v1Parts.length, v2Parts.length);
        }

        // Compare the remaining parts numerically
        return Integer.compare(Integer.valueOf(v1Parts[i]).compareTo(Integer.valueOf(v2Parts[i])), 0);
    }

    public static void copyFile(String inputPath, String outputPath) {

        // Copying a file onto itself is skipped because opening the output stream truncates the
        // file before it is read.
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
            // read returns -1 at end of stream, which ends the loop.
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        } finally {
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
        try {
            File dir = new File(direcoty);
            if (!dir.exists()) {
                // mkdirs also creates missing parent directories. Its result is not checked.
                dir.mkdirs();
            }
        } catch (Exception e) {
            TraceUtils.logE("create directory", "craete directory Exce: " + e.toString());
        }

    }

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

        // Returns null when the resolver gives no stream or the name is rejected. After the file
        // is assigned it is returned even if copying stops part way.
        try {
            inputStream = contentResolver.openInputStream(uri);
            if (inputStream != null) {
                // Create a temporary file with the desired name and extension

                File cacheDir = context.getCacheDir();
                // Only the last path segment of the display name is kept, so a name with directory
                // parts is reduced to its final component.
                File target = new File(cacheDir, new File(fullFileName).getName());
                // The copy must land directly inside the cache directory. A name that resolves
                // elsewhere throws, the catch swallows it, and the method returns null because no
                // file was assigned yet.
                if (!target.getCanonicalPath().startsWith(cacheDir.getCanonicalPath() + File.separator)) {
                    throw new IOException("Invalid file name: " + fullFileName);
                }
                file = target;
                outputStream = new FileOutputStream(file);

                byte[] buffer = new byte[1024];
                int length;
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

    public static long datesDiffInDays(String date1, String date2) {
        SimpleDateFormat myFormat = new SimpleDateFormat("dd/MM/yyyy");
        long diffDays = -1;
        try {
            Date date3 = myFormat.parse(date1);
            Date date4 = myFormat.parse(date2);
            long diff = date4.getTime() - date3.getTime();
            // Integer division drops partial days: "01/03/2024" to "05/03/2024" gives 4, and the
            // reverse order gives -4. A parse failure also returns -1, which looks the same as one
            // day backwards.
            diffDays = diff / (24 * 60 * 60 * 1000);
        } catch (ParseException e) {
            TraceUtils.logException(e);
        }
        return diffDays;
    }

    public static Bitmap decodeImageForDisplay(String imagepath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        // First decode with inJustDecodeBounds=true to check dimensions
        BitmapFactory.decodeFile(imagepath, options);

        return BitmapFactory.decodeFile(imagepath, new BitmapFactory.Options());
    }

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
        // Posting defers the work to the view's UI message queue, so it runs after the current
        // pass rather than inline.
        displayImageView.post(() ->
               setTextWithLeadingMargin(displayImageView, ctx, imagePath, policy));
    }


    public static String encodeFileToBase64Binary(File file) {
        try {
            InputStream inputStream = new FileInputStream(file);
            byte[] bytes;
            // Reads the whole file into one array sized to its length. Any exception returns null.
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
        File imagefile = new File(path);
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(imagefile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        Bitmap bm = BitmapFactory.decodeStream(fis);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The image is decoded and re-encoded as JPEG at quality 100 whatever its source format.
        bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] b = baos.toByteArray();
        String encImage = Base64.encodeToString(b, Base64.DEFAULT);
        return encImage;

    }

    public static void expand(final View v) {
        v.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        final int targtetHeight = v.getMeasuredHeight();

        // Starts from 1 px. The final frame sets WRAP_CONTENT instead of the measured number, so
        // content that changes after expanding still resizes the view.
        v.getLayoutParams().height = 1;
        v.setVisibility(View.VISIBLE);
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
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
        v.startAnimation(a);
    }


    /**
     * A birth date after now returns -1. Otherwise one is subtracted when this year's birthday has
     * not come yet: born 15 Aug 2000, checked 10 Aug 2024, gives 23.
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
     * An empty string or any parse failure gives 0. A '-' anywhere selects dd-MM-yyyy; otherwise
     * dd/MM/yyyy is used.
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

    public static List<String> getAmountStringsFromCategory(JSONArray categaryDetails, String category, String service, String key) {
        List<String> list = new ArrayList<>();
        try {
            if (categaryDetails != null && categaryDetails.length() > 0) {
                // Category and service match case-insensitively, and each matching entry appends
                // its value for key. The list is empty when nothing matches. Matches found before
                // an exception are kept.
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

    public static String getApplicationName(Context context) {
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        int stringId = applicationInfo.labelRes;
        // labelRes is 0 when the label was given as literal text, so nonLocalizedLabel is used
        // instead of a resource lookup.
        return stringId == 0 ? applicationInfo.nonLocalizedLabel.toString() : context.getString(stringId);
    }

    public static String getBitmapToStr64(Bitmap stampImage, int quality) {

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // quality is the JPEG quality, 0 to 100.
        stampImage.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
        String encoded = Base64Utils.encode(bytes.toByteArray());
        return encoded;
    }

    public static int getCameraPhotoOrientation(Context context, String imagePath) {
        int rotate = 0;
        try {
            File imageFile = new File(imagePath);
            ExifInterface exif = new ExifInterface(imageFile.getAbsolutePath());
            int orientation = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL
            );

            // Only the three rotation tags map to degrees. Flipped, transposed or missing
            // orientation returns 0.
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

    public static int getCharacterAscii(char character) {
        // Widens the char to its UTF-16 code unit value, e.g. 'A' gives 65.
        return character;
    }

    /**
     * This method will return current year
     */
    public static int getCurrentYear() {
        Calendar calendar = Calendar.getInstance();
        return calendar.get(Calendar.YEAR);
    }

    public static String getDate(String date, String pattern) {
        SimpleDateFormat format;

        Calendar calendar = null;

        // Formatting and re-parsing today drops whatever the pattern does not hold. With
        // "dd/MM/yyyy" the time becomes midnight. Any word other than today, yesterday or tomorrow
        // (case-insensitive) gives "".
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
            calendar.add(Calendar.DATE, 1);
        } else {
            return "";
        }

        return format.format(calendar.getTime());
    }

    public static String getDateAfterPeriod(int period, int count, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        java.util.Date today = Calendar.getInstance().getTime();
        // Same truncation as getDate. period is a Calendar field constant, e.g. Calendar.MONTH
        // with count 2 gives the date two months ahead.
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
     * date must match pattern. The result is formatted back with the same pattern after adding
     * count units of the Calendar field period.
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

    public static String getDecrypetedValue(String encryptedValue) {
        try {
            // Returns null when decryption throws.
            return AESEncryptionDecryption.decrypt(encryptedValue);
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
        return null;
    }

    public static String getDigiLockerFolderPath() {
        // Built from the external storage root plus a fixed subfolder, and ends with a slash so
        // file names can be appended directly.
        return Environment.getExternalStorageDirectory() + "/TAppFolio/digilocker/";
    }

    public static String getDisclaimerInfoByService(Context mContext, Integer serviceId) {
        String desclaimerInfo = "";

        try {
            // serviceId is unboxed for each comparison, so a null id throws, is logged, and "" is
            // returned. Ids not listed also give "". Several ids share one disclaimer string.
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
}

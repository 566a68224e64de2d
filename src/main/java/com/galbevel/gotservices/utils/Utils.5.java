package com.galbevel.gotservices.utils;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;
import com.galbevel.gotservices.R;
import com.galbevel.gotservices.common.AppAnalytic;
import com.galbevel.gotservices.controls.ExpandableTextViewNew;
import com.galbevel.gotservices.dao.APIDao;
import com.galbevel.gotservices.dao.ServicesDao;
import com.galbevel.gotservices.dto.MeeSevaService;
import com.galbevel.gotservices.dto.UploadFile;
import com.galbevel.gotservices.fragment.Parent;
import com.galbevel.gotservices.fragment.meeseva.MyLeadingMarginSpan2;
import java.io.FileOutputStream;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONObject;

public class Utils {

    public static boolean isHavingAtleaseOneChar(String strPassword) {
        if (TextUtils.isEmpty(strPassword))
            return false;

        // The lookahead looks for an ASCII letter anywhere, and ".+" then has to cover the whole
        // string. A line terminator stops "." from matching, so input containing one fails.
        return Pattern.matches("(?=.*?[a-zA-Z]).+$", strPassword);
    }


    public static boolean isHavingAtleaseOneDigit(String strPassword) {
        if (TextUtils.isEmpty(strPassword))
            return false;

        return Pattern.matches("(?=.*?[0-9]).+$", strPassword);
    }

    /**
     * Returns true for invalid input. Null input throws inside the try and also yields true.
     */
    public static boolean isInvalidDate(String inDate) {
        // Anything not in dd/MM/yyyy form counts as invalid
        boolean isFebLess = true;
        try {
            // The regex limits the day to 01-31, the month to 01-12 and the year to exactly four
            // digits, so the parts compared below are always two-digit strings.
            Pattern pattern = Pattern.compile("^(3[01]|[12][0-9]|0[1-9])/(1[0-2]|0[1-9])/[0-9]{4}$");
            Matcher m = pattern.matcher(inDate);
            String temp[] = inDate.split("/");
            if (m.matches()) {
                String date = temp[0];
                String month = temp[1];
                // Cannot fail here, because the regex has already guaranteed four digits.
                int year = Integer.parseInt(temp[2]);
                isFebLess = false;
                if (date.equals("31")) {
                    if ((month.equals("4")) || (month.equals("6")) || (month.equals("9")) || (month.equals("11"))
                            || (month.equals("04")) || (month.equals("06")) || (month.equals("09"))) {
                        isFebLess = true;
                    }
                }
                if (!isFebLess && ((month.equals("2")) || (month.equals("02")))) {
                    // Any year divisible by 4 allows 29 February. Days 30 and 31 are always
                    // rejected for February.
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
     * Returns nothing. The dialog appears only when displayAlert is set and both the network and
     * GPS providers are off. The context must be able to host a dialog.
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
     * The length is checked after trimming, so surrounding spaces are allowed. Beyond that, only
     * the first character is inspected: it must be 1-9.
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

    public static boolean isOnline(Context context) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
                // This reflects the connection state of the default network, not whether a remote
                // host can be reached.
                return netInfo != null && netInfo.isConnected();
            }
            return false;
        } catch (Exception exception) {
            TraceUtils.logException(exception);
        }

        return false;
    }

    /**
     * Requires exactly six characters after trimming. A six-character value passes only when it
     * begins with '5', and a leading '0' always fails.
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
     * Requires six characters after trimming, not starting with '0'. The remaining characters are
     * not checked.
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
     * A service counts only when it was started. A service that is only bound does not count. On
     * newer platform versions getRunningServices lists just the caller's own services.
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
     * Anything outside ASCII 0-9, A-Z and a-z counts, including spaces and accented letters.
     */
    public static boolean isSpecialCharacter(char c) {
        return !((c >= '0' && c <= '9')
                || (c >= 'A' && c <= 'Z')
                || (c >= 'a' && c <= 'z'));
    }

    /**
     * Only the first character is checked, so "5abc" passes.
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

    public static boolean isValidAadhaar(Context context, EditText editText, boolean isMandatory) {
        // An empty optional field counts as valid. An empty mandatory field shows the enter-number
        // error.
        if (TextUtils.isEmpty(editText.getText().toString().trim())) {
            if (!isMandatory) {
                return true;
            } else {
                editText.setError(context.getString(R.string.p_e_aadhaar_num));
                editText.requestFocus();
                return false;
            }
        } else {
            // A value must have at least 12 characters, parse as a positive long and pass
            // Verhoeff.validateVerhoeff. The error is set on the field, and it takes focus, on
            // every failure.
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
     * Types 6 and 7, and any type not listed, accept every non-null value. A null idProof on types
     * 1-7 throws and returns false.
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

    public static boolean isValidPattadarPassbookNumber(String value) {
        if (TextUtils.isEmpty(value))
            return false;

        // Pattern.matches needs the whole string to match: one ASCII letter followed by exactly 11
        // digits, so 12 characters in all.
        return Pattern.matches("^[a-zA-Z][0-9]{11}", value);
    }

    public static boolean isValidQR(String qrCode) {
        if (TextUtils.isEmpty(qrCode))
            return false;

        // Two ASCII letters followed by ten digits, for example "AB1234567890". The possessive
        // quantifiers match fixed counts, so they behave like the plain ones.
        return Pattern.matches("[a-zA-Z]{2}+[0-9]{6}+[0-9]{4}", qrCode);
    }

    public static boolean isValidTradeLicenceNumber(String tradeLicenceNo) {
        if (TextUtils.isEmpty(tradeLicenceNo))
            return false;

        char characterTobeCounted = '-';

        // Requires at least 12 characters and exactly two '-' as counted by countChar.
        if (tradeLicenceNo.length() < 12) {
            return false;
        } else {
            return countChar(tradeLicenceNo, characterTobeCounted) == 2;
        }
    }

    public static boolean isValidVehicle(String vehicleNumber) {
        if (TextUtils.isEmpty(vehicleNumber))
            return false;

        String pattern;

        // Length 9 allows only a single series letter. Every other length allows one or two.
        // Letters must be uppercase.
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
     * Four characters after trimming, and the first must be '2'. For example, "1999" fails and
     * "2024" passes.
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

    private static void setTextWithLeadingMargin(ImageView imageView, Context context, String text, ExpandableTextViewNew tv) {
        try {
            // The image width is 0 before the view has been laid out, so this must run after
            // layout for the text to clear the image.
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

    private static CharSequence filterLettersAndDigits(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        if (source instanceof SpannableStringBuilder) {
            SpannableStringBuilder sourceAsSpannableBuilder = (SpannableStringBuilder) source;
            // The builder is edited in place, so it is walked from the end: deleting at i shifts
            // only later characters, which have already been checked.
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

    private static void openLocationSettings(Context context, DialogInterface dialog, int which) {
        dialog.cancel();
        context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }

    /**
     * Keys have the form "<source>_<service id>". put overwrites any earlier value for the same
     * key in the caller's map, so each key appears only once here.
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

    public static void logRepeatEventToFirebase(Context context, String category, String subCategory) {

        Bundle bundle = new Bundle();
        bundle.putString("event_name", "repeat_payment");
        bundle.putString("mobile_number", APIDao.getInstance(context).getString("userMobileNumber", ""));
        bundle.putString("service_name", category);
        bundle.putString("service_action", subCategory);

        AppAnalytic.getInstance(context).analyticEventWithBundle("service_blocked", bundle);
    }

    public static void logServiceBlockToFirebase(Context context, String category) {
        Bundle bundle = new Bundle();
        bundle.putString("event_name", "service_blocked");
        bundle.putString("mobile_number", APIDao.getInstance(context).getString("userMobileNumber", ""));
        bundle.putString("service_name", category);

        AppAnalytic.getInstance(context).analyticEventWithBundle("service_blocked", bundle);
    }

    /**
     * Compares the unboxed values because == on two Long objects compares identity, and values
     * outside the boxing cache differ even when numerically equal.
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

    private static void onLocationDialogCancelled(Context context, DialogInterface dialog, int which) {
        Toast.makeText(context, context.getString(R.string.enable_location), Toast.LENGTH_LONG).show();
        dialog.cancel();
    }

    /**
     * The view tag must be an UploadFile. Any other tag throws, and the exception is logged. Files
     * with an empty path, or a type other than pdf or image, are ignored.
     */
    private static void viewTaggedUploadFile(Context context, View v) {
        try {
            UploadFile uploadFile = (UploadFile) v.getTag();

            if (!TextUtils.isEmpty(uploadFile.getLocalMediaPath())) {
                // The pdf check comes first, so a file marked pdf is never opened as an image,
                // whatever isImage reports.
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
     * Only the largest non-zero unit is reported. For example, 90,061,000 ms is 1 day, 1 hour, 1
     * minute and 1 second, and gives "1 " plus the day_ago text. A gap under one second, or an end
     * before the start, gives "".
     */
    public static String printDifference(Date startDate, Date endDate, Context context) {
        String timeElapsed = "";

        long different = endDate.getTime() - startDate.getTime();

        long secondsInMilli = 1000;
        long minutesInMilli = secondsInMilli * 60;
        long hoursInMilli = minutesInMilli * 60;
        long daysInMilli = hoursInMilli * 24;

        // Each step keeps only the remainder, so the hour, minute and second counts stay below 24,
        // 60 and 60.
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
        // Touching outside does not dismiss the dialog, but the back key still can, and it does so
        // without the cancel toast.
        alert.setCanceledOnTouchOutside(false);
        alert.show();
    }

    private static void saveMeeSevaServices(Context context, SQLiteDatabase database, String response) {
        try {
            ServicesDao servicesDao = ServicesDao.getInstance(context);
            JSONObject servicesJson = new JSONObject(response);

            // If the "services" key is missing or the array is empty, nothing is saved. A parse or
            // save failure stops the loop, and services saved before it stay in the database.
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
     * A count of 0 returns "". Each character is drawn independently from the 36 uppercase letters
     * and digits.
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

    public static void rotateImageIfRequired(String filepath, Context context) {
        ExifInterface ei;
        int degree = 0;
        try {
            ei = new ExifInterface(filepath);
            int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            // Only the three rotation tags lead to a rewrite. Normal, flipped, transposed and
            // unknown orientations return here and leave the file unchanged.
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

        // A file that cannot be decoded only produces a toast, and the file stays as it was.
        if (bitmap == null) {
            Toast.makeText(context, "Could not rotate " + filepath, Toast.LENGTH_LONG).show();
            return;
        }

        Matrix matrix = new Matrix();
        matrix.setRotate(degree);

        // Filtering is on so that the rotated pixels are smoothed. This call creates a new bitmap,
        // and the reference to the decoded one is dropped here.
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        FileOutputStream out;

        // Overwrites the source file with a JPEG at quality 90. Bitmap.compress writes no EXIF, so
        // the orientation tag is gone and the pixels are already upright for later readers.
        try {
            out = new FileOutputStream(filepath);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            bitmap.recycle();
        } catch (Exception e) {
            TraceUtils.logException(e);
            Toast.makeText(context, "Could not save " + filepath + ": " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

}

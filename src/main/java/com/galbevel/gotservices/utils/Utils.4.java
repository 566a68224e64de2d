package com.galbevel.gotservices.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.text.HtmlCompat;
import com.google.android.gms.maps.model.LatLng;
import com.galbevel.gotservices.R;
import com.galbevel.gotservices.common.AppSettings;
import com.galbevel.gotservices.dao.APIDao;
import com.galbevel.gotservices.dao.ServicesDao;
import com.galbevel.gotservices.dto.MeeSevaService;
import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class Utils {

    public static String getFilename(Context context) {
        File folderPath = null;
        String filename = "";
        try {
            folderPath = context.getExternalCacheDir();
            // Only SecurityException is caught, so then the empty string is returned. The file
            // name is fixed, so every call returns the same path and a new photo overwrites the
            // previous one.
            if (!folderPath.exists()) {
                folderPath.mkdirs();
            }
            filename = folderPath.getAbsolutePath() + "/trsclPhotos.jpg";
        } catch (SecurityException se) {

        }
        return filename;
    }

    public static boolean isBirthService(String serviceCode) {
        boolean status = false;

        // Returns true only for "03" and "01". Matching ignores case, and null gives false.
        if ("03".equalsIgnoreCase(serviceCode)) {
            status = true;
        } else if ("01".equalsIgnoreCase(serviceCode)) {
            status = true;
        } else if ("04".equalsIgnoreCase(serviceCode)) {

        } else if ("02".equalsIgnoreCase(serviceCode)) {

        }

        return status;
    }

    public static boolean isBirthDeathService(String serviceCode) {
        boolean status = false;

        // True only for "01" and "02"; null gives false.
        if ("01".equalsIgnoreCase(serviceCode)) {
            status = true;
        } else if ("02".equalsIgnoreCase(serviceCode)) {
            status = true;
        }
        return status;
    }

    public static boolean isForCorrection(String serviceCode) {
        boolean status = false;
        // True only for "03" and "04"; null gives false.
        if ("03".equalsIgnoreCase(serviceCode)) {
            status = true;
        } else if ("04".equalsIgnoreCase(serviceCode)) {
            status = true;
        } else if ("01".equalsIgnoreCase(serviceCode)) {

        } else if ("02".equalsIgnoreCase(serviceCode)) {

        }
        return status;
    }

    public static boolean isForChildNameInclusion(String serviceCode) {
        boolean status = false;
        if ("07".equalsIgnoreCase(serviceCode)) {
            status = true;
        }
        return status;
    }

    public static String getFormattedDob(int dayOfMonth, int monthOfYear, int year) {
        // Both day and month are zero-padded to two digits, while the year is printed as given.
        // Day 7 and month 9 give "07/09/" followed by the year. The month is used as passed, so a
        // zero-based month must be raised by one before calling.
        String day = dayOfMonth + "";
        String month = monthOfYear + "";
        if (monthOfYear < 10)
            month = "0" + month;
        if (dayOfMonth < 10)
            day = "0" + day;

        return day + "/" + month + "/" + year;
    }

    public static String getSuperscriptBasedOnNumber(int number) {
        String supScript = "th";
        // Only exactly 1, 2 and 3 get "st", "nd" and "rd". Every other number, including 21, 22
        // and 23, gets "th".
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

    public static String getMyDocFolderPath() {
        // The returned path ends with a slash, so callers can append a file name directly.
        String path = Environment.getExternalStorageDirectory() + "/TAppFolio/";
        return path;
    }

    private static String joinWithDot(String path1, String path2) {
        // A null or empty second part returns the first part unchanged, with no trailing dot.
        if (path2 != null && !path2.isEmpty()) {
            return path1 + "." + path2;
        }
        return path1;
    }

    public static boolean hasPermission(String[] permissions, Context context) {
        // An empty permission array returns true. The first permission found not granted stops the
        // check.
        for (String permission : permissions) {
            boolean hasPermission = ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
            if (!hasPermission) {
                return false;
            }
        }
        return true;
    }

    private static String getDisplayNameFromUri(Context context, Uri uri) {
        String displayName = null;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, null, null, null, null);
            // The display name stays null when the query returns no cursor, no rows, or no
            // display-name column.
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

    public static int getTotalCountFromListJson(JSONArray jsonArray, String attrName) {
        int amount = 0;
        if (jsonArray != null) {
            try {
                if (jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // A non-numeric value throws out of the whole loop, and the running total
                        // so far is returned. For values "2", "x", "5" the result is 2. Missing or
                        // JSON-null entries count as nothing.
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

    public static LatLng getLocationFromAddress(Context context, String strAddress) {
        int MAX_RESULTS = 1;
        Geocoder geocoder = new Geocoder(context);
        List<Address> addresses = null;
        LatLng latLng = null;
        try {
            // The geocoder lookup blocks while it runs. Any exception, as well as an empty result,
            // is reported as null.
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

    public static String getSLATime(Context context, Integer servId) {
        // servId is unboxed for every comparison, so a null id throws NullPointerException. Ids
        // not listed in any branch give the empty string.
        if (38 == servId) {
            return context.getResources().getString(R.string.sla_ec_time);
        } else if ((68 == servId) || (6008 == servId) || (69 == servId) || (6009 == servId)
                || (39 == servId) || (174 == servId) || (18 == servId) || (28 == servId)
                || (22 == servId) || (25 == servId) || (367 == servId) || (7773 == servId)
                || (4131 == servId) || (372 == servId) || (24 == servId) || (180 == servId)
                || (178 == servId) || (179 == servId) || (183 == servId) || (151 == servId)
                || (175 == servId) || (27 == servId) || (26 == servId)) {
            // The count is first put into the count template, and that result is then put into the
            // outer template through its own placeholder.
            String daysCountText = context.getResources().getString(R.string.sla_cnt_minutes).replace("!COUNT_MINUTES!","15");
            return context.getResources().getString(R.string.sla_sla_time_info).replace("!SLA_INFO!", daysCountText);
        } else if ((33 == servId) || (181 == servId) || (182 == servId)) {
            String daysCountText = context.getResources().getString(R.string.sla_cnt_days).replace("!COUNT_DAYS!","6");
            return context.getResources().getString(R.string.sla_sla_date_info).replace("!SLA_INFO!", daysCountText);
        } else if ((64 == servId) || (359 == servId) || (70 == servId) || (360 == servId)) {
            String daysCountText = context.getResources().getString(R.string.sla_cnt_days).replace("!COUNT_DAYS!","3");
            return context.getResources().getString(R.string.sla_sla_date_info).replace("!SLA_INFO!", daysCountText);
        } else if (62 == servId || 63 == servId) {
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

    public static String getTsUtilitiesDeptCode(Context context, int servId) {
        MeeSevaService meesevaService = ServicesDao.getInstance(context).getMeesevaServiceWithId(servId);
        String deptCode = "";
        // The service looked up must exist, since getDeptId is called on it directly. Department
        // ids other than the four listed give the empty string.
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

    public static String getTempleType(String code) {
        String deityCode = "";
        // code must not be null. Anything not matched, including a room variant not listed for a
        // code that only has a seva entry, falls through to "LN".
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

    public static String getString(JSONObject jsonObject, String key) {
        String value = "";
        try {
            // Both a missing key and an explicit JSON null give the empty string. Non-string
            // values such as numbers come back as their text form.
            if (jsonObject.isNull(key) == false) {
                value = jsonObject.optString(key);
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
        return value;
    }

    public static Integer getInteger(JSONObject jsonObject, String key) {
        Integer value = null;
        try {
            if (!jsonObject.isNull(key)) {
                // An empty string gives null instead of throwing. A value that cannot be read as a
                // number throws, is swallowed, and also gives null, so null does not tell these
                // cases apart.
                if (!TextUtils.isEmpty(jsonObject.getString(key))) {
                    value = jsonObject.getInt(key);
                }
            }
        } catch (Exception e) {

        }

        return value;
    }

    public static Long getLong(JSONObject jsonObject, String key) {
        Long value = null;
        try {
            if (!jsonObject.isNull(key)) {
                // Same rules as getInteger. Empty, missing, null and non-numeric values all come
                // back as null.
                if (!TextUtils.isEmpty(jsonObject.getString(key))) {
                    value = jsonObject.getLong(key);
                }
            }
        } catch (Exception e) {

        }

        return value;
    }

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
                            // An attribute that is missing or not an array gives an empty inner
                            // list, so that object adds nothing.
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
                        // The duplicate test is case-sensitive and keeps the first occurrence, so
                        // the original order is preserved. Objects lacking the attribute all
                        // contribute the same value, which is kept once.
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

    
    public static List<String> getStringsFromCategory(JSONArray jArray, String matchingAttr, String requiredAttr) {
        List<String> listVal = new ArrayList<>();
        try {
            if (jArray != null) {
                if (jArray.length() > 0) {
                    for (int i = 0; i < jArray.length(); i++) {
                        // The attribute read is always "category", whatever matchingAttr names.
                        // The comparison ignores case, and a null matchingAttr matches nothing.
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

    public static String getStackTrace(final Throwable throwable) {
        final StringWriter sw = new StringWriter();
        // The writer flushes automatically, so the buffer already holds the full trace when it is
        // read.
        final PrintWriter pw = new PrintWriter(sw, true);
        throwable.printStackTrace(pw);
        return sw.getBuffer().toString();
    }
	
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
            // Ids 9 and 10 share one label, and so do 13 and 14. Ids not listed give the empty
            // string.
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
	
	public static boolean integersEqual(Integer a, Integer b) {
        // Two nulls count as equal. The values are compared with intValue, so equal numbers held
        // in different Integer objects also match.
        if (a == null && b == null) {
            return true;
        } 
        if (a == null || b == null) {
            return false;
        }
        return a.intValue() == b.intValue();
    }
	public static boolean isAvailablePath(String path) {
        try {
            // A null path makes the File constructor throw. That is caught, logged, and reported
            // as false.
            File file = new File(path);
            return file.exists();
        } catch (Exception e) {
            TraceUtils.logE("Filepath", "Exception in isAvailablePath: " + e.toString());
            return false;
        }
    }
	    public static JSONArray getJsonArray(String jsonArrayStr) {
        JSONArray jArrayObj = new JSONArray();
        try {
            Object jObj = new JSONTokener(jsonArrayStr).nextValue();
            if (jObj instanceof JSONObject) {
                // A single object is wrapped into a one-element array, so callers can treat both
                // shapes alike. Text that is neither an object nor an array, or fails to parse,
                // gives null rather than an empty array.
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
                // A value that is not numeric makes parseFloat throw. The catch sits outside the
                // loop, so rows already added stay and every later entry of mapSection is dropped.
                // Zero and negative amounts are skipped without error.
                if (value != null && !TextUtils.isEmpty(value) && !value.equals("null") && Float.parseFloat(value) > 0) {
                    label_value.setText(String.format(Locale.US, "%s %s", context.getString(R.string.rupee_symbol), value));
                    // Any key containing "total", in any case, gets its label and amount redrawn
                    // in the primary colour and bold, replacing the plain text set just above.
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

    public static String getPropertyValue(Context context, String property) {
        return AppSettings.getInstance(context).getPropertyValue(property);
    }



    public static JSONObject getJsonObj(String jsonStr) {
        try {
            Object jObj = new JSONTokener(jsonStr).nextValue();
            if (jObj instanceof JSONObject) {
                return (JSONObject) jObj;
            } else if (jObj instanceof JSONArray) {
                // For an array, only the first element is returned. An empty array or a non-object
                // first element throws, is logged, and gives null.
                return ((JSONArray) jObj).getJSONObject(0);
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
        return null;
    }

    public static Resources getResourcesByLocale(Context context, String lang) {
        Resources res = context.getResources();
        Configuration conf = new Configuration(res.getConfiguration());
        // This builds a separate Resources object for the given language. The context's own
        // configuration and resources are left unchanged.
        conf.locale = new Locale(lang);
        return new Resources(res.getAssets(), res.getDisplayMetrics(), conf);
    }

    public static JSONArray getJsonArrayFromStringArrayList(List<String> items) {
        JSONArray jArray = new JSONArray();
        try {
            if (items != null) {
                // The loop starts at index 1, so the first entry of items is never written. A list
                // of zero or one entries yields an empty array, and three entries yield two
                // objects.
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
                // As in the single-list version, index 0 is skipped, and values.get(i) uses the
                // same index, so the two lists stay aligned by position.
                for (int i = 1; i < items.size(); i++) {
                    JSONObject jobj = new JSONObject();
                    jobj.put("name", items.get(i));
                    // The icon is added only when values has at least as many entries as items. If
                    // values is even one short, no object gets an icon, not just the trailing
                    // ones.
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

    public static String getLocalIpAddress() {
        try {
            Enumeration<NetworkInterface> enumNetworkInterfaces = NetworkInterface.getNetworkInterfaces();
            while (enumNetworkInterfaces.hasMoreElements()) {
                NetworkInterface networkInterface = enumNetworkInterfaces.nextElement();
                Enumeration<InetAddress> enumInetAddress = networkInterface.getInetAddresses();
                while (enumInetAddress.hasMoreElements()) {
                    InetAddress inetAddress = enumInetAddress.nextElement();
                    // Returns the first non-loopback IPv4 address in the order the interfaces are
                    // listed, which can vary between devices. The result is null when none exists
                    // or the lookup throws.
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

    public static String getPrerequisiteKey(Context mContext) {
        // The key is scoped to the stored mobile number, so each user gets its own flag. A null
        // context gives the empty string.
        return mContext != null ? "preReqShown" + APIDao.getInstance(mContext).getString("userMobileNumber", "") : "";
    }

}

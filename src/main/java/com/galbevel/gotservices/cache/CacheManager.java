package com.galbevel.gotservices.cache;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.galbevel.gotservices.common.AESEncryptionDecryption;
import com.galbevel.gotservices.constants.Constants;
import com.galbevel.gotservices.utils.TraceUtils;
import com.galbevel.gotservices.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.json.JSONObject;

public class CacheManager {

    /**
     * Log Tag
     */
    private static final String logTag = CacheManager.class.getName();

    private static Context appContext;

    private static CacheManager instance;
    /**
     * To Store Values From Temporary Folder Path.
     */
    private final int typeTemp = 1;
    /**
     * To Store Values From Internal Folder Path.
     */
    private final int typeInternal = 3;
    /**
     * To Store Values From Data Folder Path.
     */
    private final int typeData = 5;
    /**
     * To Store Values From Internal Folder Path.
     */
    private final int typeInternalAlt = 7;

    /**
     * Initializes a new instance of the CacheManager class.
     */
    private CacheManager() {
        super();
    }

    /**
     * Retrieves a stored object from the internal cache.
     *
     * @param strKey The key identifying the cached item.
     * @return The deserialized object if found, or null.
     */
    private Object readInternal(String strKey) {

        Object objRes = null;
        String strKeyNew = "";
        FileInputStream fis = null;
        ObjectInputStream objs = null;
        try {
            // Files are named by the key's hashCode, so "abc" is stored as "96354"; keys with
            // equal hashes share one file.
            strKeyNew = String.valueOf(strKey.hashCode());

            // Returns null without opening when the file is absent.
            boolean blnCacheFile = appContext.getFileStreamPath(strKeyNew).exists();
            if (!blnCacheFile) {
                return objRes;
            }

            fis = appContext.openFileInput(strKeyNew);
            objs = new ObjectInputStream(fis);
            objRes = objs.readObject();
            objs.close();
        } catch (Exception e) {
            TraceUtils.logException(e);
        } finally {
            try {
                if (null != fis) {
                    fis.close();
                }
                if (null != objs) {
                    objs.close();
                }
            } catch (Exception ignored) {
                TraceUtils.logException(ignored);
            }
        }

        return objRes;
    }

    /**
     * Gets the cache manager instance.
     *
     * @param context The application context.
     * @return The singleton instance.
     */
    public static CacheManager getInstance(final Context context) {
        // Not synchronized; the stored context is replaced on every call, so the most recent
        // caller's context is used for all later file access.
        if (null == instance) {
            instance = new CacheManager();
        }

        CacheManager.appContext = context;
        return instance;
    }

    /**
     * Stores an object in the external cache directory.
     *
     * @param key       The cache key.
     * @param data      The object data to be serialized.
     * @param cachePath The target external directory path.
     */
    public void cacheObjExtn(final String key, final Object data, final String cachePath) {

        // Uses the same hashCode naming as readInternal, so getExtnObject finds files written
        // here.
        final String strKey = String.valueOf(key.hashCode());
        File fileDir = new File(cachePath);
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }
        String strPath = String.format("%s/%s", cachePath, strKey);
        File file = new File(strPath);
        try {
            FileOutputStream fos = new FileOutputStream(file);
            ObjectOutputStream objs = new ObjectOutputStream(fos);
            objs.writeObject(data);
            objs.flush();
            objs.close();

        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * Caches an object to the internal storage.
     *
     * @param strKey  The cache key.
     * @param objData The object data.
     */
    public void cacheObjIntrn(String strKey, Object objData) {

        FileOutputStream fos = null;
        ObjectOutputStream objs = null;
        strKey = String.valueOf(strKey.hashCode());
        try {
            // MODE_PRIVATE replaces any earlier file with this name.
            fos = appContext.openFileOutput(strKey, Context.MODE_PRIVATE);
            objs = new ObjectOutputStream(fos);
            objs.writeObject(objData);
            objs.flush();

        } catch (Exception e) {
            TraceUtils.logException(e);
        } finally {

            try {
                if (null != fos) {
                    fos.close();
                }
                if (null != objs) {
                    objs.close();
                }
            } catch (Exception ignored) {
                TraceUtils.logException(ignored);
            }
        }
    }

    /**
     * Deletes cached files based on index and URL pattern.
     *
     * @param intSize The highest page index; files for pages from it down to zero are deleted.
     * @param url     The URL pattern used to generate cache keys.
     */
    public void deleteCacheFiles(int intSize, String url) {

        try {
            Uri uri = Uri.parse(url);
            // When the URL has no "pno" parameter, the same URL is hashed on every pass, so only
            // one file is targeted.
            String pageNo = uri.getQueryParameter("pno");
            // Counts down from intSize to 0 inclusive, so intSize 2 deletes pages 2, 1 and 0; a
            // negative size deletes nothing.
            while (intSize > -1) {

                String pageUrl = url;
                if(pageNo!=null){

                    String newStr = "pno=" + pageNo;
                    String sor = "pno=" + intSize;
                    // Swaps the page number in the text, so "...pno=5" with intSize 3 becomes
                    // "...pno=3" before hashing.
                    pageUrl = url.replace(newStr, sor);
                }

                String key = String.valueOf(pageUrl.hashCode());
                // Only the temp folder is cleared; entries in the data folder or internal storage
                // stay.
                String strPath = String.format("%s/%s", Constants.getCacheTempPath(appContext), key);
                File file = new File(strPath);
                if (file.exists()) {
                    file.delete();
                }
                intSize--;
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }


    /**
     * Retrieves a cached object from the specified storage type.
     *
     * @param strKey  The cache key.
     * @param intType The storage type (Temp, Internal, or Data).
     * @return The cached object or null.
     */
    public Object getCache(String strKey, int intType) {

        Object objRes = null;
        try {
            String cacheFolder = "";
            // Type 7 is written by setCache but not read here, so it returns null.
            if (intType == typeTemp) {
                cacheFolder = Constants.getCacheTempPath(appContext);
                objRes = getExtnObject(strKey, cacheFolder);
            } else if (intType == typeInternal) {
                objRes = readInternal(strKey);
            } else if (intType == typeData) {
                cacheFolder = Constants.getCacheDataPath(appContext);
                objRes = getExtnObject(strKey, cacheFolder);
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }

        TraceUtils.logE(logTag, "Before decrypt from cache: " + objRes);
        if (objRes != null) {
            // Every hit is decrypted, so only values written by setCache, which encrypts them, can
            // be read back.
            objRes = Utils.getDecrypetedValue(objRes.toString());
        }
        TraceUtils.logE(logTag, "After decrypt from cache: " + objRes);
        return objRes;
    }

    /**
     * Retrieves an object from an external cache directory.
     *
     * @param strKey       The cache key.
     * @param strDirectory The parent directory path.
     * @return The deserialized object or null.
     */
    public Object getExtnObject(String strKey, String strDirectory) {

        Object objRes = null;
        ObjectInputStream objs = null;
        FileInputStream fis = null;

        // Same hashCode naming as cacheObjExtn.
        strKey = String.valueOf(strKey.hashCode());
        File file = new File(String.format("%s/%s", strDirectory, strKey));
        if (!file.exists()) {
            return null;
        }

        try {

            strDirectory = String.format("%s/%s", strDirectory, strKey);
            fis = new FileInputStream(strDirectory);

            objs = new ObjectInputStream(fis);
            objRes = objs.readObject();
            objs.close();

        } catch (Exception e) {
            TraceUtils.logException(e);
        } finally {

            try {
                if (null != fis) {
                    fis.close();
                }

                if (null != objs) {
                    objs.close();
                }

            } catch (Exception ignore) {
                TraceUtils.logException(ignore);
            }
        }

        return objRes;
    }

    /**
     * Stores an object into the specified cache storage type.
     *
     * @param strKey  The cache key.
     * @param intType The storage type.
     * @param objData The data object to store.
     */
    public void setCache(String strKey, int intType, Object objData) {

        if (objData != null) {
            try {
                // Data whose text is not a JSON object throws here and is never stored.
                JSONObject obj = new JSONObject(objData.toString());
                // Only responses whose "resCode" is "000" are stored; others are silently dropped.
                if (obj.has("resCode") && "000".equalsIgnoreCase(obj.optString("resCode"))) {
                    if (!TextUtils.isEmpty(objData.toString())) {
                        // The stored value is the encrypted string, not the original object.
                        String encryptText = AESEncryptionDecryption.encrypt(objData.toString());
                        objData = encryptText;
                    }

                    String cacheFolder = "";
                    if (intType == typeTemp) {
                        cacheFolder = Constants.getCacheTempPath(appContext);
                        cacheObjExtn(strKey, objData, cacheFolder);
                    } else if (intType == typeInternal) {
                        cacheObjIntrn(strKey, objData);
                    } else if (intType == typeInternalAlt) {
                        cacheObjIntrn(strKey, objData);
                    } else if (intType == typeData) {
                        cacheFolder = Constants.getCacheDataPath(appContext);
                        cacheObjExtn(strKey, objData, cacheFolder);
                    }

                }
            } catch (Exception e) {
                TraceUtils.logException(e);
            }
        }
    }
}

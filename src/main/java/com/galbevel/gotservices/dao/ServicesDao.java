/*
 * Reads and writes the app's local SQLCipher database for service catalogues, departments, form
 * drafts, stored documents, suggested numbers and the user profile. Every call asks DBHelper for a
 * readable or writable database, so the singleton holds only the Context it was first created
 * with. Queries map each cursor row into a dto through the dto's own load method, while saves turn
 * a dto into ContentValues and insert with conflicts ignored, several then updating the existing
 * row by _id. Drafts are split by an is_temporary column holding the text 'true' or 'false', which
 * the save, delete, list and flag-update methods all match the same way. Removing a document also
 * blanks its key through APIDao and deletes its file on disk.
 */
package com.galbevel.gotservices.dao;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.galbevel.gotservices.TAppFolio;
import com.galbevel.gotservices.dto.Department;
import com.galbevel.gotservices.dto.Draft;
import com.galbevel.gotservices.dto.MeeSevaService;
import com.galbevel.gotservices.dto.MyDocument;
import com.galbevel.gotservices.dto.PredectiveNumber;
import com.galbevel.gotservices.dto.ServiceDto;
import com.galbevel.gotservices.dto.User;
import com.galbevel.gotservices.provider.GOTServicesProvider;
import com.galbevel.gotservices.utils.TraceUtils;
import com.galbevel.gotservices.utils.Utils;

import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Dao class for Services DB transactions
 */
public class ServicesDao {

    /**
     * Log tag passed to TraceUtils by the query methods below.
     */
    public String TAG = "ServicesDao";

    /**
     * The single shared instance; it keeps a Context reference for as long as the process lives,
     * which is why the lint warning is suppressed.
     */
    @SuppressLint("StaticFieldLeak")
    private static ServicesDao instance;
    /**
     * Context from the first getInstance call, used only to reach DBHelper and APIDao.
     */
    private Context context;

    private ServicesDao(Context context) {
        this.context = context;
    }

    /**
     * Lazily creates the singleton on first use; any Context passed on later calls is ignored,
     * because the instance already holds the first one.
     */
    public static ServicesDao getInstance(Context context) {

        if (instance == null) {
            instance = new ServicesDao(context);
        }
        return instance;
    }

    /**
     * Empties the users table by passing a null where clause, which deletes every row. It is
     * synchronized on the singleton, so it cannot interleave with the synchronized save methods.
     */
    public synchronized void clearUserData() {
        DBHelper dbHelper = DBHelper.getInstance(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String where = null;
        String[] whereArgs = null;

        db.delete("users", where, whereArgs);
    }

    /**
     * Same delete as the no-argument overload, but a caller that already holds a database handle
     * can clear through that handle instead of asking DBHelper for one.
     */
    public synchronized void clearUserData(SQLiteDatabase sqLiteDatabase) {

        if (sqLiteDatabase == null) {
            DBHelper dbHelper = DBHelper.getInstance(context);
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            String where = null;
            String[] whereArgs = null;

            db.delete("users", where, whereArgs);
        } else {
            String where = null;
            String[] whereArgs = null;

            sqLiteDatabase.delete("users", where, whereArgs);
        }
    }

    /**
     * Removes a document row by its _id together with what hangs off it: the value stored under
     * its doc_key in APIDao is overwritten with an empty string, and the file at file_path is
     * deleted.
     */
    public void deleteMyDocument(Integer docId) {
        DBHelper dbHelper = DBHelper.getInstance(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        // Both lookups read the row that is about to be deleted, so they must run before
        // db.delete; in the other order they would find nothing and the key and file would stay
        // behind.
        String docKey = getMyDocumentKeyWithId(docId);
        if (!TextUtils.isEmpty(docKey)) {
            APIDao.getInstance(context).storeString(docKey, "");
        }

        String filePath = getMyDocumentPathWithId(docId);
        if (!TextUtils.isEmpty(filePath)) {
            Utils.deleteFile(filePath);
        }

        // Deletes at most the row with this _id; a null docId gives "_id = null", which matches no
        // row.
        String where = "_id = " + docId;
        String[] whereArgs = null;

        db.delete("my_documents", where, whereArgs);
    }

    /**
     * Like deleteMyDocument but keyed by doc_key, and the key cleanup and file deletion are
     * skipped when the key is empty.
     */
    public void deleteMyDocumentWithDocKey(String docKey) {
        DBHelper dbHelper = DBHelper.getInstance(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        if (!TextUtils.isEmpty(docKey)) {
            APIDao.getInstance(context).storeString(docKey, "");

            String filePath = getMyDocumentPathWithKey(docKey);
            if (!TextUtils.isEmpty(filePath)) {
                Utils.deleteFile(filePath);
            }
        }

        String where = "doc_key = ?";
        // String.valueOf turns a null docKey into the text "null", so only a row whose doc_key is
        // literally that text would be deleted.
        String[] whereArgs = {String.valueOf(docKey)};

        db.delete("my_documents", where, whereArgs);
    }

    /**
     * Deletes every draft of one service whose is_temporary text matches the flag. Java prints the
     * boolean as true or false, so serviceID 12 with true builds "service_id = 12 AND is_temporary
     * = 'true'". The count of removed rows is only logged.
     */
    public void deleteOldDraftsForService(Integer serviceID, boolean isTemporary) {
        DBHelper dbHelper = DBHelper.getInstance(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String where = "service_id = " + serviceID + " AND is_temporary = '" + isTemporary + "'";
        String[] whereArgs = null;

        int count = db.delete("drafts", where, whereArgs);
        TraceUtils.logE("DELETE", "DELETE: " + count);
    }

    /**
     * Returns the visible children of one parent service in display_order. Rows where visibility
     * is NULL count as visible, and any service for which appFolio.getServiceStatus(id, false)
     * returns true is left out.
     */
    public ArrayList<ServiceDto> getAllChildServicesWithId(TAppFolio appFolio, int parentId) {
        DBHelper dbHelper = DBHelper.getInstance(context);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        ArrayList<ServiceDto> services = new ArrayList<>();
        Cursor cursor = null;

        try {
            String table = "services";
            String[] columns = GOTServicesProvider.Services.ALL_COLUMNS;
            String selection = "parent_id = " + parentId
                    + " AND (visibility IS NULL OR visibility=1)";
            String groupBy = null;
            String having = null;
            String orderBy = "display_order";

            cursor = db.query(table, columns, selection, null, groupBy, having, orderBy);

            while (cursor.moveToNext()) {
                // Takes the first column of Services.ALL_COLUMNS as the integer service id; a
                // non-numeric value throws, and the catch below logs it and returns whatever was
                // collected so far.
                int serviceId = Integer.parseInt(cursor.getString(0));
                if (appFolio.getServiceStatus(serviceId, false)) {
                    continue;
                }

                ServiceDto serviceDto = new ServiceDto();
                serviceDto.load(cursor);
                services.add(serviceDto);
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return services;
    }

    /**
     * Lists the departments that have MeeSeva services in the given category, one entry per
     * dept_id because of the GROUP BY, each loaded in full from the departments table.
     */
    public ArrayList<Department> getAllMeesevaDepartmentsByCategory(Integer categoryId) {
        DBHelper dbHelper = DBHelper.getInstance(context);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        ArrayList<Department> departments = new ArrayList<>();
        Cursor cursor = null;

        try {
            String table = "meeseva_services";
            String[] columns = {"dept_id"};
            String selection = "dept_id IS NOT NULL "
                    + "AND category_type = " + categoryId;
            String groupBy = "dept_id";
            String having = null;
            String orderBy = "dept_order";

            cursor = db.query(table, columns, selection, null, groupBy, having, orderBy);

            while (cursor.moveToNext()) {
                // Defaults to 0 when the column is NULL, although the selection already excludes
                // NULL dept_id rows.
                Integer deptId = 0;
                if (!cursor.isNull(0)) {
                    deptId = cursor.getInt(0);
                }

                // getDepartmentWithId returns null when no departments row has this id, so the
                // list can contain null entries.
                Department department = getDepartmentWithId(deptId);
                departments.add(department);
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return departments;
    }

    /**
     * Returns the visible MeeSeva services of one department, ordered by service_order. There is
     * no catch here, so a query error reaches the caller instead of producing an empty list.
     */
    public ArrayList<MeeSevaService> getAllMeesevaServicesByDepartment(Integer departmentId) {
        DBHelper dbHelper = DBHelper.getInstance(context);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        ArrayList<MeeSevaService> services = new ArrayList<>();
        Cursor cursor = null;

        try {
            String table = "meeseva_services";
            String[] columns = GOTServicesProvider.MeeSevaServices.ALL_COLUMNS;
            // The department id is wrapped in quotes, so dept_id is compared as text against
            // values such as '4'.
            String selection = "dept_id = '" + departmentId + "'"
                    + " AND (visibility IS NULL OR visibility=1)";
            String groupBy = null;
            String having = null;
            String orderBy = "service_order";

            cursor = db.query(table, columns, selection, null, groupBy, having, orderBy);

            while (cursor.moveToNext()) {
                MeeSevaService meeSevaService = new MeeSevaService();
                meeSevaService.load(cursor);
                services.add(meeSevaService);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return services;
    }

    /**
     * Same as getAllMeesevaServicesByDepartment with an extra category_type filter; a department
     * with no services in that category yields an empty list.
     */
    public ArrayList<MeeSevaService> getAllMeesevaServicesByDepartmentAndCategory(Integer departmentId, Integer categoryId) {
        DBHelper dbHelper = DBHelper.getInstance(context);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        ArrayList<MeeSevaService> services = new ArrayList<>();
        Cursor cursor = null;

        try {
            String table = "meeseva_services";
            String[] columns = GOTServicesProvider.MeeSevaServices.ALL_COLUMNS;
            String selection = "dept_id = '" + departmentId + "'"
                    + " AND category_type = " + categoryId
                    + " AND (visibility IS NULL OR visibility=1)";
            String groupBy = null;
            String having = null;
            String orderBy = "service_order";

            cursor = db.query(table, columns, selection, null, groupBy, having, orderBy);

            while (cursor.moveToNext()) {
                MeeSevaService meeSevaService = new MeeSevaService();
                meeSevaService.load(cursor);
                services.add(meeSevaService);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return services;
    }

    /**
     * Returns the top-level services (parent_id NULL) that are visible and whose resident column
     * equals loginUnitId, in display_order; the id is bound as a parameter, and null is bound as
     * the text "null".
     */
    public ArrayList<ServiceDto> getAllParentServices(String loginUnitId) {
        DBHelper dbHelper = DBHelper.getInstance(context);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        ArrayList<ServiceDto> services = new ArrayList<>();
        Cursor cursor = null;

        try {
            String table = "services";
            String[] columns = GOTServicesProvider.Services.ALL_COLUMNS;
            String selection = "parent_id IS NULL"
                    + " AND (visibility IS NULL OR visibility=1)"
                    + " AND (resident = ?)";
            String[] selectionArgs = {String.valueOf(loginUnitId)};
            String groupBy = null;
            String having = null;
            String orderBy = "display_order";

            cursor = db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);

            while (cursor.moveToNext()) {
                ServiceDto serviceDto = new ServiceDto();
                serviceDto.load(cursor);
                services.add(serviceDto);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return services;
    }

    /**
     * Returns the stored numbers of one type for one login in insertion order (_id ascending), for
     * example every number saved with type 1 for the current login.
     */
    public ArrayList<String> getAllPredectiveNumbers(String loginId, int type) {
        DBHelper dbHelper = DBHelper.getInstance(context);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        ArrayList<String> predectiveNumbers = new ArrayList<>();
        Cursor cursor = null;

        try {
            String table = "predective_numbers";
            String[] columns = {"number"};
            String selection = "number IS NOT NULL "
                    + "AND type = " + type + " "
                    + "AND login_id = ?";
            String[] selectionArgs = {String.valueOf(loginId)};
            String groupBy = null;
            String having = null;
            String orderBy = "_id";

            cursor = db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);

            while (cursor.moveToNext()) {
                String phoneNumber = null;
                // The selection already requires number IS NOT NULL, so the null branch is not
                // reached for rows it returns.
                if (!cursor.isNull(0)) {
                    phoneNumber = cursor.getString(0);
                }
                predectiveNumbers.add(phoneNumber);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        TraceUtils.logE(TAG, "PredectiveNumbers: " + predectiveNumbers);
        return predectiveNumbers;
    }

    /**
     * Loads one department by _id, returning the first matching row or null when none exists; the
     * return inside the loop ends the scan after one row, and the finally still closes the cursor.
     */
    public Department getDepartmentWithId(Integer deptId) {
        DBHelper dbHelper = DBHelper.getInstance(context);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = null;

        try {
            String table = "departments";
            String[] columns = GOTServicesProvider.Departments.ALL_COLUMNS;
            String selection = "_id = " + deptId;
            String groupBy = null;
            String having = null;
            String orderBy = null;

            cursor = db.query(table, columns, selection, null, groupBy, having, orderBy);

            while (cursor.moveToNext()) {
                Department department = new Department();
                department.load(cursor);
                return department;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return null;
    }

    /**
     * Returns the department name in the current language. When TAppFolio.currentLocale is 1 it
     * reads name_t (column 1), otherwise name_e (column 0), and it returns null when no row
     * matches.
     */
    public String getDeptNameById(Integer deptId) {
        DBHelper dbHelper = DBHelper.getInstance(context);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = null;

        try {
            String table = "departments";
            String[] columns = {"name_e", "name_t"};
            String selection = "_id = " + deptId;
            String groupBy = null;
            String having = null;
            String orderBy = null;

            cursor = db.query(table, columns, selection, null, groupBy, having, orderBy);

            while (cursor.moveToNext()) {
                String name = "";
                if (TAppFolio.currentLocale == 1) {
                    name = cursor.getString(1);
                } else {
                    name = cursor.getString(0);
                }

                return name;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return null;
    }

    /**
     * Returns the kept drafts of a service (is_temporary 'false'), newest first by _id; errors are
     * logged and an empty or partial list is returned.
     */
    public ArrayList<Draft> getDraftByServiceId(Integer serviceID) {
        DBHelper dbHelper = DBHelper.getInstance(context);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        ArrayList<Draft> drafts = new ArrayList<>();
        Cursor cursor = null;

        try {
            String table = "drafts";
            String[] columns = GOTServicesProvider.Drafts.ALL_COLUMNS;
            String selection = "service_id IS NOT NULL AND service_id = " + serviceID + " AND is_temporary = 'false'";
            String groupBy = null;
            String having = null;
            String orderBy = "_id DESC";

            cursor = db.query(table, columns, selection, null, groupBy, having, orderBy);

            while (cursor.moveToNext()) {
                Draft draft = new Draft();
                draft.load(cursor);
                drafts.add(draft);
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return drafts;
    }
    /**
     * Counterpart of getDraftByServiceId for temporary drafts (is_temporary 'true'), the rows that
     * saveDraft inserts or updates, also newest first.
     */
    public ArrayList<Draft> getDraftByServiceId1(Integer serviceID) {
        DBHelper dbHelper = DBHelper.getInstance(context);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        ArrayList<Draft> drafts = new ArrayList<>();
        Cursor cursor = null;

        try {
            String table = "drafts";
            String[] columns = GOTServicesProvider.Drafts.ALL_COLUMNS;
            String selection = "service_id IS NOT NULL AND service_id = " + serviceID + " AND is_temporary = 'true'";
            String groupBy = null;
            String having = null;
            String orderBy = "_id DESC";

            cursor = db.query(table, columns, selection, null, groupBy, having, orderBy);

            while (cursor.moveToNext()) {
                Draft draft = new Draft();
                draft.load(cursor);
                drafts.add(draft);
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return drafts;
    }

    /**
     * Returns the service description in the current language, description_t when currentLocale is
     * 1 and description otherwise. When no row matches it returns an empty string rather than
     * null.
     */
    public String getMeesevaDescriptionWithServiceID(Integer serviceId) {
        DBHelper dbHelper = DBHelper.getInstance(context);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = null;

        try {
            String table = "meeseva_services";
            String[] columns = {"description", "description_t"};
            String selection = "_id = " + serviceId;
            String groupBy = null;
            String having = null;
            String orderBy = null;

            cursor = db.query(table, columns, selection, null, groupBy, having, orderBy);

            while (cursor.moveToNext()) {
                MeeSevaService meeSevaService = new MeeSevaService();
                meeSevaService.load(cursor);

                String desc = "";
                if (TAppFolio.currentLocale == 1) {
                    desc = cursor.getString(1);
                } else {
                    desc = cursor.getString(0);
                }

                return desc;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return "";
    }

    /**
     * Returns the first MeeSeva service found for a department, or null; without an orderBy, which
     * row comes first among several is up to SQLite.
     */
    public MeeSevaService getMeesevaServiceWithDeptId(int deptId) {
        DBHelper dbHelper = DBHelper.getInstance(context);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = null;

        try {
            String table = "meeseva_services";
            String[] columns = GOTServicesProvider.MeeSevaServices.ALL_COLUMNS;
            String selection = "dept_id = " + deptId;
            String groupBy = null;
            String having = null;
            String orderBy = null;

            cursor = db.query(table, columns, selection, null, groupBy, having, orderBy);

            while (cursor.moveToNext()) {
                MeeSevaService meeSevaService = new MeeSevaService();
                meeSevaService.load(cursor);
                return meeSevaService;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return null;
    }

    /**
     * Loads one MeeSeva service by _id, or returns null when none exists.
     */
    public MeeSevaService getMeesevaServiceWithId(int serviceId) {
        DBHelper dbHelper = DBHelper.getInstance(context);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = null;

        try {
            String table = "meeseva_services";
            String[] columns = GOTServicesProvider.MeeSevaServices.ALL_COLUMNS;
            String selection = "_id = " + serviceId;
            String groupBy = null;
            String having = null;
            String orderBy = null;

            cursor = db.query(table, columns, selection, null, groupBy, having, orderBy);

            while (cursor.moveToNext()) {
                MeeSevaService meeSevaService = new MeeSevaService();
                meeSevaService.load(cursor);
                return meeSevaService;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return null;
    }

    /**
     * Returns the doc_key of the document with this _id, or null when there is no such row;
     * deleteMyDocument relies on this.
     */
    public String getMyDocumentKeyWithId(Integer docId) {
        DBHelper dbHelper = DBHelper.getInstance(context);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = null;

        try {
            String table = "my_documents";
            String[] columns = {"doc_key"};
            String selection = "_id = " + docId;
            String groupBy = null;
            String having = null;
            String orderBy = null;

            cursor = db.query(table, columns, selection, null, groupBy, having, orderBy);

            while (cursor.moveToNext()) {
                return cursor.getString(0);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return null;
    }

    /**
     * Returns the stored file_path for a document _id, or null; deleteMyDocument deletes the file
     * at this path.
     */
    public String getMyDocumentPathWithId(Integer docId) {
        DBHelper dbHelper = DBHelper.getInstance(context);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = null;

        try {
            String table = "my_documents";
            String[] columns = {"file_path"};
            String selection = "_id = " + docId;
            String groupBy = null;
            String having = null;
            String orderBy = null;

            cursor = db.query(table, columns, selection, null, groupBy, having, orderBy);

            while (cursor.moveToNext()) {
                return cursor.getString(0);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return null;
    }

    /**
     * Looks up file_path by doc_key with a bound parameter, returning the first match or null.
     */
    public String getMyDocumentPathWithKey(String docKey) {
        DBHelper dbHelper = DBHelper.getInstance(context);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = null;

        try {
            String table = "my_documents";
            String[] columns = {"file_path"};
            String selection = "doc_key = ?";
            String[] selectionArgs = {String.valueOf(docKey)};
            String groupBy = null;
            String having = null;
            String orderBy = null;

            cursor = db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);

            while (cursor.moveToNext()) {
                return cursor.getString(0);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return null;
    }

    /**
     * Lists the documents that have a file_path, oldest first by _id; rows with a NULL path are
     * left out.
     */
    public ArrayList<MyDocument> getMyDocuments() {
        DBHelper dbHelper = DBHelper.getInstance(context);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        ArrayList<MyDocument> myDocuments = new ArrayList<>();
        Cursor cursor = null;

        try {
            String table = "my_documents";
            String[] columns = GOTServicesProvider.MyDocuments.ALL_COLUMNS;
            String selection = "file_path IS NOT NULL";
            String groupBy = null;
            String having = null;
            String orderBy = "_id";

            cursor = db.query(table, columns, selection, null, groupBy, having, orderBy);

            while (cursor.moveToNext()) {
                MyDocument myDocument = new MyDocument();
                myDocument.loadCursor(cursor);
                myDocuments.add(myDocument);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        TraceUtils.logE(TAG, "My Documents: " + myDocuments);
        return myDocuments;
    }

    /**
     * Counts every my_documents row, including those with a NULL file_path, so the count can be
     * higher than the size of getMyDocuments.
     */
    public int getMyDocumentsCount() {
        DBHelper dbHelper = DBHelper.getInstance(context);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = null;

        try {
            String rawQuery = "SELECT COUNT(*) FROM my_documents";
            String[] selectionArgs = null;

            cursor = db.rawQuery(rawQuery, selectionArgs);

            while (cursor.moveToNext()) {
                return cursor.getInt(0);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return 0;
    }

    /**
     * Loads one service by _id, or returns null when absent.
     */
    public ServiceDto getServiceWithId(int id) {
        DBHelper dbHelper = DBHelper.getInstance(context);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = null;

        try {
            String table = "services";
            String[] columns = GOTServicesProvider.Services.ALL_COLUMNS;
            String selection = "_id = " + id;
            String groupBy = null;
            String having = null;
            String orderBy = null;

            cursor = db.query(table, columns, selection, null, groupBy, having, orderBy);

            while (cursor.moveToNext()) {
                ServiceDto serviceDto = new ServiceDto();
                serviceDto.load(cursor);
                return serviceDto;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return null;
    }

    /**
     * Tells whether a temporary draft already exists with the same draft_id, service_id and
     * req_param; saveDraft uses this to choose between update and insert, so the criteria here
     * must match its where clause.
     */
    public boolean isDraftServiceAvailable(Draft draft) {
        DBHelper dbHelper = DBHelper.getInstance(context);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = null;

        try {
            String rawQuery = "SELECT COUNT(*) FROM drafts"
                    + " WHERE draft_id = " + draft.getDraftID()
                    + " AND service_id = " + draft.getServiceID()
                    + " AND req_param = ? AND is_temporary = 'true'";

            String[] selectionArgs = {String.valueOf(draft.getRequestParam())};
            cursor = db.rawQuery(rawQuery, selectionArgs);

            while (cursor.moveToNext()) {
                int count = cursor.getInt(0);
                return count > 0;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return false;
    }

    /**
     * Checks whether any document row has this doc_key, after lowercasing it, so a key stored with
     * capitals is not found here. An empty key is bound unchanged and a null key is bound as the
     * text "null".
     */
    public boolean isMyDocumentsAvailable(String docKey) {
        if (!TextUtils.isEmpty(docKey)) {
            docKey = docKey.toLowerCase();
        }

        DBHelper dbHelper = DBHelper.getInstance(context);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = null;

        try {
            String rawQuery = "SELECT COUNT(*) FROM my_documents"
                    + " WHERE doc_key = ?";

            String[] selectionArgs = {String.valueOf(docKey)};
            cursor = db.rawQuery(rawQuery, selectionArgs);

            while (cursor.moveToNext()) {
                int count = cursor.getInt(0);
                return count > 0;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return false;
    }

    /**
     * Returns true when the named table holds at least one row. A table name cannot be a bound
     * parameter, so it is put into the SQL text, and a name that is not an existing table makes
     * rawQuery throw, which this method does not catch.
     */
    public boolean isServiceAvailable(String serviceName) {
        DBHelper dbHelper = DBHelper.getInstance(context);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = null;

        try {
            // serviceName is the table to count rows in
            String rawQuery = "SELECT COUNT(*) FROM " + serviceName;
            String[] selectionArgs = null;

            cursor = db.rawQuery(rawQuery, selectionArgs);

            while (cursor.moveToNext()) {
                int count = cursor.getInt(0);

                TraceUtils.logE(TAG, "Service list:DATASTORE: " + serviceName + ", count" + count);
                return count > 0;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return false;
    }

    /**
     * Rebuilds the users table from values read through APIDao, using an empty string for any key
     * that has none. The table is cleared before the insert so no earlier row stays; if save then
     * throws, the exception is only logged and the table is left empty.
     */
    public void resetAndSaveFromSharedPreferences() {
        try {
            User user = new User();
            user.setfName(APIDao.getInstance(context).getString("firstname", ""));
            user.setlName(APIDao.getInstance(context).getString("surname", ""));
            user.setEmail(APIDao.getInstance(context).getString("email", ""));
            user.setMobile(APIDao.getInstance(context).getString("userMobileNumber", ""));
            user.setAadhar(APIDao.getInstance(context).getString("aadhar", ""));
            user.setDob(APIDao.getInstance(context).getString("dob", ""));

            getInstance(context).clearUserData();
            getInstance(context).save(user, null);
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * Same rebuild as the no-argument overload, but clear and save both use the given database
     * handle, or DBHelper's writable database when it is null.
     */
    public void resetAndSaveFromSharedPreferences(SQLiteDatabase sqLiteDatabase) {
        try {
            User user = new User();
            user.setfName(APIDao.getInstance(context).getString("firstname", ""));
            user.setlName(APIDao.getInstance(context).getString("surname", ""));
            user.setEmail(APIDao.getInstance(context).getString("email", ""));
            user.setMobile(APIDao.getInstance(context).getString("userMobileNumber", ""));
            user.setAadhar(APIDao.getInstance(context).getString("aadhar", ""));
            user.setDob(APIDao.getInstance(context).getString("dob", ""));

            getInstance(context).clearUserData(sqLiteDatabase);
            getInstance(context).save(user, sqLiteDatabase);
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * Inserts a document row. On a conflict, insertWithOnConflict with CONFLICT_IGNORE returns -1
     * and the existing row is left as it was.
     */
    public synchronized void save(MyDocument myDocument) {
        DBHelper dbHelper = DBHelper.getInstance(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        ContentValues values = myDocument.getContentValues(null);
        // The returned row id is a long, cast here to int for the comparison with the dto id.
        int insertId = (int) db.insertWithOnConflict("my_documents", null, values, SQLiteDatabase.CONFLICT_IGNORE);

        if (insertId == -1 || (myDocument.getId() != null && !Utils.integersEqual(myDocument.getId(), insertId))) {
            // ignore
        }
    }

    /**
     * Inserts a suggested number; with CONFLICT_IGNORE a row that clashes with an existing one is
     * not written, and nothing else is done with the result.
     */
    public synchronized void save(PredectiveNumber predectiveNumber) {
        DBHelper dbHelper = DBHelper.getInstance(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        ContentValues values = predectiveNumber.getContentValues(null);
        int insertId = (int) db.insertWithOnConflict("predective_numbers", null, values, SQLiteDatabase.CONFLICT_IGNORE);

        if (insertId == -1 || (predectiveNumber.getId() != null && !Utils.longsEqual(predectiveNumber.getId(), (long) insertId))) {
            // ignore
        }
    }

    /**
     * Upserts a service: it tries an insert first and falls back to an update by _id. With a null
     * sqLiteDatabase it uses DBHelper's writable database.
     */
    public synchronized void save(ServiceDto serviceDto, SQLiteDatabase sqLiteDatabase) {

        if (sqLiteDatabase == null) {
            DBHelper dbHelper = DBHelper.getInstance(context);
            sqLiteDatabase = dbHelper.getWritableDatabase();
        }

        ContentValues values = serviceDto.getContentValues(null);
        int insertId = (int) sqLiteDatabase.insertWithOnConflict("services", null, values, SQLiteDatabase.CONFLICT_IGNORE);

        // Updates when the insert was ignored (-1) or when the new row id differs from the dto's
        // id. For example, with id 7 already stored, the insert returns -1 and every column of row
        // 7 is overwritten. With a null id the clause "_id = null" updates nothing.
        if (insertId == -1 || (serviceDto.getId() != null && !Utils.integersEqual(serviceDto.getId(), insertId))) {
            // row already exists, update it instead
            String table = "services";
            String whereClause = "_id = " + serviceDto.getId();
            String[] whereArgs = null;

            sqLiteDatabase.update(table, values, whereClause, whereArgs);
        }
    }

    /**
     * Inserts a user row with conflicts ignored; the returned row id, or -1 when ignored, is only
     * logged.
     */
    public synchronized void save(User user, SQLiteDatabase sqLiteDatabase) {
        if (sqLiteDatabase == null) {
            DBHelper dbHelper = DBHelper.getInstance(context);
            sqLiteDatabase = dbHelper.getWritableDatabase();
        }

        ContentValues values = user.getContentValues(null);
        int insertId = (int) sqLiteDatabase.insertWithOnConflict("users", null, values, SQLiteDatabase.CONFLICT_IGNORE);
        TraceUtils.logE("User save", "User save: " + insertId);

        if (insertId == -1 || (user.getId() != null && !Utils.integersEqual(user.getId(), insertId))) {
            // ignore
        }
    }

    /**
     * Same insert-then-update-by-_id upsert as the ServiceDto save, applied to the departments
     * table.
     */
    public synchronized void saveDepartment(Department dept, SQLiteDatabase sqLiteDatabase) {
        if (sqLiteDatabase == null) {
            DBHelper dbHelper = DBHelper.getInstance(context);
            sqLiteDatabase = dbHelper.getWritableDatabase();
        }

        ContentValues values = dept.getContentValues(null);
        int insertId = (int) sqLiteDatabase.insertWithOnConflict("departments", null, values, SQLiteDatabase.CONFLICT_IGNORE);

        if (insertId == -1 || (dept.getId() != null && !Utils.integersEqual(dept.getId(), insertId))) {
            // row already exists, update it instead
            String table = "departments";
            String whereClause = "_id = " + dept.getId();
            String[] whereArgs = null;

            sqLiteDatabase.update(table, values, whereClause, whereArgs);
        }
    }

    /**
     * Saves a draft as temporary work. An existing temporary draft with the same draft_id,
     * service_id and req_param is updated in place, and otherwise a new row is inserted; the
     * values written come from the draft itself, including its own is_temporary value.
     */
    public synchronized void saveDraft(Draft draft) {
        DBHelper dbHelper = DBHelper.getInstance(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        ContentValues values = draft.getContentValues(null);

        if (isDraftServiceAvailable(draft)) {
            // Update the existing temporary Draft
            TraceUtils.logE("DRAFT SAVE", "DRAFT UPDATE: " + draft);
            // Must match the query in isDraftServiceAvailable; if the two drift apart, a draft
            // that was found would update no rows, and a missed one would be inserted a second
            // time.
            String whereClause = "draft_id = " + draft.getDraftID() + " AND service_id = " + draft.getServiceID() + " AND req_param = ? AND is_temporary = 'true'";
            String[] whereArgs = {String.valueOf(draft.getRequestParam())};
            db.update("drafts", values, whereClause, whereArgs);
        } else {
            // Insert the Draft in Database
            TraceUtils.logE("DRAFT SAVE", "DRAFT INSERT: " + draft);
            db.insert("drafts", null, values);
        }
    }

    /**
     * Same insert-then-update-by-_id upsert as the ServiceDto save, applied to meeseva_services.
     */
    public synchronized void saveMeeSevaService(MeeSevaService meeSevaService, SQLiteDatabase sqLiteDatabase) {
        if (sqLiteDatabase == null) {
            DBHelper dbHelper = DBHelper.getInstance(context);
            sqLiteDatabase = dbHelper.getWritableDatabase();
        }

        ContentValues values = meeSevaService.getContentValues(null);
        int insertId = (int) sqLiteDatabase.insertWithOnConflict("meeseva_services", null, values, SQLiteDatabase.CONFLICT_IGNORE);

        if (insertId == -1 || (meeSevaService.getId() != null && !Utils.integersEqual(meeSevaService.getId(), insertId))) {
            // row already exists, update it instead
            String table = "meeseva_services";
            String whereClause = "_id = " + meeSevaService.getId();
            String[] whereArgs = null;

            sqLiteDatabase.update(table, values, whereClause, whereArgs);
        }
    }

    /**
     * Sets the is_temporary text on every draft of a service, which moves them between the two
     * draft lists. For example, serviceID 5 with false runs "UPDATE drafts SET is_temporary =
     * 'false' WHERE service_id = 5", after which getDraftByServiceId returns them and
     * getDraftByServiceId1 does not.
     */
    public void updateDraftsTemporyFlag(Integer serviceID, boolean isTemporary) {
        DBHelper dbHelper = DBHelper.getInstance(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String sql = "UPDATE drafts SET is_temporary = '" + isTemporary + "' WHERE service_id = " + serviceID;
        db.execSQL(sql);
    }
}

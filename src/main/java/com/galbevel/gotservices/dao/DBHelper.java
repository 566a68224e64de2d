/*
 * Opens and versions the app's SQLCipher-encrypted SQLite database through one shared helper
 * object. Callers get the helper from getInstance, then a connection from getReadableDatabase or
 * getWritableDatabase, both of which pass the same key to the library. The library then calls
 * onCreate for a new file, or onUpgrade when the version stored in the file is below 87. onCreate
 * builds seven tables through the private create methods, each of which drops its table first.
 * onUpgrade replays cumulative steps chosen by the old version: it adds columns, recreates tables
 * and refills the list tables through Utils, which uses the stored context.
 */
package com.galbevel.gotservices.dao;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;

import com.galbevel.gotservices.R;
import com.galbevel.gotservices.constants.Constants;
import com.galbevel.gotservices.utils.TraceUtils;
import com.galbevel.gotservices.utils.Utils;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteDatabaseHook;
import net.sqlcipher.database.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

    public static final String TAG = "DBHelper";
    /**
     * One helper is shared process-wide and keeps the context it was first built with.
     */
    @SuppressLint("StaticFieldLeak")
    private static DBHelper instance;
    /**
     * Kept so that onUpgrade can hand it to Utils and ServicesDao while it refills tables.
     */
    private final Context context;

    private DBHelper(Context context) {
        // The file name comes from a string resource, and the null argument selects the default
        // cursor factory. The library compares 87, the schema version, with the version stored in
        // the file to decide between onCreate and onUpgrade.
        super(context, context.getString(R.string.db_name), null, 87, new SQLiteDatabaseHook() {
            @Override
            public void preKey(SQLiteDatabase database) {

            }

            @Override
            public void postKey(SQLiteDatabase database) {
                database.rawQuery("PRAGMA cipher_migrate", null).close();
            }
        });
        this.context = context;
    }

    /**
     * Builds the helper on the first call only. Later calls ignore their context argument and
     * return that same object.
     */
    public static DBHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DBHelper(context);
        }
        return instance;
    }

    /**
     * Readable and writable connections are opened with the same key string built from
     * Constants.DB_ENC_PWD.
     */
    public SQLiteDatabase getReadableDatabase() {
        return super.getReadableDatabase("1" + Constants.DB_ENC_PWD);
    }

    /**
     * Passes the same key as getReadableDatabase, since both connections open the one encrypted
     * file.
     */
    public SQLiteDatabase getWritableDatabase() {
        return super.getWritableDatabase("1" + Constants.DB_ENC_PWD);
    }

    /**
     * Runs only for a new database file and creates all seven tables in one pass. The predictive
     * numbers table also seeds its id sequence as part of its creation.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        TraceUtils.logE(TAG, "onCreate Creating table");
        //create user table
        createUsersTable(db);
        //create departments table
        createDepartmentsTable(db);
        //create services table
        createServicesTable(db);
        //create meeseva services table
        createMeeSevaServicesTable(db);
        //create predective number table
        createPredictiveNumbersTable(db);
        //create my documents table
        createMyDocumentsTable(db);
        //create drafts table
        createDraftsTable(db);
    }


    /**
     * Each block runs when oldVersion is at or below its bound, so the steps add up. For example,
     * upgrading from version 3 runs the blocks for 3, 4, 5 and every later bound up to 57, in the
     * order written.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        TraceUtils.logE(TAG, "DB onUpgrade called: oldVersion: " + oldVersion + ", newVersion: " + newVersion);
        if (oldVersion <= 1) {
            TraceUtils.logE(TAG, "DB onUpgrade called: Service list saving started.");
            Utils.saveServiceListintoServicesTable(context, db);
            TraceUtils.logE(TAG, "DB onUpgrade called: Departments list saving started.");
            Utils.saveDepartmentListintoTable(context, db);
            TraceUtils.logE(TAG, "DB onUpgrade called: Meeseva services list saving started.");
            Utils.saveMeeSevaServiceListIntoTable(context, db);
            TraceUtils.logE(TAG, "DB onUpgrade called: Saving Completed.");
        }
        if (oldVersion <= 2) {
            TraceUtils.logE(TAG, "DB onUpgrade called: Service list saving started.");
            // The row with _id 84 is removed before the services list is saved again.
            db.execSQL("DELETE FROM services WHERE _id = 84");
            Utils.saveServiceListintoServicesTable(context, db);
            TraceUtils.logE(TAG, "DB onUpgrade called: Departments list saving started.");
            Utils.saveDepartmentListintoTable(context, db);
            TraceUtils.logE(TAG, "DB onUpgrade called: Meeseva services list saving started.");
            Utils.saveMeeSevaServiceListIntoTable(context, db);
            TraceUtils.logE(TAG, "DB onUpgrade called: Saving Completed.");
        }
        // Recreating the users table discards its existing rows. The ServicesDao call gets the
        // same db handle and runs only after both tables exist.
        if (oldVersion <= 3) {
            //create my documents table
            createMyDocumentsTable(db);
            //recreate users table
            createUsersTable(db);
            //save from shared preferences
            ServicesDao.getInstance(context).resetAndSaveFromSharedPreferences(db);
        }
        if (oldVersion <= 4) {
            db.execSQL("DELETE FROM services WHERE _id = 1010");
            // Empties meeseva_services completely, so the save that follows fills the table from
            // scratch.
            db.execSQL("DELETE FROM meeseva_services");
            Utils.saveServiceListintoServicesTable(context, db);
            Utils.saveMeeSevaServiceListIntoTable(context, db);
        }
        if (oldVersion <= 5) {
            Utils.saveDepartmentListintoTable(context, db);
            Utils.saveMeeSevaServiceListIntoTable(context, db);
        }
        if (oldVersion <= 6) {
            Utils.saveDepartmentListintoTable(context, db);
            Utils.saveMeeSevaServiceListIntoTable(context, db);
        }
        if (oldVersion <= 7) {
            Utils.saveDepartmentListintoTable(context, db);
            Utils.saveMeeSevaServiceListIntoTable(context, db);
        }
        // No block has a bound of 8 alone; an old version of 8 is handled here along with 9.
        if (oldVersion <= 9) {
            Utils.saveDepartmentListintoTable(context, db);
            Utils.saveMeeSevaServiceListIntoTable(context, db);
            createDraftsTable(db);
        }
        if (oldVersion <= 10) {
            Utils.saveMeeSevaServiceListIntoTable(context, db);
            Utils.saveServiceListintoServicesTable(context, db);
        }
        if (oldVersion <= 11) {
            Utils.saveMeeSevaServiceListIntoTable(context, db);
            Utils.saveServiceListintoServicesTable(context, db);
            Utils.saveDepartmentListintoTable(context, db);
        }
        // Files that already have departments.visibility, such as those built by
        // createDepartmentsTable, skip the ALTER and only refill the three lists.
        if (oldVersion <= 42) {
            addColumnIfMissing(db, "departments",
                    "visibility", "INTEGER");
            Utils.saveMeeSevaServiceListIntoTable(context, db);
            Utils.saveServiceListintoServicesTable(context, db);
            Utils.saveDepartmentListintoTable(context, db);
        }

        // Every block from 46 through 57 asks for the same resident column. Only the first block
        // to run adds it; the later ones find it and skip. For example, upgrading from 50 runs the
        // blocks for 50 through 57, which adds resident once and saves the three lists eight
        // times.
        if (oldVersion <= 46) {
            addColumnIfMissing(db, "services",
                    "resident", "TEXT");
            Utils.saveMeeSevaServiceListIntoTable(context, db);
            Utils.saveServiceListintoServicesTable(context, db);
            Utils.saveDepartmentListintoTable(context, db);
        }

        if (oldVersion <= 47) {
            addColumnIfMissing(db, "services",
                    "resident", "TEXT");
            Utils.saveMeeSevaServiceListIntoTable(context, db);
            Utils.saveServiceListintoServicesTable(context, db);
            Utils.saveDepartmentListintoTable(context, db);
        }

        if (oldVersion <= 48) {
            addColumnIfMissing(db, "services",
                    "resident", "TEXT");
            Utils.saveMeeSevaServiceListIntoTable(context, db);
            Utils.saveServiceListintoServicesTable(context, db);
            Utils.saveDepartmentListintoTable(context, db);
        }

        if (oldVersion <= 49) {
            addColumnIfMissing(db, "services",
                    "resident", "TEXT");
            Utils.saveMeeSevaServiceListIntoTable(context, db);
            Utils.saveServiceListintoServicesTable(context, db);
            Utils.saveDepartmentListintoTable(context, db);
        }

        if (oldVersion <= 50) {
            addColumnIfMissing(db, "services",
                    "resident", "TEXT");
            Utils.saveMeeSevaServiceListIntoTable(context, db);
            Utils.saveServiceListintoServicesTable(context, db);
            Utils.saveDepartmentListintoTable(context, db);
        }

        if (oldVersion <= 51) {
            addColumnIfMissing(db, "services",
                    "resident", "TEXT");
            Utils.saveMeeSevaServiceListIntoTable(context, db);
            Utils.saveServiceListintoServicesTable(context, db);
            Utils.saveDepartmentListintoTable(context, db);
        }

        if (oldVersion <= 52) {
            addColumnIfMissing(db, "services",
                    "resident", "TEXT");
            Utils.saveMeeSevaServiceListIntoTable(context, db);
            Utils.saveServiceListintoServicesTable(context, db);
            Utils.saveDepartmentListintoTable(context, db);
        }

        if (oldVersion <= 53) {
            addColumnIfMissing(db, "services",
                    "resident", "TEXT");
            Utils.saveMeeSevaServiceListIntoTable(context, db);
            Utils.saveServiceListintoServicesTable(context, db);
            Utils.saveDepartmentListintoTable(context, db);
        }

        if (oldVersion <= 54) {
            addColumnIfMissing(db, "services",
                    "resident", "TEXT");
            Utils.saveMeeSevaServiceListIntoTable(context, db);
            Utils.saveServiceListintoServicesTable(context, db);
            Utils.saveDepartmentListintoTable(context, db);
        }

        if (oldVersion <= 55) {
            addColumnIfMissing(db, "services",
                    "resident", "TEXT");
            Utils.saveMeeSevaServiceListIntoTable(context, db);
            Utils.saveServiceListintoServicesTable(context, db);
            Utils.saveDepartmentListintoTable(context, db);
        }

        if (oldVersion <= 56) {
            addColumnIfMissing(db, "services",
                    "resident", "TEXT");
            Utils.saveMeeSevaServiceListIntoTable(context, db);
            Utils.saveServiceListintoServicesTable(context, db);
            Utils.saveDepartmentListintoTable(context, db);
        }

        // An old version from 58 to 86 matches no block, so the upgrade leaves the data as it is
        // and the library just records the new version.
        if (oldVersion <= 57) {
            addColumnIfMissing(db, "services",
                    "resident", "TEXT");
            Utils.saveMeeSevaServiceListIntoTable(context, db);
            Utils.saveServiceListintoServicesTable(context, db);
            Utils.saveDepartmentListintoTable(context, db);
        }
    }

    private void addColumnIfMissing(SQLiteDatabase db, String tableName, String columnName, String columnType) {
        boolean columnExists = false;
        Cursor c = db.rawQuery("pragma table_info(" + tableName + ")", null);
        if (c != null && c.getCount() > 0) {
            while (c.moveToNext()) {
                String colName = c.getString(1);
                if (columnName != null && columnName.equalsIgnoreCase(colName)) {
                    columnExists = true;
                }
            }
        }
        if (!columnExists)
            db.execSQL("ALTER TABLE " + tableName + " ADD COLUMN " + columnName + " " + columnType);
    }

    /**
     * Each create method drops its table first, so calling one on a populated file discards that
     * table's rows.
     */
    private void createMyDocumentsTable(SQLiteDatabase db) {
        TraceUtils.logE(TAG, "Creating table: my_documents");
        db.execSQL("DROP TABLE IF EXISTS my_documents");
        db.execSQL("CREATE TABLE my_documents(_id INTEGER PRIMARY KEY NOT NULL, name_e TEXT, name_t TEXT, file_path TEXT, mime_type TEXT, file_type TEXT, file_size TEXT, doc_key TEXT, doc_enabled TEXT)");
    }

    private void createUsersTable(SQLiteDatabase db) {
        TraceUtils.logE(TAG, "Creating table: users");
        db.execSQL("DROP TABLE IF EXISTS users");
        db.execSQL("CREATE TABLE users(_id INTEGER PRIMARY KEY NOT NULL, f_name TEXT, l_name TEXT, mobile TEXT, email TEXT, dob TEXT, aadhar TEXT)");
    }

    private void createDepartmentsTable(SQLiteDatabase db) {
        TraceUtils.logE(TAG, "Creating table: departments");
        db.execSQL("DROP TABLE IF EXISTS departments");
        db.execSQL("CREATE TABLE departments(_id INTEGER PRIMARY KEY NOT NULL, name_t TEXT, name_e TEXT, desc_t TEXT, desc_e TEXT, visibility INTEGER)");
    }

    private void createDraftsTable(SQLiteDatabase db) {
        TraceUtils.logE(TAG, "Creating table: drafts");
        db.execSQL("DROP TABLE IF EXISTS drafts");
        db.execSQL("CREATE TABLE drafts(_id INTEGER PRIMARY KEY NOT NULL, draft_id INTEGER, service_id INTEGER, req_param TEXT, response_obj TEXT, is_temporary TEXT)");
    }

    private void createServicesTable(SQLiteDatabase db) {
        TraceUtils.logE(TAG, "Creating table: services");
        db.execSQL("DROP TABLE IF EXISTS services");
        // visibility and resident are already part of this definition, so the upgrade steps that
        // add them find them present on new files.
        db.execSQL("CREATE TABLE services(_id INTEGER PRIMARY KEY NOT NULL, name TEXT, description TEXT, favorite INTEGER, img_src TEXT, parent_id TEXT, usage_count INTEGER, last_used_timme INTEGER, display_order INTEGER, name_t TEXT, description_t TEXT, sub_title TEXT, sub_title_t TEXT, visibility INTEGER, resident TEXT)");
    }

    private void createMeeSevaServicesTable(SQLiteDatabase db) {
        TraceUtils.logE(TAG, "Creating table: meeseva_services");
        db.execSQL("DROP TABLE IF EXISTS meeseva_services");
        // Like services, this table already has its visibility column at creation.
        db.execSQL("CREATE TABLE meeseva_services(_id INTEGER PRIMARY KEY NOT NULL, dept_id INTEGER, name TEXT, dept TEXT, dept_order INTEGER, service_order INTEGER, category_type INTEGER, description TEXT, name_t TEXT, description_t TEXT, dept_t TEXT, child_dept_id INTEGER, visibility INTEGER, common_desc_e TEXT, common_desc_t TEXT)");
    }

    private void createPredictiveNumbersTable(SQLiteDatabase db) {
        TraceUtils.logE(TAG, "Creating table: predective_numbers");
        db.execSQL("DROP TABLE IF EXISTS predective_numbers");
        // The UNIQUE clause rejects a second row with the same number, type and login_id. The same
        // number can still be stored under a different type or login_id.
        db.execSQL("CREATE TABLE predective_numbers(_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, number TEXT, type INTEGER, login_id TEXT, UNIQUE(number, type, login_id))");
        // Must follow the CREATE, because sqlite_sequence exists only once a table using
        // AUTOINCREMENT has been created.
        insertPredictiveSequence(db, System.currentTimeMillis());
    }

    private void insertPredictiveSequence(SQLiteDatabase db, long startTime) {
        // AUTOINCREMENT hands out ids above the stored seq. If startTime were 5000, the first
        // saved number would get _id 5001, and ids would keep rising from there.
        db.execSQL("INSERT INTO sqlite_sequence(name, seq) VALUES('predective_numbers', " + startTime + ")");
    }

}

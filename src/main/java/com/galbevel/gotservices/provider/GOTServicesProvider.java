/*
 * Lets other components read the tables of the DBHelper database through content URIs. Each URI
 * path is matched to an index into TABLES, table() turns that index back into the table name, and
 * query runs one select on the readable database with the caller's projection, selection,
 * arguments and sort order. getType reports a list type for the same table, and every write method
 * throws. The nested holders give callers the content URI of each table and its full column list.
 */
package com.galbevel.gotservices.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import com.galbevel.gotservices.dao.DBHelper;

/**
 * The app's services database (DBHelper) as a read-only content provider: content://AUTHORITY/
 * followed by a table's name lists that table's rows. Its nested classes hold the columns of the
 * tables, in the order in which the tables define them: the dto classes read a row by these
 * positions (ServiceDto.load, MeeSevaService.load, Department.load, Draft.load,
 * MyDocument.loadCursor).
 */
public final class GOTServicesProvider extends ContentProvider {

    public static final String AUTHORITY = "com.galbevel.gotservices.provider";
    private static final String[] TABLES = {"services", "meeseva_services", "departments", "drafts", "my_documents"};
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // Runs once when the class loads, so every table is registered before any query or getType
        // call.
        for (int i = 0; i < TABLES.length; i++) {
            uriMatcher.addURI(AUTHORITY, TABLES[i], i);
        }
    }

    @Override
    public boolean onCreate() {
        // Nothing is opened here; each query gets the DBHelper instance itself.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Grouping and having are null, so the query returns the table's plain rows; this code
        // sets no notification URI on the cursor.
        return DBHelper.getInstance(getContext()).getReadableDatabase()
                .query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        // For the drafts URI this gives
        // "vnd.android.cursor.dir/vnd.com.galbevel.gotservices.provider.drafts"; it is always a
        // list type, since a URI names a whole table.
        return "vnd.android.cursor.dir/vnd." + AUTHORITY + "." + table(uri);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Every write method throws, so no caller can change the database through this provider.
        throw new UnsupportedOperationException("Read-only: " + uri);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Read-only: " + uri);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Read-only: " + uri);
    }

    private static String table(Uri uri) {
        int match = uriMatcher.match(uri);
        // An unmatched URI throws IllegalArgumentException out of query and getType alike.
        if (match == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        return TABLES[match];
    }

    /** The "services" table: the home categories and the services under them. */
    public static final class Services {
        /**
         * The path must equal the matching TABLES entry, or table() rejects the URI.
         */
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/services");
        public static final String[] ALL_COLUMNS = {"_id", "name", "description", "favorite", "img_src",
                "parent_id", "usage_count", "last_used_timme", "display_order", "name_t", "description_t",
                "sub_title", "sub_title_t", "visibility", "resident"};

        /**
         * Private constructor: the holder only carries constants.
         */
        private Services() {
        }
    }

    /** The "meeseva_services" table: the services of each department. */
    public static final class MeeSevaServices {
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/meeseva_services");
        public static final String[] ALL_COLUMNS = {"_id", "dept_id", "name", "dept", "dept_order",
                "service_order", "category_type", "description", "name_t", "description_t", "dept_t",
                "child_dept_id", "visibility", "common_desc_e", "common_desc_t"};

        private MeeSevaServices() {
        }
    }

    /** The "departments" table. */
    public static final class Departments {
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/departments");
        public static final String[] ALL_COLUMNS = {"_id", "name_t", "name_e", "desc_t", "desc_e", "visibility"};

        private Departments() {
        }
    }

    /** The "drafts" table: the forms that the user saved to finish later. */
    public static final class Drafts {
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/drafts");
        public static final String[] ALL_COLUMNS = {"_id", "draft_id", "service_id", "req_param",
                "response_obj", "is_temporary"};

        private Drafts() {
        }
    }

    /** The "my_documents" table: the documents that the user keeps for later uploads. */
    public static final class MyDocuments {
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/my_documents");
        public static final String[] ALL_COLUMNS = {"_id", "name_e", "name_t", "file_path", "mime_type",
                "file_type", "file_size", "doc_key", "doc_enabled"};

        private MyDocuments() {
        }
    }
}

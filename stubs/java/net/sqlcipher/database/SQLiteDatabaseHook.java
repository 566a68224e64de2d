package net.sqlcipher.database;

/**
 * Stand-in for SQLCipher's net.sqlcipher.database.SQLiteDatabaseHook (android-database-sqlcipher):
 * the calls made around keying a database as it is opened. SQLCipher's native library runs only
 * on Android, so this package hands on to android.database.sqlite, and the stand-in
 * SQLiteOpenHelper calls preKey and then postKey each time it opens the database file.
 */
public interface SQLiteDatabaseHook {

    void preKey(SQLiteDatabase database);

    void postKey(SQLiteDatabase database);
}

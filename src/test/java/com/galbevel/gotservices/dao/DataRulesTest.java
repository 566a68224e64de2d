/*
 * Checks the stored data the app's start and screens depend on, under Robolectric. ServicesDao
 * must keep one row per service id and a single row in users. CacheManager must give back only
 * answers whose resCode is 000 and write them so that their plain text is not in the file. Rows
 * are read back with raw SQL through DBHelper's readable database, so the tests see the actual
 * tables rather than the DAO's own view of them.
 */
package com.galbevel.gotservices.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import com.galbevel.gotservices.cache.CacheManager;
import com.galbevel.gotservices.constants.Constants;
import com.galbevel.gotservices.dto.ServiceDto;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

/**
 * The data rules that the app's start and its screens rest on: the database (through the SQLCipher
 * replacement) gets its schema and keeps the service list and the registered user, and the cache
 * gives back only successful gateway answers, stored encrypted.
 */
@RunWith(RobolectricTestRunner.class)
public class DataRulesTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // DBHelper and ServicesDao keep the first context for the life of the process; each test
        // has a new application and files directory.
        clearSingleton(DBHelper.class);
        clearSingleton(ServicesDao.class);
    }

    @Test
    public void serviceListIsStoredOnceAndUpdatedInPlace() {
        ServicesDao servicesDao = ServicesDao.getInstance(context);
        // Before any save, no services data is reported.
        assertFalse(servicesDao.isServiceAvailable("services"));

        ServiceDto service = new ServiceDto();
        service.setId(16);
        service.setName("Income Certificate");
        servicesDao.save(service, null);
        service.setName("Income Certificate (new)");
        // Saving the same id twice must update the row in place: the query below expects one row
        // for id 16, with the later name.
        servicesDao.save(service, null);

        assertTrue(servicesDao.isServiceAvailable("services"));
        Cursor cursor = DBHelper.getInstance(context).getReadableDatabase()
                .rawQuery("SELECT name FROM services WHERE _id = ?", new String[]{"16"});
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        assertEquals("Income Certificate (new)", cursor.getString(0));
        cursor.close();
    }

    @Test
    public void registeredUserIsTheOneRowOfTheUsersTable() {
        APIDao apiDao = APIDao.getInstance(context);
        apiDao.storeString("userMobileNumber", "9876543210");
        apiDao.storeString("firstname", "Ravi");
        // Copies the values stored through APIDao into users. Called twice, it must replace the
        // row rather than add one, so one row holds the later first name.
        ServicesDao.getInstance(context).resetAndSaveFromSharedPreferences();
        apiDao.storeString("firstname", "Ravi Kumar");
        ServicesDao.getInstance(context).resetAndSaveFromSharedPreferences();

        Cursor cursor = DBHelper.getInstance(context).getReadableDatabase()
                .rawQuery("SELECT mobile, f_name FROM users", null);
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        assertEquals("9876543210", cursor.getString(0));
        assertEquals("Ravi Kumar", cursor.getString(1));
        cursor.close();
    }

    @Test
    public void cacheKeepsOnlySuccessfulAnswersAndStoresThemEncrypted() throws Exception {
        // The banner text is non-ASCII, so the round trip also checks that the cache keeps the
        // characters intact.
        String answer = "{\"resCode\":\"000\",\"banners\":[\"\u0c39\u0c48\u0c26\u0c30\u0c3e\u0c2c\u0c3e\u0c26\u0c4d\"]}";
        CacheManager cache = CacheManager.getInstance(context);
        cache.setCache("home_banners_info_newen", 1, answer);
        cache.setCache("failed_answer", 1, "{\"resCode\":\"101\",\"resDesc\":\"Try again\"}");

        assertEquals(answer, cache.getCache("home_banners_info_newen", 1));
        // An answer with a resCode other than 000 is not kept, so getCache gives null.
        assertNull(cache.getCache("failed_answer", 1));
        // The cache file is named by the key's String.hashCode, under the cache temp path.
        File stored = new File(Constants.getCacheTempPath(context), String.valueOf("home_banners_info_newen".hashCode()));
        // ISO-8859-1 maps every byte to one char, so any stored bytes can be searched as text. The
        // plain word banners must not appear in them.
        assertFalse(new String(Files.readAllBytes(stored.toPath()), "ISO-8859-1").contains("banners"));
    }

    private static void clearSingleton(Class<?> type) throws Exception {
        // Sets the static field named instance to null, so the next getInstance builds a new
        // object on the current test's context.
        Field instance = type.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }
}

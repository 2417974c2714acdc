/*
 * Checks that DbLib creates a database named "fennebex" with media and content tables. It also
 * checks that onUpgrade from version 1 to 2 leaves both tables present but empty.
 */
package com.fennebex.fennebex;

import static org.junit.Assert.assertEquals;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DbLibTest {
    @Test
    public void createsMediaAndContentAndAVersionRiseEmptiesThem() {
        DbLib dbLib = new DbLib(RuntimeEnvironment.getApplication());
        SQLiteDatabase db = dbLib.getWritableDatabase();
        assertEquals("fennebex", dbLib.getDatabaseName());
        // sqlite_master lists the schema's objects. Two matching table names means both tables
        // were created.
        assertEquals(2, DatabaseUtils.longForQuery(db,
                "SELECT count(*) FROM sqlite_master WHERE type = 'table' AND name IN ('media', 'content')", null));
        db.execSQL("INSERT INTO media (name, datablock, type) VALUES ('logo', 'data', 1)");
        db.execSQL("INSERT INTO content (title, type, content, ver) VALUES ('About', 1, 'text', 1)");

        // Each table held one row before this call, so the zero counts below can only come from
        // the upgrade.
        dbLib.onUpgrade(db, 1, 2);
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "media"));
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "content"));
    }
}

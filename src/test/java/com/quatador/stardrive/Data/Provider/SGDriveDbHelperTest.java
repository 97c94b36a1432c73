package com.quatador.stardrive.Data.Provider;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SGDriveDbHelperTest {

    @Test
    public void schemaStoresAndReadsBackAUser() {
        SQLiteDatabase db = new SGDriveDbHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        ContentValues user = new ContentValues();
        user.put("user_id", "u1");
        user.put("email", "a@b.c");
        db.insertOrThrow("user", null, user);
        try (Cursor c = db.rawQuery("SELECT email FROM user WHERE user_id = ?", new String[]{"u1"})) {
            c.moveToFirst();
            assertEquals("a@b.c", c.getString(0));
        }
    }
}

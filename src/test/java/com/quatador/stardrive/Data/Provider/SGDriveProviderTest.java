/*
 * Exercises the SGDrive content provider through the application's ContentResolver. Each write is
 * checked both by its return value and by the SYNC_FINISHED broadcasts it sends, which drain reads
 * as table URIs and then clears, so every check sees only the broadcasts since the previous drain.
 * trip builds a complete trip row that tests alter to provoke failures, and count reads row counts
 * back through the resolver. Successful writes send one broadcast each; failed writes show up only
 * in their return values.
 */
package com.quatador.stardrive.Data.Provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The provider as the manifest registers it, reached through a ContentResolver. */
@RunWith(RobolectricTestRunner.class)
public class SGDriveProviderTest {

    private ContentResolver cr;

    /** The URIs of the SYNC_FINISHED broadcasts sent since the last call. */
    private List<Uri> drain() {
        List<Uri> out = new ArrayList<>();
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            // Any other broadcast action fails the test here.
            assertEquals("com.quatador.stardrive.SYNC_FINISHED", i.getAction());
            out.add(Uri.parse(i.getStringExtra("URI")));
        }
        // Clearing makes the next drain return only broadcasts sent after this call.
        shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
        return out;
    }

    @Before
    public void setUp() {
        cr = RuntimeEnvironment.getApplication().getContentResolver();
    }

    private static ContentValues trip(String serverId) {
        ContentValues v = new ContentValues();
        v.put("server_trip_id", serverId);
        // The device id is derived from the server id, so "s1" gives "ds1"; removing it is how the
        // second test makes a row invalid.
        v.put("device_trip_id", "d" + serverId);
        v.put("user_id", 7);
        return v;
    }

    private int count(Uri uri, String where, String... args) {
        // Try-with-resources closes the cursor once the count is read.
        try (Cursor c = cr.query(uri, null, where, args, null)) {
            return c.getCount();
        }
    }

    @Test
    public void writesThroughTheResolverAndTellsTheScreenWhichTableChanged() {
        Uri trips = SGDriveContract.TripEntry.CONTENT_URI;
        // Both rows go in with one call and send a single broadcast naming the trips table.
        assertEquals(2, cr.bulkInsert(trips, new ContentValues[]{trip("s1"), trip("s2")}));
        assertEquals(List.of(trips), drain());

        ContentValues score = new ContentValues();
        score.put("user_id", "7");
        score.put("global", 80);
        Uri inserted = cr.insert(SGDriveContract.ScoreEntry.CONTENT_URI, score);
        assertEquals(List.of(SGDriveContract.ScoreEntry.CONTENT_URI), drain());
        try (Cursor c = cr.query(SGDriveContract.ScoreEntry.CONTENT_URI, new String[]{"_id", "global"}, null, null, null)) {
            c.moveToFirst();
            // The last path segment of the returned URI is the new row's _id.
            assertEquals(inserted.getLastPathSegment(), c.getString(0));
            assertEquals(80, c.getInt(1));
        }

        ContentValues speed = new ContentValues();
        speed.put("speed", 90);
        assertEquals(1, cr.update(trips, speed, "server_trip_id = ?", new String[]{"s2"}));
        assertEquals(1, count(trips, "speed = 90"));
        assertEquals(1, cr.delete(trips, "server_trip_id = ?", new String[]{"s1"}));
        // The update and the delete each send one broadcast, in that order.
        assertEquals(List.of(trips, trips), drain());
        // Only the s2 row is left.
        assertEquals(1, count(trips, null));
    }

    @Test
    public void failedWritesReportThroughTheirResultAndSendNoBroadcast() {
        Uri trips = SGDriveContract.TripEntry.CONTENT_URI;
        ContentValues noDeviceId = trip("s2");
        noDeviceId.remove("device_trip_id");
        // device_trip_id is NOT NULL: the batch reports 0, the row before the bad one stays.
        assertEquals(0, cr.bulkInsert(trips, new ContentValues[]{trip("s1"), noDeviceId}));
        // A failed single insert returns null instead of throwing.
        assertNull(cr.insert(trips, noDeviceId));
        ContentValues unknown = new ContentValues();
        unknown.put("no_such_column", 1);
        // An unknown column makes the update report -1.
        assertEquals(-1, cr.update(trips, unknown, null, null));
        assertEquals(List.of(), drain());
        // The one row left is s1, inserted before the bad row of the failed batch.
        assertEquals(1, count(trips, null));

        // The URI insert returns names the row for user/# delete, which ignores the selection.
        ContentValues user = new ContentValues();
        user.put("email", "a@b.c");
        Uri first = cr.insert(SGDriveContract.UserEntry.CONTENT_URI, user);
        cr.insert(SGDriveContract.UserEntry.CONTENT_URI, user);
        // Both users match the selection, but deleting through the row URI removes only the first,
        // so one matching user remains.
        assertEquals(1, cr.delete(first, "email = ?", new String[]{"a@b.c"}));
        assertEquals(1, count(SGDriveContract.UserEntry.CONTENT_URI, "email = ?", "a@b.c"));
    }
}

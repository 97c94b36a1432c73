package com.quatador.stardrive.Ui.Activite;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.Intent;
import android.content.SyncResult;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quatador.stardrive.Data.Provider.SGDriveContentHelper;
import com.quatador.stardrive.Data.Provider.SGDriveContract;
import com.quatador.stardrive.Data.SyncAdapter.SGDriveSyncService;
import com.quatador.stardrive.SgdriveApplication;
import com.quatador.stardrive.Tools.Utility;
import com.quatador.stardrive.Ui.Root.RootActivity;
import com.quatador.stardrive.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class ActiviteExploreTest {
    private BackendServer server;
    private ContentResolver cr;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start(0);
        SgdriveApplication.CurrentEnvironnement = server.baseUrl();
        cr = RuntimeEnvironment.getApplication().getContentResolver();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void explore() throws Exception {
        Utility.RegisterLoggedUser("pilote@example.com", "Pilote2024", "Pilote", "101", cr);
        new com.quatador.stardrive.Data.SyncAdapter.SGDriveSyncAdapter(RuntimeEnvironment.getApplication(), true).onPerformSync(new Account("sgdriveuser", "com.quatador.stardrive.Data.Provider.syncaccount"), new Bundle(), SGDriveContract.CONTENT_AUTHORITY, null, new SyncResult());
        System.out.println("PERFORMED");
        for (int i = 0; i < 200; i++) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20); }
        Cursor c = cr.query(SGDriveContract.UserEntry.CONTENT_URI, new String[]{"level_name", "level", "experience"}, null, null, null);
        while (c.moveToNext()) System.out.println("USER " + c.getString(0) + " " + c.getString(1) + " " + c.getString(2));
        c = cr.query(SGDriveContract.TimelineEntry.CONTENT_URI, null, null, null, null);
        while (c.moveToNext()) { StringBuilder b = new StringBuilder("TL"); for (int k = 0; k < c.getColumnCount(); k++) b.append(" ").append(c.getColumnName(k)).append("=").append(c.getString(k)); System.out.println(b); }
        c = cr.query(SGDriveContract.AchievementEntry.CONTENT_URI, null, null, null, null);
        while (c.moveToNext()) { StringBuilder b = new StringBuilder("ACH"); for (int k = 0; k < c.getColumnCount(); k++) b.append(" ").append(c.getColumnName(k)).append("=").append(c.getString(k)); System.out.println(b); }
        RootActivity root = Robolectric.buildActivity(RootActivity.class).setup().get();
        for (int i = 0; i < 50; i++) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20); }
        root.setTab(4);
        for (int i = 0; i < 100; i++) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20); }
        print(root.findViewById(R.id.activite_tabLayout).getRootView(), "");
    }

    static void print(View v, String in) {
        String s = in + v.getClass().getSimpleName() + " " + (v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "") + " vis=" + v.getVisibility() + " w=" + v.getWidth() + " h=" + v.getHeight();
        if (v instanceof TextView) s += " '" + ((TextView) v).getText() + "'";
        System.out.println(s);
        if (v instanceof ViewGroup && v.getVisibility() == View.VISIBLE)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i), in + " ");
    }
}

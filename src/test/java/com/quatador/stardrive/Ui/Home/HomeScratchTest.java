package com.quatador.stardrive.Ui.Home;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quatador.stardrive.Data.Provider.SGDriveContentHelper;
import com.quatador.stardrive.Data.Provider.SGDriveContract;
import com.quatador.stardrive.R;
import com.quatador.stardrive.SgdriveApplication;
import com.quatador.stardrive.Tools.Utility;
import com.quatador.stardrive.Ui.Root.RootActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeScratchTest {
    void dump(View v, String ind) {
        if (v instanceof TextView) System.out.println(ind + ((TextView) v).getText());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), ind + " ");
    }
    void png(View root, String f) throws Exception {
        Bitmap b = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        try (FileOutputStream o = new FileOutputStream(f)) { b.compress(Bitmap.CompressFormat.PNG, 100, o); }
    }
    @Test public void explore() throws Exception {
        BackendServer server = BackendServer.start(0);
        SgdriveApplication.CurrentEnvironnement = server.baseUrl();
        ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
        Utility.RegisterLoggedUser("pilote@example.com", "Pilote2024", "Pilote", "101", cr);
        ContentValues s = new ContentValues();
        s.put("user_id", "101"); s.put("acceleration", 60); s.put("break", 70); s.put("turn", 80); s.put("speed", 90); s.put("global", 75);
        cr.insert(SGDriveContract.ScoreEntry.CONTENT_URI, s);
        SGDriveContentHelper.UpdateLoggedUserParameter(cr, "level", "2");
        SGDriveContentHelper.UpdateLoggedUserParameter(cr, "level_name", "level_2_name");
        SGDriveContentHelper.UpdateLoggedUserParameter(cr, "experience", 40);
        SGDriveContentHelper.UpdateLoggedUserParameter(cr, "challengeparticipation", 1);
        SGDriveContentHelper.UpdateLoggedUserParameter(cr, "points", "120");
        for (double d : new double[]{12.5, 3.25}) { ContentValues t = new ContentValues(); t.put("user_id", "101"); t.put("distance", d); t.put("server_trip_id", "t" + d); cr.insert(SGDriveContract.TripEntry.CONTENT_URI, t); }
        RootActivity root = Robolectric.buildActivity(RootActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        dump(root.findViewById(R.id.home_mainContent), "");
        png(root.getWindow().getDecorView(), "/tmp/home-home.png");
        View sv = root.findViewById(R.id.home_statView);
        System.out.println("statview " + sv.getWidth() + "x" + sv.getHeight());
        server.stop();
    }
}

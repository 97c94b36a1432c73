package com.quatador.stardrive.Ui.Home;

import static org.robolectric.Shadows.shadowOf;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import com.quatador.stardrive.Data.Provider.SGDriveContract;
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
public class HomeShotTmp {
    @Test public void shot() throws Exception {
        BackendServer server = BackendServer.start(0);
        SgdriveApplication.CurrentEnvironnement = server.baseUrl();
        ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
        Utility.RegisterLoggedUser("pilote@example.com", "Pilote2024", "Pilote", "101", cr);
        ContentValues s = new ContentValues();
        s.put("user_id", "101"); s.put("acceleration", 60); s.put("break", 70); s.put("turn", 80); s.put("speed", 90); s.put("global", 75);
        cr.insert(SGDriveContract.ScoreEntry.CONTENT_URI, s);
        RootActivity root = Robolectric.buildActivity(RootActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        View v = root.getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        try (FileOutputStream o = new FileOutputStream("/tmp/home-home2.png")) { b.compress(Bitmap.CompressFormat.PNG, 100, o); }
        server.stop();
    }
}

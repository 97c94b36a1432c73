package tmpsettings;

import static org.robolectric.Shadows.shadowOf;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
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
public class ShotTmp {
    @Test
    public void shot() throws Exception {
        BackendServer server = BackendServer.start(0);
        SgdriveApplication.CurrentEnvironnement = server.baseUrl();
        Utility.RegisterLoggedUser("pilote@example.com", "Pilote2024", "Pilote", "101", RuntimeEnvironment.getApplication().getContentResolver());
        RootActivity root = Robolectric.buildActivity(RootActivity.class).setup().get();
        root.setTab(0);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        save(root, "/tmp/settings-list.png");
        root.findViewById(R.id.parameter_preferenceNotifications).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        save(root, "/tmp/settings-notif.png");
        server.stop();
    }
    private void save(RootActivity root, String f) throws Exception {
        View v = root.getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        try (FileOutputStream o = new FileOutputStream(f)) { b.compress(Bitmap.CompressFormat.PNG, 100, o); }
    }
}

/*
 * Runs the app under Robolectric where a device would run it: main-looper time moves only when it
 * is idled, 4 s for each activity opened, at most 10 activities are followed, and an intent with
 * no component, which a device would resolve, ends the walk.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import backend.BackendServer;

/**
 * Stand-in for the device that hosts the app, not part of it: Robolectric opens the launcher
 * activity the manifest names, with the backend stand-in running on this machine, lets the main
 * looper run (the splash moves on after its 3 s), follows each activity the app starts, then
 * prints the activity that shows with its visible texts and saves a PNG screenshot of it.
 * Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        BackendServer server = BackendServer.start(0);
        com.quatador.stardrive.SgdriveApplication.CurrentEnvironnement = server.baseUrl();
        try {
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager()
                    .queryIntentActivities(launch, 0);
            if (launchers.isEmpty()) {
                throw new IllegalStateException("The manifest names no launcher activity");
            }
            Intent intent = launch.setClassName(RuntimeEnvironment.getApplication(),
                    launchers.get(0).activityInfo.name);
            Activity shown = null;
            for (int opened = 0; intent != null && opened < 10; opened++) {
                Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
                        .asSubclass(Activity.class);
                Activity activity = Robolectric.buildActivity(type, intent).setup().get();
                System.out.println("Opened " + type.getName());
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
                intent = shadowOf(activity).getNextStartedActivity();
                if (intent != null && intent.getComponent() == null) {
                    System.out.println("Asked the system for " + intent);
                    intent = null;
                }
                if (!activity.isFinishing() || intent == null) {
                    shown = activity;
                }
            }
            View root = shown.getWindow().getDecorView();
            System.out.println("Showing " + shown.getClass().getName());
            printTexts(root);
            Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                    Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File(System.getProperty("start.screenshot", "target/screen.png")).getAbsoluteFile();
            png.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: " + png);
        } finally {
            server.stop();
        }
    }

    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

// The start command: starts the stand-in server (stubs/server) and points the HTTP proxy at it, then starts
// the launcher activity from AndroidManifest.xml under Robolectric, prints its view tree and saves a
// rendering of the screen to target/screen.png. Each SMS code that the server makes is printed.
// Run: mvn -B -q test -Dtest=RunApp  (-Dapp.seconds=N keeps the main looper running N seconds first;
// -Dapp.activity=<class> starts that activity instead of the launcher, -Dapp.service=<class> starts that service
// first).
// The class name matches none of Surefire's default patterns, so a plain `mvn test` never runs it.
package com.zenvenor.thirteen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import standin.BackendServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp {
    @Test
    public void run() throws Exception {
        BackendServer server = BackendServer.start().useAsProxy();
        // Printing the codes lets registration be finished by hand from the console.
        server.onCode((phone, code) -> System.out.println("SMS code for " + phone + ": " + code));
        Context ctx = RuntimeEnvironment.getApplication();
        if (System.getProperty("app.service") != null) {
            // The service gets flags 0 and start id 1, before the activity starts.
            Robolectric.buildService(Class.forName(System.getProperty("app.service")).asSubclass(Service.class))
                    .create().startCommand(0, 1);
        }
        Intent launch = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
        Class<? extends Activity> cls = Class.forName(System.getProperty("app.activity",
                launch.getComponent().getClassName())).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, launch).setup().get();
        // With the default 0 seconds, the loop below idles once.
        long until = System.currentTimeMillis() + Long.getLong("app.seconds", 0L) * 1000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            // Real sleeps between idles give the app's request threads time to answer.
            Thread.sleep(50);
        } while (System.currentTimeMillis() < until);
        View d = activity.getWindow().getDecorView();
        dump(d, "");
        // The decor view has its size from setup(), so the bitmap matches the screen.
        Bitmap b = Bitmap.createBitmap(d.getWidth(), d.getHeight(), Bitmap.Config.ARGB_8888);
        d.draw(new Canvas(b));
        // A relative path from the working directory. The target directory must exist.
        try (FileOutputStream o = new FileOutputStream("target/screen.png")) {
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        server.stop();
    }

    private static void dump(View v, String indent) {
        // Views without an id print without the "#name" part.
        String id = v.getId() == View.NO_ID ? "" : " #" + v.getResources().getResourceEntryName(v.getId());
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        System.out.println(indent + v.getClass().getSimpleName() + id + text);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), indent + "  ");
        }
    }
}

/*
 * The start: runs the app on this machine as a user would. It starts the stand-in server (stubs/) on
 * 127.0.0.1, points the app's API URL at it, launches the manifest's launcher activity under Robolectric
 * (the host here), lets the start-up calls finish, prints the screen shown with its texts and saves it as
 * target/screen.png. The system property "latest" is the stand-in server's latest app version.
 */
package com.obnolia.wh41nv;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obnolia.wh41nv.geturl.UrlValueUtils;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.io.FileOutputStream;
import java.io.OutputStream;

import server.StandInServer;

import static org.robolectric.Shadows.shadowOf;

public class Start {

    /**
     * True only when os.arch is amd64 or x86_64. It decides both the graphics mode set in main and
     * whether the test writes a PNG, so the two choices always agree.
     */
    static boolean nativeGraphics = System.getProperty("os.arch").matches("amd64|x86_64");

    public static void main(String[] args) {
        if (nativeGraphics) {
            // The property is set before JUnitCore starts the Robolectric runner, so the sandbox
            // it builds for Screen sees native graphics mode.
            System.setProperty("robolectric.graphicsMode", "NATIVE");
        }
        // Screen runs in this same process. Failures are only printed as stack traces, and the
        // exit status (0 or 1) is the only other signal of the result.
        Result result = new JUnitCore().run(Screen.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public static class Screen {

        @Test
        public void start() throws Exception {
            // Without -Dlatest, the server reports 1.0 as the newest version.
            StandInServer server = new StandInServer(System.getProperty("latest", "1.0"));
            // The API URL is set before the launch, because the activity's start-up calls read it
            // while setup() runs.
            UrlValueUtils.setApiUrl(server.url);
            Context context = RuntimeEnvironment.getApplication();
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            Activity activity = launch(intent);
            // Polls up to 200 rounds of 50 ms, about 10 seconds, until anything is logged under
            // the tag "update". If nothing is logged, the loop simply runs out and the screen is
            // captured as it stands.
            for (int i = 0; i < 200 && ShadowLog.getLogsForTag("update").isEmpty(); i++) {
                idle(50);
            }
            // After the first "update" log line, 200 ms more lets callbacks still posted to the
            // main thread run.
            idle(200);
            // If the launcher activity started another one, only that single next activity is
            // built and shown; further hops are not followed.
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                activity = launch(next);
                idle(500);
            }
            System.out.println("Screen: " + activity.getClass().getName());
            View decor = activity.getWindow().getDecorView();
            print(decor);
            if (nativeGraphics) {
                // The decor view has been measured and laid out by setup() and the idles, so its
                // width and height are nonzero here.
                Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
                decor.draw(new Canvas(bitmap));
                try (OutputStream out = new FileOutputStream("target/screen.png")) {
                    // PNG is lossless, so the quality value of 100 has no effect on the output.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                System.out.println("Saved target/screen.png");
            } else {
                System.out.println("No PNG: Robolectric's native graphics has no library for " + System.getProperty("os.arch"));
            }
            server.stop();
        }

        @SuppressWarnings("unchecked")
        private static Activity launch(Intent intent) throws ClassNotFoundException {
            // The class comes from the intent's component name. Both the launcher intent and a
            // recorded next intent carry an explicit component.
            Class<? extends Activity> clazz = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // setup() takes the activity through create, start, resume and visible, so its views
            // are attached and laid out when it is returned.
            return Robolectric.buildActivity(clazz, intent).setup().get();
        }

        private static void idle(long millis) throws InterruptedException {
            // The real sleep gives background threads time to post their results. idle() then runs
            // everything queued on the main looper.
            Thread.sleep(millis);
            shadowOf(Looper.getMainLooper()).idle();
        }

        /**
         * Depth-first walk that prints the text of every nonblank TextView, including subclasses
         * such as buttons. An invisible or gone view stops the walk for its whole subtree, even if
         * its children are marked visible.
         */
        private static void print(View view) {
            if (view.getVisibility() != View.VISIBLE) {
                return;
            }
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                System.out.println("  " + ((TextView) view).getText());
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    print(((ViewGroup) view).getChildAt(i));
                }
            }
        }
    }
}

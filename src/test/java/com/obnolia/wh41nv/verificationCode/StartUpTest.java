/*
 * Covers start-up: finding the API address from mirror files, dropping that address when the API
 * fails, and the update offer that follows, which depends on the version the server reports. Tests
 * wait on the log tags "BaseActivity" and "update" because each step finishes on a network thread.
 */
package com.obnolia.wh41nv.verificationCode;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.widget.Button;
import android.widget.TextView;

import com.obnolia.wh41nv.R;
import com.obnolia.wh41nv.geturl.UrlValueUtils;
import com.obnolia.wh41nv.update.UpdateActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

import server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

/** Start-up finds the API server, calls it, and offers an app update. */
public class StartUpTest extends AppTest {

    @Test
    public void mirrorsNameTheApiServerAndNoneLeavesItUnknown() throws Exception {
        // With no address known, start-up's own mirror lookup must leave the address unknown; the
        // "BaseActivity" log marks that the lookup has finished.
        UrlValueUtils.setApiUrl("");
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        awaitLog("BaseActivity");
        assertEquals("", UrlValueUtils.getApiUrl());

        String dead = deadServer();
        // The first mirror is this server and the second is a dead one. The server's reply makes
        // its own URL the API address, and start-up then goes on to the update check.
        activity.checkUrl(server.url + "/icon/a.jpg", dead + "/icon/b.jpg", activity.requestListener);
        awaitLog("update");
        assertEquals(server.url, UrlValueUtils.getApiUrl());
    }

    @Test
    public void failingApiDropsItsUrlAndAsksTheMirrorsAgain() throws Exception {
        // An address that refuses connections must be cleared and the mirrors queried again, which
        // shows as two checkUrl runs.
        UrlValueUtils.setApiUrl(deadServer());
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        awaitLog("BaseActivity");
        assertEquals("", UrlValueUtils.getApiUrl());
        assertEquals(2, activity.checkUrlTimes);

        // With both mirrors on the live server, start-up recovers and logs the update check.
        activity.checkUrl(server.url + "/icon/a.jpg", server.url + "/icon/b.jpg", activity.requestListener);
        awaitLog("update");
    }

    @Test
    public void newerVersionOpensTheUpdateScreen() throws Exception {
        server.stop();
        useServer(new StandInServer("1.2.1"));
        startUp();
        // This peeks rather than pops, so the intent is still there for nextStarted below.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(getApplication()).peekNextStartedActivity() != null;
            }
        });
        Intent intent = nextStarted();
        assertEquals(UpdateActivity.class.getName(), intent.getComponent().getClassName());
        // The intent must carry NEW_TASK, which UpdateActivity.jump always adds.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        final UpdateActivity update = Robolectric.buildActivity(UpdateActivity.class, intent).setup().get();
        assertEquals("发现新版本 1.2.1", ((TextView) update.findViewById(R.id.title)).getText().toString());
        assertTrue(((TextView) update.findViewById(R.id.des)).getText().toString().contains("1.2.1"));
        Button download = update.findViewById(R.id.download);
        assertEquals(Color.parseColor("#E64A19"), ((ColorDrawable) download.getBackground()).getColor());
        // The background image arrives on a worker thread, so the test polls until the root's
        // background becomes a BitmapDrawable.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return update.findViewById(R.id.root).getBackground() instanceof BitmapDrawable;
            }
        });
        click(download);
        Intent view = nextStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // Download opens the server's APK address as an ACTION_VIEW intent.
        assertEquals(server.url + "/download/com.obnolia.wh41nv-1.2.1.apk", view.getDataString());
    }

    @Test
    public void currentVersionOpensNothing() throws Exception {
        startUp();
        // startUp has already seen the update check log; the extra 200 ms lets any activity start
        // that follows it show up before asserting that none happened.
        Thread.sleep(200);
        assertNull(nextStarted());
    }

    private static String deadServer() throws Exception {
        // The server is started and then stopped at once, so its URL points at a port with nothing
        // listening and requests fail quickly.
        StandInServer dead = new StandInServer("1.0");
        dead.stop();
        return dead.url;
    }
}

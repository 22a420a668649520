/*
 * Base class for the Robolectric tests: before each test a fresh server is started and made the
 * app's API address, and after the test it is stopped. The helpers wait for background work by
 * idling the main looper and polling, click views, and pop the activity intents the app has
 * started.
 */
package com.obnolia.wh41nv.verificationCode;

import android.content.Intent;

import com.obnolia.wh41nv.geturl.UrlValueUtils;
import com.obnolia.wh41nv.network.BaseNetWork;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.concurrent.Callable;

import server.StandInServer;

import static org.junit.Assert.fail;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

/** The stand-in server on 127.0.0.1 as the app's API server, and the login screen started against it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected StandInServer server;

    @Before
    public void startServer() throws Exception {
        // The version string decides the update check: "1.0" opens nothing, while StartUpTest
        // swaps in "1.2.1" to get the update screen.
        useServer(new StandInServer("1.0"));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected void useServer(StandInServer server) {
        this.server = server;
        UrlValueUtils.setApiUrl(server.url);
        // Retrofit keeps the address it was built with, so it is dropped after every switch of
        // server.
        BaseNetWork.getInstance().destoryApi();
    }

    /** The login screen, once its start-up calls (user data, update check) are answered. */
    protected RegisterActivity startUp() throws Exception {
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // The test waits for a log tag rather than sleeping, because these calls complete on
        // OkHttp threads.
        awaitLog("update");
        return activity;
    }

    protected static void awaitLog(final String tag) throws Exception {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !ShadowLog.getLogsForTag(tag).isEmpty();
            }
        });
    }

    protected static void await(Callable<Boolean> condition) throws Exception {
        // The loop runs up to 400 rounds of 25 ms, about 10 s of sleep in total, before failing.
        // Idling first lets results posted to the main looper run before each check.
        for (int i = 0; i < 400; i++) {
            shadowOf(getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(25);
        }
        fail("timed out");
    }

    protected static void click(android.view.View view) {
        view.performClick();
        // Idling after the click runs whatever the click posted, so the assertions that follow see
        // its effects.
        shadowOf(getMainLooper()).idle();
    }

    protected static Intent nextStarted() {
        // Each call removes the intent it returns, and it returns null when no start is pending.
        return shadowOf(getApplication()).getNextStartedActivity();
    }
}

package com.zennemex.injectmotionevent.server;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

/**
 * Runs the inject server here, with Robolectric standing in for the phone, until the process is
 * killed (README: mvn -B test -Dtest=InjectServerHost -Dinject.port=6666). Not a test: surefire's
 * default includes leave it out.
 */
// the server runs in a bare process (app_process): no application of the app's
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class InjectServerHost {

    @Test
    public void serve() {
        // Robolectric's clock stands still unless moved; move it with the wall clock
        Thread clock = new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        return;
                    }
                    ShadowSystemClock.advanceBy(Duration.ofMillis(10));
                }
            }
        }, "clock");
        clock.setDaemon(true);
        clock.start();
        System.out.println("inject server on 127.0.0.1:" + com.zennemex.injectmotionevent.util.Config.port);
        InjectServer.main(new String[0]);
    }
}

package com.zennemex.injectmotionevent.server;

import android.app.Application;
import android.hardware.input.InputManager;
import android.view.InputEvent;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInputManager;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

/**
 * Runs the inject server here, with Robolectric standing in for the phone, until the process is
 * killed (README: mvn -B test -Dtest=InjectServerHost -Dinject.port=6666), and prints the touches
 * it injects. Not a test: surefire's default includes leave it out.
 */
// the server runs in a bare process (app_process): no application of the app's
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = InjectServerHost.PrintingInputManager.class)
public class InjectServerHost {

    /**
     * The phone's input manager: prints each touch the server injects, with each pointer's id and
     * place (a move only where a pointer moved).
     */
    @Implements(InputManager.class)
    public static class PrintingInputManager extends ShadowInputManager {
        private static String places;

        @Implementation
        @Override
        protected boolean injectInputEvent(InputEvent event, int mode) {
            if (event instanceof MotionEvent) {
                MotionEvent touch = (MotionEvent) event;
                StringBuilder line = new StringBuilder();
                for (int p = 0; p < touch.getPointerCount(); p++) {
                    line.append(String.format(" %d:%.0f,%.0f", touch.getPointerId(p), touch.getX(p), touch.getY(p)));
                }
                if (touch.getActionMasked() != MotionEvent.ACTION_MOVE || !line.toString().equals(places)) {
                    System.out.println("touch " + MotionEvent.actionToString(touch.getAction()) + line);
                }
                places = line.toString();
            }
            return true;
        }
    }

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

/*
 * Lazily builds one shared Otto Bus and wraps register, unregister and post so that null arguments
 * are silently ignored. Posting does not call the bus directly: each event is handed to
 * ZApplication.runOnUiThread, which performs the actual post.
 */
package com.dortabex.center.business.otto;

import com.squareup.otto.Bus;
import com.dortabex.center.application.ZApplication;

public class BusProvider {

    private static Bus BUS;

    private BusProvider() {
    }

    public static Bus getBus() {
        // Lock-free check first; the second check inside the lock stops two threads that both saw
        // null from each creating a bus.
        if (BUS == null) {
            synchronized (BusProvider.class) {
                if (BUS == null) {
                    BUS = new Bus();
                }
            }
        }
        return BUS;
    }

    /**
     * 发送广播
     *
     * @param event
     */
    public static void post(final BaseEvent event) {
        if (event == null) {
            return;
        }
        // The parameter is final so this anonymous Runnable can capture it and post it once the
        // helper runs it.
        ZApplication.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getBus().post(event);
            }
        });
    }

    public static void register(Object object) {
        if (object == null) {
            return;
        }
        getBus().register(object);
    }

    public static void unregister(Object object) {
        if (object == null) {
            return;
        }
        getBus().unregister(object);
    }

}

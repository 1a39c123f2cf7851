package com.dortabex.center.ui.preview;

import com.dortabex.center.ui.preview.loader.ImageLoader;

/**
 * Holds the image loader of the preview pages: the app's Glide loader.
 */
public class EventBusManager {

    private static final EventBusManager instance = new EventBusManager();
    private ImageLoader loader;

    private EventBusManager() {
    }

    public static EventBusManager getInstance() {
        return instance;
    }

    public synchronized ImageLoader getLoader() {
        if (loader == null) {
            loader = new GlideImageLoader2();
        }
        return loader;
    }
}

package com.dortabex.center.ui.preview;

import com.dortabex.center.ui.preview.loader.ImageLoader;

/**
 * Holds the image loader of the preview pages. Nothing sets one, so the app's Glide loader is
 * used unless init hands another.
 */
public class EventBusManager {

    private static final EventBusManager instance = new EventBusManager();
    private ImageLoader loader;

    private EventBusManager() {
    }

    public static EventBusManager getInstance() {
        return instance;
    }

    public void init(ImageLoader loader) {
        this.loader = loader;
    }

    public synchronized ImageLoader getLoader() {
        if (loader == null) {
            loader = new GlideImageLoader2();
        }
        return loader;
    }
}

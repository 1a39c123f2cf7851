/*
 * Watches the external images collection, with descendants, from construction onward, and turns
 * each change reported by ImageObserver into a lookup of the newest image through ImageQuery. A
 * non-null path is passed to the Listener given to setListener. The observer's Handler is built
 * with no Looper argument, so the constructing thread must have a Looper, and onChange runs on
 * that thread.
 */
package com.dortabex.center.business.media;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;

public class ImageWatcher {

    private ContentResolver resolver;

    private Context context;

    // 一个用于监听图库内容变化的观察者
    private ImageObserver observer;

    private Listener listener;

    public ImageWatcher(Context context) {
        this.context = context;
        init();
    }

    private void init() {
        // The null check stops a second registration if init ever runs again on the same instance.
        if (observer == null) {
            MessageHandler messageHandler = new MessageHandler();
            observer = new ImageObserver(messageHandler);
            resolver = context.getContentResolver();
            registerObserver();
        }
    }

    // 注册监听，只有通过setListener设置的监听者才会收到onImageAdded回调
    private void registerObserver() {
        if (this.observer == null) {
            return;
        }
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // Passing true also delivers changes to item URIs below the collection, such as a single
        // new image's URI.
        resolver.registerContentObserver(uri, true, this.observer);
        this.observer.setListener(new ImageObserver.ChangeListener() {
            @Override
            public void onImageChanged() {
                // The query uses the collection URI, not the changed item's URI, so it always
                // picks the row with the highest id.
                ImageFile imageFile = ImageQuery.queryImage(uri, context, resolver);
                if (imageFile == null) {
                    Log.e("XXXXXXXXXX", "通过uri 得到FileBucket 为null。");
                    return;
                }
                if (imageFile.getPath() == null) {
                    return;
                }
                // The listener is read when the callback fires, so one set after construction
                // still receives paths.
                if (listener != null) {
                    listener.onImageAdded(imageFile.getPath());
                }
                Log.e("XXXXXXXXXX", "" + imageFile.getPath());
            }
        });
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    private static class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    }

    public interface Listener {

        void onImageAdded(String path);


    }
}

package com.dortabex.center.business.media;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

/**
 * Forwards a media change only when its URI differs from the last one forwarded.
 */
public class ImageObserver extends ContentObserver {

    private ChangeListener listener;

    private long lastTimestamp = 0;

    private String lastUri = "###########";

    /**
     * Creates a content observer.
     *
     * @param handler The handler to run {@link #onChange} on, or null if none.
     */
    public ImageObserver(Handler handler) {
        super(handler);
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        super.onChange(selfChange, uri);

        Log.e("XXXXXX", "图库有改变：Uri = " + uri);
        Log.e("XXXXXX", "图库有改变：uri.toString() = " + uri.toString());
        Log.e("XXXXXX", "图库有改变：lastUri = " + lastUri);
        // Only URIs containing "images" that differ from the last forwarded URI can pass.
        if (uri.toString().contains("images") && !uri.toString().equals(lastUri)) {
            // A collection URI that is a path prefix of the last forwarded URI counts as the same
            // change and is dropped.
            if (lastUri.startsWith(uri.toString() + "/")) {
                return;
            }
            if (listener != null) {
                listener.onImageChanged();
                // lastUri moves only when a listener exists, so without one nothing is suppressed.
                lastUri = uri.toString();
            }
        }
    }

    public void setListener(ChangeListener listener) {
        this.listener = listener;
    }

    public interface ChangeListener {
        void onImageChanged();

    }
}

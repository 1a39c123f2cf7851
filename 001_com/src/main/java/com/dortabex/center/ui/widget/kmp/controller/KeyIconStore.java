/*
 * Looks up and registers each key code's icon ImageView and label TextView in collections the
 * MouseConfig host owns. Entries put here are the ones KeyLayoutHelper later shows, hides and
 * measures.
 */
package com.dortabex.center.ui.widget.kmp.controller;

import android.widget.ImageView;
import android.widget.TextView;

import com.dortabex.center.ui.widget.kmp.mapping.MouseConfig;

public class KeyIconStore {
    
    private MouseConfig host;
    
    public KeyIconStore(MouseConfig host) {
        this.host = host;
    }
    
    public ImageView getKeyImage(int keyCode) {
        return host.getImageViews().get(keyCode);
    }
    
    /**
     * Returns the icon's window coordinates as [x, y]. An icon must already be registered for
     * keyCode, because the lookup result is used without a null check.
     */
    public int[] getKeyLocation(int keyCode) {
        ImageView imageView = host.getImageViews().get(keyCode);
        int[] locations = new int[2];
        imageView.getLocationInWindow(locations);
        return locations;
    }
    
    public boolean hasKeyImage(int keyCode) {
        return host.getImageViews().get(keyCode) != null;
    }
    
    public void putKeyViews(int keyCode, ImageView imageView, TextView textView) {
        putKeyImage(keyCode, imageView);
        putKeyLabel(keyCode, textView);
    }
    
    public void putKeyImage(int keyCode, ImageView imageView) {
        host.getImageViews().put(keyCode, imageView);
    }
    
    public void putKeyLabel(int keyCode, TextView textView) {
        host.getKeyLabels().put(keyCode, textView);
    }
    
    public TextView getKeyLabel(int keyCode) {
        return host.getKeyLabels().get(keyCode);
    }
}

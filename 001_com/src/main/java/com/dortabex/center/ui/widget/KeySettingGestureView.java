package com.dortabex.center.ui.widget;

import android.content.Context;

import com.dortabex.center.bean.GestureHelper;
import com.dortabex.center.bean.KeyMappingData;
import com.dortabex.center.ui.widget.newkeysetting.NewKeySettingGestureView;

import java.util.List;

/**
 * Gesture tab of the older key setting panel (KeySettingView): the newer panel's view, reporting
 * to the older panel's StatusCallback and listener.
 */
public class KeySettingGestureView extends NewKeySettingGestureView {

    public KeySettingGestureView(Context context, StatusCallback callback, boolean readOnly, String keyName) {
        super(context, StatusCallback.asItemState(callback), readOnly, keyName);
    }

    public void setOnGestureListener(final OnGestureListener listener) {
        setOnGestureListener(new NewKeySettingGestureView.OnGestureListener() {
            @Override
            public void onRecord(KeyMappingData.GestureProp gestureProp, List<GestureHelper> gestureInfoList) {
                listener.onGestureChanged(gestureProp, gestureInfoList);
            }
        });
    }

    public interface OnGestureListener {
        void onGestureChanged(KeyMappingData.GestureProp gestureProp, List<GestureHelper> gestures);
    }
}

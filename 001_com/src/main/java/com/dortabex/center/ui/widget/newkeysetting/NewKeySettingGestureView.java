package com.dortabex.center.ui.widget.newkeysetting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dortabex.center.R;
import com.dortabex.center.bean.GestureHelper;
import com.dortabex.center.bean.GesturePoint;
import com.dortabex.center.bean.KeyMappingData;
import com.dortabex.center.common.util.ViewFinder;
import com.dortabex.center.ui.widget.InterceptLinearLayout;
import com.dortabex.center.ui.widget.ItemStateView;
import com.dortabex.center.ui.widget.KeyMappingView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 新版键位设置手势控件: the gesture tab (key mode 3). It holds a copy of the key's recorded gesture,
 * shows how many strokes it has, and hands the copy to the listener to be recorded or edited on
 * screen (GestureSettingView changes the same objects in place); only getData/getDataByCopy (OK)
 * give it to the key, so the key's Cancel leaves the key's gesture as it was.
 */
public class NewKeySettingGestureView extends FrameLayout implements View.OnClickListener, KeyMappingView {

    private InterceptLinearLayout rootLayout;
    private TextView countText;
    private OnGestureListener onGestureListener;

    private KeyMappingData.GestureProp gestureProp = newGestureProp();
    /** Index-parallel to gestureProp's gestures: the time since the previous stroke began. */
    private final List<GestureHelper> gestureHelpers = new ArrayList<>();
    private final KeyMappingData.MultiFunctionKey keyData = new KeyMappingData.MultiFunctionKey();
    private final KeyMappingData.CopyNormalKey copyData = new KeyMappingData.CopyNormalKey();

    public NewKeySettingGestureView(Context context, ItemStateView callback, boolean readOnly, String keyName) {
        super(context);
        LayoutInflater.from(getContext()).inflate(R.layout.new_key_setting_gesture, this);
        rootLayout = ViewFinder.findView(this, R.id.root_layout);
        countText = ViewFinder.findView(this, R.id.gesture_count_tv);
        ViewFinder.setOnClickListener(this, R.id.gesture_record, this);
        if (readOnly) {
            rootLayout.setIntercept(true);
        }
        refreshCount();
    }

    private static KeyMappingData.GestureProp newGestureProp() {
        KeyMappingData.GestureProp prop = new KeyMappingData.GestureProp();
        prop.setGestureList(new ArrayList<KeyMappingData.NewGesture>());
        return prop;
    }

    public void setOnGestureListener(OnGestureListener onGestureListener) {
        this.onGestureListener = onGestureListener;
    }

    /**
     * Takes a copy of the key's gesture (its strokes and points) and rebuilds the stroke intervals
     * from the strokes' first points, as NewGestureView computes them while recording.
     */
    private void setGestureProp(KeyMappingData.GestureProp prop) {
        gestureProp = prop != null ? new Gson().fromJson(new Gson().toJson(prop), KeyMappingData.GestureProp.class) : newGestureProp();
        if (gestureProp.getGestureList() == null) {
            gestureProp.setGestureList(new ArrayList<KeyMappingData.NewGesture>());
        }
        gestureHelpers.clear();
        List<KeyMappingData.NewGesture> gestures = gestureProp.getGestureList();
        for (int i = 0; i < gestures.size(); i++) {
            long interval = 0;
            if (i > 0 && !gestures.get(i).getPosList().isEmpty() && !gestures.get(i - 1).getPosList().isEmpty()) {
                interval = gestures.get(i).getPosList().get(0).getTime() - gestures.get(i - 1).getPosList().get(0).getTime();
            }
            gestureHelpers.add(new GestureHelper(interval, 0, 0));
        }
        refreshCount();
    }

    private void refreshCount() {
        int count = gestureProp.getGestureList().size();
        gestureProp.setGestureCount(count);
        countText.setText(getResources().getString(R.string.gesture_stroke_count, count));
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility == VISIBLE) {
            refreshCount(); // back from the recorder, which fills the strokes in place
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.gesture_record && onGestureListener != null) {
            onGestureListener.onRecord(gestureProp, gestureHelpers);
        }
    }

    @Override
    public void setData(KeyMappingData.MultiFunctionKey data) {
        setGestureProp(data.getGestureProp());
    }

    @Override
    public void setDataByCopy(KeyMappingData.CopyNormalKey data) {
        setGestureProp(data.getGestureProp());
    }

    /**
     * Writes the gesture editor's edits into the strokes as NewGestureView plays them: stroke i
     * begins at the sum of intervals 1..i after stroke 0 began (its points keep their spacing),
     * and its points move by its helper's offset, which is then spent (0).
     */
    private void applyHelpers() {
        List<KeyMappingData.NewGesture> gestures = gestureProp.getGestureList();
        long start = 0;
        for (int i = 0; i < gestures.size(); i++) {
            GestureHelper helper = gestureHelpers.get(i);
            long begun = gestures.get(i).getPosList().get(0).getTime();
            start = i == 0 ? begun : start + helper.getInterval();
            for (List<GesturePoint> points : Arrays.asList(gestures.get(i).getPosList(), gestures.get(i).getPosList2())) {
                for (int p = 0; points != null && p < points.size(); p++) {
                    points.get(p).setTime(points.get(p).getTime() + start - begun);
                    points.get(p).setX(points.get(p).getX() + helper.getOffsetX());
                    points.get(p).setY(points.get(p).getY() + helper.getOffsetY());
                }
            }
            helper.setOffsetX(0);
            helper.setOffsetY(0);
        }
    }

    @Override
    public KeyMappingData.MultiFunctionKey getData() {
        applyHelpers();
        gestureProp.setGestureCount(gestureProp.getGestureList().size());
        keyData.setGestureProp(gestureProp);
        keyData.setKeyMode(3);
        return keyData;
    }

    @Override
    public KeyMappingData.CopyNormalKey getDataByCopy() {
        applyHelpers();
        gestureProp.setGestureCount(gestureProp.getGestureList().size());
        copyData.setGestureProp(gestureProp);
        copyData.setKeyMode(3);
        return copyData;
    }

    @Override
    public void setViewVisible(boolean visible) {
        setVisibility(visible ? VISIBLE : GONE);
        if (visible) {
            // Back from the gesture editor: the count may have changed.
            refreshCount();
        }
    }

    @Override
    public void clear() {
        // Nothing to release: the tab plays no video.
    }

    public interface OnGestureListener {
        void onRecord(KeyMappingData.GestureProp gestureProp, List<GestureHelper> gestureInfoList);
    }
}

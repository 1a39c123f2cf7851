/*
 * Shows an editor panel for one gesture entry of the key-mapping data, where the user switches
 * between a slide mode and a rocker mode. The constructor inflates the layout first, and then
 * setup reads the gesture, turns a type of 0 into 1 on the gesture itself, and shows the matching
 * mode. switchMode restyles the two mode labels, swaps which panel is visible, and starts or stops
 * the videos. The chosen mode is held in gestureType. It is copied into the gesture, together with
 * the rocker view's settings, only when OK is pressed; close only calls the dismiss callback.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortabex.center.R;
import com.dortabex.center.bean.GesturePoint;
import com.dortabex.center.bean.KeyMappingData;
import com.dortabex.center.business.manager.InjectFileManager;
import com.dortabex.center.common.util.FileUtils;
import com.dortabex.center.common.util.ViewFinder;

import java.io.File;

public class GestureFunView extends FrameLayout implements View.OnClickListener {

    /**
     * Called by both the close and the OK button, with no null check, so the listener passed to
     * the constructor must not be null.
     */
    private DismissListener callback;

    /**
     * Read in setup before switchMode runs: the active mode label gets primaryColor and the other
     * label gets whiteColor.
     */
    private int primaryColor;
    private int whiteColor;

    private RingView ringView;
    private TextView indexText;
    private TextView rockerLabel;
    private TextView gestureLabel;
    private TextView keyLabel;
    private FrameLayout gestureRightLayout;
    private TextureVideoView videoView;
    private RelateRockerView rockerView;
    private KeyMappingData.NewGesture gesture;

    // 1 滑动，2 摇杆
    private int gestureType;

    /**
     * initViews must run before setup, because setup writes to the views that initViews looks up.
     */
    public GestureFunView(@NonNull Context context,
                          int pos,
                          KeyMappingData.NewGesture gesture,
                          DismissListener listener) {
        super(context);

        initViews();
        setup(pos, gesture, listener);
    }

    private void setup(int pos, KeyMappingData.NewGesture gesture, DismissListener callback) {

        primaryColor = getResources().getColor(R.color.main_primary_red);
        whiteColor = getResources().getColor(R.color.cl_while);

        this.callback = callback;
        this.gesture = gesture;

        // A type of 0 is treated as slide mode and written into the gesture right away, so the
        // shared gesture changes even if the panel is then closed.
        if (gesture.getType() == 0) {
            gesture.setType(1);
        }

        gestureType = gesture.getType();
        switchMode(gestureType);

        // The expression is evaluated left to right, so the integer sum comes first: pos 0 gives
        // "1", not "01".
        keyLabel.setText(pos + 1 + "");
        // The rocker view reports size changes, and the ring width follows them while the user
        // adjusts.
        rockerView.bindGesture(gesture, new RelateRockerView.OnRockerProgressListener() {
            @Override
            public void onRockerChanged(int size) {
                ringView.setRingWidth(size);
            }
        });
        // The first point of posList2 is the centre of the ring. A gesture with no source points
        // has an empty posList2, and the ring and label then keep their place.
        if (gesture.getPosList2().size() > 0) {
            GesturePoint point = gesture.getPosList2().get(0);
            ringView.setCenter((int) point.getX(), (int) point.getY());
            // The cast requires tv_index to sit in a RelativeLayout. Half the label width is taken
            // off both margins to centre the label on the point. For example, a point (300, 200)
            // with a width of 60 gives tar 30 and margins 270 and 170. This centres the label only
            // if its height equals that width.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) indexText.getLayoutParams();
            int tar = params.width / 2;
            params.leftMargin = (int) (point.getX() - tar);
            params.topMargin = (int) (point.getY() - tar);
            indexText.setLayoutParams(params);
        }
        indexText.setText(pos + 1 + "");
    }

    private void initViews() {
        // The two-argument inflate attaches the inflated layout as children of this FrameLayout.
        LayoutInflater.from(getContext()).inflate(R.layout.key_gesture_dialog, this);

        // Only these four views get this class as their click listener; the others are just looked
        // up.
        ViewFinder.findViewAndSetClick(this, R.id.gestures, this);
        ViewFinder.findViewAndSetClick(this, R.id.rockers, this);
        ViewFinder.findViewAndSetClick(this, R.id.btn_close, this);
        ViewFinder.findViewAndSetClick(this, R.id.dialog_ok, this);
        ringView = (RingView) ViewFinder.findView(this, R.id.ringView);
        indexText = (TextView) ViewFinder.findView(this, R.id.tv_index);
        gestureLabel = (TextView) ViewFinder.findView(this, R.id.tv_gesture);
        keyLabel = (TextView) ViewFinder.findView(this, R.id.tv_key);
        rockerLabel = (TextView) ViewFinder.findView(this, R.id.tv_rocker);
        gestureRightLayout = (FrameLayout) ViewFinder.findView(this, R.id.gesture_right);
        videoView = (TextureVideoView) ViewFinder.findView(this, R.id.gesture_video);
        rockerView = (RelateRockerView) ViewFinder.findView(this, R.id.rocker_sv);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_close:
                // Close leaves the gesture as it is, apart from the type that setup may already
                // have set.
                callback.onDismiss();
                break;
            case R.id.dialog_ok:
                // The second point's time is the first point's time plus the rocker time, for
                // example 100 + 250 = 350. An empty posList2 has no second point to set.
                gesture.setType(gestureType);
                if (gesture.getPosList2().size() > 1) {
                    gesture.getPosList2().get(1).setTime(
                            gesture.getPosList2().get(0).getTime() + rockerView.getTime()
                    );
                }
                // The rocker settings are copied before onDismiss, so the listener already sees
                // the updated gesture.
                gesture.setRelateJostick(rockerView.getRelateJostick());
                gesture.setOpposite(rockerView.getOpposite());
                gesture.setRockerSize(rockerView.getRockerSize());
                callback.onDismiss();
                break;
            case R.id.gestures:
                // Tapping the mode that is already shown does nothing, so its video is not
                // restarted.
                if (gestureRightLayout.getVisibility() != VISIBLE) {
                    gestureType = 1;
                    switchMode(gestureType);
                }
                break;
            case R.id.rockers:
                if (rockerView.getVisibility() != VISIBLE) {
                    gestureType = 2;
                    switchMode(gestureType);
                }
                break;
        }
    }

    /**
     * Any mode other than 1 shows the rocker panel. Entering rocker mode hides the slide video and
     * starts the rocker view's video. Entering slide mode stops the rocker video, hides the ring
     * and index label, and loads the slide video.
     */
    private void switchMode(int mode) {
        if (mode != 1) {
                //摇杆视图显示
                gestureLabel.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                rockerLabel.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                gestureLabel.setTextColor(whiteColor);
                rockerLabel.setTextColor(primaryColor);
                rockerView.setVisibility(View.VISIBLE);
                gestureRightLayout.setVisibility(View.GONE);
                indexText.setVisibility(View.VISIBLE);
                ringView.setVisibility(View.VISIBLE);
                hideVideo();
                rockerView.startVideo();
        } else {
                //滑动视图显示
                rockerLabel.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                gestureLabel.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                rockerLabel.setTextColor(whiteColor);
                gestureLabel.setTextColor(primaryColor);
                gestureRightLayout.setVisibility(View.VISIBLE);
                rockerView.setVisibility(View.GONE);
                rockerView.stopVideo();
                indexText.setVisibility(View.GONE);
                ringView.setVisibility(View.GONE);
                loadVideo();
        }
    }

    /**
     * Fired for both close and confirm, so the caller cannot tell from the call which button was
     * used.
     */
    public interface DismissListener {
        void onDismiss();
    }

    /**
     * Plays a fixed file from InjectFileManager's data path. If the file does not exist, the
     * method returns and leaves the video view's visibility unchanged. Playback starts once the
     * player reports prepared.
     */
    public void loadVideo() {
        File file = new File(InjectFileManager.getInstance().dataPath, "Gesture_Properties_Glide.mp4");
        if (!FileUtils.isFileExist(file)) {
            return;
        }
        videoView.setVisibility(VISIBLE);
        videoView.seekTo(0);
        videoView.setVideoPath(file.getPath());
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Returning false leaves info events unhandled.
                mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                    @Override
                    public boolean onInfo(MediaPlayer mp, int what, int extra) {
                        return false;
                    }
                });
                videoView.start();
            }
        });
        videoView.setOnCompletionListener(completionListener);
    }

    /**
     * After the first full play, the player restarts and is set to loop, so the video repeats from
     * then on.
     */
    private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            mp.start();
            mp.setLooping(true);
        }
    };

    /**
     * Only hides the view; it does not stop playback.
     */
    public void hideVideo() {
        videoView.setVisibility(INVISIBLE);
    }
}

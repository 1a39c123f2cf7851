/*
 * Edits the linked-joystick settings of one gesture: a two-way state choice, a synchro toggle, a
 * direction choice, a size bar and a time bar. bindGesture writes defaults into the gesture,
 * derives a duration from its points and pushes the values into the widgets. After that, clicks
 * routed through onClick and the bars' callbacks update the fields that the getters read back, and
 * size changes from the bar are also forwarded to the registered listener. startVideo and
 * stopVideo show or hide a looping video file from the inject data folder, apart from the
 * settings.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortabex.center.R;
import com.dortabex.center.bean.GesturePoint;
import com.dortabex.center.bean.KeyMappingData;
import com.dortabex.center.business.manager.InjectFileManager;
import com.dortabex.center.common.util.FileUtils;
import com.dortabex.center.common.util.ViewFinder;
import com.dortabex.center.ui.widget.seekbar.BubbleSeekBar;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Every int field starts at 0, so before bindGesture the getters return 0, and a first setter call
 * with 0 is ignored by the equality checks below.
 */
public class RelateRockerView extends FrameLayout implements View.OnClickListener {

    /**
     * Receives each progress value the size bar reports; the time bar has no such hook.
     */
    public interface OnRockerProgressListener {
        void onRockerChanged(int progress);
    }

    private View lhh;
    private TextureVideoView rockers_video;
    private ImageView rocket_left_img;
    private ImageView rocket_right_img;
    private ImageView direction_left_img;
    private ImageView direction_right_img;
    private ImageView rockers_positive_img;
    private ImageView rockers_negative_img;
    private TextView rocker_seekbar_tv;
    private TextView time_seekbar_tv;
    private BubbleSeekBar rocker_seekbar;
    private BubbleSeekBar time_seekbar;

    //联动摇杆状态
    private int rocketState;
    //摇杆大小
    private int rockerSize;
    //同步状态
    private int synchro;
    //摇杆方向
    private int opposite;
    //时间
    private int time;
    //视频播放监听
    private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            // Restarts the clip after its first end and turns on looping, so later ends wrap
            // around inside the player instead of calling back here.
            mp.start();
            mp.setLooping(true);
        }
    };
    //摇杆参数修改监听
    private OnRockerProgressListener listener;

    public RelateRockerView(@NonNull Context context) {
        this(context, null);
    }

    public RelateRockerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The other constructors end here; initViews must run before bindSeekBars because it fills the
     * bar fields that bindSeekBars configures.
     */
    public RelateRockerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
        bindSeekBars();
    }

    private void initViews() {
        // Inflates into this view, so the finds below search the inflated children.
        LayoutInflater.from(getContext()).inflate(R.layout.view_relate_rocker, this);
        this.lhh = ViewFinder.find(this, R.id.lhh);
        this.rockers_video = ViewFinder.find(this, R.id.rockers_video);
        this.rocket_left_img = ViewFinder.find(this, R.id.rocket_left_img);
        this.rocket_right_img = ViewFinder.find(this, R.id.rocket_right_img);
        this.direction_left_img = ViewFinder.find(this, R.id.direction_left_img);
        this.direction_right_img = ViewFinder.find(this, R.id.direction_right_img);
        this.rockers_positive_img = ViewFinder.find(this, R.id.rockers_positive_img);
        this.rockers_negative_img = ViewFinder.find(this, R.id.rockers_negative_img);
        this.rocker_seekbar_tv = ViewFinder.find(this, R.id.rocker_seekbar_tv);
        this.time_seekbar_tv = ViewFinder.find(this, R.id.time_seekbar_tv);
        this.rocker_seekbar = ViewFinder.find(this, R.id.rocker_seekbar);
        this.time_seekbar = ViewFinder.find(this, R.id.time_seekbar);
        // Each of the ten click targets is routed to onClick; the image fields above are only
        // updated to show the chosen state and are not bound here.
        ViewFinder.bindClick(this, R.id.rocket_left, this);
        ViewFinder.bindClick(this, R.id.rocket_right, this);
        ViewFinder.bindClick(this, R.id.direction_left, this);
        ViewFinder.bindClick(this, R.id.direction_right, this);
        ViewFinder.bindClick(this, R.id.rockers_positive, this);
        ViewFinder.bindClick(this, R.id.rockers_negative, this);
        ViewFinder.bindClick(this, R.id.rocker_seekbar_min, this);
        ViewFinder.bindClick(this, R.id.time_seekbar_min, this);
        ViewFinder.bindClick(this, R.id.rocker_seekbar_add, this);
        ViewFinder.bindClick(this, R.id.time_seekbar_add, this);
    }

    private void bindSeekBars() {
        // The bars run as their -/+ keep them: the size 100..1000, the time 100..5000.
        this.rocker_seekbar.setMin(100);
        this.rocker_seekbar.setMax(1000);
        this.time_seekbar.setMin(100);
        this.time_seekbar.setMax(5000);
        this.rocker_seekbar.setIsShowBubbleView(false);
        this.rocker_seekbar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(int progress, float progressFloat) {
                // This callback is the only writer of rockerSize, so getRockerSize reports the
                // bar's last reported value, or 0 until the bar reports once.
                rockerSize = progress;
                rocker_seekbar_tv.setText(progress + "");
                // listener is null until bindGesture sets it, so changes reported before then are
                // not forwarded.
                if (listener != null)
                    listener.onRockerChanged(progress);
            }

            @Override
            public void onProgressActionUp(int progress, float progressFloat) {

            }

            @Override
            public void onProgressFinally(int progress, float progressFloat) {

            }
        });
        this.time_seekbar.setIsShowBubbleView(false);
        this.time_seekbar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(int progress, float progressFloat) {
                // The only writer of time; getTime returns 0 until the bar reports.
                time = progress;
                time_seekbar_tv.setText(progress + "");
            }

            @Override
            public void onProgressActionUp(int progress, float progressFloat) {

            }

            @Override
            public void onProgressFinally(int progress, float progressFloat) {

            }
        });
    }

    /**
     * Requires a non-null gesture and writes back into it: a relateJostick of 0 becomes 1, a
     * rockerSize of 0 becomes 100, and a missing posList2 is created. The listener is stored
     * first, so it is in place before the size bar is set below.
     */
    public void bindGesture(KeyMappingData.NewGesture newGesture, OnRockerProgressListener progressListener) {
        this.listener = progressListener;
        if (newGesture.getRelateJostick() == 0)
            newGesture.setRelateJostick(1);
        if (newGesture.getRockerSize() == 0)
            newGesture.setRockerSize(100);
        List<GesturePoint> posList2 = newGesture.getPosList2();
        int duration;
        if (posList2 == null) {
            //没有posList2时，由posList的首尾点生成
            posList2 = new ArrayList<>();
            newGesture.setPosList2(posList2);
            List<GesturePoint> oldList = newGesture.getPosList();
            if (oldList != null && oldList.size() > 0) {
                GesturePoint firstPoint = oldList.get(0);
                // The rebuilt list has two points at the first point's position, marked 0 and 1,
                // and only their times differ. Example: posList times running from 200 to 950 give
                // points at 200 and 950 and a duration of 750.
                posList2.add(new GesturePoint(firstPoint.getX(), firstPoint.getY(), 0, firstPoint.getTime()));
                if (oldList.size() > 1) {
                    GesturePoint lastPoint = oldList.get(oldList.size() - 1);
                    duration = (int) (lastPoint.getTime() - firstPoint.getTime());
                    posList2.add(new GesturePoint(firstPoint.getX(), firstPoint.getY(), 1, lastPoint.getTime()));
                } else {
                    // A single point gets an end point 17 later; 17 is below the time bar's
                    // minimum, so the bar shows 100.
                    duration = 17;
                    posList2.add(new GesturePoint(firstPoint.getX(), firstPoint.getY(), 1, firstPoint.getTime() + 17));
                }
            } else {
                // With no source points posList2 stays empty, and the bar again shows 100.
                duration = 0;
            }
        } else if (posList2.size() < 2) {
            // An existing posList2 with fewer than two points gives a duration of 0, which the
            // time bar shows as its minimum of 100.
            duration = 0;
        } else {
            // Points after the second are ignored.
            duration = (int) (posList2.get(1).getTime() - posList2.get(0).getTime());
        }
        // synchro is not taken from the gesture; it keeps whatever value this view already had.
        this.setRocketState(newGesture.getRelateJostick());
        this.setRangeSeekBar(newGesture.getRockerSize());
        this.setRockerOri(newGesture.getOpposite());
        this.setTimeSeekBar(duration);
        hidePlaceholder();
    }

    @Override
    public void onClick(View v) {
        // The state buttons set 1 or 2, the direction buttons toggle synchro, the orientation
        // buttons set 0 or 1, and the -/+ keys step a bar by 1.
        switch (v.getId()) {
            case R.id.rocket_left:
                this.setRocketState(1);
                break;
            case R.id.rocket_right:
                this.setRocketState(2);
                break;
            case R.id.direction_left:
                this.setRockerBoundLeft(-1);
                break;
            case R.id.direction_right:
                this.setRockerBoundRight(-1);
                break;
            case R.id.rockers_positive:
                this.setRockerOri(0);
                break;
            case R.id.rockers_negative:
                this.setRockerOri(1);
                break;
            case R.id.rocker_seekbar_min:
                this.stepRockerSize(-1);
                break;
            case R.id.time_seekbar_min:
                this.stepTimeSeekBar(-1);
                break;
            case R.id.rocker_seekbar_add:
                this.stepRockerSize(1);
                break;
            case R.id.time_seekbar_add:
                this.stepTimeSeekBar(1);
                break;
        }
    }

    /**
     * Any value other than 1 that differs from the current state selects 2, so 3 also ends as 2;
     * the two images act as a radio pair.
     */
    private void setRocketState(int rocketState) {
        if (rocketState == this.rocketState)
            return;
        if (rocketState == 1) {
            this.rocketState = 1;
            this.rocket_left_img.setImageResource(R.mipmap.chosen);
            this.rocket_right_img.setImageResource(R.mipmap.choose);
        } else {
            this.rocketState = 2;
            this.rocket_left_img.setImageResource(R.mipmap.choose);
            this.rocket_right_img.setImageResource(R.mipmap.chosen);
        }
    }

    /**
     * Acts only while state 1 is selected. With -1, as onClick passes, it toggles synchro: 0
     * becomes 1 with the chosen image, and any other value becomes 0.
     */
    private void setRockerBoundLeft(int type) {
        if (this.rocketState != 1)
            return;
        if (type != -1) {
            if (type == this.synchro)
                return;
            this.synchro = type;
        }
        if (synchro == 0) {
            synchro = 1;
            direction_left_img.setImageResource(R.mipmap.g_chosen);
        } else {
            synchro = 0;
            direction_left_img.setImageResource(R.mipmap.g_choose);
        }
    }

    /**
     * Same toggle as setRockerBoundLeft, but only while state 2 is selected and with the
     * right-hand image; both write the same synchro field.
     */
    private void setRockerBoundRight(int type) {
        if (this.rocketState != 2)
            return;
        if (type != -1) {
            if (type == this.synchro)
                return;
            this.synchro = type;
        }
        if (synchro == 0) {
            synchro = 1;
            direction_right_img.setImageResource(R.mipmap.g_chosen);
        } else {
            synchro = 0;
            direction_right_img.setImageResource(R.mipmap.g_choose);
        }
    }

    /**
     * Any nonzero type selects 1, and a type equal to the current opposite returns early without
     * touching the images.
     */
    private void setRockerOri(int type) {
        if (type == this.opposite)
            return;
        if (type == 0) {
            this.opposite = 0;
            this.rockers_positive_img.setImageResource(R.mipmap.chosen);
            this.rockers_negative_img.setImageResource(R.mipmap.choose);
        } else {
            this.opposite = 1;
            this.rockers_positive_img.setImageResource(R.mipmap.choose);
            this.rockers_negative_img.setImageResource(R.mipmap.chosen);
        }
    }

    /**
     * Steps from the bar's current progress and clamps, e.g. 1000 plus 1 stays 1000 and 100 minus
     * 1 stays 100.
     */
    private void stepRockerSize(int step) {
        int progress = this.rocker_seekbar.getProgress();
        progress = progress + step;
        if (progress < 100)
            progress = 100;
        else if (progress > 1000)
            progress = 1000;
        rocker_seekbar.setProgress(progress);
    }

    /**
     * Clamps the gesture's size into the bar's range before setting it; a stored 50 shows as 100.
     */
    private void setRangeSeekBar(int rockerSize) {
        if (rockerSize < 100)
            rockerSize = 100;
        else if (rockerSize > 1000)
            rockerSize = 1000;
        rocker_seekbar.setProgress(rockerSize);
    }

    /**
     * Same stepping as stepRockerSize, over 100..5000.
     */
    private void stepTimeSeekBar(int step) {
        int progress = this.time_seekbar.getProgress();
        progress = progress + step;
        if (progress < 100)
            progress = 100;
        else if (progress > 5000)
            progress = 5000;
        time_seekbar.setProgress(progress);
    }

    /**
     * Example: a duration of 17 shows as 100 and 7000 shows as 5000; the clamp affects only the
     * bar, not the times stored in the gesture's points.
     */
    private void setTimeSeekBar(int time) {
        if (time < 100)
            time = 100;
        else if (time > 5000)
            time = 5000;
        this.time_seekbar.setProgress(time);
    }

    private void hidePlaceholder() {
        // Called at the end of bindGesture, so lhh stays visible until a gesture is bound.
        this.lhh.setVisibility(GONE);
    }

    public void startVideo() {
        // If the file is missing from the data path, nothing is shown and no listeners are set.
        File vp = new File(InjectFileManager.getInstance().dataPath, "Gesture_Properties_Related.mp4");
        if (!FileUtils.isFileExists(vp))
            return;
        this.rockers_video.setVisibility(VISIBLE);
        this.rockers_video.seekTo(0);
        this.rockers_video.setVideoPath(vp.getPath());
        this.rockers_video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {

                    @Override
                    public boolean onInfo(MediaPlayer player, int what, int extra) {
                        // Returning false leaves every info event unhandled.
                        return false;
                    }
                });
                // Playback starts only once the player is prepared; the completion listener then
                // keeps it looping.
                rockers_video.start();
            }
        });
        this.rockers_video.setOnCompletionListener(completionListener);
    }

    public void stopVideo() {
        // Only hides the view; startVideo makes it visible again and reloads the file from the
        // start.
        this.rockers_video.setVisibility(INVISIBLE);
    }

    public int getRelateJostick() {
        // 0 before any bind or state click, otherwise 1 or 2.
        return rocketState;
    }

    public int getRockerSize() {
        return rockerSize;
    }

    public int getSynchro() {
        // Starts at 0, flips between 0 and 1 through the direction toggles, and is never read from
        // the gesture.
        return synchro;
    }

    public int getOpposite() {
        return opposite;
    }

    public int getTime() {
        return time;
    }

}

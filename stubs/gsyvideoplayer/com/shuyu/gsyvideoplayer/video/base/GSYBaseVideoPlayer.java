// A small replacement of GSYVideoPlayer: a video view with start, back, title, full-screen and lock controls, a cover, and a full-screen mode inside its activity.
package com.shuyu.gsyvideoplayer.video.base;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.shuyu.gsyvideoplayer.listener.LockClickListener;
import com.shuyu.gsyvideoplayer.listener.VideoAllCallBack;
import com.shuyu.gsyvideoplayer.model.GSYVideoModel;
import com.shuyu.gsyvideoplayer.utils.CommonUtil;
import com.shuyu.gsyvideoplayer.utils.OrientationUtils;

import java.util.ArrayList;
import java.util.List;

public class GSYBaseVideoPlayer extends GSYVideoView {

    private static final int ICON_PLAY = 0;
    private static final int ICON_PAUSE = 1;
    private static final int ICON_FULLSCREEN = 2;
    private static final int ICON_BACK = 3;
    private static final int ICON_LOCK = 4;

    protected final android.widget.FrameLayout mThumbImageViewLayout;
    protected final ImageView mStartButton;
    protected final ImageView mBackButton;
    protected final ImageView mFullscreenButton;
    protected final ImageView mLockScreen;
    protected final TextView mTitleTextView;

    protected boolean mIfCurrentIsFullscreen;
    protected boolean mIsTouchWiget = true;
    protected boolean mShowFullAnimation;
    protected boolean mRotateViewAuto = true;
    protected boolean mLockLand;
    protected boolean mNeedLockFull;
    protected boolean mThumbPlay;
    protected boolean mLockCurScreen;
    protected LockClickListener mLockClickListener;
    protected List<GSYVideoModel> mUriList = new ArrayList<>();
    protected int mPlayPosition;

    private ViewGroup normalParent;
    private int normalIndex;
    private ViewGroup.LayoutParams normalParams;

    public GSYBaseVideoPlayer(Context context) {
        this(context, null);
    }

    public GSYBaseVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        int size = CommonUtil.dip2px(context, 40);
        mThumbImageViewLayout = new android.widget.FrameLayout(context);
        addView(mThumbImageViewLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mTitleTextView = new TextView(context);
        mTitleTextView.setTextColor(Color.WHITE);
        mTitleTextView.setPadding(size, 0, size, 0);
        mTitleTextView.setGravity(Gravity.CENTER_VERTICAL);
        addView(mTitleTextView, new LayoutParams(LayoutParams.MATCH_PARENT, size, Gravity.TOP));
        mBackButton = icon(context, ICON_BACK);
        addView(mBackButton, new LayoutParams(size, size, Gravity.TOP | Gravity.START));
        mStartButton = icon(context, ICON_PLAY);
        addView(mStartButton, new LayoutParams(size * 3 / 2, size * 3 / 2, Gravity.CENTER));
        mFullscreenButton = icon(context, ICON_FULLSCREEN);
        addView(mFullscreenButton, new LayoutParams(size, size, Gravity.BOTTOM | Gravity.END));
        mLockScreen = icon(context, ICON_LOCK);
        mLockScreen.setVisibility(GONE);
        addView(mLockScreen, new LayoutParams(size, size, Gravity.CENTER_VERTICAL | Gravity.START));

        mStartButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                clickStartIcon();
            }
        });
        mThumbImageViewLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mThumbPlay && mCurrentState == CURRENT_STATE_NORMAL) {
                    if (mVideoAllCallBack != null) {
                        mVideoAllCallBack.onClickStartThumb(mUrl, mTitle, GSYBaseVideoPlayer.this);
                    }
                    startPlayLogic();
                }
            }
        });
        mFullscreenButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mIfCurrentIsFullscreen) {
                    exitWindowFullscreen();
                } else {
                    startWindowFullscreen(getContext(), true, true);
                }
            }
        });
        mBackButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mIfCurrentIsFullscreen) {
                    exitWindowFullscreen();
                }
            }
        });
        mLockScreen.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mLockCurScreen = !mLockCurScreen;
                mLockScreen.setAlpha(mLockCurScreen ? 1f : 0.5f);
                mStartButton.setVisibility(mLockCurScreen ? GONE : VISIBLE);
                mFullscreenButton.setVisibility(mLockCurScreen ? GONE : VISIBLE);
                if (mLockClickListener != null) {
                    mLockClickListener.onClick(v, mLockCurScreen);
                }
            }
        });
        onStateChanged(CURRENT_STATE_NORMAL);
    }

    private void clickStartIcon() {
        if (mUrl == null) {
            if (mVideoAllCallBack != null) {
                mVideoAllCallBack.onClickStartError(null, mTitle, this);
            }
            return;
        }
        switch (mCurrentState) {
            case CURRENT_STATE_PLAYING:
                onVideoPause();
                if (mVideoAllCallBack != null) {
                    if (mIfCurrentIsFullscreen) {
                        mVideoAllCallBack.onClickStopFullscreen(mUrl, mTitle, this);
                    } else {
                        mVideoAllCallBack.onClickStop(mUrl, mTitle, this);
                    }
                }
                break;
            case CURRENT_STATE_PAUSE:
                onVideoResume();
                if (mVideoAllCallBack != null) {
                    if (mIfCurrentIsFullscreen) {
                        mVideoAllCallBack.onClickResumeFullscreen(mUrl, mTitle, this);
                    } else {
                        mVideoAllCallBack.onClickResume(mUrl, mTitle, this);
                    }
                }
                break;
            default:
                if (mVideoAllCallBack != null) {
                    mVideoAllCallBack.onClickStartIcon(mUrl, mTitle, this);
                }
                startPlayLogic();
                break;
        }
    }

    @Override
    protected void onStateChanged(int state) {
        if (mStartButton == null) {
            return;
        }
        mThumbImageViewLayout.setVisibility(state == CURRENT_STATE_NORMAL || state == CURRENT_STATE_ERROR ? VISIBLE : INVISIBLE);
        ((IconDrawable) mStartButton.getDrawable()).icon = state == CURRENT_STATE_PLAYING ? ICON_PAUSE : ICON_PLAY;
        mStartButton.invalidate();
        mStartButton.setVisibility(state == CURRENT_STATE_PREPAREING || mLockCurScreen ? INVISIBLE : VISIBLE);
    }

    /** Plays the list from position on; the first video is set up now. */
    public boolean setUp(List<GSYVideoModel> url, boolean cacheWithPlay, int position) {
        mUriList = url;
        mPlayPosition = position;
        if (url == null || position < 0 || position >= url.size()) {
            return false;
        }
        GSYVideoModel model = url.get(position);
        mTitleTextView.setText(model.getTitle());
        return setUp(model.getUrl(), cacheWithPlay, model.getTitle());
    }

    @Override
    public boolean setUp(String url, boolean cacheWithPlay, String title) {
        if (mTitleTextView != null) {
            mTitleTextView.setText(title);
        }
        return super.setUp(url, cacheWithPlay, title);
    }

    /** Shows this player over its whole activity, hiding the bars asked for; returns the full-screen player (this one). */
    public GSYBaseVideoPlayer startWindowFullscreen(Context context, boolean actionBar, boolean statusBar) {
        Activity activity = CommonUtil.scanForActivity(context);
        if (mIfCurrentIsFullscreen || activity == null || !(getParent() instanceof ViewGroup)) {
            return this;
        }
        CommonUtil.hideSupportActionBar(context, actionBar, statusBar);
        normalParent = (ViewGroup) getParent();
        normalIndex = normalParent.indexOfChild(this);
        normalParams = getLayoutParams();
        normalParent.removeView(this);
        ViewGroup content = activity.findViewById(android.R.id.content);
        content.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setBackgroundColor(Color.BLACK);
        mIfCurrentIsFullscreen = true;
        mLockScreen.setVisibility(mNeedLockFull ? VISIBLE : GONE);
        if (mVideoAllCallBack != null) {
            mVideoAllCallBack.onEnterFullscreen(mUrl, mTitle, this);
        }
        return this;
    }

    /** Puts this player back where it was before full screen. */
    public void exitWindowFullscreen() {
        if (!mIfCurrentIsFullscreen) {
            return;
        }
        CommonUtil.showSupportActionBar(getContext(), true, true);
        ((ViewGroup) getParent()).removeView(this);
        normalParent.addView(this, Math.min(normalIndex, normalParent.getChildCount()), normalParams);
        mIfCurrentIsFullscreen = false;
        mLockCurScreen = false;
        mLockScreen.setVisibility(GONE);
        onStateChanged(mCurrentState);
        if (mVideoAllCallBack != null) {
            mVideoAllCallBack.onQuitFullscreen(mUrl, mTitle, this);
        }
    }

    public boolean isIfCurrentIsFullscreen() {
        return mIfCurrentIsFullscreen;
    }

    /** The player shown full screen, or null when this one is not. */
    public GSYBaseVideoPlayer getFullWindowPlayer() {
        return mIfCurrentIsFullscreen ? this : null;
    }

    /** The player that plays now: this one, in or out of full screen. */
    public GSYBaseVideoPlayer getCurrentPlayer() {
        return this;
    }

    /** Follows the activity's rotation into and out of full screen when the view turns by itself. */
    public void onConfigurationChanged(Activity activity, Configuration newConfig, OrientationUtils orientationUtils) {
        if (!mRotateViewAuto && !mLockLand) {
            return;
        }
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (!mIfCurrentIsFullscreen) {
                startWindowFullscreen(activity, true, true);
            }
        } else if (mIfCurrentIsFullscreen && !mLockLand) {
            exitWindowFullscreen();
        }
    }

    public void setThumbImageView(View view) {
        mThumbImageViewLayout.removeAllViews();
        if (view != null) {
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            mThumbImageViewLayout.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    public View getStartButton() {
        return mStartButton;
    }

    public ImageView getBackButton() {
        return mBackButton;
    }

    public ImageView getFullscreenButton() {
        return mFullscreenButton;
    }

    public TextView getTitleTextView() {
        return mTitleTextView;
    }

    public void setStandardVideoAllCallBack(VideoAllCallBack callBack) {
        setVideoAllCallBack(callBack);
    }

    public void setIsTouchWiget(boolean isTouchWiget) {
        mIsTouchWiget = isTouchWiget;
    }

    public void setShowFullAnimation(boolean showFullAnimation) {
        mShowFullAnimation = showFullAnimation;
    }

    public void setRotateViewAuto(boolean rotateViewAuto) {
        mRotateViewAuto = rotateViewAuto;
    }

    public void setLockLand(boolean lockLand) {
        mLockLand = lockLand;
    }

    public void setNeedLockFull(boolean needLockFull) {
        mNeedLockFull = needLockFull;
    }

    public void setThumbPlay(boolean thumbPlay) {
        mThumbPlay = thumbPlay;
    }

    public void setLockClickListener(LockClickListener lockClickListener) {
        mLockClickListener = lockClickListener;
    }

    private static ImageView icon(Context context, int icon) {
        ImageView view = new ImageView(context);
        view.setImageDrawable(new IconDrawable(icon));
        int pad = CommonUtil.dip2px(context, 8);
        view.setPadding(pad, pad, pad, pad);
        return view;
    }

    /** The controls' white outline icons, drawn rather than loaded. */
    private static class IconDrawable extends Drawable {
        int icon;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        IconDrawable(int icon) {
            this.icon = icon;
            paint.setColor(Color.WHITE);
            paint.setStrokeWidth(4);
        }

        @Override
        public void draw(Canvas canvas) {
            Rect b = getBounds();
            float l = b.left, t = b.top, r = b.right, btm = b.bottom, w = b.width(), h = b.height();
            Path path = new Path();
            paint.setStyle(icon == ICON_PLAY || icon == ICON_PAUSE ? Paint.Style.FILL : Paint.Style.STROKE);
            switch (icon) {
                case ICON_PLAY:
                    path.moveTo(l + w * 0.25f, t);
                    path.lineTo(r, t + h / 2);
                    path.lineTo(l + w * 0.25f, btm);
                    path.close();
                    canvas.drawPath(path, paint);
                    break;
                case ICON_PAUSE:
                    canvas.drawRect(l + w * 0.2f, t, l + w * 0.4f, btm, paint);
                    canvas.drawRect(l + w * 0.6f, t, l + w * 0.8f, btm, paint);
                    break;
                case ICON_FULLSCREEN:
                    canvas.drawRect(l + 2, t + 2, r - 2, btm - 2, paint);
                    break;
                case ICON_BACK:
                    path.moveTo(l + w * 0.6f, t + h * 0.2f);
                    path.lineTo(l + w * 0.3f, t + h / 2);
                    path.lineTo(l + w * 0.6f, t + h * 0.8f);
                    canvas.drawPath(path, paint);
                    break;
                default:
                    canvas.drawRect(l + w * 0.25f, t + h * 0.45f, l + w * 0.75f, btm - 2, paint);
                    canvas.drawCircle(l + w / 2, t + h * 0.45f, w * 0.2f, paint);
                    break;
            }
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}

/*
 * Clips its children to a rectangle whose corners can each be rounded or square. On API 21 and up,
 * construction reads the radius and the per-corner flags from attributes and sets up an outline
 * provider. updateClipPath rebuilds the path from the current size after every measure and every
 * changed layout, and dispatchDraw clips child drawing to that path. Below API 21 no path is
 * created, so children draw without this clip.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Outline;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;

import com.dortabex.center.R;
import com.dortabex.center.utils.LogUtils2;

/**
 * 该控件强制切割view圆角
 */

public class ForceRoundedCornerLayout extends FrameLayout {

    private Path clipPath;
    private RectF clipRect;
    private float cornerRadius;
    /**
     * Each flag decides whether its corner uses cornerRadius or 0.
     */
    private boolean clipTopLeft, clipTopRight, clipBottomLeft, clipBottomRight;
    /**
     * Passed to ViewGroup.setClipChildren, which controls whether each child is clipped to its own
     * bounds.
     */
    private boolean clipChildren = true;

    public ForceRoundedCornerLayout(Context context) {
        this(context, null);
    }

    public ForceRoundedCornerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ForceRoundedCornerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            initAttributes(context, attrs);
        }
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        // 初始化切割路径和矩形
        clipPath = new Path();
        clipRect = new RectF();

        // 加载自定义属性
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ForceRoundedCornerLayout);
        // The radius and the flags are read by index from the ForceRoundedCornerLayout styleable.
        // Corners default to rounded and the radius defaults to 0.
        cornerRadius = a.getDimension(3, 0);
        clipTopLeft = a.getBoolean(4, true);
        clipTopRight = a.getBoolean(5, true);
        clipBottomLeft = a.getBoolean(0, true);
        clipBottomRight = a.getBoolean(1, true);
        clipChildren = a.getBoolean(2, true);
        a.recycle();

        // 配置子View裁剪
        setClipChildren(clipChildren);

        // 配置圆角阴影
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // The outline is recomputed from the view's current size and radius whenever the
                // platform asks for it, and a zero radius gives a plain rectangle.
                if (cornerRadius > 0) {
                    outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), cornerRadius);
                } else {
                    outline.setRect(0, 0, view.getWidth(), view.getHeight());
                }
                outline.setAlpha(1.0f);
            }
        });
        // Outline clipping is on only when the radius read from attributes is positive and all four
        // corners are rounded; otherwise dispatchDraw's per-corner path does the clipping.
        setClipToOutline(cornerRadius > 0 && clipTopLeft && clipTopRight && clipBottomLeft && clipBottomRight);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getWidth and getHeight still hold the last layout's size at this point, so onLayout
        // rebuilds the path again once new bounds are set.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        updateClipPath();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) updateClipPath();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The save and restore pair limits the path clip to child drawing. The background is drawn
        // before dispatchDraw and is not clipped by the path.
        int saveCount = canvas.save();
        if (clipPath != null && !clipPath.isEmpty()) {
            canvas.clipPath(clipPath);
        }
        super.dispatchDraw(canvas);
        canvas.restoreToCount(saveCount);
    }

    private void updateClipPath() {
        // 低版本系统下未初始化路径
        if (clipPath == null || clipRect == null) {
            return;
        }
        // 设置父容器边界大小
        clipRect.set(0, 0, getWidth(), getHeight());
        clipPath.reset();

        // 分别设置每个 corner 的半径
        float topLeftX, topRightX, bottomLeftX, bottomRightX;
        if (clipTopLeft) {
            topLeftX = cornerRadius;
        } else {
            topLeftX = 0;
        }
        if (clipTopRight) {
            topRightX = cornerRadius;
        } else {
            topRightX = 0;
        }
        if (clipBottomRight) {
            bottomRightX = cornerRadius;
        } else {
            bottomRightX = 0;
        }
        if (clipBottomLeft) {
            bottomLeftX = cornerRadius;
        } else {
            bottomLeftX = 0;
        }
        // The radii are then passed as x,y pairs in the order top-left, top-right, bottom-right,
        // bottom-left. For example, radius 16 with only the top-left flag off gives
        // {0,0,16,16,16,16,16,16}.
        LogUtils2.logDebug("updateClipPath", "topLeft:" + topLeftX + " " +
                "topRight:" + topRightX + " " +
                "bottomRight:" + bottomRightX + " " +
                "bottomLeft:" + bottomLeftX);

        // 设置路径的圆角
        clipPath.addRoundRect(clipRect, new float[]{
                topLeftX, topLeftX,
                topRightX, topRightX,
                bottomRightX, bottomRightX,
                bottomLeftX, bottomLeftX
        }, Path.Direction.CW);
        clipPath.close();
    }

    // 更新设置圆角半径
    public void setCornerRadius(float radius) {
        // Below API 21 the path is absent, so only the field changes. The outline provider uses
        // the new radius the next time the outline is computed.
        this.cornerRadius = radius;
        updateClipPath();
        invalidate();
    }

    // 启用/禁用子View裁剪
    public void setClipChildrenEnabled(boolean enabled) {
        // Stores the flag and forwards it to setClipChildren; the path clip in dispatchDraw
        // applies either way.
        this.clipChildren = enabled;
        setClipChildren(enabled);
        invalidate();
    }
}

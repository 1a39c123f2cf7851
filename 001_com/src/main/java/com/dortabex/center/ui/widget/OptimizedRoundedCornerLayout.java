/*
 * FrameLayout that rounds a chosen set of its corners by drawing its children into an offscreen
 * layer and erasing everything outside a rounded rectangle, then optionally stroking that
 * rectangle as a border. Attributes set the radius, per-corner flags and border, updateClipPath
 * rebuilds the shared Path and RectF whenever size or radius changes, and dispatchDraw uses them
 * on every frame.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.dortabex.center.R;

/**
 * 选择性圆角容器，支持圆角裁剪和描边绘制。
 */
public class OptimizedRoundedCornerLayout extends FrameLayout {

    private float cornerRadius; // 圆角半径
    private boolean roundTopLeft;
    private boolean roundTopRight;
    private boolean roundBottomLeft;
    private boolean roundBottomRight;

    private Path clipPath;
    private RectF rect;
    private Paint strokePaint;

    private float borderWidth;
    private int borderColor;

    public OptimizedRoundedCornerLayout(Context context) {
        this(context, null);
    }

    public OptimizedRoundedCornerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OptimizedRoundedCornerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(attrs);
    }

    private void initAttributes(AttributeSet attrs) {
        // Software rendering so the CLEAR mode in dispatchDraw erases pixels inside the saved
        // layer.
        setLayerType(LAYER_TYPE_SOFTWARE, null); // 使用软件渲染
        clipPath = new Path();
        rect = new RectF();
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER)); // 描边使用 SRC_OVER 混合模式

        // 从 XML 中获取属性（按 styleable 中的索引读取）
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.OptimizedRoundedCornerLayout);
        // Attributes are read by fixed positions in the styleable array, so these numbers must
        // match its order. Defaults: every corner rounded, radius and border width 0, border color
        // transparent.
        cornerRadius = typedArray.getDimension(4, 0);
        roundTopLeft = typedArray.getBoolean(5, true);
        roundTopRight = typedArray.getBoolean(6, true);
        roundBottomLeft = typedArray.getBoolean(2, true);
        roundBottomRight = typedArray.getBoolean(3, true);
        borderWidth = typedArray.getDimension(1, 0);
        borderColor = typedArray.getColor(0, Color.TRANSPARENT);
        typedArray.recycle();

        // 设置描边画笔
        strokePaint.setStrokeWidth(borderWidth);
        strokePaint.setColor(borderColor);

        // 初始化时延迟执行，确保尺寸可用
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                updateClipPath();
                if (getViewTreeObserver().isAlive()) {
                    getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });
    }

    /**
     * 更新圆角裁剪路径
     */
    private void updateClipPath() {
        clipPath.reset();
        // Inset by half the border width so a stroke centred on the edge stays inside the view:
        // border 4 on a 100 × 50 view gives the rect (2, 2, 98, 48).
        rect.set(borderWidth / 2, borderWidth / 2, getWidth() - borderWidth / 2, getHeight() - borderWidth / 2);

        float topLeft = roundTopLeft ? cornerRadius : 0;
        float topRight = roundTopRight ? cornerRadius : 0;
        float bottomLeft = roundBottomLeft ? cornerRadius : 0;
        float bottomRight = roundBottomRight ? cornerRadius : 0;

        // 设置路径为圆角裁减区域
        clipPath.addRoundRect(
                rect,
                new float[]{
                        topLeft, topLeft,          // 左上
                        topRight, topRight,        // 右上
                        bottomRight, bottomRight,  // 右下
                        bottomLeft, bottomLeft     // 左下
                },
                Path.Direction.CW
        );
        // Inverse fill makes a fill of this path cover everything outside the rounded rect, which
        // is the area dispatchDraw erases.
        clipPath.setFillType(Path.FillType.INVERSE_EVEN_ODD); // 反向裁剪区域
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateClipPath(); // 尺寸变化时更新路径
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children draw into a separate layer so the later clear removes only their pixels, not
        // what lies behind the view, before restoreToCount composites the layer back.
        int saveCount = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);

        super.dispatchDraw(canvas); // 执行默认的子 View 绘制

        // 圆角裁剪
        if (clipPath != null) {
            Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            clearPaint.setColor(Color.TRANSPARENT);
            clearPaint.setStyle(Paint.Style.FILL);
            clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            canvas.drawPath(clipPath, clearPaint); // 裁剪区域透明
        }

        // 绘制描边
        if (borderWidth > 0) {
            // The border is drawn after the clear, so erasing the corners cannot remove it.
            canvas.drawPath(clipPath, strokePaint);
        }

        canvas.restoreToCount(saveCount);
    }

    /**
     * 设置圆角半径
     *
     * @param radius 圆角半径
     */
    public void setCornerRadius(float radius) {
        // The path is rebuilt from the current size, so a call before the first layout gets a
        // zero-sized rect until the next size change.
        this.cornerRadius = radius;
        updateClipPath();
        invalidate();
    }
}

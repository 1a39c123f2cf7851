/*
 * Draws a circular joystick as a background bitmap, rotated to the current direction, with a knob
 * bitmap drawn centred on the knob point. Callers pass stick values to moveJoystick. It either
 * resets to the centre, or it computes an angle, switches to the pressed background and maps the
 * values to view pixels, after which moveKnob keeps the knob inside the circle. onMeasure sets the
 * square size and the centre that moveKnob and onDraw depend on, so it must run before movement is
 * drawn. Each onDraw rescales both bitmaps and stores the knob's half-width in radius, which the
 * next clamp uses.
 */
package com.dortabex.center.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.dortabex.center.common.Resources;

public class JoystickView extends View {
    /**
     * Only moveJoystick changes this flag, and isCentered reports it.
     */
    private                  boolean centered = true;
    private Point  center;
    private Point  knob;
    /**
     * Set from calculateAngle and set back to 0 by reset; onDraw rotates the background by 90
     * minus this value.
     */
    private Double degrees;
    /**
     * Half the width of the scaled knob bitmap, written in onDraw; it stays 0 until the first
     * draw, so the first clamp uses the bare outer circle.
     */
    private int radius;
    private Drawable background;
    private Drawable defaultBackground;
    private Drawable joystick;
    private Drawable joystickDefault;

    private Bitmap backgroundBitmap;
    private Bitmap defaultJoystickBitmap;

    private Paint  paint;
    private Matrix matrix;

    /**
     * Side of the square view in pixels, set in onMeasure; the outer circle's radius is size / 2.
     */
    private int size;
    private boolean pressed;

    public JoystickView(Context context){
        super(context);
        initAttributes(null, 0);
    }

    public JoystickView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs, 0);
    }

    public JoystickView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(attrs, defStyle);
    }



    /**
     * defaultBackground and joystickDefault are turned into bitmaps right away, so those two
     * attributes must be present in the layout or style.
     */
    private void initAttributes(AttributeSet attrs, int defStyle) {
        final TypedArray a = getContext().obtainStyledAttributes(
                attrs, Resources.Styleable.JoystickView, defStyle, 0);

        defaultBackground = a.getDrawable(Resources.Styleable.JoystickView_joystickDefaultBackground);
        background = a.getDrawable(Resources.Styleable.JoystickView_joystickBackground);
        joystickDefault = a.getDrawable(Resources.Styleable.JoystickView_joystickDefault);
        joystick = a.getDrawable(Resources.Styleable.JoystickView_joystick);

        // Every value is read before recycling, because the TypedArray must not be used
        // afterwards.
        a.recycle();

        backgroundBitmap = createBackgroundBitmap(defaultBackground);

        defaultJoystickBitmap = drawableToBitmap(joystickDefault);

        paint = new Paint();

        center = new Point();
        knob = new Point();

        degrees = 0.0d;
    }

    @Override
    protected void onDraw(Canvas canvas){
        super.onDraw(canvas);

        matrix = createScaleMatrix(backgroundBitmap, size, size);

        canvas.save();
        // Canvas.rotate turns clockwise in degrees about the centre, so degrees 90 gives no turn
        // and degrees 0 gives a 90 degree turn.
        canvas.rotate(-Float.parseFloat(Double.toString(degrees)) + 90f, this.center.x, this.center.y);
        canvas.drawBitmap(backgroundBitmap, matrix, paint);
        canvas.restore();
        // The knob drawable is re-rendered on every draw, so a change to either field shows at the
        // next redraw.
        if(pressed){
            defaultJoystickBitmap = drawableToBitmap(this.joystick);
        } else {
            defaultJoystickBitmap = drawableToBitmap(this.joystickDefault);
        }

        defaultJoystickBitmap = Bitmap.createBitmap(defaultJoystickBitmap, 0,0, defaultJoystickBitmap.getWidth(), defaultJoystickBitmap.getHeight(), matrix, true);
        this.radius = defaultJoystickBitmap.getWidth()/2;

        // Subtracting half the bitmap size centres the knob image on the knob point.
        int left = (this.knob.x - defaultJoystickBitmap.getWidth() / 2);
        int top = (this.knob.y - defaultJoystickBitmap.getHeight() / 2);
        canvas.drawBitmap(defaultJoystickBitmap, left, top, paint);
    }

    /**
     * Takes the point in view pixels; if the knob's edge would cross the outer circle, it projects
     * the knob along the same direction to distance size/2 - radius. Example: size 200, radius 20,
     * centre (100,100), touch (200,100): dist 100, and 120 >= 100, so knob.x = 200 - 20 = 180 and
     * knob.y = 100.
     */
    public void moveKnob(float x, float y){
        //Distance between center and the touched point.
        double dist = Math.sqrt((x - this.center.x) * (x - this.center.x) + (y - this.center.y) * (y - this.center.y));
        if (this.radius + dist >= this.size / 2) {
            //If distance between the point and the center plus joystick radius is bigger than the circumference radius we keep it inside

            //I get the new x and y for point inside the circumference
            this.knob.x = (int) ((x - this.center.x) * this.size / 2.0f / dist + this.center.x) - (int) ((x - this.center.x) / dist * this.radius);
            this.knob.y = (int) ((y - this.center.y) * this.size / 2.0f / dist + this.center.y) - (int) ((y - this.center.y) / dist * this.radius);
        } else {
            //If distance between the point and the center plus joystick radius is less or equal than the circumference radius we keep the point
            this.knob.x = (int) x;
            this.knob.y = (int) y;
        }
        // Schedules onDraw so the new knob position appears.
        invalidate();
    }

    @Override
    public boolean performClick() {
        super.performClick();
        return true;
    }

    /**
     * Each factor is the target over the source, e.g. a 100 pixel wide bitmap at newWidth 300
     * gives 3.0.
     */
    private Matrix createScaleMatrix(Bitmap bitmap, int newWidth, int newHeight) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        // CREATE A MATRIX FOR THE MANIPULATION
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        return matrix;
    }

    /**
     * Transform a drawable to a bitmap
     */
    private Bitmap drawableToBitmap(Drawable drawable) {
        // Renders at intrinsic size; RGB_565 has no alpha, so it is chosen only for opaque
        // drawables.
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();

        Bitmap.Config config = (drawable.getOpacity() != PixelFormat.OPAQUE) ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;

        Bitmap bitmap = Bitmap.createBitmap(width, height, config);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);

        return bitmap;
    }

    /**
     * Transform a drawable to a bitmap
     */
    private Bitmap createBackgroundBitmap(Drawable drawable) {

        Bitmap.Config config = (drawable.getOpacity() != PixelFormat.OPAQUE) ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), config);
        Canvas canvas = new Canvas(bitmap);
        // The bitmap has the drawable's intrinsic size, but the drawable is drawn with the px174
        // dimension in both axes, so only the overlap of the two appears.
        drawable.setBounds(0, 0, getResources().getDimensionPixelSize(Resources.Dimen.px174), getResources().getDimensionPixelSize(Resources.Dimen.px174));
        drawable.draw(canvas);
        return bitmap;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec,
                             int heightMeasureSpec) {
        // Takes the smaller side to keep the view square; each measure pass also moves the centre
        // and the knob back to the middle.
        this.size = Math.min(measureSize(widthMeasureSpec), measureSize(heightMeasureSpec));
        setMeasuredDimension(size, size);
        this.center.x = size / 2;
        this.center.y = size / 2;
        this.knob.x = size / 2;
        this.knob.y = size / 2;
    }

    private int measureSize(int measureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode == MeasureSpec.UNSPECIFIED) {
            // Return a default size of 200 if no bounds are specified.
            result = 200;
        } else {
            // As you want to fill the available space
            // always return the full available bounds.
            result = specSize;
        }
        return result;
    }

    /**
     * Returns degrees counter-clockwise from the positive x axis, with smaller y counting as up:
     * (1,-1) gives 45, (-1,-1) gives 135, (-1,1) gives 225 and (1,1) gives 315.
     */
    private double calculateAngle(float x, float y, float yAxisX, float yAxisY) {
        if (x >= yAxisX) {
            if (y <= yAxisY)
                return Math.toDegrees(Math.atan(Math.abs(y - yAxisY) / Math.abs(x - yAxisX)));
            else
                return (360 - Math.toDegrees(Math.atan(Math.abs(y - yAxisY) / Math.abs(x - yAxisX))));
        } else {
            if (y <= yAxisY)
                return (90 + Math.toDegrees(Math.atan(Math.abs(x - yAxisX) / Math.abs(y - yAxisY))));
            else
                return (180 + Math.toDegrees(Math.atan(Math.abs(y - yAxisY) / Math.abs(x - yAxisX))));
        }
    }

    /**
     * The mapping expects x and y roughly in -1..1, and values under 0.05 on both axes count as
     * centred. Example: size 200, x 0.5, y 0 gives tX = 100 * 0.5 + 100 = 150 and tY = 100.
     */
    public void moveJoystick(float x, float y, boolean moving){
        if (Math.abs(x) < 0.05f && Math.abs(y) < 0.05f){
            reset();
            centered = true;
        } else {
            centered = false;
            double degrees = calculateAngle(x, y, 0, 0);
            this.degrees = degrees;
            // The pressed background is rebuilt on every non-centred call.
            this.backgroundBitmap = createBackgroundBitmap(this.background);
            this.pressed = true;
            //Transform the attributes of the console to the view system
            float tX = (float)(this.size / 2) * x + (this.size / 2);
            float tY = (float)(this.size / 2) * y + (this.size / 2);

            Log.i("kyx_circle", "x:"+tX + "y:"+tY + "  degrees: " +degrees);
            moveKnob(tX, tY);
        }
    }

    /**
     * Restores the idle state (default background, unpressed knob image, knob at centre) and
     * redraws.
     */
    private void reset(){
        this.degrees = 0.0d;
        this.backgroundBitmap = createBackgroundBitmap(this.defaultBackground);
        this.pressed = false;
        this.knob.x = this.center.x;
        this.knob.y = this.center.y;
        invalidate();
    }

    public boolean isCentered() {
        return centered;
    }

    /***
     * SETTERS
     */
    public void setJoystickDefault(Drawable joystickDefault) {
        this.joystickDefault = joystickDefault;
    }
}

/*
 * Draws a fixed, non-interactive overlay of gamepad key icons, each placed at the coordinates
 * stored for that key in a KeyMappingBean. Construction turns every icon drawable into a Bitmap
 * once. The shoulder and team icons come in two sets, picked by whether the device name contains
 * "AX1", and are reloaded when BlueToothChangeReceiver reports a connection. onDraw keeps the
 * canvas in a field and calls one helper per key; each helper skips keys whose mapping entry is
 * null and passes the bitmap to drawButton or drawRocker. Detaching recycles most bitmaps, and
 * reattaching reloads them.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.View;

import com.dortabex.center.R;
import com.dortabex.center.bean.KeyMappingBean;
import com.dortabex.center.receiver.BlueToothChangeReceiver;
import com.dortabex.center.utils.DeviceUtil;

public class StillnessKeyView extends View {
    /**
     * Source of every icon position; when it is null, onDraw returns before drawing anything, so
     * the view stays blank.
     */
    private KeyMappingBean keyMapping;
    private Bitmap keyABitmap;
    private Bitmap keyBBitmap;
    private Bitmap keyXBitmap;
    private Bitmap keyYBitmap;
    private Bitmap dpadLeftBitmap;
    private Bitmap dpadUpBitmap;
    private Bitmap dpadDownBitmap;
    private Bitmap dpadRightBitmap;
    /**
     * The four shoulder bitmaps and the sixteen team bitmaps are set by loadModelBitmaps rather
     * than directly by loadBitmaps, so they can be replaced with the other icon set after
     * construction.
     */
    private Bitmap l1Bitmap;
    private Bitmap l2Bitmap;
    private Bitmap thumbLBitmap;
    private Bitmap r1Bitmap;
    private Bitmap r2Bitmap;
    private Bitmap thumbRBitmap;
    private Bitmap rockerLeftBitmap;
    private Bitmap rockerRightBitmap;
    private Bitmap selectBitmap;
    /**
     * Team bitmaps are named by a shoulder key and a face key, matching resource names such as
     * team_l1_a_small, and each has its own position getter in the mapping.
     */
    private Bitmap teamL1ABitmap;
    private Bitmap teamL1BBitmap;
    private Bitmap teamL1XBitmap;
    private Bitmap teamL1YBitmap;
    private Bitmap teamL2ABitmap;
    private Bitmap teamL2BBitmap;
    private Bitmap teamL2XBitmap;
    private Bitmap teamL2YBitmap;
    private Bitmap teamR1ABitmap;
    private Bitmap teamR1BBitmap;
    private Bitmap teamR1XBitmap;
    private Bitmap teamR1YBitmap;
    private Bitmap teamR2ABitmap;
    private Bitmap teamR2BBitmap;
    private Bitmap teamR2XBitmap;
    private Bitmap teamR2YBitmap;

    /**
     * Read once in the bean constructor and never again. It stays null for the attribute-set
     * constructors, which makes loadModelBitmaps take its non-"AX1" branch.
     */
    private String deviceModel;

    private Paint paint;
    /**
     * Valid only during onDraw: it is reassigned at the start of each draw pass so the
     * parameterless draw helpers can reach the current canvas.
     */
    private Canvas canvas;


    /**
     * Builds a ready-to-draw view from a mapping. With a null bean, init is skipped, so paint and
     * every bitmap stay null, and onDraw's keyMapping check keeps that from failing.
     */
    public StillnessKeyView(Context context, KeyMappingBean bean) {
        super(context, null);
        keyMapping = bean;
        deviceModel = DeviceUtil.getDeviceName(context);
        if (keyMapping != null) {
            init();
        }
    }

    /**
     * Layout-inflation path: keyMapping and deviceModel are never set here, so the view loads its
     * bitmaps but draws nothing.
     */
    public StillnessKeyView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StillnessKeyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    /**
     * The Paint is created with default settings and shared by every drawBitmap call, so it must
     * exist before the first draw.
     */
    private void init() {
        paint = new Paint();
        // 初始化资源
        loadBitmaps();
    }

    /**
     * Loads the fixed icons first, then the model-dependent ones. This method also runs again from
     * onAttachedToWindow after the bitmaps were recycled.
     */
    private void loadBitmaps() {
        keyABitmap = toBitmap(getContext().getResources().getDrawable(R.mipmap.key_a_small));
        keyBBitmap = toBitmap(getContext().getResources().getDrawable(R.mipmap.key_b_small));
        keyXBitmap = toBitmap(getContext().getResources().getDrawable(R.mipmap.key_x_small));
        keyYBitmap = toBitmap(getContext().getResources().getDrawable(R.mipmap.key_y_small));
        thumbLBitmap = toBitmap(getContext().getResources().getDrawable(R.mipmap.key_l3_small));
        thumbRBitmap = toBitmap(getContext().getResources().getDrawable(R.mipmap.key_r3_small));
        rockerLeftBitmap = toBitmap(getContext().getResources().getDrawable(R.mipmap.key_rocker_l_small));
        rockerRightBitmap = toBitmap(getContext().getResources().getDrawable(R.mipmap.key_rocker_r_small));

        dpadUpBitmap = toBitmap(getContext().getResources().getDrawable(R.mipmap.key_drap_up_small));
        dpadDownBitmap = toBitmap(getContext().getResources().getDrawable(R.mipmap.key_drap_down_small));
        dpadLeftBitmap = toBitmap(getContext().getResources().getDrawable(R.mipmap.key_drap_left_small));
        dpadRightBitmap = toBitmap(getContext().getResources().getDrawable(R.mipmap.key_drap_right_small));

        selectBitmap = toBitmap(getContext().getResources().getDrawable(R.mipmap.key_select_small));

        loadModelBitmaps();

        // The callback reloads only the model-dependent bitmaps and reuses the deviceModel stored
        // at construction, so the same set is chosen again. No redraw is requested here, so
        // replaced icons show at the next draw pass. Each run of loadBitmaps registers a new
        // listener through the receiver's static setter.
        BlueToothChangeReceiver.setConnectionListener(new BlueToothChangeReceiver.ConnectionListener() {
            @Override
            public void onConnected() {
                StillnessKeyView.this.loadModelBitmaps();
            }
        });
    }

    private void loadModelBitmaps() {
        try {
            // Substring test: a name such as "XX-AX1-2" picks the L1/L2/R1/R2 artwork, and any
            // other name, or null, picks the LB/LT/RB/RT artwork. Both branches fill the same
            // twenty fields, so the draw code does not depend on the model.
            if (deviceModel != null && deviceModel.contains("AX1")) {
                l1Bitmap = toBitmap(getContext().getResources().getDrawable(R.mipmap.key_l1_small));
                l2Bitmap = toBitmap(getContext().getResources().getDrawable(R.mipmap.key_l2_small));
                r1Bitmap = toBitmap(getContext().getResources().getDrawable(R.mipmap.key_r1_small));
                r2Bitmap = toBitmap(getContext().getResources().getDrawable(R.mipmap.key_r2_small));

                teamL1ABitmap = toBitmap(getContext().getResources().getDrawable(R.mipmap.team_l1_a_small));
                teamL1BBitmap = toBitmap(getContext().getResources().getDrawable(R.mipmap.team_l1_b_small));
                teamL1XBitmap = toBitmap(getContext().getResources().getDrawable(R.mipmap.team_l1_x_small));
                teamL1YBitmap = toBitmap(getContext().getResources().getDrawable(R.mipmap.team_l1_y_small));

                teamL2ABitmap = toBitmap(getContext().getResources().getDrawable(R.mipmap.team_l2_a_small));
                teamL2BBitmap = toBitmap(getContext().getResources().getDrawable(R.mipmap.team_l2_b_small));
                teamL2XBitmap = toBitmap(getContext().getResources().getDrawable(R.mipmap.team_l2_x_small));
                teamL2YBitmap = toBitmap(getContext().getResources().getDrawable(R.mipmap.team_l2_y_small));

                teamR1ABitmap = toBitmap(getContext().getResources().getDrawable(R.mipmap.team_r1_a_small));
                teamR1BBitmap = toBitmap(getContext().getResources().getDrawable(R.mipmap.team_r1_b_small));
                teamR1XBitmap = toBitmap(getContext().getResources().getDrawable(R.mipmap.team_r1_x_small));
                teamR1YBitmap = toBitmap(getContext().getResources().getDrawable(R.mipmap.team_r1_y_small));

                teamR2ABitmap = toBitmap(getContext().getResources().getDrawable(R.mipmap.team_r2_a_small));
                teamR2BBitmap = toBitmap(getContext().getResources().getDrawable(R.mipmap.team_r2_b_small));
                teamR2XBitmap = toBitmap(getContext().getResources().getDrawable(R.mipmap.team_r2_x_small));
                teamR2YBitmap = toBitmap(getContext().getResources().getDrawable(R.mipmap.team_r2_y_small));
            } else {
                l1Bitmap = toBitmap(getContext().getResources().getDrawable(R.mipmap.key_lb_small));
                l2Bitmap = toBitmap(getContext().getResources().getDrawable(R.mipmap.key_lt_small));
                r1Bitmap = toBitmap(getContext().getResources().getDrawable(R.mipmap.key_rb_small));
                r2Bitmap = toBitmap(getContext().getResources().getDrawable(R.mipmap.key_rt_small));

                teamL1ABitmap = toBitmap(getContext().getResources().getDrawable(R.mipmap.team_lb_a_small));
                teamL1BBitmap = toBitmap(getContext().getResources().getDrawable(R.mipmap.team_lb_b_small));
                teamL1XBitmap = toBitmap(getContext().getResources().getDrawable(R.mipmap.team_lb_x_small));
                teamL1YBitmap = toBitmap(getContext().getResources().getDrawable(R.mipmap.team_lb_y_small));

                teamL2ABitmap = toBitmap(getContext().getResources().getDrawable(R.mipmap.team_lt_a_small));
                teamL2BBitmap = toBitmap(getContext().getResources().getDrawable(R.mipmap.team_lt_b_small));
                teamL2XBitmap = toBitmap(getContext().getResources().getDrawable(R.mipmap.team_lt_x_small));
                teamL2YBitmap = toBitmap(getContext().getResources().getDrawable(R.mipmap.team_lt_y_small));

                teamR1ABitmap = toBitmap(getContext().getResources().getDrawable(R.mipmap.team_rb_a_small));
                teamR1BBitmap = toBitmap(getContext().getResources().getDrawable(R.mipmap.team_rb_b_small));
                teamR1XBitmap = toBitmap(getContext().getResources().getDrawable(R.mipmap.team_rb_x_small));
                teamR1YBitmap = toBitmap(getContext().getResources().getDrawable(R.mipmap.team_rb_y_small));

                teamR2ABitmap = toBitmap(getContext().getResources().getDrawable(R.mipmap.team_rt_a_small));
                teamR2BBitmap = toBitmap(getContext().getResources().getDrawable(R.mipmap.team_rt_b_small));
                teamR2XBitmap = toBitmap(getContext().getResources().getDrawable(R.mipmap.team_rt_x_small));
                teamR2YBitmap = toBitmap(getContext().getResources().getDrawable(R.mipmap.team_rt_y_small));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Bitmap toBitmap(Drawable drawable) {
        // Intrinsic size is the drawable's natural pixel size for the current density. A drawable
        // without one reports -1, and createBitmap rejects non-positive sizes with
        // IllegalArgumentException.
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        // Opaque drawables use RGB_565, which takes two bytes per pixel and has no alpha; anything
        // translucent or transparent uses ARGB_8888 so its alpha is kept.
        Bitmap bitmap = Bitmap.createBitmap(width, height, drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        // A Drawable paints only inside its bounds, which start out empty, so without setBounds
        // the bitmap would stay blank.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The canvas is stored before the null check; the helpers read this field instead of
        // taking a parameter.
        this.canvas = canvas;

        // With no mapping there are no positions to draw. For the bean constructor called with
        // null, this check also avoids the paint and bitmaps that init never created.
        if (keyMapping == null)
            return;

        // Call order sets the stacking: where icons overlap, later ones paint over earlier ones,
        // so the team icons, drawn last, end up on top.
        drawKeyA();
        drawKeyB();
        drawKeyX();
        drawKeyY();

        drawDpadDown();
        drawDpadUp();
        drawDpadLeft();
        drawDpadRight();
        drawL1();
        drawL2();
        drawThumbL();
        drawR1();
        drawR2();
        drawThumbR();
        drawRockerLeft();
        drawRockerRight();
        drawSelect();

        drawTeamL1A();
        drawTeamL1B();
        drawTeamL1X();
        drawTeamL1Y();
        drawTeamL2A();
        drawTeamL2B();
        drawTeamL2X();
        drawTeamL2Y();
        drawTeamR1A();
        drawTeamR1B();
        drawTeamR1X();
        drawTeamR1Y();
        drawTeamR2A();
        drawTeamR2B();
        drawTeamR2X();
        drawTeamR2Y();
    }

    /**
     * Every key helper follows the same pattern: fetch the key's entry, skip it when null (the key
     * is not mapped), otherwise draw the matching bitmap at the entry's x and y.
     */
    private void drawKeyA() {
        KeyMappingBean.KEYABean key_A = keyMapping.getKEY_A();
        if (key_A != null)
            drawButton(canvas, keyABitmap, key_A.getX(), key_A.getY());
    }

    private void drawKeyB() {
        KeyMappingBean.KEYBBean key_B = keyMapping.getKEY_B();
        if (key_B != null)
            drawButton(canvas, keyBBitmap, key_B.getX(), key_B.getY());
    }

    private void drawKeyX() {
        KeyMappingBean.KEYXBean key_X = keyMapping.getKEY_X();
        if (key_X != null)
            drawButton(canvas, keyXBitmap, key_X.getX(), key_X.getY());
    }

    private void drawKeyY() {
        KeyMappingBean.KEYYBean key_Y = keyMapping.getKEY_Y();
        if (key_Y != null)
            drawButton(canvas, keyYBitmap, key_Y.getX(), key_Y.getY());
    }

    private void drawDpadDown() {
        KeyMappingBean.KEYDOWNBean key_DOWN = keyMapping.getKEY_DOWN();
        if (key_DOWN != null)
            drawButton(canvas, dpadDownBitmap, key_DOWN.getX(), key_DOWN.getY());
    }

    private void drawDpadUp() {
        KeyMappingBean.KEYUPBean key_UP = keyMapping.getKEY_UP();
        if (key_UP != null)
            drawButton(canvas, dpadUpBitmap, key_UP.getX(), key_UP.getY());
    }

    private void drawDpadLeft() {
        KeyMappingBean.KEYLEFTBean key_LEFT = keyMapping.getKEY_LEFT();
        if (key_LEFT != null)
            drawButton(canvas, dpadLeftBitmap, key_LEFT.getX(), key_LEFT.getY());
    }

    private void drawDpadRight() {
        KeyMappingBean.KEYRIGHTBean key_RIGHT = keyMapping.getKEY_RIGHT();
        if (key_RIGHT != null)
            drawButton(canvas, dpadRightBitmap, key_RIGHT.getX(), key_RIGHT.getY());
    }

    /**
     * Rockers go through drawRocker, which centres the icon on the point, instead of drawButton.
     */
    private void drawRockerLeft() {
        KeyMappingBean.ROCKERLEFTBean rocker_LEFT = keyMapping.getROCKER_LEFT();
        if (rocker_LEFT != null)
            drawRocker(canvas, rockerLeftBitmap, rocker_LEFT.getX(), rocker_LEFT.getY());
    }

    private void drawRockerRight() {
        KeyMappingBean.ROCKERRIGHTBean rocker_RIGHT = keyMapping.getROCKER_RIGHT();
        if (rocker_RIGHT != null)
            drawRocker(canvas, rockerRightBitmap, rocker_RIGHT.getX(), rocker_RIGHT.getY());
    }

    /**
     * l1Bitmap holds whichever shoulder icon loadModelBitmaps last chose, so the same mapping
     * entry shows either the L1 or the LB artwork.
     */
    private void drawL1() {
        KeyMappingBean.KEYL1Bean key_L1 = keyMapping.getKEY_L1();
        if (key_L1 != null)
            drawButton(canvas, l1Bitmap, key_L1.getX(), key_L1.getY());
    }

    private void drawL2() {
        KeyMappingBean.KEYL2Bean key_L2 = keyMapping.getKEY_L2();
        if (key_L2 != null)
            drawButton(canvas, l2Bitmap, key_L2.getX(), key_L2.getY());
    }

    private void drawR1() {
        KeyMappingBean.KEYR1Bean key_R1 = keyMapping.getKEY_R1();
        if (key_R1 != null)
            drawButton(canvas, r1Bitmap, key_R1.getX(), key_R1.getY());
    }

    private void drawR2() {
        KeyMappingBean.KEYR2Bean key_R2 = keyMapping.getKEY_R2();
        if (key_R2 != null)
            drawButton(canvas, r2Bitmap, key_R2.getX(), key_R2.getY());
    }

    private void drawThumbL() {
        KeyMappingBean.KEYTHUMBLBean key_THUMB_L = keyMapping.getKEY_THUMB_L();
        if (key_THUMB_L != null)
            drawButton(canvas, thumbLBitmap, key_THUMB_L.getX(), key_THUMB_L.getY());
    }

    private void drawThumbR() {
        KeyMappingBean.KEYTHUMBRBean key_THUMB_R = keyMapping.getKEY_THUMB_R();
        if (key_THUMB_R != null)
            drawButton(canvas, thumbRBitmap, key_THUMB_R.getX(), key_THUMB_R.getY());
    }

    private void drawSelect() {
        KeyMappingBean.KEYSELECTBean key_SELECT = keyMapping.getKEY_SELECT();
        if (key_SELECT != null)
            drawButton(canvas, selectBitmap, key_SELECT.getX(), key_SELECT.getY());
    }

    /**
     * Team icons are drawn with drawButton like the face keys, at the team entry's own coordinates
     * rather than those of its shoulder or face key.
     */
    private void drawTeamL1A() {
        KeyMappingBean.TEAM_L1_A_BEAN bean = keyMapping.getTeam_l1_a_bean();
        if (bean != null)
            drawButton(canvas, teamL1ABitmap, bean.getX(), bean.getY());
    }

    private void drawTeamL1B() {
        KeyMappingBean.TEAM_L1_B_BEAN bean = keyMapping.getTeam_l1_b_bean();
        if (bean != null)
            drawButton(canvas, teamL1BBitmap, bean.getX(), bean.getY());
    }

    private void drawTeamL1X() {
        KeyMappingBean.TEAM_L1_X_BEAN bean = keyMapping.getTeam_l1_x_bean();
        if (bean != null)
            drawButton(canvas, teamL1XBitmap, bean.getX(), bean.getY());
    }

    private void drawTeamL1Y() {
        KeyMappingBean.TEAM_L1_Y_BEAN bean = keyMapping.getTeam_l1_y_bean();
        if (bean != null)
            drawButton(canvas, teamL1YBitmap, bean.getX(), bean.getY());
    }

    private void drawTeamL2A() {
        KeyMappingBean.TEAM_L2_A_BEAN bean = keyMapping.getTeam_l2_a_bean();
        if (bean != null)
            drawButton(canvas, teamL2ABitmap, bean.getX(), bean.getY());
    }

    private void drawTeamL2B() {
        KeyMappingBean.TEAM_L2_B_BEAN bean = keyMapping.getTeam_l2_b_bean();
        if (bean != null)
            drawButton(canvas, teamL2BBitmap, bean.getX(), bean.getY());
    }

    private void drawTeamL2X() {
        KeyMappingBean.TEAM_L2_X_BEAN bean = keyMapping.getTeam_l2_x_bean();
        if (bean != null)
            drawButton(canvas, teamL2XBitmap, bean.getX(), bean.getY());
    }

    private void drawTeamL2Y() {
        KeyMappingBean.TEAM_L2_Y_BEAN bean = keyMapping.getTeam_l2_y_bean();
        if (bean != null)
            drawButton(canvas, teamL2YBitmap, bean.getX(), bean.getY());
    }

    private void drawTeamR1A() {
        KeyMappingBean.TEAM_R1_A_BEAN bean = keyMapping.getTeam_r1_a_bean();
        if (bean != null)
            drawButton(canvas, teamR1ABitmap, bean.getX(), bean.getY());
    }

    private void drawTeamR1B() {
        KeyMappingBean.TEAM_R1_B_BEAN bean = keyMapping.getTeam_r1_b_bean();
        if (bean != null)
            drawButton(canvas, teamR1BBitmap, bean.getX(), bean.getY());
    }

    private void drawTeamR1X() {
        KeyMappingBean.TEAM_R1_X_BEAN bean = keyMapping.getTeam_r1_x_bean();
        if (bean != null)
            drawButton(canvas, teamR1XBitmap, bean.getX(), bean.getY());
    }

    private void drawTeamR1Y() {
        KeyMappingBean.TEAM_R1_Y_BEAN bean = keyMapping.getTeam_r1_y_bean();
        if (bean != null)
            drawButton(canvas, teamR1YBitmap, bean.getX(), bean.getY());
    }

    private void drawTeamR2A() {
        KeyMappingBean.TEAM_R2_A_BEAN bean = keyMapping.getTeam_r2_a_bean();
        if (bean != null)
            drawButton(canvas, teamR2ABitmap, bean.getX(), bean.getY());
    }

    private void drawTeamR2B() {
        KeyMappingBean.TEAM_R2_B_BEAN bean = keyMapping.getTeam_r2_b_bean();
        if (bean != null)
            drawButton(canvas, teamR2BBitmap, bean.getX(), bean.getY());
    }

    private void drawTeamR2X() {
        KeyMappingBean.TEAM_R2_X_BEAN bean = keyMapping.getTeam_r2_x_bean();
        if (bean != null)
            drawButton(canvas, teamR2XBitmap, bean.getX(), bean.getY());
    }

    private void drawTeamR2Y() {
        KeyMappingBean.TEAM_R2_Y_BEAN bean = keyMapping.getTeam_r2_y_bean();
        if (bean != null)
            drawButton(canvas, teamR2YBitmap, bean.getX(), bean.getY());
    }

    /**
     * Horizontally the bitmap shifts left by one sixth of its width, using integer division, then
     * right by the px8 dimension in pixels; y is used unchanged as the top edge. Example: a
     * 61-pixel-wide bitmap gives 61 / 6 = 10, so left = x - 10 + px8. Callers pass field bitmaps
     * without a null check, so each one must already be loaded.
     */
    private void drawButton(Canvas canvas, @NonNull Bitmap bitmap, float x, float y) {
        canvas.drawBitmap(bitmap,
                x - bitmap.getWidth() / 6 + getResources().getDimension(R.dimen.px8),
                y,
                paint);
    }

    /**
     * Centres the bitmap on (x, y) on both axes, using the width for the vertical offset as well,
     * which equals half the height only for square icons. Example: width 90 gives 90 / 2 = 45, so
     * the icon is drawn from (x - 45, y - 45).
     */
    private void drawRocker(Canvas canvas, @NonNull Bitmap bitmap, float x, float y) {
        canvas.drawBitmap(bitmap,
                x - bitmap.getWidth() / 2,
                y - bitmap.getWidth() / 2,
                paint);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // keyABitmap acts as the marker for the whole set: if it has been recycled, loadBitmaps
        // recreates every fixed and model bitmap. A view that was never initialised has a null
        // keyABitmap and is left alone.
        if (keyABitmap != null && keyABitmap.isRecycled())
            loadBitmaps();
    }

    /**
     * Recycled bitmaps cannot be drawn again; Canvas.drawBitmap throws on them. They are loaded
     * again in onAttachedToWindow when the view is reattached. The
     * team bitmaps are not released here.
     */
    @Override
    protected void onDetachedFromWindow() {
        if (keyABitmap != null)
            keyABitmap.recycle();
        if (keyBBitmap != null)
            keyBBitmap.recycle();
        if (keyXBitmap != null)
            keyXBitmap.recycle();
        if (keyYBitmap != null)
            keyYBitmap.recycle();

        if (dpadLeftBitmap != null)
            dpadLeftBitmap.recycle();
        if (dpadUpBitmap != null)
            dpadUpBitmap.recycle();
        if (dpadDownBitmap != null)
            dpadDownBitmap.recycle();
        if (dpadRightBitmap != null)
            dpadRightBitmap.recycle();

        // l1 through r2 are model bitmaps; if a connection callback fires while the view is
        // detached, loadModelBitmaps replaces them with new bitmaps that are not recycled.
        if (l1Bitmap != null)
            l1Bitmap.recycle();
        if (l2Bitmap != null)
            l2Bitmap.recycle();
        if (thumbLBitmap != null)
            thumbLBitmap.recycle();

        if (r1Bitmap != null)
            r1Bitmap.recycle();
        if (r2Bitmap != null)
            r2Bitmap.recycle();
        if (thumbRBitmap != null)
            thumbRBitmap.recycle();

        if (rockerLeftBitmap != null)
            rockerLeftBitmap.recycle();
        if (rockerRightBitmap != null)
            rockerRightBitmap.recycle();

        if (selectBitmap != null)
            selectBitmap.recycle();
        super.onDetachedFromWindow();
    }

}

/*
 * Shows a saved key-mapping template as on-screen key views and lets the user open a settings
 * panel for each key. onCreate reads the template JSON from the "lookkey" bundle and passes it to
 * applyTemplate. applyTemplate fills keyPositions, mOtherKeys and keyDubCodes, then deep-copies
 * each key's settings into mKeySettings. It then turns every stored position into a non-movable
 * KeyBoardDragView inside frameLayout and marks keys in mode 9 with a triangle. A quick tap on a
 * key hides the other keys and opens a matching settings view in price_rl; its callbacks store the
 * edited object back into mKeySettings and call closeSettingPanel, which shows the hidden keys
 * again. The static keyCodeNames and keyNameCodes tables must be filled by initKeyPressMaps before
 * any template is applied, and a copy of a key uses the base key code plus 4000.
 */
package com.dortabex.center.ui.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.shuyu.gsyvideoplayer.utils.CommonUtil;
import com.dortabex.center.R;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.bean.CustomKeyTemplate;
import com.dortabex.center.bean.KeyMappingData;
import com.dortabex.center.ui.inject.InjectGameManager;
import com.dortabex.center.ui.widget.KeyBoardDragView;
import com.dortabex.center.ui.widget.newkeysetting.NewKeyBoardDirSettingView;
import com.dortabex.center.ui.widget.newkeysetting.NewKeyBoardSettingView;
import com.dortabex.center.ui.widget.newkeysetting.NewKeySettingView;
import com.dortabex.center.ui.widget.newkeysetting.NewKeyboardSettingCopyView;
import com.dortabex.center.ui.widget.newkeysetting.NewKeyboardSettingWheelView;
import com.dortabex.center.ui.widget.newkeysetting.NewMouseMoveSettingView;
import com.dortabex.center.ui.widget.newkeysetting.NewMouseRockerSettingView;
import com.dortabex.center.utils.BitmapUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Acts as both the long-click listener and the drop listener of every drag view it creates, so all
 * key gestures come back to this activity.
 */
public class LookKeyboardActivity extends AppCompatActivity implements View.OnLongClickListener,KeyBoardDragView.DropListener{
    /**
     * Static, so shared by every instance and read through the class name in onQuickTap;
     * initKeyPressMaps refills it on each onCreate, and each put overwrites the entry for its
     * code.
     */
    public static Map<Integer, String> keyCodeNames = new HashMap<>();
    /**
     * Reverse table (name to code), used by restoreMultiKeyStates; it also holds names with no
     * entry in keyCodeNames.
     */
    public static Map<String, Integer> keyNameCodes = new HashMap<>();
    private FrameLayout frameLayout;
    private FrameLayout mContentLayout;
    private RelativeLayout title_rl;
    private RelativeLayout mBackLayout;
    /**
     * Looked up only through toBaseKeyCode in setKeyVisibility; a code with no entry here simply
     * leaves no image to toggle.
     */
    public SparseArray<ImageView> mKeyImageViews = new SparseArray<ImageView>();
    /**
     * Rasterized key images keyed by key code, filled once by initBitmaps; 9009 is the generic key
     * image that every non-main key is sized from.
     */
    private Map<Integer, Bitmap> mKeyBitmaps = new HashMap<>();
    /**
     * One drag view per key code on screen; a copy key sits under its base code plus 4000, e.g.
     * the copy of code 29 is 4029.
     */
    public SparseArray<KeyBoardDragView> mKeyDragViews = new SparseArray<KeyBoardDragView>();
    /**
     * When non-null, the copy and other-key settings callbacks re-apply its template after the
     * panel closes.
     */
    private CustomKeyTemplate customKeyTemplate;
    /**
     * Holds a Gson deep copy of each key's settings under its key name. The value type depends on
     * the key: Mouse, OrientationKey, MouseRocker, CopyNormalKey, or MultiFunctionKey for
     * everything else. onQuickTap casts by the same rule.
     */
    private Map<String, Object> mKeySettings = new HashMap<String, Object>();
    /**
     * Parallel to mMainKeyCodes and mMainKeySps: entry i of each describes one key, e.g. index 3
     * is "Key_Keyboard_Dir" with code 9010, and layoutKeyViews adds the main keys in this index
     * order.
     */
    private String[] mMainKeyNames = {"Key_Mouse_Move", "Key_Mouse_Left", "Key_Mouse_Right", "Key_Keyboard_Dir",
            "Key_Mouse_Rocker", "Key_Keyboard_Temp", "Key_Mouse_Side1", "Key_Mouse_Side2"};//这个顺序很重要！！！
    //此处设置 鼠标左右摇杆 方向键的id为静态的 9005 9006 9007 9010 9008
    private int[] mMainKeyCodes = {9005, 9006, 9007, 9010, 9008, 9009, 9018, 9019};
    /**
     * Holds the same values as mMainKeyCodes, so mapKeyCode returns a main key's own code
     * unchanged.
     */
    private int[] mMainKeySps = {9005, 9006, 9007, 9010, 9008, 9009, 9018, 9019};
    /**
     * Positioned keys whose codes are not main codes, mapped to their key names; rebuilt on every
     * applyTemplate and used for labels and for removing old views.
     */
    private Map<Integer, String> mOtherKeys = new HashMap<>();

    /**
     * Centre point of each key on screen, keyed by key code (copy keys at base plus 4000).
     */
    private Map<Integer, KeyMappingData.Position> keyPositions = new HashMap<>();
    /**
     * Drag views hidden while a settings panel is open, so closeSettingPanel can show exactly
     * those again.
     */
    private List<View> hideViews = new ArrayList<>();
    /**
     * Evaluated when the activity object is built, so it uses whatever scaleY holds at that
     * moment; e.g. scaleY 1.5 gives 150 pixels.
     */
    private int mDefaultKeySize = (int) (100 * InjectGameManager.scaleY);
    /**
     * The direction pad and the rocker start at the default size; only the rocker is later
     * changed, by setRockerRadius.
     */
    private int mDirKeySize = mDefaultKeySize;
    private int mRockerSize = mDirKeySize;
    /**
     * Reused by loadKeySettings for the toJson/fromJson round trips that make independent copies
     * of the settings objects.
     */
    private Gson gson = new Gson();
    /**
     * Codes of copy keys (base code plus 4000) placed by the current template, kept so
     * applyTemplate can remove their views next time.
     */
    private List<Integer> keyDubCodes = new ArrayList<>();

    /**
     * Called from onCreate before setContentView, so the activity starts without an action bar or
     * navigation keys.
     */
    protected void hideBars() {
        CommonUtil.hideSupportActionBar(this, true, true);
        CommonUtil.hideNavKey(this);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before content is added, so this must
        // stay ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        hideBars();
        setContentView(R.layout.look_key_fragment);
        title_rl= (RelativeLayout) findViewById(R.id.title_rl);
        mContentLayout = (FrameLayout) findViewById(R.id.re_all);
        frameLayout = (FrameLayout) findViewById(R.id.key_layout);
        mBackLayout = (RelativeLayout) findViewById(R.id.look_back);
        // Acts as a two-level back button: with a settings panel open it only closes the panel,
        // otherwise it leaves the activity.
        mBackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(price_rl.getVisibility()==View.VISIBLE){
                    price_rl.removeAllViews();
                    closeSettingPanel();
                }else {
                    finish();
                }
            }
        });
        // Assigned after the listener is registered, which works because the listener reads the
        // field only when clicked.
        price_rl= (FrameLayout) findViewById(R.id.frame);
        // Bitmaps and the static name tables must exist before the template is applied, since
        // loadKeyPositions and layoutKeyViews read both.
        initBitmaps();
        initKeyPressMaps();
        Intent intent=getIntent();
        // With no "lookkey" bundle or an empty "keydata" string, no template is applied and the
        // screen shows only its layout.
        Bundle bundle=intent.getBundleExtra("lookkey");
        if(bundle!=null){
            String jsonStr=bundle.getString("keydata");
            if(!TextUtils.isEmpty(jsonStr)){
                Gson gson = new Gson();
                // The JSON is parsed as a whole CustomKeyTemplate and only its inner key template
                // is used; a missing inner template makes applyTemplate return at once.
                CustomKeyTemplate customKeyTemplateInner=gson.fromJson(jsonStr,CustomKeyTemplate.class);
                KeyMappingData.KeyTemplate keyTemplate=customKeyTemplateInner.getKeyTemplate();
                applyTemplate(keyTemplate);
            }
        }


    }
    /**
     * Rebuilds the key views for a new template. Views for other keys and copy keys are removed
     * first, because their codes change from template to template. Main key views are not removed
     * here, and addKeyView returns early for a code that already has a view, so an existing main
     * key keeps its view and layout. The loading steps then run in a fixed order: positions,
     * settings, views, triangles.
     */
    public void applyTemplate(KeyMappingData.KeyTemplate keyTemplate) {
        if (keyTemplate == null) {
            return;
        }
        keyPositions.clear();
        // Walks the previous template's other keys before mOtherKeys is cleared, so each stale
        // view can still be found and detached from frameLayout.
        Iterator<Integer> removeOtherIt = mOtherKeys.keySet().iterator();
        while (removeOtherIt.hasNext()) {
            int keyCode = removeOtherIt.next();
            KeyBoardDragView dragView = mKeyDragViews.get(keyCode);
            if (dragView != null) {
                frameLayout.removeView(dragView);
            }
            mKeyDragViews.remove(keyCode);
        }
        for(int keyCode:keyDubCodes){
            KeyBoardDragView dragView = mKeyDragViews.get(keyCode);
            if (dragView != null) {
                frameLayout.removeView(dragView);
            }
            mKeyDragViews.remove(keyCode);
        }
        // Both lists are cleared only after the two removal loops, since those loops read them.
        keyDubCodes.clear();
        mOtherKeys.clear();
        // layoutKeyViews needs keyPositions, mOtherKeys and keyDubCodes filled here, and
        // restoreMultiKeyStates needs both the views and mKeySettings, so this order must hold.
        loadKeyPositions(keyTemplate);
        loadKeySettings(keyTemplate);
        layoutKeyViews();
        restoreMultiKeyStates(keyTemplate);
    }
    /**
     * For each multi-function key that has a position, looks up its code by name in keyNameCodes
     * and updates that key's triangle; a name missing from keyNameCodes is skipped.
     */
    private void restoreMultiKeyStates(KeyMappingData.KeyTemplate keyTemplate) {
        List<KeyMappingData.NormalKey> normalKeyList = keyTemplate.getNormalKeyList();
        if (normalKeyList != null) {
            for (KeyMappingData.NormalKey normalKey : normalKeyList) {
                List<KeyMappingData.MultiFunctionKey> multiFunctionKeyList = normalKey.getMultiFunctionKeyList();
                if (multiFunctionKeyList != null) {
                    for (KeyMappingData.MultiFunctionKey multiFunctionKey : multiFunctionKeyList) {
                        KeyMappingData.Position position = multiFunctionKey.getPosition();
                        if (null != position && keyNameCodes.get(multiFunctionKey.getKeyName()) != null) {
                            updateKeyTriangle(multiFunctionKey.getKeyName(),keyNameCodes.get(multiFunctionKey.getKeyName()));
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns when no view exists for the code; otherwise it first hides the triangle. It shows a
     * triangle only for key mode 9: triangle_down when separate is 0, the plain triangle
     * otherwise. The copy settings are checked the same way and drawn on the view at keyCode plus
     * 4000, e.g. 4029 for key 29.
     */
    public void updateKeyTriangle(String keyName,int keyCode){
        if(mKeyDragViews.get(keyCode) == null)return;

            mKeyDragViews.get(keyCode).setTriangleImage(false, R.mipmap.triangle_down);
        KeyMappingData.MultiFunctionKey multiFunctionKey = (KeyMappingData.MultiFunctionKey) mKeySettings.get(keyName);
        if(multiFunctionKey != null) {
            int mSeparate = multiFunctionKey.getSeparate();
            if(multiFunctionKey.getKeyMode() == 9){
                if(mSeparate == 0){
                    mKeyDragViews.get(keyCode).setTriangleImage(true,R.mipmap.triangle_down);
                }else {
                    mKeyDragViews.get(keyCode).setTriangleImage(true,R.mipmap.triangle);
                }
            }
            if(multiFunctionKey.isCopy() == 1){
                if(multiFunctionKey.getCopyNormalKey() != null){
                    KeyMappingData.CopyNormalKey copyNormalKey = multiFunctionKey.getCopyNormalKey();
                    mSeparate = copyNormalKey.getSeparate();
                    if(copyNormalKey.getKeyMode() == 9){
                        if(mSeparate == 0){
                            mKeyDragViews.get(keyCode +4000).setTriangleImage(true,R.mipmap.triangle_down);
                        }else {
                            mKeyDragViews.get(keyCode +4000).setTriangleImage(true,R.mipmap.triangle);
                        }
                    }
                }
            }
        }
    }
    /**
     * Fills keyPositions from the template. The direction pad is placed only when it has a
     * position and a non-empty bottom key name. The mouse is placed whenever it has a position,
     * and the rocker also sets the rocker size.
     */
    private void loadKeyPositions(KeyMappingData.KeyTemplate keyTemplate) {
        if (keyTemplate != null) {
            KeyMappingData.OrientationKey orientationKey = keyTemplate.getOrientationKey();
            if (orientationKey != null && orientationKey.getPosition() != null && !TextUtils.isEmpty(orientationKey.getBottomKeyName())) {
                keyPositions.put(9010, orientationKey.getPosition());//方向键
            }

            KeyMappingData.Mouse mouse = keyTemplate.getMouse();
            if (mouse != null && mouse.getPosition() != null) {
                keyPositions.put(9005, mouse.getPosition());//鼠标移动
            }
            KeyMappingData.MouseRocker mouseRocker = keyTemplate.getMouseRocker();
            if (mouseRocker != null && mouseRocker.getPosition() != null) {
                keyPositions.put(9008, mouseRocker.getPosition());//鼠标摇杆
                setRockerRadius(mouseRocker.getRadiusSize());

            }
            List<KeyMappingData.NormalKey> normalKeyList = keyTemplate.getNormalKeyList();
            if (normalKeyList != null) {
                // For each positioned multi-function key, scans keyCodeNames for every code whose
                // name equals the key's name. Each match gets the position, so a name with no
                // entry in keyCodeNames is not placed. Example: "A" matches 29; 29 is not a main
                // code, so mOtherKeys gets 29 to "A", while "Key_Mouse_Left" matches 9006 and
                // stays out of mOtherKeys.
                for (KeyMappingData.NormalKey normalKey : normalKeyList) {
                    List<KeyMappingData.MultiFunctionKey> multiFunctionKeyList = normalKey.getMultiFunctionKeyList();
                    if (multiFunctionKeyList != null) {
                        for (KeyMappingData.MultiFunctionKey multiFunctionKey : multiFunctionKeyList) {
                            KeyMappingData.Position position = multiFunctionKey.getPosition();
                            if (position != null) {
                                String keyName = multiFunctionKey.getKeyName();
                                Iterator<Integer> keyIt = keyCodeNames.keySet().iterator();
                                while (keyIt.hasNext()) {
                                    int keyCode = keyIt.next();
                                    if (keyCodeNames.get(keyCode).equals(keyName)) {
                                        keyPositions.put(keyCode, position);
                                        // A copy with its own position is stored 4000 above the
                                        // base code and recorded in keyDubCodes for layout and
                                        // later removal.
                                        if(multiFunctionKey.isCopy() ==1 ){
                                            if(multiFunctionKey.getCopyNormalKey() != null){
                                                KeyMappingData.CopyNormalKey copyNormalKey = multiFunctionKey.getCopyNormalKey();
                                                KeyMappingData.Position dubPosition = copyNormalKey.getPosition();
                                                if(dubPosition != null){
                                                    keyPositions.put(keyCode+4000,dubPosition);
                                                    keyDubCodes.add(keyCode+4000);
                                                }
                                            }
                                        }
                                        if (mapKeyCode(keyCode) == -1) {
                                            mOtherKeys.put(keyCode, multiFunctionKey.getKeyName());
                                        }

                                    }
                                }
                            }
                        }
                    }

                }
            }
        }
    }

    /**
     * Returns the mMainKeySps entry at the same index as keyCode in mMainKeyCodes, or -1 for any
     * code outside the main set; callers use -1 to detect other keys.
     */
    private int mapKeyCode(int keyCode) {
        for (int i = 0; i < mMainKeyCodes.length; i++) {
            if (keyCode == mMainKeyCodes[i]) {
                return mMainKeySps[i];
            }
        }
        return -1;
    }

    /**
     * Rebuilds mKeySettings from the template. Each settings object is stored as a Gson round-trip
     * copy, so panel edits change the copy and not the template objects. Key mode 0 is turned into
     * 1 on the template object itself before it is copied.
     */
    private void loadKeySettings(KeyMappingData.KeyTemplate keyTemplate) {
        mKeySettings.clear();
        List<KeyMappingData.NormalKey> normalKeyList = keyTemplate.getNormalKeyList();
        if (normalKeyList != null) {
            for (KeyMappingData.NormalKey normalKey : normalKeyList) {
                if (normalKey != null) {
                    List<KeyMappingData.MultiFunctionKey> multiFunctionKeyList = normalKey.getMultiFunctionKeyList();
                    if (multiFunctionKeyList != null) {
                        for (KeyMappingData.MultiFunctionKey multiFunctionKey : multiFunctionKeyList) {
                            if(multiFunctionKey != null){
                                if(multiFunctionKey.getKeyMode() == 0){
                                    multiFunctionKey.setKeyMode(1);
                                }
                                mKeySettings.put(multiFunctionKey.getKeyName(), gson.fromJson(gson.toJson(multiFunctionKey), KeyMappingData.MultiFunctionKey.class));
                                // A copy key's settings are stored under the copy's own key name,
                                // which is how the copy branch of onQuickTap finds them.
                                if(multiFunctionKey.isCopy() == 1){
                                    KeyMappingData.CopyNormalKey copyNormalKey = multiFunctionKey.getCopyNormalKey();
                                    mKeySettings.put(copyNormalKey.getKeyName(),gson.fromJson(gson.toJson(copyNormalKey), KeyMappingData.CopyNormalKey.class));
                                }

                            }
                        }
                    }

                }
            }
        }
        // Unlike loadKeyPositions, this needs only a position, not a bottom key name, before the
        // direction pad settings are stored.
        KeyMappingData.OrientationKey orientationKey = keyTemplate.getOrientationKey();
        if (orientationKey != null && orientationKey.getPosition() != null) {
            mKeySettings.put(orientationKey.getKeyName(), gson.fromJson(gson.toJson(orientationKey), KeyMappingData.OrientationKey.class));
        }
        KeyMappingData.Mouse mouse = keyTemplate.getMouse();
        if (mouse != null && mouse.getPosition() != null) {
            mKeySettings.put(mouse.getKeyName(), gson.fromJson(gson.toJson(mouse), KeyMappingData.Mouse.class));
        }
        KeyMappingData.MouseRocker mouseRocker = keyTemplate.getMouseRocker();
        if (mouseRocker != null && mouseRocker.getPosition() != null) {
            mKeySettings.put(mouseRocker.getKeyName(), gson.fromJson(gson.toJson(mouseRocker), KeyMappingData.MouseRocker.class));
        }

    }

    /**
     * Adds views in three passes: main keys in array order, then other keys, then copy keys. Each
     * pass places only codes that have a position.
     */
    private void layoutKeyViews() {
        if (keyPositions == null) {
            return;
        }
        for (int i = 0; i < mMainKeySps.length; i++) {
            KeyMappingData.Position position = keyPositions.get(mMainKeySps[i]);
            if (position != null) {
                // The index string comes from the main key name; none of the fixed main names
                // contains "_MULTI_", so it is null for all of them.
                addKeyView(mMainKeySps[i], mKeyBitmaps.get(mMainKeySps[i]),
                        (int) keyPositions.get(mMainKeySps[i]).getX(), (int) keyPositions.get(mMainKeySps[i]).getY(), parseMultiplyKeyToIndex(mMainKeyNames[i]));
                setKeyVisibility(mMainKeySps[i], true);
            }
        }
        Iterator<Integer> otherKeyIt = mOtherKeys.keySet().iterator();
        while (otherKeyIt.hasNext()) {
            int keyCode = otherKeyIt.next();
            KeyMappingData.Position position = keyPositions.get(keyCode);
            if (position != null) {
                int x = (int) keyPositions.get(keyCode).getX();
                int y = (int) keyPositions.get(keyCode).getY();
                // The generic 9009 image fixes the view size. The drawn bitmap is then swapped for
                // the key_temp resource and labelled, which works because addKeyView has just
                // registered the view.
                addKeyView(keyCode, mKeyBitmaps.get(9009), x, y, null);
                KeyBoardDragView dragView = mKeyDragViews.get(keyCode);
                dragView.setDragViewBitmap(BitmapUtils.getResBitmap(R.mipmap.key_temp));
                dragView.setKeyLabel(getKeyLabel(mOtherKeys.get(keyCode)));
                mKeyDragViews.put(keyCode, dragView);
                setKeyVisibility(keyCode, true);
            }

        }
        for(int dubKeyCode:keyDubCodes){
            KeyMappingData.Position position = keyPositions.get(dubKeyCode);
            if(position != null){
                int x = (int) keyPositions.get(dubKeyCode).getX();
                int y = (int) keyPositions.get(dubKeyCode).getY();
                // These four codes are the copies of the mouse left, mouse right, side1 and side2
                // keys (9006, 9007, 9018, 9019 plus 4000), so they reuse the base key's image.
                if(dubKeyCode==13006||dubKeyCode==13007||dubKeyCode==13018||dubKeyCode==13019){
                    addKeyView(dubKeyCode, mKeyBitmaps.get(dubKeyCode-4000), x, y, null);
                    setKeyVisibility(dubKeyCode, true);

                }else{
                    addKeyView(dubKeyCode, mKeyBitmaps.get(9009), x, y, null);
                    KeyBoardDragView dragView = mKeyDragViews.get(dubKeyCode);
                    dragView.setDragViewBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.key_temp));
                    // Other copies take the base key's label, e.g. 4029 is labelled from
                    // mOtherKeys entry 29, "A".
                    dragView.setKeyLabel(getKeyLabel(mOtherKeys.get(dubKeyCode-4000)));
                    setKeyVisibility(dubKeyCode, true);

                }
            }
        }
    }

    /**
     * Returns null for an empty name, a string resource for each listed modifier or mouse name,
     * and any other name unchanged, e.g. "A" stays "A".
     */
    private String getKeyLabel(String label) {
        if (TextUtils.isEmpty(label)) {
            return null;
        }
        if (label.equals("L_Shift")) {
            return getString(R.string.left_shift);
        }
        if (label.equals("R_Shift")) {
            return getString(R.string.right_shift);
        }
        if (label.equals("L_Ctrl")) {
            return getString(R.string.left_ctrl);
        }
        if (label.equals("R_Ctrl")) {
            return getString(R.string.right_ctrl);
        }
        if (label.equals("L_Win")) {
            return getString(R.string.left_win);
        }
        if (label.equals("R_Win")) {
            return getString(R.string.right_win);
        }
        if (label.equals("L_Alt")) {
            return getString(R.string.left_alt);
        }
        if (label.equals("R_Alt")) {
            return getString(R.string.right_alt);
        }

        if (label.equals("Key_Keyboard_Right")) {
            return getString(R.string.right_alt);
        }
        if (label.equals("Key_Mouse_Pagedown")) {
            return getString(R.string.key_mouse_pagedown);
        }
        if (label.equals("Key_Mouse_Pageup")) {
            return getString(R.string.key_mouse_pageup);
        }
        if (label.equals("Key_Mouse_Side1")) {
            return getString(R.string.key_mouse_side1);
        }
        if (label.equals("Key_Mouse_Side2")) {
            return getString(R.string.key_mouse_side2);
        }
        return label;
    }


    /**
     * Gives the single character after "_MULTI_", e.g. "KEY_X_MULTI_2" yields "2", and returns
     * null for the eight plain gamepad names and for names without the marker. At least one
     * character must follow the marker.
     */
    private String parseMultiplyKeyToIndex(String keyName) {
        if (TextUtils.isEmpty(keyName)) {
            return null;
        }
        if (keyName.equals("KEY_A") || keyName.equals("KEY_B") || keyName.equals("KEY_X") || keyName.equals("KEY_Y")
                || keyName.equals("KEY_L1") || keyName.equals("KEY_L2") || keyName.equals("KEY_R1") || keyName.equals("KEY_R2")) {
            return null;
        }
        if (keyName.contains("_MULTI_")) {
            return "" + keyName.charAt(keyName.indexOf("_MULTI_") + 7);
        }
        return null;
    }
    /**
     * A hidden key always shows its image view. A shown key hides that image only when
     * isKeyGroupVisible reports its whole group as visible.
     */
    private void setKeyVisibility(int keyCode, boolean show) {
        View dragView = mKeyDragViews.get(keyCode);
        View imageView = mKeyImageViews.get(toBaseKeyCode(keyCode));
        if (dragView != null) {
            dragView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        }
        if (imageView != null) {
            if (!show) {
                imageView.setVisibility(View.VISIBLE);
            } else {
                imageView.setVisibility(isKeyGroupVisible(keyCode) ? View.INVISIBLE : View.VISIBLE);
            }
        }
    }

    /**
     * Returns true when the code has no main name. For one of the eight listed gamepad names, the
     * base view and the four views _MULTI_2 to _MULTI_5 must all be visible. Otherwise it returns
     * the visibility of the base name's view, or true when no such view exists.
     */
    private boolean isKeyGroupVisible(int keyCode) {
        String keyName = keyNameForCode(keyCode);
        if (TextUtils.isEmpty(keyName)) {
            return true;
        }
        String baseName = stripMultiSuffix(keyName);
        if (TextUtils.isEmpty(baseName)) {
            return true;
        }
        if (baseName.equals("KEY_A") || baseName.equals("KEY_B") || baseName.equals("KEY_X") || baseName.equals("KEY_Y")
                || baseName.equals("KEY_L1") || baseName.equals("KEY_L2") || baseName.equals("KEY_R1") || baseName.equals("KEY_R2")) {
            KeyBoardDragView dragView = mKeyDragViews.get(indexOfKeyName(baseName));
            if (dragView == null || dragView.getVisibility() != View.VISIBLE) {
                return false;
            }
            for (int k = 2; k < 6; k++) {
                String multiKeyName = baseName + "_MULTI_" + k;
                KeyBoardDragView multiKeyView = mKeyDragViews.get(indexOfKeyName(multiKeyName));
                if (multiKeyView == null || multiKeyView.getVisibility() != View.VISIBLE) {
                    return false;
                }
            }
            return true;
        }
        if (mKeyDragViews.get(indexOfKeyName(baseName)) != null) {
            return mKeyDragViews.get(indexOfKeyName(baseName)).getVisibility() == View.VISIBLE;
        }
        return true;
    }
    /**
     * Creates and places a view only when none exists for the code, and every new view is made
     * non-movable. Rocker and direction pad views are squares of their configured size with
     * left/top margins of x and y minus that size; e.g. x=500, y=300 and size 150 give margins 350
     * and 150.
     */
    private void addKeyView(int keyCode, Bitmap bitmap, int x, int y, String keyIndex) {
        KeyBoardDragView dragView = mKeyDragViews.get(keyCode);
        if (dragView == null) {
            dragView = createDragView(bitmap, keyCode, keyIndex);
            dragView.setIsMove(false);
            mKeyDragViews.put(keyCode, dragView);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            if (keyCode == 9008) {
                //鼠标摇杆
                params.width = mRockerSize;
                params.height = mRockerSize;

                params.setMargins(x - mRockerSize, y - mRockerSize, x + mRockerSize, y + mRockerSize);
                dragView.setZoomEnable(true);
                dragView.setOutViewVisibility(true);
                dragView.setLimitMode(2);
            } else if (keyCode == 9010) {
                params.width = mDirKeySize;
                params.height = mDirKeySize;

                params.setMargins(x - mDirKeySize, y - mDirKeySize, x + mDirKeySize, y + mDirKeySize);
                dragView.setZoomEnable(true);
                dragView.setOutViewVisibility(true);
                dragView.setLimitMode(2);
            } else {
                // Other keys get a square as wide as their bitmap, centred on the stored point: a
                // width of 80 at x=500 gives a left margin of 460, so the view spans 460 to 540.
                params.height = bitmap.getWidth();
                params.width = bitmap.getWidth();
                int widthOff = params.width / 2;
                params.setMargins(x - widthOff, y - widthOff, x + widthOff, y + widthOff);
            }
            frameLayout.addView(dragView, params);
        }
    }

    /**
     * The view's name comes from keyCodeNames. A code found only 4000 lower gets the base name
     * plus "copy" (4029 becomes "Acopy"), and an unknown code gets null. The tag holds the key
     * code that onQuickTap reads back.
     */
    private KeyBoardDragView createDragView(Bitmap bitmap, int keyCode, String keyIndex) {
        KeyBoardDragView dragView = new KeyBoardDragView(this, keyCode);
        String keyName;
        if(keyCodeNames.containsKey(keyCode)){
            keyName=keyCodeNames.get(keyCode);
        }else{
            if(keyCodeNames.containsKey(keyCode-4000)){
                keyName=keyCodeNames.get(keyCode-4000)+"copy";
            }else{
                keyName=null;
            }
        }
        dragView.setKeyName(keyName);
        dragView.setDragViewBitmap(bitmap);
        dragView.setKeyIndex(keyIndex);
        dragView.setTag(keyCode);
        dragView.setOnLongClickListener(this);

        dragView.setOnDropListener(this);
        return dragView;

    }
    /**
     * Despite returning a code, this matches the name against mMainKeyNames and returns the code
     * at that index, or -1 for any name outside the main set.
     */
    private int indexOfKeyName(String keyName) {
        for (int ii = 0; ii < mMainKeyNames.length; ii++) {
            if (mMainKeyNames[ii].equals(keyName)) {
                return mMainKeySps[ii];
            }
        }
        return -1;
    }

    /**
     * Cuts the name at the first "_MULTI", e.g. "KEY_A_MULTI_2" becomes "KEY_A"; empty names and
     * names without the marker are returned as they are.
     */
    private String stripMultiSuffix(String keyName) {
        if (TextUtils.isEmpty(keyName) || !keyName.contains("_MULTI")) {
            return keyName;
        }
        return keyName.substring(0, keyName.indexOf("_MULTI"));
    }

    /**
     * A main code maps back through its name to the code of its base name; a code with no main
     * name is returned unchanged.
     */
    private int toBaseKeyCode(int keyCode) {
        String keyName = keyNameForCode(keyCode);
        if (!TextUtils.isEmpty(keyName)) {
            return indexOfKeyName(stripMultiSuffix(keyName));
        }
        return keyCode;
    }

    /**
     * Linear search of the main codes; returns null for other keys and copy keys.
     */
    private String keyNameForCode(int keyCode) {
        for (int i = 0; i < mMainKeySps.length; i++) {
            if (mMainKeySps[i] == keyCode) {
                return mMainKeyNames[i];
            }
        }
        return null;
    }

    /**
     * Context.getDrawable(int) exists from API level 21, which is why the method carries this
     * annotation. Each main code is paired with its image, and 9009 gives the generic key image
     * used for all other keys.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void initBitmaps() {
        cacheKeyBitmap(getDrawable(R.mipmap.mouse_move_big), 9005);
        cacheKeyBitmap(getDrawable(R.mipmap.mouse_left_big), 9006);
        cacheKeyBitmap(getDrawable(R.mipmap.mouse_right_big), 9007);
        cacheKeyBitmap(getDrawable(R.mipmap.keyboard_dir_big), 9010);
        cacheKeyBitmap(getDrawable(R.mipmap.mouse_rocker_big), 9008);
        cacheKeyBitmap(getDrawable(R.mipmap.key_temp), 9009);
        cacheKeyBitmap(getDrawable(R.mipmap.ups_big), 9018);
        cacheKeyBitmap(getDrawable(R.mipmap.downs_big), 9019);

    }
    /**
     * Draws the drawable into a new bitmap of its intrinsic size, so the drawable must report a
     * positive width and height. Opaque drawables use RGB_565, which has no alpha and takes half
     * the memory; all others use ARGB_8888.
     */
    public Bitmap cacheKeyBitmap(Drawable drawable, int viewId) {
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        Bitmap bitmap = Bitmap.createBitmap(width, height,
                drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                        : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        mKeyBitmaps.put(viewId, bitmap);
        return bitmap;
    }
    /**
     * Values below 1 fall back to the default size, e.g. 0 gives mDefaultKeySize and 120 gives
     * 120; addKeyView uses the result directly as the rocker view's width and height.
     */
    private void setRockerRadius(int value) {
        if (value < 1) {
            mRockerSize = mDefaultKeySize;
        } else {
            mRockerSize = value;
        }
    }
    /**
     * Position of the code in the main arrays, or -1; onQuickTap uses -1 to take names from
     * mOtherKeys or from the copy rule.
     */
    private int indexOfCode(int keyCode) {
        for (int i = 0; i < mMainKeySps.length; i++) {
            if (mMainKeySps[i] == keyCode) {
                return i;
            }
        }
        return -1;
    }
    /**
     * First records every drag view that is currently visible, then sets every recorded view to
     * the requested state. When a panel opens (false), this hides the visible keys. When it closes
     * (true), nothing new is recorded because the keys are hidden, so exactly the recorded views
     * come back. The title is hidden in both cases.
     */
    private void hideAllKeys(boolean show) {
        for(int i = 0; i < mKeyDragViews.size(); ++i) {
            KeyBoardDragView drag = mKeyDragViews.get(mKeyDragViews.keyAt(i));
            if(drag.getVisibility() == View.VISIBLE){
                hideViews.add(drag);
            }
        }
        for(View v : hideViews){
            if (show) {
                v.setVisibility(View.VISIBLE);
            } else {
                v.setVisibility(View.INVISIBLE);
            }
        }
        title_rl.setVisibility(View.INVISIBLE);


    }
    /**
     * hideViews must be cleared only after hideAllKeys(true) has used it, so the next panel starts
     * from an empty list.
     */
    private void closeSettingPanel() {
        hideAllKeys(true);
        hideViews.clear();
        price_rl.setVisibility(View.GONE);
        title_rl.setVisibility(View.VISIBLE);
        int c=frameLayout.getChildCount();
    }
    /**
     * Container for the open settings panel; VISIBLE means a panel is showing, which both back
     * handlers check.
     */
    private FrameLayout price_rl;
    @Override
    public void onQuickTap(View view, float x, float y) {
        int tag = (Integer) view.getTag();
        int index = indexOfCode(tag);
        int keyCode = (Integer) view.getTag();
        float cross = view.getLeft() + view.getWidth() / 2;
        float csY = view.getTop() + view.getHeight() / 2;
        String keyName;
        Bitmap bmp;
        // A code known to keyCodeNames is either a main key (name from the array, cached bitmap)
        // or an other key (name from mOtherKeys, snapshot of the view). Any other code is treated
        // as a copy and named from its base code plus "copy".
        if(LookKeyboardActivity.keyCodeNames.containsKey(keyCode)){
            if (index == -1) {
                keyName = mOtherKeys.get(keyCode);
                bmp = BitmapUtils.getViewBitmap(mKeyDragViews.get(keyCode));
            } else {
                keyName = mMainKeyNames[index];
                bmp = mKeyBitmaps.get(view.getTag());
            }
        }else{
            keyName=keyCodeNames.get(keyCode - 4000)+"copy";
            bmp = BitmapUtils.getViewBitmap(mKeyDragViews.get(keyCode));
        }

        // The generic key 9009 and keys without a name open no panel.
        if (TextUtils.isEmpty(keyName) || keyName.equals("Key_Keyboard_Temp")) {
            return;
        }
        // Any earlier panel is cleared before the container is shown and the other keys are
        // hidden.
        price_rl.removeAllViews();
        price_rl.setVisibility(View.VISIBLE);
        hideAllKeys(false);
        if (keyName.equals("Key_Mouse_Move")) {
            //实例化鼠标移动设置控件
            KeyMappingData.Mouse mouse = (KeyMappingData.Mouse) mKeySettings.get(keyName);
            final NewMouseMoveSettingView moveView = new NewMouseMoveSettingView(ZApplication.getAppContext(), keyName, bmp, mouse, cross, csY, true);
            moveView.setKeySettingOnclickListener( new NewMouseMoveSettingView.KeySettingListener() {

                @Override
                public void onCancel() {
                    if (moveView != null) {
                        price_rl.removeView(moveView);
                    }
                    closeSettingPanel();
                }

                @Override
                public void onConfirm(KeyMappingData.Mouse mouse) {
                    if (moveView != null) {
                        price_rl.removeView(moveView);
                    }

                    if (mouse != null) {
                        mKeySettings.put(keyName, mouse);
                    }
                    closeSettingPanel();

                }
            });
            price_rl.addView(moveView);
        } else if (keyName.equals("Key_Keyboard_Dir")) {
            // hideAllKeys has just hidden this view; it is shown again so the direction pad stays
            // on screen next to its panel.
            mKeyDragViews.get(keyCode).setVisibility(View.VISIBLE);
            KeyMappingData.OrientationKey orientationKey = (KeyMappingData.OrientationKey) mKeySettings.get(keyName);
            final NewKeyBoardDirSettingView directionSettingView = new NewKeyBoardDirSettingView(ZApplication.getAppContext(), keyName, orientationKey, cross, csY, true);
            directionSettingView.setKeySettingOnclickListener( new NewKeyBoardDirSettingView.DirSettingListener() {

                @Override
                public void onClose() {
                    if (directionSettingView != null) {
                        price_rl.removeView(directionSettingView);
                    }
                    closeSettingPanel();
                }

                @Override
                public void onConfirm(KeyMappingData.OrientationKey orientationKey) {
                    if (directionSettingView != null) {
                        price_rl.removeView(directionSettingView);
                    }
                    if (orientationKey != null) {
                        mKeySettings.put(keyName, orientationKey);
                    }
                    closeSettingPanel();

                }

                @Override
                public void onRingWidthChanged(int p1) {

                }
            });
            price_rl.addView(directionSettingView);
        } else if (keyName.contains("copy")) {
            KeyMappingData.CopyNormalKey multiFunctionKey = (KeyMappingData.CopyNormalKey) mKeySettings.get(keyName);
            final NewKeyboardSettingCopyView settingView_copy = new
                    NewKeyboardSettingCopyView(this, keyName, bmp, multiFunctionKey, (int) cross, (int) csY, true);
            settingView_copy.setKeySettingCallbackListener(new NewKeySettingView.KeySettingCallback() {
                @Override
                public void onCancel() {
                    price_rl.removeView(settingView_copy);
                    closeSettingPanel();
                    if(customKeyTemplate!=null){
                        applyTemplate(customKeyTemplate.getKeyTemplate());
                    }
                }

                @Override
                public void onSave(Object object) {
                    KeyMappingData.CopyNormalKey copyNormalKey = (KeyMappingData.CopyNormalKey) object;
                    price_rl.removeView(settingView_copy);
                    mKeySettings.put(keyName, copyNormalKey);
                    closeSettingPanel();
                    if(customKeyTemplate!=null){
                        applyTemplate(customKeyTemplate.getKeyTemplate());
                    }

                }
            });
            price_rl.addView(settingView_copy);
        } else if (keyName.equals("Key_Mouse_Rocker")) {
            // Like the direction pad, the rocker is shown again after hideAllKeys so it stays
            // visible beside its panel.
            mKeyDragViews.get(keyCode).setVisibility(View.VISIBLE);
            KeyMappingData.MouseRocker orientationKey = (KeyMappingData.MouseRocker) mKeySettings.get(keyName);
            final NewMouseRockerSettingView mouseRockerSettingView = new NewMouseRockerSettingView(this, keyName, bmp, orientationKey, cross, csY, true);
            mouseRockerSettingView.setKeySettingOnclickListener(new NewMouseRockerSettingView.KeySettingListener() {
                @Override
                public void onCloseClick() {
                    price_rl.removeView(mouseRockerSettingView);
                    closeSettingPanel();
                }

                @Override
                public void onConfirm(KeyMappingData.MouseRocker rocker) {
                    if (mouseRockerSettingView != null) {
                        price_rl.removeView(mouseRockerSettingView);
                    }
                    if (rocker != null) {
                        mKeySettings.put(keyName, rocker);
                    }
                    closeSettingPanel();

                }

                @Override
                public void onRadiusChanged(int p1) {

                }
            });
            price_rl.addView(mouseRockerSettingView);
        } else {
            KeyMappingData.MultiFunctionKey multiFunctionKey = (KeyMappingData.MultiFunctionKey) mKeySettings.get(keyName);
            final NewKeySettingView keySettingView;
            if (!keyName.contains("Key_Mouse_Side")) {
                //实例化键盘设置视图
                keySettingView = new NewKeyBoardSettingView(ZApplication.getAppContext(), keyName, bmp, multiFunctionKey, (int) cross, (int) csY, false);

            } else {
                keySettingView = new NewKeyboardSettingWheelView(ZApplication.getAppContext(), keyName, bmp, multiFunctionKey, (int) cross, (int) csY, false);
            }
            keySettingView.setKeySettingCallbackListener(new NewKeySettingView.KeySettingCallback() {
                @Override
                public void onCancel() {
                    price_rl.removeView(keySettingView);
                    closeSettingPanel();
                    // Only other keys (index -1) re-apply the stored template after cancel or
                    // save, and only when one is set.
                    if(index==-1&&customKeyTemplate!=null){
                        applyTemplate(customKeyTemplate.getKeyTemplate());
                    }

                }

                @Override
                public void onSave(Object object) {
                    KeyMappingData.MultiFunctionKey multiFunctionKey = (KeyMappingData.MultiFunctionKey) object;
                    price_rl.removeView(keySettingView);
                    mKeySettings.put(keyName, multiFunctionKey);
                    closeSettingPanel();
                    if(index==-1&&customKeyTemplate!=null){
                        applyTemplate(customKeyTemplate.getKeyTemplate());
                    }

                }
            });
            price_rl.addView(keySettingView);
        }

    }

    @Override
    public void onTap(View view, float x, float y) {

    }

    /**
     * Returning false leaves the long press unconsumed, so no long-click action happens on the key
     * views.
     */
    @Override
    public boolean onLongClick(View v) {
        return false;
    }

    @Override
    public void onZoom(View view, int flag) {
    }


    @Override
    public void onDown(View view) {

    }

    @Override
    public void onMove(View view) {

    }

    @Override
    public void onUp(View view) {

    }

    /**
     * The drag and drop callbacks are left empty because the key views are created non-movable.
     */
    @Override
    public void onDrop(View view) {

    }

    /**
     * While a panel is open, the hardware back key is consumed and does nothing; only the
     * on-screen back button closes the panel. Otherwise the activity finishes.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (price_rl.getVisibility() == View.VISIBLE) {
                    return true;
                }
                finish();

                break;


        }
        return super.onKeyDown(keyCode, event);

    }
    /**
     * Fills both static tables. Standard keys use Android KeyEvent codes, e.g. KEYCODE_0 is 7,
     * KEYCODE_A is 29 and KEYCODE_ENTER is 66; mouse and special entries use codes from 9005
     * upward.
     */
    private void initKeyPressMaps() {

        keyCodeNames.put(7, "0");
        keyCodeNames.put(8, "1");
        keyCodeNames.put(9, "2");
        keyCodeNames.put(10, "3");
        keyCodeNames.put(11, "4");
        keyCodeNames.put(12, "5");
        keyCodeNames.put(13, "6");
        keyCodeNames.put(14, "7");
        keyCodeNames.put(15, "8");
        keyCodeNames.put(16, "9");

        keyCodeNames.put(29, "A");
        keyCodeNames.put(30, "B");
        keyCodeNames.put(31, "C");
        keyCodeNames.put(32, "D");
        keyCodeNames.put(33, "E");
        keyCodeNames.put(34, "F");
        keyCodeNames.put(35, "G");
        keyCodeNames.put(36, "H");
        keyCodeNames.put(37, "I");
        keyCodeNames.put(38, "J");
        keyCodeNames.put(39, "K");
        keyCodeNames.put(40, "L");
        keyCodeNames.put(41, "M");
        keyCodeNames.put(42, "N");
        keyCodeNames.put(43, "O");
        keyCodeNames.put(44, "P");
        keyCodeNames.put(45, "Q");
        keyCodeNames.put(46, "R");
        keyCodeNames.put(47, "S");
        keyCodeNames.put(48, "T");
        keyCodeNames.put(49, "U");
        keyCodeNames.put(50, "V");
        keyCodeNames.put(51, "W");
        keyCodeNames.put(52, "X");
        keyCodeNames.put(53, "Y");
        keyCodeNames.put(54, "Z");

        keyCodeNames.put(66, "Enter");
        keyCodeNames.put(111, "Esc");
        keyCodeNames.put(67, "Del");
        keyCodeNames.put(61, "Tab");
        keyCodeNames.put(115, "Caps");

        keyCodeNames.put(59, "L_Shift");
        keyCodeNames.put(113, "L_Ctrl");
        keyCodeNames.put(171, "L_Win");
        keyCodeNames.put(57, "L_Alt");
        keyCodeNames.put(60, "R_Shift");
        keyCodeNames.put(114, "R_Ctrl");
        // This entry uses a code from the same 9000 range as the mouse entries rather than a
        // KeyEvent code.
        keyCodeNames.put(9020, "R_Win");
        keyCodeNames.put(58, "R_Alt");

        keyCodeNames.put(62, "Space");

        keyCodeNames.put(69, "-");
        keyCodeNames.put(70, "=");
        keyCodeNames.put(71, "[");
        keyCodeNames.put(72, "]");
        keyCodeNames.put(73, "\\");
        keyCodeNames.put(74, ";");
        keyCodeNames.put(75, "'");
        keyCodeNames.put(55, ",");
        keyCodeNames.put(56, ".");
        keyCodeNames.put(76, "/");

        // These names match the ones in mMainKeyNames and the key templates, so loadKeyPositions
        // can find their codes by name.
        keyCodeNames.put(9013, "Key_Mouse_Pagedown");
        keyCodeNames.put(9014, "Key_Mouse_Pageup");
        keyCodeNames.put(9018, "Key_Mouse_Side1");
        keyCodeNames.put(9019, "Key_Mouse_Side2");
        keyCodeNames.put(9005, "Key_Mouse_Move");
        keyCodeNames.put(9006, "Key_Mouse_Left");
        keyCodeNames.put(9007, "Key_Mouse_Right");
        keyCodeNames.put(9010, "Key_Keyboard_Dir");
        keyCodeNames.put(9008, "Key_Mouse_Rocker");
        keyCodeNames.put(9012, "Key_Keyboard_Right");

        // The generic key code; onQuickTap opens no panel for its name.
        keyCodeNames.put(9009, "Key_Keyboard_Temp");

        // Reverse direction, used when a key is looked up by name, as restoreMultiKeyStates does.
        keyNameCodes.put("0", 7);
        keyNameCodes.put("1", 8);
        keyNameCodes.put("2", 9);
        keyNameCodes.put("3", 10);
        keyNameCodes.put("4", 11);
        keyNameCodes.put("5", 12);
        keyNameCodes.put("6", 13);
        keyNameCodes.put("7", 14);
        keyNameCodes.put("8", 15);
        keyNameCodes.put("9", 16);

        keyNameCodes.put("A", 29);
        keyNameCodes.put("B", 30);
        keyNameCodes.put("C", 31);
        keyNameCodes.put("D", 32);
        keyNameCodes.put("E", 33);
        keyNameCodes.put("F", 34);
        keyNameCodes.put("G", 35);
        keyNameCodes.put("H", 36);
        keyNameCodes.put("I", 37);
        keyNameCodes.put("J", 38);
        keyNameCodes.put("K", 39);
        keyNameCodes.put("L", 40);
        keyNameCodes.put("M", 41);
        keyNameCodes.put("N", 42);
        keyNameCodes.put("O", 43);
        keyNameCodes.put("P", 44);
        keyNameCodes.put("Q", 45);
        keyNameCodes.put("R", 46);
        keyNameCodes.put("S", 47);
        keyNameCodes.put("T", 48);
        keyNameCodes.put("U", 49);
        keyNameCodes.put("V", 50);
        keyNameCodes.put("W", 51);
        keyNameCodes.put("X", 52);
        keyNameCodes.put("Y", 53);
        keyNameCodes.put("Z", 54);

        keyNameCodes.put("Enter", 66);
        keyNameCodes.put("Esc", 111);
        keyNameCodes.put("Del", 67);
        keyNameCodes.put("Tab", 61);
        keyNameCodes.put("Caps", 115);

        keyNameCodes.put("L_Shift", 59);
        keyNameCodes.put("L_Ctrl", 113);
        keyNameCodes.put("L_Win", 171);
        keyNameCodes.put("L_Alt", 57);
        keyNameCodes.put("R_Ctrl", 60);
        keyNameCodes.put("R_Ctrl", 114);
        keyNameCodes.put("R_Shift", 60);
        keyNameCodes.put("R_Win", 9020);
        keyNameCodes.put("R_Alt", 58);

        keyNameCodes.put("Space", 62);

        keyNameCodes.put("-", 69);
        keyNameCodes.put("=", 70);
        keyNameCodes.put("[", 71);
        keyNameCodes.put("]", 72);
        keyNameCodes.put("\\", 73);
        keyNameCodes.put(";", 74);
        keyNameCodes.put("'", 75);
        keyNameCodes.put(",", 55);
        keyNameCodes.put(".", 56);
        keyNameCodes.put("/", 76);


        keyNameCodes.put("Key_Mouse_Move", 9005);
        keyNameCodes.put("Key_Mouse_Left", 9006);
        keyNameCodes.put("Key_Mouse_Right", 9007);
        keyNameCodes.put("Key_Keyboard_Dir", 9010);
        keyNameCodes.put("Key_Mouse_Rocker", 9008);
        keyNameCodes.put("Key_Keyboard_Right", 9012);
        keyNameCodes.put("Key_Mouse_Pagedown", 9013);
        keyNameCodes.put("Key_Mouse_Pageup", 9014);
        keyNameCodes.put("Key_Mouse_Side1", 9018);
        keyNameCodes.put("Key_Mouse_Side2", 9019);

        // Function, navigation and keypad names exist only in this direction. loadKeyPositions
        // scans keyCodeNames, so such keys get no position and no view from a template.
        keyNameCodes.put("F1", 131);
        keyNameCodes.put("F2", 132);
        keyNameCodes.put("F3", 133);
        keyNameCodes.put("F4", 134);
        keyNameCodes.put("F5", 135);
        keyNameCodes.put("F6", 136);
        keyNameCodes.put("F7", 137);
        keyNameCodes.put("F8", 138);
        keyNameCodes.put("F9", 139);
        keyNameCodes.put("F10", 140);
        keyNameCodes.put("F11", 141);
        keyNameCodes.put("F12", 142);

        keyNameCodes.put("Prtsc", 120);
        keyNameCodes.put("Scrlk", 116);
        keyNameCodes.put("Pause", 121);

        keyNameCodes.put("Insert", 124);
        keyNameCodes.put("Home", 122);
        keyNameCodes.put("PgUp", 92);
        keyNameCodes.put("Forward_Del", 112);
        keyNameCodes.put("End", 123);
        keyNameCodes.put("PgDn", 93);
        keyNameCodes.put("→", 22);
        keyNameCodes.put("←", 21);
        keyNameCodes.put("↑", 19);
        keyNameCodes.put("↓", 20);
        keyNameCodes.put("Num/", 154);
        keyNameCodes.put("Num*", 155);
        keyNameCodes.put("Num-", 156);
        keyNameCodes.put("Num+", 157);
        keyNameCodes.put("NumEnter", 160);
        keyNameCodes.put("NumLock", 143);
        keyNameCodes.put("Num1", 145);
        keyNameCodes.put("Num2", 146);
        keyNameCodes.put("Num3", 147);
        keyNameCodes.put("Num4", 148);
        keyNameCodes.put("Num5", 149);
        keyNameCodes.put("Num6", 150);
        keyNameCodes.put("Num7", 151);
        keyNameCodes.put("Num8", 152);
        keyNameCodes.put("Num9", 153);
        keyNameCodes.put("Num0", 144);
        keyNameCodes.put("Num.", 158);

        keyNameCodes.put("F1", 131);
        keyNameCodes.put("F2", 132);
        keyNameCodes.put("F3", 133);
        keyNameCodes.put("F4", 134);
        keyNameCodes.put("F5", 135);
        keyNameCodes.put("F6", 136);
        keyNameCodes.put("F7", 137);
        keyNameCodes.put("F8", 138);
        keyNameCodes.put("F9", 139);
        keyNameCodes.put("F10", 140);
        keyNameCodes.put("F11", 141);
        keyNameCodes.put("F12", 142);

        keyNameCodes.put("Prtsc", 120);
        keyNameCodes.put("Scrlk", 116);
        keyNameCodes.put("Pause", 121);

        keyNameCodes.put("Insert", 124);
        keyNameCodes.put("Home", 122);
        keyNameCodes.put("PgUp", 92);
        keyNameCodes.put("Forward_Del", 112);
        keyNameCodes.put("End", 123);
        keyNameCodes.put("PgDn", 93);
        keyNameCodes.put("→", 22);
        keyNameCodes.put("←", 21);
        keyNameCodes.put("↑", 19);
        keyNameCodes.put("↓", 20);
        keyNameCodes.put("Num/", 154);
        keyNameCodes.put("Num*", 155);
        keyNameCodes.put("Num-", 156);
        keyNameCodes.put("Num+", 157);
        keyNameCodes.put("NumEnter", 160);
        keyNameCodes.put("NumLock", 143);
        keyNameCodes.put("Num1", 145);
        keyNameCodes.put("Num2", 146);
        keyNameCodes.put("Num3", 147);
        keyNameCodes.put("Num4", 148);
        keyNameCodes.put("Num5", 149);
        keyNameCodes.put("Num6", 150);
        keyNameCodes.put("Num7", 151);
        keyNameCodes.put("Num8", 152);
        keyNameCodes.put("Num9", 153);
        keyNameCodes.put("Num0", 144);
        keyNameCodes.put("Num.", 158);

    }

}

package com.dortabex.center.ui.widget;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.dortabex.center.R;
import com.dortabex.center.application.AppState;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.bean.KeyMappingData.CopyNormalKey;
import com.dortabex.center.bean.KeyMappingData.KeyTemplate;
import com.dortabex.center.bean.KeyMappingData.Mouse;
import com.dortabex.center.bean.KeyMappingData.MouseRocker;
import com.dortabex.center.bean.KeyMappingData.MultiFunctionKey;
import com.dortabex.center.bean.KeyMappingData.NormalKey;
import com.dortabex.center.bean.KeyMappingData.OrientationKey;
import com.dortabex.center.bean.KeyMappingData.Position;
import com.dortabex.center.common.prefs.DefaultPrefs;
import com.dortabex.center.utils.BluetoothDeviceUtils;
import com.dortabex.center.utils.DeviceInfo2;
import com.dortabex.center.utils.StringHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Editing surface for a key template: library icons sit in libraryView, and placed keys live as
 * KeyBoardDragView children of two drag layers, all keyed by key code.
 */
public class KeyboardTemptateAdapterView extends FrameLayout implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener, KeyBoardDragView.DropListener{
    private InterceptFrameLayout interceptLayout;
    private InterceptFrameLayout dragLayerFront;
    private InterceptFrameLayout dragLayerBack;
    private com.dortabex.center.ui.widget.KeyboardLibraryView libraryView;
    private LinearLayout linearLayout;
    private WebView webView;
    private RelativeLayout webLayout;
    private List<Integer> selectedKeyCodes = new ArrayList();
    private Map<Integer, Position> keyPositions = new HashMap();
    /**
     * Names the keyboard slot refuses to bind, because they are handled as their own special keys.
     */
    private String[] keyNames = {"Key_Mouse_Move", "Key_Mouse_Left", "Key_Mouse_Right", "Key_Keyboard_Dir", "Key_Mouse_Rocker",
            "Key_Keyboard_Temp", "Key_Mouse_Side1", "Key_Mouse_Side2"};
    private Map<String, Object> dataCache = new HashMap<>();
    /**
     * Static, so every instance shares one code-to-name table and one set of bound names.
     */
    public static Map<Integer, String> keyCodeToName = new HashMap();
    public static Map<Integer, String> boundKeyNames = new HashMap();
    public com.dortabex.center.bean.KeyMappingData.KeyTemplate currentKeyTemplate;
    public boolean editMode;
    public SparseArray<ImageView> keyImageViews = new SparseArray<>();
    public SparseArray<TextView> keyTextViews = new SparseArray<>();
    public SparseArray<KeyBoardDragView> dragViews = new SparseArray<>();
    private Map<Integer, Bitmap> keyBitmaps = new HashMap<>();
    private int alpha = 100;
    private int baseSize;
    /**
     * Chained assignment: baseSize and currentOpacity both start equal to baseOpacity.
     */
    private int currentOpacity = baseSize = baseOpacity;
    public TextView cancelButton;
    private List<Integer> copiedKeyIds = new ArrayList<>();

    public interface ActionCallback {
        void onAction();
    }

    /**
     * Returns the X centre of a library icon in this view's coordinates. The icon's own left is
     * relative to its nested container, so each container's left offset is added. Example: offset
     * left 20, icon left 100, width 60 and key 9006 with a mouse-left container at 300 gives
     * 20+100+30+300 = 450.
     */
    private int computeKeyX(int keyCode, View sourceView) {
        int offset = libraryView.getOffsetLeft() + sourceView.getLeft() + sourceView.getWidth() / 2;
        switch (keyCode) {
            case 9006:
                offset += libraryView.getMouse_left_ll().getLeft();
                break;
            case 9007:
                offset += libraryView.getMouse_right_ll().getLeft();
                break;
            case 9008:
                // 9008 sits three containers deep, so all three left offsets are summed.
                offset = offset + libraryView.getKeyboard_key_ll().getLeft() + libraryView.getMouse_page_down_rl().getLeft()
                        + libraryView.getMouse_page_up_rl().getLeft();
                break;
            case 9009:
                offset += libraryView.getKeyboard_key_ll().getLeft();
                break;
            case 9010:
                offset += libraryView.getKeyboard_dir_ll().getLeft();
                break;
            case 9018:
                offset = offset + libraryView.getKeyboard_key_ll().getLeft() + libraryView.getMouse_page_up_rl().getLeft();
                break;
            case 9019:
                offset = offset + libraryView.getKeyboard_key_ll().getLeft() + libraryView.getMouse_page_down_rl().getLeft();
                break;
            default:
                break;
        }
        return offset;
    }

    /**
     * Creates the drag view for keyCode on first use, otherwise reuses it. Margins are set so the
     * view's centre lands on (x, y). Exceptions are logged and swallowed, so a failed placement
     * leaves the key unplaced without crashing.
     */
    private void placeDragView(int keyCode, Bitmap bitmap, int x, int y, String tag) {

        try {
            KeyBoardDragView dragView = dragViews.get(keyCode);
            if (dragView == null) {
                KeyBoardDragView newDragView = createDragView(bitmap, keyCode, tag);
                dragViews.put(keyCode, newDragView);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT);

                if (keyCode == 9008) {
                    // The square's side is twice currentOpacity. Example: currentOpacity 60 gives
                    // 120 px, so the left margin is x - 60.
                    params.width = 2 * currentOpacity;
                    params.height = params.width;
                    int halfOffset = params.height / 2;
                    params.setMargins(x - halfOffset, y - halfOffset, x + halfOffset, y + halfOffset);
                    newDragView.setZoomEnable(true);
                    newDragView.setOutViewVisibility(true);
                    newDragView.setLimitMode(2);
                } else if (keyCode == 9010) {
                    params.width = baseSize * 2;
                    params.height = params.width;
                    int halfOffset = params.height / 2;
                    params.setMargins(x - halfOffset, y - halfOffset, x + halfOffset, y + halfOffset);
                    newDragView.setZoomEnable(true);
                    newDragView.setOutViewVisibility(true);
                    newDragView.setLimitMode(2);
                    // 9010 is the only key placed on the back layer, so it returns here and skips
                    // the front-layer add below.
                    dragLayerBack.addView(newDragView, params);
                    return;
                } else {
                    int bitmapWidth = bitmap.getWidth();
                    // On the model stored in AppState, the view is enlarged by the px30 dimension
                    // beyond the bitmap width.
                    if (AppState.deviceModel.equals(DeviceInfo2.getModel())) {
                        bitmapWidth += getResources().getDimensionPixelSize(R.dimen.px30);
                        params.width = bitmapWidth;
                        params.height = bitmapWidth;
                        newDragView.setLimitMode(2);
                        params.setMargins(x - bitmapWidth / 2, y - bitmapWidth / 2, x + bitmapWidth / 2, y + bitmapWidth / 2);
                    } else {
                        params.width = bitmapWidth;
                        params.height = bitmapWidth;
                        newDragView.setLimitMode(2);
                        params.setMargins(x - bitmapWidth / 2, y - bitmapWidth / 2, x + bitmapWidth / 2, y + bitmapWidth / 2);
                    }
                }
                dragLayerFront.addView(newDragView, params);
            } else {
                // Reuse path: for keys other than 9008 and 9010, only the left and top margins
                // move and the size is kept.
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) dragView.getLayoutParams();
                if (keyCode == 9008) {
                    params.width = 2 * currentOpacity;
                    params.height = params.width;
                    int halfOffset = params.height / 2;
                    params.setMargins(x - halfOffset, y - halfOffset, x + halfOffset, y + halfOffset);
                    dragView.setZoomEnable(true);
                    dragView.setOutViewVisibility(true);
                    dragView.setLimitMode(2);
                } else if (keyCode == 9010) {
                    params.width = baseSize * 2;
                    params.height = params.width;
                    int halfOffset = params.height / 2;
                    params.setMargins(x - halfOffset, y - halfOffset, x + halfOffset, y + halfOffset);
                    dragView.setZoomEnable(true);
                    dragView.setOutViewVisibility(true);
                    dragView.setLimitMode(2);
                } else {
                    // With no bitmap, 140 px is assumed when centring. Example: x 400 gives a left
                    // margin of 330.
                    int width = bitmap == null ? 140 : bitmap.getWidth();
                    if (AppState.deviceModel.equals(DeviceInfo2.getModel())) {
                        width += getResources().getDimensionPixelSize(R.dimen.px30);
                    }
                    dragView.setLimitMode(2);
                    params.leftMargin = x - (width / 2);
                    params.topMargin = y - (width / 2);
                }
                dragView.setLayoutParams(params);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * keyName becomes the drag view's key index; the display key name is looked up from the code.
     * Codes found in neither lookup get a null key name.
     */
    private KeyBoardDragView createDragView(Bitmap bitmap, int keyCode, String keyName) {
        String keyName2;
        if (keyCodeToName.containsKey(keyCode)) {
            keyName2 = (String) keyCodeToName.get(keyCode);
        } else if (keyCodeToName.containsKey(keyCode - 4000)) {
            // a copied key uses the original key code plus 4000
            keyName2 = keyCodeToName.get(keyCode - 4000) + "copy";
        } else {
            keyName2 = null;
        }

        KeyBoardDragView dragView = new KeyBoardDragView(getContext(), keyCode);
        dragView.setDragViewBitmap(bitmap);
        dragView.setKeyName(keyName2);
        dragView.setKeyIndex(keyName);
        // The tag holds the key code; onTouch and setKeyBoardDragView read it back as an Integer.
        dragView.setTag(keyCode);
        dragView.setOnLongClickListener(this);
        dragView.setOnDropListener(this);
        return dragView;
    }

    /**
     * Renders the drawable into a bitmap at its intrinsic size and caches it under key, replacing
     * any earlier bitmap. An opacity of -1 (PixelFormat.OPAQUE) needs no alpha channel, so RGB_565
     * is used. Otherwise ARGB_8888 keeps transparency.
     */
    public Bitmap drawableToBitmap(Drawable drawable, int key) {
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        Bitmap bitmap = Bitmap.createBitmap(width, height, drawable.getOpacity() != -1 ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        keyBitmaps.put(key, bitmap);
        return bitmap;
    }

    /**
     * Matches on the name with any "_MULTI" suffix removed, so all multi variants resolve to one
     * NormalKey. Null entries are skipped; returns null for a null template, a null list or no
     * match.
     */
    private NormalKey findNormalKey(KeyTemplate template, String keyName) {
        if (template == null) {
            return null;
        } else {
            String tempKey = stripMultiSuffix(keyName);
            List<NormalKey> keyList = template.getNormalKeyList();
            if (keyList == null) {
                return null;
            } else {
                Iterator<NormalKey> keyIterator = keyList.iterator();

                NormalKey nmk;
                do {
                    if (!keyIterator.hasNext()) {
                        return null;
                    }

                    nmk = keyIterator.next();
                } while(nmk == null || !nmk.getKeyName().equals(tempKey));

                return nmk;
            }
        }
    }

    /**
     * Writes one key's configuration into keyTemplate at position. Settings cached in dataCache
     * under the same name are carried over; otherwise defaults are used. Special keys replace
     * their slot in the template, while normal keys append a new MultiFunctionKey every call.
     */
    private void applyKeyConfig(String name, KeyTemplate keyTemplate, Position position) {
        if ("Key_Keyboard_Dir".equals(name)) {
            OrientationKey orientationKey = new OrientationKey();
            OrientationKey oldConfig = (OrientationKey)dataCache.get(name);
            if (oldConfig != null) {
                orientationKey.setShowKeyBtn(oldConfig.isShowKeyBtn());
                orientationKey.setKeyName(name);
                orientationKey.setTopKeyName(oldConfig.getTopKeyName());
                orientationKey.setBottomKeyName(oldConfig.getBottomKeyName());
                orientationKey.setLeftKeyName(oldConfig.getLeftKeyName());
                orientationKey.setRightKeyName(oldConfig.getRightKeyName());
                orientationKey.setRadiusSize(oldConfig.getRadiusSize());
                orientationKey.setMoveSpeed(oldConfig.getMoveSpeed());
                orientationKey.setPosition(position);
            } else {
                orientationKey.setKeyName(name);
                orientationKey.setTopKeyName("W");
                orientationKey.setBottomKeyName("S");
                orientationKey.setLeftKeyName("A");
                orientationKey.setRightKeyName("D");
                orientationKey.setRadiusSize(100);
                orientationKey.setMoveSpeed(10);
                orientationKey.setPosition(position);
            }

            keyTemplate.setOrientationKey(orientationKey);
        } else if ("Key_Mouse_Move".equals(name)) {
            Mouse mouse = new Mouse();
            Mouse oldMouse = (Mouse)dataCache.get(name);
            if (oldMouse != null) {
                mouse.setShowKeyBtn(oldMouse.isShowKeyBtn());
                mouse.setKeyName(name);
                mouse.setBorderRelease(oldMouse.getBorderRelease());
                mouse.setSwitchKey(oldMouse.getSwitchKey());
                mouse.setRadiusSize(oldMouse.getRadiusSize());
                mouse.setMouseMode(oldMouse.getMouseMode());
                mouse.setFirstSens(oldMouse.getFirstSens());
                mouse.setSecondSens(oldMouse.getSecondSens());
                mouse.setPosition(position);
            } else {
                mouse.setKeyName(name);
                mouse.setRadiusSize(200);
                mouse.setMouseMode(1);
                mouse.setFirstSens(10);
                mouse.setPosition(position);
            }

            keyTemplate.setMouse(mouse);
        } else if ("Key_Mouse_Rocker".equals(name)) {
            MouseRocker mouseRocker = new MouseRocker();
            MouseRocker oldMouseRocker = (MouseRocker)dataCache.get(name);
            if (oldMouseRocker != null) {
                mouseRocker.setShowKeyBtn(oldMouseRocker.isShowKeyBtn());
                mouseRocker.setKeyName(name);
                mouseRocker.setRadiusSize(oldMouseRocker.getRadiusSize());
                mouseRocker.setMouseSpeed(oldMouseRocker.getMouseSpeed());
                mouseRocker.setPosition(position);
            } else {
                mouseRocker.setKeyName(name);
                mouseRocker.setRadiusSize(250);
                mouseRocker.setMouseSpeed(50);
                mouseRocker.setPosition(position);
            }

            keyTemplate.setMouseRocker(mouseRocker);
        } else {
            // A missing NormalKey is created under the stripped name, so "X_MULTI" variants share
            // one entry with "X".
            NormalKey normalKey = this.findNormalKey(keyTemplate, name);
            if (normalKey == null) {
                normalKey = new NormalKey();
                normalKey.setKeyName(stripMultiSuffix(name));
                keyTemplate.getNormalKeyList().add(normalKey);
            }

            MultiFunctionKey oldMfk = (MultiFunctionKey)dataCache.get(name);
            MultiFunctionKey multiFunctionKey = new MultiFunctionKey();
            int keyMode = 0;
            int seriesClickTimes = 0;
            if (oldMfk != null) {
                keyMode = oldMfk.getKeyMode();
                seriesClickTimes = oldMfk.getSeriesClickTimes();
                multiFunctionKey.setSeriesClickMode(oldMfk.getSeriesClickMode());
                multiFunctionKey.setShowKeyBtn(oldMfk.isShowKeyBtn());
                multiFunctionKey.setDirectionKey(oldMfk.getDirectionKey());
                multiFunctionKey.setNomMoveRelateProp(oldMfk.getNomMoveRelateProp());
                multiFunctionKey.setRelateProp(oldMfk.getRelateProp());
                multiFunctionKey.setSlideScreenProp(oldMfk.getSlideScreenProp());
                multiFunctionKey.setGestureProp(oldMfk.getGestureProp());
                multiFunctionKey.setFpsShoot(oldMfk.getFpsShoot());
                multiFunctionKey.setGestureMode(oldMfk.getGestureMode());
                multiFunctionKey.setGestureCount(oldMfk.getGestureCount());
                multiFunctionKey.setCycleInterval(oldMfk.getCycleInterval());
                multiFunctionKey.setRangeClickProp(oldMfk.getRangeClickProp());
                multiFunctionKey.setMobaModeData(oldMfk.getMobaModeData());
                multiFunctionKey.setIncreaseOrDecrease(oldMfk.getIncreaseOrDecrease());
                // Only the first copied drag view whose name before "copy" equals this key is
                // attached. Its position is read from the view's current layout centre, so this
                // must run after layout.
                if (this.copiedKeyIds != null && this.copiedKeyIds.size() > 0) {
                    Iterator copyIterator = this.copiedKeyIds.iterator();

                    while(copyIterator.hasNext()) {
                        Integer id = (Integer)copyIterator.next();
                        KeyBoardDragView dragView = (KeyBoardDragView)this.dragViews.get(id);
                        if (dragView != null && !TextUtils.isEmpty(dragView.getKeyName())) {
                            String cpName = dragView.getKeyName();
                            String normalKeyName = cpName.split("copy")[0];
                            if (normalKeyName.equals(name) && this.dataCache.get(cpName) != null) {
                                multiFunctionKey.setCopy(1);
                                CopyNormalKey copyNormalKey = (CopyNormalKey)this.dataCache.get(cpName);
                                int copyX = dragView.getLeft() + dragView.getWidth() / 2;
                                int copyY = dragView.getTop() + dragView.getHeight() / 2;
                                copyNormalKey.setPosition(new Position((float)copyX, (float)copyY));
                                multiFunctionKey.setCopyNormalKey(copyNormalKey);
                                break;
                            }
                        }
                    }
                }
            }

            // keyMode is non-zero only when oldMfk was found, so oldMfk is never null in the else
            // branch. Zero means no stored mode; mode 1 with no series clicks is applied.
            if (keyMode == 0) {
                multiFunctionKey.setKeyMode(1);
                multiFunctionKey.setSeriesClickTimes(0);
            } else {
                multiFunctionKey.setKeyMode(keyMode);
                multiFunctionKey.setLongClickTime(oldMfk.getLongClickTime());
                multiFunctionKey.setSeparate(oldMfk.getSeparate());
                multiFunctionKey.setSeriesClickTimes(seriesClickTimes);
                multiFunctionKey.setReleaseMouse(oldMfk.getReleaseMouse());
            }

            multiFunctionKey.setKeyName(name);
            multiFunctionKey.setPosition(position);
            if (normalKey.getMultiFunctionKeyList() == null) {
                normalKey.setMultiFunctionKeyList(new ArrayList());
            }

            normalKey.getMultiFunctionKeyList().add(multiFunctionKey);
        }
    }

    /**
     * Shown until the guide is tapped once; only that tap clears the preference flag. Until then
     * the drag layers stay invisible.
     */
    private void showFirstLookGuide() {
        if (DefaultPrefs.getInstance().getBoolean("key_is_first_look2", true)) {
            interceptLayout.removeAllViews();
            interceptLayout.setVisibility(View.VISIBLE);
            hideMainLayout();
            dragLayerFront.setVisibility(View.INVISIBLE);
            dragLayerBack.setVisibility(View.INVISIBLE);
            List<Integer> images = new ArrayList();
            images.add(R.mipmap.p_two_one);
            images.add(R.mipmap.p_two_two);
            GuideInjectView guideInjectView = new GuideInjectView(getContext(), images);
            guideInjectView.setOnItemClickListener(new GuideInjectView.ItemClickListener() {
                @Override
                public void onItemClick() {
                    interceptLayout.removeAllViews();
                    interceptLayout.setVisibility(View.GONE);
                    showMainLayout();
                    dragLayerFront.setVisibility(View.VISIBLE);
                    dragLayerBack.setVisibility(View.VISIBLE);
                    DefaultPrefs.getInstance().putBoolean("key_is_first_look2", false);
                }
            });
            interceptLayout.addView(guideInjectView);
        }
    }

    /**
     * Any touch switches to edit mode. The view's tag must be an Integer key code; a failed cast
     * is logged. The event is always consumed.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        this.editMode = true;

        try {
            int dragViewTag = (Integer)v.getTag();
            handleTouchAction(event.getAction(), dragViewTag, event);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }

    private void handleTouchAction(int action, int dragViewTag, MotionEvent event) {
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Pressing the hidden direction pad marks W, S, A and D as used, so
                // setKeyBoardDragView rejects binding them.
                if (dragViewTag == 9010) {
                    KeyBoardDragView dirDragView = dragViews.get(9010);
                    if (dirDragView.getVisibility() == View.INVISIBLE) {
                        // W, S, A and D are taken by the direction pad
                        selectedKeyCodes.add(51);
                        selectedKeyCodes.add(47);
                        selectedKeyCodes.add(29);
                        selectedKeyCodes.add(32);
                    }
                }
                if (dragViewTag == 9009) {
                    KeyBoardDragView keyView = dragViews.get(9009);
                    if (keyView.getVisibility() == View.VISIBLE) {
                        showTipMessage(StringHelper.getStringRes(R.string.keyboard_no_set));
                    }
                }
                // Shows the drag view and hides the library icon before forwarding, so the press
                // starts the drag on a visible view. ACTION_CANCEL and other actions are not
                // forwarded.
                setKeyViewVisible(dragViewTag, true);
                dragViews.get(dragViewTag).onTouchEvent(event);
                break;
            case MotionEvent.ACTION_UP:
                dragViews.get(dragViewTag).onTouchEvent(event);
                break;
            case MotionEvent.ACTION_MOVE:
                dragViews.get(dragViewTag).onTouchEvent(event);
                break;
            default:
                break;
        }
    }

    /**
     * Binds the keyboard template slot (9009) to a real key code. Checks run in order: unknown
     * name, the "Key_Keyboard_Right" name, already selected code, reserved name, then a name bound
     * under any code.
     */
    private void setKeyBoardDragView(int dragViewTag) {
        String keyName = keyCodeToName.get(dragViewTag);
        if (TextUtils.isEmpty(keyName)) {
            showTipMessage(StringHelper.getStringRes(R.string.no_use_key));
            return;
        }
        if (keyName.equals("Key_Keyboard_Right")) {
            showTipMessage(StringHelper.getStringRes(R.string.no_set_use_key));
            return;
        }
        if (selectedKeyCodes.contains(dragViewTag)) {
            showTipMessage(StringHelper.getStringRes(R.string.has_use_key));
            return;
        }
        for (String reservedName : keyNames) {
            if (reservedName.equals(keyName)) {
                showTipMessage(StringHelper.getStringRes(R.string.has_use_key));
                return;
            }
        }
        for (Integer boundCode : boundKeyNames.keySet()) {
            if (boundKeyNames.get(boundCode).equals(keyName)) {
                showTipMessage(StringHelper.getStringRes(R.string.has_use_key));
                return;
            }
        }

        boundKeyNames.put(dragViewTag, keyName);
        KeyBoardDragView dragView = dragViews.get(9009);
        // The current 9009 view is re-tagged and re-registered under the new code, and its centre
        // becomes the key's position.
        dragView.setTag(dragViewTag);
        dragView.setKeyLabel(this.getKeyDisplayName(keyName));
        float centerX = (float)(dragView.getLeft() + dragView.getWidth() / 2);
        float centerY = (float)(dragView.getTop() + dragView.getHeight() / 2);
        dragViews.put(dragViewTag, dragView);
        Position pos = new Position(centerX, centerY);
        keyPositions.put(dragViewTag, pos);
        MultiFunctionKey mk = new MultiFunctionKey();
        mk.setKeyMode(1);
        mk.setKeyName(keyName);
        mk.setSeriesClickTimes(0);
        dataCache.put(keyName, mk);
        // Must be removed before placeDragView, which would otherwise reuse this view instead of
        // creating a new one for the slot.
        dragViews.remove(9009);
        // put a fresh keyboard key back in the library slot
        ImageView imageView = keyImageViews.get(9009);
        int x = this.computeKeyX(9009, imageView);
        int y = this.getViewCenterY(imageView);
        this.placeDragView(9009, keyBitmaps.get(9009), x, y, (String)null);
        // The new slot view stays hidden until the next press on 9009 shows it.
        dragViews.get(9009).setVisibility(View.INVISIBLE);
    }

    private String getKeyDisplayName(String defaultValue) {
        if (TextUtils.isEmpty(defaultValue)) {
            return "";
        } else if (defaultValue.equals("L_Win") && BluetoothDeviceUtils.isE1Family()) {
            return "左Win";
        } else if (defaultValue.equals("L_Shift")) {
            return StringHelper.getStringRes(R.string.left_shift);
        } else if (defaultValue.equals("R_Shift")) {
            return StringHelper.getStringRes(R.string.right_shift);
        } else if (defaultValue.equals("L_Ctrl")) {
            return StringHelper.getStringRes(R.string.left_ctrl);
        } else if (defaultValue.equals("R_Ctrl")) {
            return StringHelper.getStringRes(R.string.right_ctrl);
        } else if (defaultValue.equals("L_Alt")) {
            return StringHelper.getStringRes(R.string.left_alt);
        } else if (defaultValue.equals("R_Alt")) {
            return StringHelper.getStringRes(R.string.right_alt);
        } else if (defaultValue.equals("R_Win")) {
            return StringHelper.getStringRes(R.string.right_win);
        } else if (defaultValue.equals("Key_Mouse_Pagedown")) {
            return StringHelper.getStringRes(R.string.key_mouse_pagedown);
        } else if (defaultValue.equals("Key_Mouse_Pageup")) {
            return StringHelper.getStringRes(R.string.key_mouse_pageup);
        } else if (defaultValue.equals("Key_Mouse_Side1")) {
            return StringHelper.getStringRes(R.string.key_mouse_side1);
        } else {
            return defaultValue.equals("Key_Mouse_Side2") ? StringHelper.getStringRes(R.string.key_mouse_side2) : defaultValue;
        }
    }

    /**
     * Cuts everything from the first "_MULTI". Example: "Key_A_MULTI2" becomes "Key_A". Null,
     * empty or suffix-free strings are returned as given.
     */
    private String stripMultiSuffix(String str) {
        return !TextUtils.isEmpty(str) && str.contains("_MULTI") ? str.substring(0, str.indexOf("_MULTI")) : str;
    }

    /**
     * Maps a multi-variant code to the code of its base name. A code with no name is returned
     * unchanged.
     */
    private int resolveKeyCode(int keyCode) {
        String keyName = getKeyNameByCode(keyCode);
        if (!TextUtils.isEmpty(keyName)) {
            return getKeyCodeByName(stripMultiSuffix(keyName));
        }
        return keyCode;
    }

    /**
     * The drag view and its library icon are shown inversely, so a key appears either placed or in
     * the library. The 9009 icon and text always stay visible, because that slot keeps supplying
     * new keyboard keys.
     */
    private void setKeyViewVisible(int index, boolean visible) {
        KeyBoardDragView dragView = dragViews.get(index);
        View imageView = keyImageViews.get(index);
        TextView textView = keyTextViews.get(index);
        if (dragView != null) {
            dragView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }

        if (imageView != null && index != 9009) {
            imageView.setVisibility(visible ? View.INVISIBLE : View.VISIBLE);
        }

        if (textView != null && index != 9009) {
            textView.setVisibility(visible ? View.INVISIBLE : View.VISIBLE);
        }

    }

    /**
     * The web page and the drag layers are never shown together; url is used only when showing.
     */
    private void setWebViewVisible(boolean show, String url) {
        if (show) {
            dragLayerFront.setVisibility(View.INVISIBLE);
            dragLayerBack.setVisibility(View.INVISIBLE);
            webLayout.setVisibility(View.VISIBLE);
            webView.loadUrl(url);
        } else {
            dragLayerFront.setVisibility(View.VISIBLE);
            dragLayerBack.setVisibility(View.VISIBLE);
            webLayout.setVisibility(View.GONE);
        }

    }

    private class DragViewRunnable implements Runnable {
        private ImageView imageView;
        private int keyCode;

        public DragViewRunnable(ImageView iv, int code) {
            this.imageView = iv;
            this.keyCode = code;
        }

        @Override
        public void run() {
            // Targets the library icon while it is visible, otherwise the inner view of the placed
            // drag view for the same code.
            KeyboardTemptateAdapterView.this.applyMatrixToView(this.imageView.getVisibility() == VISIBLE ? this.imageView
                    : dragViews.get(keyCode).getDragView(), identityMatrix);
        }
    }

    /**
     * Exposed to page JavaScript. Its calls arrive off the UI thread, so view changes are posted
     * to the main thread.
     */
    public class WebViewBridge {
        @JavascriptInterface
        public void closeWebView() {
            ZApplication.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    setWebViewVisible(false, null);
                }
            });

        }
    }
}

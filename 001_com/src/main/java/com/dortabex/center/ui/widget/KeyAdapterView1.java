/*
 * Hosts a full-screen editor that places draggable markers for gamepad keys, two rockers,
 * combination keys and copied keys over a game, and stores their centers in key-mapping templates.
 * The public applyTemplate clears old state, then indexKeyPositions fills positions,
 * loadKeyConfigs and setC fill per-key settings, and layoutKeys creates or moves one DragView per
 * key code. Touches, long presses and clicks move markers or open settings dialogs that write back
 * into extraParams. saveTemplate and saveKeyTemplate read marker centers back into a template,
 * hand it to InjectKeyManager and persist it in the maps chosen by deviceType. Gamepad input
 * arrives through the Otto bus while attached.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flyco.tablayout.SlidingTabLayout;
import com.google.gson.Gson;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.bean.GameAreaBean;
import com.dortabex.center.bean.KeyMappingData;
import com.dortabex.center.ui.adapter.TemplateManager;
import com.dortabex.center.ui.inject.InjectKeyManager;
import com.dortabex.center.utils.BitmapUtils2;
import com.dortabex.center.utils.KeyTypeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.ViewGroup;
import com.dortabex.center.R;
import com.dortabex.center.bean.KeyMappingData.KeyTemplate;
import com.dortabex.center.bean.KeyMappingData.MultiFunctionKey;
import com.dortabex.center.bean.KeyMappingData.NormalKey;
import com.dortabex.center.bean.KeyMappingData.Position;
import com.dortabex.center.bean.KeyMappingData.Rocker;
import com.dortabex.center.bean.KeyMappingData.RockerSeparationDirection;
import com.dortabex.center.utils.LogUtil;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import com.dortabex.center.utils.ResUtil;
import android.view.MotionEvent;
import android.view.animation.LinearInterpolator;
import com.dortabex.center.application.AppConfig;
import com.dortabex.center.business.statistics.StatisticsUtil;
import com.dortabex.center.ui.adapter.ItemMarker;
import com.dortabex.center.ui.inject.EditModeManager;
import com.dortabex.center.utils.CompatUtil;
import com.dortabex.center.utils.ImageLoaderUtil;
import android.view.animation.Animation;
import com.dortabex.center.common.prefs.PreferenceManager;
import com.dortabex.center.ui.fragment.LoginFragment;
import com.dortabex.center.utils.DrawableUtils;
import com.dortabex.center.utils.KeyEditUtil;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.PopupWindow;
import com.dortabex.center.utils.ViewUtils;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import com.squareup.otto.Subscribe;
import com.dortabex.center.business.otto.BusProvider;
import com.dortabex.center.business.otto.GattJoystickEvent;
import com.dortabex.center.business.otto.RockerEvent;
import com.dortabex.center.tpgbox.GamepadBean;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.DrawableRes;
import com.dortabex.center.common.util.StringUtils;

/**
 * Implements the drag, click and direction listener interfaces itself, so every DragView,
 * DirectionDragView and team chip created here reports back to this one instance. Callbacks such
 * as onUp, onMove, onZoom and onClickView identify the key only through the view's Integer tag,
 * which must therefore be a code from keyCodes2 or a copy code equal to a source code plus 2000.
 */
public class KeyAdapterView1 extends FrameLayout implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener, ItemMarker, DirectionDragView.OnDirectionListener, DragView.OnDragActionListener {

    /**
     * Pairs two ints. In ChordDispatcher, index is a bit mask of one or more keys, and column
     * packs two key codes, one in the low 16 bits and one in the high 16 bits.
     */
    private static class Point {
        public int getIndex() {
            return index;
        }

        private int column;
        private int index;

        public int getColumn() {
            return column;
        }
    }

    /**
     * Receives each single cell or chord whose state ChordDispatcher decides to report, together
     * with a KeyEvent action.
     */
    interface SlotListener { void onCellChanged(Point p, int v); }

    /**
     * One key the connected device offers. isKeyAvailable matches names against label, and
     * hasKeyCode matches codes against keyCode.
     */
    private static class KeyEntry {
        public String label;
        public int keyCode;
    }

    public interface Callback {
        void onComplete();
    }

    /**
     * Shared by all instances. A long press clears it, and the copy popups' dismiss listeners and
     * onUp set it back, so it is false only while a key popup is open or a long-pressed marker is
     * still held.
     */
    public static boolean enabled = true;

    /**
     * Static, so the last listener set through setOnBackClickListener serves every instance;
     * dispatchKeyEvent calls it when back is pressed while copyPopContainer is showing and no
     * input method is active.
     */
    private static Callback backListener;

    /**
     * Key code to display label. handleComboKey writes these labels into the two capture slots and
     * later joins two of them with '+' to form a combination name, so the labels must match the
     * names used in keyCodeByName.
     */
    public static Map<Integer, String> keyNames = new HashMap<>();

    private TextView listTitleText;

    /**
     * Right and bottom limits for marker centers. layoutKeys pulls stored positions back inside
     * them, and the dpad layout methods shift the direction markers back by 100 px when they would
     * pass them.
     */
    private int maxX;

    private int maxY;

    private int keyLeft;

    private int defaultIndex;

    private LinearLayout headerLayout;

    private LinearLayout tabBarLayout;

    private LinearLayout actionLayout;

    private RelativeLayout titleLayout;

    private RelativeLayout contentPanel;

    private Context context;

    private RecyclerView recyclerView;

    private Drawable normalBackground;

    private Drawable selectedBackground;

    private Drawable pressedBackground;

    private NoScrollViewPager viewPager;

    private SlidingTabLayout tabLayout;

    private InterceptLinearLayout pagerContainer;

    private ImageView switchButton;

    private List<String> templateNames;

    /**
     * True while team chips are in delete mode. onTouch then ignores chip touches, and the delete
     * button's next click leaves the mode through clearTeamViews, which also resets this flag.
     */
    private boolean locked;

    private int viewWidth;

    private int viewHeight;

    private TextView titleText;

    private TextView subtitleText;

    private int currentIndex;

    private int currentPage;

    /**
     * Combination names added by the user. addedNames2 is the list persisted through
     * InjectKeyManager and drives refreshTeamViews, while handleComboKey checks new pairs against
     * addedNames for duplicates; a chip tap removes a name from both.
     */
    private List<String> addedNames;

    private List<String> addedNames2;

    private List<TeamView> teamViews;

    private NoScrollView scrollView;

    private TagLayout tagLayout;

    private LinearLayout tagContainer;

    /**
     * Combination name to key code. setKeyVisible also checks containsValue here, so any code
     * listed as a value is hidden with GONE instead of INVISIBLE.
     */
    private Map<String, Integer> keyCodeByName;

    private boolean editing;

    private RelativeLayout guideLayout;

    /**
     * Codes whose panel touches onTouch forwards after a 5 ms post, moving the hidden marker under
     * the finger first; touches on other codes are handled on the spot.
     */
    private List<Integer> keyCodes;

    /**
     * Combination names that layoutKeys placed from stored template positions although they are
     * not in addedNames2; applyTemplate hides and clears them before the next layout, and
     * handleComboKey removes one when the user adds it as a chip.
     */
    private List<String> extraKeyNames;

    private boolean switchButtonOn;

    private ImageView arrowImage;

    private String templateName;

    private RelativeLayout arrowPanel;

    private List<GameAreaBean> gameAreas;

    /**
     * False until the first layoutKeys finishes. While false, marker positions over panel icons
     * are read in a posted runnable so the icons have been measured; afterwards they are read at
     * once.
     */
    private boolean dirty;

    /**
     * Show-key index handed to the public applyTemplate and reused when saveKeyTemplate reapplies
     * the saved template with applyFlag 1.
     */
    private int applyValue;

    private WebView webView;

    private RelativeLayout webLayout;

    private List<Integer> combination;

    private boolean guideShown;

    /**
     * Last axis values seen by dispatchGenericMotionEvent, kept so that a change can first release
     * the previous direction before pressing the new one.
     */
    private float lastAxisX;

    private float lastAxisY;

    private RelativeLayout keyContainer;

    private InjectKeyManager injectManager;

    private TemplateManager templateManager;

    private Gson gson;

    private RenameView renameView;

    private DelectView deleteView;

    private NewAddView newAddView;

    private List<View> tipViews;

    private ImageView unsavedIcon;

    private RelativeLayout footerLayout;

    private TextView unsavedTip;

    private TextView bottomTipText;

    private LoginTip loginTip;

    private String joystickName;
    private LinearLayout leftPanel;

    private ImageView leftImage;

    private ImageView leftImage2;

    private ImageView leftImage3;

    private TextView keyOneLabel;

    private TextView keyTwoLabel;

    private TextView keyOneSub;

    private TextView keyTwoSub;

    private RelativeLayout bottomPanel;

    private TextView hintView;

    public boolean bottomVisible;

    private int counter;
    private LinearLayout rightPanel;

    //方向键拖动控制
    private DirectionDragView dpadDragView;
    /**
     * Left rocker set: dpadDragView1 top, dpadDown bottom, dpadDragView3 left, dpadDragView4
     * right. Right rocker set: dpadDragView5 top, dpadDragView6 bottom, dpadDownLeft left,
     * dpadDownRight right. layoutRockerSeparation, updateRockerVisibility and the dpad layout
     * methods all use this mapping.
     */
    private DirectionDragView dpadDragView1;
    private DirectionDragView dpadDragView2;
    private DirectionDragView dpadDragView3;
    private DirectionDragView dpadDragView4;
    private DirectionDragView dpadDragView5;
    private DirectionDragView dpadDragView6;
    private DirectionDragView dpadDragView7;

    /**
     * Offsets whose halves layoutRockerSeparation subtracts from each stored direction center to
     * get a top-left margin.
     */
    private int joystickX;
    private int joystickY;

    //对照图控件
    private ImageCompareView compareView;

    private String compareName;

    private TextView dragTipView;

    //动画
    private RotateAnimation anim;

    /**
     * Switch markers created for each shooting-mode key name, kept so they can be removed from
     * keyLayer before a reload, on a reset or when their key is removed.
     */
    private Map<String, List<FpsVirtualSwitchView>> fpsSwitchMap;

    /**
     * Selects the storage family for templates and tags: 4 uses the virtual maps and files, 2 the
     * single maps and a 'single' suffix on tag keys, other values the default maps. Type 3 also
     * converts templates on save and disables the built-in shortcut in isKeyAvailable.
     */
    private int deviceType;

    /**
     * Keys offered by the current device; an empty list makes every name except built-in ones
     * unavailable, so layoutKeys and refreshTeamViews skip them.
     */
    private List<KeyEntry> keyEntries;

    private EventHandler eventHandler;

    /**
     * Scale factors stored into every saved template. yScale also turns a rocker radius into
     * marker pixels, as in 2 * radius * yScale.
     */
    private float xScale, yScale;

    private KeyMappingData.KeyTemplate editingTemplate;

    /**
     * Left rocker radius used when sizing its marker; setLeftRockerRadius never lets it fall below
     * baseIndex.
     */
    private int dataIndex;

    /**
     * Minimum and reset value for both rocker radii; resetKeys puts dataIndex and defaultIndex
     * back to it.
     */
    private int baseIndex;

    private KeyMappingData.JoystickTemplate joystickTemplate;

    private DragAutoTextView.OnDragListener dragListener;

    /**
     * Panel image icons by key code, used for array indices up to 64 in layoutKeys. Lookups go
     * through trimKeyCode so a multi copy finds the icon of its base key.
     */
    public SparseArray<ImageView> imageViews;

    /**
     * Panel views for array indices 65 to 138 in layoutKeys, including the team chips that
     * refreshTeamViews registers under their combination codes.
     */
    public SparseArray<View> keyViews;

    /**
     * Panel icons of virtual keys, used for array indices above 138 in layoutKeys.
     */
    public SparseArray<VirtualImageView> virtualImageViews;

    /**
     * Every marker by key code, including copies at source code plus 2000 and the rockers at 1009
     * and 1015. Visibility, badge, save and clear logic all read this array, so a marker missing
     * here is invisible to them.
     */
    public SparseArray<DragView> dragViews;

    /**
     * Marker chosen on ACTION_DOWN by findActiveMultiKey; the MOVE and UP events of the same
     * gesture are sent to it rather than to the touched code.
     */
    public int currentDragKey;

    /**
     * Cleared whenever a key moves, a settings dialog opens or all keys are cleared, and set by
     * saveTemplate.
     */
    public boolean dirty2;

    public InterceptFrameLayout popupContainer;

    /**
     * Set by any touch, drag or drop. showChangeKey asks for confirmation only when it is true,
     * and resetEditState or a confirmed save in showNewAdd clears it.
     */
    public boolean dragMoved;

    /**
     * Template last passed to the public applyTemplate, before any conversion; currentTemplate2
     * holds the converted one actually laid out.
     */
    public KeyMappingData.KeyTemplate currentTemplate;

    /**
     * Layer that holds the shooting-mode switch markers, separate from the key markers so they can
     * be shown, hidden and removed as a group.
     */
    private InterceptFrameLayout keyLayer;

    /**
     * Rocker markers go into this container and all other markers into contentLayout, so code
     * removing a marker must use the matching parent.
     */
    private InterceptFrameLayout bottomContainer;
    private LinearLayout bottomLayout;

    private RelativeLayout upLayout;

    private RelativeLayout leftLayout;

    private InterceptLinearLayout interceptLayout;

    //保存按键位置数据的
    private Map<Integer, KeyMappingData.Position> positions;

    /**
     * Game package the editor works on. It is the key in every InjectKeyManager map and part of
     * preference names such as packageName plus 'table'.
     */
    private String packageName;

    private int[] keyIds;

    private String[] keyLabels;

    private int[] keyImages;

    /**
     * Per-key settings filled by loadKeyConfigs with Gson deep copies of the template entries and
     * completed by addDefaultKeyConfig for keys dragged out without any settings.
     */
    private Map<String, Object> keyConfigs;

    /**
     * Marker bitmaps by key code. Copies reuse the entry of their source code, and
     * onDetachedFromWindow recycles and removes every entry.
     */
    private Map<Integer, Bitmap> bitmapCache;

    private TextView emptyText;
    /**
     * Key transparency written into saved templates; loading treats values below 10 as unset and
     * uses 100 instead.
     */
    private int alpha;

    /**
     * Returned by keyIdOf when a name is not in keyNames2.
     */
    private static final int ILLEGAL_DATA = -1;
    /**
     * Separator in combination key names such as A+B; names containing it are laid out as
     * combination markers.
     */
    private static final String KEY_COMBINE_TAG = "+";

    private RelativeLayout bottomLayout2;
    /**
     * Codes of copied keys, each its source code plus 2000, so the copy of 1003 is 3003; dragViews
     * and positions use the same codes.
     */
    private List<Integer> copyKeyIds;

    /**
     * Parallel arrays: keyNames2[i] is the name of keyCodes2[i]. keyIdOf, keyNameOf and indexOfTag
     * search them linearly and return the first match, and layoutKeys picks the panel family from
     * the array index, so the order of entries matters.
     */
    private int[] keyCodes2;
    private String[] keyNames2;

    /**
     * Bottom key panel. It is hidden while a key is dragged or a dialog is open and shown again by
     * showHintLayout or restoreLayout.
     */
    private InterceptRelativeLayout comboContainer;

    /**
     * Host for every dialog and guide. While it is visible long presses open no popup,
     * showHintLayout keeps the panel hidden, and the back key takes the dialog path in
     * dispatchKeyEvent.
     */
    public InterceptFrameLayout copyPopContainer;
    /**
     * Parent of normal and copied key markers and of the eight direction markers.
     */
    private InterceptFrameLayout contentLayout;
    private DirectionDragView dpadDown;

    private DirectionDragView dpadDownLeft;
    private DirectionDragView dpadDownRight;

    private ImageView dragHintView;
    /**
     * Names of saved templates. saveTemplate picks the first unused default name against this list
     * and adds new names to it, and NewAddView lists it.
     */
    private List<String> addOptions;
    public InterceptFrameLayout mCopyPopContainer;

    /**
     * Copy codes consulted by saveKeyPosition when it attaches a copy's settings to its source
     * key.
     */
    private List<Integer> mCopyKeyIds;
    private String packName;
    /**
     * Stored settings consulted by saveKeyPosition when it builds the saved entries for
     * saveTemplate.
     */
    private Map<String, Object> mExtraParams;
    /**
     * Marker centers recorded by saveTemplate for each key with a marker, null where no position
     * could be read.
     */
    private Map<Integer, KeyMappingData.Position> mPositions2;

    private InjectKeyManager mInjectKeyManager;
    private TemplateManager adapter;

    private ImageView ivBorderRelease;
    /**
     * Bitmaps decoded by loadAndCacheBitmap, keyed by the code passed in.
     */
    private Map<Integer, Bitmap> cachaBitmapMap;

    /**
     * Direction markers read by saveKeyPosition in separation mode: the first four for ROCKET_L,
     * the last four for ROCKET_R.
     */
    private DirectionDragView mDirectionTop;
    private DirectionDragView mDirectionBottom;
    private DirectionDragView mDirectionLeft;
    private DirectionDragView mDirectionRight;
    private DirectionDragView mDirectionTopRight;
    private DirectionDragView mDirectionBottomRight;
    private DirectionDragView mDirectionLeftRight;
    private DirectionDragView mDirectionRightRight;

    private static class KeyInfo {
        public int code;
        public String name;
    }

    public interface OnActionListener {
        void onAction();
    }

    public static boolean sEnabled = true;
    private int editState;
    private LinearLayout llEditContainer;
    private SlidingTabLayout slidingTabLayout;
    private int editKeyId;
    private int editKeyIndex;
    private ImageView backButton;
    private String currentName;
    private RelativeLayout expandedPanel;
    /**
     * Sync button; disabled while a sync runs and hidden after a reported success.
     */
    private RelativeLayout click_synch;
    private ImageView centerImage;
    private TextView countText;
    private RelativeLayout actionCancelLayout;
    /**
     * Endless spin on centerImage during a sync; cleared when the 5 s check in syncTemplate runs.
     */
    private RotateAnimation spinAnimation;
    private RelativeLayout rlContainer;
    private RelativeLayout rlPanel;
    private Map<Integer, KeyMappingData.Position> positionMap;
    /**
     * Tags that onLongClick always answers with the delete-only popup.
     */
    private int[] colorCodes;
    /**
     * Live settings per key name, read and written by the settings dialogs, setC, copyKey,
     * removeKey, onZoom and saveKeyTemplate; resetKeys empties it.
     */
    private Map<String, Object> extraParams;
    private TextView tvTip;


    /**
     * Codes of the left and right rocker markers, the same numbers used elsewhere as the literals
     * 1009 and 1015.
     */
    private static final int LEFT_ROCKER_ID = 1009;
    private static final int RIGHT_ROCKER_ID = 1015;
    private RelativeLayout middleLayout;
    private RelativeLayout leftPanel2;
    private InterceptLinearLayout arrowLayout;
    private RelativeLayout expandPanel;
    public KeyMappingData.KeyTemplate currentTemplate2;
    /**
     * applyFlag 0 makes the public applyTemplate remember the template as the package's last one;
     * 1 makes saveKeyTemplate reapply after saving. delayed carries the stored delay value into
     * each template.
     */
    private int applyFlag;
    private int delayed;
    private TextView hintText2;
    private ImageView rightImage;

    private TextView tipMessage;

    private ImageView gamePadImage;
    private String accountName;

    private static class KeyValuePair {
        private int key;
        private int value;

        public int getValue() {
            return value;
        }
    }

    interface OnKeyValueListener {
        void onKeyValue(KeyValuePair pair, int position);
    }
/*与键码数组一一对应的键名*/
    private boolean dragging;
/*针对长按弹出copy和delect的弹窗状态，只有不是激活状态，才可以重新点击弹出*/
    private boolean keyExists;    private InterceptLinearLayout tabPanel;
    private RelativeLayout bottomBar;
    private TextView editTipView;

    private InterceptLinearLayout panelLayout;

    private static class ValuePair {
        private int first;
        private int second;

        public int getSecond() {
            return second;
        }
    }

    interface ValuePairListener {
        void onValuePair(ValuePair pair, int value);
    }

    private static class KeyItem {
        public int code;
        public String name;
    }

    public static boolean firstShow = true;

    interface OnPointListener {
        void onPoint(Point point, int value);
    }
    /**
     * Receives every gamepad key event from dispatchGattKeyEvent, whether or not the capture panel
     * is open.
     */
    private ItemAdapter adapter2;
    private InterceptLinearLayout linearPanel;
    private TextView hintText;

    /**
     * Turns single key presses into chord events. Each key maps to a Point whose index holds one
     * bit; a chord Point's index ORs its members' bits and its column packs the two member codes.
     * pressedMask tracks keys down, heldMask the bits of chords currently reported as down, and
     * only keys whose bits all lie in enabledMask take part.
     */
    private static class ChordDispatcher {
        private int mode;
        private SparseArray<Point> keyMap;
        private List<Point> chords;
        private SlotListener listener;
        private int heldMask;
        private int pressedMask;
        private int enabledMask;
        private Handler handler;

        /**
         * Worked example with A on bit 1, B on bit 2 and a chord of index 3: A down reports A
         * down. B down completes the chord, so A gets an up, the chord a down, and B's own down is
         * skipped because its bit is now held. Releasing B reports the chord up and clears bit 2;
         * releasing A then finds the chord incomplete, sends nothing, not even A's up, and clears
         * bit 1.
         */
        public void dispatch(int keyCode, int action) {
            Point cell = keyMap.get(keyCode);
            // Codes not registered in keyMap are ignored.
            if (cell == null)
                return;
            int pos = cell.getIndex();
            // A key whose bits are not all enabled bypasses chord handling and is reported
            // directly with the incoming action.
            if ((enabledMask & pos) != pos) {
                listener.onCellChanged(cell, action);
                return;
            }
            // In delay mode a key's own down is deferred through the handler, so when a chord
            // completes no up is sent to the partner key.
            boolean delay = (mode == 3 || AppConfig.selectedLevel == 2);
            switch (action) {
                case KeyEvent.ACTION_DOWN: {
                    pressedMask |= pos;
                    for (Point p : chords) {
                        // Skips chords that do not contain this key.
                        if ((p.index & pos) != pos)
                            continue;
                        // Every bit of the chord is now down, so the chord becomes held.
                        if ((p.index & pressedMask) == p.index) {
                            heldMask |= p.index;
                            if (!delay) {
                                // column 的低 16 位和高 16 位各存一个键值，取另一个键
                                int key2 = (p.column & 0xFFFF) != keyCode ? p.column : (p.column >> 16);
                                // Picks the partner code: with a column of (33 << 16) | 29,
                                // pressing 33 finds 29 in the low half and takes it, while
                                // pressing 29 takes the high half, 33. The mask trims the result
                                // to 16 bits in both cases.
                                key2 &= 0xFFFF;
                                Point cell2 = keyMap.get(key2);
                                listener.onCellChanged(cell2, KeyEvent.ACTION_UP);
                            }
                            listener.onCellChanged(p, action);
                        }
                    }
                    // The message carries the key code as what, so the ACTION_UP branch can find
                    // and cancel it with hasMessages and removeMessages.
                    Message msg = Message.obtain();
                    msg.what = keyCode;
                    msg.arg1 = action;
                    msg.obj = cell;
                    if (delay) {
                        //人为增加延时
                        handler.sendMessageDelayed(msg, 80);
                    } else {
                        // Without delay the single down is reported at once unless a held chord
                        // already covers this key.
                        if ((heldMask & cell.index) == 0) {
                            listener.onCellChanged(cell, action);
                        }
                    }
                    break;
                }
                case KeyEvent.ACTION_UP:
                    // pending is true when the key is released before its deferred down was
                    // delivered.
                    boolean pending = handler.hasMessages(keyCode);
                    handler.removeMessages(keyCode);
                    if ((heldMask & pos) == 0) {
                        // A quick tap inside the delay still produces a complete press: down now,
                        // up 40 ms later.
                        if (pending) {
                            listener.onCellChanged(cell, KeyEvent.ACTION_DOWN);
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onCellChanged(cell, KeyEvent.ACTION_UP);
                                }
                            }, 40);
                        } else {
                            listener.onCellChanged(cell, action);
                        }
                    } else {
                        // Reports up for every fully held chord containing this key, then clears
                        // only this key's bits, so the partner's later release finds the chord
                        // incomplete.
                        for (Point p : chords) {
                            if ((p.index & pos) == pos) {
                                if ((p.index & heldMask) == p.index) {
                                    listener.onCellChanged(p, action);
                                }
                            }
                        }
                        heldMask = heldMask & ~pos;
                    }
                    // The key is no longer down whichever path was taken.
                    pressedMask = pressedMask & ~pos;
                    break;
            }
        }
    }

    /**
     * Tells whether a key name can be mapped on the current device. Built-in names pass unless
     * deviceType is 3. GROUP_A_B is split into KEY_A and KEY_B; a '+' combination first has LB,
     * LT, LS, RB, RT and RS rewritten to L1, L2, THUMB_L, R1, R2 and THUMB_R, so LB+RT checks
     * KEY_L1 and KEY_R2. Every resulting name must be a label in keyEntries.
     */
    private boolean isKeyAvailable(String value) {
        if (KeyTypeUtils.isBuiltInKey(value)&&deviceType!=3){
            return true;
        }
        String key1 = null;
        String key2 = null;
        if (value.contains("GROUP_")){
            // "GROUP_A_B" 拆成两个按键
            String substring = value.substring(6);
            // Assumes GROUP_ opens the string, skipped by substring(6), and that at least two
            // parts follow; split[1] is read without a length check.
            String[] split = substring.split("_");
            key1 = "KEY_" + split[0];
            key2 = "KEY_" + split[1];
        }else{
            if (value.contains("+")){
                if (value.contains("LB")){
                    value =  value.replace("LB","L1");
                }
                if (value.contains("LT")){
                    value =  value.replace("LT","L2");
                }
                if (value.contains("LS")){
                    value =  value.replace("LS","THUMB_L");
                }
                if (value.contains("RB")){
                    value =  value.replace("RB","R1");
                }
                if (value.contains("RT")){
                    value =  value.replace("RT","R2");
                }
                if (value.contains("RS")){
                    value =  value.replace("RS","THUMB_R");
                }
                // The '+' is escaped because split takes a regular expression; two parts are
                // expected.
                String[] split = value.split("\\+");
                key1 = "KEY_" + split[0];
                key2 = "KEY_" + split[1];
            }else {
                // Single names are checked by their base name, so KEY_A_MULTI_2 counts as
                // available whenever KEY_A does.
                key1 = trimKeyName(value);
            }
        }
        boolean b = false;
        for (KeyEntry entry : keyEntries) {
            if (entry.label.equals(key1)) {
                b = true;
                break;
            }
        }
        if (!b){
            return false;
        }

        // The second name only exists for group and combination values; both must be found.
        if (key2 != null) {
            for (KeyEntry entry : keyEntries) {
                if (entry.label.equals(key2)) {
                    return true;
                }
            }
            return false;
        }else {
            return true;
        }
    }

    /**
     * Checks a key code rather than a name. Built-in names pass here for every deviceType, unlike
     * isKeyAvailable; a code missing from keyCodes2 yields a null name for the built-in check
     * before keyEntries are searched.
     */
    public boolean hasKeyCode(int id) {

        if (KeyTypeUtils.isBuiltInKey(keyNameOf(id))){
            return true;
        }
        for (KeyEntry entry : keyEntries) {
            if (entry.keyCode == id) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only state 1 changes the flag, setting it false; any other value leaves it as it was.
     */
    private void setSwitchButtonState(int state) {
        if (state == 1) {
            switchButtonOn = false;
        }
    }

    /**
     * Rebuilds the team chips from addedNames2. For each available combination whose marker is not
     * already on screen it creates a chip, places a marker over it once the chip is laid out, and
     * wires tap-to-delete. Any exception is printed and ends the rebuild.
     */
    private void refreshTeamViews() {
        try {
            // With no combinations the tag area is hidden; deviceType 2 leaves tagContainer as it
            // is.
            if (addedNames2==null||addedNames2.size()<=0){
                if (deviceType != 2) {
                    tagContainer.setVisibility(GONE);
                }
                tagLayout.setVisibility(GONE);
                return;
            }
            if (deviceType != 2) {
                tagContainer.setVisibility(VISIBLE);
            }
            tagLayout.setVisibility(VISIBLE);
            teamViews.clear();
            for (String name : addedNames2) {
                if (!isKeyAvailable(name)) {
                    continue;
                }
                // Every name in addedNames2 must have an entry in keyCodeByName; unboxing a
                // missing value throws and ends the rebuild through the catch.
                int keyCode = keyCodeByName.get(name);
                View dragView = dragViews.get(keyCode);
                // A visible marker means the combination was placed from a template or by an
                // earlier drag, so no chip is made for it.
                if (dragView != null&&dragView.getVisibility()==VISIBLE) {
                    continue;
                }
                TeamView teamView = new TeamView(context, name);
                // Direction words are drawn as arrows. Later checks overwrite earlier ones and the
                // paired checks run last, so UP+DOWN goes through ▲+DOWN and ends as ▲+▼.
                if (name.contains("LEFT")){
                    teamView.setTv2(name.replace("LEFT","◀"));
                }
                if (name.contains("RIGHT")){
                    teamView.setTv2(name.replace("RIGHT","▶"));
                }
                if (name.contains("DOWN")) {
                    teamView.setTv2(name.replace("DOWN", "▼"));
                }
                if (name.contains("UP")){
                    teamView.setTv2(name.replace("UP","▲"));
                }
                if (name.contains("LEFT")&&name.contains("RIGHT")){
                    teamView.setTv2(name.replace("LEFT","◀").replace("RIGHT","▶"));
                }
                if (name.contains("LEFT")&&name.contains("DOWN")){
                    teamView.setTv2(name.replace("LEFT","◀").replace("DOWN","▼"));
                }
                if (name.contains("LEFT")&&name.contains("UP")){
                    teamView.setTv2(name.replace("LEFT","◀").replace("UP","▲"));
                }
                if (name.contains("RIGHT")&&name.contains("UP")){
                    teamView.setTv2(name.replace("RIGHT","▶").replace("UP","▲"));
                }
                if (name.contains("RIGHT")&&name.contains("DOWN")){
                    teamView.setTv2(name.replace("RIGHT","▶").replace("DOWN","▼"));
                }
                if (name.contains("UP")&&name.contains("DOWN")){
                    teamView.setTv2(name.replace("UP","▲").replace("DOWN","▼"));
                }
                teamView.setTag(keyCode);
                keyViews.put(keyCode, teamView);
                // Runs after the chip is laid out, because the marker is centered on the chip's
                // measured position.
                teamView.post(new Runnable() {
                    @Override
                    public void run() {
                        // Caches a text bitmap of the chip under its combination code so the
                        // marker shows the same label.
                        bitmapCache.put(keyCodeByName.get(name),BitmapUtils2.textToBitmap(getContext(),teamView.getTeamName()));
                        int l7 = tagLayout.getLeft();
                        int l8 =  bottomLayout.getLeft();
                        int l9 =interceptLayout.getLeft();
                        int l10 =teamView.getLeft();
                        // 标签中心点在本视图中的坐标
                        int x = l7+l8+l9+l10+teamView.getWidth()/2;
                        // y sums the tops of tagLayout, interceptLayout, viewPager, bottomLayout
                        // and the chip, plus half the chip height, mirroring the left offsets used
                        // for x.
                        int y =  tagLayout.getTop()+ interceptLayout.getTop() +  viewPager.getTop()+bottomLayout.getTop()+ teamView.getTop()+teamView.getHeight()/2;

                        KeyMappingData.Position position = positions.get(keyCode);
                        // A stored template position wins and the marker is shown there. Otherwise
                        // the marker waits hidden over the chip, where a touch on the chip hands
                        // the drag to it through onTouch.
                        if (position!=null){
                            addOrUpdateDragView(keyCode, bitmapCache.get(trimKeyCode(keyCode)), (int) positions.get(keyCode).getX(), (int) positions.get(keyCode).getY(), getKeyIndexString(name));
                            setKeyVisible(keyCode,true);
                        }else {
                            View dragView = dragViews.get(keyCode);
                            if (dragView != null&&dragView.getVisibility()==VISIBLE) {
                                return;
                            }
                            int[] loc = new int[2];
                            teamView.getLocationOnScreen(loc);
                            addOrUpdateDragView(keyCodeByName.get(name), bitmapCache.get(keyCodeByName.get(name)), x, y, null);
                            setKeyVisible(keyCodeByName.get(name),false);
                        }
                    }
                });
                // Tapping a chip deletes the combination from the bitmap cache, both name lists,
                // keyViews, dragViews and tagLayout, then saves the shortened list; deviceType 2
                // stores it under packageName plus 'single'. An emptied list hides the tag area.
                teamView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        bitmapCache.remove(keyCodeByName.get(teamView.getTeamName()));
                        keyViews.remove(keyCodeByName.get(teamView.getTeamName()));
                        dragViews.remove(keyCodeByName.get(teamView.getTeamName()));
                        addedNames.remove(teamView.getTeamName());
                        addedNames2.remove(teamView.getTeamName());
                        teamViews.remove(teamView);
                        tagLayout.removeView(teamView);
                        tagLayout.setData(teamViews);
                        if (deviceType==2){
                            InjectKeyManager.getInstance().saveTags(addedNames2,packageName+"single");
                        }else {
                            InjectKeyManager.getInstance().saveTags(addedNames2,packageName);
                        }
                        if (addedNames2.size()==0){
                            tagLayout.removeAllViews();
                            tagLayout.setVisibility(GONE);
                            if (deviceType != 2) {
                                tagContainer.setVisibility(GONE);
                            }
                        }
                    }
                });
                // Chips forward their touches to onTouch, which moves the hidden marker under the
                // finger and replays the gesture on it.
                if (isKeyAvailable(name)){
                   teamView.setOnTouchListener(this);
                }else {
                    teamView.setVisibility(INVISIBLE);
                }
                teamViews.add(teamView);
            }
            // Hands the finished chip list to tagLayout 50 ms later.
            ZApplication.runDelayed(new Runnable() {
                @Override
                public void run() {
                    tagLayout.setData(teamViews);
                }
            },50);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * A direction marker carries its rocker's tag, 1009 or 1015, so clicking it opens that
     * rocker's settings through onClickView.
     */
    @Override
    public void onDirectionClick(View view) {
        onClickView(view);
    }

    /**
     * Hides the key panel for the duration of the drag and records that something moved.
     */
    @Override
    public void onDragStart(View v) {
        dragMoved = true;
        hideHintLayout();
    }

    /**
     * Brings the panel back once the drag ends, unless a dialog is showing.
     */
    @Override
    public void onDragEnd(View v) {
        dragMoved = true;
        showHintLayout();
    }

    /**
     * Shows the template list with its title, or the empty message, depending on whether any
     * template names exist.
     */
    private void updateEmptyState() {
        if (templateNames.size() > 0) {
            emptyText.setVisibility(GONE);
            listTitleText.setVisibility(VISIBLE);
            recyclerView.setVisibility(VISIBLE);
        } else {
            emptyText.setVisibility(VISIBLE);
            listTitleText.setVisibility(GONE);
            recyclerView.setVisibility(GONE);
        }
    }

    /**
     * Removes each popup view that has been created from popupContainer; views never created are
     * skipped.
     */
    private void removePopups() {
        if (renameView != null) {
            popupContainer.removeView(renameView);
        }
        if (deleteView != null) {
            popupContainer.removeView(deleteView);
        }
        if (newAddView != null) {
            popupContainer.removeView(newAddView);
        }
        if (loginTip != null) {
            popupContainer.removeView(loginTip);
        }
    }

    // 为尚未配置的按键生成默认配置
    private void addDefaultKeyConfig(String keyName) {
        // Runs on the first move of a key with no entry in keyConfigs. Normal keys get mode 1 with
        // no repeated clicks; rockers get size 250, mode 3 and orientation 1, and their marker is
        // resized at once, to 500 px when CalibrationManager.scale is 1.
        if (keyConfigs != null && keyConfigs.get(keyName) == null) {
            // The unsaved tip is shown unless the unsaved icon already is.
            if (unsavedIcon.getVisibility() != VISIBLE) {
                unsavedTip.setVisibility(VISIBLE);
            }
            if (!keyName.equals("ROCKET_L") && !keyName.equals("ROCKET_R")) {
                KeyMappingData.MultiFunctionKey key = new KeyMappingData.MultiFunctionKey();
                key.setKeyMode(1);
                key.setKeyName(keyName);
                key.setSeriesClickTimes(0);
                keyConfigs.put(keyName, key);
            } else {
                KeyMappingData.Rocker rocker = new KeyMappingData.Rocker();
                rocker.setRockerSize(250);
                rocker.setRockerMode(3);
                rocker.setRockerType(keyName);
                rocker.setOrientation(1);
                if (keyName.equals("ROCKET_L")) {
                    setDragViewRadius(250, 1009);
                } else {
                    setDragViewRadius(250, 1015);
                }
                keyConfigs.put(keyName, rocker);
            }
        }
    }

    // 将模板中的按键、摇杆、虚拟键复制一份存入 keyConfigs
    private void loadKeyConfigs(KeyMappingData.KeyTemplate template) {
        // Clears first so names absent from the new template keep no stale settings.
        keyConfigs.clear();
        List<KeyMappingData.NormalKey> normalKeyList = template.getNormalKeyList();
        if (normalKeyList != null) {
            for (KeyMappingData.NormalKey key : normalKeyList) {
                if (key != null) {
                    List<KeyMappingData.MultiFunctionKey> multiFunctionKeyList = key.getMultiFunctionKeyList();
                    if (multiFunctionKeyList != null) {
                        for (KeyMappingData.MultiFunctionKey functionKey : multiFunctionKeyList) {
                            if (functionKey != null) {
                                // Mode 0 is changed to 1 on the template's own object before the
                                // copy, so the template is modified as well.
                                if (functionKey.getKeyMode() == 0) {
                                    functionKey.setKeyMode(1);
                                }
                                // A Gson round trip deep-copies the entry, so later edits to
                                // keyConfigs leave the template untouched.
                                KeyMappingData.MultiFunctionKey copy = gson.fromJson(gson.toJson(functionKey), KeyMappingData.MultiFunctionKey.class);
                                keyConfigs.put(copy.getKeyName(), copy);
                                // Only normal keys get shooting-mode switch markers; the virtual
                                // key loop below skips this call.
                                addFpsSwitchViews(copy);
                                // A copied key's settings are stored under the copy's own name;
                                // the copy entry must be present whenever isCopy is 1.
                                if (functionKey.isCopy() == 1) {
                                    KeyMappingData.CopyNormalKey copyNormalKey = functionKey.getCopyNormalKey();
                                    keyConfigs.put(copyNormalKey.getKeyName(), gson.fromJson(gson.toJson(copyNormalKey), KeyMappingData.CopyNormalKey.class));
                                }
                            }
                        }
                    }
                }
            }
        }
        List<KeyMappingData.Rocker> rockerList = template.getRockerList();
        if (rockerList != null) {
            for (KeyMappingData.Rocker rocker : rockerList) {
                // A rocker without a mode becomes mode 3 with orientation 1 on the template
                // itself, the same defaults used by setC and addDefaultKeyConfig.
                if (rocker.getRockerMode() == 0) {
                    rocker.setRockerMode(3);
                    rocker.setOrientation(1);
                }
                // Composite rockers get the alternate big icon on their marker; the rocker type
                // must not be null here.
                if (rocker.getRockerType().equals("ROCKET_L")) {
                    if (rocker.getComposite() == 1) {
                        setRockerIcon(com.dortabex.center.R.mipmap.key_c_rocker_l_big, 1009);
                    } else {
                        setRockerIcon(com.dortabex.center.R.mipmap.key_rocker_l_big, 1009);
                    }
                }
                if (rocker.getRockerType().equals("ROCKET_R")) {
                    if (rocker.getComposite() == 1) {
                        setRockerIcon(com.dortabex.center.R.mipmap.key_c_rocker_r_big, 1015);
                    } else {
                        setRockerIcon(com.dortabex.center.R.mipmap.key_rocker_r_big, 1015);
                    }
                }
                keyConfigs.put(rocker.getRockerType(), gson.fromJson(gson.toJson(rocker), KeyMappingData.Rocker.class));
            }
        }
        List<KeyMappingData.NormalKey> virtualKeyList = template.getVirtualKeyList();
        if (virtualKeyList != null) {
            for (KeyMappingData.NormalKey key : virtualKeyList) {
                if (key != null) {
                    List<KeyMappingData.MultiFunctionKey> multiFunctionKeyList = key.getMultiFunctionKeyList();
                    if (multiFunctionKeyList != null) {
                        for (KeyMappingData.MultiFunctionKey functionKey : multiFunctionKeyList) {
                            if (functionKey != null) {
                                if (functionKey.getKeyMode() == 0) {
                                    functionKey.setKeyMode(1);
                                }
                                KeyMappingData.MultiFunctionKey copy = gson.fromJson(gson.toJson(functionKey), KeyMappingData.MultiFunctionKey.class);
                                keyConfigs.put(copy.getKeyName(), copy);
                                if (functionKey.isCopy() == 1) {
                                    KeyMappingData.CopyNormalKey copyNormalKey = functionKey.getCopyNormalKey();
                                    keyConfigs.put(copyNormalKey.getKeyName(), gson.fromJson(gson.toJson(copyNormalKey), KeyMappingData.CopyNormalKey.class));
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    // 为射击模式(12)的切换键在界面上放置小圆点
    private void addFpsSwitchViews(KeyMappingData.MultiFunctionKey key) {
        // Unavailable keys get no switch markers.
        if (!isKeyAvailable(key.getKeyName())) {
            return;
        }
        // Removes any markers made earlier for this name, so repeated calls for the same key do
        // not stack them.
        List<FpsVirtualSwitchView> oldViews = fpsSwitchMap.get(key.getKeyName());
        if (oldViews != null) {
            for (FpsVirtualSwitchView view : oldViews) {
                keyLayer.removeView(view);
            }
            fpsSwitchMap.remove(key.getKeyName());
        }
        // Only mode 12 keys have switch rows. Each row whose first entry has sign "1" and a
        // position gets one marker at that position.
        if (key.getKeyMode() == 12) {
            KeyMappingData.FpsShoot fpsShoot = key.getFpsShoot();
            if (fpsShoot != null) {
                KeyMappingData.FpsSwitchKey[][] switchKeys = fpsShoot.getSwitchKeys();
                if (switchKeys != null) {
                    for (int i = 0; i < switchKeys.length; i++) {
                        KeyMappingData.FpsSwitchKey[] keys = switchKeys[i];
                        if (keys != null && keys.length > 0 && "1".equals(keys[0].getSign())
                                && keys[0].getPosition() != null) {
                            List<FpsVirtualSwitchView> views = fpsSwitchMap.get(key.getKeyName());
                            if (views == null) {
                                views = new ArrayList<>();
                                fpsSwitchMap.put(key.getKeyName(), views);
                            }
                            KeyMappingData.Position position = keys[0].getPosition();
                            FpsVirtualSwitchView view = createFpsSwitchView(keys, i, key.getKeyName());
                            // Each marker takes the size of the small center bitmap and is
                            // centered on the stored point: a 60 px bitmap at (300, 200) gives
                            // margins 270 and 170.
                            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-2, -2);
                            Bitmap bitmap = decodeBitmap(com.dortabex.center.R.mipmap.fps_small_center_nor);
                            params.width = bitmap.getWidth();
                            params.height = bitmap.getHeight();
                            params.leftMargin = (int) (position.getX() - params.width / 2);
                            params.topMargin = (int) (position.getY() - params.height / 2);
                            view.setBackgroundResource(com.dortabex.center.R.mipmap.fps_small_center_nor);
                            views.add(view);
                            keyLayer.addView(view, params);
                            // The decoded bitmap only supplied the size; the view draws the
                            // resource as its background, so the bitmap is recycled here.
                            bitmap.recycle();
                        }
                    }
                }
            }
        }
    }

    /**
     * Shows every switch marker again, used when a settings dialog closes.
     */
    private void showFpsSwitches() {
        if (fpsSwitchMap.size() > 0) {
            Iterator<Map.Entry<String, List<FpsVirtualSwitchView>>> iterator = fpsSwitchMap.entrySet().iterator();
            while (iterator.hasNext()) {
                for (FpsVirtualSwitchView view : iterator.next().getValue()) {
                    view.setVisibility(VISIBLE);
                }
            }
        }
    }

    /**
     * Hides every switch marker while a settings dialog covers the screen.
     */
    private void hideFpsSwitches() {
        if (fpsSwitchMap.size() > 0) {
            Iterator<Map.Entry<String, List<FpsVirtualSwitchView>>> iterator = fpsSwitchMap.entrySet().iterator();
            while (iterator.hasNext()) {
                for (FpsVirtualSwitchView view : iterator.next().getValue()) {
                    view.setVisibility(GONE);
                }
            }
        }
    }

    /**
     * Reads the show-key index and transparency from the template; a transparency below 10, for
     * example 5, becomes 100, while 10 is kept.
     */
    private void applyTemplate(@NonNull KeyTemplate keyTemplate) {
        if (keyTemplate != null) {
            currentIndex = keyTemplate.getIsShowKeyBtn();
            alpha = keyTemplate.getAlph();
            if (alpha < 10) {
                alpha = 100;
            }
        }
    }

    //应用模板数据
    private void applyTemplateWithShow(@NonNull KeyTemplate keyTemplate, int index) {
        // Same as the one-argument applyTemplate except that the show-key index comes from the
        // caller instead of the template.
        if (keyTemplate != null) {
            this.currentIndex = index;
            alpha = keyTemplate.getAlph();
            if (alpha < 10) {
                alpha = 100;
            }
        }
    }

    //根据按键数据建立位置索引
    private void indexKeyPositions(KeyTemplate keyTemplate) {
        // Fills positions from the template: normal and virtual keys by keyIdOf, rockers at 1009
        // and 1015, copies at source code plus 2000. The public applyTemplate clears positions and
        // copyKeyIds before calling this, so entries from an earlier template do not survive.
        if (keyTemplate != null) {
            //如果有重复，以最后的为准
            List<NormalKey> normalKeys = keyTemplate.getNormalKeyList();
            if (normalKeys != null) {
                for (NormalKey normalKey : normalKeys) {
                    List<MultiFunctionKey> multiFunctionKeys = normalKey.getMultiFunctionKeyList();
                    if (multiFunctionKeys != null) {
                        for (MultiFunctionKey multiFunctionKey : multiFunctionKeys) {
                            Position position = multiFunctionKey.getPosition();
                            if (position != null) {
                                int keyId = keyIdOf(multiFunctionKey.getKeyName());
                                if (multiFunctionKey.getKeyName().contains(KEY_COMBINE_TAG)) {
                                    //组合按键
                                    positions.put(keyId, position);
                                } else if (keyId != ILLEGAL_DATA) {
                                    positions.put(keyId, position);
                                }
                                if (multiFunctionKey.isCopy() == 1 && multiFunctionKey.getCopyNormalKey() != null) {
                                    Position copyPosition = multiFunctionKey.getCopyNormalKey().getPosition();
                                    if (copyPosition != null) {
                                        // The copy's id is derived from its source, so copy
                                        // markers can be matched back by subtracting 2000.
                                        positions.put(keyId + 2000, copyPosition);
                                        copyKeyIds.add(keyId + 2000);//添加复制按键Id
                                    }
                                }
                            }
                        }
                    }
                }
            }

            List<Rocker> rockers = keyTemplate.getRockerList();
            if (rockers != null) {
                for (Rocker rocker : rockers) {
                    Position position = rocker.getPosition();
                    // Any rocker type other than ROCKET_L is treated as the right rocker.
                    if ("ROCKET_L".equals(rocker.rockerType)) {
                        if (position != null) {
                            positions.put(1009, position);
                            // The stored size also sets the radius used when this rocker's marker
                            // is sized in addOrUpdateDragView.
                            setLeftRockerRadius(rocker.getRockerSize());
                        }
                    } else {
                        if (position != null) {
                            positions.put(1015, position);
                            setRightRockerRadius(rocker.getRockerSize());
                        }
                    }
                }
            }

            List<NormalKey> virtualKeys = keyTemplate.getVirtualKeyList();
            if (virtualKeys != null) {
                for (NormalKey normalKey : virtualKeys) {
                    List<MultiFunctionKey> multiFunctionKeys = normalKey.getMultiFunctionKeyList();
                    if (multiFunctionKeys != null) {
                        for (MultiFunctionKey multiFunctionKey : multiFunctionKeys) {
                            Position position = multiFunctionKey.getPosition();
                            if (position != null) {
                                int keyId = keyIdOf(multiFunctionKey.getKeyName());
                                if (keyId != ILLEGAL_DATA) {
                                    positions.put(keyId, position);
                                }
                                if (multiFunctionKey.isCopy() == 1 && multiFunctionKey.getCopyNormalKey() != null) {
                                    Position copyPosition = multiFunctionKey.getCopyNormalKey().getPosition();
                                    if (copyPosition != null) {
                                        positions.put(keyId + 2000, copyPosition);
                                        copyKeyIds.add(keyId + 2000);//添加复制按键Id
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
     * Places the separation direction markers of a mode 6 rocker. Direction 1 places all four, 2
     * only top and bottom, 3 only left and right, matching updateRockerVisibility. Each stored
     * point is a center, so half of joystickX and joystickY is subtracted to get margins. ROCKET_L
     * uses the left set; any other name uses the right set.
     */
    private void layoutRockerSeparation(String keyId, Rocker rocker2) {
        if(rocker2.getRockerMode()==6) {
            RockerSeparationDirection direction = rocker2.getRockerSeparationDirection();
            // Without stored direction data the markers stay as initRockerViews left them, hidden.
            if(direction==null){
                return;
            }
            int mode = direction.getDirection();
            if (mode == 1) {
                Position position1 = direction.getTop();
                if (position1 != null) {
                    LayoutParams layoutParams1 = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    layoutParams1.leftMargin = (int) position1.getX() - joystickX / 2;
                    layoutParams1.topMargin = (int) position1.getY() - joystickY / 2;
                    if (keyId.equals("ROCKET_L")) {
                        dpadDragView1.setLayoutParams(layoutParams1);
                        dpadDragView1.setVisibility(VISIBLE);
                    } else {
                        dpadDragView5.setLayoutParams(layoutParams1);
                        dpadDragView5.setVisibility(VISIBLE);
                    }
                }

                Position position2 = direction.getBottom();
                if (position2 != null) {
                    LayoutParams layoutParams2 = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    layoutParams2.leftMargin = (int) position2.getX() - joystickX / 2;
                    layoutParams2.topMargin = (int) position2.getY() - joystickY / 2;

                    if (keyId.equals("ROCKET_L")) {
                        dpadDown.setLayoutParams(layoutParams2);
                        dpadDown.setVisibility(VISIBLE);
                    } else {

                        dpadDragView6.setLayoutParams(layoutParams2);
                        dpadDragView6.setVisibility(VISIBLE);
                    }
                }

                Position position3 = direction.getLeft();
                if (position3 != null) {
                    LayoutParams layoutParams3 = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    layoutParams3.leftMargin = (int) position3.getX() - joystickX / 2;
                    layoutParams3.topMargin = (int) position3.getY() - joystickY / 2;

                    if (keyId.equals("ROCKET_L")) {
                        dpadDragView3.setLayoutParams(layoutParams3);
                        dpadDragView3.setVisibility(VISIBLE);
                    } else {
                        dpadDownLeft.setLayoutParams(layoutParams3);
                        dpadDownLeft.setVisibility(VISIBLE);
                    }
                }


                Position position4 = direction.getRight();
                if (position4 != null) {
                    LayoutParams layoutParams4 = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    layoutParams4.leftMargin = (int) position4.getX() - joystickX / 2;
                    layoutParams4.topMargin = (int) position4.getY() - joystickY / 2;

                    if (keyId.equals("ROCKET_L")) {
                        dpadDragView4.setLayoutParams(layoutParams4);
                        dpadDragView4.setVisibility(VISIBLE);
                    } else {
                        dpadDownRight.setLayoutParams(layoutParams4);
                        dpadDownRight.setVisibility(VISIBLE);
                    }
                }
            }

            if (mode == 2) {
                Position position1 = direction.getTop();
                if (position1 != null) {
                    LayoutParams layoutParams1 = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    layoutParams1.leftMargin = (int) position1.getX() - joystickX / 2;
                    layoutParams1.topMargin = (int) position1.getY() - joystickY / 2;
                    if (keyId.equals("ROCKET_L")) {
                        dpadDragView1.setLayoutParams(layoutParams1);
                        dpadDragView1.setVisibility(VISIBLE);
                    } else {
                        dpadDragView5.setLayoutParams(layoutParams1);
                        dpadDragView5.setVisibility(VISIBLE);
                    }
                }

                Position position2 = direction.getBottom();
                if (position2 != null) {
                    LayoutParams layoutParams2 = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    layoutParams2.leftMargin = (int) position2.getX() - joystickX / 2;
                    layoutParams2.topMargin = (int) position2.getY() - joystickY / 2;

                    if (keyId.equals("ROCKET_L")) {
                        dpadDown.setLayoutParams(layoutParams2);
                        dpadDown.setVisibility(VISIBLE);
                    } else {

                        dpadDragView6.setLayoutParams(layoutParams2);
                        dpadDragView6.setVisibility(VISIBLE);
                    }
                }

            }

            if (mode == 3) {
                Position position3 = direction.getLeft();
                if (position3 != null) {
                    LayoutParams layoutParams3 = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    layoutParams3.leftMargin = (int) position3.getX() - joystickX / 2;
                    layoutParams3.topMargin = (int) position3.getY() - joystickY / 2;

                    if (keyId.equals("ROCKET_L")) {
                        dpadDragView3.setLayoutParams(layoutParams3);
                        dpadDragView3.setVisibility(VISIBLE);
                    } else {
                        dpadDownLeft.setLayoutParams(layoutParams3);
                        dpadDownLeft.setVisibility(VISIBLE);
                    }
                }

                Position position4 = direction.getRight();
                if (position4 != null) {
                    LayoutParams layoutParams4 = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    layoutParams4.leftMargin = (int) position4.getX() - joystickX / 2;
                    layoutParams4.topMargin = (int) position4.getY() - joystickY / 2;

                    if (keyId.equals("ROCKET_L")) {
                        dpadDragView4.setLayoutParams(layoutParams4);
                        dpadDragView4.setVisibility(VISIBLE);
                    } else {
                        dpadDownRight.setLayoutParams(layoutParams4);
                        dpadDownRight.setVisibility(VISIBLE);
                    }
                }
            }
        }
    }

    /**
     * Clamps from below: a radius at or under baseIndex uses baseIndex, so with baseIndex 100 a
     * stored 80 becomes 100 and 150 stays 150.
     */
    private void setLeftRockerRadius(int radius) {
        if (radius <= baseIndex) {
            dataIndex = baseIndex;
        } else {
            dataIndex = radius;
        }
    }

    /**
     * Does nothing until the marker for code exists.
     */
    private void setDragViewRadius(int radius, int code) {
        if (dragViews.get(code) != null) {
            DragView dragView = dragViews.get(code);
            // The view's diameter is twice the radius times CalibrationManager.scale. For example,
            // radius 40 and scale 1.5 give 120.
            dragView.setViewSize((int) (2 * radius * com.dortabex.center.ui.inject.CalibrationManager.scale));
            Log.i("########11######", radius + "");
            Log.i("########11######", (int) (2 * radius * com.dortabex.center.ui.inject.CalibrationManager.scale) + "");
        }
    }

    /**
     * Only values below 1 fall back to baseIndex for the right rocker, so with baseIndex 100 a
     * stored 80 stays 80.
     */
    private void setRightRockerRadius(int radius) {
        if (radius < 1) {
            defaultIndex = baseIndex;
        } else {
            defaultIndex = radius;
        }


    }

    /**
     * Returns the code of the first matching name, or ILLEGAL_DATA when the name is absent.
     */
    private int keyIdOf(String keyName) {
        for (int i = 0; i < keyNames2.length; i++) {
            if (keyNames2[i].equals(keyName)) {
                return keyCodes2[i];
            }
        }
        return ILLEGAL_DATA;
    }

    /**
     * Reverse of keyIdOf; null for unknown codes, which includes every copy code.
     */
    private String keyNameOf(int keyId) {
        for (int i = 0; i < keyCodes2.length; i++) {
            if (keyCodes2[i] == keyId) {
                return keyNames2[i];
            }
        }
        return null;
    }

    /**
     * Creates or moves a marker for every available key. Keys with stored positions are shown
     * there; the rest get a hidden marker centered on their panel icon, ready to take over a drag
     * that starts on the icon. Copies follow, then dirty is set. keyContainer is made visible
     * first because icon coordinates are read through it, and set GONE at the end.
     */
    private void layoutKeys() {
        if (keyContainer.getVisibility() != View.VISIBLE) {
            keyContainer.setVisibility(View.VISIBLE);
        }
        if (positions == null) {
            return;
        }
        Log.d("KeyAdapterView", "keys.length:" + keyCodes2.length);
        for (int i = 0; i < keyCodes2.length; ++i) {
            if(!isKeyAvailable(keyNames2[i])){
                continue;
            }
            if (positions.get(keyCodes2[i]) != null) {
                int x7 = (int) positions.get(keyCodes2[i]).getX();
                int y7 = (int) positions.get(keyCodes2[i]).getY();

                // Positions beyond the limits are pulled back by the px60 dimension: with maxX
                // 1920 and px60 at 60 px, x 1950 becomes 1860. Positions inside the limits are
                // kept as stored.
                if (x7 > maxX) {
                    //最右面放不下
                    x7 = maxX - getResources().getDimensionPixelOffset(R.dimen.px60);
                }
                if (y7 > maxY) {
                    //最下面放不下
                    y7 = maxY - getResources().getDimensionPixelOffset(R.dimen.px60);
                }
                // Single keys reuse the bitmap of their base key through trimKeyCode, so multi
                // copies look like their base key.
                if (!keyNames2[i].contains(KEY_COMBINE_TAG)) {
                    //单键
                    int keyId = keyCodes2[i];
                    addOrUpdateDragView(keyCodes2[i], bitmapCache.get(trimKeyCode(keyCodes2[i])),
                            x7, y7, getKeyIndexString(keyNames2[i]));
                    setKeyVisible(keyId, true);
                }

                // A combination placed by the template but not added by the user gets a text
                // bitmap and is remembered in extraKeyNames, so the public applyTemplate can hide
                // it before the next layout.
                if (keyNames2[i].contains(KEY_COMBINE_TAG) && !addedNames2.contains(keyNames2[i])) {
                    //组合键
                    bitmapCache.put(keyCodes2[i], BitmapUtils2.a(getContext(), keyNames2[i]));
                    addOrUpdateDragView(keyCodes2[i], bitmapCache.get(keyCodes2[i]),
                            x7, y7, getKeyIndexString(keyNames2[i]));
                    setKeyVisible(keyCodes2[i], true);
                    extraKeyNames.add(keyNames2[i]);
                }
            } else {
                //根据当前页的index选择一个对应的keyView
                View keyView = null;
                int code = trimKeyCode(keyCodes2[i]);
                // The array index picks the panel family: above 138 virtual icons, 65 to 138 team
                // and combination views, the rest image icons. This depends on the order of
                // keyCodes2.
                if (i > 138) {
                    keyView = virtualImageViews.get(code);
                    Log.d("KeyAdapterView###", "i:" + i);
                } else if (i > 64) {
                    keyView = keyViews.get(code);
                } else {
                    keyView = imageViews.get(code);
                }
                if (keyView != null) {
                    // On the first layout the icons may not be measured yet, so their coordinates
                    // are read in a posted runnable.
                    if (!dirty) {
                        final View anchor = keyView;
                        final int index = i;
                        //首次布局时等按键视图完成测量后再取位置
                        keyView.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    int x8;
                                    int y8;
                                    // Indices 17 to 32 sit inside scrollView, so its offsets are
                                    // added, and bottomLayout2's top as well while tagContainer is
                                    // visible. Other icons are measured from arrowPanel's top.
                                    if (index > 16 &&
                                            index < 33) {
                                        if (tagContainer.getVisibility() == VISIBLE) {
                                            x8 = scrollView.getLeft() + keyContainer.getLeft() + comboContainer.getLeft() +
                                                    anchor.getLeft() + anchor.getWidth() / 2;
                                            y8 = bottomLayout2.getTop() + scrollView.getTop() + comboContainer.getTop() +
                                                    viewPager.getTop() + keyContainer.getTop() + anchor.getTop() + anchor.getHeight() / 2;
                                        } else {
                                            x8 = scrollView.getLeft() + keyContainer.getLeft() + comboContainer.getLeft() +
                                                    anchor.getLeft() + anchor.getWidth() / 2;
                                            y8 = scrollView.getTop() + comboContainer.getTop() +
                                                    viewPager.getTop() + keyContainer.getTop() + anchor.getTop() + anchor.getHeight() / 2;
                                        }
                                    } else {
                                        x8 = keyContainer.getLeft() + comboContainer.getLeft() +
                                                anchor.getLeft() + anchor.getWidth() / 2;
                                        y8 = arrowPanel.getTop() + comboContainer.getTop() +
                                                viewPager.getTop() + keyContainer.getTop() + anchor.getTop() + anchor.getHeight() / 2;
                                    }
                                    if (index > 138) {
                                        Log.d("KeyAdapterView###", "index:" + index);
                                    }
                                    addOrUpdateDragView(keyCodes2[index],
                                            bitmapCache.get(code), x8, y8, getKeyIndexString(keyNames2[index]));
                                    // The marker stays hidden until a drag starting on its icon
                                    // takes it out of the panel.
                                    setKeyVisible(keyCodes2[index], false);
                                } catch (Exception e) {
                                    LogUtil.d("KeyAdapterView initViewVisibility err" + e);
                                }
                            }
                        });
                    } else {
                        int x8;
                        int y8;
                        View anchor = keyView;
                        int index = i;
                        if (index > 16 &&
                                index < 33) {
                            if (tagContainer.getVisibility() == VISIBLE) {
                                x8 = scrollView.getLeft() + keyContainer.getLeft() + comboContainer.getLeft() +
                                        anchor.getLeft() + anchor.getWidth() / 2;
                                y8 = bottomLayout2.getTop() + scrollView.getTop() + comboContainer.getTop() +
                                        viewPager.getTop() + keyContainer.getTop() + anchor.getTop() + anchor.getHeight() / 2;
                            } else {
                                x8 = scrollView.getLeft() + keyContainer.getLeft() + comboContainer.getLeft() +
                                        anchor.getLeft() + anchor.getWidth() / 2;
                                y8 = scrollView.getTop() + comboContainer.getTop() +
                                        viewPager.getTop() + keyContainer.getTop() + anchor.getTop() + anchor.getHeight() / 2;
                            }
                        } else {
                            x8 = keyContainer.getLeft() + comboContainer.getLeft() +
                                    anchor.getLeft() + anchor.getWidth() / 2;
                            y8 = arrowPanel.getTop() + comboContainer.getTop() +
                                    viewPager.getTop() + keyContainer.getTop() + anchor.getTop() + anchor.getHeight() / 2;
                        }
                        if (index > 138) {
                            Log.d("KeyAdapterView###", "index:" + index);
                        }
                        addOrUpdateDragView(keyCodes2[index],
                                bitmapCache.get(code), x8, y8, getKeyIndexString(keyNames2[index]));
                        setKeyVisible(keyCodes2[index], false);
                    }
                }
            }
        }



        //复制按键
        for (Integer key : copyKeyIds) {
            // A copy is restored only when its source code is still a key of this device.
            if (positions.get(key) != null) {
                if (hasKeyCode(key - 2000)) {
                    //有这个按键
                    int x10 = (int) positions.get(key).getX();
                    int y10 = (int) positions.get(key).getY();
                    addOrUpdateDragView(key, bitmapCache.get(key - 2000), x10, y10, null);
                    setKeyVisible(key, true);
                    updateCopyNormalState(getKeyName(key), key);
                }
            }
        }
        // Marks the first layout as done, so later layouts and removals read icon positions
        // directly.
        dirty = true;
        keyContainer.setVisibility(GONE);
    }

    /**
     * Markers are square. Rockers measure 2 * radius * yScale and go into bottomContainer; other
     * markers take the bitmap width and go into contentLayout. For the left rocker with dataIndex
     * 100 and yScale 1.5 the side is 300 px, and a center of (400, 500) gives margins 250 and 350.
     * Failures are logged and leave the marker as it was.
     */
    private void addOrUpdateDragView(int key, Bitmap bitmap, int x, int y, String indexName) {
        try {
            DragView dragView = dragViews.get(key);
            if (dragView == null) {
                dragView = createDragView(bitmap, key, indexName);
                dragViews.put(key, dragView);

                //设置初始位置
                LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                if (key == 1009) {
                    layoutParams.width = layoutParams.height = (int) (2 * dataIndex * yScale);
                    int radius = layoutParams.height/2;
                    layoutParams.setMargins(x - radius, y - radius, x + radius, y + radius);
                    dragView.setOutViewVisibility(true);
                    dragView.setZoomEnable(true);
                    dragView.setLimitMode(2);
                    bottomContainer.addView(dragView, layoutParams);
                } else if (key == 1015) {
                    layoutParams.width = layoutParams.height = (int) (2 * defaultIndex * yScale);
                    int radius = layoutParams.height/2;
                    layoutParams.setMargins(x - radius, y - radius, x + radius, y + radius);
                    dragView.setZoomEnable(true);
                    dragView.setOutViewVisibility(true);
                    dragView.setLimitMode(2);
                    bottomContainer.addView(dragView, layoutParams);
                } else {
                    // A new non-rocker marker needs a bitmap; a null one throws here and only
                    // reaches the log.
                    int width = bitmap.getWidth();
                    layoutParams.width = width;
                    layoutParams.height = width;
                    dragView.setLimitMode(2);
                    layoutParams.setMargins(x - width / 2, y - width / 2, x + width / 2, y + width / 2);
                    contentLayout.addView(dragView, layoutParams);
                }
            } else {
                // An existing marker is moved. Rockers are also resized to the current radius,
                // while other markers keep their size and use a width of 140 for centering when no
                // bitmap is given.
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) dragView.getLayoutParams();
                if (key == 1009) {
                    layoutParams.width = layoutParams.height = (int) (2 * dataIndex * yScale);
                    int radius = layoutParams.height/2;
                    layoutParams.setMargins(x - radius, y - radius, x + radius, y + radius);
                    dragView.setZoomEnable(true);
                    dragView.setLimitMode(2);
                } else if (key == 1015) {
                    layoutParams.width = layoutParams.height = (int) (2 * defaultIndex * yScale);
                    int radius = layoutParams.height/2;
                    layoutParams.setMargins(x - radius, y - radius, x + radius, y + radius);
                    dragView.setZoomEnable(true);
                    dragView.setLimitMode(2);
                } else {
                    int width;
                    if (bitmap == null) {
                        width = 140;
                    } else {
                        width = bitmap.getWidth();
                    }
                    dragView.setLimitMode(2);
                    layoutParams.leftMargin = x - width / 2;
                    layoutParams.topMargin = y - width / 2;
                }
                // Reassigning the layout params requests a new layout, so the move takes effect.
                dragView.setLayoutParams(layoutParams);
            }
        } catch (Exception e) {
            LogUtil.d("KeyAdapterView addDrawView keys=" + key + ",e=" + e);
            e.printStackTrace();
        }
    }

    /**
     * Refreshes the index badge of eight fixed key codes.
     */
    private void refreshKeyIndexes() {
        setKeyIndexVisibility(1001);
        setKeyIndexVisibility(1002);
        setKeyIndexVisibility(1003);
        setKeyIndexVisibility(1004);
        setKeyIndexVisibility(3006);
        setKeyIndexVisibility(4007);
        setKeyIndexVisibility(5018);
        setKeyIndexVisibility(6009);
    }

    /**
     * Shows badge "1" on the marker when any multi copy of its base key is visible, and clears the
     * badge otherwise.
     */
    private void setKeyIndexVisibility(int key) {
        // The view is looked up by trimKeyCode(key), but the multi-key check uses the raw key.
        DragView dragView = dragViews.get(trimKeyCode(key));
        if (dragView != null) {
            dragView.setKeyIndex(hadCreatedMulti(key) ? "1" : null);
        }

    }

    /**
     * Names a marker after its code. A code not in keyCodes2 is taken as a copy, named after the
     * code minus 2000 with "copy" appended. Long press and drag callbacks come back to this view.
     */
    private DragView createDragView(Bitmap bitmap, int keyId, String keyIndex) {
        DragView dragView;
        String keyName = null;
        int i = indexOfTag(keyId);
        if (i == -1) {
            // The source code must exist in keyCodes2; otherwise index -1 throws.
            int j = indexOfTag(keyId - 2 * 1000);
            keyName = keyNames2[j] + "copy";
        } else {
            keyName = keyNames2[i];
        }
        dragView = new DragView(getContext(), keyId);
        dragView.setDragViewBitmap(bitmap);
        dragView.setKeyName(keyName);
        dragView.setKeyIndex(keyIndex);
        dragView.setTag(keyId);
        dragView.setOnLongClickListener(this);
        dragView.setOnDropListener(this);
        return dragView;
    }

    /**
     * 创建快捷切换虚拟按键
     */
    private FpsVirtualSwitchView createFpsSwitchView(KeyMappingData.FpsSwitchKey[] keysValues, int tag, final String index2Name) {
        //快捷切换虚拟按键组
        FpsVirtualSwitchView fpsSwitchView = new FpsVirtualSwitchView(getContext());
        // The switch marker keeps its row index as tag and the owning key's code, and shows the
        // first entry's name as its text.
        int fpsKeycode = keyIdOf(index2Name);
        fpsSwitchView.setOnDragListener(dragListener);
        fpsSwitchView.setTag(tag);
        fpsSwitchView.setKeycode(fpsKeycode);
        fpsSwitchView.setFpsSwitchKeys(keysValues);
        fpsSwitchView.setTextAutoLayout(keysValues[0].getName());
        fpsSwitchView.setGravity(Gravity.CENTER);
        fpsSwitchView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.px36));
        return fpsSwitchView;
    }

    /**
     * Decodes twice: the first pass with inJustDecodeBounds only reads the size, which
     * calculateInSampleSize uses to shrink toward the px120 dimension. RGB_565 uses two bytes per
     * pixel, half of ARGB_8888, and keeps no alpha.
     */
    public Bitmap loadScaledBitmap(int resId) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(getResources(), resId, options);

        options.inSampleSize = calculateInSampleSize(options, getResources().getDimensionPixelSize(R.dimen.px120), getResources().getDimensionPixelSize(R.dimen.px120));
        options.inJustDecodeBounds = false;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resId, options);

        return bitmap;
    }


    /**
     * Same decode as loadScaledBitmap, but the result is also stored in cachaBitmapMap under key,
     * replacing any earlier entry.
     */
    public Bitmap loadAndCacheBitmap(int resId, int key) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(getResources(), resId, options);

        options.inSampleSize = calculateInSampleSize(options, getResources().getDimensionPixelSize(R.dimen.px120), getResources().getDimensionPixelSize(R.dimen.px120));
        options.inJustDecodeBounds = false;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resId, options);

        cachaBitmapMap.put(key, bitmap);
        return bitmap;
    }


    /**
     * Returns the largest power of two that keeps both halved dimensions at or above the request.
     * A 480 x 480 image with a 120 x 120 request: halves are 240; 240/1 and 240/2 pass, 240/4
     * fails, so 4 is returned and the image decodes at 120 x 120. A zero request returns 1.
     */
    public int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        if (reqWidth == 0 || reqHeight == 0) {
            return 1;
        }
        // 原始图片的宽高
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            int halfHeight = height / 2;
            int halfWidth = width / 2;
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }


    /**
     * Saves the current layout as a named template of the custom mapping. An empty name picks the
     * first unused default name; other names overwrite the template of that name, whose lists
     * getOrCreateTemplate clears. The template is applied, stored in the maps and files of the
     * device type, synced, and announced in a tip.
     */
    public void saveTemplate(String inputTemplateName) {
        String templateName;
        dirty2 = true;
        KeyMappingData gameMapping = getCustomMapping();
        gameMapping.setScale(yScale);
        String joystickTemplateName = ResUtil.getString(R.string.my_key) + 1;
        if (TextUtils.isEmpty(inputTemplateName))//用户新建或者没修改
        {
            int i = 1;
            // Counts up until the name is free: with numbers 1 and 2 taken, the loop stops at 3.
            while (addOptions.contains(joystickTemplateName)) {
                i++;
                joystickTemplateName = ResUtil.getString(R.string.my_key) + i;//如果重复则+1
            }
            templateName = joystickTemplateName;
        } else {
            templateName = inputTemplateName;
        }

        KeyMappingData.KeyTemplate template = getOrCreateTemplate(gameMapping, templateName);
        applyTemplateSettings(template);
        for (int i = 0; i < keyCodes2.length; i++) {
            DragView dragView = dragViews.get(keyCodes2[i]);
            if (dragView != null) {
                KeyMappingData.Position position = null;
                // Visible markers are saved at their centers.
                if (dragView.getVisibility() == VISIBLE) {
                    position = new KeyMappingData.Position(dragView.getLeft() + dragView.getWidth() / 2, dragView.getTop() + dragView.getHeight() / 2);
                    LogUtil.log("save1 x=", position.getX() + "");
                    LogUtil.log("save1 y=", position.getY() + "");
                    saveKeyPosition(keyNames2[i], template, position);
                } else {
                    // A hidden rocker is still saved when it is in separation mode 6, because its
                    // direction markers replace it on screen.
                    if (keyCodes2[i] == 1009 || keyCodes2[i] == 1015) {
                        KeyMappingData.Rocker rocker1 = (KeyMappingData.Rocker) mExtraParams.get(keyNames2[i]);
                        if (rocker1 != null && rocker1.getRockerMode() == 6) {
                            KeyMappingData.Position rockerPosition = new KeyMappingData.Position(dragView.getLeft() + dragView.getWidth() / 2, dragView.getTop() + dragView.getHeight() / 2);
                            LogUtil.log("save2 x=", rockerPosition.getX() + "");
                            LogUtil.log("save2 y=", rockerPosition.getY() + "");
                            saveKeyPosition(keyNames2[i], template, rockerPosition);
                        }
                    } else {
                        // Other hidden keys are not written to the template; only their panel icon
                        // center goes into mPositions2, and a failed lookup leaves that position
                        // null.
                        try {
                            View keyImageView = imageViews.get(trimKeyCode(keyCodes2[i]));
                            if (keyImageView == null) keyImageView = keyViews.get(keyCodes2[i]);
                            if (keyImageView == null)
                                keyImageView = virtualImageViews.get(keyCodes2[i]);
                            // The icon's grandparent is the panel item whose offset is added to
                            // the icon's own.
                            View keyItem = (View) keyImageView.getParent().getParent();
                            position = new KeyMappingData.Position(keyItem.getLeft() + keyImageView.getLeft() + keyImageView.getWidth() / 2, keyItem.getTop() + keyImageView.getTop() + keyImageView.getHeight() / 2);
                            LogUtil.log("save3 x=", position.getX() + "");
                            LogUtil.log("save3 y=", position.getY() + "");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                mPositions2.put(keyCodes2[i], position);
            }

        }

        // deviceType 3 applies and stores a converted copy of the template.
        if (deviceType == 3) {
            template = ResUtil.convertTemplate(template);
        }

        mInjectKeyManager.applyTemplate(template);

        if (deviceType == 4) {
            InjectKeyManager.virtualCustomMappings.put(packName, gameMapping);
            InjectKeyManager.virtualLastTemplates.put(packName, template);
            mInjectKeyManager.saveToFile(InjectKeyManager.virtualCustomMappings, "/virtual_inject_key_custom.txt");
            mInjectKeyManager.saveToFile(InjectKeyManager.virtualLastTemplates, "/virtual_inject_key_last.txt");
        } else if (deviceType == 2) {
            InjectKeyManager.singleCustomMappings.put(packName, gameMapping);
            InjectKeyManager.singleLastTemplates.put(packName, template);
            mInjectKeyManager.saveToFile(InjectKeyManager.singleCustomMappings, "/single_inject_key_custom.txt");
            mInjectKeyManager.saveToFile(InjectKeyManager.singleLastTemplates, "/single_inject_key_last.txt");
        } else {
            InjectKeyManager.customMappings.put(packName, gameMapping);
            InjectKeyManager.lastTemplates.put(packName, template);
            mInjectKeyManager.saveToFile(InjectKeyManager.customMappings, InjectKeyManager.customFilePath);
            mInjectKeyManager.saveToFile(InjectKeyManager.lastTemplates, InjectKeyManager.lastFilePath);
        }
        // Sync runs only when an account name is stored; see syncTemplate.
        syncTemplate(true);
        if (TextUtils.isEmpty(inputTemplateName))//用户新建或者没修改
        {
            addOptions.add(templateName);
            showErrorTip(ResUtil.getString(R.string.saved) + templateName + "]");
        } else {
            showErrorTip("[" + inputTemplateName + "]," + ResUtil.getString(R.string.modify_success));
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Writes the view's current show-key index and transparency into the template.
     */
    private void applyTemplateSettings(KeyMappingData.KeyTemplate template) {
        template.setIsShowKeyBtn(currentIndex);
        template.setAlph(alpha);
    }

    /**
     * Virtual keys match on the full name. Other keys match on trimKeyName(keyName), so
     * several entries sharing a base name land on one NormalKey, each adding its own
     * MultiFunctionKey. Returns null when the template is null or nothing matches.
     */
    private KeyMappingData.NormalKey findNormalKey(KeyMappingData.KeyTemplate template2, String keyName) {

        if (template2 != null) {
            if (KeyTypeUtils.isVirtualKey(keyName)) {
                List<KeyMappingData.NormalKey> list = template2.getVirtualKeyList();
                if (list != null) {
                    for (KeyMappingData.NormalKey key : list) {
                        if (key.getKeyName().equals(keyName)) {
                            return key;
                        }
                    }
                }
            } else {
                String s1 = trimKeyName(keyName);

                List<KeyMappingData.NormalKey> list = template2.getNormalKeyList();
                if (list != null) {
                    for (KeyMappingData.NormalKey key : list) {
                        if (key != null) {
                            String s = key.getKeyName();
                            if (s.equals(s1)) {
                                return key;
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns the template named templateName with its three lists emptied, so the save replaces
     * the old contents, or appends a new empty one. The current scales are written either way. The
     * mapping's template list, and an existing template's three lists, must not be null.
     */
    private KeyMappingData.KeyTemplate getOrCreateTemplate(KeyMappingData mapping, String templateName) {
        KeyMappingData.KeyTemplate keyTemplate = null;
        List<KeyMappingData.JoystickTemplate> templateList = mapping.getJoystickTemplateList();
        for (KeyMappingData.JoystickTemplate j : templateList) {
            String name = j.getTemplateName();
            if (templateName.equals(name)) {
                keyTemplate = j.getKeyTemplate();
                break;
            }
        }
        if (keyTemplate == null) {
            keyTemplate = new KeyMappingData.KeyTemplate();
            ArrayList<KeyMappingData.NormalKey> normalKeyList = new ArrayList<>();
            ArrayList<KeyMappingData.Rocker> rockerList = new ArrayList<>();
            ArrayList<KeyMappingData.NormalKey> virtualKeyList = new ArrayList<>();
            keyTemplate.setNormalKeyList(normalKeyList);
            keyTemplate.setRockerList(rockerList);
            keyTemplate.setVirtualKeyList(virtualKeyList);

            KeyMappingData.JoystickTemplate joystickTemplate = new KeyMappingData.JoystickTemplate();
            joystickTemplate.setTemplateName(templateName);
            joystickTemplate.setKeyTemplate(keyTemplate);
            templateList.add(joystickTemplate);
        } else {
            keyTemplate.getNormalKeyList().clear();
            keyTemplate.getRockerList().clear();
            keyTemplate.getVirtualKeyList().clear();
        }
        keyTemplate.setxScale(xScale);
        keyTemplate.setyScale(yScale);
        return keyTemplate;
    }

    /**
     * Looks up the custom mapping for packName in the map family of deviceType. When none exists a
     * new mapping is built with an empty template list, copying game name and id from the default
     * mapping if there is one; the new mapping is not put into any map here.
     */
    private KeyMappingData getCustomMapping() {
        KeyMappingData customMapping = null;
        if (deviceType == 4) {
            InjectKeyManager.getInstance();
            if (InjectKeyManager.virtualCustomMappings != null) {
                InjectKeyManager.getInstance();
                customMapping = InjectKeyManager.virtualCustomMappings.get(packName);
            } else {
                customMapping = null;
            }
        } else if (deviceType == 2) {
            InjectKeyManager.getInstance();
            if (InjectKeyManager.singleCustomMappings != null) {
                InjectKeyManager.getInstance();
                customMapping = InjectKeyManager.singleCustomMappings.get(packName);
            } else {
                customMapping = null;
            }
        } else {
            InjectKeyManager.getInstance();
            if (InjectKeyManager.customMappings != null) {
                InjectKeyManager.getInstance();
                customMapping = InjectKeyManager.customMappings.get(packName);
            } else {
                customMapping = null;
            }
        }

        if (customMapping == null) {
            customMapping = new KeyMappingData();
            customMapping.setPackName(packName);
            customMapping.setJoystickTemplateList(new ArrayList<>());
            if (deviceType == 4) {
                if (InjectKeyManager.virtualDefaultMappings != null) {
                    KeyMappingData m = InjectKeyManager.virtualDefaultMappings.get(packName);
                    if (m != null) {
                        customMapping.setGameName(m.getGameName());
                        customMapping.setGameId(m.getGameId());
                    }
                }
            } else if (deviceType == 2) {
                if (InjectKeyManager.singleDefaultMappings != null) {
                    KeyMappingData m = InjectKeyManager.singleDefaultMappings.get(packName);
                    if (m != null) {
                        customMapping.setGameName(m.getGameName());
                        customMapping.setGameId(m.getGameId());
                    }
                }
            } else {
                if (InjectKeyManager.defaultMappings != null) {
                    KeyMappingData m = InjectKeyManager.defaultMappings.get(packName);
                    if (m != null) {
                        customMapping.setGameName(m.getGameName());
                        customMapping.setGameId(m.getGameId());
                    }
                }
            }
        }
        return customMapping;
    }


    /**
     * Adds one entry to the template. Rockers become a new Rocker built from the stored settings,
     * with separation directions read from the visible direction markers in mode 6. Other keys
     * join the NormalKey of their base name as a new MultiFunctionKey carrying the stored
     * settings. Missing settings give defaults.
     */
    private void saveKeyPosition(String keyName, KeyMappingData.KeyTemplate template2, KeyMappingData.Position position) {
        if ("ROCKET_L".equals(keyName) || "ROCKET_R".equals(keyName)) {
            KeyMappingData.Rocker rocker = new KeyMappingData.Rocker();
            KeyMappingData.Rocker oldKey = (KeyMappingData.Rocker) mExtraParams.get(keyName);
            int mode = 0;
            int size = 0;
            if (oldKey != null) {
                mode = oldKey.getRockerMode();
                size = oldKey.getRockerSize();
                int screenRange = oldKey.getScreenRange();
                int resilience = oldKey.getResilience();
                int sensitivity = oldKey.getSensitivity();
                int orientation = oldKey.getOrientation();
                int composite = oldKey.getComposite();

                rocker.setBorderRelease(oldKey.getBorderRelease());
                rocker.setShowKeyBtn(oldKey.isShowKeyBtn());
                rocker.setComposite(composite);
                rocker.setOrientation(orientation);
                rocker.setSensitivity(sensitivity);
                rocker.setResilience(resilience);
                rocker.setScreenRange(screenRange);
                rocker.setTime(oldKey.getTime());
                rocker.setSwitchKey(oldKey.getSwitchKey());             //切换键
                rocker.setSecondSens(oldKey.getSecondSens());           //二段加速灵敏度
                rocker.setSecondTime(oldKey.getSecondTime());           //二段加速时间
                // In mode 6 the centers of visible direction markers are written into the stored
                // separation object, and that same object goes into the saved rocker.
                if (mode == 6) {
                    KeyMappingData.RockerSeparationDirection rockerSeparationDirection = oldKey.getRockerSeparationDirection();
                    if ("ROCKET_L".equals(keyName)) {

                        if (mDirectionTop.getVisibility() == VISIBLE) {
                            KeyMappingData.Position separationPos = new KeyMappingData.Position();
                            separationPos.setX(mDirectionTop.getLeft() + mDirectionTop.getWidth() / 2);
                            separationPos.setY(mDirectionTop.getTop() + mDirectionTop.getHeight() / 2);
                            rockerSeparationDirection.setTop(separationPos);
                        }
                        if (mDirectionBottom.getVisibility() == VISIBLE) {
                            KeyMappingData.Position separationPos = new KeyMappingData.Position();
                            separationPos.setX(mDirectionBottom.getLeft() + mDirectionBottom.getWidth() / 2);
                            separationPos.setY(mDirectionBottom.getTop() + mDirectionBottom.getHeight() / 2);
                            rockerSeparationDirection.setBottom(separationPos);
                        }
                        if (mDirectionLeft.getVisibility() == VISIBLE) {
                            KeyMappingData.Position separationPos = new KeyMappingData.Position();
                            separationPos.setX(mDirectionLeft.getLeft() + mDirectionLeft.getWidth() / 2);
                            separationPos.setY(mDirectionLeft.getTop() + mDirectionLeft.getHeight() / 2);
                            rockerSeparationDirection.setLeft(separationPos);
                        }
                        if (mDirectionRight.getVisibility() == VISIBLE) {
                            KeyMappingData.Position separationPos = new KeyMappingData.Position();
                            separationPos.setX(mDirectionRight.getLeft() + mDirectionRight.getWidth() / 2);
                            separationPos.setY(mDirectionRight.getTop() + mDirectionRight.getHeight() / 2);
                            rockerSeparationDirection.setRight(separationPos);
                        }
                    } else {
                        if (mDirectionTopRight.getVisibility() == VISIBLE) {
                            KeyMappingData.Position separationPos = new KeyMappingData.Position();
                            separationPos.setX(mDirectionTopRight.getLeft() + mDirectionTopRight.getWidth() / 2);
                            separationPos.setY(mDirectionTopRight.getTop() + mDirectionTopRight.getHeight() / 2);
                            rockerSeparationDirection.setTop(separationPos);
                        }
                        if (mDirectionBottomRight.getVisibility() == VISIBLE) {
                            KeyMappingData.Position separationPos = new KeyMappingData.Position();
                            separationPos.setX(mDirectionBottomRight.getLeft() + mDirectionBottomRight.getWidth() / 2);
                            separationPos.setY(mDirectionBottomRight.getTop() + mDirectionBottomRight.getHeight() / 2);
                            rockerSeparationDirection.setBottom(separationPos);
                        }
                        if (mDirectionLeftRight.getVisibility() == VISIBLE) {
                            KeyMappingData.Position separationPos = new KeyMappingData.Position();
                            separationPos.setX(mDirectionLeftRight.getLeft() + mDirectionLeftRight.getWidth() / 2);
                            separationPos.setY(mDirectionLeftRight.getTop() + mDirectionLeftRight.getHeight() / 2);
                            rockerSeparationDirection.setLeft(separationPos);
                        }
                        if (mDirectionRightRight.getVisibility() == VISIBLE) {
                            KeyMappingData.Position separationPos = new KeyMappingData.Position();
                            separationPos.setX(mDirectionRightRight.getLeft() + mDirectionRightRight.getWidth() / 2);
                            separationPos.setY(mDirectionRightRight.getTop() + mDirectionRightRight.getHeight() / 2);
                            rockerSeparationDirection.setRight(separationPos);
                        }
                    }
                    rocker.setRockerSeparationDirection(rockerSeparationDirection);

                }
            }
            // A rocker without a stored mode is saved as mode 3, orientation 1, with a size of at
            // least 100: a stored 80 becomes 100, 150 stays.
            if (mode == 0) {
                rocker.setRockerMode(3);
                if (size >= 100) {
                    rocker.setRockerSize(size);
                }else{
                    rocker.setRockerSize(100);
                }
                rocker.setOrientation(1);
            } else {
                rocker.setRockerMode(mode);
                rocker.setRockerSize(size);
            }
            rocker.setRockerType(keyName);
            rocker.setPosition(position);
            template2.getRockerList().add(rocker);
        } else {
            KeyMappingData.NormalKey key = findNormalKey(template2, keyName);
            // A new group is named after the base key and goes to the virtual list for virtual
            // names, which is skipped when that list is null, or to the normal list otherwise.
            if (key == null) {
                key = new KeyMappingData.NormalKey();
                key.setKeyName(trimKeyName(keyName));
                if (KeyTypeUtils.isVirtualKey(keyName)) {
                    if (template2.getVirtualKeyList() != null) {
                        template2.getVirtualKeyList().add(key);
                    }
                } else {
                    template2.getNormalKeyList().add(key);
                }
            }
            int mode = 0;
            int multiClickTime = 0;


            KeyMappingData.MultiFunctionKey oldKey = (KeyMappingData.MultiFunctionKey) mExtraParams.get(keyName);
            KeyMappingData.MultiFunctionKey multiFunctionKeyData = new KeyMappingData.MultiFunctionKey();
            if (oldKey != null) {
                mode = oldKey.getKeyMode();
                multiClickTime = oldKey.getSeriesClickTimes();


                multiFunctionKeyData.setShowKeyBtn(oldKey.isShowKeyBtn());
                multiFunctionKeyData.setSeriesClickMode(oldKey.getSeriesClickMode());
                multiFunctionKeyData.setRelateProp(oldKey.getRelateProp());
                multiFunctionKeyData.setDirectionKey(oldKey.getDirectionKey()); //方向键
                multiFunctionKeyData.setSlideScreenProp(oldKey.getSlideScreenProp());   //是否是滑屏属性
                multiFunctionKeyData.setGestureProp(oldKey.getGestureProp());       //是否是字母宏属性
                multiFunctionKeyData.setGestureMode(oldKey.getGestureMode());       //字母宏模式
                multiFunctionKeyData.setGestureCount(oldKey.getGestureCount());     //字母宏连击次数
                multiFunctionKeyData.setCycleInterval(oldKey.getCycleInterval());   //循环连击时间间隔
                multiFunctionKeyData.setRangeClickProp(oldKey.getRangeClickProp()); //是否是区间连点属性
                multiFunctionKeyData.setFpsShoot(oldKey.getFpsShoot());

                if (mCopyKeyIds != null && mCopyKeyIds.size() > 0) {
                    // the copy's name is the source key's name plus a 4-character suffix
                    for (Integer copyKey : mCopyKeyIds) {
                        String sourceKeyName = getKeyName(copyKey);
                        String copyKeyOriginName = sourceKeyName.substring(0, sourceKeyName.length() - 4);
                        // When a copy belongs to this key, its settings travel inside the source
                        // entry, with the copy marker's current center as position.
                        if (copyKeyOriginName.equals(keyName)) {
                            multiFunctionKeyData.setCopy(1);
                            KeyMappingData.CopyNormalKey copyNormalKey = (KeyMappingData.CopyNormalKey) mExtraParams.get(sourceKeyName);
                            DragView pos = dragViews.get(copyKey);
                            copyNormalKey.setPosition(new KeyMappingData.Position(pos.getLeft() + pos.getWidth() / 2, pos.getTop() + pos.getHeight() / 2));
                            multiFunctionKeyData.setCopyNormalKey(copyNormalKey);
                            break;
                        }
                    }
                }

                if (KeyTypeUtils.isVirtualKey(keyName)) {
                    multiFunctionKeyData.setMappingPos(oldKey.getMappingPos());
                    multiFunctionKeyData.setVirtualSize(oldKey.getVirtualSize());       //虚拟按键的尺寸
                }
            }
            // Mode 0 means no stored settings, so the key is saved as mode 1 with no repeated
            // clicks. Any other mode also copies long-click time and separate from the stored key.
            if (mode == 0) {
                multiFunctionKeyData.setKeyMode(1);
                multiFunctionKeyData.setSeriesClickTimes(0);
            } else {
                multiFunctionKeyData.setKeyMode(mode);
                multiFunctionKeyData.setLongClickTime(oldKey.getLongClickTime());
                multiFunctionKeyData.setSeparate(oldKey.getSeparate());
                multiFunctionKeyData.setSeriesClickTimes(multiClickTime);
            }
            multiFunctionKeyData.setKeyName(keyName);
            multiFunctionKeyData.setPosition(position);
            if (key.getMultiFunctionKeyList() == null) {
                key.setMultiFunctionKeyList(new ArrayList<>());
            }
            key.getMultiFunctionKeyList().add(multiFunctionKeyData);
        }
    }

    /**
     * Name for a code; copies are named after their source plus "copy". The source code must
     * exist, or index -1 throws.
     */
    private String getKeyName(int code) {
        String name = null;
        int tag = indexOfTag(code);
        if (tag == -1) {
            name = keyNames2[indexOfTag(code - 2000)] + "copy";
        } else {
            name = keyNames2[tag];
        }

        return name;
    }

    /**
     * Shows the guide images once: the preference flag is read here and cleared when the guide is
     * dismissed. Editing layers are hidden while it shows, and the third image is added only
     * outside compat mode and when deviceType is not 4.
     */
    private void showFirstLookGuide() {
        if (PreferenceManager.getInstance().getBoolean("key_is_first_look", true)) {
            copyPopContainer.removeAllViews();
            copyPopContainer.setVisibility(View.VISIBLE);
            comboContainer.setVisibility(View.INVISIBLE);
            interceptLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.INVISIBLE);
            bottomContainer.setVisibility(View.INVISIBLE);
            List<Integer> images = new ArrayList<>();
            images.add(R.mipmap.p_two_one);
            images.add(R.mipmap.p_two_two);
            if (!CompatUtil.isCompatMode() && deviceType != 4)
                images.add(R.mipmap.p_two_three);
            GuideInjectView guideInjectView = new GuideInjectView(getContext(), images);
            guideInjectView.setOnItemClickListener(new GuideInjectView.ItemClickListener() {
                @Override
                public void onItemClick() {
                    copyPopContainer.removeAllViews();
                    // The bottom area comes back only if it was expanded.
                    if (bottomVisible) interceptLayout.setVisibility(VISIBLE);
                    copyPopContainer.setVisibility(View.GONE);
                    comboContainer.setVisibility(View.VISIBLE);
                    contentLayout.setVisibility(View.VISIBLE);
                    bottomContainer.setVisibility(View.VISIBLE);
                    PreferenceManager.getInstance().putBoolean("key_is_first_look", false);
                }
            });
            copyPopContainer.addView(guideInjectView);
        }
    }

    /**
     * Hands touches on panel icons and team chips to the matching hidden marker. If that marker
     * exists and is INVISIBLE it is first moved under the finger, then the event is replayed on
     * it, so the drag continues on the marker. Work is posted 5 ms later except for codes outside
     * keyCodes. The tag must be an Integer; errors are printed and the touch still counts as
     * consumed.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        dragMoved = true;
        try {
            final int index = (int) v.getTag();
            final int x = (int) event.getRawX();
            final int y = (int) event.getRawY();
            final int action = event.getAction();
            if (v instanceof TeamView) {
                // Chips in delete mode start no drag; returning false leaves the touch to the chip
                // itself.
                if (locked) {
                    return false;
                }
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (dragViews.get(index) != null && dragViews.get(index).getVisibility() == View.INVISIBLE) {
                            moveDragView(index, x, y);
                        }
                        // Team chips replay the touch on their own marker without looking for a
                        // free multi copy.
                        handleDirectionTouch(action, index, event);
                    }
                }, 5);
            } else if (v instanceof VirtualImageView) {
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (dragViews.get(index) != null && dragViews.get(index).getVisibility() == View.INVISIBLE) {
                            moveDragView(index, x, y);
                        }
                        handleDragTouch(action, index, event);
                    }
                }, 5);
            } else {
                if (keyCodes.contains(index)) {
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (dragViews.get(index) != null && dragViews.get(index).getVisibility() == View.INVISIBLE) {
                                moveDragView(index, x, y);
                            }
                            handleDragTouch(action, index, event);
                        }
                    }, 5);
                } else {
                    handleDragTouch(action, index, event);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * On ACTION_DOWN scrolling of scrollView and viewPager is locked so the gesture moves the
     * marker instead of the panel, and the marker is chosen by findActiveMultiKey, which may be a
     * free multi copy. MOVE and UP go to that same marker, and UP unlocks scrolling.
     */
    private void handleDragTouch(int action, int index, MotionEvent event) {
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                scrollView.setNoScroll(true);
                viewPager.setNoScroll(true);
                currentDragKey = findActiveMultiKey(index);
                Log.d("KeyAdapterView###", "currentDragKey:" + currentDragKey);
                setKeyVisible(currentDragKey, true);
                setKeyIndexVisibility(index);
                dragViews.get(currentDragKey).onTouchEvent(event);
                break;
            case MotionEvent.ACTION_UP:
                viewPager.setNoScroll(false);
                scrollView.setNoScroll(false);
                dragViews.get(currentDragKey).onTouchEvent(event);
                break;
            case MotionEvent.ACTION_MOVE:
                dragViews.get(currentDragKey).onTouchEvent(event);
                break;
        }
    }

    /**
     * Same hand-off as handleDragTouch but always with the touched code itself.
     */
    private void handleDirectionTouch(int action, int index, MotionEvent event) {
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                scrollView.setNoScroll(true);
                viewPager.setNoScroll(true);
                setKeyVisible(index, true);
                dragViews.get(index).onTouchEvent(event);
                break;
            case MotionEvent.ACTION_UP:
                viewPager.setNoScroll(false);
                scrollView.setNoScroll(false);
                dragViews.get(index).onTouchEvent(event);
                break;
            case MotionEvent.ACTION_MOVE:
                dragViews.get(index).onTouchEvent(event);
                break;
        }
    }

    /***
     * 去掉_MULTI后缀，得到基础按键名
     */
    private String trimKeyName(String keyName) {
        // For example KEY_A_MULTI_2 becomes KEY_A; names without _MULTI come back unchanged, as do
        // null and empty ones.
        if (TextUtils.isEmpty(keyName))
            return keyName;
        if (keyName.contains("_MULTI")) {
            return keyName.substring(0, keyName.indexOf("_MULTI"));
        }
        return keyName;
    }

    /**
     * Returns the one character after _MULTI_, such as "3" for KEY_X_MULTI_3. Only that character
     * is read, so a two-digit suffix gives its first digit; other names give null.
     */
    private String getKeyIndexString(String keyName) {
        if (TextUtils.isEmpty(keyName)) return null;
        if (keyName.equals("KEY_A") || keyName.equals("KEY_B") || keyName.equals("KEY_X") || keyName.equals("KEY_Y") ||
                keyName.equals("KEY_L1") || keyName.equals("KEY_L2") || keyName.equals("KEY_R1") || keyName.equals("KEY_R2")
                ) {
            return null;
        }
        if (keyName.contains("_MULTI_")) {
            return keyName.charAt(keyName.indexOf("_MULTI_") + 7) + "";
        }
        return null;
    }

    /**
     * Maps a multi copy code to its base key code through the names, for example the code of
     * KEY_A_MULTI_2 to that of KEY_A. Compat mode and codes without a name return the input; a
     * base name missing from keyNames2 gives ILLEGAL_DATA.
     */
    private int trimKeyCode(int keyCode) {
        String keyName = keyNameOf(keyCode);
        if (CompatUtil.isCompatMode()) return keyCode;
        return !TextUtils.isEmpty(keyName) ? keyIdOf(this.trimKeyName(keyName)) : keyCode;
    }

    /***
     * 判断按键是否创建固化
     */
    private boolean isKeyCreated(int index) {
        String keyName = keyNameOf(index);
        if (TextUtils.isEmpty(keyName)) return true;
        keyName = this.trimKeyName(keyName);
        if (TextUtils.isEmpty(keyName)) return true;
        // For these eight keys, created means the base marker and all four copies _MULTI_2 to
        // _MULTI_5 are visible, so nothing is left to drag from the panel; compat mode counts them
        // as created at once.
        if (keyName.equals("KEY_A") || keyName.equals("KEY_B") || keyName.equals("KEY_X") || keyName.equals("KEY_Y") ||
                keyName.equals("KEY_L1") || keyName.equals("KEY_L2") || keyName.equals("KEY_R1") || keyName.equals("KEY_R2")
                ) {
            DragView keyDragView = dragViews.get(keyIdOf(keyName));
            if (CompatUtil.isCompatMode()) return true;
            if (keyDragView == null || keyDragView.getVisibility() != VISIBLE) return false;
            for (int i = 2; i < 6; i++) {
                String multiKeyName = keyName + "_MULTI_" + i;
                DragView multiKeyDragView = dragViews.get(keyIdOf(multiKeyName));
                if (multiKeyDragView == null || multiKeyDragView.getVisibility() != VISIBLE) return false;
            }
            return true;
        } else {
            // Other keys count as created when their marker is visible or when they have no marker
            // at all.
            DragView multiKeyDragView = dragViews.get(keyIdOf(keyName));
            if (multiKeyDragView != null)
                return multiKeyDragView.getVisibility() == VISIBLE;
            return true;
        }
    }

    /***
     * 返回一个可用的按键
     */
    private int findActiveMultiKey(int index) {
        // Prefers the touched marker while it is not visible; otherwise the first of _MULTI_2 to
        // _MULTI_5 whose marker is not visible, skipping names missing from keyNames2. With KEY_A
        // and KEY_A_MULTI_2 on screen it returns KEY_A_MULTI_3's code. Compat mode returns the
        // input; -1 means every copy is used or the name is unknown.
        if (!isVisible(index)) {
            Log.d("KeyAdapterView###1", "key:" + index);
            return index;
        }
        if (CompatUtil.isCompatMode()) return index;
        String keyName = keyNameOf(index);
        if (TextUtils.isEmpty(keyName)) return -1;
        keyName = this.trimKeyName(keyName);
        if (TextUtils.isEmpty(keyName)) return -1;
        for (int i = 2; i < 6; i++) {
            String sKey = keyName + "_MULTI_" + i;
            int multiKey = keyIdOf(sKey);
            if (multiKey == -1) continue;
            if (!isVisible(multiKey)) {
                return multiKey;
            }
        }
        return -1;
    }

    /**
     * True when any multi copy of the base key is visible. A hidden base marker gives false at
     * once, and the scan stops with false at the first copy name missing from keyNames2.
     */
    private boolean hadCreatedMulti(int keyCode) {
        int keyIndex = trimKeyCode(keyCode);
        if (dragViews.get(keyIndex) != null && dragViews.get(keyIndex).getVisibility() != VISIBLE)
            return false;
        String keyName = keyNameOf(keyCode);
        keyName = this.trimKeyName(keyName);
        if (TextUtils.isEmpty(keyName)) return false;
        for (int j = 2; j < 6; j++) {
            String multiKeyName = keyName + "_MULTI_" + j;
            int index = keyIdOf(multiKeyName);
            if (index == -1) return false;
            DragView dragView = dragViews.get(index);
            if (dragView != null && dragView.getVisibility() == VISIBLE) {
                return true;
            }
        }
        return false;
    }

    private boolean isVisible(int index) {
        return dragViews.get(index) != null ? dragViews.get(index).getVisibility() == VISIBLE : false;
    }

    /**
     * Uses raw screen coordinates as margins, so the marker lands under the finger when its parent
     * starts at the screen's top-left corner.
     */
    private void moveDragView(int index, int rawX, int rawY) {
        View dragView = dragViews.get(index);
        if (dragView != null) {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) dragView.getLayoutParams();
            lp.leftMargin = rawX - dragView.getWidth() / 2;
            lp.topMargin = rawY - dragView.getHeight() / 2;
            dragView.setLayoutParams(lp);
        }
    }

    /**
     * Shows or hides a marker and updates its panel icon, found by the base code in the three
     * families. Combination codes are hidden with GONE, other markers with INVISIBLE, which keeps
     * their size for moveDragView and the save paths. A shown rocker also gets its outer ring.
     * Showing hides the icon only when isKeyCreated reports nothing left to drag; hiding always
     * brings the icon back.
     */
    private void setKeyVisible(int keyCode, boolean visible) {
        try {
            View dragView = dragViews.get(keyCode);
            View bottomKeyItem = imageViews.get(trimKeyCode(keyCode));
            if (bottomKeyItem == null)
                bottomKeyItem = keyViews.get(trimKeyCode(keyCode));
            if (bottomKeyItem == null)
                bottomKeyItem = virtualImageViews.get(trimKeyCode(keyCode));
            if (dragView != null) {
                if (keyCodeByName.containsValue(keyCode)) {
                    dragView.setVisibility(visible ? View.VISIBLE : View.GONE);
                } else {
                    dragView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
                    if (visible && (keyCode == 1009 || keyCode == 1015)) {
                        ((DragView) dragView).setOutView(true);
                    }
                }
            }

            if (bottomKeyItem != null) {
                if (visible) {
                    bottomKeyItem.setVisibility(isKeyCreated(keyCode) ? View.INVISIBLE : View.VISIBLE);
                } else {
                    bottomKeyItem.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * true toggles the expanded panel against the pager and tabs; false only closes it.
     */
    private void toggleExpandPanel(boolean isOpen) {
        if (isOpen) {
            if (expandedPanel.getVisibility() == VISIBLE) {
                expandedPanel.setVisibility(GONE);
                viewPager.setVisibility(View.VISIBLE);
                slidingTabLayout.setVisibility(VISIBLE);
            } else {
                expandedPanel.setVisibility(View.VISIBLE);
                viewPager.setVisibility(INVISIBLE);
                slidingTabLayout.setVisibility(INVISIBLE);
            }
        } else {
            if (expandedPanel.getVisibility() == VISIBLE) {
                expandedPanel.setVisibility(GONE);
                viewPager.setVisibility(View.VISIBLE);
                slidingTabLayout.setVisibility(VISIBLE);
            }
        }

    }

    /**
     * Swaps the editing layers for the web guide and back; hiding does not unload the page.
     */
    private void showGuideWeb(boolean show, String url) {
        if (show) {
            comboContainer.setVisibility(INVISIBLE);
            contentLayout.setVisibility(INVISIBLE);
            bottomContainer.setVisibility(INVISIBLE);
            guideLayout.setVisibility(View.VISIBLE);
            webView.loadUrl(url);
        } else {
            comboContainer.setVisibility(VISIBLE);
            contentLayout.setVisibility(VISIBLE);
            bottomContainer.setVisibility(VISIBLE);
            guideLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Routes clicks from the panel's buttons by id. Most tab and tool buttons also close the
     * combination capture panel and leave chip delete mode.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.delect_team:
                // The first press puts every chip into delete mode; a second press leaves it
                // through clearTeamViews.
                if (!locked) {
                    for (TeamView teamView : teamViews) {
                        teamView.enterDeleteMode();
                    }
                    locked = true;
                } else
                    clearTeamViews();
                resetComboPanel();
                break;

            case R.id.save2:
                showNewAdd();
                resetComboPanel();
                clearTeamViews();
                break;

            case R.id.smoothImageView:
                backButton.setVisibility(GONE);
                break;
            case R.id.key_exp_img:
                backButton.setVisibility(View.VISIBLE);
                ImageLoaderUtil.loadImage(backButton, currentName, R.mipmap.category_default);
                break;
            case R.id.btn_close:
                showChangeKey();
                break;
            case R.id.tab_my_keys: //个人空间
                showTab3();
                resetComboPanel();
                clearTeamViews();
                hideHintText();
                break;
            case R.id.tab_recommend://推荐位
                showTab1();
                resetComboPanel();
                clearTeamViews();
                break;

            case R.id.recommend_layout: //游戏区
                showGameArea();
                break;

            case R.id.tab_keys_factory: //点选工厂
                showTab2();
                resetComboPanel();
                clearTeamViews();
                hideHintText();
                break;

            case R.id.key_tips://查看教学
                showGuideWeb(true, "http://web.vendor.example/app/app.html#/guide");
                StatisticsUtil.onEvent("inject_guide_index", "inject_guide_index");
                resetComboPanel();
                clearTeamViews();
                break;

            case R.id.team_noml:

                showLongTip(ResUtil.getString(R.string.team_noml_tip));
                setTeamMode(2);
                resetComboPanel();
                clearTeamViews();
                break;
            case R.id.add_team:

                showTeamPanel();
                break;
            case R.id.team_sports:

                showLongTip(ResUtil.getString(R.string.team_sports_tip));
                setTeamMode(1);
                resetComboPanel();
                clearTeamViews();
                break;

            case R.id.click_synch:

                syncTemplate(true);

                break;

            case R.id.keys_rootview://点击指定区域
                toggleExpandPanel(false);
                resetComboPanel();
                clearTeamViews();
                break;

            case R.id.expanded_view_container://展开控制按钮区
                toggleArrowAnimation();
                resetComboPanel();
                clearTeamViews();
                break;

            case R.id.rl_login://点击登录
                showLoginTip();
                resetComboPanel();
                clearTeamViews();
                break;

            case R.id.clear1://清空所有按键
                showClearAllDialog();
                break;

            case R.id.rl_sb_container:
                setInterceptEnabled(true);
                copyPopContainer.setVisibility(View.VISIBLE);
                copyPopContainer.removeAllViews();
                ShowView showView = new ShowView(getContext());
                // The display dialog starts from the current show-key index and transparency. On
                // confirm the index becomes 0 or 1 and setState writes it into every stored
                // template of the package, while the new transparency is only kept for the next
                // save.
                showView.init(currentIndex, alpha);
                showView.setOnItemClickListener(new ShowView.OnConfirmListener() {
                    @Override
                    public void onConfirm(boolean isCurrentView, int alpha2) {
                        if (isCurrentView) {
                            currentIndex = 0;
                            setState(currentIndex);
                        } else {
                            currentIndex = 1;
                            setState(currentIndex);
                        }
                        alpha = alpha2;
                        copyPopContainer.removeAllViews();
                        copyPopContainer.setVisibility(View.GONE);
                        setInterceptEnabled(false);
                    }
                });
                copyPopContainer.addView(showView);
                break;

            case R.id.tv_compare_click:
                toggleArrowAnimation();
                resetComboPanel();
                clearTeamViews();
                // Removing before adding keeps addView from throwing when the compare view is
                // already a child from an earlier click.
                copyPopContainer.removeView(compareView);
                copyPopContainer.addView(compareView);
                copyPopContainer.setVisibility(View.VISIBLE);
                break;

            case R.id.action_cancle:
                actionCancelLayout.setVisibility(INVISIBLE);
                break;
            default:
                break;
        }

    }

    /**
     * Starts a template sync when an account name is stored. No callback reports the result: after
     * a fixed 5 s the static AppConfig.syncSucceeded flag, reset to false here, is read, so a sync
     * still running at that point is reported as failed. The outcome is recorded as 1 or 0 on the
     * package's key mapping.
     */
    private void syncTemplate(boolean isUpdate) {
        if (!hasAccountName()) return;
        AppConfig.syncSucceeded = false;
        click_synch.setEnabled(false);
        if (click_synch.getVisibility() != VISIBLE)
            click_synch.setVisibility(VISIBLE);
        startSyncAnimation();
        Log.d("vvvvv", "deviceType:" + deviceType);
        if (deviceType == 4) {
            // deviceType 4 syncs the virtual set; every other type syncs the default set.
            injectManager.syncTemplate(packageName, isUpdate, true);
            Log.d("vvvvv", "isVirtual5:" + true);
        } else {
            injectManager.syncTemplate(packageName, isUpdate, false);
            Log.d("vvvvv", "isVirtual4:" + false);
        }

        ZApplication.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (AppConfig.syncSucceeded) {
                    showErrorTip("同步成功");
                    click_synch.setVisibility(GONE);
                } else {
                    showErrorTip("同步失败");
                }
                if (spinAnimation != null)
                    centerImage.clearAnimation();
                click_synch.setEnabled(true);
                KeyMappingData mapping;
                if (deviceType == 4) {
                    mapping = InjectKeyManager.virtualKeyMappings.get(packageName);
                } else {
                    mapping = InjectKeyManager.keyMappings.get(packageName);
                }
                if (mapping != null)

                    mapping.setSyncTemplateStatus(AppConfig.syncSucceeded ? 1 : 0);

            }
        }, 5000);
    }

    private void startSyncAnimation() {
        // One full turn per second around the view's center, repeated until clearAnimation in the
        // sync check.
        spinAnimation = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        spinAnimation.setInterpolator(new LinearInterpolator());
        spinAnimation.setDuration(1000);//设置动画持续周期
        spinAnimation.setFillAfter(true);//动画执行完后是否停留在执行完的状态
        spinAnimation.setRepeatCount(RotateAnimation.INFINITE);
        centerImage.startAnimation(spinAnimation);
    }

    /**
     * Opens the combination capture panel with both slots empty. The ids are reset to -1 so no
     * earlier key matches a release, and EditModeManager is told that editing has started.
     */
    private void showTeamPanel() {
        bottomPanel.setVisibility(View.VISIBLE);
        editKeyId = -1;
        editKeyIndex = -1;
        keyOneLabel.setText("");
        keyTwoLabel.setText("");
        keyOneSub.setText("");
        keyTwoSub.setText("");
        keyOneLabel.setVisibility(View.VISIBLE);
        keyTwoLabel.setVisibility(View.VISIBLE);
        keyOneSub.setVisibility(View.GONE);
        keyTwoSub.setVisibility(View.GONE);
        countText.setVisibility(View.VISIBLE);
        clearTeamViews();
        notifyEditState(true);
    }

    private void notifyEditState(boolean isEdit) {
        EditModeManager.getInstance().setEditMode(isEdit);
    }

    private boolean isViewVisible(View v) {
        if (v != null)
            return v.getVisibility() == View.VISIBLE;
        return false;
    }

    /**
     * Asks for confirmation only when something is on screen: any visible marker or any visible
     * direction marker. Confirming runs resetKeys and closes the dialog; with nothing on screen
     * the click does nothing.
     */
    private void showClearAllDialog() {
        boolean isShow = false;
        if (dragViews != null) {
            if (dragViews.size() > 0) {
                for (int i = 0; i < dragViews.size(); i++) {
                    int key = dragViews.keyAt(i);
                    DragView dragView = dragViews.get(key);
                    if (dragView != null && dragView.getVisibility() == View.VISIBLE) {
                        isShow = true;
                        break;
                    }
                }
            }
        }
        isShow = isShow || isViewVisible(dpadDragView1) || isViewVisible(dpadDown) || isViewVisible(dpadDragView3)
                || isViewVisible(dpadDragView4) || isViewVisible(dpadDragView5) || isViewVisible(dpadDragView6)
                || isViewVisible(dpadDownLeft) || isViewVisible(dpadDownRight);

        if (isShow) {
            setInterceptEnabled(true);
            ChangeKeyView changeKeyView = new ChangeKeyView(context);
            changeKeyView.setTvTitle(R.string.clear_all_key_tip);
            changeKeyView.showButtons();
            changeKeyView.setChangeKeyListener(new ChangeKeyView.ChangeKeyListener() {
                @Override
                public void onConfirm() {
                    dirty2 = false;
                    resetKeys();
                    resetComboPanel();
                    clearTeamViews();
                    copyPopContainer.removeAllViews();
                    copyPopContainer.setVisibility(GONE);
                    setInterceptEnabled(false);
                }

                @Override
                public void onCancel() {
                    setInterceptEnabled(false);
                }

                @Override
                public void onDismiss() {
                    setInterceptEnabled(false);
                    copyPopContainer.removeAllViews();
                    copyPopContainer.setVisibility(GONE);
                }
            });
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER;
            changeKeyView.setLayoutParams(layoutParams);
            copyPopContainer.addView(changeKeyView);
            copyPopContainer.setVisibility(VISIBLE);
        }
    }



    /**
     * Leaving edit mode. When nothing was moved it exits at once; otherwise a dialog asks whether
     * to keep the layout, and confirming saves through saveKeyTemplate before exiting.
     */
    public void showChangeKey() {
        if (dragMoved) {
            copyPopContainer.setVisibility(VISIBLE);
            setInterceptEnabled(true);
            final ChangeKeyView changeKeyView = new ChangeKeyView(context);
            changeKeyView.setChangeKeyListener(new ChangeKeyView.ChangeKeyListener() {
                @Override
                public void onConfirm() {
                    KeyAdapterView1.this.saveKeyTemplate();
                    resetEditState();
                }

                @Override
                public void onCancel() {
                    resetEditState();
                }

                @Override
                public void onDismiss() {
                    KeyAdapterView1.this.setInterceptEnabled(false);
                    copyPopContainer.removeAllViews();
                    copyPopContainer.setVisibility(GONE);
                }
            });
            FrameLayout.LayoutParams loginTipParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            loginTipParams.gravity = Gravity.CENTER;
            changeKeyView.setLayoutParams(loginTipParams);
            copyPopContainer.addView(changeKeyView);
        } else {
            resetEditState();
        }
    }

    /**
     * Clears the moved flag, closes the capture panel and chip delete mode, then leaves edit mode
     * through KeyEditUtil.
     */
    private void resetEditState() {
        dragMoved = false;
        resetComboPanel();
        clearTeamViews();
        KeyEditUtil.exitEdit();
    }

    /**
     * Picking an area loads its template with applyFlag 0 and showAnim true, so it is injected at
     * once and remembered as the last template.
     */
    private void showGameArea() {
        GameKeyView gameAreaView = new GameKeyView(getContext(), gameAreas);
        footerLayout.removeAllViews();
        footerLayout.setVisibility(VISIBLE);
        footerLayout.addView(gameAreaView);
        gameAreaView.setOnAreaOnclickListener(new GameKeyView.OnAreaClickListener() {
            @Override
            public void onClose() {
                footerLayout.removeAllViews();
                footerLayout.setVisibility(GONE);
            }

            @Override
            public void onAreaSelected(KeyMappingData.KeyTemplate keyTemplate) {
                loadTemplate(keyTemplate, false, true, 0);
            }
        });
    }

    private void clearTeamViews() {
        if (teamViews != null && teamViews.size() > 0) {
            for (TeamView teamView : teamViews) {
                teamView.reset();
            }
        }
        locked = false;
    }

    private void hideHintText() {
        if (hintText2 != null) {
            if (hintText2.getVisibility() == View.VISIBLE) {
                hintText2.setVisibility(View.GONE);
            }
        }
    }

    private void showHintText() {
        if (hintText2 != null) {
            if (hintText2.getVisibility() == View.GONE) {
                hintText2.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 1 selects the first option; any other value selects the second. The choice is global in
     * AppConfig.teamMode.
     */
    private void setTeamMode(int p) {
        if (p == 1) {
            leftImage.setImageResource(R.mipmap.chosen);
            rightImage.setImageResource(R.mipmap.choose);
            AppConfig.teamMode = 1;
        } else {
            AppConfig.teamMode = 2;
            leftImage.setImageResource(R.mipmap.choose);
            rightImage.setImageResource(R.mipmap.chosen);
        }
    }


    /**
     * The tip shows the stored account name when one is known. Tapping the tip, going to login and
     * closing all remove it and end input interception.
     */
    public void showLoginTip() {
        setInterceptEnabled(true);
        copyPopContainer.setVisibility(VISIBLE);
        loginTip = new LoginTip(context);
        if (TextUtils.isEmpty(accountName)) {
            loginTip.setLogoTv(ResUtil.getString(R.string.key_login_tip));
        } else {
            loginTip.setTips(ResUtil.getString(R.string.key_login_tip), ResUtil.getString(R.string.login_acount) + accountName);
        }

        FrameLayout.LayoutParams loginTipParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        loginTipParams.gravity = Gravity.CENTER;
        loginTip.setLayoutParams(loginTipParams);
        loginTip.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                setInterceptEnabled(false);
                if (loginTip != null) {
                    copyPopContainer.removeView(loginTip);
                }
                copyPopContainer.setVisibility(GONE);
            }
        });
        loginTip.setOnGoLoginListener(new LoginTip.LoginTipListener() {
            @Override
            public void onGoLogin() {
                setInterceptEnabled(false);
                LoginFragment.start(context, packageName);
                if (loginTip != null) {
                    copyPopContainer.removeView(loginTip);
                }
                copyPopContainer.setVisibility(GONE);
            }

            @Override
            public void onClose() {
                setInterceptEnabled(false);
                if (loginTip != null) {
                    copyPopContainer.removeView(loginTip);
                }
                copyPopContainer.setVisibility(GONE);
            }
        });

        copyPopContainer.addView(loginTip);
    }

    /**
     * An answer containing the add-new label saves under an automatic name; any other answer
     * overwrites the template of that name. An empty answer shows a tip and keeps the dialog open.
     */
    public void showNewAdd() {
        setInterceptEnabled(true);
        copyPopContainer.setVisibility(VISIBLE);
        newAddView = new NewAddView(context, addOptions);
        FrameLayout.LayoutParams loginTipParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        loginTipParams.gravity = Gravity.CENTER;
        newAddView.setLayoutParams(loginTipParams);
        newAddView.setYesOnclickListener(new NewAddView.YesClickListener() {
            @Override
            public void onYes(String s) {
                if (TextUtils.isEmpty(s)) {
                    showErrorTip(getResources().getString(R.string.plz_choose));
                    return;
                }
                if (s.contains(ResUtil.getString(R.string.key_add))) {
                    saveTemplate("");
                } else {
                    saveTemplate(s);
                }
                updateEmptyState();
                if (newAddView != null) {
                    copyPopContainer.removeView(newAddView);
                }
                copyPopContainer.setVisibility(GONE);
                dragMoved = false;
                setInterceptEnabled(false);
            }

            @Override
            public void onCancel() {
                setInterceptEnabled(false);
                if (newAddView != null) {
                    copyPopContainer.removeView(newAddView);
                }
                copyPopContainer.setVisibility(GONE);
            }
        });
        copyPopContainer.addView(newAddView);
    }

    /**
     * Tabs 1, 2 and 3 persist 0, 1 and 2 under packageName plus "table", and each hides the panels
     * of the other two.
     */
    public void showTab1() {
        keyContainer.setVisibility(VISIBLE);
        leftPanel.setBackground(normalBackground);
        bottomLayout.setBackground(null);
        rightPanel.setBackground(null);
        middleLayout.setVisibility(INVISIBLE);
        leftPanel2.setVisibility(INVISIBLE);
        PreferenceManager.getInstance().putInt(packageName + "table", 0);
    }

    public void showTab2() {
        leftPanel2.setVisibility(VISIBLE);
        rightPanel.setBackground(selectedBackground);
        bottomLayout.setBackground(null);
        leftPanel.setBackground(null);
        middleLayout.setVisibility(INVISIBLE);
        keyContainer.setVisibility(INVISIBLE);
        PreferenceManager.getInstance().putInt(packageName + "table", 1);
    }
    public void showTab3() {
        middleLayout.setVisibility(VISIBLE);
        bottomLayout.setBackground(pressedBackground);
        leftPanel.setBackground(null);
        rightPanel.setBackground(null);
        leftPanel2.setVisibility(INVISIBLE);
        keyContainer.setVisibility(INVISIBLE);
        PreferenceManager.getInstance().putInt(packageName + "table", 2);
    }
    /**
     * Shows msg in the tip view and hides it 1.5 s later.
     */
    private void showErrorTip(String msg) {
        tipMessage.setText("" + msg);
        tipMessage.setVisibility(VISIBLE);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                tipMessage.setVisibility(GONE);
            }
        }, 1500);
    }

    /**
     * Like showErrorTip but visible for 2 s, used for the longer team-mode explanations.
     */
    private void showLongTip(String msg) {
        tipMessage.setText("" + msg);
        tipMessage.setVisibility(VISIBLE);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                tipMessage.setVisibility(GONE);
            }
        }, 2000);
    }

    /**
     * Same 1.5 s tip, shown in the capture panel's own text view.
     */
    private void showBottomTip(String msg) {
        bottomTipText.setText("" + msg);
        bottomTipText.setVisibility(VISIBLE);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                bottomTipText.setVisibility(GONE);
            }
        }, 1500);
    }

    /**
     * Flips bottomVisible and shows or hides the expanded area. The arrow turns through 180
     * degrees, and fillAfter keeps its end angle.
     */
    private void toggleArrowAnimation() {
        bottomVisible = !bottomVisible;
        if (bottomVisible) {
            RotateAnimation anim = new RotateAnimation(180, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            anim.setDuration(300);
            anim.setFillAfter(true);
            arrowPanel.setVisibility(VISIBLE);
            arrowLayout.setVisibility(VISIBLE);
            expandPanel.setVisibility(VISIBLE);
            arrowImage.startAnimation(anim);
        } else {
            RotateAnimation anim = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            anim.setDuration(300);
            anim.setFillAfter(true);
            arrowPanel.setVisibility(GONE);
            expandPanel.setVisibility(GONE);
            arrowLayout.setVisibility(GONE);
            arrowImage.startAnimation(anim);
        }
    }


    /**
     * Clears the layout back to defaults: rockers get plain icons, positions and settings are
     * emptied, radii return to baseIndex, show-key index to 1 and transparency to 100. layoutKeys
     * then parks every marker hidden over its icon; combinations, copies and switch markers are
     * removed, chips rebuilt, and each marker's preference flag set true.
     */
    public void resetKeys() {
        updateCopyNormalState("ROCKET_L", 0);
        updateCopyNormalState("ROCKET_R", 0);
        SparseArray<DragView> array = dragViews;
        DragView dragView = array.get(LEFT_ROCKER_ID);
        if (dragView != null) {
            loadAndCacheBitmap(R.mipmap.key_rocker_l_big, LEFT_ROCKER_ID);
            dragView.setVisibility(VISIBLE);
            dragView.setDragViewBitmap(DrawableUtils.toBitmap(getDrawableById(R.mipmap.key_rocker_l_big)));
            dragView.setOutView(true);
        }
        DragView rRocket = dragViews.get(RIGHT_ROCKER_ID);
        if (rRocket != null) {
            loadAndCacheBitmap(R.mipmap.key_rocker_r_big, RIGHT_ROCKER_ID);
            rRocket.setVisibility(VISIBLE);
            rRocket.setDragViewBitmap(DrawableUtils.toBitmap(getDrawableById(R.mipmap.key_rocker_r_big)));
            rRocket.setOutView(true);
        }
        positions.clear();
        extraParams.clear();
        dataIndex = defaultIndex = baseIndex;
        currentIndex = 1;
        alpha = 100;
        // Runs after positions were cleared, so every key takes the panel-icon path.
        layoutKeys();
        for (String name : addedNames2) {
            setKeyVisible(keyCodeByName.get(name), false);
        }
        for (String name : extraKeyNames) {
            setKeyVisible(keyCodeByName.get(name), false);
        }

        // Copy markers are removed from contentLayout and from dragViews, not only hidden.
        for (Integer id : copyKeyIds) {
            DragView view = dragViews.get(id);
            if (view != null) {
                contentLayout.removeView(view);
            }
            dragViews.remove(id);
        }
        copyKeyIds.clear();

        Iterator<Map.Entry<String, List<FpsVirtualSwitchView>>> switchIter = fpsSwitchMap.entrySet().iterator();
        while (switchIter.hasNext()) {
            Map.Entry<String, List<FpsVirtualSwitchView>> entry = switchIter.next();
            for (FpsVirtualSwitchView switchView : entry.getValue()) {
                keyLayer.removeView(switchView);
            }
        }
        fpsSwitchMap.clear();

        refreshTeamViews();

        for (int i = 0; i < dragViews.size(); i++) {
            int key = dragViews.keyAt(i);
            DragView view = dragViews.get(key);
            if (view != null) {
                String keyName = view.getKeyName();
                if (!TextUtils.isEmpty(keyName)) {
                    PreferenceManager.getInstance().putBoolean(keyName, true);
                }
                view.setIndicator(false, R.mipmap.triangle_down);
            }
        }
        leftPanel2.setVisibility(VISIBLE);
    }

    /**
     * Loads a template with applyFlag 0, so it is also stored as the package's last template.
     */
    public void loadTemplate(KeyMappingData.KeyTemplate template, boolean first, boolean showAnim, int applyValue) {
        applyTemplate(template, first, showAnim, applyValue, 0);
    }

    /**
     * Rebuilds the layout from template. Direction markers are recreated first, old combination,
     * copy and switch markers removed, positions indexed before configs load and markers are laid
     * out, and setC runs after layoutKeys because it needs the markers. first takes the show-key
     * index from applyValue; otherwise the current index and transparency are written into the
     * template. A null template only resets the direction markers.
     */
    public void applyTemplate(KeyMappingData.KeyTemplate template, boolean first, boolean showAnim, int applyValue, int applyFlag) {

        this.applyFlag = applyFlag;
        currentTemplate = template;
        this.applyValue = applyValue;
        initRockerViews();

        if (template != null) {
            // Conversion replaces only the local reference; currentTemplate keeps the unconverted
            // one.
            if (CompatUtil.shouldConvert()) {
                template = ResUtil.convertTemplate(template);
            }
            currentTemplate2 = template;
            positions.clear();
            for (String name : addedNames2) {
                setKeyVisible(keyCodeByName.get(name), false);
            }
            if (extraKeyNames != null && extraKeyNames.size() > 0) {
                for (String name : extraKeyNames) {
                    setKeyVisible(keyCodeByName.get(name), false);
                }
                extraKeyNames.clear();
            }
            // 其他类型切换按键模板的时候要把全ping值给上
            if (deviceType == 2) {
                // The delay comes from the package's stored template: the single family for
                // deviceType 2, the default family for types 1 and 3; other types keep the last
                // value.
                if (InjectKeyManager.singleTemplates.get(packageName) != null) {
                    delayed = InjectKeyManager.singleTemplates.get(packageName).getDelayed();
                }
            } else if (deviceType == 1 || deviceType == 3) {
                if (InjectKeyManager.defaultTemplates.get(packageName) != null) {
                    delayed = InjectKeyManager.defaultTemplates.get(packageName).getDelayed();
                }
            }
            for (Integer id : copyKeyIds) {
                DragView view = dragViews.get(id);
                if (view != null) {
                    contentLayout.removeView(view);
                }
                dragViews.remove(id);
            }
            copyKeyIds.clear();
            Iterator<Map.Entry<String, List<FpsVirtualSwitchView>>> switchIter = fpsSwitchMap.entrySet().iterator();
            while (switchIter.hasNext()) {
                Map.Entry<String, List<FpsVirtualSwitchView>> entry = switchIter.next();
                for (FpsVirtualSwitchView switchView : entry.getValue()) {
                    keyLayer.removeView(switchView);
                }
            }
            fpsSwitchMap.clear();
            template.setDelayed(delayed);//全ping值
            template.setPackageName(packageName);
            if(first){
                applyTemplateWithShow(template, applyValue);
            }
            else{
                applyTemplateSettings(template);
            }
            indexKeyPositions(template);
            loadKeyConfigs(template);

            layoutKeys();
            setC(template);
            refreshKeyIndexes();
            // showAnim injects the template into the running game right away.
            if (showAnim) {
                injectManager.injectTemplate(template);
            }
            template.setxScale(xScale);
            template.setyScale(yScale);
            List<KeyMappingData.Rocker> rockerList = template.getRockerList();
            if (rockerList != null) {
                for (KeyMappingData.Rocker rocker : rockerList) {
                    if (rocker == null) {
                        continue;
                    }
                    // Mode 6 rockers show their direction markers in place of the rocker marker.
                    if (rocker.getRockerMode() == 6) {
                        layoutRockerSeparation(rocker.rockerType, rocker);
                        if ("ROCKET_L".equals(rocker.rockerType)) {
                            if (dragViews.get(LEFT_ROCKER_ID) != null) {
                                dragViews.get(LEFT_ROCKER_ID).setVisibility(View.INVISIBLE);
                            }
                        } else {
                            if (dragViews.get(RIGHT_ROCKER_ID) != null) {
                                dragViews.get(RIGHT_ROCKER_ID).setVisibility(INVISIBLE);
                            }
                        }
                    }
                }
            }
            // With applyFlag 0 the template becomes the package's last template and is written to
            // the family's file.
            if (applyFlag == 0) {
                if (deviceType == 4) {
                    InjectKeyManager.getInstance();
                    InjectKeyManager.virtualLastTemplates.put(packageName, template);
                    InjectKeyManager.getInstance();
                    Map<String, KeyMappingData.KeyTemplate> templates = InjectKeyManager.virtualLastTemplates;
                    InjectKeyManager.getInstance();
                    injectManager.saveTemplates(templates, "/virtual_inject_key_last.txt");
                } else if (deviceType == 2) {
                    InjectKeyManager.getInstance();
                    InjectKeyManager.singleLastTemplates.put(packageName, template);
                    InjectKeyManager.getInstance();
                    Map<String, KeyMappingData.KeyTemplate> templates = InjectKeyManager.singleLastTemplates;
                    InjectKeyManager.getInstance();
                    injectManager.saveTemplates(templates, "/single_inject_key_last.txt");
                } else {
                    InjectKeyManager.getInstance();
                    InjectKeyManager.lastTemplates.put(packageName, template);
                    InjectKeyManager.getInstance();
                    Map<String, KeyMappingData.KeyTemplate> templates = InjectKeyManager.lastTemplates;
                    InjectKeyManager.getInstance();
                    injectManager.saveTemplates(templates, InjectKeyManager.lastTemplatePath);
                }
            }
        }
    }

    /**
     * Syncs rocker markers and key badges with the template. Rocker mode 0 becomes 3; the outer
     * ring shows for mode 3 and for mode 4 with screen range 2, and hides for mode 4 with range 1.
     * Composite rockers get the alternate icon and ring. deviceType 2 leaves the right rocker
     * marker alone. Each rocker is deep-copied into extraParams, then positioned keys refresh
     * their badge.
     */
    private void setC(KeyMappingData.KeyTemplate keyTemplate) {
        List<KeyMappingData.Rocker> rockers = keyTemplate.getRockerList();
        if (rockers != null) {
            for (KeyMappingData.Rocker rocker : rockers) {
                if (rocker.getRockerMode() == 0) {
                    rocker.setRockerMode(3);
                    rocker.setOrientation(1);
                }
                if (rocker.getRockerType().equals("ROCKET_L") && dragViews.get(LEFT_ROCKER_ID) != null) {
                    if (rocker.getScreenRange() == 2 && rocker.getRockerMode() == 4) {
                        dragViews.get(LEFT_ROCKER_ID).setOutView(true);
                    } else if (rocker.getScreenRange() == 1 && rocker.getRockerMode() == 4) {
                        dragViews.get(LEFT_ROCKER_ID).setOutView(false);
                    }
                    if (rocker.getRockerMode() == 3) {
                        dragViews.get(LEFT_ROCKER_ID).setOutView(true);
                    }
                    if (rocker.getComposite() == 1) {
                        dragViews.get(LEFT_ROCKER_ID).setDragViewBitmap(DrawableUtils.toBitmap(getDrawableById(R.mipmap.key_c_rocker_l_big)));
                        dragViews.get(LEFT_ROCKER_ID).setOutViewImg(R.mipmap.key_l_bg);
                    } else {
                        dragViews.get(LEFT_ROCKER_ID).setDragViewBitmap(DrawableUtils.toBitmap(getDrawableById(R.mipmap.key_rocker_l_big)));
                        dragViews.get(LEFT_ROCKER_ID).setOutViewDefaultBackground();
                    }
                }
                if (rocker.getRockerType().equals("ROCKET_R") && dragViews.get(RIGHT_ROCKER_ID) != null && deviceType != 2) {
                    if (rocker.getScreenRange() == 2 && rocker.getRockerMode() == 4) {
                        dragViews.get(RIGHT_ROCKER_ID).setOutView(true);
                    } else if (rocker.getScreenRange() == 1 && rocker.getRockerMode() == 4) {
                        dragViews.get(RIGHT_ROCKER_ID).setOutView(false);
                    }
                    if (rocker.getRockerMode() == 3) {
                        dragViews.get(RIGHT_ROCKER_ID).setOutView(true);
                    }
                    if (rocker.getComposite() == 1) {
                        dragViews.get(RIGHT_ROCKER_ID).setDragViewBitmap(DrawableUtils.toBitmap(getDrawableById(R.mipmap.key_c_rocker_r_big)));
                        dragViews.get(RIGHT_ROCKER_ID).setOutViewImg(R.mipmap.key_r_bg);
                    } else {
                        dragViews.get(RIGHT_ROCKER_ID).setDragViewBitmap(DrawableUtils.toBitmap(getDrawableById(R.mipmap.key_rocker_r_big)));
                        dragViews.get(RIGHT_ROCKER_ID).setOutViewDefaultBackground();
                    }
                }
                extraParams.put(rocker.getRockerType(), gson.fromJson(gson.toJson(rocker), KeyMappingData.Rocker.class));
            }
        }
        List<KeyMappingData.NormalKey> normalKeys = keyTemplate.getNormalKeyList();
        if (normalKeys != null) {
            for (KeyMappingData.NormalKey key : normalKeys) {
                List<KeyMappingData.MultiFunctionKey> keys = key.getMultiFunctionKeyList();
                if (keys != null) {
                    for (KeyMappingData.MultiFunctionKey multiKey : keys) {
                        if (multiKey.getPosition() == null) {
                            continue;
                        }
                        updateMultiFunctionState(multiKey.getKeyName(), keyIdOf(multiKey.getKeyName()));
                    }
                }
            }
        }
        List<KeyMappingData.NormalKey> virtualKeys = keyTemplate.getVirtualKeyList();
        if (virtualKeys != null) {
            for (KeyMappingData.NormalKey key : virtualKeys) {
                List<KeyMappingData.MultiFunctionKey> keys = key.getMultiFunctionKeyList();
                if (keys != null) {
                    for (KeyMappingData.MultiFunctionKey multiKey : keys) {
                        if (multiKey.getPosition() == null) {
                            continue;
                        }
                        updateMultiFunctionState(multiKey.getKeyName(), keyIdOf(multiKey.getKeyName()));
                    }
                }
            }
        }
    }

    //弹出复制和删除弹窗
    private void showCopyPopup(final View anchor){
        // Opens the copy and delete popup over a marker. When the marker is at least 340 px from
        // the screen top the popup opens above it; nearer the top the bottom layout opens below.
        // Copy calls copyKey; delete asks first when the key has a copy, because removeKey also
        // removes that copy.
        try {
            //加载布局
            LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view;
            int[] location = new int[2];
            anchor.getLocationOnScreen(location);
            if(location[1]<340){
                view = layoutInflater.inflate(R.layout.copy_pop_bottom,null);
            }else {
                view = layoutInflater.inflate(R.layout.copy_pop, null);
            }
            LinearLayout layout = view.findViewById(R.id.copy);
            LinearLayout delLayout = view.findViewById(R.id.delect);
            //设置popuwindow的宽高属性
            int width = getResources().getDimensionPixelOffset(R.dimen.px230);
            int height = getResources().getDimensionPixelOffset(R.dimen.px266);
            final PopupWindow popupWindow = new PopupWindow(view,width,height);
            popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            layout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    copyKey(anchor);
                    popupWindow.dismiss();
                }
            });
            delLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                    if(copyKeyIds!=null&&copyKeyIds.size()>0){
                        if(copyKeyIds.contains((int)anchor.getTag()+2000)){
                            setInterceptEnabled(true);
                            final DelectCopyKey key = new DelectCopyKey(getContext());
                            key.setOnItemClickListener(new DelectCopyKey.OnItemClickListener() {
                                @Override
                                public void onOk() {
                                    removeKey(anchor);
                                    setInterceptEnabled(false);
                                    copyPopContainer.removeAllViews();
                                    copyPopContainer.setVisibility(View.GONE);
                                }

                                @Override
                                public void onClose() {
                                    setInterceptEnabled(false);
                                    copyPopContainer.removeAllViews();
                                    copyPopContainer.setVisibility(View.GONE);
                                }
                            });
                            copyPopContainer.setVisibility(View.VISIBLE);
                            copyPopContainer.addView(key);
                        }else {
                            removeKey(anchor);
                        }
                    }else {
                        removeKey(anchor);
                    }
                }
            });
            //设置popuwindow的消失监听
            popupWindow.setClippingEnabled(false);
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    enabled = true;/*设置弹窗事件开放状态*/
                }
            });
            //设置窗口动画
            popupWindow.setAnimationStyle(R.style.popup_window_anim);
            //加载背景图片
            ColorDrawable colorDrawable = new ColorDrawable(Color.WHITE);
            // A background drawable is set because PopupWindow relies on one to close on outside
            // touches on older platform versions.
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            //设置popuwindow是否在外部点击请求关闭
            popupWindow.setFocusable(false);
            popupWindow.setOutsideTouchable(true);
            popupWindow.update();
            //弹出窗口：靠近屏幕顶部时显示在控件下方，否则显示在控件上方
            if(location[1]<340){
                // Below the marker: centered horizontally and half the popup height down, less
                // px5. Above: the popup's bottom edge meets the marker's top.
                popupWindow.showAtLocation(anchor,Gravity.NO_GRAVITY,location[0]+anchor.getWidth()/2-width/2,location[1]+height/2-getResources().getDimensionPixelOffset(R.dimen.px5));
            }else {
                popupWindow.showAtLocation(anchor,Gravity.NO_GRAVITY,location[0]+anchor.getWidth()/2-width/2,location[1]-height);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    //弹出只有删除项的弹窗
    private void showCopyTeamPopup(final View anchor){
        // Delete-only version of showCopyPopup, used for special tags and in team mode; it opens a
        // full popup height above or below the marker and 5 px right of center.
        try {
            //加载布局
            LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view;
            int[] location = new int[2];
            anchor.getLocationOnScreen(location);
            if(location[1]<340){
                view = layoutInflater.inflate(R.layout.copy_team_pop_bottom,null);
            }else {
                view = layoutInflater.inflate(R.layout.copy_team_pop, null);
            }
            LinearLayout delLayout = view.findViewById(R.id.delect);
            //设置popuwindow的宽高属性
            int width = getResources().getDimensionPixelOffset(R.dimen.px230);
            int height = getResources().getDimensionPixelOffset(R.dimen.px122);
            final PopupWindow popupWindow = new PopupWindow(view,width,height);
            popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            delLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                    removeKey(anchor);
                }
            });
            //设置popuwindow的消失监听
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    enabled = true;/*设置弹窗事件开放状态*/
                }
            });
            //设置窗口动画
            popupWindow.setAnimationStyle(R.style.popup_window_anim);
            //加载背景图片
            ColorDrawable colorDrawable = new ColorDrawable(Color.WHITE);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            //设置popuwindow是否在外部点击请求关闭
            popupWindow.setFocusable(false);
            popupWindow.setOutsideTouchable(true);
            popupWindow.update();
            //弹出窗口
            if(location[1]<340){
                popupWindow.showAtLocation(anchor,Gravity.NO_GRAVITY,location[0]+anchor.getWidth()/2+5-width/2,location[1]+height);
            }else {
                popupWindow.showAtLocation(anchor,Gravity.NO_GRAVITY,location[0]+anchor.getWidth()/2+5-width/2,location[1]-height);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Like showCopyTeamPopup, but placed at targetView while deleting anchor, so a long press on a
     * direction marker removes its rocker.
     */
    private void showCopyTeamPopupAt(final View targetView, final View anchor) {
        try {
            LayoutInflater inflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View popup;
            int[] anchorPos = new int[2];
            targetView.getLocationOnScreen(anchorPos);

            if (anchorPos[1] < 340) {
                popup = inflater.inflate(R.layout.copy_team_pop_bottom, null);
            } else {
                popup = inflater.inflate(R.layout.copy_team_pop, null);
            }

            LinearLayout delLayout = popup.findViewById(R.id.delect);
            int width = getResources().getDimensionPixelOffset(R.dimen.px230);
            int height = getResources().getDimensionPixelOffset(R.dimen.px122);

            PopupWindow popupWindow = new PopupWindow(popup, width, height);
            popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            delLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                    removeKey(anchor);
                }
            });

            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    enabled = true;
                }
            });

            popupWindow.setAnimationStyle(R.style.popup_window_anim);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setFocusable(false);
            popupWindow.setOutsideTouchable(true);
            popupWindow.update();

            if (anchorPos[1] < 340) {
                popupWindow.showAtLocation(targetView, Gravity.NO_GRAVITY,
                        anchorPos[0] + targetView.getWidth() / 2 + 5 - width / 2,
                        anchorPos[1] + height);
            } else {
                popupWindow.showAtLocation(targetView, Gravity.NO_GRAVITY,
                        anchorPos[0] + targetView.getWidth() / 2 + 5 - width / 2,
                        anchorPos[1] - height);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //复制指定按键，复制键的键码为原键码+2000，键名为原键名+"copy"
    private void copyKey(View view) {
        // Copies a marker under code plus 2000 and name plus "copy". Combination keys, rockers,
        // copies, keys already copied and multi copies are refused with a tip. The name checks run
        // before keyCodes2[index] is read, which matters because a copy's own tag gives index -1.
        int index = indexOfTag((Integer) view.getTag());
        String name = getKeyName((Integer) view.getTag());
        if (keyCodeByName.containsKey(name)) {
            showErrorTip(ResUtil.getString(R.string.keys_copy_1));
            return;
        }
        if (!name.equals("ROCKET_L") && !name.equals("ROCKET_R")) {
            if (name.contains("copy")) {
                showErrorTip(ResUtil.getString(R.string.keys_copy_3));
                return;
            }
            int keyCode = keyCodes2[index];
            DragView dragView = this.dragViews.get(keyCode);
            float centerX = dragView.getLeft() + dragView.getWidth() / 2;
            // The copy starts a quarter of the height below the top, above the source's center:
            // top 200 and height 120 give y 230 against a center of 260.
            float centerY = dragView.getTop() + dragView.getHeight() / 4;
            int copyCode = keyCode + 2000;
            String copyName = name + "copy";
            if (copyKeyIds.contains(copyCode)) {
                showErrorTip(ResUtil.getString(R.string.keys_copy_4));
                return;
            }
            if (name.contains("_MULTI")) {
                showErrorTip(ResUtil.getString(R.string.keys_copy_5));
                return;
            }
            KeyMappingData.Position position = new KeyMappingData.Position(centerX, centerY);
            this.positions.put(copyCode, position);
            KeyMappingData.CopyNormalKey copyNormalKey = new KeyMappingData.CopyNormalKey();
            copyNormalKey.setKeyMode(1);
            copyNormalKey.setKeyName(copyName);
            copyNormalKey.setSeriesClickTimes(0);
            // The copy gets its own default settings, mode 1 with no repeated clicks, stored under
            // the copy name.
            extraParams.put(copyName, copyNormalKey);
            copyKeyIds.add(Integer.valueOf(copyCode));
            addOrUpdateDragView(copyCode, bitmapCache.get(Integer.valueOf(keyCode)), (int) centerX, (int) centerY, null);
            setKeyVisible(copyCode, true);
            this.dragViews.get(copyCode).setCopyKey(true);
            return;
        }
        showErrorTip(ResUtil.getString(R.string.keys_copy_2));
    }

    /**
     * Opens a popup only when no dialog is showing. Special tags, and team mode with teams
     * enabled, get the delete-only popup. Returning true keeps the long press from also counting
     * as a click.
     */
    @Override
    public boolean onLongClick(View view) {
        hideDragHints();
        // Stays cleared until the popup is dismissed or the marker is released.
        enabled = false;
        if (copyPopContainer.getVisibility() != View.VISIBLE) {
            if (!isSpecialTag((Integer) view.getTag())) {
                if (CompatUtil.isTeamMode() && CompatUtil.isTeamEnabled()) {
                    showCopyTeamPopup(view);
                } else {
                    showCopyPopup(view);
                }
            } else {
                showCopyTeamPopup(view);
            }
        }
        PreferenceManager.getInstance().putBoolean("is_first_show_delect", false);
        return true;
    }

    //隐藏拖动提示
    private void hideDragHints() {
        dragHintView.setVisibility(View.GONE);
        dragTipView.setVisibility(View.GONE);
    }

    /**
     * Records whether the touched key already has settings in extraParams; a null map counts as
     * having them.
     */
    @Override
    public void onDown(View view) {
        int index = indexOfTag((Integer) view.getTag());
        String name;
        if (index == -1) {
            /*复制键：通过原键码查找键名*/
            int sourceIndex = indexOfTag((Integer) view.getTag() - 2000);
            name = keyNames2[sourceIndex] + "copy";
        } else {
            name = keyNames2[index];
        }
        if (extraParams != null && extraParams.get(name) == null) {
            keyExists = false;
        } else {
            keyExists = true;
        }
    }

    /**
     * After a drop: shows the first-run guide if due, brings the panel back when a drag happened,
     * and for a rocker lays its four direction markers around its new center.
     */
    @Override
    public void onUp(View view) {
        dragMoved = true;
        enabled = true;
        hideDragHints();
        showFirstLookGuide();
        if (dragging) {
            showHintLayout();
        }
        dragging = false;
        // The flag is stored per handle, keyed by AppConfig.userIdText.
        PreferenceManager.getInstance().putBoolean("fisrt_handle" + AppConfig.userIdText, false);
        int index = indexOfTag((Integer) view.getTag());
        if (index != -1) {
            if (keyNames2.length > index) {
                String name = keyNames2[index];
                if (name.equals("ROCKET_L")) {
                    layoutLeftDpad(view.getLeft() + view.getWidth() / 2, view.getTop() + view.getHeight() / 2);
                }
                if (name.equals("ROCKET_R")) {
                    layoutRightDpad(view.getLeft() + view.getWidth() / 2, view.getTop() + view.getHeight() / 2);
                }
            }
        }
    }

    //删除某个键码处理
    private void removeKey(View view){
        // Takes a key off the screen and drops its settings. A copy is removed outright. A source
        // key also loses its copy, badge and switch markers, then its marker is moved back over
        // its panel icon and hidden; with no icon it is only hidden. Rockers also hide their
        // direction markers and get the ring back.
        Integer code = (Integer) view.getTag();
        //删除指定键位之后的处理
        DragView dragView = dragViews.get(code);
        if(dragView!=null){ /*处理删除组合键的行为*/
            String name = dragView.getKeyName();
            if(!TextUtils.isEmpty(name)){
                extraParams.remove(name);
                PreferenceManager.getInstance().putBoolean(name,true);
            }
        }
        if(getKeyName(code).contains("copy")){
            //删除复制键
            DragView key = dragViews.get(code);
            if(key!=null){
                contentLayout.removeView(key);
            }
            dragViews.remove(code);
            // code is an Integer, so this is remove(Object) and deletes the value, not an index.
            copyKeyIds.remove(code);
        }else {
            //同时删除该键的复制键
            DragView key1 = dragViews.get(code+2000);
            if(key1!=null){
                contentLayout.removeView(key1);
                dragViews.remove(code+2000);
                // The cast keeps the call on remove(Object); an int argument would remove by
                // position instead.
                copyKeyIds.remove((Integer)(code+2000));
            }
            DragView key = dragViews.get(code);
            if(key!=null){
                key.setTriangleImage(false,R.mipmap.triangle_down);
            }
            int index = indexOfTag(code);
            if(index>=0&&index<keyNames2.length){/*判断删除对应按键的第一视角*/
                List<FpsVirtualSwitchView> vList = fpsSwitchMap.get(keyNames2[index]);
                if(vList!=null){
                    for (FpsVirtualSwitchView fpsVirtualSwitchView : vList) {
                        keyLayer.removeView(fpsVirtualSwitchView);
                    }
                    fpsSwitchMap.remove(keyNames2[index]);
                }
            }
            View targetView = imageViews.get(trimKeyCode(code));
            if (targetView == null) {
                targetView = keyViews.get(trimKeyCode(code));
            }
            if (targetView == null) {
                targetView = virtualImageViews.get(code);
            }
            if (targetView == null) {
                setKeyVisible(code, false);
                return;
            }
            /*从更改显示的键名集合中移除该键位*/
            if (extraKeyNames != null && extraKeyNames.size() >0) {
                // Removing through the iterator allows deleting entries while walking the list.
                Iterator<String> iterator = extraKeyNames.iterator();
                while (iterator.hasNext()) {
                    if (code.equals(keyCodeByName.get(iterator.next()))) {
                        iterator.remove();
                    }
                }
            }
            int l, t;
            //将按键移回其在键位面板中对应控件的中心位置
            l = keyContainer.getLeft() + comboContainer.getLeft() + targetView.getLeft() + targetView.getWidth() / 2;
            t = arrowPanel.getTop() + comboContainer.getTop() + viewPager.getTop() + keyContainer.getTop() + targetView.getTop() + targetView.getHeight() / 2;
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            layoutParams.leftMargin = l - view.getWidth() / 2;
            // Markers are square, so the width also serves for the vertical offset.
            layoutParams.topMargin = t - view.getWidth() / 2;
            // Without a stored position the next layout parks this key over its icon again.
            positions.remove(code);
            view.setLayoutParams(layoutParams);
            setKeyVisible(code,false);/*设置key在界面不可见*/
            setKeyIndexVisibility(code);
            // 重置摇杆方向
            if (code ==  1009) {
                updateRockerVisibility("ROCKET_L", 0);
                dragViews.get(1009).setOutView(true);
            }
            if (code ==  1015) {
                updateRockerVisibility("ROCKET_R", 0);
                dragViews.get(1015).setOutView(true);
            }
        }
    }

    /**
     * Index of tag in keyCodes2, or -1; copy codes are not in the array and always give -1.
     */
    private int indexOfTag(int tag) {
        for (int i = 0, temp = keyCodes2.length; i < temp; i++) {
            if (keyCodes2[i]== tag) {
                return i;
            }
        }
        return -1;
    }

    private boolean isSpecialTag(int tag) {
        for (int i = 0, temp = colorCodes.length; i < temp; i++) {
            if (colorCodes[i]== tag) {
                return true;
            }
        }
        return false;
    }

    /**
     * 根据拖动后的大小更新摇杆大小，最小为100
     * @param vRoScaleReadyView
     * @param newProgress 拖动后的大小
     */
    @Override
    public void onZoom(View vRoScaleReadyView, int newProgress) {
        int index = indexOfTag((int) vRoScaleReadyView.getTag());
        String keyName = keyNames2[index];
        if (keyName.equals("ROCKET_L") || keyName.equals("ROCKET_R")) {
            KeyMappingData.Rocker mKeyRocker = (KeyMappingData.Rocker) extraParams.get(keyName);
            if (mKeyRocker == null) {
                mKeyRocker= new KeyMappingData.Rocker();
                extraParams.put(keyName, mKeyRocker);
            }
            // The division by 2 is integer division before scaling: 300 at yScale 1.5 gives 100,
            // and 250 gives 83, which is raised to 100. The tag must be in keyCodes2, or index -1
            // throws above.
            int rockerSize = (int)( newProgress / 2 / yScale);
            if (rockerSize < 100) {
                mKeyRocker.setRockerSize(100);
            }else {
                mKeyRocker.setRockerSize(rockerSize);
            }
        }
    }

    /**
     * When hiding, every currently visible marker is collected in tipViews and made invisible, so
     * restoreLayout shows exactly those again; the panel is hidden with them.
     */
    private void setKeysVisible(boolean isVisible) {
        for(int i =0;i<dragViews.size();i++){
            View dragView = dragViews.get(dragViews.keyAt(i));
            if(dragView.getVisibility()==VISIBLE){
                tipViews.add(dragView);
            }
        }
        for(View view :tipViews){
            if(isVisible){
                view.setVisibility(VISIBLE);
            }else {
                view.setVisibility(INVISIBLE);
            }
        }

        comboContainer.clearAnimation();
        if (isVisible) {
            if(bottomVisible){
                tabPanel.setVisibility(View.VISIBLE);
            }
            comboContainer.setVisibility(View.VISIBLE);
        } else {
            tabPanel.setVisibility(View.GONE);
            comboContainer.setVisibility(View.INVISIBLE);
        }
    }

    //恢复布局
    private void restoreLayout() {
        /* 恢复按键显示*/
        setKeysVisible(true);

        // Cleared after showing so the next hide starts a fresh list.
        tipViews.clear();
        bottomBar.setVisibility(View.VISIBLE);
        comboContainer.setVisibility(View.VISIBLE);
        if(bottomVisible){
            tabPanel.setVisibility(View.VISIBLE);
        }
        contentLayout.setVisibility(View.VISIBLE);
        bottomContainer.setVisibility(View.VISIBLE);
        copyPopContainer.setVisibility(View.GONE);
    }

    /**
     * Moves the marker to the given center and makes it visible.
     */
    private void showKeyBitmap(Bitmap bitmap, int keyId, int centerX, int centerY) {
        //展示对应的键码view
        addOrUpdateDragView(keyId, bitmap, centerX, centerY, null);
        dragViews.get(keyId).setVisibility(VISIBLE);
    }

    //更新多功能键的弹窗展示小图标
    public void updateMultiFunctionState(String name,int keyCode){
        // Badge for mode 9 keys: separate 0 shows triangle_down, anything else triangle; other
        // modes show none. The badge is cleared first so a changed mode leaves no old one.
        if(dragViews.get(keyCode)==null){
            return;
        }
        /*先隐藏小图标，再根据数据决定显示哪种图标*/
        dragViews.get(keyCode).setTriangleImage(false, R.mipmap.triangle_down);
        KeyMappingData.MultiFunctionKey multiFunctionKey = (KeyMappingData.MultiFunctionKey)extraParams.get(name);
        if(multiFunctionKey !=null) {
            int separate = multiFunctionKey.getSeparate();
            if (multiFunctionKey.getKeyMode() ==  9) {
                if (separate == 0) {
                    dragViews.get(keyCode).setTriangleImage(true, R.mipmap.triangle_down);
                } else {
                    dragViews.get(keyCode).setTriangleImage(true, R.mipmap.triangle);
                }
            }
        }
    }

    //更新复制键的弹窗展示小图标
    public void updateCopyNormalState(String name,int keyCode){
        // Same badge rule for copied keys, read from their CopyNormalKey settings.
        if(dragViews.get(keyCode)==null){
            return;
        }
        /*先隐藏小图标，再根据数据决定显示哪种图标*/
        dragViews.get(keyCode).setTriangleImage(false, R.mipmap.triangle_down);
        KeyMappingData.CopyNormalKey copyNormalKey = (KeyMappingData.CopyNormalKey)extraParams.get(name);
        if(copyNormalKey !=null) {
            int separate = copyNormalKey.getSeparate();
            if (copyNormalKey.getKeyMode() ==  9) {
                if (separate == 0) {
                    dragViews.get(keyCode).setTriangleImage(true, R.mipmap.triangle_down);
                } else {
                    dragViews.get(keyCode).setTriangleImage(true, R.mipmap.triangle);
                }
            }
        }
    }

    //重置左右摇杆的方向，或恢复为分离方向模式下保存的方向
    private void restoreRockets(boolean ResetLastDirection) {
        // false hides both sets of direction markers; true shows them again by each rocker's saved
        // direction mode, for mode 6 rockers only.
        if (!ResetLastDirection) {
            updateRockerVisibility("ROCKET_R", 0);
            updateRockerVisibility("ROCKET_L", 0);
        } else {
            if (extraParams.containsKey("ROCKET_R")) {
                KeyMappingData.Rocker rocker = (KeyMappingData.Rocker) extraParams.get("ROCKET_R");
                if (rocker != null && rocker.getRockerMode() ==  6) {
                    KeyMappingData.RockerSeparationDirection rockerSeparationDirection = rocker.getRockerSeparationDirection();
                    if (rockerSeparationDirection != null) {
                        updateRockerVisibility("ROCKET_R", rockerSeparationDirection.getDirection());
                    }
                }
            }
            if (extraParams.containsKey("ROCKET_L")) {
                KeyMappingData.Rocker rocker = (KeyMappingData.Rocker) extraParams.get("ROCKET_L");
                if (rocker != null && rocker.getRockerMode() ==  6) {
                    KeyMappingData.RockerSeparationDirection rockerSeparationDirection = rocker.getRockerSeparationDirection();
                    if (rockerSeparationDirection != null) {
                        updateRockerVisibility("ROCKET_L", rockerSeparationDirection.getDirection());
                    }
                }
            }
        }
    }

    /**
     * Direction mode 0 hides all four markers, 1 shows all, 2 only top and bottom, 3 only left and
     * right; other values change nothing. ROCKET_L uses the left set, any other key the right set.
     */
    private void updateRockerVisibility(String key, int rocker) {
        try {
            if (key.equals("ROCKET_L")) {
                if (rocker == 0) {
                    dpadDragView1.setVisibility(GONE);
                    dpadDown.setVisibility(GONE);
                    dpadDragView3.setVisibility(GONE);
                    dpadDragView4.setVisibility(GONE);
                }
                if (rocker == 1) {
                    dpadDragView1.setVisibility(VISIBLE);
                    dpadDown.setVisibility(VISIBLE);
                    dpadDragView3.setVisibility(VISIBLE);
                    dpadDragView4.setVisibility(VISIBLE);
                }
                if (rocker == 2) {
                    dpadDragView1.setVisibility(VISIBLE);
                    dpadDown.setVisibility(VISIBLE);
                    dpadDragView3.setVisibility(GONE);
                    dpadDragView4.setVisibility(GONE);
                }
                if (rocker == 3) {
                    dpadDragView1.setVisibility(GONE);
                    dpadDown.setVisibility(GONE);
                    dpadDragView3.setVisibility(VISIBLE);
                    dpadDragView4.setVisibility(VISIBLE);
                }
            } else {
                if (rocker == 0) {
                    dpadDragView5.setVisibility(GONE);
                    dpadDragView6.setVisibility(GONE);
                    dpadDownLeft.setVisibility(GONE);
                    dpadDownRight.setVisibility(GONE);
                }
                if (rocker == 1) {
                    dpadDragView5.setVisibility(VISIBLE);
                    dpadDragView6.setVisibility(VISIBLE);
                    dpadDownLeft.setVisibility(VISIBLE);
                    dpadDownRight.setVisibility(VISIBLE);
                }
                if (rocker == 2) {
                    dpadDragView5.setVisibility(VISIBLE);
                    dpadDragView6.setVisibility(VISIBLE);
                    dpadDownLeft.setVisibility(GONE);
                    dpadDownRight.setVisibility(GONE);
                }
                if (rocker == 3) {
                    dpadDragView5.setVisibility(GONE);
                    dpadDragView6.setVisibility(GONE);
                    dpadDownLeft.setVisibility(VISIBLE);
                    dpadDownRight.setVisibility(VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Opens the settings dialog for a clicked marker. Markers, panel and switch markers are
     * hidden, then one of three dialogs opens: copy settings for copy codes, rocker settings for
     * the two rockers, key settings otherwise. Each dialog's close and save restore the layout,
     * and saves write into extraParams.
     */
    @Override
    public void onClickView(final View v) {
        dirty2 = false;
        setKeysVisible(false);

        copyPopContainer.removeAllViews();

        comboContainer.setVisibility(View.INVISIBLE);
        panelLayout.setVisibility(View.GONE);
        copyPopContainer.setVisibility(View.VISIBLE);

        // tag 不在列表中时是复制出的按键，其 tag 为原按键 tag + 2000
        String keyId;
        int i = indexOfTag((int) v.getTag());
        if (i == -1) {
            int i1 = indexOfTag((int) v.getTag() - 2000);
            keyId = keyNames2[i1] + "copy";
        } else {
            keyId = keyNames2[i];
        }

        final int finalKeyId = (int) v.getTag();
        final String ciKeyId = keyId;
        final float ciX = v.getLeft() + v.getWidth() / 2;
        final float ciY = v.getTop() + v.getHeight() / 2;
        Bitmap bitmap = bitmapCache.get(v.getTag());
        setKeysVisible(false);
        hideFpsSwitches();

        if (i == -1) {
            // A snapshot of the copy marker stands in for a cached bitmap; closing or saving shows
            // the marker again at its old center.
            Bitmap bitmap1 = ViewUtils.viewToBitmap(dragViews.get(finalKeyId));
            KeyMappingData.CopyNormalKey copyNormalKey = (KeyMappingData.CopyNormalKey) extraParams.get(keyId);
            KeySettingCopyView copyView = new KeySettingCopyView(context, keyId, bitmap1, copyNormalKey, (int) ciX, (int) ciY, false);
            restoreRockets(false);
            copyView.setKeySettingCallbackListener(new KeySettingView.KeySettingCallback() {
                @Override
                public void onClose() {
                    copyPopContainer.removeView(copyView);
                    restoreLayout();
                    showFpsSwitches();
                    updateCopyNormalState(ciKeyId, finalKeyId);
                    showKeyBitmap(bitmap1, finalKeyId, (int) ciX, (int) ciY);
                    restoreRockets(true);
                }

                @Override
                public void onSave(Object object) {
                    KeyMappingData.CopyNormalKey copyNormalKey1 = (KeyMappingData.CopyNormalKey) object;
                    copyPopContainer.removeView(copyView);
                    extraParams.put(ciKeyId, copyNormalKey1);
                    restoreLayout();
                    updateCopyNormalState(ciKeyId, finalKeyId);
                    showKeyBitmap(bitmap1, finalKeyId, (int) ciX, (int) ciY);
                    restoreRockets(true);
                }
            });
            copyPopContainer.addView(copyView);
        } else if (keyId.equals("ROCKET_L") || keyId.equals("ROCKET_R")) {

            // The rocker marker is shown while its dialog is open, even in separation mode.
            dragViews.get(finalKeyId).setVisibility(VISIBLE);
            KeyMappingData.Rocker paramsRocker = (KeyMappingData.Rocker) extraParams.get(keyId);

            if (paramsRocker == null) {
                paramsRocker = new KeyMappingData.Rocker();
            }
            KeyRockerSettingView rockerView = new KeyRockerSettingView(context, keyId, bitmap, paramsRocker, false, packageName, ciX, ciY);
            rockerView.setKeySettingOnclickListener(new KeyRockerSettingView.KeySettingListener() {
                // Closing without saving restores icon, ring and size from the stored settings,
                // and in mode 6 hides the marker again and shows the direction markers chosen in
                // the dialog.
                @Override
                public void onCloseWithComposite(int code) {
                    if (rockerView != null) {
                        copyPopContainer.removeView(rockerView);
                    }
                    try {
                        KeyMappingData.Rocker rocker = (KeyMappingData.Rocker) extraParams.get(ciKeyId);
                        if (rocker == null) {
                            rocker = new KeyMappingData.Rocker();
                        }
                        if (ciKeyId.equals("ROCKET_L")) {
                            if (rocker.getComposite() == 1) {
                                dragViews.get(finalKeyId).setDragViewBitmap(
                                        DrawableUtils.drawableToBitmap(getDrawableById(R.mipmap.key_c_rocker_l_big)));
                                dragViews.get(finalKeyId).setOutViewImg(R.mipmap.key_l_bg);
                            } else {
                                dragViews.get(finalKeyId).setDragViewBitmap(DrawableUtils.drawableToBitmap(getDrawableById(R.mipmap.key_rocker_l_big)));
                                dragViews.get(finalKeyId).setOutViewDefaultBackground();
                            }
                            if (rocker.getRockerSize() != 0) {
                                setDragViewRadius(rocker.getRockerSize(), 1009);
                            }
                        }
                        if (ciKeyId.equals("ROCKET_R")) {
                            if (rocker.getComposite() == 1) {
                                dragViews.get(finalKeyId).setDragViewBitmap(DrawableUtils.drawableToBitmap(getDrawableById(R.mipmap.key_c_rocker_r_big)));
                                dragViews.get(finalKeyId).setOutViewImg(R.mipmap.key_r_bg);
                            } else {
                                dragViews.get(finalKeyId).setDragViewBitmap(DrawableUtils.drawableToBitmap(getDrawableById(R.mipmap.key_rocker_r_big)));
                                dragViews.get(finalKeyId).setOutViewDefaultBackground();
                            }
                            if (rocker.getRockerSize() != 0) {
                                setDragViewRadius(rocker.getRockerSize(), 1015);
                            }
                        }
                        restoreLayout();
                        showFpsSwitches();
                        if (v instanceof DragView) {
                            updateRockerVisibility(ciKeyId, 0);
                        }
                        if (rocker != null && rocker.getRockerMode() == 6) {
                            dragViews.get(finalKeyId).setVisibility(INVISIBLE);
                            updateRockerVisibility(ciKeyId, rockerView.directionMode);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Saving stores the rocker, updates radius and marker size, refreshes icon and
                // cached bitmap, and in mode 6 hides the marker again.
                @Override
                public void onSave(KeyMappingData.Rocker rocker) {
                    if (rockerView != null) {
                        copyPopContainer.removeView(rockerView);
                    }
                    try {
                        if (rocker != null) {
                            extraParams.put(ciKeyId, rocker);
                            int rockerSize = rocker.getRockerSize();
                            if (rockerSize != 0 && "ROCKET_L".equals(rocker.getRockerType())) {
                                setLeftRockerRadius(rockerSize);
                                setDragViewRadius(rockerSize, 1009);
                            }
                            if (rockerSize != 0 && "ROCKET_R".equals(rocker.getRockerType())) {
                                setRightRockerRadius(rockerSize);
                                setDragViewRadius(rockerSize, 1015);
                            }
                        }
                        if (ciKeyId.equals("ROCKET_L")) {
                            if (rocker.getComposite() == 1) {
                                dragViews.get(finalKeyId).setDragViewBitmap(DrawableUtils.drawableToBitmap(getDrawableById(R.mipmap.key_c_rocker_l_big)));
                                dragViews.get(finalKeyId).setOutViewImg(R.mipmap.key_l_bg);
                                loadAndCacheBitmap(R.mipmap.key_c_rocker_l_big, 1009);
                            } else {
                                dragViews.get(finalKeyId).setDragViewBitmap(DrawableUtils.drawableToBitmap(getDrawableById(R.mipmap.key_rocker_l_big)));
                                loadAndCacheBitmap(R.mipmap.key_rocker_l_big, 1009);
                                dragViews.get(finalKeyId).setOutViewDefaultBackground();
                            }
                        }
                        if (ciKeyId.equals("ROCKET_R")) {
                            if (rocker.getComposite() == 1) {
                                dragViews.get(finalKeyId).setDragViewBitmap(DrawableUtils.drawableToBitmap(getDrawableById(R.mipmap.key_c_rocker_r_big)));
                                dragViews.get(finalKeyId).setOutViewImg(R.mipmap.key_r_bg);
                                loadAndCacheBitmap(R.mipmap.key_c_rocker_r_big, 1015);
                            } else {
                                dragViews.get(finalKeyId).setDragViewBitmap(DrawableUtils.drawableToBitmap(getDrawableById(R.mipmap.key_rocker_r_big)));
                                loadAndCacheBitmap(R.mipmap.key_rocker_r_big, 1015);
                                dragViews.get(finalKeyId).setOutViewDefaultBackground();
                            }
                        }
                        restoreLayout();
                        if (rocker.getRockerMode() == 6) {
                            dragViews.get(finalKeyId).setVisibility(View.INVISIBLE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Live preview of the rocker size while the dialog is open; a size of 0 is
                // ignored.
                @Override
                public void onSizeChanged(int size) {
                    if (size != 0 && "ROCKET_L".equals(ciKeyId)) {
                        setDragViewRadius(size, 1009);
                    }
                    if (size != 0 && "ROCKET_R".equals(ciKeyId)) {
                        setDragViewRadius(size, 1015);
                    }
                }

                @Override
                public void onCompositeToggled(boolean isChecked) {
                    if (ciKeyId.equals("ROCKET_L")) {
                        if (isChecked) {
                            dragViews.get(finalKeyId).setDragViewBitmap(DrawableUtils.drawableToBitmap(getDrawableById(R.mipmap.key_c_rocker_l_big)));
                            dragViews.get(finalKeyId).setOutViewImg(R.mipmap.key_l_bg);
                        } else {
                            dragViews.get(finalKeyId).setDragViewBitmap(DrawableUtils.drawableToBitmap(getDrawableById(R.mipmap.key_rocker_l_big)));
                            dragViews.get(finalKeyId).setOutViewDefaultBackground();
                        }
                    }
                    if (ciKeyId.equals("ROCKET_R")) {
                        if (isChecked) {
                            dragViews.get(finalKeyId).setDragViewBitmap(DrawableUtils.drawableToBitmap(getDrawableById(R.mipmap.key_c_rocker_r_big)));
                            dragViews.get(finalKeyId).setOutViewImg(R.mipmap.key_r_bg);
                        } else {
                            dragViews.get(finalKeyId).setDragViewBitmap(DrawableUtils.drawableToBitmap(getDrawableById(R.mipmap.key_rocker_r_big)));
                            dragViews.get(finalKeyId).setOutViewDefaultBackground();
                        }
                    }
                }

                // isChecked2 chooses between showing the rocker marker and showing its direction
                // markers.
                @Override
                public void onRockerStateChanged(boolean showOutView, boolean isChecked2) {
                    if (ciKeyId.equals("ROCKET_L")) {
                        dragViews.get(finalKeyId).setOutView(showOutView);
                    }
                    if (ciKeyId.equals("ROCKET_R")) {
                        dragViews.get(finalKeyId).setOutView(showOutView);
                    }
                    dragViews.get(finalKeyId).setVisibility(isChecked2 ? VISIBLE : INVISIBLE);
                    if (isChecked2) {
                        updateRockerVisibility(ciKeyId, 0);
                    } else {
                        updateRockerVisibility(ciKeyId, rockerView.directionMode);
                    }
                }

                // When the dialog was opened from a direction marker, the four markers are first
                // re-laid around the rocker's center, then the new mode decides which are shown.
                @Override
                public void onDirectionChanged(int code) {
                    if (v instanceof DirectionDragView) {
                        DragView dv = dragViews.get(finalKeyId);
                        int cx = dv.getLeft() + dv.getWidth() / 2;
                        int cy = dv.getTop() + dv.getHeight() / 2;
                        if (ciKeyId.equals("ROCKET_L")) {
                            layoutLeftDpad(cx, cy);
                        } else {
                            layoutRightDpad(cx, cy);
                        }
                    }
                    updateRockerVisibility(ciKeyId, code);
                }
            });
            copyPopContainer.addView(rockerView);
        } else {
            Log.d("KeyAdapterView###", "1");
            restoreRockets(false);
            // Normal keys: saving stores the settings, refreshes the badge and passes the saved
            // key to refreshFpsSwitches.
            KeyMappingData.MultiFunctionKey comboKey = (KeyMappingData.MultiFunctionKey) extraParams.get(keyId);
            KeySettingNomView nomView = new KeySettingNomView(context, keyId, bitmap, comboKey, (int) ciX, (int) ciY, false);
            nomView.setKeySettingCallbackListener(new KeySettingView.KeySettingCallback() {
                @Override
                public void onClose() {
                    copyPopContainer.removeView(nomView);
                    restoreLayout();
                    showFpsSwitches();
                    updateMultiFunctionState(ciKeyId, finalKeyId);
                    restoreRockets(true);
                }

                @Override
                public void onSave(Object object) {
                    KeyMappingData.MultiFunctionKey multiFunctionKey = (KeyMappingData.MultiFunctionKey) object;
                    copyPopContainer.removeView(nomView);
                    extraParams.put(ciKeyId, multiFunctionKey);
                    restoreLayout();
                    updateMultiFunctionState(ciKeyId, finalKeyId);
                    restoreRockets(true);
                    refreshFpsSwitches(multiFunctionKey);
                }
            });
            copyPopContainer.addView(nomView);
        }
    }

    private void removeFromContent(View v) {
        if (v != null) contentLayout.removeView(v);
    }

    /**
     * Places the left set around a center, with markers taken as 80 px wide and 100 px from the
     * base point on each side. Near the left or top edge the base moves to 100; near the right or
     * bottom it shifts back by 100. For cx 60 and cy 500 the base is (100, 460): top (100, 360),
     * bottom (100, 560), left (0, 460), right (200, 460).
     */
    private void layoutLeftDpad(int cx, int cy) {
        int size = 80;
        int leftX = cx - size / 2;
        int leftY = cy - size / 2;
        if (leftX - 100 < 0) leftX = 0 + 100;
        // This shifts rather than clamps: with maxX 1920, a base of 1860 moves to 1760.
        if (leftX + 100 > maxX) leftX = leftX - 100;
        if (leftY - 100 < 0) leftY = 0 + 100;
        if (leftY + 100 > maxY) leftY = leftY - 100;

        FrameLayout.LayoutParams p1 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        p1.leftMargin = leftX;
        p1.topMargin = leftY - 100;
        dpadDragView1.setLayoutParams(p1);

        FrameLayout.LayoutParams p8 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        p8.leftMargin = leftX;
        p8.topMargin = leftY + 100;
        dpadDown.setLayoutParams(p8);

        FrameLayout.LayoutParams p13 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        p13.leftMargin = leftX - 100;
        p13.topMargin = leftY;
        dpadDragView3.setLayoutParams(p13);

        FrameLayout.LayoutParams p14 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        p14.leftMargin = leftX + 100;
        p14.topMargin = leftY;
        dpadDragView4.setLayoutParams(p14);
    }

    /**
     * Same geometry as layoutLeftDpad, for the right rocker's set.
     */
    private void layoutRightDpad(int cx, int cy) {
        int size = 80;
        int leftX = cx - size / 2;
        int leftY = cy - size / 2;
        if (leftX - 100 < 0) leftX = 0 + 100;
        if (leftX + 100 > maxX) leftX = leftX - 100;
        if (leftY - 100 < 0) leftY = 0 + 100;
        if (leftY + 100 > maxY) leftY = leftY - 100;

        FrameLayout.LayoutParams p1 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        p1.leftMargin = leftX;
        p1.topMargin = leftY - 100;
        dpadDragView5.setLayoutParams(p1);

        FrameLayout.LayoutParams p8 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        p8.leftMargin = leftX;
        p8.topMargin = leftY + 100;
        dpadDragView6.setLayoutParams(p8);

        FrameLayout.LayoutParams p13 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        p13.leftMargin = leftX - 100;
        p13.topMargin = leftY;
        dpadDownLeft.setLayoutParams(p13);

        FrameLayout.LayoutParams p14 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        p14.leftMargin = leftX + 100;
        p14.topMargin = leftY;
        dpadDownRight.setLayoutParams(p14);
    }

    /**
     * Replaces the eight direction markers with fresh ones. Left markers carry tag 1009 and right
     * ones 1015, so clicks open that rocker's settings through onDirectionClick and long presses
     * offer deleting the rocker. All start GONE until layoutRockerSeparation or
     * updateRockerVisibility shows them.
     */
    private void initRockerViews() {
        //重新生成时候关闭之前的
        removeFromContent(dpadDragView1);
        removeFromContent(dpadDown);
        removeFromContent(dpadDragView3);
        removeFromContent(dpadDragView4);
        removeFromContent(dpadDragView5);
        removeFromContent(dpadDragView6);
        removeFromContent(dpadDownLeft);
        removeFromContent(dpadDownRight);
        dpadDragView1 = new DirectionDragView(getContext());
        dpadDown = new DirectionDragView(getContext());
        dpadDragView3 = new DirectionDragView(getContext());
        dpadDragView4 = new DirectionDragView(getContext());
        dpadDragView1.setTag(1009);
        dpadDown.setTag(1009);
        dpadDragView3.setTag(1009);
        dpadDragView4.setTag(1009);
        dpadDragView1.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showCopyTeamPopupAt(v, dragViews.get(1009));
                return true;
            }
        });
        dpadDown.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showCopyTeamPopupAt(v, dragViews.get(1009));
                return true;
            }
        });
        dpadDragView3.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showCopyTeamPopupAt(v, dragViews.get(1009));
                return true;
            }
        });
        dpadDragView4.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showCopyTeamPopupAt(v, dragViews.get(1009));
                return true;
            }
        });
        dpadDragView1.setOnDirectionListener(this);
        dpadDown.setOnDirectionListener(this);
        dpadDragView3.setOnDirectionListener(this);
        dpadDragView4.setOnDirectionListener(this);
        dpadDragView1.showImage(R.mipmap.r_top, true);
        dpadDown.showImage(R.mipmap.r_bottom, true);
        dpadDragView3.showImage(R.mipmap.r_left, true);
        dpadDragView4.showImage(R.mipmap.r_right, true);
        dpadDown.setVisibility(View.GONE);
        dpadDragView1.setVisibility(View.GONE);
        dpadDragView3.setVisibility(View.GONE);
        dpadDragView4.setVisibility(View.GONE);

        dpadDragView5 = new DirectionDragView(getContext());
        dpadDragView6 = new DirectionDragView(getContext());
        dpadDownLeft = new DirectionDragView(getContext());
        dpadDownRight = new DirectionDragView(getContext());
        dpadDragView5.setTag(1015);
        dpadDragView6.setTag(1015);
        dpadDownLeft.setTag(1015);
        dpadDownRight.setTag(1015);
        dpadDragView5.setOnDirectionListener(this);
        dpadDragView6.setOnDirectionListener(this);
        dpadDownLeft.setOnDirectionListener(this);
        dpadDownRight.setOnDirectionListener(this);

        dpadDragView5.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showCopyTeamPopupAt(v, dragViews.get(1015));
                return true;
            }
        });
        dpadDragView6.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showCopyTeamPopupAt(v, dragViews.get(1015));
                return true;
            }
        });
        dpadDownLeft.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showCopyTeamPopupAt(v, dragViews.get(1015));
                return true;
            }
        });
        dpadDownRight.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showCopyTeamPopupAt(v, dragViews.get(1015));
                return true;
            }
        });
        dpadDragView5.showImage(R.mipmap.l_top, true);
        dpadDragView6.showImage(R.mipmap.l_bottom, true);
        dpadDownLeft.showImage(R.mipmap.l_left, true);
        dpadDownRight.showImage(R.mipmap.l_right, true);
        dpadDragView5.setVisibility(View.GONE);
        dpadDragView6.setVisibility(View.GONE);
        dpadDownLeft.setVisibility(View.GONE);
        dpadDownRight.setVisibility(View.GONE);
        // The fresh markers are added only after the old ones were removed at the start.
        contentLayout.addView(dpadDragView1);
        contentLayout.addView(dpadDown);
        contentLayout.addView(dpadDragView4);
        contentLayout.addView(dpadDragView3);
        contentLayout.addView(dpadDragView5);
        contentLayout.addView(dpadDragView6);
        contentLayout.addView(dpadDownLeft);
        contentLayout.addView(dpadDownRight);
    }


    /**
     * On a move: the panel is hidden, a default configuration is created if the key had none, and
     * dragging is set so onUp brings the panel back.
     */
    @Override
    public void onMove(View key) {
        dragMoved = true;
        dirty2 = false;
        resetComboPanel();
        hideHintLayout();
        String keyName;
        int index = indexOfTag((int) key.getTag());
        if (index == -1){
            // copied keys carry their original tag plus 2000
            int i = indexOfTag((int) key.getTag() - 2000);
            keyName = keyNames2[i] + "copy";
        }else {
            keyName = keyNames2[index];
        }
        LogUtil.log("###keyName###",keyName+"##" + index);
        addDefaultKeyConfig(keyName);
        dragging = true;
    }

    /**
     * Shows the panel again only while it is hidden and no dialog is open; the tab row comes back
     * only when the bottom area is expanded.
     */
    private void showHintLayout(){
        if (comboContainer.getVisibility() == View.INVISIBLE && copyPopContainer.getVisibility()!= View.VISIBLE){
            comboContainer.setVisibility(View.VISIBLE);
            if (bottomVisible){
                linearPanel.setVisibility(View.VISIBLE);
            }
        }
    }

    private void hideHintLayout(){
        if (comboContainer.getVisibility() == View.VISIBLE) {
            comboContainer.setVisibility(View.INVISIBLE);
            linearPanel.setVisibility(View.GONE);
        }
    }

    /**
     * Wraps the parent's state in a Bundle under "instance"; onRestoreInstanceState unwraps it and
     * passes any other state through unchanged.
     */
    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("instance", super.onSaveInstanceState());
        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Parcelable superState = ((Bundle) state).getParcelable("instance");
            super.onRestoreInstanceState(superState);
            return;
        }
        super.onRestoreInstanceState(state);
    }


    /**
     * Bus subscriber while attached. Each gamepad event is reposted as a RockerEvent, fed to the
     * capture panel when it is open, and passed to adapter2; nothing happens while
     * AppConfig.inputBlocked is set.
     */
    @Subscribe
    public void dispatchGattKeyEvent(GattJoystickEvent gattJoystickEvent) {
        if (AppConfig.inputBlocked) return;
        try {
            GamepadBean gamepadBean = gattJoystickEvent.getGamepadBean();
            if (gamepadBean != null) {
                BusProvider.post(new RockerEvent(gamepadBean));
                if (bottomPanel.getVisibility() == View.VISIBLE) {
                    handleComboKey(gamepadBean.getKeyCode(), gamepadBean.getAction());
                }
                adapter2.onGamepadKey(gamepadBean.getKeyCode(), gamepadBean.getAction());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes the capture panel, empties both slots and tells EditModeManager that editing stopped.
     */
    private void resetComboPanel() {
        bottomPanel.setVisibility(View.GONE);
        keyOneLabel.setText("");
        keyOneLabel.setVisibility(View.VISIBLE);
        keyOneSub.setText("");
        keyOneSub.setVisibility(View.GONE);
        keyTwoLabel.setText("");
        keyTwoLabel.setVisibility(View.VISIBLE);
        keyTwoSub.setText("");
        keyTwoSub.setVisibility(View.GONE);
        countText.setVisibility(View.GONE);
        hintText.setVisibility(View.GONE);
        notifyEditState(false);
    }

    /**
     * Codes 19 to 22 show as arrows in the sub view with the label hidden: 21 ◀, 22 ▶, 20 ▼, 19 ▲.
     * Other codes leave both views unchanged.
     */
    private void showDirectionArrow(int keyCode, TextView title, TextView arrow) {
        if (keyCode == 21) {
            title.setVisibility(GONE);
            arrow.setVisibility(VISIBLE);
            arrow.setText("◀");
        } else if (keyCode == 22) {
            title.setVisibility(GONE);
            arrow.setVisibility(VISIBLE);
            arrow.setText("▶");
        } else if (keyCode == 20) {
            title.setVisibility(GONE);
            arrow.setVisibility(VISIBLE);
            arrow.setText("▼");
        } else if (keyCode == 19) {
            title.setVisibility(GONE);
            arrow.setVisibility(VISIBLE);
            arrow.setText("▲");
        }
    }

    /**
     * Captures a two-key combination. The first press fills slot one; a second, different press
     * fills slot two. If both are still held 500 ms later the pair becomes a combination named
     * A+B, or B+A when only that order is known to keyCodeByName. Duplicates and LS+RS are refused
     * with a tip. Releasing a key empties its slot.
     */
    private void handleComboKey(int keyCode, int action) {
        if (bottomPanel.getVisibility() != View.VISIBLE) return;
        // Codes 106 and 107 never fill a slot.
        if (keyCode == 106 || keyCode == 107) return;
        if (action == 0) {
            if (TextUtils.isEmpty(keyOneLabel.getText()) && TextUtils.isEmpty(keyTwoLabel.getText())) {
                //方向键
                showDirectionArrow(keyCode, keyOneLabel, keyOneSub);
                // An unmapped code gives an empty label, since TextView shows null as empty, so
                // slot one still counts as free.
                keyOneLabel.setText((CharSequence) keyNames.get(keyCode));
                editKeyId = keyCode;
                countText.setVisibility(View.GONE);
                hintText.setVisibility(View.VISIBLE);
            } else if (!TextUtils.isEmpty(keyOneLabel.getText()) && TextUtils.isEmpty(keyTwoLabel.getText())
                    && keyCode != editKeyId) {
                //方向键
                showDirectionArrow(keyCode, keyTwoLabel, keyTwoSub);
                editKeyIndex = keyCode;
                keyTwoLabel.setText((CharSequence) keyNames.get(keyCode));
                hintText.setVisibility(View.GONE);

                // The check runs 500 ms later; releasing either key meanwhile empties its slot, so
                // a quick press and release adds nothing.
                postDelayed(new Runnable() {
                    public void run() {
                        hintText.setVisibility(View.GONE);
                        if (!TextUtils.isEmpty(keyOneLabel.getText()) && !TextUtils.isEmpty(keyTwoLabel.getText())) {
                            String keyName = keyOneLabel.getText().toString().trim() + "+" + keyTwoLabel.getText().toString().trim();
                            String keyName2 = keyTwoLabel.getText().toString().trim() + "+" + keyOneLabel.getText().toString().trim();
                            if (addedNames.contains(keyName) || addedNames.contains(keyName2)) {
                                // LS+RS skips the duplicate tip here, so the next check answers it
                                // with its own tip instead.
                                if (!(keyName.equals("LS+RS") && keyName2.equals("RS+LS"))) {
                                    showBottomTip(ResUtil.getString(R.string.team_keys_tip_1));
                                    return;
                                }
                            }
                            if (keyName.equals("LS+RS") || keyName.equals("RS+LS")) {
                                showBottomTip(ResUtil.getString(R.string.team_keys_tip_2));
                                return;
                            }
                            showBottomTip(ResUtil.getString(R.string.team_keys_tip_3));
                            // The stored order is the one keyCodeByName knows, otherwise the
                            // reversed name. A name already placed from the template is taken out
                            // of extraKeyNames, loses its position and is hidden, since its chip
                            // now owns it.
                            if (keyCodeByName.get(keyName) != null){
                                addedNames.add(keyName);
                                addedNames2.add(keyName);
                                if (extraKeyNames.contains(keyName)){
                                    extraKeyNames.remove(keyName);
                                    positions.remove(keyCodeByName.get(keyName));
                                    setKeyVisible(keyCodeByName.get(keyName).intValue(), false);
                                }
                            }else {
                                addedNames.add(keyName2);
                                addedNames2.add(keyName2);
                                if (extraKeyNames.contains(keyName2)){
                                    extraKeyNames.remove(keyName2);
                                    positions.remove(keyCodeByName.get(keyName2));
                                    setKeyVisible(keyCodeByName.get(keyName2).intValue(), false);
                                }
                            }
                            // deviceType 2 saves the list under packageName plus "single".
                            if (deviceType == 2) {
                                InjectKeyManager.getInstance().saveTeamKeys(addedNames2,packageName + "single");
                            }else {
                                InjectKeyManager.getInstance().saveTeamKeys(addedNames2,packageName);
                            }

                            bottomPanel.setVisibility(View.GONE);
                            notifyEditState(false);
                            refreshTeamViews();
                        } else {
                            countText.setVisibility(View.VISIBLE);
                        }
                    }
                }, 500);
            }
        }
        // A release empties the slot holding that code and updates the hint and counter.
        if (action == 1) {
            if (editKeyId == keyCode) {
                keyOneLabel.setText("");
                keyOneLabel.setVisibility(View.VISIBLE);
                keyOneSub.setText("");
                keyOneSub.setVisibility(View.GONE);
            }
            if (editKeyIndex == keyCode) {
                keyTwoLabel.setText("");
                keyTwoLabel.setVisibility(View.VISIBLE);
                keyTwoSub.setText("");
                keyTwoSub.setVisibility(View.GONE);
            }
            if (TextUtils.isEmpty(keyOneLabel.getText()) && TextUtils.isEmpty(keyTwoLabel.getText())) {
                countText.setVisibility(View.VISIBLE);
                hintText.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(keyOneLabel.getText()) && TextUtils.isEmpty(keyTwoLabel.getText())) {
                hintText.setVisibility(View.VISIBLE);
                countText.setVisibility(View.GONE);
            }
        }
    }



    /**
     * Replaces the shared back listener for every instance.
     */
    public static void setOnBackClickListener(Callback callback) {
        backListener = callback;
    }

    /**
     * Every key event is reposted on the bus as a RockerEvent first. Back with no dialog steps the
     * guide page back or closes it; back with a dialog goes to the back listener unless an input
     * method is active. An open capture panel consumes every key; otherwise only volume, home,
     * delete, back and enter reach normal dispatch, and other keys are consumed.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent keyEvent) {
        GamepadBean gamepadBean = new GamepadBean().action(keyEvent.getAction()).keyCode(keyEvent.getKeyCode());
        BusProvider.post(new RockerEvent(gamepadBean));
        // This branch falls through to the checks below after handling the page.
        if (keyEvent.getKeyCode() == 4 && copyPopContainer.getVisibility() != View.VISIBLE && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
            backButton.setVisibility(View.GONE);
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                showGuideWeb(false, null);
            }
        }
        if (keyEvent.getKeyCode() == 4 && copyPopContainer.getVisibility() == View.VISIBLE) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            Log.d("KeyAdapterView", "imm.isActive():" + imm.isActive());
            // While the input method is active the key is consumed and the dialog stays open.
            if (imm.isActive()) {
                return true;
            }
            if (backListener != null) {
                backListener.onComplete();
            }
            return super.dispatchKeyEvent(keyEvent);
        }
        if (bottomPanel.getVisibility() == View.VISIBLE) {
            handleComboKey(keyEvent.getKeyCode(), keyEvent.getAction());
            return true;
        }
        if (AppConfig.inputBlocked) return true;
        try {
            if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN || keyEvent.getKeyCode() == KeyEvent.KEYCODE_HOME ||
                    keyEvent.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP || keyEvent.getKeyCode() == KeyEvent.KEYCODE_DEL || keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK || keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                return super.dispatchKeyEvent(keyEvent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Turns axis changes from the matching source into direction presses for the capture panel: a
     * change first releases the previous direction, then presses the new one. Moving x from -1 to
     * 1 releases 21 and presses 22; from -1 to 0 it only releases 21. The last values update
     * whether or not the panel is open.
     */
    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent event) {
        if (AppConfig.inputBlocked) return true;
        if (event.getSource() == 16777232) {
            // the D-pad hat reports as axes; translate it to direction key presses
            float x = event.getAxisValue(MotionEvent.AXIS_X);
            float y = event.getAxisValue(MotionEvent.AXIS_Y);
            if (lastAxisX != x) {
                if (lastAxisX != 0 && bottomPanel.getVisibility() == View.VISIBLE) {
                    handleComboKey(lastAxisX == -1 ? 21 : 22, 1);
                }
                if (x == -1) {
                    if (bottomPanel.getVisibility() == View.VISIBLE) {
                        handleComboKey(21, 0);
                    }
                } else if (x == 1) {
                    if (bottomPanel.getVisibility() == View.VISIBLE) {
                        handleComboKey(22, 0);
                    }
                }
                lastAxisX = x;
            }
            if (lastAxisY != y) {
                if (lastAxisY != 0 && bottomPanel.getVisibility() == View.VISIBLE) {
                    handleComboKey(lastAxisY == -1 ? 19 : 20, 1);
                }
                if (y == -1) {
                    if (bottomPanel.getVisibility() == View.VISIBLE) {
                        handleComboKey(19, 0);
                    }
                } else if (y == 1) {
                    if (bottomPanel.getVisibility() == View.VISIBLE) {
                        handleComboKey(20, 0);
                    }
                }
                lastAxisY = y;
            }
        }
        return super.dispatchGenericMotionEvent(event);
    }


    /**
     * Writes the show-key index into every template of the package's custom mapping, which is
     * saved to its file, and of the package's current mapping, which is changed in memory only.
     * The family follows deviceType.
     */
    private void setState(int code){
        if (deviceType == 4) {
            KeyMappingData keyMappingData = InjectKeyManager.virtualCustomMappings.get(packageName);
            if (keyMappingData != null && keyMappingData.getJoystickTemplateList() != null && keyMappingData.getJoystickTemplateList().size() > 0) {
                for (KeyMappingData.JoystickTemplate joyTemplate : keyMappingData.getJoystickTemplateList()) {
                    if (joyTemplate != null && joyTemplate.getKeyTemplate() != null) {
                        joyTemplate.getKeyTemplate().setIsShowKeyBtn(code);
                    }
                }
                InjectKeyManager.virtualCustomMappings.put(packageName, keyMappingData);
                injectManager.saveMappings(InjectKeyManager.virtualCustomMappings, "/virtual_inject_key_custom.txt");
            }
            KeyMappingData keyMappingData2 = InjectKeyManager.virtualMappings.get(packageName);
            if (keyMappingData2 != null && keyMappingData2.getJoystickTemplateList() != null && keyMappingData2.getJoystickTemplateList().size() > 0) {
                for (KeyMappingData.JoystickTemplate joyTemplate : keyMappingData2.getJoystickTemplateList()) {
                    if (joyTemplate != null && joyTemplate.getKeyTemplate() != null) {
                        joyTemplate.getKeyTemplate().setIsShowKeyBtn(code);
                    }
                }
                InjectKeyManager.virtualMappings.put(packageName, keyMappingData2);
            }
        }else if (deviceType == 2){
            KeyMappingData keyMappingData = InjectKeyManager.singleCustomMappings.get(packageName);
            if (keyMappingData != null && keyMappingData.getJoystickTemplateList() != null && keyMappingData.getJoystickTemplateList().size() > 0) {
                for (KeyMappingData.JoystickTemplate joyTemplate : keyMappingData.getJoystickTemplateList()) {
                    if (joyTemplate != null && joyTemplate.getKeyTemplate() != null) {
                        joyTemplate.getKeyTemplate().setIsShowKeyBtn(code);
                    }
                }
                InjectKeyManager.singleCustomMappings.put(packageName, keyMappingData);
                injectManager.saveMappings(InjectKeyManager.singleCustomMappings, "/single_inject_key_custom.txt");
            }
            KeyMappingData keyMappingData2 = InjectKeyManager.singleMappings.get(packageName);
            if (keyMappingData2 != null && keyMappingData2.getJoystickTemplateList() != null && keyMappingData2.getJoystickTemplateList().size() > 0) {
                for (KeyMappingData.JoystickTemplate joyTemplate : keyMappingData2.getJoystickTemplateList()) {
                    if (joyTemplate != null && joyTemplate.getKeyTemplate() != null) {
                        joyTemplate.getKeyTemplate().setIsShowKeyBtn(code);
                    }
                }
                InjectKeyManager.singleMappings.put(packageName, keyMappingData2);
            }
        }  else {
            KeyMappingData keyMappingData = InjectKeyManager.customMappings.get(packageName);
            if (keyMappingData != null && keyMappingData.getJoystickTemplateList() != null && keyMappingData.getJoystickTemplateList().size() > 0) {
                for (KeyMappingData.JoystickTemplate joyTemplate : keyMappingData.getJoystickTemplateList()) {
                    if (joyTemplate != null && joyTemplate.getKeyTemplate() != null) {
                        joyTemplate.getKeyTemplate().setIsShowKeyBtn(code);
                    }
                }
                InjectKeyManager.customMappings.put(packageName, keyMappingData);
                injectManager.saveMappings(InjectKeyManager.customMappings, InjectKeyManager.customFileName);
            }
            KeyMappingData keyMappingData2 = InjectKeyManager.mappings.get(packageName);
            if (keyMappingData2 != null && keyMappingData2.getJoystickTemplateList() != null && keyMappingData2.getJoystickTemplateList().size() > 0) {
                for (KeyMappingData.JoystickTemplate joyTemplate : keyMappingData2.getJoystickTemplateList()) {
                    if (joyTemplate != null && joyTemplate.getKeyTemplate() != null) {
                        joyTemplate.getKeyTemplate().setIsShowKeyBtn(code);
                    }
                }
                InjectKeyManager.mappings.put(packageName, keyMappingData2);
            }
        }
    }

    /**
     * Builds a new template from the screen: visible markers at their centers plus hidden mode 6
     * rockers, then show-key index, transparency, package and delay. It is applied through
     * injectManager and stored as the family's last template. With applyFlag 1 it is also
     * reapplied to this view, shown on tab 1, and the chips rebuilt.
     */
    public void saveKeyTemplate() {
        Log.d("KeyAdapterView", "useKeyTemplate##");
        KeyMappingData.KeyTemplate template = new KeyMappingData.KeyTemplate();
        template.setxScale(xScale);
        template.setyScale(yScale);
        LogUtil.log("saveKeyDate xScale=",xScale+"");
        LogUtil.log("saveKeyDate yScale=",yScale+"");

        template.setNormalKeyList(new ArrayList<>());
        template.setVirtualKeyList(new ArrayList<>());
        template.setRockerList(new ArrayList<>());

        for (int i = 0; i < keyCodes2.length; i++) {
            View dragView = dragViews.get(keyCodes2[i]);
            if (dragView != null) {
                if (dragView.getVisibility() == View.VISIBLE) {
                    KeyMappingData.Position position = new KeyMappingData.Position(dragView.getLeft() + dragView.getWidth() / 2,
                            dragView.getTop() + dragView.getHeight() / 2);
                    LogUtil.log("saveKeyDate1 x=",position.getX()+"");
                    LogUtil.log("saveKeyDate1 y=",position.getY()+"");

                    saveKeyPosition(keyNames2[i], template, position);
                }
                // Rockers are checked after the visibility case as well, so a hidden
                // separation-mode rocker still gets an entry.
                if (keyCodes2[i] == 1009 || keyCodes2[i] == 1015) {
                    KeyMappingData.Rocker rocker = (KeyMappingData.Rocker) extraParams.get(keyNames2[i]);
                    if (rocker == null)
                        continue;
                    if (rocker.getRockerMode() == 6) {
                        KeyMappingData.Position position = new KeyMappingData.Position(dragView.getLeft() + dragView.getWidth() / 2,
                                dragView.getTop() + dragView.getHeight() / 2);
                        LogUtil.log("saveKeyDate2 x=",position.getX()+"");
                        LogUtil.log("saveKeyDate2 y=",position.getY()+"");
                        saveKeyPosition(keyNames2[i], template, position);
                    }
                }
            }
        }

        template.setIsShowKeyBtn(currentIndex);
        template.setAlph(alpha);
        template.setPackageName(packageName);
        // 设置延迟
        if (deviceType == 4) {
            // The delay comes from the family's stored template; without one the last value stays.
            if (InjectKeyManager.virtualTemplates.get(packageName) != null) {
                delayed = InjectKeyManager.virtualTemplates.get(packageName).getDelayed();
            }
        } else if (deviceType == 2) {
            if (InjectKeyManager.singleTemplates.get(packageName) != null) {
                delayed = InjectKeyManager.singleTemplates.get(packageName).getDelayed();
            }
        } else {
            if (InjectKeyManager.defaultTemplates.get(packageName) != null) {
                delayed = InjectKeyManager.defaultTemplates.get(packageName).getDelayed();
            }
        }

        template.setDelayed(delayed);

        // Conversion happens before applying and storing, so both use the converted template.
        if (CompatUtil.shouldConvertTemplate()) {
            template = ResUtil.convertTemplate(template);
        }

        injectManager.apply(template);
        if (deviceType == 4) {
            InjectKeyManager.virtualLastTemplates.put(packageName, template);
            injectManager.saveTemplates(InjectKeyManager.virtualLastTemplates, "/virtual_inject_key_last.txt");
        } else if (deviceType == 2) {
            InjectKeyManager.singleLastTemplates.put(packageName, template);
            injectManager.saveTemplates(InjectKeyManager.singleLastTemplates, "/single_inject_key_last.txt");
        } else {
            InjectKeyManager.defaultLastTemplates.put(packageName, template);
            injectManager.saveTemplates(InjectKeyManager.defaultLastTemplates, InjectKeyManager.defaultLastFile);
        }

        if (applyFlag==1){
            applyTemplate(template, true, true,applyValue,0);
            showErrorTip(ResUtil.getString(com.dortabex.center.R.string.key_use_ok));
            refreshTeamViews();
            showTab1();
            joystickName = joystickTemplate.getTemplateName();
            showHintText();
        }
    }

    /**
     * Cached bitmaps are recycled and the bus registration made in onAttachedToWindow is undone,
     * so events arrive only while attached.
     */
    @Override
    protected void onDetachedFromWindow() {
        recycleBitmaps();
        super.onDetachedFromWindow();
        BusProvider.unregister(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        BusProvider.register(this);
    }

    /**
     * Recycles every cached bitmap and removes its entry through the iterator, leaving the map
     * empty.
     */
    private void recycleBitmaps() {
        if (bitmapCache != null) {
            Iterator<Map.Entry<Integer, Bitmap>> iterator = bitmapCache.entrySet()
                    .iterator();
            while (iterator.hasNext()) {
                iterator.next().getValue().recycle();
                iterator.remove();
            }
        }
    }

    /**
     * Switches event interception on the four editing layers together; dialogs turn it on while
     * open and off when they close.
     */
    private void setInterceptEnabled(boolean intercept) {
        interceptLayout.setIntercept(intercept);
        comboContainer.setIntercept(intercept);
        contentLayout.setIntercept(intercept);
        bottomContainer.setIntercept(intercept);
    }

    /**
     * After normal measuring the size is forced to the screen's long side by its short side, a
     * landscape full screen.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(AppConfig.screenLongSide, AppConfig.screenShortSide);
    }

    private Drawable getDrawableById(@DrawableRes int id) {
        return getContext().getResources().getDrawable(id);
    }

    /**
     * True when the stored account name is non-empty after StringUtils.decode is applied.
     */
    private boolean hasAccountName() {
        String name = PreferenceManager.getInstance()
                .getString("key_account_name", "");
        name = StringUtils.decode(name);
        return !TextUtils.isEmpty(name);
    }

    @Override
    public void onDrop(View dragView) {

    }

    @Override
    public void onOneClick(View view) {

    }

    protected KeyAdapterView1(Context context) {
        super(context);
    }

}

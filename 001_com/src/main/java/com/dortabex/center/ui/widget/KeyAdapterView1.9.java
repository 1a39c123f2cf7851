package com.dortabex.center.ui.widget;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.DrawableRes;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import com.dortabex.center.application.AppConfig;
import com.dortabex.center.bean.KeyMappingData;
import com.dortabex.center.business.otto.BusProvider;
import com.dortabex.center.common.util.StringUtils;
import com.dortabex.center.common.prefs.PreferenceManager;
import com.dortabex.center.ui.callback.KeyViewCallback;
import com.dortabex.center.ui.inject.InjectKeyManager;
import com.dortabex.center.utils.CompatUtil;
import com.dortabex.center.utils.LogUtil;
import com.dortabex.center.utils.ResUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class KeyAdapterView1 extends FrameLayout implements View.OnClickListener,
        View.OnLongClickListener, View.OnTouchListener, KeyViewCallback,
        DirectionDragView.DirectionDragListener, DragView.OnDragListener {

    private int alpha;
    private int delayed;

    public int currentIndex;
    private String packageName;
    private int deviceType;
    private String joystickName;
    private float xScale;
    private float yScale;
    private Map<String, Object> extraParams;

    public SparseArray<DragView> dragViews;

    private int[] keyCodes2;
    private String[] keyNames2;

    public static boolean enabled = true;

    private Map<Integer, Bitmap> bitmapCache;
    private InjectKeyManager injectManager;
    private KeyMappingData.JoystickTemplate joystickTemplate;

    private InterceptLinearLayout interceptLayout;
    private InterceptFrameLayout contentLayout;
    private InterceptFrameLayout bottomContainer;
    private InterceptRelativeLayout comboContainer;
    private LinearLayout bottomLayout;
    private LinearLayout leftPanel;

    private ImageView dragHintView;
    private int applyFlag;
    private int applyValue;

    public InterceptFrameLayout copyPopContainer;
    public KeyMappingData.KeyTemplate currentTemplate2;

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

        // Only visible keys are stored. The position is the view's centre, e.g. left 100 and width
        // 60 give x 130.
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
                // Rockers in mode 6 are stored even when hidden; a key with no rocker entry in
                // extraParams is skipped.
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

        // Conversion happens before apply and save, so the persisted template is the one that was
        // applied.
        if (CompatUtil.shouldConvertTemplate()) {
            template = ResUtil.convertTemplate(template);
        }

        injectManager.apply(template);
        // The last-used template per package replaces any earlier one and the whole map is written
        // back to its file.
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

    @Override
    protected void onDetachedFromWindow() {
        // Bitmaps are recycled when the view leaves the window. The bus registration made in
        // onAttachedToWindow is undone here so the pair stays balanced.
        recycleBitmaps();
        super.onDetachedFromWindow();
        BusProvider.unregister(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        BusProvider.register(this);
    }

    private void recycleBitmaps() {
        if (bitmapCache != null) {
            Iterator<Map.Entry<Integer, Bitmap>> iterator = bitmapCache.entrySet()
                    .iterator();
            while (iterator.hasNext()) {
                iterator.next().getValue().recycle();
                // Removing through the iterator avoids a ConcurrentModificationException and
                // leaves the cache empty, so no recycled bitmap stays reachable.
                iterator.remove();
            }
        }
    }

    private void setInterceptEnabled(boolean intercept) {
        interceptLayout.setIntercept(intercept);
        comboContainer.setIntercept(intercept);
        contentLayout.setIntercept(intercept);
        bottomContainer.setIntercept(intercept);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // super still measures the children; only this view's own size is forced to the full
        // screen.
        setMeasuredDimension(AppConfig.brightnessValue, AppConfig.volumeValue);
    }

    private Drawable getDrawableById(@DrawableRes int id) {
        return getContext().getResources().getDrawable(id);
    }

    private boolean hasAccountName() {
        String name = PreferenceManager.getInstance()
                .getString("key_account_name", "");
        // The stored name is encoded, so it must be decoded before the empty check.
        name = StringUtils.decode(name);
        return !TextUtils.isEmpty(name);
    }

    @Override
    public void onDrop(View dragView) {

    }

    @Override
    public void onOneClick(View view) {

    }

    protected KeyAdapterView1() {
        super(null);
    }

    private static class Point {
        private int column;
        private int index;

        public int getIndex() {
            return index;
        }
    }

    interface SlotListener {
        void onCellChanged(Point p, int action);
    }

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
         * Resolves a key press or release into cell events, merging keys into chords. Each cell's
         * index is a bit mask; a chord's index is the OR of its keys' masks, and a chord fires
         * only once every one of its bits is in pressedMask.
         */
        public void dispatch(int keyCode, int action) {
            Point cell = keyMap.get(keyCode);
            if (cell == null)
                return;
            int pos = cell.getIndex();
            // If any bit of this cell is not enabled, the event is forwarded unchanged and no
            // chord or mask state is touched.
            if ((enabledMask & pos) != pos) {
                listener.onCellChanged(cell, action);
                return;
            }
            // In delayed mode a down is held back 80 ms, so a chord that completes in that window
            // replaces the single key rather than following it.
            boolean delay = (mode == 3 || AppConfig.selectedLevel == 2);
            switch (action) {
                case KeyEvent.ACTION_DOWN: {
                    pressedMask |= pos;
                    for (Point p : chords) {
                        if ((p.index & pos) != pos)
                            continue;
                        // Fires when this press completes the chord. The chord's bits go into
                        // heldMask so the single-key down below and the single-key up on release
                        // are both suppressed.
                        if ((p.index & pressedMask) == p.index) {
                            heldMask |= p.index;
                            if (!delay) {
                                // column 的低 16 位和高 16 位各存一个键值，取另一个键
                                int key2 = (p.column & 0xFFFF) != keyCode ? p.column : (p.column >> 16);
                                key2 &= 0xFFFF;
                                Point cell2 = keyMap.get(key2);
                                // Without delay, the other key was already sent down on its own,
                                // so it is released before the chord goes down.
                                listener.onCellChanged(cell2, KeyEvent.ACTION_UP);
                            }
                            listener.onCellChanged(p, action);
                        }
                    }
                    Message msg = Message.obtain();
                    // what is the key code so that the matching ACTION_UP can cancel this pending
                    // down with removeMessages.
                    msg.what = keyCode;
                    msg.arg1 = action;
                    msg.obj = cell;
                    if (delay) {
                        //人为增加延时
                        handler.sendMessageDelayed(msg, 80);
                    } else {
                        if ((heldMask & cell.index) == 0) {
                            listener.onCellChanged(cell, action);
                        }
                    }
                    break;
                }
                case KeyEvent.ACTION_UP:
                    // A release inside the 80 ms window drops the pending down; the branch below
                    // then sends a 40 ms tap so a short press is not lost.
                    handler.removeMessages(keyCode);
                    if ((heldMask & pos) == 0) {
                        if ((pressedMask & pos) == pos) {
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
                        // Releases every fully held chord containing this key. Clearing only this
                        // key's bits means the chord's other keys no longer match on their
                        // release, so the chord's up is sent once and those keys send no single up
                        // either.
                        for (Point p : chords) {
                            if ((p.index & pos) == pos) {
                                if ((p.index & heldMask) == p.index) {
                                    listener.onCellChanged(p, action);
                                }
                            }
                        }
                        heldMask = heldMask & ~pos;
                    }
                    pressedMask = pressedMask & ~pos;
                    break;
            }
        }
    }

    private static class KeyEntry {
        public String label;
        public int keyCode;
    }

    public interface Callback {
        void onComplete();
    }
}

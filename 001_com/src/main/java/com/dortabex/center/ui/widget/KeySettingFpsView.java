/*
 * Builds and edits one FPS-shooting key mapping: sensitivity sliders, a choice of which stick
 * (left or right) the mapping is tied to, a reset key, an optional series-click setting, and a
 * 5-row grid of switch keys. The constructor picks one of three modes from its flags, inflates the
 * layout, then setupState hides sections by mode and wires listeners. User edits update the fields
 * directly. Key presses are checked against the function key, the reset key and the switch-key
 * table before they are accepted. setData loads a stored FpsShoot into the widgets, and getData
 * copies the current fields and every grid item into a new MultiFunctionKey.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dortabex.center.R;
import com.dortabex.center.bean.BetopKey;
import com.dortabex.center.bean.KeyMappingData;
import com.dortabex.center.common.util.ViewFinder;
import com.dortabex.center.ui.gatt.BetopKeyCache;
import com.dortabex.center.ui.gatt.KeyAlias;
import com.dortabex.center.ui.inject.ExpandAnimation;
import com.dortabex.center.ui.inject.InjectManager;
import com.dortabex.center.ui.widget.seekbar.BubbleSeekBar;
import com.dortabex.center.utils.DeviceUtils;

/**
 * The host callback, the function key name and the mode are fixed at construction; everything else
 * is edited through clicks, seek bars, key dialogs or setData.
 */
public class KeySettingFpsView extends FrameLayout implements View.OnClickListener, KeyMappingView {
    private InterceptLinearLayout rootLayout;
    private ScrollView rootScroll;
    private ImageView previewImg;
    private TextView videoDesText;
    private View relateLayout;
    private ImageView rocketLeftImg;
    private ImageView rocketRightImg;
    private View moveSensLayout;
    private TextView moveSensText;
    private TextView fpsSensText;
    private TextView defaultFpsDesText;
    private TextView resetText;

    private BubbleSeekBar moveSensSeekBar;
    private BubbleSeekBar fpsSensSeekBar;
    private View fpsSwitchLayout;
    private View childLayout1;
    private View childLayout2;
    private View childLayout3;
    private View childLayout4;
    private View childLayout5;
    private View resetLayout;

    /**
     * One lazily created animation and one open/closed flag per collapsible child row; each row
     * index 1..5 pairs childLayoutN, childAnimN and expandedN.
     */
    private ExpandAnimation childAnim1, childAnim2, childAnim3, childAnim4, childAnim5;
    private boolean expanded1,expanded2,expanded3,expanded4,expanded5;
    /**
     * Measured once from row 1 by the global-layout listener in initFpsViews and reused as the
     * size for all five rows' animations, so the rows are assumed to share that size.
     */
    private int childHeight, childWidth;

    /**
     * Inflates the layout into this view, looks up the shared widgets and registers this view as
     * click handler for the stick, sensitivity and reset controls. It must run after mode is set,
     * because initClickViews branches on it.
     */
    private void initViews(){
        LayoutInflater.from(getContext()).inflate(R.layout.key_setting_fps,this);
        rootScroll = ViewFinder.find(this,R.id.root_scroll);
        previewImg = ViewFinder.find(this,R.id.iv_preview);
        videoDesText = ViewFinder.find(this,R.id.tv_video_des);
        rootLayout = ViewFinder.find(this,R.id.root_layout);
        relateLayout = ViewFinder.find(this,R.id.relate_layout);
        rocketLeftImg = ViewFinder.find(this,R.id.rocket_left_img);
        rocketRightImg = ViewFinder.find(this,R.id.rocket_right_img);
        moveSensLayout = ViewFinder.find(this,R.id.layout_move_sens);
        moveSensText = ViewFinder.find(this,R.id.tv_move_sens);
        fpsSensText = ViewFinder.find(this,R.id.tv_fps_sens);
        defaultFpsDesText = ViewFinder.find(this,R.id.tv_default_fps_des);
        resetText = ViewFinder.find(this,R.id.tv_reset);

        moveSensSeekBar = ViewFinder.find(this,R.id.move_sens_sb);
        fpsSensSeekBar = ViewFinder.find(this,R.id.fps_sens_sb);
        ViewFinder.findWithClick(this,R.id.rocket_left,this);
        ViewFinder.findWithClick(this,R.id.rocket_right,this);
        ViewFinder.findWithClick(this,R.id.move_sens_min,this);
        ViewFinder.findWithClick(this,R.id.move_sens_add,this);
        ViewFinder.findWithClick(this,R.id.fps_sens_min,this);
        ViewFinder.findWithClick(this,R.id.fps_sens_add,this);
        resetLayout = ViewFinder.findWithClick(this,R.id.reset_layout,this);
        initClickViews();
        initFpsViews();
    }

    /**
     * These click-mode views are looked up only in mode 3, so they stay null in modes 1 and 2.
     */
    private ImageView clickOneImg,clickMoreImg,fastImg,manImg;
    private TextView clickSeekText;
    private BubbleSeekBar clickSeekBar;
    private View clickSeekAddView,clickSeekMinView;
    /**
     * In mode 3 the single/series click controls are wired up. In any other mode the whole click
     * section is hidden and its fields are left unset.
     */
    private void initClickViews() {
        if (mode==3){
            ViewFinder.findWithClick(this,R.id.click_one_layout,this);
            ViewFinder.findWithClick(this,R.id.click_more_layout,this);
            ViewFinder.findWithClick(this,R.id.fast_layout,this);
            ViewFinder.findWithClick(this,R.id.man_layout,this);
            clickOneImg = ViewFinder.find(this,R.id.click_one);
            clickMoreImg = ViewFinder.find(this,R.id.click_more);
            fastImg = ViewFinder.find(this,R.id.fast_img);
            manImg = ViewFinder.find(this,R.id.man_img);
            clickSeekText = ViewFinder.find(this,R.id.click_seekbar_tv);
            clickSeekAddView = ViewFinder.findWithClick(this,R.id.click_seekbar_add,this);
            clickSeekMinView = ViewFinder.findWithClick(this,R.id.click_seekbar_min,this);
            clickSeekBar = ViewFinder.find(this,R.id.click_seekbar);
        }else {
            // Only a local lookup is needed here, because the hidden section is never touched
            // again.
            View clickLayout = ViewFinder.find(this,R.id.layout_click);
            clickLayout.setVisibility(GONE);
        }
    }

    /**
     * Grid of items: [row][0] is the row's primary switch item and [row][1..5] are its children.
     * That gives 5 rows of 6 items, the same shape that getData writes out.
     */
    private FpsItemView[][] fpsItems = new FpsItemView[5][6];
    /**
     * Key-name table shared with the grid items: switchKeys[0][r] belongs to the primary item of
     * row r, and switchKeys[r+1][j-1] belongs to child j of row r. resolveKey and the reset-key
     * listener scan it for duplicates.
     */
    private String[][] switchKeys = new String[6][5];
    private void initFpsViews(){
        fpsSwitchLayout = ViewFinder.find(this,R.id.layout_fps_switch);
        ViewFinder.findWithClick(this,R.id.fps_jiantou1,this);
        childLayout1 = ViewFinder.find(this,R.id.layout_childView1);
        fpsItems[0][0] = ViewFinder.find(this,R.id.fpsView1);
        fpsItems[0][1] = ViewFinder.find(this,R.id.fpsView1_child1);
        fpsItems[0][2] = ViewFinder.find(this,R.id.fpsView1_child2);
        fpsItems[0][3] = ViewFinder.find(this,R.id.fpsView1_child3);
        fpsItems[0][4] = ViewFinder.find(this,R.id.fpsView1_child4);
        fpsItems[0][5] = ViewFinder.find(this,R.id.fpsView1_child5);
        // Measure the child row once, then collapse it
        childLayout1.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // These sizes are read on every layout pass until both are nonzero, so a pass that
                // happens before the row has real dimensions leaves the listener in place.
                childHeight = childLayout1.getMeasuredHeight();
                childWidth = childLayout1.getMeasuredWidth();
                if (childWidth!=0&&childHeight!=0){
                    childLayout1.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    // Height 0 collapses the row right away while keeping the captured size.
                    // Setting it to GONE 100 ms later takes it out of layout once that collapsed
                    // pass has happened.
                    childLayout1.getLayoutParams().height = 0;
                    childLayout1.requestLayout();
                    childLayout1.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            childLayout1.setVisibility(GONE);
                        }
                    },100);
                }
            }
        });
        ViewFinder.findWithClick(this,R.id.fps_jiantou2,this);
        childLayout2 = ViewFinder.find(this,R.id.layout_childView2);
        fpsItems[1][0] = ViewFinder.find(this,R.id.fpsView2);
        fpsItems[1][1] = ViewFinder.find(this,R.id.fpsView2_child1);
        fpsItems[1][2] = ViewFinder.find(this,R.id.fpsView2_child2);
        fpsItems[1][3] = ViewFinder.find(this,R.id.fpsView2_child3);
        fpsItems[1][4] = ViewFinder.find(this,R.id.fpsView2_child4);
        fpsItems[1][5] = ViewFinder.find(this,R.id.fpsView2_child5);

        ViewFinder.findWithClick(this,R.id.fps_jiantou3,this);
        childLayout3 = ViewFinder.find(this,R.id.layout_childView3);
        fpsItems[2][0] = ViewFinder.find(this,R.id.fpsView3);
        fpsItems[2][1] = ViewFinder.find(this,R.id.fpsView3_child1);
        fpsItems[2][2] = ViewFinder.find(this,R.id.fpsView3_child2);
        fpsItems[2][3] = ViewFinder.find(this,R.id.fpsView3_child3);
        fpsItems[2][4] = ViewFinder.find(this,R.id.fpsView3_child4);
        fpsItems[2][5] = ViewFinder.find(this,R.id.fpsView3_child5);

        ViewFinder.findWithClick(this,R.id.fps_jiantou4,this);
        childLayout4 = ViewFinder.find(this,R.id.layout_childView4);
        fpsItems[3][0] = ViewFinder.find(this,R.id.fpsView4);
        fpsItems[3][1] = ViewFinder.find(this,R.id.fpsView4_child1);
        fpsItems[3][2] = ViewFinder.find(this,R.id.fpsView4_child2);
        fpsItems[3][3] = ViewFinder.find(this,R.id.fpsView4_child3);
        fpsItems[3][4] = ViewFinder.find(this,R.id.fpsView4_child4);
        fpsItems[3][5] = ViewFinder.find(this,R.id.fpsView4_child5);

        ViewFinder.findWithClick(this,R.id.fps_jiantou5,this);
        childLayout5 = ViewFinder.find(this,R.id.layout_childView5);
        fpsItems[4][0] = ViewFinder.find(this,R.id.fpsView5);
        fpsItems[4][1] = ViewFinder.find(this,R.id.fpsView5_child1);
        fpsItems[4][2] = ViewFinder.find(this,R.id.fpsView5_child2);
        fpsItems[4][3] = ViewFinder.find(this,R.id.fpsView5_child3);
        fpsItems[4][4] = ViewFinder.find(this,R.id.fpsView5_child4);
        fpsItems[4][5] = ViewFinder.find(this,R.id.fpsView5_child5);
    }

    /**
     * Array form matches FpsShoot's sensitivity list. Only index 0 is shown and edited here, and
     * setData may replace the array with a longer copy.
     */
    private int[] fpsSens = new int[1];
    /**
     * The 20 and 10 defaults are replaced in setupState by the seek bars' initial progress.
     * interval is never changed in this class and is written as 1 into every result.
     */
    private int moveSens = 20, mode,rockerRelated,interval = 1;
    /**
     * functionKey is fixed at construction. resetKey is set only through setResetKey, which
     * ignores empty names, so a key can't be cleared back to empty.
     */
    private String functionKey,resetKey;
    private StatusCallback host;
    /**
     * Order matters here: mode and scrollStep are set before initViews and setupState, which read
     * them.
     */
    public KeySettingFpsView(Context context, StatusCallback host,boolean oldName, boolean canRelate,String functionKey) {
        super(context);
        this.host = host;
        // Example: oldName=true gives mode 3 whatever the device. oldName=false gives mode 1 on a
        // custom device and mode 2 otherwise.
        mode = oldName?3:(DeviceUtils.isCustomDevice()? 1:2);
        fpsSens[0] = 10;
        this.functionKey = functionKey;
        scrollStep = getResources().getDimensionPixelSize(R.dimen.px120);
        initViews();
        // After setup, canRelate only changes whether the root layout intercepts.
        setupState();
        if (canRelate)rootLayout.setIntercept(true);
    }

    /**
     * Sets per-mode visibility and texts, syncs the sensitivity fields and labels from the seek
     * bars, attaches the progress listeners, and hands each grid item its slot in switchKeys.
     * Every branch ends with rockerRelated set to 2 without touching the stick icons.
     */
    private void setupState(){
        moveSensSeekBar.setIsShowBubbleView(false);
        fpsSensSeekBar.setIsShowBubbleView(false);
        if (mode==1){
            previewImg.setImageResource(R.mipmap.key_fps_preview);
            relateLayout.setVisibility(GONE);
            moveSensLayout.setVisibility(GONE);
            resetLayout.setVisibility(GONE);
            videoDesText.setText(R.string.fps_key_or_keyboard3);
            defaultFpsDesText.setText(R.string.fps_sens_tip2);
            rockerRelated = 2;
        }else if (mode==3){//键盘模式
            previewImg.setImageResource(R.mipmap.keyboard_fps_preview);
            videoDesText.setTextColor(getResources().getColor(R.color.cl_decs));
            String text = getResources().getString(R.string.fps_key_or_keyboard2);
            SpannableString spannableString = new SpannableString(text);
            // Colors 4 characters, from length-9 up to (not including) length-5. Example: a
            // 20-character string colors indices 11 to 14. The string must be at least 9
            // characters long or setSpan gets a negative index.
            spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.main_primary_red)),text.length()-9,text.length()-5,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            videoDesText.setText(spannableString);
            relateLayout.setVisibility(GONE);
            defaultFpsDesText.setText(R.string.fps_sens_tip);
            setResetKey("Esc");
            rockerRelated = 2;
        }else {
            previewImg.setImageResource(R.mipmap.key_fps_preview);
            fpsSwitchLayout.setVisibility(GONE);
            defaultFpsDesText.setVisibility(GONE);
            resetLayout.setVisibility(GONE);
            rockerRelated = 2;
        }
        // The seek bars' initial progress becomes the starting value, overriding the defaults
        // assigned earlier.
        moveSens = moveSensSeekBar.getProgress();
        fpsSens[0] = fpsSensSeekBar.getProgress();
        moveSensText.setText(""+moveSens);
        fpsSensText.setText(""+fpsSens[0]);

        notifyHostRefresh();
        moveSensSeekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(int i, float v) {
                // Progress listeners are the only places where moveSens, fpsSens[0] and
                // seriesClickTimes change outside setData. The +/- buttons just move the bars.
                moveSens = i;
                moveSensText.setText(""+moveSens);
            }

            @Override
            public void getProgressOnActionUp(int i, float v) {

            }

            @Override
            public void getProgressOnFinally(int i, float v) {

            }
        });

        fpsSensSeekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(int i, float v) {
                fpsSens[0] = i;
                fpsSensText.setText(""+i);
            }

            @Override
            public void getProgressOnActionUp(int i, float v) {

            }

            @Override
            public void getProgressOnFinally(int i, float v) {

            }
        });

        // The five primary items all get switchKeys[0], each with its own row index as the slot,
        // and true marks them as switch (primary) keys for resolveKey.
        fpsItems[0][0].setSwitchConfig(switchKeys[0],0,fpsItemListener,true);
        fpsItems[1][0].setSwitchConfig(switchKeys[0],1,fpsItemListener,true);
        fpsItems[2][0].setSwitchConfig(switchKeys[0],2,fpsItemListener,true);
        fpsItems[3][0].setSwitchConfig(switchKeys[0],3,fpsItemListener,true);
        fpsItems[4][0].setSwitchConfig(switchKeys[0],4,fpsItemListener,true);

        for (int index = 0, size = fpsItems.length;index<size;index++){
            FpsItemView[] items = fpsItems[index];
            if (items!=null){
                for (int j = 1,l = items.length;j<l;j++){
                    // Children of row index get switchKeys[index+1] and slot j-1. Example: row 2,
                    // child 3 uses switchKeys[3][2].
                    fpsItems[index][j].setSwitchConfig(switchKeys[index+1],j-1,fpsItemListener,false);
                }
            }
        }

        // The click seek bar starts frozen with a gray thumb, which matches clickMode's default of
        // 0. setClickMode(1) unfreezes it later.
        if (mode==3){
            seriesClickTimes = clickSeekBar.getProgress();
            clickSeekText.setText(""+seriesClickTimes);
            clickSeekBar.setIsShowBubbleView(false);
            clickSeekBar.setMove(false);
            clickSeekBar.setThumbColor(R.color.cl_decs_9);
            clickSeekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
                @Override
                public void onProgressChanged(int i, float v) {
                    seriesClickTimes = i;
                    clickSeekText.setText(""+seriesClickTimes);
                }

                @Override
                public void getProgressOnActionUp(int i, float v) {

                }

                @Override
                public void getProgressOnFinally(int i, float v) {

                }
            });
        }
    }

    /**
     * Callbacks from the grid items. Clearing or changing a primary key is pushed down to that
     * row's children, and resolveKey decides whether a pressed key code may be used.
     */
    private FpsItemView.SwitchCallback fpsItemListener = new FpsItemView.SwitchCallback() {
        @Override
        public void onSwitchCleared(int girdIndex) {//清除本行内所有子布局中的按键
            clearRowChildren(girdIndex);
        }

        @Override
        public void onSwitchChanged(int girdIndex) {//设置该行子布局的按键
            setPrimaryKeyForRow(girdIndex);
        }

        @Override
        public String resolveKey(FpsItemView fpsItemView,boolean switchKey, int keyCode) {
            String key = null;
            if (mode==1){
                BetopKey betopKey = BetopKeyCache.keysByCode.get(keyCode);
                // In modes 1 and 2 a key is usable only if bit value 4 is set in its flag.
                // Example: flag 6 gives 6&4=4 and is accepted, while flag 3 gives 0 and is
                // rejected.
                if (betopKey!=null&&(betopKey.getFlag() & 4)== 4){
                    key = betopKey.getName();
                }
            }else if (mode==2){
                BetopKey betopKey = BetopKeyCache.keysByCodeAlt.get(keyCode);
                if (betopKey!=null&&(betopKey.getFlag() & 4)== 4){
                    key = betopKey.getName();
                }
            }else if (keyCode!=9005){
                key = KeyAlias.keyNames.get(keyCode);
            }
            if (!TextUtils.isEmpty(key)){
                if (switchKey){
                    // Toasts read, in order: switch key can't equal the function key, switch key
                    // can't equal the reset key, and switch key X already exists and can't be set
                    // twice. The "KEY_" prefix is removed from the name shown.
                    if (key.equals(functionKey)){
                        InjectManager.getInstance().showToast("切换键不能与功能键相同！");
                    }else if (key.equals(resetKey)){
                        InjectManager.getInstance().showToast("切换键不能与恢复默认按键相同！");
                    }else if (!containsIn2D(key,switchKeys)){
                        return key;
                    }else InjectManager.getInstance().showToast("已存在切换键"+key.replace("KEY_","")+"，不能重复设置");
                }else {
                    if (key.equals(functionKey)){
                        InjectManager.getInstance().showToast("切换键不能与功能键相同！");
                    }else if (key.equals(resetKey)){
                        InjectManager.getInstance().showToast("切换键不能与恢复默认按键相同！");
                    }else if (!containsIn(key,switchKeys[0])&&!containsIn(key,fpsItemView.getSwitchKeys())){
                        return key;
                    }else InjectManager.getInstance().showToast("已存在切换键"+key.replace("KEY_","")+"，不能重复设置");
                }
            }
            return null;
        }
    };

    /**
     * The key is always non-null here, so empty slots in the array simply compare false.
     */
    private boolean containsIn(String key, String[] keys){
        for (String s:keys){
            if (key.equals(s))return true;
        }
        return false;
    }

    private boolean containsIn2D(String key, String[][] keys){
        for (String[] strings:keys) {
            for (String s:strings){
                if (key.equals(s))return true;
            }
        }
        return false;
    }

    /**
     * Copies row girdIndex's primary key from switchKeys[0] into each of its five children. Index
     * 0 is skipped because it is the primary item itself.
     */
    private void setPrimaryKeyForRow(int girdIndex){
        for (int i = 1,size=fpsItems[girdIndex].length;i<size;i++){
            fpsItems[girdIndex][i].setPrimaryKey(switchKeys[0][girdIndex]);
        }
    }

    /**
     * Calls reset on children 1..5 of the row and leaves the primary item at index 0 alone.
     */
    private void clearRowChildren(int girdIndex){
        for (int i = 1,size=fpsItems[girdIndex].length;i<size;i++){
            fpsItems[girdIndex][i].reset();
        }
    }

    @Override
    public void setData(KeyMappingData.MultiFunctionKey data) {
        KeyMappingData.FpsShoot fpsShoot = data.getFpsShoot();
        if (fpsShoot!=null){
            setRockerRelated(fpsShoot.getRelateJostick());
            moveSensSeekBar.setProgress(fpsShoot.getMoveSens());
            int[] temps = fpsShoot.getFpsSens();
            // A copy is kept, so later edits to fpsSens[0] don't write into the caller's array.
            // Entries past index 0 are carried through unchanged to getData.
            fpsSens = new int[temps.length];
            System.arraycopy(temps,0,fpsSens,0,temps.length);
            fpsSensSeekBar.setProgress(fpsSens[0]);
            setResetKey(fpsShoot.getResetKey());

            KeyMappingData.FpsSwitchKey[][] switchKeys = fpsShoot.getSwitchKeys();
            if (switchKeys!=null){
                for (int index = 0,size = switchKeys.length;index<size;index++){
                    KeyMappingData.FpsSwitchKey[] keys = switchKeys[index];
                    if (keys!=null){
                        for (int i = 0,l = keys.length;i<l;i++){
                            KeyMappingData.FpsSwitchKey fpsSwitchKey = keys[i];
                            // Each item gets the row's current primary key from switchKeys[0]
                            // together with its stored key.
                            fpsItems[index][i].setSwitchKey(fpsSwitchKey,this.switchKeys[0][index]);
                        }
                    }
                }
            }

            // A positive count switches to series mode before the series type is applied, because
            // setSeriesClickMode ignores nonzero types unless clickMode is 1. Zero or less selects
            // single click.
            int times = fpsShoot.getSeriesClickTimes();
            if (times>0){
                setClickMode(1);
                if (times!=seriesClickTimes)clickSeekBar.setProgress(times);
                setSeriesClickMode(fpsShoot.getSeriesClickMode());
            }else setClickMode(0);
        }
    }

    @Override
    public void setDataByCopy(KeyMappingData.CopyNormalKey copyKey) {

    }

    @Override
    public KeyMappingData.CopyNormalKey getDataByCopy() {
        return null;
    }

    @Override
    public KeyMappingData.MultiFunctionKey getData() {
        // Builds a new result each call. The sensitivity array is copied, and every item in the
        // 5x6 grid contributes its own getData, so the result shares no array with this view.
        KeyMappingData.MultiFunctionKey multiFunctionKey = new KeyMappingData.MultiFunctionKey();
        KeyMappingData.FpsShoot fpsShoot = new KeyMappingData.FpsShoot();
        fpsShoot.setRelateJostick(rockerRelated);
        fpsShoot.setMoveSens(moveSens);
        int[] temps = new int[fpsSens.length];
        System.arraycopy(fpsSens,0,temps,0,fpsSens.length);
        fpsShoot.setFpsSens(temps);
        fpsShoot.setInterval(interval);
        multiFunctionKey.setFpsShoot(fpsShoot);
        multiFunctionKey.setKeyMode(12);
        fpsShoot.setResetKey(resetKey);
        KeyMappingData.FpsSwitchKey[][] fpsSwitchKeys = new KeyMappingData.FpsSwitchKey[5][6];
        for (int index = 0,size = fpsItems.length;index<size;index++){
            FpsItemView[] views = fpsItems[index];
            for (int i = 0,l = views.length;i<l;i++){
                fpsSwitchKeys[index][i] = views[i].getData();
            }
        }
        fpsShoot.setSwitchKeys(fpsSwitchKeys);
        // Series click data is written only in series mode, and the series type only when the
        // count is nonzero. In single-click mode both are left at FpsShoot's defaults.
        if (clickMode==1){
            fpsShoot.setSeriesClickTimes(seriesClickTimes);
            if (seriesClickTimes!=0)fpsShoot.setSeriesClickMode(seriesClickMode);
        }
        return multiFunctionKey;
    }

    @Override
    public void clear() {

    }

    @Override
    public void setViewVisible(boolean visible) {
        setVisibility(visible?VISIBLE:GONE);
        if (visible)notifyHostRefresh();
    }

    /**
     * Called once during setup and on every show; always reports false and 0.
     */
    public void notifyHostRefresh(){
        host.updateState(false,0);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.rocket_left:
                setRockerRelated(1);
                break;
            case R.id.rocket_right:
                setRockerRelated(2);
                break;
            case R.id.move_sens_min:
                setMoveSensOffset(-1);
                break;
            case R.id.move_sens_add:
                setMoveSensOffset(1);
                break;
            case R.id.fps_sens_min:
                setFpsSensOffset(-1);
                break;
            case R.id.fps_sens_add:
                setFpsSensOffset(1);
                break;
            case R.id.reset_layout:
                showResetKeyDialog();
                break;
            case R.id.click_one_layout:
                setClickMode(0);
                break;
            case R.id.click_more_layout:
                setClickMode(1);
                setSeriesClickMode(1);
                break;
            case R.id.fast_layout:
                setSeriesClickMode(1);
                break;
            case R.id.man_layout:
                setSeriesClickMode(2);
                break;
            case R.id.click_seekbar_min:
                setSeriesClickTimeOffset(-1);
                break;
            case R.id.click_seekbar_add:
                setSeriesClickTimeOffset(1);
                break;
            case R.id.fps_jiantou1:
                toggleChild1((ImageView) view);
                break;
            case R.id.fps_jiantou2:
                toggleChild2((ImageView) view);
                break;
            case R.id.fps_jiantou3:
                toggleChild3((ImageView) view);
                break;
            case R.id.fps_jiantou4:
                toggleChild4((ImageView) view);
                break;
            case R.id.fps_jiantou5:
                toggleChild5((ImageView) view);
                break;
            default:
                break;
        }
    }

    private int scrollStep;
    private void toggleChild1(ImageView imageView){
        // Stops any running animation so that a quick second tap reverses from a clean start.
        childLayout1.clearAnimation();
        if (childAnim1==null){
            // Created on the first tap with the sizes measured so far, and kept afterwards, so
            // later changes to childHeight/childWidth do not reach an existing animation.
            childAnim1 = new ExpandAnimation(childLayout1,childHeight,childWidth,getContext());
            childAnim1.setMode(1);
            childAnim1.setDuration(250);
            childAnim1.setFillAfter(true);
        }
        expanded1 = !expanded1;
        childAnim1.setExpanded(expanded1);
        childLayout1.startAnimation(childAnim1);
        // Expanded shows the down arrow and collapsed shows the up arrow.
        imageView.setImageResource(expanded1?R.mipmap.jiantou_down2:R.mipmap.jiantou_up2);
    }

    private void toggleChild2(ImageView imageView){
        childLayout2.clearAnimation();
        if (childAnim2==null){
            childAnim2 = new ExpandAnimation(childLayout2,childHeight,childWidth,getContext());
            childAnim2.setMode(1);
            childAnim2.setDuration(250);
            childAnim2.setFillAfter(true);
        }
        expanded2 = !expanded2;
        childAnim2.setExpanded(expanded2);
        childLayout2.startAnimation(childAnim2);
        imageView.setImageResource(expanded2?R.mipmap.jiantou_down2:R.mipmap.jiantou_up2);
    }

    private void toggleChild3(ImageView imageView){
        childLayout3.clearAnimation();
        if (childAnim3==null){
            childAnim3 = new ExpandAnimation(childLayout3,childHeight,childWidth,getContext());
            childAnim3.setMode(1);
            childAnim3.setDuration(250);
            childAnim3.setFillAfter(true);
        }
        expanded3 = !expanded3;
        childAnim3.setExpanded(expanded3);
        childLayout3.startAnimation(childAnim3);
        imageView.setImageResource(expanded3?R.mipmap.jiantou_down2:R.mipmap.jiantou_up2);
    }

    private void toggleChild4(ImageView imageView){
        childLayout4.clearAnimation();
        if (childAnim4==null){
            childAnim4 = new ExpandAnimation(childLayout4,childHeight,childWidth,getContext());
            childAnim4.setMode(1);
            childAnim4.setDuration(250);
            childAnim4.setFillAfter(true);
        }
        expanded4 = !expanded4;
        childAnim4.setExpanded(expanded4);
        childLayout4.startAnimation(childAnim4);
        imageView.setImageResource(expanded4?R.mipmap.jiantou_down2:R.mipmap.jiantou_up2);
    }

    private void toggleChild5(ImageView imageView){
        childLayout5.clearAnimation();
        if (childAnim5==null){
            childAnim5 = new ExpandAnimation(childLayout5,childHeight,childWidth,getContext());
            childAnim5.setMode(1);
            childAnim5.setDuration(250);
            childAnim5.setFillAfter(true);
        }
        expanded5 = !expanded5;
        childAnim5.setExpanded(expanded5);
        childLayout5.startAnimation(childAnim5);
        imageView.setImageResource(expanded5?R.mipmap.jiantou_down2:R.mipmap.jiantou_up2);
        // Only the last row scrolls: 100 ms after it starts expanding, the scroll view moves down
        // by scrollStep pixels from its current position.
        if (expanded5){
            rootScroll.postDelayed(new Runnable() {
                @Override
                public void run() {
                    rootScroll.smoothScrollTo(0,rootScroll.getScrollY()+scrollStep);
                }
            },100);
        }
    }

    /**
     * Icons update only when the value changes. 2 marks the right stick as chosen and any other
     * value marks the left. Since setupState sets 2 directly, loading 2 leaves the icons as
     * inflated.
     */
    private void setRockerRelated(int rocker){
        if (rocker!=rockerRelated){
            rockerRelated = rocker;
            if (rockerRelated==2){
                rocketLeftImg.setImageResource(R.mipmap.choose);
                rocketRightImg.setImageResource(R.mipmap.chosen);
            }else {
                rocketLeftImg.setImageResource(R.mipmap.chosen);
                rocketRightImg.setImageResource(R.mipmap.choose);
            }
        }
    }

    /**
     * Clamps to the seek bar's range. Example: moveSens 0 with min 0 and offset -1 gives -1, which
     * is raised to 0 and equals the current value, so nothing is set. moveSens itself is left to
     * the progress listener.
     */
    private void setMoveSensOffset(int offset){
        int move = moveSens+offset;
        if (move<moveSensSeekBar.getMin())move = (int) moveSensSeekBar.getMin();
        else if (move> moveSensSeekBar.getMax())move = (int) moveSensSeekBar.getMax();
        if (move!=moveSens)moveSensSeekBar.setProgress(move);
    }

    /**
     * Same clamping as the move sensitivity, applied to fpsSens[0].
     */
    private void setFpsSensOffset(int offset){
        int move = fpsSens[0]+offset;
        if (move<fpsSensSeekBar.getMin())move = (int) fpsSensSeekBar.getMin();
        else if (move> fpsSensSeekBar.getMax())move = (int) fpsSensSeekBar.getMax();
        if (move!=fpsSens[0])fpsSensSeekBar.setProgress(move);
    }

    /**
     * Empty or null keys are ignored, so both the field and its label keep the previous name.
     */
    private void setResetKey(String key){
        if (!TextUtils.isEmpty(key)){
            resetKey = key;
            resetText.setText(resetKey);
        }
    }

    /**
     * Opens the shared single-key dialog with this view's listener. The chosen key comes back
     * through getKeyName.
     */
    private void showResetKeyDialog(){
        InjectManager.getInstance().showKeySetting(singleKeyListener,getResources().getString(R.string.press_keyboard));
    }

    private boolean resetPending;
    /**
     * Handles the reset-key dialog. When from is 0, a key press is named by mode (mode 2 yields no
     * name). The name is rejected if it matches the function key or any switch key, and otherwise
     * it becomes the reset key and arms resetPending. A later callback with a nonzero from then
     * closes the dialog.
     */
    private SingleKeySettingView.KeySettingListener singleKeyListener = new SingleKeySettingView.KeySettingListener() {
        @Override
        public String getKeyName(int keyCode, int from) {
            // Toasts read: reset key can't equal the function key, and switch key X already
            // exists.
            if (from==0){
                String name = null;
                if (mode==1){
                    BetopKey betopKey = BetopKeyCache.keysByCode.get(keyCode);
                    if (betopKey!=null&&(betopKey.getFlag() & 4)== 4){
                        name = betopKey.getName();
                    }
                }else if (mode==3){
                    if (keyCode!= 9005){
                        name = KeyAlias.keyNames.get(keyCode);
                    }
                }
                if (!TextUtils.isEmpty(name)){
                    if (name.equals(functionKey)){
                        InjectManager.getInstance().showToast("恢复默认按键不能与功能键相同！");
                    }else if (!containsIn2D(name,switchKeys)){
                        setResetKey(name);
                        resetPending = true;
                        return name;
                    }else InjectManager.getInstance().showToast("已存在切换键"+name.replace("KEY_",""));
                }
            }else if (resetPending){
                endResetKeyWait();
            }
            return null;
        }

        @Override
        public void onClose() {
            endResetKeyWait();
        }
    };

    /**
     * Clears the pending flag before dismissing, so a late callback can't dismiss twice through
     * the pending path.
     */
    private void endResetKeyWait(){
        resetPending = false;
        InjectManager.getInstance().dismissKeySetting();
    }

    /**
     * clickMode: 0 is single click and 1 is series click. seriesClickMode: 0 is none, 1 is fast
     * and 2 is manual. seriesClickTimes follows the click seek bar.
     */
    private int clickMode,seriesClickMode,seriesClickTimes;
    /**
     * Acts only on a change. Turning single-click on disables the +/- buttons, freezes and grays
     * the seek bar, and resets the series type to 0. Turning series on reverses that but leaves
     * the series type unselected.
     */
    private void setClickMode(int clickMode){
        if (this.clickMode!=clickMode){
            this.clickMode = clickMode;
            if (this.clickMode==0){
                clickOneImg.setImageResource(R.mipmap.chosen);
                clickMoreImg.setImageResource(R.mipmap.choose);
                clickSeekAddView.setEnabled(false);
                clickSeekMinView.setEnabled(false);
                clickSeekBar.setMove(false);
                clickSeekBar.setThumbColor(R.color.cl_decs_9);
                setSeriesClickMode(0);
            }else {
                clickOneImg.setImageResource(R.mipmap.choose);
                clickMoreImg.setImageResource(R.mipmap.chosen);
                clickSeekAddView.setEnabled(true);
                clickSeekMinView.setEnabled(true);
                clickSeekBar.setMove(true);
                clickSeekBar.setThumbColor(R.color.main_primary_red);
            }
        }
    }

    /**
     * Type 0 is always accepted and grays both options. A nonzero type is applied only in series
     * mode. Example: with clickMode 0, tapping "fast" leaves seriesClickMode at 0.
     */
    private void setSeriesClickMode(int seriesMode){
        if (seriesClickMode!=seriesMode){
            if (seriesMode==0){
                seriesClickMode = seriesMode;
                fastImg.setImageResource(R.mipmap.choose_gray);
                manImg.setImageResource(R.mipmap.choose_gray);
            }else if (clickMode==1){
                seriesClickMode = seriesMode;
                if (seriesClickMode==1){
                    fastImg.setImageResource(R.mipmap.chosen);
                    manImg.setImageResource(R.mipmap.choose);
                }else {
                    fastImg.setImageResource(R.mipmap.choose);
                    manImg.setImageResource(R.mipmap.chosen);
                }
            }
        }
    }

    /**
     * The seek bar's move flag serves as the series-mode gate, so +/- do nothing in single-click
     * mode. The count is clamped to the bar's range, as for sensitivity.
     */
    private void setSeriesClickTimeOffset(int offset){
        if (clickSeekBar.getMove()){
            int move = seriesClickTimes+offset;
            if (move<clickSeekBar.getMin())move = (int) clickSeekBar.getMin();
            else if (move> clickSeekBar.getMax())move = (int) clickSeekBar.getMax();
            if (move!=seriesClickTimes)clickSeekBar.setProgress(move);
        }
    }
}

package com.dortabex.center;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortabex.center.application.AppState;
import com.dortabex.center.bean.CloudKeyBean;
import com.dortabex.center.bean.DeviceInfo;
import com.dortabex.center.bean.GesturePoint;
import com.dortabex.center.bean.KeyMappingData;
import com.dortabex.center.common.prefs.DefaultPrefs;
import com.dortabex.center.ui.adapter.EditableTagAdapter;
import com.dortabex.center.ui.inject.ConfigManager;
import com.dortabex.center.ui.inject.SocketClient;
import com.dortabex.center.ui.widget.DragTextView;
import com.dortabex.center.ui.widget.DragView;
import com.dortabex.center.ui.widget.GestureEdit;
import com.dortabex.center.ui.widget.GestureSettingView;
import com.dortabex.center.ui.widget.InputTimeView;
import com.dortabex.center.ui.widget.ItemStateView;
import com.dortabex.center.ui.widget.kmp.DimensionConstants;
import com.dortabex.center.ui.widget.kmp.KeyTemplateAdapterMainControlView;
import com.dortabex.center.ui.widget.kmp.mapping.TemplateInfo;
import com.dortabex.center.ui.widget.kmp.tipview.ToastView;
import com.dortabex.center.ui.widget.newkeysetting.NewKeyBoardDirSettingView;
import com.dortabex.center.ui.widget.newkeysetting.NewKeyRockerSettingView;
import com.dortabex.center.ui.widget.newkeysetting.NewKeySettingCopyView;
import com.dortabex.center.ui.widget.newkeysetting.NewKeySettingHuapingView;
import com.dortabex.center.ui.widget.newkeysetting.NewKeySettingNomView;
import com.dortabex.center.ui.widget.newkeysetting.NewKeySettingView;
import com.dortabex.center.ui.widget.seekbar.BubbleSeekBar;
import com.dortabex.center.utils.ChannelCommandHandler;
import com.dortabex.center.utils.StringHelper;
import com.google.gson.Gson;
import com.zennemex.injectmotionevent.bean.NormalKey;
import com.zennemex.injectmotionevent.bean.Rocker;
import com.zennemex.injectmotionevent.core.KeyMapManager;
import com.zennemex.injectmotionevent.server.InjectServerTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;


/**
 * The key editor: a key of the user's template dragged to a new place, and its stick resized in the stick's settings, reach the
 * server so once saved; the keyboard's W A S D pad keeps its size in its settings; a key's Long press reaches the server; a key's
 * Move is sent with its settings on Save; a gesture's edited time and moved point are kept at OK; a key's copy, with its own
 * settings, is sent on Save; a copy's copy is refused with its message; a combined key is sent at its place; a keyboard's Aim
 * opens on a pad; a template whose key list holds a null entry loads; the older editor's template rows delete and rename as
 * their buttons say; an ex key and its copy offer no Aim; a Swipe panel keeps a stored Release at the edge.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-xxhdpi")
public class KeyEditorTest {

    /** The editor window a test opened is closed, so the next test's editor opens. */
    @After
    public void closeEditor() {
        ChannelCommandHandler.dismissAdapterWindow();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aDraggedKeyAndAResizedStickAreSentSo() throws Exception {
        // the user's template, chosen on the Templates tab: B at 1700,600, the left stick at 300,700 with a radius of 150
        KeyTemplateAdapterMainControlView editor = editorWith("{\"packageName\":\"com.example.skyracer\","
                + "\"normalKeyList\":[{\"keyName\":\"KEY_B\",\"multiFunctionKeyList\":[{\"keyName\":\"KEY_B\","
                + "\"keyMode\":0,\"position\":{\"X\":1700,\"Y\":600}}]}],\"rockerList\":[{\"rockerType\":\"ROCKET_L\","
                + "\"rockerSize\":150,\"position\":{\"X\":300,\"Y\":700}}]}");
        DragView key = LiveBackend.first(editor.findViewById(R.id.drag_view_container), DragView.class, View::isShown);
        assertNotNull(key);

        AppHost.drag(key.findViewById(R.id.dragView), -300, -150, 10);
        // a tap on the stick opens its settings: the size's + three times and - once (a step of 1 each), then OK
        editor.onClickView(LiveBackend.first(editor, DragView.class, stick -> Integer.valueOf(1009).equals(stick.getTag())));
        NewKeyRockerSettingView settings = LiveBackend.first(editor, NewKeyRockerSettingView.class, View::isShown);
        for (int id : new int[] {R.id.rocker_rocker_size_add, R.id.rocker_rocker_size_add, R.id.rocker_rocker_size_add,
                R.id.rocker_rocker_size_min, R.id.dialog_ok}) {
            settings.findViewById(id).performClick();
        }
        // the save dialog's Save
        editor.onRefresh();
        editor.findViewById(R.id.btn_save).performClick();

        LiveBackend.waitFor(() -> KeyMapManager.normalKeys.get(KeyEvent.KEYCODE_BUTTON_B) != null);
        NormalKey.MultiFunctionKey sent = KeyMapManager.normalKeys.get(KeyEvent.KEYCODE_BUTTON_B).multiFunctionKeyList.get(0);
        assertEquals(1400, sent.position.X, 0.5);
        assertEquals(450, sent.position.Y, 0.5);
        Rocker stick = KeyMapManager.rockerKeys.get(KeyMapManager.codeOf("ROCKET_L"));
        assertEquals(152, stick.rockerSize);
        assertEquals(300, stick.position.X, 0.5);
    }

    /** The keyboard editor's W A S D pad of size 300 (its settings take 100 to 500): its + and OK give 301. */
    @Test
    public void aKeyboardPadKeepsItsSize() {
        KeyMappingData.OrientationKey pad = new Gson().fromJson("{\"keyName\":\"Key_Keyboard_Dir\",\"radiusSize\":300,"
                + "\"moveSpeed\":50,\"topKeyName\":\"W\",\"leftKeyName\":\"A\",\"bottomKeyName\":\"S\",\"rightKeyName\":\"D\"}",
                KeyMappingData.OrientationKey.class);
        NewKeyBoardDirSettingView settings = new NewKeyBoardDirSettingView(RuntimeEnvironment.getApplication(), "Key_Keyboard_Dir", pad, 400, 850, false);
        KeyMappingData.OrientationKey[] saved = new KeyMappingData.OrientationKey[1];
        settings.setKeySettingOnclickListener(new NewKeyBoardDirSettingView.DirSettingListener() {
            @Override
            public void onClose() {
            }

            @Override
            public void onConfirm(KeyMappingData.OrientationKey key) {
                saved[0] = key;
            }

            @Override
            public void onRingWidthChanged(int width) {
            }
        });
        settings.findViewById(R.id.keyboard_dir_size_add).performClick();
        settings.findViewById(R.id.dialog_ok).performClick();
        assertEquals(301, saved[0].getRadiusSize());
        assertEquals(50, saved[0].getMoveSpeed());
    }

    /** B's Aim saved with a keyboard's series click (2 times) opens on a pad, which has no click settings, at its Aim tab; OK keeps its Aim. */
    @Test
    public void aKeyboardsAimOpensOnAPad() {
        KeyMappingData.MultiFunctionKey b = new Gson().fromJson("{\"keyName\":\"KEY_B\",\"keyMode\":12,\"fpsShoot\":{\"relateJostick\":1,"
                + "\"moveSens\":2,\"fpsSens\":[50],\"seriesClickTimes\":2,\"seriesClickMode\":1}}", KeyMappingData.MultiFunctionKey.class);
        NewKeySettingNomView settings = new NewKeySettingNomView(RuntimeEnvironment.getApplication(), "KEY_B", null, b, 1700, 600, false);
        Object[] saved = savedBy(settings);
        assertTrue(settings.findViewById(R.id.fps_all_layout).isSelected());
        settings.findViewById(R.id.dialog_ok).performClick();
        assertEquals(12, ((KeyMappingData.MultiFunctionKey) saved[0]).getKeyMode());
        assertEquals(2, ((KeyMappingData.MultiFunctionKey) saved[0]).getFpsShoot().getMoveSens());
    }

    /** B's settings: the Long press tab, its Time + five times (0.1 each) and OK; the template with it, sent as set_key, gives the server B as a press of 0.5 s. */
    @Test
    public void aLongPressReachesTheServer() {
        KeyMappingData.MultiFunctionKey b = new Gson().fromJson("{\"keyName\":\"KEY_B\",\"keyMode\":1}",
                KeyMappingData.MultiFunctionKey.class);
        NewKeySettingNomView settings = new NewKeySettingNomView(RuntimeEnvironment.getApplication(), "KEY_B", null, b, 1700, 600, false);
        Object[] saved = savedBy(settings);
        for (int id : new int[] {R.id.long_click_layout, R.id.long_click_size_add, R.id.long_click_size_add, R.id.long_click_size_add,
                R.id.long_click_size_add, R.id.long_click_size_add, R.id.dialog_ok}) {
            settings.findViewById(id).performClick();
        }
        KeyMappingData.KeyTemplate template = new Gson().fromJson("{\"packageName\":\"com.example.skyracer\",\"normalKeyList\":[{\"keyName\":\"KEY_B\"}]}",
                KeyMappingData.KeyTemplate.class);
        template.getNormalKeyList().get(0).setMultiFunctionKeyList(Collections.singletonList((KeyMappingData.MultiFunctionKey) saved[0]));
        KeyMapManager.getInstance().setKeys(StringHelper.encode(new Gson().toJson(template)));
        NormalKey.MultiFunctionKey sent = KeyMapManager.normalKeys.get(KeyEvent.KEYCODE_BUTTON_B).multiFunctionKeyList.get(0);
        assertEquals(8, sent.keyMode);
        assertEquals(0.5f, sent.longClickTime, 0.001f);
    }

    /**
     * B recorded as two strokes, the second begun 1390 ms after the first: in the gesture editor point 2's number dragged
     * by -400,200 and its time set to 1200 ms; Back and OK give B's second stroke at that time and place. Then Edit all 300
     * ms, Back and the key's Cancel leave B's saved gesture as it was.
     */
    @Test
    public void aGesturesEditsAreSaved() {
        DefaultPrefs.getInstance().putBoolean("first_edit_gesture", false);
        NewKeySettingNomView settings = new NewKeySettingNomView(RuntimeEnvironment.getApplication(), "KEY_B", null, twoStrokeB(), 1700, 600, false);
        Object[] saved = savedBy(settings);
        GestureSettingView gestures = gesturesOf(settings);
        AppHost.drag(LiveBackend.first(gestures, DragTextView.class, point -> "2".contentEquals(point.getText())), -400, 200, 10);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        gestures.findViewById(R.id.btn_save).performClick();
        GestureEdit editor = LiveBackend.first(gestures, GestureEdit.class, View::isShown);
        LiveBackend.first(editor, TextView.class, time -> "1390ms".contentEquals(time.getText())).performClick();
        ((BubbleSeekBar) editor.findViewById(R.id.time_seekbar)).setProgress(1200);
        editor.findViewById(R.id.dialog_ok).performClick();
        editor.findViewById(R.id.dialog_ok).performClick();
        gestures.findViewById(R.id.btn_back).performClick();
        settings.findViewById(R.id.dialog_ok).performClick();

        KeyMappingData.GestureProp kept = ((KeyMappingData.MultiFunctionKey) saved[0]).getGestureProp();
        GesturePoint down = kept.getGestureList().get(1).getPosList().get(0);
        assertEquals(2200, down.getTime());
        assertEquals(560, down.getX(), 0.5);
        assertEquals(740, down.getY(), 0.5);

        settings = new NewKeySettingNomView(RuntimeEnvironment.getApplication(), "KEY_B", null, (KeyMappingData.MultiFunctionKey) saved[0], 1700, 600, false);
        savedBy(settings);
        gestures = gesturesOf(settings);
        gestures.findViewById(R.id.btn_save).performClick();
        editor = LiveBackend.first(gestures, GestureEdit.class, View::isShown);
        editor.findViewById(R.id.btn_edit_all).performClick();
        ((BubbleSeekBar) editor.findViewById(R.id.time_seekbar)).setProgress(300);
        editor.findViewById(R.id.dialog_ok).performClick();
        editor.findViewById(R.id.dialog_ok).performClick();
        gestures.findViewById(R.id.btn_back).performClick();
        settings.findViewById(R.id.btn_close).performClick();
        assertEquals(0, kept.getGestureDelay());
        assertEquals(2200, kept.getGestureList().get(1).getPosList().get(0).getTime());
    }

    /** B's second stroke given 8000 ms in the time card (Type), over the bar's 5000: OK gives it 8000 ms, and B keeps it. */
    @Test
    public void aGesturesTypedTimeIsKept() {
        DefaultPrefs.getInstance().putBoolean("first_edit_gesture", false);
        NewKeySettingNomView settings = new NewKeySettingNomView(RuntimeEnvironment.getApplication(), "KEY_B", null, twoStrokeB(), 1700, 600, false);
        Object[] saved = savedBy(settings);
        GestureSettingView gestures = gesturesOf(settings);
        gestures.findViewById(R.id.btn_save).performClick();
        GestureEdit editor = LiveBackend.first(gestures, GestureEdit.class, View::isShown);
        LiveBackend.first(editor, TextView.class, time -> "1390ms".contentEquals(time.getText())).performClick();
        editor.findViewById(R.id.input_text).performClick();
        InputTimeView card = null;
        WindowManager windows = RuntimeEnvironment.getApplication().getSystemService(WindowManager.class);
        for (View window : ((ShadowWindowManagerImpl) shadowOf(windows)).getViews()) {
            card = window instanceof InputTimeView found ? found : card;
        }
        assertNotNull(card);
        ((TextView) card.findViewById(R.id.ed_time)).setText("8000");
        card.findViewById(R.id.ok).performClick();
        editor.findViewById(R.id.dialog_ok).performClick();
        assertNotNull(LiveBackend.first(editor, TextView.class, time -> "8000ms".contentEquals(time.getText())));
        editor.findViewById(R.id.dialog_ok).performClick();
        gestures.findViewById(R.id.btn_back).performClick();
        settings.findViewById(R.id.dialog_ok).performClick();

        KeyMappingData.GestureProp kept = ((KeyMappingData.MultiFunctionKey) saved[0]).getGestureProp();
        assertEquals(9000, kept.getGestureList().get(1).getPosList().get(0).getTime());
    }

    /** B of the user's template in Move (keyMode 7), Reverse with a sensitivity of 2: the editor's Save sends B with them. */
    @Test
    public void aKeysMoveIsSentWithItsSettings() throws Exception {
        KeyTemplateAdapterMainControlView editor = editorWith("{\"packageName\":\"com.example.skyracer\","
                + "\"normalKeyList\":[{\"keyName\":\"KEY_B\",\"multiFunctionKeyList\":[{\"keyName\":\"KEY_B\",\"keyMode\":7,"
                + "\"nomMoveRelateProp\":{\"opposite\":1,\"screenRange\":1,\"sensitivity\":2},\"position\":{\"X\":1700,\"Y\":600}}]}]}");
        editor.onRefresh();
        editor.findViewById(R.id.btn_save).performClick();

        LiveBackend.waitFor(() -> KeyMapManager.normalKeys.get(KeyEvent.KEYCODE_BUTTON_B) != null
                && KeyMapManager.normalKeys.get(KeyEvent.KEYCODE_BUTTON_B).multiFunctionKeyList.get(0).keyMode == 7);
        NormalKey.MultiFunctionKey sent = KeyMapManager.normalKeys.get(KeyEvent.KEYCODE_BUTTON_B).multiFunctionKeyList.get(0);
        assertNotNull(sent.nomMoveRelateProp);
        assertEquals(1, sent.nomMoveRelateProp.opposite);
        assertEquals(2, sent.nomMoveRelateProp.sensitivity);
    }

    /**
     * B of the user's template long-pressed: the bubble's Copy key places B's copy; a tap on the copy opens its settings with B's
     * picture, whose Long press 0.5 s at OK the editor's Save sends as B's copy.
     */
    @Test
    public void aKeysCopyIsSentWithIt() throws Exception {
        KeyTemplateAdapterMainControlView editor = editorWith("{\"packageName\":\"com.example.skyracer\","
                + "\"normalKeyList\":[{\"keyName\":\"KEY_B\",\"multiFunctionKeyList\":[{\"keyName\":\"KEY_B\","
                + "\"keyMode\":0,\"position\":{\"X\":1700,\"Y\":600}}]}]}");
        DragView key = LiveBackend.first(editor.findViewById(R.id.drag_view_container), DragView.class, View::isShown);
        key.performLongClick(); // what DragView's runnable does once a finger stays 800 ms
        editor.findViewById(R.id.copy).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        editor.onClickView(LiveBackend.first(editor, DragView.class, copy -> Integer.valueOf(1002 + 2000).equals(copy.getTag())));
        NewKeySettingCopyView settings = LiveBackend.first(editor, NewKeySettingCopyView.class, View::isShown);
        assertNotNull(((ImageView) settings.findViewById(R.id.key_img)).getDrawable());
        for (int id : new int[] {R.id.long_click_layout, R.id.long_click_size_add, R.id.long_click_size_add, R.id.long_click_size_add,
                R.id.long_click_size_add, R.id.long_click_size_add, R.id.dialog_ok}) {
            settings.findViewById(id).performClick();
        }
        editor.onRefresh();
        editor.findViewById(R.id.btn_save).performClick();

        LiveBackend.waitFor(() -> KeyMapManager.normalKeys.get(KeyEvent.KEYCODE_BUTTON_B) != null
                && KeyMapManager.normalKeys.get(KeyEvent.KEYCODE_BUTTON_B).multiFunctionKeyList.get(0).copyNormalKey != null);
        NormalKey.MultiFunctionKey sent = KeyMapManager.normalKeys.get(KeyEvent.KEYCODE_BUTTON_B).multiFunctionKeyList.get(0);
        assertEquals(1, sent.isCopy);
        assertEquals("KEY_Bcopy", sent.copyNormalKey.keyName);
        assertEquals(8, sent.copyNormalKey.keyMode);
        assertEquals(0.5f, sent.copyNormalKey.longClickTime, 0.001f);
        // the copy stands on B: at its middle, a quarter of its height below its top
        assertEquals(key.getLeft() + key.getWidth() / 2, sent.copyNormalKey.position.X, 0.5);
        assertEquals(key.getTop() + key.getHeight() / 4, sent.copyNormalKey.position.Y, 0.5);
    }

    /** The user's template with a null entry before B in B's key list: it loads, and the editor's Save sends B at its place. */
    @Test
    public void aTemplateWithANullKeyLoads() throws Exception {
        KeyTemplateAdapterMainControlView editor = editorWith("{\"packageName\":\"com.example.skyracer\","
                + "\"normalKeyList\":[{\"keyName\":\"KEY_B\",\"multiFunctionKeyList\":[null,{\"keyName\":\"KEY_B\","
                + "\"keyMode\":0,\"position\":{\"X\":1700,\"Y\":600}}]}]}");
        editor.onRefresh();
        editor.findViewById(R.id.btn_save).performClick();

        LiveBackend.waitFor(() -> KeyMapManager.normalKeys.get(KeyEvent.KEYCODE_BUTTON_B) != null);
        NormalKey.MultiFunctionKey sent = KeyMapManager.normalKeys.get(KeyEvent.KEYCODE_BUTTON_B).multiFunctionKeyList.get(0);
        assertEquals(1700, sent.position.X, 0.5);
        assertEquals(600, sent.position.Y, 0.5);
    }

    /** EXKEY1's copy: its settings offer no Aim tab, as an ex key has none. */
    @Test
    public void anExKeysCopyOffersNoAim() {
        KeyMappingData.CopyNormalKey copy = new Gson().fromJson("{\"keyName\":\"EXKEY1copy\",\"keyMode\":1}", KeyMappingData.CopyNormalKey.class);
        NewKeySettingCopyView settings = new NewKeySettingCopyView(RuntimeEnvironment.getApplication(), "EXKEY1copy", null, copy, 1700, 600, false);
        assertEquals(View.GONE, settings.findViewById(R.id.fps_all_layout).getVisibility());
    }

    /** EXKEY1's settings offer no Aim tab, as an ex key has none. */
    @Test
    public void anExKeyOffersNoAim() {
        KeyMappingData.MultiFunctionKey key = new Gson().fromJson("{\"keyName\":\"EXKEY1\",\"keyMode\":1}", KeyMappingData.MultiFunctionKey.class);
        NewKeySettingNomView settings = new NewKeySettingNomView(RuntimeEnvironment.getApplication(), "EXKEY1", null, key, 1700, 600, false);
        assertEquals(View.GONE, settings.findViewById(R.id.fps_all_layout).getVisibility());
    }

    /** B's Swipe panel set to Range, then given B's stored Full screen with Release at the edge: it keeps the release. */
    @Test
    public void aSwipesStoredEdgeReleaseIsKept() {
        NewKeySettingHuapingView swipe = new NewKeySettingHuapingView(RuntimeEnvironment.getApplication(), new ItemStateView() {
            public void updateState(boolean selected, int returnValue) { }
            public int getStatus() { return 0; }
            public void setHint(String currentCount) { }
        }, false);
        swipe.findViewById(R.id.huaping_negative).performClick();
        swipe.setData(new Gson().fromJson("{\"keyName\":\"KEY_B\",\"keyMode\":6,\"slideScreenProp\":{\"screenRange\":1,"
                + "\"borderRelease\":1,\"relateJostick\":1,\"rockerSize\":2,\"sensitivity\":1,\"time\":1}}", KeyMappingData.MultiFunctionKey.class));
        assertEquals(1, swipe.getData().getSlideScreenProp().getBorderRelease());
    }

    /** B recorded as two strokes, the second begun 1390 ms after the first. */
    private static KeyMappingData.MultiFunctionKey twoStrokeB() {
        return new Gson().fromJson("{\"keyName\":\"KEY_B\",\"keyMode\":3,\"gestureProp\":{\"gestureList\":["
                + "{\"posList\":[{\"action\":0,\"time\":1000,\"x\":960,\"y\":540},{\"action\":1,\"time\":1080,\"x\":960,\"y\":540}]},"
                + "{\"posList\":[{\"action\":0,\"time\":2390,\"x\":960,\"y\":540},{\"action\":1,\"time\":2700,\"x\":1260,\"y\":540}]}]}}",
                KeyMappingData.MultiFunctionKey.class);
    }

    /** The settings shown in an activity, with their gesture editor opened. */
    private static GestureSettingView gesturesOf(NewKeySettingNomView settings) {
        Robolectric.setupActivity(Activity.class).setContentView(settings);
        settings.findViewById(R.id.gesture_record).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return LiveBackend.first(settings, GestureSettingView.class, View::isShown);
    }

    /** Where the key's settings put the key at OK. */
    private static Object[] savedBy(NewKeySettingView settings) {
        Object[] saved = new Object[1];
        settings.setKeySettingCallbackListener(new NewKeySettingView.KeySettingCallback() {
            @Override
            public void onSave(Object data) {
                saved[0] = data;
            }

            @Override
            public void onCancel() {
            }
        });
        return saved;
    }

    /** The key editor over the game, connected to a server, with the user's template of this keyTemplate chosen. */
    private static KeyTemplateAdapterMainControlView editorWith(String keyTemplate) throws Exception {
        DefaultPrefs.getInstance().putInt("inject_server_port", InjectServerTest.server());
        SocketClient.getInstance().init();
        LiveBackend.waitFor(() -> SocketClient.isConnect);
        KeyMapManager.normalKeys = new SparseArray<>(); // the server's keys of an earlier test are not this one's
        // a pad with every key; the editor's guide was seen before
        DeviceInfo.supportKeys = -1;
        DefaultPrefs.getInstance().putBoolean("key_is_first_enter_key_adapter_view", false);
        AppState.selectedTag = "com.example.skyracer";
        // the game's screen, where the editor's window stands
        ConfigManager.getInstance().getConfiguration(AppState.selectedTag).setWidth(1920);
        ConfigManager.getInstance().getConfiguration(AppState.selectedTag).setHeight(1080);
        ChannelCommandHandler.showAdapterWindow(AppState.selectedTag);
        shadowOf(Looper.getMainLooper()).idle();
        KeyTemplateAdapterMainControlView editor = null;
        WindowManager windows = RuntimeEnvironment.getApplication().getSystemService(WindowManager.class);
        for (View window : ((ShadowWindowManagerImpl) shadowOf(windows)).getViews()) {
            editor = window instanceof KeyTemplateAdapterMainControlView found ? found : editor;
        }
        assertNotNull(editor);
        editor.onTemplateSelected(new TemplateInfo.Builder().withCloudKeyBean(new Gson().fromJson(
                "{\"templateId\":\"1\",\"templateName\":\"Sky Racer default\"}", CloudKeyBean.class))
                .withJoystickTemplate(new Gson().fromJson("{\"keyTemplate\":" + keyTemplate + "}", KeyMappingData.JoystickTemplate.class)).build());
        shadowOf(Looper.getMainLooper()).idle();
        return editor;
    }

    /** B's copy held: its bubble's Copy key copies nothing and says so. */
    @Test
    public void aCopysCopyIsRefused() throws Exception {
        KeyTemplateAdapterMainControlView editor = editorWith("{\"packageName\":\"com.example.skyracer\","
                + "\"normalKeyList\":[{\"keyName\":\"KEY_B\",\"multiFunctionKeyList\":[{\"keyName\":\"KEY_B\","
                + "\"keyMode\":0,\"position\":{\"X\":1700,\"Y\":600}}]}]}");
        LiveBackend.first(editor.findViewById(R.id.drag_view_container), DragView.class, View::isShown).performLongClick();
        editor.findViewById(R.id.copy).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        LiveBackend.first(editor, DragView.class, copy -> Integer.valueOf(1002 + 2000).equals(copy.getTag())).performLongClick();
        editor.findViewById(R.id.copy).performClick();
        assertEquals("A copy can't be copied again", ((TextView) LiveBackend.first(editor, ToastView.class, View::isShown)
                .findViewById(R.id.tips)).getText().toString());
    }

    /**
     * TEAM LB A, the first icon of the Key library's Combined keys, dragged 900 px right onto the panel: the editor's Save sends
     * it at the place it was dropped.
     */
    @Test
    public void aCombinedKeyIsSentAtItsPlace() throws Exception {
        KeyTemplateAdapterMainControlView editor = editorWith("{\"packageName\":\"com.example.skyracer\","
                + "\"normalKeyList\":[{\"keyName\":\"KEY_B\",\"multiFunctionKeyList\":[{\"keyName\":\"KEY_B\","
                + "\"keyMode\":0,\"position\":{\"X\":1700,\"Y\":600}}]}]}");
        editor.findViewById(R.id.key_library).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        editor.findViewById(R.id.team_key).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View icon = LiveBackend.first(editor, ImageView.class, shown -> shown.getId() == R.id.key_library_icon && shown.isShown());
        assertNotNull(icon);
        DragView key = LiveBackend.first(editor, DragView.class, team -> Integer.valueOf(2135).equals(team.getTag()));
        int x = key.getLeft() + DimensionConstants.defaultDimension;
        int y = key.getTop() + DimensionConstants.defaultDimension;
        AppHost.drag(icon, 900, 0, 10);
        editor.onRefresh();
        editor.findViewById(R.id.btn_save).performClick();

        LiveBackend.waitFor(() -> KeyMapManager.keyNameToCode.containsKey("GROUP_L1_A"));
        NormalKey.MultiFunctionKey sent = KeyMapManager.normalKeys.get(KeyMapManager.keyNameToCode.get("GROUP_L1_A")).multiFunctionKeyList.get(0);
        assertEquals(x + 900, sent.position.X, 0.5);
        assertEquals(y, sent.position.Y, 0.5);
    }

    /** A row of the older editor's template list: its delete asks to delete the template, its edit to rename it. */
    @Test
    public void aTemplateRowsDeleteAndEditDoTheirOwnJobs() {
        java.util.List<String> asked = new ArrayList<>();
        EditableTagAdapter adapter = new EditableTagAdapter(null, new ArrayList<>(java.util.List.of("Mine")));
        adapter.setListener(new EditableTagAdapter.TagActionListener() {
            public void onItemClick(View v, String text) { asked.add("use " + text); }
            public void onItemDelete(View v, String text) { asked.add("delete " + text); }
            public void onItemEdit(View v, String text) { asked.add("rename " + text); }
            public void onItemMove(int from, int to) { }
        });
        EditableTagAdapter.TagViewHolder row = adapter.onCreateViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 0);
        adapter.onBindViewHolder(row, 0);
        row.itemView.findViewById(R.id.delete).performClick();
        row.itemView.findViewById(R.id.edit).performClick();
        assertEquals(java.util.List.of("delete Mine", "rename Mine"), asked);
    }
}

package com.dortabex.center.ui.widget.kmp.mapping;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;

import com.dortabex.center.bean.CloudKeyBean;
import com.dortabex.center.bean.KeyVirtualData;
import com.dortabex.center.business.manager.TemplateDbManager;
import com.dortabex.center.common.prefs.DefaultPrefs;
import com.dortabex.center.common.util.StringUtils;
import com.dortabex.center.ui.widget.DragView;
import com.dortabex.center.ui.widget.VirtualImageView;
import com.dortabex.center.ui.widget.kmp.editor.CloudTemplateHelper;
import com.dortabex.center.ui.widget.kmp.editor.KeyNamePresenter;
import com.dortabex.center.ui.widget.kmp.listener.MappingActions;
import com.dortabex.center.ui.widget.kmp.listener.OnStringCallback;
import com.dortabex.center.utils.LogUtils2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * State shared by one key-mapping editor and its helpers: the template being edited, the views
 * drawn for its keys, and the listeners through which the helpers reach the editor. The gamepad
 * editor uses a GamepadConfig, the keyboard-and-mouse editor a MouseConfig.
 */
public abstract class KmpConfig {

    private Context context;
    /** Package tag of the game whose template is edited. */
    private String selectedTag;
    private String userLabel;
    /** Input mode (InputModeUtils.getInputMode()) the template belongs to. */
    private int templateId;
    private String title;
    private TemplateInfo templateInfo;
    private TemplateInfo appliedTemplateInfo;
    private boolean modified;
    private List<CloudKeyBean> cloudKeys;
    private int screenWidth;
    private int screenHeight;

    private MappingActions mappingActions;
    private OnStringCallback widgetListener;
    private View.OnLongClickListener longClickListener;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, Object> extras = new HashMap<>();
    private final SparseArray<DragView> dragViews = new SparseArray<>();
    private final SparseArray<ImageView> imageViews = new SparseArray<>();
    private final SparseArray<View> views = new SparseArray<>();
    private final SparseArray<VirtualImageView> virtualImages = new SparseArray<>();
    private final List<KeyVirtualData> keyVirtualList = new ArrayList<>();

    private KeyNamePresenter dialogHelper;
    private CloudTemplateHelper cloudTemplateHelper;
    private TemplateDbManager templateDbManager;

    /** True for the keyboard-and-mouse editor (a MouseConfig). */
    public abstract boolean isVipUser();

    /** Key codes the editor's key library offers. */
    public abstract int[] getKeyCodes();

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setClickListener(String selectedTag) {
        this.selectedTag = selectedTag;
    }

    public String getTemplateName() {
        return selectedTag;
    }

    public String getPackageName() {
        return selectedTag;
    }

    public void setLabel(String userLabel) {
        this.userLabel = userLabel;
    }

    public int getTemplateId() {
        return templateId;
    }

    public void setTemplateId(int templateId) {
        this.templateId = templateId;
    }

    /** The input mode; mode 2 keeps its combos apart under the tag + "single". */
    public int checkAccount() {
        return templateId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public TemplateInfo getTemplateInfo() {
        return templateInfo;
    }

    public void setTemplateInfo(TemplateInfo templateInfo) {
        this.templateInfo = templateInfo;
    }

    /** The template last applied to the game. */
    public TemplateInfo loadTemplate() {
        return appliedTemplateInfo;
    }

    public void updateTemplate(TemplateInfo templateInfo) {
        this.appliedTemplateInfo = templateInfo;
    }

    public void setAppliedTemplateInfo(TemplateInfo templateInfo) {
        this.appliedTemplateInfo = templateInfo;
    }

    public boolean isModified() {
        return modified;
    }

    public void setModified(boolean modified) {
        this.modified = modified;
    }

    public void setChanged(boolean changed) {
        this.modified = changed;
    }

    public List<CloudKeyBean> getCloudKeys() {
        return cloudKeys;
    }

    public void setCloudKeys(List<CloudKeyBean> cloudKeys) {
        this.cloudKeys = cloudKeys;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    public void setScreenSize(int screenWidth, int screenHeight) {
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
    }

    /** Counts as logged in when the decoded stored account name is non-empty. */
    public boolean isLoggedIn() {
        return !TextUtils.isEmpty(StringUtils.decode(DefaultPrefs.getInstance().getString("key_account_name", "")));
    }

    public void log(String tag, String message) {
        LogUtils2.logDebug(tag, message);
    }

    /** The editor view, which takes the helpers' requests. */
    public MappingActions getDragListener() {
        return mappingActions;
    }

    public void setDragListener(MappingActions mappingActions) {
        this.mappingActions = mappingActions;
    }

    /** The key library panel, which shows the template's name. */
    public OnStringCallback getWidgetListener() {
        return widgetListener;
    }

    public OnStringCallback getTemplateNameView() {
        return widgetListener;
    }

    public void setWidgetListener(OnStringCallback widgetListener) {
        this.widgetListener = widgetListener;
    }

    public View.OnLongClickListener getLongClickListener() {
        return longClickListener;
    }

    public void setLongClickListener(View.OnLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    public void setOnKeyLongClickListener(View.OnLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    public Handler getHandler() {
        return handler;
    }

    public Map<String, Object> getExtras() {
        return extras;
    }

    public SparseArray<DragView> getDragViews() {
        return dragViews;
    }

    public SparseArray<ImageView> getImageViews() {
        return imageViews;
    }

    public SparseArray<View> getViews() {
        return views;
    }

    public SparseArray<VirtualImageView> getVirtualImages() {
        return virtualImages;
    }

    public List<KeyVirtualData> getKeyVirtualList() {
        return keyVirtualList;
    }

    /** Names, saves and renames the template through dialogs. */
    public KeyNamePresenter getDialogHelper() {
        if (dialogHelper == null) {
            dialogHelper = new KeyNamePresenter(this);
        }
        return dialogHelper;
    }

    /** Fetches, saves and renames the user's cloud templates. */
    public CloudTemplateHelper getMyTemplateManager() {
        if (cloudTemplateHelper == null) {
            cloudTemplateHelper = new CloudTemplateHelper(this);
        }
        return cloudTemplateHelper;
    }

    /** Local template store. */
    public TemplateDbManager getTemplateDbManager() {
        if (templateDbManager == null) {
            templateDbManager = new TemplateDbManager();
        }
        return templateDbManager;
    }

    /** Clears the per-template state kept for the keys. */
    public void reset() {
        extras.clear();
        modified = false;
    }
}

/*
 * Serves as the base for floating panels that list the recommended key templates for one template
 * key. The constructor runs a fixed sequence. Subclass state is set up first. Then the key and
 * listeners are copied out of TemplateParams, and a device type is chosen from
 * BluetoothDeviceUtils. Template names are gathered from the matching InjectKeyManager table, the
 * subclass layout is inflated, and the subclass bind hooks run last. Subclasses read the protected
 * key, listeners, deviceType and templateNames, and all of these are filled before bindViews runs.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.dortabex.center.bean.KeyMappingData;
import com.dortabex.center.ui.listener.TemplateActionListener2;
import com.dortabex.center.ui.listener.TemplateSelectListener;
import com.dortabex.center.ui.inject.InjectKeyManager;
import com.dortabex.center.utils.BluetoothDeviceUtils;
import com.dortabex.center.utils.LogUtils2;

import java.util.ArrayList;
import java.util.List;

public abstract class RecommendKeyTemplateBaseView extends RelativeLayout {

    protected TemplateActionListener2 actionListener;

    protected TemplateSelectListener selectionCallback;

    protected String templateKey;

    /**
     * Held only so bindParams can copy its values. It is assigned after initState, so initState
     * must not read it.
     */
    private TemplateParams params;

    /**
     * Set by detectDeviceType to 4, 2, 3 or 1. collectTemplates and subclasses use 4 and 2 to pick
     * their own mapping tables, while 3 and 1 share the default table.
     */
    protected int deviceType;

    /**
     * Filled in list order by collectTemplates before inflation. Entries with a null template or a
     * null name are left out, and duplicate names are kept.
     */
    protected List<String> templateNames = new ArrayList<>();

    public RecommendKeyTemplateBaseView(Context context, TemplateParams params) {
        super(context);
        // initState runs before every other step and before subclass field initializers. A
        // subclass field assigned here or in the bind hooks must therefore not also have an
        // initializer in its declaration, or it would be reset once this constructor returns.
        initState();
        this.params = params;
        bindParams();
        // Must run after bindParams and before inflateLayout, because collectTemplates needs both
        // templateKey and deviceType.
        detectDeviceType();
        inflateLayout();
        // Runs after inflation so that findViewById in subclasses can reach the layout's children.
        bindViews();
        afterBind();
    }

    public abstract void initState();

    public void bindParams() {
        LogUtils2.logDebug("RecommendKeyTemplateBaseView  4");
        this.templateKey = params.getKey();

        this.selectionCallback = params.getCallback();

        this.actionListener = params.getListener();
    }

    private void inflateLayout() {
        // Names are collected before the layout is inflated, so they are ready when bindViews
        // builds views from them.
        collectTemplates();
        LayoutInflater.from(getContext()).inflate(getLayoutResId(), this);
    }

    /**
     * Example: with deviceType 4, suppose the virtual table entry's list holds a template named A,
     * a null, and a template with a null name. templateNames then gains only A, and A's key
     * template is marked as recommended. A missing table entry or a null list leaves templateNames
     * empty.
     */
    private void collectTemplates() {
        LogUtils2.logDebug("RecommendKeyTemplateBaseView  6");
        if (deviceType == 4) {
            if (InjectKeyManager.virtualRecommendMappings.get(this.templateKey) != null) {
                KeyMappingData keyMappingData = InjectKeyManager.virtualRecommendMappings.get(this.templateKey);
                if (keyMappingData.getJoystickTemplateList() != null) {
                    for (KeyMappingData.JoystickTemplate joystickTemplate : keyMappingData.getJoystickTemplateList()) {
                        if (joystickTemplate == null) {
                            continue;
                        }
                        if (joystickTemplate.getTemplateName() != null) {
                            templateNames.add(joystickTemplate.getTemplateName());
                            KeyMappingData.KeyTemplate keyTemplate = joystickTemplate.getKeyTemplate();
                            if (keyTemplate != null) {
                                keyTemplate.setRecommendTemplate(true);
                            }
                        }
                    }
                }
            }
        } else if (deviceType == 2) {
            if (InjectKeyManager.singleRecommendMappings.get(this.templateKey) != null) {
                KeyMappingData keyMappingData = InjectKeyManager.singleRecommendMappings.get(this.templateKey);
                if (keyMappingData.getJoystickTemplateList() != null) {
                    for (KeyMappingData.JoystickTemplate joystickTemplate : keyMappingData.getJoystickTemplateList()) {
                        if (joystickTemplate == null) {
                            continue;
                        }
                        if (joystickTemplate.getTemplateName() != null) {
                            templateNames.add(joystickTemplate.getTemplateName());
                            KeyMappingData.KeyTemplate keyTemplate = joystickTemplate.getKeyTemplate();
                            if (keyTemplate != null) {
                                keyTemplate.setRecommendTemplate(true);
                            }
                        }
                    }
                }
            }
        } else {
            // Device types 1 and 3 both read the shared recommendMappings table.
            if (InjectKeyManager.recommendMappings.get(this.templateKey) != null) {
                KeyMappingData keyMappingData = InjectKeyManager.recommendMappings.get(this.templateKey);
                if (keyMappingData.getJoystickTemplateList() != null) {
                    for (KeyMappingData.JoystickTemplate joystickTemplate : keyMappingData.getJoystickTemplateList()) {
                        if (joystickTemplate == null) {
                            continue;
                        }
                        if (joystickTemplate.getTemplateName() != null) {
                            templateNames.add(joystickTemplate.getTemplateName());
                            KeyMappingData.KeyTemplate keyTemplate = joystickTemplate.getKeyTemplate();
                            if (keyTemplate != null) {
                                keyTemplate.setRecommendTemplate(true);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * The checks run in priority order. With the virtual toggle on, deviceType is 4 even if the
     * special subclass or direction mode checks would also pass.
     */
    private void detectDeviceType() {
        LogUtils2.logDebug("RecommendKeyTemplateBaseView  5");
        if (BluetoothDeviceUtils.isVirtualToggleOn()) {
            deviceType = 4;
        } else if (BluetoothDeviceUtils.isSpecialSubClass()) {
            deviceType = 2;
        } else if (BluetoothDeviceUtils.isDirectionMode()) {
            deviceType = 3;
        } else {
            deviceType = 1;
        }
    }

    public abstract void bindViews();

    public abstract void afterBind();

    public abstract int getLayoutResId();

    /**
     * Plain holder passed to the constructor. Any field left unset reaches the view as null; the
     * listeners are null-checked everywhere the subclasses shown here use them.
     */
    public static class TemplateParams {
        private String key;
        private TemplateSelectListener callback;
        private TemplateActionListener2 listener;

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public TemplateSelectListener getCallback() {
            return callback;
        }

        public void setCallback(TemplateSelectListener callback) {
            this.callback = callback;
        }

        public TemplateActionListener2 getListener() {
            return listener;
        }

        public void setListener(TemplateActionListener2 listener) {
            this.listener = listener;
        }
    }
}

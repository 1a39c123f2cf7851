/*
 * Hosts the key-mapping configuration panel. A left tab controller switches a shared container
 * between sub-panels for the key library, templates, settings and tutorials, and tab 5 opens
 * another screen instead. Each sub-panel is built the first time its tab is chosen and added once
 * to configContainer. After that it is only switched between GONE and VISIBLE. Which library panel
 * is built, and which type the connector is cast to, depends on what connector.isVipUser() returns
 * at that moment. Separate retract and expand buttons collapse and restore the panel through the
 * base class's content hooks.
 */
package com.dortabex.center.ui.widget.kmp.singleview;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.dortabex.center.R;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.common.prefs.DefaultPrefs;
import com.dortabex.center.common.util.StringUtils;
import com.dortabex.center.ui.fragment.FragmentLauncher;
import com.dortabex.center.ui.widget.kmp.base.BaseMappingSingleView;
import com.dortabex.center.ui.widget.kmp.component.KeyCourseControlView;
import com.dortabex.center.ui.widget.kmp.component.KeyLibraryControlView;
import com.dortabex.center.ui.widget.kmp.component.KeySettingControlView;
import com.dortabex.center.ui.widget.kmp.component.KeyTmpControlView;
import com.dortabex.center.ui.widget.kmp.component.KeyboardLibraryControlView;
import com.dortabex.center.ui.widget.kmp.component.LeftControllerView;
import com.dortabex.center.ui.widget.kmp.listener.MarkerListener;
import com.dortabex.center.ui.widget.kmp.listener.OnIntCallback;
import com.dortabex.center.ui.widget.kmp.mapping.GamepadConfig;
import com.dortabex.center.ui.widget.kmp.mapping.KmpConfig;
import com.dortabex.center.ui.widget.kmp.mapping.MouseConfig;
import com.dortabex.center.utils.LogUtils2;

public class KeyConfigSingleView extends BaseMappingSingleView{

    private MarkerListener listener4;

    /**
     * Passed to the controller view and to every sub-panel. Its concrete type must match
     * isVipUser, because the library code casts it to MouseConfig or GamepadConfig.
     */
    private KmpConfig connector;
    private LeftControllerView controllerView;
    private RelativeLayout configContainer;
    private View currentView;

    private View retractView;
    private View expandButton;

    private View panelView;

    private KeyLibraryControlView libraryControlView;
    private KeyTmpControlView tmpControlView;
    private KeySettingControlView settingControlView;
    private KeyCourseControlView courseControlView;
    private KeyboardLibraryControlView keyboardLibraryControlView;


    public KeyConfigSingleView(@NonNull Context context, KmpConfig connector, String pageTag) {
        super(context, pageTag);
        this.connector = connector;
        initView();
    }

    private void initView(){
        LayoutInflater.from(ZApplication.getAppContext()).inflate(R.layout.key_config_single_view, this);

        panelView = findViewById(R.id.panel);
        // The empty listener makes the panel clickable. Taps on its background are consumed here
        // instead of reaching views underneath it.
        panelView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        configContainer = (RelativeLayout)findViewById(R.id.key_config_container);
        controllerView = (LeftControllerView)findViewById(R.id.left_controller_view);
        controllerView.setKeyLayoutAssociationConnector(connector);
        controllerView.setListener(new OnIntCallback() {
            @Override
            public void onIndexChanged(int index) {
                // Index 5 is not a sub-panel and leaves this panel for another screen. Every other
                // index goes to showControl, which has cases only for 1 to 4.
                if(index==5){
                    //有账号时打开账号页面
                    if(!TextUtils.isEmpty(StringUtils.decode(DefaultPrefs.getInstance().getString("key_account_name","")))){
                        FragmentLauncher.startFragment(getContext(),4152,null, Intent.FLAG_ACTIVITY_NEW_TASK);
                    }else{
                        // Without an account name, the app detail screen for the connector's
                        // current template name opens instead.
                        FragmentLauncher.openAppDetail(getContext(),connector.getTemplateName());
                    }
                }else {
                    showControl(index);
                }
            }
        });

        retractView = findViewById(R.id.retract);
        // Retract runs onContentBind, which collapses the panel and leaves only the expand button.
        // Expand runs onContentRecycle, which reverses that.
        retractView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onContentBind();
            }
        });
        expandButton = findViewById(R.id.expand);
        expandButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onContentRecycle();
            }
        });

    }

    /**
     * Hides each sub-panel that has already been built, then shows the given one. The null checks
     * cover sub-panels whose tab was never chosen. Of the two library views, only the one matching
     * the current isVipUser value is hidden here.
     */
    private void showPanel(View view){
        if(connector.isVipUser()){
            if(keyboardLibraryControlView != null){
                keyboardLibraryControlView.setVisibility(GONE);
            }
        }else {
            if(libraryControlView != null){
                libraryControlView.setVisibility(GONE);
            }
        }
        if(tmpControlView != null){
            tmpControlView.setVisibility(GONE);
        }
        if(settingControlView != null){
            settingControlView.setVisibility(GONE);
        }
        if(courseControlView != null){
            courseControlView.setVisibility(GONE);
        }

        view.setVisibility(VISIBLE);
        currentView = view;
        // The library views get a refresh 200 ms after being shown: the keys not on the panel go
        // back over their icons, the keys on it stay. The connector is cast by
        // isVipUser, so its concrete type must be MouseConfig when the flag is true and
        // GamepadConfig when it is false, or the cast throws ClassCastException.
        if(view instanceof KeyLibraryControlView || view instanceof KeyboardLibraryControlView){
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(connector.isVipUser()){

                        ((MouseConfig)connector).getMouseListener().refreshKeyPositions();
                    }else {
                        GamepadConfig config = ((GamepadConfig)connector);
                        config.getDragHandler().resetRockerViews();
                        config.getDragHandler().refreshImageKeys();
                        config.getDragHandler().refreshKeyPositions();
                    }
                }
            },200);
        }
    }

    /**
     * Lets outside code switch tabs: the controller's tab highlight moves first, then the matching
     * sub-panel is shown. An index of 5 passed here reaches showControl, which has no case for it.
     */
    public void selectMenu(int index){
        controllerView.selectTab(index);
        showControl(index);
    }

    /**
     * Creates each sub-panel lazily and reuses it afterwards. Type 1 picks the mouse or gamepad
     * library from isVipUser. Any type outside 1 to 4 leaves the container unchanged.
     */
    private void showControl(int type){
        switch (type){
            case 1://按键库
                if(connector.isVipUser()){
                    if(keyboardLibraryControlView == null){
                        // This branch needs a MouseConfig connector for the cast, and the other
                        // branch a GamepadConfig.
                        keyboardLibraryControlView = new KeyboardLibraryControlView(getContext(),(MouseConfig)connector);
                        configContainer.addView(keyboardLibraryControlView);
                        LogUtils2.logDebug("inflate keyboardLibraryControlView");
                    }
                    showPanel(keyboardLibraryControlView);
                }else {
                    if(libraryControlView == null){
                        libraryControlView = new KeyLibraryControlView(getContext(),(GamepadConfig)connector);
                        configContainer.addView(libraryControlView);
                        LogUtils2.logDebug("inflate libraryControlView");
                    }
                    showPanel(libraryControlView);
                }
                break;
            case 2://模板
                if(tmpControlView == null){
                    tmpControlView = new KeyTmpControlView(getContext(),connector);
                    configContainer.addView(tmpControlView);
                    LogUtils2.logDebug("inflate keyTmpControlView");
                }
                showPanel(tmpControlView);
                break;
            case 3://设置
                if(settingControlView == null){
                    settingControlView = new KeySettingControlView(getContext(),connector);
                    configContainer.addView(settingControlView);
                    LogUtils2.logDebug("inflate keySettingControlView");
                }
                showPanel(settingControlView);
                break;
            case 4://教程
                if(courseControlView == null){
                    courseControlView = new KeyCourseControlView(getContext(),connector);
                    configContainer.addView(courseControlView);
                    LogUtils2.logDebug("inflate keyCourseControlView");
                }
                showPanel(courseControlView);
                break;
        }
    }


    @Override
    public void onContentCreate() {
        hide();
        dispatchPageTag();
    }

    @Override
    protected void onContentBind() {
        // Collapsed state: the panel and retract button become INVISIBLE, so they keep their
        // layout space, and only the expand button stays visible.
        panelView.setVisibility(INVISIBLE);
        retractView.setVisibility(INVISIBLE);
        expandButton.setVisibility(VISIBLE);
    }

    @Override
    protected void onContentRecycle() {
        panelView.setVisibility(VISIBLE);
        retractView.setVisibility(VISIBLE);
        expandButton.setVisibility(INVISIBLE);
    }

    public void setListener(MarkerListener listener) {
        this.listener4 = listener;
    }

}

/*
 * Key template panel with two tabs that swap one of two template lists into a single FrameLayout,
 * and buttons that pass close, add-key and save actions to the shared KmpConfig. The "my" list is
 * built at construction and shown first; the recommended list is built on first selection, and
 * both are then kept and re-added on later switches. onClick keeps myTabSelected and the two tab
 * highlights in step. The device name label is filled once at construction, and the key name label
 * is filled at construction and again by each setKeyName call.
 */
package com.dortabex.center.ui.widget.kmp.component;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortabex.center.R;
import com.dortabex.center.application.AppState;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.bean.CloudKeyBean;
import com.dortabex.center.common.util.ViewFinder;
import com.dortabex.center.ui.widget.kmp.mapping.KmpConfig;
import com.dortabex.center.ui.widget.kmp.component.keyTemplate.MyCloudKeyTemplateView;
import com.dortabex.center.ui.widget.kmp.component.keyTemplate.RecommendKeyTemplateView;
import com.dortabex.center.utils.ControllerNames;

import java.util.List;

/**
 * Implements OnClickListener itself: initView registers this instance on both tabs and the close,
 * add-key and save buttons, and onClick tells them apart by view id.
 */
public class KeyTmpControlView extends RelativeLayout implements View.OnClickListener{
    private TextView officialTab;
    private TextView myTab;
    private RecommendKeyTemplateView officialTemplateView;//预设模板列表
    private MyCloudKeyTemplateView myTemplateView;
    /**
     * True by default, so the "my" template list is the one shown first.
     */
    private boolean myTabSelected = true;
    private TextView deviceNameView;//设备名称
    private FrameLayout contentContainer;//模板控制器与正式模板切换选择组件
    /**
     * Starts empty, so the key name label shows nothing until setKeyName receives a non-null name.
     */
    private String keyName = "";//键位名称
    private TextView keyNameView;

    private KmpConfig mappingController;

    public KeyTmpControlView(Context context, AttributeSet attrs, int defStyleAttr,KmpConfig view) {
        super(context, attrs, defStyleAttr);
        // Assigned before initView because initView passes it to the MyCloudKeyTemplateView it
        // creates.
        mappingController = view;
        initView();
        // Must run after initView, which looks up deviceNameView.
        showDeviceName();

    }

    /**
     * Delegates to the four-argument constructor with null attributes and default style 0, where
     * the view is actually built.
     */
    public KeyTmpControlView(Context context,KmpConfig view) {
        this(context, null,view);
        mappingController = view;
    }

    public KeyTmpControlView(Context context, AttributeSet attrs,KmpConfig view) {
        this(context, attrs, 0,view);
        mappingController = view;
    }

    private void initView(){
        final Context mContext = ZApplication.getAppContext();
        //添加模板控制器
        LayoutInflater.from(mContext).inflate(R.layout.key_tmp_control_view, this);
        //tab上方切换按钮
        myTab = (TextView) ViewFinder.findViewWithClick(this,R.id.key_control_my,this);
        officialTab = (TextView) ViewFinder.findViewWithClick(this,R.id.key_control_official,this);
        //关闭按钮
        ViewFinder.findViewWithClick(KeyTmpControlView.this, R.id.key_control_close,this);
        //添加键位
        ViewFinder.findViewWithClick(KeyTmpControlView.this, R.id.key_control_add_key,this);
        //保存
        ViewFinder.findViewWithClick(KeyTmpControlView.this, R.id.key_control_save,this);

        //设备名称
        deviceNameView = (TextView) ViewFinder.findView(KeyTmpControlView.this, R.id.key_control_device_name);

        //键位名称
        keyNameView = (TextView) ViewFinder.findView(KeyTmpControlView.this, R.id.key_control_key_name);
        keyNameView.setText(keyName);

        //默认模板内容
        contentContainer = (FrameLayout) ViewFinder.findView(KeyTmpControlView.this, R.id.key_control_content_view);


        // Highlights follow myTabSelected so the initial tab matches the list added below.
        myTab.setSelected(myTabSelected);
        officialTab.setSelected(!myTabSelected);

        contentContainer.removeAllViews();
        // Built once and kept; each switch back to this tab re-adds this same instance rather than
        // a new one.
        myTemplateView = new MyCloudKeyTemplateView(getContext(),mappingController);
        myTemplateView.setParentView(this);
        contentContainer.addView(myTemplateView);
    }

    //显示设备名称，为空时显示“无”
    private void showDeviceName(){
        String name = ControllerNames.toDisplayName(AppState.userIdText);
        // TextUtils.isEmpty covers both null and "", so either result falls back to "无".
        if (TextUtils.isEmpty(name)) {
            name = "无";
        }
        deviceNameView.setText(name);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.key_control_my:
                myTabSelected = true;
                myTab.setSelected(true);
                officialTab.setSelected(false);
                // Clearing first keeps exactly one list in the container and detaches the list
                // being re-added, since addView throws for a child that still has a parent.
                contentContainer.removeAllViews();
                contentContainer.addView(myTemplateView);

                break;
            case R.id.key_control_official:
                myTabSelected = false;
                myTab.setSelected(false);
                officialTab.setSelected(true);
                // Created only on first selection, then reused.
                if (officialTemplateView == null) {
                    officialTemplateView = new RecommendKeyTemplateView(getContext(),mappingController);
                }
                contentContainer.removeAllViews();
                contentContainer.addView(officialTemplateView);
                break;
            case R.id.key_control_close:
                mappingController.getDragListener().onHide();
                break;
            case R.id.key_control_add_key:
                // A null list counts as no keys and takes the same add path as a list under the
                // limit.
                List<CloudKeyBean> cloudKeys = mappingController.getCloudKeys();
                if (cloudKeys != null) {
                    // Caps keys at 30: with 29 keys onReset adds another, while with 30 or more
                    // the "maxKeyCount" dialog is shown instead.
                    if (cloudKeys.size() < 30) {
                        //添加键位
                        mappingController.getDragListener().onReset();
                    } else {
                        //按键达到三十个时弹框提示
                        mappingController.getDragListener().showDialog(null, "maxKeyCount");
                    }
                } else {
                    //添加键位
                    mappingController.getDragListener().onReset();
                }
                break;
            // Saves under the KmpConfig's title, not the key name shown in this panel.
            case R.id.key_control_save:
                //保存
                mappingController.getDialogHelper().saveKey(mappingController.getTitle());
                break;
        }
    }

    /**
     * A null name keeps the previous value, but the label is refreshed either way, so a null call
     * re-shows the stored name.
     */
    public void setKeyName(String name){
        if (name != null) {
            keyName = name;
        }
        if (keyNameView != null) {
            keyNameView.setText(keyName);
        }
    }
}

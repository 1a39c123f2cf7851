/*
 * Builds one tab per recommended template name inside a scrollable row. When a tab is tapped, it
 * picks the matching joystick template and reports it to the selection callback. Each tab's
 * position in templateNames is also its view id, its map key, and the index used to fetch its
 * template. A template that is ready and not flagged for update is reported at once. Otherwise it
 * is fetched through InjectGameManager first and reported when the returned result matches.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortabex.center.R;
import com.dortabex.center.bean.KeyMappingData;
import com.dortabex.center.business.manager.UpdateTimeCacheManager;
import com.dortabex.center.common.prefs.DefaultPrefs;
import com.dortabex.center.callback.ActionCallback;
import com.dortabex.center.ui.inject.FloatWindowManager;
import com.dortabex.center.ui.inject.InjectGameManager;
import com.dortabex.center.ui.inject.InjectKeyManager;
import com.dortabex.center.utils.LogUtils2;

import java.util.HashMap;
import java.util.Map;

public class RecommendKeyTemplateView extends RecommendKeyTemplateBaseView {

    private LinearLayout toolsLayout;

    private ScrollViewExt scrollView;

    /**
     * Keyed by tab position. Holds each tab's label so that selectTab and clearSelection can
     * restyle all of them.
     */
    private Map<Integer, TextView> textViews;

    private Map<Integer,View> itemViews;


    public RecommendKeyTemplateView(Context context, TemplateParams params) {
        super(context, params);
    }

    @Override
    public void initState() {
        // Runs from the base constructor before bindViews, so the maps exist when createTabs fills
        // them. Field initializers would instead run after the base constructor and replace the
        // filled maps.
        this.textViews = new HashMap<>();
        this.itemViews = new HashMap<>();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.recommend_key_template_view;
    }

    @Override
    public void bindViews() {
        LogUtils2.logDebug("RecommendKeyTemplateBaseView  7");
        initTask();

        createTabs();

    }

    @Override
    public void afterBind() {

    }

    private void initTask(){
        LogUtils2.logDebug("RecommendKeyTemplateBaseView  8");
        scrollView = (ScrollViewExt) this.findViewById(R.id.tools_scrollview);
        toolsLayout = (LinearLayout) this.findViewById(R.id.tools);
    }

    /**
     * Returns -1 when nothing is stored under templateKey followed by the suffix table.
     */
    public int getLastTabState(){
        return DefaultPrefs.getInstance().getInt(this.templateKey+"table",-1);
    }

    /**
     * With no names, onReset is reported and the loop adds no tabs.
     */
    private void createTabs(){
        LogUtils2.logDebug("RecommendKeyTemplateBaseView  9");
        if (templateNames == null || (templateNames != null
                && templateNames.size() < 1)) {
            if (selectionCallback != null) {
                selectionCallback.onReset();
            }
            return;
        }
        for(int i=0;i<templateNames.size();i++){
            final View view = LayoutInflater.from(getContext()).inflate(R.layout.item_layout1,null);
            // The id is the tab's position, which selectTab reads back as the list index. For
            // example, the third name gets id 2.
            view.setId(i);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogUtils2.logDebug("RecommendKeyTemplateBaseView  onClick ");
                    selectTab(view);
                }
            });
            TextView textView = view.findViewById(R.id.tab_name_text);
            textView.setText(templateNames.get(i));
            toolsLayout.addView(view);
            textViews.put(i,textView);
            this.itemViews.put(i,view);
        }
    }

    /**
     * Resets every tab to the unselected look, handles the clicked tab's template, then highlights
     * the clicked tab.
     */
    private void selectTab(View view){
        try {
            LogUtils2.logDebug("RecommendKeyTemplateBaseView  selectViews1.size "+textViews.size());
            for (Map.Entry<Integer, TextView> longObjectEntry : textViews.entrySet()) {
                TextView textView = longObjectEntry.getValue();
                textView.setSelected(false);
                textView.setTextColor(getResources().getColor(R.color.color_80ffffff));
                textView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                // 选中索引的位置
                if (view.getId() == longObjectEntry.getKey()) {
                    KeyMappingData keyAdapterData;
                    // Picks the mapping table by deviceType the same way collectTemplates did.
                    if(deviceType == 4){
                        keyAdapterData = InjectKeyManager.virtualRecommendMappings.get(templateKey);
                    }else if(deviceType == 2){
                        keyAdapterData = InjectKeyManager.singleRecommendMappings.get(templateKey);
                    }else {
                        keyAdapterData = InjectKeyManager.recommendMappings.get(templateKey);
                    }
                    // The clicked tab's id selects the template by its position in the joystick
                    // template list.
                    final KeyMappingData.JoystickTemplate joystickTemplate = keyAdapterData.getJoystickTemplateList().get(view.getId());

                    boolean isModify = UpdateTimeCacheManager.getInstance().isUpdateNeeded(joystickTemplate.getTemplateName(),joystickTemplate.getModifyTime());
                    // A template is used straight away only if InjectKeyManager reports it ready
                    // and UpdateTimeCacheManager reports no update for its modify time. In every
                    // other case it goes to downloadTemplate.
                    if(InjectKeyManager.getInstance().isTemplateReady(joystickTemplate.getTemplateName()) &&
                            !isModify) {
                        // A combo of 0 skips onModeChange. Any other value is reported before the
                        // template itself.
                        if (keyAdapterData.getCombo() != 0) {
                            if (selectionCallback != null) {
                                selectionCallback.onModeChange(keyAdapterData.getCombo());
                            }
                        }
                        if (selectionCallback != null) {
                            selectionCallback.onTemplateSelected(keyAdapterData, joystickTemplate);
                        }
                    }else {
                        downloadTemplate(joystickTemplate.getTemplateId(),keyAdapterData,joystickTemplate);
                    }
                }
                }

            //选中
            TextView textView = view.findViewById(R.id.tab_name_text);
            textView.setSelected(true);
            textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            textView.setTextColor(getResources().getColor(R.color.white));
            }catch (Exception e) {
                // Any exception is logged here, such as one from a missing table entry or an index
                // past the list end. If it happens before the highlight step, the clicked tab is
                // left unhighlighted.
                LogUtils2.logError("KeyAdapterView initRecommendView err" + e);
            }
    }


    /**
     * The callback acts only when the returned id or name equals this template's non-empty id or
     * name, so results for any other template are ignored.
     */
    private void downloadTemplate(final String templateId, final KeyMappingData keyAdapterDataLast,final KeyMappingData.JoystickTemplate joystickTemplate){
        InjectGameManager.getInstance().fetchTemplate(templateId, new ActionCallback() {
            @Override
            public void onResult(String templateName, String templateId) {
                if ((!TextUtils.isEmpty(joystickTemplate.getTemplateId())
                        && joystickTemplate.getTemplateId().equals(templateId))
                        || (!TextUtils.isEmpty(joystickTemplate.getTemplateName()) && joystickTemplate
                        .getTemplateName().equals(templateName))) {
                    //保存模板更新时间
                    UpdateTimeCacheManager.getInstance().saveUpdateTime(joystickTemplate.getTemplateName(),joystickTemplate.getModifyTime());
                    // Same reporting order as the ready path in selectTab: a mode change when
                    // combo is non-zero, then the selected template.
                    if (keyAdapterDataLast.getCombo() != 0) {
                        if (selectionCallback != null) {
                            selectionCallback.onModeChange(keyAdapterDataLast.getCombo());
                        }
                    }
                    if (selectionCallback != null) {
                        selectionCallback.onTemplateSelected(keyAdapterDataLast, joystickTemplate);
                    }
                }
            }

            @Override
            public void onComplete() {
                // 下载失败
                FloatWindowManager.getInstance().showToast("下载模板失败！");

            }

            // Cancellation is ignored: there is no toast and no callback.
            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * Restores the unselected look on every tab without calling any callback, and does nothing
     * while textViews is null.
     */
    public void clearSelection() {
        if(textViews!=null) {
            for (Map.Entry<Integer, TextView> longObjectEntry : textViews.entrySet()) {
                TextView textView = longObjectEntry.getValue();
                textView.setSelected(false);
                textView.setTextColor(getResources().getColor(R.color.color_80ffffff));
                textView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            }
        }
    }

}

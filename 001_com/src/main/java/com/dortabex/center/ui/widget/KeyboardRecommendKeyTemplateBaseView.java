/*
 * Gives recommended key template views a fixed construction order. The subclass hook
 * initPreInflate runs first, then the config values are copied into fields, template names are
 * collected from the static mappingByPackage map, the subclass layout is inflated into this view,
 * and initViews runs last. The collected names stay in templateNames for subclasses, and each
 * template's keyTemplate is flagged as recommended along the way.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.dortabex.center.bean.KeyMappingData;
import com.dortabex.center.ui.callback.RecommendProvider;
import com.dortabex.center.ui.callback.RecommendSource;
import com.dortabex.center.ui.inject.KeyboardInjectManager;
import com.dortabex.center.utils.LogUtils2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 推荐键位模板视图的基类。
 *
 * <p>子类实现 {@link #initPreInflate()} / {@link #getLayoutResId()} /
 * {@link #initViews()} 三个模板方法。本基类负责：
 * <ul>
 *   <li>从 {@link RecommendConfig} 读取 mappingKey、source、provider。</li>
 *   <li>从 {@link KeyboardInjectManager#mappingByPackage} 取出 mappingKey 对应的
 *       {@link KeyMappingData}，把模板名放进 templateNames 供子类使用。</li>
 *   <li>把这些模板的 {@link KeyMappingData.KeyTemplate#setRecommendTemplate(boolean)}
 *       设为 true。</li>
 * </ul>
 */
public abstract class KeyboardRecommendKeyTemplateBaseView extends RelativeLayout {
    /** 用于在 mappingByPackage 中查找推荐模板的 key。 */
    protected String mappingKey;
    /** 从配置读取的 source 回调。 */
    protected RecommendSource source;
    /** 从配置读取的 provider 回调。 */
    protected RecommendProvider provider;
    /** 本次加载到的模板名列表；由 loadRecommendTemplates() 填充。 */
    protected List<String> templateNames;
    /** 构造时传入的配置对象。 */
    private RecommendConfig config;

    /**
     * All steps run inside the base constructor, so when initPreInflate, getLayoutResId or
     * initViews run, subclass field initializers have not run yet.
     */
    public KeyboardRecommendKeyTemplateBaseView(Context context, RecommendConfig config) {
        super(context);
        this.templateNames = new ArrayList<>();
        this.config = config;
        // Runs before loadConfig, so mappingKey, source and provider are still null inside
        // initPreInflate, while templateNames is already an empty list.
        this.initPreInflate();
        LogUtils2.logInfo("XXXXXXXXXXXXXX123-log", "11111111");
        this.loadConfig();
        this.setupView();
    }

    /** 把 config 里的三个字段读到本类的对应字段上。 */
    private void loadConfig() {
        // config must be non-null; its values are copied once, so later setter calls on the config
        // do not change this view.
        this.mappingKey = this.config.getKey();
        this.source = this.config.getSource();
        this.provider = this.config.getProvider();
    }

    /**
     * 组装顺序：先 {@link #loadRecommendTemplates()}，再 inflate 子布局，
     * 最后回调 {@link #initViews()}。
     */
    private void setupView() {
        LogUtils2.logInfo("XXXXXXXXXXXXXX123-log", "222222222");
        // Names are loaded before inflation, so initViews can already read templateNames.
        this.loadRecommendTemplates();
        LayoutInflater.from(this.getContext()).inflate(this.getLayoutResId(), this);
        this.initViews();
    }

    /**
     * 从 {@link KeyboardInjectManager#mappingByPackage} 按 {@link #mappingKey}
     * 取出 KeyMappingData，把每条非空且有模板名的 joystickTemplate 的模板名
     * 放进 {@link #templateNames}，同时把其 keyTemplate 标记为 recommendTemplate=true。
     */
    private void loadRecommendTemplates() {
        KeyMappingData mapping;
        // An unknown key or a null template list leaves templateNames empty.
        if (KeyboardInjectManager.mappingByPackage.get(this.mappingKey) != null) {
            mapping = KeyboardInjectManager.mappingByPackage.get(this.mappingKey);
            if (mapping.getJoystickTemplateList() != null) {
                Iterator templateIterator = mapping.getJoystickTemplateList().iterator();

                while(true) {
                    KeyMappingData.JoystickTemplate template;
                    // The nested loops skip null templates and templates with a null name; an
                    // empty name is kept, and a repeated name is added each time it occurs.
                    do {
                        do {
                            if (!templateIterator.hasNext()) {
                                // The whole method ends here once the iterator is exhausted.
                                return;
                            }

                            template = (KeyMappingData.JoystickTemplate)templateIterator.next();
                        } while(template == null);
                    } while(template.getTemplateName() == null);

                    LogUtils2.logInfo("XXXXXXXXXXXXXX123-log", template.getTemplateName());
                    this.templateNames.add(template.getTemplateName());
                    KeyMappingData.KeyTemplate keyTemplate = template.getKeyTemplate();
                    if (keyTemplate != null) {
                        keyTemplate.setRecommendTemplate(true);
                    }
                }
            }
        }
    }

    /** 在读取配置与 inflate 之前调用。 */
    public abstract void initPreInflate();

    /** 在 inflate 布局之后调用。 */
    public abstract void initViews();

    /** @return 本视图要 inflate 的布局资源 ID。 */
    public abstract int getLayoutResId();

    /**
     * 加载推荐模板的配置包：key、source、provider。
     */
    public static class RecommendConfig {
        private String key;
        private RecommendSource source;
        private RecommendProvider provider;

        public String getKey() {
            return this.key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public RecommendSource getSource() {
            return this.source;
        }

        public void setSource(RecommendSource source) {
            this.source = source;
        }

        public RecommendProvider getProvider() {
            return this.provider;
        }

        public void setProvider(RecommendProvider provider) {
            this.provider = provider;
        }
    }
}

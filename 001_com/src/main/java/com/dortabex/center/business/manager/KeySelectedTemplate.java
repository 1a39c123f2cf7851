/*
 * Remembers the name of the selected template for each template type in DefaultPrefs, under
 * "mykeselectedtemplatename" followed by the type. The singleton holds no state of its own.
 */
package com.dortabex.center.business.manager;

import com.dortabex.center.common.prefs.DefaultPrefs;

public class KeySelectedTemplate {
    private static KeySelectedTemplate instance = null;

    private KeySelectedTemplate() {
    }

    public static KeySelectedTemplate getInstance() {
        if (instance == null) {
            synchronized (KeySelectedTemplate.class) {
                if (instance == null) {
                    instance = new KeySelectedTemplate();
                }
            }
        }
        return instance;
    }

    /**
     * Overwrites the stored name with target only when it currently equals source; any other
     * selection stays.
     */
    public void replaceTemplateName(String templateType, String source, String target) {
        String templateName = getTemplateName(templateType);
        if (templateName != null && templateName.equals(source)) {
            DefaultPrefs.getInstance().putString("mykeselectedtemplatename" + templateType, target);
        }
    }

    public void saveTemplateName(String templateType, String target) {
        if (target != null) {
            DefaultPrefs.getInstance().putString("mykeselectedtemplatename" + templateType, target);
        }
    }

    public String getTemplateName(String templateType) {
        return DefaultPrefs.getInstance().getString("mykeselectedtemplatename" + templateType, "");
    }

    /**
     * With nothing stored the read returns "", so an empty templateName counts as selected. A null
     * name never does.
     */
    public boolean isTemplateSelected(String templateType, String templateName) {
        String current = DefaultPrefs.getInstance().getString("mykeselectedtemplatename" + templateType, "");
        return templateName != null && templateName.equals(current);
    }
}

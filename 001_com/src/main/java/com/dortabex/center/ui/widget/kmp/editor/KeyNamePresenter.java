/*
 * Drives naming and saving of key templates for the mapping editor, reading and changing the
 * TemplateInfo held by the host KmpConfig. saveKey chooses, by template type, to open the name
 * dialog, save the template or hide. The dialog callback sends the entered name to checkNewName or
 * saveNewName depending on the flag given to validateName. Cloud-linked templates are renamed on
 * the server, and on success both TemplateInfo and the loaded template are updated. Feedback goes
 * through the drag listener's onTitle and, in checkNewName, bus toast events.
 */
package com.dortabex.center.ui.widget.kmp.editor;

import android.text.TextUtils;

import com.dortabex.center.bean.BaseDataResult;
import com.dortabex.center.bean.CloudKeyBean;
import com.dortabex.center.bean.CloudKeyNewMd5Bean;
import com.dortabex.center.business.manager.KeySelectedTemplate;
import com.dortabex.center.business.network.request.callback.ResponseCallback;
import com.dortabex.center.business.otto.BusProvider;
import com.dortabex.center.business.otto.MappingToastEvent;
import com.dortabex.center.ui.widget.kmp.mapping.KmpConfig;
import com.dortabex.center.ui.widget.kmp.mapping.TemplateInfo;
import com.dortabex.center.ui.widget.kmp.namedialog.NameEditDialogHelper;
import com.dortabex.center.utils.InputModeUtils;

public class KeyNamePresenter {
    private KmpConfig host;

    public KeyNamePresenter(KmpConfig kmpConfig) {
        this.host = kmpConfig;
    }

    /**
     * Type 0 always opens the dialog. Type 1 hides if checked, otherwise saves. Type 2 hides if
     * checked or when not logged in, otherwise opens the dialog. Type 3 hides if unlinked or
     * checked, otherwise saves. Any other type does nothing. The shown calls always pass false, so
     * the dialog result goes to checkNewName.
     */
    public void saveKey(String str) {
        TemplateInfo templateInfo = this.host.getTemplateInfo();
        if (this.host.getDragListener() == null || templateInfo == null) {
            return;
        }
        switch (templateInfo.getType()) {
            case 0:
                validateName(false, str);
                return;
            case 1:
                if (templateInfo.isChecked()) {
                    this.host.getDragListener().onHide();
                    return;
                } else {
                    saveTemplate();
                    return;
                }
            case 2:
                if (templateInfo.isChecked()) {
                    this.host.getDragListener().onHide();
                    return;
                } else if (this.host.isLoggedIn()) {
                    validateName(false, str);
                    return;
                } else {
                    this.host.getDragListener().onHide();
                    return;
                }
            case 3:
                if (templateInfo.isUnlinked() || templateInfo.isChecked()) {
                    this.host.getDragListener().onHide();
                    return;
                } else {
                    saveTemplate();
                    return;
                }
            default:
                return;
        }
    }

    /**
     * Assumes getTemplateInfo is non-null. Sets the name, then forces mode 2 and type 0 before
     * cancelling.
     */
    public void applyKeyName(String str) {
        if (this.host.getDragListener() != null) {
            TemplateInfo templateInfo = this.host.getTemplateInfo();
            templateInfo.setTemplateName(str);
            templateInfo.setMode(2);
            templateInfo.setType(0);
            this.host.getDragListener().onCancel();
        }
    }

    /**
     * Strips CR and LF from both the initial and the confirmed name before comparing. Example:
     * initial "Foo\r\n" becomes "Foo", so confirming "Foo" counts as unchanged.
     */
    public void validateName(final boolean z, final String str) {
        final String replaceAll = str.replaceAll("[\r\n]", "");
        NameEditDialogHelper.getInstance(this.host.getContext()).showEditName(replaceAll, z, new NameEditDialogHelper.ResultCallback() {
            @Override
            public void onNameConfirmed(String str2) {
                String replaceAll2 = str2.replaceAll("[\r\n]", "");
                boolean z2 = z;
                if (!z2) {
                    KeyNamePresenter.this.checkNewName(replaceAll2, replaceAll);
                } else {
                    KeyNamePresenter.this.saveNewName(replaceAll2, replaceAll);
                }
            }
        });
    }

    /**
     * Checks run in order: empty name, the reserved name literal, an unchanged name (no action and
     * no dismiss, so the dialog stays open), then a name already used by one of the user's
     * templates. Only after all of them pass is the dialog dismissed.
     */
    private void saveNewName(String str, String str2) {
        if (TextUtils.isEmpty(str)) {
            this.host.getDragListener().onTitle("键位名称不能为空！");
        } else if ("临时键位".equals(str)) {
            this.host.getDragListener().onTitle("请勿使用“临时键位”作为模板名称，请重新编辑");
        } else if (str.equals(str2)) {
        } else {
            if (this.host.getMyTemplateManager().hasTemplateNamed(str)) {
                this.host.getDragListener().onTitle("键位名称已存在！");
                return;
            }
            NameEditDialogHelper.getInstance(this.host.getContext()).dismiss();
            TemplateInfo templateInfo = this.host.getTemplateInfo();
            if (templateInfo.isTypeOne() || templateInfo.isCloudLinked()) {
                // The bean carries the current id, MD5 and old name; the new trimmed name is
                // passed separately.
                CloudKeyBean cloudKeyBean = new CloudKeyBean();
                cloudKeyBean.setTemplateId(templateInfo.getTemplateId());
                cloudKeyBean.setTemplateMd5(templateInfo.getTemplateMd5());
                cloudKeyBean.setTemplateName(templateInfo.getTemplateName());
                renameOnServer(str, cloudKeyBean, str2);
                return;
            }
            this.host.getWidgetListener().onText(str.trim());
        }
    }

    /**
     * Nothing is changed locally until onSuccess. There, the widget text and TemplateInfo take the
     * new name, plus the server's new MD5, id and modify time.
     */
    private void renameOnServer(final String str, CloudKeyBean cloudKeyBean, final String str2) {
        final String trim = str.trim();
        this.host.getMyTemplateManager().renameCloudKey(cloudKeyBean, trim, new ResponseCallback<BaseDataResult<CloudKeyNewMd5Bean>>() {
            @Override
            public void onFailed(BaseDataResult<CloudKeyNewMd5Bean> baseDataResult) {
            }

            @Override
            public void onSuccess(BaseDataResult<CloudKeyNewMd5Bean> baseDataResult, boolean z) {
                KeyNamePresenter.this.host.getWidgetListener().onText(trim);
                TemplateInfo templateInfo = KeyNamePresenter.this.host.getTemplateInfo();
                CloudKeyNewMd5Bean data = baseDataResult.getData();
                templateInfo.setTemplateName(trim);
                templateInfo.setTemplateMd5(data.getNewMd5());
                templateInfo.setTemplateId(data.getTemplateId());
                templateInfo.setModifyTime(data.getModifyTime());
                TemplateInfo loadTemplate = KeyNamePresenter.this.host.loadTemplate();
                String str3 = str2;
                // The renamed template is also the currently loaded one: keep it in sync
                if (str3 != null && loadTemplate != null && str3.trim().equals(loadTemplate.getTemplateName().trim())) {
                    loadTemplate.setTemplateName(trim);
                    loadTemplate.setTemplateMd5(data.getNewMd5());
                    loadTemplate.setTemplateId(data.getTemplateId());
                    loadTemplate.setModifyTime(data.getModifyTime());
                    KeyNamePresenter.this.host.updateTemplate(loadTemplate);
                    // Stores the selected template under the host's name with the input-mode
                    // suffix and the new MD5, so the stored selection matches the server's copy.
                    KeySelectedTemplate.getInstance().saveTemplateName(InputModeUtils.withModeSuffix(KeyNamePresenter.this.host.getTemplateName()), data.getNewMd5());
                }
                // Reloads the cloud template list after each successful rename, whether or not the
                // loaded template matched.
                KeyNamePresenter.this.host.getMyTemplateManager().requestCloudKeys();
                KeyNamePresenter.this.host.getDragListener().onTitle("重命名成功！");
            }
        });
    }

    /**
     * Renames only the in-memory TemplateInfo and finishes, with no server call.
     */
    private void renameLocally(String str) {
        this.host.getTemplateInfo().setTemplateName(str);
        this.host.getDragListener().onFinish();
    }

    /**
     * Unlike saveNewName, an unchanged name is reported as an error here, and each failure also
     * posts a MappingToastEvent. After passing, mode one with type zero finishes through
     * renameLocally; every other case goes through applyKeyName, which resets the mode and type
     * and cancels.
     */
    public void checkNewName(String str, String str2) {
        if (TextUtils.isEmpty(str)) {
            this.host.getDragListener().onTitle("键位名称不能为空！");
            BusProvider.post(new MappingToastEvent("键位名称不能为空"));
        } else if ("临时键位".equals(str)) {
            this.host.getDragListener().onTitle("请勿使用“临时键位”作为模板名称，请重新编辑");
            BusProvider.post(new MappingToastEvent("请勿使用“临时键位”作为模板名称，请重新编辑"));
        } else if (str.equals(str2)) {
            this.host.getDragListener().onTitle("模板名称已存在，请修改模板名称");
            BusProvider.post(new MappingToastEvent("模板名称已存在，请修改模板名"));
        } else {
            NameEditDialogHelper.getInstance(this.host.getContext()).dismiss();
            TemplateInfo templateInfo = this.host.getTemplateInfo();
            if (templateInfo.isModeOne() && templateInfo.isTypeZero()) {
                renameLocally(str);
            } else {
                applyKeyName(str);
            }
        }
    }

    /**
     * Takes the name from the host title, not from the dialog. The reserved name is rejected only
     * when logged in, and the title is copied into TemplateInfo only when logged in. A
     * cloud-linked template is switched to mode 3 before finishing.
     */
    private void saveTemplate() {
        String title = this.host.getTitle();
        TemplateInfo templateInfo = this.host.getTemplateInfo();
        if (!templateInfo.isTypeOne() && !templateInfo.isTypeThree()) {
            this.host.getDragListener().onTitle("数据异常");
        } else if (TextUtils.isEmpty(title)) {
            this.host.getDragListener().onTitle("请创建模板名称");
        } else if (this.host.isLoggedIn() && "临时键位".equals(title)) {
            this.host.getDragListener().onTitle("请勿使用“临时键位”作为模板名称，请重新编辑");
        } else {
            if (templateInfo.isCloudLinked()) {
                templateInfo.setMode(3);
            }
            if (this.host.isLoggedIn()) {
                templateInfo.setTemplateName(title);
            }
            this.host.getDragListener().onFinish();
        }
    }
}

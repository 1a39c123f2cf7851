/*
 * Keeps a host KmpConfig's cloud key templates in step with the server. It fetches the user's
 * cloud list, renames entries, and uploads the current key layout either as a new entry or over an
 * existing one. Every save path builds a KeyMappingData and a JoystickTemplate and then calls
 * saveToCloud. The source is the MouseConfig template factory when isVipUser is true, and the
 * GamepadConfig mapping builder otherwise. Server replies update shared state: the host's cloud
 * key list, its TemplateInfo, the template database and KeySelectedTemplate's md5 records.
 * Requests are asynchronous, so server-assigned values such as a new md5 arrive only inside the
 * response callbacks.
 */
package com.dortabex.center.ui.widget.kmp.editor;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.dortabex.center.api.ApiClient;
import com.dortabex.center.application.AppState;
import com.dortabex.center.bean.BaseDataResult;
import com.dortabex.center.bean.CloudKeyBean;
import com.dortabex.center.bean.CloudKeyNewMd5Bean;
import com.dortabex.center.bean.KeyMappingData;
import com.dortabex.center.bean.Row;
import com.dortabex.center.business.manager.KeySelectedTemplate;
import com.dortabex.center.business.manager.PackageIdCache;
import com.dortabex.center.business.network.request.callback.ResponseCallback;
import com.dortabex.center.common.util.StringUtils;
import com.dortabex.center.ui.widget.kmp.controller.KeyTemplateFactory;
import com.dortabex.center.ui.widget.kmp.mapping.GamepadConfig;
import com.dortabex.center.ui.widget.kmp.mapping.KmpConfig;
import com.dortabex.center.ui.widget.kmp.mapping.MouseConfig;
import com.dortabex.center.ui.widget.kmp.mapping.TemplateInfo;
import com.dortabex.center.utils.BluetoothDeviceUtils;
import com.dortabex.center.utils.DeviceInfo2;
import com.dortabex.center.utils.InputModeUtils;
import com.dortabex.center.utils.LogUtils2;
import com.dortabex.center.utils.StringHelper;
import com.dortabex.center.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class CloudTemplateHelper {

    /**
     * The host that every method reads and writes, including its cloud key list, template info and
     * managers. When isVipUser() is true it must be a MouseConfig, and otherwise a GamepadConfig,
     * because the save methods cast it that way.
     */
    private KmpConfig mappingHost;

    public CloudTemplateHelper(KmpConfig mappingHost) {
        this.mappingHost = mappingHost;
    }

    /**
     * Scans the host's cloud keys in order for an exact, case-sensitive name match. A null name, a
     * null list, or a list cleared by a failed fetch all give false.
     */
    public boolean hasTemplateNamed(String templateName) {
        List<CloudKeyBean> list = mappingHost.getCloudKeys();
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                CloudKeyBean object = list.get(i);
                if (templateName != null && templateName.equals(object.getTemplateName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Single outside listener for cloud key fetches. Each fetch forwards success, failure and
     * error codes to whatever listener is set when the reply arrives, after the host's list has
     * been updated. Setting it again replaces the previous listener.
     */
    private ResponseCallback<BaseDataResult<Row<CloudKeyBean>>> callback;
    public void setCloudKeyCallback(ResponseCallback<BaseDataResult<Row<CloudKeyBean>>> callback) {
        this.callback = callback;
    }

    /**
     * Does nothing unless the host reports a logged-in user, so no callback fires in that case.
     */
    public void requestCloudKeys() {
        if (!mappingHost.isLoggedIn()) {
            return;
        }
        // Type "1" is the default. Template id 4 gives "3", and otherwise a K1-family device gives
        // "2". The id test comes first, so id 4 on a K1 device still sends "3".
        String templateType = "1";
        if (mappingHost.getTemplateId() == 4) {
            templateType = "3";
        } else {
            if (BluetoothDeviceUtils.isK1Family()) {
                templateType = "2";
            }
        }
        // The host's template name serves as the package key for the game id lookup, and it is
        // also sent as the request's name argument.
        String gameId = PackageIdCache.getInstance().getGameIdByPackage(mappingHost.getTemplateName());
        ResponseCallback<BaseDataResult<Row<CloudKeyBean>>> responseCallback = new ResponseCallback<BaseDataResult<Row<CloudKeyBean>>>() {
            @Override
            public void onSuccess(BaseDataResult<Row<CloudKeyBean>> result, boolean fromCache) {
                Row<CloudKeyBean> data = result.getData();
                if (data != null) {
                    // Replaces the host's list only when the reply carries data; a reply without
                    // data keeps the previous list.
                    mappingHost.setCloudKeys(data.getRows());
                }

                if (callback != null) {
                    callback.onSuccess(result, fromCache);
                }
            }

            @Override
            public void onFailed(BaseDataResult<Row<CloudKeyBean>> error) {
                ToastUtils.showReplacingToast("数据请求失败");
                // Clears the existing list in place rather than replacing it. Anyone holding that
                // list sees it empty, and hasTemplateNamed returns false until the next successful
                // fetch.
                if (mappingHost.getCloudKeys() != null) {
                    mappingHost.getCloudKeys().clear();
                }
                if (callback != null) {
                    callback.onFailed(error);
                }
            }

            @Override
            public void onErrorCode(int code) {
                super.onErrorCode(code);
                ToastUtils.showReplacingToast("数据请求错误");
                if (mappingHost.getCloudKeys() != null) {
                    mappingHost.getCloudKeys().clear();
                }
                if (callback != null) {
                    callback.onErrorCode(code);
                }
            }

            @Override
            public void onResponse(String decryptedResponse, int code) {
                super.onResponse(decryptedResponse, code);
                // The decoded body is used here only for logging.
                String response = StringUtils.decode(decryptedResponse);
                mappingHost.log("requestCloudKeyData", response);
            }
        };
        ApiClient.getInstance().getUserKeyByGame(templateType, gameId, mappingHost.getTemplateName(), responseCallback);
    }

    /**
     * Renames a cloud entry on the server. It then copies the new name, md5 and modify time into
     * the bean, the local template database and KeySelectedTemplate, and refetches the cloud list.
     * It returns silently when the bean is null or has no name.
     */
    public void renameCloudKey(CloudKeyBean cloudKeyBean, String newName, ResponseCallback<BaseDataResult<CloudKeyNewMd5Bean>> callback) {
        if (cloudKeyBean == null || TextUtils.isEmpty(cloudKeyBean.getTemplateName())) {
            return;
        }
        // Captured before the request because the bean's md5 is overwritten on success. The
        // database row and the KeySelectedTemplate record are still keyed by this old value.
        String oldMd5 = cloudKeyBean.getTemplateMd5();
        ApiClient.getInstance().renameUserKey(cloudKeyBean.getTemplateId(), oldMd5,
            newName, new ResponseCallback<BaseDataResult<CloudKeyNewMd5Bean>>() {
                @Override
                public void onSuccess(BaseDataResult<CloudKeyNewMd5Bean> result, boolean fromCache) {
                    CloudKeyNewMd5Bean cloudKeyNewBean = result.getData();
                    // The new name is applied even when the reply has no data; md5 and modify time
                    // change only when it does.
                    cloudKeyBean.setTemplateName(newName);

                    if (cloudKeyNewBean != null) {
                        mappingHost.getTemplateDbManager().updateTemplateName(
                            cloudKeyBean.getPackName(),
                            oldMd5,
                            newName,
                            cloudKeyNewBean.getNewMd5(),
                            cloudKeyNewBean.getModifyTime(),
                            cloudKeyNewBean.getTemplateId()
                        );

                        // 更新 KeySelectedTemplate 中记录的 md5 为 newMd5
                        String displayName = InputModeUtils.withModeSuffix(mappingHost.getTemplateName());
                        // The record is keyed by the host's template name with InputModeUtils'
                        // mode suffix added.
                        KeySelectedTemplate.getInstance().replaceTemplateName(displayName, oldMd5, cloudKeyNewBean.getNewMd5());

                        // Runs after the database and KeySelectedTemplate calls, which still need
                        // oldMd5. Afterwards the bean matches the server, so later renames or
                        // edits send the current md5.
                        cloudKeyBean.setTemplateMd5(cloudKeyNewBean.getNewMd5());
                        cloudKeyBean.setModifyTime(cloudKeyNewBean.getModifyTime());
                    }
                    if (callback != null) callback.onSuccess(result, fromCache);
                    // The refetch is asynchronous, so the host's cloud keys are replaced only when
                    // its reply arrives, after the caller's callback has already run.
                    requestCloudKeys();
                }

                @Override
                public void onFailed(BaseDataResult<CloudKeyNewMd5Bean> error) {
                    // Failures only show the server message; the caller's callback is not told
                    // about them.
                    ToastUtils.showReplacingToast(error.getMsg());
                }

                @Override
                public void onErrorCode(int code) {
                    super.onErrorCode(code);
                }

                @Override
                public void onResponse(String s, int code) {
                    super.onResponse(s, code);
                    StringUtils.decode(s);
                }
            });
    }

    // 按模式分发：1、2 另存为新模板，3 覆盖已有的云模板
    public void saveTemplateByMode(TemplateInfo templateInfo) {
        switch (templateInfo.getMode()) {
            case 1:
                saveNewTemplate(templateInfo);
                break;

            case 2:
                saveCopiedTemplate(templateInfo);
                break;

            case 3:
                overwriteTemplate(templateInfo);
                break;

            // Any mode other than 1, 2 or 3 saves nothing.
            default:
                break;
        }
    }

    /**
     * Uploads the current layout as a new cloud entry. The JoystickTemplate is freshly created
     * with only the chosen name, so it has no id or md5 and saveToCloud takes the add path. An
     * empty name saves nothing.
     */
    public void saveNewTemplate(TemplateInfo templateInfo) {
        if (mappingHost.isVipUser()) {
            // Members take the template factory's current key template and its KeyMappingData; the
            // gamepad branch below gets both from the mapping builder.
            MouseConfig mouseHost = (MouseConfig) mappingHost;
            if (!TextUtils.isEmpty(templateInfo.getTemplateName())) {
                KeyTemplateFactory keyHelper = mouseHost.getTemplateFactory();
                KeyMappingData.KeyTemplate keyTemplate = keyHelper.currentTemplate();
                KeyMappingData.JoystickTemplate joystickTemplate = new KeyMappingData.JoystickTemplate();
                joystickTemplate.setTemplateName(templateInfo.getTemplateName());

                KeyMappingData keyMappingData = keyHelper.createKeyMappingData();
                saveToCloud(keyMappingData, joystickTemplate, keyTemplate, false);
            }
        } else {
            GamepadConfig helperHost = (GamepadConfig) mappingHost;
            if (!TextUtils.isEmpty(templateInfo.getTemplateName())) {
                KeyMappingData.KeyTemplate keyTemplate = helperHost.getMappingBuilder().buildTemplate();
                KeyMappingData.JoystickTemplate joystickTemplate = new KeyMappingData.JoystickTemplate();
                joystickTemplate.setTemplateName(templateInfo.getTemplateName());

                KeyMappingData keyMappingData = helperHost.getMappingBuilder().createGameData();
                saveToCloud(keyMappingData, joystickTemplate, keyTemplate, false);
            }
        }
    }

    /**
     * Follows the same steps as saveNewTemplate, so a copied template is also uploaded as a new
     * entry and gets a server-assigned id and md5.
     */
    public void saveCopiedTemplate(TemplateInfo templateInfo) {
        if (mappingHost.isVipUser()) {
            MouseConfig mouseHost = (MouseConfig) mappingHost;
            if (!TextUtils.isEmpty(templateInfo.getTemplateName())) {
                KeyTemplateFactory keyHelper = mouseHost.getTemplateFactory();
                KeyMappingData.KeyTemplate keyTemplate = keyHelper.currentTemplate();
                KeyMappingData.JoystickTemplate joystickTemplate = new KeyMappingData.JoystickTemplate();
                joystickTemplate.setTemplateName(templateInfo.getTemplateName());

                KeyMappingData keyMappingData = keyHelper.createKeyMappingData();
                saveToCloud(keyMappingData, joystickTemplate, keyTemplate, false);
            }
        } else {
            GamepadConfig helperHost = (GamepadConfig) mappingHost;
            if (!TextUtils.isEmpty(templateInfo.getTemplateName())) {
                KeyMappingData.KeyTemplate keyTemplate = helperHost.getMappingBuilder().buildTemplate();
                KeyMappingData.JoystickTemplate joystickTemplate = new KeyMappingData.JoystickTemplate();
                joystickTemplate.setTemplateName(templateInfo.getTemplateName());

                KeyMappingData keyMappingData = helperHost.getMappingBuilder().createGameData();
                saveToCloud(keyMappingData, joystickTemplate, keyTemplate, false);
            }
        }
    }

    /**
     * Overwrites an existing cloud entry. It reuses the JoystickTemplate held by templateInfo,
     * whose id and md5 identify the server entry, and saveToCloud takes the edit path.
     */
    public void overwriteTemplate(TemplateInfo templateInfo) {
        if (mappingHost.isVipUser()) {
            MouseConfig mouseHost = (MouseConfig) mappingHost;
            KeyTemplateFactory keyHelper = mouseHost.getTemplateFactory();
            if (!TextUtils.isEmpty(templateInfo.getTemplateName())) {
                KeyMappingData.KeyTemplate keyTemplate = keyHelper.currentTemplate();
                KeyMappingData.JoystickTemplate joystickTemplate = templateInfo.getJoystickTemplate();
                // Without a stored JoystickTemplate there is no id or md5 to edit, so the editor
                // title reports the error and nothing is sent.
                if (joystickTemplate == null) {
                    mouseHost.getDragListener().onTitle("数据异常");
                    return;
                }
                joystickTemplate.setKeyTemplate(keyTemplate);
                // Copies the id, md5, modify time and name from templateInfo only in one case: the
                // JoystickTemplate lacks an md5 or id, and templateInfo is cloud linked (type 3
                // with a non-empty md5). Otherwise the template's own values are sent.
                if ((TextUtils.isEmpty(joystickTemplate.getTemplateMd5()) || TextUtils.isEmpty(joystickTemplate.getTemplateId()))
                        && templateInfo.isCloudLinked()) {
                    joystickTemplate.setTemplateId(templateInfo.getTemplateId());
                    joystickTemplate.setTemplateMd5(templateInfo.getTemplateMd5());
                    joystickTemplate.setModifyTime(templateInfo.getModifyTime());
                    joystickTemplate.setTemplateName(templateInfo.getTemplateName());
                }
                KeyMappingData keyMappingData = keyHelper.createKeyMappingData();
                saveToCloud(keyMappingData, joystickTemplate, keyTemplate, true);
            }
        } else {
            GamepadConfig helperHost = (GamepadConfig) mappingHost;
            if (!TextUtils.isEmpty(templateInfo.getTemplateName())) {
                KeyMappingData.KeyTemplate keyTemplate = helperHost.getMappingBuilder().buildTemplate();
                KeyMappingData.JoystickTemplate joystickTemplate = templateInfo.getJoystickTemplate();
                if (joystickTemplate == null) {
                    helperHost.getDragListener().onTitle("数据异常");
                    return;
                }
                joystickTemplate.setKeyTemplate(keyTemplate);
                // Same fill-in rule as the member branch above.
                if ((TextUtils.isEmpty(joystickTemplate.getTemplateMd5()) || TextUtils.isEmpty(joystickTemplate.getTemplateId()))
                        && templateInfo.isCloudLinked()) {
                    joystickTemplate.setTemplateId(templateInfo.getTemplateId());
                    joystickTemplate.setTemplateMd5(templateInfo.getTemplateMd5());
                    joystickTemplate.setModifyTime(templateInfo.getModifyTime());
                    joystickTemplate.setTemplateName(templateInfo.getTemplateName());
                }
                KeyMappingData keyMappingData = helperHost.getMappingBuilder().createGameData();
                saveToCloud(keyMappingData, joystickTemplate, keyTemplate, true);
            }
        }
    }

    // 上传模板到云键位：isUpdate 为 true 时覆盖已有模板，否则新增
    public void saveToCloud(KeyMappingData keyMappingData,
                            KeyMappingData.JoystickTemplate joystickTemplate,
                            KeyMappingData.KeyTemplate currentTemplate,
                            boolean isUpdate) {
        if (currentTemplate != null) {
            // Template id 3 uploads the result of StringHelper.stripUnsupportedKeys; any other id
            // uploads the key template as given.
            if (mappingHost.getTemplateId() == 3) {
                joystickTemplate.setKeyTemplate(StringHelper.stripUnsupportedKeys(currentTemplate));
            } else {
                joystickTemplate.setKeyTemplate(currentTemplate);
            }
            ResponseCallback<BaseDataResult<CloudKeyNewMd5Bean>> responseCallback = new ResponseCallback<BaseDataResult<CloudKeyNewMd5Bean>>() {
                @Override
                public void onSuccess(BaseDataResult<CloudKeyNewMd5Bean> result, boolean success) {
                    // 更新 joystickTemplate
                    CloudKeyNewMd5Bean data = result.getData();
                    if (data != null) {
                        // These setters update the same JoystickTemplate object the caller passed
                        // in. When it came from templateInfo in overwriteTemplate, the stored
                        // template also gains the new md5, id and times.
                        joystickTemplate.setModifyTime(data.getModifyTime());
                        joystickTemplate.setTemplateMd5(data.getNewMd5());
                        joystickTemplate.setTemplateId(data.getTemplateId());
                        joystickTemplate.setCreateTime(data.getCreateTime());
                        // Model and handle names are overwritten only when the server returns
                        // non-empty values, so an empty field keeps the local one.
                        if (!TextUtils.isEmpty(data.getModelName())) {
                            joystickTemplate.setModelName(data.getModelName());
                        }
                        if (!TextUtils.isEmpty(data.getHandleName())) {
                            joystickTemplate.setHandleName(data.getHandleName());
                        }
                    }

                    // 更新 tag 至 newMd5
                    TemplateInfo templateInfo = mappingHost.getTemplateInfo();
                    // Mode-2 entries, or replies without data, are left as they are. Others become
                    // mode 3 and type 1 with the new id and md5, so a later save overwrites this upload.
                    if (templateInfo != null && data != null && !templateInfo.isModeTwo()) {
                        // The KeySelectedTemplate record is keyed by the selected tag plus the
                        // input mode suffix, and from here on it points at the new md5.
                        final String displayName = InputModeUtils.withModeSuffix(AppState.selectedTag);
                        KeySelectedTemplate.getInstance().saveTemplateName(displayName, data.getNewMd5());
                        templateInfo.setType(1);
                        templateInfo.setMode(3);
                        templateInfo.setTemplateId(data.getTemplateId());
                        templateInfo.setTemplateMd5(data.getNewMd5());
                        templateInfo.setModifyTime(data.getModifyTime());
                        templateInfo.setChecked(false);
                    }
                    // Called even when templateInfo is null or was left unchanged above.
                    mappingHost.setTemplateInfo(templateInfo);

                    // Only a new upload, not an update, refreshes the cloud keys.
                    if (!isUpdate) {
                        mappingHost.getMyTemplateManager().requestCloudKeys();
                    }

                    // 保存带有最新 md5 的模板
                    mappingHost.getTemplateDbManager().saveTemplate(AppState.selectedTag, joystickTemplate);
                }

                @Override
                public void onFailed(BaseDataResult<CloudKeyNewMd5Bean> error) {
                    ToastUtils.showReplacingToast(error.getMsg());
                    // Server code "1025" also opens the "maxKeyCount" dialog after the toast;
                    // other codes only show the message.
                    if ("1025".equals(error.getCode())) {
                        mappingHost.getDragListener().showDialog(null, "maxKeyCount");
                    }
                }

                @Override
                public void onErrorCode(int code) {
                    super.onErrorCode(code);
                    ToastUtils.showReplacingToast("云键位同步失败！");
                }

                @Override
                public void onResponse(String decryptedResponse, int code) {
                    super.onResponse(decryptedResponse, code);
                    LogUtils2.logDebug("response : " + StringUtils.decode(decryptedResponse));
                }
            };

            // The payload's template list is replaced by a one-element list, so exactly this
            // template is serialized. This has to happen before the toJson calls below.
            List<KeyMappingData.JoystickTemplate> list = new ArrayList<>();
            list.add(joystickTemplate);
            keyMappingData.setJoystickTemplateList(list);
            mappingHost.log("saveTemplateToMyCloudKey isCover", String.valueOf(isUpdate));
            mappingHost.log("saveTemplateToMyCloudKey KeyMappingData", new Gson().toJson(keyMappingData));
            if (isUpdate) {
                // Edits send the template's current id and md5, the same values that onSuccess
                // then replaces with the server's reply.
                ApiClient.getInstance().editUserKey(joystickTemplate.getTemplateId(), joystickTemplate.getTemplateMd5(), new Gson().toJson(keyMappingData), responseCallback);
            } else {
                // Handle type "1" is the default. A K1-family device gives "2", and otherwise an
                // enabled virtual toggle gives "3". For example, a K1 device with the toggle on
                // still sends "2".
                String handleType = "1";
                if (BluetoothDeviceUtils.isK1Family()) {
                    handleType = "2";
                } else if (BluetoothDeviceUtils.isVirtualToggleOn()) {
                    handleType = "3";
                }
                // New uploads send the device model and the current user id text, and onSuccess
                // stores the id and md5 the server returns.
                ApiClient.getInstance().addUserKey(handleType, DeviceInfo2.getModel(), AppState.userIdText, new Gson().toJson(keyMappingData), responseCallback);
            }
        } else {
            // With no current template, nothing is uploaded and no callback fires; only this debug
            // line is written.
            LogUtils2.logDebug("XXXXXXXXXXXXXXX", "找不到模板");
        }
    }
}

/*
 * Uploads locally stored joystick key templates for one key type to the server in batches of at
 * most ten. getTemplateMap picks the shared static mapping for the type, and uploadLocalTemplates
 * turns it into one bean per template. uploadTemplateBatch sends the first batch; when the request
 * succeeds, it deletes those templates from the in-memory mapping through removeTemplate and
 * writes the mapping to file through saveTemplates. It then calls itself again on a low-priority
 * task with the remaining beans. A failed request only logs, so the templates stay both in memory
 * and in the pending list.
 */
package com.dortabex.center.api;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.bean.BaseRowResult;
import com.dortabex.center.bean.KeyMappingData;
import com.dortabex.center.bean.LocalKeyTemplateBean;
import com.dortabex.center.bean.UploadTemplateBean;
import com.dortabex.center.business.manager.PackageIdCache;
import com.dortabex.center.business.network.request.callback.ResponseCallback;
import com.dortabex.center.ui.inject.InjectKeyManager;
import com.dortabex.center.ui.inject.KeyboardInjectManager;
import com.dortabex.center.utils.UserUtils;
import com.dortabex.center.utils.LogUtils2;
import com.dortabex.center.application.AppState;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 按键模板管理
 */
public class KeyTemplateManager {
    /**
     * Lazily created singleton that holds no other state; the mappings it reads and edits are
     * static fields of InjectKeyManager and KeyboardInjectManager.
     */
    private static KeyTemplateManager instance;

    private KeyTemplateManager() {
    }

    public static KeyTemplateManager getInstance() {
        if (instance == null) {
            instance = new KeyTemplateManager();
        }
        return instance;
    }

    /**
     * 上传本地按键模板
     */
    public void uploadLocalTemplates(int keyType, Context context) {
        // Builds one bean per joystick template, each carrying its template serialized back to
        // JSON, so a package with three templates yields three beans with the same package and
        // game name. Any exception here is only logged.
        try {
            List<LocalKeyTemplateBean> templates = new ArrayList<>();
            Map<String, KeyMappingData> map = getTemplateMap(keyType);

            // getTemplateMap returns the live shared map, so an empty mapping means there is
            // nothing to upload.
            if (map.isEmpty()) {
                return;
            }
            for (Map.Entry<String, KeyMappingData> entry : map.entrySet()) {
                KeyMappingData template = entry.getValue();
                List<KeyMappingData.JoystickTemplate> joystickTemplateList = template.getJoystickTemplateList();
                // Packages with no templates contribute no beans.
                if (joystickTemplateList == null || joystickTemplateList.isEmpty()) {
                    continue;
                }
                String gameName = template.getGameName();
                // With no stored game name, the label of the installed app whose package name is
                // the map key is used. If that lookup throws, for example because the package is
                // not installed, "(未知)" is used instead.
                if (TextUtils.isEmpty(gameName)) {
                    ApplicationInfo applicationInfo;
                    try {
                        applicationInfo = context.getPackageManager().getApplicationInfo(entry.getKey(), 0);
                    } catch (Exception e) {
                        applicationInfo = null;
                    }
                    gameName = applicationInfo != null ? context.getPackageManager().getApplicationLabel(applicationInfo).toString() : "(未知)";
                }

                for (KeyMappingData.JoystickTemplate joystickTemplate : joystickTemplateList) {
                    LocalKeyTemplateBean bean = new LocalKeyTemplateBean();
                    bean.setPackageName(entry.getKey());
                    bean.setGameName(gameName);
                    bean.setTemplateName(joystickTemplate.getTemplateName());
                    bean.setJoystickTemplateJson(new Gson().toJson(joystickTemplate));
                    templates.add(bean);
                }
            }

            // An empty list never reaches the network call.
            if (!templates.isEmpty())
                uploadTemplateBatch(keyType, templates);

        } catch (Exception e) {
            LogUtils2.logError("compareLocalCloudKeyUpload onSuccess e:" + e);
        }
    }

    /**
     * Sends the first min(10, size) beans in one batchAddUserKey call, with the key type as text
     * plus the token and user id. For 23 beans the chain sends 10, 10 and 3, then stops at the
     * size check below once the list is empty. The list passed in is changed on success, so
     * callers must hand over a mutable list.
     */
    public void uploadTemplateBatch(int type, List<LocalKeyTemplateBean> templates) {
        try {
            if (templates.size() == 0) {
                return;
            }
            List<KeyMappingData> mappingDatas = new ArrayList<>();
            List<LocalKeyTemplateBean> uploadTemplates = new ArrayList<>();
            // Batch cap; a list of 4 beans gives allSize 4.
            int allSize = 10;

            if (templates.size() < 10) {
                allSize = templates.size();
            }

            KeyMappingData.JoystickTemplate joystickTemplate;
            for (int i = 0; i < allSize; i++) {
                LocalKeyTemplateBean bean = templates.get(i);
                uploadTemplates.add(bean);
                // Each bean becomes its own KeyMappingData holding one template, so two templates
                // of one package are sent as two entries. Each entry carries the game id cached
                // for that package.
                String gameId = PackageIdCache.getInstance().getGameIdByPackage(bean.getPackageName());
                KeyMappingData keyMappingData = new KeyMappingData();
                keyMappingData.setPackName(bean.getPackageName());
                keyMappingData.setGameId(gameId);
                keyMappingData.setGameName(bean.getGameName());
                List<KeyMappingData.JoystickTemplate> joystickTemplateList = new ArrayList<>();
                // Restores the template object from the JSON string stored in the bean.
                joystickTemplate = new Gson().fromJson(bean.getJoystickTemplateJson(), KeyMappingData.JoystickTemplate.class);
                joystickTemplateList.add(joystickTemplate);
                keyMappingData.setJoystickTemplateList(joystickTemplateList);
                mappingDatas.add(keyMappingData);
            }

            // The JSON is built before the list is cleared; the callback only uses uploadTemplates
            // and templates.
            String Json = new Gson().toJson(mappingDatas);
            mappingDatas.clear();
            ApiClient.getInstance().batchAddUserKey(type + "", UserUtils.getToken(), AppState.userIdText, Json, new ResponseCallback<BaseRowResult<List<UploadTemplateBean>>>() {
                @Override
                public void onSuccess(BaseRowResult<List<UploadTemplateBean>> response, boolean fromCache) {
                    try {
                        // Success path: remove each sent template from its mapping, save once,
                        // drop the sent beans from templates, then continue with the rest.
                        LogUtils2.logInfo("userKeyBatchAddSave keyType : " + type + " 上传成功 : " + response.getData().size() + " allSize : " + templates.size());
                        for (LocalKeyTemplateBean templateBean : uploadTemplates) {
                            removeTemplate(type, templateBean.getPackageName(), templateBean.getTemplateName());
                        }
                        // Saving after all removals writes the whole batch's changes to file in
                        // one pass per mapping.
                        saveTemplates(type);
                        templates.removeAll(uploadTemplates); //将已上传的模板数据从列表中移除
                        // The 200 ms sleep runs inside the posted task, so this callback returns
                        // without waiting before the next batch starts.
                        ZApplication.runLowPriority(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Thread.sleep(200);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                uploadTemplateBatch(type, templates);
                            }
                        });

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailed(BaseRowResult<List<UploadTemplateBean>> listBaseRowResult) {
                    // Nothing is removed or saved on failure, so the templates remain in the local
                    // mappings and a later uploadLocalTemplates call collects them again.
                    LogUtils2.logError("userKeyBatchAddSave上传失败=>" + listBaseRowResult.getMsg());
                }

                @Override
                public void onErrorCode(int errorCode) {
                    super.onErrorCode(errorCode);
                    LogUtils2.logError("userKeyBatchAddSave上传失败！ errorCode:" + errorCode);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes the first template with this name from the package's list for the key type. For type
     * 1 only the mappings that getTemplateMap reads are searched: the single ones whenever they hold
     * any entry, otherwise the normal ones.
     */
    private void removeTemplate(int keyType, String packageName, String templateName) {
        List<KeyMappingData.JoystickTemplate> templates = null;
        List<KeyMappingData.JoystickTemplate> singleTemplates = null;
        if (keyType == 1) {
            if (InjectKeyManager.singleCustomMappings.isEmpty() && InjectKeyManager.customMappings.get(packageName) != null) {
                templates = InjectKeyManager.customMappings.get(packageName).getJoystickTemplateList();
            }

            // The single mapping is only non-null here when it holds this package, which matches
            // the map getTemplateMap chose.
            if (InjectKeyManager.singleCustomMappings.get(packageName) != null) {
                singleTemplates = InjectKeyManager.singleCustomMappings.get(packageName).getJoystickTemplateList();
            }
        } else if (keyType == 2) {
            // The package must have an entry here; the beans being removed were built from this
            // same map.
            templates = KeyboardInjectManager.loadedMappingByPackage.get(packageName).getJoystickTemplateList();
        } else {
            templates = InjectKeyManager.virtualCustomMappings.get(packageName).getJoystickTemplateList();
        }

        if (templates != null) {
            Iterator<KeyMappingData.JoystickTemplate> iterator = templates.iterator();
            while (iterator.hasNext()) {
                KeyMappingData.JoystickTemplate template = iterator.next();
                // Stopping at the first match means templates sharing a name are removed one per
                // uploaded bean, each by its own call.
                if (templateName.equals(template.getTemplateName())) {
                    iterator.remove();
                    break;
                }
            }
        }

        if (singleTemplates != null) {
            Iterator<KeyMappingData.JoystickTemplate> iterator = singleTemplates.iterator();
            while (iterator.hasNext()) {
                KeyMappingData.JoystickTemplate template = iterator.next();
                if (templateName.equals(template.getTemplateName())) {
                    iterator.remove();
                    break;
                }
            }
        }
    }

    /**
     * For type 1, both the normal and the single custom mappings are written, whichever one the
     * templates came from. Type 2 uses the keyboard writer, and every other type writes the
     * virtual mappings.
     */
    public void saveTemplates(int keyType) {
        if (keyType == 1) {
            InjectKeyManager.getInstance().saveToFile(InjectKeyManager.customMappings, InjectKeyManager.customFilePath);
            InjectKeyManager.getInstance().saveToFile(InjectKeyManager.singleCustomMappings, "/single_inject_key_custom.txt");
        } else if (keyType == 2) {
            KeyboardInjectManager.getInstance().writeJsonFile(KeyboardInjectManager.loadedMappingByPackage, KeyboardInjectManager.customFilePath);
        } else {
            InjectKeyManager.getInstance().saveToFile(InjectKeyManager.virtualCustomMappings, "/virtual_inject_key_custom.txt");
        }
    }

    /**
     * Returns the live static map, not a copy. For type 1 the single mappings win whenever they
     * hold any entry, so normal custom mappings are read only once the single ones are empty. Any
     * type other than 1 or 2 maps to the virtual mappings.
     */
    private Map<String, KeyMappingData> getTemplateMap(int keyType) {
        Map<String, KeyMappingData> map;
        if (keyType == 1) {
            if (!InjectKeyManager.singleCustomMappings.isEmpty()) {
                map = InjectKeyManager.singleCustomMappings;
            } else {
                map = InjectKeyManager.customMappings;
            }
        } else if (keyType == 2) {
            map = KeyboardInjectManager.loadedMappingByPackage;
        } else {
            map = InjectKeyManager.virtualCustomMappings;
        }
        return map;
    }

}

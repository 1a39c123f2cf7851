/*
 * Persists joystick key-mapping templates, and one last-used template per package, in LitePal
 * tables via Gson. Each template row holds the whole template as JSON plus copied columns (id,
 * name, md5, modify time, model and handle names) used for lookups and renames. The read methods
 * rebuild the template from the JSON and then overwrite those fields from the columns. Most
 * queries are scoped to the package name and to the device type from getDeviceType, which keeps
 * templates for different controller kinds apart. Saves replace rather than append, because each
 * one first deletes the matching row.
 */
package com.dortabex.center.business.manager;

import android.content.ContentValues;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.dortabex.center.bean.KeyMappingData;
import com.dortabex.center.bean.LastTemplateDaoBean;
import com.dortabex.center.bean.TemplateDatabaseBean;
import com.dortabex.center.utils.BluetoothDeviceUtils;
import com.dortabex.center.utils.LogUtils2;

import org.litepal.LitePal;

public class TemplateDbManager {

    /**
     * Deleting by package, md5 and current device type first keeps at most one row per template
     * from this method, while rows under other md5 values for the package stay.
     */
    public void saveTemplate(String packName, KeyMappingData.JoystickTemplate joystickTemplate) {
        deleteTemplate(packName, joystickTemplate.getTemplateMd5());
        TemplateDatabaseBean databaseBean = new TemplateDatabaseBean();
        databaseBean.setTemplateId(joystickTemplate.getTemplateId());
        databaseBean.setTemplateName(joystickTemplate.getTemplateName());
        databaseBean.setTemplateMd5(joystickTemplate.getTemplateMd5());
        databaseBean.setPackName(packName);
        databaseBean.setModifyTime(joystickTemplate.getModifyTime());
        Gson gson = new Gson();
        String strJson = gson.toJson(joystickTemplate);
        databaseBean.setTemJson(strJson);
        databaseBean.setDeviceType(getDeviceType());
        databaseBean.setModelName(joystickTemplate.getModelName());
        databaseBean.setHandleName(joystickTemplate.getHandleName());
        boolean success = databaseBean.save();
        LogUtils2.logDebug("----- saveTemplate --" + joystickTemplate.getTemplateName() + " --state-= " + success);
    }

    /**
     * md5 selects the existing row and templateMd5 is its new value. Only the columns change, not
     * the stored JSON, which is why the select methods copy the columns back onto the parsed
     * template.
     */
    public void updateTemplateName(String packName, String md5, String templateName, String templateMd5, long modifyTime, String templateId) {
        ContentValues values = new ContentValues();
        values.put("templateName", templateName);
        values.put("templateMd5", templateMd5);
        values.put("modifyTime", modifyTime);
        values.put("templateId", templateId);
        int affectedRows = LitePal.updateAll(TemplateDatabaseBean.class, values, "packName=? and templateMd5=? and deviceType=?", packName, md5, getDeviceType() + "");
        LogUtils2.logDebug("---- updateTempName -= " + affectedRows + " ---= " + packName + " ---= " + templateName);
    }

    public void deleteTemplate(String packName, String md5) {
        int del = LitePal.deleteAll(TemplateDatabaseBean.class, "packName=? and templateMd5=? and deviceType=?", packName, md5, getDeviceType() + "");
        LogUtils2.logDebug("---- deleteTemplate -= " + del + " ---= " + md5);
    }

    /**
     * Same as deleteTemplate but with an explicit device type, so rows for a controller kind other
     * than the current one can be removed.
     */
    public void deleteTemplateByDeviceType(String packName, String md5, int deviceType) {
        int del = LitePal.deleteAll(TemplateDatabaseBean.class, "packName=? and templateMd5=? and deviceType=?", packName, md5, deviceType + "");
        LogUtils2.logDebug("---- deleteTemplate -= " + del + " ---= " + md5);
    }

    /**
     * modifyTime is matched as text, so the stored value must equal the given milliseconds
     * exactly; the method returns null when no row matches or its JSON is empty.
     */
    public KeyMappingData.JoystickTemplate selectTemplateByTime(String packName, String md5, long modifyTime) {
        TemplateDatabaseBean bean = LitePal.where("packName=? and templateMd5=? and deviceType=? and modifyTime=?", packName, md5, getDeviceType() + "", String.valueOf(modifyTime)).findFirst(TemplateDatabaseBean.class);
        if (bean != null) {
            if (!TextUtils.isEmpty(bean.getTemJson())) {
                LogUtils2.logDebug("---- selectTemplate -= " + bean.getTemJson());
                Gson gson = new Gson();
                KeyMappingData.JoystickTemplate template = gson.fromJson(bean.getTemJson(), KeyMappingData.JoystickTemplate.class);
                if (template != null) {
                    template.setTemplateMd5(bean.getTemplateMd5());
                    template.setTemplateName(bean.getTemplateName());
                    template.setTemplateId(bean.getTemplateId());
                    template.setModifyTime(bean.getModifyTime());
                    template.setModelName(bean.getModelName());
                    template.setHandleName(bean.getHandleName());
                }
                return template;
            }
        }
        return null;
    }

    /**
     * Takes whichever row for this package and device type the query returns first, whatever its
     * md5.
     */
    public KeyMappingData.JoystickTemplate selectTemplate(String packName) {
        TemplateDatabaseBean bean = LitePal.where("packName=? and deviceType=?", packName, getDeviceType() + "").findFirst(TemplateDatabaseBean.class);
        if (bean != null) {
            if (!TextUtils.isEmpty(bean.getTemJson())) {
                LogUtils2.logDebug("---- selectTemplate -= " + bean.getTemJson());
                Gson gson = new Gson();
                KeyMappingData.JoystickTemplate template = gson.fromJson(bean.getTemJson(), KeyMappingData.JoystickTemplate.class);
                if (template != null) {
                    template.setTemplateMd5(bean.getTemplateMd5());
                    template.setTemplateName(bean.getTemplateName());
                    template.setTemplateId(bean.getTemplateId());
                    template.setModifyTime(bean.getModifyTime());
                    template.setModelName(bean.getModelName());
                    template.setHandleName(bean.getHandleName());
                }
                return template;
            }
        }
        return null;
    }

    /**
     * The virtual toggle takes precedence and gives 2000 even on a K1-family device; otherwise K1
     * family gives 3000 and everything else 1000.
     */
    public int getDeviceType() {
        if (BluetoothDeviceUtils.isVirtualToggleOn()) {
            return 2000;
        }
        if (BluetoothDeviceUtils.isK1Family()) {
            return 3000;
        } else {
            return 1000;
        }
    }

    /**
     * Deleting before inserting keeps one last-template row per package and device type; the type
     * is passed in, not taken from getDeviceType.
     */
    public void saveLastTemplate(String packName, KeyMappingData.KeyTemplate template, int deviceType) {
        deleteLastTemplate(packName, deviceType);
        LastTemplateDaoBean bean = new LastTemplateDaoBean();
        bean.setPackName(packName);
        Gson gson = new Gson();
        String strJson = gson.toJson(template);
        bean.setTemJson(strJson);
        bean.setDeviceType(deviceType);
        boolean success = bean.save();
        LogUtils2.logDebug("----- saveLastTemplate --" + packName + " --state-= " + success);
    }

    public void deleteLastTemplate(String packName, int deviceType) {
        int del = LitePal.deleteAll(LastTemplateDaoBean.class, "packName=? and deviceType=?", packName, deviceType + "");
        LogUtils2.logDebug("---- deleteLastTemp -= " + del);
    }

    /**
     * Returns null when no row matches.
     */
    public LastTemplateDaoBean selectLastTemplateBean(String packName, int deviceType) {
        LastTemplateDaoBean bean = LitePal.where("packName=? and deviceType=?", packName, deviceType + "").findFirst(LastTemplateDaoBean.class);
        LogUtils2.logDebug("---- selectLastTemp -= " + bean);
        return bean;
    }

    /**
     * Returns null when no row exists or its JSON is empty.
     */
    public KeyMappingData.KeyTemplate selectLastTemplate(String packName, int deviceType) {
        LastTemplateDaoBean bean = selectLastTemplateBean(packName, deviceType);
        if (bean != null) {
            if (!TextUtils.isEmpty(bean.getTemJson())) {
                Gson gson = new Gson();
                return gson.fromJson(bean.getTemJson(), KeyMappingData.KeyTemplate.class);
            }
        }
        return null;
    }

    /**
     * Same lookup as selectLastTemplateBean.
     */
    public LastTemplateDaoBean getLastTemplateBean(String packName, int deviceType) {
        return selectLastTemplateBean(packName, deviceType);
    }
}

/*
 * Stores key templates per game package as Gson JSON in preferences, under "mykeytemplatename"
 * plus the package name. loadTemplates reads and parses that entry and keeps the parsed list in
 * the templates field. hasTemplateNamed searches that field, so it reflects the most recent load.
 * selectTemplate and isTemplateSelected each reload the package's list, and selectTemplate writes
 * it back through saveTemplates.
 */
package com.dortabex.center.business.manager;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dortabex.center.bean.MyKeyTemplateBean;
import com.dortabex.center.common.prefs.PreferenceManager;
import com.dortabex.center.utils.LogUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 自定义按键模板管理类
 * 主要用于按键模板相关操作，包括保存、选中、查询等操作
 */
public class MyKeyTemplateManager {

    private static MyKeyTemplateManager sInstance;

    private MyKeyTemplateManager(){
    }

    /**
     * Creates the single instance lazily, using a double-checked lock on the class.
     */
    public static MyKeyTemplateManager getInstance(){
        if(sInstance ==null){
            synchronized (MyKeyTemplateManager.class){
                if(sInstance ==null){
                    sInstance =new MyKeyTemplateManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Last list parsed by loadTemplates, for whichever package was loaded most recently; null when
     * that package had nothing stored.
     */
    private List<MyKeyTemplateBean> templates;

    /**
     * A null list writes nothing, so the stored entry is kept; an empty list is written as "[]".
     */
    public void saveTemplates(List<MyKeyTemplateBean> templates,String packname){
        if(templates!=null){
            Gson gson = new Gson();
            String json = gson.toJson(templates);

            LogUtils.log("lastTamplateNameXXXXX","put : mykeytemplatename" + packname + " ---" + json);

            PreferenceManager.getInstance().putString("mykeytemplatename" + packname,json);
        }
    }

    public List<MyKeyTemplateBean> loadTemplates(String packname){
        String json = PreferenceManager.getInstance().getString("mykeytemplatename" + packname,"");

        LogUtils.log("lastTamplateNameXXXXX","get : mykeytemplatename" + packname + " ---" + json);
        if(!TextUtils.isEmpty(json)){
            try{
                Gson gson = new Gson();
                Type listType = new TypeToken<List<MyKeyTemplateBean>>(){}.getType();
                templates = gson.fromJson(json,listType);
            }catch (Exception e){
            }
        }else{
            templates = null;
        }

        // Callers always get a list, an empty one when nothing is stored, while the templates
        // field itself stays null.
        return (templates==null)?new ArrayList<>():templates;
    }

    /**
     * 验证模板名是否已存在
     */
    public boolean hasTemplateNamed(String name){
        // An empty or null name never matches.
        if(templates !=null){
            for (int i = 0; i< templates.size(); i++){
                MyKeyTemplateBean template = templates.get(i);
                if (!TextUtils.isEmpty(name) && name.equals(template.getName())){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * An empty name changes nothing. Otherwise every template named templateName is selected and
     * all others are cleared: with A, B and C, selecting "B" leaves only B selected. A name that
     * matches none clears them all, and the list is saved back either way.
     */
    public void selectTemplate(String packageName, String templateName){
        if(TextUtils.isEmpty(templateName)){
            return;
        }

        List<MyKeyTemplateBean> templates = loadTemplates(packageName);
        if(templates !=null){
            //选中状态多个只允许其中一个设置为true
            for(int i=0; i<templates.size(); i++){
                MyKeyTemplateBean template = templates.get(i);
                if(templateName.equals(template.getName())){
                    template.setSelected(true);
                }else{
                    template.setSelected(false);
                }
            }
        }

        saveTemplates(templates,packageName);
    }

    public boolean isTemplateSelected(String packageName, String templateName){
        List<MyKeyTemplateBean> templates = loadTemplates(packageName);
        boolean isSelected = false;
        if(templates !=null){
            for(int i=0; i<templates.size(); i++){
                MyKeyTemplateBean template = templates.get(i);
                // Returns true when any template with this name is marked selected.
                if(template.isSelected() && templateName.equals(template.getName())){
                    isSelected = true;
                }
            }
        }

        return isSelected;
    }
}

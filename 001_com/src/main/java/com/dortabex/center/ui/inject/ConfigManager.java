package com.dortabex.center.ui.inject;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.bean.Configuration;
import com.dortabex.center.bean.KeyMappingData;
import com.dortabex.center.common.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConfigManager {
    private static final String CONFIG_PATH = ZApplication.getAppContext().getFilesDir()
            + File.separator + "dortabex" + File.separator + "data" + File.separator + "config,txt";
    private static ConfigManager INSTANCE = new ConfigManager();
    private final List<ConfigListener> listeners = new ArrayList<>();
    private Map<String, Configuration> configMap = new HashMap<>();
    private Configuration currentConfig = new Configuration();

    private ConfigManager() {
        this.loadConfigs();
    }

    public static ConfigManager getInstance() {
        return INSTANCE;
    }

    private void loadConfigs() {
        if (new File(CONFIG_PATH).exists()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String config = FileUtils.readFile(CONFIG_PATH);
                    if (!TextUtils.isEmpty(config)) {
                        configMap = new Gson().fromJson(config,
                                new TypeToken<Map<String, Configuration>>() {
                                }.getType());
                    }
                }
            }).start();
        }
    }

    public Configuration getConfiguration(String pkgName) {
        if (TextUtils.isEmpty(pkgName)) {
            return this.currentConfig;
        } else if (pkgName.equals(this.currentConfig.getPkgName())) {
            return this.currentConfig;
        } else {
            this.currentConfig = this.configMap.get(pkgName);
            if (this.currentConfig == null) {
                this.currentConfig = new Configuration();
                configMap.put(pkgName, this.currentConfig);
            }
            return this.currentConfig;
        }
    }

    public void addListener(ConfigListener listener) {
        if (!this.listeners.contains(listener)) {
            this.listeners.add(listener);
        }
    }

    public void removeListener(ConfigListener listener) {
        this.listeners.remove(listener);
    }

    public void notifyListeners() {
        ZApplication.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                for (ConfigListener listener : listeners) {
                    listener.onConfigChanged(currentConfig);
                }
            }
        });
    }

    public interface ConfigListener {
        void onConfigChanged(Configuration bean);

        void onModeChanged(int mode);
    }
}

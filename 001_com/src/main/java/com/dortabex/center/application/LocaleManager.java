/*
 * Stores the user's language choice under the "language" preference key (0 follows the system, 1
 * is Chinese, 2 is English) and applies it to the app's resources. resolveLocale turns the stored
 * value into a Locale. updateAppLocale uses that Locale for the application resources, and
 * wrapContext uses it for a given context. setLanguage saves a choice, updates the locale and then
 * restarts at MainActivity.
 */
package com.dortabex.center.application;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.util.DisplayMetrics;

import com.dortabex.center.common.prefs.DefaultPrefs;
import com.dortabex.center.ui.activity.MainActivity;

import java.util.Locale;

/**
 * 应用内语言管理器
 * <p>
 * 支持跟随系统 / 中文 / English 三种模式，用户选择持久化到 SP
 * </p>
 */
public class LocaleManager {

  /**
   * 获取当前语言设置
   */
  public static int getLanguageSetting(Context context) {
    int setting = DefaultPrefs.getInstance().getInt("language", 0);
    // For the follow-system value, the current configuration's country decides. For example, a
    // stored 0 with country HK returns 1, and with US returns 2. A stored 1 or 2 comes back
    // unchanged, and a null context or locale leaves 0.
    if (setting == 0 && context != null
            && context.getResources() != null
            && context.getResources().getConfiguration() != null
            && context.getResources().getConfiguration().locale != null) {
      // 跟随系统时，根据系统地区自动选择
      String country = context.getResources().getConfiguration().locale.getCountry();
      if ("TW".equals(country) || "HK".equals(country) || "MO".equals(country)
              || "CN".equals(country)) {
        setting = 1;
      } else {
        setting = 2;
      }
    }
    return setting;
  }

  /**
   * The name some screens use for {@link #getLanguageSetting}.
   */
  public static int getLanguageType(Context context) {
    return getLanguageSetting(context);
  }

  /**
   * 设置应用语言，立即生效
   */
  public static void setLanguage(int languageCode) {
    // Only 1 and 2 are saved. A 0 or any other value falls to default and stores nothing, so this
    // method never switches back to following the system.
    switch (languageCode) {
      case 1:
        DefaultPrefs.getInstance().putInt("language", 1);
        // The preference is written before updateAppLocale because that call reads it back through
        // resolveLocale.
        updateAppLocale();
        restartToMain();
        break;
      case 2:
        DefaultPrefs.getInstance().putInt("language", 2);
        updateAppLocale();
        restartToMain();
        break;
      default:
        break;
    }
  }

  /**
   * 根据当前设置解析出对应的 Locale
   */
  private static Locale resolveLocale(Context context) {
    int setting = DefaultPrefs.getInstance().getInt("language", 0);
    switch (setting) {
      case 1:
        return Locale.CHINA;
      case 2:
        return Locale.ENGLISH;
      default:
        // Applies the same country rule as getLanguageSetting but without its null checks, so it
        // expects a context whose configuration has a locale.
        String country = context.getResources().getConfiguration().locale.getCountry();
        if ("TW".equals(country) || "HK".equals(country) || "MO".equals(country)
                || "CN".equals(country)) {
          return Locale.CHINA;
        }
        return Locale.ENGLISH;
    }
  }

  /**
   * 更新 Application Context 的 Locale
   */
  @SuppressWarnings("deprecation")
  public static void updateAppLocale() {
    Context appCtx = ZApplication.getAppContext();
    // Without an application context there is nothing to update, and the call returns quietly.
    if (appCtx == null) return;
    Context context = appCtx.getApplicationContext();
    Resources resources = context.getResources();
    DisplayMetrics dm = resources.getDisplayMetrics();
    Configuration config = resources.getConfiguration();
    Locale locale = resolveLocale(appCtx);
    config.locale = locale;
    // On API 24 and later, the process-wide default locale list and Locale are also replaced, so
    // formatting that uses the default follows the choice. updateConfiguration then applies the
    // locale to the existing resources at every API level.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      LocaleList localeList = new LocaleList(locale);
      LocaleList.setDefault(localeList);
      config.setLocales(localeList);
      context.createConfigurationContext(config);
      Locale.setDefault(locale);
    }
    resources.updateConfiguration(config, dm);
  }

  /**
   * 为给定的 Context 包装 Locale（API 24+）
   */
  @TargetApi(Build.VERSION_CODES.N)
  public static Context wrapContext(Context context) {
    Resources resources = context.getResources();
    Locale locale = resolveLocale(context);
    Configuration config = resources.getConfiguration();
    // Modifies the configuration object the resources return, then builds a new context from it.
    // The caller must use the returned context for the locale to take effect.
    config.setLocale(locale);
    LocaleList localeList = new LocaleList(locale);
    LocaleList.setDefault(localeList);
    config.setLocales(localeList);
    return context.createConfigurationContext(config);
  }

  /**
   * 重新打开 MainActivity
   */
  private static void restartToMain() {
    Context context = ZApplication.getAppContext();
    Intent intent = new Intent(context, MainActivity.class);
    // Clearing the task discards activities still showing the old language. NEW_TASK is required
    // when starting from the application context.
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
    context.startActivity(intent);
  }
}

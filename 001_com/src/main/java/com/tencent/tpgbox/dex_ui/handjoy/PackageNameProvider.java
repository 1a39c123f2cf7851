/*
 * Wraps an Android Context and returns the package name of the application that context belongs
 * to, for as long as the object lives.
 */
package com.tencent.tpgbox.dex_ui.handjoy;

import android.content.Context;

/**
 * @brief 应用程序包名提供者
 */
public final class PackageNameProvider
{

    private Context context;

    /**
     * @brief 构造函数
     */
    public PackageNameProvider(Context context)
    {
        this.context = context;
    }

    /**
     * @brief 获取应用程序包名
     */
    public String getAppPackageName()
    {
        return context.getPackageName();
    }
}

package com.dortabex.center.listener;

/**
 *  进度返回的监听
 */
public interface ProgressListener {
    /**
     * 进度开始
     */
    void onStart();

    /**
     * 进度结果返回
     * @param key 返回的提示
     * @param title 返回的具体结果
     */
    void onResult(String key, String title);

    /**
     * 进度结束
     */
    void onFinish();
}

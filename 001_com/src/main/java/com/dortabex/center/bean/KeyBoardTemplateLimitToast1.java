/*
 * Runnable that shows a short toast, using the application context, saying gesture recordings
 * cannot exceed five.
 */
package com.dortabex.center.bean;

import android.widget.Toast;

import com.dortabex.center.application.ZApplication;

final class KeyBoardTemplateLimitToast1 implements Runnable {

    @Override
    public void run() {
        Toast.makeText(ZApplication.getContext(), "手势录制不能超过5个!", Toast.LENGTH_SHORT).show();
    }
}

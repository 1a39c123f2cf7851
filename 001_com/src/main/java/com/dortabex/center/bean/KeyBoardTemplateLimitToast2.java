/*
 * Runnable that shows a short toast, using the application context, saying assist-shooting entries
 * cannot exceed ten.
 */
package com.dortabex.center.bean;

import android.widget.Toast;

import com.dortabex.center.application.ZApplication;

final class KeyBoardTemplateLimitToast2 implements Runnable {

    @Override
    public void run() {
        Toast.makeText(ZApplication.getContext(), "辅助射击不能超过10个!", Toast.LENGTH_SHORT).show();
    }
}
